/*
 * Shows the user's bookmarks for one sound type in a list, returns the chosen bookmark's id to the
 * caller and toggles a delete mode. onAttach keeps the activity as the context that later steps
 * use. onCreateView reads "SoundType" and "Receiver" from the arguments, wires the views, loads
 * bookmarks into m_arrayLesson and builds the adapter from that list, so list positions and
 * m_arrayLesson indexes match. Row highlighting and exit run through Handler-posted runnables that
 * read the shared m_iCurSelectedRow. When Utilities.m_bIsPad is true the window is sized in
 * onResume and on configuration change; otherwise onCreate applies a full-screen theme.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.BookmarkItem;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.list.CategoryListAdapter;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkDialogFragment extends DialogFragment {

    private final String kIndicatorColumnWidth = "8";
    private final String kBottomTemplateImageWidth = "40";
    private final int kMaxConversationPictureHeight = 130;
    private final int kSentenceCountToAddTopBottomLink = 15;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private Button btnCancel;
    private Button btnDelete;
    private ListView listView;
    private TextView labelEmptyContent;
    /**
     * Set from the "SoundType" argument; stays 0 when no arguments were given, and is the key
     * passed to readBookmarkItems.
     */
    private int m_iSoundType;

    ArrayList<Map<String, String>> listViewItems;
    /**
     * One entry per bookmark in display order; an item-click position is used directly as an index
     * into it.
     */
    List<LessonData> m_arrayLesson = new ArrayList<>();
    private Integer m_iTableViewWidth;
    private Integer m_ScreenHeight;
    /**
     * Assigned in onAttach, which runs before onCreate and onCreateView, so every later use of it
     * as a Context sees the attached activity.
     */
    Context saveActivity = null;
    private CategoryListAdapter listItemAdapter = null;
    /**
     * -1 means no selection; both delayed runnables do nothing while it is negative and read it
     * only when they run, so the latest selection wins.
     */
    private int m_iCurSelectedRow = -1;
    private Boolean bDeleteMode = false;
    private Handler mDelayedReadHandler = null;
    /**
     * Stays null when there are no arguments, in which case picking a row just closes the dialog
     * without reporting anything.
     */
    ResultReceiver resultReceiver;

    public static BookmarkDialogFragment newInstance() {
        BookmarkDialogFragment f = new BookmarkDialogFragment();
        return f;
    }

    public BookmarkDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.bookmark_dialog, container, false);

        // Window features must be requested before content is set, and the dialog's content is
        // only set after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // setStatusBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

        m_iTableViewWidth = screenSize.x;
        m_ScreenHeight = screenSize.y;

        OtekLib myLib = new OtekLib(getActivity());
        Point mainLayoutSize = new Point();
        mainLayoutSize.x = screenSize.x;
        mainLayoutSize.y = screenSize.y;
        LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.layoutBackground);

        // Arguments are optional; each value keeps its default when the bundle is absent.
        Bundle bundle = this.getArguments();
        if (null != bundle) {
            m_iSoundType = bundle.getInt("SoundType");
            resultReceiver = (ResultReceiver) bundle.getParcelable("Receiver");
        }

        // Order matters: the listeners and SetListContent use the views found here, and
        // SetListContent reads m_arrayLesson, which loadBookmarkContent fills.
        findViews(v);
        setViewListeners();
        loadBookmarkContent();

        SetListContent(bDeleteMode);

        scrollToCurSelectedBookmark();

        return v;
    }

    private void scrollToCurSelectedBookmark() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones get a full-screen black theme; otherwise the default dialog style is kept and
        // setDialogSize gives it a fixed size.
        if(!Utilities.m_bIsPad) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
        }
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

    private void setDialogSize() {
        if (Utilities.m_bIsPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);

            Point size = new Point();
            display.getSize(size);

            Window window = getDialog().getWindow();
            if (window != null) {
                Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

                // leave a margin around the dialog, capped at 640dp
                int height = screenSize.y - 40;

                // For example, an 800dp-high screen gives 760, capped to 640; a 600dp screen gives
                // 560. The width is always 390dp.
                if (height > 640) {
                    height = 640;
                }

                window.setLayout(OtekLib.convDpToPx(saveActivity, 390.0f), OtekLib.convDpToPx(saveActivity, height));
                window.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window exists by onResume, so the size can be applied here and again after
        // each configuration change.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogSize();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void findViews(View v) {

        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnDelete = (Button) v.findViewById(R.id.btnDelete);
        listView = (ListView) v.findViewById(R.id.mylist);
        labelEmptyContent = (TextView) v.findViewById(R.id.labelEmptyContent);
    }

    private void setViewListeners() {

        btnCancel.setOnClickListener(clickCancel);

        btnDelete.setOnClickListener(clickDelete);

        listView.setOnItemClickListener(didSelectRowAtIndexPath);

    }


    /**
     * Clearing first lets this run again after delete mode without duplicating rows. Each bookmark
     * becomes a LessonData of type 1 with 1-based numbering, so three bookmarks are numbered 1, 2
     * and 3.
     */
    private void loadBookmarkContent() {
        List<BookmarkItem> arrayBookmarkItem = new ArrayList<>();
        UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
        userDataAccess.readBookmarkItems(m_iSoundType, arrayBookmarkItem);

        m_arrayLesson.clear();
        BookmarkItem bookmarkItem;
        int iNumbering=1;

        for (int i=0; i<arrayBookmarkItem.size();i++) {
            bookmarkItem = arrayBookmarkItem.get(i);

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
            lessonData.iNumbering = iNumbering++;

            m_arrayLesson.add(lessonData);
        }
    }

    /**
     * Builds a new adapter every call, so the current delete flag reaches the adapter only by
     * rebuilding. Each row map holds "Title" and "ID", bound to R.id.itemBtnDelete and
     * R.id.labelSource.
     */
    public void SetListContent(boolean bDeleteMode) {

        try {

            String ss;
            OtekLib myLib = new OtekLib(saveActivity);

            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

            ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

            for (int index = 0; index < m_arrayLesson.size(); index++) {
                LessonData lessonData = m_arrayLesson.get(index);

                Map<String, Object> item = new HashMap<String, Object>();
                if (lessonData.iType == 1) {
                    ss = String.format("%s", lessonData.sTitle);

                } else {
                    ss = lessonData.sTitle;
                }
                item.put("Title", ss);
                item.put("ID", lessonData.sID);

                listItems.add(item);
            }

            // The row width passed to the adapter is taken from the screen's dp height.
            int iTableRowWidthDp = screenSize.y;
            int iFirstTwoColumnWidth = iTableRowWidthDp + 0 - 40;
            int iLastColumnWidth = iTableRowWidthDp + 0;

            float density = saveActivity.getResources().getDisplayMetrics().density;

            int m_iFontSize = Utilities.m_iFontSize;

            // The dimension is read in pixels and divided by density to get dp; for example 96px
            // at density 2.0 gives 48dp.
            int iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeght)/density);

            int iListRowLayout_ResourceId;
            iListRowLayout_ResourceId = R.layout.content_table_list_item;

            Point imageSize = myLib.getImageSize(saveActivity, R.drawable.lessontable_rowbkground);

            // Ratio of the row background image height to the row height in dp; a 96-pixel-high
            // image with 48dp rows gives 2.0.
            float imageScaleRatio = (float)imageSize.y / iTableRowHeightDp;
            int iLeftIdent = 16;


            listItemAdapter = new CategoryListAdapter(saveActivity, listItems,
                    iListRowLayout_ResourceId,
                    new String[]{"Title", "ID"},
                    new int[]{R.id.itemBtnDelete,
                            R.id.labelSource}, iTableRowWidthDp, iTableRowHeightDp,
                    R.drawable.lessontable_rowbkground,
                    R.drawable.lessontable_rowbkground_selected, imageScaleRatio, iLeftIdent, true, bDeleteMode);

            listView.setAdapter(listItemAdapter);
            // Dividers are hidden only when there are rows; an empty list shows the empty-content
            // label instead.
            if(listItems.size()>0) {
                listView.setDividerHeight(0);
                labelEmptyContent.setVisibility(View.GONE);
            } else {
                labelEmptyContent.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles delete mode and swaps the button caption between the delete and done strings.
     * Leaving delete mode reloads bookmarks from storage before the list is rebuilt; entering it
     * only rebuilds with the new flag.
     */
    private Button.OnClickListener clickDelete = new Button.OnClickListener() {
        public void onClick(View v) {
            if (bDeleteMode) {
                bDeleteMode = false;
                btnDelete.setText(getString(R.string.DeleteKey));


                loadBookmarkContent();
            } else {
                bDeleteMode = true;
                btnDelete.setText(getString(R.string.DoneKey));
            }
            SetListContent(bDeleteMode);
        }
    };

    private Button.OnClickListener clickCancel = new Button.OnClickListener() {
        // Both modes close the dialog without sending a result.
        public void onClick(View v) {
            if(bDeleteMode) {
                getDialog().dismiss();
            } else {
                getDialog().dismiss();
            }
        }
    };

    private Runnable delayedScrollToItem = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0) {
                listView.setSelection(m_iCurSelectedRow);
            }
        }
    };

    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0) {
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
            }
        }
    };

    // Passes the chosen bookmark's kana id back to the caller and closes the dialog.
    class ExitDialogRunnable implements Runnable {

        private String sKanaID;

        public ExitDialogRunnable(String sKanaID) {
            this.sKanaID = sKanaID;
        }
        public void run() {
            // Runs 200 ms after the click, by which time the dialog may already have been
            // dismissed; in that case nothing is sent.
            if (getDialog() == null || !getDialog().isShowing()) {
                return;
            }
            if(resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("kanaid", sKanaID);
                // Result code 1 with the id under "kanaid" is what the receiver gets on a pick.
                resultReceiver.send(1, bundle);
            }
            getDialog().dismiss();
        }
    }

    private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // The row is highlighted first; outside delete mode the exit is posted 200 ms later,
            // so the highlight is drawn before the dialog closes. In delete mode a click only
            // highlights.
            setLessonListSelection(arg2);

            if(!bDeleteMode) {

                LessonData lessonData = m_arrayLesson.get(arg2);

                ExitDialogRunnable delayedExitDialog = new ExitDialogRunnable(lessonData.sID);
                Handler handler = new Handler();
                handler.postDelayed(delayedExitDialog, 200);
            }

        }
    };

    /**
     * Picks one of three ways to scroll to and highlight a row, depending on what the list
     * currently shows.
     */
    private void setLessonListSelection(int iSelectedIndex) {

        int iFirstVisiblePostion = listView.getFirstVisiblePosition();
        int iLastVisiblePosition = listView.getLastVisiblePosition();
        m_iCurSelectedRow = iSelectedIndex;
        // Last below first means the list has no laid-out children yet (first 0, last -1), so
        // scrolling waits 800 ms and highlighting 1000 ms for layout to finish.
        if (iLastVisiblePosition < iFirstVisiblePostion) {
            Handler handler = new Handler();
            handler.postDelayed(delayedScrollToItem, 800);

            Handler handler1 = new Handler();
            handler1.postDelayed(delayedSelectLesson, 1000);

        } else if (iSelectedIndex < iFirstVisiblePostion
                || iSelectedIndex > iLastVisiblePosition) {
            listView.setSelection(iSelectedIndex);

            Handler handler1 = new Handler();
            handler1.postDelayed(delayedSelectLesson, 200);
        } else {
            // An already-visible row is highlighted at once.
            listItemAdapter.setSelectedPosition(iSelectedIndex);
        }

    }


}
