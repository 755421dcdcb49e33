/*
 * Shows the user's own word list on a tablet: a search box filters the words into a list, and
 * choosing a row renders that word's details as HTML in a web view that also takes swipes. Every
 * change to the list goes through searchPrefix, which refills arraySearchWord from UserDataAccess
 * (at most 200 matches), resets the current index, rebuilds the adapter and enables or disables
 * the memorize, test and statistics buttons by word count. Details are drawn by ShowWordDetail,
 * usually posted 100 ms after a selection, which loads the word's record into the shared
 * m_curWordData that the edit and delete actions then act on. The test, memorize, new-word and
 * edit dialogs report back through a ResultReceiver, and result code 1 starts a fresh empty-prefix
 * search. saveActivity is set in onAttach, which runs before onCreateView, and every data access,
 * dialog and keyboard call uses it.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.list.SelectedAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class customTabletFragment extends Fragment implements
        View.OnClickListener, DataPassListener {
	
	
	String m_sWKeyword = "";
	int m_iDataType = 0;
	int iCurDisplayMode = 0;
	/**
	 * Passed to setListContent as the font size; -1 matches neither case 1 nor case 2, so rows use
	 * the default layout at 64 dp high.
	 */
	int m_iFontSize = -1;
	ListView list_wordList;
	private EditText edit_inputWord;
	private GestureWebView webview;
	/**
	 * Index of the highlighted row, or -1 for none; a list click or setListSelection sets it, and
	 * the delayed scroll and highlight runnables read it when they run.
	 */
	int m_iSelectedRow = -1;
	/**
	 * Screen size in dp; the width sets the list row width and the width given to the HTML header.
	 */
	private Integer m_ScreenWidth, m_ScreenHeight;
	SelectedAdapter listItemAdapter;
	final ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	/**
	 * Current search result, filled by SearchUserDictPrefix; the list rows, next/previous
	 * navigation and delete-all all index into it.
	 */
	List<WordData> arraySearchWord = new ArrayList<WordData>();
	/**
	 * Record of the word now shown; ShowWordDetail overwrites it, and the edit and delete actions
	 * use its word.
	 */
	private WordData m_curWordData = new WordData();
	Activity saveActivity = null;
	/**
	 * Position of the shown word in arraySearchWord, used by the swipe navigation; each search
	 * resets it to 0 and a row click sets it.
	 */
	int m_iCurIndex;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    
    TextView labelEmptyContent;
    Button btnMemorize, btnTest, btnStatistics, btnNew, btnDelAll;

    static DontKnowDetailFragment newInstance(){
    	
        DontKnowDetailFragment f = new DontKnowDetailFragment();

       
        return f;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.custom_list_tablet, container, false);

		// saveActivity is already set here because onAttach runs before onCreateView.
		Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		m_ScreenWidth = screenSize.x;
		m_ScreenHeight = screenSize.y;

		labelEmptyContent = (TextView) v.findViewById(R.id.labelEmptyContent);
		btnMemorize = (Button) v.findViewById(R.id.btnMemorize);
		// These listeners are replaced by setListeners below, because a view keeps only its most
		// recent click listener.
		btnMemorize.setOnClickListener(this);
		btnTest = (Button) v.findViewById(R.id.btnTest);
		btnTest.setOnClickListener(this);
		btnStatistics = (Button) v.findViewById(R.id.btnStatistics);
		btnStatistics.setOnClickListener(this);
		btnNew = (Button) v.findViewById(R.id.btnNew);
		btnNew.setOnClickListener(this);
		btnDelAll = (Button) v.findViewById(R.id.btnDelAll);
		btnDelAll.setOnClickListener(this);

		list_wordList = (ListView) v.findViewById(R.id.myListView);
		setListListeners();
		// Must run after the buttons are looked up, since it sets their real click listeners.
		setListeners();

		edit_inputWord = (EditText) v.findViewById(R.id.inputword);

		webview = (GestureWebView) v.findViewById(R.id.webContent);
		Display display = saveActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Swipes on the web view come back as messages to swipeHandler; the screen density is
		// passed along with it.
		webview.setSwipeHandler(swipeHandler, metrics.density);
		
		webview.getSettings().setJavaScriptEnabled(true);
		// JavaScript is on, and loadURL intercepts every link so that go:edit and go:delete links
		// in the word page become actions.
		webview.setWebViewClient(loadURL);

		edit_inputWord.addTextChangedListener(textChangedInputWord);
		edit_inputWord.setOnClickListener(clickInputWord);
		edit_inputWord.setOnKeyListener(onSoftKeyboardDonePress);
		// Whenever the search box gains focus, the list layout is requested.
		edit_inputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {

				if (arg1) {
					switchToListLayout();

				}

			}
		});

		
		// Initial fill of the list using an empty prefix.
		searchPrefix("");
		setListSelection(m_iSelectedRow);

		// Shows the previously selected row if there was one, otherwise the first word; with no
		// words, a header-only page is shown instead.
		if (arraySearchWord.size() > 0) {
			if (m_iSelectedRow >= 0) {
				lookupSelectedWord(m_iSelectedRow);
			} else {
				lookupSelectedWord(0);

			}
		} else {
			showEmptyWebPage();
		}

		// Records the current tab index through XYWordUtilities.
		XYWordUtilities.saveCurTabIndex(saveActivity);
		
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		saveActivity = activity;

	}

	@Override
	public void onStop() {
		// Stops any playing audio when the fragment is no longer visible.
		XYWordUtilities.stopAudio();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}	

	private void setListListeners() {
		
		list_wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
			

			// ListView Scroll State changed.==>Hide the soft keyboard
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {

				// Any scroll movement, by touch or by fling, hides the keyboard so the list is not
				// covered.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					hideSoftKeyboard();
				}

			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				
				
			}
		});

		list_wordList.setOnItemClickListener(listItemClicked);
		
	}	
	

	
	private void setListeners(){		
			
		btnMemorize.setOnClickListener(clickMemorize);
		btnTest.setOnClickListener(clickTest);
		btnStatistics.setOnClickListener(clickStatistics);
		btnNew.setOnClickListener(clickNew);
		btnDelAll.setOnClickListener(clickDelAll);

	}
	
	@Override
	public void onClick(View v) {
		// The buttons get their own listeners in setListeners, so this method receives no button
		// clicks.
		v.getId();
	}
	
	private View.OnClickListener clickInputWord = new View.OnClickListener() {
		public void onClick(View v) {
			// A tap on the search box while another display mode is active switches back to the
			// list.
			if (iCurDisplayMode != 0) {
				switchToListLayout();
			}
		}
	};
	
	
	/**
	 * Enter and the 9 key both start a search; no key action is checked, so both key-down and
	 * key-up events get here.
	 */
	private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			boolean bHandled = false;
			String sWord = "";
			if (event != null) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						|| event.getKeyCode() == KeyEvent.KEYCODE_9) {

					// Returning true consumes the key, so neither Enter nor 9 reaches the text
					// box.
					bHandled = true;
					hideSoftKeyboard();

					sWord = edit_inputWord.getText().toString();
					// Empty text is not searched here; the TextWatcher already runs a search on
					// every change.
					if (sWord.length() > 0) {
						searchPrefix(sWord);
					}
				}
			}

			return bHandled;
		}
	};
	
	private TextWatcher textChangedInputWord = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		// Runs a search on every change with trimmed text, so typing " ap" searches for "ap", and
		// clearing the box searches the empty prefix.
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			if (iCurDisplayMode != 0) {
				switchToListLayout();
			}

			String sWord = edit_inputWord.getText().toString();
			sWord = sWord.trim();
			searchPrefix(sWord);
		}
	};
	
	/**
	 * Opens the unit test as a dialog that cannot be cancelled; ContentSource 3 is the same value
	 * the statistics dialog gets as iContentSource.
	 */
	private View.OnClickListener clickTest = new View.OnClickListener() {
		public void onClick(View v) {

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			UnitTestFragment newFragment = new UnitTestFragment();
			newFragment.setCancelable(false);
			Bundle bundle = new Bundle();
			bundle.putInt("iSubGroup", 0);
			bundle.putInt("ContentSource", 3);

			// A Handler created on the UI thread makes onReceiveResult run on the main thread, so
			// searchPrefix may touch the views; result code 1 reloads the list.
			ResultReceiver receiver = new ResultReceiver(new Handler()) {

				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {

					if (resultCode == 1) {
						searchPrefix("");
					}
				}
			};

			bundle.putParcelable("Receiver", receiver);
			newFragment.setArguments(bundle);
			newFragment.show(ft, "dialog");

		}
	};
	
	/**
	 * Same as the test button but opens the memorize dialog, with the same arguments and the same
	 * reload on result code 1.
	 */
	private View.OnClickListener clickMemorize = new View.OnClickListener() {
		public void onClick(View v) {


			FragmentTransaction ft = getFragmentManager().beginTransaction();
			MemorizedTestFragment newFragment = new MemorizedTestFragment();
			newFragment.setCancelable(false);
			Bundle bundle = new Bundle();
			bundle.putInt("iSubGroup", 0);
			bundle.putInt("ContentSource", 3);

			ResultReceiver receiver = new ResultReceiver(new Handler()) {

				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {

					if (resultCode == 1) {
						searchPrefix("");
					}
				}
			};

			bundle.putParcelable("Receiver", receiver);
			newFragment.setArguments(bundle);
			newFragment.show(ft, "dialog");

		}
	};
	
	/**
	 * Counts are read fresh from the user data each time, then passed with a fixed 500 by 1080
	 * dialog size.
	 */
	private View.OnClickListener clickStatistics = new View.OnClickListener() {
		public void onClick(View v) {

			CourseStatisticsData statisticsData = new CourseStatisticsData();
			UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
			userDataAccess.getCountOfUnmemorizedWordInUserDict(statisticsData);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			UnitStatisticsDialogFragment newFragment = UnitStatisticsDialogFragment
					.newInstance();

			Bundle bundle = new Bundle();
			bundle.putInt("iContentSource", 3);
			bundle.putInt("iTotalSubGroup", statisticsData.get_iTotalSubGroup());
			bundle.putInt("iTotalWord", statisticsData.get_iTotalWord());
			bundle.putInt("iUnMemorizedWordCount",
					statisticsData.get_iUnMemorizedWordCount());
			bundle.putInt("iFinishedSubGroupCount",
					statisticsData.get_iFinishedSubGroupCount());

			bundle.putInt("viewWidth", 500);
			bundle.putInt("viewHeight", 1080);

			bundle.putString("dialogTitle", saveActivity.getString(R.string.UnitStatisticsKey));

			newFragment.setArguments(bundle);
			newFragment.show(ft, "dialog");

		}
	};
	
	/**
	 * NewWord 1 opens the edit dialog empty; clickEditWord passes 0 with the current word instead.
	 */
	private View.OnClickListener clickNew = new View.OnClickListener() {
		public void onClick(View v) {

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			EditWordDialogFragment newFragment = EditWordDialogFragment
					.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("NewWord", 1);

			ResultReceiver receiver = new ResultReceiver(new Handler()) {

				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {

					if (resultCode == 1) {
						searchPrefix("");
					}
				}
			};
			bundle.putParcelable("Receiver", receiver);

			newFragment.setArguments(bundle);
			newFragment.show(ft, "dialog");
		}
	};
	
	/**
	 * Asks for confirmation, then deletes only the words in the current search result, so with
	 * "ap" typed in the box only the matching words are deleted.
	 */
	private View.OnClickListener clickDelAll = new View.OnClickListener() {
		public void onClick(View v) {

			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(saveActivity);
			MyAlertDialog.setTitle("");
			MyAlertDialog.setMessage(saveActivity.getString(R.string.SureToDeleteAllWordKey));

			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The same listener serves both buttons, and only the positive button deletes
					// anything.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						UserDataAccess userDataAccess = new UserDataAccess(
								saveActivity);
						for (int i = 0; i < arraySearchWord.size(); i++) {
							WordData wordData = arraySearchWord.get(i);
							userDataAccess.deleteUserWordData(wordData
									.get_sWord());
						}

						searchPrefix("");
					}

				}
			};
			MyAlertDialog.setPositiveButton(saveActivity.getString(R.string.ok), OkClick);
			MyAlertDialog.setNegativeButton(saveActivity.getString(R.string.cancel), OkClick);
			MyAlertDialog.show();
		}
	};
	
    /**
     * arg1 1, a swipe to the left, moves to the next word; arg1 2, a swipe to the right, moves to
     * the previous one; any other value is ignored.
     */
    @SuppressLint("HandlerLeak")
	Handler swipeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.arg1 == 1){
            	swipeLeft();
            }else if(msg.arg1 == 2){
            	swipeRight();
            }
        }
    };
    
    /**
     * The decoded URL is split on ':' and its first part is compared with "go", so "go:edit" opens
     * the edit dialog and "go:delete" the delete prompt; any other URL is loaded as given,
     * undecoded, in the same view. If decoding fails, myUrl stays empty and the URL is loaded as
     * well.
     */
    private WebViewClient loadURL = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			String myUrl = "";
			String myUrl2 = "";
						
			try {
				myUrl = URLDecoder.decode(url,"utf-8");
			} catch (UnsupportedEncodingException e) {				
				
			}
						
			String[] url_list = myUrl.split(":");
			myUrl = url_list[0];
			if(url_list.length > 1){
				myUrl2 = url_list[1];	
			}
			
			
			if (myUrl.toLowerCase().equals("go")) {
				
				if (myUrl2.equalsIgnoreCase("edit")) {
					clickEditWord();
				}
				
				if (myUrl2.equalsIgnoreCase("delete")) {
					clickDeleteWord();
				}
			} else {
				view.loadUrl(url);
			}
			// Always true, because every URL is either handled here or loaded by hand above.
			return true;
		}
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
						
		}
	};
	
    private void swipeLeft(){
    	clickNext();
    }
    
    private void swipeRight(){
    	clickPrev();
    }
    
	/**
	 * Uses the focused view, or a fresh View when nothing has focus, as the target for the input
	 * method.
	 */
	private void showSoftKeyboard() {

		InputMethodManager inputMethodManager = (InputMethodManager) saveActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = saveActivity.getCurrentFocus();

		if (view == null) {
			view = new View(saveActivity);
		}
		inputMethodManager.showSoftInput(view, 0);
	}

	/**
	 * Hides the keyboard using the window token of the focused view, falling back to a fresh View
	 * when nothing has focus.
	 */
	private void hideSoftKeyboard() {
		
		InputMethodManager inputMethodManager = (InputMethodManager) saveActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = saveActivity.getCurrentFocus();

		if (view == null) {
			view = new View(saveActivity);
		}
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Opens the edit dialog for the word in m_curWordData, and reloads the list with an empty
	 * prefix when the dialog reports result 1.
	 */
	private void clickEditWord() {

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		EditWordDialogFragment newFragment = EditWordDialogFragment
				.newInstance();
		Bundle bundle = new Bundle();
		bundle.putInt("NewWord", 0);
		bundle.putString("Word", m_curWordData.get_sWord());

		ResultReceiver receiver = new ResultReceiver(new Handler()) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {

				if (resultCode == 1) {
					searchPrefix("");
				}
			}
		};

		bundle.putParcelable("Receiver", receiver);

		newFragment.setArguments(bundle);
		newFragment.show(ft, "dialog");
	}

	/**
	 * Deletes the word in m_curWordData after confirmation, then reloads the list with an empty
	 * prefix.
	 */
	private void clickDeleteWord() {

		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(saveActivity);
		MyAlertDialog.setTitle("");
		MyAlertDialog.setMessage(saveActivity.getString(R.string.SureToDeleteWordKey));

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
					userDataAccess.deleteUserWordData(m_curWordData.get_sWord());

					searchPrefix("");
				}

			}
		};
		MyAlertDialog.setPositiveButton(saveActivity.getString(R.string.ok), OkClick);
		MyAlertDialog.setNegativeButton(saveActivity.getString(R.string.cancel), OkClick);
		MyAlertDialog.show();
	}
	
	
	/**
	 * Steps back one word, stopping at index 0; the list highlight is not moved.
	 */
	private void clickPrev(){
		if(m_iCurIndex > 0){
			m_iCurIndex -= 1;
			WordData wordData = arraySearchWord.get(m_iCurIndex);
			ShowWordDetail(wordData.get_sWord());					
		}		
	}
	
	
	/**
	 * Steps forward one word, stopping at the last index, so with 3 words index 2 stays at 2.
	 */
	private void clickNext(){
		if(m_iCurIndex < (arraySearchWord.size() - 1)){
			m_iCurIndex += 1;
			WordData wordData = arraySearchWord.get(m_iCurIndex);
			ShowWordDetail(wordData.get_sWord());				
		}
	}	

	/**
	 * arg2 is the clicked row's position; it becomes the current index and the highlighted row,
	 * and the details are drawn 100 ms later after the keyboard has been hidden.
	 */
	AdapterView.OnItemClickListener listItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			hideSoftKeyboard();
			m_iCurIndex = arg2;
			listItemAdapter.setSelectedPosition(arg2);

			m_iSelectedRow = arg2;
			WordData wordData = arraySearchWord.get(arg2);

			ShowWordDetailRunnable delayedShowWordDetail = new ShowWordDetailRunnable(
					wordData.get_sWord());

			Handler delayedShowWordDetailHandler = new Handler();
			delayedShowWordDetailHandler.postDelayed(delayedShowWordDetail, 100);

		}
	};

	/**
	 * Carries the word chosen when it was posted, so a later change to the list does not change
	 * which word is shown.
	 */
	class ShowWordDetailRunnable implements Runnable {
		private String sWord;

		public ShowWordDetailRunnable(String sWord) {
			this.sWord = sWord;
		}

		public void run() {

			ShowWordDetail(sWord);
		}
	}
	
	/**
	 * Indexes outside the current result are ignored, so nothing is shown.
	 */
	private void lookupSelectedWord(int iSelectedRow) {

		if (iSelectedRow >= 0 && iSelectedRow < arraySearchWord.size()) {
			WordData wordData = arraySearchWord.get(iSelectedRow);

			ShowWordDetailRunnable delayedShowWordDetail = new ShowWordDetailRunnable(
					wordData.get_sWord());

			Handler delayedShowWordDetailHandler = new Handler();
			delayedShowWordDetailHandler.postDelayed(delayedShowWordDetail, 100);

		}
	}
	
	/**
	 * The buttons are enabled only when the user dictionary has at least one word in total,
	 * whatever the current search shows.
	 */
	private void updateButtonStatus(){

		CourseStatisticsData statisticsData = new CourseStatisticsData();
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		userDataAccess.getCountOfUnmemorizedWordInUserDict(statisticsData);

		if (statisticsData.get_iTotalWord() > 0) {
			btnMemorize.setEnabled(true);
			btnTest.setEnabled(true);
			btnStatistics.setEnabled(true);
		} else {
			btnMemorize.setEnabled(false);
			btnTest.setEnabled(false);
			btnStatistics.setEnabled(false);
		}

	}

	/**
	 * Writes only the shared HTML header and closes the document, giving a blank styled page.
	 */
	private void showEmptyWebPage() {

		String sWebContent = "";
		OtekLib myLib = new OtekLib(saveActivity);
		
		String sHtmlHead = myLib.CreateHtmlHead(saveActivity,
				m_ScreenWidth, -1, XYWordUtilities.m_iFontSize,
				0, 0, 0,
				"templates/header-template.htm",
				"dictstyle",
				"dictionary_bkground.png");
		sWebContent += sHtmlHead ;

		sWebContent += "</body></html>";

		webview.loadDataWithBaseURL("file:///android_asset/",
				sWebContent.toString(), "text/html", "utf-8", null);

	}

	private void ShowWordDetail(String sWord) {

		// The know status is cleared before reading, so a word that is not found does not keep the
		// previous word's status.
		m_curWordData.set_iKnowStatus(0);
		
		boolean bWordDataFound = false;
		
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		int iRecCount = userDataAccess.readUserWordData(sWord, m_curWordData);
		// readUserWordData returns -1 when the word has no record; in that case only the header is
		// rendered.
		if(iRecCount != -1){
			bWordDataFound = true;
		}
		
		String sWebContent = "";
		OtekLib myLib = new OtekLib(saveActivity);
		
		String sHtmlHead = myLib.CreateHtmlHead(saveActivity,
				m_ScreenWidth, -1, XYWordUtilities.m_iFontSize,
				0, 0, 0,
				"templates/header-template.htm",
				"dictstyle",
				"dictionary_bkground.png");
		sWebContent += sHtmlHead ;
		
		if(bWordDataFound){
						
			// The word template's placeholders are filled with the localized Remove and Edit
			// labels and with the word and its translation.
			String sTemplate = OtekLib.getTextFromFileInResource("templates/userdict-word-template.htm", saveActivity);			
			String ss = sTemplate.replace("%delete", saveActivity.getString(R.string.RemoveKey));			
			ss = ss.replace("%edit", saveActivity.getString(R.string.EditKey));
			
			ss = ss.replace("%word",  m_curWordData.get_sWord());
			ss = ss.replace("%translation", m_curWordData.get_sTranslation());
			
			sWebContent += ss;
			
			// Examples and their translations are split on "||" and paired by index, so examples
			// "a||b" with translation "x" give two blocks, and the second has an empty
			// translation.
			if (m_curWordData.get_sExample().length() > 0) {
				String listExample[] = OtekLib.OtekStringSplit(
						m_curWordData.get_sExample(), "||");
				String listExampleTrans[] = OtekLib.OtekStringSplit(
						m_curWordData.get_sExampleTranslation(), "||");

				sTemplate = OtekLib.getTextFromFileInResource("templates/userdict-example-template.htm", saveActivity);

				for (int i = 0; i < listExample.length; i++) {

					ss = sTemplate.replace("%example", listExample[i]);
					String sTranslation = "";
					if(listExampleTrans.length > i){
						sTranslation = listExampleTrans[i];
					}
					
					ss = ss.replace("%ex_translation", sTranslation);					

					sWebContent += ss;
				}

			}
			
			
		}
		
		// The body is always closed, whether or not the word was found.
		sWebContent += "</body></html>";

		webview.loadDataWithBaseURL("file:///android_asset/",
				sWebContent.toString(), "text/html", "utf-8", null);

		switchToWebLayout();

	}	

	/**
	 * The selection is recorded first; the list is then scrolled and highlighted now or later,
	 * depending on what is visible. Indexes outside the current result are ignored.
	 */
	private void setListSelection(int iSelectedIndex) {
		// Set the selection and scroll to the Selected item
		if (iSelectedIndex >= 0 && iSelectedIndex < arraySearchWord.size()) {
			int iFirstVisiblePostion = list_wordList.getFirstVisiblePosition();
			int iLastVisiblePosition = list_wordList.getLastVisiblePosition();

			m_iSelectedRow = iSelectedIndex;

			// A last visible position below the first means no visible rows are known yet, so
			// scrolling waits 800 ms and the highlight waits 1000 ms.
			if (iLastVisiblePosition < iFirstVisiblePostion) {
				Handler scrollHandler = new Handler();
				scrollHandler.postDelayed(delayedScrollToItem, 800);

				Handler selectHandler = new Handler();
				selectHandler.postDelayed(delayedSelectLesson, 1000);
			} else {
				// A row already on screen is only highlighted; otherwise the list jumps to it and
				// highlights it 200 ms later.
				if (iSelectedIndex >= iFirstVisiblePostion
						&& iSelectedIndex <= iLastVisiblePosition) {
					listItemAdapter.setSelectedPosition(iSelectedIndex);
				} else {
					list_wordList.setSelection(iSelectedIndex);

					Handler selectHandler = new Handler();
					selectHandler.postDelayed(delayedSelectLesson, 200);
				}
			}

		}
	}

	// Delayed scroll to and highlight of the selected row
	private Runnable delayedScrollToItem = new Runnable() {
		public void run() {
			// m_iSelectedRow is read when the runnable runs, not when it was posted, so the latest
			// selection wins.
			if (m_iSelectedRow >= 0) {
				list_wordList.setSelection(m_iSelectedRow);
			}
		}
	};

	private Runnable delayedSelectLesson = new Runnable() {
		public void run() {
			if (m_iSelectedRow >= 0) {
				listItemAdapter.setSelectedPosition(m_iSelectedRow);
			}
		}
	};
	
	
	/**
	 * Rebuilds the whole adapter from arraySearchWord; each row's map holds the word, its
	 * translation and its know status as a string such as "1".
	 */
	private void setListContent(int iNewFontSize) {
		
		int iTableRowHeightDp = 0;
		int iTableRowWidthDp = 0;
		int iTextViewWidthDp = 0;
		int iNormalBackgroundColor = 0;
		int iSelectedBackgroundColor = 0;
		int iResId;
		int iLeftIdent = 0;

		
		iTableRowWidthDp = m_ScreenWidth;
		// Compensate the space occupied by padding and Image
		iTextViewWidthDp = iTableRowWidthDp - 12 - 40;

		
		ArrayList<HashMap<String, Object>> arrayItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;

		int iTotalItem = arraySearchWord.size();
		int iItemCount = arraySearchWord.size();
		for (int i = 0; i < iTotalItem; i++) {
			map = new HashMap<String, Object>();

			WordData wordData = arraySearchWord.get(i);
			
			map.put("WordItem", wordData.get_sWord());
			map.put("TransItem", wordData.get_sTranslation());
			map.put("Memorized", String.format("%d", wordData.get_iKnowStatus()));

			arrayItem.add(map);
		}

		// Font size 1 uses the bigger layout with 70 dp rows and 2 the biggest with 76 dp rows;
		// any other value uses the default 64 dp layout, and all three use the same backgrounds.
		switch (iNewFontSize) {
		
		case 1:	
			// Bigger		
			iResId = R.layout.wordtranslist_item_bigger;
			iNormalBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_biggest;
			iSelectedBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_selected_biggest;
			
			iTableRowHeightDp = 70;
			break;
		case 2:		
			// Biggest
			iResId = R.layout.wordtranslist_item_biggest;
			iNormalBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_biggest;
			iSelectedBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_selected_biggest;
			
			iTableRowHeightDp = 76;
			break;
		default:
			iResId = R.layout.wordtranslist_item;
			iNormalBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_biggest;
			iSelectedBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_selected_biggest;

			iTableRowHeightDp = 64;
			break;
		}
		
		listItemAdapter = new SelectedAdapter(saveActivity, arrayItem, iResId,
				new String[] { "WordItem", "TransItem", "Memorized" },
				new int[] { R.id.WordItem, R.id.TransItem,
						R.id.list_item_entry_image }, iTableRowWidthDp,
				iTableRowHeightDp, iTextViewWidthDp, iNormalBackgroundColor, iSelectedBackgroundColor,
				2.0F, iLeftIdent);

		// These adapter fields are set after construction, before the adapter is attached to the
		// list.
		listItemAdapter.m_ScreenWidth = m_ScreenWidth;
		listItemAdapter.m_ScreenHeight = m_ScreenHeight;
		listItemAdapter.m_iFontSize = m_iFontSize;
		list_wordList.setAdapter(listItemAdapter);
		
		// A non-empty result shows the list scrolled to the top; an empty one shows the empty
		// label, and the list goes invisible but keeps its space.
		if (iItemCount > 0) {

			labelEmptyContent.setVisibility(View.GONE);
			list_wordList.setVisibility(View.VISIBLE);
			list_wordList.setSelection(0);

		} else {
			labelEmptyContent.setVisibility(View.VISIBLE);
			list_wordList.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private void switchToWebLayout() {

	}

	
	private void switchToListLayout() {

	}
	
	private void searchPrefix(String sSearchWord) {

		switchToListLayout();

		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		// Up to 200 words matching the prefix are written into arraySearchWord, which the list is
		// rebuilt from right after.
		userDataAccess.SearchUserDictPrefix(sSearchWord, 200,
				arraySearchWord);
		// Swipe navigation restarts from the first result.
		m_iCurIndex = 0;
		
		setListContent(m_iFontSize);
		// Runs after each search so the buttons follow additions and deletions.
		updateButtonStatus();
	}
	
	@Override
	public void passData(String src_fragment, String traget_fragment,
			String action, String data, Bundle bundle) {
		
	}
	

}
