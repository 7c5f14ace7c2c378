/*
 * Maps each url to one file under the app's cache dir, named by a hash, so the same url always
 * finds the same file.
 */
package com.norravik.vollago.util;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Files kept for urls, such as the images of posts saved offline, one file a url under the cache
 * dir.
 */
public class FileCache
{
	/**
	 * The file that holds the url's content. It need not exist yet.
	 */
	public static File getFile(Context context, String url)
	{
		File dir = new File(context.getCacheDir(), "files");
		// The dir is made on every call. An existing dir is left as it is, and the result is not
		// checked.
		dir.mkdirs();

		return new File(dir, nameOf(url));
	}

	/**
	 * The file that holds the url's content, or null when nothing is kept for it.
	 */
	public static File getCachedFile(Context context, String url)
	{
		File file = getFile(context, url);

		return file.isFile() ? file : null;
	}

	/**
	 * The MD5 of the url in hex, so any url gives a valid file name of fixed length.
	 */
	private static String nameOf(String url)
	{
		try {
			// Hashing the UTF-8 bytes of the url gives a name with no path separators or other
			// characters that file names cannot hold.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// Signum 1 keeps the top bit from being read as a minus sign, and %032x pads with
			// leading zeros. A digest starting 0x0a still gives 32 characters beginning "0a".
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (Exception e) {
			// Any failure is rethrown unchecked, so callers never get a null name.
			throw new IllegalStateException(e);
		}
	}
}
