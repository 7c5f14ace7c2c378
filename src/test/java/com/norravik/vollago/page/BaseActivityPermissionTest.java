/*
 * Checks how BaseActivity.askPermissions reports back through PermissionCallback. Permissions
 * already held come back granted at once, while the answer to a real request is split three ways.
 * Robolectric's shadows grant permissions and fake the rationale flag. The callback appends one
 * line per call to calls, so both the order and the grouping of the calls are compared as a single
 * list.
 */
package com.norravik.vollago.page;

import android.Manifest;
import android.content.pm.PackageManager;

import com.norravik.vollago.util.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityPermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * One entry per callback call in call order, e.g. "granted [android.permission.CAMERA]". JUnit
     * builds a new instance for each test, so the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onGranted(String... permissions) {
            calls.add("granted " + Arrays.toString(permissions));
        }

        @Override
        public void onDenied(String... permissions) {
            calls.add("denied " + Arrays.toString(permissions));
        }

        @Override
        public void onNeverAskAgain(String... permissions) {
            calls.add("never " + Arrays.toString(permissions));
        }
    };

    @Test
    public void heldPermissionsAreGrantedAtOnce() {
        // Granted before the activity is built, so askPermissions finds WRITE already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        activity.askPermissions(callback, WRITE);

        assertEquals(Arrays.asList("granted [" + WRITE + "]"), calls);
    }

    @Test
    public void answerIsSplitIntoGrantedDeniedAndNeverAskAgain() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Only READ gets the rationale flag. That flag is what separates a denied READ, reported
        // as denied, from a denied WRITE, reported as never ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);

        activity.askPermissions(callback, CAMERA, READ, WRITE);
        // Shows that a request actually went out. No system dialog is shown in Robolectric, so the
        // answer is delivered by hand below.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(1024, new String[] { CAMERA, READ, WRITE },
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED });

        // The three answers arrive as three calls, one per outcome, each carrying only its own
        // permission.
        assertEquals(Arrays.asList("granted [" + CAMERA + "]", "denied [" + READ + "]",
                "never [" + WRITE + "]"), calls);
    }
}
