/*
 * Shows a lesson's question groups as a list, with the share of "know" answers for each group,
 * read through UserDataAccess. onAttach stores the activity. onCreateView then reads the lesson
 * ID, the title and a receiver from the arguments, wires the back and reset buttons, and builds
 * the rows through SetListContent. Tapping a row opens UnitTestFragment for that subgroup and
 * passes it a ResultReceiver; when that receiver gets result code 1, the list is rebuilt and the
 * tapped row is selected again. Reset asks for confirmation, clears the lesson's memorized words
 * and rebuilds the list.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.Constants;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.SubGroupMemorizeStatusData;
import com.selvilia.kkphonicslibrary.list.TestIndexItem;
import com.selvilia.kkphonicslibrary.list.TestIndexListAdapter;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;

/**
 * onAttach must set saveActivity before onCreateView runs, because setMainLayout and
 * SetListContent read resources and build helpers through it.
 */
public class ExerciseIndexDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Returns a fragment with no arguments, so the caller must set a bundle with "PhonetID" and
     * "Title" before showing it; without a bundle the empty lesson ID and title stay.
     */
    static ExerciseIndexDialogFragment newInstance() {
        ExerciseIndexDialogFragment fragment = new ExerciseIndexDialogFragment();
        return fragment;
    }

    /**
     * Lesson key used to read and reset memorize status, and passed to UnitTestFragment as
     * "LessonID".
     */
    String m_sLessonID = "";
    String m_sTitle = "";
    int m_iCurPageIndex = -1;
    int m_iSoundType;
    int m_iCurLessonIndex = -1;
    int	m_nNextReadIndex = -1;
    int m_iDisplayMode = 1;

    /**
     * Screen width in dp, set by setMainLayout; SetListContent subtracts the horizontal padding
     * from it to size the rows.
     */
    private int m_iMainLayoutWidth = 0;
    /**
     * Index of the row last tapped or reselected, where -1 means none; both delayed runnables do
     * nothing while it is negative.
     */
    int	m_iCurSelectedRow = -1;
    Boolean	m_bKanaInBookmark = false;
    Boolean	m_bInBookmarkMode = false;
    boolean m_bPlayLoop = false;	// Play loop back
    String m_sWebContentBody = "";
    /**
     * Filled by readSubGroupMemorizeStatus; entry i backs row i of arrayListItem, and the row
     * click relies on this to find the subgroup.
     */
    ArrayList<SubGroupMemorizeStatusData> m_arrayMemorizeStatus = new ArrayList<SubGroupMemorizeStatusData>();
    ArrayList<TestIndexItem> arrayListItem = new ArrayList<TestIndexItem>();
    private TestIndexListAdapter listItemAdapter = null;
    Activity saveActivity = null;

    Button btnBack;
    Button btnReset;
    TextView labelTitle;

    ListView listExerciseIndex;

    ResultReceiver resultReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_index, container, false);
        // A window feature has to be requested before the dialog's content is set, so the title
        // bar is removed here, before the view is attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // setStatusBarColor exists from API 21, and it only takes effect when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= 21) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        Bundle bundle = this.getArguments();
        if ( bundle != null ) {
            m_sLessonID = bundle.getString("PhonetID");
            m_sTitle = bundle.getString("Title");
            resultReceiver = bundle.getParcelable("Receiver");
        }

        OtekLib mOtekLib = new OtekLib(getActivity());
        Utilities utility = new Utilities();

        // Must run before SetListContent, which reads m_iMainLayoutWidth to compute the row width.
        setMainLayout(true, true);

        findViews(view);
        setListeners();

        labelTitle.setText(m_sTitle);

        // The list must be found before SetListContent, which calls setAdapter on it.
        listExerciseIndex = (ListView)view.findViewById(R.id.listExerciseIndex);
        listExerciseIndex.setOnItemClickListener(didSelectRowAtIndexPath);

        SetListContent();

        return view;
    }

    /**
     * Of the values it computes, only the screen width in dp is kept, in m_iMainLayoutWidth.
     */
    private void setMainLayout(boolean bNavigationBarExist, boolean bTabBarExist) {
        OtekLib mOtekLib = new OtekLib(getActivity());
        Point screenSize = OtekLib.getScreenSizeInDp(getActivity());
        float density = saveActivity.getResources().getDisplayMetrics().density;
        int navigationBarHeightInDP = 0;
        int tabBarHeightInDP = 0;

        if (bNavigationBarExist) {
            navigationBarHeightInDP = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.NavigationBarHeight) / density);
        }
        if (bTabBarExist) {
            tabBarHeightInDP = Utilities.m_iTabHeightInDp;
        }
        Point mainLayoutSize = new Point();
        mainLayoutSize.x = screenSize.x;

        m_iMainLayoutWidth = mainLayoutSize.x;

    }

    private void findViews( View view ){
        btnBack = (Button)view.findViewById(R.id.btnBack);
        btnReset = (Button)view.findViewById(R.id.btnReset);
        labelTitle = (TextView)view.findViewById(R.id.txtTitle);
    }

    private void setListeners(){
        btnBack.setOnClickListener(clickBack);
        btnReset.setOnClickListener(clickReset);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full activity theme with STYLE_NORMAL draws the dialog like a page rather than a small
        // floating frame.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resource lookups, AlertDialog builders and UserDataAccess in the handlers
        // below.
        saveActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    private View.OnClickListener clickReset = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // OK clears this lesson's memorized words and rebuilds the rows so the percentages
            // show the cleared data; Cancel only closes the prompt.
            final String ss = getString(R.string.IfResetExericeDataKey);
            AlertDialog.Builder promptAsk = new AlertDialog.Builder(saveActivity, R.style.StackedAlertDialogStyle);
            promptAsk.setMessage(ss);
            promptAsk.setPositiveButton(saveActivity.getString(R.string.OkKey), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserDataAccess userData = new UserDataAccess(saveActivity);
                    userData.resetMemorizedWords(m_sLessonID);
                    SetListContent();
                }
            });

            promptAsk.setNegativeButton(saveActivity.getString(R.string.CancelKey), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Not do anything
                }
            });
            promptAsk.show();
        }
    };


    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
            view.setSelected(true);

            // A row with a negative id is ignored before any selection state changes.
            if (id < 0) return;

            m_iCurSelectedRow = position;
            listItemAdapter.setSelectedPosition(position);
            // The position indexes the status list directly, because SetListContent builds one row
            // per status entry in the same order.
            SubGroupMemorizeStatusData subGroupMemorizeData = m_arrayMemorizeStatus.get(m_iCurSelectedRow);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            UnitTestFragment newFragment = new UnitTestFragment();

            Bundle bundle = new Bundle();
            bundle.putString("LessonID", m_sLessonID);
            bundle.putInt("Subgroup", subGroupMemorizeData.get_iSubGroup());

            // The Handler is created on the UI thread, so the callback runs there and can touch
            // views; only result code 1 reloads the list and restores the tapped row.
            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1) {
                        Utilities utility = new Utilities();
                        SetListContent();
                        setLessonListSelection(m_iCurSelectedRow);
                    }
                }
            };
            bundle.putParcelable("Receiver", receiver);

            newFragment.setArguments(bundle);
            newFragment.show(ft, "dialog");
        };
    };

    /**
     * Scrolls the list to the stored row; it is posted when the list has not yet been laid out.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow >=0) {
                listExerciseIndex.setSelection(m_iCurSelectedRow);
            }
        }
    };

    /**
     * Highlights the stored row through the adapter after a scroll or layout has had time to
     * finish.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
            if (m_iCurSelectedRow >= 0) {
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
            }
        }
    };

    @Override
    public void onClick(View v) {

        v.getId();
    }

    /**
     * Example with visible positions 3 to 8: index 5 is highlighted at once, while index 12 is
     * first scrolled to and then highlighted after a delay. When the last visible position is
     * below the first (for example -1 and 0 just after a new adapter), both the scroll and the
     * highlight are posted. An index outside the items is ignored.
     */
    private void setLessonListSelection(int iSelectedIndex) {
        if (iSelectedIndex >= 0 && iSelectedIndex < arrayListItem.size()) {
            int iFirstVisiblePostion = listExerciseIndex.getFirstVisiblePosition();
            int iLastVisiblePosition = listExerciseIndex.getLastVisiblePosition();
            // Stored before any post so that the runnables read this index when they fire.
            m_iCurSelectedRow = iSelectedIndex;

            if (iLastVisiblePosition < iFirstVisiblePostion) {
                // List not laid out yet: scroll to and select the row after a delay
                Handler scrollHandler = new Handler();
                scrollHandler.postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);

                Handler selectHandler = new Handler();
                selectHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTime);
            } else if (iSelectedIndex >= iFirstVisiblePostion &&  iSelectedIndex <= iLastVisiblePosition) {
                listItemAdapter.setSelectedPosition(iSelectedIndex);
            } else {
                // Scroll to the row, then select it
                listExerciseIndex.setSelection(iSelectedIndex);
                Handler selectHandler = new Handler();
                selectHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
            }
        }
    }

    /**
     * Each call replaces the adapter with a new one, which drops any highlight; for this reason
     * the receiver calls setLessonListSelection afterwards. Any exception is printed and
     * swallowed, which leaves the previous adapter in place.
     */
    protected void SetListContent() {

        try {
            String ss = "";
            String ss2 = "";
            UserDataAccess userData;

            OtekLib mOtekLib = new OtekLib(saveActivity);

            userData = new UserDataAccess(saveActivity);
            userData.readSubGroupMemorizeStatus(m_sLessonID, m_arrayMemorizeStatus);

            arrayListItem.clear();
            for (int i = 0; i < m_arrayMemorizeStatus.size(); i++) {
                SubGroupMemorizeStatusData memorizeStatusData = m_arrayMemorizeStatus.get(i);

                // Rows 0 to 3 get the letters A to D after the group label.
                switch (i) {
                    case 0:
                        ss2 = "A";
                        break;
                    case 1:
                        ss2 = "B";
                        break;
                    case 2:
                        ss2 = "C";
                        break;
                    case 3:
                        ss2 = "D";
                        break;

                    default:
                        break;
                }
                ss = getString(R.string.QuestionGroupKey);
                String sTitle = String.format("%s %s", ss, ss2);

                // Percentage is know / (know + don't know) * 100, and it is 0 when there are no
                // answers, which avoids dividing by zero. For example, 3 know and 1 don't know
                // give 75.0, shown as "75.0%" and passed as 75 after truncation.
                float percentage = 0;
                if (memorizeStatusData.get_iKnowCount() +  memorizeStatusData.get_iDontKnowCount() > 0) {
                    percentage = memorizeStatusData.get_iKnowCount() * 100.0f / (memorizeStatusData.get_iKnowCount() +  memorizeStatusData.get_iDontKnowCount());
                }
                String sPercentageTitle =  String.format("%.1f%%", percentage);
                TestIndexItem item = new TestIndexItem(sTitle, sPercentageTitle, (int) percentage );
                arrayListItem.add(item);
            }

            float density = saveActivity.getResources().getDisplayMetrics().density;
            int iFontSize = Utilities.m_iFontSize;
            int headerLayoutResourceId = R.layout.list_item_section;
            int iTableRowResourceId = R.layout.list_item_test_index;
            int normalBackgroundId = R.drawable.practiceindex_rowbkground;
            int selectedBackgroundId = R.drawable.practiceindex_rowbkground_selected;

            // The row height is converted from pixels to dp. The table width is the main width
            // minus twice the horizontal padding in dp: for example, 360 dp minus 2 × 12 dp (24 px
            // at density 2) gives 336.
            int iTableRowHeightInDP = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.TestIndexTableRowHeight) / density);
            Point imageSize = mOtekLib.getImageSize(saveActivity, normalBackgroundId);
            int iTableViewWidth = m_iMainLayoutWidth - (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexBackgroundView_H_Padding) / density) * 2;
            // Ratio of the background image height from getImageSize to the row height, for
            // example 120 / 60 = 2.0, which the adapter uses to scale row backgrounds.
            float imageScaleRatio = (float) imageSize.y / iTableRowHeightInDP;
            listItemAdapter = new TestIndexListAdapter(saveActivity, arrayListItem, iTableRowResourceId, headerLayoutResourceId, iTableViewWidth, iTableRowHeightInDP, normalBackgroundId, selectedBackgroundId, imageScaleRatio, 1);

            listExerciseIndex.setAdapter(listItemAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Buy now" hands "BUY_PRO_VERSION" to the host through DataPassListener, so the host activity
     * must implement that interface or the cast throws ClassCastException.
     */
    private void showBuyProVersionMessage() {
        final String ss = saveActivity.getString(R.string.IfPurchaseNowKey);
        AlertDialog.Builder promptAsk = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
        promptAsk.setMessage(ss);
        promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((DataPassListener) saveActivity).passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
            }
        });

        promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Not do anything
            }
        });
        promptAsk.show();
    }

}
