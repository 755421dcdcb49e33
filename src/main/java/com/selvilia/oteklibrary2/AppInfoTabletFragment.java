/*
 * Shows an about page or a how-to-use page, read from HTML assets, in a WebView next to a list of
 * topics, with extra rows to rate the app and to buy or restore a full version. onCreateView
 * builds the list, restores the last saved topic index from shared preferences and loads a page
 * through Transfer2Detail. In landscape the list sits in a panel beside the page; in portrait it
 * opens as a dialog fragment, which is given detailHandler to send choices back. Action rows and
 * custom-scheme links in the page go to store intents or to the host activity, which must
 * implement DataPassListener. onAttach must run before onCreateView, because the list and page
 * loading read saveActivity.
 */
package com.selvilia.oteklibrary2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfoTabletFragment extends Fragment implements View.OnClickListener  {
    /**
     * Row data for the SimpleAdapter; each map holds one title under the key AppinfoItemTitle.
     */
    final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    /**
     * Function code for the row at the same index in items: 1 about, 2 help, 5 rate, 6 buy, 7
     * restore. Both lists are cleared and refilled together, so they stay the same length.
     */
    List<Integer> m_arrayFunction = new ArrayList<Integer>();
    TextView txtTitle;
    ListView lessonListView;
    String m_sAboutFile;
    String m_sHelpFile;

    RelativeLayout layoutLoadingPanel;
    LinearLayout LessonListPanel;
    Button btnLessonList;
    /**
     * Panel toggle state used by showLessonList: 0 means the next toggle hides the panel, 1 means
     * it shows it.
     */
    int m_iShowLessonList = 0;
    /**
     * Adapter position of the highlighted row, or -1 when none is restored.
     */
    int m_iCurSelectedRow = 0;
    WebView myWebView;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    AppinfoListDialogFragment newFragment;
    /**
     * Passed to the portrait list dialog; a message with what 1 loads the page whose type is in
     * arg1.
     */
    public android.os.Handler detailHandler;
    boolean IsLANDSCAPE = false;
    /**
     * 0 shows only about, help and rate; any other value adds a purchase row, and exactly 1 also
     * adds a restore row.
     */
    public int m_iSupportPurchaseFullVersion =0 ;

    /**
     * Kept from onAttach and used for resources, preferences, the window service and the
     * DataPassListener cast.
     */
    Activity saveActivity = null;

    public AppInfoTabletFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appinfo_tablet,container, false);

        OtekLib otekLib = new OtekLib(getActivity());
        if (otekLib.getOrientation()==Configuration.ORIENTATION_LANDSCAPE)
        {
            IsLANDSCAPE = true;
        } else
        {
            IsLANDSCAPE = false;
        }

        btnLessonList = (Button)view.findViewById(R.id.BtnAppinfoList);
        btnLessonList.setOnClickListener(this);

        m_sAboutFile = getActivity().getString(R.string.aboutfilepad) + ".htm";
        m_sHelpFile = getActivity().getString(R.string.helpfilepad) + ".htm";

        txtTitle = (TextView)view.findViewById(R.id.AppinfoTitle);
        txtTitle.setText(getActivity().getResources().getString(R.string.about));

        LessonListPanel = (LinearLayout)view.findViewById(R.id.AppinfoListPanel);
        lessonListView = (ListView) view.findViewById(R.id.appinfoList);
        lessonListView.setOnItemClickListener(lessonItemClicked);
        layoutLoadingPanel = (RelativeLayout)view.findViewById(R.id.layoutLoadingPanel);

        myWebView = (WebView) view.findViewById(R.id.webContent);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        myWebView.setWebViewClient(mWebClient);
        myWebView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });

        LessonListPanel.setVisibility(View.GONE);
        setLessonList();

        detailHandler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                    {
                        Transfer2Detail(msg.arg1);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        resetLessonList();
        // Any index of 3 or more is dropped, since those rows are actions and not pages. Only 1
        // loads the help page; -1, 0 and 2 all load the about page.
        m_iCurSelectedRow = getActivity().getSharedPreferences("TranswhizPrefsFile", 0).getInt("LastHelpTopicIndex", -1);
        if (m_iCurSelectedRow >= 3)
            m_iCurSelectedRow = -1;
        if (m_iCurSelectedRow>=0)
        {
            setLessonListSelection(m_iCurSelectedRow);
        }

        if (m_iCurSelectedRow==1)
            Transfer2Detail(1);
        else
            Transfer2Detail(0);

        return view;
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

    /**
     * Runs after a delay so the list has laid out its rows before it is scrolled.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow>=0)
            {
                lessonListView.setSelection(m_iCurSelectedRow);
            }
        }
    };

    /**
     * Turns the adapter position into a child index, because getChildAt counts only the rows on
     * screen. For example, with the first visible position at 2 and row 4 wanted, child 2 is
     * highlighted. It does nothing if the row is still off screen.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow>=0)
            {
                int firstPositionNo = lessonListView.getFirstVisiblePosition() - lessonListView.getHeaderViewsCount();
                int wantedChild = m_iCurSelectedRow - firstPositionNo;
                if (wantedChild < 0 || wantedChild >= lessonListView.getChildCount()) {
                    return;
                }
                lessonListView.getChildAt(wantedChild).setSelected(true);
            }
        }
    };

    /**
     * Highlights a row now if it is laid out and visible. Otherwise it scrolls and highlights
     * later through the delayed runnables. Indexes outside the item range are ignored.
     */
    private void setLessonListSelection(int iSelectedIndex)
    {
        if (iSelectedIndex>=0 && iSelectedIndex<items.size())
        {
            int iFirstVisiblePostion = lessonListView.getFirstVisiblePosition();
            int iLastVisiblePosition = lessonListView.getLastVisiblePosition();
            if (iLastVisiblePosition<iFirstVisiblePostion) // layout has not finished yet
            {
                // The scroll is posted at 900 ms and the highlight at 1300 ms, so the highlight
                // runs after the scroll has placed the row on screen.
                android.os.Handler scrollHandler = new android.os.Handler();
                scrollHandler.postDelayed(delayedScrollToItem, 900);

                android.os.Handler selectHandler = new android.os.Handler();
                selectHandler.postDelayed(delayedSelectLesson, 1300);
            } else
            {
                // Clears any earlier highlight on the visible rows, so only one row looks
                // selected.
                for (int i=0;i<=(iLastVisiblePosition-iFirstVisiblePostion);i++)
                {
                    View v = lessonListView.getChildAt(i);
                    if (v.isSelected())
                        v.setSelected(false);
                }
                m_iCurSelectedRow = iSelectedIndex;
                if (iSelectedIndex>=iFirstVisiblePostion && iSelectedIndex<=iLastVisiblePosition)
                {
                    lessonListView.getChildAt(iSelectedIndex-iFirstVisiblePostion).setSelected(true);
                } else
                {
                    // The row is off screen: scroll it into view, then highlight it after 400 ms,
                    // when its child view exists.
                    lessonListView.setSelection(iSelectedIndex);
                    android.os.Handler selectHandler = new android.os.Handler();
                    selectHandler.postDelayed(delayedSelectLesson, 400);
                }
            }
        }
    }

    private void goRateApp()
    {
        String sPackageName = saveActivity.getPackageName();
        Uri marketUri = Uri.parse("market://details?id=" + sPackageName);
        startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
    }

    private void goOurApp(String sCompanyName)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String marketUrl = String.format("market://search?q=pub:%s", sCompanyName);
        intent.setData(Uri.parse(marketUrl));
        startActivity(intent);
    }

    private void buyAnApp(String sPackageName)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String marketUrl = String.format("market://details?id=%s", sPackageName);
        intent.setData(Uri.parse(marketUrl));
        startActivity(intent);
    }

    AdapterView.OnItemClickListener lessonItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            view.setSelected(true);
            m_iCurSelectedRow = position;

            // Codes above 2 are actions that leave the page as it is; codes 1 and 2 belong to rows
            // 0 and 1, so the position doubles as the Transfer2Detail type.
            int iSelectedFunction = m_arrayFunction.get(position).intValue();
            if (iSelectedFunction>2)
            {
                switch (iSelectedFunction)
                {
                    case 5:
                    {
                        goRateApp();
                        break;
                    }
                    case 6:
                    {
                        ((DataPassListener) saveActivity).passData("AppInfoFragment", "", "BUY_PRO_VERSION", "1", null);
                        break;
                    }
                    case 7:
                    {
                        ((DataPassListener) saveActivity).passData("AppInfoFragment", "", "RESTORE_PURCHASE", "1", null);
                        break;
                    }
                    default:
                        break;
                }
            } else
            {
                // Only page rows are saved, so the next onCreateView reopens the same page.
                saveSectionAndLessonIndex();
                Transfer2Detail(position);
            }
        }
    };

    private void saveSectionAndLessonIndex()
    {
        // The same preferences file and key are read back in onCreateView.
        SharedPreferences settings = saveActivity.getSharedPreferences("TranswhizPrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("LastHelpTopicIndex", m_iCurSelectedRow);
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.BtnAppinfoList)
        {
            showLessonList();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        OtekLib otekLib = new OtekLib(saveActivity);
        if (otekLib.getOrientation()==Configuration.ORIENTATION_LANDSCAPE)
        {
            IsLANDSCAPE = true;
        } else
        {
            IsLANDSCAPE = false;
        }
    }

    private void showLessonList()
    {
        // Landscape toggles the side panel in place; portrait shows the list as a dialog instead.
        if (IsLANDSCAPE)
        {
            if (m_iShowLessonList==0) // Hide
            {
                LessonListPanel.setVisibility(View.GONE);
                LessonListPanel.requestLayout();
                m_iShowLessonList = 1;
            } else
            {
                LessonListPanel.setVisibility(View.VISIBLE);
                LessonListPanel.requestLayout();
                m_iShowLessonList = 0;
            }
        } else
        {
            // Any dialog already shown under the tag "dialog" is removed in the same transaction,
            // so only one list dialog is open at a time.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null)
            {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            newFragment = AppinfoListDialogFragment.newInstance(m_iCurSelectedRow, detailHandler);
            newFragment.m_iSupportPurchaseFullVersion = m_iSupportPurchaseFullVersion;
            newFragment.show(ft, "dialog");
        }
    }

    /**
     * Fits the list to the current orientation, using IsLANDSCAPE. In landscape it closes the
     * portrait dialog, hides the toggle button and forces the panel visible by setting the state
     * to 1 before toggling. In portrait it shows the button and hides the panel if it was visible.
     */
    public void resetLessonList()
    {
        if (btnLessonList!=null)
        {
            if (IsLANDSCAPE)
            {
                if (newFragment!=null)
                    newFragment.dismiss();

                btnLessonList.setVisibility(View.GONE);
                m_iShowLessonList = 1;
                showLessonList();
            } else
            {
                btnLessonList.setVisibility(View.VISIBLE);
                if (m_iShowLessonList==0) // Hide
                {
                    LessonListPanel.setVisibility(View.GONE);
                    LessonListPanel.requestLayout();
                    m_iShowLessonList = 1;
                }
            }
        }
    }

    /**
     * Rebuilds the rows and their function codes from m_iSupportPurchaseFullVersion, then sets a
     * new adapter. For example, a value of 2 gives four rows (about, help, rate, purchase), and 1
     * gives five.
     */
    private void setLessonList()
    {
        items.clear();
        m_arrayFunction.clear();
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("AppinfoItemTitle", saveActivity.getResources().getString(R.string.about));
        items.add(item);
        m_arrayFunction.add(1);

        item = new HashMap<String, Object>();
        item.put("AppinfoItemTitle", saveActivity.getResources().getString(R.string.howtouse));
        items.add(item);
        m_arrayFunction.add(2);

        item = new HashMap<String, Object>();
        item.put("AppinfoItemTitle", saveActivity.getResources().getString(R.string.RateAppKey));
        items.add(item);
        m_arrayFunction.add(5);

        if (m_iSupportPurchaseFullVersion!=0)
        {
            item = new HashMap<String, Object>();
            item.put("AppinfoItemTitle", saveActivity.getResources().getString(R.string.PurchaseTopicKey));
            items.add(item);
            m_arrayFunction.add(6);

            if (m_iSupportPurchaseFullVersion==1)
            {
                item = new HashMap<String, Object>();
                item.put("AppinfoItemTitle", saveActivity.getResources().getString(R.string.RestorePurchaseKey));
                items.add(item);
                m_arrayFunction.add(7);
            }
        }

        final SimpleAdapter adapter = new SimpleAdapter(saveActivity, items, R.layout.appinfo_list_item,
                new String[] {"AppinfoItemTitle"},
                new int[] {R.id.AppinfoItemTitle});
        lessonListView.setAdapter(adapter);
    }

    /**
     * Type 0 loads the about file and type 1 the help file, each with its title. Any other type
     * leaves the file name empty.
     */
    public void Transfer2Detail(int m_Type)
    {
        String sHtmlFile="";
        if (m_Type==0)
        {
            txtTitle.setText(saveActivity.getResources().getString(R.string.about));
            sHtmlFile = m_sAboutFile;
        } else if (m_Type==1)
        {
            txtTitle.setText(saveActivity.getResources().getString(R.string.howtouse));
            sHtmlFile = m_sHelpFile;
        }

        String sSubFolder = "";
        int offset = sHtmlFile.lastIndexOf("/");
        if (offset>0)
        {
            sSubFolder = sHtmlFile.substring(0, offset+1);
        }
        String sBaseUrl = "file:///android_asset/" + sSubFolder;

        FileLib flib = new FileLib(saveActivity);
        String sHtmlContent = flib.readAllTextFromFileInAssets(sHtmlFile);

        Resources resource = getResources();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)saveActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        Point size = new Point();
        display.getSize(size);
        int ScreenWidth = size.x;
        // Pixels divided by density give dp; for example, 1600 px at density 2.0 gives 800.
        ScreenWidth = (int)(ScreenWidth / metrics.density);
        // the page template takes the screen width in dp
        sHtmlContent = sHtmlContent.replace("%webwidth", String.format("%d", ScreenWidth));

        try
        {
            myWebView.loadDataWithBaseURL(sBaseUrl, sHtmlContent, "text/html", "utf-8", "about:blank");
        } catch (Exception e1)
        {

        }
    }

    /**
     * Links with a custom scheme open the store and return true, so the WebView does not try to
     * load them.
     */
    WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean bHandled = false;
            if (url.startsWith("writereview:"))
            {
                bHandled = true;
                goRateApp();
            } else if (url.startsWith("company:"))
            {
                bHandled = true;
                int index = url.indexOf(":");
                String sCompany = url.substring(index + 1);
                goOurApp(sCompany);
            }  else if (url.startsWith("buy:"))
            {
                bHandled = true;
                // "buy:pkg" opens the store details page for the package "pkg".
                int index = url.indexOf(":");
                String sPackage = url.substring(index + 1);
                buyAnApp(sPackage);
            } else
            {
                // bHandled stays false here, so the WebView loads other URLs itself.
                try {
                    String sContent = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException ex1)
                {
                    bHandled = false;
                };
            }

            return bHandled;
        }

        // The loading overlay is shown while a page loads and hidden in onPageFinished. The null
        // checks cover callbacks that arrive before the view is bound.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (layoutLoadingPanel!=null)
                layoutLoadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (layoutLoadingPanel!=null)
                layoutLoadingPanel.setVisibility(View.GONE);
        }
    };

    /**
     * Stores the new purchase mode and rebuilds the rows. The highlighted row is not set again
     * here.
     */
    public void refreshView(int iSupportPurchaseFullVersion)
    {
        m_iSupportPurchaseFullVersion = iSupportPurchaseFullVersion;
        setLessonList();

    }

}
