/*
 * Static helpers and shared state for a word-study app. readDatabase loads the course tree (main
 * groups holding sub-groups) and the per-part-of-speech word counts into static lists, and the
 * practice and quiz methods then draw random word indices and answer options from that data. One
 * static MediaRecorder and one static MediaPlayer are reused for every recording and playback
 * under FILE_PATH, so setVoiceFile must succeed before playAudio, and a speed change is only
 * applied once preparation finishes. Word detail pages are built by loading HTML templates and
 * replacing their %-placeholders, and the voice IDs met on the way are collected into a
 * caller-supplied list. Settings, the chosen bookmark, the tab index and unlock flags are kept in
 * shared preferences.
 */
package com.selvilia.xyword2000library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.data.CourseData;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.ParameterSettingData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.SubGroupMemorizeStatusData;
import com.selvilia.xyword2000library.data.WordCountWithPOSData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;
import com.selvilia.xyword2000library.data.WordNumbersData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class XYWordUtilities {
	/**
	 * Substituted for %indicator_width in every template when the device type is 1; every other
	 * device type gets the wider value below. They are strings because they are pasted straight
	 * into HTML text.
	 */
	static final String kIndicatorColumnWidth = "12";
	static final String kIndicatorColumnWidth_iPad = "22";
	public static final int kMaxLessonIndexBackgroundViewWidth = 400;
	public static int kMaxLessonIndexBackgroundViewHeight = 640;
    public static final int kMaxTestMainLayoutHeightTablet = 620;
    public static final int kMaxTestMainLayoutWidthTablet = 540;
	public static int kMaxTestMainLayoutHeightTabletWithAdmob = 560;
	public static int kMaxTestMainLayoutHeightWithoutNavBarTabletWithAdmob = 535;
	public static final int kMaxTestMainLayoutHeightWithoutNavBarTablet = 560;
	public static final int kMaxWordCountForMemorizePractice = 30;
	public static final int kMaximunWordCountForTest = 50;
	public static final int kMinimunWordCountForTest = 10;
	public static final int kMaxTestWaitTimeInSecond = 30;
	public static final int kMaxUserPrefixWordCount = 200;

    public static final int kWordBackgroundImageLayoutLeftMargin = 15;
    public static final int kPracticeResultBackgroundImageLayoutLeftMargin = 15;

	/**
	 * Must be assigned before getTabIndex, switchTab or saveCurrentTabIndex run, because those
	 * call it without a null check.
	 */
	public static TabHost mTabHost;

	/**
	 * Target width and height cap for the word picture in generateWordDetailHtml. The first pair
	 * is used unless the device type is 2, and the scaling step there keeps the picture within
	 * both limits.
	 */
	static float kWordPictureWidth = 160.0f;
	static float kMaxWordPictureHeight = 204.0f;
	static float kWordPictureWidth_iPad = 220.0f;
	static float kMaxWordPictureHeight_iPad = 283.0f;
    public static final int kMinimumResponseTime = 4;

	/**
	 * Only one recording and one playback exist at a time, and each new call stops or resets the
	 * previous one. isRecording is raised when RecordMyVoice begins and is cleared by StopRecord
	 * or by a failed prepare or start.
	 */
	public static boolean isRecording = false;
	static MediaRecorder recorder=null;
	static MediaPlayer player = null;
	public static boolean IsLANDSCAPE = false;
	public static boolean isPad = false;
	/**
	 * Prepended directly to every voice and recording file name with no separator added. Names
	 * passed in must therefore line up with how this prefix ends, and the same rule holds in
	 * RecordMyVoice, setVoiceFile, deleteVoiceFile and checkFileExist.
	 */
	public static String FILE_PATH = "";

	/**
	 * Semicolon-separated part-of-speech codes. prepareAnswerOptions treats the position of a code
	 * in this list as an index into m_arrayWordCountWithPOS, so both must be in the same order.
	 * readDatabase also passes this list when reading those counts.
	 */
	public static String m_sAvailablePOSList = "1;3;99";
	public static String kImageFileNameExtension = "jpg";
	/**
	 * Filled by readDatabase. m_iCurSelectedSection and m_iCurSelectedRow index into it directly,
	 * and the flat row helpers walk it in order.
	 */
	public static List<MainGroupData> m_arrayMainGroup = new ArrayList<MainGroupData> ();
	public static List<WordCountWithPOSData> m_arrayWordCountWithPOS = new ArrayList<WordCountWithPOSData> ();
	public static int m_iCurSelectedSection = 0;
	public static int m_iCurSelectedRow = 0;

	public static int m_iPhonetType = 0;

	public static int m_iTabHeightInDp = 0;
	public static int m_iStatusBarInDp = 25;
	public static List<HashMap<String, String>> arrayWord = new ArrayList<HashMap<String, String>>();
	static List<HashMap<String, String>> arrayBookmarkWord = new ArrayList<HashMap<String, String>>();
	static List<HashMap<String, String>> arrayDictionaryWord = new ArrayList<HashMap<String, String>>();

	/**
	 * Supplies the bookmark table that setBookmark writes to and that
	 * loadWordArrayForLessonContentFromBookmark reads. setCurBookmarkName refreshes it whenever
	 * the user picks another bookmark.
	 */
	public static BookmarkData m_CurBookmark = new BookmarkData();
	public static CourseData m_curCourseData = new CourseData();
	public static int m_iCourseLevel = 0;

	/**
	 * Still holds a %height placeholder, which a user of this header has to replace before the
	 * HTML is displayed.
	 */
	public static String sMainTableHeader = "<table width='100%' height='%height' style=\"background: url('worddetail_bkground.png') no-repeat bottom\" align='center' class='main_style'><tr><td valign='top'>";

	public static String m_sFullVersionPackageName = "";
	public static String m_sTranswhizPackageName = "com.selvilia.transwhizengtch";
	public static String sPreSearchWord = "";
	public static String sPreSearchPrefix = "";
	public static String m_sUserDBPath = "";
	public static String m_sUserDataFileExt = "w1t";
	public static String m_sFileProviderAuthorities = "";

	public static String banner_ad_unit_id = "";
	public static String sInterstitial_ad_unit_id = "";

	static int m_iCurSectionIndex=0;
    public static int m_iDispLanguage=2;
	static int m_iCurLessonIndex=0;
	static int m_iTransLanguage=0;

    /**
     * The value 3 selects the readexplain_cn link class in generateWordDetailHtml; any other value
     * selects the readexplain class.
     */
    public static int iDisplayLanguage = 2;
	static boolean bReadyToRead=false;
	
	public static boolean m_bShowNumberOnMainGroup = false;
	public static boolean m_bShowNumberOnSubgroup = true;
	public static boolean bShowWordDetailWithDerivative = true;
	public static boolean bSeperateLinesForSynonymAntonym = false;
    public static boolean m_bSelectedSubgroupChanged = false;
    public static boolean m_bSubGroupMemorizeStatusChange = false;
    public static boolean m_bAutoPlayNext = false;
    public static boolean m_bAutoRecyclePlay = false;
    public static boolean m_bBackgroundPlay = false;
	public static boolean m_bWordDetailHasGrammar = false;
	public static boolean m_bSubgroupHasDetail = false;
	public static boolean m_bWordDetailHasRootDescription = false;
	public static boolean m_bReadWordTranslation = false;
	public static boolean m_bPhonetIncludeSyllable = false;
	public static boolean m_bWordDetailHasEnglishTranslation = false;
	public static boolean m_bCustomizeMainBackgroundImage = true;
	public static boolean m_bCustomizeWordDetailMainBackgroundImage = true;
	public static boolean m_bWordDetailWebContentWithRighIndicatorWidth = false;
	public static boolean m_bCustomizeLessonTitleBackgroundImage = false;
	public static boolean m_bWordDetailWebViewUseAlternativeBackground = false;

	public static boolean m_bIndexTableHeaderCanBeClosed = false;
	public static boolean m_bSingleSectionLessonIndexTable = false;
	public static boolean m_bIsFullVersion = false;
	public static boolean m_bSupportClearTempFile = false;
	
	public static boolean m_bShowCombinedWordDataSwitch = false;
	public static boolean m_bShowCombinedWordData = false;
	public static boolean m_bSupportInAppPurchase = false;
	public static boolean m_bAdViewAppear = false;
	public static boolean m_bSupportPhraseTable = false;
	public static boolean m_bSupportVerbFormTable = false;
	
	/**
	 * When false, both readSetting variants ignore the stored PlaySoundSpeed and use 1, which is
	 * normal speed.
	 */
	public static boolean m_bSupportSetAudioRate = true;
	public static boolean m_bNaviBarIsAboveLayoutBackground = false;
	public static boolean bInvokedByOtherApp = false;
	public static boolean m_bSupportSentenceTest = false;
	public static boolean m_bShowPictureInSentenceTest = false;
	public static boolean m_bSupportTranslationSound = false;
	public static boolean m_bSupportCombinedWordSound = false;
	public static int m_iAdViewHeight = 0;
	public static boolean m_bMaxTestMainLayoutHeightTabletIncludeNaviBar = true;
	public static boolean m_bSupportMyNode = true;
	public static boolean m_bSupportChangeLessonIndexStyle = false;
	
	public static int m_iFontSize = 0;
	public static int m_iAnswerFlashTime = 0;
	/**
	 * Speed index for getReadSpeedFactor: 0 fast, 1 normal, and 2 to 4 slower and slower.
	 * setVoiceFile only schedules a rate change when this is not 1.
	 */
	public static int m_iReadSpeed = 1;
	public static int m_iCurTabIndex = 0;
	public static int iMaxReminderCount = 3;
	
	public static int m_iRowNumberForIndexTableRow = 1;
	/**
	 * getStartDisabledCategoryIndexForFree compares sub-group IDs with this using >=. With -1, the
	 * first sub-group whose ID is at least -1 matches at once.
	 */
	public static int m_iStartDisabledSubgroupID = -1;
 
	public static int m_iPreSearchWordNumber = -1;
	
	public static int m_iAddValueReleaseVersion = 0;
	public static int m_iAddValueVersion = 0;
	public static int m_iLessonIndexStyle = 0;
	public static float m_BookmarkRowBkgroundImageScale_Tablet = 2.0f;
	public static float m_adjustVolumeFactor = 1.0f;
	public static int m_iWordSentReadingTimes = 1;
	public static int m_iUnitReadingTimes = 1;
	public static long m_readAllTimeDelay = 500;
	/**
	 * Delay in milliseconds that preparedListener waits before applying the speed. setVoiceFile
	 * resets it to 0 for each file, then sets it to the caller's delay, or to 1 when none is
	 * given, but only when a speed change is needed.
	 */
	private static long m_timeDelayToSetRate = 0;
	
	public static PlayMusicService playMusicService = null;
	public static courseSubFragment subCourseFragment = null;

    public static String CreateHtmlHead(Context myContext, int ScreenWidth, int height, int FontSize, int iLeftMargin, int iTopMargin,
                                        String sBackgroundImage, String sCSSName)
    {
        // Loads the header template and fills its placeholders by text replacement. FontSize picks
        // the stylesheet suffix: 1 and 2 keep their digit, and anything else, including negatives,
        // becomes 0. For example, sCSSName "word" with FontSize 5 yields "word0", while FontSize 2
        // yields "word2".
        String sCSSRealName="";
        switch (FontSize) {
            case 1:
                sCSSRealName = sCSSName + "1";
                break;
            case 2:
                sCSSRealName = sCSSName + "2";
                break;
            case 0:
            default:
                sCSSRealName = sCSSName + "0";
                break;
        }
        // String.replace substitutes every occurrence, so a placeholder used twice in the template
        // is filled twice. A placeholder missing from the template is simply left alone.
        String sHeaderTemplate=OtekLib.getTextFromFileInResource("templates/header-template.htm", myContext);
        String ss;

        ss=String.format("%d", iLeftMargin);
        String sHtmlHead=sHeaderTemplate.replace("%leftmargin", ss);
        ss=String.format("%d", iTopMargin);
        sHtmlHead=sHtmlHead.replace("%topmargin", ss);
        ss=String.format("%d", ScreenWidth);
        sHtmlHead=sHtmlHead.replace("%width", ss);
        ss=String.format("%d", height);
        sHtmlHead=sHtmlHead.replace("%height", ss);

        sHtmlHead=sHtmlHead.replace("%background", sBackgroundImage);
        sHtmlHead=sHtmlHead.replace("%css", sCSSRealName);

        return sHtmlHead;
    }

	/**
	 * MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for example
	 * when recording stops right after it starts. It is caught so that release() still runs and
	 * the static recorder is cleared.
	 */
	public static void StopRecord()
	{
		if (recorder !=null)
		{
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder=null;
		}
		// Cleared even when no recorder existed, so the flag is false after every call.
		isRecording=false;
	}
	/**
	 * Any recording in progress is stopped first. An existing file is deleted before the new
	 * recording starts. If prepare or start fails, the recorder is released and isRecording is cleared.
	 */
	public static void RecordMyVoice(Context myContext, String sRecordedFile)
	{
		if (recorder !=null)
		{
			recorder.stop();
			recorder.release();
			recorder=null;
			isRecording=false;
		}
		isRecording=true;
		
		recorder=new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);		
		// MediaRecorder needs the audio source, output format and encoder set in this order,
		// before setOutputFile and prepare. AMR narrow-band is used for both the container and the
		// codec.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// The full path is FILE_PATH plus the given name, the same rule setVoiceFile uses. Passing
		// the same name to setVoiceFile therefore plays back this recording.
		String sRecordFilePath= FILE_PATH + sRecordedFile;
		File file=new File(sRecordFilePath);
		if (file.exists())
		{
			file.delete();
		}
		recorder.setOutputFile(sRecordFilePath);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) 
		{
			
			e.printStackTrace();		
			recorder.release();
			recorder=null;
			isRecording=false;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder=null;
			isRecording=false;
		}
	}
	/**
	 * Returns the duration in milliseconds that MediaPlayer reports, or 0 when no player has been
	 * created. The value only describes a real file after setVoiceFile has returned true.
	 */
	public static int getVoiceLDuration()
	{
		int vDuration=0;
		if (player!=null)
		{
			vDuration=player.getDuration();
		}
		return vDuration;
	}
	public void onPrepared(MediaPlayer play)
	{
		
	}
	/**
	 * Deletes FILE_PATH plus the name when that file exists. A missing file is ignored, and the
	 * result of delete() is not checked.
	 */
	public static void deleteVoiceFile(String sVoiceFile)
	{
		String sFullFileName= FILE_PATH + sVoiceFile;
		File file=new File(sFullFileName);
		if (file.exists())
			file.delete();
	}
	/**
	 * Convenience overloads. Speed adjustment defaults to on and the rate delay to 0, which
	 * setVoiceFile turns into 1 ms when a speed change is needed.
	 */
	public static boolean setVoiceFile(Context myContext, String sVoiceFile)
	{
		return setVoiceFile(myContext, sVoiceFile, true, 0);
	}
	public static boolean setVoiceFile(Context myContext, String sVoiceFile, boolean bAdjustableSpeed)
	{
		return setVoiceFile(myContext, sVoiceFile, bAdjustableSpeed, 0);
	}	
	/**
	 * Reuses the one static MediaPlayer. It is created on first use; otherwise any playback is
	 * stopped and reset() returns it to the idle state, where setDataSource is allowed again. The
	 * method returns false when the file is missing or any setup step throws. Preparation here is
	 * synchronous, so after a true result the caller can call playAudio straight away.
	 */
	public static boolean setVoiceFile(Context myContext, String sVoiceFile, boolean bAdjustableSpeed, long timeDelayToRead)
	{
		boolean bRetCode=false;
		if (player==null)
		{
			player = new MediaPlayer();
		}
		else
		{
			if(player.isPlaying())
			{
				player.stop();
			}
			player.reset();			
		}
		// The existence check comes after the stop and reset, so asking for a missing file still
		// silences whatever was playing before.
		String sRecordFilePath= FILE_PATH + sVoiceFile;
		if (!FileLib.isFileExsist(sRecordFilePath))
			return bRetCode;
		
        bReadyToRead=false;
		m_timeDelayToSetRate = 0;
        try {
			player.setDataSource(sRecordFilePath);
			// A rate change is scheduled only when the caller allows it and the stored speed is
			// not normal. For example, m_iReadSpeed 2 with timeDelayToRead 0 stores a 1 ms delay
			// and installs preparedListener, whose posted task applies the factor 0.85. Otherwise
			// the no-op listener replaces any listener left from an earlier file, and the listener
			// is always set before prepare().
			if (bAdjustableSpeed && m_iReadSpeed != 1)
			{
				if (timeDelayToRead > 0)
					m_timeDelayToSetRate = timeDelayToRead;
				else
					m_timeDelayToSetRate = 1;
				player.setOnPreparedListener(preparedListener);
			}
			else
			{
				player.setOnPreparedListener(nullPreparedListener);
			}
			player.prepare();
			bRetCode=true;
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

	/**
	 * Maps the speed index through getReadSpeedFactor and applies the result to the current player
	 * at once; for example, 4 gives 0.5. An instance is created only because getReadSpeedFactor is
	 * not static.
	 */
	public static void setPlaySpeed(int iReadSpeed)
	{
		XYWordUtilities myUtilities = new XYWordUtilities();
		float playSpeed = myUtilities.getReadSpeedFactor(iReadSpeed);
		setRate(playSpeed);
	}

	/**
	 * Does nothing when no player exists. It is meant to follow a setVoiceFile call that returned
	 * true.
	 */
	public static void playAudio()
	{
		if (player !=null ) {
			player.start();
		}
	}
	/**
	 * After stop(), a MediaPlayer must be prepared again before it can start. setVoiceFile does
	 * this with reset, setDataSource and prepare.
	 */
	public static void stopAudio()
	{
		if (player!=null)
		{
			player.stop();
		}
	}

	/**
	 * Keeps the playback position, so a later playAudio resumes from where it paused.
	 */
	public static void pauseAudio()
	{
		if (player!=null)
		{
			player.pause();
		}
	}

	/**
	 * The listener is attached to the existing player only. If this runs before setVoiceFile has
	 * ever created a player, the listener is dropped without notice.
	 */
	public static void setAudioCompletionListener(MediaPlayer.OnCompletionListener finishPlaying)
	{
		if (player!=null)
		{
			player.setOnCompletionListener(finishPlaying);
		}
	}
	/**
	 * The integer is converted to float and used for both the left and right channel. MediaPlayer
	 * volume runs from 0.0 to 1.0, so 0 mutes and 1 is full volume.
	 */
	public static void setAudioVolume(int volume)
	{
		if (player!=null)
		{
			float v = volume;
			player.setVolume(v, v);
		}
	}
	/**
	 * Stored in the default shared preferences rather than the AppPrefsFile used by every other
	 * setting in this class. Code that reads IsTablet must open the same default store.
	 */
	public static void setIsTablet(Context myContext, int isTablet)
	{
	       SharedPreferences mPerferences= PreferenceManager.getDefaultSharedPreferences(myContext);
	       SharedPreferences.Editor mEditor=mPerferences.edit();

	       mEditor.putInt("IsTablet", isTablet);
	       mEditor.commit();
	}
	/**
	 * Uses the same FILE_PATH-plus-name rule as the playback methods. The context is not
	 * consulted.
	 */
	public static Boolean checkFileExist(Context myContext, String sVoiceFile)
	{
		Boolean bFileExist=false;
		String sFilePath=FILE_PATH + sVoiceFile;

		File f=new File(sFilePath);
        if(f.exists())
        {
        	bFileExist=true;
        }		
		return bFileExist;
	}
	/**
	 * Undoes a fixed per-character offset on stored voice IDs. An encode type of -1, or a string
	 * shorter than 2 characters, comes back unchanged. Types 0 and 1 shift the first two
	 * characters by fixed amounts and every later character by a pattern that repeats every 4
	 * positions from the third. Any other type leaves every output slot as '\0', and the result
	 * after trim is an empty string.
	 */
	public static String decodeVoiceID(String sEncodedVoiceID, int iEncodeType)
	{
		String sDecodedVoiceID="";
		if (iEncodeType==-1)
			return sEncodedVoiceID;

		if (sEncodedVoiceID.length()<2)
			return sEncodedVoiceID;

		char[] unichar_id = sEncodedVoiceID.toCharArray();
		char firstchar=unichar_id[0];
		char secondchar=unichar_id[1];
		int StrLen=sEncodedVoiceID.length();
		char[] unichar_str = new char[StrLen + 1];	//the extra slot stays '\0' and is trimmed off below
	
		switch (iEncodeType)
		{
		// Type 0: the first character gets +1 and the second is unchanged; positions 2, 3, 4 and 5
		// get +1, 0, -1 and +1, and the cycle starts again at position 6. Traced on "abcdef", this
		// yields "bbdddg".
		case 0:
			unichar_str[0]=(char) (firstchar+1);
			unichar_str[1]=(char) (secondchar+0);		
			char charcode;
			//the postfix code should start from third byte, and apply to every 4 byte interval.

			for (int i=2; i<StrLen; i++)
			{
				charcode=unichar_id[i];	
				int jj=(i-2) % 4;
				switch (jj){
				case 0:
					unichar_str[i]=(char) (charcode+1);
					break;
				case 1:
					unichar_str[i]=(char) (charcode+0);
					break;
				case 2:
					unichar_str[i]=(char) (charcode-1);
					break;
				case 3:
					unichar_str[i]=(char) (charcode+1);
					break;					
				}
				
				
			}
			break;
		
		// Type 1: the first character gets +2 and the second -1, and the 4-step cycle is 0, +1,
		// +1, -1. Traced on "abcdef", this yields "cacefe".
		case 1:
			unichar_str[0]=(char) (firstchar+2);
			unichar_str[1]=(char) (secondchar-1);		
			
			for (int i=2; i<StrLen; i++)
			{
				charcode=unichar_id[i];	
				int jj=(i-2) % 4;
				switch (jj){
				case 0:
					unichar_str[i]=(char) (charcode+0);
					break;
				case 1:
					unichar_str[i]=(char) (charcode+1);
					break;
				case 2:
					unichar_str[i]=(char) (charcode+1);
					break;
				case 3:
					unichar_str[i]=(char) (charcode-1);
					break;					
				}
			}
			break;
		}
		// Besides the extra '\0' slot, trim also drops any shifted character at either end that
		// lands at or below a space, which shortens the result.
		sDecodedVoiceID=new String(unichar_str);	//trim removes the trailing '\0'
		sEncodedVoiceID=sDecodedVoiceID.trim();
		return sEncodedVoiceID;
	}

    /**
     * Copies know and don't-know counts from the user database onto the sub-groups in the static
     * tree whose ID equals the status's sub-group. It must run after the group list is read, as
     * readDatabase ensures. Only the first sub-group carrying a given ID is updated.
     */
    public static void setMemorizeStatusToSubGroup(Context myContext)
    {
        List<SubGroupMemorizeStatusData> arrayMemorizeStatus = new ArrayList<SubGroupMemorizeStatusData>();
        UserDataAccess ds = new UserDataAccess(myContext);
        ds.readSubGroupMemorizeStatus(arrayMemorizeStatus); //read all the status at one call

        int i,j,k;
        for (i=0; i<arrayMemorizeStatus.size(); i++)
        {
            SubGroupMemorizeStatusData memorizeStatus = arrayMemorizeStatus.get(i);
            for (j=0; j<m_arrayMainGroup.size();j++)
            {
                MainGroupData mainGroup = m_arrayMainGroup.get(j);
                for (k=0; k<mainGroup.arraySubGroup.size(); k++)
                {
                    SubGroupData subGroup = mainGroup.arraySubGroup.get(k);
                    // A break here leaves k below the sub-group count. The check after this loop
                    // uses that to stop scanning the remaining main groups as well.
                    if (memorizeStatus.get_iSubGroup()==subGroup.get_iID())
                    {
                        subGroup.set_iKnowCount(memorizeStatus.get_iKnowCount());
                        subGroup.set_iDontKnowCount(memorizeStatus.get_iDontKnowCount());
                        break;
                    }

                }
                if (k<mainGroup.arraySubGroup.size())
                    break;
            }
            // A matched status is removed and i is stepped back, so the element that shifts into
            // slot i is not skipped. Unmatched statuses stay in the list until the final clear.
            if (j<m_arrayMainGroup.size())
            {
                arrayMemorizeStatus.remove(i);
                i--;
            }
        }
        arrayMemorizeStatus.clear();
    }

	/**
	 * Reads the remembered bookmark name from AppPrefsFile, which is empty when it was never
	 * saved. The data layer then fills the given BookmarkData with that bookmark's table, and what
	 * an empty name resolves to is decided there.
	 */
	public static void getCurBookmarkTableName(Context myContext, BookmarkData bookmarkData)
	{
        String sCurBookmarkName = "";
        String sKey="CurBookmarkName";
        SharedPreferences settings = myContext.getSharedPreferences("AppPrefsFile", 0);
        String ss=settings.getString(sKey, "");
        if (ss.length()>0)
            sCurBookmarkName=ss;

	       UserDataAccess ds=new UserDataAccess(myContext);
	       ds.getBookmarkTableName(sCurBookmarkName, bookmarkData);

	}
	/**
	 * The name is committed first and the static m_CurBookmark is refreshed afterwards. Later
	 * setBookmark calls therefore write to the newly chosen table.
	 */
	public static void setCurBookmarkName(Context myContext, String sBookmarkName)
	{
		String sKey="CurBookmarkName";
	       SharedPreferences settings = myContext.getSharedPreferences("AppPrefsFile", 0);
	       SharedPreferences.Editor mEditor=settings.edit();
	
	       mEditor.putString(sKey, sBookmarkName); 
	       mEditor.commit();	

	       UserDataAccess userDataAccess=new UserDataAccess(myContext);
	       userDataAccess.getBookmarkTableName(sBookmarkName, m_CurBookmark);
	}
	
	/**
	 * Shortens a dictionary translation into a quiz option. It drops text inside ASCII and
	 * full-width parentheses, strips part-of-speech labels, removes one leading space, and removes
	 * repeated entries separated by two spaces. Example: "n. cat  v. cat  dog" becomes "cat  cat
	 * dog" after the labels go, then "cat  dog" after de-duplication.
	 */
	public static String processTranslationForTestOption(Context myContext, String sOriginalTranslation)
	{		
		String sTranslation=sOriginalTranslation;
		OtekLib myLib = new OtekLib(myContext);
		sTranslation=myLib.removeTextWithingMarks(sTranslation, "(", ")", false);		
		sTranslation=myLib.removeTextWithingMarks(sTranslation, "\uff08", "\uff09", false);
				
		// Longer labels are removed before the shorter labels they end with, such as "pron. " and
		// "adv. " before "n. " and "v. ". The other order would turn "pron. " into "pro". Any word
		// that merely ends in one of these labels followed by a space is cut in the same way.
		sTranslation=sTranslation.replace("pron. ", "");
		sTranslation=sTranslation.replace("aux. ", "");		
		sTranslation=sTranslation.replace("adv. ", "");
		sTranslation=sTranslation.replace("advb. ", "");
		sTranslation=sTranslation.replace("n. ", "");
		sTranslation=sTranslation.replace("v. ", "");					
		sTranslation=sTranslation.replace("a. ", "");
		sTranslation=sTranslation.replace("adj. ", "");		
		sTranslation=sTranslation.replace("phr. ", "");
		sTranslation=sTranslation.replace("prep. ", "");		
		sTranslation=sTranslation.replace("conj.", "");
		sTranslation=sTranslation.replace("int. ", "");
		sTranslation=sTranslation.replace("art. ", "");

		// Only one leading space is removed, so text that starts with two spaces keeps one.
		int foundRangeIndex=sTranslation.indexOf(" ");
		if (foundRangeIndex==0)
			sTranslation=sTranslation.substring(1);

		// Three spaces collapse to two so the two-space split does not leave a stray space on the
		// next item. A single pass over four spaces leaves three, not two.
		sTranslation=sTranslation.replace("   ", "  ");
		String [] listItem=OtekLib.OtekStringSplit(sTranslation,"  ");
		if (listItem.length>1)
		{
			String sNewTranslation="";
			// Each item is compared with all earlier items, and only the first occurrence is kept.
			// Surviving items are joined again with two spaces, keeping the separator that the
			// split used.
			for (int i=0; i<listItem.length; i++)
			{
				String ss=listItem[i];
				boolean bAlreadyExist=false;
				if (i>0)
				{
					for (int jj=0; jj<i; jj++)
					{
						String ss2=listItem[jj];
						if (ss.compareTo(ss2)==0)
						{
							bAlreadyExist=true;
							break;
						}
					}					
				}
				if (!bAlreadyExist)
				{
					if (sNewTranslation.length()>0)
						sNewTranslation=sNewTranslation+"  ";
					sNewTranslation=sNewTranslation+ss;
				}

			}
			sTranslation=sNewTranslation;
		}
		

		return sTranslation;
	}

	/**
	 * sCourseID is not read. The title comes from a string resource, readDatabase reloads the
	 * group data, and the return value is always 0.
	 */
	public static int loadCourse(Context myContext, String sCourseID)
	{
		m_curCourseData.set_sTitle(myContext.getString(R.string.CourseNameKey));
		readDatabase(myContext);
		return 0;
	}

	/**
	 * The order matters: groups are read first, then the per-part-of-speech counts, and then
	 * memorize status, which walks the freshly read groups. The existing static lists are handed
	 * in, so whether old entries are cleared is decided by the data access methods.
	 */
	static void readDatabase(Context myContext)
	{
		XYWordDataAccess myDataAccess = new XYWordDataAccess(myContext);
		myDataAccess.readGroupList(m_arrayMainGroup, m_bSubgroupHasDetail);
		myDataAccess.readWordCountWithPOSData(XYWordUtilities.m_sAvailablePOSList, m_arrayWordCountWithPOS);
		setMemorizeStatusToSubGroup(myContext);
	}	
	/**
	 * Toggles a word in the current bookmark. A positive inBookmark means the word is bookmarked
	 * now, so it is removed; zero or below adds it. Before adding, parenthesised text spanning
	 * more than 12 characters is dropped from the translation. sWordNumber must parse as an int,
	 * or Integer.parseInt throws NumberFormatException.
	 */
	public static void setBookmark(Context mContext, String sWord, String sWordNumber, String sTranslation, int inBookmark)
	{
		int iWordNumber = Integer.parseInt(sWordNumber);
		UserDataAccess user_ds = new UserDataAccess(mContext);
		if (inBookmark > 0)
		{
			user_ds.removeItemFromBookmark(m_CurBookmark.get_sTable(), sWord, iWordNumber);
		}
		else
		{
			String s = removeTextInParenthesis(mContext, sTranslation, 12);
			user_ds.addItemToBookmark(m_CurBookmark.get_sTable(), sWord, s, iWordNumber);
		}
	}

	public void loadWordArrayForLessonContentFromSubgroup(Context myContext, int iSubgroupID,
														  List<WordData> arrayMemorizedWord, List<WordData> arrayUnMemorizedWord)
	{
		arrayMemorizedWord.clear();
		arrayUnMemorizedWord.clear();
		XYWordDataAccess dataAccess = new XYWordDataAccess(myContext);
		dataAccess.readWordsBySubGroup(iSubgroupID, arrayUnMemorizedWord, 0);

		//array logic:
		//1. read from database, put all in unmemorized array.
		//2. check with MemorizeCount table, to see which word has already been memorized before
		//   move from unmemorized array to memorized array.

		List<Integer> arrayMemorizedWordNumber = new ArrayList<Integer>();
		// Both output lists were cleared first. Each memorized number moves at most one entry, the
		// first with that number, and the memorized list receives a new WordData holding only the
		// fields copied below.
		UserDataAccess user_dataAccess = new UserDataAccess(myContext);
		user_dataAccess.readWordsFromMemorizeTable(iSubgroupID, 1, arrayMemorizedWordNumber);

		int iArraySize = arrayMemorizedWordNumber.size();
		for (int i=0; i<iArraySize; i++)
		{
			int iWordNumber = arrayMemorizedWordNumber.get(i);

			// Removing at j is safe because the loop breaks right afterwards. A memorized number
			// with no entry in this sub-group is ignored.
			for (int j=0; j<arrayUnMemorizedWord.size(); j++)
			{
				WordData wordData=arrayUnMemorizedWord.get(j);
				if (wordData.get_iWordNumber() != iWordNumber)
					continue;

				WordData wordData2=new WordData();
				wordData2.set_iSubGroup(wordData.get_iSubGroup());
				wordData2.set_iWordNumber(wordData.get_iWordNumber());
				wordData2.set_sWord(wordData.get_sWord());
				wordData2.set_sTranslation(wordData.get_sTranslation());
				wordData2.set_sWordSound(wordData.get_sWordSound());
				wordData2.set_sPOSList(wordData.get_sPOSList());
				wordData2.set_iEncodeType(wordData.get_iEncodeType());

				arrayMemorizedWord.add(wordData2);
				arrayUnMemorizedWord.remove(j);
				break;
			}
		}
		return;
	}

	/**
	 * Picks iQuestionCount distinct random words. For each question it records an index into
	 * either the memorized or the unmemorized list, plus a status (1 memorized, 0 unmemorized), in
	 * the two parallel output lists. Type 1 mixes the two lists, type 2 uses only memorized words
	 * and type 3 only unmemorized ones; any other type leaves both outputs empty. The chosen pool
	 * must hold at least iQuestionCount words, because Random.nextInt throws
	 * IllegalArgumentException once a pool is empty.
	 */
	public int prepareWordsForPractice(Context myContext, int iSelectedWordType,
									   List<WordData> arrayMemorizedWord, List<WordData> arrayUnMemorizedWord, List<Integer> arrayRandomWordIndex, List<Integer> arrayMemorizeStatus,
									   int iContentSource, int iQuestionCount)
	{
		int iTotalQuestion = iQuestionCount;
		arrayRandomWordIndex.clear();
		arrayMemorizeStatus.clear();
		int i,j,iWordIndex;
		Random r=new Random();
		List<Integer> arrayWordIndexNeedTranslation = new ArrayList<Integer>();

		switch (iSelectedWordType)
		{
			case 1:
				//mixed
				List<Integer> arrayMemorizedWord2=new ArrayList<Integer>();
				List<Integer> arrayUnMemorizedWord2=new ArrayList<Integer>();

				// The pools hold list positions, not word numbers. Taking a position removes it,
				// so no word is asked twice.
				int iTotalWords=arrayMemorizedWord.size();
				for (i=0; i<iTotalWords; i++)
				{
					arrayMemorizedWord2.add(i);
				}
				iTotalWords=arrayUnMemorizedWord.size();
				for (i=0; i<iTotalWords; i++)
				{
					arrayUnMemorizedWord2.add(i);
				}

				for (i=0; i<iTotalQuestion; i++)
				{
					// Even questions prefer memorized words and odd ones unmemorized words,
					// falling back to the other pool when the preferred one is empty. With 2
					// memorized words, 5 unmemorized words and 5 questions: questions 0 and 2 take
					// memorized words, 1 and 3 unmemorized, and question 4 finds the memorized
					// pool empty and takes a third unmemorized word.
					if ((i % 2)==0)
					{	//memorized
						if (arrayMemorizedWord2.size() > 0)
						{
							j=r.nextInt(arrayMemorizedWord2.size());
							iWordIndex=arrayMemorizedWord2.get(j);
							arrayRandomWordIndex.add(iWordIndex);
							arrayMemorizeStatus.add(1);	//1==memorized
							arrayMemorizedWord2.remove(j);

							WordData wordData=arrayMemorizedWord.get(iWordIndex);
							// A word with an empty translation is noted by its question number.
							// Its full data is then fetched for all such words in one query after
							// the switch.
							if (wordData.get_sTranslation().length() <= 0)
								arrayWordIndexNeedTranslation.add(i);
						}
						else
						{
							j=r.nextInt(arrayUnMemorizedWord2.size());
							iWordIndex=arrayUnMemorizedWord2.get(j);
							arrayRandomWordIndex.add(iWordIndex);
							arrayMemorizeStatus.add(0); //0==unmemorized
							arrayUnMemorizedWord2.remove(j);

							WordData wordData=arrayUnMemorizedWord.get(iWordIndex);
							if (wordData.get_sTranslation().length() <= 0)
								arrayWordIndexNeedTranslation.add(i);
						}
					}
					else
					{
						if (arrayUnMemorizedWord2.size() > 0)
						{
							j=r.nextInt(arrayUnMemorizedWord2.size());

							iWordIndex=arrayUnMemorizedWord2.get(j);
							arrayRandomWordIndex.add(iWordIndex);
							arrayMemorizeStatus.add(0); //0==unmemorized
							arrayUnMemorizedWord2.remove(j);

							WordData wordData=arrayUnMemorizedWord.get(iWordIndex);
							if (wordData.get_sTranslation().length() <= 0)
								arrayWordIndexNeedTranslation.add(i);
						}
						else
						{
							j=r.nextInt(arrayMemorizedWord2.size());
							iWordIndex=arrayMemorizedWord2.get(j);
							arrayRandomWordIndex.add(iWordIndex);
							arrayMemorizeStatus.add(1);	//1==memorized
							arrayMemorizedWord2.remove(j);

							WordData wordData=arrayMemorizedWord.get(iWordIndex);
							if (wordData.get_sTranslation().length() <= 0)
								arrayWordIndexNeedTranslation.add(i);
						}
					}
				}	//for each question
				break;

			case 2:
				//memorized
				List<Integer> arrayMemorizedWord3=new ArrayList<Integer>();
				int iTotalWords2=arrayMemorizedWord.size();
				for (j=0; j<iTotalWords2; j++)
				{
					arrayMemorizedWord3.add(j);
				}
				for (i=0; i<iTotalQuestion; i++)
				{
					j=r.nextInt(arrayMemorizedWord3.size());
					iWordIndex=arrayMemorizedWord3.get(j);					
					arrayRandomWordIndex.add(iWordIndex);
					arrayMemorizeStatus.add(1);	//1==memorized
					arrayMemorizedWord3.remove(j);

					WordData wordData = arrayMemorizedWord.get(iWordIndex);
					if (wordData.get_sTranslation().length() <= 0)
						arrayWordIndexNeedTranslation.add(i);
				}
				break;

			case 3:
				//unmemorized

				List<Integer> arrayUnMemorizedWord3=new ArrayList<Integer>();
				int iTotalWords3=arrayUnMemorizedWord.size();
				for (j=0; j<iTotalWords3; j++)
				{
					arrayUnMemorizedWord3.add(j);
				}
				for (i=0; i<iTotalQuestion; i++)
				{
					j=r.nextInt(arrayUnMemorizedWord3.size());
					iWordIndex=arrayUnMemorizedWord3.get(j);
					
					arrayRandomWordIndex.add(iWordIndex);
					arrayMemorizeStatus.add(0); //0==unmemorized
					arrayUnMemorizedWord3.remove(j);

                    WordData wordData=arrayUnMemorizedWord.get(iWordIndex);
                    if (wordData.get_sTranslation().length()<=0)
                        arrayWordIndexNeedTranslation.add(i);
				}
				break;
		}	//end switch

		// Joins the word numbers of the noted questions with semicolons, for example "12;40;7".
		// They are read from the user database when iContentSource is 3 and from the main word
		// database otherwise.
		if (arrayWordIndexNeedTranslation.size() > 0)
		{
			String sWordNumbers = "";
			for (i=0; i<arrayWordIndexNeedTranslation.size(); i++)
			{
				if (i>0)
					sWordNumbers+=";";
				int index=arrayWordIndexNeedTranslation.get(i);
				iWordIndex=arrayRandomWordIndex.get(index);
				int iMemorizeStatus = arrayMemorizeStatus.get(index);
				WordData wordData;
				if (iMemorizeStatus != 0)
					wordData = arrayMemorizedWord.get(iWordIndex);
				else
					wordData = arrayUnMemorizedWord.get(iWordIndex);
				sWordNumbers+= String.format("%d", wordData.get_iWordNumber());
			}

			List<WordData> arrayWord = new ArrayList<WordData>();
			if (iContentSource==3) {
				UserDataAccess dataAccess=new UserDataAccess(myContext);
			   	dataAccess.readUserWordsByWordNumbers(sWordNumbers, arrayWord);
			} else {
				XYWordDataAccess dataAccess = new XYWordDataAccess(myContext);
				dataAccess.readWordsByWordNumbers(sWordNumbers, arrayWord);
			}

			// The i-th returned row is paired with the i-th noted question, which relies on the
			// query returning one row per number in request order. The fetched fields overwrite
			// the entries in the caller's lists in place.
			for (i=0; i<arrayWord.size(); i++)
			{
				WordData wordData = arrayWord.get(i);
				int index=arrayWordIndexNeedTranslation.get(i);
                iWordIndex=arrayRandomWordIndex.get(index);
				int iMemorizeStatus = arrayMemorizeStatus.get(index);
                WordData wordData2;
                if (iMemorizeStatus != 0)
                    wordData2 = arrayMemorizedWord.get(iWordIndex);
                else
                    wordData2 = arrayUnMemorizedWord.get(iWordIndex);
                wordData2.set_sWord(wordData.get_sWord());
                wordData2.set_sTranslation(wordData.get_sTranslation());
                wordData2.set_sWordSound(wordData.get_sWordSound());
                wordData2.set_sPOSList(wordData.get_sPOSList());
                wordData2.set_iSubGroup(wordData.get_iSubGroup());
                wordData2.set_iEncodeType(wordData.get_iEncodeType());
			}
		}
		return iTotalQuestion;
	}
	/**
	 * Removes the first bracketed span only when a ')' follows the first '(' and either an '='
	 * lies between them or the distance between the brackets exceeds the keep length. The same
	 * test then runs for full-width brackets. With a keep length of 12, "run (to move fast)" has
	 * '(' at 4 and ')' at 17, a distance of 13, so it is handed to removeTextWithingMarks; "run
	 * (fast)", a distance of 5, is kept.
	 */
	public static String removeTextInParenthesis(Context myContext, String sOriginalText, int iTextLengthInParenthesisToKeep)
	{		
		String sTranslation=sOriginalText;
		int foundRangeIndex=sTranslation.indexOf("(");		
		if (foundRangeIndex>=0)
		{
			OtekLib myLib = new OtekLib(myContext);
			int foundRangeIndex2=sTranslation.indexOf(")");
			if (foundRangeIndex2>foundRangeIndex)
			{
				// Only the first '=' in the whole string is checked. An '=' before the bracket
				// therefore blocks this rule even if another '=' sits inside the brackets.
				int foundRangeIndex3=sTranslation.indexOf("=");
				if (foundRangeIndex3>foundRangeIndex && foundRangeIndex3<foundRangeIndex2)
				{
					sTranslation=myLib.removeTextWithingMarks(sTranslation, "(", ")", false);		
				}
				else if (foundRangeIndex2-foundRangeIndex>iTextLengthInParenthesisToKeep)
				{
					sTranslation=myLib.removeTextWithingMarks(sTranslation, "(", ")", false);		
				}
			}
		}
		
		foundRangeIndex=sTranslation.indexOf("\uff08");		
		if (foundRangeIndex>=0)
		{
			OtekLib myLib = new OtekLib(myContext);
			int foundRangeIndex2=sTranslation.indexOf("\uff09");
			if (foundRangeIndex2>foundRangeIndex)
			{
				int foundRangeIndex3=sTranslation.indexOf("=");
				if (foundRangeIndex3>foundRangeIndex && foundRangeIndex3<foundRangeIndex2)
				{
					sTranslation=myLib.removeTextWithingMarks(sTranslation, "\uff08", "\uff09", false);		
				}
				else if (foundRangeIndex2-foundRangeIndex>iTextLengthInParenthesisToKeep)
				{
					sTranslation=myLib.removeTextWithingMarks(sTranslation, "\uff08", "\uff09", false);		
				}
			}
		}
		
		return sTranslation;
		
	}	
	/**
	 * Indexes the static tree with the current selection, so it throws IndexOutOfBoundsException
	 * when either index is beyond the loaded groups, for example before readDatabase has run.
	 */
	public static SubGroupData getCurSelectedSubGroup()
	{
		MainGroupData mainGroup = m_arrayMainGroup.get(m_iCurSelectedSection);
		SubGroupData subGroup=mainGroup.arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
		return subGroup;
	}
	/**
	 * Builds a multiple-choice question from the correct word and up to three distractors, and
	 * returns the zero-based slot of the correct answer in ArrayOption. First the word's
	 * part-of-speech codes are reduced to usable ones. Distractors are then drawn at random from
	 * per-code word tables, and a code is dropped after 3 failed draws. Options are added as "1.
	 * ...", "2. ...", showing translations when iQuestionType is 0 and words otherwise.
	 */
	public int prepareAnswerOptions(Context myContext, WordData wordData, String sAvailablePOSList,
									List<String> ArrayOption, int iQuestionType)
	{
		String ss,ss2;
		int i,j; //for loop
		//Pop the unrelated POS out of the POSList for this word
		List<String> arrayValidPOS=new ArrayList<String> ();

		String [] listPOS = wordData.get_sPOSList().split(";");
		String [] listAvailblePOS= sAvailablePOSList.split(";");

		String sPOS;
		for (i=0; i<listPOS.length; i++)
		{
			ss=listPOS[i];
			if (ss.length() >0)
			{
				for (j=0; j<listAvailblePOS.length; j++)
				{
					ss2=listAvailblePOS[j];
					if (ss.equals(ss2))
						break;
				}
				// A code keeps its value only when it appears in sAvailablePOSList and the count
				// entry at that same position has words; otherwise it becomes 99. With the default
				// list "1;3;99", code 3 sits at position 1, so m_arrayWordCountWithPOS.get(1) must
				// report a count above 0.
				sPOS="99";
				if (j>=listAvailblePOS.length)
				{
					//invalid, set it to unkown(99)
					sPOS="99";
				}
				else
				{
					//check if there are still words for it; if not, set it to unknown 99 also
					if (j>=m_arrayWordCountWithPOS.size())
						sPOS="99";
					else{
						WordCountWithPOSData wordCountData = m_arrayWordCountWithPOS.get(j);
						if (wordCountData.get_iWordCount()<=0)
						{
							sPOS="99";
						}
						else
						{
							sPOS=ss;
						}
					}
				}
				// Duplicates are dropped, so several unusable codes collapse into a single 99
				// entry.
				for (j=0; j<arrayValidPOS.size(); j++)
				{
					ss2 = arrayValidPOS.get(j);
					if (sPOS.equals(ss2))
						break;
				}
				if(j>=arrayValidPOS.size())
				{
					arrayValidPOS.add(sPOS);
				}
			}
		}	//end for

		listPOS=new String[arrayValidPOS.size()];
		arrayValidPOS.toArray(listPOS); //Valid POS List
		
		//create the options.
		String sCorrectWord=String.valueOf(wordData.get_iWordNumber());
		if (iQuestionType==1)
		{
			sCorrectWord=wordData.get_sWord();
		}
		else
		{
			sCorrectWord=wordData.get_sTranslation();
		}



		//fail counters per POS while retrieving option words
		int [] arrayFailCount=new int[4];

		//word numbers already retrieved for each POS
		List<WordNumbersData> arrayRetrievedWordNumbersForPOS=new ArrayList<WordNumbersData>();

		//this array is to make sure there's no duplicate words among this option group
		List<Integer> arrayRetrievedWord=new ArrayList<Integer>();
		
		// Each valid code gets a fail counter and its own list of numbers already taken. Both are
		// indexed by the code's position in the reduced list.
		for (i=0; i<listPOS.length; i++)
		{
			arrayFailCount[i]=0;
			WordNumbersData wordNumbers=new WordNumbersData();
			arrayRetrievedWordNumbersForPOS.add(wordNumbers);
		}
		
		int iTotalFailPOS=0;
		int iTotalFailCountForSupplementPOS=0;
		
		XYWordDataAccess dataAccess = new XYWordDataAccess(myContext);

		// Each outer pass draws at most one candidate for each code that is still usable. Passes
		// continue until three distinct distractors exist or every source is exhausted.
		while (arrayRetrievedWord.size()<3)
		{	
			if (iTotalFailPOS<listPOS.length)
			{
				for (int iPOSIndex=0; iPOSIndex<listPOS.length; iPOSIndex++)
				{
					if (arrayFailCount[iPOSIndex]<3)
					{
						int iPOS=Integer.parseInt(listPOS[iPOSIndex]);
						// Here the code is matched against the count list by value, whereas the
						// reduction step above matched by position.
						for (i=0; i<m_arrayWordCountWithPOS.size(); i++)
						{
							WordCountWithPOSData wordCountData=m_arrayWordCountWithPOS.get(i); 
							if (wordCountData.get_iPOS()==iPOS)
							{
								boolean bRetrieveWordFail=false;
								String sTable=String.format("WordWithPOS%d", iPOS);
								Random r=new Random();
								// The random index falls within 0 to count minus 1 of that code's
								// table. A lookup result of -1, or the question's own word number,
								// counts as one failure for the code.
								int iRandomWordIndex=r.nextInt(wordCountData.get_iWordCount());								
								
								int iWordNumber=dataAccess.getWordNumberFromWordCountWithPOSTable(sTable, iRandomWordIndex);
								if (iWordNumber==-1 || iWordNumber==wordData.get_iWordNumber())
								{
									bRetrieveWordFail=true;
									arrayFailCount[iPOSIndex]++;
									if (arrayFailCount[iPOSIndex]>=3)
									{
										iTotalFailPOS++;
									}
								}
								WordNumbersData wordNumbers=arrayRetrievedWordNumbersForPOS.get(iPOSIndex);
								if (!bRetrieveWordFail)
								{
									// Per-code draws are checked only against numbers already
									// taken for the same code. The fallback draws below are
									// checked against every chosen distractor.
									for (j=0; j<wordNumbers.arrayWordNumber.size(); j++)
									{
										if (iWordNumber==wordNumbers.arrayWordNumber.get(j))
										{
											bRetrieveWordFail=true;
											arrayFailCount[iPOSIndex]++;
											if (arrayFailCount[iPOSIndex]>=3)
											{
												iTotalFailPOS++;
											}
											break;
										}
									}
								}
								
								if (!bRetrieveWordFail)
								{
									wordNumbers.arrayWordNumber.add(iWordNumber);
									arrayRetrievedWord.add(iWordNumber);
								}
								break;
							}
						}
						if (iTotalFailPOS>=listPOS.length)
							break;
						if (arrayRetrievedWord.size()>=3)
						{
							break;
						}
					}
				}
				
			}
			else{
				// The fallback runs once every code has failed three times. It tries up to three
				// more draws from the code of the first count entry, and after those fail the loop
				// ends with fewer than three distractors.
				if (iTotalFailCountForSupplementPOS<3)
				{
	                WordCountWithPOSData wordCountData=m_arrayWordCountWithPOS.get(0); 
					boolean bRetrieveWordFail=false;
					String sTable=String.format("WordWithPOS%d", wordCountData.get_iPOS());
					Random r= new Random();
					int iRandomWordIndex=r.nextInt(wordCountData.get_iWordCount());									
					int iWordNumber=dataAccess.getWordNumberFromWordCountWithPOSTable(sTable, iRandomWordIndex);
					
					if (iWordNumber==-1 || iWordNumber==wordData.get_iWordNumber())
					{
						bRetrieveWordFail=true;
						iTotalFailCountForSupplementPOS++;
					}
					if (!bRetrieveWordFail)
					{
						for (j=0; j<arrayRetrievedWord.size(); j++)
						{
							if (iWordNumber==arrayRetrievedWord.get(j))
							{
								bRetrieveWordFail=true;
								iTotalFailCountForSupplementPOS++;
								break;
							}
						}
					}
					
					if (!bRetrieveWordFail)
					{

						arrayRetrievedWord.add(iWordNumber);
					}
				}
				else
				{
					break;
				}
			}
		}		


		Random r=new Random();
		// The correct answer takes a random slot among the distractor count plus one. With three
		// distractors and a correct slot of 2, slots 0 and 1 take distractors 0 and 1, and slot 3
		// takes distractor 2 through the i-1 index.
		int iCorrectOptionIndex=r.nextInt(arrayRetrievedWord.size()+1);

		StringBuilder sbWordNumbers = new StringBuilder("");
		for (i=0; i<arrayRetrievedWord.size()+1; i++)
		{
			if (i>0)
				sbWordNumbers = sbWordNumbers.append(";");

			int iWordNumber;
			
			if (i==iCorrectOptionIndex)
			{	
				// When the word already has a translation, its number is left out of the request,
				// so the list holds one fewer entry than there are slots. The slot still gets its
				// ";" separator, because that is appended before the continue.
				if (wordData.get_sTranslation().length() > 0)
					continue;   //the correct word is already in memory and is filled in below
				else
					ss = String.valueOf(wordData.get_iWordNumber());
			}
			else
			{
				if (i>iCorrectOptionIndex)
					iWordNumber = arrayRetrievedWord.get(i-1);
				else
					iWordNumber = arrayRetrievedWord.get(i);
				ss = String.valueOf(iWordNumber);
			}

			sbWordNumbers=sbWordNumbers.append(ss);
		}
		
		List<WordData> arrayWordData=new ArrayList<WordData>();
		dataAccess.readWordsByWordNumbers(sbWordNumbers.toString(), arrayWordData);
		
		int index2=0;
		WordData wordData2;
		
		
		// Slots are walked in the same order as the request string, and each requested slot takes
		// the next fetched row. The correct slot uses the in-memory word when it already has a
		// translation, which keeps the fetched rows aligned as long as they come back in request
		// order.
		for (i=0; i<arrayRetrievedWord.size()+1; i++)
		{
			if (wordData.get_sTranslation().length()>0 && i==iCorrectOptionIndex)
			{
				wordData2=wordData;
			}
			else
			{
				wordData2=arrayWordData.get(index2);
				index2++;
			}
			
			if (iQuestionType==0)
			{	
				//options are translations
				ss = processTranslationForTestOption(myContext, wordData2.get_sTranslation());
			}
			else
			{
				//options are words
				ss=wordData2.get_sWord();
			}						
			ss=String.format("%d. %s", i+1, ss);
			
			//add the option to the list
			ArrayOption.add(ss);					
		}

		arrayWordData.clear();
		arrayRetrievedWord.clear();
		return iCorrectOptionIndex;		
	}	

	/**
	 * Builds the HTML body of one word detail page by concatenating filled templates. It starts
	 * with a header, which includes the picture when the word has one and access is allowed.
	 * Optional root analysis and English translation follow; when accessible come tense, plural,
	 * the translation blocks with examples, phrases, idioms, derivatives, synonyms, proverbs,
	 * comparisons, grammar, other notes, table data and the user's note; otherwise a locked
	 * notice. Voice IDs met on the way are appended to arrayVoiceID when it is not null.
	 */
	public String generateWordDetailHtml(Context myContext, WordDetailData curWordData, boolean bWordInBookmark,
										 boolean bShowBookmarkControl, boolean bShowSubgroupTitle, List<String> arrayVoiceID, int iWordIndex,
										 int iDeviceType, boolean bAccessible, boolean bWithDerivative, boolean bSupportReadExplain, int iMemorizeStatus,
										 String sRootDescription, boolean bReadWordTranslation, boolean bPhonetIncludeSyllable, boolean bSupportMyNote)
	{
		int i;
		String ss,ss2,sTemplate;

		StringBuilder sWebContent = new StringBuilder("");

		OtekLib myLib = new OtekLib(myContext);

		if (curWordData.get_sPictureID().length()>0 && bAccessible)
		{
			//load the picture to temp directory
			ss=OtekLib.getTextFromFileInResource("templates/dict-word-with-picture-template.htm", myContext);
			if (iDeviceType==1) {
				ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
			} else {
				ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
			}

			XYWordDataAccess myDataAccess = new XYWordDataAccess(myContext);
			int iTempPictureCount=1;

		    // Device type 1 copies the picture to a temporary file and rewrites the caller's
		    // picture ID to that file's base name. Other device types go through
		    // getImagesDataByList and keep the original ID. Either way the image is then loaded
		    // from the images folder under the external data directory.
		    if (iDeviceType==1)
		    {
				ss2=myDataAccess.readImageToLocalTemporaryFile(curWordData.get_sPictureID(), iTempPictureCount, XYWordUtilities.kImageFileNameExtension);

				//keep only the file name without path and extension
				i=ss2.lastIndexOf("/");
		        ss2 = ss2.substring(i+1);
		        i=ss2.lastIndexOf(".");
		        ss2=ss2.substring(0,i);
		        curWordData.set_sPictureID(ss2);
		        iTempPictureCount++;
			}
			else
			{
				//case for iPad
				List<String> arrayImageID =  new ArrayList<String>();
				arrayImageID.add(curWordData.get_sPictureID());
				myDataAccess.getImagesDataByList(arrayImageID,XYWordUtilities.kImageFileNameExtension);
			}

			if (bShowBookmarkControl && bAccessible)
			{
				// The bookmark:<index> link carries the word's position for whatever handles the
				// click. Class s2 marks a bookmarked word and s1 an unbookmarked one, and
				// switchicon is called on click.
				ss2="<a onclick='switchicon(this);' href='bookmark:%wordindex' class='%icontype'></a>";
				if(bWordInBookmark)
					ss2=ss2.replace("%icontype", "s2");
				else					
					ss2=ss2.replace("%icontype", "s1");
				ss2=ss2.replace("%wordindex", String.valueOf(iWordIndex));
			}
			else
				ss2="";
			ss=ss.replace("%bookmark", ss2);

			if (bSupportReadExplain && bAccessible)
				ss2=String.format("<a href=\"readexplain:%d\" class=\"%s\"></a>", iWordIndex, iDisplayLanguage==3 ? "readexplain_cn" : "readexplain");
			else
				ss2="";
			ss=ss.replace("%readexplain", ss2);
			ss2=String.valueOf(curWordData.get_iWordNumber());
			// %word_number must be replaced before %word. Otherwise the shorter placeholder would
			// match inside the longer one and leave "<word>_number" in the page.
			ss=ss.replace("%word_number", ss2);

			ss2 = "";
			if (iDeviceType==2)
			{
				if (curWordData.get_iKnowStatus()!=0)
				{
					ss2="<img src='memorized_mark.png' width='40' />";	//for memorized word marker
				}
			}
			ss=ss.replace("%memorizedstate", ss2);


			// Words at level 1 get " *" after the word text.
			if (curWordData.get_iLevel()==1)
			{
				ss2=String.format("%s *", curWordData.get_sWord());
			}
			else
			{
				ss2=curWordData.get_sWord();
			}

			ss=ss.replace("%word", ss2);
			String sVoiceID="";
			if (curWordData.get_sWordSound().length()>0)
			{
				sVoiceID=decodeVoiceID(curWordData.get_sWordSound(),curWordData.get_iEncodeType());
			}
			ss=ss.replace("%vid", sVoiceID);

			String sExternalDataDir=FileLib.getExternalDataFileDir(myContext);
			sExternalDataDir=sExternalDataDir+"/images/";
			ss2=String.format("%s%s.%s", sExternalDataDir, curWordData.get_sPictureID(), XYWordUtilities.kImageFileNameExtension);
			//scale the picture down if needed

			try {
				    File file=new File(ss2);
					InputStream is=new FileInputStream(file);

					BitmapFactory.Options bfOptions;
					bfOptions=myLib.getBitmapOptions(1);
					
					Bitmap originalImage=BitmapFactory.decodeStream(is, null, bfOptions);
					
					float scaledImgWidth;
					float wordPictureWidth,maxWordPictureHeight;
					if (iDeviceType==2) {
						wordPictureWidth = kWordPictureWidth_iPad;
						maxWordPictureHeight = kMaxWordPictureHeight_iPad;
					} else {
						wordPictureWidth = kWordPictureWidth;
						maxWordPictureHeight = kMaxWordPictureHeight;
					}

					scaledImgWidth = wordPictureWidth;
				    float imgWidth=originalImage.getWidth();
				    float imgHeight=originalImage.getHeight();
				   
				    if (scaledImgWidth>imgWidth)
				    	scaledImgWidth=imgWidth;
				    if (imgHeight*scaledImgWidth/imgWidth>maxWordPictureHeight)
				    	scaledImgWidth = imgWidth * maxWordPictureHeight/imgHeight;
			
				    // %image_width is replaced before %image for the same prefix reason as the
				    // word placeholders.
				    String ss1=String.format("%.0f", scaledImgWidth);
			   		ss=ss.replace("%image_width", ss1);

			   		ss=ss.replace("%image", ss2);
			   		
			   } 
			catch (IOException e) {
				
			}
			
			// A word with a sound shows the speaker control with a right margin and registers
			// "voiceID;;table<wordNumber>". When translation reading is on it also registers
			// "voiceID-c". Without a sound the control is hidden with display:none.
			if (curWordData.get_sWordSound().length()>0)
			{
				sVoiceID=decodeVoiceID(curWordData.get_sWordSound(),curWordData.get_iEncodeType());
				ss=ss.replace("%vid", sVoiceID);
				ss=ss.replace("%voicevisible", "margin-right: 8px;");
				sVoiceID=decodeVoiceID(curWordData.get_sWordSound(),curWordData.get_iEncodeType());
				if (arrayVoiceID!=null)
				{
					String sTableID=String.format("table%d", curWordData.get_iWordNumber());
					String sKey=String.format("%s;;%s", sVoiceID, sTableID);
					arrayVoiceID.add(sKey);
					if (bReadWordTranslation)
					{
						String ss1=String.format("%s-c",sVoiceID);
						arrayVoiceID.add(ss1);								
					}
				}
			}
			else
			{
				ss=ss.replace("%voicevisible", "display:none");				
			}
			
			ss2="";
			// Pronunciations longer than 15 characters get a space before each '/' so the line can
			// wrap, or before each ',' when there is no '/'. For example, the 17-character
			// "abc,defghijklmnop" becomes "abc ,defghijklmnop". The result is then bracketed and,
			// when a speaker icon precedes it, led by a non-breaking space.
			int iPhonetLength=curWordData.get_sPronunciation().length();
			if (iPhonetLength>0)
			{
				ss2=curWordData.get_sPronunciation();
				if (iPhonetLength>15)
				{ //we should find a position for the word to break into multiple lines.
					ss2=curWordData.get_sPronunciation().replace("/", " /");
					if (ss2.length()==iPhonetLength)
					{
						ss2=curWordData.get_sPronunciation().replace(",", " ,");
						
					}
				}

				ss2=String.format("[%s]", ss2);
				if (curWordData.get_sWordSound().length()>0)
					ss2="&nbsp;"+ss2;
			}
			ss=ss.replace("%phonet", ss2);
			
			sWebContent.append(ss);
		}
		else
		{
			// Device type 2 prefers the read-explain template when supported. Otherwise, as on
			// other devices, the with-sound template is picked when there is no pronunciation and
			// the plain word template when there is one.
			if (iDeviceType==2)
			{
				if (bSupportReadExplain)
				{
					//this should have priority to be checked first
					ss=OtekLib.getTextFromFileInResource("templates/dict-word-read-explain-template-ipad.htm", myContext);
				}
				else
				{
					if (curWordData.get_sPronunciation().length() <= 0)
						ss = OtekLib.getTextFromFileInResource("templates/dict-word-with-sound-template-ipad.htm", myContext);
					else
						ss = OtekLib.getTextFromFileInResource("templates/dict-word-template-ipad.htm", myContext);
				}
			}
			else
			{
				if (curWordData.get_sPronunciation().length()<=0)
				{
					ss=OtekLib.getTextFromFileInResource("templates/dict-word-with-sound-template.htm", myContext);
				}
				else
				{
					ss=OtekLib.getTextFromFileInResource("templates/dict-word-template.htm", myContext);					
				}
			}			
	
			if (iDeviceType==1) {
				ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
			} else {
				ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
			}
			
			if (bShowBookmarkControl && bAccessible)
			{
				ss2="<a onclick='switchicon(this);' href='bookmark:%wordindex' class='%icontype'></a>";
				if(bWordInBookmark)
					ss2=ss2.replace("%icontype", "s2");
				else					
					ss2=ss2.replace("%icontype", "s1");			
				ss2=ss2.replace("%wordindex", String.valueOf(iWordIndex));
			}
			else
				ss2="";
			
			ss=ss.replace("%bookmark", ss2);
	
			// The read-explain link carries the word's index like the bookmark link. The _cn class
			// is chosen when iDisplayLanguage is 3.
			if (bSupportReadExplain && bAccessible)
			{
				if (iDisplayLanguage==3)
				{
					ss2="<a href=\"readexplain:%wordindex\" class=\"readexplain_cn\"></a>";
				}
				else
				{
					ss2 = "<a href=\"readexplain:%wordindex\" class=\"readexplain\"></a>";
				}
				ss2=ss2.replace("%wordindex", String.valueOf(iWordIndex));
			}
			else
				ss2="";
			
			ss=ss.replace("%readexplain", ss2);
			
			ss2="";
			if (iDeviceType==2)
			{
				if (curWordData.get_iKnowStatus()!=0)
				{
					ss2="<img src='memorized_mark.png' width='40' />";	//for memorized word marker
				}
			}
			ss=ss.replace("%memorizedstate", ss2);		

			ss2=String.valueOf(curWordData.get_iWordNumber());
			ss=ss.replace("%word_number", ss2);
			if (curWordData.get_iLevel()==1)
			
			{
				ss2=String.format("%s *", curWordData.get_sWord());
			}
			else
			{
				ss2=curWordData.get_sWord();
			}
			ss=ss.replace("%word", ss2);
			String sVoiceID="";
			if (curWordData.get_sWordSound().length()>0)
			{
				sVoiceID=decodeVoiceID(curWordData.get_sWordSound(),curWordData.get_iEncodeType());
			}
			ss=ss.replace("%vid", sVoiceID);
			sWebContent.append(ss);
			
			// Only when accessible, one phonetic row is added: the combined sound-and-phonetic
			// template when both exist, or the phonetic-only template when only a pronunciation
			// exists. With neither, the template text stays empty and nothing is appended. With
			// bPhonetIncludeSyllable the text reads "[pron], <syllable label>: [syllable]";
			// otherwise the raw pronunciation is used without brackets.
			if (bAccessible)
			{
				String sPhonet="";
				ss="";
				sVoiceID="";
				String sTableID="";
				if (curWordData.get_sWordSound().length()>0)
				{
					sVoiceID=decodeVoiceID(curWordData.get_sWordSound(),curWordData.get_iEncodeType());
					if (arrayVoiceID!=null)
					{
						sTableID=String.format("table%d", curWordData.get_iWordNumber());
						String sKey=String.format("%s;;%s", sVoiceID, sTableID);
						arrayVoiceID.add(sKey);
						if (bReadWordTranslation)
						{
							String ss1=String.format("%s-c",sVoiceID);
							arrayVoiceID.add(ss1);									
						}
					}
				}
				if (curWordData.get_sWordSound().length()>0 && curWordData.get_sPronunciation().length()>0)
				{
					ss=OtekLib.getTextFromFileInResource("templates/dict-wordsound-phonet-template.htm", myContext);
				}
				else if (curWordData.get_sPronunciation().length()>0)
				{
					ss=OtekLib.getTextFromFileInResource("templates/dict-phonet-template.htm", myContext);
				}
				if (ss.length()>0)
				{
					if (iDeviceType==1) {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
					} else {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
					}

					if (bPhonetIncludeSyllable)
					{
						sPhonet=String.format("[%s]", curWordData.get_sPronunciation());
						if (curWordData.get_sSyllable().length()>0)
						{
							if (sPhonet.length()>0)
								sPhonet=sPhonet+", ";
							sPhonet=String.format("%s%s: [%s]", sPhonet, myContext.getString(R.string.SyllableKey), curWordData.get_sSyllable());
						}
					}
					else {
						sPhonet = curWordData.get_sPronunciation();
					}
					ss=ss.replace("%tableid", sTableID);
					ss=ss.replace("%vid", sVoiceID);
					ss=ss.replace("%phonet", sPhonet);

					sWebContent.append(ss);
				}
			}
		}
		//next: add "other" data
		if (curWordData.get_sOthers().length()>0 && sRootDescription.length()>0 )
		{			
			// This block runs only when both sOthers and a root description exist.
			// sRootDescription is "root;;description", and sOthers must contain at least two '||'
			// parts, the extra lines and then the final word, because the second part is read
			// without a length check.
			sWebContent.append("<table><tr><td height=\"4\"></td></tr></table>\n");
			ss=OtekLib.getTextFromFileInResource("templates/word-root-analysis-template.htm", myContext);
			if (iDeviceType==1) {
				ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
			} else {
				ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
			}
			
			String sSubHtml=ss;
			String group=";;";
			String [] listItem=OtekLib.OtekStringSplit(sRootDescription, group);
			//0: root word
			//1: description
			sSubHtml=sSubHtml.replace("%root", listItem[0]);
			if (listItem.length>1)
				sSubHtml=sSubHtml.replace("%description", listItem[1]);
			else
				sSubHtml=sSubHtml.replace("%description", "");
			
			group="||";
			listItem=OtekLib.OtekStringSplit(curWordData.get_sOthers(), group);
			ss=listItem[0];
			ss=ss.replace(";;", "<br/>");
			sSubHtml=sSubHtml.replace("%additional", ss);
			
			ss=listItem[1];
			ss=ss.replace(";;", " ");
			sSubHtml=sSubHtml.replace("%final_word", ss);							
			sWebContent.append(sSubHtml);			
		}
		if (curWordData.get_sEnglishTranslation().length()>0)
		{
			ss=OtekLib.getTextFromFileInResource("templates/dict-english-trans-template.htm", myContext);
			if (iDeviceType==1) {
				ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
			} else {
				ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
			}

			ss=ss.replace("%text", curWordData.get_sEnglishTranslation());
			sWebContent.append(ss);
		}
		
		
		//next: add tense, derivative if any, plural, phrase, idiom, proverb, ....
		if (bAccessible) {
			String sTableID;
			String sVoiceID;

			// The translation sound is registered as "<sound>;;table<number>-trans-0", and unlike
			// the word sound it is not passed through decodeVoiceID.
			if (curWordData.get_sTranslationSound().length() > 0) {
				if (arrayVoiceID!=null)
				{
                    sTableID=String.format("table%d-trans-0",curWordData.get_iWordNumber());

					sVoiceID=curWordData.get_sTranslationSound();
					String sKey=String.format("%s;;%s", sVoiceID, sTableID);
					arrayVoiceID.add(sKey);
				}
			}

			// Tense forms are shown only with derivatives enabled, and each '||' becomes a line
			// break.
			if (curWordData.get_sTense().length()>0 && bWithDerivative)
			{
				ss=OtekLib.getTextFromFileInResource("templates/dict-one-line-derivative-template.htm", myContext);
				if (iDeviceType==1) {
					ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
				} else {
					ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
				}

				ss=ss.replace("%header", myContext.getString(R.string.TenseKey));
				ss2=curWordData.get_sTense().replace("||", "<br/>");
				ss=ss.replace("%text", ss2);
				sWebContent.append(ss);				
			}
			if (curWordData.get_sPlural().length()>0)
			{
				ss=OtekLib.getTextFromFileInResource("templates/dict-tense-template.htm", myContext);
				if (iDeviceType==1) {
					ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
				} else {
					ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
				}

				ss=ss.replace("%prompt", myContext.getString(R.string.PluralKey));
				ss=ss.replace("%form", curWordData.get_sPlural());
				sWebContent.append(ss);				
			}	
	
			// The translation field is a '||' list of entries shaped "POS^^translation^^examples".
			// Phrases and idioms are '||' lists too and are attached under the entry whose 1-based
			// position equals their first field.
			String group="||";
			String [] listItem=OtekLib.OtekStringSplit(curWordData.get_sTranslation(), group);
			String[] arrayPhrase=null;
			String[] arrayIdiom=null;
			if (curWordData.get_sPhrase().length()>0)
				arrayPhrase=OtekLib.OtekStringSplit(curWordData.get_sPhrase(), group);
			
			if (curWordData.get_sIdiom().length()>0)
				arrayIdiom=OtekLib.OtekStringSplit(curWordData.get_sIdiom(), group);
			
			if (listItem!=null)
			{
				String sPOSTransAndExampleOuterTemplate=OtekLib.getTextFromFileInResource("templates/dict-postrans_and_example-outer-template.htm", myContext);

				for (int index=0; index< listItem.length; index++)
				{
					group="^^";
					String [] subListItem=OtekLib.OtekStringSplit(listItem[index], group);
					String sPOS=subListItem[0];
					String sTranslation="";
					if (subListItem.length>1)
					{
						sTranslation=subListItem[1];
						sTranslation=sTranslation.replace("<ENGSPAN>", "<span class='engspan'>");
					}

					ss=OtekLib.getTextFromFileInResource("templates/dict-pos-translation-template.htm", myContext);
					if (iDeviceType==1) {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
					} else {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
					}
					ss=ss.replace("%word_number",String.valueOf(curWordData.get_iWordNumber()));				
					ss=ss.replace("%index",String.valueOf(index));
					ss=ss.replace("%pos",sPOS);
					ss=ss.replace("%translation",sTranslation);

					// Each translation block is wrapped by the outer template and closed by the
					// "</div>" added after its examples. Both are skipped when the outer template
					// is empty.
					if (sPOSTransAndExampleOuterTemplate.length()>0)
						sWebContent.append(sPOSTransAndExampleOuterTemplate);

					sWebContent.append(ss);


					//case for POS (may contain example)
					String sSpacingHtmlBetweenTranslationAndDetails;
					sSpacingHtmlBetweenTranslationAndDetails="<table width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td height='8px'></td></tr></table>\n";

					// The spacer is added at most once per translation block, before the first of
					// its examples, phrases or idioms.
					boolean bAlreadyAddSpacingHtml=false;
					ss2=""; //should check the length later
					if (subListItem.length>2)
						ss2=subListItem[2];
					if (ss2.length()>0)
					{
						if (!bAlreadyAddSpacingHtml)
						{
							sWebContent.append(sSpacingHtmlBetweenTranslationAndDetails);
							bAlreadyAddSpacingHtml=true;
						}

						String sSubHtml=getHtmlFromExampleList(myContext, curWordData.get_sWord(), ss2, curWordData.get_iEncodeType(), arrayVoiceID, iDeviceType);
						sWebContent.append(sSubHtml);
						sWebContent.append("<table width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td height='8px'></td></tr></table>\n");
					}
					if (sPOSTransAndExampleOuterTemplate.length()>0)
						sWebContent.append("</div>\n");

					//case for phrases with link to this POS index
					if (curWordData.get_sPhrase().length()>0)
					{
						boolean bFirstItem=true;
						// Phrase entries here are read as five '^^' fields: position, text,
						// translation, voice code and examples. Position 0 means the phrase
						// belongs to no translation entry and is shown in the supplementary
						// section further down.
						for (int phraseIndex=0; phraseIndex<arrayPhrase.length; phraseIndex++)
						{
							group="^^";
							subListItem=OtekLib.OtekStringSplit(arrayPhrase[phraseIndex], group);
							int posIndex=Integer.parseInt(subListItem[0]);
							if (posIndex==index+1)
							{
								if (bFirstItem)
								{
									bFirstItem=false;

									if (!bAlreadyAddSpacingHtml)
									{
										sWebContent.append(sSpacingHtmlBetweenTranslationAndDetails);
										bAlreadyAddSpacingHtml=true;
									}
								}
								String sPhrase		  =subListItem[1];
								String sPhraseTranslation=subListItem[2];
								String sPhraseVoiceCode  =subListItem[3];
								String sPhraseExample    =subListItem[4];

								ss=OtekLib.getTextFromFileInResource("templates/dict-phrase-template.htm", myContext);
								if (iDeviceType==1) {
									ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
								} else {
									ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
								}
								ss=ss.replace("%phrase", sPhrase);
								ss=ss.replace("%translation", sPhraseTranslation);
								ss=ss.replace("%headertext", myContext.getString(R.string.PhraseKey));
								
								sTableID="";
								if (sPhraseVoiceCode.length()>0)
								{
									sVoiceID=decodeVoiceID(sPhraseVoiceCode,curWordData.get_iEncodeType());
									if (arrayVoiceID!=null)
									{
										// Table IDs are "<word>-table-<n>", where n is the current
										// size of arrayVoiceID. Each registration adds one entry,
										// so the suffixes stay distinct within one page.
										sTableID=String.format("%s-table-%d", curWordData.get_sWord(), arrayVoiceID.size());								
										String sKey=String.format("%s;;%s", sVoiceID, sTableID);
										arrayVoiceID.add(sKey);
									}
									ss=ss.replace("%vid", sVoiceID);
									ss=ss.replace("%voicevisible", "margin-right: 8px;");
								}
								else
								{
									ss=ss.replace("%voicevisible", "display:none");
								}
								ss=ss.replace("%tableid", sTableID);							
								sWebContent.append(ss);
								if (sPhraseExample.length()>0)
								{
									ss=getHtmlFromExampleList(myContext, curWordData.get_sWord(), sPhraseExample, curWordData.get_iEncodeType(), arrayVoiceID, iDeviceType);
									sWebContent.append(ss);
								}								
							}
						}
					}
					//case for idioms with link to this POS index
					if (curWordData.get_sIdiom().length()>0)
					{
						boolean bFirstItem=true;
						for (int phraseIndex=0; phraseIndex<arrayIdiom.length; phraseIndex++)
						{
							group="^^";
							String [] subListItem1=OtekLib.OtekStringSplit(arrayIdiom[phraseIndex], group);
							if (subListItem1.length>=5)
							{
								int posIndex=Integer.parseInt(subListItem1[0]);
								if (posIndex==index+1)
								{
									if (bFirstItem)
									{
										bFirstItem=false;

										if (!bAlreadyAddSpacingHtml)
										{
											sWebContent.append(sSpacingHtmlBetweenTranslationAndDetails);
											bAlreadyAddSpacingHtml=true;
										}
									}
									String sPhrase		  =subListItem1[1];
									String sPhraseTranslation=subListItem1[2];
									String sPhraseVoiceCode  =subListItem1[3];
									String sPhraseExample    =subListItem1[4];

									ss=OtekLib.getTextFromFileInResource("templates/dict-phrase-template.htm", myContext);
									if (iDeviceType==1) {
										ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
									} else {
										ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
									}

									ss=ss.replace("%phrase", sPhrase);
									ss=ss.replace("%translation", sPhraseTranslation);
									ss=ss.replace("%headertext", myContext.getString(R.string.IdiomKey));
									sTableID="";
									if (sPhraseVoiceCode.length()>0)
									{
										sVoiceID=decodeVoiceID(sPhraseVoiceCode,curWordData.get_iEncodeType());
										if (arrayVoiceID!=null)
										{
											sTableID=String.format("%s-table-%d", curWordData.get_sWord(), arrayVoiceID.size());						
                                            String.format("%s;;%s", sVoiceID, sTableID);
											arrayVoiceID.add(sVoiceID);
										}

										ss=ss.replace("%vid", sVoiceID);
										ss=ss.replace("%voicevisible", "margin-right: 8px;");
									}
									else
									{
										ss=ss.replace("%voicevisible", "display:none");
									}
									ss=ss.replace("%tableid", sTableID);

									sWebContent.append(ss);
									if (sPhraseExample.length()>0)
									{
										ss=getHtmlFromExampleList(myContext, curWordData.get_sWord(), sPhraseExample, curWordData.get_iEncodeType(), arrayVoiceID, iDeviceType);
										sWebContent.append(ss);
									}
								}
							}
						}
					}						
				}
			}	//end "if POS(with translation) exist"
	
			//case for single phrase/idiom/collocation
			if (curWordData.get_sPhrase().length()>0)
			{
				// Decides whether the supplementary phrase section is needed. A position-0 entry
				// with text turns it on, and so does any entry without exactly five fields.
				boolean bDataExist=false;
				int phraseIndex;
				for (phraseIndex=0; phraseIndex<arrayPhrase.length; phraseIndex++)
				{
					group="^^";
					String [] subListItem=OtekLib.OtekStringSplit(arrayPhrase[phraseIndex], group);
					if (subListItem.length != 5) //incomplete phrase item
					{
						bDataExist=true;
						break;
					}
					else
					{
						int posIndex=Integer.parseInt(subListItem[0]);
						String sPhrase = subListItem[1];
						if (posIndex==0 && sPhrase.length()>0) //check should be supplementary phrase, and non empty
						{
							bDataExist=true;
							break;
						}
					}
				}
				if (bDataExist)
				{
					ss=OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", myContext);
					if (iDeviceType==1) {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
					} else {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
					}

					String sSubHtml=ss.replace("%text", myContext.getString(R.string.PhraseKey));
					sWebContent.append(sSubHtml);
					
					for (phraseIndex=0; phraseIndex<arrayPhrase.length; phraseIndex++)
					{
						group="^^";
						String [] subListItem=OtekLib.OtekStringSplit(arrayPhrase[phraseIndex], group);
						int posIndex=Integer.parseInt(subListItem[0]);
						String sPhrase=subListItem[1];
						if (posIndex==0 && sPhrase.length()>0)
						{
							sTableID="";
							sVoiceID="";
							
							String sPhraseTranslation=subListItem[2];
							sPhraseTranslation=sPhraseTranslation.replace("<ENGSPAN>", "<span class='engspan'>");							
							String sPhraseVoiceCode=subListItem[3];
							String sPhraseExample=subListItem[4];
							if (sPhraseVoiceCode.length()>0)
							{
								sVoiceID=decodeVoiceID(sPhraseVoiceCode,curWordData.get_iEncodeType());
								if (arrayVoiceID!=null)
									sTableID=String.format("%s-table-%d", curWordData.get_sWord(), arrayVoiceID.size());								
							}
							ss=OtekLib.getTextFromFileInResource("templates/dict-idiom-template.htm", myContext);
							sSubHtml=ss.replace("%tableid", sTableID);
							if (iDeviceType==1) {
								sSubHtml = sSubHtml.replace("%indicator_width", kIndicatorColumnWidth);
							} else {
								sSubHtml = sSubHtml.replace("%indicator_width", kIndicatorColumnWidth_iPad);
							}

							sSubHtml=sSubHtml.replace("%phrase", sPhrase);
							sSubHtml=sSubHtml.replace("%translation", sPhraseTranslation);
							if (sPhraseVoiceCode.length()>0)
							{
								if (arrayVoiceID!=null)
								{
									String.format("%s;;%s", sVoiceID, sTableID);
									arrayVoiceID.add(sVoiceID);
								}

								sSubHtml = sSubHtml.replace("%vid", sVoiceID);
								sSubHtml = sSubHtml.replace("%voicevisible", "margin-right: 8px;");
							}
							else
							{
								sSubHtml = sSubHtml.replace("%voicevisible", "display:none");
							}

							sWebContent.append(sSubHtml);
							if (sPhraseExample.length()>0)
							{
								sSubHtml = getHtmlFromExampleList(myContext, curWordData.get_sWord(), sPhraseExample, curWordData.get_iEncodeType(), arrayVoiceID, iDeviceType);							
								sWebContent.append(sSubHtml);
								sWebContent.append("<table width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td height='10px'></td></tr></table>\n");
							}
						}
					}
				}
				
				// A second pass handles position-0 entries with an empty phrase. Only their
				// example list is shown, each preceded by a 10px spacer.
				bDataExist=false;
				for (phraseIndex=0; phraseIndex<arrayPhrase.length; phraseIndex++)
				{
					group="^^";
					String [] subListItem=OtekLib.OtekStringSplit(arrayPhrase[phraseIndex], group);
					if (subListItem.length != 5) //incomplete phrase item
					{
						bDataExist=true;
						break;
					}
					else
					{
						int posIndex=Integer.parseInt(subListItem[0]);
						String sPhrase = subListItem[1];
						if (posIndex==0 && sPhrase.length()==0) //check should be supplementary phrase, and empty
						{
							bDataExist=true;
							break;
						}
					}
				}
				if (bDataExist)
				{					
					for (phraseIndex=0; phraseIndex<arrayPhrase.length; phraseIndex++)
					{
						//0^^^^example
						group="^^";
						String [] subListItem=OtekLib.OtekStringSplit(arrayPhrase[phraseIndex], group);
						int posIndex=Integer.parseInt(subListItem[0]);
						String sPhrase=subListItem[1];
						if (posIndex==0 && sPhrase.length()==0)
						{
							String sPhraseExample=subListItem[4];
							sWebContent.append("<div style=\"height:10px;\"></div>\n");
							String sSubHtml = getHtmlFromExampleList(myContext, curWordData.get_sWord(), sPhraseExample, curWordData.get_iEncodeType(), arrayVoiceID, iDeviceType);											
							sWebContent.append(sSubHtml);															
						}
					}
				}
			}
			// Idiom entries come in three shapes. Five fields are shown with the idiom template
			// when their position is 0. Two fields are treated as '$$' text lines followed by
			// examples. Any other shape is simple text whose '$$' parts become separate lines.
			if (curWordData.get_sIdiom().length()>0)
			{
				boolean bDataExist=false;
				int phraseIndex;
				for (phraseIndex=0; phraseIndex<arrayIdiom.length; phraseIndex++)
				{
					group="^^";
					String [] subListItem=OtekLib.OtekStringSplit(arrayIdiom[phraseIndex], group);
					if (subListItem.length==5) 
					{
						int posIndex=Integer.parseInt(subListItem[0]);
						if (posIndex==0)
						{
							bDataExist=true;
							break;
						}
					}
					else //incomplete phrase item
					{
						bDataExist=true;
						break;
					}
				}
				if (bDataExist)
				{
					
					ss=OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", myContext);
					if (iDeviceType==1) {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
					} else {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
					}

					String sSubHtml=ss.replace("%text", myContext.getString(R.string.IdiomKey));
					sWebContent.append(sSubHtml);
					
					
					for (phraseIndex=0; phraseIndex<arrayIdiom.length; phraseIndex++)
					{					
						group="^^";
						ss=arrayIdiom[phraseIndex];
						String [] subListItem=OtekLib.OtekStringSplit(ss, group);
						if (subListItem.length==5)
						{
							int posIndex=Integer.parseInt(subListItem[0]);
							if (posIndex==0)
							{
								ss=OtekLib.getTextFromFileInResource("templates/dict-idiom-template.htm", myContext);						
								String sPhrase=subListItem[1];
								String sPhraseTranslation=subListItem[2];
								String sPhraseVoiceCode=subListItem[3];
								String sPhraseExample=subListItem[4];
								if (iDeviceType==1) {
									sSubHtml = ss.replace("%indicator_width", kIndicatorColumnWidth);
								} else {
									sSubHtml = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
								}

								sSubHtml=sSubHtml.replace("%phrase", sPhrase);
								sSubHtml=sSubHtml.replace("%translation", sPhraseTranslation);
		
								if (sPhraseVoiceCode.length()>0)
								{
									sVoiceID=decodeVoiceID(sPhraseVoiceCode,curWordData.get_iEncodeType());
									if (arrayVoiceID!=null)
									{							 
										String.format("%s;;%s-table-%d", sVoiceID, curWordData.get_sWord(), arrayVoiceID.size());
										arrayVoiceID.add(sVoiceID);								
									}							
									sSubHtml = sSubHtml.replace("%vid", sVoiceID);
									sSubHtml = sSubHtml.replace("%voicevisible", "margin-right: 8px;");
								}
								else
								{
									sSubHtml = sSubHtml.replace("%voicevisible", "display:none");
								}			
		
								sWebContent.append(sSubHtml);
								if (sPhraseExample.length()>0)
								{
									sSubHtml = getHtmlFromExampleList(myContext, curWordData.get_sWord(), sPhraseExample, curWordData.get_iEncodeType(), arrayVoiceID, iDeviceType);
									
									sWebContent.append(sSubHtml);
									sWebContent.append("<table width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td height='10px'></td></tr></table>\n");
								}					
							}
						}
						else if (subListItem.length==2)
						{
							String sPhrase=subListItem[0];

							String sTableTemplate="<table class='main_style word_table' width='100%' cellpadding=\"0\" cellspacing=\"0\"><tr><td width=\"%indicator_width\"></td><td valign='top'>";
							String sSourceTempate = OtekLib.getTextFromFileInResource("templates/dict-example-source-template.htm", myContext);
							String sTranslationTemplate = OtekLib.getTextFromFileInResource("templates/dict-example-trans-template.htm", myContext);

							if (iDeviceType==1) {
								ss=sTableTemplate.replace("%indicator_width", kIndicatorColumnWidth);
							} else {
								ss=sTableTemplate.replace("%indicator_width", kIndicatorColumnWidth_iPad);
							}
							sWebContent.append(ss);

							sSourceTempate=sSourceTempate.replace("%voicevisible", "display:none");

							// Each '$$' line may be "source;;translation", in which case the two
							// are joined with two spaces; otherwise the whole line is treated as
							// the source.
							group="$$";
							String [] sublistItem=OtekLib.OtekStringSplit(sPhrase, group);
							for (i=0; i<sublistItem.length; i++)
							{
								ss=sublistItem[i];
								ss=replaceDoubleParenthesis(ss);

								group=";;";
								String [] sublistSubItem=OtekLib.OtekStringSplit(ss, group);

								if (sublistSubItem.length>1)
								{
									sSubHtml=sSourceTempate.replace("%example", sublistSubItem[0]);
									sSubHtml=sSubHtml+"  ";
									sSubHtml=sSubHtml+sTranslationTemplate.replace("%translation",sublistSubItem[1]);								
								}
								else
									sSubHtml=sSourceTempate.replace("%example", ss);

								if (i>0)
									sWebContent.append("<br/>");
								sWebContent.append(sSubHtml);
							}
							sWebContent.append("</td></tr></table>");

							String sPhraseExample=subListItem[1];
							if (sPhraseExample.length()>0)
							{
								sSubHtml = getHtmlFromExampleList(myContext, curWordData.get_sWord(), sPhraseExample, curWordData.get_iEncodeType(), arrayVoiceID, iDeviceType);												
								sWebContent.append(sSubHtml);
							}
						}
						else {
							ss=replaceDoubleSemicoln(ss);
							group="$$";
							String [] sublistItem=OtekLib.OtekStringSplit(ss, group);
							ss="";
							for (int idx=0; idx<sublistItem.length; idx++)
							{
								ss2=sublistItem[idx];
								ss2=replaceDoubleParenthesis(ss2);
								if (ss.length()>0)
									ss=ss+"<br/>";
								ss=ss+ss2;
							}

							// Example: a 22-character token followed by a 10-character one, 32 in
							// all and so under 45, removes every "/ " in the text, or every " /"
							// when there is no "/ ". The tokens being checked still come from the
							// split made before any joining.
							if (iDeviceType==2)
							{
								//join a long word with the slash next to it when the pair stays short enough
								int check_pos=ss.indexOf("/ ");
								if (check_pos<0)
									check_pos=ss.indexOf(" /");
								if (check_pos>=0)
								{
									String [] listSubItem=OtekLib.OtekStringSplit(ss, " ");
									for (int j=0; j<listSubItem.length-1; j++)
									{
										String ss3=listSubItem[j];
										if (ss3.length()>=20 && (ss3.length()+listSubItem[j+1].length())<45)
										{
											ss3=ss.replace("/ ", "/");
											if (ss3.length()==ss.length())
												ss3=ss.replace(" /", "/");
											ss=ss3;
										}
									}
								}
							}
												
							ss2=OtekLib.getTextFromFileInResource("templates/dict-simple-idiom-template.htm", myContext);
							if (iDeviceType==1) {
								ss2 = ss2.replace("%indicator_width", kIndicatorColumnWidth);
							} else {
								ss2 = ss2.replace("%indicator_width", kIndicatorColumnWidth_iPad);
							}
								
							sSubHtml=ss2.replace("%phrase", ss);
							sSubHtml = sSubHtml.replace("%voicevisible", "display:none");
							sWebContent.append(sSubHtml);								
						}
					}
				}
			}	

			//Add derivative words under the Idioms section
			if (curWordData.get_sDerivative().length()>0 && bWithDerivative)
			{
				// Derivatives are shown only when bWithDerivative is set, just like synonyms and
				// antonyms below.
				ss=generateDerivativesSubHtml(myContext, curWordData.get_sDerivative(), iDeviceType);
				sWebContent.append(ss);
			}
			
			if ((curWordData.get_sSynonym().length()>0 || curWordData.get_sAntonym().length()>0) && bWithDerivative)
			{
				ss=generateSynonymAntonymSubHtml(myContext, curWordData.get_sSynonym(), curWordData.get_sAntonym(), iDeviceType);
				sWebContent.append(ss);				
			}
	
			if (curWordData.get_sProverb().length()>0)
			{
				ss=OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", myContext);
				if (iDeviceType==1) {
					ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
				} else {
					ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
				}

				String sSubHtml=ss.replace("%text", myContext.getString(R.string.ProverbKey));
				sWebContent.append(sSubHtml);
				
				// Each '||' proverb is shaped "proverb^^translation". The translation's '%%' parts
				// are joined with line breaks, and (( )) in the proverb becomes coloured text.
				group="||";
				String [] sublistItem=OtekLib.OtekStringSplit(curWordData.get_sProverb(), group);
				sTemplate=OtekLib.getTextFromFileInResource("templates/dict-proverb-template.htm", myContext);

				if (iDeviceType==1) {
					sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth);
				} else {
					sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth_iPad);
				}

				for (int index=0; index< sublistItem.length; index++)
				{
					group="^^";
					String [] sublistSubItem=OtekLib.OtekStringSplit(sublistItem[index], group);
					String sProverb=replaceDoubleParenthesis(sublistSubItem[0]);
					String sTranslation="";
					if (sublistSubItem.length>1)
					{
					    ss=sublistSubItem[1];

						group="%%";
						String [] subsublistSubItem=OtekLib.OtekStringSplit(ss, group);
						for (int jj=0; jj<subsublistSubItem.length; jj++ )
						{
							if (jj>0)
								sTranslation += "<br/>";
							sTranslation=sTranslation+subsublistSubItem[jj];
						}
					}
					sSubHtml=sTemplate.replace("%proverb", sProverb);
					sSubHtml=sSubHtml.replace("%translation", sTranslation);
					sWebContent.append(sSubHtml);
				}
			}
            
            // '@@' separates comparison groups. Each group gets its own header and table, and each
            // '||' item in it becomes one row after ';;' and (( )) cleanup.
            if (curWordData.get_sComparison().length()>0)
            {
				group="@@";
                String [] listCompareType=OtekLib.OtekStringSplit(curWordData.get_sComparison(), group);
                for (int indexType=0; indexType<listCompareType.length; indexType++)
                {
                    String sComparison=listCompareType[indexType];

                    ss=OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", myContext);
					if (iDeviceType==1) {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
					} else {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
					}
                    String sSubHtml=ss.replace("%text", myContext.getString(R.string.ComparisonKey));
                    sWebContent.append(sSubHtml);

					group="||";
                    String [] sublistItem=OtekLib.OtekStringSplit(sComparison, group);
                    ss=OtekLib.getTextFromFileInResource("templates/dict-others-template.htm", myContext);
					if (iDeviceType==1) {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
					} else {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
					}
                    sWebContent.append("<table class='main_style word_table' width='100%' cellpadding=\"0\" cellspacing=\"0\">");
                    for (int index=0; index< sublistItem.length; index++)
                    {
                        ss2=sublistItem[index];
                        ss2=replaceDoubleParenthesis(replaceDoubleSemicoln(ss2));
                        sSubHtml=ss.replace("%others", ss2);
                        sWebContent.append(sSubHtml);
                    }
                    sWebContent.append("</table>");
                }
            }
            // Grammar follows the same '@@' and '||' layout as comparisons, with the grammar
            // header label.
            if (curWordData.get_sGrammar().length()>0)
            {
				group="@@";
                String [] listCompareType=OtekLib.OtekStringSplit(curWordData.get_sGrammar(), group);
                for (int indexType=0; indexType<listCompareType.length; indexType++)
                {
                    String sGrammar=listCompareType[indexType];

                    ss=OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", myContext);
					if (iDeviceType==1) {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
					} else {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
					}
                    String sSubHtml=ss.replace("%text", myContext.getString(R.string.VendorGrammarKey));
                    sWebContent.append(sSubHtml);

					group="||";
                    String [] sublistItem=OtekLib.OtekStringSplit(sGrammar, group);
                    ss=OtekLib.getTextFromFileInResource("templates/dict-others-template.htm", myContext);
					if (iDeviceType==1) {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
					} else {
						ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
					}
                    sWebContent.append("<table class='main_style' width='100%' cellpadding=\"0\" cellspacing=\"0\">");
                    for (int index=0; index< sublistItem.length; index++)
                    {
                        ss2=sublistItem[index];
                        ss2=replaceDoubleParenthesis(replaceDoubleSemicoln(ss2));
                        sSubHtml=ss.replace("%others", ss2);
                        sWebContent.append(sSubHtml);
                    }
                    sWebContent.append("</table>");
                }
            }        

			// Other notes get their own section only when there is no root description; with one,
			// they were already used by the root analysis near the top. This header fills %image
			// with others.png instead of filling %text.
			if (curWordData.get_sOthers().length()>0 && sRootDescription.length()<=0)
			{
				ss=OtekLib.getTextFromFileInResource("templates/dict-section-header-template.htm", myContext);
				if (iDeviceType==1) {
					ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
				} else {
					ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
				}

				String sSubHtml=ss.replace("%image", "others.png");
				sWebContent.append(sSubHtml);
				
				group="||";
				String [] sublistItem=OtekLib.OtekStringSplit(curWordData.get_sOthers(), group);
				ss=OtekLib.getTextFromFileInResource("templates/dict-others-template.htm", myContext);

				if (iDeviceType==1) {
					ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
				} else {
					ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
				}

				sWebContent.append("<table class='main_style' width='100%' cellpadding=\"0\" cellspacing=\"0\">");
				for (int index=0; index< sublistItem.length; index++)
				{
					ss2 = sublistItem[index];
					
					sSubHtml=ss.replace("%others", ss2);
					sWebContent.append(sSubHtml);
				}
				sWebContent.append("</table>");
			}
			// Table data is inserted as raw HTML rows inside a table indented by the indicator
			// width.
			if (curWordData.get_sTableData().length()>0)
			{
				String sTableTemplate="<table style=\"margin-left:%indicator_width; margin-top:10;\" cellpadding='0' cellspacing='0' class='table_data_style' width='92%'>";
				if (iDeviceType==1) {
					sTableTemplate = sTableTemplate.replace("%indicator_width", kIndicatorColumnWidth);
				} else {
					sTableTemplate = sTableTemplate.replace("%indicator_width", kIndicatorColumnWidth_iPad);
				}
				sWebContent.append(sTableTemplate);
				sWebContent.append(curWordData.get_sTableData());
				sWebContent.append("</table>");
			}

			if (bSupportMyNote)
			{
				String sTableTemplate = OtekLib.getTextFromFileInResource("templates/dict-mynote-template.htm", myContext);
				if (iDeviceType==1) {
					sTableTemplate = sTableTemplate.replace("%indicator_width", kIndicatorColumnWidth);
				} else {
					sTableTemplate = sTableTemplate.replace("%indicator_width", kIndicatorColumnWidth_iPad);
				}
				String sSubHtml = sTableTemplate.replace("%word_number", String.valueOf(curWordData.get_iWordNumber()));
				sSubHtml = sSubHtml.replace("%header",myContext.getString(R.string.MyNoteKey));
				// "\r\n" is converted before "\n", so no stray carriage return is left in front of
				// a <br/>.
				String sNote = curWordData.get_sMyNote().replace("\r\n", "<br/>");
				sNote = sNote.replace("\n", "<br/>");
				sSubHtml = sSubHtml.replace("%text", sNote);
				sWebContent.append(sSubHtml);
			}

		}
		else
		{
			// When the word is not accessible, the whole detail block is replaced by one notice
			// from a string resource.
			sTemplate=OtekLib.getTextFromFileInResource("templates/dict-not-accessible-template.htm", myContext);
			if (iDeviceType==1) {
				sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth);
			} else {
				sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth_iPad);
			}

			ss = myContext.getString(R.string.WordForProVersionKey);
			String sSubHtml=sTemplate.replace("%text", ss);
			sWebContent.append(sSubHtml);
		}
		
		//add subgroup title at the last
		if (bShowSubgroupTitle && curWordData.get_sSubgroupTitle().length()>0)
		{
			// ';;' in the sub-group title becomes a space, and the title follows a label from a
			// string resource.
			sTemplate=OtekLib.getTextFromFileInResource("templates/dict-subgrouptitle-template.htm", myContext);
			if (iDeviceType==1) {
				sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth);
			} else {
				sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth_iPad);
			}

			ss = String.format("%s%s", myContext.getString(R.string.SubgroupTitleKey), curWordData.get_sSubgroupTitle().replace(";;", " "));

			String sSubHtml=sTemplate.replace("%text", ss);
			sWebContent.append(sSubHtml);
		}

		// -1 hides the status line; any other non-zero value shows memorized, and 0 shows
		// unmemorized.
		if (iMemorizeStatus!=-1)
		{
			sTemplate=OtekLib.getTextFromFileInResource("templates/dict-subgrouptitle-template.htm", myContext);
			if (iDeviceType==1) {
				sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth);
			} else {
				sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth_iPad);
			}
			if (iMemorizeStatus != 0) {
				ss = myContext.getString(R.string.MemorizedKey);
			} else {
				ss = myContext.getString(R.string.UnmemorizedKey);
			}
			ss = String.format("%s%s", myContext.getString(R.string.MemorizeStatusKey), ss);
			String sSubHtml=sTemplate.replace("%text", ss);
			sWebContent.append(sSubHtml);
		}

		return sWebContent.toString();
	}

	/**
	 * Builds a short page for a word from another course level. It shows the plain word header
	 * with every control slot emptied, a 60px spacer, and a prompt sentence in which #STARTLINKTAG
	 * and #ENDLINKTAG wrap a customurl: link and "##" becomes the level's name. The link carries
	 * "word^^number^^level", for example customurl:run^^1234^^2, and levels other than 1 to 3
	 * leave the name empty.
	 */
	public String generateHtmlForWordInOtherCourseLevel(Context myContext, WordDetailData curWordData, int iWordIndex, int iDeviceType)
	{
		String ss,ss2;
		
		StringBuilder sWebContent = new StringBuilder("");
		OtekLib mylib = new OtekLib(myContext);

		//Add word header part
		if (iDeviceType==2) {
			ss = OtekLib.getTextFromFileInResource("templates/dict-word-template-ipad.htm", myContext);
		} else {
			ss = OtekLib.getTextFromFileInResource("templates/dict-word-template.htm", myContext);
		}
		if (iDeviceType==1) {
			ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
		} else {
			ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
		}


		ss2="";
		String sSubHtml=ss.replace("%bookmark", ss2);
		
		ss2="";
		sSubHtml=sSubHtml.replace("%readexplain", ss2);
		
		ss2="";
		sSubHtml=sSubHtml.replace("%memorizedstate", ss2);
		
		ss2="";
		// Emptied before %word is replaced, for the same prefix reason as in
		// generateWordDetailHtml.
		sSubHtml=sSubHtml.replace("%word_number", ss2);
		
		ss2=curWordData.get_sWord();
		sSubHtml=sSubHtml.replace("%word", ss2);
		String sVoiceID="";
		sSubHtml=sSubHtml.replace("%vid", sVoiceID); 
		sWebContent.append(sSubHtml);
		sWebContent.append("<table><tr><td height=\"60\"></td></tr></table>\n");																
		
        ss=OtekLib.getTextFromFileInResource("templates/dict-custom-url-template.htm", myContext);
		if (iDeviceType==1) {
			ss = ss.replace("%indicator_width", kIndicatorColumnWidth);
		} else {
			ss = ss.replace("%indicator_width", kIndicatorColumnWidth_iPad);
		}

        String sCourseName="";
        ss2=myContext.getString(R.string.IfOpenWordInOtherCourseKey);
		String sLink=String.format("<a href=\"customurl:%s^^%s^^%s\">", curWordData.get_sWord(), curWordData.get_iWordNumber(), curWordData.get_iCourseLevel());
		ss2=ss2.replace("#STARTLINKTAG", sLink);
        ss2=ss2.replace("#ENDLINKTAG", "</a>");
		
        switch (curWordData.get_iCourseLevel())
        {
        case 1:        	
			sCourseName=myContext.getString(R.string.CourseLevel1NameKey);
        	break;
        case 2:
			sCourseName=myContext.getString(R.string.CourseLevel2NameKey);
            break;
        case 3:
			sCourseName=myContext.getString(R.string.CourseLevel3NameKey);
            break;
        default:
        	break;        
        }
        ss2=ss2.replace("##", sCourseName);
		sSubHtml=ss.replace("%text", ss2);
		sWebContent.append(sSubHtml);				
				
		ss = sWebContent.toString();
		return ss;
	}
	
	/**
	 * Fills the derivative template once for synonyms and once for antonyms. Items are joined with
	 * ", ", or with line breaks when bSeperateLinesForSynonymAntonym is set, and empty items are
	 * skipped.
	 */
	public String generateSynonymAntonymSubHtml(Context myContext, String sSynonyms, String sAntonyms, int iDeviceType)
	{
		String group,ss,ss2;
		String sTemplate=OtekLib.getTextFromFileInResource("templates/dict-derivative-template.htm", myContext);
		if (iDeviceType==1) {
			sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth);
		} else {
			sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth_iPad);
		}

		StringBuilder sWebContent = new StringBuilder("");

		if (sSynonyms.length()>0)
		{
			String sSynonymSubHtml=sTemplate.replace("%header", myContext.getString(R.string.SynonymKey));

			group="||";
			String [] listItem=OtekLib.OtekStringSplit(sSynonyms, group);
			ss="";
			for (int index=0; index< listItem.length; index++)
			{
				ss2=listItem[index];
				if (ss2.length()<=0)
					continue;
				ss2=replaceDoubleParenthesis(replaceDoubleSemicoln(ss2));
				if (index>0)
				{
					if (bSeperateLinesForSynonymAntonym)
					{
						ss=ss+"<br/>";
					}
					else
						ss=ss+", ";
				}
				ss=ss+ss2;
			}
			ss=String.format("<span class=\"derivatives\">%s</span>", ss);
			sSynonymSubHtml=sSynonymSubHtml.replace("%text", ss);
			sWebContent.append(sSynonymSubHtml);
		}

		if (sAntonyms.length()>0)
		{
			String sAntonymSubHtml=sTemplate.replace("%header", myContext.getString(R.string.AntonymKey));

			group="||";
			String [] listItem=OtekLib.OtekStringSplit(sAntonyms, group);
			ss="";
			for (int index=0; index< listItem.length; index++)
			{
				ss2=listItem[index];
				if (ss2.length()<=0)
					continue;
				ss2=replaceDoubleParenthesis(replaceDoubleSemicoln(ss2));
				if (index>0)
				{
					if (bSeperateLinesForSynonymAntonym)
					{
						ss=ss+"<br/>";						
					}
					else
						ss=ss+", ";
				}
				ss=ss+ss2;
			}
			ss=String.format("<span class=\"derivatives\">%s</span>", ss);
			sAntonymSubHtml=sAntonymSubHtml.replace("%text", ss);
			sWebContent.append(sAntonymSubHtml);
		}

		return sWebContent.toString();
	}

	/**
	 * The order matters: "];;" becomes "] " and " ;;" becomes two spaces before the general rule
	 * turns any remaining ";;" into two spaces. Thus "[a];;b" gives "[a] b" rather than "[a]  b".
	 */
	static String replaceDoubleSemicoln(String sText)
	{
		sText=sText.replace("];;", "] ");
		sText=sText.replace(" ;;", "  ");		
		return sText.replace(";;", "  ");
	}
	/**
	 * "((" opens a dark-red font tag and "))" closes it; for example, "a ((b)) c" becomes "a <font
	 * color='#660000'>b</font> c". Unbalanced markers produce unbalanced tags.
	 */
	static String replaceDoubleParenthesis(String sText)
	{
		return sText.replace("((",String.format("<font color='%s'>","#660000")).replace("))","</font>");		
	}

	/**
	 * Renders a '$$' list of examples, each shaped "sources##translations##voiceCodes", where '%%'
	 * separates parallel lines within each part. Every example gets its own table from the
	 * example-table template. Sounds are registered in arrayVoiceID as "code;;tableID".
	 */
	public String getHtmlFromExampleList(Context myContext, String sWord, String sExampleList,
										 int iEncodeType, List<String> arrayVoiceID, int iDeviceType)
	{
		String group;
		String ss,ss2,sVoiceID;
		StringBuilder sWebContent = new StringBuilder("");

		//Part 1: create subTemplate
		String sExampleSourceTempate = OtekLib.getTextFromFileInResource("templates/dict-example-source-template.htm", myContext);
		String sExampleTransTemplate = OtekLib.getTextFromFileInResource("templates/dict-example-trans-template.htm", myContext);

		String sTableTemplate = OtekLib.getTextFromFileInResource("templates/dict-example-table-template.htm", myContext);
		if (iDeviceType == 1) {
			sTableTemplate = sTableTemplate.replace("%indicator_width", kIndicatorColumnWidth);
		} else {
			sTableTemplate = sTableTemplate.replace("%indicator_width", kIndicatorColumnWidth_iPad);
		}

		group="$$";
		String [] arrayExample=OtekLib.OtekStringSplit(sExampleList, group);
		for (int exampleIndex=0; exampleIndex<arrayExample.length; exampleIndex++)
		{
			sWebContent.append(sTableTemplate);
			
			String sTableID="";
			ss2=arrayExample[exampleIndex];

			String [] subsubListItem = null;
			String[] listExampleAudio = null;
			//in value 2, it is for audio code.
			String [] listExampleSource = null;
			String [] listExampleTrans = new String[0];
			group="##";
			subsubListItem=OtekLib.OtekStringSplit(ss2, group);

			if (subsubListItem.length>2)
			{
				ss=subsubListItem[2];
				group="%%";
				listExampleAudio=OtekLib.OtekStringSplit(ss, group);
			}

			ss2=subsubListItem[0];

			group="%%";
			listExampleSource=OtekLib.OtekStringSplit(ss2, group);			
			
			if (subsubListItem.length>1) {
				ss2=subsubListItem[1];
				group="%%";
				listExampleTrans=OtekLib.OtekStringSplit(ss2, group);
			}


			for (int sourceIndex=0; sourceIndex<listExampleSource.length; sourceIndex++)
			{
				ss2=replaceDoubleParenthesis(listExampleSource[sourceIndex]);

				String sVoiceCode = "";
				// Voice codes pair with source lines by position. A source line with no matching
				// code gets no speaker control.
				if (listExampleAudio!=null && listExampleAudio.length>sourceIndex)
				{
					sVoiceCode = listExampleAudio[sourceIndex];
				}
				
				String sSubHtml=sExampleSourceTempate.replace("%example", ss2);
				sTableID="";

				if (sVoiceCode.length()>0)
				{
					sVoiceCode=decodeVoiceID(sVoiceCode,iEncodeType);
					if (arrayVoiceID!=null)
					{

						// Spaces, semicolons, commas and parentheses in the word become '_', so
						// "take (off)" gives the table ID prefix "take__off_".
						ss=sWord;
						ss=ss.replace(" ", "_");
						ss=ss.replace(";", "_");
						ss=ss.replace(",", "_");
						ss=ss.replace("(", "_");
						ss=ss.replace(")", "_");
						sTableID=String.format("%s-table-%d", ss, arrayVoiceID.size());								
						String sKey=String.format("%s;;%s", sVoiceCode, sTableID);
						arrayVoiceID.add(sKey);
					}
					sSubHtml=sSubHtml.replace("%vid", sVoiceCode);					
					sSubHtml=sSubHtml.replace("%voicevisible", "margin-right: 8px;");
				}			
				else
				{
					sSubHtml=sSubHtml.replace("%voicevisible", "display:none");
				}

				// On the first source line the accumulated HTML is re-read and %tableid is
				// replaced. This fills the table just opened for this example with the ID of its
				// first line, or leaves it empty when that line has no sound.
				if (sourceIndex==0){
					String stemp=sWebContent.toString();
					stemp=stemp.replace("%tableid", sTableID);
					sWebContent.setLength(0);
					sWebContent = new StringBuilder("");
					sWebContent.append(stemp);
				}

				if (sourceIndex>0)
					sWebContent.append("<br/>");				
				sWebContent.append(sSubHtml);
			}		

			// Translations go on a new line when there are several sources or several
			// translations. A single source with a single translation is joined inline with " / ".
			if (listExampleSource.length>1 || listExampleTrans.length>1)
				sWebContent.append("<br/>");
			else if (listExampleTrans.length>0)
				sWebContent.append("&nbsp;/&nbsp;");
			for (int transIndex=0; transIndex<listExampleTrans.length; transIndex++)
			{
				ss2 = replaceDoubleParenthesis(listExampleTrans[transIndex]);
				ss2=ss2.replace("<ENGSPAN>", "<span class='engspan'>");				
				String sSubHtml=sExampleTransTemplate.replace("%translation",ss2);
				if (transIndex>0)
					sWebContent.append("<br/>");
				sWebContent.append(sSubHtml);
			}
			sWebContent.append("</td></tr></table>\n");
		} //end of for-loop for example line
		
		return sWebContent.toString();
	}
	

	/**
	 * Each '||' derivative becomes either a plain span or, when it has '^^' fields, spans for the
	 * word, its translation, an English example and the example's translation. '$$' inside an item
	 * turns into two spaces before the split.
	 */
	public String generateDerivativesSubHtml(Context myContext, String sDerivatives, int iDeviceType)
	{
		String group,ss,ss2;
		String sTemplate=OtekLib.getTextFromFileInResource("templates/dict-derivative-template.htm", myContext);
		if (iDeviceType==1) {
			sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth);
		} else {
			sTemplate = sTemplate.replace("%indicator_width", kIndicatorColumnWidth_iPad);
		}

		String sSubHtml=sTemplate.replace("%header", myContext.getString(R.string.VendorDerivativeKey));
		
		StringBuilder sWebContent = new StringBuilder("");

		group="||";
		String [] listItem=OtekLib.OtekStringSplit(sDerivatives, group);
		for (int index=0; index< listItem.length; index++)
		{
			if (index > 0) {
				sWebContent.append("<br/>");
			}

			String s1=listItem[index];
			// The word part also goes through the ';;' and (( )) helpers. When the word or the
			// translation is present, a line break follows them.
			s1=s1.replace("$$","  ");
			
			group="^^";
			String [] subListItem=OtekLib.OtekStringSplit(s1, group);
			ss=subListItem[0];
			ss=replaceDoubleParenthesis(replaceDoubleSemicoln(ss));
			if (subListItem.length>1)
			{
				String sTranslation=subListItem[1];
				if (ss.length()>0)
				{    //cannot remove the space! It is needed
					sWebContent.append("<span class='phrase'>");
					sWebContent.append(ss);
					sWebContent.append("</span>&nbsp;&nbsp;");
				}
				if (sTranslation.length()>0)
				{
					sWebContent.append("<span class=\"TWOBYTEW6\">");
					sWebContent.append(sTranslation);
					sWebContent.append("</span>");
				}
				if (ss.length()>0 ||sTranslation.length()>0)
					sWebContent.append("<br/>");
				
				if (subListItem.length>2)
				{
					ss=subListItem[2];
					if (ss.length()>0)
					{
						sWebContent.append("<span class=\"eng_example\">");
						sWebContent.append(ss);
						sWebContent.append("</span><br/>");
					}
				}
				if (subListItem.length>3)
				{
					sTranslation=subListItem[3];
					if (sTranslation.length()>0)
					{
						sWebContent.append("<span class=\"TWOBYTEW6\">");
						sWebContent.append(sTranslation);
						sWebContent.append("</span>");
					}
				}					
			}
			else{
				sWebContent.append("<span class=\"derivatives\">");
				sWebContent.append(ss);
				sWebContent.append("</span>");
			}
		}
		sSubHtml=sSubHtml.replace("%text", sWebContent);
		
		return sSubHtml;		
	}	
	
	/**
	 * Splits the current bookmark's words into memorized and unmemorized lists. Only the word
	 * number and sub-group come from the bookmark table, and other WordData fields keep their
	 * defaults.
	 */
	public void loadWordArrayForLessonContentFromBookmark(Context myContext, List<WordData> arrayMemorizedWord, List<WordData> arrayUnMemorizedWord)
	{
		arrayMemorizedWord.clear();
		arrayUnMemorizedWord.clear();
		
		List<Integer> arrayWord=new ArrayList<Integer>();
		List<Integer> arrayMemorizedStatus=new ArrayList<Integer>();
		List<Integer> arraySubGroup=new ArrayList<Integer>();
		
		UserDataAccess dataAccess=new UserDataAccess(myContext);
		dataAccess.readBookmarkWords(m_CurBookmark.get_sTable(), arrayWord, arrayMemorizedStatus, arraySubGroup);
		
		//put the content into separate array which is to be returned.
		WordData wordData;
		
		int iArraySize=arrayWord.size();
		for (int i=0; i<iArraySize; i++)
		{
			// The three lists from readBookmarkWords are read in parallel, so they must be the
			// same length.
			int iWordNumber=arrayWord.get(i);
			int iMemorizedStatus=arrayMemorizedStatus.get(i);
			int iSubgroup=arraySubGroup.get(i);
			wordData=new WordData();
			wordData.set_iSubGroup(iSubgroup);
			wordData.set_iWordNumber(iWordNumber);
			
			if (iMemorizedStatus!=0)
			{
				arrayMemorizedWord.add(wordData);
			}
			else{
				arrayUnMemorizedWord.add(wordData);
			}
		}
	}

	public void loadWordArrayForLessonContentFromUserDict(Context myContext, List<WordData> arrayMemorizedWord, List<WordData> arrayUnMemorizedWord)
	{
		//This will remove all words originally in the output array list.
		arrayMemorizedWord.clear();
		arrayUnMemorizedWord.clear();

		List<Integer> arrayWord=new ArrayList<Integer>();
		List<Integer> arrayMemorizedStatus=new ArrayList<Integer>();

		UserDataAccess dataAccess=new UserDataAccess(myContext);
		dataAccess.readUserDictWords(arrayWord, arrayMemorizedStatus);

		//put the content into separate array which is to be returned.
		WordData wordData;


		int iArraySize=arrayWord.size();
		for (int i=0; i<iArraySize; i++)
		{
			int iWordNumber=arrayWord.get(i);
			int iMemorizedStatus=arrayMemorizedStatus.get(i);
			wordData=new WordData();
			// User dictionary words have no sub-group, so 0 is stored.
			wordData.set_iSubGroup(0);
			wordData.set_iWordNumber(iWordNumber);

			if (iMemorizedStatus!=0)
			{
				arrayMemorizedWord.add(wordData);
			}
			else{
				arrayUnMemorizedWord.add(wordData);
			}
		}
	}

	/**
	 * Loads AppPrefsFile values into the static fields, with defaults when a key is absent:
	 * auto-play on, a 500 ms read-all delay and one repetition. Unlike the static overload, it
	 * also sets m_iLessonIndexStyle.
	 */
	public void readSetting(Context myContext)
	{
		SharedPreferences settings = myContext.getSharedPreferences("AppPrefsFile", 0);

		int	iAnswerFlashTime=settings.getInt("AnswerFlashTime", 0);
		boolean bAutoPlayNext=settings.getBoolean("AutoPlayNext", true);
		boolean bAutoRecyclePlay=settings.getBoolean("AutoRecyclePlay", false);
		boolean bBackgroundPlay=settings.getBoolean("BackgroundPlay", false);
		boolean bShowCombinedWordData=settings.getBoolean("ShowCombinedWordData", false);
		int iWordSentReadingTimes=settings.getInt("WordSentReadingTimes", 1);
		int iUnitReadingTimes=settings.getInt("UnitReadingTimes", 1);
		long readAllTimeDelay = settings.getLong("ReadAllTimeDelay", 500);
		int iLessonIndexStyle = settings.getInt("LessonIndexStyle", 0);
		int iFontSize=settings.getInt("FontSize", 0);
	
		int iPlaySpeed=1; //1 for normal speed, others for fast/slow speed
		if (XYWordUtilities.m_bSupportSetAudioRate)
			iPlaySpeed = settings.getInt("PlaySoundSpeed", 1);
		
		m_iFontSize = iFontSize;
	    m_iAnswerFlashTime=iAnswerFlashTime;
	    m_bAutoPlayNext=bAutoPlayNext;
	    m_bAutoRecyclePlay=bAutoRecyclePlay;
	    m_bBackgroundPlay=bBackgroundPlay;
	    m_bShowCombinedWordData=bShowCombinedWordData;
	    m_iReadSpeed=iPlaySpeed;
	    m_iWordSentReadingTimes = iWordSentReadingTimes;
	    m_iUnitReadingTimes = iUnitReadingTimes;
	    m_readAllTimeDelay = readAllTimeDelay;
	    m_iLessonIndexStyle = iLessonIndexStyle;

		return;
	}


    /**
     * Reads the same keys into paramSetting without touching the static fields. LessonIndexStyle
     * is not read here.
     */
    public static void readSetting(Context myContext, ParameterSettingData paramSetting)
    {
        SharedPreferences settings = myContext.getSharedPreferences("AppPrefsFile", 0);

        int iAnswerFlashTime=settings.getInt("AnswerFlashTime", 0);
        boolean bAutoPlayNext=settings.getBoolean("AutoPlayNext", true);
        boolean bAutoRecyclePlay=settings.getBoolean("AutoRecyclePlay", false);
        boolean bBackgroundPlay=settings.getBoolean("BackgroundPlay", false);
        boolean bShowCombinedWordData=settings.getBoolean("ShowCombinedWordData", false);
        int iWordSentReadingTimes=settings.getInt("WordSentReadingTimes", 1);
        int iUnitReadingTimes=settings.getInt("UnitReadingTimes", 1);
        long readAllTimeDelay = settings.getLong("ReadAllTimeDelay", 500);
        int iFontSize=settings.getInt("FontSize", 0);

        int iPlaySpeed=1; //1 for normal speed, others for fast/slow speed
        if (XYWordUtilities.m_bSupportSetAudioRate)
            iPlaySpeed = settings.getInt("PlaySoundSpeed", 1);

        paramSetting.set_iAnswerFlashTime(iAnswerFlashTime);
        paramSetting.set_bAutoPlayNext(bAutoPlayNext);
        paramSetting.set_bAutoRecyclePlay(bAutoRecyclePlay);
        paramSetting.set_bBackgroundPlay(bBackgroundPlay);
        paramSetting.set_bShowCombinedWordData(bShowCombinedWordData);
        paramSetting.set_iFontSize(iFontSize);
        paramSetting.set_iPlaySpeed(iPlaySpeed);

        paramSetting.m_iWordSentReadingTimes = iWordSentReadingTimes;
        paramSetting.m_iUnitReaadingTimes = iUnitReadingTimes;
        paramSetting.m_ReadAllDelayTime = readAllTimeDelay;
    }

	public static boolean IsPlayingAudio()
	{
	      	return (player != null) ? player.isPlaying() : false;
	}

	/**
	 * Both this method and saveCurrentTabIndex write "LastFuncIndex": this one stores
	 * m_iCurTabIndex, and the instance method stores the TabHost's current tab.
	 */
	public static void saveCurTabIndex(Context myContext)
	{
	    SharedPreferences settings = myContext.getSharedPreferences("AppPrefsFile", 0);
	    SharedPreferences.Editor editor = settings.edit();

	    String ss="LastFuncIndex";
	    editor.putInt(ss, m_iCurTabIndex);
	    editor.commit();
	}

	/**
	 * Needs mTabHost set, as does switchTab.
	 */
	public static int getTabIndex()
	{
		return mTabHost.getCurrentTab();
	}
	public static void switchTab(int tab)
	{		
		mTabHost.setCurrentTab(tab);
	}
	
	public void saveCurrentTabIndex(Context myContext)
	{
	   	  SharedPreferences settings = myContext.getSharedPreferences("AppPrefsFile", 0);
	      if (settings!=null)
	      {
			int iLastFunc = getTabIndex();
			SharedPreferences.Editor editor = settings.edit();
	         editor.putInt("LastFuncIndex", iLastFunc);
	         editor.commit();			
	      } 
	}
	
	/**
	 * Counts rows across all groups in display order and returns the flat index of the first
	 * sub-group whose ID is at least m_iStartDisabledSubgroupID, or -1 when none qualifies. With
	 * groups of 3 and 4 sub-groups, where the first qualifying one is the second of group 2, the
	 * result is 3 + 1 = 4.
	 */
	public int getStartDisabledCategoryIndexForFree()
	{
		int iStartDisabledRowIndex = -1;
		int iRowIndex = -1;

		for (int i=0; i<=m_arrayMainGroup.size()-1; i++)
		{		
			MainGroupData category = m_arrayMainGroup.get(i);
			for (int j=0; j<=category.arraySubGroup.size()-1; j++)
			{
				SubGroupData subcategory = category.arraySubGroup.get(j);				
				iRowIndex++;
				if (subcategory.get_iID()>=m_iStartDisabledSubgroupID)
				{
					iStartDisabledRowIndex=iRowIndex;
					break;
				}
			}	//for inner cycle
			if (iStartDisabledRowIndex!=-1)
				break;
		}	//for main level cycle		 		

		return iStartDisabledRowIndex;
	}

	/**
	 * Launches the external dictionary package named in m_sTranswhizPackageName with extras
	 * func=2, translang and text. It returns false and does nothing when the package is not
	 * installed, since getLaunchIntentForPackage then returns null. FLAG_ACTIVITY_NEW_TASK allows
	 * the start from a context that is not an activity.
	 */
	public boolean CallTranswhizDict(Context myContext, String sText, int iTransLanguage)
	{
		boolean bRetCode = false;
		Intent sendIntent = myContext.getPackageManager().getLaunchIntentForPackage(m_sTranswhizPackageName);
		if (sendIntent != null)
		{
			sendIntent.putExtra("func", 2);
			sendIntent.putExtra("translang", iTransLanguage);
			sendIntent.putExtra("text", sText);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myContext.startActivity(sendIntent);
			bRetCode = true;
		}


		return bRetCode;
	}
	/**
	 * The unlock state is the string "descend" stored under OrderMode. Any other value, or no
	 * value, reads as locked.
	 */
	public boolean checkIfFullVersion(Context myContext)
	{
		boolean bIsFullVersion = false;
		String ss = "";
		SharedPreferences settings = myContext.getSharedPreferences("AppPrefsFile", 0); 
		if (settings!=null)
		{
			ss=settings.getString("OrderMode", "");
			if (ss.compareTo("descend")==0)
				bIsFullVersion = true;
		}
		
		return bIsFullVersion;
	}

	/**
	 * The static flag is set even when nothing is written, so passing false unlocks only the
	 * running process.
	 */
	public void setFullVersion(Context myContext, boolean bWritePreference)
	{
		if (bWritePreference)
		{
			SharedPreferences settings = myContext.getSharedPreferences("AppPrefsFile", 0);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString("OrderMode", "descend");

	   		editor.commit();
		}
   		m_bIsFullVersion = true;
	}

	/**
	 * The stored value is the version plus 2, and 0 or a missing key means none. A stored 5 reads
	 * back as 3, while a stored 1 reads back as -1.
	 */
	public int getAddValueVersion(Context myContext)
	{		
		int iAddValueVersion = 0;
	  	
	      SharedPreferences settings = myContext.getSharedPreferences("AppPrefsFile", 0);
	      if (settings!=null)
	      {
	      	iAddValueVersion = settings.getInt("OrderByWord", 0);
	      	if (iAddValueVersion>0)
	      		iAddValueVersion = iAddValueVersion-2;
	      }		
		return iAddValueVersion;
	}

	/**
	 * Stores the version plus 2, the inverse of getAddValueVersion; version 1 is stored as 3.
	 */
	public void setAddValue(Context myContext, int iAddValueVersion)
	{
		SharedPreferences settings = myContext.getSharedPreferences("AppPrefsFile", 0); 
		if (settings!=null)
		{
			SharedPreferences.Editor editor = settings.edit();

    	    editor.putInt("OrderByWord", iAddValueVersion+2);
   			editor.commit();
	  }
	  m_iAddValueVersion = iAddValueVersion;
	}

	/**
	 * Turns the speed index into a playback speed: 0 gives 1.2, 2 gives 0.85, 3 gives 0.7 and 4
	 * gives 0.5. Any other index, including 1, gives normal speed.
	 */
	public float getReadSpeedFactor(int iReadSpeed)
	{
		float durationFactor = 1;

			switch (iReadSpeed) {
			case 0: //fast
				durationFactor = 1.2f;
				break;
			case 2: //slow
				durationFactor = 0.85f;
				break;
			case 3: //very slow
				durationFactor = 0.7f;
				break;
			case 4: //super slow
				durationFactor = 0.5f;
				break;
			case 1: //normal speed
			default:
				durationFactor = 1.0f;
				break;
			}

        return durationFactor;
	}

	/**
	 * Runs only on API level 24 (VERSION_CODES.N) and above, so older devices keep normal speed.
	 * Any exception from getting or setting the playback parameters is swallowed.
	 */
	public static void setRate(float speed)
	{
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//set speed
			try {
				if(player != null){
					player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
				}
			}catch (Exception e){
			}
		}
	}

	//applies the current read speed once the player is prepared
	private static Runnable delayedSetRate = new Runnable() {
		@Override
		public void run() {
			// Reads m_iReadSpeed when it runs, not when it is posted, so a speed change made
			// during the delay takes effect.
			XYWordUtilities myUtilities = new XYWordUtilities();
			float playSpeed = myUtilities.getReadSpeedFactor(XYWordUtilities.m_iReadSpeed);
			setRate(playSpeed);
		}
	};

	/**
	 * new Handler() binds to the Looper of the thread that runs onPrepared, and it throws if that
	 * thread has no Looper. The delay comes from m_timeDelayToSetRate as set by setVoiceFile.
	 */
	private static MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {

			Handler handler = new Handler();
			handler.postDelayed(delayedSetRate, m_timeDelayToSetRate);
		}
	};

	/**
	 * Installed for files that need no speed change, so a listener left from an earlier file does
	 * not post another rate change.
	 */
	private static MediaPlayer.OnPreparedListener nullPreparedListener = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
		}
	};


	/**
	 * Turns a section and row into a flat row index by adding the sizes of all earlier sections.
	 * With sections of 3 and 4 sub-groups, section 2 row 1 gives 3 + 4 + 1 = 8. iSectionIndex must
	 * not exceed the number of loaded groups.
	 */
	public int getTableRowIndexFromSectionAndRowIndex(int iSectionIndex, int iRowIndex)
	{
		int iTableRowIndex = 0;
		for (int i=0; i<iSectionIndex; i++)
		{
			MainGroupData category = m_arrayMainGroup.get(i);
			iTableRowIndex+=category.arraySubGroup.size();
		}

		iTableRowIndex += iRowIndex;
		return iTableRowIndex;
	}
}
