/*
 * Renders a row with nothing to bind; the save-post list shows its EmptyItem as a placeholder when
 * there are no posts.
 */
package com.norravik.vollago.page.readpost.renderer;

import android.view.View;

import com.scglab.common.listadapter.Renderer;
import com.scglab.common.listadapter.RendererAdapter;

public class EmptyViewHolder extends Renderer<EmptyViewHolder.EmptyItem> {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(EmptyItem item) {

    }

    @RendererAdapter.Item
    public static class EmptyItem {

    }
}
