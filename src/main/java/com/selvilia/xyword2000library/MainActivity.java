/*
 * Sets up the vocabulary course once at creation and then acts as the hub the tab screens talk
 * back to. onCreate fills XYWordUtilities' static settings and paths, prepares the user database,
 * binds PlayMusicService, builds the tabs and, in the free version, adds a banner ad. Screens send
 * requests through passData by action name, and the activity answers through passDataToCurrentTab,
 * which reaches only the fragment currently in the tab container. backToCourseIndex uses the
 * fragment saved by ADD_SUBCOURSE_TO_BACK_STACK to restore the course index whenever Back or a tab
 * change leaves a lesson.
 */
package com.selvilia.xyword2000library;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingstandin.InAppBilling;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import com.selvilia.oteklibrary2.AppInfoFragment;
import com.selvilia.oteklibrary2.AppInfoTabletFragment;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;

import java.io.File;
import java.io.IOException;

/**
 * The vocabulary course's start: a tab host whose tabs are the course's screens (the tablet
 * variants on a tablet, where settings open as a dialog from the screens). It sets the state the
 * screens read, binds the audio service and answers the screens' passData actions.
 */
public class MainActivity extends AppCompatActivity implements DataPassListener {
	/**
	 * Also published as XYWordUtilities.mTabHost once it is set up.
	 */
	FragmentTabHost mTabHost;
	Fragment m_courseIndexFragment = null;	// the course tab's index while its lesson is shown
	AdView adView = null;

	/**
	 * Publishes the bound service in a static field, which holds no service from this binding
	 * until onServiceConnected runs; it is cleared on disconnect and again in onDestroy, so
	 * callers must check it for null.
	 */
	private ServiceConnection mMusicConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			XYWordUtilities.playMusicService = ((PlayMusicService.SimpleBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			XYWordUtilities.playMusicService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		OtekLib myLib = new OtekLib(this);
		// These static flags must be set before the tabs are added below, because the tab classes
		// are chosen by isPad and m_bSupportSentenceTest.
		XYWordUtilities.isPad = myLib.isTablet() == 1;
		XYWordUtilities.IsLANDSCAPE = myLib.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
		XYWordUtilities.m_iStatusBarInDp = myLib.getStatusBarHeight();
		XYWordUtilities.subCourseFragment = null;
		XYWordUtilities.m_iStartDisabledSubgroupID = 103;
		XYWordUtilities.m_bSupportInAppPurchase = true;	// purchases go through the store's in-app billing
		XYWordUtilities.m_iRowNumberForIndexTableRow = 2;
		XYWordUtilities.m_iAddValueReleaseVersion = 1;
		XYWordUtilities.m_bSupportSentenceTest = true;
		XYWordUtilities.m_bSupportPhraseTable = true;
		XYWordUtilities.m_bSupportVerbFormTable = true;
		XYWordUtilities.m_bShowCombinedWordDataSwitch = true;
		XYWordUtilities.m_iCourseLevel = 1;	// this course's level in CombinedWordDataOrder
		XYWordUtilities.m_bSupportChangeLessonIndexStyle = true;
		XYWordUtilities.m_bSupportClearTempFile = true;
		XYWordUtilities.m_bSupportCombinedWordSound = true;
		XYWordUtilities.m_sFileProviderAuthorities = "com.selvilia.xyword2000library.fileprovider";

		// Ends in a slash so file names can be appended directly, as in FILE_PATH + name.
		XYWordUtilities.FILE_PATH = getFilesDir().getPath() + "/";
		MyEngine.m_sUserDBPath = Constants.USERDB_NAME_TARGET;
		// Only the folder is kept: getDatabasePath gives the full path of the database file, and
		// getParent drops the file name.
		XYWordUtilities.m_sUserDBPath = getDatabasePath(MyEngine.m_sUserDBPath).getParent();
		MyEngine.m_sWordDBPath = "xyword2000.sqlite";
		// Creates the images folder in external data storage; mkdirs does nothing if the folder
		// already exists, and its result is not checked.
		new File(FileLib.getExternalDataFileDir(this) + "/images").mkdirs();
		try {
			// A failed copy is only printed, and startup goes on.
			new UserDataDatabase(this).createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		XYWordUtilities myUtilities = new XYWordUtilities();
		myUtilities.readSetting(this);
		if (myUtilities.checkIfFullVersion(this))
			myUtilities.setFullVersion(this, false);
		XYWordUtilities.m_iAddValueVersion = myUtilities.getAddValueVersion(this);
		XYWordUtilities.getCurBookmarkTableName(this, XYWordUtilities.m_CurBookmark);
		XYWordUtilities.loadCourse(this, "");
		// the study reminders are topped up in the calendar
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)
			new Lib(this).checkReminder(getString(R.string.CourseNameKey), getString(R.string.RemindToStudyKey), XYWordUtilities.iMaxReminderCount);

		// BIND_AUTO_CREATE creates the service if needed; the connection callback arrives later,
		// after onCreate has returned.
		bindService(new Intent(this, PlayMusicService.class), mMusicConnection, Context.BIND_AUTO_CREATE);

		// onTabChanged first returns the course tab from a lesson to its index, so the container
		// again holds the fragment the tab host knows by the tag "course". It then lets the tab
		// host switch and records the new tab index.
		mTabHost = new FragmentTabHost(this) {
			@Override
			public void onTabChanged(String tabId) {
				backToCourseIndex(false);
				super.onTabChanged(tabId);
				XYWordUtilities.m_iCurTabIndex = getCurrentTab();
			}
		};
		// setup must come before any addTab; the tab fragments go into R.id.realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		XYWordUtilities.mTabHost = mTabHost;

		addTab("course", R.string.CourseTabKey, XYWordUtilities.isPad ? courseTabletFragment.class : courseFragment.class);
		addTab("dictionary", R.string.DictionaryTabKey, XYWordUtilities.isPad ? wordsTabletFragment.class : wordsFragment.class);
		addTab("mywords", R.string.MyWordsTabKey, XYWordUtilities.isPad ? customTabletFragment.class : customFragment.class);
		addTab("bookmark", R.string.BookmarkTabKey, XYWordUtilities.isPad ? bookmarkTabletFragment.class : bookmarkFragment.class);
		// m_bSupportSentenceTest is set true above, so this course always gets
		// CombinedTestFragment.
		addTab("test", R.string.TestTabKey, XYWordUtilities.m_bSupportSentenceTest ? CombinedTestFragment.class : testFragment.class);
		// Tab positions therefore differ by device: about is tab 6 on a phone and tab 5 on a
		// tablet, which matters for the LastFuncIndex read below.
		if (!XYWordUtilities.isPad)
			addTab("setting", R.string.SettingTabKey, settingFragment.class);
		addTab("about", R.string.AboutTabKey, XYWordUtilities.isPad ? AppInfoTabletFragment.class : AppInfoFragment.class);

		setContentView(mTabHost);
		// Only the free version gets a banner; otherwise adView stays null, and every ad action
		// below checks for that.
		if (!XYWordUtilities.m_bIsFullVersion) {
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(XYWordUtilities.banner_ad_unit_id);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					XYWordUtilities.m_bAdViewAppear = true;
					XYWordUtilities.m_iAdViewHeight = adView.getHeight();
					passDataToCurrentTab("onAdLoaded", String.valueOf(adView.getHeight()));
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					XYWordUtilities.m_bAdViewAppear = false;
					XYWordUtilities.m_iAdViewHeight = 0;
					passDataToCurrentTab("onAdFailedToLoad", "");
				}
			});
			((ViewGroup) mTabHost.getChildAt(0)).addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		}
		// measure(0, 0) passes UNSPECIFIED specs, so the tab bar reports its natural height before
		// any layout pass; that height is stored in dp.
		mTabHost.getTabWidget().measure(0, 0);
		XYWordUtilities.m_iTabHeightInDp = (int) OtekLib.convPxToDp(this, mTabHost.getTabWidget().getMeasuredHeight());
		// Reopens the tab stored as LastFuncIndex in AppPrefsFile, or the first tab (course) when
		// none is stored; nothing in this class writes that key.
		mTabHost.setCurrentTab(getSharedPreferences("AppPrefsFile", 0).getInt("LastFuncIndex", 0));
		// A launch carrying a "text" extra opens the dictionary tab instead.
		if (getIntent().hasExtra("text"))
			mTabHost.setCurrentTabByTag("dictionary");
	}

	/** The tablet's about screen offers the purchase and restore topics in the free version. */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof AppInfoTabletFragment && !XYWordUtilities.m_bIsFullVersion)
			((AppInfoTabletFragment) fragment).m_iSupportPurchaseFullVersion = 1;
	}

	/**
	 * No arguments are handed to the tab's fragment.
	 */
	private void addTab(String sTag, int iLabelResId, Class<?> fragmentClass) {
		mTabHost.addTab(mTabHost.newTabSpec(sTag).setIndicator(getString(iLabelResId)), fragmentClass, null);
	}

	@Override
	protected void onDestroy() {
		// Unbinding does not call onServiceDisconnected, so the static reference is cleared here
		// by hand.
		unbindService(mMusicConnection);
		XYWordUtilities.playMusicService = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Updated before super, so the fragments that super notifies already see the new
		// orientation.
		XYWordUtilities.IsLANDSCAPE = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		super.onConfigurationChanged(newConfig);
	}

	/** The phone course tab shows a lesson in place of its index: Back and a tab change return to the index. */
	void backToCourseIndex(boolean bAnimate) {
		// Does nothing unless a lesson is shown and ADD_SUBCOURSE_TO_BACK_STACK has saved the
		// index fragment; that saved fragment is kept afterwards, and the next save overwrites it.
		if (XYWordUtilities.subCourseFragment == null || m_courseIndexFragment == null)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (bAnimate)
			transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		transaction.replace(R.id.realtabcontent, m_courseIndexFragment, "course");
		XYWordUtilities.subCourseFragment = null;
		// commitNow applies the swap at once, so the tab host's own switch in onTabChanged runs
		// against the restored container.
		transaction.commitNow();
	}

	@Override
	public void onBackPressed() {
		// Back leaves a lesson first; only from the index or another tab does the default Back
		// handling run.
		if (XYWordUtilities.subCourseFragment != null)
			backToCourseIndex(true);
		else
			super.onBackPressed();
	}

	/** The fragments ask with ActivityCompat, so the answer comes here: it goes on to the screens shown. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every fragment in the manager gets the answer, so each must check requestCode itself.
		for (Fragment fragment : getSupportFragmentManager().getFragments())
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** Selected text in a tab's page can be looked up: the tab reads the selection itself. */
	@Override
	public void onActionModeStarted(ActionMode mode) {
		// The fragment is looked up when the action mode starts and kept for the click; only tabs
		// that are DataPassListeners get the extra item.
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		if (fragment instanceof DataPassListener) {
			mode.getMenu().add(0, 0, 0, R.string.TranswhizDictKey).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					((DataPassListener) fragment).passData("", "", "getSelectText", "", null);
					// Returning false leaves the click unconsumed, so the action mode's own
					// handling still runs.
					return false;
				}
			});
		}
		super.onActionModeStarted(mode);
	}

	void passDataToCurrentTab(String action, String data) {
		// Only the fragment in the tab container is told; if it is not a DataPassListener, the
		// message is dropped.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		if (fragment instanceof DataPassListener)
			((DataPassListener) fragment).passData("MainActivity", "", action, data, null);
	}

	/** The store's answer to a purchase or restore; a paid one opens the full version. */
	void onPurchaseResult(boolean bPaid) {
		// An unpaid answer changes nothing.
		if (bPaid) {
			new XYWordUtilities().setFullVersion(this, true);
			if (adView != null)
				adView.setVisibility(View.GONE);
			// Found by its tab tag "about"; only the tablet variant is refreshed here, while the
			// shown tab gets REFRESH_VIEW.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("about");
			if (fragment instanceof AppInfoTabletFragment)
				((AppInfoTabletFragment) fragment).refreshView(0);
			passDataToCurrentTab("REFRESH_VIEW", "");
		}
	}

	/** The store's answer to a purchase or restore of the add-value pack; a paid one opens its released version. */
	void onAddValuePurchaseResult(boolean bPaid) {
		if (bPaid) {
			// Records the add-value pack as m_iAddValueReleaseVersion, which onCreate sets to 1.
			new XYWordUtilities().setAddValue(this, XYWordUtilities.m_iAddValueReleaseVersion);
			passDataToCurrentTab("REFRESH_VIEW", "");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that CHECK_INVOKE_FROM_OTHER_PROGRAM reads the new intent's
		// extras, not the launch intent's.
		setIntent(intent);
		passData("", "", "CHECK_INVOKE_FROM_OTHER_PROGRAM", "", null);
		mTabHost.setCurrentTabByTag("dictionary");
	}

	@Override
	public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
		// action must be non-null; only action is read, and an unknown action does nothing.
		if (action.equals("ADD_SUBCOURSE_TO_BACK_STACK")) {
			// Saves the course index fragment before a lesson replaces it, so backToCourseIndex
			// can restore it.
			m_courseIndexFragment = getSupportFragmentManager().findFragmentByTag("course");
		} else if (action.equals("CHECK_INVOKE_FROM_OTHER_PROGRAM")) {
			// another app hands in a word (with its number) or a text to search for
			Intent intent = getIntent();
			String sText = intent.getStringExtra("text");
			if (sText != null && sText.length() > 0) {
				// For example, text "cake" with wordnumber 12 sets sPreSearchWord to "cake" and
				// the number to 12, while "cake" alone sets sPreSearchPrefix; an empty or missing
				// text changes nothing.
				if (intent.hasExtra("wordnumber")) {
					XYWordUtilities.sPreSearchWord = sText;
					XYWordUtilities.m_iPreSearchWordNumber = intent.getIntExtra("wordnumber", -1);
				} else {
					XYWordUtilities.sPreSearchPrefix = sText;
				}
				XYWordUtilities.bInvokedByOtherApp = true;
				// The extras are removed once used, so a later check on the same intent does not
				// search again.
				intent.removeExtra("text");
				intent.removeExtra("wordnumber");
			}
		} else if (action.equals("BUY_PRO_VERSION")) {
			// InAppBilling answers synchronously, paid or not, and the result goes straight to
			// onPurchaseResult.
			onPurchaseResult(InAppBilling.purchase(GlobalConstants.kFullVersionByInAppPurchase));
		} else if (action.equals("RESTORE_PURCHASE")) {
			onPurchaseResult(InAppBilling.restore(GlobalConstants.kFullVersionByInAppPurchase));
		} else if (action.equals("BUY_ADD_VALUE")) {
			onAddValuePurchaseResult(InAppBilling.purchase(GlobalConstants.kExtensionsByInAppPurchase));
		} else if (action.equals("RESTORE_ADD_VALUE")) {
			onAddValuePurchaseResult(InAppBilling.restore(GlobalConstants.kExtensionsByInAppPurchase));
		} else if (action.equals("SHOW_INTERSTITIAL_AD")) {
			if (!XYWordUtilities.m_bIsFullVersion) {
				// A new interstitial is made for each request and shown as soon as it loads; a
				// failed load shows nothing.
				final InterstitialAd interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(XYWordUtilities.sInterstitial_ad_unit_id);
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						interstitialAd.show();
					}
				});
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		} else if (action.equals("REMOVE_ADS")) {
			// Hides the banner without stopping it; CONFIGURE_ADS shows it again and requests a
			// new ad.
			if (adView != null)
				adView.setVisibility(View.GONE);
		} else if (action.equals("CONFIGURE_ADS")) {
			if (adView != null) {
				adView.setVisibility(View.VISIBLE);
				adView.loadAd(new AdRequest.Builder().build());
			}
		}
	}
}
