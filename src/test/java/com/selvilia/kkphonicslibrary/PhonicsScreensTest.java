/*
 * Drives the started phonics activity through its bookmark tab, exercise index, lesson page and
 * rule page. Each test checks both what the screen shows and what reaches the databases.
 * Navigation uses the helpers shared from PhonicsActivityTest: clickTab and clickRow move between
 * screens, dialog fetches the open dialog fragment, settle runs between steps, and page reads a
 * WebView's HTML. A dialog is dismissed and settled before the screen beneath it is used again.
 */
package com.selvilia.kkphonicslibrary;

import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.clickRow;
import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.clickTab;
import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.dialog;
import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.page;
import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.settle;
import static com.selvilia.kkphonicslibrary.PhonicsActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.Start;
import com.selvilia.kkphonicslibrary.data.BookmarkItem;
import com.selvilia.kkphonicslibrary.data.SubGroupMemorizeStatusData;
import com.selvilia.kkphonicslibrary.fragment.PhonetPracticeDialogFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The phonics screens as the start joins them, on the sample data. */
@RunWith(RobolectricTestRunner.class)
public class PhonicsScreensTest {

    @Test
    public void theBookmarkTabListsReadsAndRemovesBookmarkedLessons() throws Exception {
        FragmentActivity activity = start();
        // The two bookmarks are written straight into the user database before the tab opens, so
        // the list is built from these rows; tab 5 is the bookmark tab.
        UserDataAccess user = new UserDataAccess(activity);
        user.addItemToBookmark("æ", "01", 1, 1);
        user.addItemToBookmark("p", "18", 2, 1);
        clickTab(activity, 5);
        ListView list = activity.findViewById(R.id.myListView);
        assertEquals(2, list.getAdapter().getCount());

        activity.findViewById(R.id.btnReadAll).performClick();
        // Idling 600 ms lets Read All start its first clip, so playback is caught mid-list; settle
        // then lets the rest run until the player stops.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(Utilities.IsPlayingAudio());
        settle();
        assertFalse(Utilities.IsPlayingAudio());

        // Row 1 is the second bookmark, so the practice dialog's title names "p" and position 2 of
        // 2 in the bookmark list.
        clickRow(list, 1);
        assertTrue(dialog(activity) instanceof PhonetPracticeDialogFragment);
        TextView title = dialog(activity).getDialog().findViewById(R.id.txtTitle);
        assertTrue(title.getText().toString(), title.getText().toString().contains("p,  Bookmarks, 2/2"));
        dialog(activity).dismiss();
        settle();

        // The removal is checked in two places: in the database, where readBookmarkItems returns a
        // count of 0, and on screen, where the empty label becomes visible.
        activity.findViewById(R.id.btnEdit).performClick();
        activity.findViewById(R.id.btnSelectAll).performClick();
        activity.findViewById(R.id.btnRemove).performClick();
        settle();
        List<BookmarkItem> left = new ArrayList<BookmarkItem>();
        assertEquals(0, user.readBookmarkItems(0, left));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.labelEmptyContent).getVisibility());
    }

    /**
     * Asks the adapter for the row with no view to reuse, so a fresh row view is built from
     * current data, then flattens it to text with Start.describe; the score checks call this after
     * each change to see the recomputed percentage.
     */
    static String row(ListView list, int row) {
        StringBuilder text = new StringBuilder();
        Start.describe(list.getAdapter().getView(row, null, list), text);
        return text.toString();
    }

    @Test
    public void aQuizScoreShowsInTheExerciseIndexUntilReset() throws Exception {
        FragmentActivity activity = start();
        // Row 2 of the content table opens the exercise index; its groups list is kept so the
        // scores can be reread after the quiz closes.
        clickRow((ListView) activity.findViewById(R.id.listContentTable), 2);
        DialogFragment index = dialog(activity);
        ListView groups = index.getDialog().findViewById(R.id.listExerciseIndex);
        clickRow(groups, 1);
        View quiz = dialog(activity).getDialog().getWindow().getDecorView();
        quiz.findViewById(R.id.btnGo).performClick();
        settle();
        // Group B: the first question answered right, the other two wrong.
        for (int question = 0; question < 3; question++) {
            String word = ((TextView) quiz.findViewById(R.id.labelWord)).getText().toString();
            // A word containing "eɪ" is the question answered by "day"; every other word takes
            // "apple" or "plaid".
            List<String> right = word.contains("eɪ") ? Arrays.asList("day") : Arrays.asList("apple", "plaid");
            for (int option : new int[]{R.id.txtOption1, R.id.txtOption2, R.id.txtOption3}) {
                TextView label = quiz.findViewById(option);
                // The regex keeps only the text inside "[ ... ]" of an option label, and a label
                // without brackets is compared whole. Comparing with question == 0 picks a right
                // option on the first question and a wrong one on the other two.
                if (right.contains(label.getText().toString().replaceAll(".*\\[ (.*) \\]", "$1")) == (question == 0)) {
                    label.performClick();
                    break;
                }
            }
            settle();
        }
        // One right of three gives counts 1 and 2, which the index shows as 1/3 = 33.3%.
        assertEquals("1", ((TextView) quiz.findViewById(R.id.labelResultKnowCount)).getText().toString());
        assertEquals("2", ((TextView) quiz.findViewById(R.id.labelResultDontKnowCount)).getText().toString());
        dialog(activity).dismiss();
        settle();
        assertTrue(row(groups, 1), row(groups, 1).contains("33.3%"));

        // Reset asks for confirmation; after the positive button the row drops to 0.0%, and the
        // database agrees, with group 10102 back to 3 words not known.
        index.getDialog().findViewById(R.id.btnReset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(row(groups, 1), row(groups, 1).contains("0.0%"));
        SubGroupMemorizeStatusData counts = new SubGroupMemorizeStatusData();
        new UserDataAccess(activity).getSubgroupMemorizeStatus(10102, counts);
        assertEquals(3, counts.get_iDontKnowCount());
    }

    @Test
    public void wordPicturesShowOnALessonWithoutAMouthPicture() throws Exception {
        FragmentActivity activity = start();
        // Blanks the mouth picture of lesson 01 in the word database file the app reads, and
        // closes the connection before the lesson row is clicked.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Helpers.getSaveFilePath(activity) + "/" + Utilities.m_sWordDBPath, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE PhonetExplain SET MOUTH_PICTURE = '' WHERE ID = '01'");
        db.close();
        clickRow((ListView) activity.findViewById(R.id.listContentTable), 0);

        String html = page((WebView) dialog(activity).getDialog().findViewById(R.id.webView));
        assertTrue(html, html.contains("/images/TempImage2.jpg"));
    }

    @Test
    public void theRulePageFillsItsTemplateAndItsFullVersionLinkAsksToBuy() throws Exception {
        FragmentActivity activity = start();
        clickTab(activity, 3);
        WebView web = activity.findViewById(R.id.LessonDetail);
        String html = page(web);
        // All three checks must pass: the title appears, the viewport width is 320, and no
        // %fontsize placeholder is left.
        assertTrue(html, html.contains("Phonics rules") && html.contains("width=320") && !html.contains("%fontsize"));

        // The readmore: link is handed to the page's WebViewClient as a tap would be; instead of
        // loading, it raises the purchase alert.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "readmore:");
        settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
