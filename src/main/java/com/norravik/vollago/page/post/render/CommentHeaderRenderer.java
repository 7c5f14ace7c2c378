/*
 * Binds the list header row that shows the comment count, formatted into the
 * post_comments_header_title string resource, and paints the title with the item's color.
 */
package com.norravik.vollago.page.post.render;

import android.view.View;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.scglab.common.listadapter.Renderer;

public class CommentHeaderRenderer extends Renderer<CommentsHeaderItem> {

    private TextView txtTitle;

    public CommentHeaderRenderer(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(CommentsHeaderItem item) {
        txtTitle.setText(String.format(getContext().getString(R.string.post_comments_header_title), item.getCount()));
        txtTitle.setBackgroundColor(item.getColor());
    }
}
