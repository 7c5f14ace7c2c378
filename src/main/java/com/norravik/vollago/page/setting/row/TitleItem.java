/*
 * Holds the fixed text of a title row, which TitleViewHolder copies into its view.
 */
package com.norravik.vollago.page.setting.row;

import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class TitleItem {
  private String title;

  public TitleItem(String title) {
    super();
    this.title = title;
  }

  public String getTitle() {
    return title;
  }
}
