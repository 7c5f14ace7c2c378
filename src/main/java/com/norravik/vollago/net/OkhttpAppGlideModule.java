/*
 * Routes Glide's network loading for GlideUrl models through an OkHttp loader built from
 * HttpClientBuilder(context, false), the same settings HtmlFetcher uses for page fetches but a
 * separate client instance. prepend places it ahead of loaders already registered for that model
 * and data type.
 */
package com.norravik.vollago.net;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkhttpAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

        OkHttpClient okHttpClient = new HttpClientBuilder(context, false).build();
        OkHttpUrlLoader.Factory okHttpUrlLoader = new OkHttpUrlLoader.Factory(okHttpClient);
        glide.getRegistry().prepend(GlideUrl.class, InputStream.class, okHttpUrlLoader);
    }
}
