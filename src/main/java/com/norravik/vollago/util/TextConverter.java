/*
 * Converts text to a toneless pinyin form so that Chinese names can be compared by sound.
 * containsChinese tells whether a string has any ideographs, and toPinyin rewrites a string one
 * character at a time. A caller can therefore convert only the strings that need it and compare
 * the results as plain text.
 */
package com.norravik.vollago.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Lets a search match Chinese names by their reading: both the query and the names are turned
 * into pinyin before they are compared.
 */
public class TextConverter
{
	/**
	 * Scans one char at a time and returns at the first ideograph it finds. An empty string gives
	 * false and a null argument throws. Only these three blocks count, so any character outside
	 * them returns false here, including one held as a surrogate pair.
	 */
	public static boolean containsChinese(String text)
	{
		for (int i = 0; i < text.length(); i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
			if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each Chinese character becomes its first reading in lower case without tone, e.g. "中国"
	 * becomes "zhongguo"; every other character is kept as it is.
	 */
	public static String toPinyin(String text)
	{
		// A fresh format is built on every call and only its tone type is changed, so calls share
		// no state.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			String[] readings;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(text.charAt(i), format);
			}
			catch (BadHanyuPinyinOutputFormatCombination e) {
				// The library throws this only for a bad format combination, and it is a checked
				// exception. Wrapping it as IllegalStateException spares callers a throws clause.
				throw new IllegalStateException(e);
			}

			// The library returns null for a character with no reading, such as a Latin letter. A
			// character with several readings gets whichever reading the library lists first at
			// index 0.
			if (readings != null && readings.length > 0) {
				builder.append(readings[0]);
			} else {
				builder.append(text.charAt(i));
			}
		}

		return builder.toString();
	}
}
