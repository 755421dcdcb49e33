/*
 * Shows the user's own word list: the input box runs a prefix search, the matches fill a ListView,
 * and tapping a row renders that word as an HTML page in a GestureWebView. On the page, prev/next
 * buttons and swipes step through the same results. All paths share arraySearchWord (the current
 * results), m_iCurIndex (the word being shown), m_curWordData (that word's loaded record) and
 * iCurDisplayMode (whether the list or the page is visible). searchPrefix is the single refresh
 * path: it returns to the list, re-queries, rebuilds the adapter and re-enables buttons, and every
 * dialog that reports result 1 calls it with an empty query. onAttach must run before
 * onCreateView, because saveActivity is used throughout view creation.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class customFragment extends Fragment implements OnClickListener, DataPassListener {
	
	/**
	 * Left margin handed to CreateHtmlHead when the word detail page is built.
	 */
	int kWebContentLeftMargin = 8;
	
	FragmentManager fragmentManager;
    FragmentTransaction transaction;
    
	TextView labelMemorizeStatus;
	TextView labelWordNumber;
	TextView labelEmptyContent;
	
	Button btnMemorize;
	Button btnTest;
	Button btnStatistics;
	Button btnNew;
	Button btnDelAll;
	Button btnPrev;
	Button btnNext;
	
	RelativeLayout layoutMemorizeStatusBar;
	
	 private GestureWebView webview;
	 
	 private EditText edit_inputWord;  

	 ListView list_wordList;
	 SelectedAdapter listItemAdapter;
	 
	 private Integer m_ScreenWidth;
	 private Integer m_ScreenHeight;
	 
	 /**
	  * Index into arraySearchWord of the word on the detail page. A list click sets it, and
	  * doClickPrev/doClickNext move it only within 0..size-1.
	  */
	 int m_iCurIndex;
	 String m_sWKeyword = "";
	 int m_iDataType = 0;
	
	 RelativeLayout LayoutList;
	 LinearLayout LayoutWeb;

	 /**
	  * Only switchToWebLayout and switchToListLayout write this; the input box listeners read it
	  * to bring the list back.
	  */
	 int iCurDisplayMode = 0;	// 0 --> List, 1 --> Web
	 final ArrayList<Map<String,Object>> listItems = new ArrayList<Map<String,Object>>();
	 
	 /**
	  * Refilled in place by SearchUserDictPrefix on every search, in row order, so a list position
	  * is also an index into this list.
	  */
	 List<WordData> arraySearchWord = new ArrayList<WordData>();

	 /**
	  * Reused buffer that readUserWordData fills in ShowWordDetail; the edit and delete actions
	  * take the word to act on from here.
	  */
	 private WordData m_curWordData = new WordData();
	 
	 /**
	  * Assigned in onAttach and used for resources, dialogs and data access, so it is null until
	  * the fragment is attached.
	  */
	 Activity saveActivity = null;
	 
	 /**
	  * Receives swipe messages from the GestureWebView: arg1 1 moves to the next word, arg1 2 to
	  * the previous one, and any other value is ignored.
	  */
	 @SuppressLint("HandlerLeak")
	 Handler swipeHandler = new Handler() {
        	public void handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                	swipeLeft();
                }
                else if (msg.arg1 == 2) {
               		swipeRight();
                }
                return;
        	}
	 };	
	 
	// Input Word Box onClick Listener
		private OnClickListener clickInputWord = new OnClickListener() {
            @Override
            public void onClick(View view)
            {  
            	// Tapping the box while a word page is shown goes back to the list without
            	// re-running the search.
            	if (iCurDisplayMode != 0)
            		switchToListLayout();
            }
       };
      
      
       /**
        * Consumes Enter and KEYCODE_9 by returning true, so the EditText does not act on them;
        * every other key returns false and gets default handling.
        */
       private OnKeyListener onSoftKeyboardDonePress=new OnKeyListener(){

   		@Override
   		public boolean onKey(View v, int keyCode, KeyEvent event) {
   			boolean bHandled = false;
   			if(	event!=null && 
   				(	(android.view.KeyEvent.KEYCODE_ENTER==event.getKeyCode())
   						||
   					(android.view.KeyEvent.KEYCODE_9 ==event.getKeyCode())
   				)
   			) {	// Hide Keyboard
   				hideSoftKeyboard();
   				
   				// Trigger prefix search
   				String sWord = edit_inputWord.getText().toString();   
   				// An empty box skips the search, so the list shown stays as it was.
   				if (sWord.length() > 0)
   					searchPrefix(sWord);
   				bHandled = true;
   			}
   		return bHandled;
   	  }
   	};	  

   	private TextWatcher textChangedInputWord = new TextWatcher() {
   		
   	        public void  afterTextChanged  (Editable s) {}

	        public void  beforeTextChanged  (CharSequence s, int start,
                                                        int count, int after) {}

	        // Every edit re-runs the search with the trimmed text; clearing the box searches with
	        // "", the same query used at startup and after dialogs.
	        public void  onTextChanged  (CharSequence s, int start, 
   	                                         int before, int count) {  
   	        	if (iCurDisplayMode != 0)
   	        		switchToListLayout();
    	
    	        String sWord = edit_inputWord.getText().toString();      	              
    	        sWord = sWord.trim();
    	        searchPrefix(sWord);
            }
   	};


   /**
    * Intercepts links on the detail page and always returns true, so the WebView never navigates
    * on its own. The URL is decoded and split on ':'. For example, "go:delete" gives ["go",
    * "delete"] and calls clickDeleteWord. A "go" link with any other action does nothing, and any
    * non-"go" URL is loaded into the same view.
    */
   private WebViewClient loadURL = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
       	 String myUrl = "";
       	 try {
       		 // If decoding throws, myUrl stays "", the split yields [""], and the else branch
       		 // loads the raw URL.
       		 myUrl = URLDecoder.decode(url, "utf-8");
       	 } catch (UnsupportedEncodingException e) {
       	 }

       	 String url_list[] = myUrl.split(":");
       	 String myUrl2 = "";
       	 String myUrl1 = url_list[0];
       	 
       	 if (url_list.length > 1) {
       		 myUrl2 = url_list[1];
       	 }

       	 // The scheme match is case-insensitive, as are the two action checks below; those checks
       	 // are independent ifs, not an else chain.
       	 if(myUrl1.toLowerCase().equals("go")) {
            	 if (myUrl2.equalsIgnoreCase("edit")) {	 // edit word
            		 clickEditWord();
                 } 
                 if (myUrl2.equalsIgnoreCase("delete")) { // delete word
                	 clickDeleteWord();
                 }
       	 } else {
       		 // Loads the original, undecoded URL rather than myUrl.
       		 view.loadUrl(url);
       	 }

       	 return true;
       }
       
       @Override
       public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
       }
   };

	/**
	 * Opens the memorize dialog with iSubGroup 0 and ContentSource 3. A result code of 1 re-runs
	 * the empty search, so the list reflects any status the dialog changed.
	 */
	private OnClickListener clickMemorize = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// DialogFragment.show() will take care of adding the fragment
 	        // in a transaction.
 	        // Create and show the dialog.
 	        FragmentTransaction ft = getFragmentManager().beginTransaction();
 	        
 	        MemorizedTestFragment newFragment = new MemorizedTestFragment();
 	        Bundle bundle = new Bundle();
 			bundle.putInt("iSubGroup", 0);
 			bundle.putInt("ContentSource", 3);
 			// The Handler is created on the UI thread, so onReceiveResult runs there and may touch
 			// views.
 			ResultReceiver receiver = new ResultReceiver(new Handler()) {
 				@Override
 				protected void onReceiveResult(int resultCode, Bundle resultData) { 
 					if (resultCode == 1) {	//"ok"
 						searchPrefix("");
 					}
 				}
 			};
 			bundle.putParcelable("Receiver",receiver);
 			newFragment.setArguments(bundle);		
 						
	        newFragment.show(ft, "dialog"); 
        }
    };
    
    
	/**
	 * Same pattern as clickMemorize, but opens UnitTestFragment; result 1 refreshes the list.
	 */
	private OnClickListener clickTest = new OnClickListener() {
       @Override
       public void onClick(View v) {
       	// DialogFragment.show() will take care of adding the fragment
	        // in a transaction.
	        // Create and show the dialog.
	        FragmentTransaction ft = getFragmentManager().beginTransaction();
 	        
	        UnitTestFragment fragment = new UnitTestFragment();
	        Bundle bundle = new Bundle();
	        bundle.putInt("iSubGroup", 0);
	        bundle.putInt("ContentSource", 3);
	        ResultReceiver receiver = new ResultReceiver(new Handler()) {
	        	@Override
	        	protected void onReceiveResult(int resultCode, Bundle resultData) { 
	        		if (resultCode == 1) {	//"ok"
	        			searchPrefix("");
	        		}
	        	}
	        };
	 		bundle.putParcelable("Receiver",receiver);
	        fragment.setArguments(bundle);

	        fragment.show(ft, "dialog"); 
       }
   };

   
	private OnClickListener clickStatistics = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The counts are read synchronously before the dialog opens, so the dialog shows a
        	// snapshot taken at click time.
        	CourseStatisticsData statisticsData = new CourseStatisticsData();

        	UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
			userDataAccess.getCountOfUnmemorizedWordInUserDict(statisticsData);
		 
        	// DialogFragment.show() will take care of adding the fragment
 	        // in a transaction.
 	        // Create and show the dialog.
 	        FragmentTransaction ft = getFragmentManager().beginTransaction();
 	        
 	        UnitStatisticsDialogFragment newFragment = UnitStatisticsDialogFragment.newInstance();
 	        
 	        Bundle bundle = new Bundle();
 			
 			bundle.putInt("iContentSource", 3);
 			bundle.putInt("iTotalSubGroup", statisticsData.get_iTotalSubGroup());
 			bundle.putInt("iTotalWord", statisticsData.get_iTotalWord());
 			bundle.putInt("iUnMemorizedWordCount", statisticsData.get_iUnMemorizedWordCount());
 			bundle.putInt("iFinishedSubGroupCount", statisticsData.get_iFinishedSubGroupCount());
 			
 			// Fixed values, not derived from m_ScreenWidth or m_ScreenHeight.
 			bundle.putInt("viewWidth", 500);
 			bundle.putInt("viewHeight", 1080);
 			
 			bundle.putString("dialogTitle", saveActivity.getString(R.string.UnitStatisticsKey));


 			newFragment.setArguments(bundle);
	        newFragment.show(ft, "dialog");
        }
    };
	
	/**
	 * NewWord 1 and no "Word" key ask for an empty editor; clickEditWord sends NewWord 0 together
	 * with the word.
	 */
	private OnClickListener clickNew = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	// DialogFragment.show() will take care of adding the fragment
	        // in a transaction.
	        // Create and show the dialog.
	        FragmentTransaction ft = getFragmentManager().beginTransaction();
	        
	        EditWordDialogFragment newFragment = EditWordDialogFragment.newInstance();
	        Bundle bundle = new Bundle();
	        bundle.putInt("NewWord", 1);	// new word
	        ResultReceiver receiver = new ResultReceiver(new Handler()) {
	        	@Override
	        	protected void onReceiveResult(int resultCode, Bundle resultData) { 
	        		if (resultCode == 1) {	//"ok"
	        			searchPrefix("");
	        		}
	        	}
	        };
	 		bundle.putParcelable("Receiver",receiver);
	 			
	 		newFragment.setArguments(bundle);
 	        
	        newFragment.show(ft, "dialog");        	
        }
    };

    
	/**
	 * After confirmation, deletes every word in the current search results (not necessarily the
	 * whole dictionary), then re-runs the empty search. One listener serves both buttons; only
	 * BUTTON_POSITIVE acts, and Cancel just closes the dialog.
	 */
	private OnClickListener clickDelAll = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);

	               MyAlertDialog.setTitle("");
	               MyAlertDialog.setMessage(saveActivity.getString(R.string.SureToDeleteAllWordKey));

		           DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
		           public void onClick(DialogInterface dialog, int which){
			        if (which == DialogInterface.BUTTON_POSITIVE) {	//"ok"
			        	UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

			   		 	// searchPrefix is called only after this loop, because it refills
			   		 	// arraySearchWord in place and would change the list being iterated.
			   		 	for (int i = 0; i < arraySearchWord.size(); i++) {
			   		 		WordData wordData = arraySearchWord.get(i);
			   		 		userDataAccess.deleteUserWordData(wordData.get_sWord());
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
      * Button and right swipe share doClickPrev, so both keep the same bounds check.
      */
     private OnClickListener clickPrev = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	doClickPrev();
        }
    };
    
    /**
     * Button and left swipe share doClickNext.
     */
    private OnClickListener clickNext = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	doClickNext();
        }
    };

    static DontKnowDetailFragment newInstance() {
        DontKnowDetailFragment f = new DontKnowDetailFragment();
        return f;
    }


    /**
     * Builds the screen in dependency order: it sizes backgrounds in dp, finds the views, wires
     * the listeners, and only then calls searchPrefix. searchPrefix needs LayoutList, LayoutWeb,
     * list_wordList and the buttons to be assigned already.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.custom_list, container, false);
        
        // saveActivity must already be set by onAttach here.
        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		 
		m_ScreenWidth = screenSize.x;
		m_ScreenHeight = screenSize.y;

			 
		OtekLib mylib = new OtekLib(getActivity());

		Point mainLayoutSize = new Point();
		mainLayoutSize.x = screenSize.x;
		// Content height is the screen height minus the tab bar, the status bar and a further 50
		// dp. For example, 640 dp minus a 56 dp tab bar and a 24 dp status bar gives 510 dp.
		mainLayoutSize.y = screenSize.y - XYWordUtilities.m_iTabHeightInDp - 50 - XYWordUtilities.m_iStatusBarInDp;

		LinearLayout layoutSearchBar = (LinearLayout)v.findViewById(R.id.layoutSearchBar);
		LinearLayout layoutBackground = (LinearLayout)v.findViewById(R.id.layoutBackground);
			
		LinearLayout.LayoutParams framelpSearchBar = (LinearLayout.LayoutParams)layoutSearchBar.getLayoutParams();
		LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
			
		layoutSearchBar.setLayoutParams(framelpSearchBar);
		layoutBackground.setLayoutParams(framelp);
			
		// The tailored background image is applied only when the shared flag asks for it;
		// otherwise the layout's own background stays.
		if (XYWordUtilities.m_bCustomizeMainBackgroundImage) {
			Drawable d = mylib.getTailoredDrawable(saveActivity,R.drawable.lessonindex_bkground3,
			mainLayoutSize.x,mainLayoutSize.y,1.5F);
			layoutBackground.setBackground(d);
		}

		labelMemorizeStatus = (TextView)v.findViewById(R.id.labelMemorizeStatus);
		labelWordNumber = (TextView)v.findViewById(R.id.labelWordNumber);
		labelEmptyContent = (TextView)v.findViewById(R.id.labelEmptyContent);
		
		btnMemorize = (Button) v.findViewById(R.id.btnMemorize);
		btnTest = (Button) v.findViewById(R.id.btnTest);
		btnStatistics = (Button) v.findViewById(R.id.btnStatistics);
		btnNew = (Button) v.findViewById(R.id.btnNew);
		btnDelAll = (Button) v.findViewById(R.id.btnDelAll);
		btnPrev = (Button) v.findViewById(R.id.btnPrev);
		btnNext = (Button) v.findViewById(R.id.btnNext);
		
		list_wordList = (ListView)v.findViewById(R.id.myListView);
		
		// Must run before the status bar background is set below, since it assigns
		// layoutMemorizeStatusBar.
		findViews(v);
		
		float density = saveActivity.getResources().getDisplayMetrics().density;
			 
		Point imageSize = mylib.getImageSize(saveActivity,
		R.drawable.dict_memorize_status_bkground);
			 
		// Subtracts the horizontal padding from both sides after converting it from px to dp. For
		// example, 24 px at density 2 is 12 dp, so a 360 dp width gives 336 dp.
		int iMemorizeStatusBarWidth = mainLayoutSize.x - 
		(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding)/density)*2;
		int iMemorizeStatusBarHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.DictMemorizeStatusBarHeight)/density);
			 
		// Ratio of the image's height to the bar's height in dp; a 120-unit-tall image on a 60 dp
		// bar gives 2.0.
		float imageScaleRatio = (float)imageSize.y/iMemorizeStatusBarHeight;
			 
		Drawable d = mylib.getTailoredDrawable(saveActivity, R.drawable.dict_memorize_status_bkground,
		iMemorizeStatusBarWidth,iMemorizeStatusBarHeight,imageScaleRatio);
			 
		layoutMemorizeStatusBar.setBackground(d);

		// Both helpers dereference the list and the buttons, so they must follow the findViewById
		// calls above.
		setListListeners();
		setListeners();
		
		edit_inputWord = (EditText)v.findViewById(R.id.inputword);   
		webview = (GestureWebView) v.findViewById(R.id.webContent);
				
		Display display = saveActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		webview.setSwipeHandler(swipeHandler, metrics.density);
				
		// JavaScript is enabled, and loadURL receives link clicks, so the page's edit and delete
		// links reach this fragment.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(loadURL);
				
		edit_inputWord.addTextChangedListener(textChangedInputWord);
	 	edit_inputWord.setOnClickListener(clickInputWord);
	 	edit_inputWord.setOnKeyListener(onSoftKeyboardDonePress);
	 	edit_inputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {

		 @Override
		 public void onFocusChange(View arg0, boolean arg1) {
		 	
			// Only gaining focus switches to the list; losing focus changes nothing.
			if (arg1) {
				switchToListLayout();
			}
		}});
		
		LayoutList = (RelativeLayout)v.findViewById(R.id.layoutList);
		LayoutWeb = (LinearLayout)v.findViewById(R.id.layoutWeb);

		// Fills the list on first display with the empty query.
		searchPrefix("");
		
		XYWordUtilities.saveCurTabIndex(saveActivity);
        return v;
        
	}
    
    /**
     * Keeps the activity for later use, because onCreateView and the listeners rely on
     * saveActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Save activity
        saveActivity = activity;
    }
    
    private void findViews(View view) {
		 
		layoutMemorizeStatusBar = (RelativeLayout) view.findViewById(R.id.layoutMemorizeStatusBar);

    }

	@Override
	public void onStop() {
		// Stops any playing audio before the fragment stops.
		XYWordUtilities.stopAudio();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	 private void setListListeners() {
		 list_wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
			 
			 public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				 // Any non-idle scroll state (idle is 0) hides the keyboard, so scrolling the
				 // results dismisses it.
				 if (scrollState != 0) {
					 hideSoftKeyboard();
				 }
			 }
			 
			 public void onScroll(AbsListView view,	int firstVisibleItem, int visibleItemCount,	int totalItemCount) { // no-ops
			 }
		 });

		 list_wordList.setOnItemClickListener(listItemClicked);
	 }

	 private void setListeners() {
		 btnMemorize.setOnClickListener(clickMemorize);
		 btnTest.setOnClickListener(clickTest);
		 btnStatistics.setOnClickListener(clickStatistics);
		 btnNew.setOnClickListener(clickNew);
		 btnDelAll.setOnClickListener(clickDelAll);
		 btnPrev.setOnClickListener(clickPrev);
		 btnNext.setOnClickListener(clickNext);
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	private void swipeLeft() {
		doClickNext();
	}
	
	private void swipeRight() {
		doClickPrev();
	}
	
	private void showSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)saveActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		View view = saveActivity.getCurrentFocus();
		if (view == null)
			view = new View(saveActivity);
		
		inputMethodManager.showSoftInput(view,  0);
	}
	
	/**
	 * Uses the focused view's window token; when nothing has focus, a fresh View stands in so the
	 * call still gets a view object.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)saveActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		View view = saveActivity.getCurrentFocus();
		if (view == null)
			view = new View(saveActivity);
		
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),  0);
	}
	
	/**
	 * The clicked position indexes arraySearchWord directly, because the adapter rows were built
	 * from it in order. The row is highlighted and the detail is posted 100 ms later on the main
	 * looper, after the keyboard hide has been requested.
	 */
	AdapterView.OnItemClickListener listItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			hideSoftKeyboard();
			
			m_iCurIndex = arg2;
			listItemAdapter.setSelectedPosition(arg2);
			  
			WordData wordData = arraySearchWord.get(arg2);
			
			ShowWordDetailRunnable delayedShowWordDetail = new ShowWordDetailRunnable(wordData.get_sWord());
			new Handler().postDelayed(delayedShowWordDetail, 100);
		}
	};

	/**
	 * Opens the editor for the word last loaded into m_curWordData, i.e. the one on the detail
	 * page. An ok result returns to the list via the empty search.
	 */
	private void clickEditWord() {
		// DialogFragment.show() will take care of adding
		// the fragment in a transaction.
		// Create and show the dialog.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
	        
		EditWordDialogFragment newFragment = EditWordDialogFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putInt("NewWord", 0);	// Edit old word
		bundle.putString("Word", m_curWordData.get_sWord());
		ResultReceiver receiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) { 
				if (resultCode == 1) {	//"ok"
					searchPrefix("");
				}
			}
		};
		bundle.putParcelable("Receiver",receiver);
		
		newFragment.setArguments(bundle);
	        
		newFragment.show(ft, "dialog");
	}
	
	/**
	 * After confirmation, deletes the word currently on the detail page and returns to the
	 * refreshed list. Cancel only closes the dialog.
	 */
	private void clickDeleteWord() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);

	               MyAlertDialog.setTitle("");
	               MyAlertDialog.setMessage(saveActivity.getString(R.string.SureToDeleteWordKey));

		           DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
		           public void onClick(DialogInterface dialog, int which){
			        if (which == DialogInterface.BUTTON_POSITIVE) {	//"ok"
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
	 * Does nothing at index 0. Otherwise it steps back one and shows that word with animation 1,
	 * which slides in from the left.
	 */
	private void doClickPrev() {
		if (m_iCurIndex > 0) {
			m_iCurIndex--;
			
			WordData wordData = arraySearchWord.get(m_iCurIndex);
			ShowWordDetail(wordData.get_sWord(), 1);
		}	
	}
	
	/**
	 * Stops at the last result: with 5 results, index 4 stays put. Otherwise it steps forward with
	 * animation 2, which slides in from the right.
	 */
	private void doClickNext() {
		if (m_iCurIndex < arraySearchWord.size() - 1) {
			m_iCurIndex++;
			
			WordData wordData = arraySearchWord.get(m_iCurIndex);
			ShowWordDetail(wordData.get_sWord(), 2);
		}
	}
	
	/**
	 * Enables memorize, test and statistics only when the user dictionary holds at least one word.
	 * This is independent of the current search, so a search with no matches still leaves them
	 * enabled if the dictionary has 10 words.
	 */
	private void updateButtonStatus() {
		 
		CourseStatisticsData statisticsData = new CourseStatisticsData();

		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		userDataAccess.getCountOfUnmemorizedWordInUserDict(statisticsData);
		
		if (statisticsData.get_iTotalWord() > 0) {
			btnMemorize.setEnabled(true);
			btnTest.setEnabled(true);
			btnStatistics.setEnabled(true);
		}
		else {
			btnMemorize.setEnabled(false);
			btnTest.setEnabled(false);
			btnStatistics.setEnabled(false);
		}
	}
			
	/**
	 * Carries the word chosen at click time into the delayed ShowWordDetail call.
	 */
	class ShowWordDetailRunnable implements Runnable {
        private String sWord;

        public ShowWordDetailRunnable(String sWord) {
            this.sWord = sWord;
        }
        public void run() {
            ShowWordDetail(sWord, 0);
        }
    }

	/**
	 * iAnimation 0 shows the page without animation, 1 slides it in from the left and 2 from the
	 * right. The word is read into m_curWordData and rendered as an HTML head plus filled
	 * templates. When the word is found, the status and position labels are also updated.
	 * Prev/next are enabled from m_iCurIndex in every case, and the web layout is shown last.
	 */
	private void ShowWordDetail(String sWord, int iAnimation) {
		if (iAnimation == 2) {	// Swipe to Left
	    	Animation anim1 = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_right); 
		  	webview.startAnimation(anim1);  
		}
		else if (iAnimation == 1) {	// Swipe to right
			Animation anim1 = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_left); 
		  	webview.startAnimation(anim1);  
		}
		
		m_curWordData.set_iKnowStatus(0);
			
		boolean bWordDataFound = false;

		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		
		// A return of -1 means the word was not found; the page then holds only the head and the
		// closing tags, and the labels keep their old text.
		if (userDataAccess.readUserWordData(sWord, m_curWordData) != -1) {
			bWordDataFound = true;
		}
			
		String sWebContent = "";
			 
		OtekLib myLib = new OtekLib(saveActivity);
		String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_ScreenWidth, -1,
		XYWordUtilities.m_iFontSize, kWebContentLeftMargin, 0, 0, "templates/header-template.htm", "dictstyle", "dictionary_bkground.png");
		sWebContent += sHtmlHead;
			 
		String sTemplate;

		if (bWordDataFound) {
				 
			sTemplate = OtekLib.getTextFromFileInResource("templates/userdict-word-template.htm", saveActivity);
				 
			// Each %placeholder in the template is replaced with localized button text or the
			// word's own fields.
			String ss = sTemplate.replace("%delete", saveActivity.getString(R.string.RemoveKey));
			ss = ss.replace("%edit", saveActivity.getString(R.string.EditKey));
			ss = ss.replace("%word", m_curWordData.get_sWord());
			ss = ss.replace("%translation", m_curWordData.get_sTranslation());

			sWebContent += ss;
			
			if (m_curWordData.get_sExample().length() > 0) {
									
				// Examples and their translations are paired by position. For example, "a||b" with
				// "A" gives two blocks, the second with an empty translation.
				String[] listExample = OtekLib.OtekStringSplit(m_curWordData.get_sExample(), "||");
				String[] listExampleTrans = OtekLib.OtekStringSplit(m_curWordData.get_sExampleTranslation(), "||");
				
				sTemplate = OtekLib.getTextFromFileInResource("templates/userdict-example-template.htm", saveActivity);

				for (int i = 0; i  < listExample.length; i++) {
					ss = sTemplate.replace("%example", listExample[i]);
					
					String sTranslation = "";
					if (listExampleTrans.length > i)
						sTranslation = listExampleTrans[i];
					
					ss = ss.replace("%ex_translation", sTranslation);

					sWebContent += ss;
				}
			}
			
			String ss1;
				
			// Any non-zero know status counts as memorized.
			if (m_curWordData.get_iKnowStatus() != 0)
				ss1 = getActivity().getString(R.string.MemorizedKey);
			else
				ss1 = getActivity().getString(R.string.UnmemorizedKey);
					
			ss1 = String.format("%s%s", getActivity().getString(R.string.MemorizeStatusKey), ss1);
				
			labelMemorizeStatus.setText(ss1);
				
			// Shows the 1-based position, e.g. index 2 of 10 results gives "3/10".
			ss1 = String.format("%d/%d", m_iCurIndex + 1, arraySearchWord.size());
			labelWordNumber.setText(ss1);
		}
			  
		if (m_iCurIndex > 0)
			btnPrev.setEnabled(true);
		else
			btnPrev.setEnabled(false);
				
		if (m_iCurIndex < arraySearchWord.size() - 1)
			btnNext.setEnabled(true);
		else
			btnNext.setEnabled(false);

		sWebContent += "</body></html>";
			 	
		// The asset base URL lets relative references in the templates resolve against the app's
		// assets.
		webview.loadDataWithBaseURL( "file:///android_asset/", sWebContent.toString(), "text/html","utf-8", null ); 

		switchToWebLayout(); 
	}
	    
	/**
	 * Rebuilds the adapter from arraySearchWord. Font size 1 or 2 picks the bigger or biggest row
	 * layout, and any other value picks the default one. Row height is converted from px to dp.
	 * The text width is the screen width minus 12 and 40 dp, so 360 dp gives 308 dp.
	 */
	private void setListContent(int iNewFontSize) {
			
		int iLeftIdent = 0;
			 
		int iTableRowWidthDp = m_ScreenWidth;
		int iTextViewWidthDp = iTableRowWidthDp - 12 - 40;
			 
		OtekLib myLib = new OtekLib(saveActivity);
			 
		float density = saveActivity.getResources().getDisplayMetrics().density;
				
		// Items for the list adapter
		ArrayList<HashMap<String, Object>> arrayItem = new ArrayList<HashMap<String, Object>>();

		int iTotalItem = arraySearchWord.size();
		int iItemCount = arraySearchWord.size();

		// Add ArrayList with word and its translation
		for (int i = 0; i  < iTotalItem; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
				
			WordData wordData = arraySearchWord.get(i);

			map.put("WordItem", wordData.get_sWord());
			map.put("TransItem", wordData.get_sTranslation());
			// The know status is stored as a decimal string and bound to the row's image view id.
			map.put("Memorized", String.format("%d", wordData.get_iKnowStatus()));

			arrayItem.add(map);
		}
			 
		int iResId;
		int iSelectedBackgroundColor;
		int iNormalBackgroundColor;
		int iTableRowHeightDp;
			 
		switch (iNewFontSize) {
			case 1:
				iResId = R.layout.wordtranslist_item_bigger;
				iSelectedBackgroundColor = R.drawable.bookmark_rowbkground_selected_bigger;
				iNormalBackgroundColor = R.drawable.bookmark_rowbkground_bigger;
				iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger)/density);
				break;
			case 2:
				iResId = R.layout.wordtranslist_item_biggest;
				iSelectedBackgroundColor = R.drawable.bookmark_rowbkground_selected_biggest;
				iNormalBackgroundColor = R.drawable.bookmark_rowbkground_biggest;
				iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest)/density);
				break;
			default:
				iResId = R.layout.wordtranslist_item;
				iSelectedBackgroundColor = R.drawable.bookmark_rowbkground_selected;
				iNormalBackgroundColor = R.drawable.bookmark_rowbkground;
				iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight)/density);
				break;
		 }
			 
		Point imageSize = myLib.getImageSize(saveActivity, iNormalBackgroundColor);
				
		// Scales the row background image to the row height; a 96-unit-tall image on a 48 dp row
		// gives 2.0.
		float imageScaleRatio = (float)imageSize.y/iTableRowHeightDp;

		listItemAdapter = new SelectedAdapter(saveActivity, arrayItem, iResId,
		new String[] { "WordItem", "TransItem", "Memorized"},
		new int[] { R.id.WordItem, R.id.TransItem, R.id.list_item_entry_image },
		iTableRowWidthDp, iTableRowHeightDp, iTextViewWidthDp,
		iNormalBackgroundColor, iSelectedBackgroundColor, imageScaleRatio, iLeftIdent);
					
		listItemAdapter.m_ScreenWidth = m_ScreenWidth;
		listItemAdapter.m_ScreenHeight = m_ScreenHeight;
			
		list_wordList.setAdapter(listItemAdapter);
			
		// With no results, the empty-content label is shown and the list becomes INVISIBLE rather
		// than GONE, so it keeps its space.
		if (iItemCount > 0) {
			labelEmptyContent.setVisibility(View.GONE);
			list_wordList.setVisibility(View.VISIBLE);
			list_wordList.setSelection(0);
		}
		else {
			labelEmptyContent.setVisibility(View.VISIBLE);
			list_wordList.setVisibility(View.INVISIBLE);
		}
	}

	
	@Override
	public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {

	}

		
	/**
	 * Hides "delete all" while a single word is shown, since that button acts on the whole result
	 * list.
	 */
	private void switchToWebLayout() {
		LayoutList.setVisibility(View.GONE);
			 
		LayoutWeb.setVisibility(View.VISIBLE);
			 
		iCurDisplayMode = 1;

		btnDelAll.setVisibility(View.GONE);
	}
		
	/**
	 * Restores the list and the "delete all" button; called on every search and whenever the input
	 * box is used.
	 */
	private void switchToListLayout() {
		LayoutWeb.setVisibility(View.GONE);
			 
		LayoutList.setVisibility(View.VISIBLE);
			 
		iCurDisplayMode = 0;

		btnDelAll.setVisibility(View.VISIBLE);
	}
		 
	/**
	 * Always returns to the list, fetches at most 200 prefix matches into arraySearchWord,
	 * rebuilds the adapter at the current font size and refreshes the button states. Callers rely
	 * on it as the single refresh after any change to the word data.
	 */
	private void searchPrefix(String sSearchWord) {
		switchToListLayout();
			 
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
			
		userDataAccess.SearchUserDictPrefix(sSearchWord, 200, arraySearchWord);
			
		setListContent(XYWordUtilities.m_iFontSize);

		updateButtonStatus();
	}
	   
}
