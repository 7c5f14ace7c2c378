/*
 * Test helper that builds BoardActivity on alpha's free board with Robolectric and stands between
 * it and the screens it starts for a result. The constructor starts StandIn, takes the first site
 * and empties local_db. open builds the activity and waits for the drawer's site grid. start
 * captures the next request made for a result and builds that screen. returnFrom feeds the
 * screen's result back under the same request code. start must run before returnFrom, since only
 * start sets request, and close must run after every test.
 */
package com.norravik.vollago.page.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.board.BoardActivity;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.UserBoardStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the board screen on alpha's free board, as the launcher opens it against the
 * stand-in server, with its drawer (open at start, as set by default); the screens its buttons and
 * menu start for a result, and their results handed back.
 */
final class BoardScreen {
    final Application context = RuntimeEnvironment.getApplication();
    /**
     * The first site that StandIn.load gives; every test of this helper works on it.
     */
    final Site alpha;
    BoardActivity activity;
    /** the drawer's panel */
    View panel;
    /**
     * The last request captured by start; returnFrom reuses its request code.
     */
    private ShadowActivity.IntentForResult request;

    /** The stand-in's sites and rules cached, and local_db empty; the screen not yet open. */
    BoardScreen() throws Exception {
        StandIn.start(context);
        alpha = StandIn.load(context).getSites()[0];
        // local_db opened for this test and emptied: an earlier test's rows may still be in it
        Ui.onWorker(() -> UserBoardStore.getInstance().getAll(context, "alpha"));
        Ui.clearDatabase();
    }

    /**
     * Lets the screens' background work end (a page that arrives late would open local_db again
     * for the next test), then closes local_db.
     */
    void close() throws Exception {
        // Runs the main looper in 50 ms steps for a fixed second, sleeping 20 ms between steps so
        // worker threads can post back; it never stops early, even when nothing is pending.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        StandIn.resetDatabase();
    }

    BoardScreen open() throws Exception {
        open(BoardActivity.createIntent(context, alpha, Ui.board(context, "alpha", "free"), LocalCache.getRule(context, alpha)));
        return this;
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(BoardActivity.class, intent).setup().get();
        // panel is set again on every open because a restart replaces the activity; a non-empty
        // site grid shows the drawer has loaded.
        panel = activity.findViewById(R.id.layoutNavigation);
        RecyclerView grid = panel.findViewById(R.id.recyclerViewSite);
        Ui.waitUntil("the site grid", () -> grid.getAdapter().getItemCount() > 0);
    }

    /** The list of the board's first tab, once it shows the text. */
    RecyclerView posts(String text) {
        // The pager's first RecyclerView, found by id, is the list checked here.
        RecyclerView list = activity.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        Ui.waitUntil("\"" + text + "\" in the list", () -> Ui.withText(list, text) != null);
        return list;
    }

    /** Builds the screen of the type the last tap started for a result. */
    <T extends Activity> T start(Class<T> type) {
        request = shadowOf(activity).getNextStartedActivityForResult();
        // Fails at once if the tap started a different screen than the caller expects.
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /**
     * Hands the finished screen's result to the board screen, under the request code it was
     * started with; opens the board screen again if that restarts.
     */
    void returnFrom(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // Calls onActivityResult on the board screen directly, as returning from the started
        // screen would.
        shadowOf(activity).callOnActivityResult(request.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        reopenIfRestarted();
    }

    void reopenIfRestarted() {
        // A board screen that restarted itself is finishing and has already started its
        // replacement, whose intent builds the new activity and refreshes panel.
        if (activity.isFinishing()) {
            open(shadowOf(activity).getNextStartedActivity());
        }
    }
}
