/*
 * Runs a timed vocabulary quiz inside a dialog, switching among a settings page, a question page
 * and a result page by toggling the visibility of settingView, practiceView and resultView. On
 * creation it sizes the frame for a phone or tablet, restores the quiz settings from the
 * "AppPrefsFile" preferences, loads the memorized and unmemorized word lists for the chosen source
 * and has XYWordUtilities prepare a random question set. Each question is driven by posted Handler
 * callbacks and the state in m_iPracticeStatus: answerTimeOut fires when the answer time runs out,
 * an answer or a time-out flashes the correct option, and a second run of the same runnable moves
 * to the next question or to showResult. The result page can retest the wrong words, list them, or
 * move words between the two memorize lists and write the change to the database, reporting back
 * through the ResultReceiver from the arguments.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the settings, option and result buttons wired in onCreateView,
 * routing them through onClick, and as the listener of the answer-time seek bar; the typing-mode
 * buttons use separate listener objects instead.
 */
public class UnitTestFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    int kMaxWordCountToChooseQuestion = 500;
    int kTestRangeSegmentFontSize = 14;
    int kSegmentControlWidth = 190;
    Button btnGo;
    /**
     * btn10 and btn50 are the first and last buttons of questionCountSegment;
     * setMinimumAndMaximumQuestionCount replaces their text with the minimum and maximum question
     * counts, while the middle choice counts as a fixed 30.
     */
    Button btn10;
    Button btn50;

    TextView labelCurWordCount;
    TextView labelWord;

    /**
     * The four answer choices; options 1 to 4 match m_iCorrectOptionIndex values 0 to 3, and
     * labelTap1 to labelTap4 handle taps on them.
     */
    TextView txtOption1;
    TextView txtOption2;
    TextView txtOption3;
    TextView txtOption4;
    RelativeLayout wordBackgroundImageLayout;
    /**
     * Mark icons drawn over the four options; setCorrectOption1 to setCorrectOption4 and labelTap1
     * to labelTap4 pick the correct, wrong or hint image, and the handleTimerHint runnables flash
     * them.
     */
    ImageView imgOption1;
    ImageView imgOption2;
    ImageView imgOption3;
    ImageView imgOption4;

    /**
     * Its progress is the answer time minus 4 seconds, so progress 0 means 4 seconds;
     * onProgressChanged converts back.
     */
    SeekBar responseTimeSlider;

    TextView labelTitle;
    TextView labelKnowWordInfo;
    TextView labelPercentage;
    TextView labelReponseTime;

    /**
     * The three pages of the dialog; the code shows one and hides the others when it moves between
     * settings, questions and results.
     */
    LinearLayout settingView;
    LinearLayout practiceView;
    LinearLayout resultView;
    /**
     * Stays null when the layout has no layoutAnswerMethod, which setListeners checks before
     * attaching changeAnswerMethod.
     */
    SegmentedRadioGroup testAnswerMethodSegment = null;
    SegmentedRadioGroup testAnswerTypeSegment;
    SegmentedRadioGroup testRangeSegment;
    SegmentedRadioGroup readTimesSegment;
    SegmentedRadioGroup questionCountSegment;
    TextView labelQuestionCount;
    TextView labelQuestionCountPrompt;
    RelativeLayout selectQuestionCountLayout;

    TextView labelResultTotalQuestion;
    TextView labelResultKnowCount;
    TextView labelResultDontKnowCount;
    TextView labelResultPecentage;

    Button btnEnd;
    Button btnPause;

    Button btnDetail;
    Button btnPracticeWrong;
    Button btnTryAgain;
    Button btnSetWrongWordToUnMemorized;
    Button btnSetCorrectWordToMemorized;
    Button btnBack;

    /**
     * m_iAvailableQuestionCount is the word count of the selected range; m_iMinimumQuestionCount
     * is that count capped at 10 and m_iMaximumQuestionCount is it capped at 100, both set in
     * setMinimumAndMaximumQuestionCount.
     */
    int m_iMinimumQuestionCount;
    int m_iMaximumQuestionCount;
    int m_iAvailableQuestionCount;

    RelativeLayout layoutAnswerMethod;
    RelativeLayout layoutAnswerType;
    RelativeLayout layoutTestType;
    LinearLayout layoutOptions;

    RelativeLayout layoutBottomButtonBar;
    RelativeLayout layoutInputWord;
    RelativeLayout layoutInputWordButtons;
    EditText inputword;
    Button btnAcceptInput;
    Button btnSeeHint;
    Button btnAbort;
    Button btnRead;
    ImageView imgOptionInput;
    TextView labelInputWordHint;
    LinearLayout mainFrameLayout;
    /**
     * Frame size in dp chosen in onCreateView; the width also feeds setAnswerMethod and
     * setDialogSize.
     */
    private int m_iMainLayoutWidth;
    private int m_iMainLayoutHeight;
    /**
     * Tablet frame height in dp after setMainLayoutSize fits it to the screen; setDialogSize
     * derives the window height from it, so setMainLayoutSize must run first.
     */
    private int m_iAdjustedLayoutHeight;

    /**
     * Readings finished for the current word; finishPlaying compares it with m_iReadWordTimes to
     * decide whether to play again.
     */
    int m_iReadCount = 0;

    /**
     * Each Handler field is created right before its runnable is posted and set back to null when
     * that runnable is cancelled, so a non-null answerTimeTimerHandler means the question timer is
     * running; clickPause and the answer handlers use this to tell a paused quiz from a running
     * one.
     */
    private Handler delayedStartTimerHandler = null;
    private Handler timerHint1Handler = null;
    private Handler timerHint2Handler = null;
    private Handler timerHint3Handler = null;
    private Handler timerHint4Handler = null;
    private Handler timerHintInputHandler = null;
    private Handler answerTimeTimerHandler = null;
    private Handler sendPostCardInfoForProcessingHandler = null;
    private Handler mDelayedReadHandler = null;
    final int kMaxMainLayoutWidth = 460;
    final int kMaxMainLayoutHeight = 540;
    final int kTitleBarHeight = 50;
    /**
     * Space in dp that setMainLayoutSize keeps between the tablet frame and the screen height.
     */
    final int kTopOffset = 30;
    /**
     * Set in onAttach and used for resources, services and preferences throughout.
     */
    Activity saveActivity = null;
    /**
     * Parallel per-question lists handed to prepareWordsForPractice: entry q of
     * m_arrayRandomWordIndex indexes m_arrayMemorizedWord when entry q of m_arrayMemorizeStatus is
     * non-zero, and m_arrayUnMemorizedWord when it is 0.
     */
    List<Integer> m_arrayRandomWordIndex = new ArrayList<>();
    List<Integer> m_arrayMemorizeStatus = new ArrayList<>();
    /**
     * Words of the chosen source split by memorize status; the question indexes and the result
     * buttons both point into these lists, so removing a word shifts the indexes of the words
     * after it.
     */
    List<WordData> m_arrayMemorizedWord = new ArrayList<>();
    List<WordData> m_arrayUnMemorizedWord = new ArrayList<>();
    /**
     * One outcome per answered question in question order, 1 for correct and 0 for wrong; an
     * outcome is appended only while the size is not past the current index, so the first outcome
     * for a question sticks. It is shorter than the question count when the test is ended early.
     */
    final List<Integer> m_arrayCorrectStatus = new ArrayList<>();
    /**
     * Word numbers of the recorded non-correct questions, rebuilt by showResult and used by
     * Practice Wrong and Detail.
     */
    List<Integer> m_arrayWrongWord = new ArrayList<>();

    /**
     * Copies of the question mapping taken in showResult; the live lists may be refilled for the
     * next test while the result buttons still need this test's mapping.
     */
    List<Integer> m_arraySaveRandomWordIndex = new ArrayList<>();
    List<Integer> m_arraySaveMemorizeStatus = new ArrayList<>();
    int m_iContentSource = 0;                  //1 = subgroup, 2 = bookmark, 3 = user dictionary
    int m_SubGroup_iID;
    int m_iSelectedWordType;             //1 for All, 2 for memorized, 3 for Unmemorized
    int m_iQuestionCountType;     //0 for 10, 1 for 30, 2 for 50
    int m_iQuestionType;       //0 answer with translations, 1 answer with words
    /**
     * 0 for multiple choice and 1 for typing the word; forced to 0 unless m_iAddValueVersion is
     * positive.
     */
    int m_iAnswerMethod;
    int m_iPracticeStatus;       //1 waiting for user answer, 2 user answered, 3 answer time out

    /**
     * Flash step interval in ms and number of flash steps for the answer marks: 200 and 3, or 300
     * and 5, chosen in onCreateView.
     */
    int m_iTimeIntervalToFlashCorrectAnswer;
    int m_iAnswerFlashTimes;
    /**
     * Milliseconds the answer marks stay up before the quiz moves on; set in StartPractice.
     */
    long minimumTimeToKeepAnswer;

    /**
     * Position in the question lists; setQuestion reads it and answerTimeOut advances it.
     */
    int m_iCurQuestionIndex = 0;
    int m_iTotalQuestion;
    /**
     * Position 0 to 3 of the right answer among the options, returned by prepareAnswerOptions.
     */
    int m_iCorrectOptionIndex;
    /**
     * Correct answers in the current test; showResult turns it into the score.
     */
    int m_iAnswerCorrectCount = 0;
    int m_iReadWordTimes;
    /**
     * Seconds allowed per question, 4 to 30 when loaded; the slider position is this value minus
     * 4.
     */
    int m_iAnswerTime;
    int m_iKnowWordCount;
    int m_iDontKnowWordCount;
    /**
     * Flash steps left for each option mark and for the input mark, reset from m_iAnswerFlashTimes
     * whenever a mark is shown.
     */
    int countdown1;
    int countdown2;
    int countdown3;
    int countdown4;
    int countdownInput;

    /**
     * True while the running test was started by clickPracticeWrong, which replaced the word lists
     * with the wrong words; showResult then skips preparing a new set and clickTryAgain reloads
     * the lesson first.
     */
    boolean m_bTestFromPracticingWrongItem = false;
    /**
     * True while the current sound needs its volume lowered; set by readAndSetDictVoiceData and
     * cleared by restoreVolume.
     */
    boolean m_bAdjustVolume = false;
    /**
     * Music volume saved by adjustVolume, at least 5, that restoreVolume puts back.
     */
    int m_iSaveVolumeLevel;
    /**
     * Word the typed answer is checked against; set only in typing mode.
     */
    String m_sCurQuestionWord = "";
    /**
     * ResultReceiver from the "Receiver" argument; it gets code 1 with an empty bundle on stop and
     * after each memorize change on the result page.
     */
    ResultReceiver resultReceiver;
    boolean m_bMemorizedStatusChanged;
    /**
     * False while onCreateView restores settings; the segment listeners act only once it is true.
     */
    boolean m_bInitialized;
    /**
     * Set when the first Go on a phone schedules the options height check, so that check runs once
     * per dialog.
     */
    boolean m_bCheckScreenSizeAndAdjust;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the dialog in a fixed order: it picks the phone or tablet layout, sizes the frame and
     * draws its backgrounds, looks up the views, restores the saved settings, pushes them into the
     * controls with DisplaySettingContent, loads the words and only then sets m_bInitialized. The
     * segment listeners are attached before the settings are pushed, so that flag is what keeps
     * those programmatic checks from being treated as user changes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Window features have to be requested before the dialog's content is set, which a
        // DialogFragment does only after onCreateView returns, so the call belongs here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View view;
        if (XYWordUtilities.isPad) {
            view = inflater.inflate(R.layout.unit_test_tablet, container,
                  false);
        } else {
            view = inflater.inflate(R.layout
                    .unit_test, container,
                    false);
        }
        // The root view takes focus so that its key listener receives the back key; the listener
        // dismisses the dialog and reports that key as consumed, while other keys pass through
        // unhandled.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean bKeyHandled = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().dismiss();
                    bKeyHandled = true;
                }
                return bKeyHandled;
            }
        });


        // On phones the dialog is full screen (Theme_Black from onCreate), so it paints the status
        // bar in the app's top bar colour. The guard checks for LOLLIPOP, the API level that
        // setStatusBarColor needs.
        if (!XYWordUtilities.isPad) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getDialog().getWindow().addFlags(WindowManager.LayoutParams
                        .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
            }
        }

        // Reads the subgroup id, the content source and the ResultReceiver. Without arguments
        // m_iContentSource stays 0, for which loadLessonContent loads no words and takes the
        // subgroup branch for the title.
        Bundle bundle = getArguments();
        if (bundle != null) {
            m_SubGroup_iID = bundle.getInt("iSubGroup");
            m_iContentSource = bundle.getInt("ContentSource");
            resultReceiver = bundle.getParcelable("Receiver");
        }
        m_bCheckScreenSizeAndAdjust = false;
        OtekLib myLib = new OtekLib(getActivity());
        // Screen size in dp; the sizes below are worked out in dp and converted to pixels with
        // convDpToPx only when written to layout params.
        Point screenSize = OtekLib
                .getScreenSizeInDp
                (getActivity());
        Resources res = saveActivity.getResources();
        float density = res.getDisplayMetrics().density;
        // A pixel dimension divided by density gives dp; for example 60 px at density 2.0 gives 30
        // dp, and the cast drops any fraction.
        int iBackgroundViewTopMargin = (int) (res
                .getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) /
                density);
        Point mainLayoutSize = new Point();
        mainFrameLayout = (LinearLayout) view.findViewById(R.id.layoutBackground);
        // Tablet frame: in portrait the width is the screen width capped at 540 dp, in landscape
        // it is 540 dp, and the height starts at 620 dp. For example a 600 by 960 dp portrait
        // screen gives 540 by 620 and a 480 dp wide one gives 480 by 620; setMainLayoutSize later
        // shrinks the height if the screen is too short.
        if (XYWordUtilities.isPad) {
            if (screenSize.y > screenSize.x) {
                if (screenSize.x > 540) {
                    mainLayoutSize.x = 540;
                } else {
                    mainLayoutSize.x = screenSize.x;
                }
            } else {
                mainLayoutSize.x = 540;
            }
            mainLayoutSize.y = 620;
            m_iMainLayoutWidth = mainLayoutSize.x;
            m_iMainLayoutHeight = mainLayoutSize.y;
            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout
                    .getLayoutParams();
            framelp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
            framelp.height = OtekLib.convDpToPx(saveActivity, m_iMainLayoutHeight);
            mainFrameLayout.setLayoutParams(framelp);
            Drawable d;
            // The tablet background uses a fixed scale ratio of 1.5 rather than one derived from
            // the image size as in the phone branch.
            d = myLib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2_tablet,
                    mainLayoutSize.x, mainLayoutSize.y, 1.5f);
            mainFrameLayout.setBackground(d);
        } else {
            mainLayoutSize.x = screenSize.x;
            // The phone frame height is what remains below the background top margin and the
            // status bar; a 731 dp tall screen with a 40 dp margin and a 24 dp status bar gives
            // 667 dp before the cap below.
            mainLayoutSize.y = screenSize.y - iBackgroundViewTopMargin - XYWordUtilities.m_iStatusBarInDp;
            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout
                    .getLayoutParams();
            // Only an over-wide screen changes the width: a 411 dp screen gives a 400 dp frame,
            // while a 360 dp screen leaves the layout's own width in place but still records 360
            // in mainLayoutSize.x.
            if (screenSize.x > 400) {
                framelp.width = OtekLib.convDpToPx(saveActivity, 400);
                mainLayoutSize.x = 400;
            }
            // Same rule for the height: the params change only when the computed height exceeds
            // kMaxLessonIndexBackgroundViewHeight, and m_iMainLayoutHeight then holds the cap.
            if (mainLayoutSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
                framelp.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities
                        .kMaxLessonIndexBackgroundViewHeight);
                mainLayoutSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
            }
            m_iMainLayoutWidth = mainLayoutSize.x;
            m_iMainLayoutHeight = mainLayoutSize.y;
            mainFrameLayout.setLayoutParams(framelp);
            if (XYWordUtilities.m_bCustomizeMainBackgroundImage) {
                int iResId;
                Drawable d;
                iResId = R.drawable.lessonindex_bkground2;
                Point imageSize = myLib.getImageSize(saveActivity, iResId);
                // Takes the smaller of the height and width ratios of image size to frame size; an
                // 800 by 1200 image on a 400 by 667 dp frame gives 1200/667 = 1.80 and 800/400 =
                // 2.0, so 1.80 is passed to getTailoredDrawable.
                float scaleRatio = (float) imageSize.y / mainLayoutSize.y;
                float scaleRatioWidth = (float) imageSize.x / mainLayoutSize.x;
                if (scaleRatio > scaleRatioWidth) {
                    scaleRatio = scaleRatioWidth;
                }
                d = myLib.getTailoredDrawable(saveActivity, iResId, mainLayoutSize.x, mainLayoutSize
                        .y, scaleRatio);
                mainFrameLayout.setBackground(d);
                if (XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage) {
                    RelativeLayout layoutLessonTitle = (RelativeLayout) view.findViewById(R.id
                            .layoutLessonTitle);
                    if (layoutLessonTitle != null) {
                        iResId = R.drawable.lesson_title_bkground;
                        // The title background spans the frame width less 24 dp and the
                        // TitleBarHeight dimension, and is scaled by its height ratio alone since
                        // borderWidth is 0.
                        int width = mainLayoutSize.x - 20 - 4;
                        int height = (int) (res.getDimensionPixelSize(R.dimen
                                .TitleBarHeight) / density);
                        int borderWidth = 0;
                        imageSize = myLib.getImageSize(saveActivity, iResId);
                        scaleRatio = (float) imageSize.y / (height - borderWidth);
                        d = myLib.getTailoredDrawable(saveActivity, iResId, width, height,
                                scaleRatio);
                        layoutLessonTitle.setBackground(d);
                    }
                }
            }
        }

        // Tablets refit the frame height to the screen and size the dialog window now that
        // m_iMainLayoutWidth and m_iMainLayoutHeight are known.
        if (XYWordUtilities.isPad) {
            setMainLayoutSize();
        }

        RelativeLayout relativelayout = (RelativeLayout) view.findViewById(R.id
                .wordBackgroundImageLayout);
        // Word panel background at 50 dp narrower than the frame and 160 dp tall, scaled by the
        // smaller of the height and width ratios; setAnswerMethod redraws this panel with the
        // height for the chosen answer method when the layout has layoutAnswerMethod.
        int iResId = R.drawable.lesson_title_bkground;
        int width = mainLayoutSize.x - 50;
        int height = 160;
        int borderWidth = 0;
        Point imageSize = myLib.getImageSize(saveActivity, iResId);
        float scaleRatio = (float) imageSize.y / (height - borderWidth);
        float scaleRatioWidth = (float) imageSize.x / width;
        if (scaleRatio > scaleRatioWidth) {
            scaleRatio = scaleRatioWidth;
        }
        Drawable d = myLib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground,
                width, height, scaleRatio);
        relativelayout.setBackground(d);

        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id
                .practiceResultBackgroundImageLayout);
        // The result panel background is 60 dp narrower than the frame and 250 dp tall, at a fixed
        // ratio of 2.0.
        d = myLib.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground,
                mainLayoutSize.x - 60, 250, 2.0f);
        linearlayout.setBackground(d);

        // The default test range is All; a stored "UnitTestWordType" value replaces it below.
        m_iSelectedWordType = 1;
        settingView = (LinearLayout) view.findViewById(R.id.settingView);
        labelTitle = (TextView) view.findViewById(R.id.labelTitle);
        labelKnowWordInfo = (TextView) view.findViewById(R.id.labelKnowWordInfo);
        labelPercentage = (TextView) view.findViewById(R.id.labelPercentage);
        // Listeners are attached here, before DisplaySettingContent checks the saved choices;
        // while m_bInitialized is false they ignore those checks, so restoring settings neither
        // rewrites the preferences nor starts word preparation.
        readTimesSegment = (SegmentedRadioGroup) view.findViewById(R.id.ReadTimesSegment);
        readTimesSegment.setOnCheckedChangeListener(changeReadTimesValue);

        labelReponseTime = (TextView) view.findViewById(R.id.labelReponseTime);
        responseTimeSlider = (SeekBar) view.findViewById(R.id.responseTimeSlider);
        // The seek bar listener has no m_bInitialized guard, so setResponseTimeToSeekbar moving
        // the bar also runs onProgressChanged and stores the value again.
        responseTimeSlider.setOnSeekBarChangeListener(this);

        testAnswerTypeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testAnswerTypeSegment);
        testAnswerTypeSegment.setOnCheckedChangeListener(changeQuestionType);

        testRangeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(changeTestRange);

        questionCountSegment = (SegmentedRadioGroup) view.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(changeQuestionCount);
        labelQuestionCount = (TextView) view.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt = (TextView) view.findViewById(R.id.labelQuestionCountPrompt);

        // btn10 and btn50 sit inside questionCountSegment and also send clicks to onClick, which
        // has no branch for them; the segment listener handles the choice.
        btn10 = (Button) view.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);
        btn50 = (Button) view.findViewById(R.id.btn50);
        btn50.setOnClickListener(this);

        btnGo = (Button) view.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);

        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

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

        resultView = (LinearLayout) view.findViewById(R.id.resultView);
        labelResultTotalQuestion = (TextView) view.findViewById(R.id.labelResultTotalQuestion);
        labelResultKnowCount = (TextView) view.findViewById(R.id.labelResultKnowCount);
        labelResultDontKnowCount = (TextView) view.findViewById(R.id.labelResultDontKnowCount);
        labelResultPecentage = (TextView) view.findViewById(R.id.labelResultPecentage);

        btnPracticeWrong = (Button) view.findViewById(R.id.btnPracticeWrong);
        btnPracticeWrong.setOnClickListener(this);
        btnDetail = (Button) view.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(this);

        btnTryAgain = (Button) view.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(this);
        btnSetWrongWordToUnMemorized = (Button) view.findViewById(R.id.btnSetWrongWordToUnMemorized);
        btnSetWrongWordToUnMemorized.setOnClickListener(this);
        btnSetCorrectWordToMemorized = (Button) view.findViewById(R.id.btnSetCorrectWordToMemorized);
        btnSetCorrectWordToMemorized.setOnClickListener(this);

        // findViews fills the optional views; a layout without the typing controls leaves them
        // null, which is why layoutInputWord is tested before its background is drawn.
        findViews(view);
        if (layoutInputWord != null) {
            iResId = R.drawable.practice_edit_text_bkground;
            // The input panel width is the frame width less the word panel margin on both sides;
            // with a 400 dp frame and a 20 dp margin it is 360 dp, and the height comes from the
            // TestEditLayoutHeigt dimension.
            width = mainLayoutSize.x - (int) (res.getDimensionPixelSize(R.dimen
                .WordBackgroundImageLayoutLeftMargin) / density) * 2;
            height = (int) (res.getDimensionPixelSize(R.dimen.TestEditLayoutHeigt) /
                    density);
            borderWidth = 0;
            imageSize = myLib.getImageSize(saveActivity, iResId);
            scaleRatio = (float) imageSize.y / (height - borderWidth);
            d = myLib.getTailoredDrawable(saveActivity, iResId, width, height, scaleRatio);
            layoutInputWord.setBackground(d);

        }
        // The dialog opens on the settings page.
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        selectQuestionCountLayout = (RelativeLayout) view.findViewById(R.id
                .selectquestionCountLayout);
        // Defaults used when a preference is missing: one reading, the word shown with translation
        // answers, 6 seconds per question and the first question count choice.
        m_bInitialized = false;
        m_iReadWordTimes = 1;
        m_iQuestionType = 0;
        m_iAnswerTime = 6;
        m_iQuestionCountType = 0;
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile",
                Context.MODE_PRIVATE);
        // These settings are stored as strings and parsed here; an unparsable value falls back to
        // the default and an empty one keeps the default set above.
        String ss = settings.getString("UnitTestWordType", "");
        if (ss.length() > 0) {
            try {
                m_iSelectedWordType = Integer.parseInt(ss);
            } catch (NumberFormatException e) {
                m_iSelectedWordType = 1;
            }
        }
        ss = settings.getString("TestReadWordTimes", "");
        if (ss.length() > 0) {
            try {
                m_iReadWordTimes = Integer.parseInt(ss);
            } catch (NumberFormatException e) {
                m_iReadWordTimes = 1;
            }
        }
        // Typing answers are offered only when m_iAddValueVersion is positive; otherwise the
        // method selector is hidden and multiple choice is used without changing the stored
        // "TestAnswerMethod".
        if (XYWordUtilities.m_iAddValueVersion > 0) {
            layoutAnswerMethod.setVisibility(View.VISIBLE);
            m_iAnswerMethod = settings.getInt("TestAnswerMethod", 0);
        } else {
            layoutAnswerMethod.setVisibility(View.GONE);
            m_iAnswerMethod = 0;
        }
        String  sKey;
        // Each answer method keeps its own time limit, so the method decides which stored limit is
        // loaded.
        if (m_iAnswerMethod == 1) {
            sKey = "TestAnswerTimeTyping";
        } else {
            sKey = "TestAnswerTime";
        }
        m_iAnswerTime = settings.getInt(sKey, 6);
        // Clamps to 4 to 30 seconds: a stored 2 becomes 4 and a stored 45 becomes 30; 4 seconds
        // maps to progress 0 on the slider.
        if (m_iAnswerTime < 4) {
            m_iAnswerTime = 4;
        } else if (m_iAnswerTime > 30) {
            m_iAnswerTime = 30;
        }

        ss = settings.getString("UnitTestQuestionCount", "");
        if (ss.length() > 0) {
            try {
                m_iQuestionCountType = Integer.parseInt(ss);
            } catch (NumberFormatException e) {
                m_iQuestionCountType = 0;
            }
        }
        // A stored index that is not below the segment's child count falls back to the first
        // choice; with three buttons a stored 3 becomes 0.
        if (m_iQuestionCountType >= questionCountSegment.getChildCount()) {
            m_iQuestionCountType = 0;
        }
        ss = settings.getString("TestQuestionType", "");
        if (ss.length() > 0) {
            try {
                m_iQuestionType = Integer.parseInt(ss);
            } catch (NumberFormatException e) {
                m_iQuestionType = 0;
            }
        }
        // Pushes the restored values into the segments and the slider while m_bInitialized is
        // still false.
        DisplaySettingContent();

        // Loads the words for the source, fills the memorize info and question count labels, sets
        // the title and prepares the first question set, which decides whether Go is enabled.
        loadLessonContent(m_iContentSource);
        // The user dictionary has no read-times choice; StartPractice sets m_iReadWordTimes to 0
        // for it.
        if (m_iContentSource == 3) {
            RelativeLayout layout1 = (RelativeLayout) view.findViewById(R.id.layoutReadTimes);
            layout1.setVisibility(View.GONE);
        }
        // changeAnswerMethod is attached only after DisplaySettingContent has called
        // setAnswerMethod, which checks a button on that segment.
        setListeners();
        // From here on segment changes count as the user's and are saved.
        m_bInitialized = true;
        // A m_iAnswerFlashTime of 1 selects the shorter flash of 3 steps of 200 ms; any other
        // value gives 5 steps of 300 ms. StartPractice picks matching keep times for the answer
        // marks.
        if (XYWordUtilities.m_iAnswerFlashTime == 1) {
            m_iTimeIntervalToFlashCorrectAnswer = 200;
            m_iAnswerFlashTimes = 3;
        } else {
            m_iTimeIntervalToFlashCorrectAnswer = 300;
            m_iAnswerFlashTimes = 5;
        }
        // Sources other than a subgroup hide the test type row and the read button; INVISIBLE
        // keeps the button's space in the layout.
        if (layoutTestType != null && m_iContentSource != 1) {
            layoutTestType.setVisibility(View.GONE);
            btnRead.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * On phones the dialog uses a full-screen black theme; setStyle has to run before the dialog
     * is created, hence onCreate. Tablets keep the default dialog style and are sized in
     * setDialogSize.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!XYWordUtilities.isPad) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }

    /**
     * Looks up the views that only some layouts contain; each may come back null.
     */
    private void findViews(View view) {
        layoutBottomButtonBar = (RelativeLayout) view.findViewById(R.id
                .bottomButtonBarLayout);
        layoutTestType = (RelativeLayout) view.findViewById(R.id.layoutTestType);
        layoutAnswerMethod = (RelativeLayout) view.findViewById(R.id.layoutAnswerMethod);
        if (layoutAnswerMethod != null) {
            testAnswerMethodSegment = (SegmentedRadioGroup) view.findViewById(R.id
                    .testAnswerMethodSegment);
        }
        layoutAnswerType = (RelativeLayout) view.findViewById(R.id.layoutAnswerType);
        layoutOptions = (LinearLayout) view.findViewById(R.id.layoutOptions);
        layoutInputWord = (RelativeLayout) view.findViewById(R.id.layoutInputWord);
        layoutInputWordButtons = (RelativeLayout) view.findViewById(R.id.layoutInputWordButtons);
        wordBackgroundImageLayout = (RelativeLayout) view.findViewById(R.id
                .wordBackgroundImageLayout);
        inputword = (EditText) view.findViewById(R.id.inputword);
        btnAcceptInput = (Button) view.findViewById(R.id.btnAcceptInput);
        btnSeeHint = (Button) view.findViewById(R.id.btnSeeHint);
        btnAbort = (Button) view.findViewById(R.id.btnAbort);
        btnRead = (Button) view.findViewById(R.id.btnRead);
        imgOptionInput = (ImageView) view.findViewById(R.id.imgOptionInput);
        labelInputWordHint = (TextView) view.findViewById(R.id.labelInputWordHint);
    }

    /**
     * Attaches the typing-mode button listeners and, when the segment exists, the answer method
     * listener.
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
     * Sizes the tablet dialog window to the frame plus 24 dp each way, centred. The height uses
     * m_iAdjustedLayoutHeight, so setMainLayoutSize must have run; unless
     * m_bMaxTestMainLayoutHeightTabletIncludeNaviBar is set, the NavigationBarHeight dimension is
     * added as well. Phones return without changes.
     */
    private void setDialogSize() {
        if (XYWordUtilities.isPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);
            Window window = getDialog().getWindow();
            if (window != null) {
                Resources res = saveActivity.getResources();
                float density = res.getDisplayMetrics().density;
                int windowHeight;
                if (XYWordUtilities.m_bMaxTestMainLayoutHeightTabletIncludeNaviBar) {
                    windowHeight = (m_iAdjustedLayoutHeight + 24);
                } else {
                    windowHeight = (m_iAdjustedLayoutHeight + 24 + (int) (res
                            .getDimensionPixelSize(R.dimen.NavigationBarHeight) /
                            density));

                }
                // For example a 540 dp wide frame with an adjusted height of 620 dp gives a 564 dp
                // wide window and, with the flag set, a 644 dp tall one.
                window.setLayout(OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth + 24),
                        OtekLib.convDpToPx(saveActivity, windowHeight));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Resizes the tablet window each time the dialog resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        setDialogSize();
    }

    /**
     * Tears the quiz down when the dialog stops: hides the keyboard in typing mode, restores the
     * music volume, writes pending subgroup memorize status, cancels the delayed read, answer
     * timer, preparation, start and flash callbacks, stops audio and notifies the ResultReceiver.
     */
    @Override
    public void onStop() {
        if (m_iAnswerMethod == 1) {
            hideSoftKeyboard();
        }
        restoreVolume();
        // m_bSubGroupMemorizeStatusChange is set by the memorize buttons on the result page;
        // clearing it after the write keeps a later stop from writing again.
        if (XYWordUtilities.m_bSubGroupMemorizeStatusChange) {
            XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = false;
        }
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }
        if (sendPostCardInfoForProcessingHandler != null) {
            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
            sendPostCardInfoForProcessingHandler = null;
        }

        if (delayedStartTimerHandler != null) {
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

        XYWordUtilities.stopAudio();
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }
        super.onStop();
    }

    /**
     * Replaces only the bottom padding, keeping left and top, and reuses the left padding on the
     * right.
     */
    private void setMainLayoutBottomPadding(int iBottomPadding) {
        int paddingLeft = mainFrameLayout.getPaddingLeft();
        int paddingTop = mainFrameLayout.getPaddingTop();
        mainFrameLayout.setPadding(paddingLeft, paddingTop, paddingLeft,
                iBottomPadding);
    }

    /**
     * Shows the controls for one answer method: 1 hides the answer type row and the four options
     * and shows the input field and its buttons, any other value does the reverse. It then sets
     * the word panel to the matching height dimension and redraws its background at that size.
     * Nothing happens if the layout has no layoutAnswerMethod.
     */
    private void setAnswerMethod(int iAnswerMethod) {
        float density = saveActivity.getResources().getDisplayMetrics().density;
        int width;
        int height;
        int borderWidth = 0;
        Drawable d;
        Point imageSize;
        float scaleRatio;
        float scaleRatioWidth;
        int iWordBackgroundImagelLayoutHeight;
        int iLayoutHorizontalMargin;
        OtekLib myLib = new OtekLib(saveActivity);
        if (layoutAnswerMethod != null) {
            if (iAnswerMethod == 1) {
                iWordBackgroundImagelLayoutHeight = (int) (getResources()
                        .getDimensionPixelSize(R.dimen
                        .WordBackgroundImageLayoutHeightTyping) / density);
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
                iWordBackgroundImagelLayoutHeight = (int) (getResources().getDimensionPixelSize(R
                        .dimen.WordBackgroundImageLayoutHeight) / density);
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
            //adjust word background height
            iLayoutHorizontalMargin = (int) (getResources().getDimensionPixelSize(R
                    .dimen.WordBackgroundImageLayoutLeftMargin) / density);
            wordBackgroundImageLayout.getLayoutParams().height = OtekLib.convDpToPx(saveActivity,
                    iWordBackgroundImagelLayoutHeight);

            // The panel width is the frame width less the side margin twice, so a 400 dp frame
            // with 20 dp margins gives 360 dp; the scale ratio is the smaller of the height and
            // width ratios, as in onCreateView.
            width = m_iMainLayoutWidth - iLayoutHorizontalMargin * 2;
            height = iWordBackgroundImagelLayoutHeight;
            imageSize = myLib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
            scaleRatio = (float) imageSize.y / (height - borderWidth);
            scaleRatioWidth = (float) imageSize.x / width;
            if (scaleRatio > scaleRatioWidth) {
                scaleRatio = scaleRatioWidth;
            }
            d = myLib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground,
                    width, height, scaleRatio);
            wordBackgroundImageLayout.setBackground(d);
        }
    }

    /**
     * Shows an answer time in seconds: the slider progress is the time minus 4, so 6 seconds sets
     * progress 2, and the label text comes from TimeLimitEachQuestionKey.
     */
    private void setResponseTimeToSeekbar(int iAnswerTime) {
        responseTimeSlider.setProgress(iAnswerTime - 4);
        String s = String.format(getActivity().getString(R.string
                        .TimeLimitEachQuestionKey),
                iAnswerTime);
        labelReponseTime.setText(s);
    }

    /**
     * Mirrors the current fields into the controls. Read times and question count types outside
     * the listed values leave their segment unchanged; question type 1 selects word answers and
     * any other value translation answers.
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
        }
    }

    /**
     * Loads the words of the given source into the two memorize lists, refreshes the counts and
     * title, and prepares a question set. The question count is chosen the same way as in
     * sendPostCardInfoForProcessing, and Go is enabled only when the prepared set is not empty.
     */
    private void loadLessonContent(int iContentSource) {
        m_iContentSource = iContentSource;
        XYWordUtilities myUtilities = new XYWordUtilities();
        switch (m_iContentSource) {
            case 1:
                myUtilities.loadWordArrayForLessonContentFromSubgroup(saveActivity, m_SubGroup_iID,
                        m_arrayMemorizedWord, m_arrayUnMemorizedWord);
                break;
            case 2:
                myUtilities.loadWordArrayForLessonContentFromBookmark(saveActivity,
                        m_arrayMemorizedWord, m_arrayUnMemorizedWord);
                break;
            case 3:
                myUtilities.loadWordArrayForLessonContentFromUserDict(saveActivity,
                        m_arrayMemorizedWord, m_arrayUnMemorizedWord);
                break;
        }

        updateQuestionCountInfo();

        String ss;
        switch (m_iContentSource) {
            case 2:
                ss = saveActivity.getString(R.string.BookmarkUnitTestKey);
                break;
            case 3:
                ss = saveActivity.getString(R.string.UserDictUnitTestKey);

                break;

            default:
                // Subgroup titles separate their parts with ";;", which becomes a space: "Unit
                // 1;;Food" is shown as "Unit 1 Food" after the lesson test prefix and a comma.
                ss = XYWordUtilities.getCurSelectedSubGroup().get_sTitle().replace(";;", " ");
                ss = String.format("%s, %s", saveActivity.getString(R.string.LessonTestKey), ss);

        }
        labelTitle.setText(ss);
        int iQuestionCount;
        // A visible count label means the range has at most 30 words and all of them are used.
        // Otherwise the selected segment button decides: the first gives the minimum count, the
        // middle one 30 and any other the maximum.
        if (labelQuestionCount.getVisibility() == View.VISIBLE) {
            iQuestionCount = m_iAvailableQuestionCount;
        } else {
            int iSelectedIndex = questionCountSegment.getCheckedRadioButtonId();
            if (iSelectedIndex == R.id.btn10) {
                iQuestionCount = m_iMinimumQuestionCount;
            } else if (iSelectedIndex == R.id.btn30) {
                iQuestionCount = 30;
            } else {
                iQuestionCount = m_iMaximumQuestionCount;
            }
        }
        // A count larger than the available words yields an empty set, which disables Go; with the
        // label visible the count equals the available words and passes.
        if (iQuestionCount <= m_iAvailableQuestionCount) {
            m_iTotalQuestion = myUtilities.prepareWordsForPractice(saveActivity,
                m_iSelectedWordType, m_arrayMemorizedWord, m_arrayUnMemorizedWord,
                m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, iQuestionCount);
        } else {
            m_iTotalQuestion = 0;
        }
        if (m_iTotalQuestion > 0) {
            btnGo.setEnabled(true);
        } else {
            btnGo.setEnabled(false);
        }
    }

    /**
     * Refreshes the know and don't-know info and the percentage from the sizes of the two lists,
     * then the question count label and the count buttons.
     */
    private void updateQuestionCountInfo() {
        String ss;
        m_iKnowWordCount = m_arrayMemorizedWord.size();
        m_iDontKnowWordCount = m_arrayUnMemorizedWord.size();

        // For example 25 memorized and 15 unmemorized words give 62.5%, shown with one decimal in
        // the default locale.
        float percentage = (float) (m_iKnowWordCount * 100) /
                (float) (m_iKnowWordCount +
                 m_iDontKnowWordCount);

        String sPercentage = String.format(Locale.getDefault(), "%.1f%%", percentage);
        // The resource uses "##" placeholders; turning them into %d lets String.format fill in the
        // total, memorized and unmemorized counts in that order, 40, 25 and 15 in the example
        // above.
        ss = saveActivity.getString(R.string.WordMemorizeInfoKey).
                replace("##", "%d");
        ss = String.format(ss, m_iKnowWordCount + m_iDontKnowWordCount, m_iKnowWordCount,
                m_iDontKnowWordCount);
        labelKnowWordInfo.setText(ss);
        ss = saveActivity.getString(R.string.PercentageInfoKey);
        ss = String.format(ss, sPercentage);
        labelPercentage.setText(ss);

        // Words in the selected range, capped at 30 for the label;
        // setMinimumAndMaximumQuestionCount then rewrites that label or hides it when more than 30
        // words are available.
        switch (m_iSelectedWordType) {
            case 1:
                m_iTotalQuestion = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:
                m_iTotalQuestion = m_iKnowWordCount;
                break;
            case 3:
                m_iTotalQuestion = m_iDontKnowWordCount;
                break;
        }
        if (m_iTotalQuestion > 30) {
            m_iTotalQuestion = 30;
        }
        ss = String.format(saveActivity.getString(R.string.TestQuestionCountKey),
                m_iTotalQuestion);
        labelQuestionCount.setText(ss);
        setMinimumAndMaximumQuestionCount();
    }

    /**
     * Derives the count choices from the selected range. Up to 30 available words shows only a
     * label with that count. Above 30 it shows the selector: the first button offers 10 words, the
     * middle 30 and the last the available count capped at 100. For example 75 available words
     * give 10, 30 and 75, and 250 give 10, 30 and 100.
     */
    private void setMinimumAndMaximumQuestionCount() {
        switch (m_iSelectedWordType) {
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
        }
        if (m_iMinimumQuestionCount > 10) {
            m_iMinimumQuestionCount = 10;
        }
        String ss;
        if (m_iAvailableQuestionCount <= 30) {
            ss = String.format(saveActivity.getString(R.string.TestQuestionCountKey),
                    m_iAvailableQuestionCount);
            labelQuestionCount.setText(ss);
            selectQuestionCountLayout.setVisibility(View.INVISIBLE);
            labelQuestionCount.setVisibility(View.VISIBLE);
        } else {
            selectQuestionCountLayout.setVisibility(View.VISIBLE);
            labelQuestionCount.setVisibility(View.INVISIBLE);
            if (m_iAvailableQuestionCount > 100) {
                m_iMaximumQuestionCount = 100;
            } else {
                m_iMaximumQuestionCount = m_iAvailableQuestionCount;
            }
            btn10.setText(String.valueOf(m_iMinimumQuestionCount));
            btn50.setText(String.valueOf(m_iMaximumQuestionCount));
        }
    }

    /**
     * Type 0 (translation answers) enables the read-times choice and uses TestWordLabelTextSize;
     * type 1 disables that choice and uses TestWordLabelTextSizeForChinese for the shown text.
     */
    private void setQuestionType(int iQuestionType) {
        if (iQuestionType == 0) {
            readTimesSegment.setEnabled(true);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen
                    .TestWordLabelTextSize));
       } else {
            readTimesSegment.setEnabled(false);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen
                    .TestWordLabelTextSizeForChinese));
        }
    }

    /**
     * Saves the question type as a string under "TestQuestionType" and applies it to the
     * read-times segment and the word size.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionType = new RadioGroup
            .OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (m_bInitialized) {
                if (checkedId == R.id.btnAnswerTranslationType) {
                    m_iQuestionType = 0;
                } else if (checkedId == R.id.btnAnswerWordType) {
                    m_iQuestionType = 1;
                }
                SharedPreferences settings;
                settings = getActivity().getSharedPreferences("AppPrefsFile",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("TestQuestionType", String.valueOf(m_iQuestionType));
                editor.apply();
                setQuestionType(m_iQuestionType);
            }
        }
    };

    /**
     * Saves the new range, disables Go, recomputes the count choices and reschedules question
     * preparation. A pending preparation is cancelled first, so quick changes prepare only once;
     * donePrepareWordsForPractice re-enables Go when the new set is not empty.
     */
    private RadioGroup.OnCheckedChangeListener changeTestRange = new RadioGroup
            .OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (m_bInitialized) {
                if (checkedId == R.id.btnAll) {
                    m_iSelectedWordType = 1;
                } else if (checkedId == R.id.btnRecog) {
                    m_iSelectedWordType = 2;
                } else if (checkedId == R.id.btnUnrecog) {
                    m_iSelectedWordType = 3;
                }
                SharedPreferences settings;
                settings = getActivity().getSharedPreferences("AppPrefsFile",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("UnitTestWordType", String.valueOf(m_iSelectedWordType));
                editor.apply();
                btnGo.setEnabled(false);
                setMinimumAndMaximumQuestionCount();
                if (sendPostCardInfoForProcessingHandler != null) {
                    sendPostCardInfoForProcessingHandler.removeCallbacks
                            (sendPostCardInfoForProcessing);
                    sendPostCardInfoForProcessingHandler = null;
                }
                sendPostCardInfoForProcessingHandler = new Handler();
                sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing,
                        10);

            }
        }
    };

    /**
     * Maps the checked button to 0, 1 or 2 and any other id to 3; onCreateView resets a stored
     * index to 0 when it is not below the segment's child count. The question set is then
     * re-prepared in the same debounced way as for a range change.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionCount = new RadioGroup
            .OnCheckedChangeListener() {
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
                SharedPreferences settings;
                settings = getActivity().getSharedPreferences("AppPrefsFile",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("UnitTestQuestionCount", String.valueOf(m_iQuestionCountType));
                editor.apply();
                if (sendPostCardInfoForProcessingHandler != null) {
                    sendPostCardInfoForProcessingHandler.removeCallbacks
                            (sendPostCardInfoForProcessing);
                    sendPostCardInfoForProcessingHandler = null;
                }
                sendPostCardInfoForProcessingHandler = new Handler();
                sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing,
                        10);

            }
        }
    };

    /**
     * Saves the read count choice so it is restored on the next open; StartPractice reads the
     * segment itself when a test starts.
     */
    private RadioGroup.OnCheckedChangeListener changeReadTimesValue = new RadioGroup
            .OnCheckedChangeListener() {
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
                    SharedPreferences settings;
                    settings = getActivity().getSharedPreferences("AppPrefsFile",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("TestReadWordTimes", String.valueOf(m_iReadWordTimes));
                    editor.apply();
                }
            }
        }
    };

    /**
     * Saves the method, switches the visible controls and loads the time limit stored for that
     * method, 25 seconds for typing and 6 for choices when none is stored, then moves the slider
     * to it.
     */
    private RadioGroup.OnCheckedChangeListener changeAnswerMethod = new RadioGroup
            .OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (m_bInitialized) {
                int iAnswerMethod;
                int iSelectedId = checkedId;
                if (iSelectedId == R.id.btnTypingAnswer) {
                    iAnswerMethod = 1;
                } else {
                    iAnswerMethod = 0;
                }
                SharedPreferences settings;
                settings = getActivity().getSharedPreferences("AppPrefsFile",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("TestAnswerMethod", iAnswerMethod);
                editor.apply();
                m_iAnswerMethod = iAnswerMethod;
                setAnswerMethod(m_iAnswerMethod);
                String  sKey;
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
     * Stores the host activity as saveActivity before onCreate and onCreateView run, so the layout
     * sizing there can use it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }

    /**
     * Compares the typed text with the current word ignoring case and without trimming: for
     * "Apple" the input "apple" passes, while "apple " with a trailing space does not.
     */
    private boolean checkInputWord() {
        String sInputWord;
        boolean bCorrectAnswer = false;
        sInputWord = inputword.getText().toString().toLowerCase();
        if (m_sCurQuestionWord.toLowerCase().compareTo(sInputWord) == 0) {
            bCorrectAnswer = true;
        }
        return bCorrectAnswer;
    }

    /**
     * Watches typing in the input field; it is attached in delayedStart and removed in
     * hideSoftKeyboard.
     */
    private TextWatcher textChangedInputWord = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // A null answer timer means the quiz is paused, so typing resumes it through
            // clickPause.
            if (answerTimeTimerHandler == null) {
                clickPause();
            }
        }
    };

    /**
     * Lowers the music stream only for sounds flagged by readAndSetDictVoiceData. The current
     * level is saved, raised to at least 5, and the stream is set to the saved level times
     * m_adjustVolumeFactor, truncated: level 3 saves 5, and with a factor of 0.5 the stream plays
     * at 2.
     */
    private void adjustVolume() {
        if (m_bAdjustVolume) {
            AudioManager mAudioManager = (AudioManager) saveActivity
                  .getSystemService(Context.AUDIO_SERVICE);
            //get current volume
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
     * Puts the music stream back to the saved level, at least 5, and clears the flag, so a second
     * call does nothing until the flag is set again.
     */
    private void restoreVolume() {
        if (m_bAdjustVolume) {
            if (m_iSaveVolumeLevel < 5) {
                m_iSaveVolumeLevel = 5;
            }
            AudioManager mAudioManager = (AudioManager) saveActivity.getSystemService(Context
                  .AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
            m_bAdjustVolume = false;
        }
    }

    /**
     * Runs once on phones, half a second after the first Go. If the options block measures under
     * 208 dp it tightens the spacing: 4 dp below the button bar, 5 dp above the options and 4 dp
     * above the word panel, and the frame's bottom padding is cut to 8 dp when larger. The margins
     * are written into the views' existing layout params objects.
     */
    private Runnable delayedGetOptionsLayoutHeight = new Runnable() {
        @Override
        public void run() {
            int height = layoutOptions.getMeasuredHeight();

            if ((int) OtekLib.convPxToDp(saveActivity, height) < 208) {
                LinearLayout.LayoutParams framelp;
                framelp = (LinearLayout.LayoutParams) layoutBottomButtonBar.getLayoutParams();
                framelp.bottomMargin = OtekLib.convDpToPx(saveActivity, 4);
                framelp = (LinearLayout.LayoutParams) layoutOptions.getLayoutParams();
                framelp.topMargin = OtekLib.convDpToPx(saveActivity, 5);
                framelp = (LinearLayout.LayoutParams) wordBackgroundImageLayout.getLayoutParams();
                framelp.topMargin  = OtekLib.convDpToPx(saveActivity, 4);
                if ((int) OtekLib.convPxToDp(saveActivity,
                        mainFrameLayout.getPaddingBottom()) > 8) {
                    int newPaddingBottom = OtekLib.convDpToPx(saveActivity, 8);
                    setMainLayoutBottomPadding(newPaddingBottom);
                }
            }
        }
    };

    /**
     * Replays the current word for the repeat readings scheduled by finishPlaying.
     */
    private Runnable delayedRead = new Runnable() {
        public void run() {
            adjustVolume();
            XYWordUtilities.playAudio();
        }
    };

    /**
     * Cancels a pending replay and stops playback; setQuestion, answerTimeOut and clickRead use it
     * before changing the sound.
     */
    private void stopAudioFunction() {
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        XYWordUtilities.stopAudio();
    }

    /**
     * Plays the current question's word: picks it from the memorized or unmemorized list by the
     * question's memorize status, decodes its sound id, writes its audio to a file and starts
     * playback, with finishPlaying counting the readings.
     */
    private void readVoice() {
        int iWordIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
        int iMemorizeStatus = m_arrayMemorizeStatus.get(m_iCurQuestionIndex);
        WordData wordData;
        if (iMemorizeStatus != 0) {
            wordData = m_arrayMemorizedWord.get(iWordIndex);
        } else {
            wordData = m_arrayUnMemorizedWord.get(iWordIndex);
        }
        String sVoiceID = XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(),
                wordData.get_iEncodeType());
        readAndSetDictVoiceData(sVoiceID);
        XYWordUtilities.setAudioCompletionListener(finishPlaying);
        adjustVolume();
        XYWordUtilities.playAudio();

    }

    /**
     * Two-phase question timer. In phase one (status 1, no answer yet) it scores the question: in
     * typing mode the text in the field is checked, so a correct word typed but not submitted
     * still counts; in choice mode the question is recorded wrong and the right option gets the
     * hint mark. It then sets status 3 and reposts itself. In phase two (status 2 or 3) it moves
     * to the next question or, after the last one, to the results.
     */
    private Runnable answerTimeOut = new Runnable() {
        public void run() {
            stopAudioFunction();
            switch (m_iPracticeStatus) {
                case 1:
                    if (m_iAnswerMethod == 1) {
                        int iIconType = 3;//Not answered or wrong answer
                        if (checkInputWord()) {
                            iIconType = 1;//Correct answer
                            m_iAnswerCorrectCount++;
                            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                                m_arrayCorrectStatus.add(1);
                            }
                        }
                        setCorrectOption(iIconType);
                        if (iIconType == 3) {
                            labelInputWordHint.setText(String
                              .format(getString(R.string.CorrectWordTemplateKey),
                                m_sCurQuestionWord));
                            labelInputWordHint.setVisibility(View.VISIBLE);
                        }
                        // Records the outcome once per question; the size check skips the add when
                        // the correct branch above has already recorded a 1.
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
                        setCorrectOption(2);
                    }
                    break;
                default:break;
            }
            // Phase one reposts this runnable on the same handler so the marks stay up for
            // minimumTimeToKeepAnswer before the quiz moves on.
            if (m_iPracticeStatus == 1) {
                m_iPracticeStatus = 3;
                answerTimeTimerHandler.postDelayed(this, minimumTimeToKeepAnswer);
            } else {
                // With 10 questions the index runs 0 to 9; at index 9 the results are shown
                // instead of advancing.
                if (m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() - 1) {
                    showResult();
                } else {
                    m_iCurQuestionIndex++;
                    setQuestion();
                }
            }
        }
    };

    /**
     * Starts the test: shows the first question and switches to the question page. In typing mode
     * the field takes focus and, 200 ms later, the keyboard is shown and the text watcher
     * attached.
     */
    private Runnable delayedStart = new Runnable() {
        @Override
        public void run() {
            setQuestion();

            settingView.setVisibility(View.GONE);
            practiceView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
            if (m_iAnswerMethod == 1) {
                inputword.requestFocus();
                inputword.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager) saveActivity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(inputword, 0);
                        inputword.addTextChangedListener(textChangedInputWord);

                    }
                }, 200);

            }
        }
    };

    /**
     * Shows question m_iCurQuestionIndex. It first cancels the replay, audio, answer timer and
     * flash timers left from the previous question and clears the marks, typed text and option
     * highlights, then fills the word, hint, counter and options, sets status 1, starts the
     * readings and arms the answer timer.
     */
    private void setQuestion() {
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        stopAudioFunction();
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

        // The question's memorize status selects the list that its word index points into.
        int iWordIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
        int iMemorizeStatus = m_arrayMemorizeStatus.get(m_iCurQuestionIndex);
        WordData wordData;
        if (iMemorizeStatus != 0) {
            wordData = m_arrayMemorizedWord.get(iWordIndex);
        } else {
            wordData = m_arrayUnMemorizedWord.get(iWordIndex);
        }
        String sTranslation = wordData.get_sTranslation();
        // When the answer is the word itself (question type 1 or typing) the processed translation
        // is shown as the question; otherwise the word is shown.
        if (m_iQuestionType == 1 || m_iAnswerMethod == 1) {
            labelWord.setText(XYWordUtilities.processTranslationForTestOption(saveActivity,
                    sTranslation));
        } else {
            labelWord.setText(wordData.get_sWord());
        }
        String ss;
        // The typing hint gives the first letter and the length of the lowercased word: "Apple"
        // yields "a" and 5 for PracticeHintTemplateKey. substring(0, 1) needs a non-empty word.
        if (m_iAnswerMethod == 1) {
            m_sCurQuestionWord = wordData.get_sWord();
            ss = m_sCurQuestionWord.toLowerCase();
            labelInputWordHint.setText(String
              .format(getString(R.string.PracticeHintTemplateKey),
                  ss.substring(0, 1), ss.length()));
        }

        // Counter text: the int addition happens before the string join, so question index 0 of 10
        // shows "1/10".
        ss = m_iCurQuestionIndex + 1 + "/" + m_arrayRandomWordIndex.size();
        labelCurWordCount.setText(ss);
        txtOption1.setText("");
        txtOption2.setText("");
        txtOption3.setText("");
        txtOption4.setText("");
        List<String> arrayOption = new ArrayList<>();
        XYWordUtilities myUtilites = new XYWordUtilities();
        // prepareAnswerOptions fills arrayOption and returns the position of the right answer;
        // only the first four entries are shown, and options without an entry stay blank.
        m_iCorrectOptionIndex = myUtilites.prepareAnswerOptions(saveActivity, wordData,
                XYWordUtilities.m_sAvailablePOSList, arrayOption, m_iQuestionType);
        for (int i = 0; i < arrayOption.size(); i++) {
            switch (i) {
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
            }
        }
        arrayOption.clear();
        // Status 1 means waiting for an answer; the taps, the input buttons and answerTimeOut
        // check it.
        m_iPracticeStatus = 1;

        // Counting restarts at 0 so finishPlaying repeats the word until m_iReadWordTimes readings
        // are done.
        if (m_iReadWordTimes > 0) {
            m_iReadCount = 0;
            readVoice();
        }
        // The answer timer is armed for the full limit in milliseconds, 6 seconds becoming 6000
        // ms.
        if (m_iAnswerTime != 0) {
            if (answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime * 1000);
        }

    }

    /**
     * Counts finished readings after restoring the volume. With m_iReadWordTimes 2 the first
     * playback raises the count to 1 and schedules delayedRead 10 ms later; the second raises it
     * to 2 and stops. clickRead presets the count to the limit, so its playback ends after one
     * reading.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener()
    {
        public void onCompletion(MediaPlayer mp) {
            Boolean bJobDone = true;
            restoreVolume();
            m_iReadCount++;
            if (m_iReadCount < m_iReadWordTimes) {
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 10);
                bJobDone = false;
            }
            if (bJobDone) {
                stopAudioFunction();
            }
        }
    };

    /**
     * Splits the voice id on ";": the first field names the sound and any further field marks it
     * for volume adjustment. The sound is written to "word_audio_file.mp3" and handed to
     * setVoiceFile; the result is 1 when that returns true and 0 otherwise, and the callers here
     * ignore it.
     */
    private int readAndSetDictVoiceData(String sVoiceID) {
        int iRetCode = 0;
        String[] listItem = OtekLib.OtekStringSplit(sVoiceID, ";");
        String sRealVoiceID = listItem[0];
        if (listItem.length > 1) {
            m_bAdjustVolume = true;
        } else {
            m_bAdjustVolume = false;
        }
        XYWordDataAccess dataAccess;
        dataAccess = new XYWordDataAccess(saveActivity);
        dataAccess.getVoiceData(sRealVoiceID, 1, "word_audio_file.mp3");
        if  (XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", false)) {

            iRetCode = 1;
        }
        return iRetCode;
    }

    /**
     * Hides the keyboard for the input field and detaches the text watcher so later text changes
     * no longer resume the quiz.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.saveActivity.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.inputword.getWindowToken(), 0);
        if (inputword != null) {
            inputword.removeTextChangedListener(textChangedInputWord);
        }
    }

    /**
     * Ends the test and fills the result page: cancels the callbacks and audio, decides which
     * memorize buttons to offer, builds the wrong word list, shows the totals and percentage,
     * copies the question lists and, for a normal test, posts preparation of the next question
     * set.
     */
    private void showResult() {
        if (m_iAnswerMethod == 1) {
            hideSoftKeyboard();
        }
        restoreVolume();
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

        XYWordUtilities.stopAudio();
        int iCorrectStatus;
        int i;

        // The "set correct to memorized" button appears when at least one correctly answered
        // question used an unmemorized word.
        boolean bUnMemorizedWordAnswerCorrect = false;
        for (i = 0; i < m_arrayCorrectStatus.size(); i++) {
            iCorrectStatus = m_arrayCorrectStatus.get(i);
            if (iCorrectStatus != 0) {
                int iMemorizeStatus = m_arrayMemorizeStatus.get(i);
                if (iMemorizeStatus == 0) {
                    bUnMemorizedWordAnswerCorrect = true;
                    break;
                }
            }
        }
        if (bUnMemorizedWordAnswerCorrect) {
            btnSetCorrectWordToMemorized.setVisibility(View.VISIBLE);
        } else {
            btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
        }

        // Each recorded non-correct question adds its word number to m_arrayWrongWord, and the
        // "set wrong to unmemorized" button appears when one of them was memorized. Questions left
        // unanswered after End have no entry and are not listed.
        boolean bMemorizedWordAnswerWrong = false;
        m_arrayWrongWord.clear();
        for (i = 0; i < m_arrayCorrectStatus.size(); i++) {
            iCorrectStatus = m_arrayCorrectStatus.get(i);
            if (iCorrectStatus != 1) {
                int iWordIndex = m_arrayRandomWordIndex.get(i);
                int iMemorizeStatus = m_arrayMemorizeStatus.get(i);
                WordData wordData;
                if (iMemorizeStatus == 1) {
                    wordData = m_arrayMemorizedWord.get(iWordIndex);
                } else {
                    wordData = m_arrayUnMemorizedWord.get(iWordIndex);
                }
                m_arrayWrongWord.add(wordData.get_iWordNumber());
                if (iMemorizeStatus == 1) {
                    bMemorizedWordAnswerWrong = true;
                }
            }
        }
        if (bMemorizedWordAnswerWrong) {
            btnSetWrongWordToUnMemorized.setVisibility(View.VISIBLE);
        } else {
            btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
        }

        // Unanswered questions count against the score: 10 questions ended after 4 answers with 3
        // right show 30.0%, 3 known and 7 not known.
        String ss = String.valueOf(m_arrayRandomWordIndex.size());
        labelResultTotalQuestion.setText(ss);
        float percentage = (float) (m_iAnswerCorrectCount * 100) /
                (m_arrayRandomWordIndex.size());
        labelResultPecentage.setText(String.format("%.1f%%", percentage));
        labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));
        labelResultDontKnowCount.setText(String.valueOf(m_arrayRandomWordIndex.size() -
              m_iAnswerCorrectCount));
        // Copies the question mapping before sendPostCardInfoForProcessing reuses the live lists
        // for the next set, because the memorize buttons and the rearrange methods read these
        // copies.
        m_arraySaveRandomWordIndex.clear();
        m_arraySaveMemorizeStatus.clear();
        int iTotalWords = m_arrayRandomWordIndex.size();
        for (i = 0; i < iTotalWords; i++) {
            m_arraySaveRandomWordIndex.add(m_arrayRandomWordIndex.get(i));
            m_arraySaveMemorizeStatus.add(m_arrayMemorizeStatus.get(i));
        }
        // Detail and Try Again stay disabled until donePrepareWordsForPractice runs; a retest of
        // wrong words skips this preparation.
        if (!m_bTestFromPracticingWrongItem) {
            btnDetail.setEnabled(false);
            btnTryAgain.setEnabled(false);
            if (sendPostCardInfoForProcessingHandler != null) {
                sendPostCardInfoForProcessingHandler.removeCallbacks
                        (sendPostCardInfoForProcessing);
                sendPostCardInfoForProcessingHandler = null;
            }
            sendPostCardInfoForProcessingHandler = new Handler();
            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        }
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        // Practice Wrong and Detail need at least one wrong word; Detail is also hidden for the
        // user dictionary.
        if (m_arrayWrongWord.size() > 0) {
            btnPracticeWrong.setEnabled(true);
            btnDetail.setVisibility(View.VISIBLE);
        } else {
            btnPracticeWrong.setEnabled(false);
            btnDetail.setVisibility(View.INVISIBLE);
        }
        if (m_iContentSource == 3) {
            btnDetail.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs after each posted preparation: updates the count label, re-enables Detail and Try
     * Again, and enables Go and Practice Wrong when there is something to test.
     */
    protected void donePrepareWordsForPractice() {
        String ss = String.format(saveActivity.getString(R.string.TestQuestionCountKey),
                m_iTotalQuestion);
        labelQuestionCount.setText(ss);
        btnDetail.setEnabled(true);
        btnTryAgain.setEnabled(true);

        if (m_iTotalQuestion > 0) {
            btnGo.setEnabled(true);
        } else {
            btnGo.setEnabled(false);
        }
        if (m_arrayWrongWord.size() > 0) {
            btnPracticeWrong.setEnabled(true);
        } else {
            btnPracticeWrong.setEnabled(false);
        }
    }

    /**
     * Prepares a new random question set from the current lists with the count rule used by
     * loadLessonContent, then updates the buttons through donePrepareWordsForPractice.
     */
    private Runnable sendPostCardInfoForProcessing = new Runnable() {
        @Override
        public void run() {
            int iQuestionCount;
            if (labelQuestionCount.getVisibility() == View.VISIBLE) {
                iQuestionCount = m_iAvailableQuestionCount;
            } else {
                int iSelectedIndex = questionCountSegment.getCheckedRadioButtonId();
                if (iSelectedIndex == R.id.btn10) {
                    iQuestionCount = m_iMinimumQuestionCount;
                } else if (iSelectedIndex == R.id.btn30) {
                    iQuestionCount = 30;
                } else {
                    iQuestionCount = m_iMaximumQuestionCount;
                }
            }
            if (iQuestionCount <= m_iAvailableQuestionCount) {
                XYWordUtilities myUtilities = new XYWordUtilities();
                m_iTotalQuestion = myUtilities.prepareWordsForPractice(saveActivity,
                        m_iSelectedWordType,
                        m_arrayMemorizedWord,
                        m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus,
                        m_iContentSource, iQuestionCount);
            } else {
                m_iTotalQuestion = 0;
            }
            donePrepareWordsForPractice();
        }
    };

    /**
     * Submits a typed answer while waiting: resumes first if paused, marks the field correct (1)
     * or wrong (3), shows the right word when wrong, records the outcome once, sets status 2 and
     * reposts answerTimeOut so the quiz advances after minimumTimeToKeepAnswer.
     */
    private View.OnClickListener clickAcceptInput = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_iPracticeStatus == 1) {
                if (answerTimeTimerHandler == null) {
                    clickPause();
                }
                int iIconType = 3;
                if (checkInputWord()) {
                    iIconType = 1;
                    m_iAnswerCorrectCount++;
                    if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                        m_arrayCorrectStatus.add(1);
                    }
                }
                setCorrectOption(iIconType);
                if (iIconType == 3) {
                    labelInputWordHint.setText(String
                            .format(getString(R.string.CorrectWordTemplateKey),
                                    m_sCurQuestionWord));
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
                answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
            }
        }
    };

    /**
     * Reveals the first-letter and length hint set by setQuestion.
     */
    private View.OnClickListener clickSeeHint = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            labelInputWordHint.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Gives up on the current typed question: it is recorded wrong, the field gets the wrong mark
     * and the right word is shown, then the quiz advances after minimumTimeToKeepAnswer as for a
     * submitted answer.
     */
    private View.OnClickListener clickAbort = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_iPracticeStatus == 1) {
                if (answerTimeTimerHandler == null) {
                    clickPause();
                }
                int iIconType = 3;
                setCorrectOption(iIconType);
                if (iIconType == 3) {
                    labelInputWordHint.setText(String
                            .format(getString(R.string.CorrectWordTemplateKey),
                                    m_sCurQuestionWord));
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
                answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
            }
        }
    };

    /**
     * Toggles the sound: a pending replay or playing audio is stopped; otherwise the word is read
     * once.
     */
    private View.OnClickListener clickRead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean bIsPlaying = false;
            if (mDelayedReadHandler != null || XYWordUtilities.IsPlayingAudio()) {
                bIsPlaying = true;
            }
            if (bIsPlaying) {
                stopAudioFunction();
            } else {
                //read the word once
                m_iReadCount = m_iReadWordTimes;
                readVoice();
            }
        }
    };

    /**
     * Flashes the mark on option 1. Each run lowers the countdown; while it is above 0 the icon
     * toggles and the runnable reposts, and at 0 the icon is left visible. With 5 steps of 300 ms
     * the icon hides at 300 ms, shows at 600, hides at 900, shows at 1200 and stays from 1500,
     * inside the 2000 ms keep time for choices.
     */
    private Runnable handleTimerHint1 = new Runnable() {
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
    /**
     * Same flashing as handleTimerHint1, for option 2.
     */
    private Runnable handleTimerHint2 = new Runnable() {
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
    /**
     * Same flashing as handleTimerHint1, for option 3.
     */
    private Runnable handleTimerHint3 = new Runnable() {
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
    /**
     * Same flashing as handleTimerHint1, for option 4.
     */
    private Runnable handleTimerHint4 = new Runnable() {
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
     * Same flashing as handleTimerHint1, for the input field mark.
     */
    private Runnable handleTimerHintInput = new Runnable() {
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
     * Fits the tablet frame to the screen: the height is reduced when it plus kTopOffset exceeds
     * the screen height, so a 620 dp frame on a 600 dp tall screen becomes 570 dp. The background
     * is then redrawn at the new size and the window resized.
     */
    private void setMainLayoutSize() {
        Point screenSize = OtekLib
                .getScreenSizeInDp
                (getActivity());
        LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout
                .getLayoutParams();
        framelp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
        m_iAdjustedLayoutHeight = m_iMainLayoutHeight;
        if (m_iMainLayoutHeight + kTopOffset > screenSize.y) {
            m_iAdjustedLayoutHeight = screenSize.y - kTopOffset;
        }
        framelp.height = OtekLib.convDpToPx(saveActivity, m_iAdjustedLayoutHeight);
        mainFrameLayout.setLayoutParams(framelp);
        Drawable d;
        OtekLib mylib = new OtekLib(getActivity());
        if (XYWordUtilities.isPad) {
            d = mylib.getTailoredDrawable(saveActivity, R.drawable
                    .lessonindex_bkground2_tablet, m_iMainLayoutWidth,
                    m_iAdjustedLayoutHeight, 1.5f);
        } else {
            d = mylib.getTailoredDrawable(saveActivity, R.drawable
                    .lessonindex_bkground2, m_iMainLayoutWidth,
                    m_iAdjustedLayoutHeight, 1.5f);
        }
        mainFrameLayout.setBackground(d);
        setDialogSize();
    }

    /**
     * Tablets refit the frame after a configuration change such as rotation, since the screen
     * height in dp changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (XYWordUtilities.isPad) {
            setMainLayoutSize();
        }
    }

    /**
     * Marks the right answer: in typing mode the input mark, otherwise the option at
     * m_iCorrectOptionIndex. Icon type 1 is the correct mark; for the four options any other type
     * shows the hint mark.
     */
    void setCorrectOption(int iIconType) {
        if (m_iAnswerMethod == 1) {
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
            }
        }
    }
    /**
     * Input field mark: 1 shows the correct image, 3 the wrong image and other values the hint
     * image; it then restarts the flash countdown.
     */
    void setCorrectOptionInput(int iIconType) {
        if (iIconType == 1) {
            imgOptionInput.setImageResource(R.drawable.correct_option);
        } else if (iIconType == 3) {     //wrong or no answer
            imgOptionInput.setImageResource(R.drawable.wrong_option);
        } else {
            imgOptionInput.setImageResource(R.drawable.hint_option);
        }
        imgOptionInput.setVisibility(View.VISIBLE);
        countdownInput = m_iAnswerFlashTimes;
        if (timerHintInputHandler != null) {
            timerHintInputHandler.removeCallbacks(handleTimerHintInput);
            timerHintInputHandler = null;
        }
        timerHintInputHandler = new Handler();
        timerHintInputHandler.postDelayed(handleTimerHintInput, m_iTimeIntervalToFlashCorrectAnswer);
    }

    /**
     * Shows the correct or hint mark on option 1 and restarts its flash timer, replacing any
     * earlier one.
     */
    void setCorrectOption1(int iIconType) {
        if (iIconType == 1) {
            imgOption1.setImageResource(R.drawable.correct_option);
        } else {
            imgOption1.setImageResource(R.drawable.hint_option);
        }
        imgOption1.setVisibility(View.VISIBLE);
        countdown1 = m_iAnswerFlashTimes;
        if (timerHint1Handler != null) {
            timerHint1Handler.removeCallbacks(handleTimerHint1);
            timerHint1Handler = null;
        }
        timerHint1Handler = new Handler();
        timerHint1Handler.postDelayed(handleTimerHint1, m_iTimeIntervalToFlashCorrectAnswer);
    }

    /**
     * Same as setCorrectOption1, for option 2.
     */
    void setCorrectOption2(int iIconType) {
        if (iIconType == 1) {
            imgOption2.setImageResource(R.drawable.correct_option);
        } else {
            imgOption2.setImageResource(R.drawable.hint_option);
        }
        imgOption2.setVisibility(View.VISIBLE);
        countdown2 = m_iAnswerFlashTimes;
        if (timerHint2Handler != null) {
            timerHint2Handler.removeCallbacks(handleTimerHint2);
            timerHint2Handler = null;
        }
        timerHint2Handler = new Handler();
        timerHint2Handler.postDelayed(handleTimerHint2, m_iTimeIntervalToFlashCorrectAnswer);
    }

    /**
     * Same as setCorrectOption1, for option 3.
     */
    void setCorrectOption3(int iIconType) {
        if (iIconType == 1) {
            imgOption3.setImageResource(R.drawable.correct_option);
        } else {
            imgOption3.setImageResource(R.drawable.hint_option);
        }
        imgOption3.setVisibility(View.VISIBLE);
        countdown3 = m_iAnswerFlashTimes;
        if (timerHint3Handler != null) {
            timerHint3Handler.removeCallbacks(handleTimerHint3);
            timerHint3Handler = null;
        }
        timerHint3Handler = new Handler();
        timerHint3Handler.postDelayed(handleTimerHint3, m_iTimeIntervalToFlashCorrectAnswer);
    }

    /**
     * Same as setCorrectOption1, for option 4.
     */
    void setCorrectOption4(int iIconType) {
        if (iIconType == 1) {
            imgOption4.setImageResource(R.drawable.correct_option);
        } else {
            imgOption4.setImageResource(R.drawable.hint_option);
        }
        imgOption4.setVisibility(View.VISIBLE);
        countdown4 = m_iAnswerFlashTimes;
        if (timerHint4Handler != null) {
            timerHint4Handler.removeCallbacks(handleTimerHint4);
            timerHint4Handler = null;
        }
        timerHint4Handler = new Handler();
        timerHint4Handler.postDelayed(handleTimerHint4, m_iTimeIntervalToFlashCorrectAnswer);
    }
    /**
     * Routes clicks from the views that use this fragment as listener; other ids, such as btn10
     * and btn50, fall through.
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
        } else if (id == R.id.btnTryAgain) {
            clickTryAgain();
        } else if (id == R.id.btnPracticeWrong) {
            clickPracticeWrong();
        } else if (id == R.id.btnDetail) {
            clickDetail();
        } else if (id == R.id.btnSetWrongWordToUnMemorized) {
            clickSetWrongWordToUnMemorized();
        } else if (id == R.id.btnBack) {
            clickBack();
        } else if (id == R.id.btnSetCorrectWordToMemorized) {
            clickSetCorrectWordToMemorized();
        }
    }

    /**
     * Returns to the settings page; after a retest of wrong words the lesson is reloaded first
     * because clickPracticeWrong replaced the word lists.
     */
    private void clickTryAgain() {
        if (m_bTestFromPracticingWrongItem) {
            loadLessonContent(m_iContentSource);
        }
        resultView.setVisibility(View.GONE);
        settingView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the dialog, hiding the keyboard first in typing mode; onStop does the rest of the
     * cleanup.
     */
    protected void clickBack() {
        if (m_iAnswerMethod == 1) {
            hideSoftKeyboard();
        }
        getDialog().dismiss();
    }

    /**
     * Starts a normal test. On phones the first Go also schedules the one-time options height
     * check.
     */
    protected void clickGo() {
        if (XYWordUtilities.isPad || m_bCheckScreenSizeAndAdjust) {

        } else {
            Handler handler = new Handler();
            handler.postDelayed(delayedGetOptionsLayoutHeight, 500);
            m_bCheckScreenSizeAndAdjust = true;
        }
        m_bTestFromPracticingWrongItem = false;
        StartPractice();
    }

    /**
     * Ends the test early: cancels the replay and answer timer, stops audio, resets the pause
     * button text and shows the results with only the answered questions recorded.
     */
    protected void clickStop() {
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }
        XYWordUtilities.stopAudio();
        btnPause.setText(saveActivity.getString(R.string.PauseKey));
        showResult();
    }

    /**
     * Toggles pause. A running answer timer is cancelled and the button offers Resume. Otherwise
     * it resumes: while waiting for an answer the word is replayed, and the timer restarts with
     * the full answer time, or with minimumTimeToKeepAnswer when the answer marks are showing. The
     * remaining time is not kept, so pausing with 2 of 6 seconds left resumes with 6.
     */
    protected void clickPause() {
        String sText;

        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
            sText = saveActivity.getString(R.string.ResumeKey);
        } else {
            if (m_iPracticeStatus == 1) {
                if (m_iReadWordTimes > 0) {
                    int iWordIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
                    int iMemorizeStatus = m_arrayMemorizeStatus.get(m_iCurQuestionIndex);
                    WordData wordData;
                    if (iMemorizeStatus != 0) {
                        wordData = m_arrayMemorizedWord.get(iWordIndex);
                    } else {
                        wordData = m_arrayUnMemorizedWord.get(iWordIndex);
                    }
                    String sVoiceID = XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(),
                            wordData.get_iEncodeType());
                    // Only the first field of the voice id is kept, so readAndSetDictVoiceData
                    // sees a single field and clears m_bAdjustVolume; the replay plays at the
                    // current volume.
                    String[] listItem = sVoiceID.split(";");
                    sVoiceID = listItem[0];
                    readAndSetDictVoiceData(sVoiceID);
                    XYWordUtilities.setAudioCompletionListener(finishPlaying);
                    m_iReadCount = 0;
                    XYWordUtilities.playAudio();
                }
            }
            float waitTime;
            switch (m_iPracticeStatus) {
                case 2:
                case 3:
                    waitTime = minimumTimeToKeepAnswer;
                    break;
                default:
                    waitTime = m_iAnswerTime * 1000;
                    break;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, (long) waitTime);
            sText = saveActivity.getString(R.string.PauseKey);
        }
        btnPause.setText(sText);
    }

    /**
     * Answers with option 1 while waiting. A paused quiz is resumed first, and when a time limit
     * is set the timer is replaced by the keep time so the quiz advances after the marks flash. A
     * right tap counts and flashes the correct mark; a wrong tap puts the wrong mark on option 1
     * and the correct mark on the right option. The outcome is recorded once per question.
     */
    protected void labelTap1() {
        if ((m_iPracticeStatus != 2) && (m_iPracticeStatus != 3)) {
            txtOption1.setBackgroundResource(R.drawable.practice_option_bkground_selected);

            if (answerTimeTimerHandler == null) {
                clickPause();
            }
            if (m_iAnswerTime > 0) {
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
            }

            m_iPracticeStatus = 2;

            if (m_iCorrectOptionIndex == 0) {
                m_iAnswerCorrectCount++;
                setCorrectOption1(1);  //correct answer
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(1);
                }
            } else {
                imgOption1.setImageResource(R.drawable.wrong_option);
                imgOption1.setVisibility(View.VISIBLE);
                setCorrectOption(1);
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(0);
                }
            }
        }
    }

    /**
     * Same as labelTap1 for option 2, which is right when m_iCorrectOptionIndex is 1.
     */
    protected void labelTap2() {
        if ((m_iPracticeStatus != 2) && (m_iPracticeStatus != 3)) {
            txtOption2.setBackgroundResource(R.drawable.practice_option_bkground_selected);
            if (answerTimeTimerHandler == null) {
                clickPause();
            }
            if (m_iAnswerTime > 0) {
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
            }
            m_iPracticeStatus = 2;

            if (m_iCorrectOptionIndex == 1) {
                m_iAnswerCorrectCount++;
                setCorrectOption2(1);  //correct answer
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(1);
                }
            } else {
                imgOption2.setImageResource(R.drawable.wrong_option);
                imgOption2.setVisibility(View.VISIBLE);
                setCorrectOption(1);
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(0);
                }
            }
        }
    }

    /**
     * Same as labelTap1 for option 3, which is right when m_iCorrectOptionIndex is 2.
     */
    protected void labelTap3() {
        if ((m_iPracticeStatus != 2) && (m_iPracticeStatus != 3)) {
            txtOption3.setBackgroundResource(R.drawable.practice_option_bkground_selected);
            if (answerTimeTimerHandler == null) {
                clickPause();
            }
            if (m_iAnswerTime > 0) {
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
            }
            m_iPracticeStatus = 2;
            if (m_iCorrectOptionIndex == 2) {
                m_iAnswerCorrectCount++;
                setCorrectOption3(1);  //correct answer
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(1);
                }
            } else {
                imgOption3.setImageResource(R.drawable.wrong_option);
                imgOption3.setVisibility(View.VISIBLE);
                setCorrectOption(1);
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(0);
                }
            }
        }
    }

    /**
     * Same as labelTap1 for option 4, which is right when m_iCorrectOptionIndex is 3.
     */
    protected void labelTap4() {
        if ((m_iPracticeStatus != 2) && (m_iPracticeStatus != 3)) {
            txtOption4.setBackgroundResource(R.drawable.practice_option_bkground_selected);
            if (answerTimeTimerHandler == null) {
                clickPause();
            }
            if (m_iAnswerTime > 0) {
                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
            }
            m_iPracticeStatus = 2;
            if (m_iCorrectOptionIndex == 3) {
                m_iAnswerCorrectCount++;
                setCorrectOption4(1);  //correct answer
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(1);
                }
            } else {
                imgOption4.setImageResource(R.drawable.wrong_option);
                imgOption4.setVisibility(View.VISIBLE);
                setCorrectOption(1);
                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                    m_arrayCorrectStatus.add(0);
                }
            }
        }
    }

    /**
     * Switches back to the settings page without resetting any test state.
     */
    protected void clickFinish() {
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Retests only the wrong words: joins their numbers with ";" (12, 45 and 7 give "12;45;7"),
     * empties the memorized list, reads the words into the unmemorized list from the user data for
     * the user dictionary or from the word data otherwise, and requests a question for each from
     * the unmemorized range (type 3). The test starts only if at least one question was prepared.
     */
    protected void clickPracticeWrong() {
        String sWordNumbers = "";
        for (int i = 0; i < m_arrayWrongWord.size(); i++) {
            if (i > 0) {
                sWordNumbers += ";";
            }
            String ss = String.format("%d", m_arrayWrongWord.get(i));
            sWordNumbers += ss;
        }

        m_arrayMemorizedWord.clear();
        if (m_iContentSource == 3) {
            UserDataAccess ds = new UserDataAccess(saveActivity);
            ds.readUserWordsByWordNumbers(sWordNumbers, m_arrayUnMemorizedWord);
        } else {
            XYWordDataAccess ds = new XYWordDataAccess(saveActivity);
            ds.readWordsByWordNumbers(sWordNumbers, m_arrayUnMemorizedWord);
        }

        XYWordUtilities myUtilities = new XYWordUtilities();
        m_iTotalQuestion = myUtilities.prepareWordsForPractice(saveActivity,
                3, m_arrayMemorizedWord, m_arrayUnMemorizedWord,
                m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource,
                m_arrayUnMemorizedWord.size());

        if (m_arrayRandomWordIndex.size() > 0) {
            m_bTestFromPracticingWrongItem = true;
            resultView.setVisibility(View.GONE);
            StartPractice();
        }
    }

    /**
     * Opens DontKnowDetailFragment for the wrong words, passing their numbers joined by ";" as
     * "WordNumbers" together with DataType 1.
     */
    protected void clickDetail() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DontKnowDetailFragment newFragment = DontKnowDetailFragment.newInstance();

        String sWordNumbers = "";
        for (int i = 0; i < m_arrayWrongWord.size(); i++) {
            if (sWordNumbers.length() > 0) {
                sWordNumbers += ";";
            }
            sWordNumbers += String.format("%d", m_arrayWrongWord.get(i));
        }

        Bundle bundle = new Bundle();
        bundle.putString("WordNumbers", sWordNumbers);
        bundle.putInt("DataType", 1);
        newFragment.setArguments(bundle);

        newFragment.show(ft, "dialog");
    }

    /**
     * Moves words that were unmemorized and answered correctly into the memorized list, copying
     * each with duplicateFromWordData before removing it. The saved positions are sorted by word
     * index and walked from the highest index down, so each removal leaves the lower indexes still
     * to be processed in place.
     */
    private void rearrangeWordsInUnMemorizeCategory() {
        List<Integer> arraySortIndex = new ArrayList<>();
        int i;
        int j;
        int index;
        int iOldMemorizeStatus;
        int iWordIndex;
        int iWordIndex2;
        int iCorrectStatus;
        int index2;
        WordData wordData;
        WordData wordData2;
        int iTotalWords = m_arraySaveRandomWordIndex.size();
        // Orders the positions by ascending word index, swapping the smallest remaining one into
        // place i: saved indexes 7, 2 and 5 at positions 0, 1 and 2 give the order 1, 2, 0.
        for (i = 0; i < iTotalWords; i++) {
            arraySortIndex.add(i);
        }

        //sort
        for (i = 0; i < iTotalWords - 1; i++) {
            index = arraySortIndex.get(i);
            iWordIndex = m_arraySaveRandomWordIndex.get(index);
            for (j = i + 1; j < iTotalWords; j++) {
                index2 = arraySortIndex.get(j);
                iWordIndex2 = m_arraySaveRandomWordIndex.get(index2);
                if (iWordIndex2 < iWordIndex) {
                    arraySortIndex.set(i, index2);
                    arraySortIndex.set(j, index);
                    index = index2;
                    iWordIndex = iWordIndex2;
                }
            }
        }
        // Removing index 7 before index 2 keeps index 2 valid, whereas removing 2 first would move
        // the word at 7 to 6.
        for (i = iTotalWords - 1; i >= 0; i--) {
            index = arraySortIndex.get(i);

            // Positions without a recorded outcome, such as those left unanswered after End, are
            // skipped.
            if (index < m_arrayCorrectStatus.size()) {
                iCorrectStatus = m_arrayCorrectStatus.get(index);
                if (iCorrectStatus != 0) {
                    iOldMemorizeStatus = m_arraySaveMemorizeStatus.get(index);
                    if (iOldMemorizeStatus == 0) {
                        iWordIndex = m_arraySaveRandomWordIndex.get(index);
                        wordData2 = m_arrayUnMemorizedWord.get(iWordIndex);
                        wordData = new WordData();
                        wordData.duplicateFromWordData(wordData2);
                        m_arrayMemorizedWord.add(wordData);
                        m_arrayUnMemorizedWord.remove(iWordIndex);
                    }
                }
            }
        }
    }

    /**
     * Moves words that were memorized and answered wrong into the unmemorized list, copying each
     * before removing it from the memorized list, with the same sort and descending walk as
     * rearrangeWordsInUnMemorizeCategory.
     */
    private void rearrangeWordsInMemorizeCategory() {
        List<Integer> arraySortIndex = new ArrayList<>();
        int i;
        int j;
        int index;
        int iWordIndex;
        int iWordIndex2;
        int iCorrectStatus;
        int index2;
        WordData wordData;
        WordData wordData2;
        int iOldMemorizeStatus;
        int iTotalWords = m_arraySaveRandomWordIndex.size();
        for (i = 0; i < iTotalWords; i++) {
            arraySortIndex.add(i);
        }

        //sort
        for (i = 0; i < iTotalWords - 1; i++) {
            index = arraySortIndex.get(i);
            iWordIndex = m_arraySaveRandomWordIndex.get(index);
            for (j = i + 1; j < iTotalWords; j++) {
                index2 = arraySortIndex.get(j);
                iWordIndex2 = m_arraySaveRandomWordIndex.get(index2);
                if (iWordIndex2 < iWordIndex) {
                    arraySortIndex.set(i, index2);
                    arraySortIndex.set(j, index);
                    index = index2;
                    iWordIndex = iWordIndex2;
                }
            }
        }
        for (i = iTotalWords - 1; i >= 0; i--) {
            index = arraySortIndex.get(i);

            if (index < m_arrayCorrectStatus.size()) {
                iCorrectStatus = m_arrayCorrectStatus.get(index);
                if (iCorrectStatus != 1) {
                    iOldMemorizeStatus = m_arraySaveMemorizeStatus.get(index);
                    if (iOldMemorizeStatus == 1) {
                        iWordIndex = m_arraySaveRandomWordIndex.get(index);
                        if (iOldMemorizeStatus != 0) {
                            wordData2 = m_arrayMemorizedWord.get(iWordIndex);
                        } else {
                            wordData2 = m_arrayUnMemorizedWord.get(iWordIndex);
                        }
                        wordData = new WordData();
                        wordData.duplicateFromWordData(wordData2);
                        if (iCorrectStatus == 1) {   //if answer correct, move it to memorized
                            // list of lesson
                            m_arrayMemorizedWord.add(wordData);
                            m_arrayUnMemorizedWord.remove(iWordIndex);
                        } else {
                            m_arrayUnMemorizedWord.add(wordData);
                            m_arrayMemorizedWord.remove(iWordIndex);
                        }
                    }
                }
            }
        }
    }


    /**
     * Writes a know status for the word of a saved question when it differs from the status the
     * word had in this test. The word is found through the saved positions, so this must run
     * before the rearrange methods move words between lists. The user dictionary updates the user
     * word by number; other sources update the memorize record in the word's subgroup.
     */
    void updateMemorizeWordStatus(int iQuestionIndex, int iKnowStatus) {
        WordData wordData;
        int iWordIndex = m_arraySaveRandomWordIndex.get(iQuestionIndex);
        int iMemorizeStatus = m_arraySaveMemorizeStatus.get(iQuestionIndex);
        if (iMemorizeStatus != iKnowStatus) {
            if (iMemorizeStatus != 0) {
                wordData = m_arrayMemorizedWord.get(iWordIndex);
            } else {
                wordData = m_arrayUnMemorizedWord.get(iWordIndex);
            }

            UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
            String sWordNumbers = String.format("%d", wordData.get_iWordNumber());
            if (m_iContentSource == 3) {
                myDataAccess.updateKnowStatusOfUserWord(sWordNumbers, iKnowStatus);
            } else {
                myDataAccess.updateKnowStatusOfMemorizeWord(wordData.get_iSubGroup(), sWordNumbers,
                        iKnowStatus);
            }
        }
    }

    /**
     * Marks each correctly answered unmemorized word as memorized in the database, collecting each
     * affected subgroup once, then stores each subgroup's know and don't-know counts and flags the
     * change for onStop. The word lists are rearranged and the counts refreshed, a new question
     * set is posted, a toast reports how many words changed and the ResultReceiver is notified.
     */
    private void clickSetCorrectWordToMemorized() {
        int i;
        int j;
        int index;
        SubGroupData subGroup = new SubGroupData();
        int iTotalWordChanged = 0;
        List<Integer> arrayChangedSubGroup = new ArrayList<>();
        for (i = 0; i < m_arrayCorrectStatus.size(); i++) {
            int iCorrectStatus = m_arrayCorrectStatus.get(i);
            if (iCorrectStatus == 1) {   //if answer correct, move it to memorized
                int iMemorizeStatus = m_arraySaveMemorizeStatus.get(i);
                if (iMemorizeStatus == 0) {
                    iTotalWordChanged++;
                    updateMemorizeWordStatus(i, 1);
                    // Subgroups are collected only for sources other than the user dictionary.
                    if (m_iContentSource != 3) {
                        int iWordIndex = m_arraySaveRandomWordIndex.get(i);
                        WordData wordData = m_arrayUnMemorizedWord.get(iWordIndex);
                        int iSubGroup = wordData.get_iSubGroup();
                        index = -1;
                        for (j = 0; j < arrayChangedSubGroup.size(); j++) {
                            if (iSubGroup == arrayChangedSubGroup.get(j)) {
                                index = j;
                                break;
                            }
                        }
                        if (index < 0) {
                            arrayChangedSubGroup.add(iSubGroup);
                        }
                    }
                }
            }
        }

        UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
        for (i = 0; i < arrayChangedSubGroup.size(); i++) {
            int iSubGroup = arrayChangedSubGroup.get(i);
            myDataAccess.getSubGroupMemorizeStatus(iSubGroup, subGroup);
            myDataAccess.setSubGroupMemorizeStatus(iSubGroup,
                    subGroup.get_iKnowCount(), subGroup.get_iDontKnowCount());
        }
        if (arrayChangedSubGroup.size() > 0) {
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = true;
        }
        // The database updates above read words by their saved positions in the current lists, so
        // the lists are rearranged only afterwards.
        rearrangeWordsInUnMemorizeCategory();
        updateQuestionCountInfo();
        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
        // Try Again stays disabled until the new question set is prepared.
        btnTryAgain.setEnabled(false);
        if (sendPostCardInfoForProcessingHandler != null) {
            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
            sendPostCardInfoForProcessingHandler = null;
        }

        sendPostCardInfoForProcessingHandler = new Handler();
        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        String ss;
        ss = String.format(saveActivity.getString(R.string.NWordSetToMemorizedKey),
                iTotalWordChanged);
        Toast.makeText(saveActivity, ss, Toast.LENGTH_LONG).show();
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }
    }

    /**
     * Mirror of clickSetCorrectWordToMemorized: memorized words answered wrong (outcome 0) are set
     * to unmemorized, the subgroup counts stored, the lists rearranged with
     * rearrangeWordsInMemorizeCategory and a new set prepared.
     */
    private void clickSetWrongWordToUnMemorized() {
        int i;
        int j;
        int index;
        SubGroupData subGroup = new SubGroupData();
        int iTotalWordChanged = 0;

        List<Integer> arrayChangedSubGroup = new ArrayList<>();
        for (i = 0; i < m_arrayCorrectStatus.size(); i++) {
            int iCorrectStatus = m_arrayCorrectStatus.get(i);
            if (iCorrectStatus == 0) {   //if answer wrong, move it to unmemorized
                int iMemorizeStatus = m_arraySaveMemorizeStatus.get(i);
                if (iMemorizeStatus == 1) {
                    iTotalWordChanged++;
                    updateMemorizeWordStatus(i, 0);
                    if (m_iContentSource != 3) {
                        int iWordIndex = m_arraySaveRandomWordIndex.get(i);
                        WordData wordData = m_arrayMemorizedWord.get(iWordIndex);
                        int iSubGroup = wordData.get_iSubGroup();
                        index = -1;
                        for (j = 0; j < arrayChangedSubGroup.size(); j++) {
                            if (iSubGroup == arrayChangedSubGroup.get(j)) {
                                index = j;
                                break;
                            }
                        }
                        if (index < 0) {
                            arrayChangedSubGroup.add(iSubGroup);
                        }
                    }
                }
            }
        }

        UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
        for (i = 0; i < arrayChangedSubGroup.size(); i++) {
            int iSubGroup = arrayChangedSubGroup.get(i);
            myDataAccess.getSubGroupMemorizeStatus(iSubGroup, subGroup);
            myDataAccess.setSubGroupMemorizeStatus(iSubGroup, subGroup.get_iKnowCount(),
                    subGroup.get_iDontKnowCount());
        }
        if (arrayChangedSubGroup.size() > 0) {
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = true;
        }
        rearrangeWordsInMemorizeCategory();
        updateQuestionCountInfo();

        btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
        btnTryAgain.setEnabled(false);
        if (sendPostCardInfoForProcessingHandler != null) {
            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
            sendPostCardInfoForProcessingHandler = null;
        }

        sendPostCardInfoForProcessingHandler = new Handler();
        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        String ss;
        ss = String.format(saveActivity.getString(R.string.NWordSetToUnMemorizedKey),
                iTotalWordChanged);
        Toast.makeText(saveActivity, ss, Toast.LENGTH_LONG).show();
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }
    }

    /**
     * Fixes the per-test settings and schedules the first question. Read count: 0 for the user
     * dictionary, the segment choice for translation answers (any button other than the 0 and 1
     * buttons means 2), 0 for word answers by choice, and unchanged for word answers by typing.
     * Keep time for answer marks: 2000 or 4000 ms when typing, 1000 or 2000 ms for choices, the
     * shorter one when m_iAnswerFlashTime is 1.
     */
    private void StartPractice() {
        if (m_iContentSource == 3) {
            m_iReadWordTimes = 0;
        } else {
            if (m_iQuestionType == 0) {
                int iSelectedId = readTimesSegment.getCheckedRadioButtonId();
                if (iSelectedId == R.id.btnReadTimes0) {
                    m_iReadWordTimes = 0;
                } else if (iSelectedId == R.id.btnReadTimes1) {
                    m_iReadWordTimes = 1;
                } else {
                    m_iReadWordTimes = 2;
                }
            } else {
                if (m_iAnswerMethod == 0) {
                    m_iReadWordTimes = 0;
                }
            }
        }
        if (m_iAnswerMethod == 1) {
            if (XYWordUtilities.m_iAnswerFlashTime == 1) {
                minimumTimeToKeepAnswer = 2000;
            } else {
                minimumTimeToKeepAnswer = 4000;
            }
        } else {
            if (XYWordUtilities.m_iAnswerFlashTime == 1) {
                minimumTimeToKeepAnswer = 1000;
            } else {
                minimumTimeToKeepAnswer = 2000;
            }
        }

        // Starts with no outcomes, at the first question and with no correct answers; the pause
        // button shows only when a time limit is set.
        m_arrayCorrectStatus.clear();
        if (m_iAnswerTime > 0) {
            btnPause.setVisibility(View.VISIBLE);
        } else {
            btnPause.setVisibility(View.INVISIBLE);
        }
        m_iCurQuestionIndex = 0;
        m_iAnswerCorrectCount = 0;

        if (delayedStartTimerHandler != null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }
        // delayedStart is posted rather than called so the current click returns first; a pending
        // start is cancelled before the new one is posted.
        delayedStartTimerHandler = new Handler();
        delayedStartTimerHandler.postDelayed(delayedStart, 1);
    }

    /**
     * Stores the time limit from the slider, progress plus 4 seconds, under the key of the current
     * answer method: progress 2 gives 6 seconds saved under "TestAnswerTime" for choices.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        m_iAnswerTime = progress + 4;
        String s = String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey),
                m_iAnswerTime);
        labelReponseTime.setText(s);
        String  sKey;
        if (m_iAnswerMethod == 1) {
            sKey = "TestAnswerTimeTyping";
        } else {
            sKey = "TestAnswerTime";
        }
        SharedPreferences settings;
        settings = getActivity().getSharedPreferences("AppPrefsFile",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(sKey, m_iAnswerTime);
        editor.apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
