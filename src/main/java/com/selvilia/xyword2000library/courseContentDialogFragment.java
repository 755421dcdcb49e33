/*
 * Shows the detail page for one word from a list of word entries in a web view, and drives reading
 * its audio aloud. onCreateView sizes the layout, reads the fragment arguments and renders the
 * first word through showWordDetail, which loads the word's data and builds the page in
 * showDetailContent. Building the page also fills arrayReadIndex with the sentence voice IDs that
 * the read-all mode plays. Reading runs as a chain: readAndSetVoiceFile prepares a file, a Handler
 * posts delayedRead, and the finishPlaying completion listener decides whether to repeat, move on
 * or stop. That listener can advance to the next word or lesson, and passData does the same when
 * playback runs in the background service. saveActivity is set in onAttach and used almost
 * everywhere, and onDestroy reports the final index through the caller's ResultReceiver.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.MemorizeWordData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment for the word detail page. It implements DataPassListener because it passes
 * itself to playMusicService.setArrayList, and passData then handles the completion and highlight
 * actions.
 */
public class courseContentDialogFragment extends DialogFragment implements OnClickListener,
		DataPassListener {

	/**
	 * Screen size in dp taken in onCreateView. The width is capped at 400 there and is then passed
	 * as the page width to CreateHtmlHead in showDetailContent.
	 */
	private Integer m_ScreenWidth;
	private Integer m_ScreenHeight;

	/**
	 * The left, right and top margins here are passed to CreateHtmlHead when the page is built.
	 * showDetailContent copies the right margin and adds 12 to it when the right-indicator flag is
	 * set.
	 */
	int kWebContentLeftMargin = 3; 
	int kWebContentRightMargin = 8; 
	int kWebContentTopMargin = 5;
	int kBottomButtonBarHeight = 46;
	int kBottomButton_R_Margin = 12;
	int kBottomButtonSpacing = 10;

	float kWordPictureWidth = 150.0f;
	float kMaxWordPictureHeight = 193.0f;
	float kWordPictureWidth_iPad = 220.0f;
	float kMaxWordPictureHeight_iPad = 283.0f;

	final int kMinimumPromptLabelWidth = 220;
	/**
	 * Assigned in onAttach. Most methods read it for resources, audio and database access, so they
	 * are only valid while the fragment is attached.
	 */
	Activity saveActivity = null;

	TextView labelMemorizeStatus;
	TextView labelWordNumber;
	Button btnPrev;
	Button btnNext;
	Button btnBack;

	Button btnReadAll;
	Button btnPlayLoop;
	Button btnReadAll_Explain;
	Button btnPlaySpeed;

	/**
	 * Holds the rendered word page. Link clicks go to mWebClient, and swipe gestures arrive as
	 * messages on swipeHandler.
	 */
	GestureWebView wordDetailView;

	RelativeLayout layoutMemorizeStatusBar;

	/**
	 * Each entry has the form "word^^number", for example "apple^^123". showWordDetail parses the
	 * part after "^^" as the word number, and selectNextLesson clears the list and refills it in
	 * the same format.
	 */
	private ArrayList<String> arrayWord;

	/**
	 * Position of the shown word in arrayWord. Navigation, auto-advance and lesson changes all
	 * move it, and onDestroy sends it back under "CurIndex".
	 */
	int m_iCurIndex = 0;
	/**
	 * Chooses how read-all ends on the last word. Only when the value is 1 does passData or
	 * finishPlaying go on to recycle the list or to the next lesson in read-all mode.
	 */
	int m_iContentSource = 0; // Entrance channel:0 -- from word index; 1 --
								// from lesson index

	int m_iDispLanguage = 1; // Display Language
	int m_TransLanguage = 1;
	boolean m_bTranslationWithChinesePinyin = false;

	boolean m_bWordInBookmark = false;
	boolean m_bShowBookmarkControl = false;
	boolean m_bShowSubgroupTitle = false;
	int m_iUpdateTimerType = 0;

	/**
	 * Counters for the repeat settings during reading. The first counts plays of the current
	 * sentence against XYWordUtilities.m_iWordSentReadingTimes. The second counts passes over the
	 * whole word against m_iUnitReadingTimes. stopAllAudioActions resets both to 0.
	 */
	int m_iWordSentReadingTimes = 0;
	int m_iUnitReadintTimes = 0;

	/**
	 * Set when a single voice link is clicked while loop play is on, so the loop button turns into
	 * a stop button. restorePlayLoopIcon clears it and stops the audio.
	 */
	boolean m_bShowStopIconOnPlayLoopButton = false;
	/**
	 * readAndSetVoiceFile sets m_bAdjustVolume when the voice ID carries a ";" suffix.
	 * adjustVolume stores the level to restore in m_iSaveVolumeLevel, and restoreVolume uses it
	 * and clears the flag.
	 */
	boolean m_bAdjustVolume = false;
	int m_iSaveVolumeLevel;
	/**
	 * True while the combined word sound is being read. It selects the combined-sound branch in
	 * finishPlaying and makes doClickReadAll_Explain act as a stop button.
	 */
	boolean m_bReadCombinedWordSound = false;

	boolean m_bReadingAll;
	/**
	 * -1 means no sentence sequence is running. Any other value is the index in arrayReadIndex of
	 * the sentence being read, which sends completions into the read-all branch of finishPlaying.
	 */
	int m_nNextReadIndex = -1;
	boolean m_bPlayLoop = false;

	/**
	 * Each handler holds at most one pending runnable. Callers remove the old runnable and create
	 * a new handler before posting, and null means nothing is pending. doClickReadAll relies on
	 * that null test to tell whether reading is under way.
	 */
	private Handler mDelayedReadHandler = null;
	private Handler mDelayedReadAllHandler = null;
	private Handler mDelayedReadAll_ExplainHandler = null;
	private Handler mDelayedEnterShadowModeHandler = null;
	private Handler mDelayedHidePromptHandler = null;
	private Handler mDelayedShowNextWordHandler = null;

	private Handler updateTimerHandler = null;

	ResultReceiver resultReceiver;

	int m_webViewWidth = 0;
	int m_webViewHeight = 0;

	String m_sRootDescription;
	boolean m_bPlayingMyVoice;

	/**
	 * 0 means the fragment is shown as a dialog: onCreateView removes the title and Back dismisses
	 * the dialog. Any other value makes Back send a back key press to the activity.
	 */
	int m_iPresentAsSubView = 0;
	/**
	 * Reused for every word. showWordDetail overwrites it through readWordData, and the page
	 * builders, bookmark and note actions read it.
	 */
	WordDetailData m_curWordData = new WordDetailData();
	/**
	 * Cleared and refilled while the detail page is generated. Readers split each entry on ";;",
	 * taking the voice ID first and an optional table ID second.
	 */
	private List<String> arrayReadIndex = new ArrayList<String>();

	private ActionMode mActionMode = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A plain Dialog that adds one item to the text-selection action mode. Tapping the item
		// looks up the selected text, then finishes the mode and drops the reference. Returning
		// false from the click handler leaves the event to other handlers.
		Dialog dialog = new Dialog(getActivity(), getTheme()) {
			@Override
			public void onActionModeStarted(ActionMode mode) {
				mActionMode = mode;

				Menu menu = mode.getMenu();
				MenuItem item = menu.add(0, 0,
						0,
						getString(R.string.TranswhizDictKey));
				item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						getSelectText();
						mActionMode.finish();
						mActionMode = null;
						return false;
					}
				});

				super.onActionModeStarted(mode);
			}
		};

		return dialog;
	}

	/**
	 * Asks the user to buy when the lookup call in getSelectText returns false. The positive
	 * button starts the purchase flow through OtekLib with the package name from XYWordUtilities,
	 * and the negative button only closes the prompt.
	 */
	private void showBuyTranswhizMessage() {
		String ss = saveActivity.getString(R.string.IfPurchaseTranswhizNowKey);

		AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(),
				R.style.MyAlertDialogStyle);

		promptAsk.setMessage(ss);
		promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						// Call purchase method of main Activity
						OtekLib myLib = new OtekLib(saveActivity);
						myLib.purchaseFullVersion(saveActivity,
								XYWordUtilities.m_sTranswhizPackageName);
					}
				});
		promptAsk.setNegativeButton(
				saveActivity.getString(R.string.ConsiderLaterKey),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
					}
				});

		promptAsk.show();
	}

	// Call TranswhizDict with the selected text
	public void getSelectText() {
		// JavaScript must be enabled for evaluateJavascript to run the selection script. The
		// callback arrives later on the UI thread.
		wordDetailView.getSettings().setJavaScriptEnabled(true);
		wordDetailView
				.evaluateJavascript(
						"(function(){return window.getSelection().toString()})()",
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								// The callback gets the selection as a JSON-encoded string, so
								// surrounding quotes are stripped below. An empty selection has no
								// characters left after trimming and the quotes, and is ignored.
								if (value != null && value.length() > 0) {
									// The JSON string form wraps text in quotes, so the quotes are
									// trimmed one character at a time from each end. If nothing is
									// left, the method stops without a lookup.
									String ss = value.trim();

									// Remove " if it's before the first
									// character and after the last character

									if (ss.length() > 0 && ss.charAt(0) == '\"') {
										ss = ss.substring(1);
									}

									if (ss.length() > 0 && ss.charAt(ss.length() - 1) == '\"') {
										ss = ss.substring(0, ss.length() - 1);
									}

									if (ss.length() == 0)
										return;

									// The language code comes from the first character and the
									// display language. A first character of 0x80 or higher, that
									// is non-ASCII, gives 3, or 4 when the display language is 3.
									// ASCII text gives 1, or 2 when the display language is 3. For
									// example, "apple" under display language 3 is looked up with
									// 2.
									int iTransLanguage;
									if (ss.charAt(0) >= 0x80) // Unicode is used
									{
										if (XYWordUtilities.iDisplayLanguage == 3) {
											iTransLanguage = 4;
										} else {
											iTransLanguage = 3;
										}
									} else {
										if (XYWordUtilities.iDisplayLanguage == 3) {
											iTransLanguage = 2;
										} else {
											iTransLanguage = 1;
										}
									}

									XYWordUtilities myUtilities = new XYWordUtilities();
									if (!myUtilities.CallTranswhizDict(
											saveActivity, ss, iTransLanguage)) {
										// Transwhiz is not purchased, ask
										// user whether to purchase it now
										showBuyTranswhizMessage();
									}
								}
							}
						});
	}

	/**
	 * Sets no arguments. The caller must supply a Bundle with "datalist", "index",
	 * "ContentSource", "present_as_subview", "ShowSubgroupTitle" and "Receiver" before the view is
	 * created.
	 */
	public static courseContentDialogFragment newInstance() {
		courseContentDialogFragment f = new courseContentDialogFragment();
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The order of steps below matters. Sizes are needed before backgrounds are tailored,
		// arguments before the title feature is chosen, and views and settings before
		// showWordDetail renders the first word.
		View view = inflater.inflate(R.layout.course_content, container, false);

		// Status bar colouring needs API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			this.getDialog().getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			this.getDialog().getWindow()
					.setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
		}

		// Screen size is in dp. The usable height subtracts 50 dp and the status bar height, so a
		// 640 dp screen with a 24 dp status bar gives 566 dp.
		Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		m_ScreenWidth = screenSize.x;
		m_ScreenHeight = screenSize.y;

		OtekLib mylib = new OtekLib(getActivity());

		Point mainLayoutSize = new Point();
		mainLayoutSize.x = screenSize.x;
		mainLayoutSize.y = screenSize.y - 50
				- XYWordUtilities.m_iStatusBarInDp;

		LinearLayout layoutBackground = (LinearLayout) view
				.findViewById(R.id.layoutBackground);
		LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground
				.getLayoutParams();

		// Wide screens are limited to a 400 dp column. For example, 411 dp becomes 400, converted
		// to pixels for the layout width and kept in dp for later sizing.
		if (screenSize.x > 400) {
			m_ScreenWidth = 400;
			framelp.width = OtekLib.convDpToPx(saveActivity, 400.0f);

			mainLayoutSize.x = 400;
		}

		// The height is capped the same way, at kMaxLessonIndexBackgroundViewHeight dp. Both caps
		// must be written back through setLayoutParams to take effect.
		if (mainLayoutSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
			framelp.height = OtekLib.convDpToPx(saveActivity,
					XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);

			mainLayoutSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
		}

		layoutBackground.setLayoutParams(framelp);

		// Tailor background image file to adapt screen size
		if (XYWordUtilities.m_bCustomizeWordDetailMainBackgroundImage) {
			Point imageSize = mylib.getImageSize(saveActivity,
					R.drawable.lessonindex_bkground3);

			// The smaller of the two image-to-layout ratios is used. For example, an 800x1200
			// image in a 400x566 layout gives ratios of 2.0 and about 2.12, so 2.0 is chosen.
			float scaleRatioWidth = (float) imageSize.x / mainLayoutSize.x;
			float scaleRatioHeight = (float) imageSize.y / mainLayoutSize.y;

			float imageScaleRatio;
			if (scaleRatioWidth > scaleRatioHeight)
				imageScaleRatio = scaleRatioHeight;
			else
				imageScaleRatio = scaleRatioWidth;

			Drawable d = mylib.getTailoredDrawable(saveActivity,
					R.drawable.lessonindex_bkground3, mainLayoutSize.x,
					mainLayoutSize.y, imageScaleRatio);
			layoutBackground.setBackground(d);
		}

		// Without arguments the defaults stay: index 0, source 0, dialog style and no subgroup
		// title.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			m_iContentSource = bundle.getInt("ContentSource");
			m_iCurIndex = bundle.getInt("index");
			arrayWord = bundle.getStringArrayList("datalist");
			m_iPresentAsSubView = bundle.getInt("present_as_subview");
			m_bShowSubgroupTitle = bundle.getBoolean("ShowSubgroupTitle");

			// Retrieve ResultReceiver
			resultReceiver = bundle.getParcelable("Receiver");
		}

		// The title can only be removed before the dialog's content is set, which happens after
		// onCreateView returns, so it is requested here.
		if (m_iPresentAsSubView == 0) // present as dialog style
		{
			this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		labelMemorizeStatus = (TextView) view
				.findViewById(R.id.labelMemorizeStatus);
		labelWordNumber = (TextView) view.findViewById(R.id.labelWordNumber);
		btnPrev = (Button) view.findViewById(R.id.btnPrev);
		btnNext = (Button) view.findViewById(R.id.btnNext);
		btnBack = (Button) view.findViewById(R.id.btnBack);

		btnReadAll = (Button) view.findViewById(R.id.btnReadAll);
		btnPlayLoop = (Button) view.findViewById(R.id.btnPlayLoop);
		btnPlaySpeed = (Button) view.findViewById(R.id.btnPlaySpeed);

		// findViews must run before setListeners, because setListeners uses btnReadAll_Explain,
		// which findViews only assigns when combined word sound is supported.
		findViews(view);
		setListeners();

		//----------------- Show Play Speed Button Only When Set Audio Rate is supported
		if (XYWordUtilities.m_bSupportSetAudioRate) {
			if (Build.VERSION.SDK_INT >= 24) {
				btnPlaySpeed.setVisibility(Button.VISIBLE);
				setPlaySpeedButtonImage(XYWordUtilities.m_iReadSpeed);
			}
		}

		//----------------------------------------------

		// Adjust memorize status bar
		OtekLib myLib = new OtekLib(saveActivity);
		float density = saveActivity.getResources().getDisplayMetrics().density;
		Point imageSize = myLib
				.getImageSize(saveActivity,
						R.drawable.dict_memorize_status_bkground);

		// Width in dp of the memorize status bar: the layout width less twice the horizontal
		// padding, converted from px to dp. For example, 400 - 2*(24 px / 3.0) = 384.
		int iMemorizeStatusBarWidth = mainLayoutSize.x
				- (int) (saveActivity.getResources().getDimensionPixelSize(
						R.dimen.LessonIndexBackgroundView_H_Padding) / density)
				* 2;
		int iMemorizeStatusBarHeight = (int) (saveActivity.getResources()
				.getDimensionPixelSize(R.dimen.DictMemorizeStatusBarHeight) / density);

		// The status bar background scales to fit the bar height, for example a 120 px tall image
		// in a 40 dp bar gives a ratio of 3.0.
		float imageScaleRatio = (float) imageSize.y / iMemorizeStatusBarHeight;
		Drawable d = mylib.getTailoredDrawable(saveActivity,
				R.drawable.dict_memorize_status_bkground,
				iMemorizeStatusBarWidth, iMemorizeStatusBarHeight,
				imageScaleRatio);
		layoutMemorizeStatusBar.setBackground(d);

		wordDetailView = (GestureWebView) view
				.findViewById(R.id.LessonDetail);
		wordDetailView.getSettings().setJavaScriptEnabled(true);
		wordDetailView.getSettings().setDomStorageEnabled(true);
		wordDetailView.getSettings().setBuiltInZoomControls(true);
		wordDetailView.getSettings().setDisplayZoomControls(false);
		// mWebClient intercepts the page's custom links (voice:, show:, bookmark:, img:, mynote:)
		// and handles them instead of navigating.
		wordDetailView.setWebViewClient(mWebClient);

		// Transparent web view background
		wordDetailView.setBackgroundColor(Color.TRANSPARENT);

		wordDetailView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// The density is passed so that swipe distances can be measured in dp rather than pixels.
		wordDetailView.setSwipeHandler(swipeHandler, metrics.density);

		m_bShowBookmarkControl = true;

		m_webViewWidth = (int) (metrics.widthPixels / metrics.density);
		m_webViewHeight = (int) (metrics.heightPixels / metrics.density)
				- (int) (90.0f * metrics.density);

		m_iDispLanguage = new OtekLib(saveActivity).getDisplayLanguage();

		m_bTranslationWithChinesePinyin = false;
		// Pinyin is shown with the translation only when the translation language is 1, 2, 5 or 6
		// and the display language is neither 2 nor 3.
		if ((m_TransLanguage == 1 || m_TransLanguage == 2
				|| m_TransLanguage == 5 || m_TransLanguage == 6)
				&& (m_iDispLanguage != 2 && m_iDispLanguage != 3)) {
			m_bTranslationWithChinesePinyin = true;
		}

		// The first word is shown without animation and without reading, and only when the index
		// lies within the list.
		if (m_iCurIndex >= 0 && m_iCurIndex < arrayWord.size())
			showWordDetail(m_iCurIndex, 0, 0);

		// The host activity must implement DataPassListener, or the cast fails. It receives the
		// "SHOW_INTERSTITIAL_AD" action once per view creation.
		Activity activity = getActivity();
		if (activity != null)
			((DataPassListener) activity).passData("", "",
					"SHOW_INTERSTITIAL_AD", "1", null);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set before the dialog exists, so getTheme in onCreateDialog picks up
		// Theme_Black.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
	}

	/**
	 * When combined word sound is not supported, btnReadAll_Explain stays null, and every later
	 * use checks that flag or tests for null.
	 */
	private void findViews(View view) {

		layoutMemorizeStatusBar = (RelativeLayout) view
				.findViewById(R.id.layoutMemorizeStatusBar);

		if (XYWordUtilities.m_bSupportCombinedWordSound) {
			btnReadAll_Explain = (Button) view
					.findViewById(R.id.btnReadAll_Explain);

			btnReadAll_Explain.setVisibility(Button.VISIBLE);
		}

	}

	private void setListeners() {
		btnBack.setOnClickListener(clickBack);
		btnReadAll.setOnClickListener(clickReadAll);
		btnPlayLoop.setOnClickListener(clickPlayLoop);
		btnPrev.setOnClickListener(clickPrev);
		btnNext.setOnClickListener(clickNext);
		btnPlaySpeed.setOnClickListener(clickPlaySpeed);

		if (XYWordUtilities.m_bSupportCombinedWordSound) {
			btnReadAll_Explain.setOnClickListener(clickReadAll_Explain);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Local reading always stops when the fragment pauses. The background service keeps playing
	 * only if background play is on and it is already playing. Passing false leaves the service
	 * and any pending next-word timer untouched.
	 */
	@Override
	public void onPause() {
		Boolean bStopAudioAction = true;
		if (XYWordUtilities.m_bBackgroundPlay) {
			if (XYWordUtilities.playMusicService != null) {
				if (XYWordUtilities.playMusicService.isPlaying()) {
					bStopAudioAction = false;
				}
			}
		}

		if (bStopAudioAction) {
			stopAllAudioActions(false);
		}

		super.onPause();
	}

	/**
	 * Stops everything, including the service, then reports the last shown index to the opener
	 * with result code 1.
	 */
	@Override
	public void onDestroy() {
		stopAllAudioActions(true);

		// Send result to main activity
		Bundle bundle = new Bundle();
		bundle.putInt("CurIndex", m_iCurIndex);
		resultReceiver.send(1, bundle);

		super.onDestroy();
	}

	/**
	 * In dialog style Back dismisses the dialog. As a subview it sends a full down and up pair of
	 * back key events, so the activity handles it like a hardware press.
	 */
	private OnClickListener clickBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_iPresentAsSubView == 0) {
				getDialog().dismiss();
			} else {
				getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		}
	};

	/**
	 * Stops reading and opens the note editor for the current word. The receiver's Handler is
	 * created on the UI thread, so a result of 1 re-renders the current word there and shows the
	 * saved note.
	 */
	private void doClickEditMyNode() {
		stopAllAudioActions(true);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		EditMyNodeDialogFragment newFragment = EditMyNodeDialogFragment.newInstance();

		Bundle bundle = new Bundle();
		bundle.putInt("WordNumber", m_curWordData.get_iWordNumber());
		bundle.putString("Word", m_curWordData.get_sWord());

		ResultReceiver receiver = new ResultReceiver(new Handler()) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {

				if (resultCode == 1) {
					showWordDetail(m_iCurIndex, 0, 0);
				}
			}
		};

		bundle.putParcelable("Receiver", receiver);

		newFragment.setArguments(bundle);
		newFragment.show(ft, "dialog");
	}

	private OnClickListener clickReadAll_Explain = new OnClickListener() {
		@Override
		public void onClick(View v) {
			doClickReadAll_Explain();
		}
	};

	/**
	 * Acts as a toggle. If the combined sound is already being read it only stops. Otherwise it
	 * stops everything, scrolls to the top and starts the combined sound. An empty sound ID starts
	 * nothing, and the button keeps the read icon that stopAllAudioActions restored.
	 */
	private void doClickReadAll_Explain() {
		wordDetailView.loadUrl("javascript:hideindicator();");
		restorePlayLoopIcon();

		if (m_bReadCombinedWordSound) {
			stopAllAudioActions(true);
		} else {
			stopAllAudioActions(true);

			wordDetailView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

			String sVoiceID = m_curWordData.get_sCombinedWordSound();
			if (sVoiceID.length() > 0) {
				long timeDelay = 500;

				// The flag is set before playback so that finishPlaying, or a second press, sees
				// combined-sound mode.
				m_bReadCombinedWordSound = true;
				if (XYWordUtilities.m_bBackgroundPlay) {
					List<String> arrayReadIndex2 = new ArrayList<String>();
					arrayReadIndex2.add(sVoiceID);

					// The service gets a copy of a one-entry list, with 4 as its second argument
					// where doClickReadAll passes 0. The fragment passes itself so that
					// completions arrive in passData.
					XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex2),
							4, 0,
							m_bPlayLoop, this);
				} else {
					// Local path: the file is prepared with a 500 ms delay, and delayedRead starts
					// playback after the same delay. Any earlier pending read is cancelled first.
					readAndSetVoiceFile(sVoiceID, timeDelay);

					if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}

					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
				}

				btnReadAll_Explain.setBackgroundResource(R.drawable.word_detail_stop_read);
			}
		}
	}

	private OnClickListener clickReadAll = new OnClickListener() {
		@Override
		public void onClick(View v) {
			doClickReadAll();
		}
	};

	/**
	 * Acts as a toggle. Reading counts as under way if the background service is playing, local
	 * audio is playing, or any read handler is pending, and in that case the press only stops.
	 * Otherwise it stops leftovers and starts reading the word's sentences from the first one.
	 */
	private void doClickReadAll() {
		restorePlayLoopIcon();

		Boolean bIsPlaying = false;
		if (XYWordUtilities.m_bBackgroundPlay) {
			bIsPlaying = XYWordUtilities.playMusicService.isPlaying();
		}

		if (!bIsPlaying) {
			if (XYWordUtilities.IsPlayingAudio()
					|| mDelayedReadHandler != null
					|| mDelayedReadAllHandler != null
					|| mDelayedReadAll_ExplainHandler != null) {
				bIsPlaying = true;
			}
		}

		if (bIsPlaying) {
			stopAllAudioActions(true);
		} else {
			stopAllAudioActions(true);

			// Nothing to read for this word
			if (arrayReadIndex.isEmpty())
				return;

			// Keep screen on to adapt reading all behavior
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			btnReadAll.setBackgroundResource(R.drawable.word_detail_stop_read);
			wordDetailView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

			// An entry such as "abc;;apple-table-0" gives the voice ID "abc" and highlights
			// "indicator-apple-table-0". An entry without ";;" plays without a highlight.
			String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(0),
					";;");
			String sVoiceID = listItem[0];
			if (listItem.length > 1) {
				String sTableID = listItem[1];

				highlightSentence(sTableID);
			}

			if (XYWordUtilities.m_bBackgroundPlay) {
				XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex),
						0, 0,
						m_bPlayLoop, this);
			} else {
				long timeDelay = 500;

				// Start play from first sentence
				m_nNextReadIndex = 0;
				readAndSetVoiceFile(sVoiceID, timeDelay);

				if (mDelayedReadHandler != null) {
					mDelayedReadHandler.removeCallbacks(delayedRead);
					mDelayedReadHandler = null;
				}

				mDelayedReadHandler = new Handler();
				mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
			}
		}
	}

	private OnClickListener clickPlayLoop = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int iResId;

			// Turning the loop off also ends a looping single voice through restorePlayLoopIcon.
			// The new state is passed on to the service so that background playback follows it.
			if (m_bPlayLoop) {
				restorePlayLoopIcon();

				iResId = R.drawable.word_detail_unloop_status;
				m_bPlayLoop = false;
			} else {
				iResId = R.drawable.word_detail_loop_status;
				m_bPlayLoop = true;
			}

			btnPlayLoop.setBackgroundResource(iResId);

			// When background play is supported,
			// call background media player to let it know "Loop Play" is changed.
			if (XYWordUtilities.m_bBackgroundPlay) {
				if (XYWordUtilities.playMusicService != null)
					XYWordUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
			}
		}
	};

	private OnClickListener clickPrev = new OnClickListener() {
		@Override
		public void onClick(View v) {
			doClickPrev();
		}
	};

	/**
	 * Prev and Next move within arrayWord and re-render with a slide animation, 1 from the left
	 * and 2 from the right. At either end they do nothing.
	 */
	private void doClickPrev() {
		if (m_iCurIndex > 0) {
			m_iCurIndex--;
			showWordDetail(m_iCurIndex, 0, 1);
		}
	}

	private OnClickListener clickNext = new OnClickListener() {
		@Override
		public void onClick(View v) {
			doClickNext();
		}
	};

	private void doClickNext() {
		if (m_iCurIndex < arrayWord.size() - 1) {
			m_iCurIndex++;
			showWordDetail(m_iCurIndex, 0, 2);
		}
	}

	private OnClickListener clickPlaySpeed = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int iPlaySpeed = XYWordUtilities.m_iReadSpeed;
			int iNewPlaySpeed;

			// Switch between 0.5x to 1.2x
			switch (iPlaySpeed) {
				case 0: // 1.2x -> 1x
					iNewPlaySpeed = 1;
					break;
				case 2: // 0.85x -> 0.7x
					iNewPlaySpeed = 3;
					break;
				case 3: // 0.7x -> 0.5x
					iNewPlaySpeed = 4;
					break;
				case 4: // 0.5x -> 1.2x
					iNewPlaySpeed = 0;
					break;
				default: // 1x -> 0.85x
					iNewPlaySpeed = 2;
					break;
			}

			XYWordUtilities.m_iReadSpeed = iNewPlaySpeed;

			// Update button image
			setPlaySpeedButtonImage(iNewPlaySpeed);

			// Save to settings
			SharedPreferences.Editor settings = getActivity()
					.getSharedPreferences("AppPrefsFile", 0).edit();
			settings.putInt("PlaySoundSpeed", iNewPlaySpeed);
			settings.apply();
		}
	};

	/**
	 * Maps a speed code to its button image. Codes 0, 2, 3 and 4 have their own images, and every
	 * other code, including 1, shows the 1x image.
	 */
	private void setPlaySpeedButtonImage(int iPlaySpeed) {
		int iResId;
		switch (iPlaySpeed) {
			case 0:
				iResId = R.drawable.word_detail_speed_120x;
				break;
			case 2:
				iResId = R.drawable.word_detail_speed_085x;
				break;
			case 3:
				iResId = R.drawable.word_detail_speed_070x;
				break;
			case 4:
				iResId = R.drawable.word_detail_speed_050x;
				break;
			default:
				iResId = R.drawable.word_detail_speed_1x;
				break;
		}
		btnPlaySpeed.setBackground(saveActivity.getResources().getDrawable(iResId));
	}

	/**
	 * Only acts while the stop icon is shown for a single looping voice. It stops that audio and
	 * puts the loop icon back.
	 */
	private void restorePlayLoopIcon() {
		if (m_bShowStopIconOnPlayLoopButton) {
			m_bShowStopIconOnPlayLoopButton = false;
			XYWordUtilities.stopAudio();
			btnPlayLoop.setBackgroundResource(R.drawable.word_detail_loop_status);
		}
	}

	private void clickReadWord() {

	}

	private void clickReadDetail() {

	}

	/**
	 * Toggles the word in the current bookmark table. The stored translation is the brief
	 * translation passed through removeTextInParenthesis with 12. The page is not re-rendered
	 * here, so the new state shows on the next render.
	 */
	private void clickBookmark() {
		UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
		if (m_bWordInBookmark) {
			myDataAccess.removeItemFromBookmark(
					XYWordUtilities.m_CurBookmark.get_sTable(),
					m_curWordData.get_sWord(),
					m_curWordData.get_iWordNumber());
			m_bWordInBookmark = false;
		} else {
			String sTranslation = XYWordUtilities.removeTextInParenthesis(
					getActivity(),
					m_curWordData.get_sBriefTranslation(),
					12);
			myDataAccess.addItemToBookmark(
					XYWordUtilities.m_CurBookmark.get_sTable(),
					m_curWordData.get_sWord(), sTranslation,
					m_curWordData.get_iWordNumber());
			m_bWordInBookmark = true;
		}
	}

	/**
	 * Keeps the activity for later use. Everything that reads saveActivity depends on this running
	 * first.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		saveActivity = activity;
	}

	/**
	 * Runs when local playback finishes and decides what plays next. Sentence sequences repeat
	 * each sentence, then advance, then repeat the whole word, then move to the next word or
	 * lesson. The combined sound repeats and then moves on. A single voice loops only when loop
	 * play is on. If no branch queues more work, bJobDone stays true and everything stops.
	 */
	private OnCompletionListener finishPlaying = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer m) {
			Boolean bJobDone = true;

			// The volume is restored first, because the next file may or may not ask for an
			// adjusted volume.
			restoreVolume();

			if (m_nNextReadIndex != -1) // Read all sentence is processing,
			// check whether we need to repeat
			// sencentce or not
			{
				// Example with 2 reads per sentence and 2 sentences: the first completion counts 1
				// and replays sentence 0. The second resets the count and plays sentence 1. Two
				// more completions reach the end of the list.
				m_iWordSentReadingTimes++;
				if (m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes) {
					// Clear previous handler
					if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}

					// Repeat current sentence
					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead,
							XYWordUtilities.m_readAllTimeDelay);

					bJobDone = false;
				} else {
					m_iWordSentReadingTimes = 0;

					m_nNextReadIndex++;
					if (m_nNextReadIndex < arrayReadIndex.size()) {
						String[] listItem = OtekLib.OtekStringSplit(
								arrayReadIndex.get(m_nNextReadIndex), ";;");
						String sVoiceID = listItem[0];
						if (listItem.length > 1) {
							String sTableID = listItem[1];

							highlightSentence(sTableID);
							scrollToTable(sTableID, 0);
						}

						readAndSetVoiceFile(sVoiceID,
								XYWordUtilities.m_readAllTimeDelay);

						// Clear previous handler
						if (mDelayedReadHandler != null) {
							mDelayedReadHandler.removeCallbacks(delayedRead);
							mDelayedReadHandler = null;
						}

						// Read next sentence
						mDelayedReadHandler = new Handler();
						mDelayedReadHandler.postDelayed(delayedRead,
								XYWordUtilities.m_readAllTimeDelay);

						bJobDone = false;
					} else {
						// The end of the list is reached. Loop play restarts at sentence 0, with
						// an extra 500 ms pause, without limit.
						m_iUnitReadintTimes++;

						if (m_bPlayLoop) // Play Loop
						{
							String[] listItem = OtekLib.OtekStringSplit(
									arrayReadIndex.get(0), ";;");
							String sVoiceID = listItem[0];
							readAndSetVoiceFile(sVoiceID,
									XYWordUtilities.m_readAllTimeDelay + 500);

							if (listItem.length > 1) {
								String sTableID = listItem[1];
								highlightSentence(sTableID);

								scrollToTable(sTableID, 0);
							}

							m_nNextReadIndex = 0;

							if (mDelayedReadHandler != null) {
								mDelayedReadHandler
										.removeCallbacks(delayedRead);
								mDelayedReadHandler = null;
							}

							mDelayedReadHandler = new Handler();
							mDelayedReadHandler.postDelayed(delayedRead,
									XYWordUtilities.m_readAllTimeDelay + 500);

							bJobDone = false;
						} else {
							// Check unit readintg times is exceeded or not

							if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
								String[] listItem = OtekLib.OtekStringSplit(
										arrayReadIndex.get(0), ";;");
								String sVoiceID = listItem[0];
								readAndSetVoiceFile(sVoiceID,
										XYWordUtilities.m_readAllTimeDelay + 500);

								if (listItem.length > 1) {
									String sTableID = listItem[1];
									highlightSentence(sTableID);

									scrollToTable(sTableID, 0);
								}

								m_nNextReadIndex = 0;

								if (mDelayedReadHandler != null) {
									mDelayedReadHandler
											.removeCallbacks(delayedRead);
									mDelayedReadHandler = null;
								}

								mDelayedReadHandler = new Handler();
								mDelayedReadHandler
										.postDelayed(
												delayedRead,
												XYWordUtilities.m_readAllTimeDelay + 500);

								bJobDone = false;
							} else {
								m_iUnitReadintTimes = 0;

								// Read end, try to read next word
								if (m_iCurIndex < arrayWord.size() - 1) {
									m_iCurIndex++;
									showWordDetail(m_iCurIndex, 1, 2);
									bJobDone = false;
								} else {
									// Read end, try to read next lesson

									if (m_iContentSource == 1) // Read from
									// lesson index
									// page
									{
										if (XYWordUtilities.m_bAutoRecyclePlay) {
											m_iCurIndex = 0;

											showWordDetail(m_iCurIndex, 1, 2);
											bJobDone = false;
										} else if (XYWordUtilities.m_bAutoPlayNext) {
											// Reading stops before the lesson change. If no next
											// lesson is available, bJobDone stays true and the
											// final cleanup runs.
											stopAllAudioActions(true);

											boolean bResult = selectNextLesson(1);
											if (bResult) {
												bJobDone = false;
											}
										}
									} else {
										m_nNextReadIndex = -1;
									}
								}
							}
						}
					}
				}
			} else // Check whether it is "read all" or one by one, if it is
			// "read all", then switch next word
			{
				// Combined-sound mode repeats the same sound, with loop play or up to the unit
				// count, then advances with mode 2. Unlike sentence mode, the last word recycles
				// or goes to the next lesson whatever the content source. An empty sound ID leaves
				// bJobDone true.
				if (m_bReadCombinedWordSound) {
					m_iUnitReadintTimes++;

					if (m_bPlayLoop) // Play Loop
					{
						wordDetailView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

						String sVoiceID = m_curWordData.get_sCombinedWordSound();
						if (sVoiceID.length() > 0) {
							// Repeat combined sound
							long timeDelay = XYWordUtilities.m_readAllTimeDelay + 500;
							readAndSetVoiceFile(sVoiceID, timeDelay);

							// Clear previous handler
							if (mDelayedReadHandler != null) {
								mDelayedReadHandler.removeCallbacks(delayedRead);
								mDelayedReadHandler = null;
							}

							mDelayedReadHandler = new Handler();
							mDelayedReadHandler.postDelayed(delayedRead, timeDelay);

							bJobDone = false;
						}
					} else {
						// Check unit readintg times is exceeded or not
						if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
							wordDetailView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

							String sVoiceID = m_curWordData.get_sCombinedWordSound();
							if (sVoiceID.length() > 0) {
								// Repeat combined sound
								long timeDelay = XYWordUtilities.m_readAllTimeDelay + 500;
								readAndSetVoiceFile(sVoiceID, timeDelay);

								// Clear previous handler
								if (mDelayedReadHandler != null) {
									mDelayedReadHandler.removeCallbacks(delayedRead);
									mDelayedReadHandler = null;
								}

								mDelayedReadHandler = new Handler();
								mDelayedReadHandler.postDelayed(delayedRead, timeDelay);

								bJobDone = false;
							}
						} else {
							m_iUnitReadintTimes = 0;

							stopAllAudioActions(true);

							if (m_iCurIndex < arrayWord.size() - 1) {
								m_iCurIndex++;

								showWordDetail(m_iCurIndex, 2, 2);
								bJobDone = false;
							} else {
								// Read end, try to read next lesson

								if (XYWordUtilities.m_bAutoRecyclePlay) {
									m_iCurIndex = 0;

									showWordDetail(m_iCurIndex, 2, 1);
									bJobDone = false;
								} else if (XYWordUtilities.m_bAutoPlayNext) {
									boolean bResult = selectNextLesson(2);
									if (bResult) {
										bJobDone = false;
									}
								}
							}
						}
					}
				} else if (m_bPlayLoop) {
					// Clear previous handler
					if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}

					// Read the same sound again
					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead,
							XYWordUtilities.m_readAllTimeDelay);
					bJobDone = false;
				}
			}

			if (bJobDone) {
				stopAllAudioActions(true);
				updateButtonStatusAfterFinishPlaying();
			}
		}
	};

	// arg1: 1 -- swipe left, 2 -- swipe right
	@SuppressLint("HandlerLeak")
	Handler swipeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				swipeLeft();
			} else if (msg.arg1 == 2) {
				swipeRight();
			}
		}
	};

	private void swipeLeft() {
		if (m_iCurIndex < arrayWord.size() - 1) {
			doClickNext();
		}
	}

	private void swipeRight() {
		if (m_iCurIndex > 0) {
			doClickPrev();
		}
	}

	private int doGoNext(boolean bReadAfterShow) {
		int iNewIndex = -1;

		return iNewIndex;
	}

	private int doGoPrev(boolean bReadAfterShow) {
		int iNewIndex = -1;

		return iNewIndex;
	}

	/**
	 * Moves to the next word after a delay when the current word has nothing to read. After the
	 * last word the read ends as in passData.
	 */
	class ShowNextWordRunnable implements Runnable {
		/**
		 * Reading mode handed on to showWordDetail: 1 for read all, 2 for combined sound.
		 */
		private int iReadAllAfterShow;

		public ShowNextWordRunnable(int iReadAllAfterShow) {
			this.iReadAllAfterShow = iReadAllAfterShow;
		}

		public void run() {
			if (m_iCurIndex < arrayWord.size() - 1) {
				m_iCurIndex++;
				showWordDetail(m_iCurIndex, iReadAllAfterShow, 2);
			} else {
				// Read end, try to read next lesson (read-all only from the lesson index page)
				stopAllAudioActions(true);

				// Combined-sound mode (2) continues past the last word from any source, and
				// read-all only from source 1. Recycling returns to index 0 with a slide from the
				// left.
				if (iReadAllAfterShow == 2 || m_iContentSource == 1) {
					if (XYWordUtilities.m_bAutoRecyclePlay) {
						m_iCurIndex = 0;

						showWordDetail(m_iCurIndex, iReadAllAfterShow, 1);
					} else if (XYWordUtilities.m_bAutoPlayNext) {
						selectNextLesson(iReadAllAfterShow);
					}
				}
			}
		}
	}

	// iReadAllAfterShow: 0 -- no reading, 1 -- read all, 2 -- read combined sound
	// iAnimation: 1 -- slide in from left, 2 -- slide in from right
	protected void showWordDetail(int iItemIndex, int iReadAllAfterShow, int iAnimation) {
		String ss;

		// Stopping first cancels timers left from the previous word, so they can't play or advance
		// after the page changes.
		stopAllAudioActions(true);

		if (iAnimation == 2) {
			Animation anim1 = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
					R.anim.slide_in_right);
			wordDetailView.startAnimation(anim1);
		} else if (iAnimation == 1) {
			Animation anim1 = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
					R.anim.slide_in_left);
			wordDetailView.startAnimation(anim1);
		}

		ss = arrayWord.get(iItemIndex);
		// Precondition: the entry must contain "^^" followed by an integer, or the split or parse
		// throws. For example, "apple^^123" gives word number 123.
		int iWordNumber = Integer.parseInt(OtekLib.OtekStringSplit(ss, "^^")[1]);

		int iKnowStatus = 0;
		m_curWordData.set_iKnowStatus(iKnowStatus);

		Boolean bWordDataFound = false;
		m_sRootDescription = "";

		XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
		// A result other than -1 means the word was found.
		if (myDataAccess.readWordData(iWordNumber, m_curWordData,
				XYWordUtilities.m_iPhonetType, 1) != -1) {
			if (m_curWordData.get_sComparison().length() > 0) {
				m_curWordData.set_sComparison(myDataAccess
						.getWordsComparisonData(m_curWordData.get_sComparison()));
			}

			// Only table values shorter than 50 characters are passed to getWordTableData and
			// replaced by its result. Longer values are kept as they are.
			if ((m_curWordData.get_sTableData().length() > 0) && (m_curWordData.get_sTableData().length() < 50)) {
				m_curWordData.set_sTableData(myDataAccess.getWordTableData(m_curWordData.get_sTableData()));
			}

			iKnowStatus = 0;
			m_curWordData.set_iKnowStatus(iKnowStatus);

			// Read root description from databse
			if (XYWordUtilities.m_bWordDetailHasRootDescription) {
				SubGroupData subGroupData = new SubGroupData();

				myDataAccess.readSubgroupData(m_curWordData.get_iSubGroup(),
						subGroupData);
				m_sRootDescription = subGroupData.get_sDetail();
			}

			bWordDataFound = true;
		}

		// The user data is applied only when the word was found. The memorized state comes from
		// filtering this one number with status 1, bookmark membership from a positive
		// ifItemInBookmark code, and the note from "MyDatas.sqlite". Otherwise the page and
		// arrayReadIndex keep their previous content and only the labels below change.
		if (bWordDataFound) {
			UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

			List<Integer> arrayWordNumber2 = new ArrayList<Integer>();
			List<MemorizeWordData> arrayFilteredWord = new ArrayList<MemorizeWordData>();
			arrayWordNumber2.add(m_curWordData.get_iWordNumber());
			userDataAccess.filterWordsWithMemorizeStatus(arrayWordNumber2,
					1, arrayFilteredWord);
			if (arrayFilteredWord.size() > 0)
				m_curWordData.set_iKnowStatus(1);

			// Check if word is in bookmark
			int iRetCode = userDataAccess.ifItemInBookmark(
					XYWordUtilities.m_CurBookmark.get_sTable(),
					m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());

			// Read "My Note" from database
			if (XYWordUtilities.m_bSupportMyNode) {
				UserDataAccess userDataAccessMyNote = new UserDataAccess(
						saveActivity, "MyDatas.sqlite");

				MyNoteData noteData = new MyNoteData();
				userDataAccessMyNote.readMyNoteData(
						m_curWordData.get_iWordNumber(), noteData);
				m_curWordData.set_sMyNote(noteData.sNote);
			}

			if (iRetCode > 0) {
				m_bWordInBookmark = true;
			} else {
				m_bWordInBookmark = false;
			}

			showDetailContent(1);
		}

		if (m_curWordData.get_iKnowStatus() != 0) {
			ss = getActivity().getString(R.string.MemorizedKey);
		} else {
			ss = getActivity().getString(R.string.UnmemorizedKey);
		}
		ss = String.format("%s%s",
				getActivity().getString(R.string.MemorizeStatusKey), ss);
		labelMemorizeStatus.setText(ss);

		// The counter is one-based, for example "3/10" for index 2 of 10. Prev and Next are
		// disabled at the ends.
		ss = String.format("%d/%d", m_iCurIndex + 1, arrayWord.size());
		labelWordNumber.setText(ss);

		if (m_iCurIndex > 0) {
			btnPrev.setEnabled(true);
		} else {
			btnPrev.setEnabled(false);
		}

		if (m_iCurIndex < arrayWord.size() - 1) {
			btnNext.setEnabled(true);
		} else {
			btnNext.setEnabled(false);
		}

		// showDetailContent has already refilled arrayReadIndex at this point. Read-all starts
		// after m_readAllTimeDelay + 500 ms, or, if there is nothing to read, ShowNextWordRunnable
		// moves on after 1000 ms. Mode 2 does the same with the combined sound ID.
		if (iReadAllAfterShow != 0) {
			if (iReadAllAfterShow == 1) {
				if (arrayReadIndex.size() > 0) {
					// Clear previous handler
					if (mDelayedReadAllHandler != null) {
						mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
						mDelayedReadAllHandler = null;
					}

					mDelayedReadAllHandler = new Handler();
					mDelayedReadAllHandler.postDelayed(delayedReadAll, XYWordUtilities.m_readAllTimeDelay + 500);
				} else {
					ShowNextWordRunnable delayedShowNextWord = new ShowNextWordRunnable(1);

					mDelayedShowNextWordHandler = new Handler();
					mDelayedShowNextWordHandler.postDelayed(delayedShowNextWord, 1000);
				}
			} else {
				if (m_curWordData.get_sCombinedWordSound().length() > 0) {
					if (mDelayedReadAll_ExplainHandler != null) {
						mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
						mDelayedReadAll_ExplainHandler = null;
					}

					mDelayedReadAll_ExplainHandler = new Handler();
					mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay + 500);
				} else {
					ShowNextWordRunnable delayedShowNextWord = new ShowNextWordRunnable(2);

					mDelayedShowNextWordHandler = new Handler();
					mDelayedShowNextWordHandler.postDelayed(delayedShowNextWord, 1000);
				}
			}
		}
	}

	/**
	 * Builds the derivatives view: the word as a heading, then a tense block where each "||"
	 * becomes a line break, then the derivative block when derivatives exist.
	 */
	protected String generateDerivativesHtml(WordDetailData curWordData) {
		String ss;
		StringBuilder sWebContent = new StringBuilder("");

		// Display word
		sWebContent.append("<span class=\"W1\">");
		sWebContent.append(curWordData.get_sWord());
		sWebContent.append("</span><br/><br/>");

		// Generate tense
		if (curWordData.get_sTense().length() > 0) {
			ss = curWordData.get_sTense().replace("||", "<br/>");

			sWebContent.append("<span class=\"icon_show\">");
			sWebContent.append(getActivity().getString(R.string.TenseKey));
			sWebContent.append("</span><br/>");
			sWebContent.append("<span class=\"derivatives\">");
			sWebContent.append(ss);
			sWebContent.append("</span><br/>");
		}

		if (curWordData.get_sDerivative().length() > 0) {
			// Generate subtemplate for vendor derivatives
			ss = generateDerivativesSubHtml(curWordData.get_sDerivative());
			sWebContent.append(ss);
		}

		ss = sWebContent.toString();
		return ss;
	}

	/**
	 * Both lists are split on "||" and empty parts are skipped. Items are joined with a line break
	 * or with ", " depending on bSeperateLinesForSynonymAntonym, so "big||large" becomes "big,
	 * large". Each non-empty list fills the shared template's %header and %text.
	 */
	protected String generateSynonymAntonymSubHtml(String sSynonyms, String sAntonyms) {
		String ss, ss2;
		String sSynonymSubHtml, sAntonymSubHtml;
		String[] listItem;

		String sTemplate = OtekLib.getTextFromFileInResource("templates/dict-derivative-template.htm", getActivity());
		StringBuilder sWebContent = new StringBuilder("");

		if (sSynonyms.length() > 0) {
			sSynonymSubHtml = sTemplate.replace("%header",
					getActivity().getString(R.string.SynonymKey));

			listItem = sSynonyms.split("\\|\\|");
			ss = "";
			for (int index = 0; index < listItem.length; index++) {
				ss2 = listItem[index];
				if (ss2.length() > 0) {
					ss2 = replaceDoubleSemicoln(ss2);
					ss2 = replaceDoubleParenthesis(ss2);

					if (index > 0) {
						if (XYWordUtilities.bSeperateLinesForSynonymAntonym)
							ss += "<br/>";
						else
							ss += ", ";
					}

					ss += ss2;
				}
			}

			// Convert to derivatives tag style
			ss = String.format("<span class=\"derivatives\">%s</span>", ss);
			sSynonymSubHtml = sSynonymSubHtml.replace("%text", ss);

			sWebContent.append(sSynonymSubHtml);
		}

		if (sAntonyms.length() > 0) {
			sAntonymSubHtml = sTemplate.replace("%header",
					getActivity().getString(R.string.AntonymKey));

			listItem = sAntonyms.split("\\|\\|");
			ss = "";
			for (int index = 0; index < listItem.length; index++) {
				ss2 = listItem[index];
				if (ss2.length() > 0) {
					ss2 = replaceDoubleSemicoln(ss2);
					ss2 = replaceDoubleParenthesis(ss2);

					if (index > 0) {
						if (XYWordUtilities.bSeperateLinesForSynonymAntonym)
							ss += "<br/>";
						else
							ss += ", ";
					}

					ss += ss2;
				}
			}

			// Convert to derivatives tag style
			ss = String.format("<span class=\"derivatives\">%s</span>", ss);
			sAntonymSubHtml = sAntonymSubHtml.replace("%text", ss);

			sWebContent.append(sAntonymSubHtml);
		}

		return sWebContent.toString();
	}

	/**
	 * Each "||" item has the form "phrase^^translation^^example^^exampleTranslation", with "$$"
	 * turned into two spaces. For example, "run out^^x" gives the phrase span, the translation
	 * span and a line break. An item with no "^^" is shown as a single derivatives span. Items are
	 * separated by line breaks.
	 */
	protected String generateDerivativesSubHtml(String sDerivatives) {
		String ss, ss2;
		String sTranslation;
		int index;
		String sSubHtml;

		String sTemplate = OtekLib.getTextFromFileInResource("templates/dict-derivative-template.htm", getActivity());
		sSubHtml = sTemplate.replace("%header",
				getActivity().getString(R.string.VendorDerivativeKey));

		StringBuilder sWebContent = new StringBuilder("");

		String[] listItem = sDerivatives.split("\\|\\|");
		for (index = 0; index < listItem.length; index++) {
			if (index > 0) {
				sWebContent.append("<br/>");
			}

			String[] subListItem = listItem[index].replace("$$", "  ").split("\\^\\^");
			ss2 = subListItem[0];

			ss2 = replaceDoubleSemicoln(ss2);
			ss2 = replaceDoubleParenthesis(ss2);

			if (subListItem.length > 1) {
				sTranslation = subListItem[1];

				if (ss2.length() > 0) {
					sWebContent.append("<span class='phrase'>");
					sWebContent.append(ss2);
					sWebContent.append("</span>");
					sWebContent.append("&nbsp;&nbsp;");
				}

				if (sTranslation.length() > 0) {
					sWebContent.append("<span class=\"TWOBYTEW6\">");
					sWebContent.append(sTranslation);
					sWebContent.append("</span>");
				}

				if (ss2.length() > 0 || sTranslation.length() > 0)
					sWebContent.append("<br/>");

				if (subListItem.length > 2) {
					ss2 = subListItem[2];

					if (ss2.length() > 0) {
						sWebContent.append("<span class=\"eng_example\">");
						sWebContent.append(ss2);
						sWebContent.append("</span><br/>");
					}
				}

				if (subListItem.length > 3) {
					sTranslation = subListItem[3];

					if (sTranslation.length() > 0) {
						sWebContent.append("<span class=\"TWOBYTEW6\">");
						sWebContent.append(sTranslation);
						sWebContent.append("</span>");
					}
				}
			} else {
				sWebContent.append("<span class=\"derivatives\">");
				sWebContent.append(ss2);
				sWebContent.append("</span>");
			}
		}

		sSubHtml = sSubHtml.replace("%text", sWebContent);

		ss = sSubHtml.toString();
		return ss;
	}

	/**
	 * "];;" is replaced first so a bracket keeps a single space. Remaining ";;" become two spaces,
	 * so "[n.];;run" gives "[n.] run" and "a;;b" gives "a  b".
	 */
	String replaceDoubleSemicoln(String sText) {
		sText = sText.replace("];;", "] ");
		sText = sText.replace(" ;;", "  ");
		return sText.replace(";;", "  ");
	}

	/**
	 * Text between "((" and "))" is shown in a dark red font. The two markers are replaced
	 * independently, without checking that they pair up.
	 */
	String replaceDoubleParenthesis(String sText) {
		return sText.replace("((", "<font color='#660000'>").replace("))", "</font>");
	}

	/**
	 * Examples are separated by "$$", each in the form "source##translation##audio", with "%%"
	 * separating lines in every part. Each source line that has audio gets a decoded voice code
	 * and, when arrayVoiceID is given, an entry "voice;;tableID". The table ID is the word with
	 * spaces, ";" and "," turned into "_", then "-table-" and the list size before adding, for
	 * example "take_off-table-0".
	 */
	protected String getHtmlFromExampleList(String sWord, String sExampleList,
			int iEncodeType, List<String> arrayVoiceID) {
		String[] arrayExample = null;

		StringBuilder sWebContent = new StringBuilder("");

		arrayExample = sExampleList.split("\\$\\$");
		String sExampleSourceTempate = OtekLib.getTextFromFileInResource(
				"templates/dict-example-source-template.htm", getActivity());

		String sExampleTransTemplate = OtekLib.getTextFromFileInResource(
				"templates/dict-example-trans-template.htm", getActivity());

		for (int exampleIndex = 0; exampleIndex < arrayExample.length; exampleIndex++) {
			sWebContent.append("<table class='main_style' width='100%' id='%tableid'><tr><td valign='top'>");

			String ss2 = arrayExample[exampleIndex];

			// Check ## for voice file name
			String[] subsubListItem = ss2.split("##");

			String[] listExampleAudio = null;
			if (subsubListItem.length > 2) {
				String ss = subsubListItem[2];

				listExampleAudio = ss.split("%%");
			}

			ss2 = subsubListItem[0]; // Source text
			String[] listExampleSource = ss2.split("%%");

			String[] listExampleTrans = new String[0];
			if (subsubListItem.length > 1) {
				ss2 = subsubListItem[1]; // Translated text
				listExampleTrans = ss2.split("%%");
			}

			// First show original text, then show translation
			for (int sourceIndex = 0; sourceIndex < listExampleSource.length; sourceIndex++) {
				String sSubHtml;

				ss2 = listExampleSource[sourceIndex];
				ss2 = replaceDoubleParenthesis(ss2);

				String sVoiceCode = "";
				if (listExampleAudio != null) // It has audio file for first
												// example
				{
					if (listExampleAudio.length > sourceIndex)
						sVoiceCode = listExampleAudio[sourceIndex];
				}

				sSubHtml = sExampleSourceTempate.replace("%example", ss2);

				String sTableID = "";
				if (sVoiceCode.length() > 0) {
					sVoiceCode = XYWordUtilities.decodeVoiceID(sVoiceCode,
							iEncodeType);

					if (arrayVoiceID != null) {
						String ss = sWord.replace(" ", "_");
						ss = ss.replace(";", "_");
						ss = ss.replace(",", "_");

						sTableID = String.format("%s-table-%d", ss,
								arrayVoiceID.size());
						String sKey = String.format("%s;;%s", sVoiceCode,
								sTableID);
						arrayVoiceID.add(sKey);
					}

					sSubHtml = sSubHtml.replace("%vid", sVoiceCode);
					sSubHtml = sSubHtml.replace("%voicevisible",
							"margin-right: 8px;");
				} else {
					sSubHtml = sSubHtml.replace("%voicevisible", "display:none"); // Not
																					// visible
																					// for
																					// speaker
																					// icon
				}

				// %tableid is filled only at the first source line, so the table takes the ID of
				// the first line, or an empty ID if that line has no audio. Replacing across the
				// whole builder touches only this example, because earlier ones were already
				// filled.
				if (sourceIndex == 0) {
					String stemp = sWebContent.toString().replace("%tableid",
							sTableID);
					sWebContent.setLength(0);
					sWebContent = new StringBuilder("");
					sWebContent.append(stemp);
				}

				if (sourceIndex > 0)
					sWebContent.append("<br/>");

				sWebContent.append(sSubHtml);
			}

			// Multi-line examples put the translation on a new line. A single source line with a
			// single translation joins them with " / ".
			if ((listExampleSource.length > 1) || (listExampleTrans.length > 1))
				sWebContent.append("<br/>");
			else
				sWebContent.append("&nbsp;/&nbsp;");

			for (int transIndex = 0; transIndex < listExampleTrans.length; transIndex++) {
				String sSubHtml;

				ss2 = listExampleTrans[transIndex];
				ss2 = replaceDoubleParenthesis(ss2);
				ss2 = ss2.replace("<ENGSPAN>", "<span class='engspan'>");

				sSubHtml = sExampleTransTemplate.replace("%translation", ss2);

				if (transIndex > 0)
					sWebContent.append("<br/>");

				sWebContent.append(sSubHtml);
			}

			sWebContent.append("</td></tr></table>\n");
		}

		String sHtml = sWebContent.toString();
		return sHtml;
	}

	protected String generateSynAntonymHtml(WordDetailData curWordData) {
		String s;

		s = curWordData.get_sWord();
		String ss = generateSynonymAntonymSubHtml(curWordData.get_sSynonym(),
				curWordData.get_sAntonym());

		return "<span class=\"W1\">" + s + "</span><br/><br/>" + ss;
	}

	// iContentType: 1 -- word detail, 2 -- derivatives, 3 -- synonyms and antonyms
	protected void showDetailContent(int iContentType) {
		String ss;
		OtekLib myLib = new OtekLib(saveActivity);

		StringBuilder sWebContent = new StringBuilder("");
		StringBuilder sSubHtml = new StringBuilder("");

		wordDetailView.invalidate(); // Avoid previous wrong information when
										// switch quickly

		int iWebContentRightMargin = kWebContentRightMargin;

		if (XYWordUtilities.m_bWordDetailWebContentWithRighIndicatorWidth) {
			iWebContentRightMargin += Integer.parseInt("12");
		}

		String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_ScreenWidth, -1,
				XYWordUtilities.m_iFontSize, kWebContentLeftMargin,
				iWebContentRightMargin, kWebContentTopMargin, 20, "templates/header-template.htm",
				"dictstyle", "dictionary_bkground.png", "");
		sWebContent.append(sHtmlHead);

		String sTemplate = OtekLib.getTextFromFileInResource("templates/dict-top-template.htm", getActivity());
		String sWordDetailLink = String.format(
				"<a href='show:detail' class='TOPLINK'>%s</a>",
				getActivity().getString(R.string.WordDetailKey));
		String sDerivativeLink = String.format(
				"<a href='show:derivatives' class='TOPLINK'>%s</a>",
				getActivity().getString(R.string.DerivativesKey));
		String sSynAntonymLink = String.format(
				"<a href='show:symant' class='TOPLINK'>%s</a>",
				getActivity().getString(R.string.SynAntonymKey));

		if (iContentType == 1
				&& !XYWordUtilities.bShowWordDetailWithDerivative) {
			if ((m_curWordData.get_sDerivative().length() > 0)
					|| (m_curWordData.get_sTense().length() > 0)) {
				sSubHtml.append(sDerivativeLink);
			}

			// Add link for synonym and antonym
			if ((m_curWordData.get_sSynonym().length() > 0)
					|| (m_curWordData.get_sAntonym().length() > 0)) {
				if (sSubHtml.toString().length() > 0)
					sSubHtml.append("&nbsp;&nbsp;");

				sSubHtml.append(sSynAntonymLink);
			}
		}
		if (iContentType == 2) {
			sSubHtml.append(sWordDetailLink);

			// Add link for synonym and antonym
			if ((m_curWordData.get_sSynonym().length() > 0)
					|| (m_curWordData.get_sAntonym().length() > 0)) {
				if (sSubHtml.toString().length() > 0)
					sSubHtml.append("&nbsp;&nbsp;");

				sSubHtml.append(sSynAntonymLink);
			}
		}
		if (iContentType == 3) {
			sSubHtml.append(sWordDetailLink);

			// Add link for derivatives
			if ((m_curWordData.get_sDerivative().length() > 0)
					|| (m_curWordData.get_sTense().length() > 0)) {
				sSubHtml.append("&nbsp;&nbsp;");

				sSubHtml.append(sDerivativeLink);
			}
		}

		if (sSubHtml.length() > 0) {
			ss = sTemplate.replace("%links", sSubHtml);

			sWebContent.append(ss);
		}

		// Show word detail and content
		if (iContentType == 1) {
			XYWordUtilities myUtilities = new XYWordUtilities();
			// arrayReadIndex is refilled only for view 1, so switching to derivatives or synonyms
			// keeps the sentence list of the detail view.
			arrayReadIndex.clear();

			ss = myUtilities.generateWordDetailHtml(saveActivity, m_curWordData,
					m_bWordInBookmark,
					m_bShowBookmarkControl, m_bShowSubgroupTitle,
					arrayReadIndex, 0, 1, true,
					XYWordUtilities.bShowWordDetailWithDerivative, false, -1,
					m_sRootDescription, XYWordUtilities.m_bReadWordTranslation,
					XYWordUtilities.m_bPhonetIncludeSyllable,
					XYWordUtilities.m_bSupportMyNode);
			sWebContent.append(ss);
		}

		if (iContentType == 2) {
			ss = generateDerivativesHtml(m_curWordData);
			sWebContent.append(ss);
		}

		if (iContentType == 3) {
			ss = generateSynAntonymHtml(m_curWordData);
			sWebContent.append(ss);
		}

		sWebContent.append("</body></html>");

		wordDetailView.clearCache(true);
		wordDetailView.loadDataWithBaseURL("file:///android_asset/",
				sWebContent.toString(), "text/html", "utf-8", null);
	}

	/**
	 * The handler field is nulled first, so code testing for pending reads sees none once playback
	 * starts. The completion listener is set on every play, so finishPlaying receives the end of
	 * this file.
	 */
	private Runnable delayedRead = new Runnable() {
		@Override
		public void run() {
			// Clear previous handler
			if (mDelayedReadHandler != null) {
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}

			adjustVolume();

			XYWordUtilities.setAudioCompletionListener(finishPlaying);
			XYWordUtilities.playAudio();
		}
	};

	// Result: Voice file ready to play
	// Return: Full pathname
	private String readAndSetVoiceFile(String sVoiceID, long timeDelayToRead) {
		String sFilePathName = "";
		String sRealVoiceID = "";
		String[] listItem = OtekLib.OtekStringSplit(sVoiceID, ";");
		sRealVoiceID = listItem[0];
		if (listItem.length > 1) {
			m_bAdjustVolume = true;
		} else {
			m_bAdjustVolume = false;
		}

		XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
		myDataAccess.getVoiceData(sRealVoiceID, 1, "word_audio_file.mp3"); // Generate
																			// temp
																			// file

		XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true, timeDelayToRead);

		sFilePathName = XYWordUtilities.FILE_PATH + "word_audio_file.mp3";
		return sFilePathName;
	}

	// -- Clear flags related to display reading
	protected void stopAllAudioActions(boolean bAlsoStopBackgroundAudio) {
		if(getActivity() == null || getActivity().getWindow() == null)
			return;

		restoreVolume();

		saveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		restorePlayLoopIcon();

		// Clear previous timer
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}

		if (mDelayedReadAllHandler != null) {
			mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
			mDelayedReadAllHandler = null;
		}

		if (mDelayedReadAll_ExplainHandler != null) {
			mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
			mDelayedReadAll_ExplainHandler = null;
		}

		if (bAlsoStopBackgroundAudio) {
			if (mDelayedShowNextWordHandler != null) {
				mDelayedShowNextWordHandler.removeCallbacksAndMessages(null);
				mDelayedShowNextWordHandler = null;
			}

			if (XYWordUtilities.playMusicService != null) {
				XYWordUtilities.playMusicService.stopAllAudioActions();
			}
		}

		XYWordUtilities.stopAudio();
		XYWordUtilities.StopRecord(); // Just in case recording is still active

		m_bPlayingMyVoice = false;
		m_bReadCombinedWordSound = false;
		m_bReadingAll = false;
		m_nNextReadIndex = -1;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;

		if (btnReadAll != null) {
			btnReadAll.setBackground(saveActivity.getResources().getDrawable(
					R.drawable.word_detail_read_all));
		}

		if (btnReadAll_Explain != null) {
			btnReadAll_Explain.setBackground(saveActivity.getResources()
					.getDrawable(R.drawable.word_detail_read_all_explain));
		}
	}

	/**
	 * The handler field is nulled before doClickReadAll runs. Otherwise doClickReadAll would find
	 * a pending handler and treat the call as a stop.
	 */
	private Runnable delayedReadAll = new Runnable() {
		@Override
		public void run() {
			// Clear previous handler
			if (mDelayedReadAllHandler != null) {
				mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
				mDelayedReadAllHandler = null;
			}

			doClickReadAll();
		}
	};

	/**
	 * doClickReadAll_Explain starts rather than stops here, because the stopAllAudioActions call
	 * in showWordDetail has already cleared m_bReadCombinedWordSound.
	 */
	private Runnable delayedReadAll_Explain = new Runnable() {
		@Override
		public void run() {
			// Clear previous handler
			if (mDelayedReadAll_ExplainHandler != null) {
				mDelayedReadAll_ExplainHandler
						.removeCallbacks(delayedReadAll_Explain);
				mDelayedReadAll_ExplainHandler = null;
			}

			doClickReadAll_Explain();
		}
	};

	/**
	 * The previous indicator is hidden before the one for this sentence is shown. The page must
	 * define hideindicator and showindicator.
	 */
	private void highlightSentence(String sSentenceID) {
		String sIndicatorID = String.format("indicator-%s", sSentenceID);

		wordDetailView.loadUrl("javascript:hideindicator();");
		String ss = "javascript:showindicator('" + sIndicatorID + "');";
		wordDetailView.loadUrl(ss);
	}

	/**
	 * Calls the page's scrollToTable with the table ID twice and the pixel offset.
	 */
	private void scrollToTable(String sTableID, int iAdjustOffset) {
		String ss = String.format(
				"javascript:scrollToTable(\"%s\", \"%s\", %d)", sTableID,
				sTableID, iAdjustOffset);

		wordDetailView.loadUrl(ss);
	}

	/**
	 * Finds the lesson after the current one: the next row in the same section, otherwise row 0 of
	 * the next section. With 5 rows in section 0 and row 4 selected, it moves to section 1, row 0.
	 * A free version stops at subgroups whose ID reaches m_iStartDisabledSubgroupID, without
	 * changing the selection. On success it updates the global selection, refills arrayWord in
	 * default order and shows the first word in the given reading mode.
	 */
	private boolean selectNextLesson(int iReadAllAfterShow) {
		boolean bNextLessonExist = false;

		SubGroupData subGroup = null;
		int iNewSelectedSection = -1;
		int iNewSelectedRow = -1;

		MainGroupData mainGroup = XYWordUtilities.m_arrayMainGroup
				.get(XYWordUtilities.m_iCurSelectedSection);
		if (XYWordUtilities.m_iCurSelectedRow < mainGroup.arraySubGroup.size() - 1) {
			iNewSelectedSection = XYWordUtilities.m_iCurSelectedSection;
			iNewSelectedRow = XYWordUtilities.m_iCurSelectedRow + 1;

			subGroup = mainGroup.arraySubGroup.get(iNewSelectedRow);
		} else {
			if (XYWordUtilities.m_iCurSelectedSection < XYWordUtilities.m_arrayMainGroup
					.size() - 1) {
				iNewSelectedSection = XYWordUtilities.m_iCurSelectedSection + 1;
				iNewSelectedRow = 0;

				MainGroupData mainGroup1 = XYWordUtilities.m_arrayMainGroup
						.get(iNewSelectedSection);
				subGroup = mainGroup1.arraySubGroup.get(iNewSelectedRow);
			}
		}

		if (subGroup != null) // Next lesson exist
		{
			// Check if next lesson is available in this version
			if (!XYWordUtilities.m_bIsFullVersion) // If not a full version
			{
				MainGroupData mainGroup1 = XYWordUtilities.m_arrayMainGroup
						.get(iNewSelectedSection);
				subGroup = mainGroup1.arraySubGroup.get(iNewSelectedRow);

				if (subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID) {
					return false;
				}
			}
		}

		if (subGroup != null) // Next lesson exist
		{
			// Set new selection position
			XYWordUtilities.m_iCurSelectedSection = iNewSelectedSection;
			XYWordUtilities.m_iCurSelectedRow = iNewSelectedRow;

			ArrayList<WordData> arrayWordData = new ArrayList<WordData>();

			XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
			myDataAccess.readWordsBySubGroup(subGroup.get_iID(), arrayWordData,
					0); // Default order

			arrayWord.clear();

			for (int i = 0; i < arrayWordData.size(); i++) {
				WordData wordData = arrayWordData.get(i);
				String ss = String.format("%s^^%d", wordData.get_sWord(),
						wordData.get_iWordNumber());

				arrayWord.add(ss);
			}

			m_iCurIndex = 0;
			showWordDetail(m_iCurIndex, iReadAllAfterShow, 2);

			// Marks the selection as changed in the shared flag.
			XYWordUtilities.m_bSelectedSubgroupChanged = true;

			bNextLessonExist = true;
		}

		return bNextLessonExist;
	}

	/**
	 * The saved base level is at least 5, and playback uses that base times m_adjustVolumeFactor,
	 * truncated. With a factor of 1.5, a current level of 8 gives 12, and a current level of 3 is
	 * saved as 5 and plays at 7.
	 */
	private void adjustVolume() {
		if (m_bAdjustVolume) {
			AudioManager mAudioManager = (AudioManager) saveActivity
					.getSystemService(Context.AUDIO_SERVICE);

			int iCurVolumeLevel = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);

			// Keep at least level 5 as base volume
			if (iCurVolumeLevel <= 5)
				m_iSaveVolumeLevel = 5;
			else
				m_iSaveVolumeLevel = iCurVolumeLevel;

			int newVolume = (int) (m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume,
					0);
		}
	}

	/**
	 * Only acts while an adjustment is active, and clears the flag, so repeated calls do nothing.
	 * A stream that started below 5 is restored to 5.
	 */
	private void restoreVolume() {
		if (m_bAdjustVolume) {
			// Keep at least level 5
			if (m_iSaveVolumeLevel < 5)
				m_iSaveVolumeLevel = 5;

			AudioManager mAudioManager = (AudioManager) saveActivity
					.getSystemService(Context.AUDIO_SERVICE);

			// Restore to original volume level
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					m_iSaveVolumeLevel, 0);
			m_bAdjustVolume = false;
		}
	}

	// This routine is called after finishing playing one word sound file
	private void updateButtonStatusAfterFinishPlaying() {

	}

	/**
	 * Custom links have the form "name:value" after URL decoding, and only the text between the
	 * first and second colon is used as the value. Every URL is consumed and true is returned.
	 * Links that are not recognised are loaded into the same view again.
	 */
	WebViewClient mWebClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			String myUrl = "";
			try {
				myUrl = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {

			}

			String[] url_list = myUrl.split(":");

			myUrl = "";
			String myUrl1 = url_list[0];
			if (url_list.length > 1)
				myUrl = url_list[1];

			myUrl1 = myUrl1.toLowerCase();

			if (myUrl1.equals("voice")) {
				// Hide indicator when click external play icon
				wordDetailView.loadUrl("javascript:hideindicator();");

				stopAllAudioActions(true);
				readAndSetVoiceFile(myUrl, 500);
				long timeDelay;

				// Speed code 1 gets a 500 ms start delay and every other speed 700 ms.
				if (XYWordUtilities.m_iReadSpeed == 1)
					timeDelay = 500;
				else
					timeDelay = 700;

				// Clear previous handler
				if (mDelayedReadHandler != null) {
					mDelayedReadHandler.removeCallbacks(delayedRead);
					mDelayedReadHandler = null;
				}
				mDelayedReadHandler = new Handler();
				mDelayedReadHandler.postDelayed(delayedRead, timeDelay);

				// The loop button becomes a stop button only for a single voice while loop play is
				// on. During a sentence sequence m_nNextReadIndex is not -1, so the icon is left
				// alone.
				if (m_bPlayLoop && (m_nNextReadIndex == -1)) // Display Stop
																// Icon ONLy
																// when "Play
																// Loop" is
																// activated
																// and read
																// one sentence
																// once.
				{
					btnPlayLoop
							.setBackgroundResource(R.drawable.word_detail_stop_read);

					m_bShowStopIconOnPlayLoopButton = true;
				}
			} else if (myUrl1.equals("show")) {
				if (myUrl.equals("derivatives"))
					showDetailContent(2);
				else if (myUrl.equals("detail"))
					showDetailContent(1);
				else if (myUrl.equals("symant"))
					showDetailContent(3);
			} else if (myUrl1.equals("bookmark")) {
				// Mark or unmark word from bookmark
				clickBookmark();
			} else if (myUrl1.equals("go")) {
				// Ignored
			} else if (myUrl1.equals("img")) {
				// Opens the picture dialog with the link value as "Category". Any failure,
				// including a host that is not a FragmentActivity, is swallowed.
				try {
					FragmentActivity activity = (FragmentActivity) saveActivity;
					FragmentManager ft = activity.getSupportFragmentManager();
					ShowPictureDialogFragment newFragment = ShowPictureDialogFragment.newInstance();

					Bundle bundle = new Bundle();
					bundle.putString("Category", myUrl);
					newFragment.setArguments(bundle);
					newFragment.show(ft, "dialog");
				} catch (Exception e) {
				}
			} else if (myUrl1.equals("mynote")) {
				if (XYWordUtilities.m_bIsFullVersion) {
					doClickEditMyNode();
				} else {
					Toast t = Toast.makeText(saveActivity,
							R.string.MyNoteForProVersionKey,
							Toast.LENGTH_LONG);
					t.show();
				}
			} else {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Every finished load scrolls to the top, so a newly shown word starts at its heading.
			view.loadUrl("javascript:window.scrollTo(0.0, 0.0);");
		}

	};

	/**
	 * Handles the actions named in action, whatever the source and target fragments. The two
	 * completion actions advance like finishPlaying does when the service finishes. The
	 * combined-sound action recycles or goes to the next lesson from any source, and read-all does
	 * so only from source 1. "HighlighAndScrollToTable" needs a bundle containing "TableID".
	 */
	@Override
	public void passData(String src_fragment, String traget_fragment,
			String action, String data, Bundle bundle) {
		if (action.equals("OnCompletionReadAllExplainListener")) {
			// Make sure everything has stopped first
			stopAllAudioActions(true);

			if (m_iCurIndex < arrayWord.size() - 1) {
				m_iCurIndex++;

				showWordDetail(m_iCurIndex, 2, 2);
			} else {
				// Read end, try to read next lesson

				if (XYWordUtilities.m_bAutoRecyclePlay) {
					m_iCurIndex = 0;

					showWordDetail(m_iCurIndex, 2, 1);
				} else if (XYWordUtilities.m_bAutoPlayNext) {
					selectNextLesson(2);
				}
			}
		}

		if (action.equals("OnCompletionListener")) {
			// Make sure everything has stopped first
			stopAllAudioActions(true);

			if (m_iCurIndex < arrayWord.size() - 1) {
				m_iCurIndex++;

				showWordDetail(m_iCurIndex, 1, 2);
			} else { // Read end, try to read next lesson
				if (m_iContentSource == 1) // Read from lesson index page
				{
					if (XYWordUtilities.m_bAutoRecyclePlay) {
						m_iCurIndex = 0;

						showWordDetail(m_iCurIndex, 1, 2);
					} else if (XYWordUtilities.m_bAutoPlayNext) {
						selectNextLesson(1);
					}
				}
			}
		}

		if (action.equals("HighlighAndScrollToTable")) {
			String sTableID = bundle.getString("TableID");

			highlightSentence(sTableID);
			scrollToTable(sTableID, 0);
		}
	}
}
