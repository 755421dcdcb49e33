/*
 * Shows a settings dialog whose switches, segmented groups and spinners start from static fields
 * in Utilities. Every change is written both to the "AppPrefsFile" shared preferences and back to
 * the matching Utilities field, so there is no separate save step. onAttach keeps the activity,
 * and onCreateView then uses it to size the layout, build row backgrounds, fill the spinners and
 * set their starting values before attaching listeners. Buttons dismiss the dialog, delete cached
 * image files, or report purchase actions as numeric codes through an optional ResultReceiver
 * taken from the arguments. The window size is recomputed on resume and on each configuration
 * change.
 */
package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.segmented.SegmentedRadioGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * The dialog owns no settings state of its own: each control both reads from and writes straight
 * to the static fields in Utilities.
 */
public class SettingFragmentTablet extends DialogFragment {

    RelativeLayout layoutTransLanguage;
    RelativeLayout layoutAutoPlayNext;
    RelativeLayout layoutPlaySpeed;
    RelativeLayout layoutPurchase;
    RelativeLayout layoutRestorePurchase;
    SwitchCompat switchAutoRecyclePlay;
    SwitchCompat switchBackgroundPlay;
    SwitchCompat switchAutoPlayNext;
    Spinner spinnerWordSentReadingTimes;
    Spinner spinnerUnitReadingTimes;
    Spinner spinnerReadAllTimeDelay;

    SegmentedRadioGroup segmentFontSize;
    SegmentedRadioGroup segmentTransLanguage;
    Button btnDone;
    Button btnCancel;
    Button btnClearTemporaryFile;
    Button btnPurchase;
    Button btnRestorePurchase;
    private int m_iLastFuncIndex = 0;
    /**
     * Width in dp that row backgrounds are derived from: the screen width, or 390 when the screen
     * is wider.
     */
    private int m_iMainLayoutWidth = 0;
    /**
     * Set once the image cache is cleared and never reset, so every later onStop for this instance
     * also sends code 2.
     */
    private boolean m_bTemporaryFileCleared = false;

    /**
     * Kept from onAttach, which runs before onCreateView, so it is non-null while the view is
     * built and while listeners run.
     */
    Activity saveActivity = null;

    /**
     * Receives code 1 on every stop, 2 after a cache clear, 3 for purchase and 4 for restore;
     * stays null when no arguments were supplied, and then every send is skipped.
     */
    ResultReceiver resultReceiver;

    /**
     * Sets no arguments, so the dialog reports nothing unless the caller adds a Bundle whose
     * "Receiver" entry is a ResultReceiver before the view is created.
     */
    public static SettingFragmentTablet newInstance() {
        SettingFragmentTablet fragment = new SettingFragmentTablet();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.setting_dialog, container, false);

        // Done here, before the inflated view is placed in the dialog window, because a window
        // feature must be requested before its content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle = getArguments();
        if( bundle!=null )
            resultReceiver = bundle.getParcelable( "Receiver" );

        findViews( view );

        OtekLib m_OtekLib = new OtekLib( saveActivity );
        Point ptScreen = OtekLib.getScreenSizeInDp( saveActivity );
        float density = saveActivity.getResources().getDisplayMetrics().density;
        // Screen width in dp, truncated; this is the base width unless the cap below lowers it.
        m_iMainLayoutWidth = (int)ptScreen.x;

        LinearLayout layoutBackground = (LinearLayout)view.findViewById(R.id.layoutBackground );
        LinearLayout.LayoutParams bgLayoutParam = (LinearLayout.LayoutParams)layoutBackground.getLayoutParams();
        // Caps the background at 390dp on wide screens, e.g. a 600dp screen gives a 390dp panel,
        // while a 360dp screen keeps its layout params and a base width of 360.
        if( ptScreen.x > 390 ) {
            bgLayoutParam.width = OtekLib.convDpToPx( saveActivity, 390 );
            m_iMainLayoutWidth = 390;
        }
        layoutBackground.setLayoutParams( bgLayoutParam );

        //Tailor the group backgrounds to the layout widths
        int iPadding = (int)(saveActivity.getResources().getDimensionPixelSize(R.dimen.setting_mainlayout_horizontal_padding) / density);

        Drawable dwBackground;
        RelativeLayout layout1 = (RelativeLayout)view.findViewById(R.id.layoutAutoRecyclePlay );
        // Copies the row's params only to read its size; the copy is never applied back to the
        // row.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams( layout1.getLayoutParams() );
        int layoutItemWidth = (int)(layoutParam.width / density);
        // MATCH_PARENT and WRAP_CONTENT are negative, so after dividing by density and truncating
        // they end up at 0 or below; the row then gets the panel width minus padding on both
        // sides, e.g. 390 - 2*16 = 358dp.
        if( layoutItemWidth <= 0 ){
            layoutItemWidth = m_iMainLayoutWidth - iPadding * 2;
        }

        // Passes width and height in dp, since both were divided by density.
        dwBackground = m_OtekLib.getTailoredDrawable( saveActivity, R.drawable.setting_group_bkground, layoutItemWidth, (int)(layoutParam.height / density), 2 );
        layout1.setBackground( dwBackground );

        layout1 = (RelativeLayout)view.findViewById(R.id.layoutAutoPlayNext );
        layoutParam = new RelativeLayout.LayoutParams( layout1.getLayoutParams() );
        layoutItemWidth = (int)(layoutParam.width / density);
        if( layoutItemWidth <= 0 ){
            layoutItemWidth = m_iMainLayoutWidth - iPadding * 2;
        }
        dwBackground = m_OtekLib.getTailoredDrawable( saveActivity, R.drawable.setting_group_bkground, layoutItemWidth, (int)(layoutParam.height / density), 2 );
        layout1.setBackground( dwBackground );

        layout1 = (RelativeLayout)view.findViewById(R.id.layoutTransLanguage );
        layoutParam = new RelativeLayout.LayoutParams( layout1.getLayoutParams() );
        layoutItemWidth = (int)(layoutParam.width / density);
        if( layoutItemWidth <= 0 ){
            layoutItemWidth = m_iMainLayoutWidth - iPadding * 2;
        }
        dwBackground = m_OtekLib.getTailoredDrawable( saveActivity, R.drawable.setting_group_bkground, layoutItemWidth,  (int)(layoutParam.height / density), 2 );
        layout1.setBackground( dwBackground );

        // From this row on, rows keep the width computed for the translation-language row and take
        // only their own height.
        layout1 = (RelativeLayout)view.findViewById(R.id.layoutBackgroundPlay );
        layoutParam = new RelativeLayout.LayoutParams( layout1.getLayoutParams() );
        dwBackground = m_OtekLib.getTailoredDrawable( saveActivity, R.drawable.setting_group_bkground, layoutItemWidth,  (int)(layoutParam.height / density), 2 );
        layout1.setBackground( dwBackground );

        layout1 = (RelativeLayout)view.findViewById(R.id.layoutFontSize );
        layoutParam = new RelativeLayout.LayoutParams( layout1.getLayoutParams() );
        dwBackground = m_OtekLib.getTailoredDrawable( saveActivity, R.drawable.setting_group_bkground, layoutItemWidth,  (int)(layoutParam.height / density), 2 );
        layout1.setBackground( dwBackground );

        layout1 = (RelativeLayout)view.findViewById(R.id.layoutClearTemporaryFile );
        layoutParam = new RelativeLayout.LayoutParams( layout1.getLayoutParams() );
        dwBackground = m_OtekLib.getTailoredDrawable( saveActivity, R.drawable.setting_group_bkground, layoutItemWidth,  (int)(layoutParam.height / density), 2 );
        layout1.setBackground( dwBackground );

        // The three reading-time rows share the drawable built for the clear-file row instead of
        // building their own, so they take that row's size.
        layout1 = (RelativeLayout)view.findViewById(R.id.layoutWordSentReadingTimes );
        layout1.setBackground( dwBackground );

        layout1 = (RelativeLayout)view.findViewById(R.id.layoutUnitReadingTimes );
        layout1.setBackground( dwBackground );

        layout1 = (RelativeLayout)view.findViewById(R.id.layoutReadAllTimeDelay );
        layout1.setBackground( dwBackground );

        layout1 = (RelativeLayout)view.findViewById(R.id.layoutPurchase );
        layoutParam = new RelativeLayout.LayoutParams( layout1.getLayoutParams() );
        dwBackground = m_OtekLib.getTailoredDrawable( saveActivity, R.drawable.setting_group_bkground, layoutItemWidth,  (int)(layoutParam.height / density), 2 );
        layout1.setBackground( dwBackground );

        layout1 = (RelativeLayout)view.findViewById(R.id.layoutRestorePurchase );
        layoutParam = new RelativeLayout.LayoutParams( layout1.getLayoutParams() );
        dwBackground = m_OtekLib.getTailoredDrawable( saveActivity, R.drawable.setting_group_bkground, layoutItemWidth,  (int)(layoutParam.height / density), 2 );
        layout1.setBackground( dwBackground );


        // Ten entries "1" to "10", so spinner index equals count minus one; both reading-count
        // spinners use this same list.
        ArrayList<String> arrayNumber = new ArrayList<String>();
        for( int i=1; i<=10; i++ ){
            arrayNumber.add( String.valueOf(i) );
        }
        ArrayAdapter<String> aspnWordSentReadingTimes = new ArrayAdapter<String>( this.getActivity(), R.layout.small_spinner_dropdown_item, arrayNumber );
        spinnerWordSentReadingTimes.setAdapter( aspnWordSentReadingTimes );

        ArrayAdapter<String> aspnUnitReadingTimes = new ArrayAdapter<String>( this.getActivity(), R.layout.small_spinner_dropdown_item, arrayNumber );
        spinnerUnitReadingTimes.setAdapter( aspnUnitReadingTimes );

        // Eleven entries: index 0 stands for 0.5 seconds, and index n for n seconds (n from 1 to
        // 10).
        ArrayList<String> arrayTimeDelay = new ArrayList<String>();
        arrayTimeDelay.add( "0.5" );
        for( int i=1; i<=10; i++ ){
            arrayTimeDelay.add( String.valueOf(i) );
        }
        ArrayAdapter<String> aspnReadAllTimeDelay = new ArrayAdapter<String>( this.getActivity(), R.layout.small_spinner_dropdown_item, arrayTimeDelay );
        spinnerReadAllTimeDelay.setAdapter( aspnReadAllTimeDelay );

        // Switches and segments are set before setListeners runs, so these starting values are not
        // written back to preferences.
        switchAutoPlayNext.setChecked( Utilities.m_bAutoPlayNext );
        switchBackgroundPlay.setChecked( Utilities.m_bBackgroundPlay );
        switchAutoRecyclePlay.setChecked( Utilities.m_bAutoRecyclePlay );
        // Only 3 selects simplified; any other stored value, including the default 2 that the
        // listener writes, shows traditional.
        if( Utilities.m_iTransLanguage == 3 ) {
            segmentTransLanguage.check(R.id.btnSimplifiedChinese);
        }
        else{
            segmentTransLanguage.check( R.id.btnTraditionalChinese );
        }

        // 2 and 1 map to the two larger sizes; any other value falls back to normal, which the
        // listener stores as 0.
        if( Utilities.m_iFontSize == 2 ) {
            segmentFontSize.check(R.id.fontBiggest);
        }
        else if( Utilities.m_iFontSize == 1 ) {
            segmentFontSize.check(R.id.fontBigger);
        }
        else{
            segmentFontSize.check(R.id.fontNormal);
        }

        SharedPreferences settings = this.getActivity().getSharedPreferences("AppPrefsFile", 0);
        m_iLastFuncIndex = settings.getInt("LastFuncIndex", 0);

        setListeners();

        // The auto-play-next row is shown only while auto recycle play is off; the listener at
        // changeAutoRecyclePlay keeps the same rule.
        if( Utilities.m_bAutoRecyclePlay )
            layoutAutoPlayNext.setVisibility( View.GONE );
        else
            layoutAutoPlayNext.setVisibility( View.VISIBLE );

        // Any value other than -1 hides the language choice.
        if( Utilities.m_iFixedDisplayLanguage != -1 )
            layoutTransLanguage.setVisibility( View.GONE );

        // Purchase and restore rows are hidden in the full version, so their buttons cannot be
        // reached there.
        if( Utilities.m_bIsFullVersion ) {
            layoutPurchase.setVisibility( View.GONE );
            layoutRestorePurchase.setVisibility( View.GONE );
        }

        // Stored counts run 1 to 10 and map to indexes 0 to 9, e.g. 3 selects index 2.
        spinnerWordSentReadingTimes.setSelection( Utilities.m_iWordSentReadingTimes - 1 );
        spinnerUnitReadingTimes.setSelection( Utilities.m_iUnitReadingTimes - 1 );
        // Integer division maps the delay to an index: 500ms gives 0, which is "0.5", and 3000ms
        // gives 3, which is "3"; this matches the reverse mapping in changeReadAllTimeDelay.
        spinnerReadAllTimeDelay.setSelection( (int)(Utilities.m_readAllTimeDelay / 1000) );

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach( Activity activity ) {

        super.onAttach( activity );

        saveActivity = activity;
    }


    /**
     * Must run before setListeners and before the initial state is set, since both use the fields
     * assigned here.
     */
    protected void findViews( View view ) {

        layoutTransLanguage = (RelativeLayout) view.findViewById(R.id.layoutTransLanguage);
        layoutPlaySpeed = (RelativeLayout)view.findViewById( R.id.layoutPlaySpeed );
        layoutPurchase = (RelativeLayout)view.findViewById( R.id.layoutPurchase );
        layoutRestorePurchase = (RelativeLayout)view.findViewById( R.id.layoutRestorePurchase );
        layoutAutoPlayNext = (RelativeLayout)view.findViewById( R.id.layoutAutoPlayNext );

        switchAutoPlayNext = (SwitchCompat) view.findViewById(R.id.switchAutoPlayNext);
        switchBackgroundPlay = (SwitchCompat)view.findViewById( R.id.switchBackgroundPlay );
        switchAutoRecyclePlay = (SwitchCompat)view.findViewById( R.id.switchAutoRecyclePlay );
        spinnerWordSentReadingTimes = (Spinner)view.findViewById( R.id.spinnerWordSentReadingTimes );
        spinnerUnitReadingTimes = (Spinner)view.findViewById( R.id.spinnerUnitReadingTimes );
        spinnerReadAllTimeDelay = (Spinner)view.findViewById( R.id.spinnerReadAllTimeDelay );

        segmentTransLanguage = (SegmentedRadioGroup)view.findViewById( R.id.segmentTransLanguage );
        segmentFontSize = ( SegmentedRadioGroup) view.findViewById( R.id.segmentFontSize );
        btnDone = (Button)view.findViewById( R.id.btnDone );
        btnCancel = (Button)view.findViewById( R.id.btnCancel );
        btnClearTemporaryFile = (Button)view.findViewById( R.id.btnClearTemporaryFile );
        btnPurchase = ( Button) view.findViewById( R.id.btnPurchase );
        btnRestorePurchase = ( Button) view.findViewById( R.id.btnRestorePurchase );
    }

    /**
     * Attached after the initial values are set; otherwise the setChecked and check calls would
     * immediately write them back.
     */
    private void setListeners() {

        btnDone.setOnClickListener( clickDone );
        btnCancel.setOnClickListener( clickCancel );
        switchBackgroundPlay.setOnCheckedChangeListener( changeBackgroundPlay );
        switchAutoPlayNext.setOnCheckedChangeListener( changeAutoPlayNext );
        switchAutoRecyclePlay.setOnCheckedChangeListener( changeAutoRecyclePlay );

        segmentFontSize.setOnCheckedChangeListener( changeFontSize );
        segmentTransLanguage.setOnCheckedChangeListener( changeTransLanguage );
        btnClearTemporaryFile.setOnClickListener( clickClearTemporaryFile );
        btnPurchase.setOnClickListener( clickPurchase );
        btnRestorePurchase.setOnClickListener( clickRestorePurchase );

        spinnerWordSentReadingTimes.setOnItemSelectedListener( changeWordSentReadingTimes );
        spinnerUnitReadingTimes.setOnItemSelectedListener( changeUnitReadingTimes );
        spinnerReadAllTimeDelay.setOnItemSelectedListener( changeReadAllTimeDelay );
    }

    /**
     * Maps the checked button to 2, 1 or 0 (normal is the default), stores it under "FontSize",
     * then mirrors it into Utilities.
     */
    private RadioGroup.OnCheckedChangeListener changeFontSize = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int iFontSize = 0;
            if( checkedId == R.id.fontBiggest )
                iFontSize = 2;
            else if( checkedId == R.id.fontBigger )
                iFontSize = 1;

            // apply writes to disk asynchronously; the Utilities field updated below is what code
            // in memory sees at once.
            SharedPreferences.Editor settings = getActivity().getSharedPreferences( "AppPrefsFile", 0).edit();
            settings.putInt( "FontSize", iFontSize );
            settings.apply();

            Utilities.m_iFontSize = iFontSize;
        }
    };

    private CompoundButton.OnCheckedChangeListener changeBackgroundPlay = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
            settings.putBoolean( "BackgroundPlay", isChecked );
            settings.apply();

            Utilities.m_bBackgroundPlay = isChecked;
        }
    };

    /**
     * Besides saving, shows or hides the auto-play-next row; hiding it leaves that setting's
     * stored value unchanged.
     */
    private CompoundButton.OnCheckedChangeListener changeAutoRecyclePlay = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            SharedPreferences.Editor settings = getActivity().getSharedPreferences("AppPrefsFile", 0).edit();
            settings.putBoolean( "AutoRecyclePlay", isChecked );
            settings.apply();

            Utilities.m_bAutoRecyclePlay = isChecked;

            if( isChecked ){
                layoutAutoPlayNext.setVisibility( View.GONE);
            }
            else {
                layoutAutoPlayNext.setVisibility(View.VISIBLE);
            }

        }
    };

    private CompoundButton.OnCheckedChangeListener changeAutoPlayNext = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            SharedPreferences.Editor settings = getActivity().getSharedPreferences( "AppPrefsFile", 0).edit();
            settings.putBoolean( "AutoPlayNext", isChecked );
            settings.apply();

            Utilities.m_bAutoPlayNext = isChecked;
        }
    };

    /**
     * Position 0 to 9 becomes a count of 1 to 10, e.g. position 4 is stored as 5.
     */
    private AdapterView.OnItemSelectedListener changeWordSentReadingTimes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {

            int iWordSentReadingTimes = position+1;
            SharedPreferences.Editor settings = getActivity().getSharedPreferences( "AppPrefsFile", 0).edit();
            settings.putInt( "WordSentReadingTimes", iWordSentReadingTimes );
            settings.apply();

            Utilities.m_iWordSentReadingTimes = iWordSentReadingTimes;
        }

        @Override
        public void onNothingSelected(AdapterView parent) {

        }
    };

    /**
     * Same mapping as the word and sentence spinner: position plus one, stored under
     * "UnitReadingTimes".
     */
    private AdapterView.OnItemSelectedListener changeUnitReadingTimes = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {

            int iUnitReadingTimes = position+1;
            SharedPreferences.Editor settings = getActivity().getSharedPreferences( "AppPrefsFile", 0).edit();
            settings.putInt( "UnitReadingTimes", iUnitReadingTimes );
            settings.apply();

            Utilities.m_iUnitReadingTimes = iUnitReadingTimes;
        }

        @Override
        public void onNothingSelected(AdapterView parent) {

        }
    };

    /**
     * Position 0 is the "0.5" entry, stored as 500ms; other positions are whole seconds, e.g.
     * position 3 is stored as 3000ms.
     */
    private AdapterView.OnItemSelectedListener changeReadAllTimeDelay = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {

            long readAllTimeDelay;
            if( position == 0 )
                readAllTimeDelay = 500;
            else
                readAllTimeDelay = position*1000;

            SharedPreferences.Editor settings = getActivity().getSharedPreferences( "AppPrefsFile", 0).edit();
            settings.putLong( "ReadAllTimeDelay", readAllTimeDelay );
            settings.apply();

            Utilities.m_readAllTimeDelay = readAllTimeDelay;
        }

        @Override
        public void onNothingSelected(AdapterView parent) {

        }
    };

    /**
     * Stores 3 when the simplified button is checked and 2 for any other button.
     */
    private RadioGroup.OnCheckedChangeListener changeTransLanguage = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            int iTransLanguage = 2;
            if( checkedId == R.id.btnSimplifiedChinese )
                iTransLanguage = 3;

            SharedPreferences.Editor settings = getActivity().getSharedPreferences( "AppPrefsFile", 0).edit();
            settings.putInt( "TransLanguage", iTransLanguage );
            settings.apply();

            Utilities.m_iTransLanguage = iTransLanguage;
        }
    };

    /**
     * Every change is already saved as it happens, so closing here only hides the dialog.
     */
    private View.OnClickListener clickDone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            getDialog().dismiss();
        }
    };

    /**
     * Does the same as Done: nothing is reverted, because each change was saved when it was made.
     */
    private View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            getDialog().dismiss();
        }
    };

    /**
     * Deletes only plain files directly inside the images folder of the external data directory;
     * subfolders and their contents stay.
     */
    private View.OnClickListener clickClearTemporaryFile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sImageFileDir = FileLib.getExternalDataFileDir( saveActivity );
            sImageFileDir = sImageFileDir + "/images";
            File directory = new File(sImageFileDir);

            // listFiles returns null when the folder is missing or not a directory, and then
            // nothing is deleted; the toast still shows and the flag is still set.
            File[] fList = directory.listFiles();
            if( fList != null ) {
                for( File file : fList ){
                    if( file.isFile() )
                        file.delete();
                }
            }

            Toast toast = Toast.makeText( saveActivity, R.string.ClearTemporaryFileDoneKey, Toast.LENGTH_SHORT );
            toast.show();

            m_bTemporaryFileCleared = true;
        }
    };

    /**
     * Reports code 3 to the receiver, if any, before dismissing, so the owner can start the
     * purchase flow.
     */
    private View.OnClickListener clickPurchase = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( resultReceiver != null ) {
                Bundle bundle = new Bundle();
                resultReceiver.send(3, bundle);
            }

            getDialog().dismiss();
        }
    };

    /**
     * Same as purchase but reports code 4.
     */
    private View.OnClickListener clickRestorePurchase = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( resultReceiver != null ) {
                Bundle bundle = new Bundle();
                resultReceiver.send(4, bundle);
            }

            getDialog().dismiss();
        }
    };

    /**
     * Width comes from a dimension resource; height is the screen height in dp minus 40, capped at
     * 700, e.g. a 900dp screen gives 700dp and a 600dp screen gives 560dp.
     */
    private void setDialogSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) saveActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        Point size = new Point();
        display.getSize(size);

        Window window = getDialog().getWindow();
        // Guarded because the dialog window may not exist yet; when it is null, the size is left
        // as it is.
        if( window != null ) {
            Point ptScreen = OtekLib.getScreenSizeInDp( saveActivity );
            int iDialogHeight = ptScreen.y - 40;
            if( iDialogHeight > 700 )    iDialogHeight = 700;
            window.setLayout( saveActivity.getResources().getDimensionPixelSize( R.dimen.SettingViewWidth_Tablet ), OtekLib.convDpToPx( saveActivity, iDialogHeight ) );
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Sized here, once the dialog window exists, rather than in onCreateView.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {

        super.onConfigurationChanged( newConfig );

        // Recomputed so a rotation that changes the screen height adjusts the dialog height.
        setDialogSize();
    }

    @Override
    public void onStop() {
        // When the cache was cleared, code 2 is sent first and then code 1; with no receiver,
        // neither is sent.
        if( resultReceiver != null ) {
            if (m_bTemporaryFileCleared) {
                Bundle bundle = new Bundle();
                resultReceiver.send(2, bundle);
            }

            Bundle bundle = new Bundle();
            resultReceiver.send(1, bundle);
        }

        super.onStop();
    }
}
