/*
 * Shows the user's bookmarked phonets in a list, reads them aloud one after another, opens a
 * practice dialog when a row is tapped, and in edit mode lets the user select and remove
 * bookmarks. loadBookmarkContent fills arrayBookmarkItem, and setListContent turns it into
 * listViewItems and a new SelectedAdapter2, so both lists share the same row indexes. Reading runs
 * either here, through readBookmarkItem, delayedRead and finishPlaying, or in the background music
 * service, which reports back through passData. m_nNextReadIndex is -1 whenever nothing is being
 * read here, and stopAudioFunction resets it. The last selected row and first visible row are
 * saved in the "AppPrefsFile" preferences and restored after a delay when the view is created.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.BookmarkItem;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.list.SelectedAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DataPassListener so the background service can report the row it is reading
 * (passData) and the end of playback.
 */
public class BookmarkFragment extends Fragment implements DataPassListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private final String kIndicatorColumnWidth = "8";
    private final String kBottomTemplateImageWidth = "40";
    private final int kMaxConversationPictureHeight = 130;
    private final int kSentenceCountToAddTopBottomLink = 15;

    ListView list_wordList;
    Button btnEdit;
    Button btnReadAll;
    Button btnPlayLoop;
    Button btnSelectAll;
    Button btnUnselect;
    Button btnRemove;
    Button btnCloseToolbar;
    TextView labelEmptyContent;
    RelativeLayout layoutActionToolbar;
    /**
     * When true, finishPlaying wraps back to row 0 instead of stopping, and the value is also
     * passed to the background service.
     */
    boolean m_bPlayLoop;
    boolean m_bReadingAll;
    LinearLayout layoutListView;

    /**
     * Screen width in dp, used as the row width and as the base for the text width in
     * setListContent.
     */
    int m_iMainLayoutWidth;

    /**
     * One map per bookmark, in the same order as arrayBookmarkItem; "selected" holds "0" or "1"
     * and is only toggled in edit mode.
     */
    ArrayList<Map<String, String>> listViewItems;
    SelectedAdapter2 listItemAdapter2;
    List<BookmarkItem> arrayBookmarkItem = new ArrayList<BookmarkItem>();
    RelativeLayout layoutNavigationBar;
    HorizontalScrollView scrollViewButton;
    /**
     * Context saved in onAttach; onCreateView and every handler use it for resources and
     * preferences.
     */
    Context saveActivity = null;
    int m_iWebContentHeight;

    int m_iCurMainCategory = 0;
    int m_iCurMainCatIndex = 0;
    int m_iCurLessonType = 0;
    int m_iCurSentIndex;
    /**
     * Row being read locally, or -1 when local reading is stopped; finishPlaying ends the chain
     * once this is negative.
     */
    int m_nNextReadIndex = -1;
    int m_iLastScrollPosition;
    int m_iCurSelectedRow;
    /**
     * Highlighted row, or -1 for none; the delayed runnables read it when they run, not when they
     * are posted.
     */
    int m_iSelectedRow = -1;
    boolean bInEditing = false;
    /**
     * Non-null only while a delayedRead is pending, so stopAudioFunction can cancel it.
     */
    private Handler mDelayedReadHandler = null;


    private String mParam1;
    private String mParam2;

    public BookmarkFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BookmarkFragment.
     */
    public static BookmarkFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments Bundle so they survive the fragment being
        // recreated; onCreate reads them back.
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so saveActivity is set by the time the view code uses
        // it.
        saveActivity = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);


        // The screen size is in dp, so m_iMainLayoutWidth below is also in dp.
        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        final float density = saveActivity.getResources().getDisplayMetrics().density;

        OtekLib OtekLib = null;
        int iBackgroundViewTopMargin = 0;

        OtekLib = new OtekLib(getActivity());
        Point mainLayoutSize = new Point();
        int width = screenSize.x;
        int height = screenSize.y;
        mainLayoutSize.x = width;
        // The height deducts the tab bar, the top margin (0 here) and the status bar.
        mainLayoutSize.y = height - Utilities.m_iTabHeightInDp - iBackgroundViewTopMargin - Utilities.m_iStatusBarInDp;

        LinearLayout layoutBackground = (LinearLayout )view.findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();

        m_iMainLayoutWidth = mainLayoutSize.x;

        // The views must be found before setListeners and loadBookmarkContent, because both
        // dereference them.
        findViews(view);
        setListeners();

        // Copies the background layout's width onto the navigation bar's params object.
        ViewGroup.LayoutParams params = layoutNavigationBar.getLayoutParams();
        params.width = framelp.width;

        loadBookmarkContent();

        // The Remove button starts with a count of zero, formatted as "<RemoveKey> (0)".
        String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
        btnRemove.setText(ss);

        SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);

        // A saved selection takes priority over a saved scroll position. The 500 ms delays let the
        // list lay out first, so setListSelection and the scroll see real visible positions.
        m_iSelectedRow = setting.getInt("LastBookmarkSelection", -1);
        if (m_iSelectedRow != -1){
            Handler selectHandler = new Handler();
            selectHandler.postDelayed(delayedSetListSelection, 500);
        }else if (arrayBookmarkItem.size() > 0){
            // Reaching this branch means no row was selected; -1 means onDestroy found the list
            // empty.
            int iLastFirstVisibleRow = setting.getInt("LastBookmarkFirstVisibleRow", -1);
            if (iLastFirstVisibleRow != -1){
                ScrollToItemRunnable delayedScrollToItem = new ScrollToItemRunnable(iLastFirstVisibleRow);
                Handler handler = new Handler();
                handler.postDelayed(delayedScrollToItem, 500);
            }
        }

        return view;
    }

    private void findViews(View view)
    {
        btnEdit = (Button)view.findViewById(R.id.btnEdit);
        btnReadAll = (Button)view.findViewById(R.id.btnReadAll);
        btnPlayLoop = (Button)view.findViewById(R.id.btnPlayLoop);
        btnSelectAll = (Button)view.findViewById(R.id.btnSelectAll);
        btnUnselect = (Button)view.findViewById(R.id.btnUnselect);
        btnRemove = (Button)view.findViewById(R.id.btnRemove);
        btnCloseToolbar = (Button)view.findViewById(R.id.btnCloseToolbar);
        labelEmptyContent = (TextView)view.findViewById(R.id.labelEmptyContent);
        list_wordList = (ListView)view.findViewById(R.id.myListView);
        layoutListView = (LinearLayout)view.findViewById(R.id.layoutListView);
        layoutNavigationBar = (RelativeLayout)view.findViewById(R.id.layoutNavigationBar);
        layoutActionToolbar = (RelativeLayout)view.findViewById(R.id.actionToolbar);
    }

    private void setListeners(){
        list_wordList.setOnItemClickListener(didSelectRowAtIndexPath);

        btnEdit.setOnClickListener(clickEdit);
        btnReadAll.setOnClickListener(clickReadAll);
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        btnCloseToolbar.setOnClickListener(clickCloseToolbar);
        btnSelectAll.setOnClickListener(clickSelectAll);
        btnUnselect.setOnClickListener(clickUnselect);
        btnRemove.setOnClickListener(clickRemove);
    }

    @Override
    public void onPause() {
        // Audio keeps going only when background play is enabled and the service is playing.
        // Otherwise local reading stops, and the false argument leaves the service alone.
        boolean bStopAudioAction = true;
        if (Utilities.m_bBackgroundPlay &&
                Utilities.playMusicService != null &&
                Utilities.playMusicService.isPlaying()) {
            bStopAudioAction = false;
        }
        if (bStopAudioAction) {
            stopAudioFunction(false);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Leaving edit mode first clears the row selections; switchEditMode also stops audio and
        // rebuilds the list.
        if (bInEditing == true) {
            switchEditMode();
        }

        // Unlike onPause, this also stops the background service.
        stopAudioFunction(true);

        // Saves the first visible row, or -1 for an empty list; onCreateView reads -1 as "no
        // scroll". commit writes synchronously.
        if (list_wordList != null){
            int iLastFirstVisibleRow = -1;
            if (arrayBookmarkItem.size() > 0) {
                iLastFirstVisibleRow = list_wordList.getFirstVisiblePosition();
            }
            SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
            SharedPreferences.Editor editor = setting.edit();
            editor.putInt("LastBookmarkFirstVisibleRow", iLastFirstVisibleRow);
            editor.commit();
        }

        super.onDestroy();
    }

    // Scrolls the list to the given row if it lies within the bookmark items.
    class ScrollToItemRunnable implements Runnable{
        private int iRowIndex;

        //Constructor
        public ScrollToItemRunnable(int iRowIndex){
            this.iRowIndex = iRowIndex;
        }
        @Override
        public void run() {
            // Only rows 1 through size-1 pass. Index 0, or an index beyond a list that has since
            // shrunk, does nothing.
            if (iRowIndex >0 && iRowIndex < arrayBookmarkItem.size()){
                list_wordList.setSelection(iRowIndex);
            }
        }
    }

    /**
     * Reads the bookmarked lessons of both courses and lists them.
     */
    private void loadBookmarkContent() {
        // The field list itself is passed to readBookmarkItems, and setListContent then rebuilds
        // the adapter from it.
        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        userDataAccess.readBookmarkItems(0, arrayBookmarkItem);
        setListContent();
    }

    private void setListSelection(int iSelectedIndex){
        // Out-of-range indexes, including -1, are ignored, so callers may pass unchecked values.
        if (iSelectedIndex < 0 || iSelectedIndex >= arrayBookmarkItem.size())
            return;

        int iFirstVisiblePostion = list_wordList.getFirstVisiblePosition();
        int iLastVisiblePosition = list_wordList.getLastVisiblePosition();
        m_iSelectedRow = iSelectedIndex;

        // Before layout a ListView has no children, so the last visible position (-1) falls below
        // the first (0). The scroll is then posted at 800 ms and the highlight at 1000 ms, so the
        // highlight lands after the scroll.
        if (iLastVisiblePosition < iFirstVisiblePostion){
            ScrollToItemRunnable delayedScrollToItem = new ScrollToItemRunnable(iSelectedIndex);
            Handler handler = new Handler();
            handler.postDelayed(delayedScrollToItem, 800);

            Handler selectHandler = new Handler();
            selectHandler.postDelayed(delayedSelectLesson, 1000);
        }else if (iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition){
            // In edit mode the adapter gets the two-argument form with true; in normal mode it
            // gets the single-argument form.
            if (bInEditing) {
                listItemAdapter2.setSelectedPosition(iSelectedIndex, true);
            }else {
                listItemAdapter2.setSelectedPosition(iSelectedIndex);
            }
        }else {
            // The row is off screen: scroll to it now, then highlight 200 ms later, once the new
            // rows exist.
            list_wordList.setSelection(iSelectedIndex);
            Handler selectHandler = new Handler();
            selectHandler.postDelayed(delayedSelectLesson, 200);
        }
    }

    private Runnable delayedSelectLesson = new Runnable(){
        @Override
        public void run(){
            // Skips the highlight if m_iSelectedRow was reset to -1 before this ran.
            if (m_iSelectedRow >= 0){
                listItemAdapter2.setSelectedPosition(m_iSelectedRow);
            }
        }
    };

    /**
     * Builds a new adapter for the current font size and mode: one row a bookmarked phonet, with
     * its course below it. In edit mode rows are selected for removal.
     */
    private void setListContent() {
        OtekLib myLib = new OtekLib(saveActivity);
        float density = saveActivity.getResources().getDisplayMetrics().density;
        int viewResId, iBackgroundImageResId, iBackgroundImageSelectedResId, iRowHeightResId;

        // Utilities.m_iFontSize 1 and 2 pick the bigger and biggest layouts; any other value picks
        // the normal size.
        switch (Utilities.m_iFontSize) {
            case 1:
                viewResId = R.layout.wordtranslist_item_bigger;
                iBackgroundImageResId = R.drawable.bookmark_rowbkground_bigger;
                iBackgroundImageSelectedResId = R.drawable.bookmark_rowbkground_selected_bigger;
                iRowHeightResId = R.dimen.BookmarkRowBkgroundHeightBigger;
                break;
            case 2:
                viewResId = R.layout.wordtranslist_item_biggest;
                iBackgroundImageResId = R.drawable.bookmark_rowbkground_biggest;
                iBackgroundImageSelectedResId = R.drawable.bookmark_rowbkground_selected_biggest;
                iRowHeightResId = R.dimen.BookmarkRowBkgroundHeightBiggest;
                break;
            default:
                viewResId = R.layout.wordtranslist_item;
                iBackgroundImageResId = R.drawable.bookmark_rowbkground;
                iBackgroundImageSelectedResId = R.drawable.bookmark_rowbkground_selected;
                iRowHeightResId = R.dimen.BookmarkRowBkgroundHeight;
                break;
        }
        // Converts the row-height dimension from pixels to dp; for example, 96 px at density 2.0
        // gives 48 dp.
        int iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(iRowHeightResId) / density);

        listViewItems = new ArrayList<Map<String, String>>();
        for (BookmarkItem item : arrayBookmarkItem) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("WordItem", item.sKana);
            // iKanaType 2 is labelled with the consonant course; every other value is labelled
            // with the vowel course.
            map.put("TransItem", saveActivity.getString(item.iKanaType == 2 ? R.string.ConsonantCourseKey : R.string.VowelCourseKey));
            // Every rebuild starts all rows unselected, so rebuilding the list drops any edit-mode
            // selections.
            map.put("selected", "0");
            listViewItems.add(map);
        }

        Point imageSize = myLib.getImageSize(saveActivity, iBackgroundImageResId);
        // Ratio of the background image height to the row height in dp; for example, an image 120
        // high in a 60 dp row gives 2.0.
        float imageScaleRatio = ((float)imageSize.y) / iTableRowHeightDp;
        // bInEditing is fixed when the adapter is built, so switching modes requires a new
        // adapter. The text width is the main width minus 12 and 40.
        listItemAdapter2 = new SelectedAdapter2(saveActivity, listViewItems, viewResId, new String[]{"WordItem", "TransItem"},
                new int[]{R.id.WordItem, R.id.TransItem, R.id.list_item_entry_image}, m_iMainLayoutWidth, iTableRowHeightDp,
                m_iMainLayoutWidth - 12 - 40, iBackgroundImageResId, iBackgroundImageSelectedResId, imageScaleRatio, bInEditing, 0);
        list_wordList.setAdapter(listItemAdapter2);

        // With no bookmarks the list is made INVISIBLE, not GONE, and the empty label is shown
        // instead.
        if (arrayBookmarkItem.size() > 0) {
            labelEmptyContent.setVisibility(View.GONE);
            list_wordList.setVisibility(View.VISIBLE);
        } else {
            labelEmptyContent.setVisibility(View.VISIBLE);
            list_wordList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A tap opens the phonet's practice in bookmark mode, which moves through the bookmarked
     * lessons; in edit mode it selects the row for removal or clears it.
     */
    private  AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3)
        {
            // In normal mode, a tap stops all audio, highlights and saves the row, then opens the
            // practice dialog.
            if (!bInEditing) {
                stopAudioFunction(true);
                m_iSelectedRow = index;
                listItemAdapter2.setSelectedPosition(index);
                SharedPreferences.Editor editor = saveActivity.getSharedPreferences("AppPrefsFile", 0).edit();
                editor.putInt("LastBookmarkSelection", index);
                editor.commit();

                // Joins every bookmarked ID in list order with ";;"; for example, IDs A, B, C
                // become "A;;B;;C".
                String sAllLessons = "";
                for (BookmarkItem item : arrayBookmarkItem) {
                    if (sAllLessons.length() > 0)
                        sAllLessons += ";;";
                    sAllLessons += item.sKanaID;
                }
                BookmarkItem bookmarkItem = arrayBookmarkItem.get(index);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                PhonetPracticeDialogFragment newFragment = PhonetPracticeDialogFragment.newInstance();
                Bundle bData = new Bundle();
                bData.putString("PhonetID", bookmarkItem.sKanaID);
                bData.putInt("SoundType", bookmarkItem.iKanaType);
                bData.putBoolean("InBookmarkMode", true);
                bData.putString("AllLessons", sAllLessons);
                // The practice reports the lesson it shows when it stops; a bookmark removed there
                // leaves the list, which is read again.
                bData.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Only result code 1 triggers a reload. The reported phonet is reselected
                        // if it is still bookmarked; otherwise nothing is highlighted.
                        if (resultCode == 1 && list_wordList != null) {
                            loadBookmarkContent();
                            String sPhonetID = resultData.getString("PhonetID");
                            for (int i = 0; i < arrayBookmarkItem.size(); i++) {
                                if (arrayBookmarkItem.get(i).sKanaID.equals(sPhonetID))
                                    setListSelection(i);
                            }
                        }
                    }
                });
                newFragment.setArguments(bData);
                newFragment.show(ft, "dialog");
            }
            else {
                // Flips the row's flag between "0" and "1", then tells the adapter the new state
                // and refreshes the Remove count.
                listViewItems.get(index).put("selected", listViewItems.get(index).get("selected").equals("0") ? "1" : "0");
                listItemAdapter2.setSelectedPosition(index, listViewItems.get(index).get("selected").equals("1"));
                showSelectedCount();
            }
        }
    };

    /** Shows how many rows Remove would take away; Remove works only when some are selected. */
    private void showSelectedCount() {
        // Counts the rows whose "selected" flag is "1", the same rows clickRemove deletes.
        int iTotalSelected = 0;
        for (Map<String, String> map : listViewItems) {
            if (map.get("selected").equals("1"))
                iTotalSelected++;
        }
        String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), iTotalSelected);
        btnRemove.setText(ss);
        btnRemove.setEnabled(iTotalSelected > 0);
    }

    /** Writes the phonet's clip to the audio file and loads it into the player. */
    private String readAndSetVoiceFile(String sVoiceID){
        DataAccess dataAccess = new DataAccess(saveActivity);
        String sSaveFileName = "word_audio_file.mp3";
        // A result of 0 from getVoiceData selects the .aac name; any other result keeps the .mp3
        // name.
        if (dataAccess.getVoiceData(sVoiceID, "word_audio_file.aac", "word_audio_file.mp3") == 0)
            sSaveFileName = "word_audio_file.aac";
        Utilities.setVoiceFile(saveActivity, sSaveFileName, true);
        return Utilities.FILE_PATH + sSaveFileName;
    }

    /** Reads the next bookmarked phonet after the read-all delay; the list starts over while looping. */
    private MediaPlayer.OnCompletionListener finishPlaying = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer arg0) {
            // A negative index means reading was stopped, so a completion from any other play does
            // not start a chain.
            if (m_nNextReadIndex < 0)
                return;
            // With 3 bookmarks, finishing row 2 gives 3. Without looping that stops the reading;
            // with looping it restarts at row 0.
            m_nNextReadIndex++;
            if (m_nNextReadIndex >= arrayBookmarkItem.size()) {
                if (!m_bPlayLoop) {
                    stopAudioFunction(false);
                    return;
                }
                m_nNextReadIndex = 0;
            }
            readBookmarkItem(m_nNextReadIndex, Utilities.m_readAllTimeDelay);
        }
    };

    /**
     * Highlights the row and prepares its clip right away, but playback starts only after
     * timeDelay, through delayedRead.
     */
    private void readBookmarkItem(int iRow, long timeDelay) {
        setListSelection(iRow);
        readAndSetVoiceFile(arrayBookmarkItem.get(iRow).sKanaID);
        mDelayedReadHandler = new Handler();
        mDelayedReadHandler.postDelayed(delayedRead, timeDelay);
    }

    private void stopAudioFunction(boolean bAlsoStopBackgroundAudio){
        // Returns early while detached, which also leaves m_nNextReadIndex and the button icon
        // untouched.
        if (getActivity() == null || getActivity().getWindow() == null) {
            return;
        }

        if (mDelayedReadHandler != null) {
            mDelayedReadHandler.removeCallbacks(delayedRead);
            mDelayedReadHandler = null;
        }

        if (bAlsoStopBackgroundAudio) {
            if (Utilities.playMusicService != null) {
                Utilities.playMusicService.stopAllAudioActions();
            }
        }

        Utilities.stopAudio();
        // Setting -1 stops finishPlaying from advancing and lets doClickReadAll start fresh on its
        // next press.
        m_nNextReadIndex = -1;
        if (btnReadAll != null) {
            btnReadAll.setBackground(ContextCompat.getDrawable(saveActivity, R.drawable.bookmark_read_all));
        }
        // Clears the keep-screen-on flag that doClickReadAll set.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private Runnable delayedSetListSelection = new Runnable(){
        @Override
        public void run() {
            // Runs 500 ms after onCreateView with the selection restored from preferences.
            setListSelection(m_iSelectedRow);
        }
    };

    private View.OnClickListener clickReadAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickReadAll();
        }
    };

    /**
     * Reads every bookmarked phonet in turn from the selected row, in the background service when
     * background play is on; a second press stops.
     */
    private void doClickReadAll(){
        // A press during local reading or background playback acts as a stop button.
        boolean bPlayingInBackground = Utilities.playMusicService != null && Utilities.playMusicService.isPlaying();
        if (m_nNextReadIndex >= 0 || bPlayingInBackground) {
            stopAudioFunction(true);
            return;
        }
        if (arrayBookmarkItem.size() <= 0)
            return;

        // Reading starts at the selected row if it is valid, otherwise at row 0.
        m_nNextReadIndex = (m_iSelectedRow >= 0 && m_iSelectedRow < arrayBookmarkItem.size()) ? m_iSelectedRow : 0;
        btnReadAll.setBackground(ContextCompat.getDrawable(saveActivity, R.drawable.normal_stop_ipad));
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Utilities.m_bBackgroundPlay && Utilities.playMusicService != null) {
            // Each entry is "voice^^indicator^^table"; the row stands as the table, which the
            // service hands back in HighlighAndScrollToTable.
            ArrayList<String> arrayReadList = new ArrayList<String>();
            for (int i = 0; i < arrayBookmarkItem.size(); i++)
                arrayReadList.add(String.format("%s^^^^%d", arrayBookmarkItem.get(i).sKanaID, i));
            // Passes the start index, the loop flag and this fragment as listener; the fragment
            // then receives passData callbacks.
            Utilities.playMusicService.setArrayList(arrayReadList, 0, m_nNextReadIndex, m_bPlayLoop, this);
            // Local reading is not used here; passData sets the index again from the service's
            // ReadIndex.
            m_nNextReadIndex = -1;
        }
        else
            readBookmarkItem(m_nNextReadIndex, 500);
    }

    private Runnable delayedRead = new Runnable(){
        @Override
        public void run(){
            // Clears the handler reference first, because the wait is over and there is nothing
            // left for stopAudioFunction to cancel.
            if (mDelayedReadHandler != null) {
                mDelayedReadHandler.removeCallbacks(delayedRead);
                mDelayedReadHandler = null;
            }
            // The completion listener is set before playback so finishPlaying can move to the next
            // row.
            Utilities.setAudioCompletionListener(finishPlaying);
            Utilities.playAudio();
        }
    };

    private View.OnClickListener clickEdit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchEditMode();
        }
    };

    private View.OnClickListener clickPlayLoop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the loop flag and swaps the button image to match.
            if (m_bPlayLoop){
                btnPlayLoop.setBackground(ContextCompat.getDrawable
                        (saveActivity, R.drawable.bookmark_unloop_status));
                m_bPlayLoop = false;
            }else{
                m_bPlayLoop = true;
                btnPlayLoop.setBackground(ContextCompat.getDrawable
                        (saveActivity, R.drawable.bookmark_loop_status));
            }

            // Updating the service lets a loop change apply while background playback is already
            // running.
            if( Utilities.m_bBackgroundPlay && Utilities.playMusicService != null){
                Utilities.playMusicService.setPlayLoop(m_bPlayLoop);
            }
        }
    };

    private View.OnClickListener clickCloseToolbar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchEditMode();
        }
    };

    private View.OnClickListener clickSelectAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks every map "1" and passes the same all-ones array to the adapter, keeping the
            // data and the display in step.
            int[] arraySelection = new int[listViewItems.size()];
            for (int i = 0; i < listViewItems.size(); i++) {
                listViewItems.get(i).put("selected", "1");
                arraySelection[i] = 1;
            }
            listItemAdapter2.setSelections(arraySelection);
            showSelectedCount();
        }
    };

    private View.OnClickListener clickUnselect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the flags and the adapter's selection, then shows a zero count and disables
            // Remove.
            clearSelection();
            String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
            btnRemove.setText(ss);
            btnRemove.setEnabled(false);
        }
    };

    /**
     * Removes the selected bookmarks; with none left the list leaves edit mode.
     */
    private View.OnClickListener clickRemove = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            // Row i of listViewItems corresponds to arrayBookmarkItem[i], because both are built
            // in the same order. All deletions happen before the reload, so the indexes stay valid
            // throughout the loop.
            for (int i = 0; i < listViewItems.size(); i++) {
                if (listViewItems.get(i).get("selected").equals("1"))
                    userDataAccess.removeItemFromBookmark(arrayBookmarkItem.get(i).sKanaID);
            }
            // The reload rebuilds every row as unselected, so the count below shows 0 and Remove
            // becomes disabled.
            loadBookmarkContent();
            showSelectedCount();
            // Once no bookmarks remain, the list leaves edit mode.
            if (arrayBookmarkItem.size() <= 0)
                switchEditMode();
        }
    };

    private void clearSelection(){
        // Null until setListContent has run at least once.
        if (listViewItems == null)
            return;
        for (Map<String, String> map : listViewItems)
            map.put("selected", "0");
        listItemAdapter2.clearSelection();
    }

    private void SetNormalState(){
        clearSelection();
        layoutActionToolbar.setVisibility(View.GONE);
        // Back to single choice; the adapter only shows the highlighted row.
        list_wordList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        bInEditing = false;
        btnRemove.setText(String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0));
        btnEdit.setText(R.string.EditKey);
    }

    private void SetEditState(){
        layoutActionToolbar.setVisibility(View.VISIBLE);
        // Multiple choice lets several rows be marked for removal at once.
        list_wordList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        bInEditing = true;
        btnEdit.setText(saveActivity.getResources().getString(R.string.DoneKey));
    }

    private void switchEditMode(){
        // Stops all audio, background included, and notes the scroll position so it can be
        // restored after the rebuild.
        stopAudioFunction(true);

        int iFirstVisiblePosition = list_wordList.getFirstVisiblePosition();

        // Leaving edit mode also drops the normal-mode highlight; entering it clears old flags
        // first.
        if (bInEditing) {
            m_iSelectedRow = -1;
            listItemAdapter2.setSelectedPosition(-1);
            SetNormalState();
        }else{
            clearSelection();
            SetEditState();
        }
        // A new adapter is needed because the edit flag is passed to its constructor.
        setListContent();
        list_wordList.setSelection(iFirstVisiblePosition);
    }

    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
        // The service reports the row it is reading. ReadIndex is stored so the Read All button
        // acts as a stop button.
        if (action.equals("HighlighAndScrollToTable")){
            String sWordID = bundle.getString("WordID");
            String sTableID = bundle.getString("TableID");
            m_nNextReadIndex = bundle.getInt("ReadIndex");

            if (data.length() > 0){
            }

            if (sWordID.length() > 0){
            }

            // TableID holds the row index that doClickReadAll encoded; the row is highlighted and
            // saved as the last selection.
            if (sTableID.length() > 0){
                int iSelectedRow = Integer.parseInt(sTableID);
                setListSelection(iSelectedRow);
                SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
                SharedPreferences.Editor editor = setting.edit();
                editor.putInt("LastBookmarkSelection", iSelectedRow);
                editor.commit();
            }
        }
        // When the service finishes, all audio is stopped and the Read All button icon is reset.
        if (action.equals("OnCompletionListener")){
            stopAudioFunction(true);
        }
    }
}
