/*
 * Moves one element in place from index start to index end, shifting those between one step back.
 * For example, [a,b,c,d] with 0→2 gives [b,c,a,d].
 */
package com.norravik.vollago.util;

import android.util.Log;

public class ArrayUtils
{
	public static <T> T[] moveElement(T[] array, int start, int end)
	{
		if (end < 0 || start < 0 || end == start) {
			return array;
		}

		Log.i("ROOEX", start + " ? " + end);
		T t = array[start];
		int direction = (end > start) ? 1 : -1;
		int distance = Math.abs(end - start);
		for (int i = 0; i < distance; i++)
			array[Math.abs(start * direction + i)] = array[Math.abs(start * direction + i) + direction];
		array[end] = t;

		return array;
	}
}
