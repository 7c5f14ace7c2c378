/*
 * Applies the Typekit normal font to each TextView in a view tree, and manages one user-chosen
 * font file. downloadFont copies that file from a content Uri into the cache and checks that it
 * parses as a font. loadFont reads it back and falls back to a bundled asset font when that fails.
 * Both resolve the path through getDownloadedFontFile, so they agree on where it is.
 */
package com.norravik.vollago.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tsengvn.typekit.Typekit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FontUtils
{
	public static void applyFontToViews(ViewGroup parent)
	{
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) instanceof ViewGroup)
				applyFontToViews(((ViewGroup) parent.getChildAt(i)));
			else if (parent.getChildAt(i) instanceof TextView) {
				TextView textView = (TextView) parent.getChildAt(i);
				textView.setTypeface(Typekit.getInstance().get(Typekit.Style.Normal));
			}
		}
	}

	public static File getDownloadedFontFile(Context context)
	{
		// Uses the external cache copy only if it already exists, otherwise the internal cache
		// path, which may not exist yet. A new download therefore goes to the internal cache
		// unless an external copy is already there.
		File file = new File(context.getExternalCacheDir(), "downloadedfont.ttf");
		if (!file.exists()) {
			file = new File(context.getCacheDir(), "downloadedfont.ttf");
		}

		return file;
	}

	public static boolean downloadFont(Context context, Uri location)
	{
		try {
			File file = getDownloadedFontFile(context);
			InputStream in = context.getContentResolver().openInputStream(location);
			FileOutputStream out = null;
			try {
				file.delete();
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}

			byte data[] = new byte[1024];
			int count;
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((count = bufferedInputStream.read(data)) > 0) {
				bufferedOutputStream.write(data, 0, count);
			}

			in.close();
			bufferedOutputStream.close();
			out.close();

			// Throws if the copied file is not a usable font
			Typeface.createFromFile(file);

			return true;
		}
		catch (Exception e) {
			Log.e("ROOEX", e.getLocalizedMessage());
			return false;
		}
	}

	public static Typeface loadFont(Context context)
	{
		Typeface typeface;
		try {
			typeface = Typeface.createFromFile(getDownloadedFontFile(context));
		} catch (Exception e) {
			typeface = Typekit.createFromAsset(context, "font/nanum_barun_gothic_r.ttf");
			Log.e("ROOEX", e.getLocalizedMessage());
		}

		return typeface;
	}
}
