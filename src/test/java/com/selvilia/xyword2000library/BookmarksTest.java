/*
 * Drives the bookmark tab of the dictionary screens in phone and tablet layouts. Before the tab
 * opens, words are written through UserDataAccess straight into the current bookmark's table.
 * DictScreens starts the app, opens a tab by name, finds the open dialog and confirms it. The
 * tests chain these with button clicks in the order a user would, so each step relies on the state
 * the previous one left. XYWordUtilities.m_CurBookmark is the shared current bookmark, read both
 * for its table and to see which bookmark is selected after managing.
 */
package com.selvilia.xyword2000library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.selvilia.xyword2000library.data.MemorizeWordData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Bookmarks: the current bookmark listed, ordered, edited, reset; bookmarks added, switched, deleted. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    /**
     * Adds three words with third arguments 3, 4 and 1, in that order, to the current bookmark's
     * table, so that sorting visibly changes the row order.
     */
    static UserDataAccess bookmarkThreeWords() {
        UserDataAccess data = new UserDataAccess(RuntimeEnvironment.getApplication());
        String table = XYWordUtilities.m_CurBookmark.get_sTable();
        data.addItemToBookmark(table, "water", "n. water", 3);
        data.addItemToBookmark(table, "milk", "n. milk", 4);
        data.addItemToBookmark(table, "apple", "n. apple", 1);
        return data;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneListsOrdersResetsAndEditsTheBookmarkAndManagesBookmarks() throws Exception {
        DictScreens.start(null, "");
        UserDataAccess data = bookmarkThreeWords();
        // Marks one word as known (status 1) before the tab opens.
        data.updateKnowStatusOfMemorizeWord(0, "4^101", 1);
        View root = DictScreens.tab("bookmark");
        ListView list = root.findViewById(R.id.myListView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bookmark - My words", text(root, R.id.txtTitle));
        root.findViewById(R.id.btnChangeOrderMode).performClick();
        // Order mode lists the rows alphabetically.
        assertEquals("apple milk water", DictScreens.words(list));

        // a memorized word after an unmemorized one goes back to unmemorized
        root.findViewById(R.id.btnReset).performClick();
        DictScreens.confirm();
        ArrayList<MemorizeWordData> known = new ArrayList<MemorizeWordData>();
        data.filterWordsWithMemorizeStatus(Arrays.asList(4), 1, known);
        // After the confirmed reset, no word numbered 4 still has status 1.
        assertEquals(0, known.size());

        root.findViewById(R.id.btnEdit).performClick();
        root.findViewById(R.id.btnSelectAll).performClick();
        assertEquals("Remove (3)", text(root, R.id.btnRemove));
        root.findViewById(R.id.btnUnselect).performClick();
        // The word in row 1 is noted before it is picked, so its absence can be checked after
        // removal.
        String removed = DictScreens.words(list).split(" ")[1];
        Shadows.shadowOf(list).performItemClick(1);
        assertEquals("Remove (1)", text(root, R.id.btnRemove));
        root.findViewById(R.id.btnRemove).performClick();
        DictScreens.confirm();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(!DictScreens.words(list).contains(removed));

        root.findViewById(R.id.btnManage).performClick();
        View manage = DictScreens.dialog();
        // Adding a bookmark named Verbs makes it the current one.
        manage.findViewById(R.id.btnAdd).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtName)).setText("Verbs");
        DictScreens.confirm();
        assertEquals("Verbs", XYWordUtilities.m_CurBookmark.get_sName());
        manage.findViewById(R.id.btnDelete).performClick();
        ListView bookmarks = manage.findViewById(R.id.mylist);
        // Tries to delete the first bookmark in the list. The app refuses with a toast and the
        // count stays at 2.
        bookmarks.getAdapter().getView(0, null, bookmarks).findViewById(R.id.itemBtnDelete).performClick();
        DictScreens.confirm();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannotdeletesysbookmark), ShadowToast.getTextOfLatestToast());
        assertEquals(2, bookmarks.getAdapter().getCount());
        manage.findViewById(R.id.btnBack).performClick();
        // Back is clicked twice, and after the looper runs the tab shows Verbs, which has no words
        // yet.
        manage.findViewById(R.id.btnBack).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Bookmark - Verbs", text(root, R.id.txtTitle));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land")
    public void tabletShowsTheWordOfARowAndRemovesTheSelected() throws Exception {
        DictScreens.start(null, "");
        bookmarkThreeWords();
        View root = DictScreens.tab("bookmark");
        // The tablet layout lists words in SubWordList and shows the picked word's page in the
        // LessonDetail web view.
        ListView list = root.findViewById(R.id.SubWordList);
        assertEquals(3, list.getAdapter().getCount());
        String removed = DictScreens.words(list).split(" ")[1];
        Shadows.shadowOf(list).performItemClick(1);
        // The detail page loads through posted work, so the looper is advanced a second before it
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WebView page = root.findViewById(R.id.LessonDetail);
        String shown = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("milk"));
        root.findViewById(R.id.btnEditBookmark).performClick();
        root.findViewById(R.id.btnSelectAll).performClick();
        root.findViewById(R.id.btnRemove).performClick();
        DictScreens.confirm();
        assertEquals(0, list.getAdapter().getCount());
        // reading an empty bookmark does nothing
        root.findViewById(R.id.btnReadAll).performClick();
        root.findViewById(R.id.btnReadAll_Explain).performClick();
        // After idling, no audio is playing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(XYWordUtilities.IsPlayingAudio());
    }
}
