/*
 * Shows either an introduction page or a phonics rule page as HTML in a web view, and plays voice
 * clips when links in that page are tapped. onCreateView sizes the web view and calls
 * showRulePage, which posts delayedShowKanaTable. That runnable picks an HTML file by content
 * type, full-version flag and language, fills in width and font-size placeholders, and loads it.
 * mWebClient turns custom link commands into playback: "vid" plays one clip, and "readall" fills
 * m_arrayReadIndex so finishPlaying can walk it. Each clip is prepared by readAndSetVoiceFile and
 * started by delayedRead after a delay. stopAllAudioActions is the one place that cancels pending
 * reads and resets the sequence state.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.List;

/** This fragment displays Phonic Rule */
public class RuleFragment extends Fragment implements View.OnClickListener, DataPassListener {
    /**
     * Argument keys. param1 must be a decimal integer string and becomes m_iContentType; param2 is
     * stored as given.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1, mParam2;
    /**
     * A value of 1 selects the introduction page and any other value the rule page. Without
     * arguments it stays 0, which gives the rule page.
     */
    int m_iContentType;

    GestureWebView myWebView;
    /**
     * Width cap in dp. Screens wider than this get equal left and right margins around the web
     * view.
     */
    final int kMaxWebViewWidth = 800;
    Button btnPlayLoop, btnSetting = null;
    TextView labelTitle;

    /**
     * m_arrayReadIndex holds the voice IDs of the current "readall" list. m_nNextReadIndex is the
     * position of the clip now playing in that list, and -1 means no list is being walked (a
     * single clip, or idle).
     */
    List<String>  m_arrayReadIndex = new ArrayList<String>();
    int m_iCurSentIndex = -1, m_nNextReadIndex = -1;

    /**
     * m_bPlayLoop follows the loop button. m_bShowStopIconOnPlayLoopButton is set when a clip
     * starts while looping is on, so restorePlayLoopIcon knows to put the loop icon back.
     */
    boolean m_bShowWaiting = false, m_bShowStopIconOnPlayLoopButton = false, m_bPlayLoop = false;
    String m_sCurKanaID = "";

    final int kKanaChar_Start_X_Pos = 5;
    final int kKanaCharacterSpacing = 3;

    /**
     * Posts delayedShowKanaTable on the thread that created the fragment; onDestroy removes any
     * pending post.
     */
    private Handler mHandlerTime = new Handler();

    /**
     * Kept from onAttach and used as the context, for window flags, and as a DataPassListener. The
     * host activity must implement that interface, or the casts in showBuyProVersionMessage and
     * clickSetting throw ClassCastException.
     */
    Activity saveActivity = null;
    /**
     * Non-null from the moment a clip is scheduled until stopAllAudioActions clears it, even after
     * delayedRead has run. doClickPlayLoop uses this to tell "idle" from "reading".
     */
    private Handler mDelayedReadHandler = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.saveActivity = activity;
    }

    /** Use this factory method to create a new instance of this fragment using the provided parameters. */
    public static RuleFragment newInstance(String param1, String param2) {
        RuleFragment fragment = new RuleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RuleFragment() { /* Required empty public constructor. */ }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // Throws NumberFormatException if param1 is null or not an integer.
            m_iContentType = Integer.parseInt(mParam1);
        }
    }

    /** This method inflates the fragment's layout and find views */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only the tablet layout is searched for btnSetting (see findViews), so btnSetting stays
        // null on phones.
        if (Utilities.m_bIsPad) view = inflater.inflate(R.layout.phonet_rule_tablet, container, false);
        else view = inflater.inflate(R.layout.phonet_rule, container, false);

        btnPlayLoop = (Button)view.findViewById(R.id.btnPlayLoop);
        btnPlayLoop.setVisibility(View.VISIBLE);
        // setListeners later replaces this listener with clickPlayLoop, so taps end up in
        // doClickPlayLoop.
        btnPlayLoop.setOnClickListener(this);

        myWebView = (GestureWebView)view.findViewById(R.id.LessonDetail);
        // JavaScript is needed for the "javascript:scrollToTable(...)" calls made through loadUrl.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(mWebClient);
        // Stays hidden until onPageFinished makes it visible.
        myWebView.setVisibility(View.INVISIBLE);

        findViews(view);
        setListeners();

        if (m_iContentType == 1) labelTitle.setText(R.string.IntroductionKey);
        else labelTitle.setText(R.string.PhonetRuleKey);

        m_bPlayLoop = false;
        // Must run before the posted page load, because it sets m_iMainLayoutWidth, which replaces
        // %webwidth in the HTML.
        setWebViewSize();
        showRulePage();

        return view;
    }

    private void findViews(View view) {
        labelTitle = (TextView) view.findViewById(R.id.labelTitle);
        if (Utilities.m_bIsPad) btnSetting = (Button)view.findViewById(R.id.btnSetting);
    }

    private void setListeners() {
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        if (btnSetting != null) btnSetting.setOnClickListener(clickSetting);
    }

    // stop playing when the fragment is stopped.
    @Override
    public void onStop() {
        // Clears the keep-screen-on flag, cancels any pending clip and stops audio before the
        // fragment goes to the background.
        stopAllAudioActions();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);  // remove pending postDelayed referencing Activity
            mDelayedReadHandler = null;
        }

        mHandlerTime.removeCallbacks(delayedShowKanaTable);  // remove pending postDelayed referencing Activity
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // This method is called when the configuration changes. Have to set the web view margin and size again
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the width in dp, so the margins and m_iMainLayoutWidth are
        // recomputed.
        setWebViewSize();
    }

    /** resize mywebview if the current screen width > kMaxWebViewWidth */
    private void setWebViewSize() {
        // Example: a screen 1024 dp wide gives margins of (1024 - 800) / 2 = 112 dp each and a
        // width of 800. A screen 600 dp wide gives margins of 0 and a width of 600.
        Point screenSize = OtekLib.getScreenSizeInDp(this.saveActivity);
        int iMargin = 0;
        m_iMainLayoutWidth = screenSize.x;
        if (screenSize.x > kMaxWebViewWidth) { // for IPad, change the view size to 800
            iMargin = (screenSize.x - kMaxWebViewWidth) / 2;
            m_iMainLayoutWidth = kMaxWebViewWidth;
        }
        // Layout params take pixels, so the margin is converted from dp first.
        int iMarginPx = OtekLib.convDpToPx(this.saveActivity, iMargin);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)myWebView.getLayoutParams();
        p.leftMargin = iMarginPx; p.rightMargin = iMarginPx;
        myWebView.setLayoutParams(p);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * When no audio is playing and no read has been scheduled, a tap toggles loop mode and its
     * icon. Otherwise the same button acts as stop, and m_bPlayLoop keeps its value.
     */
    private void doClickPlayLoop() {
        if (!Utilities.IsPlayingAudio() && mDelayedReadHandler == null) {
            if (m_bPlayLoop) {
                restorePlayLoopIcon();
                m_bPlayLoop = false;
                if (Utilities.m_bIsPad) btnPlayLoop.setBackgroundResource(R.drawable.phonetrule_unloop_status_ipad);
                else btnPlayLoop.setBackgroundResource(R.drawable.phonetrule_unloop_status);

            }
            else {
                m_bPlayLoop = true;
                if (Utilities.m_bIsPad) btnPlayLoop.setBackgroundResource(R.drawable.phonetrule_loop_status_ipad);
                else btnPlayLoop.setBackgroundResource(R.drawable.phonetrule_loop_status);
            }
        }
        else stopAllAudioActions();
    }

    /**
     * Acts only when the stop icon replaced the loop icon during looped reading: it stops audio
     * and shows the loop icon again.
     */
    private void restorePlayLoopIcon() {
        if (m_bShowStopIconOnPlayLoopButton) {
            m_bShowStopIconOnPlayLoopButton = false;
            Utilities.stopAudio();
            if (Utilities.m_bIsPad) btnPlayLoop.setBackgroundResource(R.drawable.phonetrule_loop_status_ipad);
            else btnPlayLoop.setBackgroundResource(R.drawable.phonetrule_loop_status);
        }
    }

    /**
     * Returns at once when the fragment is detached. m_nNextReadIndex is reset to -1 so that a
     * later completion callback does not continue an old sequence.
     */
    private void stopAllAudioActions() {
        if (getActivity() == null || getActivity().getWindow() == null) return;
        saveActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);  // remove pending postDelayed referencing Activity
            mDelayedReadHandler = null;
        }

        Utilities.stopAudio();
        // If the stop icon had replaced the loop icon, the loop icon comes back; in every other
        // case the unloop icon is shown.
        if (m_bShowStopIconOnPlayLoopButton) restorePlayLoopIcon();
        else {
            if (Utilities.m_bIsPad) btnPlayLoop.setBackgroundResource(R.drawable.phonetrule_unloop_status_ipad);
            else btnPlayLoop.setBackgroundResource(R.drawable.phonetrule_unloop_status);
        }

        Utilities.stopAudio();
        m_nNextReadIndex = -1;
    }

    private void clickReadAll() {
        if (m_arrayReadIndex.size() <=0) return;

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);  // remove pending postDelayed referencing Activity
            mDelayedReadHandler = null;
        }

        restorePlayLoopIcon();

        if (m_nNextReadIndex >= 0) stopAllAudioActions();
        else {
            String sVoiceID, sWordID = "", sTableID = "";
            if (m_iCurSentIndex < 0 || m_iCurSentIndex >= m_arrayReadIndex.size()-1) m_iCurSentIndex = 0;
            m_nNextReadIndex = m_iCurSentIndex;
            String[] listItem = OtekLib.OtekStringSplit(m_arrayReadIndex.get(m_iCurSentIndex), "^^");
            sVoiceID = listItem[0];
            if (listItem.length > 1) sWordID = listItem[1];
            if (listItem.length > 2) sTableID = listItem[2];
            highlightWord(sWordID);
            scrollToTable(sTableID, 0);

            readAndSetVoiceFile(sVoiceID);
            mDelayedReadHandler = new Handler();  // create a delay before playing the voice file.
            mDelayedReadHandler.postDelayed(delayedRead, 800);

            saveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep screen on while reading
        }
    }

    /**
     * Content width in dp, at most kMaxWebViewWidth; it is substituted for %webwidth when the page
     * loads.
     */
    int m_iMainLayoutWidth;

    /** Toggle loop playback, or stop reading if audio is active */
    private View.OnClickListener clickPlayLoop = new View.OnClickListener() {
        @Override  public void onClick(View v) { doClickPlayLoop(); }
    };

    /**
     * The completion listener is set before each start, so the end of every clip drives
     * finishPlaying. The voice file must already be set by readAndSetVoiceFile.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {
            Utilities.setAudioCompletionListener(finishPlaying);
            Utilities.playAudio();
        }
    };

    /**
     * Copies of the language and font size taken when the settings dialog opens, compared again
     * when it returns a result.
     */
    int m_iTransLanguage, m_iFontSize;
    /**
     * Example with the list [a, b, c] and looping off: when a ends, the index becomes 1 and b is
     * queued with a 1000 ms delay, then c. When c ends, the index becomes 3, which is not below
     * the size of 3, so it becomes -1 and the job is done. With looping on, it wraps to 0 and
     * queues a after 1200 ms.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Boolean bJobDone = true;
            String sVocieID;
            // -1 means a single "vid" clip. Then nothing advances: with looping on, the same file,
            // which is still set, is replayed after 1000 ms; otherwise everything stops.
            if (m_nNextReadIndex != -1) {
                m_nNextReadIndex++;
                if (m_nNextReadIndex < m_arrayReadIndex.size()) {
                    sVocieID = m_arrayReadIndex.get(m_nNextReadIndex);
                    readAndSetVoiceFile(sVocieID);
                    mDelayedReadHandler = new Handler();  // create a delay before playing the voice file.
                    mDelayedReadHandler.postDelayed(delayedRead, 1000);
                    bJobDone = false;
                }
                else if (m_bPlayLoop) {
                    m_nNextReadIndex = 0;
                    sVocieID = m_arrayReadIndex.get(m_nNextReadIndex);
                    readAndSetVoiceFile(sVocieID);
                    mDelayedReadHandler = new Handler();  // create a delay before playing the voice file.
                    mDelayedReadHandler.postDelayed(delayedRead, 1200);
                    bJobDone = false;
                }
                else m_nNextReadIndex = -1;
            }

            if (bJobDone) {   // play all is finish or loop
                if (m_bPlayLoop) {
                    // Any earlier pending read is removed before reposting, so only one
                    // delayedRead is ever queued.
                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);  // remove pending postDelayed referencing Activity
                        mDelayedReadHandler = null;
                    }
                    mDelayedReadHandler = new Handler();  // create a delay before playing the voice file.
                    mDelayedReadHandler.postDelayed(delayedRead, 1000);
                    bJobDone = false;
                }

                if (bJobDone) stopAllAudioActions();  // stop if no more loop
            }
        }
    };

    /** after a delay, display the rule or introduction page */
    private final Runnable delayedShowKanaTable = new Runnable(){
        @Override
        public void run() {
            String sHtmlFile, sSubFolder;
            if (m_iContentType == 1) {
                sSubFolder = "Introduction";
                if (Utilities.m_bIsFullVersion) {
                    switch (Utilities.m_iTransLanguage) {
                        case 3: sHtmlFile = sSubFolder + "/introduction_cn.htm"; break;
                        case 4: sHtmlFile = sSubFolder + "/introduction_jp.htm"; break;
                        default: sHtmlFile = sSubFolder + "/introduction.htm"; break;
                    }
                }
                else {
                    switch (Utilities.m_iTransLanguage) {
                        case 3: sHtmlFile = sSubFolder + "/introduction_cn_free.htm"; break;
                        case 4: sHtmlFile = sSubFolder + "/introduction_jp_free.htm"; break;
                        default: sHtmlFile = sSubFolder + "/introduction_free.htm"; break;
                    }
                }
            }
            else {
                sSubFolder = "Rule";
                if (Utilities.m_bIsFullVersion) {
                    switch (Utilities.m_iTransLanguage) {
                        case 3: sHtmlFile = sSubFolder + "/rule_cn.htm"; break;
                        case 4: sHtmlFile = sSubFolder + "/rule_jp.htm"; break;
                        default: sHtmlFile = sSubFolder + "/rule.htm"; break;
                    }
                }
                else {
                    switch (Utilities.m_iTransLanguage) {
                        case 3: sHtmlFile = sSubFolder + "/rule_cn_free.htm"; break;
                        case 4: sHtmlFile = sSubFolder + "/rule_jp_free.htm"; break;
                        default: sHtmlFile = sSubFolder + "/rule_free.htm"; break;
                    }
                }
            }

            // Reads the chosen file as text through OtekLib.
            String sHtmlContent = OtekLib.getTextFromFileInResource(sHtmlFile, getActivity());

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);
            int ScreenWidth = size.x;
            int i = (int)(ScreenWidth / metrics.density);

            // The HTML contains %webwidth and %fontsize placeholders; the current layout width and
            // the font size setting replace them.
            sHtmlContent = sHtmlContent.replace("%webwidth", String.format("%d", m_iMainLayoutWidth));
            sHtmlContent = sHtmlContent.replace("%fontsize", String.format("%d", Utilities.m_iFontSize));
            // The base URL is the asset subfolder, so relative paths inside the page resolve
            // against Introduction/ or Rule/.
            myWebView.loadDataWithBaseURL("file:///android_asset/" + sSubFolder + "/", sHtmlContent, "text/html", "utf-8",null);
        }
    };

    /**
     * Each tapped URL is split at ":" into a command and an argument; returning true stops the
     * WebView from navigating. "img", "go" and "bookmark" are consumed with no action, and unknown
     * commands return false so the WebView loads the URL itself. Example: "readall:a||b||c" fills
     * the list with a, b and c and starts with a.
     */
    WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean retValue = true;
            String myUrl2 = "", myUrl1;
            String[] listSubItem, url_list = OtekLib.OtekStringSplit(url, ":");
            myUrl1 = url_list[0];
            if (url_list.length > 1) myUrl2 = url_list[1];

            new Utilities();
            if (myUrl1.toLowerCase().equals("readmore")) {
                showBuyProVersionMessage();
            }
            else if (myUrl1.equals("img")) { }
            else if (myUrl1.equals("vid") || myUrl1.equals("readall")) {
                String sVoiceID = myUrl2;
                // Stops first, so that any earlier sequence and its pending delay are cancelled
                // and m_nNextReadIndex is -1 before the new reading begins; a "vid" link therefore
                // plays one clip.
                stopAllAudioActions();

                if (myUrl1.equals("readall")) {
                    listSubItem = OtekLib.OtekStringSplit(myUrl2, "||");
                    m_arrayReadIndex.clear();
                    for (int i=0; i<listSubItem.length; i++) m_arrayReadIndex.add(listSubItem[i]);
                    sVoiceID = listSubItem[0];
                    m_nNextReadIndex = 0;
                }

                readAndSetVoiceFile(sVoiceID);
                // The stop icon shows while reading; a tap now reaches stopAllAudioActions,
                // because mDelayedReadHandler is about to be non-null.
                if (Utilities.m_bIsPad) btnPlayLoop.setBackgroundResource(R.drawable.phonetrule_stopread_ipad);
                else btnPlayLoop.setBackgroundResource(R.drawable.phonetrule_stopread);

                // Records that the loop icon was replaced, so stopping can restore it.
                if (m_bPlayLoop) m_bShowStopIconOnPlayLoopButton = true;

                // The first clip starts 800 ms after the tap.
                mDelayedReadHandler = new Handler();  // create a delay before playing the voice file.
                mDelayedReadHandler.postDelayed(delayedRead, 800);
            }
            else if (myUrl1.equals("go")) { }

            else if (myUrl1.equals("bookmark")) { }
            else retValue = false;

            return retValue;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reveals the page once loading ends and makes its background transparent. A hardware
            // layer is used on API 19 and above, a software layer on older versions.
            myWebView.setVisibility(WebView.VISIBLE);
            view.setBackgroundColor(ContextCompat.getColor(saveActivity, R.color.transparent));
            if (Build.VERSION.SDK_INT >= 19) view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    };

    private void highlightWord(String sIndicatorID) {
    }

    /**
     * Calls the page's own scrollToTable script with the ID twice and the offset; an empty ID does
     * nothing. Example: "t3" with offset 0 loads javascript:scrollToTable("t3", "t3", 0).
     */
    private void scrollToTable(String sTableID, int iAdjustOffset) {
        if (sTableID.length() > 0) {
            String ss = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sTableID, sTableID, iAdjustOffset);
            myWebView.loadUrl(ss);
        }
    }

    /**
     * getVoiceData is given the voice ID and both candidate file names, and returns a type. 0
     * selects the .aac file and any other value the .mp3 file, which Utilities.setVoiceFile then
     * sets as the current audio. The full path under Utilities.FILE_PATH is returned.
     */
    private String readAndSetVoiceFile(String sVoiceID) {
        int iFileType;
        String sSaveFileName;
        DataAccess dbHelper = new DataAccess(this.saveActivity);

        iFileType = dbHelper.getVoiceData(sVoiceID, "word_audio_file.aac", "word_audio_file.mp3");
        if (iFileType == 0) {
            Utilities.setVoiceFile(this.saveActivity, "word_audio_file.aac", true);
            sSaveFileName = Utilities.FILE_PATH + "word_audio_file.aac";
        }
        else {
            Utilities.setVoiceFile(this.saveActivity, "word_audio_file.mp3", true);
            sSaveFileName = Utilities.FILE_PATH + "word_audio_file.mp3";
        }
        return sSaveFileName;
    }

    private void showRulePage() {
        // The page loads 100 ms later. This method is called on create, on REFRESH_VIEW, and after
        // a settings change, so each call reloads the page with the current language and font
        // size.
        m_bShowWaiting = true;
        mHandlerTime.postDelayed(delayedShowKanaTable, 100);
    }

    /** Go to main activity to ask user to buy PRO version or cancel */
    private void showBuyProVersionMessage() {
        ((DataPassListener) this.saveActivity).passData("kanaIndexFragment", "", "SHOW_BUY_PRO_VERSION_MESSAGE", "0", null);
    }

    /** The interface passes data between fragments */
    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
        // Only the REFRESH_VIEW action, in any letter case, is handled; all others are ignored.
        if (action.equalsIgnoreCase("REFRESH_VIEW"))  showRulePage();
    }

    /** display settings and language menu */
    private View.OnClickListener clickSetting = new View.OnClickListener() {
        // Takes a snapshot of the current settings, then opens SettingFragmentTablet as a dialog,
        // passing a ResultReceiver under the key "Receiver".
        @Override  public void onClick(View arg0) {
            m_iTransLanguage = Utilities.m_iTransLanguage;
            m_iFontSize = Utilities.m_iFontSize;

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            SettingFragmentTablet newFragment = SettingFragmentTablet.newInstance();
            Bundle bundle = new Bundle();

            // The Handler is created on the UI thread inside onClick, so onReceiveResult runs on
            // that thread.
            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Code 1 reloads the page only when the language or font size actually
                    // changed. Codes 3 and 4 forward buy and restore-purchase requests to the host
                    // activity.
                    if (resultCode == 1) {
                        if (m_iTransLanguage != Utilities.m_iTransLanguage || m_iFontSize != Utilities.m_iFontSize)  showRulePage();
                    }

                    if (resultCode == 3) ((DataPassListener) saveActivity).passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
                    if (resultCode == 4) ((DataPassListener) saveActivity).passData("LessonFragment", "", "RESTORE_PURCHASE", "0", null);
                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(fragmentTransaction, "dialog");
        }
    };
}
