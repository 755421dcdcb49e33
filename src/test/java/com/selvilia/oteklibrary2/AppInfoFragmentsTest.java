/*
 * Drives the about and help screens under Robolectric in three layouts: the phone fragments in a
 * bare activity, the course activity on a large landscape screen, and the tablet fragment in
 * portrait, where the topic list opens as a dialog. The host helper attaches a fragment with
 * commitNow and then drains the main looper, so the fragment's view and its first page load exist
 * before a test reads them. Page checks read the web view's shadow, either the last loaded URL or
 * the last data loaded with a base URL. List rows are clicked through the adapter so the item
 * listeners run as they would on a device.
 */
package com.selvilia.oteklibrary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.android.billingstandin.InAppBilling;
import com.selvilia.Start;
import com.selvilia.kkphonicslibrary.PhonicsActivity;
import com.selvilia.kkphonicslibrary.Utilities;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The about/help fragments, in a plain host and in the course host that shows them. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoFragmentsTest {
    /**
     * Records the third string argument of every passData call, so a test can see which actions a
     * fragment asked its activity to run, and in what order.
     */
    public static class Host extends FragmentActivity implements DataPassListener {
        final List<String> actions = new ArrayList<>();

        @Override
        public void passData(String data1, String data2, String data3, String data4, Bundle extraData) {
            actions.add(data3);
        }
    }

    /**
     * Builds and sets up a Host, adds the fragment synchronously, then idles the main looper so
     * that posted work such as the first page load has run before the controller is returned.
     */
    static ActivityController<Host> host(Fragment fragment) {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * The cast is unchecked, so the root must hold a WebView under R.id.webContent.
     */
    static ShadowWebView web(View root) {
        return Shadows.shadowOf((WebView) root.findViewById(R.id.webContent));
    }

    /**
     * Builds the row's view from the adapter and passes the row as both position and id, then
     * idles the looper so that work posted by the listener has finished.
     */
    static void click(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void phoneFragmentsShowTheAssetPagesAndKeepTheTabOnStop() {
        AboutFragment about = new AboutFragment();
        ActivityController<Host> controller = host(about);
        // Help is the page shown first, and the About button switches to the about page.
        assertEquals("file:///android_asset/help.htm", web(about.getView()).getLastLoadedUrl());
        about.getView().findViewById(R.id.btnAbout).performClick();
        assertEquals("file:///android_asset/about.htm", web(about.getView()).getLastLoadedUrl());
        // The page index is written on stop, and after switching to the about page it is 0.
        controller.pause().stop();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(controller.get()).getInt("LastHelpPageIndex", -1));

        AppInfoFragment appInfo = new AppInfoFragment();
        host(appInfo);
        // AppInfoFragment loads its page as data with the asset folder as base URL, so relative
        // references in the page resolve into assets.
        ShadowWebView.LoadDataWithBaseURL page = web(appInfo.getView()).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("Phonics and vocabulary courses"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land")
    public void tabletInLandscapeListsTheTopicsBesideThePageWithPurchaseTopicsInTheFreeVersion() throws Exception {
        FragmentActivity activity = (FragmentActivity) Start.launch(PhonicsActivity.class.getName(), "");
        ViewGroup tabs = activity.findViewById(R.id.layoutTabBar);
        // The seventh child of the tab bar opens the app-info screen in the real tab content area.
        tabs.getChildAt(6).performClick();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
        // On a large landscape screen the topic list panel sits beside the page, so the button
        // that would open it is gone.
        assertEquals(View.VISIBLE, view.findViewById(R.id.AppinfoListPanel).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.BtnAppinfoList).getVisibility());
        ShadowWebView.LoadDataWithBaseURL page = web(view).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/pad/", page.baseUrl);
        // The page is filled with the screen width in dp as a CSS pixel width, and the page itself
        // is the failure message so that a mismatch shows what was loaded.
        assertTrue(page.data, page.data.contains("width:" + OtekLib.getScreenSizeInDp(activity).x + "px"));

        ListView list = view.findViewById(R.id.appinfoList);
        // Row 1 shows the how-to topic, and its index is saved under LastHelpTopicIndex in a named
        // preference file.
        click(list, 1);
        assertTrue(web(view).getLastLoadDataWithBaseURL().data.contains("How to use"));
        assertEquals(1, activity.getSharedPreferences("TranswhizPrefsFile", 0).getInt("LastHelpTopicIndex", -1));
        // The free version lists five topics.
        assertEquals(5, list.getAdapter().getCount());
        click(list, 3);
        // Clicking row 3 leaves the static full-version flag false.
        assertFalse(Utilities.m_bIsFullVersion);
        // With the in-app purchase marked paid, row 4 sets the full-version flag. The finally
        // block clears the paid mark so later tests start unpaid.
        InAppBilling.setPaidForTest(GlobalConstants.kFullVersionByInAppPurchase, true);
        try {
            click(list, 4);
        } finally {
            InAppBilling.setPaidForTest(GlobalConstants.kFullVersionByInAppPurchase, false);
        }
        assertTrue(Utilities.m_bIsFullVersion);
        // The flag is static and outlives the test, so it is reset by hand.
        Utilities.m_bIsFullVersion = false;
        // the same screen drops Purchase and Restore at once
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void tabletInPortraitOpensTheTopicListAsADialog() {
        AppInfoTabletFragment tablet = new AppInfoTabletFragment();
        // With this field set to 2, the dialog's list has four rows, as asserted below.
        tablet.m_iSupportPurchaseFullVersion = 2;
        Host activity = host(tablet).get();
        View view = tablet.getView();
        assertEquals(View.GONE, view.findViewById(R.id.AppinfoListPanel).getVisibility());
        // Each round reopens the dialog, because picking a row dismisses it. Row 3 is picked first
        // and row 1 second.
        for (int row : new int[] {3, 1}) {
            view.findViewById(R.id.BtnAppinfoList).performClick();
            ShadowLooper.idleMainLooper();
            AppinfoListDialogFragment dialog = (AppinfoListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
            ListView list = dialog.getView().findViewById(R.id.LessonList);
            assertEquals(4, list.getAdapter().getCount());
            click(list, row);
            assertFalse(dialog.isAdded());
        }
        // Only row 3 passed an action to the host. Row 1 loaded the how-to page instead.
        assertEquals("[BUY_PRO_VERSION]", activity.actions.toString());
        assertTrue(web(view).getLastLoadDataWithBaseURL().data.contains("How to use"));
    }
}
