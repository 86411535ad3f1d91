package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's FullScreenContentCallback: told when a full-screen ad shows, fails to show
 * and is dismissed.
 */
public abstract class FullScreenContentCallback {
    /**
     * Lacks AdMob's onAdClicked and onAdImpression hooks.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
