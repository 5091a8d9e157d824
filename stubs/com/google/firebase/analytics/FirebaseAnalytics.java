// Stands in for Firebase Analytics. Each logged event (name and a copy of its parameters) is
// kept, in order, for callers to read back. The app asks for one instance, in App.onCreate.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private final List<Pair<String, Bundle>> loggedEvents =
            Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    /**
     * A new instance comes back on each call, unlike Firebase's shared instance, so each instance
     * keeps its own event list.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public List<Pair<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }
}
