package com.google.android.gms.ads.initialization;

/**
 * Stand-in for AdMob's InitializationStatus, handed to the listener when initialization completes.
 */
public interface InitializationStatus {
}
