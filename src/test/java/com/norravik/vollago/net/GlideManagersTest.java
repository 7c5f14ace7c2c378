/*
 * Loads one PNG from the StandIn server through GlideManagers, then checks its pixel size and that
 * Glide's registry resolves http URLs to the OkHttp loader. StandIn.start runs first because Glide
 * builds its OkHttp client once and keeps the proxy it saw at that moment.
 */
package com.norravik.vollago.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.norravik.vollago.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Images load through Glide's typed manager with the app's OkHttp client. */
@RunWith(RobolectricTestRunner.class)
public class GlideManagersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imageLoadsThroughTheAppsClient() throws Exception {
        StandIn.start(context);
        String url = StandIn.BASE + "img/photo/ridge.png";
        // Glide's blocking submit().get() may not be called on the main thread. The load therefore
        // runs on a plain worker thread, wrapped in a FutureTask so the test can wait on it.
        FutureTask<Bitmap> load = new FutureTask<>(() -> GlideManagers.with(context).asBitmap().load(url).submit().get(20, TimeUnit.SECONDS));
        new Thread(load).start();
        // The outer 30 s limit sits above Glide's own 20 s, so a Glide timeout surfaces as its own
        // exception rather than as the outer one.
        Bitmap bitmap = load.get(30, TimeUnit.SECONDS);
        assertEquals(320, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // The first loader registered for GlideUrl decides which client fetches. OkHttpUrlLoader
        // at index 0 shows that the app's registration replaced the default loader.
        assertTrue(Glide.get(context).getRegistry().getModelLoaders(new GlideUrl(url)).get(0) instanceof OkHttpUrlLoader);
    }
}
