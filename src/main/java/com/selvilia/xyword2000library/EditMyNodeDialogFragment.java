/*
 * Edits the free-text note stored for one word in the user database. The caller passes the word
 * number, the word and a ResultReceiver as arguments. onCreateView loads any saved note into the
 * text field and keeps a copy of it. Done then either writes the trimmed text, asks before
 * replacing a saved note with an empty one, or just closes; after each write the receiver gets
 * code 1 with an empty bundle and the dialog is dismissed. The activity kept by onAttach is the
 * context for all database, resource and system-service calls, so those work only once the
 * fragment is attached.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.MyNoteData;

public class EditMyNodeDialogFragment extends DialogFragment implements View.OnClickListener { 

	int iDisplayLanguage; 
	
	
	TextView labelTitle;
	TextView labelWordPrompt;
	EditText textWord;
    Button btnCancel; 
    Button btnDone;
    Button btnClear;
    
    /**
     * Set in onAttach, which runs before onCreate and onCreateView, so it is non-null by the time
     * the view is built and the note is read.
     */
    Activity saveActivity = null;

    int m_iWordNumber = 0;
    String m_sWord = "";
    /**
     * The note as loaded from the database, or "" when none was found; Done checks it to tell
     * clearing an existing note apart from closing with nothing entered.
     */
    String m_sSaveMyNote ="";
    
    ResultReceiver resultReceiver = null;
    
	String dialog_title;
	int m_iContentSource;
	float m_ViewWidth;
	float m_ViewHeight;
	int m_webViewWidth;
	int m_webViewHeight;
	WebView webView;

	public static EditMyNodeDialogFragment newInstance() {
		EditMyNodeDialogFragment f = new EditMyNodeDialogFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		
		View v;
		if(XYWordUtilities.isPad) {
			v = inflater.inflate(R.layout.edit_mynote_dialog_tablet, container, false);
		}else {
			v = inflater.inflate(R.layout.edit_mynote_dialog, container, false);
		}

		
        // requestFeature must come before the dialog gets its content view, which the fragment
        // sets only after onCreateView returns, so this call cannot move to a later callback.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
		// setStatusBarColor is called on SDK 21 and up, since the platform method only exists from
		// API 21.
		if ((!XYWordUtilities.isPad) && (Build.VERSION.SDK_INT >= 21)) {
			getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity,R.color.top_bar_background));
		}		
			
		
		// Without arguments the defaults stay: word number 0, word "" and no receiver, so no
		// result is ever sent.
		Bundle bundle = getArguments();
        if(bundle != null) {
        	m_iWordNumber = bundle.getInt("WordNumber");
        	m_sWord = bundle.getString("Word");
        	resultReceiver = bundle.getParcelable("Receiver");
        }
        	
		
		labelTitle  =  (TextView)v.findViewById(R.id.labelTitle);
		labelWordPrompt  =  (TextView)v.findViewById(R.id.labelWordPrompt);

		textWord  =  (EditText)v.findViewById(R.id.textWord);
		
		
		btnCancel = (Button)v.findViewById(R.id.btnCancel);
		btnDone = (Button)v.findViewById(R.id.btnDone);
		btnClear = (Button)v.findViewById(R.id.btnClear);
		
		setListeners();
		
		MyNoteData mynotedata = new MyNoteData();
		UserDataAccess userdataaccess = new UserDataAccess(saveActivity, "MyDatas.sqlite");    
		// Any result other than -1 counts as a stored note; on -1 the field starts empty and
		// m_sSaveMyNote stays "".
		int ret = userdataaccess.readMyNoteData(m_iWordNumber, mynotedata);
		if(ret != -1){
			textWord.setText(mynotedata.sNote);
			m_sSaveMyNote=mynotedata.sNote;
		}
		
		return v;
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!XYWordUtilities.isPad){
			// Phones show the dialog full screen with a black theme; tablets keep the default
			// dialog style and get a fixed size in setDialogSize.
			setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
		}
	}

	@Override
	public void onAttach(Activity activity) {
	   super.onAttach(activity);
	   saveActivity    = activity;  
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
     * Only tablets are resized: the width is 610dp and the height is the screen height in dp minus
     * 40, capped at 640, so an 800dp-tall screen gives 640dp and a 600dp screen gives 560dp.
     */
    private void setDialogSize() {
		if (XYWordUtilities.isPad) {
		    
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager)saveActivity.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(metrics);
			
			Point outSize = new Point();
			display.getSize(outSize);

			Window window = getDialog().getWindow();
			if (window != null) {
				Point outSizeInDp = OtekLib.getScreenSizeInDp(saveActivity);
				int iDlgHeight = outSizeInDp.y - 40;
				if (iDlgHeight > 640) iDlgHeight = 640;
				window.setLayout(OtekLib.convDpToPx(saveActivity, 610), OtekLib.convDpToPx(saveActivity, iDlgHeight));
				window.setGravity(Gravity.CENTER);
			}	
		}
    }
    
	@Override public void onResume() {

		super.onResume();
		// Sizing runs here because the dialog window exists by this point; onConfigurationChanged
		// repeats it so a rotation recomputes the height.
		setDialogSize();
		
	}  
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
		setDialogSize();
	}
	
	private void setListeners() { 
		btnCancel.setOnClickListener(clickCancel);

		btnDone.setOnClickListener(clickDone);
		
		btnClear.setOnClickListener(clickClear);
		
	}

	@Override
	public void onClick(View v) { 
		
	}

	 private View.OnClickListener clickCancel = new View.OnClickListener() {
         @Override
         public void onClick(View v) { 
     		hideSoftKeyboard();
     		
        	getDialog().dismiss();
         }
	 };

	 /**
	  * Done trims the text first, so a note made only of spaces counts as empty.
	  */
	 private View.OnClickListener clickDone = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
			
 			String sNote = "";
 			sNote = textWord.getText().toString();
 			sNote = sNote.trim();

 			if (sNote.length() <= 0) {
 				// An empty entry over a saved note needs confirmation, since saving it erases the
 				// note. The positive button writes "" and notifies the receiver; the negative
 				// button does nothing and leaves the edit dialog open.
 				if(m_sSaveMyNote.trim().length()>0){
	 				String ss = getString(R.string.IfClearCurrentNoteKey);
	 				AlertDialog.Builder promptAsk = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
	 		        promptAsk.setMessage(ss);
	 		        promptAsk.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	 		            public void onClick(DialogInterface dialog,int i) {
	 		            	UserDataAccess userdataaccess = new UserDataAccess(saveActivity, "MyDatas.sqlite"); 
	 		            	userdataaccess.updateMyNoteData(m_iWordNumber, m_sWord, "");
	 		            	
	 		            	if(resultReceiver != null) {
    			            	Bundle b = new Bundle();
    			            	resultReceiver.send(1, b);
    			            }
	 			     		hideSoftKeyboard();
	 		 	        	getDialog().dismiss();
	 		            	}	 		           
	 		        });
	 		        promptAsk.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	 		            public void onClick(DialogInterface dialog,int i) {
	 		                }
	 		        });
	 		        promptAsk.show();
 				}else{
 		     		hideSoftKeyboard();
 		 	        	getDialog().dismiss();
 				}
 			}else{
	     	UserDataAccess userdataaccess = new UserDataAccess(saveActivity, "MyDatas.sqlite"); 
	     	// The note is stored under both the word number and the word. Result code 1 with an
	     	// empty bundle is the only signal the caller gets that the note changed.
	     	userdataaccess.updateMyNoteData(m_iWordNumber, m_sWord, sNote);
  
             if(resultReceiver != null) {
            	Bundle b = new Bundle();
            	resultReceiver.send(1, b);
             }
     		hideSoftKeyboard();
        	getDialog().dismiss();
 			}
         }
	 };
	 
	 private View.OnClickListener clickClear = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
        	 // Clear only empties the field; the stored note stays as it is until Done is pressed.
        	 textWord.setText("");
			}
	 };
	 

	/**
	 * Hides the keyboard only if textWord has focus, since it is the single input field here.
	 */
	private void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(textWord.isFocused())
			imm.hideSoftInputFromWindow(textWord.getWindowToken(), 0);
	}


}
