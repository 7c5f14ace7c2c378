/*
 * Accepts any object and does nothing with it.
 */
package com.norravik.vollago.util;

public class Sink
{
	public static void ignore(Object o) {}
}
