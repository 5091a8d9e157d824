// Stands in for Google Mobile Ads' AdRequest. It carries nothing; ads are not fetched here.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
