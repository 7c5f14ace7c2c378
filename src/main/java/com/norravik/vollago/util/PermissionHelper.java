/*
 * Checks that an activity holds a set of runtime permissions and requests them when it does not.
 * The callback interface carries the sorted answer back to whoever asked.
 */
package com.norravik.vollago.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper
{
	/**
	 * Gets the permissions of one request, split by BaseActivity into granted ones, denied ones
	 * that may still be asked for, and denied ones the user asked never to be asked for again.
	 */
	public interface PermissionCallback
	{
		void onGranted(String... permissions);

		void onDenied(String... permissions);

		void onNeverAskAgain(String... permissions);
	}

	/**
	 * True when every permission is held already. Otherwise all of them are requested with
	 * requestCode, and the answer comes to the activity's onRequestPermissionsResult.
	 */
	public static boolean checkPermissions(Activity activity, int requestCode, String... permissions)
	{
		// An empty list returns true without any request.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				// Every listed permission is requested, including those already held, and the loop
				// ends at the first missing one. With CAMERA held and storage not, both are
				// requested and the method returns false.
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
				return false;
			}
		}

		return true;
	}
}
