package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the tablet lesson detail screen with two modes, normal read-along and shadowing
 * (play original, record, play back). It receives events from the background music service and
 * other fragments through passData.
 */
public class ContentDetailTabletFragment extends Fragment implements DataPassListener{
	
	int m_iCurLessonType; //0 Picture and Word, 1 Picture and Sentence, 2 Book Reading, 3 Rhyme, 4 Consonant/Vowel Explanation, 5 Sound/Rhyme/Letter Explanation;
	int m_iCurSelectedRow;//list selected row
	boolean m_bPlayLoop; //whether play whole unit or select lesson
	int m_iRecordTime;//recording time
	int m_iCurSentIndex;//playing sentence sentence array sub index
	
	int m_iNormalModeReadAudioType; //0: none, 1: play current sentence, 2:play whole array
	int m_iUpdateTimerType; //1 play original audio; 2 play recorded audio; 3: recording
	
	int m_iShadowModeStatus;  
	int m_iShadowModePlayAudioType; //0: none, 1: play original audio as guide 2:play recorded audio
	int m_iWordSentReadingTimes;
	int m_iUnitReadintTimes;
	int m_nNextReadIndex;
	    
	Activity saveActivity;
	List<String> arrayReadIndex;
	
    private Runnable delayedEnterShadowMode;
    private Handler mDelayedEnterShadowModeHandler;
    
    private Runnable delayedReadAll;
    private Handler mDelayedReadAllHandler;
	
    private Runnable delayedRead;
    private Handler mDelayedReadHandler;
    
    private Runnable delayedHidePrompt;
    private Handler mDelayedHidePromptHandler;
    
    private Handler updateTimerHandler;
    private Runnable updateTimerThread;
    
    private MediaPlayer.OnCompletionListener finishPlaying;
    
    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
    	new Utilities();
    	if(action.equalsIgnoreCase("REFRESH_VIEW"))
    	{
    		setListContent(false); 
    		setListSelection(m_iCurSelectedRow);
    	}
     
    	// The bundle must carry WordID and TableID as non-null strings, even when empty, because
    	// length() is called on both. An empty string skips that step.
    	if(action.equals("HighlighAndScrollToTable"))
    	{		
    		String sWordID = bundle.getString("WordID");
			String sTableID = bundle.getString("TableID");
    		m_iCurSentIndex = bundle.getInt("ReadIndex");

    		if(data.length() > 0)
    		{

    		}
    		if(sWordID.length() > 0)
        	{
        		highlightSentence(sWordID);
        	}

    		if(sTableID.length() > 0)
        	{
            	scrollToTable(sTableID, 0);
        	}
    	}
    	
    	// Sent when a background-played array finishes. After stopping, the current lesson type
    	// decides whether the same content is clicked again or the next lesson is opened, and then
    	// read-all is restarted after the configured delay plus 500 ms.
    	if(action.equals("OnCompletionListener"))
    	{
    		stopAllAudioActions(true);
   
			Boolean bProceedToNext = false;
    		if(m_iCurLessonType < 4) //picture/sentence/book/rhyme
    		{

    			switch(m_iCurLessonType)
    			{
    			case 0:
    				doClickWordView();
    				break; 
    			case 1:
    				if(btnSpecialSpellingView.getVisibility() == View.VISIBLE)
    					doClickSpecialSpellingView();
    				else 
    					doClickSentenceView();	
    				break;
    			case 2:
    				doClickSentenceView();
    				break;
    			case 3:
    				doClickRhymeView();
    				break;	
    			}
        		// Lesson types 0 to 3 always re-run, whatever the auto flags are set to.
        		bProceedToNext = true;	
    		}
    		else if(Utilities.m_bAutoRecyclePlay)//4:Consonant/Vowel Explanation; 5:Sound/Rhyme/Letter Explanation;
    		{
    			doClickExplainView();
    			bProceedToNext = true;
    		}
    		else if(Utilities.m_bAutoPlayNext)
    		{
    			// A next lesson is read only when doGoNextLesson returns 0; any other result
    			// leaves playback stopped.
    			if(doGoNextLesson() == 0)
    				bProceedToNext = true;
    		}
    		
    		if(bProceedToNext)
    		{
        		// Any pending read-all post is removed first, so a second completion event cannot
        		// queue two read-all runs.
        		if(mDelayedReadAllHandler != null)
        		{
        			mDelayedReadAllHandler.removeCallbacks(delayedReadAll); 
        			mDelayedReadAllHandler = null;
        		}		
        		mDelayedReadAllHandler = new Handler();			
        		mDelayedReadAllHandler.postDelayed(delayedReadAll, Utilities.m_readAllTimeDelay + 500L);
    		}

    	}
    }

    private void highlightSentence(String sIndicatorID)
    {
    	webView.loadUrl("javascript:hideindicator();");
		// The id is embedded inside double quotes in the JavaScript call, so an id containing a
		// quote would break the call.
		String ss = String.format("javascript:showindicator(\"%s\");", sIndicatorID);
		webView.loadUrl(ss);
    }
    
	private void scrollToTable(String sTableID, int iAdjustOffset)
	{
		// The table id is passed twice because the page function takes two id arguments before the
		// offset.
		String ss = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sTableID, sTableID, iAdjustOffset);
		webView.loadUrl(ss);
	}
	
	
	/**
	 * Widens the prompt label to fit its text, with a floor of 220. The measured pixel width is
	 * passed through the dp-to-px conversion as if it were dp. For example, text measuring 300
	 * becomes convDpToPx(300).
	 */
	private void showPrompt(String sMessage)
	{
		labelPrompt.setText(sMessage);

		Rect bounds = new Rect();
    	labelPrompt.getPaint().getTextBounds(labelPrompt.getText().toString(), 0, labelPrompt.getText().length(), bounds);
        int expectedLabelSizeWidth = bounds.width();
        if(expectedLabelSizeWidth < 220)
        	expectedLabelSizeWidth = 220;
    	labelPrompt.setWidth(OtekLib.convDpToPx(saveActivity, expectedLabelSizeWidth));
    	
    	
    	labelPrompt.setVisibility(View.VISIBLE);
	}
	
	RelativeLayout normalModeView;
	RelativeLayout shadowingModeView;
	
	GestureWebView webView;
	
	TextView labelPrompt;
	Button btnSpecialSpellingView;
	
	Button btnRead;
	Button btnReadAll;
	
	Button btnPlayOriginal;
	Button btnPlayRecord;
	Button btnRecord;
	
	/**
	 * Posted runnables that carry the target row or table into a later UI-thread call.
	 */
	class SetListSelectionRunnable implements Runnable
	{		
		private int iSelectedRow;
		
		public SetListSelectionRunnable(int iSelectedRow) 
		{ 
			this.iSelectedRow = iSelectedRow; 
		}

		@Override 
		public void run() 
		{ 
			setListSelection(iSelectedRow);
		}
	}
		
	class ScrollToTableRunnable implements Runnable
	{		
		private String sTableID;
		public ScrollToTableRunnable(String sTableID) 
		{ 
			this.sTableID = sTableID; 
		}

		@Override 
		public void run() 
		{ 
			scrollToTable(sTableID, 0);
		}
	}
	

    
    /**
     * Starts reading the whole array from m_iCurSentIndex. An out-of-range index restarts at 0.
     * Each entry is "voice^^wordID^^tableID", and the word and table parts are optional. With
     * background play on, the service takes a copy of the list and drives the sequence. Otherwise
     * the first voice is loaded and delayedRead fires after 500 ms. Does nothing when the list is
     * empty.
     */
    private void doReadAll()
    {
    	
    	String sVoiceID;
    	String sWordID;
    	String sTableID;
    	long timeDelay;
    	
		if(arrayReadIndex.size() > 0)
		{
			if(m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size())
				m_iCurSentIndex = 0;
			
			// Stopping clears the keep-screen-on flag, so the flag is added again below after
			// playback is set up.
			stopAllAudioActions(true);

			btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));

	    	String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(m_iCurSentIndex), "^^");
			sWordID = "";
			sTableID = "";
			sVoiceID = listItem[0];
			
			if(listItem.length > 1)
				sWordID = listItem[1];
			if(listItem.length > 2)
				sTableID = listItem[2];
			
			if(sWordID.length() > 0)
	    	{
	    		highlightSentence(sWordID);
	    	}
			if(sTableID.length() > 0)
	    	{
	    		scrollToTable(sTableID, 0);
	    	}
	    	
	    	if(Utilities.m_bBackgroundPlay)
	    		Utilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex), 0, m_iCurSentIndex, m_bPlayLoop, this);
	    	else
	    	{
	    		timeDelay = 500;
	    		// delayedRead uses this as the index of the item it is about to read.
	    		m_nNextReadIndex = m_iCurSentIndex;
	    		readAndSetVoiceFile(sVoiceID, timeDelay);
	    		if(mDelayedReadHandler != null)
				{
					mDelayedReadHandler.removeCallbacks(delayedRead); 
					mDelayedReadHandler = null;
				}		
				mDelayedReadHandler = new Handler();
				mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
	    	}
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
			// Must be set after stopAllAudioActions, which resets it to 0.
			m_iNormalModeReadAudioType = 2;
		}
    }    
    
    

    /**
     * Acts as a toggle: while read-all is playing it stops. Otherwise, when at or past the last
     * entry, it starts again from the first.
     */
    private void doClickReadAll()
    {
    	if(m_iNormalModeReadAudioType == 2)
    		stopAllAudioActions(true);
    	else
    	{
    		stopAllAudioActions(true);
    		
    		if(m_iCurSentIndex >= arrayReadIndex.size() - 1)
    			m_iCurSentIndex = 0;
    		
    		doReadAll();
    	}
    }
  
    /**
     * Cancels every shadow-mode timer and the delayed auto-enter, stops playback and recording,
     * and resets the three shadow buttons. It returns early once the fragment is detached, because
     * getActivity() would be null.
     */
    private void stopAllShadowAudioActions()
    {
    	
		if(getActivity() == null || getActivity().getWindow() == null)
			return;

		if(mDelayedHidePromptHandler != null)
		{
			mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt); 
			mDelayedHidePromptHandler = null;
		}
		if(updateTimerHandler != null)
		{
			updateTimerHandler.removeCallbacks(updateTimerThread); 
			updateTimerHandler = null;
		}
		if(mDelayedEnterShadowModeHandler != null)
		{
			mDelayedEnterShadowModeHandler.removeCallbacks(delayedEnterShadowMode); 
			mDelayedEnterShadowModeHandler = null;
		}
		
		Utilities.stopAudio();
		Utilities.StopRecord();
		
		labelPrompt.setVisibility(View.INVISIBLE);
		
		btnPlayOriginal.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_play_original_ipad));
		btnPlayRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_play_record_ipad));
		btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_record_ipad));
		
		m_iShadowModePlayAudioType = 0;
    }
    
    /**
     * Resets normal-mode state: cancels pending reads, optionally stops the service's audio, and
     * sets the read type to 0 and the next index to -1. The background-service stop is skipped
     * when the service is null.
     */
    private void stopAllAudioActions(boolean bAlsoStopBackgroundAudio)
    {

		if(getActivity() == null || getActivity().getWindow() == null)
			return;
		
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		if(mDelayedReadHandler != null)
		{
			mDelayedReadHandler.removeCallbacks(delayedRead); 
			mDelayedReadHandler = null;
		}
		
		if(mDelayedReadAllHandler != null)
		{
			mDelayedReadAllHandler.removeCallbacks(delayedReadAll); 
			mDelayedReadAllHandler = null;
		}	
		
		if(bAlsoStopBackgroundAudio)
		{
			if(Utilities.playMusicService != null)
				Utilities.playMusicService.stopAllAudioActions();
		}

				
		Utilities.stopAudio();
		Utilities.StopRecord();
		
		m_iNormalModeReadAudioType = 0;
		m_nNextReadIndex = -1;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
		
		
		// Buttons may not be inflated yet. btnRead stands in as the check for both.
		if(btnRead != null)
		{
			btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_read_ipad));
			btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_read_all_ipad));
		}
    }
    
    /**
     * Leaves shadow mode if it is showing, restoring the normal view. Otherwise it stops normal
     * playback.
     */
    private void stopNormalAndShadowAudioFunction()
    {

		if(getActivity() == null || getActivity().getWindow() == null)
			return;
		if(shadowingModeView == null)
			return;
		if(shadowingModeView.getVisibility() != View.VISIBLE)
		{
			stopAllAudioActions(true);
		}
		else
		{
			stopAllShadowAudioActions();
			normalModeView.setVisibility(View.VISIBLE);
			shadowingModeView.setVisibility(View.INVISIBLE);
		}
    }
    
    /**
     * Plays the current entry's original audio immediately (delay 0) as a shadow guide, and starts
     * the 1-second elapsed-time prompt. The next shadow status depends on the previous one: 1→2,
     * 4→5, anything else→6.
     */
    private void doPlayOriginal(int iPrevPlayStatus)
    {
    	
    	String sWordID;
    	String sTableID;
    	
		if(arrayReadIndex.size() > 0)
		{
			if(m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size())
				m_iCurSentIndex = 0;

			sWordID = "";
			sTableID = "";
	    	String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(m_iCurSentIndex), "^^");
			String sVoiceID = listItem[0];
			if(listItem.length > 1)
				sWordID = listItem[1];
			if(listItem.length > 2)
				sTableID = listItem[2];
			
			if(sWordID.length() > 0)
	    	{
	    		highlightSentence(sWordID);
	    	}

			if(sTableID.length() > 0)
	    	{
	    		scrollToTable(sTableID, 0);
	    	}
	
			long timeDelay = 0;
			readAndSetVoiceFile(sVoiceID, timeDelay);
	    	Utilities.setAudioCompletionListener(finishPlaying);
	    	Utilities.playAudio();
	    	btnPlayOriginal.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
	    	m_iShadowModePlayAudioType = 1;
	    	
			m_iRecordTime = 0;
			String ss = getResources().getString(R.string.PlayOriginalAudioKey);
			
	    	// Elapsed time as m:ss, for example 75 seconds shows "1:15".
	    	ss = String.format("%s %d:%02d", ss, m_iRecordTime / 60, m_iRecordTime % 60);
	    	showPrompt(ss);
			
			if(updateTimerHandler != null)
			{
				updateTimerHandler.removeCallbacks(updateTimerThread); 
				updateTimerHandler = null;
			}
			m_iUpdateTimerType= 1;// 1 play original audio; 2 play recorded audio; 3: recording
			updateTimerHandler = new Handler();
			updateTimerHandler.postDelayed(updateTimerThread, 1000);

			

			if(iPrevPlayStatus == 1)
				m_iShadowModeStatus = 2;
			else if(iPrevPlayStatus == 4)
				m_iShadowModeStatus = 5; 
			else
				m_iShadowModeStatus = 6;
		}
    }
    
    /**
     * Plays back the recorded file after a 500 ms delay. Previous state 3 or 5 leads to 4,
     * anything else to 7. If the file cannot be set, only a toast is shown and the state is
     * unchanged.
     */
    private void doPlayRecorded(int iPrevPlayState)
    {

		if(Utilities.setVoiceFile(saveActivity, "recorded_word_file.caf", false))
		{
			Utilities.setAudioCompletionListener(finishPlaying);
			
	    	if(mDelayedReadHandler != null)
			{
				mDelayedReadHandler.removeCallbacks(delayedRead); 
				mDelayedReadHandler = null;
			}
			
			mDelayedReadHandler = new Handler();			
			mDelayedReadHandler.postDelayed(delayedRead, 500);

			m_iShadowModePlayAudioType = 2;
	    	btnPlayRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
		
			m_iRecordTime = 0;
			String ss = getResources().getString(R.string.PlayRecordAudioKey);
	    	ss = String.format("%s %d:%02d", ss, m_iRecordTime / 60, m_iRecordTime % 60);
	    	showPrompt(ss);
	    	
			if(updateTimerHandler != null)
			{
				updateTimerHandler.removeCallbacks(updateTimerThread); 
				updateTimerHandler = null;
			}
			m_iUpdateTimerType= 2;// 1 play original audio; 2 play recorded audio; 3: recording
			updateTimerHandler = new Handler();
			updateTimerHandler.postDelayed(updateTimerThread, 1000);
	    	
			if(iPrevPlayState == 3)
				m_iShadowModeStatus = 4;
			else if(iPrevPlayState == 5)
				m_iShadowModeStatus = 4;
			else
				m_iShadowModeStatus = 7;
		}
		else
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.NoRecordedFileKey), Toast.LENGTH_SHORT).show();

		}
    }
    
    /**
     * Shows the shadow view and a prompt that hides after 2 s. The delayed shadow-mode entry runs
     * at 3 s, after the prompt is gone.
     */
    private void doEnterShadowMode()
    {
    	normalModeView.setVisibility(View.INVISIBLE);
		shadowingModeView.setVisibility(View.VISIBLE);

		showPrompt(getResources().getString(R.string.OpenShadowModeKey));

		if(mDelayedHidePromptHandler != null)
		{
			mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt); 
			mDelayedHidePromptHandler = null;
		}
		mDelayedHidePromptHandler = new Handler();			
		mDelayedHidePromptHandler.postDelayed(delayedHidePrompt, 2 * 1000);
		mDelayedEnterShadowModeHandler = new Handler();			
		mDelayedEnterShadowModeHandler.postDelayed(delayedEnterShadowMode, 3 * 1000);
    }

    /**
     * Toggle for reading the current sentence only: stops if already reading one sentence.
     * Otherwise it plays the entry at m_iCurSentIndex after 500 ms.
     */
    private void doClickReadCurSentence()
    {
    	String sWordID;
    	String sTableID;
    	
    	if(m_iNormalModeReadAudioType == 1)
    	{
    		stopAllAudioActions(true);
    	}
		else
		{
			if(arrayReadIndex.size() > 0)
			{
				stopAllAudioActions(true);
				if(m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size())
					m_iCurSentIndex = 0;

				sWordID = "";
				sTableID = "";
		    	String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(m_iCurSentIndex), "^^");
				String sVoiceID = listItem[0];
				
				if(listItem.length > 1)
					sWordID = listItem[1];
				if(listItem.length > 2)
					sTableID = listItem[2];

				if(sWordID.length() > 0)
		    	{
		    		highlightSentence(sWordID);
		    	}
				if(sTableID.length() > 0)
		    	{
		    		scrollToTable(sTableID, 0);
		    	}

				long timeDelay = 500;
				readAndSetVoiceFile(sVoiceID, timeDelay);
				if(mDelayedReadHandler != null)
				{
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

    
    /**
     * Toggles recording. Stopping a recording plays it straight back with previous state 3.
     * Starting a recording first clears all shadow audio, so playback and recording never overlap.
     */
    private void doClickRecord()
    {
    	int iResId;
    	
    	// The timer is always cancelled first so the old timer type cannot keep updating the
    	// prompt.
    	if(updateTimerHandler != null)
		{
			updateTimerHandler.removeCallbacks(updateTimerThread); 
			updateTimerHandler = null;
		}
    	
    	if(Utilities.isRecording)
    	{

    		Utilities.StopRecord();
    		labelPrompt.setVisibility(View.INVISIBLE);
    		iResId = R.drawable.shadow_record_ipad;   
    		
    		doPlayRecorded(3);
    	}
    	else
    	{

    		stopAllShadowAudioActions();
    		Utilities.RecordMyVoice(getActivity(), "recorded_word_file.caf");
    		iResId = R.drawable.shadow_stop_record_ipad;
    		
    		m_iRecordTime = 0;
			String ss = getResources().getString(R.string.RecordingAudioKey);
	    	ss = String.format("%s %d:%02d", ss, m_iRecordTime / 60, m_iRecordTime % 60);
	    	showPrompt(ss);
	    	
			if(updateTimerHandler != null)
			{
				updateTimerHandler.removeCallbacks(updateTimerThread); 
				updateTimerHandler = null;
			}
			m_iUpdateTimerType= 3;// 1 play original audio; 2 play recorded audio; 3: recording
			updateTimerHandler = new Handler();
			updateTimerHandler.postDelayed(updateTimerThread, 1000);

    	}
    	
    	btnRecord.setBackground(saveActivity.getResources().getDrawable(iResId));
    	
    }

    
    /**
     * Shadow mode is entered only when there is something to read, but normal audio is stopped
     * either way.
     */
    private void doChangeMode()
    {
    	stopAllAudioActions(true);
		if(arrayReadIndex.size() > 0)
    	{
			doEnterShadowMode();
    	}	
    }
    

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
    		DialogInterface.OnClickListener cancelListener) 
    {
    	new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
    	.setMessage(message)
    	.setPositiveButton(R.string.OkKey, okListener)
    	.setNegativeButton(R.string.CancelKey, cancelListener)
    	.setCancelable(false)
    	.create()
    	.show();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
    {
    	switch (requestCode) 
    	{
    	// 222 is the record-audio request code. Only a grant switches modes. A denial returns
    	// before the super call, and an empty result (cancelled request) falls through to it.
    	case 222: // record audio permission request
    		if(grantResults.length > 0)
    		{
    			if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
    			{
    				doChangeMode();
    			}
    			else
    			{
    				return;
    			}
    		}
    		break;
    	}
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
}
