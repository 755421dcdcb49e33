/*
 * Launches MainActivity under Robolectric and checks the static state it leaves in
 * XYWordUtilities, the course index in the tab content, how a lesson opens and closes, the locked
 * lesson's buy prompt, tablet recording once the microphone permission returns, and the calendar
 * reminders set up at start. The static helpers are package-visible so PurchaseTest and
 * TestScreensTest reuse them to start the activity, read the screen and tap lessons. Work posted
 * by clicks only runs when the main looper is idled, so each action is followed by an idle before
 * its assertion.
 */
package com.selvilia.xyword2000library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import com.android.providers.calendar.CalendarProvider;
import com.selvilia.Start;
import com.selvilia.xyword2000library.data.ReminderData;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The vocabulary course's start: the state it sets, its tabs, and the actions of its screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every start goes through Start.launch with MainActivity's class name and an empty second
     * argument; callers that need MainActivity's own fields cast the result further.
     */
    static FragmentActivity start() throws Exception {
        return (FragmentActivity) Start.launch(MainActivity.class.getName(), "");
    }

    static String screen(FragmentActivity activity) {
        StringBuilder out = new StringBuilder();
        // Assertions match substrings of this text, with newlines between pieces of text, so
        // changing a label or the order of views in the tab content changes what they see.
        Start.describe(activity.findViewById(R.id.realtabcontent), out);
        return out.toString();
    }

    /** Taps a row of a list (a lesson list is a sticky-header list around a ListView). */
    static void tapRow(ListView list, int position) {
        // performItemClick needs the row's view, which is the child at the adapter position less
        // the first visible position; with row 0 first on screen, position 2 is child 2, so the
        // position must be on screen.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        ShadowLooper.idleMainLooper();
    }

    static void tapLesson(FragmentActivity activity, int position) {
        // Clicks go to the ListView wrapped by the sticky-header list, so positions count lessons
        // from 0: position 1 is "2. Lesson 2".
        tapRow(((StickyListHeadersListView) activity.findViewById(R.id.WordList)).getWrappedList(), position);
    }

    @Test
    public void startSetsTheStateTheScreensReadShowsTheCourseAndRestoresTheLastTab() throws Exception {
        FragmentActivity activity = start();
        // The default configuration is a phone, so start leaves isPad false; the tablet test below
        // sets xlarge landscape qualifiers and expects true.
        assertFalse(XYWordUtilities.isPad);
        assertTrue(new File(XYWordUtilities.m_sUserDBPath, "userdata.db").length() > 0);
        assertTrue(new File(XYWordUtilities.FILE_PATH).isDirectory());
        assertNotNull(XYWordUtilities.m_CurBookmark.get_sTable());
        assertNotNull(XYWordUtilities.playMusicService);
        assertEquals("course", XYWordUtilities.mTabHost.getCurrentTabTag());
        String index = screen(activity);
        // A fresh install shows lesson 2 with none of its 7 words memorized: 0/7, 0.0%.
        assertTrue(index, index.contains("Learn Vocabulary course") && index.contains("2. Lesson 2\nAt home\n0/7, 0.0%"));

        XYWordUtilities.mTabHost.setCurrentTabByTag("test");
        ShadowLooper.idleMainLooper();
        // Switching tabs records the index in m_iCurTabIndex; after finish() a new start must open
        // on the test tab, so the choice outlives the activity.
        assertEquals(XYWordUtilities.mTabHost.getCurrentTab(), XYWordUtilities.m_iCurTabIndex);
        activity.finish();
        start();
        assertEquals("test", XYWordUtilities.mTabHost.getCurrentTabTag());
    }

    @Test
    public void aLessonOpensInTheCourseTabAndBackOrAnotherTabReturnsToTheIndex() throws Exception {
        FragmentActivity activity = start();
        tapLesson(activity, 1);
        assertNotNull(XYWordUtilities.subCourseFragment);
        // Position 1 opens the lesson in place of the index and sets subCourseFragment; the page
        // shows title, Reset, "Memorized 0, not yet 7 (0.0%)" and the first word.
        assertTrue(screen(activity), screen(activity).contains("2. Lesson 2 At home\nReset\nMemorized 0, not yet 7 (0.0%)\nhouse\n"));

        activity.findViewById(R.id.btnBack).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(XYWordUtilities.subCourseFragment);
        assertTrue(screen(activity).contains("Learn Vocabulary course"));

        tapLesson(activity, 0);
        // Leaving the course tab and coming back must also drop an open lesson, not only the back
        // button.
        XYWordUtilities.mTabHost.setCurrentTabByTag("test");
        XYWordUtilities.mTabHost.setCurrentTabByTag("course");
        ShadowLooper.idleMainLooper();
        assertNull(XYWordUtilities.subCourseFragment);
        assertTrue(screen(activity).contains("Learn Vocabulary course"));
    }

    @Test
    public void aLockedLessonAsksToBuyAndThePurchaseAnswersUnpaid() throws Exception {
        FragmentActivity activity = start();
        // Position 2 is locked while m_bIsFullVersion is false: the tap shows a prompt and sets no
        // subCourseFragment.
        tapLesson(activity, 2);
        assertNull(XYWordUtilities.subCourseFragment);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With no purchase reported, confirming the prompt keeps the free version and returns to
        // the index, and the lesson stays locked on a second tap.
        assertFalse(XYWordUtilities.m_bIsFullVersion);
        assertTrue(screen(activity).contains("Learn Vocabulary course"));
        tapLesson(activity, 2);
        assertNull(XYWordUtilities.subCourseFragment);
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land")
    public void theTabletCourseRecordsOnceTheMicrophonePermissionComesBackThroughTheStart() throws Exception {
        FragmentActivity activity = start();
        assertTrue(XYWordUtilities.isPad);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("course") instanceof courseTabletFragment);
        assertTrue(screen(activity), screen(activity).contains("Statistics\nReset all\napple\nbread\n"));

        activity.findViewById(R.id.btnRecord).performClick();
        // Record first asks in a dialog; its positive button requests the permission with request
        // code 222.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(222, request.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both the grant and the callback are made here: RECORD_AUDIO is granted to the
        // application, then the result for code 222 is handed to the activity, which must start
        // recording and show "Recording 0:00"; a second tap on Record stops it.
        activity.onRequestPermissionsResult(222, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(XYWordUtilities.isRecording);
        assertTrue(screen(activity), screen(activity).contains("Recording 0:00"));
        activity.findViewById(R.id.btnRecord).performClick();
        assertFalse(XYWordUtilities.isRecording);
    }

    @Test
    public void startTopsUpTheStudyRemindersInTheCalendar() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The setting is stored through one start; the second start must top its reminders up to
        // iMaxReminderCount entries read back by the same key.
        new UserDataAccess(start()).InsertReminderSetting("2030/01/01 08:30:00", 0, 8, 30);
        List<ReminderData> reminders = new ArrayList<ReminderData>();
        new UserDataAccess(start()).getRemindersByID("2030/01/01 08:30:00", reminders);
        assertEquals(XYWordUtilities.iMaxReminderCount, reminders.size());
    }
}
