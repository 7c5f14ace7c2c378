package com.norravik.vollago.upgrade;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.norravik.vollago.util.Callback;

/**
 * The upgrade purchase through the billing service: whether it was bought, and buying it. Every
 * screen shares one connection; release ends it, and resume or the next call opens it again.
 */
public class Navigator
{
	/**
	 * Created on the first getInstance call; synchronized so two threads cannot each make one.
	 */
	private static Navigator instance;

	/**
	 * Kept from the last call so resume can reconnect without an activity.
	 */
	private Context appContext;
	private BillingClient billingClient;

	public static synchronized Navigator getInstance()
	{
		if (instance == null) {
			instance = new Navigator();
		}
		return instance;
	}

	/**
	 * Answers true when the screen's product was bought, and false otherwise, also when the
	 * service cannot be reached.
	 */
	public void checkUpgrade(Activity activity, UpgradeScreen screen, Callback<Boolean> callback)
	{
		connect(activity, ready -> {
			// Stays false when the service is not ready, so a failed connection reads as not
			// bought.
			boolean upgraded = false;
			if (ready) {
				// Asks the billing client for the in-app purchases it has on record for this user.
				Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
				if (result.getResponseCode() == BillingClient.BillingResponse.OK && result.getPurchasesList() != null) {
					for (Purchase purchase : result.getPurchasesList()) {
						// A match on any purchase sets the flag. A failed query or a null list
						// leaves it false.
						if (screen.getSku().equals(purchase.getSku())) {
							upgraded = true;
						}
					}
				}
			}
			// Called exactly once per check, whatever the connection result.
			callback.onResult(upgraded);
		});
	}

	/**
	 * Opens the billing service's purchase flow for the screen's product.
	 */
	public void navigate(Activity activity, UpgradeScreen screen)
	{
		connect(activity, ready -> {
			// When the connection fails, nothing is launched and the caller is not told.
			if (ready) {
				billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
					.setSku(screen.getSku())
					.setType(BillingClient.SkuType.INAPP)
					.build());
			}
		});
	}

	public void resume()
	{
		// Does nothing until some call has stored a context, and also after release if none has
		// come since.
		if (appContext != null) {
			connect(appContext, ready -> {});
		}
	}

	public void release()
	{
		if (billingClient != null) {
			billingClient.endConnection();
			// Clearing the field makes the next connect build a new client, since this one has
			// been ended.
			billingClient = null;
		}
	}

	private void connect(Context context, Callback<Boolean> onReady)
	{
		appContext = context.getApplicationContext();

		// Built once and reused until release. The purchase listener is set here, at construction.
		if (billingClient == null) {
			// A finished purchase needs no handling here: every check asks the service again.
			billingClient = BillingClient.newBuilder(appContext)
				.setListener((responseCode, purchases) -> {})
				.build();
		}

		// An open connection answers at once, on the caller's thread, without a new
		// startConnection.
		if (billingClient.isReady()) {
			onReady.onResult(true);
			return;
		}

		// Otherwise the answer comes later, from the setup callback. Any response other than OK
		// counts as not ready.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode)
			{
				onReady.onResult(responseCode == BillingClient.BillingResponse.OK);
			}

			@Override
			public void onBillingServiceDisconnected()
			{
			}
		});
	}
}
