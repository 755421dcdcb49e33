/*
 * Shows either an about page or a help page from the app's assets in a WebView, switched by two
 * buttons whose selected state marks the page in view. On view creation it reads the last page and
 * scroll offset from the default shared preferences and loads that page. Once loading finishes, it
 * scrolls back to the saved offset a single time, and onStop writes both values back. Links using
 * the writereview: scheme open the app's store listing instead of loading.
 */
package com.selvilia.oteklibrary2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AboutFragment extends Fragment {

	WebView webview;
	Button btnAbout;
	Button btnHelp;
	
	String m_sAboutFile;
	String m_sHelpFile;
	
	/**
	 * Holds 0 while the about page is shown and 1 for help; this is the value saved under
	 * LastHelpPageIndex.
	 */
	Integer m_iCurPageIndex = 0;
	/**
	 * Offset waiting to be restored. It is cleared after the first restore, so later page switches
	 * open at the top.
	 */
	int m_LastScrollPosition = 0;
	
	Activity saveActivity = null;
	
	final String kFocusColor = "red";
	final String kNormalPhonetTextColor = "#7f6e91";
	
	public AboutFragment() {
	}

	@Override 
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
	}
	
	public View  onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.appinfo, container, false);
	    
	    findViews(view);
		setViewListeners();

		m_sAboutFile = "file:///android_asset/" + getActivity().getString(R.string.aboutfile) + ".htm";
		m_sHelpFile = "file:///android_asset/" + getActivity().getString(R.string.helpfile) + ".htm";
		
		// Help is the default because getInt returns -1 when nothing was saved; any saved index
		// other than 0 also opens help.
		int iLastPageIndex = 1;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int iIndex = settings.getInt("LastHelpPageIndex", -1);
		if (iIndex != -1) {
			iLastPageIndex = iIndex;
		}
		int iLastScrollPosition = settings.getInt("LastHelpPageOffset", 0);
		if (iLastScrollPosition > 0) {
			m_LastScrollPosition = iLastScrollPosition;
		}
		if (iLastPageIndex == 0) {
			clickAbout2();
		}else {
			clickHelp2();
		}
		return view;
	}
	
	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		saveActivity = activity;
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	}
	
	private void findViews(View view)
	{
		btnAbout = (Button) view.findViewById(R.id.btnAbout);
		btnHelp = (Button) view.findViewById(R.id.btnHelp);
		webview = (WebView) view.findViewById(R.id.webContent);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	private void setViewListeners()
	{
		btnAbout.setOnClickListener(clickAbout);
		btnHelp.setOnClickListener(clickHelp);
		
		webview.setWebViewClient(loadURL);
	}

	private WebViewClient loadURL = new  WebViewClient() {
	    
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
	        boolean bRet = false;
	    	// Returning true tells the WebView the URL was handled here, so it does not try to
	    	// load the custom scheme itself.
	    	if (sUrl.startsWith("writereview:")) {
	        	String sPackageName = saveActivity.getPackageName();
	        	Uri marketUri = Uri.parse("market://details?id=" + sPackageName);
	        	startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	        	bRet = true;
	        }
	    	else
	    	{
	    		// Otherwise let the WebView load it
	    		try {
	    			URLDecoder.decode(sUrl, "utf-8");
		    	}
		        catch (UnsupportedEncodingException e) {
		    	}
	    	}
	    	// Returns false for every URL other than writereview:, so the WebView loads it
	    	// normally.
	    	return bRet;
	    }
		
		@Override
		public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
			if (m_LastScrollPosition > 0) {
				Handler mHandler = new Handler();
				// The restore is posted to run 100 ms after loading finishes rather than inside
				// this callback; when no offset is pending, nothing is posted.
				mHandler.postDelayed(mSetScrollSelection, 100); 
			}
		}
    };
    
    private Runnable mSetScrollSelection = new Runnable() {
		public void run() {
			if (m_LastScrollPosition > 0) {
				webview.scrollTo(0, m_LastScrollPosition);
			}
			m_LastScrollPosition = 0;
		}
	};
    
	private View.OnClickListener clickAbout = new View.OnClickListener() {
		public void onClick(View v) {
			clickAbout2();
		}
	};

	private View.OnClickListener clickHelp = new View.OnClickListener() {
		public void onClick(View v) {
			clickHelp2();
		}
	};
	
	private void clickAbout2()
	{
		btnAbout.setSelected(true);
		btnHelp.setSelected(false);
		webview.loadUrl(m_sAboutFile);
		m_iCurPageIndex = 0;
	}
	
	private void clickHelp2()
	{
		btnAbout.setSelected(false);
		btnHelp.setSelected(true);
		webview.loadUrl(m_sHelpFile);
		m_iCurPageIndex = 1;
	}
    
	@Override
	public void onStop()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(saveActivity);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LastHelpPageIndex", m_iCurPageIndex);
		// The saved offset belongs to whichever page is current, and on the next start it is
		// applied to that same page.
		editor.putInt("LastHelpPageOffset", webview.getScrollY());
		editor.commit();
		super.onStop();
	}

}
