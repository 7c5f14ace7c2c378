/*
 * Opens a post through PostScreen so a fetch has happened, asks the post screen for its log, then
 * builds LogActivity from the intent the post screen started. The log shows one pane at a time:
 * sv4 is visible first, and tapping title1 switches to sv1. Tapping a text copies it to the
 * clipboard. tearDown closes the screen whenever a test opened one.
 */
package com.norravik.vollago.page;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.page.post.PostActivity;
import com.norravik.vollago.page.post.PostScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P12: the log screen as the post screen opens it, after a post was fetched. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PostScreen screen;

    @After
    public void tearDown() throws Exception {
        // screen is still null if fromBoard threw, and then there is nothing to close.
        if (screen != null) screen.close();
    }

    private static String text(LogActivity log, int id) {
        return ((TextView) log.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLastFetchInPanesAndCopiesOnTap() throws Exception {
        screen = PostScreen.fromBoard(context, PostScreen.HIKE);
        PostActivity post = screen.open();
        post.openLog();
        // PostScreen.started returns the intent the post screen started for LogActivity's class
        // name.
        LogActivity log = Robolectric.buildActivity(LogActivity.class, PostScreen.started(post, LogActivity.class.getName())).setup().get();

        assertTrue(log.findViewById(R.id.sv4).isShown());
        // txt1 holds the fetched post's text, and txt2 holds the backend's JSON answer.
        assertTrue(text(log, R.id.txt1).contains("We walked the ridge trail on Saturday."));
        // the backend's answer, pretty-printed
        assertTrue(text(log, R.id.txt2).contains("\n  \"detail\": {"));

        log.findViewById(R.id.title1).performClick();
        assertTrue(log.findViewById(R.id.sv1).isShown());
        // Switching panes hides the one that was shown before.
        assertTrue(!log.findViewById(R.id.sv4).isShown());

        log.findViewById(R.id.txt1).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The whole of txt1's text, not a part of it, is the clipboard's first item.
        assertEquals(text(log, R.id.txt1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
