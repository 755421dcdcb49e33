/*
 * Gives a web view the same swipe detection as the image view. After setSwipeHandler creates the
 * GestureDetector, each touch passes through it. A horizontal fling that is long enough and flat
 * enough sends a Handler message with arg1 1 for right to left or 2 for left to right. Until
 * setSwipeHandler is called, touches go straight to WebView.
 */
package com.selvilia.oteklibrary2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;

public class GestureWebView extends WebView {
	GestureDetector gd = null;
	
	Context context;
	private static final int SWIPE_MIN_DISTANCE = 70;
	private static final int SWIPE_MAX_Y_OFFSET = 60;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	private boolean flinged;
	private Handler swipeHandler = null;

	public GestureWebView(Context context) {
		super(context);
		this.context = context;
		
	}

	public GestureWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Multiplies the pixel thresholds; it stays 1 unless a setSwipeHandler overload sets it.
	 */
	private float m_screenDensity = 1;
	public void setSwipeHandler(Handler sHandler, float screenDensity) {
		swipeHandler = sHandler;
		gd = new GestureDetector(context,sogl);
		m_screenDensity = screenDensity;		
	}
	
	/**
	 * Reads the density from the default display; for example, 1.5 makes the minimum travel 105 px
	 * and the maximum vertical drift 90 px.
	 */
	public void setSwipeHandler(Handler sHandler) {
		swipeHandler = sHandler;
		gd = new GestureDetector(context,sogl);
    	DisplayMetrics metrics = new DisplayMetrics();    	
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        m_screenDensity = metrics.density;
	}

	GestureDetector.SimpleOnGestureListener sogl = new GestureDetector.SimpleOnGestureListener() {

		public boolean onDown(MotionEvent e) {
			return true;
		}

		public boolean	onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			flinged = false;
			// A fling counts only if horizontal travel beats the scaled minimum, vertical drift
			// stays under the scaled offset and horizontal speed exceeds an unscaled 100 px per
			// second; otherwise result stays false and nothing is sent.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE * m_screenDensity  && Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_Y_OFFSET * m_screenDensity  && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			    //Right to left
				if (swipeHandler != null) {
					Message m = new Message();
					m.arg1 = 1; //Move Left, Right to Left (Swipe)
					swipeHandler.sendMessage(m);
				}
				flinged = true;
				result = true;
			} else {
				if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE * m_screenDensity && Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_Y_OFFSET * m_screenDensity && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					//Left to right
					if (swipeHandler != null) {
						Message m = new Message();
						m.arg1 = 2; //Move Right, Left to Right (Swipe)
						swipeHandler.sendMessage(m);
					}
					flinged = true;
					result = true;
				}
			}
			return result;
		}
	};	

	public boolean onTouchEvent(MotionEvent e) {
		boolean Result = false;
		if (gd != null) {
			gd.onTouchEvent(e);
			// flinged is set inside gd.onTouchEvent during the same call, so checking it here
			// tells whether this very event finished a swipe; such an event is not passed on to
			// WebView.
			if (flinged) {
				flinged = false;
				Result = true;
			} else
				Result = super.onTouchEvent(e);
		} else
			Result = super.onTouchEvent(e);
		return Result;
	}
}
