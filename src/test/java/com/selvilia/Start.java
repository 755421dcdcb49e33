/*
 * A JUnit test that works as a launcher. start reads the start, extras and qualifiers system
 * properties; launch builds the Activity after deviceSetup; describe prints the visible text; and
 * screenshot draws the window to a PNG. launch, deviceSetup and describe are public and static so
 * the other tests can reuse them. deviceSetup must run before an Activity is built, so that the
 * calendar provider, service binders and expansion files are in place when it is created.
 */
package com.selvilia;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import com.android.providers.calendar.CalendarProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The program's start: plays the device's and the store's part, starts one Activity, prints the
 * texts on its screen and writes target/<Activity>.png.
 * mvn -q test -Dtest=Start -Dstart=<Activity class> [-Dextras=key=value;key=value] [-Dqualifiers=...]
 * A value of digits is handed in as an int extra, any other as a string.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Without -Dstart, the library's about screen opens with DEFAULT_EXTRAS; any other Activity
     * gets no extras unless -Dextras is given.
     */
    public static final String DEFAULT_START = "com.selvilia.oteklibrary2.AppInfo";
    public static final String DEFAULT_EXTRAS = "PreferencesName=AppPrefsFile;AboutFile=about.htm;HelpFile=help.htm";

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", DEFAULT_START);
        String extras = System.getProperty("extras", name.equals(DEFAULT_START) ? DEFAULT_EXTRAS : "");
        String qualifiers = System.getProperty("qualifiers", "");
        // Qualifiers must be set before launch so the Activity's resources resolve with them, for
        // example a tablet screen size.
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Activity activity = launch(name, extras);
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), out);
        System.out.println("== " + name + "\n" + out);
        // Named after the class actually launched; the target folder must already exist, or
        // FileOutputStream fails.
        File png = new File("target/" + activity.getClass().getSimpleName() + ".png");
        screenshot(activity.getWindow().getDecorView(), png);
        System.out.println("== screenshot: " + png.getPath());
    }

    /** Mounts external storage, delivers the expansion files, starts the Activity and lets it settle. */
    public static Activity launch(String className, String extras) throws Exception {
        deviceSetup(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(className));
        // For example, "AboutFile=about.htm;Count=3" gives a string extra AboutFile and an int
        // extra Count of 3; "-3" is also an int, and "3a" stays a string. Pieces with no '=' or
        // starting with '=' are skipped, so "" yields no extras, and a digit string outside int
        // range makes parseInt throw.
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
        // setup runs create, start and resume and makes the window visible; idling the looper then
        // runs whatever those steps posted.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The device's and the store's part: storage mounted, its calendar, the app's services bound, expansion files in the store's folder. */
    public static void deviceSetup(Context context) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // services is null when the manifest declares none, hence the empty array.
        ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.setupService((Class<? extends Service>) Class.forName(info.name));
            Intent intent = new Intent(context, service.getClass());
            Shadows.shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(context, info.name), service.onBind(intent));
        }
        // Without a target/expansion folder there are no expansion files, and setup stops here;
        // the downloader's Helpers class is looked up reflectively so projects without it still
        // run.
        File[] built = new File("target/expansion").listFiles();
        if (built == null) return;
        Class<?> helpers;
        try {
            helpers = Class.forName("com.google.android.vending.expansion.downloader.Helpers");
        } catch (ClassNotFoundException e) {
            return;
        }
        // getSaveFilePath gives the folder the expansion files go into; existing copies there are
        // replaced.
        File dir = new File((String) helpers.getMethod("getSaveFilePath", Context.class).invoke(null, context));
        dir.mkdirs();
        for (File f : built) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The visible texts of a view tree, one a line; a WebView shows what it loaded. */
    public static void describe(View view, StringBuilder out) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append(text).append('\n');
        } else if (view instanceof WebView) {
            ShadowWebView web = Shadows.shadowOf((WebView) view);
            ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
            // Content loaded as data takes precedence over the last loaded URL.
            String page = data != null ? data.data : web.getLastLoadedUrl();
            String asset = "file:///android_asset/";
            // An asset URL is read from target/assets; if that fails, the address itself is
            // printed.
            if (page != null && page.startsWith(asset)) {
                try {
                    page = new String(Files.readAllBytes(new File("target/assets", page.substring(asset.length())).toPath()), "UTF-8");
                } catch (Exception e) {
                    // not an asset file: print the address
                }
            }
            // Drops the head and every tag, then collapses whitespace, so
            // "<head><title>T</title></head><p>Hi  there</p>" becomes "Hi there".
            out.append("[page] ").append(page == null ? "" : page.replaceAll("(?s)<head>.*?</head>|<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }

    public static void screenshot(View view, File png) throws Exception {
        // createBitmap rejects zero sizes, so a view that was never laid out still gets a 1 by 1
        // image.
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream o = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
