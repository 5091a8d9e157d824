package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stands in for Google Mobile Ads' InterstitialAd. A load succeeds at once; showing a loaded ad
 * counts the show and uses the ad up.
 */
public final class InterstitialAd {

    private String adUnitId;
    private boolean loaded;
    private int showCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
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
