/*
 * Drives the user's word list screen opened through DictScreens: a word is added through the edit
 * dialog, shown as HTML in a WebView, then edited and deleted through links that the page's
 * WebViewClient handles, and on a tablet the filtered list is deleted at once. The helpers fill
 * and confirm the dialog, read the WebView's last loaded HTML as plain text and feed it link URLs,
 * each idling the main looper so the screen has updated before the assertions run.
 */
package com.selvilia.xyword2000library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** My words: the user's own words added, shown, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyWordsTest {
    /**
     * A null word leaves the word field as the dialog filled it, which is how an edit keeps the
     * word; Done saves whatever the three fields hold.
     */
    static void fill(String word, String translation, String example) {
        View dialog = DictScreens.dialog();
        if (word != null) ((EditText) dialog.findViewById(R.id.textWord)).setText(word);
        ((EditText) dialog.findViewById(R.id.textTranslation)).setText(translation);
        ((EditText) dialog.findViewById(R.id.textExample)).setText(example);
        dialog.findViewById(R.id.btnDone).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void add(View root, String word, String translation, String example) {
        root.findViewById(R.id.btnNew).performClick();
        fill(word, translation, example);
    }

    static String page(View root) {
        WebView web = root.findViewById(R.id.webContent);
        // Tags become spaces and runs of whitespace collapse, so "<b>kite</b><br>n. a toy" reads "
        // kite n. a toy" and assertions see plain text.
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    static void link(View root, String url) {
        WebView web = root.findViewById(R.id.webContent);
        // Links reach the screen only through shouldOverrideUrlLoading, so calling it with
        // "go:edit" or "go:delete" stands for tapping that link.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        ShadowLooper.idleMainLooper();
    }

    static void tap(View root, int row) {
        Shadows.shadowOf((ListView) root.findViewById(R.id.myListView)).performItemClick(row);
        // Advances the clock by 200 ms rather than only running pending tasks, so delayed work the
        // row click posts also runs.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void phoneAddsShowsEditsAndDeletesAWord() throws Exception {
        View root = DictScreens.start("mywords", "");
        // Memorize stays disabled while the list is empty and is enabled once a word exists.
        assertFalse(root.findViewById(R.id.btnMemorize).isEnabled());
        add(root, "kite", "n. a toy that flies", "We fly a kite.");
        ListView list = root.findViewById(R.id.myListView);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(root.findViewById(R.id.btnMemorize).isEnabled());

        tap(root, 0);
        assertTrue(page(root), page(root).contains("kite n. a toy that flies"));
        assertTrue(page(root).contains("We fly a kite."));
        // The number label shows the position over the count, 1/1 for the only word.
        assertEquals("1/1", ((TextView) root.findViewById(R.id.labelWordNumber)).getText().toString());

        link(root, "go:edit");
        // The edit keeps "kite" and replaces translation and example; the row is tapped again so
        // the page reloads with the new text.
        fill(null, "n. a paper toy on a string", "");
        tap(root, 0);
        assertTrue(page(root), page(root).contains("kite n. a paper toy on a string"));

        link(root, "go:delete");
        DictScreens.confirm();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land")
    public void tabletDeletesTheListedWords() throws Exception {
        View root = DictScreens.start("mywords", "");
        add(root, "kite", "n. a toy that flies", "");
        add(root, "kettle", "n. a pot for boiling water", "");
        add(root, "lamp", "n. a light", "");
        ListView list = root.findViewById(R.id.myListView);
        assertEquals(3, list.getAdapter().getCount());
        ((EditText) root.findViewById(R.id.inputword)).setText("k");
        ShadowLooper.idleMainLooper();
        // Typing "k" filters the list to kite and kettle; Delete All must remove only those two,
        // leaving lamp.
        assertEquals(2, list.getAdapter().getCount());
        root.findViewById(R.id.btnDelAll).performClick();
        DictScreens.confirm();
        assertEquals(1, list.getAdapter().getCount());
    }
}
