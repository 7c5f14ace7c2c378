package com.norravik.vollago.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class AdUtils
{
	private static Context appContext;

	/**
	 * Ads are asked for only while the device is online. The context is kept for
	 * isEnabled(int).
	 */
	public static boolean isEnabled(Context context)
	{
		appContext = context.getApplicationContext();

		ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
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
