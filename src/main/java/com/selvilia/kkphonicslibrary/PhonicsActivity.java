/*
 * Entry screen of the course: onCreate fills the Utilities statics the other screens read, copies
 * the user database from the assets, binds the reading service and, only when the course database
 * is present, builds a row of tab buttons whose tags are their indexes. showTab maps a tab index
 * to a screen, differently on tablet and phone, and remembers it under LastFuncIndex so the next
 * start and the end of the settings screen return there. A search hit comes back through a
 * ResultReceiver, goes via s_liveActivity to showPresetLesson, which stores the chosen lesson in
 * the preferences and then reopens the lesson tab. Purchase requests from any screen end in
 * onPurchaseResult, which sets the full-version flag and asks every fragment to refresh.
 */
package com.selvilia.kkphonicslibrary;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingstandin.InAppBilling;
import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.fragment.BookmarkFragment;
import com.selvilia.kkphonicslibrary.fragment.ContentDetailTabletFragment;
import com.selvilia.kkphonicslibrary.fragment.ContentTableFragment;
import com.selvilia.kkphonicslibrary.fragment.PhonetPracticeDialogFragment;
import com.selvilia.kkphonicslibrary.fragment.RuleFragment;
import com.selvilia.kkphonicslibrary.fragment.SearchDialogFragment;
import com.selvilia.kkphonicslibrary.fragment.SearchFragment;
import com.selvilia.kkphonicslibrary.fragment.SettingFragment;
import com.selvilia.kkphonicslibrary.tool.SampleDownloaderService;
import com.selvilia.oteklibrary2.AppInfoFragment;
import com.selvilia.oteklibrary2.AppInfoTabletFragment;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.GlobalConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The phonics course's start. It sets up what the screens read (paths, pad or phone, settings,
 * the user database, the images folder, the background reading service), shows the screens under
 * tab buttons and answers their requests (passData).
 */
public class PhonicsActivity extends AppCompatActivity implements DataPassListener {
    /**
     * Copied into Utilities.m_iTabHeightInDp in onCreate for the screens to read.
     */
    static final int kTabBarHeightDp = 48;
    // Phone tabs: vowels, consonants, introduction, rules, search, bookmarks, settings, about.
    static final int kPhoneSettingTab = 6;
    // Tablet tabs: vowels, consonants, bookmarks, introduction, rules, search (a dialog), about.
    static final int kTabletSearchTab = 5;

    /**
     * Set by showTab after an unknown index has been turned into 0, so it only ever holds a tab
     * the current layout has.
     */
    int m_iCurTab = -1;
    // The shown instance; a search dialog restored after a rotation answers to it.
    private static PhonicsActivity s_liveActivity;

    /**
     * Puts the bound reading service into Utilities.playMusicService while the binding lasts;
     * onDestroy unbinds and clears it again.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A host that runs no services hands no binder: reading then stays in the foreground.
            if (service instanceof PlayMusicService.SimpleBinder)
                Utilities.playMusicService = ((PlayMusicService.SimpleBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            Utilities.playMusicService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_liveActivity = this;

        // Large and extra-large screens count as a pad, which picks both the tab list below and
        // the screen each tab index opens in showTab.
        int iScreenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        Utilities.m_bIsPad = iScreenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Ends with "/" because Utilities appends file names to it directly.
        Utilities.FILE_PATH = getFilesDir().getPath() + "/";
        Utilities.m_iTabHeightInDp = kTabBarHeightDp;
        Utilities myUtilities = new Utilities();
        // Must run before any screen is shown, since the screens read the settings from the static
        // fields it fills.
        myUtilities.readSetting(this);
        Utilities.m_bIsFullVersion = myUtilities.checkIfFullVersion(this);

        SharedPreferences settings = getSharedPreferences(Constants.PREFERENCES_NAME, 0);
        // The first start stores its time once; later starts find a non-empty value and keep it.
        if (settings.getString("AppInstalledTime", "").length() == 0) {
            String sNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
            settings.edit().putString("AppInstalledTime", sNow).commit();
        }

        // The user database and the images folder go where UserDataAccess and DataAccess look.
        String sDataDir = FileLib.getExternalDataFileDir(this);
        // An empty result falls back to the internal files folder, so sDataDir always ends with
        // "/".
        sDataDir = (sDataDir.length() > 0) ? sDataDir + "/" : Utilities.FILE_PATH;
        new File(sDataDir + "images").mkdirs();
        File userDB = new File(sDataDir + Constants.USERDB_NAME_TARGET);
        // The asset copy runs only when the file is absent, so a database already holding the
        // user's data is kept; a failed copy prints the trace and the start goes on without it.
        if (!userDB.exists()) {
            try {
                new FileLib(this).InputStreamToFile(getAssets().open(Constants.USERDB_NAME_SOURCE), userDB.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // BIND_AUTO_CREATE creates the service for as long as this binding exists; the result
        // arrives later in musicConnection.
        bindService(new Intent(this, PlayMusicService.class), musicConnection, Context.BIND_AUTO_CREATE);

        // Without the course database (the store's expansion file) the downloader is started for it, and
        // no screen that reads it opens.
        if (!new File(Helpers.getSaveFilePath(this) + "/" + Utilities.m_sWordDBPath).exists()) {
            startService(new Intent(this, SampleDownloaderService.class));
            return;
        }

        setContentView(R.layout.phonics_main);
        int[] arrayTitle;
        if (Utilities.m_bIsPad)
            arrayTitle = new int[]{R.string.VowelCourseKey, R.string.ConsonantCourseKey, R.string.BookmarkKey,
                    R.string.IntroductionKey, R.string.PhonetRuleKey, R.string.SearchKey, R.string.about};
        else
            arrayTitle = new int[]{R.string.VowelCourseKey, R.string.ConsonantCourseKey, R.string.IntroductionKey,
                    R.string.PhonetRuleKey, R.string.SearchKey, R.string.BookmarkKey, R.string.SettingKey, R.string.about};
        LinearLayout layoutTabBar = (LinearLayout) findViewById(R.id.layoutTabBar);
        // Each button's tag is its tab index, read back by clickTab; weight 1 spreads the spare
        // width over the buttons and the zero minimum widths let all of them fit in one row.
        for (int i = 0; i < arrayTitle.length; i++) {
            Button btnTab = new Button(this);
            btnTab.setText(arrayTitle[i]);
            btnTab.setAllCaps(false);
            btnTab.setTag(i);
            btnTab.setOnClickListener(clickTab);
            btnTab.setMinWidth(0);
            btnTab.setMinimumWidth(0);
            layoutTabBar.addView(btnTab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Reopens the tab saved by showTab; without a saved value tab 0, the vowel course, opens
        // on both layouts.
        showTab(settings.getInt("LastFuncIndex", 0));
    }

    @Override
    protected void onDestroy() {
        unbindService(musicConnection);
        Utilities.playMusicService = null;
        if (s_liveActivity == this)
            s_liveActivity = null;
        super.onDestroy();
    }

    private View.OnClickListener clickTab = new View.OnClickListener() {
        public void onClick(View v) {
            showTab((Integer) v.getTag());
        }
    };

    /** Shows the screen of a tab; on a tablet the search tab opens the search dialog instead. */
    void showTab(int iTab) {
        // The search tab on a tablet replaces no screen and is neither stored in m_iCurTab nor
        // saved as LastFuncIndex.
        if (Utilities.m_bIsPad && iTab == kTabletSearchTab) {
            showSearchDialog();
            return;
        }
        Fragment fragment;
        // The first argument of newInstance is "1" for the vowel tab and "2" for the consonant
        // tab, the same numbers showPresetLesson uses as sound types.
        if (Utilities.m_bIsPad) {
            switch (iTab) {
                case 1: fragment = ContentDetailTabletFragment.newInstance("2", ""); break;
                case 2: fragment = ContentDetailTabletFragment.newInstance("0", ""); break;
                case 3: fragment = RuleFragment.newInstance("1", ""); break;
                case 4: fragment = RuleFragment.newInstance("2", ""); break;
                case 6:
                    AppInfoTabletFragment appInfo = new AppInfoTabletFragment();
                    // The free version shows the purchase and restore topics.
                    appInfo.m_iSupportPurchaseFullVersion = Utilities.m_bIsFullVersion ? 0 : 1;
                    fragment = appInfo;
                    break;
                // Tab 0 and any index the tablet list lacks, e.g. a saved 7, end here, so index 0
                // is what gets stored and saved.
                default: iTab = 0; fragment = ContentDetailTabletFragment.newInstance("1", "");
            }
        } else {
            switch (iTab) {
                case 1: fragment = ContentTableFragment.newInstance("2", ""); break;
                case 2: fragment = RuleFragment.newInstance("1", ""); break;
                case 3: fragment = RuleFragment.newInstance("2", ""); break;
                case 4: fragment = SearchFragment.newInstance("", ""); break;
                case 5: fragment = BookmarkFragment.newInstance("", ""); break;
                case 6: fragment = SettingFragment.newInstance("", ""); break;
                case 7: fragment = new AppInfoFragment(); break;
                // Tab 0 and any index the phone list lacks end here and are stored as 0.
                default: iTab = 0; fragment = ContentTableFragment.newInstance("1", "");
            }
        }
        m_iCurTab = iTab;
        // The settings screen goes back to the tab it was opened from (DONE_SETTING).
        if (Utilities.m_bIsPad || iTab != kPhoneSettingTab)
            getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit().putInt("LastFuncIndex", iTab).commit();
        // commitNow swaps the screen at once, so showPresetLesson's practice dialog is shown over
        // the new lesson screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).commitNow();
    }

    private void showSearchDialog() {
        SearchDialogFragment newFragment = SearchDialogFragment.newInstance("", "");
        Bundle bData = new Bundle();
        // The receiver travels in the dialog's arguments; it reads s_liveActivity instead of the
        // Activity that created it, because after a rotation that one is destroyed while the
        // dialog lives on.
        bData.putParcelable("Receiver", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                PhonicsActivity activity = s_liveActivity;
                // No shown instance (after onDestroy cleared it) means the result is dropped.
                if (activity == null)
                    return;
                // Code 1 carries a chosen hit, code 3 asks to buy; every other code is ignored.
                if (resultCode == 1) {
                    Utilities.m_iPresetMainCategory = resultData.getInt("PresetMainCategory");
                    Utilities.m_iPresetSubCategory = resultData.getInt("PresetSubCategory");
                    Utilities.m_iPresetType = resultData.getInt("PresetType");
                    Utilities.m_iPresetIndexForScroll = resultData.getInt("PresetIndexForScroll");
                    Utilities.m_iPresetSubIndexForScroll = resultData.getInt("PresetSubIndexForScroll");
                    Utilities.m_iPresetSubSubIndexForScroll = resultData.getInt("PresetSubSubIndexForScroll");
                    activity.showPresetLesson();
                } else if (resultCode == 3) {
                    activity.passData("SearchDialogFragment", "", "BUY_PRO_VERSION", "0", null);
                }
            }
        });
        newFragment.setArguments(bData);
        // The "dialog" tag is also used by the phone practice dialog in showPresetLesson.
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Opens the lesson a search hit names: Utilities.m_iPresetMainCategory is its sound type (1
     * vowels, 2 consonants), m_iPresetSubCategory its lesson ID and m_iPresetType its page. The
     * tablet lesson screen opens that page and scrolls to the preset table; the phone opens the
     * lesson's practice. A lesson the free version locks asks to buy the full version instead.
     */
    private void showPresetLesson() {
        // Any main category other than 2 is taken as vowels.
        int iSoundType = (Utilities.m_iPresetMainCategory == 2) ? 2 : 1;
        // Two digits at least, e.g. sub category 7 gives "07", the form ifAvailableForFreeVersion
        // parses and the lesson keys store.
        String sLessonID = String.format(Locale.US, "%02d", Utilities.m_iPresetSubCategory);
        // The lesson is checked as lesson type 1; the full version skips the check.
        if (!Utilities.m_bIsFullVersion && !new Utilities().ifAvailableForFreeVersion(iSoundType, 1, sLessonID)) {
            showBuyProVersionMessage();
            return;
        }
        // Gives keys such as "LessonVowelLessonID" and "LessonVowelLessonType".
        String sKeyPrefix = (iSoundType == 1) ? "LessonVowel" : "LessonConsonant";

        // The shown lesson screen saves its own lesson when it goes, so it goes before the
        // preset lesson is stored.
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.realtabcontent);
        if (current != null)
            fm.beginTransaction().remove(current).commitNow();
        // commit writes at once, before showTab builds the new lesson screen.
        getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit()
                .putString(sKeyPrefix + "LessonID", sLessonID)
                .putInt(sKeyPrefix + "LessonType", Utilities.m_iPresetType).commit();
        // Sound type 1 opens tab 0 and 2 opens tab 1, which are the vowel and consonant tabs on
        // both layouts.
        showTab(iSoundType - 1);

        if (!Utilities.m_bIsPad) {
            List<LessonData> arrayLesson = new ArrayList<LessonData>();
            new DataAccess(this).readLessonTable(iSoundType, arrayLesson);
            String sAllLessons = "";
            // Only rows of type 1 are joined, with ";;", in the order readLessonTable returns
            // them, e.g. IDs 01, 02 and 05 give "01;;02;;05".
            for (LessonData lessonData : arrayLesson) {
                if (lessonData.iType == 1)
                    sAllLessons += (sAllLessons.length() > 0 ? ";;" : "") + lessonData.sID;
            }
            PhonetPracticeDialogFragment newFragment = new PhonetPracticeDialogFragment();
            Bundle bData = new Bundle();
            bData.putString("PhonetID", sLessonID);
            bData.putInt("SoundType", iSoundType);
            bData.putBoolean("InBookmarkMode", false);
            bData.putString("AllLessons", sAllLessons);
            newFragment.setArguments(bData);
            newFragment.show(fm, "dialog");
        }
    }

    private void showBuyProVersionMessage() {
        AlertDialog.Builder promptAsk = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        promptAsk.setMessage(getString(R.string.IfPurchaseNowKey));
        promptAsk.setPositiveButton(getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The button goes through passData like a request from any screen, ending in the
                // purchase flow.
                passData("PhonicsActivity", "", "BUY_PRO_VERSION", "0", null);
            }
        });
        // A null listener only closes the dialog.
        promptAsk.setNegativeButton(getString(R.string.ConsiderLaterKey), null);
        promptAsk.show();
    }

    /**
     * The store's answer to a purchase or restore; a paid one opens the full version on the
     * screen and on the dialogs over it. An unpaid one keeps the free version.
     */
    void onPurchaseResult(boolean bPaid) {
        // An unpaid result changes nothing and shows nothing.
        if (bPaid) {
            // Writes the stored flag and sets Utilities.m_bIsFullVersion.
            new Utilities().setFullVersion(this, true);
            // getFragments also lists the dialog fragments shown over the screen, which is how the
            // dialogs are reached.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DataPassListener)
                    ((DataPassListener) fragment).passData("PhonicsActivity", "", "REFRESH_VIEW", "", null);
                // refreshView gets 0, the value showTab gives m_iSupportPurchaseFullVersion for a
                // full version.
                if (fragment instanceof AppInfoTabletFragment)
                    ((AppInfoTabletFragment) fragment).refreshView(0);
            }
        }
    }

    @Override
    public void passData(String src_fragment, String target_fragment, String action, String data, Bundle bundle) {
        // Actions are matched exactly; an unknown action does nothing.
        if (action.equals("SHOW_LESSON_CONTENT")) {
            showPresetLesson();
        } else if (action.equals("DONE_SETTING")) {
            // Returns to the tab saved before the settings screen opened, since showTab never
            // saves the phone settings tab.
            showTab(getSharedPreferences(Constants.PREFERENCES_NAME, 0).getInt("LastFuncIndex", 0));
        } else if (action.equals("SHOW_BUY_PRO_VERSION_MESSAGE")) {
            showBuyProVersionMessage();
        } else if (action.equals("BUY_PRO_VERSION")) {
            // The boolean result of the purchase goes straight to onPurchaseResult.
            onPurchaseResult(InAppBilling.purchase(GlobalConstants.kFullVersionByInAppPurchase));
        } else if (action.equals("RESTORE_PURCHASE")) {
            onPurchaseResult(InAppBilling.restore(GlobalConstants.kFullVersionByInAppPurchase));
        }
    }

    /** The screens ask for the microphone through the Activity (request 222): the answer goes back to them. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes stop at super; this one is handed to every fragment, dialogs
        // included.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GlobalConstants.REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
