// Stands in for Google Mobile Ads' InterstitialAd. A load succeeds at once; showing a loaded ad
// counts the show and uses the ad up.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private boolean loaded;
    private int showCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No ad service is asked, so the id is not kept.
    }

    public void loadAd(AdRequest request) {
        // Succeeds at once, even with no unit id; Google's class loads asynchronously and throws
        // IllegalStateException when the id is unset.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * An ad that is not loaded is not shown.
     */
    public void show() {
        if (loaded) {
            showCount++;
            loaded = false;
        }
    }

    public int getShowCount() {
        return showCount;
    }
}
