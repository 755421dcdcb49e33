/*
 * Adds a user word or edits an existing one, each with a translation, an example sentence and that
 * sentence's translation. The NewWord argument picks the mode: 1 shows the add titles with empty
 * fields, while 0 loads the named word from the user database and locks the word field. Done
 * checks that a word and a translation are present, derives a part-of-speech list from
 * abbreviations in the translation, and then adds or updates the record. A result of 0 sends code
 * 1 to the caller's ResultReceiver and dismisses; any other result shows a toast. Tablets get a
 * fixed, centred window size on resume and after configuration changes.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.WordData;

public class EditWordDialogFragment extends DialogFragment implements View.OnClickListener { 

	int iDisplayLanguage; 
	int iPhoneScreenType; 
	
	TextView labelTitle;
	TextView labelWordPrompt;
	EditText textWord;
	EditText textTranslation;
	EditText textExample;
	EditText textExampleTranslation;
	
    Button btnCancel; 
    Button btnDone;
    
    Activity saveActivity = null;
    
    /**
     * Stays 1 (add mode) only when no arguments are passed; with a bundle that lacks NewWord,
     * getInt returns 0 and the dialog opens in edit mode.
     */
    int m_iNewWord = 1;
    
    ResultReceiver resultReceiver = null;
    
	String dialog_title;
	int m_iContentSource;
	float m_ViewWidth;
	float m_ViewHeight;
	int m_webViewWidth;
	int m_webViewHeight;
	WebView webView;
	
	
	public static EditWordDialogFragment newInstance() {
		EditWordDialogFragment f = new EditWordDialogFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		
		View v;
		if(XYWordUtilities.isPad) {
			v = inflater.inflate(R.layout.edit_word_dialog_tablet, container, false);
		}else {
			v = inflater.inflate(R.layout.edit_word_dialog, container, false);
		}

        // Must come before the dialog's content view is set, which the fragment does only after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
		// Only phones colour the status bar. The platform setStatusBarColor call exists from API
		// 21, so the check is for 21.
		if ((!XYWordUtilities.isPad) && (Build.VERSION.SDK_INT >= 21)) {
			getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity,R.color.top_bar_background));
		}		
			

		String sWord = "";
		Bundle bundle = getArguments();
        if(bundle != null) {
        	m_iNewWord = bundle.getInt("NewWord");
        	// The word to load is read only in edit mode; in add mode sWord stays "" and no lookup
        	// happens.
        	if(m_iNewWord == 0) {
        		sWord = bundle.getString("Word");
        	}
        	resultReceiver = bundle.getParcelable("Receiver");
        }
        	
		
		labelTitle  =  (TextView)v.findViewById(R.id.labelTitle);
		labelWordPrompt  =  (TextView)v.findViewById(R.id.labelWordPrompt);
		
		textWord  =  (EditText)v.findViewById(R.id.textWord);
		textTranslation  =  (EditText)v.findViewById(R.id.textTranslation);
		
		textExample  =  (EditText)v.findViewById(R.id.textExample);
		textExampleTranslation = (EditText)v.findViewById(R.id.textExampleTranslation);
		
		
		btnCancel = (Button)v.findViewById(R.id.btnCancel);
		btnDone = (Button)v.findViewById(R.id.btnDone);
		
		setListeners();

		if(m_iNewWord == 1) {
			labelTitle.setText(saveActivity.getString(R.string.AddNewWordKey));
			labelWordPrompt.setText(saveActivity.getString(R.string.WordToAddKey));
		}else {
			labelTitle.setText(saveActivity.getString(R.string.EditWordKey));
			labelWordPrompt.setText(saveActivity.getString(R.string.WordToEditKey));
			
			// The lookup is by word text; a result of -1 leaves every field empty and the word
			// field still editable.
			if(sWord.length() > 0) {
				WordData word_data = null;
				word_data = new WordData();
				UserDataAccess udadb = new UserDataAccess(saveActivity);
				int iRet =  udadb.readUserWordData(sWord, word_data);
				if(iRet != -1) {
					textWord.setText(word_data.get_sWord());
					// The shown word is the key passed to updateUserWordData on Done, so disabling
					// the field stops an edit from updating a different word.
					textWord.setEnabled(false);
					
					textTranslation.setText(word_data.get_sTranslation());
					
					textExample.setText(word_data.get_sExample());
					textExampleTranslation.setText(word_data.get_sExampleTranslation());
				}
			}
		}
				
		
		return v;
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!XYWordUtilities.isPad){
			// Phones get a full-screen black theme; tablets keep the dialog style and are sized in
			// setDialogSize.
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
     * Tablet-only: 410dp wide, and the screen height in dp minus 40, capped at 640, so a
     * 700dp-tall screen gives 640dp and a 500dp one gives 460dp.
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
				window.setLayout(OtekLib.convDpToPx(saveActivity, 410.0F), OtekLib.convDpToPx(saveActivity, iDlgHeight));
				window.setGravity(Gravity.CENTER);
			}	
		}
    }
    
	@Override public void onResume() {

		super.onResume();
		// Applied here, once the dialog window exists; onConfigurationChanged repeats it after a
		// rotation.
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

	 private View.OnClickListener clickDone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// The checks run in order and stop at the first error, so only one message is shown in
			// the toast.
			String sErrorMsg = "";
			String sWord;
			String sTranslation;
			String sExample;
			String sExampleTrans;
			
			sErrorMsg = "";
			sTranslation = "";
			sExample = "";
			sExampleTrans = "";
			
			// The word is trimmed, but the translation is checked and stored as typed, without
			// trimming.
			sWord = textWord.getText().toString();
			sWord = sWord.trim();
			if(sWord.length() <= 0) {
				sErrorMsg = saveActivity.getString(R.string.MustHaveWordKey);
			}
			
			if(sErrorMsg.length() <= 0) {
				sTranslation = textTranslation.getText().toString();
				if(sTranslation.length() <= 0) {
					sErrorMsg = saveActivity.getString(R.string.MustHaveTranslationKey);
				}
			}
			
			if(sErrorMsg.length() <= 0) {
				// The example translation is read only when an example exists; otherwise both are
				// stored as "".
				sExample = textExample.getText().toString();
				if(sExample.length() > 0) {
					sExampleTrans = textExampleTranslation.getText().toString();
				}
			}
			
			if(sErrorMsg.length() > 0) {
				Toast toast = Toast.makeText(saveActivity, sErrorMsg, Toast.LENGTH_LONG);
				toast.show();
			}else {
				// Code 1 is added for "n.", then 3 for any of "v.", "vi." or "vt.", then 2 for
				// "a." or "adj.". Codes are joined by ";" and each appears at most once, and "1"
				// is used when nothing matches. Matching is a plain substring search, so "n. book;
				// vt. reserve" gives "1;3", and "n." also matches at the end of words such as
				// "in.".
				String sPOSList = "";
				
				if(sTranslation.indexOf("n.") >= 0) {
					if(sPOSList.length() > 0) {
						sPOSList += ";";
					}
					sPOSList += "1";
				}
							
				
				if(sTranslation.indexOf("v.") >= 0) {
					if(sPOSList.length() > 0) sPOSList += ";";
					sPOSList += "3";
				}else if(sTranslation.indexOf("vi.") >= 0) {
					if(sPOSList.length() > 0)  sPOSList += ";";
					sPOSList += "3";
				}else if(sTranslation.indexOf("vt.") >= 0) {
					if(sPOSList.length() > 0) sPOSList += ";";
					sPOSList += "3";
				}
				
				if(sTranslation.indexOf("a.") >= 0) {
					if(sPOSList.length() > 0) sPOSList += ";";
					sPOSList += "2";
				}else if(sTranslation.indexOf("adj.") >= 0) {
					if(sPOSList.length() > 0)  sPOSList += ";";
					sPOSList += "2";
				}

				if(sPOSList.length() <= 0) {
					sPOSList += "1";
				}
				
				UserDataAccess udadb = new UserDataAccess(saveActivity);
				
				int iRet = 0;
				// Only a return of 0 closes the dialog; any other value keeps the entered text on
				// screen and shows a toast instead.
				if(m_iNewWord == 1) {
					iRet = udadb.addUserWordData(sWord, sTranslation, sExample, sExampleTrans, sPOSList);
				}else {
					iRet = udadb.updateUserWordData(sWord, sTranslation, sExample, sExampleTrans, sPOSList);
				}
				
				if(iRet == 0) {
	                if(resultReceiver != null) {
		            	Bundle b = new Bundle();
		            	// Result code 1 with an empty bundle is the only signal the caller gets
		            	// that the word list changed.
		            	resultReceiver.send(1, b);
	                }
	                
    	        	getDialog().dismiss();
				}else {
					Toast toast = Toast.makeText(saveActivity, saveActivity.getString(R.string.CanNotAddThisWordKey), Toast.LENGTH_LONG);
					toast.show();
				}
				
			}
         }
	 };
	 

	/**
	 * Hides the keyboard through whichever of the four fields holds focus; with none focused it
	 * does nothing.
	 */
	private void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(textWord.isFocused())
			imm.hideSoftInputFromWindow(textWord.getWindowToken(), 0);
		
		if(textTranslation.isFocused())
			imm.hideSoftInputFromWindow(textTranslation.getWindowToken(), 0);
		
		if(textExample.isFocused())
			imm.hideSoftInputFromWindow(textExample.getWindowToken(), 0);
		
		if(textExampleTranslation.isFocused())
			imm.hideSoftInputFromWindow(textExampleTranslation.getWindowToken(), 0);
	}


}
