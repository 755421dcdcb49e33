/*
 * Shows a course's groups as a list of sections and rows, each row labelled with the learner's
 * known-word progress, and opens a detail fragment when a row is tapped. onCreateView sizes the
 * background in dp, loads group data and memorize status into the shared XYWordUtilities arrays,
 * and then SetListContent turns those arrays into the headers and items lists and a new list
 * adapter. One of two list views is used, picked by
 * XYWordUtilities.m_bSingleSectionLessonIndexTable, and the selection, scroll and click code comes
 * in pairs, one for each view. The last chosen row is restored through posted delayed runnables
 * that read m_iCurSelectedRow when they run. In the free version, rows at or past a subgroup ID
 * threshold show a purchase prompt instead of opening.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.github.jjobes.slidedaytimepicker.SlideDayTimeListener;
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

/**
 * Receives clicks on its two buttons through onClick and action messages through passData. It
 * relies on onAttach having stored the activity before onCreateView runs, which the fragment
 * lifecycle ensures.
 */
public class courseFragment extends Fragment implements View.OnClickListener, DataPassListener {
	/**
	 * Sectioned list with collapsible sticky headers, used when m_bSingleSectionLessonIndexTable
	 * is false. onCreateView assigns only this view or the one below, and the other stays null.
	 */
	ExpandableStickyListHeadersListView lessonListView;
	ListView lessonListViewSingleSection;
	Button btnStatistics;
	Button btnReset;

	/**
	 * The transaction field is overwritten on every row tap and is only used inside the tap
	 * handlers.
	 */
	FragmentManager fragmentManager;
	FragmentTransaction transaction;

	/**
	 * Holds one EntryItem per subgroup across all main groups, in main group order, so a flat list
	 * position maps to a section_index and item_index pair. Code below casts every element to
	 * EntryItem, which holds because SetListContent only adds EntryItems.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Holds one SectionItem per main group, so its index equals the main group index and its size
	 * is the section count used by the collapse loops.
	 */
	ArrayList<Item> headers = new ArrayList<Item>();
	/**
	 * Flat index into items of the highlighted row, or -1 when none. The selection helpers ignore
	 * values outside 0 to items.size()-1, so -1 selects nothing.
	 */
	int m_iCurSelectedRow = -1;
	/**
	 * Width of the background layout in dp, at most 400. It is set in onCreateView and used by
	 * SetListContent to derive the row width.
	 */
	int m_iMainLayoutWidth;
	/**
	 * Ad banner height handed to each new courseSubFragment in its arguments. It is copied from
	 * XYWordUtilities at view creation and updated by ad messages in passData.
	 */
	int iAdViewHeight = 0;
	/**
	 * Host activity stored in onAttach and used for resources, dialogs and as the DataPassListener
	 * that receives messages. The host must implement that interface, or the casts below throw
	 * ClassCastException.
	 */
	Activity saveActivity = null;

	/**
	 * Only the adapter that matches the list view in use is created, so each setSelectedPosition
	 * call targets the adapter for the current mode.
	 */
	private CourseListAdapter listItemAdapter = null;
	private SingleSectionCourseListAdapter listItemAdapterSingleSection = null;

	/**
	 * Day-and-time picker callback that only echoes the chosen day, hour and minute, or a cancel
	 * notice, as a toast on saveActivity.
	 */
	final SlideDayTimeListener listener = new SlideDayTimeListener() {
		@Override
		public void onDayTimeSet(int day, int hour, int minute) {
			Toast.makeText(saveActivity, "day = " + day + "\nhour = " + hour + "\nminute = " + minute, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onDayTimeCancel() {
			Toast.makeText(saveActivity, "Canceled", Toast.LENGTH_SHORT).show();
		}
	};

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	/**
	 * Inflates the index layout, sizes it, loads data, fills the list and restores the previous
	 * selection, in that order. The selection step needs items filled, and items need the group
	 * arrays read and memorize status applied first.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.course_index, container, false);
		OtekLib myLib = new OtekLib(getActivity());
		XYWordUtilities myUtilities = new XYWordUtilities();
		
		LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);

		Point screenSize = OtekLib.getScreenSizeInDp(getActivity());
		// getDimensionPixelSize returns pixels, so dividing by density turns the value back into
		// dp. For instance, 30 px at density 1.5 gives a 20 dp margin. Every size computed in this
		// method is in dp.
		float density = saveActivity.getResources().getDisplayMetrics().density;
		int iBackgroundViewTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(
				R.dimen.LessonIndexBackgroundViewTopMargin) / density);

		Point mainLayoutSize = new Point();
		LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
		mainLayoutSize.x = screenSize.x;
		// The height left for the background is the screen height minus the tab bar, top margin
		// and status bar. For instance, a 640 dp screen with a 50 dp tab bar, 10 dp margin and 25
		// dp status bar leaves 555 dp before any banner is taken off.
		mainLayoutSize.y = screenSize.y - XYWordUtilities.m_iTabHeightInDp - iBackgroundViewTopMargin
				- XYWordUtilities.m_iStatusBarInDp;
		
		// if it's not full version, need to consider the ad view space
		if (XYWordUtilities.m_bIsFullVersion == false) {
			// Screens wider than 400 dp reserve the taller banner constant and narrower ones the
			// shorter one. The full version reserves nothing.
			if (screenSize.x > 400)
				mainLayoutSize.y -= GlobalConstants.kAdBannerHeight_90;
			else
				mainLayoutSize.y -= GlobalConstants.kAdBannerHeight_50;
		}
		
		// The background is capped at 400 dp wide. On a 600 dp screen the layout width is set to
		// 400 dp converted to pixels, and all later width math uses 400. Narrower screens keep the
		// layout's own width, and the screen width is used.
		if (screenSize.x > 400) {
			framelp.width = OtekLib.convDpToPx(saveActivity, 400);
			mainLayoutSize.x = 400;
		}

        // Separate upper bound: the screen minus the status and tab bars, with no margin or banner
        // taken off.
        int availableMainLayoutHeight = screenSize.y - XYWordUtilities.m_iStatusBarInDp - XYWordUtilities.m_iTabHeightInDp;

		// unless the flag says otherwise, the space of the Navigation Bar is not available to the layout
		if (XYWordUtilities.m_bMaxTestMainLayoutHeightTabletIncludeNaviBar == false) {
            availableMainLayoutHeight -= (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / density);
        }

        // Keeps the smaller of the two heights, so the banner-adjusted value wins unless this
        // bound is tighter.
        if (mainLayoutSize.y > availableMainLayoutHeight) {
			mainLayoutSize.y = availableMainLayoutHeight;
		}
		
		// Final cap. The layout gets an explicit pixel height only when the height exceeds
		// kMaxLessonIndexBackgroundViewHeight; otherwise framelp.height stays as the layout file
		// set it.
		if (mainLayoutSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight) {
			framelp.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
			mainLayoutSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
		}
		
		// The params are applied once, after both the width and height edits, because framelp was
		// changed in place.
		layoutBackground.setLayoutParams(framelp);
		m_iMainLayoutWidth = mainLayoutSize.x;

		if (XYWordUtilities.m_bCustomizeMainBackgroundImage) {
			int iResId = R.drawable.lessonindex_bkground2;
			Point imageSize = myLib.getImageSize(saveActivity, iResId);
			// Computes two image-to-layout ratios and keeps the smaller one. For example, an
			// 800x1000 image on a 400x600 layout uses the height ratio 1.667 rather than the width
			// ratio 2, and that ratio and the target size go to getTailoredDrawable.
			float scaleRatio = (float) imageSize.y / mainLayoutSize.y;
			float scaleRatioWidth = (float) imageSize.x / mainLayoutSize.x;
			if (scaleRatio > scaleRatioWidth) scaleRatio = scaleRatioWidth;
			Drawable d = myLib.getTailoredDrawable(saveActivity, iResId, mainLayoutSize.x, mainLayoutSize.y, scaleRatio);
			layoutBackground.setBackground(d);

			if (XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage) {
				RelativeLayout layoutLessonTitle = (RelativeLayout) view.findViewById(R.id.layoutLessonTitle);
				if (layoutLessonTitle != null) {
					iResId = R.drawable.lesson_title_bkground;

					// compute the expecting size of the "LessonIndex Title" layout, to get scale ratio
					int width = mainLayoutSize.x - 20 - 4;
					// The title drawable targets the layout width less 24 dp (376 dp for a 400 dp
					// layout) and the TitleBarHeight dimension in dp. Only the height ratio sets
					// its scale.
					int height = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TitleBarHeight) / density);

					imageSize = myLib.getImageSize(saveActivity, iResId);
					scaleRatio = (float) imageSize.y / height;

					d = myLib.getTailoredDrawable(saveActivity, iResId, width, height, scaleRatio);

					layoutLessonTitle.setBackground(d);
				}
			}
		}

		TextView labelTitle = (TextView) view.findViewById(R.id.labelTitle);
		// LearnCourseKey is a format pattern filled with the current course's title, so
		// m_curCourseData must be set before this view is created.
		labelTitle.setText(String.format(saveActivity.getString(R.string.LearnCourseKey), XYWordUtilities.m_curCourseData.get_sTitle()) );

		btnStatistics = (Button) view.findViewById(R.id.btnStatistics);
		btnStatistics.setOnClickListener(this);
		
		btnReset = (Button) view.findViewById(R.id.btnReset);
		btnReset.setOnClickListener(this);
		
		// Both branches look up the same R.id.WordList view but cast it to different types, so the
		// layout's list type must match this flag or the cast fails.
		if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
			lessonListViewSingleSection = (ListView) view.findViewById(R.id.WordList);
			lessonListViewSingleSection.setOnItemClickListener(didSelectRowAtIndexPathSingleSection);			
		} else {
			lessonListView = (ExpandableStickyListHeadersListView) view.findViewById(R.id.WordList);
			lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);

			// In accordion mode, tapping a header opens it and closes the others.
			if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed) {
				lessonListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
					@Override
					public void onHeaderClick(StickyListHeadersListView onHeaderClickListener, View header, int itemPosition, long headerId, boolean currentlySticky) {
						// Opening a closed header first collapses every other open header among
						// ids 0 to headers.size()-1, then expands the tapped one. Tapping an open
						// header just closes it.
						if (lessonListView.isHeaderCollapsed(headerId)) {
							// need to collapse all other expanded sections
							for (int i = 0; i < headers.size(); i++) {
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

        // The first read fills the shared XYWordUtilities.m_arrayMainGroup with groups and
        // subgroups. SetListContent later walks that array.
        XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
        myDataAccess.readGroupList(XYWordUtilities.m_arrayMainGroup, XYWordUtilities.m_bSubgroupHasDetail);
        // read out all the words to get word statistics
        myDataAccess.readGroupList2(XYWordUtilities.m_arrayMainGroup, XYWordUtilities.m_bSubgroupHasDetail);

        // need to call the line above, before the line below
		XYWordUtilities.setMemorizeStatusToSubGroup(getActivity());

        // Rebuilds headers and items from the freshly read arrays and attaches a new adapter. The
        // selection lookup below needs these lists.
        SetListContent();

		// The saved choice is mapped to a flat index only when the chosen subgroup changed
		// elsewhere or nothing is selected yet. Otherwise the fragment's own m_iCurSelectedRow,
		// kept for the life of this instance, is reused.
		if (XYWordUtilities.m_bSelectedSubgroupChanged || m_iCurSelectedRow == -1 ) {

			int i;
			// Linear search for the item whose section and item indexes match the globally saved
			// pair. For example, with two sections of 3 rows each, section 1 row 0 sits at flat
			// index 3.
			for ( i = 0; i < items.size(); i++) {
				EntryItem item = (EntryItem) items.get(i);

				if (item.section_index == XYWordUtilities.m_iCurSelectedSection &&
					item.item_index == XYWordUtilities.m_iCurSelectedRow) {
					break;
				}
			}

			// When nothing matches, the loop ends with i equal to items.size() and the old value
			// stays, which can be -1.
			if (i < items.size()) {
				m_iCurSelectedRow = i;
			}

			// The change flag is consumed here, so a later view recreation keeps the locally
			// tracked row.
			XYWordUtilities.m_bSelectedSubgroupChanged = false;
		}

		// PERFORM "auto select the last row selected by a user"
		if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
			// Both calls skip out-of-range values, so a -1 row selects nothing.
			setLessonListSelectionSingleSection(m_iCurSelectedRow);
		} else {
			setLessonListSelection(m_iCurSelectedRow);
		}

		myUtilities.saveCurrentTabIndex(saveActivity);

		// show the first use screen
		SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
		// A missing key reads as false, so the first-use dialog appears whenever the flag has not
		// been stored as true. This method never writes the flag.
		Boolean alreadyShowFirstUseScreen = Boolean.valueOf(settings.getBoolean("AlreadyShowFirstUseScreen", false));
		if (! alreadyShowFirstUseScreen) {
			showFirstUseScreen();
		}

		// No sub-course fragment is recorded while the index is shown; a row tap creates a new
		// one.
		XYWordUtilities.subCourseFragment = null;
        iAdViewHeight = XYWordUtilities.m_iAdViewHeight;

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id to the statistics or reset action; any other id is ignored.
		int id = v.getId();
		if (id == R.id.btnStatistics) {
			clickStatistics();
		} else if (id == R.id.btnReset) {
			clickReset();
		}
	}

	/**
	 * Runs before onCreateView in the fragment lifecycle, so saveActivity is set for every use
	 * below.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		saveActivity = activity;
	}

    
	/**
	 * Shows the first-use dialog under the tag "dialog"; DialogFragment.show commits the given
	 * transaction itself.
	 */
	void showFirstUseScreen() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        FirstUseScreenDialogFragment.newInstance().show(ft, "dialog");
    }
	
    /**
     * Collects course counts from the word data and learner progress from the user data into one
     * CourseStatisticsData. It then shows them in a statistics dialog configured through a Bundle.
     */
    protected void clickStatistics() {
		CourseStatisticsData statisticsData = new CourseStatisticsData();

		// get subgroup count and word count
		XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
		myDataAccess.getSubGroupAndWordCount(statisticsData);

		// get unmemorized word count and finished sub group count
		UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
		userDataAccess.getCountOfUnmemorizedWordAndFinishedSubGroup(statisticsData);
    	
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        UnitStatisticsDialogFragment newFragment = UnitStatisticsDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        // iContentSource, viewWidth and viewHeight are passed as fixed values under these keys,
        // next to the four computed counts and the title.
        bundle.putInt("iContentSource", 4);
        bundle.putInt("iTotalSubGroup", statisticsData.get_iTotalSubGroup());
        bundle.putInt("iTotalWord", statisticsData.get_iTotalWord());
        bundle.putInt("iUnMemorizedWordCount", statisticsData.get_iUnMemorizedWordCount());
        bundle.putInt("iFinishedSubGroupCount", statisticsData.get_iFinishedSubGroupCount());        
        bundle.putInt("viewWidth", 500);
        bundle.putInt("viewHeight", 1080);
        bundle.putString("dialogTitle", getActivity().getString(R.string.UnitStatisticsKey));
        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");
        
    } 

    /**
     * Asks for confirmation. OK clears all memorize records, reapplies status to each subgroup and
     * rebuilds the list; Cancel only closes the dialog.
     */
    private void clickReset()
    {
        String ss = saveActivity.getString(R.string.IfResetAllDataKey);
        AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
        promptAsk.setMessage(ss);
        promptAsk.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {

            public void onClick( DialogInterface dialog, int which)
            {
            	UserDataAccess ds = new UserDataAccess(saveActivity);
                ds.resetAllMemorizedWords();
                
                // Status is reapplied to the subgroups before the rebuild because SetListContent
                // reads each subgroup's know and don't-know counts, not the stored records.
                XYWordUtilities.setMemorizeStatusToSubGroup(saveActivity);
                
				SetListContent();
			}
        });

        promptAsk.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {

            public void onClick( DialogInterface dialog, int which)
            {
            }
        });
        promptAsk.show();
    }

	/**
	 * Rebuilds headers and items from XYWordUtilities.m_arrayMainGroup and attaches a fresh
	 * adapter to whichever list view the single-section flag selects. It runs from onCreateView,
	 * after a reset and on REFRESH_VIEW. Any exception is caught and printed, which can leave the
	 * lists partly built and the previous adapter attached.
	 */
	protected void SetListContent() {
		try {
			OtekLib myLib = new OtekLib(saveActivity);

			// Both lists are cleared first, so repeated calls do not duplicate rows.
			headers.clear();
    		items.clear();
    		for (int i = 0; i < XYWordUtilities.m_arrayMainGroup.size(); i ++) {
				String sHeaderTitle = XYWordUtilities.m_arrayMainGroup.get(i).get_sTitle();
				if (XYWordUtilities.m_bShowNumberOnMainGroup) {
					// Main groups are numbered from 1 by position; for example, the third group
					// becomes "3. Title".
					sHeaderTitle = String.format("%d. %s", i+1, sHeaderTitle);
				}
				
				headers.add(new SectionItem(sHeaderTitle));

				for (int j = 0; j < XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.size(); j ++) {
					SubGroupData subGroup = XYWordUtilities.m_arrayMainGroup.get(i).arraySubGroup.get(j);
					String sTitle = subGroup.get_sTitle();

					if (XYWordUtilities.m_bShowNumberOnSubgroup) {
						// Subgroups use their own numbering index plus one, not their position j.
						sTitle = String.format("%d. %s", subGroup.get_iNumberingIndex()+1, sTitle);
					}

					int iTotalWordCount = 0;
					float percentage = 0;

					// A know count of -1 marks a subgroup with no statistics, and a zero total is
					// skipped to avoid dividing by zero; both cases leave 0 words and 0%. For
					// instance, 7 known and 3 unknown gives a total of 10 and 70.0%.
					if (subGroup.get_iKnowCount() != -1) {
						if (subGroup.get_iKnowCount() + subGroup.get_iDontKnowCount() > 0) {
							iTotalWordCount = subGroup.get_iKnowCount() + subGroup.get_iDontKnowCount();
							percentage = subGroup.get_iKnowCount() * 100.0f / (subGroup.get_iKnowCount() + subGroup.get_iDontKnowCount());
						}
					}

					// Locked free-version subgroups show 0% even when they have counts, so such a
					// row can read "7/10, 0.0%".
					if (XYWordUtilities.m_bIsFullVersion == false &&
						subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID) {
						percentage = 0;
					}

					// Style 1 appends a random encouraging phrase after "^^". The level is 0 for
					// 0%, otherwise percentage/20 + 1 truncated, so 45% gives 3 and 100% gives 6.
					// Arrays encouragingWordLevel0 to encouragingWordLevel6 must exist, because
					// getIdentifier returns 0 for a missing name and getStringArray then throws.
					if (XYWordUtilities.m_iLessonIndexStyle == 1) {
						int keyIndex;

						if (percentage <= 0) {
							keyIndex = 0;
						} else {
							keyIndex = (int)(percentage/20 + 1);
						}

						// get levelup message
						String sKey = String.format("encouragingWordLevel%d", keyIndex);
						int resId = getResources().getIdentifier(sKey, "array",  saveActivity.getPackageName());
						String[] arrayEncouragingWord = getResources().getStringArray(resId);

						Random r = new Random();
						// nextInt needs a positive bound, so an empty phrase array would throw
						// IllegalArgumentException and end the rebuild in the catch below.
						int index = r.nextInt(arrayEncouragingWord.length);

						String sEncouragingWord = arrayEncouragingWord[index];
						sTitle += "^^" + sEncouragingWord;
					}

					// Rows with word counts show "known/total, percent", e.g. "7/10, 70.0%", while
					// others show only the percentage, e.g. "0.0%". The row also receives the
					// truncated percentage, 70 here.
					if (iTotalWordCount > 0) {
						items.add(new EntryItem(i, j, sTitle, String.format("%d/%d, %.1f%%", subGroup.get_iKnowCount(), iTotalWordCount, percentage), (int)percentage));
					} else {
						items.add(new EntryItem(i, j, sTitle, String.format("%.1f%%", percentage), (int)percentage));
					}

				}
			}

			// if it is using single section group index table, need "if" judgement because of different appearance
			float density = saveActivity.getResources().getDisplayMetrics().density;

			// Single-section table: one adapter, built from a header layout, row layout, row size
			// and two row backgrounds, all chosen from the font size setting.
			if (XYWordUtilities.m_bSingleSectionLessonIndexTable) {
                // The row width is the layout width less the horizontal padding on both sides; for
                // example, 400 dp with 10 dp padding gives 380 dp.
                int iTableRowWidth = (m_iMainLayoutWidth -
						(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding) / density) * 2);

				int iHeaderResId, iTableRowResId;
				int iTableRowHeightDp, iNormalBackgroundResId, iSelectedBackgroundResId;
				// Font size 1 picks the bigger layouts, 2 the biggest, and any other value the
				// default ones. More than one line per row switches to the two-line layout and its
				// taller height dimension.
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
					iNormalBackgroundResId = R.drawable.lessonindex_rowbkground;
					iSelectedBackgroundResId = R.drawable.lessonindex_rowbkground_selected;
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
					
					iNormalBackgroundResId = R.drawable.lessonindex_rowbkground;
					iSelectedBackgroundResId = R.drawable.lessonindex_rowbkground_selected;
					break;

				default:
					iHeaderResId = R.layout.list_item_section;
					if (XYWordUtilities.m_iRowNumberForIndexTableRow > 1) {
						iTableRowResId = R.layout.list_item_course_entry_2_line;
						iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight_2_line) / density);
					} else {
						iTableRowResId = R.layout.list_item_course_entry;
						iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeight) / density);
					}
					iNormalBackgroundResId = R.drawable.lessonindex_rowbkground;
					iSelectedBackgroundResId = R.drawable.lessonindex_rowbkground_selected;
					break;				
				}
				
				Point imageSize = myLib.getImageSize(saveActivity, iNormalBackgroundResId);
				// The scale ratio is the background image height over the row height; for example,
				// a 120 px tall image on a 60 dp row gives 2.
				float tableRowBackgroundImageScaleRatio = (float)imageSize.y / iTableRowHeightDp;

				listItemAdapterSingleSection = new SingleSectionCourseListAdapter(saveActivity, items, headers, 
						iTableRowResId, iHeaderResId,
						iTableRowWidth, iTableRowHeightDp, iNormalBackgroundResId, iSelectedBackgroundResId,
						tableRowBackgroundImageScaleRatio,
						XYWordUtilities.m_iRowNumberForIndexTableRow);

				// set the start disabled row to the listItemAdapter
				if (XYWordUtilities.m_bIsFullVersion == false) {
					// Free version only: the adapter is given the first disabled row index
					// computed by XYWordUtilities.
					int iStartDisabledRowIndex = new XYWordUtilities().getStartDisabledCategoryIndexForFree();
					listItemAdapterSingleSection.setStartDisabledRow(iStartDisabledRowIndex);
				}

				lessonListViewSingleSection.setAdapter(listItemAdapterSingleSection);
			} else {
                int iHeaderResId, iTableRowResId;
                int iTableRowHeightDp;
				// Same font size choice for the sectioned table, but style 1 takes the decoration
				// row heights and decoration layouts. Two-line rows keep the two-line layout in
				// either style while still taking the decoration height in style 1.
				switch (XYWordUtilities.m_iFontSize) {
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

				default:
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

                // This row is 6 dp narrower than the single-section row; for example, 400 dp with
                // 10 dp padding gives 374 dp.
                int iTableRowWidth = (m_iMainLayoutWidth -
						(int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding) / density) * 2) - 6;

                int iTableHeaderHeight = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableHeaderHeight) / density);

				int iTableRowBackgroundResId, iTableRowBackgroundSelectedResId;

				if (XYWordUtilities.m_iLessonIndexStyle == 1) {
					iTableRowBackgroundResId =  R.drawable.lessonindex_rowbkground_decoration;
					iTableRowBackgroundSelectedResId =  R.drawable.lessonindex_rowbkground_decoration_selected;
				} else {
					iTableRowBackgroundResId =  R.drawable.lessonindex_rowbkground;
					iTableRowBackgroundSelectedResId =  R.drawable.lessonindex_rowbkground_selected;
				}

				int iHeaderBackgroundResId =  R.drawable.index_header_bkground;
				Point imageSize = myLib.getImageSize(saveActivity, iHeaderBackgroundResId);
				// Separate ratios are computed for the header image against the header height and
				// for the row image against the row height.
				float headerImageScaleRatio = (float)imageSize.y / iTableHeaderHeight;

				imageSize = myLib.getImageSize(saveActivity, iTableRowBackgroundResId);
				float tableRowBackgroundImageScaleRatio = (float)imageSize.y / iTableRowHeightDp;

				listItemAdapter = new CourseListAdapter(saveActivity, items, headers,
                        iHeaderResId, iTableRowResId,
                        XYWordUtilities.m_iRowNumberForIndexTableRow,
                        iTableRowWidth, iTableHeaderHeight,
						iHeaderBackgroundResId, headerImageScaleRatio,
						iTableRowHeightDp, iTableRowBackgroundResId, iTableRowBackgroundSelectedResId, tableRowBackgroundImageScaleRatio);

				// set the start disabled row to the listItemAdapter
				if (XYWordUtilities.m_bIsFullVersion == false) {
					int iStartDisabledRowIndex = new XYWordUtilities().getStartDisabledCategoryIndexForFree();
					listItemAdapter.setStartDisabledRow(iStartDisabledRowIndex);
				}

				lessonListView.setAdapter(listItemAdapter);

				//if sub course  head needs to be closed
				if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed) {
					// In accordion mode every section starts collapsed after a rebuild, and
					// setLessonListSelection later opens the section of the chosen row.
					for (int i = 0; i < headers.size(); i ++) {
						lessonListView.collapse(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers the full version. With in-app purchase the request goes to the host activity as a
	 * BUY_PRO_VERSION message; otherwise OtekLib.purchaseFullVersion is called with the
	 * full-version package name.
	 */
	private void showBuyProVersionMessage () {
        String ss = saveActivity.getString(R.string.IfPurchaseNowKey);
		AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);

        promptAsk.setMessage(ss);

        promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which)
            {                
				if (XYWordUtilities.m_bSupportInAppPurchase) {
                    // send out the message to main activity to show the in app purchase page
                    ((DataPassListener) saveActivity).passData("CourseFragment", "", "BUY_PRO_VERSION", "1", null);
                } else {
                    OtekLib myLib = new OtekLib(saveActivity);
                    myLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sFullVersionPackageName);
                }
            }
        });
        promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which)
            {

            }
        });
        promptAsk.show();
    }

	/**
	 * Returns true and shows the purchase prompt only when the free version is running and the
	 * subgroup ID is at or above m_iStartDisabledSubgroupID. The full version returns false
	 * without reading the indexes; otherwise both indexes must be valid, or get throws
	 * IndexOutOfBoundsException.
	 */
	private Boolean showAlertIfUnavailableCourse(int iSelectedSection, int iSelectedRow) {
		Boolean bNotSupported = false;
		if (XYWordUtilities.m_bIsFullVersion == false) {
			bNotSupported = false;
			MainGroupData mainGroup = XYWordUtilities.m_arrayMainGroup.get(iSelectedSection);
			SubGroupData subGroup = mainGroup.arraySubGroup.get(iSelectedRow);
			if (subGroup.get_iID() >= XYWordUtilities.m_iStartDisabledSubgroupID) {
				bNotSupported = true;
			}
			
			if (bNotSupported) {
				showBuyProVersionMessage();
			}
		} 
		return bNotSupported;
	}

	// select the given row, scrolling to it first when it is not visible
	private void setLessonListSelection(int iSelectedIndex)
	{
		// Indexes outside items, including -1, are ignored.
		if (iSelectedIndex >= 0 && iSelectedIndex < items.size()) {
			int iFirstVisiblePostion = -1, iLastVisiblePosition = -1;

			if (XYWordUtilities.m_bSingleSectionLessonIndexTable == false) {
				// Accordion mode closes every section except the selected row's and opens that one
				// if it is closed, so the row can be scrolled to.
				if (XYWordUtilities.m_bIndexTableHeaderCanBeClosed) {
					EntryItem item = (EntryItem) items.get(iSelectedIndex);
					int iSelectedSectionIndex = item.get_section_index();

					for (int i = 0; i < headers.size(); i ++) {
						if (i != iSelectedSectionIndex) {
							lessonListView.collapse(i);
						}
					}

					if (lessonListView.isHeaderCollapsed(iSelectedSectionIndex))
						lessonListView.expand(iSelectedSectionIndex);
				}

				// Visible positions are read after the collapse and expand calls; in
				// single-section mode both stay -1.
				iFirstVisiblePostion = lessonListView.getFirstVisiblePosition();
				iLastVisiblePosition = lessonListView.getLastVisiblePosition();
			}

			m_iCurSelectedRow = iSelectedIndex;

			// A last position below the first means the list has no laid-out rows yet, so the
			// scroll and the highlight are both posted with fixed delays. The runnables read
			// m_iCurSelectedRow when they run, using the value set just above.
			if (iLastVisiblePosition < iFirstVisiblePostion ) {
				// seems this view hasn't been shown on the screen, need to delay in order to set currenct selected lesson
				Handler scrollHandler = new Handler();
				scrollHandler.postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);

				Handler selectHandler = new Handler();
				selectHandler.postDelayed( delayedSelectLesson, Constants.kSelectLessonDelayTime);
			} else {
				// A row already on screen is checked and highlighted at once. Otherwise the list
				// scrolls to it, and the highlight is posted after
				// kSelectLessonDelayTimeAfterScrollToItem.
				if (iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition) {
					if (XYWordUtilities.m_bSingleSectionLessonIndexTable == false) {
						lessonListView.setItemChecked(iSelectedIndex, true);
						listItemAdapter.setSelectedPosition(iSelectedIndex);
					}
				} else {
					if (XYWordUtilities.m_bSingleSectionLessonIndexTable == false) {
						lessonListView.setSelection(iSelectedIndex);
					}

					// new Handler() binds to the calling thread's looper, here the main thread, so
					// the posted runnable later runs on the UI thread.
					Handler selectHandler = new Handler();
					selectHandler.postDelayed( delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
				}
			}
		}	
	}

	/**
	 * Same flow for the plain ListView, without header handling: the adapter is told of the
	 * selection and the list itself is not checked.
	 */
	private void setLessonListSelectionSingleSection(int iSelectedIndex)
	{
		if (iSelectedIndex >= 0 && iSelectedIndex < items.size()) {

			int iFirstVisiblePostion = lessonListViewSingleSection.getFirstVisiblePosition();
			int iLastVisiblePosition = lessonListViewSingleSection.getLastVisiblePosition();
            m_iCurSelectedRow = iSelectedIndex;

			if (iLastVisiblePosition < iFirstVisiblePostion ) {
				// seems this view hasn't been shown on the screen, need to delay in order to set currenct selected lesson
				Handler scrollHandler = new Handler();
				scrollHandler.postDelayed( delayedScrollToItemSingleSection, Constants.kScrollToItemDelayTime);

				Handler selectHandler = new Handler();
				selectHandler.postDelayed( delayedSelectLessonSingleSection, Constants.kSelectLessonDelayTime);
			} else {
				if (iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition) {
					listItemAdapterSingleSection.setSelectedPosition(iSelectedIndex);
				} else {					
					lessonListViewSingleSection.setSelection(iSelectedIndex);

					Handler selectHandler = new Handler();
					selectHandler.postDelayed( delayedSelectLessonSingleSection, Constants.kSelectLessonDelayTimeAfterScrollToItem);
				}
			}
		}	
	}

	/**
	 * Tap handler for the sectioned list. It blocks locked free-version rows; otherwise it records
	 * the choice locally and in XYWordUtilities and slides a new courseSubFragment into
	 * R.id.realtabcontent.
	 */
	AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// position indexes items directly; a negative id skips both the lock check and the
			// navigation below.
			if (id >= 0) {
				EntryItem item = (EntryItem) items.get(position);
				if (showAlertIfUnavailableCourse(item.section_index, item.item_index)) {
					return;
				}
			}

			// The tapped view is marked selected before the navigation check, so only a locked row
			// returns without it.
			view.setSelected(true);

			if ( id >= 0 && items.get(position).isSection() == false ) {

				m_iCurSelectedRow = position;
				listItemAdapter.setSelectedPosition(position);

                EntryItem item = (EntryItem) items.get(position);

				SubGroupData curSubGroup = XYWordUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);

				// The saved section and row let the lookup in onCreateView map this choice back to
				// a flat index when the index is rebuilt.
				XYWordUtilities.m_iCurSelectedSection = item.section_index;
				XYWordUtilities.m_iCurSelectedRow = item.item_index;

				XYWordUtilities.subCourseFragment = new courseSubFragment();

				Bundle bundle = new Bundle();
				// The new fragment gets the ad height current at tap time; later ad messages do
				// not reach a fragment that already exists.
				bundle.putInt("iAdViewHeight",  iAdViewHeight);
				XYWordUtilities.subCourseFragment.setArguments(bundle);

				transaction = getActivity().getSupportFragmentManager().beginTransaction();
				// The arguments are the enter, exit, pop-enter and pop-exit animations, so going
				// back slides the opposite way.
				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
						R.anim.slide_in_left, R.anim.slide_out_right);

				transaction.replace(R.id.realtabcontent, XYWordUtilities.subCourseFragment, "subCourseFragment");

				((DataPassListener)saveActivity).passData("courseFragment", "", "ADD_SUBCOURSE_TO_BACK_STACK", "", null);

				// The host is messaged before commit to add the sub-course to its back stack;
				// commit then schedules the replace to run asynchronously.
				transaction.commit();
			}
		}
	};

	/**
	 * Scrolls the sectioned list one row early when the previous row shares its section. For
	 * example, if rows 4 and 5 are both in section 1 the list scrolls to 4, but if row 4 ends
	 * section 0 it scrolls to 5.
	 */
	private Runnable delayedScrollToItem = new Runnable() {
		@Override
		public void run() {
            if (m_iCurSelectedRow >= 0 && XYWordUtilities.m_bSingleSectionLessonIndexTable == false) {
                int iScrollToRowIndex = m_iCurSelectedRow;

                // When the selected row is not the first, scroll to the row before it if both are in the same section
                if (m_iCurSelectedRow > 0) {
                    EntryItem prev_item = (EntryItem) items.get(m_iCurSelectedRow-1);
                    EntryItem item = (EntryItem) items.get(m_iCurSelectedRow);
                    if (prev_item.get_section_index() == item.get_section_index())
                        iScrollToRowIndex = m_iCurSelectedRow-1;
                }

				lessonListView.setSelection(iScrollToRowIndex);
            }
		}
	};

	/**
	 * Checks and highlights the current row on the sectioned list. It does not test the
	 * single-section flag itself, so only the sectioned paths post it.
	 */
	private Runnable delayedSelectLesson = new Runnable() {
		@Override
		public void run() {
            if (m_iCurSelectedRow >= 0) {
                lessonListView.setItemChecked(m_iCurSelectedRow, true);
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
            }
		}
	};

	/**
	 * Mirror of didSelectRowAtIndexPath for the plain ListView, highlighting through the
	 * single-section adapter instead.
	 */
	AdapterView.OnItemClickListener didSelectRowAtIndexPathSingleSection = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (id >= 0) {
				EntryItem item = (EntryItem) items.get(position);
				if (showAlertIfUnavailableCourse(item.section_index, item.item_index)) {
					return;
				}
			}

			view.setSelected(true);

			if ( id >= 0 && items.get(position).isSection() == false ) {

				m_iCurSelectedRow = position;
				listItemAdapterSingleSection.setSelectedPosition(position);

				EntryItem item = (EntryItem) items.get(position);

				SubGroupData curSubGroup = XYWordUtilities.m_arrayMainGroup.get(item.section_index).arraySubGroup.get(item.item_index);

				XYWordUtilities.m_iCurSelectedSection = item.section_index;
				XYWordUtilities.m_iCurSelectedRow = item.item_index;

				XYWordUtilities.subCourseFragment = new courseSubFragment();

				Bundle bundle = new Bundle();
				bundle.putInt("iAdViewHeight", iAdViewHeight);
				XYWordUtilities.subCourseFragment.setArguments(bundle);				

				transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 
						R.anim.slide_in_left, R.anim.slide_out_right);
				
				transaction.replace(R.id.realtabcontent, XYWordUtilities.subCourseFragment, "subCourseFragment");
				
				((DataPassListener)saveActivity).passData("courseFragment", "", "ADD_SUBCOURSE_TO_BACK_STACK", "", null);
				
		    	transaction.commit();
			}
		}
	};

	/**
	 * Always scrolls one row early when the row is not the first, since the plain list has no
	 * sections to compare; row 0 scrolls to itself.
	 */
	private Runnable delayedScrollToItemSingleSection = new Runnable() {
		@Override
		public void run() {
            if ( m_iCurSelectedRow >= 0 ) {
                int iScrollToRowIndex = m_iCurSelectedRow;

                // When the selected row is not the first, scroll to the row before the selected one
                if (m_iCurSelectedRow > 0) {
                    iScrollToRowIndex = m_iCurSelectedRow-1;
                }

                lessonListViewSingleSection.setSelection(iScrollToRowIndex);
            }
		}
	};

	/**
	 * Highlights the current row through the single-section adapter at the time it runs.
	 */
	private Runnable delayedSelectLessonSingleSection = new Runnable() {
		@Override
		public void run() {
            if ( m_iCurSelectedRow >= 0 )
                listItemAdapterSingleSection.setSelectedPosition(m_iCurSelectedRow);
		}
	};

	/**
	 * Handles messages by action name; an action that matches no branch does nothing.
	 */
	@Override
	public void passData( String src_fragment, String traget_fragment, String action, String data, Bundle bundle ) {
		if (action.equals("COURSE_SELECT")) {
		}
		
		// REFRESH_VIEW rebuilds headers, items and the adapter from the shared arrays.
		if (action.equals("REFRESH_VIEW")) {
			// refresh view after a subCourseFragment is returned
			SetListContent();
		}
		
		if (action.equals("onAdLoaded")) {
			// An empty payload keeps the old height, and a non-numeric one makes parseInt throw
			// NumberFormatException. The new height only reaches sub-course fragments created
			// after this message.
			if (data.length() > 0) {
                iAdViewHeight = Integer.parseInt(data);
			}
		}
		
		if (action.equals("onAdFailedToLoad")) {
            // A failed ad load clears the height, so sub-course fragments created afterwards get
            // 0.
            iAdViewHeight = 0;
		}
	}
}
