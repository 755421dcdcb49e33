/*
 * Dialog fragment that lists the stored reminder settings and adds new ones. The add button opens
 * DateTimePickerDialog with a ResultReceiver; a chosen day and time go to DoTimeSet. DoTimeSet
 * turns the day into an interval type, names the setting by the current time and creates the
 * calendar events through Lib.setReminder. checkSetReminderResult then saves the setting and
 * refreshes the list only if events were recorded. The activity saved in onAttach serves
 * resources, data access and sizing; phones get a full-screen theme with content held to 400dp,
 * tablets a fixed-size window set on resume and orientation change.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedaytimepicker.SlideDayTimeListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.ReminderData;
import com.selvilia.xyword2000library.data.ReminderSettingData;
import com.selvilia.xyword2000library.list.SetReminderListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SetReminderView extends DialogFragment implements
		View.OnClickListener {

	private Button				btnBack;
	private Button 				btnAdd;
	private TextView			labelTitle;

	private ListView 			listView;
	private TextView			labelEmptyContent;
    private SetReminderListAdapter  	listItemAdapter = null;

	private int					m_iTableViewWidth ;
	private int                 m_iCurSelectedRow = -1;
	private ProgressDialog		processingDialog = null;
	private String				m_sReminderTitle;
	private String				m_sReminderDescription;
	Activity                     saveActivity = null;
	/**
	 * Settings shown in the list; handed to each new adapter and reloaded from storage after a
	 * setting is saved.
	 */
	private ArrayList<ReminderSettingData> m_arraySetting = new ArrayList<ReminderSettingData>();
	
	public static SetReminderView newInstance() {
		SetReminderView f = new SetReminderView();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.set_reminder_dialog, container, false);

		// Must run before the dialog's content is shown, which is why it happens while the view is
		// built.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);  // dialog without title
		
		Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		
		OtekLib 		myLib = new OtekLib(getActivity());
        Point mainLayoutSize = new Point();
        mainLayoutSize.x = screenSize.x;
        // Height left for the dialog: screen height minus the tab bar and status bar, all in dp.
        mainLayoutSize.y = screenSize.y - XYWordUtilities.m_iTabHeightInDp - XYWordUtilities.m_iStatusBarInDp;
		
        LinearLayout layoutBackground = (LinearLayout)v.findViewById(R.id.layoutBackground);
        
		findViews(v);

		
		if(XYWordUtilities.isPad == false)
		{
			LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
			// On phones wider than 400dp the content is held to 400dp and mainLayoutSize follows,
			// so the background is scaled to that width; a 600dp screen yields 400dp.
			if(screenSize.x > 400)
			{
				framelp.width = OtekLib.convDpToPx(saveActivity, 400);
				mainLayoutSize.x = 400;
			}
			layoutBackground.setLayoutParams(framelp);
		}
		
		Drawable d = null;
		if(XYWordUtilities.isPad)
		{
			 d = saveActivity.getResources().getDrawable(R.drawable.bookmarksetting_bkground_ipad);
		}
		else
		{
		    int iResId = R.drawable.lessonindex_bkground3;
		    Point imageSize = myLib.getImageSize(saveActivity, iResId);
		    float fRatioHeight = (float)imageSize.y/mainLayoutSize.y;
		    float fRatioWidth = (float)imageSize.x/mainLayoutSize.x;
		    // Keeps the smaller ratio: an 800x1000 image on a 400x600 layout gives 1.67 by height
		    // and 2.0 by width, so 1.67.
		    if(fRatioHeight > fRatioWidth) fRatioHeight = fRatioWidth;
		    d = myLib.getTailoredDrawable(saveActivity, iResId, mainLayoutSize.x, mainLayoutSize.x, fRatioHeight);
		}
		layoutBackground.setBackground(d);
		
				
		if(XYWordUtilities.isPad)
		{
			RelativeLayout layout1 = (RelativeLayout)v.findViewById(R.id.layoutNavigationBar);
			layout1.setBackground(this.getResources().getDrawable(R.drawable.navibar_bkground_ipad_ios7));
			labelTitle.setTextAppearance(saveActivity, R.style.NavigationBarTitleTextTablet);	
		}
		
		// Fixed list width in dp, passed to the adapter in setListContent.
		m_iTableViewWidth = 400;
		
		//Get Params
		Bundle bundle = getArguments();
		// Title and description become the text of every calendar event this dialog creates;
		// without arguments they stay null.
		if(bundle != null)
		{
			m_sReminderTitle = bundle.getString("title");
			m_sReminderDescription = bundle.getString("description");
		}
		
		setViewListeners();
		
		//Check reminder list
		UserDataAccess 			myDataAccess = new UserDataAccess(saveActivity);
    	// Settings are loaded before setListContent so the list opens filled.
    	myDataAccess.getReminderSettings(m_arraySetting);

		setListContent();

		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones use a full-screen black theme; tablets keep the dialog style and are sized in
		// setDialogSize.
		if(XYWordUtilities.isPad == false)
		{
			setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		v.getId();
								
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

	
	/**
	 * Tablets only: 400dp wide and the screen height less 40dp, capped at 640dp, e.g. 800dp gives
	 * 640 and 600dp gives 560.
	 */
	private void setDialogSize() {
		
		if(XYWordUtilities.isPad)
		{
			DisplayMetrics metrics = new DisplayMetrics();  
			WindowManager wm = (WindowManager) saveActivity.getSystemService(saveActivity.WINDOW_SERVICE);  
			Display display = wm.getDefaultDisplay();  
			display.getMetrics(metrics);  

			Point size = new Point();
			display.getSize(size); 

			Window window = getDialog().getWindow();
			if (window != null) {
				Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
				int height = screenSize.y - 40;
				if( height > 640 ){
					height = 640;
				}
				window.setLayout(OtekLib.convDpToPx(saveActivity, 400), OtekLib.convDpToPx(saveActivity, height));
				window.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sized here because the dialog window exists by resume, and again on orientation change
		// below.
		setDialogSize();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//Important, screen orientation changed
		setDialogSize();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
		

	private void findViews(View v) {
		
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnAdd = (Button)v.findViewById(R.id.btnAdd);
		
		listView = (ListView) v.findViewById(R.id.mylist);
		labelEmptyContent = (TextView) v.findViewById(R.id.labelEmptyContent);
		labelTitle = (TextView) v.findViewById(R.id.labelTitle);
		

	}

	private void setViewListeners() {
		
		btnBack.setOnClickListener(clickBack);
		btnAdd.setOnClickListener(clickAdd);
		
				
	}
	
	//Back button closes the dialog
	private View.OnClickListener clickBack = new View.OnClickListener() {
		public void onClick(View v) {
			getDialog().dismiss();	
		}
	};
	
	final SlideDayTimeListener listener = new SlideDayTimeListener() {
	    @Override
	    public void onDayTimeSet(int day, int hour, int minute) {
	    	//1 is daily, 2-7 are Monday - Saturday, 8 is Sunday
	    	DoTimeSet(day, hour, minute);
	    }
	    @Override
	    public void onDayTimeCancel() {
	    }

	};
	
	private View.OnClickListener clickAdd = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			DateTimePickerDialog newFragment = DateTimePickerDialog.newInstance();
			
			//Pass params
			Bundle bundle=new Bundle();

			//Default daily
			bundle.putInt("initialDay", 0);
			// Picker starts on daily at 00:00.
			bundle.putInt("initialHour", 0);
			bundle.putInt("initialMinute", 0);
		
			ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
			  @Override
			  protected void onReceiveResult(int resultCode, Bundle resultData)
			  {
				 // Only result code 1 carries a choice; any other code leaves everything
				 // unchanged.
				 if(resultCode == 1){
					 //Get selected day and time
					 int iSelectedDayIndex = resultData.getInt("DayIndex");
					 int iHour = resultData.getInt("Hour");
					 int iMinute = resultData.getInt("Minute");
					 
					 // DayIndex is zero-based while DoTimeSet takes 1 for daily, 2-7 for Monday to
					 // Saturday and 8 for Sunday, so index 0 becomes day 1.
					 DoTimeSet(iSelectedDayIndex+1, iHour, iMinute);
				 }
			  }
			};
			
			bundle.putParcelable("Receiver", resultReceiver);
			
			newFragment.setArguments(bundle);
			
			newFragment.show(ft, "dialog");

		}
	};

	/**
	 * Counts the reminder as set only if at least one stored reminder exists for sID; then it
	 * saves the setting and rebuilds the list, otherwise it shows a failure toast.
	 */
	private void checkSetReminderResult(String sID, int iIntervalType, int iHour, int iMinute)
	{
		//Check if set reminder success
		ArrayList<ReminderData>		arrayReminder = new ArrayList<ReminderData>();
		
		UserDataAccess	userDataAccess = new UserDataAccess(saveActivity);
		
		userDataAccess.getRemindersByID(sID, arrayReminder);

		if(arrayReminder.size() > 0){

			userDataAccess.InsertReminderSetting(sID,
											iIntervalType,
											iHour,
											iMinute);
			
			// Reloads into the same list the adapter is built from.
			userDataAccess.getReminderSettings(m_arraySetting);
			
			setListContent();
		}
		else
		{
			Toast.makeText(saveActivity, this.getString(R.string.SetReminderFailKey), 
					Toast.LENGTH_LONG).show();
			
		}

		
	}

	/**
	 * Creates the reminder's calendar events on the calling thread between showing and dismissing
	 * the spinner.
	 */
	private void DoTimeSet(int day, int hour, int minute)
	{
		// Show dialog
		processingDialog = new ProgressDialog(saveActivity);
		processingDialog.setCancelable(true);
		processingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		processingDialog.show();
		
		
		// Maps picker days to the interval Lib expects: 1 becomes 0 (daily), 8 becomes 1
		// (Calendar's Sunday), and 2-7 already equal Calendar's Monday to Saturday.
		int iIntervalType = day;
		if(day == 1)//Daily
			iIntervalType = 0;
		else if(day == 8)//Sunday
		{
			iIntervalType = 1;
		}

		
    	SimpleDateFormat 	dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The setting ID is the current time to the second; it ties the setting to all of its
		// events.
		String 				sID = dateFormat.format(Calendar.getInstance().getTime());
		
		
		Lib 				myLib = new Lib(saveActivity);
		
		// Creates XYWordUtilities.iMaxReminderCount events in one go.
		myLib.setReminder(sID, iIntervalType, hour, minute, XYWordUtilities.iMaxReminderCount,
						m_sReminderTitle,
						m_sReminderDescription);
		
		checkSetReminderResult(sID, iIntervalType ,hour, minute);
		
		processingDialog.dismiss();
		
		
	}
	
	/**
	 * Rebuilds the adapter from m_arraySetting on each call and shows the empty-state label only
	 * when there are no settings.
	 */
	private void setListContent() {
		int	iTableRowHeight = 48; //dp
		int iResId = R.layout.reminder_list_item;
		
		
		String 	sReminderIntervalList = getResources().getString(R.string.ReminderIntervalListKey);
		String 	sReminderTemplate = getResources().getString(R.string.ReminderTemplateKey);
			
		
		listItemAdapter = new SetReminderListAdapter(saveActivity, m_arraySetting, iResId,
				new int[] { R.id.itemName, R.id.itemBtnDelete },
				m_iTableViewWidth,
				iTableRowHeight,
				R.drawable.bookmark_setting_rowbkground,
				1.2f,
				sReminderIntervalList,
				sReminderTemplate);
		listItemAdapter.m_iResId = iResId;

		listView.setAdapter(listItemAdapter);
		
		if(m_arraySetting.size() > 0){
			labelEmptyContent.setVisibility(View.GONE);
		}
		else{
			labelEmptyContent.setVisibility(View.VISIBLE);
		}
	}

	
}
