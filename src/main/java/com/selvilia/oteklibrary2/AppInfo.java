/*
 * Activity that shows an about page or a help page from the app's assets in a WebView, chosen with
 * two buttons. The caller supplies the asset file names and a preferences file name as intent
 * extras. The last page and scroll offset are read from that file at creation and written back
 * when the back key is pressed. After a page finishes loading, a delayed task scrolls once to the
 * saved offset. Links with the writereview:, company: and buy: schemes open store pages instead of
 * loading in the WebView.
 */
package com.selvilia.oteklibrary2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AppInfo extends Activity {

	WebView webview;
	Button btnAbout;
	Button btnHelp;
	
	String m_sAboutFile;
	String m_sHelpFile;
	
	Integer m_iCurPageIndex = 0;
	int m_LastScrollPosition = 0;
	
	String m_sPreferencesName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.appinfo);
		findViews();
		setViewListeners();
		
		// The launching intent must carry extras, since getExtras returns null otherwise;
		// PreferencesName, AboutFile and HelpFile are all read from them.
		Bundle getbundle = getIntent().getExtras();
		m_sPreferencesName = getbundle.getString("PreferencesName");
		
		m_sAboutFile = "file:///android_asset/" + getbundle.getString("AboutFile");
		m_sHelpFile = "file:///android_asset/" + getbundle.getString("HelpFile");
		
		int iLastPageIndex = 1;
		// A named private preferences file lets each caller keep its own saved page and offset.
		SharedPreferences settings = getSharedPreferences(m_sPreferencesName, MODE_PRIVATE);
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
	}
	
	private void findViews()
	{
		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnHelp = (Button) findViewById(R.id.btnHelp);
		webview = (WebView) findViewById(R.id.webContent);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	private void setViewListeners()
	{
		btnAbout.setOnClickListener(clickAbout);
		btnHelp.setOnClickListener(clickHelp);
	    	
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);		
		webview.setWebViewClient(loadURL);
	}
	
	private WebViewClient loadURL = new  WebViewClient() {
	    
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
	        boolean bRet = false;
	    	if (sUrl.startsWith("writereview:")) {
	        	String sPackageName = getPackageName();
	        	Uri marketUri = Uri.parse("market://details?id=" + sPackageName);
	        	startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	        	bRet = true;
	        } else if (sUrl.startsWith("company:")) {
	            // goto our other apps page
	            int i = sUrl.indexOf(":");
	            String sCompanyName = sUrl.substring(i + 1);
	            goOurApp(sCompanyName);
	            bRet = true;
	        } else if (sUrl.startsWith("buy:")) {
	            // goto buy app page
	            int i = sUrl.indexOf(":");
	            String sPackageName = sUrl.substring(i + 1);
	            buyAnApp(sPackageName);
	            bRet = true;
	        } else {
	    		// Otherwise let the WebView load it
	    		try {   
	    			URLDecoder.decode(sUrl, "utf-8");
		    	}
		        catch (UnsupportedEncodingException e) {
		    	}
	    	}
	    	// Only the three custom schemes are consumed; any other URL returns false and loads in
	    	// the WebView.
	    	return bRet;
	    }
		
		@Override
		public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
			if (m_LastScrollPosition > 0) {
				Handler mHandler = new Handler();
				mHandler.postDelayed(mSetScrollSelection, 100); 
			}
		}
    };

    
    private Runnable mSetScrollSelection = new Runnable() {
		public void run() {
			if (m_LastScrollPosition > 0) {
				webview.scrollTo(0, m_LastScrollPosition);
			}
			// Reset so the offset is applied once and not again after a page switch.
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
	public void onBackPressed() {
    	// Page and offset are saved only here. Leaving the activity by any path other than the
    	// back key keeps the previously saved values.
    	SharedPreferences settings = getSharedPreferences(m_sPreferencesName, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("LastHelpPageIndex", m_iCurPageIndex);
		editor.putInt("LastHelpPageOffset", webview.getScrollY());
		editor.commit();
		// finish() closes the activity in place of the default back handling, after commit has
		// written the values.
		finish();
	}
}
