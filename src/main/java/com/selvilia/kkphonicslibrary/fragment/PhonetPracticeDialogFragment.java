/*
 * Runs a full-screen dialog that teaches one phonetic symbol on up to five web pages: explanation,
 * words, special spellings, phrases and sentences, and rhymes. Each page is built by filling HTML
 * templates with lesson data and is loaded into a WebView. Every page builder also refills
 * arrayReadIndex with one entry per playable item, and that list drives all playback: single
 * reads, read-all chains timed by Handler callbacks and the finishPlaying listener, hand-off to
 * the background music service, and a shadowing mode that alternates original audio, recording and
 * replay. Swipes and finished read-all chains step through the pages and then through the lesson
 * list passed in the arguments. onAttach must run before onCreateView because nearly every method
 * uses saveActivity, and findViews must run before setListeners and before any content is loaded.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.PhonetExplainData;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.kkphonicslibrary.data.PhonetWordData;
import com.selvilia.kkphonicslibrary.data.WordData;
import com.selvilia.kkphonicslibrary.data.WordGroup;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.selvilia.oteklibrary2.OtekLib.OtekStringSplit;
import static com.selvilia.oteklibrary2.OtekLib.convDpToPx;

public class PhonetPracticeDialogFragment extends DialogFragment implements View.OnClickListener, DataPassListener {
	
	/**
	 * Creates the fragment with no arguments. onCreateView reads PhonetID, SoundType, Receiver,
	 * InBookmarkMode and AllLessons from the argument bundle, so callers attach that bundle with
	 * setArguments before the dialog is shown.
	 */
	static PhonetPracticeDialogFragment newInstance() {
		PhonetPracticeDialogFragment f = new PhonetPracticeDialogFragment();
		return f;
	}

	final int kWebContentTopMargin = 5;
	final int kWebContentBottomMargin = 6;
	final int kWebContentLeftMargin = 3;
	final int kMinimumPromptLabelWidth = 220;
	/**
	 * The indicator widths are strings because they are put straight into template text with
	 * String.replace, not used as numbers.
	 */
	final String kIndicatorColumnWidth = "8";
	final String kIndicatorColumnImageWidth = "8";
	//The width of indicator image in word column 
	final String kWordIndicatorWidth = "8";
	
	final int kMemorizeMethodView_PageIndex = 4;
	
	/**
	 * Comes from the Receiver argument. onStop sends it result code 1 with the PhonetID on screen,
	 * which differs from the one passed in once the user has swiped to another lesson.
	 */
	ResultReceiver resultReceiver;
	/**
	 * Seconds counted by updateTimerThread for the prompt label. It is reset to 0 whenever
	 * original playback, recorded playback or recording starts, so the label restarts at 0:00.
	 */
	int m_iRecordTime = 0;
	/**
	 * Position in arrayReadIndex of the item last played or tapped. Page builders reset it to -1,
	 * and the play methods clamp any out-of-range value to 0 before they use it, so a fresh page
	 * starts reading at the first item.
	 */
	int m_iCurSentIndex = 0;
	int m_iUpdateTimerType = 0;  //0 - unknow, 1 - original, 2 - recorded , 3 - recording
	
	/**
	 * Each of these Handler fields is paired with one Runnable. Before a new delay is posted, the
	 * pending callback is usually removed and the field set to null, and the stop methods cancel
	 * them the same way, so a stale delayed read does not fire next to a new one.
	 */
	private Handler mDelayedReadHandler = null;
	private Handler mDelayedReadAllHandler = null;
	private Handler mDelayedEnterShadowModeHandler = null;
	private Handler mDelayedHidePromptHandler = null;
	private Handler updateTimerHandler = null;

	private Handler mDelayedClosePanelHandler = null;
	
	final int kUpButtonFontSize = 18;
	final int kUpButtonWidthForW320 = 45;
	final int kUpButtonHeightForW320 = 35;

	final int kTitleBarHeight = 44;
	final int kTitleBarTopMargin = 16;
	final int kReadButtonWidth = 40;
	final int kReadButtonHeight = 40;
	/**
	 * Lesson IDs from the AllLessons argument, in order. m_iCurLessonIndex is the position of the
	 * lesson on screen in this array and stays -1 when the passed PhonetID is not in the list.
	 */
	String[] m_ArrayLesson;
	int m_iCurLessonIndex = -1;
	/**
	 * Describes the lesson on screen. loadKanaContent refills it through DataAccess.readKanaLesson
	 * whenever the lesson changes, and every page builder reads sPhonetID and sPhonet from it.
	 */
	PhonetLesson m_phonetLesson = new PhonetLesson();

	int m_iCurPageIndex = -1;  //0=ExplainView, 1=WordView, 2=SpecialSpellingView, 3=SentenceView, 4=Rhyme
	/**
	 * Index of the item that a local read-all chain is playing. -1 means no chain is running, and
	 * finishPlaying then treats the finished audio as a single read.
	 */
	int m_nNextReadIndex = -1;

	/**
	 * Loaded from and saved to the DisplayMode preference. In mode 2 the builders blank the
	 * part-of-speech and translation slots and use the no-translation sentence template.
	 */
	int m_iDisplayMode = 1;		// 1: Trans mode, 2: Source Display mode
	/**
	 * Counts how many times the current item has played, compared with
	 * Utilities.m_iWordSentReadingTimes in finishPlaying.
	 */
	int m_iWordSentReadingTimes = 0;  // For playing audio as repeating
	int m_iUnitReadintTimes = 0;  // For playing audio as unit


	private int m_iMainLayoutWidth = 0;

	/**
	 * Comes from the SoundType argument and is passed to the free-version access check when moving
	 * to the next lesson.
	 */
	int m_iSoundType;
	
	Button btnExplainView, btnWordView, btnSpecialSpellingView, btnSentenceView, btnRhymeView, btnBookmark, btnBack;
	TextView labelTitle, labelPrompt;
	/**
	 * Tracks whether the lesson on screen is bookmarked. loadKanaContent sets it from
	 * UserDataAccess, and clickBookmark flips it together with the button image.
	 */
	Boolean m_bKanaInBookmark = false;
	/**
	 * When true, the title gets a bookmark-mode suffix and doGoNextLesson skips the free-version
	 * access check.
	 */
	Boolean m_bInBookmarkMode = false;
	
	ImageView iv;

	HorizontalScrollView scrollViewButton;
	ImageView leftBoundView;
	ImageView rightBoundView;

	RelativeLayout layoutLoadingPanel, layoutMorePanel;
	FrameLayout layoutWebContent, layoutAudioPanel;	
	RelativeLayout normalModeView, shadowingModeView;
	
	GestureWebView webView;

	/**
	 * finishPlaying acts only on statuses 2, 4 and 5. doPlayOriginal and doPlayRecorded set the
	 * next status, and 0, 6 and 7 end the chain.
	 */
	int m_iShadowModeStatus; //0:init_status   1:hint original realy 2:hint record really 4:hint original again 5:play_recorded_1  6:hint original use 7:play_recorded_2
	Button btnMorePanelSwitch, btnRead, btnReadPrev, btnReadNext, btnReadAll, btnPlayLoop, btnChangeMode, btnPlayRecord, btnPlayOriginal, btnRecord, btnRecordPrev, btnRecordNext, btnChangeMode2;
	Button btnFontSize, btnPlaySpeed, btnDisplayMode;

	int m_iNormalModeReadAudioType;   //0: no audio, 1: play current sent, 2: play all
	int m_iShadowModePlayAudioType;   // 0: none, 1: original, 2: recorded
	/**
	 * Toggled by btnPlayLoop. In a read-all chain it restarts from item 0 after the last item; for
	 * a single read it replays the same item.
	 */
	boolean m_bPlayLoop = false;

	private InterstitialAd mInterstitialAd;
	/**
	 * Body HTML of the current page. It is kept so showContent can rebuild the page with a new
	 * header, for a new font size, without regenerating the body or arrayReadIndex.
	 */
	String m_sWebContentBody = "";
	/**
	 * One entry per playable item on the current page, in page order, each
	 * "voiceID^^indicatorID^^tableID". The play methods split it on ^^ and treat a missing
	 * indicator or table as empty. The number embedded in each vid link is the item's index in
	 * this list.
	 */
	List<String> arrayReadIndex = new ArrayList<String>();
	
	/**
	 * Set in onAttach. It serves as the Context for views, preferences, data access, audio and
	 * dialogs, so any use before onAttach would see null.
	 */
	Activity saveActivity = null;	
	LinearLayout layoutAdContainer;
    
    AdView mAdView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.phonet_practice, container, false);

		// Must be called before the dialog's content view is set. DialogFragment sets the content
		// view after onCreateView returns, and requesting a window feature after that throws.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// setStatusBarColor exists only from API 21, so this check requires that level.
		if (Build.VERSION.SDK_INT >= 21) {
			// setStatusBarColor only takes effect when the window draws the system bar
			// backgrounds, so this flag is added first.
			getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
		}

		// With no arguments, m_ArrayLesson and the lesson ID stay unset, and the later title and
		// lesson loading need them.
		Bundle bundle = getArguments();
		if (bundle != null) {
			m_phonetLesson.sPhonetID = bundle.getString("PhonetID");
			m_iSoundType  = bundle.getInt("SoundType");

			resultReceiver = bundle.getParcelable("Receiver");
			m_bInBookmarkMode = bundle.getBoolean("InBookmarkMode");
			
			// AllLessons is a ;;-separated list of IDs. The loop finds the position of the lesson
			// on screen. For example, "a;;b;;c" with PhonetID b gives index 1, which shows as 2/3
			// in the title.
			m_ArrayLesson = OtekStringSplit(bundle.getString("AllLessons"), ";;");
			for (int i = 0; i < m_ArrayLesson.length; i++) {
				if ( m_phonetLesson.sPhonetID.equals(m_ArrayLesson[i]) ) {
					m_iCurLessonIndex = i;
					break;
				}
			}			
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)  saveActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();  
		display.getMetrics(metrics);
		
	    double ScreenHeight = metrics.heightPixels;
	    double ScreenWidth = metrics.widthPixels;
	    double d = metrics.densityDpi;
	    float density = metrics.density;
	    double screenHeightDp = ScreenHeight/density;/*有密度的转化成屏幕的長度*/
	    double d1 = ScreenWidth/ density;/*有密度的转化成屏幕的宽度*/
		
	
		// This listener is replaced by clickBack in setListeners, so pressing back dismisses the
		// dialog.
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		int iImageWidth = convDpToPx(saveActivity, kTitleBarHeight);
		OtekLib mylib = new OtekLib(v.getContext());

		int iLeftMargin = convDpToPx(saveActivity, 16.0f);
		int iTopMargin = convDpToPx(saveActivity, kTitleBarHeight);
		labelTitle = (TextView) v.findViewById(R.id.txtTitle);

        final int kButtonWidth = convDpToPx(saveActivity, kReadButtonWidth);
        final int kButtonHeight = convDpToPx(saveActivity, kReadButtonHeight);
        // Screen width in dp. It is the HTML layout width for every page, and the button bar
        // background is sized from it (width minus 20, height 50).
        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());
        m_iMainLayoutWidth  = screenSize.x;
		
        // findViews must come first: setListeners and loadKanaContent dereference the buttons and
        // the WebView that it assigns.
        findViews(v);
		
		setListeners();

        RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.layoutButtonBar);
        Drawable d2 = mylib.getTailoredDrawable(saveActivity, R.drawable.dict_button_bar_bkground, (int)(m_iMainLayoutWidth-20), 50, 2.0f);
        relativeLayout.setBackground(d2);
		
		// DisplayMode defaults to 1, showing translations, when it has never been saved.
		SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", 0);
		m_iDisplayMode = settings.getInt("DisplayMode", 1);
		
		if(m_bInBookmarkMode) {
		}

		
		// Loads the passed lesson and opens its explanation page. That fills arrayReadIndex before
		// any play button can be pressed.
		loadKanaContent(m_phonetLesson.sPhonetID, 0);

		// Font size and play speed come from static Utilities fields shared across screens; the
		// display mode is kept in this fragment.
		setFontSizeButtonImage(Utilities.m_iFontSize);
		setPlaySpeedButtonImage(Utilities.m_iReadSpeed);
		setDisplayModeButtonImage(m_iDisplayMode);
		
		// The banner goes only into free versions. passData removes it later if REFRESH_VIEW
		// arrives after a purchase.
		if (!Utilities.m_bIsFullVersion) {
			configureAds();
		}

		// Called unconditionally; the method checks the version and the time gates itself.
		loadInterstitialAd();

		return v;
	}
	
	private void loadInterstitialAd() {
		if (!Utilities.m_bIsFullVersion) {
			//if free version
			boolean bNeedToShow = true;
			// Two time gates run in order: no interstitial within 24 hours of AppInstalledTime,
			// and none within 4 hours of LastSIATime. For example, 23 hours after install the
			// first gate blocks it; 30 hours after install, with the last ad shown 3 hours ago,
			// the second gate blocks it.
			SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", 0);
			final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String sAppInstalledTime = settings.getString("AppInstalledTime", "");
			// An empty or unparsable install time leaves this gate open, because the empty catch
			// keeps bNeedToShow true.
			if (sAppInstalledTime.length() > 0) {
				try {
					Calendar nextCheckDate = Calendar.getInstance();
					nextCheckDate.setTime(dateFormat.parse(sAppInstalledTime));
					// The stored time has second precision in the yyyy/MM/dd HH:mm:ss format
					// written below, and 24 hours are added to it to get the earliest showing
					// time.
					nextCheckDate.add(Calendar.HOUR, 24);

					Calendar nowDate = Calendar.getInstance();
					if (nextCheckDate.after(nowDate)) {
						//didn't reach check time
						bNeedToShow = false;
					}
				}
				catch(Exception e) {

				}
			}

			if (bNeedToShow) {
				// The same parsing and open-on-failure rules apply to the last-shown time, with a
				// 4-hour wait.
				String sLastShowInterstitialAdTime = settings.getString("LastSIATime", "");
				if (sLastShowInterstitialAdTime.length() > 0) {

					try {
						Calendar nextCheckDate = Calendar.getInstance();
						nextCheckDate.setTime(dateFormat.parse(sLastShowInterstitialAdTime));
						nextCheckDate.add(Calendar.HOUR, 4);

						Calendar nowDate = Calendar.getInstance();
						if (nextCheckDate.after(nowDate)) {
							//didn't reach check time
							bNeedToShow = false;
						}
					}
					catch(Exception e) {

					}
				}

				// The show time is saved before the ad is requested. A load that fails therefore
				// still starts a new 4-hour wait.
				if (bNeedToShow) {
					SharedPreferences.Editor editor = settings.edit();
					String sShowTime = dateFormat.format(Calendar.getInstance().getTime());
					editor.putString("LastSIATime", sShowTime);
					editor.commit();

					//Show interstitial ad once it is loaded
					mInterstitialAd = new InterstitialAd(saveActivity);
					mInterstitialAd.setAdUnitId(Utilities.sInterstitial_ad_unit_id);

					// The listener shows the ad as soon as it finishes loading. A failed load only
					// calls the base method, so nothing is shown.
					mInterstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();

							if (mInterstitialAd.isLoaded()) {
								mInterstitialAd.show();
							}
						}

						@Override
						public void onAdFailedToLoad(int i) {
							super.onAdFailedToLoad(i);
						}
					});

					// Create ad request.
					AdRequest adRequest = new AdRequest.Builder().build();

					mInterstitialAd.loadAd(adRequest);

				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// Activity object variables and functions
	/////////////////////////////////////////////////////////////////////////////////
	private InputStream myOpenRawResource(int resourceId) {
		// Returns the open stream to the caller, which has to close it.
		InputStream is = getResources().openRawResource(resourceId);
		
		return is;
	}

	private void findViews( View view ) {
		
		btnExplainView = (Button) view.findViewById(R.id.btnExplainView);
		btnWordView = (Button) view.findViewById(R.id.btnWordView);
		btnSpecialSpellingView = (Button) view.findViewById(R.id.btnSpecialSpellingView);
		btnSentenceView = (Button) view.findViewById(R.id.btnSentenceView);
		btnRhymeView = (Button) view.findViewById(R.id.btnRhymeView);
		btnBookmark = (Button) view.findViewById(R.id.btnBookmark);
		btnMorePanelSwitch = (Button) view.findViewById(R.id.btnMorePanelSwitch);

		// View more panel items
		btnDisplayMode = (Button) view.findViewById(R.id.btnDisplayMode);
		btnPlaySpeed = (Button) view.findViewById(R.id.btnPlaySpeed);
		btnFontSize = (Button) view.findViewById(R.id.btnFontSize);

		scrollViewButton = (HorizontalScrollView) view.findViewById(R.id.scrollviewButton);

		leftBoundView = (ImageView) view.findViewById(R.id.leftBoundView);		
		rightBoundView = (ImageView) view.findViewById(R.id.rightBoundView);		

        layoutWebContent = (FrameLayout) view.findViewById(R.id.layoutWebContent);
        layoutLoadingPanel = (RelativeLayout) view.findViewById(R.id.layoutLoadingPanel);
        layoutMorePanel = (RelativeLayout) view.findViewById(R.id.layoutMorePanel);

        // Passed to the WebView's swipe detection together with swipeHandler.
        float density = saveActivity.getResources().getDisplayMetrics().density;
        
		webView = (GestureWebView) view.findViewById(R.id.webView);
		// JavaScript is needed for the page functions called by highlightSentence, scrollToTable
		// and the go:top scroll. DOM storage is enabled for the template scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		// mWebClient intercepts the custom vid:, go:, img: and other links in the templates and
		// hides the loading panel when a page finishes.
		webView.setWebViewClient(mWebClient);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		// This chrome client only passes onJsAlert to the default, so page alerts behave as the
		// platform normally handles them.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}
		});

		// GestureWebView sends messages to swipeHandler with arg1 set to 1 or 2. These step
		// forward or back through the pages and lessons.
		webView.setSwipeHandler(swipeHandler, density );

        layoutAudioPanel = (FrameLayout) view.findViewById(R.id.layoutAudioPanel);

        // Audio panel items
        btnRead = (Button) view.findViewById(R.id.btnRead);

        btnReadPrev = (Button) view.findViewById(R.id.btnReadPrev);
        btnReadNext = (Button) view.findViewById(R.id.btnReadNext);
        btnReadAll = (Button) view.findViewById(R.id.btnReadAll);

        btnPlayLoop = (Button) view.findViewById(R.id.btnPlayLoop);

        // Audio panel items in shadow mode
		btnChangeMode = (Button) view.findViewById(R.id.btnChangeMode);
		btnPlayOriginal = (Button) view.findViewById(R.id.btnPlayOriginal);
		btnPlayRecord = (Button) view.findViewById(R.id.btnPlayRecord);
		btnRecord = (Button) view.findViewById(R.id.btnRecord);
		btnRecordPrev = (Button) view.findViewById(R.id.btnRecordPrev);
		btnRecordNext = (Button) view.findViewById(R.id.btnRecordNext);
		btnChangeMode2 = (Button) view.findViewById(R.id.btnChangeMode2);
        
        normalModeView = (RelativeLayout)view.findViewById(R.id.normalModeView);
        shadowingModeView = (RelativeLayout)view.findViewById(R.id.shadowingModeView);
        // The shadowing panel starts hidden. Its visibility is the mode flag that onPause,
        // finishPlaying, the vid link handler and the stop methods read to tell shadowing from
        // normal mode.
        shadowingModeView.setVisibility(4);

        
        labelPrompt = (TextView) view.findViewById(R.id.labelPrompt);

		layoutAdContainer = (LinearLayout) view.findViewById(R.id.adContainer);
	}
	
	private void setListeners() {
		// Replaces the listener set in onCreateView, so clickBack handles the back button.
		btnBack.setOnClickListener(clickBack);
		
        btnRead.setOnClickListener(clickReadCurSentence);
        btnReadPrev.setOnClickListener(clickReadPrev);
        btnReadNext.setOnClickListener(clickReadNext);
        btnReadAll.setOnClickListener(clickReadAll);
        
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        
        // Listeners for Audio panel items in shadow mode
		btnChangeMode.setOnClickListener(clickChangeMode);
		btnPlayOriginal.setOnClickListener(clickPlayOriginal);
		btnPlayRecord.setOnClickListener(clickPlayRecorded);
		btnRecord.setOnClickListener(clickRecord);
		btnRecordPrev.setOnClickListener(clickRecordPrev);
		btnRecordNext.setOnClickListener(clickRecordNext);
		btnChangeMode2.setOnClickListener(clickChangeMode2);
		
		btnExplainView.setOnClickListener(clickExplainView);
		btnWordView.setOnClickListener(clickWordView);
		btnSpecialSpellingView.setOnClickListener(clickSpecialSpellingView);
		btnSentenceView.setOnClickListener(clickSentenceView);
		btnRhymeView.setOnClickListener(clickRhymeView);
		btnBookmark.setOnClickListener(clickBookmark);
		btnMorePanelSwitch.setOnClickListener(clickMorePanelSwitch);
		btnPlaySpeed.setOnClickListener(clickPlaySpeed);
		btnFontSize.setOnClickListener(clickFontSize);
		btnDisplayMode.setOnClickListener(clickDisplayMode);
		
		leftBoundView.setOnClickListener(clickLeftBoundView);		
		rightBoundView.setOnClickListener(clickRightBoundView);
		
		// Keeps the two arrow images in step with the button strip's scroll position. The left
		// arrow shows once scrolled past 1 px; the right arrow shows while more than 1 px of
		// content remains to the right.
		scrollViewButton.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
			   @Override
			   public void onScrollChanged() {
 					// Before layout the width is 0 and the arrow test would mean nothing, so
 					// nothing changes then.
 					if (scrollViewButton.getWidth() > 0) {
	 			   	   int scrollX = scrollViewButton.getScrollX(); //for horizontalScrollView
	 			   	   if(scrollX > 1) {
	 			   		  leftBoundView.setVisibility(View.VISIBLE);
	 			   	   }
	 			   	   else {
	 			   		   leftBoundView.setVisibility(View.INVISIBLE);
	 			   	   }
	 			   	   // Example: content 900 px wide and viewport 400 px give a maximum scroll of
	 			   	   // 500, so the right arrow stays visible while scrollX is below 499.
	 			   	   if(scrollX < (scrollViewButton.getChildAt(0).getMeasuredWidth() - scrollViewButton.getWidth()-1)) {
	 			   		  rightBoundView.setVisibility(View.VISIBLE);
	 			   	   }
	 			   	   else {
	 			   		   rightBoundView.setVisibility(View.INVISIBLE);
	 			   	   }
 					}
			   }
		});
	}

	@Override
	public void onPause() {
		// In shadowing mode all playback and recording stop and the normal panel comes back. In
		// normal mode, local audio stops unless background play is on and the music service is
		// playing; passing false leaves the service running.
		if (shadowingModeView.getVisibility() == View.VISIBLE) {
			stopNormalAndShadowAudioFunction();			
		}
		else {
			boolean bStopAudioAction = true;
			if (Utilities.m_bBackgroundPlay) {
				if (Utilities.playMusicService != null) {
					if (Utilities.playMusicService.isPlaying()) {
						bStopAudioAction = false;
					}
				}
			}
			
			if (bStopAudioAction) stopAllAudioActions(false);
		}

		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Reports the PhonetID on screen to the caller each time the dialog stops, including after
		// lesson changes by swipe or auto-advance.
		if (resultReceiver != null) {
			Bundle bundle = new Bundle();
			bundle.putString("PhonetID", m_phonetLesson.sPhonetID);
			resultReceiver.send(1, bundle);
		}

		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Cancels pending reads, timers and recording so no callback touches views after the
		// fragment is gone.
		stopNormalAndShadowAudioFunction();
		super.onDestroy();
	}
	
	private void configureAds() {
		if (layoutAdContainer != null) {
			// An AdView created earlier is removed from the container before the new one is added,
			// so repeated calls keep a single banner.
			if (mAdView != null) {
				layoutAdContainer.removeAllViews();
			}
			
		      // Create the adView.
			mAdView = new AdView(saveActivity);
			// Set its Ad Size and id
			mAdView.setAdSize(AdSize.SMART_BANNER);
			// The banner has no size until its ad loads. The listener is set after loadAd and only
			// calls the base methods.
			mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id) );
			
		      // Add the mAdView to the view hierarchy. The view will have no size
		      // until the ad is loaded.
			layoutAdContainer.addView(mAdView);
		      // Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

		      // Start loading the ad in the background.
			mAdView.loadAd(adRequest);

			// Set the AdListener.
			mAdView.setAdListener(new AdListener() {
					@Override
				  public void onAdLoaded() {
						super.onAdLoaded();
				  }

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
					}
				});
		}
	}

	private void removeAds() {
		// Both checks are needed: with no container or no banner there is nothing to remove.
		// Setting the field to null lets a later configureAds start fresh.
		if (layoutAdContainer != null && mAdView != null) {
			layoutAdContainer.removeAllViews();
			mAdView = null;
		}
	}
		
	//////////////////////////////////////////////////////////////////////////////
	//More panel definition items
	/////////////////////////////////////////////////////////////////////////////
	private void doClickMorePanel() {
		// Cancelling a pending auto-close first stops an old timer from hiding a panel that is
		// about to reopen.
		if (mDelayedClosePanelHandler != null) {
        	mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);       
        	mDelayedClosePanelHandler = null;
		}

		// Opening the panel refreshes the font icon and arms a 4-second auto-close; clicking again
		// hides it at once. Each control in the panel re-arms the same 4-second timer, so the
		// panel stays open while the user keeps changing settings.
		if (layoutMorePanel.getVisibility() != View.VISIBLE) {
			layoutMorePanel.setVisibility(View.VISIBLE);

			setFontSizeButtonImage(Utilities.m_iFontSize);

			if (mDelayedClosePanelHandler != null) {
	        	mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);       
	        	mDelayedClosePanelHandler = null;
			}
        	mDelayedClosePanelHandler = new Handler();
        	mDelayedClosePanelHandler.postDelayed(delayedClosePanel, 4000);
			
		}
		else {
			layoutMorePanel.setVisibility(View.GONE);
		}
	}
	
	private void setDisplayModeButtonImage(int iDisplayMode) {

		// Mode 2 shows the source-only icon; any other value shows the source-with-translation
		// icon.
		int iResId = (iDisplayMode == 2) ? R.drawable.more_source_display_mode : R.drawable.more_source_trans_display_mode;
		btnDisplayMode.setBackground( ResourcesCompat.getDrawable(getResources(), iResId, null) );

	}

	private void setFontSizeButtonImage(int iFontSize) {
		int iResId;
								 			
		// 0 and any unknown value show the normal-size icon, so a corrupt saved size still gets an
		// image.
		switch(iFontSize) {
 			case 1:
 				iResId = R.drawable.more_font_bigger;
 				break;
 			case 2:
 				iResId = R.drawable.more_font_biggest;
 				break;
 			case 0:
 			default:
 				iResId = R.drawable.more_font_normal;
				break;
		}
		
		btnFontSize.setBackground(saveActivity.getResources().getDrawable(iResId) );
	}

	private void setPlaySpeedButtonImage(int iPlaySpeed) {
		int iResId = R.drawable.more_speed_1x;
		
		// 1 and any unknown value show the 1x icon. The other indices each have their own image
		// and match the cycle in clickPlaySpeed.
		switch(iPlaySpeed) {
	 			case 0:
	 				iResId = R.drawable.more_speed_120x;
	 				break;
 				case 2:
	 				iResId = R.drawable.more_speed_085x;
	 				break;
	 			case 3:
	 				iResId = R.drawable.more_speed_070x;
	 				break;
	 			case 4:
	 				iResId = R.drawable.more_speed_050x;
	 				break;
	 			default:
	 			case 1:
	 				iResId = R.drawable.more_speed_1x;
					break;
			}
		btnPlaySpeed.setBackground(saveActivity.getResources().getDrawable(iResId) );
	}

	////////////////////////////////////////////////////////////////
	//Event Listener
	private View.OnClickListener clickLeftBoundView = new View.OnClickListener() {
		public void onClick(View v) {
			// Jumps to the start of the button strip and hides the left arrow right away.
			scrollViewButton.scrollTo(0, 0);
			leftBoundView.setVisibility(View.INVISIBLE);
		}
	};
	
	private View.OnClickListener clickRightBoundView = new View.OnClickListener() {
		public void onClick(View v) {
			// Scrolls to the largest offset, content width minus viewport width, and hides the
			// right arrow.
			scrollViewButton.scrollTo(scrollViewButton.getChildAt(0).getMeasuredWidth() - scrollViewButton.getWidth(), 0);
			rightBoundView.setVisibility(View.INVISIBLE);
		}
	};
	
	private View.OnClickListener clickPlaySpeed = new View.OnClickListener() {
		public void onClick(View v) {
        	// Below API level 24 only a toast with CannotSetRateKey appears; the speed, the
        	// preference and the panel timer are left unchanged.
        	if (Build.VERSION.SDK_INT < 24) {
        		Toast t = Toast.makeText(saveActivity, R.string.CannotSetRateKey, Toast.LENGTH_SHORT);
        		t.show();
        	}
        	else {
				if (mDelayedClosePanelHandler != null) {
					mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
					mDelayedClosePanelHandler = null;
				}
				
				int iNewPlaySpeed;
				// Steps the speed index through the cycle 1 → 2 → 3 → 4 → 0 → 1. Any value outside
				// 0 to 4 jumps to 2.
				if (Utilities.m_iReadSpeed == 4) {
					iNewPlaySpeed = 0;
				}
				else if (Utilities.m_iReadSpeed == 3) {
					iNewPlaySpeed = 4;
				}
				else if (Utilities.m_iReadSpeed == 2) {
					iNewPlaySpeed = 3;
				}
				else if (Utilities.m_iReadSpeed == 0) {
					iNewPlaySpeed = 1;
				}
				else {
					iNewPlaySpeed = 2;
				}
				
				Utilities.m_iReadSpeed = iNewPlaySpeed;
				setPlaySpeedButtonImage(iNewPlaySpeed);
		        // Applies the new rate at once through Utilities.setRate and saves it as
		        // PlaySoundSpeed, so later launches start at this speed.
		        Utilities myUtilities = new Utilities();
		        float playSpeed = myUtilities.getReadSpeedFactor(iNewPlaySpeed);
		        Utilities.setRate(playSpeed);
		        
				SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("PlaySoundSpeed", iNewPlaySpeed);
				editor.apply();
				
				if (mDelayedClosePanelHandler != null) {
					mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);  
					mDelayedClosePanelHandler = null;
				}
	        	mDelayedClosePanelHandler = new Handler();
	        	mDelayedClosePanelHandler.postDelayed(delayedClosePanel, 4000);
        	}
		}
	};
	
	/**
	 * Clears the handler field before hiding, so the next open of the panel starts with no pending
	 * callback.
	 */
	private Runnable delayedClosePanel = new Runnable () {
        @Override
        public void run() {
        	if (mDelayedClosePanelHandler != null) {
        		mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);       
        		mDelayedClosePanelHandler = null;
        	}
        	layoutMorePanel.setVisibility(View.GONE);
        }
    };
    
	private View.OnClickListener clickDisplayMode = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Audio stops first because the page rebuild below replaces arrayReadIndex and resets
			// m_iCurSentIndex, which a pending read would still index.
			stopNormalAndShadowAudioFunction();

			if (mDelayedClosePanelHandler != null) {
				mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
				mDelayedClosePanelHandler = null;
			}
			
			// Any value other than 2 switches to 2; only 2 switches back to 1.
			if (m_iDisplayMode == 2) m_iDisplayMode = 1;
			else m_iDisplayMode = 2;			
			
			SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("DisplayMode", m_iDisplayMode);
			editor.apply();
			
			setDisplayModeButtonImage(m_iDisplayMode);
			
			// showWebContent rebuilds the current page's body with the new mode, since
			// translations and the sentence template depend on it.
			layoutLoadingPanel.setVisibility(View.VISIBLE);
            showWebContent(m_iCurPageIndex);

            if (mDelayedClosePanelHandler != null) {
	        	mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);       
	        	mDelayedClosePanelHandler = null;
			}

            mDelayedClosePanelHandler = new Handler();
        	mDelayedClosePanelHandler.postDelayed(delayedClosePanel, 4000);
		}
	};
	
	private View.OnClickListener clickFontSize = new View.OnClickListener() {
		public void onClick(View v) {
			if (mDelayedClosePanelHandler != null) {
				mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
				mDelayedClosePanelHandler = null;
			}
		
			int iNewFontSize;
			// Cycles 0 → 1 → 2 → 0. Any unknown stored size becomes 1.
			switch(Utilities.m_iFontSize) {
				case 0:
					iNewFontSize = 1;
					break;
				case 1:
					iNewFontSize = 2;
					break;
				case 2:
					iNewFontSize = 0;
					break;
				default:
					iNewFontSize = 1;
			}
			Utilities.m_iFontSize = iNewFontSize;
			setFontSizeButtonImage(iNewFontSize);				
			// Rebuilds the page with the saved body and a new header. Playback position and
			// arrayReadIndex stay as they are.
			showContent();
			
			SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("FontSize", iNewFontSize);
			editor.apply();
			
			
			if (mDelayedClosePanelHandler != null) {
				mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);  
				mDelayedClosePanelHandler = null;
			}
		    mDelayedClosePanelHandler = new Handler();
		    mDelayedClosePanelHandler.postDelayed(delayedClosePanel, 4000);
		}
	};

	private View.OnClickListener clickMorePanelSwitch = new View.OnClickListener() {
		public void onClick(View v) {
			doClickMorePanel();
		}
	};
	
	private View.OnClickListener clickBookmark = new View.OnClickListener() {
		public void onClick(View v) {
			
			UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
			// Removes or adds the bookmark in user data, then updates the flag and the icon so the
			// next click does the opposite.
			if (m_bKanaInBookmark) {
		        userDataAccess.removeItemFromBookmark(m_phonetLesson.sPhonetID);
		        m_bKanaInBookmark = false;
				
				btnBookmark.setBackgroundResource(R.drawable.not_in_bookmark);

			}
			else {
		        // The bookmark stores the symbol text, the lesson ID, and both sound type values,
		        // which other screens can use to list and filter it.
		        String ss = String.format("%s",  m_phonetLesson.sPhonet );
		        userDataAccess.addItemToBookmark(ss, m_phonetLesson.sPhonetID, m_phonetLesson.iSoundType, m_phonetLesson.iSubSoundType);
		        m_bKanaInBookmark = true;

		        btnBookmark.setBackgroundResource(R.drawable.in_bookmark);
			}
		}
	};
	
	private View.OnClickListener clickExplainView = new View.OnClickListener() {
		public void onClick(View v) {
			doClickExplainView();
		}
	};
	
	private void doClickExplainView() {
		// Clicking the page already shown does nothing. loadKanaContent sets m_iCurPageIndex to -1
		// first, so a new lesson always rebuilds even when it opens on the same page index.
		if (m_iCurPageIndex != 0) {
			stopNormalAndShadowAudioFunction(); 
			
			layoutWebContent.setVisibility(View.VISIBLE);
			
			btnExplainView.setSelected(true);
			btnWordView.setSelected(false);
			btnSpecialSpellingView.setSelected(false);
			btnSentenceView.setSelected(false);
			btnRhymeView.setSelected(false);
			layoutAudioPanel.setVisibility(View.VISIBLE);

			// The index is set before showWebContent, which builds from its argument; swipes and
			// read-all advancing read it to find the next page.
			m_iCurPageIndex = 0;
			showWebContent(m_iCurPageIndex);				
		}
	}
	
	private View.OnClickListener clickWordView = new View.OnClickListener() {
		public void onClick(View v) {
			doClickWordView();
		}
	};

	private void doClickWordView() {
		// Same steps as doClickExplainView for page 1: stop audio, mark only this tab selected,
		// then build the page.
		if (m_iCurPageIndex != 1) {
			stopNormalAndShadowAudioFunction(); 

			layoutWebContent.setVisibility(View.VISIBLE);

			btnExplainView.setSelected(false);
			btnWordView.setSelected(true);
			btnSpecialSpellingView.setSelected(false);
			btnSentenceView.setSelected(false);
			btnRhymeView.setSelected(false);
			layoutAudioPanel.setVisibility(View.VISIBLE);
			
			m_iCurPageIndex = 1;
			showWebContent(m_iCurPageIndex);				
		}
	}
	
	private View.OnClickListener clickSpecialSpellingView = new View.OnClickListener() {
		public void onClick(View v) {
			doClickSpecialSpellingView();
		}
	};
	
	private void doClickSpecialSpellingView() {
		// Page 2 is reached only while btnSpecialSpellingView is visible when coming from swipes
		// or auto-advance; a direct call does not check that.
		if (m_iCurPageIndex != 2) {
			stopNormalAndShadowAudioFunction(); 
			
			layoutWebContent.setVisibility(View.VISIBLE);

			btnExplainView.setSelected(false);
			btnWordView.setSelected(false);
			btnSpecialSpellingView.setSelected(true);
			btnSentenceView.setSelected(false);
			btnRhymeView.setSelected(false);
			layoutAudioPanel.setVisibility(View.VISIBLE);

			m_iCurPageIndex = 2;
			showWebContent(m_iCurPageIndex);				
		}
	}
	
	private View.OnClickListener clickSentenceView = new View.OnClickListener() {
		public void onClick(View v) {
			doClickSentenceView();
		}
	};

	private void doClickSentenceView() {
		// Page 3 holds phrases followed by sentences, read as one list.
		if (m_iCurPageIndex != 3) {
			stopNormalAndShadowAudioFunction(); 
			
			layoutWebContent.setVisibility(View.VISIBLE);

			btnExplainView.setSelected(false);
			btnWordView.setSelected(false);
			btnSpecialSpellingView.setSelected(false);
			btnSentenceView.setSelected(true);
			btnRhymeView.setSelected(false);
			layoutAudioPanel.setVisibility(View.VISIBLE);

			m_iCurPageIndex = 3;
			showWebContent(m_iCurPageIndex);				
		}
	}
	
	private View.OnClickListener clickRhymeView = new View.OnClickListener() {
		public void onClick(View v) {
			doClickRhymeView();
		}
	};

	private void doClickRhymeView() {
		// Page 4 is the last page. After it, swipes and read-all move on to the next lesson or
		// back to page 0.
		if (m_iCurPageIndex != 4) {
			stopNormalAndShadowAudioFunction(); 
			
			layoutWebContent.setVisibility(View.VISIBLE);

			btnExplainView.setSelected(false);
			btnWordView.setSelected(false);
			btnSpecialSpellingView.setSelected(false);
			btnSentenceView.setSelected(false);
			btnRhymeView.setSelected(true);
			layoutAudioPanel.setVisibility(View.VISIBLE);

			m_iCurPageIndex = 4;
			showWebContent(m_iCurPageIndex);				
		}
	}
	
	private void showContent() {
		// Builds only the header, which carries Utilities.m_iFontSize, around the saved body, so
		// arrayReadIndex and the current position stay valid. Unlike showWebContent it does not
		// show the loading panel.
		OtekLib myLib = new OtekLib(saveActivity);
		String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, 3, 3, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
		String m_sWebContentBody = this.m_sWebContentBody;
		
		webView.clearCache(true);
		webView.loadDataWithBaseURL("file:///android_asset/", sHtmlHead + "<div id=\"WARPPER\">" + m_sWebContentBody + "</div>" + "</body></html>", "text/html", "utf-8", null);
	}
	
	private void showWebContent(int iPageIndex) {
		// The loading panel stays up until mWebClient.onPageFinished hides it.
		layoutLoadingPanel.setVisibility(View.VISIBLE);
		
		OtekLib myLib = new OtekLib(saveActivity);
		StringBuilder sWebContent = new StringBuilder("");

		// Pages 0 to 3 each have their own builder; the default branch builds the rhyme page for 4
		// and for any other index. Every branch wraps the body in the same header and WARPPER div.
		switch (iPageIndex) {
			case 0:
				{
					String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, 3, 3, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
					sWebContent.append( sHtmlHead );
	
					sWebContent.append("<div id=\"WARPPER\">");

					// Each builder clears and refills arrayReadIndex and sets m_iCurSentIndex to
					// -1, so page changes always reset playback position.
					m_sWebContentBody = prepareExplainViewContent();
					sWebContent.append( m_sWebContentBody );

					sWebContent.append("</div>");
					sWebContent.append("</body></html>");
				}
				break;
			case 1:
				{
					String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, 3, 3, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
					sWebContent.append( sHtmlHead );
	
					sWebContent.append("<div id=\"WARPPER\">");
					
					m_sWebContentBody = prepareWordViewContent();
					sWebContent.append( m_sWebContentBody );
					
					sWebContent.append("</div>");
					sWebContent.append("</body></html>");
				}
				break;
			case 2:
				{
					String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, 3, 3, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
					sWebContent.append( sHtmlHead );
	
					sWebContent.append("<div id=\"WARPPER\">");

					m_sWebContentBody = prepareSpecialSpellingViewContent();
					sWebContent.append( m_sWebContentBody );
				
					sWebContent.append("</div>");

					sWebContent.append("</body></html>");
				}
				break;
			case 3:
				{
					String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, 3, 3, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
					sWebContent.append( sHtmlHead );
	
					sWebContent.append("<div id=\"WARPPER\">");
					
					m_sWebContentBody = preparePhraseSentenceViewContent();
					sWebContent.append( m_sWebContentBody );
					
					sWebContent.append("</div>");

					sWebContent.append("</body></html>");
				}
				break;
			default :
				{
					String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, 3, 3, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
					sWebContent.append( sHtmlHead );
	
					sWebContent.append("<div id=\"WARPPER\">");
					
					m_sWebContentBody = prepareRhymeViewContent();
					sWebContent.append( m_sWebContentBody );

					sWebContent.append("</div>");

					sWebContent.append("</body></html>");
				}
				break;
		}

		// The asset base URL lets relative links in the templates, such as styles, scripts and
		// images, load from the app assets.
		webView.clearCache(true);
		webView.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(), "text/html", "utf-8", null);
		
	}
	
	private String getBottomTemplateHtml() {
		// Fills the two placeholders in the shared bottom template with fixed values; every page
		// builder appends this last.
		String sSubHtml = OtekLib.getTextFromFileInResource("templates/lesson-bottom-template.htm", saveActivity);
		sSubHtml = sSubHtml.replace("%table_btn_class", "table_btn_iphone");
		sSubHtml = sSubHtml.replace("%image_width", "40");
		
		return sSubHtml;
	}
	
	private String prepareExplainViewContent() {
		arrayReadIndex.clear();
		m_iCurSentIndex = -1;
		// Picture number passed to readImageToLocalTemporaryFile. It goes up after each copied
		// picture, so every picture on one page gets a distinct number: the lip picture is 1 and
		// word pictures follow.
		int iTempPictureCount = 1;

		StringBuilder sWebContent = new StringBuilder("");
		String sTemplate;
		
		PhonetExplainData explainData = new PhonetExplainData();
		DataAccess myDataAccess = new DataAccess(saveActivity);
		myDataAccess.readPhonetExplainData(m_phonetLesson.sPhonetID, explainData);

		sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
		String ss2 = String.format(getString(R.string.PronounceMethodAboutKey), m_phonetLesson.sPhonet);
		String ss = sTemplate.replace("%lessontitle", ss2);
		sWebContent.append( ss );
		
		// Pronounce method template
		if (explainData.sLipPicture.length() > 0) {
			sTemplate = OtekLib.getTextFromFileInResource("templates/pronounce-method-template.htm", saveActivity);
		}
		else {
			sTemplate = OtekLib.getTextFromFileInResource("templates/pronounce-method-no-lip-picture-template.htm", saveActivity);
		}
		
		String sSubHtml;
		String sPictureID;
		sSubHtml = sTemplate.replace("%title", getString(R.string.PronounceMethodKey));
		// Localized fields hold three variants separated by ^^. Index 1 is used when
		// m_iTransLanguage is 3, index 2 when it is 4, and index 0 otherwise. For languages 3 and
		// 4 the field must contain all three parts.
		String[] listItem = OtekStringSplit(explainData.sPronounceMethod, "^^");
		switch(Utilities.m_iTransLanguage) {
			case 3 :
				ss = listItem[1];
				// The mouth picture ID gets a language suffix in the same cases, so each
				// translation language can have its own image.
				sPictureID = explainData.sMouthPicture + "_cn";
				break;
			case 4 :
				ss = listItem[2];
				sPictureID = explainData.sMouthPicture + "_jp";
				break;
			default :
				ss = listItem[0];
				sPictureID = explainData.sMouthPicture;
				break;
		}
		
		// Text marked ((like this)) is wrapped in a brown font tag. The builders apply the same
		// rule to words, phonetics and remarks.
		ss = ss.replace("((", "<font color=\"brown\">");
		ss = ss.replace("))", "</font>");
		sSubHtml = sSubHtml.replace("%method", ss);
		sSubHtml = sSubHtml.replace("%pic1", sPictureID);

		String sAudioID = m_phonetLesson.sPhonetID;
		sSubHtml = sSubHtml.replace("%vid", sAudioID);

		int iTableIndex = 0;
		String sTableID = String.format("table-%d", iTableIndex);
		String sIndicatorID = "";
		sSubHtml = sSubHtml.replace("%tableid", sTableID);

		// The first read entry is the symbol itself: its audio ID is the lesson ID, it has no
		// indicator, and its table is table-0. Word entries therefore start at read index 1.
		ss = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
		arrayReadIndex.add(ss);
	
		iTableIndex++;

		// Mouse position template
		String sSubTemplate = OtekLib.getTextFromFileInResource("templates/mouse-position-template.htm", saveActivity);
		String sSubWebContent = "";
		if (explainData.sTongue.length() > 0) {
			String sSubSubHtml = sSubTemplate.replace("%title", getString(R.string.TonguePositionKey));
			listItem = OtekStringSplit(explainData.sTongue, "^^");
			switch(Utilities.m_iTransLanguage) {
				case 3 :
					ss = listItem[1];
					break;
				case 4 :
					ss = listItem[2];
					break;
				default :
					ss = listItem[0];
					break;
			}
			sSubSubHtml = sSubSubHtml.replace("%text", ss);
			sSubWebContent += sSubSubHtml;
		}
		if (explainData.sMouth.length() > 0) {
			String sSubSubHtml = sSubTemplate.replace("%title", getString(R.string.MouthShapeKey));
			listItem = OtekStringSplit(explainData.sMouth, "^^");
			switch(Utilities.m_iTransLanguage) {
				case 3 :
					ss = listItem[1];
					break;
				case 4 :
					ss = listItem[2];
					break;
				default :
					ss = listItem[0];
					break;
			}
			sSubSubHtml = sSubSubHtml.replace("%text", ss);
			sSubWebContent += sSubSubHtml;
		}
		if (explainData.sLips.length() > 0) {
			String sSubSubHtml = sSubTemplate.replace("%title", getString(R.string.LipShapeKey));
			listItem = OtekStringSplit(explainData.sLips, "^^");
			switch(Utilities.m_iTransLanguage) {
				case 3 :
					ss = listItem[1];
					break;
				case 4 :
					ss = listItem[2];
					break;
				default :
					ss = listItem[0];
					break;
			}
			sSubSubHtml = sSubSubHtml.replace("%text", ss);
			sSubWebContent += sSubSubHtml;
		}
		if (explainData.sCord.length() > 0) {
			String sSubSubHtml = sSubTemplate.replace("%title", getString(R.string.VocalCordKey));
			listItem = OtekStringSplit(explainData.sCord, "^^");
			switch(Utilities.m_iTransLanguage) {
				case 3 :
					ss = listItem[1];
					break;
				case 4 :
					ss = listItem[2];
					break;
				default :
					ss = listItem[0];
					break;
			}
			sSubSubHtml = sSubSubHtml.replace("%text", ss);
			sSubWebContent += sSubSubHtml;
		}
		if (explainData.sPortion.length() > 0) {
			String sSubSubHtml = sSubTemplate.replace("%title", getString(R.string.MouthPortionKey));
			listItem = OtekStringSplit(explainData.sPortion, "^^");
			switch(Utilities.m_iTransLanguage) {
				case 3 :
					ss = listItem[1];
					break;
				case 4 :
					ss = listItem[2];
					break;
				default :
					ss = listItem[0];
					break;
			}
			sSubSubHtml = sSubSubHtml.replace("%text", ss);
			sSubWebContent += sSubSubHtml;
		}
		if (explainData.sWay.length() > 0) {
			String sSubSubHtml = sSubTemplate.replace("%title", getString(R.string.PronounceWayKey));
			listItem = OtekStringSplit(explainData.sWay, "^^");
			switch(Utilities.m_iTransLanguage) {
				case 3 :
					ss = listItem[1];
					break;
				case 4 :
					ss = listItem[2];
					break;
				default :
					ss = listItem[0];
					break;
			}
			sSubSubHtml = sSubSubHtml.replace("%text", ss);
			sSubWebContent += sSubSubHtml;
		}

		sSubHtml = sSubHtml.replace("%mouseposition", sSubWebContent);

		// Mouth-Shape picture
		ss = myDataAccess.readImageToLocalTemporaryFile(explainData.sLipPicture, iTempPictureCount);
        iTempPictureCount++;
		sSubHtml = sSubHtml.replace("%pic2", ss);
		
		sWebContent.append( sSubHtml );

		// Memorize method template
		if (explainData.sMemorizeMethod.length() > 0) {
			sTemplate = OtekLib.getTextFromFileInResource("templates/memorize-method-template.htm", saveActivity);

			sSubHtml = sTemplate.replace("%title", getString(R.string.MemorizeMethodKey));
			listItem = OtekStringSplit(explainData.sMemorizeMethod, "^^");
			switch(Utilities.m_iTransLanguage) {
				case 3 :
					ss = listItem[1];
					break;
				case 4 :
					ss = listItem[2];
					break;
				default :
					ss = listItem[0];
					break;
			}

			// In the memory aid, || becomes a line break before the brown-markup rule is applied.
			ss = ss.replace("||", "<br/>");
			ss = ss.replace("((", "<font color=\"brown\">");
			ss = ss.replace("))", "</font>");
			sSubHtml = sSubHtml.replace("%text", ss);

			sWebContent.append( sSubHtml );
		}

		//Word Samples template
		List<PhonetWordData> arrayWordData = new ArrayList<PhonetWordData>();
		if (explainData.sPrefix.length() > 0) {
			listItem = OtekStringSplit(explainData.sPrefix, "||");
			for(int i = 0; i < listItem.length; i++) {
				PhonetWordData wordData = new PhonetWordData();
				wordData.iWordAppearPosition = 1;
				wordData.sWordDetail = listItem[i];
				arrayWordData.add(wordData);
			}
		}
		if (explainData.sMiddle.length() > 0) {
			listItem = OtekStringSplit(explainData.sMiddle, "||");
			for(int i = 0; i < listItem.length; i++) {
				PhonetWordData wordData =  new PhonetWordData();
				wordData.iWordAppearPosition = 2;
				wordData.sWordDetail = listItem[i];
				arrayWordData.add(wordData);
			}
		}
		if (explainData.sSuffix.length() > 0) {
			listItem = OtekStringSplit(explainData.sSuffix, "||");
			for(int i = 0; i < listItem.length; i++) {
				PhonetWordData wordData = new PhonetWordData();
				wordData.iWordAppearPosition = 3;
				wordData.sWordDetail = listItem[i];
				arrayWordData.add(wordData);
			}
		}
		
		// One row per pair of words, rounding up. For example, 5 words give 2 + 1 = 3 rows, and
		// the last row uses the one-word template.
		int iRunLoop = (int)(arrayWordData.size() / 2 + arrayWordData.size() % 2);
		
		// Audio and picture lists are indexed by position across prefix, middle and suffix taken
		// together. An index past the end of a list gives an empty ID.
		String[] listWordAudio = OtekStringSplit(explainData.sWordAudios, "||");
		String[] listWordPicture = OtekStringSplit(explainData.sWordPictures, "||");
		int wordIndex = 0;
		for(int loopIndex = 0; loopIndex < iRunLoop; loopIndex++) {
			// The one-word template is chosen only when exactly one word is left, which can happen
			// only in the last row.
			if (arrayWordData.size() - wordIndex == 1) {
				sTemplate = OtekLib.getTextFromFileInResource("templates/word-position-template-1.htm", saveActivity);
			}
			else {
				sTemplate = OtekLib.getTextFromFileInResource("templates/word-position-template-2.htm", saveActivity);
			}
			
			if (m_iDisplayMode == 2){
				sTemplate = sTemplate.replace("%posclass", "");
			}
			else {
				sTemplate = sTemplate.replace("%posclass", "WORD_POS");
			}
			
			sTemplate = sTemplate.replace("%indicator_width", kWordIndicatorWidth);
				        // 顯示單字 template
		    String sHeaderClass;
			String sWord, sPhonet, sPOS, sTranslation;
			String sVoiceID, sPicture, sTableID1;

			PhonetWordData wordData = arrayWordData.get(wordIndex);
			int iWordAppearPosition = wordData.iWordAppearPosition;
			if (iWordAppearPosition == 1) {
				ss = getString(R.string.AppearAtPrefixKey);
				sHeaderClass = "word_prefix";
			}
			else if (iWordAppearPosition == 2) {
				ss = getString(R.string.AppearAtMiddleKey);
				sHeaderClass = "word_middle";
			}
			else {
				ss = getString(R.string.AppearAtSuffixKey);
				sHeaderClass = "word_suffix";
			}
			sSubHtml = sTemplate.replace("%header1", ss);
			sSubHtml = sSubHtml.replace("%headerclass1", sHeaderClass);
			
			ss = wordData.sWordDetail;
			// A word detail has ## fields: 0 the word, 1 the part-of-speech variants, 2 the
			// translation variants, 3 the phonetic spelling.
			listItem = OtekStringSplit(ss, "##");
			if (wordIndex < listWordAudio.length) sVoiceID = listWordAudio[wordIndex];
			else sVoiceID = "";
			if (wordIndex < listWordPicture.length) sPicture = listWordPicture[wordIndex];
			else sPicture = "";
			sTableID1 = String.format("table-%d", iTableIndex);
			sSubHtml = sSubHtml.replace("%tableid", sTableID1);

			// Indicators count from 1 here. The first word gets indicator-1 in table-1 with read
			// index 1, because entry 0 is the symbol.
			String sIndicatorID1 = String.format("indicator-%d", wordIndex+1);
			sSubHtml = sSubHtml.replace("%indicator1", sIndicatorID1);
			
			// The link embeds arrayReadIndex.size() taken before the add below, which is the index
			// this entry is about to get. The vid handler parses it back into m_iCurSentIndex.
			ss = String.format("%s^^%s^^%d", sVoiceID, sIndicatorID1, arrayReadIndex.size());
			sSubHtml = sSubHtml.replace("%vid1", ss);
			
			ss = String.format("%s^^%s^^%s", sVoiceID, sIndicatorID1, sTableID1);
			arrayReadIndex.add(ss);

			ss = "";
			if (sPicture.length() > 0) {
				ss = myDataAccess.readImageToLocalTemporaryFile(sPicture, iTempPictureCount);
		        iTempPictureCount++;
			}
			sSubHtml = sSubHtml.replace("%pic1", ss);

			sWord = listItem[0];
			sWord = sWord.replace("((", "<font color=\"brown\">");
			sWord = sWord.replace("))", "</font>");
			sSubHtml = sSubHtml.replace("%word1", sWord);

			sPhonet = listItem[3];
			sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
			sPhonet = sPhonet.replace("))", "</font>");
			sSubHtml = sSubHtml.replace("%phonet1", sPhonet);
			
			sPOS = listItem[1];
			String[] listSubItem = OtekStringSplit(sPOS, "^^");
			switch(Utilities.m_iTransLanguage) {
				case 3 :
					ss = listSubItem[1];
					break;
				case 4 :
					ss = listSubItem[2];
					break;
				default :
					ss = listSubItem[0];
					break;
			}
			// Display mode 2 empties the part-of-speech and translation slots but keeps the word
			// and phonetic.
			if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%pos1", "");
			else sSubHtml = sSubHtml.replace("%pos1", ss);

			sTranslation = listItem[2];
			listSubItem = OtekStringSplit(sTranslation, "^^");
			switch(Utilities.m_iTransLanguage) {
				case 3 :
					ss = listSubItem[1];
					break;
				case 4 :
					ss = listSubItem[2];
					break;
				default :
					ss = listSubItem[0];
					break;
			}
			if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%trans1", "");
			else sSubHtml = sSubHtml.replace("%trans1", ss);
			
			//===========================
			wordIndex++;
			// The second word of a row shares the first word's table ID, so scrolling to either
			// one brings the same row into view.
			if (wordIndex < arrayWordData.size()) {
				PhonetWordData wordData1 = arrayWordData.get(wordIndex);
				iWordAppearPosition = wordData1.iWordAppearPosition;
				if (iWordAppearPosition == 1) {
					ss = getString(R.string.AppearAtPrefixKey);
					sHeaderClass = "word_prefix";
				}
				else if (iWordAppearPosition == 2) {
					ss = getString(R.string.AppearAtMiddleKey);
					sHeaderClass = "word_middle";
				}
				else {
					ss = getString(R.string.AppearAtSuffixKey);
					sHeaderClass = "word_suffix";
				}
				sSubHtml = sSubHtml.replace("%header2", ss);
		   		sSubHtml = sSubHtml.replace("%headerclass2", sHeaderClass);
		   				
				ss = wordData1.sWordDetail;
				listItem = OtekStringSplit(ss, "##");
				if (wordIndex < listWordAudio.length) sVoiceID = listWordAudio[wordIndex];
				else sVoiceID = "";
				if (wordIndex < listWordPicture.length) sPicture = listWordPicture[wordIndex];
				else sPicture = "";

				sIndicatorID1 = String.format("indicator-%d", wordIndex+1);
				sSubHtml = sSubHtml.replace("%indicator2", sIndicatorID1);
				
				ss = String.format("%s^^%s^^%d", sVoiceID, sIndicatorID1, arrayReadIndex.size());
				sSubHtml = sSubHtml.replace("%vid2", ss);
				
				ss = String.format("%s^^%s^^%s", sVoiceID, sIndicatorID1, sTableID1);
				arrayReadIndex.add(ss);
				
				ss = "";
				if (sPicture.length() > 0) {
					ss = myDataAccess.readImageToLocalTemporaryFile(sPicture, iTempPictureCount);
			        iTempPictureCount++;
				}
				sSubHtml = sSubHtml.replace("%pic2", ss);

				sWord = listItem[0];
				sWord = sWord.replace("((", "<font color=\"brown\">");
				sWord = sWord.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%word2", sWord);

				sPhonet = listItem[3];
				sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
				sPhonet = sPhonet.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%phonet2", sPhonet);
				
				sPOS = listItem[1];
				listSubItem = OtekStringSplit(sPOS, "^^");
				switch(Utilities.m_iTransLanguage) {
					case 3 :
						ss = listSubItem[1];
						break;
					case 4 :
						ss = listSubItem[2];
						break;
					default :
						ss = listSubItem[0];
						break;
				}
				if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%pos2", "");
				else sSubHtml = sSubHtml.replace("%pos2", ss);

				sTranslation = listItem[2];
				listSubItem = OtekStringSplit(sTranslation, "^^");
				switch(Utilities.m_iTransLanguage) {
					case 3 :
						ss = listSubItem[1];
						break;
					case 4 :
						ss = listSubItem[2];
						break;
					default :
						ss = listSubItem[0];
						break;
				}
				if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%trans2", "");
				else sSubHtml = sSubHtml.replace("%trans2", ss);

				wordIndex++;
			}

			sWebContent.append( sSubHtml );
			// Each row is its own table, so the next row gets the next table number.
			iTableIndex++;
		}
		
		// Spelling remark template
		if (explainData.sLocationExplain.length() > 0) {
			sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-remark-template.htm", saveActivity);
			
			String[] listSubItem = OtekStringSplit(explainData.sLocationExplain, "^^");
			switch(Utilities.m_iTransLanguage) {
				case 3 :
					ss = listSubItem[1];
					break;
				case 4 :
					ss = listSubItem[2];
					break;
				default :
					ss = listSubItem[0];
					break;
			}
			ss = ss.replace("((", "<font color=\"brown\">");
			ss = ss.replace("))", "</font>");			
			sSubHtml = sTemplate.replace("%title", ss); 

			sWebContent.append( sSubHtml );
		}

		// Bottom Template
		sSubHtml = getBottomTemplateHtml();
		
		sWebContent.append(sSubHtml);

		return sWebContent.toString();
	}

	private String prepareWordViewContent() {
		// Resets the read list and position so indices start at 0 for this page, with no symbol
		// entry ahead of the words.
		arrayReadIndex.clear();
		m_iCurSentIndex = -1;
		int iTempPictureCount = 1;

		StringBuilder sWebContent = new StringBuilder("");
		String ss, sTemplate,sSubHtml;
		
        ArrayList<WordGroup> arrayWordGroup = new ArrayList<WordGroup>();
		DataAccess myDataAccess = new DataAccess(saveActivity);
		// Reads word groups of kind 1. The special spelling page reads kind 2 with the same
		// parsing.
		myDataAccess.readWordGroupByID(m_phonetLesson.sPhonetID, arrayWordGroup, 1);
		
		ArrayList<WordData> arrayWordInLesson = new ArrayList<WordData>();
		int iTotalWordGroups = arrayWordGroup.size();
		// Flattens all groups into one list, copying each group's letter onto its words, so the
		// loop below can count words per letter.
		for (int i = 0; i < iTotalWordGroups; i++) {
			WordGroup wordGroup = arrayWordGroup.get(i); 
			
			String[] arrayWordData = OtekStringSplit(wordGroup.sWords, "||");
			String[] arrayWordAudio = OtekStringSplit(wordGroup.sWordAudios, "||");
			String[] arrayWordPicture = OtekStringSplit(wordGroup.sWordPictures, "||");

			for(int wordIndex = 0; wordIndex < arrayWordData.length; wordIndex++) {
				ss = arrayWordData[wordIndex];
				
				String[] listItem = OtekStringSplit(ss, "##");
				String sWord = listItem[0];
				String sPOS, sTranslation, sPhonet, sAudioID, sPictureID;
				
				String[] listSubItem;
				ss = listItem[1];
				listSubItem = OtekStringSplit(ss, "^^");
				switch(Utilities.m_iTransLanguage) {
					case 3 :
						sPOS = listSubItem[1];
						break;
					case 4 :
						sPOS = listSubItem[2];
						break;
					default :
						sPOS = listSubItem[0];
						break;
				}
				
				ss = listItem[2];
				listSubItem = OtekStringSplit(ss, "^^");
				switch(Utilities.m_iTransLanguage) {
					case 3 :
						sTranslation = listSubItem[1];
						break;
					case 4 :
						sTranslation = listSubItem[2];
						break;
					default :
						sTranslation = listSubItem[0];
						break;
				}
				
				sPhonet = listItem[3]; 
				
				if (wordIndex < arrayWordAudio.length) sAudioID = arrayWordAudio[wordIndex];
				else sAudioID = "";

				if (wordIndex < arrayWordPicture.length) sPictureID = arrayWordPicture[wordIndex];
				else sPictureID = "";
	
				WordData wordData = new WordData();
				wordData.sWord = sWord;
				wordData.sPOS = sPOS;
				wordData.sTranslation = sTranslation;
				wordData.sPhonet = sPhonet;
				wordData.sAudioID = sAudioID;
				wordData.sPictureID = sPictureID;
				wordData.sLetter = wordGroup.sLetter;
				arrayWordInLesson.add(wordData);
			}			
		}
		
		//Top Template
		sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
		
		String ss2 = String.format(getString(R.string.LearnWordWithKey), m_phonetLesson.sPhonet);
		ss = sTemplate.replace("%lessontitle", ss2);
		sWebContent.append( ss );
		
		// Word View Template
		int iTableIndex = 0;
		int iWordIndex =0;
		int iWordCountInThisLetter = 0;
		int iWordGroupIndex = 0;
		String sPrevLetter = "";
		// Prints words in runs of equal letter. The inner loop counts the run starting at
		// iWordIndex, then rows of two are printed for that run only. For example, letters a with
		// 3 words and b with 2 give tables 0 (a1, a2), 1 (a3), 2 (b1, b2).
		while(iWordIndex < arrayWordInLesson.size()) {
			// 先算一下這一個字母有幾個字要印
			for(int iWordIndex2 = iWordIndex; iWordIndex2 < arrayWordInLesson.size(); iWordIndex2++) {
		    	WordData wordData = arrayWordInLesson.get(iWordIndex2);
		    	if (!wordData.sLetter.equals(sPrevLetter)) {
		    		if (iWordCountInThisLetter == 0) {
		    			// first letter
		    			sPrevLetter = wordData.sLetter;
		    		}
		    		else {
		    			// Skip to next letter
		    			break;
		    		}
		    	}
		    	
		    	iWordCountInThisLetter++;
			}
			
			// Rounds the run up to whole rows; a run of 3 takes 2 rows.
			int iRunLoop = (int)(iWordCountInThisLetter / 2 + iWordCountInThisLetter % 2);
			
			// word begin template
			sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-header-template.htm", saveActivity);
			
			sSubHtml = sTemplate.replace("%number", String.valueOf(iWordGroupIndex + 1));

			// Each run is matched to the word group at the same position, and that group supplies
			// the header letter and the remark.
			WordGroup wordGroup = arrayWordGroup.get(iWordGroupIndex);
			ss = wordGroup.sLetter;
			ss = ss.replace("((", "<font color=\"brown\">");
			ss = ss.replace("))", "</font>");
			sSubHtml = sSubHtml.replace("%letter", ss);
			sWebContent.append( sSubHtml );

			int iWordIndexInThisLetter = 0;
			for(int loopIndex = 0; loopIndex < iRunLoop; loopIndex++) {
				// word template - 顯示單字 template
				if (iWordCountInThisLetter - iWordIndexInThisLetter == 1) {
					sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-template-1.htm", saveActivity);
				}
				else {
					sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-template-2.htm", saveActivity);
				}
				
				if (m_iDisplayMode == 2){
					sTemplate = sTemplate.replace("%posclass", "");
				}
				else {
					sTemplate = sTemplate.replace("%posclass", "WORD_POS");
				}
				
				sSubHtml = sTemplate.replace("%indicator_width", kWordIndicatorWidth);

				String sWord, sPhonet, sPOS, sTranslation;
				String sTableID = String.format("table-%d", iTableIndex);
				sSubHtml = sSubHtml.replace("%tableid", sTableID);

				WordData wordData = arrayWordInLesson.get(iWordIndex);				
				// Indicators here use the global word index from 0, so they equal the read index
				// of the same word.
				String sIndicatorID = String.format("indicator-%d", iWordIndex);
				sSubHtml = sSubHtml.replace("%indicator1", sIndicatorID);

				ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
				sSubHtml = sSubHtml.replace("%vid1", ss);
				
				ss = "";
				if (wordData.sPictureID.length() > 0) {
					ss = myDataAccess.readImageToLocalTemporaryFile(wordData.sPictureID, iTempPictureCount);
			        iTempPictureCount++;
				}
				sSubHtml = sSubHtml.replace("%pic1", ss );
				
				sWord = wordData.sWord;
				sWord = sWord.replace("((", "<font color=\"brown\">");
				sWord = sWord.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%word1", sWord );

				sPhonet = wordData.sPhonet;
				sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
				sPhonet = sPhonet.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%phonet1", sPhonet );
				
				if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%pos1", "");
				else sSubHtml = sSubHtml.replace("%pos1", wordData.sPOS );

				// In display mode 2 the translation slot gets a full-width space rather than being
				// emptied.
				if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%trans1", "　");
				else sSubHtml = sSubHtml.replace("%trans1", wordData.sTranslation );
				
				ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
				arrayReadIndex.add(ss);

				iWordIndexInThisLetter++;
				iWordIndex++;				
				
				// Takes the second word only when the run still has one left, so a pair never
				// mixes letters.
				if (iWordIndexInThisLetter < iWordCountInThisLetter) {
					wordData = arrayWordInLesson.get(iWordIndex);
					
					sIndicatorID = String.format("indicator-%d", iWordIndex);
					sSubHtml = sSubHtml.replace("%indicator2", sIndicatorID);

					ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
					sSubHtml = sSubHtml.replace("%vid2", ss);
					
					ss = "";
					if (wordData.sPictureID.length() > 0) {
						ss = myDataAccess.readImageToLocalTemporaryFile(wordData.sPictureID, iTempPictureCount);
				        iTempPictureCount++;
					}
					sSubHtml = sSubHtml.replace("%pic2", ss );
					
					sWord = wordData.sWord;
					sWord = sWord.replace("((", "<font color=\"brown\">");
					sWord = sWord.replace("))", "</font>");
					sSubHtml = sSubHtml.replace("%word2", sWord );

					sPhonet = wordData.sPhonet;
					sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
					sPhonet = sPhonet.replace("))", "</font>");
					sSubHtml = sSubHtml.replace("%phonet2", sPhonet );

					if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%pos2", "");
					else sSubHtml = sSubHtml.replace("%pos2", wordData.sPOS );

					if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%trans2", "　");
					else sSubHtml = sSubHtml.replace("%trans2", wordData.sTranslation );
					
					ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
					arrayReadIndex.add(ss);

					iWordIndexInThisLetter++;
					iWordIndex++;
				}

				sWebContent.append( sSubHtml );
				iTableIndex++;
			}
			
			// A group's remark follows its own word rows.
			if (wordGroup.sRemark.length() > 0) {
				sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-remark-template.htm", saveActivity);
				
				String[] listItem = OtekStringSplit(wordGroup.sRemark, "^^");
				switch(Utilities.m_iTransLanguage) {
					case 3 :
						ss = listItem[1];
						break;
					case 4 :
						ss = listItem[2];
						break;
					default :
						ss = listItem[0];
						break;
				}				
				ss = ss.replace("((", "<font color=\"brown\">");
				ss = ss.replace("))", "</font>");
				sSubHtml = sTemplate.replace("%title", ss); 
			
				sWebContent.append( sSubHtml );
			}

			iWordGroupIndex++;
			// The count is reset so the next outer pass counts a new run.
			iWordCountInThisLetter = 0;
		}

		// Bottom Template
		sSubHtml = getBottomTemplateHtml();
		
		sWebContent.append(sSubHtml);

		return sWebContent.toString();
	}

	private String prepareSpecialSpellingViewContent() {
		arrayReadIndex.clear();
		m_iCurSentIndex = -1;

		StringBuilder sWebContent = new StringBuilder("");
		String sWord, sPhonet, sPOS, sTranslation;
		String sAudioID, sPictureID;
		String sTemplate;
		String sSubHtml;
		String ss;		
		
        ArrayList<WordGroup> arrayWordGroup = new ArrayList<WordGroup>();
		DataAccess myDataAccess = new DataAccess(saveActivity);
		// Reads word groups of kind 2. Parsing matches prepareWordViewContent, but words are not
		// split by letter.
		myDataAccess.readWordGroupByID(m_phonetLesson.sPhonetID, arrayWordGroup, 2);
		
		ArrayList<WordData> arrayWordInLesson = new ArrayList<WordData>();
		String sRemarks = "";
		int iTotalWordGroups = arrayWordGroup.size();
		for (int i = 0; i < iTotalWordGroups; i++) {
			WordGroup wordGroup = arrayWordGroup.get(i);
			
			String[] arrayWordData = OtekStringSplit(wordGroup.sWords, "||");
			String[] arrayWordAudio = OtekStringSplit(wordGroup.sWordAudios, "||");
			String[] arrayWordPicture = OtekStringSplit(wordGroup.sWordPictures, "||");
			for(int wordIndex = 0; wordIndex < arrayWordData.length; wordIndex++) {
				ss = arrayWordData[wordIndex];
				
				String[] listItem = OtekStringSplit(ss, "##");
				sWord = listItem[0];
				
				String[] listSubItem;
				ss = listItem[1];
				listSubItem = OtekStringSplit(ss, "^^");
				switch(Utilities.m_iTransLanguage) {
					case 3 :
						sPOS = listSubItem[1];
						break;
					case 4 :
						sPOS = listSubItem[2];
						break;
					default :
						sPOS = listSubItem[0];
						break;
				}
				
				ss = listItem[2];
				listSubItem = OtekStringSplit(ss, "^^");
				switch(Utilities.m_iTransLanguage) {
					case 3 :
						sTranslation = listSubItem[1];
						break;
					case 4 :
						sTranslation = listSubItem[2];
						break;
					default :
						sTranslation = listSubItem[0];
						break;
				}
				
				sPhonet = listItem[3];
				if (wordIndex < arrayWordAudio.length) sAudioID = arrayWordAudio[wordIndex];
				else sAudioID = "";
				if (wordIndex < arrayWordPicture.length) sPictureID = arrayWordPicture[wordIndex];
				else sPictureID = "";
	
				WordData wordData = new WordData();
				wordData.sWord = sWord;
				wordData.sPOS = sPOS;
				wordData.sTranslation = sTranslation;
				wordData.sPhonet = sPhonet;
				wordData.sAudioID = sAudioID;
				wordData.sPictureID = sPictureID;
				wordData.sLetter = wordGroup.sLetter;
				arrayWordInLesson.add(wordData);
			}			
			
			// Remarks from all groups are merged with line breaks and shown once after all words.
			if (wordGroup.sRemark.length() > 0) {
				if (sRemarks.length() > 0) sRemarks += "<br/>";					
				String[] listItem = OtekStringSplit(wordGroup.sRemark, "^^");
				switch(Utilities.m_iTransLanguage) {
					case 3 :
						ss = listItem[1];
						break;
					case 4 :
						ss = listItem[2];
						break;
					default :
						ss = listItem[0];
						break;
				}				
				sRemarks += ss;
			}       			
		}
		
		//Top Template
		sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
		
		String ss2 = String.format(getString(R.string.SpecialSpellingWithKey), m_phonetLesson.sPhonet);
		ss = sTemplate.replace("%lessontitle", ss2);
		sWebContent.append( ss );
		
		// Unlike the word page, pairs run across group boundaries, and each word shows its own
		// letter in its cell.
		int iRunLoop = (int)(arrayWordInLesson.size() / 2 + arrayWordInLesson.size() % 2);
		int iTableIndex = 0;
		int iWordIndex = 0;
		for(int loopIndex = 0; loopIndex < iRunLoop; loopIndex++) {
			if (arrayWordInLesson.size() - iWordIndex == 1) {
				sTemplate = OtekLib.getTextFromFileInResource("templates/special-word-template-1.htm", saveActivity);
			}
			else {
				sTemplate = OtekLib.getTextFromFileInResource("templates/special-word-template-2.htm", saveActivity);
			}			

			if (m_iDisplayMode == 2){
				sTemplate = sTemplate.replace("%posclass", "");
			}
			else {
				sTemplate = sTemplate.replace("%posclass", "WORD_POS");
			}
			
			sSubHtml = sTemplate.replace("%indicator_width", kWordIndicatorWidth);

			String sTableID = String.format("table-%d", iTableIndex);
			sSubHtml = sSubHtml.replace("%tableid", sTableID);

			// Indicators use the global word index from 0, so they equal the read index of the
			// same word.
			WordData wordData = arrayWordInLesson.get(iWordIndex);				
			String sIndicatorID = String.format("indicator-%d", iWordIndex);
			sSubHtml = sSubHtml.replace("%indicator1", sIndicatorID);

			ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
			sSubHtml = sSubHtml.replace("%vid1", ss);
			
			sSubHtml = sSubHtml.replace("%letter1", wordData.sLetter );
			
			sWord = wordData.sWord;
			sWord = sWord.replace("((", "<font color=\"brown\">");
			sWord = sWord.replace("))", "</font>");
			sSubHtml = sSubHtml.replace("%word1", sWord );

			sPhonet = wordData.sPhonet;
			sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
			sPhonet = sPhonet.replace("))", "</font>");
			sSubHtml = sSubHtml.replace("%phonet1", sPhonet );

			if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%pos1", "");
			else sSubHtml = sSubHtml.replace("%pos1", wordData.sPOS );

			if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%trans1", "　");
			else sSubHtml = sSubHtml.replace("%trans1", wordData.sTranslation );
			
			ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
			arrayReadIndex.add(ss);

			iWordIndex++;
			if (iWordIndex < arrayWordInLesson.size()) {
				wordData = arrayWordInLesson.get(iWordIndex);
				
				sIndicatorID = String.format("indicator-%d", iWordIndex);
				sSubHtml = sSubHtml.replace("%indicator2", sIndicatorID);

				ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
				sSubHtml = sSubHtml.replace("%vid2", ss);
				
				sSubHtml = sSubHtml.replace("%letter2", wordData.sLetter );
				
				sWord = wordData.sWord;
				sWord = sWord.replace("((", "<font color=\"brown\">");
				sWord = sWord.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%word2", sWord );

				sPhonet = wordData.sPhonet;
				sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
				sPhonet = sPhonet.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%phonet2", sPhonet );

				if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%pos2", "");
				else sSubHtml = sSubHtml.replace("%pos2", wordData.sPOS );

				if (m_iDisplayMode == 2) sSubHtml = sSubHtml.replace("%trans2", "　");
				else sSubHtml = sSubHtml.replace("%trans2", wordData.sTranslation );
				
				ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
				arrayReadIndex.add(ss);

				iWordIndex++;
			}

			sWebContent.append( sSubHtml );
			iTableIndex++;
		}
		
		// Remark View
		if (sRemarks.length() > 0) {
			sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-remark-template.htm", saveActivity);
			
			ss = sRemarks;				
			ss = ss.replace("((", "<font color=\"brown\">");
			ss = ss.replace("))", "</font>");
			sSubHtml = sTemplate.replace("%title", ss); 
		
			sWebContent.append( sSubHtml );
		}

		// Bottom Template
		sSubHtml = getBottomTemplateHtml();
		
		sWebContent.append(sSubHtml);

		return sWebContent.toString();
	}
	
	private String preparePhraseSentenceViewContent() {
		arrayReadIndex.clear();
		m_iCurSentIndex = -1;

		StringBuilder sWebContent = new StringBuilder("");

		ArrayList<String> arrayPhrase = new ArrayList<String>();
		ArrayList<String> arraySentence = new ArrayList<String>();		
		DataAccess myDataAccess = new DataAccess(saveActivity);
		// Fills two lists of raw rows for this lesson; each row is "text@@audioID", and the audio
		// part may be missing.
		myDataAccess.readPhrasesAndSentences(m_phonetLesson.sPhonetID, arrayPhrase, arraySentence);
		
		//Top Template
		String sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
		String ss2 = String.format(getString(R.string.SentenceWithKey), m_phonetLesson.sPhonet);
		String ss = sTemplate.replace("%lessontitle", ss2);
		sWebContent.append( ss );
		
		// One counter runs across phrases and sentences, so table IDs, indicator IDs and read
		// indices stay unique and equal. For example, 2 phrases and 3 sentences use indices 0 to
		// 4.
		int iTotalSentCount = 0;
		String[] listItem;
		if (arrayPhrase.size() > 0) {
			// Sentence header template
			sTemplate = OtekLib.getTextFromFileInResource("templates/section-header-template.htm", saveActivity);
	
			String sSubHtml = sTemplate.replace("%indicator_width", kIndicatorColumnWidth );
			sSubHtml = sSubHtml.replace("%title", getString(R.string.PhrasesKey));
			sWebContent.append( sSubHtml );
	
			// Phrases view
			if (m_iDisplayMode == 2) sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-no-trans-template.htm", saveActivity);
			else sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-template.htm", saveActivity);
			sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth );
			sTemplate = sTemplate.replace("%indicator_image_width", kIndicatorColumnImageWidth );
			
			String sEnglish, sAudioID, sIndicatorID, sTableID, sTranslation;
			for(int i = 0; i < arrayPhrase.size(); i++) {
				ss = arrayPhrase.get(i);
				// A row without @@ gets an empty audio ID.
				listItem = OtekStringSplit(ss, "@@");
				
				sAudioID = "";
				if (listItem.length > 1) sAudioID = listItem[1];
				
				ss = listItem[0];
				// The text has ^^ parts: 0 to 2 are translations, chosen as in the other builders,
				// and 3 is the source sentence.
				listItem = OtekStringSplit(ss, "^^");
				sEnglish = listItem[3];
	
				sTableID = String.format("table-%d", iTotalSentCount);
				sIndicatorID = String.format("indicator-%d", iTotalSentCount);
				sSubHtml = sTemplate.replace("%tableid", sTableID);
				sSubHtml = sSubHtml.replace("%indicatorid", sIndicatorID);
	
				sEnglish = sEnglish.replace("((", "<font color=\"brown\">");
				sEnglish = sEnglish.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%source", sEnglish);
				
				// In sentence links the table ID fills the second slot, unlike the word pages. The
				// vid handler reads only the third slot, the read index.
				ss = String.format("%s^^%s^^%d", sAudioID, sTableID, arrayReadIndex.size());
				sSubHtml = sSubHtml.replace("%vid", ss);
				
				switch(Utilities.m_iTransLanguage) {
					case 3 :
						sTranslation = listItem[1];
						break;
					case 4 :
						sTranslation = listItem[2];
						break;
					default :
						sTranslation = listItem[0];
						break;
				}
				sSubHtml = sSubHtml.replace("%translation", sTranslation);
				
				sWebContent.append( sSubHtml );
				
				ss = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
				arrayReadIndex.add(ss);
				
				iTotalSentCount++;
			}
			
		}

		// The sentence section has its own header and continues the shared counter from the
		// phrases.
		if (arraySentence.size() > 0) {		
			// Sentence header template
			sTemplate = OtekLib.getTextFromFileInResource("templates/section-header-template.htm", saveActivity);
			String sSubHtml = sTemplate.replace("%indicator_width", kIndicatorColumnWidth );
			sSubHtml = sSubHtml.replace("%title", getString(R.string.SentencesKey));
			sWebContent.append( sSubHtml );
			
			// Sentences View
			if (m_iDisplayMode == 2) sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-no-trans-template.htm", saveActivity);
			else sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-template.htm", saveActivity);
			sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth );
			sTemplate = sTemplate.replace("%indicator_image_width", kIndicatorColumnImageWidth );
			
			String sEnglish, sAudioID, sIndicatorID, sTableID, sTranslation;
			for(int i = 0; i < arraySentence.size(); i++) {
				ss = arraySentence.get(i);
				listItem = OtekStringSplit(ss, "@@");
				
				sAudioID = "";
				if (listItem.length > 1) sAudioID = listItem[1];
				
				ss = listItem[0];
				listItem = OtekStringSplit(ss, "^^");
				sEnglish = listItem[3];
	
				sTableID = String.format("table-%d", iTotalSentCount);
				sIndicatorID = String.format("indicator-%d", iTotalSentCount);
				sSubHtml = sTemplate.replace("%tableid", sTableID);
				sSubHtml = sSubHtml.replace("%indicatorid", sIndicatorID);

				sEnglish = sEnglish.replace("((", "<font color=\"brown\">");
				sEnglish = sEnglish.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%source", sEnglish);

				ss = String.format("%s^^%s^^%d", sAudioID, sTableID, arrayReadIndex.size());
				sSubHtml = sSubHtml.replace("%vid", ss);
				
				switch(Utilities.m_iTransLanguage) {
					case 3 :
						sTranslation = listItem[1];
						break;
					case 4 :
						sTranslation = listItem[2];
						break;
					default :
						sTranslation = listItem[0];
						break;
				}
				sSubHtml = sSubHtml.replace("%translation", sTranslation);

				sWebContent.append( sSubHtml );
				
				ss = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
				arrayReadIndex.add(ss);
				
				iTotalSentCount++;
			}
		}   		

		// Bottom Template
		String sSubHtml = getBottomTemplateHtml();
		
		sWebContent.append(sSubHtml);

		return sWebContent.toString();
	}
	
	private String prepareRhymeViewContent() {
		arrayReadIndex.clear();
		m_iCurSentIndex = -1;

		StringBuilder sWebContent = new StringBuilder("");

		ArrayList<String> arraySentence = new ArrayList<String>();		
		DataAccess myDataAccess = new DataAccess(saveActivity);
		// Each rhyme row uses the same "text@@audio" and ^^ layout as phrases and sentences.
		myDataAccess.readRhymes(m_phonetLesson.sPhonetID, arraySentence);
		
		//Top Template
		String sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
		
		String ss2 = String.format(getString(R.string.RhymeWithKey), m_phonetLesson.sPhonet);
		String ss = sTemplate.replace("%lessontitle", ss2);

		sWebContent.append( ss );
		
		String[] listItem;
		if (arraySentence.size() > 0) {		
			if (m_iDisplayMode == 2) sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-no-trans-template.htm", saveActivity);
			else sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-template.htm", saveActivity);
			sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth );
			sTemplate = sTemplate.replace("%indicator_image_width", kIndicatorColumnImageWidth );
			
			String sSubHtml;
			String sEnglish, sAudioID, sIndicatorID, sTableID, sTranslation;
			for(int i = 0; i < arraySentence.size(); i++) {
				ss = arraySentence.get(i);
				listItem = OtekStringSplit(ss, "@@");
				
				sAudioID = "";
				if (listItem.length > 1) sAudioID = listItem[1];
				
				ss = listItem[0];
				listItem = OtekStringSplit(ss, "^^");
				sEnglish = listItem[3];
	
				// IDs here come straight from the loop index, which equals the read index because
				// the list was cleared at the start.
				sTableID = String.format("table-%d", i);
				sIndicatorID = String.format("indicator-%d", i);
				sSubHtml = sTemplate.replace("%tableid", sTableID);
				sSubHtml = sSubHtml.replace("%indicatorid", sIndicatorID);

				sEnglish = sEnglish.replace("((", "<font color=\"brown\">");
				sEnglish = sEnglish.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%source", sEnglish);
				
				ss = String.format("%s^^%s^^%d", sAudioID, sTableID, arrayReadIndex.size());
				sSubHtml = sSubHtml.replace("%vid", ss);

				switch(Utilities.m_iTransLanguage) {
					case 3 :
						sTranslation = listItem[1];
						break;
					case 4 :
						sTranslation = listItem[2];
						break;
					default :
						sTranslation = listItem[0];
						break;
				}
				sSubHtml = sSubHtml.replace("%translation", sTranslation);

				sWebContent.append( sSubHtml );
				
				ss = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
				arrayReadIndex.add(ss);
				
			}
				
		}

		// Bottom Template
		String sSubHtml = getBottomTemplateHtml();
		
		sWebContent.append(sSubHtml);

		return sWebContent.toString();
	}

	private void adjustButtonsOnScrollBar() {
		//get count of records
		int iDataCount;
		DataAccess dataAccess = new DataAccess(saveActivity);
		// Shows the special spelling tab only when the Special_Words table has rows for this
		// lesson. Swipes and read-all advancing check this visibility to skip page 2.
		iDataCount = dataAccess.getDataCountByID("Special_Words", m_phonetLesson.sPhonetID);
		if (iDataCount > 0) {
			btnSpecialSpellingView.setVisibility(View.VISIBLE);
		}
		else {
			btnSpecialSpellingView.setVisibility(View.GONE);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	//Html display section
	/////////////////////////////////////////////////////////////////////////
	private void loadKanaContent(String sKanaID, int iLessonType) {

		// Refills m_phonetLesson with the new lesson's data, which the title, bookmark and page
		// builders all use.
		DataAccess d = new DataAccess(saveActivity);
		d.readKanaLesson(sKanaID, m_phonetLesson);
		
		String ss2 = "";
		// Sound type 1 is titled diphthong or monophthong, type 2 one of two consonant kinds,
		// split by sub type 2. Any other type leaves the prefix empty.
		switch(m_phonetLesson.iSoundType) {
			case 1 :
				if (m_phonetLesson.iSubSoundType == 2) {
					ss2 = getString(R.string.DiphthongKey);
				}
				else {
					ss2 = getString(R.string.MonophthongKey);
				}
				break;
			case 2 :
				if (m_phonetLesson.iSubSoundType == 2) {
					ss2 = getString(R.string.Type2ConsonantKey);					
				}
				else {
					ss2 = getString(R.string.Type1ConsonantKey);
				}

				break;
		}
		
		// Builds the title "prefix - symbol[, bookmark text], n/total", with n counted from 1.
		String ss = String.format("%s - %s", ss2, m_phonetLesson.sPhonet );
		if (m_bInBookmarkMode) {
			ss = String.format("%s,  %s", ss, getString(R.string.BookmarkModeKey) );
		}
		ss = String.format("%s, %d/%d", ss, m_iCurLessonIndex + 1, m_ArrayLesson.length );
		labelTitle.setText(ss, TextView.BufferType.SPANNABLE);
		
		// Enlarges the text between "- " and the next comma. For "Type - p, 3/20", "- " is at 5
		// and the comma at 8, so characters 7 to 8, just "p", are drawn at 1.3 times size.
		int offset = ss.indexOf("- ");
		if (offset >= 0){
			int offset2 = ss.indexOf(",", offset); 
			if (offset2 > 0){
				Spannable span = (Spannable)labelTitle.getText();
				span.setSpan(new RelativeSizeSpan(1.3f), offset + 2, offset2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		
		// Forces the page method below to rebuild even when the new lesson opens on the page index
		// already shown.
		m_iCurPageIndex = -1;
		switch(iLessonType) {
			case 1 : 
				doClickWordView();
				break;
			case 2 :
				doClickSpecialSpellingView();
				break;
			case 3 :
				doClickSentenceView();
				break;
			case 4 :
				doClickRhymeView();
				break;
			default :
				doClickExplainView();
				break;				
		}

        // Must run after the page is built, so the tab strip reflects the new lesson before any
        // swipe reads it.
        adjustButtonsOnScrollBar();
		
		scrollViewButton.scrollTo(0, 0);
	   	   
		// Ends any read-all chain state left from the previous lesson.
		m_nNextReadIndex = -1;
		
		// Waits 500 ms so the tab strip has been laid out and measured before the arrows are set.
		Handler handler = new Handler();
	    handler.postDelayed(delayedUpdateBoundViewStatus, 500);
		
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		// A positive result from ifItemInBookmark means the lesson is bookmarked and sets the
		// filled icon.
		int iRetCode = userDataAccess.ifItemInBookmark(m_phonetLesson.sPhonetID);
		if (iRetCode > 0) {
			m_bKanaInBookmark = true;

 			btnBookmark.setBackgroundResource(R.drawable.in_bookmark);
		}
		else {
			m_bKanaInBookmark = false;

 			btnBookmark.setBackgroundResource(R.drawable.not_in_bookmark);
		}
	}

	private Runnable delayedUpdateBoundViewStatus = new Runnable () {
        @Override
        public void run() {
        	// When all tabs fit, both arrows hide; otherwise only the right arrow shows, since the
        	// strip was just scrolled to the start.
        	int w1 = scrollViewButton.getChildAt(0).getMeasuredWidth();
        	int w2 = scrollViewButton.getWidth();
        	if (w1 <= w2) {
        		leftBoundView.setVisibility(View.INVISIBLE);
        		rightBoundView.setVisibility(View.INVISIBLE);
        	}
        	else {
        		rightBoundView.setVisibility(View.VISIBLE);
        	}
        }
    };

	/////////////////////////////////////////////////////////////////////////
	// Method for Do not Touch
	/////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A normal style with the full-screen black theme makes the dialog cover the screen.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);  
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
	    // Every later step uses this stored Activity as the Context.
	    saveActivity = activity;	    
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	}

	/////////////////////////////////////////////////////////////////////////////////
	// Uiltiy functions
	/////////////////////////////////////////////////////////////////////////////////
	private int doGoPrevLesson() {
		int iRetCode = -1;

		// Returns -1 at the first lesson and changes nothing. Otherwise it slides the page in from
		// the left and loads the previous lesson on its explanation page.
		if (m_iCurLessonIndex > 0) {
			String sNewID;

			m_iCurLessonIndex--;
			sNewID = m_ArrayLesson[m_iCurLessonIndex];

			Animation anim1 = AnimationUtils.loadAnimation(saveActivity.getBaseContext(), R.anim.slide_in_left);			
			webView.startAnimation(anim1);			

			loadKanaContent(sNewID, 0);
			iRetCode = 0;
		}
		
		return iRetCode;
	}

	private void goPrevLesson() {
		if (doGoPrevLesson() == -1) {
			//Already at the first lesson
			Toast t = Toast.makeText(saveActivity, R.string.AlreadyFirstLessonKey, Toast.LENGTH_SHORT);
			t.show();
		}
	}
	
	private int doGoNextLesson() {
		// The next lesson is loaded only when accessible. In free versions outside bookmark mode,
		// Utilities decides access and -2 leaves the index unchanged.
		int iRetCode = -1;   // 0: Successful, -1: Already last one, -2: Ungranted

		if (m_iCurLessonIndex < m_ArrayLesson.length-1) {
			String sNewID = m_ArrayLesson[m_iCurLessonIndex + 1];
			
			boolean bAccessible = true;
			if (!m_bInBookmarkMode) {
				if (!Utilities.m_bIsFullVersion) {
					Utilities myUtilities = new Utilities();
					bAccessible = myUtilities.ifAvailableForFreeVersion(m_iSoundType, 1, sNewID);
				}
				
				if (!bAccessible) {
					iRetCode = -2;
				}
			}
					
			if (iRetCode != -2) {
				m_iCurLessonIndex++;
				
				// The page slides in from the right before the new lesson loads.
				Animation anim1 = AnimationUtils.loadAnimation(saveActivity, R.anim.slide_in_right);			
				webView.startAnimation(anim1);			

				loadKanaContent(m_ArrayLesson[m_iCurLessonIndex], 0);
				iRetCode = 0;
			}
		}
		
		return iRetCode;
	}

	private void showBuyProVersionMessage() {

		String ss = saveActivity.getString(R.string.IfPurchaseNowKey);

        AlertDialog.Builder promptAsk = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
        promptAsk.setMessage(ss);
        promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener()
        {
       	  @Override
			public void onClick (DialogInterface dialog,int i)
       	  {
         	((DataPassListener)saveActivity).passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
       	  }
       	  
        });
        
        promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener()
        {
       	  @Override
			public void onClick (DialogInterface dialog,int i)
       	  {
       		  //Do nothing, the ask-message-window is closed.
       	  } 
        });
        
        promptAsk.show();
		
	}
	
	private void goNextLesson() {
		// -2 offers the full version, -1 shows a last-lesson toast, and 0 needs nothing more since
		// the lesson already changed.
		int iRetCode = doGoNextLesson();
		if (iRetCode == -2) {
			showBuyProVersionMessage();
		}
		else if (iRetCode == -1) {
			//Reach last one
			Toast t = Toast.makeText(saveActivity, R.string.AlreadyLastLessonKey, Toast.LENGTH_SHORT);
			t.show();
		}
	}
	
	private String readAndSetVoiceFile(String sVoiceID, long timeDelayToRead) {
		
		DataAccess dataAccess = new DataAccess(saveActivity);
		String sSaveFileName;
		String sFileName;
		
   		// getVoiceData writes the voice data under one of the two names and returns 0 for the aac
   		// file; any other result is treated as mp3. The chosen file is then set on the shared
   		// player with the given delay.
   		int iFileType = dataAccess.getVoiceData(sVoiceID, "word_audio_file.aac", "word_audio_file.mp3" );
   		if (iFileType == 0) {
			sFileName = "word_audio_file.aac";
			Utilities.setVoiceFile(saveActivity, sFileName, true, timeDelayToRead );
			sSaveFileName = Utilities.FILE_PATH + sFileName;
   		}
   		else {  // mp3
			sFileName = "word_audio_file.mp3";
			Utilities.setVoiceFile(saveActivity, sFileName, true, timeDelayToRead );
			sSaveFileName = Utilities.FILE_PATH + sFileName;
   		}

		return sSaveFileName;
		
	}
	
	private void highlightSentence(String sIndicatorID) {
		// Clears any earlier highlight through the page's hideindicator function, then marks the
		// given indicator.
		webView.loadUrl("javascript:hideindicator();");
		
		String ss = String.format("javascript:showindicator(\"%s\");", sIndicatorID );
		webView.loadUrl(ss);
	}
	
	private void scrollToTable(String sTableID, int iAdjustOffset) {
		// Passes the table ID twice plus the offset to the page's scrollToTable function; every
		// caller here uses offset 0.
		String ss = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sTableID, sTableID, iAdjustOffset);
		webView.loadUrl(ss);
	}
	
	private void showPrompt(String sMessage) {
		labelPrompt.setText(sMessage);

		Rect bounds = new Rect();
		Paint textPaint = labelPrompt.getPaint();

		// Measures the text's pixel width and raises it to at least kMinimumPromptLabelWidth
		// before sizing the label.
		textPaint.getTextBounds(labelPrompt.getText().toString(),0,labelPrompt.getText().length(),bounds);
		int expectedLabelSizeWidth = bounds.width();
		if (expectedLabelSizeWidth < kMinimumPromptLabelWidth) {
			expectedLabelSizeWidth = kMinimumPromptLabelWidth;
		}
		
		labelPrompt.setWidth( OtekLib.convDpToPx(saveActivity, expectedLabelSizeWidth) );
		labelPrompt.setVisibility(View.VISIBLE);
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	//Handler function
	/////////////////////////////////////////////////////////////////////////////////
	@SuppressLint("HandlerLeak")
	Handler swipeHandler = new Handler() {
		// arg1 1 moves forward through pages 0 → 1 → 2 (or 3 when the special spelling tab is
		// hidden) → 3 → 4 and then to the next lesson. arg1 2 moves back the same way and goes to
		// the previous lesson from page 0.
		@Override
		public void handleMessage(Message msg) {
			//左刷
			if(msg.arg1 == 1) {
				if (m_iCurPageIndex < 4) {
					switch (m_iCurPageIndex) {
						case 0 : 
							doClickWordView();
							break;
						case 1 : 
							if (btnSpecialSpellingView.getVisibility() == View.VISIBLE) {
								doClickSpecialSpellingView(); 
							}
							else {
								doClickSentenceView();
							}
							break;
						case 2 : 
							doClickSentenceView();
							break;
						case 3 : 
							doClickRhymeView();
							break;
					}					
				}
				else {
					goNextLesson();
				}				
			}
			//右刷
			else if(msg.arg1==2)
			{
				// Going back from page 3 lands on page 2 only when its tab is visible, otherwise
				// on page 1.
				if (m_iCurPageIndex > 0) {
					switch (m_iCurPageIndex) {
						case 1 : 
							doClickExplainView();
							break;
						case 2 : 
							doClickWordView();
							break;
						case 3 : 
							if (btnSpecialSpellingView.getVisibility() == View.VISIBLE) {
								doClickSpecialSpellingView(); 
							}
							else {
								doClickWordView();
							}
							break;
						case 4 : 
							doClickSentenceView();
							break;
					}					
				}
				else {
					goPrevLesson();
				}				
			}
		}
	}; 
	
	WebViewClient mWebClient = new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        String myUrl1 = "";
	        String myUrl2 = "";
	        
	        // Splits a link like "vid:w1^^indicator-3^^3" into the scheme "vid" and the rest. The
	        // rest holds only the part before any second colon.
	        String[] url_list = OtekStringSplit(url, ":");
	        myUrl1 = url_list[0];
	        if (url_list.length > 1) {
	        	myUrl2 = url_list[1];
	        }

	        boolean bRet = false;
    		// Returning true for these schemes stops the WebView from trying to load them as
    		// pages.
    		if(myUrl1.equals("img")) {
    			bRet = true;
    		}
    		else if(myUrl1.equals("vid")) {
    			// Any audio is stopped before the tapped item plays. A vid link with fewer than
    			// three ^^ parts only stops audio.
    			stopAllAudioActions(true);
    			
    			String[] listSubItem = OtekStringSplit(myUrl2, "^^");
    			if (listSubItem.length > 2) {
    	        	// The third part must be a decimal read index into arrayReadIndex; it becomes
    	        	// the current position.
    	        	m_iCurSentIndex = Integer.parseInt(listSubItem[2]);
    				// In normal mode the tapped item plays as a single read, and a second tap on
    				// the play button stops it.
    				if (shadowingModeView.getVisibility() == View.INVISIBLE) {
    					doClickReadCurSentence();
    				}
    				else {
    					stopAllShadowAudioActions();
    					
    					// In shadowing mode the tapped item plays once with status 0, so
    					// finishPlaying does not start a record step afterwards.
    					m_iShadowModeStatus = 0;
    					
    					String sIndicatorID = "";
    					String sTableID = "";
    					
    					
    					String[] listItem = OtekStringSplit(arrayReadIndex.get(m_iCurSentIndex), "^^");
    					String sVoiceID = listItem[0];
    					if (listItem.length > 1) sIndicatorID = listItem[1];
    					if (listItem.length > 2) sTableID = listItem[2];
    					
   	        			if (sIndicatorID.length() > 0) {
   	        				highlightSentence(sIndicatorID);
   	        			}
    					if (sTableID.length() > 0) {
    						scrollToTable(sTableID, 0);
    					}   	        			
    					
    					readAndSetVoiceFile(sVoiceID, 0);
    					Utilities.setAudioCompletionListener(finishPlaying);
    					Utilities.playAudio();
    				}
    			}   			
    			bRet = true;
    		}
    		else if (myUrl1.equals("practiceaudio")) {
    			bRet = true;
    		}
    		else if (myUrl1.equals("phonetaudio")) {
    			bRet = true;
    		}
    		else if (myUrl1.equals("go")) { //go:top
    			if (myUrl2.equals("top")) {
    				webView.loadUrl("javascript:window.scrollTo(0.0, 0.0);");
    			}
    			if (myUrl2.equals("nextlesson")) {
    				goNextLesson();
    			}
    			if (myUrl2.equals("prevlesson")) {
    				goPrevLesson();
    			}
    			bRet = true;
    		}
    		else if (myUrl1.equals("bookmark")) {
    			bRet = true;
    		}

	        return bRet;
	    }
	    
	   @Override  
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    }  

	   @Override  
	    public void onPageFinished(WebView view, String url) {
		   // Hides the loading panel that showWebContent showed, for every finished page load.
		   layoutLoadingPanel.setVisibility(View.GONE);		   
	    }  
	};  

	private Runnable delayedGetWebContentHeight  = new Runnable() {
	    @Override
	    public void run() {
	   }
	};

	private View.OnClickListener clickBack = new View.OnClickListener() {
		public void onClick(View v) {
			// Dismissing runs onStop, which reports the current lesson to resultReceiver.
			getDialog().dismiss();
		}
	};

	/////////////////////////////////////////////////////////////////////////////////
	// User reaction code
	/////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}		
	
	/////////////////////////////////////////////////////////////////////////////////
	// User reaction code
	/////////////////////////////////////////////////////////////////////////////////
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener(){  
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			// Starts true; any branch that schedules more audio sets it false, so otherwise the
			// read ends and stopAllAudioActions resets buttons and flags.
			Boolean bJobDone = true;
			if (shadowingModeView.getVisibility() == View.INVISIBLE) {
				// Normal Mode
				if (m_nNextReadIndex != -1) {
					m_iWordSentReadingTimes++;
					
					// Replays the same item until it has played Utilities.m_iWordSentReadingTimes
					// times. With 2, the first finish gives count 1, which is below 2, so
					// delayedRead plays the already prepared file again.
					if (m_iWordSentReadingTimes < Utilities.m_iWordSentReadingTimes) {
						if (mDelayedReadHandler != null) {
			            	mDelayedReadHandler.removeCallbacks(delayedRead);       
			            	mDelayedReadHandler = null;
						}
			           	mDelayedReadHandler = new Handler();
			        	mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay);  
			        	
			        	bJobDone = false;
					}
					else {
						m_iWordSentReadingTimes = 0;  // Turn initiate repeating value

						// Moves to the next item: highlight it, scroll to its table, prepare its
						// file, and play it after m_readAllTimeDelay.
						m_nNextReadIndex++;							
						if (m_nNextReadIndex < arrayReadIndex.size()) {
							
							String[] listItem = OtekStringSplit(arrayReadIndex.get(m_nNextReadIndex), "^^");
							String sIndicatorID = "";
							String sTableID = "";
							String sVoiceID;
		        			sVoiceID = listItem[0];
		        			if (listItem.length > 1) sIndicatorID = listItem[1];
		        			if (listItem.length > 2) sTableID = listItem[2];
		        			
	        				if (sIndicatorID.length() > 0) {
	        					highlightSentence(sIndicatorID);
	        				}
	        				if (sTableID.length() > 0) {
	        					scrollToTable(sTableID, 0);
	        				}
	        				
	        				// readAndSetVoiceFile gets the same delay that the Handler waits
	        				// before delayedRead starts playback.
	        				readAndSetVoiceFile(sVoiceID, Utilities.m_readAllTimeDelay);
	        				m_iCurSentIndex = m_nNextReadIndex;
		        			
							if (mDelayedReadHandler != null) {
				            	mDelayedReadHandler.removeCallbacks(delayedRead);       
				            	mDelayedReadHandler = null;
							}
				           	mDelayedReadHandler = new Handler();
		    	        	mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay);  
				        	bJobDone = false;

							
						}
						else {
							// The whole list has played once; m_iUnitReadintTimes counts full
							// passes.
							m_iUnitReadintTimes++;
	
							// Loop mode restarts from item 0 after scrolling to the top, with 500
							// ms more pause than between items.
							if (m_bPlayLoop) {
								webView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
								
								m_nNextReadIndex = 0;
								String[] listItem = OtekStringSplit(arrayReadIndex.get(m_nNextReadIndex), "^^");

								String sIndicatorID = "";
								String sTableID = "";
								String sVoiceID;
		        				sVoiceID = listItem[0];
		        				if (listItem.length > 1) sIndicatorID = listItem[1];
		        				if (listItem.length > 2) sTableID = listItem[2];
	        						        			    
	       	        			if (sIndicatorID.length() > 0) {
	       	        				highlightSentence(sIndicatorID);
	       	        			}
	       	        			if (sTableID.length() > 0) {
	       	        				scrollToTable(sTableID, 0);
	       	        			}	
		        				
		        				readAndSetVoiceFile(sVoiceID, Utilities.m_readAllTimeDelay + 500);
		        	     	   m_iCurSentIndex = m_nNextReadIndex;

		        	     	   if (mDelayedReadHandler != null) {
				            		mDelayedReadHandler.removeCallbacks(delayedRead);       
				            		mDelayedReadHandler = null;
								}
					           	mDelayedReadHandler = new Handler();
			    	        	mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay + 500);
			    	        	bJobDone = false;
		        			}
							else if (m_iUnitReadintTimes < Utilities.m_iUnitReadingTimes) {
								webView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
								m_nNextReadIndex = 0;

								String[] listItem = OtekStringSplit(arrayReadIndex.get(m_nNextReadIndex), "^^");
								String sIndicatorID = "";
								String sTableID = "";
								String sVoiceID;
		        				sVoiceID = listItem[0];
		        				if (listItem.length > 1) sIndicatorID = listItem[1];
		        				if (listItem.length > 2) sTableID = listItem[2];
	        						        			    
	       	        			if (sIndicatorID.length() > 0) {
	       	        				highlightSentence(sIndicatorID);
	       	        			}
	       	        			if (sTableID.length() > 0) {
	       	        				scrollToTable(sTableID, 0);
	       	        			}
		        				readAndSetVoiceFile(sVoiceID, Utilities.m_readAllTimeDelay + 500);
		        	     	   m_iCurSentIndex = m_nNextReadIndex;

		        	     	   if (mDelayedReadHandler != null) {
				            		mDelayedReadHandler.removeCallbacks(delayedRead);       
				            		mDelayedReadHandler = null;
								}
					           	mDelayedReadHandler = new Handler();
			    	        	mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay + 500);
			    	        	bJobDone = false;
		        			}
							else {
								// After the last pass, audio stops and the chain moves on: pages 0
								// to 3 go to the next page as a forward swipe does, then read-all
								// restarts after m_readAllTimeDelay plus 500 ms.
								m_iUnitReadintTimes = 0;  // Turn initiate repeating value

								stopAllAudioActions(true);
								
								if (m_iCurPageIndex < 4) {
									switch (m_iCurPageIndex) {
										case 0 : 
											doClickWordView();
											break;
										case 1 : 
                                            if (btnSpecialSpellingView.getVisibility() == View.VISIBLE) {
                                                    doClickSpecialSpellingView();
                                            }
                                            else {
                                                    doClickSentenceView();
                                            }
											break;
										case 2 : 
											doClickSentenceView();
											break;
										case 3 : 
											doClickRhymeView();
											break;
									}					
		
									if (mDelayedReadAllHandler != null) {
							            	mDelayedReadAllHandler.removeCallbacks(delayedReadAll);       
							            	mDelayedReadAllHandler = null;
									}
							           	mDelayedReadAllHandler = new Handler();
							        	mDelayedReadAllHandler.postDelayed(delayedReadAll, Utilities.m_readAllTimeDelay + 500);
							        	bJobDone = false;
								}
								else {
									// From the rhyme page, auto-recycle returns to page 0 of the
									// same lesson and keeps reading.
									if (Utilities.m_bAutoRecyclePlay) {
										doClickExplainView();
		
										if (mDelayedReadAllHandler != null) {
								            	mDelayedReadAllHandler.removeCallbacks(delayedReadAll);       
								            	mDelayedReadAllHandler = null;
										}
								           	mDelayedReadAllHandler = new Handler();
								        	mDelayedReadAllHandler.postDelayed(delayedReadAll, Utilities.m_readAllTimeDelay + 500);
							        	  	bJobDone = false;
									}
									else {
										// Otherwise auto-play-next moves to the next lesson. If
										// that is refused or there is no next lesson, the chain
										// ends.
										if (Utilities.m_bAutoPlayNext) {
											int iRet = doGoNextLesson();
											if (iRet == 0) {
												if (mDelayedReadAllHandler != null) {
										            	mDelayedReadAllHandler.removeCallbacks(delayedReadAll);       
										            	mDelayedReadAllHandler = null;
												}
										           	mDelayedReadAllHandler = new Handler();
										        	mDelayedReadAllHandler.postDelayed(delayedReadAll, Utilities.m_readAllTimeDelay + 500);
										        	bJobDone = false;
											}
										}
									}								
								}
							}
						}						
					}
					
				}
				else {
					// A single read with loop on replays the same prepared file after
					// m_readAllTimeDelay.
					if (m_bPlayLoop) {
						if (mDelayedReadHandler != null) {
			            	mDelayedReadHandler.removeCallbacks(delayedRead);       
			            	mDelayedReadHandler = null;
						}
			           	mDelayedReadHandler = new Handler();
			        	mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay);  
			        	bJobDone = false;
					}
				}

				if (bJobDone) {
					stopAllAudioActions(true);
				}
			}
			else {
				// Shadowing Mode
				stopAllShadowAudioActions();

				// Shadowing chain: status 2 (original heard) starts recording; status 4 (recording
				// replayed) plays the original again; status 5 (original heard again) replays the
				// recording and ends at 7.
				switch (m_iShadowModeStatus) {
					case 2 : //hint original realy 
						doClickRecord();
						break;
					case 4 : //hint original again
						doPlayOriginal(4);
						break;
					case 5 : //play_recorded_1
						doPlayRecorded(5);
						break;
				}
			}
        }
	};  
	
	private View.OnClickListener clickReadAll = new View.OnClickListener() {  
		public void onClick(View v) {
			doClickReadAll();
		}
	};

	private Runnable delayedRead = new Runnable() {  
        @Override
        public void run() {
        	
        	// Clears its own handler field first, so code checking the field knows nothing is
        	// pending while this plays.
        	if (mDelayedReadHandler != null) {
            	mDelayedReadHandler.removeCallbacks(delayedRead);       
            	mDelayedReadHandler = null;
			}
        	
    		// Plays whatever file was last set by readAndSetVoiceFile or setVoiceFile, and routes
    		// its end back to finishPlaying.
    		Utilities.setAudioCompletionListener(finishPlaying);
			Utilities.playAudio();
        }
    };  
	
	private Runnable delayedReadAll = new Runnable() {  
        @Override
        public void run() {
        	// Runs on the newly shown page or lesson; m_iCurSentIndex is -1 there, so reading
        	// starts at item 0.
        	doClickReadAll();
        }
    };  
	
	private Runnable delayedEnterShadowMode = new Runnable() {  
        @Override
        public void run() {
        	// Status 1 makes the first shadowing playback move to status 2, so recording starts
        	// when it ends.
        	doPlayOriginal(1);
        }
    };  	

	private Runnable updateTimerThread = new Runnable(){
		public void run() {
			String ss = "";
			m_iRecordTime++;

			if (m_iUpdateTimerType == 1) {  //Play original
				ss = getResources().getString(R.string.PlayOriginalAudioKey);
			}
			else if (m_iUpdateTimerType == 3) { //Recording
				ss = getResources().getString(R.string.RecordingAudioKey);
			}
			else if (m_iUpdateTimerType == 2) { //Play recorded
				ss = getResources().getString(R.string.PlayRecordAudioKey);
			}
			// Formats the elapsed seconds as m:ss after the current action's label; 75 seconds
			// shows as "1:15".
			ss = String.format("%s %d:%02d", ss, (int)(m_iRecordTime / 60 ), (int)(m_iRecordTime % 60) );
			showPrompt(ss);

			// Reposts itself every second until a stop method or a new action removes it.
			updateTimerHandler.postDelayed(this, 1000);
		} 
	};

	private Runnable delayedHidePrompt = new Runnable(){
		public void run() {
			labelPrompt.setVisibility(View.INVISIBLE);
		} 
	};

	private View.OnClickListener clickReadCurSentence = new View.OnClickListener() {  
		public void onClick(View v) {
			doClickReadCurSentence();
		}
	};
	
	private View.OnClickListener clickPlayLoop = new View.OnClickListener() {  
		public void onClick(View v) { //
			// Flips loop mode and swaps the icon to match.
			if (m_bPlayLoop) {
				m_bPlayLoop = false;
				btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_unloop_status_ipad));
			}
			else {
				m_bPlayLoop = true;
				btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_loop_status_ipad));
			}

			// A running background service gets the new loop setting too.
			if (Utilities.m_bBackgroundPlay && Utilities.playMusicService != null) {
				Utilities.playMusicService.setPlayLoop(m_bPlayLoop); 
			}
		}
	};

	private View.OnClickListener clickReadPrev = new View.OnClickListener() {  
		public void onClick(View v) {
			// Stops playback, moves one item back unless already at 0, and starts a read-all chain
			// from there.
			stopAllAudioActions(true);

			if (arrayReadIndex.size() > 0) {    	        	
				if (m_iCurSentIndex > 0) m_iCurSentIndex--;    	        				
				doReadAll();
			}			
		}
	};

	private View.OnClickListener clickReadNext = new View.OnClickListener() {  
		public void onClick(View v) {
			// Stops playback, moves one item forward unless already at the last, and starts a
			// read-all chain from there.
			stopAllAudioActions(true);

			if (arrayReadIndex.size() > 0) {    	        	
				if (m_iCurSentIndex < arrayReadIndex.size() - 1) m_iCurSentIndex++;    	        				
				doReadAll();
			}			
		}
	};

	private View.OnClickListener clickChangeMode = new View.OnClickListener() {  
		public void onClick(View v) {
        // Shadowing mode needs the microphone. Without RECORD_AUDIO permission it asks for it;
        // with permission it switches mode at once.
        int hasPermission = ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.RECORD_AUDIO);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // When the system gives no reason to show a rationale, an OK/Cancel dialog explains
            // first and OK sends the request. Otherwise the request goes out directly.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity,Manifest.permission.RECORD_AUDIO)) {
                showMessageOKCancel(getString(R.string.NeedRecordAudioPermissionKey),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions( saveActivity, new String[] 
                                      {Manifest.permission.RECORD_AUDIO},
                                      GlobalConstants.REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                return;
            }
 
            ActivityCompat.requestPermissions(saveActivity,
                            new String[] { Manifest.permission.RECORD_AUDIO },
                            GlobalConstants.REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS
            );
        } 
		else {
			doChangeMode();
		}
		}
	};

	// Listeners for Audio panel items in shadow mode
	private View.OnClickListener clickChangeMode2 = new View.OnClickListener() {  
		public void onClick(View v) { //
			// Stops shadowing audio and recording, shows the exit prompt for 2 seconds, and
			// returns to the normal panel.
			stopAllShadowAudioActions();
			
			showPrompt(getResources().getString(R.string.ExitShadowModeKey));
			if (mDelayedHidePromptHandler != null) {
            	mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt);       
            	mDelayedHidePromptHandler = null;
			}
        	mDelayedHidePromptHandler = new Handler();
        	mDelayedHidePromptHandler.postDelayed(delayedHidePrompt, 2000);
            
			normalModeView.setVisibility(View.VISIBLE);
            shadowingModeView.setVisibility(View.INVISIBLE);
		}
	};
	
	private View.OnClickListener clickPlayOriginal = new View.OnClickListener() {  
		public void onClick(View v) {

            // Acts as a toggle: while the original plays, the click stops it and sets status 0 so
            // no chain step follows. Otherwise it plays the current item as a stand-alone
            // playback, status 6.
            if (m_iShadowModePlayAudioType == 1) {
           			m_iShadowModeStatus = 0;
				stopAllShadowAudioActions();
			}
			else {
            	stopAllShadowAudioActions();
            	doPlayOriginal(0);
			}			
		}
	};

	private View.OnClickListener clickPlayRecorded = new View.OnClickListener() {  
		public void onClick(View v) {
			// Acts as a toggle like the original button. Starting with state 0 sets status 7, so
			// nothing follows the replay.
			if (m_iShadowModePlayAudioType == 2) {
				m_iShadowModeStatus = 0;
				stopAllShadowAudioActions();
			}
			else {
				stopAllShadowAudioActions();
				doPlayRecorded(0);
			}			
		}
	};

	private View.OnClickListener clickRecordPrev = new View.OnClickListener() {
		public void onClick(View v) {
			// Moves one item back unless at 0, then restarts the shadowing chain at status 2 for
			// that item.
			stopAllShadowAudioActions();

			if (m_iCurSentIndex > 0) m_iCurSentIndex--;
			
			doPlayOriginal(1);
		}
	};

	private View.OnClickListener clickRecordNext = new View.OnClickListener() {
		public void onClick(View v) {
			stopAllShadowAudioActions();

			// Moves one item forward unless at the last, then restarts the shadowing chain at
			// status 2 for that item.
			if (m_iCurSentIndex < arrayReadIndex.size()-1) m_iCurSentIndex++;

			doPlayOriginal(1);
		}
	};

	private View.OnClickListener clickRecord = new View.OnClickListener() {  
		public void onClick(View v) {
			doClickRecord();
		}
	};
	
	private void doPlayOriginal(int iPrevPlayStatus) {  // 0 - not from shadowing mode, 1 - from clickRecordPrev/Next, 4 or upper - from playing record
    	// Out-of-range positions are clamped to 0. With an empty read list nothing plays and the
    	// status stays as it was.
    	if (arrayReadIndex.size() > 0) {    	        	
        	if (m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size()) m_iCurSentIndex = 0;
        	
			String sIndicatorID = "";
			String sTableID = "";
			String sVoiceID;
	    	
	    	String[] listItem = OtekStringSplit(arrayReadIndex.get(m_iCurSentIndex), "^^");
			sVoiceID = listItem[0];
    		if (listItem.length > 1) sIndicatorID = listItem[1];
			if (listItem.length > 2) sTableID = listItem[2];
    	        			
 	       	if (sIndicatorID.length() > 0) {
 	       		highlightSentence(sIndicatorID);
 	       	}
			if (sTableID.length() > 0) {
				scrollToTable(sTableID, 0);
			}
    		
	    	
	    	// Plays with no delay, unlike normal-mode reads, and shows a stop icon plus a running
	    	// timer.
	    	readAndSetVoiceFile(sVoiceID, 0);
	    	
	    	Utilities.setAudioCompletionListener(finishPlaying);
    		Utilities.playAudio();
	    	
			btnPlayOriginal.setBackground( saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad) );
	    	m_iShadowModePlayAudioType = 1; //original
	    	
	    	m_iRecordTime = 0;
			String ss = getResources().getString(R.string.PlayOriginalAudioKey);
			ss = String.format("%s %d:%02d", ss, (int)(m_iRecordTime / 60 ), (int)(m_iRecordTime % 60) );
			showPrompt(ss);

			if (updateTimerHandler != null) {
				updateTimerHandler.removeCallbacks(updateTimerThread);          
				updateTimerHandler = null;
			}
        	m_iUpdateTimerType = 1;
			updateTimerHandler = new Handler();
			updateTimerHandler.postDelayed(updateTimerThread, 1000);  
	    	
	    	// Sets the status finishPlaying acts on next: 1 → 2 (record next), 4 → 5 (replay
	    	// recording next), anything else → 6 (stop).
	    	if (iPrevPlayStatus == 1) {  //hint original realy 
		    	m_iShadowModeStatus = 2;
	    	}
	    	else if (iPrevPlayStatus == 4) { //hint original again
		    	m_iShadowModeStatus = 5;
	    	}
	    	else { //hint original use
		    	m_iShadowModeStatus = 6;
	    	}
		}
	}
	
	private void doPlayRecorded(int iPrevPlayState) {
		// A false result from setVoiceFile means there is no recording to play: only a toast
		// appears and the status is unchanged.
		boolean bResult = Utilities.setVoiceFile(saveActivity, "recorded_word_file.caf", false);
		if (bResult) {
			Utilities.setAudioCompletionListener(finishPlaying);
			
    		if (mDelayedReadHandler != null) {
            	mDelayedReadHandler.removeCallbacks(delayedRead);       
            	mDelayedReadHandler = null;
			}
           	mDelayedReadHandler = new Handler();
        	// Replay starts 500 ms later through delayedRead, with finishPlaying already set as
        	// the completion listener.
        	mDelayedReadHandler.postDelayed(delayedRead, 500);  
        	
        	m_iShadowModePlayAudioType = 2; //record

    		
			btnPlayRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));

		    m_iRecordTime = 0;
			String ss = getResources().getString(R.string.PlayRecordAudioKey);
			ss = String.format("%s %d:%02d", ss, (int)(m_iRecordTime / 60 ), (int)(m_iRecordTime % 60) );
			showPrompt(ss);

			if (updateTimerHandler != null) {
				updateTimerHandler.removeCallbacks(updateTimerThread);          
				updateTimerHandler = null;
			}
	        m_iUpdateTimerType = 2;
			updateTimerHandler = new Handler();
			updateTimerHandler.postDelayed(updateTimerThread, 1000);  
            
            // After a recording, the status becomes 4, so the original plays again next. From
            // any other start, including status 5, it becomes 7, the end of the chain.
            if (iPrevPlayState == 3) {  //recording
				m_iShadowModeStatus = 4;
            }
            else if (iPrevPlayState == 5) { //play_recorded_1
    			m_iShadowModeStatus = 7;
            }
            else { //play_recorded_2
				m_iShadowModeStatus = 7;
            }
		}
		else {
            Toast.makeText(getActivity(), getResources().getString(R.string.NoRecordedFileKey), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void doEnterShadowMode() {
		// Switches panels at once, shows the entry prompt for 2 seconds, and plays the first
		// original after 3 seconds.
		normalModeView.setVisibility(View.INVISIBLE);
        shadowingModeView.setVisibility(View.VISIBLE);
    	
		showPrompt(getResources().getString(R.string.OpenShadowModeKey));
		if (mDelayedHidePromptHandler != null) {
        	mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt);       
        	mDelayedHidePromptHandler = null;
		}
    	mDelayedHidePromptHandler = new Handler();
    	mDelayedHidePromptHandler.postDelayed(delayedHidePrompt, 2000);    	
    	        	        	
        mDelayedEnterShadowModeHandler = new Handler();
        mDelayedEnterShadowModeHandler.postDelayed(delayedEnterShadowMode, 3000);
	}
	
	private void doClickReadCurSentence() {
		// Acts as a toggle: while a single read plays, the click stops it. Otherwise the current
		// item, clamped to 0, plays after 500 ms and the button becomes a stop icon.
		if (m_iNormalModeReadAudioType == 1) stopAllAudioActions(true);
		else {

			if (arrayReadIndex.size() > 0) {
				stopAllAudioActions(true);
	
				if (m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size()) m_iCurSentIndex = 0;
							
				String sIndicatorID = "";
				String sTableID = "";
				String sVoiceID;
    	    	
    	    	String[] listItem = OtekStringSplit(arrayReadIndex.get(m_iCurSentIndex), "^^");
    			sVoiceID = listItem[0];
    			if (listItem.length > 1) sIndicatorID = listItem[1];
    			if (listItem.length > 2) sTableID = listItem[2];

	        			
    	       	if (sIndicatorID.length() > 0) {
    	       		highlightSentence(sIndicatorID);
    	       	}
    			if (sTableID.length() > 0) {
    				scrollToTable(sTableID, 0);
    			}
	        	
				
	           int timeDelay = 500;
				readAndSetVoiceFile(sVoiceID, timeDelay);
		    	
				if (mDelayedReadHandler != null) {
	            	mDelayedReadHandler.removeCallbacks(delayedRead);       
	            	mDelayedReadHandler = null;
				}
	           	mDelayedReadHandler = new Handler();
	        	mDelayedReadHandler.postDelayed(delayedRead, timeDelay);  
	    	

	           btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
	           m_iNormalModeReadAudioType = 1;
			} 
		}
	}
	
	private void doClickReadAll() {
		// Acts as a toggle: while read-all plays, the click stops it. Otherwise reading continues
		// from the current item, or restarts at 0 when the position is at or past the last item;
		// for 5 items, position 4 restarts at 0 and position 2 continues at 2.
		if (m_iNormalModeReadAudioType == 2) stopAllAudioActions(true);
		else {
			stopAllAudioActions(true);
			
			if ( m_iCurSentIndex >= arrayReadIndex.size()-1 ) {
				m_iCurSentIndex = 0;
			}

			doReadAll();
		}
	}

	private void doReadAll() {
		if (arrayReadIndex.size() > 0) {
			// Clamps the start to 0 and stops any audio so two chains never run together.
			if (m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size()) m_iCurSentIndex = 0;

        	stopAllAudioActions(true);

        	btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
        			        	
        	String sIndicatorID = "";
        	String sTableID = "";
        	String sVoiceID;
	    	String[] listItem = OtekStringSplit(arrayReadIndex.get(m_iCurSentIndex), "^^");
			sVoiceID = listItem[0];
			if (listItem.length > 1) sIndicatorID = listItem[1];
			if (listItem.length > 2) sTableID = listItem[2];
	        			
	       	if (sIndicatorID.length() > 0) {
	       		highlightSentence(sIndicatorID);
	       	}
			if (sTableID.length() > 0) {
				scrollToTable(sTableID, 0);
			}
	        	
			// With background play on, a copy of the read list, the start index and the loop flag
			// go to the music service. Its end is reported back through passData as
			// OnCompletionListener.
			if (Utilities.m_bBackgroundPlay) {
				Utilities.playMusicService.setArrayList(new ArrayList<>(arrayReadIndex), 0, m_iCurSentIndex, m_bPlayLoop, this);
			}
			else {
		       // Without background play, the local chain starts here. Setting m_nNextReadIndex
		       // marks it as read-all for finishPlaying.
		       m_nNextReadIndex = m_iCurSentIndex;
	
		       int timeDelay = 500;
				readAndSetVoiceFile(sVoiceID, timeDelay);
		     	   
		     	if (mDelayedReadHandler != null) {
	           		mDelayedReadHandler.removeCallbacks(delayedRead);       
	           		mDelayedReadHandler = null;
					}
		        mDelayedReadHandler = new Handler();
	    	    mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
			}
        	
        	// Keeps the screen on during read-all; stopAllAudioActions clears the flag.
        	getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	m_iNormalModeReadAudioType = 2;
        
		}
	}
	
	private void stopAllShadowAudioActions() {
		if (getActivity() == null || getActivity().getWindow()== null) return; // *** for close the activity not normally
		
		// Cancels the prompt, timer and pending shadow-mode entry before stopping audio and
		// recording, so no late callback restarts them.
		if (mDelayedHidePromptHandler != null) {
        	mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt);       
        	mDelayedHidePromptHandler = null;
		}
		if (updateTimerHandler != null) {
			updateTimerHandler.removeCallbacks(updateTimerThread);          
			updateTimerHandler = null;
		}

		if (mDelayedEnterShadowModeHandler != null) {
        	mDelayedEnterShadowModeHandler.removeCallbacks(delayedEnterShadowMode);       
        	mDelayedEnterShadowModeHandler = null;
		}
		
		Utilities.stopAudio();
		Utilities.StopRecord();
		labelPrompt.setVisibility(View.INVISIBLE);

		btnPlayOriginal.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_play_original_ipad));
	   	btnPlayRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_play_record_ipad));
	    btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_record_ipad));

		// Clearing the play type makes the next click on either play button start playback rather
		// than stop it. m_iShadowModeStatus is left for the caller to set.
		m_iShadowModePlayAudioType = 0;
	}
	
	private void stopAllAudioActions(boolean bAlsoStopBackgroundAudio) {
		if (getActivity() == null || getActivity().getWindow()== null) return; // *** for close the activity not normally
		
		// Clears the keep-screen-on flag that doReadAll set.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (mDelayedReadHandler != null) {
        	mDelayedReadHandler.removeCallbacks(delayedRead);       
        	mDelayedReadHandler = null;
		}
		if (mDelayedReadAllHandler != null) {
			mDelayedReadAllHandler.removeCallbacks(delayedReadAll);       
			mDelayedReadAllHandler = null;
		}

		// false leaves the background service playing, which onPause uses when background play
		// should continue.
		if (bAlsoStopBackgroundAudio) {
			if (Utilities.playMusicService != null) {
				Utilities.playMusicService.stopAllAudioActions();
			}
		}

		Utilities.stopAudio();
		
		// Resetting these counters means the next read starts its repeats and passes from zero.
		m_iNormalModeReadAudioType = 0; // 0 - no action
		m_nNextReadIndex = -1;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;

		if (btnRead != null) {
			//may nullpointer exception
			btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_read_ipad));
			btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_read_all_ipad));
		}
	}
	
    private void stopNormalAndShadowAudioFunction() {

		// Stops whichever mode is active. Leaving shadowing mode also switches back to the normal
		// panel, so page changes always show the normal controls.
		if (getActivity() == null || getActivity().getWindow()== null || shadowingModeView == null) return; // *** for clocse the activity not normally
			
    	
    	if (shadowingModeView.getVisibility() != View.VISIBLE) {
    		stopAllAudioActions(true);
		}
		else {
			stopAllShadowAudioActions();
			
			normalModeView.setVisibility(View.VISIBLE);
			shadowingModeView.setVisibility(View.INVISIBLE);
		}
    }
	
	private void doClickRecord() {
		if (updateTimerHandler != null) {
			updateTimerHandler.removeCallbacks(updateTimerThread);          
			updateTimerHandler = null;
		}
		int iResId;
		
		// Acts as a toggle: stopping a recording replays it with state 3, which sets status 4 so
		// the original plays again afterwards. Starting a recording writes recorded_word_file.caf
		// and runs the recording timer.
		if (Utilities.isRecording) { //stop record
			Utilities.StopRecord();
			labelPrompt.setVisibility(View.INVISIBLE);
			iResId = R.drawable.shadow_record_ipad;
			
			doPlayRecorded(3);
		}
		else { //begin record
			stopAllShadowAudioActions();
			Utilities.RecordMyVoice(getActivity(), "recorded_word_file.caf");
			iResId = R.drawable.shadow_stop_record_ipad;
			
		    m_iRecordTime = 0;
			String ss = getResources().getString(R.string.RecordingAudioKey);
			ss = String.format("%s %d:%02d", ss, (int)(m_iRecordTime / 60 ), (int)(m_iRecordTime % 60) );
			showPrompt(ss);

			if (updateTimerHandler != null) {
				updateTimerHandler.removeCallbacks(updateTimerThread);          
				updateTimerHandler = null;
			}
	        m_iUpdateTimerType = 3;
			updateTimerHandler = new Handler();
			updateTimerHandler.postDelayed(updateTimerThread, 1000);  
		}
		
		btnRecord.setBackground(saveActivity.getResources().getDrawable(iResId));
	}
	
	private void doChangeMode() {
		// Normal playback stops. Shadowing mode is entered only when the page has something to
		// read.
		stopAllAudioActions(true);
		
		if (arrayReadIndex.size() > 0) {
			doEnterShadowMode();
		}
	}
	
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
	        // The dialog cannot be dismissed by back or outside touch, so one of the two listeners
	        // always runs.
	        new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
	                .setMessage(message)
	                .setPositiveButton(R.string.OkKey, okListener)
	                .setNegativeButton(R.string.CancelKey, cancelListener)
	                .setCancelable(false)
	                .create()
	                .show();
	    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case GlobalConstants.REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS: {
				// If request is cancelled, the result arrays are empty.
            	if (grantResults.length > 0) {
            		// A grant switches to shadowing mode. A denial returns before calling the base
            		// method; an empty result, meaning a cancelled request, does nothing.
            		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            			doChangeMode();
            		} else {
            			return;
            		}
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	
	/////////////////////////////////////////////////////////////////////////////////
	// Data Passing Implementation
	/////////////////////////////////////////////////////////////////////////////////
	@Override  
	public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
		Utilities myUtilities = new Utilities();
		
    	// Another screen tells this one which item it reached: the bundle's ReadIndex becomes the
    	// current position, and WordID and TableID are highlighted and scrolled to.
    	if(action.equals("HighlighAndScrollToTable")) {

    		String sIndicatorID = bundle.getString("WordID");
			String sTableID = bundle.getString("TableID");
			m_iCurSentIndex = bundle.getInt("ReadIndex");
    		if (data.length() > 0) {
    			
    		}
    		
   			if (sIndicatorID.length() > 0) {
   				highlightSentence(sIndicatorID);
   			}
			if (sTableID.length() > 0) {
				scrollToTable(sTableID, 0);
			}   
			
			   			
    	}
    	
    	// The background service finished the list: audio stops and the page or lesson advances as
    	// at the end of a local chain, then read-all restarts after m_readAllTimeDelay plus 500
    	// ms.
    	if (action.equals("OnCompletionListener")) {
    			stopAllAudioActions(true);
    			
    			Boolean bProceedToNext = false;
    	    	if (m_iCurPageIndex < 4) {
					switch (m_iCurPageIndex) {
						case 0 : 
							doClickWordView();
							break;
						case 1 : 
							if (btnSpecialSpellingView.getVisibility() == View.VISIBLE) {
								doClickSpecialSpellingView(); 
							}
							else {
								doClickSentenceView();
							}
							break;
						case 2 : 
							doClickSentenceView();
							break;
						case 3 : 
							doClickRhymeView();
							break;
					}					
					bProceedToNext = true;
    	    	}
    	    	else {
					if (Utilities.m_bAutoRecyclePlay) {
						doClickExplainView();
						bProceedToNext = true;
					}
					else {
						if (Utilities.m_bAutoPlayNext) {
							int iRet = doGoNextLesson();
							if (iRet == 0) {
								bProceedToNext = true;
							}
						}
					}								
				}
				
				if (bProceedToNext) {
					if (mDelayedReadAllHandler != null) {
		        	  	mDelayedReadAllHandler.removeCallbacks(delayedReadAll);       
		            	mDelayedReadAllHandler = null;
		    		}
		           	mDelayedReadAllHandler = new Handler();
		        	mDelayedReadAllHandler.postDelayed(delayedReadAll, Utilities.m_readAllTimeDelay + 500);
				}
			
		}

		// After the app becomes the full version, the banner is removed from this screen.
		if (action.equalsIgnoreCase("REFRESH_VIEW")) {
			if (Utilities.m_bIsFullVersion) {
				removeAds();
			}
		}

	}
}
