/*
 * Runs a timed, flashcard-style memorization quiz inside a dialog over words loaded from a
 * subgroup, the bookmark list or the user dictionary, and switches between a settings pane, a
 * practice pane and a result pane by toggling their visibility. onCreateView sizes the layout,
 * reads the arguments and saved preferences, then calls loadLessonContent, which fills the
 * memorized and un-memorized word lists and asks XYWordUtilities.prepareWordsForPractice to pick
 * questions into two parallel lists: word indexes and the list each index points into.
 * StartPractice posts delayedStart, which calls setQuestion; every question arms the answerTimeOut
 * runnable, and the answer buttons or the timeout record a know status per question and advance.
 * showResult writes changed statuses to storage, moves words between the two lists and schedules
 * preparation of the next round. The four Handler fields carry pending runnables and must be
 * cancelled, as onStop does, so that nothing fires after the dialog stops.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MemorizedTestFragment extends DialogFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    int kMaxWordCountToChooseQuestion = 500;
    int kTestRangeSegmentFontSize = 14;
    int kSegmentControlWidth = 190;
    /**
     * Translations longer than this many characters are cut by setTranslation to this length minus
     * 3 and then given a trailing "..." so the total stays at 30.
     */
    final int kMaxTranslationLengthToDisplay = 30;

    /**
     * Read from the "iSubGroup" argument and used only when the content source is 1 (subgroup).
     */
    int m_SubGroup_iID;

    /**
     * How many times the word audio plays per question, 0 to 2, set from the read-times segment;
     * m_iReadCount counts completed plays in finishPlaying.
     */
    int m_iReadWordTimes;
    int m_iReadCount;

    /**
     * 0 shows the word and hides the translation; any other value shows the translation and hides
     * the word. onCreateView sets it to 0.
     */
    int m_iTestAnswerType;
    /**
     * Seconds allowed per question, kept within 4 to 30 because the slider progress is offset by 4
     * and saved values are clamped to that range.
     */
    int m_iAnswerTime;

    /**
     * 1 asks from all words, 2 only from memorized words, 3 only from un-memorized words;
     * persisted under "MemorizeWordType".
     */
    int m_iSelectedWordType;

    /**
     * 0, 1 and 2 select the btn10, btn30 and btn50 choices; the minimum is the available count
     * capped at 10, the maximum the available count capped at 100, and the available count is the
     * size of the word set chosen by m_iSelectedWordType.
     */
    int m_iQuestionCountType;
    int m_iMinimumQuestionCount;
    int m_iMaximumQuestionCount;
    int m_iAvailableQuestionCount;

    /**
     * 1 subgroup, 2 bookmark, 3 user dictionary, taken from the "ContentSource" argument; source 3
     * hides audio and bookmark controls and stores know status through the user word table.
     */
    int m_iContentSource = 0;
    /**
     * Kept false while onCreateView checks the segments programmatically, so the change listeners
     * neither write preferences nor re-prepare questions during setup.
     */
    boolean m_bInitialized;
    boolean m_bMemorizedStatusChanged;

    /**
     * The hidden side of the current card, set by setQuestion: the translation when the word is
     * shown, the word otherwise.
     */
    String m_sTestAnswerWord = "";
    String m_sTitle = "";

    // for Memorize practice
    List<Integer> m_arrayMemorizeStatus;

    // Saving memorized words
    List<WordData> m_arrayMemorizedWord;

    // Saving un-memorized words
    List<WordData> m_arrayUnMemorizedWord;

    // Saving randomly selected words
    List<Integer> m_arrayRandomWordIndex;

    // Saving practice status
    List<Integer> m_arrayPracticeStatus;
    /**
     * Number of questions returned by prepareWordsForPractice; btnGo is enabled only when it is
     * above zero.
     */
    int m_iTotalQuestion;

    /**
     * Word numbers of the questions answered as not known in the last round, rebuilt by showResult
     * and joined with ';' for the detail dialog and the wrong-word practice.
     */
    List<Integer> m_arrayWrongWord;
    /**
     * Position in m_arrayRandomWordIndex of the question on screen; questions are asked strictly
     * in list order.
     */
    int m_iCurQuestionIndex;
    int m_iMemorizeCorrectCount;
    int m_iMemorizeWrongCount;

    /**
     * 1 waits for Know or Don't Know, 2 shows the translation after Know and waits for Correct or
     * Wrong, 3 shows the translation after Don't Know and waits for Next; answerTimeOut and
     * doClickPause branch on it.
     */
    int m_iPracticeStatus;

    int m_iKnowWordCount;
    int m_iDontKnowWordCount;

    /**
     * True while the round asks only the words answered wrongly before; it stops showResult from
     * re-preparing a normal round and makes Try Again reload the lesson, since clickPracticeWrong
     * replaced the un-memorized list.
     */
    boolean m_bTestFromPracticingWrongItem;
    boolean m_bCurWordInBookmark;

    /**
     * Set by readAndSetDictVoiceData when the voice id carries an extra ';' field;
     * m_iSaveVolumeLevel holds the music-stream volume to restore afterwards.
     */
    boolean m_bAdjustVolume;
    int m_iSaveVolumeLevel;

    int m_iCorrectOptionIndex;

    /**
     * Each Handler field is cancelled and set to null before being replaced, so at most one
     * instance of its runnable is pending; during practice a null answerTimeTimerHandler marks the
     * paused state.
     */
    private Handler delayedStartTimerHandler = null;

    private Handler answerTimeTimerHandler = null;

    private Handler mDelayedReadHandler = null;

    private Handler sendPostCardInfoForProcessingHandler = null;

    LinearLayout mainFrameLayout;
    LinearLayout settingView;
    LinearLayout practiceView;
    LinearLayout resultView;

    LinearLayout layoutTitle;

    /**
     * Size of the main frame in dp; m_iAdjustedLayoutHeight is the height after fitting the tablet
     * frame to the screen in setMainLayoutSize.
     */
    private int m_iMainLayoutWidth;
    private int m_iMainLayoutHeight;
    private int m_iAdjustedLayoutHeight;

    final int kTitleBarHeight = 50;
    /**
     * Space in dp kept free above the tablet frame when the screen is shorter than the frame plus
     * this offset.
     */
    final int kTopOffset = 30;

    /**
     * Taken from the "Receiver" argument; onStop sends it result code 1 with an empty bundle.
     */
    ResultReceiver resultReceiver;

    Button btn10, btn50;
    Button btnGo, btnBack;
    Button btnKnow, btnDontKnow, btnNext;
    Button btnCorrect, btnWrong;

    Button btnBookmark, btnEnd, btnPause;
    Button btnTryAgain, btnPracticeWrong, btnDetail;
    SeekBar responseTimeSlider;

    SegmentedRadioGroup questionCountSegment;
    SegmentedRadioGroup readTimesSegment;
    SegmentedRadioGroup testRangeSegment;

    RelativeLayout selectQuestionCountLayout;
    TextView labelTitle;
    TextView labelKnowWordInfo;
    TextView labelPercentage;
    TextView labelReponseTime;
    TextView labelQuestionCount;
    TextView labelQuestionCountPrompt;

    TextView labelCurWordCount;
    TextView labelWord;
    TextView labelTranslation;
    TextView labelKnowCount;
    TextView labelDontKnowCount;
    TextView labelKnowButton;
    TextView labelDontKnowButton;

    TextView labelResultTotalQuestion;
    TextView labelResultKnowCount;
    TextView labelResultDontKnowCount;
    TextView labelResultPecentage;

    /**
     * Set in onAttach and used as the Context in nearly every method, so those methods need the
     * fragment to be attached first.
     */
    Activity saveActivity = null;

    /**
     * The word and status lists are created once and refilled by reference on every load and
     * preparation, so the same list objects live for the whole dialog.
     */
    public MemorizedTestFragment() {
        m_arrayMemorizeStatus  = new ArrayList<Integer>();
        m_arrayMemorizedWord = new ArrayList<WordData>();
        m_arrayUnMemorizedWord = new ArrayList<WordData>();
        m_arrayRandomWordIndex = new ArrayList<Integer>();
        m_arrayPracticeStatus = new ArrayList<Integer>();
        m_arrayWrongWord = new ArrayList<Integer>();
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        if(XYWordUtilities.isPad) {
            view = inflater.inflate(R.layout.memorized_test_tablet, container, false);
        }
        else {
            view = inflater.inflate(R.layout.memorized_test, container, false);
        }

        // The root view takes focus in touch mode so its key listener receives the back key, which
        // dismisses the dialog and consumes the event.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().dismiss();
                    result = true;
                }
                return result;
            }
        });

        // On phones with API 21 or later the dialog draws the system bar background itself and
        // tints the status bar with the top-bar color.
        if( (!XYWordUtilities.isPad) && (Build.VERSION.SDK_INT >= 21)) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        // Without arguments the subgroup id and content source stay 0 and the title empty, so
        // loadLessonContent loads no words.
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            m_SubGroup_iID = bundle.getInt("iSubGroup");
            m_iContentSource = bundle.getInt("ContentSource");
            if(bundle.getString("Title") != null) {
                m_sTitle = bundle.getString("Title");
            }
            resultReceiver = bundle.getParcelable("Receiver");
        }

        OtekLib myLib = new OtekLib(getActivity());
        // Screen size arrives in dp; density converts pixel dimensions into dp, e.g. a 72 px
        // margin at density 3.0 becomes 24 dp.
        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());
        float density = saveActivity.getResources().getDisplayMetrics().density;

        int iBackgroundViewTopMargin = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin)/density);

        Point mainLayoutSize = new Point();
        mainFrameLayout = (LinearLayout)view.findViewById(R.id.layoutBackground);
        // Tablet frame: 540 dp wide unless a portrait screen is narrower, e.g. a 480 dp portrait
        // width gives 480; the height starts at 620 dp and setMainLayoutSize may shrink it.
        if(XYWordUtilities.isPad) {
            if(screenSize.y > screenSize.x) {
                if(screenSize.x > 540)
                    mainLayoutSize.x = 540;
                else
                    mainLayoutSize.x = screenSize.x;
            }
            else {
                mainLayoutSize.x = 540;
            }
            mainLayoutSize.y = 620;

            m_iMainLayoutWidth = mainLayoutSize.x;
            m_iMainLayoutHeight = mainLayoutSize.y;
            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
            framelp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
            framelp.height = OtekLib.convDpToPx(saveActivity, m_iMainLayoutHeight);
            mainFrameLayout.setLayoutParams(framelp);

            Drawable d = myLib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2_tablet, mainLayoutSize.x, mainLayoutSize.y, 1.5f);
            mainFrameLayout.setBackground(d);
        }
        else {
            // Phone frame: full width capped at 400 dp and the height left after the top margin
            // and status bar, capped at kMaxLessonIndexBackgroundViewHeight; the layout width is
            // written only when the cap applies.
            mainLayoutSize.x = screenSize.x;
            mainLayoutSize.y = screenSize.y - iBackgroundViewTopMargin - XYWordUtilities.m_iStatusBarInDp;

            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
            if(screenSize.x > 400) {
                framelp.width = OtekLib.convDpToPx(saveActivity, 400.0f);
                mainLayoutSize.x = 400;
            }
            if(mainLayoutSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
                framelp.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
                mainLayoutSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
            }
            mainFrameLayout.setLayoutParams(framelp);

            if(XYWordUtilities.m_bCustomizeMainBackgroundImage) {
                int iResId = R.drawable.lessonindex_bkground2;
                Point imageSize = myLib.getImageSize(saveActivity, iResId);
                // The smaller of the height and width ratios becomes the scale, e.g. a 900 by 1200
                // image on a 400 by 600 layout gives 2.0 from height and 2.25 from width, so 2.0
                // is used.
                float scaleRatio = (float)imageSize.y/mainLayoutSize.y;
                float scaleRatioWidth = (float)imageSize.x/mainLayoutSize.x;
                if(scaleRatio > scaleRatioWidth) scaleRatio = scaleRatioWidth;

                Drawable d = myLib.getTailoredDrawable(saveActivity, iResId, mainLayoutSize.x, mainLayoutSize.y, scaleRatio);
                mainFrameLayout.setBackground(d);

                if(XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage) {
                    RelativeLayout layoutLessonTitle = (RelativeLayout) view.findViewById(R.id.layoutLessonTitle);
                    if (layoutLessonTitle != null) {
                        iResId = R.drawable.lesson_title_bkground;
                        // The title image spans the frame width minus 24 dp of margins and the
                        // title bar height converted to dp.
                        int width = mainLayoutSize.x - 20 - 4;
                        int height = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TitleBarHeight) / density);

                        Point titleImageSize = myLib.getImageSize(saveActivity, iResId);
                        scaleRatio = (float) titleImageSize.y / height;

                        d = myLib.getTailoredDrawable(saveActivity, iResId, width, height, scaleRatio);
                        layoutLessonTitle.setBackground(d);
                    }
                }
            }
        }

        // On tablets setMainLayoutSize refits the height to the screen and also sizes the dialog
        // window.
        if(XYWordUtilities.isPad) {
            setMainLayoutSize();
        }

        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.wordBackgroundImageLayout);
        // The word card and result panel backgrounds are both 30 dp narrower than the frame, at
        // fixed heights of 196 and 250 dp.
        Drawable d = myLib.getTailoredDrawable(saveActivity, R.drawable.memorize_practice_word_bkground, mainLayoutSize.x - 30, 196, 2.0f);
        linearlayout.setBackground(d);
        linearlayout = (LinearLayout) view.findViewById(R.id.practiceResultBackgroundImageLayout);
        d = myLib.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground, mainLayoutSize.x - 30, 250, 2.0f);
        linearlayout.setBackground(d);

        m_iSelectedWordType = 1;

        settingView = (LinearLayout) view.findViewById(R.id.settingView);
        labelTitle = (TextView) view.findViewById(R.id.labelTitle);

        labelKnowWordInfo = (TextView) view.findViewById(R.id.labelKnowWordInfo);

        labelPercentage = (TextView) view.findViewById(R.id.labelPercentage);

        readTimesSegment = (SegmentedRadioGroup) view.findViewById(R.id.ReadTimesSegment);
        readTimesSegment.setOnCheckedChangeListener(changeReadTimesValue);

        labelReponseTime = (TextView) view.findViewById(R.id.labelReponseTime);
        responseTimeSlider = (SeekBar) view.findViewById(R.id.responseTimeSlider);
        responseTimeSlider.setOnSeekBarChangeListener(this);

        testRangeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(changeTestRange);

        questionCountSegment = (SegmentedRadioGroup) view.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(changeQuestionCount);

        labelQuestionCount = (TextView) view.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt = (TextView) view.findViewById(R.id.labelQuestionCountPrompt);

        btn10 = (Button)view.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);

        btn50 = (Button)view.findViewById(R.id.btn50);
        btn50.setOnClickListener(this);

        btnGo = (Button)view.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);

        btnBack = (Button)view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnKnow = (Button)view.findViewById(R.id.btnKnow);
        btnKnow.setOnClickListener(this);

        btnCorrect = (Button)view.findViewById(R.id.btnCorrect);
        btnCorrect.setOnClickListener(this);
        btnCorrect.setVisibility(View.INVISIBLE);

        btnBookmark = (Button)view.findViewById(R.id.btnBookmark);
        btnBookmark.setOnClickListener(this);

        btnDontKnow = (Button)view.findViewById(R.id.btnDontKnow);
        btnDontKnow.setOnClickListener(this);

        btnWrong = (Button)view.findViewById(R.id.btnWrong);
        btnWrong.setOnClickListener(this);
        btnWrong.setVisibility(View.INVISIBLE);

        btnNext = (Button)view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnNext.setVisibility(View.INVISIBLE);

        practiceView = (LinearLayout) view.findViewById(R.id.practiceView);
        labelCurWordCount = (TextView) view.findViewById(R.id.labelCurWordCount);
        labelWord = (TextView) view.findViewById(R.id.labelWord);
        labelTranslation = (TextView) view.findViewById(R.id.labelTranslation);
        labelKnowCount = (TextView) view.findViewById(R.id.labelKnowCount);
        labelDontKnowCount = (TextView) view.findViewById(R.id.labelDontKnowCount);
        labelKnowButton = (TextView) view.findViewById(R.id.labelKnowButton);
        labelDontKnowButton = (TextView) view.findViewById(R.id.labelDontKnowButton);
        btnEnd = (Button)view.findViewById(R.id.BtnEnd);
        btnEnd.setOnClickListener(this);

        btnPause = (Button)view.findViewById(R.id.BtnPause);
        btnPause.setOnClickListener(this);

        resultView = (LinearLayout) view.findViewById(R.id.resultView);

        labelResultTotalQuestion = (TextView) view.findViewById(R.id.labelResultTotalQuestion);
        labelResultKnowCount = (TextView) view.findViewById(R.id.labelResultKnowCount);
        labelResultDontKnowCount = (TextView) view.findViewById(R.id.labelResultDontKnowCount);
        labelResultPecentage = (TextView) view.findViewById(R.id.labelResultPecentage);

        btnPracticeWrong = (Button)view.findViewById(R.id.btnPracticeWrong);
        btnPracticeWrong.setOnClickListener(this);

        btnDetail = (Button)view.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(this);

        btnTryAgain = (Button)view.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(this);

        // setListeners replaces the fragment-level click listener just attached on every button it
        // covers; btn10 and btn50 keep the fragment as listener.
        setListeners();
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        selectQuestionCountLayout = (RelativeLayout) view.findViewById(R.id.selectquestionCountLayout);

        // Settings load with the listeners muted; m_bInitialized becomes true only after
        // loadLessonContent has run.
        m_bInitialized = false;

        m_iReadWordTimes = 1;
        m_iTestAnswerType = 0;
        m_iAnswerTime = 6;

        m_iSelectedWordType = 1;
        m_iQuestionCountType = 0;

        // Preferences are stored as strings; an empty or unparsable value falls back to the
        // default, and the answer time is clamped to the slider's 4 to 30 second range.
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
        String ss = settings.getString("MemorizeWordType", "");
        if(ss.length() > 0) {
            try {
                m_iSelectedWordType = Integer.parseInt(ss);
            }
            catch(NumberFormatException e) {
                m_iSelectedWordType = 1;
            }
        }
        ss = settings.getString("MemorizeReadWordTimes", "");
        if(ss.length() > 0) {
            try {
                m_iReadWordTimes = Integer.parseInt(ss);
            }
            catch(NumberFormatException e) {
                m_iReadWordTimes = 1;
            }
        }
        ss = settings.getString("MemorizeAnswerTime", "");
        if(ss.length() > 0) {
            try {
                m_iAnswerTime = Integer.parseInt(ss);
            }
            catch(NumberFormatException e) {
                m_iAnswerTime = 6;
            }
        }
        if(m_iAnswerTime < 4) {
            m_iAnswerTime = 4;
        }
        else if(m_iAnswerTime > 30) {
            m_iAnswerTime = 30;
        }

        ss = settings.getString("MemorizeWordQuestionCount", "");
        if(ss.length() > 0) {
            try {
                m_iQuestionCountType = Integer.parseInt(ss);
            }
            catch(NumberFormatException e) {
                m_iQuestionCountType = 0;
            }
        }
        // A stored choice past the segment's last child, such as 3, is reset to the first choice.
        if(m_iQuestionCountType >= questionCountSegment.getChildCount()) {
            m_iQuestionCountType = 0;
        }

        // Must run before loadLessonContent, which reads the checked question-count button to
        // decide how many questions to prepare.
        DisplaySettingContent();

        loadLessonContent();

        // Content from the user dictionary
        if(m_iContentSource == 3) {
            // Words from the user dictionary are neither read aloud nor bookmarked, so those
            // controls are hidden.
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layoutReadTimes);
            layout.setVisibility(View.GONE);

            btnBookmark.setVisibility(View.INVISIBLE);
        }

        m_bInitialized = true;

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones show the dialog with a full-screen black theme; tablets keep the default floating
        // dialog style.
        if(!XYWordUtilities.isPad) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }

    /**
     * Tablet-only: sets the window to the frame width plus 24 dp and the adjusted height plus 24
     * dp, adding the navigation bar height in dp unless the flag says it is already included, e.g.
     * 620 + 24 + 48 = 692 dp; phones keep the theme's size.
     */
    private void setDialogSize() {
        if(XYWordUtilities.isPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);

            Window window = getDialog().getWindow();
            if (window != null) {
                float density = saveActivity.getResources().getDisplayMetrics().density;
                final int kVerticalOffset = 12;
                int windowHeight;
                if(XYWordUtilities.m_bMaxTestMainLayoutHeightTabletIncludeNaviBar) {
                    windowHeight = m_iAdjustedLayoutHeight + 2 * kVerticalOffset;
                }
                else {
                    windowHeight = m_iAdjustedLayoutHeight + 2 * kVerticalOffset + (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight)/density);
                }

                window.setLayout(OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth+24),
                        OtekLib.convDpToPx(saveActivity, windowHeight));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window is ready at this point, so the tablet size is applied on every resume.
        setDialogSize();
    }

    @Override
    public void onStop() {
        // Volume is restored and every pending read, timer, preparation and start runnable is
        // cancelled so none of them touches views or audio after the dialog has stopped.
        restoreVolume();
        // Subgroup statuses changed by showResult are pushed once here, and the flag is cleared so
        // a later stop does not repeat the push.
        if(XYWordUtilities.m_bSubGroupMemorizeStatusChange) {
            XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = false;
        }

        if(mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if(answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }
        if(sendPostCardInfoForProcessingHandler != null) {
            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
            sendPostCardInfoForProcessingHandler = null;
        }
        if(delayedStartTimerHandler != null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }
        XYWordUtilities.stopAudio();

        // The owner is told the dialog closed with result code 1 whether or not any practice ran.
        if(resultReceiver != null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }
        super.onStop();
    }

    /**
     * Copies the current settings into the controls; the slider's progress is the answer time
     * minus 4, e.g. 6 seconds sets progress 2, and setting it also triggers onProgressChanged.
     */
    protected void DisplaySettingContent() {
        if(m_iReadWordTimes == 0) {
            readTimesSegment.check(R.id.btnReadTimes0);
        }
        else if(m_iReadWordTimes == 1) {
            readTimesSegment.check(R.id.btnReadTimes1);
        }
        else if(m_iReadWordTimes == 2) {
            readTimesSegment.check(R.id.btnReadTimes2);
        }

        // Set answer time
        responseTimeSlider.setProgress(m_iAnswerTime - 4);
        String s;
        s = String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
        labelReponseTime.setText(s);

        if(m_iTestAnswerType == 0) {
            testRangeSegment.check(R.id.btnAnswerTranslationType);
        }
        else if(m_iTestAnswerType == 1) {
            testRangeSegment.check(R.id.btnAnswerWordType);
        }

        if(m_iSelectedWordType == 1) {
            testRangeSegment.check(R.id.btnAll);
        }
        else if(m_iSelectedWordType == 2) {
            testRangeSegment.check(R.id.btnRecog);
        }
        else if(m_iSelectedWordType == 3) {
            testRangeSegment.check(R.id.btnUnrecog);
        }

        // Question-count types 0, 1 and 2 check btn10, btn30 and btn50; other values leave the
        // segment unchanged.
        if(m_iQuestionCountType == 0) {
            questionCountSegment.check(R.id.btn10);
        }
        else if(m_iQuestionCountType == 1) {
            questionCountSegment.check(R.id.btn30);
        }
        else if(m_iQuestionCountType == 2) {
            questionCountSegment.check(R.id.btn50);
        }
    }

    /**
     * Maps the checked read-times button to 0, 1 or 2 and saves it; an unrecognized id keeps the
     * previous value but still saves it.
     */
    private RadioGroup.OnCheckedChangeListener changeReadTimesValue =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(m_bInitialized) {
                        if(checkedId == R.id.btnReadTimes0) {
                            m_iReadWordTimes = 0;
                        }
                        else if(checkedId == R.id.btnReadTimes1) {
                            m_iReadWordTimes = 1;
                        }
                        else if(checkedId == R.id.btnReadTimes2) {
                            m_iReadWordTimes = 2;
                        }

                        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("MemorizeReadWordTimes", String.valueOf(m_iReadWordTimes));
                        editor.apply();
                    }
                }
            };

    /**
     * A new word set changes how many questions are available, so Go is disabled, the count
     * choices are recomputed, and question preparation is posted 10 ms later; any preparation
     * still pending is cancelled first, so quick successive changes prepare only once.
     */
    private RadioGroup.OnCheckedChangeListener changeTestRange =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(m_bInitialized) {
                        if(checkedId == R.id.btnAll) {
                            m_iSelectedWordType = 1;
                        }
                        else if(checkedId == R.id.btnRecog) {
                            m_iSelectedWordType = 2;
                        }
                        else if(checkedId == R.id.btnUnrecog) {
                            m_iSelectedWordType = 3;
                        }

                        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("MemorizeWordType", String.valueOf(m_iSelectedWordType));
                        editor.apply();

                        btnGo.setEnabled(false);

                        setMinimumAndMaximumQuestionCount();

                        if(sendPostCardInfoForProcessingHandler != null) {
                            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                            sendPostCardInfoForProcessingHandler = null;
                        }

                        sendPostCardInfoForProcessingHandler = new Handler();
                        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
                    }
                }
            };

    /**
     * Any checked id other than the three known buttons is stored as type 3, which onCreateView
     * later resets to 0 when the segment has three children.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionCount =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(m_bInitialized) {
                        if(checkedId == R.id.btn10) {
                            m_iQuestionCountType = 0;
                        }
                        else if(checkedId == R.id.btn30) {
                            m_iQuestionCountType = 1;
                        }
                        else if(checkedId == R.id.btn50) {
                            m_iQuestionCountType = 2;
                        }
                        else {
                            m_iQuestionCountType = 3;
                        }

                        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("MemorizeWordQuestionCount", String.valueOf(m_iQuestionCountType));
                        editor.apply();

                        // The preparation runnable reads the checked button itself, so
                        // rescheduling it is enough for the new count to take effect.
                        if(sendPostCardInfoForProcessingHandler != null) {
                            sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                            sendPostCardInfoForProcessingHandler = null;
                        }

                        sendPostCardInfoForProcessingHandler = new Handler();
                        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
                    }
                }
            };

    /**
     * Recomputes the known and unknown totals from the list sizes, e.g. 40 memorized and 60
     * un-memorized words show 100, 40 and 60 and 40.0%.
     */
    private void updateQuestionCountInfo() {

        m_iKnowWordCount = m_arrayMemorizedWord.size();
        m_iDontKnowWordCount = m_arrayUnMemorizedWord.size();

        float percentage = (float) (m_iKnowWordCount * 100) / (float) (m_iKnowWordCount + m_iDontKnowWordCount);
        String sPercentage = String.format(Locale.getDefault(),"%.1f%%", percentage);

        String ss;
        ss = saveActivity.getString(R.string.WordMemorizeInfoKey);
        // The localized text uses "##" as a number placeholder; it becomes %d so the three counts
        // can be formatted in order: total, known, unknown.
        ss = ss.replace("##", "%d");
        ss = String.format(ss, m_iKnowWordCount + m_iDontKnowWordCount, m_iKnowWordCount, m_iDontKnowWordCount);
        labelKnowWordInfo.setText(ss);

        ss = saveActivity.getString(R.string.PercentageInfoKey);
        ss = String.format(ss, sPercentage);
        labelPercentage.setText(ss);

        switch(m_iSelectedWordType) {
            case 1: // All
                m_iTotalQuestion = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2: // Know
                m_iTotalQuestion = m_iKnowWordCount;
                break;
            case 3: // Don't know
                m_iTotalQuestion = m_iDontKnowWordCount;
                break;
            default:
                break;
        }
        // This total is capped at 30 only for the label; setMinimumAndMaximumQuestionCount may
        // overwrite the label and the real count is set when questions are prepared.
        if(m_iTotalQuestion > 30) m_iTotalQuestion = 30;

        ss = String.format(saveActivity.getString(R.string.PracticeQuestionCountKey), m_iTotalQuestion);
        labelQuestionCount.setText(ss);

        setMinimumAndMaximumQuestionCount();
    }

    /**
     * Derives the available count from the selected word set; with 30 or fewer words the fixed
     * count label replaces the selector, otherwise the selector shows the minimum and maximum,
     * e.g. 75 available gives 10, 30 and 75, and 250 gives 10, 30 and 100.
     */
    private void setMinimumAndMaximumQuestionCount() {
        switch(m_iSelectedWordType) {
            case 1: // All
                m_iMinimumQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                m_iAvailableQuestionCount = m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2: // Know
                m_iMinimumQuestionCount = m_iKnowWordCount;
                m_iAvailableQuestionCount = m_iKnowWordCount;
                break;
            case 3: // Don't know
                m_iMinimumQuestionCount = m_iDontKnowWordCount;
                m_iAvailableQuestionCount = m_iDontKnowWordCount;
                break;
            default:
                break;
        }

        // When the selector is shown the available count is over 30, so this cap always makes the
        // minimum 10 there.
        if(m_iMinimumQuestionCount > 10) m_iMinimumQuestionCount = 10;
        if(m_iAvailableQuestionCount <= 30) {
            String ss = String.format(saveActivity.getString(R.string.PracticeQuestionCountKey), m_iAvailableQuestionCount);
            labelQuestionCount.setText(ss);

            selectQuestionCountLayout.setVisibility(View.INVISIBLE);
            labelQuestionCount.setVisibility(View.VISIBLE);
        }
        else {
            selectQuestionCountLayout.setVisibility(View.VISIBLE);
            labelQuestionCount.setVisibility(View.INVISIBLE);

            if(m_iAvailableQuestionCount > 100) {
                m_iMaximumQuestionCount = 100;
            }
            else {
                m_iMaximumQuestionCount = m_iAvailableQuestionCount;
            }

            // Only the first and last choices get new captions; the middle choice keeps its label
            // and always means 30 questions.
            btn10.setText(String.valueOf(m_iMinimumQuestionCount));
            btn50.setText(String.valueOf(m_iMaximumQuestionCount));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for use as the Context in later callbacks.
        saveActivity = activity;
    }

    /**
     * Fills the memorized and un-memorized lists for the content source, refreshes the counts and
     * title, then prepares the first set of questions; an unknown source loads nothing, which
     * leaves Go disabled.
     */
    private void loadLessonContent() {

        XYWordUtilities myUtilities = new XYWordUtilities();
        switch(m_iContentSource) {
            case 1: // Subgroup
                myUtilities.loadWordArrayForLessonContentFromSubgroup(saveActivity, m_SubGroup_iID, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
                break;

            case 2: // Bookmark
                myUtilities.loadWordArrayForLessonContentFromBookmark(saveActivity, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
                break;

            case 3: // User dictionary
                myUtilities.loadWordArrayForLessonContentFromUserDict(saveActivity, m_arrayMemorizedWord, m_arrayUnMemorizedWord);
                break;

            default:
                break;
        }

        updateQuestionCountInfo();

        String ss;
        if(m_sTitle.length() > 0) {
            labelTitle.setText(m_sTitle);
        }
        else {

            switch(m_iContentSource) {
                case 2:
                    ss = saveActivity.getString(R.string.BookmarkMemorizePracticeKey);
                    break;

                case 3:
                    ss = saveActivity.getString(R.string.UserDictMemorizePracticeKey);
                    break;

                default:
                    // Subgroup titles store their parts separated by ";;", shown here with spaces
                    // after the practice label.
                    ss = XYWordUtilities.getCurSelectedSubGroup().get_sTitle().replace(";;", " ");
                    ss = saveActivity.getString(R.string.MemorizePracticeKey) + ", " + ss;
                    break;
            }

            labelTitle.setText(ss);
        }

        int iQuestionCount;
        // A hidden count label means the selector is active, so the checked button decides the
        // count, e.g. 75 available with the middle button checked gives 30; otherwise every
        // available word is asked.
        if(labelQuestionCount.getVisibility() != View.VISIBLE) {
            int iSelectedIndex = questionCountSegment.getCheckedRadioButtonId();
            if(iSelectedIndex == R.id.btn10) {
                iQuestionCount = m_iMinimumQuestionCount;
            }
            else if(iSelectedIndex == R.id.btn30) {
                iQuestionCount = 30;
            }
            else {
                iQuestionCount = m_iMaximumQuestionCount;
            }
        }
        else {
            iQuestionCount = m_iAvailableQuestionCount;
        }

        // A chosen count above the available words yields no questions and disables Go rather than
        // preparing a short round.
        if(iQuestionCount <= m_iAvailableQuestionCount) {
            m_iTotalQuestion = myUtilities.prepareWordsForPractice(saveActivity, m_iSelectedWordType, m_arrayMemorizedWord,
                    m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, iQuestionCount);
        }
        else {
            m_iTotalQuestion = 0;
        }

        if(m_iTotalQuestion > 0) {
            btnGo.setEnabled(true);
        }
        else {
            btnGo.setEnabled(false);
        }
    }

    /**
     * Saves the music-stream volume with a floor of 5 and sets the stream to the saved level times
     * m_adjustVolumeFactor, truncated; e.g. a level of 3 is saved as 5 and a factor of 0.5 gives
     * 2.
     */
    private void adjustVolume() {
        if(m_bAdjustVolume) {
            AudioManager mAudioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);

            int iCurVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(iCurVolumeLevel <= 5) {
                m_iSaveVolumeLevel = 5;
            }
            else {
                m_iSaveVolumeLevel = iCurVolumeLevel;
            }

            int newVolume = (int)((float)m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
    }

    /**
     * Puts back the saved level, at least 5, and clears m_bAdjustVolume, so further calls do
     * nothing until readAndSetDictVoiceData sets the flag again.
     */
    private void restoreVolume() {
        if(m_bAdjustVolume) {
            if(m_iSaveVolumeLevel < 5) {
                m_iSaveVolumeLevel = 5;
            }
            AudioManager mAudioManager = (AudioManager) saveActivity.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
            m_bAdjustVolume = false;
        }
    }

    /**
     * Shows the question at m_iCurQuestionIndex: pending audio and timer are cancelled first so a
     * runnable from the previous question cannot advance this one.
     */
    private void setQuestion() {
        if(mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if(answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        XYWordUtilities.stopAudio();

        btnKnow.setVisibility(View.VISIBLE);
        btnDontKnow.setVisibility(View.VISIBLE);
        btnCorrect.setVisibility(View.INVISIBLE);
        btnWrong.setVisibility(View.INVISIBLE);
        btnNext.setVisibility(View.INVISIBLE);
        labelKnowButton.setText(saveActivity.getString(R.string.KnowKey));
        labelDontKnowButton.setText(saveActivity.getString(R.string.DontKnowKey));

        // The two parallel lists give, per question, the word index and which list it indexes: a
        // nonzero status means the memorized list.
        int iWordIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
        int iMemorizeStatus = m_arrayMemorizeStatus.get(m_iCurQuestionIndex);
        WordData wordData;
         if(iMemorizeStatus != 0) {
            wordData = m_arrayMemorizedWord.get(iWordIndex);
        }
        else {
            wordData = m_arrayUnMemorizedWord.get(iWordIndex);
        }

        if(m_iTestAnswerType == 0) {    // Translation type
            labelWord.setText(wordData.get_sWord());
            m_sTestAnswerWord = wordData.get_sTranslation();
        }
        else {
            labelWord.setText(wordData.get_sTranslation());
            m_sTestAnswerWord = wordData.get_sWord();
        }

        // Count
        String ss = m_iCurQuestionIndex + 1 + "/" + m_arrayRandomWordIndex.size();
        labelCurWordCount.setText(ss);
        labelTranslation.setText(saveActivity.getString(R.string.ThinkAndChooseKey));
        labelTranslation.setTextColor(ContextCompat.getColor(saveActivity, R.color.MemorizeThinkAndChooseTextColor));

        int iResId;
        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        // A positive result from the bookmark lookup means the word is already in the current
        // bookmark table, so the button offers removal.
        int iRetCode = userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber());
        if(iRetCode > 0) {
            iResId = R.drawable.removefromnote;
            m_bCurWordInBookmark = true;
        }
        else {
            iResId = R.drawable.addtonote;
            m_bCurWordInBookmark = false;
        }
        btnBookmark.setBackground(saveActivity.getResources().getDrawable(iResId));

        m_iPracticeStatus = 1;

        // Audio playback starts before the timer is armed; finishPlaying replays it until
        // m_iReadCount reaches m_iReadWordTimes.
        if(m_iReadWordTimes > 0) {
            String sVoiceID = XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(), wordData.get_iEncodeType());
            readAndSetDictVoiceData(sVoiceID);

            XYWordUtilities.setAudioCompletionListener(finishPlaying);

            adjustVolume();

            m_iReadCount = 0;
            XYWordUtilities.playAudio();
        }

        if(m_iAnswerTime != 0) {
            if(answerTimeTimerHandler != null) {
                answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                answerTimeTimerHandler = null;
            }

            answerTimeTimerHandler = new Handler();
            // The timer runs the answer time in milliseconds, e.g. 6 seconds posts answerTimeOut
            // after 6000 ms.
            answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime * 1000);
        }
    }

    /**
     * The voice id's first ';' field names the audio; any further field turns on volume
     * adjustment. The audio is written to a fixed file name and loaded as the current voice, and 1
     * is returned only when loading succeeds.
     */
    private int readAndSetDictVoiceData(String sVoiceID) {
        int iRetCode = 0;

        String[] listItem = OtekLib.OtekStringSplit(sVoiceID, ";");
        String sRealVoiceID = listItem[0];
        if(listItem.length > 1) {
            m_bAdjustVolume = true;
        }
        else {
            m_bAdjustVolume = false;
        }
        XYWordDataAccess wordAccess = new XYWordDataAccess(saveActivity);
        wordAccess.getVoiceData(sRealVoiceID, 1, "word_audio_file.mp3");

        if (XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", false)) {
            iRetCode = 1;
        }

        return iRetCode;
    }

    /**
     * Ends a round: stops timers and audio, counts known and unknown answers, stores changed
     * statuses, and moves words between the lists. Questions never answered, as when Stop is
     * pressed early, have no practice status and are ignored.
     */
    private void showResult() {
        int iKnowCountThisPractice;
        int iDontKnowCountThisPractice;

        restoreVolume();

        if(mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }
        if(answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
        }

        XYWordUtilities.stopAudio();

        m_arrayWrongWord.clear();

        iKnowCountThisPractice = 0;
        iDontKnowCountThisPractice = 0;

        List<Integer> arrayChangedSubGroup = new ArrayList<Integer>();

        for(int i = 0; i< m_arrayPracticeStatus.size(); i++) {
            int iKnowStatus = m_arrayPracticeStatus.get(i);
            int iMemorizeStatus = m_arrayMemorizeStatus.get(i);

            if(iKnowStatus == 1) {
                iKnowCountThisPractice++;
            }
            else {
                iDontKnowCountThisPractice++;
            }

            // A status that differs from the word's current list is written to storage, and its
            // subgroup is collected once so subgroup totals can be refreshed below; the user
            // dictionary has no subgroups.
            if(iKnowStatus != iMemorizeStatus) {
                updateMemorizeWordStatus(i, iKnowStatus);

                if(m_iContentSource != 3) {
                    int iWordIndex = m_arrayRandomWordIndex.get(i);
                    WordData wordData;
                    // Lookups here use the lists as they were during the round, which is why
                    // rearrangeWordsInMemorizeCategory runs only after this loop.
                    if (iMemorizeStatus != 0) {
                        wordData = m_arrayMemorizedWord.get(iWordIndex);
                    } else {
                        wordData = m_arrayUnMemorizedWord.get(iWordIndex);
                    }
                    int iWordDataSubGroup = wordData.get_iSubGroup();
                    int j = 0;
                    while (j < arrayChangedSubGroup.size()) {
                        if (iWordDataSubGroup == arrayChangedSubGroup.get(j)) {
                            break;
                        }
                        j++;
                    }
                    if (j >= arrayChangedSubGroup.size()) {
                        arrayChangedSubGroup.add(iWordDataSubGroup);
                    }
                }
            }

            // The word is wrongly chosen
            if(iKnowStatus == 0) {
                int iWordIndex = m_arrayRandomWordIndex.get(i);
                WordData wordData;
                if(iMemorizeStatus != 0) {
                    wordData = m_arrayMemorizedWord.get(iWordIndex);
                }
                else {
                    wordData = m_arrayUnMemorizedWord.get(iWordIndex);
                }

                m_arrayWrongWord.add(wordData.get_iWordNumber());
            }
        }

        SubGroupData subGroup = new SubGroupData();
        UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
        // Each changed subgroup's counts are read and written back, then the flag asks onStop to
        // propagate the new totals.
        for(int i = 0; i < arrayChangedSubGroup.size(); i++) {
            int iSubGroup = arrayChangedSubGroup.get(i);

            myDataAccess.getSubGroupMemorizeStatus(iSubGroup, subGroup);

            myDataAccess.setSubGroupMemorizeStatus(iSubGroup, subGroup.get_iKnowCount(), subGroup.get_iDontKnowCount());
        }

        if(arrayChangedSubGroup.size() > 0) {
            XYWordUtilities.m_bSubGroupMemorizeStatusChange = true;
        }

        // After the lists are rearranged, the totals and selector reflect the new memorized and
        // un-memorized sizes.
        rearrangeWordsInMemorizeCategory();

        updateQuestionCountInfo();

        int iTotalWords = iKnowCountThisPractice + iDontKnowCountThisPractice;
        labelResultTotalQuestion.setText(String.format("%d", iTotalWords));

        float percentage;
        if(iTotalWords > 0) {
            // E.g. 7 known out of 10 answered shows 70.0%; with no answers the percentage is 0
            // instead of a division by zero.
            percentage = (float) (iKnowCountThisPractice * 100) / iTotalWords;
        }
        else {
            percentage = (float) 0.0;
        }
        labelResultPecentage.setText(String.format("%.1f%%", percentage));
        labelResultKnowCount.setText(String.valueOf(iKnowCountThisPractice));
        labelResultDontKnowCount.setText(String.valueOf(iDontKnowCountThisPractice));

        // After a normal round the next set of questions is prepared in the background of the
        // result pane; Detail and Try Again stay disabled until donePrepareWordsForPractice
        // re-enables them.
        if(m_bTestFromPracticingWrongItem == false) {
            btnDetail.setEnabled(false);
            btnTryAgain.setEnabled(false);

            if(sendPostCardInfoForProcessingHandler != null) {
                sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
                sendPostCardInfoForProcessingHandler = null;
            }

            sendPostCardInfoForProcessingHandler = new Handler();
            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        }

        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        if(m_arrayWrongWord.size() > 0) {
            btnPracticeWrong.setEnabled(true);
            btnDetail.setVisibility(View.VISIBLE);
        }
        else {
            btnPracticeWrong.setEnabled(false);
            btnDetail.setVisibility(View.INVISIBLE);
        }

        // Word details are not offered for user dictionary words, even when some answers were
        // wrong.
        if(m_iContentSource == 3) {
            btnDetail.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finishes a deferred preparation: shows the new question count and re-enables the result
     * buttons, enabling Go only when questions exist and Practice Wrong only when wrong words
     * exist.
     */
    protected void donePrepareWordsForPractice() {
        String ss = String.format(saveActivity.getString(R.string.PracticeQuestionCountKey), m_iTotalQuestion);
        labelQuestionCount.setText(ss);
        btnTryAgain.setEnabled(true);
        btnDetail.setEnabled(true);

        if(m_iTotalQuestion > 0) {
            btnGo.setEnabled(true);
        }
        else {
            btnGo.setEnabled(false);
        }

        if(m_arrayWrongWord.size() > 0) {
            btnPracticeWrong.setEnabled(true);
        }
        else {
            btnPracticeWrong.setEnabled(false);
        }
    }

    /**
     * Posted after settings changes and normal rounds; it repeats loadLessonContent's choice of
     * question count and preparation, then refreshes the buttons through
     * donePrepareWordsForPractice.
     */
    private Runnable sendPostCardInfoForProcessing = new Runnable() {
        @Override
        public void run() {
            int iQuestionCount;

            if(labelQuestionCount.getVisibility() != View.VISIBLE) {
                int iSelectedIndex = questionCountSegment.getCheckedRadioButtonId();
                if (iSelectedIndex == R.id.btn10) {
                    iQuestionCount = m_iMinimumQuestionCount;
                }
                else if(iSelectedIndex == R.id.btn30) {
                    iQuestionCount = 30;
                }
                else {
                    iQuestionCount = m_iMaximumQuestionCount;
                }
            }
            else {
                iQuestionCount = m_iAvailableQuestionCount;
            }

            if(iQuestionCount <= m_iAvailableQuestionCount) {
                XYWordUtilities myUtilities = new XYWordUtilities();
                m_iTotalQuestion = myUtilities.prepareWordsForPractice(saveActivity, m_iSelectedWordType, m_arrayMemorizedWord,
                        m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, iQuestionCount);
            }
            else {
                m_iTotalQuestion = 0;
            }

            donePrepareWordsForPractice();
        }
    };

    /**
     * Keeps the tablet frame on screen: if the frame plus the 30 dp top offset is taller than the
     * screen, the height becomes screen height minus 30, e.g. a 600 dp screen turns 620 into 570;
     * the background is rebuilt at the new size and the window resized.
     */
    private void setMainLayoutSize() {
        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());

        LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
        framelp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);

        m_iAdjustedLayoutHeight = m_iMainLayoutHeight;
        if(m_iMainLayoutHeight + kTopOffset > screenSize.y) {
            m_iAdjustedLayoutHeight = screenSize.y - kTopOffset;
        }
        framelp.height = OtekLib.convDpToPx(saveActivity, m_iAdjustedLayoutHeight);

        mainFrameLayout.setLayoutParams(framelp);

        OtekLib mylib = new OtekLib(getActivity());
        Drawable d;
        if(XYWordUtilities.isPad) {
            d = mylib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2_tablet, m_iMainLayoutWidth, m_iAdjustedLayoutHeight, 1.5f);
        }
        else {
            d = mylib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2, m_iMainLayoutWidth, m_iAdjustedLayoutHeight, 1.5f);
        }
        mainFrameLayout.setBackground(d);

        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the tablet screen height, so the frame and window are refitted.
        if(XYWordUtilities.isPad) {
            setMainLayoutSize();
        }
    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    private View.OnClickListener clickGo = new View.OnClickListener() {
        public void onClick(View v) {
            m_bTestFromPracticingWrongItem = false;

            StartPractice();
        }
    };

    /**
     * Stop resets the pause caption, since showResult cancels the timer the caption reflects, and
     * ends the round with the questions answered so far.
     */
    private View.OnClickListener clickStop = new View.OnClickListener() {
        public void onClick(View v) {
            btnPause.setText(saveActivity.getString(R.string.PauseKey));
            showResult();
        }
    };

    private View.OnClickListener clickPause = new View.OnClickListener() {
        public void onClick(View v) {
            doClickPause();
        }
    };

    /**
     * Know while paused first resumes through doClickPause, then replaces its timer with 2.5
     * seconds for the self-check; letting that expire in state 2 counts the word as known.
     */
    private View.OnClickListener clickKnow = new View.OnClickListener() {
        public void onClick(View v) {
            if(answerTimeTimerHandler == null) {
                doClickPause();
            }

            if(m_iAnswerTime > 0) {
                if(answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
            }

            btnKnow.setVisibility(View.INVISIBLE);
            btnDontKnow.setVisibility(View.INVISIBLE);
            btnCorrect.setVisibility(View.VISIBLE);
            btnWrong.setVisibility(View.VISIBLE);

            labelKnowButton.setText(saveActivity.getString(R.string.KnowCorrectKey));
            labelDontKnowButton.setText(saveActivity.getString(R.string.KnowWrongKey));
            setTranslation();

            m_iPracticeStatus = 2;
        }
    };

    /**
     * Records known only if this question has no status yet, so timeout and button cannot both
     * append an entry; the last question opens the result pane instead of advancing.
     */
    private View.OnClickListener clickKnowCorrect = new View.OnClickListener() {
        public void onClick(View v) {
            if(answerTimeTimerHandler == null) {
                doClickPause();
            }

            if(m_arrayPracticeStatus.size() <= m_iCurQuestionIndex) {
                m_arrayPracticeStatus.add(1);
            }

            m_iMemorizeCorrectCount++;
            labelKnowCount.setText(String.format("%d", m_iMemorizeCorrectCount));

            if(m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() -1) {
                showResult();
            }
            else {
                m_iCurQuestionIndex++;
                setQuestion();
            }
        }
    };

    /**
     * Same flow as the correct answer but records the question as not known.
     */
    private View.OnClickListener clickKnowWrong = new View.OnClickListener() {
        public void onClick(View v) {
            if(answerTimeTimerHandler == null) {
                doClickPause();
            }

            if(m_arrayPracticeStatus.size() <= m_iCurQuestionIndex) {
                m_arrayPracticeStatus.add(0);
            }

            m_iMemorizeWrongCount++;
            labelDontKnowCount.setText(String.format("%d", m_iMemorizeWrongCount));

            if(m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() -1) {
                showResult();
            }
            else {
                m_iCurQuestionIndex++;
                setQuestion();
            }
        }
    };

    /**
     * Don't Know records not known and counts it at once, so in state 3 the 2.5-second timeout and
     * Next only advance without counting again.
     */
    private View.OnClickListener clickDontKnow = new View.OnClickListener() {
        public void onClick(View v) {
            if(answerTimeTimerHandler == null) {
                doClickPause();
            }

            if(m_iAnswerTime > 0) {
                if(answerTimeTimerHandler != null) {
                    answerTimeTimerHandler.removeCallbacks(answerTimeOut);
                    answerTimeTimerHandler = null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
            }

            if(m_arrayPracticeStatus.size() <= m_iCurQuestionIndex) {
                m_arrayPracticeStatus.add(0);
            }
            btnKnow.setVisibility(View.INVISIBLE);
            btnDontKnow.setVisibility(View.INVISIBLE);

            btnCorrect.setVisibility(View.INVISIBLE);
            btnWrong.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.VISIBLE);

            labelKnowButton.setText("");
            labelDontKnowButton.setText(saveActivity.getString(R.string.NextKey));
            setTranslation();

            m_iMemorizeWrongCount++;
            labelDontKnowCount.setText(String.format("%d", m_iMemorizeWrongCount));

            m_iPracticeStatus = 3;
        }
    };

    /**
     * Advances after a Don't Know; a paused round resumes first, and setQuestion then cancels the
     * timer that resuming armed.
     */
    private View.OnClickListener clickNext = new View.OnClickListener() {
        public void onClick(View v) {
            if(answerTimeTimerHandler == null) {
                doClickPause();
            }

            if(m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() -1) {
                showResult();
            }
            else {
                m_iCurQuestionIndex++;
                setQuestion();
            }
        }
    };

    /**
     * Toggles the shown word in the current bookmark table; on adding, the translation is
     * shortened by removeTextInParenthesis with a limit argument of 12.
     */
    private View.OnClickListener clickBookmark = new View.OnClickListener() {
        public void onClick(View v) {
            int iResId;

            int iWordIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
            int iMemorizeStatus = m_arrayMemorizeStatus.get(m_iCurQuestionIndex);
            WordData wordData;
            if(iMemorizeStatus != 0) {
                wordData = m_arrayMemorizedWord.get(iWordIndex);
            }
            else {
                wordData = m_arrayUnMemorizedWord.get(iWordIndex);
            }

            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            if (m_bCurWordInBookmark) {
                userDataAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber());
                m_bCurWordInBookmark = false;

                iResId = R.drawable.addtonote;
            }
            else {
                String sTranslation = XYWordUtilities.removeTextInParenthesis(saveActivity, wordData.get_sTranslation(), 12);
                userDataAccess.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), sTranslation, wordData.get_iWordNumber());
                m_bCurWordInBookmark = true;

                iResId = R.drawable.removefromnote;
            }

            btnBookmark.setBackground(saveActivity.getResources().getDrawable(iResId));
        }
    };

    /**
     * A wrong-word round replaced the un-memorized list, so the lesson is reloaded before the
     * settings pane returns; otherwise only the counts are refreshed.
     */
    private View.OnClickListener clickTryAgain = new View.OnClickListener() {
        public void onClick(View v) {
            if(m_bTestFromPracticingWrongItem) {
                loadLessonContent();
            }

            updateQuestionCountInfo();

            settingView.setVisibility(View.VISIBLE);
            practiceView.setVisibility(View.GONE);
            resultView.setVisibility(View.GONE);
        }
    };

    /**
     * Word numbers are joined with ';', e.g. 12, 40 and 7 become "12;40;7", and passed with data
     * type 1 to the detail dialog.
     */
    private View.OnClickListener clickDetail = new View.OnClickListener() {
        public void onClick(View v) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Create and show the dialog.
            DontKnowDetailFragment newFragment = DontKnowDetailFragment.newInstance();

            String sWordNumbers = "";
            for(int i = 0; i< m_arrayWrongWord.size(); i++) {
                if(sWordNumbers.length() > 0) {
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
    };

    /**
     * Reloads only the wrongly answered words into the un-memorized list and prepares them with
     * word type 3 and a count equal to the list size, so each of them is asked; if preparation
     * yields no questions the result pane stays.
     */
    private View.OnClickListener clickPracticeWrong = new View.OnClickListener() {
        public void onClick(View v) {
            String sWordNumbers = "";
            for(int i = 0; i< m_arrayWrongWord.size(); i++) {
                if(sWordNumbers.length() > 0) {
                    sWordNumbers += ";";
                }

                String ss = String.format("%d", m_arrayWrongWord.get(i));
                sWordNumbers += ss;
            }

            if(m_iContentSource == 3) {
                UserDataAccess ds = new UserDataAccess(saveActivity);
                ds.readUserWordsByWordNumbers(sWordNumbers, m_arrayUnMemorizedWord);
            }
            else {
                XYWordDataAccess ds = new XYWordDataAccess(saveActivity);
                ds.readWordsByWordNumbers(sWordNumbers, m_arrayUnMemorizedWord);
            }

            XYWordUtilities myUtilities = new XYWordUtilities();
            m_iTotalQuestion = myUtilities.prepareWordsForPractice(saveActivity, 3, m_arrayMemorizedWord,
                    m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus, m_iContentSource, m_arrayUnMemorizedWord.size());

            if(m_arrayRandomWordIndex.size() > 0) {
                m_bTestFromPracticingWrongItem = true;
                resultView.setVisibility(View.GONE);
                StartPractice();
            }
        }
    };

    /**
     * Binds each button to its own listener, replacing the fragment-level listener set during view
     * creation.
     */
    private void setListeners() {
        btnGo.setOnClickListener(clickGo);
        btnEnd.setOnClickListener(clickStop);
        btnPause.setOnClickListener(clickPause);
        btnTryAgain.setOnClickListener(clickTryAgain);
        btnPracticeWrong.setOnClickListener(clickPracticeWrong);
        btnDetail.setOnClickListener(clickDetail);
        btnBack.setOnClickListener(clickBack);
        btnKnow.setOnClickListener(clickKnow);
        btnCorrect.setOnClickListener(clickKnowCorrect);
        btnWrong.setOnClickListener(clickKnowWrong);
        btnDontKnow.setOnClickListener(clickDontKnow);
        btnNext.setOnClickListener(clickNext);
        btnBookmark.setOnClickListener(clickBookmark);
    }

    /**
     * Toggles pause: a pending timer is cancelled and the caption offers resume; otherwise a new
     * timer starts, 2.5 seconds in states 2 and 3 and the full answer time in state 1, so resuming
     * restarts the wait rather than continuing it.
     */
    private void doClickPause() {

        String sText;
        float waitTime;
        if(answerTimeTimerHandler != null) {
            answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            answerTimeTimerHandler = null;
            sText = saveActivity.getString(R.string.ResumeKey);
        }
        else {
            switch(m_iPracticeStatus) {
                case 2:
                case 3:
                    waitTime = 2500.0f;
                    break;

                default:
                    waitTime = (float)(m_iAnswerTime * 1000.0f);
                    break;
            }

            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, (long)waitTime);

            sText = saveActivity.getString(R.string.PauseKey);
        }

        btnPause.setText(sText);
    }

    /**
     * Posted 1 ms after StartPractice so the first question is shown from the message loop before
     * the practice pane replaces the settings or result pane.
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
     * On timeout an unanswered question counts as not known, a question in state 2 counts as
     * known, and state 3 is already recorded; then the round advances or ends.
     */
    private Runnable answerTimeOut = new Runnable() {
        @Override
        public void run() {
            XYWordUtilities.stopAudio();

            switch(m_iPracticeStatus) {
                case 1:
                    if(m_arrayPracticeStatus.size() <= m_iCurQuestionIndex) {
                        m_arrayPracticeStatus.add(0);
                    }
                    m_iMemorizeWrongCount++;
                    labelDontKnowCount.setText(String.format("%d", m_iMemorizeWrongCount));
                    break;

                case 2:
                    if(m_arrayPracticeStatus.size() <= m_iCurQuestionIndex) {
                        m_arrayPracticeStatus.add(1);
                    }
                    m_iMemorizeCorrectCount++;
                    labelKnowCount.setText(String.format("%d", m_iMemorizeCorrectCount));
                    break;

                default:
                    break;
            }

            if(m_iCurQuestionIndex >= m_arrayRandomWordIndex.size() -1) {
                showResult();
            }
            else {
                m_iCurQuestionIndex++;
                setQuestion();
            }
        }
    };

    /**
     * Reveals the current word's translation, shortened by removeTextInParenthesis with a limit
     * argument of 8 and cut to 30 characters, e.g. 35 characters become the first 27 plus "...".
     */
    private void setTranslation() {
        int iWordIndex = m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
        int iMemorizeStatus = m_arrayMemorizeStatus.get(m_iCurQuestionIndex);
        WordData wordData;
        if(iMemorizeStatus != 0) {
            wordData = m_arrayMemorizedWord.get(iWordIndex);
        }
        else {
            wordData = m_arrayUnMemorizedWord.get(iWordIndex);
        }

        String sTranslation = XYWordUtilities.removeTextInParenthesis(saveActivity, wordData.get_sTranslation(), 8);

        if(sTranslation.length() > kMaxTranslationLengthToDisplay) {
            sTranslation = sTranslation.substring(0, kMaxTranslationLengthToDisplay - 3);
            sTranslation += "...";
        }

        labelTranslation.setText(sTranslation);

        labelTranslation.setTextColor(Color.BLACK);
    }

    /**
     * Replays the word audio; it lowers the volume again only when m_bAdjustVolume is still set.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {
            adjustVolume();
            XYWordUtilities.playAudio();
        }
    };

    /**
     * After each play the volume is restored and the read count rises; with two reads the first
     * completion gives 1 of 2 and schedules a replay 10 ms later, and the second gives 2 and
     * stops.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Boolean bJobDone = true;
            restoreVolume();

            m_iReadCount++;
            if(m_iReadCount < m_iReadWordTimes) {
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 10);
                bJobDone = false;
            }

            if(bJobDone) {

            }
        }
    };

    /**
     * Moves the practiced words whose know status changed between the memorized
     * and un-memorized lists, removing them in descending word index order.
     */
    private void rearrangeWordsInMemorizeCategory() {
        // Question positions are sorted by ascending word index with an exchange sort so the loop
        // below can visit them from the highest index down.
        List<Integer> arraySortIndex = new ArrayList<Integer>();

        int iTotalWords = m_arrayPracticeStatus.size();

        for(int i = 0; i < iTotalWords; i++) {
            arraySortIndex.add(i);
        }

        for(int i = 0; i < iTotalWords - 1; i++) {
            int index = arraySortIndex.get(i);
            int iWordIndex = m_arrayRandomWordIndex.get(index);

            for(int j = i+1; j < iTotalWords; j++) {
                int index2 = arraySortIndex.get(j);
                int iWordIndex2 = m_arrayRandomWordIndex.get(index2);

                // A smaller word index found later is swapped into position i, and the comparison
                // continues against it, e.g. indexes 5, 2 and 3 end up ordered 2, 3 and 5.
                if(iWordIndex2 < iWordIndex) {
                    arraySortIndex.remove(i);
                    arraySortIndex.add(i, index2);
                    arraySortIndex.remove(j);
                    arraySortIndex.add(j, index);

                    index = index2;
                    iWordIndex = iWordIndex2;
                }
            }
        }

        // Walking from the highest index down, a removal never shifts an entry still to be removed
        // from the same list, e.g. indexes 5 and 2 remove 5 first so 2 still points at its word;
        // appended copies go to the end and do not move earlier entries either.
        for(int i = iTotalWords -1; i >= 0; i--) {
            int index = arraySortIndex.get(i);
            int iKnowStatus = m_arrayPracticeStatus.get(index);
            int iOldMemorizeStatus = m_arrayMemorizeStatus.get(index);
            if(iKnowStatus != iOldMemorizeStatus) {
                int iWordIndex = m_arrayRandomWordIndex.get(index);
                WordData wordData2;
                if(iOldMemorizeStatus != 0) {
                    wordData2 = m_arrayMemorizedWord.get(iWordIndex);
                }
                else {
                    wordData2 = m_arrayUnMemorizedWord.get(iWordIndex);
                }

                // A copy of the word's fields is built before the original is removed, then added
                // to the other list.
                WordData wordData = new WordData();
                wordData.set_iWordNumber(wordData2.get_iWordNumber());
                wordData.set_iSubGroup(wordData2.get_iSubGroup());
                wordData.set_sWord(wordData2.get_sWord());
                wordData.set_sWordSound(wordData2.get_sWordSound());
                wordData.set_sTranslation(wordData2.get_sTranslation());
                wordData.set_sPOSList(wordData2.get_sPOSList());
                wordData.set_iEncodeType(wordData2.get_iEncodeType());

                if(iKnowStatus == 1) {

                    m_arrayMemorizedWord.add(wordData);
                    m_arrayUnMemorizedWord.remove(iWordIndex);
                }
                else {
                    m_arrayUnMemorizedWord.add(wordData);
                    m_arrayMemorizedWord.remove(iWordIndex);
                }
            }
        }
    }

    /**
     * Writes a changed know status for one question, keyed by the word number as text; user
     * dictionary words go to the user word table, others to their subgroup's memorize data.
     */
    void  updateMemorizeWordStatus(int iQuestionIndex, int iKnowStatus) {
        int iWordIndex = m_arrayRandomWordIndex.get(iQuestionIndex);
        int iMemorizeStatus = m_arrayMemorizeStatus.get(iQuestionIndex);

        if(iMemorizeStatus != iKnowStatus) {
            WordData wordData;
            if (iMemorizeStatus != 0) {
                wordData = m_arrayMemorizedWord.get(iWordIndex);
            } else {
                wordData = m_arrayUnMemorizedWord.get(iWordIndex);
            }

            UserDataAccess myDataAccess = new UserDataAccess(saveActivity);

            String sWordNumbers = String.format("%d", wordData.get_iWordNumber());
            if(m_iContentSource == 3) {
                myDataAccess.updateKnowStatusOfUserWord(sWordNumbers, iKnowStatus);
            }
            else {
                myDataAccess.updateKnowStatusOfMemorizeWord(wordData.get_iSubGroup(), sWordNumbers, iKnowStatus);
            }
        }
    }

    /**
     * Returns to the settings pane without touching timers or lists.
     */
    protected void clickFinish() {
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Resets counters and the recorded statuses for a new round, shows Pause only for timed
     * rounds, and schedules delayedStart, cancelling any start still pending.
     */
    private void StartPractice() {
        // Words from the user dictionary are not read aloud
        if(m_iContentSource == 3) {
            m_iReadWordTimes = 0;
        }

        m_arrayPracticeStatus.clear();

        if(m_iAnswerTime > 0) {
            btnPause.setVisibility(View.VISIBLE);
        }
        else {
            btnPause.setVisibility(View.INVISIBLE);
        }

        m_iCurQuestionIndex = 0;
        m_iMemorizeCorrectCount = 0;
        m_iMemorizeWrongCount = 0;
        labelKnowCount.setText(String.format("%d", m_iMemorizeCorrectCount));
        labelDontKnowCount.setText(String.format("%d", m_iMemorizeWrongCount));

        if(delayedStartTimerHandler != null) {
            delayedStartTimerHandler.removeCallbacks(delayedStart);
            delayedStartTimerHandler = null;
        }
        delayedStartTimerHandler = new Handler();
        delayedStartTimerHandler.postDelayed(delayedStart, 1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 to 26 maps to 4 to 30 seconds, e.g. progress 2 gives 6; every change,
        // including the programmatic one in DisplaySettingContent, is saved.
        m_iAnswerTime = progress + 4;
        String s;
        s = String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey), m_iAnswerTime);
        labelReponseTime.setText(s);

        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("MemorizeAnswerTime", String.valueOf(m_iAnswerTime));
        editor.apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
