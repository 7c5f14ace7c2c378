/*
 * Shows the app's settings as one list of section titles, info rows, check rows and a label, and
 * turns taps on those rows into saved user settings. onCreate registers a view holder and layout
 * for each row type, then fills the adapter from stored UserSetting values. onItemClick dispatches
 * by row type and title resource id to pickers and toggles, which write the setting back and
 * either refresh the row or call restart to relaunch this screen. finish returns the intent, with
 * any "site" or "font" flag put on it, as the result, and the two static helpers read those flags.
 */
package com.norravik.vollago.page.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.upgrade.Navigator;
import com.norravik.vollago.upgrade.UpgradeScreen;
import com.norravik.vollago.page.BaseActivity;
import com.norravik.vollago.model.Site;
import com.norravik.vollago.page.setting.row.CheckItem;
import com.norravik.vollago.page.setting.row.CheckViewHolder;
import com.norravik.vollago.page.setting.row.InfoItem;
import com.norravik.vollago.page.setting.row.InfoViewHolder;
import com.norravik.vollago.page.setting.row.LabelItem;
import com.norravik.vollago.page.setting.row.LabelViewHolder;
import com.norravik.vollago.page.setting.row.ResourceInfoItem;
import com.norravik.vollago.page.setting.row.ResourceInfoViewHolder;
import com.norravik.vollago.page.setting.row.TitleItem;
import com.norravik.vollago.page.setting.row.TitleViewHolder;
import com.norravik.vollago.page.setting.site.SiteSettingActivity;
import com.norravik.vollago.store.UserSetting;
import com.norravik.vollago.util.Dialogs;
import com.norravik.vollago.util.Dialogs.ButtonSpec;
import com.norravik.vollago.util.FontUtils;
import com.norravik.vollago.util.ListDecorations;
import com.norravik.vollago.util.PermissionHelper.PermissionCallback;
import com.scglab.common.listadapter.RendererAdapter;
import com.scglab.common.listadapter.RendererFactory;
import com.scglab.common.listadapter.RendererListener;
import com.scglab.common.listadapter.TypeCaster;

public class SettingActivity extends BaseActivity implements RendererListener {
    /**
     * Created in setupList and used by addRows, the picker callbacks and onItemClick, which add
     * rows or call update after changing a row in place.
     */
    private RendererAdapter adapter;

    /**
     * Lets a caller check a result intent for the "site" flag, which onItemClick puts on this
     * screen's intent when site settings are opened; a null intent gives false.
     */
    public static boolean isSiteSetting(Intent intent) {
        if (intent == null) {
            return false;
        }

        return intent.getBooleanExtra("site", false);
    }

    /**
     * True only when the "font" extra was set, which restart sets before finishing. A null
     * intent gives false.
     */
    public static boolean isFontSetting(Intent intent) {
        if (intent == null) {
            return false;
        }

        return intent.getBooleanExtra("font", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler);
        Toolbar toolbar = findView(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyThemeColor(new Site().getConfig(this).getColor());

        // setupList must run first: it creates the adapter that addRows fills.
        setupList();
        addRows();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent makes data.getData() throw, and the catch turns that, like any
        // failure inside downloadFont, into the not-found toast; resultCode is not checked.
        super.onActivityResult(requestCode, resultCode, data);

        // 1024: font file chooser
        if (requestCode == 1024) {
            try {
                boolean download = FontUtils.downloadFont(this, data.getData());
                // Only a true return switches the font and restarts; false leaves the setting
                // unchanged and shows nothing.
                if (download) {
                    // font family 4 is the downloaded font
                    UserSetting.setFontFamily(this, 4);
                    restart();
                }
            } catch (Exception ex) {
                Dialogs.showToast(this, R.string.setting_downloaded_font_not_found);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared Navigator, which onItemClick uses to open the upgrade screen, before
        // the activity is torn down.
        Navigator.getInstance().release();

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Returns the current intent as the result so the caller sees the "site" and "font" extras
        // added by onItemClick and restart; the up button and restart both end here.
        setResult(Activity.RESULT_OK, getIntent());

        super.finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Every row type added in addRows needs its view holder registered here with a layout.
     */
    private void setupList() {
        RendererFactory factory = new RendererFactory();
        factory.register(TitleViewHolder.class, R.layout.renderer_setting_header);
        factory.register(ResourceInfoViewHolder.class, R.layout.renderer_setting);
        factory.register(InfoViewHolder.class, R.layout.renderer_setting_iap);
        factory.register(CheckViewHolder.class, R.layout.renderer_setting_check);
        factory.register(LabelViewHolder.class, R.layout.renderer_setting_version);

        // The activity itself is the listener, so row taps arrive in onItemClick.
        adapter = new RendererAdapter(factory);
        adapter.setListener(this);

        RecyclerView recyclerView = findView(R.id.recyclerView);
        ListDecorations.addDivider(recyclerView, R.drawable.list_divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void addRows() {
        // Rows are added in display order; onItemClick tells them apart by type and title resource
        // id rather than position, so reordering rows here needs no change there.
        adapter.add(new TitleItem("사이트"));
        adapter.add(new ResourceInfoItem(R.string.setting_site_col_count,
                String.format(getString(R.string.setting_site_col_count_value), UserSetting.getSiteColCount(this))));
        // A stored row count of 0 shows the "all" text instead of a number, matching index 0 in
        // showRowCountDialog.
        int siteRowCount = UserSetting.getSiteRowCount(this);
        if (siteRowCount > 0) {
            adapter.add(new ResourceInfoItem(R.string.setting_site_row_count,
                    String.format(getString(R.string.setting_site_row_count_value), siteRowCount)));
        } else {
            adapter.add(new ResourceInfoItem(R.string.setting_site_row_count,
                    getString(R.string.setting_site_row_count_all)));
        }
        adapter.add(new TitleItem("스와이프"));
        adapter.add(new CheckItem(R.string.setting_swipe_back_button, UserSetting.isSwipeBackButton(this)));
        // Sensitivity is stored as a fraction and shown as a percent truncated by the int cast,
        // e.g. 0.5 becomes "50%", in the same form as the labels showSwipeDialog offers.
        adapter.add(new ResourceInfoItem(R.string.setting_swipe_sensitivity,
                (int) (UserSetting.getSwipeSensitivity(this) * 100) + "%"));
        adapter.add(new TitleItem("디스플레이"));
        // The stored theme index is used directly as a position in the name array, so it must stay
        // within that array's bounds; the font family index below works the same way.
        adapter.add(new ResourceInfoItem(R.string.setting_theme_day,
                UserSetting.getDayThemeName()[UserSetting.getDayTheme(this)]));
        adapter.add(new ResourceInfoItem(R.string.setting_theme_night,
                UserSetting.getNightThemeName()[UserSetting.getNightTheme(this)]));
        adapter.add(new ResourceInfoItem(R.string.setting_font_family,
                UserSetting.getFontFamilyNameList()[UserSetting.getFontFamilyIndex(this)]));
        adapter.add(new ResourceInfoItem(R.string.setting_font_scale, "x" + UserSetting.getFontScale(this)));
        adapter.add(new CheckItem(R.string.setting_read_post_alpha, UserSetting.isReadPostAlpha(this)));
        adapter.add(new CheckItem(R.string.setting_fullscreen, UserSetting.isFullscreen(this)));
        adapter.add(new TitleItem("기타"));
        // This row has no info text; tapping it opens the site settings screen.
        adapter.add(new ResourceInfoItem(R.string.setting_site));
        adapter.add(new CheckItem(R.string.setting_data_save, UserSetting.getDataSave(this)));
        adapter.add(new CheckItem(R.string.setting_side_auto_open, UserSetting.isSideMenuAutoOpen(this)));
        adapter.add(new LabelItem("v.1.4.8"));
    }

    /**
     * Order matters: beforeRestart runs first, the "font" extra goes on the intent before finish
     * so it is in the result finish sets, and the same intent then starts a new instance, which
     * also carries the flag and reports it when it finishes.
     */
    public void restart() {
        beforeRestart();

        setIntent(getIntent().putExtra("font", true));
        finish();
        startActivity(getIntent());
    }

    private void showColCountDialog(final ResourceInfoItem resourceItem) {
        // The three choices map to 4, 5 and 6 columns; the picker index plus 4 is what gets
        // stored.
        final String[] items = new String[]{
                String.format(getString(R.string.setting_site_col_count_value), 4),
                String.format(getString(R.string.setting_site_col_count_value), 5),
                String.format(getString(R.string.setting_site_col_count_value), 6)
        };

        Dialogs.showListPicker(this,
                getString(resourceItem.getTitleRes()) + "  (" + resourceItem.getInfo() + ")",
                items,
                value -> {
                    int selected = (int) value;

                    // Example: picking the second entry gives index 1, stored as 5 columns, and
                    // that entry's label becomes the row's info text.
                    UserSetting.setSiteColCount(this, selected + 4);

                    resourceItem.setInfo(items[selected]);

                    // Refreshes just this row; this setting does not restart the screen.
                    adapter.update(resourceItem);
                });
    }

    private void showRowCountDialog(final ResourceInfoItem resourceItem) {
        final String[] items = new String[]{
                getString(R.string.setting_site_row_count_all),
                String.format(getString(R.string.setting_site_row_count_value), 1),
                String.format(getString(R.string.setting_site_row_count_value), 2),
                String.format(getString(R.string.setting_site_row_count_value), 3),
                String.format(getString(R.string.setting_site_row_count_value), 4),
                String.format(getString(R.string.setting_site_row_count_value), 5)
        };
        Dialogs.showListPicker(this,
                getString(resourceItem.getTitleRes()) + "  (" + resourceItem.getInfo() + ")",
                items,
                value -> {
                    int selected = (int) value;
                    // The index is stored as is: 0 means all rows, and 1..5 are row counts. This
                    // matches the siteRowCount > 0 check in addRows.
                    UserSetting.setSiteRowCount(this, selected);

                    resourceItem.setInfo(items[selected]);

                    adapter.update(resourceItem);
                });
    }

    private void showThemeDialog(final ResourceInfoItem resourceItem, final boolean day) {
        // Uses the same name arrays that addRows indexes, so any picked index is a valid stored
        // value.
        final String[] items = day ? UserSetting.getDayThemeName() : UserSetting.getNightThemeName();
        Dialogs.showListPicker(this,
                getString(day ? R.string.setting_theme_day : R.string.setting_theme_night)
                        + "  (" + resourceItem.getInfo() + ")",
                items,
                value -> {
                    int selected = (int) value;

                    if (day) {
                        UserSetting.setDayTheme(this, selected);
                    } else {
                        UserSetting.setNightTheme(this, selected);
                    }

                    // The row is not updated here; restart rebuilds the whole list from the new
                    // setting.
                    restart();
                });
    }

    private void showSwipeDialog(final ResourceInfoItem resourceItem) {
        // Eleven steps from 0% to 100%; index i is stored as i times 0.1, e.g. index 5 as 0.5, and
        // its label becomes the row's info text.
        final String[] items = new String[]{
                "0%", "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%"
        };
        Dialogs.showListPicker(this,
                getString(resourceItem.getTitleRes()) + "  (" + resourceItem.getInfo() + ")",
                items,
                value -> {
                    int selected = (int) value;

                    UserSetting.setSwipeSensitivity(this, selected * 0.1f);

                    resourceItem.setInfo(items[selected]);

                    adapter.update(resourceItem);
                });
    }

    private void requestStoragePermission() {
        // Asks for READ_EXTERNAL_STORAGE before the font file chooser can open; each callback
        // below handles one outcome of the request.
        askPermissions(new PermissionCallback() {
            @Override
            public void onGranted(String... permissions) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                // Any MIME type may be picked; the result returns with request code 1024 to
                // onActivityResult, which hands the chosen Uri to downloadFont.
                startActivityForResult(Intent.createChooser(intent, "Select"), 1024);
            }

            @Override
            public void onDenied(String... permissions) {
                Dialogs.showToast(SettingActivity.this,
                        String.format(getString(R.string.setting_sdcard_permission_denied), "[다운로드 폰트]"));
            }

            @Override
            public void onNeverAskAgain(String... permissions) {
                // Once the system will no longer prompt, access can only be granted from the app's
                // details page, which the first button opens; the close button's handler does
                // nothing.
                Dialogs.showAlert(
                        SettingActivity.this,
                        getString(R.string.setting_sdcard_permission_reject_title),
                        String.format(getString(R.string.setting_sdcard_permission_reject_message),
                                "[다운로드 폰트]", "[저장]"),
                        true,
                        new ButtonSpec[]{
                                new ButtonSpec(getString(R.string.setting),
                                        (dialog, which) -> {
                                            Intent myAppSettings = new Intent();
                                            myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The package: URI points the details settings screen
                                            // at this app; the flags start it in a new task, keep
                                            // it out of history and exclude it from recents.
                                            myAppSettings.setData(Uri.parse("package:" + getPackageName()));
                                            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(myAppSettings);
                                        }),
                                new ButtonSpec(getString(R.string.close),
                                        (dialog, which) -> {
                                        })});
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onItemClick(Object item, View view) {
        // Row types are tried in turn, and the code treats a null from the cast as "not this
        // type"; an InfoItem opens the upgrade screen and returns at once.
        InfoItem infoItem = TypeCaster.getInstance().cast(InfoItem.class, item);
        if (infoItem != null) {
            Navigator.getInstance().navigate(this, new UpgradeScreen());
            return;
        }

        final ResourceInfoItem resourceItem = TypeCaster.getInstance().cast(ResourceInfoItem.class, item);
        if (resourceItem != null) {
            // Info rows are told apart by their title resource id; an id not listed here does
            // nothing.
            switch (resourceItem.getTitleRes()) {
                case R.string.setting_font_family:
                    Dialogs.showFontFamilyPicker(this,
                            selected -> {
                                // font family 4 is the downloaded font, picked from storage
                                if (selected == 4) {
                                    requestStoragePermission();
                                } else {
                                    UserSetting.setFontFamily(SettingActivity.this, selected);
                                    restart();
                                }
                            });
                    break;
                case R.string.setting_font_scale:
                    // The chosen scale is saved and the screen relaunched, so addRows rebuilds the
                    // row text from the new value.
                    Dialogs.showFontScalePicker(this,
                            scale -> {
                                UserSetting.setFontScale(SettingActivity.this, scale);

                                restart();
                            });
                    break;
                case R.string.setting_site:
                    // Marks the intent so that when this screen later finishes, isSiteSetting on
                    // the result reports that site settings were opened.
                    setIntent(getIntent().putExtra("site", true));
                    startActivity(new Intent(this, SiteSettingActivity.class));
                    break;
                case R.string.setting_site_col_count:
                    showColCountDialog(resourceItem);
                    break;
                case R.string.setting_site_row_count:
                    showRowCountDialog(resourceItem);
                    break;
                case R.string.setting_swipe_sensitivity:
                    showSwipeDialog(resourceItem);
                    break;

                case R.string.setting_theme_day:
                    showThemeDialog(resourceItem, true);
                    break;
                case R.string.setting_theme_night:
                    showThemeDialog(resourceItem, false);
                    break;
            }
        }

        // Reached for every item other than an InfoItem, since the ResourceInfoItem branch does
        // not return.
        final CheckItem checkItem = TypeCaster.getInstance().cast(CheckItem.class, item);
        if (checkItem != null) {
            // Each case reads the stored value, flips it and saves it; enabled holds the new value
            // and stays false for an id not listed, which then shows the off message.
            boolean restart = false;
            boolean enabled = false;

            switch (checkItem.getTitleRes()) {
                case R.string.setting_data_save:
                    enabled = !UserSetting.getDataSave(this);
                    UserSetting.setDataSave(this, enabled);
                    break;
                case R.string.setting_read_post_alpha:
                    enabled = !UserSetting.isReadPostAlpha(this);
                    UserSetting.setReadPostAlpha(this, enabled);
                    // Only this setting and fullscreen set restart; the other toggles just update
                    // the row.
                    restart = true;
                    break;
                case R.string.setting_fullscreen:
                    enabled = !UserSetting.isFullscreen(this);
                    UserSetting.setFullscreen(this, enabled);
                    restart = true;
                    break;
                case R.string.setting_side_auto_open:
                    enabled = !UserSetting.isSideMenuAutoOpen(this);
                    UserSetting.setSideMenuAutoOpen(this, enabled);
                    break;
                case R.string.setting_swipe_back_button:
                    enabled = !UserSetting.isSwipeBackButton(this);
                    UserSetting.setSwipeBackButton(this, enabled);
                    break;
            }

            // restart runs before the toast and row update below, so for these two settings the
            // toast and toggle happen on the instance that is finishing.
            if (restart) {
                restart();
            }

            String message;
            // The on or off format string is filled with the row's title text, so the message
            // names the setting.
            if (enabled) {
                message = String.format(getString(R.string.setting_config_on), getString(checkItem.getTitleRes()));
            } else {
                message = String.format(getString(R.string.setting_config_off), getString(checkItem.getTitleRes()));
            }

            Dialogs.showToast(this, message);

            // Flips the row's own checked state, which started from the stored value in addRows,
            // and redraws it.
            checkItem.toggle();
            adapter.update(checkItem);
        }
    }

    /**
     * Child-view clicks and long clicks are not acted on.
     */
    @Override
    public void onChildClick(Object item, View view, int viewId) {
    }

    @Override
    public void onItemLongClick(Object item, View view) {
    }

    @Override
    public void onChildLongClick(Object item, View view, int viewId) {
    }
}
