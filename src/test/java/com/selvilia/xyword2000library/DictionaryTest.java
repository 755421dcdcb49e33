/*
 * Robolectric tests drive the dictionary screen through its views alone. DictScreens.start builds
 * the screen, lookUp types a prefix and opens the only match, click presses a button, and page
 * reads back the HTML last loaded into a WebView as plain text. The tests then check that text,
 * plus the lookup history and bookmarks stored through UserDataAccess and the audio state held
 * statically in XYWordUtilities. Every helper idles the main looper after acting, so that delayed
 * work has run before anything is asserted.
 */
package com.selvilia.xyword2000library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import com.selvilia.xyword2000library.data.LookupHistoryData;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The dictionary tab: prefix search, the word page and its history, paging, tables, a word handed in. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * The first pass drops the whole head element (across lines, through the (?s) flag) and every
     * tag, putting a space in place of each. The second pass collapses whitespace, so
     * "<b>water</b>\n n." becomes " water n.", and a phrase matches even when markup splits it.
     */
    static String page(View root, int id) {
        WebView web = root.findViewById(id);
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<head>.*?</head>|<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    static void assertContains(String text, String part) {
        // Passing the text as the message makes a failure print the whole page.
        assertTrue(text, text.contains(part));
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs work due within 200 ms of the click, so the page reflects it before the caller
        // reads it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    static View lookUp(View root, String prefix) {
        // Clears work queued within the next second before the prefix is typed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) root.findViewById(R.id.inputword)).setText(prefix);
        ShadowLooper.idleMainLooper();
        ListView list = root.findViewById(R.id.wordlist);
        // Precondition: the prefix must narrow the list to exactly one entry, so that item 0 is
        // the word meant.
        assertEquals(1, list.getAdapter().getCount());
        Shadows.shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return root;
    }

    @Test
    public void phoneLooksUpByPrefixKeepsHistoryAndPagesThroughTheWords() throws Exception {
        View root = lookUp(DictScreens.start("dictionary", ""), "wa");
        assertContains(page(root, R.id.webContent), "the clear liquid that falls as rain");
        ArrayList<LookupHistoryData> history = new ArrayList<LookupHistoryData>();
        // Reads at most 2 history entries; the newest must be the word just opened.
        new UserDataAccess(root.getContext()).readBookmarkItems2("LookupHistory", history, 2);
        assertEquals("water", history.get(0).get_sWord());

        // Next moves from water to window, Back returns, Forward goes again, and the input field
        // still holds "wa" afterwards.
        click(root, R.id.btnNext);
        assertContains(page(root, R.id.webContent), "an opening in a wall");
        click(root, R.id.btnBack);
        assertContains(page(root, R.id.webContent), "the clear liquid");
        click(root, R.id.btnForward);
        assertContains(page(root, R.id.webContent), "an opening in a wall");
        assertEquals("wa", ((EditText) root.findViewById(R.id.inputword)).getText().toString());

        WebView web = root.findViewById(R.id.webContent);
        // Calling the client directly with a bookmark: URL stands in for tapping the bookmark link
        // on the page.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bookmark:0");
        assertEquals(1, new UserDataAccess(root.getContext()).ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), "window", 10));
        // The shadow player only plays sources registered here; 300 gives the clip a duration, so
        // it is still playing after the 500 ms idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(XYWordUtilities.FILE_PATH + "word_audio_file.mp3"),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        click(root, R.id.btnReadAll);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(XYWordUtilities.IsPlayingAudio());
        // The same button toggles, so a second press stops playback.
        click(root, R.id.btnReadAll);
        assertFalse(XYWordUtilities.IsPlayingAudio());

        click(root, R.id.btnSimilar);
        assertContains(page(root, R.id.webContent), "water n. water; v. to give water to");

        lookUp(root, "hap");
        // The show:symant link must bring both "glad" and "unhappy" into the page for "hap".
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "show:symant");
        assertContains(page(root, R.id.webContent), "glad");
        assertContains(page(root, R.id.webContent), "unhappy");
    }

    @Test
    public void aWordHandedInIsShownAndTheTablesListPhrasesAndVerbForms() throws Exception {
        // With no tab name, the word arrives through the second argument and is shown without a
        // prefix search.
        View root = DictScreens.start(null, "text=bread;wordnumber=2");
        assertContains(page(root, R.id.webContent), "a food baked from flour");
        assertVerbFormAndPhraseTables(root);
    }

    static void assertVerbFormAndPhraseTables(View root) {
        click(root, R.id.btnVerbFormMode);
        assertContains(page(root, R.id.webVerbForm), "Three different forms (A-B-C)");
        assertContains(page(root, R.id.webVerbForm), "ate");
        click(root, R.id.btnPhraseMode);
        assertContains(page(root, R.id.webPhraseTable), "in hot water");
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land")
    public void tabletShowsTheListBesideTheWordPage() throws Exception {
        View root = lookUp(DictScreens.start("dictionary", ""), "mi");
        assertTrue(root.findViewById(R.id.wordlist).isShown());
        assertContains(page(root, R.id.webContent), "milk");
        click(root, R.id.btnSimilar);
        assertContains(page(root, R.id.webContent), "rice n. rice");
        assertVerbFormAndPhraseTables(root);

        // the derivatives page stays when the tablet turns
        lookUp(root, "hap");
        WebView web = root.findViewById(R.id.webContent);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "show:derivatives");
        String derivatives = page(root, R.id.webContent);
        assertContains(derivatives, "Derivatives happiness");
        // Passing the current configuration to onConfigurationChanged simulates the turn, and the
        // page text must then match the earlier capture exactly.
        DictScreens.activity.onConfigurationChanged(DictScreens.activity.getResources().getConfiguration());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(derivatives, page(root, R.id.webContent));
    }
}
