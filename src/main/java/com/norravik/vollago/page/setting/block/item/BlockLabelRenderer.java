/*
 * Renders a BlockLabel heading row: binding writes the label into the title TextView, and the
 * btnDeleteAll view's child click listener is added when the renderer attaches and removed when it
 * detaches, so the two calls stay paired.
 */
package com.norravik.vollago.page.setting.block.item;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.scglab.common.listadapter.Renderer;

public class BlockLabelRenderer extends Renderer<BlockLabel> {

    private TextView txtTitle;
    private View btnDeleteAll;

    public BlockLabelRenderer(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected void onAttachedRenderer() {
        super.onAttachedRenderer();
        addChildViewClickListener(btnDeleteAll);
    }

    @Override
    protected void onDetachedRenderer() {
        super.onDetachedRenderer();
        removeChildViewClickListener(btnDeleteAll);
    }

    @Override
    protected void onBind(BlockLabel data) {
        txtTitle.setText(data.getLabel());
    }
}
