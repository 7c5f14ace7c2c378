/*
 * Returns Glide request managers cast to GlideRequestManager; each cast throws ClassCastException
 * unless Glide hands out that subclass.
 */
package com.norravik.vollago.net;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideManagers {

    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager with(android.support.v4.app.Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }
}
