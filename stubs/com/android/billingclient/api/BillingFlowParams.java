package com.android.billingclient.api;

/**
 * Stand-in for Google Play's billing library: see BillingClient.
 */
public class BillingFlowParams
{
	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static class Builder
	{
		public Builder setSku(String sku)
		{
			// The sku is dropped here, unlike the library's builder, which keeps it for the
			// purchase flow.
			return this;
		}

		public Builder setType(String type)
		{
			return this;
		}

		public BillingFlowParams build()
		{
			return new BillingFlowParams();
		}
	}
}
