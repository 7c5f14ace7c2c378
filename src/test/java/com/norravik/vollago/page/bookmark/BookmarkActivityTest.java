/*
 * Robolectric tests of the bookmark list screen. setUp calls Reader.start, bookmarks HIKE and then
 * CAT, and opens BookmarkActivity through Reader.drawer with the Bookmarks label; tearDown calls
 * Reader.close. Tests read rows through the RendererAdapter that Reader.rows returns, check the
 * kept bookmarks through BookmarkStore, and confirm deletions on the latest AlertDialog.
 */
package com.norravik.vollago.page.bookmark;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.post.PostActivity;
import com.norravik.vollago.page.readpost.Reader;
import com.norravik.vollago.store.BookmarkStore;
import com.scglab.common.listadapter.RendererAdapter;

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
import java.util.List;

import static com.norravik.vollago.page.readpost.Reader.CAT;
import static com.norravik.vollago.page.readpost.Reader.HIKE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K1-K5: the bookmarks, opened from the drawer after bookmarking two posts on the post screen. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BookmarkActivity screen;
    private View list;

    @Before
    public void setUp() throws Exception {
        Reader reader = Reader.start(context);
        // HIKE is bookmarked before CAT, so a newest-first list shows CAT in row 0 and HIKE in row
        // 1.
        reader.bookmark(HIKE);
        reader.bookmark(CAT);
        screen = reader.drawer("Bookmarks", BookmarkActivity.class);
        list = screen.findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() throws Exception {
        Reader.close();
    }

    /**
     * Rows hold Bookmark items, and the asserts tell rows apart by title.
     */
    private static String title(RendererAdapter rows, int position) {
        return ((Bookmark) rows.getItem(position)).getTitle();
    }

    /**
     * Reads the store again on every call, so polling with it sees later deletes.
     */
    private List<Bookmark> stored() {
        return Reader.stored(callback -> BookmarkStore.getInstance().getAll(context, callback));
    }

    /**
     * Taps the positive button of the latest dialog; callers then wait for its effect with
     * Ui.waitUntil.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsTheBookmarksNewestFirst() {
        RendererAdapter rows = Reader.rows(screen);

        assertEquals(Arrays.asList(CAT, HIKE), Arrays.asList(title(rows, 0), title(rows, 1)));
        // Besides the titles, the screen must show the site and board names of the bookmarked
        // posts.
        assertTrue(Reader.shown(screen).contains("Alpha Forum Free board"));
    }

    @Test
    public void typingFiltersTheList() {
        RendererAdapter rows = Reader.rows(screen);

        ((EditText) screen.findViewById(R.id.txtInput)).setText("hike");
        // Typing "hike" should leave one row. The count is polled rather than checked once.
        Ui.waitUntil("the filter", () -> rows.getItemCount() == 1);
        assertEquals(HIKE, title(rows, 0));
    }

    @Test
    public void tappingARowOpensThePost() {
        Reader.rows(screen);

        // Reader.started returns the intent that the tap starts, which is then used to build
        // PostActivity and wait for its title.
        Intent intent = Reader.started(screen, () -> Ui.click(list, CAT));
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        Ui.waitUntil("the post's title", () -> CAT.equals(((TextView) post.findViewById(R.id.txtTitle)).getText().toString()));
    }

    @Test
    public void longPressDeletesTheBookmarkAfterConfirming() {
        RendererAdapter rows = Reader.rows(screen);

        // A long press on the CAT row opens a confirm dialog. After confirming, the test waits for
        // the row count to drop to 1, then polls the store until only HIKE remains.
        Ui.longClick(list, CAT);
        confirm();

        Ui.waitUntil("the row removed", () -> rows.getItemCount() == 1);
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
        Ui.waitUntil("the stored bookmark deleted", () -> stored().size() == 1);
        assertEquals(HIKE, stored().get(0).getTitle());
    }

    @Test
    public void deleteAllEmptiesTheStoreAndCloses() {
        Reader.rows(screen);

        // Delete all is reached through the options menu item and then confirmed.
        shadowOf(screen).clickMenuItem(R.id.delete_all);
        confirm();

        Ui.waitUntil("the screen closed", screen::isFinishing);
        assertEquals("All bookmarks deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());

        // opened again with no bookmarks, it takes the keyboard's search action
        BookmarkActivity empty = Robolectric.buildActivity(BookmarkActivity.class, screen.getIntent()).setup().get();
        ((EditText) empty.findViewById(R.id.txtInput)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With the store now empty, the search action leaves the list with no adapter at all.
        Ui.settle(empty);
        assertEquals(null, ((RecyclerView) empty.findViewById(R.id.recyclerView)).getAdapter());
    }
}
