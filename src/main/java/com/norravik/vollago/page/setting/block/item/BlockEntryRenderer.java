/*
 * Renders a BlockEntry row by writing the entry's title into the row's TextView each time the row
 * is bound to an entry.
 */
package com.norravik.vollago.page.setting.block.item;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.scglab.common.listadapter.Renderer;

public class BlockEntryRenderer extends Renderer<BlockEntry> {

    private TextView txtTitle;

    public BlockEntryRenderer(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(BlockEntry data) {
        txtTitle.setText(data.getTitle());
    }
}
