/*
 * Carries a title and an info string, which InfoViewHolder reads when it binds a row.
 */
package com.norravik.vollago.page.setting.row;

import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class InfoItem {
    private String title;
    private String info;

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }
}
