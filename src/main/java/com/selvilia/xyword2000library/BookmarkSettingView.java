/*
 * Shows the user's bookmarks in a dialog where they can pick one as the current bookmark, add a
 * new one, or switch to a delete mode. Bookmarks are read through UserDataAccess into
 * arrayBookmark, and each rebuild of the list makes a new adapter from that array, so list
 * positions always match array indexes. The current bookmark's name is saved when the view is
 * first built. onStop compares it with XYWordUtilities.m_CurBookmark and sends code 1 through the
 * ResultReceiver passed in the arguments when they differ. saveActivity is set in onAttach and
 * used as the Context everywhere, so the view must be attached before onCreateView runs.
 */
package com.selvilia.xyword2000library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.list.BookmarkSettingListAdapter;

import java.util.ArrayList;

public class BookmarkSettingView extends DialogFragment implements View.OnClickListener {

    /**
     * Screen size in dp, taken from OtekLib; on phones wider than 400dp the width is then clamped
     * to 400.
     */
    private Integer m_ScreenHeight;
    private Integer m_ScreenWidth;

    private TextView labelTitle;
    private Button     btnBack;
    private Button btnAdd;
    private Button btnDelete;

    private ListView listView;
    private BookmarkSettingListAdapter listItemAdapter = null;
    /**
     * Row index waiting to be highlighted; -1 means none, and both delayed runnables do nothing
     * while it is negative.
     */
    private int m_iCurSelectedRow = -1;
    /**
     * When true the adapter is built in delete mode and the Add button is disabled; Back and
     * Delete both reset it to false.
     */
    private Boolean bDeleteMode = false;
    /**
     * Bookmark name at the time the view was first built; it is only filled while empty, so a
     * rebuilt view on the same instance keeps the first value for the comparison in onStop.
     */
    private String m_sSaveBookmarkName = "";
    Activity saveActivity = null;
    /**
     * Backing list for the adapter; list click positions index straight into it.
     */
    private ArrayList<BookmarkData> arrayBookmark = new ArrayList<BookmarkData>();

    /**
     * Taken from the "Receiver" argument; stays null when the fragment has no arguments.
     */
    ResultReceiver resultReceiver;

    public BookmarkSettingView() {
        // Empty constructor required for DialogFragment
    }

    /**
     * Sets no arguments, so a caller wanting the onStop result must call setArguments with a
     * Bundle holding a "Receiver" parcelable before showing the dialog.
     */
    public static BookmarkSettingView newInstance(){
        BookmarkSettingView f = new BookmarkSettingView();
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bookmarksetting, container, false);
        Dialog dialog = getDialog();
        // requestFeature must run before the dialog's content is set, which is why it happens here
        // and not after the view is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // On phones from API 21 on, the status bar is tinted to match the top bar. Tablets keep
        // the default because they show a floating window instead.
        if(!XYWordUtilities.isPad && Build.VERSION.SDK_INT>=21) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        m_ScreenWidth = screenSize.x;
        m_ScreenHeight = screenSize.y;

        //Define OtekLibrary
        OtekLib mylib = new OtekLib(this.getActivity());
        Point mainLayoutSize = new Point();;
        mainLayoutSize.x = screenSize.x;
        mainLayoutSize.y = screenSize.y;
        LinearLayout layoutBackground = (LinearLayout)v.findViewById(R.id.layoutBackground);
        if(!XYWordUtilities.isPad) {
            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
            // Example: a 411dp-wide phone gets a 400dp frame converted to pixels, and the
            // background drawable is tailored to 400 instead of 411.
            if (screenSize.x > 400) {

                m_ScreenWidth = 400;
                framelp.width = OtekLib.convDpToPx(saveActivity, (float) 400);
                mainLayoutSize.x = 400;
            }
            layoutBackground.setLayoutParams(framelp);
        }
        Drawable d;

        if (XYWordUtilities.isPad)
            d = (Drawable) saveActivity.getResources().getDrawable(R.drawable.bookmarksetting_bkground_ipad);
        else
            d = mylib.getTailoredDrawable(saveActivity, R.drawable.lessonindex_bkground3, mainLayoutSize.x, (int) (screenSize.y - XYWordUtilities.m_iTabHeightInDp - 50), 1.0F);
        layoutBackground.setBackground(d);


        Bundle bundle = getArguments();
        if(bundle != null) {
            resultReceiver = bundle.getParcelable("Receiver");
        }
        findViews(v);
        if (XYWordUtilities.isPad) {
            RelativeLayout layout1 = (RelativeLayout) v.findViewById(R.id.laboutNavigationBar);
            Drawable bkground =  getResources().getDrawable(R.drawable.navibar_bkground_ipad_ios7);
            layout1.setBackground(bkground);
            labelTitle.setTextAppearance(saveActivity, R.style.NavigationBarTitleTextTablet);
            btnBack.setTextAppearance(saveActivity, R.style.NavigationBarTextButtonTablet);

        }
        setViewListeners();
        // Captures the starting bookmark only once, so the onStop comparison measures changes made
        // during the whole dialog session.
        if(m_sSaveBookmarkName.length()<=0)
        {
            m_sSaveBookmarkName = XYWordUtilities.m_CurBookmark.get_sName();
        }
        UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
        myDataAccess.readBookmarks(arrayBookmark);
        // The adapter must exist before scrollToCurSelectedBookmark, whose highlight path calls
        // listItemAdapter.
        setListContent(bDeleteMode);
        scrollToCurSelectedBookmark();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones show the dialog full screen with Theme_Black, while tablets keep the default
        // floating style and are sized by setDialogSize.
        if (!XYWordUtilities.isPad)
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }
    @Override
    public void onClick(View v) {
        v.getId();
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

    /**
     * Tablet only: sets the window to 400dp wide and the screen height minus 40dp, capped at
     * 640dp. For example, 800dp gives 760 and then 640, while 600dp gives 560.
     */
    private void setDialogSize()
    {
        if (XYWordUtilities.isPad) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);

            Point size = new Point();
            display.getSize(size);

            Window window = getDialog().getWindow();

            if (window != null)
            {
                Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
                int height = screenSize.y - 40;
                if(height > 640)
                    height = 640;
                window.setLayout(OtekLib.convDpToPx(saveActivity, 400), OtekLib.convDpToPx(saveActivity, height));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume() {
        // Sizing in onResume applies once the dialog window exists, and onConfigurationChanged
        // repeats it after a rotation.
        super.onResume();
        // Resize dialog specially for tablet
        setDialogSize();
    }

    /**
     * Called when the configuration or the orientation of
     * the device changes (i.e. landscape and portrait).
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Resize dialog specially for tablet
        setDialogSize();
    }

    @Override
    public void onStop() {

        // Runs on every stop, including when the app goes to the background, and sends code 1 with
        // an empty bundle whenever the current bookmark differs from the saved name.
        if(m_sSaveBookmarkName.compareTo(XYWordUtilities.m_CurBookmark.get_sName()) != 0)
        {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }

        super.onStop();
    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        public void onClick(View v) {
            // In delete mode, Back only leaves delete mode and restores the Add and Delete
            // buttons; it closes the dialog only from normal mode.
            if(bDeleteMode)
            {
                bDeleteMode = false;
                btnAdd.setEnabled(true);
                btnDelete.setBackground(getResources().getDrawable ( R.drawable.delete ));
                setListContent(bDeleteMode);
            }
            else {
                getDialog().dismiss();
            }
        }
    };


    private View.OnClickListener clickAdd = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);

            LayoutInflater changepass = LayoutInflater.from(saveActivity);
            View changePassLayout = changepass.inflate(R.layout.addbookmark,  null);

            alert.setView(changePassLayout);
            // The positive button is handled by CustomListener so the dialog stays open on invalid input
            alert.setPositiveButton(BookmarkSettingView.this.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    });

            alert.setNegativeButton(BookmarkSettingView.this.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                            dialog.cancel();
                        }
                    });

            // The positive button can only be fetched after show(), because the dialog's buttons
            // do not exist before that. Replacing its click listener stops the default automatic
            // dismiss.
            final AlertDialog newBookmarkDialog = alert.create();
            newBookmarkDialog.show();
            Button btnPositive = newBookmarkDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setOnClickListener(new CustomListener(newBookmarkDialog));
        }
    };

    /**
     * Checks the new name and creates the bookmark, dismissing the dialog only when creation
     * succeeds; on every rejection the dialog stays open.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            Boolean bUsedName = false;
            EditText input = (EditText)dialog.findViewById(R.id.txtName);
            // Surrounding spaces are removed, so "  verbs " is stored as "verbs". A name that is
            // empty after trimming makes the click do nothing.
            String sBookmarkName = input.getEditableText().toString().trim();
            if(sBookmarkName.length() > 0) {
                if (sBookmarkName.indexOf("/") >= 0)
                {
                    Toast.makeText(saveActivity, BookmarkSettingView.this.getResources().getString(R.string.cantcreatebookmark), Toast.LENGTH_LONG).show();
                    return;
                }

                for (int i = 0; i < arrayBookmark.size(); i++) {
                    BookmarkData bookmarkData = arrayBookmark.get(i);
                    // compareTo is case-sensitive, so "Verbs" and "verbs" count as different
                    // names.
                    if (bookmarkData.get_sName().compareTo(sBookmarkName) == 0) {
                        bUsedName = true;
                        break;
                    }
                }

                if (bUsedName) {
                    Toast.makeText(saveActivity, BookmarkSettingView.this.getResources().getString(R.string.bookmarknameused), Toast.LENGTH_LONG).show();
                }
                else {
                    // Add bookmark
                    UserDataAccess myDataAccess = new UserDataAccess(saveActivity);
                    int iResult = myDataAccess.addBookmark(sBookmarkName);
                    // A result of 0 means success. The new bookmark then becomes current, the list
                    // is reread and rebuilt in normal mode, and it scrolls to the new entry.
                    if (iResult == 0) {
                        //After adding a new bookmark, switch to this bookmark automatically
                        XYWordUtilities.setCurBookmarkName(saveActivity, sBookmarkName);

                        myDataAccess.readBookmarks(arrayBookmark);
                        setListContent(false);
                        dialog.dismiss();
                        scrollToCurSelectedBookmark();
                    } else {
                        Toast.makeText(saveActivity, BookmarkSettingView.this.getResources().getString(R.string.cantcreatebookmark), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private View.OnClickListener clickDelete = new View.OnClickListener() {
        public void onClick(View v) {
            // Toggles delete mode, swaps the Delete button's image and enables or disables Add,
            // then rebuilds the list in the new mode.
            if(bDeleteMode)
            {
                bDeleteMode = false;
                btnAdd.setEnabled(true);
                btnDelete.setBackground(getResources().getDrawable ( R.drawable.delete ));
            }
            else {
                bDeleteMode = true;
                btnAdd.setEnabled(false);
                btnDelete.setBackground(getResources().getDrawable ( R.drawable.exit_delete ));
            }
            setListContent(bDeleteMode);
        }
    };

    private void findViews(View v) {

        btnBack = (Button) v.findViewById(R.id.btnBack);
        btnAdd = (Button) v.findViewById(R.id.btnAdd);
        btnDelete = (Button) v.findViewById(R.id.btnDelete);
        listView = (ListView) v.findViewById(R.id.mylist);
        labelTitle = (TextView) v.findViewById(R.id.labelTitle);
    }

    private void setViewListeners() {

        btnBack.setOnClickListener(clickBack);
        btnAdd.setOnClickListener(clickAdd);
        btnDelete.setOnClickListener(clickDelete);
        listView.setOnItemClickListener(clickListItem);
    }

    /**
     * The parameter shadows the field. Each call replaces the adapter with a new one built over
     * the same arrayBookmark.
     */
    private void setListContent(Boolean bDeleteMode) {

        int iResId = R.layout.bookmark_list_item;
        listItemAdapter = new BookmarkSettingListAdapter(saveActivity, arrayBookmark,
                iResId,
                new int[]{R.id.itemName, R.id.itemBtnDelete}, bDeleteMode);

        listItemAdapter.m_iResId = iResId;

        listView.setAdapter(listItemAdapter);

    }
    /**
     * Highlights the tapped row and makes that bookmark current by name; the change is reported to
     * the caller only in onStop.
     */
    private AdapterView.OnItemClickListener clickListItem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            setLessonListSelection(position);

            BookmarkData bookmarkData = arrayBookmark.get(position);
            XYWordUtilities.setCurBookmarkName(BookmarkSettingView.this.saveActivity, bookmarkData.get_sName());
        }
    };

    private Runnable delayedScrollToItem = new Runnable() {
        @Override
        public void run() {
            if(m_iCurSelectedRow >= 0)
                listView.setSelection(m_iCurSelectedRow);
        }
    };

    private Runnable delayedSelectLesson = new Runnable() {
        @Override
        public void run() {
            if(m_iCurSelectedRow >= 0)
                listItemAdapter.setSelectedPosition(m_iCurSelectedRow);
        }
    };
    /**
     * Picks one of three paths. If the list is not laid out yet (last visible is below first
     * visible), it scrolls after 800ms and highlights after 1000ms. If the row is off screen (for
     * example row 12 while rows 0–7 show), it scrolls now and highlights after 200ms. If the row
     * is visible, it highlights at once.
     */
    private void setLessonListSelection(int iSelectedIndex) {
        int iFirstVisiblePostion;
        int iLastVisiblePosition;

        iFirstVisiblePostion = listView.getFirstVisiblePosition();
        iLastVisiblePosition = listView.getLastVisiblePosition();

        m_iCurSelectedRow = iSelectedIndex;
        if(iLastVisiblePosition < iFirstVisiblePostion) {
            // List is not laid out yet: scroll and select after a delay
            Handler scrollHandler= new Handler();
            scrollHandler.postDelayed(delayedScrollToItem, 800L);
            Handler selectHandler= new Handler();
            selectHandler.postDelayed(delayedSelectLesson, 1000L);

        }
        else if (iSelectedIndex < iFirstVisiblePostion || iSelectedIndex >iLastVisiblePosition) {
            listView.setSelection(iSelectedIndex);
            Handler selectHandler= new Handler();
            selectHandler.postDelayed(delayedSelectLesson, 200L);
        }
        else {
            listItemAdapter.setSelectedPosition(iSelectedIndex);
        }
    }

    /**
     * Gets the current bookmark from XYWordUtilities and finds the first array entry with the same
     * name; if none matches, nothing is scrolled or highlighted.
     */
    private void scrollToCurSelectedBookmark()
    {
        int iSelectedIndex = -1;
        BookmarkData bookmarkData = new BookmarkData();
        XYWordUtilities.getCurBookmarkTableName(saveActivity, bookmarkData);
        for (int i=0; i<arrayBookmark.size();i++)
        {
            BookmarkData bookmarkData2 = arrayBookmark.get(i);
            if(bookmarkData2.get_sName().compareTo(bookmarkData.get_sName())==0)
            {
                iSelectedIndex = i;
                break;
            }
        }
        if(iSelectedIndex >=0)
            setLessonListSelection(iSelectedIndex);
    }
}
