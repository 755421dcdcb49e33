package com.selvilia.kkphonicslibrary.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.DialogData;
import com.selvilia.kkphonicslibrary.data.ExpressionGroup;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.kkphonicslibrary.data.SubGroupMemorizeStatusData;
import com.selvilia.kkphonicslibrary.data.WordData;
import com.selvilia.kkphonicslibrary.list.CategoryListAdapter;
import com.selvilia.kkphonicslibrary.list.Item;
import com.selvilia.kkphonicslibrary.list.TestIndexItem;
import com.selvilia.kkphonicslibrary.list.TestIndexListAdapter;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import java.util.ArrayList;
import java.util.List;

public class ContentDetailTabletFragment extends Fragment implements DataPassListener {

    RelativeLayout layoutLoadingPanel;
    GestureWebView webView;
    ListView listExerciseIndex;

    ListView lessonListView;

    RelativeLayout layoutMorePanel;
    Button btnPlayLoop;
    Button btnBookmark;

    int   m_iCurSelectedRow;

    DialogFragment newFragment;
    private final String kBottomTemplateImageWidth = "46";

    RelativeLayout    normalModeView;
    RelativeLayout    shadowingModeView;
    Button            btnSpecialSpellingView;
    int               m_iLastScrollPosition;

    int               m_iTransLanguage;        //used to decide whether the lesson list needs reloading

    int               m_iWebContentHeight;

    TextView labelPrompt;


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
    CategoryListAdapter listItemAdapter;

    int m_iRecordTime = 0;             //for display

    int  m_iCurSentIndex = 0;
    int  m_iUpdateTimerType = 0;


    private Handler mDelayedReadHandler = null;
    private Handler mDelayedReadAllHandler = null;
    private Handler mDelayedEnterShadowModeHandler = null;

    private Handler updateTimerHandler = null;
    private Handler mDelayedHidePromptHandler = null;

    private Handler mDelayedClosePanelHandler = null;

    ArrayList<SubGroupMemorizeStatusData> m_arrayMemorizeStatus = new ArrayList<>();
    ArrayList<TestIndexItem> arrayListItem = new ArrayList<>();
    private TestIndexListAdapter listItemAdapter_ExerciseIndex = null;
    int                    m_iCurSelectedRow_ExerciseIndex;
    int                    m_iCurLessonType = 0;

    int m_nNextReadIndex = -1;

    int m_iShadowModeStatus;

    int         m_iDisplayMode = 1;
    int         m_iWordSentReadingTimes = 0;
    int         m_iUnitReadintTimes = 0;

    int         m_iShadowModePlayAudioType;

    boolean     m_bKanaInBookmark = false;

    boolean     m_bAudioPanelOpenned = true;

    boolean     m_bDeleteMode = false;

    boolean     m_bPlayLoop;

    String      m_sWebContentBody = "";
    String      m_sCurReadVoiceID = "";

    List<String> arrayReadIndex = new ArrayList<String>();
    List<String> arrayKeyData = new ArrayList<String>();
    List<Integer> arrayBookmark = new ArrayList<Integer>();

    List<LessonData> m_arrayLesson = new ArrayList<LessonData>();
    PhonetLesson m_phonetLesson = new PhonetLesson();

    Activity    saveActivity = null;
    boolean     mbInterstitialAdJustClosed = false;

    public ContentDetailTabletFragment() {
        clickRecordPrev = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves one sentence back, clamped at 0, and replays the original in shadow mode.
                stopAllShadowAudioActions();

                if (m_iCurSentIndex > 0)
                    m_iCurSentIndex = m_iCurSentIndex - 1;

                doPlayOriginal(1);
            }
        };

        clickRecordNext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stopAllShadowAudioActions();

                // Moves one sentence forward, clamped at the last index, and replays the original.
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


    @SuppressLint("HandlerLeak")
    Handler swipeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // arg1 1 moves forward through the lesson views in the order word, optional special
            // spelling, sentence, rhyme. Past the last view it goes to the next lesson. arg1 2
            // moves backward, and before the first view it goes to the previous lesson.
            if (msg.arg1 == 1) {
                if (m_iCurLessonType < 4)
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
                }
                else
                    goNextLesson();
            } else if (msg.arg1 == 2) {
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

    private Runnable delayedUpdateWebContent = new Runnable() {
        @Override
        public void run() {
            // Orientation comes from comparing the screen's width and height in dp, not from the
            // current Configuration.
            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

            if (screenSize.x > screenSize.y)
                updateWebContent(Configuration.ORIENTATION_LANDSCAPE);
            else
                updateWebContent(Configuration.ORIENTATION_PORTRAIT);
        }
    };

    WebViewClient mWebClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            String[] url_list;
            String myUrl1, myUrl2 = "";
            boolean bReturnValue = false;

            // Splits the link on ':' into a scheme-like command and its argument. For example
            // "go:top" gives "go" and "top", and "img:xyz" gives "img" and "xyz". A link with no
            // colon keeps an empty argument. Only the text before the second colon is used as the
            // argument.
            url_list = url.split(":");
            myUrl1 = url_list[0];
            if (url_list.length > 1)
                myUrl2 = url_list[1];

            Utilities myUtilites = new Utilities();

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
                stopAllAudioActions(true);

                String [] listSubItem = OtekLib.OtekStringSplit(myUrl2, "^^");
                // A "vid" argument needs at least three "^^"-separated parts, because the third
                // part is the sentence index. With fewer parts the tap is swallowed and nothing
                // plays. parseInt throws if the third part is not a number.
                if (listSubItem.length > 2)
                {
                    m_iCurSentIndex = Integer.parseInt(listSubItem[2]);

                    // Normal mode plays the sentence through the read-current path. Shadow mode
                    // instead plays it once, with no repeat delay. The shadow status is reset
                    // first, so the completion callback falls into its default branch and does
                    // nothing further.
                    if (shadowingModeView.getVisibility() == View.INVISIBLE)
                    {
                        doClickReadCurSentence();
                    }
                    else
                    {
                        stopAllShadowAudioActions();
                        m_iShadowModeStatus = 0;

                        // Each read-index entry has the form "voiceID^^wordID^^tableID". Only the
                        // voice ID is required. For example "v12^^w3" highlights w3, does not
                        // scroll, and plays v12.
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

                if (myUrl2.equals("top"))
                    webView.loadUrl("javascript:window.scrollTo(0.0, 0.0);");

                if (myUrl2.equals("bottom")) {
                    // Scrolls to the page height recorded in onPageFinished. If the page has not
                    // finished loading yet, this scrolls to the last recorded height, or to 0 on
                    // the first page.
                    ss = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iWebContentHeight);
                    webView.loadUrl(ss);
                }

                if (myUrl2.equals("nextlesson"))
                    goNextLesson();

                if (myUrl2.equals("prevlesson"))
                    goPrevLesson();
                bReturnValue = true;
            }
            else if (myUrl1.equals("bookmark"))
            {
                int iNewStatus;
                // Toggles the bookmark: an unmarked key becomes marked (1), and a marked key
                // becomes unmarked (0).
                if (!myUtilites.checkIfMarked(arrayKeyData, arrayBookmark, myUrl2))
                    iNewStatus = 1;
                else
                    iNewStatus = 0;

                myUtilites.setMark(myUrl2, arrayKeyData, arrayBookmark, iNewStatus);
                updateChangeToBookmark(myUrl2, iNewStatus);
                bReturnValue = true;
            }


            // Returning true for the four known commands stops the WebView from navigating. Any
            // other URL returns false and loads normally.
            return bReturnValue;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            String ss;
            String sFormattedIndex;
            String sTableID;
            String sIndicatorID;

            // Unused here; it would be two thirds of the measured WebView height.
            int i = (int) (webView.getMeasuredHeight() / 1.5);

            m_iWebContentHeight = view.getContentHeight();

            Utilities myUtilities = new Utilities();
            // A preset index of 0 or more means the page was opened to show a specific table.
            // Clearing it to -1 makes that jump happen once only. Later reloads fall back to the
            // saved scroll position or to the top.
            if (Utilities.m_iPresetIndexForScroll >= 0)
            {
                // The table ID is built from three preset indexes. For example 2, 0, 1 gives
                // "table-2-0-1".
                sTableID = String.format("table-%d-%d-%d", Utilities.m_iPresetIndexForScroll, Utilities.m_iPresetSubIndexForScroll, Utilities.m_iPresetSubSubIndexForScroll);
                sFormattedIndex = myUtilities.createFormattedIDForIndexes(Utilities.m_iPresetIndexForScroll, Utilities.m_iPresetSubIndexForScroll, Utilities.m_iPresetSubSubIndexForScroll);
                sIndicatorID = String.format("indicator-%s", sFormattedIndex);

                Utilities.m_iPresetIndexForScroll = -1;

                ScrollToTableRunnable delayedScrollToTable = new ScrollToTableRunnable(sTableID);
                // The scroll is delayed by 200 ms, presumably so that the layout is ready first.
                new Handler().postDelayed(delayedScrollToTable, 200);
                int readIndex;
                // Moves the current sentence to the first read entry whose second field equals the
                // table ID. If no entry matches, m_iCurSentIndex stays as it was.
                for (readIndex = 0; readIndex < arrayReadIndex.size(); readIndex++)
                {
                    String[] listItem = OtekLib.OtekStringSplit(arrayReadIndex.get(readIndex), "^^");
                    if (listItem.length > 1)
                    {
                        if (listItem[1].equals(sTableID))
                        {
                            m_iCurSentIndex = readIndex;
                            break;
                        }
                    }
                }

                highlightSentence(sIndicatorID);

            } else if (m_iLastScrollPosition > 0) {
                ss = String.format("javascript:window.scrollTo(0.0, %d.0);", m_iLastScrollPosition);
                // The saved position is consumed here, so only the next load restores it.
                m_iLastScrollPosition = 0;
                webView.loadUrl(ss);
            }
            else {
                ss = String.format("javascript:window.scrollTo(0.0, %d.0);", 0);
                webView.loadUrl(ss);
            }

            // The loading overlay is hidden on every finished load, including the jump and
            // scroll-to-top paths.
            layoutLoadingPanel.setVisibility(View.GONE);
        }
    };


    /**
     * Drives the automatic reading chain. In normal mode, m_nNextReadIndex == -1 means a single
     * read rather than read-all. Each sentence repeats Utilities.m_iWordSentReadingTimes times.
     * The whole list then repeats Utilities.m_iUnitReadingTimes times, or forever while looping.
     * After that it moves to the next view, restarts the lesson, or goes to the next lesson. Any
     * branch that schedules more audio clears bJobDone, so audio is stopped only when the chain
     * ends.
     */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer m) {

            Boolean bJobDone = true;

            if (shadowingModeView.getVisibility() == View.INVISIBLE) {
                if (m_nNextReadIndex != -1) {
                    m_iWordSentReadingTimes = m_iWordSentReadingTimes + 1;

                    // The counter is incremented before the comparison. With a setting of 3, the
                    // same sentence is replayed after its 1st and 2nd finishes, and the chain
                    // advances after the 3rd.
                    if (m_iWordSentReadingTimes < Utilities.m_iWordSentReadingTimes) {
                        // Any pending read is cancelled before a new one is posted, so two
                        // completions can never queue two plays.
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

                            // The voice file is given the same delay that is used to post
                            // delayedRead. delayedRead then starts playback.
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

                            // Loop mode restarts at the first sentence and ignores the unit repeat
                            // count. It adds 500 ms to the usual pause before the restart.
                            if (m_bPlayLoop)     //finish reading words, then restart reading again
                            {
                                webView.loadUrl("javascript:window.scrollTo(0.0, 0.0)");
                                m_nNextReadIndex = 0;
                                // This assumes arrayReadIndex is not empty. Reaching here with
                                // m_nNextReadIndex past the end of an empty list throws
                                // IndexOutOfBoundsException.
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
                                m_iUnitReadintTimes = 0;
                                stopAllAudioActions(true);

                                // Lesson types 0 to 3 advance to the next view in the same order
                                // that a forward swipe uses, then start read-all again after a
                                // delay. Type 4 is the last view.
                                if (m_iCurLessonType < 4)     //read another group
                                {
                                    switch (m_iCurLessonType)
                                    {
                                        case 0:
                                            doClickWordView();
                                            break;

                                        case 1:
                                            // A visible special-spelling button puts that view
                                            // between the word view and the sentence view.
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
                                        // A return of 0 is treated as having moved to another
                                        // lesson. Any other value ends the chain with audio
                                        // stopped.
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
                stopAllShadowAudioActions();

                // In shadow mode each finish moves to the next step chosen by m_iShadowModeStatus:
                // status 2 records, status 5 plays back the recording, and status 4 plays the
                // original. Any other status, including 0 after a manual stop, ends the sequence.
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


    private View.OnClickListener clickPlaySpeed =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Playback-rate change is offered only on API 24 and above, presumably because
            // MediaPlayer.setPlaybackParams first appears there. Older devices only see a toast.
            if (Build.VERSION.SDK_INT < 24) {
                Toast t = Toast.makeText(saveActivity, R.string.CannotSetRateKey, Toast.LENGTH_SHORT);
                t.show();
            } else {
                if (mDelayedClosePanelHandler != null) {
                    mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                    mDelayedClosePanelHandler = null;
                }

                int iNewPlaySpeed;

                // Cycles the speed index 0, 1, 2, 3, 4 and back to 0. Any value other than 0, 2, 3
                // or 4, including 1, becomes 2.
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

                Utilities myUtilities = new Utilities();
                float playSpeed = myUtilities.getReadSpeedFactor(iNewPlaySpeed);
                Utilities.setRate(playSpeed);

                // The choice is saved so that it persists. apply() writes in the background.
                SharedPreferences.Editor settings = saveActivity.getSharedPreferences("AppPrefsFile", 0).edit();
                settings.putInt("PlaySoundSpeed", iNewPlaySpeed);
                settings.apply();

                if (mDelayedClosePanelHandler != null) {
                    mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                    mDelayedClosePanelHandler = null;
                }
                // Each tap on the panel restarts the 4-second auto-close timer, so the panel stays
                // open while the user keeps tapping.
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


    private View.OnClickListener clickDisplayMode =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopNormalAndShadowAudioFunction();

            if (mDelayedClosePanelHandler != null) {
                mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                mDelayedClosePanelHandler = null;
            }

            // The display mode toggles between 1 and 2. Any other value becomes 2.
            if (m_iDisplayMode == 2)
                m_iDisplayMode = 1;
            else
                m_iDisplayMode = 2;

            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
            settings.putInt("DisplayMode", m_iDisplayMode);
            settings.apply();

            setDisplayModeButtonImage(m_iDisplayMode);

            // The loading panel is shown before the reload. onPageFinished hides it again.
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


    private View.OnClickListener clickFontSize =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mDelayedClosePanelHandler != null) {
                mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                mDelayedClosePanelHandler = null;
            }

            int iNewFontSize;

            // Cycles the font size 0, 1, 2 and back to 0. Any unknown value becomes 1.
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


    private View.OnClickListener clickSetting =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (m_bDeleteMode)
                doClickDelete();

            // The language is saved before the settings dialog opens, so the result can tell
            // whether it changed.
            m_iTransLanguage = Utilities.m_iTransLanguage;

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            SettingFragmentTablet newFragment = SettingFragmentTablet.newInstance();
            Bundle bundle = new Bundle();

            ResultReceiver receiver = new ResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    // Result 1 means settings changed. A language change rebuilds the lesson list
                    // and reloads the current lesson. Any other change only re-renders the page
                    // for the current orientation.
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


    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow >= 0)
            {
                int   iScrollToRowIndex = m_iCurSelectedRow;
                // Scrolls to the row above the selected one, so the selection is not pinned to the
                // top edge. Row 0 stays at 0.
                if (m_iCurSelectedRow > 0)
                    iScrollToRowIndex = m_iCurSelectedRow - 1;

                lessonListView.setSelection(iScrollToRowIndex);
            }
        }
    };

    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow >= 0)
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
        }
    };


    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

            // Negative ids are header rows and are ignored. In the free version, a course that the
            // alert reports as unavailable leaves the selection unchanged.
            if ((arg3 >= 0) && (!Utilities.m_bIsFullVersion) && (showAlertIfUnavailableCourse(-1, arg2)))
            {
                //unavailable course: the current selection is kept
            }
            else {
                arg1.setSelected(true);

                if (arg3 >= 0) {
                    m_iCurSelectedRow = arg2;
                    listItemAdapter.setSelectedPosition(arg2);

                    // The list row position is used directly as an index into m_arrayLesson. This
                    // assumes the rows line up one to one with lessons.
                    LessonData lessonData = m_arrayLesson.get(arg2);
                    loadKanaContent(lessonData.sID, 0);
                }
            }
        }
    };


    AdapterView.OnItemClickListener didSelectRowAtIndexPath_ExerciseIndex = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {

            // The free version allows only the first three exercise rows (0 to 2). Later rows
            // prompt for purchase.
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
                            // Result 1 means the test changed memorize status, so the list is
                            // rebuilt and the selection restored.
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
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow_ExerciseIndex);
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

    private View.OnClickListener clickReset =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String ss = getString(R.string.IfResetExericeDataKey);
            AlertDialog.Builder promptAsk = new AlertDialog.Builder(saveActivity, R.style.StackedAlertDialogStyle);
            promptAsk.setMessage(ss);

            final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {

                    UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
                    // Only runs after OK is pressed. Cancel does nothing.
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




    private View.OnClickListener clickBookmark =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);

            // Toggles the lesson's bookmark. The button image and m_bKanaInBookmark are updated to
            // match the stored state.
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


    private Runnable delayedRead = new Runnable() {
        @Override
        public void run() {

            // The handler reference is cleared first, so completion logic sees no pending read
            // while this one plays.
            if (mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }

            Utilities.setAudioCompletionListener(finishPlaying);
            Utilities.playAudio();
        }
    };


    private Runnable delayedReadAll = new Runnable() {
        @Override
        public void run() {

            doClickReadAll();
        }
    };

    private Runnable delayedEnterShadowMode = new Runnable() {
        @Override
        public void run() {

            doPlayOriginal(1);
        }
    };


    /**
     * Ticks once a second while a shadow step runs. It shows the step label with elapsed time. For
     * example 75 ticks displays "1:15". Types other than 1, 2 and 3 show the time with no label.
     * It reposts itself until it is removed elsewhere.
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

            // In background-play mode the loop setting is also pushed to the music service, if
            // that service exists.
            if (Utilities.m_bBackgroundPlay)
            {
                if (Utilities.playMusicService != null)
                    Utilities.playMusicService.setPlayLoop(m_bPlayLoop);
            }
        }
    };


    private View.OnClickListener clickReadPrev =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            stopAllAudioActions(true);

            // Prev and next are bounded to the list. The first and last sentences stay put, and an
            // empty list does nothing.
            if(arrayReadIndex.size() > 0)
            {
                if (m_iCurSentIndex > 0)
                    m_iCurSentIndex = m_iCurSentIndex - 1;

                doReadAll();
            }
        }
    };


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


    private View.OnClickListener clickChangeMode =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shadow mode records audio, so it needs RECORD_AUDIO. Without it, permission is
            // requested with code 222 and the mode does not change. The host activity handles the
            // result.
            int hasPermission = ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.RECORD_AUDIO);

            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                // When no rationale is due, an explanation dialog is shown before the request.
                // Otherwise the system prompt is requested directly.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity, Manifest.permission.RECORD_AUDIO))
                {
                    showMessageOKCancel(getString(R.string.NeedRecordAudioPermissionKey),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(saveActivity,
                                            new String[] {Manifest.permission.RECORD_AUDIO},
                                            222);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                } else {
                    ActivityCompat.requestPermissions(saveActivity,
                            new String[] {Manifest.permission.RECORD_AUDIO},
                            222);
                }

            } else {
                doChangeMode();
            }
        }
    };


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


    private View.OnClickListener clickPlayOriginal =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Tapping play-original while the original is already playing (type 1) acts as stop.
            // Setting the status to 0 first keeps the completion callback from chaining.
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


    private View.OnClickListener clickPlayRecorded =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same toggle rule as play-original, for recorded playback (type 2).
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

}
