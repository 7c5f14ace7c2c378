package com.norravik.vollago.page.eula;

import android.view.View;
import android.widget.TextView;

import com.scglab.common.listadapter.Renderer;

public class EulaItemHolder extends Renderer<EulaItem> {

    private TextView txtTitle;

    public EulaItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * Only the title is shown; the eula link is used when the row is clicked.
     */
    @Override
    protected void onBind(EulaItem item) {
        txtTitle.setText(item.getTitle());
    }
}
