/*
 * Runs a timed word or sentence quiz in a dialog that moves through three panels: settings,
 * questions and result. onCreateView sizes the dialog, restores saved preferences and loads the
 * lesson's memorized and unmemorized items. Go prepares a random question list, and delayedStart
 * shows the first question. Handler-posted runnables drive each question: answerTimeOut times out,
 * reveals and advances, while other runnables flash answer icons and replay audio. A null
 * answerTimeTimerHandler means the quiz is paused. The result panel scores the answers and can
 * write memorize status back through the data-access classes, after which the question list is
 * prepared again.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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

import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.PracticeData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The class is its own click and seek-bar listener: onClick dispatches by view id, and
 * onProgressChanged turns the slider position into an answer time.
 */
public class CombinedUnitTestFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private int m_iMainLayoutWidth;
	private int m_iMainLayoutHeight;
	private int m_iAdjustedLayoutHeight;
	/**
	 * Outer frame. onCreateView sets its size from dp values converted to pixels and gives it a
	 * tailored background. On tablets, setMainLayoutSize resizes it again to fit the screen
	 * height.
	 */
	LinearLayout mainFrameLayout;
    SegmentedRadioGroup readTimesSegment,testTypeSegment,testAnswerTypeSegment,testRangeSegment,questionCountSegment;
    SegmentedRadioGroup testAnswerMethodSegment=null;
    int kMaxWordCountToChooseQuestion=500;
    int kTestRangeSegmentFontSize=14;
    int kSegmentControlWidth=190;
	
    boolean m_bSmallScreenPhone;
    boolean m_bInitialized;
    /**
     * m_iReadWordTimes is 0 to 2 plays per word. m_iAnswerTime is seconds per question, clamped to
     * 4 to 30 at load. m_iQuestionType 0 shows the word and 1 shows the translation.
     * m_iSelectedWordType 1, 2 and 3 pick all, memorized or unmemorized items. m_iAnswerMethod 0
     * is multiple choice and 1 is typing.
     */
    int m_iReadWordTimes,m_iAnswerTime,m_iQuestionType,m_iQuestionCountType,m_iSelectedWordType,m_iAnswerMethod;
    /**
     * m_iAvailableQuestionCount is the number of items in the chosen range. The minimum is that
     * number capped at 10 and the maximum is that number capped at 100; they back the outer
     * buttons of the question-count segment.
     */
    int m_iAvailableQuestionCount,m_iMinimumQuestionCount,m_iMaximumQuestionCount;
    boolean m_bMemorizedStatusChanged;
    // Variables for practice data
    List<Integer> m_arrayRandomWordIndex,m_arrayMemorizeStatus;
    /**
     * Word items split by memorize status. The parallel lists declared just above index into them:
     * entry i of m_arrayRandomWordIndex is a position in one of these lists, and entry i of
     * m_arrayMemorizeStatus picks the list, nonzero for memorized and zero for unmemorized.
     */
    List<WordData> m_arrayMemorizedWord,m_arrayUnMemorizedWord;
    /**
     * Sentence-test counterparts of the word lists, read whenever m_iTestType is 2, with the same
     * parallel-index scheme.
     */
    List<PracticeData> m_arrayMemorizedPractice,m_arrayUnMemorizedPractice;
    int m_iTotalQuestion,m_iKnowWordCount,m_iDontKnowWordCount;
    /**
     * One entry per answered question, in question order: 1 for right, 0 for wrong or timed out.
     * Every path that records an answer first checks size() <= m_iCurQuestionIndex, so each
     * question gets at most one entry. Questions not reached before End get none.
     */
    final List<Integer> m_arrayCorrectStatus;
    /**
     * Filled by showResult. m_arrayWrongWord holds the word numbers of wrongly answered items, and
     * for sentence tests m_arrayWrongPractice holds the matching practice numbers.
     * clickPracticeWrong and clickDetail join them into ';' lists.
     */
    List<Integer> m_arrayWrongWord,m_arrayWrongPractice;
    /**
     * m_iPracticeStatus is 1 while waiting for an answer, 2 after an answer and 3 after a timeout
     * reveal. m_iContentSource is 1 for a subgroup, 2 for bookmarks and 3 for the user dictionary.
     * m_iTestType is 1 for words and 2 for sentences.
     */
    int m_iPracticeStatus,m_iAnswerCorrectCount,m_iContentSource,m_iTestType;
	/**
	 * m_iAnswerFlashTimes is the number of runs a flashing answer icon takes before it stays
	 * visible.
	 */
	int m_SubGroup_iID,m_iAnswerFlashTimes;
    /**
     * Taken from the arguments. It receives code 1 with an empty bundle when the dialog stops, and
     * again after memorize status is changed from the result panel.
     */
    ResultReceiver resultReceiver;

    // Variables for practice
    int m_iReadCount=0;
    int m_iCurQuestionIndex;
    /**
     * Expected typed answer for the current question, compared case-insensitively by
     * checkInputWord.
     */
    String m_sCurQuestionWord;
    /**
     * Each runnable below has its own Handler field. A non-null field means a run may be pending,
     * and every canceller removes the callbacks and then nulls the field. A null
     * answerTimeTimerHandler also means the quiz is paused, which clickPause, the text watcher and
     * the answer handlers test.
     */
    private Handler delayedStartTimerHandler = null;
    private Handler timerHint1Handler = null;
    private Handler timerHint2Handler = null;
    private Handler timerHint3Handler = null;
    private Handler timerHint4Handler = null;
    private Handler timerHintInputHandler = null;
    private Handler answerTimeTimerHandler = null;
    private Handler sendPostCardInfoForProcessingHandler = null;
    private Handler sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler = null;
    private Handler mDelayedReadHandler = null;

    private Runnable delayedGetGoButtonPosition = new Runnable() {
        @Override public void run() {
            // get go button position from screen top
        	int []listPosition= new int[2];
            btnGo.getLocationOnScreen(listPosition);
            int buttonHeight=(int) OtekLib.convPxToDp(saveActivity, btnGo.getHeight());
            int button_Y_pos=(int) OtekLib.convPxToDp(saveActivity, listPosition[1]);
            if((button_Y_pos+buttonHeight+10)>m_iMainLayoutHeight){
            }
        }
    };
    
    /**
     * Fixed sizes in dp, assigned in the constructor.
     */
    final int kMaxMainLayoutWidth,kMaxMainLayoutHeight,kTitleBarHeight,kTopOffset;
    /**
     * Set in onAttach. Most methods reach resources and system services through it, so they depend
     * on the fragment being attached first.
     */
    Activity saveActivity = null;

	// GUI elements for settings view
    LinearLayout settingView,practiceView,resultView;
	TextView labelTitle,labelKnowWordInfo,labelPercentage,labelQuestionCount,labelQuestionCountPrompt;
	TextView labelReponseTime,labelCurWordCount;
	TextView labelWord;
	SeekBar responseTimeSlider;
	
	// Controls for test page
	Button btn10,btn50,btnGo,btnBack;
	Button btnEnd,btnPause;

	// Control of result view elements
	Button btnTryAgain,btnDetail,btnPracticeWrong,btnSetWrongWordToUnMemorized,btnSetCorrectWordToMemorized;
	TextView labelResultPecentage,labelResultKnowCount,labelResultDontKnowCount,labelResultTotalQuestion;

    RelativeLayout layoutReadTimes,layoutQuestionType,layoutAnswerMethod,selectQuestionCountLayout;

    TextView txtOption1,txtOption2,txtOption3,txtOption4;
    ImageView imgOption1,imgOption2,imgOption3,imgOption4;
    
    // Controls for typing answer
    TextView labelInputWordHint;
    EditText inputword;
    Button btnAcceptInput;
    Button btnSeeHint;
    Button btnAbort;
    Button btnRead;
    ImageView imgOptionInput;
    
    // System and layout elements
    RelativeLayout layoutTestType;
	RelativeLayout layoutSettingWordInfo,layoutSettingBottomBar;
	LinearLayout layoutOptions;
    RelativeLayout layoutInputWord,layoutInputWordButtons,wordBackgroundImageLayout,layoutBottomButtonBar;
    /**
     * m_iTimeIntervalToFlashCorrectAnswer is the delay in ms between icon flashes.
     * m_iCorrectOptionIndex is the 0-based option that prepareAnswerOptions reported as correct.
     */
    int m_iTimeIntervalToFlashCorrectAnswer,m_iCorrectOptionIndex;
    ImageView imageViewQuestion;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);    	
    }

	/**
	 * Creates every list up front, so the list fields are usable before onCreateView loads any
	 * content.
	 */
	public CombinedUnitTestFragment() {
		kMaxMainLayoutWidth=460;
		kMaxMainLayoutHeight=540;
		kTitleBarHeight=50;
		kTopOffset=30;
        m_arrayRandomWordIndex = new ArrayList<Integer>();
        m_arrayMemorizeStatus = new ArrayList<Integer>();
        m_arrayMemorizedWord = new ArrayList<WordData>();
        m_arrayUnMemorizedWord = new ArrayList<WordData>();
        m_arrayMemorizedPractice = new ArrayList<PracticeData>();
        m_arrayUnMemorizedPractice = new ArrayList<PracticeData>();
        m_arrayCorrectStatus = new ArrayList<Integer>();
        m_arrayWrongWord = new ArrayList<Integer>();
        m_arrayWrongPractice = new ArrayList<Integer>();
        m_arraySaveRandomWordIndex = new ArrayList<Integer>();
        m_arraySaveMemorizeStatus = new ArrayList<Integer>();
        m_iContentSource=0;
        m_iCurQuestionIndex=0;
        m_iAnswerCorrectCount=0;
        m_bTestFromPracticingWrongItem=false;
        m_sCurQuestionWord="";
        m_sImageTempFile="";
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view;

    	// The title feature has to be requested before the dialog's content is set, so it comes
    	// first. A touch outside the dialog closes it.
    	this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(true);
        m_bSmallScreenPhone=false;
        // Tablets get their own layout. On phones, a small-screen layout is chosen when
        // ifSmallScreenPhone finds less than 610 dp of usable height.
        if(XYWordUtilities.isPad)
            view = inflater.inflate(R.layout.combined_unit_test_tablet, container, false);
        else{
        	m_bSmallScreenPhone=ifSmallScreenPhone(false,false);
        	if(m_bSmallScreenPhone)
                view = inflater.inflate(R.layout.combined_unit_test_small_screen, container, false);
        	else
                view = inflater.inflate(R.layout.combined_unit_test, container, false);
        }
        // The root view takes focus so the key listener receives the back key. Back closes the
        // dialog and consumes the event; other keys pass through unhandled.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ){
            	boolean bKeyHandled=false;
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    getDialog().dismiss();
                	bKeyHandled=true;
                }
                return bKeyHandled;
            }
        } );
        
		// On phones from Lollipop on, the dialog window draws the status bar itself, in the
		// top-bar colour.
		if(!XYWordUtilities.isPad){
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity,R.color.top_bar_background));
	    	}
		}
		
        // Arguments carry the subgroup id, the content source and the ResultReceiver. Without
        // arguments, m_iContentSource keeps the 0 set in the constructor.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
        	m_SubGroup_iID = bundle.getInt("iSubGroup");
        	m_iContentSource= bundle.getInt("ContentSource");
            resultReceiver = bundle.getParcelable("Receiver");

        }

        OtekLib mylib = new OtekLib(getActivity());
        // All size decisions below work in dp, starting from the screen size in dp.
        Point screenSize=OtekLib.getScreenSizeInDp(getActivity());

	    // Dimension resources come in pixels and are divided by density to get dp, the unit the
	    // layout arithmetic below uses.
	    final float density=saveActivity.getResources().getDisplayMetrics().density;
	    int iBackgroundViewTopMargin=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin)/density);
        Point mainLayoutSize=new Point();
		mainFrameLayout= (LinearLayout) view.findViewById(R.id.layoutBackground);
        // Tablet size. In portrait the width is the screen width capped at 540 dp; in landscape it
        // is always 540 dp. The height is 620 dp. For example, a 480 by 800 dp portrait screen
        // gives a 480 by 620 dp frame.
        if(XYWordUtilities.isPad){
        	if(screenSize.y>screenSize.x){
        		if(screenSize.x>540)
        			mainLayoutSize.x=540;
        		else
        			mainLayoutSize.x=screenSize.x;
        	}else
        		mainLayoutSize.x=540;
            mainLayoutSize.y=620;
        	
        	this.m_iMainLayoutWidth=mainLayoutSize.x;
        	this.m_iMainLayoutHeight=mainLayoutSize.y;
            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
            framelp.width = OtekLib.convDpToPx(saveActivity, this.m_iMainLayoutWidth);
            framelp.height = OtekLib.convDpToPx(saveActivity, this.m_iMainLayoutHeight);
            mainFrameLayout.setLayoutParams(framelp);
            
    		// Tablet backgrounds are tailored at a fixed scale ratio of 1.5.
    		Drawable d=mylib.getTailoredDrawable(saveActivity,R.drawable.lessonindex_bkground2_tablet, mainLayoutSize.x, mainLayoutSize.y,1.5f);
    		mainFrameLayout.setBackground(d);
        } else {
            // Phone size: the screen width capped at 400 dp, and the height left below the
            // background top margin and the status bar, capped at
            // kMaxLessonIndexBackgroundViewHeight. A 360 dp wide screen keeps 360 dp and a 412 dp
            // wide one gets 400 dp. The layout params change only when a cap applies.
            mainLayoutSize.x=screenSize.x;
            mainLayoutSize.y=screenSize.y-iBackgroundViewTopMargin-XYWordUtilities.m_iStatusBarInDp;
            
            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
        	if( screenSize.x>400){
                framelp.width = OtekLib.convDpToPx(saveActivity, 400f);
                mainLayoutSize.x=400;
        	}

        	if(mainLayoutSize.y>XYWordUtilities.kMaxLessonIndexBackgroundViewHeight){
                framelp.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
                mainLayoutSize.y=XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
        	}
            mainFrameLayout.setLayoutParams(framelp);
            
            this.m_iMainLayoutWidth=mainLayoutSize.x;
            this.m_iMainLayoutHeight=mainLayoutSize.y;

        	if(XYWordUtilities.m_bCustomizeMainBackgroundImage){
        		// calculate proper scale ratio
                Point imageSize=mylib.getImageSize(saveActivity, R.drawable.lessonindex_bkground2);
        		float imageScaleRatio,imageScaleRatioWidth;	        		
        		// Uses the smaller of the two image-to-layout ratios. For a 1000 by 1200 image in
        		// a 400 by 600 layout the ratios are 2.0 for height and 2.5 for width, so 2.0 is
        		// passed on.
        		imageScaleRatio=(float)imageSize.y/(float)mainLayoutSize.y;
        		imageScaleRatioWidth=(float)imageSize.x/(float)mainLayoutSize.x;
        		if(imageScaleRatio>imageScaleRatioWidth)
        			imageScaleRatio=imageScaleRatioWidth;

                Drawable d=mylib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2, mainLayoutSize.x, mainLayoutSize.y, imageScaleRatio);
        		mainFrameLayout.setBackground(d);
        	}
        }

        // Tablets then limit the height to the screen and size the dialog window; see
        // setMainLayoutSize.
        if(XYWordUtilities.isPad) setMainLayoutSize();
        
        wordBackgroundImageLayout=(RelativeLayout)view.findViewById(R.id.wordBackgroundImageLayout);
        // When pictures are off, the word background is built once here, at the word label height
        // plus 20 dp and 50 dp narrower than the frame. When pictures are on,
        // setWordBackgroundImageLayoutSizeAndImage builds it from DisplaySettingContent instead.
        if(XYWordUtilities.m_bShowPictureInSentenceTest==false){
    	    int iWordBackgroundImagelHeight=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeight)/density)+20;
		    Point imageSize=mylib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
			float imageScaleRatio=(float)imageSize.y/iWordBackgroundImagelHeight;
		    Drawable d=mylib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, mainLayoutSize.x-50,iWordBackgroundImagelHeight,imageScaleRatio);
		    wordBackgroundImageLayout.setBackground(d);
        }
	    LinearLayout linearlayout=(LinearLayout) view.findViewById(R.id.practiceResultBackgroundImageLayout);
	    // The result panel background is 60 dp narrower than the frame and 250 dp high, tailored
	    // at ratio 2.
	    Drawable d=mylib.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground, mainLayoutSize.x-60,250, 2f);
	    linearlayout.setBackground(d);

        m_iSelectedWordType=1;	// default to all words
        // Setup controls of the setting view
        settingView =(LinearLayout) view.findViewById(R.id.settingView);
        labelTitle=(TextView) view.findViewById(R.id.labelTitle);
        labelKnowWordInfo=(TextView) view.findViewById(R.id.labelKnowWordInfo);
        labelPercentage=(TextView) view.findViewById(R.id.labelPercentage);
        readTimesSegment = (SegmentedRadioGroup) view.findViewById(R.id.ReadTimesSegment);
        readTimesSegment.setOnCheckedChangeListener(changeReadTimesValue);
        // Response time slider
        labelReponseTime=(TextView) view.findViewById(R.id.labelReponseTime);
        responseTimeSlider=(SeekBar) view.findViewById(R.id.responseTimeSlider);
        responseTimeSlider.setOnSeekBarChangeListener(this);  // set the listener
        
        testTypeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testTypeSegment);
        testTypeSegment.setOnCheckedChangeListener(changeTestType);
        testAnswerTypeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testAnswerTypeSegment);
        testAnswerTypeSegment.setOnCheckedChangeListener(changeQuestionType);
        testRangeSegment = (SegmentedRadioGroup) view.findViewById(R.id.testRangeSegment);
        testRangeSegment.setOnCheckedChangeListener(changeTestRange);

        questionCountSegment = (SegmentedRadioGroup) view.findViewById(R.id.questionCountSegment);
        questionCountSegment.setOnCheckedChangeListener(changeQuestionCount);
        labelQuestionCount=(TextView) view.findViewById(R.id.labelQuestionCount);
        labelQuestionCountPrompt=(TextView) view.findViewById(R.id.labelQuestionCountPrompt);
        btn10=(Button) view.findViewById(R.id.btn10);
        btn10.setOnClickListener(this);
        btn50=(Button) view.findViewById(R.id.btn50);
        btn50.setOnClickListener(this);
		btnGo=(Button) view.findViewById(R.id.btnGo);
        btnGo.setOnClickListener(this);
		btnBack=(Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // Setup controls of the question view
        practiceView=(LinearLayout) view.findViewById(R.id.practiceView);
        labelCurWordCount=(TextView) view.findViewById(R.id.labelCurWordCount);

        labelWord=(TextView) view.findViewById(R.id.labelWord);
        txtOption1=(TextView) view.findViewById(R.id.txtOption1);
        txtOption1.setOnClickListener(this);
        txtOption2=(TextView) view.findViewById(R.id.txtOption2);
        txtOption2.setOnClickListener(this);
        txtOption3=(TextView) view.findViewById(R.id.txtOption3);
        txtOption3.setOnClickListener(this);
        txtOption4=(TextView) view.findViewById(R.id.txtOption4);
        txtOption4.setOnClickListener(this);
        
        imgOption1=(ImageView) view.findViewById(R.id.imgOption1);
        imgOption2=(ImageView) view.findViewById(R.id.imgOption2);
        imgOption3=(ImageView) view.findViewById(R.id.imgOption3);
        imgOption4=(ImageView) view.findViewById(R.id.imgOption4);
        
        btnEnd=(Button) view.findViewById(R.id.BtnEnd);
        btnEnd.setOnClickListener(this);
        btnPause=(Button) view.findViewById(R.id.BtnPause);
        btnPause.setOnClickListener(this);

        // Setup controls of the result view
        resultView =(LinearLayout) view.findViewById(R.id.resultView);
        labelResultTotalQuestion=(TextView) view.findViewById(R.id.labelResultTotalQuestion);
        labelResultKnowCount=(TextView) view.findViewById(R.id.labelResultKnowCount);
        labelResultDontKnowCount=(TextView) view.findViewById(R.id.labelResultDontKnowCount);
        labelResultPecentage=(TextView) view.findViewById(R.id.labelResultPecentage);
        btnPracticeWrong=(Button) view.findViewById(R.id.btnPracticeWrong);
        btnPracticeWrong.setOnClickListener(this);
        btnDetail=(Button) view.findViewById(R.id.btnDetail);
        btnDetail.setOnClickListener(this);
        btnTryAgain=(Button) view.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(this);
        btnSetWrongWordToUnMemorized=(Button) view.findViewById(R.id.btnSetWrongWordToUnMemorized);
        btnSetWrongWordToUnMemorized.setOnClickListener(this);
        btnSetCorrectWordToMemorized=(Button) view.findViewById(R.id.btnSetCorrectWordToMemorized);
        btnSetCorrectWordToMemorized.setOnClickListener(this);

        layoutReadTimes = (RelativeLayout) view.findViewById(R.id.layoutReadTimes);
        layoutQuestionType = (RelativeLayout) view.findViewById(R.id.layoutQuestionType);
        // findViews has to run here. setListeners and the preference code below use the input and
        // answer-method views it looks up.
        findViews(view);

		// The input background spans the frame width minus the left margin counted twice, at the
		// edit-layout height. It is scaled by the image height relative to that height.
		if(layoutInputWord!=null){
            int iResId=R.drawable.practice_edit_text_bkground;
	        int width=mainLayoutSize.x-(int) ( saveActivity.getResources().getDimensionPixelSize(R.dimen.WordBackgroundImageLayoutLeftMargin)/density)*2;
	        int height=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestEditLayoutHeigt)/density);
    		// calculate proper scale ratio
            Point imageSize=mylib.getImageSize(saveActivity, iResId);
    		float imageScaleRatio=(float)imageSize.y/(float)height;
            d=mylib.getTailoredDrawable(saveActivity, iResId, width,height,imageScaleRatio);
    		layoutInputWord.setBackground(d);
		}
		
        // The dialog opens on the settings panel.
        settingView.setVisibility(View.VISIBLE);
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        
        selectQuestionCountLayout= (RelativeLayout) view.findViewById(R.id.selectquestionCountLayout);

        setListeners();
        
        // m_bInitialized stays false while saved values are pushed into the segmented controls.
        // The change listeners therefore skip saving and reloading for these programmatic checks;
        // it turns true only after content is loaded.
        m_bInitialized=false;
		m_iReadWordTimes=1;
		m_iQuestionType=0;
		m_iAnswerTime=6;
		m_iQuestionCountType=0;
        m_iTestType=1; // default to word test

        // Read user preference
    	SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
        // Most keys are stored as strings and parsed, falling back to the defaults set above when
        // a value does not parse. TestAnswerMethod, the answer times and TestType are stored as
        // ints.
        String ss  =settings.getString("UnitTestWordType", "");
        if(ss.length()>0) {
            try {
            	m_iSelectedWordType=Integer.parseInt(ss);
            }
            catch (NumberFormatException e) {
            	m_iSelectedWordType=1;
            }
        }

        ss  =settings.getString("TestReadWordTimes", "");
        if(ss.length()>0) {
            try {
            	m_iReadWordTimes=Integer.parseInt(ss);
            }
            catch (NumberFormatException e) {
            	m_iReadWordTimes=1;
            }
        }
        // The answer-method row, and with it typed answers, is only offered when
        // m_iAddValueVersion is positive. Otherwise multiple choice is forced.
        if(XYWordUtilities.m_iAddValueVersion>0)
        {
        	layoutAnswerMethod.setVisibility(View.VISIBLE);
        	m_iAnswerMethod=settings.getInt("TestAnswerMethod",0);
        }
        else
        {
        	layoutAnswerMethod.setVisibility(View.GONE);
        	m_iAnswerMethod=0;
        }
        
        // Typing and choice keep separate saved answer times. The loaded value is clamped to 4 to
        // 30 seconds, the range setResponseTimeToSeekbar maps onto the slider.
        String sKey;
        if(m_iAnswerMethod==1)
        	sKey="TestAnswerTimeTyping";
        else
        	sKey="TestAnswerTime";
        m_iAnswerTime=settings.getInt(sKey,6);
        if(m_iAnswerTime<4)
        	m_iAnswerTime=4;
        else if(m_iAnswerTime>30)
        	m_iAnswerTime=30;

		ss  =settings.getString("UnitTestQuestionCount", "");
        if(ss.length()>0) {
            try {
            	m_iQuestionCountType=Integer.parseInt(ss);
            }
            catch (NumberFormatException e) {
            	m_iQuestionCountType=0;
            }
        }
        // A stored index past the last button of the segment falls back to the first button.
        if(m_iQuestionCountType>=questionCountSegment.getChildCount())
        	m_iQuestionCountType=0;
        
        ss  =settings.getString("TestQuestionType", "");
        if(ss.length()>0) {
            try {
            	m_iQuestionType=Integer.parseInt(ss);
            }
            catch (NumberFormatException e) {
            	m_iQuestionType=0;
            }
        }

        {
            // Bookmark and user-dictionary sources force a word test, whatever test type was
            // saved.
            m_iTestType=settings.getInt("TestType",1);
            switch (m_iContentSource) {
            case 2:
            	m_iTestType=1;
                break;
            case 3:
            	m_iTestType=1;
                break;
            }
        }

        // The order matters. Controls are set from the loaded values first; then content is loaded
        // for the resolved test type, which also prepares a question list and enables Go when it
        // has questions.
        DisplaySettingContent();
        setTestType(m_iTestType);
        loadLessonContent(m_iContentSource);
        // User-dictionary tests hide the read-times row, and StartPractice also forces zero reads
        // for that source.
        if(m_iContentSource==3 ){
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layoutReadTimes);
            layout.setVisibility(View.GONE);
        }

        m_bInitialized=true;

     	// some flash parameters
		if(XYWordUtilities.m_iAnswerFlashTime==1){	// flash answer fast
			// Fast flashing uses a countdown of 3 runs at 200 ms; slow flashing uses 5 runs at 300
			// ms. handleTimerHint1 shows how the count is consumed.
			m_iTimeIntervalToFlashCorrectAnswer=200;
			m_iAnswerFlashTimes=3;
		} else {	// flash answer slowly
			m_iTimeIntervalToFlashCorrectAnswer=300;
			m_iAnswerFlashTimes=5;				
		}

		// The word-or-sentence switch is shown only for subgroup content.
		if(m_iContentSource!=1 ){
			layoutTestType.setVisibility(View.GONE);
		}
    	return view;
    }

    /**
     * On phones the dialog is full screen with the black theme. setStyle takes effect only when
     * called before the dialog is created, hence onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(XYWordUtilities.isPad==false)
		    setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

	/**
	 * Looks up the optional and typing views. testAnswerMethodSegment is looked up only when the
	 * layout has layoutAnswerMethod, so it stays null otherwise.
	 */
	private void findViews(View view){
        layoutOptions =(LinearLayout) view.findViewById(R.id.layoutOptions);
		layoutTestType = (RelativeLayout) view.findViewById(R.id.layoutTestType);
        imageViewQuestion=(ImageView) view.findViewById(R.id.imageViewQuestion);
		layoutSettingWordInfo = (RelativeLayout) view.findViewById(R.id.layoutSettingWordInfo);
		layoutSettingBottomBar = (RelativeLayout) view.findViewById(R.id.layoutSettingBottomBar);
        layoutBottomButtonBar=(RelativeLayout)view.findViewById(R.id.bottomButtonBarLayout);

        layoutAnswerMethod= (RelativeLayout) view.findViewById(R.id.layoutAnswerMethod);
        if(layoutAnswerMethod!=null)
            testAnswerMethodSegment = (SegmentedRadioGroup) view.findViewById(R.id.testAnswerMethodSegment);

        layoutOptions =(LinearLayout) view.findViewById(R.id.layoutOptions);
        layoutInputWord =(RelativeLayout)view.findViewById(R.id.layoutInputWord);

        layoutInputWordButtons=(RelativeLayout)view.findViewById(R.id.layoutInputWordButtons);

        wordBackgroundImageLayout=(RelativeLayout)view.findViewById(R.id.wordBackgroundImageLayout);
        inputword =(EditText)view.findViewById(R.id.inputword);
        btnAcceptInput =(Button)view.findViewById(R.id.btnAcceptInput);
        btnSeeHint =(Button)view.findViewById(R.id.btnSeeHint);
        btnAbort =(Button)view.findViewById(R.id.btnAbort);
        btnRead =(Button)view.findViewById(R.id.btnRead);
        imgOptionInput =(ImageView) view.findViewById(R.id.imgOptionInput);
        labelInputWordHint=(TextView)view.findViewById(R.id.labelInputWordHint);
	}
	
	/**
	 * Wires the typing-answer buttons and the answer-method segment; it relies on findViews having
	 * run.
	 */
	private void setListeners(){
        btnAcceptInput.setOnClickListener(clickAcceptInput);
        btnSeeHint.setOnClickListener(clickSeeHint);
        btnAbort.setOnClickListener(clickAbort);
        btnRead.setOnClickListener(clickRead);

        if(testAnswerMethodSegment!=null)
            testAnswerMethodSegment.setOnCheckedChangeListener(changeAnswerMethod);

        // Show the question picture in a dialog
        imageViewQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
	                // A running timer is paused before the picture opens, so the question does not
	                // time out while the picture is viewed.
	                if(answerTimeTimerHandler!=null)
	                	clickPause();
		            FragmentActivity activity = (FragmentActivity) saveActivity;
		            FragmentManager ft = activity.getSupportFragmentManager();
	
		            ShowPictureDialogFragment newFragment = ShowPictureDialogFragment.newInstance();
		            Bundle bundle = new Bundle();
		            bundle.putString("Category",m_sImageTempFile);
		            // When the picture dialog reports back, a quiz that is still paused is
		            // resumed. In typing mode the keyboard is shown again after a 200 ms delay,
		            // and the text watcher is attached.
		            ResultReceiver receiver = new ResultReceiver(new Handler()) {
		                @Override
		                protected void onReceiveResult(int resultCode, Bundle resultData) {
			                if(answerTimeTimerHandler==null)
			                	clickPause();
			    	        if(m_iAnswerMethod==1){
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
		            bundle.putParcelable("Receiver", receiver);
		            newFragment.setArguments(bundle);
		            newFragment.show(ft, "dialog");
            	} catch (Exception e){ }
            }
        });
	}
	
    /**
     * Replaces only the bottom padding; the right padding is set equal to the left one.
     */
    private void setMainLayoutBottomPadding(int iBottomPadding){
    	int paddingLeft,paddingTop;
    	
    	paddingLeft=mainFrameLayout.getPaddingLeft();
    	paddingTop=mainFrameLayout.getPaddingTop();
    	mainFrameLayout.setPadding(paddingLeft, paddingTop, paddingLeft, iBottomPadding);
    }
    
    /**
     * Tablet only. Sizes the dialog window to the frame width and the adjusted height, each plus
     * 24 dp, and centres it.
     */
    private void setDialogSize(){
	    if(XYWordUtilities.isPad){	// set dialog size
	        DisplayMetrics metrics = new DisplayMetrics();
	        WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	 
	        display.getMetrics(metrics);
	        // Get screen size
	        Point size = new Point();
	        display.getSize(size);
	        Window window= this.getDialog().getWindow();
	        if(window!=null){
				window.setLayout(OtekLib.convDpToPx(saveActivity, this.m_iMainLayoutWidth+24), OtekLib.convDpToPx(saveActivity, this.m_iAdjustedLayoutHeight+24));        			
				window.setGravity(Gravity.CENTER);        			
	        }
	    }
    }
    
    /**
     * The window size is applied again on every resume.
     */
    @Override
    public void onResume(){
        super.onResume();

        setDialogSize();
    	
    }

    /**
     * Cleans up in a fixed order: hides the typing keyboard, writes subgroup counts if the result
     * panel changed any, cancels the pending runnables so none fire after the fragment stops,
     * stops audio, then notifies the receiver.
     */
    @Override
    public void onStop(){
        if(m_iAnswerMethod==1)
        	hideSoftKeyboard();
        // Subgroup counts changed from the result panel only set a flag there; the stored subgroup
        // status is written here, once.
        if(XYWordUtilities.m_bSubGroupMemorizeStatusChange){
            XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
            XYWordUtilities.m_bSubGroupMemorizeStatusChange=false;
        }
        
        if(mDelayedReadHandler!=null){
	    	mDelayedReadHandler.removeCallbacks(delayedRead);
	    	mDelayedReadHandler=null;
        }
     	if(answerTimeTimerHandler!=null){
	    	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
	    	answerTimeTimerHandler=null;
        }
        if(sendPostCardInfoForProcessingHandler!=null){
	    	sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
	    	sendPostCardInfoForProcessingHandler=null;
        }
        if(delayedStartTimerHandler!=null){
	    	delayedStartTimerHandler.removeCallbacks(delayedStart);
	    	delayedStartTimerHandler=null;
        }
        if(timerHint1Handler!=null){
        	timerHint1Handler.removeCallbacks(handleTimerHint1);
        	timerHint1Handler=null;
        }
        if(timerHint2Handler!=null){
	    	timerHint2Handler.removeCallbacks(handleTimerHint2);
	    	timerHint2Handler=null;
        }
        if(timerHint3Handler!=null){
	    	timerHint3Handler.removeCallbacks(handleTimerHint3);
	    	timerHint3Handler=null;
        }
        
        if(timerHint4Handler!=null){
	    	timerHint4Handler.removeCallbacks(handleTimerHint4);
	    	timerHint4Handler=null;
        }
        
        if(timerHintInputHandler!=null){
	    	timerHintInputHandler.removeCallbacks(handleTimerHintInput);
	    	timerHintInputHandler=null;
        }

        stopAudioFunction();

        // Tells the opener the dialog is going away, with code 1 and an empty bundle.
        if(resultReceiver!=null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }

		super.onStop();
    }
    
    
    /**
     * Lays out the word area for a test type and answer method. The label height, options margin,
     * background height and picture size change only when pictures are enabled. The top margin of
     * the word area is always set.
     */
    private void setWordBackgroundImageLayoutSizeAndImage(int iTestType,int iAnswerMethod){
	    final float density=saveActivity.getResources().getDisplayMetrics().density;
	    OtekLib mylib = new OtekLib(saveActivity);
        Point screenSize=OtekLib.getScreenSizeInDp(saveActivity);

        int iLayoutOptionsTopMargin;
        int iLayoutWordBackgroundImageTopMargin=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordBackgroundImageLayoutTopMargin)/density);
	    int iWordLabelHeight,iWordLabel_H_Margin=10;
	    int iPictureImageBottomMargin=8;	    
	    int iQuestionPictureHeight=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight)/density);
	    
	    if(XYWordUtilities.isPad){
	    	iWordLabel_H_Margin=8;
			iPictureImageBottomMargin=6;
	        // Tablets in landscape with typing use the smaller picture height and 1 dp margins.
	        if(iAnswerMethod==1&&screenSize.x>screenSize.y){
			    iQuestionPictureHeight=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight5Inch)/density);
			    iWordLabel_H_Margin=1;
				iPictureImageBottomMargin=1;
	        }
	    } else {
	        // On phones, small screens and typing both use the smaller picture height and tighter
	        // margins. Typing also takes its top margin from a different resource.
	        if(m_bSmallScreenPhone||iAnswerMethod==1){
	        	iQuestionPictureHeight=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight5Inch)/density);
	        	iWordLabel_H_Margin=2;
	    	    iPictureImageBottomMargin=3;
	        }
	        if(iAnswerMethod==1){
		        iLayoutWordBackgroundImageTopMargin=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordBackgroundImageLayoutTopMarginWithAdmob)/density);
	        }
	    }
	    
	    int iWordBackgroundImagelHeight,iInputWordHintLabelHeight=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.InputWordHintLabelHeight)/density);
		if(XYWordUtilities.m_bShowPictureInSentenceTest){
		    // Word test: the height is the label plus 20 dp, plus the hint label when typing. With
		    // a 60 dp label and a 30 dp hint that gives 80 or 110 dp.
		    if(iTestType==1){
		        if(m_bSmallScreenPhone||iAnswerMethod==1)
		        	iWordLabelHeight=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimized)/density);		        	
		        else
		        	iWordLabelHeight=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeight)/density);
		        
		        iLayoutOptionsTopMargin=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMargin)/density);
		        if(iAnswerMethod==1){
		            iWordBackgroundImagelHeight=iWordLabelHeight+20+iInputWordHintLabelHeight;
		        	iLayoutOptionsTopMargin=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMarginMinimized)/density);
		        }
		        else{
		    		iWordBackgroundImagelHeight=iWordLabelHeight+20;
		        }
	        } else {		// sentence test
		        // Sentence test: the height is the label, the square picture, its bottom margin,
		        // the label margin on both sides and, when typing, the hint label. With a 40 dp
		        // label, a 120 dp picture, an 8 dp margin and 10 dp side margins that is
		        // 40+120+8+20 = 188 dp.
		        if(XYWordUtilities.m_bIsFullVersion==true&&(m_bSmallScreenPhone==false&&iAnswerMethod!=1))
		        	iWordLabelHeight=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimized)/density);
		        else
		        	iWordLabelHeight=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimizedWithAdmob)/density);
		        
		        if(iAnswerMethod==1)
		    		iWordBackgroundImagelHeight=iWordLabelHeight+iQuestionPictureHeight+iPictureImageBottomMargin+iWordLabel_H_Margin*2+iInputWordHintLabelHeight;
		        else
		    		iWordBackgroundImagelHeight=iWordLabelHeight+iQuestionPictureHeight+iPictureImageBottomMargin+iWordLabel_H_Margin*2;
		        iLayoutOptionsTopMargin=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMarginMinimized)/density);
	    	}
	        
		    ViewGroup.LayoutParams params= labelWord.getLayoutParams();
		    params.height=OtekLib.convDpToPx(saveActivity,iWordLabelHeight);
		    labelWord.setLayoutParams(params);
	
		    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutOptions.getLayoutParams();
		    marginParams.topMargin = OtekLib.convDpToPx(saveActivity,iLayoutOptionsTopMargin);

		    wordBackgroundImageLayout.getLayoutParams().height=OtekLib.convDpToPx(saveActivity,iWordBackgroundImagelHeight);
			// The scale is the smaller of the height ratio and the width ratio, the width being
			// the frame minus 50 dp, so the image fits both ways.
			Point imageSize=mylib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
			float imageScaleRatio=(float)imageSize.y/iWordBackgroundImagelHeight;

		    float imageScaleRatioWidth=(float)imageSize.x/(this.m_iMainLayoutWidth-50);
		    if(imageScaleRatio>imageScaleRatioWidth)
		    	imageScaleRatio=imageScaleRatioWidth;

		    Drawable d=mylib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground, this.m_iMainLayoutWidth-50,iWordBackgroundImagelHeight,imageScaleRatio);
		    wordBackgroundImageLayout.setBackground(d);
			// The question picture is square: its width and height both take the picture height.
			params= imageViewQuestion.getLayoutParams();
		    ((ViewGroup.MarginLayoutParams) params).width = OtekLib.convDpToPx(saveActivity,iQuestionPictureHeight);
		    ((ViewGroup.MarginLayoutParams) params).height = OtekLib.convDpToPx(saveActivity,iQuestionPictureHeight);
	    }

	    ViewGroup.MarginLayoutParams marginParams3 = (ViewGroup.MarginLayoutParams) wordBackgroundImageLayout.getLayoutParams();
	    marginParams3.topMargin = OtekLib.convDpToPx(saveActivity,iLayoutWordBackgroundImageTopMargin);
	    
	    
	    // Tablet landscape typing also shrinks the word area's bottom margin to 1 dp.
	    if(XYWordUtilities.isPad){
			if(iAnswerMethod==1&&screenSize.x>screenSize.y){
			    marginParams3.bottomMargin=OtekLib.convDpToPx(saveActivity,1f);
			}
	    }
	    
    }
    
    /**
     * Checks the matching segment button and swaps the choice options for the typing input area.
     * Typing also hides the question-type row. Without an answer-method row in the layout, nothing
     * changes.
     */
    private void setAnswerMethod(int iAnswerMethod){
    	float density=saveActivity.getResources().getDisplayMetrics().density;
	    OtekLib mylib = new OtekLib(saveActivity);
        
        if(layoutAnswerMethod!=null){
	        if(iAnswerMethod==1) {
				testAnswerMethodSegment.check(R.id.btnTypingAnswer);
		        
	            if(layoutQuestionType!=null)
	                layoutQuestionType.setVisibility(View.GONE);
	            if(layoutOptions!=null)
	            	layoutOptions.setVisibility(View.GONE);
	            
	            layoutInputWord.setVisibility(View.VISIBLE);
	            layoutInputWordButtons.setVisibility(View.VISIBLE);
	        } else {
	        	testAnswerMethodSegment.check(R.id.btnChoiceQuestionAnswer);
	            if(layoutQuestionType!=null)
	                layoutQuestionType.setVisibility(View.VISIBLE);
	            if(layoutOptions!=null)
	            	layoutOptions.setVisibility(View.VISIBLE);
	            
	            layoutInputWord.setVisibility(View.GONE);
	            layoutInputWordButtons.setVisibility(View.GONE);
	        }
        }
    }
    
    /**
     * The slider works in offsets from the 4-second minimum: 4 s is progress 0 and 30 s is
     * progress 26. When this moves the slider, onProgressChanged runs too and saves the value for
     * the current answer method.
     */
    private void setResponseTimeToSeekbar(int iAnswerTime){
        responseTimeSlider.setProgress(iAnswerTime-4);
        String s = String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey),iAnswerTime);
        labelReponseTime.setText(s);
        
    }
    
    /**
     * Pushes every setting field into its control and applies the matching layouts. A read-times
     * or range value outside the listed cases leaves that segment as it was.
     */
    protected void DisplaySettingContent(){
        if (m_iReadWordTimes == 0) {
        	readTimesSegment.check(R.id.btnReadTimes0);
        } else if (m_iReadWordTimes == 1) {
        	readTimesSegment.check(R.id.btnReadTimes1);
        } else if(m_iReadWordTimes == 2){
        	readTimesSegment.check(R.id.btnReadTimes2);
        }
        setResponseTimeToSeekbar(m_iAnswerTime);
        setAnswerMethod(m_iAnswerMethod);
        setQuestionType(m_iQuestionType);
        setTestType(m_iTestType);
        setWordBackgroundImageLayoutSizeAndImage(m_iTestType,m_iAnswerMethod);

        if (m_iTestType == 1) {
        	testTypeSegment.check(R.id.btnIdiomTest);
        } else {
        	testTypeSegment.check(R.id.btnSentenceTest);
        }
        if (m_iQuestionType == 1) {
        	testAnswerTypeSegment.check(R.id.btnAnswerWordType);
        } else {
        	testAnswerTypeSegment.check(R.id.btnAnswerTranslationType);
        }
        
        if (m_iQuestionType == 0) {
        	readTimesSegment.setEnabled(true);
        } else {
        	readTimesSegment.setEnabled(false);
        }
        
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
     * Reloads the item lists for the current test type and source, then refreshes the counts and
     * title. It prepares a question list and enables Go only when that list has a question.
     * Sentence tests always read from the subgroup.
     */
    private void loadLessonContent(int iContentSource){
        m_iContentSource=iContentSource;

 		XYWordUtilities myUtilities = new XYWordUtilities();

     	if(m_iTestType==1){
        	switch (m_iContentSource) {
        	case 1:
  				// get words from subgroup
        		myUtilities.loadWordArrayForLessonContentFromSubgroup(saveActivity,m_SubGroup_iID,m_arrayMemorizedWord,m_arrayUnMemorizedWord);
        		break;
        	case 2:
  				// get words from bookmark
        		myUtilities.loadWordArrayForLessonContentFromBookmark(saveActivity,m_arrayMemorizedWord,m_arrayUnMemorizedWord);
        		break;
        	case 3:
  				// get words from user dict
        		myUtilities.loadWordArrayForLessonContentFromUserDict(saveActivity,m_arrayMemorizedWord,m_arrayUnMemorizedWord);
        		break;
        	}
        } else {
			IdiomUtilities idiomUtilities = new IdiomUtilities();
			idiomUtilities.loadSentenceArrayForLessonContentFromSubgroup(saveActivity, m_SubGroup_iID, m_arrayMemorizedPractice, m_arrayUnMemorizedPractice);
        }
        updateQuestionCountInfo();
        
        String ss="";
    	switch (m_iContentSource) {
    	case 2:
    		ss = saveActivity.getString(R.string.BookmarkUnitTestKey); 
    		break;
    	case 3:
    		ss = saveActivity.getString(R.string.UserDictUnitTestKey); 
    		break;
    	default:
            // Subgroup title: the chapter number is the subgroup id minus 100, and the text is the
            // part after the first ';;'. For example, id 105 gives "5. " plus that part, prefixed
            // by the lesson-test string.
            String[] listItem =OtekLib.OtekStringSplit(XYWordUtilities.getCurSelectedSubGroup().get_sTitle(), ";;");
	        int iChapterNumber=m_SubGroup_iID - 100;
            ss = String.format("%d. %s",iChapterNumber,listItem[1]);
            ss = String.format("%s, %s",saveActivity.getString(R.string.LessonTestKey),ss);	
            break;
    	}
        labelTitle.setText(ss);

        int iQuestionCount;
        // When the count label is hidden (more than 30 items), the segment picks the count: the
        // first button means m_iMinimumQuestionCount, the middle button 30 and the last button
        // m_iMaximumQuestionCount. Otherwise every available item is asked.
        // sendPostCardInfoForProcessing repeats this choice.
        if(labelQuestionCount.getVisibility()!=View.VISIBLE){
            int iSelectedIndex=questionCountSegment.getCheckedRadioButtonId();
            if(iSelectedIndex==R.id.btn10)
            	iQuestionCount=m_iMinimumQuestionCount;
            else if(iSelectedIndex==R.id.btn30)
            	iQuestionCount=30;
            else
            	iQuestionCount=m_iMaximumQuestionCount;
        } else
        	iQuestionCount=m_iAvailableQuestionCount;
        // A count above the available items prepares nothing and leaves zero questions, which
        // disables Go.
        if(iQuestionCount<=m_iAvailableQuestionCount){
	     	if(m_iTestType==1)
	 	        m_iTotalQuestion=myUtilities.prepareWordsForPractice(saveActivity,m_iSelectedWordType, m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus,m_iContentSource,iQuestionCount);
	        else {
				IdiomUtilities idiomUtilities = new IdiomUtilities();
				m_iTotalQuestion = idiomUtilities.prepareSentencesForPractice(saveActivity,m_iSelectedWordType, m_arrayMemorizedPractice, m_arrayUnMemorizedPractice, m_arrayRandomWordIndex, m_arrayMemorizeStatus, iQuestionCount);
	        }
        } else
	        m_iTotalQuestion=0;
        
        if (m_iTotalQuestion>0)
            btnGo.setEnabled(true);
        else
            btnGo.setEnabled(false);
    }
    
    
    
    // Update words total count, know count, don't know count and percentage 
    // related labels.
    // Set values of labels with global variables: m_arrayMemorizedWord && m_arrayUnMemorizedWord
    private void updateQuestionCountInfo(){
        float percentage;
        String s,sPercentage,sFormat;

        if(m_iTestType==1){
	        m_iKnowWordCount = m_arrayMemorizedWord.size();
	        m_iDontKnowWordCount = m_arrayUnMemorizedWord.size();
        } else {
	        m_iKnowWordCount = m_arrayMemorizedPractice.size();
	        m_iDontKnowWordCount = m_arrayUnMemorizedPractice.size();
        }
        // Known share as a percentage with one decimal: 12 known out of 40 gives 12*100/40 =
        // 30.0%.
        percentage = (float) (m_iKnowWordCount * 100)
                / (float) (m_iKnowWordCount + m_iDontKnowWordCount);
        sPercentage = String.format(Locale.getDefault(), "%.1f%%", percentage);

        if(m_iTestType==1)
        	sFormat = saveActivity.getString(R.string.WordMemorizeInfoKey);
        else
        	sFormat = saveActivity.getString(R.string.SentenceTestInfoKey);
        // The string resources use '##' as placeholders. These become %d and take the total, known
        // and unknown counts in that order.
        sFormat=sFormat.replace("##", "%d");
        s = String.format(sFormat, m_iKnowWordCount + m_iDontKnowWordCount,m_iKnowWordCount,m_iDontKnowWordCount);
        labelKnowWordInfo.setText(s);

        if(m_iTestType==1)
           s = saveActivity.getString(R.string.PercentageInfoKey);
        else
           s =saveActivity.getString(R.string.SentenceTestPercentageInfoKey);
        s = String.format(s, sPercentage);
        labelPercentage.setText(s);

        {
            // The count shown for the range is capped at 30 here.
            // setMinimumAndMaximumQuestionCount, called right after, rewrites the label when at
            // most 30 items are available. The next preparation overwrites m_iTotalQuestion.
            switch (m_iSelectedWordType) {
                case 1:
                	m_iTotalQuestion=m_iKnowWordCount + m_iDontKnowWordCount;
                    break;
                case 2:
                	m_iTotalQuestion=m_iKnowWordCount;
                    break;
                case 3:
                	m_iTotalQuestion=m_iDontKnowWordCount;
                    break;
            }
            if(m_iTotalQuestion>30)
            	m_iTotalQuestion=30;
            s = String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iTotalQuestion);
            labelQuestionCount.setText(s);
        }
        
        setMinimumAndMaximumQuestionCount();
    }

    /**
     * Sets the question-count choices for the range. With 30 or fewer items only a fixed count
     * label shows. Above 30, the segment appears with buttons for min(items,10), 30 and
     * min(items,100). For 75 items the buttons read 10, 30 and 75; for 150 items they read 10, 30
     * and 100.
     */
    private void setMinimumAndMaximumQuestionCount(){
        
        switch (m_iSelectedWordType) {
            case 1:
            	m_iMinimumQuestionCount=m_iKnowWordCount + m_iDontKnowWordCount;
            	m_iAvailableQuestionCount=m_iKnowWordCount + m_iDontKnowWordCount;
                break;
            case 2:
            	m_iMinimumQuestionCount=m_iKnowWordCount;
            	m_iAvailableQuestionCount=m_iKnowWordCount;
                break;
            case 3:
            	m_iMinimumQuestionCount=m_iDontKnowWordCount;
            	m_iAvailableQuestionCount=m_iDontKnowWordCount;
                break;
        }
        if(m_iMinimumQuestionCount>10)
        	m_iMinimumQuestionCount=10;

        if(m_iAvailableQuestionCount<=30){
            String 	s = String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iAvailableQuestionCount);
            labelQuestionCount.setText(s);
            
            selectQuestionCountLayout.setVisibility(View.INVISIBLE);
            labelQuestionCount.setVisibility(View.VISIBLE);
        } else {
            selectQuestionCountLayout.setVisibility(View.VISIBLE);
            labelQuestionCount.setVisibility(View.INVISIBLE);
            if(m_iAvailableQuestionCount>100)
            	m_iMaximumQuestionCount=100;
            else
            	m_iMaximumQuestionCount=m_iAvailableQuestionCount;
            	
            btn10.setText(String.valueOf(m_iMinimumQuestionCount));
            btn50.setText(String.valueOf(m_iMaximumQuestionCount));
        }

    }
    
    /**
     * Usable height is the screen height minus the background top margin and the status bar, and
     * optionally the tab bar and a 50 dp banner. Under 610 dp counts as small. An 800 dp screen
     * with 100 dp removed leaves 700 dp and is not small.
     */
    private boolean ifSmallScreenPhone(boolean bWithTabBar,boolean bWithAdBanner){
    	boolean bSmallScreenPhone=false;
	    OtekLib mylib = new OtekLib(getActivity());
        int screenHeight=0;
        Point screenSize=OtekLib.getScreenSizeInDp(getActivity());
        screenHeight=screenSize.y;
	    final float density=saveActivity.getResources().getDisplayMetrics().density;
	    int iBackgroundViewTopMargin=(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin)/density);

	    screenHeight=screenHeight-iBackgroundViewTopMargin-XYWordUtilities.m_iStatusBarInDp;
	    if(bWithTabBar) screenHeight=screenHeight-XYWordUtilities.m_iTabHeightInDp;	    	
	    if(bWithAdBanner) screenHeight=screenHeight-GlobalConstants.kAdBannerHeight_50;
	    if(screenHeight<610) bSmallScreenPhone=true;

	    return(bSmallScreenPhone);
    }
    
    /**
     * Word tests show the read-times and question-type rows and centre the word. Sentence tests
     * hide those rows, align the text to the top left and show the question picture when pictures
     * are enabled.
     */
    private void setTestType(int iTestType){
        if (iTestType == 1) {
        	layoutReadTimes.setVisibility(View.VISIBLE);
        	layoutQuestionType.setVisibility(View.VISIBLE);

        	labelWord.setTextAppearance(saveActivity,R.style.WordLabelText_WordTest);
        	labelWord.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            if(XYWordUtilities.m_bShowPictureInSentenceTest)
            	imageViewQuestion.setVisibility(View.GONE);
        } else {
        	layoutReadTimes.setVisibility(View.GONE);
        	layoutQuestionType.setVisibility(View.GONE);

        	labelWord.setTextAppearance(saveActivity,R.style.WordLabelText_SentenceTest);
        	labelWord.setGravity(Gravity.LEFT|Gravity.TOP);
            if(XYWordUtilities.m_bShowPictureInSentenceTest)
            	imageViewQuestion.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Read times can be chosen only for questions that show the word (type 0). Translations use a
     * separate text size.
     */
    private void setQuestionType(int iQuestionType){
        if (iQuestionType == 0) {
        	readTimesSegment.setEnabled(true);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.TestWordLabelTextSize));
        } else{
        	readTimesSegment.setEnabled(false);
            labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.TestWordLabelTextSizeForChinese));
        }
        
    }
    
    /**
     * Keeps the activity for later use; onAttach runs before onCreate and onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	saveActivity=activity;
    }
    
    /**
     * Saves the new test type, lays out the word area again and reloads content, since word and
     * sentence tests read different item lists.
     */
    private RadioGroup.OnCheckedChangeListener changeTestType = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(m_bInitialized==true){
		        if (checkedId == R.id.btnIdiomTest) {
		        	m_iTestType=1;
		        } else {
		        	m_iTestType=2;
		        }
		        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
		        SharedPreferences.Editor editor = settings.edit();
	            editor.putInt("TestType", m_iTestType);
		        editor.apply();
		        
		        setTestType(m_iTestType);
		        setWordBackgroundImageLayoutSizeAndImage(m_iTestType,m_iAnswerMethod);
		        loadLessonContent(m_iContentSource);
			}
        }
    };

    /**
     * Saves the question type as a string and updates read times and text size. Nothing is
     * reloaded because only the display changes.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionType = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(m_bInitialized==true){
		        if (checkedId == R.id.btnAnswerTranslationType) {
		        	m_iQuestionType=0;
		        } else if(checkedId == R.id.btnAnswerWordType){
		        	m_iQuestionType=1;
		        }
		        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
		        SharedPreferences.Editor editor = settings.edit();	
	            editor.putString("TestQuestionType", String.valueOf(m_iQuestionType));
	            editor.apply();
		        setQuestionType(m_iQuestionType);
			}
        }
    };
    
    /**
     * Saves the range, disables Go and recomputes the count choices, then defers question
     * preparation by 10 ms. Any pending preparation is cancelled first, so quick changes end in a
     * single run.
     */
    private RadioGroup.OnCheckedChangeListener changeTestRange = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(m_bInitialized==true){
		        if (checkedId == R.id.btnAll) {
		        	m_iSelectedWordType=1;
		        } else if (checkedId == R.id.btnRecog) {
		        	m_iSelectedWordType=2;
		        } else if (checkedId == R.id.btnUnrecog) {
		        	m_iSelectedWordType=3;
		        }
		        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
		        SharedPreferences.Editor editor = settings.edit();
	            editor.putString("UnitTestWordType", String.valueOf(m_iSelectedWordType));
	            editor.apply();
		        btnGo.setEnabled(false);

		        setMinimumAndMaximumQuestionCount();
		        
	            if(sendPostCardInfoForProcessingHandler!=null) {
	        		sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
	        		sendPostCardInfoForProcessingHandler=null;
	            }

	            sendPostCardInfoForProcessingHandler = new Handler();
	            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
			}
        }
    };
    
    /**
     * Maps the buttons to 0 to 2 (3 for any other id), saves the value as a string and schedules a
     * new preparation, as changeTestRange does.
     */
    private RadioGroup.OnCheckedChangeListener changeQuestionCount = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(m_bInitialized==true){
		        if (checkedId == R.id.btn10) {
		        	m_iQuestionCountType=0;
		        } else if (checkedId == R.id.btn30) {
		        	m_iQuestionCountType=1;
		        } else if (checkedId == R.id.btn50) {
		        	m_iQuestionCountType=2;
		        } else {
		        	m_iQuestionCountType=3;
		        }
		        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
		        SharedPreferences.Editor editor = settings.edit();
	            editor.putString("UnitTestQuestionCount", String.valueOf(m_iQuestionCountType));
	            editor.apply();
	            
	            if(sendPostCardInfoForProcessingHandler!=null) {
	        		sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
	        		sendPostCardInfoForProcessingHandler=null;
	            }

	            sendPostCardInfoForProcessingHandler = new Handler();
	            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
			}
        }
    };
    
    
    /**
     * Saves the replay count only. StartPractice reads the segment again when a test starts.
     */
    private RadioGroup.OnCheckedChangeListener changeReadTimesValue = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(m_bInitialized==true){
		        if (checkedId == R.id.btnReadTimes0) {
		        	m_iReadWordTimes=0;
		        } else if (checkedId == R.id.btnReadTimes1) {
		        	m_iReadWordTimes=1;
		        } else if(checkedId == R.id.btnReadTimes2){
		        	m_iReadWordTimes=2;
		        }
	            if(m_bInitialized){
			        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
			        SharedPreferences.Editor editor = settings.edit();
		            editor.putString("TestReadWordTimes", String.valueOf(m_iReadWordTimes));
			        editor.apply();
	            }
			}
		
        }
    };

    
    /**
     * Switching the answer method swaps the panels and lays out the word area again. It then loads
     * the answer time saved for that method, which defaults to 25 s for typing and 6 s for choice.
     */
    private RadioGroup.OnCheckedChangeListener changeAnswerMethod = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(m_bInitialized==true){
				int iAnswerMethod;
		        if (checkedId == R.id.btnTypingAnswer) {
		        	iAnswerMethod=1;
		        }else
		        	iAnswerMethod=0;  
	    	    SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
	    	    SharedPreferences.Editor editor = settings.edit();
	            editor.putInt("TestAnswerMethod",iAnswerMethod);
	            editor.apply();
	            m_iAnswerMethod=iAnswerMethod;
        		setAnswerMethod(m_iAnswerMethod);
        		setWordBackgroundImageLayoutSizeAndImage(m_iTestType,m_iAnswerMethod);
        	    
    	    	String sKey;
    	    	int iDefaultAnswerTime;
    	    	if(m_iAnswerMethod==1){
    		    	sKey="TestAnswerTimeTyping";
    		    	iDefaultAnswerTime=25;
    	    	}else{
    	    		sKey="TestAnswerTime";
    	    		iDefaultAnswerTime=6;
    	    	}
    	        m_iAnswerTime=settings.getInt(sKey,iDefaultAnswerTime);
    	    	setResponseTimeToSeekbar(m_iAnswerTime);
			}
        }
    };

    
    /**
     * Typing while paused resumes the quiz, because clickPause restarts the timer when
     * answerTimeTimerHandler is null.
     */
    private TextWatcher textChangedInputWord = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        	if(answerTimeTimerHandler==null){
		        clickPause();
        	}
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    
    // Function to check whether the word entered by user is correct
    private boolean checkInputWord(){
    	// Whole-string match after lowercasing both sides. Spaces are not trimmed, so "Run"
    	// matches "run" but "run " does not.
    	boolean bCorrectAnswer=false;
    	String sInputWord=inputword.getText().toString().toLowerCase();
    	if(m_sCurQuestionWord.toLowerCase().compareTo(sInputWord)==0)
    		bCorrectAnswer=true;
    	
    	return(bCorrectAnswer);
    }

    
    // onClickListener
    private View.OnClickListener clickAcceptInput = new View.OnClickListener() {
        public void onClick(View view) {
        	// Acts only while waiting for an answer. A paused quiz is resumed first, which creates
        	// the timer handler; that timer is then replaced below.
        	if(m_iPracticeStatus==1){
	            if(answerTimeTimerHandler==null)
	            	clickPause();
	            
	        	int iIconType;	// 1 for correct, 3 for wrong
	        	iIconType=3;
	        	// A right answer records 1 at once, and the later size check then adds nothing. A
	        	// wrong answer records 0 there and shows the expected word.
	        	if(checkInputWord()==true){
	        		iIconType=1;
	        		m_iAnswerCorrectCount++;
		            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
		                m_arrayCorrectStatus.add(1);
	        	}
	        	setCorrectOption(iIconType);
	        	if(iIconType==3){
		        	// show correct answer
		            labelInputWordHint.setText(String.format(getString(R.string.CorrectWordTemplateKey),m_sCurQuestionWord));
		        	labelInputWordHint.setVisibility(View.VISIBLE);
	        	}

	            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
	                if (iIconType == 1)
	                    m_arrayCorrectStatus.add(1);
	                else
	                    m_arrayCorrectStatus.add(0);
	            }

		        // Status 2 makes the next answerTimeOut run advance. The answer stays on screen
		        // for minimumTimeToKeepAnswer, which is 2000 or 4000 ms in typing mode.
		        m_iPracticeStatus = 2;
	            if(answerTimeTimerHandler!=null) {
	        		answerTimeTimerHandler.removeCallbacks(answerTimeOut);
	        		answerTimeTimerHandler=null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);

        	}
          }
    };
    
    /**
     * Reveals the hint label, which setQuestion filled with the first letter and the length.
     */
    private View.OnClickListener clickSeeHint = new View.OnClickListener() {

        public void onClick(View view) {
    		labelInputWordHint.setVisibility(View.VISIBLE);
          }

    };
    
    /**
     * Gives up the typed question: it is scored wrong, the expected word and the wrong icon are
     * shown, and the quiz moves on after minimumTimeToKeepAnswer.
     */
    private View.OnClickListener clickAbort = new View.OnClickListener() {

        public void onClick(View view) {
        	if(m_iPracticeStatus==1){
	            if(answerTimeTimerHandler==null)
	            	clickPause();
	            
	        	int iIconType;	// 1 for correct, 3 for wrong
	        	iIconType=3;
	        	setCorrectOption(iIconType);
	        	if(iIconType==3){
		        	// show correct answer
		            labelInputWordHint.setText(String.format(getString(R.string.CorrectWordTemplateKey),m_sCurQuestionWord));
		        	labelInputWordHint.setVisibility(View.VISIBLE);
	        	}

	            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
	                if (iIconType == 1)
	                    m_arrayCorrectStatus.add(1);
	                else
	                    m_arrayCorrectStatus.add(0);
	            }

		        m_iPracticeStatus = 2;
	            if(answerTimeTimerHandler!=null) {
	        		answerTimeTimerHandler.removeCallbacks(answerTimeOut);
	        		answerTimeTimerHandler=null;
                }
                answerTimeTimerHandler = new Handler();
                answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);

        	}
          }
    };
    
    /**
     * Toggles reading. It stops playback if a replay is pending or audio is playing. Otherwise it
     * plays the current word once: m_iReadCount already equals m_iReadWordTimes, so finishPlaying
     * does not repeat it.
     */
    private View.OnClickListener clickRead = new View.OnClickListener() {

        public void onClick(View view) {
   		 	boolean bIsPlaying=false;
			if(mDelayedReadHandler!=null||XYWordUtilities.IsPlayingAudio())
				bIsPlaying=true;

 		 	if(bIsPlaying)
 		 		stopAudioFunction();
 		 	else{
 	            m_iReadCount=m_iReadWordTimes;
 		 		readVoice();
 		 	}
          }

    };
    
    /**
     * Shows the first question and switches to the question panel. In typing mode, the keyboard is
     * requested 200 ms later and the text watcher is attached.
     */
    private Runnable delayedStart=new Runnable() {
        @Override public void run() {
            setQuestion();
            settingView.setVisibility(View.GONE);
            practiceView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
	        if(m_iAnswerMethod==1){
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
     * Timer step that runs twice for a question left unanswered. With status 1 it scores the
     * question: typed text is checked, while a choice counts as wrong and the right option flashes
     * a hint icon. It then sets status 3 and fires again 2000 ms later. With status 2 or 3 it
     * moves on, or shows the result after the last question; of 10 questions, index 9 is last
     * because 9 >= 10-1.
     */
    private Runnable answerTimeOut = new Runnable() {
        @Override public void run() {
    		// stop audio if pronouncement has not finished
    		XYWordUtilities.stopAudio();

            switch (m_iPracticeStatus){
                case 1: 	// waiting for answer
		        	if(m_iAnswerMethod==1){
	        			int iIconType;	// 1 for correct, 3 for wrong
	        			iIconType=3;
	        			if(checkInputWord()==true){
	        				iIconType=1;
	        				m_iAnswerCorrectCount++;
		            		if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
		                			m_arrayCorrectStatus.add(1);        				
	        			}
	        			setCorrectOption(iIconType);
	        			if(iIconType==3){
		        			// show correct answer
	        				labelInputWordHint.setText(String.format(getString(R.string.CorrectWordTemplateKey),m_sCurQuestionWord));
	        				labelInputWordHint.setVisibility(View.VISIBLE);
	        			}

			            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
			                if (iIconType == 1)
			                    m_arrayCorrectStatus.add(1);
			                else
			                    m_arrayCorrectStatus.add(0);
		                }
	                    
		        	}
		        	else{
		                if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
		                	m_arrayCorrectStatus.add(0);
		        		setCorrectOption(2);
		        	}
                    break;
            }
	        if(m_iPracticeStatus==1){
	        	m_iPracticeStatus = 3;
	        	// Reposts on the handler that ran this step, so the 2-second reveal can still be
	        	// paused or cancelled through answerTimeTimerHandler.
	        	answerTimeTimerHandler.postDelayed(answerTimeOut, 2000);
	        }
	        else{
	            if(m_iCurQuestionIndex>=m_arrayRandomWordIndex.size()-1)   // check if last question
	            	showResult();
	            else {
	            	m_iCurQuestionIndex++;
		            setQuestion();
	            }
            }
        }
    };
    
    /**
     * Plays the voice file already loaded by readVoice or clickPause.
     */
    private Runnable delayedRead = new Runnable() {
          @Override public void run() {
    		  XYWordUtilities.playAudio();
          }
    };

    /**
     * Counts finished plays and schedules another play 10 ms later while fewer than
     * m_iReadWordTimes have played. With 2 reads, the first completion makes the count 1 and
     * replays; the second makes it 2 and stops.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override public void onCompletion(MediaPlayer mp) {
            Boolean bJobDone=true;

            m_iReadCount++;
            if(m_iReadCount<m_iReadWordTimes){
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, 10);
                bJobDone=false;
            }

            if(bJobDone){

            }
        }
    };
    
    
    /**
     * Deferred preparation. It picks the question count as loadLessonContent does, fills the
     * question lists from the current item lists, then updates the settings and result buttons
     * through donePrepareWordsForPractice.
     */
    private Runnable sendPostCardInfoForProcessing = new Runnable() {
        @Override public void run() {
        	int iQuestionCount;
        	if(labelQuestionCount.getVisibility()!=View.VISIBLE){
                int iSelectedIndex=questionCountSegment.getCheckedRadioButtonId();
                if(iSelectedIndex==R.id.btn10)
                	iQuestionCount=m_iMinimumQuestionCount;
                else if(iSelectedIndex==R.id.btn30)
                	iQuestionCount=30;
                else
                	iQuestionCount=m_iMaximumQuestionCount;
        	} else
        		iQuestionCount=m_iAvailableQuestionCount;
        	
            if(iQuestionCount<=m_iAvailableQuestionCount){
			  	if(m_iTestType==1) {
			        XYWordUtilities myUtilities = new XYWordUtilities();
			     	m_iTotalQuestion = myUtilities.prepareWordsForPractice(saveActivity,m_iSelectedWordType, m_arrayMemorizedWord,
			     			m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus,m_iContentSource,iQuestionCount);
			     } else {
					IdiomUtilities idiomUtilities = new IdiomUtilities();
					m_iTotalQuestion = idiomUtilities.prepareSentencesForPractice(saveActivity,m_iSelectedWordType,m_arrayMemorizedPractice,m_arrayUnMemorizedPractice,m_arrayRandomWordIndex,m_arrayMemorizeStatus,iQuestionCount);
		        }
            }else{
            	m_iTotalQuestion=0;
            }
            donePrepareWordsForPractice();        		
       }
    };
    
    
    /**
     * Flashes the typing result icon, with the same countdown as handleTimerHint1.
     */
    private Runnable handleTimerHintInput = new Runnable(){
        @Override public void run() {

    		countdownInput --;
            if(countdownInput<=0)
            	imgOptionInput.setVisibility(View.VISIBLE);
            else{
            	if(imgOptionInput.getVisibility()==View.VISIBLE)
            		imgOptionInput.setVisibility(View.GONE);
            	else
            		imgOptionInput.setVisibility(View.VISIBLE);
            	
                timerHintInputHandler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
      }
};
    
    
    /**
     * Each run lowers the countdown and toggles the icon, reposting itself until the countdown
     * reaches 0, when the icon is left visible. A count of 3 gives hide, show, then a final show:
     * three runs, 200 ms apart in fast mode. The other option icons follow the same logic.
     */
    private Runnable handleTimerHint1 = new Runnable(){
        @Override public void run() {

    		countdown1 --;
            if(countdown1<=0)
            	imgOption1.setVisibility(View.VISIBLE);
            else{
            	if(imgOption1.getVisibility()==View.VISIBLE)
            		imgOption1.setVisibility(View.GONE);
            	else
            		imgOption1.setVisibility(View.VISIBLE);
            	
                timerHint1Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
      }
};

private Runnable handleTimerHint2 = new Runnable(){
    @Override public void run() {
		countdown2 --;
        if(countdown2<=0)
        	imgOption2.setVisibility(View.VISIBLE);
        else{
        	if(imgOption2.getVisibility()==View.VISIBLE)
        		imgOption2.setVisibility(View.GONE);
        	else
        		imgOption2.setVisibility(View.VISIBLE);
        	
            timerHint2Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
        }
  }
};

private Runnable handleTimerHint3 = new Runnable(){
        @Override public void run() {
    		countdown3 --;
            if(countdown3<=0)
            	imgOption3.setVisibility(View.VISIBLE);
            else{
            	if(imgOption3.getVisibility()==View.VISIBLE)
            		imgOption3.setVisibility(View.GONE);
            	else
            		imgOption3.setVisibility(View.VISIBLE);
            	
                timerHint3Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
      }
};

private Runnable handleTimerHint4 = new Runnable(){
        @Override public void run() {
    		countdown4 --;
            if(countdown4<=0)
            	imgOption4.setVisibility(View.VISIBLE);
            else{
            	if(imgOption4.getVisibility()==View.VISIBLE)
            		imgOption4.setVisibility(View.GONE);
            	else
            		imgOption4.setVisibility(View.VISIBLE);
            	
                timerHint4Handler.postDelayed(this, m_iTimeIntervalToFlashCorrectAnswer);
            }
      }
};


	/**
	 * Cancels a pending replay and stops any audio now playing.
	 */
	private void stopAudioFunction(){
       if(mDelayedReadHandler!=null){
           mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler=null;

       }

       XYWordUtilities.stopAudio();
	}

	/**
	 * Finds the current item through the parallel index lists and takes its sound field; for a
	 * sentence, the field comes from the first word found for the answer word number. It decodes
	 * the voice id, writes the audio to word_audio_file.mp3 and starts playback with finishPlaying
	 * attached.
	 */
	private void readVoice(){
     		int iWordIndex,iMemorizeStatus;

     		iWordIndex=m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
            iMemorizeStatus=m_arrayMemorizeStatus.get(m_iCurQuestionIndex);
    		String sWordSound; int iEncodeType;
    		if(m_iTestType==1) {
	    		WordData wordData;
	            if (iMemorizeStatus != 0) {
	                wordData = m_arrayMemorizedWord.get(iWordIndex);
	
	            } else {
	            	wordData = m_arrayUnMemorizedWord.get(iWordIndex);
	            }
	            sWordSound=wordData.get_sWordSound();
				iEncodeType=wordData.get_iEncodeType();
			} else {
				PracticeData practiceData;
				if(iMemorizeStatus!=0)
					practiceData=m_arrayMemorizedPractice.get(iWordIndex);
				else
					practiceData=m_arrayUnMemorizedPractice.get(iWordIndex);

				ArrayList<WordData> arrayWord= new ArrayList<WordData>();

                XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
	        	myDataAccess.readWordsByWordNumbers(String.valueOf(practiceData.iAnswerWordNumber), arrayWord);
	        	sWordSound=arrayWord.get(0).get_sWordSound();
				iEncodeType=arrayWord.get(0).get_iEncodeType();
			}
    		String sVoiceID=XYWordUtilities.decodeVoiceID(sWordSound,iEncodeType);

     		readAndSetDictVoiceData(sVoiceID);
       		XYWordUtilities.setAudioCompletionListener(finishPlaying);
			XYWordUtilities.playAudio();
	}
	
    /**
     * Shows the question at m_iCurQuestionIndex. It first cancels every timer, flash and audio
     * left from the previous question, so none of them can act on the new one. It then resets the
     * icons, option backgrounds and typing field, fills in the new content and starts the answer
     * timer.
     */
    private void setQuestion(){
    	if(mDelayedReadHandler!=null){
	    	mDelayedReadHandler.removeCallbacks(delayedRead);
	    	mDelayedReadHandler=null;
        }
     	if(answerTimeTimerHandler!=null){
	    	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
	    	answerTimeTimerHandler=null;
        }
        
        if (timerHint1Handler != null){
        	timerHint1Handler.removeCallbacks(handleTimerHint1);
        	timerHint1Handler=null;
        }
        if (timerHint2Handler != null){
	    	timerHint2Handler.removeCallbacks(handleTimerHint2);
	    	timerHint2Handler=null;
        }
        if (timerHint3Handler != null){
	    	timerHint3Handler.removeCallbacks(handleTimerHint3);
	    	timerHint3Handler=null;
        }
        if (timerHint4Handler != null){
	    	timerHint4Handler.removeCallbacks(handleTimerHint4);
	    	timerHint4Handler=null;
        }

        if (timerHintInputHandler != null){
	    	timerHintInputHandler.removeCallbacks(handleTimerHintInput);
	    	timerHintInputHandler=null;
        }
        
        stopAudioFunction();
        
        imgOption1.setVisibility(View.GONE);
        imgOption2.setVisibility(View.GONE);
        imgOption3.setVisibility(View.GONE);
        imgOption4.setVisibility(View.GONE);

        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);
        
        // The typing views are reset only when the layout has them.
        if(imgOptionInput!=null){
        	inputword.setText("");
        	labelInputWordHint.setVisibility(View.GONE);

        	imgOptionInput.setVisibility(View.GONE);
        }
        
        
        WordData wordData=null;
        PracticeData practiceData=null;
    	OtekLib mylib = new OtekLib(saveActivity);
    	
     	int iWordIndex,iMemorizeStatus;

     	iWordIndex=m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
        iMemorizeStatus=m_arrayMemorizeStatus.get(m_iCurQuestionIndex);

        if(m_iTestType==1) {
            if (iMemorizeStatus != 0) {
                wordData = m_arrayMemorizedWord.get(iWordIndex);
            } else {
            	wordData = m_arrayUnMemorizedWord.get(iWordIndex);
            }

            String sProcessedTranslation=wordData.get_sTranslation();
            sProcessedTranslation= XYWordUtilities.processTranslationForTestOption(saveActivity,sProcessedTranslation);
            String sProcessedWord=wordData.get_sWord();
            sProcessedWord= IdiomUtilities.processParenthesisInIdiom(sProcessedWord,10);
			// The translation is shown when the question type asks for it, and always in typing
			// mode, where the user types the word.
			if(m_iQuestionType==1||m_iAnswerMethod==1)
		        labelWord.setText(sProcessedTranslation);	// could be for Chinese
			else
		        labelWord.setText(sProcessedWord);

		        // The expected typed word is the text before the first ';', trimmed and passed
		        // through removeTextWithingMarks with round brackets. "look after; care for" gives
		        // "look after", and the hint receives "l" and length 10.
		        if(m_iAnswerMethod==1){
		        	int offset=sProcessedWord.indexOf(";");
		        	if(offset>0){
		        		sProcessedWord=sProcessedWord.substring(0, offset).trim();
		        	}
		        	sProcessedWord= mylib.removeTextWithingMarks(sProcessedWord, "(", ")", false);
		        	m_sCurQuestionWord=sProcessedWord;
		        	String ss=m_sCurQuestionWord.toLowerCase();
		        	labelInputWordHint.setText(String.format(getString(R.string.PracticeHintTemplateKey),ss.substring(0, 1), ss.length()));
		        }
		} else {
			if(iMemorizeStatus!=0)
				practiceData=m_arrayMemorizedPractice.get(iWordIndex);
			else
				practiceData=m_arrayUnMemorizedPractice.get(iWordIndex);
			
			// The picture is copied to a temporary file, and its path is kept in m_sImageTempFile
			// for the picture dialog.
			if(XYWordUtilities.m_bShowPictureInSentenceTest){
                XYWordDataAccess dataAccess = new XYWordDataAccess(saveActivity);

				String sPictureID=dataAccess.getWordPictureID(practiceData.iAnswerWordNumber);
				if(sPictureID.length()>0) {
		     		int iTempPictureCount=1;
					String sImageFile=dataAccess.readImageToLocalTemporaryFile(sPictureID,iTempPictureCount,XYWordUtilities.kImageFileNameExtension);
					m_sImageTempFile=sImageFile;
		            File file;
	            	try {
		                file = new File(sImageFile);
		                InputStream is = new FileInputStream(file);
		                imageViewQuestion.setImageDrawable(Drawable.createFromStream(is, ""));
		            } catch (IOException e){ }
				}	     		
			}
			
	        labelWord.setText(practiceData.sQuestion);
		}
		
		// The progress counter is 1-based: index 2 of 10 questions shows "3/10".
		String ss =( m_iCurQuestionIndex + 1) + "/" + m_arrayRandomWordIndex.size();
        labelCurWordCount.setText(ss);
        
        txtOption1.setText("");
        txtOption2.setText("");
        txtOption3.setText("");
        txtOption4.setText("");
        
        List<String> arrayOption = new ArrayList<String>();
	    if(m_iTestType==1){
	        XYWordUtilities myUtilities = new XYWordUtilities();
	        // Fills the option texts and returns the 0-based index of the right one, which the tap
	        // and reveal code compare against.
	        m_iCorrectOptionIndex = myUtilities.prepareAnswerOptions(saveActivity,wordData, XYWordUtilities.m_sAvailablePOSList, arrayOption, m_iQuestionType);
		} else {
			IdiomUtilities idiomUtilities = new IdiomUtilities();
	        m_iCorrectOptionIndex = idiomUtilities.prepareAnswerOptions(saveActivity,practiceData, arrayOption);
	        // Typing in a sentence test expects the text of the correct option.
	        if(m_iAnswerMethod==1){
	        	String sProcessedWord=arrayOption.get(m_iCorrectOptionIndex);
	        	m_sCurQuestionWord=sProcessedWord;
	        	ss=m_sCurQuestionWord.toLowerCase();
	        	labelInputWordHint.setText(String.format(getString(R.string.PracticeHintTemplateKey),ss.substring(0, 1), ss.length()));        	
			}
		}
        
        // Only the first four options are shown. Sentence options get a "1. " to "4. " prefix.
        for (int i = 0; i < arrayOption.size(); i++) {
            String sOption=arrayOption.get(i);
            switch (i) {
                case 0:
		        	if(m_iTestType==1)
                        txtOption1.setText(sOption);
		        	else
                        txtOption1.setText(String.format("1. %s",sOption));
                    break;
                case 1:
		        	if(m_iTestType==1)
                        txtOption2.setText(sOption);
		        	else
                        txtOption2.setText(String.format("2. %s",sOption));
                    break;
                case 2:
		        	if(m_iTestType==1)
                        txtOption3.setText(sOption);
		        	else
                        txtOption3.setText(String.format("3. %s",sOption));
                    break;
                case 3:
		        	if(m_iTestType==1)
                        txtOption4.setText(sOption);
		        	else
                        txtOption4.setText(String.format("4. %s",sOption));
                    break;
            }
        }
        arrayOption.clear();

        // From here on, the question waits for an answer.
        m_iPracticeStatus = 1;


		// read current word
		if(m_iTestType==1){
			// Only word tests are read aloud when a question appears. m_iReadCount restarts at 0,
			// so finishPlaying repeats up to m_iReadWordTimes plays.
			if (m_iReadWordTimes > 0){
		    	m_iReadCount=0;
		    	readVoice();
			}
		}

        // The timeout is the answer time in ms: 6 s gives 6000.
        if (m_iAnswerTime != 0) {
            if(answerTimeTimerHandler!=null) {
            	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            	answerTimeTimerHandler=null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime*1000);
        }
    }
    
    /**
     * Fetches the voice data into word_audio_file.mp3 and loads it for playback. Returns 1 when
     * setVoiceFile succeeds, 0 otherwise.
     */
    private int readAndSetDictVoiceData(String sVoiceID) {
    	int iRetCode=0;

        XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
		myDataAccess.getVoiceData(sVoiceID, 1, "word_audio_file.mp3");

    	if(XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", false)){
    		iRetCode=1;
    	}
    	
    	return(iRetCode);
    }
    
    /**
     * StartPractice sets minimumTimeToKeepAnswer. The countdowns hold the remaining flash runs for
     * each option icon and for the input icon.
     */
    long minimumTimeToKeepAnswer; 
    int countdown1,countdown2,countdown3,countdown4,countdownInput;

    /**
     * Hides the keyboard and detaches the watcher, so typing no longer resumes the timer.
     */
    private void hideSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputword.getWindowToken(), 0);
        if(inputword!=null)
	        inputword.removeTextChangedListener(textChangedInputWord);
    }
    /**
     * Ends the test: scores the answers, builds the wrong-item lists, shows the result panel and
     * takes a snapshot of the question lists. It then schedules follow-up work: a sentence test
     * updates memorize status on its own, and unless this was a practice of wrong items, a new
     * question list is prepared.
     */
    private void showResult(){
        boolean bUnMemorizedWordAnswerCorrect=false,bMemorizedWordAnswerWrong=false;

        if(m_iAnswerMethod==1)
        	hideSoftKeyboard();
        // Every pending runnable is cancelled before scoring, so no timeout or flash fires on the
        // result panel.
        if(mDelayedReadHandler!=null){
	    	mDelayedReadHandler.removeCallbacks(delayedRead);
	    	mDelayedReadHandler=null;
        }

        if (answerTimeTimerHandler != null){
	    	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
	    	answerTimeTimerHandler=null;
        }
        
        if (timerHint1Handler != null){
	    	timerHint1Handler.removeCallbacks(handleTimerHint1);
	    	timerHint1Handler=null;
        }
        if (timerHint2Handler != null){
	    	timerHint2Handler.removeCallbacks(handleTimerHint2);
	    	timerHint2Handler=null;
        }
        if (timerHint3Handler != null){
	    	timerHint3Handler.removeCallbacks(handleTimerHint3);
	    	timerHint3Handler=null;
        }
        if (timerHint4Handler != null){
	    	timerHint4Handler.removeCallbacks(handleTimerHint4);
	    	timerHint4Handler=null;
        }
        if (timerHintInputHandler != null){
	    	timerHintInputHandler.removeCallbacks(handleTimerHintInput);
	    	timerHintInputHandler=null;
        }

        XYWordUtilities.stopAudio();
        
        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
        // The button that sets right answers to memorized appears only in word tests, and only
        // when at least one unmemorized item was answered right.
        if(m_iTestType==1) {
        	int iCorrectStatus,iMemorizeStatus;
	        for(int i = 0;i<m_arrayCorrectStatus.size();i++)
	        {
	        	iCorrectStatus=m_arrayCorrectStatus.get(i);
	        	if(iCorrectStatus!=0){
	            	iMemorizeStatus=m_arrayMemorizeStatus.get(i);
	            	if(iMemorizeStatus==0){
	            		bUnMemorizedWordAnswerCorrect=true;
	                	break;
	            	}
	        	}
	        }
	        if(bUnMemorizedWordAnswerCorrect)
	            btnSetCorrectWordToMemorized.setVisibility(View.VISIBLE);
        }

        m_arrayWrongWord.clear();
        m_arrayWrongPractice.clear();
        if(m_iTestType==1) {
        	WordData wordData;
        	int iMemorizeStatus,iWordIndex;
	        for(int i = 0;i<m_arrayCorrectStatus.size();i++)
	        {
	        	// Any status other than 1 counts as wrong. Questions not reached before End have
	        	// no entry and are not listed.
	        	if(m_arrayCorrectStatus.get(i)!=1){	// wrong answer
		        	iWordIndex=m_arrayRandomWordIndex.get(i);
		        	iMemorizeStatus=m_arrayMemorizeStatus.get(i);
		        	if(iMemorizeStatus==1){
		        		bMemorizedWordAnswerWrong=true;
		        		wordData=m_arrayMemorizedWord.get(iWordIndex);
		        	}
		        	else
		        		wordData=m_arrayUnMemorizedWord.get(iWordIndex);
		        	
		        	m_arrayWrongWord.add(wordData.get_iWordNumber());
	        	}
	        }
        } else {
        	int iMemorizeStatus;
        	int iWordIndex;
        	PracticeData practiceData;
	        for(int i = 0;i<m_arrayCorrectStatus.size();i++)
	        {
	        	if(m_arrayCorrectStatus.get(i)!=1){	// wrong answer
	            	iMemorizeStatus=m_arrayMemorizeStatus.get(i);
		        	iWordIndex=m_arrayRandomWordIndex.get(i);
	            	if(iMemorizeStatus==1){
		        		bMemorizedWordAnswerWrong=true;
		        		practiceData=m_arrayMemorizedPractice.get(iWordIndex);
	            	}
	            	else
	        			practiceData=m_arrayUnMemorizedPractice.get(iWordIndex);
	            	
	        		m_arrayWrongWord.add(practiceData.iAnswerWordNumber);
	        		m_arrayWrongPractice.add(practiceData.iPracticeNumber);
	        	}
	        }
        }

        
        // The button that sets wrong answers to unmemorized appears only when a memorized item was
        // answered wrong.
        if(bMemorizedWordAnswerWrong)
            btnSetWrongWordToUnMemorized.setVisibility(View.VISIBLE);
        else
            btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
        
        labelResultTotalQuestion.setText(String.valueOf(m_arrayRandomWordIndex.size()));
        // The score divides by all questions, answered or not. Stopping after 4 of 10 with 3 right
        // shows 30.0%, 3 known and 7 not known.
        float percentage=(float) (m_iAnswerCorrectCount * 100)
                / (float) (m_arrayRandomWordIndex.size());
        labelResultPecentage.setText(String.format("%.1f%%", percentage));
        labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));
        labelResultDontKnowCount.setText(String.valueOf(m_arrayRandomWordIndex.size() - m_iAnswerCorrectCount));

        // Copies the question lists because the preparation scheduled below refills the live
        // lists. The result-panel actions read these copies.
        m_arraySaveRandomWordIndex.clear();
        m_arraySaveMemorizeStatus.clear();
        int iTotalWords=m_arrayRandomWordIndex.size();
        for(int i=0;i<iTotalWords;i++){
        	m_arraySaveRandomWordIndex.add(m_arrayRandomWordIndex.get(i));
        	m_arraySaveMemorizeStatus.add(m_arrayMemorizeStatus.get(i));
        }
        
        // Sentence tests update memorize status on their own. That runnable is posted first with
        // the same 10 ms delay, so it runs before the preparation posted below.
        // doneUpdatingSentenceMemorizeStatus then cancels that preparation and posts a fresh one
        // that sees the moved sentences.
        if(m_iTestType==2) {
            if(sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler!=null) {
        		sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler.removeCallbacks(sendPostCardInfoForUpdatingMemorizeStatusOfSentence);
        		sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler=null;
            }
            
            sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler = new Handler();
            sendPostCardInfoForUpdatingMemorizeStatusOfSentenceHandler.postDelayed(sendPostCardInfoForUpdatingMemorizeStatusOfSentence, 10);
        }
        
        // Detail and Try Again stay disabled until the new preparation reaches
        // donePrepareWordsForPractice. A practice of wrong items skips this, because its lists
        // hold only those items; clickTryAgain reloads the lesson instead.
        if(!m_bTestFromPracticingWrongItem)
        {
	        btnDetail.setEnabled(false);
	        btnTryAgain.setEnabled(false);
	        if(sendPostCardInfoForProcessingHandler!=null) {
	    		sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
	    		sendPostCardInfoForProcessingHandler=null;
	        }
            sendPostCardInfoForProcessingHandler = new Handler();
            sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);           
        }
    
        practiceView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        // Practice Wrong and Detail depend on there being wrong items.
        if(m_arrayWrongWord.size()>0){
            btnPracticeWrong.setEnabled(true);
            btnDetail.setVisibility(View.VISIBLE);
        } else{
            btnPracticeWrong.setEnabled(false);
            btnDetail.setVisibility(View.INVISIBLE);
        }

         // User-dictionary tests never offer the detail view.
         if(m_iContentSource==3){
             btnDetail.setVisibility(View.INVISIBLE);        	
        }
               
    }
    
    /**
     * m_bTestFromPracticingWrongItem is true while the item lists hold only the wrong items of the
     * previous test. m_sImageTempFile is the path of the current question picture.
     */
    boolean m_bTestFromPracticingWrongItem;
    String m_sImageTempFile;
    /**
     * Finishes a preparation: shows the question count and re-enables Detail and Try Again. Go is
     * enabled only when there are questions, and Practice Wrong only when there are wrong items.
     */
    protected void donePrepareWordsForPractice(){

        {
            String s;
            s = String.format(saveActivity.getString(R.string.TestQuestionCountKey), m_iTotalQuestion);
            labelQuestionCount.setText(s);
	        btnDetail.setEnabled(true);
	        btnTryAgain.setEnabled(true);
            if (m_iTotalQuestion>0)
                btnGo.setEnabled(true);
            else
                btnGo.setEnabled(false);
            
            if(m_arrayWrongWord.size()>0)
                btnPracticeWrong.setEnabled(true);
            else
                btnPracticeWrong.setEnabled(false);
        }
        
    }

    /**
     * Refreshes the counts after sentences changed lists, and restarts the deferred preparation so
     * it reads the new lists.
     */
    private void doneUpdatingSentenceMemorizeStatus(){
        updateQuestionCountInfo();

        if(sendPostCardInfoForProcessingHandler!=null) {
    		sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
    		sendPostCardInfoForProcessingHandler=null;
        }
        
        sendPostCardInfoForProcessingHandler = new Handler();
        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
    }


    /**
     * Compares each answered question with its previous status and builds two ';'-separated lists
     * of "practice^subgroup" pairs, such as "12^105;17^105". One list holds sentences answered
     * right that were unmemorized; the other holds sentences answered wrong that were memorized.
     * Both lists are written, the in-memory lists are rearranged to match, and the counts and
     * questions are refreshed.
     */
    private Runnable sendPostCardInfoForUpdatingMemorizeStatusOfSentence = new Runnable() {
        @Override public void run() {
        	int iCorrectStatus,iCurMemorizeStatus,iWordIndex;
        	String sIDListToSetMemorized = "",sIDListToSetUnmemorized = "",s;
        	
        	PracticeData practiceData;
        	
        	for(int i = 0;i<m_arrayCorrectStatus.size();i++)
        	{
            	iCorrectStatus=m_arrayCorrectStatus.get(i);
            	iCurMemorizeStatus=m_arrayMemorizeStatus.get(i);
            	// Both values are 0 or 1, so a difference means either a right answer on an
            	// unmemorized item or a wrong answer on a memorized one. That is why each branch
            	// reads from the list it does.
            	if(iCorrectStatus!=iCurMemorizeStatus){	// update memorize status
            		if(iCorrectStatus==1){	// correct answer
            			if(sIDListToSetMemorized.length()>0)
            				sIDListToSetMemorized=sIDListToSetMemorized+";";
	            		iWordIndex=m_arrayRandomWordIndex.get(i);
	        			practiceData=m_arrayUnMemorizedPractice.get(iWordIndex);
	        			
	        			s=String.format("%d^%d",practiceData.iPracticeNumber,practiceData.iSubgroup);
	        			sIDListToSetMemorized=sIDListToSetMemorized+s;
        			} else {
            			if(sIDListToSetUnmemorized.length()>0)
            				sIDListToSetUnmemorized=sIDListToSetUnmemorized+";";
	            		iWordIndex=m_arrayRandomWordIndex.get(i);
	        			practiceData=m_arrayMemorizedPractice.get(iWordIndex);
	        			
	        			s=String.format("%d^%d",practiceData.iPracticeNumber,practiceData.iSubgroup);
	        			sIDListToSetUnmemorized=sIDListToSetUnmemorized+s;
            		}
            	}
        	}
        	
        	IdiomUserDataAccess myDataAccess = new IdiomUserDataAccess(saveActivity);
        	myDataAccess.updateMemorizeStatusOfPractice(m_SubGroup_iID,sIDListToSetMemorized, 1);
        	myDataAccess.updateMemorizeStatusOfPractice(m_SubGroup_iID,sIDListToSetUnmemorized, 0);
        	
        	// Need to rearrange an array to sort sentences
        	rearrangeSentencesInMemorizeCategory();
        	
        	doneUpdatingSentenceMemorizeStatus();

        }
      };
   
   /**
    * Tablet fit. Keeps the width and limits the height so that the frame plus 30 dp fits the
    * screen, then rebuilds the background and resizes the window. A 620 dp frame on a 600 dp tall
    * screen becomes 570 dp.
    */
   private void setMainLayoutSize(){
   	   LinearLayout.LayoutParams framelp;
       OtekLib mylib = new OtekLib(getActivity());
   	   
       Point screenSize=OtekLib.getScreenSizeInDp(getActivity());
   	   
       framelp = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
       framelp.width = OtekLib.convDpToPx(saveActivity, this.m_iMainLayoutWidth);
       
       this.m_iAdjustedLayoutHeight=this.m_iMainLayoutHeight;
       if((this.m_iMainLayoutHeight+30)>screenSize.y)
       	this.m_iAdjustedLayoutHeight=screenSize.y-30;
       
       framelp.height = OtekLib.convDpToPx(saveActivity, this.m_iAdjustedLayoutHeight);
       mainFrameLayout.setLayoutParams(framelp);
       
       Drawable d=mylib.getTailoredDrawable(saveActivity,R.drawable.lessonindex_bkground2_tablet, this.m_iMainLayoutWidth,this.m_iAdjustedLayoutHeight,1.5f);
       mainFrameLayout.setBackground(d);

       setDialogSize();
   }
   
	/**
	 * Tablets fit the dialog again after a configuration change such as rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
        if(XYWordUtilities.isPad){
        	setMainLayoutSize();
        }
	}
	
	/**
	 * Marks the right answer: the input icon in typing mode, otherwise the icon of option
	 * m_iCorrectOptionIndex. iIconType 1 means right and 3 means wrong; other values show the hint
	 * icon. The option versions have no wrong image, so a tapped wrong option sets that image
	 * itself.
	 */
	void setCorrectOption(int iIconType){
		if(m_iAnswerMethod==1)
			setCorrectOptionInput(iIconType);
		else {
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
	
	void setCorrectOptionInput(int iIconType){
		
		if(iIconType==1)	// correct answer
			imgOptionInput.setImageResource(R.drawable.correct_option);
		else if(iIconType==3)
			imgOptionInput.setImageResource(R.drawable.wrong_option);
		else
			imgOptionInput.setImageResource(R.drawable.hint_option);
		imgOptionInput.setVisibility(View.VISIBLE);
		
		// Restarts the flash countdown, cancelling any earlier flash of the same icon first.
		countdownInput=m_iAnswerFlashTimes;
       	if(timerHintInputHandler!=null){
    		timerHintInputHandler.removeCallbacks(handleTimerHintInput);
    		timerHintInputHandler=null;
       	}
       	timerHintInputHandler = new Handler();
        timerHintInputHandler.postDelayed(handleTimerHintInput, m_iTimeIntervalToFlashCorrectAnswer);

	}
	
	/**
	 * Option 1 version: iIconType 1 shows the correct image and any other value shows the hint
	 * image; the flashing then runs through handleTimerHint1.
	 */
	void setCorrectOption1(int iIconType){
		
		if(iIconType==1)	// correct answer
			imgOption1.setImageResource(R.drawable.correct_option);
		else
			imgOption1.setImageResource(R.drawable.hint_option);
		imgOption1.setVisibility(View.VISIBLE);
		
		countdown1=m_iAnswerFlashTimes;
       	if(timerHint1Handler!=null){
    		timerHint1Handler.removeCallbacks(handleTimerHint1);
    		timerHint1Handler=null;
       	}
       	timerHint1Handler = new Handler();
        timerHint1Handler.postDelayed(handleTimerHint1, m_iTimeIntervalToFlashCorrectAnswer);
	}
	
	void setCorrectOption2(int iIconType){
		
		if(iIconType==1)	// correct answer
			imgOption2.setImageResource(R.drawable.correct_option);
		else
			imgOption2.setImageResource(R.drawable.hint_option);
		imgOption2.setVisibility(View.VISIBLE);
		
		countdown2=m_iAnswerFlashTimes;
       	if(timerHint2Handler!=null){
    		timerHint2Handler.removeCallbacks(handleTimerHint2);
    		timerHint2Handler=null;
       	}
       	timerHint2Handler = new Handler();
        timerHint2Handler.postDelayed(handleTimerHint2, m_iTimeIntervalToFlashCorrectAnswer);
	}
	
	void setCorrectOption3(int iIconType){
		
		if(iIconType==1)	// correct answer
			imgOption3.setImageResource(R.drawable.correct_option);
		else
			imgOption3.setImageResource(R.drawable.hint_option);
		imgOption3.setVisibility(View.VISIBLE);
		
		countdown3=m_iAnswerFlashTimes;
       	if(timerHint3Handler!=null){
    		timerHint3Handler.removeCallbacks(handleTimerHint3);
    		timerHint3Handler=null;
       	}
       	timerHint3Handler = new Handler();
        timerHint3Handler.postDelayed(handleTimerHint3, m_iTimeIntervalToFlashCorrectAnswer);
	}
	
	void setCorrectOption4(int iIconType){
		
		if(iIconType==1)	// correct answer
			imgOption4.setImageResource(R.drawable.correct_option);
		else
			imgOption4.setImageResource(R.drawable.hint_option);
		imgOption4.setVisibility(View.VISIBLE);
		
		countdown4=m_iAnswerFlashTimes;
       	if(timerHint4Handler!=null){
    		timerHint4Handler.removeCallbacks(handleTimerHint4);
    		timerHint4Handler=null;
       	}
       	timerHint4Handler = new Handler();
        timerHint4Handler.postDelayed(handleTimerHint4, m_iTimeIntervalToFlashCorrectAnswer);
	}
	
    /**
     * Routes clicks from the buttons and option labels registered in onCreateView by view id.
     */
    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.btnGo)
        	clickGo();
        else if(id==R.id.txtOption1)
        	labelTap1();
        else if(id==R.id.txtOption2)
        	labelTap2();
        else if(id==R.id.txtOption3)
        	labelTap3();
        else if(id==R.id.txtOption4)
        	labelTap4();
        else if(id==R.id.BtnEnd)
        	clickStop();
        else if(id==R.id.BtnPause)
            clickPause();
        else if(id==R.id.btnTryAgain)
        	clickTryAgain();
        else if(id==R.id.btnPracticeWrong)
        	clickPracticeWrong(); 
        else if(id==R.id.btnDetail)
        	clickDetail(); 
        else if(id==R.id.btnSetWrongWordToUnMemorized)
        	clickSetWrongWordToUnMemorized();
        else if(id==R.id.btnBack)
        	clickBack();
		else if(id==R.id.btnSetCorrectWordToMemorized)
			clickSetCorrectWordToMemorized();
    }

	/**
	 * Returns to the settings panel. After a practice of wrong items, the lesson is loaded again
	 * to restore the full lists.
	 */
	private void clickTryAgain(){
        if(m_bTestFromPracticingWrongItem){
        	loadLessonContent(this.m_iContentSource);
        }
    	
		resultView.setVisibility(View.GONE);
		settingView.setVisibility(View.VISIBLE);
    }
    
    protected void clickBack(){
        
        if(m_iAnswerMethod==1)
        	hideSoftKeyboard();
		getDialog().dismiss();
    }
    
    /**
     * Starts a normal test over the prepared list.
     */
    protected void clickGo() {
    	m_bTestFromPracticingWrongItem=false;
    	StartPractice();
    }
    
	/**
	 * Ends the test at once. Questions not reached stay unrecorded and count against the score in
	 * showResult.
	 */
	protected void clickStop() {
        if(mDelayedReadHandler!=null){
	    	mDelayedReadHandler.removeCallbacks(delayedRead);
	    	mDelayedReadHandler=null;
        }
        
        if(answerTimeTimerHandler!=null){
	    	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
	    	answerTimeTimerHandler=null;
        }

        XYWordUtilities.stopAudio();
        
        btnPause.setText(saveActivity.getString(R.string.PauseKey));
        
        showResult();
    }
    
    /**
     * Toggles pause. Pausing cancels the pending timer and nulls its handler. Resuming plays the
     * word again when a word question with reads is waiting, then posts a new timer: 2500 ms after
     * an answer or reveal, otherwise the full answer time, such as 6000 ms, not the time that was
     * left.
     */
    protected void clickPause() {
        String sText;
	    if(answerTimeTimerHandler!=null){
	    	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
	    	answerTimeTimerHandler=null;

	    	sText=saveActivity.getString(R.string.ResumeKey);

	    } else {
	        if(m_iPracticeStatus==1){
	        	if(m_iTestType==1&&m_iReadWordTimes>0) {
		     		int iWordIndex,iMemorizeStatus;
		
		     		iWordIndex=m_arrayRandomWordIndex.get(m_iCurQuestionIndex);
		            iMemorizeStatus=m_arrayMemorizeStatus.get(m_iCurQuestionIndex);
		    		
		    		WordData wordData;
		            if (iMemorizeStatus != 0) {
		                wordData = m_arrayMemorizedWord.get(iWordIndex);
		            } else {
		            	wordData = m_arrayUnMemorizedWord.get(iWordIndex);
		            }
		    		String[] listItem;
		    		String sVoiceID;
		    		// Only the first ';'-separated voice id is played here.
		    		listItem=XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(),wordData.get_iEncodeType()).split(";");
		    		sVoiceID=listItem[0];
		    		
		     		readAndSetDictVoiceData(sVoiceID);
		       		XYWordUtilities.setAudioCompletionListener(finishPlaying);
		       		m_iReadCount=0;
	      			XYWordUtilities.playAudio();
	        	}
		    }
	        
	        float waitTime;
	    
            switch (m_iPracticeStatus){
            case 2: 
            case 3: 
            	waitTime=2500;
            	break;
            default:
            	waitTime=m_iAnswerTime*1000f;
            	break;
            }


	        answerTimeTimerHandler = new Handler();
	        answerTimeTimerHandler.postDelayed(answerTimeOut, (long)waitTime);

	    	sText=saveActivity.getString(R.string.PauseKey);
	    }
	    btnPause.setText(sText);
    }

    

    // handle 4 type of options
    protected void labelTap1() {
        // Taps after an answer or a reveal are ignored.
        if(m_iPracticeStatus==2||m_iPracticeStatus==3)
        	return;
        txtOption1.setBackgroundResource(R.drawable.practice_option_bkground_selected);
        // A paused quiz is resumed first; its timer is then replaced by a 2500 ms one that shows
        // the answer before moving on.
        if(answerTimeTimerHandler==null)
        	clickPause();
    	if(m_iAnswerTime>0){
        	if(answerTimeTimerHandler!=null){
    	    	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
    	    	answerTimeTimerHandler=null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
        }
        m_iPracticeStatus = 2;
        
        // A right tap counts and flashes the correct image on this option. A wrong tap marks this
        // option wrong and flashes the correct image on the right option.
        if(m_iCorrectOptionIndex==0)
        {
        	m_iAnswerCorrectCount++;
        	setCorrectOption1(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
        		m_arrayCorrectStatus.add(1);
        }else {
        	imgOption1.setImageResource(R.drawable.wrong_option);
        	imgOption1.setVisibility(View.VISIBLE);
        	setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
	        	m_arrayCorrectStatus.add(0);
        }

    }
    
    /**
     * Same as labelTap1, for option 2.
     */
    protected void labelTap2() {
        if(m_iPracticeStatus==2||m_iPracticeStatus==3)
        	return;
        txtOption2.setBackgroundResource(R.drawable.practice_option_bkground_selected);
        if(answerTimeTimerHandler==null)
        	clickPause();
    	if(m_iAnswerTime>0){
        	if(answerTimeTimerHandler!=null){
    	    	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
    	    	answerTimeTimerHandler=null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
        }
        m_iPracticeStatus = 2;
        if(m_iCorrectOptionIndex==1) {
        	m_iAnswerCorrectCount++;
        	setCorrectOption2(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
        		m_arrayCorrectStatus.add(1);
        }else {
        	imgOption2.setImageResource(R.drawable.wrong_option);
        	imgOption2.setVisibility(View.VISIBLE);
        	setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
	        	m_arrayCorrectStatus.add(0);
        }
    }
    
    /**
     * Same as labelTap1, for option 3.
     */
    protected void labelTap3() {
        if(m_iPracticeStatus==2||m_iPracticeStatus==3)
        	return;
        txtOption3.setBackgroundResource(R.drawable.practice_option_bkground_selected);
        if(answerTimeTimerHandler==null)
        	clickPause();
    	if(m_iAnswerTime>0){
        	if(answerTimeTimerHandler!=null){
    	    	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
    	    	answerTimeTimerHandler=null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
        }
        m_iPracticeStatus = 2;
        
        if(m_iCorrectOptionIndex==2) {
        	m_iAnswerCorrectCount++;
        	setCorrectOption3(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
        		m_arrayCorrectStatus.add(1);
        }else {
        	imgOption3.setImageResource(R.drawable.wrong_option);
        	imgOption3.setVisibility(View.VISIBLE);
        	setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
	        	m_arrayCorrectStatus.add(0);
        }
    }

    /**
     * Same as labelTap1, for option 4.
     */
    protected void labelTap4() {
        if(m_iPracticeStatus==2||m_iPracticeStatus==3)
        	return;
        txtOption4.setBackgroundResource(R.drawable.practice_option_bkground_selected);
        if(answerTimeTimerHandler==null)
        	clickPause();
    	if(m_iAnswerTime>0){
        	if(answerTimeTimerHandler!=null){
    	    	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
    	    	answerTimeTimerHandler=null;
            }
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
        }
        m_iPracticeStatus = 2;
        
        if(m_iCorrectOptionIndex==3) {
        	m_iAnswerCorrectCount++;
        	setCorrectOption4(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
        		m_arrayCorrectStatus.add(1);
        }else {
        	imgOption4.setImageResource(R.drawable.wrong_option);
        	imgOption4.setVisibility(View.VISIBLE);
        	setCorrectOption(1);
            if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
	        	m_arrayCorrectStatus.add(0);
        }
    }
    
    /**
     * Returns to the settings panel.
     */
    protected void clickFinish()
    {
    		settingView.setVisibility(View.VISIBLE);
			practiceView.setVisibility(View.GONE);
    		resultView.setVisibility(View.GONE);
    }
    

    /**
     * Builds a ';'-joined number list, such as "12;40;41". It replaces the item lists so that
     * every wrong item is unmemorized and the memorized list is empty, then prepares range 3
     * (unmemorized) with every item asked. The test starts only if that preparation produced
     * questions.
     */
    protected void clickPracticeWrong(){
    	String sWordNumbers="",s;

		if(m_iTestType==1)
	    	for(int i=0;i<m_arrayWrongWord.size();i++) {
	    		if(i>0)
	    			sWordNumbers=sWordNumbers+";";
	    		s=String.format("%d", m_arrayWrongWord.get(i));
	    		sWordNumbers=sWordNumbers+s;
	    	}			
		else
	    	for(int i=0;i<m_arrayWrongPractice.size();i++) {
	    		if(i>0)
	    			sWordNumbers=sWordNumbers+";";
	    		s=String.format("%d", m_arrayWrongPractice.get(i));
	    		sWordNumbers=sWordNumbers+s;
	    	}			
    	
		if(m_iTestType==1){
            m_arrayMemorizedWord.clear();

            // User-dictionary words are read from the user store; other words come from the main
            // word data.
            if(m_iContentSource==3){
                UserDataAccess ds = new UserDataAccess(saveActivity);
                ds.readUserWordsByWordNumbers(sWordNumbers, m_arrayUnMemorizedWord);
            } else {
                XYWordDataAccess ds = new XYWordDataAccess(saveActivity);
                ds.readWordsByWordNumbers(sWordNumbers, m_arrayUnMemorizedWord);
            }
            
            XYWordUtilities myUtilities = new XYWordUtilities();
            m_iTotalQuestion = myUtilities.prepareWordsForPractice(saveActivity,3, m_arrayMemorizedWord, m_arrayUnMemorizedWord, m_arrayRandomWordIndex, m_arrayMemorizeStatus,m_iContentSource,m_arrayUnMemorizedWord.size());
        } else {
            m_arrayMemorizedPractice.clear();

            IdiomDataAccess ds = new IdiomDataAccess(saveActivity);
            ds.readPracticesByPracticeNumbers(sWordNumbers, m_arrayUnMemorizedPractice);

			IdiomUtilities idiomUtilities = new IdiomUtilities();
			m_iTotalQuestion = idiomUtilities.prepareSentencesForPractice(saveActivity,3, m_arrayMemorizedPractice,m_arrayUnMemorizedPractice,m_arrayRandomWordIndex,m_arrayMemorizeStatus,m_arrayUnMemorizedPractice.size());
        }
    	
        if(m_arrayRandomWordIndex.size()>0){
            m_bTestFromPracticingWrongItem=true;
            resultView.setVisibility(View.GONE);
            StartPractice();
        }
	            		
    }
    
    /**
     * Opens the detail dialog for the wrong word numbers, joined with ';', with DataType 1.
     */
    protected void clickDetail(){
    	int iWordIndex;
    	
    	FragmentTransaction ft = getFragmentManager().beginTransaction();

        DontKnowDetailFragment newFragment = DontKnowDetailFragment.newInstance();
        String sWordNumbers="",s;
    	for(int i=0;i<m_arrayWrongWord.size();i++) {
    		if(sWordNumbers.length()>0)
    			sWordNumbers=sWordNumbers+";";
    		
    		iWordIndex=m_arrayWrongWord.get(i);
    		s=String.format("%d", iWordIndex);
    		sWordNumbers=sWordNumbers+s;
    	}
        Bundle bundle = new Bundle();
        bundle.putString("WordNumbers",sWordNumbers);
        bundle.putInt("DataType",1);
        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");
        
    }
    
    /**
     * Snapshot of the question lists taken by showResult. The result-panel actions read it after
     * the live lists have been prepared again.
     */
    List<Integer> m_arraySaveRandomWordIndex,m_arraySaveMemorizeStatus;
    /**
     * Moves each answered sentence whose result differs from its old status into the other list,
     * as a copy. Positions are sorted by ascending list index and handled from the largest down,
     * so removing one item never shifts an index still to be used.
     */
    private void rearrangeSentencesInMemorizeCategory(){
    	int iCorrectStatus,iWordIndex,iWordIndex2,iOldMemorizeStatus;
    	int i,j,index,index2,iTotalWords;
    	List<Integer> arraySortIndex;
    	PracticeData practiceData,practiceData2;
    	
    	arraySortIndex = new ArrayList<Integer>();
    	
    	iTotalWords=m_arraySaveRandomWordIndex.size();
    	for(i=0;i<iTotalWords;i++)
    		arraySortIndex.add(i);
    	
    	// build an sort array based on index values
    	for(i=0;i<iTotalWords-1;i++) {
    		// Swaps in each smaller index as it is found, leaving positions in ascending order of
    		// list index. Saved indices [7,3,5] give [1,2,0], that is 3, 5, 7.
    		index=arraySortIndex.get(i);
    		iWordIndex=m_arraySaveRandomWordIndex.get(index);
    		for(j=i+1;j<iTotalWords;j++) {
    			index2=arraySortIndex.get(j);
        		iWordIndex2=m_arraySaveRandomWordIndex.get(index2);
        		
        		if(iWordIndex2<iWordIndex) {
        			arraySortIndex.set(i, index2);
        			arraySortIndex.set(j, index);
        			
        			index=index2;
        			iWordIndex=iWordIndex2;
        		}
    		}
    	}
    	
    	// Descending order matters. If the sentences at indices 3 and 7 both leave a list, 7 goes
    	// first; removing 3 first would shift the other sentence to 6.
    	for(i=iTotalWords-1;i>=0;i--) {
    		index=arraySortIndex.get(i);
    		// Questions not answered before End have no status and stay where they are.
    		if(index>=m_arrayCorrectStatus.size())
    			continue;
    		
            iCorrectStatus=m_arrayCorrectStatus.get(index);
            iOldMemorizeStatus=m_arraySaveMemorizeStatus.get(index);
            if(iCorrectStatus==iOldMemorizeStatus)
            	continue;
    		iWordIndex=m_arraySaveRandomWordIndex.get(index);
            if (iOldMemorizeStatus != 0) {
                practiceData2=m_arrayMemorizedPractice.get(iWordIndex);
    		} else {
    			practiceData2=m_arrayUnMemorizedPractice.get(iWordIndex);
    		}

            // The copy is taken before the removal and appended to the end of the other list, so
            // it does not disturb the smaller indices still to be handled.
            practiceData = new PracticeData();
            practiceData.duplicateFromPracticeData(practiceData2);
            
            if(iCorrectStatus==1){	// move this sentence into memorized category
            	m_arrayMemorizedPractice.add(practiceData);
            	m_arrayUnMemorizedPractice.remove(iWordIndex);
            } else {	// move this sentence into unmemorized category
            	m_arrayUnMemorizedPractice.add(practiceData);
            	m_arrayMemorizedPractice.remove(iWordIndex);
            }
    	}
    }
    
    /**
     * Word version used by clickSetCorrectWordToMemorized. Only unmemorized words answered right
     * move, appended to the memorized list, with the same ascending sort and descending removal as
     * rearrangeSentencesInMemorizeCategory.
     */
    private void rearrangeWordsInUnMemorizeCategory(){
    	int iCorrectStatus,iWordIndex2,iOldMemorizeStatus;
    	int i,j,index2,iWordIndex,iTotalWords;
    	List<Integer> arraySortIndex;
    	WordData wordData,wordData2;
    	
    	arraySortIndex = new ArrayList<Integer>();
    	
    	iTotalWords=m_arraySaveRandomWordIndex.size();
    	for(i=0;i<iTotalWords;i++)
    		arraySortIndex.add(i);
    	
    	int index;
    	// build an sort array based on index values
    	for(i=0;i<iTotalWords-1;i++) {
    		index=arraySortIndex.get(i);
    		iWordIndex=m_arraySaveRandomWordIndex.get(index);
    		for(j=i+1;j<iTotalWords;j++) {
    			index2=arraySortIndex.get(j);
        		iWordIndex2=m_arraySaveRandomWordIndex.get(index2);
        		
        		if(iWordIndex2<iWordIndex) {
        			arraySortIndex.set(i, index2);
        			arraySortIndex.set(j, index);
        			
        			index=index2;
        			iWordIndex=iWordIndex2;
        		}
    		}
    	}
    	
    	for(i=iTotalWords-1;i>=0;i--) {
    		index=arraySortIndex.get(i);
    		if(index>=m_arrayCorrectStatus.size())
    			continue;
    		
            iCorrectStatus=m_arrayCorrectStatus.get(index);
            if(iCorrectStatus==0)
            	continue;
    		
            iOldMemorizeStatus=m_arraySaveMemorizeStatus.get(index);
            if(iOldMemorizeStatus!=0)
            	continue;
            
    		iWordIndex=m_arraySaveRandomWordIndex.get(index);
            wordData2 = m_arrayUnMemorizedWord.get(iWordIndex);

            wordData = new WordData();
            wordData.duplicateFromWordData(wordData2);
            
            // move this word into memorized category
            m_arrayMemorizedWord.add(wordData);
            m_arrayUnMemorizedWord.remove(iWordIndex);
    	}
    }
    
    // Function to rearrange words in memorized category after some memorized
    // words answered wrongly were set to un-memorized
    private void rearrangeWordsInMemorizeCategory(){
    	int iCorrectStatus,iWordIndex,iWordIndex2,iOldMemorizeStatus;
    	int i,j,index,index2,iTotalWords;
    	List<Integer> arraySortIndex;
    	WordData wordData,wordData2;
    	
    	arraySortIndex = new ArrayList<Integer>();
    	
    	iTotalWords=m_arraySaveRandomWordIndex.size();
    	for(i=0;i<iTotalWords;i++)
    		arraySortIndex.add(i);
    	
    	// build an sort array based on index values
    	for(i=0;i<iTotalWords-1;i++) {
    		index=arraySortIndex.get(i);
    		iWordIndex=m_arraySaveRandomWordIndex.get(index);
    		for(j=i+1;j<iTotalWords;j++) {
    			index2=arraySortIndex.get(j);
        		iWordIndex2=m_arraySaveRandomWordIndex.get(index2);
        		
        		if(iWordIndex2<iWordIndex) {
        			arraySortIndex.set(i, index2);
        			arraySortIndex.set(j, index);
        			
        			index=index2;
        			iWordIndex=iWordIndex2;
        		}
    		}
    	}
    	
    	for(i=iTotalWords-1;i>=0;i--) {
    		index=arraySortIndex.get(i);
    		if(index>=m_arrayCorrectStatus.size())
    			continue;

            // Only wrong answers on previously memorized words pass these checks, so each move
            // goes to the unmemorized list.
            iCorrectStatus=m_arrayCorrectStatus.get(index);
            if(iCorrectStatus==1)
            	continue;
    		
            iOldMemorizeStatus=m_arraySaveMemorizeStatus.get(index);
            if(iOldMemorizeStatus!=1)
            	continue;
            
    		iWordIndex=m_arraySaveRandomWordIndex.get(index);
            if (iOldMemorizeStatus != 0) {
                wordData2 = m_arrayMemorizedWord.get(iWordIndex);
    		} else {
    			wordData2 = m_arrayUnMemorizedWord.get(iWordIndex);
    		}
            wordData = new WordData();
            wordData.duplicateFromWordData(wordData2);
            
            if(iCorrectStatus==1){	// move this word into memorized category
            	m_arrayMemorizedWord.add(wordData);
            	m_arrayUnMemorizedWord.remove(iWordIndex);
            } else {	// move this word into unmemorized category
            	m_arrayUnMemorizedWord.add(wordData);
            	m_arrayMemorizedWord.remove(iWordIndex);
            }
    	}
    }
    
    /**
     * Update memorize status of the word of a question in the dictionary
     * @param iQuestionIndex index of the question in the saved question list
     * @param iKnowStatus new memorize status
     */
    void updateMemorizeWordStatus(int iQuestionIndex, int iKnowStatus){
    	WordData wordData;
     	int iWordIndex,iMemorizeStatus;

     	iWordIndex=m_arraySaveRandomWordIndex.get(iQuestionIndex);
        iMemorizeStatus=m_arraySaveMemorizeStatus.get(iQuestionIndex);
        // Looks the item up through the snapshot index, so it depends on being called before the
        // rearrange methods move items. A status is written only when it changes. User-dictionary
        // words use their own store, and for sentences the status of the answer word is written.
        if(iMemorizeStatus!=iKnowStatus) {	// need to update status
    		if(m_iTestType==1){
	            if (iMemorizeStatus != 0) {
	                wordData = m_arrayMemorizedWord.get(iWordIndex);
	    		} else {
	    			wordData = m_arrayUnMemorizedWord.get(iWordIndex);
	    		}

	            // update memorize status in the dictionary
	            UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
	        	String sWordNumbers;
	        	sWordNumbers=String.format("%d", wordData.get_iWordNumber());
	        	if(m_iContentSource==3)
	        		myDataAccess.updateKnowStatusOfUserWord(sWordNumbers, iKnowStatus);	        		
	        	else
	        		myDataAccess.updateKnowStatusOfMemorizeWord(wordData.get_iSubGroup(), sWordNumbers, iKnowStatus);
        	} else {
        		PracticeData practiceData;
	            if (iMemorizeStatus != 0) {
	                practiceData = m_arrayMemorizedPractice.get(iWordIndex);
	    		} else {
	    			practiceData = m_arrayUnMemorizedPractice.get(iWordIndex);
	    		}

	            // update memorize status in the dictionary
	            UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
	        	String sWordNumbers;
	        	sWordNumbers=String.format("%d", practiceData.iAnswerWordNumber);
        		myDataAccess.updateKnowStatusOfMemorizeWord(practiceData.iSubgroup, sWordNumbers, iKnowStatus);	        		

        	}
        }
    }
    
    /**
     * Writes memorized status for every unmemorized word answered right and refreshes the stored
     * counts of each affected subgroup once. It then rearranges the lists, refreshes the counts
     * and prepares new questions. Try Again stays disabled until that preparation finishes.
     */
    private void clickSetCorrectWordToMemorized(){
    	int i,j,iCorrectStatus,iMemorizeStatus,iWordIndex,iSubGroup;
    	int iTotalWordChanged = 0;
    	List<Integer> arrayChangedSubGroup;
    	WordData wordData;
    	String s;
    	
    	arrayChangedSubGroup = new ArrayList<Integer>();
    	
    	// first pass checks total question changed 
	    for(i = 0;i<m_arrayCorrectStatus.size();i++) {
        	iCorrectStatus=m_arrayCorrectStatus.get(i);
            if(iCorrectStatus==1){
		    	iMemorizeStatus=m_arraySaveMemorizeStatus.get(i);
		    	if(iMemorizeStatus==0) {
		    		iTotalWordChanged++;
		            updateMemorizeWordStatus(i, 1);
		            if(m_iContentSource!=3){

		            	// build-up a list of subgroups affected
	            		iWordIndex=m_arraySaveRandomWordIndex.get(i);
		                // Still the old list position: the words are moved only after this loop.
		                wordData = m_arrayUnMemorizedWord.get(iWordIndex);
		                iSubGroup=wordData.get_iSubGroup();
		            	// A linear search keeps each subgroup once; j reaching the list size means
		            	// the subgroup was not yet listed.
		            	for(j=0;j<arrayChangedSubGroup.size();j++){
		            		if(iSubGroup==arrayChangedSubGroup.get(j))
		            			break;
		            	}
		            	if(j>=arrayChangedSubGroup.size())
		                    arrayChangedSubGroup.add(iSubGroup);
		            	
		            }
	        	}
            }
        }

	    SubGroupData subGroup = new SubGroupData();
	    UserDataAccess myDataAccess = new UserDataAccess(saveActivity);

        for(i=0;i<arrayChangedSubGroup.size();i++){
        	iSubGroup=arrayChangedSubGroup.get(i);
	        myDataAccess.getSubGroupMemorizeStatus(iSubGroup, subGroup);
	        myDataAccess.setSubGroupMemorizeStatus(iSubGroup, subGroup.get_iKnowCount(), subGroup.get_iDontKnowCount());
        }
    	
        if(arrayChangedSubGroup.size()>0) {
        	// The flag makes onStop write the subgroup status through setMemorizeStatusToSubGroup.
        	XYWordUtilities.m_bSubGroupMemorizeStatusChange=true;
        }

        
        // Rearrange words 
        rearrangeWordsInUnMemorizeCategory();
        updateQuestionCountInfo();
        
        
        btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
    	btnTryAgain.setEnabled(false);

        if(sendPostCardInfoForProcessingHandler!=null) {
    		sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
    		sendPostCardInfoForProcessingHandler=null;
        }

        sendPostCardInfoForProcessingHandler = new Handler();
        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
                
        s = String.format(saveActivity.getString(R.string.NWordSetToMemorizedKey), iTotalWordChanged);
        Toast toast = Toast.makeText(saveActivity, s, Toast.LENGTH_LONG);
        toast.show();

        if(resultReceiver!=null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }
    }

    // Set memorized words answered wrongly back to un-memorized
    private void clickSetWrongWordToUnMemorized(){
    	int i,j,iCorrectStatus,iMemorizeStatus,iWordIndex,iSubGroup;
    	int iTotalWordChanged = 0;
    	List<Integer> arrayChangedSubGroup;
    	PracticeData practiceData;
    	WordData wordData;
    	String s;
    	
    	// Same passes as clickSetCorrectWordToMemorized, but for memorized items answered wrong.
    	// Sentence tests take the subgroup from the practice item.
    	arrayChangedSubGroup = new ArrayList<Integer>();
    	// first pass checks total question changed 
	    for(i = 0;i<m_arrayCorrectStatus.size();i++) {
        	iCorrectStatus=m_arrayCorrectStatus.get(i);
            if(iCorrectStatus==0){
		    	iMemorizeStatus=m_arraySaveMemorizeStatus.get(i);
		    	if(iMemorizeStatus==1){
		    		iTotalWordChanged++;
		            updateMemorizeWordStatus(i, 0);
		            if(m_iContentSource!=3){

		            	// build-up a list of subgroups affected
	            		iWordIndex=m_arraySaveRandomWordIndex.get(i);
	            		if(m_iTestType==1){
			                wordData = m_arrayMemorizedWord.get(iWordIndex);
			                iSubGroup=wordData.get_iSubGroup();
	            		} else {
	            			practiceData = m_arrayMemorizedPractice.get(iWordIndex);
			                iSubGroup=practiceData.iSubgroup;
	            		}
		            	for(j=0;j<arrayChangedSubGroup.size();j++){
		            		if(iSubGroup==arrayChangedSubGroup.get(j))
		            			break;
		            	}
		            	if(j>=arrayChangedSubGroup.size())
		                    arrayChangedSubGroup.add(iSubGroup);
		            }
	        	}
            }
        }

	    SubGroupData subGroup = new SubGroupData();
	    UserDataAccess myDataAccess = new UserDataAccess(saveActivity);

        for(i=0;i<arrayChangedSubGroup.size();i++){
        	iSubGroup=arrayChangedSubGroup.get(i);
	        myDataAccess.getSubGroupMemorizeStatus(iSubGroup, subGroup);
	        myDataAccess.setSubGroupMemorizeStatus(iSubGroup, subGroup.get_iKnowCount(), subGroup.get_iDontKnowCount());
        }        	


        if(arrayChangedSubGroup.size()>0) {
        	XYWordUtilities.m_bSubGroupMemorizeStatusChange=true;
        }
        
        
        // Rearrange words in memorize category according to the sequence defined in the subgroup
        // Sentence lists were already rearranged when the result was shown.
        if(m_iTestType==1) 
        	rearrangeWordsInMemorizeCategory();
        updateQuestionCountInfo();
        
        
        btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
    	btnTryAgain.setEnabled(false);

        if(sendPostCardInfoForProcessingHandler!=null) {
    		sendPostCardInfoForProcessingHandler.removeCallbacks(sendPostCardInfoForProcessing);
    		sendPostCardInfoForProcessingHandler=null;
        }
        
        sendPostCardInfoForProcessingHandler = new Handler();
        sendPostCardInfoForProcessingHandler.postDelayed(sendPostCardInfoForProcessing, 10);
        
        s = String.format(saveActivity.getString(R.string.NWordSetToUnMemorizedKey), iTotalWordChanged);
        Toast toast = Toast.makeText(saveActivity, s, Toast.LENGTH_LONG);
        toast.show();

        if(resultReceiver!=null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }
    }
   	
    /**
     * Resets the run and starts it through delayedStart 1 ms later. The time an answer stays on
     * screen is 2000 or 4000 ms for typing and 1000 or 2500 ms for choice, fast or slow. Reads are
     * 0 for the user dictionary, taken from the segment when the word is shown, and 0 for
     * translation questions answered by choice.
     */
    private void StartPractice(){
        
        if(m_iAnswerMethod==1){
            if(XYWordUtilities.m_iAnswerFlashTime==1)
            	minimumTimeToKeepAnswer=2000;
            else
            	minimumTimeToKeepAnswer=4000;
        } else {
            if(XYWordUtilities.m_iAnswerFlashTime==1)
            	minimumTimeToKeepAnswer=1000;
            else
            	minimumTimeToKeepAnswer=2500;
        }
        if(m_iContentSource==3)
        	m_iReadWordTimes=0;
        else if(m_iQuestionType==0){
        	int iSelectedId=readTimesSegment.getCheckedRadioButtonId();
        	if(iSelectedId==R.id.btnReadTimes0)
        		m_iReadWordTimes=0;
        	else if(iSelectedId==R.id.btnReadTimes1)
        		m_iReadWordTimes=1;
        	else
        		m_iReadWordTimes=2;
        }else if(m_iAnswerMethod==0)
        	m_iReadWordTimes=0;

    	// Recording starts from an empty list, so entry i matches question i.
    	m_arrayCorrectStatus.clear();
	        
       	// Pausing is offered only when there is a time limit.
       	if(m_iAnswerTime>0){
	        btnPause.setVisibility(View.VISIBLE);
       	}
        else
	        btnPause.setVisibility(View.INVISIBLE);

        m_iCurQuestionIndex = 0;
        m_iAnswerCorrectCount =0;

       	if(delayedStartTimerHandler!=null){
    		delayedStartTimerHandler.removeCallbacks(delayedStart);
    		delayedStartTimerHandler=null;
       	}
           	
       	delayedStartTimerHandler = new Handler();
        delayedStartTimerHandler.postDelayed(delayedStart, 1);
    }
    
    
	/**
	 * The answer time is the slider position plus 4 seconds (position 2 gives 6 s). It is saved
	 * under the key of the current answer method.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        m_iAnswerTime=progress+4;
        String s = String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey),m_iAnswerTime);
        labelReponseTime.setText(s);
        
        // save settings
    	String sKey;
    	if(m_iAnswerMethod==1)
	    	sKey="TestAnswerTimeTyping";
    	else
    		sKey="TestAnswerTime";
	    SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
	    SharedPreferences.Editor editor = settings.edit();
        editor.putInt(sKey,m_iAnswerTime);
	    editor.apply();
	}



	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}



	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
}
