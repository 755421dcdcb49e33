package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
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
import java.util.Random;

/**
 * The fragment is its own click listener for the option rows and the setting and result buttons,
 * and its own SeekBar listener for the response-time slider; the typing controls use separate
 * listener fields attached in setListeners.
 */
public class CombinedTestFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Set in onAttach and used instead of getActivity() for resources, system services,
	 * data-access constructors and the DataPassListener messages, so every method that uses it
	 * must run after attach.
	 */
	Activity saveActivity = null;

	/**
	 * Word records for a word test, loaded by readWordsByWordNumbers from the drawn numbers;
	 * setQuestion, readVoice and clickPause read it by m_iCurQuestionIndex.
	 */
	List<WordData> m_arrayWord = new ArrayList<>();
	/**
	 * Practice records for a sentence test, loaded by readPracticesByPracticeNumbers; setQuestion,
	 * readVoice, showResult and updateMemorizedStatusOfPractice read it by question index.
	 */
	List<PracticeData> m_arrayPractice = new ArrayList<>();
	/**
	 * One entry per graded question, 1 for correct and 0 for wrong or timed out; every writer
	 * appends only while size <= m_iCurQuestionIndex, so each question gets at most one entry.
	 * StartPractice clears it.
	 */
	final List<Integer> m_arrayCorrectStatus = new ArrayList<>();
	/**
	 * Word or practice numbers drawn for the current run; its size is the question count shown as
	 * "n/total" and the last valid index for answerTimeOut.
	 */
	final List<Integer> m_arrayRandomWordNumber = new ArrayList<>();
	/**
	 * For sentence tests, 1 when the practice was memorized before the run and 0 otherwise,
	 * aligned with m_arrayRandomWordNumber; updateMemorizedStatusOfPractice compares it with
	 * m_arrayCorrectStatus.
	 */
	List<Integer> m_arrayMemorizeStatus = new ArrayList<>();
    /**
     * Word numbers of every graded question whose status is not 1, built by showResult; for
     * sentences it holds the practice's answer word number. It feeds the detail dialog and the
     * memorized-word lookup.
     */
    List<Integer> m_arrayWrongWord = new ArrayList<>();
    /**
     * Practice numbers of wrong sentence questions, used by clickPracticeWrong to rerun only those
     * sentences.
     */
    List<Integer> m_arrayWrongPractice = new ArrayList<>();
	
    /**
     * Wrong words whose stored memorize status is 1, filled by the lookup posted from showResult
     * and reset to 0 by clickSetWrongWordToUnMemorized.
     */
    List<MemorizeWordData> m_arrayFilteredWord = new ArrayList<>();
    /**
     * Correctly answered words whose stored memorize status is 0, filled by the lookup posted from
     * showResult and set to 1 by clickSetCorrectWordToMemorized.
     */
    List<MemorizeWordData> m_arrayFilteredUnmemorizedWord = new ArrayList<>();
	

	/**
	 * Zero-based position in m_arrayRandomWordNumber and the loaded record lists; showResult
	 * treats m_iCurQuestionIndex + 1 as the number of questions reached.
	 */
	int m_iCurQuestionIndex = 0;
	/**
	 * Position 0 to 3 of the right answer as returned by prepareAnswerOptions; it picks which
	 * option row gets the correct or hint icon.
	 */
	int m_iCorrectOptionIndex;
	int m_iAnswerCorrectCount = 0;
	/**
	 * Counts returned by the user data access for status 2 and status 3; they drive the info
	 * labels, the available question count and the pool size in prepareRandomWordIndex.
	 */
	int m_iKnowWordCount;
	int m_iDontKnowWordCount;
	/**
	 * How many times the word audio plays per question: 0, 1 or 2, from the read-times segment.
	 */
	int m_iReadWordTimes;
	/**
	 * Plays finished in the current reading; finishPlaying increments it and replays while it
	 * stays below m_iReadWordTimes.
	 */
	int m_iReadCount = 0;
	/**
	 * Seconds allowed per question, mapped to the slider as progress + 4; setQuestion arms no
	 * timer when it is 0.
	 */
	int m_iAnswerTime;
	/**
	 * 1 means the answer is typed into inputword, 0 means it is picked from four options.
	 */
	int m_iAnswerMethod;
	/**
	 * Size of the pool for the selected range; when it is 30 or less the whole pool is used as the
	 * question count.
	 */
	int m_iAvailableQuestionCount;
	/**
	 * Upper bound on candidate numbers read from storage before the random draw, so a large pool
	 * is sampled through a 500-entry window.
	 */
	int kMaxWordCountToChooseQuestion = 500;
	
	// 1: waiting for an answer, 2: answered, 3: timed out
	int m_iPracticeStatus;
	/**
	 * Expected typed answer, compared case-insensitively by checkInputWord and shown in the
	 * correct-word hint after a wrong answer.
	 */
	String m_sCurQuestionWord = "";
	/**
	 * Range filter: 1 all, 2 and 3 are passed to readWordsAtOffset or readPracticesAtOffset and
	 * select the status-2 or status-3 count.
	 */
	int m_iSelectedWordType;
	/**
	 * Index of the question-count button, 0 to 3, saved as a string preference.
	 */
	int m_iQuestionCountType;

	/**
	 * Number of drawn questions after preparation; zero keeps Go disabled.
	 */
	int m_iTotalQuestion;

	/**
	 * False while onCreateView pushes saved values into the segments, so the change listeners
	 * ignore those programmatic checks instead of re-saving and re-preparing.
	 */
	boolean m_bInitialized;
	boolean m_bMemorizedStatusChanged;

	TextView labelTitle;
	TextView labelKnowWordInfo;
	TextView labelPercentage;
	SegmentedRadioGroup readTimesSegment;
	TextView labelReponseTime;
	SeekBar responseTimeSlider;
	SegmentedRadioGroup testTypeSegment;
	SegmentedRadioGroup testAnswerTypeSegment;
	SegmentedRadioGroup testRangeSegment;
	/**
	 * Largest count offered on btn100: the available count capped at 100, set only when more than
	 * 30 questions are available.
	 */
	int m_iMaximumQuestionCount;
	/**
	 * Smallest count offered on btn10: the available count capped at 10.
	 */
	int m_iMinimumQuestionCount;
	RelativeLayout selectQuestionCountLayout;
	SegmentedRadioGroup questionCountSegment;
	TextView labelQuestionCount;
	TextView labelQuestionCountPrompt;
	Button btn10;
	Button btn100;

	TextView labelCurWordCount;
	TextView labelWord;
	RelativeLayout layoutReadTimes;
	RelativeLayout layoutQuestionType;
	RelativeLayout layoutAnswerMethod;
    RelativeLayout layoutInputWord;
	
	SegmentedRadioGroup testAnswerMethodSegment = null;

	EditText inputword;
	
	RelativeLayout layoutInputWordButtons;
	RelativeLayout wordBackgroundImageLayout;
	
	TextView txtOption1;
	TextView txtOption2;
	TextView txtOption3;
	TextView txtOption4;

	ImageView imgOption1;
	ImageView imgOption2;
	ImageView imgOption3;
	ImageView imgOption4;
	
	ImageView imgOptionInput;
	TextView labelInputWordHint;

	Button btnEnd;
	Button btnPause;

	Button btnPracticeWrong;
	Button btnDetail;
	Button btnDone;
	Button btnGo;
	Button btnSetWrongWordToUnMemorized;
	Button btnSetCorrectWordToMemorized;
	Button btnAcceptInput;
	Button btnSeeHint;
	Button btnAbort;
	Button btnRead;

	LinearLayout settingView;
	LinearLayout practiceView;
	LinearLayout resultView;
	LinearLayout layoutOptions;
	RelativeLayout bottomButtonBarLayout;
	
	TextView labelResultTotalQuestion;
	TextView labelResultKnowCount;
	TextView labelResultDontKnowCount;
	TextView labelResultPecentage;

	/**
	 * Milliseconds between visibility toggles of an answer icon; with m_iAnswerFlashTimes it sets
	 * how long the icon blinks.
	 */
	int m_iTimeIntervalToFlashCorrectAnswer;
	int m_iAnswerFlashTimes;
	/**
	 * 1 selects the word test and 2 the sentence test; saved as an int preference, unlike most
	 * other settings.
	 */
	int m_iTestType;

	/**
	 * True when ifSmallScreenPhone finds less than 610 dp of height; it selects the compact layout
	 * and the smaller label and picture sizes.
	 */
	boolean m_bSmallScreenPhone;
	
	/**
	 * Dp values reserved by setMainLayoutSize for the title bar and for the gap above the main
	 * layout.
	 */
	final int kTitleBarHeight = 50;
	final int kTopOffset = 30;
	
    /**
     * Main background size in dp; the height is set only on the tablet path and is used by
     * setMainLayoutSize.
     */
    private int m_iMainLayoutWidth;
    private int m_iMainLayoutHeight;
    
    /**
     * Path of the temporary picture file for the current sentence, handed to the picture dialog.
     */
    String m_sImageTempFile = "";
    /**
     * 0 shows the word and asks for its meaning, 1 shows the translation; passed to
     * prepareAnswerOptions and used to pick the label text size.
     */
    int m_iQuestionType;
    
    LinearLayout	layoutTitle;
    LinearLayout	mainFrameLayout;
    
    ImageView imageViewQuestion;
    
    int kTestRangeSegmentFontSize = 14;
    int kSegmentControlWidth = 190;
    
    /**
     * Each Handler field below carries at most one pending runnable: every poster removes its
     * callback and replaces the Handler before posting again.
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
	 * Milliseconds a typed answer stays on screen after accept or abort before answerTimeOut moves
	 * on; StartPractice sets it from the answer method and flash setting.
	 */
	long minimumTimeToKeepAnswer;
	
	/**
	 * Saves the read-times choice; the ids map to 0, 1 or 2 reads per question.
	 */
	private RadioGroup.OnCheckedChangeListener changeReadTimesValue = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (m_bInitialized) {
				if (checkedId == R.id.btnReadTimes0)
					m_iReadWordTimes = 0;
				else if (checkedId == R.id.btnReadTimes1)
					m_iReadWordTimes = 1;
				else if (checkedId == R.id.btnReadTimes2)
					m_iReadWordTimes = 2;
				
				if (m_bInitialized) {
					SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile",
							Activity.MODE_PRIVATE).edit();
					// Stored as a string and parsed back with Integer.parseInt in onCreateView.
					settings.putString("TestReadWordTimes", String.valueOf(m_iReadWordTimes));
					settings.apply();
				}
			}
		}
	};

	/**
	 * Switches between the word test and the sentence test, which changes the visible settings,
	 * the label layout, the counts and therefore the whole question pool.
	 */
	private RadioGroup.OnCheckedChangeListener changeTestType = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (m_bInitialized) {
				if (checkedId == R.id.btnIdiomTest) {
					m_iTestType = 1;
				}
				else {
					m_iTestType = 2;
				}
				
				SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile",
						Activity.MODE_PRIVATE).edit();
				
				settings.putInt("TestType", m_iTestType);
				settings.apply();

				// Layout follows the new type before the counts are read, because
				// updateQuestionCountInfo queries a different store for each type.
				setTestType(m_iTestType);
		        setWordBackgroundImageLayoutSizeAndImage(m_iTestType, m_iAnswerMethod);
				
            	updateQuestionCountInfo();
				
			    setMinimumQuestionCount();
				
				// Go and the range control stay disabled until donePrepareWordsForPractice
				// re-enables them after the new pool is drawn.
				btnGo.setEnabled(false);
				testRangeSegment.setEnabled(false);

		        // Removing the pending preparation before posting a new one collapses rapid
		        // setting changes into one run; the 10 ms post lets this listener return before
		        // the data read runs.
		        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
		        	sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
		        	sendPostCardInfoForPrepareQuestionsHandler = null;
		        }
		        
		        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
		        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
			}
		}
	};

	/**
	 * Switches between translation-type and word-type questions; setQuestionType enables reading
	 * only for type 0 and changes the word label's text size.
	 */
	private RadioGroup.OnCheckedChangeListener changeQuestionType = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (m_bInitialized) {
				if (checkedId == R.id.btnAnswerTranslationType) {
					m_iQuestionType = 0;
				}
				else
				if (checkedId == R.id.btnAnswerWordType) {
					m_iQuestionType = 1;
				}
				
				SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile",
						Activity.MODE_PRIVATE).edit();
				settings.putString("TestQuestionType", String.valueOf(m_iQuestionType));
				settings.apply();

				setQuestionType(m_iQuestionType);
				
				// The drawn questions depend on the question type through the loaded records, so
				// the pool is prepared again and Go waits for it.
				btnGo.setEnabled(false);
				testRangeSegment.setEnabled(false);
				
		        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
		        	sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
		        	sendPostCardInfoForPrepareQuestionsHandler = null;
		        }
		        
		        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
		        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
			}
		}
	};

	/**
	 * Changes which words are tested: all, status 2 or status 3.
	 */
	private RadioGroup.OnCheckedChangeListener changeTestRange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (m_bInitialized) {
				if (checkedId == R.id.btnAll)
					m_iSelectedWordType = 1;
				else if (checkedId == R.id.btnRecog)
					m_iSelectedWordType = 2;
				else if (checkedId == R.id.btnUnrecog)
					m_iSelectedWordType = 3;
				
				SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile",
						Activity.MODE_PRIVATE).edit();

				settings.putString("TestWordType", String.valueOf(m_iSelectedWordType));
				settings.apply();

				btnGo.setEnabled(false);
				testRangeSegment.setEnabled(false);

			    // Recomputes the available count from the cached counts right away so the count
			    // controls match the new range before the pool is redrawn.
			    setMinimumQuestionCount();
				
		        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
		        	sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
		        	sendPostCardInfoForPrepareQuestionsHandler = null;
		        }
		        
		        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
		        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
			}
		}
	};

	/**
	 * Any id other than the first three buttons falls through to index 3, the maximum-count
	 * button.
	 */
	private RadioGroup.OnCheckedChangeListener questionCountSegmentChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (m_bInitialized) {
				if (checkedId == R.id.btn10)
					m_iQuestionCountType = 0;
				else if (checkedId == R.id.btn30)
					m_iQuestionCountType = 1;
				else if (checkedId == R.id.btn50)
					m_iQuestionCountType = 2;
				else
					m_iQuestionCountType = 3;
				
				SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile",
						Activity.MODE_PRIVATE).edit();
				settings.putString("QuestionCountType", String.valueOf(m_iQuestionCountType));
				settings.apply();
				
		        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
		        	sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
		        	sendPostCardInfoForPrepareQuestionsHandler = null;
		        }
		        
		        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
		        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
			}
		}
	};

	/**
	 * Switches between choice answers and typed answers and reloads the time limit, which is kept
	 * under a separate key per method.
	 */
	private RadioGroup.OnCheckedChangeListener changeAnswerMethod = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (m_bInitialized) {
				int iAnswerMethod;
				int iSelectedId = checkedId;
				String sKey;
				if (iSelectedId == R.id.btnTypingAnswer) {
					iAnswerMethod = 1;
				}
				else {
					iAnswerMethod = 0;
				}
				
				final SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("TestAnswerMethod", iAnswerMethod);
				editor.apply();
				
				m_iAnswerMethod = iAnswerMethod;
				
				// setAnswerMethod swaps the option rows for the input box, and the word background
				// is resized because typing needs room for the hint label.
				setAnswerMethod(m_iAnswerMethod);
				
		        setWordBackgroundImageLayoutSizeAndImage(m_iTestType, m_iAnswerMethod);
				
		        int iDefaultAnswerTime;
				// Typed answers default to 25 seconds and choice answers to 6 when no value was
				// saved for that method.
				if (m_iAnswerMethod == 1) {
					sKey = "TestAnswerTimeTyping";
					iDefaultAnswerTime = 25;
				}
				else {
					sKey = "TestAnswerTime";
					iDefaultAnswerTime = 6;
				}
				
				m_iAnswerTime = settings.getInt(sKey, iDefaultAnswerTime);
				// Moving the slider from code also reaches onProgressChanged, which saves the
				// value under the key of the method now selected.
				setResponseTimeToSeekbar(m_iAnswerTime);
			}
		}
	};

	/**
	 * Typing while the question timer is paused restarts it through clickPause; the other two
	 * callbacks do nothing.
	 */
	private TextWatcher textChangedInputWord = new TextWatcher() {

	    @Override
	    public void afterTextChanged(Editable s) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
	        int count) {
	    	if (answerTimeTimerHandler == null) {
	    		clickPause();
	    	}
	    }
	};

	/**
	 * Grades the typed answer while a question is waiting (status 1); later presses are ignored.
	 */
	private View.OnClickListener clickAcceptInput = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_iPracticeStatus == 1) {
	    		// Icon type 3 is the wrong mark; it becomes 1 when the lowercased input matches.
	    		int iIconType = 3;
				
	    		// A paused question is resumed first so clickPause restores the pause button
	    		// label; the timer it arms is replaced further down.
	    		if (answerTimeTimerHandler == null) {
	    			clickPause();
	    		}
	    		
	    		// The correct case records 1 here; the size check below then sees the entry and
	    		// adds nothing, so for index 3 with three entries only one value is appended.
	    		if (checkInputWord() == true) {
					iIconType = 1;
					m_iAnswerCorrectCount++;
					
					if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
						m_arrayCorrectStatus.add(1);
				}
				
				setCorrectOption(iIconType);
				
				// On a wrong answer the hint label is reused to show the expected word.
				if (iIconType == 3) {
					labelInputWordHint.setText(String.format(
							getString(R.string.CorrectWordTemplateKey),
							m_sCurQuestionWord));
					labelInputWordHint.setVisibility(View.VISIBLE);
				}
				
				if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
					if (iIconType == 1)
						m_arrayCorrectStatus.add(1); // correct
					else
						m_arrayCorrectStatus.add(0); // wrong
				}
				
				// Status 2 makes answerTimeOut advance to the next question instead of grading
				// again.
				m_iPracticeStatus = 2;

	            if (answerTimeTimerHandler != null) {
	            	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
	            	answerTimeTimerHandler = null;
	            }
	            
	            // The answer stays visible for minimumTimeToKeepAnswer milliseconds, then
	            // answerTimeOut moves on.
	            answerTimeTimerHandler = new Handler();
	            answerTimeTimerHandler.postDelayed(answerTimeOut, minimumTimeToKeepAnswer);
			}
		}
	};
	
	/**
	 * Reveals the first-letter and length hint that setQuestion wrote into labelInputWordHint.
	 */
	private View.OnClickListener clickSeeHint = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			labelInputWordHint.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Gives up on the typed question: the same steps as a wrong answer, without reading the input.
	 */
	private View.OnClickListener clickAbort = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_iPracticeStatus == 1) {
	    		int iIconType = 3;
				
	    		if (answerTimeTimerHandler == null) {
	    			clickPause();
	    		}

				setCorrectOption(iIconType);
				
				if (iIconType == 3) {
					labelInputWordHint.setText(String.format(
							getString(R.string.CorrectWordTemplateKey),
							m_sCurQuestionWord));
					labelInputWordHint.setVisibility(View.VISIBLE);
				}
				
				if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
					if (iIconType == 1)
						m_arrayCorrectStatus.add(1); // correct
					else
						m_arrayCorrectStatus.add(0); // wrong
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
	 * Toggles playback: a pending replay or playing audio is stopped, otherwise the word is read
	 * once.
	 */
	private View.OnClickListener clickRead = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean bIsPlaying = false;
			
	        if (mDelayedReadHandler != null || XYWordUtilities.IsPlayingAudio() == true) {
				bIsPlaying = true;
	        }
	        
	        if (bIsPlaying == true) {
	        	stopAudioFunction();
	        }
	        else {
	        	// Setting the count to the limit makes finishPlaying stop after this play; with a
	        	// limit of 2 the count becomes 3 after completion, which is not below 2.
	        	m_iReadCount = m_iReadWordTimes;
	        	readVoice();
	        }
		}
	};

	/**
	 * Shows the first question and switches from the settings view to the question view.
	 */
	private Runnable delayedStart = new Runnable() {
        @Override
        public void run() {
        	setQuestion();
    		
    		settingView.setVisibility(View.GONE);
    		practiceView.setVisibility(View.VISIBLE);
    		resultView.setVisibility(View.GONE);
    		
    		// For typed answers the keyboard is requested 200 ms after focus, and the watcher is
    		// attached only then so clearing the input in setQuestion does not resume the timer.
    		if (m_iAnswerMethod == 1) {
    			inputword.requestFocus();
    			inputword.postDelayed(new Runnable() {

    				@Override
    				public void run() {
    					InputMethodManager keyboard = (InputMethodManager) saveActivity.getSystemService("input_method");
    					keyboard.showSoftInput(inputword, 0);
    					inputword.addTextChangedListener(textChangedInputWord);
    				}
    			}, 200);
    		}
        }
    };

	/**
	 * Draws the question numbers and then updates Go and the range control from the result.
	 */
	private Runnable sendPostCardInfoForPrepareQuestions = new Runnable() {
        @Override
        public void run() {
        	prepareRandomWordIndex();
        	donePrepareWordsForPractice();
        }
    };
    
    /**
     * Drives each question through its states: status 1 times out to status 3 and shows the answer
     * for 2000 ms; status 2 or 3 advances to the next question or to the result.
     */
    private Runnable answerTimeOut = new Runnable() {
        @Override
        public void run() {
    		
			XYWordUtilities.stopAudio();
				
			switch (m_iPracticeStatus) {
			case 1:
				// A typed answer is graded as it stands when time runs out, so text typed without
				// pressing accept can still count as correct.
				if (m_iAnswerMethod == 1) {
					int iIconType = 3;
					if (checkInputWord() == true) {
						iIconType = 1;
						m_iAnswerCorrectCount++;
						
						if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
							m_arrayCorrectStatus.add(1);
					}
					
					setCorrectOption(iIconType);
					
					if (iIconType == 3) {
						labelInputWordHint.setText(String.format(
								getString(R.string.CorrectWordTemplateKey),
								m_sCurQuestionWord));
						labelInputWordHint.setVisibility(View.VISIBLE);
					}
					
					if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex) {
						if (iIconType == 1)
							m_arrayCorrectStatus.add(1); // correct
						else
							m_arrayCorrectStatus.add(0); // wrong
					}
				}
				else {// Choice Question Answer
					// An unanswered choice question is recorded as wrong and its right option
					// flashes with the hint icon (type 2).
					if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
						m_arrayCorrectStatus.add(0);
					
					setCorrectOption(2);
				}
				break;
			}
			
			// Reposting this same runnable after 2000 ms gives the shown answer time on screen;
			// the next run takes the else branch.
			if (m_iPracticeStatus == 1) {
				m_iPracticeStatus = 3;
	            answerTimeTimerHandler.postDelayed(this, 2000);
			}
			else {
				// With 10 questions the result appears after index 9 has been shown and timed out
				// or answered.
				if (m_iCurQuestionIndex >= m_arrayRandomWordNumber.size() - 1) { // if it's the end of the list
					showResult();
				}
				else {
					m_iCurQuestionIndex++; // next question
					setQuestion();
				}
			}
        }
    };
    
    /**
     * Replays the audio file prepared by the last readVoice or clickPause call.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {
        	XYWordUtilities.playAudio();
        }
    };

    /**
     * Repeats the word audio until m_iReadWordTimes plays are done: with a limit of 2, readVoice
     * sets the count to 0, the first completion makes it 1 and schedules a replay 10 ms later, and
     * the second makes it 2 and stops.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
			Boolean bJobDone = true;
			
			m_iReadCount++;
        	if (m_iReadCount < m_iReadWordTimes) {
	            mDelayedReadHandler = new Handler();
	            mDelayedReadHandler.postDelayed(delayedRead, 10);
	            
	            bJobDone = false;
        	}
			
        	if (bJobDone) {

			}
        }
    };

	/**
	 * Collects correctly answered words whose memorize status is 0, pairing each
	 * m_arrayCorrectStatus entry with the drawn number at the same index.
	 */
	private Runnable sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus = new Runnable() {
		@Override
		public void run() {
			m_arrayFilteredUnmemorizedWord.clear();
			
			List<Integer>	arrayWordNumberOfCorrectWord = new ArrayList<>();
			for (int i = 0; i < m_arrayCorrectStatus.size(); i++) {
				int iCorrectStatus = m_arrayCorrectStatus.get(i);
				if (iCorrectStatus != 0) {
					int	iWordNumber = m_arrayRandomWordNumber.get(i);
					arrayWordNumberOfCorrectWord.add(iWordNumber);
				}
			}
			
			// The lookup is skipped when nothing was correct, leaving the list empty so the
			// memorize button stays hidden.
			if (arrayWordNumberOfCorrectWord.size() > 0) {
				UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
				myDataAccess.filterWordsWithMemorizeStatus(arrayWordNumberOfCorrectWord, 0, m_arrayFilteredUnmemorizedWord);
			}
			
			doneGetWordsUnMemorizeStatus();
		}
	};
	
	/**
	 * Collects wrong words whose memorize status is 1, which decides whether the
	 * set-to-unmemorized button is offered.
	 */
	private Runnable sendPostCardInfoForCollectingWrongWordWithMemorizedStatus = new Runnable() {
		@Override
		public void run() {
			m_arrayFilteredWord.clear();
			if (m_arrayWrongWord.size() > 0) {
				UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
				myDataAccess.filterWordsWithMemorizeStatus(m_arrayWrongWord, 1, m_arrayFilteredWord);
			}
			
			doneGetWordsMemorizeStatus();
		}
	};

	/**
	 * Marks the right answer: typed answers use the input icon, choice answers use the row at
	 * m_iCorrectOptionIndex. Icon type 1 shows the correct image, 3 the wrong image for input
	 * only, any other value the hint image.
	 */
	void setCorrectOption(int iIconType) {
		if (m_iAnswerMethod == 1) {
			setCorrectOptionInput(iIconType);
		}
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

	/**
	 * Remaining flash steps for the input icon, reloaded from m_iAnswerFlashTimes each time a
	 * flash starts.
	 */
	int countdownInput;
	/**
	 * Toggles the input icon every interval and leaves it visible when the countdown ends; with 3
	 * steps at 200 ms it is hidden at 200 ms, shown at 400 ms and kept shown from 600 ms.
	 */
	private Runnable handleTimerHintInput = new Runnable() {
		@Override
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

				timerHintInputHandler.postDelayed(this,
						m_iTimeIntervalToFlashCorrectAnswer);
			}
		}
	};

	/**
	 * Picks the image for the typed answer, shows it and starts a fresh flash sequence, cancelling
	 * one already running.
	 */
	void setCorrectOptionInput(int iIconType) {
		if (iIconType == 1) {
			imgOptionInput.setImageResource(R.drawable.correct_option);
		} else if (iIconType == 3) {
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
		timerHintInputHandler.postDelayed(handleTimerHintInput,
				m_iTimeIntervalToFlashCorrectAnswer);
	}

	/**
	 * Remaining flash steps for option 1's icon.
	 */
	int countdown1;
	/**
	 * Same toggle-and-settle sequence as the input icon, for option row 1; with 5 steps at 300 ms
	 * it ends visible after 1500 ms.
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

				timerHint1Handler.postDelayed(this,
						m_iTimeIntervalToFlashCorrectAnswer);
			}
		}
	};

	/**
	 * Shows the correct image for type 1 and the hint image for any other type on row 1; the wrong
	 * mark for a tapped row is set by labelTap1 itself.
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
		timerHint1Handler.postDelayed(handleTimerHint1,
				m_iTimeIntervalToFlashCorrectAnswer);
	}

	/**
	 * Remaining flash steps for option 2's icon.
	 */
	int countdown2;
	/**
	 * Flash sequence for option row 2, ending with the icon visible.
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

				timerHint2Handler.postDelayed(this,
						m_iTimeIntervalToFlashCorrectAnswer);
			}
		}
	};

	/**
	 * Shows and flashes row 2's icon, cancelling any flash already running for that row.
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
		timerHint2Handler.postDelayed(handleTimerHint2,
				m_iTimeIntervalToFlashCorrectAnswer);
	}

	/**
	 * Remaining flash steps for option 3's icon.
	 */
	int countdown3;
	/**
	 * Flash sequence for option row 3, ending with the icon visible.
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

				timerHint3Handler.postDelayed(this,
						m_iTimeIntervalToFlashCorrectAnswer);
			}
		}
	};

	/**
	 * Shows and flashes row 3's icon, cancelling any flash already running for that row.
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
		timerHint3Handler.postDelayed(handleTimerHint3,
				m_iTimeIntervalToFlashCorrectAnswer);
	}

	/**
	 * Remaining flash steps for option 4's icon.
	 */
	int countdown4;
	/**
	 * Flash sequence for option row 4, ending with the icon visible.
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

				timerHint4Handler.postDelayed(this,
						m_iTimeIntervalToFlashCorrectAnswer);
			}
		}
	};

	/**
	 * Shows and flashes row 4's icon, cancelling any flash already running for that row.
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
		timerHint4Handler.postDelayed(handleTimerHint4,
				m_iTimeIntervalToFlashCorrectAnswer);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the view for the device, sizes the backgrounds, wires the controls, restores saved
     * settings and posts the first pool preparation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		m_bSmallScreenPhone = false;
		
		// Tablets use their own layout; phones pick the small-screen layout when the available
		// height, with or without the 50 dp ad banner, is under 610 dp.
		if (XYWordUtilities.isPad == true) {
			view = inflater.inflate(R.layout.combined_course_test_tablet, container, false);
		} else {
			if (XYWordUtilities.m_bIsFullVersion)
				m_bSmallScreenPhone = ifSmallScreenPhone(true, false);		// Tab without AdMob banner
			else
				m_bSmallScreenPhone = ifSmallScreenPhone(true, true);		// Tab with AdMob banner
		
			if (m_bSmallScreenPhone)
				view = inflater.inflate(R.layout.combined_course_test_small_screen, container, false);
			else
				view = inflater.inflate(R.layout.combined_course_test, container, false);
		}
		
		// The host activity must implement DataPassListener, since the cast fails otherwise;
		// onStop sends the matching "CONFIGURE_ADS" message.
		if (XYWordUtilities.m_bIsFullVersion == false && XYWordUtilities.isPad == false) {
			((DataPassListener) saveActivity).passData("CombinedTestFragment", "", "REMOVE_ADS", "", null);
		}
		
		OtekLib myLib = new OtekLib(getActivity());
		
        layoutTitle = view.findViewById(R.id.titleLayout);

	    Point screenSize = OtekLib.getScreenSizeInDp(getActivity());
		float density = saveActivity.getResources().getDisplayMetrics().density;
		
	    // Pixel dimensions are divided by density to work in dp like the screen size from
	    // getScreenSizeInDp.
	    int iBackgroundViewTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / density);
	    int iNavigationBarHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / density);
	    
	    Point mainLayoutSize = new Point();

	    // On tablets the main layout is 540 dp wide, or the full width when a portrait screen is
	    // narrower than that, and has a fixed height that depends on the version flag.
	    if (XYWordUtilities.isPad == true) {
	        if (screenSize.y > screenSize.x) {
	            if (screenSize.x > 540)
	                mainLayoutSize.x = 540;
	            else
	                mainLayoutSize.x = screenSize.x;
	        }
	        else
	            mainLayoutSize.x = 540;
			
			if (XYWordUtilities.m_bIsFullVersion)
				mainLayoutSize.y = 560;
			else
				mainLayoutSize.y = XYWordUtilities.kMaxTestMainLayoutHeightWithoutNavBarTabletWithAdmob;
			
	        m_iMainLayoutWidth = mainLayoutSize.x;
	        m_iMainLayoutHeight = mainLayoutSize.y;

			LinearLayout layoutBackground = view.findViewById(R.id.layoutBackground);
			
			LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
			framelp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
			framelp.height = OtekLib.convDpToPx(saveActivity, m_iMainLayoutHeight);
			
			layoutBackground.setLayoutParams(framelp);

			Drawable d = myLib.getTailoredDrawable(saveActivity, R.drawable.test_bkview_background_ipad, mainLayoutSize.x,
					mainLayoutSize.y, 1.5f);
			
			layoutBackground.setBackground(d);
	    }
	    else {
	        mainLayoutSize.x = screenSize.x;
	        // On phones the height is what remains after the tab bar, top margin, status bar and
	        // navigation bar.
	        mainLayoutSize.y = screenSize.y - XYWordUtilities.m_iTabHeightInDp - iBackgroundViewTopMargin - XYWordUtilities.m_iStatusBarInDp - iNavigationBarHeight;
			
			LinearLayout layoutBackground = view.findViewById(R.id.layoutBackground);
			
			LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
			// Width is capped at 400 dp, so a 411 dp wide phone gets a 400 dp layout, and the
			// height is capped at kMaxLessonIndexBackgroundViewHeight.
			if (screenSize.x > 400) {
				framelp.width = OtekLib.convDpToPx(saveActivity, 400.0f);
				mainLayoutSize.x = 400;
			}
			if (mainLayoutSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
				framelp.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
				mainLayoutSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
			}
			
			layoutBackground.setLayoutParams(framelp);
			
			m_iMainLayoutWidth = mainLayoutSize.x;
			
			if (XYWordUtilities.m_bCustomizeMainBackgroundImage) {
				Point imageSize = myLib.getImageSize(saveActivity, R.drawable.lessonindex_bkground2);
				// The smaller of the height and width ratios is used, so the scaled image covers
				// the layout in both directions.
				float imageScaleRatio = imageSize.y / (float) (mainLayoutSize.y);
				float imageScaleRatioWidth = imageSize.x / (float) (mainLayoutSize.x);
				if (imageScaleRatio > imageScaleRatioWidth)
					imageScaleRatio = imageScaleRatioWidth;
				
				Drawable d = myLib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground2, mainLayoutSize.x, mainLayoutSize.y, imageScaleRatio);
				
				layoutBackground.setBackground(d);
			}
	    }
	    
		mainFrameLayout = view.findViewById(R.id.layoutBackground);
		wordBackgroundImageLayout = view.findViewById(R.id.wordBackgroundImageLayout);

		// Without question pictures the word background is sized once here; with pictures
		// setWordBackgroundImageLayoutSizeAndImage sizes it for each test type and method.
		if (XYWordUtilities.m_bShowPictureInSentenceTest == false) {
			int iWordBackgroundImagelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(
					R.dimen.TestWordLabelHeight) / density) + 20;
			
			Point imageSize = myLib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
			float imageScaleRatio = imageSize.y / (float) (iWordBackgroundImagelHeight);
						
			Drawable d = myLib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground,
							mainLayoutSize.x - 50, iWordBackgroundImagelHeight,
							imageScaleRatio);
			
			wordBackgroundImageLayout.setBackground(d);
		}

		LinearLayout linearlayout = view.findViewById(R.id.practiceResultBackgroundImageLayout);
		
		Drawable d = myLib.getTailoredDrawable(saveActivity, R.drawable.practice_result_bkground,
				mainLayoutSize.x - 60, 250,
				2.0f);

		linearlayout.setBackground(d);

        settingView = view.findViewById(R.id.settingView);
		labelTitle = view.findViewById(R.id.labelTitle);

		labelKnowWordInfo = view.findViewById(R.id.labelKnowWordInfo);
		labelPercentage = view.findViewById(R.id.labelPercentage);

		readTimesSegment = view.findViewById(R.id.ReadTimesSegment);
		readTimesSegment.setOnCheckedChangeListener(changeReadTimesValue);

		labelReponseTime = view.findViewById(R.id.labelReponseTime);
		responseTimeSlider = view.findViewById(R.id.responseTimeSlider);
		responseTimeSlider.setOnSeekBarChangeListener(this);

		testTypeSegment = view.findViewById(R.id.testTypeSegment);
		testTypeSegment.setOnCheckedChangeListener(changeTestType);

		testAnswerTypeSegment = view.findViewById(R.id.testAnswerTypeSegment);
		testAnswerTypeSegment.setOnCheckedChangeListener(changeQuestionType);

		testRangeSegment = view.findViewById(R.id.testRangeSegment);
		testRangeSegment.setOnCheckedChangeListener(changeTestRange);

		questionCountSegment = view.findViewById(R.id.questionCountSegment);
		questionCountSegment.setOnCheckedChangeListener(questionCountSegmentChange);

		labelQuestionCount = view.findViewById(R.id.labelQuestionCount);
		labelQuestionCountPrompt = view.findViewById(R.id.labelQuestionCountPrompt);

		btn10 = view.findViewById(R.id.btn10);
		btn10.setOnClickListener(this);
		
		btn100 = view.findViewById(R.id.btn100);
		btn100.setOnClickListener(this);
		
		btnGo = view.findViewById(R.id.btnGo);
		btnGo.setOnClickListener(this);

		practiceView = view.findViewById(R.id.practiceView);

		labelCurWordCount = view.findViewById(R.id.labelCurWordCount);
		labelWord = view.findViewById(R.id.labelWord);

		txtOption1 = view.findViewById(R.id.txtOption1);
		txtOption1.setOnClickListener(this);

		txtOption2 = view.findViewById(R.id.txtOption2);
		txtOption2.setOnClickListener(this);

		txtOption3 = view.findViewById(R.id.txtOption3);
		txtOption3.setOnClickListener(this);

		txtOption4 = view.findViewById(R.id.txtOption4);
		txtOption4.setOnClickListener(this);

		imgOption1 = view.findViewById(R.id.imgOption1);
		imgOption2 = view.findViewById(R.id.imgOption2);
		imgOption3 = view.findViewById(R.id.imgOption3);
		imgOption4 = view.findViewById(R.id.imgOption4);

		btnEnd = view.findViewById(R.id.BtnEnd);
		btnEnd.setOnClickListener(this);

		btnPause = view.findViewById(R.id.BtnPause);
		btnPause.setOnClickListener(this);

		resultView = view.findViewById(R.id.resultView);
		
		labelResultTotalQuestion = view.findViewById(R.id.labelResultTotalQuestion);
		labelResultKnowCount = view.findViewById(R.id.labelResultKnowCount);
		labelResultDontKnowCount = view.findViewById(R.id.labelResultDontKnowCount);
		labelResultPecentage = view.findViewById(R.id.labelResultPecentage);

		btnPracticeWrong = view.findViewById(R.id.btnPracticeWrong);
		btnPracticeWrong.setOnClickListener(this);
		
		btnDetail = view.findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(this);
		
		btnDone = view.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);

		btnSetWrongWordToUnMemorized = view.findViewById(R.id.btnSetWrongWordToUnMemorized);
		btnSetWrongWordToUnMemorized.setOnClickListener(this);
		
		btnSetCorrectWordToMemorized = view.findViewById(R.id.btnSetCorrectWordToMemorized);
		btnSetCorrectWordToMemorized.setOnClickListener(this);

		layoutReadTimes = view.findViewById(R.id.layoutReadTimes);
		layoutQuestionType = view.findViewById(R.id.layoutQuestionType);

		// findViews fills the typing and answer-method fields, some of which can be null depending
		// on the inflated layout.
		findViews(view);
		
		if (layoutInputWord != null) {
			int iResId = R.drawable.practice_edit_text_bkground;
			// The input background spans the layout width minus the left margin on both sides.
			int width = mainLayoutSize.x
					- (int) (saveActivity.getResources().getDimensionPixelSize(
							R.dimen.WordBackgroundImageLayoutLeftMargin) / density) * 2;
			int height = (int) (saveActivity.getResources().getDimensionPixelSize(
					R.dimen.TestEditLayoutHeigt) / density);
			
			Point imageSize = myLib.getImageSize(saveActivity, iResId);
			float scaleRatio = imageSize.y / (float) (height);
						
			d = myLib.getTailoredDrawable(saveActivity, iResId, width, height, scaleRatio);

			layoutInputWord.setBackground(d);
		}

		settingView.setVisibility(View.VISIBLE);
		practiceView.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
    	
        selectQuestionCountLayout = view.findViewById(R.id.selectquestionCountLayout);
		
        TextView labelTitle = view.findViewById(R.id.labelTitle);
		labelTitle.setText(String.format(saveActivity.getString(R.string.TestCourseKey), XYWordUtilities.m_curCourseData.get_sTitle()));
    	
    	// Listeners ignore changes until this is set true below, so DisplaySettingContent can
    	// check the saved options without re-saving them.
    	m_bInitialized = false;

		// Defaults used when no preference exists: one read, meaning-type questions, 6 seconds,
		// all words, the first count button and the word test.
		m_iReadWordTimes = 1;
		m_iQuestionType = 0;
		m_iAnswerTime = 6;
		m_iSelectedWordType = 1;
		m_iQuestionCountType = 0;
		m_iTestType = 1;
		
		SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Activity.MODE_PRIVATE);

		// These settings are stored as strings; an unparsable value falls back to the default.
		String ss = settings.getString("TestWordType", "");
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
		
		// The answer-method choice exists only when m_iAddValueVersion is above zero; otherwise
		// choice answers are forced.
		if (XYWordUtilities.m_iAddValueVersion > 0) {
			layoutAnswerMethod.setVisibility(View.VISIBLE);
			m_iAnswerMethod = settings.getInt("TestAnswerMethod", 0);
		}
		else {
			layoutAnswerMethod.setVisibility(View.GONE);
			m_iAnswerMethod = 0;
		}

		String sKey;
		if (m_iAnswerMethod == 1) {
			sKey = "TestAnswerTimeTyping";
		}
		else {
			sKey = "TestAnswerTime";
		}
		
		// Clamped to 4 to 30 seconds to match the slider offset, so a stored 2 becomes 4 and
		// slider position 0.
		m_iAnswerTime = settings.getInt(sKey, 6);
		if (m_iAnswerTime < 4) {
			m_iAnswerTime = 4;
		}
		else if (m_iAnswerTime > 30) {
			m_iAnswerTime = 30;
		}
		
		ss = settings.getString("QuestionCountType", "");
		if (ss.length() > 0) {
			try {
				m_iQuestionCountType = Integer.parseInt(ss);
			} catch (NumberFormatException e) {
				m_iQuestionCountType = 0;
			}
		}
		
		// A saved index beyond the buttons in the segment falls back to the first button.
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

		m_iTestType = settings.getInt("TestType", 1);

		DisplaySettingContent();

		updateQuestionCountInfo();

        btnGo.setEnabled(false);
		testRangeSegment.setEnabled(false);
        
        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
        	sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
        	sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        
        // Typing listeners are attached after DisplaySettingContent has already set the answer
        // method segment.
        setListeners();
        
		m_bInitialized = true;
		
		// Flash setting 1 gives three steps of 200 ms, any other value five steps of 300 ms.
		if (XYWordUtilities.m_iAnswerFlashTime == 1) {
			m_iTimeIntervalToFlashCorrectAnswer = 200;
			m_iAnswerFlashTimes = 3;
		}
		else {
			m_iTimeIntervalToFlashCorrectAnswer = 300;
			m_iAnswerFlashTimes = 5;
		}

		XYWordUtilities.saveCurTabIndex(saveActivity);

		// Tablets also get the main frame height and vertical margins fitted to the screen.
		if (XYWordUtilities.isPad == true) {
			setMainLayoutSize();
		}
		
        return view;
    }

	/**
	 * Looks up the typing, answer-method and picture views; testAnswerMethodSegment is looked up
	 * only when layoutAnswerMethod exists and stays null otherwise.
	 */
	private void findViews(View view) {
		
		layoutOptions = view.findViewById(R.id.layoutOptions);
		bottomButtonBarLayout = view.findViewById(R.id.bottomButtonBarLayout);
		imageViewQuestion = view.findViewById(R.id.imageViewQuestion);
		layoutAnswerMethod = view.findViewById(R.id.layoutAnswerMethod);
		if (layoutAnswerMethod != null) {
			testAnswerMethodSegment = view.findViewById(R.id.testAnswerMethodSegment);
		}
		layoutOptions = view.findViewById(R.id.layoutOptions);
		layoutInputWord = view.findViewById(R.id.layoutInputWord);
		layoutInputWordButtons = view.findViewById(R.id.layoutInputWordButtons);
		wordBackgroundImageLayout = view.findViewById(R.id.wordBackgroundImageLayout);
		inputword = view.findViewById(R.id.inputword);
		btnAcceptInput = view.findViewById(R.id.btnAcceptInput);
		btnSeeHint = view.findViewById(R.id.btnSeeHint);
		btnAbort = view.findViewById(R.id.btnAbort);
		btnRead = view.findViewById(R.id.btnRead);
		imgOptionInput = view.findViewById(R.id.imgOptionInput);
		labelInputWordHint = view.findViewById(R.id.labelInputWordHint);
	}

	/**
	 * Attaches the typing-control listeners, plus a tap on the question picture that pauses the
	 * timer and opens the picture dialog.
	 */
	private void setListeners() {
		btnAcceptInput.setOnClickListener(clickAcceptInput);
		btnSeeHint.setOnClickListener(clickSeeHint);
		btnAbort.setOnClickListener(clickAbort);
		btnRead.setOnClickListener(clickRead);
		
		if (testAnswerMethodSegment != null) {
			testAnswerMethodSegment.setOnCheckedChangeListener(changeAnswerMethod);
		}
		
		imageViewQuestion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// A running timer is paused so the question does not time out while the
					// picture is open.
					if (answerTimeTimerHandler != null) {
						clickPause();
					}
					
					FragmentActivity activity = (FragmentActivity) saveActivity;
					FragmentManager ft = activity.getSupportFragmentManager();
					
			        ShowPictureDialogFragment newFragment = ShowPictureDialogFragment.newInstance();

					Bundle bundle = new Bundle();
					bundle.putString("Category", m_sImageTempFile);
					
					// The dialog reports back through this receiver; the timer is then resumed if
					// it is still paused, and the keyboard is reopened for typed answers.
					ResultReceiver receiver = new ResultReceiver(new Handler()) {
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							if (answerTimeTimerHandler == null) {
								clickPause();
							}
							
							if (m_iAnswerMethod == 1) {
								inputword.requestFocus();
								inputword.postDelayed(new Runnable() {

									@Override
									public void run() {
										InputMethodManager keyboard = (InputMethodManager) saveActivity.getSystemService("input_method");
										keyboard.showSoftInput(inputword, 0);
										inputword.addTextChangedListener(textChangedInputWord);
									}
								}, 200);
							}
						}
					};
					
					// The receiver travels to the dialog in the arguments bundle under "Receiver",
					// next to the image path under "Category".
					bundle.putParcelable("Receiver", receiver);
					
					newFragment.setArguments(bundle);
					newFragment.show(ft, "dialog");
				}
				catch (Exception e) {
					
				}
			}
		});
	}
	
	/**
	 * Leaving the screen hides the keyboard, writes pending subgroup memorize changes, cancels the
	 * timer, audio, flash, start and result-lookup callbacks, and stops audio.
	 */
	@Override
	public void onStop() {
		if (m_iAnswerMethod == 1) 
			hideSoftKeyboard();
		
		// The shared flag means some memorize status changed; it is written to the subgroups once
		// and then cleared.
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
		
		if (sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler != null) {
			sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus);
			sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
		}
		
		if (sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler != null) {
			sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus);
			sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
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

        stopAudioFunction();

        if (XYWordUtilities.m_bIsFullVersion == false && XYWordUtilities.isPad == false) {
			((DataPassListener) saveActivity).passData("CombinedTestFragment", "", "CONFIGURE_ADS", "", null);
		}

        super.onStop();
    }
	
	/**
	 * Sizes the word label, its background and the options' top margin in dp for the test type and
	 * answer method. On a phone with typed answers the picture and margins shrink to the 5-inch
	 * sizes, with a horizontal margin of 2 and a bottom margin of 3.
	 */
	private void setWordBackgroundImageLayoutSizeAndImage(int iTestType, int iAnswerMethod) {
	    float density = saveActivity.getResources().getDisplayMetrics().density;
	    
	    OtekLib myLib = new OtekLib(saveActivity);
	    
	    Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
	    
	    int iLayoutWordBackgroundImageTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordBackgroundImageLayoutTopMargin) / density);
	    
        int iWordLabel_H_Margin = 10;
        int iWordLabelHeight;
        int iLayoutOptionsTopMargin;

        int iPictureImageBottomMargin = 8;
        int iQuestionPictureHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight) / density); 
    	
	    if (XYWordUtilities.isPad == true) {
        	iWordLabel_H_Margin = 8;
            
        	iPictureImageBottomMargin = 6;
            

	    	// Tablets in landscape with typed answers also use the smaller picture and 1 dp
	    	// margins to fit the keyboard.
	    	if (iAnswerMethod == 1 && screenSize.x > screenSize.y) {
	    		iQuestionPictureHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight5Inch) / density);
	    		iWordLabel_H_Margin = 1;
	    		iPictureImageBottomMargin = 1;
	    	}
	    }
	    else {
	        if (m_bSmallScreenPhone || iAnswerMethod == 1) {
	        	iQuestionPictureHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestQuestionPictureHeight5Inch) / density);
	    		iWordLabel_H_Margin = 2;
	    		iPictureImageBottomMargin = 3;
	        }

	        if (iAnswerMethod == 1) {
	        	iLayoutWordBackgroundImageTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordBackgroundImageLayoutTopMarginWithAdmob) / density);
	        }
	    }

        int iInputWordHintLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.InputWordHintLabelHeight) / density);

		// Label, background and picture sizes change only when question pictures are enabled; the
		// top margin below is set in both cases.
		if (XYWordUtilities.m_bShowPictureInSentenceTest) {
	        int iWordBackgroundImagelHeight;

	        if (iTestType == 1) {	// Word test
	            if (m_bSmallScreenPhone == true || iAnswerMethod == 1) {
	            	iWordLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimized) / density);
	            }
	            else {
	                iWordLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeight) / density);
	            }

	            iLayoutOptionsTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMargin) / density);
		    
	            if (iAnswerMethod == 1) {
	            	// Word test: the background is the label height plus 20, plus the hint label
	            	// height for typed answers.
	            	iWordBackgroundImagelHeight = iWordLabelHeight + 20 + iInputWordHintLabelHeight;
		            iLayoutOptionsTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMarginMinimized) / density);
	            }
	            else {
	            	iWordBackgroundImagelHeight = iWordLabelHeight + 20;
	            }
	        }
	        else { // Sentence test
		        if (XYWordUtilities.m_bIsFullVersion == true && m_bSmallScreenPhone == false && iAnswerMethod != 1) {
	                iWordLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimized) / density);
	            }
	            else {
	            	iWordLabelHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestWordLabelHeightMinimizedWithAdmob) / density);
	            }
	            
	            if (iAnswerMethod == 1) {
	            	// Sentence test: label + picture + picture bottom margin + two horizontal
	            	// margins, plus the hint label for typed answers; for example a 60 dp label,
	            	// 100 dp picture, margins 3 and 2 and a 20 dp hint give 60+100+3+4+20 = 187
	            	// dp.
	            	iWordBackgroundImagelHeight = iWordLabelHeight + iQuestionPictureHeight + iPictureImageBottomMargin + iWordLabel_H_Margin * 2 + iInputWordHintLabelHeight;
	            }
	            else {
	            	iWordBackgroundImagelHeight = iWordLabelHeight + iQuestionPictureHeight + iPictureImageBottomMargin + iWordLabel_H_Margin * 2;
	            }

		        iLayoutOptionsTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestOptionsLayoutTopMarginMinimized) / density);
	        }

	        ViewGroup.LayoutParams params = labelWord.getLayoutParams();
	        params.height = OtekLib.convDpToPx(saveActivity, iWordLabelHeight);
	        labelWord.setLayoutParams(params);

	        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutOptions.getLayoutParams();
	        marginParams.topMargin = OtekLib.convDpToPx(saveActivity, iLayoutOptionsTopMargin);

	        wordBackgroundImageLayout.getLayoutParams().height = OtekLib.convDpToPx(saveActivity, iWordBackgroundImagelHeight);

			Point imageSize = myLib.getImageSize(saveActivity, R.drawable.practice_word_bkground);
			float imageScaleRatio = imageSize.y / (float) (iWordBackgroundImagelHeight);

			// The background image is cut for the main width minus 50 dp, and the smaller of the
			// two ratios is used so it covers both directions.
			float imageScaleRatioWidth = imageSize.x / (float)(m_iMainLayoutWidth - 50);
			if (imageScaleRatio > imageScaleRatioWidth)
				imageScaleRatio = imageScaleRatioWidth;
			
			Drawable d = myLib.getTailoredDrawable(saveActivity, R.drawable.practice_word_bkground,
							m_iMainLayoutWidth - 50, iWordBackgroundImagelHeight,
							imageScaleRatio);

	        wordBackgroundImageLayout.setBackground(d);

	        // The question picture is square, sized to the picture height.
	        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) imageViewQuestion.getLayoutParams();
        	params1.width = OtekLib.convDpToPx(saveActivity, iQuestionPictureHeight);
        	params1.height = OtekLib.convDpToPx(saveActivity, iQuestionPictureHeight);
	    }

	    ViewGroup.MarginLayoutParams marginParams3 = (ViewGroup.MarginLayoutParams) wordBackgroundImageLayout
	            .getLayoutParams();

	    marginParams3.topMargin = OtekLib.convDpToPx(saveActivity, iLayoutWordBackgroundImageTopMargin);
		
	    // Tablets in landscape with typed answers get a 1 dp bottom margin under the word
	    // background.
	    if (XYWordUtilities.isPad == true && iAnswerMethod == 1 && screenSize.x > screenSize.y) {
	    	marginParams3.bottomMargin = OtekLib.convDpToPx(saveActivity, 1);
	    }
	}

	/**
	 * Checks the matching answer-method button and swaps the option rows and question-type setting
	 * for the input box and its buttons; nothing changes when the layout has no answer-method
	 * control.
	 */
	private void setAnswerMethod(int iAnswerMethod) {
	    float density = saveActivity.getResources().getDisplayMetrics().density;
	    
	    OtekLib myLib = new OtekLib(saveActivity);
	    
		if (layoutAnswerMethod != null) {
			if (iAnswerMethod == 1)  {		// Type Answer 
				testAnswerMethodSegment.check(R.id.btnTypingAnswer);
				
				if (layoutQuestionType != null)
					layoutQuestionType.setVisibility(View.GONE);
				
				if (layoutOptions != null)
					layoutOptions.setVisibility(View.GONE);
				
				layoutInputWord.setVisibility(View.VISIBLE);
				layoutInputWordButtons.setVisibility(View.VISIBLE);
			}
			else {							// Choice Question Answer
				testAnswerMethodSegment.check(R.id.btnChoiceQuestionAnswer);
	
				if (layoutQuestionType != null)
					layoutQuestionType.setVisibility(View.VISIBLE);
				
				if (layoutOptions != null)
					layoutOptions.setVisibility(View.VISIBLE);
				
				layoutInputWord.setVisibility(View.GONE);
				layoutInputWordButtons.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The slider counts from 4 seconds, so 6 seconds sits at progress 2.
	 */
	private void setResponseTimeToSeekbar(int iAnswerTime) {
		responseTimeSlider.setProgress(iAnswerTime - 4);

		String s;
		s = String.format(getActivity().getString(R.string.TimeLimitEachQuestionKey),
				iAnswerTime);
		
		labelReponseTime.setText(s);
	}
	
	/**
	 * Pushes the current fields into every settings control and applies the layout that follows
	 * from them.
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
		// The answer method is applied before the background sizing, which depends on it.
		setAnswerMethod(m_iAnswerMethod);
		
		setQuestionType(m_iQuestionType);
		setTestType(m_iTestType);
        setWordBackgroundImageLayoutSizeAndImage(m_iTestType, m_iAnswerMethod);

		if (m_iTestType == 1) {
			testTypeSegment.check(R.id.btnIdiomTest);
		}
		else {
			testTypeSegment.check(R.id.btnSentenceTest);
		}
		
		if (m_iQuestionType == 1)
			testAnswerTypeSegment.check(R.id.btnAnswerWordType);
		else
			testAnswerTypeSegment.check(R.id.btnAnswerTranslationType);
		
		// Reading is offered only for type 0 questions, where the word itself is shown.
		if (m_iQuestionType == 0)
			readTimesSegment.setEnabled(true);
		else
			readTimesSegment.setEnabled(false);
		
		if (m_iSelectedWordType == 1)
			testRangeSegment.check(R.id.btnAll);
		else if (m_iSelectedWordType == 2)
			testRangeSegment.check(R.id.btnRecog);
		else if (m_iSelectedWordType == 3)
			testRangeSegment.check(R.id.btnUnrecog);
		
		if (m_iQuestionCountType == 0)
			questionCountSegment.check(R.id.btn10);
		else if (m_iQuestionCountType == 1)
			questionCountSegment.check(R.id.btn30);
		else if (m_iQuestionCountType == 2)
			questionCountSegment.check(R.id.btn50);
		else {
			questionCountSegment.check(R.id.btn100);
		}
	}
	
	/**
	 * Reads the counts for status 2 and status 3 from the word store (word test) or the practice
	 * store (sentence test), shows them with the percentage, then updates the count controls.
	 */
	private void updateQuestionCountInfo() {
		float percentage;

		if (m_iTestType == 1) {
			UserDataAccess d2 = new UserDataAccess(saveActivity);
			m_iKnowWordCount = d2.getTotalWordNumber(2, -1);

			m_iDontKnowWordCount = d2.getTotalWordNumber(3, -1);
		}
		else {
			IdiomUserDataAccess d2 = new IdiomUserDataAccess(saveActivity);
			m_iKnowWordCount = d2.getTotalPracticeNumber(2, -1);

			m_iDontKnowWordCount = d2.getTotalPracticeNumber(3, -1);
		}
		
		// With 30 in status 2 and 10 in status 3 this gives 30 * 100 / 40 = 75.0%.
		percentage = (float) (m_iKnowWordCount * 100)
				/ (m_iKnowWordCount + m_iDontKnowWordCount);
		String sPercentage = String.format(Locale.getDefault(), "%.1f%%", percentage);

		String ss;
		if (m_iTestType == 1) {
			ss = saveActivity.getString(R.string.WordMemorizeInfoKey);
		}
		else {
			ss = saveActivity.getString(R.string.SentenceTestInfoKey);
		}
		
		// The template uses "##" for numbers; they are filled with total, status-2 count and
		// status-3 count, so the example gives 40, 30, 10.
		ss = ss.replace("##", "%d");
	    
		ss = String.format(
				ss,
				m_iKnowWordCount + m_iDontKnowWordCount, m_iKnowWordCount,
				m_iDontKnowWordCount);
		labelKnowWordInfo.setText(ss);

		if (m_iTestType == 1) {
			ss = saveActivity.getString(R.string.PercentageInfoKey);
		}
		else {
			ss = saveActivity.getString(R.string.SentenceTestPercentageInfoKey);
		}
		
		ss = String.format(
				ss,
				sPercentage);
		labelPercentage.setText(ss);
		
		setMinimumQuestionCount();
	}
	
	/**
	 * Derives the available, minimum and maximum question counts from the cached counts and the
	 * range. With 25 available the count label reads 25 and the buttons hide; with 250 the buttons
	 * show 10 and 100.
	 */
	private void setMinimumQuestionCount() {
		switch (m_iSelectedWordType) {
		case 1:
			m_iMinimumQuestionCount = m_iKnowWordCount
					+ m_iDontKnowWordCount;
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
		
		// Fewer than 10 available lowers the minimum too, so 7 words give a minimum of 7.
		if (m_iMinimumQuestionCount > 10)
			m_iMinimumQuestionCount = 10;

		// The visibility set here is state: prepareRandomWordIndex reads the buttons only when the
		// count label is hidden.
		if (m_iAvailableQuestionCount <= 30) {
	        String ss = String.format(
	                saveActivity.getString(R.string.TestQuestionCountKey),
	                m_iAvailableQuestionCount);
	        
	        labelQuestionCount.setText(ss);

	        selectQuestionCountLayout.setVisibility(View.INVISIBLE);
	        labelQuestionCount.setVisibility(View.VISIBLE);
	    }
	    else {
	        selectQuestionCountLayout.setVisibility(View.VISIBLE);
	        labelQuestionCount.setVisibility(View.INVISIBLE);
	        
	        if (m_iAvailableQuestionCount > 100)
	        	m_iMaximumQuestionCount = 100;
	        else
	        	m_iMaximumQuestionCount = m_iAvailableQuestionCount;

	        btn10.setText(String.valueOf(m_iMinimumQuestionCount));
	        btn100.setText(String.valueOf(m_iMaximumQuestionCount));
	    }
	}
	
	/**
	 * Available height is the dp screen height minus the top margin and status bar, minus the tab
	 * bar and the 50 dp banner when requested; below 610 dp counts as small.
	 */
	private boolean ifSmallScreenPhone(boolean bWithTabBar, boolean bWithAdBanner) {
		boolean bSmallScreenPhone = false;
		
	    @SuppressWarnings("unused")
		OtekLib myLib = new OtekLib(this.getActivity());
	    Point screenSize = OtekLib.getScreenSizeInDp(this.getActivity());
		float density = saveActivity.getResources().getDisplayMetrics().density;
		int screenHeight = screenSize.y;

	    int iBackgroundViewTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / density);
	    int availableHeight = screenHeight - iBackgroundViewTopMargin - XYWordUtilities.m_iStatusBarInDp;
	
	    if (bWithTabBar) {
			availableHeight -= XYWordUtilities.m_iTabHeightInDp;
		}

		if (bWithAdBanner) {
			availableHeight -= GlobalConstants.kAdBannerHeight_50;
		}

	    if (availableHeight < 610) {
	    	bSmallScreenPhone = true;
	    }
	    
	    return bSmallScreenPhone;
	}
	
	/**
	 * The word test shows the read-times and question-type settings with a centred label; the
	 * sentence test hides them, aligns the label top-left and shows the picture when pictures are
	 * enabled.
	 */
	private void setTestType(int iTestType) {
		if (iTestType == 1) {
			layoutReadTimes.setVisibility(View.VISIBLE);
			layoutQuestionType.setVisibility(View.VISIBLE);
			labelWord.setTextAppearance(saveActivity, R.style.WordLabelText_WordTest);
			labelWord.setGravity(Gravity.CENTER);
			
			if (XYWordUtilities.m_bShowPictureInSentenceTest) {
				imageViewQuestion.setVisibility(View.GONE);
			}
		}
		else {
			layoutReadTimes.setVisibility(View.GONE);
			layoutQuestionType.setVisibility(View.GONE);
			labelWord.setTextAppearance(saveActivity, R.style.WordLabelText_SentenceTest);
			labelWord.setGravity(Gravity.LEFT | Gravity.TOP);
			
			if (XYWordUtilities.m_bShowPictureInSentenceTest) {
				imageViewQuestion.setVisibility(View.VISIBLE);
			}
		}

	}
	
	/**
	 * Type 0 enables reading and uses the word text size; type 1 disables reading and uses the
	 * translation text size.
	 */
	private void setQuestionType(int iQuestionType) {
		if (iQuestionType == 0) {
			readTimesSegment.setEnabled(true);
			labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSize));
		}
		else {
			readTimesSegment.setEnabled(false);
			labelWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TestWordLabelTextSizeForChinese));
		}
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		saveActivity = activity;
    }
	
	/**
	 * Lowercases both sides and requires an exact match, so "Apple" matches "apple" but "apple "
	 * with a trailing space does not.
	 */
	private boolean checkInputWord() {
		boolean bCorrectAnswer = false;
		String sInputWord = inputword.getText().toString().toLowerCase();
		
		if (m_sCurQuestionWord.toLowerCase().compareTo(sInputWord) == 0) {
			bCorrectAnswer = true;
		}
		
		return bCorrectAnswer;
	}
	
	/**
	 * Drops a pending replay before stopping the player, so a completed play cannot start the word
	 * again.
	 */
	private void stopAudioFunction() {
        if (mDelayedReadHandler != null) {
        	mDelayedReadHandler.removeCallbacks(delayedRead);
        	mDelayedReadHandler = null;
        }
		
		XYWordUtilities.stopAudio();
	}

	/**
	 * Finds the sound for the current question, for a sentence through its answer word, which must
	 * load at least one record. It prepares the audio file, sets finishPlaying as the completion
	 * listener and starts playback.
	 */
	private void readVoice() {

		String sWordSound = "";
		int iEncodeType = 0;
		
		if (m_iTestType == 1) {
			WordData wordData = m_arrayWord.get(m_iCurQuestionIndex);
			sWordSound = wordData.get_sWordSound();
			iEncodeType = wordData.get_iEncodeType();
		}
		else {
			PracticeData practiceData = m_arrayPractice.get(m_iCurQuestionIndex);
			List<WordData> arrayWord = new ArrayList<WordData>();
			
	        XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
	        myDataAccess.readWordsByWordNumbers(String.valueOf(practiceData.iAnswerWordNumber), arrayWord);
			
			sWordSound = arrayWord.get(0).get_sWordSound();
			iEncodeType = arrayWord.get(0).get_iEncodeType();
		}
		
		String sVoiceID = XYWordUtilities.decodeVoiceID(sWordSound, iEncodeType);

        readAndSetDictVoiceData(sVoiceID);
		XYWordUtilities.setAudioCompletionListener(finishPlaying);
		XYWordUtilities.playAudio();
	}
	
	/**
	 * Shows the question at m_iCurQuestionIndex: cancels the previous question's timer, flashes
	 * and audio, clears icons and input, fills the question and options, then starts reading and
	 * the answer timer.
	 */
	private void setQuestion() {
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

		txtOption1.setBackgroundResource(R.drawable.practice_option_bkground);
		txtOption2.setBackgroundResource(R.drawable.practice_option_bkground);
		txtOption3.setBackgroundResource(R.drawable.practice_option_bkground);
		txtOption4.setBackgroundResource(R.drawable.practice_option_bkground);
		
		if (imgOptionInput != null) {
			inputword.setText("");
			labelInputWordHint.setVisibility(View.GONE);
			imgOptionInput.setVisibility(View.GONE);
		}

		WordData wordData = null;
		PracticeData practiceData = null;

		String sProcessedTranslation;
		String sProcessedWord;

	    OtekLib myLib = new OtekLib(saveActivity);
		
		if (m_iTestType == 1) {
			wordData = m_arrayWord.get(m_iCurQuestionIndex);

			sProcessedTranslation = wordData.get_sTranslation();
			sProcessedTranslation = XYWordUtilities
					.processTranslationForTestOption(saveActivity,
							sProcessedTranslation);

			sProcessedWord = wordData.get_sWord();
	        sProcessedWord = IdiomUtilities.processParenthesisInIdiom(sProcessedWord, 10);

			// Translation-type questions and typed answers both show the translation, since the
			// word is the expected answer.
			if (m_iQuestionType == 1 || m_iAnswerMethod == 1) {
				labelWord.setText(sProcessedTranslation);
			}
			else {
				labelWord.setText(sProcessedWord);
			}
			
			if (m_iAnswerMethod == 1) {
				// The expected typed answer is the text before a semicolon found after its first
				// character, with parenthesised text passed to removeTextWithingMarks; "run;
				// sprint" gives "run" and a hint of "r" with length 3. The processed word must be
				// non-empty for substring.
				int offset  = sProcessedWord.indexOf(";");
				if (offset > 0) {
					sProcessedWord = sProcessedWord.substring(0, offset).trim();
				}
				
				sProcessedWord = myLib.removeTextWithingMarks(sProcessedWord, "(", ")", false);
				m_sCurQuestionWord = sProcessedWord;
				sProcessedWord = m_sCurQuestionWord.toLowerCase();
				labelInputWordHint.setText(String.format(
						getString(R.string.PracticeHintTemplateKey),
						sProcessedWord.substring(0, 1),
						sProcessedWord.length()));
			}
			
		} else {
			practiceData = m_arrayPractice.get(m_iCurQuestionIndex);
			
			// The sentence's picture comes from its answer word; an empty picture id leaves the
			// image view as it was.
			if (XYWordUtilities.m_bShowPictureInSentenceTest) {
				XYWordDataAccess dataAccess = new XYWordDataAccess(saveActivity);
				String sPictureID = dataAccess.getWordPictureID(practiceData.iAnswerWordNumber);
				
				if (sPictureID.length() > 0) {
					int iTempPictureCount = 1;
					String sImageFile = dataAccess.readImageToLocalTemporaryFile(sPictureID, iTempPictureCount, XYWordUtilities.kImageFileNameExtension);
					
					m_sImageTempFile = sImageFile;
					
				    // If the temporary file cannot be opened the IOException is ignored and the
				    // previous image stays.
				    try {
				    	File file = new File(sImageFile);

				        InputStream is = new FileInputStream(file);
				        imageViewQuestion.setImageDrawable(Drawable.createFromStream(is, ""));
				    } catch (IOException ex) {
				    }
				}
			}
			
			labelWord.setText(practiceData.sQuestion);
		}

		String ss;
		// Progress text such as "3/10" for the third of ten questions.
		ss = (m_iCurQuestionIndex + 1) + "/" + m_arrayRandomWordNumber.size();
		
		labelCurWordCount.setText(ss);

		txtOption1.setText("");
		txtOption2.setText("");
		txtOption3.setText("");
		txtOption4.setText("");

		XYWordUtilities myUtilities = new XYWordUtilities();
		List<String> arrayOption = new ArrayList<>();
		
		if (m_iTestType == 1) {
			// prepareAnswerOptions fills arrayOption and returns the index of the right option,
			// which every grading path relies on.
			m_iCorrectOptionIndex = myUtilities.prepareAnswerOptions(saveActivity, wordData, XYWordUtilities.m_sAvailablePOSList, arrayOption, m_iQuestionType);
		}
		else {
			IdiomUtilities idiomUtilities = new IdiomUtilities();
        	m_iCorrectOptionIndex = idiomUtilities.prepareAnswerOptions(saveActivity, practiceData, arrayOption);

        	// For typed sentence answers the expected word is the text of the right option.
        	if (m_iAnswerMethod == 1) {
				sProcessedWord = arrayOption.get(m_iCorrectOptionIndex);
				m_sCurQuestionWord = sProcessedWord;
				sProcessedWord = m_sCurQuestionWord.toLowerCase();
				labelInputWordHint.setText(String.format(
						getString(R.string.PracticeHintTemplateKey),
						sProcessedWord.substring(0, 1),
						sProcessedWord.length()));
			}
		}
		
		for (int i = 0; i < arrayOption.size(); i++) {
		    String sOption = arrayOption.get(i);
		    
			switch(i) {
			case 0:
				// Sentence options are numbered "1. " to "4. "; word options are shown as they
				// are.
				if (m_iTestType == 1) {
					txtOption1.setText(sOption);
				}
				else {
					txtOption1.setText(String.format("1. %s", sOption));
				}
				
				break;
			case 1:
				if (m_iTestType == 1) {
					txtOption2.setText(sOption);
				}
				else {
					txtOption2.setText(String.format("2. %s", sOption));
				}
				break;
			case 2:
				if (m_iTestType == 1) {
					txtOption3.setText(sOption);
				}
				else {
					txtOption3.setText(String.format("3. %s", sOption));
				}
				break;
			case 3:
				if (m_iTestType == 1) {
					txtOption4.setText(sOption);
				}
				else {
					txtOption4.setText(String.format("4. %s", sOption));
				}
				break;
			}
		}
		
		arrayOption.clear();

		// Status 1 must be set before the timer is armed so answerTimeOut grades this question.
		m_iPracticeStatus = 1;

		// Audio is played only in the word test and only when at least one read is selected.
		if (m_iTestType == 1) {
			if (m_iReadWordTimes > 0) {
				m_iReadCount = 0;
				readVoice();
			}
		}

		// A time limit of 0 arms no timer, which leaves the question open until it is answered.
		if (m_iAnswerTime != 0) {
            if (answerTimeTimerHandler != null) {
            	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
            	answerTimeTimerHandler = null;
            }
            
            answerTimeTimerHandler = new Handler();
            answerTimeTimerHandler.postDelayed(answerTimeOut, m_iAnswerTime * 1000);
		}
	}
	
	private int readAndSetDictVoiceData(String sVoiceID) {
		int iRetCode = 0;
		
		XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
		myDataAccess.getVoiceData(sVoiceID, 1, "word_audio_file.mp3");
		
		if (XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", false) == true) {
			iRetCode = 1;
		}
		
		return iRetCode;
	}
	
	/**
	 * Draws the question numbers for the next run. When the pool exceeds 500, a random start
	 * offset picks a 500-entry window that wraps to the beginning: with 1200 entries and start 900
	 * it reads 300 from offset 900 and 200 from offset 0.
	 */
	private void prepareRandomWordIndex() {
		int iTotalWordCount = 0;
		
		if (m_iTestType == 1) {
			UserDataAccess d2 = new UserDataAccess(saveActivity);
			m_iKnowWordCount = d2.getTotalWordNumber(2, -1);
			m_iDontKnowWordCount = d2.getTotalWordNumber(3, -1);
		}
		else {
			IdiomUserDataAccess d2 = new IdiomUserDataAccess(saveActivity);
			m_iKnowWordCount = d2.getTotalPracticeNumber(2, -1);
			m_iDontKnowWordCount = d2.getTotalPracticeNumber(3, -1);
		}
		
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
		}
		
        List<Integer> arrayWord = new ArrayList<>();

        if (iTotalWordCount > kMaxWordCountToChooseQuestion) {
        	Random r = new Random();
        	
        	int iStartOffset = r.nextInt(iTotalWordCount);

        	if (m_iTestType == 1) {
        		XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
        		UserDataAccess d2 = new UserDataAccess(saveActivity);
            	if (iTotalWordCount - iStartOffset >= kMaxWordCountToChooseQuestion) {
            		// Range 1 reads from the dictionary store; ranges 2 and 3 read from the user
            		// store, which filters by status.
            		if (m_iSelectedWordType == 1)
                		myDataAccess.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, iStartOffset, arrayWord);
            		else
                		d2.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, iStartOffset, arrayWord);
            	}
            	else {
            		if (m_iSelectedWordType == 1) {
                		myDataAccess.readWordsAtOffset(m_iSelectedWordType, iTotalWordCount - iStartOffset, iStartOffset, arrayWord);
                		myDataAccess.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion - (iTotalWordCount - iStartOffset), 0, arrayWord);
            		}
            		else {
                		d2.readWordsAtOffset(m_iSelectedWordType, iTotalWordCount - iStartOffset, iStartOffset, arrayWord);
                		d2.readWordsAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion - (iTotalWordCount - iStartOffset), 0, arrayWord);
            		}
            	}
        	}
        	else {
        		IdiomDataAccess myDataAccess = new IdiomDataAccess(saveActivity);
        		IdiomUserDataAccess d2 = new IdiomUserDataAccess(saveActivity);
            	if (iTotalWordCount - iStartOffset >= kMaxWordCountToChooseQuestion) {
            		if (m_iSelectedWordType == 1)
                		myDataAccess.readPracticesAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, iStartOffset, arrayWord);
            		else
                		d2.readPracticesAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion, iStartOffset, arrayWord);
            	}
            	else {
            		if (m_iSelectedWordType == 1) {
                		myDataAccess.readPracticesAtOffset(m_iSelectedWordType, iTotalWordCount - iStartOffset, iStartOffset, arrayWord);
                		myDataAccess.readPracticesAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion - (iTotalWordCount - iStartOffset), 0, arrayWord);
            		}
            		else {
                		d2.readPracticesAtOffset(m_iSelectedWordType, iTotalWordCount - iStartOffset, iStartOffset, arrayWord);
                		d2.readPracticesAtOffset(m_iSelectedWordType, kMaxWordCountToChooseQuestion - (iTotalWordCount - iStartOffset), 0, arrayWord);
            		}
            	}
        	}
        }
        else {
        	if (m_iTestType == 1) {
        		XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
        		UserDataAccess d2 = new UserDataAccess(saveActivity);
        		if (m_iSelectedWordType == 1)
            		myDataAccess.readWordsAtOffset(m_iSelectedWordType, iTotalWordCount, 0, arrayWord);
        		else
            		d2.readWordsAtOffset(m_iSelectedWordType, iTotalWordCount, 0, arrayWord);
        	}
        	else {
        		IdiomDataAccess myDataAccess = new IdiomDataAccess(saveActivity);
        		IdiomUserDataAccess d2 = new IdiomUserDataAccess(saveActivity);
        		if (m_iSelectedWordType == 1)
            		myDataAccess.readPracticesAtOffset(m_iSelectedWordType, iTotalWordCount, 0, arrayWord);
        		else
            		d2.readPracticesAtOffset(m_iSelectedWordType, iTotalWordCount, 0, arrayWord);
        	}
        }
		
		int iQuestionCount;
		int iSelectedIndex;
		
		// When the count buttons are visible the checked one sets the count, otherwise every
		// available question is used.
		if (labelQuestionCount.getVisibility() != View.VISIBLE) {
			iSelectedIndex = questionCountSegment.getCheckedRadioButtonId();
			
			if (iSelectedIndex == R.id.btn10)
				iQuestionCount = m_iMinimumQuestionCount;
			else if (iSelectedIndex == R.id.btn30)
				iQuestionCount = 30;
			else if (iSelectedIndex == R.id.btn50)
				iQuestionCount = 50;
			else {
				iQuestionCount = m_iMaximumQuestionCount;
			}
		}
		else {	// use all available questions
			iQuestionCount = m_iAvailableQuestionCount;
		}
		
		m_arrayRandomWordNumber.clear();
		m_arrayWord.clear();
		m_arrayMemorizeStatus.clear();

		// Draws without replacement by removing each picked entry; if the count is 0 or exceeds
		// the candidates read, nothing is drawn and Go stays disabled.
		if (iQuestionCount > 0 && iQuestionCount <= arrayWord.size()) {

			Random random = new Random();
			int index;

			for (int i = 0; i < iQuestionCount; i++) {
				index = random.nextInt(arrayWord.size());
				m_arrayRandomWordNumber.add(arrayWord.get(index));
				arrayWord.remove(index);
			}
			
			// Records each drawn sentence's prior memorize status by searching the status-1
			// practices for its number, giving 1 when found and 0 otherwise.
			if (m_iTestType != 1) {
				List<MemorizeWordData> arrayFilteredWord = new ArrayList<>();
				
				IdiomUserDataAccess d2 = new IdiomUserDataAccess(saveActivity);
				d2.filterPracticesWithMemorizeStatus(m_arrayRandomWordNumber, 1, arrayFilteredWord);
				
				for (int i = 0; i < m_arrayRandomWordNumber.size(); i++) {
					int iWordNumber = m_arrayRandomWordNumber.get(i);
					
					int j;
					for (j = 0; j < arrayFilteredWord.size(); j++) {
						if (iWordNumber == arrayFilteredWord.get(j).get_iWordNumber()) {
							break;
						}
					}
					
					if (j < arrayFilteredWord.size()) {
						m_arrayMemorizeStatus.add(1);
					}
					else {
						m_arrayMemorizeStatus.add(0);
					}
				}
			}
			
			// Numbers are joined with ";" as in "12;7;40" for the batch read.
			String sWordNumbers = "";
			
			for (int i = 0; i < m_arrayRandomWordNumber.size(); i++) {
				
				if (i > 0) 
					sWordNumbers += ";";
				
				String ss = String.valueOf(m_arrayRandomWordNumber.get(i));
				
				sWordNumbers += ss;
			}
			
			if (m_iTestType == 1) {
		        XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
		        myDataAccess.readWordsByWordNumbers(sWordNumbers, m_arrayWord);
			}
			else {
				IdiomDataAccess myDataAccess = new IdiomDataAccess(saveActivity);
				myDataAccess.readPracticesByPracticeNumbers(sWordNumbers, m_arrayPractice);
			}
		}

		arrayWord.clear();
	}

	/**
	 * For each graded sentence whose result differs from its prior memorize status, adds
	 * "practiceNumber^subgroup" to the list to mark memorized (now correct) or unmemorized (now
	 * wrong), then writes both lists. For example practice 15 in subgroup 3, answered correctly
	 * but stored as 0, adds "15^3" to the memorized list.
	 */
	private void updateMemorizedStatusOfPractice() {
		int i;
		int iCorrectStatus;
		int iCurMemorizeStatus;
		String sIDListToSetMemorized = "";
		String sIDListToSetUnmemorized = "";
		
		// Only graded questions are compared, so sentences after a stopped run keep their status.
		for (i = 0; i < m_arrayCorrectStatus.size(); i++) {
			iCorrectStatus = m_arrayCorrectStatus.get(i);
			
			iCurMemorizeStatus = m_arrayMemorizeStatus.get(i);
			
			if (iCorrectStatus != iCurMemorizeStatus) {
				if (iCorrectStatus == 1) {
					if (sIDListToSetMemorized.length() > 0) {
						sIDListToSetMemorized = sIDListToSetMemorized + ";";
					}
					
					PracticeData practiceData = m_arrayPractice.get(i);
					
					String ss = String.format("%d^%d", practiceData.iPracticeNumber, practiceData.iSubgroup);
					
					sIDListToSetMemorized += ss;
				}
				else {
					if (sIDListToSetUnmemorized.length() > 0) {
						sIDListToSetUnmemorized = sIDListToSetUnmemorized + ";";
					}
					
					PracticeData practiceData = m_arrayPractice.get(i);
					
					String ss = String.format("%d^%d", practiceData.iPracticeNumber, practiceData.iSubgroup);
					
					sIDListToSetUnmemorized += ss;
				}
			}
		}

		IdiomUserDataAccess myDataAccess = new IdiomUserDataAccess(saveActivity);
		myDataAccess.updateMemorizeStatusOfPractice(0, sIDListToSetMemorized, 1);
		
		myDataAccess.updateMemorizeStatusOfPractice(0, sIDListToSetUnmemorized, 0);
	}
	
	/**
	 * Closes the keyboard for inputword and detaches the watcher so later text changes do not
	 * restart the timer.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputword.getWindowToken(), 0);
		
		if (inputword != null) {
			inputword.removeTextChangedListener(textChangedInputWord);
		}
	}
	
	/**
	 * Ends the run: stops timers, flashes and audio, builds the wrong lists, updates sentence
	 * memorize status, posts the memorize lookups and fills the result labels.
	 */
	private void showResult() {

		if (m_iAnswerMethod == 1) 
			hideSoftKeyboard();
		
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
		
		int i;
		int iCorrectStatus;
		int iWordNumber;

		m_arrayWrongWord.clear();
		m_arrayWrongPractice.clear();
		
		for (i = 0; i < m_arrayCorrectStatus.size(); i++) {
			iCorrectStatus = m_arrayCorrectStatus.get(i);

			// Any status other than 1 counts as wrong; questions never graded have no entry and
			// are not listed.
			if (iCorrectStatus != 1) {
				if (m_iTestType == 1) {
					iWordNumber = m_arrayRandomWordNumber.get(i);
				}
				else {
					PracticeData practiceData = m_arrayPractice.get(i);
					iWordNumber = practiceData.iAnswerWordNumber;
					
					m_arrayWrongPractice.add(practiceData.iPracticeNumber);
				}
				
				m_arrayWrongWord.add(iWordNumber);
			}
		}
		
		// Sentence results are written before the counts are reread, so the info labels reflect
		// this run.
		if (m_iTestType == 2) {
			updateMemorizedStatusOfPractice();
			updateQuestionCountInfo();
		}
		
		// The correct-word lookup runs only for word tests; the wrong-word lookup runs for both,
		// using answer word numbers for sentences.
		if (m_iTestType == 1) {
	        if (sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler != null) {
	        	sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus);
	        	sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = null;
	        }
	        
	        sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler = new Handler();
	        sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatusHandler.postDelayed(sendPostCardInfoForCollectingCorrectWordWithUnMemorizedStatus, 10);
		}
		
        if (sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler != null) {
        	sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.removeCallbacks(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus);
        	sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = null;
        }
        
        sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler = new Handler();
        sendPostCardInfoForCollectingWrongWordWithMemorizedStatusHandler.postDelayed(sendPostCardInfoForCollectingWrongWordWithMemorizedStatus, 10);
				
		// Totals use the questions reached, index + 1: stopping on the fifth question with 3
		// correct shows 5, 60.0% and 2.
		labelResultTotalQuestion.setText(String.valueOf(m_iCurQuestionIndex + 1));
		float percentage;
		percentage = ((float) (m_iAnswerCorrectCount * 100))
				/ (m_iCurQuestionIndex + 1);
		
		labelResultPecentage.setText(String.format("%.1f%%", percentage));
		labelResultKnowCount.setText(String.valueOf(m_iAnswerCorrectCount));
		
		labelResultDontKnowCount.setText(String.valueOf((m_iCurQuestionIndex + 1) - m_iAnswerCorrectCount));
		
		// Detail stays disabled until doneGetWordsMemorizeStatus finishes the wrong-word lookup.
		btnDetail.setEnabled(false);
		
        btnGo.setEnabled(false);
		testRangeSegment.setEnabled(false);
		
		practiceView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		
    	if (m_arrayWrongWord.size() > 0) {
    		btnDetail.setVisibility(View.VISIBLE);
    	}
    	else {
    		btnDetail.setVisibility(View.INVISIBLE);
    	}
	}

	/**
	 * Offers the set-to-memorized button only when some correct word is still unmemorized.
	 */
	private void doneGetWordsUnMemorizeStatus() {
		
		if (m_arrayFilteredUnmemorizedWord.size() > 0) {
			btnSetCorrectWordToMemorized.setVisibility(View.VISIBLE);
		}
		else {
			btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Offers the set-to-unmemorized button when some wrong word is memorized, enables retrying
	 * wrong answers when there are any, and enables Detail.
	 */
	private void doneGetWordsMemorizeStatus() {
		if (m_arrayFilteredWord.size() > 0) {
			btnSetWrongWordToUnMemorized.setVisibility(View.VISIBLE);
		}
		else {
			btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
		}
		
		if (m_iTestType == 1) {
			if (m_arrayWrongWord.size() > 0) {
				btnPracticeWrong.setEnabled(true);
			} else {
				btnPracticeWrong.setEnabled(false);
			}
		}
		else {
			if (m_arrayWrongPractice.size() > 0) {
				btnPracticeWrong.setEnabled(true);
			} else {
				btnPracticeWrong.setEnabled(false);
			}			
		}
		
		btnDetail.setEnabled(true);
	}
	
	/**
	 * Runs after each pool preparation to re-enable the range control and enable Go only when
	 * questions were drawn.
	 */
	protected void donePrepareWordsForPractice() {
		
		testRangeSegment.setEnabled(true);
		
		m_iTotalQuestion = m_arrayRandomWordNumber.size();

		if (m_iTotalQuestion > 0) {
			btnGo.setEnabled(true);
		} else {
			btnGo.setEnabled(false);
		}
	}
	
	/**
	 * Fits the main frame on a tablet screen: the title shows only if it fits, the height shrinks
	 * to fit status bar, tabs, a 30 dp offset and a 100 dp ad area when not full version.
	 * Remaining space is split 40/60 above and below; with an 800 dp screen, 24 status, 50 tabs
	 * and 560 height the 136 dp left gives 54 and 81.
	 */
	private void setMainLayoutSize() {
		Point screenSize = OtekLib.getScreenSizeInDp(getActivity());
		
		if (m_iMainLayoutHeight + XYWordUtilities.m_iTabHeightInDp + kTitleBarHeight < screenSize.y) {
			layoutTitle.setVisibility(View.VISIBLE);
		}
		else {
			layoutTitle.setVisibility(View.GONE);
		}
		
		LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) mainFrameLayout.getLayoutParams();
		framelp.width = OtekLib.convDpToPx(saveActivity, m_iMainLayoutWidth);
		int iAdBannerHeight = 0;
		
		if (!XYWordUtilities.m_bIsFullVersion)
			iAdBannerHeight = 100;
		
		int iAdjustedLayoutHeight = m_iMainLayoutHeight;
		
		if (m_iMainLayoutHeight + XYWordUtilities.m_iStatusBarInDp + XYWordUtilities.m_iTabHeightInDp + kTopOffset + iAdBannerHeight > screenSize.y) {
			iAdjustedLayoutHeight = screenSize.y - XYWordUtilities.m_iStatusBarInDp - XYWordUtilities.m_iTabHeightInDp - kTopOffset - iAdBannerHeight;
		}
		
		framelp.height = OtekLib.convDpToPx(saveActivity, iAdjustedLayoutHeight);
		
		int iVerticalSpacing = screenSize.y - (XYWordUtilities.m_iStatusBarInDp + XYWordUtilities.m_iTabHeightInDp + kTopOffset + iAdjustedLayoutHeight + iAdBannerHeight);
		
		framelp.topMargin = OtekLib.convDpToPx(saveActivity, iVerticalSpacing * 4 / 10);
		framelp.bottomMargin = OtekLib.convDpToPx(saveActivity, iVerticalSpacing * 6 / 10);
		mainFrameLayout.setLayoutParams(framelp);
	}
    
    /**
     * Tablets refit the main frame after a rotation or other configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		if (XYWordUtilities.isPad == true) {
			setMainLayoutSize();
		}
    }

	/**
	 * Routes clicks from the buttons and option rows registered in onCreateView by view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnGo) {
		    clickGo();
		}
		else
		if (id == R.id.txtOption1) {
		    labelTap1();
		}
		else
		if (id == R.id.txtOption2) {
		    labelTap2();
		}
		else
		if (id == R.id.txtOption3) {
		    labelTap3();
		}
		else
		if (id == R.id.txtOption4) {
		    labelTap4();
		}
		else
		if (id == R.id.BtnEnd) {
		    clickStop();
		}
		else
		if (id == R.id.BtnPause) {
		    clickPause();
		}
		else
		if (id == R.id.btnDone) {
		    clickFinish();
		}
		else
		if (id == R.id.btnPracticeWrong) {
		    clickPracticeWrong();
		}
		else
		if (id == R.id.btnDetail) {
		    clickDetail();
		}
		else
		if (id == R.id.btnSetWrongWordToUnMemorized) {
			clickSetWrongWordToUnMemorized();
		}
		else
		if (id == R.id.btnSetCorrectWordToMemorized) {
			clickSetCorrectWordToMemorized();
		}
	}

	protected void clickGo() {
		StartPractice();
	}

	/**
	 * Resets the pause button text before ending, since the run may stop while paused.
	 */
	protected void clickStop() {
		
		btnPause.setText(saveActivity.getString(R.string.PauseKey));
		showResult();
	}

	/**
	 * Toggles pause: a running timer is cancelled and the button reads Resume; otherwise the timer
	 * is rearmed and the button reads Pause.
	 */
	protected void clickPause() {
		String sText;
		
		if (answerTimeTimerHandler != null) {
        	answerTimeTimerHandler.removeCallbacks(answerTimeOut);
        	answerTimeTimerHandler = null;
        	
        	sText = saveActivity.getString(R.string.ResumeKey);
		}
		else {
			float waitTime;
			// Resuming an open word-test question replays the word once using the first voice id
			// in the decoded list.
			if (m_iPracticeStatus == 1 && m_iTestType == 1) {
				if (m_iReadWordTimes > 0) {
			        WordData wordData = m_arrayWord.get(m_iCurQuestionIndex);

					String[] listItem = XYWordUtilities.decodeVoiceID(wordData.get_sWordSound(), wordData.get_iEncodeType()).split(";");
					
					String sVoiceID = listItem[0];

			        readAndSetDictVoiceData(sVoiceID);
		    		XYWordUtilities.setAudioCompletionListener(finishPlaying);		    		
	    			m_iReadCount = 0;
		    		XYWordUtilities.playAudio();
				}
			}

			// The timer restarts from the full time rather than the time left: 2500 ms for a shown
			// answer, otherwise the answer limit, so 6 seconds gives 6000 ms.
			switch (m_iPracticeStatus) {
			case 2:
			case 3:
				waitTime = 2500;
				break;
			default:
				waitTime = m_iAnswerTime * 1000.0f;
				break;
			}
			
			answerTimeTimerHandler = new Handler();
			answerTimeTimerHandler.postDelayed(answerTimeOut, (long) waitTime);
			sText = saveActivity.getString(R.string.PauseKey);
		}
    	
    	btnPause.setText(sText);
	}

	/**
	 * Grades a tap on option 1 unless the question is already answered or timed out.
	 */
	protected void labelTap1() {
		if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)
			return;

		txtOption1.setBackgroundResource(R.drawable.practice_option_bkground_selected);

		// A paused question is resumed first, and its timer is then replaced by the 2500 ms answer
		// display.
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

		// Status 2 blocks further taps and makes the next timeout advance.
		m_iPracticeStatus = 2;

		if (m_iCorrectOptionIndex == 0) {
			m_iAnswerCorrectCount++;
			setCorrectOption1(1);
			
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
				m_arrayCorrectStatus.add(1);
		} else {
			// A wrong tap marks row 1 with the wrong image and flashes the right row with the
			// correct image; with the right answer at index 2, row 3 flashes.
			imgOption1.setImageResource(R.drawable.wrong_option);
			imgOption1.setVisibility(View.VISIBLE);
			setCorrectOption(1);
			
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
				m_arrayCorrectStatus.add(0);
		}
	}

	/**
	 * Grades a tap on option 2 the same way as labelTap1.
	 */
	protected void labelTap2() {
		if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)
			return;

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
            
			answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
		}
		
		m_iPracticeStatus = 2;

		if (m_iCorrectOptionIndex == 1) {
			m_iAnswerCorrectCount++;
			setCorrectOption2(1);
			
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
				m_arrayCorrectStatus.add(1);
		} else {
			imgOption2.setImageResource(R.drawable.wrong_option);
			imgOption2.setVisibility(View.VISIBLE);
			setCorrectOption(1);
			
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
				m_arrayCorrectStatus.add(0);
		}
	}

	/**
	 * Grades a tap on option 3 the same way as labelTap1.
	 */
	protected void labelTap3() {
		if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)
			return;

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
            
			answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
		}
		
		m_iPracticeStatus = 2;

		if (m_iCorrectOptionIndex == 2) {
			m_iAnswerCorrectCount++;
			setCorrectOption3(1);
			
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
				m_arrayCorrectStatus.add(1);
		} else {
			imgOption3.setImageResource(R.drawable.wrong_option);
			imgOption3.setVisibility(View.VISIBLE);
			setCorrectOption(1);
			
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
				m_arrayCorrectStatus.add(0);
		}
	}

	/**
	 * Grades a tap on option 4 the same way as labelTap1.
	 */
	protected void labelTap4() {
		if (m_iPracticeStatus == 2 || m_iPracticeStatus == 3)
			return;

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
            
			answerTimeTimerHandler.postDelayed(answerTimeOut, 2500);
		}

		m_iPracticeStatus = 2;

		if (m_iCorrectOptionIndex == 3) {
			m_iAnswerCorrectCount++;
			setCorrectOption4(1);
			
			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
				m_arrayCorrectStatus.add(1);
		} else {
			imgOption4.setImageResource(R.drawable.wrong_option);
			imgOption4.setVisibility(View.VISIBLE);
			setCorrectOption(1);

			if (m_arrayCorrectStatus.size() <= m_iCurQuestionIndex)
				m_arrayCorrectStatus.add(0);
		}
	}

	/**
	 * Returns to the settings view and draws a fresh pool, since the last run replaced the drawn
	 * numbers and records.
	 */
	protected void clickFinish() {
        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
        	sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
        	sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
		
		settingView.setVisibility(View.VISIBLE);
		practiceView.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
	}

	/**
	 * Reruns only the wrong answers: words for a word test, practice numbers for a sentence test,
	 * in a new random order.
	 */
	protected void clickPracticeWrong() {
		List<Integer> arrayWord = new ArrayList<>();
		int i;
		
		if (m_iTestType == 1) {
			for (i = 0; i < m_arrayWrongWord.size(); i++) {
				arrayWord.add(m_arrayWrongWord.get(i));
			}
		}
		else {
			for (i = 0; i < m_arrayWrongPractice.size(); i++) {
				arrayWord.add(m_arrayWrongPractice.get(i));
			}
		}
		
		m_arrayRandomWordNumber.clear();
		m_arrayWord.clear();
		m_arrayPractice.clear();
		m_arrayMemorizeStatus.clear();
		
		int iQuestionCount = arrayWord.size();

		int index;
		int iWordNumber;

		Random r = new Random();

		// Picking a random index and removing it each time yields a random order of all wrong
		// answers.
		for (i = 0; i < iQuestionCount; i++) {
			index = r.nextInt(arrayWord.size());
			
			iWordNumber = arrayWord.get(index);

			m_arrayRandomWordNumber.add(iWordNumber);
			// The result just stored every wrong sentence as unmemorized.
			m_arrayMemorizeStatus.add(0);
			arrayWord.remove(index);
		}

		String sWordNumbers = "";
		
		for (i = 0; i < m_arrayRandomWordNumber.size(); i++) {
			if (sWordNumbers.length() > 0) 
				sWordNumbers += ";";
			
			String ss = String.format("%d", m_arrayRandomWordNumber.get(i));
			sWordNumbers += ss;
		}

		if (m_iTestType == 1) {
	        XYWordDataAccess ds = new XYWordDataAccess(saveActivity);
	        ds.readWordsByWordNumbers(sWordNumbers, m_arrayWord);
	        
	        // The practice starts only if records were loaded; otherwise the result view stays.
	        if (m_arrayWord.size() > 0) {
	        	resultView.setVisibility(View.GONE);
	    		StartPractice();
	        }
		}
		else {
			IdiomDataAccess ds = new IdiomDataAccess(saveActivity);
			ds.readPracticesByPracticeNumbers(sWordNumbers, m_arrayPractice);

	        if (m_arrayPractice.size() > 0) {
	        	resultView.setVisibility(View.GONE);
	    		StartPractice();
	        }
		}
	}

	/**
	 * Opens the detail dialog with the wrong word numbers joined by ";" and data type 1.
	 */
	protected void clickDetail() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
        DontKnowDetailFragment newFragment = DontKnowDetailFragment.newInstance();
		String sWordNumbers = "";
		
		for (int i = 0; i < m_arrayWrongWord.size(); i++) {
			if (sWordNumbers.length() > 0) 
				sWordNumbers += ";";
			
			sWordNumbers += String.format("%d", m_arrayWrongWord.get(i));
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("WordNumbers", sWordNumbers);
		bundle.putInt("DataType", 1);
		
		newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");
	}
	
	/**
	 * Sets each correct-but-unmemorized word to status 1 in its subgroup and records each affected
	 * subgroup once. Each subgroup's know and don't-know counts are then read and written back,
	 * the shared status is synced, and the counts and pool are refreshed.
	 */
	private void clickSetCorrectWordToMemorized() {
		UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
		List<Integer> arrayChangedSubGroup = new ArrayList<>();
		
 		int i, j;
		MemorizeWordData memorizeWordData;
		
		for (i = 0; i < m_arrayFilteredUnmemorizedWord.size(); i++) {
			memorizeWordData = m_arrayFilteredUnmemorizedWord.get(i);
			myDataAccess.updateKnowStatusOfMemorizeWord(memorizeWordData.get_iSubGroup(), String.format("%d", memorizeWordData.get_iWordNumber()), 1);
			
			for (j = 0; j < arrayChangedSubGroup.size(); j++) {
				if (memorizeWordData.get_iSubGroup() == arrayChangedSubGroup.get(j)) {
					break;
				}
			}
			
			if (j >= arrayChangedSubGroup.size()) {
				arrayChangedSubGroup.add(memorizeWordData.get_iSubGroup());
			}
		}
		
		// The count for the toast is taken before the list could change, one per updated word.
		int iTotalWordChanged = m_arrayFilteredUnmemorizedWord.size();
		SubGroupData subGroup = new SubGroupData();
		
		for (i = 0; i < arrayChangedSubGroup.size(); i++) {
			int iSubGroup = arrayChangedSubGroup.get(i);
			
			myDataAccess.getSubGroupMemorizeStatus(iSubGroup, subGroup);
			myDataAccess.setSubGroupMemorizeStatus(iSubGroup, subGroup.get_iKnowCount(), subGroup.get_iDontKnowCount());
		}
		
		XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
		updateQuestionCountInfo();
		
		btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);

        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
        	sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
        	sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
		
        String ss = String.format(saveActivity.getString(R.string.NWordSetToMemorizedKey), iTotalWordChanged);
		Toast.makeText(saveActivity, ss, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Sets each wrong-but-memorized word to status 0 in its subgroup, then refreshes subgroup
	 * counts, shared status, the info labels and the pool like clickSetCorrectWordToMemorized.
	 */
	private void clickSetWrongWordToUnMemorized() {
		UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
		List<Integer> arrayChangedSubGroup = new ArrayList<>();
		
 		int i, j;
		MemorizeWordData memorizeWordData;
		
		for (i = 0; i < m_arrayFilteredWord.size(); i++) {
			memorizeWordData = m_arrayFilteredWord.get(i);
			myDataAccess.updateKnowStatusOfMemorizeWord(memorizeWordData.get_iSubGroup(), String.format("%d", memorizeWordData.get_iWordNumber()), 0);
			
			for (j = 0; j < arrayChangedSubGroup.size(); j++) {
				if (memorizeWordData.get_iSubGroup() == arrayChangedSubGroup.get(j)) {
					break;
				}
			}
			
			if (j >= arrayChangedSubGroup.size()) {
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
		
		XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
		updateQuestionCountInfo();
		
		btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
		
        if (sendPostCardInfoForPrepareQuestionsHandler != null) {
        	sendPostCardInfoForPrepareQuestionsHandler.removeCallbacks(sendPostCardInfoForPrepareQuestions);
        	sendPostCardInfoForPrepareQuestionsHandler = null;
        }
        
        sendPostCardInfoForPrepareQuestionsHandler = new Handler();
        sendPostCardInfoForPrepareQuestionsHandler.postDelayed(sendPostCardInfoForPrepareQuestions, 10);
        
        String ss = String.format(saveActivity.getString(R.string.NWordSetToUnMemorizedKey), iTotalWordChanged);
		Toast.makeText(saveActivity, ss, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Prepares and starts a run over the questions already drawn.
	 */
	private void StartPractice() {
		
		// minimumTimeToKeepAnswer applies only to typed answers (2000 or 4000 ms); the choice
		// values of 1000 or 2500 ms are set but taps use a fixed 2500 ms.
		if (m_iAnswerMethod == 1) {
			if (XYWordUtilities.m_iAnswerFlashTime == 1) {
				minimumTimeToKeepAnswer = 2000;
			}
			else {
				minimumTimeToKeepAnswer = 4000;
			}
		}
		else {
			if (XYWordUtilities.m_iAnswerFlashTime == 1) {
				minimumTimeToKeepAnswer = 1000;
			}
			else {
				minimumTimeToKeepAnswer = 2500;
			}
		}
		
		// Read count comes from the segment for type 0 questions; translation-type questions with
		// choice answers are not read.
		if (m_iQuestionType == 0) {
			int iSelectedId = readTimesSegment.getCheckedRadioButtonId();
			
			if (iSelectedId == R.id.btnReadTimes0)
				m_iReadWordTimes = 0;
			else if (iSelectedId == R.id.btnReadTimes1)
				m_iReadWordTimes = 1;
			else
				m_iReadWordTimes = 2;
		}
		else
		if (m_iAnswerMethod == 0) {
			m_iReadWordTimes = 0;
		}
		
		m_arrayCorrectStatus.clear();

		btnSetCorrectWordToMemorized.setVisibility(View.INVISIBLE);
		btnSetWrongWordToUnMemorized.setVisibility(View.INVISIBLE);
		
		// Pause is offered only when a time limit is set.
		if (m_iAnswerTime > 0)
			btnPause.setVisibility(View.VISIBLE);
		else
			btnPause.setVisibility(View.INVISIBLE);
		
		m_iCurQuestionIndex = 0;
		m_iAnswerCorrectCount = 0;

        if (delayedStartTimerHandler != null) {
        	delayedStartTimerHandler.removeCallbacks(delayedStart);
        	delayedStartTimerHandler = null;
        }
        
        // Posting with 1 ms lets the click finish before delayedStart swaps views and shows the
        // first question.
        delayedStartTimerHandler = new Handler();
        delayedStartTimerHandler.postDelayed(delayedStart, 1);
	}

	/**
	 * Saves the new limit under the key of the current answer method; fromUser is not checked, so
	 * values set from code are saved too.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		String s = "";

		m_iAnswerTime = progress + 4;

		s = String.format(saveActivity.getString(R.string.TimeLimitEachQuestionKey),
				m_iAnswerTime);

		String sKey;
		if (m_iAnswerMethod == 1) {
			sKey = "TestAnswerTimeTyping";
		}
		else {
			sKey = "TestAnswerTime";
		}

		labelReponseTime.setText(s);

		SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile",
				Activity.MODE_PRIVATE).edit();
		settings.putInt(sKey, m_iAnswerTime);
		settings.apply();
	}

	/**
	 * Required by the SeekBar listener interface; saving already happens on each progress change.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
