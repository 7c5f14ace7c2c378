/*
 * Shows a search section header's title in a list row, and registers its delete-all button for
 * child-view clicks only while the row is attached.
 */
package com.norravik.vollago.page.search.post.history;

import android.view.View;
import android.widget.TextView;

import com.scglab.common.listadapter.Renderer;

public class SearchHeaderRenderer extends Renderer<SearchHeader> {
    private TextView txtTitle;
    private View btnDeleteAll;

    public SearchHeaderRenderer(View itemView) {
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

        // Undoes the registration made in onAttachedRenderer, keeping the two calls paired.
        removeChildViewClickListener(btnDeleteAll);
    }

    @Override
    protected void onBind(SearchHeader renderable) {
        txtTitle.setText(renderable.getTitle());
    }
}
