package com.norravik.vollago.page.common;

import android.view.View;

/**
 * View holder for ItemModel. Binding does nothing because the model has no fields to show.
 */
public class ItemHolder extends com.scglab.common.listadapter.Renderer<ItemModel> {

    public ItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(ItemModel itemData) {
    }

}
