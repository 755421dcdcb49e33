/*
 * Drives the tablet bookmark screen: a word list on the left, an HTML detail pane in a WebView on
 * the right, and a toolbar for reading aloud, recording, playback, editing, ordering, resetting
 * and opening dialogs. loadBookmarkData fills m_arrayWord. prepareWebContentBody turns it into a
 * cached HTML body and two voice queues, updateWebContent wraps that body in a header and loads
 * it, and setListContent_WordList rebuilds the list adapter over the same m_arrayWord. Playback
 * either runs here or is handed to XYWordUtilities.playMusicService. Here, readAndSetVoiceFile
 * extracts a clip, delayedRead starts it, and finishedPlaying moves through the queues using
 * repeat counters. The service reports back through passData. Links tapped in the page come back
 * through mWebClient, and stopAudioAction is the one reset point for every timer, flag and button.
 */
package com.selvilia.xyword2000library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.data.BookmarkItem;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordDetailData;
import com.selvilia.xyword2000library.list.Item;
import com.selvilia.xyword2000library.list.SelectedAdapter2;

import java.util.ArrayList;
import java.util.List;

public class bookmarkTabletFragment extends Fragment implements View.OnClickListener, DataPassListener {
	/**
	 * Layout sizes in dp; updateWebContent passes kWebContentLeftMargin and kWebContentTopMargin
	 * to the HTML header builder as page margins.
	 */
	int kWebContentLeftMargin= 6;
	int kWebContentTopMargin= 5;
	int kBottomButtonBarHeight= 46;
	int kBottomButton_R_Margin= 12;
	int kBottomButtonSpacing= 10;
    float kWordPictureWidth= 150;
    float kMaxWordPictureHeight= 193;
    
    float kWordPictureWidth_iPad= 220;
    float kMaxWordPictureHeight_iPad= 283;
	
   
	final long kTimeDurationForReadAll= 1000;
    final int kMinimumPromptLabelWidth= 220;
	
	Button btnBookmarkSetting;
	Button btnSetting;
	Button btnStatistics;
	
	Button btnRead;
	Button btnReadAll;
	Button btnReadAll_Explain;
    Button btnRecord;
    Button btnPlay;
	Button btnPlayLoop;
	Button btnDisplayTranslation;
	
	Button btnMemorize;
	Button btnTest;
	
	Button btnOrderMode;
	Button btnEditBookmark;
	
	Button btnSelectAll;
	Button btnUnselect;
	Button btnRemove;
	Button btnCloseToolbar;
	
	Button btnReset;
	
	WebView wordDetailView;
	
	LinearLayout layoutWordListView;
	ListView subLessonListView;
	
	LinearLayout layoutWordDetailView;
	RelativeLayout layoutActionToolbar;
	
	TextView labelTitle;
	TextView labelRecordTime;
	TextView labelEmptyContent;
	
	
	/**
	 * Copy of the global font size taken just before the settings dialog opens, so the result
	 * handler can tell whether the font changed and a re-render is needed.
	 */
	int m_iFontSize;
	
    /**
     * Whether the detail pane is shown; persisted as "SubgroupShowTranslation". It also picks the
     * read-all mode: 2 (translation clip queue) when shown, 1 (one word sound per row) when
     * hidden.
     */
    boolean m_bDisplayTranslation= true;
    /**
     * True while the explanation read-all runs; finishedPlaying uses it to pick the branch that
     * repeats the combined sound and then moves to the next row. stopAudioAction clears it.
     */
    boolean m_bReadCombinedWordSound= false;
    /**
     * Set when one word's explanation is read from a page link, so that on completion
     * finishedPlaying does not advance to the next row.
     */
    boolean m_bReadCombinedWordSoundForSignleWord= false;
    boolean m_bPlayLoop= false;
    /**
     * Edit mode flag; it selects multi-choice list mode, the row drawables and the meaning of a
     * row tap (select vs. check for removal).
     */
    boolean bInEditing= false;
    
    boolean m_bAdjustVolume= false;
    
    ArrayList<Item> items_subLessonList= new ArrayList<Item>();
    ArrayList<Item> headers_subLessonList= new ArrayList<Item>();
    /**
     * Selected row in m_arrayWord, or -1 for none; read-all and list handlers update it as
     * playback moves from word to word.
     */
    int m_iCurSelectedRow_WordList= -1; 
    
    /**
     * Set in onAttach and used as the Context for almost everything here, so no method that uses
     * it may run before the fragment is attached.
     */
    Activity saveActivity= null;
    
    int m_SubGroup_iID= 0;
	float m_SubGroup_iProgress;
	int m_SubGroup_iRemember;
	int m_SubGroup_iNotRemember;
    int m_iTotalWordInSubGroup;
    private SelectedAdapter2 listItemAdapter2;
    
    /**
     * Bookmark items shown in both panes; the same list object is handed to SelectedAdapter2, so
     * removals and reorders here are what the adapter sees once it is rebuilt.
     */
    ArrayList<BookmarkItem> m_arrayWord= new ArrayList<BookmarkItem>();
    
    /**
     * Current sort mode, 1 or 2; clickOrderMode toggles it and loadBookmarkData sets it back to 1.
     */
    int m_nOrderMode;

    /**
     * Position in the active read-all queue, or -1 when no read-all sequence is running;
     * finishedPlaying uses -1 to take its single-play and explanation branch.
     */
    int m_nNextReadIndex= -1;
    /**
     * Queue index of the first clip of the word being read in mode 2; a unit repeat rewinds
     * m_nNextReadIndex to this value.
     */
    int m_iStartReadIndexOfWord;
    /**
     * Seconds elapsed in the current recording, advanced once per second by updateTimerThread.
     */
    int m_iRecordTime= 0;
    
    /**
     * Repeat counters compared against XYWordUtilities.m_iWordSentReadingTimes (per clip) and
     * m_iUnitReadingTimes (per word); stopAudioAction zeroes both.
     */
    int m_iWordSentReadingTimes= 0;
    int m_iUnitReadintTimes= 0;
    int m_iReadAllMode;
    
    int m_iEditMyNoteWordIndex= 0;
    
    /**
     * HTML body built by prepareWebContentBody; it still holds the "%seperate_line_width"
     * placeholder, which updateWebContent fills for the current width on every render.
     */
    private String m_sWebContentBody= "";
    private String m_sCurVoiceID= "";
    /**
     * Screen size in dp measured in onCreateView; updateWebContent uses only the height.
     */
    int m_webViewWidth= 0;
    int m_webViewHeight= 0;
    /**
     * One decoded word sound ID per row, in row order, so index N belongs to row N; read-all mode
     * 1 and setDefaultVoiceData rely on that.
     */
    private List<String> arrayReadIndex= new ArrayList<String>();
    /**
     * All voice clips of all words in page order, each with the word number and row index appended
     * after ";;"; read-all mode 2 and the explain flows walk it.
     */
    private List<String> arrayReadIndex_Translation= new ArrayList<String>();
    /**
     * Volume level that adjustVolume lowers from and restoreVolume goes back to.
     */
    int m_iSaveVolumeLevel;
    
    /**
     * A non-null handler means its runnable is still pending; isPlayingAudio counts that as
     * playing, and each runnable nulls its handler as its first step.
     */
    private Handler mDelayedReadHandler= null;
    private Handler mDelayedReadAllHandler= null;
    private Handler mDelayedReadAll_ExplainHandler= null;
    private Handler updateTimerHandler= null;
    
    /**
     * Posted by doRotate. Record and Play are shown only at 700 dp width or more, and the page is
     * then re-rendered at the new screen size.
     */
    private Runnable delayedUpdateWebContent = new Runnable() {
        public void run() {
        	Point screenSize= OtekLib.getScreenSizeInDp(saveActivity);
        	// For example, at 800 x 1280 dp portrait the buttons stay visible; at 600 dp width
        	// they are removed from the layout.
        	if(screenSize.x >= 700){
                btnPlay.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.VISIBLE);
            }else{
                btnPlay.setVisibility(View.GONE);
                btnRecord.setVisibility(View.GONE);
            }
            
        	// 2 is passed when the screen is wider than tall, 1 otherwise.
        	if(screenSize.x > screenSize.y){
                updateWebContent(2);
            }else{
                updateWebContent(1);
            }
        }
    };
    
    /**
     * Builds the view in a fixed order: find views, measure the screen, wire listeners, restore
     * the translation setting and list width, load data (which renders both panes), schedule the
     * post-rotation refresh, then restore the loop icon, remove label and selection.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.bookmark_tablet, container,
	            false);

        findViews(v);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Width in dp; for example, 2560 px at density 2 gives 1280.
        m_webViewWidth= (int)((float)metrics.widthPixels / metrics.density);
        // Height in dp minus 90 times the density; for example, 1600 px at density 2 gives 800 -
        // 180 = 620.
        m_webViewHeight= (int)((float)metrics.heightPixels / metrics.density) - (int)(90 * metrics.density);

        setButtonListeners();
        
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
        m_bDisplayTranslation = settings.getBoolean("SubgroupShowTranslation", true);
         
        // The list width is a fixed tablet dimension when the detail pane shows and fills the
        // parent when it is hidden; doClickDisplayTranslationSwitch applies the same rule.
        LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutWordListView.getLayoutParams();
        
        if(m_bDisplayTranslation == true){
            btnDisplayTranslation.setText(getResources().getString(R.string.HideTranslationKey));
            layoutWordDetailView.setVisibility(View.VISIBLE);
            framelp.width= saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet);
            if(XYWordUtilities.m_bSupportCombinedWordSound == true && btnReadAll_Explain != null){
                btnReadAll_Explain.setEnabled(true);
            }
        }else{
            btnDisplayTranslation.setText(getResources().getString(R.string.ShowTranslationKey));
            layoutWordDetailView.setVisibility(View.GONE);
            framelp.width= LinearLayout.LayoutParams.MATCH_PARENT;
            if(XYWordUtilities.m_bSupportCombinedWordSound == true && btnReadAll_Explain != null){
                btnReadAll_Explain.setEnabled(false);
            }
        }
        layoutWordListView.setLayoutParams(framelp);

        // Needs findViews and saveActivity already set, since it stops audio, renders the WebView
        // and rebuilds the adapter.
        loadBookmarkData();
        
        // The direction passed does not matter; doRotate only posts the delayed refresh.
        if(XYWordUtilities.IsLANDSCAPE){
            doRotate(Configuration.ORIENTATION_LANDSCAPE);
        }else{
            doRotate(Configuration.ORIENTATION_PORTRAIT);
        }

        if(m_bPlayLoop == true){
            btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_loop_status));
        }else{
            btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_unloop_status));
        }

        String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
        btnRemove.setText(ss);

        // On a fresh fragment the row is -1, which setListSelection_WordList ignores, so nothing
        // is selected at first.
        setListSelection_WordList(m_iCurSelectedRow_WordList, true);
        XYWordUtilities.saveCurTabIndex(saveActivity);

		return v;
	}
    
	/**
	 * Runs before onCreateView, so saveActivity is set before any view or data code uses it.
	 */
	@Override
    public void onAttach(Activity activity) { 
	    super.onAttach(activity);
	    saveActivity = activity;
    }

    /**
     * Leaves edit mode so the toolbar and checkmarks don't persist. Audio stops unless background
     * play is on and the service is playing. stopAudioAction(false) leaves the service itself
     * running.
     */
    @Override
    public void onPause() {
    	boolean bStopAudioAction= true;
    	
        if(bInEditing == true){
            switchEditMode();
        }

        // For example, with background play enabled and the service mid-clip, bStopAudioAction
        // becomes false and nothing is stopped.
        if(XYWordUtilities.m_bBackgroundPlay == true && XYWordUtilities.playMusicService != null && XYWordUtilities.playMusicService.isPlaying()){
        	bStopAudioAction= false;
        }
        if(bStopAudioAction){
            stopAudioAction(false);
        }
        super.onPause();
    }
    
    /**
     * Stops both foreground audio and the background service, so no playback outlives the
     * fragment.
     */
    @Override
    public void onDestroy() {
        stopAudioAction(true);
        super.onDestroy();
    }

	/**
	 * btnReadAll_Explain may be null when the layout lacks it, which is why later code checks it
	 * before each use.
	 */
	private void findViews(View v){
		btnBookmarkSetting = (Button)v.findViewById(R.id.btnBookmarkSetting);
		btnSetting = (Button)v.findViewById(R.id.btnSetting);
		btnStatistics = (Button)v.findViewById(R.id.btnStatistics);
		btnDisplayTranslation = (Button)v.findViewById(R.id.btnDisplayTranslation);
		
		btnRead = (Button)v.findViewById(R.id.btnRead);
		btnReadAll = (Button)v.findViewById(R.id.btnReadAll);
		btnReadAll_Explain = (Button)v.findViewById(R.id.btnReadAll_Explain);
        btnRecord = (Button)v.findViewById(R.id.btnRecord);
        btnPlay = (Button)v.findViewById(R.id.btnPlay);
		btnPlayLoop = (Button)v.findViewById(R.id.btnPlayLoop);
        
		btnMemorize = (Button)v.findViewById(R.id.btnMemorize);
		btnTest = (Button)v.findViewById(R.id.btnTest);

		btnReset = (Button)v.findViewById(R.id.btnReset);
		
		btnOrderMode = (Button)v.findViewById(R.id.btnOrderMode);
		btnEditBookmark = (Button)v.findViewById(R.id.btnEditBookmark);
		
		btnSelectAll = (Button)v.findViewById(R.id.btnSelectAll);
		btnUnselect = (Button)v.findViewById(R.id.btnUnselect);
		btnRemove = (Button)v.findViewById(R.id.btnRemove);
		btnCloseToolbar = (Button)v.findViewById(R.id.btnCloseToolbar);

        wordDetailView = (WebView)v.findViewById(R.id.LessonDetail);
        layoutWordListView = (LinearLayout)v.findViewById(R.id.layoutWordListView);
        subLessonListView = (ListView)v.findViewById(R.id.SubWordList);
        layoutWordDetailView = (LinearLayout)v.findViewById(R.id.layoutWordDetailView);
        layoutActionToolbar = (RelativeLayout)v.findViewById(R.id.actionToolbar);
        
        labelTitle = (TextView)v.findViewById(R.id.labelTitle);
        labelRecordTime = (TextView)v.findViewById(R.id.labelRecordTime);
        labelEmptyContent = (TextView)v.findViewById(R.id.labelEmptyContent);
	}
	
	/**
	 * Wires every button to its listener field, shows the explain button only when combined word
	 * sound is supported, and sets up the WebView that the JavaScript helpers drive.
	 */
	private void setButtonListeners(){   
        btnSetting.setOnClickListener(clickSetting);
        btnStatistics.setOnClickListener(clickStatistics);
        btnBookmarkSetting.setOnClickListener(clickBookmarkSetting);
        btnOrderMode.setOnClickListener(clickOrderMode);
        btnEditBookmark.setOnClickListener(clickEditBookmark);

        btnSelectAll.setOnClickListener(clickSelectAll);
        btnUnselect.setOnClickListener(clickUnselect);
        btnRemove.setOnClickListener(clickRemove);
        btnCloseToolbar.setOnClickListener(clickCloseToolbar);

        btnRead.setOnClickListener(clickRead);
        btnReadAll.setOnClickListener(clickReadAll);
        // Both the support flag and the view must be present; otherwise the explain button keeps
        // its layout visibility and gets no listener.
        if(XYWordUtilities.m_bSupportCombinedWordSound == true){
            if(btnReadAll_Explain != null){
                btnReadAll_Explain.setVisibility(View.VISIBLE);
                btnReadAll_Explain.setOnClickListener(clickReadAll_Explain);
            }
        }

    	btnRecord.setOnClickListener(clickRecord);
        btnPlay.setOnClickListener(clickPlay);
        btnPlayLoop.setOnClickListener(clickPlayLoop);

        btnMemorize.setOnClickListener(clickMemorizePractice);
        btnTest.setOnClickListener(clickUnitTest);

        btnReset.setOnClickListener(clickReset);

        btnDisplayTranslation.setOnClickListener(clickDisplayTranslationSwitch);
        
        subLessonListView.setOnItemClickListener(didSelectRowAtIndexPath_WordList);
        
    	// JavaScript must stay enabled, since highlightSentence, scrollToTable and the
    	// selected-text lookup all call functions in the loaded page.
    	wordDetailView.getSettings().setJavaScriptEnabled(true);
		wordDetailView.getSettings().setDomStorageEnabled(true);
    	wordDetailView.getSettings().setBuiltInZoomControls(true);

    	wordDetailView.getSettings().setDisplayZoomControls(false);
    	
        // mWebClient turns taps on the page's custom links into actions in this fragment;
        // background color 0 makes the WebView transparent.
        wordDetailView.setWebViewClient(mWebClient);
        wordDetailView.setBackgroundColor(0);
        wordDetailView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

	}

    /**
     * The orientation argument is not used; it always posts delayedUpdateWebContent 100 ms later,
     * so the button and page refresh read the screen size after the change.
     */
    private void doRotate(int newOrientation) {
        Handler delayedReadHandler = new Handler();
        delayedReadHandler.postDelayed(delayedUpdateWebContent, 100);
    }

    @Override 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doRotate(newConfig.orientation);
    }
    
    private View.OnClickListener clickDialogBackground = new View.OnClickListener() {
        public void onClick(View v) {
            doClickDialogBackground();
        }
    };
    
    /**
     * Leaves edit mode, then opens the bookmark settings dialog. The dialog reports back through a
     * ResultReceiver passed in the arguments under "Receiver".
     */
    private View.OnClickListener clickBookmarkSetting = new View.OnClickListener() {
        public void onClick(View v) {
            if(bInEditing == true){
                switchEditMode();
            }
            
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            BookmarkSettingView newFragment = BookmarkSettingView.newInstance();       
            Bundle bundle = new Bundle();
            // Result code 1 reloads the bookmark list and clears the selection, because the set of
            // items, and so every row index, may have changed.
            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if(resultCode == 1){
                        loadBookmarkData();
                        m_iCurSelectedRow_WordList= -1; 
                    }
                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(ft, "dialog");
        }
    };
    
    /**
     * Opens the settings dialog and, on return, re-renders only if the font size changed.
     */
    private View.OnClickListener clickSetting = new View.OnClickListener() {
        public void onClick(View v) {
            // Taken before the dialog opens so the handler below can compare it with the new
            // global value.
            m_iFontSize = XYWordUtilities.m_iFontSize;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SettingFragmentTablet newFragment = SettingFragmentTablet.newInstance();
            Bundle bundle = new Bundle();
            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Only the list and the header are rebuilt; the cached body is reused, since
                    // the font size reaches the page through the header's style sheet name.
                    if(resultCode == 1 && XYWordUtilities.m_iFontSize != m_iFontSize){
                        setListContent_WordList();
                        
                        Point screenSize= OtekLib.getScreenSizeInDp(saveActivity);
                        if(screenSize.x > screenSize.y){
                            updateWebContent(2);
                        }else{
                            updateWebContent(1);
                        }
                    }
                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(ft, "dialog");
        }
    };
    
    private View.OnClickListener clickEditBookmark = new View.OnClickListener() {
        public void onClick(View v) {
            switchEditMode();
        }
    };
    
    /**
     * Marks every item as selected in both m_arrayWord and the adapter's array, which must stay in
     * step, and shows the count on the remove button.
     */
    private View.OnClickListener clickSelectAll = new View.OnClickListener() {
        public void onClick(View v) {
            int iTotalItems= m_arrayWord.size();
            int[] arraySelection= new int[iTotalItems];
            
            BookmarkItem item;
            for(int i= 0; i < iTotalItems; i++){
            	item= m_arrayWord.get(i);
            	item.iSelect= 1;
                arraySelection[i]= 1;
            }

            // For example, with 7 items the button reads the remove label followed by "(7)" and is
            // enabled; with 0 items it reads "(0)" and is disabled.
            listItemAdapter2.setSelections(arraySelection);
            String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), iTotalItems);
            btnRemove.setText(ss);

            if(iTotalItems > 0){
                btnRemove.setEnabled(true);
            }else{
                btnRemove.setEnabled(false);
            }
        }
    };
    
    private View.OnClickListener clickUnselect = new View.OnClickListener() {
        public void onClick(View v) {
            clearSelection();
            
            String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
            btnRemove.setText(ss);
            btnRemove.setEnabled(false);
        }
    };
    
    private View.OnClickListener clickCloseToolbar = new View.OnClickListener() {
        public void onClick(View v) {
            switchEditMode();
        }
    };
    
    /**
     * Asks for confirmation, then deletes every checked item from the current bookmark table and
     * from m_arrayWord, and rebuilds the page, queues and list.
     */
    private View.OnClickListener clickRemove = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(saveActivity,
                    R.style.MyAlertDialogStyle);
            
            MyAlertDialog.setTitle("");
            MyAlertDialog.setMessage(saveActivity.getResources().getString(R.string.suretodeleteselected));
            // The same listener serves both buttons, so only BUTTON_POSITIVE does anything.
            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                    if(which == AlertDialog.BUTTON_POSITIVE){
                        UserDataAccess myDataAccess= new UserDataAccess(saveActivity);
                        
                        BookmarkItem item;
                        int iTotalItems= m_arrayWord.size();
                        
                        // After each removal, i and iTotalItems are stepped back so the item that
                        // slid into slot i is checked too. For example, with A and B checked and C
                        // not: A goes at 0, B now sits at 0 and goes next, and C stays.
                        for(int i= 0; i < iTotalItems; i++){
                        	item= m_arrayWord.get(i);
                            if(item.iSelect == 1){
                                myDataAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), item.sWord, item.iWordNumber);
                                // Items are deleted from the database before the local list, and
                                // only checked items (iSelect 1) are affected.
                                m_arrayWord.remove(i);
                                i--;
                                iTotalItems--;
                            }
                        }
                        
                        // The body must be rebuilt first, because it also rebuilds the voice
                        // queues used just below.
                        prepareWebContentBody();
                        Point screenSize= OtekLib.getScreenSizeInDp(saveActivity);
                        if(screenSize.x > screenSize.y){
                        	updateWebContent(2);
                        }else{
                        	updateWebContent(1);
                        }
                        
                        setListContent_WordList();
                        
                        // Pre-extracts the first clip of the translation queue, the part before
                        // the first ";;", so a later read has a file ready.
                        if(m_arrayWord.size() > 0){
                            String sVoiceID= (String)arrayReadIndex_Translation.get(0);
                            String[] listItem= sVoiceID.split(";;");
                            sVoiceID= listItem[0];
                            readAndSetVoiceFile(sVoiceID, 500);
                        }
                        String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
                        btnRemove.setText(ss);
                        btnRemove.setEnabled(false);
                        
                        // With nothing left there is nothing to edit, so edit mode ends and the
                        // normal list comes back.
                        if(m_arrayWord.size() <= 0){
                            switchEditMode();
                        }
                    }
                }
            };
            
            MyAlertDialog.setPositiveButton(saveActivity.getResources().getString(R.string.ok), OkClick);
            MyAlertDialog.setNegativeButton(saveActivity.getResources().getString(R.string.cancel), OkClick);
            MyAlertDialog.show();
        }
    };
    
    private View.OnClickListener clickStatistics = new View.OnClickListener() {
        public void onClick(View v) {
            doClickStatistics();
            
        }
    };

    /**
     * Toggles the sort mode between 1 and 2, rebuilds both panes, and keeps the previously
     * selected word selected by finding it again through its create time.
     */
    private View.OnClickListener clickOrderMode = new View.OnClickListener() {
        public void onClick(View v) {
            // Empty means no selection to restore; edit mode also skips the restore.
            String sCurSelectedItemCreateTime= "";  
            
            Lib bookmarkLib= new Lib(saveActivity);
            if(bInEditing == false && m_iCurSelectedRow_WordList >= 0){
            	BookmarkItem wordData;
            	wordData= m_arrayWord.get(m_iCurSelectedRow_WordList);
                sCurSelectedItemCreateTime= wordData.sCreateTime;
            }
            
            // Mode 2 switches back to 1 and anything else switches to 2. Lib.SetBookmarkOrderMode
            // is given m_arrayWord and the new mode.
            if(m_nOrderMode == 2){
                bookmarkLib.SetBookmarkOrderMode(m_arrayWord, 1);
                btnOrderMode.setText(R.string.OrderByWordKey);
                m_nOrderMode= 1;
            }else{
                bookmarkLib.SetBookmarkOrderMode(m_arrayWord, 2);
                btnOrderMode.setText(R.string.OrderByTimeKey);
                m_nOrderMode= 2;
            }

            prepareWebContentBody();
            Point screenSize= OtekLib.getScreenSizeInDp(saveActivity);
            if(screenSize.x > screenSize.y){
                updateWebContent(2);
            }else{
                updateWebContent(1);
            }

            setListContent_WordList();
            
            // Row indexes may change after reordering, so the word is found by sCreateTime; if no
            // item matches, no selection is set.
            if(bInEditing == false && sCurSelectedItemCreateTime.length() > 0){
            	int i;
            	for(i= 0; i < m_arrayWord.size(); i++){
            		BookmarkItem wordData= m_arrayWord.get(i);
            		if(sCurSelectedItemCreateTime.compareTo(wordData.sCreateTime) == 0){
            			break;
            		}
            	}
            	
            	if(i < m_arrayWord.size()){
					setListSelection_WordList(i, false);
            	}
            }
        }
    };
    
    /**
     * Stops audio and leaves edit mode, then, after confirmation, sets every word whose memorize
     * status is not 0 back to status 0.
     */
    private View.OnClickListener clickReset = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	stopAudioAction(true);
        	if(bInEditing == true){
        		switchEditMode();
        	}
        	
        	String ss= saveActivity.getString(R.string.IfResetBookmarkMemorizeDataKey);
        	AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(),
                    R.style.MyAlertDialogStyle);
        	promptAsk.setMessage(ss);
        	promptAsk.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int i) {
        	    	
        	    	BookmarkItem item;
        	    	String sWordNumbers= "";
        	    	// Builds "number^subgroup" pairs joined by ";" for words that are not in state
        	    	// 0.
        	    	for(int index= 0; index < m_arrayWord.size(); index++){
        	    		item= m_arrayWord.get(index);
        	    		if(item.iMemorizeStatus != 0){
            	    		if(sWordNumbers.length() > 0) 
            	    			sWordNumbers += ";";
        	    			sWordNumbers += String.format("%d", item.iWordNumber) + "^" + String.format("%d", item.iSubGroup);
        	    		}
        	    	}
        	    	
        	    	// For example, words 12 (subgroup 3) and 40 (subgroup 5) give "12^3;40^5".
        	    	// iSubGroup is filled in by prepareWebContentBody, so the body must have been
        	    	// built before this runs.
        	    	if(sWordNumbers.length() > 0){
        	    		UserDataAccess myDataAccess= new UserDataAccess(saveActivity);
        	    		// The subgroup status is refreshed and the list reloaded only when some
        	    		// word changed; otherwise nothing is written.
        	    		myDataAccess.updateKnowStatusOfMemorizeWord(0, sWordNumbers, 0);
        	    		XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
        	    		
        	    		loadBookmarkData();
        	    		m_iCurSelectedRow_WordList= -1; 
        	    	}
        	    	
        	    }});
        	
        	promptAsk.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int i) {
        	    	
        	    }});
        	
        	promptAsk.show();
        	
        }
    };
    
    private View.OnClickListener clickCourseStatisticsMain = new View.OnClickListener() {
        public void onClick(View v) {
        	doClickCourseStatisticsMain();
        }
    };
    
    /**
     * Acts as a toggle: if anything is playing or pending it stops all audio; otherwise it plays
     * the clip setDefaultVoiceData last extracted to word_audio_file.mp3 for the selected row.
     */
    private View.OnClickListener clickRead = new View.OnClickListener() {
        public void onClick(View v) {
            boolean bIsPlaying= false;
            bIsPlaying= isPlayingAudio();
            if(bIsPlaying == true){
                stopAudioAction(true);
            }else{
            	btnReadAll.setEnabled(false);
                btnRecord.setEnabled(false);
                btnPlay.setEnabled(false);
                
                // finishPlaying handles completion; m_nNextReadIndex is normally -1 here, so the
                // clip repeats only when loop mode is on.
                XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3");
                adjustVolume();
                XYWordUtilities.setAudioCompletionListener(finishPlaying);
                XYWordUtilities.playAudio();
                
                btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
            }
        }
    };
    
    private View.OnClickListener clickReadAll = new View.OnClickListener() {
        public void onClick(View v) {
            doClickReadAll();
        }
    };
    
    private View.OnClickListener clickReadAll_Explain = new View.OnClickListener() {
        public void onClick(View v) {
            doClickReadAll_Explain();
        }
    };
    
    /**
     * Records only with RECORD_AUDIO granted. If it is missing, the permission is requested,
     * sometimes after an explanation dialog, and onRequestPermissionsResult continues to
     * doClickRecord once it is granted.
     */
    private View.OnClickListener clickRecord = new View.OnClickListener() {
        public void onClick(View v) {
            int hasPermission = ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.RECORD_AUDIO);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                // When no rationale is called for, a custom explanation dialog is shown and the
                // request is made only from its OK button; cancelling does nothing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity, Manifest.permission.RECORD_AUDIO)) {
                    showMessageOKCancel(getString(R.string.NeedRecordAudioPermissionKey),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(saveActivity,
                                            new String[] {Manifest.permission.RECORD_AUDIO},
                                            REQUEST_PERMISSION_RECORD_AUDIO);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    return;
                }

                // Reached when a rationale is called for; the system dialog is requested directly
                // and this click ends here.
                ActivityCompat.requestPermissions(saveActivity,
                        new String[] {Manifest.permission.RECORD_AUDIO},
                        REQUEST_PERMISSION_RECORD_AUDIO);
                return;
            }

            doClickRecord();
        }
    };
    
    private View.OnClickListener clickPlay = new View.OnClickListener() {
        public void onClick(View v) {
        	doClickPlay();
        }
    };
    
    /**
     * Stops audio, leaves edit mode, and opens the memorize practice dialog as non-cancelable,
     * with content source 2 and subgroup 0.
     */
    private View.OnClickListener clickMemorizePractice = new View.OnClickListener() {
        public void onClick(View v) {
            stopAudioAction(true);
            if(bInEditing == true){
            	switchEditMode();
            }
            
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            MemorizedTestFragment newFragment = new MemorizedTestFragment();
            newFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            // The same two values go to the unit test dialog below.
            bundle.putInt("iSubGroup", 0);
            bundle.putInt("ContentSource", 2);
            
            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // The row index survives loadBookmarkData, so the same position is selected
                    // again after the reload.
                    if(resultCode == 1){
                        loadBookmarkData();
                        setListSelection_WordList(m_iCurSelectedRow_WordList, true);
                    }
                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(ft, "dialog");
            
        }
    };
    
    private View.OnClickListener clickUnitTest = new View.OnClickListener() {
        public void onClick(View v) {
            stopAudioAction(true);
            if(bInEditing == true){
            	switchEditMode();
            }
            
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            UnitTestFragment newFragment = new UnitTestFragment();
            newFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putInt("iSubGroup", 0);
            bundle.putInt("ContentSource", 2);
            
            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if(resultCode == 1){
                        loadBookmarkData();
                        setListSelection_WordList(m_iCurSelectedRow_WordList, true);
                    }
                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(ft, "dialog");
        }
    };
    
    private View.OnClickListener clickDisplayTranslationSwitch = new View.OnClickListener() {
        public void onClick(View v) {
            doClickDisplayTranslationSwitch();
        }
    };
    
    /**
     * Toggles loop playback and swaps the icon; finishedPlaying reads m_bPlayLoop to decide
     * whether to restart.
     */
    private View.OnClickListener clickPlayLoop = new View.OnClickListener() {
        public void onClick(View v) {
            if(m_bPlayLoop == true){
                m_bPlayLoop= false;
            	btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_unloop_status));
            }else{
                m_bPlayLoop= true;
            	btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_loop_status));
            }
            // In background mode the service keeps its own loop flag, so the new value is pushed
            // to it as well.
            if(XYWordUtilities.m_bBackgroundPlay == true && XYWordUtilities.playMusicService != null){
                XYWordUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
            }
        }
    };
    
    void doClickDialogBackground(){
    }
    
    /**
     * Counts the words whose memorize status is 0 and opens the statistics dialog with content
     * source 2 and fixed size values.
     */
    void doClickStatistics(){
    	int iUnMemorizedWordCount;
    	
    	if(bInEditing == true){
    		switchEditMode();
    	}
    	
    	CourseStatisticsData statisticsData= new CourseStatisticsData();
    	
    	BookmarkItem item;
    	iUnMemorizedWordCount= 0;
    	
		for(int i= 0; i < m_arrayWord.size(); i++){
			item= m_arrayWord.get(i);
			if(item.iMemorizeStatus == 0){
				iUnMemorizedWordCount++;
			}
		}

        // Only the total and the unmemorized count are set here; the subgroup figures come from
        // whatever CourseStatisticsData holds by default.
        statisticsData.set_iTotalWord(m_arrayWord.size());
        statisticsData.set_iUnMemorizedWordCount(iUnMemorizedWordCount);
        
		FragmentTransaction ft = getFragmentManager().beginTransaction();
        UnitStatisticsDialogFragment newFragment = UnitStatisticsDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("iContentSource", 2);
        bundle.putInt("iTotalSubGroup", statisticsData.get_iTotalSubGroup());
        bundle.putInt("iTotalWord", statisticsData.get_iTotalWord());
        bundle.putInt("iUnMemorizedWordCount", statisticsData.get_iUnMemorizedWordCount());
        bundle.putInt("iFinishedSubGroupCount", statisticsData.get_iFinishedSubGroupCount());

        // Fixed values of 500 and 1080 are passed as the view size, whatever the screen size.
        bundle.putInt("viewWidth", 500);
        bundle.putInt("viewHeight", 1080);
        bundle.putString("dialogTitle", this.getActivity().getString(R.string.UnitStatisticsKey));

        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");
    }
    
    void doClickCourseStatisticsMain(){
    	doClickStatistics();
	}
    
    /**
     * Starts continuous reading from the selected row, or row 0 when none is valid. It does
     * nothing for an empty list. The screen is kept on until stopAudioAction clears the flag.
     */
    void doClickReadAll(){
        if(m_arrayWord.size() <= 0) return;
       	getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	m_iWordSentReadingTimes= 0;
        m_iUnitReadintTimes= 0;

        // With the detail pane shown, mode 2 reads every clip in arrayReadIndex_Translation;
        // otherwise mode 1 reads one word sound per row from arrayReadIndex.
        if(m_bDisplayTranslation == true){
            m_iReadAllMode= 2;
        }else{
            m_iReadAllMode= 1;
        }

        int iSelectedRow;
        // For example, a stale selection of 9 in a 5-item list falls back to row 0.
        if(m_iCurSelectedRow_WordList >= 0 && m_iCurSelectedRow_WordList < m_arrayWord.size()){
            iSelectedRow= m_iCurSelectedRow_WordList;
        }else{
            iSelectedRow= 0;
        }
        
        String sVoiceID;
        int i;
        // In mode 2, if no entry carries the selected row, reading starts from entry 0.
        if(m_iReadAllMode != 1){
        	m_nNextReadIndex= 0;
        	// Looks for the first clip of the selected row. A voice entry carries its table ID, so
        	// the row index is the fourth field; "-c" entries have no table ID and are skipped.
        	for(i= 0; i < arrayReadIndex_Translation.size(); i++){
        		String sItem= (String)arrayReadIndex_Translation.get(i);
        		String[] listItem= sItem.split(";;");
        		if(listItem.length > 3){
	        		int iWordIndex= Integer.parseInt(listItem[3]);
	        		if(iWordIndex == iSelectedRow){
	        			m_nNextReadIndex= i;
	        			break;
	        		}
        		}
        	}
        	
        	// Unit repeats rewind to this index, so it must point at the word's first clip.
        	m_iStartReadIndexOfWord= m_nNextReadIndex;
        	// Throws if arrayReadIndex_Translation is empty.
        	String sVoiceItem= (String)arrayReadIndex_Translation.get(m_nNextReadIndex);
            String[] listItem= sVoiceItem.split(";;");
            sVoiceID= listItem[0];
            
            if(listItem.length > 3){
	            String sCurItem= listItem[3];
	            m_iCurSelectedRow_WordList= Integer.parseInt(sCurItem);
            }
        }else{
            // In mode 1 the queue index equals the row index, because arrayReadIndex has one entry
            // per row.
            m_nNextReadIndex= iSelectedRow;
            sVoiceID= (String)arrayReadIndex.get(m_nNextReadIndex);
        }

        // In background mode the service gets a copy of the queue, the mode, the start index and
        // this fragment as its DataPassListener, and reports progress through passData.
        if(XYWordUtilities.m_bBackgroundPlay == true && XYWordUtilities.playMusicService != null){
            if(m_iReadAllMode == 1){
                XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex), 1, m_nNextReadIndex, m_bPlayLoop, this);
            }else{
                XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex_Translation), 2, m_nNextReadIndex, m_bPlayLoop, this);
            }
        }else{
            // The 500 ms given to the file setup matches the delay before delayedRead starts
            // playback.
            readAndSetVoiceFile(sVoiceID, 500);
            
            if(mDelayedReadHandler != null){
            	mDelayedReadHandler.removeCallbacks(delayedRead);
            	mDelayedReadHandler= null;
            }
            mDelayedReadHandler= new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 500);
        }
        
        // Read becomes a stop button, and the other audio buttons stay disabled until
        // stopAudioAction restores them.
        btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
        btnReadAll.setEnabled(false);
        btnRecord.setEnabled(false);
        btnPlay.setEnabled(false);
        
        // Mode 2 uses the row taken from the queue entry, which may differ from iSelectedRow when
        // the search fell back to entry 0.
        if(m_iReadAllMode == 1){
        	setListSelection_WordList(iSelectedRow, true);
        }else{
        	// m_arrayWord is not empty here, so iSelectedRow is a valid row.
        	BookmarkItem wordData= m_arrayWord.get(iSelectedRow);
        	String sTableID= String.format("table%d", wordData.iWordNumber);

            highlightSentence(sTableID);
            scrollToTable(sTableID, 0);
            
            setListSelection_WordList(m_iCurSelectedRow_WordList, false);
        }
    }
    
    /**
     * Reads the combined explanation sound of one word. finishedPlaying, or passData in background
     * mode, then moves to the next row and posts this method again through delayedReadAll_Explain,
     * so the whole list is read one word at a time.
     */
    void doClickReadAll_Explain(){
        if(m_arrayWord.size() <= 0) return;
       	getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	m_iWordSentReadingTimes= 0;
        m_iUnitReadintTimes= 0;

        int iSelectedRow;
        if(m_iCurSelectedRow_WordList >= 0 && m_iCurSelectedRow_WordList < m_arrayWord.size()){
            iSelectedRow= m_iCurSelectedRow_WordList;
        }else{
            iSelectedRow= 0;
        }
        
    	// Safe to index, because the empty check above ensures row 0 exists.
    	BookmarkItem wordData= m_arrayWord.get(iSelectedRow);
    	String sTableID= String.format("table%d", wordData.iWordNumber);

        highlightSentence(sTableID);
        scrollToTable(sTableID, 0);
        
        setListSelection_WordList(m_iCurSelectedRow_WordList, false);

        WordDetailData detailData= new WordDetailData();
        
        XYWordDataAccess myDataAccess= new XYWordDataAccess(getActivity());
        myDataAccess.readWordData(wordData.iWordNumber, detailData, XYWordUtilities.m_iPhonetType, 1);
        
        // Stored so the completion handlers know which row comes next.
        m_iCurSelectedRow_WordList= iSelectedRow;
        
    	m_sCurVoiceID= detailData.get_sCombinedWordSound();
    	
        // Background mode sends a one-item queue in mode 4; otherwise the clip is extracted and
        // played here after 500 ms.
        if(XYWordUtilities.m_bBackgroundPlay == true && XYWordUtilities.playMusicService != null){
        	List<String> arrayReadIndex2= new ArrayList<String>();
        	arrayReadIndex2.add(m_sCurVoiceID);
            XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex2), 4, 0, m_bPlayLoop, this);
        }else{
            readAndSetVoiceFile(m_sCurVoiceID, 500);
            
            if(mDelayedReadHandler != null){
            	mDelayedReadHandler.removeCallbacks(delayedRead);
            	mDelayedReadHandler= null;
            }
            mDelayedReadHandler= new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 500);
        } 
        
        // Set before playback can finish, since the post is delayed; finishedPlaying needs it to
        // take the explanation branch.
        m_bReadCombinedWordSound= true;
        
        btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
        btnReadAll_Explain.setEnabled(false);
        btnReadAll.setEnabled(false);
        btnRecord.setEnabled(false);
        btnPlay.setEnabled(false);
    }

    /**
     * Toggles recording. A running recording is stopped; otherwise the old file is deleted, a new
     * recording starts, and a label counts the seconds.
     */
    void doClickRecord(){    	
        if(updateTimerHandler != null){
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler= null;
        }

        String ss;
        // Both branches call stopAudioAction first, which also stops any playback before the
        // microphone is used.
        if(XYWordUtilities.isRecording == true){
            stopAudioAction(true);
        }else{
            stopAudioAction(true);
            
            // Deleted first so that doClickPlay never plays an earlier take.
            XYWordUtilities.deleteVoiceFile("recorded_word_file.caf");
            
            XYWordUtilities.RecordMyVoice(getActivity(), "recorded_word_file.caf");  
            
            m_iRecordTime= 0;
            ss = getResources().getString(R.string.RecordingKey);
            // For example, 75 seconds reads "1:15" after the recording label.
            ss = String.format("%s %d:%02d", ss, m_iRecordTime / 60, m_iRecordTime % 60); 
            labelRecordTime.setText(ss);
            labelRecordTime.setVisibility(View.VISIBLE);
            
            if(updateTimerHandler != null){
                updateTimerHandler.removeCallbacks(updateTimerThread);
                updateTimerHandler= null;
            }
            updateTimerHandler= new Handler();
            updateTimerHandler.postDelayed(updateTimerThread, 1000);
            btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop_record));
        }
    }
    
    /**
     * Toggles playback of the recorded file. setVoiceFile returning false shows a toast instead of
     * playing.
     */
    void doClickPlay(){
        // -1 keeps finishedPlaying in its single-play branch rather than moving through a read-all
        // queue.
        m_nNextReadIndex= -1;

        if(XYWordUtilities.IsPlayingAudio()){
            stopAudioAction(true);
        }else{
            // Unlike readAndSetVoiceFile, this passes false and no delay.
            boolean bSetOK= XYWordUtilities.setVoiceFile(saveActivity, "recorded_word_file.caf", false);
            if(bSetOK){
                XYWordUtilities.setAudioCompletionListener(finishPlaying);
                XYWordUtilities.playAudio();
                btnRead.setEnabled(false);
                btnRecord.setEnabled(false);
                btnReadAll.setEnabled(false);
                btnPlay.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop_play));
            }else{
            	Toast.makeText(saveActivity, getResources().getString(R.string.NoRecordedFileKey), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Shows or hides the detail pane, resizes the list to match, saves the choice and rebuilds the
     * list. An empty list leaves everything unchanged.
     */
    void doClickDisplayTranslationSwitch(){
        if(m_arrayWord.size() > 0){
            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutWordListView.getLayoutParams();

            if(m_bDisplayTranslation == true){
        	    m_bDisplayTranslation = false;
                btnDisplayTranslation.setText(getResources().getString(R.string.ShowTranslationKey));
                layoutWordDetailView.setVisibility(View.GONE);

                // An explanation read cannot continue once the pane is hidden, so it is stopped
                // and its button disabled.
                if(XYWordUtilities.m_bSupportCombinedWordSound == true){
                    if(m_bReadCombinedWordSound == true || mDelayedReadAll_ExplainHandler != null){
                        stopAudioAction(true);
                    }
                    if(btnReadAll_Explain != null){
                        btnReadAll_Explain.setEnabled(false);
                    }
                }

                framelp.width= LinearLayout.LayoutParams.MATCH_PARENT;
            }else{
        	    m_bDisplayTranslation = true;
                btnDisplayTranslation.setText(getResources().getString(R.string.HideTranslationKey));
                layoutWordDetailView.setVisibility(View.VISIBLE);
                if(XYWordUtilities.m_bSupportCombinedWordSound == true && btnReadAll_Explain != null){
                    btnReadAll_Explain.setEnabled(true);
                }
                framelp.width= saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet);
            }

            layoutWordListView.setLayoutParams(framelp);

            // Stored under the same key that onCreateView reads, so the choice survives a restart.
            SharedPreferences.Editor settings= getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
            settings.putBoolean("SubgroupShowTranslation", m_bDisplayTranslation);
            settings.apply();

            // The adapter is rebuilt because row width depends on m_bDisplayTranslation.
            setListContent_WordList();
        }
    }
    
    /**
     * Handles the page's bookmark link: adds the word to the current bookmark table or removes it.
     * Only the stored table changes; m_arrayWord and the page stay as they are until the next
     * loadBookmarkData.
     */
    private void doClickBookmark(String sWordNumber){
        int iWordNumber= Integer.parseInt(sWordNumber);
        
        WordDetailData curWordData= new WordDetailData();
        
        XYWordDataAccess myDataAccess= new XYWordDataAccess(getActivity());
        myDataAccess.readWordData(iWordNumber, curWordData, XYWordUtilities.m_iPhonetType, 1);

        boolean bWordInBookmark= false;
        UserDataAccess userDataAccess= new UserDataAccess(saveActivity);
        // A return above 0 counts as already present.
        int iRetCode= userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), curWordData.get_sWord(), curWordData.get_iWordNumber());
        if(iRetCode > 0){
            bWordInBookmark= true;
        }
        
        if(bWordInBookmark){
            userDataAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), curWordData.get_sWord(), curWordData.get_iWordNumber());
        }else{
        	// The stored translation is the brief translation after removeTextInParenthesis,
        	// called with 12.
        	String sTranslation = XYWordUtilities.removeTextInParenthesis(this.getActivity(), curWordData.get_sBriefTranslation(), 12);
        	userDataAccess.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), curWordData.get_sWord(), 
        			sTranslation, curWordData.get_iWordNumber());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            
        }
    }
    
    /**
     * Central reset: cancels the record timer and every pending read runnable, clears the reading
     * flags and counters, stops foreground audio and recording, and restores all audio buttons.
     * Every new playback path calls it first so counters start from zero.
     */
    protected void stopAudioAction(boolean bAlsoStopBackgroundAudio){
    	// Returns early once the fragment is detached, because the views and saveActivity
    	// resources below may be gone.
    	if(getActivity() == null || getActivity().getWindow() == null) 
    		return;
    	
    	// Undoes the keep-screen-on flag that the read-all methods set.
    	getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        if(updateTimerHandler != null){
            updateTimerHandler.removeCallbacks(updateTimerThread);
            updateTimerHandler= null;
        }

        if(mDelayedReadHandler != null){
        	mDelayedReadHandler.removeCallbacks(delayedRead);
        	mDelayedReadHandler= null;
        }
        if(mDelayedReadAllHandler != null){
        	mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
        	mDelayedReadAllHandler= null;
        }
        if(mDelayedReadAll_ExplainHandler != null){
        	mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
        	mDelayedReadAll_ExplainHandler= null;
        }
        
        // Cleared here, so the explain flow must set it again after each restart, as
        // doClickReadAll_Explain does.
        m_bReadCombinedWordSound= false;

        // onPause passes false so background playback can continue; all other callers pass true.
        if(bAlsoStopBackgroundAudio){
            if(XYWordUtilities.playMusicService != null){
                XYWordUtilities.playMusicService.stopAllAudioActions();
            }
        }

        XYWordUtilities.stopAudio();
        
        XYWordUtilities.StopRecord();

        // -1 ends any read-all sequence, so a completion that arrives later takes the single-play
        // branch.
        m_nNextReadIndex= -1;
        m_iWordSentReadingTimes= 0;
        m_iUnitReadintTimes= 0;
        m_bReadCombinedWordSoundForSignleWord= false;

        btnRead.setEnabled(true);
        btnReadAll.setEnabled(true);
        
        btnRecord.setEnabled(true);
        btnPlay.setEnabled(true);
        
        if(XYWordUtilities.m_bSupportCombinedWordSound == true){
            if(btnReadAll_Explain != null){
            	btnReadAll_Explain.setEnabled(true);
                btnReadAll_Explain.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_all_explain_selector));
            }
        }

        btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_selector));
        btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_all_selector));
        btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_record_selector));
        btnPlay.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_play_selector));
        labelRecordTime.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Reports playing when the background service plays, the foreground player plays, or any
     * delayed read is still pending. A tap in the gap before a clip starts therefore counts as a
     * stop.
     */
    private boolean isPlayingAudio(){
        boolean bIsPlaying = false;
        
        if(XYWordUtilities.m_bBackgroundPlay == true){
            bIsPlaying= XYWordUtilities.playMusicService.isPlaying();  
        }
        if(bIsPlaying == false){
            // For example, right after doClickReadAll posts delayedRead, nothing is audible yet,
            // but mDelayedReadHandler is non-null, so this returns true.
            if(XYWordUtilities.IsPlayingAudio() || mDelayedReadHandler != null || mDelayedReadAllHandler != null || mDelayedReadAll_ExplainHandler != null){
                bIsPlaying= true;
            }
        }
        return bIsPlaying;
    }
    
    /**
     * Clears the checks both on the items and in the adapter. Both must be cleared, because
     * clickRemove reads iSelect while the adapter draws from its own array.
     */
    private void clearSelection(){
    	int iTotalItems= m_arrayWord.size();
    	int[] arraySelection= new int[iTotalItems];
		
		BookmarkItem item;
		for(int i= 0; i < iTotalItems; i++){
			item= m_arrayWord.get(i);
			item.iSelect= 0;
			arraySelection[i]= 0;
		}

	    listItemAdapter2.setSelections(arraySelection);
	}
	
	/**
	 * Leaves edit mode: unchecks every item, hides the action toolbar, returns the list to single
	 * choice, and resets the remove and edit button labels.
	 */
	private void SetNormalState(){		
		BookmarkItem item;
		int iTotalItems= m_arrayWord.size();
		
		for(int i= 0; i < iTotalItems; i++){
			item= m_arrayWord.get(i);
			item.iSelect= 0;
		}

        layoutActionToolbar.setVisibility(View.GONE);
        subLessonListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		bInEditing= false;
        String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
        btnRemove.setText(ss);
        btnEditBookmark.setText(saveActivity.getResources().getString(R.string.EditKey));
	}
	
	/**
	 * Enters edit mode: shows the toolbar with select, unselect, remove and close, and switches
	 * the list to multiple choice.
	 */
	private void SetEditState(){
		layoutActionToolbar.setVisibility(View.VISIBLE);
        subLessonListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		bInEditing= true;
        btnEditBookmark.setText(saveActivity.getResources().getString(R.string.DoneKey));
	}
	
	/**
	 * Flips edit mode and rebuilds the list, keeping the scroll position.
	 */
	private void switchEditMode(){
		// Read before the rebuild, because setListContent_WordList sets a new adapter and scrolls
		// to the top.
		int iFirstVisiblePosition= subLessonListView.getFirstVisiblePosition();
		
		// Leaving edit mode also drops the row selection; entering clears any stale checks first.
		if(bInEditing == true){
			m_iCurSelectedRow_WordList = -1;
			listItemAdapter2.setSelectedPosition(-1);
			
	        SetNormalState();
		}else{
			clearSelection();
	        SetEditState();
		}
		
		// Must come after the state change, since the row drawables and the multi-select setting
		// depend on bInEditing.
		setListContent_WordList();
		subLessonListView.setSelection(iFirstVisiblePosition);
	}
	
	/**
	 * Builds a new SelectedAdapter2 over m_arrayWord. Layout and row drawables depend on font size
	 * (1, 2 or anything else) and on edit mode; row sizes are in dp. The list is shown, or the
	 * empty label when there are no items.
	 */
	protected void setListContent_WordList() {
    	try {
            OtekLib myLib= new OtekLib(saveActivity);
            int iViewResId;
            int iNormalBackgroundResId;
            int iSelectedBackgroundResId;
            int iTableRowWidth;
            int iTableRowHeight;
    		
            Point screenSize= OtekLib.getScreenSizeInDp(saveActivity);
            
            float density = saveActivity.getResources().getDisplayMetrics().density;
            // The row width is the fixed list width in dp when the detail pane shows, and the full
            // screen width when it is hidden.
            if(m_bDisplayTranslation){
                iTableRowWidth = (int)((float)saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet) / density);
            }else{
                iTableRowWidth = screenSize.x;
            }
            
            // For example, a 320 dp row leaves 320 - 12 - 40 = 268 dp for text.
            int iTextViewWidth = iTableRowWidth - 12 - 40;
            
            int iLeftIdent= 0;
            Boolean bMultipleSelect= false;
            
            // 1 and 2 pick the bigger and biggest layouts and heights; any other value uses the
            // default ones.
            switch (XYWordUtilities.m_iFontSize) {
            case 1:
                iViewResId = R.layout.wordtranslist_item_bigger;
                
                if(bInEditing == true){
                    iNormalBackgroundResId = R.drawable.remove_bookmark_rowbkground_ipad_bigger;
                    iSelectedBackgroundResId = R.drawable.remove_bookmark_rowbkground_ipad_selected_bigger;
                }else{
                    iNormalBackgroundResId = R.drawable.bookmark_rowbkground_ipad_bigger;
                    iSelectedBackgroundResId = R.drawable.bookmark_rowbkground_ipad_selected_bigger;
                }

                iTableRowHeight = (int)((float)saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger) / density);
                break;
            case 2:
                iViewResId = R.layout.wordtranslist_item_biggest;
                
                if(bInEditing == true){
                    iNormalBackgroundResId = R.drawable.remove_bookmark_rowbkground_ipad_biggest;
                    iSelectedBackgroundResId = R.drawable.remove_bookmark_rowbkground_ipad_selected_biggest;
                }else{
                    iNormalBackgroundResId = R.drawable.bookmark_rowbkground_ipad_biggest;
                    iSelectedBackgroundResId = R.drawable.bookmark_rowbkground_ipad_selected_biggest;
                }
                
                iTableRowHeight = (int)((float)saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest) / density);
                break;
            default:
                iViewResId = R.layout.wordtranslist_item;

                if(bInEditing == true){
                    iNormalBackgroundResId = R.drawable.remove_bookmark_rowbkground_ipad;
                    iSelectedBackgroundResId = R.drawable.remove_bookmark_rowbkground_ipad_selected;
                }else{
                    iNormalBackgroundResId = R.drawable.bookmark_rowbkground_ipad;
                    iSelectedBackgroundResId = R.drawable.bookmark_rowbkground_ipad_selected;
                }
                
                iTableRowHeight = (int)((float)saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight) / density);
                
                break;
            }
            
            // Edit mode enables multi-select and indents rows by 40.
            if(bInEditing == true){
            	bMultipleSelect= true;
            	iLeftIdent= 40;
            }
            
            Point imageSize= myLib.getImageSize(saveActivity, iNormalBackgroundResId);
            
            // The smaller of the two ratios is used. For example, a 600 x 100 image on a 300 x 60
            // row gives 1.67 for height and 2.0 for width, so 1.67 is passed.
            float imageScaleRatio= (float)imageSize.y / iTableRowHeight;
            float imageScaleRatioWidth= (float)imageSize.x / iTableRowWidth;
            if( imageScaleRatio > imageScaleRatioWidth ){
            	imageScaleRatio= imageScaleRatioWidth;
            }
            
            // The adapter shares m_arrayWord rather than copying it, so the list shows the current
            // items after each rebuild.
            listItemAdapter2 = new SelectedAdapter2(
            		saveActivity,
                    m_arrayWord, 
                    iViewResId,
                    new int[] { R.id.WordItem,
                                R.id.TransItem,
                                R.id.list_item_entry_image },
                    iTableRowWidth,
                    iTableRowHeight,
                    iTextViewWidth,
                    iNormalBackgroundResId, 
                    iSelectedBackgroundResId,
                    imageScaleRatio,
                    bMultipleSelect,
                    iLeftIdent);

            subLessonListView.setAdapter(listItemAdapter2);
            // Scrolls to the top on every rebuild; callers that need another position restore it
            // afterwards.
            if(m_arrayWord.size() > 0){
                labelEmptyContent.setVisibility(View.GONE);
                subLessonListView.setVisibility(View.VISIBLE);
                subLessonListView.setSelection(0);
            }else{
            	labelEmptyContent.setVisibility(View.VISIBLE);
            	subLessonListView.setVisibility(View.INVISIBLE);
            }
            
        } catch (Exception e) {
            // Any failure is only logged, and the previous adapter, if any, stays on the list.
            e.printStackTrace();
        }
    }
	
    /**
     * Posted when the list has not laid out rows yet; it scrolls to the selected row later.
     */
    private Runnable delayedScrollToItem_WordList = new Runnable() {
        public void run() {
            if(m_iCurSelectedRow_WordList >= 0){
            	subLessonListView.setSelection(m_iCurSelectedRow_WordList);
            }
        }
    };
    
    /**
     * Highlights the selected row in the adapter once it can be shown.
     */
    private Runnable delayedSelectLesson_WordList = new Runnable() {
        public void run() {
            if(m_iCurSelectedRow_WordList >= 0){
                listItemAdapter2.setSelectedPosition(m_iCurSelectedRow_WordList);
            }
        }
    };
	
	/**
	 * Selects a row: pre-extracts its word sound, highlights it in the list (scrolling first if
	 * needed), and, when asked, scrolls the page to its table after 1.5 s. Indexes outside
	 * m_arrayWord are ignored.
	 */
	private void setListSelection_WordList(int iSelectedIndex, boolean bScrollWebView){
		if(iSelectedIndex >= 0 && iSelectedIndex < m_arrayWord.size()){
        	
			// Extracting the voice here means a later tap on Read plays this row's word.
			setDefaultVoiceData(iSelectedIndex);
			
			int iFirstVisiblePostion= subLessonListView.getFirstVisiblePosition();
			int iLastVisiblePosition= subLessonListView.getLastVisiblePosition();
			
			m_iCurSelectedRow_WordList= iSelectedIndex;
			
			// With no child views the last visible position is one below the first. The scroll and
			// highlight are then deferred by 800 ms and 1000 ms, until the list has laid out.
			if(iLastVisiblePosition < iFirstVisiblePostion){
				Handler scrollHandler= new Handler();
	            scrollHandler.postDelayed(delayedScrollToItem_WordList, 800);
	            
	            Handler selectHandler= new Handler();
		        selectHandler.postDelayed(delayedSelectLesson_WordList, 1000);
		        
		        if(bScrollWebView){
		        	BookmarkItem wordData= m_arrayWord.get(m_iCurSelectedRow_WordList);
		        	String sTableID= String.format("table%d", wordData.iWordNumber);
		        	
		            scrollToTableRunnable delayedScrollToTable= new scrollToTableRunnable(sTableID, 0);
		            new Handler().postDelayed(delayedScrollToTable, 1500);
		        }
				
			}else{
				// A visible row is highlighted at once; an off-screen row is scrolled to first and
				// highlighted 200 ms later.
				if(iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition){
					listItemAdapter2.setSelectedPosition(iSelectedIndex);
		        }else{
		        	subLessonListView.setSelection(iSelectedIndex);
        			Handler selectHandler= new Handler();
        			selectHandler.postDelayed(delayedSelectLesson_WordList, 200);
		        }
		        
		        if(bScrollWebView){
		        	BookmarkItem wordData= m_arrayWord.get(m_iCurSelectedRow_WordList);
		        	String sTableID= String.format("table%d", wordData.iWordNumber);
		        	
		            scrollToTableRunnable delayedScrollToTable= new scrollToTableRunnable(sTableID, 0);
		            new Handler().postDelayed(delayedScrollToTable, 1500);
		        }
			}
        }
	}
	
	/**
	 * In normal mode a tap selects the row, pre-extracts its sound, scrolls the page to it, opens
	 * the detail pane if hidden, and saves the index. In edit mode it toggles the row's check and
	 * refreshes the remove count.
	 */
	AdapterView.OnItemClickListener didSelectRowAtIndexPath_WordList = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	        if(bInEditing == false){
	            m_iCurSelectedRow_WordList = arg2;
                setDefaultVoiceData(m_iCurSelectedRow_WordList);
	            
	            listItemAdapter2.setSelectedPosition(arg2);
	            
                BookmarkItem wordData = m_arrayWord.get(arg2);

                String sTableID= String.format("table%d", wordData.iWordNumber);
                scrollToTable(sTableID, 0); 
	            
	            // doClickDisplayTranslationSwitch toggles, so it is called only while the pane is
	            // hidden, which makes it open the pane.
	            if(layoutWordDetailView.getVisibility() != View.VISIBLE){
	            	doClickDisplayTranslationSwitch();
	            }
	            
	            // Saved under "LastWordLessonIndex".
	            SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", 0);
	            SharedPreferences.Editor editor = settings.edit();
	            editor.putInt("LastWordLessonIndex", m_iCurSelectedRow_WordList);
	            editor.commit();
	        }else{
	        	// The item's iSelect and the adapter's state are flipped together; clickRemove
	        	// later deletes by iSelect.
	        	BookmarkItem item= m_arrayWord.get(arg2);
	        	if(item.iSelect == 0){
	        		listItemAdapter2.setSelectedPosition(arg2, true);
	        		item.iSelect= 1;
	        	}else{
	        		listItemAdapter2.setSelectedPosition(arg2, false);
	        		item.iSelect= 0;
	        	}
	            
				// Counted again over all items rather than adjusted by one, so the label always
				// matches the flags.
				int iTotalSelelcted= 0;
				
				int iTotalItems= m_arrayWord.size();
				for(int i= 0; i < iTotalItems; i++){
					item= m_arrayWord.get(i);
					if(item.iSelect == 1){
						iTotalSelelcted++;
					}
				}
	            
	            String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), iTotalSelelcted);
	            btnRemove.setText(ss);
	            if(iTotalSelelcted > 0){
	                btnRemove.setEnabled(true);
	            }else{
	            	btnRemove.setEnabled(false);
	            }
	        }
	    }
	};

    
    /**
     * Builds a page header from the default header template.
     */
    protected String CreateHtmlHead(int ScreenWidth, int ScreenHeight, int FontSize, final int iLeftMargin, final int iTopMargin, String sBackgroundImage, String sCSSName){
    	return CreateHtmlHead2(ScreenWidth, ScreenHeight, FontSize, iLeftMargin, iTopMargin, sBackgroundImage, sCSSName, "templates/header-template.htm");
    }
    
    /**
     * Loads the template and fills its %leftmargin, %topmargin, %width, %height, %background and
     * %css placeholders.
     */
    String CreateHtmlHead2(int ScreenWidth, int ScreenHeight, int FontSize, final int iLeftMargin, final int iTopMargin, String sBackgroundImage, String sCSSName, String sHeaderTemplate){
    	String sHtmlHead;
        String ss;
    	
        String sCSSName2;
        // The style sheet name gets the font size as a suffix; for example, "dictstyle" with size
        // 2 becomes "dictstyle2", and any size other than 1 or 2 becomes "dictstyle0".
        switch (FontSize) {
		case 1:
			sCSSName2= sCSSName + "1";
			break;
		case 2:
			sCSSName2= sCSSName + "2";
			break;
		default:
			sCSSName2= sCSSName + "0";
			break;
        }

    	ss= String.valueOf(iLeftMargin);
        // String.replace swaps every occurrence of each placeholder.
        sHtmlHead = OtekLib.getTextFromFileInResource(sHeaderTemplate, this.getActivity());
        sHtmlHead = sHtmlHead.replace("%leftmargin", ss);
        ss= String.valueOf(iTopMargin);
        sHtmlHead = sHtmlHead.replace("%topmargin", ss);
        ss= String.valueOf(ScreenWidth);
        sHtmlHead = sHtmlHead.replace("%width", ss);
        ss= String.valueOf(ScreenHeight);
        sHtmlHead = sHtmlHead.replace("%height", ss);
        sHtmlHead = sHtmlHead.replace("%background", sBackgroundImage);
        sHtmlHead = sHtmlHead.replace("%css", sCSSName2);
    	
        return sHtmlHead;
    }
    
    /**
     * Builds the HTML for every bookmarked word into m_sWebContentBody and rebuilds both voice
     * queues in the same pass, so page order, queue order and row order match. Any change to
     * m_arrayWord must be followed by a call to this method.
     */
    private void prepareWebContentBody(){
		StringBuilder sWebContent= new StringBuilder("");
        StringBuilder sSubHtml= new StringBuilder("");
        
        String sSeperateLineImg= OtekLib.getTextFromFileInResource("templates/seperate-line-template.htm", this.getActivity());
    	String sTemplate= OtekLib.getTextFromFileInResource("templates/dict-top-template.htm", this.getActivity());
    	
    	String ss;
    	ss= String.format("<a href='show:detail' class='TOPLINK'>%s</a>", this.getActivity().getString(R.string.WordDetailKey));
    	ss= String.format("<a href='show:derivatives' class='TOPLINK'>%s</a>", this.getActivity().getString(R.string.DerivativesKey));
    	ss= String.format("<a href='show:symant' class='TOPLINK'>%s</a>", this.getActivity().getString(R.string.SynAntonymKey));

        // sSubHtml is still empty here, so %links is removed from the top template.
        ss= sTemplate.replace("%links", sSubHtml);
        sWebContent.append(ss);
    	
    	WordDetailData curWordData;
		BookmarkItem wordData;
    	int iWordNumber;
    	int iKnowStatus;
		SubGroupData subGroupData= new SubGroupData();
		int i;
		
		MyNoteData noteData= new MyNoteData();
		UserDataAccess userDataAccessMyNote=new UserDataAccess(saveActivity, "MyDatas.sqlite");

        // Both queues are cleared first; a queue index kept from before this call may point at a
        // different clip.
        arrayReadIndex.clear();
        arrayReadIndex_Translation.clear();
        
        List<String> arrayVoiceID= new ArrayList<String>();
		
		// Each word is read from the word database by its number; its memorize status comes from
		// the bookmark item.
		for(i= 0; i < m_arrayWord.size(); i++){
			// A separator goes between words when alternating backgrounds are off; its width
			// placeholder is filled in updateWebContent.
			if(XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground == false && i > 0){
				sWebContent.append(sSeperateLineImg);
			}
			
			wordData= (BookmarkItem)m_arrayWord.get(i);
			iWordNumber= wordData.iWordNumber;
			iKnowStatus= wordData.iMemorizeStatus;
			
	        curWordData = new WordDetailData();
	        String sRootDescription= "";
	        
	        XYWordDataAccess myDataAccess= new XYWordDataAccess(this.getActivity());
	        myDataAccess.readWordData(iWordNumber, curWordData, XYWordUtilities.m_iPhonetType, 1);
			
	        curWordData.set_iKnowStatus(iKnowStatus);
			
			// The subgroup is copied back onto the bookmark item, and clickReset builds its update
			// list from it.
			wordData.iSubGroup= curWordData.get_iSubGroup(); 
			
			
			if(curWordData.get_sComparison().length() > 0){
				curWordData.set_sComparison(myDataAccess.getWordsComparisonData(curWordData.get_sComparison()));
			}
			
			// Only values of 1 to 49 characters are passed to getWordTableData and replaced by its
			// result; longer values are kept as they are.
			if(curWordData.get_sTableData().length() > 0 && curWordData.get_sTableData().length() < 50){
				curWordData.set_sTableData(myDataAccess.getWordTableData(curWordData.get_sTableData()));
			}
			
	        // When enabled, the subgroup's detail text is passed on as the root description.
	        if(XYWordUtilities.m_bWordDetailHasRootDescription == true){
				myDataAccess.readSubgroupData(curWordData.get_iSubGroup(), subGroupData);
				sRootDescription= subGroupData.get_sDetail();
	        }
			
	        UserDataAccess myDataAccess2=new UserDataAccess(saveActivity);
	        if(XYWordUtilities.m_bSupportMyNode == true){
	        	userDataAccessMyNote.readMyNoteData(curWordData.get_iWordNumber(), noteData);
		        curWordData.set_sMyNote(noteData.sNote);
	        }

	    	String sBackgroundImage;
	    	boolean bWordInBookmark= true;
	    	
	    	// With alternating backgrounds each word sits in its own div; odd rows use the second
	    	// image. For example, row 0 gets dictionary_bkground.png and row 1 gets
	    	// dictionary_bkground2.png.
	    	if(XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground == true){
	    		if(i % 2 != 0){
	    			sBackgroundImage= "dictionary_bkground2.png";
	    		}else{
	    			sBackgroundImage= "dictionary_bkground.png";
	    		}

	    	    ss= String.format("<div style=\"background-image: url(%s); padding: 6px 6px; margin: -9px -3px -6px -3px;\">\n", sBackgroundImage);
	    	    sWebContent.append(ss);
	    	}
	    	
	    	// arrayVoiceID is cleared before the HTML call and read after it; it collects this
	    	// word's clip IDs in the order they were generated.
	    	arrayVoiceID.clear();
	    	
	    	boolean bShowBookmarkControl= false;
	        boolean bShowSubgroupTitle= true;
	        XYWordUtilities myUtilities= new XYWordUtilities();
	        // The word's row index i is passed so its links and tables can refer back to this row.
	        ss = myUtilities.generateWordDetailHtml(saveActivity, 
	                curWordData, 
	                bWordInBookmark,
	                bShowBookmarkControl,
	                bShowSubgroupTitle,
	                arrayVoiceID, 
	                i,
	                2,
	                true,
	                XYWordUtilities.bShowWordDetailWithDerivative,
	                XYWordUtilities.m_bSupportCombinedWordSound,
	                -1,
	                sRootDescription,
	                XYWordUtilities.m_bReadWordTranslation,
	                XYWordUtilities.m_bPhonetIncludeSyllable,
	                XYWordUtilities.m_bSupportMyNode
	        		);
	        sWebContent.append(ss);
	        
	        // Exactly one entry is added per word, which keeps arrayReadIndex index-aligned with
	        // rows.
	        String sVoiceID= XYWordUtilities.decodeVoiceID(curWordData.get_sWordSound(), curWordData.get_iEncodeType());
	        arrayReadIndex.add(sVoiceID);
	        
	        // each entry: voice id;;word number;;word index
	        int voiceIndex;
	        for(voiceIndex = 0; voiceIndex < arrayVoiceID.size(); voiceIndex++){
	            ss= String.format("%s;;%d;;%d", arrayVoiceID.get(voiceIndex), wordData.iWordNumber, i);
	            arrayReadIndex_Translation.add(ss);
	        }
	        
	        sWebContent.append("<div style=\"height:10px;\"></div>\n");

	    	if(XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground == true){
	    		ss= "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td height=\"10px\"></td></tr></table>\n";
	    		sWebContent.append(ss);
	    		sWebContent.append("</div>\n");
	    	}
		}

        // Cached so that font and rotation changes only re-wrap it in a new header.
        m_sWebContentBody = sWebContent.toString();
    }
    
    /**
     * Wraps the cached body in a freshly built header sized for the current screen and loads it.
     * The orientation argument is not used; the width always comes from the screen size.
     */
    private void updateWebContent(int orientation){
    	if(saveActivity.getAssets() == null) return;
    	
    	wordDetailView.invalidate();
    	
        int webViewWidth;
        
        StringBuilder sWebContent= new StringBuilder("");
        
        Point screenSize= OtekLib.getScreenSizeInDp(saveActivity);
        OtekLib myLib= new OtekLib(saveActivity);
        
        float density = saveActivity.getResources().getDisplayMetrics().density;
        
        int iWordListViewWidth= (int)((float)saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet) / density);
        int iWordListLayoutLeftMargin = (int)((float)saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkWordListLayoutLeftMargin) / density);
        // For example, 1280 dp of screen with a 320 dp list and a 10 dp margin gives 950.
        webViewWidth= screenSize.x - iWordListViewWidth - iWordListLayoutLeftMargin;
        
        int webViewHeight= m_webViewHeight;

    	String sHtmlHead= myLib.CreateHtmlHead(saveActivity, webViewWidth, -1, XYWordUtilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, 20, 
    			"templates/header-template.htm", "dictstyle", "dictionary_bkground.png", "");
        
    	sWebContent.append(sHtmlHead);

        // The separator placeholder becomes the width minus 20; for the example above, 930.
        String ss = m_sWebContentBody.replace("%seperate_line_width", String.format("%d", (webViewWidth - 20)));
        sWebContent.append(ss);
    	
    	sWebContent.append("</body></html>");
    	
        // The asset base URL lets the page load its images, style sheets and scripts by relative
        // name.
        wordDetailView.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(), "text/html", "utf-8", null);
    }
    
    /**
     * Intercepts every link in the detail page. The text before the first ":" picks an action and
     * the text after it is that action's argument; for example, "voice:x" plays clip x. Links with
     * any other prefix are loaded in the view.
     */
    WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            // Only the first two pieces are used, so in "voice:a:b" the argument is "a".
            String[] url_list = url.split(":");
            String myUrl1="";
            String myUrl2="";
            myUrl1=url_list[0];
            if (url_list.length > 1){
                myUrl2=url_list[1];
            }
            
            myUrl1=myUrl1.toLowerCase();
            
            // Playback is reset first, so m_nNextReadIndex is -1 and the clip plays once, or
            // repeats only in loop mode.
            if (myUrl1.equals("voice")){
                wordDetailView.loadUrl("javascript:hideindicator();");
            	stopAudioAction(true);
                readAndSetVoiceFile(myUrl2, 500);
                
                if(mDelayedReadHandler != null){
                	mDelayedReadHandler.removeCallbacks(delayedRead);
                	mDelayedReadHandler= null;
                }
                mDelayedReadHandler= new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 500);
                
                btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
            }else if (myUrl1.equals("mynote")){
                if(XYWordUtilities.m_bIsFullVersion == true){
                	int iWordNumber = Integer.parseInt(myUrl2);
                	
                	int iWordIndex;
                	BookmarkItem wordData;
                	// The row index is kept in m_iEditMyNoteWordIndex, so the row can be selected
                	// again after the reload that follows saving a note.
                	for(iWordIndex= 0; iWordIndex < m_arrayWord.size(); iWordIndex++){
                		wordData= m_arrayWord.get(iWordIndex);
                		if(wordData.iWordNumber == iWordNumber){
                			break;
                		}
                	}
                	if(iWordIndex < m_arrayWord.size()){
                		m_iEditMyNoteWordIndex = iWordIndex;
                		wordData= m_arrayWord.get(iWordIndex);
                    	doClickEditMyNode(wordData.iWordNumber, wordData.sWord);
                	}
                }else{
					Toast t= Toast.makeText(saveActivity, R.string.MyNoteForProVersionKey, Toast.LENGTH_LONG);
					t.show();
                }
            }else if (myUrl1.equals("bookmark")){
                doClickBookmark(myUrl2);
            }else if (myUrl1.equals("img")){
                try {
                    FragmentActivity activity = (FragmentActivity) saveActivity;
                    FragmentManager ft = activity.getSupportFragmentManager();
                    ShowPictureDialogFragment newFragment = ShowPictureDialogFragment.newInstance(); 
                    Bundle bundle = new Bundle();
                    bundle.putString("Category", myUrl2);
                    newFragment.setArguments(bundle);
                    newFragment.show(ft, "dialog");
                }catch (Exception e){
                    
                }  
            }else if(myUrl1.equals("readexplain")){
            	if(isPlayingAudio()){
        			stopAudioAction(true);
            	}else{
            		int iWordIndex= Integer.parseInt(myUrl2);
            		if(iWordIndex >= 0 && iWordIndex < m_arrayWord.size()){
            			BookmarkItem wordData= (BookmarkItem)m_arrayWord.get(iWordIndex);
                    	String sTableID= String.format("table%d", wordData.iWordNumber);

                        highlightSentence(sTableID);
                        setListSelection_WordList(iWordIndex, false);
                        
                    	// Keeps finishedPlaying from moving on to the next row, as it does during
                    	// the explanation read-all.
                    	m_bReadCombinedWordSoundForSignleWord= true;
                        readExplain(iWordIndex, 500);
            		}
            	}
            }else {
                // Links with any other prefix are loaded by loadUrl, still inside this view.
                view.loadUrl(url);
            }
            
            // Returning true stops the WebView's own handling of every link.
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    };
    
    /**
     * Starts the clip that was prepared with a delay. The handler is cleared first, so
     * isPlayingAudio stops counting it as pending once audio is really playing.
     */
    private Runnable delayedRead= new Runnable() {
        public void run() {
            // removeCallbacks on the running runnable only drops duplicate posts; its main job is
            // to null the handler.
            if(mDelayedReadHandler != null){
            	mDelayedReadHandler.removeCallbacks(delayedRead);
            	mDelayedReadHandler= null;
            }
            adjustVolume();
            XYWordUtilities.setAudioCompletionListener(finishPlaying);
            XYWordUtilities.playAudio();
        }
    };
    
    /**
     * Restarts doClickReadAll after a delay, clearing its handler first.
     */
    private Runnable delayedReadAll= new Runnable() {
        public void run() {
            if(mDelayedReadAllHandler != null){
            	mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
            	mDelayedReadAllHandler= null;
            }
            doClickReadAll();
        }
    };
    
    /**
     * Moves the explanation read-all to the row that finishedPlaying or passData chose, clearing
     * its handler first.
     */
    private Runnable delayedReadAll_Explain= new Runnable() {
        public void run() {
            if(mDelayedReadAll_ExplainHandler != null){
            	mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
            	mDelayedReadAll_ExplainHandler= null;
            }
            doClickReadAll_Explain();
        }
    };
    
    /**
     * Carries a table ID and offset into a delayed scrollToTable call; setListSelection_WordList
     * posts it 1.5 s late so the page has time to load.
     */
    class scrollToTableRunnable implements Runnable {
    	private String sTableID;
    	private int iAdjustOffset;
    	
    	public scrollToTableRunnable(String sTableID, int iAdjustOffset){
    		this.sTableID= sTableID;
    		this.iAdjustOffset= iAdjustOffset;
    	}

        public void run() {
            scrollToTable(sTableID, iAdjustOffset);
        }
    }

    /**
     * Ticks once a second while recording and reposts itself; stopAudioAction and doClickRecord
     * end it by removing the callbacks.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            m_iRecordTime++;
            
            String ss = getResources().getString(R.string.RecordingKey);
            ss = String.format("%s %d:%02d", ss, m_iRecordTime / 60, m_iRecordTime % 60); 
            labelRecordTime.setText(ss);

            // Only runs while updateTimerHandler is set, because the timer is cancelled before the
            // handler is cleared.
            updateTimerHandler.postDelayed(this, 1000);
        }
    };
    
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_RECORD_AUDIO = 222;

    
    /**
     * Two-button dialog that cannot be dismissed by tapping outside, so the user must choose OK or
     * Cancel.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.OkKey, okListener)
                .setNegativeButton(R.string.CancelKey, cancelListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Continues recording once RECORD_AUDIO is granted. A grant calls doClickRecord and then the
     * superclass. A denial returns without calling the superclass. Empty results, as when the
     * request is cancelled, go straight to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_RECORD_AUDIO: {
				if (grantResults.length > 0) {
					// Only the first result is checked, because only one permission is requested.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						doClickRecord();
						break;
					}
					// Denied: no recording and no further handling.
					return;
				}
				break;
			}
		}

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    /**
     * Extracts the clip for a voice ID into word_audio_file.mp3 and prepares the player with the
     * given delay. Any text after a ";" in the ID turns on volume adjustment for this clip.
     */
    private String readAndSetVoiceFile(String sVoiceID, long timeDelayToRead){
        // For example, "abc;1" gives the real ID "abc" and turns adjustment on, while "abc" alone
        // turns it off.
        String[] listItem= OtekLib.OtekStringSplit(sVoiceID, ";");
        String sRealVoiceID= listItem[0];

        if(listItem.length > 1){
            m_bAdjustVolume= true;
        }else{
            m_bAdjustVolume= false;
        }
        
    	XYWordDataAccess myDataAccess= new XYWordDataAccess(saveActivity);
    	// Every clip goes to the same file, so extracting a new one replaces whatever was prepared
    	// before.
    	myDataAccess.getVoiceData(sRealVoiceID, 1, "word_audio_file.mp3");
        XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true, timeDelayToRead);

        return XYWordUtilities.FILE_PATH + "word_audio_file.mp3";
    }
    
    /**
     * Calls the page's hideindicator and showindicator functions. For example, "table42" hides the
     * current marker and shows "indicator-table42".
     */
    private void highlightSentence(String sSentenceID){
        wordDetailView.loadUrl("javascript:hideindicator()");

        String sIndicatorID= String.format("indicator-%s", sSentenceID);
        String ss= String.format("showindicator(\"%s\")", sIndicatorID);
        wordDetailView.loadUrl("javascript:"+ss);
	}

	/**
	 * Calls the page's scrollToTable function, passing the table ID twice followed by the offset.
	 */
	private void scrollToTable(String sTableID, int iAdjustOffset){
	    String ss= String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sTableID, sTableID, iAdjustOffset);
	    wordDetailView.loadUrl(ss);
	}

    /**
     * One shared completion listener, set on the player before every playAudio in this fragment.
     */
    private finishedPlaying finishPlaying= new finishedPlaying();
    /**
     * Decides what plays after each clip. In read-all it repeats the clip, rewinds to the start of
     * the word, or advances through the queue, and loops or stops at the end. Otherwise it moves
     * the explanation read-all to the next row or repeats a single clip in loop mode. When none
     * applies, it stops everything.
     */
    private class finishedPlaying implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) { 
            Boolean bJobDone = true;
            // Volume is restored after every clip; adjustVolume lowers it again before the next
            // clip when that clip asks for it.
            restoreVolume();
            // Read-all branch; any non-negative index means a sequence is running.
            if (m_nNextReadIndex != -1){
                m_iWordSentReadingTimes++;
                // The counter is incremented before the check, so a setting of 1 plays each clip
                // once and a setting of 2 plays it twice.
                if(m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes){
                	if(mDelayedReadHandler != null){
                	    mDelayedReadHandler.removeCallbacks(delayedRead);
                    	mDelayedReadHandler= null;
                    }

                	mDelayedReadHandler= new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);

                    bJobDone = false;
                }else{
                    boolean bRewindToStartOfWord= false;
                    
                    // Only mode 2 has several clips per word, so only mode 2 looks ahead to spot
                    // where a word ends.
                    if(m_iReadAllMode == 2){
                        // When the next clip belongs to the same row, nothing happens here and the
                        // code below simply advances.
                        if(m_nNextReadIndex + 1 < arrayReadIndex_Translation.size()){
                            String sWordIndex= "";
                            String sVoiceItem= (String)arrayReadIndex_Translation.get(m_nNextReadIndex + 1);
                            String[] listItem= sVoiceItem.split(";;");
                            // Entries are built as "voice;;tableID;;number;;index", so the row
                            // index is listItem[3]. A "-c" entry has no table ID, so sWordIndex
                            // stays empty and it counts as a new word.
                            if(listItem.length > 3){
                                sWordIndex= listItem[3];
                            }
                            
                            boolean bNextReadingIsForNewWord= false;
                            if(sWordIndex.length() > 0){
                            	int iSelectedRow= Integer.parseInt(sWordIndex);
                            	if(iSelectedRow != m_iCurSelectedRow_WordList){
                            		bNextReadingIsForNewWord= true;
                            	}
                            }else{
                            	bNextReadingIsForNewWord= true;
                            }
                            
                            // For example, with a unit setting of 2, clips 3 to 5 for row 1 and
                            // clip 6 for row 2: after clip 5 the counter becomes 1, which is below
                            // 2, so reading rewinds to clip 3. After the second pass it becomes 2
                            // and reading moves on to clip 6.
                            if(bNextReadingIsForNewWord == true){
                                m_iWordSentReadingTimes= 0;
                                m_iUnitReadintTimes++;
                                // The word clip counter was reset above, so each clip gets its
                                // full repeat count again on the replay.
                                if(m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes){
                                    bRewindToStartOfWord= true;
                                    m_nNextReadIndex= m_iStartReadIndexOfWord;
                                    
                                    sVoiceItem= (String)arrayReadIndex_Translation.get(m_nNextReadIndex);
                                    listItem= sVoiceItem.split(";;");
                                    String sVoiceID= listItem[0];
                                    readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);

                                    // listItem[1] is the table ID that the voice entry carries.
                                    String sTableID= listItem[1];
                                    highlightSentence(sTableID);
                                    scrollToTable(sTableID, 0);
                                    
                                    if(mDelayedReadHandler != null){
                                    	mDelayedReadHandler.removeCallbacks(delayedRead);
                                    	mDelayedReadHandler= null;
                                    }
                                    mDelayedReadHandler= new Handler();
                                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                                    
                                    bJobDone = false;
                                }
                            }
                        }else{
                            //rewind to the begin of word
                            m_iWordSentReadingTimes= 0;
                            m_iUnitReadintTimes++;
                            if(m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes){
                                bRewindToStartOfWord= true;
                                m_nNextReadIndex= m_iStartReadIndexOfWord;
                                
                            	String sVoiceItem= (String)arrayReadIndex_Translation.get(m_nNextReadIndex);
                                String[] listItem= sVoiceItem.split(";;");
                                String sVoiceID= listItem[0];
                                readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);

                                String sTableID= listItem[1];
                                highlightSentence(sTableID);
                                scrollToTable(sTableID, 0);
                                
                                if(mDelayedReadHandler != null){
                                	mDelayedReadHandler.removeCallbacks(delayedRead);
                                	mDelayedReadHandler= null;
                                }
                                mDelayedReadHandler= new Handler();
                                mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                                
                                bJobDone = false;
                            }
                        }
                    }

                    // Advancing is skipped only when a rewind was just scheduled.
                    if(bRewindToStartOfWord == false){
                        m_iWordSentReadingTimes= 0;
                        
                        // In mode 1 the new index is also the next row.
                        m_nNextReadIndex++;
                        
                        int iTotalReadIndex;
                        if(m_iReadAllMode == 1){
                        	iTotalReadIndex= arrayReadIndex.size();
                        }else{
                        	iTotalReadIndex= arrayReadIndex_Translation.size();
                        }
                        
                        if (m_nNextReadIndex < iTotalReadIndex){
                            String sVoiceItem;
                            if(m_iReadAllMode == 1){
                                sVoiceItem= (String)arrayReadIndex.get(m_nNextReadIndex);
                            }else{
                                sVoiceItem= (String)arrayReadIndex_Translation.get(m_nNextReadIndex);
                            }
                            
                            String[] listItem= sVoiceItem.split(";;");
                            String sVoiceID= listItem[0];
                            readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);

                            // Mode 2 highlights the clip's table; when the row changes it selects
                            // the row and starts a new word, with a new start index and a zeroed
                            // unit counter.
                            if(m_iReadAllMode == 2){
                                String sWordIndex= "";
                                if(listItem.length > 3){
                                    sWordIndex= listItem[3];
                                }
                                
                                String sIndicatorID= String.format("indicator-%s", listItem[1]);
                                
                                String sTableID= listItem[1];

                                highlightSentence(sTableID);
                                scrollToTable(sTableID, 0);
                                
                                // Entries without a row index also start a new word, so each of
                                // them is treated as its own unit.
                                if(sWordIndex.length() > 0){
                                	int iSelectedRow= Integer.parseInt(sWordIndex);
                                	if(iSelectedRow != m_iCurSelectedRow_WordList){
	                                	setListSelection_WordList(iSelectedRow, false);
	                                	m_iStartReadIndexOfWord= m_nNextReadIndex;
                                		m_iUnitReadintTimes= 0;
                                	}
                                }else{
                                	m_iStartReadIndexOfWord= m_nNextReadIndex;
                                	m_iUnitReadintTimes= 0;
                                }
                            }else{
                            	// In mode 1 the queue index is the row, so it is selected and the
                            	// page scrolls to it.
                            	setListSelection_WordList(m_nNextReadIndex, true);
                            }
                            
                            if(mDelayedReadHandler != null){
                            	mDelayedReadHandler.removeCallbacks(delayedRead);
                            	mDelayedReadHandler= null;
                            }
                            
                            mDelayedReadHandler= new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);

                            bJobDone = false;
                        }else{
                            // End of the queue: without loop the job is done and stopAudioAction
                            // runs below; with loop reading restarts at index 0.
                            m_iWordSentReadingTimes= 0;
                            m_iUnitReadintTimes= 0;
                            // The restart waits 500 ms longer than a normal step, leaving a gap
                            // before the list starts over.
                            if(m_bPlayLoop == true){
                                m_nNextReadIndex= 0;
                                String sVoiceItem;
                                if(m_iReadAllMode == 1){
                                    sVoiceItem= (String)arrayReadIndex.get(m_nNextReadIndex);
                                }else{
                                    sVoiceItem= (String)arrayReadIndex_Translation.get(m_nNextReadIndex);
                                }
                                                                
                                String[] listItem= sVoiceItem.split(";;");
                                String sVoiceID= listItem[0];
                                // The extra 500 ms is added to both the file setup and the delayed
                                // play, so the two stay in step.
                                readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay + 500);
                                
                                if(m_iReadAllMode == 2){
                                    String sWordIndex= "";
                                    if(listItem.length > 3){
                                        sWordIndex= listItem[3];
                                    }
                                    
                                    String sIndicatorID= String.format("indicator-%s", listItem[1]);
                                    
                                    String sTableID= listItem[1];

                                    highlightSentence(sTableID);
                                    scrollToTable(sTableID, 0);
                                    
                                    if(sWordIndex.length() > 0){
	                                	int iSelectedRow= Integer.parseInt(sWordIndex);
	                                	if(iSelectedRow != m_iCurSelectedRow_WordList){
	                                		setListSelection_WordList(iSelectedRow, false);
	                                	}
                                    }
                                    
                                	m_iStartReadIndexOfWord= m_nNextReadIndex;
                                }else{
                                	setListSelection_WordList(m_nNextReadIndex, true);
                                }
                                
    	                        if(mDelayedReadHandler != null){
    	                        	mDelayedReadHandler.removeCallbacks(delayedRead);
    	                        	mDelayedReadHandler= null;
    	                        }
    	                        mDelayedReadHandler= new Handler();
    	                        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay + 500);
                                
                                bJobDone = false;
                            }
                        }
                    }
                }
            }else{ 
                // Explanation read-all: the combined sound repeats until the unit count is
                // reached, then reading moves to the next row.
                if(m_bReadCombinedWordSound == true && m_bReadCombinedWordSoundForSignleWord == false){
                	
                	m_iUnitReadintTimes++;
                    if(m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes){
                    	readAndSetVoiceFile(m_sCurVoiceID, XYWordUtilities.m_readAllTimeDelay);
                    	
                        if(mDelayedReadHandler != null){
                        	mDelayedReadHandler.removeCallbacks(delayedRead);
                        	mDelayedReadHandler= null;
                        }
                        mDelayedReadHandler= new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                        
                        bJobDone = false;
                    }else{
                    	m_iUnitReadintTimes= 0;
                    	// stopAudioAction cancels mDelayedReadAll_ExplainHandler and zeroes the
                    	// counters, so it must come before the next step is posted.
                    	stopAudioAction(true);
                        // For example, in a 5-item list rows 0 to 3 advance; after row 4, reading
                        // wraps to 0 only in loop mode and otherwise ends.
                        if(m_iCurSelectedRow_WordList < m_arrayWord.size() - 1){
                            m_iCurSelectedRow_WordList++;

                            if(mDelayedReadAll_ExplainHandler != null){
                            	mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                            	mDelayedReadAll_ExplainHandler= null;
                            }

                            mDelayedReadAll_ExplainHandler= new Handler();
                            mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
                            
                            bJobDone= false;
                        }else if(m_bPlayLoop == true){
                            m_iCurSelectedRow_WordList= 0;

                            if(mDelayedReadAll_ExplainHandler != null){
                            	mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                            	mDelayedReadAll_ExplainHandler= null;
                            }

                            mDelayedReadAll_ExplainHandler= new Handler();
                            mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
                            
                            bJobDone= false;
                        }
                    }
                }else{
                    // A single clip repeats forever in loop mode, until stopAudioAction cancels
                    // delayedRead.
                    if(m_bPlayLoop == true){
                        if(mDelayedReadHandler != null){
                        	mDelayedReadHandler.removeCallbacks(delayedRead);
                        	mDelayedReadHandler= null;
                        }
                        mDelayedReadHandler= new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                        
                        bJobDone= false;
                    }
                }
            }

            // True only when no branch above scheduled further playback.
            if (bJobDone){
                stopAudioAction(true);
            }
        }
    }

    /**
     * Extracts the word sound of the given row, or row 0 when the index is out of range, to
     * word_audio_file.mp3, so the Read button has that word ready.
     */
    private void setDefaultVoiceData(int iCurSelectedRow_WordList){
    	int iSelectedRow;
        if(iCurSelectedRow_WordList >= 0 && iCurSelectedRow_WordList < m_arrayWord.size()){
        	iSelectedRow= iCurSelectedRow_WordList;
        }else{
        	iSelectedRow= 0;
        }
    	
        // Skipped when the queue is shorter than the row index, as with an empty list.
        if(iSelectedRow < arrayReadIndex.size()) {
        	String sVoiceID= (String)arrayReadIndex.get(iSelectedRow);
        	XYWordDataAccess myDataAccess= new XYWordDataAccess(saveActivity);
            myDataAccess.getVoiceData(sVoiceID, 1, "word_audio_file.mp3");
        }
    }

    /**
     * Reloads the current bookmark's items and rebuilds everything that depends on them: title,
     * page body, voice queues, rendered page, list adapter and the pre-extracted first voice.
     */
    private void loadBookmarkData(){
    	// Audio is stopped first, because the queues are about to be rebuilt and any running queue
    	// index would become invalid.
    	stopAudioAction(true);
    	
    	BookmarkData bookmarkData= new BookmarkData();
        XYWordUtilities.getCurBookmarkTableName(saveActivity, bookmarkData);
        
		UserDataAccess myDataAccess= new UserDataAccess(saveActivity);
		// The table comes from getCurBookmarkTableName, the current bookmark.
		myDataAccess.readBookmarkItems(bookmarkData.get_sTable(), m_arrayWord);
		
		String ss= String.format("%s - %s", saveActivity.getString(R.string.BookmarkKey), bookmarkData.get_sName());
		labelTitle.setText(ss);
		
		prepareWebContentBody();
        Point screenSize= OtekLib.getScreenSizeInDp(saveActivity);
        if(screenSize.x > screenSize.y){
        	updateWebContent(2);
        }else{
        	updateWebContent(1);
        }
        
        setListContent_WordList();
        // Row 0's word is prepared whatever the selection is.
        setDefaultVoiceData(0);
        // Only the mode variable is reset; the order button's label is left unchanged.
        m_nOrderMode= 1;
    }
    
    /**
     * Lowers the music stream for clips flagged by readAndSetVoiceFile. The level is first saved
     * with a floor of 5, then scaled by m_adjustVolumeFactor.
     */
    private void adjustVolume(){
    	if(m_bAdjustVolume){
    		AudioManager mAudioManager = (AudioManager)saveActivity.getSystemService(Context.AUDIO_SERVICE);
    		int iCurVolumeLevel= mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		// For example, a current level of 3 saves 5; with a factor of 0.6 the new level is 3.
    		// A current level of 10 saves 10 and plays at 6.
    		if(iCurVolumeLevel <= 5){
    			m_iSaveVolumeLevel= 5;
    		}else{
    			m_iSaveVolumeLevel= iCurVolumeLevel;
    		}
    		
    		// The product is cast to int, so fractions are truncated; 7 x 0.6 = 4.2 becomes 4.
    		int newVolume= (int)((float)m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor);
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    	}
    }
    
    /**
     * Puts the music stream back at the saved level and clears the adjust flag, so it acts at most
     * once per adjusted clip.
     */
    private void restoreVolume(){
    	if(m_bAdjustVolume){
    		// The saved level is never below 5, so a starting level of 3 comes back as 5.
    		if(m_iSaveVolumeLevel < 5){
    			m_iSaveVolumeLevel= 5;
    		}
    		AudioManager mAudioManager = (AudioManager)saveActivity.getSystemService(Context.AUDIO_SERVICE);
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
    		
    		m_bAdjustVolume= false;
    	}
    }
    
    /**
     * Stops audio and opens the note editor for one word. On result code 1 it reloads all data and
     * selects the row saved in m_iEditMyNoteWordIndex.
     */
    private void doClickEditMyNode(int iWordNumber, String sWord){
    	stopAudioAction(true);
    	
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
        EditMyNodeDialogFragment newFragment = EditMyNodeDialogFragment.newInstance(); 
        Bundle bundle = new Bundle();
        bundle.putInt("WordNumber", iWordNumber);
        bundle.putString("Word", sWord);
        
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
            	// The reload resets the selection's voice data, so the row is selected again here,
            	// also scrolling the page to it.
            	if(resultCode == 1){
            		loadBookmarkData();
                    m_iCurSelectedRow_WordList= m_iEditMyNoteWordIndex; 
                    setListSelection_WordList(m_iCurSelectedRow_WordList, true);
            	}
            }
        };
        bundle.putParcelable("Receiver", receiver);
        
        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");
    }
    
    /**
     * Reads one word's combined explanation sound. The same delay is used for preparing the file
     * and for the play post.
     */
    private void readExplain(int iWordIndex, long timeDelay){
    	BookmarkItem wordData;
    	
    	wordData= m_arrayWord.get(iWordIndex);

    	WordDetailData detailData= new WordDetailData();
    	
        XYWordDataAccess myDataAccess= new XYWordDataAccess(getActivity());
        myDataAccess.readWordData(wordData.iWordNumber, detailData, XYWordUtilities.m_iPhonetType, 1);
        
    	String sCurVoiceID= detailData.get_sCombinedWordSound();
    	
        readAndSetVoiceFile(sCurVoiceID, timeDelay);
    	
        if(mDelayedReadHandler != null){
        	mDelayedReadHandler.removeCallbacks(delayedRead);
        	mDelayedReadHandler= null;
        }
        mDelayedReadHandler= new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
    }
    
    /**
     * Shown when the selected-text lookup in passData fails; Buy starts purchaseFullVersion with
     * m_sTranswhizPackageName.
     */
    private void showBuyTranswhizMessage(){
    	String ss= saveActivity.getString(R.string.IfPurchaseTranswhizNowKey);
    	android.support.v7.app.AlertDialog.Builder promptAsk = new android.support.v7.app.AlertDialog.Builder(getActivity(),
                R.style.MyAlertDialogStyle);
    	promptAsk.setMessage(ss);
    	promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int i) {
    			OtekLib myLib= new OtekLib(saveActivity);
    			myLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sTranswhizPackageName);
    		}
    	});
    	
    	promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int i) {
    	    	
    	    	}
    		});
    	
    	promptAsk.show();
    }
    
    /**
     * Receives events from the background play service, which got this fragment in setArrayList,
     * and from other senders. The action string picks the handler, and several handlers can run in
     * one call if the strings matched.
     */
    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
        
        // Mirrors the explanation branch of finishedPlaying: stop, then post the next row, or row
        // 0 in loop mode; after the last row with no loop, nothing more is posted.
        if(action.equals("OnCompletionReadAllExplainListener")) {
        	stopAudioAction(true);
            if(m_iCurSelectedRow_WordList < m_arrayWord.size() - 1){
                m_iCurSelectedRow_WordList++;

                if(mDelayedReadAll_ExplainHandler != null){
                	mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                	mDelayedReadAll_ExplainHandler= null;
                }

                mDelayedReadAll_ExplainHandler= new Handler();
                mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
            }else if(m_bPlayLoop == true){
                m_iCurSelectedRow_WordList= 0;

                if(mDelayedReadAll_ExplainHandler != null){
                	mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                	mDelayedReadAll_ExplainHandler= null;
                }

                mDelayedReadAll_ExplainHandler= new Handler();
                mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
            }
        }
        // End of background playback: buttons and flags are reset, but the service is also told to
        // stop all its actions.
        if(action.equals("OnCompletionListener")) {
        	stopAudioAction(true);
        }
        // Keeps the list in step with the service's progress; no action is taken when the row is
        // already selected.
        if(action.equals("setListSelection_WordList")) {
            int iSelectedRow= bundle.getInt("WordIndex");
            boolean bScrollWebView= bundle.getBoolean("ScrollWebView");
            if(iSelectedRow != m_iCurSelectedRow_WordList){
            	setListSelection_WordList(iSelectedRow, bScrollWebView);
            }
        }
        // Highlights and scrolls to the given table, and selects the row when it differs from the
        // current one.
        if(action.equals("HighlighAndScrollToTableAndSetSelection")) {
        	String sTableID= bundle.getString("TableID");
            highlightSentence(sTableID);
            scrollToTable(sTableID, 0);
            
            int iSelectedRow= bundle.getInt("WordIndex");
            boolean bScrollWebView= bundle.getBoolean("ScrollWebView");
            // A row of -1 leaves the list selection unchanged.
            if(iSelectedRow != -1 && iSelectedRow != m_iCurSelectedRow_WordList){
            	setListSelection_WordList(iSelectedRow, bScrollWebView);
            }
        }

        // Reads the text selected in the page and passes it to CallTranswhizDict with a language
        // code; a false result shows the purchase prompt.
        if(action.equals("getSelectText")) {
			wordDetailView.getSettings().setJavaScriptEnabled(true);
			// evaluateJavascript returns its result as a JSON value, so the string arrives wrapped
			// in double quotes.
			wordDetailView.evaluateJavascript("(function(){return window.getSelection().toString()})()",
		        new ValueCallback<String>() {
			        @Override
			        public void onReceiveValue(String value) {
			        	// The quotes are stripped from the ends; for example, "\"apple\"" becomes
			        	// apple, and an empty selection becomes an empty string and returns.
			        	if(value != null && value.length() > 0){
			        		String ss= value.trim();
			        		// Each end quote is removed only if present, so a value without quotes
			        		// passes through unchanged.
			        		if(ss.length() > 0 && ss.charAt(0) == '"'){
			        			ss= ss.substring(1);
			        		}
			        		if(ss.length() > 0 && ss.charAt(ss.length() - 1) == '"'){
			        			ss= ss.substring(0, ss.length() - 1);
			        		}
			        		// nothing selected
			        		if(ss.length() == 0){
			        			return;
			        		}
			        		
			        		int iTransLanguage;
			        		// Only the first character is tested. For example, "apple" gives 1, or
			        		// 2 when the display language is 3.
			        		if(ss.charAt(0) >=  128){
			        			// non-ASCII first character
			        			if(XYWordUtilities.iDisplayLanguage == 3){
				        			iTransLanguage= 4;
			        			}else{
				        			iTransLanguage= 3;
			        			}
			        		}else{
			        			if(XYWordUtilities.iDisplayLanguage == 3){
				        			iTransLanguage= 2;
			        			}else{
				        			iTransLanguage= 1;
			        			}
			        		}
			            	
			            	XYWordUtilities myUtilities= new XYWordUtilities();
			            	// A false return is the only case that leads to the purchase prompt.
			            	if(myUtilities.CallTranswhizDict(saveActivity, ss, iTransLanguage) == false){
			            		showBuyTranswhizMessage();
			            	}
			        	}
			        }
		    });
        }
    }

}
