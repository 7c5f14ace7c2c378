/*
 * Binds one saved post into a reused list row: title, comment count, info, writer name, and an
 * avatar loaded as a bitmap through Glide. Because holders are recycled, each bind resets what a
 * previous item set. That covers the content alpha, the comment badge alpha, and the avatar image
 * together with its pending request.
 */
package com.norravik.vollago.page.savepost.row;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.net.GlideManagers;
import com.norravik.vollago.store.UserSetting;
import com.norravik.vollago.util.ThemeUtils;
import com.scglab.common.listadapter.Renderer;

/**
 * List row for a saved post
 */
public class SavePostViewHolder extends Renderer<SavePost> {
    private View layoutContent;
    private TextView txtTitle;
    private TextView txtComment;
    private TextView txtInfo;
    private ImageView imgAvatar;
    private TextView txtWriter;

    public SavePostViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * One target per holder. Clearing it on each bind cancels an avatar request left from the
     * previously bound item, so a late bitmap cannot land in this row.
     */
    private final SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            imgAvatar.setImageBitmap(resource);
        }
    };

    @Override
    protected void onBind(SavePost item) {
        PostList.Item postItem = item.getPostItemObject();
        // With the read-post dimming setting on, read posts draw at half opacity. Otherwise alpha
        // goes back to 1 so a recycled row does not stay dimmed.
        if (UserSetting.isReadPostAlpha(getContext())) {
            layoutContent.setAlpha(postItem.isRead() ? 0.5f : 1.0f);
        } else {
            layoutContent.setAlpha(1.0f);
        }

        txtTitle.setText(postItem.getTitle());
        // A count of zero hides the badge with alpha 0, so it still keeps its space. A nonzero
        // count sets the text and a tint that ThemeUtils picks from the count.
        if (postItem.getComments() != 0) {
            txtComment.setText("" + postItem.getComments());
            DrawableCompat.setTint(DrawableCompat.wrap(txtComment.getBackground()), ThemeUtils.getCommentColor(getContext(), postItem.getComments()));
            txtComment.setAlpha(1f);
        } else {
            txtComment.setAlpha(0f);
        }
        txtInfo.setText(postItem.getInfo(getContext()));
        txtWriter.setText(postItem.getName());
        // Cleared first so a post with no avatar shows nothing instead of the previous item's
        // image.
        imgAvatar.setImageResource(android.R.color.transparent);
        GlideManagers.with(getContext()).clear(simpleTarget);
        if (postItem.getAvatar() != null) {
            GlideManagers.with(getContext())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(postItem.getAvatar())
                    .into(simpleTarget);
        }
    }

}
