/*
 * Exercises UserDataAccess on the prepared user data: a bookmark from add to removal, and a
 * group's memorize counts from a quiz answer through reset. Each test gets a fresh context from
 * Host.prepare and a new UserDataAccess on it.
 */
package com.selvilia.kkphonicslibrary;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.selvilia.kkphonicslibrary.data.BookmarkItem;
import com.selvilia.kkphonicslibrary.data.PracticeData;
import com.selvilia.kkphonicslibrary.data.SubGroupMemorizeStatusData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDataAccessTest {
    private Context context;
    private UserDataAccess user;

    @Before
    public void setUp() throws Exception {
        context = Host.prepare();
        user = new UserDataAccess(context);
    }

    @Test
    public void aBookmarkIsAddedFoundAndRemoved() {
        // Add and remove return 0, while ifItemInBookmark returns 1 while kana ID 01 is stored and
        // 0 once it is gone.
        assertEquals(0, user.addItemToBookmark("æ", "01", 1, 1));
        assertEquals(1, user.ifItemInBookmark("01"));
        List<BookmarkItem> items = new ArrayList<>();
        // The same items list is passed to both reads; the call with 2 returns 0 even though the
        // bookmark is still stored.
        assertEquals(1, user.readBookmarkItems(1, items));
        assertEquals("01", items.get(0).sKanaID);
        assertEquals(0, user.readBookmarkItems(2, items));
        assertEquals(0, user.removeItemFromBookmark("01"));
        assertEquals(0, user.ifItemInBookmark("01"));
    }

    @Test
    public void theMemorizeStatusIsWrittenReadBackAndReset() {
        List<SubGroupMemorizeStatusData> groups = new ArrayList<>();
        user.readSubGroupMemorizeStatus("101", groups);
        // Group 101 starts with two subgroups, and the first has three words not yet known.
        assertEquals(2, groups.size());
        assertEquals(3, groups.get(0).get_iDontKnowCount());

        // What the quiz does after a right answer on practice 1002 of group A (only changes are written).
        user.updateMemorizeStatusOfPractice("101", 10101, "1002^10101", 1);
        SubGroupMemorizeStatusData counts = new SubGroupMemorizeStatusData();
        user.getSubgroupMemorizeStatus(10101, counts);
        assertEquals(1, counts.get_iKnowCount());
        assertEquals(2, counts.get_iDontKnowCount());
        // The subgroup counts are copied into the group record as the quiz would copy them, and
        // reading the group back shows know count 1.
        user.setSubgroupMemorizeStatus("101", 10101, counts.get_iKnowCount(), counts.get_iDontKnowCount());
        user.readSubGroupMemorizeStatus("101", groups);
        assertEquals(1, groups.get(0).get_iKnowCount());

        List<PracticeData> known = new ArrayList<>(), unknown = new ArrayList<>();
        // The lesson loader splits subgroup 10101 by the same status: practice 1002 goes to known,
        // the other two to unknown.
        new Utilities().loadWordArrayForLessonContent(context, 10101, known, unknown);
        assertEquals(1002, known.get(0).iPracticeNumber);
        assertEquals(2, unknown.size());

        // Reset returns every word of group 101 to not known, giving 0 known and 3 not known in
        // both the group list and the subgroup counts.
        user.resetMemorizedWords("101");
        user.readSubGroupMemorizeStatus("101", groups);
        assertEquals(0, groups.get(0).get_iKnowCount());
        assertEquals(3, groups.get(0).get_iDontKnowCount());
        user.getSubgroupMemorizeStatus(10101, counts);
        assertEquals(3, counts.get_iDontKnowCount());
    }
}
