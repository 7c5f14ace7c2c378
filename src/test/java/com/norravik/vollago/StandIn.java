/*
 * Shares one in-process server across the whole test JVM and gets each test's app state ready for
 * it. start resets the database on every call, but it creates the server and installs the proxy
 * selector only on the first call. load then uses the app's own Retrofit service to fetch the site
 * list and rules through that proxy and caches them. await turns the app's callback-style jobs
 * into blocking calls by pumping the main looper until a result arrives.
 */
package com.norravik.vollago;

import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.os.Looper;

import com.norravik.vollago.model.Vollago;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.stub.StandInServer;
import com.norravik.vollago.util.Callback;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in server of stubs/, reached by the app as http://vollago.test/ (the backend)
 * and each site as http://www.{site}-vollago.test/ (hosts with a real top private domain, so site
 * cookies are kept, each site's apart), through a default ProxySelector that sends those hosts to the
 * server. Call start before anything builds an OkHttp client: HtmlFetcher and Glide build theirs once
 * and keep the proxy they saw then.
 */
public final class StandIn {
    public static final String BASE = "http://vollago.test/";
    /** The sites' own bases, where the backend's site list, groups and rules point. */
    public static final String ALPHA = "http://www.alpha-vollago.test/";
    public static final String BETA = "http://www.beta-vollago.test/";

    /**
     * Set once under start's lock and never stopped, so the server's port and the installed proxy
     * stay valid for every later test in the same JVM.
     */
    private static StandInServer server;

    private StandIn() {
    }

    /**
     * Drops the database an earlier test opened: each test starts on an empty local_db. A store job
     * still running ends first: closed under its transaction, it opens a second connection that
     * keeps local_db locked.
     */
    public static void resetDatabase() {
        // Reflection reaches private statics of the store classes. Any failure, such as a renamed
        // field or the 20 s timeout below, surfaces as IllegalStateException.
        try {
            Field stores = Class.forName("com.norravik.vollago.store.BaseStore").getDeclaredField("EXECUTOR");
            stores.setAccessible(true);
            ((ExecutorService) stores.get(null)).submit(() -> { }).get(20, TimeUnit.SECONDS);
            Field field = Class.forName("com.norravik.vollago.store.LocalDB").getDeclaredField("localDB");
            field.setAccessible(true);
            Object db = field.get(null);
            // The database is closed before the static is cleared, so no connection is left open
            // once the reference is gone. A null value means no database was opened and there is
            // nothing to close.
            if (db != null) ((RoomDatabase) db).close();
            field.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server once, sends vollago.test and the sites' hosts to it and points the app's API at it. */
    public static synchronized void start(Context context) throws IOException {
        // Runs on every call, not only the first one, so each test that calls start begins on an
        // empty database.
        resetDatabase();
        if (server == null) {
            // Port 0 lets the system choose a free port. The URL is read back to learn that port
            // for the proxy address.
            server = StandInServer.start(0);
            URI address = URI.create(server.url());
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(address.getHost(), address.getPort()));
            // Captured before the replacement is installed, so every host outside vollago.test
            // still goes through the previous selector.
            ProxySelector system = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return String.valueOf(uri.getHost()).endsWith("vollago.test") ? Collections.singletonList(proxy) : system.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }
        // Set on every call, after the database reset, so the API base is in place even when the
        // server was already running.
        LocalCache.setAPI(context, BASE + "app/");
    }

    /** Caches the backend's site list and every site's rule, as the app keeps them; returns the sites. */
    public static Vollago load(Context context) throws IOException {
        // The cast requires the context's application to be VollagoApplication, or it throws
        // ClassCastException.
        String token = ((VollagoApplication) context.getApplicationContext()).getApiToken();
        HtmlFetcher.RuleService service = HtmlFetcher.createApi(context, HtmlFetcher.RuleService.class);
        // execute() blocks the calling thread. On an HTTP error body() is null, and that null is
        // passed on to the cache and returned.
        Vollago vollago = service.getVollago(token).execute().body();
        LocalCache.setVollago(context, vollago, true);
        LocalCache.setRule(context, service.getAllRules(token).execute().body());
        return vollago;
    }

    /** Runs a job with a callback and returns its result, idling the main looper meanwhile. */
    public static <T> T await(Consumer<Callback<T>> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // The callback completes the future. Any later completion is ignored, so only the first
        // result counts.
        job.accept(result::complete);
        // Polls every 5 ms for up to 20 s. Each pass drains the main looper so that callbacks
        // posted there run on this test thread, and the assertion fails the test once the deadline
        // has passed.
        for (long end = System.currentTimeMillis() + 20000; !result.isDone(); Thread.sleep(5)) {
            assertTrue("no result in 20 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }
}
