/*
 * Robolectric tests of the board screen's navigation panel, run against the server that
 * StandIn.start brings up. setUp empties the database, stores two chosen boards for site beta and
 * opens BoardActivity on alpha's free board. It then waits until the panel shows the site grid and
 * alpha's empty board list, so every test starts from that panel. The tests drive the panel by its
 * texts through Ui: switching sites and boards, logging in and out through the account dialog, a
 * user group that mixes sites, and the buttons that start other screens.
 */
package com.norravik.vollago.page.board.list;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.Vollago;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.page.board.BoardActivity;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.UserSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B10-B12: the drawer of the board screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Site alpha;
    private BoardActivity activity;
    private View panel;

    @Before
    public void setUp() throws Exception {
        // The database is emptied before beta's boards are stored, so the two rows stored next are
        // the only chosen boards.
        Ui.clearDatabase();
        StandIn.start(context);
        alpha = StandIn.load(context).getSites()[0];
        // Store calls are synchronous, so replace runs on a worker thread. beta gets two boards,
        // talk and info, which later show in the panel when beta is chosen.
        Ui.onWorker(() -> BoardSetStore.getInstance().replace(context, "beta",
                Arrays.asList(new BoardSet(0, "beta", "beta", "talk"), new BoardSet(0, "beta", "beta", "info"))));
        // Ui.board fetches the free board from the server's group listing, so the intent carries
        // the board as the backend describes it. setup() takes the activity through create, start
        // and resume.
        activity = Robolectric.buildActivity(BoardActivity.class, BoardActivity.createIntent(context, alpha,
                Ui.board(context, "alpha", "free"), LocalCache.getRule(context, alpha))).setup().get();
        panel = activity.findViewById(R.id.layoutNavigation);
        // These waits guard the later clicks, because Ui.click fails at once if its text is not
        // yet shown.
        Ui.waitUntil("the site grid", () -> Ui.withText(panel, "BETA") != null);
        // alpha has no chosen boards: the add button shows once its (empty) list is in
        Ui.waitUntil("alpha's boards", () -> Ui.withText(panel, "Add boards") != null);
    }

    /**
     * The decor view of the latest dialog, searched for its input fields.
     */
    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps a button of the shown alert; the dialog delivers the tap through the main looper. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // idle() runs the queued messages that are already due without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingASiteShowsItsBoardsAndTappingABoardOpensIt() {
        assertEquals("Alpha Forum", ((TextView) panel.findViewById(R.id.txtTitle)).getText().toString());

        // After BETA is tapped, the test waits for one of beta's stored boards to appear and then
        // checks that the title switched to beta's name.
        Ui.click(panel, "BETA");
        Ui.waitUntil("beta's boards", () -> Ui.withText(panel, "정보") != null);
        assertEquals("베타 마당", ((TextView) panel.findViewById(R.id.txtTitle)).getText().toString());

        // Tapping a board keeps the same activity and changes its title. The first pager page is
        // then polled until its fragment has a view that lists a post from the new board.
        Ui.click(panel, "잡담");
        Ui.waitUntil("the board to change", () -> "잡담".equals(activity.getTitle().toString()));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Fragment all = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        Ui.waitUntil("beta's posts", () -> all.getView() != null
                && Ui.withText(all.getView().findViewById(R.id.recyclerView), "버스 노선 변경 안내") != null);
    }

    @Test
    public void logsInAndOutOfTheSite() throws Exception {
        ImageView account = panel.findViewById(R.id.btnAccount);
        // The test waits for the account button to become visible before tapping it.
        Ui.waitUntil("the account button", () -> account.getVisibility() == View.VISIBLE);

        account.performClick();
        // Fields are taken in tree order: the first gets the user name, the second the password.
        List<EditText> fields = Ui.findAll(dialogView(), EditText.class);
        fields.get(0).setText("kim");
        fields.get(1).setText("alpha123");
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("the login", () -> context.getString(R.string.login_result_login).equals(ShadowToast.getTextOfLatestToast()));
        // The icon is checked by the resource id the drawable was created from, read through its
        // Robolectric shadow.
        assertEquals(R.drawable.ic_account_logged, shadowOf(account.getDrawable()).getCreatedFromResId());
        // The server is also asked directly through StandIn.await, so the check covers the login
        // itself and not only the icon.
        assertTrue(StandIn.<Boolean>await(callback -> HtmlFetcher.checkLogin(context, alpha, callback)));

        account.performClick();
        // The second tap comes while logged in, and its dialog's positive button logs out.
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitUntil("the logout", () -> context.getString(R.string.login_result_logout).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_account, shadowOf(account.getDrawable()).getCreatedFromResId());
        assertFalse(StandIn.<Boolean>await(callback -> HtmlFetcher.checkLogin(context, alpha, callback)));
    }

    @Test
    public void aUserGroupShowsItsBoardsThoughOneOfItsSitesHasNoBoardsKeptYet() throws Exception {
        // Keeps the first two stored sites and adds a site named Mine whose chosen boards point at
        // beta and alpha. setUp stored boards only for beta, yet the group must still list alpha's
        // free board.
        Site[] stored = LocalCache.getVollago(context).getSites();
        LocalCache.setVollago(context, new Vollago(new Site[] {stored[0], stored[1], new Site("Mine")}), true);
        Ui.onWorker(() -> BoardSetStore.getInstance().replace(context, "Mine",
                Arrays.asList(new BoardSet(1, "Mine", "beta", "talk"), new BoardSet(1, "Mine", "alpha", "free"))));
        // A new activity is built from the same intent, so its panel reads the changed site list
        // from the start.
        View drawer = Robolectric.buildActivity(BoardActivity.class, activity.getIntent()).setup().get()
                .findViewById(R.id.layoutNavigation);
        Ui.waitUntil("the group", () -> Ui.withText(drawer, "Mine") != null);

        Ui.click(drawer, "Mine");
        Ui.waitUntil("the group's alpha board", () -> Ui.withText(drawer, "Free board") != null);
    }

    @Test
    public void buttonsOpenTheOtherScreensAndTheNightSwitchRestarts() {
        // Each pair is a panel label and the class, under com.norravik.vollago.page, of the
        // activity its tap must start. getNextStartedActivity consumes the intent it returns, so
        // each check sees only its own button's start.
        String[][] buttons = {
                {"Read", "readpost.ReadPostActivity"}, {"Saved", "savepost.SavePostActivity"},
                {"Bookmarks", "bookmark.BookmarkActivity"}, {"Settings", "setting.SettingActivity"},
                {"Find", "search.board.BoardSearchActivity"}, {"Add boards", "setting.board.BoardSettingActivity"}};
        for (String[] button : buttons) {
            Ui.click(panel, button[0]);
            assertEquals("com.norravik.vollago.page." + button[1],
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // The night switch stores the theme, finishes this activity and starts it again with the
        // same intent.
        Ui.click(panel, "Night");
        assertTrue(UserSetting.isNightTheme(context));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    }
}
