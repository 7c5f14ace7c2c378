/*
 * Gives the fixed product id that Navigator checks and buys, the same for every instance.
 */
package com.norravik.vollago.upgrade;

/**
 * The upgrade offered for sale: one in-app product that removes the ads.
 */
public class UpgradeScreen
{
	public String getSku()
	{
		return "upgrade";
	}
}
