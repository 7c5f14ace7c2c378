package com.android.billingclient.api;

/**
 * Stand-in for Google Play's billing library: see BillingClient.
 */
public interface BillingClientStateListener
{
	void onBillingSetupFinished(int responseCode);

	void onBillingServiceDisconnected();
}
