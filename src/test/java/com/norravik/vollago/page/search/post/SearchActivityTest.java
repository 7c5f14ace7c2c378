/*
 * Exercises the post search screen of alpha's free board. setUp starts the Reader and submits two
 * searches, each through a fresh screen. It waits until the store holds both, then opens a third
 * screen whose list shows them, and every test works on that screen. Rows are matched as ordered
 * texts, so section headers and their "Delete all" rows appear among the expected strings. History
 * is checked on screen and also straight from SearchHistoryStore. Reader.started captures the
 * Intent of the board screen that a search starts.
 */
package com.norravik.vollago.page.search.post;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norravik.vollago.R;
import com.norravik.vollago.model.SearchHistory;
import com.norravik.vollago.page.board.BoardActivity;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.readpost.Reader;
import com.norravik.vollago.store.SearchHistoryStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Q1-Q7: the post search of alpha's free board, opened from the board screen's menu after two
 * searches made there ("cat", then "ridge").
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Section headers, compared exactly with row texts.
     */
    private static final String FAVORITES = "Favourite searches in Free board";
    private static final String RECENT = "Recent searches in Free board";

    private final Context context = RuntimeEnvironment.getApplication();
    private Reader reader;
    private SearchActivity screen;
    private View list;

    @Before
    public void setUp() throws Exception {
        reader = Reader.start(context);
        // Each search gets its own screen because submitting one finishes that screen; "ridge"
        // goes second, and the lists below show it above "cat".
        search(open(), "cat");
        search(open(), "ridge");
        // Storing is polled before the last screen opens; otherwise that screen could show only
        // one of the two searches.
        Ui.waitUntil("two searches stored", () -> stored().size() == 2);
        screen = open();
        list = screen.findViewById(R.id.recyclerView);
        Ui.waitUntil("the saved searches", () -> Ui.withText(list, "cat") != null);
    }

    @After
    public void tearDown() throws Exception {
        Reader.close();
    }

    /** Opens the search from the board screen's menu. */
    private SearchActivity open() {
        Toolbar toolbar = reader.board.findViewById(R.id.toolbar);
        // Reader.started runs the menu action and returns the Intent that action started; the
        // screen is built from that very intent, so its extras reach it as in the app.
        Intent intent = Reader.started(reader.board, () -> toolbar.getMenu().performIdentifierAction(R.id.search, 0));
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types the query and presses the keyboard's search key; gives the board screen it opens. */
    private static Intent search(SearchActivity search, String query) {
        EditText input = search.findViewById(R.id.txtInput);
        input.setText(query);
        // The IME search action is the path the keyboard's search key takes.
        return Reader.started(search, () -> input.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
    }

    private List<SearchHistory> stored() {
        // Reader.stored turns the callback-based getAll into a plain list, limited to site alpha
        // and board free.
        return Reader.stored(callback -> SearchHistoryStore.getInstance().getAll(context, "alpha", "free", callback));
    }

    /** Waits until the list shows these texts, in this order. */
    private static void shows(View list, String... texts) {
        try {
            Ui.waitUntil(Arrays.asList(texts) + " shown", () -> Ui.texts(list).equals(Arrays.asList(texts)));
        } catch (AssertionError e) {
            // If the wait times out, this assertion fails with a diff of expected and actual
            // texts, which is clearer than the wait's own message; if the list matched in the
            // meantime, the test goes on.
            assertEquals(Arrays.asList(texts), Ui.texts(list));
        }
    }

    private static void choose(View list, String row, String choice) {
        // A long press opens a sheet of actions for that row, read as the latest dialog.
        Ui.longClick(list, row);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Ui.waitUntil("the choice \"" + choice + "\"", () -> Ui.withText(sheet, choice) != null);
        Ui.click(sheet, choice);
    }

    @Test
    public void tabsShowTheRuleCategoriesByLabel() {
        TabLayout tabs = screen.findViewById(R.id.tabLayout);

        assertEquals(View.VISIBLE, tabs.getVisibility());
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.add(tabs.getTabAt(i).getText().toString());
        }
        // Compared as sets, so tab order does not matter; the labels come from the rule's
        // categories.
        assertEquals(new HashSet<>(Arrays.asList("All", "Talk", "Humor", "Photo")), labels);
    }

    @Test
    public void favoritesAndRecentSearchesShowInTheirSections() {
        // With no favourites, only the recent section shows, newest first.
        shows(list, RECENT, "Delete all", "ridge", "cat");

        choose(list, "cat", "Add to favourites");
        // A new screen proves the favourite flag was stored and not just redrawn: favourites list
        // above recent, and "cat" no longer appears under recent.
        SearchActivity again = open();
        View rows = again.findViewById(R.id.recyclerView);
        Ui.waitUntil("the sections", () -> Ui.withText(rows, "cat") != null);
        shows(rows, FAVORITES, "Delete all", "cat", RECENT, "Delete all", "ridge");
    }

    @Test
    public void searchingOpensTheBoardInSearchModeWithTheChosenCategory() {
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Selects a tab by its label; the Intent later carries that category's id "humor", not
            // the label.
            if ("Humor".equals(tabs.getTabAt(i).getText().toString())) tabs.getTabAt(i).select();
        }

        Intent intent = search(screen, "door");

        // Submitting finishes the search screen and returns the board screen's Intent with the
        // query and category.
        assertTrue(screen.isFinishing());
        assertEquals("door", intent.getStringExtra("SEARCH_QUERY"));
        assertEquals("humor", intent.getStringExtra("SEARCH_CATEGORY"));
        BoardActivity results = Robolectric.buildActivity(BoardActivity.class, intent).setup().get();
        View rows = results.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        // Building BoardActivity from that Intent shows the results, found by the Reader.CAT text
        // in the pager's list.
        Ui.waitUntil("the results", () -> Ui.withText(rows, Reader.CAT) != null);
    }

    @Test
    public void anEmptyQueryGivesTheErrorToast() {
        EditText input = screen.findViewById(R.id.txtInput);

        // With the input still empty, the search key only shows a toast and leaves the screen
        // open.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals("Enter a search word.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void tappingASavedSearchRunsItAgainWithoutStoringItTwice() {
        Intent intent = Reader.started(screen, () -> Ui.click(list, "cat"));

        assertEquals("cat", intent.getStringExtra("SEARCH_QUERY"));
        // Rerunning a saved search adds no history row, so the count stays at the two from setUp.
        assertEquals(2, stored().size());
    }

    @Test
    public void longPressMovesASearchBetweenSectionsAndDeletesIt() {
        choose(list, "ridge", "Add to favourites");
        // Each section keeps its own "Delete all" row; "cat" stays alone under recent.
        shows(list, FAVORITES, "Delete all", "ridge", RECENT, "Delete all", "cat");

        choose(list, "ridge", "Remove from favourites");
        shows(list, RECENT, "Delete all", "ridge", "cat");

        choose(list, "cat", "Delete");
        shows(list, RECENT, "Delete all", "ridge");
        // The deletion is polled in the store; the entry left is "ridge", whose favourite flag
        // went back to false when it was removed from favourites.
        Ui.waitUntil("the search deleted", () -> stored().size() == 1);
        assertFalse(stored().get(0).isFavorite());
    }

    @Test
    public void deleteAllEmptiesTheSection() {
        // Only the recent section exists at this point, so its "Delete all" removes every search,
        // and the header goes with them.
        Ui.click(list, "Delete all");

        shows(list);
        Ui.waitUntil("the searches deleted", () -> stored().isEmpty());
    }

    @Test
    public void menuClearsTheQuery() {
        EditText input = screen.findViewById(R.id.txtInput);
        input.setText("hike");

        // The menu's delete item empties the query text.
        shadowOf(screen).clickMenuItem(R.id.delete);

        assertEquals("", input.getText().toString());
    }
}
