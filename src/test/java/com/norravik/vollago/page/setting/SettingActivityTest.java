/*
 * Drives the settings screen the way a user reaches it. The board screen's drawer panel starts
 * SettingActivity, rows are tapped and picker entries chosen, and Up closes it so the board screen
 * gets the result; each change is then checked where the board uses it. A fresh board screen is
 * opened before each test and closed after. A change that finishes and restarts the screen
 * replaces settings, while first keeps the instance the drawer started, whose result goes back.
 * Each click is followed by idling the main looper, so dialogs, toasts and restarts exist before
 * the next step.
 */
package com.norravik.vollago.page.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.setting.site.SiteSettingActivity;
import com.norravik.vollago.store.UserSetting;
import com.norravik.vollago.util.FontUtils;
import com.scglab.common.listadapter.RendererAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T1-T7: the settings screen as the drawer opens it; each change seen where the app uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingActivityTest {
    /**
     * Title of the post the board's list is asked to show; the swipe and switch tests act on that
     * row.
     */
    private static final String FIRST_POST = "Hello from a new member";

    private BoardScreen board;
    /** the screen the drawer started; its result goes back to the board screen */
    private SettingActivity first;
    /** the screen shown, restarted after some changes */
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        board = new BoardScreen().open();
    }

    @After
    public void tearDown() throws Exception {
        // a static cache of UserSetting, which outlives the test's preferences
        UserSetting.setReadPostAlpha(board.context, true);
        board.close();
    }

    private void open() {
        Ui.click(board.panel, "Settings");
        // Both fields take the started instance; only settings moves on when restarted() follows a
        // restart.
        first = settings = board.start(SettingActivity.class);
    }

    private View list() {
        return settings.findViewById(R.id.recyclerView);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so a click's dialog, toast or finish has
        // happened before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int row) {
        Ui.click(list(), settings.getString(row));
        idle();
    }

    /** Taps the row and the entry of the picker it opens. */
    private void pick(int row, String entry) {
        tap(row);
        // Looks in the newest dialog, so the tap must have just opened that picker.
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
        idle();
    }

    /** The screen has finished and started itself again: the new one is shown. */
    private void restarted() {
        // A restart shows as the old instance finishing with a started intent for SettingActivity.
        // The new instance is built from that same intent, so whatever the intent carries is kept.
        assertTrue(settings.isFinishing());
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), again.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingActivity.class, again).setup().get();
    }

    private void close() {
        settings.onSupportNavigateUp();
        // The board screen gets the result of first, the instance it started, not of a restarted
        // copy.
        board.returnFrom(first);
    }

    /** The list's row that shows the text. */
    private static View row(RecyclerView list, String text) {
        View view = Ui.withText(list, text);
        // Climbs from the text view to the item view directly under the list, whose alpha the
        // adapter sets. If the text is missing, withText gives null and this throws.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static int paper(Activity activity) {
        TypedValue value = new TypedValue();
        // With resolveRefs true a reference is followed, so data holds the final colour value,
        // comparable with getColor.
        activity.getTheme().resolveAttribute(R.attr.paper, value, true);
        return value.data;
    }

    @Test
    public void siteGridColumnsAndRowsReachTheDrawer() {
        open();
        pick(R.string.setting_site_col_count, "Columns: 5");
        pick(R.string.setting_site_row_count, "Rows: 1");
        assertTrue(Ui.texts(list()).containsAll(Arrays.asList("Columns: 5", "Rows: 1")));
        close();

        RecyclerView grid = board.panel.findViewById(R.id.recyclerViewSite);
        // Columns: 5 becomes a span count of 5. Rows: 1 sizes the grid to one height_site, cast to
        // int because layout params hold whole pixels.
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals((int) board.context.getResources().getDimension(R.dimen.height_site), grid.getLayoutParams().height);
    }

    @Test
    public void swipeBackButtonAndSensitivity() {
        open();
        tap(R.string.setting_swipe_back_button);
        // the board screen behind may toast its end of list meanwhile
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.setting_swipe_back_button) + ": on"));
        pick(R.string.setting_swipe_sensitivity, "30%");
        assertTrue(Ui.texts(list()).contains("30%"));
        // The 30% entry is stored as the fraction 0.3.
        assertEquals(0.3f, UserSetting.getSwipeSensitivity(board.context), 0.001f);
        close();

        // back on the board screen now goes to the drawer first
        board.posts(FIRST_POST);
        DrawerLayout drawer = board.activity.findViewById(R.id.layoutDrawer);
        // Closes the drawer without animation so the back press starts from a closed drawer;
        // settle lets the opening finish before the check.
        drawer.closeDrawer(Gravity.LEFT, false);
        board.activity.onBackPressed();
        Ui.settle(board.activity);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void dayAndNightThemesApplyAfterTheRestart() {
        open();
        pick(R.string.setting_theme_day, "오래된 종이");
        // A theme pick restarts the screen, so the night pick is made on the new instance.
        restarted();
        pick(R.string.setting_theme_night, "번인하지마");
        restarted();
        assertTrue(Ui.texts(list()).containsAll(Arrays.asList("오래된 종이", "번인하지마")));
        close();

        // The day theme reaches the board activity once the settings close. Night in the panel
        // then switches it, and reopenIfRestarted follows the board activity if that change
        // restarted it.
        assertEquals(board.context.getColor(R.color.old_paper_paper), paper(board.activity));
        Ui.click(board.panel, "Night");
        board.reopenIfRestarted();
        assertEquals(board.context.getColor(R.color.dont_burn_paper), paper(board.activity));
    }

    @Test
    public void fontFamilyThenADownloadedFontFile() throws Exception {
        open();
        pick(R.string.setting_font_family, "나눔 스퀘어 라운드");
        restarted();
        assertTrue(Ui.texts(list()).contains("나눔 스퀘어 라운드"));

        // the downloaded font: storage permission, then a file from the picker
        shadowOf(board.context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(R.string.setting_font_family, "다운로드 폰트");
        // This entry starts a chooser for a result instead of applying a family at once.
        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        byte[] font;
        try (InputStream in = board.context.getAssets().open("font/spoqa_han_sans_r.ttf")) {
            // available() is taken as the asset's full size. The read count is checked so that a
            // short read fails the test instead of leaving zeros.
            font = new byte[in.available()];
            assertEquals(font.length, in.read(font));
        }
        Uri file = Uri.parse("content://files/my.ttf");
        // The content resolver serves those bytes for this uri, and the chooser's result returns
        // it as a file picker would.
        shadowOf(board.context.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(font));
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        restarted();
        assertTrue(Ui.texts(list()).contains("다운로드 폰트"));
        // The app keeps its own copy of the picked bytes in the downloaded font file, equal byte
        // for byte.
        assertArrayEquals(font, Files.readAllBytes(FontUtils.getDownloadedFontFile(board.context).toPath()));
        close();
        assertEquals("DownloadedFont", UserSetting.getFontFamilyName(board.activity));
    }

    @Test
    public void fontScaleAppliesAfterTheRestart() {
        open();
        pick(R.string.setting_font_scale, "x1.2");
        restarted();
        assertTrue(Ui.texts(list()).contains("x1.2"));
        close();

        // The x1.2 entry becomes a font scale of 1.2 in the board activity's configuration.
        assertEquals(1.2f, board.activity.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void switchesReachTheBoardScreen() {
        // a post marked read, which is dimmed while read-post alpha is on, as it is by default
        RecyclerView posts = board.posts(FIRST_POST);
        Ui.longClick(posts, FIRST_POST);
        // The item menu appears asynchronously, so the test waits for it before clicking its Mark
        // as read entry.
        Ui.waitUntil("the item menu", () -> ShadowDialog.getLatestDialog() != null);
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mark as read");
        idle();

        open();
        // Read-post alpha and fullscreen each restart the screen. Data save and side auto open
        // only toast their new state: on and off, flipped from their starting values.
        tap(R.string.setting_read_post_alpha);
        restarted();
        tap(R.string.setting_fullscreen);
        restarted();
        tap(R.string.setting_data_save);
        assertEquals(settings.getString(R.string.setting_data_save) + ": on", ShadowToast.getTextOfLatestToast());
        tap(R.string.setting_side_auto_open);
        assertEquals(settings.getString(R.string.setting_side_auto_open) + ": off", ShadowToast.getTextOfLatestToast());
        close();

        // Fullscreen hides the status view, the drawer stays closed, and data save is stored.
        assertEquals(View.GONE, board.activity.findViewById(R.id.viewStatus).getVisibility());
        assertFalse(((DrawerLayout) board.activity.findViewById(R.id.layoutDrawer)).isDrawerOpen(Gravity.LEFT));
        assertTrue(UserSetting.getDataSave(board.context));
        posts = board.posts(FIRST_POST);
        // The post is still read after the reload, yet undimmed at alpha 1 because read-post alpha
        // is off.
        assertTrue(((PostList.Item) ((RendererAdapter) posts.getAdapter()).getItem(0)).isRead());
        assertEquals(1f, row(posts, FIRST_POST).getAlpha(), 0.001f);
    }

    @Test
    public void siteSettingsOpenAndTheDrawerReloadsTheSites() {
        open();
        tap(R.string.setting_site);
        SiteSettingActivity sites = Robolectric.buildActivity(SiteSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View row = (View) Ui.withText(sites.findViewById(R.id.recyclerView), "베타 마당").getParent();
        row.findViewById(R.id.btnControl).performClick();
        shadowOf(sites).clickMenuItem(android.R.id.home);
        close();

        // The drawer reloads its sites asynchronously, so the test waits for BETA to go before
        // checking that ALF stays.
        Ui.waitUntil("beta to leave the drawer", () -> Ui.withText(board.panel, "BETA") == null);
        assertTrue(Ui.texts(board.panel).contains("ALF"));
    }
}
