/*
 * Keeps the course state in statics shared by every screen: layout and path facts set by
 * PhonicsActivity, settings loaded by readSetting, the pending search jump and the bound reading
 * service. One MediaPlayer and one MediaRecorder are reused across calls; setVoiceFile must
 * prepare a file before playAudio, and a speed other than normal is applied after preparing
 * through preparedListener and delayedSetRate. The instance methods keep no state and fill lists
 * the caller owns, clearing them first: loadWordArrayForLessonContent splits a subgroup into
 * memorized and unmemorized practices, prepareSentencesForPractice draws quiz questions from those
 * two lists and prepareAnswerOptions shuffles one question's options.
 */
package com.selvilia.kkphonicslibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.data.PracticeData;
import com.selvilia.kkphonicslibrary.data.PracticeUserData;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shared state and helpers of the phonics course: settings, the one audio player and recorder,
 * the free-version rule and the quiz preparation.
 */
public class Utilities {
	/**
	 * True from RecordMyVoice until StopRecord, and set back to false when starting the recorder
	 * fails.
	 */
	public static boolean isRecording = false;
	/**
	 * At most one recorder exists; RecordMyVoice ends and releases an earlier one before making a
	 * new one.
	 */
	static MediaRecorder recorder = null;
	/**
	 * Created on the first setVoiceFile call and reused afterwards, so only one file plays at a
	 * time.
	 */
	static MediaPlayer player = null;
	/**
	 * Set from the screen size by PhonicsActivity before any screen is shown.
	 */
	public static boolean m_bIsPad = false;
	/**
	 * Folder for the extracted audio and the recording; it ends with "/". The host sets it.
	 */
	public static String FILE_PATH = "";
	/**
	 * Name of the course database in the expansion-file folder.
	 */
	public static String m_sWordDBPath = Constants.WORDDB_NAME;

	public static int m_iTabHeightInDp = 0;
	public static int m_iStatusBarInDp = 25;

	public static String sInterstitial_ad_unit_id = "";

	/**
	 * readSetting replaces these defaults with the stored values; m_bAutoPlayNext then defaults to
	 * true.
	 */
	public static boolean m_bAutoPlayNext = false;
	public static boolean m_bAutoRecyclePlay = false;
	public static boolean m_bBackgroundPlay = false;
	public static boolean m_bIsFullVersion = false;

	public static int m_iFontSize = 0;
	public static int m_iAnswerFlashTime = 0;
	/**
	 * An index for getReadSpeedFactor; 1 is normal speed and needs no rate change.
	 */
	public static int m_iReadSpeed = 1;
	public static int m_iTransLanguage = Constants.T_CHINESE_LANGUAGE;
	/**
	 * -1 lets the user choose the translation language; any other value fixes it.
	 */
	public static int m_iFixedDisplayLanguage = -1;
	public static int m_iWordSentReadingTimes = 1;
	public static int m_iUnitReadingTimes = 1;
	public static long m_readAllTimeDelay = 500;
	/**
	 * Delay in milliseconds before delayedSetRate runs; setVoiceFile sets it to 0 and raises it to
	 * at least 1 when a speed change is needed.
	 */
	private static long m_timeDelayToSetRate = 0;

	/**
	 * Where a search hit points; an index for scroll of -1 means no jump is pending.
	 */
	public static int m_iPresetMainCategory = 0;
	/**
	 * These are copied from the search dialog's result bundle and read by showPresetLesson.
	 */
	public static int m_iPresetSubCategory = 0;
	public static int m_iPresetType = 0;
	public static int m_iPresetIndexForScroll = -1;
	public static int m_iPresetSubIndexForScroll = 0;
	public static int m_iPresetSubSubIndexForScroll = 0;

	public static List<PracticeUserData> m_arrayUserData = new ArrayList<PracticeUserData>();

	/**
	 * Set while PhonicsActivity is bound to the service, and null before that, after unbinding or
	 * when the host hands no matching binder.
	 */
	public static PlayMusicService playMusicService = null;

	/**
	 * Safe to call when nothing is recording; it only clears the flag.
	 */
	public static void StopRecord()
	{
		if (recorder != null)
		{
			try {
				// stop throws a RuntimeException when no valid audio was captured, e.g. when
				// stopped right after starting; release still runs afterwards.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		isRecording = false;
	}

	/**
	 * Records the microphone into FILE_PATH + sRecordedFile, replacing an earlier recording.
	 */
	public static void RecordMyVoice(Context myContext, String sRecordedFile)
	{
		// A recording still running is ended first so only one recorder holds the microphone.
		if (recorder != null)
		{
			recorder.stop();
			recorder.release();
			recorder = null;
			isRecording = false;
		}
		// Set before preparing; each catch below clears it again when starting fails.
		isRecording = true;

		recorder = new MediaRecorder();
		// MediaRecorder needs this order: source, then format, then encoder, then output file, all
		// before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		String sRecordFilePath = FILE_PATH + sRecordedFile;
		File file = new File(sRecordFilePath);
		if (file.exists())
		{
			// The old recording is removed so the new one starts from an empty file.
			file.delete();
		}
		recorder.setOutputFile(sRecordFilePath);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			isRecording = false;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			isRecording = false;
		}
	}

	public static boolean setVoiceFile(Context myContext, String sVoiceFile, boolean bAdjustableSpeed)
	{
		// A delay of 0 means that, when the speed needs changing, it is posted with the 1 ms
		// minimum below.
		return setVoiceFile(myContext, sVoiceFile, bAdjustableSpeed, 0);
	}

	/**
	 * Resets or creates the shared player and prepares FILE_PATH + sVoiceFile. It returns false
	 * when the file is missing or preparing throws.
	 */
	public static boolean setVoiceFile(Context myContext, String sVoiceFile, boolean bAdjustableSpeed, long timeDelayToRead)
	{
		boolean bRetCode = false;
		if (player == null)
		{
			player = new MediaPlayer();
		}
		else
		{
			// stop and then reset return the reused player to the idle state, where setDataSource
			// is allowed again.
			if (player.isPlaying())
			{
				player.stop();
			}
			player.reset();
		}
		String sRecordFilePath = FILE_PATH + sVoiceFile;
		// A missing file returns false with the player reset and holding no source.
		if (!FileLib.isFileExsist(sRecordFilePath))
			return bRetCode;

		// Cleared so a delay from the previous file does not carry over.
		m_timeDelayToSetRate = 0;
		try {
			player.setDataSource(sRecordFilePath);
			// Speed 1 is normal; any other speed is applied once the player is prepared.
			if (bAdjustableSpeed && m_iReadSpeed != 1)
			{
				// e.g. timeDelayToRead 300 posts the speed change 300 ms after preparing; 0 posts
				// it after 1 ms.
				if (timeDelayToRead > 0)
					m_timeDelayToSetRate = timeDelayToRead;
				else
					m_timeDelayToSetRate = 1;
				// Set before prepare so the listener is in place when preparing completes.
				player.setOnPreparedListener(preparedListener);
			}
			else
			{
				// Cleared so the listener left by an earlier file does not change this file's
				// speed.
				player.setOnPreparedListener(null);
			}
			// Synchronous, so playAudio can start right after a true return.
			player.prepare();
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
		return bRetCode;
	}

	public static void playAudio()
	{
		if (player != null) {
			player.start();
		}
	}

	public static void stopAudio()
	{
		if (player != null)
		{
			// A stopped player must be prepared again before it plays, which the next setVoiceFile
			// call does.
			player.stop();
		}
	}

	public static void setAudioCompletionListener(MediaPlayer.OnCompletionListener finishPlaying)
	{
		// Does nothing until setVoiceFile has created the player.
		if (player != null)
		{
			player.setOnCompletionListener(finishPlaying);
		}
	}

	public static boolean IsPlayingAudio()
	{
		return (player != null) ? player.isPlaying() : false;
	}

	/**
	 * Playback speed can only be changed on API 24 and later.
	 */
	public static void setRate(float speed)
	{
		// Below API 24 nothing happens and playback stays at normal speed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				if (player != null) {
					// Any exception from the player is dropped, leaving the speed as it was.
					player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
				}
			} catch (Exception e) {
			}
		}
	}

	private static Runnable delayedSetRate = new Runnable() {
		@Override
		public void run() {
			// Reads m_iReadSpeed when it runs, e.g. 2 gives a rate of 0.85.
			setRate(new Utilities().getReadSpeedFactor(m_iReadSpeed));
		}
	};

	private static MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// The Handler is tied to the looper of the thread that runs onPrepared, and
			// delayedSetRate runs there.
			new Handler().postDelayed(delayedSetRate, m_timeDelayToSetRate);
		}
	};

	/**
	 * Reverses the per-character shifts chosen by iEncodeType: -1 means the ID is not encoded, 0
	 * and 1 are the two shift schemes, and any other type gives "".
	 */
	public static String decodeVoiceID(String sEncodedVoiceID, int iEncodeType)
	{
		// The earlier returns keep IDs that are not encoded and IDs shorter than two characters
		// unchanged.
		if (iEncodeType == -1)
			return sEncodedVoiceID;

		if (sEncodedVoiceID.length() < 2)
			return sEncodedVoiceID;

		char[] unichar_id = sEncodedVoiceID.toCharArray();
		int StrLen = sEncodedVoiceID.length();
		// The spare slot stays '\0' and is removed by trim below.
		char[] unichar_str = new char[StrLen + 1];
		int[] shifts;
		switch (iEncodeType)
		{
		case 0:
			// Type 0 raises the first character by 1 and keeps the second; type 1 raises the first
			// by 2 and lowers the second by 1.
			unichar_str[0] = (char) (unichar_id[0] + 1);
			unichar_str[1] = unichar_id[1];
			shifts = new int[]{1, 0, -1, 1};
			break;
		case 1:
			unichar_str[0] = (char) (unichar_id[0] + 2);
			unichar_str[1] = (char) (unichar_id[1] - 1);
			shifts = new int[]{0, 1, 1, -1};
			break;
		default:
			return "";
		}
		// From the third character on, the shift repeats every four characters.
		for (int i = 2; i < StrLen; i++)
		{
			// The shift index restarts every four characters: i = 2 uses shifts[0], i = 5 uses
			// shifts[3] and i = 6 uses shifts[0] again.
			unichar_str[i] = (char) (unichar_id[i] + shifts[(i - 2) % 4]);
		}
		// trim drops the spare '\0' and also any leading or trailing character at or below a space
		// that the shifts produce.
		return new String(unichar_str).trim();
	}

	/**
	 * Returns a speed multiplier: 0 fast, 1 normal, 2 slow, 3 very slow, 4 super slow.
	 */
	public float getReadSpeedFactor(int iReadSpeed)
	{
		// Any value other than 0, 2, 3 and 4, including 1, gives the normal factor 1.0.
		switch (iReadSpeed) {
		case 0:
			return 1.2f;
		case 2:
			return 0.85f;
		case 3:
			return 0.7f;
		case 4:
			return 0.5f;
		default:
			return 1.0f;
		}
	}

	/**
	 * The free version opens phonet lessons (type 1) and exercise lessons whose ID is below the
	 * start-disabled ID of their sound type (1 vowel, else consonant).
	 */
	public boolean ifAvailableForFreeVersion(int iSoundType, int iLessonType, String sLessonID)
	{
		int iStartDisabledID;
		// Both kinds of lesson are limited by an ID threshold: kNormalLessonType uses the lesson
		// thresholds, any other type the exercise ones, and any sound type other than
		// kVowelSoundType counts as consonant.
		if (iLessonType == Constants.kNormalLessonType) {
			iStartDisabledID = (iSoundType == Constants.kVowelSoundType) ? Constants.kStartDisabledVowelLessonID : Constants.kStartDisabledConsonantLessonID;
		} else {
			iStartDisabledID = (iSoundType == Constants.kVowelSoundType) ? Constants.kStartDisabledVowelExerciseLessonID : Constants.kStartDisabledConsonantExerciseLessonID;
		}
		// The ID must be numeric or parseInt throws; "07" parses to 7 and is open only when the
		// threshold is above 7.
		return Integer.parseInt(sLessonID) < iStartDisabledID;
	}

	/**
	 * Returns the row of the first lesson the free version does not open, or -1 when it opens all.
	 */
	public int getStartDisabledCategoryIndexForFree(List<LessonData> arrayLesson)
	{
		// The rows are checked in list order, so the result is the first blocked row in that
		// order.
		for (int i = 0; i < arrayLesson.size(); i++) {
			LessonData lessonData = arrayLesson.get(i);
			if (!ifAvailableForFreeVersion(lessonData.iSoundType, lessonData.iType, lessonData.sID))
				return i;
		}
		return -1;
	}

	/**
	 * Fills the unmemorized list with every practice of the subgroup, then moves those found in
	 * the know table into the memorized list. Both lists are cleared first.
	 */
	public void loadWordArrayForLessonContent(Context myContext, int iSubgroup,
											  List<PracticeData> arrayMemorizedPractice, List<PracticeData> arrayUnMemorizedPractice)
	{
		arrayMemorizedPractice.clear();
		arrayUnMemorizedPractice.clear();

		DataAccess dataAccess = new DataAccess(myContext);
		// Every practice of the subgroup starts in the unmemorized list; memorized ones are moved
		// out below.
		dataAccess.readPracticesBySubgroup(iSubgroup, arrayUnMemorizedPractice);
		for (PracticeData practiceData : arrayUnMemorizedPractice) {
			practiceData.iSubCategory = iSubgroup;
		}

		List<String> arrayMemorizedNumber = new ArrayList<String>();
		UserDataAccess userDataAccess = new UserDataAccess(myContext);
		userDataAccess.readPracticesFromMemorizeTable(iSubgroup, 1, arrayMemorizedNumber);

		// Each entry is "practiceNumber^subgroup".
		for (String sEntry : arrayMemorizedNumber) {
			// Only the part before "^" is used, e.g. "12^3" gives practice number 12.
			int iPracticeNumber = Integer.parseInt(OtekLib.OtekStringSplit(sEntry, "^")[0]);
			for (int j = 0; j < arrayUnMemorizedPractice.size(); j++) {
				PracticeData practiceData = arrayUnMemorizedPractice.get(j);
				// The first practice with that number is moved; an entry with no match is skipped,
				// and a repeated entry finds nothing because its practice was already moved.
				if (practiceData.iPracticeNumber == iPracticeNumber) {
					arrayMemorizedPractice.add(practiceData);
					// Removing by index shifts the later rows, so the loop stops here.
					arrayUnMemorizedPractice.remove(j);
					break;
				}
			}
		}
	}

	/**
	 * Picks iQuestionCount distinct practices at random and fills two parallel lists: the index
	 * into the chosen list and 1 for memorized or 0 for unmemorized. Type 1 alternates between
	 * memorized and unmemorized, falling back to the other list when one runs out; 2 draws from
	 * the memorized list, 3 from the unmemorized one. Practices not yet read from the database
	 * get their question, options and answer.
	 */
	public int prepareSentencesForPractice(Context myContext, int iSelectedWordType,
										   List<PracticeData> arrayMemorizedPractice, List<PracticeData> arrayUnMemorizedPractice,
										   List<Integer> arrayRandomWordIndex, List<Integer> arrayMemorizeStatus,
										   int iQuestionCount)
	{
		arrayRandomWordIndex.clear();
		arrayMemorizeStatus.clear();

		List<Integer> memorizedIndexes = new ArrayList<Integer>();
		List<Integer> unmemorizedIndexes = new ArrayList<Integer>();
		// Type 3 leaves the memorized pool empty and type 2 the unmemorized pool; the pools hold
		// indexes, so each practice can be drawn only once.
		if (iSelectedWordType != 3) {
			for (int j = 0; j < arrayMemorizedPractice.size(); j++) memorizedIndexes.add(j);
		}
		if (iSelectedWordType != 2) {
			for (int j = 0; j < arrayUnMemorizedPractice.size(); j++) unmemorizedIndexes.add(j);
		}

		Random r = new Random();
		List<PracticeData> arrayNeedContent = new ArrayList<PracticeData>();
		String sPracticeNumbers = "";
		for (int j = 0; j < iQuestionCount; j++) {
			// With type 1, even questions take memorized ones while any remain and odd ones take
			// unmemorized ones unless none remain, e.g. 1 memorized and 3 unmemorized for 4
			// questions give M, U, U, U; any type other than 1, 2 and 3 draws only unmemorized
			// ones.
			boolean bMemorized = (iSelectedWordType == 2)
					|| (iSelectedWordType == 1 && (j % 2 == 0 ? memorizedIndexes.size() > 0 : unmemorizedIndexes.size() <= 0));
			List<Integer> indexes = bMemorized ? memorizedIndexes : unmemorizedIndexes;
			// iQuestionCount must not exceed the practices in the pools drawn from, since
			// nextInt(0) throws on an empty pool.
			int wordIndex = indexes.remove(r.nextInt(indexes.size()));
			arrayRandomWordIndex.add(wordIndex);
			arrayMemorizeStatus.add(bMemorized ? 1 : 0);

			PracticeData practiceData = bMemorized ? arrayMemorizedPractice.get(wordIndex) : arrayUnMemorizedPractice.get(wordIndex);
			// An empty sDialog marks a practice whose content has not been read yet.
			if (practiceData.sDialog.length() <= 0) {
				arrayNeedContent.add(practiceData);
				// The numbers are joined with a trailing ";", e.g. "5;9;".
				sPracticeNumbers += String.format("%d;", practiceData.iPracticeNumber);
			}
		}

		if (arrayNeedContent.size() > 0) {
			List<PracticeData> arrayPractice = new ArrayList<PracticeData>();
			new DataAccess(myContext).readPracticesByPracticeNumbers(sPracticeNumbers, arrayPractice);
			// The rows come back in the order of the requested numbers.
			for (int i = 0; i < arrayPractice.size(); i++) {
				arrayNeedContent.get(i).duplicateFromPracticeData(arrayPractice.get(i));
			}
		}
		// Always returns the count asked for.
		return iQuestionCount;
	}

	/**
	 * Puts the "||" options of the practice into ArrayOption in random order, with each one's
	 * original 0-based position in arrayOriginalIndex and, when arrayOptionAudio is given, the
	 * audio ID that follows "@@" in the option. Returns the 0-based position of the correct
	 * option (ANSWER is 1-based).
	 */
	public int prepareAnswerOptions(Context myContext, PracticeData practiceData, List<String> ArrayOption,
									List<Integer> arrayOriginalIndex, List<String> arrayOptionAudio)
	{
		int iCorrectOptionIndex = 0;
		ArrayOption.clear();
		arrayOriginalIndex.clear();
		if (arrayOptionAudio != null)
			arrayOptionAudio.clear();

		// e.g. "cat@@a1||hat" gives two options, the first with audio ID "a1" and the second with
		// none.
		String[] listOption = OtekLib.OtekStringSplit(practiceData.sOptions, "||");
		List<Integer> arrayOptionNumber = new ArrayList<Integer>();
		for (int i = 0; i < listOption.length; i++) {
			arrayOptionNumber.add(i);
		}
		Random r = new Random();
		for (int i = 0; i < listOption.length; i++) {
			// Drawing positions without replacement shuffles the options so each appears once.
			int iOriginalIndex = arrayOptionNumber.remove(r.nextInt(arrayOptionNumber.size()));
			// e.g. ANSWER 2 is original position 1; if that position is drawn first, 0 is
			// returned. When no option matches ANSWER, 0 is returned.
			if (practiceData.iCorrectAnswer == iOriginalIndex + 1) {
				iCorrectOptionIndex = i;
			}
			String[] listItem = OtekLib.OtekStringSplit(listOption[iOriginalIndex], "@@");
			ArrayOption.add(listItem[0]);
			arrayOriginalIndex.add(iOriginalIndex);
			if (arrayOptionAudio != null)
				arrayOptionAudio.add(listItem.length > 1 ? listItem[1] : "");
		}
		return iCorrectOptionIndex;
	}

	/**
	 * Shows sText in the label with the parts between "((" and "))" underlined and the marks
	 * removed, e.g. "c((a))t" shows "cat" with "a" underlined.
	 */
	public void setUnderlinedTextToLabel(TextView label, String sText)
	{
		SpannableStringBuilder text = new SpannableStringBuilder();
		int iStart = 0;
		int iOpen;
		// An opening "((" with no closing "))" after it stays as plain text, e.g. "a((b" shows
		// "a((b".
		while ((iOpen = sText.indexOf("((", iStart)) >= 0) {
			int iClose = sText.indexOf("))", iOpen + 2);
			if (iClose < 0)
				break;
			text.append(sText.substring(iStart, iOpen));
			int iSpanStart = text.length();
			text.append(sText.substring(iOpen + 2, iClose));
			// The span covers only the text between the marks, appended just before.
			text.setSpan(new UnderlineSpan(), iSpanStart, text.length(), 0);
			iStart = iClose + 2;
		}
		text.append(sText.substring(iStart));
		label.setText(text);
	}

	/**
	 * Pads each part to at least two digits, e.g. (3, 12, 7) gives "03-12-07".
	 */
	public static String createFormattedIDForIndexes(int iIndex, int iSubIndex, int iSubSubIndex)
	{
		// Longer numbers are not cut, e.g. 123 stays "123".
		return String.format("%02d-%02d-%02d", iIndex, iSubIndex, iSubSubIndex);
	}

	/**
	 * True when sKey is in arrayKey and its mark in arrayMark is not 0; a key not in the list is
	 * not marked.
	 */
	public boolean checkIfMarked(List<String> arrayKey, List<Integer> arrayMark, String sKey)
	{
		// With a repeated key only the first one's mark counts; the size check also covers a mark
		// list shorter than the key list.
		int index = arrayKey.indexOf(sKey);
		return index >= 0 && index < arrayMark.size() && arrayMark.get(index) != 0;
	}

	/**
	 * Sets the mark of sKey to iStatus, adding the key when it is not in the list yet.
	 */
	public void setMark(String sKey, List<String> arrayKey, List<Integer> arrayMark, int iStatus)
	{
		int index = arrayKey.indexOf(sKey);
		if (index >= 0 && index < arrayMark.size()) {
			arrayMark.set(index, iStatus);
		} else {
			arrayKey.add(sKey);
			arrayMark.add(iStatus);
		}
	}

	/**
	 * Loads the stored settings into the static fields.
	 */
	public void readSetting(Context myContext)
	{
		// Mode 0 is MODE_PRIVATE, the same preferences file PhonicsActivity uses.
		SharedPreferences settings = myContext.getSharedPreferences(Constants.PREFERENCES_NAME, 0);

		m_iFontSize = settings.getInt("FontSize", 0);
		m_iAnswerFlashTime = settings.getInt("AnswerFlashTime", 0);
		m_bAutoPlayNext = settings.getBoolean("AutoPlayNext", true);
		m_bAutoRecyclePlay = settings.getBoolean("AutoRecyclePlay", false);
		m_bBackgroundPlay = settings.getBoolean("BackgroundPlay", false);
		m_iWordSentReadingTimes = settings.getInt("WordSentReadingTimes", 1);
		m_iUnitReadingTimes = settings.getInt("UnitReadingTimes", 1);
		m_readAllTimeDelay = settings.getLong("ReadAllTimeDelay", 500);
		m_iReadSpeed = settings.getInt("PlaySoundSpeed", 1);
		// A fixed language overrides whatever the user stored.
		if (m_iFixedDisplayLanguage == -1)
			m_iTransLanguage = settings.getInt("TransLanguage", Constants.T_CHINESE_LANGUAGE);
		else
			m_iTransLanguage = m_iFixedDisplayLanguage;
	}

	public boolean checkIfFullVersion(Context myContext)
	{
		SharedPreferences settings = myContext.getSharedPreferences(Constants.PREFERENCES_NAME, 0);
		// The full-version state is kept as the "descend" value of the "OrderMode" key.
		return settings.getString("OrderMode", "").equals("descend");
	}

	public void setFullVersion(Context myContext, boolean bWritePreference)
	{
		// With false only this run sees the full version; the next start reads the stored flag
		// again.
		if (bWritePreference)
		{
			SharedPreferences.Editor editor = myContext.getSharedPreferences(Constants.PREFERENCES_NAME, 0).edit();
			editor.putString("OrderMode", "descend");
			editor.commit();
		}
		m_bIsFullVersion = true;
	}
}
