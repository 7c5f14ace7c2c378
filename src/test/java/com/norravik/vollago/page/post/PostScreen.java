/*
 * Drives the board screen inside Robolectric to reach a post screen, then reads that post screen's
 * list for tests. fromBoard starts StandIn, opens local_db with the caller's context, builds the
 * board activity, scrolls its first tab's list until the wanted title is present, taps it and
 * keeps the intent the tap started for a result. open and start then build PostActivity instances
 * from that one intent and record them, so close can finish them all, let late work arrive for
 * half a second and reset the database. The static helpers work on any PostActivity and need no
 * PostScreen instance.
 */
package com.norravik.vollago.page.post;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.CommentItem;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.board.BoardActivity;
import com.norravik.vollago.page.board.BoardFragment;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.SavePostStore;
import com.norravik.vollago.store.UserSetting;
import com.scglab.common.listadapter.RendererAdapter;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: opens a post of the stand-in's alpha/free board from the board screen, as a user
 * taps it there, and reads the post screen's rows.
 */
public final class PostScreen {
    /** Post 101: two body images (one absolute, one relative), seven comments in pages of three. */
    public static final String HIKE = "Weekend hike photos";
    public static final String HIKE_URL = StandIn.ALPHA + "site/alpha/post/101";

    public final BoardActivity board;
    public final BoardFragment boardTab;
    public final RecyclerView boardList;
    /**
     * The intent the tap asked for; every start() builds a fresh PostActivity from this same
     * intent, so calling start twice gives two screens of the same post.
     */
    public final Intent intent;
    /**
     * Every PostActivity built by start, finished in close; open goes through start, so its
     * screens land here too.
     */
    private final List<PostActivity> opened = new ArrayList<>();

    private PostScreen(BoardActivity board, BoardFragment boardTab, RecyclerView boardList, Intent intent) {
        this.board = board;
        this.boardTab = boardTab;
        this.boardList = boardList;
        this.intent = intent;
    }

    /** Starts the stand-in and shows the board screen's list until the post's title is in it. */
    public static PostScreen fromBoard(Context context, String title) throws Exception {
        StandIn.start(context);
        // local_db is opened with this test's context before anything else opens it: HtmlFetcher's
        // client, built once, keeps the first test's context for its cookie jar.
        Ui.onWorker(() -> SavePostStore.getInstance().getAll(context, "alpha", "free", false));
        // The first site returned by StandIn.load is used as alpha, and the free board is then
        // looked up within it by id.
        Site alpha = StandIn.load(context).getSites()[0];
        Board free = Ui.board(context, "alpha", "free");
        // Set before the board activity is built, so the side menu is not opened automatically
        // when that activity is set up.
        UserSetting.setSideMenuAutoOpen(context, false);

        BoardActivity board = Robolectric.buildActivity(BoardActivity.class,
                BoardActivity.createIntent(context, alpha, free, LocalCache.getRule(context, alpha))).setup().get();
        ViewPager pager = board.findViewById(R.id.viewPager);
        // Takes the first page's fragment and its RecyclerView; this relies on getItem(0)
        // returning a fragment whose view already exists after setup().
        BoardFragment tab = (BoardFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        Ui.waitUntil("\"" + title + "\" in the board", () -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                // Scrolling to the last row on every poll gives further rows views, so a title
                // past the first screenful can still be found by its text.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return Ui.withText(list, title) != null;
        });
        Ui.click(list, title);
        // The board starts the post screen for a result, so the intent is read from
        // getNextStartedActivityForResult; nothing is launched here, and open or start builds the
        // screen later.
        return new PostScreen(board, tab, list, shadowOf(board).getNextStartedActivityForResult().intent);
    }

    /** Opens the post screen the tap asked for and waits for its body. */
    public PostActivity open() {
        PostActivity post = start();
        // Done as soon as the adapter has one row; body() reads the WebView from row 0.
        Ui.waitUntil("the post body", () -> rows(post).getItemCount() > 0);
        return post;
    }

    /** Opens the post screen the tap asked for, its loads still on their way. */
    public PostActivity start() {
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        opened.add(post);
        return post;
    }

    /**
     * Closes the screens, lets the results still on their way come in (the closed screens drop
     * them) and closes local_db, so that nothing of this test reaches the next one.
     */
    public void close() throws Exception {
        for (PostActivity post : opened) {
            post.finish();
        }
        board.finish();
        // 500_000_000 ns is half a second; the condition only turns true once that much wall-clock
        // time has passed, giving queued results time to reach the finished screens.
        long end = System.nanoTime() + 500_000_000L;
        Ui.waitUntil("late results", () -> System.nanoTime() > end);
        // Runs after the wait, so writes that arrive late reach the database before it is reset.
        StandIn.resetDatabase();
    }

    public static RecyclerView list(PostActivity post) {
        return post.findViewById(R.id.recyclerView);
    }

    public static RendererAdapter rows(PostActivity post) {
        return (RendererAdapter) list(post).getAdapter();
    }

    public static List<PostDetail.Comment> comments(PostActivity post) {
        List<PostDetail.Comment> comments = new ArrayList<>();
        // The rows mix the body with CommentItem rows; only comment rows are kept, in list order,
        // and an empty list comes back when the post has no comment rows.
        for (int i = 0; i < rows(post).getItemCount(); i++) {
            if (rows(post).getItem(i) instanceof CommentItem) {
                comments.add(((CommentItem) rows(post).getItem(i)).getComment());
            }
        }
        return comments;
    }

    /** The row's view at the position, scrolled into sight. */
    public static View row(PostActivity post, int position) {
        list(post).scrollToPosition(position);
        // Idles the main looper for 50 ms so the scroll lays out the row; without it
        // findViewHolderForAdapterPosition can return null and .itemView throws
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list(post).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The body's WebView. */
    public static WebView body(PostActivity post) {
        return Ui.findFirst(row(post, 0), WebView.class);
    }

    /**
     * The latest activity start with the action or of the screen class (null: none); the starts
     * before it are dropped.
     */
    public static Intent started(android.app.Activity activity, String actionOrClass) {
        Intent found = null;
        // Drains every recorded start, and a later match overwrites an earlier one. Example:
        // starts A with action VIEW, B of PostActivity, C with action VIEW, asked for VIEW,
        // returns C and leaves nothing queued.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (actionOrClass.equals(next.getAction())
                    || (next.getComponent() != null && actionOrClass.equals(next.getComponent().getClassName()))) {
                found = next;
            }
        }
        return found;
    }

    /** Calls the body page's "observe" bridge the way the page's script does. */
    public static void bridge(WebView webView, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("observe");
        // Each bridge method is looked up with only String parameters, one per argument, so a
        // method with another parameter type or count fails with NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        // setAccessible lets the reflective call go through even when the bridge's class is not
        // public.
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        // Idles the main looper for 50 ms so work the bridge posts to the UI thread has run before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
