/*
 * Stand-in for Google Mobile Ads' banner AdView (old API, before v20; the ad service cannot be
 * had here). An empty view that can be added to and removed from a layout; it serves no ads:
 * loadAd reports a failed load to the listener, later on the main thread as the real service
 * would, so a listener set after loadAd hears it too.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This stub loads even when no ad size or ad unit ID has been set, which the real AdView
     * refuses with an IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
