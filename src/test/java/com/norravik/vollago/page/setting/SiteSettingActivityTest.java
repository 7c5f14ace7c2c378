/*
 * Checks the site settings screen, reached from the board screen's drawer through the settings.
 * Rows are hidden, shown and dragged, and user groups are added or deleted. Up on both screens
 * then returns the result, and the test waits until the drawer's site grid shows the expected
 * abbreviations in order. The board screen is built in setUp but opened only by open(), so a test
 * can first change the cached sites or board sets that the screen will read. Row controls are
 * tapped and the site screen settled before the list is read.
 */
package com.norravik.vollago.page.setting;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norravik.vollago.R;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.Vollago;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.setting.site.SiteSettingActivity;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.LocalCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** U1-U5: the site settings, opened from the drawer's settings; the drawer shows the result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SiteSettingActivityTest {
    /**
     * Names as the site list shows them; the drawer grid shows these sites as ALF and BETA.
     */
    private static final String ALPHA = "Alpha Forum";
    private static final String BETA = "베타 마당";

    private BoardScreen board;
    private SettingActivity settings;
    private SiteSettingActivity sites;

    @Before
    public void setUp() throws Exception {
        // Not opened here; open() does that after a test has prepared the cache.
        board = new BoardScreen();
    }

    @After
    public void tearDown() throws Exception {
        board.close();
    }

    /** Opens the board screen, then settings and its site row, as a user would. */
    private void open() throws Exception {
        board.open();
        Ui.click(board.panel, "Settings");
        settings = board.start(SettingActivity.class);
        Ui.click(settings.findViewById(R.id.recyclerView), settings.getString(R.string.setting_site));
        sites = Robolectric.buildActivity(SiteSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Up on the site settings, then on the settings: the drawer gets the result. */
    private void close() {
        // The site screen goes up first, then the settings; the board screen gets the result of
        // the settings it started.
        shadowOf(sites).clickMenuItem(android.R.id.home);
        settings.onSupportNavigateUp();
        board.returnFrom(settings);
    }

    private RecyclerView list() {
        return sites.findViewById(R.id.recyclerView);
    }

    private View row(String name) {
        // The text's direct parent is taken as the row, which holds the control and the drag
        // handle.
        return (View) Ui.withText(list(), name).getParent();
    }

    private void tapControl(String name) {
        row(name).findViewById(R.id.btnControl).performClick();
        // Settles the site screen so the control's change has reached the list.
        Ui.settle(sites);
    }

    private List<String> names() {
        return Ui.texts(list());
    }

    /** Waits for the drawer's site grid to show these abbreviations. */
    private void drawerShows(String... abbrs) {
        View grid = board.panel.findViewById(R.id.recyclerViewSite);
        // Compares the whole list, so the order and the absence of any other site both count.
        Ui.waitUntil("the drawer's sites " + Arrays.asList(abbrs), () -> Ui.texts(grid).equals(Arrays.asList(abbrs)));
    }

    @Test
    public void hidingASiteTakesItOutOfTheDrawerAndShowingBringsItBack() throws Exception {
        open();
        tapControl(ALPHA);
        // Hiding ALPHA moves it after the visible BETA; its control turns to the add icon and its
        // drag handle is hidden.
        assertEquals(Arrays.asList(BETA, ALPHA), names());
        ImageView control = row(ALPHA).findViewById(R.id.btnControl);
        assertEquals(R.drawable.ic_add, shadowOf(control.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(ALPHA).findViewById(R.id.imgSwap).getVisibility());

        // Hiding BETA and then showing ALPHA again puts the visible ALPHA first, with its handle
        // back.
        tapControl(BETA);
        tapControl(ALPHA);
        assertEquals(Arrays.asList(ALPHA, BETA), names());
        assertEquals(View.VISIBLE, row(ALPHA).findViewById(R.id.imgSwap).getVisibility());
        close();

        drawerShows("ALF");
    }

    @Test
    public void draggingASiteReordersTheDrawer() throws Exception {
        open();
        View handle = row(ALPHA).findViewById(R.id.imgSwap);
        // Drags the handle 1.5 row heights down (150 pixels for a 100-pixel row), which takes
        // ALPHA past BETA.
        Ui.drag(sites, list(), handle, row(ALPHA).getHeight() * 3 / 2);
        assertEquals(Arrays.asList(BETA, ALPHA), names());
        close();

        drawerShows("BETA", "ALF");
    }

    @Test
    public void addsAUserGroupOnceByName() throws Exception {
        open();
        // Adds the same name twice. The second add is refused with a toast, and the group appears
        // once, ahead of the sites.
        for (int i = 0; i < 2; i++) {
            shadowOf(sites).clickMenuItem(R.id.add);
            Ui.findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("My group");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.settle(sites);
        }
        assertEquals(sites.getString(R.string.setting_site_add_group_file), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("My group", ALPHA, BETA), names());
        close();

        drawerShows("My group", "ALF", "BETA");
    }

    @Test
    public void deletesAUserGroupAndItsBoards() throws Exception {
        Site[] stored = LocalCache.getVollago(board.context).getSites();
        // Caches the first two stored sites plus a user group, and gives the group one board set
        // with userCustom 1, all before the board screen opens.
        LocalCache.setVollago(board.context, new Vollago(new Site[] {stored[0], stored[1], new Site("My group")}), true);
        Ui.onWorker(() -> BoardSetStore.getInstance().replace(board.context, "My group",
                Collections.singletonList(new BoardSet(1, "My group", "alpha", "free"))));
        open();
        drawerShows("ALF", "BETA", "My group");
        // A user group's control asks for confirmation; the positive button deletes the group and
        // its board sets.
        tapControl("My group");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle(sites);
        assertEquals(Arrays.asList(ALPHA, BETA), names());
        // The group's board sets are gone from the store as well.
        assertTrue(Ui.onWorker(() -> BoardSetStore.getInstance().getAll(board.context, "My group", 1)).isEmpty());
        close();

        drawerShows("ALF", "BETA");
    }

    @Test
    public void changesAreStoredWhenTheScreenCloses() throws Exception {
        // a site the backend has switched off: not listed, but kept
        String json = new Gson().toJson(LocalCache.getVollago(board.context)).replace("]}",
                ",{\"id\":\"gamma\",\"name\":\"Gamma\",\"abbr\":\"GAM\",\"domain\":\"g.test\",\"enabled\":false}]}");
        LocalCache.setVollago(board.context, new Gson().fromJson(json, Vollago.class), true);
        open();
        assertNull(Ui.withText(list(), "Gamma"));
        tapControl(BETA);
        // Hiding is held by the screen and not stored yet.
        assertFalse(LocalCache.getVollago(board.context).getSites()[1].isHide());

        shadowOf(sites).clickMenuItem(android.R.id.home);
        // Up stores the change: the second of the two listed sites is hidden, and the disabled
        // site is still in the stored data.
        Site[] saved = LocalCache.getVollago(board.context).getSites();
        assertEquals(2, saved.length);
        assertTrue(saved[1].isHide());
        assertTrue(new Gson().toJson(LocalCache.getVollago(board.context)).contains("\"gamma\""));
    }
}
