/*
 * Declares constants shared across the phonics library: database file names, keys for saved
 * settings and positions, integer codes for word, lesson, section, language and answer states, and
 * timing, count and layout numbers. The class has no methods, and every member is a static field
 * read as Constants.NAME with no instance needed. Most fields are final and fixed when the class
 * loads, but a few int fields are not final, so any code can reassign them at run time and every
 * later reader sees the new value. Codes in different groups often share a number, so a code has
 * meaning only within its own group.
 */
package com.selvilia.kkphonicslibrary;

public class Constants {

    /**
     * Database names come in SOURCE and TARGET forms whose extensions differ (.sqlite.mp3 against
     * .db), so one cannot be made from the other by swapping the extension; WORDDB_NAME has only
     * one form.
     */
    public static final String USERDB_NAME_TARGET = "userdata.db";
    public static final String USERDB_NAME_SOURCE = "phonicsuserdata.sqlite.mp3";

    public static final String COURSES_DB_NAME_SOURCE = "courses.sqlite.mp3";
    public static final String WORDDB_NAME = "xyphonics.sqlite.mp3";
    public static final String COURSES_DB_NAME_TARGET = "courses.db";

    // Define shared preferences (app data) name.
    public static final String  PREFERENCES_NAME = "AppPrefsFile";

    /**
     * kAnswerCorrect and kChooseOptionStatus are both 2, and kUnAnswerCorrect and
     * kHintCorrectOptionStatus are both 3, so a stored number alone cannot tell an answer result
     * from an option status; compare each only against its own group.
     */
    public static final int kUnAnswerCorrect = 3;
    public static final int kAnswerCorrect = 2;
    public static final int kChooseOptionStatus = 2;
    public static final int kStartOfQuestionStatus = 1;
    public static final int kHintCorrectOptionStatus = 3;


    public static final long kTimeDurationToClosePanel = 4000;   // 4 seconds to close panel

    /**
     * Changing the text of a key, rather than its field name, makes any value already saved under
     * the old text unreachable through that key.
     */
    public static final String kAudioPanelOpenStatusKey = "AudioPanelOpenStatus";
    public static final String kLastLessonTypeKey = "LastLessonType";
    public static final String kLastVowelLessonTypeKey = "LessonVowelLessonType";
    public static final String kLastConsonantLessonTypeKey = "LessonConsonantLessonType";
    public static final String kLastSearchKeywordKey = "LastSearchKeyword";
    public static final String kPlaySoundSpeed = "PlaySoundSpeed";
    public static final String kAutoPlayNextKey = "AutoPlayNext";
    public static final String kUseDontKnowWordOnlyKey = "UseDontKnowWordOnly";
    public static final String kTestUseDontKnowWordOnlyKey = "TestUseDontKnowWordOnly";
    public static final String kTestReadWordTimesKey = "TestReadWordTimes";
    public static final String kTransLanguageKey = "TransLanguage";
    /**
     * The extension has no leading dot, so a file name needs the dot added: for base name a, a +
     * "." + kImageFileNameExtension gives a.jpg.
     */
    public static final String kImageFileNameExtension = "jpg";
    public static final String kRecentSearchLangKey = "RecentSearchLang";

    public static final String kTableIDKey = "TableID";
    public static final String kArticleNumberKey = "ArticleNumber";
    public static final String kReadIndexKey = "ReadIndex";
    public static final String kArticleTextKey = "ArticleText";
    public static final String kFontSizeKey = "FontSize";
    public static final String kWordIDKey = "WordID";
    public static final String kBookmarkMemorizedStatusKey = "BookmarkMemorizedStatus";
    public static final String kCurBookmarkNameKey = "CurBookmarkName";

    public static final String kAlreadyShowFirstUseScreenKey = "AlreadyShowFirstUseScreen";

    /**
     * Unlike the fields around them, these two group codes are not final and can be reassigned at
     * run time.
     */
    public static int kMainGroupType = 1;
    public static int kSubGroupType  = 2;
    public static final String kLastLessonCategoryKey = "LastLessonCategory";
    public static final String kLastLessonIndexKey = "LastLessonIndex";
    public static final String kLastSectionIndexKey = "LastSectionIndex";
    public static final String kLastLessonSubCategoryKey = "LastLessonSubCategory";
    public static final String kLastLessonContentScrollPositionKey = "LastLessonContentScrollPosition";
    public static final String kLessonOpenPanelKey = "LessonOpenPanel";
    public static final String kLastBookmarkLessonIDKey = "LessonBookmarkLessonID";
    public static final String kLastBookmarkLessonTypeKey = "LessonBookmarkLessonType";
    public static final String kLastBookmarkSelectionKey = "LastBookmarkSelection";
    public static final String kLastBookmarkFirstVisibleRowKey = "LastBookmarkFirstVisibleRow";
    public static final String kLastSearchResultSelectedRowKey = "LastSearchResultSelectedRow";
    public static final String kLastSearchFirstVisibleRowKey = "LastSearchFirstVisibleRow";
    public static final String kLastVowelLessonIDKey = "LessonVowelLessonID";
    public static final String kLastConsonantLessonIDKey = "LessonConsonantLessonID";
    public static final String kLastTabIndexKey = "LastTabIndex";

    public static final String kTestWordTypeKey = "TestWordType";
    public static final String kTestQuestionTypeKey = "TestQuestionType";
    public static final String kTestAnswerTimeKey = "TestAnswerTime";

    public static final String kUnitTestWordTypeKey = "UnitTestWordType";
    public static final String kUnitTestQuestionCountKey = "UnitTestQuestionCount";
    public static final String kQuestionCountTypeKey = "QuestionCountType";
    public static final String kVocabularyTestAnswerTimeKey = "VocabularyTestAnswerTime";
    public static final String kListeningTestAnswerTimeKey = "ListeningTestAnswerTime";
    public static final String kWordOrderTestAnswerTimeKey = "WordOrderTestAnswerTime";
    public static final String kGrammarTestAnswerTimeKey = "GrammarTestAnswerTime";


    /**
     * Word filter codes run from 1 to 4 with no zero, so 0 matches none of them.
     */
    public static final int kAllWords = 1;
    public static final int kKnowWords = 2;
    public static final int kDontKnowWords = 3;
    public static final int kPreOrderWords = 4;

    /**
     * Test sizes span 10 to 50 words inclusive by name, and the memorize-practice cap of 30 lies
     * inside that span.
     */
    public static final int kMinimunWordCountForTest = 10;
    public static final int kMaximunWordCountForTest = 50;
    public static final int kMaxWordCountForMemorizePractice = 30;

    /**
     * Question types start at 0, unlike most code groups here, which start at 1.
     */
    public static final int kAnswerTranslationQuestionType = 0;
    public static final int kAnswerWordQuestionType = 1;

    public static final int kBookmarkSource = 2;
    public static final int kLevelCategorySource = 1;

    public static final int kBookmarkViewWidth_Tablet = 580;
    public static final int kBookmarkViewHeight_Tablet = 640;

    public static final long kTimeDelayToHintOption = 2000;
    /**
     * These three delays are not final; as set, 700 + 300 equals the 1000 of
     * kSelectLessonDelayTime.
     */
    public static int kScrollToItemDelayTime = 700;
    public static int kSelectLessonDelayTime = 1000;
    public static int kSelectLessonDelayTimeAfterScrollToItem = 300;


    public static final double kDelayTimeToStartTest = 1;
    public static final long kTimeIntervalToFlashCorrectAnswer = 400;

    public static final float kNormalAnswerFlashTimerDuration = 0.3f;

    public static final int kNormalAnswerFlashTimes = 5;
    public static final float kShortAnswerFlashTimerDuration = 0.2f;
    public static final int  kShortAnswerFlashTimes = 3;
    public static final int kMaxSearchCountToDisplay = 150;

    public static final String kDefaultAudioFileName = "word_audio_file.aac";


    public static final String kDefaultRecordWordFileName = "recorded_word_file.caf";

    public static final int kExerciseLessonType = 2;
    public static final int kNormalLessonType = 1;

    public static final String k2ndAudioFileName = "word_audio_file.mp3";
    public static final int kDefaultWordOrderTestAnswerTime = 40;
    public static final int kDefaultListeningTestAnswerTime = 30;
    public static final int kDefaultAnswerTimeForMemorize = 3;


    /**
     * Flash time settings are 0 and 1, so a stored value outside those two matches neither.
     */
    public static final int kAnswerFlashTime_Normal = 0;
    public static final int kAnswerFlashTime_Short = 1;

    public static final int kAppearAtPrefix = 1;
    public static final int kAppearAtMiddle = 2;
    public static final int kAppearAtSuffix = 3;

    /**
     * The long 2500 is 1000 times the float 2.5f below, so the same span is held in two units a
     * thousand apart; changing one without the other makes them disagree.
     */
    public static final long kMinimumTimeToKeepAnswer = 2500;

    public static final float kMinimumTimeToKeepAnswer_Nomral = 2.5f;
    public static final float kMinimumTimeToKeepAnswer_Short = 1.0f;
    public static final int   kMinimumResponseTime = 4;

    /**
     * Each left tag has a matching right tag, and text wrapped with one must be closed with its
     * pair so the markup stays balanced.
     */
    public static final String kHighlightTextHtmlLeftTag = "<font color=\"brown\">";
    public static final String kHighlightTextHtmlRightTag = "</font>";
    public static final String kKanaStartTag = "<H>";
    public static final String kKanaEndTag = "</H>";

    /**
     * Sound types and spelling word types both use 1 and 2, so the values overlap between the
     * groups.
     */
    public static final int kVowelSoundType = 1;
    public static final int kConsonantSoundType = 2;

    public static final int kCommonSpellingWordType = 1;
    public static final int kSpecialSpellingWordType = 2;

    /**
     * Widths are held as strings, not ints, so they can be joined into text directly but need
     * parsing for any arithmetic.
     */
    public static final String kBottomTemplateImageWidth = "40";
    public static final String kBottomTemplateImageWidthTablet = "46";


    /**
     * Icon types 1 and 2 overlap the values of the other two-member groups around them.
     */
    public static final int kCorrectOptionIconType = 1;
    public static final int kHintOptionIconType = 2;

    public static final String kGetLTTCInfoWebServiceURL = "http://www.service.example/LTTCWebServices/LTTCWebServices.asmx";
    public static final int kTimeout = 30000;

    public static final int kWebContentTopMargin = 5;
    public static final int kWebContentBottomMargin = 10;
    public static final int kWebContentLeftMargin = 3;
    public static final int kPracticeResultBackgroundImageLayoutLeftMargin = 15;

    // Active counts at which the user is asked to rate the app.
    public static final int k1stActiveCountToPromptAskRatingKey = 30;
    /**
     * Rating prompt thresholds rise in equal steps of 30, from 30 up to 150, five in all.
     */
    public static final int k2ndActiveCountToPromptAskRatingKey = 60;
    public static final int k3rdActiveCountToPromptAskRatingKey = 90;
    public static final int k4thActiveCountToPromptAskRatingKey = 120;
    public static final int k5thActiveCountToPromptAskRatingKey = 150;

    /**
     * Data types and content types both use 1 and 2, so a stored value alone does not say which
     * group it belongs to.
     */
    public static final int kKana_DataType = 1;
    public static final int kWord_DataType = 2;
    public static final int kIntroductionContentType = 1;
    public static final int kPhonetRuleContentType = 2;

    public static final int kStartDisabledVowelLessonID = 7;
    public static final int kStartDisabledConsonantLessonID = 24;
    public static final int kStartDisabledVowelExerciseLessonID = 102;
    public static final int kStartDisabledConsonantExerciseLessonID = 106;

    /**
     * Section codes overlap in pairs: kWordSection and kVocabularySection are 1, kKeyTermSection
     * and kSpecialWordSection are 2, kPhraseSentenceSection and kConversationSection are 3, and
     * kRhymeSection and kUsefulExpressionSection are 4, so a section number is meaningful only
     * alongside the lesson kind it came from.
     */
    public static final int kPhonetExplainSection = 0;
    public static final int kVocabularySection = 1;
    public static final int kSpecialWordSection = 2;
    public static final int kConversationSection = 3;
    public static final int kKeyTermSection = 2;
    public static final int kPhraseSentenceSection = 3;
    public static final int kWordSection = 1;
    public static final int kRhymeSection = 4;
    public static final int kUsefulExpressionSection = 4;
    public static final int kUsefulInformationSection = 5;

    // database type.
    public static final int FILES_DIR_TYPE = 1; // Database in the "files" directory.
    public static final int EXTERNAL_STORAGE_TYPE = 2; // Database in the external storage.

    //languages name
    public static final int ENGLISH_LANGUAGE = 1;
    public static final int T_CHINESE_LANGUAGE = 2;
    public static final int S_CHINESE_LANGUAGE = 3;
    public static final int JAPANESE_LANGUAGE = 4;
    public static final int KOREAN_LANGUAGE = 5;
    /**
     * 999 sits outside the run 1 to 5 of the other language codes, so a loop over 1 to 5 leaves it
     * out.
     */
    public static final int CHINESE_PINYIN = 999;
    //Spell and Sound
    public static final int GROUP_BY_LETTER = 1;
    /**
     * Grouping codes 1 and 2 select between grouping by letter and by phonet, and 0 matches
     * neither.
     */
    public static final int GROUP_BY_PHONET = 2;
    public static final int ACTION_BAR_HEIGHT = 58;

}
