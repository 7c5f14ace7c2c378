/*
 * Test helpers that drive Robolectric's paused main looper and a live view tree from the test
 * thread. waitUntil and settle advance the main looper, and settle also draws the decor view on
 * each frame; drag and the click helpers build on them. onWorker runs blocking calls on a fresh
 * thread with a 5 s limit. texts, withText and clickable share one depth-first walk over visible
 * views (collect), while findAll and findFirst use a twin walk (find) that keeps views of a given
 * type. clearDatabase reaches the app's open Room database by reflection and deletes every row of
 * every app table, and board asks the backend for a site's groups.
 */
package com.norravik.vollago.page.board;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravik.vollago.VollagoApplication;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Group;
import com.norravik.vollago.net.HtmlFetcher;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: waits on the main looper while the app's threads work, and finds and taps shown
 * texts as a user would.
 */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper (frames included) until the condition holds; fails after 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is 20 s in nanoseconds (20 × 10^9); nanoTime is used because it measures
        // elapsed time and does not follow wall-clock changes.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that already holds
            // returns at once. On timeout the failure message names what was awaited.
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            // Each turn advances the looper clock 20 ms and runs whatever became due, so delayed
            // posts and frame callbacks fire. The short real sleep lets background threads
            // progress before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets animations run out: Robolectric draws nothing by itself, and drawer slides move on
     * drawing.
     */
    public static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from getting a zero size before the decor view is
        // laid out, since a zero-sized bitmap throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance about 960 ms of looper time. The view is drawn before each
        // step, so animations that move on drawing keep going.
        for (int i = 0; i < 60; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs a synchronous store call on a worker thread, as the screens must. */
    public static void onWorker(Runnable call) throws Exception {
        // Wraps the Runnable as a Callable returning null, so both overloads share the same thread
        // and timeout handling.
        onWorker(() -> {
            call.run();
            return null;
        });
    }

    /**
     * Each call gets its own thread, and get waits up to 5 s. A slow call ends in
     * TimeoutException, and an exception thrown by the call comes back wrapped in
     * ExecutionException.
     */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task.get(5, TimeUnit.SECONDS);
    }

    /** A board as the backend lists it in the site's groups. */
    public static Board board(Context context, String siteId, String boardId) throws Exception {
        String token = ((VollagoApplication) context.getApplicationContext()).getApiToken();
        // The rule service is called synchronously with the app's API token. Every group's boards
        // are scanned in order, and the first board whose id equals boardId is returned.
        for (Group group : HtmlFetcher.createApi(context, HtmlFetcher.RuleService.class).getGroup(token, siteId).execute().body()) {
            for (Board board : group.getBoards()) {
                if (board.getId().equals(boardId)) return board;
            }
        }
        // Reached when no group lists the board, so the test fails here instead of receiving null.
        throw new AssertionError("no board " + siteId + "/" + boardId);
    }

    /**
     * Empties local_db. Work that a finished test left running (a page that arrives late) can
     * open it again under that test's context, so each test starts by emptying what is open.
     */
    public static void clearDatabase() throws Exception {
        // Reads the private static field localDB of LocalDB, which holds the app's open database.
        Field field = Class.forName("com.norravik.vollago.store.LocalDB").getDeclaredField("localDB");
        field.setAccessible(true);
        RoomDatabase db = (RoomDatabase) field.get(null);
        // A null field means no database has been opened yet, so there is nothing to empty.
        if (db == null) return;
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        List<String> tables = new ArrayList<>();
        // Lists every table except Android's metadata table, Room's own table and SQLite's
        // autoincrement table, so only app tables are emptied.
        try (Cursor cursor = sql.query("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'room_master_table', 'sqlite_sequence')")) {
            while (cursor.moveToNext()) tables.add(cursor.getString(0));
        }
        // Names are gathered first and deleted only after the cursor closes. Only rows are
        // deleted; the schema stays as it is.
        for (String table : tables) sql.execSQL("DELETE FROM `" + table + "`");
    }

    /** Touches the handle and moves it by dy, a step a frame, as a finger would. */
    public static void drag(Activity activity, RecyclerView list, View handle, int dy) {
        // Touches go to the list, so the handle's centre must be in list coordinates. That is the
        // handle's window position minus the list's, plus half the handle's size: a 40 px handle
        // at (300, 500) in a list at (0, 200) gives (320, 320).
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Every event carries the same down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves each add a tenth of dy: for dy = 100 the finger goes to y+10, y+20, … y+100.
        // Settling after each step lets the list react frame by frame.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
            settle(activity);
        }
        // The up event lands at the full offset, and a last settle lets the drop finish.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        settle(activity);
    }

    /** The texts of the shown TextViews under root, in tree order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, null);
        return texts;
    }

    /** The first shown TextView under root with exactly this text, or null. */
    public static TextView withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // Reuses collect with a throwaway text list. The whole tree is still walked, but the
        // visitor keeps only the first exact match.
        collect(root, new ArrayList<>(), view -> {
            if (found.isEmpty() && text.equals(view.getText().toString())) found.add(view);
        });
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the shown text: the click goes to it or to its nearest clickable parent. */
    public static void click(View root, String text) {
        clickable(root, text).performClick();
    }

    public static void longClick(View root, String text) {
        clickable(root, text).performLongClick();
    }

    private static View clickable(View root, String text) {
        View view = withText(root, text);
        // On a miss, the failure message lists every shown text.
        assertTrue("no text \"" + text + "\" in " + texts(root), view != null);
        // Climbs to the nearest clickable ancestor. If none is clickable, the climb stops at the
        // topmost View and that view gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown views of the type under root, in tree order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        find(root, type, found);
        return found;
    }

    public static <T extends View> T findFirst(View root, Class<T> type) {
        List<T> found = findAll(root, type);
        assertTrue("no " + type.getSimpleName() + " shown", !found.isEmpty());
        return found.get(0);
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE cuts off its whole subtree, so
     * hidden children never count.
     */
    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Called for each visible TextView with text, in the same order its text is added to the list.
     */
    private interface Visitor {
        void visit(TextView view);
    }

    private static void collect(View view, List<String> texts, Visitor visitor) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped for both the list and the visitor.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (visitor != null) visitor.visit((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, visitor);
            }
        }
    }
}
