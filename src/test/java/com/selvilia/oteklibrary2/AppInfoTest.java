/*
 * Runs the about/help activity through Start.launch and checks three things: that it shows its two
 * asset pages, that leaving with Back stores the page index and scroll offset which the next start
 * restores, and that its web view client turns custom link schemes into store intents.
 */
package com.selvilia.oteklibrary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebViewClient;
import android.webkit.WebView;
import com.selvilia.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    @Test
    public void startsFromTheRunnersIntentAndShowsTheAboutPageFromItsAsset() throws Exception {
        Activity activity = Start.launch(AppInfo.class.getName(), Start.DEFAULT_EXTRAS);
        activity.findViewById(R.id.btnAbout).performClick();
        WebView web = activity.findViewById(R.id.webContent);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/about.htm", url);
        StringBuilder screen = new StringBuilder();
        // The described screen is the failure message, so a miss shows what was on screen.
        Start.describe(activity.getWindow().getDecorView(), screen);
        assertTrue(screen.toString(), screen.toString().contains("Phonics and vocabulary courses"));
    }

    @Test
    public void backKeepsTheTabAndScrollWhichTheNextStartRestoresAndLinksOpenTheStore() throws Exception {
        Activity activity = Start.launch(AppInfo.class.getName(), Start.DEFAULT_EXTRAS);
        WebView web = activity.findViewById(R.id.webContent);
        assertEquals("file:///android_asset/help.htm", Shadows.shadowOf(web).getLastLoadedUrl());
        web.scrollTo(0, 120);
        // Back writes help as page index 1 and the web view's vertical scroll offset into the
        // private AppPrefsFile preferences.
        activity.onBackPressed();
        SharedPreferences prefs = activity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("LastHelpPageIndex", -1));
        assertEquals(120, prefs.getInt("LastHelpPageOffset", 0));

        activity = Start.launch(AppInfo.class.getName(), Start.DEFAULT_EXTRAS);
        web = activity.findViewById(R.id.webContent);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // The offset is restored only after the page reports finished, so the test calls
        // onPageFinished itself and advances the looper 100 ms before reading the scroll.
        client.onPageFinished(web, "file:///android_asset/help.htm");
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(120, web.getScrollY());

        // Each pair is a link the page may carry and the URI of the intent it becomes. writereview
        // opens this app's store details, company searches by publisher, and buy opens the named
        // package's details.
        String[][] links = {{"writereview:", "market://details?id=" + activity.getPackageName()},
                {"company:Selvilia", "market://search?q=pub:Selvilia"}, {"buy:com.example.full", "market://details?id=com.example.full"}};
        for (String[] link : links) {
            // Returning true means the client handled the link itself rather than letting the web
            // view load it.
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            assertEquals(link[1], Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
