/*
 * Checks PostActivity as the board screen opens it for one post, through PostScreen. setUp builds
 * the board screen for the HIKE post and tearDown closes it, and each test calls screen.open() or
 * screen.start() to get a post. The tests cover the body in the WebView and its script bridge, the
 * comment list with its header, paging, indent and blocked writers, and refresh. They also cover
 * the toolbar actions for bookmark, offline save, share, copy and browser, and the WebView
 * clients' link, confirm and image-cache handling. The last tests cover data saving, the paid
 * banner, the read result handed back to the board, and fetches that must outlive the post. Store
 * contents are read back through StandIn.await, and anything set on a worker thread is polled with
 * Ui.waitUntil.
 */
package com.norravik.vollago.page.post;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.model.Block;
import com.norravik.vollago.model.Bookmark;
import com.norravik.vollago.model.PostDetail;
import com.norravik.vollago.model.PostList;
import com.norravik.vollago.model.ReadPost;
import com.norravik.vollago.model.SavePost;
import com.norravik.vollago.net.HtmlFetcher;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.post.render.CommentsHeaderItem;
import com.norravik.vollago.store.BlockStore;
import com.norravik.vollago.store.BookmarkStore;
import com.norravik.vollago.store.ReadPostStore;
import com.norravik.vollago.store.SavePostStore;
import com.norravik.vollago.store.UserSetting;
import com.norravik.vollago.util.FileCache;
import com.android.billingclient.api.BillingClient;
import com.scglab.common.listadapter.RendererAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static com.norravik.vollago.page.post.PostScreen.HIKE;
import static com.norravik.vollago.page.post.PostScreen.HIKE_URL;
import static com.norravik.vollago.page.post.PostScreen.body;
import static com.norravik.vollago.page.post.PostScreen.bridge;
import static com.norravik.vollago.page.post.PostScreen.comments;
import static com.norravik.vollago.page.post.PostScreen.list;
import static com.norravik.vollago.page.post.PostScreen.row;
import static com.norravik.vollago.page.post.PostScreen.rows;
import static com.norravik.vollago.page.readpost.Reader.CAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1-P11: the post screen as the board screen opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PostScreen screen;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the board screen on the HIKE post. Tests that need another post
        // close this screen and make a new one.
        screen = PostScreen.fromBoard(context, HIKE);
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) screen.close();
    }

    private static void waitForComments(PostActivity post, int count) {
        // Comments can arrive in more than one page, so the wait ends at "at least" count, not at
        // an exact number.
        Ui.waitUntil(count + " comments", () -> comments(post).size() >= count);
    }

    private static Toolbar toolbar(PostActivity post) {
        return post.findViewById(R.id.toolbar);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent chosen(PostActivity post) {
        // The post starts a chooser, and the intent actually shared is carried in its
        // EXTRA_INTENT.
        return PostScreen.started(post, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void opensTheBodyInTheWebViewAndRecordsTheRead() throws Exception {
        PostActivity post = screen.open();

        assertEquals(HIKE, ((TextView) post.findViewById(R.id.txtTitle)).getText().toString());
        WebView web = body(post);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The body is loaded as HTML data with the post address as its base, so relative links and
        // images resolve against that post.
        assertEquals(HIKE_URL, page.baseUrl);
        assertTrue(page.data.contains("We walked the ridge trail on Saturday."));
        assertTrue(page.data.contains("function init("));
        // hidden until the page's script reports it ready
        assertEquals(0f, web.getAlpha(), 0f);
        // The ready call is sent through the bridge as the page's script would send it. Only after
        // it does the WebView become fully opaque.
        bridge(web, "onResume");
        assertEquals(1f, web.getAlpha(), 0f);

        // StandIn.await returns what the store hands its callback. Opening the post is what
        // records the read.
        List<ReadPost> read = StandIn.await(callback -> ReadPostStore.getInstance().getAll(context, callback));
        assertEquals(HIKE_URL, read.get(0).getUrl());
    }

    @Test
    public void commentsComeUnderTheHeaderIndentedWithBlockedWritersCollapsed() throws Exception {
        // The writer is blocked before the post opens, so the first comment page already arrives
        // with that writer's comment collapsed.
        BlockStore.getInstance().add(context, new Block("alpha", null, "Park", 1));
        Ui.waitUntil("the block stored", () -> {
            try {
                // The block is written off the main thread. The check reads it back on a worker
                // and turns any failure into an AssertionError, so the wait stops with that cause.
                return Ui.onWorker(() -> BlockStore.getInstance().getAll(context, "alpha", "free")[1].contains("park"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        PostActivity post = screen.open();
        waitForComments(post, 3);

        // Row 0 is the post body and row 1 is the comments header, so comment n sits at row n + 1.
        assertTrue(rows(post).getItem(1) instanceof CommentsHeaderItem);
        // the header counts the comment rows it heads, however many pages have come in by then
        Ui.waitUntil("the header counting the comments shown", () -> ("Comments " + comments(post).size())
                .equals(((TextView) row(post, 1).findViewById(R.id.txtTitle)).getText().toString()));
        // 1 lee "Great views!", 2 park, 3 kim answering park
        View first = row(post, 2);
        assertEquals("1. Lee", ((TextView) first.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Great views!", ((TextView) first.findViewById(R.id.txtComment)).getText().toString());
        // A top-level comment has no left padding. The reply at row 4 is indented, as checked
        // below.
        assertEquals(0, first.getPaddingLeft());
        View blocked = row(post, 3);
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.txtBlock).getVisibility());
        // A blocked writer's row shows the block notice in place of the comment text.
        assertEquals(View.GONE, blocked.findViewById(R.id.txtComment).getVisibility());
        assertTrue(row(post, 4).getPaddingLeft() > 0);

        // park's post 103 (park unblocked) has one comment, top-level: not indented, though a list
        // of one is never sorted
        Ui.clearDatabase();
        screen.close();
        // The old screen is closed before a board screen for the CAT post replaces it.
        screen = PostScreen.fromBoard(context, CAT);
        PostActivity cat = screen.open();
        waitForComments(cat, 1);
        // A single top-level comment must still get zero padding, even though the indent is worked
        // out without sorting a list of one.
        assertEquals(0, row(cat, 2).getPaddingLeft());
    }

    @Test
    public void scrollingPagesInTheRemainingCommentsOnce() throws Exception {
        PostActivity post = screen.start();

        // the end of the list is reached again and again from the start, also while a page is on
        // its way
        for (long end = System.nanoTime() + 1_500_000_000L; System.nanoTime() < end; Thread.sleep(1)) {
            // Each call asks for the next comment page as scrolling to the end would.
            post.loadMoreComments();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Ui.waitUntil("all 7 comments", () -> comments(post).size() >= 7);

        assertEquals(7, comments(post).size());
        // A set of the comments as large as the list shows that no page was added twice.
        assertEquals(7, new HashSet<>(comments(post)).size());
        // After paging, the header count follows the seven comments shown.
        assertEquals("Comments 7", ((TextView) row(post, 1).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void pullToRefreshLoadsThePostAgainWithItsHeader() {
        PostActivity post = screen.open();
        waitForComments(post, 3);
        Object before = rows(post).getItem(0);

        SwipeRefreshLayout swipe = post.findViewById(R.id.layoutSwipe);
        // The spinner is set first as the swipe gesture would set it. The wait then ends when the
        // reload clears it and the comments are back.
        swipe.setRefreshing(true);
        post.onRefresh();
        Ui.waitUntil("the reload", () -> !swipe.isRefreshing() && comments(post).size() >= 3);

        // The reload replaces the body item with a new object instead of keeping the old one.
        assertNotSame(before, rows(post).getItem(0));
        assertTrue(rows(post).getItem(0) instanceof PostDetail.Body);
        assertTrue(rows(post).getItem(1) instanceof CommentsHeaderItem);
    }

    private Bookmark storedBookmark() throws Exception {
        // Returns null when no bookmark is stored for the post address, which the removal wait
        // relies on.
        return StandIn.await(callback -> BookmarkStore.getInstance().get(context, HIKE_URL, callback));
    }

    @Test
    public void bookmarkTogglesOnAndOffAgain() throws Exception {
        PostActivity post = screen.open();

        shadowOf(post).clickMenuItem(R.id.bookmark);
        assertEquals("Bookmark added", toast());
        // The toast shows at once, but the store is written later, so the test waits for the row.
        Ui.waitUntil("the bookmark stored", () -> {
            try {
                return storedBookmark() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The stored bookmark keeps the post's title.
        assertEquals(HIKE, storedBookmark().getTitle());

        shadowOf(post).clickMenuItem(R.id.bookmark);
        assertEquals("Bookmark removed", toast());
        Ui.waitUntil("the bookmark removed", () -> {
            try {
                return storedBookmark() == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void savingOfflineKeepsThePostAndItsImagesThenOpensTheSavedCopy() throws Exception {
        PostActivity post = screen.open();
        // Before saving, the download item shows. Afterwards only the offline item shows, as
        // checked below.
        assertTrue(toolbar(post).getMenu().findItem(R.id.download).isVisible());

        shadowOf(post).clickMenuItem(R.id.download);
        Ui.waitUntil("the offline flag", () -> toolbar(post).getMenu().findItem(R.id.offline).isVisible());
        assertFalse(toolbar(post).getMenu().findItem(R.id.download).isVisible());
        // The saved copy holds the parsed post, whose body keeps the title.
        SavePost saved = StandIn.await(callback -> SavePostStore.getInstance().get(context, HIKE_URL, callback));
        assertEquals(HIKE, saved.getPostDetailObject().getBody().getTitle());
        // Saving offline also stores both body images in FileCache under their absolute addresses.
        assertNotNull(FileCache.getCachedFile(context, StandIn.ALPHA + "img/photo/ridge.png"));
        assertNotNull(FileCache.getCachedFile(context, StandIn.ALPHA + "img/photo/lake.png"));

        // Tapping the offline item opens a dialog that offers to refresh the saved copy.
        shadowOf(post).clickMenuItem(R.id.offline);
        assertTrue(Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(context.getString(R.string.offline_refresh)));

        // Opening the same post again loads the saved copy. Its body row is marked offline and the
        // offline item shows again.
        PostActivity again = screen.open();
        assertTrue(((PostDetail.Body) rows(again).getItem(0)).isOffline());
        Ui.waitUntil("the offline menu", () -> toolbar(again).getMenu().findItem(R.id.offline).isVisible());
    }

    @Test
    public void sharesCopiesAndOpensThePostUrl() {
        PostActivity post = screen.open();

        shadowOf(post).clickMenuItem(R.id.share);
        Intent send = chosen(post);
        // The post is shared as plain text, with its address in EXTRA_TEXT.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(HIKE_URL, send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(post).clickMenuItem(R.id.clipboard);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy item puts the post address on the clipboard as the first clip item and confirms
        // with a toast.
        assertEquals(HIKE_URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", toast());

        shadowOf(post).clickMenuItem(R.id.webbrowser);
        assertEquals(Uri.parse(HIKE_URL), PostScreen.started(post, Intent.ACTION_VIEW).getData());
    }

    @Test
    public void tappingACommentWriterBlocksTheirComments() throws Exception {
        PostActivity post = screen.open();
        waitForComments(post, 3);

        // comment 2 is park's
        row(post, 3).findViewById(R.id.layoutWriter).performClick();
        // Tapping the writer opens a picker dialog, whose choices may appear a little later.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Ui.waitUntil("the block choice", () -> Ui.withText(picker, "Block this writer") != null);
        Ui.click(picker, "Block this writer");
        // Picking the block choice opens a second dialog, an AlertDialog, where the positive
        // button confirms the block.
        Ui.waitUntil("the block dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Only the second comment's writer is blocked. The first comment stays open, and the block
        // is also stored for the board.
        Ui.waitUntil("park's comment collapsed", () -> comments(post).get(1).isBlock());
        assertFalse(comments(post).get(0).isBlock());
        assertEquals(View.VISIBLE, row(post, 3).findViewById(R.id.txtBlock).getVisibility());
        assertTrue(Ui.onWorker(() -> BlockStore.getInstance().getAll(context, "alpha", "free")[1].contains("park")));
    }

    @Test
    public void bodyLinksOpenInACustomTabAndConfirmAsksInASheet() throws Exception {
        PostActivity post = screen.open();
        WebView web = body(post);
        String link = StandIn.ALPHA + "site/alpha/post/102";
        // Body links are never followed inside the WebView. A plain link is opened as an
        // ACTION_VIEW intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(Uri.parse(link), PostScreen.started(post, Intent.ACTION_VIEW).getData());
        // A link with wzimageview=1 is also taken over, but it starts no view intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link + "?wzimageview=1"));
        assertNull(PostScreen.started(post, Intent.ACTION_VIEW));

        // Holds -1 until the page gets an answer, then 1 for OK or 0 for cancel.
        AtomicInteger confirmed = new AtomicInteger(-1);
        // JsResult has no public constructor, so one is made by reflection. Its receiver is a
        // proxy that records the answer the result was given.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Constructor<JsResult> constructor = JsResult.class.getDeclaredConstructor(receiver);
        constructor.setAccessible(true);
        JsResult result = constructor.newInstance(Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] { receiver },
                (proxy, method, args) -> {
                    confirmed.set(((JsResult) args[0]).getResult() ? 1 : 0);
                    return null;
                }));
        // onJsConfirm returning true means the app answers the page itself, through a sheet dialog
        // holding the message.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, HIKE_URL, "Leave the page?", result));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Ui.waitUntil("the sheet's choices", () -> Ui.withText(sheet, "OK") != null);
        assertNotNull(Ui.withText(sheet, "Leave the page?"));
        // The OK choice is found by the platform's own ok string, which must answer the page's
        // confirm with true.
        Ui.click(sheet, context.getString(android.R.string.ok));
        assertEquals(1, confirmed.get());
    }

    private static WebResourceRequest get(String url) {
        // Builds a minimal GET request for the intercept test. Any method not named in the switch
        // answers false.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] { WebResourceRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getUrl": return Uri.parse(url);
                        case "getMethod": return "GET";
                        case "getRequestHeaders": return (Map<String, String>) new java.util.HashMap<String, String>();
                        default: return false;
                    }
                });
    }

    @Test
    public void bodyImagesComeFromTheFileCache() throws Exception {
        PostActivity post = screen.open();
        WebView web = body(post);
        String image = StandIn.ALPHA + "img/photo/ridge.png";
        // Three known bytes are written to FileCache's file for the image address. The response
        // must then return exactly those bytes.
        File cached = FileCache.getFile(context, image);
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[] { 1, 2, 3 });
        }

        WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, get(image));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            // The stream is read one byte at a time until -1, so read.size() counts every byte
            // served.
            for (int b; (b = in.read()) != -1; ) read.write(b);
        }
        assertEquals(3, read.size());
        // pages themselves are not the cache's
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, get(HIKE_URL)));
    }

    @Test
    public void dataSaverHoldsTheImagesBackOffWifi() throws Exception {
        // Data saving is turned on and WiFi is reported disconnected, so the post opens with
        // images held back.
        UserSetting.setDataSave(context, true);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        PostActivity post = screen.open();
        WebView web = body(post);

        String data = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Each body image is replaced by a placeholder element instead of a clickable img tag.
        assertTrue(data.contains("class=\"wzplaceholder\""));
        assertFalse(data.contains("<img onclick"));
        shadowOf(web).getWebViewClient().onPageFinished(web, HIKE_URL);
        // When the page finishes, the script's init is called with both flags false in this
        // setting.
        assertEquals("javascript:init(false, false)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void unpaidUsersGetTheBannerAndUpgradedOnesDoNot() {
        PostActivity post = screen.open();
        // By default no purchase is made, so the banner shows.
        assertEquals(View.VISIBLE, post.findViewById(R.id.adView).getVisibility());

        // The purchase is reset in finally, so later tests see an unpaid user even if the
        // assertion fails.
        BillingClient.setPurchased("upgrade", true);
        try {
            PostActivity paid = screen.open();
            assertEquals(View.GONE, paid.findViewById(R.id.adView).getVisibility());
        } finally {
            BillingClient.setPurchased("upgrade", false);
        }
    }

    @Test
    public void upReturnsThePostReadToTheBoard() {
        PostActivity post = screen.open();

        // Going up finishes the post with RESULT_OK and a result saying it was read and not opened
        // offline.
        assertTrue(post.onSupportNavigateUp());
        assertTrue(post.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        Intent result = shadowOf(post).getResultIntent();
        assertTrue(result.getBooleanExtra("IS_READ", false));
        assertFalse(result.getBooleanExtra("IS_OFFLINE", true));
        assertTrue(((PostList.Item) result.getParcelableExtra("POST_ITEM")).isRead());

        // The result is handed to the board as if the post had returned it, using the intent the
        // board started the post with.
        shadowOf(screen.board).receiveResult(screen.intent, Activity.RESULT_OK, result);
        // the board's row of the post now shows it read
        PostList.Item shown = null;
        RendererAdapter boardRows = (RendererAdapter) screen.boardList.getAdapter();
        // Scans every board row for the post with the HIKE address, keeping the last match.
        for (int i = 0; i < boardRows.getItemCount(); i++) {
            if (boardRows.getItem(i) instanceof PostList.Item && HIKE_URL.equals(((PostList.Item) boardRows.getItem(i)).getUrl())) {
                shown = (PostList.Item) boardRows.getItem(i);
            }
        }
        assertTrue(shown.isRead());
    }

    @Test
    public void closingThePostLeavesTheOtherScreensFetchesRunning() {
        PostActivity post = screen.open();
        AtomicInteger answers = new AtomicInteger();

        // three board pages asked for as the board screen asks, more than the fetch pool runs at once
        for (int i = 0; i < 3; i++) {
            // Three board page fetches are started as the board screen starts them. The comment
            // above notes that this is more than the pool runs at once.
            HtmlFetcher.getHtml(context, "list", "alpha", "default", StandIn.ALPHA + "site/alpha/board/free", null,
                    false, false, "UTF-8", "free", html -> answers.incrementAndGet());
        }
        // The post closes while those fetches are still queued or running.
        post.onSupportNavigateUp();

        // All three answers must still arrive after the post has closed.
        Ui.waitUntil("the three pages", () -> answers.get() == 3);
    }
}
