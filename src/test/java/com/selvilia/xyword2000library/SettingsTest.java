/*
 * Drives the settings screen opened through DictScreens and checks that each control writes to the
 * "AppPrefsFile" shared preferences and the XYWordUtilities static fields, and that readSetting
 * and a reopened tab show the stored values again. Further tests follow a setting into another
 * screen: the combined word order in a dictionary look-up, the lesson index style the plus pack
 * unlocks, the tablet dialog form of the settings, calendar reminders written through a registered
 * CalendarProvider, and the user-data export. The plus pack is switched on by setAddValue with 1
 * before the screen that needs it is started.
 */
package com.selvilia.xyword2000library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import com.android.providers.calendar.CalendarProvider;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Settings: each control stored and read back, study reminders, the user-data export. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Counts the rows the content resolver returns for uri, closing the cursor before returning
     * the count.
     */
    static int count(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void phoneStoresEachControlAndShowsItAgain() throws Exception {
        DictScreens.start("dictionary", "");
        View root = DictScreens.tab("setting");
        ((SwitchCompat) root.findViewById(R.id.switchAutoPlayNext)).setChecked(true);
        ((Spinner) root.findViewById(R.id.spinnerWordSentReadingTimes)).setSelection(2);
        ((Spinner) root.findViewById(R.id.spinnerReadAllTimeDelay)).setSelection(0);
        ((RadioGroup) root.findViewById(R.id.segmentFontSize)).check(R.id.fontBigger);
        ((RadioGroup) root.findViewById(R.id.segmentPlaySpeed)).check(R.id.btn085);
        // Done stores the controls and leaves for the dictionary tab the settings were opened
        // from.
        root.findViewById(R.id.btnDone).performClick();
        assertEquals("dictionary", XYWordUtilities.mTabHost.getCurrentTabTag());

        // Both fields are cleared first, so readSetting has to reload them from preferences rather
        // than keep what Done set.
        XYWordUtilities.m_bAutoPlayNext = false;
        XYWordUtilities.m_iFontSize = 0;
        new XYWordUtilities().readSetting(DictScreens.activity);
        assertTrue(XYWordUtilities.m_bAutoPlayNext);
        // Stored values are not the positions: reading-times position 2 reads back as 3, delay
        // position 0 as 500, fontBigger as size 1 and btn085 as speed 2.
        assertEquals(3, XYWordUtilities.m_iWordSentReadingTimes);
        assertEquals(500, XYWordUtilities.m_readAllTimeDelay);
        assertEquals(1, XYWordUtilities.m_iFontSize);
        assertEquals(2, XYWordUtilities.m_iReadSpeed);

        // Reopening the tab must set every control from the stored values again.
        root = DictScreens.tab("setting");
        assertEquals(R.id.fontBigger, ((RadioGroup) root.findViewById(R.id.segmentFontSize)).getCheckedRadioButtonId());
        assertEquals(R.id.btn085, ((RadioGroup) root.findViewById(R.id.segmentPlaySpeed)).getCheckedRadioButtonId());
        assertEquals(2, ((Spinner) root.findViewById(R.id.spinnerWordSentReadingTimes)).getSelectedItemPosition());
        assertTrue(((SwitchCompat) root.findViewById(R.id.switchAutoPlayNext)).isChecked());
    }

    @Test
    public void withTheCombinedWordOrderOnTheDictionaryStillOpensTheCoursesWords() throws Exception {
        ((SwitchCompat) DictScreens.start("setting", "").findViewById(R.id.switchShowCombinedWordData)).setChecked(true);
        // The switch writes ShowCombinedWordData at once, with no Done.
        assertTrue(DictScreens.activity.getSharedPreferences("AppPrefsFile", 0).getBoolean("ShowCombinedWordData", false));
        // With the combined order on, looking up "wa" must still show the course entry that
        // contains the rain definition.
        View root = DictionaryTest.lookUp(DictScreens.tab("dictionary"), "wa");
        DictionaryTest.assertContains(DictionaryTest.page(root, R.id.webContent), "the clear liquid that falls as rain");
    }

    @Test
    public void theTemporaryFilesAreCleared() throws Exception {
        View root = DictScreens.start("setting", "");
        // A file named like a temporary image under images/ in the external files directory; Clear
        // must delete it and toast the done message.
        File picture = new File(DictScreens.activity.getExternalFilesDir(null), "images/TempImage1.jpg");
        assertTrue(picture.createNewFile());
        root.findViewById(R.id.btnClearTemporaryFile).performClick();
        assertFalse(picture.exists());
        assertEquals(DictScreens.activity.getString(R.string.ClearTemporaryFileDoneKey), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withThePlusPackTheLessonIndexStyleIsChosenAndTheIndexOpensInIt() throws Exception {
        // With the plus pack on before the screen starts, the lesson index style control can be
        // used.
        new XYWordUtilities().setAddValue(RuntimeEnvironment.getApplication(), 1);
        View root = DictScreens.start("setting", "");
        ((RadioGroup) root.findViewById(R.id.segmentLessonIndexStyle)).check(R.id.btnPretty);
        // btnPretty stores LessonIndexStyle 1 at once, and the course tab then shows each lesson
        // with its topic, counts and a "Let's begin!" line.
        assertEquals(1, DictScreens.activity.getSharedPreferences("AppPrefsFile", 0).getInt("LessonIndexStyle", 0));
        StringBuilder index = new StringBuilder();
        com.selvilia.Start.describe(DictScreens.tab("course"), index);
        assertTrue(index.toString(), index.toString().contains("1. Lesson 1\nFood and drink\n0/7, 0.0%\nLet's begin!"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land")
    public void tabletOpensTheSettingsAsADialogFromTheScreen() throws Exception {
        View root = DictScreens.start("dictionary", "");
        // On a tablet Settings opens as a dialog from the screen's own button instead of a tab.
        root.findViewById(R.id.btnSetting).performClick();
        View settings = DictScreens.dialog();
        ((RadioGroup) settings.findViewById(R.id.segmentFontSize)).check(R.id.fontBiggest);
        settings.findViewById(R.id.btnDone).performClick();
        ShadowLooper.idleMainLooper();
        // Done dismisses the fragment tagged "dialog", stores fontBiggest as FontSize 2 and
        // updates m_iFontSize to match.
        assertNull(DictScreens.activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(2, DictScreens.activity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).getInt("FontSize", 0));
        assertEquals(2, XYWordUtilities.m_iFontSize);
    }

    @Test
    public void aStudyReminderIsAddedInTheCalendarAndRemoved() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        DictScreens.start("setting", "").findViewById(R.id.btnSetReminder).performClick();
        View reminders = DictScreens.dialog();
        reminders.findViewById(R.id.btnAdd).performClick();
        View picker = DictScreens.dialog();
        ((Spinner) picker.findViewById(R.id.spinSelectedDay)).setSelection(1);
        ((TimePicker) picker.findViewById(R.id.tpSelectedTime)).setHour(8);
        ((TimePicker) picker.findViewById(R.id.tpSelectedTime)).setMinute(30);
        // Day position 1 with 08:30 gives the list row "Monday 08:30".
        picker.findViewById(R.id.btnDateTimeOK).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = reminders.findViewById(R.id.mylist);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Monday 08:30", ((TextView) row.findViewById(R.id.itemName)).getText().toString());
        // One reminder setting writes iMaxReminderCount calendar events, and deleting its row
        // removes both the row and every event.
        assertEquals(XYWordUtilities.iMaxReminderCount, count(CalendarContract.Events.CONTENT_URI));
        row.findViewById(R.id.itemBtnDelete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI));
    }

    @Test
    public void theUserDataIsExportedWithThePlusPackAndOtherwiseThePlusPackIsOffered() throws Exception {
        DictScreens.start("setting", "").findViewById(R.id.btnUserDataManage).performClick();
        View userData = DictScreens.dialog();
        File zip = new File(DictScreens.activity.getExternalFilesDir(null), "userdata.w1t");
        // Without the plus pack, Export only shows the purchase message and writes no file.
        userData.findViewById(R.id.btnExport).performClick();
        assertEquals(DictScreens.activity.getString(R.string.IfPurchaseAddValueForThisFunctionKey),
                Shadows.shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertFalse(zip.exists());

        new XYWordUtilities().setAddValue(DictScreens.activity, 1);
        userData.findViewById(R.id.btnExport).performClick();
        // With the plus pack, Export asks for confirmation, writes userdata.w1t into the external
        // files directory, and starts a chooser wrapping an intent whose stream is that file's
        // FileProvider content URI.
        DictScreens.confirm();
        Intent chooser = Shadows.shadowOf(DictScreens.activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.selvilia.xyword2000library.fileprovider/userdata/userdata.w1t",
                mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(zip.length() > 0);

        // The plus-pack label opens a dialog whose LessonDetail WebView loads the plus pack
        // description.
        userData.findViewById(R.id.labelAboutPlusPack).performClick();
        WebView page = DictScreens.dialog().findViewById(R.id.LessonDetail);
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The plus pack"));
    }
}
