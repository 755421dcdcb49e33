/*
 * Checks that a locked question group asks to buy, stays closed while InAppBilling reports the
 * full version unpaid, and opens its unit test once the purchase is marked paid. The test runs
 * with the TABLET qualifier, where the exercise index is found directly in the activity. The paid
 * flag and Utilities.m_bIsFullVersion are static, so tearDown sets both back to unpaid for the
 * next test.
 */
package com.selvilia.kkphonicslibrary;

import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.TABLET;
import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.clickRow;
import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.clickTab;
import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.dialog;
import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.settle;
import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.start;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import com.android.billingstandin.InAppBilling;
import com.selvilia.kkphonicslibrary.fragment.UnitTestFragment;
import com.selvilia.oteklibrary2.GlobalConstants;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Purchases through the billing stand-in, and the free version's ads, which are never served. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void tearDown() {
        InAppBilling.setPaidForTest(GlobalConstants.kFullVersionByInAppPurchase, false);
        Utilities.m_bIsFullVersion = false;
    }

    /**
     * Row 3, the fourth group, is locked in the free version; clicking it raises the purchase
     * prompt, whose positive button is pressed.
     */
    static void buyFromLockedQuestionGroup(FragmentActivity activity) {
        clickRow((ListView) activity.findViewById(R.id.listExerciseIndex), 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void aLockedQuestionGroupStaysLockedUnpaidAndOpensOncePaid() throws Exception {
        // Backdating the install time is what makes the interstitial's turn come during start.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit()
                .putString("AppInstalledTime", "2000/01/01 00:00:00").commit();
        FragmentActivity activity = start();
        // The interstitial's turn came and its load failed: the lesson screen stays.
        assertTrue(activity.getSharedPreferences(Constants.PREFERENCES_NAME, 0).contains("LastSIATime"));
        clickTab(activity, 1);
        clickRow((ListView) activity.findViewById(R.id.listContentTable), 2);

        buyFromLockedQuestionGroup(activity);
        // While unpaid, accepting the prompt leaves both the cached flag and a fresh
        // checkIfFullVersion false, and no dialog opens.
        assertFalse(Utilities.m_bIsFullVersion);
        assertFalse(new Utilities().checkIfFullVersion(activity));
        assertNull(dialog(activity));

        // Once paid, the same prompt flow turns checkIfFullVersion true, and row 3 now opens the
        // UnitTestFragment.
        InAppBilling.setPaidForTest(GlobalConstants.kFullVersionByInAppPurchase, true);
        buyFromLockedQuestionGroup(activity);
        assertTrue(new Utilities().checkIfFullVersion(activity));
        clickRow((ListView) activity.findViewById(R.id.listExerciseIndex), 3);
        assertTrue(dialog(activity) instanceof UnitTestFragment);
    }
}
