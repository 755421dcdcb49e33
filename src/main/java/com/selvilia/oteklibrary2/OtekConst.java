/*
 * Constants for the translation and lookup screens: rating-prompt thresholds, language and
 * function codes, tab layout sizes, text-to-speech rate bounds, case types, dictionary types and
 * translation direction codes. NextActivity compares its language extra against JAPANESE_LANGUAGE
 * and CHINESE_LANGUAGE, and its sub-language values 0 and 1 line up with AMERICAN_ENGLISH and
 * STANDARD_ENGLISH. Many values repeat GlobalConstants with the same numbers, but CM_FAIL and
 * kNavigationBarHeight differ between the two classes.
 */
package com.selvilia.oteklibrary2;

public class OtekConst {
    /**
     * Rating prompts come at active counts 30, 60, 90, 120 and 150, a step of 30.
     */
    public static final int  k1stActiveCountToPromptAskRatingKey = 30;
    public static final int  k2ndActiveCountToPromptAskRatingKey = 60;
    public static final int  k3rdActiveCountToPromptAskRatingKey = 90;
    public static final int  k4thActiveCountToPromptAskRatingKey = 120;
    public static final int  k5thActiveCountToPromptAskRatingKey = 150;

    public static final int STANDARD_ENGLISH = 1;
    public static final int AMERICAN_ENGLISH = 0;
    public static final String PREFERENCES_NAME = "TranswhizPrefsFile";        // Preference name
    public static final int   SUCCEED = 0;                              // Function execute success

    public static final int TRANSLATION_FUNCMODE = 1;
    public static final int LOOKUP_FUNCMODE = 2;
    public static final int DEFAULT_THREADID = 2347;      //for background thread id
    public static final int MAX_SIMILAR_WORD_COUNT = 30;
    /**
     * At 1002, this lies far outside the 1 to 4 range of the specific language codes below, so it
     * never equals T_CHINESE_LANGUAGE or S_CHINESE_LANGUAGE.
     */
    public static final int CHINESE_LANGUAGE = 1002;
    public static final int ENGLISH_LANGUAGE = 1;
    public static final int T_CHINESE_LANGUAGE = 2;
    public static final int S_CHINESE_LANGUAGE = 3;
    public static final int JAPANESE_LANGUAGE = 4;

    public static final String WORDDB_NAME = "EngSChWord.mp3";           //word list db
    /**
     * Differs from GlobalConstants.CM_FAIL (128), so a failure code must be compared with the
     * constant from the matching class.
     */
    public static final int CM_FAIL = 528;                          // General failure
    public static final int MAX_TRANSLATION_SENTENCE_LENGTH = 4096;

    public static final int MAX_TAB_HEIGHT = 57;
    public static final int LANG_TITLE_CHAR_COUNT = 38;

    public static final int   kTAB_HORIZONTAL_PADDING = 3;
    public static final int   kTAB_TOP_PADDING = 2;
    public static final float kTAB_WIDTH = 70;
    public static final int   kTAB_BOTTOM_PADDING = 3 ;

    //set the font size
    public static final int kTabTextFontSize = 14;
    public static final int kTabTextFontSize_Tablet = 15;

    public static final float kTAB_WIDTH_55INCH = 74;
    public static final float kTAB_WIDTH_PAD = 85;  				// The width of the tab for the tablet device

    //define the file directory type
    public static final int   FILES_DIR_TYPE = 1;
    public static final int   EXTERNAL_STORAGE_TYPE = 2;

    //TTS speech rate range
    public static final float kMinimumTTSSpeedRate = 0.35f;
    /**
     * When given to TextToSpeech.setSpeechRate, where 1.0 is normal speed, 0.35 is about a third
     * of normal and 0.85 is a little slower than normal.
     */
    public static final float kDefaultTTSSpeedRate = 0.85f;

    //define some constant value
    public static final int LOWER_CASE_TYPE = 0;
    public static final int UPPER_CASE_TYPE = 1;
    public static final int ALL_UPPER_CASE_TYPE = 2;
    /**
     * This is the int 50, while GlobalConstants.kNavigationBarHeight is the double 44.0, so the
     * two cannot be swapped for each other.
     */
    public static final int kNavigationBarHeight = 50;

    public static final String kLastHelpTopicIndexKey = "LastHelpTopicIndex";
    public static final String kAutoLookupClipboardKey = "AutoLookupClipboard";

    public static final int kPreviousWordDirection = 1;
    public static final int kNextWordDirection = 2;
    public static final int kOrderBySavingTime = 1;
    public static final int kOrderByWord = 2;
    /**
     * Aliases of the case types above: 0 is lower, 1 is upper and 2 is all upper.
     */
    public static final int kLowerCaseType = LOWER_CASE_TYPE;
    public static final int kUpperCaseType = UPPER_CASE_TYPE;
    public static final int kAllUpperCaseType = ALL_UPPER_CASE_TYPE;

    //Define the transtype values to use as the key
    public static final int BASIC_DICT_TYPE = 1;
    public static final int PROF_DICT_TYPE = 2;
    public static final int SAME_DICT_DIRECTION = 1;
    public static final int REVERSE_DICT_DIRECTION = 2;


    /**
     * Direction codes 1 to 12, equal one for one to the same names in GlobalConstants.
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

}
