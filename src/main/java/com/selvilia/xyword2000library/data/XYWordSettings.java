/*
 * Keeps app-wide configuration as public static fields: service and store endpoints, database and
 * property-list file names, feature flags, language and screen-type codes, layout sizes, font
 * sizes and colors. None of the fields is final, so any code can reassign them at runtime and
 * every later reader sees the new value; there are no accessors or locking around them.
 * Device-specific variants sit side by side under suffixes such as _iphone, _iPad, _i6 and
 * _i6plus, leaving the choice of variant to the reader. Colors are six-digit hexadecimal RGB
 * strings without a leading '#'.
 */
package com.selvilia.xyword2000library.data;

public class XYWordSettings {
	
	public static String sAppID = "000000000";
	/**
	 * Apple's production endpoint for App Store receipt verification.
	 */
	public static String sAppleVerifyURL = "https://buy.itunes.apple.com/verifyReceipt";
	public static String sVerifyWebServiceURL = "http://www.purchase-check.example/iOSInAppPurchaseService/Service.asmx";
    public static String sAboutFileKey = "AboutFileKey"; 
    public static String siPadAboutFileKey = "iPadAboutFileKey"; 	
    public static String sFullVersionAppURL = "https://itunes.apple.com/tw/app/toeic-jin-se-zi-hui-zheng/id000000000"; 	

    public static String sExtensionProductIdentifier = "com.selvilia.bookmangoldentoeicwordtch.practice"; 
	public static boolean bDownloadWithoutPurchase = false;
	public static String sWebServiceURL = "http://courseservice.media-host.example/AplusEnglishTCh/AMC_EnglishPlusTChService.asmx";
    public static String s1stWebServiceDownloadMediaURL = "http://courseservice.media-host.example/AplusEnglishTCh/downloadCourseMedia.ashx";
    public static String s2ndWebServiceDownloadMediaURL = "http://www.purchase-check.example/AMCTCh/AplusEnglish/downloadCourseMedia.ashx";
	public static String sWebServiceSystemID = "YOUR_SYSTEM_ID";
	public static String sWebServiceSystemPwd = "YOUR_SYSTEM_PASSWORD";
	public static String sProductIdentifierPrefix = "com.selvilia.amcenglishplustch.";
	/**
	 * These are bare SQLite database file names with no directory part.
	 */
	public static String sgMainDBName = "Courses.sqlite";
	public static String sTestInfoDBName = "TestInfo.sqlite";
	public static String AppPlistFile = "XYWord2000TCh.plist";

	// settings for memorize and practice
	public static boolean bAlwaysFullVersion = true;
	public static boolean bSupportInAppurchase = false;
	public static boolean bWordDetailHasGrammar = false;

	// 0 for zh-Hant, 1 for zh-Hans, 2 for English
	public static int iDisplayLanguage = 2;
	/**
	 * Set independently of iPhoneScreenType; nothing in this class keeps the two consistent.
	 */
	public static boolean bWideSceeniPhone = false;
	// 0 for iPod touch 1st - 4st, iPhone 3G, 3GS, iPhone 4, 4S
	// 1 for iPhone 5, iPhone 5C, iPhone 5S
	// 2 for iPhone 6
	// 3 for iPhone 6 Plus
	public static int iPhoneScreenType = 0;
	public static int iRowNumberForMainCategoryName = 1;
	public static int iRowNumberForIndexTableRow = 1;
	/**
	 * Average table heights per layout: 130 on iPhone, 110 in portrait and 90 in landscape.
	 */
	public static int iAverageTableHeight_iPhone = 130;
	public static int iAverageTableHeight_Portrait = 110;
	public static int iAverageTableHeight_Landscape = 90;

	public static int kLessonIndexTableRow2ndRowFontSize = 17;
	/**
	 * The iPhone 6 variant of the font size above, one larger at 18 against 17.
	 */
	public static int kLessonIndexTableRow2ndRowFontSize_i6 = 18;

	public static boolean bSeperateLinesForSynonymAntonym = false;

    /**
     * Has no initializer, so it reads 0.0f until some code assigns it.
     */
    public static float iOSVersion;
	
	// sound working setup
	public static boolean bAutoAdjustVolume = false;
	public static float adjustVolumeFactor = 1.0f;
	public static float timeDurationForReadAll = 1.7f;

	// UI setup
	public static double kDictSearchBarHeight_iphone = 44;
	public static double kTitleBarImageHeight = 35;
	public static double kTitleBarHeight_iphone = 40;
	
	public static double kBookmarkSettingTableRowLeftMargin = 28.0;

    public static double kWordTable_H_Margin_ipad = 5;
    public static double kDict1LineTableRowTextIdent = 0;
    public static double kDict2LineTableRowTextIdent = 0;

	public static double kTitleLabel_Y_Pos_iphone = 6;
	public static double kTitleBarBackButton_Y_Pos_iphone = 5;
	public static double kBottomBarHeight = 20;

    public static double kPracticeResultDoneLabel_X_Pos = -1;
    public static double kPracticeResultDoneLabel_X_Pos_iPad = -1;
    public static double kCurQuestionCountLabel_X_Pos = 44;
	public static double kDictionaryControlButtonTextEdgeInsect_Y_Pos = 0;
	public static double kDictionaryControlButtonTextEdgeInsect_Y_Pos_iPad = 0;
    public static double kLessonIndexControlButton_TopMargin = -2;
    public static double kSubgroupControlButton_TopMargin = -2;
	
	public static double kBoundViewHeight = 48;
	public static double kBookmarkBoundViewWidth = 30;
	public static double kBookmarkControlButtonHeight = 34;
	public static int kPracticeResultDoneLabel_Y_Pos = 8;

    public static double kDictMemorizeStatusLabel_TopIndent = -2;

	public static int kMemorizeWordLabelFontSize = 25;
	
	public static double kBookmarkTableRowTextIdent = 0;
	public static double kBookmarkTableRowTextIdentRemove = 30;

    /**
     * Subgroup table widths grow by 30 per step, from 310 to 340 for _i6 and 370 for _i6plus.
     */
    public static double kSubgroupTableViewWidth = 310;
    public static double kSubgroupTableViewWidth_i6 = 340;
    public static double kSubgroupTableViewWidth_i6plus = 370;

	public static double kReminderTableRowButtonTopIndent = -1;
	public static double kTitleLabel_TopIndent_iphone = 0;
    public static double kLeftMarginForBackButton = 10.0;
    public static double kBackButtonWidth = 40.0;
    public static double kBackButtonHeight = 34.0;
    
    public static String kTestSegmentedControlColor = "";
	/**
	 * Hex RGB string; "3b4654" splits into red 0x3b, green 0x46 and blue 0x54, that is 59, 70 and
	 * 84.
	 */
	public static String kTitleLabelTextColor = "3b4654";
	public static String kCurQuestionCountLabelFontColor = "000000";
	public static String kMemorizeKnowCountLabelTextColor = "ffffff";
	public static String kBookmarkPanelButtonTextColor = "ffffff";


	/**
	 * "007aff" gives red 0, green 122 and blue 255.
	 */
	public static String kUISwitchOnColor = "007aff";
	public static String kNavigationBarTextColor = "ffffff";
	public static boolean bIndexTableHeaderCanBeClosed = false;
	public static boolean bSubgroupHasDetail = false;
	
	public static boolean bShowWordDetailWithDerivative = true;
	
	public static String kLessonToolbarButtonTextColor_ipad = "000000";
	public static String kDictionaryBarButtonTextColor = "ffffff";
	public static String kDictionaryBarButtonTextColor_iPad = "ffffff";
	
	/**
	 * Int margins of 0 give headers and status labels no extra top offset, and the main index
	 * header is 30 high.
	 */
	public static int kHeaderlabelTopMarginForMainIndex = 0;
	public static int kMemorizeStatuslabelTopMarginForSubgroup = 0;
	public static int kHeaderHeightForMainIndex = 30;
	public static String kMemorizeWordLabelTextColor = "a7523e";

}
