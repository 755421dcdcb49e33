/*
 * Runs a five-step introductory slideshow in a full-screen dialog, using tablet or phone layouts
 * and images according to XYWordUtilities.isPad. The Prev and Next buttons and the swipe messages
 * that the image view posts to swipeHandler all go through showPrevScreen and showNextScreen,
 * which keep m_iCurScreenIndex within 0 to 4 and then call showScreen. showScreen swaps the image,
 * fades it in, updates the counter and buttons, and on the last step records a shared-preferences
 * flag. The Start button, shown only on the last step, dismisses the dialog. The activity saved in
 * onAttach is needed before onCreateView runs, because that method and its helpers read display
 * data and drawables through it.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.GestureImageView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;

public class FirstUseScreenDialogFragment extends DialogFragment implements View.OnClickListener {
	String dialog_title;
	float m_ViewWidth;
	float m_ViewHeight;
	int m_iContentSource;
	
	GestureImageView imageView;
	Button btnPrev, btnNext, btnStart;
	TextView labelScreenNumber;

	int m_webViewWidth;
	int m_webViewHeight;

	int iDisplayLanguage;
	CourseStatisticsData m_CourseStatistics;
	/**
	 * Set in onAttach and read by onCreateView, setDialogSize and showScreen, so those methods
	 * need the fragment to be attached.
	 */
	Activity saveActivity = null;
	
	public static FirstUseScreenDialogFragment newInstance() {
		FirstUseScreenDialogFragment f = new FirstUseScreenDialogFragment();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View v;
        if (XYWordUtilities.isPad)
        	v = inflater.inflate(R.layout.first_use_screen_tablet, container, false);
        else
        	v = inflater.inflate(R.layout.first_use_screen, container, false);

        // The no-title feature must be requested before the dialog's content view is installed,
        // and that happens only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        imageView = (GestureImageView)v.findViewById(R.id.imageView);
        
        btnPrev = (Button)v.findViewById(R.id.btnPrev);
        btnNext = (Button)v.findViewById(R.id.btnNext);
        btnStart = (Button)v.findViewById(R.id.btnStart);
        labelScreenNumber = (TextView)v.findViewById(R.id.labelScreenNumber);
        
        setListeners();

        // The display density from the attached activity goes to the image view together with the
        // handler that receives its swipe messages.
        Display display = saveActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		imageView.setSwipeHandler(swipeHandler, metrics.density);
		
		// A rebuilt view shows whatever step this instance last reached, not necessarily the first
		// one.
		showScreen(m_iCurScreenIndex);
		
		return v;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

	@Override
	public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  saveActivity = activity;
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	/**
	 * Sizing is applied only on tablets. It runs from both onResume and onConfigurationChanged, so
	 * the full-screen layout is set again after a rotation.
	 */
	@SuppressLint("NewApi")
	private void setDialogSize() {
		if (XYWordUtilities.isPad) {
			// On tablets the dialog fills the whole screen.
		    DisplayMetrics metrics = new DisplayMetrics();
		    WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
		    Display display = wm.getDefaultDisplay();
		    display.getMetrics(metrics);
		    
		    Point size = new Point();
		    display.getSize(size);
		    
		    final Window window = getDialog().getWindow();
		    if (window != null) {
	            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
	            if (screenSize.y - 40 > 640) {
	            }
	            
		        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so both dimensions fill
		        // the window's available space.
		        int w = -1;
		        int iScreenHeight = -1;
		        
		        window.setLayout(w, iScreenHeight);
		        window.setGravity(Gravity.CENTER);
		    }
		}
	}	

    @Override
    public void onResume() {
        super.onResume();
        setDialogSize();
    }
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		setDialogSize();
    }

    private void setListeners() {
    	btnPrev.setOnClickListener(clickPrevScreen);
    	btnNext.setOnClickListener(clickNextScreen);
    	btnStart.setOnClickListener(clickStart);
    }
	
	/**
	 * Zero-based step index in the range 0 to 4; showScreen turns it into a 1-based counter.
	 */
	int m_iCurScreenIndex = 0;
	
	@SuppressLint("HandlerLeak")
	Handler swipeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1: 1 = swipe to next screen, 2 = swipe to previous screen
			if (msg.arg1 == 1){
				showNextScreen();
			} else if (msg.arg1 == 2){
				showPrevScreen();
			}
		}
	};

	private OnClickListener clickPrevScreen = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	showPrevScreen();
        }
    }; 

    private OnClickListener clickNextScreen = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	showNextScreen();
        }
    }; 

    private OnClickListener clickStart = new OnClickListener() {
        @Override
        public void onClick(View v) {
    		getDialog().dismiss();
        }
    }; 

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void showPrevScreen() {
		if (m_iCurScreenIndex > 0) {
			m_iCurScreenIndex--;
			showScreen(m_iCurScreenIndex);
		}
	}

	private void showNextScreen() {
		// 4 is the last of the five steps. For example, going from index 3 to index 4 brings up
		// the Start button and writes the preference flag.
		if (m_iCurScreenIndex < 4) {
			m_iCurScreenIndex++;
			showScreen(m_iCurScreenIndex);
		}
	}

	private void showScreen(int iScreenIndex) {
		// If the index falls outside 0 to 4, neither switch matches and the resource id stays 0.
		int iResId = 0;


		if (XYWordUtilities.isPad) {
			switch (iScreenIndex) {
			case 0:
				iResId = R.drawable.getstart1_ipad;
				break;

			case 1:
				iResId = R.drawable.getstart2_ipad;
				break;

			case 2:
				iResId = R.drawable.getstart3_ipad;
				break;

			case 3:
				iResId = R.drawable.getstart4_ipad;
				break;

			case 4:
				iResId = R.drawable.getstart5_ipad;
				break;

			default:
				break;
			}
		} else {
			switch (iScreenIndex) {
			case 0:
				iResId = R.drawable.getstart1;
				break;

			case 1:
				iResId = R.drawable.getstart2;
				break;

			case 2:
				iResId = R.drawable.getstart3;
				break;

			case 3:
				iResId = R.drawable.getstart4;
				break;

			case 4:
				iResId = R.drawable.getstart5;
				break;

			default:
				break;
			}
		}
		
		OtekLib myLib = new OtekLib(saveActivity);
		imageView.setBackground(myLib.getDrawable(saveActivity, iResId));

		// The image fades from transparent to opaque over 1000 ms after a 10 ms offset.
		// setFillAfter(true) keeps it opaque when the animation ends, and setFillBefore(false)
		// skips applying the start alpha during the offset.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setStartOffset(10);
		animationSet.addAnimation(alphaAnimation);

		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);
		imageView.startAnimation(animationSet);

		// The counter is 1-based, so index 2 reads "3/5".
		String ss = String.format("%d/5", iScreenIndex+1);
		labelScreenNumber.setText(ss);
		
		// INVISIBLE, unlike GONE, keeps the button's space, so the layout does not shift between
		// steps.
		if (iScreenIndex > 0) {
			btnPrev.setVisibility(View.VISIBLE);
		} else {
			btnPrev.setVisibility(View.INVISIBLE);
		}

		if (iScreenIndex < 4) {
			btnNext.setVisibility(View.VISIBLE);
			btnStart.setVisibility(View.INVISIBLE);
			labelScreenNumber.setVisibility(View.VISIBLE);
		} else {
			btnNext.setVisibility(View.INVISIBLE);
			btnStart.setVisibility(View.VISIBLE);
			labelScreenNumber.setVisibility(View.INVISIBLE);
			
	    	// Mode 0 is Context.MODE_PRIVATE. apply() writes the flag asynchronously, and it is
	    	// written again each time the last step is shown.
	    	SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
	    	settings.putBoolean("AlreadyShowFirstUseScreen", true);
			settings.apply();
		}
	}

}
