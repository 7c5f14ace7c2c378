/*
 * Binds a LabelItem by copying its title into the row's text view; the item carries no other state
 * to show.
 */
package com.norravik.vollago.page.setting.row;

import android.view.View;
import android.widget.TextView;

import com.scglab.common.listadapter.Renderer;

public class LabelViewHolder extends Renderer<LabelItem> {
  private TextView txtTitle;

  public LabelViewHolder(View view) {
    super(view);
  }

  @Override
  protected void onBind(LabelItem item) {
    txtTitle.setText(item.getTitle());
  }
}
