/*
 * Holds app-wide constants as static fields: preference and notification key strings, integer
 * codes for modes, languages, translation directions, statuses and help functions, and layout
 * sizes and timings. Codes within one group are small distinct integers compared by value, so a
 * value only has meaning against its own group. Several groups recur in OtekConst with equal
 * values. The %d keys are format patterns rather than finished keys, and the two banner heights
 * are the only fields not declared final.
 */
package com.selvilia.oteklibrary2;

public class GlobalConstants {
    public final static String KLastNewMessagePostDateKey = "LastNewMessagePostDate";
    /**
     * Alias of the key above: both names give the same string, so a preference written under
     * either name is read back under the other.
     */
    public final static String getKLastNewMessagePostDateKey = KLastNewMessagePostDateKey;

    public static final int kWebServiceTimeout = 30000;

    public static final int    kMasterViewWidth = 320;
    public static final int    kMasterViewHeight = 748;
    public static final int    kiPhoneSizeViewHeight = 480;
    public final static double kDefaultTTSPlaySpeed = 0.1;
    public  static final double kNavigationBarHeight = 44.0;
    public  static final double kTabBarHeight = 49.0;
    public static final double kTabBarHeight_iPad = 56.0;
    public static final double kPageControlWidth = 160.0;
    public static final double kStatusBarHeight = 20.0;

    /**
     * Screen-size codes run 1 to 4 in the order of the sizes in their names; k55inchScreenWidth
     * below is a width, not a fifth code.
     */
    public static final int    k35InchScreen = 1;
    public static final int    k40InchScreen = 2;
    public static final int    k47InchScreen = 3;
    public static final int    k55InchScreen = 4;
    public static final int    k55inchScreenWidth = 400;

    /**
     * These direction values equal OtekConst.SAME_DICT_DIRECTION (1) and REVERSE_DICT_DIRECTION
     * (2), and the dictionary types below equal OtekConst's BASIC_DICT_TYPE and PROF_DICT_TYPE.
     */
    public static final int   kReverseDictDirection = 2;
    public static final int   kSameDictDirection = 1;

    public static final int BASIC_DICT_TYPE = 1;
    public static final int PROF_DICT_TYPE = 2;

    public static final int   kTableCellLabelFont = 16;
    public static final double  kCellLeftOffset = 8.0;
    public static final double  kCellTopOffset = 12.0;
    public static final int kiPhoneDevice = 1;
    public static final int kiPadDevice = 2;
    public static final int kAPPLE_SERVER_TYPE = 2;
    public static final int kOTEK_SERVER_TYPE = 1;

    /**
     * Word direction and ordering codes repeat in OtekConst with the same values.
     */
    public static final int   kPreviousWordDirection = 1;
    public static final int   kNextWordDirection = 2;

    public static final int kAllWords = 1;
    public static final int kKnowWords = 2;
    public static final int kDontKnowWords = 3;

    /**
     * Playback status codes take the values 2 to 7; no status here uses 0 or 1.
     */
    public static final int kRecordStatus = 3;
    public static final int kPlayDemoOriginalStatus = 2;
    public static final int kAutoPlayRecordedStatus = 4;
    public static final int kAutoPlayOriginalStatus = 5;
    public static final int kPlayOriginalStatus = 6;
    public static final int kPlayRecordedStatus = 7;

    public static final int kStartOfShadowingSentence = 1;
    public static final long kTimeDurationBetweenLoop = 1300;

    public static final int kNormalBookmarkType = 1;
    public static final int kIdiomBookmarkType = 2;

    /**
     * The phonetic types use 0 for KK and 1 for DJ, so 0 is a real choice here, not an unset
     * value.
     */
    public static final int kDJ_PhonetType = 1;
    public static final int kKK_PhonetType = 0;

    /**
     * Both delays hold 500, so code reading either constant gets the same delay.
     */
    public static final long kTimeDelayToPlayAudio = 500;
    public static final long kTimeDelayToPlayAudio_NormalRate = 500;


    public static final String kDisplayModeKey = "DisplayMode";

    //define the different modes to play the original audio
    public static final int kPlayOriginalAudioType = 1;
    public static final int kPlayRecordedAudioType = 2;
    public static final int kRecordingAudioType = 3;

    // Define the different types for the language display mode
    public static final int kSourceAndTranslationLangDisplayMode = 1;
    public static final int kSourceLangDisplayMode = 2;

    //define the different word ordering type
    public static final int kOrderBySavingTime = 1;
    public static final int kOrderByWord = 2;

    // Define the directory name key for finding the valid directory on the device
    public static final String kCachesDirectoryName = "Caches";
    public static final String kUserDataDirectoryName = "UserData";
    public static final String kUserDataBackupDirectoryName = "UserDataBackup";
    public static final String kUserDataImportDirectoryName = "UserDataImport";

    // Define the imported action symbol
    public static final String kImportUserDataAction = "ImportUserData";

    //Notification keys for GenericBilling Data
    public static final String kProductID = "ProductID";
    public static final String kTransactionID = "TransactionID";
    public static final String kReceiptKey = "Receipt"; // key for receipt property.
    public static final String kReceiptsToVerify = "ReceiptsToVerify";

    /**
     * Success is 0. CM_FAIL is 128 here but 528 in OtekConst, so a result must be compared against
     * the constant from the matching class.
     */
    public static final int SUCCEED = 0;
    public static final int CM_FAIL = 128;         // General failure

    public static final String kAutoPlayNextKey = "AutoPlayNext";
    public static final String kAutoRecyclePlayKey = "AutoRecyclePlay";
    public static final String kBackgroundPlayKey = "BackgroundPlay";    //Play the item in background
    public static final String kNotFirstEnterKey = "NotFirstEnter";
    public static final String kUnitReadingTimesKey = "UnitReadingTimes";
    public static final String kReadAllTimeDelayKey = "ReadAllTimeDelay";
    public static final String kLastTabIndexKey = "LastTabIndex";
    public static final String kWordSentReadingTimesKey = "WordSentReadingTimes";


    /**
     * Codes 1 to 4 equal OtekConst's English, Traditional Chinese, Simplified Chinese and Japanese
     * codes. Pinyin uses 999, well outside that range. OtekConst's CHINESE_LANGUAGE (1002) has no
     * counterpart here.
     */
    public static final int CHINESE_PINYIN = 999;
    public static final int ENGLISH_LANGUAGE = 1;
    public static final int T_CHINESE_LANGUAGE = 2;
    public static final int S_CHINESE_LANGUAGE = 3;
    public static final int JAPANESE_LANGUAGE = 4;
    public static final int KOREAN_LANGUAGE = 5;

    public static final int kReadCurSentenceAudioType = 1;
    public static final int kReadAllSentenceAudioType = 2;


    /**
     * The four request codes differ from one another, so a permission result can be matched to the
     * request that asked for it; the second record-audio code lets two separate record-audio
     * requests be told apart.
     */
    public static final int REQUEST_CODE_ASK_WRITE_STORAGE_PERMISSIONS = 111;
    public static final int REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS = 222;
    public static final int REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS_2 = 333;
    public static final int REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS = 444;


    /**
     * Translation direction codes 1 to 12, identical to the same-named constants in OtekConst;
     * each names a source and a target language.
     */
    public static final int ENGLISH_TO_T_CHINESE_TRANS = 1;
    public static final int ENGLISH_TO_S_CHINESE_TRANS = 2;
    public static final int T_CHINESE_TO_ENGLISH_TRANS = 3;
    public static final int S_CHINESE_TO_ENGLISH_TRANS = 4;
    public static final int JAPANESE_TO_T_CHINESE_TRANS = 5;
    public static final int JAPANESE_TO_S_CHINESE_TRANS = 6;
    public static final int T_CHINESE_TO_JAPANESE_TRANS = 7;
    public static final int S_CHINESE_TO_JAPANESE_TRANS = 8;
    public static final int T_CHINESE_TO_S_CHINESE_TRANS = 9;
    public static final int S_CHINESE_TO_T_CHINESE_TRANS = 10;
    public static final int JAPANESE_TO_ENGLISH_TRANS = 11;
    public static final int ENGLISH_TO_JAPANESE_TRANS = 12;


    public static final int NORMAL_TRANS_MODE = 1;
    public static final int PHONETIC_TRANS_MODE = 2;
    public static final int ADDRESS_TRANS_MODE = 3;


    public static final String kAppActiveCountKey = "AppActiveCount";
    public static final String kLastShowInterstitialAdTimeKey = "LastSIATime";
    public static final String kAppInstalledTimeKey = "AppInstalledTime";
    public static final String kAppSkinSuffixKey = "AppSkinSuffix";
    public static final String kLastCheckNewMessageKey = "LastCheckNewMessage";
    public static final String kLastCheckOurAppDateKey = "LastCheckOurAppDate";
    public static final String kTransactionDate = "TransactionDate";
    public static final String kAlreadyGiveRatingKey = "AlreadyGiveRating";
    public static final String kGetAppInfoWebServiceURL = "http://www.appserver.example/AppInfoWebService/AppInfoService.asmx";
    public static final String kVerifyWebServiceURL = "http://www.appserver.example/iOSInAppPurchaseService/Service.asmx";

    /**
     * Purchase kinds 1 to 3; the middle one has a get prefix in its name but is a plain constant
     * like its neighbours.
     */
    public static final int kFullVersionByInAppPurchase = 1;
    public static final int getkFullVersionByNewApp = 2;
    public static final int kExtensionsByInAppPurchase = 3;

    public static final String kLastHelpPageIndex = "LastHelpPageIndex";
    public static final String kLastHelpPageOffset = "LastHelpPageOffset";
    public static final String kLastiPadHelpPageOffset = "LastiPadHelpPageOffset";
    /**
     * Help function codes are not consecutive: no function has code 4, and rate-us (5) sits
     * between how-to-use (2)/our-apps (3) and purchase (6)/restore (7).
     */
    public static final int kHelp_About_Function = 1;
    public static final int kHelp_HowToUse_Function = 2;
    public static final int kHelp_OurApps_Function = 3;
    public static final int kHelp_Purchase_Function = 6;
    public static final int kHelp_RateUs_Function = 5;
    public static final int kHelp_RestorePurchase_Function = 7;

    /**
     * These two heights are the only fields in this class without final, so they can be reassigned
     * at run time, and readers see the latest value.
     */
    public static int kAdBannerHeight_50 = 50;
    public static int kAdBannerHeight_90 = 90;
    public static final int kAppliedVersion_LiteOnly = 2;
    public static final String kPlaySoundSpeed = "PlaySoundSpeed";
    public final static double kMinimumAdjustablePitch = 0.75;
    /**
     * The number in each name is not its value: the indices run from _120 as 0, _100 as 1, _85 as
     * 2 and _70 as 3 down to _50 as 4.
     */
    public final static int kPlaySpeed_100 = 1;
    public final static int kPlaySpeed_50 = 4;
    public final static int kPlaySpeed_70 = 3;
    public final static int kPlaySpeed_85 = 2;
    public final static int kPlaySpeed_120 = 0;
    public final static double kMaxAdjustableDuractionFactorForDiracPlayer = 1.6;


    /**
     * Per-language key patterns for String.format. With language code 3, this one gives
     * "LookupLang3DesignatedDictIndex"; the two below work the same way, so each language gets its
     * own key.
     */
    public final static String kDesignatedLookupProDictKey = "LookupLang%dDesignatedDictIndex";
    public final static String kLastLookupProDictKey = "LookupLang%dLastDictIndex";
    public final static String kTransProDictKey = "TransLang%dDictIndex1";

    public final static String kOriginalDispLang = "OriginalDispLang";
    public final static String kChineseTypeKey = "ChineseType";
    /**
     * Simplified is 1 and traditional is 0, so 0 selects traditional rather than meaning unset.
     */
    public final static int kSimplifiedChineseType = 1;
    public final static int kTraditionalChineseType = 0;

}
