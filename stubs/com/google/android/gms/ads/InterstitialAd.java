package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for play-services-ads (com.google.android.gms.ads): an interstitial that loads and
 * shows no ad.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
