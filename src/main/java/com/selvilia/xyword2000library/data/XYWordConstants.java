/*
 * Holds the app's shared constants as public static fields of one class. They include database
 * file names, string keys for saved settings and list data, integer codes for alerts, statuses,
 * question types, sources and functions, and layout sizes with per-screen variants marked by
 * suffixes such as _i5, _i6, _i6plus, _WideScreen and _iPad. Nothing here runs; other classes read
 * the fields by class name. Almost every field is final, and a final primitive or String field set
 * from a literal is a compile-time constant that Java copies into each class that reads it, so
 * changing one means rebuilding those classes. Integer codes are grouped only by name, and values
 * repeat both within and across groups, so a code has meaning only beside the group it is compared
 * against.
 */
package com.selvilia.xyword2000library.data;

/**
 * define some constants in this class
 *
 */
public class XYWordConstants
{


   /**
     @constant COURSES_DB_NAME_SOURCE
     The source database file name of the courses.
     */
   public final static String COURSES_DB_NAME_SOURCE = "courses.sqlite.mp3";

   /**
     @constant COURSES_DB_NAME_TARGET
     The target database file name of the courses.
     */
    public final static String COURSES_DB_NAME_TARGET = "courses.db";

    /**
     @constant USERDB_NAME_SOURCE
     The source local database file name of user data.
     */
    public final static String  USERDB_NAME_SOURCE = "userdata.sqlite.mp3";

    /**
     @constant USERDB_NAME_TARGET
     The target local database file name of user data.
     */
    public final static String USERDB_NAME_TARGET = "userdata.db";

    /**
    @constant kMainDatabaseVersionKey
   The user defaults key associated with the local database version.
     */
    public final static String kMainDatabaseVersionKey = "MainDatabaseVersion";




    // The key associated with the database version that user has in the user defaults setting
    public final static String  kDBVersionKey= "DBVersion";

    // The key associated with the course name that the user last opened course in the user defaults
    public final static String  kLastOpenCourseKey = "LastOpenCourse";

    // The key associated with the last open section in the user defaults
    public final static String  kLastSectionIndexKey = "LastSectionIndex";

    // The key associated with the lesson number that user opened last time in word index
    public final static String  kLastWordLessonIndexKey="LastWordLessonIndex";

    // The key associated with the lesson number that user opened last time in index table
    public final static String  kLastLessonIndexKey="LastLessonIndex";

    // The key associated with the info whether user has purchased practice in the user defaults setting
    public final static String kPracticeIsPurchasedKey = "PracticeIsPurchased";

    // The keys associated with the word information
    public final static String  kWordKey="Word";
    /**
     * The string "word_number" is also the value of kBookmarkWordNumberKey, so the two names
     * address the same entry in any map or settings store keyed by string.
     */
    public final static String  kWordNumberKey="word_number";
    public final static String  kCourseName = "CourseName";
    public final static String  kCourseNo = "CourseNo";

    // The key associated with the download status of courses
    public final static String  kCoursesToBeDownloaded="CoursesToBeDownloaded";



    // Test constants
    public final static int   kMaxTestWaitTimeInSecond = 46;
    /**
     * Word count bounds for a test are 10 below and 50 above; when either one is edited, keep the
     * minimum no greater than the maximum.
     */
    public final static int   kMaximunWordCountForTest = 50;
    public final static int   kMinimunWordCountForTest = 10;
    /**
     * Equal to kTestiPadBackgroundViewWidth and kTestiPadBackgroundViewHeight (540 by 580). The
     * pairs are separate fields, so editing one pair leaves the other unchanged.
     */
    public final static int   kMaxTestMainLayoutWidthTablet = 540;
    public final static int   kMaxTestMainLayoutHeightTablet = 580;

    /**
     * A small whole number on the same scale as kMinimumResponseTime (4), not on the scale of long
     * delays such as kTimeDelayToHintOption (2000).
     */
    public final static int   kDefaultAnswerTimeForMemorize = 3;


    // Global system constants
    public final static int  kKK_PhonetType = 0;
    /**
     * Phonetic type codes are 0 and 1, and the audio player codes below reuse 0 and 1. A stored
     * value means something only together with the setting it was saved under.
     */
    public final static int  kDJ_PhonetType = 1;
    public final static int  kAppleAudioPlayer = 0;
    public final static int  kDiracFxAudioPlayer = 1;
    /**
     * Declared double, so comparisons against it are done in floating point; a ratio of 1.02
     * passes a less-than test against 1.024, while 1.03 fails it.
     */
    public final static double kMaxDurationFactorToUseApplePlayer = 1.024;

    // Function alert tag
    public final static int kPURCHASE_FULLVERSION_ALERT = 1;
    /**
     * Alert tags are not unique. This one shares 1 with kPURCHASE_FULLVERSION_ALERT, and the list
     * also pairs values 3, 5 and 6. A handler switching on a tag cannot tell these pairs apart,
     * and Java rejects two case labels with the same constant value in one switch.
     */
    public final static int kDONE_PURCHASE_ALERT = 1;
    public final static int kBOOKMARK_MENU_ALERT = 3;
    public final static int kRESET_MEMORIZED_DATA_ALERT = 2;
    public final static int kCLEAR_BOOKMARK_ALERT = 4;
    public final static int kCLEAR_RECENT_SEARCH_ALERT = 5;
    /**
     * Shares 5 with kCLEAR_RECENT_SEARCH_ALERT, just as kDELETE_UNDOWNLOADED_COURSE_ALERT below
     * shares 6 with kFINISH_TEST_ALERT.
     */
    public final static int kDELETE_COURSE_ALERT = 5;
    public final static int kFINISH_TEST_ALERT = 6;
    public final static int kDELETE_UNDOWNLOADED_COURSE_ALERT = 6;
    public final static int kFINISH_CURRENT_PART_ALERT = 7;
    public final static int kCLEAR_TEST_HISTORY_ALERT = 8;
    public final static int kPURCHASE_PRACTICE_ALERT = 9;
    public final static int kRESTORE_PURCHASE_PRACTICE_ALERT = 10;
    public final static int kASK_RATING_ALERT = 11;
    /**
     * Shares 3 with kBOOKMARK_MENU_ALERT; across the whole list the tags cover 1 to 11 without a
     * gap.
     */
    public final static int kNORMAL_MESSAGE_ALERT = 3;


    // ask download alert tag
    public final static int   kNO_DOWNLOAD_AFTER_VERIFY = 0;
    /**
     * Download prompt codes are 0, 1, 2 and 4, leaving 3 unused in this group; 2 also appears
     * among the alert tags above.
     */
    public final static int   kASK_DOWNLOAD_AFTER_VERIFY = 1;
    public final static int   kDONE_DOWNLOAD_ALERT = 2;
    public final static int   kASK_DOWNLOAD_NOW_ALERT = 4;


    /**
     * Animation codes 1 and 2 sit beside direction codes that also use 1 and 2, paired in reverse:
     * kCurlDownAnimation and kPrevDirection are both 1.
     */
    public final static int kCurlUpAnimation = 2;
    public final static int kCurlDownAnimation = 1;
    public final static int kPrevDirection = 1;
    public final static int kNextDirection = 2;
    /**
     * Test type codes are 1 and 2, and kSimpleExerciseType reuses 1.
     */
    public final static int kWordTestType = 1;
    public final static int kSentenceTestType = 2;
    public final static int kSimpleExerciseType = 1;
    /**
     * Playback statuses are spread through the file: 2 here, 3 for kRecordStatus, 4 and 5 for the
     * auto-play statuses further down, and 6 and 7 here. These six cover 2 through 7 with no
     * repeats among themselves.
     */
    public final static int kPlayDemoOriginalStatus = 2;
    public final static int kPlayOriginalStatus = 6;
    public final static int kPlayRecordedStatus = 7;
    /**
     * Audio types run 1 to 3; WORD_AUDIO_TYPE and KANA_AUDIO_TYPE below reuse 1 and 2 for a
     * different choice.
     */
    public final static int kPlayOriginalAudioType = 1;
    public final static int kPlayRecordedAudioType = 2;
    public final static int kRecordingAudioType = 3;
    public final static int WORD_AUDIO_TYPE = 1;
    public final static int KANA_AUDIO_TYPE = 2;
    /**
     * The translation and word question types use 0 and 1, and the seven types after them run 1 to
     * 7, so kAnswerWordQuestionType and kPhotographsQuestionType are both 1.
     */
    public final static int kAnswerTranslationQuestionType = 0;
    public final static int kAnswerWordQuestionType = 1;
    public final static int kPhotographsQuestionType = 1;
    public final static int kQuestionResponseQuesionType = 2;
    public final static int kShortConversationQuestionType = 3;
    public final static int kShortTalkQuestionType = 4;
    public final static int kInCompleteSentenceQuestionType = 5;
    public final static int kTextCompletionQuestionType = 6;
    public final static int kReadingComprehensionQuestionType = 7;
    /**
     * Question statuses run 1 to 3, and kHintCorrectOptionStatus shares 3 with
     * kChooseIDontKnowStatus; kChooseOptionStatus further down also uses 2.
     */
    public final static int kStartOfQuestionStatus = 1;
    public final static int kChooseIKnowStatus = 2;
    public final static int kChooseIDontKnowStatus = 3;
    public final static int kHintCorrectOptionStatus = 3;
    public final static int kReadCurSentenceAudioType = 1;
    public final static int kReadAllSentenceAudioType = 2;
    /**
     * Takes 3, the value between kPlayDemoOriginalStatus (2) and the auto-play statuses (4 and 5).
     */
    public final static  int kRecordStatus = 3;


    // The key associated with some audio play speed
    public final static String kPlaySoundSpeed = "PlaySoundSpeed";
    /**
     * Speed codes 0 to 4 have no repeats, but their order does not follow the name suffixes:
     * counting up from 0 gives _120, _100, _85, _70, _50.
     */
    public final static int kPlaySpeed_100 = 1;
    public final static int kPlaySpeed_85 = 2;
    public final static int kPlaySpeed_70 = 3;
    public final static int kPlaySpeed_50 = 4;
    public final static int kPlaySpeed_120 = 0;


    // Global UI constants
    public final static String kFontSizeKey = "FontSize";

    
    /**
     * Color strings are six hex digits with no leading '#' and no alpha part; a caller whose
     * parser needs a prefix or eight digits must add them.
     */
    public final static String kButtonTextColor = "4f391e";   // dark brown
    
    public final static String kToolbariPadTextColor = "101010"; // black
    public final static int kToolbariPadTextFontSize = 20;

    
    public final static String kLessonTitleLabelTextColor = "e55e1c";  // orange
    public final static int kLessonTitleLabelFontSize = 16;
    /**
     * Declared double, while the neighbouring margin and position are ints. Mixed arithmetic
     * promotes to double, so a sum needs a cast before it is stored back into an int.
     */
    public final static double kLessonTitleLabelHeight = 27;
    public final static int kLessonTitleLabel_TopMargin = 9;
    public final static int kLessonTitleLabel_X_Pos = 13;
    /**
     * The tag 444 lies far above the small codes used elsewhere in this file, so it does not equal
     * any of them.
     */
    public final static int LESSON_TITLE_TAG = 444;

    public final static int kTitleLabelFontSize = 18;
    public final static int kTitleLabelHeight = 36;
    public final static int kTitleLabelLength = 240;
    /**
     * The action bar and toolbar are both 44 and are doubles like kSearchBarHeight, while
     * kSearchWordBarHeight later is an int 44. They are separate fields and change one by one.
     */
    public final static double kActionBarHeight = 44;
    public final static double kToolbarHeight = 44;
    public final static double kSearchBarHeight = 40;

    public final static int kGetStartedBackgroundViewHeight = 680;
    public final static int kGetStartedBackgroundViewWidth = 580;



    public final static int kBoundViewWidth = 30;
    public final static int kWebViewHorizontalMargin = 6;
    /**
     * Declared float, so assigning either value to an int needs a cast; 72 against 48 is a ratio
     * of 1.5.
     */
    public static final float kActivityWheelSize = 48;
    public static final float kActivityWheelSizeiPad = 72;
    public final static int  kCurWordCountLabelWidth = 70;
    public final static int  kQuestionCountSegmentControlWidth = 254;   // for all chapters, question count

    // QuestionCountTable cell
    public final static String kQuestionCountLabelFontColor = "4a6b31";


    // Navigation bar colors
    public final static String kNavigationBarTintColor = "dbb78b";
    public final static String kNavigationBarButtonTintColor = "e1c39f";

    public final static int kWordLabelFontSize = 22;
    public final static int kWordLabelFontSizeBigger = 21;
    public final static int kWordLabelFontSizeBiggest = 22;

    public final static int kWordLabelWidth = 150;

    /**
     * Word label sizes with the Jpn suffix grow 18, 20, 22 in steps of 2 and pair with
     * kWordLabelWidthforJpn, which is 165 against the plain 150.
     */
    public final static int kWordLabelFontSizeForJpn = 18;
    public final static int kWordLabelFontSizeForJpnBigger = 20;
    public final static int kWordLabelFontSizeForJpnBiggest = 22;

    public final static int kWordLabelWidthforJpn = 165;

    // Word cell
    public final static int KWordCellHeight = 42;
    /**
     * The height field above starts with a capital K, so a case-sensitive search for kWordCell
     * finds these margins but not the height. The margins, 8 and 5, are unequal, so swapping them
     * mirrors the cell.
     */
    public final static int kWordCellLeftMargin = 8;
    public final static int kWordCellRightMargin = 5;
    

    // Translation label font sizes
    public final static int kTransLabelFontSize = 14;
    /**
     * Translation sizes step 14, 16, 18, two points apart like the two-line cell rows and fonts
     * below.
     */
    public final static int kTransLabelFontSizeBigger = 16;
    public final static int kTransLabelFontSizeBiggest = 18;
    
    // word index two row cell
    public final static int kTwoLineCellRowHeight = 26;
    /**
     * At each size level the row height stays 7 above the font size: 26 against 19, 28 against 21,
     * 30 against 23. Editing one list alone changes that gap.
     */
    public final static int kTwoLineCellRowHeightBigger = 28;
    public final static int kTwoLineCellRowHeightBiggest = 30;
    
    public final static int kTwoLineCellFontSize = 19;
    public final static int kTwoLineCellFontSizeBigger = 21;
    public final static int kTwoLineCellFontSizeBiggest = 23;
    
    
    // Question label
    public final static int kQuestionWordLabelFontSize = 21;
    /**
     * The plain Y position is 45 and the _iPad one, a few lines down, is 65.
     */
    public final static int kQuestionWordLabel_Y_Pos = 45;
    public final static int kQuestionWordLabelWidth = 200;
    public final static int kQuestionWordLabelHeight = 40;

    public final static int kQuestionWordLabel_Y_Pos_iPad = 65;

    /**
     * The base and _WideScreen spacing are both 16, and the _iPad spacing doubles that to 32.
     */
    public final static int kPromptVerticalSpacing = 16;
    public final static int kPromptVerticalSpacing_WideScreen = 16;
    public final static int kPromptVerticalSpacing_iPad = 32;
    /**
     * Option start Y values rise with the suffix: 144, then 172 for _i5, 214 for _i6 and 242 for
     * _i6plus. The _iPad value, 130, is set further down.
     */
    public final static int kOptionLabel_Start_Y_Pos = 144;
    public final static int kOptionLabel_Start_Y_Pos_i5 = 172;
    public final static int kOptionLabel_Start_Y_Pos_i6 = 214;
    public final static int kOptionLabel_Start_Y_Pos_i6plus = 242;
    /**
     * Option height is 42 here and 60 for _iPad.
     */
    public final static int kOptionLabelHeight = 42;
    public final static int kOptionLabelHeight_iPad = 60;
    /**
     * Spacing grows 10, 14, 16, 22 across the base, _WideScreen, _i6 and _iPad variants.
     */
    public final static int kOptionLabelSpacing = 10;
    public final static int kOptionLabelSpacing_WideScreen = 14;
    public final static int kOptionLabelSpacing_i6 = 16;
    public final static int kOptionLabelSpacing_iPad = 22;
    /**
     * Option widths rise by 20, from 280 to 300 to 320; _i6plus and _iPad share 320.
     */
    public final static int kOptionLabelWidth = 280;
    public final static int kOptionLabelWidth_i6 = 300;
    public final static int kOptionLabelWidth_i6plus = 320;
    public final static int kOptionLabelWidth_iPad = 320;
    /**
     * X position 8 for the option image; the _iPad value, 88, sits with the image sizes below.
     */
    public final static int kOptionImage_X_Pos = 8;
    public final static int kOptionLabelTextLeftMargin = 20;
    public final static int kOptionLabelTextLeftMargin_iPad = 24;
    


    // position label
    public final static int kCurQuestionCountLabel_Y_Pos = 3;
    public final static int kCurQuestionCountLabel_Y_Pos_iPad = 5;
    
    public final static int kCurQuestionCountLabel_X_Pos_iPad = 156;


    // Interval for flashing the correct answer
    public final static long kTimeIntervalToFlashCorrectAnswer = 400;

    // Option image sizes
    public final static int kOptionImageWidth = 35;
    /**
     * Option images are square: 35 by 35, and 40 by 40 for _iPad.
     */
    public final static int kOptionImageHeight = 35;
    public final static int kOptionImageWidth_iPad = 40;
    public final static int kOptionImageHeight_iPad = 40;
    public final static int kOptionImage_X_Pos_iPad = 88;
    public final static int kOptionLabeliPadFontSize = 19;
    /**
     * Lower than the base start Y of 144, while every phone variant above is higher than it.
     */
    public final static int kOptionLabel_Start_Y_Pos_iPad = 130;


    
    /**
     * The lite threshold is 3. Rating thresholds run 30, 60, 90, 120, 150, each 30 above the last,
     * so the fifth is 5 × 30.
     */
    public final static int kAppActiveCountToPlaceLiteLimitation = 3;
    public final static int k1stActiveCountToPromptAskRatingKey  = 30;
    public final static int k2ndActiveCountToPromptAskRatingKey  = 60;
    public final static int k3rdActiveCountToPromptAskRatingKey  = 90;
    public final static int k4thActiveCountToPromptAskRatingKey  = 120;
    public final static int k5thActiveCountToPromptAskRatingKey  = 150;
    

// Test setting constants
    public final static int kDerivativeViewHeight_iPad = 380;
    /**
     * Sizes with the _iPad suffix are given height first, then width. Only the derivative view is
     * square, at 380 by 380.
     */
    public final static int kDerivativeViewWidth_iPad = 380;
    public final static int kStatisticsViewHeight_iPad = 500;
    public final static int kStatisticsViewWidth_iPad = 400;
    public final static int kSetReminderViewHeight_iPad = 520;
    public final static int kSetReminderViewWidth_iPad = 360;
    public final static int kBookmarkSettingViewHeight_iPad = 480;
    public final static int kBookmarkSettingViewWidth_iPad = 320;
    /**
     * Width 540 matches kTestiPadBackgroundViewWidth, while the height of 536 is 44 short of that
     * view's 580.
     */
    public final static int kPracticeViewHeight_iPad = 536;
    public final static int kPracticeViewWidth_iPad = 540;


    public final static int kMaxTotalPOS = 3;

    public final static int kControlButtonWidth = 40;
    public final static int kControlButtonHeight = 36;
    

    /**
     * Settings keys are CamelCase strings equal to the field name without the k prefix and Key
     * suffix. Lookups are case-sensitive, so the exact spelling must match what was saved.
     */
    public final static String kQuestionCountTypeKey = "QuestionCountType";
    public final static String kAutoPlayNextKey = "AutoPlayNext";
    public final static String kUseDontKnowWordOnlyKey = "UseDontKnowWordOnly";
    public final static String kNotifyNewCourseKey = "NotifyNewCourse";
    public final static String kDownloadAfterVerify = "DownloadAfterVerify";
    public final static String kAutoRecyclePlayKey = "AutoRecyclePlay";


    /**
     * Memorize and test settings live under separate keys, so a change to one does not carry over
     * to the other.
     */
    public final static String kMemorizeAnswerTimeKey = "MemorizeAnswerTime";
    public final static String kMemorizeReadWordTimesKey = "MemorizeReadWordTimes";
    
    public final static String kTestAnswerTimeKey = "TestAnswerTime";
    public final static String kTestReadWordTimesKey = "TestReadWordTimes";
    public final static String kTestUseDontKnowWordOnlyKey = "TestUseDontKnowWordOnly";
    
    
    
    /**
     * Question count and word type keys come in matching pairs for memorize practice and unit
     * tests.
     */
    public final static String kMemorizeWordQuestionCountKey = "MemorizeWordQuestionCount";
    public final static String kMemorizeWordTypeKey = "MemorizeWordType";
    public final static String kUnitTestQuestionCountKey = "UnitTestQuestionCount";
    public final static String kUnitTestWordTypeKey = "UnitTestWordType";
    
    public final static String kTestQuestionTypeKey = "TestQuestionType";
    public final static String kTestWordTypeKey = "TestWordType";


    
    public final static int kCellHorizontalMargin = 3;
    
    public final static int kSegmentControlWidth_iPad = 190;
    
    /**
     * Fixed search bar gaps are 4 at the left, 6 between bar and button and 4 at the button's
     * right, 14 in total before the bar and button widths.
     */
    public final static int kSearchBar_LeftMargin = 4;
    public final static int kSearchBarButton_RightMargin = 4;
    public final static int kSpacingBetweenSearchBarAndButton = 6;
    public final static int kSearchBarFontSize = 18;
    /**
     * An int 44, while kSearchBarHeight above is a double 40.
     */
    public final static int kSearchWordBarHeight = 44;

    public final static int kSettingControl_R_Margin = 12;
    public final static int kSettingControl_R_Margin_iPad = 18;

    public final static int kRightMostButton_R_Margin = 16;
    public final static int kButtonSpacingToRightEnd = 16;

    public final static int kTestBottomButton_R_Margin = 18;
    
    public final static int kSettingPrompt_X_Pos = 12;
    public final static int kSettingPromptiPad_Height = 24;

    /**
     * Prompt font size is 17 plain, 19 for _iPad, and back to 17 for _Eng_iPad.
     */
    public final static int kSettingPromptFontSize = 17;
    public final static int kSettingPromptFontSize_iPad = 19;
    public final static int kSettingPromptFontSize_Eng_iPad = 17;
	public final static int kSettingPrompt_X_Pos_iPad = 24;
    public final static int kSettingPrompt_Width_iPad = 160;


    public final static int kTestWordBackgroundImage_Y_Pos = 10;
    public final static int   kWordBackgroundImageLayoutLeftMargin = 15;

    /**
     * Test word label widths are 220, 240 for _i6, 260 for _i6plus and 300 for _iPad; they step by
     * 20 until the jump of 40 to _iPad.
     */
    public final static int kTestWordLabel_Y_Pos = 40;
    public final static int kTestWordLabelWidth = 220;
    public final static int kTestWordLabelWidth_i6 = 240;
    public final static int kTestWordLabelWidth_i6plus = 260;
    public final static int kTestWordLabelWidth_iPad = 300;

    public final static int kTestWordLabelFontSize = 24;

    /**
     * The same 540 by 580 as kMaxTestMainLayoutWidthTablet and kMaxTestMainLayoutHeightTablet,
     * kept in separate fields.
     */
    public final static int kTestiPadBackgroundViewWidth = 540;
    public final static int kTestiPadBackgroundViewHeight = 580;

    /**
     * The landscape and portrait Y positions differ by 130, that is 218 minus 88.
     */
    public final static int kTestiPadBackground_Y_Pos_Landscape = 88;
    public final static int kTestiPadBackground_Y_Pos_Portrait = 218;

    public final static int kTestiPadCurWordCountLabelWidth = 80;
    public final static int kTestiPadCurWordCountLabelHeight = 40;
    public final static int kTestiPadCurWordCountLabelFontSize = 17;

    
    public final static int kTestiPadResultPromptLabelWidth = 160;
    public final static int kTestiPadResultPromptLabelFontSize = 19;

    
    public final static int kTestSegmentFontSize = 15;


    /**
     * Start prompt Y rises 20, 26, 60, 74 across the base, _WideScreen, _i6 and _i6plus; the _iPad
     * value, 45, is set further down.
     */
    public final static int kTestSettingStartPrompt_Y_Pos = 20;
    public final static int kTestSettingStartPrompt_Y_Pos_WideScreen = 26;
    public final static int kTestSettingStartPrompt_Y_Pos_i6 = 60;
    public final static int kTestSettingStartPrompt_Y_Pos_i6plus = 74;

    /**
     * Equal to kTestWordLabel_Y_Pos (40), but a separate field.
     */
    public final static int kTestPracticeWordLabel_Y_Pos = 40;
    /**
     * Background widths step by 20: 320, 340, 360.
     */
    public final static int kTestPracticeViewBackgroundViewWidth = 320;
    public final static int kTestPracticeViewBackgroundViewWidth_i6 = 340;
    public final static int kTestPracticeViewBackgroundViewWidth_i6plus = 360;

    

    
    public final static int kTestSettingStartPrompt_Y_Pos_iPad = 45;

    



    public final static int kCheckButtonWidth  = 76;
    public final static int kCheckButtonHeight = 40;


    /**
     * The _i5 value 10 equals the base kTestWordBackgroundImage_Y_Pos; _i6 and _i6plus rise to 30
     * and 44, and _iPad sits at 22.
     */
    public final static int kTestWordBackgroundImage_Y_Pos_i5 = 10;
    public final static int kTestWordBackgroundImage_Y_Pos_i6 = 30;
    public final static int kTestWordBackgroundImage_Y_Pos_i6plus = 44;
    public final static int kTestWordBackgroundImage_Y_Pos_iPad = 22;

    
    /**
     * Subgroup and bookmark lists keep their show-translation flags under separate keys.
     */
    public final static String kSubgroupShowTranslationKey = "SubgroupShowTranslation";
    
    public final static String kBookmarkShowTranslationKey = "BookmarkShowTranslation";
    public final static String kCurBookmarkNameKey = "CurBookmarkName";
    

    /**
     * A further spacing of 4, beside kSearchBar_LeftMargin and kSearchBarButton_RightMargin.
     */
    public final static int kSearchBarButtonSpacing = 4;

    /**
     * Stored codes for this setting are 0 for normal and 1 for short.
     */
    public final static String kAnswerFlashTimeKey = "AnswerFlashTime";
    public final static int kAnswerFlashTime_Short = 1;
    public final static int kAnswerFlashTime_Normal = 0;


    /**
     * Order codes pair up by value: saving time and subgroup are both 1, word and alphabetic are
     * both 2. The list a code belongs to decides its meaning.
     */
    public final static int kOrderBySavingTime = 1;
    public final static int kOrderByWord = 2;
    public final static int kOrderBySubgroup = 1;
    public final static int kOrderByAlphabetic = 2;

    /**
     * A relative two-segment path joined by '/', while kUserDataDirectoryName is a single name
     * with no separator.
     */
    public final static String kLessonsDirectory = "Caches/Lessons";
    public final static String  kUserDataDirectoryName = "UserData";


    /**
     * Data kinds: bookmarks are 1 and lookup history is 2.
     */
    public final static int kLookupHistoryData = 2;
    public final static int kBookmarkData = 1;
    public final static int kPanelButton_Y_Pos = 7;


    /**
     * Lower snake case, like kMemorizeStatusKey and several bookmark keys, unlike the CamelCase
     * settings keys.
     */
    public final static String kWordIndexKey="word_index";


    /**
     * Memorize practice allows at most 30 words, below the test maximum of 50.
     */
    public final static int kMaxWordCountForMemorizePractice = 30;
    public final static int kMaxWordCountToReadTranslation = 100;


    public final static int kLessonIndexTableRowHeight_TwoRow = 106;
    public final static int kMaxLessonIndexBackgroundViewWidth = 360;

    /**
     * List caps: 30 history words, 300 prefix words, 200 user prefix words and 120 similar words.
     */
    public final static int kMaxHistoryWordCount = 30;
    public final static int kMaxPrefixWordCount = 300;
    public final static int kMaxUserPrefixWordCount = 200;
    
    public final static int kMaxSimilarListCount = 120;



    // The key used to access dictionary in the user defaults
    public final static String  kLastLookupWord = "LastLookupWord";
    public final static String  kLastLookupPrefix = "LastLookupPrefix";
    
    // History Table
    public final static String  kLookupHistoryTable = "LookupHistory";
    /**
     * The table choice and the history direction both use 1 and 2.
     */
    public final static int kDisplayHistoryTable = 1;
    public final static int kDisplaySearchTable = 2;
    public final static int kBackHistoryType = 1;
    public final static int kForwardHistoryType = 2;

    // The key used to save memorize data in the user defaults
    public final static String  kMemorizeStatusKey = "memorize_status";

    // The key used to access bookmark in the user defaults
    public final static String  kBookmarkWordKey = "word";
    /**
     * The word, translation and word_number keys are lower case, while the create-time and
     * memorized-status keys are CamelCase. Lookups are case-sensitive.
     */
    public final static String  kBookmarkTranslationKey = "translation";
    public final static String  kBookmarkWordNumberKey = "word_number";
    public final static String  kBookmarkCreateTimeKey = "BookmarkCreateTime";
    public final static String  kBookmarkMemorizedStatusKey = "BookmarkMemorizedStatus";


    // Content type
    public final static int kDictionaryContentType = 1;
    /**
     * Content types run 1 to 3. The keys below save the type, row and section that were last
     * shown.
     */
    public final static int kPhraseTableContentType = 2;
    public final static int kVerbFormTableContentType = 3;
    public final static String  kLastDictionaryContentTypeKey = "LastDictionaryContentType";
    public final static String  kLastIndexTableRowIndexKey = "LastIndexTableRowIndex";
    public final static String  kLastIndexTableSectionIndexKey = "LastIndexTableSectionIndex";

    /**
     * Data types put derivative at 2 and synonym/antonym at 3, the reverse of
     * SYNONYM_ANTONYM_DISPLAY (2) and DERIVATIVE_DISPLAY (3). A data type cannot stand in for a
     * display code without mapping.
     */
    public final static int kDETAIL_DATA_TYPE = 1;
    public final static int kSYNONYM_ANTONYM_DATA_TYPE = 3;
    public final static int kDERIVATIVE_DATA_TYPE = 2;

    /**
     * Takes 4 and 5, between kRecordStatus (3) and kPlayOriginalStatus (6).
     */
    public final static int kAutoPlayRecordedStatus = 4;
    public final static int kAutoPlayOriginalStatus = 5;

    /**
     * The trial version is 0 and the normal one is 1.
     */
    public final static int kNORMAL_COURSE_VERSION = 1;
    public final static int kTRIAL_COURSE_VERSION = 0;


    /**
     * Word filters: kAllWords is 1, known words are 2 and unknown words are 3.
     */
    public final static int kKnowWords = 2;
    public final static int kDontKnowWords = 3;
    /**
     * Shares 2 with kChooseIKnowStatus.
     */
    public final static int kChooseOptionStatus = 2;
    /**
     * Icon types: correct is 1 and hint is 2.
     */
    public final static int kHintOptionIconType = 2;
    public final static int kCorrectOptionIconType = 1;
    

    public final static int kAllWords = 1;
  
    public final static int kDictionaryTableViewLeftMargin_iPad = 4;

    public final static String  kLastPhraseTableContentScrollPositionKey = "LastPhraseTableContentScrollPosition";
    public final static String  kLastVerbFormContentScrollPositionKey = "LastVerbFormContentScrollPosition";
    
    /**
     * The recorded word file ends in .caf and the default audio file in .mp3;
     * kDefaultWordAudioFile further down holds the same string as kDefaultAudioFileName.
     */
    public final static String  kDefaultRecordWordFileName = "recorded_word_file.caf";
    public final static String  kDefaultAudioFileName = "word_audio_file.mp3";


    /**
     * Word is 2 and kana is 1 here, the opposite of WORD_AUDIO_TYPE (1) and KANA_AUDIO_TYPE (2).
     */
    public final static int kWord_DataType = 2;
    public final static int kKana_DataType = 1;
    public final static int kWordVoiceData = 1;
    public final static int kExampleVoiceData = 2;
    /**
     * Takes 5, the one value missing from the function identifiers below, which otherwise cover 1
     * to 13.
     */
    public final static int kMyBookShelfFunction = 5;

    // Function identifiers
    public final static int kEditWordFunction = 1;
    /**
     * Shares 1 with kEditWordFunction, and DERIVATIVE_DISPLAY in this block shares 3 with
     * kLessonTestFunction.
     */
    public final static int kLessonContentFunction = 1;
    public final static int kMemorizePracticeFunction = 2;
    public final static int kLessonTestFunction = 3;
    public final static int kSettingFunction = 7;
    public final static int DERIVATIVE_DISPLAY = 3;
    public final static int kBookmarkSettingFunction = 9;
    public final static int kWordDetailFunction = 8;
    public final static int kSetReminderFunction = 6;
    public final static int kUnitStatisticsFunction = 4;
    public final static int kDontKnowDetailFunction = 10;
    /**
     * The three test index functions take 11, 12 and 13.
     */
    public final static int kTestIndexRunTestFunction = 11;
    public final static int kTestIndexTestHistoryFunction = 12;
    public final static int kTestIndexSeeStatisticsFunction = 13;

    
    public final static int kReadAll_Normal_Mode = 1;
    /**
     * A double 1.5, while kTimeDurationForReadAll below is the long 1500, 1000 times larger. The
     * two are on different scales and cannot be compared directly.
     */
    public final static double kTimeDurationBetweenLoop = 1.5;

    /**
     * Source codes run 1 to 4, one per word source, with no repeats.
     */
    public final static int kSubGroupSource = 1;
    public final static int kBookmarkSource = 2;
    public final static int kUserDictSource = 3;
    public final static int kCourseSource = 4;

    /**
     * Display codes across the file: word detail 1, this one 2, derivative 3, similar word 4.
     */
    public final static int SYNONYM_ANTONYM_DISPLAY = 2;

    public final static long kTimeDurationForReadAll = 1500;

    /**
     * Both are doubles: 20 for the status bar and 50 for the tab bar.
     */
    public final static double kStatusBarHeight  = 20.0;
    public final static double kTabBarHeight = 50.0;

    public final static int WORD_DETAIL_DISPLAY = 1;
    public final static int SIMILAR_WORD_DISPLAY = 4;
    public final static String kShowCombinedWordDataKey = "ShowCombinedWordData";

    public final static String kDefaultBookmarkNameLang = "DefaultBookmarkNameLang";

    public final static int kCalendarReminderCount = 3;
    /**
     * Only the settings key under which a token string is saved; no token is held here.
     */
    public final static String kPushServiceDeviceTokenKey = "PushServiceDeviceToken";
    public final static String kLastCheckNewCourseDateKey = "LastCheckNewCourseDate";
    /**
     * The same string as kDefaultAudioFileName.
     */
    public final static String kDefaultWordAudioFile= "word_audio_file.mp3";
    public final static int kChapterIcon_TopMargin = 11;

    /**
     * Chapter icons are square, 22 by 22.
     */
    public final static int kChapterIconWidth = 22;
    public final static int kChapterIconHeight = 22;

    /**
     * A double, so slider code gets 10.0 without a cast.
     */
    public final static double kReadSPeedSliderMaxValue = 10;

    public final static int kNavibarBackButtonWidth = 54;
    public final static int kNavibarBackButtonHeight = 32;
    

    public final static int kPracticeButtonBkgroundImageHeight = 60;
    public final static int kPracticeResultBackgroundImageLayoutLeftMargin = 15;

    /**
     * Practice result image sizes are 280 by 240 for the base and 320 by 280 for _iPad, with
     * widths of 300 and 320 for _i6 and _i6plus.
     */
    public final static int kPracticeResultBackgroundImageHeight = 240;
    public final static int kPracticeResultBackgroundImageWidth = 280;
    public final static int kPracticeResultBackgroundImageHeight_iPad = 280;
    public final static int kPracticeResultBackgroundImageWidth_iPad = 320;
    public final static int kPracticeResultBackgroundImageWidth_i6 = 300;
    public final static int kPracticeResultBackgroundImageWidth_i6plus = 320;
    
    
    /**
     * Y positions 30, 50 and 64 for _i5, _i6 and _i6plus.
     */
    public final static int kPracticeResultBackgroundImage_Y_Pos_i5 = 30;
    public final static int kPracticeResultBackgroundImage_Y_Pos_i6 = 50;
    public final static int kPracticeResultBackgroundImage_Y_Pos_i6plus = 64;
    
// Dimensions for memorize practice
    public final static int kPracticeWordBackgroundImageHeight = 120;
    /**
     * Word background widths rise 280, 300, 320, and heights rise 120, 150, 164, 174 across the
     * base, _i5, _i6 and _i6plus.
     */
    public final static int kPracticeWordBackgroundImageWidth =  280;
    public final static int kPracticeWordBackgroundImageHeight_i5 = 150;
    public final static int kPracticeWordBackgroundImageHeight_i6 = 164;
    public final static int kPracticeWordBackgroundImageHeight_i6plus = 174;
    public final static int kPracticeWordBackgroundImageWidth_i6 =  300;
    public final static int kPracticeWordBackgroundImageWidth_i6plus =  320;
    
    /**
     * These widths are 50 above the word background widths for the same suffixes: 350 against 300
     * and 370 against 320.
     */
    public final static int kMemorizePracticeBackgroundViewWidth_i6 = 350;
    public final static int kMemorizePracticeBackgroundViewWidth_i6plus = 370;
    
    
    /**
     * The _iPad height of 110 is below the base 120, while its width of 320 matches _i6plus.
     */
    public final static int kPracticeWordBackgroundImageHeight_iPad = 110;
    public final static int kPracticeWordBackgroundImageWidth_iPad    =  320;
    
    public final static int kPracticeResultDoneLabelWidth = 100;
    public final static int kPracticeResultDoneLabelHeight = 36;
    
    
    public final static int kiPadTitleBarHeight = 60;

    public final static int kPracticeBottomButtonFontSize = 16;
    public final static int kTopOffsetForTargetTable = 36;
    /**
     * The only negative value in the file. Adding it lowers a number by 60, so
     * kTopOffsetForTargetTable (36) plus this gives -24.
     */
    public final static int kAdjustOffsetForTargetTable = -60 ;
    public final static int kX_PosForTableHeader  = 30 ;


    /**
     * Word info font size is 17, 17 for _Eng_iPad and 18 for _iPad.
     */
    public final static int kWordInfoFontSize = 17;
    public final static int kWordInfoFontSize_Eng_iPad = 17;
    public final static int kWordInfoFontSize_iPad = 18;

    // Word info background image
    public final static int kWordInfoBkgroundImageHeight = 85;
    public final static int kWordInfoBkgroundImageHeight_iPad = 110;
    /**
     * Widths step 295, 315, 335 by 20, and the _iPad width jumps to 504.
     */
    public final static int kWordInfoBkgroundImageWidth = 295;
    public final static int kWordInfoBkgroundImageWidth_i6 = 315;
    public final static int kWordInfoBkgroundImageWidth_i6plus = 335;
    public final static int kWordInfoBkgroundImageWidth_iPad = 504;
    public final static int kWordInfoBkgroundImage_X_Pos_iPad = 18;

    /**
     * Six hex digits without a prefix, like the other color strings.
     */
    public final static String kPracticeBottomButtonTextColor = "ffffff";
    public final static int kPracticeBottomButtonHeight = 38;
    public final static int kPracticeBottomButtonWidth = 90;

    public final static int kPracticeBottomButton_R_Margin = 14;
    /**
     * A bottom margin of zero; the _MoreTab variant is 10 and the _iPad one is 30.
     */
    public final static int kPracticeBottomButton_BottomMargin = 0;
    public final static int kPracticeBottomButton_BottomMargin_MoreTab = 10;
    public final static int kPracticeBottomButton_BottomMargin_iPad = 30;
    public final static int kPracticeBottomButton_R_Margin_iPad = 50;
    
    /**
     * Increments of 2, 24 and 36 for _i5, _i6 and _i6plus.
     */
    public final static int kPracticeBottomButton_BottomMargin_increment_i5 = 2;
    public final static int kPracticeBottomButton_BottomMargin_increment_i6 = 24;
    public final static int kPracticeBottomButton_BottomMargin_increment_i6plus = 36;

    public final static int kPracticeDoneLabelFontSize = 18;

    /**
     * The know-count prompt and count X positions are 34 and 230, a gap of 196; the _iPad ones are
     * 140 and 335, a gap of 195.
     */
    public final static int kResultKnowCountPrompt_X_Pos = 34;
    public final static int kResultKnowCountPrompt_X_Pos_iPad = 140;
    public final static int kResultKnowCountPrompt_Y_Pos_iPad = 120;

    public final static int kResultKnowCount_X_Pos = 230;
    public final static int kResultKnowCount_X_Pos_iPad = 335;

    public final static int kResultFinishButton_Y_Pos = 280;
    public final static int kResultFinishButton_Y_Pos_iPad = 400;

    /**
     * The try-again button is 100 wide and 50 high, with font size 15.
     */
    public final static int kResultTryAgainButton_X_Pos = 18;
    public final static int kResultTryAgainButton_X_Pos_iPad = 108;
    public final static int   kResultTryAgainButtonHeight = 50;
    public final static int   kResultTryAgainButtonWidth   = 100;
    public final static int   kResultTryAgainButtonFontSize = 15;

    public final static int kResultDoneButtonHeight = 40;
    public final static int kResultDoneButtonWidth   = 120;


    public final static int kSetWrongWordToUnMemorizedButtonFontSize = 17;

    public final static int   kResultPromptLabelWidth = 160;
    public final static int   kResultPromptLabelFontSize = 19;


    public final static int   kSetWrongWordToUnMemorizedButtonWidth = 200;

    public final static int   kMaxBackWebCount   = 3;


    /**
     * 192.5 is the only fractional value among the layout sizes, which is why it is a double while
     * its width of 290 is an int.
     */
    public final static double kGoButtonBkgroundHeight = 192.5;
    public final static int kGoButtonBkgroundWidth  = 290;

    public final static int kGoButtonHeight = 40;
    public final static int kGoButtonWidth  = 120;


    public final static double   kDelayTimeToStartTest   = 1.0;


    /**
     * Cell identifiers spell out their own names and end in _ID; all eight differ, so no two
     * settings cells share an identifier.
     */
    public final static String  kAnswerFlashTimeCell_ID = "AnswerFlashTimeCell_ID";
    public final static String  kAutoPlayNextCell_ID = "AutoPlayNextCell_ID";
    public final static String  kReadSpeedCell_ID = "ReadSpeedCell_ID";
    public final static String  kAutoRecyclePlayCell_ID = "AutoRecyclePlayCell_ID";
    public final static String  kBackgroundPlayCell_ID = "BackgroundPlayCell_ID";
    public final static String  kSetReminderCell_ID = "SetReminderCell_ID";
    public final static String  kPurchaseCell_ID = "PurchaseCell_ID";
    public final static String  kRestorePurchaseCell_ID = "RestorePurchaseCell_ID";

    /**
     * A float pair of 2.5 and 1; kMinimumTimeToKeepAnswer below is 2500, 1000 times the normal
     * value here.
     */
    public final static float  kMinimumTimeToKeepAnswer_Nomral = 2.5f;
    public final static float  kMinimumTimeToKeepAnswer_Short = 1f;
    
    public final static long  kMinimumTimeToKeepAnswer = 2500;
    public final static int   kMinimumResponseTime = 4;
    public final static String  kBackgroundPlayKey = "BackgroundPlay";

    /**
     * A long 2000, on the same scale as kMinimumTimeToKeepAnswer's 2500 and 500 less.
     */
    public final static long  kTimeDelayToHintOption = 2000;


    public final static int kProgressBar_X_Pos = 13;

    /**
     * Unlike every other field here these three are not final, so any class can reassign them and
     * every later reader sees the new value. Because they are not compile-time constants, Java
     * reads them at run time instead of copying them into callers.
     */
    public static int kScrollToItemDelayTime = 900;
    public static int kSelectLessonDelayTime = 1300;
    public static int kSelectLessonDelayTimeAfterScrollToItem = 400;


    /**
     * Flash timing arithmetic: 3 flashes at 0.2 make 0.6 in total for short, and 5 at 0.3 make 1.5
     * for normal.
     */
    public final static double kShortAnswerFlashTimerDuration = 0.2;
    public final static double kNormalAnswerFlashTimerDuration = 0.3;
    
    
    public final static int kShortAnswerFlashTimes = 3;
    public final static int kNormalAnswerFlashTimes = 5;


    public final static int kStartOfShadowingSentence = 1;

    
    // Read button types
    public final static int kReadButtonType = 1;
    /**
     * Read and stop-read button types are 1 and 2.
     */
    public final static int kStopReadButtonType = 2;

    // Bar button font constants
    public final static int kBackButtonFontSize = 16;
    public final static int kBarButtonFontSize = 17;

    public final static int kToolbarButtonFontSize_iPad  = 14;
    public final static int kTitlebarButtonFontSize_iPad = 13;

    public final static int kToolbarBigButtonWidth_iPad = 80;


    public final static int kCompleteReviewType = 2;


    /**
     * Memorized images are square, 30 by 30.
     */
    public final static int kMemorizedImageWidth  = 30;
    public final static int kMemorizedImageHeight = 30;
    
    
    // Toolbar button sizes
    public final static int kToolbarButtonWidth = 56;
    /**
     * Text and image toolbar buttons are both 56 by 32 but are separate fields, so resizing one
     * kind leaves the other as it is.
     */
    public final static int kToolbarButtonHeight = 32;
    public final static int kToolbarButtonSpacing = 8;

    public final static int kToolbarImageButtonWidth = 56;
    public final static int kToolbarImageButtonHeight = 32;
    
    public final static int kSegmentControlHeight = 30;


    public final static int kLengthToKeepInParenthesisForIdiom = 10;


    /**
     * A double 60, while the panel button sizes below are ints of 40 and 60.
     */
    public final static double kPanelHeight = 60;
    public final static int kiPadPanelBigButtonWidth = 60;
    public final static int kiPadPanelButtonWidth = 40;
    public final static int kiPadPanelButtonHeight = 40;
    public final static int kiPadPanelButton_Start_X_Pos = 14;


    /**
     * An int width of 150, the same value as kWordLabelWidth but a separate field.
     */
    public final static int kPercentageLabel_Width = 150;

}
