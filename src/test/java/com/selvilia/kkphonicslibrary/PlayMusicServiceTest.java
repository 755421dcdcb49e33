/*
 * Plays a three-entry reading list through PlayMusicService and records every report sent to the
 * DataPassListener it is given. Both clip files are registered with the shadow player as 300 ms
 * long, so idling the looper carries the whole list to its end.
 */
package com.selvilia.kkphonicslibrary;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import com.selvilia.oteklibrary2.DataPassListener;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayMusicServiceTest {
    @Test
    public void theServiceReadsAListAndReportsEachEntryAndTheEnd() throws Exception {
        Host.prepare();
        for (String file : new String[]{"word_audio_file.aac", "word_audio_file.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utilities.FILE_PATH + file), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        // These statics shape the run: two readings of the list and a read-all delay of 200 ms.
        Utilities.m_iUnitReadingTimes = 2;
        Utilities.m_readAllTimeDelay = 200;
        PlayMusicService service = Robolectric.buildService(PlayMusicService.class).create().get();
        List<String> reports = new ArrayList<>();
        DataPassListener listener = (source, target, action, data, extra) -> reports.add(action + " "
                + (extra.containsKey("ReadIndex") ? extra.getInt("ReadIndex") + " " + extra.getString("WordID") + " " + extra.getString("TableID") : extra.getInt("currentTrack")));

        // Each entry splits on "^^"; its second field is reported as WordID and its third as
        // TableID, so the first entry, with an empty middle field, reports an empty WordID between
        // two spaces.
        service.setArrayList(new ArrayList<>(Arrays.asList("18^^^^table-0", "10001^^indicator-1^^table-1", "10002^^indicator-2^^table-1")), 0, 0, false, listener);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(true, service.isPlaying());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // Entries 1 and 2 are announced on both readings and entry 0 only on the second, five
        // highlights in all; the end comes as OnCompletionListener with currentTrack 3, one past
        // the last index.
        assertEquals(Arrays.asList("HighlighAndScrollToTable 1 indicator-1 table-1", "HighlighAndScrollToTable 2 indicator-2 table-1",
                "HighlighAndScrollToTable 0  table-0", "HighlighAndScrollToTable 1 indicator-1 table-1",
                "HighlighAndScrollToTable 2 indicator-2 table-1", "OnCompletionListener 3"), reports);
        assertEquals(false, service.isPlaying());
    }
}
