/*
 * Plays a list of voice entries one after another through a single MediaPlayer, repeating each
 * entry and whole passes according to counts in XYWordUtilities, and tells a DataPassListener
 * which row to highlight and when reading has finished. setArrayList copies the list, loads the
 * starting entry through readAndSetVoiceFile, which writes the audio to word_audio_file.mp3 and
 * prepares it with setVoiceFile, and then posts delayedRead. delayedRead starts the player with
 * finishPlaying attached, and finishPlaying either loads the next or repeated entry and posts
 * delayedRead again, or sends a completion message and calls stopAllAudioActions. The sequencing
 * state is shared by these callbacks: m_nNextReadIndex (-1 means no list is being stepped
 * through), the two repeat counters, and mDelayedReadHandler, which is non-null while a start is
 * pending. Clients bind through SimpleBinder to get the service instance and call its public
 * methods.
 */
package com.selvilia.xyword2000library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.DictionaryData;

import java.io.IOException;
import java.util.ArrayList;

public class PlayMusicService extends Service
{
	private static final String ACTION_PLAY = "PLAY";
	private static final String TAG = "SONG SERVICE";	
	/**
	 * One player is reused for every entry: setVoiceFile creates it on first use and resets it
	 * before each new source, and only onDestroy releases it.
	 */
	MediaPlayer m_player = null;	
	
	/**
	 * Index in m_arrayReadIndex of the entry that is loaded or playing; -1 sends finishPlaying to
	 * the mode 4 branch, or else straight to stopping.
	 */
	private int m_nNextReadIndex = -1;
	/**
	 * Completed plays of the current entry, compared with XYWordUtilities.m_iWordSentReadingTimes
	 * before moving on.
	 */
	int m_iWordSentReadingTimes = 0;
	/**
	 * Completed passes: over the whole list in modes 0 and 3, over the current word's run of
	 * entries in mode 2, and over the single entry in mode 4.
	 */
	int m_iUnitReadintTimes = 0;
	/**
	 * Chooses how finishPlaying advances: 0 and 3 take the branch that splits on ^^ or ;; (3 also
	 * sends SentIndex), 2 groups entries by the word row in their fourth ;; field, 4 repeats one
	 * entry, and any other value steps through the list one entry at a time.
	 */
	private int m_iReadAllMode;
	/**
	 * Mode 2 only: index of the first entry of the current word's run, where a rewind resumes.
	 */
	int m_iStartReadIndexOfWord = 0;
	/**
	 * Mode 2 only: word row taken from the fourth ;; field; when the next entry has a different
	 * value, a new word starts.
	 */
	int m_iCurSelectedRow_WordList = 0;
	/**
	 * Delay before delayedSetRate applies the speed; setVoiceFile sets it to 0, or to at least 1
	 * when speed is adjustable.
	 */
	long m_timeDelayToSetRate = 0;
	
	boolean m_bPlayLoop = false;
	/**
	 * Gates only the highlight and selection messages; the final completion messages are sent even
	 * when this is false.
	 */
	boolean m_bParentIsActive = true;
	/**
	 * Set per entry by readAndSetVoiceFile and cleared by restoreVolume, so each volume boost is
	 * undone once.
	 */
	boolean m_bAdjustVolume = false;
	/**
	 * Stream volume to restore; kept at 5 or above by adjustVolume and restoreVolume.
	 */
	int m_iSaveVolumeLevel;
	/**
	 * Entries to read; field 0 is the voice id, optionally with a ";" suffix, and the remaining
	 * fields carry word id, table id or word row depending on the mode.
	 */
	ArrayList<String> m_arrayReadIndex = new ArrayList<String>();
	boolean m_bReadyToRead = false;
	/**
	 * Left-and-right volume for the player, as given to setAudioVolume.
	 */
	private float m_fVolume = 1.0f;
	
	private DataPassListener mDataPassListener;
	/**
	 * Record index as decimal text for goNextWord; when it is empty, goNextWord returns false
	 * without a lookup.
	 */
	String m_sWordIndex = ""; 
	/**
	 * Non-null exactly while a delayedRead is posted and has not run; isPlaying counts this as
	 * playing.
	 */
	private Handler mDelayedReadHandler = null;
	private Handler mDelayedReadAllHandler = null;
	/**
	 * Created in onCreate and handed to every binding client by onBind.
	 */
	public SimpleBinder sBinder;
	
	/**
	 * Looks up the speed factor for the current XYWordUtilities.m_iReadSpeed setting and applies
	 * it with setRate.
	 */
	private Runnable delayedSetRate = new Runnable()
	{
		public void run()
		{
			XYWordUtilities myUtilities = new XYWordUtilities();
			float playSpeed = myUtilities.getReadSpeedFactor(XYWordUtilities.m_iReadSpeed); 
			setRate(playSpeed);
		}
	};
	
	/**
	 * Installed by setVoiceFile when speed is adjustable; defers the rate change by
	 * m_timeDelayToSetRate ms after preparation.
	 */
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
	{
		public void onPrepared(MediaPlayer mp)
		{
			Handler handler = new Handler();
	        handler.postDelayed(delayedSetRate, m_timeDelayToSetRate);
		}
	};

	/**
	 * Installed when speed is not adjusted, replacing any preparedListener left from the previous
	 * entry so no rate change is queued.
	 */
	private MediaPlayer.OnPreparedListener nullPreparedListener = new MediaPlayer.OnPreparedListener()
	{
		public void onPrepared(MediaPlayer mp) 
		{
			
		}
	};
	
	/**
	 * Clears the pending-start handle first so isPlaying and the next scheduling see nothing
	 * pending, then raises the volume if needed and attaches finishPlaying before start, so the
	 * end of this clip drives the next step.
	 */
	private Runnable delayedRead = new Runnable()
	{
	    @Override
	    public void run() 
	    {
			if (mDelayedReadHandler != null)
			{
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			
	        if (m_player != null)
	        {
				adjustVolume();
				setAudioCompletionListener(finishPlaying);
				m_player.start();
	        }
	    }
	};
	
	/**
	 * Runs doClickReadAll; stopAllAudioActions cancels it through mDelayedReadAllHandler.
	 */
	private Runnable delayedReadAll = new Runnable()
	{
	    public void run()
	    {
	    	doClickReadAll();
	    }
	};
	
	/**
	 * Decides what follows a finished clip; bJobDone stays true unless another delayedRead is
	 * posted, in which case the final stopAllAudioActions is skipped.
	 */
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener()
	{
	    @Override
	    public void onCompletion(MediaPlayer mp)
	    {
	    	String sTableID = "", sWordID = "";

	    	Boolean bJobDone = true;
			// Done before any branch so a boosted volume never lasts into the pause between clips.
			restoreVolume();
			
			if (m_nNextReadIndex != -1)
			{
				// Example: with the setting at 3, the first two completions replay the same clip,
				// and the third makes the count 3, which is not below 3, so the list advances. The
				// replay does not reload the entry, and restoreVolume has just cleared
				// m_bAdjustVolume, so a repeat plays without the boost.
				m_iWordSentReadingTimes++;
				if (m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes)
				{
					if (mDelayedReadHandler != null)
					{
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}
					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
					bJobDone = false;
				}
				else
				{
					if (m_iReadAllMode == 0 || m_iReadAllMode == 3)
					{
						// Modes 0 and 3 move to the next entry and reset the per-entry count for
						// it.
						m_iWordSentReadingTimes = 0;
				    	m_nNextReadIndex++;
				    	int iTotalReadIndex = m_arrayReadIndex.size(); 
				    	if (m_nNextReadIndex < iTotalReadIndex)
				    	{
					    	String[] listItem;					    	
				    		String ss = m_arrayReadIndex.get(m_nNextReadIndex);
				    		// Entries containing ^^ are split on it, others on ;;. With three
				    		// fields, [1] is the word id and [2] the table id; with two, [1] is
				    		// the table id and the word id stays empty.
				    		if (ss.indexOf("^^") >=0)
				    		{
				    			listItem = OtekLib.OtekStringSplit(ss, "^^");				    			
				    		}
				    		else
				    		{
				    			listItem = OtekLib.OtekStringSplit(ss, ";;");
				    		}
					    	
				    		String sVoiceID = listItem[0];
					    	if (listItem.length > 1)
					    	{
						    	if (listItem.length == 3)
						    	{
						    		sWordID = listItem[1];
						    		sTableID = listItem[2];
						    	}
						    	else
						    	{
							    	sTableID = listItem[1];
						    	}

						    	if (m_bParentIsActive)
								{
						    		if (mDataPassListener != null)
						    		{
										Bundle bundle = new Bundle();
										bundle.putString("TableID", sTableID);
										bundle.putString("WordID", sWordID);
										// Mode 3 also passes the entry's position as SentIndex and
										// uses the dialog-table message.
										if (m_iReadAllMode == 3)
										{
											bundle.putInt("SentIndex", m_nNextReadIndex);
											mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToDialogTable", "", bundle);
										}
										else
										{
											mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToTable", "", bundle);
										}
						    		}
								}
					    	}
					    	
							// The next clip is prepared now and started after
							// XYWordUtilities.m_readAllTimeDelay ms by delayedRead.
							readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);
							if (mDelayedReadHandler != null)
							{
								mDelayedReadHandler.removeCallbacks(delayedRead);
								mDelayedReadHandler = null;
							}
							mDelayedReadHandler = new Handler();
							mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
							bJobDone = false;							
				    	}
				    	else
				    	{
				    		// Past the last entry, one pass is counted. Looping restarts at entry
				    		// 0 whatever the pass count; otherwise the list restarts while passes
				    		// stay below XYWordUtilities.m_iUnitReadingTimes.
				    		m_iWordSentReadingTimes = 0;
				    		m_iUnitReadintTimes++;
				    		if (m_bPlayLoop)
				    		{
				    			m_nNextReadIndex = 0;
					    		String ss = m_arrayReadIndex.get(m_nNextReadIndex);
					    		String[] listItem;
					    		if (ss.indexOf("^^") >=0)
					    		{
					    			listItem = OtekLib.OtekStringSplit(ss, "^^");
					    		}
					    		else
					    		{
					    			listItem = OtekLib.OtekStringSplit(ss, ";;");
					    		}
					    		
					    		String sVoiceID = listItem[0];
					    		readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);

					    		if (listItem.length > 1)
						    	{
							    	if (listItem.length == 3)
							    	{
							    		sWordID = listItem[1];
							    		sTableID = listItem[2];
							    	}
							    	else
							    	{
								    	sTableID = listItem[1];
							    	}

							    	if (m_bParentIsActive)
									{
							    		if (mDataPassListener != null)
							    		{
											Bundle bundle = new Bundle();
											bundle.putString("TableID", sTableID);
											bundle.putString("WordID", sWordID);
											if (m_iReadAllMode == 3)
											{
												bundle.putInt("SentIndex", m_nNextReadIndex);
												mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToDialogTable", "", bundle);
											}
											else
											{
												mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToTable", "", bundle);
											}
							    		}
									}
						    	}
					    		
								if (mDelayedReadHandler != null)
								{
									mDelayedReadHandler.removeCallbacks(delayedRead);
									mDelayedReadHandler = null;
								}
								mDelayedReadHandler = new Handler();
								mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
								bJobDone = false;
				    		}
				    		else if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes)
				    		{
				    			// Example: with m_iUnitReadingTimes at 2, the first pass ends with
				    			// a count of 1 and restarts, and the second ends with 2 and falls
				    			// to the completion branch.
				    			m_nNextReadIndex = 0;
					    		String ss = m_arrayReadIndex.get(m_nNextReadIndex);
					    		String[] listItem;
					    		if (ss.indexOf("^^") >=0)
					    		{
					    			listItem = OtekLib.OtekStringSplit(ss, "^^");
					    		}
					    		else
					    		{
					    			listItem = OtekLib.OtekStringSplit(ss, ";;");
					    		}
					    		
					    		String sVoiceID = listItem[0];
					    		readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);

					    		if (listItem.length > 1)
						    	{
							    	if (listItem.length == 3)
							    	{
							    		sWordID = listItem[1];
							    		sTableID = listItem[2];
							    	}
							    	else
							    	{
								    	sTableID = listItem[1];
							    	}

							    	if (m_bParentIsActive)
									{
							    		if (mDataPassListener != null)
							    		{
											Bundle bundle = new Bundle();
											bundle.putString("TableID", sTableID);
											bundle.putString("WordID", sWordID);
											if (m_iReadAllMode == 3)
											{
												bundle.putInt("SentIndex", m_nNextReadIndex);
												mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToDialogTable", "", bundle);
											}
											else
											{
												mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToTable", "", bundle);
											}
							    		}
									}
						    	}
					    		
								if (mDelayedReadHandler != null)
								{
									mDelayedReadHandler.removeCallbacks(delayedRead);
									mDelayedReadHandler = null;
								}
								mDelayedReadHandler = new Handler();
								mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
								bJobDone = false;
				    		}
				    		else
				    		{
				    			// currentTrack here equals the list size, because the index was
				    			// already moved one past the last entry: 5 for a five-entry list.
				    			m_iUnitReadintTimes = 0;

				    			if (mDataPassListener != null)
								{
					    			Bundle bundle = new Bundle();
					    			bundle.putInt("currentTrack", m_nNextReadIndex);
									mDataPassListener.passData(getClass().getName(), "", "OnCompletionListener", "", bundle);
								}
				    		}
				    	}				    	
					}
					else
					{
						// Every mode except 0 and 3 arrives here. Entries are split only on ;;,
						// field [1] must exist as the table id, and in mode 2 field [3] holds the
						// word row.
						boolean bRewindToStartOfWord = false;
						
				    	int iTotalReadIndex = m_arrayReadIndex.size(); 
						if (m_iReadAllMode == 2)
						{
					    	// look ahead: rewind to the start of the word when the next entry belongs to another word
					    	if (m_nNextReadIndex + 1 < iTotalReadIndex)
					    	{
					    		boolean bNextReadingIsForNewWord = false;
					    		String sWordIndex = "";
					    		int iSelectedRow = -1;

					    		// Example: rows 7, 7, 8 with m_iUnitReadingTimes at 2. Finishing
					    		// index 1 sees row 8 differ from 7, counts one pass, and rewinds
					    		// to the run start, index 0. The next time, the count reaches 2,
					    		// there is no rewind, and the step at the end advances to index 2.
					    		String ss = m_arrayReadIndex.get(m_nNextReadIndex+1);
					    		String[] listItem = ss.split(";;");
					    		if (listItem.length > 3)
					    		{
					    			sWordIndex = listItem[3];
					    		}
					    		
					    		if (sWordIndex.length() > 0)
					    		{
					    			// A non-empty fourth field must be a decimal integer, or
					    			// parseInt throws NumberFormatException.
					    			iSelectedRow = Integer.parseInt(sWordIndex);
					    			if (iSelectedRow != m_iCurSelectedRow_WordList)
					    			{
					    				bNextReadingIsForNewWord = true;
					    			}
					    		}
					    		else
					    		{
					    			// An entry with no row, or an empty one, always counts as a
					    			// new word, so each such entry forms a run of its own.
					    			bNextReadingIsForNewWord = true;
					    		}

					    		if (bNextReadingIsForNewWord)
					    		{
						    		m_iWordSentReadingTimes = 0;
						    		m_iUnitReadintTimes++;

						    		// Once passes reach the limit, bRewindToStartOfWord stays
						    		// false and the advance step below takes over, resetting the
						    		// count when it finds the new word.
						    		if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes)
						    		{
							    		bRewindToStartOfWord = true;
						    			m_nNextReadIndex = m_iStartReadIndexOfWord;
							    		String sVoiceID;
							    		ss = m_arrayReadIndex.get(m_nNextReadIndex);
							    		listItem = ss.split(";;");
							    		sVoiceID = listItem[0];
									    readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);

							    		if (listItem.length > 3)
							    		{
							    			sWordIndex = listItem[3];
							    		}
							    		
							    		sTableID = listItem[1];

								    	if (m_bParentIsActive)
										{
							    		if (mDataPassListener != null)
							    		{
											Bundle bundle = new Bundle();
											bundle.putString("TableID", sTableID);
											bundle.putInt("WordIndex", m_iCurSelectedRow_WordList);
											bundle.putBoolean("ScrollWebView", false);
											mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToTableAndSetSelection", "", bundle);
							    		}
										}
									
										if (mDelayedReadHandler != null)
										{
											mDelayedReadHandler.removeCallbacks(delayedRead);
											mDelayedReadHandler = null;
										}
										
										mDelayedReadHandler = new Handler();
										mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
										bJobDone = false;
						    		}
					    		}
					    	}
					    	else
					    	{
					    		// The last entry in the list also ends a word run, and it is
					    		// rewound the same way while passes remain.
					    		m_iWordSentReadingTimes = 0;
					    		m_iUnitReadintTimes++;

					    		if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes)
					    		{
					    			bRewindToStartOfWord = true;
					    			
					    			m_nNextReadIndex = m_iStartReadIndexOfWord;
						    		String ss = m_arrayReadIndex.get(m_nNextReadIndex);
						    		String[] listItem = ss.split(";;");
						    		
						    		String sVoiceID = listItem[0];
						    		readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);

						    		sTableID = listItem[1];

								    	if (m_bParentIsActive)
										{
						    		if (mDataPassListener != null)
						    		{
										Bundle bundle = new Bundle();
										bundle.putString("TableID", sTableID);
										bundle.putInt("WordIndex", m_iCurSelectedRow_WordList);
										bundle.putBoolean("ScrollWebView", false);
										mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToTableAndSetSelection", "", bundle);
						    		}
										}
					    		
									if (mDelayedReadHandler != null)
									{
										mDelayedReadHandler.removeCallbacks(delayedRead);
										mDelayedReadHandler = null;
									}
									mDelayedReadHandler = new Handler();
									mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
									bJobDone = false;
					    		}
					    	}
						}
				    	
				    	// Plain advance, used by mode 2 after a word's repeats are done and by all
				    	// other modes except 0 and 3.
				    	if (!bRewindToStartOfWord)
				    	{
				    		m_iWordSentReadingTimes = 0;
					    	m_nNextReadIndex++;
					    	if (m_nNextReadIndex < iTotalReadIndex)
					    	{
						    	String ss2 = m_arrayReadIndex.get(m_nNextReadIndex);
						    	String[] listItem2 = ss2.split(";;");
						    	String sVoiceID2 = listItem2[0];
						    	readAndSetVoiceFile(sVoiceID2, XYWordUtilities.m_readAllTimeDelay);
						    	
						    	// In mode 2, the first entry whose row differs from the current
						    	// one, or that has no row, becomes the new run start with its pass
						    	// count reset. A missing row is sent as WordIndex -1.
						    	if (m_iReadAllMode == 2)
						    	{
							    	String sTableID2, sWordIndex2 = "";		    
							    	int iSelectedRow = -1;
							    	if (listItem2.length > 3)
							    	{
							    		sWordIndex2 = listItem2[3];
							    	}
							    	sTableID2 = listItem2[1];
							    	
							    	if (sWordIndex2.length() > 0)
							    	{
							    		iSelectedRow = Integer.parseInt(sWordIndex2);
							    		if (iSelectedRow != m_iCurSelectedRow_WordList)	
							    		{
							    			m_iStartReadIndexOfWord = m_nNextReadIndex;
							    			m_iUnitReadintTimes = 0;
							    			m_iCurSelectedRow_WordList = iSelectedRow;
							    		}
							    	}
							    	else
							    	{
						    			m_iStartReadIndexOfWord = m_nNextReadIndex;
						    			m_iUnitReadintTimes = 0;
							    	}
							    	
							    	if (m_bParentIsActive)
							    	{
								    	if (mDataPassListener != null)
								    	{
											Bundle bundle = new Bundle();
											bundle.putString("TableID", sTableID2);
											bundle.putInt("WordIndex", iSelectedRow);
											bundle.putBoolean("ScrollWebView", false);
											mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToTableAndSetSelection", "", bundle);
								    	}
							    	}
						    	}
						    	else if (m_bParentIsActive)
						    	{
							    	if (mDataPassListener != null)
							    	{
										Bundle bundle = new Bundle();
										bundle.putInt("WordIndex", m_nNextReadIndex);
										bundle.putBoolean("ScrollWebView", true);
										mDataPassListener.passData(getClass().getName(), "", "setListSelection_WordList", "", bundle);
							    	}
						    	}
						    	
					    		if (mDelayedReadHandler != null)
					    		{
							    	mDelayedReadHandler.removeCallbacks(delayedRead);
					    			mDelayedReadHandler = null;
					    		}
					    		
						    	mDelayedReadHandler = new Handler();
						    	mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
					    		bJobDone = false;
					    	}
					    	else
					    	{
					    		// End of list: both counts reset; only looping continues from
					    		// entry 0.
					    		m_iWordSentReadingTimes = 0;
					    		m_iUnitReadintTimes = 0;
					    		if (m_bPlayLoop)
					    		{
					    			m_nNextReadIndex = 0;
						    		String ss3 = m_arrayReadIndex.get(m_nNextReadIndex);
						    		String[] listItem3 = ss3.split(";;");
						    		String sVoiceID3 = listItem3[0];
									readAndSetVoiceFile(sVoiceID3, XYWordUtilities.m_readAllTimeDelay);
						    		
						    		if (m_iReadAllMode == 2)
						    		{
							    		String sTableID3, sWordIndex3 = "";
							    		int iSelectedRow = -1;
							    		if (listItem3.length > 3)
							    		{
							    			sWordIndex3 = listItem3[3];
							    		}
								    	sTableID3 = listItem3[1];
							    		if (sWordIndex3.length() > 0)
							    		{
							    			iSelectedRow = Integer.parseInt(sWordIndex3);
								    		if (iSelectedRow != m_iCurSelectedRow_WordList)	
								    		{
							    				m_iUnitReadintTimes = 0;
								    			m_iCurSelectedRow_WordList = iSelectedRow;
								    		}
							    		}
							    		else
							    		{
						    				m_iUnitReadintTimes = 0;
							    		}
							    		
						    			// On a loop restart, entry 0 always becomes the run start,
						    			// whether or not the row changed.
						    			m_iStartReadIndexOfWord = m_nNextReadIndex;
										
								    	if (m_bParentIsActive)
								    	{
									    	if (mDataPassListener != null)
									    	{
												Bundle bundle = new Bundle();
												bundle.putString("TableID", sTableID3);
												bundle.putInt("WordIndex", iSelectedRow);
												bundle.putBoolean("ScrollWebView", false);
												mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToTableAndSetSelection", "", bundle);
									    	}
								    	}
						    		}
						    		else if (m_bParentIsActive)
						    		{
								    	if (mDataPassListener != null)
								    	{
											Bundle bundle = new Bundle();
											bundle.putInt("WordIndex", m_nNextReadIndex);
											bundle.putBoolean("ScrollWebView", true);
											mDataPassListener.passData(getClass().getName(), "", "setListSelection_WordList", "", bundle);
								    	}
						    		}
									
						    		if (mDelayedReadHandler != null)
						    		{
								    	mDelayedReadHandler.removeCallbacks(delayedRead);
						    			mDelayedReadHandler = null;
						    		}
						    		
							    	mDelayedReadHandler = new Handler();
							    	mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
						    		bJobDone = false;
					    		}
					    		else
					    		{
					    	    	// Reading is over: the listener gets the list size as
					    	    	// currentTrack, then bJobDone stops everything.
					    	    	if (mDataPassListener != null)
					    	    	{
					    				Bundle bundle = new Bundle();
					    				bundle.putInt("currentTrack", m_nNextReadIndex);
					    				mDataPassListener.passData(getClass().getName(), "", "OnCompletionListener", "", bundle);
					    	    	}
					    		}
					    	}
				    	}
					}
				}
			}
			else if (m_iReadAllMode == 4)
			{
	    		// Mode 4 keeps the index at -1 and replays entry 0, reloading it each time, until
	    		// passes reach m_iUnitReadingTimes. Example: with 3, setArrayList's play plus two
	    		// repeats make three plays, then OnCompletionReadAllExplainListener is sent with
	    		// an empty bundle. The per-entry count is not used here.
	    		m_iUnitReadintTimes++;
	    		if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes)
	    		{
				    String ss = m_arrayReadIndex.get(0);
				    String[] listItem;					    	
		    		if (ss.indexOf("^^") >=0)
		    		{
		    			listItem = OtekLib.OtekStringSplit(ss, "^^");				    			
		    		}
		    		else
		    		{
		    			listItem = OtekLib.OtekStringSplit(ss, ";;");
		    		}
		    		
		    		String sVoiceID = listItem[0];
					readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);						    		
					
					if (mDelayedReadHandler != null)
					{
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}
					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
					bJobDone = false;
	    		}
	    		else
	    		{
	    			if (mDataPassListener != null)
	    			{
	    		    	Bundle bundle = new Bundle();
		    			mDataPassListener.passData(getClass().getName(), "", "OnCompletionReadAllExplainListener", "", bundle);	    			
	    			}
	    		}
			}
			
			// stopAllAudioActions resets the index to -1 and both counts, so a later setArrayList
			// starts clean.
			if (bJobDone)
			{
				stopAllAudioActions();
			}
	    }
	};
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// onCreate runs before any binding, so sBinder is set by the time this is called.
		return sBinder;
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY lets the system recreate the service after it is killed; the intent is not
        // read.
        return Service.START_STICKY;
    }    
	
	@Override
	public void onCreate()
	{
		sBinder = new SimpleBinder();
	}
	
    /**
     * Lets a client bound in the same process call the service's methods directly through
     * getService.
     */
    public class SimpleBinder extends Binder 
	{
    	public PlayMusicService getService()
    	{
    		return PlayMusicService.this;
    	}
	}	
    
	@Override
	public void onStart(Intent intent, int startId)
	{

	}

		
	/**
	 * The service itself, passed to XYWordDataAccess when reading voice data and word records.
	 */
	Context m_context = this;
	
	@Override
	public void onDestroy()
	{
		// The volume is restored before the player is released so a boost does not outlive the
		// service.
		restoreVolume();
		if (m_player != null)
		{
			if (m_player.isPlaying())
			{
				m_player.stop();
			}
			
			m_player.release();
			m_player = null;
		}
	}
	
	/**
	 * Stops without checking isPlaying. A stopped MediaPlayer cannot start again until it is
	 * prepared, which setVoiceFile does by resetting. The index is kept; stopAllAudioActions
	 * clears it.
	 */
	public void stopAudio()
	{
		if (m_player != null)
		{
			restoreVolume();
			m_player.stop();
		}
		
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
	}
	
	/**
	 * Pauses the clip only; a posted delayedRead and the sequencing state are left as they are.
	 */
	public void pauseAudio()
	{
		if (m_player != null)
		{
			m_player.pause();
		}
	}
	
	private void stopPlaying()
	{
		if (m_player != null && m_player.isPlaying())
		{
			m_player.stop();
		}
	}

	/**
	 * The int goes straight into MediaPlayer's per-channel volume scale, where 0 is silent and 1
	 * is full, and takes effect at once only if a player already exists.
	 */
	public void setAudioVolume(int volume) 
	{
		m_fVolume = (float)volume;
		if (m_player != null)
		{
			m_player.setVolume(m_fVolume, m_fVolume);
		}
	}
	
	/**
	 * Same as the four-argument form with speed adjustment enabled.
	 */
	public boolean setVoiceFile(Context myContext, String sVoiceFile, long timeDelayToRead)
	{
		return setVoiceFile(myContext, sVoiceFile, true, timeDelayToRead);		
	}	
	/**
	 * Loads XYWordUtilities.FILE_PATH plus the given name into the player and prepares it
	 * synchronously, returning true only if preparation succeeds. A missing file leaves the player
	 * reset and returns false, and exceptions are printed and return false as well.
	 */
	public boolean setVoiceFile(Context myContext, String sVoiceFile, boolean bAdjustableSpeed, long timeDelayToRead)
	{
		boolean bRetCode = false;

		if (m_player == null)
		{
			m_player = new MediaPlayer();
		}
		else 
		{
			// Stopping and then resetting puts the player back in the idle state, the only state
			// in which setDataSource is allowed.
			if (m_player.isPlaying())
			{
				m_player.stop();
			}
			m_player.reset();
		}

		String sRecordFilePath = XYWordUtilities.FILE_PATH + sVoiceFile;
		if (FileLib.isFileExsist(sRecordFilePath))
		{
			m_bReadyToRead = false;
			
			m_timeDelayToSetRate = 0;
			try
			{
				m_player.setDataSource(sRecordFilePath);
				// A speed setting of 1 is played at the normal rate, so no rate change is queued.
				if (!bAdjustableSpeed || XYWordUtilities.m_iReadSpeed == 1)
				{
					m_player.setOnPreparedListener(nullPreparedListener);
				}
				else
				{
					// The rate delay is forced to at least 1 ms; for example, a timeDelayToRead of
					// 0 becomes 1.
					if (timeDelayToRead > 0)
						m_timeDelayToSetRate = timeDelayToRead;
					else
						m_timeDelayToSetRate = 1;
			        m_player.setOnPreparedListener(preparedListener);
				}

				m_player.prepare();
				bRetCode = true;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return bRetCode;
	}
	
	/**
	 * Applies the speed only on Android N and later, keeping the other playback parameters. Any
	 * exception is swallowed, so a rejected speed leaves the rate as it was.
	 */
	public void setRate(float speed) 
	{	         	
		try
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && m_player != null)
		    {
				m_player.setPlaybackParams(m_player.getPlaybackParams().setSpeed(speed));
		    }
		} 
		catch (Exception e)
		{
			
		}
	}

	/**
	 * Splits the voice id on ";": field 0 is the id to fetch, and any further field turns on the
	 * volume boost for this entry. For example, "123;1" fetches 123 with the boost on. The audio
	 * is written to the single file word_audio_file.mp3, overwriting the previous entry's, and
	 * then prepared. Returns the full path of that file.
	 */
	private 	String readAndSetVoiceFile(String sVoiceID, long timeDelayToRead)
	{
		String[] listItem = OtekLib.OtekStringSplit(sVoiceID, ";");
		String sRealVoiceID = listItem[0];
		if (listItem.length > 1)
		{
			m_bAdjustVolume = true;
		}
		else
		{
			m_bAdjustVolume = false;
		}
		
		XYWordDataAccess myDataAccess = new XYWordDataAccess(m_context);
		String sSilenceAudioFilePath;
		myDataAccess.getVoiceData(sRealVoiceID, 1, "word_audio_file.mp3");
		
		setVoiceFile(m_context, "word_audio_file.mp3", timeDelayToRead);
		sSilenceAudioFilePath = XYWordUtilities.FILE_PATH + "word_audio_file.mp3";
		return sSilenceAudioFilePath;
	}
	
	/**
	 * Replaces the queue with a copy of arrayReadList, resets all counts, loads the entry at
	 * iStartReadIndex, which must be inside the list, and schedules its start after 500 ms.
	 * Loading stops whatever was playing. A null or empty list leaves m_arrayReadIndex null, the
	 * index at -1 and nothing scheduled.
	 */
	public void setArrayList(ArrayList<String> arrayReadList, int iReadAllMode, int iStartReadIndex, boolean bPlayLoop, DataPassListener dataPassListener)
    {
		m_bPlayLoop = bPlayLoop;
		m_iReadAllMode = iReadAllMode;
		mDataPassListener = dataPassListener;
		
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
		m_nNextReadIndex = -1;
		if (m_arrayReadIndex != null)
		{
			m_arrayReadIndex.clear();
			m_arrayReadIndex = null;
		}
		
		if (arrayReadList != null && arrayReadList.size() > 0)
		{
			m_arrayReadIndex = new ArrayList<String>(arrayReadList);
			m_nNextReadIndex = iStartReadIndex;

			String[] listItem;
    		String ss = m_arrayReadIndex.get(iStartReadIndex);
    		if (ss.indexOf("^^") >=0)
    		{
    			listItem = OtekLib.OtekStringSplit(ss, "^^");				    			
    		}
    		else
    		{
    			listItem = OtekLib.OtekStringSplit(ss, ";;");
    		}
    		
    		String sVoiceID = listItem[0];
			readAndSetVoiceFile(sVoiceID, 500);
			if (iReadAllMode == 4)
			{
				// Mode 4 plays the start entry but does its repeats with the index at -1.
				m_nNextReadIndex = -1;
			}
			
			// Mode 2 begins a word run at the start entry, taking its row from the fourth ;; field
			// when present.
			if (iReadAllMode == 2)
			{
				m_iStartReadIndexOfWord = m_nNextReadIndex;
				ss = m_arrayReadIndex.get(m_nNextReadIndex);
				listItem = ss.split(";;");
		    	if (listItem.length > 3)
		    	{
		    		m_iCurSelectedRow_WordList = Integer.parseInt(listItem[3]);
		    	}
			}
			
			if (mDelayedReadHandler != null)
			{
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			mDelayedReadHandler = new Handler();
			mDelayedReadHandler.postDelayed(delayedRead, 500);
		}
    }
	
	public void setPlayLoop(boolean bPlayLoop)
	{
		m_bPlayLoop = bPlayLoop;
	}
	
	public void setParentActive(boolean bIsActive)
	{
		m_bParentIsActive = bIsActive;
	}
	
	/**
	 * Counts a pending delayedRead as playing, so the pauses between clips read as playing; it is
	 * always false before a player exists.
	 */
	public boolean isPlaying()
	{
		boolean bIsPlaying = false;
		
		if (m_player != null)
		{
			if (m_player.isPlaying() || mDelayedReadHandler != null)
			{
				bIsPlaying = true;
			}
		}
		
		return bIsPlaying;
	}

	public void setAudioCompletionListener(MediaPlayer.OnCompletionListener finishPlaying)
	{
		// Does nothing when there is no player yet.
		if (m_player != null)
		{
			m_player.setOnCompletionListener(finishPlaying);
		}
	}

	/**
	 * Works as a toggle: while a list is being read (index 0 or more) it only stops. Otherwise it
	 * stops, reloads entry 0 split on ;;, and starts it after 500 ms at normal speed or 700 ms at
	 * other speeds.
	 */
	private void doClickReadAll()
	{
		if (m_nNextReadIndex >= 0)
		{
			stopAllAudioActions();
		}
		else
		{
			stopAllAudioActions();
			m_nNextReadIndex = 0;

			String[] listItem = OtekLib.OtekStringSplit(m_arrayReadIndex.get(0), ";;");
			String sVoiceID = listItem[0];
			String sTableID;
			readAndSetVoiceFile(sVoiceID, 500);
			if (listItem.length > 1)
			{
				sTableID = listItem[1];		
			}
			
			if (mDelayedReadHandler != null)
			{
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			
			long timeDelay;
			if (XYWordUtilities.m_iReadSpeed == 1)
			{
				timeDelay = 500;
			}
			else
				timeDelay = 700;
			mDelayedReadHandler = new Handler();
			mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
		}
	}
	

	/**
	 * Cancels both kinds of pending start, stops the clip and resets the sequencing state, after
	 * which isPlaying reports false.
	 */
	public void stopAllAudioActions()
	{
		if (mDelayedReadHandler != null)
		{
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		
		if (mDelayedReadAllHandler != null)
		{
			mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
			mDelayedReadAllHandler = null;
		}
		stopAudio();
		
		m_nNextReadIndex = -1;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
	}

	/**
	 * Looks up the record after m_sWordIndex, for example 42 when m_sWordIndex is "41". If that
	 * record has a non-empty word, it stops all reading and returns true.
	 */
	private boolean goNextWord(int iReadAllAfterShow)
	{
		boolean bNextWordExist = false;
		if (m_sWordIndex.length() > 0)
		{			
			int iRecordIndex = Integer.parseInt(m_sWordIndex);
			
			int iStartIndex = iRecordIndex + 1;
			int iEndIndex = iStartIndex;
			String sWord = "";
			
		    ArrayList<DictionaryData> arrayWord = new ArrayList<DictionaryData>();
		    XYWordDataAccess myDataAccess = new XYWordDataAccess(m_context);
		    myDataAccess.getWordsByRecordIndex(iStartIndex, iEndIndex, arrayWord, XYWordUtilities.m_bShowCombinedWordData);		    
		    if (arrayWord.size() > 0)
		    {
				DictionaryData dictData = arrayWord.get(arrayWord.size()-1);
				sWord = dictData.get_sWord();
				int iWordNumber = dictData.get_iWordNumber();
				int iRowID = dictData.get_rowid();
            	String.format("%d", iRowID);
		    }
		    
		    if (sWord.length() > 0)
		    {
		    	stopAllAudioActions();
		    	
		    	bNextWordExist = true;
		    }
		}
		return bNextWordExist;
	}
	

	
	/**
	 * Raises the music stream for a boosted entry. The saved level is at least 5, then scaled by
	 * XYWordUtilities.m_adjustVolumeFactor and truncated: with a current level of 3 and a factor
	 * of 1.5, the saved level is 5 and the new level 7.
	 */
	private void adjustVolume()
	{
		if (m_bAdjustVolume)
		{			
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int iCurVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (iCurVolumeLevel <= 5)
			{
				m_iSaveVolumeLevel = 5;
			}
			else
			{
				m_iSaveVolumeLevel = iCurVolumeLevel;
			}		

			int newVolume = (int)((float)m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
		}
	}

	/**
	 * Runs at most once per boost because it clears the flag. It sets the saved level, never below
	 * 5, so a stream that was at 3 before the boost comes back at 5.
	 */
	private void restoreVolume()
	{
		if (m_bAdjustVolume)
		{
			if (m_iSaveVolumeLevel < 5)
			{
				m_iSaveVolumeLevel = 5;
			}
			
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
			m_bAdjustVolume = false;
		}
	}
}
