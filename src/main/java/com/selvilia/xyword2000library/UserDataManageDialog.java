/*
 * Shows a dialog that explains user-data export and, once the add-value version allows it, zips
 * every entry in the user database directory and passes the archive to a mail chooser. onAttach
 * stores the host activity in saveActivity, and view setup, sizing and export all rely on it, so
 * they must run after attach. onCreateView inflates the layout, looks up the views, fits the
 * background to the screen, reads the optional arguments and only then wires the listeners. Export
 * goes from clickExport to either a purchase prompt or a confirmation, and the confirmation then
 * calls doClickExport. On tablets, setDialogSize fixes the window size on every resume and every
 * configuration change.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.oteklibrary2.ZipManager;
import com.selvilia.xyword2000library.data.ReminderSettingData;

import java.io.File;
import java.util.ArrayList;

// Dialog for exporting the user data as a zipped mail attachment.

@SuppressLint("NewApi")
public class UserDataManageDialog extends DialogFragment implements View.OnClickListener {

    private int m_iCurSelectedRow = -1;

	private Button btnBack;
    private Button btnExport;

    private TextView labelTitle;
    private TextView labelExplainPlusPack;
    private TextView labelAboutPlusPack;

    private int m_iTableViewWidth;

	/**
	 * Filled from the "title" and "description" argument keys in onCreateView when arguments
	 * exist, and null otherwise.
	 */
	private String m_sReminderTitle;  //input parameter
	private String m_sReminderDescription;  //input parameter
	
	/**
	 * Spinner shown while doClickExport runs and dismissed at its end.
	 */
	private ProgressDialog processingDialog = null;

	/**
	 * Set in onAttach and null before that, so every use of it depends on the fragment being
	 * attached.
	 */
	Activity saveActivity = null;

    private ArrayList<ReminderSettingData> m_arraySetting = new ArrayList<ReminderSettingData>();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones get a full-screen black theme, while tablets keep the default dialog style and
        // are sized later by setDialogSize.
        if (!XYWordUtilities.isPad)
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black);
	}

	/**
	 * Sets no arguments, so m_sReminderTitle and m_sReminderDescription stay null unless the
	 * caller adds them with setArguments.
	 */
	public static UserDataManageDialog newInstance() {
        UserDataManageDialog f = new UserDataManageDialog();

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.user_data_manage_dialog, container, false);
		// Removes the title bar; the window feature has to be requested before the dialog's
		// content is set, which is why it is done here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Screen size used to fit the background
        Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);

		OtekLib myLib = new OtekLib(this.getActivity());

	    Point mainLayoutSize = new Point();
	    mainLayoutSize.x = screenSize.x;
	    // Usable height in dp is the screen height minus the tab bar and the status bar.
	    mainLayoutSize.y = screenSize.y - XYWordUtilities.m_iTabHeightInDp - XYWordUtilities.m_iStatusBarInDp;

        LinearLayout layoutBackground = (LinearLayout)v.findViewById(R.id.layoutBackground);

        // Must run before labelTitle is styled or setViewListeners is called, because both use the
        // fields it fills.
        findViews(v);

        if (!XYWordUtilities.isPad)
        {
            LinearLayout.LayoutParams framelp = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
            // Caps the phone frame at 400 dp; on a 411 dp wide screen the frame becomes 400 dp,
            // and mainLayoutSize.x is set to match so the background is scaled to the frame.
            if (screenSize.x > 400) {
                framelp.width = OtekLib.convDpToPx(saveActivity, 400);
                mainLayoutSize.x = 400;
            }

            layoutBackground.setLayoutParams(framelp);
        }

        Drawable d = null;
        if(XYWordUtilities.isPad)
            d = saveActivity.getResources().getDrawable(R.drawable.bookmarksetting_bkground_ipad);
        else
        {
            int iResId = R.drawable.lessonindex_bkground3;

            Point imageSize = myLib.getImageSize(saveActivity, iResId);
            // Keeps the smaller of the height and width ratios; for example, an 800x1000 image in
            // a 400x600 layout gives 1.67 and 2.0, so 1.67 is used.
            float scaleRatio = ((float)imageSize.y / (float)mainLayoutSize.y);
            float scaleRatioWidth = ((float)imageSize.x / (float)mainLayoutSize.x);

            if(scaleRatio > scaleRatioWidth)
                scaleRatio = scaleRatioWidth;

            d = myLib.getTailoredDrawable(saveActivity, iResId, mainLayoutSize.x, mainLayoutSize.x, scaleRatio);
        }

        layoutBackground.setBackground(d);

        if(XYWordUtilities.isPad)
        {
            RelativeLayout navigationBarLayout = (RelativeLayout)v.findViewById(R.id.layoutNavigationBar);
            navigationBarLayout.setBackground(getResources().getDrawable(R.drawable.navibar_bkground_ipad_ios7));

            labelTitle.setTextAppearance(saveActivity, R.style.NavigationBarTitleTextTablet);
        }

	    m_iTableViewWidth = 400;

		//get parameter data
		Bundle bundle = this.getArguments();
		if (bundle != null) 
		{
			m_sReminderTitle = bundle.getString("title");
			m_sReminderDescription = bundle.getString("description");
		}

        // Joins two explanation strings with a blank line between them.
        String ss = getString(R.string.UserDataExplain_1Key) + "\n\n" +
                getString(R.string.UserDataExplain_2_NoPlusPackKey);

        labelExplainPlusPack.setText(ss);

        setViewListeners();

        // Hides the about-plus-pack link once m_iAddValueVersion reaches
        // m_iAddValueReleaseVersion.
        if(XYWordUtilities.m_iAddValueVersion >= XYWordUtilities.m_iAddValueReleaseVersion)
            labelAboutPlusPack.setVisibility(View.GONE);
		
		return v;
	}
	
	
	/**
	 * The buttons and the link get their own listeners in setViewListeners, so their clicks do not
	 * come here.
	 */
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
     * Only tablets are resized: 500 dp wide, and the screen height minus 40 dp, capped at 640; an
     * 800 dp screen gives 640, and a 600 dp screen gives 560.
     */
    private void setDialogSize()
    {
        if(XYWordUtilities.isPad)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)saveActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);

            Point size = new Point();

            display.getSize(size);

            Window window = getDialog().getWindow();
            // The window is checked for null before its size is set.
            if(window != null)
            {
                Point screenSize = OtekLib.getScreenSizeInDp(saveActivity);
                int width = 500;
                int height = screenSize.y - 40;

                if(height > 640)
                    height = 640;

                window.setLayout(OtekLib.convDpToPx(saveActivity, width), OtekLib.convDpToPx(saveActivity, height));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onResume() {
        // Resume fragment
        super.onResume();

        // Applied on resume because the dialog window exists by then.
        setDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputed because rotation changes the screen height that the dialog size depends on.
        setDialogSize();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void findViews(View v)
    {
        // These IDs must exist in user_data_manage_dialog, or setViewListeners will fail on a null
        // view.
        btnBack = (Button) v.findViewById(R.id.btnBack);
        btnExport = (Button) v.findViewById(R.id.btnExport);

        labelTitle = (TextView)v.findViewById(R.id.labelTitle);
        labelExplainPlusPack = (TextView)v.findViewById(R.id.labelExplainPlusPack);
        labelAboutPlusPack = (TextView)v.findViewById(R.id.labelAboutPlusPack);
    }

    private void setViewListeners()
    {
        btnBack.setOnClickListener(clickBack);
        btnExport.setOnClickListener(clickExport);
        labelAboutPlusPack.setOnClickListener(clickAboutPlusPack);
    }

	private View.OnClickListener clickBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

            getDialog().dismiss();
		}
	};

    private View.OnClickListener clickAboutPlusPack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Opens KnowPlusPackDialog on top of this one under the tag "dialog", with an empty
            // arguments bundle.
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            KnowPlusPackDialog newFragment = KnowPlusPackDialog.newInstance();

            Bundle bundle = new Bundle();

            newFragment.setArguments(bundle);
            newFragment.show(ft, "dialog");
        }
    };

    private View.OnClickListener clickExport = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A value below 1 leads to the purchase prompt; 1 or more asks for confirmation before
            // exporting.
            if(XYWordUtilities.m_iAddValueVersion < 1)
                showBuyAddValueMessage();
            else
            {
                String ss;
                ss = getString(R.string.SureToExportUserDataKey);

                AlertDialog.Builder promptAsk = new AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
                promptAsk.setMessage(ss);
                promptAsk.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The export starts only after OK; Cancel just closes the prompt.
                        doClickExport();
                    }
                });
                promptAsk.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                promptAsk.show();
            }
        }
    };

    /**
     * Shows a spinner, rebuilds the zip from the user database directory, and starts a mail
     * chooser with the archive attached. Any exception from zipping through startActivity is
     * caught and printed, which skips the chooser, and the spinner is dismissed in either case.
     */
    private void doClickExport()
    {
        processingDialog = new ProgressDialog(saveActivity);
        processingDialog.setCancelable(true);
        processingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        processingDialog.show();

        // The archive is written to the external data directory as userdata plus the configured
        // extension.
        String sZipFile = FileLib.getExternalDataFileDir(saveActivity) + "/userdata." + XYWordUtilities.m_sUserDataFileExt;

        File zipFile = new File(sZipFile);
        // Deletes an earlier archive so that the new zip is built from scratch.
        if(zipFile.exists())
            zipFile.delete();

        File directory = new File(XYWordUtilities.m_sUserDBPath);
        // Lists only the direct entries of the directory; listFiles returns null if the path is
        // not a readable directory.
        File[] flist=directory.listFiles();
        ZipManager zipManager = new ZipManager();

        try
        {
            zipManager.zip(flist, sZipFile);
        String sSubject = getString(R.string.ExportUserDataSubjectKey);
        String sMessageBody = getString(R.string.ExportMailMessageKey);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { ""});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sMessageBody);

        File zipAttachment = new File(sZipFile);
            Uri data = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(saveActivity, XYWordUtilities.m_sFileProviderAuthorities, zipAttachment);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else
                data = Uri.fromFile(zipAttachment);

            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, data);

        startActivity(Intent.createChooser(emailIntent, getString(R.string.ExportUserDataSubjectKey)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs once startActivity returns or after the exception is caught.
        processingDialog.dismiss();
    }


    /**
     * Uses the framework AlertDialog builder. Buy Now casts saveActivity to DataPassListener, so
     * the host activity must implement it; it sends the BUY_ADD_VALUE request with value "1",
     * addressed to SettingFragment.
     */
    private void showBuyAddValueMessage()
    {
        String ss;

        ss = getString(R.string.IfPurchaseAddValueForThisFunctionKey);
        android.app.AlertDialog.Builder promptAsk = new android.app.AlertDialog.Builder(saveActivity, R.style.MyAlertDialogStyle);
        promptAsk.setMessage(ss);
        promptAsk.setPositiveButton(getString(R.string.BuyNowKey), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                ((DataPassListener)saveActivity).passData("SettingFragment", "", "BUY_ADD_VALUE", "1", null);
            }
        });
        promptAsk.setNegativeButton(getString(R.string.ConsiderLaterKey), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });

        promptAsk.show();
    }
}
