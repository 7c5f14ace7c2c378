/*
 * Binds an InfoItem's title and info text into a row. A null info clears the text. Info equal to
 * the setting_has_item string is drawn in opaque red, and any other value takes the theme's
 * paperAltText color, which also replaces a red set earlier on a reused row.
 */
package com.norravik.vollago.page.setting.row;

import android.view.View;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.util.ThemeUtils;
import com.scglab.common.listadapter.Renderer;

public class InfoViewHolder extends Renderer<InfoItem> {
  private TextView txtTitle, txtInfo;

  public InfoViewHolder(View view) {
    super(view);
  }

  @Override
  protected void onBind(InfoItem item) {
    txtTitle.setText(item.getTitle());
    if (item.getInfo() == null) {
        txtInfo.setText("");
    }
    else {
        txtInfo.setText(item.getInfo());
        if (item.getInfo().equals(getContext().getString(R.string.setting_has_item))) {
            txtInfo.setTextColor(0xffff0000);
        }
        else {
            txtInfo.setTextColor(ThemeUtils.resolveAttributes(getContext(),
                    new int[]{R.attr.paperAltText})[0]);
        }
    }
  }
}
