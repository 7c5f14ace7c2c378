/*
 * Checks the block list screen together with the board screen that opens it, in a 360 by 1400 dp
 * window. Blocks are seeded straight into BlockStore. The board screen's menu then starts
 * BlockActivity, and closing through the home button hands its result back through
 * BoardScreen.returnFrom. Keyword blocks are type 0 and user blocks type 1. Each tab lists a
 * site-wide group under the site name, then a board group under the board name. Whether posts are
 * shown or hidden on the board is the final check of every change.
 */
package com.norravik.vollago.page.setting;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Block;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.setting.block.BlockActivity;
import com.norravik.vollago.store.BlockStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** L1-L4: the block list, opened from the board screen's menu; the board screen shows the result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BlockActivityTest {
    /**
     * Post titles on alpha's free board; one is awaited before another is checked absent, so an
     * absence is not read from a list that has not loaded yet.
     */
    private static final String CAT_POST = "My cat learned to open doors";
    private static final String KIM_POST = "Autocorrect strikes again";
    private static final String LEE_POST = "Bike repair shop recommendations";

    private BoardScreen board;
    private BlockActivity blocks;

    @Before
    public void setUp() throws Exception {
        board = new BoardScreen();
    }

    @After
    public void tearDown() throws Exception {
        board.close();
    }

    /** Stores a block of alpha, for the free board or (null) the whole site. */
    private void block(String boardId, String word, int type) throws Exception {
        // getAll returns two lists, index 0 for site-wide entries and index 1 for the board's, so
        // a null boardId picks 0. Counting before the add lets the wait spot the new row even when
        // others already exist.
        int before = Ui.onWorker(() -> BlockStore.getInstance().getAll(board.context, "alpha", "free", type)[boardId == null ? 0 : 1].size());
        BlockStore.getInstance().add(board.context, new Block("alpha", boardId, word, type));
        // The store is polled after add rather than read once, so the test only goes on once the
        // row is there.
        Ui.waitUntil("the block stored", () -> {
            try {
                return Ui.onWorker(() -> BlockStore.getInstance().getAll(board.context, "alpha", "free", type)[boardId == null ? 0 : 1].size()) > before;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions from onWorker, so they are wrapped to
                // fail the wait.
                throw new AssertionError(e);
            }
        });
    }

    private void open() throws Exception {
        board.open();
        // Waiting for a post makes sure the board has loaded before its menu is tapped.
        board.posts("Hello from a new member");
        shadowOf(board.activity).clickMenuItem(R.id.block);
        // start asserts that the menu started BlockActivity and builds the screen from that
        // request's intent.
        blocks = board.start(BlockActivity.class);
    }

    /** The tab's rows, once it shows some. */
    private List<String> rows(int tab) {
        View page = ((BlockActivity.BlockPagerAdapter) ((ViewPager) blocks.findViewById(R.id.viewPager)).getAdapter())
                .getFragment(tab).getView();
        // Waits for some rows to appear, so this helper cannot check an empty tab; page serves for
        // that.
        Ui.waitUntil("tab " + tab + "'s rows", () -> !Ui.texts(page).isEmpty());
        return Ui.texts(page);
    }

    private View page(int tab) {
        return ((BlockActivity.BlockPagerAdapter) ((ViewPager) blocks.findViewById(R.id.viewPager)).getAdapter())
                .getFragment(tab).getView();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private void close() {
        // The home item ends the screen; returnFrom then delivers its result and reopens the board
        // screen if it restarted.
        shadowOf(blocks).clickMenuItem(android.R.id.home);
        board.returnFrom(blocks);
    }

    @Test
    public void tabsListSiteWideAndBoardEntries() throws Exception {
        // One site-wide keyword, one board keyword and one board user block, so each group shows
        // up.
        block(null, "hike", 0);
        block("free", "cat", 0);
        block("free", "kim", 1);
        open();

        assertEquals("Block list: ALF Free board", blocks.getTitle().toString());
        TabLayout tabs = blocks.findViewById(R.id.tabLayout);
        assertEquals("Keyword", tabs.getTabAt(0).getText().toString());
        assertEquals("User", tabs.getTabAt(1).getText().toString());
        // The site-wide group comes first under the site's name, then the board group, each header
        // followed by its entries.
        assertEquals(Arrays.asList("Alpha Forum", "hike", "Free board", "cat"), rows(0));
        assertEquals(Arrays.asList("Free board", "kim"), rows(1));
    }

    @Test
    public void addedKeywordHidesPostsAfterTheRestart() throws Exception {
        open();
        // recreated first, as on a rotation: the add reaches the page the pager restored
        blocks = Robolectric.buildActivity(BlockActivity.class, blocks.getIntent()).setup().recreate().get();
        // The added keyword lists under the site's name, so an add from this screen is site-wide.
        shadowOf(blocks).clickMenuItem(R.id.add);
        Ui.findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("cat");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Alpha Forum", "cat"), rows(0));
        close();

        // Each posts call waits for KIM_POST, so the list has reloaded before CAT_POST is checked
        // absent.
        assertNotNull(Ui.withText(board.posts(KIM_POST), KIM_POST));
        assertNull(Ui.withText(board.posts(KIM_POST), CAT_POST));
    }

    @Test
    public void deletedEntryShowsItsPostsAgain() throws Exception {
        block("free", "cat", 0);
        open();
        // The seeded block already hides the cat post before the list screen opens.
        assertNull(Ui.withText(board.posts(KIM_POST), CAT_POST));

        assertEquals(Arrays.asList("Free board", "cat"), rows(0));
        // Tapping an entry asks for confirmation, and the positive button deletes it.
        Ui.click(page(0), "cat");
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("the keyword tab emptied", () -> Ui.texts(page(0)).isEmpty());
        close();

        // Waiting for CAT_POST is itself the check that the post shows again.
        board.posts(CAT_POST);
        assertTrue(Ui.onWorker(() -> BlockStore.getInstance().getAll(board.context, "alpha", "free", 0)[1].isEmpty()));
    }

    @Test
    public void deletingAGroupClearsItsScopeOnly() throws Exception {
        block(null, "kim", 1);
        block("free", "lee", 1);
        open();
        assertEquals(Arrays.asList("Alpha Forum", "kim", "Free board", "lee"), rows(1));

        ((View) Ui.withText(page(1), "Alpha Forum").getParent()).findViewById(R.id.btnDeleteAll).performClick();
        Ui.waitUntil("the site-wide group gone", () -> Ui.texts(page(1)).equals(Arrays.asList("Free board", "lee")));
        close();

        // "kim" no longer hides anything, while the board's "lee" entry still hides LEE_POST.
        assertNull(Ui.withText(board.posts(KIM_POST), LEE_POST));
        // Only the site-wide user list is empty; the board list still holds "lee".
        assertEquals(Arrays.asList("lee"), Ui.onWorker(() -> {
            List[] users = BlockStore.getInstance().getAll(board.context, "alpha", "free", 1);
            assertTrue(users[0].isEmpty());
            return users[1];
        }));
    }
}
