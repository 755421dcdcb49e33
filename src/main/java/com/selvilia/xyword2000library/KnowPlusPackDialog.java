/*
 * Dialog that shows one HTML page, named by a string resource, in a WebView, with a Back button
 * that dismisses it. onAttach keeps the activity, which later steps use for colors, resources and
 * screen metrics. onCreateView sets up the WebView hidden and schedules the page load 100 ms later
 * through mHandlerTime, and the WebViewClient reveals the view once loading finishes. On tablets
 * setDialogSize fixes a centered window size each time the dialog resumes or its configuration
 * changes, while other devices get a full-screen theme from onCreate.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;

public class KnowPlusPackDialog extends DialogFragment {

    final int kWebContentTopMargin = 5;
    final int kWebContentBottomMargin = 6;
    final int kWebContentLeftMargin = 3;

    final String kIndicatorColumnWidth = "12";

    /**
     * Runs delayedShowKanaTable on the looper of the thread that creates the fragment; onDestroy
     * removes that callback so a pending load cannot run after the dialog is destroyed.
     */
    private Handler mHandlerTime = new Handler();

    Activity saveActivity;
    TextView labelTitle;
    Button btnBack;
    GestureWebView myWebView;

    boolean m_bShowWaiting = false;
    boolean m_bSetDialogSize = false;
    boolean m_bPlayLoop = false;
    boolean m_bShowStopIconOnPlayLoopButton = false;
    int m_iMainLayoutWidth = 0;
    int m_iMainLayoutHeight = 0;
    int m_ViewWidth = 0;
    int m_iWordSentReadingTimes = 0;
    int m_iUnitReadintTimes = 0;

    String m_sKanaID = "";
    String m_sKana = "";
    List<String> arrayReadIndex = new ArrayList<String>();
    private Handler mDelayedReadHandler = null;

    static KnowPlusPackDialog newInstance() {
        KnowPlusPackDialog f = new KnowPlusPackDialog();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.know_pluspack_dialog, container, false);

        // Removing the title has to happen before the dialog window gets its content, which
        // DialogFragment sets after onCreateView returns.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //Set status bar color
        if (Build.VERSION.SDK_INT >= 21) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // saveActivity is already set here because onAttach runs before onCreateView.
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        this.getArguments();

        labelTitle = (TextView) v.findViewById(R.id.labelTitle);

        myWebView = (GestureWebView) v.findViewById(R.id.LessonDetail);

        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        myWebView.setWebViewClient(mWebClient);
        myWebView.setVisibility(View.INVISIBLE);    //show a blank view first to avoid shown the loaded HTML file

        findViews(v);
        setListeners();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        Point size = new Point();
        display.getSize(size);
        int ScreenWidth = size.x;
        int y = size.y;
        // Screen width in density-independent units, e.g. 1080 px at density 3.0 gives 360.
        m_ViewWidth = (int) (ScreenWidth / metrics.density);

        if (m_iMainLayoutWidth == 0) {
            m_iMainLayoutWidth = m_ViewWidth;
        }

        //load HTML page content
        showKanaTable();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!XYWordUtilities.isPad) {
            // Phones get a full-screen black theme; tablets keep the default dialog style and are
            // sized by setDialogSize.
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mHandlerTime.removeCallbacks(delayedShowKanaTable);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplying the size keeps the tablet window fitted after a rotation changes the screen
        // height.
        setDialogSize();
    }

    private void findViews(View view) {
        btnBack = (Button) view.findViewById(R.id.btnBack);
    }

    private void setListeners() {
        btnBack.setOnClickListener(clickBack);
    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        public void onClick(View v) {
            //Pressed on Back button
            getDialog().dismiss();
        }
    };

    /**
     * Tablets only: the window is 500 dp wide and as tall as the screen height in dp minus 40,
     * capped at 640 dp, then both are converted to pixels; a 1000 dp screen gives 640 and a 600 dp
     * screen gives 560.
     */
    private void setDialogSize() {
        if (XYWordUtilities.isPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);

            Window window = getDialog().getWindow();
            if (window != null) {
                Point point = OtekLib.getScreenSizeInDp(saveActivity);
                int width = 500;
                int height = point.y - 40;
                if (height > 640) {
                    height = 640;
                }

                width = OtekLib.convDpToPx(saveActivity, width);
                height = OtekLib.convDpToPx(saveActivity, height);
                window.setLayout(width, height);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    //Use mHandlerTime to delay call the showKanaTable() for 100 ms, to make the dialog window shown first.
    private void showKanaTable() {
        m_bShowWaiting = true;
        mHandlerTime.postDelayed(delayedShowKanaTable, 100);
    }

    /**
     * Reads the HTML text of the resource file named by the string resource plus ".htm" and loads
     * it with the asset folder as base URL, so relative links in the page resolve to app assets; a
     * background color of 0 is fully transparent.
     */
    private final Runnable delayedShowKanaTable = new Runnable() {
        public void run() {
            String sHtmlFile = String.format("%s.htm", getString(R.string.KnowAboutPlusPackKey));
            String sHtmlContent = OtekLib.getTextFromFileInResource(sHtmlFile, saveActivity);
            myWebView.loadDataWithBaseURL("file:///android_asset/", sHtmlContent, "text/html", "utf-8", null);
            myWebView.setBackgroundColor(0);
        }
    };

    private WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String[] url_list = OtekLib.OtekStringSplit(url, ":");
            String s, s1;
            s = url_list[0];        //e.g. about:blank
            if (url_list.length > 1) {
                s1 = url_list[1];
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            myWebView.setVisibility(View.VISIBLE);     //show the loaded HTML file
        }
    };
}
