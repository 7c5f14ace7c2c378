/*
 * Drives GalleryActivity the way a post opens it: tapImage opens post 101 from its board, sends an
 * onImage call through the page's script bridge and builds the gallery from the intent the post
 * started. The tests check paging and the page counter, image loading for each page, and the
 * download, image-share and URL-share menu items with the storage permission granted or denied.
 * setUp registers LegacyMediaStore under MediaStore.AUTHORITY, points external storage at one
 * fixed temporary folder and deletes images saved by earlier tests. tearDown closes the post
 * screen. saved() lists what the download wrote, so tests can compare it with the recorded
 * MediaStore row and the shared URI.
 */
package com.norravik.vollago.page.gallery;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.github.chrisbanes.photoview.PhotoView;
import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.page.post.PostActivity;
import com.norravik.vollago.page.post.PostScreen;
import com.norravik.vollago.util.FileCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G1-G6: the gallery as a tap on a post's body image opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * The one permission both the download and the image share need, and the one these tests grant
     * or deny.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Absolute addresses of the post's two body images. They are built on StandIn.ALPHA, so they
     * match what the gallery gets after resolving a relative src.
     */
    private static final String RIDGE = StandIn.ALPHA + "img/photo/ridge.png";
    private static final String LAKE = StandIn.ALPHA + "img/photo/lake.png";

    private final Context context = RuntimeEnvironment.getApplication();
    private PostScreen screen;

    /**
     * MediaStore as a device keeps it for this app, which targets SDK 28 (legacy storage): a row
     * by file path. Robolectric's own media provider takes the scoped-storage rules of SDK 29 on.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * The list is static, so the test can read it without holding the provider instance.
         * onCreate empties it each time setUp registers a fresh provider, so rows.get(0) is always
         * the first insert of the current test.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            // Ids are 1-based row counts, so the first insert in a test returns the table URI with
            // /1 appended, the second with /2.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Nothing under test reads from the store, so only the inserts are recorded.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * One external storage for every test, with the public folders on it, as on a device:
     * FileProvider keeps the roots it resolved once for the process.
     */
    private static final Path STORAGE = Paths.get(System.getProperty("java.io.tmpdir"), "vollago-gallery-test-storage");

    @Before
    public void setUp() throws Exception {
        // The provider must be registered before any gallery is built, so the save reaches this
        // class instead of Robolectric's media provider.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        // The storage folder is fixed and outlives each test. Earlier saves are deleted here, so
        // the save test can expect exactly one file.
        for (File old : saved()) {
            old.delete();
        }
    }

    @After
    public void tearDown() throws Exception {
        // screen is only set once tapImage has run, so tests that build the gallery directly leave
        // it null.
        if (screen != null) screen.close();
    }

    /** Opens post 101 from the board and taps its body image with this src, as the page's script reports it. */
    private GalleryActivity tapImage(String src) throws Exception {
        // Each call replaces screen, so tearDown closes only the last post screen opened.
        screen = PostScreen.fromBoard(context, PostScreen.HIKE);
        PostActivity post = screen.open();
        // The src is passed as the page's script would pass it, often a path relative to the post.
        PostScreen.bridge(PostScreen.body(post), "onImage", src);
        Intent intent = PostScreen.started(post, GalleryActivity.class.getName());
        // The gallery is built from the intent the post actually started, so its extras are the
        // post's own.
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    private static String text(GalleryActivity gallery, int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    /** The shown page's view. */
    private static View page(GalleryActivity gallery) {
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        // Asks the pager's adapter for the item at the current position and returns its fragment's
        // view. The same view can then be watched while the test changes pages.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static Intent chosen(GalleryActivity gallery) {
        Intent[] chooser = new Intent[1];
        // The lambda can only capture effectively final locals, so the found chooser is kept in a
        // one-element array. The wait repeats until a chooser intent has been started.
        Ui.waitUntil("the chooser", () -> (chooser[0] = PostScreen.started(gallery, Intent.ACTION_CHOOSER)) != null);
        // The intent that was actually chosen travels inside the chooser as EXTRA_INTENT.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aBodyImageTapOpensThePagerAtThatImageAndTheCounterFollowsThePage() throws Exception {
        // The post has two body images and the tap names the second, so the pager opens at index
        // 1.
        GalleryActivity gallery = tapImage("/img/photo/lake.png");
        ViewPager pager = gallery.findViewById(R.id.viewPager);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The counter is 1-based: index 1 shows "2", and the size field carries its own " / "
        // prefix.
        assertEquals("2", text(gallery, R.id.txtCurrent));
        assertEquals(" / 2", text(gallery, R.id.txtSize));

        pager.setCurrentItem(0);
        assertEquals("1", text(gallery, R.id.txtCurrent));
    }

    @Test
    public void anImageThatFailsAfterItsPageIsGoneShowsItsErrorThere() throws Exception {
        // This test builds the gallery intent itself instead of through tapImage, so it starts the
        // server here.
        StandIn.start(context);
        // The first address points at an image the server doesn't have. That page starts loading
        // first and then fails.
        ArrayList<String> images = new ArrayList<>(Arrays.asList(StandIn.ALPHA + "img/none/missing.png", RIDGE, LAKE));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                GalleryActivity.createIntent(context, 0, StandIn.ALPHA + "site/alpha/post/101", images)).setup().get();
        // The first page's view is taken before the jump. The error is checked on that view after
        // its page has moved out of sight.
        View first = page(gallery);
        ((ViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(2, false);

        Ui.waitUntil("the failed image", () -> first.findViewById(R.id.imgError).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aGifPlaysInThePhotoViewAndOtherImagesZoom() throws Exception {
        // a 1x1 GIF kept for the first image
        byte[] gif = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
        // The GIF bytes go into FileCache's file for RIDGE before the tap. The gallery then loads
        // them from there, and the page shows a GifDrawable, not the server's PNG.
        try (FileOutputStream out = new FileOutputStream(FileCache.getFile(context, RIDGE))) {
            out.write(gif);
        }
        GalleryActivity gallery = tapImage(RIDGE);
        View shown = page(gallery);
        Ui.waitUntil("the GIF", () -> shown.findViewById(R.id.photoView).getVisibility() == View.VISIBLE);
        assertTrue(((PhotoView) shown.findViewById(R.id.photoView)).getDrawable() instanceof GifDrawable);
        // Once the GIF is drawn, the progress bar is hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.progressBar).getVisibility());

        ((ViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(1);
        View lake = page(gallery);
        Ui.waitUntil("the zoomable image", () -> lake.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A still image hides both the PhotoView and the error view. It is shown in the zoomable
        // view instead.
        assertEquals(View.GONE, lake.findViewById(R.id.photoView).getVisibility());
        assertEquals(View.GONE, lake.findViewById(R.id.imgError).getVisibility());
    }

    private static File[] saved() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.startsWith("vollago_") && name.endsWith(".jpg"));
        // listFiles returns null when the Pictures folder doesn't exist yet, which is the case
        // before the first save. Callers then get an empty array.
        return files == null ? new File[0] : files;
    }

    @Test
    public void savesTheShownImageWithThePermission() throws Exception {
        // The permission is granted before the tap, so the download runs at once without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        GalleryActivity gallery = tapImage("/img/photo/lake.png");

        shadowOf(gallery).clickMenuItem(R.id.download);
        Ui.waitUntil("the saved toast", () -> "Image saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saved().length);
        assertTrue(saved()[0].length() > 0);
        // The save registers its file in MediaStore by absolute path under the DATA column, as on
        // legacy storage. LegacyMediaStore's first recorded row must therefore name the saved
        // file.
        assertEquals(saved()[0].getAbsolutePath(), LegacyMediaStore.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void sharesTheSavedImageThroughTheFileProvider() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        GalleryActivity gallery = tapImage("/img/photo/lake.png");

        shadowOf(gallery).clickMenuItem(R.id.image_share);
        Intent send = chosen(gallery);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI, not a file path. Its last segment is the saved
        // file's name, compared on the next line.
        assertEquals("com.norravik.vollago.fileprovider", stream.getAuthority());
        assertEquals(saved()[0].getName(), stream.getLastPathSegment());
    }

    @Test
    public void sharesTheShownImagesUrlResolvedAgainstThePost() throws Exception {
        // No permission is granted, because sharing the URL writes nothing to storage.
        GalleryActivity gallery = tapImage("/img/photo/lake.png");

        shadowOf(gallery).clickMenuItem(R.id.url_share);
        Intent send = chosen(gallery);
        assertEquals("text/plain", send.getType());
        // The relative src reported by the page comes back resolved against the post address,
        // giving LAKE.
        assertEquals(LAKE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aDeniedPermissionIsToldAndNeverAskAgainLeadsToTheSettings() throws Exception {
        GalleryActivity gallery = tapImage("/img/photo/lake.png");

        // With a rationale to show, a denial only ends in a toast naming the action that asked.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(gallery).clickMenuItem(R.id.download);
        assertEquals(WRITE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand, with the same request code and permission array the
        // activity asked with.
        gallery.onRequestPermissionsResult(1024, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(String.format(context.getString(R.string.setting_sdcard_permission_denied), "[저장하기]"),
                ShadowToast.getTextOfLatestToast());

        // Without a rationale, a denial is handled as a permanent refusal. A dialog then offers to
        // open the app's settings, naming both the action and the button to press there.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        shadowOf(gallery).clickMenuItem(R.id.image_share);
        gallery.onRequestPermissionsResult(1024, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(Ui.withText(alert.getWindow().getDecorView(),
                String.format(context.getString(R.string.setting_sdcard_permission_reject_message), "[이미지 공유하기]", "[저장]")));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the settings intent started by the positive button has been
        // sent before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = PostScreen.started(gallery, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings page is opened for this app's own package through a package: URI.
        assertEquals(Uri.parse("package:" + context.getPackageName()), settings.getData());
    }
}
