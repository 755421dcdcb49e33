/*
 * Robolectric tests that drive PhonicsActivity through its screens as a user would. start launches
 * it with a PlayMusicService binder and playable audio. The helpers then click tabs and list rows,
 * find the dialog tagged "dialog" and the screen in the tab container, and read WebView pages.
 * settle follows each click so that work posted to the main looper has run before the asserts, and
 * tests with the TABLET qualifiers take the tablet paths.
 */
package com.selvilia.kkphonicslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.android.billingstandin.InAppBilling;
import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.Start;
import com.selvilia.kkphonicslibrary.fragment.BookmarkFragment;
import com.selvilia.kkphonicslibrary.fragment.ContentDetailTabletFragment;
import com.selvilia.kkphonicslibrary.fragment.PhonetPracticeDialogFragment;
import com.selvilia.kkphonicslibrary.fragment.SearchDialogFragment;
import com.selvilia.kkphonicslibrary.tool.SampleDownloaderService;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.GlobalConstants;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/** The phonics start: its host duties, its tabs and the requests its screens pass to it. */
@RunWith(RobolectricTestRunner.class)
public class PhonicsActivityTest {
    /**
     * Resource qualifiers for a large landscape screen; with them, Utilities.m_bIsPad comes out
     * true.
     */
    static final String TABLET = "w1024dp-h768dp-xlarge-land";

    /** Starts the course the way the device does: service binder, storage, expansion files, media. */
    static FragmentActivity start() throws Exception {
        // The binder is registered before launch, so the activity's bindService connects and
        // Utilities.playMusicService gets set.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayMusicService.class),
                Robolectric.setupService(PlayMusicService.class).onBind(null));
        FragmentActivity activity = (FragmentActivity) Start.launch(PhonicsActivity.class.getName(), "");
        // ShadowMediaPlayer only plays data sources it has info for, so each audio file the
        // screens play gets a 300 ms length and no preparation delay.
        for (String file : new String[]{"word_audio_file.aac", "word_audio_file.mp3", "recorded_word_file.caf"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utilities.FILE_PATH + file), new ShadowMediaPlayer.MediaInfo(300, 0));
        return activity;
    }

    static void settle() {
        // Runs the main-looper tasks due within the next three seconds of the shadow clock,
        // including delayed posts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    static void clickTab(FragmentActivity activity, int iTab) {
        ((ViewGroup) activity.findViewById(R.id.layoutTabBar)).getChildAt(iTab).performClick();
        settle();
    }

    static DialogFragment dialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    static void clickRow(ListView list, int row) {
        // The row view comes fresh from the adapter, and row is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle();
    }

    static String page(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        // Only pages loaded as data count; a URL load gives "".
        return data == null ? "" : data.data;
    }

    @Test
    public void thePhoneStartPreparesTheHostAndListsTheLessonsOfEachTab() throws Exception {
        FragmentActivity activity = start();

        // The default qualifiers give a phone.
        assertFalse(Utilities.m_bIsPad);
        assertNotNull(Utilities.playMusicService);
        String sDataDir = FileLib.getExternalDataFileDir(activity) + "/";
        assertTrue(new File(sDataDir + Constants.USERDB_NAME_TARGET).length() > 0);
        assertTrue(new File(sDataDir + "images").isDirectory());
        SharedPreferences settings = activity.getSharedPreferences(Constants.PREFERENCES_NAME, 0);
        // The install time is stored as digits in yyyy/MM/dd HH:mm:ss form.
        assertTrue(settings.getString("AppInstalledTime", "").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        ListView lessons = activity.findViewById(R.id.listContentTable);
        assertEquals(4, lessons.getAdapter().getCount());
        // The list view is looked up again because the tab change replaced it.
        clickTab(activity, 1);
        lessons = activity.findViewById(R.id.listContentTable);
        StringBuilder screen = new StringBuilder();
        Start.describe(lessons, screen);
        assertTrue(screen.toString(), screen.toString().contains("/p/ as in pen"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void theTabletStartShowsTheLessonScreenAndItsSearchTabOpensTheSearchDialog() throws Exception {
        FragmentActivity activity = start();

        assertTrue(Utilities.m_bIsPad);
        assertTrue(screen(activity) instanceof ContentDetailTabletFragment);
        // On a tablet, the start shows a lesson page directly, without a list click.
        assertTrue(page((WebView) activity.findViewById(R.id.webView)).contains("How to say æ"));
        clickTab(activity, PhonicsActivity.kTabletSearchTab);
        assertTrue(dialog(activity) instanceof SearchDialogFragment);
    }

    @Test
    public void aSearchHitOpensItsLessonOnThePhone() throws Exception {
        FragmentActivity activity = start();
        // Tab 4 is the phone's search tab, and a hit on "cake" opens the practice dialog for its
        // sound.
        clickTab(activity, 4);
        ((EditText) activity.findViewById(R.id.editInputWord)).setText("cake");
        activity.findViewById(R.id.btnFind).performClick();
        settle();
        clickRow((ListView) activity.findViewById(R.id.myListView), 0);

        assertTrue(dialog(activity) instanceof PhonetPracticeDialogFragment);
        TextView title = dialog(activity).getDialog().findViewById(R.id.txtTitle);
        assertTrue(title.getText().toString(), title.getText().toString().contains("eɪ"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void aSearchHitOnTheTabletOpensThePageAtItsTableAndItem() throws Exception {
        FragmentActivity activity = start();
        clickTab(activity, PhonicsActivity.kTabletSearchTab);
        DialogFragment search = dialog(activity);
        ((EditText) search.getDialog().findViewById(R.id.editInputWord)).setText("map");
        search.getDialog().findViewById(R.id.btnFind).performClick();
        settle();
        clickRow((ListView) search.getDialog().findViewById(R.id.myListView), 0);

        assertTrue(screen(activity) instanceof ContentDetailTabletFragment);
        WebView web = activity.findViewById(R.id.webView);
        assertTrue(page(web).contains("Words with æ"));
        // ShadowWebView never finishes a load, so page-finished is called by hand; the page first
        // shows its indicator, and the scroll to the table comes in a later post that only runs
        // after settle.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "");
        assertEquals("javascript:showindicator(\"indicator-1\");", Shadows.shadowOf(web).getLastLoadedUrl());
        settle();
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith("javascript:scrollToTable(\"table-0\""));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void enterInTheTabletSearchSearchesOnceAndTellsOnceThatNothingWasFound() throws Exception {
        FragmentActivity activity = start();
        clickTab(activity, PhonicsActivity.kTabletSearchTab);
        EditText word = dialog(activity).getDialog().findViewById(R.id.editInputWord);
        word.setText("zzz");
        // Counts the dialogs shown before Enter; both the down and the up event reach the field,
        // yet only one no-result dialog may appear.
        int shown = ShadowDialog.getShownDialogs().size();
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();

        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void aSearchHitChosenAfterTheTabletTurnsOpensItsPageInTheNewScreen() throws Exception {
        // This first start only prepares the device and the binder; the activity under test comes
        // from the controller.
        start();
        ActivityController<PhonicsActivity> controller = Robolectric.buildActivity(PhonicsActivity.class).setup();
        clickTab(controller.get(), PhonicsActivity.kTabletSearchTab);
        // recreate plays the part of the turn: the search dialog must survive it, and the hit must
        // reach the recreated activity's page.
        FragmentActivity activity = controller.recreate().get();
        settle();
        DialogFragment search = dialog(activity);
        ((EditText) search.getDialog().findViewById(R.id.editInputWord)).setText("map");
        search.getDialog().findViewById(R.id.btnFind).performClick();
        settle();
        clickRow((ListView) search.getDialog().findViewById(R.id.myListView), 0);

        assertTrue(page((WebView) activity.findViewById(R.id.webView)).contains("Words with æ"));
    }

    @Test
    public void aLockedLessonAsksToBuyStaysLockedUnpaidAndOpensOncePaid() throws Exception {
        FragmentActivity activity = start();
        ListView lessons = activity.findViewById(R.id.listContentTable);
        // Row 3 is locked in the free version, so an alert offering the purchase appears instead
        // of the practice dialog.
        clickRow(lessons, 3);
        assertNull(dialog(activity));
        // The positive button buys; InAppBilling answers unpaid, so the full version stays off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new Utilities().checkIfFullVersion(activity));

        // Now the purchase succeeds; the finally block restores the unpaid answer and the static
        // flag so that later tests start free.
        InAppBilling.setPaidForTest(GlobalConstants.kFullVersionByInAppPurchase, true);
        try {
            clickRow(lessons, 3);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // After the paid purchase, the same row opens its practice dialog.
            clickRow(lessons, 3);
        } finally {
            InAppBilling.setPaidForTest(GlobalConstants.kFullVersionByInAppPurchase, false);
            Utilities.m_bIsFullVersion = false;
        }
        TextView title = dialog(activity).getDialog().findViewById(R.id.txtTitle);
        assertTrue(title.getText().toString(), title.getText().toString().contains("ɪ"));
    }

    @Test
    public void withoutTheCourseDatabaseTheDownloaderStartsAndNoCourseScreenOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Start.deviceSetup(app);
        // Deletes the course database that deviceSetup copied in; delete must succeed, so
        // target/expansion has to hold that file.
        File course = new File(Helpers.getSaveFilePath(app), Utilities.m_sWordDBPath);
        assertTrue(course.delete());
        FragmentActivity activity = Robolectric.buildActivity(PhonicsActivity.class).setup().get();

        assertNull(screen(activity));
        List<Intent> started = Shadows.shadowOf(activity).getAllStartedServices();
        // The last service started is the downloader, and no screen sits in the tab container.
        assertEquals(SampleDownloaderService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
    }

    @Test
    public void settingsAreStoredUnderTheirOwnKeysAndDoneGoesBackToTheTab() throws Exception {
        FragmentActivity activity = start();
        // Tab 5 is opened first so Done has a tab to return to; then the setting tab is opened.
        clickTab(activity, 5);
        clickTab(activity, PhonicsActivity.kPhoneSettingTab);
        activity.findViewById(R.id.switchAutoRecyclePlay).performClick();
        activity.findViewById(R.id.btnDone).performClick();
        settle();

        assertTrue(screen(activity) instanceof BookmarkFragment);
        SharedPreferences settings = activity.getSharedPreferences(Constants.PREFERENCES_NAME, 0);
        // The setting goes under its own key, not "BackgroundPlay".
        assertFalse(settings.contains("BackgroundPlay"));
        // The static is cleared and then read back from preferences, which shows the switch was
        // stored.
        Utilities.m_bAutoRecyclePlay = false;
        new Utilities().readSetting(activity);
        assertTrue(Utilities.m_bAutoRecyclePlay);
    }

    @Test
    public void theMicrophoneAnswerGoesBackToThePracticeThatAsked() throws Exception {
        FragmentActivity activity = start();
        clickRow((ListView) activity.findViewById(R.id.listContentTable), 0);
        View practice = dialog(activity).getDialog().getWindow().getDecorView();
        practice.findViewById(R.id.btnChangeMode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The practice asked for the microphone with request code 222 and keeps its shadowing view
        // hidden meanwhile.
        assertEquals(222, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(View.INVISIBLE, practice.findViewById(R.id.shadowingModeView).getVisibility());

        // Robolectric answers no permission request, so the grant is made and the result delivered
        // by hand; the activity forwards it to the practice.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(222, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(View.VISIBLE, practice.findViewById(R.id.shadowingModeView).getVisibility());
    }
}
