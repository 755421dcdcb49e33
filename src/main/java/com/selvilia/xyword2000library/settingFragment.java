/*
 * Shows the settings screen and saves each change right away to the "AppPrefsFile" shared
 * preferences, also copying it into static fields of XYWordUtilities that the rest of the app
 * reads. onAttach must run before onCreateView because view setup uses the stored host activity.
 * onCreateView inflates and sizes the layout, wires listeners through findViews and setListeners,
 * and shows or hides rows based on XYWordUtilities flags. The segmented controls are preset by
 * Runnables posted 300 ms later, and m_bInitialized is only set at 600 ms, so their change
 * listeners skip those presets. Purchase and restore taps go to the host activity as
 * DataPassListener calls, and the host can call passData back to hide the purchase rows.
 */
package com.selvilia.xyword2000library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * This fragment shows the app settings and stores each change in the shared preferences.
 */
public class settingFragment extends Fragment implements View.OnClickListener, DataPassListener

{
    /**
     * Buttons are looked up on each onCreateView: Done, Cancel and the reminder button in
     * onCreateView itself, the rest in findViews, where a button missing from the layout stays
     * null.
     */
    Button btnDone, btnCancel, btnSetReminder, btnClearTemporaryFile, btnPurchase, btnRestorePurchase, btnPurchaseAddValue, btnRestorePurchaseAddValue, btnUserDataManage;
    SegmentedRadioGroup segmentPlaySpeed, segmentFontSize, segmentAnswerFlashTime, segmentLessonIndexStyle;
    Spinner spinnerWordSentReadingTimes, spinnerUnitReadingTimes, spinnerReadAllTimeDelay;
    SwitchCompat switchAutoPlayNext, switchAutoRecyclePlay, switchBackgroundPlay, switchShowCombinedWordData;
    /**
     * Several of these rows may not exist in the inflated layout and then stay null, which is why
     * the user-data, add-value and lesson-index-style code below tests for null before use.
     */
    RelativeLayout layoutPlaySpeed, layoutRestorePurchase, layoutPurchase, layoutShowCombinedWordData, layoutPurchaseAddValue, layoutRestorePurchaseAddValue, layoutUserDataManage, layoutLessonIndexStyle;
    /**
     * Gate for the segmented-control listeners: false from the start of onCreateView until
     * delayedSetInitializedFlag runs 600 ms later. The programmatic presets at 300 ms are
     * therefore not written back, and a user tap inside that window is not saved either.
     */
    private boolean m_bInitialized;
    /**
     * Tab index read from the "LastFuncIndex" preference in onCreateView; Done, Cancel and Back
     * all switch to it.
     */
    private int m_iLastFuncIndex = 0;
    /**
     * Width of the background column in dp, not pixels: the screen width in dp, capped at 400. It
     * is the base for the fallback width of each group background.
     */
    private int m_iMainLayoutWidth = 0;
    /**
     * Host activity captured in onAttach and used for the window, resources, dialogs and
     * DataPassListener casts, so it is null until the fragment is attached.
     */
    Activity saveActivity = null;

    /**
     * Only calls the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Builds the screen in one pass: Back-key handling, status bar colour, width cap, group
     * backgrounds, view lookup and listeners, spinner contents, initial control states, row
     * visibility, then the delayed presets. Listeners are attached before the switches and
     * spinners get their values, so those initial setChecked and setSelection calls can reach the
     * listeners and save the current values again.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings, container, false);

        // The root view must be focusable and hold focus to receive key events; otherwise the
        // OnKeyListener below never sees the Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = true;
                // The test ignores the key action, so a single press runs this branch for both the
                // down and the up event.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on this manager's
                    // back stack, not only this fragment's. The saved tab is then selected, and
                    // returning true keeps the activity from handling Back itself.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    switchTabInActivity(m_iLastFuncIndex);
                } else {
                    handled = false;
                }
                return handled;
            }
        });

        // The status bar colour can only be set from API 21, and the system-bar-background flag is
        // needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            saveActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            saveActivity.getWindow().setStatusBarColor(ContextCompat.getColor(saveActivity, R.color.top_bar_background));
        }

        m_bInitialized = false;
        OtekLib mylib = new OtekLib(saveActivity);
        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        float density = saveActivity.getResources().getDisplayMetrics().density;
        m_iMainLayoutWidth = screenSize.x;

        LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();

        // On screens wider than 400 dp the column is fixed at 400 dp; for example, a 600 dp tablet
        // gets a 400 dp column. m_iMainLayoutWidth is set to match so the backgrounds below are
        // sized for it, while narrower screens keep their full width.
        if (screenSize.x > 400) {
            backgroundParams.width = OtekLib.convDpToPx(saveActivity, 400);
            m_iMainLayoutWidth = 400;
        }
        layoutBackground.setLayoutParams(backgroundParams);

        // The dimension comes back in pixels; dividing by density gives dp, so it can be
        // subtracted from the dp column width below.
        int iPadding = (int) (saveActivity.getResources().getDimensionPixelSize(R.dimen.setting_mainlayout_horizontal_padding) / density);
        // set the backgrounds of the setting groups
        Drawable tailoredDrawable;

        // Each group background comes from OtekLib.getTailoredDrawable sized in dp. A fixed layout
        // width is converted from pixels, while MATCH_PARENT and WRAP_CONTENT are negative and
        // fall back to the column width minus padding on both sides. For example, a 360 dp screen
        // with 16 dp padding gives 360 − 2 × 16 = 328 dp. The height is divided by density with no
        // fallback.
        RelativeLayout layoutView = (RelativeLayout) view.findViewById(R.id.layoutPlaySpeed);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
        int iLayoutWidth = (int) (params.width / density);
        if (iLayoutWidth <= 0) iLayoutWidth = m_iMainLayoutWidth - iPadding * 2;
        tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
        layoutView.setBackground(tailoredDrawable);

        // iLayoutWidth is recomputed here from this row and then reused unchanged for every later
        // group; only the heights are read from each group's own layout params.
        layoutView = (RelativeLayout) view.findViewById(R.id.layoutAnswerFlashTime);
        params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
        iLayoutWidth = (int) (params.width / density);
        if (iLayoutWidth <= 0) iLayoutWidth = m_iMainLayoutWidth - iPadding * 2;
        tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
        layoutView.setBackground(tailoredDrawable);

        // The drawable built for this row's height is also set on the next four rows, so all five
        // share one Drawable instance and this row's height.
        layoutView = (RelativeLayout) view.findViewById(R.id.layoutAutoPlayNext);
        params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
        tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
        layoutView.setBackground(tailoredDrawable);

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutAutoRecyclePlay);
        layoutView.setBackground(tailoredDrawable);

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutWordSentReadingTimes);
        layoutView.setBackground(tailoredDrawable);

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutUnitReadingTimes);
        layoutView.setBackground(tailoredDrawable);

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutReadAllTimeDelay);
        layoutView.setBackground(tailoredDrawable);

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutBackgroundPlay);
        params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
        tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
        layoutView.setBackground(tailoredDrawable);

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutFontSize);
        params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
        tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
        layoutView.setBackground(tailoredDrawable);

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutReminderSetting);
        params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
        tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
        layoutView.setBackground(tailoredDrawable);

        // Kept in a local variable because its visibility may be changed further down.
        RelativeLayout layoutClearTemporaryFile = (RelativeLayout) view.findViewById(R.id.layoutClearTemporaryFile);
        params = new RelativeLayout.LayoutParams(layoutClearTemporaryFile.getLayoutParams());
        tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
        layoutClearTemporaryFile.setBackground(tailoredDrawable);

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutPurchase);
        params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
        tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
        layoutView.setBackground(tailoredDrawable);

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutRestorePurchase);
        params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
        tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
        layoutView.setBackground(tailoredDrawable);

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutShowCombinedWordData);
        params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
        tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
        layoutView.setBackground(tailoredDrawable);

        // These four rows may be missing from the layout, so each is styled only when found.
        layoutView = (RelativeLayout) view.findViewById(R.id.layoutLessonIndexStyle);
        if (layoutView != null) {
            params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
            tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
            layoutView.setBackground(tailoredDrawable);
        }

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutUserDataManage);
        if (layoutView != null) {
            params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
            tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
            layoutView.setBackground(tailoredDrawable);
        }

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutPurchaseAddValue);
        if (layoutView != null) {
            params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
            tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
            layoutView.setBackground(tailoredDrawable);
        }

        layoutView = (RelativeLayout) view.findViewById(R.id.layoutRestorePurchaseAddValue);
        if (layoutView != null) {
            params = new RelativeLayout.LayoutParams(layoutView.getLayoutParams());
            tailoredDrawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth, (int) (params.height / density), 2);
            layoutView.setBackground(tailoredDrawable);
        }

        // Done, Cancel and the reminder button go through this fragment's onClick, which
        // dispatches by view id; the other controls get their own listener objects in
        // setListeners.
        btnDone = (Button) view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        btnSetReminder = (Button) view.findViewById(R.id.btnSetReminder);
        btnSetReminder.setOnClickListener(this);

        // findViews must run before setListeners, which dereferences the fields it fills.
        findViews(view);
        setListeners();

        // Both reading-count spinners list "1" to "10", and position p stands for count p + 1; for
        // example, position 2 means 3 readings.
        ArrayList<String> arrayNumber = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            arrayNumber.add(String.valueOf(i));
        }

        //WordSentReadingTimes
        ArrayAdapter<String> adapterWordSentReadingTimes = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, arrayNumber);
        spinnerWordSentReadingTimes.setAdapter(adapterWordSentReadingTimes);

        //UnitReadingTimes
        ArrayAdapter<String> adapterUnitReadingTimes = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, arrayNumber);
        spinnerUnitReadingTimes.setAdapter(adapterUnitReadingTimes);

        // Delay spinner entries are seconds: position 0 is "0.5" and position n is "n".
        // changeReadAllTimeDelay turns them into 500 ms and n × 1000 ms.
        ArrayList<String> arrayTimeDelay = new ArrayList<String>();
        arrayTimeDelay.add("0.5");
        for (int i = 1; i <= 10; i++) {
            arrayTimeDelay.add(String.valueOf(i));
        }

        ArrayAdapter<String> adapteReadAllTimeDelay = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, arrayTimeDelay);
        spinnerReadAllTimeDelay.setAdapter(adapteReadAllTimeDelay);

        // The switches already have listeners attached, so when a stored flag differs from a
        // switch's current state, this call runs the listener and saves the same flag back.
        switchAutoPlayNext.setChecked(XYWordUtilities.m_bAutoPlayNext);
        switchAutoRecyclePlay.setChecked(XYWordUtilities.m_bAutoRecyclePlay);
        switchBackgroundPlay.setChecked(XYWordUtilities.m_bBackgroundPlay);
        switchShowCombinedWordData.setChecked(XYWordUtilities.m_bShowCombinedWordData);

        // Mode 0 is Context.MODE_PRIVATE; every read and write in this fragment uses this same
        // "AppPrefsFile" file.
        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
        m_iLastFuncIndex = settings.getInt("LastFuncIndex", 0);

        // In the full version the purchase rows are hidden. The add-value rows appear only when a
        // release version exists (above 0) and the installed add-value version is lower, so 1 < 2
        // shows them and 2 < 2 does not. Without the full version and without in-app purchase, the
        // purchase button gets the BuyFullVersionTitleKey text and restore is hidden.
        if (XYWordUtilities.m_bIsFullVersion) {
            layoutPurchase.setVisibility(View.GONE);
            layoutRestorePurchase.setVisibility(View.GONE);
            if (XYWordUtilities.m_iAddValueReleaseVersion > 0 && XYWordUtilities.m_iAddValueVersion < XYWordUtilities.m_iAddValueReleaseVersion && layoutPurchaseAddValue != null) {
                layoutPurchaseAddValue.setVisibility(View.VISIBLE);
                layoutRestorePurchaseAddValue.setVisibility(View.VISIBLE);
            }
        } else {
            if (!XYWordUtilities.m_bSupportInAppPurchase) {
                btnPurchase.setText(getString(R.string.BuyFullVersionTitleKey));
                layoutRestorePurchase.setVisibility(View.GONE);
            }
        }

        if (!XYWordUtilities.m_bSupportClearTempFile) {
            layoutClearTemporaryFile.setVisibility(View.GONE);
        }

        if (!XYWordUtilities.m_bShowCombinedWordDataSwitch) {
            layoutShowCombinedWordData.setVisibility(View.GONE);
        }

        // Play speed is hidden unless audio rate change is supported and the device runs API 24
        // (N) or later; changePlaySpeed also checks this visibility before saving.
        if (!XYWordUtilities.m_bSupportSetAudioRate || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            layoutPlaySpeed.setVisibility(View.GONE);
        }

        // User data management is hidden whenever no add-value release version is set (0 or less).
        if (XYWordUtilities.m_iAddValueReleaseVersion <= 0 && layoutUserDataManage != null) {
            layoutUserDataManage.setVisibility(View.GONE);
        }

        // The lesson index style row is only made visible, never hidden here, when the feature is
        // supported and an add-value version is installed.
        if (XYWordUtilities.m_bSupportChangeLessonIndexStyle && XYWordUtilities.m_iAddValueVersion > 0) {
            layoutLessonIndexStyle.setVisibility(View.VISIBLE);
        }

        ((Spinner) view.findViewById(R.id.spinnerWordSentReadingTimes)).setSelection(XYWordUtilities.m_iWordSentReadingTimes - 1);
        ((Spinner) view.findViewById(R.id.spinnerUnitReadingTimes)).setSelection(XYWordUtilities.m_iUnitReadingTimes - 1);
        // Milliseconds are turned back into a position by integer division: 500 / 1000 = 0 selects
        // "0.5", and 3000 / 1000 = 3 selects "3".
        spinnerReadAllTimeDelay.setSelection((int) (XYWordUtilities.m_readAllTimeDelay / 1000));

        // The segmented controls are preset 300 ms after creation rather than at once. Each preset
        // fires the group's change listener, which ignores it because m_bInitialized is still
        // false.
        final Handler handlerPlaySpeed = new Handler();
        handlerPlaySpeed.postDelayed(delayedSetPlaySpeedSelection, 300);

        final Handler handlerAnswerFlashTime = new Handler();
        handlerAnswerFlashTime.postDelayed(delayedSetAnswerFlashTime, 300);

        final Handler handlerFontSize = new Handler();
        handlerFontSize.postDelayed(delayedSetFontSize, 300);

        if (XYWordUtilities.m_bSupportChangeLessonIndexStyle) {
            final Handler handlerLessonIndexStyle = new Handler();
            handlerLessonIndexStyle.postDelayed(delayedSetLessonIndexStyle, 300);
        }

        // 600 ms is later than every 300 ms preset on the same Handler thread, so the flag is
        // raised only after they have run. Raising it earlier would let the presets write back to
        // preferences.
        final Handler handlerInitialized = new Handler();
        handlerInitialized.postDelayed(delayedSetInitializedFlag, 600);

        return view;
    }

    /**
     * Fills the fields from the inflated view; an id missing from the layout leaves its field
     * null. setListeners tolerates that only for the user-data button, the add-value button pair
     * and the lesson-index-style group.
     */
    protected void findViews(View view) {
        btnClearTemporaryFile = (Button) view.findViewById(R.id.btnClearTemporaryFile);
        btnPurchase = (Button) view.findViewById(R.id.btnPurchase);
        btnRestorePurchase = (Button) view.findViewById(R.id.btnRestorePurchase);
        btnUserDataManage = (Button) view.findViewById(R.id.btnUserDataManage);
        btnPurchaseAddValue = (Button) view.findViewById(R.id.btnPurchaseAddValue);
        btnRestorePurchaseAddValue = (Button) view.findViewById(R.id.btnRestorePurchaseAddValue);
        spinnerWordSentReadingTimes = (Spinner) view.findViewById(R.id.spinnerWordSentReadingTimes);
        spinnerUnitReadingTimes = (Spinner) view.findViewById(R.id.spinnerUnitReadingTimes);
        spinnerReadAllTimeDelay = (Spinner) view.findViewById(R.id.spinnerReadAllTimeDelay);
        segmentPlaySpeed = (SegmentedRadioGroup) view.findViewById(R.id.segmentPlaySpeed);
        segmentFontSize = (SegmentedRadioGroup) view.findViewById(R.id.segmentFontSize);
        segmentAnswerFlashTime = (SegmentedRadioGroup) view.findViewById(R.id.segmentAnswerFlashTime);
        segmentLessonIndexStyle = (SegmentedRadioGroup) view.findViewById(R.id.segmentLessonIndexStyle);
        switchAutoPlayNext = (SwitchCompat) view.findViewById(R.id.switchAutoPlayNext);
        switchAutoRecyclePlay = (SwitchCompat) view.findViewById(R.id.switchAutoRecyclePlay);
        switchBackgroundPlay = (SwitchCompat) view.findViewById(R.id.switchBackgroundPlay);
        switchShowCombinedWordData = (SwitchCompat) view.findViewById(R.id.switchShowCombinedWordData);
        layoutPlaySpeed = (RelativeLayout) view.findViewById(R.id.layoutPlaySpeed);
        layoutPurchase = (RelativeLayout) view.findViewById(R.id.layoutPurchase);
        layoutRestorePurchase = (RelativeLayout) view.findViewById(R.id.layoutRestorePurchase);
        layoutShowCombinedWordData = (RelativeLayout) view.findViewById(R.id.layoutShowCombinedWordData);
        layoutUserDataManage = (RelativeLayout) view.findViewById(R.id.layoutUserDataManage);
        layoutPurchaseAddValue = (RelativeLayout) view.findViewById(R.id.layoutPurchaseAddValue);
        layoutRestorePurchaseAddValue = (RelativeLayout) view.findViewById(R.id.layoutRestorePurchaseAddValue);
        layoutLessonIndexStyle = (RelativeLayout) view.findViewById(R.id.layoutLessonIndexStyle);
    }

    /**
     * Every listener saves as soon as its control changes; there is no separate save step on Done.
     */
    private void setListeners() {
        btnClearTemporaryFile.setOnClickListener(clickClearTemporaryFile);

        if (btnUserDataManage != null) {
            btnUserDataManage.setOnClickListener(clickUserDataManage);
        }
        if (btnPurchaseAddValue != null) {
            // The restore button is expected to exist whenever the add-value purchase button does,
            // since only the latter is tested.
            btnPurchaseAddValue.setOnClickListener(clickPurchaseAddValue);
            btnRestorePurchaseAddValue.setOnClickListener(clickRestorePurchaseAddValue);
        }
        btnPurchase.setOnClickListener(clickPurchase);
        btnRestorePurchase.setOnClickListener(clickRestorePurchase);
        switchShowCombinedWordData.setOnCheckedChangeListener(changeShowCombinedWordData);
        switchAutoPlayNext.setOnCheckedChangeListener(changeAutoPlayNext);
        switchBackgroundPlay.setOnCheckedChangeListener(changeBackgroundPlay);
        switchAutoRecyclePlay.setOnCheckedChangeListener(changeAutoRecyclePlay);

        spinnerWordSentReadingTimes.setOnItemSelectedListener(changeWordSentReadingTimes);
        spinnerUnitReadingTimes.setOnItemSelectedListener(changeUnitReadingTimes);
        spinnerReadAllTimeDelay.setOnItemSelectedListener(changeReadAllTimeDelay);

        segmentPlaySpeed.setOnCheckedChangeListener(changePlaySpeed);
        segmentFontSize.setOnCheckedChangeListener(changeFontSize);
        segmentAnswerFlashTime.setOnCheckedChangeListener(changeAnswerFlashTime);
        if (segmentLessonIndexStyle != null) {
            segmentLessonIndexStyle.setOnCheckedChangeListener(changeLessonIndexStyle);
        }
    }



    /**
     * Runs before onCreateView, so saveActivity is set by the time the view is built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        saveActivity = activity;
    }

    /**
     * Runs once, 600 ms after onCreateView posts it, and opens the segmented listeners for saving.
     */
    private Runnable delayedSetInitializedFlag = new Runnable() {
        @Override
        public void run() {
            m_bInitialized = true;
        }
    };

    /**
     * Posted 300 ms after onCreateView, while m_bInitialized is still false.
     */
    private Runnable delayedSetPlaySpeedSelection = new Runnable() {
        @Override
        public void run() {
            setPlaySpeedSelection();

        }
    };
    /**
     * A stored flash time of 0 selects Normal and any other value selects Short, which matches
     * changeAnswerFlashTime saving Short as 1 and everything else as 0.
     */
    private Runnable delayedSetAnswerFlashTime = new Runnable() {
        @Override
        public void run() {
            if (XYWordUtilities.m_iAnswerFlashTime == 0) {
                segmentAnswerFlashTime.check(R.id.btnNormal);
            } else {
                segmentAnswerFlashTime.check(R.id.btnShort);
            }
        }
    };

    /**
     * Stored values 2 and 1 select the two larger sizes; any other value, including 0, selects
     * normal.
     */
    private Runnable delayedSetFontSize = new Runnable() {
        @Override
        public void run() {
            if (XYWordUtilities.m_iFontSize == 2) {
                segmentFontSize.check(R.id.fontBiggest);
            } else if (XYWordUtilities.m_iFontSize == 1) {
                segmentFontSize.check(R.id.fontBigger);
            } else {
                segmentFontSize.check(R.id.fontNormal);
            }
        }
    };

    /**
     * Only posted when lesson index style changes are supported; 1 selects pretty and anything
     * else selects simple.
     */
    private Runnable delayedSetLessonIndexStyle = new Runnable() {
        @Override
        public void run() {
            if (XYWordUtilities.m_iLessonIndexStyle == 1) {
                segmentLessonIndexStyle.check(R.id.btnPretty);
            } else {
                segmentLessonIndexStyle.check(R.id.btnSimple);
            }
        }
    };

    /**
     * The stored speed is used as the child index in the segmented group: 4, 3, 2 and 0 pick the
     * child at that index, and any other value, including 1, picks child 1. This matches
     * changePlaySpeed only if the children are ordered btn120 at 0, btn085 at 2, btn07 at 3 and
     * btn05 at 4.
     */
    private void setPlaySpeedSelection() {

        if (XYWordUtilities.m_iReadSpeed == 4) {
            ((RadioButton) segmentPlaySpeed.getChildAt(4)).setChecked(true);
        } else if (XYWordUtilities.m_iReadSpeed == 3) {
            ((RadioButton) segmentPlaySpeed.getChildAt(3)).setChecked(true);
        } else if (XYWordUtilities.m_iReadSpeed == 2) {
            ((RadioButton) segmentPlaySpeed.getChildAt(2)).setChecked(true);
        } else if (XYWordUtilities.m_iReadSpeed == 0) {
            ((RadioButton) segmentPlaySpeed.getChildAt(0)).setChecked(true);
        } else {
            ((RadioButton) segmentPlaySpeed.getChildAt(1)).setChecked(true);
        }
    }

    /**
     * Only receives Done, Cancel and the reminder button; other views have their own listeners.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.btnDone) {
            clickDone();
        } else if (viewId == R.id.btnCancel) {
            clickCancel();
        } else if (viewId == R.id.btnSetReminder) {
            clickSetReminder();
        }

    }

    /**
     * setCancelable(false) means Back or an outside tap cannot close it; only OK or Cancel
     * dismisses it.
     */
    private void showMessageOKCancel(String message, android.content.DialogInterface.OnClickListener okListener, android.content.DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.OkKey, okListener)
                .setNegativeButton(R.string.CancelKey, cancelListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Opens the reminder as a dialog fragment tagged "dialog", passing the course name as "title"
     * and the study reminder text as "description".
     */
    private void doClickSetReminder() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Create and show the dialog.
        SetReminderView newFragment = SetReminderView.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.CourseNameKey));
        bundle.putString("description", getResources().getString(R.string.RemindToStudyKey));
        newFragment.setArguments(bundle);

        newFragment.show(ft, "dialog");
    }


    /**
     * Only READ_CALENDAR is checked, but both calendar permissions are requested together with
     * request code 444. When the permission is missing, this method returns without opening the
     * reminder, which opens only if the permission is already granted.
     */
    private void clickSetReminder() {

        final String[] ss = {"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
        int hasPermission = ContextCompat.checkSelfPermission(saveActivity, Manifest.permission.READ_CALENDAR);

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again, so both cases show the explanation
            // dialog first. Its OK button requests the permissions and its Cancel does nothing.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity, android.Manifest.permission.READ_CALENDAR)) {
                showMessageOKCancel(getString(R.string.NeedWriteCalendarPermissionKey),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(saveActivity, ss,
                                        444);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(saveActivity, ss, 444);
            }
            return;
        } else {
            doClickSetReminder();
        }
    }

    /**
     * Does the same as Done, because each control already saved its value when it changed; nothing
     * is undone here.
     */
    private void clickCancel(
    ) {
        switchTabInActivity(m_iLastFuncIndex);
    }

    private void clickDone(
    ) {
        switchTabInActivity(m_iLastFuncIndex);
    }

    /**
     * Delegates to the static XYWordUtilities.switchTab, so it does not depend on this fragment's
     * state.
     */
    public void switchTabInActivity(int indexTabToSwitchTo) {
        XYWordUtilities.switchTab(indexTabToSwitchTo);
    }

    /**
     * Maps the checked button to a speed code (btn05 → 4, btn07 → 3, btn085 → 2, btn120 → 0, any
     * other → 1), saves it as "PlaySoundSpeed" and mirrors it in m_iReadSpeed. It is skipped
     * before initialization and while the row is hidden.
     */
    private RadioGroup.OnCheckedChangeListener changePlaySpeed = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (m_bInitialized && layoutPlaySpeed.getVisibility() == View.VISIBLE) {
                int iPlaySpeed = 0;
                int iSelectedId = checkedId;
                if (iSelectedId == R.id.btn05) {
                    iPlaySpeed = 4;
                } else if (iSelectedId == R.id.btn07) {
                    iPlaySpeed = 3;
                } else if (iSelectedId == R.id.btn085) {
                    iPlaySpeed = 2;
                } else if (iSelectedId == R.id.btn120) {
                    iPlaySpeed = 0;
                } else {
                    iPlaySpeed = 1;
                }
                SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                SharedPreferences.Editor editor = settings.edit();

                editor.putInt("PlaySoundSpeed", iPlaySpeed);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the static field and later preference reads agree right away.
                editor.apply();
                XYWordUtilities.m_iReadSpeed = iPlaySpeed;
            }
        }
    };

    /**
     * Short is saved as 1 and any other choice as 0, under "AnswerFlashTime", once initialization
     * is done.
     */
    private RadioGroup.OnCheckedChangeListener changeAnswerFlashTime = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (m_bInitialized) {
                int iAnswerFlashTime = 0;
                int iSelectedId = checkedId;
                if (iSelectedId == R.id.btnShort) {
                    iAnswerFlashTime = 1;
                } else {
                    iAnswerFlashTime = 0;
                }
                SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                SharedPreferences.Editor editor = settings.edit();

                editor.putInt("AnswerFlashTime", iAnswerFlashTime);
                editor.apply();
                XYWordUtilities.m_iAnswerFlashTime = iAnswerFlashTime;
            }
        }
    };

    /**
     * Saves "FontSize" as 2 for biggest, 1 for bigger and 0 otherwise, and updates m_iFontSize.
     */
    private RadioGroup.OnCheckedChangeListener changeFontSize = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (m_bInitialized) {
                int iFontSize = 0;
                int iSelectedId = checkedId;
                if (iSelectedId == R.id.fontBiggest) {
                    iFontSize = 2;
                } else if (iSelectedId == R.id.fontBigger) {
                    iFontSize = 1;
                } else {
                    iFontSize = 0;
                }
                SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                SharedPreferences.Editor editor = settings.edit();

                editor.putInt("FontSize", iFontSize);
                editor.apply();
                XYWordUtilities.m_iFontSize = iFontSize;
            }
        }
    };


    /**
     * Saves "LessonIndexStyle" as 1 for pretty and 0 otherwise, and updates m_iLessonIndexStyle.
     */
    private RadioGroup.OnCheckedChangeListener changeLessonIndexStyle = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (m_bInitialized) {
                int iLessonIndexStyle = 0;
                int iSelectedId = checkedId;
                if (iSelectedId == R.id.btnPretty) {
                    iLessonIndexStyle = 1;
                } else {
                    iLessonIndexStyle = 0;
                }
                SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
                SharedPreferences.Editor editor = settings.edit();

                editor.putInt("LessonIndexStyle", iLessonIndexStyle);
                editor.apply();

                XYWordUtilities.m_iLessonIndexStyle = iLessonIndexStyle;
            }
        }
    };


    /**
     * Deletes each regular file directly inside "<external data dir>/images". Subdirectories and
     * their contents are left alone, a missing directory makes listFiles return null so nothing is
     * deleted, and failed deletions are not reported. The toast is shown in every case.
     */
    private View.OnClickListener clickClearTemporaryFile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sImageFileDir = FileLib.getExternalDataFileDir(saveActivity);

            sImageFileDir = sImageFileDir + "/images";
            File directory = new File(sImageFileDir);
            File[] flist = directory.listFiles();
            if (flist != null) {
                for (File file : flist) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
            Toast t = Toast.makeText(saveActivity, R.string.ClearTemporaryFileDoneKey, Toast.LENGTH_SHORT);
            t.show();
        }
    };

    /**
     * With in-app purchase, the request goes to the host activity as action "BUY_PRO_VERSION".
     * Otherwise OtekLib.purchaseFullVersion receives the full version's package name. The cast
     * throws ClassCastException if the host does not implement DataPassListener.
     */
    private View.OnClickListener clickPurchase = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (XYWordUtilities.m_bSupportInAppPurchase) {
                ((DataPassListener) saveActivity).passData("SettingFragment", "", "BUY_PRO_VERSION", "1", null);
            } else { //buy proversion as an application
                OtekLib myLib = new OtekLib(saveActivity);
                myLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sFullVersionPackageName);
            }
        }
    };

    /**
     * Sends "RESTORE_PURCHASE" to the host activity; this needs the same DataPassListener host as
     * the purchase button.
     */
    private View.OnClickListener clickRestorePurchase = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((DataPassListener) saveActivity).passData("SettingFragment", "", "RESTORE_PURCHASE", "0", null);
        }
    };

    /**
     * Sends "BUY_ADD_VALUE" to the host activity; the listener is only attached when the button
     * exists in the layout.
     */
    private View.OnClickListener clickPurchaseAddValue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((DataPassListener) saveActivity).passData("SettingFragment", "", "BUY_ADD_VALUE", "1", null);
        }
    };

    /**
     * Sends "RESTORE_ADD_VALUE" to the host activity through the same DataPassListener cast.
     */
    private View.OnClickListener clickRestorePurchaseAddValue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((DataPassListener) saveActivity).passData("SettingFragment", "", "RESTORE_ADD_VALUE", "0", null);
        }
    };

    /**
     * Opens the user data dialog tagged "dialog" with the same "title" and "description" arguments
     * as the reminder dialog.
     */
    private View.OnClickListener clickUserDataManage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Create and show the dialog.
            UserDataManageDialog newFragment = UserDataManageDialog.newInstance();

            Bundle bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.CourseNameKey));
            bundle.putString("description", getResources().getString(R.string.RemindToStudyKey));
            newFragment.setArguments(bundle);

            newFragment.show(ft, "dialog");
        }
    };

    /**
     * Unlike the segmented controls, the switch listeners do not check m_bInitialized, so the
     * setChecked calls in onCreateView can also save through them.
     */
    private CompoundButton.OnCheckedChangeListener changeShowCombinedWordData = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("ShowCombinedWordData", isChecked);
            editor.apply();
            XYWordUtilities.m_bShowCombinedWordData = isChecked;

        }
    };

    /**
     * Saves "AutoPlayNext" and mirrors it in m_bAutoPlayNext on every check change.
     */
    private CompoundButton.OnCheckedChangeListener changeAutoPlayNext = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("AutoPlayNext", isChecked);
            editor.apply();
            XYWordUtilities.m_bAutoPlayNext = isChecked;

        }
    };
    /**
     * Saves "BackgroundPlay" and mirrors it in m_bBackgroundPlay on every check change.
     */
    private CompoundButton.OnCheckedChangeListener changeBackgroundPlay = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("BackgroundPlay", isChecked);
            editor.apply();
            XYWordUtilities.m_bBackgroundPlay = isChecked;
        }
    };

    /**
     * Saves "AutoRecyclePlay" and mirrors it in m_bAutoRecyclePlay on every check change.
     */
    private CompoundButton.OnCheckedChangeListener changeAutoRecyclePlay = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("AutoRecyclePlay", isChecked);
            editor.apply();
            XYWordUtilities.m_bAutoRecyclePlay = isChecked;


        }
    };
    /**
     * No m_bInitialized check, so the selection set in onCreateView can also pass through here and
     * save the same count again.
     */
    private AdapterView.OnItemSelectedListener changeWordSentReadingTimes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions 0 to 9 map to counts 1 to 10; for example, position 4 saves 5.
            int iWordSentReadingTimes = position + 1;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putInt("WordSentReadingTimes", iWordSentReadingTimes);
            editor.apply();
            XYWordUtilities.m_iWordSentReadingTimes = iWordSentReadingTimes;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private AdapterView.OnItemSelectedListener changeUnitReadingTimes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Same mapping as the word and sentence count: position p saves p + 1 under
            // "UnitReadingTimes".
            int iUnitReadingTimes = position + 1;

            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putInt("UnitReadingTimes", iUnitReadingTimes);
            editor.apply();
            XYWordUtilities.m_iUnitReadingTimes = iUnitReadingTimes;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener changeReadAllTimeDelay = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the half-second entry, saved as 500 ms; any other position n is n
            // seconds, so position 3 saves 3000 ms. The value is stored with putLong to match the
            // long field.
            long readAllTimeDelay;
            if (position == 0) {
                readAllTimeDelay = 500;
            } else {
                readAllTimeDelay = 1000L * position;
            }
            SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putLong("ReadAllTimeDelay", readAllTimeDelay);
            editor.apply();
            XYWordUtilities.m_readAllTimeDelay = readAllTimeDelay;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Handles only "REFRESH_VIEW", and only when the full version flag is set by then; it hides
     * the purchase and restore rows. Other actions are ignored, and action must not be null
     * because equals is called on it.
     */
    @Override
    public void passData(String src_fragment, String traget_fragment, String action, String data, Bundle bundle) {

        if (action.equals("REFRESH_VIEW") && XYWordUtilities.m_bIsFullVersion) {
            layoutPurchase.setVisibility(View.GONE);
            layoutRestorePurchase.setVisibility(View.GONE);
        }
    }

}
