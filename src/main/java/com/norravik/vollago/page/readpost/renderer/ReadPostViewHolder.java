/*
 * Binds one stored read post to a list row: title, site and board names, writer, and an avatar
 * loaded as a bitmap through Glide.
 */
package com.norravik.vollago.page.readpost.renderer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.net.GlideManagers;
import com.scglab.common.listadapter.Renderer;

public class ReadPostViewHolder extends Renderer<ReadPost> {

    private TextView txtTitle, txtInfo, txtWriter;

    private ImageView imgAvatar;

    /**
     * There is one target per holder, so a recycled row's earlier avatar request can be cleared
     * before a new one starts.
     */
    private final SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            imgAvatar.setImageBitmap(resource);
        }
    };

    public ReadPostViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(ReadPost item) {
        txtTitle.setText(item.getTitle());

        // Site and board names are joined by one space; for example, site "A" and board "B" give
        // "A B".
        txtInfo.setText(item.getSiteName() + " " + item.getBoardName());
        txtWriter.setText(item.getWriter());

        // Setting transparent first keeps the previous item's avatar from showing while the new
        // one loads, or when there is none.
        imgAvatar.setImageResource(android.R.color.transparent);

        GlideManagers.with(getContext()).clear(simpleTarget);

        if (item.getAvatar() != null) {
            GlideManagers.with(getContext()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).load(item.getAvatar()).into(simpleTarget);
        }
    }
}
