/*
 * Plays a reader on StandIn's alpha site for the drawer-screen tests: start prepares local_db and
 * opens the free board, board opens other boards, and read, bookmark and save tap a post in the
 * board list, build the post screen and wait until the effect shows. Every activity built by board
 * and read goes into the static OPENED list, shared by all Reader instances, which close finishes
 * and clears before resetting the database, so close must run after each test. stored turns a
 * store's callback API into a return value, started and drawer capture the intents the app starts,
 * and rows and shown read a screen's RecyclerView.
 */
package com.norravik.vollago.page.readpost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.board.BoardActivity;
import com.norravik.vollago.page.board.BoardFragment;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.post.PostActivity;
import com.norravik.vollago.page.post.PostScreen;
import com.norravik.vollago.store.BookmarkStore;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.ReadPostStore;
import com.norravik.vollago.store.UserSetting;
import com.norravik.vollago.util.Callback;
import com.scglab.common.listadapter.RendererAdapter;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: uses the app as a reader does on the stand-in's alpha boards (opens posts from
 * the board screen, bookmarks them, saves them offline) and opens the drawer's screens.
 */
public final class Reader {
    public static final String HIKE = PostScreen.HIKE;
    public static final String CAT = "My cat learned to open doors";
    public static final String CAT_URL = StandIn.ALPHA + "site/alpha/post/103";

    /** The screens opened, finished by close. */
    private static final List<Activity> OPENED = new ArrayList<>();

    public final Context context;
    public final BoardActivity board;
    /**
     * The first tab's list of this Reader's board; read scrolls and taps it, so one Reader serves
     * one board.
     */
    private final RecyclerView boardList;

    private Reader(Context context, BoardActivity board, RecyclerView boardList) {
        this.context = context;
        this.board = board;
        this.boardList = boardList;
    }

    /** Starts the stand-in on an empty local_db and shows the board screen of alpha/free. */
    public static Reader start(Context context) throws Exception {
        StandIn.start(context);
        // The app's HTTP client is built once and keeps the first test's context (its cookie jar
        // reads local_db), so this test opens local_db with its own context before any request,
        // and empties what work left running by an earlier test may have written there.
        Reader.<List<ReadPost>>stored(callback -> ReadPostStore.getInstance().getAll(context, callback));
        Ui.clearDatabase();
        // board() reads the sites through LocalCache.getVollago, so start runs StandIn.load before
        // it.
        StandIn.load(context);
        UserSetting.setSideMenuAutoOpen(context, false);
        return board(context, "free");
    }

    /** Shows the board screen of another of alpha's boards. */
    public static Reader board(Context context, String boardId) throws Exception {
        // Site index 0 is taken as alpha, and the board id is looked up within it.
        Site alpha = LocalCache.getVollago(context).getSites()[0];
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, BoardActivity.createIntent(context,
                alpha, Ui.board(context, "alpha", boardId), LocalCache.getRule(context, alpha))).setup().get();
        // Recorded right after setup, so close finishes this screen even when a later step fails.
        OPENED.add(board);
        ViewPager pager = board.findViewById(R.id.viewPager);
        RecyclerView list = ((BoardFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0))
                .getView().findViewById(R.id.recyclerView);
        return new Reader(context, board, list);
    }

    /** Taps the post in the board list and opens the post screen it asks for; the read is stored. */
    public PostActivity read(String title) throws Exception {
        Ui.waitUntil("\"" + title + "\" in the board", () -> {
            // Returns false while the adapter is missing or empty, so the scroll below never
            // targets index -1.
            if (boardList.getAdapter() == null || boardList.getAdapter().getItemCount() == 0) return false;
            // Scrolling to the last row on each poll gives further rows views, so a title past the
            // first screenful can be found.
            boardList.scrollToPosition(boardList.getAdapter().getItemCount() - 1);
            return Ui.withText(boardList, title) != null;
        });
        Ui.click(boardList, title);
        // The tap starts the post screen for a result; the intent is taken from there and the
        // screen is built here directly.
        Intent intent = shadowOf(board).getNextStartedActivityForResult().intent;
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        OPENED.add(post);
        // Each poll re-queries the whole read history and succeeds once any stored read carries
        // this title.
        Ui.waitUntil("the read of \"" + title + "\" stored", () -> {
            for (ReadPost each : Reader.<List<ReadPost>>stored(callback -> ReadPostStore.getInstance().getAll(context, callback))) {
                if (title.equals(each.getTitle())) return true;
            }
            return false;
        });
        return post;
    }

    /** Reads the post and bookmarks it from the post screen's menu. */
    public PostActivity bookmark(String title) throws Exception {
        PostActivity post = read(title);
        // The URL comes from the POST_ITEM extra; the bookmark store is then queried by that same
        // URL.
        String url = post.getIntent().<PostList.Item>getParcelableExtra("POST_ITEM").getUrl();
        shadowOf(post).clickMenuItem(R.id.bookmark);
        // Done once BookmarkStore.get answers non-null for that URL.
        Ui.waitUntil("the bookmark of \"" + title + "\" stored", () ->
                Reader.<Bookmark>stored(callback -> BookmarkStore.getInstance().get(context, url, callback)) != null);
        return post;
    }

    /** Reads the post and saves it offline from the post screen's menu. */
    public PostActivity save(String title) throws Exception {
        PostActivity post = read(title);
        shadowOf(post).clickMenuItem(R.id.download);
        Toolbar toolbar = post.findViewById(R.id.toolbar);
        // The offline menu item turning visible marks the save as finished; no store is queried
        // here.
        Ui.waitUntil("\"" + title + "\" saved offline", () -> toolbar.getMenu().findItem(R.id.offline).isVisible());
        return post;
    }

    /**
     * Finishes the screens opened, lets the results still on their way come in (the finished
     * screens drop them) and closes local_db, so that nothing of this test reaches the next one.
     */
    public static void close() {
        for (Activity screen : OPENED) {
            screen.finish();
        }
        // Cleared because OPENED is static and outlives Reader instances; otherwise the next
        // test's close would finish this test's screens again.
        OPENED.clear();
        // Half a second of wall-clock time, after which the condition turns true.
        long end = System.nanoTime() + 500_000_000L;
        Ui.waitUntil("late results", () -> System.nanoTime() > end);
        StandIn.resetDatabase();
    }

    /** What a store answers through its callback. */
    public static <T> T stored(Consumer<Callback<T>> job) {
        try {
            // Returns what the job's callback received, going through StandIn.await; any exception
            // becomes an AssertionError, so lambdas given to waits can call this without handling
            // checked exceptions.
            return StandIn.await(job);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the drawer's button and opens the screen it starts. */
    public <T extends Activity> T drawer(String button, Class<T> screen) {
        ((DrawerLayout) board.findViewById(R.id.layoutDrawer)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation; its button is then looked for by text inside the
        // navigation panel.
        View panel = board.findViewById(R.id.layoutNavigation);
        Ui.waitUntil("the drawer's \"" + button + "\"", () -> Ui.withText(panel, button) != null);
        // The screen is built from the intent the button's click started.
        return Robolectric.buildActivity(screen, started(board, () -> Ui.click(panel, button))).setup().get();
    }

    /** The intent of the activity that the action starts (started ones are kept app-wide). */
    public static Intent started(Activity activity, Runnable action) {
        // Emptied first, so the only starts left are the ones action causes.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the ones started before
        }
        action.run();
        // peek leaves the start queued so the next line can take it; if action starts several, the
        // first of them is returned.
        Ui.waitUntil("an activity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen's list once it shows rows. */
    public static RendererAdapter rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Needs at least one row, so a screen whose list stays empty fails this wait.
        Ui.waitUntil("the list's rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return (RendererAdapter) list.getAdapter();
    }

    /** The texts shown in the screen's list. */
    public static List<String> shown(Activity screen) {
        View list = screen.findViewById(R.id.recyclerView);
        // Runs pending main-looper work so the rows are bound before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return Ui.texts(list);
    }
}
