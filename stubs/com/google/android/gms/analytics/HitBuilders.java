// Stands in for Google Analytics' HitBuilders. An event hit is a map with the keys "category",
// "action" and "label", each present only when set.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public static final class EventBuilder {

        private final Map<String, String> params = new HashMap<>();

        /**
         * Google's builder uses its own parameter keys and also records the hit type, so these
         * maps do not match real hits.
         */
        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
