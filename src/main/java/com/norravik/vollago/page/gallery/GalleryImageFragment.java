/*
 * Shows one gallery image, chosen by the "path" and "referer" arguments that newInstance packs. It
 * first loads the image as a Drawable, from the app's file cache if present, or else by URL with a
 * Referer header. Animated GIFs go into the PhotoView and loop. Any other image is fetched a
 * second time as a local file and handed to the SubsamplingScaleImageView, which decodes it from
 * disk. Either load failing hides the progress bar and shows the error image.
 */
package com.norravik.vollago.page.gallery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.norravik.vollago.R;
import com.norravik.vollago.net.GlideManagers;
import com.norravik.vollago.util.FileCache;

import java.io.File;

public class GalleryImageFragment extends Fragment {
    private String imagePath;
    private String referer;

    /**
     * Keys "referer" and "path" must match the reads in onCreate(Bundle).
     */
    static GalleryImageFragment newInstance(String referer, String filePath) {
        Bundle arguments = new Bundle();
        arguments.putString("referer", referer);
        arguments.putString("path", filePath);

        GalleryImageFragment fragment = new GalleryImageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive fragment recreation, so fields are rebuilt from them rather than
        // passed to a constructor.
        imagePath = getArguments().getString("path");
        referer = getArguments().getString("referer");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
        // Both viewers allow the same 12x maximum zoom, so GIFs and still images zoom alike.
        photoView.setMaximumScale(12f);

        SubsamplingScaleImageView scaleView = (SubsamplingScaleImageView) view.findViewById(R.id.subscaleView);
        scaleView.setMaxScale(12);

        // Shared by both load failures; hides the progress bar and shows the error image. It uses
        // this view, as the other callbacks do: the fragment's may be gone by then.
        final Runnable showError = () ->  {
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            view.findViewById(R.id.imgError).setVisibility(View.VISIBLE);
        };

        File cachedFile = FileCache.getCachedFile(getContext(), imagePath);

        // glideUrl is built only on a cache miss, so the cached File and the network URL are
        // mutually exclusive sources for both requests below.
        GlideUrl glideUrl = null;
        if (cachedFile == null) {
            LazyHeaders.Builder builder = new LazyHeaders.Builder()
                    .addHeader("Referer", referer);
            glideUrl = new GlideUrl(imagePath, builder.build());
        }

        // An effectively final copy is needed because glideUrl is reassigned above and the nested
        // callback reads it.
        GlideUrl finalGlideUrl = glideUrl;
        GlideManagers.with(view.getContext())
                .load(cachedFile == null ? glideUrl : cachedFile)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Only this drawable type goes to photoView and is started; the loop count
                        // is applied before start().
                        if (resource instanceof GifDrawable) {
                            photoView.setImageDrawable(resource);
                            GifDrawable gif = (GifDrawable) resource;
                            gif.setLoopCount(GifDrawable.LOOP_FOREVER);
                            gif.start();
                            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            photoView.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Reloads the same source as a File. With DiskCacheStrategy.DATA the
                            // original bytes from the first request can be served from Glide's
                            // disk cache rather than fetched again.
                            GlideManagers.with(view.getContext())
                                    .asFile()
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .load(cachedFile == null ? finalGlideUrl : cachedFile)
                                    .into(new SimpleTarget<File>() {
                                        @Override
                                        public void onResourceReady(File resource, Transition<? super File> transition) {
                                            // Hides the PhotoView so only the subsampling view
                                            // shows the still image.
                                            photoView.setVisibility(View.GONE);
                                            scaleView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                                            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            showError.run();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        showError.run();
                    }
                });
    }
}
