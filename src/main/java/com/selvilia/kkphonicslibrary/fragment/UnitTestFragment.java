/*
 * Runs a timed multiple-choice test over the practice items of one subgroup inside a dialog,
 * switching between a settings panel, a question panel and a result panel. onCreateView reads the
 * arguments and saved preferences, loads the memorized and unmemorized item lists, and prepares a
 * random question list; Go posts delayedStart, which shows the first question through setQuestion.
 * Each question arms answerTimeOut, and a tap on an option or the timeout marks the answer and
 * flashes the correct option through four hint timers; the next answerTimeOut run then moves to
 * the next question or to showResult. showResult records the wrong answers and posts a runnable
 * that writes changed memorize states to storage, moves items between the two lists and prepares a
 * fresh question list. All state lives in shared fields, and each Handler field is cancelled and
 * nulled before it is replaced, so at most one callback of each kind is pending.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.PracticeData;
import com.selvilia.kkphonicslibrary.data.PracticeUserData;
import com.selvilia.kkphonicslibrary.data.SubGroupMemorizeStatusData;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is itself the click listener for the settings, option and result buttons and the
 * change listener for the answer-time slider; the read buttons and the two segments use the
 * separate listener fields below.
 */
public class UnitTestFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    final int kMaxMainLayoutWidth = 460;
    final int kMaxMainLayoutHeight = 540;

    final int kTitleBarHeight = 50;
    /**
     * Space in dp that setMainLayoutSize keeps free when it clamps the dialog height to the
     * screen.
     */
    final int kTopOffset = 30;

    int kMaxWordCountToChooseQuestion = 500;
    int kTestRangeSegmentFontSize = 14;
    int kWebContentLeftMargin = 3, kWebContentTopMargin = 5;
    /**
     * Set in onAttach and used for resources, assets and dp conversion everywhere, so it is null
     * only before the fragment is attached.
     */
    Activity saveActivity = null;
    /**
     * Taken from the "Receiver" argument; onStop sends it result code 1 with an empty bundle.
     */
    ResultReceiver resultReceiver;

    /**
     * Dialog body size in dp on pads, set in onCreateView; m_iAdjustedLayoutHeight is the height
     * after setMainLayoutSize clamps it to the screen, and setDialogSize reads that clamped value.
     */
    private int m_iMainLayoutWidth;
    private int m_iMainLayoutHeight;
    private int m_iAdjustedLayoutHeight;

    /**
     * Option label size in dp that getPracticeOptionImage scales the option backgrounds to; the
     * width starts at 400 and is replaced by delayedGetOptionLabelSize.
     */
    int m_iOptionLabelWidth;
    int m_iOptionLabelHeight;
    int wordBackgroundImageWidth;

    LinearLayout mainFrameLayout;

    TextView labelTitle, labelKnowWordInfo, labelPercentage, labelWord, labelReponseTime;
    TextView labelQuestionCount, labelQuestionCountPrompt, labelCurWordCount, labelWord2, labelInstruction;
    TextView labelResultTotalQuestion, labelResultPecentage, labelResultKnowCount, labelResultDontKnowCount;
    Button btn10, btn50, btnGo, btnEnd, btnPause, btnPracticeWrong, btnTryAgain, btnBack;
    Button btnReadQuestion, btnReadOption1, btnReadOption2, btnReadOption3, btnReadOption4;
    TextView txtOption1, txtOption2, txtOption3, txtOption4;
    ImageView imgOption1, imgOption2, imgOption3, imgOption4;
    LinearLayout settingView, practiceView, resultView;
    RelativeLayout layoutOption3, layoutOption4;
    RelativeLayout selectQuestionCountLayout, wordBackgroundImageLayout;

    LinearLayout layoutImageQuestion;
    ImageView imageQuestion;

    SeekBar responseTimeSlider;
    SegmentedRadioGroup testRangeSegment, questionCountSegment;

    int m_iCorrectOptionIndex;          // correct option index for current question (0 - 3) that [which option(1st to 4th) is correct]
    int m_iKnowWordCount, m_iDontKnowWordCount;

    /**
     * Seconds allowed per question; the slider maps progress p to p + 4 and the loaded value is
     * clamped to 4..80, so it never drops below 4.
     */
    int m_iAnswerTime;
    int m_iReadCount = 0;

    /**
     * Each handler is paired with one Runnable below. doClickPause and labelTap1..4 read a null
     * answerTimeTimerHandler as the paused state, which is why every cancel also sets the field to
     * null.
     */
    private Handler delayedStartTimerHandler = null;
    private Handler timerHint1Handler = null;
    private Handler timerHint2Handler = null;
    private Handler timerHint3Handler = null;
    private Handler timerHint4Handler = null;
    private Handler answerTimeTimerHandler = null;
    private Handler sendPostCardInfoForProcessingHandler = null;
    private Handler sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler = null;
    private Handler mDelayedReadHandler = null;

    /**
     * Number of items in the selected range, set by setMinimumAndMaximumQuestionCount; a request
     * larger than this prepares zero questions.
     */
    int m_iAvailableQuestionCount;
    /**
     * Range picked on testRangeSegment: 1 counts both lists, 2 only the memorized list, 3 only the
     * unmemorized list, as updateQuestionCountInfo and setMinimumAndMaximumQuestionCount show.
     */
    int m_iSelectedWordType;
    int m_iPracticeStatus;              // 1, waiting for an answer
                                        // 2, answered, waiting before the next question.
                                        // 3, answer time expired, waiting before the next question.

    int m_iSubgroup, m_iQuestionCountType, m_iQuestionType;
    /**
     * Counts shown on the first and last question-count buttons: the minimum is capped at 10 and
     * the maximum at 100.
     */
    int m_iMinimumQuestionCount, m_iMaximumQuestionCount;
    boolean m_bResumeTestAfterSeeAnalysis;

    List<Integer> m_arrayRandomWordIndex = new ArrayList<>();       // save all words index in a memorize category
    List<Integer> m_arrayMemorizeStatus = new ArrayList<>();        // 0-display random words from unmemorized array, 1-from memorized array
    /**
     * The two lists that m_arrayRandomWordIndex points into; the entry at the same position in
     * m_arrayMemorizeStatus chooses which list.
     */
    List<PracticeData> m_arrayMemorizedPractice = new ArrayList<>();
    List<PracticeData> m_arrayUnMemorizedPractice = new ArrayList<>();

    List<Integer> m_arrayCorrectStatus = new ArrayList<>();         // 0-wrong, 1-correct
    List<Integer> m_arrayWrongPractice = new ArrayList<>();         // list of wrong question item

    /**
     * Copy of the question list taken in showResult and read by
     * rearrangeSentencesInMemorizeCategory.
     */
    List<Integer> m_arraySaveRandomWordIndex = new ArrayList<>();   // save all words index in a test
    List<Integer> m_arraySaveMemorizeStatus = new ArrayList<>();    // 0-display random words from unmemorized array, 1-from memorized array
    /**
     * Audio IDs of the options, in the order shown, filled by prepareAnswerOptions only for type-4
     * tests and read by readOptionAudio by option position.
     */
    List<String> m_arrayOptionAudio = new ArrayList<>();

    int m_iCurQuestionIndex = 0;        // current question index (0 - m_iTotalQuestion - 1);
    int m_iAnswerCorrectCount = 0;      // count of answered question which are correct.
    int m_iTotalQuestion;               // number of questions of a test

    int m_iReadWordTimes;
    /**
     * Milliseconds between flash toggles and how many ticks a flash lasts: 200 ms and 3 ticks when
     * Utilities.m_iAnswerFlashTime is 1, otherwise 300 ms and 5 ticks.
     */
    int m_iTimeIntervalToFlashCorrectAnswer;
    int m_iAnswerFlashTimes;

    int countdown1, countdown2, countdown3, countdown4;         // for flashing a correct answer.
    float minimumTimeToKeepAnswer = 2.5f;                       // 1.0 f if user already set a short time to remember an answer

    /**
     * m_bInitialized stays false during onCreateView so the check() calls made while restoring
     * settings do not save preferences or post a new preparation through the segment listeners.
     */
    boolean m_bInitialized, m_bMemorizedStatusChanged = false;
    /**
     * True while the running test came from clickPracticeWrong; showResult then skips re-preparing
     * a normal question list, and clickTryAgain reloads the content instead.
     */
    boolean m_bTestFromPracticingWrongItem = false;
    /**
     * Set when the subgroup number modulo 100 is 4; such tests show a picture, plain option text
     * and per-option read buttons.
     */
    boolean m_bIsSubgroupType4Test = false;

    String m_sLessonID = "";

    /**
     * A public no-argument constructor is needed so the framework can recreate the fragment; its
     * inputs come from getArguments in onCreateView.
     */
    public UnitTestFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        // The title feature is removed before the view is returned, since a window feature must be
        // requested before content is added to the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCanceledOnTouchOutside(true);         // touch outside the dialog to dismiss the dialog

        if (Utilities.m_bIsPad) {
            view = inflater.inflate(R.layout.unit_test, container, false);
        } else {
            view = inflater.inflate(R.layout.unit_test, container, false);
        }

        // The root view takes focus so that its key listener receives the BACK key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                boolean bBackKey = false;

                // BACK dismisses the dialog and returns true to consume the event; any other key
                // returns false and is handled normally.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    getDialog().dismiss();
                    bBackKey = true;
                }

                return bBackKey;
            }
        } );

        // following code will give the status bar the color of the top bar.
        if (!Utilities.m_bIsPad && (Build.VERSION.SDK_INT >= 21)) {
            // setStatusBarColor exists only from API 21, and it takes effect only while
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is added first.
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        // Without arguments the lesson ID stays empty, the subgroup stays 0 and no receiver is
        // notified in onStop.
        Bundle bundle = getArguments();

        if (bundle != null) {
            m_sLessonID = bundle.getString("LessonID");
            m_iSubgroup = bundle.getInt("Subgroup");

            resultReceiver = bundle.getParcelable("Receiver");

            // For example subgroup 104 or 204 gives remainder 4 and a type-4 test, while 103 does
            // not.
            if ((m_iSubgroup % 100) == 4) {
                m_bIsSubgroupType4Test = true;
            }
        }

        OtekLib mylib = new OtekLib(getActivity());
        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());

        final float density = saveActivity.getResources().getDisplayMetrics().density;
        // The dimension is read in pixels and divided by density to get dp, e.g. 60 px at density
        // 2.0 gives 30 dp.
        int iBackgroundViewTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / density);

        Point mainLayoutSize = new Point();

        mainFrameLayout = (LinearLayout) view.findViewById(R.id.layoutBackground);

        // On pads the body is at most 540 dp wide and 640 dp tall; on phones it takes the screen
        // size less the top margin and the status bar, and mainLayoutSize is then only used to
        // size the result background image.
        if (Utilities.m_bIsPad) {

            if (screenSize.y > screenSize.x) {

                // In portrait, a 600 dp wide screen gives 540 dp and a 480 dp wide screen keeps
                // 480 dp.
                if (screenSize.x >  540) {
                    mainLayoutSize.x = 540;
                } else {
                    mainLayoutSize.x = screenSize.x;
                }

            } else {
                mainLayoutSize.x = 540;
            }

            mainLayoutSize.y = 640;

            m_iMainLayoutWidth = mainLayoutSize.x;
            m_iMainLayoutHeight = mainLayoutSize.y;

            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
            framelp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
            framelp.height = OtekLib.convDpToPx(saveActivity, m_iMainLayoutHeight);
            mainFrameLayout.setLayoutParams(framelp);

        } else {
            mainLayoutSize.x = screenSize.x;
            mainLayoutSize.y = screenSize.y - iBackgroundViewTopMargin - Utilities.m_iStatusBarInDp;
        }

        // Applies the height clamp and the window size for pads; phones use the full-screen theme
        // set in onCreate.
        if (Utilities.m_bIsPad) {
            setMainLayoutSize();
        }

        // The result background is tailored to the body width minus 60 dp and a fixed 250 dp
        // height, with the ratio of the image width to 250 passed as its scale.
        int practiceResultBkGroundHeight = 250;
        Point imageSize = mylib.getImageSize(saveActivity, R.drawable.practice_result_bkground);
        float imageScaleRatio = (float)imageSize.x / practiceResultBkGroundHeight;
        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.practiceResultBackgroundImageLayout);
        Drawable d = mylib.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground, mainLayoutSize.x - 60, practiceResultBkGroundHeight, imageScaleRatio);
        linearlayout.setBackground(d);

        // Default range (both lists) used when no saved word type exists.
        m_iSelectedWordType = 1;

        settingView = (LinearLayout) view.findViewById(R.id.settingView);
        labelTitle = (TextView) view.findViewById(R.id.labelTitle);
        labelKnowWordInfo = (TextView) view.findViewById(R.id.labelKnowWordInfo);
        labelPercentage = (TextView) view.findViewById(R.id.labelPercentage);
        labelReponseTime = (TextView) view.findViewById(R.id.labelReponseTime);
        responseTimeSlider = (SeekBar) view.findViewById(R.id.responseTimeSlider);
        responseTimeSlider.setOnSeekBarChangeListener(this);
        testRangeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(changeTestRange);
        questionCountSegment = (SegmentedRadioGroup) view.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(changeQuestionCount);
        labelQuestionCount = (TextView) view.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt = (TextView) view.findViewById(R.id.labelQuestionCountPrompt);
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
        btnTryAgain = (Button) view.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(this);

        // findViews assigns the question-panel views, including labelInstruction, which is needed
        // just below.
        findViews(view);

        String sInstruction;

        // Type-4 tests pick between two instruction texts by subgroup number, e.g. 204 uses
        // ConsonantInstructionType4Key and 104 uses VowelInstructionType4Key.
        if (m_bIsSubgroupType4Test) {
            if (m_iSubgroup > 104) {
                sInstruction = getString(R.string.ConsonantInstructionType4Key);
            } else {
                sInstruction = getString(R.string.VowelInstructionType4Key);
            }
        } else {
            sInstruction = getString(R.string.InstructionKey);
        }

        labelInstruction.setText(sInstruction);

        // The dialog always opens on the settings panel.
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        selectQuestionCountLayout = (RelativeLayout) view.findViewById(R.id.selectquestionCountLayout);

        // Defaults applied before the saved preferences, which override them only when they parse.
        m_bInitialized = false;
        m_iReadWordTimes = 1;
        m_iQuestionType = 0;
        m_iAnswerTime = 6;
        m_iQuestionCountType = 0;

        // Most settings are stored as strings; an empty string means unset and keeps the default,
        // and a string that does not parse resets that setting to its default.
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);

        String sSetting = settings.getString("UnitTestWordType", "");
        int iValue;

        if (sSetting.length() > 0) {
            try {
                iValue = Integer.parseInt(sSetting);
                m_iSelectedWordType = iValue;
            } catch (NumberFormatException e) {
                m_iSelectedWordType = 1;
            }
        }

        sSetting = settings.getString("TestReadWordTimes", "");

        if (sSetting.length() > 0) {
            try {
                iValue = Integer.parseInt(sSetting);
                m_iReadWordTimes = iValue;
            } catch (NumberFormatException e) {
                m_iReadWordTimes = 1;
            }
        }

        // The answer time is stored as an int and clamped to 4..80 seconds, matching the slider
        // offset of 4.
        m_iAnswerTime = settings.getInt("TestAnswerTime", 6);

        if (m_iAnswerTime < 4) {
            m_iAnswerTime = 4;
        } else if (m_iAnswerTime > 80) {
            m_iAnswerTime = 80;
        }

        sSetting = settings.getString("UnitTestQuestionCount", "");

        if (sSetting.length() > 0) {
            try {
                iValue = Integer.parseInt(sSetting);
                m_iQuestionCountType = iValue;
            } catch (NumberFormatException e) {
                m_iQuestionCountType = 0;
            }
        }

        // A stored segment index beyond the segment's children falls back to the first button.
        if (m_iQuestionCountType >= questionCountSegment.getChildCount()) {
            m_iQuestionCountType = 0;
        }

        sSetting = settings.getString("TestQuestionType", "");

        if (sSetting.length() > 0) {
            try {
                iValue = Integer.parseInt(sSetting);
                m_iQuestionType = iValue;
            } catch (NumberFormatException e) {
                m_iQuestionType = 0;
            }
        }

        // Restores the slider and segments first, because loadPracticeContent reads the checked
        // question-count button.
        DisplaySettingContent();

        // Loads both lists and prepares the first question list while the listeners are still
        // inactive.
        loadPracticeContent(m_iSubgroup);

        // From here on, segment changes save preferences and re-prepare the question list.
        m_bInitialized = true;

        // Shorter and fewer flashes when the shared answer-flash setting is 1.
        if (Utilities.m_iAnswerFlashTime == 1) {
            m_iTimeIntervalToFlashCorrectAnswer = 200;
            m_iAnswerFlashTimes = 3;
        } else {
            m_iTimeIntervalToFlashCorrectAnswer = 300;
            m_iAnswerFlashTimes = 5;
        }

        setListeners();

        // Type-4 tests size the picture area and use labelWord2; other tests use labelWord and
        // hide the picture and the per-option read buttons.
        if (m_bIsSubgroupType4Test) {
            adjustQuestionLayoutSize();
            labelWord.setVisibility(View.INVISIBLE);
            labelWord2.setVisibility(View.VISIBLE);
        } else {
            labelWord.setVisibility(View.VISIBLE);
            labelWord2.setVisibility(View.INVISIBLE);

            layoutImageQuestion.setVisibility(View.GONE);
            btnReadOption1.setVisibility(View.GONE);
            btnReadOption2.setVisibility(View.GONE);
            btnReadOption3.setVisibility(View.GONE);
            btnReadOption4.setVisibility(View.GONE);
        }

        // The option label height in dp comes from a dimension; the width is a placeholder until
        // delayedGetOptionLabelSize runs.
        m_iOptionLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.PracticeOptionLabelHeight) / density);
        m_iOptionLabelWidth = 400;      // will be got with delayedGetOptionLabelSize

        // Posted to run after onCreateView returns; until then getPracticeOptionImage would use
        // the 400 dp placeholder width.
        Handler handler = new Handler();
        handler.postDelayed(delayedGetOptionLabelSize, 10);

        return view;
    }

    /**
     * Gives the picture area the height left after the fixed parts of the question panel, in dp,
     * with a 3:4 width to height ratio, and stretches the word background to match.
     */
    private void adjustQuestionLayoutSize() {

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        final float density = saveActivity.getResources().getDisplayMetrics().density;

        int navigationBarHeight, questionLayoutTopMargin, questionLayoutTotalUsedHeight;
        int optionLayoutTopMargin, optionLayoutHeight, bottomBarLayoutTopMargin, bottomBarLayoutHeight;

        int wordQuestionLayoutHeight;
        int imageLayoutHeight, imageLayoutWidth;

        navigationBarHeight = 50;
        questionLayoutTopMargin = 16;
        wordQuestionLayoutHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.ExerciseQuestionLayoutHeight) / density);
        questionLayoutTotalUsedHeight = 104;
        optionLayoutTopMargin = 15;
        optionLayoutHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.OptionLayoutHeight) / density);
        bottomBarLayoutTopMargin = 40;
        bottomBarLayoutHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.ExerciseBottomBarLayoutHeight) / density);

        // Pads share a fixed 455 dp budget; phones start from the screen height less the status
        // bar and every other fixed part of the panel.
        if (Utilities.m_bIsPad) {
            imageLayoutHeight = 455 - optionLayoutHeight - bottomBarLayoutTopMargin - bottomBarLayoutHeight;
        } else {
            imageLayoutHeight = screenSize.y - Utilities.m_iStatusBarInDp - navigationBarHeight - questionLayoutTopMargin - questionLayoutTotalUsedHeight - optionLayoutTopMargin - optionLayoutHeight - bottomBarLayoutTopMargin - bottomBarLayoutHeight;
        }

        // Integer arithmetic, multiplication first: a height of 320 dp gives a width of 320 * 600
        // / 800 = 240 dp.
        imageLayoutWidth = imageLayoutHeight * 600 / 800;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layoutImageQuestion.getLayoutParams();

        layoutParams.width = OtekLib.convDpToPx(saveActivity, imageLayoutWidth);
        layoutParams.height = OtekLib.convDpToPx(saveActivity, imageLayoutHeight);

        layoutImageQuestion.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams paramsBackground = wordBackgroundImageLayout.getLayoutParams();
        // The background height adds the picture height to the question height and takes off 148
        // dp, e.g. 200 + 320 - 148 = 372 dp.
        paramsBackground.height = OtekLib.convDpToPx(saveActivity, wordQuestionLayoutHeight + imageLayoutHeight - 148);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones show the test full screen with Theme_Black; pads keep the dialog style and are
        // sized by setDialogSize.
        if (!Utilities.m_bIsPad) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }

    /**
     * Measures txtOption1 with unspecified constraints (0 is MeasureSpec.UNSPECIFIED) and scales
     * its aspect ratio to the option height: measured 300 x 60 with a 50 dp height gives 50 * 300
     * / 60 = 250 dp. A zero measured size keeps the previous width.
     */
    private Runnable delayedGetOptionLabelSize = new Runnable() {
        @Override
        public void run() {

            final float density = saveActivity.getResources().getDisplayMetrics().density;
            int labelWidth;
            int labelHeight;

            txtOption1.measure(0,0);

            labelWidth = txtOption1.getMeasuredWidth();
            labelHeight = txtOption1.getMeasuredHeight();

            if ((labelWidth > 0) && (labelHeight > 0)) {
                m_iOptionLabelWidth = m_iOptionLabelHeight * labelWidth / labelHeight;
            }
        }
    };

    /**
     * On pads only, sets the dialog window to the body size plus 24 dp on each axis and centers
     * it; before the window exists the call does nothing.
     */
    private void setDialogSize() {

        if (Utilities.m_bIsPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            display.getMetrics(metrics);

            Point size = new Point();
            display.getSize(size);

            Window window = getDialog().getWindow();
            if (window != null) {

                int offset = 24;

                window.setLayout(OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth + offset), OtekLib.convDpToPx(saveActivity,  m_iAdjustedLayoutHeight + offset));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The dialog window exists by onResume, so the pad size is applied here as well as when
        // the layout size changes.
        setDialogSize();
    }

    /**
     * Stops audio and cancels the pending read, answer timer, preparation, start and flash
     * callbacks before the fragment stops, then tells the receiver the test closed.
     */
    @Override
    public void onStop() {

        Utilities myUtilities = new Utilities();

        stopAudioFunction();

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

        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }

        super.onStop();
    }

    /**
     * Looks up the question-panel views that onCreateView and setListeners depend on; labelTitle
     * is looked up again here with the same ID.
     */
    private void findViews(View view) {

        labelTitle = (TextView) view.findViewById(R.id.labelTitle);
        labelWord = (TextView) view.findViewById(R.id.labelWord);
        labelInstruction = (TextView) view.findViewById(R.id.labelInstruction);
        labelWord2 = (TextView) view.findViewById(R.id.labelWord2);

        btnReadQuestion = (Button) view.findViewById(R.id.btnReadQuestion);
        btnReadOption1 = (Button) view.findViewById(R.id.btnReadOption1);
        btnReadOption2 = (Button) view.findViewById(R.id.btnReadOption2);
        btnReadOption3 = (Button) view.findViewById(R.id.btnReadOption3);
        btnReadOption4 = (Button) view.findViewById(R.id.btnReadOption4);

        layoutOption3 = (RelativeLayout) view.findViewById(R.id.layoutOption3);
        layoutOption4 = (RelativeLayout) view.findViewById(R.id.layoutOption4);

        wordBackgroundImageLayout = (RelativeLayout) view.findViewById(R.id.wordBackgroundImageLayout);
        layoutImageQuestion = (LinearLayout) view.findViewById(R.id.layoutImageQuestion);
        imageQuestion = (ImageView) view.findViewById(R.id.imageQuestion);
    }

    /**
     * Question read button replays the question audio; the four option read buttons pass positions
     * 0 to 3 to readOptionAudio.
     */
    private void setListeners() {

        btnReadQuestion.setOnClickListener(clickRead);
        btnReadOption1.setOnClickListener(clickReadOption1);
        btnReadOption2.setOnClickListener(clickReadOption2);
        btnReadOption3.setOnClickListener(clickReadOption3);
        btnReadOption4.setOnClickListener(clickReadOption4);
    }

    /**
     * Saves the chosen range, recomputes the counts for it and re-prepares the question list; Go
     * stays disabled until donePrepareWordsForPractice runs.
     */
    private RadioGroup.OnCheckedChangeListener changeTestRange = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (m_bInitialized) {
                if (checkedId == R.id.btnAll) {
                    m_iSelectedWordType = 1;
                } else if (checkedId == R.id.btnRecog) {
                    m_iSelectedWordType = 2;
                } else if (checkedId == R.id.btnUnrecog) {
                    m_iSelectedWordType = 3;
                }

                SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
                settings.putString("UnitTestWordType", String.valueOf(m_iSelectedWordType));
                settings.apply();

                btnGo.setEnabled(false);
                setMinimumAndMaximumQuestionCount();

                // Any pending preparation is cancelled first, so quick repeated changes prepare
                // only once, 10 ms after the last change.
                if (sendPostCardInfoForProcessingHandler != null) {
                    sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                    sendPostCardInfoForProcessingHandler = null;
                }
                sendPostCardInfoForProcessingHandler = new Handler();
                sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
            }
        }
    };

    /**
     * Maps the checked button to the saved question-count type (btn10 → 0, btn30 → 1, btn50 → 2,
     * any other → 3), saves it and re-prepares after 10 ms.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionCount = new RadioGroup.OnCheckedChangeListener() {

        @Override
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

                SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
                settings.putString("UnitTestQuestionCount", String.valueOf(m_iQuestionCountType));
                settings.apply();

                if (sendPostCardInfoForProcessingHandler != null) {
                    sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                    sendPostCardInfoForProcessingHandler = null;
                }
                sendPostCardInfoForProcessingHandler = new Handler();
                sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
            }
        }
    };

    /**
     * Maps the three read-times buttons to 0, 1 or 2 and saves the value as a string; other button
     * IDs leave the value unchanged but still save it.
     */
    private RadioGroup.OnCheckedChangeListener changeReadTimesValue = new RadioGroup.OnCheckedChangeListener() {

        @Override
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
                    SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
                    settings.putString("TestReadWordTimes", String.valueOf(m_iReadWordTimes));
                    settings.apply();
                }
            }
        }
    };

    /**
     * Puts the loaded settings on the controls: answer time 6 gives slider progress 2. A word type
     * or question-count type outside the listed values leaves that segment unchanged.
     */
    protected void DisplaySettingContent() {

        responseTimeSlider.setProgress(m_iAnswerTime - 4);

        String s2 = String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
        labelReponseTime.setText(s2);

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
     * Sets the title letter from the subgroup number (101 → A, 102 → B, 103 → C, 104 → D, any
     * other remainder gives no letter), loads both lists, updates the counts and prepares a
     * question list of the size the settings ask for.
     */
    private void loadPracticeContent(int iSubgroup) {

        String s = "";
        String sTitle;

        Utilities myUtilities = new Utilities();

        int index = iSubgroup % 100;

        switch (index) {
            case 1:
                s = "A";
                break;
            case 2:
                s = "B";
                break;
            case 3:
                s = "C";
                break;
            case 4:
                s = "D";
                break;
            default:
                break;
        }

        String format = getString(R.string.QuestionGroupKey);
        sTitle = String.format("%s %s", format, s);

        labelTitle.setText(sTitle);
        int iSelectedIndex;

        myUtilities.loadWordArrayForLessonContent(saveActivity, m_iSubgroup, m_arrayMemorizedPractice, m_arrayUnMemorizedPractice);

        updateQuestionCountInfo();

        int iQuestionCount;

        // When the fixed count label is shown (30 or fewer available items), every available item
        // is used; otherwise the checked button selects the minimum, 30 or the maximum.
        if (labelQuestionCount.getVisibility() != View.VISIBLE) {
            iSelectedIndex = questionCountSegment.getCheckedRadioButtonId();

            if (iSelectedIndex == R.id.btn10) {
                iQuestionCount = m_iMinimumQuestionCount;
            } else if (iSelectedIndex == R.id.btn30) {
                iQuestionCount = 30;
            } else {
                iQuestionCount = m_iMaximumQuestionCount;
            }
        } else {
            iQuestionCount = m_iAvailableQuestionCount;
        }

        // A request above the available count prepares nothing, and Go is then disabled.
        if (iQuestionCount <= m_iAvailableQuestionCount) {
            m_iTotalQuestion = myUtilities.prepareSentencesForPractice(saveActivity, m_iSelectedWordType, m_arrayMemorizedPractice, m_arrayUnMemorizedPractice, m_arrayRandomWordIndex, m_arrayMemorizeStatus, iQuestionCount);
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
     * Shows the totals and memorized percentage, e.g. 12 memorized and 28 not gives 40 items and
     * 30.0%, then sets the question count for the range, capped at 30, before the selector limits
     * are refreshed.
     */
    private void updateQuestionCountInfo() {

        float fPercentage;
        String sPercentage;
        String format, sInfo, text;

        m_iKnowWordCount = m_arrayMemorizedPractice.size();
        m_iDontKnowWordCount = m_arrayUnMemorizedPractice.size();

        fPercentage = (float)(m_iKnowWordCount * 100) / (m_iKnowWordCount + m_iDontKnowWordCount);

        sPercentage = String.format(Locale.getDefault(), "%.1f%%", fPercentage);

        format = saveActivity.getString(R.string.WordMemorizeInfoKey);
        sInfo = String.format(format, m_iKnowWordCount + m_iDontKnowWordCount, m_iKnowWordCount, m_iDontKnowWordCount);

        labelKnowWordInfo.setText(sInfo);

        format = saveActivity.getString(R.string.PercentageInfoKey);
        text = String.format(format, sPercentage);

        labelPercentage.setText(text);

        // Word type 1 counts both lists, 2 only memorized and 3 only unmemorized; any other value
        // keeps the previous total.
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
            default:
                break;
        }

        // Limit the question to 30.
        if (m_iTotalQuestion > 30) {
            m_iTotalQuestion = 30;
        }

        format = saveActivity.getString(R.string.TestQuestionCountKey);
        sInfo = String.format(format, m_iTotalQuestion);

        labelQuestionCount.setText(sInfo);

        setMinimumAndMaximumQuestionCount();
    }
    /**
     * Sets the available, minimum and maximum counts for the range. With 20 available, the label
     * shows 20 and the selector is hidden; with 45 the buttons read 10 and 45; with 150 they read
     * 10 and 100.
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
            default:
                break;
        }

        if (m_iMinimumQuestionCount > 10) {
            m_iMinimumQuestionCount = 10;
        }

        // Up to 30 available questions are shown as a fixed count, otherwise the count can be chosen.
        if (m_iAvailableQuestionCount <= 30) {
            String format = saveActivity.getString(R.string.TestQuestionCountKey);
            String sInfo = String.format(format, m_iAvailableQuestionCount);
            labelQuestionCount.setText(sInfo);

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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Stored for later resource and asset access, since every method below reads saveActivity.
        saveActivity = activity;
    }

    /**
     * Cancels a pending delayed read before stopping audio, so a queued playAudio cannot start the
     * sound again right after the stop.
     */
    private void stopAudioFunction() {

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        Utilities.stopAudio();
    }

    /**
     * Tailors an option background to the option label size in dp; the scale passed is the image
     * height over the label height, e.g. a 100 px tall image and a 50 dp label give 2.0.
     */
    private Drawable getPracticeOptionImage(int iResId) {

        OtekLib myLib = new OtekLib(saveActivity);
        Drawable d;

        Point imageSize = myLib.getImageSize(saveActivity, iResId);

        float imageScaleRatio = (float)imageSize.y / m_iOptionLabelHeight;

        d = myLib.getTailoredDrawable(saveActivity, iResId, m_iOptionLabelWidth, m_iOptionLabelHeight, imageScaleRatio);

        return d;
    }

    /**
     * Shows the question at m_iCurQuestionIndex: clears marks and timers from the previous
     * question, fills the word, picture and shuffled options, starts the audio and arms the answer
     * timer.
     */
    private void setQuestion() {

        String s;
        PracticeData practiceData;

        stopAudioFunction();

        final Utilities myUtilities = new Utilities();
        List<String> arrayOption = new ArrayList<>();
        List<Integer> arrayOptionIndex = new ArrayList<>();

        // Timers left from the previous question are cancelled so their flashes and timeout cannot
        // act on the new one.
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

        // The result marks are hidden and every option gets the unselected background again.
        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);

        Drawable d = getPracticeOptionImage(R.drawable.practice_option_bkground);
        txtOption1.setBackground(d);
        txtOption2.setBackground(d);
        txtOption3.setBackground(d);
        txtOption4.setBackground(d);

        // The item comes from the list chosen by the memorize status at this position.
        practiceData = getPracticeDataInRandomIndexArray(m_iCurQuestionIndex);

        if (m_bIsSubgroupType4Test) {
            myUtilities.setUnderlinedTextToLabel(labelWord2, practiceData.sDialog);
        } else {
            myUtilities.setUnderlinedTextToLabel(labelWord, practiceData.sDialog);
        }

        // The counter reads current position over total, e.g. "3/10" for the third of ten
        // questions.
        s = (m_iCurQuestionIndex + 1) + "/" + m_arrayRandomWordIndex.size();
        labelCurWordCount.setText(s);

        OtekLib myLib = new OtekLib(saveActivity);

        if (m_bIsSubgroupType4Test) {

            try {

                // The picture is read from assets/other-images/<sPictureID>.jpg; if opening it
                // fails, the previous picture stays shown.
                String sImageFile = String.format("other-images/%s.jpg", practiceData.sPictureID);

                InputStream is = saveActivity.getAssets().open(sImageFile);
                Bitmap originalImage = BitmapFactory.decodeStream(is, null, myLib.getBitmapOptions(1));
                Drawable image = new BitmapDrawable(saveActivity.getResources(), originalImage);
                imageQuestion.setImageDrawable(image);

            } catch (IOException e) {
            }
        }

        txtOption1.setText("");
        txtOption2.setText("");
        txtOption3.setText("");
        txtOption4.setText("");

        // Only type-4 tests collect the option audio IDs, so m_arrayOptionAudio is filled only for
        // them.
        if (m_bIsSubgroupType4Test) {
            m_iCorrectOptionIndex = myUtilities.prepareAnswerOptions(saveActivity, practiceData, arrayOption, arrayOptionIndex, m_arrayOptionAudio);
        } else {
            m_iCorrectOptionIndex = myUtilities.prepareAnswerOptions(saveActivity, practiceData, arrayOption, arrayOptionIndex, null);
        }

        // The option order is kept on the item as indexes joined by "||", e.g. "2||0||3||1";
        // showResult copies it into the user data of wrong answers.
        practiceData.sRandomizedOptionIndexes = "";

        for (int i = 0; i < arrayOption.size(); i++) {

            if (i > 0) {
                practiceData.sRandomizedOptionIndexes += "||";
            }

            s = String.format("%d", arrayOptionIndex.get(i));
            practiceData.sRandomizedOptionIndexes += s;

            String sOption = arrayOption.get(i);

            // Type-4 options show the plain text after the number, other tests wrap it in
            // brackets, e.g. "1.  [ cat ]".
            switch (i) {

                case 0:

                    if (m_bIsSubgroupType4Test) {
                        s = String.format("1.  %s", sOption);
                    } else {
                        s = String.format("1.  [ %s ]", sOption);
                    }

                    myUtilities.setUnderlinedTextToLabel(txtOption1, s);
                    break;
                case 1:

                    if (m_bIsSubgroupType4Test) {
                        s = String.format("2.  %s", sOption);
                    } else {
                        s = String.format("2.  [ %s ]", sOption);
                    }
                    myUtilities.setUnderlinedTextToLabel(txtOption2, s);
                    break;
                case 2:

                    if (m_bIsSubgroupType4Test) {
                        s = String.format("3.  %s", sOption);
                    } else {
                        s = String.format("3.  [ %s ]", sOption);
                    }
                    myUtilities.setUnderlinedTextToLabel(txtOption3, s);
                    break;
                case 3:

                    if (m_bIsSubgroupType4Test) {
                        s = String.format("4.  %s", sOption);
                    } else {
                        s = String.format("4.  [ %s ]", sOption);
                    }
                    myUtilities.setUnderlinedTextToLabel(txtOption4, s);
                    break;
            }
        }

        // Options 3 and 4 are hidden when fewer than four options exist. They are shown again
        // first, so each question starts with all four.
        layoutOption3.setVisibility(View.VISIBLE);
        layoutOption4.setVisibility(View.VISIBLE);
        if (arrayOption.size() < 4) {
            layoutOption4.setVisibility(View.INVISIBLE);

            if (arrayOption.size() < 3) {
                layoutOption3.setVisibility(View.INVISIBLE);
            }
        }

        arrayOption.clear();

        practiceData.iRandomizedAnswer = m_iCorrectOptionIndex + 1;        // 1, 2, 3(for option3), 4(for option4)
        practiceData.iMyAnswer = 0;                                        // initialize it to 0

        // Status 1 lets the option labels accept a tap.
        m_iPracticeStatus = 1;

        // The question audio file is prepared now and played 100 ms later through delayedRead.
        readAndSetVoiceFile(practiceData.sAudioID);

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, 100);

        // The timeout is scheduled in milliseconds, e.g. 6 seconds posts answerTimeOut after 6000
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
     * Writes the voice data for the ID to a file and hands that file to Utilities: a file type of
     * 0 means AAC, any other value MP3. Returns the full path under Utilities.FILE_PATH.
     */
    private String readAndSetVoiceFile(String sVoiceID) {

        int iFileType;
        String sSaveFileName;

        DataAccess dbAccess = new DataAccess(saveActivity);

        iFileType = dbAccess.getVoiceData(sVoiceID, "word_audio_file.aac", "word_audio_file.mp3");

        if (iFileType == 0) {
            Utilities.setVoiceFile(saveActivity, "word_audio_file.aac", true);
            sSaveFileName = Utilities.FILE_PATH + "word_audio_file.aac";
        } else {
            Utilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true);
            sSaveFileName = Utilities.FILE_PATH + "word_audio_file.mp3";
        }

        return sSaveFileName;
    }

    // called when the test has ended or has been stopped.
    private void showResult() {

        // Ends the question flow, stops every timer, records the wrong answers, fills the result
        // panel and posts the memorize-status update.
        PracticeData practiceData;
        PracticeUserData userData;
        float percentage;
        int currentType, iRandomIndex;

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

        // Utilities.m_arrayUserData is shared static state, rebuilt here to hold only the wrong
        // answers of this test.
        Utilities.m_arrayUserData.clear();
        m_arrayWrongPractice.clear();

        // save user answer of wrong questions into Utilities.m_arrayUserData
        for (int i = 0; i < m_arrayCorrectStatus.size(); i++) {

            // Only questions that got a status are looked at, so questions never reached after an
            // early stop are not counted as wrong here.
            if (m_arrayCorrectStatus.get(i) != 1) {      // wrong answer

                // Memorize status 1 means the item sits in the memorized list; any other value
                // means the unmemorized list.
                currentType = m_arrayMemorizeStatus.get(i);
                iRandomIndex = m_arrayRandomWordIndex.get(i);

                if (currentType == 1) {
                    practiceData = m_arrayMemorizedPractice.get(iRandomIndex);
                } else {
                    practiceData = m_arrayUnMemorizedPractice.get(iRandomIndex);
                }

                m_arrayWrongPractice.add(practiceData.iPracticeNumber);

                userData = new PracticeUserData();
                userData.sRandomizedOptionIndexes = practiceData.sRandomizedOptionIndexes;
                userData.iRandomizedAnswer = practiceData.iRandomizedAnswer;
                userData.iMyAnswer = practiceData.iMyAnswer;

                Utilities.m_arrayUserData.add(userData);
            }
        }

        labelResultTotalQuestion.setText(String.valueOf(m_arrayRandomWordIndex.size()));

        // The percentage uses all questions, including unanswered ones, e.g. 7 correct of 10 gives
        // 70.0%; the don't-know count is total minus correct, so unanswered questions count there.
        percentage = (float)(m_iAnswerCorrectCount * 100) / m_arrayRandomWordIndex.size();

        labelResultPecentage.setText(String.format("%.1f%%", percentage));
        labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));
        labelResultDontKnowCount.setText(String.valueOf(m_arrayRandomWordIndex.size() - m_iAnswerCorrectCount));

        // The question list and statuses are copied so rearrangeSentencesInMemorizeCategory can
        // match results to item positions.
        m_arraySaveRandomWordIndex.clear();
        m_arraySaveMemorizeStatus.clear();

        for (int i = 0; i < m_arrayRandomWordIndex.size(); i++) {
            m_arraySaveRandomWordIndex.add(m_arrayRandomWordIndex.get(i));
            m_arraySaveMemorizeStatus.add(m_arrayMemorizeStatus.get(i));
        }

        // The memorize-status update runs 10 ms later, replacing any pending one.
        if (sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler != null) {
            sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler.removeCallbacks(sendPostCardInfoForUpdatingMemorizeStatusOfSentence);
            sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler = null;
        }

        sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler = new Handler();
        sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler.postDelayed(sendPostCardInfoForUpdatingMemorizeStatusOfSentence, 10);

        // After a normal test a new question list is prepared at once, and Try Again stays
        // disabled until donePrepareWordsForPractice; after a practice-wrong test, clickTryAgain
        // reloads instead.
        if (!m_bTestFromPracticingWrongItem) {
            btnTryAgain.setEnabled(false);

            if (sendPostCardInfoForProcessingHandler != null) {
                sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                sendPostCardInfoForProcessingHandler = null;
            }

            sendPostCardInfoForProcessingHandler = new Handler();
            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        }

        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        // Practice Wrong is enabled only when at least one wrong item was recorded.
        if (m_arrayWrongPractice.size() > 0) {
            btnPracticeWrong.setEnabled(true);
        } else {
            btnPracticeWrong.setEnabled(false);
        }
    }

    /**
     * Runs after a question list is prepared: shows the count, re-enables Try Again, and enables
     * Go and Practice Wrong only when they have something to use.
     */
    protected void donePrepareWordsForPractice() {

        String format = saveActivity.getString(R.string.TestQuestionCountKey);
        String sInfo = String.format(format, m_iTotalQuestion);
        labelQuestionCount.setText(sInfo);

        btnTryAgain.setEnabled(true);

        if (m_iTotalQuestion > 0) {
            btnGo.setEnabled(true);
        } else {
            btnGo.setEnabled(false);
        }

        if (m_arrayWrongPractice.size() > 0) {
            btnPracticeWrong.setEnabled(true);
        } else {
            btnPracticeWrong.setEnabled(false);
        }
    }

    /**
     * After stored statuses and lists change, the counts are refreshed and a new question list is
     * prepared on the updated lists.
     */
    private void doneUpdatingSentenceMemorizeStatus() {

        updateQuestionCountInfo();

        if (sendPostCardInfoForProcessingHandler != null) {
            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
            sendPostCardInfoForProcessingHandler = null;
        }

        sendPostCardInfoForProcessingHandler = new Handler();
        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
    }

    /**
     * Dispatches clicks from the settings, option, control and result buttons by view ID; other
     * IDs are ignored.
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
        } else if (id == R.id.btnBack) {
            clickBack();
        }
    }

    /**
     * Chooses the question count the same way loadPracticeContent does and prepares a new random
     * question list, or none when the request exceeds the available items.
     */
    private Runnable sendPostCardInfoForProcessing = new Runnable() {
        @Override
        public void run() {

            int iSelectedIndex, iTotalQuestion;

            if (labelQuestionCount.getVisibility() != View.VISIBLE) {
                iSelectedIndex = questionCountSegment.getCheckedRadioButtonId();

                if (iSelectedIndex == R.id.btn10) {
                    iTotalQuestion = m_iMinimumQuestionCount;
                } else if (iSelectedIndex == R.id.btn30) {
                    iTotalQuestion = 30;
                } else {
                    iTotalQuestion = m_iMaximumQuestionCount;
                }
            } else {
                iTotalQuestion = m_iAvailableQuestionCount;
            }

            if (iTotalQuestion <= m_iAvailableQuestionCount) {
                Utilities myUtilities = new Utilities();

                m_iTotalQuestion = myUtilities.prepareSentencesForPractice(saveActivity, m_iSelectedWordType, m_arrayMemorizedPractice, m_arrayUnMemorizedPractice, m_arrayRandomWordIndex, m_arrayMemorizeStatus, iTotalQuestion);
            } else {
                m_iTotalQuestion = 0;
            }

            donePrepareWordsForPractice();
        }
    };

    /**
     * Compares each answered question's result with its memorize status and writes the differences
     * to storage: a correct answer on an unmemorized item marks it memorized, a wrong answer on a
     * memorized item marks it unmemorized.
     */
    private Runnable sendPostCardInfoForUpdatingMemorizeStatusOfSentence = new Runnable() {
        @Override
        public void run() {

            List<Integer> arrayChangedSubGroup = new ArrayList<>();
            int iSubCategory, iWordIndex, iCurMemorizeStatus, iCorrectStatus;
            String sIDListToSetMemorized = "", sIDListToSetUnmemorized = "";
            PracticeData practiceData;

            for (int i = 0; i < m_arrayCorrectStatus.size(); i++) {

                iCorrectStatus = m_arrayCorrectStatus.get(i);
                iCurMemorizeStatus = m_arrayMemorizeStatus.get(i);

                // Matching values (correct and already memorized, or wrong and already
                // unmemorized) need no change.
                if (iCorrectStatus != iCurMemorizeStatus) {

                    if (iCorrectStatus == 1) {      // change unknow to Know (memorized)
                        if (sIDListToSetMemorized.length() > 0) {
                            sIDListToSetMemorized += ";";
                        }

                        iWordIndex = m_arrayRandomWordIndex.get(i);

                        // change memorize status of practice item from unmemorized to memorized

                        practiceData = m_arrayUnMemorizedPractice.get(iWordIndex);

                        // Each changed item adds "number^subcategory", joined by ";", e.g.
                        // "12^3;15^3".
                        String ss = String.format("%d^%d", practiceData.iPracticeNumber, practiceData.iSubCategory);
                        sIDListToSetMemorized += ss;

                        int iIndex;
                        // Each subcategory is added once, so its counts are recomputed only once
                        // below.
                        for (iIndex = 0; iIndex < arrayChangedSubGroup.size(); iIndex++) {
                            if (practiceData.iSubCategory == arrayChangedSubGroup.get(iIndex)) {
                                break;
                            }
                        }

                        if (iIndex >= arrayChangedSubGroup.size()) {
                            arrayChangedSubGroup.add(practiceData.iSubCategory);
                        }

                    } else {
                        if (sIDListToSetUnmemorized.length() > 0) {
                            sIDListToSetUnmemorized += ";";
                        }

                        iWordIndex = m_arrayRandomWordIndex.get(i);

                        // change memorize status of practice item from memorized to unmemorized

                        practiceData = m_arrayMemorizedPractice.get(iWordIndex);

                        String ss = String.format("%d^%d", practiceData.iPracticeNumber, practiceData.iSubCategory);
                        sIDListToSetUnmemorized += ss;

                        int iIndex;
                        for (iIndex = 0; iIndex < arrayChangedSubGroup.size(); iIndex++) {
                            if (practiceData.iSubCategory == arrayChangedSubGroup.get(iIndex)) {
                                break;
                            }
                        }

                        if (iIndex >= arrayChangedSubGroup.size()) {
                            arrayChangedSubGroup.add(practiceData.iSubCategory);
                        }
                    }
                }
            }

            // Both ID lists are written even when empty, one with status 1 and one with status 0.
            UserDataAccess myDataAccess = new UserDataAccess(saveActivity);

            // ID1^SubGroup1;ID2^Subgroup2;.. format
            myDataAccess.updateMemorizeStatusOfPractice(m_sLessonID, m_iSubgroup, sIDListToSetMemorized, 1);

            myDataAccess.updateMemorizeStatusOfPractice(m_sLessonID, m_iSubgroup, sIDListToSetUnmemorized, 0);

            SubGroupMemorizeStatusData memorizeStatusData = new SubGroupMemorizeStatusData();

            // For each touched subcategory, the know and don't-know counts are read and stored
            // again under this lesson.
            for (int i = 0; i < arrayChangedSubGroup.size(); i++) {
                iSubCategory = arrayChangedSubGroup.get(i);

                myDataAccess.getSubgroupMemorizeStatus(iSubCategory, memorizeStatusData);
                myDataAccess.setSubgroupMemorizeStatus(m_sLessonID, iSubCategory, memorizeStatusData.get_iKnowCount(), memorizeStatusData.get_iDontKnowCount());
            }

            // The in-memory lists are changed only after storage is updated, and the refresh that
            // follows rebuilds counts and questions from them.
            rearrangeSentencesInMemorizeCategory();

            doneUpdatingSentenceMemorizeStatus();
        }
    };

    /**
     * Fills the first question before switching from the settings panel to the question panel.
     */
    private Runnable delayedStart = new Runnable() {
        @Override
        public void run() {

            setQuestion();

            settingView.setVisibility(View.GONE);
            practiceView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        }
    };

    /**
     * Toggles the option 1 mark every flash interval until countdown1 reaches 0, then leaves it
     * shown. With 3 ticks and the mark shown: hidden at 2, shown at 1, shown and stopped at 0.
     */
    private Runnable handleTimerHint1 = new Runnable() {
        @Override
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
     * Same flash cycle as option 1 for the option 2 mark.
     */
    private Runnable handleTimerHint2 = new Runnable() {
        @Override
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
     * Same flash cycle as option 1 for the option 3 mark.
     */
    private Runnable handleTimerHint3 = new Runnable() {
        @Override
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
     * Same flash cycle as option 1 for the option 4 mark.
     */
    private Runnable handleTimerHint4 = new Runnable() {
        @Override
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
     * Two-step timer for the current question: when the question is still open, the first run
     * records a wrong answer, flashes the hint on the correct option and waits 2 more seconds; a
     * run in status 2 or 3 moves to the next question, or to showResult after the last one.
     */
    private Runnable answerTimeOut = new Runnable() {
        @Override
        public void run() {

            Utilities.stopAudio();

            switch (m_iPracticeStatus) {

                case 1:     /// answer time has expired, waiting for user's answer, simulate it as a wrong answer with no choice
                    // A status is added only if none exists yet for this question, keeping one
                    // entry per question.
                    if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
                        m_arrayCorrectStatus.add(0);
                    }
                    setCorrectOption(2);

                    break;
                default:
                    break;

            }

            // Status 1 becomes 3 and the same handler reposts this runnable after 2000 ms; after a
            // tap, status is already 2 and the run goes straight to the next step.
            if (m_iPracticeStatus == 1) {

                m_iPracticeStatus = 3;
                answerTimeTimerHandler.postDelayed(this, 2000);
            } else if (m_iCurQuestionIndex >= (m_arrayRandomWordIndex.size() - 1)) {    // it is already the last question, end test
                showResult();
            } else {

                m_iCurQuestionIndex++ ;
                setQuestion();
            }

        }
    };

    /**
     * Plays the file most recently set through readAndSetVoiceFile.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {

            Utilities.playAudio();
        }
    };

    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

        }
    };

    /**
     * Marks the correct option with icon type 1 (correct) or 2 (hint) and starts its flash; an
     * index outside 0..3 marks nothing.
     */
    void setCorrectOption(int iIconType) {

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

    /**
     * Shows the chosen icon on option 1, sets its flash count and restarts its flash timer from
     * the first interval.
     */
    void setCorrectOption1(int iIconType)   {       // iIconType, 1-correct_option, 2-hint_option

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
     * Same as setCorrectOption1 for option 2.
     */
    void setCorrectOption2(int iIconType)  {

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
     * Same as setCorrectOption1 for option 3.
     */
    void setCorrectOption3(int iIconType)  {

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
     * Same as setCorrectOption1 for option 4.
     */
    void setCorrectOption4(int iIconType)  {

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
     * Resolves a question position to its item: a nonzero memorize status reads the memorized
     * list, zero the unmemorized list. The returned item is the one stored in the list, so answer
     * fields set on it stay there.
     */
    PracticeData getPracticeDataInRandomIndexArray(int iQuestionIndex) {

        int currentType, iRandomIndex;
        PracticeData practiceData;

        iRandomIndex = m_arrayRandomWordIndex.get(iQuestionIndex);
        currentType = m_arrayMemorizeStatus.get(iQuestionIndex);

        if (currentType != 0) {
            practiceData = m_arrayMemorizedPractice.get(iRandomIndex);
        } else {
            practiceData = m_arrayUnMemorizedPractice.get(iRandomIndex);
        }

        return practiceData;
    }

    private View.OnClickListener clickReset = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }

    };

    /**
     * Replays the current question's audio after cancelling any playback, with a 50 ms delay
     * before playing.
     */
    private View.OnClickListener clickRead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PracticeData practiceData;

            stopAudioFunction();

            practiceData = getPracticeDataInRandomIndexArray(m_iCurQuestionIndex);

            readAndSetVoiceFile(practiceData.sAudioID);

            if (mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }

            mDelayedReadHandler = new Handler();
            mDelayedReadHandler.postDelayed(delayedRead, 50);
        }
    };

    /**
     * Reads option 1's audio.
     */
    private View.OnClickListener clickReadOption1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            readOptionAudio(0);
        }
    };

    /**
     * Reads option 2's audio.
     */
    private View.OnClickListener clickReadOption2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            readOptionAudio(1);
        }
    };

    /**
     * Reads option 3's audio.
     */
    private View.OnClickListener clickReadOption3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            readOptionAudio(2);
        }
    };

    /**
     * Reads option 4's audio.
     */
    private View.OnClickListener clickReadOption4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            readOptionAudio(3);
        }
    };

    /**
     * Plays the audio of the option at this position; it relies on m_arrayOptionAudio, which only
     * type-4 questions fill, and only those show the read buttons.
     */
    private void readOptionAudio(int iOptionIndex) {

        stopAudioFunction();

        String sAudioID = m_arrayOptionAudio.get(iOptionIndex);
        readAndSetVoiceFile(sAudioID);

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, 50);
    }

    /**
     * After a practice-wrong test the content is reloaded to rebuild a normal question list; after
     * a normal test, showResult has already prepared one.
     */
    private void clickTryAgain() {

        if (m_bTestFromPracticingWrongItem) {
            loadPracticeContent(m_iSubgroup);
        }

        resultView.setVisibility(View.GONE);
        settingView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the dialog; onStop then cancels the timers and notifies the receiver.
     */
    protected void clickBack() {

        getDialog().dismiss();
    }

    /**
     * A test started from Go is a normal test, so showResult will prepare the next list.
     */
    protected void clickGo() {
        m_bTestFromPracticingWrongItem = false;

        StartPractice();
    }

    /**
     * Ends the test early: cancels the pending read and timeout, stops audio, resets the pause
     * label and shows the results so far.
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

        Utilities.stopAudio();
        btnPause.setText(saveActivity.getString(R.string.PauseKey));

        showResult();
    }

    /**
     * Toggles pause. A pending timeout is cancelled and the button shows Resume; with none
     * pending, the timer is re-armed with 2500 ms after an answer or timeout, or the full answer
     * time while waiting (6 s gives 6000 ms), and the button shows Pause.
     */
    private void doClickPause() {

        String sText;
        float waitTime;

        if (answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
            sText = saveActivity.getString(R.string.ResumeKey);
        } else {

            switch (m_iPracticeStatus) {

                case  2:
                case  3:
                    waitTime = 2500;
                    break;
                default:
                    waitTime = m_iAnswerTime * 1000.0f;
                    break;
            }

            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, (long)waitTime);

            sText = saveActivity.getString(R.string.PauseKey);
        }

        btnPause.setText(sText);
    }

    protected void clickPause() {

        doClickPause();
    }

    /**
     * Handles a tap on option 1 while the question is open: marks it selected, resumes if paused,
     * arms a 2500 ms wait before the next question, stores answer 1, and shows either a flashing
     * correct mark on it or a wrong mark on it and a flashing correct mark on the right option.
     */
    protected void labelTap1() {

        PracticeData practiceData;
        Drawable d;

        if (m_iPracticeStatus != 2 && m_iPracticeStatus != 3) {

            d = getPracticeOptionImage(R.drawable.practice_option_bkground_selected);
            txtOption1.setBackground(d);

            // When paused, clickPause first resumes so the pause label returns to Pause; the timer
            // it posts is replaced just below.
            if (answerTimeTimerHandler == null) {
                clickPause();
            }

            if (m_iAnswerTime > 0) {

                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }

                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
            }

            m_iPracticeStatus = 2;

            practiceData = getPracticeDataInRandomIndexArray(m_iCurQuestionIndex);
            practiceData.iMyAnswer = 1;

            if (m_iCorrectOptionIndex == 0) {

                m_iAnswerCorrectCount++;

                setCorrectOption1(1);

                // Only the first result for a question is recorded.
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
     * Same as labelTap1 for option 2, stored as answer 2 and correct when the correct index is 1.
     */
    protected void labelTap2() {

        PracticeData practiceData;
        Drawable d;

        if (m_iPracticeStatus != 2 && m_iPracticeStatus != 3) {

            d = getPracticeOptionImage(R.drawable.practice_option_bkground_selected);
            txtOption2.setBackground(d);

            if (answerTimeTimerHandler == null) {
                clickPause();
            }

            if (m_iAnswerTime > 0) {

                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
            }

            m_iPracticeStatus = 2;

            practiceData = getPracticeDataInRandomIndexArray(m_iCurQuestionIndex);
            practiceData.iMyAnswer = 2;

            if (m_iCorrectOptionIndex == 1) {

                m_iAnswerCorrectCount++;

                setCorrectOption2(1);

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
     * Same as labelTap1 for option 3, stored as answer 3 and correct when the correct index is 2.
     */
    protected void labelTap3()  {

        PracticeData practiceData;
        Drawable d;

        if (m_iPracticeStatus != 2 && m_iPracticeStatus != 3) {

            d = getPracticeOptionImage(R.drawable.practice_option_bkground_selected);
            txtOption3.setBackground(d);

            if (answerTimeTimerHandler == null) {
                clickPause();
            }

            if (m_iAnswerTime > 0) {

                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
            }

            m_iPracticeStatus = 2;

            practiceData = getPracticeDataInRandomIndexArray(m_iCurQuestionIndex);
            practiceData.iMyAnswer = 3;

            if (m_iCorrectOptionIndex == 2) {

                m_iAnswerCorrectCount++;

                setCorrectOption3(1);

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
     * Same as labelTap1 for option 4, stored as answer 4 and correct when the correct index is 3.
     */
    protected void labelTap4() {

        PracticeData practiceData;
        Drawable d;

        if (m_iPracticeStatus != 2 && m_iPracticeStatus != 3) {

            d = getPracticeOptionImage(R.drawable.practice_option_bkground_selected);
            txtOption4.setBackground(d);

            if (answerTimeTimerHandler == null) {
                clickPause();
            }

            if (m_iAnswerTime > 0) {

                if (answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
            }

            m_iPracticeStatus = 2;

            practiceData = getPracticeDataInRandomIndexArray(m_iCurQuestionIndex);
            practiceData.iMyAnswer = 4;

            if (m_iCorrectOptionIndex == 3) {

                m_iAnswerCorrectCount++;

                setCorrectOption4(1);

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
     * Returns to the settings panel.
     */
    protected void clickFinish() {

        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Builds a test from the wrong items of the last test: copies each wrong item found by
     * practice number in the unmemorized list, prepares a random order over the copies as type 3,
     * then maps each entry back to its position in m_arrayUnMemorizedPractice.
     */
    protected void clickPracticeWrong() {

        Utilities myUtilities = new Utilities();

        List<PracticeData> arrayMemorizedWord = new ArrayList<>();
        List<PracticeData> arrayUnMemorizedWord = new ArrayList<>();

        int iWordIndex2, iTotalWrongWords;

        for (int i = 0; i < m_arrayWrongPractice.size(); i++) {

            int iQuestionNumber = m_arrayWrongPractice.get(i);

            PracticeData p;

            for (int j = 0; j < m_arrayUnMemorizedPractice.size(); j++) {

                p = m_arrayUnMemorizedPractice.get(j);

                if (p.iPracticeNumber == iQuestionNumber) {
                    PracticeData practiceData = new PracticeData();
                    practiceData.duplicateFromPracticeData(p);
                    arrayUnMemorizedWord.add(practiceData);
                    break;
                }
            }
        }

        // The total counts the copied items; with none, no preparation happens and the test is not
        // started.
        iTotalWrongWords = arrayMemorizedWord.size() + arrayUnMemorizedWord.size();

        if (iTotalWrongWords > 0) {
            m_iTotalQuestion = myUtilities.prepareSentencesForPractice(saveActivity, 3, arrayMemorizedWord, arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, iTotalWrongWords);

            for (int i = 0; i < m_arrayRandomWordIndex.size(); i++) {  // replace the index that referenced the word array segregated by memorized and unmemorized to the index referenced the whole word array of this subgroup

                iWordIndex2 = m_arrayRandomWordIndex.get(i);
                if (m_arrayMemorizeStatus.get(i) != 1) {    // it is a question randomly selected from wrong unmemorized item

                    PracticeData p = arrayUnMemorizedWord.get(iWordIndex2);
                    int iQuestionNumber = p.iPracticeNumber;

                    PracticeData p2;
                    int j;

                    for (j = 0; j < m_arrayUnMemorizedPractice.size(); j++) {

                        p2 = m_arrayUnMemorizedPractice.get(j);

                        if (p2.iPracticeNumber == iQuestionNumber) {
                            m_arrayRandomWordIndex.set(i, j);
                            break;
                        }
                    }

                    // An entry with no matching practice number is removed from both lists, and i
                    // is stepped back so the next entry, now at the same position, is checked.
                    if (j >= m_arrayUnMemorizedPractice.size()) {

                        m_arrayRandomWordIndex.remove(i);
                        m_arrayMemorizeStatus.remove(i);

                        i--;
                    }

                }
            }
        }

        // The test starts only if at least one question remains after mapping.
        if (m_arrayRandomWordIndex.size() > 0) {

            m_bTestFromPracticingWrongItem = true;
            resultView.setVisibility(View.GONE);
            StartPractice();
        }

    }

    /**
     * Moves each answered item whose result differs from its saved status into the other list, by
     * appending a copy there and removing it from its old position.
     */
    private void rearrangeSentencesInMemorizeCategory() {

        int iIndex, iIndex2, iTempMemorizeStatus, iOldWordIndex, iTempWordIndex, iWordIndex2;
        List<Integer> arraySortIndex = new ArrayList<>();       // array of index of m_arraySaveRandomWordIndex[index]

        for (int i = 0; i < m_arraySaveRandomWordIndex.size(); i++) {
            arraySortIndex.add(i);
        }

        // sort the indexes by their word index.
        for (int i = 0; i < m_arraySaveRandomWordIndex.size() - 1; i++) {

            iIndex = arraySortIndex.get(i);
            iTempWordIndex = m_arraySaveRandomWordIndex.get(iIndex);

            for (int j = i + 1; j < m_arraySaveRandomWordIndex.size(); j++) {

                iIndex2 = arraySortIndex.get(j);
                iWordIndex2 = m_arraySaveRandomWordIndex.get(iIndex2);

                if (iWordIndex2 < iTempWordIndex) {

                    arraySortIndex.set(i, iIndex2);
                    arraySortIndex.set(j, iIndex);
                    iIndex = iIndex2;
                    iTempWordIndex = iWordIndex2;
                }
            }
        }

        // array arraySortIndex has been sorted in ascending order.

        int iCurMemorizeStatus;

        // Walking from the highest word index down means each removal only shifts items above the
        // indexes still to be removed, e.g. removing 7 before 3 leaves index 3 in place; copies
        // are appended at the ends.
        for (int i = m_arraySaveRandomWordIndex.size() - 1; i >= 0; i--) {
            iIndex = arraySortIndex.get(i);

            // Questions without a recorded result stay in their list.
            if (iIndex < m_arrayCorrectStatus.size()){

                iCurMemorizeStatus = m_arrayCorrectStatus.get(iIndex);
                iTempMemorizeStatus = m_arraySaveMemorizeStatus.get(iIndex);

                if (iCurMemorizeStatus != iTempMemorizeStatus) {

                    iOldWordIndex = m_arraySaveRandomWordIndex.get(iIndex);

                    PracticeData p;

                    // The saved status picks the old list; the recorded result picks the list the
                    // copy moves to.
                    if (iTempMemorizeStatus != 0) {
                        p = m_arrayMemorizedPractice.get(iOldWordIndex);
                    } else {
                        p = m_arrayUnMemorizedPractice.get(iOldWordIndex);
                    }

                    PracticeData practiceData = new PracticeData();
                    practiceData.duplicateFromPracticeData(p);

                    if (iCurMemorizeStatus == 1) {
                        m_arrayMemorizedPractice.add(practiceData);
                        m_arrayUnMemorizedPractice.remove(iOldWordIndex);
                    } else {
                        m_arrayUnMemorizedPractice.add(practiceData);
                        m_arrayMemorizedPractice.remove(iOldWordIndex);
                    }
                }
            }
        }
    }

    /**
     * Resets the per-test state and posts delayedStart, so the first question is shown from the
     * message queue.
     */
    private void StartPractice() {

        m_iReadWordTimes = 0;

        if (Utilities.m_iAnswerFlashTime == 1) {
            minimumTimeToKeepAnswer = 1.0f;
        } else {
            minimumTimeToKeepAnswer = 2.5f;
        }

        m_arrayCorrectStatus.clear();

        // The pause button appears only when there is a time limit.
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

        delayedStartTimerHandler = new Handler();
        delayedStartTimerHandler.postDelayed(delayedStart, 1);

    }

    /**
     * Maps slider progress to seconds, e.g. 0 gives 4 and 10 gives 14, shows it and saves it.
     * setProgress in DisplaySettingContent also calls this when the value changes, which saves the
     * loaded value again.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        m_iAnswerTime = progress + 4;
        String s = String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);

        labelReponseTime.setText(s);

        SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
        settings.putInt("TestAnswerTime", m_iAnswerTime);
        settings.apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Applies the pad width and clamps the height so height plus kTopOffset fits the screen: 640
     * dp on a 600 dp tall screen becomes 570 dp; then resizes the window.
     */
    private void setMainLayoutSize() {

        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());

        LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
        framelp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);

        m_iAdjustedLayoutHeight = m_iMainLayoutHeight;

        if ((m_iMainLayoutHeight + kTopOffset) > screenSize.y) {
            m_iAdjustedLayoutHeight = screenSize.y - kTopOffset;
        }

        framelp.height = OtekLib.convDpToPx(saveActivity, m_iAdjustedLayoutHeight);
        mainFrameLayout.setLayoutParams(framelp);

        new OtekLib(getActivity());

        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On pads, the width kept from onCreateView is reused and the height is clamped again for
        // the new screen size.
        if (Utilities.m_bIsPad) {
            setMainLayoutSize();
        }

    }
}
