/*
 * Holds the comments header row's fixed site colour and a comment count that can be updated after
 * the row is made.
 */
package com.norravik.vollago.page.post.render;

import com.scglab.common.listadapter.RendererAdapter;

/**
 * The comments header row: the site colour behind it and the comment count it shows.
 */
@RendererAdapter.Item
public class CommentsHeaderItem {
    private final int color;
    private int count;

    public CommentsHeaderItem(int color, int count) {
        this.color = color;
        this.count = count;
    }

    public int getColor() {
        return color;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
