package com.scglab.common.listadapter;

import android.view.View;

/**
 * Part of the stand-in for com.scglab.common.listadapter, which no registry serves: written from
 * this project's callers alone.
 *
 * Hears the clicks and long clicks on a RendererAdapter's rows and on the child views the rows
 * register with addChildViewClickListener.
 */
public interface RendererListener {
    void onItemClick(Object item, View itemView);

    void onItemLongClick(Object item, View itemView);

    void onChildClick(Object item, View child, int viewId);

    void onChildLongClick(Object item, View child, int viewId);
}
