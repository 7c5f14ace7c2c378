/*
 * Binds a CheckItem by setting its title from the resource id and showing the check image fully
 * opaque when checked, or at 20 percent alpha when not.
 */
package com.norravik.vollago.page.setting.row;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.scglab.common.listadapter.Renderer;

public class CheckViewHolder extends Renderer<CheckItem> {
  private ImageView imgCheck;
  private TextView txtTitle;

  public CheckViewHolder(View view) {
    super(view);
  }

  @Override
  protected void onBind(CheckItem item) {
    imgCheck.setAlpha(item.isChecked() ? 1.0f : 0.2f);
    txtTitle.setText(item.getTitleRes());
  }
}
