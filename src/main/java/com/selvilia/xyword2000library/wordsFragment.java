/*
 * Drives a dictionary screen with two layouts: a word list, showing either the lookup history or
 * prefix search results, and a web view showing one word's detail, derivative, synonym or
 * similar-word HTML. Typing, list taps, links inside the page, back and forward history and
 * previous/next stepping all lead into ShowWordDetail, which reloads m_curWordData, rebuilds the
 * HTML and switches to the web layout. Sentence reading chains through delayed Handlers and the
 * MediaPlayer completion listener, or hands the queue to a background playback service, and
 * stopAllAudioActions resets that shared state. The phrase and verb-form tables are built once per
 * view, and their scroll positions are saved in SharedPreferences on pause.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.DictionaryData;
import com.selvilia.xyword2000library.data.LookupHistoryData;
import com.selvilia.xyword2000library.data.MemorizeWordData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.PhraseData;
import com.selvilia.xyword2000library.data.PhraseLeadCharData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.VerbFormData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;
import com.selvilia.xyword2000library.list.MySimpleAdapter;
import com.selvilia.xyword2000library.list.SelectedAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements DataPassListener so the hosting activity and the background playback service, which
 * receives this fragment through setArrayList, can report completion and highlight events back
 * through passData.
 */
public class wordsFragment extends Fragment implements  View.OnClickListener, DataPassListener {

    //bottom or tab button group
    Button barButton;
    private Button btnPlayLoop;
    private Button btnDetails;
    private Button btnSimilarWord;
    private Button btnGoBack;
    private Button btnGoForward;
    private Button btnBookmarkSetting;
    private ImageButton btnClear;
    private Button btnPrev;
    private Button btnNext;
    private Button btnReadAll;
    private Button btnReadAll_Explain;

    Button btnDictionaryMode;
    Button btnPhraseMode;
    Button btnVerbFormMode;

    /**
     * Cap for each of the back and forward history stacks. When a stack already holds five
     * entries, its oldest entry (the last one) is removed before a new entry is inserted at index
     * 0.
     */
    final int kMaxBackWebCount=5;
    /**
     * Page margins handed to CreateHtmlHead. The phrase table, the verb table and the detail page
     * use the left value on both sides (the detail page may add 12), and only the similar-word
     * page uses the right value.
     */
    int kWebContentLeftMargin=4;	//default padding from left boundary
    int kWebContentRightMargin=6;	//default padding from right boundary
    final int kWebContentTopMargin=5;
    
    /**
     * Trimmed text of the input box, refreshed on each user edit by the TextWatcher; onCreateView
     * uses it as the keyword when it rebuilds the list.
     */
    String m_sWKeyword="";
    String m_sCurLookupWord="";


    //list for search word list
    List<DictionaryData> searchData=new ArrayList<DictionaryData>();
    /**
     * Translations that run parallel to searchData by index. SearchWordList empties this list when
     * a prefix has more matches than the translation threshold, and an empty list makes
     * setListContent fall back to the one-line, word-only adapter.
     */
    List<String> m_arraySearchDataTranslation=new ArrayList<String>();

    //  0: list layout
    //  1: web layout
    int iCurDisplayMode = 0;

    //1: lookup history list
    //2: search result list
    int m_CurWordListType = 1;

    /**
     * Stream volume to put back after a boosted clip. adjustVolume stores at least 5 here before
     * scaling, and restoreVolume also enforces 5 as the lowest value it writes.
     */
    int m_iSaveVolumeLevel;

    ListView list_wordList;

    /**
     * At most one of these two adapters is non-null: setListContent creates one and sets the other
     * to null. The row-click handler marks the selection on whichever one exists.
     */
    MySimpleAdapter oneRowListItemAdapter;
    SelectedAdapter twoRowListItemAdapter;
    
    RelativeLayout LayoutList;
    private GestureWebView webview;
    WebView webVerbForm;
    WebView webPhraseTable;
    RelativeLayout LayoutWeb;
    
    private EditText edit_inputWord;

    private Integer m_ScreenWidth;
    private Integer m_ScreenHeight;

    /**
     * Position of the current word in the ordering used by previous/next and by the similar-word
     * window, kept as a decimal string. It stays empty until a word has been shown, and while it
     * is empty goPrevWord and goNextWord do nothing.
     */
    String m_sWordIndex = "";
    String displayWord="";
    String displayTrans="";
    /**
     * Which body the web view shows: 1 detail, 2 synonym/antonym, 3 derivatives, 4 similar words.
     * clickSimilarWord and doClickDetails compare against this value so that tapping the tab that
     * is already active does not reload the page.
     */
    int m_CurDetailDataType;
    /**
     * Index of the current word inside the fetched similar-word list, or -1 when the word is not
     * in that window. generateSimilarWordHtml uses it to split the list into the part before the
     * word, the word itself and the part after it.
     */
    int m_FoundWordIndex;

    private WordDetailData m_curWordData=new WordDetailData();

    /**
     * Cached HTML bodies. ShowWordDetail empties both so that the next request builds them again,
     * and the bookmark toggles patch the detail body in place instead of rebuilding it.
     */
    String m_sWordDetailContentBody="";
    String m_sSimilarWordContentBody="";
    
    HorizontalScrollView scrollViewButton;
    ImageView leftBoundView;
    ImageView rightBoundView;
    TextView labelMemorizeStatus;

    LinearLayout layoutContentTypeSection;
    /**
     * Active content tab: 1 dictionary, 2 phrase table, 3 verb-form table. It is saved in onPause
     * and restored in onCreateView.
     */
    int m_iContentType = 1;
    LinearLayout layoutDictionaryView;
    LinearLayout layoutPhraseView;
    LinearLayout layoutVerbFormView;
    RelativeLayout layoutMemorizeStatusBar;

    /**
     * Saved scroll offsets of the two tables, in dp. Each one is applied once by its delayed
     * runnable and then set to 0.
     */
    int m_iLastPhraseTableContentScrollPosition;
    int m_iLastVerbFormContentScrollPosition;

    /**
     * Back and forward stacks of previously shown words. The newest entry is at index 0, and each
     * stack holds at most kMaxBackWebCount entries.
     */
    private ArrayList<webHistoryDetails> arrayBackWord=new ArrayList<webHistoryDetails>();
    private ArrayList<webHistoryDetails> arrayForwardWord=new ArrayList<webHistoryDetails>();
    /**
     * Recent lookups, newest first. updateLookupHistory caps the list at 30 and mirrors each
     * change in the LookupHistory table.
     */
    private ArrayList<LookupHistoryData> m_arrayLookupWord=new ArrayList<LookupHistoryData>();

    /**
     * True only while ShowWordDetail runs. The TextWatcher checks it so that text changes made
     * during that time do not flip the screen back to the list layout.
     */
    private boolean m_bPreparingDisplayData=false;
    /**
     * Set around programmatic setText calls so that the TextWatcher ignores the change instead of
     * starting a new prefix search. onResume also schedules a reset of this flag one second later
     * through delayedClearSetEditorFlag.
     */
    private boolean m_bSetEditTextByProgram=false;
    /**
     * Whether the shown word is in the current bookmark table. It decides which of the s1/s2
     * classes the cached detail HTML carries.
     */
    private boolean m_bWordInBookmark=false;
    /**
     * One-shot flag read in onPageFinished. When set, the loaded page scrolls to the element with
     * id targetword instead of to the top, and the flag is then cleared.
     */
    private boolean m_bScrollToTargetWord=false;
    /**
     * Set just before ShowWordDetail by back/forward and previous/next. It keeps the word out of
     * the lookup history and keeps the button strip's scroll position; ShowWordDetail clears it on
     * exit.
     */
    private boolean m_bShowByPrevNextButton=false;

    /**
     * Highest record number in the word order, read once in onCreateView.
     * updatePrevNextButtonStatus compares the current rowid against it to enable the Next button.
     */
    int m_iMaxNumberInWordDataOrder;
    /**
     * Readable sentences of the current detail page, filled by generateWordDetailHtml. Each entry
     * is a voice id, optionally followed by ';;' and the id of the table to highlight while that
     * sentence plays.
     */
    private List <String> arrayReadIndex=new ArrayList<String>();

    /**
     * Index of the sentence being read during foreground read-all, or -1 when no read-all sequence
     * is running. finishPlaying branches on this value first.
     */
    int m_nNextReadIndex=-1;
    /**
     * How many times the current sentence has been read so far, compared against
     * XYWordUtilities.m_iWordSentReadingTimes.
     */
    int m_iWordSentReadingTimes=0;
    /**
     * Finished passes over the whole sentence list, or over the combined sound, compared against
     * XYWordUtilities.m_iUnitReadingTimes.
     */
    int m_iUnitReadintTimes=0;

    /**
     * True while the loop button shows the stop icon because a single voice link was tapped with
     * looping on. restorePlayLoopIcon uses it to stop the audio and put the loop icon back.
     */
    boolean m_bShowStopIconOnPlayLoopButton=false;
    boolean m_bPlayLoop=false;

    /**
     * Cleared at the start of ShowWordDetail and set again only when the word was found and, in
     * the free version, its subgroup is below the disabled threshold. While it is false, the shown
     * word is not recorded in the back or forward history.
     */
    boolean m_bAccessible=true;	//This word is open for play
    /**
     * Set by readAndSetVoiceFile when the voice id carries a ';' suffix. adjustVolume and
     * restoreVolume act only while it is true.
     */
    boolean m_bAdjustVolume=false;
    boolean m_bVerbFormContentLoaded=false;
    boolean m_bPhraseContentLoaded=false;
    /**
     * True while the combined word sound is the active playback. finishPlaying uses it to pick the
     * repeat rules for that sound, and doClickReadAll_Explain uses it to decide between stop and
     * start.
     */
    boolean m_bReadCombinedWordSound=false;
    /**
     * Subgroup detail text that is passed into the detail HTML. It is filled only when
     * XYWordUtilities.m_bWordDetailHasRootDescription is set.
     */
    String m_sRootDescription;
    /* This is to handler the play music repeatly*/
    private  Handler mDelayedReadHandler=null;
    /**
     * Together with mDelayedReadHandler, each non-null handler means a delayed playback step is
     * pending. The code removes the callback and sets the field to null before posting a new one,
     * and doClickReadAll treats any non-null handler as playing.
     */
    private  Handler mDelayedReadAllHandler=null;
    private  Handler mDelayedReadAll_ExplainHandler=null;
    /**
     * Activity captured in onAttach. Most methods use it instead of getActivity(), so it has to be
     * set before onCreateView runs.
     */
    Activity saveActivity = null;

    static DontKnowDetailFragment newInstance() {
        DontKnowDetailFragment f = new DontKnowDetailFragment();
        return f;
    }

    /**
     * Inflates the layout and sizes the background drawables from the screen size in dp. It then
     * wires the listeners, restores the last content tab and scroll offsets, loads the lookup
     * history, and finally shows either the last word or a list.
     */
    @Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        v = inflater.inflate(R.layout.word_list, container, false);

        // Made focusable in touch mode and focused so that the root view receives the hardware
        // back key through the listener below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                boolean bConsumed=true;

                // Back on the word page, unless the screen was opened by another app, pops this
                // fragment's back stack and returns to the list through doClickBarButton, which in
                // web mode only switches layouts. Every other key event is left unconsumed for the
                // activity.
                if((i == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)){
                    if (!XYWordUtilities.bInvokedByOtherApp && iCurDisplayMode == 1){
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        doClickBarButton();
                    }else
                        bConsumed= false;
                }else
                    bConsumed=false;

                return bConsumed;
            }
        });

        allocateBuffers();

        // Screen size in dp. It drives every drawable size here and the HTML width in
        // CreateHtmlHead.
        Point screenSize= OtekLib.getScreenSizeInDp(saveActivity);
        m_ScreenWidth= screenSize.x;
        m_ScreenHeight =screenSize.y;

        OtekLib mylib = new OtekLib(getActivity());

        Point mainLayoutSize = new Point();
        mainLayoutSize.x= screenSize.x;
        // Height left for the main area, in dp: the screen height minus the tab bar, a fixed 50
        // and the status bar. For example, 640 - 56 - 50 - 24 gives 510.
        mainLayoutSize.y=screenSize.y- XYWordUtilities.m_iTabHeightInDp -50 - XYWordUtilities.m_iStatusBarInDp;


        //adjust layout parameters
        LinearLayout layoutContentTypeSection = (LinearLayout) v.findViewById(R.id.layoutContentTypeSection);
        LinearLayout layoutBackground = (LinearLayout) v.findViewById(R.id.layoutBackground);


        LinearLayout.LayoutParams framelpContentTypeSection = (LinearLayout.LayoutParams) layoutContentTypeSection.getLayoutParams();
        LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
        layoutContentTypeSection.setLayoutParams(framelpContentTypeSection);
        layoutBackground.setLayoutParams(framelp);

        // The background image is tailored to the main area only when the customized background
        // option is set; otherwise the layout keeps its own background.
        if (XYWordUtilities.m_bCustomizeWordDetailMainBackgroundImage) {
            Drawable d = mylib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground3,
                    mainLayoutSize.x, mainLayoutSize.y, 1.5f);
            layoutBackground.setBackground(d);
        }

        RelativeLayout relativeLayout=(RelativeLayout)v.findViewById(R.id.layoutButtonBar);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                relativeLayout.getLayoutParams());

        // The button bar background is sized to the screen width minus 20 by 50 dp, with a 2.0
        // scale hint.
        Drawable d= mylib.getTailoredDrawable(saveActivity, R.drawable.dict_button_bar_bkground, m_ScreenWidth-20, 50, 2.0f);
        relativeLayout.setBackground(d);

        findViews(v);

        float density= saveActivity.getResources().getDisplayMetrics().density;

        // The status bar width is the main width minus twice the horizontal padding, with that
        // padding converted from pixels to dp. For example, 24px of padding at density 2 is 12dp,
        // so a 360dp width gives 336.
        int iMemorizeStatusBarWidth =mainLayoutSize.x - (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding)/density)*2 ;
        int iMemorizeStatusBarHeight =(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.DictMemorizeStatusBarHeight) / density);
        Point imageSize=mylib.getImageSize(saveActivity,R.drawable.dict_memorize_status_bkground);
        // Ratio of the image's native height to the target bar height, passed as the scale hint.
        // For example, a 120-pixel-high image for a 40dp bar gives 3.0.
        float imageScaleRatio = (float)imageSize.y/iMemorizeStatusBarHeight;
        d= mylib.getTailoredDrawable(saveActivity, R.drawable.dict_memorize_status_bkground, iMemorizeStatusBarWidth, iMemorizeStatusBarHeight, imageScaleRatio);
        layoutMemorizeStatusBar.setBackground(d);

        LayoutList = (RelativeLayout)v.findViewById(R.id.layoutList);
        LayoutWeb = (RelativeLayout)v.findViewById(R.id.layoutWeb);

        setButtonListeners();
        setOtherListeners();
        setListListeners();

        m_bVerbFormContentLoaded=false;
        m_bPhraseContentLoaded=false;

        //restore scroll position
        SharedPreferences CurSetting = saveActivity.getSharedPreferences("AppPrefsFile",
                Activity.MODE_PRIVATE);
        // Offsets saved by onPause, in dp. The table web clients apply them once their pages have
        // finished loading.
        m_iLastVerbFormContentScrollPosition = CurSetting.getInt("LastVerbFormContentScrollPosition", 0);
        m_iLastPhraseTableContentScrollPosition = CurSetting.getInt("LastPhraseTableContentScrollPosition", 0);
        m_iContentType = CurSetting.getInt("LastDictionaryContentType", 1);

        // With neither table supported, the tab strip is hidden and dictionary mode is forced.
        // Otherwise only the button of an unsupported table is hidden, and the saved content type
        // is restored by calling its click handler.
        if((!XYWordUtilities.m_bSupportVerbFormTable)&&(!XYWordUtilities.m_bSupportPhraseTable)){
            layoutContentTypeSection.setVisibility(View.GONE);
            doClickDictionaryMode();
        }else {
            if (!XYWordUtilities.m_bSupportPhraseTable)
                btnPhraseMode.setVisibility(View.GONE);
            else if (!XYWordUtilities.m_bSupportVerbFormTable)
                btnVerbFormMode.setVisibility(View.GONE);

            //restore content type
            if (m_iContentType == 1)
                doClickDictionaryMode();
            else if (m_iContentType == 2)
                doClickPhraseMode();
            else if (m_iContentType == 3)
                doClickVerbFormMode();
        }
        //end of restore scroll position

        XYWordDataAccess readWordDAO=new XYWordDataAccess(saveActivity);
        // Read once per view. updatePrevNextButtonStatus uses it as the upper bound for enabling
        // Next.
        m_iMaxNumberInWordDataOrder=readWordDAO.getMaxNumberInWordDataOrder();
        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        // Fills m_arrayLookupWord from the LookupHistory table before the first list is built.
        userDataAccess.readBookmarkItems2("LookupHistory", m_arrayLookupWord, 2);

        ((DataPassListener) saveActivity).passData("WordsTabletFragment", "",
                "CHECK_INVOKE_FROM_OTHER_PROGRAM", "", null);

        // Runs only when no pre-search word or prefix is pending; otherwise onResume consumes the
        // pending value and shows it.
        if((XYWordUtilities.sPreSearchWord.length()<=0)&&(XYWordUtilities.sPreSearchPrefix.length()<=0)) {
            boolean bShowRecentLookupWord = false;
            // The last word is shown again only when the display mode already says web and a word
            // is loaded, for example when the view is recreated while this fragment object is
            // kept.
            if (iCurDisplayMode != 0 && m_curWordData.get_sWord().length() > 0)
                bShowRecentLookupWord = true;

            if (bShowRecentLookupWord) {
                int iWordInOTherCourseLevel = -1;
                // A word from another course level is shown with that level, so ShowWordDetail
                // builds the cross-level page instead of reading this course's data.
                if (m_curWordData.get_iCourseLevel() != 0 && m_curWordData.get_iCourseLevel() != XYWordUtilities.m_iCourseLevel)
                    iWordInOTherCourseLevel = m_curWordData.get_iCourseLevel();
                m_bSetEditTextByProgram = true;
                ShowWordDetail(m_curWordData.get_sWord(), m_curWordData.get_iWordNumber(), String.valueOf(m_curWordData.get_iWordIndex()), false, 0, 0, iWordInOTherCourseLevel);
            } else {
                switchToListLayout();

                boolean bShowRecentLookupPrefix = false;
                String sSearchKeyword = m_sWKeyword;
                // An empty history would show an empty list, so the default prefix search runs
                // instead. updateSearchList also switches the list type to search results.
                if (m_CurWordListType == 1 && m_arrayLookupWord.size() <= 0) {
                    sSearchKeyword = saveActivity.getString(R.string.DefaultCharForPrefixSearch);
                    bShowRecentLookupPrefix = true;
                }
                if (bShowRecentLookupPrefix)
                    updateSearchList(sSearchKeyword);
                else
                    setListContent(XYWordUtilities.m_iFontSize);
            }
        }
        // Labels the bar button to match the list type that is now active.
        SetBarButtonType(m_CurWordListType);

        XYWordUtilities.saveCurTabIndex(saveActivity);

        return v;
    }


    /**
     * Keeps the activity reference used throughout the fragment; it is set before onCreateView
     * builds the view.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }

    /**
     * Stops foreground audio unless background play is enabled and the service is still playing.
     * It then saves the two table scroll offsets and the current content tab.
     */
    @Override
    public void onPause() {
        // With background play on and the service playing, stopping is skipped entirely, so the
        // service keeps running while the fragment is paused.
        boolean bStopAudioAction = true;
        if (XYWordUtilities.m_bBackgroundPlay) {
            if (XYWordUtilities.playMusicService != null)
                if (XYWordUtilities.playMusicService.isPlaying())
                    bStopAudioAction = false;
        }
        if (bStopAudioAction) {
            stopAllAudioActions(false);
        }

        //save scroll position
        float density = saveActivity.getResources().getDisplayMetrics().density;
        SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (webVerbForm != null) {
            // The offset is stored in dp. For example, 900px at density 3 is saved as 300, and the
            // delayed runnable later scrolls the page to 300.0.
            int yPos = (int) (webVerbForm.getScrollY() / density);
            editor.putInt("LastVerbFormContentScrollPosition", yPos);
        }
        if (webPhraseTable != null) {
            int yPos = (int) (webPhraseTable.getScrollY() / density);
            editor.putInt("LastPhraseTableContentScrollPosition", yPos);
        }
        editor.putInt("LastDictionaryContentType", m_iContentType);
        // commit writes synchronously, so the values are stored before the fragment continues to
        // pause.
        editor.commit();

        super.onPause();
    }

    private void allocateBuffers() {
    }

    /**
     * Drops both cached HTML bodies so they do not outlive the fragment.
     */
    private void releaseBuffers() {

        m_sWordDetailContentBody="";
        m_sSimilarWordContentBody="";
    }

    /**
     * Stops foreground and background audio, because the handlers and listeners below refer to
     * this fragment's views.
     */
    @Override
    public void onDestroy(){
        stopAllAudioActions(true);
        releaseBuffers();

        super.onDestroy();
    }

    /**
     * Clears the programmatic-edit flag; onResume posts it one second after it may have set that
     * flag.
     */
    private Runnable delayedClearSetEditorFlag = new Runnable() {
        public void run() {
            m_bSetEditTextByProgram=false;
        }
    };

    /**
     * Consumes a pending word or prefix that another screen left in XYWordUtilities. A word opens
     * its detail page with history, and a prefix opens the list with that search. Each value is
     * emptied after it is read, so it is acted on once.
     */
    @Override
    public void onResume(){
        super.onResume();

        // The word is put into the box with the flag set, so the TextWatcher does not start a
        // prefix search for it.
        if(XYWordUtilities.sPreSearchWord.length()>0){
            String ss=XYWordUtilities.sPreSearchWord;
            m_bSetEditTextByProgram=true;
            edit_inputWord.setText(XYWordUtilities.sPreSearchWord);
            XYWordUtilities.sPreSearchWord="";
            ShowWordDetail(ss, XYWordUtilities.m_iPreSearchWordNumber, "", true, 0, 0, -1);
        }else if (XYWordUtilities.sPreSearchPrefix.length()>0){
            // A prefix goes through updateSearchList, which also switches the list type to search
            // results.
            String ss=XYWordUtilities.sPreSearchPrefix;
            m_bSetEditTextByProgram=true;
            edit_inputWord.setText(ss);
            XYWordUtilities.sPreSearchPrefix="";
            // The layout is switched explicitly, because the TextWatcher is suppressed while the
            // text is set.
            if (iCurDisplayMode != 0)
                switchToListLayout();
            updateSearchList(ss);
        }
        // The flag reset is posted in every case, whether or not anything was pending.
        Handler delayedClearSetEditorFlagHandler = new Handler();
        delayedClearSetEditorFlagHandler.postDelayed(delayedClearSetEditorFlag, 1000);
    }

    /**
     * Receives swipe messages from GestureWebView. arg1 1 steps to the next word and 2 to the
     * previous word, and both take effect only while the web layout is visible.
     */
    @SuppressLint("HandlerLeak")
    Handler swipeHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1)
                swipeLeft();
            else if(msg.arg1==2)
                swipeRight();
        }
    };

    /**
     * Binds the view fields. It has to run before the listener setup methods, which dereference
     * these fields.
     */
    private void findViews(View view) {
        btnDetails = (Button) view.findViewById(R.id.btnDetail);
        btnSimilarWord = (Button) view.findViewById(R.id.btnSimilar);

        btnGoBack = (Button) view.findViewById(R.id.btnBack);
        btnGoForward = (Button) view.findViewById(R.id.btnForward);
        btnBookmarkSetting =(Button) view.findViewById(R.id.btnBookmarkSetting);

        edit_inputWord = (EditText) view.findViewById(R.id.inputword);
        list_wordList = (ListView) view.findViewById(R.id.wordlist);
        webview = (GestureWebView) view.findViewById(R.id.webContent);
        webVerbForm =(WebView) view.findViewById(R.id.webVerbForm);
        webPhraseTable =(WebView)view.findViewById(R.id.webPhraseTable);

        barButton = (Button) view.findViewById(R.id.btnBarButton);

        btnPrev=(Button)view.findViewById(R.id.btnPrev);
        btnNext=(Button)view.findViewById(R.id.btnNext);

        btnPlayLoop = (Button)view.findViewById(R.id.btnPlayLoop);
        btnReadAll = (Button)view.findViewById(R.id.btnReadAll);
        btnReadAll_Explain = (Button)view.findViewById(R.id.btnReadAll_Explain);
        btnBookmarkSetting =(Button)view.findViewById(R.id.btnBookmarkSetting);

        btnClear= (ImageButton)view.findViewById(R.id.btnClear);
        scrollViewButton=(HorizontalScrollView)view.findViewById(R.id.scrollviewButton);
        labelMemorizeStatus = (TextView)view.findViewById(R.id.labelMemorizeStatus);
        leftBoundView=(ImageView)view.findViewById(R.id.leftBoundView);
        rightBoundView=(ImageView)view.findViewById(R.id.rightBoundView);

        layoutContentTypeSection=(LinearLayout)view.findViewById(R.id.layoutContentTypeSection);
        layoutDictionaryView = (LinearLayout)view.findViewById(R.id.layoutDictionaryView);
        layoutPhraseView = (LinearLayout)view.findViewById(R.id.layoutPhraseView);
        layoutVerbFormView = (LinearLayout)view.findViewById(R.id.layoutVerbFormView);
        layoutMemorizeStatusBar = (RelativeLayout)view.findViewById(R.id.layoutMemorizeStatusBar);

        btnDictionaryMode =(Button)view.findViewById(R.id.btnDictionaryMode);
        btnPhraseMode =(Button)view.findViewById(R.id.btnPhraseMode);
        btnVerbFormMode =(Button)view.findViewById(R.id.btnVerbFormMode);

        // Tags the word web view with this fragment's name so that code handling GestureWebView
        // can tell which screen it belongs to.
        webview.setTag("wordsFragment");
    }

    /**
     * Attaches the click handlers. The explain-reading button is shown and wired only when
     * combined word sound is supported and the button exists in the layout.
     */
    private void setButtonListeners(){
        btnDetails.setOnClickListener(clickDetails);
        btnSimilarWord.setOnClickListener(clickSimilarWord);
        btnClear.setOnClickListener(clickClear);
        btnGoBack.setOnClickListener(clickGoBack);
        btnGoForward.setOnClickListener(clickGoForward);
        barButton.setOnClickListener(clickBarButton);
        btnPrev.setOnClickListener(clickPrev);
        btnNext.setOnClickListener(clickNext);
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        btnReadAll.setOnClickListener(clickReadAll);
        // Without combined sound support the button keeps the visibility set in the layout.
        if (XYWordUtilities.m_bSupportCombinedWordSound) {
            if (btnReadAll_Explain != null) {
                btnReadAll_Explain.setVisibility(View.VISIBLE);
                btnReadAll_Explain.setOnClickListener(clickReadAll_Explain);
            }
        }
        btnBookmarkSetting.setOnClickListener(clickBookmarkSetting);
        btnDictionaryMode.setOnClickListener(clickDictionaryMode);
        btnPhraseMode.setOnClickListener(clickPhraseMode);
        btnVerbFormMode.setOnClickListener(clickVerbFormMode);
    }

    /**
     * Wires the scroll arrows of the button strip, the input box listeners and the three web
     * views.
     */
    private void setOtherListeners() {
        leftBoundView.setOnClickListener(clickLeftBoundView);
        rightBoundView.setOnClickListener(clickRightBoundView);

        // Shows the left arrow once the strip is scrolled past 1px, and the right arrow while more
        // than 1px of content remains to the right.
        scrollViewButton.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (scrollViewButton.getWidth() > 0) {
                            int scrollX = (int) scrollViewButton.getScrollX();
                            if (scrollX > 1)
                                leftBoundView.setVisibility(View.VISIBLE);
                            else
                                leftBoundView.setVisibility(View.INVISIBLE);

                            // For example, with content 800 wide, a viewport of 360 and scrollX
                            // 430, the limit is 800 - 360 - 1 = 439, which is greater than 430, so
                            // the right arrow stays visible.
                            if (scrollX < scrollViewButton.getChildAt(0).getMeasuredWidth() - scrollViewButton.getWidth() - 1)
                                rightBoundView.setVisibility(View.VISIBLE);
                            else
                                rightBoundView.setVisibility(View.INVISIBLE);
                        }

                    }
                });

        edit_inputWord.addTextChangedListener(textChangedInputWord);
        edit_inputWord.setOnClickListener(clickInputWord);
        edit_inputWord.setOnKeyListener(onSoftKeyboardDonePress);
        // Focusing the box always brings back the list layout, so typing happens over the list.
        edit_inputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus){
                if(hasFocus)
                    switchToListLayout();

            }

        });
        // The display density is handed to the swipe detector along with the handler.
        Display display = saveActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        webview.setSwipeHandler(swipeHandler, metrics.density);

        // JavaScript is enabled because highlighting and scrolling are driven by javascript: URLs
        // loaded into this page.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.setWebViewClient(mWebClient);

        webVerbForm.setWebViewClient(mWebClientVerbForm);
        webVerbForm.getSettings().setBuiltInZoomControls(true);
        webVerbForm.getSettings().setDisplayZoomControls(false);
        webVerbForm.getSettings().setJavaScriptEnabled(true);

        // The phrase table view is optional in the layout and is configured only when it exists.
        if(webPhraseTable!=null) {
            webPhraseTable.setWebViewClient(mWebClientPhraseTable);
            webPhraseTable.getSettings().setBuiltInZoomControls(true);
            webPhraseTable.getSettings().setDisplayZoomControls(false);
            webPhraseTable.getSettings().setJavaScriptEnabled(true);
        }
    }

    /**
     * Asks the user to buy the course level of a tapped cross-level word. Levels other than 1 to 3
     * get an empty message. The buy button passes the package name to OtekLib.purchaseFullVersion.
     */
    private void showBuyOtherCourseMessage(int iCourseLevel, String sPackageName){
        String ss = "";

        // Final copy of the package name so that the anonymous button listener can capture it.
        final String ss2=sPackageName;

        // Chooses the purchase prompt text for the level; an unknown level leaves the message
        // empty.
        switch(iCourseLevel){
            case 1:
                ss=saveActivity.getString(R.string.IfPurchaseLevel1NowKey);
                break;
            case 2:
                ss=saveActivity.getString(R.string.IfPurchaseLevel2NowKey);
                break;
            case 3:
                ss=saveActivity.getString(R.string.IfPurchaseLevel3NowKey);
                break;
            default:
                break;
        }
        AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        promptAsk.setMessage(ss);

        promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        OtekLib myLib=new OtekLib(saveActivity);
                        myLib.purchaseFullVersion(saveActivity, ss2);
                    }
                });

        promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });

        promptAsk.show();
    }

    /**
     * Tapping the box while a word page is shown goes back to the list and stops audio; in list
     * mode the tap does nothing more.
     */
    private OnClickListener clickInputWord=new OnClickListener() {
        public void onClick(View v) {
            if (iCurDisplayMode != 0)
                searchBarTextDidBeginEditing();
        }
    };

    /**
     * Stops audio and shows the list. When there are no search results and the box is blank, it
     * fills the list with the default prefix search so the list is not empty.
     */
    private void searchBarTextDidBeginEditing()
    {
        stopAllAudioActions(true);

        switchToListLayout();

        // The typed text is trimmed, so a box holding only spaces also triggers the default
        // search.
        if((searchData.size()<=0)&&(edit_inputWord.getText().toString().trim().length()<=0)){
            String sSearchKeyword;
            sSearchKeyword=saveActivity.getString(R.string.DefaultCharForPrefixSearch);
            updateSearchList(sSearchKeyword);
        }
    }

    private OnClickListener clickDetails = new OnClickListener() {
        public void onClick(View v) {
            doClickDetails();
        }
    };

    /**
     * Shows the words around the current one in the word order, scrolled to the current word. The
     * HTML is built once per shown word, and tapping again while the list is already shown does
     * nothing.
     */
    private OnClickListener clickSimilarWord=new OnClickListener() {
        public void onClick(View v) {
            // Type 4 means the similar list is already displayed.
            if(m_CurDetailDataType!=4){
                stopAllAudioActions(true);

                btnDetails.setSelected(false);

                // The list is generated only when it is not cached and the word has a record
                // index. A word without an index shows an empty page.
                if((m_sSimilarWordContentBody.length()<=0)&&(m_sWordIndex.length()>0)){

                    int iTargetRecordIndex=Integer.parseInt(m_sWordIndex);

                    //get 120 words around
                    int iStartIndex=iTargetRecordIndex-120;
                    // The window is clamped at record 1. For example, index 50 gives records 1 to
                    // 170, and index 500 gives 380 to 620. The end is not clamped and relies on
                    // the query returning fewer rows.
                    if(iStartIndex<=0)
                        iStartIndex=1;
                    int iEndIndex=iTargetRecordIndex+120;

                    ArrayList <WordData> arraySimilarWord=new ArrayList <WordData> ();

                    // In combined-data mode, the order table returns WordData directly, and the
                    // target is located by comparing rowid with the target index.
                    if(XYWordUtilities.m_bShowCombinedWordData) {
                        XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
                        myDataAccess.readWordsFromCombinedWordDataOrder(iStartIndex,iEndIndex, arraySimilarWord);

                        m_FoundWordIndex = -1;
                        for (int index = 0; index < arraySimilarWord.size(); index++) {
                            WordData wordData = arraySimilarWord.get(index);
                            if (wordData.get_rowid() == iTargetRecordIndex) {
                                m_FoundWordIndex = index;
                                break;
                            }
                        }
                    }else{
                        // Otherwise, record rows are fetched first, and a list like
                        // '12^^381;15^^382' of word number and rowid pairs is built to read their
                        // text and translations in one call.
                        ArrayList <DictionaryData> arrayWord=new ArrayList <DictionaryData> ();
                        XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
                        myDataAccess.getWordsByRecordIndex(iStartIndex,
                                iEndIndex, arrayWord, XYWordUtilities.m_bShowCombinedWordData);
                        if(arrayWord.size()>0){
                            String sWordNumberList="";
                            m_FoundWordIndex=-1;
                            for(int index=0;index<arrayWord.size(); index++){
                                DictionaryData dictData=arrayWord.get(index);
                                if(index>0)
                                    sWordNumberList+=";";
                                if(dictData.get_rowid()==iTargetRecordIndex){
                                    m_FoundWordIndex=index;
                                }
                                // Each pair uses '^^' between number and rowid, and the pairs are
                                // separated by ';'.
                                String ss=String.format("%d^^%d", dictData.get_iWordNumber(),
                                        dictData.get_rowid());
                                sWordNumberList+=ss;
                            }

                            // The data access call fills arraySimilarWord; the target index is
                            // taken from the record loop above.
                            if(sWordNumberList.length()>0){
                                //retrieve the text and translation for the word list
                                myDataAccess.readWordsByWordNumbers(sWordNumberList, arraySimilarWord);

                            }

                        }

                    }

                    // With m_FoundWordIndex at -1, generateSimilarWordHtml skips the before and
                    // target sections and puts every word in a single table.
                    if(arraySimilarWord.size()>0){
                        generateSimilarWordHtml(arraySimilarWord, m_FoundWordIndex, 1, 2);
                    }
                }
                // The flag makes onPageFinished scroll to the targetword div instead of the top.
                m_bScrollToTargetWord=true;
                showSimilarWord();

                m_CurDetailDataType=4;

                btnSimilarWord.setSelected(true);

            }
        }
    };

    /**
     * Steps back one word. The current word is pushed onto the forward stack, unless it was not
     * accessible or is already on top of that stack. Then the top back entry is shown and popped,
     * and the buttons are refreshed.
     */
    private OnClickListener clickGoBack=new OnClickListener() {
        public void onClick(View v) {
            if(arrayBackWord.size()>0){
                // checkIfRecordExist(2, ...) compares with the top of the forward stack, so
                // repeated back and forward does not stack the same word twice.
                if((m_bAccessible)&&(!checkIfRecordExist(2, m_curWordData.get_iWordNumber()))){
                    int iTotalCount=arrayForwardWord.size();
                    // Keeps the forward stack at kMaxBackWebCount by dropping its oldest entry.
                    if(iTotalCount>=kMaxBackWebCount)
                        arrayForwardWord.remove(iTotalCount-1);

                    webHistoryDetails dict=new webHistoryDetails();
                    dict.sWord=m_curWordData.get_sWord();
                    dict.iWordNumber=m_curWordData.get_iWordNumber();
                    dict.sWordIndex=String.format("%d", m_curWordData.get_iWordIndex());
                    // The current input text is stored so that going forward can restore it.
                    dict.sWordOnBar=edit_inputWord.getText().toString();
                    arrayForwardWord.add(0, dict);
                }
                // The entry is read before ShowWordDetail and removed after it, so the stack still
                // holds it while the word loads.
                webHistoryDetails backDict=arrayBackWord.get(0);

                // The flag is set around setText so the TextWatcher does not start a search or
                // switch to the list.
                m_bSetEditTextByProgram=true;
                edit_inputWord.setText(backDict.sWord);
                m_bSetEditTextByProgram=false;
                m_bShowByPrevNextButton=true;
                // bAddWebHistory is false because the stacks are maintained here, and the stepping
                // flag keeps the word out of the lookup history.
                ShowWordDetail(backDict.sWord, backDict.iWordNumber, backDict.sWordIndex, false, 0, 0, -1);
                // Removed only after ShowWordDetail, which does not touch the back stack when
                // bAddWebHistory is false.
                arrayBackWord.remove(0);
                updateDirectionButtonStatus();
            }
        }
    };

    /**
     * Mirror of clickGoBack: it pushes the current word onto the back stack, shows the top forward
     * entry and pops it.
     */
    private OnClickListener clickGoForward=new OnClickListener() {
        public void onClick(View v) {
            if(arrayForwardWord.size()>0){
                // checkIfRecordExist(1, ...) checks the back stack's top entry for the same word
                // number.
                if((m_bAccessible)&&(!checkIfRecordExist(1, m_curWordData.get_iWordNumber()))){
                    int iTotalCount=arrayBackWord.size();
                    if(iTotalCount>=kMaxBackWebCount)
                        arrayBackWord.remove(iTotalCount-1);

                    // Back entries created here leave sWordOnBar empty, because going back puts
                    // the word itself into the box.
                    webHistoryDetails dict=new webHistoryDetails();
                    dict.sWord=m_curWordData.get_sWord();
                    dict.iWordNumber=m_curWordData.get_iWordNumber();
                    dict.sWordIndex=String.format("%d", m_curWordData.get_iWordIndex());
                    arrayBackWord.add(0, dict);
                }
                webHistoryDetails forwardDict=arrayForwardWord.get(0);
                m_bSetEditTextByProgram=true;
                // Restores the box text that was there when this entry was pushed by going back,
                // rather than the word being shown.
                edit_inputWord.setText(forwardDict.sWordOnBar);
                m_bSetEditTextByProgram=false;
                m_bShowByPrevNextButton=true;
                ShowWordDetail(forwardDict.sWord, forwardDict.iWordNumber, forwardDict.sWordIndex, false, 0, 0, -1);
                arrayForwardWord.remove(0);
                updateDirectionButtonStatus();
            }
        }
    };

    /**
     * Jumps the strip to its start and hides the left arrow at once; the scroll listener keeps the
     * arrows in sync afterwards.
     */
    private OnClickListener clickLeftBoundView=new OnClickListener() {
        public void onClick(View v) {
            scrollViewButton.scrollTo(0, 0);
            leftBoundView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Scrolls to the last full viewport, that is the child width minus the strip width.
     */
    private OnClickListener clickRightBoundView=new OnClickListener() {
        public void onClick(View v) {
            scrollViewButton.scrollTo(scrollViewButton.getChildAt(0).getMeasuredWidth() - scrollViewButton.getWidth(), 0);
            rightBoundView.setVisibility(View.INVISIBLE);
        }
    };

    private OnClickListener clickPrev=new OnClickListener() {
        public void onClick(View v) {
            doClickPrev();
        }
    };

    /**
     * goPrevWord returns false at the first record or when there is no index, and a short message
     * tells the user.
     */
    private void doClickPrev(){
        if(!goPrevWord()){
            Toast t = Toast.makeText(saveActivity, R.string.AlreadyFirstWordKey, Toast.LENGTH_SHORT);
            t.show();
        }
    }

    private OnClickListener clickNext=new OnClickListener() {
        public void onClick(View v) {
            doClickNext();
        }
    };

    /**
     * goNextWord(0) shows the next word without starting auto-reading.
     */
    private void doClickNext(){
        if(!goNextWord(0)){
            Toast t = Toast.makeText(saveActivity, R.string.AlreadyLastWordKey, Toast.LENGTH_SHORT);
            t.show();
        }
    }

    /**
     * A left swipe moves to the next word and a right swipe to the previous one, but only while
     * the word page is visible.
     */
    private void swipeLeft(){
        if(LayoutWeb.getVisibility()==View.VISIBLE) {
            doClickNext();
        }
    }

    private void swipeRight(){
        if(LayoutWeb.getVisibility()==View.VISIBLE) {
            doClickPrev();
        }
    }

    /**
     * Toggles looping. Turning it off first restores the loop icon, which also stops a single
     * looping clip. The new state is forwarded to the background service when that mode is
     * enabled.
     */
    private OnClickListener clickPlayLoop=new OnClickListener() {
        public void onClick(View v) {
            int iResId=R.drawable.dict_unloop_status;

            if(m_bPlayLoop){
                restorePlayLoopIcon();

                iResId=R.drawable.dict_unloop_status;
                m_bPlayLoop=false;
            }else{
                iResId=R.drawable.dict_loop_status;
                m_bPlayLoop=true;
            }
            btnPlayLoop.setBackgroundResource(iResId);

            // Without background play, the flag is read later by finishPlaying and the voice link
            // handler.
            if(XYWordUtilities.m_bBackgroundPlay){
                if(XYWordUtilities.playMusicService!=null)
                    XYWordUtilities.playMusicService.setPlayLoop(m_bPlayLoop);
            }
        }
    };

    /**
     * Opens the bookmark setting dialog with a ResultReceiver. A result code of 1 means the
     * current bookmark list may have changed, so the shown word's bookmark state is checked again.
     */
    private OnClickListener clickBookmarkSetting=new OnClickListener() {
        public void onClick(View v) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Create and show the dialog.
            BookmarkSettingView newFragment = BookmarkSettingView.newInstance();
            Bundle bundle = new Bundle();
            // The receiver is bound to a Handler on this thread, so the callback runs on the UI
            // thread and can touch the web view.
            ResultReceiver receiver = new ResultReceiver(new Handler()){
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1) {
                        updateWordInBookmarkStatus();
                    }
                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(ft, "dialog");
        }
    };

    private View.OnClickListener clickReadAll=new OnClickListener() {
        public void onClick(View v) {
            doClickReadAll();
        }
    };

    private View.OnClickListener clickReadAll_Explain=new OnClickListener() {
        public void onClick(View v) {
            doClickReadAll_Explain();
        }
    };

    /**
     * Toggles reading all sentences in arrayReadIndex. If any audio or delayed step is active it
     * stops everything; otherwise it starts from sentence 0. It does nothing when the page has no
     * readable sentences.
     */
    private void doClickReadAll()
    {
        if(arrayReadIndex.size()>0){
            // Sentence ids belong to the detail page, so the similar-word list is replaced by the
            // details before reading.
            if(btnSimilarWord.isSelected()) {
                doClickDetails();
            }

            restorePlayLoopIcon();

            // In background mode, the service's playing state counts as playing.
            boolean bIsPlaying = false;
            if (XYWordUtilities.m_bBackgroundPlay)
                bIsPlaying = XYWordUtilities.playMusicService.isPlaying();

            // Local audio or any pending delayed handler also counts as playing, so a press during
            // the 500ms lead-in stops instead of restarting.
            if ((!bIsPlaying) && (XYWordUtilities.IsPlayingAudio() ||
                    (mDelayedReadHandler != null) || (mDelayedReadAllHandler != null) || (mDelayedReadAll_ExplainHandler != null)))
                bIsPlaying = true;

            // Both paths stop first, which also resets the counters and handlers before a new
            // start.
            if (bIsPlaying) {
                stopAllAudioActions(true);
            } else {
                stopAllAudioActions(true);
                // The screen is kept on during reading; stopAllAudioActions clears this flag
                // again.
                getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                btnReadAll.setBackgroundResource(R.drawable.dict_stop_read);

                //initialize WebView to ensure highlighted sentence can be displayed correctly.
                webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

                // In background mode, the first sentence is highlighted here and a copy of the
                // list is handed to the service, starting at index 0 with the current loop
                // setting; later highlights arrive through passData.
                if (XYWordUtilities.m_bBackgroundPlay) {
                    String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(0), ";;");
                    if (listItem.length > 1) {
                        String sTableID = listItem[1];
                        highlightSentence(sTableID);
                    }
                    // The list is copied, so later changes to arrayReadIndex do not alter the
                    // queue the service plays.
                    XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex), 0, 0, m_bPlayLoop, this);
                } else {
                    // In foreground mode, sentence 0 is prepared and highlighted, and delayedRead
                    // plays it after 500 ms; finishPlaying then advances through the list.
                    m_nNextReadIndex = 0;

                    String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(0), ";;");
                    String sVoiceID = listItem[0];

                    // The same delay is passed to the player setup and to the posted play step.
                    long timeDelay = 500;
                    readAndSetVoiceFile(sVoiceID, timeDelay);

                    if (listItem.length > 1) {
                        String sTableID = listItem[1];
                        highlightSentence(sTableID);
                    }

                    readAndSetVoiceFile(sVoiceID, timeDelay);

                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }
                    // Replaces any pending play step, so only one delayedRead is queued.
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, timeDelay);

                }
            }
        }
    }

    /**
     * Posted by ShowWordDetail after auto-advancing to the next word. It sets its handler to null
     * first; otherwise doClickReadAll would see the pending handler as playing audio and stop
     * instead of start.
     */
    private Runnable delayedReadAll = new Runnable() {
        public void run() {
            if(mDelayedReadAllHandler!=null){
                mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                mDelayedReadAllHandler=null;
            }
            doClickReadAll();
        }
    };

    /**
     * Toggles playback of the word's combined sound. A running combined sound is stopped.
     * Otherwise, when the word has such a sound, it is played by the background service (with a
     * type argument of 4) or locally after 500 ms, and the button shows the stop icon.
     */
    private void doClickReadAll_Explain()
    {
        if(btnSimilarWord.isSelected()) {
            doClickDetails();
        }

        // Removes any sentence highlight, because the combined sound is not tied to one sentence.
        webview.loadUrl("javascript:hideindicator();");

        restorePlayLoopIcon();

        // m_bReadCombinedWordSound is true only while this sound is active; stopAllAudioActions
        // resets it in both branches.
        if (m_bReadCombinedWordSound) {
            stopAllAudioActions(true);
        } else {
            stopAllAudioActions(true);

            //initialize WebView to ensure highlighted sentence can be displayed correctly.
            webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");

            // Words without a combined sound leave the flag false and the button icon unchanged.
            String sVoiceID = m_curWordData.get_sCombinedWordSound();
            if (sVoiceID.length() > 0) {
                m_bReadCombinedWordSound = true;
                if (XYWordUtilities.m_bBackgroundPlay) {
                    List<String> arrayReadIndex2 = new ArrayList<String>();
                    arrayReadIndex2.add(sVoiceID);

                    // A one-item list is handed to the service with this fragment as the listener;
                    // its completion comes back as OnCompletionReadAllExplainListener in passData.
                    XYWordUtilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex2), 4, 0, m_bPlayLoop, this);
                } else {
                    long timeDelay = 500;
                    readAndSetVoiceFile(sVoiceID, timeDelay);

                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
                }
                btnReadAll_Explain.setBackgroundResource(R.drawable.dict_stop_read);
            }
        }
    }

    /**
     * Posted by ShowWordDetail for auto-reading mode 2. It sets its handler to null first, so the
     * field again means that nothing is pending.
     */
    private Runnable delayedReadAll_Explain = new Runnable() {
        public void run() {
            if(mDelayedReadAll_ExplainHandler!=null){
                mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                mDelayedReadAll_ExplainHandler=null;
            }
            doClickReadAll_Explain();
        }
    };

    /**
     * Clearing the text runs the TextWatcher, which switches to the list in web mode but does not
     * search because the keyword is empty; the keyboard is then shown for new input.
     */
    private OnClickListener clickClear=new OnClickListener() {
        public void onClick(View v) {
            edit_inputWord.setText("");
            edit_inputWord.requestFocus();
            showSoftKeyboard();
        }
    };

    /**
     * Opens the note editor for the current word, passing its number and text. A result code of 1
     * reloads the word without adding history, so the edited note appears.
     */
    private  void doClickEditMyNode()
    {
        stopAllAudioActions(true);
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Create and show the dialog.
        EditMyNodeDialogFragment newFragment = EditMyNodeDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("WordNumber", m_curWordData.get_iWordNumber());
        bundle.putString("Word", m_curWordData.get_sWord());

        // The receiver runs on the UI thread through its Handler, so it can call ShowWordDetail
        // directly.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1)
                    // called by dialog, just refresh
                    ShowWordDetail(m_curWordData.get_sWord(), m_curWordData.get_iWordNumber(),
                            String.valueOf(m_curWordData.get_iWordIndex()), false, 0, 0, -1);
            }
        };
        bundle.putParcelable("Receiver", receiver);
        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");
    }

    /**
     * Switches back to the detail tab unless it is already shown; the cached detail body is reused
     * if present.
     */
    private void doClickDetails()
    {
        // Type 1 is the detail tab, so a second tap causes no reload.
        if(m_CurDetailDataType!=1){

            //show details
            btnSimilarWord.setSelected(false);
            showDetailContent(1, false);

            m_CurDetailDataType=1;

            btnDetails.setSelected(true);
        }
    }

    /**
     * Shows the dictionary pane and hides the two tables by making them invisible, which keeps
     * their loaded pages and scroll state.
     */
    private  void doClickDictionaryMode()
    {
        btnDictionaryMode.setSelected(true);
        btnPhraseMode.setSelected(false);
        btnVerbFormMode.setSelected(false);

        layoutDictionaryView.setVisibility(View.VISIBLE);
        layoutPhraseView.setVisibility(View.INVISIBLE);
        layoutVerbFormView.setVisibility(View.INVISIBLE);

        m_iContentType =1;
    }

    /**
     * On first use, builds the phrase table HTML: a head from the verb-form header template, then,
     * for each lead character, a header fragment followed by one row fragment per phrase. A
     * '</table>' closes the previous group before each new header and once at the end.
     */
    private  void doClickPhraseMode()
    {
        btnDictionaryMode.setSelected(false);
        btnPhraseMode.setSelected(true);
        btnVerbFormMode.setSelected(false);

        // Built once per view; onCreateView resets the flag, so a recreated view builds the table
        // again.
        if(!m_bPhraseContentLoaded){
            List<PhraseLeadCharData> arrayPhraseLeadCharData=new ArrayList<PhraseLeadCharData>();
            XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
            myDataAccess.readPhraseLeadCharData(arrayPhraseLeadCharData);

            StringBuilder sWebContent=new StringBuilder("");

            OtekLib myLib = new OtekLib(saveActivity);
            // The table uses the left margin on both sides, with the fixed values 5 and 20 and the
            // tablestyle class.
            String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_ScreenWidth,Integer.valueOf(-1),
                    Integer.valueOf(XYWordUtilities.m_iFontSize), kWebContentLeftMargin, kWebContentLeftMargin,
                    5, 20, "templates/verbform-header-template.htm", "tablestyle","","");

            sWebContent.append(sHtmlHead);

            String sHeaderTemplate=OtekLib.getTextFromFileInResource("templates/phrase-leadchar-template.htm", saveActivity);
            String sRowTemplate=OtekLib.getTextFromFileInResource("templates/phrase-row-template.htm", saveActivity);
            String sSubHtml;
            Resources res=saveActivity.getResources();

            // For example, lead characters A with two phrases and B with one give: header A, row,
            // row, </table>, header B, row, </table>.
            for(int index=0; index<arrayPhraseLeadCharData.size(); index++)
            {
                PhraseLeadCharData item=arrayPhraseLeadCharData.get(index);
                if(index>0)
                    sWebContent.append("</table>\n");

                sSubHtml = sHeaderTemplate.replace("%header",item.sLeadChar );
                sWebContent.append(sSubHtml);

                for(int i=0; i<item.arrayPhrase.size(); i++){
                    PhraseData phraseData=item.arrayPhrase.get(i);
                    sSubHtml = sRowTemplate.replace("%phrase", phraseData.sPhrase);
                    sSubHtml = sSubHtml.replace("%translation", phraseData.sTranslation);
                    sWebContent.append(sSubHtml);
                }
            }
            // Closes the last group. With no lead characters, this lone closing tag follows the
            // head.
            sWebContent.append("</table>\n");

            sWebContent.append("</body></html>");

            // The asset base URL lets relative paths in the templates resolve to the app's assets
            // folder.
            webPhraseTable.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(),
                    "text/html", "utf-8", null);

            // Setting the flag prevents a rebuild on the next tab switch; the page keeps its
            // scroll position while it is only invisible.
            m_bPhraseContentLoaded=true;
        }

        layoutDictionaryView.setVisibility(View.INVISIBLE);
        layoutPhraseView.setVisibility(View.VISIBLE);
        layoutVerbFormView.setVisibility(View.INVISIBLE);

        m_iContentType =2;
    }

    /**
     * Stops audio, shows the verb pane and, on first use, builds the verb-form table. Rows are
     * grouped by m_iVerbFormType, and each change of type closes the previous table and emits a
     * titled header.
     */
    private  void doClickVerbFormMode()
    {
        // Unlike the phrase tab, this tab stops any reading first.
        stopAllAudioActions(true);

        btnDictionaryMode.setSelected(false);
        btnPhraseMode.setSelected(false);
        btnVerbFormMode.setSelected(true);

        layoutDictionaryView.setVisibility(View.INVISIBLE);
        layoutPhraseView.setVisibility(View.INVISIBLE);
        layoutVerbFormView.setVisibility(View.VISIBLE);

        // Built once per view, like the phrase table; the saved scroll offset is applied after the
        // page loads.
        if(!m_bVerbFormContentLoaded){
            List<VerbFormData> arrayVerbFormData=new ArrayList<VerbFormData>();
            XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
            myDataAccess.readVerbFormData(arrayVerbFormData);

            StringBuilder sWebContent=new StringBuilder("");

            OtekLib myLib = new OtekLib(saveActivity);
            String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_ScreenWidth,Integer.valueOf(-1),
                    Integer.valueOf(XYWordUtilities.m_iFontSize), kWebContentLeftMargin, kWebContentLeftMargin,
                    5, 20, "templates/verbform-header-template.htm", "tablestyle","","");

            sWebContent.append(sHtmlHead);

            int iPrevType=-1;
            int iRowIndex=0;
            String sTitle;
            String sHeaderTemplate=OtekLib.getTextFromFileInResource("templates/verbform-type-template.htm", saveActivity);
            String sRowTemplate=OtekLib.getTextFromFileInResource("templates/verbform-row-template.htm", saveActivity);
            Resources res=saveActivity.getResources();
            String sSubHtml;

            for(int index=0; index<arrayVerbFormData.size(); index++)
            {
                VerbFormData item=arrayVerbFormData.get(index);
                // Rows are expected to arrive sorted by type; if a type appeared again after a
                // different one, it would get a second header.
                if(item.m_iVerbFormType!=iPrevType) {
                    if(iPrevType!=-1)
                        sWebContent.append("</table>\n");
                    // The title comes from the string resource named VerbFormType<n>Key; for
                    // example, type 2 looks up VerbFormType2Key.
                    String sKey = String.format("VerbFormType%dKey", item.m_iVerbFormType);
                    int resId = res.getIdentifier(sKey, "string",
                            saveActivity.getPackageName());
                    // getIdentifier returns 0 for a missing name, so each type in the data needs a
                    // matching string resource.
                    sTitle = res.getString(resId);
                    sSubHtml = sHeaderTemplate.replace("%header",sTitle );
                    sWebContent.append(sSubHtml);
                    iPrevType=item.m_iVerbFormType;
                    iRowIndex=0;
                }

                sSubHtml = sRowTemplate.replace("%root", item.m_sRootForm);
                sSubHtml = sSubHtml.replace("%past", item.m_sPastForm);
                sSubHtml = sSubHtml.replace("%pp", item.m_sPPForm);
                sSubHtml = sSubHtml.replace("%translation", item.m_sTranslation);
                sWebContent.append(sSubHtml);

                iRowIndex++;
            }

            // Closes the last group before the body ends.
            sWebContent.append("</table>\n");

            sWebContent.append("</body></html>");

            webVerbForm.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(),
                    "text/html", "utf-8", null);

            // Marks the table as built so that later tab switches only change visibility.
            m_bVerbFormContentLoaded=true;
        }

        m_iContentType =3;
    }

    /**
     * Wraps the cached similar-word body in the dictionary page head and loads it. The loaded page
     * then triggers onPageFinished, which scrolls to the target word.
     */
    private void showSimilarWord() {
        String sWebContent="";

        OtekLib myLib = new OtekLib(saveActivity);
        String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_ScreenWidth,Integer.valueOf(-1),
                Integer.valueOf(XYWordUtilities.m_iFontSize),
                Integer.valueOf(kWebContentLeftMargin), Integer.valueOf(kWebContentRightMargin),
                kWebContentTopMargin, 6, "templates/header-template.htm", "dictstyle","dictionary_bkground.png","");

        sWebContent+=sHtmlHead;

        sWebContent+=m_sSimilarWordContentBody;

        sWebContent+="</body></html>";

        // Any exception from loading is dropped, so the previous page stays on screen.
        try {
            webview.loadDataWithBaseURL("file:///android_asset/", sWebContent,
                    "text/html", "utf-8", "about:blank");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Appends three parts to m_sSimilarWordContentBody: the words before the target in one table,
     * the target alone in a table inside a div with id targetword, and the words after it in a
     * third table. Each link is similar: followed by the encoded 'word^^number^^index^^level',
     * which mWebClient decodes to open that word.
     */
    private void generateSimilarWordHtml(ArrayList <WordData> arraySimilarWord,
                                         int iFoundWordIndex, int iSourceLang, int iTargetLang){
        String sTableTemplate;
        int iWordIndex=0;
        String sDisplayWord;
        String sSearchWord;
        String sTranslation;
        String sEncodedWord;
        String ss;
        String sWordDataHtml="";
        String sSubHtml;
        String sSourceLangClass;
        String sTargetLangClass;

        // Row template with two rows: the word, then the translation indented by an empty 10-wide
        // cell. Both link to the same similar: URL.
        sWordDataHtml = "<tr valign=\"middle\">\n"
                + "<td colspan=\"2\">"
                + "<a href=\"similar:%search\" class=\"%sourcelangclass\">%word</a></td>\n"
                + "</tr>\n"
                + "<tr valign=\"middle\">\n"
                + "<td width=\"10\"></td>\n"
                + "<td>"
                + "<a href=\"similar:%search\" class=\"%targetlangclass\">%trans</a></td>\n"
                + "</tr>\n";

        // Language 1 selects the ONEBYTE classes and any other value selects TWOBYTE;
        // clickSimilarWord passes 1 for the source and 2 for the target.
        if(iSourceLang==1)
            sSourceLangClass="ONEBYTESOURCE";
        else
            sSourceLangClass="TWOBYTESOURCE";
        if(iTargetLang==1)
            sTargetLangClass="ONEBYTETRANS";
        else
            sTargetLangClass="TWOBYTETRANS";
        sWordDataHtml = sWordDataHtml.replace("%sourcelangclass", sSourceLangClass);
        sWordDataHtml = sWordDataHtml.replace("%targetlangclass", sTargetLangClass);
        
        // Each of the three parts opens its own table with this header.
        sTableTemplate="<table width=\"100%\" cellpadding=\"5\" cellspacing=\"2\" border=\"0\" class='main_style'>\n";

        // The part before the target is emitted only when the target is not the first word.
        if(iFoundWordIndex>0){

            m_sSimilarWordContentBody+=sTableTemplate;
            for(iWordIndex=0;iWordIndex<iFoundWordIndex;iWordIndex++){
                WordData wordData=arraySimilarWord.get(iWordIndex);
                sDisplayWord=wordData.get_sWord();
                sSearchWord=sDisplayWord;
                sTranslation=wordData.get_sTranslation();
                // Words of another non-zero course level get the level's short name in brackets
                // after the translation; levels outside 1 to 3 get no tag.
                if((wordData.get_iCourseLevel()!=0)&&(wordData.get_iCourseLevel()!=XYWordUtilities.m_iCourseLevel)){
                    switch(wordData.get_iCourseLevel()){
                        case 1:
                            ss=getString(R.string.CourseLevel1AbbrNameKey);
                            break;
                        case 2:
                            ss=getString(R.string.CourseLevel2AbbrNameKey);
                            break;
                        case 3:
                            ss=getString(R.string.CourseLevel3AbbrNameKey);
                            break;
                        default:
                            ss="";
                            break;
                    }
                    if(ss.length()>0)
                        sTranslation=String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", sTranslation, ss);
                }
                // For example, the word 'run' with number 812, index 40 and level 2 encodes
                // 'run^^812^^40^^2'.
                ss=String.format("%s^^%d^^%d^^%d", sSearchWord, wordData.get_iWordNumber(),
                        wordData.get_iWordIndex(), wordData.get_iCourseLevel());
                // Encoding keeps the '^^' separators and spaces intact inside the href;
                // shouldOverrideUrlLoading decodes the URL before splitting it.
                sEncodedWord= Uri.encode(ss);

                sSubHtml = sWordDataHtml.replace("%search", sEncodedWord);
                sSubHtml = sSubHtml.replace("%word", sDisplayWord);
                sSubHtml = sSubHtml.replace("%trans", sTranslation);

                m_sSimilarWordContentBody+=sSubHtml;
            }
            m_sSimilarWordContentBody+="</table>\n";
        }

        // After the first loop, iWordIndex equals iFoundWordIndex; when the target is first, it is
        // still 0. Either way it points at the target here.
        if(iFoundWordIndex>=0){
            WordData wordData=arraySimilarWord.get(iWordIndex);
            sDisplayWord=wordData.get_sWord();
            sSearchWord=sDisplayWord;
            sTranslation=wordData.get_sTranslation();

            if((wordData.get_iCourseLevel()!=0)&&(wordData.get_iCourseLevel()!=XYWordUtilities.m_iCourseLevel)){
                switch(wordData.get_iCourseLevel()){
                    case 1:
                        ss=getString(R.string.CourseLevel1AbbrNameKey);
                        break;
                    case 2:
                        ss=getString(R.string.CourseLevel2AbbrNameKey);
                        break;
                    case 3:
                        ss=getString(R.string.CourseLevel3AbbrNameKey);
                        break;
                    default:
                        ss="";
                        break;
                }
                if(ss.length()>0)
                    sTranslation=String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", sTranslation, ss);
            }
            ss=String.format("%s^^%d^^%d^^%d",sSearchWord, wordData.get_iWordNumber(),
                    wordData.get_iWordIndex(), wordData.get_iCourseLevel());
            sEncodedWord= Uri.encode(ss);

            sSubHtml = sWordDataHtml.replace("%search", sEncodedWord);
            // Only the target's word is wrapped in the TARGETWORD span; its translation is
            // formatted like the others.
            ss = String.format("<span class='TARGETWORD'>%s</span>", sDisplayWord);
            sSubHtml = sSubHtml.replace("%word", ss);
            sSubHtml = sSubHtml.replace("%trans", sTranslation);

            // The div id is what onPageFinished passes to scrollToElement.
            m_sSimilarWordContentBody+="<div id='targetword'>\n";
            m_sSimilarWordContentBody+=sTableTemplate;
            m_sSimilarWordContentBody+=sSubHtml;
            m_sSimilarWordContentBody+="</table></div>\n";

            // Advances past the target so that the third part starts with the following word.
            iWordIndex++;
        }

        // With iFoundWordIndex at -1, iWordIndex is still 0 here, so the whole list lands in this
        // table.
        if(iWordIndex<arraySimilarWord.size()){

            m_sSimilarWordContentBody+=sTableTemplate;
            for(;iWordIndex<arraySimilarWord.size();iWordIndex++){
                WordData wordData=arraySimilarWord.get(iWordIndex);
                sDisplayWord=wordData.get_sWord();
                sSearchWord=sDisplayWord;
                sTranslation=wordData.get_sTranslation();

                if((wordData.get_iCourseLevel()!=0)&&(wordData.get_iCourseLevel()!=XYWordUtilities.m_iCourseLevel)){
                    switch(wordData.get_iCourseLevel()){
                        case 1:
                            ss=getString(R.string.CourseLevel1AbbrNameKey);
                            break;
                        case 2:
                            ss=getString(R.string.CourseLevel2AbbrNameKey);
                            break;
                        case 3:
                            ss=getString(R.string.CourseLevel3AbbrNameKey);
                            break;
                        default:
                            ss="";
                            break;
                    }
                    if(ss.length()>0)
                        sTranslation=String.format("%s&nbsp;&nbsp;<span class=\"COURSE_NAME\">[%s]</span>", sTranslation, ss);
                }
                ss=String.format("%s^^%d^^%d^^%d",sSearchWord, wordData.get_iWordNumber(),
                        wordData.get_iWordIndex(), wordData.get_iCourseLevel());
                sEncodedWord= Uri.encode(ss);

                sSubHtml = sWordDataHtml.replace("%search", sEncodedWord);
                sSubHtml = sSubHtml.replace("%word", sDisplayWord);
                sSubHtml = sSubHtml.replace("%trans", sTranslation);

                m_sSimilarWordContentBody+=sSubHtml;

            }
            m_sSimilarWordContentBody+="</table>\n";

        }
    }

    //update the status of the back and forward buttons
    private void updateDirectionButtonStatus()
    {
        // Each button is enabled exactly when its stack is not empty.
        if(arrayBackWord.size()>0)
            btnGoBack.setEnabled(true);
        else
            btnGoBack.setEnabled(false);

        if(arrayForwardWord.size()>0)
            btnGoForward.setEnabled(true);
        else
            btnGoForward.setEnabled(false);
    }

    //update the status of the prev and next buttons
    private void updatePrevNextButtonStatus()
    {
        // Previous is enabled above record 1 and Next below m_iMaxNumberInWordDataOrder; for
        // example, with a maximum of 2000, record 2000 disables Next.
        if(m_curWordData.get_rowid()>1)
            btnPrev.setEnabled(true);
        else
            btnPrev.setEnabled(false);

        if(m_curWordData.get_rowid()<m_iMaxNumberInWordDataOrder)
            btnNext.setEnabled(true);
        else
            btnNext.setEnabled(false);
    }

    private OnClickListener clickVerbFormMode=new OnClickListener() {
        public void onClick(View v) {
            doClickVerbFormMode();
        }
    };

    private OnClickListener clickPhraseMode=new OnClickListener() {
        public void onClick(View v) {
            doClickPhraseMode();
        }
    };

    private OnClickListener clickDictionaryMode=new OnClickListener() {
        public void onClick(View v) {
            doClickDictionaryMode();
        }
    };

    private OnClickListener clickBarButton=new OnClickListener() {
        public void onClick(View v) {
            doClickBarButton();
        }
    };

    /**
     * Attaches the list's scroll and row-click listeners.
     */
    private void setListListeners()
    {
        // list_wordList scroll listener
        list_wordList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any non-idle scroll state, touch scroll or fling, hides the keyboard so more
                // rows become visible.
                if(scrollState!=0)
                    hideSoftKeyboard();
            }

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //click event to select word
        list_wordList.setOnItemClickListener(didSelectRowAtIndexPath);
    }

    /**
     * Takes the tapped word from the history or from the search results, depending on the list
     * type, and shows it after 100 ms with history recording and a history list reload.
     */
    private OnItemClickListener didSelectRowAtIndexPath = new OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            String sWord="";
            String sWordIndex="";

            int iWordNumber=-1;
            int iWordInOtherCourseLevel=-1;

            int iRowNum = position;

            // The selected row is marked on whichever adapter setListContent created.
            if (twoRowListItemAdapter != null) {
                twoRowListItemAdapter.setSelectedPosition(position);
            } else {
                oneRowListItemAdapter.setSelectedPosition(position);
            }

            hideSoftKeyboard();


            // When the type is search but searchData is empty, the row is read from the history
            // list instead.
            boolean bPickWordInRecentSearch = true;
            if (m_CurWordListType != 1 && searchData.size() > 0)
                bPickWordInRecentSearch = false;

            if(bPickWordInRecentSearch){
                // History rows carry no record index, so sWordIndex stays empty and ShowWordDetail
                // loads the word by number.
                if(iRowNum<m_arrayLookupWord.size()){
                    LookupHistoryData lookupData=m_arrayLookupWord.get(iRowNum);
                    sWord=lookupData.get_sWord();
                    iWordNumber=lookupData.get_iWordNumber();
                }
            }else{
                if(iRowNum<searchData.size()){
                    if(position<searchData.size()){
                        DictionaryData dictData=searchData.get(position);
                        sWord=dictData.get_sWord();
                        iWordNumber=dictData.get_iWordNumber();
                        sWordIndex=String.format("%d", dictData.get_rowid());
                        // A search result whose level differs from the current one passes that
                        // level. A level of 0 passes 0, which ShowWordDetail treats like -1.
                        if(dictData.get_iCourseLevel()!=XYWordUtilities.m_iCourseLevel)
                            iWordInOtherCourseLevel=dictData.get_iCourseLevel();
                    }
                }
            }

            if(sWord.length()>0){

                ShowWordDetailRunnable delayedShowWordDetail = null;
                // The last argument makes the runnable rebuild the history list afterwards, so the
                // word moves to the top of the list.
                delayedShowWordDetail = new ShowWordDetailRunnable(sWord, iWordNumber, sWordIndex,
                        true, 0, 0,
                        iWordInOtherCourseLevel, true);

                // The detail is shown 100 ms later from a fresh Handler on the UI thread.
                Handler delayedShowWordDetailHandler = new Handler();
                delayedShowWordDetailHandler.postDelayed(delayedShowWordDetail, 100);
            }

        }
    };

    /**
     * Runs a prefix search for each user edit of the input box.
     */
    private TextWatcher textChangedInputWord = new TextWatcher() {

        public void afterTextChanged(Editable s) {}

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {}
        /*
         * search Word index List when search data changed to display search
         * result
         */
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Programmatic setText is ignored. A user edit returns to the list, unless
            // ShowWordDetail is running, and searches the trimmed text. A blank box keeps the
            // current list.
            if(!m_bSetEditTextByProgram){
                // m_bPreparingDisplayData stops the layout switch while ShowWordDetail itself
                // updates the screen.
                if ((!m_bPreparingDisplayData) && iCurDisplayMode != 0) {
                    switchToListLayout();
                }

                m_sWKeyword = edit_inputWord.getText().toString();
                m_sWKeyword=m_sWKeyword.trim();
                if(m_sWKeyword.length()>0)
                    updateSearchList(m_sWKeyword);
            }
        }
    };

    /**
     * Enter or the KEYCODE_9 key hides the keyboard and looks up the typed text by word, with
     * number -1. Both the down and the up event are consumed, but only the down event triggers the
     * lookup.
     */
    private View.OnKeyListener onSoftKeyboardDonePress=new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean bConsumed=false;
            if (event != null) {
                // Other keys return false and reach the EditText as usual.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_9) {
                    bConsumed = true;
                    hideSoftKeyboard();

                    String sWord=edit_inputWord.getText().toString();
                    // The untrimmed text is passed, so surrounding spaces go into
                    // readWordDataByWord as typed.
                    if(sWord.length()>0 && event.getAction()==KeyEvent.ACTION_DOWN)
                        ShowWordDetail(sWord, -1, "", true, 0, 0, -1);
                }
            }
            return bConsumed;
        }
    };

    /**
     * Hides the soft keyboard for the focused view. When nothing has focus, a new View is created
     * so that getWindowToken has an object to call.
     */
    private void hideSoftKeyboard()
    {
        InputMethodManager inputMethodManager =(InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is taken from the activity, not the fragment, so the keyboard is hidden whichever
        // view opened it.
        View view=saveActivity.getCurrentFocus();
        if(view==null)
            view=new View(saveActivity);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }
    /**
     * Asks the input method to show the keyboard for the focused view, or for a new View when none
     * has focus.
     */
    private void showSoftKeyboard()
    {
        InputMethodManager inputMethodManager =(InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view=saveActivity.getCurrentFocus();
        if(view==null)
            view=new View(saveActivity);
        inputMethodManager.showSoftInput(view, 0);
    }


    /**
     * Shows the word page. iCurDisplayMode 1 is what the back key, the TextWatcher and the bar
     * button check.
     */
    private void switchToWebLayout(){
        LayoutList.setVisibility(View.GONE);
        LayoutWeb.setVisibility(View.VISIBLE);

        iCurDisplayMode = 1;
    }

    /**
     * Shows the list and sets mode 0; most user actions outside the word page lead here.
     */
    private void switchToListLayout() {
        LayoutWeb.setVisibility(View.GONE);
        LayoutList.setVisibility(View.VISIBLE);

        iCurDisplayMode = 0;
    }

    /**
     * Handles links in the word page as scheme:argument commands after URL-decoding: voice plays a
     * clip, mynote opens the note editor, show switches the sub-page, bookmark toggles, similar
     * opens a word, img opens the picture dialog and customurl launches another course app.
     */
    private WebViewClient mWebClient = new WebViewClient() {

        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            String  myUrl="";
            // If decoding fails, myUrl stays empty, its first part is empty, and the request falls
            // through to loading the raw URL.
            try{
                myUrl=URLDecoder.decode(url, "utf-8");
            }
            catch(UnsupportedEncodingException e)
            {

            }

            // The URL is split at every colon and only the first two parts are used, so
            // 'similar:a:b' gives the argument 'a'.
            String[] url_list=myUrl.split(":");
            String myUrl2="";
            String myUrl1 = url_list[0];
            myUrl1 = myUrl1.toLowerCase();
            if (url_list.length > 1) {
                myUrl2 = url_list[1];
            }
            // A voice link stops audio, prepares the clip and plays it after 500 ms. With looping
            // on and no read-all running, finishPlaying keeps replaying it and the loop button
            // shows the stop icon.
            if (myUrl1.equals("voice")) {
                webview.loadUrl("javascript:hideindicator();");

                stopAllAudioActions(true);

                String sVoiceID="";
                long timeDelay;
                if(myUrl2.length()>0){
                    sVoiceID=myUrl2;
                }
                // The same 500 ms is used for the player setup and for the posted play step.
                timeDelay = 500;

                readAndSetVoiceFile(sVoiceID, timeDelay);

                if (mDelayedReadHandler != null) {
                    mDelayedReadHandler.removeCallbacks(delayedRead);
                    mDelayedReadHandler = null;
                }
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, timeDelay);

                // set "loop" button to "stop" icon
                if(m_bPlayLoop){
                    // During read-all (index not -1), the loop icon is left alone.
                    if(m_nNextReadIndex==-1){
                        btnPlayLoop.setBackgroundResource(R.drawable.dict_stop_read);
                        m_bShowStopIconOnPlayLoopButton=true;
                    }
                }
            } else if (myUrl1.equals("mynote")) {
                // Notes open only in the full version; the free version gets a toast instead.
                if (XYWordUtilities.m_bIsFullVersion) {
                    doClickEditMyNode();
                } else {
                    Toast t = Toast.makeText(saveActivity, R.string.MyNoteForProVersionKey,
                            Toast.LENGTH_LONG);
                    t.show();
                }
            } else if (myUrl1.equals("show")) {
                // 'derivatives' shows content type 2, 'detail' type 1 and 'symant' type 3; any
                // other argument is ignored.
                if (myUrl2.equals("derivatives")) {
                    showDetailContent(2, false);
                } else if (myUrl2.equals("detail")) {
                    showDetailContent(1, false);
                } else if (myUrl2.equals("symant")) {
                    showDetailContent(3, false);
                }
            } else if (myUrl1.equals("bookmark")) {
                // clickBookmark toggles the shown word and re-renders the detail page.
                clickBookmark();
            } else if (myUrl1.equals("go")) {
                if (myUrl2.equals("prev")) {

                }
            } else if (myUrl1.compareToIgnoreCase("similar") == 0) {
                String sWord;
                String sWordIndex = "";
                int iWordNumber = -1;
                int iWordInOtherCourseLevel = -1;

                // For example, 'apple^^123^^45^^2' gives the word apple, number 123, index '45'
                // and level 2. A bare word keeps number -1, so the lookup goes by text.
                String[] listItems = OtekLib.OtekStringSplit(myUrl2, "^^");
                sWord = listItems[0];
                if (listItems.length > 1) {
                    iWordNumber = Integer.parseInt(listItems[1]);
                    if (listItems.length > 2) {
                        sWordIndex = listItems[2];
                    }
                    if (listItems.length > 3) {
                        int iOtherCourseLevel = Integer.parseInt(listItems[3]);
                        // The level is passed on only when it is non-zero and differs from the
                        // current course; otherwise the word loads normally.
                        if (iOtherCourseLevel != 0 && iOtherCourseLevel != XYWordUtilities.m_iCourseLevel)
                            iWordInOtherCourseLevel = iOtherCourseLevel;
                    }

                }

                ShowWordDetail(sWord, iWordNumber, sWordIndex, true, 0, 0, iWordInOtherCourseLevel);

            } else if (myUrl1.equals("img")) {
                try {
                    // Assumes the host is a FragmentActivity; any exception while opening the
                    // dialog is dropped and nothing is shown.
                    FragmentActivity activity = (FragmentActivity) saveActivity;
                    FragmentManager ft = activity.getSupportFragmentManager();

                    ShowPictureDialogFragment newFragment = ShowPictureDialogFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("Category", myUrl2);
                    newFragment.setArguments(bundle);
                    newFragment.show(ft, "dialog");
                } catch (Exception e) {
                }
            } else if (myUrl1.equals("customurl")) {
                // Needs at least word^^number^^level. The package name is picked from levels 1 to
                // 3, with display language 2 choosing one set of names and any other language the
                // other set.
                String sCommandParm = myUrl2;
                String[] listItems = OtekLib.OtekStringSplit(sCommandParm, "^^");
                if (listItems.length >= 3) {
                    String sPackageName = "";
                    String sWord = listItems[0];
                    String sWordNumber = listItems[1];
                    int iCourseLevel = Integer.parseInt(listItems[2]);
                    // An unknown level leaves the package name empty.
                    if (XYWordUtilities.iDisplayLanguage == 2) {
                        switch (iCourseLevel) {
                            case 1:
                                sPackageName = "com.selvilia.ivyword2000tch";
                                break;
                            case 2:
                                sPackageName = "com.selvilia.ivyword4500tch";
                                break;
                            case 3:
                                sPackageName = "com.selvilia.ivyword7000tch";
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (iCourseLevel) {
                            case 1:
                                sPackageName = "com.selvilia.ivyword2000sch";
                                break;
                            case 2:
                                sPackageName = "com.selvilia.ivyword4500sch";
                                break;
                            case 3:
                                sPackageName = "com.selvilia.ivyword7000sch";
                                break;
                            default:
                                break;
                        }
                    }
                    // When the app is installed, it is launched with func 2, the word number and
                    // the word text. Otherwise the purchase prompt for that level is shown.
                    Intent sendIntent = saveActivity.getPackageManager().getLaunchIntentForPackage(sPackageName);
                    if (sendIntent != null) {
                        // parseInt on the number part throws for non-numeric input.
                        sendIntent.putExtra("func", 2);
                        sendIntent.putExtra("wordnumber", Integer.parseInt(sWordNumber));
                        sendIntent.putExtra("text", sWord);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        saveActivity.startActivity(sendIntent);
                    } else {
                        // The same level value chooses the purchase message text.
                        showBuyOtherCourseMessage(iCourseLevel, sPackageName);
                    }
                }
            } else {
                // Any other scheme is loaded in this same view.
                view.loadUrl(url);
            }
            // Returning true in every case means the WebView never navigates on its own; each load
            // goes through the code above.
            return true;
        }

        // After each load, the page scrolls either to the target word, once, when
        // m_bScrollToTargetWord was set, or to the top.
        public void onPageFinished(WebView view, final String url) {
            if(m_bScrollToTargetWord) {
                Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
                // The offset is (screen height in dp - 206)/2 - 30; for example, 640dp gives 187,
                // which is passed as -187 to scrollToElement.
                Integer adjustOffset = (screenSize.y-206)/2-30;
                view.loadUrl("javascript:scrollToElement('targetword', -"+adjustOffset.toString()+")");
                m_bScrollToTargetWord = false;
            } else {
                view.loadUrl("javascript:window.scrollTo(0.0, 0.0);");
            }
            super.onPageFinished(view, url);
        }
    };

    /**
     * Applies the restored verb table offset once and then sets it to 0, so that a later
     * page-finished callback does not scroll again.
     */
    private Runnable delayedSetVerbFormScrollPosition = new Runnable() {
        public void run() {
            if(m_iLastVerbFormContentScrollPosition>0) {
                String ss = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iLastVerbFormContentScrollPosition);
                // The value is zeroed before the script is loaded; a zero offset leaves the page
                // at its top.
                m_iLastVerbFormContentScrollPosition=0;
                webVerbForm.loadUrl(ss);
            }
        }
    };

    /**
     * Same one-shot restore for the phrase table.
     */
    private Runnable delayedSetPhraseTableScrollPosition = new Runnable() {
        public void run() {
            if(m_iLastPhraseTableContentScrollPosition>0) {
                String ss = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iLastPhraseTableContentScrollPosition);
                m_iLastPhraseTableContentScrollPosition=0;
                webPhraseTable.loadUrl(ss);
            }
        }
    };

    /**
     * Waits 300 ms after the page finishes before restoring the verb table offset.
     */
    private WebViewClient mWebClientVerbForm = new WebViewClient() {
        public void onPageFinished(WebView view, final String url) {
            Handler handler = new Handler();
            handler.postDelayed(delayedSetVerbFormScrollPosition, 300);
        }
    };
    /**
     * Waits 300 ms after the phrase table page finishes before restoring its offset.
     */
    private WebViewClient mWebClientPhraseTable = new WebViewClient() {
        public void onPageFinished(WebView view, final String url) {
            Handler handler = new Handler();
            handler.postDelayed(delayedSetPhraseTableScrollPosition, 300);
        }
    };

    /**
     * Moves the word to the front of the history. An entry with the same word number is removed
     * first, and when 30 entries remain the oldest is dropped from both the list and the
     * LookupHistory table.
     */
    private  void updateLookupHistory(String sWord, String sTranslation, int iWordNumber)
    {
        int i;

        // Entries are matched by word number only; the first match is removed.
        for(i=0; i<m_arrayLookupWord.size(); i++){
            LookupHistoryData lookupData=m_arrayLookupWord.get(i);
            int iLookupWordNumber=lookupData.get_iWordNumber();

            if(iWordNumber==iLookupWordNumber){
                m_arrayLookupWord.remove(i);
                break;
            }
        }

        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

        // For example, with 30 entries and a new word, entry 30 is removed and the new word
        // becomes entry 1. Looking up entry 5 again leaves 29 entries, so nothing is dropped and
        // it just moves to the front.
        if(m_arrayLookupWord.size()>=30){
            LookupHistoryData lookupData=m_arrayLookupWord.get(m_arrayLookupWord.size()-1);
            userDataAccess.removeItemFromBookmark("LookupHistory", lookupData.get_sWord(),
                    lookupData.get_iWordNumber());

            m_arrayLookupWord.remove(m_arrayLookupWord.size()-1);
        }

        LookupHistoryData lookupData=new LookupHistoryData();

        lookupData.set_sWord(sWord);
        lookupData.set_sTranslation(sTranslation);
        lookupData.set_iWordNumber(iWordNumber);
        // Newest first, which is the order setListContent shows.
        m_arrayLookupWord.add(0, lookupData);

        // The database row is written along with the list, so the order survives the next
        // readBookmarkItems2.
        userDataAccess.updateBookmarkItem("LookupHistory", sWord, sTranslation, iWordNumber);
    }

    /**
     * Renders one of three sub-pages of the current word: 1 detail, 2 tense and derivatives, 3
     * synonyms and antonyms. A top bar links to the other sub-pages that have data, and
     * m_CurDetailDataType becomes 1, 3 or 2 respectively.
     */
    protected void showDetailContent(int iContentType, boolean bWordInAnotherCourseLevel){

        OtekLib myLib = new OtekLib(saveActivity);
        StringBuilder sWebContent=new StringBuilder("");
        StringBuilder sSubHtml=new StringBuilder("");

        // Invalidates the web view before its content is rebuilt.
        this.webview.invalidate();

        // The right margin equals the left one, plus 12 when the right indicator flag is set; for
        // example, 4 + 12 gives 16.
        int iWebContentRightMargin=kWebContentLeftMargin;

        if(XYWordUtilities.m_bWordDetailWebContentWithRighIndicatorWidth)
            iWebContentRightMargin+=Integer.parseInt("12");

        String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_ScreenWidth,Integer.valueOf(-1),
                Integer.valueOf(XYWordUtilities.m_iFontSize),
                kWebContentLeftMargin, iWebContentRightMargin,
                5, 20, "templates/header-template.htm", "dictstyle","dictionary_bkground.png","");

        sWebContent.append(sHtmlHead);

        // The top template must contain %links, which is replaced with the link markup built
        // below.
        String sTemplate=OtekLib.getTextFromFileInResource("templates/dict-top-template.htm", getActivity());
        String ss = String.format("<a href='show:detail' class='TOPLINK'>%s</a>", getActivity().getString(R.string.WordDetailKey));
        String sWordDetailLink=ss;
        ss = String.format("<a href='show:derivatives' class='TOPLINK'>%s</a>", getActivity().getString(R.string.DerivativesKey));
        String sDerivativeLink=ss;
        ss = String.format("<a href='show:symant' class='TOPLINK'>%s</a>", getActivity().getString(R.string.SynAntonymKey));
        String sSynAntonymLink=ss;

        // The detail page gets top links only for words of this course, and only when derivatives
        // are not already merged into the detail.
        if(iContentType==1&&(!bWordInAnotherCourseLevel)&&
                (!XYWordUtilities.bShowWordDetailWithDerivative)) {
            if ((m_curWordData.get_sDerivative().length() > 0) || (m_curWordData.get_sTense().length() > 0)) {
                sSubHtml.append(sDerivativeLink);
            }
            if ((m_curWordData.get_sSynonym().length() > 0) || (m_curWordData.get_sAntonym().length() > 0)) {
                if (sSubHtml.toString().length() > 0)
                    sSubHtml.append("&nbsp;&nbsp;");
                sSubHtml.append(sSynAntonymLink);
            }
        }

        // From the derivatives page, the detail link is always shown, and the synonym link follows
        // when there is synonym or antonym data.
        if(iContentType==2){
            sSubHtml.append(sWordDetailLink);
            if((m_curWordData.get_sSynonym().length()>0)||(m_curWordData.get_sAntonym().length()>0)){
                if(sSubHtml.toString().length()>0)
                    sSubHtml.append("&nbsp;&nbsp;");
                sSubHtml.append(sSynAntonymLink);
            }
        }
        // From the synonym page, the detail link is first, so the derivative link is always
        // preceded by a separator.
        if(iContentType==3){
            sSubHtml.append(sWordDetailLink);
            if((m_curWordData.get_sDerivative().length()>0)||(m_curWordData.get_sTense().length()>0)){
                sSubHtml.append("&nbsp;&nbsp;");
                sSubHtml.append(sDerivativeLink);
            }
        }
        // With no links at all, the top template is left out entirely.
        if(sSubHtml.length()>0){
            ss=sTemplate.replace("%links", sSubHtml);
            sWebContent.append(ss);
        }

        if(iContentType==1){
            // The detail body is built only when the cache is empty, and building it also refills
            // arrayReadIndex with the page's readable sentences.
            if(m_sWordDetailContentBody.length()<=0){
                arrayReadIndex.clear();
                XYWordUtilities myUtilities=new XYWordUtilities();

                // Cross-level words get a separate page built from the identity fields that
                // ShowWordDetail filled.
                if(bWordInAnotherCourseLevel){
                    m_sWordDetailContentBody=myUtilities.generateHtmlForWordInOtherCourseLevel(saveActivity,
                            m_curWordData, 0, 1);
                }else{
                    // In the free version, subgroups at or above m_iStartDisabledSubgroupID are
                    // rendered as not accessible.
                    boolean bAccessible=true;
                    if(!XYWordUtilities.m_bIsFullVersion){
                        if(m_curWordData.get_iSubGroup()>=XYWordUtilities.m_iStartDisabledSubgroupID)
                            bAccessible=false;
                    }
                    m_sWordDetailContentBody=myUtilities.generateWordDetailHtml(saveActivity, m_curWordData, m_bWordInBookmark, true, true,
                            arrayReadIndex, 0,
                            1, bAccessible,
                            XYWordUtilities.bShowWordDetailWithDerivative,
                            false,-1, m_sRootDescription, XYWordUtilities.m_bReadWordTranslation,
                            XYWordUtilities.m_bPhonetIncludeSyllable,XYWordUtilities.m_bSupportMyNode);
                }
            }

            sWebContent.append(m_sWordDetailContentBody);

            // Marks the detail tab as the shown one.
            m_CurDetailDataType=1;

        }

        if (iContentType==2){
            // Tense entries are split on '||' into separate lines.
            if(m_curWordData.get_sTense().length()>0)
                sWebContent.append("<span class=\"icon_show\">"+getActivity().getString(R.string.TenseKey)+"</span><br/><span class=\"derivatives\">"
                        +m_curWordData.get_sTense().replace("||", "<br/>")+"</span><br/>");
            if(m_curWordData.get_sDerivative().length()>0)
                sWebContent.append(new XYWordUtilities().generateDerivativesSubHtml(saveActivity, m_curWordData.get_sDerivative(), 1));
            // Type 2 content records data type 3.
            m_CurDetailDataType=3;

        }

        if (iContentType==3){
            sWebContent.append(new XYWordUtilities().generateSynonymAntonymSubHtml(saveActivity, m_curWordData.get_sSynonym(), m_curWordData.get_sAntonym(), 1));
            // Type 3 content records data type 2.
            m_CurDetailDataType=2;
        }

        sWebContent.append("</body></html>");

        // The asset base URL lets the page load its stylesheet and background image from the
        // assets folder.
        this.webview.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(),
                "text/html", "utf-8", null);

    }

    /**
     * Toggles the shown word in the current bookmark table. Instead of rebuilding the cached
     * detail HTML, it swaps class='s2' and class='s1', then re-renders the detail page.
     */
    private void clickBookmark(){
        UserDataAccess myDataAccess=new UserDataAccess(saveActivity);
        String ss;
        if(m_bWordInBookmark){
            myDataAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(),
                    m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());
            // Removing the bookmark turns each s2 class back into s1.
            ss=m_sWordDetailContentBody.replace("class='s2'", "class='s1'");
            m_sWordDetailContentBody=ss;
            m_bWordInBookmark=false;
        }else{
            // A shortened brief translation is stored with the bookmark.
            String sTranslation=XYWordUtilities.removeTextInParenthesis(getActivity(), m_curWordData.get_sBriefTranslation(), 12);

            //add the current displayed word into bookmark
            myDataAccess.addItemToBookmark(XYWordUtilities.m_CurBookmark.get_sTable(),
                    m_curWordData.get_sWord(), sTranslation, m_curWordData.get_iWordNumber());

            ss=m_sWordDetailContentBody.replace("class='s1'", "class='s2'");
            m_sWordDetailContentBody=ss;
            m_bWordInBookmark=true;
        }

        showDetailContent(1, false);
    }

    /**
     * Type 1 labels the bar button for history; any other type labels it for search results.
     */
    private void SetBarButtonType(int WordListType){
        if(WordListType==1)
            barButton.setText(R.string.HistoryKey);
        else
            barButton.setText(R.string.SearchListKey);
    }

    /**
     * Asks the bookmark table again and patches and re-renders the page only when the stored state
     * differs from m_bWordInBookmark.
     */
    private void updateWordInBookmarkStatus(){
        boolean bWordInBookmark=false;
        String ss;

        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        int iRetCode=userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.get_sTable(),
                m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());
        if(iRetCode>0)
            bWordInBookmark=true;

        // When the state is unchanged, the page is left as it is and not reloaded.
        if(bWordInBookmark!=m_bWordInBookmark){

            if(!bWordInBookmark){
                ss=m_sWordDetailContentBody.replace("class='s2'", "class='s1'");
                m_sWordDetailContentBody=ss;
                m_bWordInBookmark=false;
            }else{
                ss=m_sWordDetailContentBody.replace("class='s1'", "class='s2'");
                m_sWordDetailContentBody=ss;
                m_bWordInBookmark=true;
            }

            showDetailContent(1, false);

        }
    }

    /**
     * In web mode, this returns to the list. In list mode it toggles between history and search
     * results, running the default prefix search when switching to an empty result set, and then
     * rebuilds the list.
     */
    private  void doClickBarButton(){

        if(iCurDisplayMode==1)
            switchToListLayout();
        else{
            if(m_CurWordListType==1)
            {
                SetBarButtonType(2);
                m_CurWordListType=2;
                // The default search happens only when there are no results yet; earlier results
                // are kept.
                if(searchData.size()<=0){
                    String sSearchKeyword;
                    sSearchKeyword=saveActivity.getString(R.string.DefaultCharForPrefixSearch);
                    updateSearchList(sSearchKeyword);
                }
            }
            else{
                SetBarButtonType(1);
                m_CurWordListType=1;
            }
            // Rebuilds the adapter for whichever list type is now active.
            setListContent(XYWordUtilities.m_iFontSize);
        }
    }

    @Override
    public void onClick(View v) {
    }

    private  void clickKeyboard(){
        InputMethodManager inputMethodManager =(InputMethodManager)saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view=saveActivity.getCurrentFocus();
        if(view==null)
            view=new View(saveActivity);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Forces the search list type, searches for up to 300 words with translations when there are
     * at most 100 matches, and rebuilds the list.
     */
    private void updateSearchList(String sWord){

        if(m_CurWordListType==1){
            SetBarButtonType(2);
            m_CurWordListType=2;
        }

        // The results and translations are written into the fields searchData and
        // m_arraySearchDataTranslation.
        SearchWordList(sWord, 300, searchData, m_arraySearchDataTranslation, 100);

        setListContent(XYWordUtilities.m_iFontSize);
    }

    /**
     * Hides the current indicator and shows the one with id 'indicator-<id>'; for example, 't3'
     * shows indicator-t3. It relies on hideindicator and showindicator being defined in the loaded
     * page.
     */
    private void highlightSentence(String sSentenceID){
        String ss;
        String sIndicatorID=String.format("indicator-%s", sSentenceID);

        // Hiding first leaves at most one indicator visible.
        webview.loadUrl("javascript:hideindicator();");
        ss="javascript:showindicator('"+sIndicatorID +"');";
        webview.loadUrl(ss);
    }

    /**
     * Calls the page's scrollToTable function with the id twice and an offset; for example, 't3'
     * with 0 builds javascript:scrollToTable("t3", "t3", 0).
     */
    private void scrollToTable(String sTableID, int iAdjustOffset){
        String ss;

        // The ids are quoted with double quotes inside the script.
        ss=String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sTableID, sTableID, iAdjustOffset);
        webview.loadUrl(ss);

    }

    // Search words by prefix; translations are read only when the match count is small enough
    private void SearchWordList(String sSearchWord, int iMaxSearchCount,
                                List<DictionaryData> searchData,
                                List<String> m_arraySearchDataTranslation,
                                int iMaxWordCountToReadTranslation) {

        String normalizedWord;
        // trim the search word
        normalizedWord=sSearchWord.trim();


        XYWordDataAccess myDataAccess =new XYWordDataAccess(getActivity());
        // The match count uses the argument as passed, and the searches below use the trimmed
        // word.
        int WordCount=myDataAccess.getWordCountWithPrefix(sSearchWord, XYWordUtilities.m_bShowCombinedWordData);
        // For example, with a threshold of 100, 80 matches fill both lists, while 250 matches
        // clear the translation list and search without translations, returning at most
        // iMaxSearchCount words.
        if(WordCount<=iMaxWordCountToReadTranslation){

            myDataAccess.SearchPrefix(normalizedWord, iMaxSearchCount, searchData,
                    m_arraySearchDataTranslation, XYWordUtilities.m_bShowCombinedWordData);
        }else{
            // An empty translation list is what makes setListContent use the one-line adapter.
            m_arraySearchDataTranslation.clear();
            myDataAccess.SearchPrefix(normalizedWord, iMaxSearchCount, searchData,
                    null, XYWordUtilities.m_bShowCombinedWordData);
        }

    }

    /**
     * Builds the ListView adapter. History, or search results with translations, use the two-line
     * SelectedAdapter; search results without translations use the one-line MySimpleAdapter. The
     * row layout, drawables and row height follow the font size: 1 bigger, 2 biggest, anything
     * else normal.
     */
    private void setListContent(int iNewFontSize)
    {
        int iResId;

        int iLeftIdent = 0;

        OtekLib myLib = new OtekLib(saveActivity);

        int iTableRowWidthDp = m_ScreenWidth;
        // The text width is the row width minus 12 and 40 dp; for example, a 360dp screen gives
        // 308.
        int iTextViewWidthDp = iTableRowWidthDp-12-40;

        float density=saveActivity.getResources().getDisplayMetrics().density;

        ArrayList<HashMap<String, Object>> arrayItem=new ArrayList<HashMap<String, Object>>();

        int iTotalItem;
        int iTableRowHeightDp;

        int nSelectedBackColor;
        int nNormalBackColor;
        float imageScaleRatio;

        // A search list whose translations were skipped falls to the else branch and uses the
        // one-line adapter.
        if((m_CurWordListType==1) || (m_arraySearchDataTranslation.size()>0)){
            if(m_CurWordListType==1){
                iTotalItem=m_arrayLookupWord.size();
                for(int i=0;i<iTotalItem; i++){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    LookupHistoryData lookupData=m_arrayLookupWord.get(i);
                    map.put("WordItem", lookupData.get_sWord());
                    map.put("TransItem", lookupData.get_sTranslation());
                    arrayItem.add(map);
                }
            }
            else{
                iTotalItem=searchData.size();
                int iTotalTranslationItem=m_arraySearchDataTranslation.size();

                for(int i=0;i<iTotalItem; i++){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    DictionaryData dictData=searchData.get(i);
                    map.put("WordItem", dictData.get_sWord());

                    // Translations are matched by index, and a row without a translation gets an
                    // empty string.
                    String sTranslation;
                    if(i<iTotalTranslationItem)
                        sTranslation=m_arraySearchDataTranslation.get(i);
                    else
                        sTranslation="";

                    // A course level of 0 is never tagged, and a level equal to the current course
                    // is not tagged either.
                    boolean bShowOtherCourseName=false;
                    if(dictData.get_iCourseLevel()>0){
                        if(dictData.get_iCourseLevel()!=XYWordUtilities.m_iCourseLevel)
                            bShowOtherCourseName=true;
                    }

                    if(bShowOtherCourseName){
                        String ss="";
                        switch(dictData.get_iCourseLevel()){
                            case 1:
                                ss=getString(R.string.CourseLevel1AbbrNameKey);
                                break;
                            case 2:
                                ss=getString(R.string.CourseLevel2AbbrNameKey);
                                break;
                            case 3:
                                ss=getString(R.string.CourseLevel3AbbrNameKey);
                                break;
                            default:
                                break;
                        }
                        if(ss.length()>0){
                            // For example, a level 2 word appends '  [abbr]' to its translation
                            // and stores '[abbr]' under Highlight for the adapter.
                            sTranslation=String.format("%s  [%s]", sTranslation, ss);
                            map.put("Highlight", String.format("[%s]", ss));
                        }
                    }
                    map.put("TransItem", sTranslation);

                    arrayItem.add(map);
                }
            }

            int iDictWordListCourseNameFontSize;

            // Font size 1 and 2 choose the larger layouts; 0 and any other value fall to the
            // default layout.
            switch(iNewFontSize){
                case 1:
                    iResId=R.layout.wordtranslist_item_bigger;

                    nSelectedBackColor=R.drawable.bookmark_rowbkground_selected_bigger;
                    nNormalBackColor=R.drawable.bookmark_rowbkground_bigger;

                    iTableRowHeightDp=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger)/density);

                    iDictWordListCourseNameFontSize=getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSizeBigger);
                    break;
                case 2:
                    iResId=R.layout.wordtranslist_item_biggest;

                    nSelectedBackColor=R.drawable.bookmark_rowbkground_selected_biggest;
                    nNormalBackColor=R.drawable.bookmark_rowbkground_biggest;

                    iTableRowHeightDp=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest)/density);

                    iDictWordListCourseNameFontSize=getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSizeBiggest);
                    break;
                case 0:
                default:
                    iResId=R.layout.wordtranslist_item;

                    nSelectedBackColor=R.drawable.bookmark_rowbkground_selected;
                    nNormalBackColor=R.drawable.bookmark_rowbkground;

                    iTableRowHeightDp=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight)/density);

                    iDictWordListCourseNameFontSize=getResources().getDimensionPixelSize(R.dimen.DictWordListCourseNameFontSize);
                    break;
            }

            Point imageSize=myLib.getImageSize(saveActivity, nNormalBackColor);
            // Ratio of the drawable's native height to the row height in dp, used as the adapter's
            // scale hint.
            imageScaleRatio = (float)imageSize.y/iTableRowHeightDp;

            // Highlight is bound by key name, but only two view ids are given, so it is consumed
            // by the adapter itself.
            twoRowListItemAdapter= new SelectedAdapter(saveActivity,  arrayItem, iResId,
                    new String[] { "WordItem", "TransItem", "Highlight"}, new int[] { R.id.WordItem, R.id.TransItem },
                    iTableRowWidthDp, iTableRowHeightDp, iTextViewWidthDp,
                    nNormalBackColor, nSelectedBackColor,
                    imageScaleRatio, iLeftIdent);

            twoRowListItemAdapter.m_ScreenWidth= m_ScreenWidth;
            twoRowListItemAdapter.m_ScreenHeight=m_ScreenHeight;
            twoRowListItemAdapter.m_iFontSize= XYWordUtilities.m_iFontSize;
            // Course names are coloured only in search results built from combined word data.
            if((XYWordUtilities.m_bShowCombinedWordData&&(m_CurWordListType!=1)))
                twoRowListItemAdapter.setHighlightedKeyword(1, "", 0xFF18933B, iDictWordListCourseNameFontSize);


            list_wordList.setAdapter(twoRowListItemAdapter);

            // The other adapter is set to null so that the row-click handler picks the current
            // one.
            oneRowListItemAdapter=null;
        }else{
            // One-line rows show only the word text.
            iTotalItem=searchData.size();
            for(int i=0;i<iTotalItem; i++){
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("WordItem", searchData.get(i).get_sWord());
                arrayItem.add(map);
            }

            // All three sizes use the biggest dictionary drawables; only the layout and the row
            // height differ.
            switch(iNewFontSize){
                case 1:
                    iResId=R.layout.wordlist_item_bigger;

                    nSelectedBackColor=R.drawable.dictionary_rowbkground_selected_biggest;
                    nNormalBackColor=R.drawable.dictionary_rowbkground_biggest;

                    iTableRowHeightDp=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBigger)/density);
                    break;
                case 2:
                    iResId=R.layout.wordlist_item_biggest;

                    nSelectedBackColor=R.drawable.dictionary_rowbkground_selected_biggest;
                    nNormalBackColor=R.drawable.dictionary_rowbkground_biggest;

                    iTableRowHeightDp=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeightBiggest)/density);
                    break;
                case 0:
                default:
                    iResId=R.layout.wordlist_item;

                    nSelectedBackColor=R.drawable.dictionary_rowbkground_selected_biggest;
                    nNormalBackColor=R.drawable.dictionary_rowbkground_biggest;

                    iTableRowHeightDp=(int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.DictionaryRowBkgroundHeight)/density);
                    break;
            }

            Point imageSize=myLib.getImageSize(saveActivity, nNormalBackColor);
            imageScaleRatio = (float)imageSize.y/iTableRowHeightDp;

            oneRowListItemAdapter = new MySimpleAdapter(saveActivity, arrayItem, iResId,
                    new String[]{"WordItem"}, new int[]{R.id.WordItem}, iTableRowWidthDp, iTableRowHeightDp,
                    iTextViewWidthDp, nNormalBackColor, nSelectedBackColor, imageScaleRatio, iLeftIdent);

            oneRowListItemAdapter.m_ScreenWidth= m_ScreenWidth;

            list_wordList.setAdapter(oneRowListItemAdapter);

            twoRowListItemAdapter=null;
        }

        // Selects the first row when any row exists, which also scrolls the list to the top.
        if(iTotalItem>0)
            list_wordList.setSelection(0);
    }

    /**
     * Returns whether the top entry of the back stack (type 1) or of the forward stack (any other
     * type) has the given word number. Empty stacks give false.
     */
    private boolean checkIfRecordExist(int iWebHistoryType, int iWordNumber)
    {
        boolean bRetCode=false;
        if(iWebHistoryType==1){
            if(arrayBackWord.size()>0){

                webHistoryDetails dict=arrayBackWord.get(0);
                int iHistoryWordNumber=dict.iWordNumber;
                if(iWordNumber==iHistoryWordNumber)
                    bRetCode=true;
            }
        }else{
            if(arrayForwardWord.size()>0){
                webHistoryDetails dict=arrayForwardWord.get(0);
                int iHistoryWordNumber=dict.iWordNumber;
                if(iWordNumber==iHistoryWordNumber)
                    bRetCode=true;
            }
        }

        return bRetCode;
    }

    /**
     * Pushes the previously shown word onto the back stack, unless it is empty or already on top,
     * keeping the five newest entries. When the word now shown is accessible, the forward stack is
     * cleared.
     */
    private void addWebHistory(String sWord,  int iWordNumber, String sWordIndex){

        if(sWord.length()==0)
            return;

        // Only the top entry is compared, so the same word can still appear deeper in the stack.
        if(checkIfRecordExist(1, iWordNumber))
            return;

        int itemCount=arrayBackWord.size();
        // Drops the oldest entry once five are stored.
        if(itemCount>=kMaxBackWebCount)
            arrayBackWord.remove(itemCount-1);

        webHistoryDetails dict=new webHistoryDetails();
        dict.sWord=sWord;
        dict.iWordNumber=iWordNumber;
        dict.sWordIndex=sWordIndex;
        arrayBackWord.add(0,dict);

        // m_bAccessible already describes the new word here; for a cross-level word it is false,
        // so the forward stack is kept.
        if(m_bAccessible)
            arrayForwardWord.clear();
    }

    /**
     * Reads the single record before m_sWordIndex and shows it with the slide-in-left animation
     * and with history. Returns false when there is no index, at record 1, or when nothing is
     * found.
     */
    private boolean goPrevWord(){
        boolean bPrevWordExist=false;

        if(m_sWordIndex.length()>0){
            int iRecordIndex=Integer.parseInt(m_sWordIndex);
            // Record 1 is the first, so stepping stops there.
            if(iRecordIndex>1){
                int iStartIndex=iRecordIndex-1;
                int iEndIndex=iStartIndex;

                String sWord="";
                String sWordIndex="";
                int iWordNumber=-1;
                int iWordInOtherCourseLevel=-1;

                ArrayList <DictionaryData> arrayWord=new ArrayList <DictionaryData> ();
                XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
                myDataAccess.getWordsByRecordIndex(iStartIndex, iEndIndex,
                        arrayWord, XYWordUtilities.m_bShowCombinedWordData);
                if(arrayWord.size()>0){
                    // Start and end are equal, so at most one row is expected and the last one is
                    // used.
                    DictionaryData dictData=arrayWord.get(arrayWord.size()-1);
                    sWord=dictData.get_sWord();
                    iWordNumber=dictData.get_iWordNumber();
                    sWordIndex=String.format("%d", dictData.get_rowid());

                    // A non-zero level different from the current course opens the cross-level
                    // page.
                    if(dictData.get_iCourseLevel()!=0)
                        if(dictData.get_iCourseLevel()!=XYWordUtilities.m_iCourseLevel)
                            iWordInOtherCourseLevel=dictData.get_iCourseLevel();
                }

                if(sWord.length()>0){
                    stopAllAudioActions(true);

                    m_bShowByPrevNextButton=true;
                    // The stepping flag keeps this word out of the lookup history.
                    ShowWordDetail(sWord, iWordNumber, sWordIndex, true, 0, 1, iWordInOtherCourseLevel);

                    bPrevWordExist=true;
                }
            }
        }

        return bPrevWordExist;
    }

    // iReadAllAfterShow:
    //  0: no need to read
    //  1: read all sentences after showing
    //  2: read the combined word sound after showing
    private boolean goNextWord(int iReadAllAfterShow){
        // Reads the record after m_sWordIndex and shows it with the slide-in-right animation,
        // passing iReadAllAfterShow through. No upper bound is checked here; past the last record
        // the query returns nothing and false is returned.
        boolean bNextWordExist=false;

        // With no current index, nothing is shown and false is returned.
        if(m_sWordIndex.length()>0){
            int iRecordIndex=Integer.parseInt(m_sWordIndex);

            int iStartIndex=iRecordIndex+1;
            int iEndIndex=iStartIndex;

            String sWord="";
            String sWordIndex="";
            int iWordNumber=-1;
            int iWordInOtherCourseLevel=-1;

            ArrayList <DictionaryData> arrayWord=new ArrayList <DictionaryData> ();

            XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
            myDataAccess.getWordsByRecordIndex(iStartIndex, iEndIndex,
                    arrayWord, XYWordUtilities.m_bShowCombinedWordData);
            // An empty result leaves sWord empty, so no word is shown.
            if(arrayWord.size()>0){
                DictionaryData dictData=arrayWord.get(arrayWord.size()-1);
                sWord=dictData.get_sWord();
                iWordNumber=dictData.get_iWordNumber();
                sWordIndex=String.format("%d", dictData.get_rowid());

                if(dictData.get_iCourseLevel()!=0)
                    if(dictData.get_iCourseLevel()!=XYWordUtilities.m_iCourseLevel)
                        iWordInOtherCourseLevel=dictData.get_iCourseLevel();
            }

            if(sWord.length()>0){
                stopAllAudioActions(true);

                m_bShowByPrevNextButton=true;
                // ShowWordDetail schedules the reading after the page is built.
                ShowWordDetail(sWord, iWordNumber, sWordIndex, true, iReadAllAfterShow, 2, iWordInOtherCourseLevel);

                bNextWordExist=true;
            }
        }

        return bNextWordExist;
    }

    /**
     * Defers a ShowWordDetail call with fixed arguments. With bReloadHistoryList set, it also
     * rebuilds the list when history is the active list type.
     */
    class ShowWordDetailRunnable implements Runnable {
        private String sWord;
        private int iWordNumber;
        private String sWordIndex;
        private boolean bAddWebHistory;
        private int iReadAllAfterShow;
        // 0: no animation
        // 1: left animation
        // 2: right animation
        private int iAnimation;
        private int iWordInOtherCourseLevel;
        private boolean bReloadHistoryList;


        public ShowWordDetailRunnable(String sWord, int iWordNumber, String sWordIndex,
                                      boolean bAddWebHistory,
                                      int iReadAllAfterShow,
                                      int iAnimation,
                                      int iWordInOtherCourseLevel,
                                      boolean bReloadHistoryList) {
            this.sWord=sWord;
            this.iWordNumber=iWordNumber;
            this.sWordIndex=sWordIndex;
            this.bAddWebHistory=bAddWebHistory;
            this.iReadAllAfterShow=iReadAllAfterShow;
            this.iAnimation=iAnimation;
            this.iWordInOtherCourseLevel=iWordInOtherCourseLevel;
            this.bReloadHistoryList=bReloadHistoryList;

        }

        /**
         * Runs on the Handler's thread, which is the UI thread in didSelectRowAtIndexPath.
         */
        public void run(){
            ShowWordDetail(sWord, iWordNumber, sWordIndex,
                    bAddWebHistory,
                    iReadAllAfterShow,
                    iAnimation,
                    iWordInOtherCourseLevel);

            // The history list is rebuilt after ShowWordDetail, so it already contains the new
            // lookup.
            if(bReloadHistoryList){
                if(m_CurWordListType==1)
                    setListContent(XYWordUtilities.m_iFontSize);
            }
        }
    }

    /**
     * Central path for showing a word. It stops audio, remembers the previous word for history,
     * loads the new word by text when iWordNumber is -1 and by number otherwise, or only fills
     * identity fields for a word from another course level. It then renders the detail page,
     * switches to the web layout and updates history, the memorize label, auto-reading and the
     * button states.
     */
    private void ShowWordDetail(final String sWord, final int iWordNumber, final String sWordIndex,
                                final boolean bAddWebHistory,
                                final int iReadAllAfterShow,
                                final int iAnimation,
                                final int iWordInOtherCourseLevel){

        // Any reading in progress belongs to the old page, so it is stopped before the content
        // changes.
        stopAllAudioActions(true);

        String sPrevLookupWord="";
        int iPrevLookupWordNumber=0 ;
        String sPrevLookupWordIndex="";

        // The previous word is recorded only if it was accessible; otherwise the values stay empty
        // and addWebHistory ignores them.
        if(m_bAccessible){
            sPrevLookupWord=m_curWordData.get_sWord();
            iPrevLookupWordNumber=m_curWordData.get_iWordNumber();
            sPrevLookupWordIndex=m_sWordIndex;
        }

        // 0: no animation
        // 1: left animation
        // 2: right animation
        if(iAnimation==2){
            // Animation 2 slides in from the right and 1 from the left; 0 shows no animation.
            Animation anim1 = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
                    R.anim.slide_in_right);
            webview.startAnimation(anim1);

        }else if(iAnimation==1){
            Animation anim1 = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
                    R.anim.slide_in_left);
            webview.startAnimation(anim1);

        }

        // The caches are emptied so that showDetailContent and clickSimilarWord build them again
        // for this word.
        m_sWordDetailContentBody="";
        m_sSimilarWordContentBody="";
        m_sRootDescription="";

        // The know status is reset so that a word not found in the memorize filter shows as
        // unmemorized.
        m_curWordData.set_iKnowStatus(0);


        boolean bWordDataFound=false;

        // The word starts as not accessible until it has been found and checked below.
        m_bAccessible=false;
        // Guards the TextWatcher while the screen is updated; it is cleared at the end of this
        // method.
        m_bPreparingDisplayData=true;

        XYWordDataAccess myDataAccess =new XYWordDataAccess(saveActivity);
        // A level of 0 or -1 reads this course's data.
        if(iWordInOtherCourseLevel<=0){
            // -1 means look the word up by its text.
            if(iWordNumber==-1){
                if(myDataAccess.readWordDataByWord(sWord, m_curWordData,
                        XYWordUtilities.m_iPhonetType, 2)!=-1)
                    bWordDataFound=true;
            }else{
                if(myDataAccess.readWordData(iWordNumber, m_curWordData, XYWordUtilities.m_iPhonetType, 2)!=-1)
                    bWordDataFound=true;
            }

            if(bWordDataFound){

                // A non-empty comparison field is replaced by the data returned from
                // getWordsComparisonData.
                if(m_curWordData.get_sComparison().length()>0){
                    m_curWordData.set_sComparison(myDataAccess.getWordsComparisonData(m_curWordData.get_sComparison()));
                }
                // Table data of 1 to 49 characters is passed to getWordTableData and replaced by
                // its result; longer values are kept as they are.
                if((m_curWordData.get_sTableData().length()>0)&&(m_curWordData.get_sTableData().length()<50)){
                    m_curWordData.set_sTableData(myDataAccess.getWordTableData(m_curWordData.get_sTableData()));
                }

                // The root description is read from the word's subgroup only when the detail page
                // shows one.
                if(XYWordUtilities.m_bWordDetailHasRootDescription){
                    SubGroupData subGroupData=new SubGroupData();
                    myDataAccess.readSubgroupData(m_curWordData.get_iSubGroup(), subGroupData);
                    m_sRootDescription=subGroupData.get_sDetail();
                }

            }
        }else{
            // For a cross-level word nothing is read from this course's database; only the word,
            // number, level and, when given, the index and rowid are set.
            m_curWordData.set_sWord(sWord);
            if(sWordIndex.length()>0)
                m_curWordData.set_iWordIndex(Integer.parseInt(sWordIndex));
            m_curWordData.set_iWordNumber(iWordNumber);
            m_curWordData.set_iCourseLevel(iWordInOtherCourseLevel);
            if(sWordIndex.length()>0)
                m_curWordData.set_rowid(Integer.parseInt(sWordIndex));
        }

        // Any positive level takes the cross-level path.
        if(iWordInOtherCourseLevel>0){

            showDetailContent(1, true);
            m_sWordIndex=String.format("%d", m_curWordData.get_iWordIndex());
        }else{

            if(bWordDataFound){
                // In combined-data mode, the index comes from the combined order for this course
                // level; otherwise it is the rowid.
                if(XYWordUtilities.m_bShowCombinedWordData) {
                    XYWordDataAccess myCombinedDataAccess = new XYWordDataAccess(saveActivity);
                    int iWordIndex = myCombinedDataAccess.getWordIndexFromCombinedWordDataOrder
                            (XYWordUtilities.m_iCourseLevel, m_curWordData.get_iWordNumber());
                    m_sWordIndex = String.format("%d", iWordIndex);
                }else
                    m_sWordIndex=String.format("%d", m_curWordData.get_rowid());

                List<Integer> arrayWordNumber2 = new ArrayList<Integer>();
                List<MemorizeWordData> arrayFilteredWord = new ArrayList<MemorizeWordData>();

                // The memorize filter is called with a one-word list, and any returned row means
                // the word is memorized.
                arrayWordNumber2.add(m_curWordData.get_iWordNumber());
                UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                userDataAccess.filterWordsWithMemorizeStatus(arrayWordNumber2, 1, arrayFilteredWord);
                if (arrayFilteredWord.size() > 0)
                    m_curWordData.set_iKnowStatus(1);

                // The bookmark state decides the s1 or s2 class inside the generated HTML.
                int iRetCode = userDataAccess.ifItemInBookmark(XYWordUtilities.m_CurBookmark.
                        get_sTable(), m_curWordData.get_sWord(), m_curWordData.get_iWordNumber());
                if (iRetCode > 0)
                    m_bWordInBookmark = true;
                else
                    m_bWordInBookmark = false;

                // Notes are read from the separate MyDatas.sqlite database.
                if (XYWordUtilities.m_bSupportMyNode) {
                    UserDataAccess userDataAccessMyNote = new UserDataAccess(saveActivity, "MyDatas.sqlite");
                    MyNoteData noteData = new MyNoteData();
                    userDataAccessMyNote.readMyNoteData(m_curWordData.get_iWordNumber(), noteData);
                    m_curWordData.set_sMyNote(noteData.sNote);
                }

                // Renders the detail page, which also fills arrayReadIndex for reading.
                showDetailContent(1, false);

                displayWord = m_curWordData.get_sWord();
                displayTrans = m_curWordData.get_sTranslation();

                m_sCurLookupWord = m_curWordData.get_sWord();
            }
        }

        // The web layout is shown whether or not the word was found.
        switchToWebLayout();

        // Cross-level words still record history and enable the similar button, but they are not
        // added to the lookup history.
        if(iWordInOtherCourseLevel>0){
            if(bAddWebHistory)
                addWebHistory(sPrevLookupWord, iPrevLookupWordNumber, sPrevLookupWordIndex);
            btnSimilarWord.setEnabled(true);

        }else{
            if(bWordDataFound){

                // A found word is accessible unless the free version disables its subgroup.
                m_bAccessible=true;

                // The same subgroup threshold as in showDetailContent.
                if(!XYWordUtilities.m_bIsFullVersion){
                    if(m_curWordData.get_iSubGroup()>=XYWordUtilities.m_iStartDisabledSubgroupID)
                        m_bAccessible=false;
                }
                if(bAddWebHistory)
                    addWebHistory(sPrevLookupWord, iPrevLookupWordNumber, sPrevLookupWordIndex);

                // Lookups from stepping or history, and inaccessible words, are not added to the
                // lookup history.
                if((!m_bShowByPrevNextButton)&&(m_bAccessible)){
                    //add this word into LookupHistory
                    updateLookupHistory(m_curWordData.get_sWord(),
                            m_curWordData.get_sBriefTranslation(),
                            m_curWordData.get_iWordNumber());

                    if(m_CurWordListType==1)
                        setListContent(XYWordUtilities.m_iFontSize);
                }

                String ss;

                // The label shows the memorize status prefix followed by the memorized or
                // unmemorized text.
                if(m_curWordData.get_iKnowStatus()!=0)
                    ss=saveActivity.getString(R.string.MemorizedKey);
                else
                    ss=saveActivity.getString(R.string.UnmemorizedKey);

                ss=String.format("%s%s", saveActivity.getString(R.string.MemorizeStatusKey), ss);
                labelMemorizeStatus.setText(ss);

                // Mode 1 schedules read-all after m_readAllTimeDelay + 500 ms when there are
                // sentences; mode 2 schedules the combined sound when the word has one.
                if (iReadAllAfterShow != 0) {
                    if(iReadAllAfterShow==1) {
                        if (arrayReadIndex.size() > 0) {
                            if (mDelayedReadAllHandler != null) {
                                mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                                mDelayedReadAllHandler = null;
                            }
                            mDelayedReadAllHandler = new Handler();
                            mDelayedReadAllHandler.postDelayed(delayedReadAll, XYWordUtilities.m_readAllTimeDelay+500);
                        }
                    }else{
                        // Any non-zero mode other than 1 is treated as the combined sound.
                        if (m_curWordData.get_sCombinedWordSound().length() > 0) {
                            if (mDelayedReadAll_ExplainHandler != null) {
                                mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                                mDelayedReadAll_ExplainHandler = null;
                            }
                            mDelayedReadAll_ExplainHandler = new Handler();
                            mDelayedReadAll_ExplainHandler.postDelayed(delayedReadAll_Explain, XYWordUtilities.m_readAllTimeDelay+500);
                        }
                    }
                }

                // The similar list needs a found word, so the button is disabled otherwise.
                btnSimilarWord.setEnabled(true);

            }else{
                // A missing word disables the similar button.
                btnSimilarWord.setEnabled(false);
            }
        }

        // The detail tab is selected again for the new word.
        m_CurDetailDataType=1;
        btnDetails.setSelected(true);
        btnSimilarWord.setSelected(false);

        m_sCurLookupWord=displayWord;

        // Stepping keeps the button strip where it is; other sources scroll it back to the start.
        if(!m_bShowByPrevNextButton)
            scrollViewButton.scrollTo(0,0);
        updateDirectionButtonStatus();
        updatePrevNextButtonStatus();

        // Both one-shot flags end here, so the next call starts clean.
        m_bPreparingDisplayData=false;
        m_bShowByPrevNextButton=false;
    }

    /**
     * Completion handler for foreground playback; it decides the next step. In read-all mode each
     * sentence repeats m_iWordSentReadingTimes times before the next is prepared, and the list
     * restarts when looping or until m_iUnitReadingTimes passes are done. The combined sound
     * repeats the same way, a single looping clip just replays, and other cases end with
     * stopAllAudioActions.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Boolean bJobDone = true;
            // The volume boost from adjustVolume is undone after each clip.
            restoreVolume();
            // Index -1 means no read-all sequence is running.
            if (m_nNextReadIndex != -1) {
                m_iWordSentReadingTimes++;
                // For example, with 2 readings, the first completion counts 1, which is below 2,
                // so the same prepared file plays again; the second counts 2, the counter resets
                // and the next sentence follows.
                if (m_iWordSentReadingTimes < XYWordUtilities.m_iWordSentReadingTimes) {
                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                    bJobDone=false;
                } else {
                    // Moving to the next sentence resets the per-sentence counter.
                    m_iWordSentReadingTimes = 0;
                    m_nNextReadIndex++;

                    // The next sentence is highlighted, scrolled into view and prepared, then
                    // delayedRead plays it.
                    if (m_nNextReadIndex < arrayReadIndex.size()) {
                        String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(m_nNextReadIndex), ";;");
                        String sVoiceID = listItem[0];
                        if (listItem.length > 1) {
                            String sTableID = listItem[1];
                            highlightSentence(sTableID);
                            scrollToTable(sTableID, 0);
                        }
                        readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay);

                        if (mDelayedReadHandler != null) {
                            mDelayedReadHandler.removeCallbacks(delayedRead);
                            mDelayedReadHandler = null;
                        }
                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                        bJobDone=false;
                    } else {
                        // The pass counter increases after the last sentence.
                        m_iUnitReadintTimes++;
                        // With looping on, the list restarts from sentence 0 regardless of the
                        // pass count.
                        if (m_bPlayLoop) {
                            String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(0), ";;");
                            String sVoiceID = listItem[0];
                            readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay+500);
                            if (listItem.length > 1) {
                                String sTableID = listItem[1];
                                highlightSentence(sTableID);
                                scrollToTable(sTableID, 0);
                            }

                            m_nNextReadIndex = 0;

                            if (mDelayedReadHandler != null) {
                                mDelayedReadHandler.removeCallbacks(delayedRead);
                                mDelayedReadHandler = null;
                            }
                            mDelayedReadHandler = new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay+500);
                            bJobDone=false;
                        }else {
                            // For example, with 3 passes, the list restarts after passes 1 and 2
                            // and stops after pass 3.
                            if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
                                String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(0), ";;");
                                String sVoiceID = listItem[0];
                                readAndSetVoiceFile(sVoiceID, XYWordUtilities.m_readAllTimeDelay+500);
                                if (listItem.length > 1) {
                                    String sTableID = listItem[1];
                                    highlightSentence(sTableID);
                                    scrollToTable(sTableID, 0);
                                }

                                m_nNextReadIndex = 0;

                                if (mDelayedReadHandler != null) {
                                    mDelayedReadHandler.removeCallbacks(delayedRead);
                                    mDelayedReadHandler = null;
                                }
                                mDelayedReadHandler = new Handler();
                                mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay+500);
                                bJobDone=false;
                            } else {
                                // After the last pass, the counter resets and auto-advance may
                                // follow.
                                m_iUnitReadintTimes = 0;
                                if (XYWordUtilities.m_bAutoPlayNext) {
                                    // stopAllAudioActions runs before goNextWord(1); a true result
                                    // means ShowWordDetail scheduled a new read-all, so bJobDone
                                    // is cleared to keep the final stop from cancelling that step.
                                    stopAllAudioActions(true);
                                    if (goNextWord(1))
                                        bJobDone = false;
                                }
                            }
                        }
                    }
                }
            } else if (m_bReadCombinedWordSound) {
                // The combined sound is counted as one pass per completion.
                m_iUnitReadintTimes++;
                if (m_bPlayLoop) {
                    webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
                    String sVoiceID = m_curWordData.get_sCombinedWordSound();
                    if (sVoiceID.length() > 0) {
                        long timeDelay = XYWordUtilities.m_readAllTimeDelay+500;
                        readAndSetVoiceFile(sVoiceID, timeDelay);

                        if (mDelayedReadHandler != null) {
                            mDelayedReadHandler.removeCallbacks(delayedRead);
                            mDelayedReadHandler = null;
                        }
                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
                        bJobDone=false;
                    }
                } else {
                    // Without looping, the combined sound repeats until m_iUnitReadingTimes passes
                    // are done.
                    if (m_iUnitReadintTimes < XYWordUtilities.m_iUnitReadingTimes) {
                        webview.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
                        String sVoiceID = m_curWordData.get_sCombinedWordSound();
                        if (sVoiceID.length() > 0) {
                            long timeDelay = XYWordUtilities.m_readAllTimeDelay+500;
                            readAndSetVoiceFile(sVoiceID, timeDelay);

                            if (mDelayedReadHandler != null) {
                                mDelayedReadHandler.removeCallbacks(delayedRead);
                                mDelayedReadHandler = null;
                            }
                            mDelayedReadHandler = new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
                            bJobDone=false;
                        }
                    } else {
                        // The stop runs before the step, so goNextWord(2) can schedule the next
                        // word's combined sound.
                        m_iUnitReadintTimes = 0;
                        stopAllAudioActions(true);
                        if (XYWordUtilities.m_bAutoPlayNext)
                            if (goNextWord(2))
                                bJobDone = false;
                    }
                }
            } else if (m_bPlayLoop) {
                // A single voice clip with looping on just replays the prepared file after
                // m_readAllTimeDelay.
                if (mDelayedReadHandler != null) {
                    mDelayedReadHandler.removeCallbacks(delayedRead);
                    mDelayedReadHandler = null;
                }
                mDelayedReadHandler = new Handler();
                mDelayedReadHandler.postDelayed(delayedRead, XYWordUtilities.m_readAllTimeDelay);
                bJobDone = false;
            }

            // Any path that did not schedule a next step ends by resetting all playback state.
            if (bJobDone)
                stopAllAudioActions(true);

        }
    };

    /**
     * offers to buy the Transwhiz dictionary when it cannot be called
     */
    private void showBuyTranswhizMessage(){
        String ss;


        ss=saveActivity.getString(R.string.IfPurchaseTranswhizNowKey);

        AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        promptAsk.setMessage(ss);

        // The buy button passes the package name stored in XYWordUtilities to
        // OtekLib.purchaseFullVersion.
        promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        OtekLib myLib=new OtekLib(saveActivity);
                        myLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sTranswhizPackageName);
                    }
                });

        promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });

        promptAsk.show();
    }

    /**
     * Receives events by action name from the activity and the background playback service. The
     * completion actions stop audio and may auto-advance with the matching reading mode,
     * HighlighAndScrollToTable marks a sentence, and getSelectText sends the selected page text to
     * an external dictionary app.
     */
    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
        // Completion of the combined sound from the service advances with mode 2.
        if (action.equals("OnCompletionReadAllExplainListener")) {
            stopAllAudioActions(true);
            if (XYWordUtilities.m_bAutoPlayNext)
                goNextWord(2);
        }
        // Completion of read-all from the service advances with mode 1.
        if (action.equals("OnCompletionListener")) {
            stopAllAudioActions(true);
            if (XYWordUtilities.m_bAutoPlayNext)
                goNextWord(1);
        }
        // The bundle must carry TableID; it is highlighted and scrolled to.
        if (action.equals("HighlighAndScrollToTable")) {
            String sTableID = bundle.getString("TableID");
            highlightSentence(sTableID);
            scrollToTable(sTableID, 0);
        }
        // Selection lookup runs only while the dictionary pane is visible.
        if (action.equals("getSelectText") && layoutDictionaryView.getVisibility() == View.VISIBLE) {
            webview.getSettings().setJavaScriptEnabled(true);
            // evaluateJavascript returns the result as a JSON value, so a string arrives wrapped
            // in quotes.
            webview.evaluateJavascript("(function(){return window.getSelection().toString()})()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // An empty selection arrives as two quotes, becomes empty after
                            // stripping and is ignored.
                            if (value != null && value.length() > 0) {
                                String ss = value.trim();
                                // strip the quotes around the returned JSON string
                                if (ss.length() > 0 && ss.charAt(0) == '"')
                                    ss = ss.substring(1);
                                if (ss.length() > 0 && ss.charAt(ss.length() - 1) == '"')
                                    ss = ss.substring(0, ss.length() - 1);
                                // Stops when only quotes were returned.
                                if (ss.length() <= 0)
                                    return;

                                int iTransLanguage;
                                // A first character at or above U+0080 picks code 3 or 4, and an
                                // ASCII one picks 1 or 2; display language 3 chooses the second
                                // value of each pair.
                                if (ss.charAt(0) >= '\u0080') {
                                    if (XYWordUtilities.iDisplayLanguage == 3)
                                        iTransLanguage = 4;
                                    else
                                        iTransLanguage = 3;
                                } else if (XYWordUtilities.iDisplayLanguage == 3) {
                                    iTransLanguage = 2;
                                } else {
                                    iTransLanguage = 1;
                                }
                                XYWordUtilities myUtilities = new XYWordUtilities();
                                // When the dictionary call returns false, the purchase prompt is
                                // shown.
                                if (!myUtilities.CallTranswhizDict(saveActivity, ss, iTransLanguage))
                                    showBuyTranswhizMessage();
                            }
                        }
                    });
        }
    }

    /**
     * Clears its handler reference, applies the volume boost for a marked clip, registers
     * finishPlaying and starts the file that readAndSetVoiceFile prepared.
     */
    private Runnable delayedRead = new Runnable() {
        public void run() {
            if(mDelayedReadHandler!=null){
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler=null;
            }

            // The boost must be applied before playback starts; restoreVolume undoes it on
            // completion.
            adjustVolume();

            // The listener is set again for each play, so finishPlaying drives the next step.
            XYWordUtilities.setAudioCompletionListener(finishPlaying);
            XYWordUtilities.playAudio();
        }
    };

    /**
     * Resets each playback path: the keep-screen-on flag, the loop icon, the three pending
     * handlers, the background service when asked and enabled, the local player and recorder, the
     * read counters, the combined flag and both read button icons. It does nothing when no
     * activity or window is available.
     */
    protected void stopAllAudioActions(boolean bAlsoStopBackgroundAudio){
        // Without an activity there is no window to clear, and the whole reset is skipped.
        if(getActivity()!=null)
            if(getActivity().getWindow()!=null){
                getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                restorePlayLoopIcon();
                if(mDelayedReadHandler!=null){
                    mDelayedReadHandler.removeCallbacks(delayedRead);
                    mDelayedReadHandler=null;
                }
                if(mDelayedReadAllHandler!=null){
                    mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                    mDelayedReadAllHandler=null;
                }
                if(mDelayedReadAll_ExplainHandler!=null){
                    mDelayedReadAll_ExplainHandler.removeCallbacks(delayedReadAll_Explain);
                    mDelayedReadAll_ExplainHandler=null;
                }
                // Passing false leaves the background service playing, as onPause does when
                // background play is on.
                if(bAlsoStopBackgroundAudio) {
                    if (XYWordUtilities.m_bBackgroundPlay && (XYWordUtilities.playMusicService != null))
                        XYWordUtilities.playMusicService.stopAllAudioActions();
                }
                XYWordUtilities.stopAudio();
                XYWordUtilities.StopRecord();

                // These resets make finishPlaying treat the next completion as a plain clip.
                m_nNextReadIndex = -1;
                m_iWordSentReadingTimes=0;
                m_iUnitReadintTimes=0;
                m_bReadCombinedWordSound=false;

                if(btnReadAll!=null) {
                    Drawable d1 = saveActivity.getResources().getDrawable(R.drawable.dict_read_all);
                    btnReadAll.setBackground(d1);
                }
                if(btnReadAll_Explain!=null) {
                    Drawable d2 = saveActivity.getResources().getDrawable(R.drawable.dict_read_all_explain);
                    btnReadAll_Explain.setBackground(d2);
                }
            }
    }

    /**
     * Splits the voice id at ';'. The first part selects the clip, and any suffix marks it for a
     * volume boost. The clip is written to word_audio_file.mp3 and registered with the player;
     * playback starts only when delayedRead calls playAudio. Returns the full file path.
     */
    private String  readAndSetVoiceFile(String sVoiceID,  long timeDelayToRead){
        String sRealVoiceID;

        // For example, 'v12;1' loads clip v12 with a boost, and 'v12' loads it without one.
        String[] listItem=OtekLib.OtekStringSplit(sVoiceID, ";");

        sRealVoiceID=listItem[0];

        // Any second part, whatever its value, turns the boost on.
        if(listItem.length>1)
            m_bAdjustVolume=true;
        else
            m_bAdjustVolume=false;

        XYWordDataAccess myDataAccess=new XYWordDataAccess(saveActivity);
        // Each clip overwrites the same file, so only one clip is prepared at a time.
        myDataAccess.getVoiceData(sRealVoiceID, 1, "word_audio_file.mp3");

        XYWordUtilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true, timeDelayToRead);



        // The returned path is built from XYWordUtilities.FILE_PATH and the fixed file name.
        return XYWordUtilities.FILE_PATH+"word_audio_file.mp3";
    }

    //raises the music stream volume for voice ids marked for volume adjustment
    private void adjustVolume()
    {
        // Acts only for clips marked by readAndSetVoiceFile.
        if(m_bAdjustVolume){
            int iCurVolumeLevel;
            AudioManager mAudioManager=(AudioManager)saveActivity.getSystemService(Context.AUDIO_SERVICE);
            iCurVolumeLevel=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Levels up to 5 are stored as 5, so the boost starts from at least that level.
            if(iCurVolumeLevel<=5)
                m_iSaveVolumeLevel=5;
            else
                m_iSaveVolumeLevel=iCurVolumeLevel;

            // For example, level 3 is stored as 5, and with a factor of 1.5 the stream is set to
            // 7.
            int newVolume = (int) (m_iSaveVolumeLevel * XYWordUtilities.m_adjustVolumeFactor);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
    }

    /**
     * Puts the stored level, at least 5, back on the music stream and clears the boost flag; it
     * does nothing if the last clip was not boosted.
     */
    private void restoreVolume()
    {
        if(m_bAdjustVolume){
            // A stored value below 5 is raised to 5 before it is written.
            if(m_iSaveVolumeLevel<5)
                m_iSaveVolumeLevel=5;
            AudioManager mAudioManager=(AudioManager)saveActivity.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_iSaveVolumeLevel, 0);
            m_bAdjustVolume=false;
        }
    }

    /**
     * Undoes the stop icon shown for a looping voice link, and stops that clip.
     */
    private void restorePlayLoopIcon()
    {
        if(m_bShowStopIconOnPlayLoopButton){
            m_bShowStopIconOnPlayLoopButton=false;
            // Stopping the clip here ends the single-clip loop that finishPlaying would otherwise
            // continue.
            XYWordUtilities.stopAudio();

            int iResId=R.drawable.dict_loop_status;

            btnPlayLoop.setBackgroundResource(iResId);
        }
    }

    /**
     * One history stack entry: the word, number and index needed to show it again, plus
     * sWordOnBar, the input box text that going forward restores. sWordOnBar is set only for
     * entries pushed by going back.
     */
    class webHistoryDetails{
        public String sWord="";
        public String sWordOnBar="";
        public int iWordNumber=0;
        public String sWordIndex="";
    }

}
