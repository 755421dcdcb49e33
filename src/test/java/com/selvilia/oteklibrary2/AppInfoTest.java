package com.selvilia.oteklibrary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import com.selvilia.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
        Start.describe(activity.getWindow().getDecorView(), screen);
        assertTrue(screen.toString(), screen.toString().contains("Phonics and vocabulary courses"));
    }
}
