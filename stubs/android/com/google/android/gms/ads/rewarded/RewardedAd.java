package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for AdMob's RewardedAd (play-services-ads is not served as a jar). A load always fills,
 * on the main thread. A show plays the ad to its end: the callback hears that it showed, the user
 * earns the reward (one "coins"), and the callback hears that it was dismissed. An ad shows once;
 * a second show fails as AdMob's does.
 */
public class RewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback loadCallback) {
        final RewardedAd ad = new RewardedAd();
        ad.handler.post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        final FullScreenContentCallback current = callback;
        final boolean again = shown;
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (again) {
                    if (current != null) {
                        current.onAdFailedToShowFullScreenContent(new AdError());
                    }
                    return;
                }
                if (current != null) {
                    current.onAdShowedFullScreenContent();
                }
                if (rewardListener != null) {
                    // This RewardItem has no getAmount or getType, both of which AdMob's interface
                    // declares.
                    rewardListener.onUserEarnedReward(new RewardItem() {
                    });
                }
                if (current != null) {
                    current.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
