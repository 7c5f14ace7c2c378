/*
 * Checks which screen the launcher opens, and with which site and board, given the stored terms
 * flag, the boards a user chose for each site and the cached site list. launch builds the
 * launcher, waits for it to finish and returns the intent it started. describe reduces that intent
 * to class, site id and board id so each case compares as one string. setUp clears the database
 * before StandIn.start, so chosen boards never carry over from one test to the next.
 */
package com.norravik.vollago.page;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.model.Vollago;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** S1: the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Ui.clearDatabase();
        StandIn.start(context);
    }

    private Intent launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Ui.waitUntil("the launcher to open a screen", launcher::isFinishing);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * Both the SITE and BOARD extras must be present; a missing one makes the cast and getId
     * throw.
     */
    private static String describe(Intent intent) {
        return intent.getComponent().getShortClassName() + " " + ((Site) intent.getParcelableExtra("SITE")).getId()
                + "/" + ((Board) intent.getParcelableExtra("BOARD")).getId();
    }

    private void choose(String siteId, String... boardIds) throws Exception {
        List<BoardSet> sets = new ArrayList<>();
        // One BoardSet per id, kept in the given order, replaces the site's stored set on a worker
        // thread through Ui.onWorker. With no ids, an empty list is passed and the site keeps no
        // chosen boards.
        for (String id : boardIds) sets.add(new BoardSet(0, siteId, siteId, id));
        Ui.onWorker(() -> BoardSetStore.getInstance().replace(context, siteId, sets));
    }

    @Test
    public void termsUntilAcceptedThenTheFirstChosenBoardOfTheFirstSite() throws Exception {
        choose("alpha", "humor", "free");

        // Until the terms are accepted, EulaActivity opens, but it already carries the board that
        // would open next: humor, the first chosen board.
        assertEquals(".page.eula.EulaActivity alpha/humor", describe(launch()));
        assertFalse(LocalCache.getEula(context));

        LocalCache.setEula(context);
        Intent board = launch();
        assertEquals(".page.board.BoardActivity alpha/humor", describe(board));
        // the rule was loaded on the way
        assertNotNull(LocalCache.getRule(context, (Site) board.getParcelableExtra("SITE")));
    }

    @Test
    public void withNoBoardChosenTheSitesFirstBoardOpens() throws Exception {
        choose("alpha");
        LocalCache.setEula(context);

        // With nothing chosen, free, the site's first board, opens.
        assertEquals(".page.board.BoardActivity alpha/free", describe(launch()));
    }

    @Test
    public void theStoredFontFamilyIsAppliedAtStart() throws Exception {
        choose("alpha", "humor");
        LocalCache.setEula(context);
        // chosen in an earlier run: only the index is stored, then the app starts anew
        context.getSharedPreferences("USER_SETTING", Context.MODE_PRIVATE).edit().putInt("KEY_FONT_FAMILY", 2).commit();
        ((Application) context).onCreate();

        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, launch()).setup().get();
        TextView site = Ui.withText(board.findViewById(R.id.layoutNavigation), "Alpha Forum");
        // The navigation's site label must use the typeface at index 2 of the app's font list.
        assertEquals(UserSetting.getFontFamilyList(context)[2], site.getTypeface());
    }

    @Test
    public void aUserGroupSavedAheadOfTheSitesIsPassedOver() throws Exception {
        choose("alpha", "humor");
        LocalCache.setEula(context);
        launch();
        Site[] stored = LocalCache.getVollago(context).getSites();
        // A user group is put ahead of the two sites in the cached list. The launcher must step
        // over it and still open alpha's chosen board.
        LocalCache.setVollago(context, new Vollago(new Site[] {new Site("My group"), stored[0], stored[1]}), true);

        assertEquals(".page.board.BoardActivity alpha/humor", describe(launch()));
    }
}
