/*
 * Renders one board row in the board selection list: the name, a check icon dimmed to 25% opacity
 * unless the row is selected, and, for user-custom boards only, a delete icon in place of the
 * spacer.
 */
package com.norravik.vollago.page.setting.board.select.renderer;

import android.view.View;
import android.widget.TextView;

import com.norravik.vollago.model.Board;
import com.scglab.common.listadapter.Renderer;

public class BoardSelectItemRenderer extends Renderer<Board> {
    private TextView txtTitle;
    private View imgChecked;
    private View viewGap;
    private View imgDelete;

    public BoardSelectItemRenderer(View itemView) {
        super(itemView);
    }


    @Override
    protected void onAttachedRenderer() {
        super.onAttachedRenderer();
        // While attached, delete icon clicks reach the adapter's listener as child clicks; the
        // detach hook removes the listener again.
        addChildViewClickListener(imgDelete);
    }

    @Override
    protected void onDetachedRenderer() {
        super.onDetachedRenderer();
        removeChildViewClickListener(imgDelete);
    }


    @Override
    protected void onBind(Board board) {
        viewGap.setVisibility(board.isUserCustom() ? View.GONE : View.VISIBLE);
        imgDelete.setVisibility(board.isUserCustom() ? View.VISIBLE : View.GONE);

        imgChecked.setAlpha(isSelected() ? 1.0f : 0.25f);

        txtTitle.setText(board.getName());
    }
}
