/*
 * Every broadcast it receives, whatever its intent holds, starts SampleDownloaderService again;
 * startService on a running service only hands it another start intent.
 */
package com.selvilia.kkphonicslibrary.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the downloader's alarms and starts the downloader service again, so an interrupted
 * download resumes.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SampleDownloaderService.class));
    }
}
