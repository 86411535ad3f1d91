/*
 * Loads and shows full-screen interstitial and rewarded ads through the Google Mobile Ads SDK. The
 * constructor sets a request configuration, starts SDK initialization and requests one ad of each
 * kind at once. Load callbacks store the loaded ad in a field, and hasInterstitial and hasRewarded
 * simply test that field for null. Showing an ad installs a full-screen callback that forwards
 * shown and closed events to the current listener and clears the ad field after dismissal or a
 * failed show. The context is cast to Activity whenever an ad is shown, so it must be an Activity.
 */
package app.game;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;

public class AdManager {
    static private final AdSize BANNER_SIZE = AdSize.BANNER;
    private final Context context;

    /**
     * Null until a load succeeds, and set back to null once the shown ad is dismissed or fails to
     * show.
     */
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;

    private AdListener adListener;
    /**
     * Shared by the load and show callbacks: a later rewarded load calls onLoaded on whichever
     * listener is set at that moment, and showRewarded replaces it.
     */
    private RewardCallback rewardListener;

    public AdManager(Context context) {
        this.context = context;

        RequestConfiguration requestConfig = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID"))
                .build();

        // Set before initialize and before the first loads below.
        MobileAds.setRequestConfiguration(requestConfig);
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initstatus) {
            }
        });

        // The loads start right away without waiting for the initialization listener, whose body
        // is empty.
        loadInterstitial();
        loadRewarded();
    }

    /**
     * The result arrives later through the callback, so hasInterstitial stays false until
     * onAdLoaded runs.
     */
    private void loadInterstitial() {
        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", buildAdRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves interstitialAd as it was and does not retry; the
                        // next showInterstitial or reloadInterstitialIfNeeded call starts a new
                        // attempt.
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    private void loadRewarded() {
        RewardedAd.load(context, "YOUR_REWARDED_AD_UNIT_ID", buildAdRequest(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        // Only the rewarded path tells a listener about a finished load; the
                        // interstitial load notifies no one.
                        if (rewardListener != null) {
                            rewardListener.onLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load also drops any rewarded ad that was held before.
                        rewardedAd = null;
                    }
                });
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean hasInterstitial() {
        return interstitialAd != null;
    }

    public boolean hasRewarded() {
        return rewardedAd != null;
    }

    /**
     * Skips the request while an ad is held, so an unshown ad is not replaced; reloadRewarded, by
     * contrast, always requests.
     */
    public void reloadInterstitialIfNeeded() {
        if (interstitialAd == null) {
            loadInterstitial();
        }
    }

    /**
     * Always starts a new load, even if an ad is held; a later success overwrites rewardedAd.
     */
    public void reloadRewarded() {
        loadRewarded();
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setRewardListener(RewardCallback listener) {
        this.rewardListener = listener;
    }

    /**
     * With no loaded ad this only requests one and returns; nothing is shown and adListener gets
     * no onAdClosed in that case.
     */
    public void showInterstitial() {
        if (interstitialAd == null) {
            loadInterstitial();
            return;
        }

        // A new callback is set for each show and reads the adListener field when each event
        // fires, not when the ad is shown.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                // The listener is one-shot: it is cleared after the close, so setAdListener must
                // be called again to hear about the next ad.
                adListener = null;
                interstitialAd = null;
                // The field was just set to null, so this always starts the next load.
                reloadInterstitialIfNeeded();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The screen goes on as after a closed ad.
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                // Unlike a dismissal, a failed show starts no reload; the next showInterstitial or
                // reloadInterstitialIfNeeded call does.
                adListener = null;
                interstitialAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (adListener != null) {
                    adListener.onShown();
                }
            }
        });

        // Throws ClassCastException if the context given to the constructor is not an Activity.
        interstitialAd.show((Activity) context);
    }

    public void showRewarded(RewardCallback callback) {
        // The callback becomes the shared rewardListener even when no ad is loaded; then nothing
        // else happens until a later load calls its onLoaded.
        this.rewardListener = callback;

        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (rewardListener != null) {
                        rewardListener.onDismissed();
                    }
                    // Neither dismissal nor a failed show reloads, and rewardListener is kept;
                    // reloadRewarded must be called for the next ad.
                    rewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    rewardedAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (rewardListener != null) {
                        rewardListener.onShown();
                    }
                }
            });

            // onComplete only fires when the SDK reports an earned reward, so a user who closes
            // early gets onDismissed without onComplete.
            rewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (rewardListener != null) {
                        rewardListener.onComplete();
                    }
                }
            });
        }
    }
}
