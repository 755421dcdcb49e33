/*
 * Stand-in for the Play expansion-file downloader library's DownloaderService (not served by any
 * registry here): the members an app's downloader service overrides. Started, the service checks
 * the licence before it downloads; no licence server is to be had, so the check always refuses:
 * it downloads nothing, says so in the log and stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    /** The app's licensing key (Base64). */
    public abstract String getPublicKey();

    /** The app's salt for obfuscating the licence response. */
    public abstract byte[] getSALT();

    /** The receiver that the download alarms are sent to. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        // This stub binds to nothing, unlike the library's service, which hands out a messenger
        // binder so that a client can control the download.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The licence check: no licence server can be reached, so it refuses whatever the key.
        Log.w(TAG, "Licence check refused: no expansion file downloaded for " + getPackageName());
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
