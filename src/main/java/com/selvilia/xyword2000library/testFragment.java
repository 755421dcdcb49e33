/*
 * Runs a vocabulary quiz screen with three panels: settings, practice and result. On creation it
 * sizes the layout for tablet or phone, restores quiz settings from shared preferences, and posts
 * a runnable that draws a random question set from the word store; Go stays disabled until that
 * set is ready. Starting a practice posts delayedStart, which calls setQuestion; an option tap, a
 * typed answer or the answerTimeOut runnable then records 1 or 0 in m_arrayCorrectStatus, flashes
 * an icon, and after a short hold moves to the next question or calls showResult. The result panel
 * collects, in posted runnables, wrong words still marked memorized and correct words still
 * unmemorized, so the user can flip their status, retry the wrong words or open a detail dialog.
 * All timing goes through Handler fields, each cancelled before it is replaced and all cancelled
 * in onStop.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.MemorizeWordData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Fragment that is its own click listener, seek bar listener and receiver of ad-state messages
 * through passData. It works through the activity stored by onAttach rather than calling
 * getActivity each time, and it keeps all quiz state in fields shared by the UI callbacks and the
 * posted runnables.
 */
public class testFragment extends Fragment
        implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener ,
        DataPassListener
{

    /**
     * Empty public constructor, which the framework needs in order to recreate the fragment.
     */
    public testFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Upper bound on how many candidate word numbers prepareRandomWordIndex reads before it
     * samples questions; a larger pool is read as a window of this size that starts at a random
     * offset and wraps around to the start.
     */
    int kMaxWordCountToChooseQuestion = 500;
    int kTestRangeSegmentFontSize = 14;
    int kSegmentControlWidth = 190;

    RelativeLayout layoutTestType;
    RelativeLayout layoutAnswerMethod;
    RelativeLayout layoutAnswerType;
    LinearLayout layoutOptions;
    RelativeLayout layoutInputWord;
    RelativeLayout layoutInputWordButtons;
    RelativeLayout layoutBottomButtonBar;
    RelativeLayout selectQuestionCountLayout;
    RelativeLayout wordBackgroundImageLayout;
    LinearLayout mainFrameLayout;

    /**
     * Question counts behind the smallest and largest count buttons. setMinimumQuestionCount sets
     * the minimum to the smaller of the available count and 10, and the maximum to the smaller of
     * the available count and 100; the maximum is only updated when more than 30 words are
     * available.
     */
    int m_iMaximumQuestionCount;
    int m_iMinimumQuestionCount;

    /**
     * Number of words in the selected test range, recomputed by setMinimumQuestionCount; at 30 or
     * fewer the count chooser is hidden and every one of these words becomes a question.
     */
    int m_iAvailableQuestionCount;

    /**
     * How many times the current word has been played so far; finishPlaying compares it with
     * m_iReadWordTimes to decide whether to schedule another play.
     */
    int m_iReadCount;
    int m_iSelectedWordType; //1: All, 2:know, 3: don't know
    int m_iQuestionType; //0: WordToTranslation, 1: TranslationToWord
    int m_iAnswerMethod;  //0: multiple-choice answer, 1: typing answer

    /**
     * Stored as a string under "QuestionCountType"; on load it is reset to 0 when it is not below
     * the number of children in questionCountSegment.
     */
    int m_iQuestionCountType; //0: 10, 1:30, 2:50, 3:100
    int m_iReadWordTimes;
    /**
     * Music-stream level captured by adjustVolume, never below 5, and written back by
     * restoreVolume.
     */
    int m_iSaveVolumeLevel;
    /**
     * Seconds allowed per question. On load it is kept between 4 and 30, and the seek bar position
     * is always this value minus 4.
     */
    int m_iAnswerTime;

    TextView labelTitle;
    TextView labelKnowWordInfo;
    TextView labelPercentage;

    SegmentedRadioGroup readTimesSegment;
    SeekBar responseTimeSlider;
    SegmentedRadioGroup testAnswerTypeSegment;
    SegmentedRadioGroup testRangeSegment;
    SegmentedRadioGroup questionCountSegment;
    SegmentedRadioGroup testAnswerMethodSegment = null;
    TextView labelReponseTime;

    TextView labelQuestionCount;
    TextView labelQuestionCountPrompt;
    Button btn10;
    Button btn100;
    Button btnGo;
    Button btnEnd;
    Button btnPause;

    TextView labelCurWordCount;
    ImageView imgOption1;
    ImageView imgOption2;
    ImageView imgOption3;
    ImageView imgOption4;
    TextView txtOption1;
    TextView txtOption2;
    TextView txtOption3;
    TextView txtOption4;

    TextView labelWord;

    EditText inputword;
    TextView labelInputWordHint;
    Button btnAcceptInput;
    Button btnSeeHint;
    Button btnAbort;
    Button btnRead;

    ImageView imgOptionInput;

    TextView labelResultKnowCount;
    TextView labelResultDontKnowCount;
    TextView labelResultTotalQuestion;
    TextView labelResultPecentage;
    Button btnPracticeWrong;
    Button btnDetail;
    Button btnDone;
    Button btnSetWrongWordToUnMemorized;
    Button btnSetCorrectWordToMemorized;

    private int m_iMainLayoutHeight;
    private int m_iMainLayoutWidth;

    LinearLayout settingView;
    LinearLayout practiceView;
    LinearLayout resultView;

    /**
     * Each Handler field is paired with one runnable. Before posting, the code removes that
     * runnable, drops the handler and creates a new one, so at most one post per field is pending;
     * onStop, setQuestion and showResult cancel them.
     */
    private Handler delayedStartTimerHandler = null;
    private Handler timerHint1Handler = null;
    private Handler timerHint2Handler = null;
    private Handler timerHint3Handler = null;
    private Handler timerHint4Handler = null;
    private Handler timerHintInputHandler = null;
    private Handler answerTimeTimerHandler = null;
    private Handler sendPostCardInfoForPrepareQuestionsHandler = null;
    private Handler sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
    private Handler sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
    private Handler mDelayedReadHandler = null;

    /**
     * Remaining visibility toggles of the flashing icon for each of the four options and for the
     * typing answer. They start at m_iAnswerFlashTimes and are counted down by the matching
     * handleTimerHint runnable.
     */
    int countdown1;
    int countdown2;
    int countdown3;
    int countdown4;
    int countdownInput;

    boolean m_bMemorizedStatusChanged;
    /**
     * Practice phase: 1 while a question waits for an answer, 2 after the user answered by tap,
     * accept or abort, and 3 after time ran out. answerTimeOut, clickPause and the tap and input
     * handlers all branch on it.
     */
    int m_iPracticeStatus;
    /**
     * Index 0 to 3 of the correct option, as returned by prepareAnswerOptions for the current
     * question.
     */
    int m_iCorrectOptionIndex;
    /**
     * Milliseconds that answer feedback stays on screen before the next question. StartPractice
     * sets it from the answer method and the flash mode, and clickPause uses it when resuming
     * after an answer.
     */
    long minimumTimeToKeepAnswer;
    /**
     * Size of the prepared question list; donePrepareWordsForPractice enables Go only when it is
     * above zero.
     */
    int m_iTotalQuestion;
    /**
     * Counts of known words (range code 2) and unknown words (range code 3) from the user data
     * store, refreshed by updateQuestionCountInfo and prepareRandomWordIndex.
     */
    int m_iKnowWordCount;
    int m_iDontKnowWordCount;

    /**
     * Height in dp that setMainLayoutSize reserves for the title bar when it decides the title
     * fits on screen.
     */
    final int kTitleBarHeight = 50;
    final int kTopOffset = 30;

    /**
     * False while onCreateView checks segment buttons programmatically, so the change listeners
     * ignore those events and neither rewrite preferences nor re-prepare questions.
     */
    boolean m_bInitialized;
    /**
     * Flash interval in ms and number of toggles for answer icons: 200 ms and 3 toggles when
     * XYWordUtilities.m_iAnswerFlashTime is 1, otherwise 300 ms and 5 toggles.
     */
    int m_iTimeIntervalToFlashCorrectAnswer;
    int m_iAnswerFlashTimes;

    Activity saveActivity = null;

    /**
     * Question state shared by all stages. m_arrayRandomWordIndex holds the chosen word numbers in
     * question order, m_arrayWord holds their loaded records, both indexed by m_iCurQuestionIndex,
     * and m_arrayCorrectStatus gets one entry per answered question, 1 for correct and 0 for
     * wrong.
     */
    List<WordData> m_arrayWord = null;
    List<Integer>  m_arrayCorrectStatus = null;
    /**
     * Word numbers of wrong answers. The collecting runnable fills m_arrayWordNumberOfWrongWord,
     * and showResult fills m_arrayWrongWord directly for Detail and Practice Wrong.
     */
    List<Integer> m_arrayWordNumberOfWrongWord = null;
    List<Integer> m_arrayRandomWordIndex = null;
    List<Integer> m_arrayWrongWord = null;

    /**
     * Records whose memorize status the result buttons will flip: m_arrayFilteredWord holds wrong
     * words still marked memorized, and m_arrayFilteredUnmemorizedWord holds correct words still
     * marked unmemorized.
     */
    List<MemorizeWordData> m_arrayFilteredWord = null;
    List<MemorizeWordData> m_arrayFilteredUnmemorizedWord = new ArrayList<MemorizeWordData>();
    /**
     * Position of the current question and number of correct answers so far; StartPractice resets
     * both to 0 and showResult uses them for the totals.
     */
    int m_iCurQuestionIndex = 0;
    int m_iAnswerCorrectCount = 0;
    /**
     * Set by readAndSetDictVoiceData when the voice id carries extra ";" fields. While it is
     * false, adjustVolume and restoreVolume do nothing.
     */
    boolean m_bAdjustVolume = false;
    /**
     * Target word in typing mode, set by setQuestion and compared case-insensitively by
     * checkInputWord.
     */
    String m_sCurQuestionWord = "";

    /**
     * Makes clickGo schedule the phone option-area check only once per created view.
     */
    boolean m_bCheckScreenSizeAndAdjust;
    LinearLayout layoutTitle;

    /**
     * Builds the three panels, sizes them for the device, restores settings and starts preparing
     * the first question set. It reads saveActivity from the first lines on, so it depends on
     * onAttach having run first, which the fragment lifecycle ensures.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Tablet and phone inflate different layouts; the code below null-checks several optional
        // views, such as layoutAnswerMethod and layoutInputWord, so that either layout works.
        if (XYWordUtilities.isPad == true) {
            view = inflater.inflate(R.layout.course_test_tablet, container, false);
        } else {
            view = inflater.inflate(R.layout.course_test, container, false);
        }
        // The lists must exist before any posted runnable touches them; allocateBuffers keeps
        // lists that already exist.
        allocateBuffers();
        m_bCheckScreenSizeAndAdjust = false;

        OtekLib myLib = new OtekLib(getActivity());

        layoutTitle = (LinearLayout) view.findViewById(R.id.titleLayout);
        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());
        // Density converts pixel dimensions to dp; for example, a 60 px dimension at density 2.0
        // becomes 30 dp.
        float density  = saveActivity.getResources().getDisplayMetrics().density;

        int iBackgroundViewTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin)/density);
        Point mainLayoutSize = new Point();
        mainFrameLayout = (LinearLayout) view.findViewById(R.id.layoutBackground);
        // On tablets the width is 540 dp, narrower only in portrait when the screen itself is
        // narrower; the height is 620 dp in the full version or the smaller ad-aware constant
        // otherwise.
        if (XYWordUtilities.isPad){
            if (screenSize.y > screenSize.x){
                if (screenSize.x > 540){
                    mainLayoutSize.x = 540;
                } else {
                    mainLayoutSize.x = screenSize.x;
                }
            } else {
                mainLayoutSize.x = 540;
            }
            if (XYWordUtilities.m_bIsFullVersion){
                mainLayoutSize.y = 620;
            } else {
                mainLayoutSize.y = XYWordUtilities.kMaxTestMainLayoutHeightTabletWithAdmob;
            }
            m_iMainLayoutWidth = mainLayoutSize.x;
            m_iMainLayoutHeight = mainLayoutSize.y;

            LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);
            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
            framelp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
            framelp.height = OtekLib.convDpToPx(saveActivity, m_iMainLayoutHeight);
            layoutBackground.setLayoutParams(framelp);

            //set stretchable test background image for ipad
            Drawable d = myLib.getTailoredDrawable(saveActivity, R.drawable.test_bkview_background_ipad, mainLayoutSize.x, mainLayoutSize.y, 1.5f);
            layoutBackground.setBackground(d);
        } else {
            //compute mainLayoutSize
            mainLayoutSize.x = screenSize.x;
            // On phones the height is what remains after the tab bar, the top margin and the
            // status bar; for example, 640 − 56 − 10 − 24 gives 550 dp before any ad banner is
            // subtracted.
            mainLayoutSize.y = screenSize.y - XYWordUtilities.m_iTabHeightInDp - iBackgroundViewTopMargin - XYWordUtilities.m_iStatusBarInDp;
            // The lite version reserves ad space: the kAdBannerHeight_90 constant on screens wider
            // than 400 dp, otherwise kAdBannerHeight_50.
            if (!XYWordUtilities.m_bIsFullVersion){
                if (screenSize.x > 400){
                    mainLayoutSize.y -= GlobalConstants.kAdBannerHeight_90;
                } else {
                    mainLayoutSize.y -= GlobalConstants.kAdBannerHeight_50;
                }
            }

            //adjust the layout size that can be used to tailor background image
            LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);
            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
            // Wider phones still get a 400 dp panel. The pixel params and the dp size used for
            // tailoring images are capped together, so the images match the frame.
            if (screenSize.x > 400) {
                framelp.width = OtekLib.convDpToPx(saveActivity, 400);
                mainLayoutSize.x = 400;
            }
            // The height is capped at kMaxLessonIndexBackgroundViewHeight, again keeping the dp
            // value and the pixel params in step.
            if (mainLayoutSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight){
                framelp.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
                mainLayoutSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
            }
            layoutBackground.setLayoutParams(framelp);

            if (XYWordUtilities.m_bCustomizeMainBackgroundImage) {
                int iResId = R.drawable.lessonindex_bkground2;
                Point imageSize = myLib.getImageSize(saveActivity, iResId);

                // The smaller of the height and width ratios is used. For example, an 800×1000
                // image on a 400×600 panel gives ratios 1.67 and 2.0, so 1.67 is passed on.
                float scaleRatio = (float) imageSize.y / mainLayoutSize.y;
                float scaleRatioWidth = (float) imageSize.x / mainLayoutSize.x;
                if (scaleRatio > scaleRatioWidth) {
                    scaleRatio = scaleRatioWidth;
                }
                Drawable d = myLib.getTailoredDrawable(saveActivity, iResId, mainLayoutSize.x, mainLayoutSize.y, scaleRatio);
                layoutBackground.setBackground(d);

                if (XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage) {
                    RelativeLayout layoutLessonTitle = (RelativeLayout) view.findViewById(R.id.layoutLessonTitle);
                    if (layoutLessonTitle != null) {
                        iResId = R.drawable.lesson_title_bkground;
                        // The title strip width leaves 10 dp on each side plus 4 dp, so a 400 dp
                        // panel gives 376 dp.
                        int width = mainLayoutSize.x - (10 * 2) - 4;
                        int height = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TitleBarHeight) / density);
                        imageSize = myLib.getImageSize(saveActivity, iResId);
                        scaleRatio = (float) imageSize.y / height;
                        d = myLib.getTailoredDrawable(saveActivity, iResId, width, height, scaleRatio);
                        layoutLessonTitle.setBackground(d);
                    }
                }
            }
            m_iMainLayoutWidth = mainLayoutSize.x;
            m_iMainLayoutHeight = mainLayoutSize.y;

            int iBottomPadding;
            // With an ad showing, the panel sits flush at the bottom; otherwise it keeps the
            // dimension's padding. passData adjusts this again when the ad state changes.
            if (XYWordUtilities.m_bAdViewAppear){
                iBottomPadding = 0;
            } else {
                iBottomPadding = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewBottomPadding);
            }
            setMainLayoutBottomPadding(iBottomPadding);
        }
        // The tablet frame size and top margin depend on the title, tab, status bar and ad
        // heights, which setMainLayoutSize combines.
        if (XYWordUtilities.isPad){
            setMainLayoutSize();
        }

        RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.wordBackgroundImageLayout);

        int iResId = R.drawable.lesson_title_bkground;
        int width = mainLayoutSize.x - 50;
        int height = 160;

        Point imageSize = myLib.getImageSize(saveActivity, iResId);
        float scaleRatio = (float) imageSize.y / height;
        float scaleRatioWidth = (float) imageSize.x / width;
        if (scaleRatio > scaleRatioWidth) {
            scaleRatio = scaleRatioWidth;
        }
        myLib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, width, height, scaleRatio);

        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.practiceResultBackgroundImageLayout);
        // The result-panel background is tailored to the panel width minus 60 dp, 250 dp tall, at
        // scale 2.
        Drawable   d = myLib.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground, mainLayoutSize.x - 60, 250, 2);
        linearlayout.setBackground(d);

        settingView = (LinearLayout) view.findViewById(R.id.settingView);

        labelTitle = (TextView) view.findViewById(R.id.labelTitle);

        labelKnowWordInfo = (TextView) view.findViewById(R.id.labelKnowWordInfo);
        labelPercentage = (TextView) view.findViewById(R.id.labelPercentage);

        // The segment listeners are attached now, but they ignore events until m_bInitialized
        // becomes true at the end of onCreateView.
        readTimesSegment = (SegmentedRadioGroup) view.findViewById(R.id.ReadTimesSegment);
        readTimesSegment.setOnCheckedChangeListener(changeReadTimesValue);

        labelReponseTime = (TextView) view.findViewById(R.id.labelReponseTime);

        responseTimeSlider = (SeekBar) view.findViewById(R.id.responseTimeSlider);
        responseTimeSlider.setOnSeekBarChangeListener(this);

        testAnswerTypeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testAnswerTypeSegment);
        testAnswerTypeSegment.setOnCheckedChangeListener(changeQuestionType);

        testRangeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(changeTestRange);

        questionCountSegment = (SegmentedRadioGroup) view.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(questionCountSegmentChange);

        labelQuestionCount = (TextView) view.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt = (TextView) view.findViewById(R.id.labelQuestionCountPrompt);
        btn10 = (Button) view.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);
        btn100 = (Button) view.findViewById(R.id.btn100);
        btn100.setOnClickListener(this);

        btnGo = (Button) view.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);

        //practice view controls
        practiceView = (LinearLayout) view.findViewById(R.id.practiceView);

        labelCurWordCount = (TextView) view.findViewById(R.id.labelCurWordCount);
        labelWord = (TextView) view.findViewById(R.id.labelWord);

        txtOption1 = (TextView) view.findViewById(R.id.txtOption1);
        txtOption1.setOnClickListener(this);
        txtOption2 = (TextView) view.findViewById(R.id.txtOption2);
        txtOption2.setOnClickListener(this);
        txtOption3 = (TextView) view.findViewById(R.id.txtOption3);
        txtOption3.setOnClickListener(this);
        txtOption4 = (TextView) view.findViewById(R.id.txtOption4);
        txtOption4.setOnClickListener(this);

        imgOption1 = (ImageView) view.findViewById(R.id.imgOption1);
        imgOption2 = (ImageView) view.findViewById(R.id.imgOption2);
        imgOption3 = (ImageView) view.findViewById(R.id.imgOption3);
        imgOption4 = (ImageView) view.findViewById(R.id.imgOption4);

        btnEnd = (Button) view.findViewById(R.id.BtnEnd);
        btnEnd.setOnClickListener(this);

        btnPause = (Button) view.findViewById(R.id.BtnPause);
        btnPause.setOnClickListener(this);

        //result view
        resultView = (LinearLayout) view.findViewById(R.id.resultView);
        labelResultTotalQuestion = (TextView) view.findViewById(R.id.labelResultTotalQuestion);
        labelResultKnowCount = (TextView) view.findViewById(R.id.labelResultKnowCount);
        labelResultDontKnowCount = (TextView) view.findViewById(R.id.labelResultDontKnowCount);
        labelResultPecentage = (TextView) view.findViewById(R.id.labelResultPecentage);
        btnPracticeWrong = (Button) view.findViewById(R.id.btnPracticeWrong);
        btnPracticeWrong.setOnClickListener(this);
        btnDetail = (Button) view.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(this);
        btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        btnSetWrongWordToUnMemorized = (Button) view.findViewById(R.id.btnSetWrongWordToUnMemorized);
        btnSetWrongWordToUnMemorized.setOnClickListener(this);
        btnSetCorrectWordToMemorized = (Button) view.findViewById(R.id.btnSetCorrectWordToMemorized);
        btnSetCorrectWordToMemorized.setOnClickListener(this);

        // Fills the optional answer-method views. This must run before DisplaySettingContent,
        // which calls setAnswerMethod and uses them.
        findViews(view);

        if (layoutInputWord != null){
            //resize and tailor edittext background image here for input word method
            iResId = R.drawable.practice_edit_text_bkground;
            // The typing box width is the panel width minus the word panel's left margin on both
            // sides, and its height comes from TestEditLayoutHeigt converted to dp.
            width = mainLayoutSize.x - (2 * (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutLeftMargin)/density));
            height = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestEditLayoutHeigt)/density);

            imageSize = myLib.getImageSize(saveActivity, iResId);

            scaleRatio = (float) imageSize.y / height;
            d = myLib.getTailoredDrawable(saveActivity, iResId, width, height, scaleRatio);
            layoutInputWord.setBackground(d);
        }


        //finish setup test UI, set default visibility and layout here
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        // The lite version moves controls to leave room for an ad: a 60 dp bottom margin on
        // tablets, and on phones tighter top margins, a lite-specific bottom-bar margin and a 140
        // dp word panel.
        if (!XYWordUtilities.m_bIsFullVersion){
            if (XYWordUtilities.isPad){
                RelativeLayout relativelayout = (RelativeLayout) view.findViewById(R.id.bottomButtonBarLayout);
                ViewGroup.MarginLayoutParams lpimgView = (ViewGroup.MarginLayoutParams) relativelayout.getLayoutParams();
                lpimgView.bottomMargin = (int) (60 * density);
                relativelayout.setLayoutParams(lpimgView);
            } else {
                //adjust layout to keep space for advertising
                LinearLayout layoutGo = (LinearLayout) view.findViewById(R.id.layoutGo);
                ViewGroup.MarginLayoutParams lpimgView = (ViewGroup.MarginLayoutParams) layoutGo.getLayoutParams();
                lpimgView.topMargin = (int) (28 * density);
                layoutGo.setLayoutParams(lpimgView);

                LinearLayout layoutOptions = (LinearLayout) view.findViewById(R.id.layoutOptions);
                lpimgView = (ViewGroup.MarginLayoutParams) layoutOptions.getLayoutParams();
                lpimgView.topMargin = (int) (6 * density);
                layoutOptions.setLayoutParams(lpimgView);

                // The dimension is converted to dp here and back to pixels below by multiplying
                // with density.
                int iBottomMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestPauseButtonBottomMargin_LiteVersion)/density);
                RelativeLayout relativelayout = (RelativeLayout) view.findViewById(R.id.bottomButtonBarLayout);
                ViewGroup.MarginLayoutParams lpimgView1 = (ViewGroup.MarginLayoutParams) relativelayout.getLayoutParams();
                lpimgView1.bottomMargin = (int) (iBottomMargin * density);
                relativelayout.setLayoutParams(lpimgView1);

                //adjust wordBackgroundImageLayout
                RelativeLayout relativelayout1 = (RelativeLayout) view.findViewById(R.id.wordBackgroundImageLayout);
                ViewGroup.MarginLayoutParams lpimgView2 = (ViewGroup.MarginLayoutParams) relativelayout1.getLayoutParams();
                lpimgView2.topMargin = (int) (2 * density);
                relativelayout1.setLayoutParams(lpimgView2);

                ViewGroup.LayoutParams params = relativelayout1.getLayoutParams();
                params.height = (int) (140 * density);
            }
        }
        selectQuestionCountLayout = (RelativeLayout) view.findViewById(R.id.selectquestionCountLayout);

        TextView labelTitle = (TextView) view.findViewById(R.id.labelTitle);
        // The title shows the current course name through the TestCourseKey format string.
        labelTitle.setText(String.format(saveActivity.getString(R.string.TestCourseKey),XYWordUtilities.m_curCourseData.get_sTitle()));

        // Defaults used when nothing is stored: read once, word-to-translation, 6 s, all words,
        // smallest question count.
        m_bInitialized = false;
        m_iReadWordTimes = 1;
        m_iQuestionType = 0;
        m_iAnswerTime = 6;

        m_iSelectedWordType = 1;
        m_iQuestionCountType = 0;
        SharedPreferences settings;
        // Settings live in the "AppPrefsFile" preferences opened in private mode. Most are stored
        // as strings and parsed, and text that does not parse falls back to the default.
        settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
        String ss = settings.getString(("TestWordType"), "");
        if (ss.length() > 0) {
            try {
                m_iSelectedWordType = Integer.parseInt(ss);
            } catch (NumberFormatException nfe) {
                m_iSelectedWordType = 1;
            }
        }

        ss = settings.getString(("TestReadWordTimes"), "");
        if (ss.length() > 0) {
            try {
                m_iReadWordTimes = Integer.parseInt(ss);
            } catch (NumberFormatException nfe) {
                m_iReadWordTimes = 1;
            }
        }

        // The answer method can be chosen only when XYWordUtilities.m_iAddValueVersion is above 0;
        // otherwise multiple choice is forced and its panel is hidden.
        if (XYWordUtilities.m_iAddValueVersion > 0) {
            layoutAnswerMethod.setVisibility(View.VISIBLE);
            m_iAnswerMethod = settings.getInt(("TestAnswerMethod"), 0);
        } else {
            layoutAnswerMethod.setVisibility(View.GONE);
            m_iAnswerMethod = 0;
        }
        String sKey;
        // Each answer method keeps its own stored time, so the key depends on the method just
        // read.
        if (m_iAnswerMethod == 1){
            sKey = "TestAnswerTimeTyping";
        } else {
            sKey = "TestAnswerTime";
        }
        m_iAnswerTime = settings.getInt(sKey, 6);
        // Clamps the time to the 4 to 30 s range of the slider; for example, a stored 40 becomes
        // 30 and a stored 2 becomes 4.
        if (m_iAnswerTime < 4) {
            m_iAnswerTime = 4;
        } else if (m_iAnswerTime > 30) {
            m_iAnswerTime = 30;
        }

        ss = settings.getString(("QuestionCountType"), "");
        if (ss.length() > 0) {
            try {
                m_iQuestionCountType = Integer.parseInt(ss);
            } catch (NumberFormatException nfe) {
                m_iQuestionCountType = 0;
            }
        }
        // Falls back to the first count button when the stored index has no matching button.
        if (m_iQuestionCountType >= questionCountSegment.getChildCount()) {
            m_iQuestionCountType = 0;
        }

        ss = settings.getString(("TestQuestionType"), "");
        if (ss.length() > 0) {
            try {
                m_iQuestionType = Integer.parseInt(ss);
            } catch (NumberFormatException nfe) {
                m_iQuestionType = 0;
            }
        }
        // Pushes the restored values into the segments and the slider while m_bInitialized is
        // still false, then shows the word counts and count buttons.
        DisplaySettingContent();
        updateQuestionCountInfo();
        // Go and the range selector stay disabled until sendPostCardInfoForPrepareQuestions
        // finishes and donePrepareWordsForPractice enables them again.
        btnGo.setEnabled(false);
        testRangeSegment.setEnabled(false);

        // Cancel-then-repost leaves only one pending preparation. The 10 ms delay lets
        // onCreateView return and the view appear before the database work runs.
        if (sendPostCardInfoForPrepareQuestionsHandler!= null) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        }
        // Runs after DisplaySettingContent, so the answer-method listener is not attached while
        // that segment is checked programmatically.
        setListeners();
        // From here on, segment changes are saved to preferences and trigger a new question set.
        m_bInitialized = true;

        // The same flash-mode setting also decides minimumTimeToKeepAnswer in StartPractice.
        if (XYWordUtilities.m_iAnswerFlashTime == 1){
            m_iTimeIntervalToFlashCorrectAnswer = 200;
            m_iAnswerFlashTimes = 3;
        } else {
            m_iTimeIntervalToFlashCorrectAnswer = 300;
            m_iAnswerFlashTimes = 5;
        }
        XYWordUtilities.saveCurTabIndex(saveActivity);
        return view;
    }

    /**
     * Looks up the views used by the two answer-method panels. testAnswerMethodSegment is looked
     * up only when layoutAnswerMethod exists, and otherwise stays null.
     */
    private void findViews(View view){
        layoutBottomButtonBar = (RelativeLayout) view.findViewById(R.id.bottomButtonBarLayout);
        layoutTestType = (RelativeLayout) view.findViewById(R.id.layoutTestType);
        layoutAnswerMethod = (RelativeLayout) view.findViewById(R.id.layoutAnswerMethod);
        if (layoutAnswerMethod != null) {
            testAnswerMethodSegment = (SegmentedRadioGroup) view.findViewById(R.id.testAnswerMethodSegment);
        }
        layoutAnswerType = (RelativeLayout) view.findViewById(R.id.layoutAnswerType);
        layoutOptions = (LinearLayout) view.findViewById(R.id.layoutOptions);
        layoutInputWord = (RelativeLayout) view.findViewById(R.id.layoutInputWord);
        layoutInputWordButtons = (RelativeLayout) view.findViewById(R.id.layoutInputWordButtons);
        wordBackgroundImageLayout = (RelativeLayout) view.findViewById(R.id.wordBackgroundImageLayout);

        inputword = (EditText) view.findViewById(R.id.inputword);
        btnAcceptInput = (Button) view.findViewById(R.id.btnAcceptInput);
        btnSeeHint = (Button) view.findViewById(R.id.btnSeeHint);
        btnAbort = (Button) view.findViewById(R.id.btnAbort);
        btnRead = (Button) view.findViewById(R.id.btnRead);
        imgOptionInput = (ImageView) view.findViewById(R.id.imgOptionInput);
        labelInputWordHint = (TextView) view.findViewById(R.id.labelInputWordHint);
    }

    /**
     * Hooks up the typing-mode buttons and the answer-method segment; the segment is skipped when
     * findViews found none.
     */
    private void setListeners() {
        btnAcceptInput.setOnClickListener(clickAcceptInput);
        btnSeeHint.setOnClickListener(clickSeeHint);
        btnAbort.setOnClickListener(clickAbort);
        btnRead.setOnClickListener(clickRead);
        if (testAnswerMethodSegment != null) {
            testAnswerMethodSegment.setOnCheckedChangeListener(changeAnswerMethod);
        }
    }

    /**
     * Tears down everything tied to a running quiz: the keyboard and its text watcher, the boosted
     * volume, the pending sub-group status sync, every pending Handler post, and audio. Without
     * this, timers and playback could keep firing after the fragment stops.
     */
    @Override
    public void onStop() {
        if (m_iAnswerMethod == 1){
            hideSoftKeyboard();
        }

        restoreVolume();

        // Syncs sub-group memorize status only when flagged, then clears the flag so the sync runs
        // once per change.
        if (XYWordUtilities.m_bSubGroupMemorizeStatusChange) {
            XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = false;
        }

        if (mDelayedReadHandler!= null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if (answerTimeTimerHandler!= null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        if (sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler!= null) {
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus);
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
        }
        if (sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler!= null) {
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus);
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
        }
        if (delayedStartTimerHandler!= null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }
        if (timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }
        if (timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }
        if (timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }
        if (timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }
        if (timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }

        stopAudioFunction();
        super.onStop();
    }

    /**
     * Creates each list only when it is absent, so a repeated view creation keeps the existing
     * contents.
     */
    private void allocateBuffers() {
        if (m_arrayWord == null) {
            m_arrayWord = new ArrayList<WordData>();
        }
        if (m_arrayCorrectStatus == null) {
            m_arrayCorrectStatus = new ArrayList<Integer>();
        }
        if (m_arrayWordNumberOfWrongWord == null) {
            m_arrayWordNumberOfWrongWord = new ArrayList<Integer>();
        }
        if (m_arrayRandomWordIndex == null) {
            m_arrayRandomWordIndex = new ArrayList<Integer>();
        }
        if (m_arrayWrongWord == null) {
            m_arrayWrongWord = new ArrayList<Integer>();
        }
        if (m_arrayFilteredWord == null) {
            m_arrayFilteredWord = new ArrayList<MemorizeWordData>();
        }
    }

    /**
     * Clears and drops every list; after this, allocateBuffers must run again before any list is
     * used.
     */
    private void releaseBuffers() {
        if (m_arrayWord != null) {
            m_arrayWord.clear();
            m_arrayWord = null;
        }
        if (m_arrayCorrectStatus != null) {
            m_arrayCorrectStatus.clear();
            m_arrayCorrectStatus = null;
        }
        if (m_arrayWordNumberOfWrongWord != null) {
            m_arrayWordNumberOfWrongWord.clear();
            m_arrayWordNumberOfWrongWord = null;
        }
        if (m_arrayRandomWordIndex != null) {
            m_arrayRandomWordIndex.clear();
            m_arrayRandomWordIndex = null;
        }
        if (m_arrayWrongWord != null) {
            m_arrayWrongWord.clear();
            m_arrayWrongWord = null;
        }
        if (m_arrayFilteredWord != null) {
            m_arrayFilteredWord.clear();
            m_arrayFilteredWord = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Switches the practice panel between the four option rows and the typing box, checks the
     * matching segment button, and resizes the word panel to that method's height with a
     * re-tailored background. It does nothing when the layout has no answer-method panel.
     */
    private void setAnswerMethod(int iAnswerMethod){
        float density  = saveActivity.getResources().getDisplayMetrics().density;
        OtekLib myLib = new OtekLib(saveActivity);

        if (layoutAnswerMethod != null) {
            int iWordBackgroundImagelLayoutHeight;
            if (iAnswerMethod == 1) {    //input question method.
                iWordBackgroundImagelLayoutHeight = (int) (getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutHeightTyping)/density);
                testAnswerMethodSegment.check(R.id.btnTypingAnswer);
                if (layoutAnswerType != null) {
                    layoutAnswerType.setVisibility(View.GONE);
                }
                if (layoutOptions != null) {
                    layoutOptions.setVisibility(View.GONE);
                }
                layoutInputWord.setVisibility(View.VISIBLE);
                layoutInputWordButtons.setVisibility(View.VISIBLE);
            } else {
                iWordBackgroundImagelLayoutHeight = (int) (getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutHeight)/density);
                testAnswerMethodSegment.check(R.id.btnChoiceQuestionAnswer);
                if (layoutAnswerType != null) {
                    layoutAnswerType.setVisibility(View.VISIBLE);
                }
                if (layoutOptions != null) {
                    layoutOptions.setVisibility(View.VISIBLE);
                }
                layoutInputWord.setVisibility(View.GONE);
                layoutInputWordButtons.setVisibility(View.GONE);
            }

            // The background width is the panel width minus the left margin on both sides; for
            // example, 400 dp with 15 dp margins gives 370 dp. The smaller of the height and width
            // scale ratios is used.
            int iLayoutHorizontalMargin = (int) (getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutLeftMargin)/density);
            wordBackgroundImageLayout.getLayoutParams().height = OtekLib.convDpToPx(saveActivity, iWordBackgroundImagelLayoutHeight);

            Point imageSize = myLib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
            float imageScaleRatio = (float)imageSize.y / iWordBackgroundImagelLayoutHeight;
            float imageScaleRatioWidth = (float)imageSize.x / (m_iMainLayoutWidth - iLayoutHorizontalMargin*2);
            if (imageScaleRatio > imageScaleRatioWidth){
                imageScaleRatio = imageScaleRatioWidth;
            }
            Drawable   d = myLib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, m_iMainLayoutWidth - iLayoutHorizontalMargin*2, iWordBackgroundImagelLayoutHeight, imageScaleRatio);
            wordBackgroundImageLayout.setBackground(d);
        }
    }

    /**
     * Slider position is the time minus 4, so 6 s gives progress 2; onProgressChanged reverses
     * this mapping.
     */
    private void setResponseTimeToSeekbar(int iAnswerTime){
        responseTimeSlider.setProgress(iAnswerTime - 4);
        String s = String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey), iAnswerTime);
        labelReponseTime.setText(s);
    }

    /**
     * Reflects the fields in the controls. Read times outside 0 to 2 and word types outside 1 to 3
     * leave their segments as they are, while any question count type other than 0 to 2 selects
     * the largest button.
     */
    protected void DisplaySettingContent() {
        if (m_iReadWordTimes == 0) {
            readTimesSegment.check(R.id.btnReadTimes0);
        } else if (m_iReadWordTimes == 1) {
            readTimesSegment.check(R.id.btnReadTimes1);
        } else if (m_iReadWordTimes == 2) {
            readTimesSegment.check(R.id.btnReadTimes2);
        }

        setResponseTimeToSeekbar(m_iAnswerTime);

        if (m_iQuestionType == 1) {
            testAnswerTypeSegment.check(R.id.btnAnswerWordType);
        } else {
            testAnswerTypeSegment.check(R.id.btnAnswerTranslationType);
        }

        setAnswerMethod(m_iAnswerMethod);

        setQuestionType(m_iQuestionType);

        if (m_iSelectedWordType == 1) {
            testRangeSegment.check(R.id.btnAll);
        } else if (m_iSelectedWordType == 2) {
            testRangeSegment.check(R.id.btnRecog);
        } else if (m_iSelectedWordType == 3) {
            testRangeSegment.check(R.id.btnUnrecog);
        }

        if (m_iQuestionCountType == 0) {
            questionCountSegment.check(R.id.btn10);
        } else if (m_iQuestionCountType == 1) {
            questionCountSegment.check(R.id.btn30);
        } else if (m_iQuestionCountType == 2) {
            questionCountSegment.check(R.id.btn50);
        } else { //3
            questionCountSegment.check(R.id.btn100);
        }
    }

    /**
     * Reads the known and unknown word counts, shows the total, both counts and the known share,
     * then recomputes the count buttons; for example, 30 known out of 120 shows 25.0%.
     */
    private void updateQuestionCountInfo() {
        int iTotalWords;
        UserDataAccess d3 = new UserDataAccess(saveActivity);
        m_iKnowWordCount = d3.getTotalWordNumber(2, -1);
        m_iDontKnowWordCount = d3.getTotalWordNumber(3, -1);

        iTotalWords = m_iKnowWordCount + m_iDontKnowWordCount;

        float percentage = (float) (m_iKnowWordCount * 100) / iTotalWords;
        String sPercentage = String.format(Locale.getDefault(), "%.1f%%", percentage);

        String ss = saveActivity.getString(R.string.WordMemorizeInfoKey);
        // The resource string uses "##" placeholders, which are turned into %d and filled in order
        // with total, known and unknown.
        ss = ss.replace("##", "%d");
        ss = String.format(ss, iTotalWords, m_iKnowWordCount, m_iDontKnowWordCount);

        labelKnowWordInfo.setText(ss);

        ss = saveActivity.getString(R.string.PercentageInfoKey);
        ss = String.format(ss, sPercentage);
        labelPercentage.setText(ss);

        setMinimumQuestionCount();
    }

    /**
     * Derives available, minimum and maximum counts from the selected range. With 250 available,
     * the buttons read 10 and 100; with 45, they read 10 and 45; with 27, the chooser hides and
     * the label states 27 questions. An unknown range type keeps the previous values.
     */
    private void setMinimumQuestionCount(){
        switch(m_iSelectedWordType) {
            case 1:
                m_iMinimumQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                m_iAvailableQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:
                m_iMinimumQuestionCount = m_iKnowWordCount;
                m_iAvailableQuestionCount = m_iKnowWordCount;
                break;
            case 3:
                m_iMinimumQuestionCount = m_iDontKnowWordCount;
                m_iAvailableQuestionCount = m_iDontKnowWordCount;
                break;
            default:
                break;
        }
        if (m_iMinimumQuestionCount > 10){
            m_iMinimumQuestionCount = 10;
        }

        if (m_iAvailableQuestionCount <= 30) {
            String ss = String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iAvailableQuestionCount);
            labelQuestionCount.setText(ss);

            selectQuestionCountLayout.setVisibility(View.INVISIBLE);
            labelQuestionCount.setVisibility(View.VISIBLE);
        } else {
            selectQuestionCountLayout.setVisibility(View.VISIBLE);
            labelQuestionCount.setVisibility(View.INVISIBLE);

            if (m_iAvailableQuestionCount > 100){
                m_iMaximumQuestionCount = 100;
            } else {
                m_iMaximumQuestionCount = m_iAvailableQuestionCount;
            }

            btn10.setText(String.valueOf(m_iMinimumQuestionCount));

            btn100.setText(String.valueOf(m_iMaximumQuestionCount));
        }
    }

    /**
     * Reading aloud applies only to word-to-translation, so the read-times control is disabled for
     * the other direction, where the label switches to the TestWordLabelTextSizeForChinese size.
     */
    private void setQuestionType(int iQuestionType) {
        if (iQuestionType == 0) {   //Word to Translation
            readTimesSegment.setEnabled(true);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSize));
        } else {  //Translation to Word
            readTimesSegment.setEnabled(false);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.TestWordLabelTextSizeForChinese));
        }
    }

    /**
     * Stores the activity in saveActivity, which onCreateView and every runnable use.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }

    /**
     * Lowercases both strings with the default locale and requires exact equality: "Apple" matches
     * "apple", but surrounding spaces make the answer wrong.
     */
    private boolean checkInputWord() {
        boolean bCorrectAnswer = false;
        String sInputWord = inputword.getText().toString();

        sInputWord = sInputWord.toLowerCase();
        if (m_sCurQuestionWord.toLowerCase().compareTo(sInputWord) == 0) {
            bCorrectAnswer = true;
        }
        return bCorrectAnswer;
    }

    /**
     * Saves the music-stream level, raised to at least 5, and sets the stream to that level times
     * m_adjustVolumeFactor; for example, level 8 with a factor of 0.5 becomes 4.
     */
    private void adjustVolume() {
        if (m_bAdjustVolume) {
            AudioManager mAudioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            int iCurVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (iCurVolumeLevel <= 5) {
                m_iSaveVolumeLevel = 5;
            } else {
                m_iSaveVolumeLevel = iCurVolumeLevel;
            }
            int newVolume = (int) (m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
    }

    /**
     * Writes the saved level back, at least 5, and clears m_bAdjustVolume, so a second call does
     * nothing until readAndSetDictVoiceData sets the flag again.
     */
    private void restoreVolume() {
        if (m_bAdjustVolume) {
            if (m_iSaveVolumeLevel < 5) m_iSaveVolumeLevel = 5;
            AudioManager mAudioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
            m_bAdjustVolume = false;
        }
    }

    /**
     * Cancels any pending repeat play before stopping audio; otherwise the delayed runnable would
     * restart playback.
     */
    private void stopAudioFunction(){
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        XYWordUtilities.stopAudio();
    }

    /**
     * Replays the voice file that is already prepared. It reapplies the volume change only if
     * m_bAdjustVolume is still set.
     */
    private Runnable delayedRead = new Runnable()
    {
        public void run() {
            adjustVolume();
            XYWordUtilities.playAudio();
        }
    };

    /**
     * After each playback, restores the volume and counts the play. With m_iReadWordTimes at 2,
     * the first completion sets the count to 1 and schedules a replay after 10 ms; the second sets
     * it to 2 and stops.
     */
    private MediaPlayer.OnCompletionListener finishPlaying
            = new MediaPlayer.OnCompletionListener()
    {
        public void onCompletion(MediaPlayer mp) {
            Boolean bJobDone = true;
            restoreVolume();

            m_iReadCount++;
            if (m_iReadCount < m_iReadWordTimes) {
                mDelayedReadHandler = new Handler();
                if (mDelayedReadHandler != null) {
                    mDelayedReadHandler.postDelayed(delayedRead, 10);
                }
                bJobDone = false;
            }
            if (bJobDone) {
            }
        }
    };

    /**
     * Decodes the current word's sound id, writes its audio to the shared file, registers
     * finishPlaying and plays. Callers set m_iReadCount beforehand, which decides how many repeats
     * follow.
     */
    private void readVoice() {
        String sVoiceID;
        WordData wordData = m_arrayWord.get(m_iCurQuestionIndex);

        sVoiceID = XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(), wordData.get_iEncodeType());
        readAndSetDictVoiceData(sVoiceID);

        XYWordUtilities.setAudioCompletionListener(finishPlaying);
        adjustVolume();
        XYWordUtilities.playAudio();
    }


    /**
     * Shows question m_iCurQuestionIndex. It cancels every pending timer and playback from the
     * previous question, resets the icons and option backgrounds, fills the word or translation
     * and up to four options, sets status 1, optionally reads the word aloud, and starts the
     * answer timer.
     */
    private void setQuestion(){
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }
        if (timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }
        if (timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }
        if (timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }
        if (timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }
        if (timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }
        stopAudioFunction();

        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);

        if (imgOptionInput != null) {
            inputword.setText("");
            labelInputWordHint.setVisibility(View.GONE);
            imgOptionInput.setVisibility(View.GONE);
        }
        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);

        WordData wordData = m_arrayWord.get(m_iCurQuestionIndex);

        // Typing mode always shows the translation, because the user must type the word; otherwise
        // the question direction decides what is shown.
        String sTranslation = wordData.get_sTranslation();

        //display word or transLation here
        if ((m_iQuestionType == 1) || (m_iAnswerMethod == 1)) {
            labelWord.setText(XYWordUtilities.processTranslationForTestOption(saveActivity, sTranslation));
        } else {
            labelWord.setText(wordData.get_sWord());
        }

        String ss;
        if (m_iAnswerMethod == 1){
            // The hint shows the first letter and the length; for "Apple" the key is "apple",
            // giving "a" and 5.
            m_sCurQuestionWord = wordData.get_sWord();
            String sKey = m_sCurQuestionWord.toLowerCase();
            labelInputWordHint.setText(String.format(getString(R.string.PracticeHintTemplateKey),
                    sKey.substring(0,1), sKey.length()));
        }
        // One-based counter over the total, such as "3/10".
        ss = (m_iCurQuestionIndex + 1) + "/" + m_arrayRandomWordIndex.size();
        labelCurWordCount.setText(ss);


        //prepare option words
        txtOption1.setText("");
        // Options are cleared first, so when prepareAnswerOptions returns fewer than four the
        // remaining rows stay blank; entries beyond four are ignored.
        txtOption2.setText("");
        txtOption3.setText("");
        txtOption4.setText("");
        XYWordUtilities myUtilites = new XYWordUtilities();
        List<String> arrayOption = new ArrayList<String>();
        m_iCorrectOptionIndex =  myUtilites.prepareAnswerOptions(saveActivity, wordData, XYWordUtilities.m_sAvailablePOSList, arrayOption, m_iQuestionType);

        for(int i=0; i < arrayOption.size(); i++) {
            switch(i) {
                case 0:
                    txtOption1.setText(arrayOption.get(i));
                    break;
                case 1:
                    txtOption2.setText(arrayOption.get(i));
                    break;
                case 2:
                    txtOption3.setText(arrayOption.get(i));
                    break;
                case 3:
                    txtOption4.setText(arrayOption.get(i));
                    break;
                default:
                    break;
            }
        }
        arrayOption.clear();

        // Status 1 means taps and typing are accepted, and answerTimeOut will treat expiry as a
        // missed answer.
        m_iPracticeStatus = 1;

        if (m_iReadWordTimes > 0) {
            m_iReadCount = 0;
            readVoice();
        }

        // The timer fires answerTimeOut after the full answer time; for example, 6 s gives 6000
        // ms.
        if (m_iAnswerTime != 0) {
            if (answerTimeTimerHandler!= null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime * 1000);
            }
        }
    }


    //assume there is only one file that needs to be updated at one time.(mp3 or wav file)
    private int readAndSetDictVoiceData(String sVoiceID) {
        // Splits the voice id on ";": the first field names the audio to fetch, and any further
        // field turns on volume adjustment. The audio is extracted into "word_audio_file.mp3", and
        // the method returns 1 only when setVoiceFile accepts that file, else 0.
        int iRetCode = 0;

        String[] listItem = OtekLib.OtekStringSplit(sVoiceID, ";");
        String sRealVoiceID = listItem[0];
        if (listItem.length > 1) {
            m_bAdjustVolume = true;
        } else {
            m_bAdjustVolume = false;
        }

        XYWordDataAccess d = new XYWordDataAccess(saveActivity);
        d.getVoiceData(sRealVoiceID, 1, "word_audio_file.mp3");

        if (XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", false)) {
            iRetCode = 1; //Success
        }

        return iRetCode;
    }

    /**
     * Builds the question list. It reads candidate word numbers for the range, picks the requested
     * count at random without repeats, then loads the chosen records into m_arrayWord.
     */
    private void prepareRandomWordIndex() {
        int iTotalWordCount = 0;

        UserDataAccess d = new UserDataAccess(saveActivity);

        m_iKnowWordCount = d.getTotalWordNumber(2, -1);
        m_iDontKnowWordCount = d.getTotalWordNumber(3, -1);

        switch (m_iSelectedWordType) {
            case 1:
                iTotalWordCount = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:
                iTotalWordCount = m_iKnowWordCount;
                break;
            case 3:
                iTotalWordCount = m_iDontKnowWordCount;
                break;
            default:
                break;
        }

        List<Integer> arrayWord = new ArrayList<Integer>();
        Random r;

        XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);

        // A large pool is read as a 500-number window from a random offset, wrapping to the start.
        // With 800 words and offset 600, it reads 200 from offset 600, then 300 from offset 0.
        if (iTotalWordCount > kMaxWordCountToChooseQuestion) {
            r = new Random();
            int iStartOffset = r.nextInt(iTotalWordCount);
            if ((iTotalWordCount - iStartOffset) >= kMaxWordCountToChooseQuestion) {
                // The all-words range is read through XYWordDataAccess, and the known and unknown
                // ranges through UserDataAccess.
                if (m_iSelectedWordType == 1){
                    myDataAccess.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, iStartOffset, arrayWord);
                } else {
                    d.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, iStartOffset, arrayWord);
                }
            } else {
                if (m_iSelectedWordType == 1){
                    myDataAccess.readWordsAtOffset(m_iSelectedWordType, (iTotalWordCount - iStartOffset), iStartOffset, arrayWord);

                    myDataAccess.readWordsAtOffset(m_iSelectedWordType,
                            (kMaxWordCountToChooseQuestion - (iTotalWordCount - iStartOffset)), 0, arrayWord);
                } else {
                    d.readWordsAtOffset(m_iSelectedWordType, (iTotalWordCount - iStartOffset), iStartOffset, arrayWord);

                    d.readWordsAtOffset(m_iSelectedWordType,
                            (kMaxWordCountToChooseQuestion - (iTotalWordCount - iStartOffset)), 0, arrayWord);
                }
            }

        } else {
            if (m_iSelectedWordType == 1){
                myDataAccess.readWordsAtOffset(m_iSelectedWordType, iTotalWordCount, 0, arrayWord);
            } else {
                d.readWordsAtOffset(m_iSelectedWordType, iTotalWordCount, 0, arrayWord);
            }
        }

        int index;

        // When the chooser is shown, the count comes from it: the smallest button means
        // m_iMinimumQuestionCount, then 30, then 50, and anything else m_iMaximumQuestionCount.
        // When the chooser is hidden, all available words are used.
        int iQuestionCount = 0;
        if (labelQuestionCount.getVisibility() != View.VISIBLE){
            int iSelectedIndex = questionCountSegment.getCheckedRadioButtonId();
            if (iSelectedIndex == R.id.btn10){
                iQuestionCount = m_iMinimumQuestionCount;
            } else if (iSelectedIndex == R.id.btn30){
                iQuestionCount = 30;
            } else if (iSelectedIndex == R.id.btn50){
                iQuestionCount = 50;
            } else {
                iQuestionCount = m_iMaximumQuestionCount;
            }
        } else {
            iQuestionCount = m_iAvailableQuestionCount;
        }

        // The old lists are cleared first, so a selection that cannot be made leaves them empty
        // and donePrepareWordsForPractice keeps Go disabled.
        m_arrayRandomWordIndex.clear();
        m_arrayWord.clear();

        // Selection happens only when the count is positive and no larger than the candidates
        // read; for example, choosing 50 with 40 candidates produces no questions.
        if ((iQuestionCount > 0) && (iQuestionCount <= arrayWord.size())) {

            r = new Random();
            // Removing each picked element gives sampling without repeats.
            for (int i = 0;  i < iQuestionCount; i++) {
                index = r.nextInt(arrayWord.size());
                m_arrayRandomWordIndex.add(arrayWord.get(index));
                arrayWord.remove(index);
            }
            // Word numbers are joined with ";", as in "12;40;7", so the records load in one
            // lookup.
            StringBuilder sWordNumbers = new StringBuilder("");
            for (int i = 0; i < m_arrayRandomWordIndex.size(); i++) {
                if (i > 0){
                    sWordNumbers.append(";");
                }
                String ss = String.valueOf(m_arrayRandomWordIndex.get(i));
                sWordNumbers.append(ss);
            }
            myDataAccess.readWordsByWordNumbers(sWordNumbers.toString(), m_arrayWord);
        }
        arrayWord.clear();
    }

    /**
     * Hides the keyboard and detaches the watcher that delayedStart added, so later text changes
     * no longer resume the timer.
     */
    private void hideSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputword.getWindowToken(), 0);

        if (inputword != null) {
            inputword.removeTextChangedListener(textChangedInputWord);
        }
    }

    /**
     * Ends the run: releases the keyboard and volume boost, cancels timers and audio, builds the
     * wrong-word list, posts the two status-collection runnables, fills the result labels and
     * switches to the result panel.
     */
    private void showResult() {
        if (m_iAnswerMethod == 1){
            hideSoftKeyboard();
        }
        restoreVolume();
        if (mDelayedReadHandler!= null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        //invalidate handler.
        if (answerTimeTimerHandler!= null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        if (timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }
        if (timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }
        if (timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }
        if (timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }
        if (timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }

        XYWordUtilities.stopAudio();

        //prepare Wrong list
        m_arrayWrongWord.clear();
        // Any entry other than 1 counts as wrong, and position i maps back to the word number at
        // the same index.
        for (int i=0; i < m_arrayCorrectStatus.size(); i++) {
            int iCorrectStatus = m_arrayCorrectStatus.get(i);
            if (iCorrectStatus != 1) {
                int iWordNumber = m_arrayRandomWordIndex.get(i);
                m_arrayWrongWord.add(iWordNumber);
            }
        }
        m_arrayWordNumberOfWrongWord.clear();

        // Both collection runnables are posted 10 ms later, so the result panel shows before the
        // database lookups run.
        if (sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler!= null) {
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus);
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
        }
        sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = new Handler();
        if (sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler != null) {
            sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.postDelayed(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus, 10);
        }

        if (sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler!= null) {
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus);
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
        }
        sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = new Handler();
        if (sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler != null) {
            sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.postDelayed(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus, 10);
        }
        // The total counts questions through the current one, so stopping during the fourth
        // question reports 4.
        labelResultTotalQuestion.setText(String.valueOf(m_iCurQuestionIndex + 1));

        // For example, 7 correct out of 10 gives 70.0%.
        float percentage = (float) (m_iAnswerCorrectCount * 100) / (m_iCurQuestionIndex + 1);

        labelResultPecentage.setText(String.format("%.1f%%", percentage ));

        labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));

        labelResultDontKnowCount.setText(String.valueOf(m_iCurQuestionIndex + 1 - m_iAnswerCorrectCount));

        //disable all activity button before complete get word with memorized status(sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler done)
        btnDetail.setEnabled(false);
        // Detail stays disabled until doneGetWordsMemorizeStatus enables it again.
        btnGo.setEnabled(false);
        testRangeSegment.setEnabled(false);

        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        // Detail is visible only when at least one answer was wrong.
        if (m_arrayWrongWord.size() > 0) {
            btnDetail.setVisibility(View.VISIBLE);
        } else {
            btnDetail.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gathers the word numbers of questions whose status is not 0, keeps those whose memorize
     * status is 0 (answered right but still unmemorized), then updates the Set-Memorized button.
     */
    private Runnable sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus = new Runnable()
    {
        @Override
        public void run(){
            m_arrayFilteredUnmemorizedWord.clear();
            List<Integer> arrayWordNumberOfCorrectWord = new ArrayList<Integer>();
                for (int i = 0; i < m_arrayCorrectStatus.size(); i++) {
                    int iCorrectStatus = m_arrayCorrectStatus.get(i);
                    if (iCorrectStatus != 0) {
                        int iWordNumber = m_arrayRandomWordIndex.get(i);
                        arrayWordNumberOfCorrectWord.add(iWordNumber);
                    }
                }
                if (arrayWordNumberOfCorrectWord.size() > 0) {
                    UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
                    myDataAccess.filterWordsWithMemorizeStatus(arrayWordNumberOfCorrectWord, 0, m_arrayFilteredUnmemorizedWord);   //get correct words in unmemorized status
                }
                doneGetWordsUnMemorizeStatus();
        }
    };

    /**
     * Mirror of the previous runnable: gathers questions whose status is not 1 and keeps those
     * with memorize status 1. It appends to m_arrayWordNumberOfWrongWord, which showResult clears
     * first.
     */
    private Runnable sendPostCardInfoForCollectingWrongWordWithMemorizedStatus = new Runnable()
    {
        @Override
        public void run(){
            m_arrayFilteredWord.clear();
            for (int i = 0; i < m_arrayCorrectStatus.size(); i++) {
                int iCorrectStatus = m_arrayCorrectStatus.get(i);
                if (iCorrectStatus != 1) {
                    int iWordNumber = m_arrayRandomWordIndex.get(i);
                    m_arrayWordNumberOfWrongWord.add(iWordNumber);
                }
            }
            if (m_arrayWordNumberOfWrongWord.size() > 0) {
                UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
                myDataAccess.filterWordsWithMemorizeStatus(m_arrayWordNumberOfWrongWord, 1, m_arrayFilteredWord);   //get wrong words in memorized status
            }
            doneGetWordsMemorizeStatus();
        }
    };

    /**
     * Shows Set-Memorized only when at least one word would change.
     */
    private void doneGetWordsUnMemorizeStatus() {
        if (m_arrayFilteredUnmemorizedWord.size() > 0) {
            btnSetCorrectWordToMemorized.setVisibility(View.VISIBLE);
        } else {
            btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows Set-Unmemorized only when at least one word would change, enables Practice Wrong when
     * anything was wrong, and enables Detail again, which showResult disabled.
     */
    private void doneGetWordsMemorizeStatus() {
        if (m_arrayFilteredWord.size() > 0) {
            btnSetWrongWordToUnMemorized.setVisibility(View.VISIBLE);
        } else {
            btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
        }

        if (m_arrayWrongWord.size() > 0) {
            btnPracticeWrong.setEnabled(true);
        } else {
            btnPracticeWrong.setEnabled(false);
        }
        btnDetail.setEnabled(true);
    }

    /**
     * Enables again both selectors that were disabled during preparation, and enables Go only when
     * at least one question was prepared.
     */
    protected void donePrepareWordsForPractice() {
        testRangeSegment.setEnabled(true);
        testAnswerTypeSegment.setEnabled(true);
        m_iTotalQuestion = m_arrayRandomWordIndex.size();

        if (m_iTotalQuestion > 0) {
            btnGo.setEnabled(true);
        } else {
            btnGo.setEnabled(false);
        }
    }

    /**
     * Two-stage timer. In status 1 it scores the question as timed out (typing mode still checks
     * what was typed), shows feedback, sets status 3 and reposts itself after
     * minimumTimeToKeepAnswer. In any other status it moves to the next question or, after the
     * last one, shows the results.
     */
    private Runnable answerTimeOut = new Runnable()
    {
        public void run() {

            XYWordUtilities.stopAudio();

            switch (m_iPracticeStatus) {
                case 1:
                    if (m_iAnswerMethod == 1) {
                        int iIconType = 3;
                        if (checkInputWord()) {
                            iIconType = 1;
                            m_iAnswerCorrectCount += 1;

                            // A correctly typed word counts even without pressing accept; the size
                            // check keeps one status entry per question.
                            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                                m_arrayCorrectStatus.add(1);
                            }
                        }
                        setCorrectOption(iIconType);
                        if (iIconType == 3) {
                            labelInputWordHint.setText(String.format(getString(R.string.CorrectWordTemplateKey), m_sCurQuestionWord));
                            labelInputWordHint.setVisibility(View.VISIBLE);
                        }

                        if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                            if (iIconType == 1) {
                                m_arrayCorrectStatus.add(1);
                            } else {
                                m_arrayCorrectStatus.add(0);
                            }
                        }
                    } else {
                        if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                            m_arrayCorrectStatus.add(0);
                        }
                        // A multiple-choice timeout shows the hint icon, type 2, on the correct
                        // option.
                        setCorrectOption(2);
                    }
                    break;
                default:
                    break;
            }

            if (m_iPracticeStatus == 1) {
                m_iPracticeStatus = 3;
                // Reposts on the same handler, so clickPause can still cancel the feedback hold.
                answerTimeTimerHandler.postDelayed(this, minimumTimeToKeepAnswer);
            } else {
                // The last index is the size minus 1, so with 10 questions, expiry at index 9
                // shows the results.
                if (m_iCurQuestionIndex >= (m_arrayRandomWordIndex.size() - 1)) {

                    showResult();
                } else {
                    m_iCurQuestionIndex++;
                    setQuestion();
                }
            }
        }
    };

    /**
     * Shows the first question and switches panels. In typing mode it focuses the box and, after
     * 200 ms, opens the keyboard and attaches the text watcher.
     */
    private Runnable delayedStart = new Runnable()

    {
        public void run() {

            setQuestion();

            settingView.setVisibility(View.GONE);
            practiceView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
            if (m_iAnswerMethod == 1){
                //add delay to set focus to edittext to ensure virtual keyboard popup
                inputword.requestFocus();
                inputword.postDelayed(new Runnable() {
                                           @Override
                                           public void run() {
                                               InputMethodManager keyboard = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                               keyboard.showSoftInput(inputword, 0);

                                               inputword.addTextChangedListener(textChangedInputWord);
                                           }
                                       }, 200);
            }
        }
    };

    /**
     * Time is progress plus 4, saved under the key of the current answer method. This also fires
     * when setResponseTimeToSeekbar moves the bar, and then saves the same value again.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        m_iAnswerTime = progress + 4;
        String s = String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
        labelReponseTime.setText(s);

        String sKey;
        if (m_iAnswerMethod == 1){
            sKey = "TestAnswerTimeTyping";
        } else {
            sKey = "TestAnswerTime";
        }

        final SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(sKey, m_iAnswerTime);
        editor.apply();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Notification that the user has finished a touch gesture. Clients may want to use this
     * to re-enable advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs 500 ms after the first Go on a phone, once the option rows have been measured. If they
     * are under 208 dp tall, it tightens margins to 4 or 5 dp and limits the bottom padding to 8
     * dp.
     */
    private Runnable delayedGetOptionsLayoutHeight = new Runnable()
    {
        public void run(){
            int height = layoutOptions.getMeasuredHeight();
            if ((int)OtekLib.convPxToDp(saveActivity, height) < 208){
                LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBottomButtonBar.getLayoutParams();
                framelp.bottomMargin = OtekLib.convDpToPx(saveActivity, 4);

                framelp = (LinearLayout.LayoutParams) layoutOptions.getLayoutParams();
                framelp.topMargin = OtekLib.convDpToPx(saveActivity, 5);

                framelp = (LinearLayout.LayoutParams) wordBackgroundImageLayout.getLayoutParams();
                framelp.topMargin = OtekLib.convDpToPx(saveActivity, 4);

                if (((int)OtekLib.convPxToDp(saveActivity, mainFrameLayout.getPaddingBottom())) > 8){
                    int newPaddingBottom = OtekLib.convDpToPx(saveActivity, 8);
                    setMainLayoutBottomPadding(newPaddingBottom);
                }
            }
        }
    };

    /**
     * Stores the chosen repeat count, 0 to 2, as a string; StartPractice reads the segment again
     * when a run starts.
     */
    private RadioGroup.OnCheckedChangeListener changeReadTimesValue =
            new RadioGroup.OnCheckedChangeListener() {

                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (m_bInitialized) {
                        if (checkedId == R.id.btnReadTimes0) {
                            m_iReadWordTimes = 0;
                        } else if (checkedId == R.id.btnReadTimes1) {
                            m_iReadWordTimes = 1;
                        } else if (checkedId == R.id.btnReadTimes2) {
                            m_iReadWordTimes = 2;
                        }
                        if (m_bInitialized) {
                            final SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString(("TestReadWordTimes"), String.valueOf(m_iReadWordTimes));
                            editor.apply();
                        }
                    }
                }
            };

    /**
     * Saves the direction, restyles the word label and rebuilds the question set. Go and this
     * segment stay disabled until donePrepareWordsForPractice runs.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionType =
            new RadioGroup.OnCheckedChangeListener() {

                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (m_bInitialized) {
                        if (checkedId == R.id.btnAnswerTranslationType) {
                            m_iQuestionType = 0;
                        } else if (checkedId == R.id.btnAnswerWordType) {
                            m_iQuestionType = 1;
                        }

                        final SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(("TestQuestionType"), String.valueOf(m_iQuestionType));
                        editor.apply();

                        setQuestionType(m_iQuestionType);

                        btnGo.setEnabled(false);
                        testAnswerTypeSegment.setEnabled(false);

                        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
                            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
                            sendPostCardInfoForPrepareQuestionsHandler = null;
                        }
                        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
                        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
                            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
                        }
                    }
                }
            };

    /**
     * Saves the range and updates the count buttons for it before rebuilding the set, so
     * prepareRandomWordIndex sees the new counts and chooser visibility.
     */
    private RadioGroup.OnCheckedChangeListener changeTestRange =
            new RadioGroup.OnCheckedChangeListener() {

                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (m_bInitialized) {

                        if (checkedId == R.id.btnAll) {
                            m_iSelectedWordType = 1;
                        } else if (checkedId == R.id.btnRecog) {
                            m_iSelectedWordType = 2;
                        } else if (checkedId == R.id.btnUnrecog) {
                            m_iSelectedWordType = 3;
                        }
                        final SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(("TestWordType"), String.valueOf(m_iSelectedWordType));
                        editor.apply();

                        btnGo.setEnabled(false);
                        testRangeSegment.setEnabled(false);

                        setMinimumQuestionCount();

                        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
                            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
                            sendPostCardInfoForPrepareQuestionsHandler = null;
                        }
                        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
                        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
                            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
                        }
                    }
                }
            };

    /**
     * Saves the index and rebuilds the set; any button other than the first three maps to type 3.
     */
    private RadioGroup.OnCheckedChangeListener questionCountSegmentChange =
            new RadioGroup.OnCheckedChangeListener() {

                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (m_bInitialized) {
                        if (checkedId == R.id.btn10) {
                            m_iQuestionCountType = 0;
                        } else if (checkedId == R.id.btn30) {
                            m_iQuestionCountType = 1;
                        } else if (checkedId == R.id.btn50) {
                            m_iQuestionCountType = 2;
                        } else {
                            m_iQuestionCountType = 3;
                        }
                        final SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(("QuestionCountType"),
                                String.valueOf(m_iQuestionCountType));
                        editor.apply();

                        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
                            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
                            sendPostCardInfoForPrepareQuestionsHandler = null;
                        }
                        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
                        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
                            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
                        }
                    }
                }
            };

    /**
     * Saves the method and swaps the panels, then loads that method's stored time, with a default
     * of 25 s for typing and 6 s for multiple choice, into the slider and label.
     */
    private RadioGroup.OnCheckedChangeListener changeAnswerMethod =
            new RadioGroup.OnCheckedChangeListener() {

                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (m_bInitialized) {
                        int iAnswerMethod;
                        if (checkedId == R.id.btnTypingAnswer) {
                            iAnswerMethod = 1;     //typing answer
                        } else {
                            iAnswerMethod = 0;     //multiple-choice answer
                        }
                        final SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("TestAnswerMethod", iAnswerMethod);
                        editor.apply();

                        m_iAnswerMethod = iAnswerMethod;
                        setAnswerMethod(m_iAnswerMethod);

                        //each answer method keeps its own answer time
                        String sKey;
                        int iDefaultAnswerTime;
                        if (m_iAnswerMethod == 1) {
                            sKey = "TestAnswerTimeTyping";
                            iDefaultAnswerTime = 25;
                        } else {
                            sKey = "TestAnswerTime";
                            iDefaultAnswerTime = 6;
                        }
                        m_iAnswerTime = settings.getInt(sKey, iDefaultAnswerTime);
                        setResponseTimeToSeekbar(m_iAnswerTime);
                    }
                }
            };

    /**
     * Routes clicks from the buttons and option rows that registered this fragment; the
     * typing-mode buttons use their own listeners.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnGo) {
            clickGo();
        } else if (id == R.id.txtOption1) {
            labelTap1();
        } else if (id == R.id.txtOption2) {
            labelTap2();
        } else if (id == R.id.txtOption3) {
            labelTap3();
        } else if (id == R.id.txtOption4) {
            labelTap4();
        } else if (id == R.id.BtnEnd) {
            clickStop();
        } else if (id == R.id.BtnPause) {
            clickPause();
        } else if (id == R.id.btnDone) {
            clickFinish();
        } else if (id == R.id.btnPracticeWrong) {
            clickPracticeWrong();
        } else if (id == R.id.btnDetail) {
            clickDetail();
        } else if (id == R.id.btnSetWrongWordToUnMemorized) {
            clickSetWrongWordToUnMemorized();
        } else if (id == R.id.btnSetCorrectWordToMemorized) {
            clickSetCorrectWordToMemorized();
        }
    }

    /**
     * On phones, schedules the one-time option-area check after layout, then starts the run.
     */
    protected void clickGo() {
        if (!XYWordUtilities.isPad) {
            if (!m_bCheckScreenSizeAndAdjust) {
                Handler handler = new Handler();
                handler.postDelayed(delayedGetOptionsLayoutHeight, 500);
                m_bCheckScreenSizeAndAdjust = true;
            }
        }
        StartPractice();
    }

    /**
     * Resets the pause label, since the run may end while paused, then shows the results.
     */
    protected void clickStop() {
        btnPause.setText(saveActivity.getString(R.string.PauseKey));
        showResult();
    }

    /**
     * Toggles on whether an answer timer is pending: if one is, it is cancelled and the button
     * reads Resume. Otherwise the timer restarts and the button reads Pause.
     */
    protected void clickPause() {
        String sText;

        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
            sText = saveActivity.getString(R.string.ResumeKey);
        } else {
            // Resuming during an open question replays the word from the start.
            if ((m_iPracticeStatus == 1) && (m_iReadWordTimes > 0)){
                WordData wordData = m_arrayWord.get(m_iCurQuestionIndex);
                String sVoiceID = XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(), wordData.get_iEncodeType());
                readAndSetDictVoiceData(sVoiceID);

                XYWordUtilities.setAudioCompletionListener(finishPlaying);
                adjustVolume();
                m_iReadCount = 0;
                XYWordUtilities.playAudio();
            }

            float waitTime;
            // After an answer, only the feedback hold restarts; during an open question the full
            // answer time restarts rather than the remainder.
            switch (m_iPracticeStatus) {
                case 2:
                case 3:
                    waitTime = minimumTimeToKeepAnswer;
                    break;
                default:
                    waitTime = (float)m_iAnswerTime*1000f;
                    break;
            }
            answerTimeTimerHandler = new Handler();
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.postDelayed(answerTimeOut, (long)waitTime);
            }

            sText = saveActivity.getString(R.string.PauseKey);
        }
        btnPause.setText(sText);
    }


    /**
     * Ignored once the question has been answered or timed out. Otherwise it highlights the
     * option, resumes a paused timer, replaces the timer with the feedback hold, sets status 2 and
     * scores: a right tap shows the correct icon here, while a wrong tap shows the wrong icon here
     * and the correct icon on the right option. labelTap2 to labelTap4 do the same for their
     * options.
     */
    protected void labelTap1() {
        if ((m_iPracticeStatus == 2) ||
                (m_iPracticeStatus == 3)) {
        } else {
            txtOption1.setBackgroundResource(R.drawable.practice_option_bkground_selected);

            // Resuming first also replays the word when reading is on, before the hold replaces
            // the timer.
            if (answerTimeTimerHandler == null) { //means time is stopped
                clickPause();
            }

            if (m_iAnswerTime > 0) {
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
                }
            }
            m_iPracticeStatus = 2;

            if (m_iCorrectOptionIndex == 0) { //If first option is correct
                m_iAnswerCorrectCount += 1;
                setCorrectOption1(1); //show correct option

                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(1);
                } //else should never be here
            } else {
                imgOption1.setImageResource(R.drawable.wrong_option);
                imgOption1.setVisibility(View.VISIBLE);
                setCorrectOption(1);  //show the correct option

                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(0);
                }
            }

        }
    }

    /**
     * Same flow as labelTap1, for the second option.
     */
    protected void labelTap2() {
        if ((m_iPracticeStatus == 2) ||
                (m_iPracticeStatus == 3)) {
        } else {
            txtOption2.setBackgroundResource(R.drawable.practice_option_bkground_selected);

            if (answerTimeTimerHandler == null) { //means time is stopped
                clickPause();
            }

            if (m_iAnswerTime > 0) {
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
                }
            }
            m_iPracticeStatus = 2;

            if (m_iCorrectOptionIndex == 1) { //If Second option is correct
                m_iAnswerCorrectCount += 1;
                setCorrectOption2(1); //show correct option

                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(1);
                } //else should never be here
            } else {
                imgOption2.setImageResource(R.drawable.wrong_option);
                imgOption2.setVisibility(View.VISIBLE);
                setCorrectOption(1);  //show the correct option

                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(0);
                }
            }

        }
    }

    /**
     * Same flow as labelTap1, for the third option.
     */
    protected void labelTap3() {
        if ((m_iPracticeStatus == 2) ||
                (m_iPracticeStatus == 3)) {
        } else {
            txtOption3.setBackgroundResource(R.drawable.practice_option_bkground_selected);

            if (answerTimeTimerHandler == null) { //means time is stopped
                clickPause();
            }

            if (m_iAnswerTime > 0) {
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
                }
            }
            m_iPracticeStatus = 2;

            if (m_iCorrectOptionIndex == 2) { //If Third option is correct
                m_iAnswerCorrectCount += 1;
                setCorrectOption3(1); //show correct option

                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(1);
                } //else should never be here
            } else {
                imgOption3.setImageResource(R.drawable.wrong_option);
                imgOption3.setVisibility(View.VISIBLE);
                setCorrectOption(1);  //show the correct option

                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(0);
                }
            }

        }
    }

    /**
     * Same flow as labelTap1, for the fourth option.
     */
    protected void labelTap4() {
        if ((m_iPracticeStatus == 2) ||
                (m_iPracticeStatus == 3)) {
        } else {
            txtOption4.setBackgroundResource(R.drawable.practice_option_bkground_selected);

            if (answerTimeTimerHandler == null) { //means time is stopped
                clickPause();
            }

            if (m_iAnswerTime > 0) {
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
                }
            }
            m_iPracticeStatus = 2;

            if (m_iCorrectOptionIndex == 3) { //If Fourth option is correct
                m_iAnswerCorrectCount += 1;
                setCorrectOption4(1); //show correct option

                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(1);
                } //else should never be here
            } else {
                imgOption4.setImageResource(R.drawable.wrong_option);
                imgOption4.setVisibility(View.VISIBLE);
                setCorrectOption(1);  //show the correct option

                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(0);
                }
            }

        }
    }

    /**
     * Routes feedback either to the typing icon or to the icon of the correct option. Icon type 1
     * means correct; the typing icon shows 3 as wrong and anything else as a hint, while option
     * icons show anything other than 1 as a hint.
     */
    void setCorrectOption(int iIconType) {
        if (m_iAnswerMethod == 1){
            setCorrectOptionInput(iIconType);
        } else {
            switch (m_iCorrectOptionIndex) {
                case 0:
                    setCorrectOption1(iIconType);
                    break;
                case 1:
                    setCorrectOption2(iIconType);
                    break;
                case 2:
                    setCorrectOption3(iIconType);
                    break;
                case 3:
                    setCorrectOption4(iIconType);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the typing icon, makes it visible and starts its flash with a fresh countdown,
     * replacing any flash already running.
     */
    void setCorrectOptionInput(int iIconType) {
        if (iIconType == 1) {
            imgOptionInput.setImageResource(R.drawable.correct_option);
        } else if (iIconType == 3) {   //third icon
            imgOptionInput.setImageResource(R.drawable.wrong_option);
        } else {    // 2: show hint
            imgOptionInput.setImageResource(R.drawable.hint_option);
        }
        imgOptionInput.setVisibility(View.VISIBLE);

        countdownInput = m_iAnswerFlashTimes;
        if (timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }
        timerHintInputHandler = new Handler();
        if (timerHintInputHandler != null) {
            timerHintInputHandler.postDelayed(handleTimerHintInput, m_iTimeIntervalToFlashCorrectAnswer);
        }
    }

    /**
     * Toggles the typing icon until the countdown runs out, then leaves it visible. With 3 flashes
     * at 200 ms, the ticks go 2 hidden, 1 visible, 0 visible, ending after 600 ms.
     */
    private Runnable handleTimerHintInput = new Runnable()
    {
        public void run() {
            countdownInput--;
            if (countdownInput <= 0) {
                imgOptionInput.setVisibility(View.VISIBLE);
            } else {
                if (imgOptionInput.getVisibility() == View.VISIBLE) {
                    imgOptionInput.setVisibility(View.GONE);
                } else {
                    imgOptionInput.setVisibility(View.VISIBLE);
                }
                timerHintInputHandler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * Shows the correct or hint icon on option 1 and restarts its flash countdown, as the other
     * three setCorrectOption methods do for theirs.
     */
    void setCorrectOption1(int iIconType) {
        if (iIconType == 1) {
            imgOption1.setImageResource(R.drawable.correct_option);
        } else {    // 2: show hint
            imgOption1.setImageResource(R.drawable.hint_option);
        }
        imgOption1.setVisibility(View.VISIBLE);

        countdown1 = m_iAnswerFlashTimes;
        if (timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }
        timerHint1Handler = new Handler();
        if (timerHint1Handler != null) {
            timerHint1Handler.postDelayed(handleTimerHint1, m_iTimeIntervalToFlashCorrectAnswer);
        }
    }

    /**
     * Flash loop for option 1, ending visible when the countdown reaches 0; the loops for options
     * 2 to 4 match it.
     */
    private Runnable handleTimerHint1 = new Runnable()
    {
        public void run() {
            countdown1--;
            if (countdown1 <= 0) {
                imgOption1.setVisibility(View.VISIBLE);
            } else {
                if (imgOption1.getVisibility() == View.VISIBLE) {
                    imgOption1.setVisibility(View.GONE);
                } else {
                    imgOption1.setVisibility(View.VISIBLE);
                }
                timerHint1Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    void setCorrectOption2(int iIconType) {
        if (iIconType == 1) {
            imgOption2.setImageResource(R.drawable.correct_option);
        } else {    // 2: show hint
            imgOption2.setImageResource(R.drawable.hint_option);
        }
        imgOption2.setVisibility(View.VISIBLE);

        countdown2 = m_iAnswerFlashTimes;
        if (timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }
        timerHint2Handler = new Handler();
        if (timerHint2Handler != null) {
            timerHint2Handler.postDelayed(handleTimerHint2, m_iTimeIntervalToFlashCorrectAnswer);
        }
    }

    private Runnable handleTimerHint2 = new Runnable()
    {
        public void run() {
            countdown2--;
            if (countdown2 <= 0) {
                imgOption2.setVisibility(View.VISIBLE);
            } else {
                if (imgOption2.getVisibility() == View.VISIBLE) {
                    imgOption2.setVisibility(View.GONE);
                } else {
                    imgOption2.setVisibility(View.VISIBLE);
                }
                timerHint2Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    void setCorrectOption3(int iIconType) {
        if (iIconType == 1) {
            imgOption3.setImageResource(R.drawable.correct_option);
        } else {    // 2: show hint
            imgOption3.setImageResource(R.drawable.hint_option);
        }
        imgOption3.setVisibility(View.VISIBLE);

        countdown3 = m_iAnswerFlashTimes;
        if (timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }
        timerHint3Handler = new Handler();
        if (timerHint3Handler != null) {
            timerHint3Handler.postDelayed(handleTimerHint3, m_iTimeIntervalToFlashCorrectAnswer);
        }
    }

    private Runnable handleTimerHint3 = new Runnable()
    {
        public void run() {
            countdown3--;
            if (countdown3 <= 0) {
                imgOption3.setVisibility(View.VISIBLE);
            } else {
                if (imgOption3.getVisibility() == View.VISIBLE) {
                    imgOption3.setVisibility(View.GONE);
                } else {
                    imgOption3.setVisibility(View.VISIBLE);
                }
                timerHint3Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    void setCorrectOption4(int iIconType) {
        if (iIconType == 1) {
            imgOption4.setImageResource(R.drawable.correct_option);
        } else {    // 2: show hint
            imgOption4.setImageResource(R.drawable.hint_option);
        }
        imgOption4.setVisibility(View.VISIBLE);

        countdown4 = m_iAnswerFlashTimes;
        if (timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }
        timerHint4Handler = new Handler();
        if (timerHint4Handler != null) {
            timerHint4Handler.postDelayed(handleTimerHint4, m_iTimeIntervalToFlashCorrectAnswer);
        }
    }

    private Runnable handleTimerHint4 = new Runnable()
    {
        public void run() {
            countdown4--;
            if (countdown4 <= 0) {
                imgOption4.setVisibility(View.VISIBLE);
            } else {
                if (imgOption4.getVisibility() == View.VISIBLE) {
                    imgOption4.setVisibility(View.GONE);
                } else {
                    imgOption4.setVisibility(View.VISIBLE);
                }
                timerHint4Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
        }
    };

    /**
     * Rebuilds a fresh question set for the current settings and returns to the settings panel.
     */
    protected void clickFinish() {
        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        }

        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Retries only the wrong words, in a new random order; for example, wrong words [12, 40, 7]
     * might become "40;7;12". The run starts only when their records load.
     */
    protected void clickPracticeWrong() {
        List<Integer> arrayWord = new ArrayList<Integer>();
        for (int i = 0; i < m_arrayWrongWord.size(); i++) {
            arrayWord.add(m_arrayWrongWord.get(i));
        }
        m_arrayRandomWordIndex.clear();
        m_arrayWord.clear();

        int iQuestionCount = arrayWord.size();

        int iWordNumber;
        int index;
        Random r = new Random();
        for (int i = 0;  i < iQuestionCount; i++) {
            index = r.nextInt(arrayWord.size());
            iWordNumber = arrayWord.get(index);
            m_arrayRandomWordIndex.add(iWordNumber);
            arrayWord.remove(index);
        }

        String sWordNumbers = "";
        for (int i = 0; i < m_arrayRandomWordIndex.size(); i++) {
            if (sWordNumbers.length() > 0) {
                sWordNumbers = sWordNumbers + ";";
            }
            String ss = String.format("%d", m_arrayRandomWordIndex.get(i));
            sWordNumbers = sWordNumbers + ss;
        }
        XYWordDataAccess ds = new XYWordDataAccess(saveActivity);
        ds.readWordsByWordNumbers(sWordNumbers, m_arrayWord);

        if (m_arrayWord.size() > 0) {
            resultView.setVisibility(View.GONE);
            StartPractice();
        }
    }

    /**
     * Opens the detail dialog with the wrong word numbers joined by ";" and DataType 1, shown
     * under the tag "dialog".
     */
    protected void clickDetail() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DontKnowDetailFragment newFragment = DontKnowDetailFragment.newInstance();

        String sWordNumbers = "";
        for (int i=0; i < m_arrayWrongWord.size(); i++) {
            if (sWordNumbers.length() > 0){
                sWordNumbers = sWordNumbers + ";";
            }
            sWordNumbers = sWordNumbers + String.format("%d", m_arrayWrongWord.get(i));
        }

        Bundle bundle = new Bundle();
        bundle.putString("WordNumbers", sWordNumbers);
        bundle.putInt("DataType", 1);
        newFragment.setArguments(bundle);

        newFragment.show(ft, "dialog");
    }

    /**
     * Marks each correct-but-unmemorized word as memorized in its sub group, refreshes every
     * touched sub group's counts, propagates status, updates the count info, hides the button,
     * rebuilds the question set and reports how many words changed.
     */
    private void clickSetCorrectWordToMemorized() {
        UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
        int i, index;

        List<Integer> arrayChangedSubGroup = new ArrayList<Integer>();

        for (i=0; i < m_arrayFilteredUnmemorizedWord.size(); i++) {
            MemorizeWordData memorizeWordData = m_arrayFilteredUnmemorizedWord.get(i);
            myDataAccess.updateKnowStatusOfMemorizeWord(memorizeWordData.get_iSubGroup(),
                    String.format("%d", memorizeWordData.get_iWordNumber()), 1);
            // A linear search keeps each sub group only once; for example, words in groups 3, 5
            // and 3 give [3, 5].
            for (index=0; index < arrayChangedSubGroup.size(); index++) {
                if (memorizeWordData.get_iSubGroup() == arrayChangedSubGroup.get(index)){
                    break;
                }
            }
            if (index >= arrayChangedSubGroup.size()){
                arrayChangedSubGroup.add(memorizeWordData.get_iSubGroup());
            }
        }

        int iTotalWordChanged = m_arrayFilteredUnmemorizedWord.size();
        SubGroupData subGroup = new SubGroupData();

        // Re-reads each touched sub group's counts and writes them back, so its summary matches
        // the updated words.
        for (i = 0; i < arrayChangedSubGroup.size(); i++) {
            int iSubGroup = arrayChangedSubGroup.get(i);
            myDataAccess.getSubGroupMemorizeStatus(iSubGroup, subGroup);

            myDataAccess.setSubGroupMemorizeStatus(iSubGroup, subGroup.get_iKnowCount(), subGroup.get_iDontKnowCount());
        }
        //update memorize status to other course
        XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);

        // re-init question count information on startup dialog.
        updateQuestionCountInfo();
        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);

        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        }

        String ss = String.format(saveActivity.getString(R.string.NWordSetToMemorizedKey), iTotalWordChanged);
        Toast.makeText(saveActivity, ss, Toast.LENGTH_LONG).show();
    }

    /**
     * Mirror of clickSetCorrectWordToMemorized: marks each wrong-but-memorized word as
     * unmemorized, then refreshes sub groups, counts and the question set in the same way.
     */
    private void clickSetWrongWordToUnMemorized() {
        UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
        int i, index;

        List<Integer> arrayChangedSubGroup = new ArrayList<Integer>();

        for (i=0; i < m_arrayFilteredWord.size(); i++) {
            MemorizeWordData memorizeWordData = m_arrayFilteredWord.get(i);
            myDataAccess.updateKnowStatusOfMemorizeWord(memorizeWordData.get_iSubGroup(),
                    String.format("%d", memorizeWordData.get_iWordNumber()), 0);
            for (index=0; index < arrayChangedSubGroup.size(); index++) {
                if (memorizeWordData.get_iSubGroup() == arrayChangedSubGroup.get(index)){
                    break;
                }
            }
            if (index >= arrayChangedSubGroup.size()){
                arrayChangedSubGroup.add(memorizeWordData.get_iSubGroup());
            }
        }

        int iTotalWordChanged = m_arrayFilteredWord.size();
        SubGroupData subGroup = new SubGroupData();

        for (i = 0; i < arrayChangedSubGroup.size(); i++) {
            int iSubGroup = arrayChangedSubGroup.get(i);
            myDataAccess.getSubGroupMemorizeStatus(iSubGroup, subGroup);

            myDataAccess.setSubGroupMemorizeStatus(iSubGroup, subGroup.get_iKnowCount(), subGroup.get_iDontKnowCount());
        }
        //update memorize status to other course
        XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);

        // re-init question count information on startup dialog.
        updateQuestionCountInfo();
        btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);

        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
            sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
            sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        }

        String ss = String.format(saveActivity.getString(R.string.NWordSetToUnMemorizedKey), iTotalWordChanged);
        Toast.makeText(this.saveActivity, ss, Toast.LENGTH_LONG).show();
    }

    /**
     * Prepares a run: picks the feedback hold (typing 2000 or 4000 ms, choice 1000 or 2500 ms, by
     * flash mode), settles read times, clears the scores, shows Pause when a time limit exists,
     * and posts delayedStart.
     */
    private void StartPractice()
    {
        if (m_iAnswerMethod == 1){
            if (XYWordUtilities.m_iAnswerFlashTime == 1){
                minimumTimeToKeepAnswer = 2000;
            } else {
                minimumTimeToKeepAnswer = 4000;
            }
        } else {
            if (XYWordUtilities.m_iAnswerFlashTime == 1) {
                minimumTimeToKeepAnswer = 1000;
            } else {
                minimumTimeToKeepAnswer = 2500;
            }
        }

        // Word-to-translation takes the read count from the segment, with any unmatched id meaning
        // 2; translation-to-word with choices disables reading, and typing mode keeps the current
        // value.
        if (m_iQuestionType == 0) {    //Word To Translation
            int iSelectedId =  readTimesSegment.getCheckedRadioButtonId();
            if (iSelectedId == R.id.btnReadTimes0) {
                m_iReadWordTimes = 0;
            } else if (iSelectedId == R.id.btnReadTimes1) {
                m_iReadWordTimes = 1;
            } else {
                m_iReadWordTimes = 2;
            }
        } else if (m_iAnswerMethod == 0) {
            m_iReadWordTimes = 0; //Disable Read word for Translation to word question
        }
        m_arrayCorrectStatus.clear();
        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
        btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);

        if (m_iAnswerTime > 0) {
            btnPause.setVisibility(View.VISIBLE);
        } else {
            btnPause.setVisibility(View.INVISIBLE);
        }
        m_iCurQuestionIndex = 0;
        m_iAnswerCorrectCount = 0;

        if (delayedStartTimerHandler!= null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }
        // Posting with a 1 ms delay runs delayedStart after the current click handling completes.
        delayedStartTimerHandler = new Handler();
        if (delayedStartTimerHandler != null) {
            delayedStartTimerHandler.postDelayed(delayedStart, 1);
        }
    }

    /**
     * Posted runnable that builds the question set and then updates Go and the selectors; every
     * settings change reposts it.
     */
    private Runnable sendPostCardInfoForPrepareQuestions = new Runnable()
    {
        @Override
        public void run(){
            prepareRandomWordIndex();
            donePrepareWordsForPractice();
        }
    };

    /**
     * Tablet-only frame fit. The title shows when panel, tab, title and ad heights fit the screen;
     * the height shrinks if they do not, and 40% of the spare space becomes the top margin. For
     * example, screen 1000, tab 50, status 25, title 50, ad 0 and panel 620 leave 255, so the top
     * margin is 102 dp.
     */
    private void setMainLayoutSize(){
        //compute mainLayoutSize
        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());

        int iToolbarHeight;
        if ((m_iMainLayoutHeight + XYWordUtilities.m_iTabHeightInDp + kTitleBarHeight + XYWordUtilities.m_iAdViewHeight) < screenSize.y){
            layoutTitle.setVisibility(View.VISIBLE);
            iToolbarHeight = kTitleBarHeight;
        } else {
            layoutTitle.setVisibility(View.GONE);
            iToolbarHeight = 0;
        }

        //adjust the layout size that can be used to tailor background image
        LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
        framelp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);

        int iAdjustedLayoutHeight = m_iMainLayoutHeight;
        if ((m_iMainLayoutHeight + XYWordUtilities.m_iStatusBarInDp + XYWordUtilities.m_iTabHeightInDp + iToolbarHeight + XYWordUtilities.m_iAdViewHeight) > screenSize.y){
            //adjust layout height
            iAdjustedLayoutHeight = screenSize.y -
                    (XYWordUtilities.m_iTabHeightInDp + XYWordUtilities.m_iStatusBarInDp + iToolbarHeight + XYWordUtilities.m_iAdViewHeight);
        }
        framelp.height = OtekLib.convDpToPx(saveActivity, iAdjustedLayoutHeight);

        int iVerticalSpacing = screenSize.y - (XYWordUtilities.m_iTabHeightInDp + XYWordUtilities.m_iStatusBarInDp + iToolbarHeight + iAdjustedLayoutHeight + XYWordUtilities.m_iAdViewHeight);
        framelp.topMargin = OtekLib.convDpToPx(saveActivity, (iVerticalSpacing*4)/10);
        mainFrameLayout.setLayoutParams(framelp);
    }

    /**
     * Recomputes the tablet frame on rotation, since the screen size used for the fit has changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (XYWordUtilities.isPad){
            setMainLayoutSize();
        }
    }

    /**
     * While attached, any text change resumes a paused timer, so typing restarts the clock.
     */
    private TextWatcher textChangedInputWord = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (answerTimeTimerHandler == null) { //means time is stopped
                clickPause();
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Accepts a typed answer only while the question is open. It resumes a paused timer, scores
     * the word, shows the correct word when wrong, records one status entry, sets status 2 and
     * replaces the timer with the feedback hold.
     */
    private View.OnClickListener clickAcceptInput = new View.OnClickListener(){
        public void onClick(View v) {
            if (m_iPracticeStatus == 1){

                if (answerTimeTimerHandler == null) { //means time is stopped
                    clickPause();
                }

                int iIconType = 3;
                if (checkInputWord()) {
                    iIconType = 1;
                    m_iAnswerCorrectCount += 1;

                    if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                        m_arrayCorrectStatus.add(1);
                    }
                }
                setCorrectOption(iIconType);
                if (iIconType == 3) {
                    labelInputWordHint.setText(String.format(getString(R.string.CorrectWordTemplateKey), m_sCurQuestionWord));
                    labelInputWordHint.setVisibility(View.VISIBLE);
                }
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    if (iIconType == 1) {
                        m_arrayCorrectStatus.add(1);
                    } else {
                        m_arrayCorrectStatus.add(0);
                    }
                }

                m_iPracticeStatus = 2;
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.postDelayed(answerTimeOut,
                            minimumTimeToKeepAnswer);
                }
            }
        }
    };

    /**
     * Reveals the hint label at any time without affecting scoring or timing.
     */
    private View.OnClickListener clickSeeHint = new View.OnClickListener(){
        public void onClick(View v) {
            labelInputWordHint.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Gives up on the question: it is scored wrong, the correct word is shown, and the feedback
     * hold starts as for a wrong typed answer.
     */
    private View.OnClickListener clickAbort = new View.OnClickListener(){
        public void onClick(View v) {
            if (m_iPracticeStatus == 1){
                if (answerTimeTimerHandler == null) { //means time is stopped
                    clickPause();
                }

                int iIconType = 3;
                setCorrectOption(iIconType);
                if (iIconType == 3) {
                    labelInputWordHint.setText(String.format(getString(R.string.CorrectWordTemplateKey), m_sCurQuestionWord));
                    labelInputWordHint.setVisibility(View.VISIBLE);
                }
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    if (iIconType == 1) {
                        m_arrayCorrectStatus.add(1);
                    } else {
                        m_arrayCorrectStatus.add(0);
                    }
                }

                m_iPracticeStatus = 2;
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.postDelayed(answerTimeOut,
                            minimumTimeToKeepAnswer);
                }
            }
        }
    };

    /**
     * Stops audio when a play is running or queued; otherwise plays once, because setting
     * m_iReadCount to m_iReadWordTimes stops finishPlaying from scheduling repeats.
     */
    private View.OnClickListener clickRead = new View.OnClickListener(){
        public void onClick(View v) {
            Boolean bIsPlaying = false;
            if ((mDelayedReadHandler != null) || (XYWordUtilities.IsPlayingAudio())){
                bIsPlaying = true;
            }
            if (bIsPlaying) { //stop it
                stopAudioFunction();
            } else {
                m_iReadCount = m_iReadWordTimes;
                readVoice();
            }
        }
    };

    /**
     * Reacts to ad load results: tablets re-fit the frame, while phones drop the bottom padding
     * when an ad loaded and restore the dimension's padding when loading failed.
     */
    @Override
    public void passData(String src_fragment, String target_fragment, String action, String data, Bundle bundle)
    {
        int iBottomPadding;
        if (action.equals("onAdLoaded")) {
            if (XYWordUtilities.isPad){
                setMainLayoutSize();
            } else {
                iBottomPadding = 0;
                setMainLayoutBottomPadding(iBottomPadding);
            }
        }
        if (action.equals("onAdFailedToLoad")) {
            if (XYWordUtilities.isPad){
                setMainLayoutSize();
            } else {
                iBottomPadding = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewBottomPadding);
                setMainLayoutBottomPadding(iBottomPadding);
            }
        }
    }

    /**
     * Replaces only the bottom padding; the right side reuses the left padding, and the top
     * padding is kept.
     */
    private void setMainLayoutBottomPadding(int iBottomPadding){
        int paddingLeft = mainFrameLayout.getPaddingLeft();
        int paddingTop = mainFrameLayout.getPaddingTop();

        mainFrameLayout.setPadding(paddingLeft, paddingTop, paddingLeft, iBottomPadding);
    }
}
