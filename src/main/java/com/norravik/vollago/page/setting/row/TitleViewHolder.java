/*
 * Binds a TitleItem by setting its title text on the row's single text view; nothing else is
 * shown.
 */
package com.norravik.vollago.page.setting.row;

import android.view.View;
import android.widget.TextView;

import com.scglab.common.listadapter.Renderer;

public class TitleViewHolder extends Renderer<TitleItem> {
  private TextView txtTitle;

  public TitleViewHolder(View view) {
    super(view);
  }

  @Override
  protected void onBind(TitleItem item) {
    txtTitle.setText(item.getTitle());
  }
}
