package com.norravik.vollago.page.post.render;

import android.view.View;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.scglab.common.listadapter.ItemRenderer;

public class CommentHeaderRenderer extends ItemRenderer<CommentHeaderItem> {

    private TextView txtTitle;

    public CommentHeaderRenderer(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(CommentHeaderItem item) {
        txtTitle.setText(String.format(getContext().getString(R.string.post_comments_header_title), item.getCount()));
        txtTitle.setBackgroundColor(item.getColor());
    }
}
