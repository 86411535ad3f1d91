package com.google.android.gms.analytics;

/**
 * Stand-in for the Google Analytics v4 tracker: it takes its tracking id and settings, and sends
 * nothing.
 */
public class Tracker {
    /**
     * Lacks the library's send and set methods; every setting is dropped.
     */
    Tracker(String trackingId) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
