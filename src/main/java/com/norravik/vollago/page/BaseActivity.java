/*
 * Shared base for the app's swipe-to-go-back screens. Before any view exists it rescales fonts
 * from the user setting and wraps the context for Typekit fonts. onCreate then sets fullscreen
 * flags and the theme before the superclass builds its content. onResume refreshes the swipe edge
 * and sensitivity and reports the screen name to Firebase Analytics. One runtime permission flow
 * is also built in: askPermissions stores a callback and requests code 1024, and
 * onRequestPermissionsResult splits the answer into granted, denied and never-ask-again groups.
 * Subclasses use findView and applyThemeColor to look up and tint the toolbar, status and tab
 * views.
 */
package com.norravik.vollago.page;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norravik.vollago.R;
import com.norravik.vollago.store.UserSetting;
import com.norravik.vollago.util.FontUtils;
import com.norravik.vollago.util.PermissionHelper;
import com.norravik.vollago.util.ThemeUtils;
import com.tsengvn.typekit.TypekitContextWrapper;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {
    /**
     * Set in onCreate; onResume uses it, so it relies on onCreate having run first.
     */
    protected FirebaseAnalytics analytics;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the font scale must be applied here for the
        // first inflated layout to use it.
        Context context = applyFontScale(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and setTheme only take effect if they are set before the superclass creates
        // the window content.
        applyWindowStyle();

        super.onCreate(savedInstanceState);

        onCreateHook();

        analytics = FirebaseAnalytics.getInstance(this);

        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    private ContextWrapper applyFontScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        configuration.fontScale = UserSetting.getFontScale(context);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // scaledDensity is set by hand so sp sizes follow the chosen scale; for example, density
        // 3.0 and font scale 1.2 give 3.6 pixels per sp.
        metrics.scaledDensity = configuration.fontScale * metrics.density;

        // createConfigurationContext exists from API 17; older versions update the existing
        // resources in place instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(configuration);
        } else {
            context.getResources().updateConfiguration(configuration, metrics);
        }

        return TypekitContextWrapper.wrap(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An edge size equal to the screen width lets a back swipe start anywhere across the
        // screen, not only at the left edge.
        getSwipeBackLayout().setEdgeSize(getResources().getDisplayMetrics().widthPixels);
        getSwipeBackLayout().setSensitivity(this, UserSetting.getSwipeSensitivity(this));

        onResumeHook();

        // 화면별 사용자 행동 수집
        switch (getClass().getSimpleName()) {
            // Matching is on the simple class name, so a subclass of either screen falls to the
            // default branch and reports its own name.
            case "BoardActivity":
                analytics.setCurrentScreen(this, "list", null /* class override */);
                break;
            case "PostActivity":
                analytics.setCurrentScreen(this, "detail", null /* class override */);
                break;
            default:
                analytics.setCurrentScreen(this, getClass().getSimpleName(), null /* class override */);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        onTeardownHook();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The hook runs in onPause and again here, so anything it does must tolerate being called
        // twice.
        onTeardownHook();
    }

    // 허용된 권한과 거부된 권한을 나눠서 콜백으로 알린다.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionCallback == null)
            return;

        // 1024 is the request code askPermissions passes to PermissionHelper; results for any
        // other code are ignored.
        if (requestCode == 1024) {
            List<String> allowed = new ArrayList();
            List<String> denied  = new ArrayList();

            // grantResults is read with the same index as permissions, so the two arrays are taken
            // to be the same length.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allowed.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                }
            }

            // When everything is granted, the original array is reported once. Otherwise each
            // non-empty group gets its own call. For example, three permissions with one granted,
            // one refused with rationale and one permanently refused give three callbacks.
            if (grantResults.length == allowed.size()) {
                permissionCallback.onGranted(permissions);
            } else {
                if (!allowed.isEmpty())
                    permissionCallback.onGranted(allowed.toArray(new String[allowed.size()]));

                List<String> deniedWithRationale = new ArrayList();
                List<String> neverAskAgain = new ArrayList();
                for (String permission : denied) {
                    // After a denial, a false answer means the user chose not to be asked again,
                    // so that permission is sorted into neverAskAgain.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        deniedWithRationale.add(permission);
                    } else {
                        neverAskAgain.add(permission);
                    }
                }

                if (!deniedWithRationale.isEmpty())
                    permissionCallback.onDenied(deniedWithRationale.toArray(new String[deniedWithRationale.size()]));

                if (!neverAskAgain.isEmpty())
                    permissionCallback.onNeverAskAgain(neverAskAgain.toArray(new String[neverAskAgain.size()]));
            }
        }
    }

    private PermissionHelper.PermissionCallback permissionCallback;

    public final void askPermissions(PermissionHelper.PermissionCallback callback, String... permissions) {
        // The callback is stored even when it is null, which clears any earlier one and makes
        // later results be ignored.
        permissionCallback = callback;
        if (callback == null)
            return;

        // A true result reports success at once; otherwise only onRequestPermissionsResult with
        // code 1024 can call the callback.
        if (PermissionHelper.checkPermissions(this, 1024, permissions)) {
            callback.onGranted(permissions);
        }
    }

    protected <T extends View> T findView(int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) super.findViewById(id);
    }

    /**
     * The step a screen runs before it restarts itself after a setting change: the theme values
     * are resolved again.
     */
    protected void beforeRestart() {
        ThemeUtils.clearCache();
    }

    protected void applyWindowStyle() {
        // Only bits inside the mask change, so the non-fullscreen branch simply clears
        // FLAG_FULLSCREEN.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                UserSetting.isFullscreen(this)
                ? WindowManager.LayoutParams.FLAG_FULLSCREEN
                : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // The theme cache is cleared first so getThemeResId reads the current setting.
        ThemeUtils.clearCache();

        setTheme(ThemeUtils.getThemeResId(this));
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        if (UserSetting.isNightTheme(this)) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
    }

    protected void applyThemeColor(int themeColor) {
        // There is no null check, so a subclass must have set a support action bar before calling
        // this.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));

        // Each themed view is optional; a layout without a given id just skips that step.
        CollapsingToolbarLayout layoutCollapsingToolbar = findView(R.id.layoutCollapsingToolbar);
        if (layoutCollapsingToolbar != null) {
            layoutCollapsingToolbar.setStatusBarScrimColor(themeColor);
            layoutCollapsingToolbar.setContentScrimColor(themeColor);
        }

        View viewStatus = findView(R.id.viewStatus);
        if (viewStatus != null) {
            if (UserSetting.isFullscreen(this)) {
                viewStatus.setVisibility(View.GONE);
            }  else {
                // The spacer takes the status bar's height because the layout-fullscreen flags let
                // content draw underneath the status bar.
                viewStatus.getLayoutParams().height = (int) ThemeUtils.getStatusBarHeight(this);
                viewStatus.setVisibility(View.VISIBLE);
                viewStatus.setBackgroundColor(themeColor);
            }
        }

        Toolbar toolbar = findView(R.id.toolbar);
        if (toolbar != null) FontUtils.applyFontToViews(toolbar);

        View tabLayout = findView(R.id.tabLayout);
        if (tabLayout != null) tabLayout.setBackgroundColor(themeColor);
    }

    private void onCreateHook() {
    }

    private void onTeardownHook() {
    }

    private void onResumeHook() {

    }
}
