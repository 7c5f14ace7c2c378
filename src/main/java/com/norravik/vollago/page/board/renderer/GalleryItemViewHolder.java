/*
 * Shows one gallery thumbnail in the board list. onBind clears any earlier image request on the
 * holder's single Glide target, blanks the image and dims read posts. It then starts a bitmap load
 * of the item's URL, and the target sets the image when the load is done. A null URL, or an
 * exception while starting the load, shows the no-thumbnail view instead.
 */
package com.norravik.vollago.page.board.renderer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norravik.vollago.model.GalleryItem;
import com.norravik.vollago.net.GlideManagers;

public class GalleryItemViewHolder extends com.scglab.common.listadapter.Renderer<GalleryItem> {
    private ImageView imgThumb;
    private TextView txtSize;
    private View imgNoThumb;


    /**
     * One target per holder, so clearing it in onBind cancels the load from the row's previous
     * item before a new one starts.
     */
    private final SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            imgThumb.setImageBitmap(bitmap);
        }
    };

    public GalleryItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onDetachedRenderer() {
        super.onDetachedRenderer();
    }

    @Override
    protected void onBind(GalleryItem item) {
        // Cleared first, so a late bitmap for the previous item can't land on this recycled row.
        GlideManagers.with(getContext()).clear(simpleTarget);

        // 아이템 보여주기
        imgThumb.setImageResource(android.R.color.transparent);
        // Read posts are shown at half opacity; the alpha is set on every bind because rows are
        // reused.
        imgThumb.setAlpha(item.getItem().isRead() ? 0.5f : 1.0f);

        try {
            if (item.getUrl() == null) {
                imgNoThumb.setVisibility(View.VISIBLE);
            } else {
                // DATA keeps the fetched source data in the disk cache.
                GlideManagers.with(getContext()).asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .load(item.getUrl())
                        .into(simpleTarget);
                imgNoThumb.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            imgNoThumb.setVisibility(View.VISIBLE);
        }
    }
}
