/*
 * Drives a tablet dictionary screen with three parts: a word list on one side, a GestureWebView
 * showing the chosen word, and separate phrase and verb-form table panes. Typing in the search box
 * runs updateSearchList, which fills searchData and rebuilds the list adapter through
 * setListContent. Picking a row, a history entry or a link in the page calls ShowWordDetail, which
 * loads m_curWordData from the databases, renders it through showDetailContent, and updates the
 * back/forward and recent-lookup histories. Links inside the page are intercepted by loadURL and
 * dispatched on the text before their first colon. Audio runs as a chain: readAndSetVoiceFile
 * prepares a clip, delayedRead plays it, and finishPlaying chooses the repeat, the next sentence
 * or the next word, while stopAllAudioActions cancels and resets the whole chain.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.DictionaryData;
import com.selvilia.xyword2000library.data.LookupHistoryData;
import com.selvilia.xyword2000library.data.MemorizeWordData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.PhraseData;
import com.selvilia.xyword2000library.data.PhraseLeadCharData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.VerbFormData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;
import com.selvilia.xyword2000library.list.MySimpleAdapter;
import com.selvilia.xyword2000library.list.SelectedAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class wordsTabletFragment extends Fragment implements View.OnClickListener, DataPassListener {

	/**
	 * One entry in the back/forward word history: the word, its word number and its row or order
	 * index as text. Entries that clickGoBack pushes onto the forward list also keep the
	 * search-box text, so going forward can restore it; entries built elsewhere leave sWordOnBar
	 * empty.
	 */
	class webHistoryDetails
	{
		public String sWord;
		public String sWordOnBar;
		public int iWordNumber;
		public String sWordIndex;
		
		public webHistoryDetails()
		{
			sWord = "";
			sWordOnBar = "";
			iWordNumber = 0;
			sWordIndex = "";
		}
	}
	
	/**
	 * Cap on each history list. When a list already holds this many entries, its last (oldest)
	 * entry is removed before the new one is inserted at index 0, so neither list grows past five.
	 */
	final int kMaxBackWebCount = 5;
	/**
	 * Left margin passed to CreateHtmlHead when the phrase and verb-form tables are built; the
	 * phrase page passes it in two positions.
	 */
	int kWebContentLeftMargin = 4;    
	int kWebContentRightMargin = 6;    
	final int kWebContentTopMargin = 5; 

	/**
	 * Screen size in dp, taken once in onCreateView. The width feeds the HTML heads of the
	 * similar-word, phrase and verb-form pages, and both values are copied into the list adapters.
	 */
	private Integer m_ScreenWidth;
	private Integer m_ScreenHeight;
	
	/**
	 * Trimmed text of the search box after the last user edit; onCreateView also uses it as the
	 * starting keyword for the list.
	 */
	String m_sWKeyword = "";
	/**
	 * Detail text of the current word's subgroup, passed into generateWordDetailHtml. It is filled
	 * only when XYWordUtilities.m_bWordDetailHasRootDescription is set, and ShowWordDetail resets
	 * it to empty for every word.
	 */
	String m_sRootDescription;
	String m_sCurLookupWord = "";
	/**
	 * Position of the current word as decimal text: the combined-order index when combined data is
	 * shown, otherwise the row id. Empty means no word has been shown, which blocks similar words
	 * and prev/next; any other value must parse with Integer.parseInt.
	 */
	String m_sWordIndex = "";
	String displayWord = "";
	String displayTrans = "";
	/**
	 * Cached body of the detail page. ShowWordDetail empties it so the next showDetailContent(1,
	 * ...) regenerates it. Bookmark changes patch it in place by swapping class='s1' and
	 * class='s2' rather than rebuilding it.
	 */
	String m_sWordDetailContentBody = "";
	/**
	 * Body of the similar-words page. generateSimilarWordHtml only appends to it, so it must be
	 * empty before a rebuild. ShowWordDetail and the settings receiver clear it, and
	 * clickSimilarWord rebuilds it only when it is empty.
	 */
	String m_sSimilarWordContentBody = "";
	int m_iDataType = 0;
	
	int m_iMaxNumberInWordDataOrder;
	
	/**
	 * Index of the current word inside the fetched similar-word list, or -1 when the fetched
	 * window does not contain it.
	 */
	int m_FoundWordIndex;
	/**
	 * Which list the left pane shows: 1 is recent lookups (m_arrayLookupWord) and 2 is search
	 * results (searchData). It also chooses the bar button label through SetBarButtonType.
	 */
	int m_CurWordListType = 1;
	/**
	 * Page shown in the web view: 1 detail, 2 synonyms/antonyms, 3 derivatives, 4 similar words.
	 * clickSimilarWord and doClickDetails compare against it, so a second tap on the button for
	 * the page already shown does nothing.
	 */
	int m_CurDetailDataType;
	int iCurDisplayMode = 0;
	/**
	 * Position in arrayReadIndex of the sentence being read during a foreground read-all. A value
	 * of -1 means no read-all sequence is running, which is how finishPlaying tells a sequence
	 * apart from a single voice link or the combined-sound reading.
	 */
	int m_nNextReadIndex = -1;
	/**
	 * Row to highlight in the word list, or -1 for none. It is set when a search row is picked and
	 * is read by the delayed scroll and select runnables.
	 */
	int m_iSelectedRow = -1;
	/**
	 * Font size saved when the settings dialog opens, so its result receiver can tell whether the
	 * size changed.
	 */
	int m_iFontSize = -1;
	/**
	 * Content pane shown: 1 dictionary, 2 phrase table, 3 verb-form table. onPause stores it under
	 * LastDictionaryContentType and onCreateView reopens the pane from it.
	 */
	int m_iContentType = 1;
	
	/**
	 * Repeat counters for reading. The first counts plays of the current sentence against
	 * XYWordUtilities.m_iWordSentReadingTimes, and the second counts passes over the whole unit
	 * against m_iUnitReadingTimes. stopAllAudioActions resets both to 0.
	 */
	int m_iWordSentReadingTimes = 0;
	int m_iUnitReadintTimes = 0;
	
	/**
	 * Saved scroll offsets of the verb-form and phrase tables, in dp. Each is applied once after
	 * its page loads and then set to 0, so later loads start at the top.
	 */
	int m_iLastVerbFormContentScrollPosition;
	int m_iLastPhraseTableContentScrollPosition;
	
	/**
	 * True while ShowWordDetail runs, so the text watcher does not switch back to the list layout
	 * while the page is being prepared.
	 */
	private boolean m_bPreparingDisplayData = false; 
	/**
	 * Set around programmatic setText calls so the text watcher and the focus listener ignore
	 * them. Without it, restoring a history word into the box would start a new prefix search.
	 */
	private boolean m_bSetEditTextByProgram = false;
	private boolean m_bWordInBookmark = false;
	/**
	 * One-shot request for onPageFinished to scroll the similar-words page to the 'targetword'
	 * element; it is cleared once used.
	 */
	private boolean m_bScrollToTargetWord = false;
	/**
	 * Set by goPrevWord and goNextWord so ShowWordDetail skips the recent-lookup update for words
	 * reached by browsing; ShowWordDetail clears it at the end.
	 */
	private boolean m_bShowByPrevNextButton = false;
	/**
	 * True when the loop button shows the stop icon after a voice link was tapped in loop mode.
	 * restorePlayLoopIcon uses it to stop the audio and put the loop icon back.
	 */
	boolean m_bShowStopIconOnPlayLoopButton = false;
	boolean m_bPlayLoop = false;
	/**
	 * True when the current word was found and, in the free version, is not in a disabled
	 * subgroup. Only such a word is recorded in back/forward history when another word replaces
	 * it.
	 */
	boolean m_bAccessible = false;
	/**
	 * Set by readAndSetVoiceFile when the voice id carries a ';' suffix. adjustVolume lowers the
	 * music stream only while it is set, and restoreVolume puts the level back and clears it.
	 */
	boolean m_bAdjustVolume = false;
	boolean m_bVerbFormContentLoaded = false;
	boolean m_bPhraseContentLoaded = false;
	/**
	 * True while the combined word sound is being read. doClickReadAll_Explain uses it as a
	 * toggle, and finishPlaying uses it to apply the unit-repeat rules for that sound.
	 */
	boolean m_bReadCombinedWordSound = false;
	/**
	 * Combined-data setting saved when the settings dialog opens, compared in the result receiver.
	 */
	boolean m_bSaveShowCombinedWordData;
	/**
	 * Music-stream volume to put back after an adjusted play; it is never below 5.
	 */
	int m_iSaveVolumeLevel;

    /**
     * Search results and their translations, kept as parallel lists by SearchWordList. The
     * translation list is emptied when the match count exceeds the threshold, which makes
     * setListContent use the one-line layout.
     */
    List<DictionaryData> searchData = new ArrayList<DictionaryData>();
    List<String> m_arraySearchDataTranslation = new ArrayList<String>();
    /**
     * Back and forward word history, newest entry at index 0, each capped at kMaxBackWebCount.
     */
    private ArrayList<webHistoryDetails> arrayBackWord = new ArrayList<webHistoryDetails>();
    private ArrayList<webHistoryDetails> arrayForwardWord = new ArrayList<webHistoryDetails>();
    /**
     * In-memory copy of the LookupHistory table, newest first, capped at 30 entries by
     * updateLookupHistory.
     */
    private ArrayList<LookupHistoryData> m_arrayLookupWord = new ArrayList<LookupHistoryData>();
    /**
     * Read-all playlist filled by generateWordDetailHtml while it builds the detail page. Each
     * entry is split on ";;": the first part is the voice id and the optional second part is the
     * table id used to highlight and scroll.
     */
    private List<String> arrayReadIndex = new ArrayList<String>();

	private WordDetailData m_curWordData = new WordDetailData();
    
    /**
     * setListContent leaves exactly one of these two adapters non-null, so selection code checks
     * which one is set.
     */
    MySimpleAdapter oneRowListItemAdapter;
    SelectedAdapter twoRowListItemAdapter;

    /**
     * Each handler is non-null only while its runnable is pending. The runnables null their own
     * handler when they fire, and doClickReadAll treats any non-null handler as audio in progress.
     */
    private Handler mDelayedReadHandler = null;
    private Handler mDelayedReadAllHandler = null;
    private Handler mDelayedReadAll_ExplainHandler = null;
    
    /**
     * Host activity captured in onAttach and used as the Context for data access, resources and
     * dialogs.
     */
    Activity saveActivity = null;

    LinearLayout layoutContentTypeSection;
    LinearLayout layoutDictionaryView;
    LinearLayout layoutPhraseView;
    LinearLayout layoutVerbFormView;
    
    Button btnDictionaryMode;
    Button btnPhraseMode;
    Button btnVerbFormMode;
    
	private GestureWebView webview;
	WebView webVerbForm;
	WebView webPhraseTable;
	RelativeLayout LayoutList, LayoutWeb;
    
	/**
	 * Posted one second after onResume to re-enable the text watcher once the restored text has
	 * settled. onCreateView sets the flag without clearing it and depends on this runnable to
	 * clear it.
	 */
	private Runnable delayedClearSetEditorFlag = new Runnable() {
        @Override
        public void run() {
       		m_bSetEditTextByProgram = false;
        }
    };

	/**
	 * Receives swipe messages from GestureWebView: arg1 1 shows the next word and 2 the previous
	 * word, and both act only while the web layout is visible.
	 */
	@SuppressLint("HandlerLeak")
    Handler swipeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				swipeLeft();
				
			} else if (msg.arg1 == 2) {
				swipeRight();
			}
		}
		
	};
	
	/**
	 * Tapping the search box while the display mode is not 0 switches to list editing.
	 */
	private View.OnClickListener clickInputWord = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (iCurDisplayMode != 0) {
				searchBarTextDidBeginEditing();
			}
		}
    };
          
    /**
     * Treats key code 66 (Enter) or key code 16 as submit. It hides the keyboard and looks up the
     * typed text directly, passing word number -1 so ShowWordDetail searches by text. Other keys
     * return false and are handled normally.
     */
    private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			final int KEY_ENTER = 66;
			
			boolean bRet = false;
			
			if (event != null) {
			 
				if (event.getKeyCode() == KEY_ENTER || event.getKeyCode() == 16) {
					hideSoftKeyboard();
					
					String sWord = edit_inputWord.getText().toString();
					if (sWord.length() > 0) {
						ShowWordDetail(sWord, -1, "", true, 0, 0, -1);
					}
					
					bRet = true;
				}
			}
			
			return bRet;
		}
	};
	
    private TextWatcher textChangedInputWord = new TextWatcher() {
    	
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		// Each user edit trims the text and, when the result is non-empty, reruns the prefix
		// search; clearing the box leaves the list unchanged. Edits made while
		// m_bSetEditTextByProgram is set are ignored.
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			if (m_bSetEditTextByProgram == true)
				return;

			if ((iCurDisplayMode != 0) && (m_bPreparingDisplayData == false)) {
				switchToListLayout();
			}
				m_sWKeyword = edit_inputWord.getText().toString();
				m_sWKeyword = m_sWKeyword.trim();
				if (m_sWKeyword.length() > 0) {
					updateSearchList(m_sWKeyword);
				}

			
		}
		
		public void afterTextChanged(Editable arg0) {
			
		}
	};
	
    /**
     * Intercepts links in the detail page. Each link is a "command:param" URL. Decoding first
     * turns parameters built with Uri.encode in generateSimilarWordHtml back into
     * "word^^number^^index^^level". If decoding throws, myUrl stays empty and the link falls
     * through to a normal load.
     */
    private WebViewClient loadURL = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String myUrl = "";
			
			try {
				myUrl = URLDecoder.decode(url, "utf-8");
				
			} catch (UnsupportedEncodingException e) {
				
			}
				// Only the text before the first colon and the piece between the first and second
				// colons are used; anything after a second colon is dropped from sParam.
				String[] urlList = myUrl.split(":");
				
				String sParam = "";
				String sCommand = urlList[0];
				
				if (urlList.length > 1) {
					sParam = urlList[1];
				}
				
				sCommand = sCommand.toLowerCase();
				
				// A voice link stops all audio, writes the voice file and plays it 500 ms later
				// through delayedRead. In loop mode outside a read-all sequence the loop button
				// switches to a stop icon, which restorePlayLoopIcon later reverts.
				if (sCommand.equals("voice")) {
					
					String sScript = "javascript:hideindicator();";
					webview.loadUrl(sScript);
					
					stopAllAudioActions(true);
					
					readAndSetVoiceFile(sParam, 500L);
					
					if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}
					
					mDelayedReadHandler=new Handler();
		    		mDelayedReadHandler.postDelayed(delayedRead, 500L);
					
		    		if (m_bPlayLoop && m_nNextReadIndex == -1) {
		    			btnPlayLoop.setBackgroundResource(R.drawable.dict_stop_read);
						m_bShowStopIconOnPlayLoopButton = true;
		    		}
		    		
		    	   
				} else if (sCommand.equals("mynote")) {
					
					if (XYWordUtilities.m_bIsFullVersion == true) {
						doClickEditMyNode();
					} else
					{
						Toast t = Toast.makeText(saveActivity, R.string.MyNoteForProVersionKey, Toast.LENGTH_LONG);
						t.show();
					}
					
				} else if (sCommand.equals("show")) {
					
					if (sParam.equals("derivatives")) 				   
						showDetailContent(2, false);
					else if (sParam.equals("detail"))
						showDetailContent(1, false);
					else if (sParam.equals("symant"))
						showDetailContent(3, false);
				} else if (sCommand.equals("bookmark")) {
					
					clickBookmark();
				} else if (sCommand.equals("go")) {
					if (sParam.equals("prev"))
					{
					}
				
				} else if (sCommand.compareToIgnoreCase("similar") == 0) {
					
					String sSearchWord;
					String sWordIndex = "";
					int iWordNumber = -1;
					int iWordInOtherCourseLevel = -1;
					
					String[] listItems = OtekLib.OtekStringSplit(sParam, "^^");
					sSearchWord = listItems[0];
					if (listItems.length > 1) {
						iWordNumber = Integer.parseInt(listItems[1]);
						if (listItems.length > 2) {
							sWordIndex = listItems[2];
						}
						if (listItems.length > 3) {
							int iCourseLevel = Integer.parseInt(listItems[3]);
							if ((iCourseLevel != 0) && (iCourseLevel != XYWordUtilities.m_iCourseLevel)) {
								iWordInOtherCourseLevel = iCourseLevel;
							}
						}
					}
		
					ShowWordDetail(sSearchWord, iWordNumber, sWordIndex, true, 0, 0, iWordInOtherCourseLevel);
					
				} else if (sCommand.equals("img")) {
										
                    try {
                		FragmentActivity activity = (FragmentActivity) saveActivity;
                		FragmentManager ft = activity.getSupportFragmentManager();
                		
                		ShowPictureDialogFragment newFragment = ShowPictureDialogFragment.newInstance();
                    	Bundle bundle = new Bundle();
                    	
                    	bundle.putString("Category", sParam);
                    	newFragment.setArguments(bundle);
                    		
                    	newFragment.show(ft, "dialog");
                    } catch (Exception e) 
                    {
                    	
                    }
				} else if (sCommand.equals("customurl"))
				{
		            String[] listItems = OtekLib.OtekStringSplit(sParam, "^^");
		            if (listItems.length >= 3) {
		            	String sPackageName = "";
						String sWord = listItems[0];
						String sWordNumber = listItems[1];
						int iCourseLevel = Integer.parseInt(listItems[2]);
			            
						if (XYWordUtilities.iDisplayLanguage == 2) {
							switch (iCourseLevel) {
							case 1:
								sPackageName = "com.selvilia.ivyword2000tch";
								break;
							case 2:
								sPackageName = "com.selvilia.ivyword4500tch";
								break;
							case 3:
								sPackageName = "com.selvilia.ivyword7000tch";
								break;
							}	
						}
						else {
							switch (iCourseLevel) {
							case 1:
								sPackageName = "com.selvilia.ivyword2000sch";
								break;
							case 2:
								sPackageName = "com.selvilia.ivyword4500sch";
								break;
							case 3:
								sPackageName = "com.selvilia.ivyword7000sch";
								break;
							}
						}
	
						Intent sendIntent = saveActivity.getPackageManager().getLaunchIntentForPackage(sPackageName);				
						
						if (sendIntent != null) {
							sendIntent.putExtra("func", 2);
							sendIntent.putExtra("wordnumber", Integer.parseInt(sWordNumber));
							sendIntent.putExtra("text", sWord);
							sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							saveActivity.startActivity(sendIntent);
							
						} else {
							showBuyOtherCourseMessage(iCourseLevel, sPackageName);
						}
	            	}
				}else {
					view.loadUrl(url);
				}
				

			return true;                                 
		}
	
    	// After a page load, this either centres the target word on the similar-words page or
    	// scrolls to the top. For a screen 800 dp high the offset is (800 - 146) / 2 - 20 = 307,
    	// which gives scrollToElement('targetword', -307).
    	public void onPageFinished(WebView view, String url) {
    		
    		if (m_bScrollToTargetWord == true) {
    			
    			Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
    			Integer adjustOffset = (screenSize.y - 146) / 2 - 20;
    	        view.loadUrl("javascript:scrollToElement('targetword', -" + adjustOffset.toString() + ")");
    	        m_bScrollToTargetWord = false;
    	        
    		} else {
    			view.loadUrl("javascript:window.scrollTo(0.0, 0.0);");
    		}
            super.onPageFinished(view, url);

        }
		
    };
    
	/**
	 * Applies the saved verb-form scroll once and resets it, so reloading the page later does not
	 * jump back. It runs 300 ms after onPageFinished.
	 */
	private Runnable delayedSetVerbFormScrollPosition = new Runnable() {
        @Override
        public void run() {
			if (m_iLastVerbFormContentScrollPosition > 0)
			{
				String sScript = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iLastVerbFormContentScrollPosition);
				m_iLastVerbFormContentScrollPosition = 0;
				webVerbForm.loadUrl(sScript);
			}
        }
    };

    private Runnable delayedSetPhraseTableScrollPosition = new Runnable() {
        @Override
        public void run() {
			if (m_iLastPhraseTableContentScrollPosition > 0)
			{
				String sScript = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iLastPhraseTableContentScrollPosition);
				m_iLastPhraseTableContentScrollPosition = 0;
				webPhraseTable.loadUrl(sScript);
			}
        }
    };

    WebViewClient mWebClientVerbForm = new WebViewClient() {
    	
        @Override
    	public void onPageFinished(WebView view, String url) {
    		 Handler handler = new Handler();
    		 handler.postDelayed(delayedSetVerbFormScrollPosition, 300L);
    	}
    	
    };

    WebViewClient mWebClientPhraseTable = new WebViewClient() {
    	
        @Override
    	public void onPageFinished(WebView view, String url) {
    		 Handler handler = new Handler();
    		 handler.postDelayed(delayedSetPhraseTableScrollPosition, 300L);
    	}
    	
    };

	/**
	 * Decides what follows each finished clip. In a read-all sequence each sentence plays
	 * m_iWordSentReadingTimes times before the next one starts. After the last sentence the unit
	 * restarts while looping, or until m_iUnitReadingTimes is reached, and then auto-play may move
	 * to the next word. The combined sound uses only the unit count, and a single voice link
	 * repeats only in loop mode.
	 */
	private MediaPlayer.OnCompletionListener finishPlaying =new MediaPlayer.OnCompletionListener(){
		public void onCompletion(MediaPlayer mp) {
			
			// Stays true unless a branch schedules more audio. If it is still true at the end, the
			// method stops everything and resets the counters.
			Boolean bJobDone = true;
				
			// Restores the volume before the next play so adjustVolume can lower it again from the
			// real level.
			restoreVolume();
			
			if (m_nNextReadIndex != -1) {
			
				// Example: with a per-sentence limit of 2, the first completion raises the count
				// to 1 and replays the same clip after m_readAllTimeDelay. The second raises it to
				// 2 and falls through to the next sentence.
				m_iWordSentReadingTimes++;
				if (m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes) {
					
					if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}
					
					mDelayedReadHandler=new Handler();
		    		mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
		    		bJobDone = false;
		    		
				} else {
					m_iWordSentReadingTimes = 0;
					
					// Moves to the next playlist entry. Its table, if one is given, is highlighted
					// and scrolled into view before the clip is prepared.
					m_nNextReadIndex++;
					if (m_nNextReadIndex < arrayReadIndex.size()) {
						String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(m_nNextReadIndex), ";;");

						String sVoiceID = listItem[0];
						if (listItem.length > 1) {
							String sTableID = listItem[1];
							highlightSentence(sTableID);
							scrollToTable(sTableID, 0);
						}
						
						readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);
						
						if (mDelayedReadHandler != null) {
							mDelayedReadHandler.removeCallbacks(delayedRead);
							mDelayedReadHandler = null;
						}
						
						mDelayedReadHandler = new Handler();
			    		mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
			    		bJobDone = false;
			    		
					} else {
						// The last sentence has finished, so one pass of the unit is counted. Loop
						// mode restarts at entry 0 whatever the count. Otherwise the unit restarts
						// only while the count is below m_iUnitReadingTimes, and each restart
						// waits an extra 500 ms.
						m_iUnitReadintTimes++;
						if (m_bPlayLoop) {
							String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(0), ";;");
							String sVoiceID = listItem[0];
							readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay + 500L);
							if (listItem.length > 1) {
								String sTableID = listItem[1];
								highlightSentence(sTableID);
								scrollToTable(sTableID, 0);
							}
							m_nNextReadIndex = 0;
							
							if (mDelayedReadHandler != null) {
								mDelayedReadHandler.removeCallbacks(delayedRead);
								mDelayedReadHandler = null;
							}
							
							mDelayedReadHandler = new Handler();
				    		mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay + 500L);
				    		bJobDone = false;
				    		
						} else if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
							String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(0), ";;");
							String sVoiceID = listItem[0];
							readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay + 500L);
							if (listItem.length > 1) {
								String sTableID = listItem[1];
								highlightSentence(sTableID);
								scrollToTable(sTableID, 0);
							}
							m_nNextReadIndex = 0;
							
							if (mDelayedReadHandler != null) {
								mDelayedReadHandler.removeCallbacks(delayedRead);
								mDelayedReadHandler = null;
							}
							
							mDelayedReadHandler = new Handler();
				    		mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay + 500L);
				    		bJobDone = false;
				    		
						} else {
							
							// All passes are done. With auto-play on, stopAllAudioActions resets
							// the state first and goNextWord(1) then shows the next word, which
							// schedules a new read-all. If there is no next word, bJobDone stays
							// true.
							m_iUnitReadintTimes = 0;
							
							if (XYWordUtilities.m_bAutoPlayNext == true) {
								
								stopAllAudioActions(true);
								
								if (goNextWord(1)) {
									bJobDone = false;
								}
							}
						}
					}
				}
				
			} else {
				// Combined-sound reading scrolls to the top and replays the same sound while
				// looping or while under the unit count. After that, goNextWord(2) moves on and
				// schedules the explain reading for the next word.
				if (m_bReadCombinedWordSound) {
					m_iUnitReadintTimes++;
					if (m_bPlayLoop) {
						String sScript = "javascript:window.scrollTo(0.0, 0.0)";
						webview.loadUrl(sScript);

						String sVoiceID = m_curWordData.get_sCombinedWordSound();
						if (sVoiceID.length() > 0) {
							long timeDelay = XYWordUtilities.m_readAllTimeDelay + 500L;
							readAndSetVoiceFile(sVoiceID, timeDelay);
							
							if (mDelayedReadHandler != null) {
								mDelayedReadHandler.removeCallbacks(delayedRead);
								mDelayedReadHandler = null;
							}
							
							mDelayedReadHandler = new Handler();
				    		mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
				    		bJobDone = false;
				    		
						}
						
					} else if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
						String sScript = "javascript:window.scrollTo(0.0, 0.0)";
						webview.loadUrl(sScript);
						
						String sVoiceID = m_curWordData.get_sCombinedWordSound();
						if (sVoiceID.length() > 0) {
							long timeDelay = XYWordUtilities.m_readAllTimeDelay + 500L;
							readAndSetVoiceFile(sVoiceID, timeDelay);
							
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
						if ((XYWordUtilities.m_bAutoPlayNext == true) && (goNextWord(2))) {
							bJobDone = false;
							
						}
					}
				} else {
					
					// A single voice link replays only in loop mode; otherwise the job is done.
					if (m_bPlayLoop) {
						if (mDelayedReadHandler != null) {
							mDelayedReadHandler.removeCallbacks(delayedRead);
							mDelayedReadHandler = null;
						}
						
						mDelayedReadHandler=new Handler();
			    		mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
			    		bJobDone = false;
			    		
					}
				}
			}
			if (bJobDone) {
				stopAllAudioActions(true);
			}
		}
	};

	/**
	 * Plays the prepared file. It nulls its own handler first, so during playback only the player,
	 * not the handler, marks audio as in progress. The completion listener is set before each play
	 * so finishPlaying always follows.
	 */
	private Runnable delayedRead=new Runnable(){
        @Override
        public void run() {
        	
    		if (mDelayedReadHandler != null) {
    			mDelayedReadHandler.removeCallbacks(delayedRead);
    			mDelayedReadHandler = null;
    		}
    		
        	adjustVolume();
        	
        	XYWordUtilities.setAudioCompletionListener(finishPlaying);
        	XYWordUtilities.playAudio();
        }
	};
	
	/**
	 * Fires the read-all that ShowWordDetail schedules one second after showing a word with
	 * iReadAllAfterShow 1.
	 */
	private Runnable delayedReadAll=new Runnable(){
        @Override
        public void run() {
        	if (mDelayedReadAllHandler != null) {
    			mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
    			mDelayedReadAllHandler = null;
    		}
        	
        	doClickReadAll();
        }
	};

	/**
	 * Fires the combined-sound reading that ShowWordDetail schedules for iReadAllAfterShow 2.
	 */
	private Runnable delayedReadAll_Explain=new Runnable(){
        @Override
        public void run() {
        	if (mDelayedReadAll_ExplainHandler != null) {
    			mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
    			mDelayedReadAll_ExplainHandler = null;
    		}
        	
        	doClickReadAll_Explain();
        }
	};

    private View.OnClickListener clickDetails = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
    		doClickDetails();
        }
    };
    
    /**
     * Shows words near the current one. The body is built once per word from a window of 120
     * positions on each side of m_sWordIndex, with the start clamped to 1. It is then cached until
     * ShowWordDetail or a settings change clears it.
     */
    private View.OnClickListener clickSimilarWord = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v){
	    	int iStartIndex, iEndIndex;
	    	
        	if (m_CurDetailDataType != 4) {
        		
            	stopAllAudioActions(true);
            	
        		btnDetails.setSelected(false);
        		if (m_sSimilarWordContentBody.length() <= 0) {
        			if (m_sWordIndex.length() > 0) {
        				
        		    	// Example: index 50 gives the window 1 to 170, and index 500 gives 380 to
        		    	// 620.
        		    	int iTargetRecrodIndex = Integer.parseInt(m_sWordIndex);
        		    	iStartIndex = iTargetRecrodIndex - 120;
        		    	if (iStartIndex <= 0) {
        		    		iStartIndex = 1;
        		    	}
        		    	iEndIndex = iTargetRecrodIndex + 120;
        		    	
        				ArrayList<WordData> arraySimilarWord = new ArrayList<WordData>();
        				// Combined mode reads WordData straight from the combined order and finds
        				// the current word by row id. Otherwise dictionary rows are fetched first,
        				// and their word numbers and row ids are passed on as "number^^rowid"
        				// pairs joined by ";", for example "12^^340;13^^341".
        				if (XYWordUtilities.m_bShowCombinedWordData) {
        					XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
        					myDataAccess.readWordsFromCombinedWordDataOrder(iStartIndex, iEndIndex, arraySimilarWord);
        					
        					m_FoundWordIndex = -1;
    						for (int index=0; index < arraySimilarWord.size(); index++) {
    	        				WordData wordData = arraySimilarWord.get(index);
    	        				if (wordData.get_rowid() == iTargetRecrodIndex) {
    	        					m_FoundWordIndex = index;
    	        					break;
    	        				}
    						}
    							
        				} else {
	        				ArrayList<DictionaryData> arrayWord = new ArrayList<DictionaryData>();
	        				XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
	        				myDataAccess.getWordsByRecordIndex(iStartIndex, iEndIndex, arrayWord, XYWordUtilities.m_bShowCombinedWordData);
	        				
	        				if (arrayWord.size() > 0) {
	        					String sWordNumberList = "";
	        					m_FoundWordIndex = -1;
	    						for (int index=0; index < arrayWord.size(); index++) {
	    							DictionaryData dictData = arrayWord.get(index);
	    							if (index > 0) {
	    								sWordNumberList = sWordNumberList + ";";
	    							}
	    							
	        						if (dictData.get_rowid() == iTargetRecrodIndex) {
	        							m_FoundWordIndex = index;
	        						}
	        						
	        						String sPair = String.format("%d^^%d", dictData.get_iWordNumber(), dictData.get_rowid());
	        						sWordNumberList = sWordNumberList + sPair;
	        					}
	    						
	    						if (sWordNumberList.length() > 0) {
	    							myDataAccess.readWordsByWordNumbers(sWordNumberList, arraySimilarWord);
	    						}
	        				}
        				}
        				
        				// If no words are fetched, the body stays empty and the page shows only
        				// the HTML head.
        				if (arraySimilarWord.size() > 0) {          			
    	    				generateSimilarWordHtml(arraySimilarWord, m_FoundWordIndex, 1, 2);
        				}
        			}   
        		}
        		
        		// The flag is set before loading so that onPageFinished centres the highlighted
        		// word.
        		m_bScrollToTargetWord = true;
        		showSimilarWord();
        		m_CurDetailDataType = 4;
        		btnSimilarWord.setSelected(true);
        		
        	}
        }
    };
    
    private View.OnClickListener clickPrev = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v){
    		doClickPrev();
        }
    };

    private View.OnClickListener clickNext = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v){
    		doClickNext();
        }
    };
    
    /**
     * Going back first saves the current word and the search-box text at the front of the forward
     * list, unless that list already starts with the same word number. The back entry is then
     * shown with bAddWebHistory false, so it is not pushed again, and removed from the back list.
     */
    private View.OnClickListener clickGoBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (arrayBackWord.size() > 0)
			{
				if (m_bAccessible == true) 
				{
			    	if (checkIfRecordExist(2, m_curWordData.get_iWordNumber()) == false) 
			    	{
						int iTotalCount = arrayForwardWord.size();
						if (iTotalCount >= kMaxBackWebCount) 
						{
							arrayForwardWord.remove(iTotalCount - 1);
						}

						webHistoryDetails dict = new webHistoryDetails();
						dict.sWord = m_curWordData.get_sWord();
						dict.iWordNumber = m_curWordData.get_iWordNumber();
						dict.sWordIndex = String.format("%d", m_curWordData.get_iWordIndex());
						dict.sWordOnBar = edit_inputWord.getText().toString();

						arrayForwardWord.add(0, dict);
					}
				}
				
				webHistoryDetails backDict = arrayBackWord.get(0);
				// The flag stops the text watcher from treating this setText as typing and
				// starting a fresh search.
				m_bSetEditTextByProgram = true;
				edit_inputWord.setText(backDict.sWord);
				m_bSetEditTextByProgram = false;

				ShowWordDetail(backDict.sWord, backDict.iWordNumber, backDict.sWordIndex, false, 0, 0, -1);

				arrayBackWord.remove(0);
				updateDirectionButtonStatus();
			}
		}
	};

	
    /**
     * Mirror of going back. The current word goes to the front of the back list, then the forward
     * entry is shown without adding history, and the search box is restored from its saved
     * sWordOnBar.
     */
    private View.OnClickListener clickGoForward = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (arrayForwardWord.size() > 0)
			{
				if (m_bAccessible == true) 
				{
			    	if (checkIfRecordExist(1, m_curWordData.get_iWordNumber()) == false) 
			    	{
						int iTotalCount = arrayBackWord.size();
						if (iTotalCount >= kMaxBackWebCount) 
						{
							arrayBackWord.remove(iTotalCount - 1);
						}

						webHistoryDetails dict = new webHistoryDetails();
						dict.sWord = m_curWordData.get_sWord();
						dict.iWordNumber = m_curWordData.get_iWordNumber();
						dict.sWordIndex = String.format("%d", m_curWordData.get_iWordIndex());

						arrayBackWord.add(0, dict);
					}
				}

				webHistoryDetails forwardDict = arrayForwardWord.get(0);
				m_bSetEditTextByProgram = true;
				edit_inputWord.setText(forwardDict.sWordOnBar);
				m_bSetEditTextByProgram = false;

				ShowWordDetail(forwardDict.sWord, forwardDict.iWordNumber, forwardDict.sWordIndex, false, 0, 0, -1);

				arrayForwardWord.remove(0);
				updateDirectionButtonStatus();
			}
		}
	};
	
    /**
     * Toggles looping. Turning it off also stops a voice clip whose stop icon is showing. The new
     * state is passed to the background service when background playback is on.
     */
    private View.OnClickListener clickPlayLoop = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v){
    		
    		int iResId;
        	
        	if (m_bPlayLoop) {
        		restorePlayLoopIcon();
        		iResId = R.drawable.dict_unloop_status;
        		m_bPlayLoop = false;
        	} else {	
        		iResId = R.drawable.dict_loop_status;
        		m_bPlayLoop = true;
        	}
        	btnPlayLoop.setBackgroundResource(iResId);
    		
        	if (XYWordUtilities.m_bBackgroundPlay && (XYWordUtilities.playMusicService != null)) {
        		XYWordUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
        	}
        	
        }
    };
    
    private View.OnClickListener clickDictionaryMode = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v){
    		doClickDictionaryMode();
        }
    };

    private View.OnClickListener clickPhraseMode = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v){
    		doClickPhraseMode();
        }
    };

    private View.OnClickListener clickVerbFormMode = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v){
    		doClickVerbFormMode();
        }
    };

    /**
     * Opens settings with a result receiver. On result 1, a changed combined-data setting reruns
     * the search, drops the similar-words cache, recomputes m_sWordIndex in the new ordering and
     * leaves the similar page if it is shown. A changed font size rebuilds the list and the detail
     * page.
     */
    private View.OnClickListener clickSetting = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			m_iFontSize = XYWordUtilities.m_iFontSize;
			m_bSaveShowCombinedWordData = XYWordUtilities.m_bShowCombinedWordData;

			FragmentTransaction ft = getFragmentManager().beginTransaction();

			SettingFragmentTablet newFragment = SettingFragmentTablet.newInstance();
			Bundle bundle = new Bundle();

			// The receiver is built on a Handler created here, so onReceiveResult runs on that
			// Handler's thread.
			ResultReceiver receiver = new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					if (resultCode == 1) {
						if (m_bSaveShowCombinedWordData != XYWordUtilities.m_bShowCombinedWordData) {
							m_iFontSize = XYWordUtilities.m_iFontSize;

							if (edit_inputWord.getText().length() > 0) {
								updateSearchList(edit_inputWord.getText().toString());
							}

							m_sSimilarWordContentBody = "";
							if (m_sWordIndex.length() > 0) {
								if (XYWordUtilities.m_bShowCombinedWordData) {
									XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
									int iWordIndex = myDataAccess.getWordIndexFromCombinedWordDataOrder(XYWordUtilities.m_iCourseLevel, m_curWordData.get_iWordNumber());
									m_sWordIndex = String.format("%d", iWordIndex);
								} else {
									m_sWordIndex = String.format("%d", m_curWordData.get_rowid());
								}
							}

							if (m_CurDetailDataType == 4) {
								doClickDetails();
							}
						}

						if (XYWordUtilities.m_iFontSize != m_iFontSize) {
							setListContent(XYWordUtilities.m_iFontSize);
							showDetailContent(1, false);
						}
					}
				}
			};

			bundle.putParcelable("Receiver", receiver);
			newFragment.setArguments(bundle);
			newFragment.show(ft, "dialog");
		}
	};    
    
	/**
	 * Menu entries in order: 0 manages bookmarks, 1 clears the current bookmark list and 2 clears
	 * recent searches.
	 */
	private View.OnClickListener clickToolbarBookmark = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			CharSequence[] types = {saveActivity.getString(R.string.ManageBookmarkKey), 
					saveActivity.getString(R.string.ClearBoomarkKey),
					saveActivity.getString(R.string.ClearRecentSearchKey)};
			AlertDialog.Builder b=new AlertDialog.Builder(saveActivity);
			b.setItems(types, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int item)
				{
					switch(item)
					{
					case 0:
						clickBookmarkSetting();
						break;
					case 1:
						clickClearBookmarkContent();
						break;
					case 2:
						clickClearRecentSearch();
						break;
					}
				}
			});
			
			b.show();
		}
	};
	
    private View.OnClickListener clickReadAll = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
        
        	doClickReadAll();
        }
        
    };
    
    private View.OnClickListener clickReadAll_Explain = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
        	
        	doClickReadAll_Explain();
        }
    };

    /**
     * Outside display mode 1, this toggles between the recent list and the search list. Switching
     * to search with no results seeds it with the default prefix character from resources, and the
     * list is then rebuilt.
     */
    private View.OnClickListener clickBarButton = new View.OnClickListener() {

        @Override
        public void onClick(View v){
            
        	if (iCurDisplayMode == 1) {
        		switchToListLayout();
        		
        	} else {
	        	if (m_CurWordListType == 1) {
	       			SetBarButtonType(2);
	       			m_CurWordListType = 2;
	       			
	        		if (searchData.size() <= 0) {
	        			String sSearchKeyword = saveActivity.getString(R.string.DefaultCharForPrefixSearch);
	    				updateSearchList(sSearchKeyword);
	    			}
	        	} else {
	        		SetBarButtonType(1);
	        		m_CurWordListType = 1; 
	        	}
	        	setListContent(XYWordUtilities.m_iFontSize);
        	}
        }
    };
    
    /**
     * Clearing the text runs the watcher with an empty keyword, which does not search, so the
     * current list stays until the user types.
     */
    private View.OnClickListener clickClear = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v){
            
    		edit_inputWord.setText("");
    		edit_inputWord.requestFocus();
    		
    		showSoftKeyboard();
        }
    };
    
    
    /**
     * Picks the word for the tapped row. It comes from recent lookups when that list is showing or
     * when there are no search results; otherwise it comes from searchData, with its row id and
     * any other course level. Recent entries carry no index, so sWordIndex stays empty. The detail
     * is shown 100 ms later through ShowWordDetailRunnable.
     */
    private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {

        	int iRowNum;
			String sWord = "";
			String sWordIndex = "";
			int iWordNumber = -1;
			int	iWordInOtherCourseLevel = -1;
			
        	iRowNum = position;
        	// Whichever adapter setListContent left in place receives the highlight.
        	if (twoRowListItemAdapter != null) {
        		twoRowListItemAdapter.setSelectedPosition(position);
        	} else {
        		oneRowListItemAdapter.setSelectedPosition(position);
        	}

        	
        	hideSoftKeyboard();
        	
        	boolean bPickWordInRecentSearch = true;
        	if ((m_CurWordListType != 1) && (searchData.size() > 0))
        		bPickWordInRecentSearch = false;
        	
        	if (bPickWordInRecentSearch) {

	    		if (iRowNum < m_arrayLookupWord.size()) {
	    			LookupHistoryData lookupData = m_arrayLookupWord.get(iRowNum);
	    			sWord = lookupData.get_sWord();
	    			iWordNumber = lookupData.get_iWordNumber();
	    		}
        	} else {
	        	if (iRowNum < searchData.size()) {
	        		
	        		DictionaryData dictData = searchData.get(position);
	
	        		sWord = dictData.get_sWord();
	        		iWordNumber = dictData.get_iWordNumber();
	        		sWordIndex = String.format("%d" ,dictData.get_rowid());
	        		
	        		if ((dictData.get_iCourseLevel() != 0) && (dictData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)) {
	        			iWordInOtherCourseLevel = dictData.get_iCourseLevel();
	        		}
            		
            		m_iSelectedRow = iRowNum;
	        	}
        	}
    		
    		if (sWord.length() > 0) {
    			ShowWordDetailRunnable delayedShowWordDetail = new ShowWordDetailRunnable(sWord, iWordNumber, sWordIndex, true, 0, 0, iWordInOtherCourseLevel);
    			new Handler().postDelayed(delayedShowWordDetail, 100);

    			// In the recent list the list is rebuilt right away, and ShowWordDetail rebuilds
    			// it again when it updates the recent-lookup history.
    			if (m_CurWordListType == 1) {
    				setListContent(XYWordUtilities.m_iFontSize); 
    			}
    			
    		}
			
		}
    	
    };
    
	/**
	 * Scrolls to m_iSelectedRow when one is set; setListSelection posts it.
	 */
	private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
        	if (m_iSelectedRow >= 0)
        		list_wordList.setSelection(m_iSelectedRow);
        }
    };

	/**
	 * Highlights m_iSelectedRow in the current adapter after the list has been given time to
	 * scroll.
	 */
	private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
        	if (m_iSelectedRow >= 0) {
        		if (oneRowListItemAdapter != null)
        			oneRowListItemAdapter.setSelectedPosition(m_iSelectedRow);
        		else
        			twoRowListItemAdapter.setSelectedPosition(m_iSelectedRow);
        	}
        }
    };

	private Button btnDetails;
	private Button btnSimilarWord;
	private Button btnSetting;
	private ImageButton btnClear;
	private Button btnGoBack, btnGoForward;
	private Button btnPlayLoop;
	private Button btnReadAll;
	private Button btnReadAll_Explain;
	private Button btnBookmark;
	Button barButton;
	private EditText edit_inputWord;
	ListView list_wordList;

    static DontKnowDetailFragment newInstance() {
        DontKnowDetailFragment f = new DontKnowDetailFragment();
        return f;
    }
    
    /**
     * Builds the view. It measures the screen, finds the views, wires the listeners, restores the
     * saved scroll positions and content pane, and loads the lookup history. When no word or
     * prefix was passed in, it restores the last shown word or seeds the list. m_curWordData is a
     * fragment field, so a recreated view shows the word from before.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.word_list_tablet, container, false);
        allocateBuffers();
        
        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        m_ScreenWidth = screenSize.x;
        m_ScreenHeight = screenSize.y;
        
        new OtekLib(getActivity());
        	        
        findViews(v);
        
        LayoutList = (RelativeLayout) v.findViewById(R.id.layoutList);
        LayoutWeb = (RelativeLayout) v.findViewById(R.id.layoutWeb);
        
        setButtonListeners();
        setOtherListeners();
        setListListeners();
        
        // Both tables are rebuilt for the new web views the first time their pane is opened.
        m_bVerbFormContentLoaded = false;
        m_bPhraseContentLoaded = false;

		SharedPreferences CurSetting = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
		m_iLastVerbFormContentScrollPosition = CurSetting.getInt("LastVerbFormContentScrollPosition", 0);
		m_iLastPhraseTableContentScrollPosition = CurSetting.getInt("LastPhraseTableContentScrollPosition", 0);
		m_iContentType = CurSetting.getInt("LastDictionaryContentType", 1);
        
        // If neither table is supported, the pane selector is hidden and only the dictionary is
        // shown. Otherwise the unsupported button is hidden and the pane saved at the last pause
        // is reopened.
        if (!XYWordUtilities.m_bSupportVerbFormTable && !XYWordUtilities.m_bSupportPhraseTable) {
        	layoutContentTypeSection.setVisibility(View.GONE);
        	doClickDictionaryMode();
        	
        } else {
        	if (!XYWordUtilities.m_bSupportPhraseTable) {
        		btnPhraseMode.setVisibility(View.GONE);
        	
        	} else if (!XYWordUtilities.m_bSupportVerbFormTable) {
        		btnVerbFormMode.setVisibility(View.GONE);
        	}
        	
        	if (m_iContentType == 1) 
        		doClickDictionaryMode();
        	else if (m_iContentType == 2) 
        		doClickPhraseMode();
        	else if (m_iContentType == 3) 
        		doClickVerbFormMode();
        }
        
	  	XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
	  	m_iMaxNumberInWordDataOrder = myDataAccess.getMaxNumberInWordDataOrder();
	  	
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		// Loads recent lookups into m_arrayLookupWord; the last argument is passed through to
		// UserDataAccess.
		userDataAccess.readBookmarkItems2("LookupHistory", m_arrayLookupWord, 2);
     
		((DataPassListener) saveActivity).passData("WordsTabletFragment","", "CHECK_INVOKE_FROM_OTHER_PROGRAM", "", null);
          
		// The host activity has just been asked to check for an invocation from another program.
		// The pre-search fields are read after that call, so any values it sets there are handled
		// here and in onResume.
		if ((XYWordUtilities.sPreSearchWord.length() <= 0) && 
			(XYWordUtilities.sPreSearchPrefix.length() <= 0)) {

			Boolean bShowRecentLookupWord = false;
			
			if (m_curWordData.get_sWord().length() > 0)
				bShowRecentLookupWord = true;

			// Set here without a matching reset. The runnable posted by onResume clears it one
			// second later, so restoring the word does not trigger a search.
			m_bSetEditTextByProgram = true;
			
			if (bShowRecentLookupWord) {
		    	int iWordInOtherCourseLevel = -1;

		    	if ((m_curWordData.get_iCourseLevel() != 0) && (m_curWordData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)) {
		    		iWordInOtherCourseLevel = m_curWordData.get_iCourseLevel();
		    	}
				
				ShowWordDetail(m_curWordData.get_sWord(), m_curWordData.get_iWordNumber(), String.valueOf(m_curWordData.get_iWordIndex()), false, 0, 0, iWordInOtherCourseLevel);
			}
			
			switchToListLayout();
			
			boolean bShowRecentLookupPrefix = false;
			String sSearchKeyword = m_sWKeyword;
			
			// In recent mode with an empty history, the list is seeded with a prefix search for
			// the default character instead of showing an empty history.
			if (m_CurWordListType == 1) {
				if (m_arrayLookupWord.size() <= 0) {
					sSearchKeyword = saveActivity.getString(R.string.DefaultCharForPrefixSearch);
					bShowRecentLookupPrefix = true;
				}
			} 
			
			if (bShowRecentLookupPrefix) {
				updateSearchList(sSearchKeyword);
					
			} else {
				setListContent(XYWordUtilities.m_iFontSize);
			}
	    }

		SetBarButtonType(m_CurWordListType);
	
        if ((XYWordUtilities.sPreSearchWord.length() <= 0) && 
        	(XYWordUtilities.sPreSearchPrefix.length() <= 0)) {
        	
        	// Without a cached detail body, the first row of the current list is looked up and
        	// shown.
        	if (m_sWordDetailContentBody.length() <= 0) {
        		lookupSelectedWord(0);
        	}
		
        	setListSelection(m_iSelectedRow);
        }

		XYWordUtilities.saveCurTabIndex(saveActivity);

        return v;
    }

    /**
     * The activity is stored here, before onCreateView, which reads saveActivity immediately.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        saveActivity = activity;
    }
    

    /**
     * Stops audio unless the background service is playing. Table scroll offsets are stored in dp:
     * a scrollY of 600 px at density 2.0 is saved as 300. The content pane is saved too, with
     * commit writing everything synchronously.
     */
    @Override
    public void onPause() {
    	
    	boolean bStopAudioAction = true;
    	if (XYWordUtilities.m_bBackgroundPlay && (XYWordUtilities.playMusicService != null)) {
    		if (XYWordUtilities.playMusicService.isPlaying()) {
    			bStopAudioAction = false;
    		}
    	}
    	
    	if (bStopAudioAction) {
    		stopAllAudioActions(false);
    	}
        
        float density = saveActivity.getResources().getDisplayMetrics().density;
        
		SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if (webVerbForm != null 	)
		{		
			int yPos = (int) (webVerbForm.getScrollY() / density);
			editor.putInt("LastVerbFormContentScrollPosition", yPos);
		}
		
		if (webPhraseTable != null)
		{
			int yPos = (int) (webPhraseTable.getScrollY() / density);
			editor.putInt("LastPhraseTableContentScrollPosition", yPos);
		}
		
		editor.putInt("LastDictionaryContentType", m_iContentType);
		
		editor.commit();
		
		super.onPause();
	}
    
    private void allocateBuffers() {
    	
    }

    private void releaseBuffers() {

    	m_sWordDetailContentBody = "";
    	m_sSimilarWordContentBody = "";
    }
        
    /**
     * Stops all audio, including the background service, and drops both cached page bodies.
     */
    @Override
    public void onDestroy() {

    	stopAllAudioActions(true);

    	
    	releaseBuffers();
    	
    	super.onDestroy();
    }
          
    
	/**
	 * Re-renders the current page for the new size 100 ms later. The mapping undoes
	 * showDetailContent's type change (2 back to 3, 3 back to 2), and the similar page (4) falls
	 * back to the detail page.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);  
		
		int iContentType;
		
		if (m_CurDetailDataType == 2)
			iContentType = 3;
		else if (m_CurDetailDataType == 3)
			iContentType = 2;
		else
			iContentType = 1;
		
    	ShowDetailContentRunnable delayedShowDetailContent = new ShowDetailContentRunnable(iContentType);
    	new Handler().postDelayed(delayedShowDetailContent, 100);
    	
	}

    /**
     * Consumes a word or a prefix handed over through static fields; each is cleared once read so
     * it runs only once. A word is looked up with its preset number and also searched, while a
     * prefix only fills the search list. The editor flag is cleared one second later.
     */
    @Override 
    public void onResume(){   
		super.onResume();   
		
		if (XYWordUtilities.sPreSearchWord.length() > 0) {
			String sText = XYWordUtilities.sPreSearchWord;
			m_bSetEditTextByProgram = true;	
			edit_inputWord.setText(XYWordUtilities.sPreSearchWord);
			XYWordUtilities.sPreSearchWord = "";
			ShowWordDetail(sText, XYWordUtilities.m_iPreSearchWordNumber, "", true, 0, 0, -1);
			
			updateSearchList(sText);
			
		} else if (XYWordUtilities.sPreSearchPrefix.length() > 0) {
			String sText = XYWordUtilities.sPreSearchPrefix;
			m_bSetEditTextByProgram = true;	
			edit_inputWord.setText(sText);
			XYWordUtilities.sPreSearchPrefix = "";
			
			if (iCurDisplayMode != 0) {
				switchToListLayout();
			}

			updateSearchList(sText);
		}
		
		Handler delayedClearSetEditorFlagHandler = new Handler();
		delayedClearSetEditorFlagHandler.postDelayed(delayedClearSetEditorFlag, 1000);
	}
    
    private void findViews(View view) {
    	
    	
    	btnDetails = (Button) view.findViewById(R.id.btnDetail);
    	btnSimilarWord = (Button) view.findViewById(R.id.btnSimilar);
		btnGoBack = (Button) view.findViewById(R.id.btnBack);
		btnGoForward = (Button) view.findViewById(R.id.btnForward);
        edit_inputWord = (EditText) view.findViewById(R.id.inputword);
        list_wordList = (ListView) view.findViewById(R.id.wordlist);
        webview = (GestureWebView) view.findViewById(R.id.webContent); 
		webVerbForm = (WebView) view.findViewById(R.id.webVerbForm); 
		webPhraseTable = (WebView) view.findViewById(R.id.webPhraseTable); 
        barButton    = (Button) view.findViewById(R.id.btnBarButton);
		btnSetting = (Button) view.findViewById(R.id.btnSetting);
        btnClear = (ImageButton) view.findViewById(R.id.btnClear);
		btnPlayLoop = (Button) view.findViewById(R.id.btnPlayLoop);
        btnReadAll = (Button) view.findViewById(R.id.btnReadAll);
        btnReadAll_Explain = (Button) view.findViewById(R.id.btnReadAll_Explain);
		btnBookmark = (Button) view.findViewById(R.id.btnBookmark);
        
        layoutContentTypeSection = (LinearLayout) view.findViewById(R.id.layoutContentTypeSection);
        layoutDictionaryView = (LinearLayout) view.findViewById(R.id.layoutDictionaryView);
        layoutPhraseView = (LinearLayout) view.findViewById(R.id.layoutPhraseView);
        layoutVerbFormView = (LinearLayout) view.findViewById(R.id.layoutVerbFormView);
        
        btnDictionaryMode = (Button)view.findViewById(R.id.btnDictionaryMode);
        btnPhraseMode = (Button)view.findViewById(R.id.btnPhraseMode);
        btnVerbFormMode = (Button)view.findViewById(R.id.btnVerbFormMode);

    }
    
    /**
     * The explain button is shown and wired only when combined word sound is supported and the
     * layout contains the button.
     */
    private void setButtonListeners() {
    	
    	btnDetails.setOnClickListener(clickDetails);
    	btnSimilarWord.setOnClickListener(clickSimilarWord);
    	btnClear.setOnClickListener(clickClear);
		btnGoBack.setOnClickListener(clickGoBack);
		btnGoForward.setOnClickListener(clickGoForward);
		barButton.setOnClickListener(clickBarButton);
		btnSetting.setOnClickListener(clickSetting);
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        btnReadAll.setOnClickListener(clickReadAll);
        
        if (XYWordUtilities.m_bSupportCombinedWordSound && (btnReadAll_Explain != null)) {
			btnReadAll_Explain.setVisibility(View.VISIBLE);
			btnReadAll_Explain.setOnClickListener(clickReadAll_Explain);
        }
        
		btnBookmark.setOnClickListener(clickToolbarBookmark);
		
		btnDictionaryMode.setOnClickListener(clickDictionaryMode);
		btnPhraseMode.setOnClickListener(clickPhraseMode);
		btnVerbFormMode.setOnClickListener(clickVerbFormMode);
    }
    
    /**
     * JavaScript is enabled in all three web views because the javascript: URLs loaded later call
     * functions inside the pages.
     */
    private void setOtherListeners() {
    	
        edit_inputWord.addTextChangedListener(textChangedInputWord);
        edit_inputWord.setOnClickListener(clickInputWord);
        edit_inputWord.setOnKeyListener(onSoftKeyboardDonePress); 
        
        // Focus gained from the user, not from code, starts list editing.
        edit_inputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean HasFocus) {
				if (HasFocus && !m_bSetEditTextByProgram) {
					searchBarTextDidBeginEditing();
				}	
			}
		});
                
    	Display display = saveActivity.getWindowManager().getDefaultDisplay();
    	DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
        // The swipe handler is registered together with the display density.
        webview.setSwipeHandler(swipeHandler, metrics.density);
        
		webview.getSettings().setJavaScriptEnabled(true);
		
		webview.getSettings().setBuiltInZoomControls(true);

		webview.getSettings().setDisplayZoomControls(false);
        
		webview.setWebViewClient(loadURL);		
		
		webVerbForm.setWebViewClient(mWebClientVerbForm);
		webVerbForm.getSettings().setBuiltInZoomControls(true);
		webVerbForm.getSettings().setDisplayZoomControls(false);
		
		
		webVerbForm.getSettings().setJavaScriptEnabled(true);
		
		webPhraseTable.setWebViewClient(mWebClientPhraseTable);
		
		webPhraseTable.getSettings().setBuiltInZoomControls(true);
		webPhraseTable.getSettings().setDisplayZoomControls(false);
		
		webPhraseTable.getSettings().setJavaScriptEnabled(true);
		
	}
	    
    /**
     * Levels 1 to 3 pick the purchase message, and any other level gives an empty message. The buy
     * button passes the given package name to OtekLib.purchaseFullVersion.
     */
    private void showBuyOtherCourseMessage(int iCourseLevel, String sPackageName) {
		
		String sMessage = "";
		String sPackage = sPackageName;
		
		switch(iCourseLevel)
		{
		case 1:
			sMessage = saveActivity.getString(R.string.IfPurchaseLevel1NowKey);
			break;
		case 2:
			sMessage = saveActivity.getString(R.string.IfPurchaseLevel2NowKey);
			break;
		case 3:
			sMessage = saveActivity.getString(R.string.IfPurchaseLevel3NowKey);
			break;
		}
		  
		  android.support.v7.app.AlertDialog.Builder promptAsk = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
		  promptAsk.setMessage(sMessage);
		  promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey),  new DialogInterface.OnClickListener() {   
			  public void onClick(final DialogInterface dialog,  int i) {
				    
				  OtekLib myLib = new OtekLib(saveActivity);
				  myLib.purchaseFullVersion(saveActivity,  sPackage);
		       }  
		  });
		  promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey),  new DialogInterface.OnClickListener() {   
			  public void onClick(final DialogInterface dialog,  int i) {
				  
			  }});
		  promptAsk.show();    

    }
    
    /**
     * Entering the search box stops audio. When there are no results and the box is blank, it also
     * seeds the list with the default prefix character.
     */
    private void searchBarTextDidBeginEditing() {
    	
    	stopAllAudioActions(true);
    	    	
		switchToListLayout();
		
		if ((searchData.size() <= 0) && (edit_inputWord.getText().toString().trim().length() <= 0)) {
			String sSearchKeyword = saveActivity.getString(R.string.DefaultCharForPrefixSearch);
			updateSearchList(sSearchKeyword);
		}
    }
    
    
	/**
	 * Toggles the current word in the current bookmark table, patches the cached detail body by
	 * swapping class='s1' and class='s2', and re-renders it. Before storing, the translation is
	 * trimmed by removeTextInParenthesis with 12 as its last argument.
	 */
	private void clickBookmark() {
		
		UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
				
		if (m_bWordInBookmark) {
			myDataAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());
			
			String sText = m_sWordDetailContentBody.replace("class='s2'", "class='s1'");
			m_sWordDetailContentBody = sText;						

			m_bWordInBookmark = false;
		} else {
			
			String sTranslation = XYWordUtilities.removeTextInParenthesis(getActivity(), m_curWordData.get_sBriefTranslation(), 12);
			
			myDataAccess.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(),
								m_curWordData.get_sWord(),
								sTranslation,
								m_curWordData.get_iWordNumber());
			
			String sText = m_sWordDetailContentBody.replace("class='s1'", "class='s2'");
			m_sWordDetailContentBody = sText;

			m_bWordInBookmark = true;		
		}
		
		showDetailContent(1, false);
		 
	}
    
    
    /**
     * Resets all audio state. It restores the volume, lets the screen sleep, reverts the loop
     * icon, cancels the three pending runnables and optionally stops the background service. It
     * then stops playback and recording and resets the sequence index, the counters and the
     * combined flag. Nothing happens while the fragment is detached from its activity.
     */
    protected void stopAllAudioActions(boolean bAlsoStopBackgroundAudio) {
    	

    	if ((getActivity() != null) && (getActivity().getWindow() != null)) {
    		
        	restoreVolume();
        	
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
        	restorePlayLoopIcon();
        	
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
    		
    		if (bAlsoStopBackgroundAudio && XYWordUtilities.m_bBackgroundPlay && (XYWordUtilities.playMusicService != null)) {
    			XYWordUtilities.playMusicService.stopAllAudioActions();
    		}
    		
    		XYWordUtilities.stopAudio();
    		XYWordUtilities.StopRecord();
    		
    		m_nNextReadIndex = -1;
    		m_iWordSentReadingTimes = 0;
    		m_iUnitReadintTimes = 0;

    		m_bReadCombinedWordSound = false;
    		
	   		if (btnReadAll != null) {
	   			btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.dict_read_all));
	   		}
	   		
	   		if (btnReadAll_Explain != null) {
	   			btnReadAll_Explain.setBackground(saveActivity.getResources().getDrawable(R.drawable.dict_read_all_explain));
	   		}

    	}
	  }

    
    /**
     * Splits the id on ";". The first part names the voice data, and any further part turns on
     * volume adjustment for this clip: "abc;1" reads voice "abc" with adjustment, "abc" reads it
     * without. The data is written to one fixed file name, so each call replaces the previous
     * clip, and the file is armed with the given delay.
     */
    private String readAndSetVoiceFile(String sVoiceID, long timeDelayToRead) {
		String sRealVoiceID;
		
		m_bAdjustVolume = false;
		
		String[] listItem = OtekLib.OtekStringSplit(sVoiceID, ";");
		sRealVoiceID = listItem[0];
		if (listItem.length > 1) {
			m_bAdjustVolume = true;
		}

      	XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
		myDataAccess.getVoiceData(sRealVoiceID, 1, "word_audio_file.mp3");
		
		XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true, timeDelayToRead);

		return XYWordUtilities.FILE_PATH + "word_audio_file.mp3";
    }
    
    /**
     * Lowers the music stream for a flagged clip. The saved level is at least 5, and the new level
     * is that value times m_adjustVolumeFactor, truncated. Example: at level 10 with a factor of
     * 0.8 the stream becomes 8; at level 3 the saved level becomes 5 and the stream 4.
     */
    private void adjustVolume() {
    	
    	if (m_bAdjustVolume) {
    		AudioManager mAudioManager = (AudioManager)saveActivity.getSystemService(Activity.AUDIO_SERVICE); 
    		int iCurVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		
    		if (iCurVolumeLevel <= 5) {
    			m_iSaveVolumeLevel = 5;
    			
    		} else {
    			m_iSaveVolumeLevel = iCurVolumeLevel;
    		}
    		
    		int newVolume = (int)(m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor);
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    	}
    }

    /**
     * Puts back the saved level, at least 5, and clears the flag so a second call does nothing.
     */
    private void restoreVolume() {
    	
    	if (m_bAdjustVolume) {
    		
			if (m_iSaveVolumeLevel < 5) {
				m_iSaveVolumeLevel = 5;
			}
    		AudioManager mAudioManager = (AudioManager)saveActivity.getSystemService(Activity.AUDIO_SERVICE); 
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
    			
    		m_bAdjustVolume = false;
    	}
    }
    
    /**
     * Acts only while the stop icon is showing: it stops the audio and shows the loop icon again.
     */
    private void restorePlayLoopIcon() {

      	if (m_bShowStopIconOnPlayLoopButton) {
      		m_bShowStopIconOnPlayLoopButton = false;
      		XYWordUtilities.stopAudio();
      		
    		btnPlayLoop.setBackgroundResource(R.drawable.dict_loop_status);
      	}
    }

    /**
     * Falls back to a new unattached View when nothing has focus, so the call always has a view to
     * pass.
     */
    private void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)  saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        View view = saveActivity.getCurrentFocus();
        if (view == null) {
            view = new View(saveActivity);
        }
	    
        inputMethodManager.showSoftInput(view, 0);

    }
    
    /**
     * Uses the same fallback as showSoftKeyboard, hiding through the view's window token.
     */
    private void hideSoftKeyboard() {
    	
        InputMethodManager inputMethodManager = (InputMethodManager)  saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        View view = saveActivity.getCurrentFocus();
        if (view == null) {
            view = new View(saveActivity);
        }
	    
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    /**
     * Switches to the detail page unless it is already shown.
     */
    private void doClickDetails() {
    	
    	if (m_CurDetailDataType != 1) {
    		btnSimilarWord.setSelected(false);
    		showDetailContent(1, false);
    		
        	m_CurDetailDataType = 1;
        	btnDetails.setSelected(true);
    	}
    }
    
    /**
     * Wraps the cached similar-words body in the standard dictionary head and closing tags. Errors
     * from loading are ignored.
     */
    private void showSimilarWord() {
		
		String sWebContent = "";
		
		OtekLib myLib = new OtekLib(saveActivity);
		String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_ScreenWidth, Integer.valueOf(-1), Integer.valueOf(XYWordUtilities.m_iFontSize),
				Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0),
				"templates/header-template.htm", "dictstyle", "dictionary_bkground.png");
		
		sWebContent = sWebContent + sHtmlHead + m_sSimilarWordContentBody;
		
		sWebContent = sWebContent + "</body></html>";
    	
        try {
        	webview.loadDataWithBaseURL("file:///android_asset/", sWebContent, "text/html", "utf-8", "about:blank");
        	
        } catch (Exception e) {
        	
        }
	}

	/**
	 * Appends three parts to m_sSimilarWordContentBody: a table of the words before the found
	 * index, the found word highlighted inside a div with id 'targetword', and a table of the
	 * rest. Example: five words with found index 2 give rows 0 and 1, then target 2, then rows 3
	 * and 4. With -1 there is no target and every word lands in the last table.
	 */
	private void generateSimilarWordHtml(ArrayList<WordData> arraySimilarWord, int iFoundWordIndex, int iSourceLang, int iTargetLang) {
			
			int iWordIndex = 0;
			String sWordDataHtml, sTableTemplate;
			String sSourceLangClass, sTargetLangClass;
			String sDisplayWord, sSearchWord, sTranslation, sEncodedWord;
			
			
			sWordDataHtml = "<tr valign=\"middle\">\n" +
			    			"<td colspan=\"2\"><a href=\"similar:%search\" class=\"%sourcelangclass\">%word</a></td>\n" +
			    			"</tr>\n" +
			    			"<tr valign=\"middle\">\n" +
			    			"<td width=\"10\"></td>\n" +
			    			"<td><a href=\"similar:%search\" class=\"%targetlangclass\">%trans</a></td>\n" +
			       			"</tr>\n";
			
			// Language code 1 selects the one-byte CSS classes and any other code the two-byte
			// ones.
			if (iSourceLang == 1) {
				sSourceLangClass = "ONEBYTESOURCE";
			} else {
				sSourceLangClass = "TWOBYTESOURCE";
			}
			
			if (iTargetLang == 1) {
				sTargetLangClass = "ONEBYTETRANS";
			} else {
				sTargetLangClass = "TWOBYTETRANS";
			}
			
			sWordDataHtml = sWordDataHtml.replace("%sourcelangclass", sSourceLangClass).replace("%targetlangclass", sTargetLangClass); 
			
			
			sTableTemplate = "<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";

			// Found index 0 skips this table, so the target row comes first.
			if (iFoundWordIndex > 0) {
				m_sSimilarWordContentBody = m_sSimilarWordContentBody + sTableTemplate;
				for (iWordIndex=0; iWordIndex < iFoundWordIndex; iWordIndex++) {
					
					WordData wordData = arraySimilarWord.get(iWordIndex);
					sDisplayWord = wordData.get_sWord();
					sSearchWord = sDisplayWord;
					sTranslation = wordData.get_sTranslation();
					
	        		// Words from another course level get that level's short name appended in
	        		// brackets after the translation.
	        		if ((wordData.get_iCourseLevel() != 0) && (wordData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)) {
	        			String sCourseName;
	        			
	        			switch (wordData.get_iCourseLevel()) {
	        			case 1:
	        				sCourseName = getString(R.string.CourseLevel1AbbrNameKey);
	        				break;
	        				
	        			case 2:
	        				sCourseName = getString(R.string.CourseLevel2AbbrNameKey);
	        				break;
	        				
	        			case 3:
	        				sCourseName = getString(R.string.CourseLevel3AbbrNameKey);
	        				break;
	        				
	        			default:
	        				sCourseName = "";
	        				break;
	        			}
	        			
	        			if (sCourseName.length() > 0) {
	        				sTranslation = String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", sTranslation, sCourseName);
	        			}
	        		}
					
					// Each link key is "word^^number^^index^^level", URL-encoded; loadURL decodes
					// it and splits it under the "similar" command.
					String sWordKey = String.format("%s^^%d^^%d^^%d", sSearchWord, wordData.get_iWordNumber(), wordData.get_iWordIndex(), wordData.get_iCourseLevel());
					sEncodedWord = Uri.encode(sWordKey);
					
					String sSubHtml = sWordDataHtml.replace("%search", sEncodedWord);
					sSubHtml = sSubHtml.replace("%word", sDisplayWord);
					sSubHtml = sSubHtml.replace("%trans", sTranslation);
					m_sSimilarWordContentBody = m_sSimilarWordContentBody + sSubHtml;
				}
				
				m_sSimilarWordContentBody = m_sSimilarWordContentBody + "</table>\n";
			}
			
			// At this point iWordIndex equals iFoundWordIndex: it was either advanced by the loop
			// above or is still 0 when the found index is 0.
			if (iFoundWordIndex >= 0) {
				
				WordData wordData = arraySimilarWord.get(iWordIndex);
				String sWordText = wordData.get_sWord();
				sDisplayWord = sWordText;
    			sSearchWord = sWordText;
    			sTranslation = wordData.get_sTranslation();
    			
        		if ((wordData.get_iCourseLevel() != 0) && (wordData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)) {
        			String sCourseName;
        			
        			switch (wordData.get_iCourseLevel()) {
        			case 1:
        				sCourseName = getString(R.string.CourseLevel1AbbrNameKey);
        				break;
        				
        			case 2:
        				sCourseName = getString(R.string.CourseLevel2AbbrNameKey);
        				break;
        				
        			case 3:
        				sCourseName = getString(R.string.CourseLevel3AbbrNameKey);
        				break;
        				
        			default:
        				sCourseName = "";
        				break;
        			}
        			
        			if (sCourseName.length() > 0) {
        				sTranslation = String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", sTranslation, sCourseName);
        			}
        		}
				
				sEncodedWord = Uri.encode(String.format("%s^^%d^^%d^^%d", sSearchWord, wordData.get_iWordNumber(), wordData.get_iWordIndex(), wordData.get_iCourseLevel()));
				String sSubHtml = sWordDataHtml.replace("%search", sEncodedWord);
				String sColoredWord = String.format("<span class='TARGETWORD'>%s</span>", sDisplayWord);
				sSubHtml = sSubHtml.replace("%word", sColoredWord);
				sSubHtml = sSubHtml.replace("%trans", sTranslation);
				m_sSimilarWordContentBody = m_sSimilarWordContentBody + "<div id='targetword'>\n";
				m_sSimilarWordContentBody = m_sSimilarWordContentBody + sTableTemplate;
				m_sSimilarWordContentBody = m_sSimilarWordContentBody + sSubHtml;
				m_sSimilarWordContentBody = m_sSimilarWordContentBody + "</table></div>\n";
	
				
				iWordIndex++;
			}
			
			// The remaining words, starting after the target, or at 0 when no target was found.
			if (iWordIndex < arraySimilarWord.size()) {
				m_sSimilarWordContentBody = m_sSimilarWordContentBody + sTableTemplate;
				for (; iWordIndex < arraySimilarWord.size(); iWordIndex++) {
					
					WordData wordData = arraySimilarWord.get(iWordIndex);
					
					String sWordText = wordData.get_sWord();
					sDisplayWord = sWordText;
	    			sSearchWord = sWordText;
	    			sTranslation = wordData.get_sTranslation();
	    			
	        		if ((wordData.get_iCourseLevel() != 0) && (wordData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)) {
	        			String sCourseName;
	        			
	        			switch (wordData.get_iCourseLevel()) {
	        			case 1:
	        				sCourseName = getString(R.string.CourseLevel1AbbrNameKey);
	        				break;
	        				
	        			case 2:
	        				sCourseName = getString(R.string.CourseLevel2AbbrNameKey);
	        				break;
	        				
	        			case 3:
	        				sCourseName = getString(R.string.CourseLevel3AbbrNameKey);
	        				break;
	        				
	        			default:
	        				sCourseName = "";
	        				break;
	        			}
	        			
	        			if (sCourseName.length() > 0) {
	        				sTranslation = String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", sTranslation, sCourseName);
	        			}
	        		}
					
					sEncodedWord = Uri.encode(String.format("%s^^%d^^%d^^%d", sSearchWord, wordData.get_iWordNumber(), wordData.get_iWordIndex(), wordData.get_iCourseLevel()));
					String sSubHtml = sWordDataHtml.replace("%search", sEncodedWord);
					sSubHtml = sSubHtml.replace("%word", sDisplayWord);
					sSubHtml = sSubHtml.replace("%trans", sTranslation);
					m_sSimilarWordContentBody = m_sSimilarWordContentBody + sSubHtml;
				}
				m_sSimilarWordContentBody = m_sSimilarWordContentBody + "</table>\n";
	
			}
		}
    
    /**
     * Reads the single entry one index below the current one and shows it with the slide-in-left
     * animation. It returns false for an index of 1 or less, an empty m_sWordIndex or an empty
     * result.
     */
    private boolean goPrevWord() {
    	
    	boolean bPrevWordExist = false;
    	
		if (m_sWordIndex.length() > 0) {
	    	int iRecordIndex = Integer.parseInt(m_sWordIndex);
	    	
	    	if (iRecordIndex > 1) {
	    		int iStartIndex = iRecordIndex - 1;
	    		int iEndIndex = iStartIndex;
	    		
				String sWord = "";
				String sWordIndex = "";
				int iWordNumber = -1;
				int	iWordInOtherCourseLevel = -1;
				
				ArrayList<DictionaryData> arrayWord = new ArrayList<DictionaryData>();
				XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
				myDataAccess.getWordsByRecordIndex(iStartIndex, iEndIndex, arrayWord, XYWordUtilities.m_bShowCombinedWordData);
				
				if (arrayWord.size() > 0) {
					DictionaryData dictData = arrayWord.get(arrayWord.size() - 1);
					sWord = dictData.get_sWord();
					iWordNumber = dictData.get_iWordNumber();
					sWordIndex = String.format("%d" , dictData.get_rowid());
            		
            		if ((dictData.get_iCourseLevel() != 0) && (dictData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)) {
            			iWordInOtherCourseLevel = dictData.get_iCourseLevel();
            		}
            	}

    			if (sWord.length() > 0) {
    				
    		    	stopAllAudioActions(true);

    				m_bShowByPrevNextButton = true;
    				
	    	    	ShowWordDetail(sWord, iWordNumber, sWordIndex, true, 0, 1, iWordInOtherCourseLevel);
    	    	    bPrevWordExist = true;
    			}
	    	}
		}
		
		return bPrevWordExist;
    }
    
    /**
     * Reads the entry one index above the current one. There is no upper bound check here, so the
     * end of the data shows up as an empty result and false. iReadAllAfterShow is passed on so
     * auto-play can continue on the next word.
     */
    private boolean goNextWord(int iReadAllAfterShow) {
    	
    	boolean bNextWordExist = false;
    	
		if (m_sWordIndex.length() > 0) {
	    	int iRecordIndex = Integer.parseInt(m_sWordIndex);
	    	int iStartIndex = iRecordIndex + 1;
    		int iEndIndex = iStartIndex;
    		
    		String sWord = "";
    		String sWordIndex = "";
    		int iWordNumber = -1;
    		int	iWordInOtherCourseLevel = -1;

			ArrayList<DictionaryData> arrayWord = new ArrayList<DictionaryData>();
			XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
			myDataAccess.getWordsByRecordIndex(iStartIndex, iEndIndex, arrayWord, XYWordUtilities.m_bShowCombinedWordData);
			
			if (arrayWord.size() > 0) {
				DictionaryData dictData = arrayWord.get(arrayWord.size() - 1);
				sWord = dictData.get_sWord();
				iWordNumber = dictData.get_iWordNumber();
				sWordIndex = String.format("%d" , dictData.get_rowid());
        		
        		if ((dictData.get_iCourseLevel() != 0) && (dictData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)) {
        			iWordInOtherCourseLevel = dictData.get_iCourseLevel();
        		}
        	}

    		if (sWord.length() > 0) {
    			
    	    	stopAllAudioActions(true);
    	    	
    	    	m_bShowByPrevNextButton = true;
    	    	
    	    	ShowWordDetail(sWord, iWordNumber, sWordIndex, true, iReadAllAfterShow, 2, iWordInOtherCourseLevel);
    	    	bNextWordExist = true;
    		}
	    }
	    	
	    return bNextWordExist;
    }

    /**
     * Shows a toast when there is no previous word.
     */
    private void doClickPrev(){
    	
    	if (goPrevWord() == false) {
    		
    		Toast t = Toast.makeText(saveActivity, R.string.AlreadyFirstWordKey, Toast.LENGTH_SHORT);
    		t.show();
    	}	
    }
    
    private void doClickNext(){
    	
    	if (goNextWord(0) == false) {
    		
    		Toast t = Toast.makeText(saveActivity, R.string.AlreadyLastWordKey, Toast.LENGTH_SHORT);
    		t.show();
    	}
    }

    /**
     * Swiping left moves forward and swiping right moves back, only while the detail layout is
     * visible.
     */
    private void swipeLeft() {
    	
    	if (LayoutWeb.getVisibility() == View.VISIBLE) {
    		doClickNext();
    	}	
    }
    
    private void swipeRight() {
    	
    	if (LayoutWeb.getVisibility() == View.VISIBLE) {
    		doClickPrev();
    	}	
    }
    
    /**
     * Acts as a toggle. If the background service, the local player or any pending runnable is
     * active, everything stops. Otherwise it clears leftovers, keeps the screen on and reads the
     * playlist from entry 0, either by handing a copy to the background service or by preparing
     * the first clip and playing it 500 ms later.
     */
    private void doClickReadAll() {
    	
        if (arrayReadIndex.size() > 0) {
        	
    		// Leaves the similar-words page first, because the playlist highlights target elements
    		// of the detail page.
    		if (btnSimilarWord.isSelected()) {
    			doClickDetails();
    		}
    		
        	restorePlayLoopIcon();
        	
    		boolean bIsPlaying = false;
    		
        	if (XYWordUtilities.m_bBackgroundPlay) {
        		bIsPlaying = XYWordUtilities.playMusicService.isPlaying();
        	}
        	
        	if (bIsPlaying == false) {
        		if ((XYWordUtilities.IsPlayingAudio()) || (mDelayedReadHandler != null) ||
        			(mDelayedReadAllHandler != null) || (mDelayedReadAll_ExplainHandler != null)) {
        			bIsPlaying = true;
        		}
        	}
    		
        	if (bIsPlaying) {
        		
        		stopAllAudioActions(true);
        		
        	} else {

			stopAllAudioActions(true);
	    		
    		// This flag is cleared again by stopAllAudioActions when reading stops.
    		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
	    		
    		btnReadAll.setBackgroundResource(R.drawable.dict_stop_read);
		
    		String sScript = "javascript:window.scrollTo(0.0, 0.0)";
    		webview.loadUrl(sScript);

		if (XYWordUtilities.m_bBackgroundPlay) {
			String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(0), ";;");
			if (listItem.length > 1) {
			String sTableID = listItem[1];
			highlightSentence(sTableID);
		}
          // The service receives a copy of the playlist, so later rebuilds of arrayReadIndex do
          // not change the list it is playing.
          XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex), 0, 0, m_bPlayLoop, this);
        } else {
    			// Foreground reading sets m_nNextReadIndex to 0, which sends each completion
    			// through the sequence branch of finishPlaying.
    			m_nNextReadIndex = 0;
    			
    			String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(0), ";;");
    			
    			String sVoiceID = listItem[0];
    			readAndSetVoiceFile(sVoiceID, 500L);
    			
    			if (listItem.length > 1) {
    				String sTableID = listItem[1];
    				highlightSentence(sTableID);
    			}
    			
    			if (mDelayedReadHandler != null) {
    				mDelayedReadHandler.removeCallbacks(delayedRead);
    				mDelayedReadHandler = null;
    			}
        		
    			mDelayedReadHandler=new Handler();
    			mDelayedReadHandler.postDelayed(delayedRead, 500L);
						
		    	}
        	}
        }
    }
    
    /**
     * Toggle for the combined word sound. It stops when that sound is already being read.
     * Otherwise it reads m_curWordData's combined sound, either through the service with mode 4 or
     * locally after 500 ms. A word without that sound does nothing after stopping.
     */
    private void doClickReadAll_Explain() {
    	
		if (btnSimilarWord.isSelected()) {
			doClickDetails();
		}
		
		String sScript = "javascript:hideindicator();";
		webview.loadUrl(sScript);
		
    	restorePlayLoopIcon();

    	if (m_bReadCombinedWordSound) {
    		
    		stopAllAudioActions(true);
    		
    	} else {

			stopAllAudioActions(true);
	    		
    		sScript = "javascript:window.scrollTo(0.0, 0.0)";
    		webview.loadUrl(sScript);
    		
    		String sVoiceID = m_curWordData.get_sCombinedWordSound();
    		
    		if (sVoiceID.length() > 0) {
    			
    			m_bReadCombinedWordSound = true;
    			
		  		if (XYWordUtilities.m_bBackgroundPlay) {
		      		List<String> arrayReadIndex2 = new ArrayList<String>();
		      		arrayReadIndex2.add(sVoiceID);
	        
		      		XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex2), 4, 0, m_bPlayLoop, this);
		      		
		  		} else {
		  			long timeDelay = 500L;
		  			readAndSetVoiceFile(sVoiceID, timeDelay);
		  			
	    			if (mDelayedReadHandler != null) {
	    				mDelayedReadHandler.removeCallbacks(delayedRead);
	    				mDelayedReadHandler = null;
	    			}
		    		
	    			mDelayedReadHandler = new Handler();
	    			mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
		  		}
		  		
	    		btnReadAll_Explain.setBackgroundResource(R.drawable.dict_stop_read);
    	   }
    	}
    }
    
    /**
     * Opens the note editor for the current word. On result 1 the word is reloaded without adding
     * history, so the edited note is shown.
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
	    			
	    			ShowWordDetail(m_curWordData.get_sWord(), 
	    						   m_curWordData.get_iWordNumber(), 
	    						   String.valueOf(m_curWordData.get_iWordIndex()), 
	    						   false, 
	    						   0, 0, -1);
	    		}
	    	}
	    	};
	    	
	    	bundle.putParcelable("Receiver", receiver);
	    	
	    	newFragment.setArguments(bundle);
    	
    	newFragment.show(ft, "dialog");
    }
    
	/**
	 * Re-checks the bookmark table. Only when the result differs from m_bWordInBookmark does it
	 * patch and re-render the cached detail page.
	 */
	private void updateWordInBookmarkStatus() {
		
		boolean bWordInBookmark = false;
		
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		int iRetCode = userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());
		if (iRetCode > 0)
			bWordInBookmark = true;

		if (bWordInBookmark != m_bWordInBookmark) {
			
			if (bWordInBookmark == false)
			{
				String sText = m_sWordDetailContentBody.replace("class='s2'", "class='s1'");
				m_sWordDetailContentBody = sText;						

				m_bWordInBookmark = false;
				
			} else {
				String sText = m_sWordDetailContentBody.replace("class='s1'", "class='s2'");
				m_sWordDetailContentBody = sText;
				
				m_bWordInBookmark = true;
			
			}
			
			showDetailContent(1, false);
		}
	}

	
	/**
	 * Shows the dictionary pane, keeping the selected state of the three buttons and the
	 * visibility of the three panes in step.
	 */
	private void doClickDictionaryMode() {
		
		btnDictionaryMode.setSelected(true);
		btnPhraseMode.setSelected(false);
		btnVerbFormMode.setSelected(false);

        layoutDictionaryView.setVisibility(View.VISIBLE);
        layoutPhraseView.setVisibility(View.INVISIBLE);
        layoutVerbFormView.setVisibility(View.INVISIBLE);
        
        m_iContentType = 1;
	}

	/**
	 * Builds the phrase table once per view: one header per lead character followed by its rows,
	 * with the previous table closed before each header after the first.
	 */
	private void doClickPhraseMode() {
		
		btnDictionaryMode.setSelected(false);
		btnPhraseMode.setSelected(true);
		btnVerbFormMode.setSelected(false);
		
		if (m_bPhraseContentLoaded == false) {
			
			List<PhraseLeadCharData> arrayPhraseLeadCharData =  new ArrayList<PhraseLeadCharData>();
			
			XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
			
			myDataAccess.readPhraseLeadCharData(arrayPhraseLeadCharData);
			
			StringBuilder sWebContent = new StringBuilder("");
			OtekLib myLib = new OtekLib(saveActivity);
			
			String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_ScreenWidth, Integer.valueOf(-1), Integer.valueOf(XYWordUtilities.m_iFontSize),
					  Integer.valueOf(kWebContentLeftMargin), Integer.valueOf(kWebContentLeftMargin), Integer.valueOf(5), Integer.valueOf(20),
					  "templates/verbform-header-template.htm", "tablestyle", "", "");
			
			sWebContent.append(sHtmlHead);
						
			String sHeaderTemplate = OtekLib.getTextFromFileInResource("templates/phrase-leadchar-template.htm", saveActivity);
			
			String sRowTemplate = OtekLib.getTextFromFileInResource("templates/phrase-row-template.htm", saveActivity);

			Resources res = saveActivity.getResources();
			
			for (int index=0; index < arrayPhraseLeadCharData.size(); index++) {
				
				PhraseLeadCharData item = arrayPhraseLeadCharData.get(index);
				
				if (index > 0) {
					sWebContent.append("</table>\n");
				}
				
				String sSubHtml = sHeaderTemplate.replace("%header", item.sLeadChar);
				sWebContent.append(sSubHtml);

				
				for (int i=0; i < item.arrayPhrase.size(); i++) {
					PhraseData phraseData = item.arrayPhrase.get(i);
					sSubHtml = sRowTemplate.replace("%phrase", phraseData.sPhrase);
					sSubHtml = sSubHtml.replace("%translation", phraseData.sTranslation);
					sWebContent.append(sSubHtml);
				}
			}
			
			sWebContent.append("</table>\n");
			sWebContent.append("</body></html>");
			
        	webPhraseTable.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(), "text/html", "utf-8", null);
			
			m_bPhraseContentLoaded = true;
		}
		
        layoutDictionaryView.setVisibility(View.INVISIBLE);
        layoutPhraseView.setVisibility(View.VISIBLE);
        layoutVerbFormView.setVisibility(View.INVISIBLE);
		
		m_iContentType = 2;
	}

	/**
	 * Builds the verb-form table once per view, grouped by consecutive runs of the same verb-form
	 * type. Each run's title comes from the string resource named "VerbFormType<n>Key", so type 2
	 * uses "VerbFormType2Key". A type that reappears after a different one gets a second header.
	 */
	private void doClickVerbFormMode() {
	
    	stopAllAudioActions(true);
		
		btnDictionaryMode.setSelected(false);
		btnPhraseMode.setSelected(false);
		btnVerbFormMode.setSelected(true);
		
        layoutDictionaryView.setVisibility(View.INVISIBLE);
        layoutPhraseView.setVisibility(View.INVISIBLE);
        layoutVerbFormView.setVisibility(View.VISIBLE);
		
		if (m_bVerbFormContentLoaded == false) {
			
			List<VerbFormData> arrayVerbFormData =  new ArrayList<VerbFormData>();
			
			XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
			
			myDataAccess.readVerbFormData(arrayVerbFormData);
			
			StringBuilder sWebContent = new StringBuilder("");
			OtekLib myLib = new OtekLib(saveActivity);
			
			String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_ScreenWidth, Integer.valueOf(-1), Integer.valueOf(XYWordUtilities.m_iFontSize),
				  Integer.valueOf(0), Integer.valueOf(kWebContentLeftMargin), Integer.valueOf(0), Integer.valueOf(20),
				  "templates/verbform-header-template.htm", "tablestyle", "", "");
			
			sWebContent.append(sHtmlHead);
			
			int iPrevType = -1;
			int iRowIndex = 0;
			
			String sHeaderTemplate = OtekLib.getTextFromFileInResource("templates/verbform-type-template.htm", saveActivity);
			
			String sRowTemplate = OtekLib.getTextFromFileInResource("templates/verbform-row-template.htm", saveActivity);

            Context context = saveActivity;
			
            Resources res = context.getResources();
			
			for (int index=0; index < arrayVerbFormData.size(); index++) {
				
				VerbFormData item = arrayVerbFormData.get(index);
				
				if (item.m_iVerbFormType != iPrevType) {
 				
					if (iPrevType != -1) {
						sWebContent.append("</table>\n");
					}
					
					String sKey = String.format("VerbFormType%dKey", item.m_iVerbFormType);
					int resId = res.getIdentifier(sKey, "string", saveActivity.getPackageName());
					String sTitle = res.getString(resId);
					
					String sSubHtml = sHeaderTemplate.replace("%header", sTitle);
					sWebContent.append(sSubHtml);
					
					iPrevType = item.m_iVerbFormType;
					iRowIndex = 0;
				}
				
				String sSubHtml = sRowTemplate.replace("%root", item.m_sRootForm);
				sSubHtml = sSubHtml.replace("%past", item.m_sPastForm);
				sSubHtml = sSubHtml.replace("%pp", item.m_sPPForm);
				sSubHtml = sSubHtml.replace("%translation", item.m_sTranslation);
				
				sWebContent.append(sSubHtml);
				
				iRowIndex++;
			}
	
			sWebContent.append("</table>\n");
	
			sWebContent.append("</body></html>");
			
        	webVerbForm.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(), "text/html", "utf-8", null);
			
			m_bVerbFormContentLoaded = true;
		}
		
		m_iContentType = 3;
	}
	
	/**
	 * Opens bookmark management. On result 1 the current word's bookmark mark is refreshed.
	 */
	private void clickBookmarkSetting() {
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
    	BookmarkSettingView newFragment = BookmarkSettingView.newInstance();
    	Bundle bundle = new Bundle();
    	
	    	ResultReceiver receiver = new ResultReceiver(new Handler()) {
	    	@Override
	    	protected void onReceiveResult(int resultCode, Bundle resultData) {
	    		if (resultCode == 1) {
		    		updateWordInBookmarkStatus();
	    		}
	    	}
	    	};
	    	
	    	bundle.putParcelable("Receiver", receiver);
	    	 
    	newFragment.setArguments(bundle);
	
		newFragment.show(ft, "dialog");
	}

	/**
	 * OK and Cancel share one listener, which acts only on the positive button: it empties the
	 * current bookmark table and refreshes the mark on the shown word.
	 */
	private void clickClearBookmarkContent() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(saveActivity);
		MyAlertDialog.setTitle("");
		MyAlertDialog.setMessage(String.format(saveActivity.getResources().getString(R.string.SureToClearBookmarkKey), XYWordUtilities.m_CurBookmark.get_sName()));
		
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int which) {

                if (which == AlertDialog.BUTTON_POSITIVE){
                		
                	UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
                	myDataAccess.removeAllItemsFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable());
                	
                	updateWordInBookmarkStatus();
                }       
		    }
		};
		
		MyAlertDialog.setPositiveButton(saveActivity.getResources().getString(R.string.ok), OkClick);
		MyAlertDialog.setNegativeButton(saveActivity.getResources().getString(R.string.cancel), OkClick);
		MyAlertDialog.show();
	}

	/**
	 * Recent lookups are stored as the LookupHistory bookmark table, so clearing them uses the
	 * bookmark call, then empties the in-memory list and rebuilds the list view.
	 */
	private void clickClearRecentSearch() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(saveActivity);
		MyAlertDialog.setTitle("");
		MyAlertDialog.setMessage(saveActivity.getResources().getString(R.string.SureToClearRecentSearchKey));
		
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int which) {

                if (which == AlertDialog.BUTTON_POSITIVE){
                		
                	UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
                	myDataAccess.removeAllItemsFromBookmark("LookupHistory");
                	m_arrayLookupWord.clear();
                	
                	setListContent(XYWordUtilities.m_iFontSize);
                }       
		    }
		};
		
		MyAlertDialog.setPositiveButton(saveActivity.getResources().getString(R.string.ok), OkClick);
		MyAlertDialog.setNegativeButton(saveActivity.getResources().getString(R.string.cancel), OkClick);
		MyAlertDialog.show();
	}

	/**
	 * Enables the back and forward buttons only when their list has entries.
	 */
	private void updateDirectionButtonStatus() {
		
		if (arrayBackWord.size() > 0)
			btnGoBack.setEnabled(true);
		else
			btnGoBack.setEnabled(false);
		
		if (arrayForwardWord.size() > 0)
			btnGoForward.setEnabled(true);
		else
			btnGoForward.setEnabled(false);
	}

	/**
	 * Any scroll gesture on the list hides the keyboard.
	 */
	private void setListListeners() {
		
		  list_wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
		
			@Override
		   public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		      if (scrollState != SCROLL_STATE_IDLE) {
		         hideSoftKeyboard();
		      }
		      
		   }
		 
		   @Override
		   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		                  int totalItemCount) {
		   }
		
		  });
	
		  
		  list_wordList.setOnItemClickListener(didSelectRowAtIndexPath);
		 
		
 	}
	
	private void switchToWebLayout() {

		
	}
	
	private void switchToListLayout() {
		
	}

	@Override
	public void onClick(View v) {
		
		v.getId();
	}
	
	private void clickKeyboard() {
		
        InputMethodManager inputMethodManager = (InputMethodManager)  saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        
        View view = saveActivity.getCurrentFocus();
        if (view == null) {
            view = new View(saveActivity);
        }
	    
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	private void SetBarButtonType(int WordListType) {

		if (WordListType == 1)
			barButton.setText(R.string.HistoryKey);
		else
			barButton.setText(R.string.SearchListKey);
	}

	/**
	 * Any search switches the left pane to search results. It keeps up to 300 matches and asks for
	 * translations only when 100 or fewer words match.
	 */
	private void updateSearchList(String sWord) {
		
       	if (m_CurWordListType == 1) {
       		SetBarButtonType(2);
       		m_CurWordListType = 2;
       	}
       	
        SearchWordList(sWord, 300, searchData, m_arraySearchDataTranslation, 100);
        
        setListContent(XYWordUtilities.m_iFontSize);
	}

	/**
	 * Hides the previous indicator, then shows the one with id "indicator-<id>", so table "t3"
	 * becomes "indicator-t3". Both functions are defined in the page's scripts.
	 */
	private void highlightSentence(String sSentenceID) {
		
		String sIndicatorID = String.format("indicator-%s", sSentenceID);
		
		String sScript = "javascript:hideindicator();";
		webview.loadUrl(sScript);

		sScript = "javascript:showindicator('" + sIndicatorID + "');";
		webview.loadUrl(sScript);
	}

	/**
	 * Passes the id as both string arguments of the page's scrollToTable function, with the offset
	 * as a number.
	 */
	private void scrollToTable(String sTableID, int iAdjustOffset) {
		
		String sScript = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sTableID, sTableID, iAdjustOffset);
		webview.loadUrl(sScript);
	}

	   /**
	    * Counts prefix matches with the untrimmed text but searches with the trimmed text.
	    * Example: 250 matches exceed 100, so translations are cleared and not read, and
	    * setListContent then uses the one-line layout. With 40 matches, translations are read.
	    */
	   private void SearchWordList(	String sSearchWord,
			   						int iMaxSearchCount,
			   						List<DictionaryData> searchData,
			   						List<String> m_arraySearchDataTranslation,
			   						int iMaxWordCountToReadTranslation)
	    {    	
	    	int WordCount ;
	    	
	    	String normalizedWord = sSearchWord.trim();
	   
		    XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
		    WordCount = myDataAccess.getWordCountWithPrefix(sSearchWord, XYWordUtilities.m_bShowCombinedWordData);

	    	if (WordCount <= iMaxWordCountToReadTranslation) {
	    		myDataAccess.SearchPrefix(normalizedWord, iMaxSearchCount, searchData, m_arraySearchDataTranslation, XYWordUtilities.m_bShowCombinedWordData);
	    	
	    	} else {
	    		m_arraySearchDataTranslation.clear();
	    		
	    		myDataAccess.SearchPrefix(normalizedWord, iMaxSearchCount, searchData, null, XYWordUtilities.m_bShowCombinedWordData);
	    	}
	    	
	    }
	   
	   
	   
	/**
	 * Ignores rows outside the current list. If the list's visible range is inverted, it scrolls
	 * after 800 ms and highlights after 1000 ms. A visible row is highlighted at once; any other
	 * row is scrolled to and highlighted 200 ms later.
	 */
	private void setListSelection(int iSelectedIndex) {
		
	       if ((iSelectedIndex >= 0) && 
	    	       (m_CurWordListType == 1 ? (iSelectedIndex < m_arrayLookupWord.size()) : (iSelectedIndex < searchData.size())))
	       {
	      		int iFirstVisiblePostion = list_wordList.getFirstVisiblePosition();
	      		int iLastVisiblePosition = list_wordList.getLastVisiblePosition();

	      		m_iSelectedRow = iSelectedIndex;
	      		
	      		
	      		if (iLastVisiblePosition < iFirstVisiblePostion) {
	      			Handler scrollHandler = new Handler();
	      			scrollHandler.postDelayed(delayedScrollToItem, 800);
	      			
	      			Handler selectHandler=new Handler();
	      			selectHandler.postDelayed(delayedSelectLesson, 1000);
	      			
	      		} else {
	      			if ((iSelectedIndex >= iFirstVisiblePostion) && (iSelectedIndex <= iLastVisiblePosition)) {
	      				if (oneRowListItemAdapter != null) {
	      					oneRowListItemAdapter.setSelectedPosition(iSelectedIndex);
	      				} else {
	      					twoRowListItemAdapter.setSelectedPosition(iSelectedIndex);
	      				}
	      				
	      			}
	      			
	      			else {
	      				list_wordList.setSelection(iSelectedIndex);
		      			
		      			Handler selectHandler = new Handler();
		      			selectHandler.postDelayed(delayedSelectLesson, 200);
	      			}		
	      		}
	       }
	}
	
	/**
	 * Rebuilds the list adapter. Search results without translations use the one-line layout,
	 * while recent lookups and translated results use the two-line layout. Font sizes 1 and 2 pick
	 * the bigger and biggest layouts and any other value the default one; the first row is
	 * selected when the list is not empty.
	 */
	private void setListContent(int iNewFontSize) {
		Point imageSize;
		int iResId, iNormalBackgroundColor, iSelectedBackgroundColor, iDictWordListCourseNameFontSize;
		int iTableRowHeightDp, iTableRowWidthDp, iTextViewWidthDp, iLeftIdent;
		
		float density = saveActivity.getResources().getDisplayMetrics().density;
		iLeftIdent = 0;
		
		OtekLib myLib = new OtekLib(saveActivity);
		
		iTableRowWidthDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.DictWordListLayoutWidthTablet) / density);
		// The text view is 52 dp (12 + 40) narrower than the row: a 320 dp row gives 268 dp.
		iTextViewWidthDp = iTableRowWidthDp - 12 - 40;
		
    	ArrayList<HashMap<String, Object>> arrayItem = new ArrayList<HashMap<String, Object>>();
    		
    	int iTotalItem;
    	
		if (m_CurWordListType != 1 && m_arraySearchDataTranslation.size() <= 0) {
			
			iTotalItem = searchData.size();
			for (int i = 0; i < iTotalItem; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("WordItem", searchData.get(i).get_sWord());
				arrayItem.add(map);
			}
			
			switch (iNewFontSize)
			{
			case 1:
				iResId = R.layout.wordlist_item_bigger;
				iSelectedBackgroundColor = R.drawable.dictionary_rowbkground_ipad_selected_biggest;
				iNormalBackgroundColor = R.drawable.dictionary_rowbkground_ipad_biggest;
				iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBigger) / density);
				
				break;
				
			case 2:
				iResId = R.layout.wordlist_item_biggest;
				iSelectedBackgroundColor = R.drawable.dictionary_rowbkground_ipad_selected_biggest;
				iNormalBackgroundColor = R.drawable.dictionary_rowbkground_ipad_biggest;
				iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBiggest) / density);
				
				break;
				
			default:
				iResId = R.layout.wordlist_item;
				iSelectedBackgroundColor = R.drawable.dictionary_rowbkground_ipad_selected_biggest;
				iNormalBackgroundColor = R.drawable.dictionary_rowbkground_ipad_biggest;
				iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeight) / density);
				break;
			}
			
			imageSize = myLib.getImageSize(saveActivity, iNormalBackgroundColor);
			// The background image is scaled by the smaller of its height and width ratios.
			// Example: a 600 × 100 image on a 50 dp × 320 dp row gives 2.0 and 1.875, so 1.875 is
			// used.
			float imageScaleRatio = imageSize.y / (float)iTableRowHeightDp;
			float imageScaleRatioWidth = imageSize.x / (float)iTableRowWidthDp;
			if (imageScaleRatio > imageScaleRatioWidth) {
				imageScaleRatio = imageScaleRatioWidth;
			}

			oneRowListItemAdapter = new MySimpleAdapter(saveActivity,
					arrayItem, iResId,
					new String[]{"WordItem"},
					new int[]{R.id.WordItem},
					iTableRowWidthDp,
					iTableRowHeightDp,
					iTextViewWidthDp,
					iNormalBackgroundColor,
					iSelectedBackgroundColor,
					imageScaleRatio,
					iLeftIdent
					);
			
			oneRowListItemAdapter.m_ScreenWidth = m_ScreenWidth;
			
		    list_wordList.setAdapter(oneRowListItemAdapter);
		    
		    twoRowListItemAdapter = null;
		    
		} else {
			
			if (m_CurWordListType == 1) {
				iTotalItem = m_arrayLookupWord.size(); 
				for (int i = 0; i < iTotalItem; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					LookupHistoryData lookupData = m_arrayLookupWord.get(i);
					
					map.put("WordItem", lookupData.get_sWord());
					map.put("TransItem", lookupData.get_sTranslation());
					arrayItem.add(map);
				}
				
			} else {
				
				iTotalItem = searchData.size();
				
				int iTotalTranslationItem = m_arraySearchDataTranslation.size();
			
				for (int i = 0; i < iTotalItem; i++) {
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					DictionaryData dictData = searchData.get(i);
					
					map.put("WordItem", dictData.get_sWord());
					
					String sTranslation;
					if (i < iTotalTranslationItem) {
						sTranslation = m_arraySearchDataTranslation.get(i);
						
					} else {
						sTranslation = "";
					}
						
					boolean bShowOtherCourseName = false;

					// Words from another course level get "[short name]" after the translation,
					// and the same bracketed text is stored under Highlight for the adapter.
					if ((dictData.get_iCourseLevel() > 0) && (dictData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)) {
						bShowOtherCourseName = true;
					}
					
					if (bShowOtherCourseName) {
						
						String sCourseName;
						
						switch (dictData.get_iCourseLevel()) {
        			
						case 1:
							sCourseName = getString(R.string.CourseLevel1AbbrNameKey);
							break;
        				
						case 2:
							sCourseName = getString(R.string.CourseLevel2AbbrNameKey);
							break;
        				
						case 3:
							sCourseName = getString(R.string.CourseLevel3AbbrNameKey);
							break;
        				
						default:
	        				sCourseName = "";
	        				break;
						}
	        			
						if (sCourseName.length() > 0) {
        			
							sTranslation = String.format("%s  [%s]", sTranslation, sCourseName);
							map.put("Highlight", String.format("[%s]", sCourseName));
						}
					}
					
					map.put("TransItem", sTranslation);
					
					arrayItem.add(map);
				}				
			}
		
			
			switch (iNewFontSize)
			{
			case 1:
				iResId = R.layout.wordtranslist_item_bigger;
				iSelectedBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_selected_biggest;
				iNormalBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_biggest;
				iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger) / density);
				
				iDictWordListCourseNameFontSize = getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSizeBigger);
				break;
				
			case 2:
				iResId = R.layout.wordtranslist_item_biggest;
				iSelectedBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_selected_biggest;
				iNormalBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_biggest;
				iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest) / density);
				
				iDictWordListCourseNameFontSize = getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSizeBiggest);
				break;
				
			default:
				iResId = R.layout.wordtranslist_item;
				iSelectedBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_selected_biggest;
				iNormalBackgroundColor = R.drawable.dictionary_with_trans_rowbkground_ipad_biggest;
				iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight) / density);
				
				iDictWordListCourseNameFontSize = getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSize);
				break;
				
			}
			
			imageSize = myLib.getImageSize(saveActivity, iNormalBackgroundColor);
			float imageScaleRatio = imageSize.y / (float)iTableRowHeightDp;
			float imageScaleRatioWidth = imageSize.x / (float)iTableRowWidthDp;
			if (imageScaleRatio > imageScaleRatioWidth) {
				imageScaleRatio = imageScaleRatioWidth;
			}
	
			twoRowListItemAdapter = new SelectedAdapter(saveActivity,
					arrayItem, iResId,
					new String[]{"WordItem", "TransItem", "Highlight"},
					new int[]{R.id.WordItem,R.id.TransItem},
					iTableRowWidthDp,
					iTableRowHeightDp,
					iTextViewWidthDp,
					iNormalBackgroundColor,
					iSelectedBackgroundColor,
					imageScaleRatio,
					iLeftIdent
					);
			
			twoRowListItemAdapter.m_ScreenWidth = m_ScreenWidth;
			twoRowListItemAdapter.m_ScreenHeight = m_ScreenHeight;
			twoRowListItemAdapter.m_iFontSize = XYWordUtilities.m_iFontSize;
			
			// Highlight styling is set only for search results in combined-data mode.
			if (XYWordUtilities.m_bShowCombinedWordData && (m_CurWordListType != 1)) {
				twoRowListItemAdapter.setHighlightedKeyword(1, "", 0xFF18933B, iDictWordListCourseNameFontSize);
			}
			
		    list_wordList.setAdapter(twoRowListItemAdapter);
		    
		    oneRowListItemAdapter = null;
	     }
		
		if (iTotalItem > 0) {
			
			list_wordList.setSelection(0);
			
		}
	}
	
	
	/**
	 * Checks only the front entry of the back list (type 1) or of the forward list (any other
	 * type) against the word number, so only an immediate repeat is detected.
	 */
	private boolean checkIfRecordExist(int iWebHistoryType, int iWordNumber) {
		
		boolean bRetCode = false;
		
	    if (iWebHistoryType == 1 ? this.arrayBackWord.size() > 0 : this.arrayForwardWord.size() > 0)
	    {
	    	webHistoryDetails dict;
	    	
	    	if (iWebHistoryType == 1) {
	    		dict = this.arrayBackWord.get(0);
	    	} else {
	    		dict = this.arrayForwardWord.get(0);
	    	}
	    	
	    	int iWordNumber2 = dict.iWordNumber;
	    		
	    	if (iWordNumber == iWordNumber2)
	    		bRetCode = true;
	    }
	    
	    return bRetCode;
	}
	
	/**
	 * Pushes the previous word onto the back list unless it is empty or already at the front. The
	 * forward list is cleared only while m_bAccessible is set; ShowWordDetail sets it just before
	 * calling here for found, allowed words, and leaves it false for words from another course
	 * level.
	 */
	private void addWebHistory(String sWord, int iWordNumber, String sWordIndex) {

		if (sWord.length() != 0)
	    {	    	
			if (checkIfRecordExist(1, iWordNumber) == false) {

				int itemCount = this.arrayBackWord.size();
				if (itemCount >= kMaxBackWebCount) {
					this.arrayBackWord.remove(itemCount - 1);
				}

				webHistoryDetails dict = new webHistoryDetails();
				dict.sWord = sWord;
				dict.iWordNumber = iWordNumber;
				dict.sWordIndex = sWordIndex;

				this.arrayBackWord.add(0, dict);
	    	
				if (m_bAccessible) {
					this.arrayForwardWord.clear();
				}
	    	}
	    }
	}

    /**
     * Moves the word to the front of the recent list. An existing entry with the same number is
     * removed first, and if 30 entries remain, the oldest is dropped from memory and from the
     * table. Example: 30 entries plus a new word drop the last one and end at 30; a word already
     * listed ends at 30 without a drop. The table row is then written or updated.
     */
    private void updateLookupHistory(String sWord, String sTranslation, int iWordNumber)
    {
    	int iWordNumber2;
		for (int i=0; i < m_arrayLookupWord.size(); i++) {
			LookupHistoryData lookupData = m_arrayLookupWord.get(i);
			iWordNumber2 = lookupData.get_iWordNumber();
			
			if (iWordNumber == iWordNumber2) {
				m_arrayLookupWord.remove(i);
				break;
			}
		}
		
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		
		if (m_arrayLookupWord.size() >= 30) {
			LookupHistoryData lookupData = m_arrayLookupWord.get(m_arrayLookupWord.size() - 1);
			userDataAccess.removeItemFromBookmark("LookupHistory", lookupData.get_sWord(), lookupData.get_iWordNumber());
			
			m_arrayLookupWord.remove(m_arrayLookupWord.size() - 1);
		}
		
		LookupHistoryData lookupData = new LookupHistoryData();
		lookupData.set_sWord(sWord);
		lookupData.set_sTranslation(sTranslation); 
		lookupData.set_iWordNumber(iWordNumber); 
		
		m_arrayLookupWord.add(0, lookupData);
		
		userDataAccess.updateBookmarkItem("LookupHistory",
									sWord,
									sTranslation,
									iWordNumber);
    }
    
	/**
	 * Runnable that renders a detail page later; onConfigurationChanged posts it.
	 */
	class ShowDetailContentRunnable implements Runnable {
        private int iContentType;
        
        public ShowDetailContentRunnable(int iContentType)
        {
            this.iContentType = iContentType;
        }

        @Override
        public void run() {
        	showDetailContent(iContentType, false);
        }
    }
	
    /**
     * Builds the detail page. iContentType 1 is detail, 2 is derivatives and 3 is
     * synonyms/antonyms; they set m_CurDetailDataType to 1, 3 and 2. Type 1's body is built once
     * and cached in m_sWordDetailContentBody.
     */
    protected void showDetailContent(int iContentType, boolean bWordInAnotherCourseLevel) {
    	
        float density = saveActivity.getResources().getDisplayMetrics().density;
        
		OtekLib myLib = new OtekLib(saveActivity);
		StringBuilder sWebContent = new StringBuilder("");
		StringBuilder sSubHtml = new StringBuilder("");
		
		String sHtmlHead;
		String sTemplate;
		String sWordDetailLink, sDerivativeLink, sSynAntonymLink;
		
		webview.invalidate();
		
    	Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
    	// The page width is the screen width in dp minus the list's width: a 1280 dp screen with a
    	// 640 px list at density 2.0 gives 960 dp.
    	int web_width = screenSize.x - (int)(list_wordList.getWidth() / density);
		
		sHtmlHead = myLib.CreateHtmlHead(saveActivity, web_width, Integer.valueOf(-1), Integer.valueOf(XYWordUtilities.m_iFontSize),
			  Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(0), Integer.valueOf(20),
			  "templates/header-template.htm", "dictstyle", "dictionary_bkground.png", "");

		sWebContent.append(sHtmlHead);
		

		sTemplate = OtekLib.getTextFromFileInResource("templates/dict-top-template.htm", getActivity());
		
		sWordDetailLink = String.format("<a href='show:detail' class='TOPLINK'>%s</a>", getActivity().getString(R.string.WordDetailKey));
		sDerivativeLink = String.format("<a href='show:derivatives' class='TOPLINK'>%s</a>", getActivity().getString(R.string.DerivativesKey));
		sSynAntonymLink = String.format("<a href='show:symant' class='TOPLINK'>%s</a>", getActivity().getString(R.string.SynAntonymKey));

			
		// The link bar on the detail page offers derivatives and synonyms only when data exists
		// for them, the word is local and derivatives are not already part of the detail page. The
		// other two pages always link back to the detail.
		if (iContentType == 1) {
			if ((bWordInAnotherCourseLevel == false) && 
					(XYWordUtilities.bShowWordDetailWithDerivative == false))
			{
				if ((m_curWordData.get_sDerivative().length() > 0) || 
					(m_curWordData.get_sTense().length() > 0))
					sSubHtml.append(sDerivativeLink);
				
				if ((m_curWordData.get_sSynonym().length() > 0) ||
					(m_curWordData.get_sAntonym().length() > 0)) {
					if (sSubHtml.toString().length() > 0)
						sSubHtml.append("&nbsp;&nbsp;");
							
					sSubHtml.append(sSynAntonymLink);
				}
			}
		}

		if (iContentType == 2) {
			sSubHtml.append(sWordDetailLink);

			if ((m_curWordData.get_sSynonym().length() > 0) ||
				(m_curWordData.get_sAntonym().length() > 0)) {
				if (sSubHtml.toString().length() > 0)
					sSubHtml.append("&nbsp;&nbsp;");
						
				sSubHtml.append(sSynAntonymLink);
			}
		}
		
		if (iContentType == 3) {
			sSubHtml.append(sWordDetailLink);
			
			if ((m_curWordData.get_sDerivative().length() > 0) || 
				(m_curWordData.get_sTense().length() > 0)) { 
				sSubHtml.append("&nbsp;&nbsp;");
				sSubHtml.append(sDerivativeLink);
			}
		}
		
		
		// The top template is added only when at least one link was produced.
		if (sSubHtml.length() > 0) {
			sTemplate = sTemplate.replace("%links", sSubHtml);
			sWebContent.append(sTemplate);
		}
		
		if (iContentType == 1) {

			// The body is built only when the cache is empty. arrayReadIndex is cleared here and
			// refilled by generateWordDetailHtml, so the read-all playlist follows the detail page
			// and the other pages leave it alone; for a word from another course level it stays
			// empty.
			if (m_sWordDetailContentBody.length() <= 0) {
				arrayReadIndex.clear();
				
				boolean bAccessible = true;
	
	            XYWordUtilities myUtilities = new XYWordUtilities();       
	            
	            if (bWordInAnotherCourseLevel) {
	            	
			        m_sWordDetailContentBody = myUtilities.generateHtmlForWordInOtherCourseLevel(saveActivity,
			        		m_curWordData,
			        		0,
			        		1);
			        
					
				} else {
		            
					// In the free version, a word in a disabled subgroup is rendered as not
					// accessible.
					if (false == XYWordUtilities.m_bIsFullVersion) 	{
		                if ((m_curWordData.get_iSubGroup() >= XYWordUtilities.m_iStartDisabledSubgroupID)) {
		                	bAccessible = false;
		                }	
		            }
		        			

		            m_sWordDetailContentBody = myUtilities.generateWordDetailHtml(saveActivity, m_curWordData,
		            		m_bWordInBookmark, 
		            		true,
		            		true,
		            		arrayReadIndex,
		            		0,
		            		2,
		            		bAccessible,
		            		XYWordUtilities.bShowWordDetailWithDerivative,
		            		false,
		            		-1,
		            		m_sRootDescription, 
		            		XYWordUtilities.m_bReadWordTranslation, 
		            		XYWordUtilities.m_bPhonetIncludeSyllable, 
		            		XYWordUtilities.m_bSupportMyNode);
		        }
			}
			
			
			sWebContent.append(m_sWordDetailContentBody);
			m_CurDetailDataType = 1;
		}
		
		if (iContentType == 2) {
			// Tense forms are separated by "||" in the data and shown one per line.
			if (m_curWordData.get_sTense().length() > 0)
				sWebContent.append("<span class=\"icon_show\">" + getActivity().getString(R.string.TenseKey) + "</span><br/><span class=\"derivatives\">"
						+ m_curWordData.get_sTense().replace("||", "<br/>") + "</span><br/>");
			if (m_curWordData.get_sDerivative().length() > 0)
				sWebContent.append(new XYWordUtilities().generateDerivativesSubHtml(saveActivity, m_curWordData.get_sDerivative(), 2));
			m_CurDetailDataType = 3;
		}
		
		if (iContentType == 3) {
			sWebContent.append(new XYWordUtilities().generateSynonymAntonymSubHtml(saveActivity, m_curWordData.get_sSynonym(), m_curWordData.get_sAntonym(), 2));
			m_CurDetailDataType = 2;
		}

		sWebContent.append("</body></html>");
    	
        webview.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(), "text/html", "utf-8", null);
        
	}

	/**
	 * Carries every ShowWordDetail argument so the call can be posted with a delay.
	 */
	class ShowWordDetailRunnable implements Runnable {
        private String sWord;
        private int iWordNumber;
        private String sWordIndex;
        private boolean bAddWebHistory;
        private int iReadAllAfterShow;
        private int iAnimation;
    	private int	iWordInOtherCourseLevel;
        
        public ShowWordDetailRunnable(String sWord, int iWordNumber, String sWordIndex, boolean bAddWebHistory, int iReadAllAfterShow, int iAnimation, int iWordInOtherCourseLevel)
        {
            this.sWord = sWord;
            this.iWordNumber = iWordNumber;
            this.sWordIndex = sWordIndex;
            this.bAddWebHistory = bAddWebHistory;
            this.iReadAllAfterShow = iReadAllAfterShow;
            this.iAnimation = iAnimation;
            this.iWordInOtherCourseLevel = iWordInOtherCourseLevel;
        }

        @Override
        public void run() {
        	ShowWordDetail(sWord, iWordNumber, sWordIndex, bAddWebHistory, iReadAllAfterShow, iAnimation, iWordInOtherCourseLevel);
        }
    }
	
    
	/**
	 * Central lookup. iWordNumber -1 reads by text and any other value reads by number, while a
	 * positive iWordInOtherCourseLevel skips the database and renders the word from the given
	 * fields. iAnimation 1 and 2 slide the page in from the left or the right, and
	 * iReadAllAfterShow 1 schedules read-all while 2 schedules the combined sound. Afterwards
	 * history, bookmark state and buttons are updated.
	 */
	private void ShowWordDetail(String sWord, int iWordNumber, String sWordIndex, boolean bAddWebHistory, int iReadAllAfterShow, int iAnimation, int iWordInOtherCourseLevel) {

		stopAllAudioActions(true);
		
		String sPrevLookupWord = "";
		String sPrevLookupWordIndex = "";
		int iPrevLookupWordNumber = 0;
		
		// The previous word is captured before m_curWordData is overwritten, and only when it was
		// accessible. Otherwise the empty values keep addWebHistory from recording it.
		if (m_bAccessible) {
			sPrevLookupWord = m_curWordData.get_sWord();
			iPrevLookupWordNumber = m_curWordData.get_iWordNumber();
			sPrevLookupWordIndex = m_sWordIndex;
		}

		if (iAnimation == 2) {
			Animation anim1 = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_right);
			webview.startAnimation(anim1);
			
		} else if (iAnimation == 1) {
			
			Animation anim1 = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.slide_in_left);
			webview.startAnimation(anim1);
		}

		// Clearing the caches forces showDetailContent and clickSimilarWord to rebuild for the new
		// word.
		m_sWordDetailContentBody = "";
		m_sSimilarWordContentBody = "";
		m_sRootDescription = "";
		m_curWordData.set_iKnowStatus(0);
		
		boolean bWordDataFound = false;
		m_bAccessible = false;
		m_bPreparingDisplayData = true;

		XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
		
		// For another course level only the word, index, number, level and row id are set; every
		// other field keeps the value the previous word left.
		if (iWordInOtherCourseLevel > 0) {
			m_curWordData.set_sWord(sWord);
			if (sWordIndex.length() > 0) {
				m_curWordData.set_iWordIndex(Integer.parseInt(sWordIndex));
			}
			
			m_curWordData.set_iWordNumber(iWordNumber);
			m_curWordData.set_iCourseLevel(iWordInOtherCourseLevel);
			
			if (sWordIndex.length() > 0) {
				m_curWordData.set_rowid(Integer.parseInt(sWordIndex));
			}
			
		} else {
			
			if (iWordNumber == -1) {
				if (myDataAccess.readWordDataByWord(sWord, m_curWordData, XYWordUtilities.m_iPhonetType, 2) != -1) {
					bWordDataFound = true;
				}
				
			} else {
				if (myDataAccess.readWordData(iWordNumber, m_curWordData, XYWordUtilities.m_iPhonetType, 2) != -1) {
					bWordDataFound = true;
				} 
			}
			
			if (bWordDataFound) {
				
				// Comparison data, when present, is replaced by the resolved comparison text.
				if (m_curWordData.get_sComparison().length() > 0)  {
					
					String sComparisonData = myDataAccess.getWordsComparisonData(m_curWordData.get_sComparison());
					m_curWordData.set_sComparison(sComparisonData);
				}
	
				// Table data of 1 to 49 characters is treated as a key and replaced by the
				// looked-up table; longer text is kept as is.
				if ((m_curWordData.get_sTableData().length() > 0) && (m_curWordData.get_sTableData().length() < 50))  {

					String sTableData = myDataAccess.getWordTableData(m_curWordData.get_sTableData());
					m_curWordData.set_sTableData(sTableData);
				}
	
				if (XYWordUtilities.m_bWordDetailHasRootDescription) {
					
					SubGroupData subGroupData = new SubGroupData();
					myDataAccess.readSubgroupData(m_curWordData.get_iSubGroup(), subGroupData);
					m_sRootDescription = subGroupData.get_sDetail();
				}
				
			}
		}

		if (iWordInOtherCourseLevel > 0) {
			m_sWordIndex = String.format("%d", m_curWordData.get_iWordIndex());
			showDetailContent(1, true);

		} else {
        
			if (bWordDataFound) {
				
				// The index follows the list ordering in use, so prev/next and similar words walk
				// the same order as the list.
				if (XYWordUtilities.m_bShowCombinedWordData) {
					XYWordDataAccess myDataAccess1 = new XYWordDataAccess(saveActivity);
					int iWordIndex = myDataAccess1.getWordIndexFromCombinedWordDataOrder(XYWordUtilities.m_iCourseLevel, m_curWordData.get_iWordNumber());
					m_sWordIndex = String.format("%d", iWordIndex);
					
				} else {
					m_sWordIndex = String.format("%d", m_curWordData.get_rowid());
				}
	
				List<Integer> arrayWordNumber = new ArrayList<Integer>();
				List<MemorizeWordData> arrayFilteredWord = new ArrayList<MemorizeWordData>();
				
				arrayWordNumber.add(m_curWordData.get_iWordNumber());
				
				UserDataAccess  userDataAccess = new UserDataAccess(saveActivity);
				// Marks the word as known when the memorize filter with status 1 returns it.
				userDataAccess.filterWordsWithMemorizeStatus(arrayWordNumber, 1, arrayFilteredWord);
				
				if (arrayFilteredWord.size() > 0)
					m_curWordData.set_iKnowStatus(1);
				
				if (userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), m_curWordData.get_sWord(), m_curWordData.get_iWordNumber()) > 0)
					m_bWordInBookmark = true;
				else
					m_bWordInBookmark = false;

        	
				// The note comes from the separate MyDatas.sqlite database.
				if (XYWordUtilities.m_bSupportMyNode) {
					UserDataAccess  userDataAccessMyNote = new UserDataAccess(saveActivity, "MyDatas.sqlite");
					
					MyNoteData noteData = new MyNoteData();
					userDataAccessMyNote.readMyNoteData(m_curWordData.get_iWordNumber(), noteData);
            	
					m_curWordData.set_sMyNote(noteData.sNote);
            	}

				showDetailContent(1, false);
	
				displayWord = m_curWordData.get_sWord();
				displayTrans = m_curWordData.get_sTranslation();

				m_sCurLookupWord = m_curWordData.get_sWord();
			}
		}
        
        switchToWebLayout();

        if (iWordInOtherCourseLevel > 0) {
			
			if (bAddWebHistory) {
				addWebHistory(sPrevLookupWord, iPrevLookupWordNumber, sPrevLookupWordIndex);
			}
			
        	btnSimilarWord.setEnabled(true);
			
		} else {
			if (bWordDataFound) {
	
				m_bAccessible = true;
				
		    	if (XYWordUtilities.m_bIsFullVersion == false) {
	                if ((m_curWordData.get_iSubGroup() >= XYWordUtilities.m_iStartDisabledSubgroupID)) {
	                	m_bAccessible = false;
	                }	
	            }
				
				if (bAddWebHistory) {
					addWebHistory(sPrevLookupWord, iPrevLookupWordNumber, sPrevLookupWordIndex);
				}
				
				// Only words the user picked directly, and that are accessible, enter recent
				// lookups.
				if ((m_bShowByPrevNextButton == false) && (m_bAccessible)) {
					
    				updateLookupHistory(m_curWordData.get_sWord(), 
    									m_curWordData.get_sBriefTranslation(),
    									m_curWordData.get_iWordNumber());
    				
        			if (m_CurWordListType == 1) {
        				setListContent(XYWordUtilities.m_iFontSize);
        			}
				}
				
				// Read-all starts one second after the page loads, but only if the playlist is not
				// empty. The combined sound starts after m_readAllTimeDelay plus 500 ms, but only
				// if the word has one.
				if (iReadAllAfterShow != 0) {
					if (iReadAllAfterShow == 1) {
						if (arrayReadIndex.size() > 0) {
							if (mDelayedReadAllHandler != null) {
								mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
								mDelayedReadAllHandler = null;
							}
							mDelayedReadAllHandler = new Handler();
							mDelayedReadAllHandler.postDelayed(delayedReadAll, 1000);
						}
					
					} else {
						if (m_curWordData.get_sCombinedWordSound().length() > 0) {
							if (mDelayedReadAll_ExplainHandler != null) {
								mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
								mDelayedReadAll_ExplainHandler = null;
							}
							mDelayedReadAll_ExplainHandler = new Handler();
							mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay + 500L);
						}
					}
				}
	    	
	    	    btnSimilarWord.setEnabled(true);
	    	} else {
	
	    		// When the word is not found, similar words are disabled and the web view is not
	    		// reloaded.
	    		btnSimilarWord.setEnabled(false);
	    	}
		}

    	// Whatever the outcome, the detail button is marked and the flags set at the start are
    	// reset.
    	m_CurDetailDataType = 1;
		btnDetails.setSelected(true);
		btnSimilarWord.setSelected(false);
		
		// m_sCurLookupWord ends as displayWord, which changes only for found local words.
		m_sCurLookupWord = displayWord;
		updateDirectionButtonStatus();
		
		m_bPreparingDisplayData = false;
		m_bShowByPrevNextButton = false;

	}

    /**
     * Uses the same row-to-word logic as the list click listener, but for a given row and without
     * touching the adapter; onCreateView calls it with row 0.
     */
    private void lookupSelectedWord(int iSelectedRow)
    {
    	int iWordNumber = -1;
    	int	iWordInOtherCourseLevel = -1;
    	
    	String sWord = "";
    	String sWordIndex = "";
		
		hideSoftKeyboard();
		
		boolean bPickWordInRecentSearch = true;
		if ((m_CurWordListType != 1) && (searchData.size() > 0))
			bPickWordInRecentSearch = false;
		
		if (bPickWordInRecentSearch) {
			
			if (iSelectedRow < m_arrayLookupWord.size()) {
				LookupHistoryData lookupData = m_arrayLookupWord.get(iSelectedRow);
				sWord = lookupData.get_sWord();
				iWordNumber = lookupData.get_iWordNumber();
			}
		} else {
		
			if (iSelectedRow < searchData.size() &&
					iSelectedRow < searchData.size()) {
				
				DictionaryData dictData = searchData.get(iSelectedRow);

				sWord = dictData.get_sWord();
				iWordNumber = dictData.get_iWordNumber();
				sWordIndex = String.format("%d" ,dictData.get_rowid());
        		
        		if ((dictData.get_iCourseLevel() != 0) && (dictData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)) {
        			iWordInOtherCourseLevel = dictData.get_iCourseLevel();
        		}
			}
		}
		
		if (sWord.length() > 0) {
			ShowWordDetailRunnable delayedShowWordDetail = new ShowWordDetailRunnable(sWord, iWordNumber, sWordIndex, true, 0, 0, iWordInOtherCourseLevel);
			new Handler().postDelayed(delayedShowWordDetail, 100);

			if (m_CurWordListType == 1) {
				setListContent(XYWordUtilities.m_iFontSize);
			}
		}
    }

	/**
	 * Prompts to buy the external dictionary app whose package name is held in XYWordUtilities; it
	 * is shown when selected text cannot be passed to that app.
	 */
	private void showBuyTranswhizMessage() {
		
		
		String sMessage = saveActivity.getString(R.string.IfPurchaseTranswhizNowKey);
		  
		  android.support.v7.app.AlertDialog.Builder promptAsk = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
		  promptAsk.setMessage(sMessage);
		  promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey),  new DialogInterface.OnClickListener() {   
			  public void onClick(final DialogInterface dialog,  int i) {
				    
				  OtekLib myLib = new OtekLib(saveActivity);
				  myLib.purchaseFullVersion(saveActivity,  XYWordUtilities.m_sTranswhizPackageName);
		       }  
		  });
		  promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey),  new DialogInterface.OnClickListener() {   
			  public void onClick(final DialogInterface dialog,  int i) {
				  
			  }});
		  promptAsk.show();    

	}

    
    /**
     * Receives messages from the host and the background service. The two completion actions stop
     * audio and may auto-advance with mode 2 (explain) or 1 (read-all). The table action
     * highlights and scrolls. getSelectText sends the page's selected text to an external
     * dictionary.
     */
    @Override
	public void passData(String src_fragment, String traget_fragment, String action, String data,
			Bundle bundle) {
		if (action.equals("OnCompletionReadAllExplainListener")) {
			
			stopAllAudioActions(true);
			if (XYWordUtilities.m_bAutoPlayNext) {
				goNextWord(2);
			}
		}
		
		if (action.equals("OnCompletionListener")) {
			
			stopAllAudioActions(true);
			if (XYWordUtilities.m_bAutoPlayNext) {
				goNextWord(1);
			}
		}
		
		if (action.equals("HighlighAndScrollToTable")) {
			String sTableID = bundle.getString("TableID");
			
			highlightSentence(sTableID);
			scrollToTable(sTableID, 0);
		}
		
		
		if (action.equals("getSelectText")) {
					webview.getSettings().setJavaScriptEnabled(true);
					webview.evaluateJavascript("(function(){return window.getSelection().toString()})()",  
					        new ValueCallback<String>() {  
					            @Override  
					            public void onReceiveValue(String value) {  
					                if (value != null && value.length() > 0) {  
					                	// the result comes back as a quoted JSON string
					                	String sText = value.trim(); 
					                	if (sText.length() > 0 && sText.charAt(0) == '"'){
					                		sText = sText.substring(1);
					                	}
					                	if (sText.length() > 0 && sText.charAt(sText.length() - 1) == '"'){
					                		sText = sText.substring(0, sText.length() - 1);
					                	}
					                	
					                	if (sText.length() > 0) {
						                	int iTransLanguage;
						                	// The first character picks the language code. At 128
						                	// or above it is 3, or 4 when the display language is
						                	// 3; below 128 it is 1, or 2 when the display language
						                	// is 3.
						                	if (sText.charAt(0) >= 128) {
						                		if (XYWordUtilities.iDisplayLanguage == 3)
						                			iTransLanguage = 4;
						                		else
						                			iTransLanguage = 3;
						                	} else {
						                		if (XYWordUtilities.iDisplayLanguage == 3)
						                			iTransLanguage = 2;
						                		else
						                			iTransLanguage = 1;
						                	}
						                	
						                	XYWordUtilities myUtilities = new XYWordUtilities();
											// When the call returns false, the purchase prompt for
											// that dictionary app is shown.
											if (myUtilities.CallTranswhizDict(saveActivity, sText, iTransLanguage) == false) {
												showBuyTranswhizMessage();
											}
					                	}
					                }  
					            }  
					        });  
		}
    }
   }
