package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdRequest. It carries nothing; ads are not fetched here.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
