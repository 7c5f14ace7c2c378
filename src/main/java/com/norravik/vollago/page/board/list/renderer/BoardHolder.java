/*
 * Renders one board row: board name, group name and site abbreviation, each in its own text view.
 */
package com.norravik.vollago.page.board.list.renderer;

import android.view.View;
import android.widget.TextView;

import com.norravik.vollago.model.Board;
import com.scglab.common.listadapter.Renderer;

public class BoardHolder extends Renderer<Board> {

    private TextView txtTitle;
    private TextView txtGroupInfo;
    private TextView txtSiteInfo;

    public BoardHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(Board item) {
        // Each bind overwrites all three texts, so a recycled row keeps nothing from the board it
        // showed before.
        txtTitle.setText(item.getName());
        txtGroupInfo.setText(item.getGroupName());
        txtSiteInfo.setText(item.getSiteAbbr());
    }
}
