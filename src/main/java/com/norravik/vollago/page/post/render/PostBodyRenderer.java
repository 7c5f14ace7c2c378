/*
 * Binds the post body row: the writer's name, avatar and info text go into native views, and the
 * post HTML goes into a WebView that the renderer creates lazily and keeps across binds. The
 * WebView is added hidden at alpha 0 and becomes visible when page script calls onResume on the
 * bridge named observe. Image requests from the page are intercepted and served from FileCache or
 * downloaded through Glide with a Referer header; offline posts get a tiny blank PNG when that
 * fails. Clicked links open in a Custom Tab. A body flagged for destruction, or a killed renderer
 * process, tears the WebView down so the next bind builds a new one.
 */
package com.norravik.vollago.page.post.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norravik.vollago.R;
import com.norravik.vollago.util.FileCache;
import com.norravik.vollago.util.ThemeUtils;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.net.GlideManagers;
import com.norravik.vollago.page.gallery.GalleryActivity;
import com.norravik.vollago.store.UserSetting;
import com.scglab.common.listadapter.Renderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class PostBodyRenderer extends Renderer<PostDetail.Body> {

    private TextView txtName;
    private TextView txtInfo;
    private ImageView imgAvatar;

    private WebView webView;
    private ViewGroup layoutWebView;

    /**
     * The last bound body; the WebView clients and the JS bridge read it, so they always act on
     * the most recent bind.
     */
    private PostDetail.Body item;

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Returning true means the app shows its own dialog; the JsResult is resolved from the
            // picker, where index 0 (OK) confirms and any other choice cancels.
            Dialogs.showListPicker(getContext(), message, new String[]{getContext().getString(android.R.string.ok), getContext().getString(android.R.string.cancel)}, which -> {
                if ((int) which == 0) {
                    result.confirm();
                } else {
                    result.cancel();
                }
            });
            return true;
        }
    };


    private final WebViewClient webViewClient = new WebViewClient() {
        // Referer header for image requests, built on first use
        private LazyHeaders.Builder referer;

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // In data-save mode init gets false as its first argument, except for offline posts,
            // which always get true.
            if(UserSetting.isDataSave(webView.getContext()) && !item.isOffline()){
                webView.loadUrl("javascript:init(false, false)");
            }else {
                webView.loadUrl("javascript:init(true, false)");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true cancels every navigation in the WebView; URLs without the wzimageview
            // marker open in a Custom Tab, and the rest are simply dropped.
            if(!url.contains("wzimageview")) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(getContext(), Uri.parse(url));
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebView calls this off the UI thread, which is why the blocking futureTarget.get()
            // below can wait for the download.
            String path = request.getUrl().getPath();
            Log.e("PostBody", "path : " + path);
            // This is a plain substring test anywhere in the path, so a path like /gif/list also
            // counts; any non-matching request returns null and loads normally.
            if (path != null && (path.contains("jpg") || path.contains("jpeg") || path.contains("png") || path.contains("webp") || path.contains("gif"))) {
                WebResourceResponse response = null;
                try {
                    // A file already in FileCache is streamed directly, with no Glide request.
                    File file = FileCache.getCachedFile(getContext(), request.getUrl().toString());
                    if (file != null) {
                        return new WebResourceResponse("image/*", "UTF-8", new FileInputStream(file));
                    }
                    if(referer == null) {
                        referer = new LazyHeaders.Builder().addHeader("Referer", item.getBaseUrl());
                    }
                    GlideUrl glideUrl = new GlideUrl(request.getUrl().toString(), referer.build());
                    FutureTarget<File> futureTarget;
                    // Offline posts download with the DATA disk strategy so the original bytes
                    // stay in Glide's disk cache; online posts skip the memory cache.
                    if (item.isOffline())
                        futureTarget = GlideManagers.with(getContext()).downloadOnly().diskCacheStrategy(DiskCacheStrategy.DATA).load(glideUrl).submit();
                    else {
                        futureTarget = GlideManagers.with(getContext()).downloadOnly().skipMemoryCache(true).load(glideUrl).submit();
                        Log.e("PostBody", "img : " + request.getUrl().toString());
                    }
                    InputStream is = new FileInputStream(futureTarget.get());
                    response = new WebResourceResponse("image/*", "UTF-8", is);
                } catch (InterruptedException | ExecutionException | FileNotFoundException e) {
                    if (item.isOffline()) {
                        Bitmap myBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ALPHA_8);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                        ByteArrayInputStream bais = new ByteArrayInputStream(stream.toByteArray());
                        response = new WebResourceResponse("image/*", "UTF-8", bais);
                    }
                }
                return response;
            }
            return null;
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // didCrash is read only on API 26 and above; below that the method falls through to
            // return false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!detail.didCrash()) {
                    // Renderer was killed by the system; drop the WebView
                    // so that the next bind creates a new one.
                    destroy();
                    return true; // The app continues executing.
                }
            }
            // Renderer crashed.
            return false;
        }
    };

    private final SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            imgAvatar.setImageBitmap(bitmap);
        }
    };

    @Override
    protected void onAttachedRenderer() {
        super.onAttachedRenderer();

        // txtInfo gets its own listener next to layoutWriter, and onDetachedRenderer removes both.
        addChildViewClickListener(R.id.layoutWriter);
        addChildViewClickListener(txtInfo);
    }

    @Override
    protected void onDetachedRenderer() {
        super.onDetachedRenderer();

        removeChildViewClickListener(R.id.layoutWriter);
        removeChildViewClickListener(txtInfo);
    }

    public PostBodyRenderer(final View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(final PostDetail.Body item) {
        this.item = item;

        // A destroy-flagged body frees the WebView and skips the rest of the bind, so the text
        // views keep their previous content.
        if (item.isDestroy()) {
            destroy();
            return;
        }

        // The WebView survives rebinding and is rebuilt only after destroy() has set the field to
        // null.
        if (webView == null) {
            initWebView();
        }

        txtName.setText(item.getName());

        imgAvatar.setImageResource(android.R.color.transparent);
        // Cancel the previous avatar request on this shared target so a recycled row never
        // receives a stale bitmap.
        GlideManagers.with(getContext()).clear(simpleTarget);
        if (item.getAvatar() != null) {
            GlideManagers.with(getContext()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).load(item.getAvatar()).into(simpleTarget);
        }
        txtInfo.setText(item.getInfo());

        // The post's base URL lets relative links and image paths resolve to absolute URLs, which
        // shouldInterceptRequest then receives.
        webView.loadDataWithBaseURL(item.getBaseUrl(), ThemeUtils.buildHtml(item.getBody(getContext(), item.isOffline()), getContext()), "text/html", "UTF-8", "");
    }

    private void initWebView() {
        // Built on the application context, so the WebView does not hold the renderer's context;
        // dialogs and activity starts still use getContext().
        webView = new WebView(getContext().getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultFontSize(14);
        webView.getSettings().setTextZoom(100);


        // Page scripts reach the JsBridge methods through the global name observe.
        webView.addJavascriptInterface(new JsBridge(), "observe");

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Stays invisible until the page calls observe.onResume, which sets alpha back to 1.
        webView.setAlpha(0);
        layoutWebView = itemView.findViewById(R.id.layoutWebView);
        layoutWebView.addView(webView);
    }

    /**
     * After the first call webView is null, so a second call does nothing and the next bind calls
     * initWebView again.
     */
    private void destroy() {
        if (webView != null) {
            layoutWebView.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * WebView invokes these methods on a background thread, so anything that touches views is
     * posted to the UI thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void host(String hostName) {
            Log.v("PostBody", "host :" + hostName);
        }

        @JavascriptInterface
        public void onLoad() {
            Log.v("PostBody", "onLoad");

        }

        @JavascriptInterface
        public void onResume() {
            Log.v("PostBody", "onResume");
            // The null check covers a destroy() that ran between the script call and this
            // runnable.
            layoutWebView.post(() -> {
                if (webView == null) {
                    return;
                }

                webView.setAlpha(1);
                layoutWebView.setMinimumHeight(0);
                layoutWebView.invalidate();
            });
        }

        @JavascriptInterface
        public void domReady() {
            Log.v("PostBody", "domReady");
        }

        @JavascriptInterface
        public void message(String message) {
            Log.v("PostBody", "message :" + message);
        }

        @JavascriptInterface
        public void onImage(String src) {
            webView.post(() -> {
                // indexOf gives -1 when src is not in the body's image list; getContext() must be
                // an Activity for the transition cast that follows.
                getContext().startActivity(GalleryActivity.createIntent(getContext(), item.getImgList().indexOf(src), item.getBaseUrl(), (ArrayList<String>) item.getImgList()));
                ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            });
        }
    }
}
