/*
 * Test helpers that launch MainActivity through Start.launch with the first-use tutorial marked as
 * seen, switch its tab host, and read back a tab's view, the open dialog or a list's words, or
 * press an alert's positive button. The launched activity is kept in the static field, so tab,
 * dialog and confirm act on the latest start and need start to have run first.
 */
package com.selvilia.xyword2000library;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.selvilia.Start;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the vocabulary course and opens one of its tabs, for the screen tests. */
public class DictScreens {
    public static FragmentActivity activity;

    /** The view of the tab the course's start shows under that tag (null: the tab it opens with). */
    public static View start(String tab, String extras) throws Exception {
        // the first-use tutorial was seen on an earlier start
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefsFile", 0).edit()
                .putBoolean("AlreadyShowFirstUseScreen", true).commit();
        // The flag is committed before launch so the tutorial dialog does not cover the tab.
        activity = (FragmentActivity) Start.launch(MainActivity.class.getName(), extras);
        return tab(tab);
    }

    /** Switches the started course to the tab with that tag. */
    public static View tab(String tab) {
        // With null the tab stays the one the course opens with.
        if (tab != null)
            XYWordUtilities.mTabHost.setCurrentTabByTag(tab);
        // Idling one second lets the tab switch and its delayed work finish before the fragment's
        // view is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
    }

    /** The view of the dialog a screen opened. */
    public static View dialog() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    /** Presses the positive button of the alert shown last. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Screens show either platform or support alerts, and each class has its own getButton.
        if (dialog instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The words a list shows, one a row. */
    public static String words(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row for every position, so rows that
            // are off screen count as well.
            View row = list.getAdapter().getView(i, null, list);
            s.append(((TextView) row.findViewById(R.id.WordItem)).getText()).append(' ');
        }
        return s.toString().trim();
    }
}
