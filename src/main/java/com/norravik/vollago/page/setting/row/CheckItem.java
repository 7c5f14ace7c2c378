/*
 * Holds a title string resource id and a checked flag for a toggle row; toggle flips the flag in
 * place, and CheckViewHolder reads it on the next bind.
 */
package com.norravik.vollago.page.setting.row;

import com.scglab.common.listadapter.RendererAdapter;

@RendererAdapter.Item
public class CheckItem {
  private int titleRes;
  private boolean checked;

  public CheckItem(int titleRes, boolean checked) {
    super();
    this.titleRes = titleRes;
    this.checked = checked;
  }

  public boolean isChecked() {
    return checked;
  }

  public int getTitleRes() {
    return titleRes;
  }

  public void toggle() {
    checked = !checked;
  }
}
