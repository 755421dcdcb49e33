/*
 * Follows the alarm receiver into SampleDownloaderService and checks that, without a licence, the
 * service logs a refusal and stops itself. The save folder is listed before and after, so an
 * unchanged listing shows that nothing was written.
 */
package com.selvilia.kkphonicslibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.kkphonicslibrary.tool.SampleAlarmReceiver;
import com.selvilia.kkphonicslibrary.tool.SampleDownloaderService;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderServiceTest {
    @Test
    public void theAlarmStartsTheDownloaderWhichRefusesForWantOfALicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.prepare();
        File folder = new File(Helpers.getSaveFilePath(app));
        String[] before = folder.list();

        new SampleAlarmReceiver().onReceive(app, new Intent());
        // The receiver only asks for the service to start; the shadow application records that
        // Intent, which is checked and then used to build the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the Intent with no flags and start ID 1.
        SampleDownloaderService service = Robolectric.buildService(SampleDownloaderService.class, started).create().startCommand(0, 1).get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowLog.getLogsForTag("DownloaderService").get(0).msg.startsWith("Licence check refused"));
        assertArrayEquals(before, folder.list());
    }
}
