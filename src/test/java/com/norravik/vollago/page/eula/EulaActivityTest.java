/*
 * Opens EulaActivity for the first site in the StandIn list, together with that site's "free"
 * board, and checks the terms screen as a user meets it. setUp clears the database, starts
 * StandIn, builds the activity from EulaActivity.createIntent and waits until the site rows appear
 * in the RecyclerView, so every test starts with a filled list. The tests read the rows, tap one
 * site, and accept through the toolbar menu and its dialog.
 */
package com.norravik.vollago.page.eula;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.store.LocalCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.norravik.vollago.StandIn.BETA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1-E3: the terms screen as the launcher opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private EulaActivity activity;
    private View list;

    @Before
    public void setUp() throws Exception {
        // The database is cleared before anything starts, so rows left by an earlier test cannot
        // change what this screen loads.
        Ui.clearDatabase();
        StandIn.start(context);
        Site alpha = StandIn.load(context).getSites()[0];
        Board free = Ui.board(context, "alpha", "free");
        activity = Robolectric.buildActivity(EulaActivity.class, EulaActivity.createIntent(context, alpha, free)).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // The site rows are filled in after setup returns, so tests wait here until a known site
        // name shows before reading the list.
        Ui.waitUntil("the terms list", () -> Ui.withText(list, "Alpha Forum") != null);
    }

    @Test
    public void listsEachSitesTerms() {
        // The eula_info text heads the list, followed by one row per loaded site in load order.
        assertEquals(Arrays.asList(context.getString(R.string.eula_info), "Alpha Forum", "베타 마당"), Ui.texts(list));
    }

    @Test
    public void tappingASiteOpensItsTerms() {
        Ui.click(list, "베타 마당");

        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The address opened is StandIn.BETA with site/beta/terms appended, given as a plain
        // ACTION_VIEW intent.
        assertEquals(BETA + "site/beta/terms", tab.getDataString());
    }

    @Test
    public void acceptingLoadsTheRuleAndOpensTheBoard() {
        shadowOf(activity).clickMenuItem(R.id.complete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The complete menu item only asks for confirmation, and the positive button does the
        // work. The test waits for the activity to finish before it checks the stored acceptance
        // and the board intent.
        Ui.waitUntil("the board screen", activity::isFinishing);

        assertTrue(LocalCache.getEula(context));
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norravik.vollago.page.board.BoardActivity", board.getComponent().getClassName());
        // The board handed on is the one given to createIntent in setUp, read back from the
        // "BOARD" extra.
        assertEquals("free", ((Board) board.getParcelableExtra("BOARD")).getId());
    }
}
