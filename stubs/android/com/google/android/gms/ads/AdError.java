package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdError (play-services-ads is not served as a jar): an ad that could not be shown.
 */
public class AdError {
}
