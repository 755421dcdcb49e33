/*
 * Shows a narrow, left-aligned dialog that does not dim the screen and lists app-info entries:
 * about, how to use, rate, and optionally buy and restore. setLessonList4 builds two lists in
 * step: items holds the row titles and m_arrayFunction holds a function code for each row. A click
 * looks up the row's code. Codes above 2 start an action, either opening the store page or passing
 * a request to the host activity. Codes 1 and 2 store the row in shared preferences and notify the
 * handler given to newInstance. onAttach must run before onCreateView, because the list building
 * and the click handling use saveActivity.
 */
package com.selvilia.oteklibrary2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppinfoListDialogFragment extends DialogFragment {  	
	ListView lessonListView;

	Button btnVowel;
	Button btnConsonant;
	Button btnComplex;
	LinearLayout layoutDialog;
	FragmentManager fragmentManager;
	FragmentTransaction transaction;
	Handler detailHandler;
	/**
	 * Zero hides the purchase rows, any other value adds the Buy row, and exactly 1 also adds
	 * Restore; it must be set before onCreateView, where setLessonList4 reads it.
	 */
	int m_iShowLessonList = 0;
    int m_iCurSelectedRow = 0;
    public int m_iSupportPurchaseFullVersion = 0;
	/**
	 * Row titles for the SimpleAdapter; index i here and in m_arrayFunction describe the same row.
	 */
	final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Function code per row (1 about, 2 how to use, 5 rate, 6 buy, 7 restore), which onItemClick
	 * branches on.
	 */
	List<Integer> m_arrayFunction = new ArrayList<Integer>(); 
	
	Activity saveActivity = null;
	
	/**
	 * The row goes into the arguments bundle, but the handler is kept only in a field; sending a
	 * message is guarded by a null check in case it is absent.
	 */
	static AppinfoListDialogFragment newInstance(int iSelectedRow, Handler aHandler) {
		AppinfoListDialogFragment f = new AppinfoListDialogFragment();
		Bundle args = new Bundle();
        args.putInt("SelectedRow", iSelectedRow);
        f.setArguments(args);
        f.detailHandler = aHandler;

        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This value is replaced in onCreateView by the stored last-topic index.
        m_iCurSelectedRow = getArguments().getInt("SelectedRow");
    	setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);     	
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the dialog layout.
        View v =  inflater.inflate(R.layout.appinfo_list_dialog, container, false);

        // Width 150 is in pixels; clearing FLAG_NOT_TOUCH_MODAL sends outside touches to this
        // dialog so that setCanceledOnTouchOutside can close it.
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.gravity = Gravity.LEFT;
        wmlp.width = 150;        
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getDialog().getWindow().setAttributes(wmlp); 
        getDialog().setCanceledOnTouchOutside(true); 

        lessonListView = (ListView) v.findViewById(R.id.LessonList);
        lessonListView.setOnItemClickListener(lessonItemClicked);
        
        layoutDialog = (LinearLayout) v.findViewById(R.id.LessonListPanel);       
        
        setLessonList4();
        
        // A missing key gives -1 and no highlight; only rows with codes 1 and 2 (positions 0 and
        // 1) are ever stored, so a stored 4 becomes -1.
        m_iCurSelectedRow = getActivity().getSharedPreferences("TranswhizPrefsFile", 0).getInt("LastHelpTopicIndex", -1);
        if (m_iCurSelectedRow >= 3)
        	m_iCurSelectedRow = -1;  //Last Help Topic index is invalid
        if (m_iCurSelectedRow >= 0)
        	this.setLessonListSelection(m_iCurSelectedRow);   
        
        return v;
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
    
    AdapterView.OnItemClickListener lessonItemClicked = new AdapterView.OnItemClickListener() {   
    	  @Override
    	  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {       
    	    // Remembered so that a later setLessonListSelection or a delayed runnable uses this
    	    // row.
    	    m_iCurSelectedRow = position;
    	    view.setSelected(true);
    	    
    	    int iSelectedFunction = m_arrayFunction.get(position);
    	    if (iSelectedFunction > 2) {
    	    	switch (iSelectedFunction) {
    	    	case 5:
    	    		//Rate App
					goRateApp();
					break;
    	    	case 6:
    	    		//Buy Pro version
    	    		((DataPassListener) saveActivity).passData("AppInfoFragment", "", "BUY_PRO_VERSION", "1", null);
    	    		break;
    	    	case 7:
    	    		//Restore Purchase
    	    		((DataPassListener) saveActivity).passData("AppInfoFragment", "", "RESTORE_PURCHASE", "1", null);
    	    		break;
    	    	}    	    	
    	    } else {
    	    	// Only the about and how-to-use rows persist their index, which onCreateView reads
    	    	// back to highlight the last topic.
    	    	SharedPreferences settings = saveActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
    	        SharedPreferences.Editor editor = settings.edit();
    	        editor.putInt("LastHelpTopicIndex", m_iCurSelectedRow);
    	        editor.commit();  	    	
    			if (position == 0 || position == 1) {
	    			Message m = new Message();
	    	        // Handler contract: what 1 means a help topic, and arg1 is the row position (0
	    	        // about, 1 how to use).
	    	        m.what = 1;	
	    	        m.arg1 = position;
	    	        if (detailHandler != null)
	    	        	detailHandler.sendMessage(m);    			
    			}
    	    }
    	    
    	    // Every click, whether action or topic, closes the dialog.
    	    dismiss();
    	  }
    	};    	
	
	private void goRateApp() {
	    String sPackageName = saveActivity.getPackageName();
	    // Opens the store's details page for this app's own package through ACTION_VIEW.
	    Uri marketUri = Uri.parse("market://details?id="+ sPackageName);
	    startActivity(new Intent(Intent.ACTION_VIEW, marketUri)); 
	}
    
	private void setLessonList4() {
		items.clear();
		m_arrayFunction.clear();

		Map<String,Object> item = new HashMap<String,Object>();
		item.put("AppinfoItemTitle", saveActivity.getResources().getString(R.string.about));
		items.add(item);
		m_arrayFunction.add(1);	
			
		item = new HashMap<String,Object>();
		item.put("AppinfoItemTitle", saveActivity.getResources().getString(R.string.howtouse));
		items.add(item);
		m_arrayFunction.add(2);	

		item = new HashMap<String,Object>();
		item.put("AppinfoItemTitle", saveActivity.getResources().getString(R.string.RateAppKey)); 
		items.add(item);
		m_arrayFunction.add(5);	
		
		// Rows are appended in a fixed order, so about, how to use and rate always sit at
		// positions 0 to 2, and buy and restore follow when enabled.
		if (m_iSupportPurchaseFullVersion != 0) {
			item = new HashMap<String,Object>();
			item.put("AppinfoItemTitle", saveActivity.getResources().getString(R.string.PurchaseTopicKey)); 
			items.add(item);
			m_arrayFunction.add(6);	
			if (m_iSupportPurchaseFullVersion == 1) {
				item = new HashMap<String,Object>();
				item.put("AppinfoItemTitle", saveActivity.getResources().getString(R.string.RestorePurchaseKey)); 
				items.add(item);
				m_arrayFunction.add(7);	
			}
		}
		
		SimpleAdapter adapter = new SimpleAdapter(saveActivity,items, R.layout.appinfo_list_item, 
			                                      new String[]{"AppinfoItemTitle"}, 
			                                      new int[]{R.id.AppinfoItemTitle});
		lessonListView.setAdapter(adapter);       
	}
    
    /**
     * Reads m_iCurSelectedRow when it runs, not when it is posted, and scrolls that row to the top
     * of the list.
     */
    private Runnable delayedScrollToItem = new Runnable() {
		@Override
		public void run() {
	    	if (m_iCurSelectedRow >= 0) {		    		
	    		lessonListView.setSelection(m_iCurSelectedRow);
	    	}
		}
	};
	
	/**
	 * Marks the row only if it is currently on screen; with no children yet, nothing is marked.
	 */
	private Runnable delayedSelectLesson = new Runnable() {
		@Override
		public void run() {
	    	if (m_iCurSelectedRow >= 0) {
	    		int firstPosition = lessonListView.getFirstVisiblePosition() - lessonListView.getHeaderViewsCount(); // This is the same as child #0
	    		int wantedChild = m_iCurSelectedRow - firstPosition;
	    		// Say, first visible position is 8, you want position 10, wantedChild will now be 2
	    		// So that means your view is child #2 in the ViewGroup:
	    		if ((wantedChild >= 0) && (wantedChild < lessonListView.getChildCount())) {    	       
	    			View wantedView = lessonListView.getChildAt(wantedChild);
	    			wantedView.setSelected(true);
	    		}
	    	}				    			
		}		
		
	};		
	
	private void setLessonListSelection(final int iSelectedIndex) {
		// Indexes outside the built rows are ignored, including -1.
		if (iSelectedIndex >= 0 && iSelectedIndex < items.size()) {
			int iFirstVisiblePostion = lessonListView.getFirstVisiblePosition();
			int iLastVisiblePosition = lessonListView.getLastVisiblePosition();
			// getLastVisiblePosition is below getFirstVisiblePosition when the list has no
			// children yet, because it has not been laid out.
			if (iLastVisiblePosition < iFirstVisiblePostion) {
			    // The list has no valid visible range yet, so scroll and select after a delay
		    	Handler scrollHandler = new Handler();
				// The scroll at 900 ms runs before the select at 1300 ms, giving the list time to
				// lay out the scrolled rows before a child is looked up.
				scrollHandler.postDelayed(delayedScrollToItem, 900);
				
				Handler selectHandler = new Handler();
				selectHandler.postDelayed(delayedSelectLesson, 1300); 		
			} else {
				// Clears any earlier highlight among the visible children before marking the new
				// one.
				for (int i = 0; i <= iLastVisiblePosition - iFirstVisiblePostion; i++) {
					View view = lessonListView.getChildAt(i);						
					if (view.isSelected()) { 						
						view.setSelected(false);
					}	
				}			    			
				m_iCurSelectedRow = iSelectedIndex;  
				if (iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition) {
		    		// Adapter position to child index; for example, first visible 1 and index 2
		    		// gives child 1.
		    		View wantedView = lessonListView.getChildAt(iSelectedIndex - iFirstVisiblePostion);
		    		wantedView.setSelected(true);
	    		}
	    		else {
	    			// The target is off screen, so it is scrolled into view first and marked 400
	    			// ms later, once its child view exists.
	    			lessonListView.setSelection(iSelectedIndex);
	    			Handler selectHandler = new Handler();
					selectHandler.postDelayed(delayedSelectLesson, 400); 
	    		}
			}		
		}		
	}	 
}
