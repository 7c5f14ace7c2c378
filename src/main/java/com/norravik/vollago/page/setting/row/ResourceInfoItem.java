/*
 * Holds a title string resource id and an optional info string. Info stays null with the
 * one-argument constructor and can be replaced through setInfo before the row is bound again.
 */
package com.norravik.vollago.page.setting.row;

import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class ResourceInfoItem {
  private int titleRes;
  private String info;

  public ResourceInfoItem(int titleRes) {
    super();
    this.titleRes = titleRes;
  }

  public ResourceInfoItem(int titleRes, String info) {
    this(titleRes);
    this.info = info;
  }

  public int getTitleRes() {
    return titleRes;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }
}
