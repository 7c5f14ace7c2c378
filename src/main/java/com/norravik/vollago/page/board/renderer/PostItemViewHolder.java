/*
 * Shows one post row: title, comment count badge, info line, writer name and avatar. The
 * writer-area click listener is added on attach and removed on detach, and it feeds the
 * presenter's child click handlers. onBind sets every field again because holders are recycled.
 * The avatar loads as a bitmap into one reused Glide target, which puts it into the image view.
 */
package com.norravik.vollago.page.board.renderer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norravik.vollago.R;
import com.norravik.vollago.util.ThemeUtils;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.net.GlideManagers;
import com.norravik.vollago.store.UserSetting;

public class PostItemViewHolder extends com.scglab.common.listadapter.Renderer<PostList.Item> {
    private View layoutContent;
    private TextView txtTitle;
    private TextView txtComment;
    private TextView txtInfo;
    private TextView txtWriter;
    private ImageView imgAvatar;


    /**
     * Shared by every bind of this holder, so clear() in onBind can cancel the previous row's
     * avatar load.
     */
    private final SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            imgAvatar.setImageBitmap(bitmap);
        }
    };

    public PostItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onAttachedRenderer() {
        super.onAttachedRenderer();
        // This makes taps on the writer area reach onChildClick and onChildLongClick as separate
        // events.
        addChildViewClickListener(R.id.layoutWriter);
    }

    @Override
    protected void onDetachedRenderer() {
        super.onDetachedRenderer();
        removeChildViewClickListener(R.id.layoutWriter);
    }

    @Override
    protected void onBind(PostList.Item item) {
        // When the setting is off, the alpha is forced back to full so a recycled row doesn't keep
        // the dimmed look.
        if (UserSetting.isReadPostAlpha(getContext())) {
            layoutContent.setAlpha(item.isRead() ? 0.5f : 1.0f);
        }
        else {
            layoutContent.setAlpha(1.0f);
        }

        // 아이템 보여주기
        txtTitle.setText(item.getTitle(getContext()));

        // Example: 12 comments gives the text "12" and a badge tinted by getCommentColor(context,
        // 12). With zero, the badge is only made invisible and keeps its layout space.
        if (item.getComments() != 0) {
            txtComment.setText(item.getComments() + "");
            // The background is wrapped so DrawableCompat can tint it on all API levels.
            Drawable drawable = DrawableCompat.wrap(txtComment.getBackground());
            DrawableCompat.setTint(drawable,
                    ThemeUtils.getCommentColor(getContext(), item.getComments()));
            txtComment.setAlpha(1.0f);
        } else {
            txtComment.setAlpha(0.0f);
        }

        txtInfo.setText(item.getInfo(getContext()));
        txtWriter.setText(item.getName());
        // Blanked before the new load, so a null avatar leaves the image empty instead of showing
        // the previous writer's picture.
        imgAvatar.setImageResource(android.R.color.transparent);

        GlideManagers.with(getContext()).clear(simpleTarget);

        if (item.getAvatar() != null) {
            // NONE keeps avatar bitmaps out of the disk cache.
            GlideManagers.with(getContext()).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(item.getAvatar())
                    .into(simpleTarget);
        }
    }

}
