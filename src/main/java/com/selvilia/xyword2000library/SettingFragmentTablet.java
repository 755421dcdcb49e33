/*
 * A settings dialog fragment that shows playback, display, reminder, cache-clearing and purchase
 * options, with its size capped for tablets. onCreateView inflates the layout, sizes the
 * background and each row from the screen width in dp, finds the views, attaches listeners and
 * loads current values from static fields of XYWordUtilities. The segmented selections are applied
 * again after 300 ms, and the radio-group listeners start acting only after a 600 ms flag is set.
 * Every listener writes its value to the "AppPrefsFile" preferences and to the matching static
 * field right away. Purchase and restore taps go to the host activity through DataPassListener,
 * and onStop notifies an optional ResultReceiver.
 */
package com.selvilia.xyword2000library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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

//////////////////////////////////////////////////////////////////////////////////////
//
//	SettingFragmentTablet
//
//////////////////////////////////////////////////////////////////////////////////////
public class SettingFragmentTablet extends DialogFragment implements View.OnClickListener
{
    /**
     * Read from the "LastFuncIndex" preference in onCreateView, with 0 when the key is absent.
     */
    private int m_iLastFuncIndex = 0;
    /**
     * Width of the settings content in dp. It starts as the screen width and is capped at the
     * tablet maximum in onCreateView; row backgrounds are sized from it.
     */
    private int m_iMainLayoutWidth = 0;

    /**
     * Rows whose visibility onCreateView switches depending on version and purchase flags. Some of
     * them can be null, because onCreateView checks layoutUserDataManage, layoutPurchaseAddValue
     * and layoutLessonIndexStyle for null before use.
     */
    RelativeLayout layoutPlaySpeed;
    RelativeLayout layoutPurchase;
    RelativeLayout layoutRestorePurchase;
    RelativeLayout layoutPurchaseAddValue;
    RelativeLayout layoutRestorePurchaseAddValue;
    RelativeLayout layoutShowCombinedWordData;
    RelativeLayout layoutUserDataManage;
    RelativeLayout layoutLessonIndexStyle;

    /**
     * Done, Cancel and Set Reminder go through this fragment's onClick(View). The other buttons
     * get their own anonymous listeners in setListeners.
     */
    Button btnCancel;
    Button btnDone;
    Button btnSetReminder;
    Button btnClearTemporaryFile;
    Button btnPurchase;
    Button btnUserDataManage;
    Button btnPurchaseAddValue;
    Button btnRestorePurchaseAddValue;
    Button btnRestorePurchase;

    /**
     * Spinners filled in onCreateView: both reading-times spinners hold "1".."10", and the delay
     * spinner holds "0.5" followed by "1".."10".
     */
    Spinner spinnerWordSentReadingTimes;
    Spinner spinnerUnitReadingTimes;
    Spinner spinnerReadAllTimeDelay;

    SegmentedRadioGroup segmentPlaySpeed;
    SegmentedRadioGroup segmentFontSize;
    SegmentedRadioGroup segmentLessonIndexStyle;
    SegmentedRadioGroup segmentAnswerFlashTime;

    SwitchCompat switchAutoPlayNext;
    SwitchCompat switchBackgroundPlay;
    SwitchCompat switchAutoRecyclePlay;
    SwitchCompat switchShowCombinedWordData;

    /**
     * Taken from the "Receiver" argument when one was supplied. It stays null for a fragment made
     * by newInstance with no arguments set, and onStop skips the notification then.
     */
    ResultReceiver resultReceiver;

    /**
     * Gate for the four radio-group listeners, which return early while it is false. It is reset
     * to false on each onCreateView and set true by delayedSetInitializedFlag 600 ms later. The
     * switch and spinner listeners do not check it.
     */
    private boolean m_bInitialized;

    /**
     * Activity stored in onAttach. onCreateView, the dialogs and the purchase forwarding all use
     * it, so it must be set before the view is built; the fragment lifecycle calls onAttach before
     * onCreateView.
     */
    Activity saveActivity = null;

    //////////////////////////////////////////////////////
    //	for framework
    //
    public static SettingFragmentTablet newInstance()
    {
        // No arguments are set here. A caller that wants the stop notification must call
        // setArguments with a ResultReceiver under "Receiver" before showing the fragment.
        SettingFragmentTablet fragment = new SettingFragmentTablet();
        return fragment;
    }

    /**
     * Builds the whole dialog content. Steps: size the background, give each row a background
     * drawable tailored to its width and height in dp, find views, attach listeners, fill
     * spinners, copy current settings into the controls, hide rows the build does not support,
     * then schedule the delayed selections and the initialized flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.setting_dialog, container, false);

        // Removes the dialog's title bar. requestFeature has to run before the window content is
        // set, which is why it happens here during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            resultReceiver = bundle.getParcelable("Receiver");
        }

        // Reset so that selections made while building and during the 300 ms delayed passes are
        // not saved by the radio-group listeners.
        m_bInitialized = false;

        OtekLib mylib = new OtekLib(saveActivity);

        // Both the screen size and the layout widths below are handled in dp. Pixel sizes from
        // resources are divided by density, and OtekLib.convDpToPx converts back when a
        // LayoutParams needs pixels.
        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
        float density = saveActivity.getResources().getDisplayMetrics().density;

        m_iMainLayoutWidth = screenSize.x;

        // Maximum content width in dp, taken from the tablet dialog width minus 40 dp. Example: a
        // 1200 px dimension at density 2 gives 600 dp, so the maximum is 560.
        int iMaxMainLayoutWidth = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.SettingViewWidth_Tablet)/density) - 40;

        LinearLayout layoutBackground = (LinearLayout)view.findViewById(R.id.layoutBackground);
        LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
        // Only a screen wider than the maximum shrinks the background. With an 800 dp screen and a
        // 560 dp maximum, the background becomes convDpToPx(560) wide and m_iMainLayoutWidth
        // becomes 560. A narrower screen keeps the width from the layout and uses the full screen
        // width for rows.
        if(screenSize.x > iMaxMainLayoutWidth)
        {
            backgroundParams.width = OtekLib.convDpToPx(saveActivity, iMaxMainLayoutWidth);
            m_iMainLayoutWidth = iMaxMainLayoutWidth;
        }
        layoutBackground.setLayoutParams(backgroundParams);

        // Horizontal padding of the main layout in dp. It is taken off both sides to get a row
        // width when the row has no fixed width of its own.
        int iPadding = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.setting_mainlayout_horizontal_padding)/density);

        //layoutPlaySpeed
        RelativeLayout playSpeedLayout = (RelativeLayout)view.findViewById(R.id.layoutPlaySpeed);
        // The LayoutParams copy is used only to read the width and height set in the layout XML.
        RelativeLayout.LayoutParams playSpeedParams = new RelativeLayout.LayoutParams(playSpeedLayout.getLayoutParams());
        int iLayoutWidth = (int)(playSpeedParams.width/density);
        // MATCH_PARENT and WRAP_CONTENT are negative, so dividing them by density gives a value of
        // zero or less. In that case the row width falls back to the content width minus both
        // paddings; 560 dp with 10 dp padding gives 540 dp.
        if(iLayoutWidth <= 0)
            iLayoutWidth = m_iMainLayoutWidth - (iPadding*2);

        // The tailored drawable is built from the shared setting_group_bkground resource at the
        // row's width and height in dp. The last argument is passed unchanged to OtekLib.
        Drawable drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(playSpeedParams.height/density), 2);
        playSpeedLayout.setBackground(drawable);

        //layoutAnswerFlashTime
        RelativeLayout answerFlashTimeLayout = (RelativeLayout)view.findViewById(R.id.layoutAnswerFlashTime);
        RelativeLayout.LayoutParams answerFlashTimeParams = new RelativeLayout.LayoutParams(answerFlashTimeLayout.getLayoutParams());
        iLayoutWidth = (int)(answerFlashTimeParams.width/density);
        if(iLayoutWidth <= 0)
            iLayoutWidth = m_iMainLayoutWidth - (iPadding*2);

        drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(answerFlashTimeParams.height/density), 2);
        answerFlashTimeLayout.setBackground(drawable);

        //layoutAutoRecyclePlay
        RelativeLayout autoRecyclePlayLayout = (RelativeLayout)view.findViewById(R.id.layoutAutoRecyclePlay);
        // This row and the later rows do not recompute the width; they use the width worked out
        // for the answer-flash-time row together with their own height.
        RelativeLayout.LayoutParams autoRecyclePlayParams = new RelativeLayout.LayoutParams(autoRecyclePlayLayout.getLayoutParams());
        drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(autoRecyclePlayParams.height/density), 2);
        autoRecyclePlayLayout.setBackground(drawable);

        //layoutAutoPlayNext
        RelativeLayout autoPlayNextLayout = (RelativeLayout)view.findViewById(R.id.layoutAutoPlayNext);
        RelativeLayout.LayoutParams autoPlayNextParams = new RelativeLayout.LayoutParams(autoPlayNextLayout.getLayoutParams());
        drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(autoPlayNextParams.height/density), 2);
        autoPlayNextLayout.setBackground(drawable);

        //layoutBackgroundPlay
        RelativeLayout backgroundPlayLayout = (RelativeLayout)view.findViewById(R.id.layoutBackgroundPlay);
        RelativeLayout.LayoutParams backgroundPlayParams = new RelativeLayout.LayoutParams(backgroundPlayLayout.getLayoutParams());
        drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(backgroundPlayParams.height/density), 2);
        backgroundPlayLayout.setBackground(drawable);

        //layoutWordSentReadingTimes
        RelativeLayout wordSentReadingTimesLayout = (RelativeLayout)view.findViewById(R.id.layoutWordSentReadingTimes);
        // These three reading rows take the drawable last built, which is sized for the
        // background-play row's height, rather than building their own.
        wordSentReadingTimesLayout.setBackground(drawable);

        //layoutUnitReadingTimes
        RelativeLayout unitReadingTimesLayout = (RelativeLayout)view.findViewById(R.id.layoutUnitReadingTimes);
        unitReadingTimesLayout.setBackground(drawable);

        //layoutReadAllTimeDelay
        RelativeLayout readAllTimeDelayLayout = (RelativeLayout)view.findViewById(R.id.layoutReadAllTimeDelay);
        readAllTimeDelayLayout.setBackground(drawable);

        //layoutFontSize
        RelativeLayout fontSizeLayout = (RelativeLayout)view.findViewById(R.id.layoutFontSize);
        RelativeLayout.LayoutParams fontSizeParams = new RelativeLayout.LayoutParams(fontSizeLayout.getLayoutParams());
        drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(fontSizeParams.height/density), 2);
        fontSizeLayout.setBackground(drawable);

        //layoutReminderSetting
        RelativeLayout reminderSettingLayout = (RelativeLayout)view.findViewById(R.id.layoutReminderSetting);
        RelativeLayout.LayoutParams reminderSettingParams = new RelativeLayout.LayoutParams(reminderSettingLayout.getLayoutParams());

        drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(reminderSettingParams.height/density), 2);
        reminderSettingLayout.setBackground(drawable);

        //layoutClearTemporaryFile
        RelativeLayout layoutClearTemporaryFile = (RelativeLayout)view.findViewById(R.id.layoutClearTemporaryFile);
        RelativeLayout.LayoutParams clearTemporaryFileParams = new RelativeLayout.LayoutParams(layoutClearTemporaryFile.getLayoutParams());
        drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(clearTemporaryFileParams.height/density), 2);
        layoutClearTemporaryFile.setBackground(drawable);

        //layoutPurchase
        RelativeLayout purchaseLayout = (RelativeLayout)view.findViewById(R.id.layoutPurchase);
        RelativeLayout.LayoutParams purchaseParams = new RelativeLayout.LayoutParams(purchaseLayout.getLayoutParams());
        drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(purchaseParams.height/density), 2);
        purchaseLayout.setBackground(drawable);

        //layoutRestorePurchase
        RelativeLayout restorePurchaseLayout = (RelativeLayout)view.findViewById(R.id.layoutRestorePurchase);
        RelativeLayout.LayoutParams restorePurchaseParams = new RelativeLayout.LayoutParams(restorePurchaseLayout.getLayoutParams());
        drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(restorePurchaseParams.height/density), 2);
        restorePurchaseLayout.setBackground(drawable);

        //layoutShowCombinedWordData
        RelativeLayout showCombinedWordDataLayout = (RelativeLayout)view.findViewById(R.id.layoutShowCombinedWordData);
        RelativeLayout.LayoutParams showCombinedWordDataParams = new RelativeLayout.LayoutParams(showCombinedWordDataLayout.getLayoutParams());
        drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                (int)(showCombinedWordDataParams.height/density), 2);
        showCombinedWordDataLayout.setBackground(drawable);

        //layoutLessonIndexStyle
        RelativeLayout  lessonIndexStyleLayout = (RelativeLayout)view.findViewById(R.id.layoutLessonIndexStyle);
        // This row, and the user-data and add-value rows below, may be missing from the inflated
        // layout, so each is styled only when findViewById finds it.
        if(lessonIndexStyleLayout != null)
        {
            RelativeLayout.LayoutParams lessonIndexStyleParams = new RelativeLayout.LayoutParams(lessonIndexStyleLayout.getLayoutParams());
            drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                    (int) (lessonIndexStyleParams.height / density), 2);
            lessonIndexStyleLayout.setBackground(drawable);
        }

        //layoutUserDataManage
        RelativeLayout userDataManageLayout = (RelativeLayout)view.findViewById(R.id.layoutUserDataManage);
        if(userDataManageLayout != null)
        {
            RelativeLayout.LayoutParams userDataManageParams = new RelativeLayout.LayoutParams(userDataManageLayout.getLayoutParams());
            drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                    (int) (userDataManageParams.height / density), 2);
            userDataManageLayout.setBackground(drawable);
        }

        //layoutPurchaseAddValue
        RelativeLayout  purchaseAddValueLayout = (RelativeLayout)view.findViewById(R.id.layoutPurchaseAddValue);
        if(purchaseAddValueLayout != null)
        {
            RelativeLayout.LayoutParams purchaseAddValueParams = new RelativeLayout.LayoutParams(purchaseAddValueLayout.getLayoutParams());
            drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                    (int) (purchaseAddValueParams.height / density), 2);
            purchaseAddValueLayout.setBackground(drawable);
        }

        //layoutRestorePurchaseAddValue
        RelativeLayout  restorePurchaseAddValueLayout = (RelativeLayout)view.findViewById(R.id.layoutRestorePurchaseAddValue);
        if(restorePurchaseAddValueLayout != null)
        {
            RelativeLayout.LayoutParams restorePurchaseAddValueParams = new RelativeLayout.LayoutParams(restorePurchaseAddValueLayout.getLayoutParams());
            drawable = mylib.getTailoredDrawable(saveActivity, R.drawable.setting_group_bkground, iLayoutWidth,
                    (int) (restorePurchaseAddValueParams.height / density), 2);
            restorePurchaseAddValueLayout.setBackground(drawable);
        }

        // The three buttons are wired here with this fragment as the listener, and setListeners
        // handles the rest. findViews must run before setListeners, because setListeners
        // dereferences the fields that findViews fills.
        btnDone = (Button)view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);

        btnCancel = (Button)view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        btnSetReminder = (Button)view.findViewById(R.id.btnSetReminder);
        btnSetReminder.setOnClickListener(this);

        findViews(view);
        setListeners();

        // Spinner position p holds the count p + 1. The reading-times selection later uses the
        // stored count minus 1, so counts outside 1..10 do not fit this list.
        ArrayList<String> arrayNumber = new ArrayList<String>();
        for(int i = 1; i <= 10; i ++)
            arrayNumber.add(String.valueOf(i));
        ArrayAdapter<String> adapterWordSentReadingTimes = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, arrayNumber);
        spinnerWordSentReadingTimes.setAdapter(adapterWordSentReadingTimes);

        ArrayAdapter<String> adapterUnitReadingTimes = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, arrayNumber);
        spinnerUnitReadingTimes.setAdapter(adapterUnitReadingTimes);

        // The delay list has eleven entries. Position 0 is half a second, and position n for n ≥ 1
        // is n seconds, which matches how changeReadAllTimeDelay turns the position back into
        // milliseconds.
        ArrayList<String> arrayTimeDelay = new ArrayList<String>();
        arrayTimeDelay.add("0.5");
        for(int i = 1; i <= 10; i ++)
            arrayTimeDelay.add(String.valueOf(i));
        ArrayAdapter<String> adapteReadAllTimeDelay = new ArrayAdapter<String>(getActivity(), R.layout.small_spinner_dropdown_item, arrayTimeDelay);
        spinnerReadAllTimeDelay.setAdapter(adapteReadAllTimeDelay);

        // These calls come after setListeners, so any switch whose state differs from its layout
        // default fires its listener here. That listener stores the same value it was just given,
        // with no m_bInitialized check.
        switchAutoPlayNext.setChecked(XYWordUtilities.m_bAutoPlayNext);
        switchAutoRecyclePlay.setChecked(XYWordUtilities.m_bAutoRecyclePlay);
        switchBackgroundPlay.setChecked(XYWordUtilities.m_bBackgroundPlay);
        switchShowCombinedWordData.setChecked(XYWordUtilities.m_bShowCombinedWordData);

        // m_bInitialized is still false at this point, so changeFontSize ignores this check.
        // delayedSetFontSize applies the same selection again 300 ms later.
        if(XYWordUtilities.m_iFontSize == 2)
            segmentFontSize.check(R.id.fontBiggest);
        else if(XYWordUtilities.m_iFontSize == 1)
            segmentFontSize.check(R.id.fontBigger);
        else
            segmentFontSize.check(R.id.fontNormal);

        SharedPreferences settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        m_iLastFuncIndex = settings.getInt("LastFuncIndex", 0);

        // Purchase rows. A full version hides both purchase rows and shows the add-value
        // buy/restore rows only while a released add-value version exists and is newer than the
        // one held. A build without in-app purchase relabels the purchase button and hides
        // restore.
        if(XYWordUtilities.m_bIsFullVersion)
        {
            layoutPurchase.setVisibility(View.GONE);
            layoutRestorePurchase.setVisibility(View.GONE);

            if(XYWordUtilities.m_iAddValueReleaseVersion > 0
                    && XYWordUtilities.m_iAddValueVersion < XYWordUtilities.m_iAddValueReleaseVersion)
            {
                if(layoutPurchaseAddValue != null)
                {
                    layoutPurchaseAddValue.setVisibility(View.VISIBLE);
                    layoutRestorePurchaseAddValue.setVisibility(View.VISIBLE);
                }
            }
        }
        else if(!XYWordUtilities.m_bSupportInAppPurchase)
        {
            btnPurchase.setText(getString(R.string.BuyFullVersionTitleKey));
            layoutRestorePurchase.setVisibility(View.GONE);
        }

        // Each feature flag in XYWordUtilities hides its row when the feature is off. Play speed
        // is also hidden below Android N, API 24.
        if(!XYWordUtilities.m_bSupportClearTempFile)
        {
            layoutClearTemporaryFile.setVisibility(View.GONE);
        }

        if(XYWordUtilities.m_bShowCombinedWordDataSwitch == false)
        {
            layoutShowCombinedWordData.setVisibility(View.GONE);
        }

        if(!XYWordUtilities.m_bSupportSetAudioRate || (Build.VERSION.SDK_INT < Build.VERSION_CODES.N))
            layoutPlaySpeed.setVisibility(View.GONE);

        // A non-positive add-value release version means there is nothing to manage, so the
        // user-data row is hidden when it exists.
        if(XYWordUtilities.m_iAddValueReleaseVersion <= 0)
        {
            if(layoutUserDataManage != null)
                layoutUserDataManage.setVisibility(View.GONE);
        }

        // The lesson-index-style row is made visible only when the feature is supported and an
        // add-value version is held.
        if(XYWordUtilities.m_bSupportChangeLessonIndexStyle && XYWordUtilities.m_iAddValueVersion > 0)
        {
            layoutLessonIndexStyle.setVisibility(View.VISIBLE);
        }

        // Counts 1..10 map to positions 0..9. The delay in milliseconds is divided by 1000 as a
        // long, so 500 gives position 0 ("0.5") and 3000 gives position 3 ("3").
        spinnerWordSentReadingTimes.setSelection(XYWordUtilities.m_iWordSentReadingTimes - 1);
        spinnerUnitReadingTimes.setSelection(XYWordUtilities.m_iUnitReadingTimes - 1);
        spinnerReadAllTimeDelay.setSelection((int)(XYWordUtilities.m_readAllTimeDelay/1000));

        // The segmented groups are set 300 ms after the view is built, and the initialized flag is
        // set later still, at 600 ms. The ordering depends on these two delays staying apart.
        Handler handlerPlaySpeed = new Handler();
        handlerPlaySpeed.postDelayed(delayedSetPlaySpeedSelection, 300);

        Handler handlerAnswerFlashTime = new Handler();
        handlerAnswerFlashTime.postDelayed(delayedSetAnswerFlashTime, 300);

        Handler handlerFontSize = new Handler();
        handlerFontSize.postDelayed(delayedSetFontSize, 300);

        // The lesson-style selection is posted only when the feature is supported; it is not tied
        // to whether the row is visible.
        if(XYWordUtilities.m_bSupportChangeLessonIndexStyle)
        {
            Handler handlerLessonIndexStyle = new Handler();
            handlerLessonIndexStyle.postDelayed(delayedSetLessonIndexStyle, 300);
        }

        // listeners ignore changes until the delayed selections above have been applied
        Handler handlerInitializedFlag = new Handler();
        handlerInitializedFlag.postDelayed(delayedSetInitializedFlag, 600);

        return view;
    }

    /**
     * Devices that are not tablets get the Theme_Black style on a normal dialog. Tablets keep the
     * default dialog style and are sized in setDialogSize.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(!XYWordUtilities.isPad)
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
    }

    /**
     * Finds every view that is looked up after the header buttons. Views missing from the layout
     * are left null, and callers test only the optional ones before using them.
     */
    protected void findViews(View view)
    {
        btnClearTemporaryFile = (Button)view.findViewById(R.id.btnClearTemporaryFile);
        btnPurchase = (Button)view.findViewById(R.id.btnPurchase);
        btnRestorePurchase = (Button)view.findViewById(R.id.btnRestorePurchase);
        btnUserDataManage = (Button)view.findViewById(R.id.btnUserDataManage);
        btnPurchaseAddValue = (Button)view.findViewById(R.id.btnPurchaseAddValue);
        btnRestorePurchaseAddValue = (Button)view.findViewById(R.id.btnRestorePurchaseAddValue);
        spinnerWordSentReadingTimes = (Spinner)view.findViewById(R.id.spinnerWordSentReadingTimes);
        spinnerUnitReadingTimes = (Spinner)view.findViewById(R.id.spinnerUnitReadingTimes);
        spinnerReadAllTimeDelay = (Spinner)view.findViewById(R.id.spinnerReadAllTimeDelay);

        segmentPlaySpeed = (SegmentedRadioGroup) view.findViewById(R.id.segmentPlaySpeed);

        segmentFontSize = (SegmentedRadioGroup) view.findViewById(R.id.segmentFontSize);
        segmentAnswerFlashTime = (SegmentedRadioGroup) view.findViewById(R.id.segmentAnswerFlashTime);
        segmentLessonIndexStyle = (SegmentedRadioGroup) view.findViewById(R.id.segmentLessonIndexStyle);

        switchAutoPlayNext = (SwitchCompat)view.findViewById(R.id.switchAutoPlayNext);
        switchAutoRecyclePlay = (SwitchCompat)view.findViewById(R.id.switchAutoRecyclePlay);
        switchBackgroundPlay = (SwitchCompat)view.findViewById(R.id.switchBackgroundPlay);
        switchShowCombinedWordData = (SwitchCompat)view.findViewById(R.id.switchShowCombinedWordData);

        layoutPlaySpeed = (RelativeLayout)view.findViewById(R.id.layoutPlaySpeed);
        layoutPurchase = (RelativeLayout)view.findViewById(R.id.layoutPurchase);
        layoutRestorePurchase = (RelativeLayout)view.findViewById(R.id.layoutRestorePurchase);
        layoutShowCombinedWordData = (RelativeLayout)view.findViewById(R.id.layoutShowCombinedWordData);
        layoutUserDataManage = (RelativeLayout)view.findViewById(R.id.layoutUserDataManage);
        layoutPurchaseAddValue = (RelativeLayout)view.findViewById(R.id.layoutPurchaseAddValue);
        layoutRestorePurchaseAddValue = (RelativeLayout)view.findViewById(R.id.layoutRestorePurchaseAddValue);
        layoutLessonIndexStyle = (RelativeLayout)view.findViewById(R.id.layoutLessonIndexStyle);
    }

    /**
     * Attaches a dedicated listener to each control. The add-value restore button is wired inside
     * the purchase-add-value check, so both are expected to be present together.
     */
    private void setListeners()
    {
        btnClearTemporaryFile.setOnClickListener(clickClearTemporaryFile);

        if(btnUserDataManage != null)
            btnUserDataManage.setOnClickListener(clickUserDataManage);
        if(btnPurchaseAddValue != null)
        {
            btnPurchaseAddValue.setOnClickListener(clickPurchaseAddValue);
            btnRestorePurchaseAddValue.setOnClickListener(clickRestorePurchaseAddValue);
        }

        btnClearTemporaryFile.setOnClickListener(clickClearTemporaryFile);
        btnPurchase.setOnClickListener(clickPurchase);
        btnRestorePurchase.setOnClickListener(clickRestorePurchase);

        // The switch and spinner listeners save on every change. The segmented-group listeners are
        // gated by m_bInitialized.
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

        if(segmentLessonIndexStyle != null)
            segmentLessonIndexStyle.setOnCheckedChangeListener(changeLessonIndexStyle);
    }

    /**
     * Keeps the activity passed by the framework. It is cast to DataPassListener in the purchase
     * handlers, so the host activity must implement that interface or those taps throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        saveActivity = activity;
    }

    /**
     * Sizes the dialog window. The width is the tablet width dimension in pixels. The height is
     * the screen height in dp minus 40, capped at 680 dp and then converted to pixels; an 800 dp
     * screen gives 680, and a 600 dp screen gives 560.
     */
    private void setDialogSize()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)saveActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(metrics);
        Point size = new Point();
        display.getSize(size);

        // getDialog() is expected to be non-null here because this runs from onResume and
        // onConfigurationChanged while the dialog is shown. Only the window is null-checked.
        Window window = getDialog().getWindow();

        if(window != null)
        {
            Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
            int height = screenSize.y - 40;
            if(height > 680)
                height = 680;
            window.setLayout(saveActivity.getResources().getDimensionPixelSize(R.dimen.SettingViewWidth_Tablet),
                    OtekLib.convDpToPx(saveActivity, height));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Sends result code 1 with an empty bundle to the ResultReceiver supplied in the arguments, if
     * any, so the caller learns the dialog has stopped. Settings have already been saved by the
     * listeners.
     */
    @Override
    public void onStop()
    {
        if(resultReceiver != null)
        {
            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }

        super.onStop();
    }

    /**
     * The window size is applied on each resume and again on each configuration change, so the
     * height cap follows the screen after a rotation.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        setDialogSize();
    }

    /**
     * Dispatches only the three buttons registered with this fragment; any other id is ignored.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.btnDone)
            clickDone();
        else if(id == R.id.btnCancel)
            clickCancel();
        else if(id == R.id.btnSetReminder)
            clickSetReminder();
    }

    /**
     * Checks the play-speed button by child position. m_iReadSpeed values 0, 2, 3 and 4 select the
     * child with that index, and any other value selects child 1. The changePlaySpeed mapping fits
     * this only if children 0, 2, 3 and 4 are btn120, btn085, btn07 and btn05.
     */
    private void setPlaySpeedSelection()
    {
        if(XYWordUtilities.m_iReadSpeed == 4)
        {
            ((RadioButton)segmentPlaySpeed.getChildAt(4)).setChecked(true);
        }
        else if(XYWordUtilities.m_iReadSpeed == 3)
        {
            ((RadioButton)segmentPlaySpeed.getChildAt(3)).setChecked(true);
        }
        else if(XYWordUtilities.m_iReadSpeed == 2)
        {
            ((RadioButton)segmentPlaySpeed.getChildAt(2)).setChecked(true);
        }
        else if(XYWordUtilities.m_iReadSpeed == 0)
            ((RadioButton)segmentPlaySpeed.getChildAt(0)).setChecked(true);
        else
            ((RadioButton)segmentPlaySpeed.getChildAt(1)).setChecked(true);
    }

    /**
     * Shows a non-cancelable dialog, so it can only be closed through OK or Cancel. The dialog is
     * built on the stored activity with the MyAlertDialogStyle theme.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener,
                                     DialogInterface.OnClickListener cancelListener)
    {
        new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.OkKey, okListener)
                .setNegativeButton(R.string.CancelKey, cancelListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Posted 600 ms after view creation. After it runs, user changes in the segmented groups are
     * saved.
     */
    private Runnable delayedSetInitializedFlag = new Runnable()
    {
        @Override
        public void run()
        {
            m_bInitialized = true;
        }
    };

    /**
     * Applies the play-speed selection after 300 ms instead of during onCreateView.
     */
    private Runnable delayedSetPlaySpeedSelection = new Runnable()
    {
        @Override
        public void run()
        {
            setPlaySpeedSelection();
        }
    };

    /**
     * A flash time of 0 selects btnNormal and any other value selects btnShort.
     * changeAnswerFlashTime turns these back into 0 and 1.
     */
    private Runnable delayedSetAnswerFlashTime = new Runnable()
    {
        @Override
        public void run()
        {
            if(XYWordUtilities.m_iAnswerFlashTime == 0)
                segmentAnswerFlashTime.check(R.id.btnNormal);
            else
                segmentAnswerFlashTime.check(R.id.btnShort);
        }
    };

    /**
     * Repeats the font-size selection made in onCreateView. Values: 2 is fontBiggest, 1 is
     * fontBigger, and anything else is fontNormal.
     */
    private Runnable delayedSetFontSize = new Runnable()
    {
        @Override
        public void run ()
        {
            if(XYWordUtilities.m_iFontSize == 2)
                segmentFontSize.check(R.id.fontBiggest);
            else if(XYWordUtilities.m_iFontSize == 1)
                segmentFontSize.check(R.id.fontBigger);
            else
                segmentFontSize.check(R.id.fontNormal);
        }
    };

    /**
     * A style of 1 selects btnPretty and any other value selects btnSimple. This runnable is
     * posted only when lesson-style changing is supported.
     */
    private Runnable delayedSetLessonIndexStyle = new Runnable()
    {
        @Override
        public void run()
        {
            if(XYWordUtilities.m_iLessonIndexStyle == 1)
                segmentLessonIndexStyle.check(R.id.btnPretty);
            else
                segmentLessonIndexStyle.check(R.id.btnSimple);
        }
    };

    /**
     * Each switch listener saves its boolean under its own preference key and updates the matching
     * static field, so the new value takes effect at once without Done.
     */
    private CompoundButton.OnCheckedChangeListener changeShowCombinedWordData = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // apply() stores the change in memory at once and writes the file in the background.
            // The static field assigned next is what the rest of the app reads during this run.
            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile",
                    Context.MODE_PRIVATE).edit();
            settings.putBoolean("ShowCombinedWordData", isChecked);
            settings.apply();

            XYWordUtilities.m_bShowCombinedWordData = isChecked;
        }
    };

    private CompoundButton.OnCheckedChangeListener changeAutoPlayNext = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile",
                    Context.MODE_PRIVATE).edit();
            settings.putBoolean("AutoPlayNext", isChecked);
            settings.apply();

            XYWordUtilities.m_bAutoPlayNext = isChecked;
        }
    };

    private CompoundButton.OnCheckedChangeListener changeBackgroundPlay = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile",
                    Context.MODE_PRIVATE).edit();
            settings.putBoolean("BackgroundPlay", isChecked);

            settings.apply();

            XYWordUtilities.m_bBackgroundPlay = isChecked;
        }
    };

    private CompoundButton.OnCheckedChangeListener changeAutoRecyclePlay = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile",
                    Context.MODE_PRIVATE).edit();
            settings.putBoolean("AutoRecyclePlay", isChecked);
            settings.apply();

            XYWordUtilities.m_bAutoRecyclePlay = isChecked;
        }
    };

    /**
     * Turns the zero-based spinner position into a count of 1..10 before storing it; position 2
     * stores 3.
     */
    private AdapterView.OnItemSelectedListener changeWordSentReadingTimes = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            int iWordSentReadingTimes = (int)position + 1;

            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
            settings.putInt("WordSentReadingTimes", iWordSentReadingTimes);
            settings.apply();

            XYWordUtilities.m_iWordSentReadingTimes = iWordSentReadingTimes;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {   }
    };

    /**
     * Stores the unit reading count as position + 1 under "UnitReadingTimes" and in the static
     * field.
     */
    private AdapterView.OnItemSelectedListener changeUnitReadingTimes = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            int iUnitReadingTimes = (int)position + 1;
            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
            settings.putInt("UnitReadingTimes", iUnitReadingTimes);
            settings.apply();

            XYWordUtilities.m_iUnitReadingTimes = iUnitReadingTimes;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {   }
    };

    /**
     * Stores the chosen delay in milliseconds as a long under "ReadAllTimeDelay". Position 4
     * stores 4000, and position 0 stores 500.
     */
    private AdapterView.OnItemSelectedListener changeReadAllTimeDelay = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            long readAllTimeDelay;

            // first entry is 0.5 seconds, the others are whole seconds
            if(position == 0)
                readAllTimeDelay = 500;
            else
                readAllTimeDelay = 1000*(long)position;

            int index = position + 1;
            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
            settings.putLong("ReadAllTimeDelay", readAllTimeDelay);
            settings.apply();

            XYWordUtilities.m_readAllTimeDelay = readAllTimeDelay;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {   }
    };

    /**
     * Saves the play-speed code for the checked button under "PlaySoundSpeed". btn05 maps to 4,
     * btn07 to 3, btn085 to 2 and btn120 to 0, and any other button to 1. Nothing is saved before
     * initialization or while the row is hidden.
     */
    private RadioGroup.OnCheckedChangeListener changePlaySpeed = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if(!m_bInitialized)
                return;
            // On devices below Android N, or when audio rate is unsupported, the row is gone and
            // check changes must not overwrite the stored speed.
            if(layoutPlaySpeed.getVisibility() != View.VISIBLE)
                return;

            int iPlaySpeed;

            int iSelectedId = checkedId;

            if(iSelectedId == R.id.btn05)
                iPlaySpeed = 4;
            else if(iSelectedId == R.id.btn07)
                iPlaySpeed = 3;
            else if(iSelectedId == R.id.btn085)
                iPlaySpeed = 2;
            else if(iSelectedId == R.id.btn120)
                iPlaySpeed = 0;
            else
                iPlaySpeed = 1;

            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
            settings.putInt("PlaySoundSpeed", iPlaySpeed);
            settings.apply();
            XYWordUtilities.m_iReadSpeed = iPlaySpeed;
        }
    };

    /**
     * Saves 1 for btnShort and 0 for any other button under "AnswerFlashTime", once initialization
     * has finished.
     */
    private RadioGroup.OnCheckedChangeListener changeAnswerFlashTime = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if(!m_bInitialized)
                return;

            int iAnswerFlashTime;

            int iSelectedId = checkedId;

            if(iSelectedId == R.id.btnShort)
                iAnswerFlashTime = 1;
            else
                iAnswerFlashTime = 0;

            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
            settings.putInt("AnswerFlashTime", iAnswerFlashTime);
            settings.apply();
            XYWordUtilities.m_iAnswerFlashTime = iAnswerFlashTime;
        }
    };

    /**
     * Saves 2, 1 or 0 under "FontSize" for fontBiggest, fontBigger or any other button. This is
     * the same scale the delayed font selection reads.
     */
    private RadioGroup.OnCheckedChangeListener changeFontSize = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if(!m_bInitialized)
                return;

            int iFontSize;

            int iSelectedId = checkedId;

            if(iSelectedId == R.id.fontBiggest)
                iFontSize = 2;
            else if(iSelectedId == R.id.fontBigger)
                iFontSize = 1;
            else
                iFontSize = 0;

            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
            settings.putInt("FontSize", iFontSize);
            settings.apply();
            XYWordUtilities.m_iFontSize = iFontSize;
        }
    };

    /**
     * Saves 1 for btnPretty and 0 otherwise under "LessonIndexStyle", once initialization has
     * finished.
     */
    private RadioGroup.OnCheckedChangeListener changeLessonIndexStyle = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if(!m_bInitialized)
                return;

            int iLessonIndexStyle;

            int iSelectedId = checkedId;

            if(iSelectedId == R.id.btnPretty)
                iLessonIndexStyle = 1;
            else
                iLessonIndexStyle = 0;

            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE).edit();
            settings.putInt("LessonIndexStyle", iLessonIndexStyle);
            settings.apply();
            XYWordUtilities.m_iLessonIndexStyle = iLessonIndexStyle;
        }
    };

    /**
     * Deletes the regular files directly inside the "images" folder under the external data
     * directory; subfolders and their contents stay. listFiles returns null when the folder does
     * not exist, and then nothing is deleted. The confirmation toast appears in every case.
     */
    private OnClickListener clickClearTemporaryFile = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String sImageFileDir = FileLib.getExternalDataFileDir(saveActivity);

            sImageFileDir += "/images";

            File directory = new File(sImageFileDir);
            File[] files = directory.listFiles();
            if(files != null)
            {
                for(File file : files)
                {
                    if (file.isFile())
                    {
                        file.delete();
                    }
                }
            }

            Toast toast = Toast.makeText(saveActivity, R.string.ClearTemporaryFileDoneKey, Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    /**
     * A build with in-app purchase asks the host activity to buy the pro version through
     * DataPassListener. Other builds hand the full-version package name to
     * OtekLib.purchaseFullVersion.
     */
    private OnClickListener clickPurchase = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(XYWordUtilities.m_bSupportInAppPurchase)
            {
                ((DataPassListener)saveActivity).passData("SettingFragment", "", "BUY_PRO_VERSION", "1", null);
            }
            else
            {
                OtekLib myLib = new OtekLib(saveActivity);
                myLib.purchaseFullVersion(saveActivity, XYWordUtilities.m_sFullVersionPackageName);
            }
        }
    };

    /**
     * Forwards a restore request to the host activity with the "RESTORE_PURCHASE" action and "0"
     * as its value.
     */
    private OnClickListener clickRestorePurchase = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((DataPassListener)saveActivity).passData("SettingFragment", "", "RESTORE_PURCHASE", "0", null);
        }
    };

    /**
     * Forwards an add-value purchase to the host activity with the "BUY_ADD_VALUE" action and "1"
     * as its value.
     */
    private OnClickListener clickPurchaseAddValue = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((DataPassListener)saveActivity).passData("SettingFragment", "", "BUY_ADD_VALUE", "1", null);
        }
    };

    /**
     * Forwards an add-value restore to the host activity with the "RESTORE_ADD_VALUE" action and
     * "0" as its value.
     */
    private OnClickListener clickRestorePurchaseAddValue = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((DataPassListener)saveActivity).passData("SettingFragment", "", "RESTORE_ADD_VALUE", "0", null);
        }
    };

    /**
     * Opens UserDataManageDialog on top of this dialog under the tag "dialog". It uses a new
     * transaction from this fragment's FragmentManager and passes title and description strings as
     * arguments.
     */
    private OnClickListener clickUserDataManage = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            UserDataManageDialog newFragment = UserDataManageDialog.newInstance();

            Bundle bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.CourseNameKey));
            bundle.putString("description", getResources().getString(R.string.RemindToStudyKey));
            newFragment.setArguments(bundle);

            newFragment.show(ft, "dialog");
        }
    };

    /**
     * Shows the reminder dialog with the course name as title and the study reminder as
     * description. It is called only once WRITE_CALENDAR has been granted.
     */
    private void doClickSetReminder()
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        SetReminderView newFragment = SetReminderView.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.CourseNameKey));
        bundle.putString("description", getResources().getString(R.string.RemindToStudyKey));
        newFragment.setArguments(bundle);

        newFragment.show(ft, "dialog");
    }

    /**
     * The reminder dialog opens only when WRITE_CALENDAR is already granted. Otherwise the
     * permission is requested on the activity with request code 444, so the result goes to the
     * activity's permission callback; this method returns without opening the reminder.
     */
    private void clickSetReminder()
    {
        int hasPermission = ContextCompat.checkSelfPermission(saveActivity,
                Manifest.permission.WRITE_CALENDAR);
        if(hasPermission != PackageManager.PERMISSION_GRANTED)
        {
            // When no rationale is called for, as on a first request or after the user chose not
            // to be asked again, an explanation dialog is shown first and only OK goes on to
            // request. When a rationale is called for, the code requests directly below.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(saveActivity,
                    Manifest.permission.WRITE_CALENDAR))
            {
                showMessageOKCancel(getString(R.string.NeedWriteCalendarPermissionKey),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ActivityCompat.requestPermissions(saveActivity,
                                        new String[] {Manifest.permission.WRITE_CALENDAR},
                                        444);
                            }
                        },
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });
                return;
            }

            ActivityCompat.requestPermissions(saveActivity, new String[] { Manifest.permission.WRITE_CALENDAR }, 444);
        }
        else
            doClickSetReminder();
    }

    /**
     * Cancel only dismisses the dialog. Every change was already written to preferences and the
     * static fields by the listeners, so nothing is rolled back.
     */
    private void clickCancel()
    {
        getDialog().dismiss();
    }

    /**
     * Done also only dismisses; saving has already happened in each control's listener, and onStop
     * then notifies the receiver.
     */
    private void clickDone()
    {
        getDialog().dismiss();
    }
}
