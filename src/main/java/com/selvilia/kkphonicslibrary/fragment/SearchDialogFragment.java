/*
 * Shows a keyword search over lesson content in one of two languages and reports the chosen hit to
 * the caller through a ResultReceiver. onCreateView wires the views and restores the language,
 * that language's recent keywords, the last keyword and its results, and the previous selection or
 * scroll row from the "AppPrefsFile" preferences. onStop writes the selection, scroll row and
 * language back. Find or Enter runs searchRecord, which fills the parallel key and text arrays
 * through DataAccess and rebuilds the result list. A tap on a result runs ReturnToCallerRunnable,
 * which parses that row's key and sends result code 1 before dismissing; the purchase prompt sends
 * code 3 instead. Focusing the input box swaps the result list for the recent-keyword list unless
 * m_bSetEditTextByProgram is set.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.Constants;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.list.MySimpleListAdapter;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchDialogFragment extends DialogFragment {
    private final String kIndicatorColumnWidth = "8";
    private final String kBottomTemplateImageWidth = "40";
    /**
     * Bounds the recent-keyword list in searchRecord; the size check runs before the new keyword
     * is inserted at the top.
     */
    private final int kMaxRecentSearchToSave = 10;
    private final int kSentenceCountToAddTopBottomLink = 15;

    Button btnBack;
    Button btnFind;
    Button btnClear;
    TextView labelEmptyContent;
    LinearLayout layoutRecentSearch;
    SegmentedRadioGroup langTypeSegment;
    ListView listViewRecentSearch;
    ListView myListView;
    EditText editInputWord;

    Context saveActivity = null;

    /**
     * Language code passed to DataAccess.getDataContainKeyword; set in searchRecord from the
     * translation language and m_nSearchLangType (2, 3 or 4), and left unchanged when the
     * translation language is 4.
     */
    int m_iSearchLang;
    /**
     * 0 when the first segment button is checked, 1 for the second; it selects which
     * recent-keyword list is loaded and saved and which result column is highlighted.
     */
    int m_nSearchLangType;

    int m_iCurMainCategory = 0;
    int m_iCurMainCatIndex = 0;
    int m_iCurLessonType = 0;

    /**
     * Row that delayedSelectLesson highlights; written only by setListSelection, so a restore can
     * select the row after a delayed scroll.
     */
    int m_iCurSelectedRow;
    int m_nNextReadIndex = -1;

    /**
     * Set only while onCreateView restores the last keyword, and cleared by
     * delayedClearSetEditorFlag 1000 ms later, so focus changes in that window keep the result
     * list on screen.
     */
    boolean m_bSetEditTextByProgram = false;    // 表示本指令發出查詢要求
    boolean bInEditing;
    /**
     * Stays false until onCreateView has made its own explicit doChangeLangType call, so segment
     * changes during setup do not load the recent list a second time.
     */
    boolean m_bInitialized;

    String m_sVocabularyWebContentBody = "";
    String m_sKeyTermWebContentBody = "";
    String m_sConversationWebContentBody = "";
    String m_sUsefulExpressionWebContentBody = "";
    String m_sUsefulInformationWebContentBody = "";

    String m_sCurReadVoiceID = "";

    MySimpleListAdapter listItemAdapter;
    MySimpleListAdapter listItemAdapterRecentSearch;

    /**
     * Rows of the result list, each with "original" and "translation" entries; row i matches entry
     * i of arrayKey, arrayLanguage1 and arrayLanguage2.
     */
    ArrayList<Map<String, String>> listViewItems = new ArrayList<Map<String, String>>();
    /**
     * Rows of the recent-keyword list, each a single "title" entry, newest first.
     */
    ArrayList<Map<String, String>> listViewItems_RecentSearch = new ArrayList<Map<String, String>>();

    int m_iMainLayoutWidth;
    int m_iLastScrollPosition;
    int m_iCurSentIndex;
    /**
     * Result row the user last tapped, or -1 after a new search; onStop saves it and onCreateView
     * uses it to reselect the row on the next open.
     */
    int m_iSelectedRow = -1;

    /**
     * Filled by DataAccess in searchRecord; each entry is a "^"-separated key of six integers that
     * ReturnToCallerRunnable parses for the tapped row.
     */
    ArrayList<String> arrayKey = new ArrayList<String>();
    ArrayList<String> arrayLanguage1 = new ArrayList<String>();
    ArrayList<String> arrayLanguage2 = new ArrayList<String>();

    /**
     * Taken from the "Receiver" argument in onCreateView; every send checks it for null, so the
     * dialog still closes when no receiver was passed.
     */
    ResultReceiver resultReceiver;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public SearchDialogFragment() {
        // Required empty public constructor
    }

//  Delay to clear m_bSetEditTextByProgram flag to avoid triggering search flow, because of edittext event
//  such as text changed and onfocus change causes by setTextContent
    private Runnable delayedClearSetEditorFlag = new Runnable() {
        @Override
        public void run() {
            m_bSetEditTextByProgram = false;
        }
    };

    private View.OnClickListener clickInputWord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchBarTextDidBeginEditing();
        }
    };

    private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (event != null) {
                // Enter or the 9 key both run the search, and only on ACTION_DOWN; returning true
                // for the matching key's up event as well keeps that event from reaching the
                // EditText.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_9)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        doClickFind();
                    }
                    result = true;
                }
            }
            return result;
        }
    };

    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    private View.OnClickListener clickFind = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doClickFind();
        }
    };

    private View.OnClickListener clickClear = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After the text is cleared, focus is requested and the keyboard opened; the focus
            // listener may then switch to the recent-keyword list when the box was not already
            // focused.
            editInputWord.setText("");
            editInputWord.requestFocus();
            showSoftKeyboard();
        }
    };

    private AdapterView.OnItemClickListener didSelectRowAtIndexPath_RecentSearch = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int iRowNum = position;

            listItemAdapterRecentSearch.setSelectedPosition(iRowNum);

            // Only fills the input box with the chosen keyword; the search itself still needs Find
            // or Enter.
            Map<String, String> item = listViewItems_RecentSearch.get(iRowNum);

            editInputWord.setText(item.get("title"));
        }
    };

    private RadioGroup.OnCheckedChangeListener changeLangType = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup rg, int checkedId) {
            // Any checked id other than the first button counts as language type 1.
            if (checkedId == R.id.btnLanguage1) {
                m_nSearchLangType = 0;
            }
            else {
                m_nSearchLangType = 1;
            }

            // The explicit check() calls in onCreateView happen after setListeners, so this
            // listener may fire during setup; the guard leaves the loading to onCreateView's own
            // doChangeLangType call.
            if (m_bInitialized) {
                doChangeLangType(m_nSearchLangType);
            }

        }
    };

    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
            // Skips the highlight while m_iCurSelectedRow is negative; setListSelection sets it
            // before it posts this runnable.
            if (m_iCurSelectedRow >= 0) {
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
            }
        }
    };

    private AdapterView.OnItemClickListener didSelectRowAtIndexPath = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int iRowNum = position;

            m_iSelectedRow = iRowNum;
            listItemAdapter.setSelectedPosition(iRowNum);

            // The return to the caller runs 100 ms later, after the tapped row has been marked
            // selected in the adapter.
            ReturnToCallerRunnable delayedReturnToCaller = new ReturnToCallerRunnable(iRowNum);
            Handler handler = new Handler();
            handler.postDelayed(delayedReturnToCaller, 100);
        }
    };

//    Reports the chosen search result to the caller and closes the dialog
    class ReturnToCallerRunnable implements Runnable {
        private int iRowIndex;

        public ReturnToCallerRunnable(int iRowIndex) {
            this.iRowIndex = iRowIndex;
        }

        @Override
        public void run() {

            int iDisplayLanguageIndex;

            // The key holds six "^"-separated integers: main category, sub-category, lesson type,
            // index, sub-index and sub-sub-index. For example, "2^1^3^5^0^4" parses to main
            // category 2 and lesson type 3.
            final String sAllIndex = arrayKey.get(iRowIndex);
            String[] listItem = OtekLib.OtekStringSplit(sAllIndex, "^");
            int iMainCategory = Integer.parseInt(listItem[0]);
            int iSubCategory = Integer.parseInt(listItem[1]);
            int iLessonType = Integer.parseInt(listItem[2]);
            int iIndex = Integer.parseInt(listItem[3]);
            int iSubIndex = Integer.parseInt(listItem[4]);
            int iSubSubIndex = Integer.parseInt(listItem[5]);

            iDisplayLanguageIndex = getDisplayLanguageIndex(m_nSearchLangType);

            // In the non-full version, a hit in main category 7 or higher opens the purchase
            // prompt and leaves this dialog open; nothing is sent with code 1.
            if (!Utilities.m_bIsFullVersion && (iMainCategory >= 7)) {
                showBuyProVersionMessage();
            }
            else {
                int iPresetMainCategory = iMainCategory;
                int iPresetSubCategory = iSubCategory;
                int iPresetType = iLessonType;
                int iPresetIndexForScroll = iIndex;

                int iPresetSubIndexForScroll;
                int iPresetSubSubIndexForScroll;

                // For lesson type 3 with a sub-index other than 9999, the scroll sub-index becomes
                // the display language and the search sub-index moves down one level. For example,
                // with language type 0 and key "2^1^3^5^0^4", the sub index sent is 1 and the
                // sub-sub index is 0. A sub-index of 9999 passes both values through unchanged.
                if (iLessonType == 3) {
                    if (iSubIndex == 9999) {
                        iPresetSubIndexForScroll = iSubIndex;
                        iPresetSubSubIndexForScroll = iSubSubIndex;
                    }
                    else {
                        // iSubIndex: 0:本國語  1: 英文
                        iPresetSubIndexForScroll = iDisplayLanguageIndex;
                        iPresetSubSubIndexForScroll = iSubIndex;
                    }
                }
                else {
                    iPresetSubIndexForScroll = iSubIndex;
                    iPresetSubSubIndexForScroll = iSubSubIndex;
                }

                if (resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("PresetMainCategory", iPresetMainCategory);
                    bundle.putInt("PresetSubCategory", iPresetSubCategory);
                    bundle.putInt("PresetType", iPresetType);
                    bundle.putInt("PresetIndexForScroll", iPresetIndexForScroll);
                    bundle.putInt("PresetSubIndexForScroll", iPresetSubIndexForScroll);
                    bundle.putInt("PresetSubSubIndexForScroll", iPresetSubSubIndexForScroll);

                    // Result code 1 carries a chosen location; showBuyProVersionMessage uses code
                    // 3 with an empty bundle.
                    resultReceiver.send(1, bundle);
                }
                getDialog().dismiss();
            }
        }
    }

//    Scrolls the result list to the given row, optionally leaving one row above it
    class ScrollToItemRunnable implements Runnable {
        private int iRowIndex;
        private boolean bAvoidAtBeginning = false;

        public ScrollToItemRunnable(int iRowIndex, boolean bAvoidAtBeginning) {
            this.iRowIndex = iRowIndex;
            this.bAvoidAtBeginning = bAvoidAtBeginning;
        }

        @Override
        public void run() {
            // Row 0 and rows past the current result count leave the list where it is, so the
            // inner check is always true when reached.
            if (iRowIndex > 0 && iRowIndex < listViewItems.size()) {
                // Scrolls to the row before the target, so one row stays visible above it. For
                // example, row 5 leads to setSelection(4).
                if (bAvoidAtBeginning) {
                    int iScrollToRowIndex = iRowIndex;
                    if (iRowIndex > 0) {
                        iScrollToRowIndex = iRowIndex - 1;
                    }
                    myListView.setSelection(iScrollToRowIndex);
                } else {
                    myListView.setSelection(iRowIndex);
                }
            }

        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SearchDialogFragment.
     */
    public static SearchDialogFragment newInstance(String param1, String param2) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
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
        View view = inflater.inflate(R.layout.search_dialog, container, false);

        // disable standard Android fragment's title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle= this.getArguments();
        if (bundle != null) {
            // The receiver uses the "Receiver" argument key, not the param1/param2 keys written by
            // newInstance.
            resultReceiver = bundle.getParcelable("Receiver");
        }


        findViews(view);
        setListeners();

        // The language type comes first, because doChangeLangType loads the recent-keyword list
        // stored for that type.
        SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
        m_nSearchLangType = setting.getInt("RecentSearchLang", 0);
        if (m_nSearchLangType == 0) {
            langTypeSegment.check(R.id.btnLanguage1);
        }
        else {
            langTypeSegment.check(R.id.btnLanguage2);
        }

        doChangeLangType(m_nSearchLangType);

        m_bInitialized = true;

        String sLastSearchKeyword = setting.getString("LastSearchKeyword", "");

        // Restoring the last keyword searches again without the not-found alert. The flag is
        // raised before setText so that the focus change this causes does not hide the restored
        // results.
        if (sLastSearchKeyword.length() > 0) {
            m_bSetEditTextByProgram = true;
            editInputWord.setText(sLastSearchKeyword);
            searchRecord(sLastSearchKeyword, false);

            int iLastSelectedRow = setting.getInt("LastSearchResultSelectedRow", -1);
            // A saved selected row wins over a saved scroll row. The scroll row is used only when
            // nothing was selected and the new search found rows, and the scroll is delayed 500 ms
            // so the list can lay out first.
            if (iLastSelectedRow >= 0) {
                setListSelection(iLastSelectedRow);
            } else if (listViewItems.size() > 0) {
                int iLastFirstVisibleRow = setting.getInt("LastSearchFirstVisibleRow", -1);
                if (iLastFirstVisibleRow != -1) {
                    ScrollToItemRunnable delayedScrollToItem = new ScrollToItemRunnable(iLastFirstVisibleRow, false);
                    Handler handler = new Handler();
                    handler.postDelayed(delayedScrollToItem, 500);
                }
            }
        }

        // Posted whether or not a keyword was restored, so the flag is false again about one
        // second after the view is created.
        Handler delayedClearSetEditorFlagHandler = new Handler();
        delayedClearSetEditorFlagHandler.postDelayed(delayedClearSetEditorFlag, 1000);

        return view;
    }

    private void findViews(View view) {
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnFind = (Button) view.findViewById(R.id.btnFind);
        btnClear = (Button) view.findViewById(R.id.btnClear);
        layoutRecentSearch = (LinearLayout) view.findViewById(R.id.layoutRecentSearch);
        langTypeSegment = (SegmentedRadioGroup) view.findViewById(R.id.langTypeSegment);
        listViewRecentSearch = (ListView) view.findViewById(R.id.listViewRecentSearch);
        myListView = (ListView) view.findViewById(R.id.myListView);
        editInputWord = (EditText) view.findViewById(R.id.editInputWord);
    }

    private void setListeners() {
        langTypeSegment.setOnCheckedChangeListener(changeLangType);
        editInputWord.setOnClickListener(clickInputWord);
        editInputWord.setOnKeyListener(onSoftKeyboardDonePress);
        editInputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A user focus on the box shows the recent-keyword list. Focus caused by the
                // programmatic restore is ignored while the flag is set.
                if ((hasFocus == true) && (m_bSetEditTextByProgram == false)) {
                    searchBarTextDidBeginEditing();
                }
            }
        });
        btnBack.setOnClickListener(clickBack);
        btnFind.setOnClickListener(clickFind);
        btnClear.setOnClickListener(clickClear);
        listViewRecentSearch.setOnItemClickListener(didSelectRowAtIndexPath_RecentSearch);
        myListView.setOnItemClickListener(didSelectRowAtIndexPath);
    }

    @Override
    public void onStop() {
        // -1 is saved when the result list is empty, and onCreateView then skips the scroll
        // restore.
        int iLastFirstVisibleRow = -1;

        if (listViewItems.size() > 0) {
            iLastFirstVisibleRow = myListView.getFirstVisiblePosition();
        }

        SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("LastSearchResultSelectedRow", m_iSelectedRow);
        editor.putInt("LastSearchFirstVisibleRow", iLastFirstVisibleRow);
        editor.putInt("RecentSearchLang", m_nSearchLangType);
        // These three values are read back in onCreateView the next time the dialog is created.
        editor.commit();

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizing runs in onResume and on configuration changes because the window only exists once
        // the dialog is shown, and rotation changes the screen height.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setDialogSize();
    }

    private void setDialogSize() {
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        Point size = new Point();
        display.getSize(size);

        Window window = getDialog().getWindow();
        if (window != null) {
            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
            int verticalMargin = 40;
            // Height is the screen height in dp minus 40, capped at 640; width is fixed at 590 dp.
            // For example, an 800 dp screen gives 640 dp, and a 500 dp screen gives 460 dp.
            int dialogHeight = screenSize.y - verticalMargin;
            if (dialogHeight > 640) {
                dialogHeight = 640;
            }
            window.setLayout(OtekLib.convDpToPx(saveActivity, 590.0f), OtekLib.convDpToPx(saveActivity, dialogHeight));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Swaps the results out for the recent-keyword list; searchRecord swaps them back when it
     * finds rows.
     */
    private void searchBarTextDidBeginEditing() {
        myListView.setVisibility(View.GONE);
        layoutRecentSearch.setVisibility(View.VISIBLE);
    }

    private void showSoftKeyboard() {
        InputMethodManager inputMethodManager=(InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        // With no focused view, a new unattached View is passed to showSoftInput.
        if (view == null) {
            view = new View(saveActivity);
        }

        inputMethodManager.showSoftInput(view, 0);
    }

    public static void hideSoftKeyboard2(Context activity, EditText edit) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    private void doClickFind() {
        String sWord = editInputWord.getText().toString();

        // An empty box starts no search and shows no alert.
        if (sWord.length() > 0) {
            searchRecord(sWord, true);
        }
    }

    private boolean searchRecord(String sKeyword, boolean bShowMessage) {
        int iHighlightedViewIndex = -1;

        String sByLang = "";

        boolean bRecordsFound = false;
        final int iMaxRecordsExpected = 150;    // 最大150條資料
        int iTotalFound = 0;

        // Language type 0 searches the native column (code 3 for translation language 3, code 2
        // otherwise) and highlights view 1. Type 1 searches code 4 and highlights view 0.
        // Translation language 4 sets none of these, leaving m_iSearchLang unchanged, the
        // highlight at -1 and the alert's language name empty.
        switch (Utilities.m_iTransLanguage) {
            case 3:
                if (m_nSearchLangType == 0) {
                    m_iSearchLang = 3;
                    iHighlightedViewIndex = 1;
                    sByLang = getString(R.string.ChineseLangKey);
                }
                else {
                    m_iSearchLang = 4;
                    iHighlightedViewIndex = 0;
                    sByLang = getString(R.string.JapaneseLangKey);
                }
                break;

            case 4:
                break;

            default:
                if (m_nSearchLangType == 0) {
                    m_iSearchLang = 2;
                    iHighlightedViewIndex = 1;
                    sByLang = getString(R.string.ChineseLangKey);
                }
                else {
                    m_iSearchLang = 4;
                    iHighlightedViewIndex = 0;
                    sByLang = getString(R.string.JapaneseLangKey);
                }
                break;
        }

        DataAccess dataAccess = new DataAccess(saveActivity);

        // DataAccess fills arrayKey, arrayLanguage1 and arrayLanguage2 and returns the hit count,
        // with at most 150 expected; only that many entries are read below.
        iTotalFound = dataAccess.getDataContainKeyword(m_iSearchLang, sKeyword, iMaxRecordsExpected, arrayKey, arrayLanguage1, arrayLanguage2, Utilities.m_iTransLanguage);

        if (iTotalFound > 0) {

            hideSoftKeyboard2(saveActivity, editInputWord);

            // 先verify一下sKeyword是否存在於最近查詢字詞清單裡，如有，要先移除
            for (int i = 0; i < listViewItems_RecentSearch.size(); i++) {
                Map<String, String> item = listViewItems_RecentSearch.get(i);
                if (item.get("title").equals(sKeyword)) {
                    listViewItems_RecentSearch.remove(i);
                    break;
                }
            }

            // 如果清單中已超過最大限制的字詞數，移除最後一個
            if (listViewItems_RecentSearch.size() > kMaxRecentSearchToSave) {
                listViewItems_RecentSearch.remove(listViewItems_RecentSearch.size() - 1);
            }

            // 將新查詢的字詞加到listViewItems_RecentSearch頂端
            Map<String, String> item = new HashMap<String, String>();
            item.put("title", sKeyword);
            listViewItems_RecentSearch.add(0, item);

            setListContent_RecentSearch();

            SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
            // Each language type keeps its own list under "RecentKeyWordLangIndex0" or
            // "RecentKeyWordLangIndex1", stored as one ";;"-joined string; doChangeLangType splits
            // it back on ";;".
            String sKey = String.format("RecentKeyWordLangIndex%d", m_nSearchLangType);
            String sData = "";

            for (int i = 0; i < listViewItems_RecentSearch.size(); i++) {
                if (sData.length() > 0) {
                    sData += ";;";
                }
                Map<String, String> item1 = listViewItems_RecentSearch.get(i);
                sData += item1.get("title");
            }
            SharedPreferences.Editor editor = setting.edit();
            editor.putString(sKey, sData);
            // The last keyword is saved only when a search finds rows, so onCreateView restores a
            // keyword that returned results when it was saved.
            editor.putString("LastSearchKeyword", sKeyword);
            editor.commit();

            listViewItems.clear();

            for (int i = 0; i < iTotalFound; i++) {
                Map<String, String> item1 = new HashMap<String, String>();
                // The "original" column shows arrayLanguage2 and the "translation" column
                // arrayLanguage1; setListContent binds them to WordItem and TransItem in that
                // order.
                item1.put("original", arrayLanguage2.get(i));
                item1.put("translation", arrayLanguage1.get(i));
                listViewItems.add(item1);
            }

            setListContent(iHighlightedViewIndex, sKeyword);

            layoutRecentSearch.setVisibility(View.GONE);
            myListView.setVisibility(View.VISIBLE);

            // A new result set drops the old selection, so onStop saves -1 unless the user taps a
            // row.
            m_iSelectedRow = -1;

            bRecordsFound = true;
        }
        else {
            // Only the Find path passes true; a failed restore in onCreateView shows no alert.
            // With no hits, the old results and recent list stay as they were.
            if (bShowMessage) {
                AlertDialog alertDialog = new AlertDialog.Builder(saveActivity).create();
                String ss = String.format(saveActivity.getString(R.string.SearchTitleKey), sByLang);
                alertDialog.setTitle(ss);
                alertDialog.setMessage(getString(R.string.SearchNotFoundKey));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OkKey),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        }
        // Both callers ignore this return value.
        return bRecordsFound;
    }

    private void doChangeLangType(int iSearchLangType) {
        SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
        String sKey = String.format("RecentKeyWordLangIndex%d", iSearchLangType);
        String sData = setting.getString(sKey, "");

        // The in-memory list is replaced by the stored list for the requested type; with nothing
        // stored it ends up empty.
        listViewItems_RecentSearch.clear();
        if (sData.length() > 0) {
            String[] listItem = OtekLib.OtekStringSplit(sData, ";;");
            for (int i = 0; i < listItem.length; i++) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("title", listItem[i]);
                listViewItems_RecentSearch.add(item);
            }
        }
        setListContent_RecentSearch();
    }

    private void setListContent_RecentSearch() {
        int iScreenWidth;
        int iScreenHeight;

        iScreenWidth = 580;
        iScreenHeight = 44;

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        int iListRowLayout_ResourceId = R.layout.list_item_recent_search;
        int iTableRowHeightDp = iScreenHeight;
        int iTableRowWidthDp = iScreenWidth;
        int iPadding = iScreenWidth - 40;

        iScreenWidth = iScreenWidth + 0;

        // A new adapter is built on every call, with rows 580 dp wide and 44 dp high.
        listItemAdapterRecentSearch = new MySimpleListAdapter(saveActivity, listViewItems_RecentSearch,
                iListRowLayout_ResourceId, new String[]{"title"},
                new int[]{R.id.labelTitle}, iTableRowWidthDp, iTableRowHeightDp, R.drawable.search_recentword_ipad_rowbkground, R.drawable.search_recentword_ipad_rowbkground_selected, 1.5f);

        listViewRecentSearch.setAdapter(listItemAdapterRecentSearch);

        if (listViewItems_RecentSearch.size() > 0) {
            // Scrolls the recent list to its newest keyword at the top.
            listViewRecentSearch.setSelection(0);
        }
    }

    private void setListSelection(int iSelectedIndex) {
        if (iSelectedIndex >= 0 && iSelectedIndex < listViewItems.size()) {
            int iFirstVisiblePostion = myListView.getFirstVisiblePosition();
            int iLastVisiblePosition = myListView.getLastVisiblePosition();

            m_iCurSelectedRow = iSelectedIndex;

            // With no laid-out rows, the last visible position is below the first. Scrolling and
            // highlighting are then both delayed. A row already on screen is highlighted at once.
            // Any other row is scrolled to first and highlighted after a shorter delay.
            if (iLastVisiblePosition < iFirstVisiblePostion) {
                ScrollToItemRunnable delayedScrollToItem = new ScrollToItemRunnable(iSelectedIndex, true);
                Handler handler = new Handler();
                handler.postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);

                Handler selectHandler = new Handler();
                selectHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTime);
            } else if (iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition) {
                listItemAdapter.setSelectedPosition(iSelectedIndex);
            } else {
                myListView.setSelection(iSelectedIndex);
                Handler selectHandler = new Handler();
                selectHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
            }
        }
    }

    private void setListContent(int iHighlightedViewIndex, String sKeyword) {
        int iListRowLayout_ResourceId;
        int iNormalBackgroundResId;
        int iSelectedBackgroundResId;
        int iScreenWidth;
        int iScreenHeight;
        int iTableRowHeightDp;
        int iTableRowWidthDp;
        int iPadding;

        iScreenWidth = 580;
        iScreenHeight = 44;

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        iListRowLayout_ResourceId = R.layout.list_item_recent_search;
        iTableRowHeightDp = iScreenHeight;
        iTableRowWidthDp = iScreenWidth;
        iPadding = iScreenWidth - 40;

        iScreenWidth = iScreenWidth + 0;

        int iViewResId;

        float scale = saveActivity.getResources().getDisplayMetrics().density;

        // Font size 1 and 2 pick the bigger and biggest row layouts and backgrounds; any other
        // value uses the normal set. Row height is the dimension in pixels divided by density,
        // giving dp. For example, 66 px at density 1.5 gives 44 dp.
        switch (Utilities.m_iFontSize) {
            case 1:
                iViewResId = R.layout.wordtranslist_item_bigger;
                iNormalBackgroundResId = R.drawable.bookmark_rowbkground_bigger;
                iSelectedBackgroundResId = R.drawable.bookmark_rowbkground_selected_bigger;
                iTableRowHeightDp = (int) ((float) saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger) / scale);
                break;
            case 2:
                iViewResId = R.layout.wordtranslist_item_biggest;
                iNormalBackgroundResId = R.drawable.bookmark_rowbkground_biggest;
                iSelectedBackgroundResId = R.drawable.bookmark_rowbkground_selected_biggest;
                iTableRowHeightDp = (int) ((float) saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest) / scale);
                break;
            default:
                iViewResId = R.layout.wordtranslist_item;
                iNormalBackgroundResId = R.drawable.bookmark_rowbkground;
                iSelectedBackgroundResId = R.drawable.bookmark_rowbkground_selected;
                iTableRowHeightDp = (int) ((float) saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight) / scale);
                break;
        }

        listItemAdapter = new MySimpleListAdapter(saveActivity, listViewItems, iViewResId,
                new String[]{"original", "translation"},
                new int[]{R.id.WordItem, R.id.TransItem}, iTableRowWidthDp, iTableRowHeightDp, iNormalBackgroundResId, iSelectedBackgroundResId, 1.5f);

        // Matches of the keyword are drawn in red on white in the view chosen by searchRecord; -1
        // is passed when translation language 4 set no view.
        listItemAdapter.setHighlightedKeyword(iHighlightedViewIndex, sKeyword, Color.RED, Color.WHITE);
        myListView.setAdapter(listItemAdapter);

        if (listViewItems.size() > 0) {
            myListView.setDividerHeight(0);
        }
    }

    private int getDisplayLanguageIndex(int iSelectedLanguageIndex) {
        int iDisplayLanguageIndex;

        // Maps language type 0 to display index 1 and any other type to 0, the same mapping
        // searchRecord uses for the highlighted view.
        if (iSelectedLanguageIndex == 0) {
            iDisplayLanguageIndex = 1;
        }
        else {
            iDisplayLanguageIndex = 0;
        }
        return iDisplayLanguageIndex;
    }

    private void showBuyProVersionMessage() {
        // Ask whether to buy the full version
        String ss = saveActivity.getString(R.string.IfPurchaseNowKey);
        android.app.AlertDialog.Builder promptAsk = new android.app.AlertDialog.Builder(getActivity());
        promptAsk.setMessage(ss);
        promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i)
            {
                // Buying sends code 3 with an empty bundle and closes this dialog; "consider
                // later" only closes the prompt.
                if (resultReceiver != null) {
                    Bundle bundle = new Bundle();
                    resultReceiver.send(3, bundle);
                }
                getDialog().dismiss();
            }
        });
        promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i)
            {
            }
        });
        promptAsk.show();
    }
}
