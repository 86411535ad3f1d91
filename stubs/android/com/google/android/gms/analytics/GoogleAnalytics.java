package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics v4 (play-services-analytics), which is not served as a jar. It
 * hands out trackers that take their settings and send nothing.
 */
public final class GoogleAnalytics {
    private GoogleAnalytics() {
    }

    /**
     * Each call makes a new instance, where the library returns one shared instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
