package com.selvilia.kkphonicslibrary.fragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.selvilia.kkphonicslibrary.Constants;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.kkphonicslibrary.data.SubGroupMemorizeStatusData;
import com.selvilia.kkphonicslibrary.list.CategoryListAdapter;
import com.selvilia.kkphonicslibrary.list.TestIndexItem;
import com.selvilia.kkphonicslibrary.list.TestIndexListAdapter;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentDetailTabletFragment extends Fragment implements DataPassListener {

	TextView labelTitle;
	Button btnDelete;

	ListView lessonListView;
	ListView listExerciseIndex;

	int m_iSoundType;
	int m_iCurSelectedRow;
	int m_iCurSelectedRow_ExerciseIndex;
	boolean m_bDeleteMode;
	int m_iBookmarkItemCountBeforeDelete;
	LinearLayout layoutLabelEmptyContent;
	TextView labelEmptyBookmark;
	int m_iMainLayoutWidth;
	int m_iCurSentIndex;
	int m_iDisplayMode;

	List<LessonData> m_arrayLesson;
	ArrayList<SubGroupMemorizeStatusData> m_arrayMemorizeStatus;
	ArrayList<TestIndexItem> arrayListItem;
	List<String>arrayReadIndex;
	PhonetLesson m_phonetLesson;
	Activity saveActivity;

	private Runnable delayedScrollToItem;
	private Runnable delayedSelectLesson;
	private Runnable delayedScrollToItem_ExerciseIndex;
	private Runnable delayedSelectLesson_ExerciseIndex;

	DialogFragment newFragment;
	CategoryListAdapter listItemAdapter;
    public Handler detailHandler;
	private TestIndexListAdapter listItemAdapter_ExerciseIndex;

    /**
     * Builds the rhyme page HTML: top template, one block per rhyme sentence, then the bottom
     * template. With no rhymes the page has only the top and bottom parts.
     */
    private String prepareRhymeViewContent()
	{
		// Rebuilds the read index from scratch; each entry is "audioID^^indicatorID^^tableID" in
		// sentence order, matching the "table-N" and "indicator-N" ids written into the HTML.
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

			// Display mode 2 uses the template without a translation row; the "%translation"
			// replace below then has nothing to fill.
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
				// An entry without "@@" gets an empty audio ID, so its "%vid" value and read-index
				// entry both start with "^^".
				listItem = OtekLib.OtekStringSplit(ss1, "@@");
				sAudioID = "";
				if(listItem.length > 1)
					sAudioID = listItem[1];
				ss1 = listItem[0];

				listItem = OtekLib.OtekStringSplit(ss1, "^^");
				// The part before "@@" must split into at least four "^^" fields (translations at
				// 0 to 2, English at 3); fewer throws ArrayIndexOutOfBoundsException.
				sEnglish = listItem[3];

				sTableID = String.format("table-%d", sentIndex);
				sIndicatorID = String.format("indicator-%d", sentIndex);
				sSubHtml = sTemplate.replace("%tableid", sTableID);
				sSubHtml = sSubHtml.replace("%indicatorid", sIndicatorID);
				// Text inside "((" and "))" is shown in brown; an unmatched marker leaves an
				// unbalanced font tag.
				sEnglish = sEnglish.replace("((", "<font color=\"brown\">");
				sEnglish = sEnglish.replace("))", "</font>");
				sSubHtml = sSubHtml.replace("%source", sEnglish);

				// The trailing number is the count of arrayReadIndex entries before this sentence
				// is added, so it equals this sentence's index in arrayReadIndex; keep the add at
				// line 141 after this format or the index shifts by one.
				ss1 = String.format("%s^^%s^^%d", sAudioID, sTableID, arrayReadIndex.size());
				sSubHtml = sSubHtml.replace("%vid", ss1);

				// Language 3 uses field 1, language 4 uses field 2, any other value uses field 0.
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
	 * Out-of-range indexes are ignored. The row is stored before any delayed work so the posted
	 * runnables read the new value.
	 */
	private void setListSelection(int iSelectedIndex)
	{
		if(iSelectedIndex < 0 || iSelectedIndex >= m_arrayLesson.size())
			return;

		int iFirstVisiblePostion = lessonListView.getFirstVisiblePosition();
		int iLastVisiblePosition = lessonListView.getLastVisiblePosition();
		m_iCurSelectedRow = iSelectedIndex;

		// Before layout, getLastVisiblePosition() is below getFirstVisiblePosition(), so the
		// positions cannot be used yet.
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
			// The row is off screen: scroll to it first, then mark it selected once the scroll has
			// settled.
			lessonListView.setSelection(iSelectedIndex);
			Handler selectHandler = new Handler();
			selectHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
		}
	}

    /**
     * Rebuilds the lesson list adapter. The empty-content views are updated after the try block,
     * so they still change even if building the adapter throws.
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
			if(lessonData.iType == 1)
				ss = String.format("%d. %s", lessonData.iNumbering, lessonData.sTitle);
			else
				ss = lessonData.sTitle;

			item.put("Title", ss);
			item.put("ID", lessonData.sID);
			listItems.add(item);
		}

		float density = saveActivity.getResources().getDisplayMetrics().density;
		// Pixel sizes are turned back into dp, e.g. 480 px at density 2.0 gives 240 dp.
		int iTableRowWidthDp 		 = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonListViewWidth_Tablet) / density);
		int m_iFontSize				= Utilities.m_iFontSize;
		int iTableRowHeightDp		= (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeght) / density);
		int iListRowLayout_ResourceId;

		iListRowLayout_ResourceId = R.layout.content_table_list_item;

		int iNormalBackgroundResId = R.drawable.lessontable_rowbkground;
		int iSelectedBackgroundResId = R.drawable.lessontable_rowbkground_selected;
		Point imageSize = myLib.getImageSize(saveActivity, iNormalBackgroundResId);
		// Ratio of the background image height to the row height in dp, e.g. a 120 px image for 60
		// dp rows gives 2.0.
		float imageScaleRatio = (float)imageSize.y / (float)iTableRowHeightDp;
		int iLeftIdent = 0;

		listItemAdapter = new CategoryListAdapter(saveActivity, listItems, iListRowLayout_ResourceId, new String[]
			{"Title", "ID"}, new int[]{R.id.itemBtnDelete, R.id.labelSource}, iTableRowWidthDp, iTableRowHeightDp, iNormalBackgroundResId, iSelectedBackgroundResId, imageScaleRatio, iLeftIdent, 
			false, bDeleteMode);
		// In the free version, rows from the first disabled category onward are marked disabled.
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

		if(m_arrayLesson.size() > 0)
		{
			layoutLabelEmptyContent.setVisibility(LinearLayout.GONE);
			labelEmptyBookmark.setVisibility(TextView.GONE);
		}
		else
		{
			layoutLabelEmptyContent.setVisibility(LinearLayout.VISIBLE);
			labelEmptyBookmark.setVisibility(TextView.VISIBLE);
			// An empty list also resets the title to the bookmark label.
			labelTitle.setText(getString(R.string.BookmarkKey));
		}

	}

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
	 * Returns true and shows the purchase prompt only in the free version when the lesson is not
	 * available for free; the full version always returns false.
	 */
	private Boolean showAlertIfUnavailableCourse(int iSelectedSection, int iSelectedRow)
	{
		Boolean bNotSupported = false;
		if(!Utilities.m_bIsFullVersion)
		{
			Utilities myUtilities = new Utilities();
			// iSelectedRow must be a valid index into m_arrayLesson.
			LessonData lessonData = m_arrayLesson.get(iSelectedRow);
			if(!myUtilities.ifAvailableForFreeVersion(lessonData.iSoundType, lessonData.iType, lessonData.sID))
				bNotSupported = true;
			if(bNotSupported)
				showBuyProVersionMessage();
		}
		return bNotSupported;
	}

	/**
	 * The visible-range checks use listExerciseIndex, but the selection in range at line 302 goes
	 * to listItemAdapter, the lesson list adapter.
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
			listItemAdapter.setSelectedPosition(iSelectedIndex);
		}
		else
		{
			listExerciseIndex.setSelection(iSelectedIndex);
			Handler selectHandler = new Handler();
			selectHandler.postDelayed(delayedSelectLesson_ExerciseIndex, Constants.kSelectLessonDelayTimeAfterScrollToItem);
		}
	}

	/**
	 * One row per memorize-status group, each showing its known percentage.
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
            // Only the first four groups get letters A to D; any later group keeps "D", the last
            // letter set.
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
            // With no answers the percentage stays 0 instead of dividing by zero. For example, 3
            // known and 1 unknown gives 75.0%.
            if(memorizeStatusData.get_iKnowCount() + memorizeStatusData.get_iDontKnowCount() > 0)
                percentage = memorizeStatusData.get_iKnowCount() * 100.0F / (memorizeStatusData.get_iKnowCount() + memorizeStatusData.get_iDontKnowCount());

            ss1 = String.format("%.1f%%", percentage);
            // The int value is the percentage truncated, so 66.7 becomes 66.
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

	private void showLessonListDialog()
	{
		// Removes any existing "dialog" fragment so only one lesson list dialog is shown.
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
				// Result code 1 reloads bookmarks and the list, then opens the row sent back by
				// the dialog. That row must still be valid in the reloaded list.
				if (resultCode == 1) {
					loadBookmarkContent();
					setListContent(false);
					if(m_arrayLesson.size() > 0)
					{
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

	void doClickLessonList()
	{
		Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
		// The dialog is used only when the screen is taller than wide; in landscape a click does
		// nothing.
		if(screenSize.x < screenSize.y)         // Current orientation is Portrait
			showLessonListDialog();
	}

	/**
	 * Toggles delete mode. Leaving it reloads bookmarks and opens the first lesson if any remain.
	 */
	private void doClickDelete()
	{
		LessonData lessonData;

		if(m_bDeleteMode)
		{
			m_bDeleteMode = false;
			btnDelete.setText(getString(R.string.DeleteKey));
			loadBookmarkContent();

			// A rebuild happens here only when the count changed; line 450 rebuilds the list again
			// either way.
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
			// The count before deleting is saved so leaving delete mode can tell whether anything
			// was removed.
			m_iBookmarkItemCountBeforeDelete = m_arrayLesson.size();
		}
		
		setListContent(m_bDeleteMode);
	}

}
