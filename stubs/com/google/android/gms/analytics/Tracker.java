// Stands in for Google Analytics' Tracker. Each hit sent is kept, in order, for callers to read
// back; nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {

    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());

    Tracker() {
    }

    public void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
