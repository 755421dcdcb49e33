/*
 * Stand-in for Google Mobile Ads' AdSize (old API, before v20; the ad service cannot be had here):
 * the one size the courses ask for. No ad is served, so a size changes nothing.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
