/*
 * Covers the quiz screens reached from MainActivity: the test tab's CombinedTestFragment, a
 * lesson's CombinedUnitTestFragment, MemorizedTestFragment practice, the DontKnowDetailFragment
 * wrong-words dialog and UnitStatisticsDialogFragment. setUp launches the activity afresh for each
 * test and registers a 300 ms word audio file with ShadowMediaPlayer so playback can prepare.
 * Tests answer through the fragment's m_iCorrectOptionIndex, move the main looper's clock with
 * idle so countdowns, delayed views and dialogs run, then check labels, visibility and the counts
 * UserDataAccess and IdiomUserDataAccess read back from storage.
 */
package com.selvilia.xyword2000library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.selvilia.Start;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.WordData;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The test tab, the lesson tests, memorize practice, the wrong-words list and the statistics page. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    Context ctx;
    FragmentActivity host;
    /**
     * Last code delivered to the ResultReceiver built in lessonArgs; it stays 0 until the fragment
     * sends a result.
     */
    int resultCode;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        host = (FragmentActivity) Start.launch(MainActivity.class.getName(), "");
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; this
        // gives word_audio_file.mp3 under FILE_PATH a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(XYWordUtilities.FILE_PATH + "word_audio_file.mp3"),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private void idle(long ms) {
        // Moves the paused main looper's clock by ms and runs everything due by then, so posted
        // delays and answer timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T testTab() {
        // Selecting the tab and idling 100 ms lets the fragment attach before it is looked up by
        // its "test" tag; the unchecked cast lets callers assign it to CombinedTestFragment.
        XYWordUtilities.mTabHost.setCurrentTabByTag("test");
        idle(100);
        return (T) host.getSupportFragmentManager().findFragmentByTag("test");
    }

    private View showDialog(DialogFragment fragment, Bundle args) {
        // Arguments are set before show, as a fragment's arguments cannot be changed once it is
        // added; after 20 ms the dialog's decor view holds the laid-out screen.
        fragment.setArguments(args);
        fragment.show(host.getSupportFragmentManager(), "dialog");
        idle(20);
        return fragment.getDialog().getWindow().getDecorView();
    }

    private Bundle lessonArgs(int subGroup, int contentSource) {
        // Builds the arguments MemorizedTestFragment is given here: the sub-group, the content
        // source and a ResultReceiver whose callback copies the code into resultCode.
        Bundle args = new Bundle();
        args.putInt("iSubGroup", subGroup);
        args.putInt("ContentSource", contentSource);
        args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                resultCode = code;
            }
        });
        return args;
    }

    private View adView() {
        // The ad view is taken as the last child of the tab widget's parent, so a layout that puts
        // another view last breaks the cast.
        ViewGroup frame = (ViewGroup) host.findViewById(android.R.id.tabs).getParent();
        return (com.google.android.gms.ads.AdView) frame.getChildAt(frame.getChildCount() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        View view = root.findViewById(id);
        // Fails the test if the view is disabled or has no click listener, since performClick
        // returns false without one.
        assertTrue(view.isEnabled() && view.performClick());
    }

    private static void check(View root, int id) {
        root.findViewById(id).performClick();
        assertTrue(((android.widget.RadioButton) root.findViewById(id)).isChecked());
    }

    private static int optionId(int index) {
        // Maps option index 0 to 3 onto the four option texts, e.g. m_iCorrectOptionIndex 2 gives
        // txtOption3.
        return new int[] {R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4}[index];
    }

    private int known() {
        // getTotalWordNumber(2, -1) across all sub-groups; the tests see it rise to 1 after the
        // correct word is set memorized and fall to 0 after the wrong word is set unmemorized.
        return new UserDataAccess(ctx).getTotalWordNumber(2, -1);
    }

    @Test
    public void testTabScoresARightAnswerAndSetsTheWordMemorized() {
        CombinedTestFragment fragment = testTab();
        View v = fragment.getView();
        // The info label counts the words the test can draw from: known() plus
        // getTotalWordNumber(3, -1).
        int words = known() + new UserDataAccess(ctx).getTotalWordNumber(3, -1);
        assertTrue(text(v, R.id.labelKnowWordInfo), text(v, R.id.labelKnowWordInfo).contains(String.valueOf(words)));
        assertTrue(v.findViewById(R.id.btnGo).isEnabled());

        click(v, R.id.btnGo);
        idle(5);
        assertEquals(View.VISIBLE, v.findViewById(R.id.practiceView).getVisibility());
        assertEquals("1/" + words, text(v, R.id.labelCurWordCount));
        // The option at m_iCorrectOptionIndex is always right, so ending after one question shows
        // 1 asked, 1 known, 100.0%.
        click(v, optionId(fragment.m_iCorrectOptionIndex));
        click(v, R.id.BtnEnd);
        assertEquals("1", text(v, R.id.labelResultTotalQuestion));
        assertEquals("1", text(v, R.id.labelResultKnowCount));
        assertEquals("100.0%", text(v, R.id.labelResultPecentage));

        idle(20);
        // The memorize button is visible only once the result has settled after 20 ms; clicking it
        // stores the one right word, so known() becomes 1.
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnSetCorrectWordToMemorized).getVisibility());
        click(v, R.id.btnSetCorrectWordToMemorized);
        assertEquals(1, known());
    }

    @Test
    public void aKnownWordAnsweredWrongCanBeSetUnmemorized() {
        // After marking word 101 with "1" and choosing btnRecog, the question count is 1 and the
        // word asked is apple.
        new UserDataAccess(ctx).updateKnowStatusOfMemorizeWord(101, "1", 1);
        CombinedTestFragment fragment = testTab();
        View v = fragment.getView();
        check(v, R.id.btnRecog);
        idle(20);
        assertEquals(String.format(ctx.getString(R.string.TestQuestionCountKey), 1), text(v, R.id.labelQuestionCount));
        click(v, R.id.btnGo);
        idle(5);
        assertEquals("apple", text(v, R.id.labelWord));
        // (m_iCorrectOptionIndex + 1) % 4 always picks a wrong option, e.g. correct 3 gives option
        // 0.
        click(v, optionId((fragment.m_iCorrectOptionIndex + 1) % 4));
        click(v, R.id.BtnEnd);
        assertEquals("0.0%", text(v, R.id.labelResultPecentage));
        idle(20);
        // With nothing right the memorize button stays invisible; unmemorizing the wrong word
        // brings known() back to 0 and toasts the number changed.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.btnSetCorrectWordToMemorized).getVisibility());
        click(v, R.id.btnSetWrongWordToUnMemorized);
        assertEquals(0, known());
        assertEquals("1 words set to unmemorized", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withThePlusPackAWordCanBeTypedAndIsCheckedWithoutCase() throws Exception {
        // The plus pack is switched on and the activity launched again, so the test tab starts
        // with the answer-method choice visible.
        new XYWordUtilities().setAddValue(ctx, 1);
        new UserDataAccess(ctx).updateKnowStatusOfMemorizeWord(101, "1", 1);
        host = (FragmentActivity) Start.launch(MainActivity.class.getName(), "");
        CombinedTestFragment fragment = testTab();
        View v = fragment.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutAnswerMethod).getVisibility());
        check(v, R.id.btnTypingAnswer);
        check(v, R.id.btnRecog);
        idle(20);
        click(v, R.id.btnGo);
        // idle(300) covers the 300 ms audio registered in setUp before the input layout is
        // checked.
        idle(300);
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutInputWord).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layoutOptions).getVisibility());
        click(v, R.id.btnSeeHint);
        // The hint gives apple's first letter and its length, 5.
        assertEquals("Starts with \"a\", 5 letters", text(v, R.id.labelInputWordHint));
        ((android.widget.EditText) v.findViewById(R.id.inputword)).setText("APPLE");
        // "APPLE" is accepted for apple, so the check ignores case, and the input's right-answer
        // mark shows.
        click(v, R.id.btnAcceptInput);
        assertEquals(View.VISIBLE, v.findViewById(R.id.imgOptionInput).getVisibility());
        click(v, R.id.BtnEnd);
        assertEquals("100.0%", text(v, R.id.labelResultPecentage));
    }

    @Test
    public void timedOutQuestionsAreWrongAndTheWrongWordsListBookmarksOnlyThoseOfOpenLessons() {
        // Two words are marked, 101 with "1" and 103 with "15"; the list below shows them as apple
        // and run, and run's lesson is one a bookmark cannot be added for.
        new UserDataAccess(ctx).updateKnowStatusOfMemorizeWord(101, "1", 1);
        new UserDataAccess(ctx).updateKnowStatusOfMemorizeWord(103, "15", 1);
        CombinedTestFragment fragment = testTab();
        View v = fragment.getView();
        check(v, R.id.btnRecog);
        idle(20);
        click(v, R.id.btnGo);
        idle(5);
        // Letting m_iAnswerTime seconds pass unanswered reveals the right option's mark; after
        // minimumTimeToKeepAnswer ms the second question, 2/2, appears.
        idle(fragment.m_iAnswerTime * 1000L);
        assertEquals(View.VISIBLE, v.findViewById(new int[] {R.id.imgOption1, R.id.imgOption2, R.id.imgOption3,
                R.id.imgOption4}[fragment.m_iCorrectOptionIndex]).getVisibility());
        idle(fragment.minimumTimeToKeepAnswer);
        assertEquals("2/2", text(v, R.id.labelCurWordCount));
        // The second question times out the same way, so the result counts 0 known and 2 wrong.
        idle(fragment.m_iAnswerTime * 1000L);
        idle(fragment.minimumTimeToKeepAnswer);
        assertEquals(View.VISIBLE, v.findViewById(R.id.resultView).getVisibility());
        assertEquals("0", text(v, R.id.labelResultKnowCount));
        assertEquals("2", text(v, R.id.labelResultDontKnowCount));
        idle(20);

        click(v, R.id.btnDetail);
        idle(20);
        DontKnowDetailFragment detail = (DontKnowDetailFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
        View d = detail.getDialog().getWindow().getDecorView();
        ListView list = d.findViewById(R.id.myListView);
        assertEquals(2, list.getAdapter().getCount());
        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        UserDataAccess users = new UserDataAccess(ctx);
        // Bookmark all adds only apple; run is skipped and its row hides the bookmark button,
        // while apple's row shows it.
        click(d, R.id.btnAllBookmark);
        assertTrue(users.ifItemInBookmark(table, "apple", 1) > 0);
        assertEquals(0, users.ifItemInBookmark(table, "run", 15));
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean locked = text(row, R.id.Title).equals("run");
            assertEquals(locked ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.btnBookmark).getVisibility());
        }
        // Remove bookmarks takes apple back out of the current table.
        click(d, R.id.btnRemoveBookmark);
        assertEquals(0, users.ifItemInBookmark(table, "apple", 1));
    }

    @Test
    public void sentenceTestStoresEachSentencesMemorizeStatusAtTheResultAlsoAfterPracticingWrongOnes() throws Exception {
        CombinedTestFragment fragment = testTab();
        View v = fragment.getView();
        // The ad view starts gone on this screen.
        assertEquals(View.GONE, adView().getVisibility());
        check(v, R.id.btnSentenceTest);
        idle(20);
        IdiomUserDataAccess users = new IdiomUserDataAccess(ctx);
        int sentences = users.getTotalPracticeNumber(3, -1);
        assertTrue(text(v, R.id.labelKnowWordInfo).contains(String.valueOf(sentences)));

        click(v, R.id.btnGo);
        idle(5);
        for (int i = 0; i < sentences; i++) {
            // Sentence options carry their number, so the right option at index i starts with i +
            // 1 and a period, e.g. index 0 starts "1. ".
            assertTrue(text(v, optionId(fragment.m_iCorrectOptionIndex)).startsWith((fragment.m_iCorrectOptionIndex + 1) + ". "));
            click(v, optionId(fragment.m_iCorrectOptionIndex));
            // After a right answer the next sentence only appears once minimumTimeToKeepAnswer ms
            // have passed.
            idle(fragment.minimumTimeToKeepAnswer);
        }
        assertEquals("100.0%", text(v, R.id.labelResultPecentage));
        // Answering every sentence right stores each one, so getTotalPracticeNumber(2, -1) equals
        // the number practised.
        assertEquals(sentences, users.getTotalPracticeNumber(2, -1));

        click(v, R.id.btnDone);
        idle(20);
        click(v, R.id.btnGo);
        idle(5);
        // A new round with one wrong answer lowers that count by one; practising the wrong one
        // right restores it, so each result stores the status again.
        click(v, optionId((fragment.m_iCorrectOptionIndex + 1) % 4));
        click(v, R.id.BtnEnd);
        assertEquals(sentences - 1, users.getTotalPracticeNumber(2, -1));
        idle(20);
        click(v, R.id.btnPracticeWrong);
        idle(5);
        click(v, optionId(fragment.m_iCorrectOptionIndex));
        click(v, R.id.BtnEnd);
        assertEquals(sentences, users.getTotalPracticeNumber(2, -1));
    }

    private CombinedUnitTestFragment lessonTest(int buttonId) {
        // The lesson test opens as the fragment tagged "dialog" from the lesson page's button,
        // btnUnitTest on a phone and btnTest on a tablet.
        host.findViewById(buttonId).performClick();
        idle(20);
        return (CombinedUnitTestFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void aLessonsTestSetsARightWordMemorizedAndStoresARightSentence() {
        MainActivityTest.tapLesson(host, 0);
        CombinedUnitTestFragment fragment = lessonTest(R.id.btnUnitTest);
        View v = fragment.getDialog().getWindow().getDecorView();
        assertTrue(text(v, R.id.labelTitle), text(v, R.id.labelTitle).startsWith(ctx.getString(R.string.LessonTestKey)));
        click(v, R.id.btnGo);
        idle(5);
        click(v, optionId(fragment.m_iCorrectOptionIndex));
        click(v, R.id.BtnEnd);
        assertEquals("1", text(v, R.id.labelResultKnowCount));
        click(v, R.id.btnSetCorrectWordToMemorized);
        // Lesson position 0 stores under sub-group 101, so its memorized count becomes 1.
        assertEquals(1, new UserDataAccess(ctx).getTotalWordNumber(2, 101));
        idle(20);
        click(v, R.id.btnTryAgain);
        check(v, R.id.btnSentenceTest);
        idle(20);
        click(v, R.id.btnGo);
        idle(5);
        click(v, optionId(fragment.m_iCorrectOptionIndex));
        click(v, R.id.BtnEnd);
        idle(20);
        assertEquals(1, new IdiomUserDataAccess(ctx).getTotalPracticeNumber(2, 101));
        // Dismissing the test must refresh the lesson page to "Memorized 1, not yet 6" of its 7
        // words.
        fragment.dismiss();
        idle(20);
        assertTrue(MainActivityTest.screen(host), MainActivityTest.screen(host).contains("Memorized 1, not yet 6"));
    }

    @Test
    public void memorizePracticeBookmarksTheCardAndStoresWhatIsKnown() {
        MemorizedTestFragment fragment = new MemorizedTestFragment();
        // Practice for sub-group 101 with content source 1, reporting through the receiver.
        View v = showDialog(fragment, lessonArgs(101, 1));
        click(v, R.id.btnGo);
        idle(5);
        String word = text(v, R.id.labelWord);
        click(v, R.id.btnBookmark);
        UserDataAccess users = new UserDataAccess(ctx);
        List<WordData> words = new ArrayList<>();
        new XYWordDataAccess(ctx).readWordsBySubGroup(101, words, 0);
        int number = -1;
        // Finds the number of the word shown, as the bookmark lookup is keyed by table, word and
        // number.
        for (WordData w : words) if (w.get_sWord().equals(word)) number = w.get_iWordNumber();
        assertTrue(users.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), word, number) > 0);

        click(v, R.id.btnKnow);
        // Know reveals btnCorrect; confirming it counts one known and stores the word for
        // sub-group 101.
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnCorrect).getVisibility());
        click(v, R.id.btnCorrect);
        click(v, R.id.BtnEnd);
        assertEquals("1", text(v, R.id.labelResultKnowCount));
        assertEquals(1, users.getTotalWordNumber(2, 101));
        fragment.dismiss();
        idle(5);
        // Dismissing the practice delivers result code 1 through the ResultReceiver.
        assertEquals(1, resultCode);
    }

    @Test
    public void memorizePracticeOfMyWordsStoresTheKnownWordInTheUserDictionary() {
        UserDataAccess users = new UserDataAccess(ctx);
        users.addUserWordData("hello", "n. a greeting", "", "", "1");
        MemorizedTestFragment fragment = new MemorizedTestFragment();
        // Sub-group 0 with content source 3 practises the user's own words: no read-times control,
        // no bookmark button, and the known word leaves the user dictionary with 1 word and 0
        // unmemorized.
        View v = showDialog(fragment, lessonArgs(0, 3));
        assertEquals(ctx.getString(R.string.UserDictMemorizePracticeKey), text(v, R.id.labelTitle));
        assertEquals(View.GONE, v.findViewById(R.id.layoutReadTimes).getVisibility());
        click(v, R.id.btnGo);
        idle(5);
        assertEquals("hello", text(v, R.id.labelWord));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.btnBookmark).getVisibility());
        click(v, R.id.btnKnow);
        click(v, R.id.btnCorrect);
        assertEquals("100.0%", text(v, R.id.labelResultPecentage));
        CourseStatisticsData counts = new CourseStatisticsData();
        users.getCountOfUnmemorizedWordInUserDict(counts);
        assertEquals(1, counts.get_iTotalWord());
        assertEquals(0, counts.get_iUnMemorizedWordCount());
    }

    @Test
    public void statisticsPageFillsTheCourseTemplate() {
        Bundle args = new Bundle();
        args.putInt("iContentSource", 4);
        args.putInt("iTotalSubGroup", 3);
        args.putInt("iTotalWord", 20);
        args.putInt("iUnMemorizedWordCount", 15);
        args.putInt("iFinishedSubGroupCount", 1);
        args.putString("dialogTitle", "Statistics");
        // 20 words with 15 unmemorized gives 5 memorized, and 5 / 20 = 25.0%; 3 sub-groups with 1
        // finished leaves 2 lessons.
        View v = showDialog(UnitStatisticsDialogFragment.newInstance(), args);
        assertEquals("Statistics", text(v, R.id.labelTitle));
        StringBuilder page = new StringBuilder();
        Start.describe(v.findViewById(R.id.LessonDetail), page);
        assertTrue(page.toString(), page.toString().contains("Memorized words 5"));
        assertTrue(page.toString(), page.toString().contains("Memorized 25.0%"));
        assertTrue(page.toString(), page.toString().contains("Lessons to finish 2"));
    }
    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land")
    public void onATabletTheTestTabAndALessonTestRunInTheirTabletLayouts() {
        assertTrue(XYWordUtilities.isPad);
        CombinedTestFragment fragment = testTab();
        View v = fragment.getView();
        // The tablet test tab runs the same question flow; then the course tab's btnTest opens a
        // lesson test titled with lesson 1's topic and ready to start.
        click(v, R.id.btnGo);
        idle(5);
        click(v, optionId(fragment.m_iCorrectOptionIndex));
        click(v, R.id.BtnEnd);
        assertEquals("100.0%", text(v, R.id.labelResultPecentage));

        XYWordUtilities.mTabHost.setCurrentTabByTag("course");
        idle(100);
        View d = lessonTest(R.id.btnTest).getDialog().getWindow().getDecorView();
        assertTrue(text(d, R.id.labelTitle).endsWith("Food and drink"));
        assertTrue(d.findViewById(R.id.btnGo).isEnabled());
    }
}
