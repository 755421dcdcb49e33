/*
 * Checks DataAccess's reads against the course database that Host.prepare puts in place: lessons
 * and their parts, the keyword search, and the writing of audio and pictures to files. Each count
 * asserted is a method's return value, while the lists passed in are filled as a side effect.
 */
package com.selvilia.kkphonicslibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.data.PhonetExplainData;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.kkphonicslibrary.data.WordGroup;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {
    private Context context;
    private DataAccess data;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh DataAccess over the prepared context.
        context = Host.prepare();
        data = new DataAccess(context);
    }

    @Test
    public void lessonsAndTheirPagesComeFromTheBuiltDatabase() {
        List<LessonData> lessons = new ArrayList<>();
        // readLessonTable returns how many rows it added to the list; the row values asserted
        // below come from the built data.
        assertEquals(4, data.readLessonTable(2, lessons));
        assertEquals("19", lessons.get(1).sID);
        assertEquals(2, lessons.get(2).iType);
        assertEquals(2, lessons.get(2).iSoundType);

        PhonetLesson lesson = new PhonetLesson();
        assertEquals(1, data.readKanaLesson("02", lesson));
        assertEquals("eɪ", lesson.sPhonet);
        assertEquals(2, lesson.iSubSoundType);

        PhonetExplainData explain = new PhonetExplainData();
        data.readPhonetExplainData("01", explain);
        assertEquals("10001||10002", explain.sWordAudios);
        assertEquals("lip01", explain.sLipPicture);

        List<WordGroup> groups = new ArrayList<>();
        assertEquals(2, data.readWordGroupByID("02", groups, 1));
        assertEquals("((ay))", groups.get(1).sLetter);
        // getDataCountByID counts the rows with that ID in the named table: one for "01" and none
        // for "02".
        assertEquals(1, data.getDataCountByID("Special_Words", "01"));
        assertEquals(0, data.getDataCountByID("Special_Words", "02"));

        List<String> phrases = new ArrayList<>(), sentences = new ArrayList<>(), rhymes = new ArrayList<>();
        // Returns the total found, while phrases and sentences are filled into separate lists.
        assertEquals(3, data.readPhrasesAndSentences("01", phrases, sentences));
        assertEquals(1, data.readRhymes("19", rhymes));
        // Each rhyme entry holds fields joined by "@@", and the second field is checked.
        assertEquals("10023", rhymes.get(0).split("@@")[1]);
    }

    @Test
    public void aSearchFindsTheLessonEntries() {
        List<String> keys = new ArrayList<>(), lang1 = new ArrayList<>(), lang2 = new ArrayList<>();
        // A hit fills the three lists in step: a "^"-joined key and the two language columns.
        assertEquals(1, data.getDataContainKeyword(2, "cake", 150, keys, lang1, lang2, 2));
        assertEquals("1^2^1^0^0^0", keys.get(0));
        assertEquals("cake", lang2.get(0));
        // A keyword with no match returns 0.
        assertEquals(0, data.getDataContainKeyword(2, "zebra", 150, keys, lang1, lang2, 2));
    }

    @Test
    public void voiceDataAndPicturesAreWrittenToTheirFiles() throws Exception {
        // Three outcomes: 1 writes the audio to the second file name, 0 writes it to the first,
        // and -1 means the ID is unknown.
        assertEquals(1, data.getVoiceData("10003", "word_audio_file.aac", "word_audio_file.mp3"));
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0x02},
                Files.readAllBytes(new File(Utilities.FILE_PATH + "word_audio_file.mp3").toPath()));
        assertEquals(0, data.getVoiceData("18", "word_audio_file.aac", "word_audio_file.mp3"));
        assertEquals(4, new File(Utilities.FILE_PATH + "word_audio_file.aac").length());
        assertEquals(-1, data.getVoiceData("99999", "word_audio_file.aac", "word_audio_file.mp3"));

        // The images folder must exist before a picture is written; the method returns the file's
        // path, or "" when there is no such picture.
        new File(context.getExternalFilesDir(null), "images").mkdirs();
        String picture = data.readImageToLocalTemporaryFile("lip01", 1);
        assertEquals(113L, Files.size(new File(picture).toPath()));
        assertEquals("", data.readImageToLocalTemporaryFile("none", 2));
    }
}
