/*
 * Draws one board row. It shows a star that is filled or outlined by the favorite flag, a "site
 * abbreviation - group name" info line and the board's name as the title. While the row is
 * attached, the star registers as a clickable child view, so its taps reach the adapter's
 * listener.
 */
package com.norravik.vollago.page.search.board.row;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.scglab.common.listadapter.Renderer;

public class BoardItemRenderer extends Renderer<BoardItem> {
    private ImageView imgFav;
    private TextView txtInfo;
    private TextView txtTitle;

    public BoardItemRenderer(View itemView) {
        super(itemView);
    }

    @Override
    protected void onAttachedRenderer() {
        super.onAttachedRenderer();

        // Paired with the removal in onDetachedRenderer, so each attach registers the star once
        // and each detach unregisters it.
        addChildViewClickListener(imgFav);
    }

    @Override
    protected void onDetachedRenderer() {
        super.onDetachedRenderer();

        removeChildViewClickListener(imgFav);
    }

    @Override
    protected void onBind(BoardItem item) {
        if (item.isFavorite()) {
            imgFav.setImageResource(R.drawable.ic_star_fill);
            // Favorite stars get a fixed tint, and the other stars take the info text's current
            // color, so an unfavorited star matches the surrounding text.
            imgFav.setColorFilter(Color.parseColor("#F0D984"));
        } else {
            imgFav.setImageResource(R.drawable.ic_star_stroke);
            imgFav.setColorFilter(txtInfo.getCurrentTextColor());
        }

        txtInfo.setText(item.getBoard().getSiteAbbr() + " - " + item.getBoard().getGroupName());
        txtTitle.setText(item.getBoard().getName());
    }
}
