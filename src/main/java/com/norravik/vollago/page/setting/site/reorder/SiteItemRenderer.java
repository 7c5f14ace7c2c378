/*
 * Binds one Site to a row of a reorderable list and picks the row's look from the site's hidden
 * flag. The control button's click listener is added when the renderer attaches and removed when
 * it detaches, so each attach is paired with one detach.
 */
package com.norravik.vollago.page.setting.site.reorder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Site;
import com.scglab.common.listadapter.Renderer;

public class SiteItemRenderer extends Renderer<Site> {
    private TextView txtTitle;
    private ImageView btnControl;
    private ImageView imgSwap;

    public SiteItemRenderer(View itemView) {
        super(itemView);
    }

    @Override
    protected void onAttachedRenderer() {
        super.onAttachedRenderer();
        addChildViewClickListener(btnControl);
    }

    @Override
    protected void onDetachedRenderer() {
        super.onDetachedRenderer();
        removeChildViewClickListener(btnControl);
    }

    @Override
    protected void onBind(Site data) {
        if (data.isHide()) {
            btnControl.setImageResource(R.drawable.ic_add);
            imgSwap.setVisibility(View.GONE);
            // A null drag view gives a hidden row no drag handle, so only shown sites can be
            // dragged.
            setDragView(null);
        } else {
            btnControl.setImageResource(R.drawable.ic_remove);
            imgSwap.setVisibility(View.VISIBLE);
            setDragView(imgSwap);
        }

        txtTitle.setText(data.getName());
    }
}
