package com.norravik.vollago.net;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Adds typed overrides so chained calls keep returning GlideRequestBuilder.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                        Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * When a() is already a GlideRequestOptions, the flag is set on it directly. Otherwise b is
     * first applied onto a new GlideRequestOptions, so earlier settings carry over.
     */
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).c(flag);
        } else {
            b = new GlideRequestOptions().apply(b).c(flag);
        }

        return this;
    }

    /**
     * Uses the same rule as skipMemoryCache: the existing options are kept, or copied into a
     * GlideRequestOptions first.
     */
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        if (a() instanceof GlideRequestOptions) {
            b = ((GlideRequestOptions) a()).diskCacheStrategy(strategy);
        } else {
            b = new GlideRequestOptions().apply(b).diskCacheStrategy(strategy);
        }

        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
