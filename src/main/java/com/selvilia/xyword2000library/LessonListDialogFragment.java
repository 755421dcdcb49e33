/*
 * Shows the lesson index as a dialog docked to the left edge of the screen. A global flag in
 * XYWordUtilities picks one of two forms: a plain single-section ListView, or an expandable
 * sticky-header list with one header per main group. onCreateView inflates the layout and wires
 * the listeners. setListContent then flattens XYWordUtilities.m_arrayMainGroup into the shared
 * headers and items lists and attaches an adapter, and setLessonListSelection highlights the row
 * passed to newInstance. Tapping a lesson records it in XYWordUtilities static fields, sends
 * message what=1 to the handler given at creation, and dismisses the dialog; in the free version,
 * locked lessons open a purchase prompt instead. saveActivity, set in onAttach before onCreateView
 * runs, supplies the context for every resource lookup.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.list.CourseListAdapter;
import com.selvilia.xyword2000library.list.EntryItem;
import com.selvilia.xyword2000library.list.Item;
import com.selvilia.xyword2000library.list.SectionItem;
import com.selvilia.xyword2000library.list.SingleSectionCourseListAdapter;

import java.util.ArrayList;
import java.util.Random;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LessonListDialogFragment extends DialogFragment
        implements View.OnClickListener {


    /**
     * Only one of these two list fields is ever assigned, chosen by
     * XYWordUtilities.m_bSingleSectionLessonIndexTable; every method branches on that same flag,
     * so the one it selects is the one that is non-null.
     */
    ExpandableStickyListHeadersListView lessonListView = null;
    ListView lessonListView_SingleSection = null;

    LinearLayout layoutDialog;

    int m_iShowLessonList = 0;
    int m_iGroupType = 0;

    /**
     * Position in the flattened items list, not a subgroup index. It comes from the "SelectedRow"
     * argument, and a negative value means no row is preselected. setLessonListSelection updates
     * it, and the delayed runnables read it later.
     */
    int m_iCurSelectedRow = 0;

    Button btnStatistics, btnResetAll;

    /**
     * Puts the mode and the preselected flattened row index in the arguments bundle. The handler
     * is stored only in a field, and the row-click code skips sending when that field is null.
     */
    public static LessonListDialogFragment newInstance(int num, int iSelectedRow, Handler aHandler) {
        LessonListDialogFragment f = new LessonListDialogFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("iMode", num);
        args.putInt("SelectedRow", iSelectedRow);
        f.setArguments(args);
        f.detailHandler = aHandler;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is only non-null when the fragment was built through newInstance, so
        // direct construction would fail here.
        m_iCurSelectedRow = getArguments().getInt("SelectedRow");

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View v;
        // The single-section and multi-section layouts both expose a list with id LessonList, so
        // the same id lookup below works for whichever layout is inflated.
        if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
            v = inflater.inflate(R.layout.lesson_list_dialog_single_section, container, false);
        } else {
            v = inflater.inflate(R.layout.lesson_list_dialog, container, false);
        }

        // Anchors the window to the left edge at 150 pixels wide; on pads, setDialogSize in
        // onResume replaces this size. With FLAG_DIM_BEHIND cleared, the screen behind stays
        // undimmed. With FLAG_NOT_TOUCH_MODAL cleared, the dialog receives touches outside its
        // bounds, which setCanceledOnTouchOutside turns into a dismiss.
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.gravity = Gravity.LEFT;
        wmlp.width=150;
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getDialog().getWindow().setAttributes(wmlp);

        getDialog().setCanceledOnTouchOutside(true);


        if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
            lessonListView_SingleSection = v.findViewById(R.id.LessonList);
            lessonListView_SingleSection.setOnItemClickListener(didSelectRowAtIndexPath);
        } else {
            lessonListView = v.findViewById(R.id.LessonList);
            lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);
            // Makes the headers act as an accordion. Tapping a collapsed header first collapses
            // every open one and then expands it; tapping an open header just collapses it. Header
            // ids are treated as section indexes 0..headers.size()-1, the same way setListContent
            // and setLessonListSelection collapse and expand them.
            if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed) {
                lessonListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky)
                    {
                        if (lessonListView.isHeaderCollapsed(headerId)) {
                            // Close all other headers
                            for (int i=0; i<headers.size(); i++) {
                                if (lessonListView.isHeaderCollapsed(i) == false) {
                                    lessonListView.collapse(i);
                                }
                            }
                            lessonListView.expand(headerId);
                        } else {
                            lessonListView.collapse(headerId);
                        }
                    }
                });
            }
        }


        layoutDialog = v.findViewById(R.id.LessonListPanel);
        btnStatistics = v.findViewById(R.id.btnStatistics);
        btnResetAll = v.findViewById(R.id.btnResetAll);

        // Style 1: lesson index with encouraging words
        if (XYWordUtilities.m_iLessonIndexStyle == 1) {
            layoutDialog.setBackgroundResource(R.drawable.courselist_bkground_ipad_decoration);
        }
        // The button fields are found just above, so listeners must be attached after those
        // lookups.
        setListeners();

        // The list is filled before the selection is applied, because setLessonListSelection
        // ignores any index outside items.size().
        setListContent();

        // At this point the list has usually not been laid out yet, so setLessonListSelection
        // normally takes its delayed scroll-and-select path.
        if (m_iCurSelectedRow >= 0) {
            setLessonListSelection(m_iCurSelectedRow);
        }

        return v;
    }


    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    /**
     * Receives what=1 with arg1 set to the tapped row's flattened position whenever a lesson is
     * chosen.
     */
    Handler detailHandler;

    /**
     * Host activity captured in onAttach; it is cast to DataPassListener when the in-app purchase
     * path is taken.
     */
    Activity saveActivity = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;

    }

    private void setListeners() {
        btnStatistics.setOnClickListener(clickStatistics);
        btnResetAll.setOnClickListener(clickReset);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * items holds one EntryItem per subgroup, in main-group order, and its index is the list
     * position. headers holds one SectionItem per main group, and its index is the section index.
     * Both are cleared and refilled by each setListContent call, and the adapters are built over
     * these same lists.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    ArrayList<Item> headers = new ArrayList<Item>();

    private CourseListAdapter listItemAdapter = null;
    private SingleSectionCourseListAdapter listItemAdapter_SingleSection = null;

    private Handler mDelayedSetSelection = null;


    /**
     * Shared by both list forms. A locked lesson is caught first, so the purchase prompt appears
     * while the dialog stays open and the selection is unchanged. Otherwise the row is
     * highlighted, the chosen section and row are stored in the XYWordUtilities static fields, the
     * handler is notified, and the dialog is dismissed. Rows with a negative id skip all of this.
     */
    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (id >= 0) {
                // Check if it is unavailable unit.
                EntryItem item = (EntryItem)items.get(position);
                if (showAlertIfUnavailableCourse(item.section_index, item.item_index)) {
                    return;
                }
            }


            view.setSelected(true);
            if (id >=0) {
                if (items.get(position).isSection() == false) {
                    if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
                        listItemAdapter_SingleSection.setSelectedPosition(position);
                    } else {
                        listItemAdapter.setSelectedPosition(position);
                    }

                    EntryItem item = (EntryItem)items.get(position);
                    SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);
                    // These static fields carry the choice to other screens; item_index is the
                    // subgroup index within its section, unlike the flattened position sent below.
                    XYWordUtilities.m_iCurSelectedSection = item.section_index;
                    XYWordUtilities.m_iCurSelectedRow = item.item_index;

                    //
                    // Selected new lesson.
                    //
                    Message m = new Message();
                    // what=1 marks a newly selected lesson; arg1 is the flattened list position,
                    // so the receiver must use the same ordering as items.
                    m.what = 1;
                    m.arg1 = position;

                    if (detailHandler != null) {
                        detailHandler.sendMessage(m);
                    }
                }
                dismiss();
            }

        }
    };

    /**
     * Returns true only in the free version, and only when the subgroup's ID is at or above
     * m_iStartDisabledSubgroupID; in that case it also shows the purchase prompt. For example,
     * with a threshold of 20, ID 25 is locked and ID 19 is not. The full version always returns
     * false without any lookup.
     */
    private Boolean showAlertIfUnavailableCourse(int iSelectedSection, int iSelectedRow) {

        Boolean bNotSupported = false;

        if(XYWordUtilities.m_bIsFullVersion == false) {
            bNotSupported = false;

            MainGroupData mainGroup;
            SubGroupData subGroup;

            mainGroup = XYWordUtilities.m_arrayMainGroup.get(iSelectedSection);
            subGroup = mainGroup.arraySubGroup.get(iSelectedRow);
            if (subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID) {
                bNotSupported = true;
            }
            if (bNotSupported) {
                // Show buy option
                showBuyProVersionMessage();
            }
        }

        return bNotSupported;

    }

    /**
     * Only runs on pads. Height is the screen height in dp minus 40. Width is the
     * LessonListDialogWidth dimension converted from pixels to dp, plus 10 dp. For example, at
     * density 2 a 600-pixel dimension gives 300 dp, so the window is set to 310 dp (620 px). If
     * the dialog has no window, the size is left unchanged.
     */
    private void setDialogSize() {
        // Do it only for Pad
        if (XYWordUtilities.isPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            Point size = new Point();
            display.getSize(size);
            float density = saveActivity.getResources().getDisplayMetrics().density;

            Window window = getDialog().getWindow();
            if (window!= null) {

                Point ptSize = OtekLib.getScreenSizeInDp(saveActivity);
                int height = ptSize.y - 40;
                int width = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListDialogWidth) / density);

                window.setLayout(OtekLib.convDpToPx(saveActivity, width + 10),  OtekLib.convDpToPx(saveActivity, height));
            }

        }
    }

    /**
     * The size is applied on every resume, after onCreateView has set up the window, so on pads it
     * overrides the 150-pixel width set there.
     */
    @Override
    public void onResume() {
        super.onResume();

        setDialogSize();
    }

    /**
     * Rebuilds the flattened items and headers from XYWordUtilities.m_arrayMainGroup, then picks
     * row and header layouts, heights and background scale ratios from font size, lines per row
     * and index style, and attaches a new adapter. Because the lists are cleared first, calling it
     * again, as the reset confirmation does, does not duplicate rows. Any exception, such as a
     * missing resource, is printed and stops the rebuild at that point.
     */
    private void setListContent() {

        try {

            OtekLib myLib = new OtekLib(saveActivity);

            headers.clear();
            items.clear();

            int iStartDisabledRowIndex = -1;
            for (int i=0; i<XYWordUtilities.m_arrayMainGroup.size(); i++) {
                String sHeaderTitle = XYWordUtilities.m_arrayMainGroup.get(i).get_sTitle();

                // With numbering enabled, main group index 0 titled "Verbs" becomes "1. Verbs".
                if (XYWordUtilities.m_bShowNumberOnMainGroup) {
                    sHeaderTitle = String.format("%d. %s", (i+1), sHeaderTitle);
                }
                headers.add(new SectionItem(sHeaderTitle));

                for (int j=0; j<XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.size(); j++) {
                    SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(j);

                    if ((XYWordUtilities.m_bIsFullVersion == false) &&
                            (XYWordUtilities.m_iStartDisabledSubgroupID >0)) {
                        if ((iStartDisabledRowIndex == -1) &&
                                (subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)) {
                            iStartDisabledRowIndex = items.size();
                        }
                    }

                    String sTitle = subGroup.get_sTitle();
                    if (XYWordUtilities.m_bShowNumberOnSubgroup) {
                        // Subgroup numbering uses the subgroup's own numbering index, not its
                        // position j, so numbers can continue across main groups.
                        sTitle = String.format("%d. %s", (subGroup.get_iNumberingIndex()+1), sTitle);
                    }

                    float percentage = 0;

                    int iTotalWordCount = 0;

                    // A know count of -1 means there are no statistics, so both the percentage and
                    // the total stay 0. For example, 3 known and 1 unknown give a total of 4 and
                    // 75%. A zero total is skipped, which avoids dividing by zero.
                    if (subGroup.get_iKnowCount() != -1) {
                        if (subGroup.get_iKnowCount() + subGroup.get_iDontKnowCount() > 0) {
                            iTotalWordCount = subGroup.get_iKnowCount() + subGroup.get_iDontKnowCount();
                            percentage = ((float)subGroup.get_iKnowCount() * 100) /
                                    (subGroup.get_iKnowCount() + subGroup.get_iDontKnowCount());
                        }
                    }

                    // Locked subgroups in the free version always show 0%, whatever their stored
                    // counts are.
                    if ((XYWordUtilities.m_bIsFullVersion == false) &&
                            (subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID)) {
                        percentage = 0;
                    }

                    if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                        //
                        // This style requires an encouraging word follow the lesson name.
                        // So we need to get it from the encouragingWord array.

                        int keyIndex = 0;
                        // Buckets the percentage into levels: 0% gives 0; otherwise
                        // percentage/20+1 is truncated, so 10% gives 1, 20% gives 2, 75% gives 4
                        // and 100% gives 6. The matching string arrays encouragingWordLevel0
                        // through encouragingWordLevel6 must exist. If one is missing,
                        // getIdentifier returns 0, getStringArray throws, and the outer catch ends
                        // the rebuild.
                        if (percentage <= 0) {
                            keyIndex = 0;
                        } else {
                            keyIndex = (int)((percentage / 20) + 1);
                        }

                        String sKey = String.format("encouragingWordLevel%d", keyIndex);
                        int resId = this.getResources().getIdentifier(sKey, "array", saveActivity.getPackageName());

                        String[] arrayEncouragingWord = this.getResources().getStringArray(resId);
                        // A new random word is picked on each rebuild, so the same lesson can show
                        // a different word after a reset.
                        Random r = new Random();
                        int index = r.nextInt(arrayEncouragingWord.length);

                        String sEncouragingWord = arrayEncouragingWord[index];
                        // The encouraging word travels inside the title string, joined by "^^".
                        sTitle = sTitle + "^^" + sEncouragingWord;
                    }

                    // With stats, the detail reads like "3/4, 75.0%"; without them it reads
                    // "0.0%". The progress value passed last is the percentage truncated to an
                    // int.
                    if (iTotalWordCount > 0) {
                        items.add(new EntryItem(i, j, sTitle,
                                String.format("%d/%d, %.1f%%", subGroup.get_iKnowCount(), iTotalWordCount, percentage),
                                (int)percentage));
                    } else {
                        items.add(new EntryItem(i, j, sTitle,
                                String.format("%.1f%%", percentage), (int)percentage));
                    }

                }
            }


            int iStartDisabledRowIndex1;
            float density = saveActivity.getResources().getDisplayMetrics().density;
            int iTableHeaderHeight;

            int iTableRowWidth;

            int iTableRowHeightDp, iTableRowResId, iHeaderResId, iTableWiewWidth;
            // Converts the dialog width dimension from pixels to dp and subtracts 6 dp; the
            // single-section adapter uses this as its view width, and the multi-section adapter
            // uses it as its row width.
            iTableWiewWidth = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListDialogWidth) / density) - 6;
            iTableRowWidth = iTableWiewWidth;

            if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
                // Single section index view

                // Row height - Row specific data.
                int iTableRowBackgroundResId = 0, iTableRowBackgroundSelectedResId = 0;

                float rowBackgroundImageScaleRatio = 1;

                    // Font size: 1 = bigger, 2 = biggest, otherwise normal
                    switch (XYWordUtilities.m_iFontSize) {
                        case 1:
                            iHeaderResId = R.layout.list_item_section_bigger;
                            if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iTableRowResId = R.layout.list_item_course_entry_2_line_bigger;
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Bigger) / density);
                            } else {
                                iTableRowResId = R.layout.list_item_course_entry_bigger;
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
                            }

                            iTableRowBackgroundResId = R.drawable.lessonindex_rowbkground;
                            iTableRowBackgroundSelectedResId = R.drawable.lessonindex_rowbkground_selected;

                            break;

                        case 2:

                            iHeaderResId = R.layout.list_item_section_biggest;
                            if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iTableRowResId = R.layout.list_item_course_entry_2_line_biggest;
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line_Biggest) / density);
                            } else {
                                iTableRowResId = R.layout.list_item_course_entry_biggest;
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
                            }

                            iTableRowBackgroundResId = R.drawable.lessonindex_rowbkground;
                            iTableRowBackgroundSelectedResId = R.drawable.lessonindex_rowbkground_selected;

                            break;

                        default: // Normal font
                            iHeaderResId = R.layout.list_item_section;
                            if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                iTableRowResId = R.layout.list_item_course_entry_2_line;
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line) / density);
                            } else {
                                iTableRowResId = R.layout.list_item_course_entry;
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
                            }
                            iTableRowBackgroundResId = R.drawable.lessonindex_rowbkground;
                            iTableRowBackgroundSelectedResId = R.drawable.lessonindex_rowbkground_selected;

                            break;
                    }

                    // The background scale is the smaller of image height / row height and image
                    // width / view width, so the image fits in both directions. For example, a
                    // 600x120 image with 60 dp rows and a 294 dp view gives min(2.0, 2.04) = 2.0.
                    Point ptImageSize = myLib.getImageSize(saveActivity, iTableRowBackgroundResId);
                    rowBackgroundImageScaleRatio = (float)ptImageSize.y / iTableRowHeightDp;
                    float fWidthScaleRatio = (float)ptImageSize.x / iTableWiewWidth;
                    if (rowBackgroundImageScaleRatio > fWidthScaleRatio) {
                        rowBackgroundImageScaleRatio = fWidthScaleRatio;
                    }

                listItemAdapter_SingleSection = new SingleSectionCourseListAdapter(saveActivity, items, headers, iTableRowResId, iHeaderResId,
                        iTableWiewWidth, iTableRowHeightDp,
                        iTableRowBackgroundResId, iTableRowBackgroundSelectedResId, rowBackgroundImageScaleRatio,
                        XYWordUtilities.m_iRowNumberForIndexTableRow);
                // In the free version the adapter is told the first locked row, using the index
                // from getStartDisabledCategoryIndexForFree.
                if (XYWordUtilities.m_bIsFullVersion == false) {
                    XYWordUtilities xyUtilities = new XYWordUtilities();
                    iStartDisabledRowIndex1 = xyUtilities.getStartDisabledCategoryIndexForFree();
                    listItemAdapter_SingleSection.setStartDisabledRow(iStartDisabledRowIndex1);
                }


                lessonListView_SingleSection.setAdapter(listItemAdapter_SingleSection);

            } else {
                // Default multi-section index view

                int iTableRowBackgroundResId = 0, iTableRowBackgroundSelectedResId = 0;

                // Multi-section only: the header height in dp, used both for the header image
                // scale and by the adapter.
                iTableHeaderHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableHeaderHeight) / density);
                if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                    iTableRowBackgroundResId = R.drawable.lessonindex_rowbkground_decoration;
                    iTableRowBackgroundSelectedResId = R.drawable.lessonindex_rowbkground_decoration_selected;
                } else {
                    iTableRowBackgroundResId = R.drawable.lessonindex_rowbkground;
                    iTableRowBackgroundSelectedResId = R.drawable.lessonindex_rowbkground_selected;
                }

                int headerBackgroundResId = R.drawable.index_header_bkground;
                float headerImageScaleRatio = 1;

                // The header image scale is image height divided by header height, with no width
                // cap.
                Point ptImageSize = myLib.getImageSize(saveActivity, headerBackgroundResId);
                headerImageScaleRatio = (float)ptImageSize.y / iTableHeaderHeight;

                // Row height - Row specific data.
                float fRowBackgroundImageScaleRatio = 1;

                    // Font size: 1 = bigger, 2 = biggest, otherwise normal
                    switch (XYWordUtilities.m_iFontSize) {
                        // Style 1 uses the taller decoration row heights and decoration
                        // single-line layouts; when rows are two lines, the plain two-line layouts
                        // are used in either style.
                        case 1:
                            iHeaderResId = R.layout.list_item_section_bigger;
                            if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Bigger) / density);
                                if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                    iTableRowResId = R.layout.list_item_course_entry_2_line_bigger;
                                } else {
                                    iTableRowResId = R.layout.list_item_course_entry_decoration_bigger;
                                }
                            } else {
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
                                if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                    iTableRowResId = R.layout.list_item_course_entry_2_line_bigger;
                                } else {
                                    iTableRowResId = R.layout.list_item_course_entry_bigger;
                                }
                            }
                            break;

                        case 2:
                            iHeaderResId = R.layout.list_item_section_biggest;
                            if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration_Biggest) / density);
                                if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                    iTableRowResId = R.layout.list_item_course_entry_2_line_biggest;
                                } else {
                                    iTableRowResId = R.layout.list_item_course_entry_decoration_biggest;
                                }
                            } else {
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
                                if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                    iTableRowResId = R.layout.list_item_course_entry_2_line_biggest;
                                } else {
                                    iTableRowResId = R.layout.list_item_course_entry_biggest;
                                }
                            }
                            break;

                        default: // Normal font
                            iHeaderResId = R.layout.list_item_section;
                            if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_Decoration) / density);
                                if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                    iTableRowResId = R.layout.list_item_course_entry_2_line;
                                } else {
                                    iTableRowResId = R.layout.list_item_course_entry_decoration;
                                }
                            } else {
                                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
                                if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
                                    iTableRowResId = R.layout.list_item_course_entry_2_line;
                                } else {
                                    iTableRowResId = R.layout.list_item_course_entry;
                                }
                            }
                            break;
                    }


                    ptImageSize = myLib.getImageSize(saveActivity, iTableRowBackgroundResId);
                    // Unlike the single-section branch, the row scale here uses only the height
                    // ratio.
                    fRowBackgroundImageScaleRatio = (float)ptImageSize.y / iTableRowHeightDp;

                listItemAdapter = new CourseListAdapter(saveActivity, items, headers, iHeaderResId, iTableRowResId,
                        XYWordUtilities.m_iRowNumberForIndexTableRow, iTableRowWidth, iTableHeaderHeight,
                        headerBackgroundResId, headerImageScaleRatio, iTableRowHeightDp,
                        iTableRowBackgroundResId, iTableRowBackgroundSelectedResId, fRowBackgroundImageScaleRatio);

                if (XYWordUtilities.m_bIsFullVersion == false) {
                    XYWordUtilities xyUtilities = new XYWordUtilities();
                    iStartDisabledRowIndex1 = xyUtilities.getStartDisabledCategoryIndexForFree();
                    listItemAdapter.setStartDisabledRow(iStartDisabledRowIndex1);
                }


                lessonListView.setAdapter(listItemAdapter);

                // Every section starts collapsed; setLessonListSelection later expands the section
                // that holds the preselected row.
                if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed) {
                    // Collapse all the headers
                    for (int i=0; i<headers.size(); i++) {
                        lessonListView.collapse(i);
                    }
                }

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadLessonList() {

    }

    /**
     * The Buy button either passes a "BUY_PRO_VERSION" request to the host activity, which must
     * implement DataPassListener or the cast fails, or opens the full-version purchase through
     * OtekLib with the configured package name. The negative button only closes the prompt.
     */
    private void showBuyProVersionMessage() {
        String ss = saveActivity.getString(R.string.IfPurchaseNowKey);
        AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        promptAsk.setMessage(ss);
        promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (XYWordUtilities.m_bSupportInAppPurchase) {
                    ((DataPassListener) saveActivity).passData("CourseFragment", "", "BUY_PRO_VERSION", "1", null);
                } else {
                    OtekLib myLib = new OtekLib(saveActivity);
                    myLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sFullVersionPackageName);
                }
            }
        });

        promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        promptAsk.show();
    }

    /**
     * Scrolls to the remembered row. In the multi-section list it scrolls one row earlier when the
     * previous item is in the same section. For example, if row 5 and row 4 share a section, it
     * scrolls to 4; if row 5 starts a new section, it scrolls to 5. Both list forms treat items
     * indexes as list positions.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0) {
                if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
                    lessonListView_SingleSection.setSelection(m_iCurSelectedRow);
                } else {
                    // Move to the header row above
                    int iScrollToRowIndex = m_iCurSelectedRow;
                    if (m_iCurSelectedRow > 0) {
                        EntryItem prev_item = (EntryItem)items.get(m_iCurSelectedRow - 1);
                        EntryItem item = (EntryItem)items.get(m_iCurSelectedRow);
                        if (prev_item.get_section_index() == item.get_section_index()) {
                            iScrollToRowIndex = m_iCurSelectedRow - 1;
                        }
                    }
                    lessonListView.setSelection(iScrollToRowIndex);

                }
            }
        }
    };

    /**
     * Highlights the remembered row. It runs after the scroll so the target row has been laid out;
     * the multi-section form both checks the list item and tells the adapter.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0) {
                if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
                    listItemAdapter_SingleSection.setSelectedPosition(m_iCurSelectedRow);
                } else {
                    lessonListView.setItemChecked(m_iCurSelectedRow, true);
                    listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
                }
            }
        }
    };

    /**
     * Ignores indexes outside items. With closable headers, it collapses every other section and
     * expands the selected one before reading the visible range. Last visible below first visible
     * means the list has no laid-out rows yet, so both the scroll and the highlight are posted
     * with delays. A visible row is highlighted at once. An off-screen row is scrolled to
     * immediately and highlighted after a delay.
     */
    private void setLessonListSelection(int iSelectedIndex) {


        if ((iSelectedIndex >=0) && (iSelectedIndex < items.size())) {
            //
            // Get visible part (index of first and last visible row) of the table.
            //

            int iFirstVisiblePosition, iLastVisiblePosition;

            if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
                iFirstVisiblePosition = lessonListView_SingleSection.getFirstVisiblePosition();
                iLastVisiblePosition = lessonListView_SingleSection.getLastVisiblePosition();
            } else {
                if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed) {
                    EntryItem item = (EntryItem)items.get(iSelectedIndex);
                    int iSelectedSectionIndex = item.get_section_index();


                    // Close all other groups
                    for (int i=0; i<headers.size(); i++) {
                        if (i != iSelectedSectionIndex) {
                            lessonListView.collapse(i);
                        }
                    }

                    if (lessonListView.isHeaderCollapsed(iSelectedSectionIndex)) {
                        lessonListView.expand(iSelectedSectionIndex);
                    }
                }

                iFirstVisiblePosition = lessonListView.getFirstVisiblePosition();
                iLastVisiblePosition = lessonListView.getLastVisiblePosition();
            }


            // Stored before any posting, because the delayed runnables read this field rather than
            // a captured argument.
            m_iCurSelectedRow = iSelectedIndex;
            if (iLastVisiblePosition < iFirstVisiblePosition) {
                // Scroll the item to the 1st row & select
                Handler mDelayedScrollToItem = new Handler();
                mDelayedScrollToItem.postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);

                Handler mDelayedSelectLesson = new Handler();
                mDelayedSelectLesson.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTime);

            } else if ((iSelectedIndex >= iFirstVisiblePosition) && (iSelectedIndex <= iLastVisiblePosition)) {
                if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
                    listItemAdapter_SingleSection.setSelectedPosition(iSelectedIndex);
                } else {
                    lessonListView.setItemChecked(iSelectedIndex, true);
                    listItemAdapter.setSelectedPosition(iSelectedIndex);
                }
            } else {
                if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
                    lessonListView_SingleSection.setSelection(iSelectedIndex);
                } else {
                    lessonListView.setSelection(iSelectedIndex);
                }

                Handler mDelayedSelectLesson = new Handler();
                mDelayedSelectLesson.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
            }

        }

    }

    /**
     * Fills one CourseStatisticsData from two sources: subgroup and word totals from
     * XYWordDataAccess, then unmemorized-word and finished-subgroup counts from UserDataAccess.
     * The result is passed as arguments to a UnitStatisticsDialogFragment. The content source 4
     * and the 500x1080 size are fixed values.
     */
    private View.OnClickListener clickStatistics = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CourseStatisticsData statisticsData = new CourseStatisticsData();

            XYWordDataAccess myDataAccess = new XYWordDataAccess(saveActivity);
            myDataAccess.getSubGroupAndWordCount(statisticsData);

            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            userDataAccess.getCountOfUnmemorizedWordAndFinishedSubGroup(statisticsData);

            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Create and show the dialog.
            UnitStatisticsDialogFragment newFragment = UnitStatisticsDialogFragment.newInstance();

            Bundle args = new Bundle();

            args.putInt("iContentSource", 4);

            args.putInt("iTotalSubGroup", statisticsData.get_iTotalSubGroup());
            args.putInt("iTotalWord", statisticsData.get_iTotalWord());
            args.putInt("iUnMemorizedWordCount", statisticsData.get_iUnMemorizedWordCount());
            args.putInt("iFinishedSubGroupCount", statisticsData.get_iFinishedSubGroupCount());
            int viewWidth = 500;
            args.putInt("viewWidth", viewWidth);

            int viewHeight = 1080;
            args.putInt("viewHeight", viewHeight);

            args.putString("dialogTitle", saveActivity.getString(R.string.UnitStatisticsKey));

            newFragment.setArguments(args);
            newFragment.show(ft, "dialog");


        }
    };

    /**
     * Asks for confirmation before resetting all memorized words.
     */
    private View.OnClickListener clickReset = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // The reset message is a format string, filled here with the "All" string.
            String ss = String.format(saveActivity.getString(R.string.IfResetAllDataKey),
                        getActivity().getString(R.string.AllKey));

                AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                promptAsk.setMessage(ss);
                promptAsk.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The order matters: memorized data is reset first, then
                        // setMemorizeStatusToSubGroup refreshes the subgroup counts, and only then
                        // does setListContent read those counts to rebuild the percentages.
                        UserDataAccess ds = new UserDataAccess(saveActivity);
                        ds.resetAllMemorizedWords();

                        XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);

                        setListContent();
                    }
                });

                promptAsk.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                promptAsk.show();

            }
        };

}
