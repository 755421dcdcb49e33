/*
 * Shows a narrow, left-aligned dialog listing either the lessons of one sound type or, when the
 * sound type is 0, the user's bookmarks. onAttach keeps the activity, onCreateView reads the
 * arguments and loads rows into m_arrayLesson, setListContent turns them into a
 * CategoryListAdapter, and a delayed runnable then highlights and scrolls to the current row.
 * Tapping an available row sends a Message (what 1, arg1 the position) to detailHandler and closes
 * the dialog. In bookmark mode the delete button toggles an edit mode, and onStop reports a
 * changed bookmark count through the ResultReceiver.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.Constants;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.BookmarkItem;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.list.CategoryListAdapter;
import com.selvilia.kkphonicslibrary.list.Item;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link DialogFragment} subclass. Use the {@link LessonListDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class LessonListDialogFragment extends DialogFragment implements View.OnClickListener  {

    TextView labelTitle;
    TextView labelEmptyBookmark;
    Button btnDelete;

    /**
     * Selects the data source: 0 loads bookmarks and enables the delete button, any other value
     * loads that sound type's lessons.
     */
    int m_iSoundType;
    ListView lessonListView = null;
    CategoryListAdapter listItemAdapter;
    int m_iShowLessonList = 0;
    int m_iGroupType = 0;
    /**
     * Row to highlight; shared by the delayed runnables, setListSelection, doClickDelete and the
     * bundle sent from onStop.
     */
    int m_iCurSelectedRow = 0;

    boolean m_bDeleteMode = false;
    /**
     * Set only when leaving delete mode finds a different bookmark count; onStop reports to the
     * receiver only when it is true.
     */
    boolean m_bListItemCountChanged = false;
    /**
     * Bookmark count recorded on entering delete mode, compared on leaving it.
     */
    int m_iBookmarkItemCountBeforeDelete;

    private Handler mDelayedSetSelection = null;
    Activity saveActivity = null;

    ArrayList<Item> items = new ArrayList<Item>();
    ArrayList<Item> headers = new ArrayList<Item>();
    List<LessonData> m_arrayLesson = new ArrayList<LessonData>();

    /**
     * Scrolls so the highlighted row is not at the very top; for row 5 it calls setSelection(4),
     * while row 0 stays at 0.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        public void run() {
            if(m_iCurSelectedRow >= 0) {
                int iScrollToRowIndex = m_iCurSelectedRow;      // display the highlighted row as the second row in tableview.
                if(m_iCurSelectedRow > 0)
                    iScrollToRowIndex = m_iCurSelectedRow-1;

                lessonListView.setSelection(iScrollToRowIndex);
            }
        }
    };

    /**
     * Highlights m_iCurSelectedRow after a delay, giving a scroll or first layout time to finish.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
            if(m_iCurSelectedRow >= 0)
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow); // display the highlighted row
        }
    };

    /**
     * Handles a row tap. Rows with a negative id are only marked selected and nothing else
     * happens.
     */
    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener()  {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean bIsNotFreeOrFullVersion = false;
            if(id >= 0)
            {
                // The full version allows every row; otherwise a locked row shows the purchase
                // prompt and the tap is ignored.
                if(Utilities.m_bIsFullVersion)
                    bIsNotFreeOrFullVersion = false;
                else
                    bIsNotFreeOrFullVersion = showAlertIfUnavailableCourse(-1, position);
            }

            if(!bIsNotFreeOrFullVersion) {
                view.setSelected(true);
                // Highlights the row, tells detailHandler which position was chosen, then closes
                // the dialog.
                if (id >= 0) {
                    listItemAdapter.setSelectedPosition((int)position); // display the highlighted row
                    Message m = new Message();
                    m.what = 1;
                    m.arg1 = position;
                    if (detailHandler != null)
                        detailHandler.sendMessage(m);
                    dismiss();
                }
            }
        }
    };

    LinearLayout layoutDialog;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    ResultReceiver resultReceiver;

    Handler detailHandler;

    /**
     * Factory method for this fragment class.
     */
    public static LessonListDialogFragment newInstance(int page, int iSelectedRow, Handler aHandler) {
        LessonListDialogFragment f = new LessonListDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        // The handler is kept on the instance, not in the arguments bundle. The bundle starts
        // empty, so onCreateView reads 0 for SoundType and SelectedRow and null for Receiver
        // unless a caller adds them.
        f.detailHandler = aHandler;

        return f;
    }

    public LessonListDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.lesson_list_dialog, container, false);

        // Pins the dialog to the left at 150 pixels wide. Clearing FLAG_DIM_BEHIND leaves the
        // screen undimmed. Clearing FLAG_NOT_TOUCH_MODAL keeps outside touches on the dialog, so
        // setCanceledOnTouchOutside can close it.
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();

        wmlp.gravity = Gravity.LEFT;
        wmlp.width = 150;
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getDialog().getWindow().setAttributes(wmlp);
        getDialog().setCanceledOnTouchOutside(true);

        // Missing keys give 0 from getInt and null from getParcelable, so an empty bundle means
        // bookmark mode, row 0 and no receiver.
        Bundle bundle = getArguments();
        if(bundle != null) {
            resultReceiver = (ResultReceiver)bundle.getParcelable("Receiver");
            m_iSoundType = bundle.getInt("SoundType");
            m_iCurSelectedRow = bundle.getInt("SelectedRow");
        }

        lessonListView = (ListView) v.findViewById(R.id.listContentTable);
        lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);

        layoutDialog = (LinearLayout)  v.findViewById(R.id.LessonListPanel);

        // Create content list of lesson list
        findViews(v);
        setListeners();

        if(m_iSoundType == 0)
            loadBookmarkContent();
        else {
            // Load lesson info from the database.
            DataAccess myDataAccess = new DataAccess(saveActivity);
            myDataAccess.readLessonTable(m_iSoundType, m_arrayLesson);

            // Numbers only rows of type 1, counting from 1 and skipping other types; for types
            // [0,1,1,0,1] the numbered rows get 1, 2 and 3.
            int iNumbering = 1;
            for(int i = 0; i < m_arrayLesson.size(); i++) {
                LessonData lessonData = m_arrayLesson.get(i);
                if(lessonData.iType == 1) {
                    lessonData.iNumbering = iNumbering;
                    iNumbering++;
                }
            }
        }

        setListContent(false);

        // Selection is posted 100 ms later so the list has time to lay out rows; setListSelection
        // then picks how to scroll.
        if(m_iCurSelectedRow>=0) {
            SetListSelectionRunnable delayedSetListSelection = new SetListSelectionRunnable(m_iCurSelectedRow);
            Handler handler = new Handler();
            handler.postDelayed(delayedSetListSelection, 100L);

        }

        if(m_iSoundType == 0) {
            labelTitle.setText(getString(R.string.PhonetInBookmarkKey));
        }
        else {
            // The delete button is only for bookmarks, so it is hidden for lesson lists.
            btnDelete.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the data access objects and the adapter built
        // there get a non-null activity.
        saveActivity = activity;
    }

    public void onStop() {

        // Only bookmark mode reports back. An open delete mode is closed first because
        // doClickDelete reloads the bookmarks and sets m_bListItemCountChanged, which the next
        // check reads.
        if(resultReceiver != null && m_iSoundType == 0) {
            if(m_bDeleteMode)
                doClickDelete();

            if(m_bListItemCountChanged) {
                Bundle bundle = new Bundle();
                bundle.putInt("SelectedRow", m_iCurSelectedRow);

                // Result code 1 with the reset row (0 after a count change) lets the receiver
                // refresh its bookmark view.
                resultReceiver.send(1, bundle);
            }
        }

        super.onStop();
    }

    private void findViews(View view) {
        labelTitle = (TextView)view.findViewById(R.id.labelTitle);
        labelEmptyBookmark  = (TextView)view.findViewById(R.id.labelEmptyBookmark);
        btnDelete = (Button)view.findViewById(R.id.btnDelete);
    }

    private View.OnClickListener clickDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickDelete();
        }
    };

    private void setListeners() {
        btnDelete.setOnClickListener(clickDelete);
    }

    public void onClick(View v)
    {
        switch(v.getId()) {
            default:
                break;
        }
    }

    private void setDialogSize() {
        // Only tablets are resized here; on other devices the width of 150 set in onCreateView
        // stays.
        if (Utilities.m_bIsPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            display.getMetrics(metrics);

            Point size = new Point();
            display.getSize(size);
            float density = saveActivity.getResources().getDisplayMetrics().density;
            // set the dialog size
            Window window = getDialog().getWindow();
            if (null != window) {
                // Height is the screen height in dp minus 40 dp. Width is the
                // LessonListDialogWidth dimension turned into dp plus a 10 dp margin; a 300 px
                // dimension at density 2 gives 150 dp, so OtekLib.convDpToPx receives 160.
                Point ptSize = OtekLib.getScreenSizeInDp(saveActivity);
                int iDisplayHeight = ptSize.y;
                int iActionBarHeight = 40;
                int margin = 10;

                iDisplayHeight -= iActionBarHeight;
                int iDialogWidthInPixel = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListDialogWidth);
                int width = (int)((float)iDialogWidthInPixel / density);

                window.setLayout(OtekLib.convDpToPx(saveActivity, width + margin), OtekLib.convDpToPx(saveActivity, iDisplayHeight));
            }
        }
    }

    /**
     * Sizing is applied on every resume, after the dialog window exists.
     */
    public void onResume() {
        super.onResume();

        setDialogSize();
    }

    /**
     * Replaces m_arrayLesson with one type-1 row per bookmark. The kana ID becomes the row ID and
     * the kana type its sound type, so every bookmark is numbered 1, 2, 3 in the order read.
     */
    private void loadBookmarkContent()
    {
        List<BookmarkItem> arrayBookmarkItem = new ArrayList<BookmarkItem>();

        UserDataAccess lib = new UserDataAccess(saveActivity);
        lib.readBookmarkItems(0, arrayBookmarkItem);

        m_arrayLesson.clear();

        int iNumbering = 1;
        for(int i = 0; i < arrayBookmarkItem.size(); i++) {
            BookmarkItem item = arrayBookmarkItem.get(i);
            String sPhonet = item.sKana;
            String sKanaID = item.sKanaID;
            int iSoundType = item.iKanaType;
            int iSubSoundType = item.iSubSoundType;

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

    /**
     * Indexes outside the loaded rows are ignored. The index becomes m_iCurSelectedRow, which is
     * what the delayed runnables read.
     */
    private void setListSelection(int iSelectedIndex) {
        if(iSelectedIndex < 0 || iSelectedIndex >= m_arrayLesson.size())
            return;

        int iFirstVisiblePostion = lessonListView.getFirstVisiblePosition();
        int iLastVisiblePosition = lessonListView.getLastVisiblePosition();
        m_iCurSelectedRow = iSelectedIndex;

        // A last visible position before the first means no rows are laid out yet, so both
        // scrolling and highlighting are deferred by the Constants delays.
        if(iLastVisiblePosition < iFirstVisiblePostion) {
            Handler handler = new Handler();
            handler.postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);
            Handler handler2 = new Handler();
            handler2.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTime);
        }
        else if(iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition) {
            // A row already on screen only needs its highlight.
            listItemAdapter.setSelectedPosition(iSelectedIndex); // display the highlighted row
        }
        else {
            // Selected item is out of table's visible rows, then scroll the table to the item first
            lessonListView.setSelection(iSelectedIndex);

            Handler handler = new Handler();
            // After jumping to an off-screen row, the highlight waits until the scroll has
            // settled.
            handler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
        }

    }

    /**
     * Carries the row index into a posted setListSelection call, since a Runnable takes no
     * arguments.
     */
    class SetListSelectionRunnable implements Runnable {
        private int iSelectedRow;

        public SetListSelectionRunnable(int iSelectedRow) {
            this.iSelectedRow = iSelectedRow;
        }

        public void run() {
            setListSelection(iSelectedRow);
        }
    }

    /**
     * Rebuilds the adapter from m_arrayLesson every time, so any earlier highlight is lost and
     * callers must select again. bDeleteMode is passed to the adapter for its row layout.
     */
    public void setListContent(boolean bDeleteMode)
    {
        try {
            OtekLib myLib = new OtekLib(saveActivity);

            ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
            for (int index = 0; index < m_arrayLesson.size(); index++) {
                LessonData lessonData = m_arrayLesson.get(index);

                Map<String, Object> item = new HashMap<String, Object>();
                String ss;
                if(lessonData.iType == 1) {
                    // Numbered rows display as "3. title"; other types show the bare title.
                    ss = String.format("%d. %s", lessonData.iNumbering, lessonData.sTitle);
                }
                else
                    ss = lessonData.sTitle;

                item.put("Title", ss);
                item.put("ID", lessonData.sID);
                listItems.add(item);
            }

            // Row width and height come from pixel dimensions converted to dp.
            float density = saveActivity.getResources().getDisplayMetrics().density;
            int iDialogWidthInPixel = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListDialogWidth);
            int iTableRowWidthDp = (int)((float)iDialogWidthInPixel / density);
            int m_iFontSize = Utilities.m_iFontSize;

            int iTableRowHeightInPixel = saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeght);
            int iTableRowHeightDp = (int)((float)iTableRowHeightInPixel / density);
            int iListRowLayout_ResourceId = R.layout.content_table_list_item;
            Point ptImgSize = myLib.getImageSize(saveActivity, R.drawable.lessontable_rowbkground);
            // Ratio of the background image's pixel height to the row height in dp; an 88 pixel
            // image on a 44 dp row gives 2.0.
            float imageScaleRatio = (float)ptImgSize.y/(float)iTableRowHeightDp;
            int iLeftIdent = 0;
            listItemAdapter = new CategoryListAdapter(saveActivity, listItems, iListRowLayout_ResourceId,
                    new String[]{"Title", "ID"},
                    new int[]{R.id.itemBtnDelete, R.id.labelSource}, iTableRowWidthDp, iTableRowHeightDp, R.drawable.lessontable_rowbkground, R.drawable.lessontable_rowbkground_selected, imageScaleRatio, iLeftIdent, false, bDeleteMode);

            // In the free version, rows from the index returned by Utilities onward are disabled.
            if(!Utilities.m_bIsFullVersion) {
                Utilities myUtilities = new Utilities();
                int iStartDisabledRowIndex = myUtilities.getStartDisabledCategoryIndexForFree(m_arrayLesson);
                listItemAdapter.setStartDisabledRow(iStartDisabledRowIndex);		// disable rows for free version
            }

            lessonListView.setAdapter(listItemAdapter);

            if(listItems.size() > 0) {
                lessonListView.setDividerHeight(0);	// hide divider line
            }

        } catch(Exception e) {
            // A failure while building the adapter is only logged; the empty-list label below is
            // still updated from m_arrayLesson.
            e.printStackTrace();
        }

        if(m_arrayLesson.size() > 0)
            labelEmptyBookmark.setVisibility(View.GONE);
        else
            labelEmptyBookmark.setVisibility(View.VISIBLE);
    }

    private void showBuyProVersionMessage()
    {
        String ss = saveActivity.getString(R.string.IfPurchaseNowKey);

        AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        promptAsk.setMessage(ss);
        promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                ((DataPassListener) saveActivity).passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
            }
        });

        // The negative button does nothing beyond closing the prompt.
        promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        });

        promptAsk.show();
    }

    /**
     * Returns true only in the free version for a row Utilities reports as unavailable, showing
     * the purchase prompt first. iSelectedRow must be a valid index into m_arrayLesson, or get
     * throws.
     */
    private Boolean showAlertIfUnavailableCourse(int iSelectedSection, int iSelectedRow)
    {
        Boolean bNotSupported = false;

        if(!Utilities.m_bIsFullVersion) {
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
     * Toggles bookmark delete mode.
     */
    private void doClickDelete() {
        if(m_bDeleteMode) {
            m_bDeleteMode = false;
            btnDelete.setText(getString(R.string.DeleteKey));
            // Leaving delete mode reloads the bookmarks from UserDataAccess. If the count differs
            // from the one recorded on entry, the change is flagged for onStop and the selection
            // goes back to row 0.
            loadBookmarkContent();
            if(m_arrayLesson.size() != m_iBookmarkItemCountBeforeDelete) {
                m_bListItemCountChanged = true;
                m_iCurSelectedRow = 0;
            }
        }
        else {
            m_bDeleteMode = true;
            btnDelete.setText(getString(R.string.DoneKey));
            // Entering delete mode records the count the reload will be compared with.
            m_iBookmarkItemCountBeforeDelete = m_arrayLesson.size();
        }

        // The adapter is rebuilt in either direction so rows switch layout. The highlight is
        // restored only outside delete mode and only when rows remain, because setListSelection
        // ignores indexes out of range.
        setListContent(m_bDeleteMode);

        if(!m_bDeleteMode && m_arrayLesson.size() > 0)
            setListSelection(m_iCurSelectedRow);
    }

}
