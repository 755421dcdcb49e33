package com.selvilia.xyword2000library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.selvilia.Start;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The vocabulary course's start: the state it sets, its tabs, and the actions of its screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsTheStateTheScreensReadAndRestoresTheLastTab() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefsFile", 0).edit().putInt("LastFuncIndex", 0).commit();
        Activity activity = Start.launch(MainActivity.class.getName(), "");
        assertFalse(XYWordUtilities.isPad);
        assertTrue(new File(XYWordUtilities.m_sUserDBPath, "userdata.db").length() > 0);
        assertTrue(new File(XYWordUtilities.FILE_PATH).isDirectory());
        assertEquals(2, XYWordUtilities.m_arrayMainGroup.size());
        assertEquals("Vocabulary 2000", XYWordUtilities.m_curCourseData.get_sTitle());
        assertNotNull(XYWordUtilities.m_CurBookmark.get_sTable());
        assertNotNull(XYWordUtilities.playMusicService);
        assertEquals(0, XYWordUtilities.getTabIndex());
        assertNotNull(activity.findViewById(R.id.realtabcontent));
    }
}
