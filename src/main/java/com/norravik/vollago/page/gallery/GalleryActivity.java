/*
 * Shows a swipeable, full-screen gallery of image URLs passed in through an Intent, and saves or
 * shares the image on screen. loadImageUrls resolves relative entries against the "BASE_URL" extra
 * and hands the list to setupPager. Its ViewPager adapter builds one GalleryImageFragment per URL.
 * onPageSelected keeps currentIndex in step with the visible page. The download and image-share
 * menu items set shareAfterSave and ask for storage permission. The PermissionHelper callbacks
 * then either save the current image (and optionally share it) or explain the refusal.
 */
package com.norravik.vollago.page.gallery;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norravik.vollago.R;
import com.norravik.vollago.net.GlideManagers;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.FileCache;
import com.norravik.vollago.util.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PermissionHelper.PermissionCallback {
    private TextView currentIndexView;
    private TextView totalCountView;

    /**
     * Set once by setupPager and read by the adapter, the menu actions and onGranted. It stays
     * null if the list could not be built, in which case the activity finishes.
     */
    private ArrayList<String> imageUrls;
    /**
     * Changed only by onPageSelected; saving and both share actions read imageUrls at this position.
     */
    private int currentIndex;
    /**
     * Read later by the permission callbacks, so it must be set before permissions
     * are asked for.
     */
    private boolean shareAfterSave;


    /**
     * Builds the launch Intent. The extra keys "index", "BASE_URL" and "LIST" must match the reads
     * in loadImageUrls, onGranted and the adapter. referer serves both as the base for relative
     * file names and as the Referer header on image requests.
     */
    public static Intent createIntent(Context context, int firstImageIndex, String referer, ArrayList<String> filenameList) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("index", firstImageIndex);
        intent.putExtra("BASE_URL", referer);
        intent.putStringArrayListExtra("LIST", filenameList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        currentIndexView = (TextView) findView(R.id.txtCurrent);
        totalCountView = (TextView) findView(R.id.txtSize);

        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        applyThemeColor(Color.BLACK);
        setTitle("");

        getWindow().setNavigationBarColor(Color.BLACK);
        loadImageUrls();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swipe-back is turned off on every resume so horizontal drags reach the ViewPager instead
        // of closing the activity.
        getSwipeBackLayout().setEnableGesture(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void finish() {
        // The fade transition is set here, right after super.finish(), so it applies on every exit
        // path: the up button, the back key, and the early finish when the list is missing.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Download and image share differ only in shareAfterSave, which must be set before
        // askPermissions because onGranted, onDenied and onNeverAskAgain read it. URL share needs
        // no permission and sends the current absolute URL as plain text.
        switch(item.getItemId()) {
            case R.id.download:
                shareAfterSave = false;
                askPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.image_share:
                shareAfterSave = true;
                askPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.url_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, imageUrls.get(currentIndex));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources()
                        .getText(R.string.url_share)));
                break;
        }
        // Returning the superclass result lets unhandled items, such as home, fall through to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    private void loadImageUrls() {
        ArrayList<String> filenameList = getIntent().getStringArrayListExtra("LIST");
        // Defaults to -1 when the extra is missing.
        int index = getIntent().getIntExtra("index", -1);

        if (filenameList != null && !filenameList.isEmpty()) {
            try {
                // Each entry that lacks "http" is resolved against the base. For example,
                // ".../board/view" with "img/a.jpg" gives ".../board/img/a.jpg".
                URL baseUrl = new URL(getIntent().getStringExtra("BASE_URL"));
                for (int i = 0; i < filenameList.size(); i++)
                    if (!filenameList.get(i).contains("http"))//절대경로가 아닐때
                        filenameList.set(i, new URL(baseUrl, filenameList.get(i)).toString());
            }
            catch (MalformedURLException e) {
                // Any malformed URL, whether the base or an entry, discards the whole list, so the
                // check below shows the error toast and closes the activity.
                filenameList = null;
            }
        }

        if (filenameList == null || filenameList.isEmpty()) {
            Dialogs.showToast(this, R.string.gallery_error_no_list);
            finish();
        }
        else {
            setupPager(index, filenameList);
        }
    }

    private void setupPager(int index, ArrayList<String> filenameList) {
        // Positions are 0-based but the counter is 1-based; for example, index 2 of 5 shows "3 /
        // 5".
        currentIndexView.setText(String.valueOf(index + 1));
        totalCountView.setText(" / " + filenameList.size());

        imageUrls = filenameList;
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager) findView(R.id.viewPager);
        // The listener is registered before setAdapter and setCurrentItem so the jump to the
        // starting page reaches onPageSelected and sets currentIndex. When the start is page 0 no
        // callback fires, and currentIndex keeps its default of 0.
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        currentIndexView.setText(String.valueOf(position + 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onGranted(String... permissions) {
        // Works on whichever page is showing when permission arrives. It loads from the app's file
        // cache when the image is there; otherwise it fetches over the network with the same
        // Referer header the pages use.
        File cachedFile = FileCache.getCachedFile(this, imageUrls.get(currentIndex));

        GlideUrl glideUrl = null;
        if (cachedFile == null) {
            LazyHeaders.Builder builder = new LazyHeaders.Builder()
                    .addHeader("Referer", getIntent().getStringExtra("BASE_URL"));
            glideUrl = new GlideUrl(imageUrls.get(currentIndex), builder.build());
        }

        GlideManagers.with(this).asBitmap()
                .load(cachedFile == null ? glideUrl : cachedFile)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Creates the public Pictures folder if needed, then writes the bitmap as
                        // a JPEG at quality 100 under a timestamped name, so repeated saves do not
                        // overwrite each other.
                        File targetFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        if (!targetFolder.isDirectory())
                            targetFolder.mkdirs();

                        File outputFile = new File(targetFolder, "vollago_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream stream = null;
                        boolean result = false;
                        try {
                            stream = new FileOutputStream(outputFile);
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            result = true;
                        }
                        catch (Exception e) {
                            result = false;
                        }
                        finally {
                            try {
                                if (stream != null)
                                    stream.close();
                            }
                            catch (IOException e) {

                            }
                        }
                        if (result) {
                            // Inserting the path into MediaStore makes the new file show up in
                            // gallery apps. This runs only after a successful write.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, outputFile.getAbsolutePath());
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Dialogs.showToast(GalleryActivity.this, R.string.message_save_file);
                            if (shareAfterSave) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("image/jpeg");
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        FileProvider.getUriForFile(GalleryActivity.this, "com.norravik.vollago.fileprovider", outputFile));
                                startActivity(Intent.createChooser(intent, getString(R.string.image_share)));
                            }
                        }
                        else {
                            Dialogs.showToast(GalleryActivity.this, R.string.message_error_save_file);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A failed load shows the same message as a failed write.
                        Dialogs.showToast(GalleryActivity.this, R.string.message_error_save_file);
                    }
                });
    }

    @Override
    public void onDenied(String... permissions) {
        // The permission-denied text is formatted with a label naming the action that was refused,
        // chosen by shareAfterSave.
        Dialogs.showToast(this, String.format(getString(R.string
                .setting_sdcard_permission_denied), shareAfterSave ? "[이미지 공유하기]" : "[저장하기]"));
    }

    @Override
    public void onNeverAskAgain(String... permissions) {
        // Shown once the user has chosen never to be asked again. The settings button opens this
        // app's details page in a new task that is left out of history and recents. The close
        // button does nothing but dismiss the dialog.
        Dialogs.showAlert(this, getString(R.string.setting_sdcard_permission_reject_title),
                String.format(getString(R.string.setting_sdcard_permission_reject_message), shareAfterSave ? "[이미지 공유하기]" : "[저장하기]", "[저장]"),
                true,
                new Dialogs.ButtonSpec[]{
                new Dialogs.ButtonSpec(getString(R.string.setting), (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }),
                new Dialogs.ButtonSpec(getString(R.string.close), (dialog, which) -> {})});
    }

    /**
     * FragmentStatePagerAdapter keeps only the state of off-screen pages, not their full
     * fragments, which helps with long image lists.
     */
    public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the original base URL as its Referer and the already-resolved
            // absolute image URL.
            return GalleryImageFragment.newInstance(getIntent().getStringExtra("BASE_URL"), imageUrls.get(position));
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }
    }
}
