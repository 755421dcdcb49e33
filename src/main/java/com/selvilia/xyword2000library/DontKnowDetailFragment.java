/*
 * Dialog listing the words whose numbers arrive in the arguments, with each row showing whether
 * that word is in the current bookmark, plus buttons to bookmark or unbookmark all of them.
 * onCreateView reads WordNumbers and DataType, styles the title bar for phone or tablet, chooses a
 * row width in dp and calls setListContent. setListContent loads the words into m_arrayWrongWord,
 * builds one map per word and installs a new adapter. Both bulk buttons change the bookmark table
 * through UserDataAccess and then rebuild the list so the bookmark flags refresh. On phones
 * onCreate applies a full-screen theme; on tablets setDialogSize resizes the window on resume and
 * after configuration changes.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.list.DontKnowDetailListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DontKnowDetailFragment extends DialogFragment implements OnClickListener {

	Button btnBack, btnAllBookmark, btnRemoveBookmark;
    ListView myListView;
    int m_iMainLayoutWidth;
    /**
     * Fixed width in dp for tablets. It sets both the list row width and the tablet dialog width.
     */
    final int kMainViewWidth_Tablet = 560;
	boolean m_bShowWaiting = false;
	int m_iDataType = 1;
    int m_ViewWidth = 0;
	String	m_sWordNumbers = "";
	/**
	 * Kept final and reused; setListContent clears it before each rebuild.
	 */
	final ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	/**
	 * Filled by readWordsByWordNumbers. Row positions from the list index straight into it because
	 * rows are built in the same order.
	 */
	List<WordData> m_arrayWrongWord = new ArrayList<WordData>();

	private DontKnowDetailListAdapter listItemAdapter = null;
	
	public static DontKnowDetailFragment newInstance() {
		DontKnowDetailFragment f = new DontKnowDetailFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dontknow_detail,
				container, false);
		
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Phones on Lollipop or later draw the status bar background in the top bar colour.
        // saveActivity is already set because onAttach runs before onCreateView.
        if (!XYWordUtilities.isPad) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
            }
        }
        
		Bundle bundle = getArguments();
		if (bundle != null) {
			m_sWordNumbers = bundle.getString("WordNumbers");
			// getInt returns 0 for a missing key, so arguments without DataType replace the
			// default of 1 with 0.
			m_iDataType = bundle.getInt("DataType");
		}

        TextView labelTitle = (TextView) v.findViewById(R.id.txtTitle);
        OtekLib myLib = new OtekLib(getActivity());
        String sTitle = getString(R.string.WrongAnswerWordKey);
        labelTitle.setText(sTitle);
        btnBack = (Button) v.findViewById(R.id.btnBack);
        btnAllBookmark = (Button) v.findViewById(R.id.btnAllBookmark);
        btnRemoveBookmark = (Button) v.findViewById(R.id.btnRemoveBookmark);

        if (XYWordUtilities.isPad) {
            RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layoutNavigationBar);
            layout.setBackground(getResources().getDrawable(R.drawable.navibar_bkground_ipad_ios7));
            labelTitle.setTextAppearance(saveActivity, R.style.NavigationBarTitleTextTablet);
            btnBack.setBackground(getResources().getDrawable(R.drawable.back_ipad_selector));
        }

        setListeners();
        
        myListView = (ListView)v.findViewById(R.id.myListView);
        myListView.setOnItemClickListener(listItemClicked);
		
		Point screenSize = OtekLib.getScreenSizeInDp(getActivity());
		// On phones the width is the full screen width in dp; on tablets it is the fixed 560 dp.
		if (!XYWordUtilities.isPad)
		// The height is not used, because we will set the data to fill the list vertically.
			m_iMainLayoutWidth = screenSize.x;
		else
		// The height is not used, because we will set the data to fill the list vertically.
			m_iMainLayoutWidth = kMainViewWidth_Tablet;

		setListContent(m_iDataType, m_sWordNumbers);
        
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only phones get the full-screen Theme_Black; tablets keep the dialog style and are sized
		// in setDialogSize.
		if (!XYWordUtilities.isPad) 
			setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
	}

    Activity saveActivity = null;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = (Activity) activity;
    }
    
    private void setListeners()
    {
		btnBack.setOnClickListener(clickBack);
		btnAllBookmark.setOnClickListener(clickAllBookmark);
		btnRemoveBookmark.setOnClickListener(clickRemoveBookmark);
    }

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	private OnClickListener clickBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getDialog().dismiss();
		}
	};

    private OnClickListener clickAllBookmark = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WordData wordData;

            UserDataAccess user_ds = new UserDataAccess(saveActivity);
            for (int index=0; index<m_arrayWrongWord.size(); index++) {
                wordData = m_arrayWrongWord.get(index);
                // In the non-full version with a positive start ID, words at or above that
                // subgroup are skipped. For example, with a start of 5, a subgroup 7 word is
                // skipped and a subgroup 4 word is bookmarked.
                if (!XYWordUtilities.m_bIsFullVersion && (XYWordUtilities.m_iStartDisabledSubgroupID > 0) && (wordData.get_iSubGroup() >= XYWordUtilities.m_iStartDisabledSubgroupID))
                    continue;
                // A returned row above 0 counts as already bookmarked, so only missing words are
                // added and no duplicates are created.
                int iRow = user_ds.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber());
                boolean bWordInBookmark = (iRow > 0);
                if (bWordInBookmark == false) {
                    String sTranslation = wordData.get_sTranslation();
                    // The stored translation is first passed through removeTextInParenthesis,
                    // while the list row shows the untrimmed translation.
                    sTranslation = XYWordUtilities.removeTextInParenthesis(saveActivity, sTranslation, 12);
                    user_ds.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), sTranslation, wordData.get_iWordNumber());
                }
            }

            // Rebuilding the list rereads the bookmark table so each row's bookmark flag shows the
            // new state.
            setListContent(m_iDataType, m_sWordNumbers);
        }
    };
    
    private OnClickListener clickRemoveBookmark = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WordData wordData;

            UserDataAccess user_ds = new UserDataAccess(saveActivity);
            // Unlike the add loop, there is no subgroup check here, so every listed word that is
            // bookmarked gets removed.
            for (int index=0; index<m_arrayWrongWord.size(); index++) {
                wordData = m_arrayWrongWord.get(index);
                int iRow = user_ds.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber());
                boolean bWordInBookmark = (iRow > 0);

                if (bWordInBookmark == true)
                    user_ds.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber());
            }

            setListContent(m_iDataType, m_sWordNumbers);
        }
    };
    
	/**
	 * Tablet only. The width is m_iMainLayoutWidth in dp converted to pixels. The height is the
	 * screen's pixel height minus 40 dp: for example, if 40 dp converts to 80 px, a 1600 px tall
	 * screen gives 1520 px.
	 */
	private void setDialogSize()
	{
		if (XYWordUtilities.isPad)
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
	        	int dialogWidth = m_iMainLayoutWidth;
	        	int dialogHeight = size.y - OtekLib.convDpToPx(saveActivity, 40);
	            // dialogWidth is still in dp and is converted here, whereas dialogHeight is
	            // already in pixels.
	            window.setLayout(OtekLib.convDpToPx(saveActivity, dialogWidth),dialogHeight);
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
	
	@Override
	public void onStop () {
		// Stops any word audio that is playing when the dialog leaves the screen.
		XYWordUtilities.stopAudio();
        super.onStop();
	}
	
	@Override
	public void onDestroy () {
	    super.onDestroy();
	}

	private void setListContent(int iDataType, String sWordNumbers) {

		// An empty number string leaves the list and the adapter as they were.
		if (sWordNumbers.length() > 0) {
	        listItems.clear();

        	OtekLib myLib = new OtekLib(saveActivity);
    		XYWordDataAccess ds = new XYWordDataAccess(getActivity());

    		  Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
    		  ds.readWordsByWordNumbers(sWordNumbers, m_arrayWrongWord);
    		  for(int index=0;index<m_arrayWrongWord.size();index++) {
    			  WordData wordData = m_arrayWrongWord.get(index);

    				// A new UserDataAccess is created for each word, so the bookmark lookup cost
    				// grows with the number of words.
    				UserDataAccess user_ds = new UserDataAccess(saveActivity);
    				int iRow = user_ds.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), wordData.get_sWord(), wordData.get_iWordNumber());
    				boolean isInBookmark = (iRow > 0);

    				Map<String, Object> item2 = new HashMap<String, Object>();
    				item2.put("Title", wordData.get_sWord());
    				item2.put("Translation", wordData.get_sTranslation());
    				// The bookmark state is stored as 1 or 0 for the adapter's btnBookmark column.
    				item2.put("btnBookmark", isInBookmark ? 1 : 0);
    				item2.put("WordNumber", wordData.get_iWordNumber());
    		    	item2.put("SubgroupID", wordData.get_iSubGroup());
    				listItems.add(item2);
    		  }

    		  final float scale = saveActivity.getResources().getDisplayMetrics().density;
    	
    			int iListRowLayout_ResourceId = R.layout.dontknow_list_word;
    			
    			int iTableRowWidthDp = m_iMainLayoutWidth;
    			int iTableRowHeightPx = saveActivity.getResources().getDimensionPixelSize(R.dimen.DontKnowDetailTableRowHeight);
    			// Converts the row height from pixels to dp by dividing by density and truncating;
    			// for example, 96 px at density 2.0 gives 48 dp.
    			int iTableRowHeightDp = (int) (iTableRowHeightPx / scale);
    			// The word column is 40 dp narrower than the row, and the translation column uses
    			// the full row width.
    			int iWordViewWidthDp = iTableRowWidthDp +  0 - 40;
    			int iTransViewWidthDp = iTableRowWidthDp +  0 ;
    		    Point originalThumbnailImageSize = myLib.getImageSize(saveActivity, R.drawable.dontknowword_rowbkground);
    			// Ratio of the background image's height, as reported by getImageSize, to the row
    			// height in dp. For example, an image 96 tall in a 48 dp row gives 2.0.
    			float fLogoScaleFactor_Bkground = originalThumbnailImageSize.y / ((float) iTableRowHeightDp);

    			// A new adapter is built on every call. It receives the normal and selected row
    			// backgrounds and the disabled-subgroup start ID along with the column sizes.
    			listItemAdapter = new DontKnowDetailListAdapter(saveActivity, listItems, iListRowLayout_ResourceId,
    					new String[] { "Title", "Translation", "btnBookmark","WordNumber","SubgroupID"},
    					new int[] { R.id.Title, R.id.Translation, R.id.btnBookmark,R.id.WordNumber },
    					iTableRowWidthDp, iTableRowHeightDp, iWordViewWidthDp, iTransViewWidthDp, R.drawable.dontknowword_rowbkground, R.drawable.dontknowword_rowbkground_selected, fLogoScaleFactor_Bkground,2, XYWordUtilities.m_iStartDisabledSubgroupID);
    			
    			myListView.setAdapter(listItemAdapter);
    			  
    	  		// A divider height of 0 places the rows edge to edge.
    	  		myListView.setDividerHeight(0);   
    	 } 
	}
	
    /**
     * Writes the voice data for sVoiceID into the same fixed file name on every call, then returns
     * 1 if XYWordUtilities.setVoiceFile accepts that file and 0 otherwise.
     */
    private int readAndSetDictVoiceData(String sVoiceID, int iAudioType) {

		XYWordDataAccess ds = new XYWordDataAccess(saveActivity);
		String sVoiceFileName = "word_audio_file.mp3";
		ds.getVoiceData(sVoiceID, iAudioType, sVoiceFileName);
		boolean bVoice = XYWordUtilities.setVoiceFile(saveActivity, sVoiceFileName);
		if (bVoice) return 1; else return 0;
    }
	
    /**
     * Stops audio and highlights the tapped row. arg2 is the row position, which matches the index
     * in m_arrayWrongWord because the rows were built in that order.
     */
    OnItemClickListener listItemClicked = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			XYWordUtilities.stopAudio();
			WordData selectedWordData = m_arrayWrongWord.get(arg2);
			listItemAdapter.setSelectedPosition(arg2);
		}
    };
    
    private void doBookmark() {
    	
    }
}
