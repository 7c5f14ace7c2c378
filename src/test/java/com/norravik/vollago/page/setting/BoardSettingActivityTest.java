/*
 * Tests the settings screen for alpha's boards: choosing boards in grouped lists on tab 0,
 * ordering them on tab 1, adding boards by URL and deleting those the user added. It also checks
 * how the board screen's drawer shows the outcome. Each test seeds BoardSetStore or UserBoardStore
 * directly, opens the board screen through BoardScreen and taps a drawer button that starts
 * BoardSettingActivity; closing hands the result back. Group headers show the name plus a
 * chosen/total count, such as "Community (1/2)". Stores are read on a worker with Ui.onWorker and
 * polled, because saves land later.
 */
package com.norravik.vollago.page.setting;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norravik.vollago.R;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Rule;
import com.norravik.vollago.model.UserBoard;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.setting.board.BoardSettingActivity;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.UserBoardStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1-D5: the board settings of alpha, opened from the drawer; the drawer shows the chosen boards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BoardSettingActivityTest {
    /**
     * Header of the group of boards the user added, used as the prefix of its row text.
     */
    private static final String MINE = "내가 추가한 게시판";

    private BoardScreen board;
    private BoardSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        board = new BoardScreen();
    }

    @After
    public void tearDown() throws Exception {
        board.close();
    }

    private void choose(String... boardIds) throws Exception {
        List<BoardSet> sets = new ArrayList<>();
        // Every id becomes a BoardSet of alpha, and replace stores them as the site's choice; the
        // order given is the order the order page starts from.
        for (String id : boardIds) sets.add(new BoardSet(0, "alpha", "alpha", id));
        Ui.onWorker(() -> BoardSetStore.getInstance().replace(board.context, "alpha", sets));
    }

    private List<String> chosen() throws Exception {
        List<String> ids = new ArrayList<>();
        // Reads the stored choice in stored order, so waitChosen compares order as well as
        // members.
        for (BoardSet set : Ui.onWorker(() -> BoardSetStore.getInstance().getAll(board.context, "alpha", 0))) {
            ids.add(set.getBoardId());
        }
        return ids;
    }

    private void waitChosen(String... boardIds) {
        Ui.waitUntil("the boards chosen " + Arrays.asList(boardIds), () -> {
            try {
                return chosen().equals(Arrays.asList(boardIds));
            } catch (Exception e) {
                // Checked exceptions from the read are rethrown as AssertionError so they fail the
                // wait.
                throw new AssertionError(e);
            }
        });
    }

    /** Opens the board screen and taps the drawer's button. */
    private void open(String button) throws Exception {
        board.open();
        Ui.waitUntil("the drawer's " + button, () -> Ui.withText(board.panel, button) != null);
        Ui.click(board.panel, button);
        settings = board.start(BoardSettingActivity.class);
    }

    private void restarted() {
        // Some changes make the screen finish and start itself again; the next started intent
        // builds the replacement, whose lists reload.
        assertTrue(settings.isFinishing());
        settings = Robolectric.buildActivity(BoardSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private View page(int tab) {
        // "android:switcher:" plus the pager id and the position is the tag FragmentPagerAdapter
        // gives its fragments, so this finds a tab's page only once the pager has created it.
        return settings.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
    }

    private RecyclerView list(int tab) {
        return page(tab).findViewById(R.id.recyclerView);
    }

    private void shows(int tab, String... rows) {
        try {
            Ui.waitUntil("page " + tab + " to show " + Arrays.asList(rows), () -> Ui.texts(list(tab)).equals(Arrays.asList(rows)));
        } catch (AssertionError e) {
            // On a timeout the message is extended with the rows actually shown.
            throw new AssertionError(e.getMessage() + ", not " + Ui.texts(list(tab)));
        }
    }

    private void tap(String row) {
        Ui.click(list(0), row);
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so callers see the dialog's
        // effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void close() {
        shadowOf(settings).clickMenuItem(android.R.id.home);
        board.returnFrom(settings);
    }

    /** Waits for the drawer's board list to show these names, each with its group. */
    private void drawerShows(String... boards) {
        View list = board.panel.findViewById(R.id.recyclerViewBoard);
        // Each board is followed by its group's name, so the rows alternate board and group.
        Ui.waitUntil("the drawer's boards " + Arrays.asList(boards), () -> Ui.texts(list).equals(Arrays.asList(boards)));
    }

    private void addByUrl(String url) {
        // The menu's add item shows a dialog with a URL field; confirming starts the lookup.
        shadowOf(settings).clickMenuItem(R.id.add);
        Ui.findFirst(dialogView(), EditText.class).setText(url);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addsABoardByUrlOnlyWhereTheSiteListsPosts() throws Exception {
        open("Add boards");
        // Groups start closed, with none of their boards chosen.
        shows(0, "Community (0/2)", "Media (0/1)");
        // a first template that reads the id from a "board" parameter, which these urls lack
        JsonObject rule = new Gson().toJsonTree(LocalCache.getRule(board.context, board.alpha)).getAsJsonObject();
        JsonArray templates = new JsonArray();
        templates.add(new JsonParser().parse("{\"type\":\"default\",\"sample\":\"?board=\",\"ids\":[\"board\"]}"));
        templates.addAll(rule.getAsJsonArray("template"));
        rule.add("template", templates);
        // Saved through LocalCache, so the screen uses the changed rule on its next add.
        LocalCache.setRule(board.context, "alpha", new Gson().fromJson(rule, Rule.class));

        // A board id the site does not list ends in the add-fail toast.
        addByUrl("http://vollago.test/site/alpha/board/nothing");
        Ui.waitUntil("the failure", () -> settings.getString(R.string.site_board_add_fail).equals(ShadowToast.getTextOfLatestToast()));

        addByUrl("http://vollago.test/site/alpha/board/humor");
        // A board the site lists asks for a name; confirming stores a UserBoard with id humor and
        // shows the success toast.
        Ui.waitUntil("the name dialog", () -> Ui.withText(dialogView(), settings.getString(R.string.site_board_add_title)) != null);
        Ui.findFirst(dialogView(), EditText.class).setText("Jokes");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.site_board_add_success), ShadowToast.getTextOfLatestToast());
        assertEquals("humor", Ui.onWorker(() -> UserBoardStore.getInstance().getAll(board.context, "alpha")).get(0).getBoardId());
        // The add restarts the screen, and the new one shows the user's group first, closed.
        restarted();

        shows(0, MINE + " (0/1)", "Community (0/2)", "Media (0/1)");
        tap(MINE + " (0/1)");
        shows(0, MINE + " (0/1)", "Jokes", "Community (0/2)", "Media (0/1)");
    }

    @Test
    public void groupsOpenCloseAndChoiceIsSavedAtOnce() throws Exception {
        open("Add boards");
        shows(0, "Community (0/2)", "Media (0/1)");

        tap("Community (0/2)");
        shows(0, "Community (0/2)", "Free board", "Humor", "Media (0/1)");
        // Tapping a board row checks it and raises the header count from 0/2 to 1/2; the choice is
        // stored at once, without closing the screen.
        tap("Humor");
        shows(0, "Community (1/2)", "Free board", "Humor", "Media (0/1)");
        waitChosen("humor");
        ((View) Ui.withText(list(0), "Media (0/1)").getParent()).findViewById(R.id.btnControl).performClick();
        shows(0, "Community (1/2)", "Free board", "Humor", "Media (1/1)");
        waitChosen("humor", "photo");

        // "Close all" and "Open all" only change which groups are open; "Uncheck all" clears the
        // stored choice, and "Check all" stores every board in list order: free, humor, photo.
        Ui.click(page(0), "Close all");
        shows(0, "Community (1/2)", "Media (1/1)");
        Ui.click(page(0), "Open all");
        shows(0, "Community (1/2)", "Free board", "Humor", "Media (1/1)", "Photos");
        Ui.click(page(0), "Uncheck all");
        waitChosen();
        Ui.click(page(0), "Check all");
        waitChosen("free", "humor", "photo");
        shows(0, "Community (2/2)", "Free board", "Humor", "Media (1/1)", "Photos");
        close();

        // After close hands the result back, the drawer lists the three chosen boards in stored
        // order.
        drawerShows("Free board", "Community", "Humor", "Community", "Photos", "Media");
    }

    @Test
    public void filtersBoardsByName() throws Exception {
        open("Add boards");
        shows(0, "Community (0/2)", "Media (0/1)");
        tap("Community (0/2)");
        shows(0, "Community (0/2)", "Free board", "Humor", "Media (0/1)");

        ((EditText) page(0).findViewById(R.id.txtInput)).setText("Pho");
        shows(0, "Photos");
        assertEquals(View.GONE, page(0).findViewById(R.id.layoutControl).getVisibility());

        // cleared: the groups again, closed, and a tap opens one
        page(0).findViewById(R.id.imgClear).performClick();
        shows(0, "Community (0/2)", "Media (0/1)");
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.layoutControl).getVisibility());
        tap("Community (0/2)");
        shows(0, "Community (0/2)", "Free board", "Humor", "Media (0/1)");
    }

    @Test
    public void deletesABoardTheUserAdded() throws Exception {
        UserBoard jokes = new UserBoard();
        jokes.setSiteId("alpha");
        jokes.setBoardId("humor");
        jokes.setName("Jokes");
        jokes.setUrl("http://vollago.test/site/alpha/board/humor");
        jokes.setRule("default");
        // Seeds a board the user added before the screen opens, then polls the store until the
        // board is there.
        UserBoardStore.getInstance().add(board.context, jokes);
        Ui.waitUntil("the user board stored", () -> {
            try {
                return !Ui.onWorker(() -> UserBoardStore.getInstance().getAll(board.context, "alpha")).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        open("Add boards");
        shows(0, MINE + " (0/1)", "Community (0/2)", "Media (0/1)");
        tap(MINE + " (0/1)");
        shows(0, MINE + " (0/1)", "Jokes", "Community (0/2)", "Media (0/1)");

        ((View) Ui.withText(list(0), "Jokes").getParent()).findViewById(R.id.imgDelete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        restarted();

        // With its only board gone, the user's group header disappears.
        shows(0, "Community (0/2)", "Media (0/1)");
        assertTrue(Ui.onWorker(() -> UserBoardStore.getInstance().getAll(board.context, "alpha")).isEmpty());
    }

    @Test
    public void orderPageReordersTheDrawerAndFollowsTheChoice() throws Exception {
        choose("free", "humor", "photo");
        open("Boards");
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shows(1, "Free board", "Humor", "Photos");

        View row = (View) Ui.withText(list(1), "Free board").getParent();
        // Drags the handle of "Free board" down one and a half row heights, for a 100 px row 150
        // px, so it passes the middle of the next row and swaps with it once.
        Ui.drag(settings, list(1), row.findViewById(R.id.imgSwap), row.getHeight() * 3 / 2);
        shows(1, "Humor", "Free board", "Photos");
        // The dragged order is stored at once.
        waitChosen("humor", "free", "photo");

        // a change on the choice page reloads the order page, which keeps its order
        ((TabLayout) settings.findViewById(R.id.tabLayout)).getTabAt(0).select();
        shows(0, "Community (2/2)", "Media (1/1)");
        tap("Media (1/1)");
        shows(0, "Community (2/2)", "Media (1/1)", "Photos");
        // Tapping Photos unchecks it, so the order page drops it and keeps Humor before "Free
        // board".
        tap("Photos");
        shows(1, "Humor", "Free board");
        close();

        // The drawer follows the dragged order and leaves out the board that was unchecked.
        drawerShows("Humor", "Community", "Free board", "Community");
    }
}
