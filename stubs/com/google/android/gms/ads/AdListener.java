package com.google.android.gms.ads;

/**
 * Stand-in for play-services-ads (com.google.android.gms.ads): no ad is ever shown, so no
 * callback comes.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
