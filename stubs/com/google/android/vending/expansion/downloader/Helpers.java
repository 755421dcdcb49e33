/*
 * Stand-in for the Play expansion-file downloader library's Helpers (not served by any registry
 * here): only the member the courses call. The store puts a package's expansion files into
 * <external storage>/Android/obb/<package>; the device (here the start runner and the tests)
 * delivers them there.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    public static String getSaveFilePath(Context context) {
        File root = Environment.getExternalStorageDirectory();
        return root.toString() + "/Android/obb/" + context.getPackageName();
    }
}
