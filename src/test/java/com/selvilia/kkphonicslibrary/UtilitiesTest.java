/*
 * Checks the Utilities helpers that lessons and quizzes rely on. These cover loading a subgroup's
 * practices and drawing a quiz from them, shuffling the answer options with their audio, and
 * underlining the marked letters. They also cover what the free version opens, how voice IDs are
 * decoded, and the shared audio player and recorder. Host.prepare gives each test its context and
 * sample data.
 */
package com.selvilia.kkphonicslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.data.PracticeData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private Context context;
    private final Utilities utilities = new Utilities();

    @Before
    public void setUp() throws Exception {
        context = Host.prepare();
    }

    @Test
    public void aPracticeGroupIsPreparedWithItsOptions() {
        List<PracticeData> known = new ArrayList<>(), unknown = new ArrayList<>();
        utilities.loadWordArrayForLessonContent(context, 10101, known, unknown);
        assertEquals(0, known.size());
        // Subgroup 10101 starts with all three practices not known.
        assertEquals(3, unknown.size());

        List<Integer> indexes = new ArrayList<>(), status = new ArrayList<>();
        // Asking for 3 practices of type 1 draws all three unknown ones in some order, so the
        // indexes are compared as a set, and every status is 0.
        assertEquals(3, utilities.prepareSentencesForPractice(context, 1, known, unknown, indexes, status, 3));
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), new HashSet<>(indexes));
        assertEquals(Arrays.asList(0, 0, 0), status);
        PracticeData practice = unknown.get(indexes.get(0));
        assertEquals(10101, practice.iSubCategory);
        assertEquals(101, practice.iMainCategory);
        assertTrue(practice.sDialog.contains("((a))"));

        List<String> options = new ArrayList<>();
        List<Integer> original = new ArrayList<>();
        // The return value is the shuffled position of the right answer; iCorrectAnswer counts
        // from 1 in the "||"-split option text, so the answer at that position must be
        // given[iCorrectAnswer - 1].
        int correct = utilities.prepareAnswerOptions(context, practice, options, original, null);
        String[] given = practice.sOptions.split("\\|\\|");
        assertEquals(given.length, options.size());
        assertEquals(given[practice.iCorrectAnswer - 1], options.get(correct));
        // original maps each shuffled position back to its index in the given option text.
        assertEquals(given[original.get(1)], options.get(1));

        // The picture quiz: each option carries its audio.
        utilities.loadWordArrayForLessonContent(context, 10504, known, unknown);
        utilities.prepareSentencesForPractice(context, 3, known, unknown, indexes, status, 2);
        // The list starts with a stale entry; after the call it holds exactly one audio ID per
        // option, 2 here, in the same order as the options.
        List<String> audio = new ArrayList<>(Arrays.asList("stale"));
        PracticeData picture = unknown.get(0);
        utilities.prepareAnswerOptions(context, picture, options, original, audio);
        assertEquals(2, audio.size());
        // If "pen" is shown first its audio is 10007; otherwise 10009 comes first.
        assertEquals(options.get(0).equals("pen") ? "10007" : "10009", audio.get(0));
        assertEquals("pen", picture.sPictureID);

        TextView label = new TextView(context);
        // The ((a)) marker disappears from the shown text, and its letter a carries the underline.
        utilities.setUnderlinedTextToLabel(label, practice.sDialog);
        Spanned text = (Spanned) label.getText();
        assertFalse(text.toString().contains("(("));
        UnderlineSpan span = text.getSpans(0, text.length(), UnderlineSpan.class)[0];
        assertEquals("a", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    }

    @Test
    public void theFreeVersionOpensLessonsBelowTheirThresholds() {
        // Each pair marks a boundary. With arguments 1, 1 the last open lesson is 06 and 07 is
        // locked; with 2, 1 it is 23 and 24; with 1, 2 it is 101 and 102; with 2, 2 it is 105 and
        // 106.
        assertTrue(utilities.ifAvailableForFreeVersion(1, 1, "06"));
        assertFalse(utilities.ifAvailableForFreeVersion(1, 1, "07"));
        assertTrue(utilities.ifAvailableForFreeVersion(2, 1, "23"));
        assertFalse(utilities.ifAvailableForFreeVersion(2, 1, "24"));
        assertTrue(utilities.ifAvailableForFreeVersion(1, 2, "101"));
        assertFalse(utilities.ifAvailableForFreeVersion(1, 2, "102"));
        assertTrue(utilities.ifAvailableForFreeVersion(2, 2, "105"));
        assertFalse(utilities.ifAvailableForFreeVersion(2, 2, "106"));

        List<LessonData> lessons = new ArrayList<>();
        new DataAccess(context).readLessonTable(1, lessons);
        // Lesson table 1 is first disabled at index 3; once that lesson is removed, none of the
        // rest is locked, which is reported as -1.
        assertEquals(3, utilities.getStartDisabledCategoryIndexForFree(lessons));
        lessons.remove(3);
        assertEquals(-1, utilities.getStartDisabledCategoryIndexForFree(lessons));
    }

    @Test
    public void voiceIdsAreDecodedByTheirEncodeType() {
        // Encode type -1 leaves the ID unchanged, while types 0 and 1 rewrite it. A one-character
        // ID passes through type 0 unchanged, and an unknown type such as 5 gives an empty string.
        assertEquals("0000", Utilities.decodeVoiceID("0000", -1));
        assertEquals("1010", Utilities.decodeVoiceID("0000", 0));
        assertEquals("2/011", Utilities.decodeVoiceID("00000", 1));
        assertEquals("7", Utilities.decodeVoiceID("7", 0));
        assertEquals("", Utilities.decodeVoiceID("0000", 5));
    }

    @Test
    public void aClipIsPlayedThroughTheSharedPlayerAndTheMicIsRecorded() {
        // The clip is registered as 300 ms long, so one second of idling plays it to the end and
        // fires the completion listener.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utilities.FILE_PATH + "word_audio_file.aac"), new ShadowMediaPlayer.MediaInfo(300, 0));
        new DataAccess(context).getVoiceData("01", "word_audio_file.aac", "word_audio_file.mp3");
        assertTrue(Utilities.setVoiceFile(context, "word_audio_file.aac", true, 0));
        boolean[] done = {false};
        Utilities.setAudioCompletionListener(mp -> done[0] = true);
        Utilities.playAudio();
        assertTrue(Utilities.IsPlayingAudio());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(done[0]);
        // Before anything has been recorded under that name, setVoiceFile returns false for the
        // recording file.
        assertFalse(Utilities.setVoiceFile(context, "recorded_word_file.caf", false));

        // Recording sets the static isRecording, and StopRecord clears it.
        Utilities.RecordMyVoice(context, "recorded_word_file.caf");
        assertTrue(Utilities.isRecording);
        Utilities.StopRecord();
        assertFalse(Utilities.isRecording);
    }
}
