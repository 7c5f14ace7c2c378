/*
 * Sets up app-wide state once at start and builds the time header the API calls send.
 */
package com.norravik.vollago;

import android.app.Application;

import com.norravik.vollago.store.LocalCache;
import com.norravik.vollago.store.UserSetting;

/**
 * The manifest's application class; screens reach it by casting getApplicationContext().
 */
public class VollagoApplication extends Application
{
	/**
	 * The app starts here: the stored font family fills Typekit, which every screen's
	 * TypekitContextWrapper reads.
	 */
	@Override
	public void onCreate()
	{
		// The framework's setup must finish before the settings store is read with this context.
		super.onCreate();
		// Reads the saved font index back and applies it, so the font is in place before the first
		// activity draws.
		UserSetting.setFontFamily(this, UserSetting.getFontFamilyIndex(this));
	}

	/**
	 * The voltok header of the API calls: the server's time in seconds, the device clock moved by
	 * the gap LocalCache keeps.
	 */
	public String getApiToken()
	{
		// Integer division drops the milliseconds. For example, 1,000,000,500 ms with a gap of 30
		// gives "1000030".
		return String.valueOf(System.currentTimeMillis() / 1000L + LocalCache.getTimestampGap(this));
	}
}
