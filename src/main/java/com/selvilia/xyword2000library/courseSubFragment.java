/*
 * Shows one lesson (subgroup) of words, chosen by the section and row held in XYWordUtilities,
 * with its title, an optional HTML brief, memorize statistics and a word list. onAttach stores the
 * activity in saveActivity, and onCreateView and later methods read it, so the fragment must be
 * attached before its view is built. onCreateView sizes the background, wires the buttons and the
 * list, then calls loadLesson, which reads the words and calls setMemorizeStatus and
 * SetListContent. The test dialogs, the word detail dialog and a reset each end by rerunning
 * setMemorizeStatus and SetListContent, so know marks and counts refresh. Ad events arriving
 * through passData resize the background.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.list.EntryItem;
import com.selvilia.xyword2000library.list.Item;
import com.selvilia.xyword2000library.list.SubgroupWordListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also receives ad load events from other fragments through DataPassListener.passData.
 */
public class courseSubFragment extends Fragment implements View.OnClickListener, DataPassListener
{
    int m_iCurFunction;
    /**
     * Passed to CreateHtmlHead as the top margin of the brief page; the next constant is its left
     * margin.
     */
    final int kWebContentTopMargin = 4;
    final int kWebContentLeftMargin = 4;
    FragmentTransaction transaction;
    FragmentManager fragmentManager;

    Button btnBack;
    Button btnMemorizedTest;
    Button btnUnitTest;
    Button btnReset;
    ListView lessonListView;
    WebView webViewBrief;
    TextView lessonTitleView;
    TextView labelMemorizeStatus;
    final List<Map<String, Object>> itemsDoc = new ArrayList<Map<String, Object>>();
    /**
     * Filled by loadLesson; setMemorizeStatus rewrites each word's know status in place.
     */
    ArrayList<WordData> words = new ArrayList<WordData>();
    /**
     * Rebuilt from words by SetListContent, so position j in the list is words.get(j).
     */
    ArrayList<Item> items = new ArrayList<Item>();
    SubgroupWordListAdapter listItemAdapter;
    /**
     * Set in onAttach and used for resources, data access and dialogs.
     */
    Activity saveActivity = null;
    LinearLayout layoutBackground = null;
    RelativeLayout layoutLessonTitle = null;
    /**
     * List width in dp: the screen width, capped at 400 by setBackgroundLayout and passed to the
     * list adapter and the brief HTML head.
     */
    private int m_iTableViewWidth = 0;
    /**
     * Snapshot of the global section and row taken before the word dialog opens; on its result a
     * mismatch means the dialog moved to another lesson.
     */
    private int m_iSaveSelectedSection = 0;
    private int m_iSaveSelectedRow = 0;
    /**
     * Word count read by loadLesson; basis for the don't-know count and the percentage.
     */
    private int m_iTotalWordInSubGroup;

    /**
     * Local copy of the selected subgroup's ID and title, plus its detail when briefs are shown,
     * so later calls don't depend on the global indices.
     */
    public SubGroupData m_subGroup = new SubGroupData();
    /**
     * Index into words of the highlighted row; the delayed runnables read it when they run, not
     * when posted.
     */
    int m_iCurSelectedRow;
    public courseSubFragment()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.course_subindex, container, false);

        int iAdViewHeight = 0;
        Bundle bundle = this.getArguments();
        if (bundle != null)
        {
            // Ad height in pixels; setBackgroundLayout divides it by density to get dp.
            iAdViewHeight = bundle.getInt("iAdViewHeight");
        }
        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());
        float density = saveActivity.getResources().getDisplayMetrics().density;
        int iBackgroundViewTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / density);
        // Starts as the full screen width; setBackgroundLayout on the next lines may cap it, so
        // this assignment must come before that call.
        m_iTableViewWidth = screenSize.x;

        OtekLib myLib = new OtekLib(getActivity());
        layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);
        layoutLessonTitle = (RelativeLayout) view.findViewById(R.id.layoutLessonTitle);

        setBackgroundLayout(iAdViewHeight);

        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnMemorizedTest = (Button) view.findViewById(R.id.btnMemorizedTest);
        btnMemorizedTest.setOnClickListener(this);

        btnUnitTest = (Button) view.findViewById(R.id.btnUnitTest);
        btnUnitTest.setOnClickListener(this);

        btnReset = (Button) view.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);

        // The brief view is only looked up under this flag, and loadLesson only calls setBriefInfo
        // under the same flag.
        if (XYWordUtilities.m_bWordDetailHasRootDescription)
        {
            webViewBrief = (WebView) view.findViewById(R.id.webViewBrief);
            webViewBrief.setVisibility(View.VISIBLE);
        }

        lessonTitleView = (TextView) view.findViewById(R.id.list_item_entry_title);
        labelMemorizeStatus = (TextView) view.findViewById(R.id.labelMemorizeStatus);

        lessonListView = (ListView) view.findViewById(R.id.WordList);
        lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);

        // Needs the title, status label and list views assigned above, since it writes to all
        // three.
        loadLesson();
        return view;
    }

    @Override
    public void onClick(View v)
    {

        int id = v.getId();
        if (id == R.id.btnBack)
        {
            clickBack();

        } else if (id == R.id.btnMemorizedTest)
        {
            clickMemorizedTest();

        } else if (id == R.id.btnUnitTest)
        {
            clickUnitTest();

        } else if (id == R.id.btnReset)
        {
            clickReset();
        }

    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Sizes the background panel in dp from the screen minus tabs, status bar, top margin and ad,
     * caps it, and scales the background images to fit; rerun by passData when the ad height
     * changes.
     */
    private void setBackgroundLayout(int iAdViewHeight)
    {
        OtekLib myLib = new OtekLib(getActivity());
        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());
        float density = saveActivity.getResources().getDisplayMetrics().density;
        int iBackgroundViewTopMargin = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundViewTopMargin) / density);

        Point mainLayoutSize = new Point();
        LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();

        mainLayoutSize.x = screenSize.x;
        // Example: 360x640 dp screen, tab 50, top margin 10, status bar 24 and a 100 px ad at
        // density 2 (50 dp) give 640 - 50 - 10 - 24 - 50 = 506.
        mainLayoutSize.y = screenSize.y - XYWordUtilities.m_iTabHeightInDp
                - iBackgroundViewTopMargin - XYWordUtilities.m_iStatusBarInDp - (int) (iAdViewHeight / density);

        if (!XYWordUtilities.m_bIsFullVersion)
            mainLayoutSize.y -= 50;

        // cap the list width on wide screens
        if (screenSize.x > 400)
        {
            m_iTableViewWidth = 400;
            // The layout params take pixels, so the 400 dp cap is converted; below 400 dp of
            // screen width the width param is left untouched.
            framelp.width = OtekLib.convDpToPx(saveActivity, 400.0F);
            mainLayoutSize.x = 400;
        }

        // Upper bound on the panel: screen height less status bar and tabs, and less the
        // navigation bar unless the flag counts it in.
        int availableMainLayoutHeight = screenSize.y - XYWordUtilities.m_iStatusBarInDp - XYWordUtilities.m_iTabHeightInDp;
        if (!XYWordUtilities.m_bMaxTestMainLayoutHeightTabletIncludeNaviBar)
        {
            availableMainLayoutHeight -= (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / density);
        }
        if (mainLayoutSize.y > availableMainLayoutHeight)
            mainLayoutSize.y = availableMainLayoutHeight;

        // The height param is only written when this cap applies; otherwise the panel keeps its
        // layout height while mainLayoutSize.y still drives image scaling.
        if (mainLayoutSize.y > XYWordUtilities.kMaxLessonIndexBackgroundViewHeight)
        {
            framelp.height = OtekLib.convDpToPx(saveActivity, XYWordUtilities.kMaxLessonIndexBackgroundViewHeight);
            mainLayoutSize.y = XYWordUtilities.kMaxLessonIndexBackgroundViewHeight;
        }
        layoutBackground.setLayoutParams(framelp);

        if (XYWordUtilities.m_bCustomizeMainBackgroundImage)
        {
            int iResId = R.drawable.lessonindex_bkground2;
            Drawable d;
            float scaleRatio;
            Point imageSize = myLib.getImageSize(saveActivity, iResId);
            // The image is scaled by the smaller of its height and width ratios to the panel; e.g.
            // a 1000x1200 image on a 400x600 panel gives 2.0 and 2.5, so 2.0 is used.
            scaleRatio = (float) imageSize.y / mainLayoutSize.y;
            float scaleRatioWidth = (float) imageSize.x / mainLayoutSize.x;
            if (scaleRatio > scaleRatioWidth)
                scaleRatio = scaleRatioWidth;
            d = myLib.getTailoredDrawable(saveActivity, iResId, mainLayoutSize.x, mainLayoutSize.y, scaleRatio);
            layoutBackground.setBackground(d);

            if (XYWordUtilities.m_bCustomizeLessonTitleBackgroundImage && layoutLessonTitle != null)
            {
                iResId = R.drawable.lesson_title_bkground;

                // The title bar background is 24 dp narrower than the panel, and its scale comes
                // from the height ratio alone.
                int width = mainLayoutSize.x - 20 - 4;
                int height = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TitleBarHeight) / density);

                Point lessonTitleBackgroundSize = myLib.getImageSize(saveActivity, iResId);
                scaleRatio = (float) lessonTitleBackgroundSize.y / height;
                d = myLib.getTailoredDrawable(saveActivity, iResId, width, height, scaleRatio);
                layoutLessonTitle.setBackground(d);
            }
        }
    }

    private void clickBack()
    {
        // A down then an up event, so the activity handles it like a hardware back press.
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Loads the lesson picked by the global section and row, fills the title, brief, statistics
     * and list; also called again when the word dialog changes lesson.
     */
    private void loadLesson()
    {
        // Both global indices must be valid for the lists, or get throws.
        MainGroupData mainGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection);
        SubGroupData subGroup = mainGroup.arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
        m_subGroup.set_iID(subGroup.get_iID());
        m_subGroup.set_sTitle(subGroup.get_sTitle());

        XYWordDataAccess myDataAccess = new XYWordDataAccess(getActivity());
        // Clears words before filling it with the lesson's words.
        myDataAccess.readWordsBySubGroup(m_subGroup.get_iID(), words, 0);
        // Fixed here and reused by setMemorizeStatus and clickReset until the next load.
        m_iTotalWordInSubGroup = words.size();

        String ss = m_subGroup.get_sTitle();

        // prefix the title with the subgroup number
        if(XYWordUtilities.m_bShowNumberOnSubgroup)
        {
            // The numbering index is zero-based, so index 4 with title "Foods" shows as "5.
            // Foods".
            ss = String.format("%d. %s", subGroup.get_iNumberingIndex() + 1, ss);
        }

        ss = ss.replace(";;", " "); // ';;' separators are shown as spaces
        lessonTitleView.setText(ss);

        if (XYWordUtilities.m_bWordDetailHasRootDescription)
        {
            // The detail is only copied when briefs are shown, since only setBriefInfo reads it.
            m_subGroup.set_sDetail(subGroup.get_sDetail());
            setBriefInfo(m_subGroup);
        }
        setMemorizeStatus();
        SetListContent();
    }

    /**
     * Opens the memorize test for this subgroup as a dialog and refreshes the status and list when
     * it reports back.
     */
    private void clickMemorizedTest()
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        MemorizedTestFragment newFragment = new MemorizedTestFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("iSubGroup", m_subGroup.get_iID());
        bundle.putInt("ContentSource", 1);

        // The Handler is made on the UI thread here, so the result callback runs there and may
        // touch views.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                // Only result code 1 triggers a refresh; other codes leave the screen as it is.
                if (resultCode == 1)
                {
                    setMemorizeStatus();
                    SetListContent();
                }
            }
        };
        bundle.putParcelable("Receiver", receiver);

        newFragment.setArguments(bundle);

        // show commits the transaction itself.
        newFragment.show(ft, "dialog");
    }

    /**
     * Opens the combined test when sentence tests are supported, else the plain unit test; both
     * get the same bundle keys and refresh on result code 1.
     */
    private void clickUnitTest()
    {
        if (XYWordUtilities.m_bSupportSentenceTest)
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            CombinedUnitTestFragment newFragment = new CombinedUnitTestFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("iSubGroup", m_subGroup.get_iID());
            bundle.putInt("ContentSource", 1);

            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    if (resultCode == 1)
                    {
                        setMemorizeStatus();
                        SetListContent();
                    }
                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(ft, "dialog");
        } else
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            UnitTestFragment newFragment = new UnitTestFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("iSubGroup", m_subGroup.get_iID());
            bundle.putInt("ContentSource", 1);

            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    if (resultCode == 1)
                    {
                        setMemorizeStatus();
                        SetListContent();
                    }
                }
            };
            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);
            newFragment.show(ft, "dialog");
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Later methods use saveActivity instead of getActivity.
        saveActivity = activity;
    }

    //-----------------------------------------------------------------------
    protected void setMemorizeStatus()
    {
        int iKnowCount = 0;
        int iDontKnowCount;
        String sText;

        int i;
        float percent = 0;
        List<Integer> arrayMemorizedWordNumber = new ArrayList<Integer>();

        UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
        // Reads into the list the word numbers stored with status 1 for this subgroup.
        myDataAccess.readWordsFromMemorizeTable(m_subGroup.get_iID(), 1, arrayMemorizedWordNumber);
        // unselect all of those already marking as memorized status.
        for (int j = 0; j < words.size(); j++)
        {
            WordData wd = words.get(j);
            wd.set_iKnowStatus(0);
        }

        // Each stored number marks only the first word with that number, because of the break;
        // numbers matching no word are ignored.
        for (i = 0; i < arrayMemorizedWordNumber.size(); i++)
        {
            int iWordNumber = arrayMemorizedWordNumber.get(i);
            for (int j = 0; j < words.size(); j++)
            {
                WordData wd = words.get(j);
                if (wd.get_iWordNumber() == iWordNumber)
                {
                    wd.set_iKnowStatus(1);
                    break;
                }
            }
        }

        arrayMemorizedWordNumber.clear();

        // check status
        MainGroupData mainGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection);
        SubGroupData subGroup = mainGroup.arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
        // A negative stored count is treated as zero.
        if (subGroup.get_iKnowCount() >= 0)
            iKnowCount = subGroup.get_iKnowCount();

        iDontKnowCount = m_iTotalWordInSubGroup - iKnowCount;
        if (m_iTotalWordInSubGroup > 0)
        {
            // Example: 12 known of 40 gives 0.3, so the label shows 12, 28 and 30.0; with no words
            // the percentage stays 0.
            percent = (float) iKnowCount / (float) m_iTotalWordInSubGroup;
            sText = String.format("%.1f%%", percent * 100);
        }

        labelMemorizeStatus.setText(String.format(saveActivity.getString(R.string.MemorizeStatusTemplateKey), iKnowCount, iDontKnowCount, percent * 100));
    }

    /**
     * Builds the brief HTML from the head, the subgroup brief template and the detail text, and
     * loads it into the web view.
     */
    private void setBriefInfo(SubGroupData subData)
    {
        String sHtml = "";
        StringBuilder sWebContent = new StringBuilder("");

        webViewBrief.invalidate();

        final String sEpilog = "</body></html>";
        String sHtmlHead = XYWordUtilities.CreateHtmlHead(saveActivity, m_iTableViewWidth, -1, 0,
                kWebContentTopMargin, kWebContentLeftMargin, "bg.jpg", "subgroupstyle");
        sWebContent.append(sHtmlHead);
        String sSubHtml;

        final String templateFileName = "templates2/subgroup-brief-template.htm";
        sHtml = OtekLib.getTextFromFileInResource(templateFileName, saveActivity);

        // Detail holds title and brief joined by ";;", e.g. "Roots;;Latin stems" gives "Roots" and
        // "Latin stems".
        String[] listItem = OtekLib.OtekStringSplit(subData.get_sDetail(), ";;");

        sSubHtml = sHtml.replace("%title", listItem[0]);
        // With no second part the %brief placeholder stays in the page as is.
        if(listItem.length > 1)
            sSubHtml = sSubHtml.replace("%brief", listItem[1]);

        sWebContent.append(sSubHtml);
        sWebContent.append(sEpilog);

        // Relative references in the page, such as the background image named in the head, resolve
        // against the app's assets.
        webViewBrief.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(), "text/html", "utf-8", null);
    }

    //-----------------------------------------------------------------------
    private void clickReset()
    {
        String ss = saveActivity.getString(R.string.IfResetMemorizeDataKey);
        AlertDialog.Builder promptAsk = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        promptAsk.setMessage(ss);
        ss = saveActivity.getString(R.string.OkKey);
        promptAsk.setPositiveButton(ss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        List<Integer> arrayKnowWordNumber = new ArrayList<Integer>();
                        UserDataAccess ds = new UserDataAccess(saveActivity);
                        ds.readWordsFromMemorizeTable(m_subGroup.get_iID(), 1, arrayKnowWordNumber);

                        if (arrayKnowWordNumber.size() > 0)
                        {
                            String sWordNumbers = "";
                            // Joins the word numbers with ";", so [3, 7, 12] becomes "3;7;12",
                            // then sets them all to status 0 in one update.
                            for (int index = 0; index < arrayKnowWordNumber.size(); index++)
                            {
                                if (sWordNumbers.length() > 0)
                                    sWordNumbers += ";";
                                String sID = String.format("%d", arrayKnowWordNumber.get(index));
                                sWordNumbers += sID;
                            }
                            ds.updateKnowStatusOfMemorizeWord(m_subGroup.get_iID(), sWordNumbers, 0);
                        }

                        // Runs even when nothing was memorized, so the stored counts become 0
                        // known and all words unknown.
                        ds.setSubGroupMemorizeStatus(m_subGroup.get_iID(), 0, m_iTotalWordInSubGroup);
                        MainGroupData mainGroup = XYWordUtilities.m_arrayMainGroup.get(XYWordUtilities.m_iCurSelectedSection);
                        SubGroupData subData = mainGroup.arraySubGroup.get(XYWordUtilities.m_iCurSelectedRow);
                        // The in-memory record must change too, because setMemorizeStatus reads
                        // its counts, not the database.
                        subData.set_iKnowCount(0);
                        subData.set_iDontKnowCount(m_iTotalWordInSubGroup);

                        setMemorizeStatus();
                        SetListContent();
                    }
                }
        );

        ss = saveActivity.getString(R.string.CancelKey);
        // Cancel does nothing beyond closing the dialog.
        promptAsk.setNegativeButton(ss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                }
        );
        promptAsk.show();
    }

    //-----------------------------------------------------------------------
    protected void SetListContent()
    {
        try {
            OtekLib myLib = new OtekLib(saveActivity);
            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

            items.clear();

            for (int j = 0; j < words.size(); j++)
            {
                WordData subGroup = words.get(j);
                String sTitle = subGroup.get_sWord();
                // Each row carries its index in words and the word's current know status.
                items.add(new EntryItem(0, j, sTitle, "", subGroup.get_iKnowStatus()));
            }

            int iListRowLayout_ResourceId = R.layout.list_item_course_subentry;
            float density = saveActivity.getResources().getDisplayMetrics().density;
            int iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeight) / density);
            // Font size 1 and 2 pick bigger rows; any other value keeps the default layout and
            // height.
            switch (XYWordUtilities.m_iFontSize)
            {
                case 1:
                    iListRowLayout_ResourceId = R.layout.list_item_course_subentry_bigger;
                    iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeightBigger) / density);
                    break;
                case 2:
                    iListRowLayout_ResourceId = R.layout.list_item_course_subentry_biggest;
                    iTableRowHeight = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.SubgroupWordListTableRowHeightBiggest) / density);
                    break;
            }

            Point imageSize = myLib.getImageSize(saveActivity, R.drawable.subgroup_rowbkground);
            // Row background scale is image height over row height; e.g. a 120 px image for a 40
            // dp row gives 3.0.
            float imageScaleRatio = (float) imageSize.y / iTableRowHeight;
            listItemAdapter = new SubgroupWordListAdapter(saveActivity, items, iListRowLayout_ResourceId,
                                        new int[]{R.id.list_item_entry_title, R.id.list_item_entry_image},
                                        m_iTableViewWidth,
                                        iTableRowHeight,
                                        R.drawable.subgroup_rowbkground, R.drawable.subgroup_rowbkground_selected,
                                        imageScaleRatio);

            lessonListView.setAdapter(listItemAdapter);
            lessonListView.setDividerHeight(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the selection after the word dialog returns, once the list may have been rebuilt.
     */
    private Runnable delayedsetListSelection = new Runnable()
    {
        public void run()
        {
            setLessonListSelection(m_iCurSelectedRow);
        }
    };

    /**
     * Highlights the tapped row; on phones it also opens the word detail dialog over the lesson's
     * full word list.
     */
    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            setLessonListSelection(position);
            m_iCurSelectedRow = position;

            EntryItem item = (EntryItem) items.get(position);
            if (!XYWordUtilities.isPad)
            {
                ArrayList<String> itemList = new ArrayList<String>();
                WordData wordData;

                for (int i = 0; i < words.size(); i++)
                {
                    wordData = words.get(i);
                    // Each entry is the word and its number joined by "^^", e.g. "apple^^17".
                    String ss = String.format("%s^^%d", wordData.get_sWord(), wordData.get_iWordNumber());
                    itemList.add(ss);
                }

                m_iSaveSelectedSection = XYWordUtilities.m_iCurSelectedSection;
                m_iSaveSelectedRow = XYWordUtilities.m_iCurSelectedRow;

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                courseContentDialogFragment newFragment = courseContentDialogFragment.newInstance();

                Bundle bundle = new Bundle();

                bundle.putInt("ContentSource", 1);
                bundle.putInt("present_as_subview", 0);

                bundle.putInt("index", m_iCurSelectedRow);
                bundle.putStringArrayList("datalist", itemList);
                bundle.putBoolean("ShowSubgroupTitle", false);

                ResultReceiver receiver = new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData)
                    {
                        if (resultCode == 1)
                        {
                            // The dialog can change the global section or row; if it did, the
                            // lesson is reloaded before reselecting.
                            if ((m_iSaveSelectedSection != XYWordUtilities.m_iCurSelectedSection) ||
                                    (m_iSaveSelectedRow != XYWordUtilities.m_iCurSelectedRow))
                                loadLesson();

                            m_iCurSelectedRow = resultData.getInt("CurIndex");
                            Handler delayhandler = new Handler();
                            // The 500 ms delay lets the list settle before the returned index is
                            // highlighted.
                            delayhandler.postDelayed(delayedsetListSelection, 500);
                        }
                    }
                };
                bundle.putParcelable("Receiver", receiver);

                newFragment.setArguments(bundle);

                newFragment.show(ft, "dialog");
            }
            m_iCurFunction = 8;
        }
    };

    /**
     * Highlights a row, scrolling to it first if it is off screen; indices outside words are
     * ignored.
     */
    private void setLessonListSelection(int iSelectedIndex)
    {
        if (iSelectedIndex < 0 || iSelectedIndex >= words.size())
            return;

        int iFirstVisiblePostion = lessonListView.getFirstVisiblePosition();
        int iLastVisiblePosition = lessonListView.getLastVisiblePosition();
        m_iCurSelectedRow = iSelectedIndex;

        // Last before first means no rows are laid out yet, so scroll at 800 ms and highlight at
        // 1000 ms, after the scroll.
        if (iLastVisiblePosition < iFirstVisiblePostion)
        {
            Handler delayhandler = new Handler();
            delayhandler.postDelayed(delayedScrollToItem, 800);

            // select the item only after the delayed scroll has run
            Handler delayhandler2 = new Handler();
            delayhandler2.postDelayed(delayedSelectLesson, 1000);
        } else if ((iSelectedIndex >= iFirstVisiblePostion) && (iSelectedIndex <= iLastVisiblePosition))
        {
            listItemAdapter.setSelectedPosition(iSelectedIndex);
        } else
        {
            // An off-screen row is scrolled into view first, and the highlight waits 200 ms for
            // the scroll.
            lessonListView.setSelection(iSelectedIndex);
            Handler delayhandler = new Handler();
            delayhandler.postDelayed(delayedSelectLesson, 200);
        }
    }
    //-----------------------------------------------------------------------
    private Runnable delayedScrollToItem = new Runnable()
    {
        @Override
        public void run()
        {
            if (m_iCurSelectedRow >= 0)
                lessonListView.setSelection(m_iCurSelectedRow);
        }
    };

    /**
     * Highlights whatever row m_iCurSelectedRow holds when it runs; a negative value does nothing.
     */
    private Runnable delayedSelectLesson = new Runnable()
    {
        @Override
        public void run()
        {
            if (m_iCurSelectedRow >= 0)
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
        }
    };

    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle)
    {
        // The data string is the ad height in pixels; parseInt throws on text that is not a
        // number.
        if (action.equals("onAdLoaded") && data.length() > 0)
        {
            int iAdViewHeight = Integer.parseInt(data);
            setBackgroundLayout(iAdViewHeight);
        }

        // A failed ad gives the background its full height, as with zero ad height; other actions
        // are ignored.
        if (action.equals("onAdFailedToLoad"))
        {
            setBackgroundLayout(0);
        }
    }
}
