/*
 * Shared base for the store tests. It gives them the application context, a Gson, builders that
 * make Site and Board from hand-written JSON, and a way to cache sites with their board groups. It
 * also calls stores in two ways: await idles the Robolectric main looper until a callback fires,
 * and onWorker runs a call on its own thread under a time limit. The database reset runs both
 * before and after every test, so no rows carry from one test to the next.
 */
package com.norravik.vollago.store;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.Vollago;
import com.norravik.vollago.util.Callback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls the stores as the screens do: synchronous calls off the main thread, callback calls read
 * where the stores deliver them, on the main looper.
 */
abstract class StoreTestBase {
    /**
     * Shared by the builders below and by the subclasses, for example to write PostList.Item JSON.
     */
    static final Gson GSON = new Gson();

    final Context context = RuntimeEnvironment.getApplication();

    /** Each test opens local_db afresh. */
    @Before
    @After
    public void closeDatabase() throws Exception {
        StandIn.resetDatabase();
    }

    /** Starts a store job with a callback and returns what the main looper delivers. */
    <T> T await(Consumer<Callback<T>> job) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        // A flag of its own is needed, because a callback may deliver null and the reference alone
        // could not tell that apart from no answer yet.
        AtomicBoolean done = new AtomicBoolean();
        job.accept(value -> {
            result.set(value);
            done.set(true);
        });
        // Robolectric's main looper runs queued messages only when idle() is called, so the loop
        // idles it and sleeps 2 ms per round until done is set, failing the test after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!done.get()) {
            assertTrue("no result on the main looper", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        return result.get();
    }

    /** Waits until the stores' background jobs asked for so far have run. */
    void drain() throws InterruptedException {
        // An empty anonymous subclass gives access to executor and sendResult without needing any
        // real store.
        BaseStore store = new BaseStore() {};
        await(callback -> store.executor(() -> store.sendResult(context, callback, null)));
    }

    /** Runs a synchronous store call on a worker thread, as the screens must. */
    <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Waits at most 5 seconds; a hung call gives a TimeoutException, and an exception thrown
        // by the call comes back wrapped in an ExecutionException.
        return task.get(5, TimeUnit.SECONDS);
    }

    static Site site(String id) {
        // The fields are filled through Gson so no setters are needed; site("s1") has the name
        // "Site s1" and the domain s1.example, and an id with a quote or backslash would break the
        // JSON.
        return GSON.fromJson("{\"id\":\"" + id + "\",\"name\":\"Site " + id + "\",\"domain\":\"" + id + ".example\"}", Site.class);
    }

    static Board board(String id, String name) {
        return GSON.fromJson("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"list\":\"http://site.example/" + id + "\"}", Board.class);
    }

    /** Caches the site list and one server group per site holding the given boards. */
    void cacheSites(Site[] sites, Board[]... boards) {
        LocalCache.setVollago(context, new Vollago(sites), true);
        // boards[i] is the board list of sites[i], so there must be at least as many board arrays
        // as sites, or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < sites.length; i++) {
            // Each site gets exactly one group named "Group", which holds its boards serialized
            // back to JSON.
            Group group = GSON.fromJson("{\"name\":\"Group\",\"boards\":" + GSON.toJson(boards[i]) + "}", Group.class);
            LocalCache.setGroup(context, sites[i], new Group[]{group});
        }
    }
}
