/*
 * Stand-in for Google Mobile Ads' AdListener (old API, before v20; the ad service cannot be had
 * here): the callbacks that the courses override. The stand-in ads only ever call
 * onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
