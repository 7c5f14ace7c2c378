/*
 * Fills a list row's title with the query text of one search history entry; this renderer sets up
 * no click handling of its own.
 */
package com.norravik.vollago.page.search.post.history;

import android.view.View;
import android.widget.TextView;

import com.norravik.vollago.model.SearchHistory;
import com.scglab.common.listadapter.Renderer;

public class SearchHistoryRenderer extends Renderer<SearchHistory> {
    private TextView txtTitle;

    public SearchHistoryRenderer(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(SearchHistory renderable) {
        txtTitle.setText(renderable.getQuery());
    }
}
