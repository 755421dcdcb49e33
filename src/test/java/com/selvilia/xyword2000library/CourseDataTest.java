/*
 * Runs the vocabulary course's data layer against the sample course and user databases under
 * Robolectric, with no screen involved. setUp repeats the host's start-up in a fixed order. The
 * static paths and database names are set first, because the user database copy and the course
 * load read them. The course is then loaded into static lists, and the current bookmark is read
 * into XYWordUtilities.m_CurBookmark, which setBookmark later writes through. Each test then
 * changes or reads the course, bookmarks, memorize status, user words, notes, reminders or voice
 * data, and checks the stored result with a second read.
 */
package com.selvilia.xyword2000library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import com.android.providers.calendar.CalendarProvider;
import com.selvilia.Start;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.data.BookmarkItem;
import com.selvilia.xyword2000library.data.DictionaryData;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.PracticeData;
import com.selvilia.xyword2000library.data.ReminderData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The vocabulary course's data jobs, on the databases the build makes, set up as the host does. */
@RunWith(RobolectricTestRunner.class)
public class CourseDataTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Robolectric's application context, so every database and file below lands in the test's
        // own sandbox folders.
        context = RuntimeEnvironment.getApplication();
        Start.deviceSetup(context);
        // the host's part: the paths and names the code reads, the user databases, the course
        XYWordUtilities.FILE_PATH = context.getFilesDir() + "/";
        XYWordUtilities.m_sUserDBPath = context.getDatabasePath("userdata.db").getParent();
        MyEngine.m_sUserDBPath = "userdata.db";
        MyEngine.m_sWordDBPath = "xyword2000.sqlite";
        // The images folder is made first because the word detail page writes a lesson picture
        // into it, as TempImage1.jpg in wordDetailIsMadeFromTheTemplates.
        new File(FileLib.getExternalDataFileDir(context) + "/images").mkdirs();
        // Copies the user databases into place; userDatabasesAreCopiedOnce checks that a second
        // call keeps the existing copy.
        new UserDataDatabase(context).createDataBase();
        // This list is static, so it is emptied before loadCourse fills it again; otherwise the 3
        // entries the first test expects could be added on top of an earlier fill.
        XYWordUtilities.m_arrayWordCountWithPOS.clear();
        XYWordUtilities.loadCourse(context, "");
        // Fills the static m_CurBookmark with the current bookmark table; setBookmark in the
        // bookmark test writes through it.
        XYWordUtilities.getCurBookmarkTableName(context, XYWordUtilities.m_CurBookmark);
    }

    @Test
    public void courseAndLessonListsAreReadWithTheirMemorizeCounts() {
        List<MainGroupData> groups = XYWordUtilities.m_arrayMainGroup;
        // Two main groups: the first holds lessons 101 and 102, and the second starts with 103.
        assertEquals(2, groups.size());
        assertEquals("Everyday words", groups.get(0).get_sTitle());
        assertEquals(2, groups.get(0).arraySubGroup.size());
        assertEquals(103, groups.get(1).arraySubGroup.get(0).get_iID());
        // Lesson titles are stored as number and name joined by ";;"; the screens split them, as
        // in "2. Lesson 2\nAt home".
        assertEquals("Lesson 2;;At home", groups.get(0).arraySubGroup.get(1).get_sTitle());
        // With nothing memorized, every word of lesson 101 counts as not known: 7 of 7.
        assertEquals(7, groups.get(0).arraySubGroup.get(0).get_iDontKnowCount());
        assertEquals(3, XYWordUtilities.m_arrayWordCountWithPOS.size());
        List<WordData> words = new ArrayList<WordData>();
        new XYWordDataAccess(context).readWordsBySubGroup(102, words, 0);
        assertEquals(7, words.size());
        assertEquals("house", words.get(0).get_sWord());
    }

    @Test
    public void wordDetailIsMadeFromTheTemplates() {
        XYWordDataAccess data = new XYWordDataAccess(context);
        WordDetailData water = new WordDetailData();
        // readWordData returns 1 when word 3 is found and fills the detail object that the
        // template step reads.
        assertEquals(1, data.readWordData(3, water, 0, 1));
        List<String> voices = new ArrayList<String>();
        // The voices list collects every sound the page can play, so playback can follow it later.
        String html = new XYWordUtilities().generateWordDetailHtml(context, water, false, true, true, voices, 0,
                1, true, true, false, 0, "", false, false, false);
        assertTrue(html, html.contains("<span class=\"TARGETWORD\">water</span>"));
        assertTrue(html, html.contains("the clear liquid that falls as rain"));
        assertTrue(html, html.contains("Please drink some <font color='#660000'>water</font>."));
        assertTrue(html, html.contains("<span class=\"phrase\">in hot water</span>"));
        assertTrue(html, html.contains("Lesson: Lesson 1 Food and drink"));
        assertTrue(html, html.contains("Memorize status: not memorized"));
        // Each sound is listed as id;;table: first the headword's own sound, then one whose id has
        // the -1 suffix.
        assertEquals(Arrays.asList("w003;;table3", "w003-1;;water-table-1"), voices);
        String head = XYWordUtilities.CreateHtmlHead(context, 320, -1, 2, 10, 5, "dictionary_bkground.png", "dictstyle");
        // The built head carries a 10px left margin and the class dictstyle2.
        assertTrue(head, head.contains("margin-left:10px") && head.contains("class=\"dictstyle2"));

        WordDetailData apple = new WordDetailData();
        data.readWordData(1, apple, 0, 1);
        // Apple is built with a picture, and null is passed where the voices list was.
        html = new XYWordUtilities().generateWordDetailHtml(context, apple, true, true, false, null, 0,
                1, true, true, false, -1, "", false, false, false);
        String picture = FileLib.getExternalDataFileDir(context) + "/images/TempImage1.jpg";
        assertTrue(html, html.contains("<img src=\"file://" + picture + "\" width=\"48\"/>"));
        assertTrue(new File(picture).length() > 0);
        assertTrue(html, html.contains("class='s2'"));
    }

    @Test
    public void prefixSearchFindsWordsInDictionaryOrder() {
        List<DictionaryData> found = new ArrayList<DictionaryData>();
        List<String> translations = new ArrayList<String>();
        XYWordDataAccess data = new XYWordDataAccess(context);
        // SearchPrefix returns 0 when something matches and -1 when nothing does. It fills words
        // and translations in parallel, so translations.get(1) belongs to found.get(1), the word
        // with rowid 3.
        assertEquals(0, data.SearchPrefix("b", 300, found, translations, false));
        assertEquals(3, found.size());
        assertEquals("bed", found.get(0).get_sWord());
        assertEquals(3, found.get(1).get_rowid());
        assertEquals("adj. large", translations.get(1));
        assertEquals(3, data.getWordCountWithPrefix("b", false));
        // The no-match call passes null for the translations list.
        assertEquals(-1, data.SearchPrefix("zz", 300, found, null, false));
    }

    @Test
    public void bookmarksAreAddedSwitchedAndRemoved() {
        UserDataAccess user = new UserDataAccess(context);
        // Before any switch, the current bookmark is this default table.
        assertEquals("Table9999_99_99_99_99_99", XYWordUtilities.m_CurBookmark.get_sTable());
        // The last argument 0 adds the word. The stored translation keeps only the part before the
        // "(", so "n. egg (hen's, ...)" is stored as "n. egg ".
        XYWordUtilities.setBookmark(context, "egg", "6", "n. egg (hen's, a very long note)", 0);
        List<BookmarkItem> items = new ArrayList<BookmarkItem>();
        user.readBookmarkItems("Table9999_99_99_99_99_99", items);
        assertEquals("egg", items.get(0).sWord);
        assertEquals("n. egg ", items.get(0).sTranslation);

        user.addBookmark("Kitchen");
        // Switching by name repoints m_CurBookmark, so the next setBookmark writes into the
        // Kitchen table and not the default one.
        XYWordUtilities.setCurBookmarkName(context, "Kitchen");
        String kitchen = XYWordUtilities.m_CurBookmark.get_sTable();
        assertTrue(kitchen, kitchen.startsWith("Table2"));
        XYWordUtilities.setBookmark(context, "milk", "4", "n. milk", 0);
        assertEquals(1, user.ifItemInBookmark(kitchen, "milk", 4));
        // The same call with 1 removes the word, so the lookup returns 0.
        XYWordUtilities.setBookmark(context, "milk", "4", "n. milk", 1);
        assertEquals(0, user.ifItemInBookmark(kitchen, "milk", 4));

        // Deleting the current list leaves one list, and reading the current bookmark afterwards
        // gives "My words".
        user.deleteBookmark("Kitchen", kitchen);
        List<BookmarkData> bookmarks = new ArrayList<BookmarkData>();
        user.readBookmarks(bookmarks);
        assertEquals(1, bookmarks.size());
        BookmarkData current = new BookmarkData();
        XYWordUtilities.getCurBookmarkTableName(context, current);
        assertEquals("My words", current.get_sName());
    }

    @Test
    public void memorizeStatusMovesWordsBetweenKnowAndDontKnow() {
        UserDataAccess user = new UserDataAccess(context);
        // The assertions show how this id list is read: words 1 and 2 count as known in lesson
        // 101, while word 9, tagged ^102, counts for lesson 102. That gives 2 known and 5 unknown
        // of lesson 101's 7 words, and 1 known in 102.
        user.updateKnowStatusOfMemorizeWord(101, "1;2;9^102", 1);
        List<WordData> known = new ArrayList<WordData>(), unknown = new ArrayList<WordData>();
        new XYWordUtilities().loadWordArrayForLessonContentFromSubgroup(context, 101, known, unknown);
        assertEquals(2, known.size());
        assertEquals(5, unknown.size());
        assertEquals(1, user.getTotalWordNumber(2, 102));

        // Unmarking word 2 drops the total known from 3 to 2; kind 3 counts the rest, so 21 words
        // minus 2 leaves 19.
        user.updateKnowStatusOfMemorizeWord(101, "2", 0);
        assertEquals(2, user.getTotalWordNumber(2, 0));
        assertEquals(19, user.getTotalWordNumber(3, 0));
        user.setSubGroupMemorizeStatus(101, 1, 6);
        // setSubGroupMemorizeStatus only writes the stored counts; setMemorizeStatusToSubGroup
        // copies them into the static lesson list, which is why lesson 101's know count reads 1.
        XYWordUtilities.setMemorizeStatusToSubGroup(context);
        assertEquals(1, XYWordUtilities.m_arrayMainGroup.get(0).arraySubGroup.get(0).get_iKnowCount());
    }

    @Test
    public void userWordsAreAddedEditedAndDeleted() {
        UserDataAccess user = new UserDataAccess(context);
        user.addUserWordData("kettle", "n. a pot for boiling water", "Put the kettle on.", "Boil some water.", "1");
        // The update replaces the translation; empty strings are passed for both example fields.
        user.updateUserWordData("kettle", "n. a metal pot for boiling water", "", "", "1");
        WordData word = new WordData();
        user.readUserWordData("kettle", word);
        assertEquals("n. a metal pot for boiling water", word.get_sTranslation());
        List<WordData> found = new ArrayList<WordData>();
        user.SearchUserDictPrefix("ke", 200, found);
        assertEquals(1, found.size());
        List<Integer> numbers = new ArrayList<Integer>(), memorized = new ArrayList<Integer>();
        // numbers and memorized are filled in parallel, and a new user word starts at 0, not
        // memorized.
        user.readUserDictWords(numbers, memorized);
        assertEquals(Integer.valueOf(0), memorized.get(0));

        user.deleteUserWordData("kettle");
        user.SearchUserDictPrefix("ke", 200, found);
        assertEquals(0, found.size());
    }

    @Test
    public void aNoteIsKeptForAWordInMyDatas() {
        // This constructor opens MyDatas.sqlite instead of the user database set in setUp.
        UserDataAccess notes = new UserDataAccess(context, "MyDatas.sqlite");
        notes.updateMyNoteData(4, "milk", "Buy on Fridays");
        MyNoteData note = new MyNoteData();
        notes.readMyNoteData(4, note);
        assertEquals("Buy on Fridays", note.sNote);
    }

    @Test
    public void answerOptionsHoldTheAnswerAndThreeOtherWords() {
        List<WordData> words = new ArrayList<WordData>();
        new XYWordDataAccess(context).readWordsBySubGroup(101, words, 0);
        List<String> options = new ArrayList<String>();
        // Returns the index of the right option. Options are numbered from 1, so index 0 holds "1.
        // apple, a round fruit".
        int correct = new XYWordUtilities().prepareAnswerOptions(context, words.get(0), XYWordUtilities.m_sAvailablePOSList, options, 0);
        assertEquals(4, options.size());
        assertEquals((correct + 1) + ". apple, a round fruit", options.get(correct));
        // A set of the same size shows that the four options are all different.
        assertEquals(4, new HashSet<String>(options).size());

        List<PracticeData> practices = new ArrayList<PracticeData>();
        new IdiomDataAccess(context).readPracticesByPracticeNumbers("1", practices);
        options.clear();
        // The idiom version takes practice 1, whose right option is "water".
        correct = new IdiomUtilities().prepareAnswerOptions(context, practices.get(0), options);
        assertEquals("water", options.get(correct));
        assertEquals(4, options.size());
    }

    @Test
    public void aStudyReminderIsSetInTheCalendarAndRemoved() {
        // Registers the calendar provider so that the event and reminder inserts have a provider
        // to reach.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        UserDataAccess user = new UserDataAccess(context);
        user.InsertReminderSetting("daily", 0, 8, 30);
        Lib lib = new Lib(context);
        lib.checkReminder("Study time", "Review your words", 3);
        // The second check adds nothing: there are still 3 stored reminders, 3 events and 3
        // calendar reminders.
        lib.checkReminder("Study time", "Review your words", 3);
        List<ReminderData> reminders = new ArrayList<ReminderData>();
        user.getRemindersByID("daily", reminders);
        assertEquals(3, reminders.size());
        assertEquals(3, count(CalendarContract.Events.CONTENT_URI));
        assertEquals(3, count(CalendarContract.Reminders.CONTENT_URI));

        // Removing "daily" clears both the stored reminder rows and their calendar events.
        lib.removeReminders("daily", false);
        user.getRemindersByID("daily", reminders);
        assertEquals(0, reminders.size());
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI));
    }

    private int count(android.net.Uri uri) {
        // try-with-resources closes the cursor once the count is read.
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void voiceDataIsWrittenToFilePathAndPlays() throws Exception {
        // getVoiceData writes the sound for w001 to the named file under FILE_PATH and returns 1
        // when it is found.
        assertEquals(1, new XYWordDataAccess(context).getVoiceData("w001", 1, "word_audio_file.mp3"));
        File file = new File(XYWordUtilities.FILE_PATH + "word_audio_file.mp3");
        // The file starts with "ID3", the tag header MP3 files begin with.
        assertEquals("ID3", new String(Files.readAllBytes(file.toPath()), "US-ASCII").substring(0, 3));
        // Robolectric's MediaPlayer shadow needs media info for a data source before it can play
        // it; here the sound lasts 500 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        assertTrue(XYWordUtilities.setVoiceFile(context, "word_audio_file.mp3"));
    }

    @Test
    public void voiceIdsPickTheirTable() {
        XYWordDataAccess data = new XYWordDataAccess(context);
        // The suffix on the id chooses the table: w002-c is found, w004-c is not, w001-1 is found
        // whatever the second argument, and a bare "w" gives 0.
        assertEquals(1, data.getVoiceData("w002-c", 1, "a.mp3"));
        assertEquals(0, data.getVoiceData("w004-c", 1, "a.mp3"));
        assertEquals(1, data.getVoiceData("w001-1", 1, "a.mp3"));
        assertEquals(1, data.getVoiceData("w001-1", 2, "a.mp3"));
        assertEquals(0, data.getVoiceData("w", 1, "a.mp3"));
    }

    @Test
    public void userDatabasesAreCopiedOnce() throws Exception {
        UserDataAccess user = new UserDataAccess(context);
        assertEquals(21, user.getTotalWordNumber(3, 0));
        user.updateKnowStatusOfMemorizeWord(101, "1", 1);
        // A second copy must keep the user database, so the known count of 1 just written
        // survives.
        new UserDataDatabase(context).createDataBase();
        assertEquals(1, user.getTotalWordNumber(2, 0));
    }
}
