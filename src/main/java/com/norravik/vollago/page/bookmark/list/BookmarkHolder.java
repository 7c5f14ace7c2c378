/*
 * Renders one bookmark row with its title and an info line that joins site name and board name.
 */
package com.norravik.vollago.page.bookmark.list;

import android.view.View;
import android.widget.TextView;

import com.norravik.vollago.model.Bookmark;
import com.scglab.common.listadapter.Renderer;

public class BookmarkHolder extends Renderer<Bookmark> {

    private TextView txtTitle;
    private TextView txtInfo;

    public BookmarkHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(Bookmark item) {
        txtTitle.setText(item.getTitle());
        // Joined with one space: site "A" and board "B" give "A B".
        txtInfo.setText(item.getSiteName() + " " + item.getBoardName());
    }
}
