/*
 * Drives the board search screen under Robolectric against a Reader started for each test. setUp
 * opens the search through the drawer entry "Find" and waits until the content layout is visible
 * before it looks up the input and list, so every test begins with every site's boards loaded.
 * Results arrive after a pause rather than on each keystroke, so tests poll with Ui.waitUntil
 * instead of asserting at once. The chosen board leaves the screen as a result intent, which one
 * test hands to reader.board. tearDown closes the Reader.
 */
package com.norravik.vollago.page.search.board;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.readpost.Reader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1-F4: the board search, opened from the drawer of alpha's free board. */
@RunWith(RobolectricTestRunner.class)
public class BoardSearchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Reader reader;
    private BoardSearchActivity screen;
    private EditText input;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        reader = Reader.start(context);
        // reader.drawer taps the drawer entry and returns the screen of the given class that it
        // started; the result this screen sets later is meant for reader.board.
        screen = reader.drawer("Find", BoardSearchActivity.class);
        View content = screen.findViewById(R.id.layoutContent);
        // content is looked up only once; if it were null, the check would keep returning false
        // until the wait times out, instead of throwing a NullPointerException.
        Ui.waitUntil("every site's boards", () -> content != null && content.getVisibility() == View.VISIBLE);
        input = screen.findViewById(R.id.txtInput);
        list = screen.findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() throws Exception {
        Reader.close();
    }

    /**
     * Polls until the list's texts equal shown exactly and in order, so an extra, missing or
     * reordered row keeps the wait going; the label carries the expected list for the failure
     * message.
     */
    private void find(String query, String... shown) {
        input.setText(query);
        Ui.waitUntil(Arrays.asList(shown) + " found", () -> Ui.texts(list).equals(Arrays.asList(shown)));
    }

    /**
     * Reads only the first row's star, so callers narrow the list to one board with find before
     * using it.
     */
    private ImageView star() {
        return list.getChildAt(0).findViewById(R.id.imgFav);
    }

    /** In the sheet of user groups: taps the group, then Save. */
    private static void toggleGroupAndSave(String group) {
        // The sheet shows some time after the star tap, so the wait needs both a BottomSheetDialog
        // and isShowing before the decor view is read.
        Ui.waitUntil("the sheet of groups", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Ui.waitUntil("the group", () -> Ui.withText(sheet, group) != null);
        Ui.click(sheet, group);
        sheet.findViewById(R.id.btnB).performClick();
    }

    /**
     * Assumes the latest dialog is an AlertDialog, or the cast fails; button is one of the
     * DialogInterface.BUTTON_ constants.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void typingFindsBoardsOfEverySiteAfterAPause() {
        input.setText("o");
        // Checked straight after setText: an empty adapter at this point shows the search does not
        // run on the keystroke itself.
        assertEquals(0, list.getAdapter().getItemCount());

        // After the pause, the one-letter query "o" matches three boards across the sites.
        Ui.waitUntil("the boards found", () -> list.getAdapter().getItemCount() == 3);
        // The new query replaces the earlier three results instead of adding to them.
        find("정", "정보", "BETA - 광장");
    }

    @Test
    public void tappingABoardReturnsItToTheDrawerWhichOpensIt() {
        find("정보", "정보", "BETA - 광장");

        Ui.click(list, "정보");

        // The tap finishes the screen with RESULT_OK and the chosen Site under EXTRA_SITE, whose
        // id here is beta.
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("beta", ((Site) result.getParcelableExtra("EXTRA_SITE")).getId());
        // Hands the result to reader.board, with the search's own intent as the request, as the
        // system would.
        shadowOf(reader.board).receiveResult(screen.getIntent(), Activity.RESULT_OK, result);
        // The board screen switches asynchronously, so its title is polled; its intent then holds
        // the site under SITE, a different key from the result's EXTRA_SITE.
        Ui.waitUntil("the board opened", () -> "정보".equals(reader.board.getTitle().toString()));
        assertEquals("beta", ((Site) reader.board.getIntent().getParcelableExtra("SITE")).getId());
    }

    @Test
    public void aBoardTappedOnARecreatedScreenIsReturned() {
        // A fresh screen built from the same intent and then recreated, as on a rotation; the
        // earlier views belong to the old instance, so every lookup below is redone.
        screen = Robolectric.buildActivity(BoardSearchActivity.class, screen.getIntent()).setup().recreate().get();
        View content = screen.findViewById(R.id.layoutContent);
        Ui.waitUntil("every site's boards", () -> content.getVisibility() == View.VISIBLE);
        input = screen.findViewById(R.id.txtInput);
        list = screen.findViewById(R.id.recyclerView);
        find("정보", "정보", "BETA - 광장");

        Ui.click(list, "정보");
        assertEquals("beta", ((Site) shadowOf(screen).getResultIntent().getParcelableExtra("EXTRA_SITE")).getId());
    }

    @Test
    public void starAddsTheBoardToANewUserGroupAndTakesItOut() {
        find("Humor", "Humor", "ALF - Community");
        // A stroke star means the board is in no user group yet.
        assertEquals(R.drawable.ic_star_stroke, shadowOf(star().getDrawable()).getCreatedFromResId());

        // no user group yet: the app asks for one first
        star().performClick();
        // The prompt is an AlertDialog with one EditText; confirming the name leads to the group
        // sheet with the new group listed in it.
        Ui.waitUntil("the group name prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Ui.findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Mine");
        press(DialogInterface.BUTTON_POSITIVE);
        toggleGroupAndSave("Mine");
        Ui.waitUntil("the star filled", () -> shadowOf(star().getDrawable()).getCreatedFromResId() == R.drawable.ic_star_fill);

        star().performClick();
        // Toggling the same group again and saving takes the board back out, so the star empties.
        toggleGroupAndSave("Mine");
        Ui.waitUntil("the star emptied", () -> shadowOf(star().getDrawable()).getCreatedFromResId() == R.drawable.ic_star_stroke);

        screen.finish();
        // The flag is true although the board ends in no group: it records that a change happened
        // during the visit, not the final state.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("EXTRA_FAV_CHANGED", false));
    }

    @Test
    public void clearingTheQueryEmptiesTheList() {
        View clear = screen.findViewById(R.id.imgClear);
        find("Humor", "Humor", "ALF - Community");
        // The clear icon is fully opaque while the query has text and drops to 0.25 alpha when it
        // is empty; the zero delta demands exact values.
        assertEquals(1f, clear.getAlpha(), 0f);

        clear.performClick();

        // The input empties at once, while the list empties later, hence the wait.
        assertEquals("", input.getText().toString());
        Ui.waitUntil("the list emptied", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(0.25f, clear.getAlpha(), 0f);
    }
}
