package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for AdMob's RewardItem: a rewarded ad's reward.
 */
public interface RewardItem {
}
