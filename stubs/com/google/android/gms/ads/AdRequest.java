package com.google.android.gms.ads;

/**
 * Stand-in for play-services-ads (com.google.android.gms.ads): a request that loads no ad.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
