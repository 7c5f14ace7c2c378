/*
 * Robolectric tests of ReadPostActivity, the read-history screen, reached through the board's
 * drawer after Reader has opened HIKE and then CAT from the free board. They check newest-first
 * order, text filtering with its clear button, opening a post from a row, long-press deletion with
 * confirmation, and the empty-history case. tearDown calls Reader.close, which finishes every
 * screen Reader opened and resets the database.
 */
package com.norravik.vollago.page.readpost;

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
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.post.PostActivity;
import com.norravik.vollago.store.ReadPostStore;
import com.scglab.common.listadapter.RendererAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.norravik.vollago.page.readpost.Reader.CAT;
import static com.norravik.vollago.page.readpost.Reader.HIKE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** R1-R4: the read history, opened from the drawer after reading two posts. */
@RunWith(RobolectricTestRunner.class)
public class ReadPostActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ReadPostActivity screen;
    private View list;

    @Before
    public void setUp() throws Exception {
        // The read order matters: HIKE first, then CAT, so the newest-first list has CAT at
        // position 0.
        Reader reader = Reader.start(context);
        reader.read(HIKE);
        reader.read(CAT);
        screen = reader.drawer("Read", ReadPostActivity.class);
        list = screen.findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() throws Exception {
        Reader.close();
    }

    private static String title(RendererAdapter rows, int position) {
        return ((ReadPost) rows.getItem(position)).getTitle();
    }

    @Test
    public void anEmptyHistoryTakesTheKeyboardsSearchAction() throws Exception {
        // The history is emptied before a second screen is built from the same intent, so that
        // screen has nothing to load; the test expects its adapter to stay null even after the
        // search action.
        Ui.clearDatabase();
        ReadPostActivity empty = Robolectric.buildActivity(ReadPostActivity.class, screen.getIntent()).setup().get();
        ((EditText) empty.findViewById(R.id.txtInput)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.settle(empty);
        assertEquals(null, ((RecyclerView) empty.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void listsTheReadPostsNewestFirst() {
        RendererAdapter rows = Reader.rows(screen);

        assertEquals(2, rows.getItemCount());
        // CAT was read last in setUp, hence it comes first.
        assertEquals(Arrays.asList(CAT, HIKE), Arrays.asList(title(rows, 0), title(rows, 1)));
        List<String> shown = Reader.shown(screen);
        // The texts come from the bound row views; CAT's row must also show the board's display
        // name and its writer.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(CAT, "Alpha Forum Free board", "박하늘")));
    }

    @Test
    public void typingFiltersTheListAndClearingShowsAllAgain() {
        RendererAdapter rows = Reader.rows(screen);
        EditText input = screen.findViewById(R.id.txtInput);
        View clear = screen.findViewById(R.id.imgClear);

        // The filter is expected to ignore case: "CAT" matches "My cat learned to open doors" but
        // not "Weekend hike photos", leaving one row.
        input.setText("CAT");
        // Checked straight after setText, before the filtered list arrives: the clear icon is at
        // full alpha while there is text.
        assertEquals(1f, clear.getAlpha(), 0f);
        Ui.waitUntil("the filter", () -> rows.getItemCount() == 1);
        assertEquals(CAT, title(rows, 0));

        clear.performClick();
        assertEquals("", input.getText().toString());
        Ui.waitUntil("the whole list", () -> rows.getItemCount() == 2);
        // The icon drops back to 0.25 alpha once the input is empty.
        assertEquals(0.25f, clear.getAlpha(), 0f);
    }

    @Test
    public void tappingARowOpensThePost() {
        // Called only to wait until rows exist, so the click can find HIKE.
        Reader.rows(screen);

        Intent intent = Reader.started(screen, () -> Ui.click(list, HIKE));
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        Ui.waitUntil("the post's title", () -> HIKE.equals(((TextView) post.findViewById(R.id.txtTitle)).getText().toString()));
    }

    @Test
    public void longPressDeletesTheRowAfterConfirming() {
        RendererAdapter rows = Reader.rows(screen);

        Ui.longClick(list, HIKE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The row leaves the list and the store separately, so both are awaited, the store through
        // ReadPostStore.getAll.
        Ui.waitUntil("the row removed", () -> rows.getItemCount() == 1);
        assertEquals(CAT, title(rows, 0));
        Ui.waitUntil("the stored read deleted", () ->
                Reader.<List<ReadPost>>stored(callback -> ReadPostStore.getInstance().getAll(context, callback)).size() == 1);
    }
}
