/*
 * Fragment that shows an about page or a help page in a WebView, chosen with two buttons. Rather
 * than loading a URL, it reads the page's HTML text from the assets and replaces the %webwidth
 * placeholder with the screen width in density-independent pixels. It then loads the result with a
 * base URL at the file's asset folder, so relative links still resolve. A loading panel is shown
 * when a page starts and hidden when it finishes. After loading, a delayed task scrolls once to
 * the offset saved under the default-preferences keys that onStop writes.
 */
package com.selvilia.oteklibrary2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AppInfoFragment extends Fragment {

	WebView webview;
	/**
	 * This panel may be absent from the layout, so the WebView callbacks check it for null before
	 * changing its visibility.
	 */
	RelativeLayout layoutLoadingPanel;
	Button btnAbout;
	Button btnHelp;
	
	String m_sAboutFile;
	String m_sHelpFile;
	
	Integer m_iCurPageIndex = 0;
	int m_LastScrollPosition = 0;
	
	Activity saveActivity = null;
	
	final String kFocusColor = "red";
	final String kNormalPhonetTextColor = "#7f6e91";
	
	public AppInfoFragment() {
	}

	@Override 
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
	}
	
	public View  onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.appinfo, container, false);
	    
	    findViews(view);
		setViewListeners();

		// These are paths relative to the assets folder with no URL prefix, because showHtmlFile
		// reads the text itself and builds the base URL from the folder part.
		m_sAboutFile = getActivity().getString(R.string.aboutfile) + ".htm";
		m_sHelpFile = getActivity().getString(R.string.helpfile) + ".htm";
		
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
		layoutLoadingPanel = (RelativeLayout) view.findViewById(R.id.layoutLoadingPanel);
	}

	private void setViewListeners()
	{
		btnAbout.setOnClickListener(clickAbout);
		btnHelp.setOnClickListener(clickHelp);
	    	
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Pinch zoom works, but the on-screen zoom buttons stay hidden.
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		
		webview.setWebViewClient(loadURL);
	}

	private WebViewClient loadURL = new  WebViewClient() {
	    
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
	        // Starts as true so that each custom scheme is consumed; only the fallback branch sets
	        // it to false and lets the WebView load the URL.
	        boolean bRet = true;
	        if (sUrl.startsWith("writereview:")) {
	        	String sPackageName = saveActivity.getPackageName();
	        	Uri marketUri = Uri.parse("market://details?id=" + sPackageName);
	        	startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	        } else if (sUrl.startsWith("company:")) {
	            // goto our other apps page
	            int i = sUrl.indexOf(":");
	            String sCompanyName = sUrl.substring(i + 1);
	            goOurApp(sCompanyName);
	        } else if (sUrl.startsWith("buy:")) {
	            // goto buy app page
	            int i = sUrl.indexOf(":");
	            String sPackageName = sUrl.substring(i + 1);
	            buyAnApp(sPackageName);
	        } else {
	    		// Otherwise let the WebView load it
	    		try {   
	    			URLDecoder.decode(sUrl, "utf-8");
		    	}
		        catch (UnsupportedEncodingException e) {
		    	}
	    	    bRet = false;
	    	}
	    	return bRet;
	    }
		    
		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	if (layoutLoadingPanel != null){
        		layoutLoadingPanel.setVisibility(View.VISIBLE);
        	}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
			// The scroll restore is posted to run 100 ms later instead of here, and only while an
			// offset is pending.
			if (m_LastScrollPosition > 0) {
				Handler mHandler = new Handler();
				mHandler.postDelayed(mSetScrollSelection, 100); 
			}
        	if (layoutLoadingPanel != null){
				layoutLoadingPanel.setVisibility(View.GONE); 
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
    
	// to access apps of the given publisher on the market
	private void goOurApp(String sCompanyName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String sURL = String.format("market://search?q=pub:%s", sCompanyName);
		intent.setData(Uri.parse(sURL));
		startActivity(intent);
	}

	private void buyAnApp(String sPackageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String sURL = String.format("market://details?id=%s", sPackageName);
		intent.setData(Uri.parse(sURL));
		startActivity(intent);
	}
	
	private void showHtmlFile(String sHtmlFile) {
		FileLib flib = new FileLib(saveActivity);
		String sHtmlContent = flib.readAllTextFromFileInAssets(sHtmlFile);
		String sSubFolder = "";
		int offset = sHtmlFile.lastIndexOf("/");
	    if(offset > 0) {
	    	sSubFolder = sHtmlFile.substring(0, offset+1);
	    }	    
		String sBaseUrl = "file:///android_asset/" + sSubFolder;
		
		getResources();
		
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        Point size = new Point();
        display.getSize(size);
        // size.x is the width in pixels, and dividing by density turns it into dp: a
        // 1080-pixel-wide display at density 3.0 gives 360.
        int ScreenWidth = size.x;
		// screen width in density-independent pixels
		ScreenWidth = (int) (ScreenWidth / metrics.density);
		
		// Every occurrence of the literal %webwidth is replaced, so the page can size itself from
		// the number, for example 360.
		sHtmlContent = sHtmlContent.replace("%webwidth", String.format("%d", ScreenWidth));
		
		try {
			// clearCache(true) also removes cached files on disk before the data is loaded;
			// about:blank is passed as the history URL.
			webview.clearCache(true);
	    	webview.loadDataWithBaseURL(sBaseUrl, sHtmlContent, "text/html", "utf-8", "about:blank");
		} catch (Exception ex1) {
		}
   	}
	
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
		showHtmlFile(m_sAboutFile);
		m_iCurPageIndex = 0;
	}
	
	private void clickHelp2()
	{
		btnAbout.setSelected(false);
		btnHelp.setSelected(true);
		showHtmlFile(m_sHelpFile);
		m_iCurPageIndex = 1;
	}
    
	@Override
	public void onStop()
	{
		// AboutFragment saves to the same default preferences under the same keys, so the two
		// fragments share one remembered page and offset.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(saveActivity);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LastHelpPageIndex", m_iCurPageIndex);
		editor.putInt("LastHelpPageOffset", webview.getScrollY());
		editor.commit();
		super.onStop();
	}

}
