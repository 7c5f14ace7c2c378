/*
 * Robolectric tests of SavePostActivity, the saved-posts screen: setUp saves HIKE and CAT from the
 * free board and JOKES from the humor board, then opens the screen from the humor board's drawer,
 * giving two tabs with free first. Helpers find the free tab's list once HIKE shows, read the
 * SavePost titles from its adapter, drive the long-press option sheet and the toolbar menu, and
 * press a dialog's positive button. The tests cover the tabs, opening an offline copy, each
 * long-press option and both delete menus, including after recreation; Reader.close finishes the
 * screens and resets the database after each test.
 */
package com.norravik.vollago.page.savepost;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.post.PostActivity;
import com.norravik.vollago.page.post.PostScreen;
import com.norravik.vollago.page.readpost.Reader;
import com.norravik.vollago.store.BookmarkStore;
import com.norravik.vollago.store.ReadPostStore;
import com.norravik.vollago.store.SavePostStore;
import com.scglab.common.listadapter.RendererAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.norravik.vollago.page.readpost.Reader.CAT;
import static com.norravik.vollago.page.readpost.Reader.CAT_URL;
import static com.norravik.vollago.page.readpost.Reader.HIKE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * V1-V4: the saved posts, opened from the drawer after saving two posts of the free board and one
 * of the humor board offline on the post screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SavePostActivityTest {
    /**
     * Saved on the humor board, so that tab has a post of its own;
     * menuDeletesTheReadPostsThenAllOfTheTab checks it survives deleting all of the free tab.
     */
    private static final String JOKES = "Dad jokes thread";
    private static final String JOKES_URL = StandIn.ALPHA + "site/alpha/post/110";

    private final Context context = RuntimeEnvironment.getApplication();
    private SavePostActivity screen;

    @Before
    public void setUp() throws Exception {
        // Saved in the order HIKE then CAT, the order listsTheSavedPostsAndOpensTheOfflineCopy
        // expects in the free tab.
        Reader free = Reader.start(context);
        free.save(HIKE);
        free.save(CAT);
        Reader humor = Reader.board(context, "humor");
        humor.save(JOKES);
        // The drawer is opened on the humor Reader's board screen, the last board screen built.
        screen = humor.drawer("Saved", SavePostActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        Reader.close();
    }

    /** The list of the free board's tab, once it shows rows. */
    private View freeList() {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Polled until the pager has an adapter, since its fragment is taken from that adapter.
        Ui.waitUntil("the tabs", () -> pager.getAdapter() != null);
        // Fragment 0 is the free board's tab, first in the tab order oneTabPerSavedBoard asserts.
        View list = ((SavePostActivity.SavePostPagerAdapter) pager.getAdapter()).getFragment(0).getView().findViewById(R.id.recyclerView);
        // Waiting for HIKE's text also means rows are bound, so later taps on CAT can find it.
        Ui.waitUntil("the saved posts", () -> Ui.withText(list, HIKE) != null);
        return list;
    }

    private static List<String> titles(View list) {
        RendererAdapter rows = (RendererAdapter) ((android.support.v7.widget.RecyclerView) list).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            // Only SavePost rows count and other row types are skipped, so an emptied tab gives an
            // empty list.
            if (rows.getItem(i) instanceof SavePost) titles.add(((SavePost) rows.getItem(i)).getPostItemObject().getTitle());
        }
        return titles;
    }

    /** Long-presses the row and taps the choice in the sheet that opens. */
    private static void choose(View list, String row, String choice) {
        // The options show in the latest dialog; the wait requires the wanted choice's text in its
        // decor view before it is tapped.
        Ui.longClick(list, row);
        Ui.waitUntil("the post's options", () -> ShadowDialog.getLatestDialog() != null
                && Ui.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice) != null);
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
    }

    /** Taps the toolbar's menu item (its title is the confirm dialog's). */
    private void menu(int id) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * The latest dialog is cast to AlertDialog, so it must be the confirm dialog and not the
     * option sheet.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void oneTabPerSavedBoard() {
        freeList();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);

        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Two tabs, one per board with saved posts: free and humor.
        assertEquals(2, tabs.getTabCount());
        assertEquals(Arrays.asList("Free board(ALF)", "Humor(ALF)"),
                Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));
        // The empty text stays hidden while any posts are saved.
        assertEquals(View.GONE, screen.findViewById(R.id.txtEmpty).getVisibility());
    }

    @Test
    public void listsTheSavedPostsAndOpensTheOfflineCopy() {
        View list = freeList();
        assertEquals(Arrays.asList(HIKE, CAT), titles(list));

        // Tapping a saved row starts a PostActivity; its body row 0 must be flagged offline.
        Intent intent = Reader.started(screen, () -> Ui.click(list, HIKE));
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        Ui.waitUntil("the post body", () -> PostScreen.rows(post).getItemCount() > 0);
        assertTrue(((PostDetail.Body) PostScreen.rows(post).getItem(0)).isOffline());
    }

    @Test
    public void longPressBookmarksAndRemovesTheOfflineCopy() {
        View list = freeList();

        // The bookmark is looked up by CAT_URL, the URL of CAT's post 103.
        choose(list, CAT, "Bookmark");
        Ui.waitUntil("the bookmark stored", () ->
                Reader.<Bookmark>stored(callback -> BookmarkStore.getInstance().get(context, CAT_URL, callback)) != null);

        choose(list, CAT, "Remove offline copy");
        // Only HIKE remains, and SavePostStore.get for CAT_URL then answers null.
        Ui.waitUntil("the row removed", () -> titles(list).equals(Arrays.asList(HIKE)));
        assertEquals(null, Reader.<SavePost>stored(callback -> SavePostStore.getInstance().get(context, CAT_URL, callback)));
    }

    @Test
    public void longPressMarksUnreadAndBlocksTheWriter() {
        View list = freeList();

        choose(list, CAT, "Mark as unread");
        // The loop returns true only once no stored ReadPost has CAT_URL.
        Ui.waitUntil("the read deleted", () -> {
            for (ReadPost read : Reader.<List<ReadPost>>stored(callback -> ReadPostStore.getInstance().getAll(context, callback))) {
                if (CAT_URL.equals(read.getUrl())) return false;
            }
            return true;
        });

        // CAT is park's
        choose(list, CAT, "Block this writer");
        // Blocking asks for confirmation in a second AlertDialog; waiting for it makes confirm()
        // press that dialog and not the sheet.
        Ui.waitUntil("the block dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        confirm();
        // All of that writer's posts leave the list; HIKE stays, so it is not by the same writer.
        Ui.waitUntil("park's post gone", () -> titles(list).equals(Arrays.asList(HIKE)));
    }

    @Test
    public void menuDeletesTheReadPostsThenAllOfTheTab() {
        View list = freeList();
        // With CAT marked unread, HIKE is the only read post, so delete_read removes HIKE and
        // leaves CAT.
        choose(list, CAT, "Mark as unread");

        menu(R.id.delete_read);
        confirm();
        Ui.waitUntil("the read post deleted", () -> titles(list).equals(Arrays.asList(CAT)));

        menu(R.id.delete_all);
        confirm();
        // delete_all empties only the tab shown; JOKES, saved on the humor tab, must still be
        // stored.
        Ui.waitUntil("the tab emptied", () -> Ui.withText(list, "No saved posts.") != null);
        assertTrue(titles(list).isEmpty());
        assertNotNull(Reader.<SavePost>stored(callback -> SavePostStore.getInstance().get(context, JOKES_URL, callback)));
    }

    @Test
    public void aRecreatedScreensMenuDeletesFromTheTabShown() {
        // A second screen built from the same intent and held through its controller, so it can be
        // recreated.
        ActivityController<SavePostActivity> controller = Robolectric.buildActivity(SavePostActivity.class, screen.getIntent()).setup();
        screen = controller.get();
        freeList();
        // After recreate, freeList reads the new activity's pager, so the menu below must act on
        // the tab of the recreated screen.
        screen = controller.recreate().get();
        View list = freeList();

        menu(R.id.delete_all);
        confirm();
        Ui.waitUntil("the tab emptied", () -> Ui.withText(list, "No saved posts.") != null);
    }
}
