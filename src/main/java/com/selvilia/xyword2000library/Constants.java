/*
 * Shared static values used across the library: database and audio file names, SharedPreferences
 * file and key names, timing values for practice and tests, and integer codes for modes, sources,
 * data types and functions. Almost all are final compile-time constants. The exceptions are the
 * three list delay fields, which are plain static ints. Codes from different groups reuse the same
 * small numbers, so a value means something only together with the key or field it came from.
 */
package com.selvilia.xyword2000library;

public class Constants {

	public static final String kImageFileNameExtension = "jpg";

	/**
	 * Each database has a source name ending in ".sqlite.mp3" and a different target name; the
	 * pairing is shown only by the names.
	 */
	public static final String COURSES_DB_NAME_SOURCE = "courses.sqlite.mp3";
	public static final String USERDB_NAME_SOURCE = "userdata.sqlite.mp3";
	public static final String COURSES_DB_NAME_TARGET = "courses.db";
	public static final String USERDB_NAME_TARGET = "userdata.db";

	public static final String DBMyNotesInAssets = "MyDatas.sqlite.mp3";
	public static final String DBMyNotesInStorage = "MyDatas.sqlite";

	//User Settings
	public static final String PREFERENCES_NAME = "AppPrefsFile";

	/**
	 * Function codes are spread over this file (1–3, 4, 5–7, 8, 9, 10–13), and each value in that
	 * set is used once.
	 */
	public static final int kWordDetailFunction = 8;
	public static final String kCurBookmarkNameKey = "CurBookmarkName";
	public static final String kLastLessonIndexKey = "LastLessonIndex";
	public static final String kLastWordLessonIndexKey = "LastWordLessonIndex";
	public static final String kLastSectionIndexKey = "LastSectionIndex";
	public static final String kLastFuncIndexKey = "LastFuncIndex";
	public static final String kLastLessonIndexSelectedRowKey = "LastLessonIndexSelectedRow";
	public static final String kAlreadyShowFirstUseScreenKey = "AlreadyShowFirstUseScreen";
	public static final String kAddValueVersionKey = "OrderByWord";
	public static final String kLessonIndexStyleKey = "LessonIndexStyle";
	/**
	 * Values stored under kLessonIndexStyleKey.
	 */
	public static final int kLessonIndexStyle_Simple = 0;
	public static final int kLessonIndexStyle_Pretty= 1;
	public static final String kPlaySoundSpeed = "PlaySoundSpeed";
	public static final String kAutoPlayNextKey = "AutoPlayNext";
	public static final String kAutoRecyclePlayKey = "AutoRecyclePlay";
	public static final String kBackgroundPlayKey = "BackgroundPlay";
	public static final String kAudioPanelOpenStatusKey = "AudioPanelOpenStatus";
	public static final String kDisplayModeKey = "DisplayMode";
	public static final String kFontSizeKey = "FontSize";
	//Data
	public static final String kMemorizeStatusKey = "memorize_status";
	//Bookmark related
	public static final String kBookmarkWordNumberKey = "word_number";
	public static final String kBookmarkWordKey = "word";
	public static final String kBookmarkTranslationKey = "translation";
	public static final String kBookmarkShowTranslationKey = "BookmarkShowTranslation";
	public static final String kSubgroupShowTranslationKey = "SubgroupShowTranslation";
	public static final String kBookmarkMemorizedStatusKey = "BookmarkMemorizedStatus";
	public static final String kBookmarkCreateTimeKey = "BookmarkCreateTime";
	//Lookup Sequence related
	public static final String kWordNumberKey = "word_number";
	public static final String kWordKey = "Word";
	public static final String kWordIndexKey = "word_index";
	public static final String kLookupHistoryTable = "LookupHistory";
	//Memorize Practice setting
    public static final String kMemorizeAnswerTimeKey = "MemorizeAnswerTime";
    public static final String kMemorizeWordTypeKey = "MemorizeWordType";
    public static final String kMemorizeReadWordTimesKey = "MemorizeReadWordTimes";
	public static final String kMemorizeWordQuestionCountKey = "MemorizeWordQuestionCount";
    /**
     * Measured in whole seconds, unlike the millisecond long fields further down.
     */
    public static final int kDefaultAnswerTimeForMemorize = 3; // 3 seconds for default
    public static final String kTestWordTypeKey = "TestWordType";
    public static final int kUnitStatisticsFunction = 4;
    public static final String kTestTypeKey = "TestType";
    public static final String kTestQuestionTypeKey = "TestQuestionType";
    public static final String kTestAnswerTimeTypingKey = "TestAnswerTimeTyping";
    public static final String kTestAnswerTimeKey = "TestAnswerTime";
    public static final String kTestAnswerMethodKey = "TestAnswerMethod";
	public static final String kTestUseDontKnowWordOnlyKey = "TestUseDontKnowWordOnly";
    public static final String kTestReadWordTimesKey = "TestReadWordTimes";
	public static final String kQuestionCountTypeKey = "QuestionCountType";
    public static final String kUnitTestQuestionCountKey = "UnitTestQuestionCount";
    public static final String kUnitTestWordTypeKey = "UnitTestWordType";
    public static final int kAnswerTranslationQuestionType = 0;
    public static final int kAnswerWordQuestionType = 1;
    //Memorize Practice
    public static final int kReadAll_Normal_Mode = 1;
    public static final int kReadAll_Explain_Mode = 2;
    public static final int kReadDialog_Mode = 3;
    public static final int kReadWordOnly_Mode = 1;
    public static final int kReadWordDetail_Mode = 2;
    public static final int kReadWordAllExplain_Mode = 4;
    public static final long kTimeDurationForReadAll_NormalRate = 1000; //1000ms
    public static final long kTimeDurationForReadAll = 1500; //1500ms
	//When read all words in memorize practice, read detail words only when there are less 100 words in the list
	public static final int kMaxWordCountToReadTranslation = 100;
	//When in memorize practice, how long to keep the correct option before change to the original background
	public static final long kTimeIntervalToFlashCorrectAnswer = 400; //400ms
	/**
	 * Minimum answer display times as float seconds; normal is 2.5 and typing 4, fast is 1 and
	 * typing 2.
	 */
	public static final float kMinimumTimeToKeepAnswer_Nomral = (float)2.5; //2.5 seconds for normal mode
	public static final float kMinimumTimeToKeepAnswer_Typing_Nomral = (float)4; //4 seconds for typing mode
	public static final float kMinimumTimeToKeepAnswer_Short = (float)1; //1 seconds for fast mode
	public static final float kMinimumTimeToKeepAnswer_Typing_Short = (float)2; //2 seconds for fast mode
    /**
     * Derived from the normal float value: 2.5 × 1000 = 2500 ms.
     */
    public static final long kMinimumTimeToKeepAnswer = (long)(kMinimumTimeToKeepAnswer_Nomral*1000); // 2500 ms for normal mode
    public static final long kTimeDelayToHintOption = 2000; //Hint/flash the correct answer after the anser is incorrect for 2 seconds, keep flashing
    public static final long kTimeDelayToHintOption_Typing = 3000; //Hint/flash the correct answer after the anser is incorrect for 3 seconds, keep flashing
	public static final String kAnswerFlashTimeKey = "AnswerFlashTime";
	/**
	 * Values stored under kAnswerFlashTimeKey; they choose between the normal pair (5 flashes,
	 * 0.3) and the short pair (3 flashes, 0.2).
	 */
	public static final int kAnswerFlashTime_Normal = 0;
    public static final int kAnswerFlashTime_Short = 1;
    public static final int kNormalAnswerFlashTimes = 5;
    /**
     * Flash durations and kDelayTimeToStartTest are doubles, unlike the long millisecond fields
     * above.
     */
    public static final double kNormalAnswerFlashTimerDuration = 0.3;
    public static final int kShortAnswerFlashTimes = 3;
    public static final double kShortAnswerFlashTimerDuration = 0.2;
	public static final double kDelayTimeToStartTest = 1.0;
	public static final int kTypingAnswer = 1;
	public static final int kChoiceQuestionAnswer = 0;
	public static final int kMinimumVolumeLevelForNotAdjust = 5;
	//Input signs
	public static final int kCorrectOptionIconType = 1;
	public static final int kHintOptionIconType = 2;
	public static final int kWrongOptionIconType = 3;
	//Block status
	public static final int kStartOfQuestionStatus = 1;
	public static final int kChooseOptionStatus = 2;
	public static final int kHintCorrectOptionStatus = 3;
	public static final int kChooseIDontKnowStatus = 3;
	public static final int kChooseIKnowStatus = 2;
	/**
	 * Word filters: all is 1, know is 2 and don't-know is 3, matching the numbers of the
	 * choose-know and choose-don't-know statuses.
	 */
	public static final int kDontKnowWords = 3;
	public static final int kKnowWords = 2;
    public static final int kAllWords = 1;
	/**
	 * Source codes run 1 to 4 with no value repeated inside this group.
	 */
	public static final int kUserDictSource = 3;
	public static final int kCourseSource = 4;
    public static final int kSubGroupSource = 1;
    public static final int kBookmarkSource = 2;
	//AlertView content type
	public static final int kDialogContentType = 1;
	public static final int kIdiomContentType = 2;
	public static final int kDERIVATIVE_DATA_TYPE = 2;
	public static final int kSYNONYM_ANTONYM_DATA_TYPE = 3;
	public static final int kDETAIL_DATA_TYPE = 1;

	public static final int kLookupHistoryData = 2;
	public static final int kExampleVoiceData = 2;
	public static final int kWordVoiceData = 1;
	public static final int kKana_DataType = 1;
	public static final int kWord_DataType = 2;
	public static final int kBackHistoryType = 1;
	public static final int kForwardHistoryType = 2;
    public static final int kOrderBySavingTime = 1;
    public static final int kOrderByAlphabetic = 2;

    // Default file name to save word recording audio file

	public static final String kDefaultWordAudioFile = "word_audio_file.mp3";
	public static final String kDefaultRecordWordFileName = "recorded_word_file.caf";
	public static final String kDefaultAudioFileName = "word_audio_file.mp3";
	/**
	 * Upper limits on the sizes of the history, prefix and similar-word lists.
	 */
	public static final int kMaxHistoryWordCount = 30;
	public static final int kMaxPrefixWordCount = 300;
	public static final int kMaxSimilarListCount = 120;


    //Word Index view setting
	public static final int kOrderBySubgroup = 1;
	public static final int kOrderByWord = 2;

	////List view delay times
	public static int kScrollToItemDelayTime = 700;
	public static int kSelectLessonDelayTime = 1000;
	public static int kSelectLessonDelayTimeAfterScrollToItem = 300;

	//Animation Direction type
	public static final int kCurlUpAnimation = 2;
	public static final int kCurlDownAnimation = 1;

	public static final int  kLessonContentFunction = 1;
	public static final int  kMemorizePracticeFunction = 2;
	public static final int  kLessonTestFunction = 3;

	public static final int kBookmarkData = 1;

	public static final int kDisplayHistoryTable = 1;
	public static final int kDisplaySearchTable = 2;

	public static final int kMyBookShelfFunction = 5;
	public static final int kSetReminderFunction = 6;
	public static final int kSettingFunction = 7;
	public static final int kBookmarkSettingFunction = 9;

	public static final int kDontKnowDetailFunction = 10;
	public static final int kTestIndexRunTestFunction = 11;
	public static final int kTestIndexTestHistoryFunction = 12;
	public static final int kTestIndexSeeStatisticsFunction = 13;
	//Similar word list display type
	public static final int WORD_DETAIL_DISPLAY = 1;
	public static final int SYNONYM_ANTONYM_DISPLAY = 2;
	public static final int DERIVATIVE_DISPLAY = 3;
	public static final int SIMILAR_WORD_DISPLAY = 4;

	//Audio types
	public static final int WORD_AUDIO_TYPE = 1;
	public static final int KANA_AUDIO_TYPE = 2;
}
