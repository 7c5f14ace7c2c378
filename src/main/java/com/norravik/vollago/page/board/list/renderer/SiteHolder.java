/*
 * Renders one site row, showing the site abbreviation and tinting the row with the site's
 * configured colour only while the row is selected.
 */
package com.norravik.vollago.page.board.list.renderer;

import android.view.View;
import android.widget.TextView;

import com.norravik.vollago.model.Site;
import com.scglab.common.listadapter.Renderer;

public class SiteHolder extends Renderer<Site> {

    private TextView txtTitle;

    public SiteHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(Site item) {
        txtTitle.setText(item.getAbbr());

        // Colour 0 is fully transparent, so an unselected row loses any tint left from an earlier
        // bind.
        int color = isSelected() ? item.getConfig(getContext()).getColor() : 0;
        itemView.setBackgroundColor(color);
    }
}
