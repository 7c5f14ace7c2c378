package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play's billing library (not served by Maven Central), with only the members
 * the app calls. It takes no payment: nothing is bought unless a test calls setPurchased.
 */
public class BillingClient
{
	public @interface BillingResponse
	{
		int OK = 0;
		int BILLING_UNAVAILABLE = 3;
	}

	public @interface SkuType
	{
		String INAPP = "inapp";
	}

	private static final Set<String> purchasedSkus = new LinkedHashSet<>();

	private boolean ready;

	private BillingClient()
	{
	}

	/**
	 * For tests only: marks the product bought, or not.
	 */
	public static void setPurchased(String sku, boolean purchased)
	{
		if (purchased) {
			purchasedSkus.add(sku);
		} else {
			purchasedSkus.remove(sku);
		}
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder();
	}

	public boolean isReady()
	{
		return ready;
	}

	public void startConnection(BillingClientStateListener listener)
	{
		ready = true;
		listener.onBillingSetupFinished(BillingResponse.OK);
	}

	public void endConnection()
	{
		ready = false;
	}

	public Purchase.PurchasesResult queryPurchases(String skuType)
	{
		List<Purchase> purchases = new ArrayList<>();
		for (String sku : purchasedSkus) {
			purchases.add(new Purchase(sku));
		}
		return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
	}

	/**
	 * There is no store to buy from here, so the flow never opens.
	 */
	public int launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		return BillingResponse.BILLING_UNAVAILABLE;
	}

	public static class Builder
	{
		private Builder()
		{
		}

		/**
		 * The listener is dropped in this stub, so no purchase update ever reaches it, unlike the
		 * billing library, which reports purchase changes to it.
		 */
		public Builder setListener(PurchasesUpdatedListener listener)
		{
			return this;
		}

		public BillingClient build()
		{
			return new BillingClient();
		}
	}
}
