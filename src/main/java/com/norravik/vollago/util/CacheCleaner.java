/*
 * Deletes each directory in the app cache whose name contains "web" or "chromium", together with
 * its contents. Any exception silently ends the scan.
 */
package com.norravik.vollago.util;

import android.content.Context;

import java.io.File;

public class CacheCleaner
{
	public static void clearWebCaches(Context context)
	{
		try {
			File dir = context.getCacheDir();
			for (File f : dir.listFiles()) {
				if (f != null && f.isDirectory()
					&& (f.getName().contains("web") || f.getName().contains("chromium"))) {
					deleteRecursively(f);
				}
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Children go first because a directory must be empty to delete, and the first failed child
	 * stops the whole branch.
	 */
	private static boolean deleteRecursively(File file)
	{
		if (file != null && file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(file, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return file.delete();
	}
}
