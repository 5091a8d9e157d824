/*
 * Runs once per process, before any activity or service. The preferences are initialized first,
 * then one Google Analytics tracker and the Firebase instance are created and kept for the rest of
 * the process.
 */
package com.lanrinex.videoglancer;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sets up the preferences before any screen reads them, and holds the analytics objects the
 * fragments and the download service send to.
 */
public final class App extends Application {

    private Tracker tracker;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // PlayerActivity reads its seek and speed steps from these preferences in its own
        // onCreate, which runs after this one.
        AppPrefs.Companion.init(this);
        // The tracker id comes from a string resource, so the same code sends to whatever property
        // that resource names.
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        analytics = FirebaseAnalytics.getInstance(this);
    }

    public final Tracker getTracker() {
        return tracker;
    }

    public final FirebaseAnalytics getAnalytics() {
        return analytics;
    }
}
