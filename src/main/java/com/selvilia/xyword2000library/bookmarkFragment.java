/*
 * Shows the words of the current bookmark as a list and lets the user open a word, sort the list,
 * start memorizing, testing or statistics dialogs, reset memorize status, manage bookmarks, and,
 * in edit mode, select and delete words. onCreateView sizes the background to the screen, wires
 * the buttons and loads the items into myBookmarkContent.arrayItem, which every handler reads and
 * changes. setListContent rebuilds listItemAdapter2 from that list each time the contents or the
 * mode change, and m_iSelectedRow carries the highlighted row across reloads and dialogs. onAttach
 * must run first, because saveActivity is used throughout, and allocateBuffers must run before
 * loadBookmarkContent fills the list.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.Bookmark;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.data.BookmarkItem;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.list.SelectedAdapter2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

public class bookmarkFragment extends Fragment implements View.OnClickListener, DataPassListener {

    /**
     * Maximum number of characters of the bookmark name kept in the title before showTitle cuts it
     * and appends "...".
     */
    final int kBookmarkNameDisplayLen = 15;

    Button btnEdit;
    Button btnChangeOrderMode;
    Button btnMemorize;
    Button btnReset;
    Button btnTest;
    Button btnStatistics;
    Button btnManage;
    Button btnCloseToolbar;

    Button btnSelectAll;
    Button btnUnselect;
    Button btnRemove;

    TextView labelTitle;
    TextView labelEmptyContent;
    ListView list_wordList;

    RelativeLayout layoutActionToolbar;

    ImageView leftBoundView;
    ImageView rightBoundView;
    HorizontalScrollView scrollViewControlButton;

    FragmentManager fragmentManager;
    FragmentTransaction transaction;


    /**
     * True while the list is in multi-select delete mode; it picks the row images, the list choice
     * mode and what a row tap does.
     */
    boolean bInEditing = false;
    /**
     * Mirrors myBookmarkContent.m_nOrderMode after a sort toggle; loadBookmarkContent and the
     * manage dialog's result set it back to 1.
     */
    int m_nOrderMode;
    private SelectedAdapter2 listItemAdapter2;

    /**
     * Index of the highlighted row in normal mode, or -1 when none; it is kept in range by the
     * checks in setListSelection and re-applied after reloads.
     */
    int m_iSelectedRow = -1;
    String m_sWKeyword = "";
    int m_iDataType = 0;

    /**
     * Width and height in dp; onCreateView caps the width at 400, and setListContent uses that
     * capped width for every row.
     */
    private Integer m_ScreenWidth;
    private Integer m_ScreenHeight;

    private Bookmark myBookmarkContent = null;

    /**
     * Set in onAttach and used instead of getActivity for resources, strings and data access, so
     * nothing here works before the fragment is attached.
     */
    Activity saveActivity = null;

    /**
     * Returns a new DontKnowDetailFragment with no arguments set.
     */
    static DontKnowDetailFragment newInstance() {
        DontKnowDetailFragment f = new DontKnowDetailFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bookmark_list, container, false);
        allocateBuffers();

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        m_ScreenWidth = screenSize.x;
        m_ScreenHeight = screenSize.y;

        // 设置LinearLayout的高度
        float density = saveActivity.getResources().getDisplayMetrics().density;
        // getDimensionPixelSize returns pixels, and dividing by density gives dp, the unit all
        // layout sums here use; for example 150 px at density 3.0 becomes 50 dp.
        int iBackgroundViewTopMargin = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / density);
        int iNavigationBarHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / density);

        OtekLib myLib = new OtekLib(getActivity());

        Point mainLayoutSize = new Point();

        mainLayoutSize.x = screenSize.x;
        // Space left for the main layout is the screen height minus the tab bar, top margin and
        // status bar; with a 731 dp screen, 56 dp tabs, 10 dp margin and 24 dp status bar this
        // gives 641 dp.
        mainLayoutSize.y = screenSize.y - XYWordUtilities.m_iTabHeightInDp -  iBackgroundViewTopMargin - XYWordUtilities.m_iStatusBarInDp;

        if( XYWordUtilities.m_bNaviBarIsAboveLayoutBackground )
            mainLayoutSize.y -= iNavigationBarHeight;

        // In the non-full version an ad banner takes room at the bottom, so its height is taken
        // off too, using the taller banner constant on screens wider than 400 dp.
        if( !XYWordUtilities.m_bIsFullVersion ) {
            if( screenSize.x > 400 )
                mainLayoutSize.y -= GlobalConstants.kAdBannerHeight_90;
            else
                mainLayoutSize.y -= GlobalConstants.kAdBannerHeight_50;
        }

        LinearLayout layoutBackground = (LinearLayout) v.findViewById(R.id.layoutBackground);

        LinearLayout.LayoutParams framelp=(LinearLayout.LayoutParams)layoutBackground.getLayoutParams();

        // On screens wider than 400 dp the content column is fixed at 400 dp, so on a 600 dp
        // tablet the width, m_ScreenWidth and the layout width used for images all become 400.
        if( screenSize.x > 400 ) {
            m_ScreenWidth = 400;
            framelp.width = OtekLib.convDpToPx(saveActivity, 400);
            mainLayoutSize.x = 400;
        }

        // A second ceiling built from the screen height minus status and tab bars, which also
        // drops the navigation bar unless the tablet flag says its height is included.
        int availableMainLayoutHeight = screenSize.y - XYWordUtilities.m_iStatusBarInDp - XYWordUtilities.m_iTabHeightInDp;

        if( !XYWordUtilities.m_bMaxTestMainLayoutHeightTabletIncludeNaviBar )
            availableMainLayoutHeight -= (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / density);

        if( mainLayoutSize.y > availableMainLayoutHeight )
            mainLayoutSize.y = availableMainLayoutHeight;

        // The height is also capped at kMaxLessonIndexBackgroundViewHeight, and only then is the
        // background's pixel height set explicitly.
        if( mainLayoutSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight ) {
            framelp.height= OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
            mainLayoutSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
        }

        layoutBackground.setLayoutParams(framelp);

        if( XYWordUtilities.m_bCustomizeMainBackgroundImage ) {

            int iResId =  R.drawable.lessonindex_bkground2;
            Point imageSize =  myLib.getImageSize(saveActivity, iResId);
            // The smaller of the two image-to-layout ratios is used, so the image is scaled by the
            // side that fits tighter; an 800x1200 image on a 400x500 layout gives 2.4 and 2.0, and
            // 2.0 is kept.
            float scaleRatio = ((float)imageSize.y) / mainLayoutSize.y;
            float scaleRatioWidth = ((float)imageSize.x) / mainLayoutSize.x;

            if( scaleRatio > scaleRatioWidth )
                scaleRatio = scaleRatioWidth;

            Drawable d = myLib.getTailoredDrawable(saveActivity, iResId, mainLayoutSize.x, mainLayoutSize.y, scaleRatio);

            layoutBackground.setBackground(d);

            if( XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage ) {
                RelativeLayout layoutLessonTitle = (RelativeLayout) v.findViewById(R.id.layoutLessonTitle);
                if( layoutLessonTitle != null ) {
                    iResId = R.drawable.lesson_title_bkground;

                    // The title background is built 24 dp narrower than the main layout and as
                    // tall as TitleBarHeight in dp, scaled by height only.
                    int width = mainLayoutSize.x - 20 - 4;
                    int height = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TitleBarHeight) / density);

                    imageSize =  myLib.getImageSize(saveActivity, iResId);
                    scaleRatio = ((float)imageSize.y) / height;

                    d = myLib.getTailoredDrawable(saveActivity, iResId, width, height, scaleRatio);
                    layoutLessonTitle.setBackground(d);
                }
            }

        }



        RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.layoutButtonBar);

        // This copy of the layout params is not applied to the bar; the bar only gets a new
        // background.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(relativeLayout.getLayoutParams());

        // Try to load the a bitmap as the background image of the ButtonBar


        Drawable d = myLib.getTailoredDrawable(saveActivity, R.drawable.dict_button_bar_bkground, m_ScreenWidth-20, 50, 2.0f);

        // The button bar image is built at m_ScreenWidth minus 20 dp by 50 dp with a fixed ratio
        // of 2.0; since the width was capped, the bar is at most 380 dp wide.
        relativeLayout.setBackground(d);

        labelTitle = (TextView) v.findViewById(R.id.txtTitle);
        labelEmptyContent = (TextView)v.findViewById(R.id.labelEmptyContent);

        btnEdit = (Button) v.findViewById(R.id.btnEdit);
        // setListeners later replaces this listener on every button, so onClick here ends up
        // handling only the two bound views.
        btnEdit.setOnClickListener(this);

        btnChangeOrderMode = (Button) v.findViewById(R.id.btnChangeOrderMode);
        btnChangeOrderMode.setOnClickListener(this);

        btnMemorize = (Button) v.findViewById(R.id.btnMemorize);
        btnMemorize.setOnClickListener(this);


        btnTest = (Button) v.findViewById(R.id.btnTest);
        btnTest.setOnClickListener(this);

        btnStatistics = (Button) v.findViewById(R.id.btnStatistics);
        btnStatistics.setOnClickListener(this);

        btnReset = (Button) v.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);

        btnManage = (Button) v.findViewById(R.id.btnManage);
        btnManage.setOnClickListener(this);

        btnSelectAll = (Button)v.findViewById(R.id.btnSelectAll);
        btnSelectAll.setOnClickListener(this);

        btnUnselect = (Button)v.findViewById(R.id.btnUnselect);
        btnUnselect.setOnClickListener(this);

        btnRemove = (Button)v.findViewById(R.id.btnRemove);
        btnRemove.setOnClickListener(this);

        btnCloseToolbar = (Button) v.findViewById(R.id.btnCloseToolbar);
        btnCloseToolbar.setOnClickListener(this);

        leftBoundView = (ImageView)v.findViewById(R.id.leftBoundView);
        leftBoundView.setOnClickListener(this);

        rightBoundView = (ImageView)v.findViewById(R.id.rightBoundView);
        rightBoundView.setOnClickListener(this);

        scrollViewControlButton = (HorizontalScrollView)v.findViewById(R.id.scrollViewControlButton);

        // Shows the left arrow once the buttons are scrolled more than 1 px, and the right arrow
        // while more than 1 px remains to scroll; with a 700 px row in a 400 px view the right
        // arrow hides from scrollX 299 on.
        scrollViewControlButton.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Skipped until the scroll view has a width, so the arrows are not changed before
                // layout.
                if (scrollViewControlButton.getWidth() > 0) {
                    int scrollX = scrollViewControlButton.getScrollX(); //for horizontalScrollView
                    if (scrollX > 1)
                        leftBoundView.setVisibility(View.VISIBLE);
                    else
                        leftBoundView.setVisibility(View.INVISIBLE);

                    if (scrollX < (scrollViewControlButton.getChildAt(0).getMeasuredWidth() - scrollViewControlButton.getWidth() - 1))
                        rightBoundView.setVisibility(View.VISIBLE);
                    else
                        rightBoundView.setVisibility(View.INVISIBLE);
                }
            }
        });

        layoutActionToolbar = (RelativeLayout)v.findViewById(R.id.actionToolbar);

        list_wordList = (ListView) v.findViewById(R.id.myListView);

        list_wordList.setOnItemClickListener(didSelectRowAtIndexPath);



        // Must come after all the findViewById calls above, because it sets the real click
        // handlers on those buttons.
        setListeners();

        // 读取单词本内容
        loadBookmarkContent();

        // The remove button starts with a count of zero, matching the empty selection of a freshly
        // loaded list.
        String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
        btnRemove.setText(ss);

        // 设置所选的
        Handler selectHandler = new Handler();
        // Delayed because setListContent just set a new adapter and scrolled to row 0; after 500
        // ms the list has rows laid out to select m_iSelectedRow in.
        selectHandler.postDelayed(delayedsetListSelection, 500);

        XYWordUtilities.saveCurTabIndex(saveActivity);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }

    @Override
    public void onStop() {
        // Any word audio still playing is stopped when the fragment leaves the screen.
        XYWordUtilities.stopAudio();
        super.onStop();
    }

    private void allocateBuffers() {

        // The Bookmark is created once per fragment instance, so a new view over the same fragment
        // reuses the existing list object.
        if( myBookmarkContent == null ) {
            myBookmarkContent = new Bookmark();
        }
    }

    private void releaseBuffers() {
        if( myBookmarkContent != null ) {
            // The list is emptied before the reference is dropped in onDestroy.
            myBookmarkContent.arrayItem.clear();
            myBookmarkContent = null;
        }
    }


    @Override
    public void onDestroy() {
        releaseBuffers();
        super.onDestroy();
    }


    private void setListeners() {
        btnEdit.setOnClickListener(clickEdit);
        btnChangeOrderMode.setOnClickListener(clickChangeOrderMode);
        btnMemorize.setOnClickListener(clickMemorize);
        btnReset.setOnClickListener(clickReset);
        btnTest.setOnClickListener(clickTest);
        btnStatistics.setOnClickListener(clickStatistics);
        btnManage.setOnClickListener(clickManage);
        btnCloseToolbar.setOnClickListener(clickCloseToolbar);
        btnSelectAll.setOnClickListener(clickSelectAll);
        btnUnselect.setOnClickListener(clickUnselect);
        btnRemove.setOnClickListener(clickRemove);
    }

    @Override
    public void onClick(View v) {
        // Only the two bound arrow views reach here; they jump the button bar to either end.
        int id = v.getId();
        if( id == R.id.leftBoundView ) {
            clickLeftBoundView();
            return;
        }
        else if( id == R.id.rightBoundView ) {
            clickRightBoundView();
            return;
        }
    }

    // 选中并显示当前所选的行
    private Runnable delayedsetListSelection = new Runnable() {
        // Re-applies the stored m_iSelectedRow; setListSelection ignores -1 and indexes past the
        // end, so a stale row after a reload is harmless.
        public void run() {
            setListSelection(m_iSelectedRow);
        }
    };

    private View.OnClickListener clickEdit = new View.OnClickListener() {
        public void onClick(View v) {
            switchEditMode();
        }
    };

    private View.OnClickListener clickCloseToolbar = new View.OnClickListener() {
        public void onClick(View v) {
            switchEditMode();
        }
    };

    private View.OnClickListener clickMemorize = new View.OnClickListener() {
        // Edit mode is left first so that the dialog starts from the normal list, with no
        // selection marks.
        public void onClick(View v) {
            if( bInEditing )
                switchEditMode();
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Create and show the dialog.
            MemorizedTestFragment  newFragment = new MemorizedTestFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("iSubGroup", 0);
            // ContentSource 2 is the value this fragment passes everywhere for the bookmark as
            // source of words, with sub group 0.
            bundle.putInt("ContentSource", 2);
            ResultReceiver receiver = new ResultReceiver(new Handler()){
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // A result code of 1 makes the fragment reload the bookmark, since memorizing
                    // may have changed item status, and then re-highlight the previous row after
                    // the new adapter settles.
                    if (resultCode == 1) {
                        loadBookmarkContent();
                        // 设置所选的

                        Handler selectHandler = new Handler();
                        selectHandler.postDelayed(delayedsetListSelection, 500);
                    }

                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(ft,"dialog");
        }
    };

    private View.OnClickListener clickTest = new View.OnClickListener() {
        public void onClick(View v) {
            if( bInEditing )
                switchEditMode();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Create and show the dialog.
            UnitTestFragment  newFragment = new UnitTestFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("iSubGroup", 0);
            // Same arguments and reload-on-result behavior as the memorize dialog, here for the
            // test dialog.
            bundle.putInt("ContentSource", 2);
            ResultReceiver receiver = new ResultReceiver(new Handler()){
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1) {
                        loadBookmarkContent();
                        // 设置所选的

                        Handler selectHandler = new Handler();
                        selectHandler.postDelayed(delayedsetListSelection, 500);
                    }

                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(ft,"dialog");
        }
    };

    private View.OnClickListener clickStatistics = new View.OnClickListener() {
        public void onClick(View v) {
            int i;

            if( bInEditing )
                switchEditMode();

            // 设置对话框的数据
            CourseStatisticsData statisticsData = new CourseStatisticsData();
            // Only the total and the count of items with iMemorizeStatus 0 are computed here; the
            // sub group values sent below come from a fresh CourseStatisticsData.
            BookmarkItem item;
            int iUnMemorizedWordCount = 0;
            for(i=0; i<myBookmarkContent.arrayItem.size();i++) {
                item = myBookmarkContent.arrayItem.get(i);
                if( item.iMemorizeStatus==0)
                    iUnMemorizedWordCount++;
            }

            statisticsData.set_iTotalWord(myBookmarkContent.arrayItem.size());
            statisticsData.set_iUnMemorizedWordCount(iUnMemorizedWordCount);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Create and show the dialog.
            UnitStatisticsDialogFragment newFragment = UnitStatisticsDialogFragment.newInstance();
            // The dialog gets its size as fixed values of 500 by 1080 rather than from the
            // measured screen.
            Bundle bundle = new Bundle();
            bundle.putInt("iContentSource", 2);
            bundle.putInt("iTotalSubGroup", statisticsData.get_iTotalSubGroup());
            bundle.putInt("iTotalWord", statisticsData.get_iTotalWord());
            bundle.putInt("iUnMemorizedWordCount", statisticsData.get_iUnMemorizedWordCount());
            bundle.putInt("iFinishedSubGroupCount", statisticsData.get_iFinishedSubGroupCount());
            bundle.putInt("viewWidth", 500);
            bundle.putInt("viewHeight", 1080);
            bundle.putString("dialogTitle", saveActivity.getString(R.string.UnitStatisticsKey));
            newFragment.setArguments(bundle);
            newFragment.show(ft,"dialog");

        }


    };

    private View.OnClickListener clickReset = new View.OnClickListener() {
        public void onClick(View v) {
            if( bInEditing )
                switchEditMode();
            String ss;
            AlertDialog.Builder promptAsk;
            ss = saveActivity.getString(R.string.IfResetBookmarkMemorizeDataKey);
            promptAsk = new AlertDialog.Builder(getActivity());
            promptAsk.setMessage(ss);
            // Only on OK are the items with a non-zero memorize status sent back to status 0 in
            // storage.
            promptAsk.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int i)
                {
                    int index;
                    BookmarkItem item;
                    String sWordNumbers = "";
                    // Builds wordNumber^subGroup pairs joined by semicolons; items 12 in sub group
                    // 3 and 40 in sub group 1 give "12^3;40^1".
                    for(index=0; index<myBookmarkContent.arrayItem.size();index++)
                    {
                        item = myBookmarkContent.arrayItem.get(index);
                        if( item.iMemorizeStatus!=0) {
                            if( sWordNumbers.length()>0 )
                                sWordNumbers += ";";
                            sWordNumbers += String.format("%d", item.iWordNumber) + "^" + String.format("%d", item.iSubGroup);
                        }
                    }

                    // When nothing was memorized the string stays empty and no storage call,
                    // reload or reselection happens.
                    if( sWordNumbers.length() > 0) {
                        UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
                        myDataAccess.updateKnowStatusOfMemorizeWord(0, sWordNumbers, 0);
                        XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
                        loadBookmarkContent();
                        // 设置所选的
                        Handler selectHandler = new Handler();
                        selectHandler.postDelayed(delayedsetListSelection, 500);
                    }
                }
            });

            promptAsk.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int i)
                {
                }
            });
            promptAsk.show();
        }

    };

    private View.OnClickListener clickManage = new View.OnClickListener() {
        public void onClick(View v) {
            if( bInEditing )
                switchEditMode();
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Create and show the dialog.
            BookmarkSettingView  newFragment = BookmarkSettingView.newInstance();
            Bundle bundle = new Bundle();
            ResultReceiver receiver = new ResultReceiver(new Handler()){
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // After the manage dialog reports a change, the current bookmark may differ,
                    // so the list and title are read again and the order mode goes back to 1.
                    if (resultCode == 1) {
                        loadBookmarkContent();
                        m_nOrderMode = 1;
                    }

                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(ft,"dialog");
        }

    };

    private View.OnClickListener clickChangeOrderMode = new View.OnClickListener() {
        public void onClick(View v) {
            // Empty means no row to restore; it is only filled in normal mode with a valid
            // selected row.
            String sCurSelectedItemCreateTime = "";

            if( bInEditing == false && m_iSelectedRow >= 0 && m_iSelectedRow < myBookmarkContent.arrayItem.size() ) {
                sCurSelectedItemCreateTime = myBookmarkContent.arrayItem.get(m_iSelectedRow).sCreateTime;
            }

            // Toggles between order modes 2 and 1 and swaps the button image to show the mode
            // switched to.
            if( myBookmarkContent.m_nOrderMode == 2 ) {
                myBookmarkContent.SetOrderMode(1);
                btnChangeOrderMode.setBackgroundResource(R.drawable.order_by_word);
            }
            else {
                myBookmarkContent.SetOrderMode(2);
                btnChangeOrderMode.setBackgroundResource(R.drawable.order_by_time);
            }

            m_nOrderMode = myBookmarkContent.m_nOrderMode;

            // 重新设置ListRow
            setListContent();

            // 重新排序后将选择行恢复到原来所选的词条
            if( bInEditing == false && sCurSelectedItemCreateTime.length() > 0 ) {
                // The index of the selected word may change with the order, so it is found again
                // by its create time; if no item matches, no row is highlighted.
                int i;
                for(i=0; i<myBookmarkContent.arrayItem.size();i++) {
                    if (sCurSelectedItemCreateTime.compareTo(myBookmarkContent.arrayItem.get(i).sCreateTime) == 0)
                        break;
                }
                if( i<myBookmarkContent.arrayItem.size() )
                    setListSelection(i);
            }
        }

    };

    private View.OnClickListener clickSelectAll = new View.OnClickListener() {
        public void onClick(View v) {
            String ss;
            BookmarkItem item;
            int iTotalItems;
            int i;

            // Every item is marked both in its iSelect field and in the adapter's selection array,
            // so the list draw and the remove logic agree.
            iTotalItems = myBookmarkContent.arrayItem.size();
            int[] arraySelection = new int[iTotalItems];
            // 改变所有的item的iSelect为1
            for(i=0; i<iTotalItems; i++)
            {
                item = myBookmarkContent.arrayItem.get(i);
                item.iSelect = 1;
                arraySelection[i] = 1;
            }
            listItemAdapter2.setSelections(arraySelection);
            // 修改btnRemove的文字
            ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), iTotalItems);
            // The count shown is the total number of items, for example "Remove (7)" for seven
            // words, and the button stays disabled on an empty list.
            btnRemove.setText(ss);

            // 决定btnRemove是否能按
            if( iTotalItems > 0 )
                btnRemove.setEnabled(true);
            else
                btnRemove.setEnabled(false);

        }
    };

    private View.OnClickListener clickUnselect = new View.OnClickListener() {
        public void onClick(View v) {
            String ss;
            // 取消所有的item的选定状态
            clearSelection();

            // 修改btnRemove的文字
            ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
            // clearSelection has zeroed every item, so the count is reset to 0 and removing is
            // disabled.
            btnRemove.setText(ss);

            // 决定btnRemove是否能按
            btnRemove.setEnabled(false);
        }
    };


    private View.OnClickListener clickRemove = new View.OnClickListener() {
        public void onClick(View v) {
            // The same listener serves both buttons, so the which check below is what keeps Cancel
            // from deleting.
            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
            MyAlertDialog.setTitle("");
            MyAlertDialog.setMessage(saveActivity.getResources().getString(R.string.suretodeleteselected));
            DialogInterface.OnClickListener OkClick=new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                    int iTotalItems;
                    int i;
                    if( which == DialogInterface.BUTTON_POSITIVE ) {
                        BookmarkItem item;
                        UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
                        iTotalItems = myBookmarkContent.arrayItem.size();

                        // Removing at index i shifts later items down, so i and the bound are both
                        // decreased to check the item that moved into slot i; with items A, B, C
                        // and A, B selected, A goes at 0, B moves to 0 and goes too, leaving C.
                        for(i=0; i<iTotalItems; i++) {
                            item = myBookmarkContent.arrayItem.get(i);
                            if( item.iSelect==1 ) {
                                // Each selected word is deleted from the current bookmark's table
                                // in storage before it leaves the in-memory list.
                                myDataAccess.removeItemFromBookmark(XYWordUtilities.m_CurBookmark.get_sTable(), item.sWord, item.iWordNumber);
                                myBookmarkContent.arrayItem.remove(i);
                                i--;
                                iTotalItems--;
                            }
                        }

                        // 重新设置listItemAdapter所用的keyword和translation
                        setListContent();

                        // 修改btnRemove的文字
                        String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
                        // After deletion no item is still selected, so the remove button shows 0
                        // and is disabled.
                        btnRemove.setText(ss);
                        // 决定btnRemove是否能按
                        btnRemove.setEnabled(false);

                        // When the last word is gone, edit mode is left so the empty list shows in
                        // normal state.
                        if( myBookmarkContent.arrayItem.size() <= 0 )
                            switchEditMode();
                    }
                }
            };
            MyAlertDialog.setPositiveButton(saveActivity.getResources().getString(R.string.ok), OkClick);
            MyAlertDialog.setNegativeButton(saveActivity.getResources().getString(R.string.cancel), OkClick);
            MyAlertDialog.show();
        }

    };

    /**
     * The table name and display name of the current bookmark are filled into bookmarkData before
     * its rows are read into the shared list.
     */
    private void loadBookmarkContent() {
        BookmarkData bookmarkData = new BookmarkData();
        XYWordUtilities.getCurBookmarkTableName(saveActivity, bookmarkData);
        UserDataAccess myDataAccess = new UserDataAccess(saveActivity);

        myDataAccess.readBookmarkItems(bookmarkData.get_sTable(), myBookmarkContent.arrayItem);
        // Reading resets the list to normal mode, so the flag is cleared before setListContent
        // chooses the row layout and images.
        bInEditing = false;
        setListContent();

        m_nOrderMode = 1;
        // 设置单元标题
        showTitle(bookmarkData.get_sName());
    }

    /**
     * Titles like "Bookmark - name"; a 20-character name keeps its first 15 characters plus "...",
     * while a name of 15 or fewer is shown whole.
     */
    private void showTitle(String sBookmarkName)
    {
        String ss;
        // 设置单元标题
        if( sBookmarkName.length() > kBookmarkNameDisplayLen )
        {
            ss = sBookmarkName.substring(0, kBookmarkNameDisplayLen);
            ss += "...";
        }
        else
            ss = sBookmarkName;

        // 设置标题
        ss = String.format("%s - %s", saveActivity.getString(R.string.BookmarkKey), ss);
        labelTitle.setText(ss);
    }

    /**
     * Clears the selection both on the items and in the adapter, so the remove count and the drawn
     * marks start from zero.
     */
    private void clearSelection()
    {
        int iTotalItems = myBookmarkContent.arrayItem.size();
        int[] arraySelection = new int[iTotalItems];
        BookmarkItem item;

        for(int i=0; i<iTotalItems; i++) {
            item = myBookmarkContent.arrayItem.get(i);
            item.iSelect = 0;
            arraySelection[i] = 0;
        }

        listItemAdapter2.setSelections(arraySelection);
    }

    /**
     * Only the items' iSelect fields are cleared here; the adapter is rebuilt afterwards by
     * setListContent in switchEditMode.
     */
    private void SetNormalState() {
        int iTotalItems = myBookmarkContent.arrayItem.size();
        BookmarkItem item;
        for(int i=0; i<iTotalItems; i++)
        {
            item = myBookmarkContent.arrayItem.get(i);
            item.iSelect = 0;
        }

        // Hiding the toolbar and returning to single choice gives a row tap its open-word behavior
        // again.
        layoutActionToolbar.setVisibility(View.GONE);
        list_wordList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        bInEditing = false;
        String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), 0);
        btnRemove.setText(ss);
        btnEdit.setText(saveActivity.getResources().getString(R.string.EditKey));
    }

    /**
     * Shows the select, unselect and remove toolbar and lets rows be picked one by one in multiple
     * choice.
     */
    private void SetEditState() {
        layoutActionToolbar.setVisibility(View.VISIBLE);
        list_wordList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        bInEditing = true;
        btnEdit.setText(saveActivity.getResources().getString(R.string.DoneKey));
    }

    /**
     * The first visible position is saved before the switch because setListContent resets the list
     * to row 0; it is restored at the end so the user keeps their place.
     */
    private void switchEditMode() {
        int iFirstVisiblePosition;
        iFirstVisiblePosition = list_wordList.getFirstVisiblePosition();

        // Leaving edit mode drops the normal-mode highlight; entering it clears any earlier
        // multi-selection first.
        if( bInEditing == true ) {
            m_iSelectedRow = -1;
            listItemAdapter2.setSelectedPosition(-1);
            SetNormalState();
        }
        else {
            clearSelection();
            SetEditState();
        }

        // 在切换模式后需要重新设置listItemAdapter所用的keyword和translation
        setListContent();
        // 恢复列表原来的滚动位置
        list_wordList.setSelection(iFirstVisiblePosition);
    }

    private void clickLeftBoundView() {
        scrollViewControlButton.scrollTo(0,0);
        leftBoundView.setVisibility(View.INVISIBLE);
    }

    private void clickRightBoundView() {
        // Scrolls to the far right, the child's width minus the view's width, e.g. 700 minus 400
        // gives 300.
        scrollViewControlButton.scrollTo(scrollViewControlButton.getChildAt(0).getMeasuredWidth() - scrollViewControlButton.getWidth(),0);
        rightBoundView.setVisibility(View.INVISIBLE);
    }

    /**
     * Used when the list had no laid-out rows; it only scrolls, and delayedSelectLesson highlights
     * later.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        public void run() {
            if( m_iSelectedRow >= 0 )
                list_wordList.setSelection(m_iSelectedRow);
        }
    };

    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
            if( m_iSelectedRow >= 0 )
                listItemAdapter2.setSelectedPosition(m_iSelectedRow);
        }
    };

    /**
     * Out-of-range indexes, including -1, are ignored; otherwise the row is stored as selected and
     * shown by one of three paths.
     */
    private void setListSelection(int iSelectedIndex) {
        if( iSelectedIndex < 0 || iSelectedIndex >= myBookmarkContent.arrayItem.size() )
            return;

        int iFirstVisiblePostion = list_wordList.getFirstVisiblePosition();
        int iLastVisiblePosition = list_wordList.getLastVisiblePosition();

        m_iSelectedRow = iSelectedIndex;

        // When the last visible position is below the first, the scroll is delayed 800 ms and the
        // highlight 1000 ms, so the highlight follows the scroll.
        if( iLastVisiblePosition < iFirstVisiblePostion ) {
            Handler scrollHandler = new Handler();
            scrollHandler.postDelayed(delayedScrollToItem, 800);
            Handler selectHandler = new Handler();
            selectHandler.postDelayed(delayedSelectLesson, 1000);
        }
        else if( (iSelectedIndex >= iFirstVisiblePostion) &&
                (iSelectedIndex <= iLastVisiblePosition ) ) {
                // A row already on screen is only highlighted, with the extra true flag in edit
                // mode.
                if( bInEditing )
                listItemAdapter2.setSelectedPosition(iSelectedIndex, true);
                else
                    listItemAdapter2.setSelectedPosition(iSelectedIndex);
            }
        else {
            // A row off screen is scrolled to first, and 200 ms later it is highlighted.
            list_wordList.setSelection(iSelectedIndex);
            Handler selectHandler = new Handler();
            selectHandler.postDelayed(delayedSelectLesson, 200);
        }
    }

    /**
     * Builds a new adapter over the shared list each time, choosing layout, row images and height
     * by font size and mode; any visual selection is lost and the list jumps to row 0.
     */
    private void setListContent() {
        OtekLib myLib = new OtekLib(saveActivity);

        int viewResId = 0;
        int iBackgroundImageResId = 0;
        int iBackgroundImageSelectedResId = 0;

        int iTableRowWidthDp = m_ScreenWidth;
        // The text column is the row width minus 52 dp; a 400 dp row leaves 348 dp.
        int iTextViewWidthDp = iTableRowWidthDp - 12 - 40 ;

        int iTableRowHeightDp = 0;
        int iLeftIdent = 0;

        float density = saveActivity.getResources().getDisplayMetrics().density;

        // Any font size other than 1 or 2 falls back to the normal size.
        switch( XYWordUtilities.m_iFontSize )
        {
            default:
            case 0:
                viewResId = R.layout.wordtranslist_item;
                if( bInEditing == false ) {
                    iBackgroundImageResId = R.drawable.bookmark_rowbkground;
                    iBackgroundImageSelectedResId = R.drawable.bookmark_rowbkground_selected;
                }
                else {
                    iBackgroundImageResId = R.drawable.remove_bookmark_rowbkground;
                    iBackgroundImageSelectedResId = R.drawable.remove_bookmark_rowbkground_selected;
                }
                iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight) / density);
                break;

            case 1:
                viewResId = R.layout.wordtranslist_item_bigger;
                if( bInEditing == false ) {
                    iBackgroundImageResId = R.drawable.bookmark_rowbkground_bigger;
                    iBackgroundImageSelectedResId = R.drawable.bookmark_rowbkground_selected_bigger;
                }
                else {
                    iBackgroundImageResId = R.drawable.remove_bookmark_rowbkground_bigger;
                    iBackgroundImageSelectedResId = R.drawable.remove_bookmark_rowbkground_selected_bigger;
                }

                iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger) / density);
                break;

            case 2:
                viewResId = R.layout.wordtranslist_item_biggest;
                if( bInEditing == false ) {
                    iBackgroundImageResId = R.drawable.bookmark_rowbkground_biggest;
                    iBackgroundImageSelectedResId = R.drawable.bookmark_rowbkground_selected_biggest;
                }
                else {
                    iBackgroundImageResId = R.drawable.remove_bookmark_rowbkground_biggest;
                    iBackgroundImageSelectedResId = R.drawable.remove_bookmark_rowbkground_selected_biggest;
                }

                iTableRowHeightDp = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest) / density);
                break;
        }

        Boolean bMultipleSelect = false;

        // In edit mode rows allow multiple selection and the text is shifted right by
        // BookmarkEditModeTextIdentSize in dp.
        if( bInEditing == true ) {
            bMultipleSelect = true;
            iLeftIdent = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkEditModeTextIdentSize) / density);
        }
        Point imageSize =  myLib.getImageSize(saveActivity, iBackgroundImageResId);
        // Scale of the row image is its height over the row height, e.g. a 180 px high image on a
        // 60 dp row gives 3.0.
        float imageScaleRatio = ((float)imageSize.y) / iTableRowHeightDp;

        listItemAdapter2 = new SelectedAdapter2(saveActivity, myBookmarkContent.arrayItem, viewResId,
                                                new int[]{R.id.WordItem, R.id.TransItem, R.id.list_item_entry_image}, iTableRowWidthDp, iTableRowHeightDp, iTextViewWidthDp, iBackgroundImageResId, iBackgroundImageSelectedResId, imageScaleRatio, bMultipleSelect, iLeftIdent);

        list_wordList.setAdapter(listItemAdapter2);
        // With no items the empty message replaces the list, which goes INVISIBLE rather than
        // GONE.
        if( myBookmarkContent.arrayItem.size() > 0 ) {
            labelEmptyContent.setVisibility(View.GONE);
            list_wordList.setVisibility(View.VISIBLE);
            list_wordList.setSelection(0);
        }
        else {
            labelEmptyContent.setVisibility(View.VISIBLE);
            list_wordList.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * In normal mode a tap opens the word dialog over the whole list; in edit mode it toggles that
     * row's selection and updates the remove count.
     */
    private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            BookmarkItem item;
            int iRowNum = arg2;
            int iTotalItems = myBookmarkContent.arrayItem.size();

            if( bInEditing == false ) {
                String ss;

                m_iSelectedRow = iRowNum;
                listItemAdapter2.setSelectedPosition(iRowNum);

                ArrayList<String> itemList = new ArrayList<String>();
                for (int i = 0; i < myBookmarkContent.arrayItem.size(); i++) {
                    item = myBookmarkContent.arrayItem.get(i);
                    // Each entry is word, two carets and word number, e.g. "apple^^27", and the
                    // list keeps the display order so the tapped index matches.
                    ss = String.format("%s^^%d", item.sWord, item.iWordNumber);
                    itemList.add(ss);
                }

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                courseContentDialogFragment newFragment = courseContentDialogFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("ContentSource", 2); // 内容源是单词本
                bundle.putInt("present_as_subview", 0);
                bundle.putInt("index", m_iSelectedRow);
                bundle.putStringArrayList("datalist", itemList);
                bundle.putBoolean("ShowSubgroupTitle", true);
                ResultReceiver receiver = new ResultReceiver(new Handler()){
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == 1) {
                            // The dialog can move through words, so the index it ends on becomes
                            // the selected row and is highlighted after 500 ms.
                            m_iSelectedRow = resultData.getInt("CurIndex");
                            // 设置所选的
                            Handler selectHandler = new Handler();
                            selectHandler.postDelayed(delayedsetListSelection, 500);
                        }

                    }
                };
                bundle.putParcelable("Receiver", receiver);
                newFragment.setArguments(bundle);
                newFragment.show(ft,"dialog");
            }
            else {
                // The item's iSelect and the adapter's mark are flipped together so that removal
                // and drawing agree.
                item = myBookmarkContent.arrayItem.get(iRowNum);
                if( item.iSelect == 0 ) {
                    listItemAdapter2.setSelectedPosition(iRowNum, true);
                    item.iSelect = 1;
                }
                else {
                    listItemAdapter2.setSelectedPosition(iRowNum, false);
                    item.iSelect = 0;
                }
                int iTotalSelelcted = 0;
                // 计算当前被选择的数量
                iTotalItems = myBookmarkContent.arrayItem.size();
                // The whole list is recounted after each toggle instead of keeping a running
                // count.
                for(int i=0; i<iTotalItems; i++)
                {
                    item = myBookmarkContent.arrayItem.get(i);
                    if( item.iSelect == 1 ) {
                        iTotalSelelcted++;
                    }
                }

                // 修改btnRemove的文字
                String ss = String.format("%s (%d)", saveActivity.getString(R.string.RemoveKey), iTotalSelelcted);
                btnRemove.setText(ss);

                // 决定btnRemove是否能按
                if( iTotalSelelcted > 0 )
                    btnRemove.setEnabled(true);
                else
                    btnRemove.setEnabled(false);
            }
        }
    };

    /**
     * Compares in reverse argument order on the BookmarkCreateTime text, ignoring case, so later
     * create times sort first.
     */
    private Comparator<Map<String, String>> m_OrderBySavingTime = new Comparator<Map<String, String>>() {
        @Override
        public int compare(Map<String, String> o1, Map<String, String> o2) {
            Map<String, String> p1 = o2;
            Map<String, String> p2 = o1;
            return p1.get("BookmarkCreateTime").compareToIgnoreCase(p2.get("BookmarkCreateTime"));
        }
    };

    /**
     * Compares maps by their word entry, ignoring case, in ascending order.
     */
    private Comparator<Map<String, String>> m_OrderByWord = new Comparator<Map<String, String>>() {
        @Override
        public int compare(Map<String, String> o1, Map<String, String> o2) {
            Map<String, String> p1 = o1;
            Map<String, String> p2 = o2;
            return p1.get("word").compareToIgnoreCase(p2.get("word"));
        }
    };

    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
        // Any other action is ignored; for REFRESH_VIEW edit mode is left first, then the bookmark
        // is read and the adapter rebuilt again.
        if( action.equals("REFRESH_VIEW")) {
            if( bInEditing )
                switchEditMode();
            loadBookmarkContent();
            setListContent();
        }
    }
}
