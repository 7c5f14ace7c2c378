/*
 * Renders a board in the reorder list with its name and the id of its site, and on each bind makes
 * the swap icon the handle that starts a drag.
 */
package com.norravik.vollago.page.setting.board.swap.renderer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravik.vollago.model.Board;
import com.scglab.common.listadapter.Renderer;

public class BoardSwapItemRenderer extends Renderer<Board> {
    private TextView txtSiteInfo;
    private TextView txtTitle;
    private ImageView imgSwap;

    public BoardSwapItemRenderer(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(Board board) {
        setDragView(imgSwap);
        txtTitle.setText(board.getName());
        txtSiteInfo.setText(board.getSiteId());
    }
}
