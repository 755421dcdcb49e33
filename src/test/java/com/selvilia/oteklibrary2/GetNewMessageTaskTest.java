/*
 * Checks that GetNewMessageTask fetches from a URL and reports the reply as a broadcast whose
 * result extra parses into NewMessageData. The reply comes from a local AppInfoService serving a
 * message file. The call helper runs the task, waits up to 20 seconds, idles the main looper so
 * the broadcast is recorded, and returns the result extra of the last broadcast with the expected
 * action.
 */
package com.selvilia.oteklibrary2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.selvilia.appinfoservice.AppInfoService;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GetNewMessageTaskTest {
    static String call(String url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The arguments are a package name and "1", and get blocks this thread until the
        // background work ends.
        new GetNewMessageTask(context, "NEW_MESSAGES", url).execute("com.selvilia.kkphonicslibrary", "1").get(20, TimeUnit.SECONDS);
        // Completion is delivered on the main looper, so the broadcast shows up only after the
        // looper is idled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("NEW_MESSAGES", last.getAction());
        return last.getStringExtra("result");
    }

    @Test
    public void theReplyOfTheServiceIsBroadcastAndReadAsNewMessageData() throws Exception {
        AppInfoService service = new AppInfoService(new File("stubs/com/selvilia/appinfoservice/messages.xml"), 0);
        String url = service.getURL();
        try {
            NewMessageData message = new OtekLib(RuntimeEnvironment.getApplication()).extractMessageDataFromXml(call(url));
            assertEquals("New lessons on vowel pairs are ready.", message.m_sMessage);
            assertEquals("2025-03-01", message.m_sPostDate);
            assertEquals(2, message.m_iAppliedVersion);
        } finally {
            service.stop();
        }
        // the service is gone: the connection is refused and the broadcast carries ""
        assertEquals("", call(url));
    }
}
