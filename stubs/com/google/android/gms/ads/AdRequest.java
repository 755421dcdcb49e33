/*
 * Stand-in for Google Mobile Ads' AdRequest and its Builder (old API, before v20; the ad service
 * cannot be had here). A request carries nothing: no ad is ever served for it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    // The code that the old API reported when no ad was available.
    static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
