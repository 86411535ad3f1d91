/*
 * Application subclass that builds one shared Google Analytics tracker on first request, with
 * exception reporting, advertising ID collection and automatic activity tracking enabled.
 */
package com.allelin.eljodete;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Analytics extends Application {

    private Tracker tracker;

    /**
     * Synchronized so that concurrent first calls create only one tracker; later calls return the
     * cached instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this)
                    .newTracker("UA-XXXXXXXX-X");
            tracker.enableExceptionReporting(true);

            tracker.enableAdvertisingIdCollection(true);

            tracker.enableAutoActivityTracking(true);
        }
        return tracker;
    }
}
