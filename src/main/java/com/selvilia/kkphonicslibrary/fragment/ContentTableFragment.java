/*
 * Shows the lesson table for one sound type, taken from the first argument, and opens practice,
 * exercise and bookmark dialogs from it. onCreate parses the sound type, and onCreateView loads
 * the lessons through DataAccess. It then numbers the phonet lessons, builds the adapter in
 * SetListContent and restores the saved lesson by its ID. m_iCurSelectedRow is shared by the tap
 * handler, the delayed runnables, the dialog result receivers and onStop, which writes the
 * selected lesson ID back to SharedPreferences. Dialogs report back through ResultReceiver objects
 * passed in their argument bundles.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ContentTableFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContentTableFragment extends Fragment implements DataPassListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set in onAttach. Used as the Context for preferences, data access and dialogs, and cast to
     * DataPassListener when the purchase prompt's positive button is pressed.
     */
    Context saveActivity = null;

    private String mParam1;
    private String mParam2;
    TextView labelTitle;
    ListView lessonListView;

    Button btnBookmark;
    /**
     * Parsed from the first argument. The title check tests for 1 while the preference keys test
     * for 2, so any value other than 1 or 2 gets the consonant title but the vowel preference
     * keys.
     */
    int m_iSoundType;
    CategoryListAdapter listItemAdapter;
    /**
     * Index into m_arrayLesson, which matches the adapter row because SetListContent adds one row
     * per lesson in the same order. Readers check that it is not negative, and onStop also checks
     * the upper bound.
     */
    int m_iCurSelectedRow;
    /**
     * Filled by readLessonTable in onCreateView. Entries with iType 1 are phonet lessons; every
     * other type opens the exercise index dialog instead.
     */
    List<LessonData> m_arrayLesson = new ArrayList<LessonData>();
    int m_iMainLayoutWidth;



    /**
     * Opens the bookmark dialog with the sound type and a receiver. Only result code 1 with a
     * non-null bundle starts practice, using the "kanaid" value in bookmark mode, posted to run
     * 200 ms later rather than at once.
     */
    private View.OnClickListener clickBookmark = new View.OnClickListener() {
        public void onClick(View v) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            BookmarkDialogFragment newFragment = BookmarkDialogFragment.newInstance();

            Bundle bData = new Bundle();
            bData.putInt("SoundType", m_iSoundType);

            // The Handler is built inside onClick, so onReceiveResult is delivered on that
            // thread's looper. That is the UI thread, where the fragment transaction in
            // enterPhonetPractice must run.
            ResultReceiver receiver = new ResultReceiver(new Handler()){
                @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1){
                        if (resultData != null){
                            String sPhonetID = resultData.getString("kanaid");

                            EnterPracticeRunnable delayedEnterPractice = new EnterPracticeRunnable(sPhonetID, true);
                            Handler delayedEnterPracticeHandler = new Handler();
                            delayedEnterPracticeHandler.postDelayed(delayedEnterPractice, 200);
                        }
                    }
                }
            };

            bData.putParcelable("Receiver", receiver);
            newFragment.setArguments(bData);
            newFragment.show(ft, "dialog");

        }
    };
    /**
     * Carries a lesson ID and mode to a later run. The sound type is read from the field when run
     * executes, not when the runnable is built.
     */
    class EnterPracticeRunnable implements Runnable {
        private String sKanaID;
        private boolean bInBookmarkMode;
        public EnterPracticeRunnable(String sKanaID, boolean bInBookmarkMode){
            this.sKanaID = sKanaID;
            this.bInBookmarkMode = bInBookmarkMode;
        }
        public void run() {
            enterPhonetPractice(m_iSoundType, sKanaID, bInBookmarkMode);
        }
    };

    /**
     * Scrolls so the selected row sits one below the top, leaving the previous row visible. For
     * example, row 5 gives setSelection(4), while row 0 stays at 0 because there is no row above
     * it.
     */
    private Runnable delayedScrollToItem = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0) {
                int iScrollToRowIndex = m_iCurSelectedRow;
                if (m_iCurSelectedRow > 0) iScrollToRowIndex = m_iCurSelectedRow - 1;
                lessonListView.setSelection(iScrollToRowIndex);
            }
        }
    };
    /**
     * Highlights the selected row through the adapter. It is posted separately from the scroll so
     * the highlight can be applied after the list has built its rows.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0)
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
        }
    };

    /**
     * Free version lessons that are unavailable stop here after the purchase prompt. Otherwise the
     * tap records the row and saves it as LastLessonIndex. A phonet lesson opens practice
     * directly; any other type opens the exercise index dialog with its ID and title.
     */
    AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
            if (Utilities.m_bIsFullVersion == false) {
                // The section argument -1 is not read by showAlertIfUnavailableCourse; only the
                // row index matters.
                Boolean bNotSupported = showAlertIfUnavailableCourse(-1, position);
                if (bNotSupported) return;
            }

            // The selection and saved index are updated before branching, so the exercise dialog
            // path also moves the highlight.
            m_iCurSelectedRow = position;
            listItemAdapter.setSelectedPosition(position);

            SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", saveActivity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("LastLessonIndex", m_iCurSelectedRow);
            editor.commit();            //Use commit() to make sure to save the data at once

            LessonData lesssonData = m_arrayLesson.get(position);
            if (lesssonData.iType == 1) {   //Phonet lesson
                enterPhonetPractice(m_iSoundType, lesssonData.sID, false);
            }
            else{
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ExerciseIndexDialogFragment newFragment = ExerciseIndexDialogFragment.newInstance();

                Bundle bData = new Bundle();
                bData.putString("PhonetID", lesssonData.sID);
                bData.putString("Title", lesssonData.sTitle);

                ResultReceiver receiver = new ResultReceiver(new Handler()){
                    @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
                    }
                };

                bData.putParcelable("Receiver", receiver);
                newFragment.setArguments(bData);
                newFragment.show(ft, "dialog");
            }
        }
    };



    public ContentTableFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContentTableFragment.
     */
    public static ContentTableFragment newInstance(String param1, String param2) {
        // param1 must be a decimal integer string, because onCreate passes it to Integer.parseInt;
        // param2 is only stored.
        ContentTableFragment fragment = new ContentTableFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments m_iSoundType stays 0, which gives the consonant title and the vowel
        // preference keys.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            m_iSoundType = Integer.parseInt(mParam1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        View view = inflater.inflate(R.layout.fragment_content_table, container, false);

        // Views must be found and wired before SetListContent and setListSelection use
        // lessonListView and listItemAdapter.
        findViews(view);
        setListeners();

        if (m_iSoundType == 1) {
            labelTitle.setText(R.string.VowelCourseKey);
        }
        else{
            labelTitle.setText(R.string.ConsonantCourseKey);
        }


        DataAccess myDataAccess = new DataAccess(saveActivity);
        myDataAccess.readLessonTable(m_iSoundType, m_arrayLesson);

        // Only phonet lessons are numbered, and the numbers run consecutively. For example, types
        // [1, 2, 1] give numbers 1 and 2 to the first and third rows, while the exercise keeps
        // whatever iNumbering it already had.
        int iNumbering = 1;
        for (int i=0; i<m_arrayLesson.size(); i++ ) {
            LessonData lesssonData = m_arrayLesson.get(i);
            if (lesssonData.iType == 1) {   //phonet
                lesssonData.iNumbering = iNumbering;
                iNumbering++;
            }
        }


        // Runs after numbering, because the row titles include iNumbering.
        SetListContent();

        //---------------- select a record ----------
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        String sLessonIDKey;
        String sDefaultLessonID;
        // Each sound type keeps its own saved lesson ID, and a sound type of 2 uses the consonant
        // key. When nothing is saved, the default ID is used.
        switch (m_iSoundType) {
            default:
                sLessonIDKey = "LessonVowelLessonID";
                sDefaultLessonID = "01";
                break;
            case 2:
                sLessonIDKey = "LessonConsonantLessonID";
                sDefaultLessonID = "18";
                break;
        }

        String sInitialLessonID = settings.getString(sLessonIDKey, sDefaultLessonID);


        // The saved lesson is looked up by ID rather than by row index. If no lesson matches, i
        // ends equal to the size, m_iCurSelectedRow is left as it was and no selection is applied.
        int i = 0;
        for (; i<m_arrayLesson.size(); i++){
            LessonData lesssonData = m_arrayLesson.get(i);
            if (lesssonData.sID.equals(sInitialLessonID)){
                m_iCurSelectedRow = i;
                break;
            }
        }

        if (i<m_arrayLesson.size())
            setListSelection(m_iCurSelectedRow);

        return view;
    }

    /**
     * Saves the selected lesson's ID under the same per-sound-type key that onCreateView reads. It
     * is skipped when the list is empty or the row index is out of range, and commit writes the
     * value synchronously.
     */
    public void onStop(){

        if ((m_arrayLesson.size() > 0)){
           if ((m_iCurSelectedRow >= 0) && (m_iCurSelectedRow < m_arrayLesson.size())) {
                String sLessonIDKey;
               switch (m_iSoundType){
                   default:
                       sLessonIDKey = "LessonVowelLessonID";
                       break;
                   case 2:
                       sLessonIDKey = "LessonConsonantLessonID";
                       break;
               }

               LessonData lessonData = m_arrayLesson.get(m_iCurSelectedRow);
               SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", saveActivity.MODE_PRIVATE);
               SharedPreferences.Editor editor = settings.edit();
               editor.putString(sLessonIDKey, lessonData.sID);
               editor.commit();
           }
        }

        super.onStop();
    }

    private void findViews(View v){
        this.labelTitle = (TextView) v.findViewById(R.id.labelTitle);
        this.lessonListView = (ListView) v.findViewById(R.id.listContentTable);
        this.btnBookmark = (Button)v.findViewById(R.id.btnBookmark);
    }

    private void setListeners(){
        lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);
        btnBookmark.setOnClickListener(clickBookmark);
    }

    /**
     * Indices outside the lesson list are ignored. In range, the index is stored, and the visible
     * range picks one of three paths: scroll and highlight later, highlight now, or jump to the
     * row and highlight after a delay.
     */
    private void setListSelection(int iSelectedIndex){

        if ((iSelectedIndex >= 0) && (iSelectedIndex < m_arrayLesson.size())){
            int iFirstVisiblePostion = lessonListView.getFirstVisiblePosition();
            int iLastVisiblePosition = lessonListView.getLastVisiblePosition();


            m_iCurSelectedRow = iSelectedIndex;

            // A last position below the first means the ListView has no child views yet, as right
            // after setAdapter. Both the scroll and the highlight are therefore posted, each with
            // its own delay constant.
            if (iLastVisiblePosition < iFirstVisiblePostion){        //not updated yet


                Handler delayedScrollToItemHandler = new Handler();
                delayedScrollToItemHandler.postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);

                //select the specified lesson
                Handler delayedSelectLessonHandler = new Handler();
                delayedSelectLessonHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTime);
            }
            else if ((iSelectedIndex >= iFirstVisiblePostion) && (iSelectedIndex <= iLastVisiblePosition)){
                // The row is already on screen, so only the adapter highlight is needed.
                listItemAdapter.setSelectedPosition(iSelectedIndex);
            }
            else{
                //set new selection for the view
                lessonListView.setSelection(iSelectedIndex);
                // setSelection moves the list, and the highlight is posted with a delay constant
                // meant for use after a scroll.
                Handler delayedSelectLessonHandler = new Handler();
                delayedSelectLessonHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
            }
        }
    }


    /**
     * Builds one map per lesson with "Title" and "ID" keys, bound to two row view IDs, and
     * installs a new CategoryListAdapter on lessonListView. Any exception is printed and not
     * rethrown.
     */
    public void SetListContent() {
        try {
            OtekLib myLib = new OtekLib(saveActivity);

            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
            int iTableRowWidthDp = screenSize.y;


            //----------------  Setup data ---------------
            ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

            String ss;

            for (int index = 0; index < m_arrayLesson.size(); index++) {

                LessonData lesssonData = m_arrayLesson.get(index);
                Map<String, Object> items = new HashMap<String, Object>();

                // Phonet rows are shown with their number, for example "3. Title"; other rows show
                // the title alone.
                if (lesssonData.iType == 1)
                    ss = String.format("%d. %s", lesssonData.iNumbering, lesssonData.sTitle);
                else
                    ss = lesssonData.sTitle;

                items.put("Title", ss);
                items.put("ID", lesssonData.sID);

                listItems.add(items);
            }


            int iMaxTableHeightDp = screenSize.y + 0 - 40;
            int iScreenHeightDp = screenSize.y + 0;

            float density = saveActivity.getResources().getDisplayMetrics().density;
            int m_iFontSize = Utilities.m_iFontSize;
            // Converts the row height dimension from pixels to dp. For example, 96 px at density
            // 2.0 gives 48 dp.
            int iTableRowHeightDp = (int)((float)saveActivity.getResources().getDimensionPixelSize(R.dimen.LessonIndexTableRowHeght) / density);


            //----------------  set up the adapter ------------------
            int iListRowLayout_ResourceId = R.layout.content_table_list_item;

            Point imageSize = myLib.getImageSize(saveActivity, R.drawable.lessontable_rowbkground);
            // Ratio of the background image height to the row height. For example, an image 120
            // high on a 48 dp row gives 2.5.
            float imageScaleRatio = (float)imageSize.y / (float)iTableRowHeightDp;        //scale the image to make the same height as the row
            int iLeftIdent = 0;

            listItemAdapter = new CategoryListAdapter(saveActivity, listItems, iListRowLayout_ResourceId,
                    new String[]{"Title", "ID"},
                    new int[]{R.id.itemBtnDelete, R.id.labelSource},
                    iTableRowWidthDp, iTableRowHeightDp,
                    R.drawable.lessontable_rowbkground,
                    R.drawable.lessontable_rowbkground_selected,
                    imageScaleRatio, iLeftIdent, false, false);

            // In the free version, the adapter is told the first row index to disable, computed
            // from the lesson list.
            if (Utilities.m_bIsFullVersion == false) {
                Utilities myUtilities = new Utilities();
                int iStartDisabledRowIndex = myUtilities.getStartDisabledCategoryIndexForFree(m_arrayLesson);
                listItemAdapter.setStartDisabledRow(iStartDisabledRowIndex);
            }

            lessonListView.setAdapter(listItemAdapter);

            if (listItems.size() > 0) {
                lessonListView.setDividerHeight(0);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * The positive button forwards BUY_PRO_VERSION to the host through DataPassListener, so the
     * host Context must implement that interface or the cast throws. The negative button only
     * dismisses the dialog.
     */
    private void showBuyProVersionMessage(){
        String ss = saveActivity.getString(R.string.IfPurchaseNowKey);

        AlertDialog.Builder promptAsk = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
        promptAsk.setMessage(ss);

        promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DataPassListener callback = (DataPassListener)saveActivity;
                callback.passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
            }
        });

        promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        promptAsk.show();
    }
    /**
     * Returns true only in the free version when the lesson at iSelectedRow is not available. In
     * that case the purchase prompt is also shown, so callers should just stop.
     */
    private Boolean showAlertIfUnavailableCourse(int iSelectedSection, int iSelectedRow){
        Boolean bNotSupported = false;

        if (Utilities.m_bIsFullVersion == false) {
            Utilities myUtilities = new Utilities();
            LessonData lessonData = m_arrayLesson.get(iSelectedRow);
            if (myUtilities.ifAvailableForFreeVersion(lessonData.iSoundType, lessonData.iType, lessonData.sID) == false)
                bNotSupported = true;

            if (bNotSupported)
                showBuyProVersionMessage();
        }

        return bNotSupported;
    }


    /**
     * Builds the practice lesson list as IDs joined by ";;". In bookmark mode the IDs come from
     * the saved bookmarks for the sound type; otherwise they are all phonet lesson IDs in table
     * order. For example, lessons "01" and "02" give "01;;02", and no items give an empty string.
     */
    private void enterPhonetPractice(int iSoundType, String sPhoentID, boolean bInBookmarkMode){

        String sAllLessons = "";

        if (bInBookmarkMode){       //if true, set as bookmarked items
            List<BookmarkItem> arrayBookmarkItem = new ArrayList<BookmarkItem>();
            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            userDataAccess.readBookmarkItems(m_iSoundType, arrayBookmarkItem);

            for (int i=0; i<arrayBookmarkItem.size(); i++){
                BookmarkItem bookmarkItem = arrayBookmarkItem.get(i);

                // The separator is added only once an ID already exists, so the string never
                // starts or ends with ";;".
                if (sAllLessons.length() > 0)
                    sAllLessons += ";;";
                sAllLessons += bookmarkItem.sKanaID;
            }
        }
        else {
            for (int i = 0; i < m_arrayLesson.size(); i++) {
                LessonData lesssonData = m_arrayLesson.get(i);
                if (lesssonData.iType == 1) {                   //phonet lessons only
                    if (sAllLessons.length() > 0)
                        sAllLessons += ";;";
                    sAllLessons += lesssonData.sID;
                }
            }
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        PhonetPracticeDialogFragment newFragment = PhonetPracticeDialogFragment.newInstance();

        Bundle bData = new Bundle();
        bData.putString("PhonetID", sPhoentID);
        bData.putInt("SoundType", iSoundType);
        bData.putBoolean("InBookmarkMode", bInBookmarkMode);
        bData.putString("AllLessons", sAllLessons);

        // On result code 1, the practice dialog's last PhonetID moves the list selection to the
        // matching lesson row. If no row has that ID, the selection is unchanged.
        ResultReceiver receiver = new ResultReceiver(new Handler()){
            @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 1){
                    String sLastPhonetID = resultData.getString("PhonetID");

                    if (sLastPhonetID != null){
                        int iSelectedRow = 0;
                        int i = 0;
                        for (; i<m_arrayLesson.size(); i++){
                            LessonData lesssonData = m_arrayLesson.get(i);
                            if (lesssonData.sID.equals(sLastPhonetID)){
                                iSelectedRow = i;
                                break;
                            }
                        }

                        if (i < m_arrayLesson.size())
                            setListSelection(iSelectedRow);
                    }
                }
            }
        };

        bData.putParcelable("Receiver", receiver);
        newFragment.setArguments(bData);
        newFragment.show(ft, "dialog");
    }

    /**
     * REFRESH_VIEW rebuilds the adapter and reapplies the current row; any other action is
     * ignored. The action must be non-null, because equalsIgnoreCase is called on it.
     */
    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {
        if (action.equalsIgnoreCase("REFRESH_VIEW")) {
            //reload data
            SetListContent();
            setListSelection(m_iCurSelectedRow);
        }
    }

}
