/*
 * Drives the course screens through MainActivity under Robolectric and checks both what they show
 * and what they store. Screens are reached with MainActivityTest's start, tapLesson and tapRow.
 * Dialogs are found in the fragment manager under the tag "dialog" once the main looper has run
 * its pending transactions. Several tests first start the app to get a database and write memorize
 * status, then start it again so the screens read that state. Links in a WebView are followed by
 * handing their URL to its WebViewClient. Timed reading is driven by moving the main looper's
 * clock past sound lengths registered with ShadowMediaPlayer.
 */
package com.selvilia.xyword2000library;

import static com.selvilia.xyword2000library.MainActivityTest.screen;
import static com.selvilia.xyword2000library.MainActivityTest.start;
import static com.selvilia.xyword2000library.MainActivityTest.tapLesson;
import static com.selvilia.xyword2000library.MainActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.selvilia.Start;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.SubGroupMemorizeStatusData;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The course index, a lesson, the word detail page and the dialogs they open, on the sample course. */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

    /**
     * These statics outlive a test; the full version flag and read speed go back to the values the
     * other tests start from.
     */
    @After
    public void tearDown() {
        XYWordUtilities.m_bIsFullVersion = false;
        XYWordUtilities.m_iReadSpeed = 1;
    }

    static DialogFragment dialog(FragmentActivity activity) {
        // Runs pending work first so that a dialog shown by the last click is already attached.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static String text(DialogFragment dialog) {
        StringBuilder out = new StringBuilder();
        // Gathers the text of the dialog's whole view tree through Start.describe, so counters
        // like "1/5" can be matched.
        Start.describe(dialog.getDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        // Idles afterwards so handlers posted by the click have run before the next check.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFirstUseScreenShowsFivePagesAndIsMarkedSeenOnTheLast() throws Exception {
        FragmentActivity activity = start();
        DialogFragment firstUse = dialog(activity);
        assertTrue(firstUse instanceof FirstUseScreenDialogFragment);
        // The first-use dialog opens on page 1 of 5.
        assertTrue(text(firstUse).contains("1/5"));
        // Four Next presses reach page 5, where Start appears.
        for (int i = 0; i < 4; i++)
            click(firstUse, R.id.btnNext);
        assertEquals(View.VISIBLE, firstUse.getDialog().findViewById(R.id.btnStart).getVisibility());
        // The seen flag is already saved on reaching the last page, before Start is pressed.
        assertTrue(activity.getSharedPreferences("AppPrefsFile", 0).getBoolean("AlreadyShowFirstUseScreen", false));
        click(firstUse, R.id.btnStart);
        assertTrue(firstUse.getDialog() == null || !firstUse.getDialog().isShowing());
    }

    @Test
    public void theIndexShowsProgressOpensTheStatisticsAndResetsAllLessons() throws Exception {
        // This first start only provides a context for writing memorize status; the second start
        // shows it.
        UserDataAccess users = new UserDataAccess(start());
        users.updateKnowStatusOfMemorizeWord(101, "1;2", 1);
        users.setSubGroupMemorizeStatus(101, 2, 5);
        FragmentActivity activity = start();
        // Two of lesson 101's seven words are known: 2/7 is 28.57%, shown as 28.6%.
        assertTrue(screen(activity), screen(activity).contains("1. Lesson 1\nFood and drink\n2/7, 28.6%"));

        activity.findViewById(R.id.btnStatistics).performClick();
        DialogFragment statistics = dialog(activity);
        assertTrue(statistics instanceof UnitStatisticsDialogFragment);
        assertEquals(3, statistics.getArguments().getInt("iTotalSubGroup"));
        // Three lessons in all, and 19 unmemorized words: 21 minus the 2 just marked.
        assertEquals(19, statistics.getArguments().getInt("iUnMemorizedWordCount"));
        statistics.dismiss();

        // The index's reset asks first through a support AlertDialog, and its positive button
        // clears every lesson.
        activity.findViewById(R.id.btnReset).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity), screen(activity).contains("1. Lesson 1\nFood and drink\n0/7, 0.0%"));
        List<SubGroupMemorizeStatusData> status = new ArrayList<SubGroupMemorizeStatusData>();
        users.readSubGroupMemorizeStatus(status);
        assertEquals(0, status.get(0).get_iKnowCount());
    }

    @Test
    public void aLessonShowsItsMemorizeStatusOpensPracticeAndTestAndResets() throws Exception {
        UserDataAccess users = new UserDataAccess(start());
        users.updateKnowStatusOfMemorizeWord(102, "8", 1);
        users.setSubGroupMemorizeStatus(102, 1, 6);
        FragmentActivity activity = start();
        tapLesson(activity, 1);
        // One known of 7 words is 14.3%.
        assertTrue(screen(activity), screen(activity).contains("Memorized 1, not yet 6 (14.3%)"));

        activity.findViewById(R.id.btnMemorizedTest).performClick();
        DialogFragment practice = dialog(activity);
        assertTrue(practice instanceof MemorizedTestFragment);
        // The practice dialog is handed the open lesson, 102, in its arguments.
        assertEquals(102, practice.getArguments().getInt("iSubGroup"));
        practice.dismiss();
        activity.findViewById(R.id.btnUnitTest).performClick();
        DialogFragment test = dialog(activity);
        assertTrue(test instanceof CombinedUnitTestFragment);
        test.dismiss();
        // Idles so both dismissals finish before the reset dialog is opened.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.btnReset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity), screen(activity).contains("Memorized 0, not yet 7 (0.0%)"));
        List<Integer> known = new ArrayList<Integer>();
        // Kind 1 reads the lesson's known words, so an empty list shows the reset cleared them.
        users.readWordsFromMemorizeTable(102, 1, known);
        assertEquals(0, known.size());
    }

    @Test
    public void theWordPageStepsThroughTheLessonShowsThePictureBookmarksAndKeepsANoteInTheFullVersion() throws Exception {
        FragmentActivity activity = start();
        tapLesson(activity, 0);
        tapRow((ListView) activity.findViewById(R.id.WordList), 0);
        DialogFragment detail = dialog(activity);
        // The word page opens on the first of seven words.
        assertTrue(text(detail), text(detail).contains("1/7"));
        WebView page = detail.getDialog().findViewById(R.id.LessonDetail);
        // The page HTML carries an img: link; the pattern takes it up to the quote that ends its
        // attribute.
        Matcher picture = Pattern.compile("img:([^\"]+)").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(picture.find());
        // Handing the link to the WebViewClient acts as a tap and opens the picture dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, picture.group(0));
        DialogFragment pictureDialog = dialog(activity);
        assertTrue(pictureDialog instanceof ShowPictureDialogFragment);
        assertNotNull(((ImageView) pictureDialog.getDialog().findViewById(R.id.imageView)).getDrawable());
        click(pictureDialog, R.id.imageView);

        click(detail, R.id.btnNext);
        click(detail, R.id.btnNext);
        // Two Next presses move from 1/7 to 3/7, which is water.
        assertTrue(text(detail), text(detail).contains("3/7"));
        assertTrue(text(detail), text(detail).contains("[page] water"));
        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        // bookmark:2, given while the third word is shown, puts water (word 3) into the current
        // bookmark table.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bookmark:2");
        assertTrue(new UserDataAccess(activity).ifItemInBookmark(table, "water", 3) > 0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mynote:3");
        // Outside the full version the note link opens no dialog, so the top dialog is still the
        // word page.
        assertEquals(detail, dialog(activity));

        new XYWordUtilities().setFullVersion(activity, true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mynote:3");
        DialogFragment note = dialog(activity);
        assertTrue(note instanceof EditMyNodeDialogFragment);
        ((EditText) note.getDialog().findViewById(R.id.textWord)).setText("drink eight glasses");
        // Done saves the note under word 3 in MyDatas.sqlite, and the word page then shows it.
        click(note, R.id.btnDone);
        MyNoteData saved = new MyNoteData();
        new UserDataAccess(activity, "MyDatas.sqlite").readMyNoteData(3, saved);
        assertEquals("drink eight glasses", saved.sNote);
        assertTrue(text(detail), text(detail).contains("drink eight glasses"));
    }

    @Test
    public void readAllReadsTheWordsSentencesAndGoesOnToTheNextWordAtTheSpeedChosen() throws Exception {
        FragmentActivity activity = start();
        // The reading plays this file, so it needs media info: 300 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(XYWordUtilities.FILE_PATH + "word_audio_file.mp3"),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        tapLesson(activity, 0);
        tapRow((ListView) activity.findViewById(R.id.WordList), 0);
        DialogFragment detail = dialog(activity);
        click(detail, R.id.btnPlaySpeed);
        // One press on the speed button moves the saved speed from 1 to 2.
        assertEquals(2, activity.getSharedPreferences("AppPrefsFile", 0).getInt("PlaySoundSpeed", 1));

        click(detail, R.id.btnReadAll);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(XYWordUtilities.IsPlayingAudio());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After 4 seconds of reading, the page has moved past the first word.
        assertFalse(text(detail), text(detail).contains("1/7"));
        // A second press stops the reading; the text stays the same over the next 4 seconds, so no
        // step was left pending.
        click(detail, R.id.btnReadAll);
        String stopped = text(detail);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(XYWordUtilities.IsPlayingAudio());
        assertEquals(stopped, text(detail));
    }

    @Test
    public void theWordPageReadsTheWordsCombinedExplanation() throws Exception {
        FragmentActivity activity = start();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(XYWordUtilities.FILE_PATH + "word_audio_file.mp3"),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        tapLesson(activity, 0);
        tapRow((ListView) activity.findViewById(R.id.WordList), 0);
        DialogFragment detail = dialog(activity);
        // The explain button toggles: the first press starts playing and the second stops it.
        click(detail, R.id.btnReadAll_Explain);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(XYWordUtilities.IsPlayingAudio());
        click(detail, R.id.btnReadAll_Explain);
        assertFalse(XYWordUtilities.IsPlayingAudio());
        // left to run, the reading passes over the words without a combined sound and ends at the last
        click(detail, R.id.btnReadAll_Explain);
        // 20 seconds is long enough for the run to reach the seventh word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(text(detail), text(detail).contains("7/7"));
        assertFalse(XYWordUtilities.IsPlayingAudio());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land")
    public void theTabletCoursePageReadsTheCombinedExplanationOfAWordWithAPicture() throws Exception {
        // The xlarge landscape qualifiers select the tablet layout, where the lesson detail
        // WebView is part of the activity, not a dialog.
        FragmentActivity activity = start();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(XYWordUtilities.FILE_PATH + "word_audio_file.mp3"),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        WebView page = activity.findViewById(R.id.LessonDetail);
        String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // apple, the first word, is shown with its picture
        assertTrue(shown, shown.contains("img:") && shown.contains("readexplain:0"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "readexplain:0");
        // The explain sound is playing within 600 ms of following the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(XYWordUtilities.IsPlayingAudio());
    }

    @Test
    @Config(qualifiers = "w768dp-h1024dp-xlarge-port")
    public void theTabletCourseInPortraitPicksALessonFromItsLessonListAndResetsThatLesson() throws Exception {
        UserDataAccess users = new UserDataAccess(start());
        users.updateKnowStatusOfMemorizeWord(102, "8;9", 1);
        users.setSubGroupMemorizeStatus(102, 2, 5);
        FragmentActivity activity = start();
        // In tablet portrait the lesson panel is hidden, so lessons are picked from a dialog.
        assertEquals(View.GONE, activity.findViewById(R.id.panelMainCourseList).getVisibility());
        activity.findViewById(R.id.btnLessonList).performClick();
        DialogFragment lessons = dialog(activity);
        assertTrue(lessons instanceof LessonListDialogFragment);
        // Lesson 2 has 2 of 7 known: 28.6%.
        assertTrue(text(lessons), text(lessons).contains("2. Lesson 2\nAt home\n2/7, 28.6%"));
        // StickyListHeadersListView wraps a plain ListView, which is what tapRow takes; row 1
        // counts from 0, so this is Lesson 2.
        tapRow(((StickyListHeadersListView) lessons.getDialog().findViewById(R.id.LessonList)).getWrappedList(), 1);
        // In this heading the ";;" of the stored title is shown as two spaces.
        assertTrue(screen(activity), screen(activity).contains("2. Lesson 2  At home"));
        assertTrue(screen(activity), screen(activity).contains("house\ndoor\n"));

        activity.findViewById(R.id.btnReset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<Integer> known = new ArrayList<Integer>();
        users.readWordsFromMemorizeTable(102, 1, known);
        assertEquals(0, known.size());
    }
}
