// Stands in for the AppLovin SDK entry point. Initialising records the application it was done
// for; no ad network is reached.
package com.applovin.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class AppLovinSdk {

    private static final Set<Context> initialized =
            Collections.newSetFromMap(new WeakHashMap<Context, Boolean>());

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        initialized.add(context.getApplicationContext());
    }

    public static boolean isInitialized(Context context) {
        return initialized.contains(context.getApplicationContext());
    }
}
