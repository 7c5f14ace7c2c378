package com.norravik.vollago.page.gallery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.b.g;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.load.engine.h;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.norravik.vollago.R;
import com.norravik.vollago.net.GlideManagers;
import com.norravik.vollago.util.FileCache;

import java.io.File;

/**
 * Shows one image. One branch uses photoView, and any other drawable is reloaded as a file into
 * scaleView for zooming.
 */
public class GalleryImageFragment extends Fragment {
    private String imagePath;
    private String referer;

    /**
     * Keys "referer" and "path" must match the reads in a(Bundle).
     */
    static GalleryImageFragment newInstance(String referer, String filePath) {
        Bundle arguments = new Bundle();
        arguments.putString("referer", referer);
        arguments.putString("path", filePath);

        GalleryImageFragment fragment = new GalleryImageFragment();
        fragment.g(arguments);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        imagePath = h().getString("path");
        referer = h().getString("referer");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
        // Both views get the same zoom limit, so either branch zooms to 12x.
        photoView.setMaximumScale(12f);

        SubsamplingScaleImageView scaleView = (SubsamplingScaleImageView) view.findViewById(R.id.subscaleView);
        scaleView.setMaxScale(12);

        // Shared by both load failures; hides the progress bar and shows the error image.
        final Runnable showError = () ->  {
            t().findViewById(R.id.progressBar).setVisibility(View.GONE);
            t().findViewById(R.id.imgError).setVisibility(View.VISIBLE);
        };

        // A cached file skips the network and the Referer header.
        File cachedFile = FileCache.getCachedFile(j(), imagePath);

        g glideUrl = null;
        if (cachedFile == null) {
            j.a_2 builder = new j.a_2()
                    .a("Referer", referer);
            glideUrl = new g(imagePath, builder.a());
        }

        // glideUrl is assigned twice, so it is not effectively final and cannot be captured by the
        // anonymous class; this copy can.
        g finalGlideUrl = glideUrl;
        GlideManagers.with(view.getContext())
                .load(cachedFile == null ? glideUrl : cachedFile)
                .a(h.c)
                .a(new com.bumptech.glide.request.a.c<Drawable>() {
                    @Override
                    public void a(Drawable resource, com.bumptech.glide.request.b.b<? super Drawable> transition) {
                        // Only this drawable type goes to photoView and is started; a(-1) is
                        // applied before start().
                        if (resource instanceof com.bumptech.glide.load.resource.d.c) {
                            photoView.setImageDrawable(resource);
                            com.bumptech.glide.load.resource.d.c cGif = (com.bumptech.glide.load.resource.d.c) resource;
                            cGif.a(-1);
                            cGif.start();
                            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            photoView.setVisibility(View.VISIBLE);
                        }
                        else {
                            // Any other result is fetched again as a File, because scaleView takes
                            // its image from a file path.
                            GlideManagers.with(view.getContext())
                                    .asFile()
                                    .a(h.c)
                                    .b(cachedFile == null ? finalGlideUrl : cachedFile)
                                    .a(new com.bumptech.glide.request.a.c<File>() {
                                        @Override
                                        public void a(File resource, com.bumptech.glide.request.b.b<? super File> transition) {
                                            photoView.setVisibility(View.GONE);
                                            scaleView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                                            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void c(Drawable errorDrawable) {
                                            showError.run();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void c(Drawable errorDrawable) {
                        showError.run();
                    }
                });
    }
}
