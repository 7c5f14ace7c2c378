package com.norravik.vollago.page;

import android.content.Context;
import android.content.Intent;

import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Board;
import com.norravik.vollago.model.BoardSet;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.store.BoardSetStore;
import com.norravik.vollago.store.LocalCache;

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

    private static String describe(Intent intent) {
        return intent.getComponent().getShortClassName() + " " + ((Site) intent.getParcelableExtra("SITE")).getId()
                + "/" + ((Board) intent.getParcelableExtra("BOARD")).getId();
    }

    private void choose(String siteId, String... boardIds) throws Exception {
        List<BoardSet> sets = new ArrayList<>();
        for (String id : boardIds) sets.add(new BoardSet(0, siteId, siteId, id));
        Ui.onWorker(() -> BoardSetStore.getInstance().replace(context, siteId, sets));
    }

    @Test
    public void termsUntilAcceptedThenTheFirstChosenBoardOfTheFirstSite() throws Exception {
        choose("alpha", "humor", "free");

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

        assertEquals(".page.board.BoardActivity alpha/free", describe(launch()));
    }
}
