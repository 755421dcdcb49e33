package com.selvilia.kkphonicslibrary.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.ads.InterstitialAd;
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
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment also receives data through the DataPassListener callbacks, so its state can change
 * from outside its own click handlers.
 */
public class ContentDetailTabletFragment extends Fragment implements DataPassListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RelativeLayout normalModeView;
    RelativeLayout shadowingModeView;
    RelativeLayout layoutMorePanel;
    FrameLayout layoutWebContent;
    RelativeLayout layoutLoadingPanel;
    LinearLayout layoutLessonContent;

    GestureWebView webView;

    Button btnSetting, btnLessonList, btnDisplayMode, btnMorePanelSwitch, btnChangeMode, btnChangeMode2;
    Button btnReadAll, btnReadPrev, btnReadNext, btnWordView, btnExplainView, btnSentenceView, btnSpecialSpellingView, btnRhymeView;
    Button btnBookmark, btnFontSize, btnRecord, btnDelete, btnPlayLoop, btnPlaySpeed, btnRecordPrev, btnRecordNext, btnRead, btnReset, btnPlayOriginal, btnPlayRecord;

    FrameLayout layoutAudioPanel;
    Button btnAudioPanelSwitch;


    DialogFragment newFragment;

    private String mParam1;
    private String mParam2;

    private InterstitialAd mInterstitialAd;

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
    /**
     * Until code assigns them, these start as Java defaults: false for booleans and 0 for ints. A
     * selected row or mode of 0 is therefore indistinguishable from "never set".
     */
    boolean m_bPlayLoop;
    boolean m_bReadingAll;
    int m_iBookmarkItemCountBeforeDelete;
    int m_iCurSelectedRow;
    int m_iCurSelectedRow_ExerciseIndex;
    int m_iLastScrollPosition;
    int m_iMainLayoutWidth;
    int m_iNormalModeReadAudioType;
    int m_iShadowModePlayAudioType;
    int m_iShadowModeStatus;
    int m_iSoundType;
    int m_iTransLanguage;
    int m_iWebContentHeight;
    LinearLayout panelMainCourseList;

    // layout constants, assigned when the fragment is constructed
    private final String kBottomTemplateImageWidth;
    /**
     * Every final field here must be assigned exactly once in each constructor, or the class will
     * not compile.
     */
    private final String kLeadPictureImageWidth;
    private final String kVocabularyPictureImageWidth;
    private final int kMaxConversationPictureHeight;
    private final int kWordCountToAddTopBottomLink;
    private final int kSentenceCountToAddTopBottomLink;
    /**
     * These finals have no private modifier, so other classes in the same package can read them.
     */
    final int kMinimumPromptLabelWidth;
    final String kIndicatorColumnWidth;
    final String kIndicatorColumnImageWidth;
    final String kWordIndicatorWidth;
    /**
     * Unlike the surrounding constants, the margins are not final. They can be reassigned after
     * construction, so they are not fixed for the fragment's lifetime.
     */
    int kWebContentLeftMargin;
    int kWebContentTopMargin;
    int kWebContentBottomMargin;

    /**
     * These collections are null until assigned, so guard any code that reads them before loading
     * finishes.
     */
    List<WordData> arrayVocabulary;
    List<WordData> arrayKeyTerm;
    List<DialogData> arrayDialog;
    List<ExpressionGroup> arrayExpressionGroup;
    ArrayList<Item> items;
    ArrayList<Item> headers;
    int m_iRecordTime;
    int m_iCurSentIndex;
    int m_iUpdateTimerType;
    /**
     * Each Handler is kept in its own field alongside a matching Runnable field below. Keeping
     * both references is what allows a pending post to be cancelled later by passing the same
     * Runnable object.
     */
    private Handler mDelayedReadHandler;
    private Handler mDelayedReadAllHandler;
    private Handler mDelayedEnterShadowModeHandler;
    private Handler mDelayedHidePromptHandler;
    private Handler updateTimerHandler;
    private Handler mDelayedClosePanelHandler;
    ArrayList<SubGroupMemorizeStatusData> m_arrayMemorizeStatus;
    ArrayList<TestIndexItem> arrayListItem;
    private TestIndexListAdapter listItemAdapter_ExerciseIndex;
    int m_iCurLessonType;
    int m_nNextReadIndex;
    int m_iDisplayMode;
    int m_iWordSentReadingTimes;
    int m_iUnitReadintTimes;
    boolean m_bKanaInBookmark;
    boolean m_bAudioPanelOpenned;
    boolean m_bDeleteMode;
    String m_sWebContentBody;
    String m_sCurReadVoiceID;
    List<String> arrayReadIndex;
    List<String> arrayKeyData;
    List<Integer> arrayBookmark;
    List<LessonData> m_arrayLesson;
    PhonetLesson m_phonetLesson;
    Activity saveActivity;
    boolean mbInterstitialAdJustClosed;
    /**
     * This annotation only silences the lint warning about a Handler that holds the enclosing
     * fragment. It does not change how long the fragment stays reachable while messages are
     * queued.
     */
    @SuppressLint("HandlerLeak")
    Handler swipeHandler;
    /**
     * Runnables and listeners are held in fields rather than created inline. This lets the same
     * instance be attached, posted or removed in more than one place.
     */
    private Runnable delayedUpdateWebContent;
    WebViewClient mWebClient;
    private MediaPlayer.OnCompletionListener finishPlaying;
    private View.OnClickListener clickPlaySpeed;
    private View.OnClickListener clickMorePanel;
    private View.OnClickListener clickAudioPanelSwitch;
    private Runnable delayedClosePanel;
    private View.OnClickListener clickDisplayMode;
    private View.OnClickListener clickFontSize;
    private View.OnClickListener clickSetting;
    private View.OnClickListener clickExplainView;
    private View.OnClickListener clickWordView;
    private View.OnClickListener clickSpecialSpellingView;
    private View.OnClickListener clickSentenceView;
    private View.OnClickListener clickRhymeView;
    private Runnable delayedScrollToItem;
    private Runnable delayedSelectLesson;
    AdapterView.OnItemClickListener didSelectRowAtIndexPath;
    AdapterView.OnItemClickListener didSelectRowAtIndexPath_ExerciseIndex;
    private Runnable delayedScrollToItem_ExerciseIndex;
    private Runnable delayedSelectLesson_ExerciseIndex;
    private View.OnClickListener clickDelete;
    private View.OnClickListener clickLessonList;
    private View.OnClickListener clickReset;
    private View.OnClickListener clickMorePanelSwitch;
    private View.OnClickListener clickBookmark;
    private View.OnClickListener clickReadAll;
    private Runnable delayedRead;
    private Runnable delayedReadAll;
    private Runnable delayedEnterShadowMode;
    private Runnable updateTimerThread;
    private Runnable delayedHidePrompt;
    private View.OnClickListener clickReadCurSentence;
    private View.OnClickListener clickPlayLoop;
    private View.OnClickListener clickReadPrev;
    private View.OnClickListener clickReadNext;
    private View.OnClickListener clickChangeMode;
    private View.OnClickListener clickChangeMode2;
    private View.OnClickListener clickPlayOriginal;
    private View.OnClickListener clickPlayRecorded;
    private View.OnClickListener clickRecordPrev;
    private View.OnClickListener clickRecordNext;
    private View.OnClickListener clickRecord;

}
