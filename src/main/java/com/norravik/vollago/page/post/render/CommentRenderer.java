/*
 * Binds one row of a post's comment list: it sets the indent and background by nesting depth,
 * shows only a placeholder for blocked comments, and otherwise shows name, avatar, time and an
 * HTML body. The renderer is also the Html.ImageGetter for that body. Each inline image first
 * appears as a placeholder and is swapped for the bitmap when Glide delivers it. onBind stores the
 * item's Site.Config before the body is built, so the image callbacks can read it.
 */
package com.norravik.vollago.page.post.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norravik.vollago.R;
import com.norravik.vollago.util.ThemeUtils;
import com.norravik.vollago.model.CommentItem;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.net.GlideManagers;
import com.scglab.common.listadapter.Renderer;

import java.util.concurrent.atomic.AtomicBoolean;

public class CommentRenderer extends Renderer<CommentItem> implements Html.ImageGetter {

    private TextView txtName;
    private TextView txtInfo;
    private TextView txtComment;
    private ImageView imgAvatar;
    private View txtBlock;
    private int color;
    /**
     * Config of the most recently bound item; getDrawable's callbacks use it to tell avatar images
     * from other images.
     */
    private Site.Config config;

    /**
     * One reusable avatar target, so onBind can cancel the previous row's request before it starts
     * a new one.
     */
    private final SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            imgAvatar.setImageBitmap(bitmap);
        }
    };


    public CommentRenderer(final View itemView) {
        super(itemView);

        // Resolved once per renderer and used as the background for replies (depth 1 or more).
        color = ThemeUtils.resolveAttributes(getContext(), new int[]{R.attr.paperAlt})[0];
    }

    @Override
    protected void onAttachedRenderer() {
        super.onAttachedRenderer();

        // Paired with the removal in onDetachedRenderer; both must name the same view id.
        addChildViewClickListener(R.id.layoutWriter);
    }

    @Override
    protected void onDetachedRenderer() {
        super.onDetachedRenderer();

        removeChildViewClickListener(R.id.layoutWriter);
    }

    @Override
    protected void onBind(final CommentItem item) {
        config = item.getConfig();

        // The indent is 16dp per depth level: depth 2 at density 3.0 gives 96px left padding, and
        // depth 0 gives none.
        itemView.setPadding((int) (16 * item.getComment().getDepth() * getDensity()), 0, 0, 0);
        itemView.setBackgroundColor(item.getComment().getDepth() >= 1 ? color : Color.TRANSPARENT);

        // Both branches set every view's visibility because a recycled row keeps the state of its
        // previous comment.
        if (item.getComment().isBlock()) {
            txtBlock.setVisibility(View.VISIBLE);
            txtName.setVisibility(View.GONE);
            imgAvatar.setVisibility(View.GONE);
            txtInfo.setVisibility(View.GONE);
            txtComment.setVisibility(View.GONE);
        } else {
            txtBlock.setVisibility(View.GONE);
            txtName.setVisibility(View.VISIBLE);
            imgAvatar.setVisibility(View.VISIBLE);
            txtInfo.setVisibility(View.VISIBLE);
            txtComment.setVisibility(View.VISIBLE);

            // A nonzero sequence number is prefixed: seq 3 gives "3. " followed by the name.
            if (item.getComment().getSeq() != 0) {
                txtName.setText(item.getComment().getSeq() + ". " + item.getComment().getName());
            } else {
                txtName.setText(item.getComment().getName());
            }

            // Blank the avatar and cancel any pending load first, so a recycled row never shows or
            // later receives the previous comment's avatar.
            imgAvatar.setImageResource(android.R.color.transparent);
            GlideManagers.with(getContext()).clear(simpleTarget);
            if (item.getComment().getAvatar() != null) {
                GlideManagers.with(getContext()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).load(item.getComment().getAvatar()).into(simpleTarget);
            }
            txtInfo.setText(item.getComment().getTime());
            // Passing this as the image getter makes Html call getDrawable for each inline image
            // while the body is built; the movement method makes the body's links clickable.
            txtComment.setText(item.getComment().getBody(getContext(), this));
            txtComment.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public Drawable getDrawable(final String url) {
        // Returned at once with the empty placeholder at level 0, bounded to its intrinsic size;
        // the Glide callback later adds the bitmap as level 1 and switches to it.
        final LevelListDrawable levelDrawable = new LevelListDrawable();
        Drawable empty = getContext().getResources().getDrawable(R.drawable.ic_empty_100dp);
        levelDrawable.addLevel(0, 0, empty);
        levelDrawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());


        GlideManagers.with(getContext()).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                final AtomicBoolean resized = new AtomicBoolean(false);

                // Avatar images are scaled to a 16dp height: density 2.0 and a 64x64 bitmap give
                // ratio 0.5 and a 32x32 result.
                if (config.isAvatar(url)) {
                    float ratio = getDensity() * 16 / resource.getHeight();
                    resource = Bitmap.createScaledBitmap(resource, (int) (resource.getWidth() * ratio), (int) (resource.getHeight() * ratio), false);
                    resized.set(true);
                } else if (getContext().getResources().getDisplayMetrics().widthPixels / 2 > resource.getWidth()) {
                    float ratio = (float) getContext().getResources().getDisplayMetrics().widthPixels / 2 / resource.getWidth();
                    resource = Bitmap.createScaledBitmap(resource, getContext().getResources().getDisplayMetrics().widthPixels / 2, (int) (resource.getHeight() * ratio), false);
                    resized.set(true);
                } else if (getContext().getResources().getDisplayMetrics().widthPixels < resource.getWidth()) {
                    float ratio = (float) getContext().getResources().getDisplayMetrics().widthPixels / resource.getWidth();
                    resource = Bitmap.createScaledBitmap(resource, getContext().getResources().getDisplayMetrics().widthPixels, (int) (resource.getHeight() * ratio), false);
                    resized.set(true);
                }

                levelDrawable.addLevel(1, 1, new BitmapDrawable(getContext().getResources(), resource));
                // Bounds follow the final bitmap so the text lays out around the real image size
                // rather than the placeholder's.
                levelDrawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                levelDrawable.setLevel(1);

                // The AtomicBoolean lets this lambda read a flag set above; the renderer-level
                // invalidate runs only when the size changed.
                txtComment.post(() -> {
                    if (resized.get()) {
                        invalidate();
                    }
                    txtComment.invalidate();
                });
            }
        });

        return levelDrawable;
    }
}
