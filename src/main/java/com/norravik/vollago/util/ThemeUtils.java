/*
 * Resolves the app theme style, theme colors and status bar height, and builds the HTML page that
 * shows a post. Each value is cached in a static field after its first computation, using
 * whichever Context is passed first. Nothing refreshes the caches on its own, so clearCache must
 * run after the theme or related settings change. buildHtml puts a stylesheet from the
 * post_default raw resource, filled from user settings and theme colors, together with the
 * injector script around the content.
 */
package com.norravik.vollago.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.norravik.vollago.R;
import com.norravik.vollago.store.UserSetting;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Pattern;

public class ThemeUtils
{
	/**
	 * NaN means not computed yet, and getStatusBarHeight tests it with Float.isNaN because NaN
	 * never equals itself.
	 */
	private static float statusBarHeight = Float.NaN;
	/**
	 * buildHtml puts the template between the first two pieces (inside style), the injector
	 * between the second and third (inside script), and the content between the last two (inside
	 * body).
	 */
	private static final String[] htmlFrame = new String[]{
		"<html><head><style>", "</style></head><body><script type=\"text/javascript\">", "</script>", "</body></html>"
	};
	private static int[] paperTextColors;
	private static int[] commentColors;
	private static int[] linkColors;
	private static int[] voteColors;
	/**
	 * -1 means no theme is cached yet, and getThemeResId fills it on its first call.
	 */
	private static int cachedThemeRes = -1;
	private static String postTemplate;
	private static String injectorScript;
	/**
	 * Pattern.quote makes the braces literal, so each pattern matches text such as {{FONT_SIZE}}.
	 */
	private static final String placeholderStart = Pattern.quote("{{");
	private static final String placeholderEnd = Pattern.quote("}}");
	/**
	 * buildHtml uses these by position: 0 font size, 1 line height, 2 link, 3 active link, 4 text,
	 * 5 background, 6 downloaded font. Reordering them breaks that mapping. Only the regex strings
	 * are kept, and replaceAll compiles each one again.
	 */
	private static final String[] placeholderPatterns = new String[]{
																		Pattern.compile(
																			placeholderStart + "(" + "FONT_SIZE" + ")" + placeholderEnd).pattern(),
																		Pattern.compile(
																			placeholderStart + "(" + "LINE_HEIGHT" + ")" + placeholderEnd).pattern(),
																		Pattern.compile(
																			placeholderStart + "(" + "LINK_COLOR" + ")" + placeholderEnd).pattern(),
																		Pattern.compile(placeholderStart + "(" + "LINK_ACTIVE_COLOR" + ")" + placeholderEnd).pattern(),
																		Pattern.compile(placeholderStart + "(" + "TEXT_COLOR" + ")" + placeholderEnd).pattern(),
																		Pattern.compile(
																			placeholderStart + "(" + "BG_COLOR" + ")" + placeholderEnd).pattern(),
																		Pattern.compile(
																			placeholderStart + "(" + "DOWNLOADED_FONT" + ")" + placeholderEnd).pattern()
	};

	/**
	 * Resets every cache except injectorScript, so the next calls read the theme and settings
	 * again.
	 */
	public static void clearCache()
	{
		cachedThemeRes = -1;
		postTemplate = null;
		paperTextColors = null;
		linkColors = null;
		commentColors = null;
		voteColors = null;
		statusBarHeight = Float.NaN;
	}

	public static float getStatusBarHeight(Context context)
	{
		if (Float.isNaN(statusBarHeight)) {
			// Looks up the platform's status_bar_height dimension by name. A resId of 0 means it
			// is absent, and the app's own R.dimen.status is used instead.
			int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resId > 0) {
				statusBarHeight = context.getResources().getDimensionPixelSize(resId);
			} else {
				statusBarHeight = context.getResources().getDimension(R.dimen.status);
			}
		}
		
		return statusBarHeight;
	}

	/**
	 * Maps the night or day theme setting to a style, and unknown numbers fall back to the plain
	 * night or day style. For example, night on with night theme 3 gives
	 * AppTheme_Night_SolarizedDark. The result stays cached until clearCache, so a changed setting
	 * is not seen before then.
	 */
	public static int getThemeResId(Context context)
	{
		if (cachedThemeRes != -1) {
			return cachedThemeRes;
		}

		boolean nightTheme = UserSetting.isNightTheme(context);
		if (nightTheme) {
			int nightThemeId = UserSetting.getNightTheme(context);
			switch (nightThemeId) {
				case 1:
					cachedThemeRes = R.style.AppTheme_Night_DontBurnPlz;
					return cachedThemeRes;
				case 2:
					cachedThemeRes = R.style.AppTheme_Night_SignoriDark;
					return cachedThemeRes;
				case 3:
					cachedThemeRes = R.style.AppTheme_Night_SolarizedDark;
					return cachedThemeRes;
				case 4:
					cachedThemeRes = R.style.AppTheme_Night_Twitterrific;
					return cachedThemeRes;
				default:
					cachedThemeRes = R.style.AppTheme_Night;
					return cachedThemeRes;
			}
		} else {
			int dayThemeId = UserSetting.getDayTheme(context);
			switch (dayThemeId) {
				case 1:
					cachedThemeRes = R.style.AppTheme_Day_OldPaper;
					return cachedThemeRes;
				case 2:
					cachedThemeRes = R.style.AppTheme_Day_Pink;
					return cachedThemeRes;
				case 3:
					cachedThemeRes = R.style.AppTheme_Day_SignoriLight;
					return cachedThemeRes;
				default:
					cachedThemeRes = R.style.AppTheme_Day;
					return cachedThemeRes;
			}
		}
	}

	public static String buildHtml(String content, Context context)
	{
		// Built once per cache lifetime, from the settings and theme colors of the Context passed
		// at that time.
		if (postTemplate == null) {
			try {
				InputStream in_s = context.getResources().openRawResource(R.raw.post_default);
				byte[] b = new byte[in_s.available()];
				in_s.read(b);
				in_s.close();
				postTemplate = new String(b);
				// Swaps the literal VLHTMLViewFont for the user's font family, then fills the
				// placeholders. For example, a font scale of 1.2 gives FONT_SIZE (int)(1.2 × 15) =
				// 18.
				postTemplate = postTemplate.replace("VLHTMLViewFont", UserSetting.getFontFamilyName(context));
				postTemplate = postTemplate.replaceAll(placeholderPatterns[0], String.valueOf((int) (UserSetting.getFontScale(context) * 15.0f)));
				postTemplate = postTemplate.replaceAll(placeholderPatterns[1], "150%");
				postTemplate = postTemplate.replaceAll(placeholderPatterns[2],
					toHexColor(resolveAttributes(context, R.attr.link)[0]));
				postTemplate = postTemplate.replaceAll(placeholderPatterns[3],
					toHexColor(resolveAttributes(context, R.attr.linkActive)[0]));
				// Goes through getPaperTextColor, so this also fills the paperTextColors cache.
				postTemplate = postTemplate.replaceAll(placeholderPatterns[4], toHexColor(getPaperTextColor(context)));
				postTemplate = postTemplate.replaceAll(placeholderPatterns[5],
					toHexColor(resolveAttributes(context, R.attr.paper)[0]));

				File file = FontUtils.getDownloadedFontFile(context);
				// Without a downloaded font file, {{DOWNLOADED_FONT}} stays in the template as it
				// is.
				if (file != null && file.isFile()) {
					postTemplate = postTemplate.replaceAll(placeholderPatterns[6],
						"file://" + FontUtils.getDownloadedFontFile(context).getAbsolutePath());
				}
			}
			catch (Exception e) {}
		}

		// Read once and never cleared, not even by clearCache.
		if (injectorScript == null) {
			try {
				InputStream in_s = context.getResources().openRawResource(R.raw.injector);
				byte[] b = new byte[in_s.available()];
				in_s.read(b);
				in_s.close();
				injectorScript = new String(b);
			}
			catch (Exception e) {}
		}

		return htmlFrame[0] + postTemplate + htmlFrame[1] + injectorScript + htmlFrame[2] + content + htmlFrame[3];
	}

	public static int getPaperTextColor(Context context)
	{
		if (paperTextColors == null) {
			paperTextColors = resolveAttributes(context, R.attr.paperText);
		}
		return paperTextColors[0];
	}

	/**
	 * Thresholds from high to low pick one of four attribute colors. For example, a score of 45
	 * gives commentColorMedium, and 9 gives commentColorDefault.
	 */
	public static int getCommentColor(Context context, int score)
	{
		if (commentColors == null) {
			commentColors = resolveAttributes(context,
				R.attr.commentColorDefault, R.attr.commentColorLow, R.attr.commentColorMedium, R.attr.commentColorHigh);
		}
		if (score >= 60) return commentColors[3];
		if (score >= 30) return commentColors[2];
		if (score >= 10) return commentColors[1];
		return commentColors[0];
	}

	public static int getLinkColor(Context context)
	{
		if (linkColors == null) {
			linkColors = resolveAttributes(context, R.attr.link);
		}
		return linkColors[0];
	}

	public static int getVoteColor(Context context, int score)
	{
		if (voteColors == null) {
			voteColors = resolveAttributes(context,
				R.attr.upvote, R.attr.downvote);
		}
		// Only a positive score gets the upvote color, and zero or negative scores get the
		// downvote color.
		if (score > 0) {
			return voteColors[0];
		} else {
			return voteColors[1];
		}
	}

	/**
	 * Resolves each attribute against the context theme, following references to their final
	 * value. Returns the raw data values in the same order as ids.
	 */
	public static int[] resolveAttributes(Context context, int ... ids)
	{
		int[] ret = new int[ids.length];
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();

		for (int i = 0; i < ids.length; i++) {
			theme.resolveAttribute(ids[i], typedValue, true);
			ret[i] = typedValue.data;
		}
		return ret;
	}

	// Drops the alpha byte of an ARGB color
	private static String toHexColor(int color)
	{
		// e.g. 0xFF336699 gives "ff336699", which becomes "#336699". The alpha byte is set first,
		// so a color with a small alpha keeps all eight digits.
		return '#' + Integer.toHexString(0xFF000000 | color).substring(2);
	}
}
