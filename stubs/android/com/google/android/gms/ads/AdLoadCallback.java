package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdLoadCallback: told once when an ad load ends.
 */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
