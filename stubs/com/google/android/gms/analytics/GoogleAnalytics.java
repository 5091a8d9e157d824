package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for Google Analytics' GoogleAnalytics: hands out Trackers that keep what they are
 * sent. One instance per application.
 */
public final class GoogleAnalytics {

    private static final Map<Context, GoogleAnalytics> instances = new WeakHashMap<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        GoogleAnalytics instance = instances.get(app);
        if (instance == null) {
            instance = new GoogleAnalytics();
            instances.put(app, instance);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
