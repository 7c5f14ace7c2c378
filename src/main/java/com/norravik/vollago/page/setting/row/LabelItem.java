/*
 * Holds the fixed title of a label row, which LabelViewHolder shows as given.
 */
package com.norravik.vollago.page.setting.row;

import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class LabelItem {
  private String title;

  public LabelItem(String title) {
    super();
    this.title = title;
  }

  public String getTitle() {
    return title;
  }
}
