/*
 * Dialog that lets the user pick a weekday and a time, starting from values in the fragment
 * arguments, and reports the choice through a ResultReceiver. onCreateView inflates the layout,
 * fills the day spinner from the weekdays string array, reads the initial day, hour, minute and
 * receiver from the arguments, and then wires the OK and Cancel buttons. OK packs the spinner
 * position, hour and minute into a Bundle, sends it, and dismisses; Cancel only dismisses.
 * onAttach stores the activity that setDialogSize later needs, and the window is resized to a
 * fixed dp size on resume and after each configuration change.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.ResultReceiver;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.ReminderSettingData;
import com.selvilia.xyword2000library.list.SetReminderListAdapter;

import java.util.ArrayList;

public class DateTimePickerDialog extends DialogFragment implements OnClickListener{
	private Button btnDateTimeOK, btnDateTimeCancel, btnBack;
    private TextView labelTitle, labelEmptyContent;
    private SetReminderListAdapter listItemAdapter = null;
    Spinner spinSelectedDay;
    private TimePicker tpSelectedTime;
    private int m_iTableViewWidth, m_iCurSelectedRow = -1;
    private String m_sReminderTitle,m_sReminderDescription;
	private ProgressDialog processingDialog = null;
	/**
	 * Set only when arguments exist. While it stays null, OK dismisses the dialog without
	 * reporting anything.
	 */
	ResultReceiver resultReceiver = null;
	/**
	 * Stored in onAttach, which runs before onResume, so setDialogSize can rely on it being set.
	 */
	Activity saveActivity = null;
    private ArrayList<ReminderSettingData> m_arraySetting =  new ArrayList<ReminderSettingData>();
	
	public static DateTimePickerDialog newInstance() {
		DateTimePickerDialog f = new DateTimePickerDialog();
		return f;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.picker_day_time,
				container, false);
		
        // Window features have to be requested before the dialog's content is set, so the title
        // bar is removed here rather than later in the lifecycle.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        findViews(v);
        
    	String[] arrayWeekDay = getResources().getStringArray(R.array.weekdays);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_day_picker, arrayWeekDay);
        spinSelectedDay.setAdapter(adapter2);
        
        Bundle bundle = getArguments();
        if (bundle != null) {
        	// Bundle.getInt returns 0 for a missing key, so arguments without these keys start the
        	// dialog on the first weekday at 00:00.
        	int iInitialDayIndex = bundle.getInt("initialDay");
        	int iInitialHour = bundle.getInt("initialHour");
        	int iInitialMinute = bundle.getInt("initialMinute");
        	// The index is a position in the weekdays array and uses the same convention as the
        	// DayIndex value sent back on OK.
        	spinSelectedDay.setSelection(iInitialDayIndex);
        	// TimePicker.setHour takes a 24-hour value from 0 to 23, and setMinute takes 0 to 59.
        	tpSelectedTime.setHour(iInitialHour);
        	tpSelectedTime.setMinute(iInitialMinute);
        	
        	resultReceiver =bundle.getParcelable("Receiver");
        }
        

        setViewListeners();
        
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        saveActivity = (Activity) activity;
    }

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Sizes the window to 380 by 480 dp, converted to pixels for this activity with
	 * OtekLib.convDpToPx, and centres it. The work is skipped if the dialog has no window.
	 */
	private void setDialogSize()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)saveActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		
		Point size = new Point();
		display.getSize(size);
		
        Window window = getDialog().getWindow();
        if (window != null)
        {
        	Point sizeDp = OtekLib.getScreenSizeInDp(saveActivity);
        	int dialogWidthInDp = 380;
        	int dialogHeightInDp = 480;
        	int dialogWidth = OtekLib.convDpToPx(saveActivity, dialogWidthInDp);
        	int dialogHeight = OtekLib.convDpToPx(saveActivity, dialogHeightInDp);
        	
            window.setLayout(dialogWidth,dialogHeight);
            window.setGravity(Gravity.CENTER);
        }
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// The dialog window exists by the time the fragment resumes, so the layout size set here
		// replaces the default dialog size.
		setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the fixed size after rotation or another configuration change, so the dialog
        // keeps 380 by 480 dp.
        setDialogSize();
    }
	
	@Override
	public void onStop () {
        super.onStop();
	}

    private void findViews(View v) {
    	btnDateTimeOK = (Button) v.findViewById(R.id.btnDateTimeOK);
    	btnDateTimeCancel = (Button) v.findViewById(R.id.btnDateTimeCancel);
    	spinSelectedDay = (Spinner) v.findViewById(R.id.spinSelectedDay);;
    	tpSelectedTime = (TimePicker) v.findViewById(R.id.tpSelectedTime);
    }
    
    private void setViewListeners()
    {
		btnDateTimeOK.setOnClickListener(clickOK);
		btnDateTimeCancel.setOnClickListener(clickCancel);
    }
	
    private OnClickListener clickBack = new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			getDialog().dismiss();
  		}
  	};

    /**
     * Reads the current selections, sends them under the keys DayIndex, Hour and Minute with
     * result code RESULT_FIRST_USER, and dismisses the dialog whether or not a receiver is
     * present.
     */
    private OnClickListener clickOK = new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  	    	int iSelectedDayIndex = spinSelectedDay.getSelectedItemPosition();
  	    	int iHour = tpSelectedTime.getHour();
  	    	int iMinute = tpSelectedTime.getMinute();
  			
			if (resultReceiver != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("DayIndex", iSelectedDayIndex);
				bundle.putInt("Hour", iHour);
				bundle.putInt("Minute", iMinute);
				resultReceiver.send(Activity.RESULT_FIRST_USER, bundle);
			}
  			
  			getDialog().dismiss();
  		}
  	};

    private OnClickListener clickCancel = new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			getDialog().dismiss();
  		}
  	};
}
