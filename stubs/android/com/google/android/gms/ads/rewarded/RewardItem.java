package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for AdMob's RewardItem: the kind and amount of a rewarded ad's reward.
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
