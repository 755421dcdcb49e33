/*
 * Shows a statistics dialog for bookmarks, the user dictionary or a course in a WebView, with a
 * pie chart of memorized against unmemorized words. onAttach stores the activity, and onCreateView
 * uses it to pick the phone or tablet layout and size. onCreateView then reads the counts from the
 * arguments into a CourseStatisticsData and calls showStatistics. showStatistics fills an HTML
 * template from the assets by replacing its %-placeholders and loads it. When the page finishes
 * loading, webViewDidFinishLoad fills a chart script template with the same counts and runs it in
 * the page. Phones get a full-screen theme, while tablets get a fixed-size window set in
 * setDialogSize on resume and on configuration changes.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;

public class UnitStatisticsDialogFragment  extends DialogFragment implements View.OnClickListener {
	WebView webView;
	Activity saveActivity = null;
	String dialog_title;
    TextView labelTitle;
    Button btnBack;
	CourseStatisticsData m_CourseStatistics;

 	float m_ViewWidth;
 	float m_ViewHeight; 	
 	int m_iContentSource;
    int iPhoneScreenType;
    int m_webViewWidth;
    int m_webViewHeight;

	public static UnitStatisticsDialogFragment newInstance() {
		UnitStatisticsDialogFragment f =  new UnitStatisticsDialogFragment();
		return f;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v;
            	
        // Tablets and phones use different layout files; every size rule below also branches on
        // the isPad flag.
        if(XYWordUtilities.isPad) 
        	v = inflater.inflate(R.layout.unit_statistics_dialog_tablet, container, false);
        else
        	v = inflater.inflate(R.layout.unit_statistics_dialog, container, false);
		
       	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Status bar coloring exists only from API 21, so older devices keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= 21) { 
			getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
		}
			
		Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		// Starts as the full screen width in dp; it is later written into the template's %width
		// placeholder.
		m_webViewWidth = screenSize.x;
		
		OtekLib mylib = new OtekLib(getActivity());
		Point mainLayoutSize = new Point();
		mainLayoutSize.x = screenSize.x;
		// The usable height is the screen height minus 50 dp and minus the status bar height.
		mainLayoutSize.y = screenSize.y - 50 - XYWordUtilities.m_iStatusBarInDp;
		
		LinearLayout layoutBackground = (LinearLayout) v.findViewById(R.id.layoutBackground);
		if(!XYWordUtilities.isPad) {
			LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
		
			// Phones cap the background width at 400 dp; a 411 dp wide screen gives a 400 dp page,
			// and a 360 dp screen keeps 360.
			if(screenSize.x > 400) {
				m_webViewWidth = 400;
				framelp.width = OtekLib.convDpToPx(saveActivity, 400.0f);
				mainLayoutSize.x = 400;
			}
			// The height is capped in the same way, and mainLayoutSize keeps the capped size so
			// the background image below is tailored to it.
			if(mainLayoutSize.y >  XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
				framelp.height = OtekLib.convDpToPx(saveActivity,XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
				mainLayoutSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
			}
			layoutBackground.setLayoutParams(framelp);
		}
			
		if(!XYWordUtilities.isPad && XYWordUtilities.m_bCustomizeMainBackgroundImage) {
			Drawable d = mylib.getTailoredDrawable(saveActivity,R.drawable.lessonindex_bkground3, mainLayoutSize.x, mainLayoutSize.y , 1.5f);
			layoutBackground.setBackground(d);
		}
		
		// Bundle.getInt returns 0 for a missing key, so statistics that were not passed count as
		// zero.
		m_CourseStatistics = new CourseStatisticsData();
		Bundle bundle = getArguments();
        if (bundle != null) {
        	// The content source selects the template in showStatistics: 2 is bookmarks, 3 is the
        	// user dictionary and 4 is a course.
        	m_iContentSource = bundle.getInt("iContentSource");
        	m_CourseStatistics.set_iTotalSubGroup(bundle.getInt("iTotalSubGroup"));
        	m_CourseStatistics.set_iTotalWord(bundle.getInt("iTotalWord"));
        	m_CourseStatistics.set_iUnMemorizedWordCount(bundle.getInt("iUnMemorizedWordCount"));
        	m_CourseStatistics.set_iFinishedSubGroupCount(bundle.getInt("iFinishedSubGroupCount"));
        	
     		m_ViewWidth = bundle.getInt("viewWidth");
     		m_ViewHeight = bundle.getInt("viewHeight");
        	dialog_title = bundle.getString("dialogTitle");
        	        	
        } 
        
        // The screen size type picks the margins in showStatistics and the chart label radius in
        // webViewDidFinishLoad.
        iPhoneScreenType = mylib.getiPhoneScreenSizeType(saveActivity);
        
        labelTitle = (TextView) v.findViewById(R.id.labelTitle); 
		labelTitle.setText(dialog_title);	
		
        btnBack = (Button) v.findViewById(R.id.btnBack); 

		// btnBack must be found before this call, because setListeners attaches the click handler
		// to it.
		setListeners();
		
		webView=(WebView) v.findViewById(R.id.LessonDetail);
		
	  	// JavaScript has to be enabled because the chart is drawn by a javascript: URL once the
	  	// page has loaded.
	  	webView.getSettings().setJavaScriptEnabled(true);
	  	webView.getSettings().setDomStorageEnabled(true);
        
	  	webView.setWebViewClient(mWebClient);
	  	   
	  	webView.setWebChromeClient(new WebChromeClient(){
		    @Override
	        public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result){
		        return super.onJsAlert(view, url, message, result);
	        }
		});
		
        // This runs last because it reads webView, m_CourseStatistics, m_iContentSource and
        // iPhoneScreenType, all set above.
        showStatistics();
        
        return v;
    } 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  		
	    
		// Only phones get the full-screen Theme_Black; tablets keep the dialog style and are sized
		// in setDialogSize.
		if(!XYWordUtilities.isPad)
			setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Black); 
	}

	public void onAttach(Activity activity) 
	{    
	    super.onAttach(activity);        
	    saveActivity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	} 

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setDialogSize()
	{
		// Only tablets are resized: 410 dp wide and the screen height minus 40 dp, capped at 640.
		// An 800 dp tall screen gives 760 and then 640.
		if(XYWordUtilities.isPad){
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(metrics);
			Point size = new Point();
			display.getSize(size);
	      
	       	Window window = getDialog().getWindow();
	        if (window != null) {
	        	Point   screenSize = OtekLib.getScreenSizeInDp(saveActivity);
	        	int h = (screenSize.y - 40);
	        	if(h > 640) h = 640;
        	
	        	window.setLayout(OtekLib.convDpToPx(saveActivity,410.0f),OtekLib.convDpToPx(saveActivity,h));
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
	     	// The window size is recomputed for the new screen size; the page content is not
	     	// reloaded.
	     	setDialogSize();
	}
		
	private void setListeners()
	{
        btnBack.setOnClickListener(clickBack);
        
	}
	
	 @Override
	 public void onClick(View v) {
	     v.getId();
	 }

  	private android.view.View.OnClickListener clickBack = new android.view.View.OnClickListener() {                                            
        public void onClick(View paramView)
        {
	  		getDialog().dismiss();
        }             
    };          


	private void showStatistics(
		)
	{
		
		String sHtmlFile = "";
		String sHtmlContent;

		// Each content source has two templates: a display language of 2 selects the one without
		// the _cn suffix, and any other value selects the _cn one.
		switch(m_iContentSource)
		{
		case 2:
			if(XYWordUtilities.iDisplayLanguage == 2)
				sHtmlFile = "templates/bookmark_statistics_templete.htm";
			else
				sHtmlFile = "templates/bookmark_statistics_templete_cn.htm";
			break;
		case 3:
			if(XYWordUtilities.iDisplayLanguage == 2)
				sHtmlFile = "templates/userdict_statistics_templete.htm";
			else
				sHtmlFile = "templates/userdict_statistics_templete_cn.htm";
				
			break;
		case 4:
			if(XYWordUtilities.iDisplayLanguage == 2)
				sHtmlFile = "templates/course_statistics_templete.htm";
			else
				sHtmlFile = "templates/course_statistics_templete_cn.htm";
				
			break;
		}

		sHtmlContent = OtekLib.getTextFromFileInResource(sHtmlFile,getActivity());
		
		String ss;
		ss = String.valueOf(m_webViewWidth);	
		// String.replace swaps every literal occurrence. The order is harmless because no
		// placeholder, including its %, occurs inside another, for example "%height" in
		// "%chartheight" or "%memorizedword" in "%unmemorizedword". New placeholders must keep
		// that property.
		sHtmlContent = sHtmlContent.replace("%width",ss);
		
		ss = String.valueOf(m_webViewHeight);	
		sHtmlContent = sHtmlContent.replace("%height",ss);
			
		sHtmlContent = sHtmlContent.replace("%css","style0"); 
        
		// The chart margins and height depend on the screen: tablets and type 3 share small
		// margins, type 4 gets larger ones, and every other type gets zero margins, with only the
		// chart height and top margin varying.
		if(XYWordUtilities.isPad) {
			sHtmlContent = sHtmlContent.replace("%charttopmargin", "16");
			sHtmlContent = sHtmlContent.replace("%chartheight", "160");
			sHtmlContent = sHtmlContent.replace("%leftmargin", "6");
			sHtmlContent = sHtmlContent.replace("%topmargin", "6");
		}else if(iPhoneScreenType ==  4) {
			sHtmlContent = sHtmlContent.replace("%charttopmargin", "24");
			sHtmlContent = sHtmlContent.replace("%chartheight", "160");
			sHtmlContent = sHtmlContent.replace("%leftmargin", "12");
			sHtmlContent = sHtmlContent.replace("%topmargin", "12");
		} else if(iPhoneScreenType ==  3) {
			sHtmlContent = sHtmlContent.replace("%charttopmargin", "16");
			sHtmlContent = sHtmlContent.replace("%chartheight", "160");
			sHtmlContent = sHtmlContent.replace("%leftmargin", "6");
			sHtmlContent = sHtmlContent.replace("%topmargin", "6");
		} else {
			if(iPhoneScreenType ==  2) {
				sHtmlContent = sHtmlContent.replace("%chartheight", "160");
				sHtmlContent = sHtmlContent.replace("%charttopmargin", "12");
			}else{
				sHtmlContent = sHtmlContent.replace("%chartheight", "145");
				sHtmlContent = sHtmlContent.replace("%charttopmargin", "0");
			}
		
			sHtmlContent = sHtmlContent.replace("%leftmargin", "0");
			sHtmlContent = sHtmlContent.replace("%topmargin", "0");
		}
		String sImg;
		if(XYWordUtilities.isPad)
			sImg = "statistics_web_bkground_ipad.png";
		else
			sImg = "dictionary_bkground.png";
		
		sHtmlContent = sHtmlContent.replace("%background", sImg);
		
		ss = String.valueOf(m_CourseStatistics.get_iTotalSubGroup());
		sHtmlContent = sHtmlContent.replace("%totalsubgroup",ss);
		
		ss = String.valueOf(m_CourseStatistics.get_iTotalWord());
		sHtmlContent = sHtmlContent.replace("%totalword",ss);
		
		int iUnMemorizedWordCount = m_CourseStatistics.get_iUnMemorizedWordCount();
		int iFinishedSubGroupCount = m_CourseStatistics.get_iFinishedSubGroupCount();		
		// Memorized words are derived as total minus unmemorized; for example, 200 total and 50
		// unmemorized give 150 memorized and a ratio of 75.0%.
		int iMemorizedWordCount = m_CourseStatistics.get_iTotalWord() - iUnMemorizedWordCount;
		ss = String.valueOf(iMemorizedWordCount);
		sHtmlContent = sHtmlContent.replace("%memorizedword",ss);

		ss = String.valueOf(m_CourseStatistics.get_iUnMemorizedWordCount());
		sHtmlContent = sHtmlContent.replace("%unmemorizedword",ss);			
       
		float percentage = 0;
		// With no words the ratio stays 0.0%, which avoids a division by zero; the value is
		// formatted with one decimal and a literal percent sign.
		if(m_CourseStatistics.get_iTotalWord()>0)
			percentage = (float)(iMemorizedWordCount * 100) / m_CourseStatistics.get_iTotalWord() ;
		ss = String.format("%.1f%%",percentage);
		sHtmlContent = sHtmlContent.replace("%memorizedratio",ss);

		
		ss =String.valueOf(iFinishedSubGroupCount);
		sHtmlContent = sHtmlContent.replace("%finishedsubgroup",ss);

		// Unfinished subgroups are total minus finished; 12 total and 5 finished give 7.
		int iUnfinishedSubGroup = m_CourseStatistics.get_iTotalSubGroup() - m_CourseStatistics.get_iFinishedSubGroupCount();
		ss = String.valueOf(iUnfinishedSubGroup);
		sHtmlContent = sHtmlContent.replace("%unfinishedsubgroup",ss);
      
		
		// The asset base URL lets the template load its relative images and other files from the
		// app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", sHtmlContent, "text/html", "utf-8", null);
    }
    
	WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops any link from being followed inside the WebView, so the
            // statistics page stays displayed.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // The chart is injected only after the page has loaded, because the script needs the
            // page's content to be present.
            webViewDidFinishLoad();
        }
    };

    /**
     * Loads the pie chart script template and replaces its placeholders with the memorized and
     * unmemorized counts, a localized title with each share, and a label radius. It then runs the
     * script in the loaded page.
     */
    protected void webViewDidFinishLoad(){
    	String jsString = "";
    	String sjavascript;
    	sjavascript = OtekLib.getTextFromFileInResource("templates/piechart_javascript.txt",getActivity());
     	
 		int iMemorizedWordCount = m_CourseStatistics.get_iTotalWord() - m_CourseStatistics.get_iUnMemorizedWordCount();
     	sjavascript = sjavascript.replace("%value1", String.valueOf(iMemorizedWordCount));
     	sjavascript = sjavascript.replace("%value2", String.valueOf(m_CourseStatistics.get_iUnMemorizedWordCount()));

     	float percentage = 0;
     	if(m_CourseStatistics.get_iTotalWord()>0)
     		percentage = (float)(iMemorizedWordCount * 100) / m_CourseStatistics.get_iTotalWord();
     	String ss = String.format("%.1f%%",percentage);
     	// The title is the localized "known" label followed by the share, for example "<label>
     	// 75.0%".
     	ss = String.format("%s %s",getActivity().getString(R.string.KnowKey),ss);
     	
     	sjavascript = sjavascript.replace("%title1", ss);
		
		// percentage is reused here and ends up holding the unmemorized share, which the label
		// radius choice below reads.
		percentage = 0;
		if(m_CourseStatistics.get_iTotalWord()>0)
			percentage = (float)(m_CourseStatistics.get_iUnMemorizedWordCount() * 100) / m_CourseStatistics.get_iTotalWord();
     	ss = String.format("%.1f%%",percentage);
     	ss = String.format("%s %s",getActivity().getString(R.string.UnmemorizedKey),ss);
     	sjavascript = sjavascript.replace("%title2", ss);
     	
     	// Tablets use radius 20 and screen types above 2 use 40. Smaller phones use 5 when the
     	// unmemorized share is between 25% and 75%, and 15 otherwise; for example, a share of 25.0
     	// gives 5 and 80.0 gives 15.
     	if(XYWordUtilities.isPad)
     		sjavascript = sjavascript.replace("%labelRadius", "20");
     	else if(iPhoneScreenType > 2)
    		sjavascript = sjavascript.replace("%labelRadius", "40");
    	else if(percentage >= 25 && percentage <= 75 )
    		sjavascript = sjavascript.replace("%labelRadius", "5");
    	else
    		sjavascript = sjavascript.replace("%labelRadius", "15");
    	    	
     	// jsString is empty, so only the filled chart script is run.
     	webView.loadUrl("javascript:" + jsString + sjavascript);
    			
    }	
}
