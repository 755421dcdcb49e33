package com.selvilia.kkphonicslibrary.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ContentDetailTabletFragment extends Fragment implements DataPassListener
{
    private String mParam1;
    private String mParam2;

    GestureWebView webView;

    //for ad
    private InterstitialAd mInterstitialAd;
    boolean mbInterstitialAdJustClosed;

    //菜单栏按钮
    Button btnExplainView,btnWordView,btnSpecialSpellingView,btnSentenceView,btnRhymeView;

    //音频播放条
    FrameLayout layoutAudioPanel,layoutWebContent;
    Button btnRead,btnReadPrev,btnReadNext,btnReadAll;
    Button btnPlayLoop;
    Button btnChangeMode,btnChangeMode2;
    Button btnPlayOriginal,btnPlayRecord;

    //录音条
    RelativeLayout normalModeView,shadowingModeView;
    Button btnRecord,btnRecordPrev,btnRecordNext;
    TextView labelPrompt;

    //右栏按钮条
    LinearLayout panelMainCourseList;

    Button btnLessonList,btnBookmark;
    Button btnSetting,btnMorePanelSwitch;
    Button btnReset,btnDisplayMode,btnPlaySpeed,btnAudioPanelSwitch,btnFontSize,btnDelete;

    //课程列表
    ListView lessonListView;

    LinearLayout layoutLessonContent,layoutLabelEmptyContent;
    LinearLayout layoutExerciseIndex;

    RelativeLayout layoutMorePanel,layoutLoadingPanel;
    ListView listExerciseIndex;

    int m_iMainLayoutWidth;
    int m_iSoundType;

    List<LessonData> m_arrayLesson;
    PhonetLesson m_phonetLesson;

    int m_iCurSelectedRow;
    int m_iDisplayMode;
    //左栏滚动条的位置
    int m_iLastScrollPosition;
    boolean m_bAudioPanelOpenned;

    TextView labelTitle,labelRecordTime,labelEmptyBookmark,labelContentTable;

    Activity saveActivity;

    public Handler detailHandler;

    @SuppressLint("HandlerLeak")
    Handler swipeHandler;

    WebViewClient mWebClient;

    AdapterView.OnItemClickListener didSelectRowAtIndexPath_ExerciseIndex;

    // Selects a row of the lesson list when run, so the selection can be posted with a delay
    class SetListSelectionRunnable implements Runnable {
        private int iSelectedRow;

        public SetListSelectionRunnable(int iSelectedRow) {
            this.iSelectedRow = iSelectedRow;
        }

        @Override
        public void run() {
            setListSelection(iSelectedRow);
        }
    }

    public static ContentDetailTabletFragment newInstance(String param1, String param2) {
        ContentDetailTabletFragment fragment = new ContentDetailTabletFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");

            // m_iSoundType selects the content: 0 is the bookmark list, 2 uses the consonant keys,
            // and any other value falls to the vowel keys. Throws NumberFormatException if param1
            // is not an integer.
            this.m_iSoundType = Integer.parseInt(mParam1);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof Activity)
            this.saveActivity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Below API 23 only this older onAttach is called, so the activity is stored here; from
        // API 23 onAttach(Context) stores it instead.
        if (Build.VERSION.SDK_INT < 23)
            this.saveActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_content_detail_tablet, container, false);

        // The screen size in dp serves both as the layout width and, further down, as the
        // orientation test: wider than tall is treated as landscape.
        Point szView = OtekLib.getScreenSizeInDp(getActivity());
        m_iMainLayoutWidth = szView.x;

        // findViews must run before setListeners and before any use of the view fields below,
        // since those fields are only filled in there.
        findViews(mainView);

        setListeners();

        if (m_iSoundType == 0)
        {
            labelContentTable.setText(getString(R.string.PhonetInBookmarkKey));
            btnLessonList.setText(getString(R.string.PhonetInBookmarkKey));
            btnBookmark.setVisibility(View.GONE);

            loadBookmarkContent();
        }
        else
        {
            //非收藏夹模式，不能删除收藏
            this.btnDelete.setVisibility(View.INVISIBLE);

            // readLessonTable fills m_arrayLesson in place, so the list must already exist at this
            // point.
            DataAccess myDataAccess = new DataAccess(this.saveActivity);
            myDataAccess.readLessonTable(m_iSoundType, m_arrayLesson);

            // Only lessons with iType 1 get a running number; other rows keep their iNumbering.
            // Example: types 0,1,1,0,1 are numbered -,1,2,-,3.
            int iNumbering = 1;
            for (int i = 0; i < m_arrayLesson.size(); i ++)
            {
                LessonData CurLesson = m_arrayLesson.get(i);
                if (CurLesson.iType == 1)
                {
                    CurLesson.iNumbering = iNumbering;
                    iNumbering ++;
                }
            }
        }

        // The list content is set before the saved lesson is loaded, so the lessons are in place
        // when it is selected.
        setListContent(false);

        String sLessonIDKey,sLessonTypeKey,sDefaultLessonID;
        SharedPreferences CurSetting = this.saveActivity.getSharedPreferences("AppPrefsFile", Activity.MODE_PRIVATE);
        m_iDisplayMode = CurSetting.getInt("DisplayMode", 1);  //默认显示模式是1
        m_bAudioPanelOpenned = CurSetting.getBoolean("AudioPanelOpenStatus", true); //音频播放条默认是打开的
        setAudioPanelSwitchButtonImage(m_bAudioPanelOpenned);
        setFontSizeButtonImage(Utilities.m_iFontSize);
        setDisplayModeButtonImage(m_iDisplayMode);

        if (!m_bAudioPanelOpenned) {
            this.layoutAudioPanel.setVisibility(View.GONE);
        }

        //在功能按钮框里加入控制播放速度的按钮
        this.btnPlaySpeed.setVisibility(View.VISIBLE);
        setPlaySpeedButtonImage(Utilities.m_iReadSpeed);

        //初始化显示第一课内容
        switch (m_iSoundType)
        {
            // Each mode keeps its own saved lesson ID and type, so switching modes does not
            // overwrite the others' position. The consonant default starts at "18" rather than
            // "01".
            case 0:
                sLessonIDKey = "LessonBookmarkLessonID";
                sLessonTypeKey = "LessonBookmarkLessonType";
                sDefaultLessonID = "01";
                break;
            case 2:
                sLessonIDKey = "LessonConsonantLessonID";
                sLessonTypeKey = "LessonConsonantLessonType";
                sDefaultLessonID = "18";
                break;
            default:
                sLessonIDKey = "LessonVowelLessonID";
                sLessonTypeKey = "LessonVowelLessonType";
                sDefaultLessonID = "01";
        }
        String sInitialLessonID = CurSetting.getString(sLessonIDKey, sDefaultLessonID);
        int iInitialLessonType = CurSetting.getInt(sLessonTypeKey, 0);
        m_iLastScrollPosition = CurSetting.getInt("LastLessonContentScrollPosition", 0);

        // Loading is skipped on an empty list, such as an empty bookmark set.
        if (m_arrayLesson.size() > 0)
            loadKanaContent(sInitialLessonID, iInitialLessonType);

        if (szView.x > szView.y) {
            doRotate(Configuration.ORIENTATION_LANDSCAPE);
        }
        else  {
            doRotate(Configuration.ORIENTATION_PORTRAIT);
        }

        // Message what=1 carries the row index in arg1 and loads that lesson with type 0. arg1
        // must be within m_arrayLesson or get() throws.
        detailHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        if (m_arrayLesson.size() > 0) {
                            m_iCurSelectedRow = msg.arg1;

                            LessonData CurLesson = m_arrayLesson.get(m_iCurSelectedRow);
                            loadKanaContent(CurLesson.sID, 0);

                            setListSelection(m_iCurSelectedRow);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        if (this.m_arrayLesson.size() > 0)
        {
            //find phonet's index
            int i;
            // When no lesson matches m_phonetLesson.sPhonetID, i ends at size() and no selection
            // is posted; m_iCurSelectedRow keeps its earlier value.
            for (i = 0; i < m_arrayLesson.size(); i ++)
            {
                LessonData CurLesson = m_arrayLesson.get(i);
                // m_phonetLesson must be set by this point or this line throws a
                // NullPointerException.
                if (CurLesson.sID.equals(this.m_phonetLesson.sPhonetID))
                {
                    m_iCurSelectedRow = i;
                    break;
                }
            }

            if (i < this.m_arrayLesson.size()) {
                //set list selected
                SetListSelectionRunnable theFunc = new SetListSelectionRunnable(m_iCurSelectedRow);
                Handler testHandler = new Handler();
                // The selection is posted 100 ms later so the list has time to lay out its rows
                // first.
                testHandler.postDelayed(theFunc, 100);
            }
        }

        return mainView;
    }

    /**
     * Shows an interstitial ad only for the non-full version, and only when both gates pass: at
     * least 24 hours since "AppInstalledTime" and at least 4 hours since "LastSIATime". A missing
     * or unparsable timestamp skips that gate, so it does not block the ad.
     */
    private void loadInterstitialAd()
    {
        // onAdClosed sets this flag, so the first call after an ad is dismissed only clears it and
        // returns without loading another ad.
        if (mbInterstitialAdJustClosed)
        {
            mbInterstitialAdJustClosed = false;
            return;
        }

        if (!Utilities.m_bIsFullVersion) {
            boolean bNeedToShow = true;

            SharedPreferences settings = this.saveActivity.getSharedPreferences("AppPrefsFile", Activity.MODE_PRIVATE);

            // Timestamps are written and parsed with this same pattern, so "LastSIATime" must keep
            // the format "yyyy/MM/dd HH:mm:ss" or the parse fails and the 4-hour gate is skipped.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            //检查开始安装App的日期，如果没有超过24小时，就不显示广告
            String sAppInstalledTime = settings.getString("AppInstalledTime", "");

            if (sAppInstalledTime.length() > 0) {
                try {
                    Calendar nextCheckDate = Calendar.getInstance();
                    nextCheckDate.setTime(dateFormat.parse(sAppInstalledTime));
                    // Example: installed at 2020/01/01 10:00:00 gives a check time of 2020/01/02
                    // 10:00:00; any call before that leaves bNeedToShow false.
                    nextCheckDate.add(Calendar.HOUR, 24);

                    Calendar nowDate = Calendar.getInstance();

                    if (nextCheckDate.after(nowDate)) {
                        //还没有到确认时间
                        bNeedToShow = false;
                    }
                } catch (Exception e) {
                }
            }

            //检查离上次显示小广告是否超过的时间
            if (bNeedToShow) {
                String sLastShowInterstitialAdTime = settings.getString("LastSIATime", "");

                if (sLastShowInterstitialAdTime.length() > 0) {
                    try {
                        Calendar nextCheckDate = Calendar.getInstance();
                        nextCheckDate.setTime(dateFormat.parse(sLastShowInterstitialAdTime));
                        nextCheckDate.add(Calendar.HOUR, 4);

                        Calendar nowDate = Calendar.getInstance();
                        if (nextCheckDate.after(nowDate)) {
                            //还没有到确认时间
                            bNeedToShow = false;
                        }
                    } catch (Exception e) {
                    }
                }

                //确认显示小广告
                if (bNeedToShow) {
                    // The show time is stored before the ad has loaded, so a load failure still
                    // starts the 4-hour wait.
                    SharedPreferences.Editor editor = settings.edit();
                    String sShowTime = dateFormat.format(Calendar.getInstance().getTime());
                    editor.putString("LastSIATime", sShowTime);
                    editor.commit();

                    // Create the interstitial.
                    mInterstitialAd = new InterstitialAd(this.saveActivity);
                    mInterstitialAd.setAdUnitId(Utilities.sInterstitial_ad_unit_id);

                    // Set the AdListener.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            // The ad is shown as soon as it loads, not at a chosen point in the
                            // flow.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                        }

                        @Override
                        public void onAdClosed() {
                            mbInterstitialAdJustClosed = true;
                        }

                    });

                    // Create ad request.
                    AdRequest adRequest = new AdRequest.Builder().build();

                    // Begin loading your interstitial.
                    mInterstitialAd.loadAd(adRequest);

                }
            }
        }
    }

    private void findViews(View mainView)
    {
        // The screen density lets the swipe handler turn dp thresholds into pixels.
        float fDensity = this.saveActivity.getResources().getDisplayMetrics().density;

        webView = (GestureWebView) mainView.findViewById(R.id.webView);
        // The lesson pages rely on JavaScript and DOM storage, so turning either off breaks the
        // page content.
        webView.getSettings().setJavaScriptEnabled(true);       //Important, open js
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);  //allow zoom in
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        // mWebClient and swipeHandler are read at this moment, so if they are still null here the
        // WebView gets no client and no swipe handler.
        webView.setWebViewClient(mWebClient);
        // A transparent background lets the layout behind the WebView show through.
        webView.setBackgroundColor(0);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setSwipeHandler(swipeHandler, fDensity);

        btnExplainView = (Button) mainView.findViewById(R.id.btnExplainView);
        btnWordView = (Button) mainView.findViewById(R.id.btnWordView);
        btnSpecialSpellingView = (Button) mainView.findViewById(R.id.btnSpecialSpellingView);
        btnSentenceView = (Button)mainView.findViewById(R.id.btnSentenceView);
        btnRhymeView = (Button)mainView.findViewById(R.id.btnRhymeView);

        layoutWebContent = (FrameLayout)mainView.findViewById(R.id.layoutWebContent);
        layoutAudioPanel = (FrameLayout)mainView.findViewById(R.id.layoutAudioPanel);

        btnRead = (Button) mainView.findViewById(R.id.btnRead);
        btnReadPrev = (Button) mainView.findViewById(R.id.btnReadPrev);
        btnReadNext = (Button) mainView.findViewById(R.id.btnReadNext);
        btnReadAll = (Button) mainView.findViewById(R.id.btnReadAll);

        btnPlayLoop = (Button) mainView.findViewById(R.id.btnPlayLoop);
        btnChangeMode = (Button) mainView.findViewById(R.id.btnChangeMode);     //转换为跟读模式按钮
        btnPlayOriginal = (Button) mainView.findViewById(R.id.btnPlayOriginal);
        btnPlayRecord = (Button) mainView.findViewById(R.id.btnPlayRecord);

        btnRecord = (Button) mainView.findViewById(R.id.btnRecord);
        btnRecordPrev = (Button) mainView.findViewById(R.id.btnRecordPrev);     //录音点时的上一个按钮
        btnRecordNext = (Button) mainView.findViewById(R.id.btnRecordNext);     //录音点时的下一个按钮
        btnChangeMode2 = (Button)mainView.findViewById(R.id.btnChangeMode2);    //转回正常模式按钮

        //初始状态是normal mode
        normalModeView = (RelativeLayout) mainView.findViewById(R.id.normalModeView);
        shadowingModeView = (RelativeLayout)mainView.findViewById(R.id.shadowingModeView);
        // The shadowing bar starts hidden and keeps its layout space (INVISIBLE, not GONE), so
        // both bars take the same slot when switched.
        shadowingModeView.setVisibility(View.INVISIBLE);
        labelPrompt = (TextView)mainView.findViewById(R.id.labelPrompt);

        btnLessonList = (Button)mainView.findViewById(R.id.btnLessonList);
        btnSetting = (Button)mainView.findViewById(R.id.btnSetting);
        btnMorePanelSwitch = (Button)mainView.findViewById(R.id.btnMorePanelSwitch);
        btnBookmark = (Button) mainView.findViewById(R.id.btnBookmark);
        btnReset = (Button) mainView.findViewById(R.id.btnReset);
        btnDisplayMode = (Button)mainView.findViewById(R.id.btnDisplayMode);
        btnPlaySpeed = (Button)mainView.findViewById(R.id.btnPlaySpeed);
        btnAudioPanelSwitch = (Button)mainView.findViewById(R.id.btnAudioPanelSwitch);
        btnFontSize = (Button)mainView.findViewById(R.id.btnFontSize);
        btnDelete = (Button)mainView.findViewById(R.id.btnDelete);

        panelMainCourseList = (LinearLayout) mainView.findViewById(R.id.panelMainCourseList);

        lessonListView = (ListView) mainView.findViewById(R.id.listContentTable);
        labelTitle = (TextView)mainView.findViewById(R.id.labelTitle);
        labelRecordTime = (TextView)mainView.findViewById(R.id.labelRecordTime);
        labelEmptyBookmark = (TextView)mainView.findViewById(R.id.labelEmptyBookmark);
        labelContentTable = (TextView)mainView.findViewById(R.id.labelContentTable);

        layoutExerciseIndex = (LinearLayout)mainView.findViewById(R.id.layoutExerciseIndex);
        layoutLessonContent = (LinearLayout)mainView.findViewById(R.id.layoutLessonContent);
        layoutLabelEmptyContent = (LinearLayout)mainView.findViewById(R.id.layoutLabelEmptyContent);

        layoutMorePanel = (RelativeLayout)mainView.findViewById(R.id.layoutMorePanel);
        layoutLoadingPanel = (RelativeLayout)mainView.findViewById(R.id.layoutLoadingPanel);

        listExerciseIndex = (ListView)mainView.findViewById(R.id.listExerciseIndex);
        // The listener is read when this line runs; a later change to
        // didSelectRowAtIndexPath_ExerciseIndex does not reach the list unless it is set again.
        listExerciseIndex.setOnItemClickListener(this.didSelectRowAtIndexPath_ExerciseIndex);
    }
}
