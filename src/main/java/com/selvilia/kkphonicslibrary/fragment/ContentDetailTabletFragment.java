/*
 * Drives a tablet lesson screen for phonetic sounds, with a side list of lessons or bookmarked
 * sounds, an HTML page per lesson view shown in a GestureWebView, and audio controls for reading
 * aloud and for shadowing. Selecting a lesson runs loadKanaContent, which opens one of five views.
 * Each view builder fills a page from asset templates and DataAccess rows, and fills
 * arrayReadIndex with one "voice^^indicator^^table" entry per readable item as it goes. Playback,
 * page links (vid:, go:, img:, bookmark:) and swipes all index into that shared list through
 * m_iCurSentIndex. The finishPlaying listener chains the next read, view or lesson off each audio
 * completion. The last lesson, view, scroll offset, display mode, font size, speed and panel state
 * are kept in the "AppPrefsFile" preferences.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import android.widget.Toast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selvilia.kkphonicslibrary.Constants;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.BookmarkItem;
import com.selvilia.kkphonicslibrary.data.DialogData;
import com.selvilia.kkphonicslibrary.data.ExpressionGroup;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.data.PhonetExplainData;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.kkphonicslibrary.data.PhonetWordData;
import com.selvilia.kkphonicslibrary.data.SubGroupMemorizeStatusData;
import com.selvilia.kkphonicslibrary.data.WordData;
import com.selvilia.kkphonicslibrary.data.WordGroup;
import com.selvilia.kkphonicslibrary.list.CategoryListAdapter;
import com.selvilia.kkphonicslibrary.list.Item;
import com.selvilia.kkphonicslibrary.list.TestIndexItem;
import com.selvilia.kkphonicslibrary.list.TestIndexListAdapter;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DataPassListener so that objects given this fragment, such as the playback service in
 * doReadAll, can send the REFRESH_VIEW, HighlighAndScrollToTable and OnCompletionListener actions
 * back through passData.
 */
public class ContentDetailTabletFragment extends Fragment implements DataPassListener{

    /**
     * These keys match the literals used by newInstance and onCreate. param1 carries the sound
     * type as a decimal string.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The normal and shadowing panels are switched together, one visible and the other invisible.
     * Many methods test whether shadowingModeView is visible to decide whether normal reading or
     * shadowing is active.
     */
    RelativeLayout normalModeView;
    RelativeLayout shadowingModeView;
    RelativeLayout layoutMorePanel;
    FrameLayout layoutWebContent;
    RelativeLayout layoutLoadingPanel;
    LinearLayout layoutLessonContent;

    /**
     * Shows the page of the current view. Highlighting and scrolling are driven by calling page
     * functions through javascript: URLs on it.
     */
    GestureWebView webView;

    Button btnSetting, btnLessonList, btnDisplayMode, btnMorePanelSwitch, btnChangeMode, btnChangeMode2;
    Button btnReadAll, btnReadPrev, btnReadNext, btnWordView, btnExplainView, btnSentenceView, btnSpecialSpellingView, btnRhymeView;
    Button btnBookmark, btnFontSize, btnRecord, btnDelete, btnPlayLoop, btnPlaySpeed, btnRecordPrev, btnRecordNext, btnRead, btnReset, btnPlayOriginal, btnPlayRecord;

    FrameLayout layoutAudioPanel;
    Button btnAudioPanelSwitch;


    /**
     * Holds the lesson-list dialog so that doRotate can dismiss it when the screen turns to
     * landscape, where the side list is shown instead.
     */
    DialogFragment newFragment;

    private String mParam1;
    private String mParam2;

    private InterstitialAd mInterstitialAd;

    /**
     * Created in onCreateView and handed to LessonListDialogFragment. A message with what=1 and a
     * row index in arg1 loads that lesson and selects its row.
     */
    public Handler detailHandler;
    TextView labelContentTable;
    TextView labelEmptyBookmark;
    TextView labelPrompt;
    TextView labelRecordTime;
    TextView labelTitle;
    LinearLayout layoutExerciseIndex;
    LinearLayout layoutLabelEmptyContent;
    ListView lessonListView;
    ListView listExerciseIndex;
    CategoryListAdapter listItemAdapter;
	boolean m_bPlayLoop; //whether play whole unit or select lesson
    boolean m_bReadingAll;
    /**
     * Holds the bookmark count at the moment delete mode starts. doClickDelete compares it with
     * the reloaded count to decide whether the list must be rebuilt.
     */
    int m_iBookmarkItemCountBeforeDelete;
	int m_iCurSelectedRow;//list selected row
    /**
     * Selected row of the exercise-index list, which has one row per memorize subgroup of the
     * current exercise lesson.
     */
    int m_iCurSelectedRow_ExerciseIndex;
    /**
     * Scroll offset in dp restored from preferences. onPageFinished applies it to the first page
     * load and then resets it to 0, so later views start at the top.
     */
    int m_iLastScrollPosition;
    /**
     * Screen width in dp. It is passed to CreateHtmlHead as the page width and used for the
     * exercise list width, and updateWebContent refreshes it after rotation.
     */
    int m_iMainLayoutWidth;
	int m_iNormalModeReadAudioType; //0: none, 1: play current sentence, 2:play whole array
	int m_iShadowModePlayAudioType; //0: none, 1: play original audio as guide 2:play recorded audio
    /**
     * Next step of the shadowing chain, read by finishPlaying after each shadow-mode completion: 2
     * records, 4 plays the original, 5 plays the recording, and 0, 6 and 7 end the chain.
     * doPlayOriginal and doPlayRecorded set it from their caller's status.
     */
    int m_iShadowModeStatus;
    /**
     * Course taken from param1. 0 shows the bookmark list, 2 the consonant course and any other
     * value the vowel course, as the preference keys in onCreateView show.
     */
    int m_iSoundType;
    int               m_iTransLanguage;        //used to decide whether the lesson list needs reloading
    /**
     * Page content height from getContentHeight, measured at each onPageFinished. The go:bottom
     * link scrolls to this value.
     */
    int m_iWebContentHeight;
    LinearLayout panelMainCourseList;

    // layout constants, assigned when the fragment is constructed
    private final String kBottomTemplateImageWidth = "46";
    private final String kLeadPictureImageWidth = "300";
    private final String kVocabularyPictureImageWidth = "110";
    private final int kMaxConversationPictureHeight = 130;
    private final int kWordCountToAddTopBottomLink = 20;
    private final int kSentenceCountToAddTopBottomLink = 15;
    final int kMinimumPromptLabelWidth = 220;
    final String kIndicatorColumnWidth = "12";
    final String kIndicatorColumnImageWidth = "12";
    final String kWordIndicatorWidth = "12";
    int       kWebContentLeftMargin = 3;
    int       kWebContentTopMargin = 5;
    int       kWebContentBottomMargin = 6;

    List<WordData> arrayVocabulary = new ArrayList<WordData>();
    List<WordData> arrayKeyTerm = new ArrayList<WordData>();
    List<DialogData> arrayDialog = new ArrayList<DialogData>();
    List<ExpressionGroup> arrayExpressionGroup = new ArrayList<ExpressionGroup>();
    ArrayList<Item> items = new ArrayList<Item>();
    ArrayList<Item> headers = new ArrayList<Item>();
    int m_iRecordTime = 0;             //for display
	int m_iCurSentIndex;//playing sentence sentence array sub index
	int m_iUpdateTimerType; //1 play original audio; 2 play recorded audio; 3: recording
    /**
     * Each delayed action has its own Handler field. Most places that schedule one first remove
     * the pending callback and null the field, so a new post replaces the old one instead of
     * running beside it.
     */
    private Handler mDelayedReadHandler = null;
    private Handler mDelayedReadAllHandler = null;
    private Handler mDelayedEnterShadowModeHandler = null;
    private Handler mDelayedHidePromptHandler = null;
    private Handler updateTimerHandler = null;
    private Handler mDelayedClosePanelHandler = null;
    /**
     * Know and don't-know counts per subgroup for the current exercise lesson. UserDataAccess
     * fills it and SetListContent_ExerciseIndex turns it into list rows.
     */
    ArrayList<SubGroupMemorizeStatusData> m_arrayMemorizeStatus = new ArrayList<>();
    /**
     * Rows built from m_arrayMemorizeStatus for TestIndexListAdapter, in the same order and of the
     * same length, so a clicked position indexes both lists.
     */
    ArrayList<TestIndexItem> arrayListItem = new ArrayList<>();
    private TestIndexListAdapter listItemAdapter_ExerciseIndex = null;
	/**
	 * In this class the field is set to -1 only by loadKanaContent, and otherwise by the five view
	 * methods: 0 explain, 1 word, 2 special spelling, 3 sentence, 4 rhyme. onDestroy saves it, and
	 * loadKanaContent maps the saved number back to the same view.
	 */
	int m_iCurLessonType; //0 Picture and Word, 1 Picture and Sentence, 2 Book Reading, 3 Rhyme, 4 Consonant/Vowel Explanation, 5 Sound/Rhyme/Letter Explanation;
    /**
     * Index of the item being read in a read-all run, or -1 when none is running. finishPlaying
     * advances it, and -1 makes a completion end playback unless loop mode is on.
     */
    int m_nNextReadIndex = -1;
    /**
     * Mode 1 shows parts of speech and translations. Mode 2 hides them in the word views and
     * switches the sentence views to the no-translation template. The value is saved as
     * DisplayMode.
     */
    int         m_iDisplayMode = 1;
    /**
     * Completions counted for the current item against Utilities.m_iWordSentReadingTimes. It is
     * reset when reading moves to the next item.
     */
    int         m_iWordSentReadingTimes = 0;
    /**
     * Passes over the whole read list, counted against Utilities.m_iUnitReadingTimes when loop
     * mode is off.
     */
    int         m_iUnitReadintTimes = 0;
    /**
     * Whether the current sound is in the bookmarks. Each lesson load sets it and the bookmark
     * button toggles it.
     */
    boolean     m_bKanaInBookmark = false;
    boolean     m_bAudioPanelOpenned = true;
    boolean     m_bDeleteMode = false;
    /**
     * Body HTML of the current view. showContent keeps it so it can rewrap the body in a fresh
     * head after a font size or width change without rebuilding arrayReadIndex.
     */
    String      m_sWebContentBody = "";
    String      m_sCurReadVoiceID = "";
    /**
     * One entry per readable item of the current page, in reading order, as
     * "voiceID^^indicatorID^^tableID"; the indicator part is empty for the pronunciation block.
     * Each prepare*ViewContent clears and rebuilds it, and the page's vid: links carry an entry's
     * position so that taps map back here.
     */
    List<String> arrayReadIndex = new ArrayList<String>();
    /**
     * Keys and mark states used by the bookmark: link, through Utilities.checkIfMarked and
     * Utilities.setMark.
     */
    List<String> arrayKeyData = new ArrayList<String>();
    List<Integer> arrayBookmark = new ArrayList<Integer>();
    /**
     * Rows of the side lesson list, either the lessons of the course or the bookmarked sounds.
     * Rows with iType 1 open sound lessons and other rows open the exercise index.
     */
    List<LessonData> m_arrayLesson = new ArrayList<LessonData>();
    /**
     * The loaded sound lesson. Its sPhonetID keys the audio, words, bookmarks and memorize data
     * used throughout.
     */
    PhonetLesson m_phonetLesson = new PhonetLesson();
    /**
     * Host activity saved in onAttach. It is used for resources, preferences and data access,
     * including in callbacks that run long after the view was built.
     */
    Activity    saveActivity = null;
    /**
     * Set by onAdClosed. The next loadInterstitialAd call consumes it and returns without
     * checking, so the resume that follows a closed ad does not lead straight to another ad.
     */
    boolean     mbInterstitialAdJustClosed = false;
    private View.OnClickListener clickRecordPrev;
    private View.OnClickListener clickRecordNext;
    private View.OnClickListener clickRecord;

    /**
     * Creates the record-panel listeners. Previous and next move m_iCurSentIndex by one, clamped
     * to the read list, then play that item's original with status 1, so the automatic
     * original-record-playback chain starts again on the new item.
     */
    public ContentDetailTabletFragment() {
        clickRecordPrev = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops playback, recording, the elapsed-time ticker and any pending shadow start
                // before the index moves.
                stopAllShadowAudioActions();

                // At index 0 the index stays where it is, so the first item is replayed.
                if (m_iCurSentIndex > 0)
                    m_iCurSentIndex = m_iCurSentIndex - 1;

                doPlayOriginal(1);
            }
        };

        clickRecordNext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stopAllShadowAudioActions();

                // The upper bound is size-1. With an empty list the test fails, and doPlayOriginal
                // then does nothing.
                if (m_iCurSentIndex < arrayReadIndex.size() - 1)
                    m_iCurSentIndex = m_iCurSentIndex + 1;

                doPlayOriginal(1);
            }
        };

        clickRecord = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickRecord();
            }
        };
    }


    /**
     * Receives swipe messages from the GestureWebView. arg1 1 steps forward through explain, word,
     * special spelling (only when its button is shown), sentence and rhyme, and after rhyme it
     * goes to the next lesson. arg1 2 steps back the same way, and before explain it goes to the
     * previous lesson.
     */
    @SuppressLint("HandlerLeak")
    Handler swipeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 == 1) {
                // Types 0 to 3 have a following view. Type 4, rhyme, is the last one, so swiping
                // forward from it loads the next lesson.
                if (m_iCurLessonType < 4)
                {
                    switch (m_iCurLessonType)
                    {
                        case 0:
                            doClickWordView();
                            break;

                        case 1:
                            // The special spelling view is offered only when
                            // adjustButtonsOnScrollBar found Special_Words data for this sound;
                            // otherwise word goes straight to sentence.
                            if (btnSpecialSpellingView.getVisibility() == View.VISIBLE)
                            {
                                doClickSpecialSpellingView();
                                break;
                            }
                            else
                                doClickSentenceView();
                            break;

                        case 2:
                            doClickSentenceView();
                            break;

                        case 3:
                            doClickRhymeView();
                            break;
                        default:
                    }
                }
                else
                    goNextLesson();
            } else if (msg.arg1 == 2) {
                // Type 0, explain, has no earlier view, so swiping back from it loads the previous
                // lesson.
                if (m_iCurLessonType > 0)
                {
                    switch (m_iCurLessonType)
                    {

                        case        1:
                            doClickExplainView();
                            break;

                        case        2:
                            doClickWordView();
                            break;

                        case        3:
                            // Going back from sentence lands on special spelling when it is shown
                            // and on words otherwise. Going back from special spelling lands on
                            // words.
                            if (btnSpecialSpellingView.getVisibility() == View.VISIBLE)
                            {
                                doClickSpecialSpellingView();
                                break;
                            }
                            else
                                doClickWordView();
                            break;

                        case        4:
                            doClickSentenceView();
                            break;

                        default:
                    }
                }
                else
                    goPrevLesson();
            }
        }

    };

    /**
     * Posted 100 ms after a configuration change. It measures the screen again to choose the
     * orientation and then rewraps the page for the new width.
     */
    private Runnable delayedUpdateWebContent = new Runnable() {
        @Override
        public void run() {
            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

            if (screenSize.x > screenSize.y)
                updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
            else
                updateWebContent(Configuration.ORIENTATION_PORTRAIT);
        }
    };

    /**
     * Handles the page's custom link schemes instead of letting the WebView load them. The URL is
     * split at ':' into a scheme and an argument, so "go:nextlesson" gives "go" and "nextlesson".
     * Only the first two parts are kept, so an argument that contains ':' is cut short.
     */
    WebViewClient mWebClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            String[] url_list;
            String myUrl1, myUrl2 = "";
            boolean bReturnValue = false;

            url_list = url.split(":");
            myUrl1 = url_list[0];
            if (url_list.length > 1)
                myUrl2 = url_list[1];

            Utilities myUtilites = new Utilities();

            // img: opens ShowPictureDialogFragment with the argument as its Category. Any
            // exception, such as a host that is not a FragmentActivity, is swallowed and the link
            // still counts as handled.
            if (myUrl1.equals("img")) {
                try {

                    FragmentActivity activity = (FragmentActivity) saveActivity;
                    FragmentManager ft = activity.getSupportFragmentManager();
                    ShowPictureDialogFragment newFragment = ShowPictureDialogFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("Category", myUrl2);
                    newFragment.setArguments(bundle);
                    newFragment.show(ft, "dialog");
                }
                catch (Exception ex)
                {
                }
                bReturnValue = true;

            }
            else if (myUrl1.equals("vid"))
            {
                // vid: links carry "voiceID^^indicatorOrTable^^readIndex", and only the third part
                // is used, as a position in arrayReadIndex. With "x^^indicator-4^^4", item 4
                // becomes current. Normal-mode audio is stopped first.
                stopAllAudioActions(true);

                String [] listSubItem = OtekLib.OtekStringSplit(myUrl2, "^^");
                if (listSubItem.length > 2)
                {
                    // parseInt throws on a third part that is not a number. The entry at that
                    // position must exist in arrayReadIndex for the get below.
                    m_iCurSentIndex = Integer.parseInt(listSubItem[2]);

                    // Normal mode reads the tapped item once through doClickReadCurSentence. In
                    // shadow mode the item is played once with status 0, so finishPlaying does not
                    // chain into recording.
                    if (shadowingModeView.getVisibility() == View.INVISIBLE)
                    {
                        doClickReadCurSentence();
                    }
                    else
                    {
                        stopAllShadowAudioActions();
                        m_iShadowModeStatus = 0;

                        String ss = arrayReadIndex.get(m_iCurSentIndex);
                        String[] listItem = OtekLib.OtekStringSplit(ss, "^^");
                        String sVoiceID = listItem[0];
                        String sWordID = "";
                        String sTableID = "";

                        if (listItem.length > 1)
                            sWordID = listItem[1];

                        if (listItem.length > 2)
                            sTableID = listItem[2];

                        if (sWordID.length() > 0)
                            highlightSentence(sWordID);

                        if (sTableID.length() > 0)
                            scrollToTable(sTableID, 0);

                        // Delay 0, because here the file is started right away by playAudio rather
                        // than through delayedRead.
                        readAndSetVoiceFile(sVoiceID, 0);

                        Utilities.setAudioCompletionListener(finishPlaying);
                        Utilities.playAudio();
                    }
                }
                bReturnValue = true;
            }
            else if (myUrl1.equals("go"))
            {
                String ss;

                // go:top and go:bottom scroll the page. bottom uses the content height measured at
                // the last onPageFinished.
                if (myUrl2.equals("top"))
                    webView.loadUrl("javascript:window.scrollTo(0.0, 0.0);");

                if (myUrl2.equals("bottom")) {
                    ss = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iWebContentHeight);
                    webView.loadUrl(ss);
                }

                // go:nextlesson and go:prevlesson act like a swipe past the last or before the
                // first view, with the same toasts or purchase prompt.
                if (myUrl2.equals("nextlesson"))
                    goNextLesson();

                if (myUrl2.equals("prevlesson"))
                    goPrevLesson();
                bReturnValue = true;
            }
            else if (myUrl1.equals("bookmark"))
            {
                // bookmark: toggles the mark of the argument key: an unmarked key becomes 1 and a
                // marked key becomes 0. updateChangeToBookmark is then told the new state.
                int iNewStatus;
                if (!myUtilites.checkIfMarked(arrayKeyData, arrayBookmark, myUrl2))
                    iNewStatus = 1;
                else
                    iNewStatus = 0;

                myUtilites.setMark(myUrl2, arrayKeyData, arrayBookmark, iNewStatus);
                updateChangeToBookmark(myUrl2, iNewStatus);
                bReturnValue = true;
            }


            // Returning false lets the WebView load any URL outside the four schemes itself.
            return bReturnValue;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        }

        // Runs after each page load. A preset scroll target in Utilities takes priority, then a
        // saved scroll position, and otherwise the page goes to the top. It always ends by hiding
        // the loading panel that showWebContent showed.
        @Override
        public void onPageFinished(WebView view, String url)
        {
            String ss;
            String sFormattedIndex;
            String sTableID;
            String sIndicatorID;

            int i = (int) (webView.getMeasuredHeight() / 1.5);

            // Stored so that go:bottom can scroll to the end of this page.
            m_iWebContentHeight = view.getContentHeight();

            Utilities myUtilities = new Utilities();
            if (Utilities.m_iPresetIndexForScroll >= 0)
            {
                // The preset index is the page's table number: 2 gives "table-2". The indicator is
                // that of the table's read entry at the preset sub index (the item's place in it).
                sTableID = String.format("table-%d", Utilities.m_iPresetIndexForScroll);
                sIndicatorID = "";

                // Reset before scrolling so the preset applies to one page load only.
                Utilities.m_iPresetIndexForScroll = -1;

                ScrollToTableRunnable delayedScrollToTable = new ScrollToTableRunnable(sTableID);
                new Handler().postDelayed(delayedScrollToTable, 200);
                int readIndex;
                int iPlace = 0;
                // Moves the current sentence to the read entry at the preset sub index among those
                // whose third field equals the table ID. If none is there, m_iCurSentIndex stays.
                for (readIndex = 0; readIndex < arrayReadIndex.size(); readIndex++)
                {
                    String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(readIndex), "^^");
                    if (listItem.length > 2)
                    {
                        // iPlace counts only the entries of the target table, and the
                        // post-increment compares before counting. With sub index 1, the second
                        // entry whose table matches is chosen.
                        if (listItem[2].equals(sTableID) && iPlace++ == Utilities.m_iPresetSubIndexForScroll)
                        {
                            m_iCurSentIndex = readIndex;
                            sIndicatorID = listItem[1];
                            break;
                        }
                    }
                }

                highlightSentence(sIndicatorID);

            } else if (m_iLastScrollPosition > 0) {
                // Applied once and then zeroed, so the next view starts at the top.
                ss = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iLastScrollPosition);
                m_iLastScrollPosition = 0;
                webView.loadUrl(ss);
            }
            else {
                ss = String.format("javascript:window.scrollTo(0.0, %d.0);", 0);
                webView.loadUrl(ss);
            }

            layoutLoadingPanel.setVisibility(View.GONE);
        }
    };


    /**
     * Called on every audio completion. In normal mode it drives read-all: each item plays
     * Utilities.m_iWordSentReadingTimes times and then the next item starts. After the last item
     * it restarts if loop is on, or repeats the list until Utilities.m_iUnitReadingTimes is
     * reached, then opens the next view and re-arms read-all. At the rhyme view it restarts the
     * lesson or moves on, according to the auto settings. In shadow mode it follows
     * m_iShadowModeStatus.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer m) {

            // Stays true only when nothing further was scheduled. In that case all audio stops and
            // the read buttons get their idle images back.
            Boolean bJobDone = true;

            if (shadowingModeView.getVisibility() == View.INVISIBLE) {
                if (m_nNextReadIndex != -1) {
                    m_iWordSentReadingTimes = m_iWordSentReadingTimes + 1;

                    // Worked example with the setting 2: the first completion makes the count 1,
                    // below 2, so the same file is replayed after the delay. The second makes it
                    // 2, so the count resets to 0 and reading moves to the next item.
                    if (m_iWordSentReadingTimes < Utilities.m_iWordSentReadingTimes) {
                        if (mDelayedReadHandler != null) {
                            mDelayedReadHandler.removeCallbacks(delayedRead);
                            mDelayedReadHandler = null;
                        }
                        mDelayedReadHandler = new Handler();
                        mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay);
                        bJobDone = false;
                    } else {
                        m_iWordSentReadingTimes = 0;

                        m_nNextReadIndex = m_nNextReadIndex + 1;
                        if (m_nNextReadIndex < arrayReadIndex.size()) {
                            String ss = arrayReadIndex.get(m_nNextReadIndex);
                            String[] listItem = OtekLib.OtekStringSplit(ss, "^^");
                            String sVoiceID = listItem[0];
                            String sWordID = "";
                            String sTableID = "";

                            if (listItem.length > 1)
                                sWordID = listItem[1];

                            if (listItem.length > 2)
                                sTableID = listItem[2];

                            if (sWordID.length() > 0)
                                highlightSentence(sWordID);

                            if (sTableID.length() > 0)
                                scrollToTable(sTableID, 0);

                            // The next file is prepared with the same delay that is used for the
                            // post below, so delayedRead starts it once the wait is over.
                            readAndSetVoiceFile(sVoiceID, Utilities.m_readAllTimeDelay);

                            m_iCurSentIndex = m_nNextReadIndex;

                            if (mDelayedReadHandler != null) {
                                mDelayedReadHandler.removeCallbacks(delayedRead);
                                mDelayedReadHandler = null;
                            }
                            mDelayedReadHandler = new Handler();
                            mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay);

                            bJobDone = false;
                        } else {
                            m_iUnitReadintTimes++;

                            // Loop mode restarts from item 0 whatever the unit repeat count is,
                            // and keeps doing so until the user stops it.
                            if (m_bPlayLoop)     //finish reading words, then restart reading again
                            {
                                webView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
                                m_nNextReadIndex = 0;
                                String ss = arrayReadIndex.get(m_nNextReadIndex);
                                String[] listItem = OtekLib.OtekStringSplit(ss, "^^");
                                String sVoiceID = listItem[0];
                                String sWordID = "";
                                String sTableID = "";

                                if (listItem.length > 1)
                                    sWordID = listItem[1];

                                if (listItem.length > 2)
                                    sTableID = listItem[2];

                                if (sWordID.length() > 0)
                                    highlightSentence(sWordID);

                                if (sTableID.length() > 0)
                                    scrollToTable(sTableID, 0);

                                // The pause before the list starts over is 500 ms longer than the
                                // pause between items.
                                readAndSetVoiceFile(sVoiceID, Utilities.m_readAllTimeDelay + 500);
                                m_iCurSentIndex = m_nNextReadIndex;

                                if (mDelayedReadHandler != null) {
                                    mDelayedReadHandler.removeCallbacks(delayedRead);
                                    mDelayedReadHandler = null;
                                }
                                mDelayedReadHandler = new Handler();
                                mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay + 500);

                                bJobDone = false;
                            } else if (m_iUnitReadintTimes < Utilities.m_iUnitReadingTimes) {
                                webView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
                                m_nNextReadIndex = 0;
                                String ss = arrayReadIndex.get(m_nNextReadIndex);
                                String[] listItem = OtekLib.OtekStringSplit(ss, "^^");
                                String sVoiceID = listItem[0];
                                String sWordID = "";
                                String sTableID = "";

                                if (listItem.length > 1)
                                    sWordID = listItem[1];

                                if (listItem.length > 2)
                                    sTableID = listItem[2];

                                if (sWordID.length() > 0)
                                    highlightSentence(sWordID);

                                if (sTableID.length() > 0)
                                    scrollToTable(sTableID, 0);

                                readAndSetVoiceFile(sVoiceID, Utilities.m_readAllTimeDelay + 500);
                                m_iCurSentIndex = m_nNextReadIndex;

                                if (mDelayedReadHandler != null) {
                                    mDelayedReadHandler.removeCallbacks(delayedRead);
                                    mDelayedReadHandler = null;
                                }
                                mDelayedReadHandler = new Handler();
                                mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay + 500);

                                bJobDone = false;
                            } else {
                                // This view is finished: counters reset and audio stops. For views
                                // 0 to 3 the next view is opened and read-all is posted to start
                                // on it.
                                m_iUnitReadintTimes = 0;
                                stopAllAudioActions(true);

                                if (m_iCurLessonType < 4)     //read another group
                                {
                                    switch (m_iCurLessonType)
                                    {
                                        case 0:
                                            doClickWordView();
                                            break;

                                        case 1:
                                            if (btnSpecialSpellingView.getVisibility() == View.VISIBLE)
                                            {
                                                doClickSpecialSpellingView();
                                                break;
                                            }
                                            else
                                                doClickSentenceView();
                                            break;

                                        case 2:
                                            doClickSentenceView();
                                            break;

                                        case 3:
                                            doClickRhymeView();
                                            break;
                                        default:
                                    }
                                    // delayedReadAll calls doClickReadAll on the new view. The
                                    // view switch rebuilt arrayReadIndex and set m_iCurSentIndex
                                    // to -1, so reading starts at item 0.
                                    if (mDelayedReadAllHandler != null) {
                                        mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                                        mDelayedReadAllHandler = null;
                                    }
                                    mDelayedReadAllHandler = new Handler();
                                    mDelayedReadAllHandler.postDelayed(delayedReadAll, Utilities.m_readAllTimeDelay + 500);

                                    bJobDone = false;
                                }
                                else //end of the last view of the lesson
                                {
                                    //restart from the explain view when auto recycling is on
                                    if (Utilities.m_bAutoRecyclePlay)
                                    {
                                        // Auto recycle goes back to the explain view of the same
                                        // lesson and keeps reading from there.
                                        doClickExplainView();

                                        if (mDelayedReadAllHandler != null) {
                                            mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                                            mDelayedReadAllHandler = null;
                                        }
                                        mDelayedReadAllHandler = new Handler();
                                        mDelayedReadAllHandler.postDelayed(delayedReadAll, Utilities.m_readAllTimeDelay + 500);
                                        bJobDone = false;
                                    }
                                    else if (Utilities.m_bAutoPlayNext)
                                    {
                                        // doGoNextLesson returns 0 only when it loaded a lesson.
                                        // At the end of the list, or at a lesson the free version
                                        // cannot open, nothing is scheduled and playback stops
                                        // below.
                                        if (doGoNextLesson() == 0) {
                                            if (mDelayedReadAllHandler != null) {
                                                mDelayedReadAllHandler.removeCallbacks(delayedReadAll);
                                                mDelayedReadAllHandler = null;
                                            }
                                            mDelayedReadAllHandler = new Handler();
                                            mDelayedReadAllHandler.postDelayed(delayedReadAll, Utilities.m_readAllTimeDelay + 500);

                                            bJobDone = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if (m_bPlayLoop) {
                    if (mDelayedReadHandler != null) {
                        mDelayedReadHandler.removeCallbacks(delayedRead);
                        mDelayedReadHandler = null;
                    }
                    mDelayedReadHandler = new Handler();
                    mDelayedReadHandler.postDelayed(delayedRead, Utilities.m_readAllTimeDelay);

                    bJobDone = false;
                }
                if (bJobDone)
                    stopAllAudioActions(true);
            } else        //here the shadow mode completes
            {
                // Shadow mode: every completion first stops everything, then the status picks the
                // next step. Trace from doEnterShadowMode: the original played with status 1 sets
                // 2, and its completion starts recording. Stopping the recording plays it back
                // (status 4), that completion replays the original (status 5), and that one plays
                // the recording again (status 4). This repeats until a button sets a status that
                // ends the chain.
                stopAllShadowAudioActions();

                switch (m_iShadowModeStatus)
                {
                    case        2:
                        doClickRecord();
                        break;

                    case        5:
                        doPlayRecorded(m_iShadowModeStatus);
                        break;

                    case        4:
                        doPlayOriginal(m_iShadowModeStatus);
                        break;

                    default:
                        break;
                }
            }

        }
    };


    /**
     * Below API 24 the rate cannot be set, so only a toast is shown. Otherwise the speed index
     * cycles 1, 2, 3, 4, 0, 1, and any value other than 0, 2, 3 or 4 goes to 2.
     */
    private View.OnClickListener clickPlaySpeed =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (Build.VERSION.SDK_INT < 24) {
                Toast t = Toast.makeText(saveActivity, R.string.CannotSetRateKey, Toast.LENGTH_SHORT);
                t.show();
            } else {
                if (mDelayedClosePanelHandler != null) {
                    mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                    mDelayedClosePanelHandler = null;
                }

                int iNewPlaySpeed;

                if (Utilities.m_iReadSpeed == 4)
                    iNewPlaySpeed = 0;
                else if (Utilities.m_iReadSpeed == 3)
                    iNewPlaySpeed = 4;
                else if (Utilities.m_iReadSpeed == 2)
                    iNewPlaySpeed = 3;
                else if (Utilities.m_iReadSpeed == 0)
                    iNewPlaySpeed = 1;
                else
                    iNewPlaySpeed = 2;

                Utilities.m_iReadSpeed = iNewPlaySpeed;
                setPlaySpeedButtonImage(iNewPlaySpeed);

                // The factor from getReadSpeedFactor is applied through Utilities.setRate, and the
                // index is saved as PlaySoundSpeed for later sessions.
                Utilities myUtilities = new Utilities();
                float playSpeed = myUtilities.getReadSpeedFactor(iNewPlaySpeed);
                Utilities.setRate(playSpeed);

                SharedPreferences.Editor settings = saveActivity.getSharedPreferences("AppPrefsFile", 0).edit();
                settings.putInt("PlaySoundSpeed", iNewPlaySpeed);
                settings.apply();

                // Re-arms the 4-second auto-close of the more panel, so the panel stays open for a
                // while after each tap.
                if (mDelayedClosePanelHandler != null) {
                    mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                    mDelayedClosePanelHandler = null;
                }
                mDelayedClosePanelHandler = new Handler();
                mDelayedClosePanelHandler.postDelayed(delayedClosePanel, 4000);
            }
        }
    };


    private View.OnClickListener clickMorePanel =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickMorePanel();
        }
    };


    private View.OnClickListener clickAudioPanelSwitch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickAudioPanelSwitch();
        }
    };


    /**
     * Hides the more panel after its timeout. It clears its own handler field first, so the next
     * scheduling starts from a null field.
     */
    private Runnable delayedClosePanel = new Runnable() {
        @Override
        public void run() {
            if (mDelayedClosePanelHandler != null) {
                mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                mDelayedClosePanelHandler = null;
            }

            layoutMorePanel.setVisibility(View.GONE);
        }
    };


    /**
     * Stops all audio, toggles between display modes 1 and 2, saves the mode and rebuilds the
     * current view, because the templates and the hidden parts differ per mode.
     */
    private View.OnClickListener clickDisplayMode =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopNormalAndShadowAudioFunction();

            if (mDelayedClosePanelHandler != null) {
                mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                mDelayedClosePanelHandler = null;
            }

            if (m_iDisplayMode == 2)
                m_iDisplayMode = 1;
            else
                m_iDisplayMode = 2;

            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
            settings.putInt("DisplayMode", m_iDisplayMode);
            settings.apply();

            setDisplayModeButtonImage(m_iDisplayMode);

            // The loading panel is shown until onPageFinished hides it after the rebuilt page
            // loads.
            layoutLoadingPanel.setVisibility(View.VISIBLE);
            showWebContent(m_iCurLessonType);

            if (mDelayedClosePanelHandler != null) {
                mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                mDelayedClosePanelHandler = null;
            }
            mDelayedClosePanelHandler = new Handler();
            mDelayedClosePanelHandler.postDelayed(delayedClosePanel, 4000);
        }
    };


    /**
     * Cycles the font size 0, 1, 2, 0, and any other value goes to 1. showContent then rewraps the
     * cached body with the new size, so arrayReadIndex and the current position stay valid.
     */
    private View.OnClickListener clickFontSize =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mDelayedClosePanelHandler != null) {
                mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                mDelayedClosePanelHandler = null;
            }

            int iNewFontSize;

            switch (Utilities.m_iFontSize)
            {
                case 1:
                    iNewFontSize = 2;
                    break;

                case 2:
                    iNewFontSize = 0;
                    break;

                default:
                    iNewFontSize = 1;
                    break;
            }
            Utilities.m_iFontSize = iNewFontSize;
            setFontSizeButtonImage(iNewFontSize);
            showContent();

            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
            settings.putInt("FontSize", iNewFontSize);
            settings.apply();

            if (mDelayedClosePanelHandler != null) {
                mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                mDelayedClosePanelHandler = null;
            }
            mDelayedClosePanelHandler = new Handler();
            mDelayedClosePanelHandler.postDelayed(delayedClosePanel,4000);
        }
    };


    /**
     * Leaves delete mode first, records the translation language, then opens the settings dialog
     * with a ResultReceiver that handles its outcome.
     */
    private View.OnClickListener clickSetting =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (m_bDeleteMode)
                doClickDelete();

            // This saved value lets the result handler tell whether the language changed while the
            // dialog was open.
            m_iTransLanguage = Utilities.m_iTransLanguage;

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SettingFragmentTablet newFragment = SettingFragmentTablet.newInstance();
            Bundle bundle = new Bundle();

            ResultReceiver receiver = new ResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    // Result 1 with a new language rebuilds the list and reloads the lesson, since
                    // titles and page text depend on the language. With the same language, only
                    // the page is rewrapped for the current settings.
                    if (resultCode == 1)        //exit with change
                    {
                        if (m_iTransLanguage != Utilities.m_iTransLanguage)
                        {
                            if (m_arrayLesson.size() > 0) {
                                setListContent(false);
                                setListSelection(m_iCurSelectedRow);
                                loadKanaContent(m_phonetLesson.sPhonetID, 0);
                            }
                        }
                        else
                        {
                            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

                            if (screenSize.x > screenSize.y)
                                updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
                            else
                                updateWebContent(Configuration.ORIENTATION_PORTRAIT);
                        }
                    }

                    // Results 3 and 4 forward purchase and restore requests to the host activity,
                    // which must implement DataPassListener for the cast to succeed.
                    if (resultCode == 3)        //go for buy
                    {
                        ((DataPassListener) saveActivity).passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
                    }

                    if (resultCode == 4)        //go for restore
                    {
                        ((DataPassListener) saveActivity).passData("LessonFragment", "", "RESTORE_PURCHASE", "0", null);
                    }
                }
            };

            bundle.putParcelable("Receiver", receiver);

            newFragment.setArguments(bundle);

            newFragment.show(ft, "dialog");

        }
    };


    private View.OnClickListener clickExplainView =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickExplainView();
        }
    };

    private View.OnClickListener clickWordView =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickWordView();
        }
    };

    private View.OnClickListener clickSpecialSpellingView =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickSpecialSpellingView();
        }
    };

    private View.OnClickListener clickSentenceView =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickSentenceView();
        }
    };

    private View.OnClickListener clickRhymeView =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickRhymeView();
        }
    };


    /**
     * Scrolls the lesson list so the row above the selection is first: for row 5 the list starts
     * at row 4, and for row 0 at row 0.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow >= 0)
            {
                int   iScrollToRowIndex = m_iCurSelectedRow;
                if (m_iCurSelectedRow > 0)
                    iScrollToRowIndex = m_iCurSelectedRow - 1;

                lessonListView.setSelection(iScrollToRowIndex);
            }
        }
    };

    /**
     * Applies the adapter highlight after a delay, for the cases where setListSelection could not
     * do it at once.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow >= 0)
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
        }
    };


    /**
     * In the free version, a row the version cannot open shows the purchase dialog and the
     * selection stays unchanged. Otherwise the row is selected and its lesson is loaded with view
     * type 0, the explain view.
     */
    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

            // The order of the checks matters: showAlertIfUnavailableCourse shows its dialog as a
            // side effect, so it runs only for rows with a non-negative id in the free version.
            if ((arg3 >= 0) && (!Utilities.m_bIsFullVersion) && (showAlertIfUnavailableCourse(-1, arg2)))
            {
                //unavailable course: the current selection is kept
            }
            else {
                arg1.setSelected(true);

                if (arg3 >= 0) {
                    m_iCurSelectedRow = arg2;
                    listItemAdapter.setSelectedPosition(arg2);

                    // The adapter position indexes m_arrayLesson directly, because setListContent
                    // built the adapter rows in the same order.
                    LessonData lessonData = m_arrayLesson.get(arg2);
                    loadKanaContent(lessonData.sID, 0);
                }
            }
        }
    };


    /**
     * The free version allows only the first three subgroups, positions 0 to 2, matching
     * setStartDisabledRow(3) in SetListContent_ExerciseIndex. An allowed row opens
     * UnitTestFragment for this lesson ID and subgroup. On result 1 the percentages are reread and
     * the row is selected again.
     */
    AdapterView.OnItemClickListener didSelectRowAtIndexPath_ExerciseIndex = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

            if ((arg3 >= 0) && (!Utilities.m_bIsFullVersion) && (arg2 > 2)) {
                showBuyProVersionMessage();
            }

            else
            {
                arg1.setSelected(true);

                if (arg3 >= 0)
                {
                    m_iCurSelectedRow_ExerciseIndex = arg2;
                    listItemAdapter_ExerciseIndex.setSelectedPosition(arg2);

                    // The clicked position indexes m_arrayMemorizeStatus, which has the same order
                    // as the rows of the list.
                    SubGroupMemorizeStatusData subGroupMemorizeStatusData = m_arrayMemorizeStatus.get(m_iCurSelectedRow_ExerciseIndex);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    UnitTestFragment newFragment = new UnitTestFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("LessonID", m_phonetLesson.sPhonetID);
                    bundle.putInt("Subgroup", subGroupMemorizeStatusData.get_iSubGroup());

                    ResultReceiver receiver = new ResultReceiver(new Handler())
                    {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData)
                        {
                            if (resultCode == 1)
                            {
                                final Utilities myUtilities = new Utilities();

                                SetListContent_ExerciseIndex();

                                setLessonListSelection_ExerciseIndex(m_iCurSelectedRow_ExerciseIndex);
                            }
                        }
                    };

                    bundle.putParcelable("Receiver", receiver);

                    newFragment.setArguments(bundle);

                    newFragment.show(ft, "dialog");
                }
            }
        }
    };


    /**
     * Scrolls the exercise list so the selected row is first in view.
     */
    private Runnable delayedScrollToItem_ExerciseIndex = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow_ExerciseIndex >= 0)
            {
                listExerciseIndex.setSelection(m_iCurSelectedRow_ExerciseIndex);
            }
        }
    };

    private Runnable delayedSelectLesson_ExerciseIndex = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow_ExerciseIndex >= 0)
                listItemAdapter_ExerciseIndex.setSelectedPosition(m_iCurSelectedRow_ExerciseIndex);
        }
    };



    private View.OnClickListener clickDelete =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickDelete();
        }
    };

    private View.OnClickListener clickLessonList =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickLessonList();
        }
    };

    /**
     * Asks for confirmation first. OK clears the memorized-word records of the current lesson and
     * reloads the exercise index so the percentages show the reset.
     */
    private View.OnClickListener clickReset =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String ss = getString(R.string.IfResetExericeDataKey);
            AlertDialog.Builder promptAsk = new AlertDialog.Builder(saveActivity, R.style.StackedAlertDialogStyle);
            promptAsk.setMessage(ss);

            final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {

                    UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                    userDataAccess.resetMemorizedWords(m_phonetLesson.sPhonetID);

                    SetListContent_ExerciseIndex();
                }
            };

            final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {

                }
            };

            promptAsk.setPositiveButton(saveActivity.getString(R.string.OkKey), positiveListener);
            promptAsk.setNegativeButton(saveActivity.getString(R.string.CancelKey), negativeListener);

            promptAsk.show();
        }
    };


    private View.OnClickListener clickMorePanelSwitch =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickMorePanel();
        }
    };




    /**
     * Toggles the current sound in the bookmarks and swaps the button image. A new entry stores
     * the phonet text, its ID, the sound type and the sub type.
     */
    private View.OnClickListener clickBookmark =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

            if (m_bKanaInBookmark)
            {
                userDataAccess.removeItemFromBookmark(m_phonetLesson.sPhonetID);

                m_bKanaInBookmark = false;

                btnBookmark.setBackgroundResource(R.drawable.toolbar_not_in_bookmark);
            }
            else
            {
                String ss;
                ss = String.format("%s", m_phonetLesson.sPhonet);
                userDataAccess.addItemToBookmark(ss, m_phonetLesson.sPhonetID, m_phonetLesson.iSoundType, m_phonetLesson.iSubSoundType);

                m_bKanaInBookmark = true;

                btnBookmark.setBackgroundResource(R.drawable.toolbar_in_bookmark);
            }
        }
    };


    private View.OnClickListener clickReadAll =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickReadAll();
        }
    };


    /**
     * Starts the file prepared by readAndSetVoiceFile or setVoiceFile. It nulls its own handler
     * field first so the cancel checks elsewhere find nothing pending, then installs finishPlaying
     * so the completion chain continues.
     */
    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {

            if (mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }

            Utilities.setAudioCompletionListener(finishPlaying);
            Utilities.playAudio();
        }
    };


    /**
     * Restarts read-all on whatever view is current when it runs. finishPlaying and passData post
     * it after switching views or lessons.
     */
    private Runnable delayedReadAll = new Runnable() {
        @Override
        public void run() {

            doClickReadAll();
        }
    };

    /**
     * Posted 3 seconds after entering shadow mode. Status 1 makes the completion of this original
     * start recording.
     */
    private Runnable delayedEnterShadowMode = new Runnable() {
        @Override
        public void run() {

            doPlayOriginal(1);
        }
    };


    /**
     * Ticks once a second, increasing m_iRecordTime and showing the action name with the elapsed
     * time, so 75 ticks show "1:15". It reposts itself until stopAllShadowAudioActions or
     * doClickRecord removes it. updateTimerHandler must be non-null while it runs.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            String ss = "";

            m_iRecordTime++;

            if (m_iUpdateTimerType == 1)
                ss = getResources().getString(R.string.PlayOriginalAudioKey);
            else if (m_iUpdateTimerType == 3)
                ss = getResources().getString(R.string.RecordingAudioKey);
            else if (m_iUpdateTimerType == 2)
                ss = getResources().getString(R.string.PlayRecordAudioKey);

            ss = String.format("%s %d:%02d", ss, m_iRecordTime / 60, m_iRecordTime % 60);

            showPrompt(ss);
            updateTimerHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Hides the shadow-mode enter or exit message 2 seconds after it was shown.
     */
    private Runnable delayedHidePrompt = new Runnable() {
        @Override
        public void run() {

            labelPrompt.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener clickReadCurSentence =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            doClickReadCurSentence();
        }
    };


    /**
     * Toggles loop mode and its button image. With background play on, a running service is given
     * the new setting as well.
     */
    private View.OnClickListener clickPlayLoop =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (m_bPlayLoop)
            {
                m_bPlayLoop = false;

                btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_unloop_status_ipad));
            }
            else
            {
                m_bPlayLoop = true;

                btnPlayLoop.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_loop_status_ipad));
            }

            if (Utilities.m_bBackgroundPlay)
            {
                if (Utilities.playMusicService != null)
                    Utilities.playMusicService.setPlayLoop(m_bPlayLoop);
            }
        }
    };


    /**
     * Moves one item back, stopping at 0, and starts read-all from there. With an empty list
     * nothing happens after the stop.
     */
    private View.OnClickListener clickReadPrev =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            stopAllAudioActions(true);

            if(arrayReadIndex.size() > 0)
            {
                if (m_iCurSentIndex > 0)
                    m_iCurSentIndex = m_iCurSentIndex - 1;

                doReadAll();
            }
        }
    };


    /**
     * Moves one item forward, stopping at the last item, and starts read-all from there.
     */
    private View.OnClickListener clickReadNext =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            stopAllAudioActions(true);

            if(arrayReadIndex.size() > 0)
            {
                if (m_iCurSentIndex < arrayReadIndex.size() - 1)
                    m_iCurSentIndex = m_iCurSentIndex + 1;

                doReadAll();
            }
        }
    };


    /**
     * Shadow mode records the voice, so RECORD_AUDIO is checked first. Without it, the request
     * goes through the activity, preceded by an explanation dialog when
     * shouldShowRequestPermissionRationale returns false. With it, the mode changes at once. A
     * later grant is handled in onRequestPermissionsResult.
     */
    private View.OnClickListener clickChangeMode =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int hasPermission = ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.RECORD_AUDIO);

            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity, Manifest.permission.RECORD_AUDIO))
                {
                    showMessageOKCancel(getString(R.string.NeedRecordAudioPermissionKey),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(saveActivity,
                                            new String[] {Manifest.permission.RECORD_AUDIO},
                                            GlobalConstants.REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                } else {
                    ActivityCompat.requestPermissions(saveActivity,
                            new String[] {Manifest.permission.RECORD_AUDIO},
                            GlobalConstants.REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS);
                }

            } else {
                doChangeMode();
            }
        }
    };


    /**
     * Leaves shadow mode: stops shadow audio, shows the exit message for 2 seconds and switches
     * back to the normal panel.
     */
    private View.OnClickListener clickChangeMode2 =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            stopAllShadowAudioActions();

            showPrompt(getResources().getString(R.string.ExitShadowModeKey));
            if (mDelayedHidePromptHandler != null) {
                mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt);
                mDelayedHidePromptHandler = null;
            }
            mDelayedHidePromptHandler = new Handler();
            mDelayedHidePromptHandler.postDelayed(delayedHidePrompt,2000);


            normalModeView.setVisibility(View.VISIBLE);
            shadowingModeView.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * Works as play and stop. While the original plays, status 0 ends the chain and playback
     * stops. Otherwise it plays the current item with caller status 0, which sets status 6, so its
     * completion does nothing further.
     */
    private View.OnClickListener clickPlayOriginal =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (m_iShadowModePlayAudioType == 1)
            {
                m_iShadowModeStatus = 0;
                stopAllShadowAudioActions();
            }
            else {
                stopAllShadowAudioActions();
                doPlayOriginal(0);
            }
        }
    };


    /**
     * Same play and stop behavior for the recording. A start with caller status 0 sets status 7,
     * so the completion ends the chain.
     */
    private View.OnClickListener clickPlayRecorded =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (m_iShadowModePlayAudioType == 2)
            {
                m_iShadowModeStatus = 0;
                stopAllShadowAudioActions();
            }
            else {
                stopAllShadowAudioActions();
                doPlayRecorded(0);
            }
        }
    };


    /**
     * param1 must hold an integer string, because onCreate parses it into m_iSoundType.
     */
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

            // parseInt throws NumberFormatException for text that is not a number. Without
            // arguments, the sound type stays 0, the bookmark mode.
            this.m_iSoundType = Integer.parseInt(mParam1);
        }
    }

    /**
     * Saves the host for later use by resources, preferences and data access.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof Activity)
            this.saveActivity = (Activity) context;
    }

    /**
     * The Activity overload sets saveActivity as well, but only below API 23.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < 23)
            this.saveActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the screen in a fixed order: views and listeners, lesson rows, the list, saved
     * preferences, the initial lesson, the orientation layout, detailHandler and finally a delayed
     * list selection. loadKanaContent needs both the views and m_arrayLesson, so it comes after
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_content_detail_tablet, container, false);

        // Width in dp for CreateHtmlHead. It is set before any page is built.
        Point szView = OtekLib.getScreenSizeInDp(getActivity());
        m_iMainLayoutWidth = szView.x;

        findViews(mainView);

        setListeners();

        // Sound type 0 is the bookmark list: the bookmark toggle is hidden and the list is filled
        // from the bookmarks.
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

            DataAccess myDataAccess = new DataAccess(this.saveActivity);
            myDataAccess.readLessonTable(m_iSoundType, m_arrayLesson);

            // Only iType 1 rows are numbered, consecutively: types 1, 2, 1, 1 give the numbers 1,
            // none, 2, 3.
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
        // The saved view type is the m_iCurLessonType value that onDestroy stored, 0 to 4, which
        // loadKanaContent maps back to the same view.
        int iInitialLessonType = CurSetting.getInt(sLessonTypeKey, 0);
        m_iLastScrollPosition = CurSetting.getInt("LastLessonContentScrollPosition", 0);

        // Skipped for an empty list, because getLessonData needs at least one row.
        if (m_arrayLesson.size() > 0)
            loadKanaContent(sInitialLessonID, iInitialLessonType);

        if (szView.x > szView.y) {
            doRotate(Configuration.ORIENTATION_LANDSCAPE);
        }
        else  {
            doRotate(Configuration.ORIENTATION_PORTRAIT);
        }

        // Serves LessonListDialogFragment. what=1 makes arg1 the current row, loads that lesson
        // from its explain view and highlights the row.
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

        // The loop finds the row whose ID equals the loaded lesson's ID. With no match, i ends at
        // the list size and no selection is posted.
        if (this.m_arrayLesson.size() > 0)
        {
            //find phonet's index
            int i;
            for (i = 0; i < m_arrayLesson.size(); i ++)
            {
                LessonData CurLesson = m_arrayLesson.get(i);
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
                // The selection is posted 100 ms later, after the list has its adapter.
                testHandler.postDelayed(theFunc, 100);
            }
        }

        return mainView;
    }

    /**
     * Shows an interstitial ad only in the free version, at least 24 hours after the recorded
     * install time and at least 4 hours after the last ad. A missing or unparsable time does not
     * block. The show time is saved before loading, so a failed load also starts the 4-hour wait.
     */
    private void loadInterstitialAd()
    {
        // onAdClosed sets this flag. The next call consumes it and returns without checking.
        if (mbInterstitialAdJustClosed)
        {
            mbInterstitialAdJustClosed = false;
            return;
        }

        if (!Utilities.m_bIsFullVersion) {
            boolean bNeedToShow = true;

            SharedPreferences settings = this.saveActivity.getSharedPreferences("AppPrefsFile", Activity.MODE_PRIVATE);

            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            //检查开始安装App的日期，如果没有超过24小时，就不显示广告
            String sAppInstalledTime = settings.getString("AppInstalledTime", "");

            if (sAppInstalledTime.length() > 0) {
                try {
                    Calendar nextCheckDate = Calendar.getInstance();
                    nextCheckDate.setTime(dateFormat.parse(sAppInstalledTime));
                    // Example: an install time 23 hours ago is still inside the 24-hour window, so
                    // nothing is shown.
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
                        // Same test with a 4-hour gap since the last shown ad, stored as
                        // LastSIATime.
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
                    SharedPreferences.Editor editor = settings.edit();
                    // Uses the same yyyy/MM/dd HH:mm:ss pattern that the checks above parse.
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

                            // The ad is shown as soon as it finishes loading.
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
        // Display density, used to scale the swipe handling set up below.
        float fDensity = this.saveActivity.getResources().getDisplayMetrics().density;

        webView = (GestureWebView) mainView.findViewById(R.id.webView);
        // JavaScript is needed because highlighting and scrolling call the page functions
        // hideindicator, showindicator and scrollToTable through javascript: URLs. Zoom is allowed
        // without visible zoom buttons.
        webView.getSettings().setJavaScriptEnabled(true);       //Important, open js
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);  //allow zoom in
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(mWebClient);
        // A transparent WebView background lets the layout behind it show through.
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
        // The exercise-index listener is set here; all other listeners are set in setListeners.
        listExerciseIndex.setOnItemClickListener(this.didSelectRowAtIndexPath_ExerciseIndex);
    }

    /**
     * Wires every button and the lesson list to its listener. It must run after findViews has
     * assigned the views.
     */
    private void setListeners() {
        btnRead.setOnClickListener(clickReadCurSentence);
        btnReadPrev.setOnClickListener(clickReadPrev);
        btnReadNext.setOnClickListener(clickReadNext);
        btnReadAll.setOnClickListener(clickReadAll);
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        btnChangeMode.setOnClickListener(clickChangeMode);

        btnPlayOriginal.setOnClickListener(clickPlayOriginal);
        btnPlayRecord.setOnClickListener(clickPlayRecorded);
        btnRecord.setOnClickListener(clickRecord);
        btnRecordPrev.setOnClickListener(clickRecordPrev);
        btnRecordNext.setOnClickListener(clickRecordNext);
        btnChangeMode2.setOnClickListener(clickChangeMode2);

        btnExplainView.setOnClickListener(clickExplainView);
        btnWordView.setOnClickListener(clickWordView);
        btnSpecialSpellingView.setOnClickListener(clickSpecialSpellingView);
        btnSentenceView.setOnClickListener(clickSentenceView);
        btnRhymeView.setOnClickListener(clickRhymeView);

        btnLessonList.setOnClickListener(clickLessonList);
        btnReset.setOnClickListener(clickReset);
        btnDelete.setOnClickListener(clickDelete);
        btnSetting.setOnClickListener(clickSetting);

        btnMorePanelSwitch.setOnClickListener(clickMorePanelSwitch );
        btnBookmark.setOnClickListener( clickBookmark );
        btnAudioPanelSwitch.setOnClickListener( clickAudioPanelSwitch );
        btnPlaySpeed.setOnClickListener( clickPlaySpeed);
        btnFontSize.setOnClickListener( clickFontSize );
        btnDisplayMode.setOnClickListener( clickDisplayMode );

        lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);
    }
;

    /**
     * Shadow mode is always stopped. In normal mode, playback continues only when background play
     * is on and the service reports that it is playing. Otherwise local audio stops, but the
     * service is left alone (false).
     */
    @Override
    public void onPause() {
        if (shadowingModeView.getVisibility() == View.VISIBLE) {
            stopNormalAndShadowAudioFunction();
        } else {
            // keep audio running while background playback is active
            boolean bStopAudioAction = true;
            if (Utilities.m_bBackgroundPlay) {
                if (Utilities.playMusicService != null) {
                    if (Utilities.playMusicService.isPlaying()) {
                        bStopAudioAction = false;
                    }
                }
            }

            if (bStopAudioAction) {
                stopAllAudioActions(false);
            }
        }

        super.onPause();
    }

    /**
     * Saves where the user was: the loaded lesson ID and view type under this course's keys, and
     * the web scroll position in dp. Delete mode is left first so the bookmark rows are reloaded,
     * and all audio stops. The method returns at once when the activity or its window is gone.
     */
    @Override
    public void onDestroy() {
        Activity activity = this.getActivity();
        if ( activity == null || activity.getWindow() == null )
            return;

        if (null != btnDelete) {
           if (m_bDeleteMode)
               doClickDelete();
        }

        stopNormalAndShadowAudioFunction();
        float density = saveActivity.getResources().getDisplayMetrics().density;

        String sLessonIDKey, sLessonTypeKey;
        switch (m_iSoundType) {
            case 0:
                sLessonIDKey = "LessonBookmarkLessonID";
                sLessonTypeKey = "LessonBookmarkLessonType";
                break;
            case 2:
                sLessonIDKey = "LessonConsonantLessonID";
                sLessonTypeKey = "LessonConsonantLessonType";
                break;
            default:
                sLessonIDKey = "LessonVowelLessonID";
                sLessonTypeKey = "LessonVowelLessonType";
                break;
        }

        SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(sLessonIDKey, m_phonetLesson.sPhonetID);
        editor.putInt(sLessonTypeKey, m_iCurLessonType);

        if (null != webView) {
            // Pixels divided by density. onPageFinished scrolls to this value on the first page
            // load of the next session.
            int yPos = (int) (webView.getScrollY() / density);
            editor.putInt("LastLessonContentScrollPosition", yPos);
            editor.commit();
        }

        super.onDestroy();
    }

    /**
     * Checks and possibly shows an interstitial each time the fragment resumes while attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if ( activity != null )
            loadInterstitialAd();

    }

    /**
     * Landscape shows the side lesson list, selects the current row again after 100 ms, dismisses
     * the lesson-list dialog and hides its button. Portrait hides the side list and shows the
     * button that opens the dialog.
     */
    private void doRotate(int newOrientation) {
        OtekLib.getScreenSizeInDp(saveActivity);

        float density = saveActivity.getResources().getDisplayMetrics().density;
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (panelMainCourseList != null) {
                panelMainCourseList.setVisibility(View.VISIBLE);
                SetListSelectionRunnable delayedSetListSelection = new SetListSelectionRunnable(m_iCurSelectedRow);
                Handler h = new Handler();
                h.postDelayed(delayedSetListSelection, 100);
            }

            if ( null != newFragment )
                newFragment.dismiss();

            if (null != btnLessonList)
                btnLessonList.setVisibility(View.GONE);
        } else {
            if (panelMainCourseList != null) {
                panelMainCourseList.setVisibility(View.GONE);
            }
            if (null != btnLessonList)
                btnLessonList.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Refreshes the width in dp and rewraps the cached body, without rebuilding the read list.
     */
    private void updateWebContent(int orientation) {
        m_iMainLayoutWidth = OtekLib.getScreenSizeInDp(saveActivity).x;
        showContent();
    }

    /**
     * Relays out the panels now and rewraps the page 100 ms later, when delayedUpdateWebContent
     * measures the new screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doRotate(newConfig.orientation);

        Handler delayedReadHandler = new Handler();
        delayedReadHandler.postDelayed(delayedUpdateWebContent, 100);
    }

    /**
     * Replaces m_arrayLesson with one iType 1 row per bookmark, numbered from 1 in the order
     * readBookmarkItems returns them. The kana fields fill the row's ID and title.
     */
    private void loadBookmarkContent() {
        List<BookmarkItem> arrayBookmarkItem = new ArrayList<BookmarkItem>();
        UserDataAccess d = new UserDataAccess(saveActivity);
        d.readBookmarkItems(0, arrayBookmarkItem);

        m_arrayLesson.clear();
        int iNumbering = 1;
        for (int i = 0; i < arrayBookmarkItem.size(); i++) {
            BookmarkItem bookmarkItem = arrayBookmarkItem.get(i);
            String sPhonet = bookmarkItem.sKana;
            String sKanaID = bookmarkItem.sKanaID;
            int iSoundType = bookmarkItem.iKanaType;
            int iSubSoundType = bookmarkItem.iSubSoundType;

            LessonData lessonData = new LessonData();
            lessonData.sID = sKanaID;
            lessonData.sTitle = sPhonet;
            lessonData.iType = 1;
            lessonData.iSoundType = iSoundType;
            lessonData.iSubSoundType = iSubSoundType;
            lessonData.iNumbering = iNumbering;
            iNumbering++;

            m_arrayLesson.add(lessonData);
        }
    }

    private void updateChangeToBookmark(String sKey, int iStatus) {

    }

    /**
     * Returns 0 after loading the previous lesson, -1 when there is none, and -2 when the free
     * version may not open it (only outside bookmark mode). One row of iType 2 directly above is
     * skipped. From row 3, with row 2 of type 2, row 1 loads; from row 1, with row 0 of type 2,
     * the result is -1.
     */
    private int doGoPrevLesson() {
        int iRetCode = -1;
        if (m_iCurSelectedRow > 0) {
            int iNewSelectedRow = m_iCurSelectedRow - 1;

            LessonData lessonData = m_arrayLesson.get(iNewSelectedRow);
            if (lessonData.iType == 2) {
                if (iNewSelectedRow > 0)
                    iNewSelectedRow--;
                else
                    iNewSelectedRow = -1;
            }

            if (iNewSelectedRow != -1) {
                iRetCode = 0;
                boolean bAccessible = true;
                // Bookmark mode (sound type 0) never locks a row, so -2 can only arise in a course
                // list.
                if (m_iSoundType != 0) {
                    if (!Utilities.m_bIsFullVersion) {
                        LessonData lessonData1 = m_arrayLesson.get(iNewSelectedRow);
                        Utilities myUtilities = new Utilities();
                        bAccessible = myUtilities.ifAvailableForFreeVersion(m_iSoundType, 1, lessonData1.sID);
                    }

                    if (!bAccessible)
                        iRetCode = -2;
                }

                if (iRetCode != -2) {
                    Animation anim1 = AnimationUtils.loadAnimation(saveActivity, R.anim.slide_in_left);
                    // The slide animation starts on the WebView before its new content is loaded.
                    webView.startAnimation(anim1);

                    m_iCurSelectedRow = iNewSelectedRow;
                    LessonData lessonData1 = m_arrayLesson.get(m_iCurSelectedRow);
                    loadKanaContent(lessonData1.sID, 0);
                    SetListSelectionRunnable delayedSetListSelection = new SetListSelectionRunnable(m_iCurSelectedRow);
                    Handler h = new Handler();
                    // The list highlight follows 100 ms later through SetListSelectionRunnable.
                    h.postDelayed(delayedSetListSelection, 100);
                }
            }
        }

        return iRetCode;
    }

    private  void goPrevLesson() {
        // Only -1 gets the first-lesson toast.
        if (doGoPrevLesson() == -1) {
            Toast t = Toast.makeText(saveActivity, R.string.AlreadyFirstLessonKey, Toast.LENGTH_SHORT);
            t.show();
        }
    };

    /**
     * Mirror of doGoPrevLesson going forward. A row of iType 2 directly below is stepped over, and
     * if that row is the last one the result is -1.
     */
    private int doGoNextLesson() {
        int iRetCode = -1;
        if (m_iCurSelectedRow < m_arrayLesson.size() - 1) {
            int iNewSelectedRow = m_iCurSelectedRow + 1;

            LessonData lessonData = m_arrayLesson.get(iNewSelectedRow);
            if (lessonData.iType == 2) {
                if (iNewSelectedRow < m_arrayLesson.size()-1)
                    iNewSelectedRow++;
                else
                    iNewSelectedRow = -1;
            }

            if (iNewSelectedRow != -1) {
                iRetCode = 0;

                boolean bAccessible = true;
                if (m_iSoundType != 0) {
                    if (!Utilities.m_bIsFullVersion) {
                        LessonData lessonData1 = m_arrayLesson.get(iNewSelectedRow);
                        Utilities myUtilities = new Utilities();
                        bAccessible = myUtilities.ifAvailableForFreeVersion(m_iSoundType, 1, lessonData1.sID);
                    }

                    if (!bAccessible)
                        iRetCode = -2;
                }

                if (iRetCode != -2) {
                    Animation anim1 = AnimationUtils.loadAnimation(saveActivity, R.anim.slide_in_right);
                    webView.startAnimation(anim1);

                    m_iCurSelectedRow = iNewSelectedRow;
                    LessonData lessonData1 = m_arrayLesson.get(m_iCurSelectedRow);
                    loadKanaContent(lessonData1.sID, 0);

                    SetListSelectionRunnable delayedSetListSelection = new SetListSelectionRunnable(m_iCurSelectedRow);
                    Handler h = new Handler();
                    h.postDelayed(delayedSetListSelection, 100);
                }
            }
        }

        return iRetCode;
    }

    /**
     * -2 offers the purchase dialog and -1 shows the last-lesson toast.
     */
    private void goNextLesson() {
        int iRetCode = doGoNextLesson();
        if (iRetCode == -2) {
            showBuyProVersionMessage();
        } else if (iRetCode == -1) {
            Toast t = Toast.makeText(saveActivity, R.string.AlreadyLastLessonKey, Toast.LENGTH_SHORT);
            t.show();
        }
    }

    /**
     * Linear search by ID. With no match it returns row 0, so m_arrayLesson must not be empty.
     */
    private LessonData getLessonData(String sLessonID) {
        int iLessonIndex = 0;
        for (int iRowIndex = 0; iRowIndex < m_arrayLesson.size(); iRowIndex++) {
            LessonData lessonData = m_arrayLesson.get(iRowIndex);
            if (lessonData.sID.equals(sLessonID)) {
                iLessonIndex = iRowIndex;
                break;
            }
        }

        return m_arrayLesson.get(iLessonIndex);
    }

    /**
     * Loads the row with this ID. An iType 1 row shows lesson content: the lesson is read, the
     * title built, the requested view opened and the bookmark state refreshed. Any other row shows
     * the exercise index for that ID.
     */
    private void loadKanaContent(String sKanaID, int iLessonType) {
        // Leaving delete mode first reloads the bookmark rows before anything else uses the list.
        if (m_bDeleteMode)
            doClickDelete();

        String ss2 = "";

        // Audio is stopped only when the content panel was showing, since the exercise index has
        // no playback.
        if (layoutLessonContent.getVisibility() == View.VISIBLE) {
            stopNormalAndShadowAudioFunction();
        }

        LessonData lessonData = getLessonData(sKanaID);
        if (lessonData.iType == 1) {
            layoutExerciseIndex.setVisibility(View.INVISIBLE);
            layoutLessonContent.setVisibility(View.VISIBLE);
            DataAccess d = new DataAccess(saveActivity);
            d.readKanaLesson(sKanaID, m_phonetLesson);

            int iSoundType = m_phonetLesson.iSoundType;
            switch (iSoundType) {
                case 1: //vowel
                    if (m_phonetLesson.iSubSoundType == 2)
                        ss2 = getString(R.string.DiphthongKey);
                    else
                        ss2 = getString(R.string.MonophthongKey);
                    break;
                case 2: //consonant
                    if (m_phonetLesson.iSubSoundType == 2)
                        ss2 = getString(R.string.Type2ConsonantKey);
                    else
                        ss2 = getString(R.string.Type1ConsonantKey);
                    break;
            }

            // For a vowel-course row numbered 3 the title reads "<VowelCourseKey>: 3,  <sub type>
            // - <phonet>". In bookmark mode it reads "<sub type> - <phonet>,  <BookmarkKey>".
            String ss = String.format("%s - %s", ss2, m_phonetLesson.sPhonet);
            if (m_iSoundType == 0)
                ss = String.format("%s,  %s", ss, getString(R.string.BookmarkKey));
            else if (m_iSoundType == 1) {
                ss = String.format("%s: %d,  %s", getString(R.string.VowelCourseKey), lessonData.iNumbering, ss);
            }
            else {
                ss = String.format("%s: %d,  %s", getString(R.string.ConsonantCourseKey), lessonData.iNumbering, ss);
            }

            labelTitle.setText(ss, TextView.BufferType.SPANNABLE);
            // The phonet, from after "- " up to the next comma or the end, is drawn 1.3 times
            // larger.
            int offset = ss.indexOf("- ");
            if (offset >= 0) {
                int offset2 = ss.indexOf(",", offset);
                if (offset2 < 0)
                    offset2 = ss.length();
                Spannable span = (Spannable) labelTitle.getText();
                span.setSpan(
                        new RelativeSizeSpan(1.3f),
                        offset + 2,
                        offset2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // Reset so the view method below does not skip its rebuild when the new lesson asks
            // for the same view as the previous one.
            m_iCurLessonType = -1;
            switch (iLessonType) {
                case 1:
                    doClickWordView();
                    break;
                case 2:
                    doClickSpecialSpellingView();
                    break;
                case 3:
                    doClickSentenceView();
                    break;
                case 4:
                    doClickRhymeView();
                    break;
                default:
                    doClickExplainView();
                    break;
            }

            adjustButtonsOnScrollBar();

            // No read-all is running on the new lesson.
            m_nNextReadIndex = -1;

            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            // A positive result from ifItemInBookmark counts as bookmarked.
            int iRetCode = userDataAccess.ifItemInBookmark(m_phonetLesson.sPhonetID);
            if ( iRetCode > 0 ) {
                m_bKanaInBookmark = true;
                btnBookmark.setBackgroundResource(R.drawable.toolbar_in_bookmark);
            } else {
                m_bKanaInBookmark = false;
                btnBookmark.setBackgroundResource(R.drawable.toolbar_not_in_bookmark);
            }

        } else {
            layoutExerciseIndex.setVisibility(View.VISIBLE);
            layoutLessonContent.setVisibility(View.INVISIBLE);
            labelTitle.setText( lessonData.sTitle );

            // Exercise rows store their ID here, so that the index list, the reset and the tests
            // use it.
            m_phonetLesson.sPhonetID = sKanaID;
            SetListContent_ExerciseIndex();
        }
    }

    /**
     * Shows the special spelling button only when the sound has at least one Special_Words row.
     * The swipe and auto-advance logic follow this visibility.
     */
    private void adjustButtonsOnScrollBar() {
        //Adjust the buttons in scroll bar
        DataAccess dataAccess = new DataAccess(saveActivity);
        int iDataCount = dataAccess.getDataCountByID("Special_Words", m_phonetLesson.sPhonetID);
        if (iDataCount > 0)
            btnSpecialSpellingView.setVisibility(View.VISIBLE);
        else
            btnSpecialSpellingView.setVisibility(View.GONE);
    }

    //Read and set the voice for word / example sentence / popup audio file
    private String readAndSetVoiceFile(String sVoiceID, long timeDelayToRead) {

        // getVoiceData returns 0 to select the .aac file name, and any other value selects .mp3.
        // The name and the delay go to Utilities.setVoiceFile. The callers here ignore the
        // returned path.
        String sSaveFileName;
        //Read and set the word audio file
        DataAccess dataAccess = new DataAccess(saveActivity);
        int iFileType = dataAccess.getVoiceData(sVoiceID, "word_audio_file.aac", "word_audio_file.mp3");
        if (iFileType == 0) {
            //AAC file
            Utilities.setVoiceFile(saveActivity, "word_audio_file.aac", true, timeDelayToRead);
            sSaveFileName = Utilities.FILE_PATH + "word_audio_file.aac";
        } else {
            Utilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true, timeDelayToRead);
            sSaveFileName = Utilities.FILE_PATH + "word_audio_file.mp3";
        }
        return sSaveFileName;
    }

    /**
     * Toggles the more panel. Opening it refreshes the font button image and schedules an
     * automatic close after 4 seconds.
     */
    private void doClickMorePanel() {
        if (mDelayedClosePanelHandler != null) {
            mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
            mDelayedClosePanelHandler = null;
        }

        if (layoutMorePanel.getVisibility() != View.VISIBLE) {
            layoutMorePanel.setVisibility(View.VISIBLE);
            setFontSizeButtonImage(Utilities.m_iFontSize);

            //Auto close
            if (mDelayedClosePanelHandler != null) {
                mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                mDelayedClosePanelHandler = null;
            }
            //Set time to close
            mDelayedClosePanelHandler = new Handler();
            mDelayedClosePanelHandler.postDelayed(delayedClosePanel, 4000);
        } else
            layoutMorePanel.setVisibility(View.GONE);
    }

    /**
     * Closing the audio panel stops whatever mode is playing and leaves shadow mode. Opening it
     * only shows the panel. The state is saved as AudioPanelOpenStatus and restored by
     * onCreateView.
     */
    private void doClickAudioPanelSwitch() {
        if (mDelayedClosePanelHandler != null) {
            mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
            mDelayedClosePanelHandler = null;
        }

        if (layoutAudioPanel.getVisibility() == View.VISIBLE) { //It is visible, change it to invisible
            if (shadowingModeView.getVisibility() == View.VISIBLE) {
                stopAllShadowAudioActions();
                normalModeView.setVisibility(View.VISIBLE);
                shadowingModeView.setVisibility(View.INVISIBLE);
            } else
                stopAllAudioActions(true);
            layoutAudioPanel.setVisibility(View.GONE);
            m_bAudioPanelOpenned = false;
        } else {
            layoutAudioPanel.setVisibility(View.VISIBLE);
            m_bAudioPanelOpenned = true;
        }
        setAudioPanelSwitchButtonImage(m_bAudioPanelOpenned);

        //Save the open/close value
        SharedPreferences sp = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor settings = sp.edit();
        settings.putBoolean("AudioPanelOpenStatus", m_bAudioPanelOpenned);
        settings.apply();

        //Auto close
        if (mDelayedClosePanelHandler != null) {
            mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
            mDelayedClosePanelHandler = null;
        }
        //Set time to close
        mDelayedClosePanelHandler = new Handler();
        mDelayedClosePanelHandler.postDelayed(delayedClosePanel, 4000);
    }

    /**
     * Mode 2 uses the more_source_display_mode image, and every other mode uses the trans image.
     */
    private void setDisplayModeButtonImage(int iDisplayMode) {
        int iResId;
        if (iDisplayMode == 2)
            iResId = R.drawable.more_source_display_mode;
        else
            iResId = R.drawable.more_source_trans_display_mode;
        btnDisplayMode.setBackground(ResourcesCompat.getDrawable(getResources(), iResId, null));
    }

    @SuppressWarnings("deprecation")
    private void setFontSizeButtonImage(int iFontSize) {
        int iResId;
        // Font size 1 and 2 have their own images, and every other value uses the normal image.
        switch (iFontSize) {
            case 1:
                iResId = R.drawable.more_font_bigger;
                break;
            case 2:
                iResId = R.drawable.more_font_biggest;
                break;
            default:
                iResId = R.drawable.more_font_normal;
                break;
        }

        btnFontSize.setBackground(saveActivity.getResources().getDrawable(iResId));
    }

    @SuppressWarnings("deprecation")
    private void setAudioPanelSwitchButtonImage(boolean bIsOpen) {
        int iResId;
        if (bIsOpen)
            iResId = R.drawable.toolbar_audio_panel_open_status;
        else
            iResId = R.drawable.toolbar_audio_panel_close_status;

        btnAudioPanelSwitch.setBackground(saveActivity.getResources().getDrawable(iResId));
    }

    /**
     * Speed index to image: 0 more_speed_120x, 2 more_speed_085x, 3 more_speed_070x, 4
     * more_speed_050x. 1 and any other value keep more_speed_1x.
     */
    @SuppressWarnings("deprecation")
    private void setPlaySpeedButtonImage(int iPlaySpeed) {
        int iResId = R.drawable.more_speed_1x;

        switch (iPlaySpeed) {
            case 0:
                iResId = R.drawable.more_speed_120x;
                break;
            case 2:
                iResId = R.drawable.more_speed_085x;
                break;
            case 3:
                iResId = R.drawable.more_speed_070x;
                break;
            case 4:
                iResId = R.drawable.more_speed_050x;
                break;
        }

        btnPlaySpeed.setBackground(saveActivity.getResources().getDrawable(iResId));
    }

    /**
     * Each of the five view methods does nothing when its view is already current. Otherwise it
     * stops audio, marks its own tab button selected and the others not, sets m_iCurLessonType and
     * rebuilds the page, which also rebuilds arrayReadIndex.
     */
    private void doClickExplainView() {
        if (m_iCurLessonType != 0) {
            stopNormalAndShadowAudioFunction();
            layoutWebContent.setVisibility(View.VISIBLE);

            btnExplainView.setSelected(true);
            btnWordView.setSelected(false);
            btnSpecialSpellingView.setSelected(false);
            btnSentenceView.setSelected(false);
            btnRhymeView.setSelected(false);
            m_iCurLessonType = 0;

            showWebContent(m_iCurLessonType);
        }
    }

    private void doClickWordView() {
        if (m_iCurLessonType != 1) {
            stopNormalAndShadowAudioFunction();
            layoutWebContent.setVisibility(View.VISIBLE);

            btnExplainView.setSelected(false);
            btnWordView.setSelected(true);
            btnSpecialSpellingView.setSelected(false);
            btnSentenceView.setSelected(false);
            btnRhymeView.setSelected(false);
            m_iCurLessonType = 1;

            showWebContent(m_iCurLessonType);
        }
    }

    private void doClickSpecialSpellingView() {
        if (m_iCurLessonType != 2) {
            stopNormalAndShadowAudioFunction();
            layoutWebContent.setVisibility(View.VISIBLE);

            btnExplainView.setSelected(false);
            btnWordView.setSelected(false);
            btnSpecialSpellingView.setSelected(true);
            btnSentenceView.setSelected(false);
            btnRhymeView.setSelected(false);
            m_iCurLessonType = 2;

            showWebContent(m_iCurLessonType);
        }
    }

    private void doClickSentenceView() {
        if (m_iCurLessonType != 3) {
            stopNormalAndShadowAudioFunction();
            layoutWebContent.setVisibility(View.VISIBLE);

            btnExplainView.setSelected(false);
            btnWordView.setSelected(false);
            btnSpecialSpellingView.setSelected(false);
            btnSentenceView.setSelected(true);
            btnRhymeView.setSelected(false);
            m_iCurLessonType = 3;

            showWebContent(m_iCurLessonType);
        }
    }

    private void doClickRhymeView() {
        if (m_iCurLessonType != 4) {
            stopNormalAndShadowAudioFunction();
            layoutWebContent.setVisibility(View.VISIBLE);

            btnExplainView.setSelected(false);
            btnWordView.setSelected(false);
            btnSpecialSpellingView.setSelected(false);
            btnSentenceView.setSelected(false);
            btnRhymeView.setSelected(true);
            m_iCurLessonType = 4;

            showWebContent(m_iCurLessonType);
        }
    }

    /**
     * Rewraps the cached body with a newly built head for the current width and font size. Unlike
     * showWebContent, it keeps arrayReadIndex and shows no loading panel.
     */
    private void showContent() {
        OtekLib myLib = new OtekLib(saveActivity);
        String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
        String sBody = m_sWebContentBody;

        webView.clearCache(true);
        webView.loadDataWithBaseURL("file:///android_asset/", sHtmlHead + "<div id=\"WARPPER\">" + sBody + "</div></body></html>", "text/html", "utf-8", null);
    }

    //Show web content
    private void showWebContent(int iLessonType) {
        // The loading panel stays visible until onPageFinished hides it.
        layoutLoadingPanel.setVisibility(View.VISIBLE);
        OtekLib myLib = new OtekLib(saveActivity);
        StringBuilder sWebContent = new StringBuilder("");
        String sHtmlHead;

        // Every branch wraps its body in the same head and WARPPER div. Only the body builder
        // differs, and its result is cached in m_sWebContentBody for showContent.
        switch (iLessonType) {
            case 0:
                sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
                sWebContent.append(sHtmlHead);
                sWebContent.append("<div id=\"WARPPER\">");
                m_sWebContentBody = prepareExplainViewContent();
                sWebContent.append(m_sWebContentBody);
                sWebContent.append("</div>");
                sWebContent.append("</body></html>");
                break;
            case 1:
                sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
                sWebContent.append(sHtmlHead);
                sWebContent.append("<div id=\"WARPPER\">");
                m_sWebContentBody = prepareWordViewContent();
                sWebContent.append(m_sWebContentBody);
                sWebContent.append("</div>");
                sWebContent.append("</body></html>");
                break;
            case 2:
                sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
                sWebContent.append(sHtmlHead);
                sWebContent.append("<div id=\"WARPPER\">");
                m_sWebContentBody = prepareSpecialSpellingViewContent();
                sWebContent.append(m_sWebContentBody);
                sWebContent.append("</div>");
                sWebContent.append("</body></html>");
                break;
            case 3:
                sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
                sWebContent.append(sHtmlHead);
                sWebContent.append("<div id=\"WARPPER\">");
                m_sWebContentBody = preparePhraseSentenceViewContent();
                sWebContent.append(m_sWebContentBody);
                sWebContent.append("</div>");
                sWebContent.append("</body></html>");
                break;
            default:
                sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
                sWebContent.append(sHtmlHead);
                sWebContent.append("<div id=\"WARPPER\">");
                m_sWebContentBody = prepareRhymeViewContent();
                sWebContent.append(m_sWebContentBody);
                sWebContent.append("</div>");
                sWebContent.append("</body></html>");
                break;
        }
        webView.clearCache(true);
        webView.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(), "text/html", "utf-8", null);
    }

    //Read the lesson bottom template and fill in the button class and image width
    private String getBottomTemplateHtml() {
        String sHtmlBottom = OtekLib.getTextFromFileInResource("templates/lesson-bottom-template.htm", saveActivity);
        // Fills the button class and image width placeholders of the shared bottom template that
        // ends every view.
        sHtmlBottom = sHtmlBottom.replace("%table_btn_class", "table_btn_iphone");
        sHtmlBottom = sHtmlBottom.replace("%image_width", "46");
        return sHtmlBottom;
    }
	
	/**
	 * Builds the HTML content for the phonetic explanation view of a lesson.
	 */
	private String prepareExplainViewContent()
	{
		// Starts a new read list. -1 means no item is current, so readers begin at item 0.
		arrayReadIndex.clear();
		m_iCurSentIndex=-1;
		// Numbers the temporary image files of this page, one number per image, starting at 1.
		int iTempPictureCount = 1;
		
		StringBuilder sWebContent = new StringBuilder("");
		
		PhonetExplainData explainData = new PhonetExplainData();
    	DataAccess myDataAccess = new DataAccess(saveActivity);
    	
    	myDataAccess.readPhonetExplainData(m_phonetLesson.sPhonetID, explainData);
    	    	    	
    	String sMidHtml = "";
    	String sBottomHtml = "";
    	String sTemplate = "";
    	
    	sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
    	// PronounceMethodAboutKey is a format string that takes the phonet.
    	String ss2 = String.format(getString(R.string.PronounceMethodAboutKey), m_phonetLesson.sPhonet);
    	ss2 = sTemplate.replace("%lessontitle", ss2);
    	
    	sWebContent.append(ss2);
    	    	
    	// Handle the pronounce explanation
    	if(explainData.sLipPicture.length()>0)
    		sTemplate = OtekLib.getTextFromFileInResource("templates/pronounce-method-template.htm", saveActivity);
    	else
    		sTemplate = OtekLib.getTextFromFileInResource("templates/pronounce-method-no-lip-picture-template.htm", saveActivity);
    	
    	sMidHtml = sTemplate.replace("%title", getString(R.string.PronounceMethodKey));
    	
    	String sTarget="";
    	String sPictureID1 = "";
    	String sAudioID = "";
    	// Multi-language fields hold one text per language joined by "^^". Translation language 3
    	// takes the second text, 4 the third and any other the first. Every such field below uses
    	// the same choice.
    	String[] listItem = OtekLib.OtekStringSplit(explainData.sPronounceMethod, "^^");
    	switch(Utilities.m_iTransLanguage)
		{
			case 3:
				sTarget = listItem[1];
				// The mouth picture ID gets the suffix _cn or _jp for languages 3 and 4, and no
				// suffix otherwise.
				sPictureID1 = explainData.sMouthPicture + "_cn";
				break;
			case 4:
				sTarget = listItem[2];
				sPictureID1 = explainData.sMouthPicture + "_jp";
				break;
			default:
				sTarget = listItem[0];
				sPictureID1 = explainData.sMouthPicture;
				break;
		}
    	
    	// Text between "((" and "))" is shown in brown, so c((a))t becomes c, then a inside a
    	// brown font tag, then t.
    	sTarget = sTarget.replace("((", "<font color=\"brown\">");
    	sTarget = sTarget.replace("))", "</font>");
    	sMidHtml = sMidHtml.replace("%method", sTarget);
    	
    	sMidHtml = sMidHtml.replace("%pic1", sPictureID1);
    	
    	sAudioID = m_phonetLesson.sPhonetID;
    	sMidHtml = sMidHtml.replace("%vid", sAudioID);
    	    	
    	// table-0 is the pronunciation block. Its read entry uses the sound's own ID as the voice
    	// and has no indicator, so it is item 0 of the read list.
    	int iTableIndex = 0;
    	String sTableID = String.format("table-%d", iTableIndex);
    	
    	String sIndicatorID = "";
    	
    	sMidHtml = sMidHtml.replace("%tableid", sTableID);
    	
    	String sTemp = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
    	arrayReadIndex.add(sTemp);
    	
    	iTableIndex++;
    	    	
    	String sTemp2 = "";
    	String sMethodTitle = "";
    	
    	// The same fragment template is filled once for each non-empty description field, in the
    	// fixed order tongue, mouth, lips, cord, portion, way. The results are concatenated into
    	// the %mouseposition slot.
    	String sMethodPart = OtekLib.getTextFromFileInResource("templates/mouse-position-template.htm", saveActivity);
    	
    	String sPartMethod = "";
    	
    	if(explainData.sTongue.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.TonguePositionKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sTongue, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	if(explainData.sMouth.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.MouthShapeKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sMouth, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	if(explainData.sLips.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.LipShapeKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sLips, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	if(explainData.sCord.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.VocalCordKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sCord, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	if(explainData.sPortion.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.MouthPortionKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sPortion, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	if(explainData.sWay.length()>0)
    	{
    		sMethodTitle = sMethodPart.replace("%title", getString(R.string.PronounceWayKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sWay, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTemp2 = listItem[1];
    				break;
    			case 4:
    				sTemp2 = listItem[2];
    				break;
    			default:
    				sTemp2 = listItem[0];
    				break;
    		}
    		
    		sMethodTitle = sMethodTitle.replace("%text", sTemp2);
    		sPartMethod = sPartMethod + sMethodTitle;
    	}
    	
    	sMidHtml = sMidHtml.replace("%mouseposition", sPartMethod);
    	
    	// Display the lip picture
    	String sLipPicturePath = myDataAccess.readImageToLocalTemporaryFile(explainData.sLipPicture, iTempPictureCount);
    	iTempPictureCount++;
		sMidHtml = sMidHtml.replace("%pic2", sLipPicturePath);
    	
    	sWebContent.append(sMidHtml);
    	
    	if(explainData.sMemorizeMethod.length()>0)
    	{
    		// Fill the tips item
    		sTemplate = OtekLib.getTextFromFileInResource("templates/memorize-method-template.htm", saveActivity);
    		sTemplate = sTemplate.replace("%title", getString(R.string.MemorizeMethodKey));
    		
    		listItem = OtekLib.OtekStringSplit(explainData.sMemorizeMethod, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTarget = listItem[1];
    				break;
    			case 4:
    				sTarget = listItem[2];
    				break;
    			default:
    				sTarget = listItem[0];
    				break;
    		}
    		// In the memorize tips, "||" becomes a line break before the brown markup is applied.
    		sTarget = sTarget.replace("||", "<br/>");
    		sTarget = sTarget.replace("((", "<font color=\"brown\">");
        	sTarget = sTarget.replace("))", "</font>");
    		
    		sTemplate = sTemplate.replace("%text", sTarget);
    		
    		sWebContent.append(sTemplate);
    	}
    	
    	// Prefix, middle and suffix example words are collected in that order, with position 1, 2
    	// or 3. Each field lists its words separated by "||".
    	List<PhonetWordData> arrayWordData = new ArrayList<PhonetWordData>();
    	if(explainData.sPrefix.length()>0)
    	{
    		listItem = OtekLib.OtekStringSplit(explainData.sPrefix, "||");
    		for(int i=0; i<listItem.length; i++)
    		{
    			PhonetWordData wordData = new PhonetWordData();
    			wordData.iWordAppearPosition = 1;
    			wordData.sWordDetail = listItem[i];

    			arrayWordData.add(wordData);
    		}
    	}
    	if(explainData.sMiddle.length()>0)
    	{
    		listItem = OtekLib.OtekStringSplit(explainData.sMiddle, "||");
    		for(int i=0; i<listItem.length; i++)
    		{
    			PhonetWordData wordData = new PhonetWordData();
    			wordData.iWordAppearPosition = 2;
    			wordData.sWordDetail = listItem[i];

    			arrayWordData.add(wordData);
    		}
    	}
    	if(explainData.sSuffix.length()>0)
    	{
    		listItem = OtekLib.OtekStringSplit(explainData.sSuffix, "||");
    		for(int i=0; i<listItem.length; i++)
    		{
    			PhonetWordData wordData = new PhonetWordData();
    			wordData.iWordAppearPosition = 3;
    			wordData.sWordDetail = listItem[i];

    			arrayWordData.add(wordData);
    		}
    	}
    	
    	// Three words per table row
    	int ii = arrayWordData.size() / 3;
    	// Rows = ceil(count / 3), so 7 words give 3 rows.
    	if(arrayWordData.size() % 3 != 0)
    		ii++;
    	
    	// The audio and picture lists run parallel to the combined word list by index. A word past
    	// the end of either list gets no audio or picture.
    	String[] listWordAudio = OtekLib.OtekStringSplit(explainData.sWordAudios, "||");
    	String[] listWordPicture = OtekLib.OtekStringSplit(explainData.sWordPictures, "||");
    	
    	int index=0;
    	
    	for(int jj=0; jj<ii; jj++)
    	{
    		String sWordPosTemplate = "";
    		// The template is chosen by the words left: 7 words use the 3-word template twice,
    		// then the 1-word template.
    		if(arrayWordData.size()-index==1)
    			sWordPosTemplate = OtekLib.getTextFromFileInResource("templates/word-position-template-1-ipad.htm", saveActivity);
    		else if(arrayWordData.size()-index==2)
    			sWordPosTemplate = OtekLib.getTextFromFileInResource("templates/word-position-template-2-ipad.htm", saveActivity);
    		else
    			sWordPosTemplate = OtekLib.getTextFromFileInResource("templates/word-position-template-3-ipad.htm", saveActivity);
    		
    		if(m_iDisplayMode == 2)		// No position class in display mode 2
    			sWordPosTemplate = sWordPosTemplate.replace("%posclass", "");
    		else
    			sWordPosTemplate = sWordPosTemplate.replace("%posclass", "WORD_POS");
    		
			sWordPosTemplate = sWordPosTemplate.replace("%indicator_width", "12");
			    		
    		// Word 1
    		PhonetWordData wordData_1 = arrayWordData.get(index);
    		String sTitle, sClass1;
    		
    		if(wordData_1.iWordAppearPosition==1)
    		{
    			sTitle = getString(R.string.AppearAtPrefixKey);
    			sClass1 = "word_prefix";
    		}
    		else if(wordData_1.iWordAppearPosition==2)
    		{
    			sTitle = getString(R.string.AppearAtMiddleKey);
    			sClass1 = "word_middle";
    		}
    		else
    		{
    			sTitle = getString(R.string.AppearAtSuffixKey);
    			sClass1 = "word_suffix";
    		}
    		
    		sWordPosTemplate = sWordPosTemplate.replace("%header1", sTitle);
    		sWordPosTemplate = sWordPosTemplate.replace("%headerclass1", sClass1);
    		
    		sTarget = wordData_1.sWordDetail;
    		// Each word entry is "word##POS##translation##phonet", where POS and translation hold
    		// per-language texts. The indexing below needs all four fields.
    		listItem = OtekLib.OtekStringSplit(sTarget, "##");
    		String sVoice = "";
    		
    		if(index<listWordAudio.length)
    			sVoice = listWordAudio[index];
    		
    		String sPicture = "";
    		if(index<listWordPicture.length)
    			sPicture = listWordPicture[index];
    		
    		// All words of a row share one table ID. The first row is table-1, after the
    		// pronunciation block.
    		sTableID = String.format("table-%d", iTableIndex);
    		sWordPosTemplate = sWordPosTemplate.replace("%tableid", sTableID);
    		
    		// Explain-view indicators count from 1, so the first word has indicator-1. The word
    		// views count from 0.
    		sIndicatorID = String.format("indicator-%d", index+1);
    		sWordPosTemplate = sWordPosTemplate.replace("%indicator1", sIndicatorID);
    		// The vid link's third part is the read list size before the add below, which equals
    		// this word's position in arrayReadIndex.
    		sTemp = String.format("%s^^%s^^%d", sVoice, sIndicatorID, arrayReadIndex.size());
    		sWordPosTemplate = sWordPosTemplate.replace("%vid1", sTemp);

    		String sTableRead = String.format("%s^^%s^^%s", sVoice, sIndicatorID, sTableID);
    		arrayReadIndex.add(sTableRead);
    		
    		sLipPicturePath = "";
    		if(sPicture.length()>0)
    		{
    			sLipPicturePath = myDataAccess.readImageToLocalTemporaryFile(sPicture, iTempPictureCount);
    			iTempPictureCount++;
    		}
			sWordPosTemplate = sWordPosTemplate.replace("%pic1", sLipPicturePath);
    		
    		sTarget = listItem[0];
    		sTarget = sTarget.replace("((", "<font color=\"brown\">");
    		sTarget = sTarget.replace("))", "</font>");
    		
    		sWordPosTemplate = sWordPosTemplate.replace("%word1", sTarget);

    		sTarget = listItem[3];
    		sTarget = sTarget.replace("((", "<font color=\"brown\">");
    		sTarget = sTarget.replace("))", "</font>");
    		sWordPosTemplate = sWordPosTemplate.replace("%phonet1", sTarget);
    		
    		// Part of speech in the translation language
    		sTarget = listItem[1];
    		String[] listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
    		
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTarget = listSubItem[1];
    				break;
    			case 4:
    				sTarget = listSubItem[2];
    				break;
    			default:
    				sTarget = listSubItem[0];
    				break;
    		}
    		
    		if(m_iDisplayMode==2)	// Hidden in display mode 2
    			sWordPosTemplate = sWordPosTemplate.replace("%pos1", "");
    		else
    			sWordPosTemplate = sWordPosTemplate.replace("%pos1", sTarget);
    		
    		sTarget = listItem[2];
    		listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
    		
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTarget = listSubItem[1];
    				break;
    			case 4:
    				sTarget = listSubItem[2];
    				break;
    			default:
    				sTarget = listSubItem[0];
    				break;
    		}
    		
    		if(m_iDisplayMode==2)	// Hidden in display mode 2
    			sWordPosTemplate = sWordPosTemplate.replace("%trans1", "");
    		else
    			sWordPosTemplate = sWordPosTemplate.replace("%trans1", sTarget);
    		
    		// ----------  Word 2 ----------
    		index++;
    		// The second and third slots are filled only while words remain. The 1- and 2-word
    		// templates were chosen above for rows with fewer words left.
    		if(index<arrayWordData.size())
    		{
    			PhonetWordData wordData_2 = arrayWordData.get(index);
        		String sClass2;
        		
        		if(wordData_2.iWordAppearPosition==1)
        		{
        			sTitle = getString(R.string.AppearAtPrefixKey);
        			sClass2 = "word_prefix";
        		}
        		else if(wordData_2.iWordAppearPosition==2)
        		{
        			sTitle = getString(R.string.AppearAtMiddleKey);
        			sClass2 = "word_middle";
        		}
        		else
        		{
        			sTitle = getString(R.string.AppearAtSuffixKey);
        			sClass2 = "word_suffix";
        		}
        		
        		sWordPosTemplate = sWordPosTemplate.replace("%header2", sTitle);
        		sWordPosTemplate = sWordPosTemplate.replace("%headerclass2", sClass2);

        		sTarget = wordData_2.sWordDetail;
        		
        		listItem = OtekLib.OtekStringSplit(sTarget, "##");
        		sVoice = "";
        		if(index<listWordAudio.length)
        			sVoice = listWordAudio[index];
        		
        		sPicture = "";
        		if(index<listWordPicture.length)
        			sPicture = listWordPicture[index];
        		
        		sIndicatorID = String.format("indicator-%d", index+1);
        		sWordPosTemplate = sWordPosTemplate.replace("%indicator2", sIndicatorID);
        		sTemp = String.format("%s^^%s^^%d", sVoice, sIndicatorID, arrayReadIndex.size());
        		sWordPosTemplate = sWordPosTemplate.replace("%vid2", sTemp);

        		sTableRead = String.format("%s^^%s^^%s", sVoice, sIndicatorID, sTableID);
        		arrayReadIndex.add(sTableRead);
        		
        		sLipPicturePath = "";
        		if(sPicture.length()>0)
        		{
        			sLipPicturePath = myDataAccess.readImageToLocalTemporaryFile(sPicture, iTempPictureCount);
        			iTempPictureCount++;
        		}
    			sWordPosTemplate = sWordPosTemplate.replace("%pic2", sLipPicturePath);
        		
        		sTarget = listItem[0];
        		sTarget = sTarget.replace("((", "<font color=\"brown\">");
        		sTarget = sTarget.replace("))", "</font>");
        		
        		sWordPosTemplate = sWordPosTemplate.replace("%word2", sTarget);

        		sTarget = listItem[3];
        		sTarget = sTarget.replace("((", "<font color=\"brown\">");
        		sTarget = sTarget.replace("))", "</font>");
        		sWordPosTemplate = sWordPosTemplate.replace("%phonet2", sTarget);
        		
        		// Part of speech in the translation language
        		sTarget = listItem[1];
        		listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
        		
        		switch(Utilities.m_iTransLanguage)
        		{
        			case 3:
        				sTarget = listSubItem[1];
        				break;
        			case 4:
        				sTarget = listSubItem[2];
        				break;
        			default:
        				sTarget = listSubItem[0];
        				break;
        		}
        		
        		if(m_iDisplayMode==2)	// Hidden in display mode 2
        			sWordPosTemplate = sWordPosTemplate.replace("%pos2", "");
        		else
        			sWordPosTemplate = sWordPosTemplate.replace("%pos2", sTarget);
        		
        		sTarget = listItem[2];
        		listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
        		
        		switch(Utilities.m_iTransLanguage)
        		{
        			case 3:
        				sTarget = listSubItem[1];
        				break;
        			case 4:
        				sTarget = listSubItem[2];
        				break;
        			default:
        				sTarget = listSubItem[0];
        				break;
        		}
        		
        		if(m_iDisplayMode==2)	// Hidden in display mode 2
        			sWordPosTemplate = sWordPosTemplate.replace("%trans2", "");
        		else
        			sWordPosTemplate = sWordPosTemplate.replace("%trans2", sTarget);
    		
        		// ---------- Word 3 -----------
        		index++;
        		if(index<arrayWordData.size())
        		{
        			PhonetWordData wordData_3 = arrayWordData.get(index);
            		String sClass3;
            		
            		if(wordData_3.iWordAppearPosition==1)
            		{
            			sTitle = getString(R.string.AppearAtPrefixKey);
            			sClass3 = "word_prefix";
            		}
            		else if(wordData_3.iWordAppearPosition==2)
            		{
            			sTitle = getString(R.string.AppearAtMiddleKey);
            			sClass3 = "word_middle";
            		}
            		else
            		{
            			sTitle = getString(R.string.AppearAtSuffixKey);
            			sClass3 = "word_suffix";
            		}
            		
            		sWordPosTemplate = sWordPosTemplate.replace("%header3", sTitle);
            		sWordPosTemplate = sWordPosTemplate.replace("%headerclass3", sClass3);
            		sTarget = wordData_3.sWordDetail;
            		
            		listItem = OtekLib.OtekStringSplit(sTarget, "##");
            		sVoice = "";
            		if(index<listWordAudio.length)
            			sVoice = listWordAudio[index];
            		
            		sPicture = "";
            		if(index<listWordPicture.length)
            			sPicture = listWordPicture[index];
            		
            		sIndicatorID = String.format("indicator-%d", index+1);
            		sWordPosTemplate = sWordPosTemplate.replace("%indicator3", sIndicatorID);
            		sTemp = String.format("%s^^%s^^%d", sVoice, sIndicatorID, arrayReadIndex.size());
            		sWordPosTemplate = sWordPosTemplate.replace("%vid3", sTemp);

            		sTableRead = String.format("%s^^%s^^%s", sVoice, sIndicatorID, sTableID);
            		arrayReadIndex.add(sTableRead);
            		
            		sLipPicturePath = "";
            		if(sPicture.length()>0)
            		{
            			sLipPicturePath = myDataAccess.readImageToLocalTemporaryFile(sPicture, iTempPictureCount);
            			iTempPictureCount++;
            		}
        			sWordPosTemplate = sWordPosTemplate.replace("%pic3", sLipPicturePath);
            		
            		sTarget = listItem[0];
            		sTarget = sTarget.replace("((", "<font color=\"brown\">");
            		sTarget = sTarget.replace("))", "</font>");
            		
            		sWordPosTemplate = sWordPosTemplate.replace("%word3", sTarget);

            		sTarget = listItem[3];
            		sTarget = sTarget.replace("((", "<font color=\"brown\">");
            		sTarget = sTarget.replace("))", "</font>");
            		sWordPosTemplate = sWordPosTemplate.replace("%phonet3", sTarget);
            		
            		// Part of speech in the translation language
            		sTarget = listItem[1];
            		listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
            		
            		switch(Utilities.m_iTransLanguage)
            		{
            			case 3:
            				sTarget = listSubItem[1];
            				break;
            			case 4:
            				sTarget = listSubItem[2];
            				break;
            			default:
            				sTarget = listSubItem[0];
            				break;
            		}
    	    		
            		if(m_iDisplayMode==2)	// Hidden in display mode 2
            			sWordPosTemplate = sWordPosTemplate.replace("%pos3", "");
            		else
            			sWordPosTemplate = sWordPosTemplate.replace("%pos3", sTarget);
    	    		
    	    		sTarget = listItem[2];
    	    		listSubItem = OtekLib.OtekStringSplit(sTarget, "^^");
    	    		
    	    		switch(Utilities.m_iTransLanguage)
    	    		{
    	    			case 3:
    	    				sTarget = listSubItem[1];
    	    				break;
    	    			case 4:
    	    				sTarget = listSubItem[2];
    	    				break;
    	    			default:
    	    				sTarget = listSubItem[0];
    	    				break;
    	    		}
    	    		
    	    		if(m_iDisplayMode==2)	// Hidden in display mode 2
    	    			sWordPosTemplate = sWordPosTemplate.replace("%trans3", "");
    	    		else
    	    			sWordPosTemplate = sWordPosTemplate.replace("%trans3", sTarget);
    	    		
    	    		index++;
        		}
    		}
    		
    		sWebContent.append(sWordPosTemplate);
			
			// Each row of up to three words counts as one table for scrolling.
			iTableIndex++;
    	}
    	
		// Add the spelling hint part
    	if(explainData.sLocationExplain.length()>0)
    	{
			sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-remark-template.htm", saveActivity);
    		
			listItem = OtekLib.OtekStringSplit(explainData.sLocationExplain, "^^");
    		switch(Utilities.m_iTransLanguage)
    		{
    			case 3:
    				sTarget = listItem[1];
    				break;
    			case 4:
    				sTarget = listItem[2];
    				break;
    			default:
    				sTarget = listItem[0];
    				break;
    		}
    		
    		sTarget = sTarget.replace("((", "<font color=\"brown\">");
    		sTarget = sTarget.replace("))", "</font>");
    		
    		sTemplate = sTemplate.replace("%title", sTarget);
    		
    		sWebContent.append(sTemplate);
    		
    	}
    	// The shared bottom template closes the page.
    	sBottomHtml = this.getBottomTemplateHtml();
    	
    	sWebContent.append(sBottomHtml);
		
		return sWebContent.toString();
	}

    /**
     * Builds the word view. All words of the lesson's type-1 word groups are flattened into one
     * list, then split into runs of consecutive words with the same letter. Each run gets a
     * numbered header, rows of up to three words, and its group's remark. Every word adds one read
     * entry, and every row one table.
     */
    private String prepareWordViewContent()
    {
        arrayReadIndex.clear();
        m_iCurSentIndex = -1;
        int	iTempPictureCount = 1;
        StringBuilder sWebContent = new StringBuilder( "" );
        String sTemplate;
        String sSubHtml;
        String sTableID;
        String sIndicatorID;

        // read all words for this lesson
        ArrayList<WordGroup> arrayWordGroup = new ArrayList<WordGroup>();
        DataAccess myDataAccess = new DataAccess(saveActivity);
        myDataAccess.readWordGroupByID(m_phonetLesson.sPhonetID, arrayWordGroup, 1);

        // put words into one big list
        ArrayList<WordData> arrayWordInLesson = new ArrayList<WordData>();

        // read the word data out
        int iTotalWordGroups = arrayWordGroup.size();

        for(int i=0;i<iTotalWordGroups;i++)
        {
            WordGroup wordGroup = arrayWordGroup.get(i);

            // A group's words, audio IDs and picture IDs are parallel "||" lists. A word past the
            // end of the audio or picture list gets an empty ID.
            String [] arrayWordData = OtekLib.OtekStringSplit(wordGroup.sWords, "||");
            String [] arrayWordAudio = OtekLib.OtekStringSplit(wordGroup.sWordAudios, "||");
            String [] arrayWordPicture = OtekLib.OtekStringSplit(wordGroup.sWordPictures, "||");

            for(int wordIndex=0;wordIndex<arrayWordData.length;wordIndex++)
            {
                String ss = arrayWordData[wordIndex];
                String [] listItem = OtekLib.OtekStringSplit(ss, "##");
                String sWord = listItem[0];				// word
                ss = listItem[1];						// POS list, one entry per language separated by ^^
                String[] listSubItem = OtekLib.OtekStringSplit(ss, "^^");
                String sPOS = "";
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sPOS = listSubItem[1];
                        break;
                    case 4:
                        sPOS = listSubItem[2];
                        break;
                    default:
                        sPOS = listSubItem[0];
                        break;
                }
                ss = listItem[2];						// translation list, one entry per language separated by ^^
                listSubItem = OtekLib.OtekStringSplit(ss, "^^");
                String sTranslation = "";
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sTranslation = listSubItem[1];
                        break;
                    case 4:
                        sTranslation = listSubItem[2];
                        break;
                    default:
                        sTranslation = listSubItem[0];
                        break;
                }
                String sPhonet = listItem[3];			// Phonet

                String sAudioID = "";
                if(wordIndex < arrayWordAudio.length) {
                    sAudioID = arrayWordAudio[wordIndex];
                }
                String sPictureID = "";
                if(wordIndex < arrayWordPicture.length) {
                    sPictureID = arrayWordPicture[wordIndex];
                }

                WordData wordData = new WordData();
                wordData.sWord = sWord;
                wordData.sPOS = sPOS;
                wordData.sTranslation = sTranslation;
                wordData.sPhonet = sPhonet;
                wordData.sAudioID = sAudioID;
                wordData.sPictureID = sPictureID;
                wordData.sLetter = wordGroup.sLetter;
                arrayWordInLesson.add(wordData);
            }
        }

        // header for whole page
        sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
        String ss2 = String.format(getString(R.string.LearnWordWithKey), m_phonetLesson.sPhonet);
        String ss = sTemplate.replace("%lessontitle", ss2);
        sWebContent.append(ss);

        int iTableIndex = 0;
        int iWordIndex = 0;
        int iRunLoop;
        int iWordCountInThisLetter = 0;
        int iWordIndexInThisLetter;
        int iWordGroupIndex =0;
        String sPrevLetter = "";
        WordData wordData;
        while(iWordIndex < arrayWordInLesson.size())
        {
            // count the consecutive words sharing the same letter
            for(int i=iWordIndex;i<arrayWordInLesson.size();i++)
            {
                wordData = arrayWordInLesson.get(i);
                if(!wordData.sLetter.equals(sPrevLetter))
                {
                    if(iWordCountInThisLetter == 0)
                    {
                        sPrevLetter = wordData.sLetter;
                    }
                    else
                        break;
                }
                iWordCountInThisLetter ++;
            }

            // three words per table row
            iRunLoop = iWordCountInThisLetter/3;
            // 5 words in a run give 2 rows.
            if(iWordCountInThisLetter % 3 != 0)
                iRunLoop ++;

            // add header
            sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-header-template.htm", saveActivity);
            // The header number and letter come from the group at iWordGroupIndex, which advances
            // once per run.
            sSubHtml = sTemplate.replace("%number", String.valueOf(iWordGroupIndex+1));
            WordGroup wordGroup = arrayWordGroup.get(iWordGroupIndex);
            ss = wordGroup.sLetter.replace("((", "<font color=\"brown\">");
            ss = ss.replace("))", "</font>");
            sSubHtml = sSubHtml.replace("%letter", ss);
            sWebContent.append(sSubHtml);

            iWordIndexInThisLetter =0;
            for(int iOneRound = 0;iOneRound<iRunLoop;iOneRound++)
            {
                // The words left in this run pick the 1-, 2- or 3-word template.
                if(iWordCountInThisLetter - iWordIndexInThisLetter == 1)
                    sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-template-1-ipad.htm", saveActivity);
                else
                if(iWordCountInThisLetter - iWordIndexInThisLetter == 2)
                    sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-template-2-ipad.htm", saveActivity);
                else
                    sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-template-3-ipad.htm", saveActivity);

                if(m_iDisplayMode == 2)
                {
                    sTemplate = sTemplate.replace("%posclass", "");
                }
                else
                    sTemplate = sTemplate.replace("%posclass", "WORD_POS");

                // set the indicator width and table id
                sSubHtml = sTemplate.replace("%indicator_width", "12");
                sTableID = String.format("table-%d", iTableIndex);
                sSubHtml = sSubHtml.replace("%tableid", sTableID);

                wordData = arrayWordInLesson.get(iWordIndex);
                // Word-view indicator IDs use the word's index in the whole lesson, counting from
                // 0, so they stay unique across runs.
                sIndicatorID = String.format("indicator-%d", iWordIndex);

                sSubHtml = sSubHtml.replace("%indicator1", sIndicatorID);
                // The vid link ends with the read list size before this word's entry is added,
                // which is this word's position in arrayReadIndex.
                ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());

                sSubHtml = sSubHtml.replace("%vid1", ss);
                ss ="";
                if(wordData.sPictureID.length() > 0)
                {
                    ss = myDataAccess.readImageToLocalTemporaryFile(wordData.sPictureID, iTempPictureCount);
                    iTempPictureCount ++;
                }

                sSubHtml = sSubHtml.replace("%pic1", ss);

                ss = wordData.sWord;
                ss = ss.replace("((", "<font color=\"brown\">");
                ss = ss.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%word1", ss);

                ss = wordData.sPhonet;
                ss = ss.replace("((", "<font color=\"brown\">");
                ss = ss.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%phonet1", ss);
                if(m_iDisplayMode == 2)
                    sSubHtml = sSubHtml.replace("%pos1", "");
                else
                    sSubHtml = sSubHtml.replace("%pos1", wordData.sPOS);
                // Display mode 2 puts a full-width space in place of the translation.
                if(m_iDisplayMode == 2)
                    sSubHtml = sSubHtml.replace("%trans1", "　");
                else
                    sSubHtml = sSubHtml.replace("%trans1", wordData.sTranslation);

                ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
                arrayReadIndex.add(ss);

                iWordIndexInThisLetter ++;
                iWordIndex ++;

                // The second and third slots are filled only while words of this run remain.
                if(iWordIndexInThisLetter < iWordCountInThisLetter) {

                    wordData = arrayWordInLesson.get(iWordIndex);
                    sIndicatorID = String.format("indicator-%d", iWordIndex);

                    sSubHtml = sSubHtml.replace("%indicator2", sIndicatorID);
                    ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
                    sSubHtml = sSubHtml.replace("%vid2", ss);
                    ss = "";
                    if(wordData.sPictureID.length() > 0)
                    {
                        ss = myDataAccess.readImageToLocalTemporaryFile(wordData.sPictureID, iTempPictureCount);
                        iTempPictureCount ++;
                    }
                    sSubHtml = sSubHtml.replace("%pic2", ss);

                    ss = wordData.sWord;
                    ss = ss.replace("((", "<font color=\"brown\">");
                    ss = ss.replace("))", "</font>");
                    sSubHtml = sSubHtml.replace("%word2", ss);
                    ss = wordData.sPhonet;
                    ss = ss.replace("((", "<font color=\"brown\">");
                    ss = ss.replace("))", "</font>");
                    sSubHtml = sSubHtml.replace("%phonet2", ss);
                    if(m_iDisplayMode == 2)
                        sSubHtml = sSubHtml.replace("%pos2", "");
                    else
                        sSubHtml = sSubHtml.replace("%pos2", wordData.sPOS);
                    if(m_iDisplayMode == 2)
                        sSubHtml = sSubHtml.replace("%trans2", "　");
                    else
                        sSubHtml = sSubHtml.replace("%trans2", wordData.sTranslation);

                    ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);

                    arrayReadIndex.add(ss);

                    iWordIndexInThisLetter ++;
                    iWordIndex ++;

                    if(iWordIndexInThisLetter < iWordCountInThisLetter) {

                        wordData = arrayWordInLesson.get(iWordIndex);
                        sIndicatorID = String.format("indicator-%d", iWordIndex);

                        sSubHtml = sSubHtml.replace("%indicator3", sIndicatorID);
                        ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
                        sSubHtml = sSubHtml.replace("%vid3", ss);
                        ss = "";
                        if(wordData.sPictureID.length() > 0)
                        {
                            ss = myDataAccess.readImageToLocalTemporaryFile(wordData.sPictureID, iTempPictureCount);
                            iTempPictureCount ++;
                        }
                        sSubHtml = sSubHtml.replace("%pic3", ss);
                        ss = wordData.sWord;
                        ss = ss.replace("((", "<font color=\"brown\">");
                        ss = ss.replace("))", "</font>");
                        sSubHtml = sSubHtml.replace("%word3", ss);
                        ss = wordData.sPhonet;
                        ss = ss.replace("((", "<font color=\"brown\">");
                        ss = ss.replace("))", "</font>");
                        sSubHtml = sSubHtml.replace("%phonet3", ss);
                        if(m_iDisplayMode == 2)
                            sSubHtml = sSubHtml.replace("%pos3", "");
                        else
                            sSubHtml = sSubHtml.replace("%pos3", wordData.sPOS);

                        if(m_iDisplayMode == 2)
                            sSubHtml = sSubHtml.replace("%trans3", "　");
                        else
                            sSubHtml = sSubHtml.replace("%trans3", wordData.sTranslation);

                        ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);

                        arrayReadIndex.add(ss);

                        iWordIndexInThisLetter ++;
                        iWordIndex ++;
                    }
                }

                // One table per row, counted across all runs, so table IDs stay unique on the
                // page.
                sWebContent.append(sSubHtml);
                iTableIndex ++;
            }

            // now need to add any remark inside the word list
            if(wordGroup.sRemark.length() > 0) {
                sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-remark-template.htm", saveActivity);
                String[] listSubItem = OtekLib.OtekStringSplit(wordGroup.sRemark, "^^");
                String sRemarks = "";
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sRemarks = listSubItem[1];
                        break;
                    case 4:
                        sRemarks = listSubItem[2];
                        break;
                    default:
                        sRemarks = listSubItem[0];
                        break;
                }
                String sColoredString = sRemarks.replace("((", "<font color=\"brown\">");
                sColoredString = sColoredString.replace("))", "</font>");
                sSubHtml = sTemplate.replace("%title", sColoredString);
                sWebContent.append(sSubHtml);
            }

            // Moves to the next group and clears the run count for the next pass of the outer
            // loop.
            iWordGroupIndex ++;
            iWordCountInThisLetter =0;
        }

        sSubHtml = getBottomTemplateHtml();
        sWebContent.append(sSubHtml);

        return sWebContent.toString();

    }

    /**
     * Builds the special spelling view from the type-2 word groups. All words form one sequence
     * split into rows of three regardless of letter, and each word shows its letter. The remarks
     * of all groups are joined into one block at the end.
     */
    private String prepareSpecialSpellingViewContent() {
        arrayReadIndex.clear();
        m_iCurSentIndex = -1;
        StringBuilder sWebContent = new StringBuilder("");

        ArrayList<WordGroup> arrayWordGroup = new ArrayList<WordGroup>();
        DataAccess myDataAccess = new DataAccess(saveActivity);
        myDataAccess.readWordGroupByID(m_phonetLesson.sPhonetID,
                arrayWordGroup,
                2);

        // 把特殊发音的单词都存入这个结构，方便下一步操作
        ArrayList<WordData> arrayWordInLesson = new ArrayList<WordData>();
        String sRemarks = "";

        int iTotalWordGroups = arrayWordGroup.size();
        for (int i = 0; i < iTotalWordGroups; i++) {
            WordGroup wordGroup = arrayWordGroup.get(i);

            // 循环准备单词，音频id，图片id，解析等
            String[] arrayWordData =
                    OtekLib.OtekStringSplit(wordGroup.sWords, "||");
            String[] arrayWordAudio =
                    OtekLib.OtekStringSplit(wordGroup.sWordAudios, "||");
            String[] arrayWordPicture =
                    OtekLib.OtekStringSplit(wordGroup.sWordPictures, "||");
            // 对于每个词，把它们的主要数据准备好
            for (int wordIndex = 0; wordIndex < arrayWordData.length; wordIndex ++) {
                String ss = arrayWordData[wordIndex];
                String[] listItem = OtekLib.OtekStringSplit(ss, "##");

                // 单词
                String sWord = listItem[0];

                // 词性
                ss = listItem[1];
                String[] listSubItem;
                listSubItem = OtekLib.OtekStringSplit(ss, "^^");

                String sPOS = "";

                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sPOS = listSubItem[1];
                        break;
                    case 4:
                        sPOS = listSubItem[2];
                        break;
                    default:
                        sPOS = listSubItem[0];
                        break;
                }

                // 解析
                ss = listItem[2];
                listSubItem = OtekLib.OtekStringSplit(ss, "^^");

                String sTranslation;
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sTranslation = listSubItem[1];
                        break;
                    case 4:
                        sTranslation = listSubItem[2];
                        break;
                    default:
                        sTranslation = listSubItem[0];
                        break;
                }


                // 音标
                String sPhonet = listItem[3];

                // 音频id
                String sAudioID;
                if (wordIndex < arrayWordAudio.length) {
                    sAudioID = arrayWordAudio[wordIndex];
                } else {
                    sAudioID = "";
                }

                // 图片id
                String sPictureID;
                if (wordIndex < arrayWordPicture.length) {
                    sPictureID = arrayWordPicture[wordIndex];
                } else {
                    sPictureID = "";
                }

                // 把所有数据收集在这个结构，以便下一步循环时可以直接使用
                WordData wordData = new WordData();
                wordData.sWord = sWord;
                wordData.sPOS = sPOS;
                wordData.sTranslation = sTranslation;
                wordData.sPhonet = sPhonet;
                wordData.sAudioID = sAudioID;
                wordData.sPictureID = sPictureID;
                wordData.sLetter = wordGroup.sLetter;

                arrayWordInLesson.add(wordData);
            }

            // Remarks from several groups are joined with <br/>, so two groups give
            // "first<br/>second".
            if (wordGroup.sRemark.length() > 0) {
                if (sRemarks.length() > 0) {
                    sRemarks += "<br/>";
                }

                String[] listSubItem = OtekLib.OtekStringSplit(wordGroup.sRemark, "^^");
                String ss;

                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        ss = listSubItem[1];
                        break;
                    case 4:
                        ss = listSubItem[2];
                        break;
                    default:
                        ss = listSubItem[0];
                        break;
                }

                sRemarks += ss;
            }
        }

        String sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
        String ss = String.format(getString(R.string.SpecialSpellingWithKey), m_phonetLesson.sPhonet);
        ss = sTemplate.replace("%lessontitle", ss);
        sWebContent.append(ss);

        // 把所有单词按照三个一组隔开
        int iRunLoop = arrayWordInLesson.size() / 3;
        // 7 words give 3 rows; the template for each row is chosen from the words left.
        if (arrayWordInLesson.size() % 3 != 0) {
            iRunLoop ++;
        }

        int iWordIndex = 0;
        int iTableIndex = 0;

        for (int i = 0; i < iRunLoop; i ++) {
            if (arrayWordInLesson.size() - iWordIndex == 1) {
                sTemplate = OtekLib.getTextFromFileInResource("templates/special-word-template-1-ipad.htm", saveActivity);
            } else if (arrayWordInLesson.size() - iWordIndex == 2) {
                sTemplate = OtekLib.getTextFromFileInResource("templates/special-word-template-2-ipad.htm", saveActivity);
            } else {
                sTemplate = OtekLib.getTextFromFileInResource("templates/special-word-template-3-ipad.htm", saveActivity);
            }

            // 处理单词的样式
            if (m_iDisplayMode == 2) {
                sTemplate = sTemplate.replace("%posclass", "");
            } else {
                sTemplate = sTemplate.replace("%posclass", "WORD_POS");
            }

            String sSubHtml = sTemplate.replace("%indicator_width", "12");

            String sTableID = String.format("table-%d", iTableIndex);
            sSubHtml = sSubHtml.replace("%tableid", sTableID);

            WordData wordData;

            // 第一个单词
            wordData = arrayWordInLesson.get(iWordIndex);

            // Indicators count from 0 over the whole sequence.
            String sIndicatorID = String.format("indicator-%d", iWordIndex);
            sSubHtml = sSubHtml.replace("%indicator1", sIndicatorID);
            ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
            sSubHtml = sSubHtml.replace("%vid1", ss);
            // The letter is inserted as stored, without the brown markup conversion that word and
            // phonet get.
            sSubHtml = sSubHtml.replace("%letter1", wordData.sLetter);

            String sWord;
            String sPhonet;

            sWord = wordData.sWord;
            sWord = sWord.replace("((", "<font color=\"brown\">");
            sWord = sWord.replace("))", "</font>");
            sSubHtml = sSubHtml.replace("%word1", sWord);

            sPhonet = wordData.sPhonet;
            sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
            sPhonet = sPhonet.replace("))", "</font>");
            sSubHtml = sSubHtml.replace("%phonet1", sPhonet);

            if (m_iDisplayMode == 2) {
                sSubHtml = sSubHtml.replace("%pos1", "");
            } else {
                sSubHtml = sSubHtml.replace("%pos1", wordData.sPOS);
            }

            if (m_iDisplayMode == 2) {
                sSubHtml = sSubHtml.replace("%trans1", "　");
            } else {
                sSubHtml = sSubHtml.replace("%trans1", wordData.sTranslation);
            }

            // The read entry uses the indicator and the row's table ID, so reading highlights this
            // word and scrolls to its row.
            ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
            arrayReadIndex.add(ss);

            iWordIndex ++;
            if (iWordIndex < arrayWordInLesson.size()) {
                // 第二个单词

                wordData = arrayWordInLesson.get(iWordIndex);

                sIndicatorID = String.format("indicator-%d", iWordIndex);
                sSubHtml = sSubHtml.replace("%indicator2", sIndicatorID);
                ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
                sSubHtml = sSubHtml.replace("%vid2", ss);

                sSubHtml = sSubHtml.replace("%letter2", wordData.sLetter);

                sWord = wordData.sWord;
                sWord = sWord.replace("((", "<font color=\"brown\">");
                sWord = sWord.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%word2", sWord);

                sPhonet = wordData.sPhonet;
                sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
                sPhonet = sPhonet.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%phonet2", sPhonet);

                if (m_iDisplayMode == 2) {
                    sSubHtml = sSubHtml.replace("%pos2", "");
                } else {
                    sSubHtml = sSubHtml.replace("%pos2", wordData.sPOS);
                }

                if (m_iDisplayMode == 2) {
                    sSubHtml = sSubHtml.replace("%trans2", "　");
                } else {
                    sSubHtml = sSubHtml.replace("%trans2", wordData.sTranslation);
                }

                ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
                arrayReadIndex.add(ss);

                iWordIndex ++;
                if (iWordIndex < arrayWordInLesson.size()) {
                    // 第三个单词

                    wordData = arrayWordInLesson.get(iWordIndex);

                    sIndicatorID = String.format("indicator-%d", iWordIndex);
                    sSubHtml = sSubHtml.replace("%indicator3", sIndicatorID);
                    ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
                    sSubHtml = sSubHtml.replace("%vid3", ss);

                    sSubHtml = sSubHtml.replace("%letter3", wordData.sLetter);

                    sWord = wordData.sWord;
                    sWord = sWord.replace("((", "<font color=\"brown\">");
                    sWord = sWord.replace("))", "</font>");
                    sSubHtml = sSubHtml.replace("%word3", sWord);

                    sPhonet = wordData.sPhonet;
                    sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
                    sPhonet = sPhonet.replace("))", "</font>");
                    sSubHtml = sSubHtml.replace("%phonet3", sPhonet);

                    if (m_iDisplayMode == 2) {
                        sSubHtml = sSubHtml.replace("%pos3", "");
                    } else {
                        sSubHtml = sSubHtml.replace("%pos3", wordData.sPOS);
                    }

                    if (m_iDisplayMode == 2) {
                        sSubHtml = sSubHtml.replace("%trans3", "　");
                    } else {
                        sSubHtml = sSubHtml.replace("%trans3", wordData.sTranslation);
                    }

                    ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
                    arrayReadIndex.add(ss);

                    iWordIndex ++;
                }
            }

            sWebContent.append(sSubHtml);
            iTableIndex ++;
        }

        // The joined remarks get the brown markup once, after all groups have been added.
        if (sRemarks.length() > 0) {
            sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-remark-template.htm", saveActivity);
            sRemarks = sRemarks.replace("((", "<font color=\"brown\">");
            sRemarks = sRemarks.replace("))", "</font>");
            String sSubHtml = sTemplate.replace("%title", sRemarks);
            sWebContent.append(sSubHtml);
        }

        String sSubHtml = getBottomTemplateHtml();
        sWebContent.append(sSubHtml);

        return sWebContent.toString();
    }

    /**
     * Builds the sentence view: a Phrases section followed by a Sentences section, each item in
     * its own table. Table and indicator numbers share one counter across both sections, so with
     * two phrases the first sentence is table-2 and indicator-2.
     */
    private String preparePhraseSentenceViewContent() {
        arrayReadIndex.clear();
        m_iCurSentIndex = -1;
        StringBuilder sWebContent = new StringBuilder("");

        ArrayList<String> arrayPhrase = new ArrayList<String>();
        ArrayList<String> arraySentence = new ArrayList<String>();
        DataAccess myDataAccess = new DataAccess(saveActivity);
        myDataAccess.readPhrasesAndSentences(m_phonetLesson.sPhonetID,
                arrayPhrase,
                arraySentence);

        String sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm",
                saveActivity);
        String ss = String.format(getString(R.string.SentenceWithKey), m_phonetLesson.sPhonet);
        ss = sTemplate.replace("%lessontitle", ss);
        sWebContent.append(ss);

        int iTotalSentCount = 0;
        String sSubHtml;

        if (arrayPhrase.size() > 0) {
            // 词组
            sTemplate = OtekLib.getTextFromFileInResource("templates/section-header-template.htm", saveActivity);
            sSubHtml = sTemplate.replace("%indicator_width", "12");
            sSubHtml = sSubHtml.replace("%title",
                    getString(R.string.PhrasesKey));

            sWebContent.append(sSubHtml);

            // Display mode 2 uses the template without the translation line.
            if (m_iDisplayMode == 2) {
                sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-no-trans-template.htm", saveActivity);
            } else {
                sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-template.htm", saveActivity);
            }

            // Width placeholders are filled once in the template before the loop copies it per
            // item.
            sTemplate = sTemplate.replace("%indicator_width", "12");
            sTemplate = sTemplate.replace("%indicator_image_width", "12");

            for (int i = 0; i < arrayPhrase.size(); i++) {
                ss = arrayPhrase.get(i);
                String[] listItem;
                // An item is "texts@@audioID", where texts has four "^^" parts: three
                // translations, chosen by language as elsewhere, and the English source at index
                // 3. Without "@@" the audio ID is empty.
                listItem = OtekLib.OtekStringSplit(ss, "@@");

                String sAudioID = "";
                if (listItem.length > 1) {
                    sAudioID = listItem[1];
                }
                ss = listItem[0];

                listItem = OtekLib.OtekStringSplit(ss, "^^");

                String sEnglish = listItem[3];
                String sTableID = String.format("table-%d", iTotalSentCount);
                String sIndicatorID = String.format("indicator-%d", iTotalSentCount);

                sSubHtml = sTemplate.replace("%tableid", sTableID);
                sSubHtml = sSubHtml.replace("%indicatorid", sIndicatorID);

                sEnglish = sEnglish.replace("((", "<font color=\"brown\">");
                sEnglish = sEnglish.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%source", sEnglish);
                // Here the link's middle part is the table ID. shouldOverrideUrlLoading reads only
                // the third part, the read index.
                ss = String.format("%s^^%s^^%d", sAudioID, sTableID, arrayReadIndex.size());
                sSubHtml = sSubHtml.replace("%vid", ss);

                String sTranslation;
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sTranslation = listItem[1];
                        break;
                    case 4:
                        sTranslation = listItem[2];
                        break;
                    default:
                        sTranslation = listItem[0];
                        break;
                }

                sSubHtml = sSubHtml.replace("%translation", sTranslation);

                sWebContent.append(sSubHtml);

                ss = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
                arrayReadIndex.add(ss);

                iTotalSentCount ++;
            }
        }

        if (arraySentence.size() > 0) {
            // 句子
            sTemplate = OtekLib.getTextFromFileInResource("templates/section-header-template.htm", saveActivity);
            sSubHtml = sTemplate.replace("%indicator_width", "12");
            sSubHtml = sSubHtml.replace("%title",
                    getString(R.string.SentencesKey));

            sWebContent.append(sSubHtml);

            if (m_iDisplayMode == 2) {
                sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-no-trans-template.htm", saveActivity);
            } else {
                sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-template.htm", saveActivity);
            }

            sTemplate = sTemplate.replace("%indicator_width", "12");
            sTemplate = sTemplate.replace("%indicator_image_width", "12");

            for (int i = 0; i < arraySentence.size(); i++) {
                ss = arraySentence.get(i);
                String[] listItem;
                listItem = OtekLib.OtekStringSplit(ss, "@@");

                String sAudioID = "";
                if (listItem.length > 1) {
                    sAudioID = listItem[1];
                }
                ss = listItem[0];

                listItem = OtekLib.OtekStringSplit(ss, "^^");

                String sEnglish = listItem[3];
                String sTableID = String.format("table-%d", iTotalSentCount);
                String sIndicatorID = String.format("indicator-%d", iTotalSentCount);

                sSubHtml = sTemplate.replace("%tableid", sTableID);
                sSubHtml = sSubHtml.replace("%indicatorid", sIndicatorID);

                sEnglish = sEnglish.replace("((", "<font color=\"brown\">");
                sEnglish = sEnglish.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%source", sEnglish);
                ss = String.format("%s^^%s^^%d", sAudioID, sTableID, arrayReadIndex.size());
                sSubHtml = sSubHtml.replace("%vid", ss);

                String sTranslation;
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sTranslation = listItem[1];
                        break;
                    case 4:
                        sTranslation = listItem[2];
                        break;
                    default:
                        sTranslation = listItem[0];
                        break;
                }
                sSubHtml = sSubHtml.replace("%translation", sTranslation);

                sWebContent.append(sSubHtml);

                ss = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
                arrayReadIndex.add(ss);

                iTotalSentCount ++;
            }
        }

        sSubHtml = getBottomTemplateHtml();
        sWebContent.append(sSubHtml);

        return sWebContent.toString();
    }

    /**
     * Builds the rhyme view with the same per-sentence layout as the sentence view, but without
     * section headers. Tables and indicators are numbered from 0 by sentence index.
     */
    private String prepareRhymeViewContent()
	{
		arrayReadIndex.clear();
        m_iCurSentIndex = -1;
		StringBuilder sWebContent = new StringBuilder("");
		ArrayList<String> arraySentence = new ArrayList<String>();


		DataAccess myDataAccess = new DataAccess(saveActivity);
		myDataAccess.readRhymes(m_phonetLesson.sPhonetID, arraySentence);

		String sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
		String ss2 = String.format(getString(R.string.RhymeWithKey), m_phonetLesson.sPhonet);
		String ss = sTemplate.replace("%lessontitle", ss2);
		sWebContent.append(ss);

        String sAudioID, sEnglish, sTranslation;
		String [] listItem;
		if(arraySentence.size() > 0)
		{
            int sentIndex;

			if(m_iDisplayMode == 2)
				sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-no-trans-template.htm", saveActivity);
			else
				sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-template.htm", saveActivity);
			sTemplate = sTemplate.replace("%indicator_width", "12");
			sTemplate = sTemplate.replace("%indicator_image_width", "12");

			for(sentIndex = 0; sentIndex < arraySentence.size(); ++sentIndex)
			{
				String sSubHtml, sTableID, sIndicatorID;
				String ss1 = arraySentence.get(sentIndex);
				listItem = OtekLib.OtekStringSplit(ss1, "@@");
				sAudioID = "";
				if(listItem.length > 1)
					sAudioID = listItem[1];
				ss1 = listItem[0];

				listItem = OtekLib.OtekStringSplit(ss1, "^^");
				sEnglish = listItem[3];

				sTableID = String.format("table-%d", sentIndex);
				sIndicatorID = String.format("indicator-%d", sentIndex);
				sSubHtml = sTemplate.replace("%tableid", sTableID);
				sSubHtml = sSubHtml.replace("%indicatorid", sIndicatorID);
				sEnglish = sEnglish.replace("((", "<font color=\"brown\">");
				sEnglish = sEnglish.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%source", sEnglish);

				ss1 = String.format("%s^^%s^^%d", sAudioID, sTableID, arrayReadIndex.size());
				sSubHtml = sSubHtml.replace("%vid", ss1);

				switch(Utilities.m_iTransLanguage)
				{
				case 3:
					sTranslation = listItem[1];
					break;
				case 4:
					sTranslation = listItem[2];
					break;
				default:
					sTranslation = listItem[0];
					break;
				}

				sSubHtml = sSubHtml.replace("%translation", sTranslation);
				sWebContent.append(sSubHtml);

				ss1 = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
				arrayReadIndex.add(ss1);
			}
		}

		String sSubHtml = getBottomTemplateHtml();
		sWebContent.append(sSubHtml);

		return sWebContent.toString();
	}

	/**
	 * Records the row and highlights it in the side list, in one of three ways. While the list has
	 * no valid visible range yet (last < first), scrolling and selecting are posted with the
	 * Constants delays. A visible row is highlighted at once. A row off screen is scrolled to and
	 * highlighted after a delay.
	 */
	private void setListSelection(int iSelectedIndex)
	{
		// Out-of-range indexes, including -1, leave everything unchanged.
		if(iSelectedIndex < 0 || iSelectedIndex >= m_arrayLesson.size())
			return;

		int iFirstVisiblePostion = lessonListView.getFirstVisiblePosition();
		int iLastVisiblePosition = lessonListView.getLastVisiblePosition();
		m_iCurSelectedRow = iSelectedIndex;

		if(iLastVisiblePosition < iFirstVisiblePostion)
		{		// Visible range not valid yet: scroll and select after a delay.
			Handler scrollHandler = new Handler();
			scrollHandler.postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);
			Handler selectHandler = new Handler();
			selectHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTime);
		}
		else if(iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition)
		{
			listItemAdapter.setSelectedPosition(iSelectedIndex);
		}
		else
		{
			lessonListView.setSelection(iSelectedIndex);
			Handler selectHandler = new Handler();
			selectHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
		}
	}

    /**
     * Rebuilds the side list adapter from m_arrayLesson and passes bDeleteMode to it. In the free
     * version, rows from the index getStartDisabledCategoryIndexForFree returns are disabled.
     * Exceptions while building are printed and dropped, and the empty-state labels are updated
     * either way.
     */
    public void setListContent(boolean bDeleteMode)
	{
		try
		{
		OtekLib myLib = new OtekLib(saveActivity);
		ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		int index;
		for(index = 0; index < m_arrayLesson.size(); ++index)
		{
			LessonData lessonData = m_arrayLesson.get(index);
			Map<String, Object> item = new HashMap<String, Object>();
			String ss;
			// iType 1 rows get their number in front, as "3. title". Other rows show the title
			// alone.
			if(lessonData.iType == 1)
				ss = String.format("%d. %s", lessonData.iNumbering, lessonData.sTitle);
			else
				ss = lessonData.sTitle;

			item.put("Title", ss);
			item.put("ID", lessonData.sID);
			listItems.add(item);
		}

		float density = saveActivity.getResources().getDisplayMetrics().density;
		// Dimensions are read in pixels and divided by density to get dp for the adapter.
		int iTableRowWidthDp 		 = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListViewWidth_Tablet) / density);
		int m_iFontSize				= Utilities.m_iFontSize;
		int iTableRowHeightDp		= (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeght) / density);
		int iListRowLayout_ResourceId;

		iListRowLayout_ResourceId = R.layout.content_table_list_item;

		int iNormalBackgroundResId = R.drawable.lessontable_rowbkground;
		int iSelectedBackgroundResId = R.drawable.lessontable_rowbkground_selected;
		Point imageSize = myLib.getImageSize(saveActivity, iNormalBackgroundResId);
		// Scale of the row background image to the row height: an image height of 120 with rows of
		// 60 dp gives 2.0.
		float imageScaleRatio = (float)imageSize.y / (float)iTableRowHeightDp;
		int iLeftIdent = 0;

		listItemAdapter = new CategoryListAdapter(saveActivity, listItems, iListRowLayout_ResourceId, new String[]
			{"Title", "ID"}, new int[]{R.id.itemBtnDelete, R.id.labelSource}, iTableRowWidthDp, iTableRowHeightDp, iNormalBackgroundResId, iSelectedBackgroundResId, imageScaleRatio, iLeftIdent, 
			false, bDeleteMode);
		if (!Utilities.m_bIsFullVersion) {
			Utilities myUtilities = new Utilities();
			int iStartDisabledRowIndex = myUtilities.getStartDisabledCategoryIndexForFree(m_arrayLesson);
			listItemAdapter.setStartDisabledRow(iStartDisabledRowIndex);
		}
		lessonListView.setAdapter(listItemAdapter);

		if(listItems.size() > 0)
			lessonListView.setDividerHeight(0);
		
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// An empty list shows the empty labels and sets the title to the bookmark label.
		if(m_arrayLesson.size() > 0)
		{
			layoutLabelEmptyContent.setVisibility(LinearLayout.GONE);
			labelEmptyBookmark.setVisibility(TextView.GONE);
		}
		else
		{
			layoutLabelEmptyContent.setVisibility(LinearLayout.VISIBLE);
			labelEmptyBookmark.setVisibility(TextView.VISIBLE);
			labelTitle.setText(getString(R.string.BookmarkKey));
		}

	}

	/**
	 * Offers the purchase. Buy forwards BUY_PRO_VERSION to the host, which must implement
	 * DataPassListener. The other button only closes the dialog.
	 */
	private void showBuyProVersionMessage()
	{
		String ss = saveActivity.getString(R.string.IfPurchaseNowKey);
		AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
		promptAsk.setMessage(ss);

		promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				((DataPassListener)saveActivity).passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
			}
		});

		promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});

		promptAsk.show();
	}

	/**
	 * Shows the purchase dialog and returns true when the free version may not open the row. The
	 * full version returns false.
	 */
	private Boolean showAlertIfUnavailableCourse(int iSelectedSection, int iSelectedRow)
	{
		Boolean bNotSupported = false;
		if(!Utilities.m_bIsFullVersion)
		{
			Utilities myUtilities = new Utilities();
			LessonData lessonData = m_arrayLesson.get(iSelectedRow);
			if(!myUtilities.ifAvailableForFreeVersion(lessonData.iSoundType, lessonData.iType, lessonData.sID))
				bNotSupported = true;
			if(bNotSupported)
				showBuyProVersionMessage();
		}
		return bNotSupported;
	}

	/**
	 * The same three-case selection as setListSelection, for the exercise list and within
	 * arrayListItem's bounds.
	 */
	private void setLessonListSelection_ExerciseIndex(int iSelectedIndex)
	{
		if(iSelectedIndex < 0 || iSelectedIndex >= arrayListItem.size())
			return;

		int iFirstVisiblePostion = listExerciseIndex.getFirstVisiblePosition();
		int iLastVisiblePosition = listExerciseIndex.getLastVisiblePosition();
		m_iCurSelectedRow_ExerciseIndex = iSelectedIndex;

		if(iLastVisiblePosition < iFirstVisiblePostion)
		{		// Visible range not valid yet: scroll and select after a delay.
			Handler scrollHandler = new Handler();
			scrollHandler.postDelayed(delayedScrollToItem_ExerciseIndex, Constants.kScrollToItemDelayTime);
			Handler selectHandler = new Handler();
			selectHandler.postDelayed(delayedSelectLesson_ExerciseIndex, Constants.kSelectLessonDelayTime);
		}
		else if(iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition)
		{
			listItemAdapter_ExerciseIndex.setSelectedPosition(iSelectedIndex);
		}
		else
		{
			listExerciseIndex.setSelection(iSelectedIndex);
			Handler selectHandler = new Handler();
			selectHandler.postDelayed(delayedSelectLesson_ExerciseIndex, Constants.kSelectLessonDelayTimeAfterScrollToItem);
		}
	}

	/**
	 * Rereads the subgroup memorize status for the current ID and rebuilds the exercise list. It
	 * has one row per subgroup, titled with QuestionGroupKey and a letter by position, showing the
	 * share of known answers.
	 */
	protected void SetListContent_ExerciseIndex()
	{
		try
		{
		String ss1, ss, ss2;
		float percentage;
		int i=0;

		ss2 = "";
		OtekLib myLib = new OtekLib(saveActivity);
        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        userDataAccess.readSubGroupMemorizeStatus(m_phonetLesson.sPhonetID, m_arrayMemorizeStatus);

        arrayListItem.clear();
		for(i = 0; i < m_arrayMemorizeStatus.size(); ++i)
        {
            SubGroupMemorizeStatusData memorizeStatusData = m_arrayMemorizeStatus.get(i);
            // Positions 0 to 3 get the letters A to D.
            switch (i)
            {
                case 0:     ss2 = "A";          break;
                case 1:     ss2 = "B";          break;
                case 2:     ss2 = "C";          break;
                case 3:     ss2 = "D";          break;
            }
			ss = getString(R.string.QuestionGroupKey);
            String sTitle = String.format("%s %s", ss, ss2);
			percentage = 0;
            // Known share in percent: 3 known and 1 unknown give 75.0%. With no answers yet the
            // row shows 0.0%.
            if(memorizeStatusData.get_iKnowCount() + memorizeStatusData.get_iDontKnowCount() > 0)
                percentage = memorizeStatusData.get_iKnowCount() * 100.0F / (memorizeStatusData.get_iKnowCount() + memorizeStatusData.get_iDontKnowCount());

            ss1 = String.format("%.1f%%", percentage);
            TestIndexItem item = new TestIndexItem(sTitle, ss1, (int)percentage);
            arrayListItem.add(item);
        }

		float density = saveActivity.getResources().getDisplayMetrics().density;
		int m_iFontSize				= Utilities.m_iFontSize;

		int iHeaderResId = R.layout.list_item_section;
		int iTableRowResId;
		int iNormalBackgroundResId, iSelectedBackgroundResId;

		iTableRowResId = R.layout.list_item_test_index;

		iNormalBackgroundResId = R.drawable.practiceindex_rowbkground;
		iSelectedBackgroundResId = R.drawable.practiceindex_rowbkground_selected;

		int iTableRowHeightDp		= (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.TestIndexTableRowHeight) / density);
		Point imageSize = myLib.getImageSize(saveActivity, iNormalBackgroundResId);
		// Subtract the horizontal padding (in dp) on both sides.
		int iTableViewWidth = m_iMainLayoutWidth - (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding) / density) * 2;
		float scaleRatioHeight = (float)imageSize.y / (float)iTableRowHeightDp;

		float imageScaleRatio = scaleRatioHeight;
		listItemAdapter_ExerciseIndex = new TestIndexListAdapter(saveActivity, arrayListItem, iTableRowResId, iHeaderResId, iTableViewWidth, iTableRowHeightDp, iNormalBackgroundResId, iSelectedBackgroundResId, imageScaleRatio, 1);
		if(!Utilities.m_bIsFullVersion)
			listItemAdapter_ExerciseIndex.setStartDisabledRow(3);
		listExerciseIndex.setAdapter(listItemAdapter_ExerciseIndex);
		
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lesson picker for portrait mode. Any existing "dialog" fragment is removed and the
	 * transaction is added to the back stack before showing. On result 1 the bookmark rows are
	 * reloaded into m_arrayLesson, the list is rebuilt, and the returned SelectedRow is loaded and
	 * highlighted.
	 */
	private void showLessonListDialog()
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
			ft.remove(prev);
		ft.addToBackStack(null);

		// Create and show the dialog.
		newFragment = LessonListDialogFragment.newInstance(m_iSoundType, m_iCurSelectedRow, detailHandler);

		Bundle bundle = new Bundle();
		bundle.putInt("SoundType", m_iSoundType);
		bundle.putInt("SelectedRow", m_iCurSelectedRow);

		ResultReceiver receiver = new ResultReceiver(new Handler()) {

			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				LessonData lessonData;
				if (resultCode == 1) {
					loadBookmarkContent();
					setListContent(false);
					if(m_arrayLesson.size() > 0)
					{
						// SelectedRow must be a valid index into the reloaded list.
						m_iCurSelectedRow = resultData.getInt("SelectedRow");
						lessonData = m_arrayLesson.get(m_iCurSelectedRow);
						loadKanaContent(lessonData.sID, 0);
						setListSelection(m_iCurSelectedRow);
					}
				}
			}
		};

		bundle.putParcelable("Receiver", receiver);
		newFragment.setArguments(bundle);

		newFragment.show(ft, "dialog");
	}

	/**
	 * The button opens the dialog only in portrait, where the side list is hidden.
	 */
	void doClickLessonList()
	{
		Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		if(screenSize.x < screenSize.y)         // Current orientation is Portrait
			showLessonListDialog();
	}

	/**
	 * Toggles bookmark delete mode. Entering it records the bookmark count and relabels the
	 * button. Leaving it reloads the bookmarks, rebuilds the list if the count changed, and loads
	 * the first bookmark. The adapter is then rebuilt in the new mode.
	 */
	private void doClickDelete()
	{
		LessonData lessonData;

		if(m_bDeleteMode)
		{
			m_bDeleteMode = false;
			btnDelete.setText(getString(R.string.DeleteKey));
			loadBookmarkContent();

			if(m_arrayLesson.size() != m_iBookmarkItemCountBeforeDelete)
				setListContent(false);
			if(m_arrayLesson.size() > 0)
			{
				lessonData = m_arrayLesson.get(0);
				loadKanaContent(lessonData.sID, 0);
			}

		}
		else
		{
			m_bDeleteMode = true;
			btnDelete.setText(getString(R.string.DoneKey));
			m_iBookmarkItemCountBeforeDelete = m_arrayLesson.size();
		}
		
		setListContent(m_bDeleteMode);
	}
    
    /**
     * Receives actions from other objects. REFRESH_VIEW rebuilds the list and keeps the selection.
     * HighlighAndScrollToTable moves to a given read item. OnCompletionListener advances the
     * reading the way finishPlaying does at the end of a view.
     */
    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
    	new Utilities();
    	if(action.equalsIgnoreCase("REFRESH_VIEW"))
    	{
    		setListContent(false); 
    		setListSelection(m_iCurSelectedRow);
    	}
     
    	if(action.equals("HighlighAndScrollToTable"))
    	{		
    		// The bundle must hold the WordID and TableID strings and an int ReadIndex, which
    		// becomes the current item.
    		String sWordID = bundle.getString("WordID");
			String sTableID = bundle.getString("TableID");
    		m_iCurSentIndex = bundle.getInt("ReadIndex");

    		if(data.length() > 0)
    		{

    		}
    		if(sWordID.length() > 0)
        	{
        		highlightSentence(sWordID);
        	}

    		if(sTableID.length() > 0)
        	{
            	scrollToTable(sTableID, 0);
        	}
    	}
    	
    	if(action.equals("OnCompletionListener"))
    	{
    		stopAllAudioActions(true);
   
			Boolean bProceedToNext = false;
    		// Views 0 to 3 advance to the next view. At view 4, auto recycle returns to explain,
    		// and otherwise auto next moves on. If neither applies, nothing is scheduled.
    		if(m_iCurLessonType < 4) //picture/sentence/book/rhyme
    		{

    			switch(m_iCurLessonType)
    			{
    			case 0:
    				doClickWordView();
    				break; 
    			case 1:
    				if(btnSpecialSpellingView.getVisibility() == View.VISIBLE)
    					doClickSpecialSpellingView();
    				else 
    					doClickSentenceView();	
    				break;
    			case 2:
    				doClickSentenceView();
    				break;
    			case 3:
    				doClickRhymeView();
    				break;	
    			}
        		bProceedToNext = true;	
    		}
    		else if(Utilities.m_bAutoRecyclePlay)//4:Consonant/Vowel Explanation; 5:Sound/Rhyme/Letter Explanation;
    		{
    			doClickExplainView();
    			bProceedToNext = true;
    		}
    		else if(Utilities.m_bAutoPlayNext)
    		{
    			if(doGoNextLesson() == 0)
    				bProceedToNext = true;
    		}
    		
    		// When a next step was set up, read-all is posted to start after the usual delay plus
    		// 500 ms.
    		if(bProceedToNext)
    		{
        		if(mDelayedReadAllHandler != null)
        		{
        			mDelayedReadAllHandler.removeCallbacks(delayedReadAll); 
        			mDelayedReadAllHandler = null;
        		}		
        		mDelayedReadAllHandler = new Handler();			
        		mDelayedReadAllHandler.postDelayed(delayedReadAll, Utilities.m_readAllTimeDelay + 500L);
    		}

    	}
    }

    /**
     * Hides every indicator and then shows the given one, through page functions.
     */
    private void highlightSentence(String sIndicatorID)
    {
    	webView.loadUrl("javascript:hideindicator();");
		String ss = String.format("javascript:showindicator(\"%s\");", sIndicatorID);
		webView.loadUrl(ss);
    }
    
	/**
	 * Passes the table ID twice and the offset to the page's scrollToTable function.
	 */
	private void scrollToTable(String sTableID, int iAdjustOffset)
	{
		String ss = String.format("javascript:scrollToTable(\"%s\", \"%s\", %d)", sTableID, sTableID, iAdjustOffset);
		webView.loadUrl(ss);
	}
	
	
	/**
	 * Sets the text and widens the label to fit. The measured text width, raised to at least 220,
	 * is converted with convDpToPx before the label is shown.
	 */
	private void showPrompt(String sMessage)
	{
		labelPrompt.setText(sMessage);

		Rect bounds = new Rect();
    	labelPrompt.getPaint().getTextBounds(labelPrompt.getText().toString(), 0, labelPrompt.getText().length(), bounds);
        int expectedLabelSizeWidth = bounds.width();
        if(expectedLabelSizeWidth < 220)
        	expectedLabelSizeWidth = 220;
    	labelPrompt.setWidth(OtekLib.convDpToPx(saveActivity, expectedLabelSizeWidth));
    	
    	
    	labelPrompt.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Carries a row index to setListSelection for a delayed post. The index is fixed when the
	 * runnable is created, not read when it runs.
	 */
	class SetListSelectionRunnable implements Runnable
	{		
		private int iSelectedRow;
		
		public SetListSelectionRunnable(int iSelectedRow) 
		{ 
			this.iSelectedRow = iSelectedRow; 
		}

		@Override 
		public void run() 
		{ 
			setListSelection(iSelectedRow);
		}
	}
		
	/**
	 * Carries a table ID to scrollToTable for a delayed post, with offset 0.
	 */
	class ScrollToTableRunnable implements Runnable
	{		
		private String sTableID;
		public ScrollToTableRunnable(String sTableID) 
		{ 
			this.sTableID = sTableID; 
		}

		@Override 
		public void run() 
		{ 
			scrollToTable(sTableID, 0);
		}
	}
	

    
    /**
     * Starts read-all from m_iCurSentIndex, reset to 0 when out of range, and highlights and
     * scrolls to that item. With background play, the service gets a copy of the list, the start
     * index, the loop flag and this listener. Otherwise m_nNextReadIndex is set so finishPlaying
     * continues from here, and the file starts after 500 ms.
     */
    private void doReadAll()
    {
    	
    	String sVoiceID;
    	String sWordID;
    	String sTableID;
    	long timeDelay;
    	
		if(arrayReadIndex.size() > 0)
		{
			if(m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size())
				m_iCurSentIndex = 0;
			
			stopAllAudioActions(true);

			btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));

	    	String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(m_iCurSentIndex), "^^");
			sWordID = "";
			sTableID = "";
			sVoiceID = listItem[0];
			
			if(listItem.length > 1)
				sWordID = listItem[1];
			if(listItem.length > 2)
				sTableID = listItem[2];
			
			if(sWordID.length() > 0)
	    	{
	    		highlightSentence(sWordID);
	    	}
			if(sTableID.length() > 0)
	    	{
	    		scrollToTable(sTableID, 0);
	    	}
	    	
	    	// Background play needs Utilities.playMusicService to exist. The service receives a
	    	// new ArrayList, so later rebuilds of arrayReadIndex do not change its list.
	    	if(Utilities.m_bBackgroundPlay)
	    		Utilities.playMusicService.setArrayList(new ArrayList<String>(arrayReadIndex), 0, m_iCurSentIndex, m_bPlayLoop, this);
	    	else
	    	{
	    		timeDelay = 500;
	    		m_nNextReadIndex = m_iCurSentIndex;
	    		readAndSetVoiceFile(sVoiceID, timeDelay);
	    		if(mDelayedReadHandler != null)
				{
					mDelayedReadHandler.removeCallbacks(delayedRead); 
					mDelayedReadHandler = null;
				}		
				mDelayedReadHandler = new Handler();
				mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
	    	}
			// The screen stays on until stopAllAudioActions clears this flag.
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
			m_iNormalModeReadAudioType = 2;
		}
    }    
    
    

    /**
     * Toggle: while read-all runs, it stops. Otherwise reading restarts from item 0 when the
     * current item is the last or beyond: with 5 items, index 4 restarts at 0 and index 2 starts
     * at item 2.
     */
    private void doClickReadAll()
    {
    	if(m_iNormalModeReadAudioType == 2)
    		stopAllAudioActions(true);
    	else
    	{
    		stopAllAudioActions(true);
    		
    		if(m_iCurSentIndex >= arrayReadIndex.size() - 1)
    			m_iCurSentIndex = 0;
    		
    		doReadAll();
    	}
    }
  
    /**
     * Cancels the prompt timer, the elapsed-time ticker and any pending shadow start, stops audio
     * and recording, hides the prompt and resets the three shadow buttons. m_iShadowModeStatus is
     * left as it is, because finishPlaying reads it after calling this.
     */
    private void stopAllShadowAudioActions()
    {
    	
		// Does nothing when the fragment has no activity or window, such as after it is detached.
		if(getActivity() == null || getActivity().getWindow() == null)
			return;

		if(mDelayedHidePromptHandler != null)
		{
			mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt); 
			mDelayedHidePromptHandler = null;
		}
		if(updateTimerHandler != null)
		{
			updateTimerHandler.removeCallbacks(updateTimerThread); 
			updateTimerHandler = null;
		}
		if(mDelayedEnterShadowModeHandler != null)
		{
			mDelayedEnterShadowModeHandler.removeCallbacks(delayedEnterShadowMode); 
			mDelayedEnterShadowModeHandler = null;
		}
		
		Utilities.stopAudio();
		Utilities.StopRecord();
		
		labelPrompt.setVisibility(View.INVISIBLE);
		
		btnPlayOriginal.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_play_original_ipad));
		btnPlayRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_play_record_ipad));
		btnRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.shadow_record_ipad));
		
		m_iShadowModePlayAudioType = 0;
    }
    
    /**
     * Ends normal-mode reading. It clears keep-screen-on, cancels pending reads and read-all,
     * optionally stops the background service, stops audio and recording, and resets the read
     * counters and m_nNextReadIndex to -1.
     */
    private void stopAllAudioActions(boolean bAlsoStopBackgroundAudio)
    {

		if(getActivity() == null || getActivity().getWindow() == null)
			return;
		
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		if(mDelayedReadHandler != null)
		{
			mDelayedReadHandler.removeCallbacks(delayedRead); 
			mDelayedReadHandler = null;
		}
		
		if(mDelayedReadAllHandler != null)
		{
			mDelayedReadAllHandler.removeCallbacks(delayedReadAll); 
			mDelayedReadAllHandler = null;
		}	
		
		// onPause passes false so that a playing background service keeps going.
		if(bAlsoStopBackgroundAudio)
		{
			if(Utilities.playMusicService != null)
				Utilities.playMusicService.stopAllAudioActions();
		}

				
		Utilities.stopAudio();
		Utilities.StopRecord();
		
		m_iNormalModeReadAudioType = 0;
		m_nNextReadIndex = -1;
		m_iWordSentReadingTimes = 0;
		m_iUnitReadintTimes = 0;
		
		
		if(btnRead != null)
		{
			btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_read_ipad));
			btnReadAll.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_read_all_ipad));
		}
    }
    
    /**
     * Stops whichever mode is active. Leaving shadow mode also switches back to the normal panel.
     */
    private void stopNormalAndShadowAudioFunction()
    {

		if(getActivity() == null || getActivity().getWindow() == null)
			return;
		if(shadowingModeView == null)
			return;
		if(shadowingModeView.getVisibility() != View.VISIBLE)
		{
			stopAllAudioActions(true);
		}
		else
		{
			stopAllShadowAudioActions();
			normalModeView.setVisibility(View.VISIBLE);
			shadowingModeView.setVisibility(View.INVISIBLE);
		}
    }
    
    /**
     * Plays the current item at once, highlights it, starts the elapsed-time prompt and sets the
     * next shadow step from the caller's status: 1 gives 2 (record next), 4 gives 5 (play the
     * recording next), and anything else gives 6 (stop).
     */
    private void doPlayOriginal(int iPrevPlayStatus)
    {
    	
    	String sWordID;
    	String sTableID;
    	
		if(arrayReadIndex.size() > 0)
		{
			if(m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size())
				m_iCurSentIndex = 0;

			sWordID = "";
			sTableID = "";
	    	String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(m_iCurSentIndex), "^^");
			String sVoiceID = listItem[0];
			if(listItem.length > 1)
				sWordID = listItem[1];
			if(listItem.length > 2)
				sTableID = listItem[2];
			
			if(sWordID.length() > 0)
	    	{
	    		highlightSentence(sWordID);
	    	}

			if(sTableID.length() > 0)
	    	{
	    		scrollToTable(sTableID, 0);
	    	}
	
			long timeDelay = 0;
			readAndSetVoiceFile(sVoiceID, timeDelay);
	    	Utilities.setAudioCompletionListener(finishPlaying);
	    	Utilities.playAudio();
	    	btnPlayOriginal.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
	    	m_iShadowModePlayAudioType = 1;
	    	
			m_iRecordTime = 0;
			String ss = getResources().getString(R.string.PlayOriginalAudioKey);
			
	    	ss = String.format("%s %d:%02d", ss, m_iRecordTime / 60, m_iRecordTime % 60);
	    	showPrompt(ss);
			
			if(updateTimerHandler != null)
			{
				updateTimerHandler.removeCallbacks(updateTimerThread); 
				updateTimerHandler = null;
			}
			// Timer type 1 makes the ticker show the play-original label.
			m_iUpdateTimerType= 1;// 1 play original audio; 2 play recorded audio; 3: recording
			updateTimerHandler = new Handler();
			updateTimerHandler.postDelayed(updateTimerThread, 1000);

			

			if(iPrevPlayStatus == 1)
				m_iShadowModeStatus = 2;
			else if(iPrevPlayStatus == 4)
				m_iShadowModeStatus = 5; 
			else
				m_iShadowModeStatus = 6;
		}
    }
    
    /**
     * Plays the last recording after 500 ms when setVoiceFile accepts the file, and otherwise
     * shows a toast. Caller status 3 or 5 gives 4 (play the original next); anything else gives 7
     * (stop).
     */
    private void doPlayRecorded(int iPrevPlayState)
    {

		if(Utilities.setVoiceFile(saveActivity, "recorded_word_file.caf", false))
		{
			Utilities.setAudioCompletionListener(finishPlaying);
			
	    	if(mDelayedReadHandler != null)
			{
				mDelayedReadHandler.removeCallbacks(delayedRead); 
				mDelayedReadHandler = null;
			}
			
			mDelayedReadHandler = new Handler();			
			mDelayedReadHandler.postDelayed(delayedRead, 500);

			m_iShadowModePlayAudioType = 2;
	    	btnPlayRecord.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
		
			m_iRecordTime = 0;
			String ss = getResources().getString(R.string.PlayRecordAudioKey);
	    	ss = String.format("%s %d:%02d", ss, m_iRecordTime / 60, m_iRecordTime % 60);
	    	showPrompt(ss);
	    	
			if(updateTimerHandler != null)
			{
				updateTimerHandler.removeCallbacks(updateTimerThread); 
				updateTimerHandler = null;
			}
			m_iUpdateTimerType= 2;// 1 play original audio; 2 play recorded audio; 3: recording
			updateTimerHandler = new Handler();
			updateTimerHandler.postDelayed(updateTimerThread, 1000);
	    	
			if(iPrevPlayState == 3)
				m_iShadowModeStatus = 4;
			else if(iPrevPlayState == 5)
				m_iShadowModeStatus = 4;
			else
				m_iShadowModeStatus = 7;
		}
		else
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.NoRecordedFileKey), Toast.LENGTH_SHORT).show();

		}
    }
    
    /**
     * Switches the panels, shows the prompt for 2 seconds and posts the first original play at 3
     * seconds. That play starts the automatic chain with status 1.
     */
    private void doEnterShadowMode()
    {
    	normalModeView.setVisibility(View.INVISIBLE);
		shadowingModeView.setVisibility(View.VISIBLE);

		showPrompt(getResources().getString(R.string.OpenShadowModeKey));

		if(mDelayedHidePromptHandler != null)
		{
			mDelayedHidePromptHandler.removeCallbacks(delayedHidePrompt); 
			mDelayedHidePromptHandler = null;
		}
		mDelayedHidePromptHandler = new Handler();			
		mDelayedHidePromptHandler.postDelayed(delayedHidePrompt, 2 * 1000);
		mDelayedEnterShadowModeHandler = new Handler();			
		mDelayedEnterShadowModeHandler.postDelayed(delayedEnterShadowMode, 3 * 1000);
    }

    /**
     * Toggle: stops a running single read. Otherwise it reads the current item once after 500 ms,
     * resetting the index to 0 when it is out of range. m_nNextReadIndex stays -1 from
     * stopAllAudioActions, so the completion ends playback unless loop is on.
     */
    private void doClickReadCurSentence()
    {
    	String sWordID;
    	String sTableID;
    	
    	if(m_iNormalModeReadAudioType == 1)
    	{
    		stopAllAudioActions(true);
    	}
		else
		{
			if(arrayReadIndex.size() > 0)
			{
				stopAllAudioActions(true);
				if(m_iCurSentIndex < 0 || m_iCurSentIndex >= arrayReadIndex.size())
					m_iCurSentIndex = 0;

				sWordID = "";
				sTableID = "";
		    	String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(m_iCurSentIndex), "^^");
				String sVoiceID = listItem[0];
				
				if(listItem.length > 1)
					sWordID = listItem[1];
				if(listItem.length > 2)
					sTableID = listItem[2];

				if(sWordID.length() > 0)
		    	{
		    		highlightSentence(sWordID);
		    	}
				if(sTableID.length() > 0)
		    	{
		    		scrollToTable(sTableID, 0);
		    	}

				long timeDelay = 500;
				readAndSetVoiceFile(sVoiceID, timeDelay);
				if(mDelayedReadHandler != null)
				{
					mDelayedReadHandler.removeCallbacks(delayedRead); 
					mDelayedReadHandler = null;
				}

				mDelayedReadHandler = new Handler();			
				mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
				btnRead.setBackground(saveActivity.getResources().getDrawable(R.drawable.normal_stop_ipad));
				m_iNormalModeReadAudioType = 1;
			}
    	}
    }

    
    /**
     * Toggle: if recording, it stops and plays the recording back with status 3, which continues
     * the chain. Otherwise it stops shadow audio, records into recorded_word_file.caf and starts
     * the ticker. The button shows the stop image while recording.
     */
    private void doClickRecord()
    {
    	int iResId;
    	
    	// The ticker is stopped in both branches, and the recording branch restarts it with timer
    	// type 3.
    	if(updateTimerHandler != null)
		{
			updateTimerHandler.removeCallbacks(updateTimerThread); 
			updateTimerHandler = null;
		}
    	
    	if(Utilities.isRecording)
    	{

    		Utilities.StopRecord();
    		labelPrompt.setVisibility(View.INVISIBLE);
    		iResId = R.drawable.shadow_record_ipad;   
    		
    		doPlayRecorded(3);
    	}
    	else
    	{

    		stopAllShadowAudioActions();
    		Utilities.RecordMyVoice(getActivity(), "recorded_word_file.caf");
    		iResId = R.drawable.shadow_stop_record_ipad;
    		
    		m_iRecordTime = 0;
			String ss = getResources().getString(R.string.RecordingAudioKey);
	    	ss = String.format("%s %d:%02d", ss, m_iRecordTime / 60, m_iRecordTime % 60);
	    	showPrompt(ss);
	    	
			if(updateTimerHandler != null)
			{
				updateTimerHandler.removeCallbacks(updateTimerThread); 
				updateTimerHandler = null;
			}
			m_iUpdateTimerType= 3;// 1 play original audio; 2 play recorded audio; 3: recording
			updateTimerHandler = new Handler();
			updateTimerHandler.postDelayed(updateTimerThread, 1000);

    	}
    	
    	btnRecord.setBackground(saveActivity.getResources().getDrawable(iResId));
    	
    }

    
    /**
     * Stops normal reading and enters shadow mode only when the current page has readable items.
     */
    private void doChangeMode()
    {
    	stopAllAudioActions(true);
		if(arrayReadIndex.size() > 0)
    	{
			doEnterShadowMode();
    	}	
    }
    

    /**
     * The dialog cannot be cancelled, so one of the two buttons must be pressed.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
    		DialogInterface.OnClickListener cancelListener) 
    {
    	new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
    	.setMessage(message)
    	.setPositiveButton(R.string.OkKey, okListener)
    	.setNegativeButton(R.string.CancelKey, cancelListener)
    	.setCancelable(false)
    	.create()
    	.show();
    }
    
    /**
     * A granted record permission enters shadow mode right away. A denial or an empty result does
     * nothing else.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
    {
    	switch (requestCode) 
    	{
    	case GlobalConstants.REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS: // record audio permission request
    		if(grantResults.length > 0)
    		{
    			if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
    			{
    				doChangeMode();
    			}
    			else
    			{
    				return;
    			}
    		}
    		break;
    	}
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
