/*
 * Runs the tablet lesson screen of a vocabulary course: a sectioned index of subgroups, the word
 * list of the chosen subgroup, and a WebView of generated word-detail HTML, with read, record,
 * play, memorize and test controls. Choosing a lesson goes through selectRowAtIndex_LessonList and
 * loadSubGroupContent, which reload the words, memorize status, HTML body and word list in that
 * order. Playback is a chain of Handler-posted runnables: delayedRead plays one clip, and the
 * finishPlaying completion listener picks the next clip, a repeat, a loop or the next lesson from
 * counters kept in fields. When background play is on, read-all sequences go to
 * XYWordUtilities.playMusicService instead, and passData reacts to completion and selection
 * actions passed in from other components.
 */
package com.selvilia.xyword2000library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;
import com.selvilia.xyword2000library.list.CourseListAdapter;
import com.selvilia.xyword2000library.list.EntryItem;
import com.selvilia.xyword2000library.list.Item;
import com.selvilia.xyword2000library.list.SectionItem;
import com.selvilia.xyword2000library.list.SingleSectionCourseListAdapter;
import com.selvilia.xyword2000library.list.SubgroupWordListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * saveActivity is captured in onAttach and read by almost every method, so onCreateView depends on
 * onAttach having run first. The current lesson is tracked twice: m_iCurSelectedRow is a flat row
 * in items, while XYWordUtilities.m_iCurSelectedSection and m_iCurSelectedRow hold the section and
 * subgroup indices that the reset, test and note callbacks use to reload content.
 */
public class courseTabletFragment extends Fragment implements View.OnClickListener, DataPassListener {
	Button btnLessonList;	//for ipad in protrait only
	Button btnSetting;
	Button btnStatistics;
	Button btnResetAll;
	ExpandableStickyListHeadersListView lessonListView;
	ListView lessonListViewSingleSection;
	Button btnDisplayTranslation;
	Button btnRead;
	Button btnReadAll;
	Button btnReadAll_Explain;
	Button btnRecord;
	Button btnPlay;	
	Button btnPlayLoop;
	Button btnMemorize;
	Button btnTest;
	Button btnReset;
	
	LinearLayout panelMainCourseList;
	LinearLayout layoutWordListView;
	WebView wordDetailView;
	ListView subLessonListView;
	LinearLayout layoutWordDetailView;
	LinearLayout layoutLessonList;	
	TextView labelTitle;
	TextView labelRecordTime;
	/**
	 * Holds the portrait lesson-list dialog opened by showLessonListDialog so doRotate can dismiss
	 * it when the screen turns to landscape; local variables named newFragment in other methods
	 * shadow this field and leave it untouched.
	 */
	DialogFragment newFragment = null;		
	
	/**
	 * Created in onCreateView and handed to LessonListDialogFragment; a message with what set to 1
	 * and arg1 set to a flat row index loads that lesson just as tapping its row would.
	 */
	public Handler detailHandler;
	
	/**
	 * Margins passed to CreateHtmlHead, which writes them into the %leftmargin and %topmargin
	 * placeholders of the header template.
	 */
	int kWebContentLeftMargin = 3;
	int kWebContentTopMargin = 5;
	
	int kBottomButtonBarHeight = 46;
	int kBottomButton_R_Margin = 12;
	int kBottomButtonSpacing = 10;
	
	float kWordPictureWidth = 150;
	float kMaxWordPictureHeight = 193;
	float kWordPictureWidth_iPad = 220;
	float kMaxWordPictureHeight_iPad = 283;	
	final long kTimeDurationForReadAll = 1000;
	final int kMinimumPromptLabelWidth = 220;
	
	/**
	 * Mirrors the SubgroupShowTranslation preference; it decides the read-all mode (2 when shown,
	 * 1 when hidden), the word list width and whether the explain-read button is enabled.
	 */
	boolean m_bDisplayTranslation = true;
	/**
	 * Snapshots of the global font size and index style taken when the settings dialog opens,
	 * compared with the globals afterwards to decide what must be rebuilt.
	 */
	int m_iFontSize;
	int m_iLessonIndexStyle;
	/**
	 * Music stream level saved by adjustVolume and put back by restoreVolume; both raise it to at
	 * least 5 before use.
	 */
	int m_iSaveVolumeLevel;
	
	/**
	 * True while the combined-sound sequence started by doClickReadAll_Explain runs; finishPlaying
	 * then repeats the sound and walks through the words. stopAudioAction clears it.
	 */
	boolean m_bReadCombinedWordSound = false;
	/**
	 * Set by the readexplain link so one word's combined sound plays without the sequence moving
	 * on to the next word; stopAudioAction clears it.
	 */
	boolean m_bReadCombinedWordSoundForSignleWord = false;
	
	/**
	 * Toggled by the loop button; when a sequence reaches its end, finishPlaying and passData
	 * restart from the first clip or word instead of stopping.
	 */
	boolean m_bPlayLoop = false;
	/**
	 * Set by readAndSetVoiceFile when the voice ID carries an extra ";" part; adjustVolume changes
	 * the volume and restoreVolume puts it back only while this is true.
	 */
	boolean m_bAdjustVolume = false;
	
	/**
	 * 1 reads arrayReadIndex, one clip per word; 2 reads arrayReadIndex_Translation, several clips
	 * per word with per-word rewinds. Chosen at the start of doClickReadAll.
	 */
	int m_iReadAllMode;
		
	private CourseListAdapter listItemAdapter = null;
	private SingleSectionCourseListAdapter listItemAdapterSingleSection = null;
	/**
	 * items holds one EntryItem per subgroup in main-group order, each carrying its section and
	 * subgroup index, and headers holds one SectionItem per main group; setListContent rebuilds
	 * both, and m_iCurSelectedRow is a flat index into items.
	 */
	ArrayList<Item> items = new ArrayList<Item>(); // table control item list
	ArrayList<Item> headers = new ArrayList<Item>(); // table control section list
	/**
	 * Rows of the word list, one EntryItem per entry of words, rebuilt by setListContent_WordList.
	 */
	ArrayList<Item> items_subLessonList = new ArrayList<Item>(); // table control item list
	ArrayList<Item> headers_subLessonList = new ArrayList<Item>(); // table control section list
	
	int m_iCurSelectedRow = -1;	//value from 0 to items.size()-1
	int m_iCurSelectedRow_WordList = -1; //value from 0 to words.size()-1
	
	/**
	 * Activity captured in onAttach and used for resources, preferences, data access and dialogs
	 * throughout the class.
	 */
	Activity saveActivity = null;	

	/**
	 * ID of the loaded subgroup, set by onCreateView and selectRowAtIndex_LessonList; words,
	 * memorize data, resets and tests are all keyed by it.
	 */
	int m_SubGroup_iID = 0;
	/**
	 * Counts and progress computed by setMemorizeStatus from the subgroup's cached know count and
	 * m_iTotalWordInSubGroup, which loadSubLessonData sets to the size of words.
	 */
	int m_SubGroup_iRemember;
	int m_SubGroup_iNotRemember;
	float m_SubGroup_iProgress;
	int m_iTotalWordInSubGroup;
	/**
	 * Words of the current subgroup in display order; index i here matches row i of the word list,
	 * entry i of arrayReadIndex and the word index appended to arrayReadIndex_Translation entries.
	 */
	ArrayList<WordData> words = new ArrayList<>();

	/**
	 * Index of the next clip in the active read-all list, or -1 when no read-all sequence runs;
	 * finishPlaying uses -1 to fall through to its combined-sound and single-loop cases.
	 */
	int m_nNextReadIndex = -1;
	int m_iRecordTime = 0;
	/**
	 * How many times the current clip has played; finishPlaying replays it until this reaches
	 * XYWordUtilities.m_iWordSentReadingTimes.
	 */
	int m_iWordSentReadingTimes = 0;
	/**
	 * In read-all mode 2, index of the current word's first clip in arrayReadIndex_Translation,
	 * the point finishPlaying rewinds to for another pass over that word.
	 */
	int m_iStartReadIndexOfWord;
	/**
	 * Passes completed over the current word in mode 2, or over the current combined sound,
	 * compared with XYWordUtilities.m_iUnitReadingTimes.
	 */
	int m_iUnitReadintTimes = 0;
	/**
	 * Index into words of the word whose note is being edited, so the note dialog's result can
	 * reselect it after the subgroup reloads.
	 */
	int m_iEditMyNoteWordIndex = 0;

	/**
	 * HTML body for all words of the subgroup, built once by prepareWebContentBody;
	 * updateWebContent wraps it in a fresh header and fills %seperate_line_width on each layout
	 * change without rebuilding it.
	 */
	private String m_sWebContentBody = "";
	/**
	 * Combined-sound voice ID of the word read by doClickReadAll_Explain, replayed by
	 * finishPlaying on each unit pass.
	 */
	private String m_sCurVoiceID = "";
	private SubgroupWordListAdapter sublistItemAdapter = null;	
	/**
	 * Screen size in dp computed in onCreateView; only the height feeds the HTML header.
	 */
	int m_webViewWidth = 0;
	int m_webViewHeight = 0;

	/**
	 * arrayReadIndex holds one decoded voice ID per word, parallel to words.
	 * arrayReadIndex_Translation holds every clip of the generated page as ";;"-joined fields; the
	 * read-all code takes field 0 as the voice ID, field 1 as the table ID to highlight and field
	 * 3, when present, as the word index.
	 */
	private List<String> arrayReadIndex = new ArrayList<>();
	private List<String> arrayReadIndex_Translation = new ArrayList<>();	

	/**
	 * Each handler is non-null only while its runnable is queued; the runnables null their own
	 * handler when they fire, and isPlayingAudio counts a queued one as playback, so a second tap
	 * during the delay stops instead of starting again.
	 */
	private Handler mDelayedReadHandler = null;
	private Handler mDelayedReadAllHandler = null;
	private Handler mDelayedReadAll_ExplainHandler = null;	
	private Handler updateTimerHandler = null;
	
	//show progress while the lesson content is loading
	private ProgressDialog processingDialog = null;
	  
	/**
	 * Rebuilds the page for the orientation implied by the current screen size, wider than tall
	 * counting as landscape; doRotate posts it 100 ms after switching panel visibility.
	 */
	private Runnable delayedUpdateWebContent = new Runnable() {
	    public void run() {
	    	Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
	    	if(screenSize.x > screenSize.y){
	    		updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
	    	} else {
	    		updateWebContent(Configuration.ORIENTATION_PORTRAIT);
	    	}
	    }
	};
	
	@Override
	public void onDestroy() {
		// The spinner may still be up if the page never finished loading; dismissing it here keeps
		// a dialog window from outliving the fragment.
		if(processingDialog != null){
			processingDialog.dismiss();
			processingDialog = null;
		}		
		
		// true also stops the background music service, so nothing keeps playing for a destroyed
		// screen.
		stopAudioAction(true);
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		// Volume is put back in case a clip with adjusted volume was playing, then the flat lesson
		// row is saved under LastLessonIndexSelectedRow; mode 0 is private, and commit writes
		// synchronously before the fragment stops.
		restoreVolume();
		SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LastLessonIndexSelectedRow", m_iCurSelectedRow);
		editor.commit();
		super.onStop();
	}	

	@Override
	public void onPause() {
		// With background play on and the service playing, audio keeps running while the fragment
		// is paused; otherwise local playback and queued reads stop, and passing false leaves the
		// service itself alone.
		boolean bStopBackground = true;
		if(XYWordUtilities.m_bBackgroundPlay){
			if(XYWordUtilities.playMusicService != null){
				if(XYWordUtilities.playMusicService.isPlaying()){
					bStopBackground = false;
				}
			}
		}

		if(bStopBackground){
			stopAudioAction(false);
		}
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The host activity must implement DataPassListener, or the cast throws
		// ClassCastException; each resume sends it the SHOW_INTERSTITIAL_AD action.
		Activity activity = getActivity();
		if(activity != null){
			DataPassListener dataPass = (DataPassListener) activity;
			dataPass.passData("", "", "SHOW_INTERSTITIAL_AD", "1", null);
		}
	}
	
    /**
     * Binds every view of the inflated course_tablet layout; setButtonListeners and onCreateView
     * dereference these fields right after this call.
     */
    private void findViews(View v) {
    	btnLessonList = (Button)v.findViewById(R.id.btnLessonList);
        btnSetting = (Button)v.findViewById(R.id.btnSetting);
    	btnStatistics = (Button)v.findViewById(R.id.btnStatistics);
    	btnResetAll = (Button)v.findViewById(R.id.btnResetAll);
    	
    	// R.id.WordList is cast to a plain ListView or to the expandable sticky-header list
    	// depending on the global single-section flag, so only one of the two fields gets set, and
    	// every later use checks the same flag.
    	if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
    		lessonListViewSingleSection = (ListView)v.findViewById(R.id.WordList);	
    	} else {
    		lessonListView = (ExpandableStickyListHeadersListView)v.findViewById(R.id.WordList);
    		if(XYWordUtilities.m_bIndexTableHeaderCanBeClosed){
				// Accordion behaviour: tapping a collapsed header collapses every other open
				// header and expands the tapped one; tapping an open header just collapses it. The
				// loop treats header IDs as section indices 0 to headers.size() - 1.
				lessonListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
				  @Override
				  public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
					  if (lessonListView.isHeaderCollapsed(headerId)) {
						  for(int i=0; i<headers.size(); i++){
							  if(!lessonListView.isHeaderCollapsed(i)){
								  lessonListView.collapse(i);
							  }
						  }
						  lessonListView.expand(headerId);
					  } else {
						  lessonListView.collapse(headerId);
					  }
				  }
				});
    		}
    	}

        btnDisplayTranslation =(Button)v.findViewById(R.id.btnDisplayTranslation);
        btnRead =(Button)v.findViewById(R.id.btnRead);
        btnReadAll =(Button)v.findViewById(R.id.btnReadAll);
        btnReadAll_Explain =(Button)v.findViewById(R.id.btnReadAll_Explain);        
        btnRecord =(Button)v.findViewById(R.id.btnRecord);
        btnPlay =(Button)v.findViewById(R.id.btnPlay);
        btnPlayLoop =(Button)v.findViewById(R.id.btnPlayLoop);
        btnMemorize =(Button)v.findViewById(R.id.btnMemorize);
        btnTest =(Button)v.findViewById(R.id.btnTest);
        btnReset =(Button)v.findViewById(R.id.btnReset);

        panelMainCourseList = (LinearLayout)v.findViewById(R.id.panelMainCourseList);
        layoutWordListView = (LinearLayout)v.findViewById(R.id.layoutWordListView);
        wordDetailView  = (WebView)v.findViewById(R.id.LessonDetail);
        subLessonListView  = (ListView)v.findViewById(R.id.SubWordList);
        layoutWordDetailView = (LinearLayout)v.findViewById(R.id.layoutWordDetailView);
        layoutLessonList = (LinearLayout)v.findViewById(R.id.layoutLessonList);
        labelTitle = (TextView)v.findViewById(R.id.labelTitle);
        labelRecordTime = (TextView)v.findViewById(R.id.labelRecordTime);      
    }
    
    /**
     * Wires every button and list to its handler and configures the detail WebView; it relies on
     * findViews having bound all fields.
     */
    private void setButtonListeners() {
    	btnLessonList.setOnClickListener(clickLessonList);
    	btnSetting.setOnClickListener(clickSetting);
    	btnStatistics.setOnClickListener(clickStatistics);
    	btnResetAll.setOnClickListener(clickResetAll);
    	btnRead.setOnClickListener(clickRead);
    	btnReadAll.setOnClickListener(clickReadAll);
    	
    	// The explain-read button is shown and wired only when combined word sounds are supported;
    	// otherwise it keeps its layout visibility and gets no listener.
    	if(XYWordUtilities.m_bSupportCombinedWordSound && btnReadAll_Explain != null){
    		btnReadAll_Explain.setVisibility(View.VISIBLE);
    		btnReadAll_Explain.setOnClickListener(clickReadAll_Explain);
    	}
    	
    	btnRecord.setOnClickListener(clickRecord);
    	btnPlay.setOnClickListener(clickPlay);
    	btnPlayLoop.setOnClickListener(clickPlayLoop);
    	btnMemorize.setOnClickListener(clickMemorizePractice);
    	btnTest.setOnClickListener(clickUnitTest);
    	btnReset.setOnClickListener(clickReset);
    	btnDisplayTranslation.setOnClickListener(clickDisplayTranslationSwitch);
    	
    	// The same single-section flag used in findViews chooses which lesson list receives the
    	// click listener.
    	if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
    		lessonListViewSingleSection.setOnItemClickListener(didSelectRowAtIndexPath_LessonListSingleSection);
    	} else {
    		lessonListView.setOnItemClickListener(didSelectRowAtIndexPath_LessonList);
    	}
    	subLessonListView.setOnItemClickListener(didSelectRowAtIndexPath_WordList);
    	
    	// JavaScript must be on because highlightSentence, scrollToTable and the voice link drive
    	// the page through javascript: URLs; zoom is pinch-only with on-screen controls hidden,
    	// and colour 0 is fully transparent so the HTML background shows.
    	wordDetailView.getSettings().setJavaScriptEnabled(true);
    	wordDetailView.getSettings().setDomStorageEnabled(true);
    	wordDetailView.getSettings().setBuiltInZoomControls(true);
    	wordDetailView.getSettings().setDisplayZoomControls(false);
    	wordDetailView.setWebViewClient(mWebClient);
    	wordDetailView.setBackgroundColor(0);
    	// The chrome client keeps the default alert handling, so alert() calls in the page still
    	// show a dialog.
    	wordDetailView.setWebChromeClient(new WebChromeClient() {
    		@Override
    		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    			return super.onJsAlert(view, url, message, result);
    		}
    	});
    }
    
 	private View.OnClickListener clickDialogBackground = new View.OnClickListener() {	

		@Override
		public void onClick(View v) {
			doClickDialogBackground();
		}
	};

	private View.OnClickListener clickLessonList = new View.OnClickListener() {	

		@Override
		public void onClick(View v) {
			doClickLessonList();
		}
	};

	private View.OnClickListener clickSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The globals are snapshotted before the dialog can change them, so the receiver can
        	// tell afterwards which settings actually differ.
        	m_iFontSize = XYWordUtilities.m_iFontSize;
        	m_iLessonIndexStyle = XYWordUtilities.m_iLessonIndexStyle;
        	
    		FragmentTransaction ft = getFragmentManager().beginTransaction();	
        	SettingFragmentTablet newFragment = SettingFragmentTablet.newInstance(); 
        	Bundle bundle = new Bundle();
        	// Only result code 1 triggers a refresh. A font change rebuilds both lists and the
        	// page, since row layouts and CSS depend on font size; an index-style change alone
        	// rebuilds only the lesson index. The index background is reapplied in either case.
        	ResultReceiver receiver = new ResultReceiver(new Handler()) {
        	    @Override
        	    protected void onReceiveResult(int resultCode, Bundle resultData) {
        	        if (resultCode == 1) {
        	            if(XYWordUtilities.m_iFontSize != m_iFontSize){
        	            	setListContent();
        	            	setListContent_WordList();

     		            	// The page is rebuilt for the orientation implied by the current
     		            	// screen size, wider than tall counting as landscape.
     		            	Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
     		            	if(screenSize.x > screenSize.y){
     		            		updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
     		            	} else {
     		            		updateWebContent(Configuration.ORIENTATION_PORTRAIT);
     		            	} 
        	            } else if(XYWordUtilities.m_iLessonIndexStyle != m_iLessonIndexStyle){
        	            	setListContent();
        	            }

        	            if(layoutLessonList != null){
            	            if(XYWordUtilities.m_iLessonIndexStyle == 1){
            	            	layoutLessonList.setBackgroundResource(R.drawable.courselist_bkground_ipad_decoration);
            	            } else {
            	            	layoutLessonList.setBackgroundResource(R.drawable.courselist_bkground_ipad);
            	            }
        	            }
        	        }
        	    }
        	};
        	// The receiver travels in the dialog's arguments so the dialog can report its result
        	// back here.
        	bundle.putParcelable("Receiver", receiver);   
        	newFragment.setArguments(bundle); 
        	newFragment.show(ft,  "dialog");        	
        }
    };

    private View.OnClickListener clickStatistics = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	doClickStatistics();
        }
    };
    
    private View.OnClickListener clickResetAll = new View.OnClickListener() {
        public void onClick(View v) {
        	// Playback stops first so no clip or queued read continues against data about to be
        	// reset.
        	stopAudioAction(true);
  		
			// The message template is filled with the localized "all" string.
			String ss = String.format(saveActivity.getString(R.string.IfResetAllDataKey), getActivity().getString(R.string.AllKey));

        	AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        	promptAsk.setMessage(ss);
        	promptAsk.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
        				
          		public void onClick(DialogInterface dialog, int i) {        			
        			
        			// After every memorized word is cleared, setMemorizeStatusToSubGroup refreshes
        			// the per-subgroup counts that setListContent turns into percentages; the
        			// subgroup named by the global section and row is then reloaded and the word
        			// selection cleared.
        			UserDataAccess ds = new UserDataAccess(saveActivity);
        			ds.resetAllMemorizedWords();
        			
        			XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
        			
        			setListContent();
        			
                	SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
                	loadSubGroupContent(subGroup);	 
                	
                	m_iCurSelectedRow_WordList = -1;
          		 }
         	});

        	promptAsk.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
         		public void onClick(DialogInterface dialog, int i) {
         		 }
        	});       	
        	promptAsk.show();       	      	
       }
    };
    
    private View.OnClickListener clickReset = new View.OnClickListener() {
        public void onClick(View v) {
        	// Stops playback first, like the reset-all button, before the current subgroup's
        	// memorize data changes.
        	stopAudioAction(true);
  		
			String ss = String.format(saveActivity.getString(R.string.IfResetMemorizeDataKey), getActivity().getString(R.string.AllKey));

        	AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        	promptAsk.setMessage(ss);
        	promptAsk.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
        				
          		public void onClick(DialogInterface dialog, int i) {        			
        			//-----> update memorize word    			

        			List<Integer> arrayKnowWordNumber = new ArrayList<>();
        			UserDataAccess ds = new UserDataAccess(saveActivity);
        			
        			// Collects the word numbers marked 1 in the memorize table for this subgroup
        			// only, then joins them with ";" for one update; for example [12, 15, 40]
        			// becomes "12;15;40", and an empty list skips the update.
        			ds.readWordsFromMemorizeTable(m_SubGroup_iID, 1, arrayKnowWordNumber);
        			
            		if(arrayKnowWordNumber.size() > 0){
            			String sWordNumbers = "";
            			for(int index=0; index<arrayKnowWordNumber.size(); index++){
            				if(sWordNumbers.length() > 0){
            					sWordNumbers += ";";
            				}
            				String sID = String.format("%d", arrayKnowWordNumber.get(index)); 
            				sWordNumbers += sID;
            			}
            			
            			ds.updateKnowStatusOfMemorizeWord(m_SubGroup_iID, sWordNumbers, 0);
            		}
            		//---------------->End of update memorize word

        			ds.setSubGroupMemorizeStatus(m_SubGroup_iID, 0, m_iTotalWordInSubGroup);
             	
        			// After the subgroup status is reset using its full word count, the index and
        			// the current subgroup are rebuilt so the cleared progress shows at once.
        			setListContent();
                	SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
                	loadSubGroupContent(subGroup);
                	
                	m_iCurSelectedRow_WordList = -1;
          		 }
         	});

        	promptAsk.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
         		public void onClick(DialogInterface dialog, int i) {
         		 }
        	});       	
        	promptAsk.show();       	      	
       }
    };
    
	private View.OnClickListener clickCourseStatisticsMain = new View.OnClickListener() {	

		@Override
		public void onClick(View v) {
			doClickCourseStatisticsMain();
		}
	};

	private View.OnClickListener clickRead = new View.OnClickListener() {
        public void onClick(View v) {
        
        	// A tap while anything plays or is queued acts as stop; otherwise the other audio
        	// buttons are disabled until stopAudioAction re-enables them.
        	boolean bIsPlaying = isPlayingAudio();
        	
        	if(bIsPlaying){
        		stopAudioAction(true);
        	} else {	
            	btnReadAll.setEnabled(false);
            	btnRecord.setEnabled(false);
            	btnPlay.setEnabled(false);
            	
            	// Plays the file last written by setDefaultVoiceData or readAndSetVoiceFile for
            	// the selected word.
            	XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3");

            	long timeDelay;   	
            	if(XYWordUtilities.m_iReadSpeed == 1){
            		timeDelay = 500;
            	}  else {
            		timeDelay = 500;
            	}
            	
        		
    			// Any earlier queued read is cancelled so at most one delayedRead is pending.
    			if(mDelayedReadHandler != null){
    				mDelayedReadHandler.removeCallbacks(delayedRead);
    				mDelayedReadHandler = null;
    			}
    			
    			mDelayedReadHandler = new Handler();
    			mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
            	
            	// The read button shows a stop icon while audio runs; stopAudioAction swaps it
            	// back.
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
    
    private View.OnClickListener clickRecord = new View.OnClickListener() {
        public void onClick(View v) {

        	   // Without RECORD_AUDIO: when no rationale is called for (first request, or the user
        	   // chose not to be asked again) an explanation dialog appears and OK requests the
        	   // permission; otherwise the permission is requested directly. Request code 222 is
        	   // matched in onRequestPermissionsResult, which starts recording on a grant.
        	   int hasPermission = ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.RECORD_AUDIO);
     		   
               if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                   if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity, Manifest.permission.RECORD_AUDIO)) {

        	            String sNeedRecordAudioPermissionKey = getString(R.string.NeedRecordAudioPermissionKey); 
                     	showMessageOKCancel(sNeedRecordAudioPermissionKey,
        	            		new DialogInterface.OnClickListener() {
        	                        @Override
        	                        public void onClick(DialogInterface dialog, int which) {
        	                    	   ActivityCompat.requestPermissions(saveActivity, new String[] {Manifest.permission.RECORD_AUDIO}, 222);
        	                        }
        	                    },
        	                    new DialogInterface.OnClickListener() {
        	                        @Override
        	                        public void onClick(DialogInterface dialog, int which) {
        	                        	return;
        	                        }
        	                    });   	          	                	             	            	   
                   } else {
                	   ActivityCompat.requestPermissions(saveActivity, new String[] {Manifest.permission.RECORD_AUDIO}, 222);
                   }
               } else {
            	   // With the permission already granted, recording toggles at once.
            	   doClickRecord();
           	   }            	

        }
    };
    
	private View.OnClickListener clickPlay = new View.OnClickListener() {
        public void onClick(View v) {
        	doClickPlay();
          }
        };
        
    private View.OnClickListener clickMemorizePractice = new View.OnClickListener() {
        public void onClick(View v) {
  
        	// Audio stops before the practice dialog opens, so no clip plays over the practice.
        	stopAudioAction(true);
        	
    		FragmentTransaction ft = getFragmentManager().beginTransaction();	
        	MemorizedTestFragment newFragment = new MemorizedTestFragment();
        	newFragment.setCancelable(false);
        	Bundle bundle = new Bundle(); 
        	bundle.putInt("iSubGroup",m_SubGroup_iID);
        	bundle.putInt("ContentSource", 1); 
        	
        	// On result 1 the index percentages and the subgroup are rebuilt, then the lesson row
        	// and the previous word row are reselected; a word index of -1 selects nothing.
        	ResultReceiver receiver = new ResultReceiver(new Handler()) {
        	    @Override
        	    protected void onReceiveResult(int resultCode, Bundle resultData) {
        	        if (resultCode == 1) {
      	            	setListContent();
      	            	SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
      	            	loadSubGroupContent(subGroup);
      	            	
      	            	if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
      	            		setListSelection_LessonListSingleSection(m_iCurSelectedRow);
      	            	} else {	
      	            		setListSelection_LessonList(m_iCurSelectedRow);
      	            	}
      	            	setListSelection_WordList(m_iCurSelectedRow_WordList, true);
        	        }
        	    }
        	};
        	
        	bundle.putParcelable("Receiver", receiver);           	

        	newFragment.setArguments(bundle); 
        	newFragment.show(ft,  "dialog");        	
          }
        };

    private View.OnClickListener clickUnitTest = new View.OnClickListener() {
        public void onClick(View v) {
        	// Audio stops before either test dialog opens.
        	stopAudioAction(true);
        	
        	// The sentence-test flag picks between two test dialogs that take the same subgroup
        	// and source arguments and refresh the screen the same way on result 1.
        	if(XYWordUtilities.m_bSupportSentenceTest){
        		FragmentTransaction ft = getFragmentManager().beginTransaction();	
        		CombinedUnitTestFragment newFragment = new CombinedUnitTestFragment();
        		newFragment.setCancelable(false);
        		Bundle bundle = new Bundle(); 
        		bundle.putInt("iSubGroup",m_SubGroup_iID);
        		bundle.putInt("ContentSource", 1); 
        	
        		ResultReceiver receiver = new ResultReceiver(new Handler()) {
        			@Override
        			protected void onReceiveResult(int resultCode, Bundle resultData) {
        				if (resultCode == 1) {
        					setListContent();
        					SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
        					loadSubGroupContent(subGroup);

        					if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
        						setListSelection_LessonListSingleSection(m_iCurSelectedRow);
        					} else {	
        						setListSelection_LessonList(m_iCurSelectedRow);
        					}
        					setListSelection_WordList(m_iCurSelectedRow_WordList, true);
        				}
        			}
        		};
        	
        		bundle.putParcelable("Receiver", receiver);           	

        		newFragment.setArguments(bundle); 
        		newFragment.show(ft,  "dialog");        	

        	} else {
        		FragmentTransaction ft = getFragmentManager().beginTransaction();	
        		UnitTestFragment newFragment = new UnitTestFragment();
        		newFragment.setCancelable(false);
        		Bundle bundle = new Bundle(); 
        		bundle.putInt("iSubGroup",m_SubGroup_iID);
        		bundle.putInt("ContentSource", 1); 
        	
        		ResultReceiver receiver = new ResultReceiver(new Handler()) {
        			@Override
        			protected void onReceiveResult(int resultCode, Bundle resultData) {
        				if (resultCode == 1) {
        					setListContent();
        					SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
        					loadSubGroupContent(subGroup);

        					if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
        						setListSelection_LessonListSingleSection(m_iCurSelectedRow);
        					} else {	
        						setListSelection_LessonList(m_iCurSelectedRow);
        					}
        					setListSelection_WordList(m_iCurSelectedRow_WordList, true);
        				}
        			}
        		};
        	
        		bundle.putParcelable("Receiver", receiver);           	

        		newFragment.setArguments(bundle); 
        		newFragment.show(ft,  "dialog"); 
        	}
          }
        };

    private View.OnClickListener clickDisplayTranslationSwitch = new View.OnClickListener() {
        public void onClick(View v) {
        	doClickDisplayTranslationSwitch();
        	}
    };     

    private View.OnClickListener clickPlayLoop = new View.OnClickListener() {
        public void onClick(View v) {
		
		 	 // Switches the loop state and its icon.
		 	 if(m_bPlayLoop){
				 m_bPlayLoop = false;
				 btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_unloop_status));
			 } else {
				 m_bPlayLoop = true;
				 btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_loop_status));
			 }
			 
		 	// With background play, the service gets the new flag at once so a running sequence
		 	// follows it.
		 	if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null){
		 		XYWordUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
		 	}
		 }
    };
    
    /**
     * Ticks once a second while recording by reposting itself; stopAudioAction and doClickRecord
     * remove it. The label shows minutes and zero-padded seconds, so 75 seconds reads "1:15".
     */
    private Runnable updateTimerThread = new Runnable() {	   	   
		   public void run() {
		   //time count
			m_iRecordTime++;

			String ss = getResources().getString(R.string.RecordingKey);
			ss = String.format("%s %d:%02d", ss, m_iRecordTime/60, m_iRecordTime%60);			
			labelRecordTime.setText(ss);
			
			updateTimerHandler.postDelayed(this, 1000);
		   }
    };
    
    /**
     * Scrolls to one row above the selection so the chosen lesson is not pinned to the top edge;
     * row 0 scrolls to itself.
     */
    private Runnable delayedScrollToItemSingleSection = new Runnable() {
	    public void run() {
        	if (m_iCurSelectedRow >= 0) {
        		int iScrollToRowIndex;
        		iScrollToRowIndex = m_iCurSelectedRow;
        		
        		if(m_iCurSelectedRow > 0){
        			iScrollToRowIndex = m_iCurSelectedRow -1;
        		}
        		lessonListViewSingleSection.setSelection(iScrollToRowIndex);
		    }
	    }
	};       
    
    /**
     * Marks the row selected in the adapter once the delayed scroll has laid the rows out.
     */
    private Runnable delayedSelectLessonSingleSection = new Runnable() {
        public void run() {
        	if (m_iCurSelectedRow >= 0) {
        		listItemAdapterSingleSection.setSelectedPosition(m_iCurSelectedRow);
		    }
	    }
	};    	

    /**
     * In the sectioned list it scrolls to the previous row only when that row is in the same
     * section, so the first row of a section is scrolled to directly. Example: if rows 4 and 5
     * share a section, selecting 5 scrolls to 4.
     */
    private Runnable delayedScrollToItem = new Runnable() {
	    public void run() {
        	if (m_iCurSelectedRow >= 0) {
        		if(XYWordUtilities.m_bSingleSectionLessonIndexTable == false){
        			int iScrollToRowIndex;
        			iScrollToRowIndex = m_iCurSelectedRow;
        		
        			if(m_iCurSelectedRow > 0){
        				EntryItem prev_item = (EntryItem)items.get(m_iCurSelectedRow-1);
        				EntryItem item = (EntryItem)items.get(m_iCurSelectedRow);
        				if(prev_item.get_section_index() == item.get_section_index()){
        					iScrollToRowIndex = m_iCurSelectedRow -1;
        				} 
        			}
                    lessonListView.setSelection(iScrollToRowIndex);
        		}
		    }
	    }
	};	

    /**
     * Checks the row in the list and tells the adapter to draw it as selected; posted after the
     * scroll so the rows exist.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
        	if (m_iCurSelectedRow >= 0) {
        		lessonListView.setItemChecked(m_iCurSelectedRow, true);
          	    listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
		    }
	    }
	};	
	
	/**
	 * A negative id is skipped. A lesson locked in the free version shows the purchase prompt and
	 * keeps the old selection. items holds only EntryItem objects built by setListContent, so the
	 * casts hold.
	 */
	AdapterView.OnItemClickListener didSelectRowAtIndexPath_LessonListSingleSection = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (id >= 0) {
				EntryItem item = (EntryItem) items.get(position);
				if (showAlertIfUnavailableCourse(item.section_index, item.item_index)) {
					return;
				}
			}

        	view.setSelected(true);
        	
        	// Records the flat row, highlights it and loads the tapped subgroup through
        	// selectRowAtIndex_LessonList.
        	if (id >= 0 && !(items.get(position)).isSection()) {
				m_iCurSelectedRow = position;
        		listItemAdapterSingleSection.setSelectedPosition(position);

				EntryItem item = (EntryItem) items.get(position);
				selectRowAtIndex_LessonList(item.section_index, item.item_index);
			}
        }
	
	};

	/**
	 * Same flow as the single-section listener, but it updates listItemAdapter of the sectioned
	 * list.
	 */
	AdapterView.OnItemClickListener didSelectRowAtIndexPath_LessonList = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (id >= 0) {
				EntryItem item = (EntryItem) items.get(position);
				if (showAlertIfUnavailableCourse(item.section_index, item.item_index)) {
					return;
				}
			}

        	view.setSelected(true);
        	
        	if (id >= 0 && !(items.get(position)).isSection()) {
				m_iCurSelectedRow = position;
        		listItemAdapter.setSelectedPosition(position);

				EntryItem item = (EntryItem) items.get(position);
				selectRowAtIndex_LessonList(item.section_index, item.item_index);
			}
        }
	
	};

	/**
	 * Scroll and select halves of setListSelection_WordList for a list not yet laid out; both do
	 * nothing while no word is selected (-1).
	 */
	private Runnable delayedScrollToItem_WordList = new Runnable() {
	    public void run() {
        	if (m_iCurSelectedRow_WordList >= 0) {
	          	subLessonListView.setSelection(m_iCurSelectedRow_WordList);
        	}
	    }
	};
	
	private Runnable delayedSelectLesson_WordList = new Runnable() {
        public void run() {
        	if (m_iCurSelectedRow_WordList >= 0) {
          	    sublistItemAdapter.setSelectedPosition(m_iCurSelectedRow_WordList);
        	}
	    }
	};	
	
	/**
	 * Tapping a word stops audio, fetches its sound, highlights its row and scrolls the page to
	 * the element named "table" plus the word number, so word number 57 gives "table57".
	 */
	AdapterView.OnItemClickListener didSelectRowAtIndexPath_WordList = new AdapterView.OnItemClickListener() {
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  stopAudioAction(true);

		  m_iCurSelectedRow_WordList = position;
		  setDefaultVoiceData(m_iCurSelectedRow_WordList);
		  
		  sublistItemAdapter.setSelectedPosition(position);

		  WordData wordData = words.get(position);			
		  String ss = String.format("table%d", wordData.get_iWordNumber());
		  scrollToTable(ss, 0);
		  
		  // Opening a word while translations are hidden turns them on, so the detail the scroll
		  // targets becomes visible.
		  if(layoutWordDetailView.getVisibility() != View.VISIBLE){
			  doClickDisplayTranslationSwitch();
		  }
		  
			// Saves the word index under LastWordLessonIndex.
			SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", 0);
			SharedPreferences.Editor editor = settings.edit();			  
			editor.putInt("LastWordLessonIndex", m_iCurSelectedRow_WordList);
			editor.commit();
	  }
	
	};
	
	/**
	 * Drops its own handler reference first, so once the clip starts isPlayingAudio relies on the
	 * player state alone.
	 */
	private Runnable delayedRead = new Runnable() {
    public void run() {
			if(mDelayedReadHandler != null){
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			
    	// Volume is adjusted just before play; finishPlaying is attached on every read so the
    	// sequence logic runs after each clip.
    	adjustVolume();

      XYWordUtilities.setAudioCompletionListener(finishPlaying);
      XYWordUtilities.playAudio();
	
    }
	};

	/**
	 * Posted after moving to the next lesson; restarts read-all from the newly loaded subgroup.
	 */
	private Runnable delayedReadAll = new Runnable() {
		public void run() {
			if(mDelayedReadAllHandler != null){
				mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
				mDelayedReadAllHandler = null;
			}
			
			doClickReadAll();
		}
	};
	
	/**
	 * Posted between words and lessons of a combined-sound sequence; restarts explain-read at the
	 * current word index.
	 */
	private Runnable delayedReadAll_Explain = new Runnable() {
		public void run() {
			if(mDelayedReadAll_ExplainHandler != null){
				mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
				mDelayedReadAll_ExplainHandler = null;
			}
			
			doClickReadAll_Explain();
		}
	};	

   /**
    * Links in the generated page are handled as scheme:argument pairs split on ":", keeping only
    * the first two parts, so "voice:a:b" yields argument "a". The scheme is compared in lower
    * case; unknown schemes load the URL in this WebView, and true is returned on every path, so
    * link handling never falls back to the WebView's default.
    */
   WebViewClient mWebClient = new WebViewClient(){

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	String[] url_list = url.split(":");
	    	
	    	String myUrl2="";
	    	String myUrl1 = url_list[0];

	    	if (url_list.length > 1){
	    		myUrl2 = url_list[1];
	    	}
	    		    		
	    	 myUrl1 = myUrl1.toLowerCase();
	    	 // A voice link stops anything playing, hides the page indicator, fetches that clip
	    	 // and plays it 500 ms later through delayedRead.
	    	 if(myUrl1.equals("voice")){
	    		 stopAudioAction(true);

 				wordDetailView.loadUrl("javascript:hideindicator();");
	    		 readAndSetVoiceFile(myUrl2, 500);			
	    		 
		 			if(mDelayedReadHandler != null){
		 				mDelayedReadHandler.removeCallbacks(delayedRead);
		 				mDelayedReadHandler = null;
		 			}
		 			
		 			mDelayedReadHandler = new Handler();
		 			mDelayedReadHandler.postDelayed(delayedRead, 500);
	    		 
	    		btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));	
	    	}
	    	else if(myUrl1.equals("mynote")){
	    		// Notes need the full version. The argument is a word number, searched linearly in
	    		// words; when no word has that number nothing opens. A non-numeric argument makes
	    		// parseInt throw NumberFormatException.
	    		if(XYWordUtilities.m_bIsFullVersion){
	    			int iWordNumber = Integer.parseInt(myUrl2);
	    			int iWordIndex;
	    			for(iWordIndex=0; iWordIndex<words.size(); iWordIndex++){
	    				WordData wordData = words.get(iWordIndex);
	    				if(wordData.get_iWordNumber() == iWordNumber){
	    					break;
	    				}
	    			}
	    			
	    			if(iWordIndex < words.size()){
	    				m_iEditMyNoteWordIndex = iWordIndex;
	    				WordData wordData = words.get(iWordIndex);
	    				doClickEditMyNode(wordData.get_iWordNumber(), wordData.get_sWord());
	    			}
	    			return true;
	    		}
	    		
	    		// The free version only shows a long toast.
	    		Toast t = Toast.makeText(saveActivity, R.string.MyNoteForProVersionKey, Toast.LENGTH_LONG);
	    		t.show();
	    	}
	    	else if(myUrl1.equals("bookmark")){
	    		 // The bookmark argument is an index into words, not a word number.
	    		 doClickBookmark(myUrl2);  		     		  	    		
	    	} else if(myUrl1.equals("img")){
	    	   // The category argument goes unchanged to the picture dialog; any exception while
	    	   // showing it, including a failed cast of the activity, is swallowed.
	    	   try {
	    		   FragmentActivity activity = (FragmentActivity) saveActivity;
	    		   FragmentManager ft = activity.getSupportFragmentManager();
	    		   ShowPictureDialogFragment newFragment = ShowPictureDialogFragment.newInstance();
	    		   Bundle bundle = new Bundle();
	    		   bundle.putString("Category", myUrl2);

	    		   newFragment.setArguments(bundle); 
	    		   newFragment.show(ft,  "dialog"); 
	    	   } catch(Exception e){
	    		   
	    	   }
	    	} else if(myUrl1.equals("readexplain")){
	    		// The readexplain link toggles: while audio plays it stops; otherwise it
	    		// highlights the word, selects its row without scrolling the page and plays its
	    		// combined sound once. Indices outside words are ignored.
	    		if(isPlayingAudio()){
	    			stopAudioAction(true);
	    		} else {
	    			int iWordIndex = Integer.parseInt(myUrl2);

	    			if(iWordIndex >= 0 && iWordIndex < words.size()){
				    	WordData wordData = words.get(iWordIndex);

				    	String sTableID = String.format("table%d", wordData.get_iWordNumber());
				    	highlightSentence(sTableID);
		    			
				    	setListSelection_WordList(iWordIndex, false);
				    	
		    			m_bReadCombinedWordSoundForSignleWord = true;	    			
		    			readExplain(iWordIndex, 500);
	    			}
	    		}
	    	} else {
	            // Any other scheme is loaded inside the same WebView.
	            view.loadUrl(url);
	    	}
	        return true;
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    }	    
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
		   	// The spinner opened by loadSubGroupContent closes when the generated page finishes
		   	// loading.
		   	if(processingDialog != null){
		   		processingDialog.dismiss(); 
		   		processingDialog = null;
		   	}

	    }
	};
	
	//Continues repeat / read-all / auto-next playback when a clip finishes
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
	    // Runs after every clip played through XYWordUtilities. bJobDone stays true unless a
	    // branch queues another step; if nothing was queued, stopAudioAction ends the session and
	    // resets the buttons.
	    @Override
	    public void onCompletion(MediaPlayer mp) {
	    		boolean bJobDone = true;
			    
	    		// Volume is restored after each clip; delayedRead adjusts it again before the next
	    		// clip when that clip is flagged.
	    		restoreVolume();
	    		
			    // Read-all branch. Each clip first repeats until the counter reaches the global
			    // repeat count; with a count of 2, every clip plays twice before moving on.
			    if(m_nNextReadIndex != -1){
			    	m_iWordSentReadingTimes++;
			    	
			    	if(m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes){
	        			if(mDelayedReadHandler != null){
	        				mDelayedReadHandler.removeCallbacks(delayedRead);
	        				mDelayedReadHandler = null;
	        			}
	    				
	    				mDelayedReadHandler = new Handler();
	    				mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);		
	    				bJobDone = false;
			    	} else {
			    		//Set ID ot next reading voice but we have not rewind yet
			    		
				    	boolean bRewindToStartOfWord = false;
				    	// Mode 2 groups clips by word. If the next entry belongs to another word,
				    	// or carries no word index, the current word's pass is finished: the unit
				    	// counter rises and, while below m_iUnitReadingTimes, reading rewinds to
				    	// m_iStartReadIndexOfWord. With a unit count of 2 and word clips at 4 to
				    	// 6: 4, 5, 6 play, the counter becomes 1 and reading rewinds to 4; after
				    	// the second pass it becomes 2 and reading goes on to 7.
				    	if(m_iReadAllMode == 2){
				    		if(m_nNextReadIndex + 1 < arrayReadIndex_Translation.size()){
						    	String sWordIndex="";
						    	String ss = arrayReadIndex_Translation.get(m_nNextReadIndex + 1);
						    	String[] listItem = ss.split(";;");	    	
			     		    	if(listItem.length > 3){
							    	sWordIndex = listItem[3];
							    }
			     		    	
			     		    	boolean bNextReadingIsForNewWord = false;
						    	if(sWordIndex.length() > 0){
						    		// Field 3 of the next entry is parsed as its word index and
						    		// compared with the selected word row.
						    		int iSelectedRow = Integer.parseInt(sWordIndex);
						    		if(iSelectedRow != m_iCurSelectedRow_WordList){
						    			bNextReadingIsForNewWord = true;
						    		}
						    	} else {
						    		bNextReadingIsForNewWord = true;
						    	}
						    	
						    	if(bNextReadingIsForNewWord){
						    		m_iWordSentReadingTimes = 0;
						    		m_iUnitReadintTimes++;
						    		if(m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes){
						    			m_nNextReadIndex = m_iStartReadIndexOfWord;
								    	ss = arrayReadIndex_Translation.get(m_nNextReadIndex);
								    	listItem = ss.split(";;");
								    	String sVoiceID = listItem[0];
								    	// Rewind: the current word's first clip is fetched,
								    	// highlighted and scrolled to, and delayedRead replays
								    	// from there.
								    	readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);
			     			    	
								    	String sTableID = listItem[1];
			     			    		highlightSentence(sTableID);
			     			    		scrollToTable(sTableID, 0);	  
			     			    	
						    			if(mDelayedReadHandler != null){
						    				mDelayedReadHandler.removeCallbacks(delayedRead);
						    				mDelayedReadHandler = null;
						    			}
						    			
						    			mDelayedReadHandler = new Handler();
						    			mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
					    			
						    			bRewindToStartOfWord = true;
						    			bJobDone = false;			    			
						    		}
						    	}
				    		} else {
				    			// The last entry of the list also ends a word pass, so the final
				    			// word gets its extra passes before the list is finished.
				    			m_iWordSentReadingTimes = 0;
				    			m_iUnitReadintTimes++;
				    			if(m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes){
			 			    		m_nNextReadIndex = m_iStartReadIndexOfWord;
			 			    		String ss = arrayReadIndex_Translation.get(m_nNextReadIndex);
			 			    		String[] listItem = ss.split(";;");
			 			    		String sVoiceID = listItem[0];
			 			    		readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);
			 			    	
			 			    		String sTableID = listItem[1];
			 			    		highlightSentence(sTableID);
			 			    		scrollToTable(sTableID, 0);	
			 			    	
						    		if(mDelayedReadHandler != null){
						   				mDelayedReadHandler.removeCallbacks(delayedRead);
						   				mDelayedReadHandler = null;
						    		}
						    		
						   			mDelayedReadHandler = new Handler();
						   			mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
						   		
							   		bRewindToStartOfWord = true;
							    	bJobDone = false;			    			 			    	
				    			} 
				    		}
				    	}
						
				    	// Advance by one entry. In mode 2 the next clip's word index moves the
				    	// list selection only when the word changes, and then resets the rewind
				    	// point and unit counter; an entry without a word index becomes its own
				    	// rewind point. Mode 1 selects the row with the same index, since
				    	// arrayReadIndex is parallel to words.
				    	if(!bRewindToStartOfWord){
					    	m_iWordSentReadingTimes = 0;
					    	m_nNextReadIndex++;
					    	int iTotalReadIndex;
					    	if(m_iReadAllMode == 1){
					    		iTotalReadIndex = arrayReadIndex.size();
					    	} else {
					    		iTotalReadIndex = arrayReadIndex_Translation.size();
					    	}
					    	
					    	if(m_nNextReadIndex < iTotalReadIndex){
						    	String ss;
						    	if(m_iReadAllMode == 1){
							    	ss = arrayReadIndex.get(m_nNextReadIndex);
						    	} else {
							    	ss = arrayReadIndex_Translation.get(m_nNextReadIndex);
						    	}
						    	String[] listItem = ss.split(";;");
						    	String sVoiceID = listItem[0];
						    	readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);
						    	
						    	if(m_iReadAllMode == 2){
						    		String sWordIndex="";
						    		if(listItem.length > 3){
								    	sWordIndex = listItem[3];
								    }
						    		
						    		String sTableID = listItem[1];
			     			    	highlightSentence(sTableID);
			     			    	scrollToTable(sTableID, 0);	  
			     			    	
						    		if(sWordIndex.length() > 0){
						    			int iSelectedRow = Integer.parseInt(sWordIndex);
						    			if(iSelectedRow != m_iCurSelectedRow_WordList){
								    		setListSelection_WordList(iSelectedRow, false);	
								    		
							    			m_iStartReadIndexOfWord = m_nNextReadIndex;
							    			m_iUnitReadintTimes = 0;
						    			}
						    		} else {
						    			//always set to the first reading
						    			m_iStartReadIndexOfWord = m_nNextReadIndex;
						    			m_iUnitReadintTimes = 0;
						    		}
						    	} else {
						    		setListSelection_WordList(m_nNextReadIndex, true);		    		
						    	}
						    	
						    	if(mDelayedReadHandler != null){
						    		mDelayedReadHandler.removeCallbacks(delayedRead);
						    		mDelayedReadHandler = null;
						    	}
						    		
						    	mDelayedReadHandler = new Handler();
						    	mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
				     			
				     			bJobDone = false;
						    	
					    	} else {

					    		// End of list: with loop on, reading restarts from entry 0 using
					    		// the same highlighting and rewind-point rules.
					    		m_iWordSentReadingTimes = 0;
					    		m_iUnitReadintTimes = 0;
					    		
					    		if(m_bPlayLoop){
					    			m_nNextReadIndex = 0;
						    		String ss;
						    		if(m_iReadAllMode == 1){
							    		ss = arrayReadIndex.get(m_nNextReadIndex);
						    		} else {
							    		ss = arrayReadIndex_Translation.get(m_nNextReadIndex);
						    		}
						    		String[] listItem = ss.split(";;");
						    		String sVoiceID = listItem[0];
						    		readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);
						    	
						    		if(m_iReadAllMode == 2){
						    			String sWordIndex = "";
						    			if(listItem.length > 3){
						    				sWordIndex = listItem[3];
						    			}
						    			
						    			String sTableID = listItem[1];
			     			    		highlightSentence(sTableID);	
			     			    		scrollToTable(sTableID, 0);
			     			    		
						    			if(sWordIndex.length() > 0){
						    				int iSelectedRow = Integer.parseInt(sWordIndex);
						    				if(iSelectedRow != m_iCurSelectedRow_WordList){
						    					setListSelection_WordList(iSelectedRow, false);
						    				}
						    			}
						    			
						    			m_iStartReadIndexOfWord = m_nNextReadIndex;
						    		} else {
						    			setListSelection_WordList(m_nNextReadIndex, true);
									}
						    		
						    		if(mDelayedReadHandler != null){
						    			mDelayedReadHandler.removeCallbacks(delayedRead);
						    			mDelayedReadHandler = null;
						    		}
						    			
						    		mDelayedReadHandler = new Handler();
						    		mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
						    		
						    		bJobDone = false;	
					    		}
					    		else if(XYWordUtilities.m_bAutoPlayNext && m_iCurSelectedRow < items.size()-1){
				 			    	boolean bGoNextLesson = true;
				 			    		
				 			    	EntryItem item = (EntryItem)items.get(m_iCurSelectedRow+1);
				 			    	SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);
				 			    	if(!XYWordUtilities.m_bIsFullVersion && XYWordUtilities.m_iStartDisabledSubgroupID > 0 && subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID){
				 			    		bGoNextLesson = false;
				 			    	}		 			    			
				 			    		
				 			    	if(bGoNextLesson){
				 			    		// Stopping resets the counters before the new lesson
				 			    		// loads, and selectRowAtIndex_LessonList rebuilds words
				 			    		// and both read lists for it.
				 			    		stopAudioAction(true);
				 			    			
						    			m_iCurSelectedRow++;  
						    				
						    			if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
						    				setListSelection_LessonListSingleSection(m_iCurSelectedRow);
						    			} else {
						    				setListSelection_LessonList(m_iCurSelectedRow);
						    			}	
						    			item = (EntryItem)items.get(m_iCurSelectedRow);							    			
						    		    selectRowAtIndex_LessonList(item.section_index, item.item_index);
						    		    	
										if(mDelayedReadAllHandler != null){
											mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
											mDelayedReadAllHandler = null;
										}
											
										mDelayedReadAllHandler = new Handler();
										// The read-all delay plus 500 ms is used only when the
										// lesson changes; delayedReadAll then starts reading the
										// new subgroup.
										mDelayedReadAllHandler.postDelayed(delayedReadAll, XYWordUtilities.m_readAllTimeDelay + 500);
											
										bJobDone = false;
				 			    	}
				 			    }
					    	}
				    	}
			    	}
			    } else if(m_bReadCombinedWordSound && m_bReadCombinedWordSoundForSignleWord == false){
			    	m_iUnitReadintTimes++;
			    	if(m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes){
				    	readAndSetVoiceFile(m_sCurVoiceID, XYWordUtilities.m_readAllTimeDelay);					    	
				    	if(mDelayedReadHandler != null){
				    		mDelayedReadHandler.removeCallbacks(delayedRead);
				    		mDelayedReadHandler = null;
				    	}
				    		
				    	mDelayedReadHandler = new Handler();
				    	mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);	    			
				    	bJobDone = false;
			    	} else {				    		
			    		m_iUnitReadintTimes = 0;
			    		// Stopping here clears m_bReadCombinedWordSound; doClickReadAll_Explain
			    		// sets it again when the next word starts.
			    		stopAudioAction(true);
			    		
			    		if(m_iCurSelectedRow_WordList < words.size()-1){	
				    		m_iCurSelectedRow_WordList++;
				    		
							if(mDelayedReadAll_ExplainHandler != null){
								mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
								mDelayedReadAll_ExplainHandler = null;
							}
							
							mDelayedReadAll_ExplainHandler = new Handler();
							mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);	
							
							bJobDone = false;
			    		} else if(m_bPlayLoop){
				    		m_iCurSelectedRow_WordList = 0;
				    		
							if(mDelayedReadAll_ExplainHandler != null){
								mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
								mDelayedReadAll_ExplainHandler = null;
							}
							
							mDelayedReadAll_ExplainHandler = new Handler();
							mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);									
							
							bJobDone = false;     			
			    		}
			    		else if(XYWordUtilities.m_bAutoPlayNext && m_iCurSelectedRow < items.size()-1){
				    		boolean bGoNextLesson = true;
    	
				    		EntryItem item = (EntryItem)items.get(m_iCurSelectedRow+1);
				    		SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);
				    		if(!XYWordUtilities.m_bIsFullVersion && XYWordUtilities.m_iStartDisabledSubgroupID > 0 && subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID){
				    			bGoNextLesson = false;
				    		}		 			    			
				    		
				    		if(bGoNextLesson){
		 			    		stopAudioAction(true);
		 			    			
				    			m_iCurSelectedRow++;  
				    				
				    			if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
				    				setListSelection_LessonListSingleSection(m_iCurSelectedRow);
				    			} else {
				    				setListSelection_LessonList(m_iCurSelectedRow);
				    			}	
				    				
				    			item = (EntryItem)items.get(m_iCurSelectedRow);							    			
				    		   	selectRowAtIndex_LessonList(item.section_index, item.item_index);
				    				
								if(mDelayedReadAll_ExplainHandler != null){
									mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
									mDelayedReadAll_ExplainHandler = null;
								}
									
								mDelayedReadAll_ExplainHandler = new Handler();
								mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain,  XYWordUtilities.m_readAllTimeDelay + 500);
								
								bJobDone = false;
				    		}  
				 		}
			    	}
			    } else if(m_bPlayLoop){
					if(mDelayedReadHandler != null){
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}
					
					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
					
					bJobDone = false;					
			    } 
			    
			    if(bJobDone) {
			    	stopAudioAction(true);
			    }
			    
	      }
	    };  
	    
	/**
	 * Landscape shows the lesson panel beside the content, closes the portrait lesson dialog and
	 * hides its button; portrait hides the panel and shows the button.
	 */
	private void doRotate(int newOrientation){
		if(newOrientation == Configuration.ORIENTATION_LANDSCAPE){
			//it will be return from show dialog in portrait mode
			if(panelMainCourseList != null){
				panelMainCourseList.setVisibility(View.VISIBLE);
			}
			
			if(newFragment != null){
				newFragment.dismiss();
			}
			if(btnLessonList != null){
				btnLessonList.setVisibility(View.GONE);
			}
		} else {
			if(panelMainCourseList != null){
				panelMainCourseList.setVisibility(View.GONE);
			}
			if(btnLessonList != null){
				btnLessonList.setVisibility(View.VISIBLE);
			}
		}
		
		Handler delayedReadHandler = new Handler();
		// The page is rebuilt 100 ms later through delayedUpdateWebContent, which measures the
		// screen again to choose the width.
		delayedReadHandler.postDelayed(delayedUpdateWebContent, 100);
	}
	
	/**
	 * Called on configuration changes; only the new orientation is acted on.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  
	  int newOrientation = newConfig.orientation;
	  doRotate(newOrientation);
	}
	
	/**
	 * Central reset for all audio state: it restores volume, lets the screen sleep again, cancels
	 * the record timer and every queued read, stops local playback and recording, resets counters
	 * and flags, and restores button states and icons. Passing true also stops the background
	 * service.
	 */
	protected void stopAudioAction(boolean bAlsoStopBackgroundAudio){
		// Returns early when the fragment has no activity or window, so calls after detach do
		// nothing.
		if(getActivity() == null || getActivity().getWindow() == null){
			return;
		}
		
    	restoreVolume();

		// Clears the keep-screen-on flag that doClickReadAll and doClickReadAll_Explain add.
		saveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if(updateTimerHandler != null){
			updateTimerHandler.removeCallbacks(updateTimerThread);
			updateTimerHandler = null;
		}    	
    	
    	if(mDelayedReadHandler != null){
    		mDelayedReadHandler.removeCallbacks(delayedRead);
    		mDelayedReadHandler = null;
    	}    	

		if(mDelayedReadAllHandler != null){
			mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
			mDelayedReadAllHandler = null;
		}  
		
		if(mDelayedReadAll_ExplainHandler != null){
			mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
			mDelayedReadAll_ExplainHandler = null;
		}
		
		// Cleared so finishPlaying's combined-sound branch cannot continue after a stop.
		m_bReadCombinedWordSound = false;
	
		if(bAlsoStopBackgroundAudio){
			if(XYWordUtilities.playMusicService != null){
				XYWordUtilities.playMusicService.stopAllAudioActions();
			}
		}
		
		// Stops local playback and any recording; doClickRecord relies on this to end a recording.
		XYWordUtilities.stopAudio();
		XYWordUtilities.StopRecord();
    		
		m_nNextReadIndex = -1;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
		m_bReadCombinedWordSoundForSignleWord = false;
		
		// Buttons are reset only once findViews has bound them.
		if(btnRead != null){
			btnRead.setEnabled(true);
			btnReadAll.setEnabled(true);
			btnRecord.setEnabled(true);		
			btnPlay.setEnabled(true);
			if(XYWordUtilities.m_bSupportCombinedWordSound && btnReadAll_Explain != null){
				btnReadAll_Explain.setEnabled(true);

				btnReadAll_Explain.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_all_explain_selector));				
			}
			
			btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_selector));
			btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_read_all_selector));
			btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_record_selector));
			btnPlay.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_play_selector));
			labelRecordTime.setVisibility(View.INVISIBLE);
		}    	
	}
    
    /**
     * Reports true while the background service plays, while local audio plays, or while any
     * delayed read is queued, so taps during a start-up delay count as stop requests.
     */
    private boolean isPlayingAudio(){
    	boolean bIsPlaying = false;
    	if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null){
    		// This reads playMusicService whenever background play is on and the service is bound,
    		// like the check used in onPause.
    		bIsPlaying = XYWordUtilities.playMusicService.isPlaying();
    	}
    	
    	if(!bIsPlaying){
    		bIsPlaying = (XYWordUtilities.IsPlayingAudio() 
    				|| mDelayedReadHandler != null
    				|| mDelayedReadAllHandler != null
    				|| mDelayedReadAll_ExplainHandler != null);
    	}
    	
    	return bIsPlaying;
    }
    
	/**
	 * Non-cancelable two-button dialog used for the microphone permission explanation.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
	    new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)	       
	        .setMessage(message)
	        .setPositiveButton(R.string.OkKey, okListener)
	        .setNegativeButton(R.string.CancelKey, cancelListener)
	        .setCancelable(false)
	        .create()
	        .show();
	}	
	
	/**
	 * Only request code 222 is handled. A grant starts recording and then reaches the superclass
	 * call; a denial returns before it; an empty result does nothing here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 222: {	     	
	            if (grantResults.length > 0) {
	                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                	doClickRecord();
	                } else {
	                	return;
	                }
	            }
	        }
	    }
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);	    
	}	
	
	/**
	 * Fetches the given word's voice into word_audio_file.mp3 so the read button has something to
	 * play; indices outside words, including -1, fall back to word 0, and nothing is fetched when
	 * arrayReadIndex is empty.
	 */
	private void setDefaultVoiceData(int iCurSelectedRow_WordList){
		int iSelectedRow = 0;

		if(iCurSelectedRow_WordList >= 0 && iCurSelectedRow_WordList < words.size()){
			iSelectedRow = iCurSelectedRow_WordList;
		} 

		if(iSelectedRow < arrayReadIndex.size()){
			String sVoiceID = arrayReadIndex.get(iSelectedRow);
			XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
			myDataAccess.getVoiceData(sVoiceID, 1, "word_audio_file.mp3");
		}
	}
	
   void doClickDialogBackground(){
	
   }    
	
	/**
	 * Any fragment already tagged "dialog" is removed in the same transaction, which also joins
	 * the back stack.
	 */
	private void showLessonListDialog(){	
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		       
	    // The dialog is kept in newFragment so doRotate can dismiss it; detailHandler's message 1
	    // is what selects a row.
	    newFragment = LessonListDialogFragment.newInstance(2, m_iCurSelectedRow, detailHandler);
	    newFragment.show(ft,  "dialog");
	}	

	/**
	 * The lesson list is a dialog only in portrait; in landscape the panel is already on screen.
	 */
	void doClickLessonList(){
		if(XYWordUtilities.IsLANDSCAPE == false){
			showLessonListDialog();
		}
	}    

	/**
	 * Gathers course-wide counts from the word database and the user database into one
	 * CourseStatisticsData and passes them to the statistics dialog as bundle ints, with the view
	 * size fixed at 500 by 1080.
	 */
	void doClickStatistics(){
		CourseStatisticsData statisticsData = new CourseStatisticsData();		
		
		XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
		myDataAccess.getSubGroupAndWordCount(statisticsData);
		
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		userDataAccess.getCountOfUnmemorizedWordAndFinishedSubGroup(statisticsData);
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
   	    UnitStatisticsDialogFragment newFragment = UnitStatisticsDialogFragment.newInstance(); 
   		
   	    Bundle bundle = new Bundle();
   	    bundle.putInt("iContentSource", 4); 
   	    bundle.putInt("iTotalSubGroup", statisticsData.get_iTotalSubGroup()); 
   	    bundle.putInt("iTotalWord", statisticsData.get_iTotalWord());
   	    bundle.putInt("iUnMemorizedWordCount", statisticsData.get_iUnMemorizedWordCount());
   	    bundle.putInt("iFinishedSubGroupCount", statisticsData.get_iFinishedSubGroupCount());
   	    bundle.putInt("viewWidth", 500);
   	    bundle.putInt("viewHeight", 1080);
        bundle.putString("dialogTitle", getActivity().getString(R.string.UnitStatisticsKey));  
        
   	    newFragment.setArguments(bundle);
   	    newFragment.show(ft,  "dialog");   		
	}     
	
    void doClickCourseStatisticsMain(){
    	doClickStatistics();
    }    
	
    /**
     * Keeps the screen on for the session; stopAudioAction clears the flag. Resets the repeat
     * counters and picks mode 2 when translations are shown, else mode 1.
     */
    void doClickReadAll(){
    	getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
        
		if(m_bDisplayTranslation){
			m_iReadAllMode = 2;
		} else {
			m_iReadAllMode = 1;
		}
		
		int iSelectedRow = 0;
		
		// Starts from the selected word, or from word 0 when none is selected.
		if(m_iCurSelectedRow_WordList >= 0 && m_iCurSelectedRow_WordList < words.size()){
			iSelectedRow = m_iCurSelectedRow_WordList;
		} 

		String sVoiceID;
		
		// Mode 1 indexes arrayReadIndex directly. Mode 2 scans for the first entry whose field 3
		// equals the word index and stays at 0 when none matches; with entries for word 0 at 0 to
		// 1, word 1 at 2 to 4 and word 2 at 5 to 6, word 2 starts at 5. That entry becomes the
		// rewind point.
		if(m_iReadAllMode == 1){
			m_nNextReadIndex = iSelectedRow;
			sVoiceID = arrayReadIndex.get(m_nNextReadIndex);
		} else {
			m_nNextReadIndex = 0;
			for(int i=0; i<arrayReadIndex_Translation.size(); i++){
				String ss = arrayReadIndex_Translation.get(i);
				String[] listItem = ss.split(";;");
			    if(listItem.length > 3){
			    	int iWordIndex = Integer.parseInt(listItem[3]);
			    	if(iWordIndex == iSelectedRow){
			    		m_nNextReadIndex = i;
			    		break;
			    	}
			    }
			}

			m_iStartReadIndexOfWord = m_nNextReadIndex;
			String ss = arrayReadIndex_Translation.get(m_nNextReadIndex);	
			String[] listItem = ss.split(";;");
			sVoiceID = listItem[0];
			if(listItem.length > 3){
				// The selected word is taken from the starting entry's field 3 when it has one.
				m_iCurSelectedRow_WordList = Integer.parseInt(listItem[3]);
			}
		} 
		
		// With background play, a copy of the chosen list, the start index and the loop flag go to
		// the service with this fragment as listener; otherwise the first clip is fetched and
		// delayedRead plays it after 500 ms, with finishPlaying driving the rest.
		if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null){
			if(m_iReadAllMode == 1){
				XYWordUtilities.playMusicService.setArrayList(new ArrayList<>(arrayReadIndex), 1, m_nNextReadIndex, m_bPlayLoop, this);					
			} else {
				XYWordUtilities.playMusicService.setArrayList(new ArrayList<>(arrayReadIndex_Translation), 2, m_nNextReadIndex, m_bPlayLoop, this);										
			}
		} else {
			readAndSetVoiceFile(sVoiceID, 500);	
			if(mDelayedReadHandler != null){
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			
			mDelayedReadHandler = new Handler();
			mDelayedReadHandler.postDelayed(delayedRead, 500);
		}
		
		btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
    	btnReadAll.setEnabled(false);
    	btnRecord.setEnabled(false);		
    	btnPlay.setEnabled(false);
		
		// Mode 1 scrolls the page through setListSelection_WordList; mode 2 highlights and scrolls
		// directly, then selects the row without a second page scroll.
		if(m_iReadAllMode == 1){
			setListSelection_WordList(iSelectedRow, true);
		} else {
	    	WordData wordData = words.get(iSelectedRow);
    		String sTableID = String.format("table%d", wordData.get_iWordNumber());
	    	highlightSentence(sTableID);
	    	scrollToTable(sTableID, 0);
	    	
	    	setListSelection_WordList(m_iCurSelectedRow_WordList, false);
		}
    	
    }
    
    /**
     * Reads each word's combined sound in turn, starting at the selected word or word 0.
     */
    void doClickReadAll_Explain(){
    	getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;		

		int iSelectedRow = 0;
		
		if(m_iCurSelectedRow_WordList >= 0 && m_iCurSelectedRow_WordList < words.size()){
			iSelectedRow = m_iCurSelectedRow_WordList;
		} 
		
    	WordData wordData = words.get(iSelectedRow);
		String sTableID = String.format("table%d", wordData.get_iWordNumber());
    	highlightSentence(sTableID);
    	scrollToTable(sTableID, 0);  	
		setListSelection_WordList(m_iCurSelectedRow_WordList, false);
		
		// The combined-sound ID comes from the word's detail record; with background play the
		// service gets a one-element list, otherwise the clip is fetched and played after 500 ms.
		WordDetailData detailData = new WordDetailData();
		XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
		myDataAccess.readWordData(wordData.get_iWordNumber(), detailData, XYWordUtilities.m_iPhonetType, 1);
		
		m_iCurSelectedRow_WordList = iSelectedRow;		
		m_sCurVoiceID = detailData.get_sCombinedWordSound();
		
		if(XYWordUtilities.m_bBackgroundPlay && XYWordUtilities.playMusicService != null){
			List<String> arrayReadIndex2 = new ArrayList<>();
			arrayReadIndex2.add(m_sCurVoiceID);
			XYWordUtilities.playMusicService.setArrayList(new ArrayList<>(arrayReadIndex2), 4, 0, m_bPlayLoop, this);										
		} else {
			readAndSetVoiceFile(m_sCurVoiceID, 500);	
			if(mDelayedReadHandler != null){
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			
			mDelayedReadHandler = new Handler();
			mDelayedReadHandler.postDelayed(delayedRead, 500);
		}
		
		// This flag makes finishPlaying repeat the sound and move through the words.
		m_bReadCombinedWordSound = true;
		btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop));
		btnReadAll_Explain.setEnabled(false);		
    	btnReadAll.setEnabled(false);
    	btnRecord.setEnabled(false);		
    	btnPlay.setEnabled(false);
    }    
    
    /**
     * onCreateView shows this until the AlreadyShowFirstUseScreen preference is true; this method
     * does not set it.
     */
    void showFirstUseScreen(){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
   	    
		FirstUseScreenDialogFragment newFragment = FirstUseScreenDialogFragment.newInstance();
   	    newFragment.show(ft,  "dialog");    	
    }             
    
    /**
     * Toggles recording; any tick timer is removed first so two never run at once.
     */
    void doClickRecord(){
        	if(updateTimerHandler != null){
    			updateTimerHandler.removeCallbacks(updateTimerThread);
    			updateTimerHandler = null;
    		}
        	
        	// Stopping goes through stopAudioAction, which stops the recorder and timer.
        	if(XYWordUtilities.isRecording){
        		stopAudioAction(true);
        	} else {
            	stopAudioAction(true);  
            	// Starting stops all audio, deletes the previous recording, records into
            	// recorded_word_file.caf, shows the 0:00 label and ticks it every second.
            	XYWordUtilities.deleteVoiceFile("recorded_word_file.caf");
            	XYWordUtilities.RecordMyVoice(getActivity(), "recorded_word_file.caf");
            	m_iRecordTime = 0;
            
    			String ss = getResources().getString(R.string.RecordingKey);
    			ss = String.format("%s %d:%02d", ss, m_iRecordTime/60, m_iRecordTime%60);
    			labelRecordTime.setText(ss);
            	labelRecordTime.setVisibility(View.VISIBLE);
            	
        		if(updateTimerHandler != null){
        			updateTimerHandler.removeCallbacks(updateTimerThread);
        			updateTimerHandler = null;
        		}   
        		
        		updateTimerHandler = new Handler();
        		updateTimerHandler.postDelayed(updateTimerThread, 1000);	  
            	
            	btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop_record));
        	}    	
    }

    /**
     * m_nNextReadIndex is set to -1 first so finishPlaying treats the recording as a single clip,
     * replayed only when looping.
     */
    void doClickPlay(){
    	m_nNextReadIndex = -1; //Stop read all
    	
    	if(XYWordUtilities.IsPlayingAudio()){
    		stopAudioAction(true);
    	} else {
	    	// m_bAdjustVolume is cleared so the recording plays at the current volume; when
	    	// setVoiceFile returns false, a short toast shows the no-recording message instead.
	    	if (XYWordUtilities.setVoiceFile(saveActivity, "recorded_word_file.caf", false)) {
	    		m_bAdjustVolume = false;
	    		
	            XYWordUtilities.setAudioCompletionListener(finishPlaying);
	            XYWordUtilities.playAudio();
	            
	        	btnRead.setEnabled(false);
	        	btnRecord.setEnabled(false);		
	        	btnReadAll.setEnabled(false);
	        	
	        	btnPlay.setBackground(saveActivity.getResources().getDrawable(R.drawable.toolbar_stop_play));
	        } else {
	        	Toast.makeText(saveActivity, getResources().getString(R.string.NoRecordedFileKey), Toast.LENGTH_SHORT).show();
	        }
	    }		
	}
    
	/**
	 * Hiding translations gives the word list full width, hides the detail view and stops a
	 * running combined-sound sequence; showing them restores the fixed tablet width and enables
	 * explain-read.
	 */
	void doClickDisplayTranslationSwitch(){
		LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutWordListView.getLayoutParams();
		
		if(m_bDisplayTranslation){
			m_bDisplayTranslation = false;
			btnDisplayTranslation.setText(getResources().getString(R.string.ShowTranslationKey));
			layoutWordDetailView.setVisibility(View.GONE);	
            
			if(XYWordUtilities.m_bSupportCombinedWordSound){
                if(m_bReadCombinedWordSound || mDelayedReadAll_ExplainHandler != null){
                	stopAudioAction(true);
                }
                
    			if(btnReadAll_Explain != null){
    				btnReadAll_Explain.setEnabled(false);
    			}
            }
			        	               	
            framelp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
        	m_bDisplayTranslation = true;    			
        	btnDisplayTranslation.setText(getResources().getString(R.string.HideTranslationKey));		
        	layoutWordDetailView.setVisibility(View.VISIBLE);
        	
        	if(XYWordUtilities.m_bSupportCombinedWordSound){
    			if(btnReadAll_Explain != null){
    				btnReadAll_Explain.setEnabled(true);
    			}
            }    	            	
            
            framelp.width = saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet);
        }    	
		layoutWordListView.setLayoutParams(framelp);
		
		// The word list is rebuilt because its row width depends on this flag, and the choice is
		// saved asynchronously under SubgroupShowTranslation.
		setListContent_WordList();
		SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
		settings.putBoolean("SubgroupShowTranslation", m_bDisplayTranslation);
		settings.apply();
	}

	/**
	 * Toggles one word in the current bookmark table: the word's detail record supplies its text
	 * and number, and ifItemInBookmark above 0 means it is present. The argument is an index into
	 * words; non-numeric text makes parseInt throw.
	 */
	private void doClickBookmark(String sWordIndex) {
		boolean bWordInBookmark = false;
		int iWordIndex = Integer.parseInt(sWordIndex);
		WordData wordData = words.get(iWordIndex);
		int iWordNumber = wordData.get_iWordNumber();

		WordDetailData curWordData = new WordDetailData();
		XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
		myDataAccess.readWordData(iWordNumber, curWordData, XYWordUtilities.m_iPhonetType, 1);
		
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		int iRetCode = userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), curWordData.get_sWord(), curWordData.get_iWordNumber());
		
		if (iRetCode > 0) {
			bWordInBookmark = true;
		}

		if (bWordInBookmark) {
			userDataAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), curWordData.get_sWord(),
					curWordData.get_iWordNumber());
		} else {
			// New entries store the brief translation shortened by removeTextInParenthesis.
			String sTranslation = XYWordUtilities.removeTextInParenthesis(getActivity(), curWordData.get_sBriefTranslation(), 12);
			userDataAccess.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), curWordData.get_sWord(),
					sTranslation, curWordData.get_iWordNumber());
		}
	}
	    
    /**
     * Reloads words for m_SubGroup_iID and rebuilds arrayReadIndex in step, decoding each word's
     * sound field with its encode type, so arrayReadIndex.get(i) is the voice of words.get(i).
     */
    void loadSubLessonData(){
    			
		words.clear();
		
		XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
		myDataAccess.readWordsBySubGroup(m_SubGroup_iID, words, 0);

    	arrayReadIndex.clear();
    	for(int i=0; i<words.size(); i++){
			WordData wordData = words.get(i);
    		String sVoiceID = XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(), wordData.get_iEncodeType());
    		arrayReadIndex.add(sVoiceID);
    	}
    	
    	m_iTotalWordInSubGroup = words.size();
	}
	/**
	 * Builds the screen in a fixed order: bind views and listeners, apply the saved translation
	 * setting, build the lesson index, load the globally selected subgroup, lay out for the
	 * current orientation, then compute the flat row for that subgroup and select it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.course_tablet, container, false);

		findViews(v);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Screen size in dp; the height also subtracts 90 scaled by density, so 1600 px at density
		// 2 gives 800 - 180 = 620.
		m_webViewWidth = (int)(metrics.widthPixels/metrics.density);
		m_webViewHeight = (int)(metrics.heightPixels/metrics.density) - (int)(90*metrics.density); //it will leave 90 pixel leave bottom bar

		setButtonListeners();

		SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);

		// Defaults to showing translations when the preference was never saved.
		m_bDisplayTranslation = settings.getBoolean("SubgroupShowTranslation", true);

		LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutWordListView.getLayoutParams();
		if(m_bDisplayTranslation){
			btnDisplayTranslation.setText(getResources().getString(R.string.HideTranslationKey));
			layoutWordDetailView.setVisibility(View.VISIBLE);
			framelp.width = saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet);
			if(XYWordUtilities.m_bSupportCombinedWordSound && btnReadAll_Explain != null){
				btnReadAll_Explain.setEnabled(true);
			}
		} else {
			btnDisplayTranslation.setText(getResources().getString(R.string.ShowTranslationKey));
			layoutWordDetailView.setVisibility(View.GONE);
			framelp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			if(XYWordUtilities.m_bSupportCombinedWordSound && btnReadAll_Explain != null){
				btnReadAll_Explain.setEnabled(false);
			}
		}
		layoutWordListView.setLayoutParams(framelp);

		// Must run before the selection calls below, which check indices against items.
		setListContent();

		XYWordUtilities myUtilities = new XYWordUtilities();
		SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
		// The subgroup ID must be set before loadSubGroupContent, which reads words and memorize
		// data by it.
		m_SubGroup_iID = subGroup.get_iID();

		loadSubGroupContent(subGroup);

		// The global orientation flag drives the first layout; later changes arrive through
		// onConfigurationChanged.
		if(XYWordUtilities.IsLANDSCAPE){
			doRotate(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			doRotate(Configuration.ORIENTATION_PORTRAIT);
		}

		if(m_bPlayLoop){
			btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_loop_status));
		} else {
			btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.ipad_unloop_status));
		}

		// Message 1 carries a flat row in arg1; it loads that lesson and updates the index
		// selection, the same effect as tapping the row.
		detailHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch(msg.what){
					case 1:
						m_iCurSelectedRow = msg.arg1;
						EntryItem item = (EntryItem)items.get(m_iCurSelectedRow);
						selectRowAtIndex_LessonList(item.section_index, item.item_index);
						if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
							setListSelection_LessonListSingleSection(m_iCurSelectedRow);
						} else {
							setListSelection_LessonList(m_iCurSelectedRow);
						}
						break;
				}
			}
		};

		// Converts the global section and subgroup pair into the flat index of items used for list
		// selection.
		m_iCurSelectedRow = myUtilities.getTableRowIndexFromSectionAndRowIndex(XYWordUtilities.m_iCurSelectedSection, XYWordUtilities.m_iCurSelectedRow);
		myUtilities.saveCurrentTabIndex(saveActivity);
		// The first-use dialog opens whenever the preference is still false.
		Boolean alreadyShowFirstUseScreen = settings.getBoolean("AlreadyShowFirstUseScreen", false);
		if(!alreadyShowFirstUseScreen){
			showFirstUseScreen();
		}

		if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
			setListSelection_LessonListSingleSection(m_iCurSelectedRow);
		} else {
			setListSelection_LessonList(m_iCurSelectedRow);
		}

		// On first creation the word selection is still -1, so this selects nothing.
		setListSelection_WordList(m_iCurSelectedRow_WordList, true);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		saveActivity = activity;
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
    /**
     * Three cases. When no rows are laid out yet, scroll and select are posted after the Constants
     * delays; a visible row is selected at once; an off-screen row is scrolled to and selected
     * after kSelectLessonDelayTimeAfterScrollToItem so its view exists. Indices outside items are
     * ignored.
     */
    private void setListSelection_LessonListSingleSection(int iSelectedIndex) {
        if (iSelectedIndex >= 0 && iSelectedIndex < items.size()) {
		    int iFirstVisiblePostion = lessonListViewSingleSection.getFirstVisiblePosition();
		    int iLastVisiblePosition = lessonListViewSingleSection.getLastVisiblePosition();
        	
        	m_iCurSelectedRow = iSelectedIndex;

        	// getLastVisiblePosition is the first position plus the child count minus one, so it
        	// falls below the first position when the list has no child views yet.
        	if(iLastVisiblePosition < iFirstVisiblePostion){
				Handler scrollHandler = new Handler();
				scrollHandler.postDelayed(delayedScrollToItemSingleSection, Constants.kScrollToItemDelayTime);

           	    Handler selectHandler = new Handler();
           	    selectHandler.postDelayed(delayedSelectLessonSingleSection, Constants.kSelectLessonDelayTime);
        	}
        	else if(iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition ){
        		listItemAdapterSingleSection.setSelectedPosition(iSelectedIndex);
        	}
        	else {
        		lessonListViewSingleSection.setSelection(iSelectedIndex);

           	    Handler selectHandler = new Handler();
           	    selectHandler.postDelayed(delayedSelectLessonSingleSection, Constants.kSelectLessonDelayTimeAfterScrollToItem);
        	}
        }
    }

    /**
     * Same three cases as the single-section version. In single-section mode both positions stay
     * -1.
     */
    private void setListSelection_LessonList(int iSelectedIndex) {
        if (iSelectedIndex >= 0 && iSelectedIndex < items.size()) {
        	int iFirstVisiblePostion = -1;
		    int iLastVisiblePosition = -1;
		    
		    if(!XYWordUtilities.m_bSingleSectionLessonIndexTable){
			    // With closable headers, every other section is collapsed and the selected one
			    // expanded first, so the visible positions read next reflect the accordion change.
			    if(XYWordUtilities.m_bIndexTableHeaderCanBeClosed){
	        		EntryItem item = (EntryItem)items.get(iSelectedIndex);
	        		int iSelectedSectionIndex = item.get_section_index();
	               	 			
	                for(int i=0; i<headers.size(); i++){
	               	 	if(i != iSelectedSectionIndex){
	                		lessonListView.collapse(i);
	               	 	}
	                }
	               	if(lessonListView.isHeaderCollapsed(iSelectedSectionIndex)){
	                	lessonListView.expand(iSelectedSectionIndex);
	               	}		        		
			    }
            	
            	iFirstVisiblePostion = lessonListView.getFirstVisiblePosition();
            	iLastVisiblePosition = lessonListView.getLastVisiblePosition(); 
		    }
        	
        	m_iCurSelectedRow = iSelectedIndex;

        	if(iLastVisiblePosition < iFirstVisiblePostion){
				Handler scrollHandler = new Handler();
				scrollHandler.postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);
				   
           	    Handler selectHandler = new Handler();
           	    selectHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTime);
        	}
        	else if(iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition ){
        		if(!XYWordUtilities.m_bSingleSectionLessonIndexTable){
        			lessonListView.setItemChecked(iSelectedIndex, true);
        		  	listItemAdapter.setSelectedPosition(iSelectedIndex);
        		}
        	}
        	else {
        		if(!XYWordUtilities.m_bSingleSectionLessonIndexTable){
        			lessonListView.setSelection(iSelectedIndex);
        		}
           	    Handler selectHandler = new Handler();
           	    selectHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
        	}
        }
    }
    
    /**
     * Rebuilds headers and items from XYWordUtilities.m_arrayMainGroup, then creates a fresh
     * adapter sized for the current font and style. Any exception is printed and the method stops,
     * leaving the lists as far as they were built.
     */
    protected void setListContent() {
	  try {
		  OtekLib myLib = new OtekLib(saveActivity);
		  
		  headers.clear();
		  items.clear();
	
		  for (int i = 0; i < XYWordUtilities.m_arrayMainGroup.size(); i++){
			  String sHeaderTitle = XYWordUtilities.m_arrayMainGroup.get(i).get_sTitle();
			  // Main groups are numbered from 1 by position when the flag is set.
			  if(XYWordUtilities.m_bShowNumberOnMainGroup){
				  sHeaderTitle = String.format("%d. %s", i+1, sHeaderTitle);
			  }
		
			  headers.add(new SectionItem(sHeaderTitle));
		
			  for (int j = 0; j < XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.size(); j++){
				  SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(j);
		
				  String sTitle = subGroup.get_sTitle();
				  if(XYWordUtilities.m_bShowNumberOnSubgroup){
					  // Subgroups are numbered by their own numbering index plus 1, not by loop
					  // position.
					  sTitle = String.format("%d. %s", subGroup.get_iNumberingIndex() + 1, sTitle);
				  }					
		
				  // Percentage of known words, counted only when the know count is not -1 and the
				  // total is positive; 3 known and 2 unknown give 60.0 and the text "3/5, 60.0%".
				  // Locked free-version subgroups show 0.
				  float percentage = 0;
				  int iTotalWordCount = 0;
				  if (subGroup.get_iKnowCount() != -1 && subGroup.get_iKnowCount() + subGroup.get_iDontKnowCount() > 0) {
					iTotalWordCount = subGroup.get_iKnowCount() + subGroup.get_iDontKnowCount();						
					percentage = (float) (subGroup.get_iKnowCount() * 100.0f / (subGroup.get_iKnowCount() + subGroup.get_iDontKnowCount()));
				  }						
				  
				  if(!XYWordUtilities.m_bIsFullVersion && subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID){
					  percentage = 0;
				  }
				  
				  // The decorated style appends "^^" and a random phrase from an array resource
				  // chosen by progress band: 0 uses level 0, otherwise percentage / 20 + 1, so 60%
				  // uses level 4 and 100% uses level 6.
				  if(XYWordUtilities.m_iLessonIndexStyle == 1){
					  int keyIndex;
					  if(percentage <= 0){
						  keyIndex = 0;
					  } else {
						  keyIndex = (int)(percentage / 20 + 1);
					  }
					  
						String sKey = String.format("encouragingWordLevel%d", keyIndex);						
					    int resId = getResources().getIdentifier(
					    		sKey, "array", saveActivity.getPackageName());					  
					  
					  String[] arrayEncouragingWord = 
							      getResources().getStringArray(resId);
					  
	                  Random r = new Random();
	                  int index = r.nextInt(arrayEncouragingWord.length);
	                  String sEncouragingWord = arrayEncouragingWord[index];
					  
					  sTitle += ("^^" + sEncouragingWord);
				  }
				  
				  if(iTotalWordCount > 0){
					  // Rows with counted words show known/total and the percentage; others show
					  // only the percentage. The truncated percentage is also passed to the entry.
					  items.add(new EntryItem(i, j, sTitle, String.format("%d/%d, %.1f%%", subGroup.get_iKnowCount(), iTotalWordCount, percentage), (int)percentage));
				  } else {
					  items.add(new EntryItem(i, j, sTitle, String.format("%.1f%%", percentage), (int)percentage));
				  }
			  }
		  }
		  
		  // Resource dimensions are read in px and divided by density to get dp; the horizontal
		  // padding is converted back to px.
		  float density = saveActivity.getResources().getDisplayMetrics().density;
		  
		  int iLessonListLayoutPadding;
		  if (XYWordUtilities.m_iLessonIndexStyle == 1){
			  layoutLessonList.setBackgroundResource(R.drawable.courselist_bkground_ipad_decoration);	
			  iLessonListLayoutPadding = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListLayoutPaddingDecorationTablet) / density);
		  } else {
			  layoutLessonList.setBackgroundResource(R.drawable.courselist_bkground_ipad);
			  iLessonListLayoutPadding = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListLayoutPaddingTablet) / density);
		  }
		  
		  int paddingTop = layoutLessonList.getPaddingTop();
		  int paddingBottom = layoutLessonList.getPaddingBottom();
		  // Horizontal padding comes from the style; vertical padding stays as the layout set it.
		  int paddingLeft = OtekLib.convDpToPx(saveActivity, iLessonListLayoutPadding);
		  layoutLessonList.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
		
		  int iStartDisabledRowIndex;
		  if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
			  int iLessonListViewWidth;
			  
			  iLessonListViewWidth = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListViewWidth_Tablet) / density);
			   
              int iTableRowBackgroundResId;
              int iTableRowBackgroundSelectedResId;
	          
			  if (XYWordUtilities.m_iLessonIndexStyle == 1) {
				  iTableRowBackgroundResId = R.drawable.lessonindex_rowbkground_decoration;
				  iTableRowBackgroundSelectedResId = R.drawable.lessonindex_rowbkground_decoration_selected;
	    	  } else {
				  iTableRowBackgroundResId = R.drawable.lessonindex_rowbkground;
				  iTableRowBackgroundSelectedResId = R.drawable.lessonindex_rowbkground_selected;
	    	  }
					
			  int iHeaderResId;
			  int iTableRowResId;
			  int iTableRowHeightDp;
		     // Font size 1 and 2 pick bigger and biggest row layouts; any other value uses the
		     // default layouts, which also depend on the index style and on whether rows show two
		     // lines.
		     switch(XYWordUtilities.m_iFontSize){
		     case 1:
		    	 iHeaderResId = R.layout.list_item_section_bigger; 
		         
		         if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1){
		        	 iTableRowResId = R.layout.list_item_course_entry_2_line_bigger;
		        	 iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Bigger)/density);
		         } else {
		        	 iTableRowResId = R.layout.list_item_course_entry_bigger;
		        	 iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight)/density);
		         }
		     	 break;
		     case 2:
		    	 iHeaderResId = R.layout.list_item_section_biggest;
		         
		         if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1){
		         	iTableRowResId = R.layout.list_item_course_entry_2_line_biggest;
		         	iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Biggest)/density);
		    	 } else {
		         	iTableRowResId = R.layout.list_item_course_entry_biggest;
		         	iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight)/density);
		    	 }
		     	 break;
		     default:
		    	 iHeaderResId = R.layout.list_item_section; 
			     if(XYWordUtilities.m_iLessonIndexStyle == 1){
			         if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1){
			        	 iTableRowResId = R.layout.list_item_course_entry_2_line_decoration;
			        	 iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Decoration)/density);
			         } else {
			        	 iTableRowResId = R.layout.list_item_course_entry;
			        	 iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight)/density);
			         }		    	 
			    } else {
			         if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1){
			        	 iTableRowResId = R.layout.list_item_course_entry_2_line;
			        	 iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line)/density);
			         } else {
			        	 iTableRowResId = R.layout.list_item_course_entry;
			        	 iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight)/density);
			         }		    	 
			    }
		     	break;
		     }
					    
             // The background scale is the smaller of the height and width ratios between the row
             // image and the row size in dp; an image of 600 by 120 for a 300 by 60 row gives 2.0
             // for both.
             Point imageSize = myLib.getImageSize(saveActivity, iTableRowBackgroundResId);
             float imageScaleRatio = (float)imageSize.y / iTableRowHeightDp;
             float imageScaleRatioWidth = (float)imageSize.x / iLessonListViewWidth;
             if(imageScaleRatio > imageScaleRatioWidth){
           	  imageScaleRatio = imageScaleRatioWidth;
             }
                 
			  listItemAdapterSingleSection = new SingleSectionCourseListAdapter(saveActivity, items, headers, 
					  iTableRowResId, iHeaderResId, iLessonListViewWidth, iTableRowHeightDp, iTableRowBackgroundResId, iTableRowBackgroundSelectedResId, 
					  imageScaleRatio, XYWordUtilities.m_iRowNumberForIndexTableRow);	
				  
			  // In the free version the adapter learns the first row index from which rows are
			  // drawn as disabled.
			  if(!XYWordUtilities.m_bIsFullVersion){
				  iStartDisabledRowIndex = 
						  (new XYWordUtilities()).getStartDisabledCategoryIndexForFree();
			      listItemAdapterSingleSection.setStartDisabledRow(iStartDisabledRowIndex); 
			  } 

			  lessonListViewSingleSection.setAdapter(listItemAdapterSingleSection);  
		  } else {
			  int iTableRowWidth;
			  
		      iTableRowWidth = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListViewWidth_Tablet) / density);
			  
			  int iTableHeaderHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableHeaderHeight)/density);

              int iTableRowBackgroundResId;
              int iTableRowBackgroundSelectedResId;
	          
			  if (XYWordUtilities.m_iLessonIndexStyle == 1) {
				  iTableRowBackgroundResId = R.drawable.lessonindex_rowbkground_decoration;
				  iTableRowBackgroundSelectedResId = R.drawable.lessonindex_rowbkground_decoration_selected;
	    	  } else {
				  iTableRowBackgroundResId = R.drawable.lessonindex_rowbkground;
				  iTableRowBackgroundSelectedResId = R.drawable.lessonindex_rowbkground_selected;
	    	  }	 
	          
			  // The header background scale is image height over header height in dp.
			  int iHeaderBackgroundResId = R.drawable.index_header_bkground;
              Point imageSize = myLib.getImageSize(saveActivity, iHeaderBackgroundResId);
              float headerImageScaleRatio = (float)imageSize.y / iTableHeaderHeight;
              
			  int iHeaderResId;
			  int iTableRowHeightDp;
			  int iTableRowResId;
		     switch(XYWordUtilities.m_iFontSize){
		     case 1:
		    	 iHeaderResId = R.layout.list_item_section_bigger; 
		         if(XYWordUtilities.m_iLessonIndexStyle == 1){
		         	iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Bigger) / density);
		         	
		         	if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1){
		         		iTableRowResId = R.layout.list_item_course_entry_2_line_bigger;
		         	} else {
		         		iTableRowResId = R.layout.list_item_course_entry_decoration_bigger;
		         	}
		        
		         } else {
		        	 iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
		        	 if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1){
		         		iTableRowResId = R.layout.list_item_course_entry_2_line_bigger;
		         	} else {
		         		iTableRowResId = R.layout.list_item_course_entry_bigger;
		         	}
		         }
		     	 break;
		     case 2:
		    	 iHeaderResId = R.layout.list_item_section_biggest;
		         if(XYWordUtilities.m_iLessonIndexStyle == 1){
		         	iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Biggest) / density);
		         	
		         	if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1){
		         		iTableRowResId = R.layout.list_item_course_entry_2_line_biggest;
		         	} else {
		         		iTableRowResId = R.layout.list_item_course_entry_decoration_biggest;
		         	}
		        
		         } else {
		        	 iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
		        	 if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1){
		         		iTableRowResId = R.layout.list_item_course_entry_2_line_biggest;
		         	} else {
		         		iTableRowResId = R.layout.list_item_course_entry_biggest;
		         	}
		         }
		     	 break;
		     default:
		    	 iHeaderResId = R.layout.list_item_section; 
		         if(XYWordUtilities.m_iLessonIndexStyle == 1){
		         	iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration) / density);
		        	 
		        	if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1){
		         		iTableRowResId = R.layout.list_item_course_entry_2_line;
		         	} else {
		         		iTableRowResId = R.layout.list_item_course_entry_decoration;
		         	}		        
		         } else {
		        	 iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
		        	 if(XYWordUtilities.m_iRowNumberForIndexTableRow > 1){
		         		iTableRowResId = R.layout.list_item_course_entry_2_line;
		         	} else {
		         		iTableRowResId = R.layout.list_item_course_entry;
		         	}	
		         }
		     	break;
		     }
		     
             // The row background scale here uses only the height ratio.
             imageSize = myLib.getImageSize(saveActivity, iTableRowBackgroundResId);
             float tableRowBackgroundImageScaleRatio = (float)imageSize.y / iTableRowHeightDp;
			  
			listItemAdapter = new CourseListAdapter(saveActivity, items, headers, 
					iHeaderResId, iTableRowResId, XYWordUtilities.m_iRowNumberForIndexTableRow, iTableRowWidth,
					iTableHeaderHeight, iHeaderBackgroundResId, headerImageScaleRatio, 
					iTableRowHeightDp, iTableRowBackgroundResId,iTableRowBackgroundSelectedResId, tableRowBackgroundImageScaleRatio);
		 	 
	    	if(!XYWordUtilities.m_bIsFullVersion){
	    		iStartDisabledRowIndex = (new XYWordUtilities()).
						getStartDisabledCategoryIndexForFree();
				
	    		listItemAdapter.setStartDisabledRow(iStartDisabledRowIndex);   	 		
	    	} 
	    	
			lessonListView.setAdapter(listItemAdapter);	
			// With closable headers every section starts collapsed; setListSelection_LessonList
			// later expands the selected one.
			if(XYWordUtilities.m_bIndexTableHeaderCanBeClosed){
	    		 for(int i=0; i<headers.size(); i++){
	    			 lessonListView.collapse(i);
	    		 }
			}
		  }
		  
	  } catch(Exception e) {			  
	  	  e.printStackTrace();
	  }
  }
    
    /**
     * Hides every indicator, then shows the one for this ID through JavaScript functions of the
     * loaded page; "table57" shows "indicator-table57".
     */
    private void highlightSentence(String sSentenceID) {
    	wordDetailView.loadUrl("javascript:hideindicator()");
    	
    	String sIndicatorID = String.format("indicator-%s", sSentenceID); 
    	String ss = String.format("showindicator(\"%s\")", sIndicatorID);
    	wordDetailView.loadUrl("javascript:"+ss);
    }
    
    /**
     * Wraps scrollToTable so a page scroll can be posted to a Handler after a delay.
     */
    class scrollToTableRunnable implements Runnable {
    	private String sTableID;
    	private int iAdjustOffset;
    	
    	public scrollToTableRunnable(String sTableID, int iAdjustOffset) {
    		this.sTableID = sTableID;
    		this.iAdjustOffset = iAdjustOffset;
    	}
        public void run() {
    		scrollToTable(sTableID, iAdjustOffset);  
        }
    }
    
    /**
     * The ID goes in twice along with the offset, as in javascript:scrollToTable("table57",
     * "table57", 0).
     */
    private void scrollToTable(String sTableID, int iAdjustOffset) {  
    	String ss = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sTableID, sTableID, iAdjustOffset);        		
		wordDetailView.loadUrl(ss);
	
    }    
    
    /**
     * Reloads everything for one subgroup. Order matters: loadSubLessonData fills words and
     * arrayReadIndex, setMemorizeStatus writes know status into those words, prepareWebContentBody
     * reads it and builds arrayReadIndex_Translation, and only then are the page and word list
     * built. The word selection index is not changed here.
     */
    private void loadSubGroupContent(SubGroupData subGroup){
    	if(processingDialog != null){
    		processingDialog.dismiss();
    		processingDialog = null;
    	}
    	
    	// Any earlier spinner is dismissed first so only one shows; this one is cancelable and
    	// closes in onPageFinished or onDestroy.
    	processingDialog = new ProgressDialog(saveActivity);

    	processingDialog.setCancelable(true);
    	processingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	processingDialog.show();
    	
		// Audio stops before the word data changes, since queued reads index into words and the
		// read lists.
		stopAudioAction(true);
    	
        String ss = subGroup.get_sTitle();
        
        if(XYWordUtilities.m_bShowNumberOnSubgroup){
        	ss = String.format("%d. %s", subGroup.get_iNumberingIndex() + 1, ss);
		}       
        
        //It is used to separate word and translation
        ss = ss.replace(";;", "  ");
		labelTitle.setText(ss);
		
    	loadSubLessonData();
    	
    	//update status
    	setMemorizeStatus();
        
        prepareWebContentBody();	
        
    	Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
    	if(screenSize.x > screenSize.y){
    		updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
    	} else {
    		updateWebContent(Configuration.ORIENTATION_PORTRAIT);
    	}
        	
    	//update sub list
    	setListContent_WordList();
    	// Preloads word 0's sound so the read button works before a word is tapped.
    	setDefaultVoiceData(0);
    }

    /**
     * Row width is fixed while translations show; otherwise it is the screen width, minus the
     * lesson panel when visible, such as 1280 - 300 = 980 dp. Each row carries the word's know
     * status, so setMemorizeStatus must have run. Exceptions are printed and leave the list as
     * built so far.
     */
    protected void setListContent_WordList() {
	  try {
		  Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		
		  OtekLib myLib = new OtekLib(saveActivity);
		
		  int iLessonListViewWidth;		  

		  float density = saveActivity.getResources().getDisplayMetrics().density;
		  iLessonListViewWidth = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListViewWidth_Tablet) / density);
		  		  		  
		  int iTableRowWidth;	
		  if(m_bDisplayTranslation){
			  iTableRowWidth = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet) / density);
		  } else {
			  if(panelMainCourseList.getVisibility() == View.VISIBLE){
 				 iTableRowWidth = screenSize.x - iLessonListViewWidth;
 			 } else {
 				 iTableRowWidth = screenSize.x;
 			 }
		  }
		  
		  items_subLessonList.clear();
		  // The adapter is detached while the rows are rebuilt.
		  subLessonListView.setAdapter(null);

		  for (int j = 0; j < words.size(); j++){
			  WordData wordData = words.get(j);
		
			String sTitle = wordData.get_sWord();
			items_subLessonList.add(new EntryItem(0, j, sTitle, "", wordData.get_iKnowStatus()));
		  }
	
        int iTableRowHeight;
		int iListRowLayout_ResourceId;
	    switch(XYWordUtilities.m_iFontSize){
	    case 1:
	       iTableRowHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeightBigger) / density);
	       iListRowLayout_ResourceId = R.layout.list_item_course_subentry_bigger;
		   break;
	    case 2:
	     	 iTableRowHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeightBiggest) / density);
	     	 iListRowLayout_ResourceId = R.layout.list_item_course_subentry_biggest;
	    	 break;
	    default:
	     	 iTableRowHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeight) / density);	     	
	     	 iListRowLayout_ResourceId = R.layout.list_item_course_subentry;
	    	 break;
	    }
		  
		Point imageSize = myLib.getImageSize(saveActivity, R.drawable.subgroup_word_rowbkground);
		// The row background scale is image height over row height in dp.
		float imageScaleRatio = (float)imageSize.y / iTableRowHeight;

		  sublistItemAdapter = new SubgroupWordListAdapter(saveActivity, items_subLessonList,  
				  				iListRowLayout_ResourceId, new int [] {R.id.list_item_entry_title, R.id.list_item_entry_image}, 
				  				iTableRowWidth, iTableRowHeight, R.drawable.subgroup_word_rowbkground, R.drawable.subgroup_word_rowbkground_selected, imageScaleRatio);
		  subLessonListView.setAdapter(sublistItemAdapter);
		  subLessonListView.setDividerHeight(0);
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
	}
    
    /**
     * Loads a subgroup by section and subgroup index and makes it the global selection; the flat
     * row is saved under LastWordLessonIndex.
     */
    private void selectRowAtIndex_LessonList(int iSection, int iRow){
		 SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(iSection).arraySubGroup.get(iRow);
		 m_SubGroup_iID = subGroup.get_iID();
		 
			// The globals are set before loading because setMemorizeStatus reads the subgroup
			// through them.
			XYWordUtilities.m_iCurSelectedSection = iSection;
			XYWordUtilities.m_iCurSelectedRow = iRow;
			SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("LastWordLessonIndex", m_iCurSelectedRow);
			editor.commit();
		 
	 	 loadSubGroupContent(subGroup);	
	  	 
	  	 // Cleared after the load, since earlier word indices referred to the previous subgroup.
	  	 m_iCurSelectedRow_WordList = -1;
	}

    /**
     * With in-app purchase the host activity gets the BUY_PRO_VERSION action; otherwise OtekLib
     * opens the purchase of the full version by its package name.
     */
    private void showBuyProVersionMessage(){  	
		String ss = saveActivity.getString(R.string.IfPurchaseNowKey);
		
        AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
    	promptAsk.setMessage(ss);
    	promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
    				
      		public void onClick(DialogInterface dialog, int i) {
      			if(XYWordUtilities.m_bSupportInAppPurchase){
      				DataPassListener dataPass = (DataPassListener) saveActivity;
      				dataPass.passData("CourseFragment", "", "BUY_PRO_VERSION", "1", null);					
      			} else {
					OtekLib myLib = new OtekLib(saveActivity);
	      			myLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sFullVersionPackageName);
      			}					
      		 }
     	});

    	promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
     		public void onClick(DialogInterface dialog, int i) {
     		 }
    	});       	
    	promptAsk.show();  	
    }    
      
 	 /**
 	  * Only the free version can block a lesson: subgroup IDs at or above
 	  * m_iStartDisabledSubgroupID are refused and the purchase dialog shows. With a start ID of
 	  * 20, subgroup 25 is refused and 19 opens.
 	  */
 	 private Boolean showAlertIfUnavailableCourse(int iSelectedSection, int iSelectedRow){
	   	 Boolean bNotSupported = false;
	   	 if(!XYWordUtilities.m_bIsFullVersion){
	   		 bNotSupported = false;
			 
	         MainGroupData mainGroup = XYWordUtilities.m_arrayMainGroup.get(iSelectedSection);
			 
	         SubGroupData subGroup = mainGroup.arraySubGroup.get(iSelectedRow);

	         if(subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID){
	        	 bNotSupported = true;
	         }
	   		 
	   		 if(bNotSupported){
	   			showBuyProVersionMessage();  		 
	   		 }
	   	}
		 
	   	return bNotSupported;
   }
    
    /**
     * Prepares the word's sound, then selects its row using the same three layout cases as the
     * lesson lists, with fixed delays: 800 and 1000 ms when nothing is laid out, 200 ms after
     * scrolling to an off-screen row. When asked, the page scrolls to the word's table 1500 ms
     * later in every case. Indices outside words, including -1, are ignored.
     */
    private void setListSelection_WordList(int iSelectedIndex, boolean bScrollWebView) { 
        if (iSelectedIndex >= 0 && iSelectedIndex < words.size()) {
        	setDefaultVoiceData(iSelectedIndex);
    	            	
    		int iFirstVisiblePostion = subLessonListView.getFirstVisiblePosition();
    		int iLastVisiblePosition = subLessonListView.getLastVisiblePosition();
    		m_iCurSelectedRow_WordList = iSelectedIndex;

    	        	
    	    if(iLastVisiblePosition < iFirstVisiblePostion){
           	    Handler scrollHandler = new Handler();
           	 	scrollHandler.postDelayed(delayedScrollToItem_WordList, 800);
           	 	
           	 	Handler selectHandler = new Handler();
           	 	selectHandler.postDelayed(delayedSelectLesson_WordList, 1000);
           	 	
           	 	if(bScrollWebView){
			    	WordData wordData = words.get(m_iCurSelectedRow_WordList);
			    	String sTableID = String.format("table%d", wordData.get_iWordNumber());
			    	scrollToTableRunnable delayedScrollToTable = new scrollToTableRunnable(sTableID, 0);
					new Handler().postDelayed(delayedScrollToTable, 1500);  
           	 	}
    	    }
    	    else if(iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition ){
    	    	sublistItemAdapter.setSelectedPosition(iSelectedIndex);
    	    	
    	    	if(bScrollWebView){
			    	WordData wordData = words.get(m_iCurSelectedRow_WordList);
			    	String sTableID = String.format("table%d", wordData.get_iWordNumber());
			    	scrollToTableRunnable delayedScrollToTable = new scrollToTableRunnable(sTableID, 0);
					new Handler().postDelayed(delayedScrollToTable, 1500);    		    	
    	    	}
    	    }
    	    else {
    	    	subLessonListView.setSelection(iSelectedIndex);
            			        	
    	    	Handler selectHandler = new Handler();
    	    	selectHandler.postDelayed(delayedSelectLesson_WordList, 200);
    	    	
    	    	if(bScrollWebView){
			    	WordData wordData = words.get(m_iCurSelectedRow_WordList);
			    	String sTableID = String.format("table%d", wordData.get_iWordNumber());
			    	scrollToTableRunnable delayedScrollToTable = new scrollToTableRunnable(sTableID, 0);
					new Handler().postDelayed(delayedScrollToTable, 1500);    		    	
    	    	}
    	    }
        }
    }

    /**
     * Rebuilds know status from the memorize table: every word is reset to 0, then each listed
     * word number marks its first matching word 1. Counts come from the subgroup's cached know
     * count, a negative value counting as 0; 20 words with 5 known give 15 not remembered and 25.0
     * progress. With no words, progress keeps its old value.
     */
    protected void setMemorizeStatus(){
		List<Integer> arrayMemorizedWordNumber = new ArrayList<>();
		UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
		myDataAccess.readWordsFromMemorizeTable(m_SubGroup_iID, 1, arrayMemorizedWordNumber);

		int i, j;
		
		//reset know status;
		for(j=0; j<words.size(); j++){
			WordData wordData = words.get(j);
			wordData.set_iKnowStatus(0);
		}
		
		for(i=0; i<arrayMemorizedWordNumber.size(); i++){
			int iWordNumber = arrayMemorizedWordNumber.get(i);
			
			for(j=0; j<words.size(); j++){
				WordData wordData = words.get(j);
				if(wordData.get_iWordNumber() == iWordNumber){
					wordData.set_iKnowStatus(1);
					break;
				}
			}
		}		
		
		arrayMemorizedWordNumber.clear();
		
		//update parent status
    	MainGroupData mainGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection);        	    
    	SubGroupData subGroup = (SubGroupData)mainGroup.arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);

    	if(subGroup.get_iKnowCount() >= 0){
    		m_SubGroup_iRemember = subGroup.get_iKnowCount();
    	} else {
    		m_SubGroup_iRemember = 0;
    	}
    	m_SubGroup_iNotRemember = m_iTotalWordInSubGroup - m_SubGroup_iRemember;
    	if(m_iTotalWordInSubGroup > 0){
    		m_SubGroup_iProgress = m_SubGroup_iRemember * 100.0f / m_iTotalWordInSubGroup;    				
    	}
	}

	/**
	 * Uses the default header template.
	 */
	protected String CreateHtmlHead(int ScreenWidth, int ScreenHeight,int FontSize, int iLeftMargin, int iTopMargin, String sBackgroundImage, String sCSSName){
		return CreateHtmlHead2(ScreenWidth, ScreenHeight, FontSize, iLeftMargin, iTopMargin, sBackgroundImage, sCSSName,"templates/header-template.htm");
	}

	/**
	 * The font size picks a CSS suffix, 1 or 2 kept and any other value giving 0, so "dictstyle"
	 * becomes dictstyle0, dictstyle1 or dictstyle2. The template's %leftmargin, %topmargin,
	 * %width, %height, %background and %css placeholders are replaced in that order.
	 */
	String CreateHtmlHead2(int ScreenWidth, int ScreenHeight,int FontSize, int iLeftMargin, int iTopMargin, String sBackgroundImage, String sCSSName, String sHeaderTemplate){
 		
		String sCSSName2 = sCSSName;
		
		switch(FontSize){
		case 1:
			sCSSName2 += "1";
			break;
		case 2:
			sCSSName2 += "2";
			break;
		default:
			sCSSName2 += "0";
			break;
		}
		
		String ss = String.valueOf(iLeftMargin);
		String sHtmlHead = OtekLib.getTextFromFileInResource(sHeaderTemplate, getActivity());
		sHtmlHead = sHtmlHead.replace("%leftmargin", ss);
		
		ss = String.valueOf(iTopMargin);
		sHtmlHead = sHtmlHead.replace("%topmargin", ss);
		
		ss = String.valueOf(ScreenWidth);
		sHtmlHead = sHtmlHead.replace("%width", ss);
		
		ss = String.valueOf(ScreenHeight);
		sHtmlHead = sHtmlHead.replace("%height", ss);	
		
		sHtmlHead = sHtmlHead.replace("%background", sBackgroundImage);

		sHtmlHead = sHtmlHead.replace("%css", sCSSName2);
		
		return sHtmlHead;
	}
	
    /**
     * Builds one HTML block per word from its detail record, bookmark state and note, joined by
     * separator HTML or wrapped in alternating backgrounds. While doing so it refills
     * arrayReadIndex_Translation with every clip the generator reports, in page order, so read-all
     * mode 2 follows the page.
     */
    private void prepareWebContentBody(){
        StringBuilder sWebContent = new StringBuilder("");
        StringBuilder sSubHtml = new StringBuilder("");
          
        String sSeperateLineImg = OtekLib.getTextFromFileInResource("templates/seperate-line-template.htm", getActivity());
        
        String sTemplate = OtekLib.getTextFromFileInResource("templates/dict-top-template.htm", getActivity());
        
        String ss = String.format("<a href='show:detail' class='TOPLINK'>%s</a>", getActivity().getString(R.string.WordDetailKey));	
              
        ss = String.format("<a href='show:derivatives' class='TOPLINK'>%s</a>", getActivity().getString(R.string.DerivativesKey));
        
        ss = String.format("<a href='show:symant' class='TOPLINK'>%s</a>", getActivity().getString(R.string.SynAntonymKey));  
        
        // The top template's %links placeholder is filled from sSubHtml.
        ss = sTemplate.replace("%links", sSubHtml);
        sWebContent.append(ss);
              
        arrayReadIndex_Translation.clear();
              
        int i, j;
        WordData wordData;
        
        List<String> arrayVoiceID = new ArrayList<>();
        SubGroupData subGroupData = new SubGroupData();
            
    	// One note accessor and one MyNoteData are reused for every word.
    	UserDataAccess userDataAccessMyNote = new UserDataAccess(saveActivity, "MyDatas.sqlite");
    	MyNoteData noteData = new MyNoteData();
        
        for(i=0; i<words.size(); i++){
        	// Without alternating backgrounds, the separator goes before every word except the
        	// first.
        	if(!XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground && i>0){
        		sWebContent.append(sSeperateLineImg);
        	}

    		wordData = words.get(i);

    		int iWordNumber = wordData.get_iWordNumber();
    		int iKnowStatus = wordData.get_iKnowStatus();

    		WordDetailData curWordData = new WordDetailData();
    		String sRootDescription = "";
			XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
			myDataAccess.readWordData(iWordNumber, curWordData, XYWordUtilities.m_iPhonetType, 1);
              
			curWordData.set_iKnowStatus(iKnowStatus);
    		// A non-empty comparison field is replaced with data looked up from it; the table
    		// field is replaced with looked-up table data only when it is 1 to 49 characters long.
    		if(curWordData.get_sComparison().length() > 0){
				curWordData.set_sComparison(myDataAccess.getWordsComparisonData(curWordData.get_sComparison()));
    		}

    		if (curWordData.get_sTableData().length() > 0 && curWordData.get_sTableData().length() < 50){
				curWordData.set_sTableData(myDataAccess.getWordTableData(curWordData.get_sTableData()));
    		}
    		

    		if(XYWordUtilities.m_bWordDetailHasRootDescription){
    			// The root description comes from the current subgroup's record and is read again
    			// for each word while the flag is set.
    			myDataAccess.readSubgroupData(m_SubGroup_iID, subGroupData);
    			sRootDescription = subGroupData.get_sDetail();
    		}
    		
    		//update bookmark
    		boolean bWordInBookmark=false;
    		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
    		// The bookmark state decides how the generated block draws its bookmark control.
    		if(userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber()) > 0){
    			bWordInBookmark = true;
    		}
    		
    		//update MyNote
    		if(XYWordUtilities.m_bSupportMyNode){
    			userDataAccessMyNote.readMyNoteData(wordData.get_iWordNumber(), noteData);
    			curWordData.set_sMyNote(noteData.sNote);
    		}
    		
    		if (XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground){
    			String sBackgroundImage;
        		// With alternating backgrounds, odd word indices use dictionary_bkground2.png and
        		// even ones dictionary_bkground.png.
        		if(i%2 != 0){
        			sBackgroundImage = "dictionary_bkground2.png";
        		} else {
        			sBackgroundImage = "dictionary_bkground.png";
        		}
        		
        		ss = String.format("<div style=\"background-image: url(%s); padding: 6px 6px; margin: -9px -3px -6px -3px;\">\n", sBackgroundImage);
                sWebContent.append(ss);
    		}

        	arrayVoiceID.clear();
        		
            boolean bShowBookmarkControl = true;
            boolean bShowSubgroupTitle = false;
            
            XYWordUtilities myUtilities = new XYWordUtilities();
        	// arrayVoiceID is cleared before each call and filled by the generator with the clip
        	// IDs of this word's block.
        	ss = myUtilities.generateWordDetailHtml(saveActivity, curWordData, bWordInBookmark, 
        			bShowBookmarkControl, bShowSubgroupTitle, arrayVoiceID,
        			i, 2, true, XYWordUtilities.bShowWordDetailWithDerivative,
        			XYWordUtilities.m_bSupportCombinedWordSound, -1, 
        			sRootDescription, XYWordUtilities.m_bReadWordTranslation, XYWordUtilities.m_bPhonetIncludeSyllable,
        			XYWordUtilities.m_bSupportMyNode);
        	
            sWebContent.append(ss);

            // Each clip ID gets the word number and word index appended, so clip X of word number
            // 57 at index 3 becomes "X;;57;;3".
            for(j=0; j<arrayVoiceID.size(); j++){
        		ss = String.format("%s;;%d;;%d", arrayVoiceID.get(j), wordData.get_iWordNumber(), i);
        		arrayReadIndex_Translation.add(ss);
        	}
            
        	sWebContent.append("<div style=\"height:10px;\"></div>\n");	
        	
        	if(XYWordUtilities.m_bWordDetailWebViewUseAlternativeBackground){
		        ss = "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td height=\"10px\"></td></tr></table>\n";
		        sWebContent.append(ss);           		
		        sWebContent.append("</div>\n");
        	}            		
        }
        
        m_sWebContentBody = sWebContent.toString();
    }	
    
    /**
     * Web width in dp is the screen width minus the word list and its margin, and minus the lesson
     * panel too in landscape; 1280 - 300 - 250 - 10 gives 720. The stored body's
     * %seperate_line_width becomes width - 20, 700 here.
     */
    private void updateWebContent(int orientation){    	
    	// Returns without loading when the activity has no asset manager.
    	if(saveActivity.getAssets() == null){
    		return;
    	}
    
    	//referesh webview
    	wordDetailView.invalidate();

        StringBuilder sWebContent = new StringBuilder("");
        
	  	Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        
        float density = saveActivity.getResources().getDisplayMetrics().density;
        int iLessonListViewWidth = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListViewWidth_Tablet)/ density);
        int iWordListViewWidth = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.WordListViewWidth_Tablet)/ density);
        int iWordListLayoutLeftMargin = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkWordListLayoutLeftMargin)/ density);
        
	    int web_width;
	    if(orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	web_width = (int)(screenSize.x - iLessonListViewWidth - iWordListViewWidth - iWordListLayoutLeftMargin);
	    } else {
	    	web_width = (int)(screenSize.x) - iWordListViewWidth - iWordListLayoutLeftMargin; 
	    }
	    
	    // Height comes from m_webViewHeight, computed once in onCreateView, and does not change
	    // with orientation.
	    int web_height = m_webViewHeight;
	    
        String sHtmlHead = CreateHtmlHead(web_width, web_height, XYWordUtilities.m_iFontSize, kWebContentLeftMargin, kWebContentTopMargin, "dictionary_bkground.png", "dictstyle");
        sWebContent.append(sHtmlHead);
        
        String ss = m_sWebContentBody.replace("%seperate_line_width", String.format("%d", web_width-20));
        sWebContent.append(ss);
        	        
        sWebContent.append("</body></html>");
        
        wordDetailView.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(), "text/html", "utf-8", null);    	
    }    
    
    /**
     * Only the part before the first ";" is the real voice ID; any further part marks the clip for
     * volume adjustment. The clip is written to word_audio_file.mp3 and set with the given delay.
     */
    private String readAndSetVoiceFile(String sVoiceID, long timeDelayToRead){
    	String sRealVoiceID;
    	String[] listItem = OtekLib.OtekStringSplit(sVoiceID, ";");

    	sRealVoiceID = listItem[0];
    	
    	if(listItem.length > 1){
    		m_bAdjustVolume = true;
    	} else {
    		m_bAdjustVolume = false;
    	}
    	    
        XYWordDataAccess m_myDataAccess = new XYWordDataAccess(saveActivity);
        m_myDataAccess.getVoiceData(sRealVoiceID, 1, "word_audio_file.mp3");
        
        XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true, timeDelayToRead);
        String sSoundFilePath = XYWordUtilities.FILE_PATH + "word_audio_file.mp3";
        
        return sSoundFilePath;            	
    }    
    
    /**
     * Opens the note editor for one word after stopping audio.
     */
    private void doClickEditMyNode(int iWordNumber, String sWord){
    	stopAudioAction(true);
    	
		FragmentTransaction ft = getFragmentManager().beginTransaction();	

		EditMyNodeDialogFragment newFragment = EditMyNodeDialogFragment.newInstance();
		Bundle bundle = new Bundle();  
		bundle.putInt("WordNumber", iWordNumber);
		bundle.putString("Word", sWord);
    	
    	// On result 1 the subgroup reloads, so the page shows the new note, and the edited word is
    	// reselected with a page scroll.
    	ResultReceiver receiver = new ResultReceiver(new Handler()) {
    	    @Override
    	    protected void onReceiveResult(int resultCode, Bundle resultData) {
    	        if (resultCode == 1) {

    	        	SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection).arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
    	        	loadSubGroupContent(subGroup);
    	        	
    	        	m_iCurSelectedRow_WordList = m_iEditMyNoteWordIndex;
    	        	setListSelection_WordList(m_iCurSelectedRow_WordList, true);
    	        }
    	    }
    	};
    	
    	bundle.putParcelable("Receiver", receiver);           	

		newFragment.setArguments(bundle); 
		newFragment.show(ft,  "dialog");    	
    }
    
    /**
     * Fetches the word's combined sound and plays it after the delay through delayedRead,
     * cancelling any read already queued.
     */
    private void readExplain(int iWordIndex, long timeDelay){
        WordData wordData = words.get(iWordIndex); 
		
	    WordDetailData detailData = new WordDetailData();
		XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
		myDataAccess.readWordData(wordData.get_iWordNumber(), detailData, XYWordUtilities.m_iPhonetType, 1);
		
		readAndSetVoiceFile(detailData.get_sCombinedWordSound(), timeDelay);		
		if(mDelayedReadHandler != null){
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		
		mDelayedReadHandler = new Handler();
		mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
    }
    
    /**
     * Acts only for clips flagged by readAndSetVoiceFile. The music stream level is saved, raised
     * to at least 5, and the stream set to that level times m_adjustVolumeFactor, truncated; level
     * 3 saves 5, and level 10 with a factor of 1.5 gives 15.
     */
    private void adjustVolume(){
    	if(m_bAdjustVolume){
    		AudioManager mAudioManager;
    			
    		mAudioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
    		
    		int iCurVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		
    		if(iCurVolumeLevel <= 5){
    			m_iSaveVolumeLevel = 5;
    		} else {
    			m_iSaveVolumeLevel = iCurVolumeLevel;
    		}
    		
    		int newVolume = (int)(m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor);
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);    			
    	}
    }
    
    /**
     * Puts back the saved level, never below 5, and clears the flag so a second call does nothing.
     */
    private void restoreVolume(){
    	if(m_bAdjustVolume){
    		if(m_iSaveVolumeLevel < 5){
    			m_iSaveVolumeLevel = 5;
    		}    		
    		
    		AudioManager mAudioManager;
    		mAudioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
    		m_bAdjustVolume = false;
    	}    	
    }
    
    /**
     * Opens the purchase of the package named by XYWordUtilities.m_sTranswhizPackageName.
     */
    private void showBuyTranswhizMessage(){
		String ss = saveActivity.getString(R.string.IfPurchaseTranswhizNowKey);
		
        AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
    	promptAsk.setMessage(ss);
    	promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
    				
      		public void onClick(DialogInterface dialog, int i) {
				OtekLib myLib = new OtekLib(saveActivity);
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
     * Handles actions passed in by other components; each action string matches at most one
     * branch.
     */
    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
        // Completion of one combined-sound read: move to the next word, wrap to word 0 when
        // looping, or go to the next unlocked lesson when auto-next is on, with 500 ms added to
        // the delay only when the lesson changes.
        if(action.equals("OnCompletionReadAllExplainListener")){
        	stopAudioAction(true);

			if(m_iCurSelectedRow_WordList < words.size()-1){
				m_iCurSelectedRow_WordList++;
				
				if(mDelayedReadAll_ExplainHandler != null){
					mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
					mDelayedReadAll_ExplainHandler = null;
				}
				
				mDelayedReadAll_ExplainHandler = new Handler();
				mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);
			} else {
				if(m_bPlayLoop){
		    		m_iCurSelectedRow_WordList = 0;
			    		
					if(mDelayedReadAll_ExplainHandler != null){
						mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
						mDelayedReadAll_ExplainHandler = null;
					}
						
					mDelayedReadAll_ExplainHandler = new Handler();
					mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay);										
		    	}
				else if(XYWordUtilities.m_bAutoPlayNext){
		 			if(m_iCurSelectedRow < items.size()-1){
		 			    	boolean bGoNextLesson = true;
		 			    		
		 			    	EntryItem item = (EntryItem)items.get(m_iCurSelectedRow+1);
		 			    	SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);
		 			    	if(!XYWordUtilities.m_bIsFullVersion && XYWordUtilities.m_iStartDisabledSubgroupID > 0 
		 			    			&& subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID){
		 			    		bGoNextLesson = false;
		 			    	}		 			    			
		 			    		
		 			    	if(bGoNextLesson){
		 			    		stopAudioAction(true);
		 			    			
					    		m_iCurSelectedRow++;  
					    				
					    		if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
					    			setListSelection_LessonListSingleSection(m_iCurSelectedRow);
					    		} else {
					    			setListSelection_LessonList(m_iCurSelectedRow);
					    		}	
					    				
					    		item = (EntryItem)items.get(m_iCurSelectedRow);							    			
					    	    selectRowAtIndex_LessonList(item.section_index, item.item_index);
					    		    	
								if(mDelayedReadAll_ExplainHandler != null){
									mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
									mDelayedReadAll_ExplainHandler = null;
								}
									
								mDelayedReadAll_ExplainHandler = new Handler();
								mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay + 500);
		 			    	}
		 			}
				}
			}
		}		
		
        // Completion of a whole read-all run: with auto-next, the next unlocked lesson is loaded
        // and read-all restarts after 1300 ms at read speed 1, 1500 ms otherwise.
        if(action.equals("OnCompletionListener")){
        	stopAudioAction(true);
		  
        	if(XYWordUtilities.m_bAutoPlayNext){
	 			if(m_iCurSelectedRow < items.size()-1){
	 			    	boolean bGoNextLesson = true;
	 			    		
	 			    	EntryItem item = (EntryItem)items.get(m_iCurSelectedRow+1);
	 			    	SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);
	 			    	if(!XYWordUtilities.m_bIsFullVersion && XYWordUtilities.m_iStartDisabledSubgroupID > 0 
	 			    			&& subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID){
	 			    		bGoNextLesson = false;
	 			    	}		 			    			
	 			    		
	 			    	if(bGoNextLesson){
	 			    		m_iCurSelectedRow++;   
						    				
	 			    		if(XYWordUtilities.m_bSingleSectionLessonIndexTable){
	 			    			setListSelection_LessonListSingleSection(m_iCurSelectedRow);
	 			    		} else {
	 			    			setListSelection_LessonList(m_iCurSelectedRow);
	 			    		}
						    				
	 			    		item = (EntryItem)items.get(m_iCurSelectedRow);							    			
	 			    		selectRowAtIndex_LessonList(item.section_index, item.item_index);

	 			    		long timeDelay; 	
	 			    		if(XYWordUtilities.m_iReadSpeed == 1){
	 			    			timeDelay = 1300;
	 			    		}  else {
	 			    			timeDelay = 1500;
	 			    		}
	 			    		
							if(mDelayedReadAllHandler != null){
								mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
								mDelayedReadAllHandler = null;
							}
		
							mDelayedReadAllHandler = new Handler();
		 					mDelayedReadAllHandler.postDelayed(delayedReadAll, timeDelay);
	 			    	}
	 			}
	 		}	
		}        
        
        // Selection requests carry WordIndex and ScrollWebView in the bundle; the current row is
        // not selected again.
        if(action.equals("setListSelection_WordList")){
        	int iSelectedRow = bundle.getInt("WordIndex");
        	boolean bScrollWebView = bundle.getBoolean("ScrollWebView");
        	
        	if(iSelectedRow != m_iCurSelectedRow_WordList){
        		setListSelection_WordList(iSelectedRow, bScrollWebView);
        	} 	
        }
        
        // Highlights and scrolls to the given table, then selects the word row unless the index is
        // -1 or already selected.
        if(action.equals("HighlighAndScrollToTableAndSetSelection")){
        	String sTableID = bundle.getString("TableID");       	
    		highlightSentence(sTableID);
    		scrollToTable(sTableID, 0);	   
    		
        	int iSelectedRow = bundle.getInt("WordIndex");
        	boolean bScrollWebView = bundle.getBoolean("ScrollWebView");
        	
        	if(iSelectedRow != -1 && iSelectedRow != m_iCurSelectedRow_WordList){
        		setListSelection_WordList(iSelectedRow, bScrollWebView);
        	}
        }
        
        // Reads the page's current text selection. evaluateJavascript returns a JSON string, so
        // surrounding quotes are stripped and "\"apple\"" becomes apple; an empty selection does
        // nothing.
        if(action.equals("getSelectText")){
        	wordDetailView.getSettings().setJavaScriptEnabled(true);

            wordDetailView.evaluateJavascript("(function(){return window.getSelection().toString()})()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                	if(value != null && value.length() > 0){
                		String ss = value.trim();
                		if(ss.length() > 0 && ss.charAt(0) == '\"'){
                			ss = ss.substring(1); //start from index 1
                		}
                		
                		if(ss.length() > 0 && ss.charAt(ss.length()-1) == '\"'){
                			ss = ss.substring(0, ss.length()-1);
                		}
                		
                		//nothing selected
                		if(ss.length() == 0){
                			return;
                		}
                		
                		int iTransLanguage;
                		// The language code depends on whether the first character is outside
                		// ASCII (code 128 or above) and on whether the display language is 3.
                		if(ss.charAt(0) >= 128){
                			if(XYWordUtilities.iDisplayLanguage == 3){
                				iTransLanguage = 4;
                			} else {
                				iTransLanguage = 3;
                			}
                		} else {
                			if(XYWordUtilities.iDisplayLanguage == 3){
                				iTransLanguage = 2;
                			} else {
                				iTransLanguage = 1;
                			}
                		}
                		
                		XYWordUtilities myUtilities = new XYWordUtilities();
                        // When the dictionary call returns false, a purchase prompt is shown
                        // instead.
                        if(!myUtilities.CallTranswhizDict(saveActivity, ss, iTransLanguage)){
                        	showBuyTranswhizMessage();
                        }
                   }
                }
            });
        	
        }
        
        // Rebuilds the lesson index with fresh counts and adapter.
        if(action.equals("REFRESH_VIEW")){
        	setListContent();
        }        
    }


}
