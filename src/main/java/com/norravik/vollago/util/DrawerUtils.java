package com.norravik.vollago.util;

import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;

import java.lang.reflect.Field;

public class DrawerUtils
{
	/**
	 * Sets, via reflection, the int field "mEdgeSize" of the ViewDragHelper held in DrawerLayout field "mLeftDragger"
	 * to screen width × percentage, e.g. 1080 × 0.3 = 324 px. If either field lookup fails,
	 * nothing changes.
	 */
	public static void setDrawerEdgeWidth(DrawerLayout drawerLayout, float percentage)
	{
		try {
			Field f = DrawerLayout.class
				.getDeclaredField("mLeftDragger");
			f.setAccessible(true);
			ViewDragHelper helper = (ViewDragHelper) f.get(drawerLayout);
			Field widthField = ViewDragHelper.class.getDeclaredField("mEdgeSize");
			widthField.setAccessible(true);
			int size = (int) (drawerLayout.getResources()
				.getDisplayMetrics().widthPixels * percentage);
			widthField.setInt(helper, size);
		}
		catch (Exception ignore) {}
	}
}
