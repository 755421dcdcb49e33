/*
 * Settings screen for a phonics player: it builds the settings layout, shows the current values
 * from the static fields in Utilities, and writes each change straight away to the "AppPrefsFile"
 * preferences and back into those same static fields. onAttach stores the host activity, and
 * onCreateView then sizes the rows, fills the spinners, restores control states and only after
 * that attaches the listeners. Done, Cancel, Back, Purchase and Restore are not handled here; they
 * are forwarded to the host through DataPassListener.passData with an action string. The host can
 * call passData with "REFRESH_VIEW" to hide the purchase rows once the full version is owned.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * The host activity must implement DataPassListener, because every forwarding call casts
 * saveActivity to it and would throw ClassCastException otherwise.
 */
public class SettingFragment extends Fragment implements DataPassListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private int m_iLastFuncIndex = 0;
	/**
	 * Width in dp of the centred settings panel: the screen width, or 390 on wider screens. Rows
	 * with no fixed width fall back to this value when their backgrounds are sized.
	 */
	private int m_iMainLayoutWidth = 0;

	RelativeLayout layoutTransLanguage;
	RelativeLayout layoutRestorePurchase;
	RelativeLayout layoutPurchase;
	RelativeLayout layoutAutoPlayNext;

	SwitchCompat switchAutoPlayNext;
	SwitchCompat switchAutoRecyclePlay;
	SwitchCompat switchBackgroundPlay;

	Spinner spinnerWordSentReadingTimes;
	Spinner spinnerUnitReadingTimes;
	Spinner spinnerReadAllTimeDelay;

	SegmentedRadioGroup segmentTransLanguage;
	SegmentedRadioGroup segmentFontSize;

	Button btnDone;
	Button btnCancel;
	Button btnClearTemporaryFile;
	Button btnPurchase;
	Button btnRestorePurchase;

	/**
	 * Set in onAttach and used by onCreateView and the click handlers, so the fragment must be
	 * attached before any of them runs.
	 */
	Activity saveActivity = null;

	/**
	 * Factory that stores both strings in the argument bundle; onCreate reads them back into
	 * mParam1 and mParam2.
	 */
	public static SettingFragment newInstance(String param1, String param2) {
		SettingFragment fragment = new SettingFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public SettingFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments()!=null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_setting, container, false);

		// The root view must be focusable and hold focus, otherwise its key listener never
		// receives the Back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled=false;
				// Back is consumed on both ACTION_DOWN and ACTION_UP so the default back handling
				// never runs, but the work happens only once, on ACTION_UP.
				if (keyCode==KeyEvent.KEYCODE_BACK) {
					if (event.getAction()==KeyEvent.ACTION_UP) {
						// Clears the whole back stack, then reports "0" (the same value Cancel
						// sends) so the host treats Back as leaving without Done.
						getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
						((DataPassListener)saveActivity).passData("SettingFragment","","DONE_SETTING","0", null);
					}
					handled=true;
				}
				return handled;
			}
		});

		findViews(view);

		OtekLib mylib=new OtekLib(saveActivity);

		// Get screen width & height in dp
		Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		final float scale = saveActivity.getResources().getDisplayMetrics().density;

		// Setting main layout size
		m_iMainLayoutWidth=screenSize.x; // Initial default to full screen

		LinearLayout layoutBackground=(LinearLayout)view.findViewById(R.id.layoutBackground);
		LinearLayout.LayoutParams layoutBackgroundParams=(LinearLayout.LayoutParams)layoutBackground.getLayoutParams();

		// Example: a 411 dp wide screen is capped to a 390 dp panel, converted to pixels for the
		// layout params, while a 360 dp screen keeps full width.
		if (screenSize.x>390){
			layoutBackgroundParams.width=OtekLib.convDpToPx(saveActivity,390);
			m_iMainLayoutWidth=390; // dp
		}
		layoutBackground.setLayoutParams(layoutBackgroundParams);

		// Set border for each layout
		int iPadding=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.setting_mainlayout_horizontal_padding)/scale);

		RelativeLayout layoutAutoRecyclePlayRow=(RelativeLayout)view.findViewById(R.id.layoutAutoRecyclePlay);
		RelativeLayout.LayoutParams autoRecyclePlayParams=new RelativeLayout.LayoutParams(layoutAutoRecyclePlayRow.getLayoutParams());
		// Layout widths are in pixels, and MATCH_PARENT or WRAP_CONTENT are negative, so dividing
		// by density gives either a dp width or a value of zero or less.
		int iLayoutWidth=(int) (autoRecyclePlayParams.width/scale);
		// Fallback for rows without a fixed width: the panel width minus the horizontal padding on
		// both sides. Example: a 390 dp panel with 12 dp padding gives 366 dp.
		if (iLayoutWidth<=0) iLayoutWidth=m_iMainLayoutWidth-iPadding*2;
		Drawable background=mylib.getTailoredDrawable(saveActivity,R.drawable.setting_group_bkground,iLayoutWidth,(int)(autoRecyclePlayParams.height/scale),2.0f);
		layoutAutoRecyclePlayRow.setBackground(background);

		RelativeLayout layoutAutoPlayNextRow=(RelativeLayout)view.findViewById(R.id.layoutAutoPlayNext);
		RelativeLayout.LayoutParams autoPlayNextParams=new RelativeLayout.LayoutParams(layoutAutoPlayNextRow.getLayoutParams());
		iLayoutWidth=(int)(autoPlayNextParams.width/scale);
		if(iLayoutWidth<=0) iLayoutWidth=m_iMainLayoutWidth-iPadding*2;
		background=mylib.getTailoredDrawable(saveActivity,R.drawable.setting_group_bkground,iLayoutWidth,(int)(autoPlayNextParams.height/scale),2.0f);
		layoutAutoPlayNextRow.setBackground(background);

		RelativeLayout layoutBackgroundPlayRow=(RelativeLayout)view.findViewById(R.id.layoutBackgroundPlay);
		RelativeLayout.LayoutParams backgroundPlayParams=new RelativeLayout.LayoutParams(layoutBackgroundPlayRow.getLayoutParams());
		// No width is measured for this row; it reuses the width worked out for the auto-play-next
		// row just above.
		background=mylib.getTailoredDrawable(saveActivity,R.drawable.setting_group_bkground,iLayoutWidth,(int)(backgroundPlayParams.height/scale),2.0f);
		layoutBackgroundPlayRow.setBackground(background);

		RelativeLayout layoutTransLanguageRow=(RelativeLayout)view.findViewById(R.id.layoutTransLanguage);
		RelativeLayout.LayoutParams transLanguageParams=new RelativeLayout.LayoutParams(layoutTransLanguageRow.getLayoutParams());
		iLayoutWidth=(int)(transLanguageParams.width/scale);
		if(iLayoutWidth<=0) iLayoutWidth=m_iMainLayoutWidth-iPadding*2;
		background=mylib.getTailoredDrawable(saveActivity,R.drawable.setting_group_bkground,iLayoutWidth,(int)(transLanguageParams.height/scale),2.0f);
		layoutTransLanguageRow.setBackground(background);

		RelativeLayout layoutFontSizeRow=(RelativeLayout)view.findViewById(R.id.layoutFontSize);
		RelativeLayout.LayoutParams fontSizeParams=new RelativeLayout.LayoutParams(layoutFontSizeRow.getLayoutParams());
		// The font-size row reuses the width from the translation-language row, and only its own
		// height is measured.
		background=mylib.getTailoredDrawable(saveActivity,R.drawable.setting_group_bkground,iLayoutWidth,(int)(fontSizeParams.height/scale),2.0f);
		layoutFontSizeRow.setBackground(background);

		RelativeLayout layoutWordSentReadingTimesRow=(RelativeLayout)view.findViewById(R.id.layoutWordSentReadingTimes);
		// These three rows are given the same Drawable object built for the font-size row, so they
		// take its size.
		layoutWordSentReadingTimesRow.setBackground(background);

		RelativeLayout layoutUnitReadingTimesRow=(RelativeLayout)view.findViewById(R.id.layoutUnitReadingTimes);
		layoutUnitReadingTimesRow.setBackground(background);

		RelativeLayout layoutReadAllTimeDelayRow=(RelativeLayout)view.findViewById(R.id.layoutReadAllTimeDelay);
		layoutReadAllTimeDelayRow.setBackground(background);

		RelativeLayout layoutClearTemporaryFileRow=(RelativeLayout)view.findViewById(R.id.layoutClearTemporaryFile);
		RelativeLayout.LayoutParams clearTemporaryFileParams=new RelativeLayout.LayoutParams(layoutClearTemporaryFileRow.getLayoutParams());
		background=mylib.getTailoredDrawable(saveActivity,R.drawable.setting_group_bkground,iLayoutWidth,(int)(clearTemporaryFileParams.height/scale),2.0f);
		layoutClearTemporaryFileRow.setBackground(background);

		RelativeLayout layoutPurchaseRow=(RelativeLayout)view.findViewById(R.id.layoutPurchase);
		RelativeLayout.LayoutParams purchaseParams=new RelativeLayout.LayoutParams(layoutPurchaseRow.getLayoutParams());
		background=mylib.getTailoredDrawable(saveActivity,R.drawable.setting_group_bkground,iLayoutWidth,(int)(purchaseParams.height/scale),2.0f);
		layoutPurchaseRow.setBackground(background);

		RelativeLayout layoutRestorePurchaseRow=(RelativeLayout)view.findViewById(R.id.layoutRestorePurchase);
		RelativeLayout.LayoutParams restorePurchaseParams=new RelativeLayout.LayoutParams(layoutRestorePurchaseRow.getLayoutParams());
		background=mylib.getTailoredDrawable(saveActivity,R.drawable.setting_group_bkground,iLayoutWidth,(int)(restorePurchaseParams.height/scale),2.0f);
		layoutRestorePurchaseRow.setBackground(background);

		// Options for the Spinners
		ArrayList<String> arrayNumber=new ArrayList<String>();
		// Reading-count choices are "1" to "10", so spinner position p means p + 1 readings. Both
		// reading-count spinners use this one list.
		for(int i=1;i<=10;i++) arrayNumber.add(String.valueOf(i));
		ArrayAdapter<String> adapterWordSentReadingTimes = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, arrayNumber);
		spinnerWordSentReadingTimes.setAdapter(adapterWordSentReadingTimes);

		ArrayAdapter<String> adapterUnitReadingTimes = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, arrayNumber);
		spinnerUnitReadingTimes.setAdapter(adapterUnitReadingTimes);

		ArrayList<String> arrayTimeDelay=new ArrayList<String>();
		// Delay choices are "0.5" at position 0, then "1" to "10" seconds at positions 1 to 10,
		// which lines up with the millisecond mapping in changeReadAllTimeDelay.
		arrayTimeDelay.add("0.5");
		for(int i=1;i<=10;i++) arrayTimeDelay.add(String.valueOf(i));
		ArrayAdapter<String> adapteReadAllTimeDelay = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, arrayTimeDelay);
		spinnerReadAllTimeDelay.setAdapter(adapteReadAllTimeDelay);

		// Set controls
		switchAutoPlayNext.setChecked(Utilities.m_bAutoPlayNext);
		// Control states are restored before setListeners runs, so showing the saved values does
		// not trigger the handlers and write them back.
		switchBackgroundPlay.setChecked(Utilities.m_bBackgroundPlay);
		switchAutoRecyclePlay.setChecked(Utilities.m_bAutoRecyclePlay);
		// Translation language code 3 selects Simplified Chinese; any other value shows
		// Traditional Chinese.
		if (Utilities.m_iTransLanguage==3)
			segmentTransLanguage.check(R.id.btnSimplifiedChinese);
		else
			segmentTransLanguage.check(R.id.btnTraditionalChinese);
		// Font size codes: 2 is biggest, 1 is bigger, and any other value falls back to normal.
		if (Utilities.m_iFontSize==2)
			segmentFontSize.check(R.id.fontBiggest);
		else if (Utilities.m_iFontSize==1)
			segmentFontSize.check(R.id.fontBigger);
		else
			segmentFontSize.check(R.id.fontNormal);

		setListeners();

		// When auto-recycle play is on, the auto-play-next row is hidden. changeAutoRecyclePlay
		// keeps the same rule when the switch is flipped later.
		if (Utilities.m_bAutoRecyclePlay)
			layoutAutoPlayNext.setVisibility(View.GONE);
		else
			layoutAutoPlayNext.setVisibility(View.VISIBLE);

		// A fixed display language of anything other than -1 hides the translation-language choice
		// entirely.
		if (Utilities.m_iFixedDisplayLanguage!=-1)
			layoutTransLanguage.setVisibility(View.GONE);

		// Hide purchase buttons after bought full version
		if (Utilities.m_bIsFullVersion) {
			layoutPurchase.setVisibility(View.GONE);
			layoutRestorePurchase.setVisibility(View.GONE);
		}

		// Selections are set after the listeners are attached, but each restored position maps
		// back through its listener to the same stored value, so a callback only rewrites
		// identical settings.
		spinnerWordSentReadingTimes.setSelection(Utilities.m_iWordSentReadingTimes - 1);
		spinnerUnitReadingTimes.setSelection(Utilities.m_iUnitReadingTimes - 1);
		// Milliseconds to position: 500 / 1000 truncates to 0, the "0.5" entry, and 3000 / 1000
		// gives 3, the "3" entry.
		spinnerReadAllTimeDelay.setSelection((int)(Utilities.m_readAllTimeDelay/1000));

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.saveActivity=activity;
	}

	/**
	 * Looks up the widgets kept in fields. It must run before setListeners and before any field is
	 * read in onCreateView.
	 */
	protected void findViews(View view) {
		layoutTransLanguage=(RelativeLayout)view.findViewById(R.id.layoutTransLanguage);
		layoutPurchase=(RelativeLayout)view.findViewById(R.id.layoutPurchase);
		layoutRestorePurchase=(RelativeLayout)view.findViewById(R.id.layoutRestorePurchase);
		layoutAutoPlayNext=(RelativeLayout)view.findViewById(R.id.layoutAutoPlayNext);

		switchAutoPlayNext=(SwitchCompat)view.findViewById(R.id.switchAutoPlayNext);
		switchBackgroundPlay=(SwitchCompat)view.findViewById(R.id.switchBackgroundPlay);
		switchAutoRecyclePlay=(SwitchCompat)view.findViewById(R.id.switchAutoRecyclePlay);

		spinnerWordSentReadingTimes=(Spinner)view.findViewById(R.id.spinnerWordSentReadingTimes);
		spinnerUnitReadingTimes=(Spinner)view.findViewById(R.id.spinnerUnitReadingTimes);
		spinnerReadAllTimeDelay=(Spinner)view.findViewById(R.id.spinnerReadAllTimeDelay);

		segmentTransLanguage=(SegmentedRadioGroup)view.findViewById(R.id.segmentTransLanguage);
		segmentFontSize=(SegmentedRadioGroup)view.findViewById(R.id.segmentFontSize);

		btnDone=(Button)view.findViewById(R.id.btnDone);
		btnCancel=(Button)view.findViewById(R.id.btnCancel);
		btnClearTemporaryFile=(Button)view.findViewById(R.id.btnClearTemporaryFile);
		btnPurchase=(Button)view.findViewById(R.id.btnPurchase);
		btnRestorePurchase=(Button)view.findViewById(R.id.btnRestorePurchase);
	}

	private void setListeners() {
		btnDone.setOnClickListener(clickDone);
		btnCancel.setOnClickListener(clickCancel);
		btnClearTemporaryFile.setOnClickListener(clickClearTemporaryFile);
		switchAutoPlayNext.setOnCheckedChangeListener(changeAutoPlayNext);
		switchBackgroundPlay.setOnCheckedChangeListener(changeBackgroundPlay);
		switchAutoRecyclePlay.setOnCheckedChangeListener(changeAutoRecyclePlay);
		segmentFontSize.setOnCheckedChangeListener(changeFontSize);
		segmentTransLanguage.setOnCheckedChangeListener(changeTransLanguage);
		btnPurchase.setOnClickListener(clickPurchase);
		btnRestorePurchase.setOnClickListener(clickRestorePurchase);
		spinnerWordSentReadingTimes.setOnItemSelectedListener(changeWordSentReadingTimes);
		spinnerUnitReadingTimes.setOnItemSelectedListener(changeUnitReadingTimes);
		spinnerReadAllTimeDelay.setOnItemSelectedListener(changeReadAllTimeDelay);
	}

	private RadioGroup.OnCheckedChangeListener changeFontSize=new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any id other than the two larger buttons, including fontNormal, stores code 0.
			int iFontSize=0;

			if (checkedId==R.id.fontBiggest)
				iFontSize=2;
			else if (checkedId==R.id.fontBigger)
				iFontSize=1;

			// Each handler uses the same pattern: write the value to "AppPrefsFile" in private
			// mode (0), apply it asynchronously, then update the matching Utilities field so the
			// rest of the app sees the change at once.
			SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
			settings.putInt("FontSize", iFontSize);
			settings.apply();

			Utilities.m_iFontSize=iFontSize;
		}
	};

	private CompoundButton.OnCheckedChangeListener changeBackgroundPlay=new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
			settings.putBoolean("BackgroundPlay", isChecked);
			settings.apply();

			Utilities.m_bBackgroundPlay=isChecked;
		}
	};

	private CompoundButton.OnCheckedChangeListener changeAutoRecyclePlay=new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
			settings.putBoolean("AutoRecyclePlay", isChecked);
			settings.apply();

			Utilities.m_bAutoRecyclePlay=isChecked;

			// Turning auto-recycle on hides the auto-play-next row and turning it off shows it
			// again. The auto-play-next value itself is left unchanged.
			if (isChecked)
				layoutAutoPlayNext.setVisibility(View.GONE);
			else
				layoutAutoPlayNext.setVisibility(View.VISIBLE);
		}
	};

	private CompoundButton.OnCheckedChangeListener changeAutoPlayNext=new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
			settings.putBoolean("AutoPlayNext", isChecked);
			settings.apply();

			Utilities.m_bAutoPlayNext=isChecked;
		}
	};

	private AdapterView.OnItemSelectedListener changeWordSentReadingTimes=new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
			// Converts a zero-based position to a count, for example position 0 stores 1 reading
			// and position 9 stores 10.
			int iWordSentReadingTimes=position+1;

			SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
			settings.putInt("WordSentReadingTimes", iWordSentReadingTimes);
			settings.apply();

			Utilities.m_iWordSentReadingTimes=iWordSentReadingTimes;
		}

		@Override
		public void onNothingSelected(AdapterView parent) {}
	};

	private AdapterView.OnItemSelectedListener changeUnitReadingTimes=new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
			int iUnitReadingTimes=position+1;

			SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
			settings.putInt("UnitReadingTimes", iUnitReadingTimes);
			settings.apply();

			Utilities.m_iUnitReadingTimes=iUnitReadingTimes;
		}

		@Override
		public void onNothingSelected(AdapterView parent) {}
	};

	private AdapterView.OnItemSelectedListener changeReadAllTimeDelay=new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
			long readAllTimeDelay=0;
			// Position 0 is the half-second entry, so it stores 500 ms. Every other position p
			// stores p seconds, for example position 4 stores 4000 ms.
			if (position==0)
				readAllTimeDelay=500;
			else
				readAllTimeDelay=position*1000L;

			SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
			settings.putLong("ReadAllTimeDelay", readAllTimeDelay);
			settings.apply();

			Utilities.m_readAllTimeDelay=readAllTimeDelay;
		}

		@Override
		public void onNothingSelected(AdapterView parent) {}
	};


	private RadioGroup.OnCheckedChangeListener changeTransLanguage=new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only Simplified Chinese stores code 3; every other checked id stores 2, the code
			// that onCreateView maps to Traditional Chinese.
			int iTransLanguage=2;

			if (checkedId==R.id.btnSimplifiedChinese)
				iTransLanguage=3;
			else
				iTransLanguage=2;

			SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
			settings.putInt("TransLanguage", iTransLanguage);
			settings.apply();

			Utilities.m_iTransLanguage=iTransLanguage;
		}
	};

	/**
	 * Done only reports "1" to the host. The settings are already saved by the individual
	 * handlers, and closing the fragment is left to the host.
	 */
	private View.OnClickListener clickDone=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			((DataPassListener)saveActivity).passData("SettingFragment","","DONE_SETTING","1", null);
		}
	};

	/**
	 * Cancel reports "0" but does not undo anything, because every change was saved as it was
	 * made.
	 */
	private View.OnClickListener clickCancel=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			((DataPassListener)saveActivity).passData("SettingFragment","","DONE_SETTING","0", null);
		}
	};

	private View.OnClickListener clickClearTemporaryFile=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Empties the "images" folder under the app's external data directory. Only plain
			// files directly inside it are deleted; subfolders and their contents stay.
			String sImageFileDir = FileLib.getExternalDataFileDir(saveActivity);
			sImageFileDir+="/images";
			File f = new File(sImageFileDir);
			File[] flist = f.listFiles();
			// The images folder may not exist yet
			if (flist != null) {
				for (File inFile : flist) {
					// The result of delete is ignored, so the confirmation toast is shown even if
					// some files could not be removed.
					if (inFile.isFile()) inFile.delete();
				}
			}
			Toast t=Toast.makeText(saveActivity,R.string.ClearTemporaryFileDoneKey,Toast.LENGTH_SHORT);
			t.show();
		}
	};

	/**
	 * The purchase flow runs in the host, which receives the "BUY_PRO_VERSION" action.
	 */
	private View.OnClickListener clickPurchase=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			((DataPassListener)saveActivity).passData("SettingFragment","","BUY_PRO_VERSION","1", null);
		}
	};

	/**
	 * Restoring purchases is forwarded to the host as "RESTORE_PURCHASE"; after that the host can
	 * send "REFRESH_VIEW" back to this fragment.
	 */
	private View.OnClickListener clickRestorePurchase=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			((DataPassListener)saveActivity).passData("SettingFragment","","RESTORE_PURCHASE" ,"0", null);
		}
	};

	@Override
	public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
		// Every action other than "REFRESH_VIEW" (compared case-insensitively) is ignored. The
		// refresh only hides the purchase rows and never shows them again.
		if(action.equalsIgnoreCase("REFRESH_VIEW")) {
			// Hide purchase buttons after bought full version
			if (Utilities.m_bIsFullVersion) {
				layoutPurchase.setVisibility(View.GONE);
				layoutRestorePurchase.setVisibility(View.GONE);
			}
		}
	}
}
