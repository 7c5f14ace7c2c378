package com.norravik.vollago.page.common;

/**
 * Empty item type registered with the list adapter's item registry. It carries no data.
 */
@com.scglab.common.listadapter.RendererAdapter.Item
public class ItemModel {

}
