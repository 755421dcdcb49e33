/*
 * Checks how MainActivity answers ad actions sent to passData and how a locked lesson's buy prompt
 * depends on what InAppBilling reports as paid, on a phone and through the tablet About tab.
 * Purchase state lives in XYWordUtilities static fields and in InAppBilling's paid flag, both of
 * which outlast a test, so tearDown puts them back to free with nothing open. The start and
 * row-tapping helpers come from MainActivityTest.
 */
package com.selvilia.xyword2000library;

import static com.selvilia.xyword2000library.MainActivityTest.start;
import static com.selvilia.xyword2000library.MainActivityTest.tapLesson;
import static com.selvilia.xyword2000library.MainActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import com.android.billingstandin.InAppBilling;
import com.selvilia.oteklibrary2.GlobalConstants;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Purchases through the billing stand-in, and the host's ad actions, which never get an ad. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void tearDown() {
        // Without this reset a paid run would leave the full version on and a lesson open for
        // whichever test runs next, since all of it is static.
        InAppBilling.setPaidForTest(GlobalConstants.kFullVersionByInAppPurchase, false);
        XYWordUtilities.m_bIsFullVersion = false;
        XYWordUtilities.subCourseFragment = null;
        XYWordUtilities.m_iCurSelectedSection = 0;
        XYWordUtilities.m_iCurSelectedRow = 0;
    }

    static void buyFromLockedLesson(FragmentActivity activity) {
        // Taps the locked lesson at position 2 and confirms its buy prompt with the positive
        // button, then lets the purchase handling run.
        tapLesson(activity, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theAdCallsRunWithoutAnAdAndALockedLessonOpensOnlyOncePaid() throws Exception {
        XYWordUtilities.m_bAdViewAppear = true;
        MainActivity activity = (MainActivity) start();
        // Start must clear m_bAdViewAppear even when it was set beforehand.
        assertFalse(XYWordUtilities.m_bAdViewAppear);
        // SHOW_INTERSTITIAL_AD must return without an ad to show; REMOVE_ADS hides adView and
        // CONFIGURE_ADS makes it visible again once the looper runs.
        activity.passData("CourseTabletFragment", "", "SHOW_INTERSTITIAL_AD", "1", null);
        activity.passData("CombinedTestFragment", "", "REMOVE_ADS", "", null);
        assertEquals(View.GONE, activity.adView.getVisibility());
        activity.passData("CombinedTestFragment", "", "CONFIGURE_ADS", "", null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());

        buyFromLockedLesson(activity);
        // While nothing is reported paid, the prompt leaves the app free and the lesson closed.
        assertFalse(XYWordUtilities.m_bIsFullVersion);
        assertNull(XYWordUtilities.subCourseFragment);

        // Once InAppBilling reports the full-version item paid, the same prompt turns the full
        // version on, hides the ad and lets the locked lesson open.
        InAppBilling.setPaidForTest(GlobalConstants.kFullVersionByInAppPurchase, true);
        buyFromLockedLesson(activity);
        assertTrue(new XYWordUtilities().checkIfFullVersion(activity));
        assertEquals(View.GONE, activity.adView.getVisibility());
        tapLesson(activity, 2);
        assertNotNull(XYWordUtilities.subCourseFragment);
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land")
    public void theTabletAboutScreenBuysAndRestoresTheFullVersionThroughTheStore() throws Exception {
        MainActivity activity = (MainActivity) start();
        XYWordUtilities.mTabHost.setCurrentTabByTag("about");
        ShadowLooper.idleMainLooper();
        ListView topics = activity.findViewById(R.id.appinfoList);
        // Unpaid, About lists five topics; rows 3 and 4 are tapped, and with nothing paid the app
        // stays free.
        assertEquals(5, topics.getAdapter().getCount());
        tapRow(topics, 3);
        tapRow(topics, 4);
        assertFalse(XYWordUtilities.m_bIsFullVersion);

        // bought from a locked lesson on the course tab, About then lists no purchase topics
        InAppBilling.setPaidForTest(GlobalConstants.kFullVersionByInAppPurchase, true);
        XYWordUtilities.mTabHost.setCurrentTabByTag("course");
        ShadowLooper.idleMainLooper();
        tapLesson(activity, 2);
        // On the tablet the prompt is confirmed through DictScreens.confirm instead of the
        // AlertDialog button.
        DictScreens.confirm();
        assertTrue(new XYWordUtilities().checkIfFullVersion(activity));
        XYWordUtilities.mTabHost.setCurrentTabByTag("about");
        ShadowLooper.idleMainLooper();
        // Paid, the list drops from 5 topics to 3.
        assertEquals(3, ((ListView) activity.findViewById(R.id.appinfoList)).getAdapter().getCount());
    }
}
