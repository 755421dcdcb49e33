/*
 * Looks up a typed keyword in one of two language directions, lists the matching sentence pairs,
 * and keeps a separate recent-search history for each direction in the "AppPrefsFile" shared
 * preferences. Focusing or tapping the input field swaps the result list for the history list.
 * Find or the Enter key runs searchRecord, which queries DataAccess, moves the keyword to the
 * front of the history, saves it, and rebuilds the result adapter with the keyword highlighted.
 * Tapping a result splits its key into preset fields on Utilities and asks the host activity,
 * through DataPassListener, to show that lesson. The selected row, first visible row and language
 * type are saved in onDestroy and restored in onCreateView, which quietly replays the last
 * successful search.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.kkphonicslibrary.Constants;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.list.MySimpleListAdapter;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The host context is cast to DataPassListener when a lesson is opened or a purchase is chosen, so
 * the hosting activity must implement it or those taps throw ClassCastException.
 */
public class SearchFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back into mParam1 and mParam2 in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private final String kIndicatorColumnWidth = "8";
    private final String kBottomTemplateImageWidth = "40";


    /**
     * Used as a threshold: when the history already holds more entries than this, its last entry
     * is dropped before the new keyword is inserted at the front.
     */
    private final int kMaxRecentSearchToSave = 10;
    private final int kSentenceCountToAddTopBottomLink = 15;

    /**
     * Set in onAttach and used for preferences, resources, system services and host callbacks; it
     * is null until the fragment is attached.
     */
    Context saveActivity = null;
    /**
     * Screen width in dp, taken in onCreateView and passed as the row width to both list adapters.
     */
    int m_iMainLayoutWidth;

    int m_iCurMainCategory = 0;
    int m_iCurMainCatIndex = 0;
    int m_iCurLessonType = 0;
    int m_nNextReadIndex = -1;

    /**
     * Index of the tapped result row, or -1 for none. It is reset after each successful search and
     * saved in onDestroy as "LastSearchResultSelectedRow".
     */
    int m_iSelectedRow = -1;
    /**
     * Row that delayedSelectLesson highlights; setListSelection writes it before posting that
     * runnable.
     */
    int m_iCurSelectedRow;
    /**
     * True while onCreateView fills the field itself, so the focus listener does not swap to the
     * history list; delayedClearSetEditorFlag clears it one second after view creation.
     */
    boolean m_bSetEditTextByProgram = false;

    boolean bInEditing = false;
    /**
     * Stays false until onCreateView has loaded the history once, so the segment check made during
     * setup only records the language type and does not trigger a second load.
     */
    boolean m_bInitialized = false;
    /**
     * Language code handed to DataAccess, chosen in searchRecord from Utilities.m_iTransLanguage
     * and m_nSearchLangType.
     */
    int m_iSearchLang;
    /**
     * 0 when btnLanguage1 is checked, 1 otherwise; it picks the search direction and the
     * "RecentKeyWordLangIndex0" or "RecentKeyWordLangIndex1" history key.
     */
    int m_nSearchLangType;

    String m_sVocabularyWebContentBody = "";
    String m_sKeyTermWebContentBody = "";
    String m_sConversationWebContentBody = "";
    String m_sUsefulExpressionWebContentBody = "";
    String m_sUsefulInformationWebContentBody = "";

    int m_iLastScrollPosition;

    String m_sCurReadVoiceID = "";
    /**
     * Result rows keyed "original" and "translation", backing myListView; a non-zero size is how
     * other methods tell that results are showing.
     */
    ArrayList<Map<String, String>> listViewItems = new ArrayList<Map<String, String>>();
    /**
     * History rows, each a map with a single "title" entry, newest first.
     */
    ArrayList<Map<String, String>> listViewItems_RecentSearch = new ArrayList<Map<String, String>>();
    int m_iCurSentIndex;


    /**
     * Parallel lists filled through DataAccess: entry i of each belongs to result row i, and
     * arrayKey entries are later split on "^" when a row is tapped.
     */
    ArrayList<String> arrayKey = new ArrayList<String>();
    ArrayList<String> arrayLanguage1 = new ArrayList<String>();
    ArrayList<String> arrayLanguage2 = new ArrayList<String>();

    private Handler mDelayedReadHandler = null;
    /**
     * Posted once from onCreateView to re-enable the focus listener after the startup setText has
     * settled.
     */
    private Runnable delayedClearSetEditorFlag = new Runnable() {
        public void run() {
            m_bSetEditTextByProgram = false;
        }
    };

    MySimpleListAdapter listItemAdapter;
    MySimpleListAdapter listItemAdapterRecentSearch;
    ListView myListView, listViewRecentSearch;
    Button btnClear;
    Button btnFind;
    Button btnClearHistory;
    EditText editInputWord;
    RadioButton btnLanguage1, btnLanguage2;

    RelativeLayout layoutNavigationBar;
    LinearLayout layoutRecentSearch;
    SegmentedRadioGroup langTypeSegment;
    TextView labelEmptyContent;

    public SearchFragment() {
        // Required empty public constructor
    }

    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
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

    /**
     * Inflates the layout, wires the listeners, restores the language type and history, then
     * replays the last keyword without a not-found dialog. findViews must run before setListeners
     * and before any view field is touched.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

        float density = saveActivity.getResources().getDisplayMetrics().density;
        int iBackgroundViewTopMargin = 0;

        OtekLib otekLibHandle = new OtekLib(getActivity());

        Point mainLayoutSize = new Point();
        mainLayoutSize.x = screenSize.x;
        mainLayoutSize.y = screenSize.y - Utilities.m_iTabHeightInDp - iBackgroundViewTopMargin -
                Utilities.m_iStatusBarInDp;

        LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();

        m_iMainLayoutWidth = mainLayoutSize.x;
        findViews(view);
        setListeners();
        // Gives the navigation bar the same width as the background layout.
        ViewGroup.LayoutParams params = layoutNavigationBar.getLayoutParams();
        params.width = framelp.width;

        // Get the preferences
        SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
        // Defaults to 0, the first language, when nothing has been saved yet.
        m_nSearchLangType = setting.getInt("RecentSearchLang", 0);

        // Checking the segment fires changeLangType, but because m_bInitialized is still false it
        // only stores the type; the history itself is loaded once, by the doChangeLangType call
        // below.
        if (m_nSearchLangType == 0)
            langTypeSegment.check(R.id.btnLanguage1);
        else
            langTypeSegment.check(R.id.btnLanguage2);

        doChangeLangType(m_nSearchLangType);


        m_bInitialized = true;

        // If last time search keyword is not empty, copy it and do search now
        String sLastSearchKeyword = setting.getString("LastSearchKeyword", "");
        if (sLastSearchKeyword.length() > 0) {
            // Set before setText so that any focus change this causes does not hide the replayed
            // results behind the history list.
            m_bSetEditTextByProgram = true;
            editInputWord.setText(sLastSearchKeyword);
            // false suppresses the not-found dialog if the saved keyword no longer matches
            // anything.
            searchRecord(sLastSearchKeyword, false);

            // A saved selection takes priority over a saved scroll position. For example, a saved
            // row 12 leads to setListSelection(12); with no selection and a saved first visible
            // row 7, the list scrolls to row 7 after 500 ms, once it has had time to lay out.
            int iLastSelectedRow = setting.getInt("LastSearchResultSelectedRow", -1);
            if (iLastSelectedRow >= 0) {
                setListSelection(iLastSelectedRow);
            } else if (listViewItems.size() > 0) {
                // Scroll to the saved row if any
                int iLastFirstVisibleRow = setting.getInt("LastSearchFirstVisibleRow", -1);
                if (iLastFirstVisibleRow != -1) {
                    ScrollToItemRunnable delayedScrollToItem = new ScrollToItemRunnable(iLastFirstVisibleRow, false);
                    Handler handler = new Handler();
                    handler.postDelayed(delayedScrollToItem, 500);
                }
            }
        }

        // Clears m_bSetEditTextByProgram after 1000 ms, after which focusing the field shows the
        // history list again.
        Handler delayedClearSetEditorFlagHandler =  new Handler();
        delayedClearSetEditorFlagHandler.postDelayed(delayedClearSetEditorFlag, 1000);

        return view;
    }

    /**
     * Binds view fields from the inflated layout; every later method relies on these being
     * non-null.
     */
    private void findViews(View view) {
        btnClearHistory = (Button) view.findViewById(R.id.btnClearHistory);
        btnFind = (Button) view.findViewById(R.id.btnFind);
        btnClear = (Button) view.findViewById(R.id.btnClear);
        layoutNavigationBar = (RelativeLayout) view.findViewById(R.id.layoutNavigationBar);
        layoutRecentSearch = (LinearLayout) view.findViewById(R.id.layoutRecentSearch);
        langTypeSegment = (SegmentedRadioGroup) view.findViewById(R.id.langTypeSegment);
        listViewRecentSearch = (ListView) view.findViewById(R.id.listViewRecentSearch);

        myListView = (ListView) view.findViewById(R.id.myListView);
        editInputWord = (EditText) view.findViewById(R.id.editInputWord);
        btnLanguage1 = (RadioButton) view.findViewById(R.id.btnLanguage1);
        btnLanguage2 = (RadioButton) view.findViewById(R.id.btnLanguage2);
    }

    private void setListeners() {
        langTypeSegment.setOnCheckedChangeListener(changeLangType);
        editInputWord.setOnClickListener(clickInputWord);
        editInputWord.setOnKeyListener(onSoftKeyboardDonePress);
        // Gaining focus shows the history list, except while the field is being filled
        // programmatically at startup.
        editInputWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && !m_bSetEditTextByProgram) {
                    searchBarTextDidBeginEditing();
                }
            }
        });

        btnClearHistory.setOnClickListener(clickClearHistory);
        btnFind.setOnClickListener(clickFind);
        btnClear.setOnClickListener(clickClear);
        listViewRecentSearch.setOnItemClickListener(didSelectRowAtIndexPath_RecentSearch);
        myListView.setOnItemClickListener(didSelectRowAtIndexPath);
    }

    /**
     * The first visible row is saved only while results are showing; otherwise -1 is saved, and
     * onCreateView skips scrolling for -1. commit writes the values synchronously before the
     * fragment goes away.
     */
    @Override
    public void onDestroy() {
        int iLastFirstVisibleRow = -1;
        if (listViewItems.size() > 0)
            iLastFirstVisibleRow =  myListView.getFirstVisiblePosition();
        // Save the search result state and the search language
        SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("LastSearchResultSelectedRow", m_iSelectedRow);
        editor.putInt("LastSearchFirstVisibleRow", iLastFirstVisibleRow);
        editor.putInt("RecentSearchLang", m_nSearchLangType);
        editor.commit();

        super.onDestroy();
    }

    /**
     * Hides the results and shows the history list; searchRecord reverses this after a successful
     * search.
     */
    private void searchBarTextDidBeginEditing() {
        myListView.setVisibility(View.GONE);
        layoutRecentSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Falls back to a new, unattached View when nothing has focus, so InputMethodManager always
     * receives a non-null view.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = getActivity().getCurrentFocus();
        if (currentFocusView == null)
            currentFocusView = new View(saveActivity);

        imm.showSoftInput(currentFocusView, 0);
    }

    /**
     * Uses the focused view's window token to close the keyboard, falling back to an unattached
     * View when nothing has focus.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) saveActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = getActivity().getCurrentFocus();
        if (currentFocusView == null)
            currentFocusView = new View(saveActivity);

        imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
    }

    private View.OnClickListener clickInputWord = new View.OnClickListener() {
        public void onClick(View view) {
            searchBarTextDidBeginEditing();
        }
    };

    /**
     * Consumes Enter and KEYCODE_9 on both key down and key up, but runs the search only on
     * ACTION_DOWN, so one press searches once. Every other key returns false and gets normal text
     * handling.
     */
    private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean bHandled = false;
            if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_9)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    doClickFind();
                bHandled = true;
            }
            return bHandled;
        }
    };

    /**
     * Removes the saved history for both languages, not only the current one, and then shows the
     * emptied list. "LastSearchKeyword" is left untouched.
     */
    private View.OnClickListener clickClearHistory = new View.OnClickListener() {
        public void onClick(View view) {
            // Get the preferences
            SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
            SharedPreferences.Editor editor = setting.edit();
            editor.remove("RecentKeyWordLangIndex0");
            editor.remove("RecentKeyWordLangIndex1");
            editor.commit();

            listViewItems_RecentSearch.clear();
            setListContent_RecentSearch();
        }
    };


    private View.OnClickListener clickFind = new View.OnClickListener() {
        public void onClick(View view) {
            doClickFind();
        }
    };

    /**
     * Empties the field and refocuses it; the focus listener then shows the history list while the
     * keyboard opens.
     */
    private View.OnClickListener clickClear = new View.OnClickListener() {
        public void onClick(View view) {
            editInputWord.setText("");
            editInputWord.requestFocus();
            showSoftKeyboard();
        }
    };

    /**
     * An empty field is ignored without showing any message.
     */
    private void doClickFind() {
        String sWord = editInputWord.getText().toString();
        if (sWord.length() > 0)
            searchRecord(sWord, true);
    }

    /**
     * Runs a search and, when anything is found, updates the history, saves it together with the
     * keyword, rebuilds the result list and shows it. When nothing is found, the only effect is an
     * optional dialog, and the previous results stay as they were.
     */
    private void searchRecord(String sKeyword, boolean bShowMessage) {
        String sByLang = "";
        int iHighlightedViewIndex = -1;
        // Picks the DataAccess language and the highlighted cell. For example, with
        // m_iTransLanguage 3 and type 0, the code is 3 and the highlight index is 1; with any
        // value other than 3 or 4 and type 0, the code is 2. Type 1 gives code 4 and highlight
        // index 0 in both branches.
        switch (Utilities.m_iTransLanguage) {
            case 3:
                if (m_nSearchLangType == 0) {
                    m_iSearchLang = 3;
                    sByLang = getString(R.string.ChineseLangKey);
                    iHighlightedViewIndex = 1;
                } else {
                    m_iSearchLang = 4;
                    sByLang = getString(R.string.JapaneseLangKey);
                    iHighlightedViewIndex = 0;
                }
                break;

            // Leaves m_iSearchLang at its previous value, sByLang empty and the highlight index at
            // -1.
            case 4:
                break;

            default:
                if (m_nSearchLangType == 0) {
                    m_iSearchLang = 2;
                    sByLang = getString(R.string.ChineseLangKey);
                    iHighlightedViewIndex = 1;
                } else {
                    m_iSearchLang = 4;
                    sByLang = getString(R.string.JapaneseLangKey);
                    iHighlightedViewIndex = 0;
                }
                break;
        }

        DataAccess dataAccess = new DataAccess(saveActivity);
        // iTotalFound is the number of leading entries of the three lists that are read below.
        int iTotalFound = dataAccess.getDataContainKeyword(m_iSearchLang,sKeyword, 150,
                arrayKey, arrayLanguage1, arrayLanguage2, Utilities.m_iTransLanguage);
        if (iTotalFound > 0) {
            hideSoftKeyboard();

            // Add recent searched items
            int i;
            // Removes an earlier copy of the keyword so it moves to the front instead of appearing
            // twice. For example, ["dog","cat"] searched with "cat" becomes ["cat","dog"].
            for (i = 0; i < listViewItems_RecentSearch.size(); i++) {
                if (listViewItems_RecentSearch.get(i).get("title").equals(sKeyword)) {
                    listViewItems_RecentSearch.remove(i);
                    break;
                }
            }

            if (listViewItems_RecentSearch.size() > kMaxRecentSearchToSave)
                listViewItems_RecentSearch.remove(listViewItems_RecentSearch.size() - 1);

            Map<String, String> item = new HashMap<String, String>();
            item.put("title", sKeyword);
            listViewItems_RecentSearch.add(0, item);

            setListContent_RecentSearch();

            SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
            // History is stored per language type as one string joined by ";;". For example,
            // ["cat","dog"] is stored as "cat;;dog", and doChangeLangType splits it back apart.
            String sKey = String.format("RecentKeyWordLangIndex%d", m_nSearchLangType);
            String sData = "";
            for (i = 0; i < listViewItems_RecentSearch.size(); i++) {
                if (sData.length() > 0)
                    sData += ";;";

                Map<String, String> item1 = listViewItems_RecentSearch.get(i);
                sData += item1.get("title");
            }

            // Get the preferences
            SharedPreferences.Editor editor = setting.edit();
            editor.putString(sKey, sData);
            // Only keywords that found something are saved for replay on the next start.
            editor.putString("LastSearchKeyword", sKeyword);
            editor.commit();

            // Update the list view
            listViewItems.clear();
            // Each row takes "original" from arrayLanguage2 and "translation" from arrayLanguage1
            // at the same index.
            for (i = 0; i < iTotalFound; i++) {
                Map<String, String> item1 = new HashMap<String, String>();

                item1.put("original", arrayLanguage2.get(i));
                item1.put("translation", arrayLanguage1.get(i));
                listViewItems.add(item1);
            }
            setListContent(iHighlightedViewIndex, sKeyword);

            // Hide Recent Search view and show result list
            layoutRecentSearch.setVisibility(View.GONE);
            myListView.setVisibility(View.VISIBLE);
            // The old selection index has no meaning for the new rows, so it is cleared.
            m_iSelectedRow = -1;
        } else if (bShowMessage) {
            AlertDialog alertDialog = new AlertDialog.Builder(saveActivity).create();
            String ss = String.format(saveActivity.getString(R.string.SearchTitleKey), sByLang);
            alertDialog.setTitle(ss);
            alertDialog.setMessage(getString(R.string.SearchNotFoundKey));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OkKey),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            alertDialog.show();
        }
    }

    /**
     * Rebuilds the in-memory history from the saved string for the given type. An empty or missing
     * value gives an empty list.
     */
    private void doChangeLangType(int iSearchLangType) {
        // Get the preferences
        SharedPreferences setting = saveActivity.getSharedPreferences("AppPrefsFile", 0);
        String sKey = String.format("RecentKeyWordLangIndex%d", iSearchLangType);
        String sData = setting.getString(sKey, "");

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

    /**
     * Any checked id other than btnLanguage1 maps to type 1.
     */
    private RadioGroup.OnCheckedChangeListener changeLangType = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == R.id.btnLanguage1)
                m_nSearchLangType = 0;
            else
                m_nSearchLangType = 1;

            if (m_bInitialized)
                doChangeLangType(m_nSearchLangType);
        }
    };

    /**
     * Creates a new adapter each time over the same history list, with 44 dp rows, and scrolls to
     * the newest entry when there is one.
     */
    private void setListContent_RecentSearch() {
        OtekLib.getScreenSizeInDp(saveActivity);

        int iListRowLayout_ResourceId = R.layout.list_item_recent_search;
        int iTableRowWidthDp = m_iMainLayoutWidth;
        int iTableRowHeightDp = 44;

        listItemAdapterRecentSearch = new MySimpleListAdapter(saveActivity,
                listViewItems_RecentSearch,
                iListRowLayout_ResourceId,
                new String[]{"title"},
                new int[]{R.id.labelTitle},
                iTableRowWidthDp, iTableRowHeightDp,
                R.drawable.search_recentword_ipad_rowbkground, R.drawable.search_recentword_ipad_rowbkground_selected, 1.5f);

        listViewRecentSearch.setAdapter(listItemAdapterRecentSearch);

        if (listViewItems_RecentSearch.size() > 0)
            listViewRecentSearch.setSelection(0);
    }

    /**
     * Tapping a history row highlights it and copies its text into the field; the search runs only
     * when Find or Enter is used.
     */
    private AdapterView.OnItemClickListener didSelectRowAtIndexPath_RecentSearch = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int rowNum, long id) {
            listItemAdapterRecentSearch.setSelectedPosition(rowNum);
            Map<String, String> item = listViewItems_RecentSearch.get(rowNum);
            editInputWord.setText(item.get("title"));
        }

    };

    /**
     * Indexes outside the current results are ignored. When the list is not laid out yet, it
     * scrolls and then selects after delays. A row already on screen is highlighted at once.
     * Otherwise the list jumps to the row and highlights it after a short delay.
     */
    private void setListSelection(int iSelectedIndex) {
        if (iSelectedIndex >= 0 && iSelectedIndex < listViewItems.size()) {
            int iFirstVisiblePostion = myListView.getFirstVisiblePosition();
            int iLastVisiblePosition = myListView.getLastVisiblePosition();

            m_iCurSelectedRow = iSelectedIndex;
            if (iLastVisiblePosition < iFirstVisiblePostion) {
                // List not laid out yet: scroll to the row first, then select it after a delay
                ScrollToItemRunnable delayedScrollToItem = new ScrollToItemRunnable(iSelectedIndex, true);
                Handler handler = new Handler();
                handler.postDelayed(delayedScrollToItem, Constants.kScrollToItemDelayTime);

                Handler selectHandler = new Handler();
                selectHandler.postDelayed(delayedSelectLesson, com.selvilia.xyword2000library.Constants.kSelectLessonDelayTime);
            } else if (iSelectedIndex >= iFirstVisiblePostion && iSelectedIndex <= iLastVisiblePosition) {
                listItemAdapter.setSelectedPosition(iSelectedIndex);
            } else {
                myListView.setSelection(iSelectedIndex);

                Handler selectHandler = new Handler();
                selectHandler.postDelayed(delayedSelectLesson, Constants.kSelectLessonDelayTimeAfterScrollToItem);
            }

        }
    }

    /**
     * Reads m_iCurSelectedRow when it runs, so the most recent setListSelection target wins.
     */
    private Runnable delayedSelectLesson = new Runnable() {
        public void run() {
            if (m_iCurSelectedRow >= 0)
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
        }
    };

    /**
     * Chooses the row layout, backgrounds and height from Utilities.m_iFontSize, then builds the
     * result adapter with the keyword highlighting. The height is stored in pixels and converted
     * to dp; for example, 132 px at density 3.0 gives 44 dp.
     */
    private void setListContent(int iHighlightedViewIndex, String sKeyword) {
        OtekLib.getScreenSizeInDp(saveActivity);

        int iListRowLayout_ResourceId = R.layout.list_item_recent_search;
        int iTableRowWidthDp = m_iMainLayoutWidth;
        float density = saveActivity.getResources().getDisplayMetrics().density;
        int iTableRowHeightDp;
        int iSelectedTableRowBackgroundResourceID;
        int iTableRowBackgroundResourceID;
        switch (Utilities.m_iFontSize) {
            case 1:
                iListRowLayout_ResourceId = R.layout.wordtranslist_item_bigger;
                iTableRowBackgroundResourceID = R.drawable.bookmark_rowbkground_bigger;
                iSelectedTableRowBackgroundResourceID = R.drawable.bookmark_rowbkground_selected_bigger;
                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBigger) / density);
                break;

            case 2:
                iListRowLayout_ResourceId = R.layout.wordtranslist_item_biggest;
                iTableRowBackgroundResourceID = R.drawable.bookmark_rowbkground_biggest;
                iSelectedTableRowBackgroundResourceID = R.drawable.bookmark_rowbkground_selected_biggest;
                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeightBiggest) / density);
                break;

            default:
                iListRowLayout_ResourceId = R.layout.wordtranslist_item;
                iTableRowBackgroundResourceID = R.drawable.bookmark_rowbkground;
                iSelectedTableRowBackgroundResourceID = R.drawable.bookmark_rowbkground_selected;
                iTableRowHeightDp = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.BookmarkRowBkgroundHeight) / density);
                break;
        }

        listItemAdapter = new MySimpleListAdapter(saveActivity,
                listViewItems,
                iListRowLayout_ResourceId,
                new String[]{"original", "translation"},
                new int[]{R.id.WordItem, R.id.TransItem},
                iTableRowWidthDp, iTableRowHeightDp,
                iTableRowBackgroundResourceID, iSelectedTableRowBackgroundResourceID, 1.5f);
        listItemAdapter.setHighlightedKeyword(iHighlightedViewIndex, sKeyword, Color.RED, Color.WHITE);

        myListView.setAdapter(listItemAdapter);

        if (listViewItems.size() > 0)
            myListView.setSelection(0);
    }

    /**
     * Records and highlights the tapped row, then splits its key on "^" into six integers: main
     * category, sub category, lesson type, index, sub-index and sub-sub-index. A key with fewer
     * than six numeric fields throws here.
     */
    private ListView.OnItemClickListener didSelectRowAtIndexPath = new ListView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            m_iSelectedRow = position;
            listItemAdapter.setSelectedPosition(position);
            String sKey = arrayKey.get(position);
            String [] listItem = OtekLib.OtekStringSplit(sKey, "^");
            int iMainCategory = Integer.parseInt(listItem[0]);
            int iSubCategory = Integer.parseInt(listItem[1]);
            int iLessonType = Integer.parseInt(listItem[2]);
            int iIndex = Integer.parseInt(listItem[3]);
            int iSubIndex = Integer.parseInt(listItem[4]);
            int iSubSubIndex = Integer.parseInt(listItem[5]);

            // Maps type 0 to 1 and type 1 to 0, the language that is not the one being searched.
            int iDisplayLanguageIndex = getDisplayLanguageIndex(m_nSearchLangType);

            // The free version can't open lessons from main category 7 on, offer the upgrade instead
            if (!Utilities.m_bIsFullVersion && iMainCategory >= 7) {
                showBuyProVersionMessage();
            } else {
                Utilities.m_iPresetMainCategory = iMainCategory;
                Utilities.m_iPresetSubCategory = iSubCategory;
                Utilities.m_iPresetType = iLessonType;
                Utilities.m_iPresetIndexForScroll = iIndex;
                // For lesson type 3, a fifth field of 9999 passes both fields through unchanged.
                // Any other value takes the sub-sub slot, and the display language index fills the
                // sub slot.
                if (iLessonType == 3) {
                    if (iSubIndex == 9999) {
                        Utilities.m_iPresetSubIndexForScroll = iSubIndex;
                        Utilities.m_iPresetSubSubIndexForScroll = iSubSubIndex;
                    } else {
                        Utilities.m_iPresetSubIndexForScroll = iDisplayLanguageIndex;
                        Utilities.m_iPresetSubSubIndexForScroll = iSubIndex;
                    }
                } else {
                    Utilities.m_iPresetSubIndexForScroll = iSubIndex;
                    Utilities.m_iPresetSubSubIndexForScroll = iSubSubIndex;
                }

                // Go the Content table fragment
                ((DataPassListener)saveActivity).passData("ContentTableFragment", "", "SHOW_LESSON_CONTENT", String.valueOf(position), null);
            }
        }
    };

    /**
     * Scrolls myListView when run, checking the index against listViewItems at that time, since
     * the results may have changed during the delay. Row 0 and out-of-range rows do nothing.
     */
    class ScrollToItemRunnable implements Runnable {
        private int iRowIndex;
        private boolean bAvoidAtBeginning = false;

        public ScrollToItemRunnable(int iRowIndex, boolean bAvoidAtBeginning) {
            this.iRowIndex = iRowIndex;
            this.bAvoidAtBeginning = bAvoidAtBeginning;
        }

        public void run() {
            if (iRowIndex > 0 && iRowIndex < listViewItems.size()) {
                // Scrolls one row short so the target is not pinned to the top edge; for example,
                // row 5 scrolls to 4.
                if (bAvoidAtBeginning) {
                    int iScrollToRowIndex = iRowIndex;
                    if (iRowIndex > 0)
                        iScrollToRowIndex -= 1;
                    myListView.setSelection(iScrollToRowIndex);
                } else {
                    myListView.setSelection(iRowIndex);
                }
            }
        }
    }

    /**
     * Returns the other language index: 0 gives 1, and any other value gives 0.
     */
    private int getDisplayLanguageIndex(int iSelectedLanguageIndex) {
        int iDisplayLanguageIndex;
        if (iSelectedLanguageIndex == 0)
            iDisplayLanguageIndex = 1;
        else
            iDisplayLanguageIndex = 0;
        return iDisplayLanguageIndex;
    }

    // show buy now message
    private void showBuyProVersionMessage() {
        String ss = saveActivity.getString(R.string.IfPurchaseNowKey);

        // "Buy now" asks the host to handle BUY_PRO_VERSION under "LessonFragment"; "Consider
        // later" only closes the dialog.
        android.app.AlertDialog.Builder promptAsk = new android.app.AlertDialog.Builder(getActivity());
        promptAsk.setMessage(ss);
        promptAsk.setPositiveButton(saveActivity.getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((DataPassListener)saveActivity).passData("LessonFragment", "", "BUY_PRO_VERSION", "0", null);
            }
        });
        promptAsk.setNegativeButton(saveActivity.getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        promptAsk.show();
    }
}
