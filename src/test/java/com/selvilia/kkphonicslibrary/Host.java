/*
 * Prepares a test context the way the phonics app's start does. It runs Start's device setup, sets
 * the Utilities statics to the free version with both reading counts at 1, and copies the user
 * database from assets over any earlier copy, so each test starts from the same data.
 */
package com.selvilia.kkphonicslibrary;

import android.content.Context;
import com.selvilia.Start;
import com.selvilia.oteklibrary2.FileLib;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.robolectric.RuntimeEnvironment;

/** What the phonics host does before its screens run: storage, audio folder, user database. */
class Host {
    static Context prepare() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.deviceSetup(context);
        // Ends in "/" so tests can append file names directly.
        Utilities.FILE_PATH = context.getFilesDir().getPath() + "/";
        Utilities.m_bIsFullVersion = false;
        Utilities.m_iWordSentReadingTimes = 1;
        Utilities.m_iUnitReadingTimes = 1;
        File userDb = new File(FileLib.getExternalDataFileDir(context), Constants.USERDB_NAME_TARGET);
        userDb.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(Constants.USERDB_NAME_SOURCE)) {
            Files.copy(in, userDb.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return context;
    }
}
