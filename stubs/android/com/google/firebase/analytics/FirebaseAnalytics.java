package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served as a
 * jar. It sends nothing anywhere: it keeps, in order, the events and the screen names it is given,
 * one instance per application.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static Context instanceContext;

    private final List<String> eventNames = new ArrayList<String>();
    private final List<Bundle> eventParams = new ArrayList<Bundle>();
    private final List<String> screens = new ArrayList<String>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the instance and its log, where the library
        // keeps a single instance.
        if (instance == null || instanceContext != application) {
            instance = new FirebaseAnalytics();
            instanceContext = application;
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params == null ? new Bundle() : new Bundle(params));
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        screens.add(screenName);
    }

    /** The names of the events logged so far, oldest first. */
    public synchronized List<String> getEventNames() {
        return Collections.unmodifiableList(new ArrayList<String>(eventNames));
    }

    /** A copy of the parameters of the logged event at the given index. */
    public synchronized Bundle getEventParams(int index) {
        return new Bundle(eventParams.get(index));
    }

    /** The screen names set so far, oldest first. */
    public synchronized List<String> getScreens() {
        return Collections.unmodifiableList(new ArrayList<String>(screens));
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }
}
