/*
 * Answers whether ads may show: the feature check always allows them and stores the app context,
 * and an ad unit counts only when its id string resource is not empty.
 */
package com.norravik.vollago.util;

import android.content.Context;
import android.text.TextUtils;

public class AdUtils
{
	/**
	 * Static and overwritten by every isEnabled(Context) call; null until the first one.
	 */
	private static Context appContext;

	/**
	 * The ad feature is on in this build. The context is kept for isEnabled(int).
	 */
	public static boolean isEnabled(Context context)
	{
		appContext = context.getApplicationContext();
		return true;
	}

	/**
	 * True when the ad unit's id string is not empty. It is false until isEnabled(Context) has
	 * given a context to read the string with.
	 */
	public static boolean isEnabled(int adUnitResId)
	{
		return appContext != null && !TextUtils.isEmpty(appContext.getString(adUnitResId));
	}
}
