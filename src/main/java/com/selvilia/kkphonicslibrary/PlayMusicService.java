/*
 * A bound Android service that plays a list of voice clips one after another through a single
 * MediaPlayer. A caller passes entries to setArrayList. For each entry, the service asks
 * DataAccess which of two fixed file names holds the clip, prepares that file, and starts it after
 * a Handler delay through delayedRead. When a clip ends, finishPlaying either repeats it, moves to
 * the next entry, or restarts the list, using loop and repeat counts from Utilities, and it
 * reports highlight and completion events through the DataPassListener. The current index, the
 * repeat counters and the one pending-read Handler are shared state, and stopAllAudioActions
 * resets them.
 */
package com.selvilia.kkphonicslibrary;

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

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;

import java.io.IOException;
import java.util.ArrayList;

public class PlayMusicService extends Service {
	private static final String TAG = "SONG SERVICE";
	private static final String ACTION_PLAY = "PLAY";

	MediaPlayer m_player = null;
	/**
	 * Index of the entry now playing in m_arrayReadIndex; -1 means no list run is active, and
	 * finishPlaying then ignores completions.
	 */
	private int m_nNextReadIndex = -1;
	/**
	 * Plays of the current entry so far, compared against Utilities.m_iWordSentReadingTimes.
	 */
	int m_iWordSentReadingTimes = 0;
	/**
	 * Full passes through the list so far, compared against Utilities.m_iUnitReadingTimes when not
	 * looping.
	 */
	int m_iUnitReadintTimes = 0;
	/**
	 * Milliseconds to wait after prepare before applying the read speed; forced to at least 1
	 * whenever speed is adjusted.
	 */
	long m_timeDelayToSetRate = 0;
	boolean m_bPlayLoop = false;
	/**
	 * When false, highlight events are not sent, but the final completion event still is.
	 */
	boolean m_bParentIsActive = true;
	private int m_iReadAllMode;
	boolean m_bAdjustVolume = false;
	int m_iSaveVolumeLevel;

	/**
	 * Each entry is split on "^^" if present, otherwise on ";;"; field 0 is the voice ID, followed
	 * by either a table ID, or a word ID and then a table ID.
	 */
	ArrayList<String> m_arrayReadIndex = new ArrayList<String>();
	boolean m_bReadyToRead = false;
	private float m_fVolume = 1.0f;
	String m_sWordIndex = "";

	private DataPassListener mDataPassListener;
	/**
	 * Non-null while a delayedRead post is pending; isPlaying treats that as playing, so each
	 * reschedule first removes the old callback.
	 */
	private Handler mDelayedReadHandler = null;
	private Handler mDelayedReadAllHandler = null;

	public SimpleBinder sBinder;

	public class SimpleBinder extends Binder {
		public PlayMusicService getService() {
			return PlayMusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients call getService on this binder to reach the service instance directly.
		return sBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		sBinder = new SimpleBinder();
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public void onDestroy() {
		restoreVolume();
		if (null != m_player) {
			if (m_player.isPlaying())
				m_player.stop();
			m_player.release();
			m_player = null;
		}
	}

	public void stopAudio() {
		if (null != m_player) {
			restoreVolume();
			m_player.stop();
		}
	}

	public void pauseAudio() {
		if (null != m_player) {
			m_player.pause();
		}
	}

	private void stopPlaying() {
		if (m_player != null) {
			if (m_player.isPlaying()) {
				m_player.stop();
			}
		}
	}

	public void setAudioVolume(int volume) {
		m_fVolume = (float) volume;
		if (m_player != null) {
			m_player.setVolume(m_fVolume, m_fVolume);
		}
	}

	public boolean setVoiceFile(Context myContext, String sVoiceFile) {
		return setVoiceFile(myContext, sVoiceFile, true, 0);
	}

	/**
	 * Reuses one player: a playing player is stopped and any existing player is reset so
	 * setDataSource is accepted again. Returns true only when the file exists under
	 * Utilities.FILE_PATH and prepare succeeds. With speed adjustment on and
	 * Utilities.m_iReadSpeed not 1, a delay of 500 posts delayedSetRate 500 ms after preparing,
	 * and a delay of 0 uses 1 ms. In every other case a no-op listener replaces any earlier one,
	 * so an old speed change is not reapplied.
	 */
	public boolean setVoiceFile(Context myContext, String sVoiceFile, boolean bAdjustableSpeed, long timeDelayToRead) {
		boolean bRetCode = false;
		if (m_player == null)
			m_player = new MediaPlayer();
		else {
			if (m_player.isPlaying())
				m_player.stop();
			m_player.reset();
		}

		String sRecordFilePath = Utilities.FILE_PATH + sVoiceFile;
		if (FileLib.isFileExsist(sRecordFilePath)) {
			m_bReadyToRead = false;
			m_timeDelayToSetRate = 0;
			try {
				m_player.setDataSource(sRecordFilePath);
				if (bAdjustableSpeed && Utilities.m_iReadSpeed != 1) {
					if (timeDelayToRead > 0)
						m_timeDelayToSetRate = timeDelayToRead;
					else
						m_timeDelayToSetRate = 1;
					m_player.setOnPreparedListener(preparedListener);
				} else
					m_player.setOnPreparedListener(nullPreparedListener);
				m_player.prepare();
				bRetCode = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bRetCode;
	}

	public void setRate(float speed) {
		try {
			// PlaybackParams needs API 24; on older versions, with no player, or on any exception,
			// the call does nothing.
			if (Build.VERSION.SDK_INT >= 24) {
				if (m_player != null) {
					android.media.PlaybackParams params = m_player.getPlaybackParams().setSpeed(speed);
					m_player.setPlaybackParams(params);
					return;
				}
			}
		} catch (Exception e) {

		}
	}

	private String readAndSetVoiceFile(String sVoiceID, long timeDelayToRead) {
		DataAccess myDBData = new DataAccess(m_context);
		// A returned type of 0 selects the aac name; any other value selects the mp3 name.
		int iFileType = myDBData.getVoiceData(sVoiceID, "word_audio_file.aac", "word_audio_file.mp3");
		String sSaveFileName;
		if (iFileType == 0) {
			setVoiceFile(m_context, "word_audio_file.aac", true, timeDelayToRead);
			sSaveFileName = Utilities.FILE_PATH + "word_audio_file.aac";
		} else {
			setVoiceFile(m_context, "word_audio_file.mp3", true, timeDelayToRead);
			sSaveFileName = Utilities.FILE_PATH + "word_audio_file.mp3";
		}
		return sSaveFileName;
	}

	// Listen to the event and adjust the read speed after the music is ready to
	// play.
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The Handler posts to the looper of the thread that runs onPrepared.
			Handler handler = new Handler();
			handler.postDelayed(delayedSetRate, m_timeDelayToSetRate);
		}
	};

	private MediaPlayer.OnPreparedListener nullPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
		}
	};

	private Runnable delayedSetRate = new Runnable() {
		@Override
		public void run() {
			Utilities myUtilities = new Utilities();
			// Maps the global speed setting to the float factor passed to PlaybackParams.
			float playSpeed = myUtilities.getReadSpeedFactor(Utilities.m_iReadSpeed);
			setRate(playSpeed);
		}
	};

	/**
	 * Copies the caller's list, resets both counters, then loads the entry at iStartReadIndex and
	 * starts it 500 ms later, replacing any pending start. iStartReadIndex must be a valid index.
	 * A null or empty list leaves the index at -1, so nothing plays and completions are ignored.
	 */
	public void setArrayList(ArrayList<String> arrayReadList, int iReadAllMode, int iStartReadIndex,
			boolean bPlayLoop, final DataPassListener dataPassListener) {
		m_bPlayLoop = bPlayLoop;
		m_iReadAllMode = iReadAllMode;
		mDataPassListener = dataPassListener;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
		m_nNextReadIndex = -1;
		if (m_arrayReadIndex != null) {
			m_arrayReadIndex.clear();
			m_arrayReadIndex = null;
		}

		if (arrayReadList != null && arrayReadList.size() > 0) {
			m_arrayReadIndex = new ArrayList<String>(arrayReadList);
			m_nNextReadIndex = iStartReadIndex;
			String ss = m_arrayReadIndex.get(iStartReadIndex);
			String[] listItem;
			if (ss.indexOf("^^") >= 0)
				listItem = OtekLib.OtekStringSplit(ss, "^^");
			else
				listItem = OtekLib.OtekStringSplit(ss, ";;");
			String sVoiceID = listItem[0];
			long timeDelay = 500;
			readAndSetVoiceFile(sVoiceID, timeDelay);

			if (mDelayedReadHandler != null) {
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			mDelayedReadHandler = new Handler();
			mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
		}
	}

	public void setPlayLoop(boolean bPlayLoop) {
		this.m_bPlayLoop = bPlayLoop;
	}

	public void setParentActive(boolean bIsActive) {
		m_bParentIsActive = bIsActive;
	}

	/**
	 * Returns true while the player plays or a delayed start is pending, so the gap between clips
	 * still counts as playing; returns false when no player exists.
	 */
	public boolean isPlaying() {
		boolean bIsPlaying = false;
		if (m_player != null) {
			if ((m_player.isPlaying()) || mDelayedReadHandler != null) {
				bIsPlaying = true;
			}
		}
		return bIsPlaying;
	}

	public void setAudioCompletionListener(MediaPlayer.OnCompletionListener finishPlaying) {
		if (m_player != null)
			m_player.setOnCompletionListener(finishPlaying);
	}

	private Runnable delayedRead = new Runnable() {
		@Override
		public void run() {
			// The handler reference is cleared before starting, so isPlaying from here on relies
			// on the player state alone.
			if (mDelayedReadHandler != null) {
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			if (m_player != null) {
				adjustVolume();
				setAudioCompletionListener(finishPlaying);
				m_player.start();
			}
		}
	};

	private Runnable delayedReadAll = new Runnable() {
		@Override
		public void run() {
			doClickReadAll();
		}
	};

	/**
	 * Example: with Utilities.m_iWordSentReadingTimes = 2 and three entries, entry 0 plays twice,
	 * the counter resets and the index moves to 1, and so on. After entry 2's second play the
	 * index becomes 3, which equals the size, and the end-of-list branch runs.
	 */
	private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Boolean bJobDone = true;
			restoreVolume();
			long timeDelay;
			if (m_nNextReadIndex != -1) {
				String ss;
				String[] listItem;
				m_iWordSentReadingTimes++;
				// Repeating the same entry needs no reload, because the file is still prepared;
				// only a new delayed start is posted.
				if (m_iWordSentReadingTimes < Utilities.m_iWordSentReadingTimes) {
					if (mDelayedReadHandler != null) {
						mDelayedReadHandler.removeCallbacks(delayedRead);
						mDelayedReadHandler = null;
					}
					mDelayedReadHandler = new Handler();
					mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay);
					bJobDone = false;
				} else {
					m_iWordSentReadingTimes = 0;

					m_nNextReadIndex++;
					String sVoiceID = "";
					if (m_nNextReadIndex < m_arrayReadIndex.size()) {
						String sWordID = "";
						String sTableID = "";
						ss = m_arrayReadIndex.get(m_nNextReadIndex);
						if (ss.indexOf("^^") >= 0)
							listItem = OtekLib.OtekStringSplit(ss, "^^");
						else
							listItem = OtekLib.OtekStringSplit(ss, ";;");
						sVoiceID = listItem[0];
						// A highlight event is sent only in mode 0 and only when the entry has a
						// table ID; three fields give a word ID and a table ID, two fields give
						// just the table ID.
						if (listItem.length > 1) {
							if (m_iReadAllMode == 0) {
								if (listItem.length == 3) {
									sWordID = listItem[1];
									sTableID = listItem[2];
								} else
									sTableID = listItem[1];
								if (m_bParentIsActive && mDataPassListener != null) {
									Bundle bundle = new Bundle();
									bundle.putString("TableID", sTableID);
									bundle.putString("WordID", sWordID);
									bundle.putInt("ReadIndex", m_nNextReadIndex);
									mDataPassListener.passData(getClass().getName(), "", "HighlighAndScrollToTable",
											"", bundle);
								}
							}
						}
						readAndSetVoiceFile(sVoiceID, Utilities.m_readAllTimeDelay);
						if (mDelayedReadHandler != null) {
							mDelayedReadHandler.removeCallbacks(delayedRead);
							mDelayedReadHandler = null;
						}
						mDelayedReadHandler = new Handler();
						mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay);
						bJobDone = false;
					} else {
						m_iUnitReadintTimes++;
						// Test playing on loop
						if (m_bPlayLoop) {
							m_nNextReadIndex = 0;
							ss = m_arrayReadIndex.get(0);
							if (ss.indexOf("^^") >= 0)
								listItem = OtekLib.OtekStringSplit(ss, "^^");
							else
								listItem = OtekLib.OtekStringSplit(ss, ";;");
							sVoiceID = listItem[0];
							timeDelay = Utilities.m_readAllTimeDelay + 500;
							readAndSetVoiceFile(sVoiceID, timeDelay);
							if (m_iReadAllMode == 0) {
								String sWordID = "";
								String sTableID = "";
								if (listItem.length > 1) {
									if (listItem.length == 3) {
										sWordID = listItem[1];
										sTableID = listItem[2];
									} else
										sTableID = listItem[1];

									if (m_bParentIsActive && mDataPassListener != null) {
										Bundle bundle = new Bundle();
										bundle.putString("TableID", sTableID);
										bundle.putString("WordID", sWordID);
										bundle.putInt("ReadIndex", 0);
										mDataPassListener.passData(getClass().getName(), "",
												"HighlighAndScrollToTable", "", bundle);
									}
								}
							}
							if (mDelayedReadHandler != null) {
								mDelayedReadHandler.removeCallbacks(delayedRead);
								mDelayedReadHandler = null;
							}
							mDelayedReadHandler = new Handler();
							mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
							bJobDone = false;
						} else {
							// Example: with m_iUnitReadingTimes = 2, the first pass leaves the
							// pass count at 1, which is below 2, so the list restarts; after the
							// second pass it is 2 and the run ends.
							if (m_iReadAllMode == 0 && m_iUnitReadintTimes < Utilities.m_iUnitReadingTimes) {
								m_iWordSentReadingTimes = 0;
								m_nNextReadIndex = 0;
								ss = m_arrayReadIndex.get(0);
								if (ss.indexOf("^^") >= 0)
									listItem = OtekLib.OtekStringSplit(ss, "^^");
								else
									listItem = OtekLib.OtekStringSplit(ss, ";;");
								sVoiceID = listItem[0];
								timeDelay = Utilities.m_readAllTimeDelay + 500;
								readAndSetVoiceFile(sVoiceID, timeDelay);
								if (m_iReadAllMode == 0) {
									String sWordID = "";
									String sTableID = "";
									if (listItem.length > 1) {
										if (listItem.length == 3) {
											sWordID = listItem[1];
											sTableID = listItem[2];
										} else
											sTableID = listItem[1];

										if (m_bParentIsActive && mDataPassListener != null) {
											Bundle bundle = new Bundle();
											bundle.putString("TableID", sTableID);
											bundle.putString("WordID", sWordID);
											bundle.putInt("ReadIndex", 0);
											mDataPassListener.passData(getClass().getName(), "",
													"HighlighAndScrollToTable", "", bundle);
										}
									}
								}
								if (mDelayedReadHandler != null) {
									mDelayedReadHandler.removeCallbacks(delayedRead);
									mDelayedReadHandler = null;
								}
								mDelayedReadHandler = new Handler();
								mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
								bJobDone = false;
							}
							// Reported only when nothing was rescheduled; currentTrack then equals
							// the list size, not the last valid index.
							if (bJobDone && mDataPassListener != null) {
								Bundle bundle = new Bundle();
								bundle.putInt("currentTrack", m_nNextReadIndex);
								mDataPassListener.passData(getClass().getName(), "", "OnCompletionListener", "",
										bundle);
							}
						}
					}
				}
				if (bJobDone) {
					if (m_bPlayLoop) {
						if (Utilities.m_iReadSpeed == 1)
							timeDelay = 500;
						else
							timeDelay = 500;
						if (mDelayedReadHandler != null) {
							mDelayedReadHandler.removeCallbacks(delayedRead);
							mDelayedReadHandler = null;
						}
						mDelayedReadHandler = new Handler();
						mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
						bJobDone = false;
					}
					// Ending the run sets the index back to -1, so any stray completion after this
					// point does nothing.
					if (bJobDone)
						stopAllAudioActions();
				}
			}
		}
	};

	/**
	 * Works as a toggle: an active run is stopped; otherwise playback starts from entry 0,
	 * splitting that entry on ";;" only.
	 */
	private void doClickReadAll() {
		if (m_nNextReadIndex >= 0)
			stopAllAudioActions();
		else {
			stopAllAudioActions();
			long timeDelay;
			m_nNextReadIndex = 0;
			String[] listItem;
			listItem = OtekLib.OtekStringSplit(m_arrayReadIndex.get(0), ";;");
			String sVoiceID = listItem[0];
			timeDelay = 500;
			readAndSetVoiceFile(sVoiceID, timeDelay);
			String sWordID = "";
			if (listItem.length > 1)
				sWordID = listItem[1];
			if (mDelayedReadHandler != null) {
				mDelayedReadHandler.removeCallbacks(delayedRead);
				mDelayedReadHandler = null;
			}
			mDelayedReadHandler = new Handler();
			mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
		}
	}

	/**
	 * Cancels both kinds of pending posts, stops the player, and returns the index and counters to
	 * their idle values; setArrayList has to be called again to play.
	 */
	public void stopAllAudioActions() {
		if (mDelayedReadHandler != null) {
			mDelayedReadHandler.removeCallbacks(delayedRead);
			mDelayedReadHandler = null;
		}
		if (mDelayedReadAllHandler != null) {
			mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
			mDelayedReadAllHandler = null;
		}
		stopAudio();
		m_nNextReadIndex = -1;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
	}

	/**
	 * The service itself serves as the Context that readAndSetVoiceFile passes to DataAccess.
	 */
	Context m_context = this;

	private void adjustVolume() {
	}

	/**
	 * Acts only while m_bAdjustVolume is set, and it clears the flag so repeated calls write
	 * nothing. The saved level is raised to at least 5 before it is written to the music stream;
	 * for example, a saved 3 becomes 5.
	 */
	private void restoreVolume() {
		if (m_bAdjustVolume) {
			if (m_iSaveVolumeLevel < 5)
				m_iSaveVolumeLevel = 5;
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
			m_bAdjustVolume = false;
		}
	}

}
