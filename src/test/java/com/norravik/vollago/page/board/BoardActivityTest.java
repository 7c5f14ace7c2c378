/*
 * Exercises BoardActivity from end to end. setUp empties the database, starts the StandIn server,
 * caches the site list and rules, and turns off the side menu's auto-open. Each test builds the
 * activity from an intent as the launcher would, then uses Ui.waitUntil to wait for data that
 * reaches the views through the main looper. Tabs are the BoardFragments held by the pager's
 * adapter, and rows are read back through the RendererAdapter. Results from screens the board
 * starts are fed back by hand with receiveResult, since those screens never actually run here.
 */
package com.norravik.vollago.page.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.GalleryItem;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.SavePostStore;
import com.norravik.vollago.store.UserSetting;
import com.norravik.vollago.util.ThemeUtils;
import com.scglab.common.listadapter.RendererAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S2, B1-B9: the board screen as the launcher opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {
    /**
     * FIRST_POST is the first row of the free board's first page. LAST_POST is the last row once
     * the second page has loaded, at index 6.
     */
    private static final String FIRST_POST = "Hello from a new member";
    private static final String LAST_POST = "Weekend hike photos";

    private final Context context = RuntimeEnvironment.getApplication();
    private Site alpha;
    private Board free;

    @Before
    public void setUp() throws Exception {
        Ui.clearDatabase();
        StandIn.start(context);
        alpha = StandIn.load(context).getSites()[0];
        free = Ui.board(context, "alpha", "free");
        // Keeps the drawer shut when the board opens; the back-press test opens it explicitly.
        UserSetting.setSideMenuAutoOpen(context, false);
    }

    private BoardActivity open(Intent intent) {
        return Robolectric.buildActivity(BoardActivity.class, intent).setup().get();
    }

    private BoardActivity open(Board board) {
        // The rule comes from the cache that StandIn.load filled in setUp.
        return open(BoardActivity.createIntent(context, alpha, board, LocalCache.getRule(context, alpha)));
    }

    private static BoardFragment tab(BoardActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The pager's adapter must hand back the fragment already shown at that position, since
        // callers read getView() from it and a new, unattached fragment has no view.
        return (BoardFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The first tab's list, once it shows the text. */
    private static RecyclerView listShowing(BoardActivity activity, String text) {
        RecyclerView list = tab(activity, 0).getView().findViewById(R.id.recyclerView);
        Ui.waitUntil("\"" + text + "\" in the list", () -> Ui.withText(list, text) != null);
        return list;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Jumps to the last row, then gives the main looper 50 ms so that layout and scroll
        // callbacks run, which is when a further page can be asked for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps a button of the shown alert; the dialog delivers the tap through the main looper. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chromeTakesTheSiteColourAndTheFontScale() {
        UserSetting.setFontScale(context, 1.3f);
        BoardActivity activity = open(free);
        // The colour is read from the site's config in the activity's context. The same value is
        // expected on both the tab bar and the status view.
        int colour = alpha.getConfig(activity).getColor();

        assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.tabLayout).getBackground()).getColor());
        View status = activity.findViewById(R.id.viewStatus);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(colour, ((ColorDrawable) status.getBackground()).getColor());
        // A font scale of 1.3 set before the activity opens must appear in its resource
        // configuration, within 0.001.
        assertEquals(1.3f, activity.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void showsTheBoardsPostsInTabsWithVoteColours() {
        BoardActivity activity = open(free);
        RecyclerView list = listShowing(activity, FIRST_POST);

        assertEquals("Free board", activity.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("Best", tabs.getTabAt(1).getText().toString());
        // the Best tab lists the well-voted posts only
        RecyclerView best = tab(activity, 1).getView().findViewById(R.id.recyclerView);
        // The Best tab holds its own list and loads on its own, so it gets a separate wait.
        Ui.waitUntil("the Best tab", () -> Ui.withText(best, "My cat learned to open doors") != null);
        assertNull(Ui.withText(best, FIRST_POST));

        // "▲14" of the first post on the page: the up-vote colour
        Spanned info = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.txtInfo)).getText();
        // Takes the first colour span of the info text. The expected colour is resolved from the
        // theme's upvote attribute, so the check follows whichever theme is active.
        ForegroundColorSpan vote = info.getSpans(0, info.length(), ForegroundColorSpan.class)[0];
        assertEquals(ThemeUtils.resolveAttributes(activity, R.attr.upvote)[0], vote.getForegroundColor());
    }

    @Test
    public void pullToRefreshLoadsTheFirstPageAgain() {
        BoardActivity activity = open(free);
        RecyclerView list = listShowing(activity, FIRST_POST);
        SwipeRefreshLayout swipe = tab(activity, 0).getView().findViewById(R.id.layoutSwipe);
        // The row count before the refresh. Seeing the same count afterwards shows the first page
        // replaced the list instead of being added to it.
        int rows = list.getAdapter().getItemCount();

        // onRefresh is called directly rather than through a swipe gesture, so the refreshing flag
        // is set by hand. The wait ends when the fragment clears the flag.
        swipe.setRefreshing(true);
        tab(activity, 0).onRefresh();
        Ui.waitUntil("the refresh to end", () -> !swipe.isRefreshing());

        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(FIRST_POST, ((PostList.Item) ((RendererAdapter) list.getAdapter()).getItem(0)).getTitle());
    }

    @Test
    public void scrollingLoadsTheNextPagesUntilTheEndOfTheList() {
        BoardActivity activity = open(free);
        RecyclerView list = listShowing(activity, FIRST_POST);
        RendererAdapter rows = (RendererAdapter) list.getAdapter();
        // Scrolls again on every poll, because one scroll can land before the first page's rows
        // are laid out. Seven rows with a PostList.Item at index 6 means page two is in, and that
        // row is a post, not some other kind of row.
        Ui.waitUntil("the second page", () -> {
            scrollToEnd(list);
            return rows.getItemCount() == 7 && rows.getItem(6) instanceof PostList.Item;
        });
        assertEquals(LAST_POST, ((PostList.Item) rows.getItem(6)).getTitle());

        // past the last page: the toast, and no page is fetched again
        ShadowToast.reset();
        // Toasts are reset just before, so only a toast shown after this point can satisfy the
        // wait.
        String end = context.getString(R.string.board_end_of_list);
        Ui.waitUntil("the end-of-list toast", () -> {
            scrollToEnd(list);
            return end.equals(ShadowToast.getTextOfLatestToast());
        });
        // Still seven rows: the extra scrolls past the end added nothing.
        assertEquals(7, rows.getItemCount());
    }

    @Test
    public void galleryBoardsShowATwoColumnGridOfPostsThatOpen() throws Exception {
        BoardActivity activity = open(Ui.board(context, "alpha", "photo"));
        RecyclerView list = tab(activity, 0).getView().findViewById(R.id.recyclerView);
        // Three rows is all the photo board holds.
        Ui.waitUntil("the thumbnails", () -> list.getAdapter().getItemCount() == 3);

        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        // each cell gets its thumbnail from the server, though this only page is also the last
        Ui.waitUntil("the thumbnails' bitmaps", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                Drawable thumb = ((ImageView) list.getChildAt(i).findViewById(R.id.imgThumb)).getDrawable();
                // A cell is done once its drawable is a bitmap 96 pixels wide. Any other drawable,
                // or a bitmap of another width, keeps the wait going.
                if (!(thumb instanceof BitmapDrawable) || ((BitmapDrawable) thumb).getBitmap().getWidth() != 96) return false;
            }
            return true;
        });
        // Row 0's cell, whose post the click below must open.
        GalleryItem first = (GalleryItem) ((RendererAdapter) list.getAdapter()).getItem(0);

        // a thumbnail opens its post; back from it, the cell's post is read
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        PostList.Item item = post.intent.getParcelableExtra("POST_ITEM");
        assertEquals(first.getItem().getTitle(), item.getTitle());
        // Hands the board the result the post screen returns: the same item with IS_READ true.
        shadowOf(activity).receiveResult(post.intent, Activity.RESULT_OK, new Intent().putExtra("POST_ITEM", item).putExtra("IS_READ", true));
        // A cell equals the item it shows, and that is how the returned item finds row 0 and marks
        // it read.
        assertTrue(((GalleryItem) ((RendererAdapter) list.getAdapter()).getItem(0)).getItem().isRead());
    }

    @Test
    public void aBlockedWritersGalleryCellGoes() throws Exception {
        BoardActivity activity = open(Ui.board(context, "alpha", "photo"));
        RecyclerView list = tab(activity, 0).getView().findViewById(R.id.recyclerView);
        RendererAdapter rows = (RendererAdapter) list.getAdapter();
        Ui.waitUntil("the cells", () -> rows.getItemCount() == 3);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // cells are settled first.
        Ui.settle(activity);

        int lee = 0;
        while (!"lee".equals(((GalleryItem) rows.getItem(lee)).getItem().getUserId())) lee++;
        list.findViewHolderForAdapterPosition(lee).itemView.performLongClick();
        Ui.waitUntil("the item menu", () -> ShadowDialog.getLatestDialog() != null
                && Ui.withText(dialogView(), "Block this writer") != null);
        Ui.click(dialogView(), "Block this writer");
        // After confirming, the count must drop from 3 to 2 with no remaining cell by that writer.
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("lee's cell to go", () -> rows.getItemCount() == 2);
        for (int i = 0; i < 2; i++) assertFalse("lee".equals(((GalleryItem) rows.getItem(i)).getItem().getUserId()));
    }

    @Test
    public void tappingAPostOpensItAndTheRowShowsItRead() {
        BoardActivity activity = open(free);
        RecyclerView list = listShowing(activity, FIRST_POST);

        Ui.click(list, FIRST_POST);
        ShadowActivity.IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.norravik.vollago.page.post.PostActivity", post.intent.getComponent().getClassName());
        PostList.Item item = post.intent.getParcelableExtra("POST_ITEM");
        assertEquals(FIRST_POST, item.getTitle());

        // IS_OFFLINE false travels with IS_READ true, as the post screen sends both.
        Intent back = new Intent().putExtra("POST_ITEM", item).putExtra("IS_READ", true).putExtra("IS_OFFLINE", false);
        shadowOf(activity).receiveResult(post.intent, Activity.RESULT_OK, back);

        assertTrue(((PostList.Item) ((RendererAdapter) list.getAdapter()).getItem(0)).isRead());
        Ui.settle(activity);
        // Settled first so the row is rebound. A read row's content is then drawn at exactly half
        // opacity.
        assertEquals(0.5f, list.getChildAt(0).findViewById(R.id.layoutContent).getAlpha(), 0f);
    }

    @Test
    public void longPressMenuBlocksTheWriter() {
        BoardActivity activity = open(free);
        RecyclerView list = listShowing(activity, "Autocorrect strikes again");

        Ui.longClick(list, "Autocorrect strikes again");
        Ui.waitUntil("the item menu", () -> ShadowDialog.getLatestDialog() != null
                && Ui.withText(dialogView(), "Block this writer") != null);
        Ui.click(dialogView(), "Block this writer");
        EditText writer = Ui.findFirst(dialogView(), EditText.class);
        // The block dialog comes prefilled with the long-pressed post's writer id.
        assertEquals("kim", writer.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        // All of that writer's posts leave the list, while posts by others, such as FIRST_POST,
        // stay.
        Ui.waitUntil("kim's posts to go", () -> Ui.withText(list, "Autocorrect strikes again") == null);
        assertTrue(Ui.texts(list).contains(FIRST_POST));
    }

    @Test
    public void menuOpensSearchRenamesTheBoardAndRestartsAfterTheBlockList() {
        BoardActivity activity = open(free);
        listShowing(activity, FIRST_POST);

        // Search only starts SearchActivity; nothing comes back from it.
        shadowOf(activity).clickMenuItem(R.id.search);
        assertEquals("com.norravik.vollago.page.search.post.SearchActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.board_name_change);
        Ui.waitUntil("the name dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Ui.findFirst(dialogView(), EditText.class).setText("Free talk");
        press(DialogInterface.BUTTON_POSITIVE);
        // The new name shows as the title as soon as the dialog is confirmed.
        assertEquals("Free talk", activity.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.block);
        ShadowActivity.IntentForResult block = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.norravik.vollago.page.setting.block.BlockActivity", block.intent.getComponent().getClassName());
        // RESULT_OK from the block list makes the board finish and start its own intent again.
        shadowOf(activity).receiveResult(block.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // The restart reuses the very intent this activity was created with.
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuSavesTheListOffline() throws Exception {
        // recreated first, as on a rotation: the menu reaches the tab the pager restored
        BoardActivity activity = Robolectric.buildActivity(BoardActivity.class,
                BoardActivity.createIntent(context, alpha, free, LocalCache.getRule(context, alpha))).setup().recreate().get();
        RecyclerView list = listShowing(activity, FIRST_POST);

        shadowOf(activity).clickMenuItem(R.id.offline);
        // Confirms the save-offline dialog.
        press(DialogInterface.BUTTON_POSITIVE);

        // the tab's posts are saved, and the reloaded list marks them offline
        Ui.waitUntil("the posts saved offline",
                () -> ((PostList.Item) ((RendererAdapter) list.getAdapter()).getItem(0)).isOffline());
        // Every row of the tab has a saved copy: the store's count for alpha/free equals the
        // list's row count.
        assertEquals(list.getAdapter().getItemCount(), Ui.onWorker(() -> SavePostStore.getInstance().getAll(context, "alpha", "free", true)).size());
    }

    @Test
    public void backClosesTheDrawerScrollsToTopThenExitsOnASecondPress() throws InterruptedException {
        BoardActivity activity = open(free);
        RecyclerView list = listShowing(activity, FIRST_POST);
        // Loads page two and scrolls to its end, so the list sits away from the top before the
        // back presses.
        Ui.waitUntil("the second page", () -> {
            scrollToEnd(list);
            return list.getAdapter().getItemCount() == 7;
        });
        DrawerLayout drawer = activity.findViewById(R.id.layoutDrawer);
        drawer.openDrawer(Gravity.LEFT, false);
        // Runs pending main-looper work so the drawer counts as open before the first back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The first press only closes the drawer. The list stays scrolled, as the next assertion
        // checks.
        activity.onBackPressed();
        Ui.settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // The second press scrolls to the top, which can take looper time, hence the wait.
        activity.onBackPressed();
        Ui.waitUntil("the list to scroll up", () -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        assertFalse(activity.isFinishing());

        Thread.sleep(800); // a press within 750 ms of the screen's creation exits at once
        ShadowToast.reset();
        activity.onBackPressed();
        // The third press only shows the toast; the fourth, within the toast's window, finishes
        // the activity.
        assertEquals(context.getString(R.string.message_back_pressed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchModeShowsOnlyTheResults() {
        // Opens the free board in search mode with the keyword ridge.
        BoardActivity activity = open(BoardActivity.createSearchIntent(context, alpha, free,
                LocalCache.getRule(context, alpha), "ridge", "all"));
        RecyclerView list = listShowing(activity, "Route notes for the ridge trail");

        // The title combines the keyword with the board's name. Search mode also hides the tabs,
        // locks the drawer shut and disables pull-to-refresh.
        assertEquals("ridge (Free board)", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) activity.findViewById(R.id.layoutDrawer)).getDrawerLockMode(Gravity.LEFT));
        assertNull(Ui.withText(list, FIRST_POST));
        SwipeRefreshLayout swipe = tab(activity, 0).getView().findViewById(R.id.layoutSwipe);
        assertFalse(swipe.isEnabled());

        // a result saved offline: the list reloads the search, not the board's first page
        Ui.longClick(list, "Route notes for the ridge trail");
        Ui.waitUntil("the item menu", () -> ShadowDialog.getLatestDialog() != null
                && Ui.withText(dialogView(), "Save offline") != null);
        // The menu dialog is kept so the wait can tell when a newer dialog has replaced it.
        Dialog menu = ShadowDialog.getLatestDialog();
        Ui.click(dialogView(), "Save offline");
        // Done when a newer dialog has appeared and closed and the list has stopped refreshing.
        Ui.waitUntil("the save and the reload", () -> ShadowDialog.getLatestDialog() != menu
                && !ShadowDialog.getLatestDialog().isShowing() && !swipe.isRefreshing());
        RendererAdapter rows = (RendererAdapter) list.getAdapter();
        // Still the two search results with the ridge notes first, so the reload repeated the
        // search and not the board's first page.
        assertEquals(2, rows.getItemCount());
        assertEquals("Route notes for the ridge trail", ((PostList.Item) rows.getItem(0)).getTitle());
    }
}
