package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's LoadAdError: the error a failed ad load reports.
 */
public class LoadAdError extends AdError {
}
