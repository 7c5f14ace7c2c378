package com.norravik.vollago.page.readpost.renderer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.a.c;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.net.GlideManagers;
import com.scglab.common.listadapter.Renderer;

public class ReadPostViewHolder extends Renderer<ReadPost> {

    private TextView txtTitle, txtInfo, txtWriter;

    private ImageView imgAvatar;

    /**
     * One target per holder, so an image delivered here always lands on this holder's avatar view.
     */
    private final c<Bitmap> simpleTarget = new c<Bitmap>() {
        @Override
        public void a(Bitmap resource, com.bumptech.glide.request.b.b<? super Bitmap> glideAnimation) {
            imgAvatar.setImageBitmap(resource);
        }
    };

    public ReadPostViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(ReadPost item) {
        txtTitle.setText(item.getTitle());

        txtInfo.setText(item.getSiteName() + " " + item.getBoardName());
        txtWriter.setText(item.getWriter());

        // Holders are reused, so the previous row's avatar is blanked before the new one loads.
        imgAvatar.setImageResource(android.R.color.transparent);

        GlideManagers.with(getContext()).a(simpleTarget);

        // Without an avatar URL no load starts and the avatar stays transparent.
        if (item.getAvatar() != null) {
            GlideManagers.with(getContext()).k().a(h.b).b(item.getAvatar()).a(simpleTarget);
        }
    }
}
