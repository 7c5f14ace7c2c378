/*
 * A list item holding only a label string, read through its getter when the row is bound.
 */
package com.norravik.vollago.page.setting.block.item;

import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class BlockLabel {
    private String label;

    public BlockLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
