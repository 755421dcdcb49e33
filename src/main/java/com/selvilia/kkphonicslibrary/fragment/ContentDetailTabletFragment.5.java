package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;

public class ContentDetailTabletFragment extends Fragment implements DataPassListener {

    //View part
    Button btnFontSize, btnDisplayMode, btnPlaySpeed, btnAudioPanelSwitch;
    Button btnExplainView, btnWordView, btnSpecialSpellingView, btnSentenceView, btnRhymeView;
    RelativeLayout layoutMorePanel;
    GestureWebView webView;
    private Handler mDelayedClosePanelHandler = null;
    private Runnable delayedClosePanel;
    FrameLayout layoutAudioPanel;
    RelativeLayout normalModeView, shadowingModeView;
    FrameLayout layoutWebContent;
    RelativeLayout layoutLoadingPanel;

    //Web content preparation
    int m_iCurLessonType = 0;
    Activity saveActivity;
    PhonetLesson m_phonetLesson;

    //Audio Panel
    int m_iMainLayoutWidth;
    boolean m_bAudioPanelOpenned;

    //The main layout for explain
    int kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin;
    String m_sWebContentBody;

    private void adjustButtonsOnScrollBar() {
        //Adjust the buttons in scroll bar
        DataAccess dataAccess = new DataAccess(saveActivity);
        // The special-spelling tab is shown only when the lesson has at least one row in
        // "Special_Words"; a count of zero hides it entirely.
        int iDataCount = dataAccess.getDataCountByID("Special_Words", m_phonetLesson.sPhonetID);
        if (iDataCount > 0)
            btnSpecialSpellingView.setVisibility(View.VISIBLE);
        else
            btnSpecialSpellingView.setVisibility(View.GONE);
    }

    //Read and set the voice for word / example sentence / popup audio file
    private String readAndSetVoiceFile(String sVoiceID, long timeDelayToRead) {

        String sSaveFileName;
        //Read and set the word audio file
        DataAccess dataAccess = new DataAccess(saveActivity);
        // getVoiceData is given both names; a return of 0 means the AAC file was written, and any
        // other value is taken as MP3.
        int iFileType = dataAccess.getVoiceData(sVoiceID, "word_audio_file.aac", "word_audio_file.mp3");
        if (iFileType == 0) {
            //AAC file
            Utilities.setVoiceFile(saveActivity, "word_audio_file.aac", true, timeDelayToRead);
            // The returned path is built from Utilities.FILE_PATH plus the same fixed name, so
            // each call overwrites the previous word audio file.
            sSaveFileName = Utilities.FILE_PATH + "word_audio_file.aac";
        } else {
            Utilities.setVoiceFile(saveActivity, "word_audio_file.mp3", true, timeDelayToRead);
            sSaveFileName = Utilities.FILE_PATH + "word_audio_file.mp3";
        }
        return sSaveFileName;
    }

    private void doClickMorePanel() {
        // Cancel any pending auto-close before toggling; otherwise a timer started by an earlier
        // click could hide the panel right after it is shown again.
        if (mDelayedClosePanelHandler != null) {
            mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
            mDelayedClosePanelHandler = null;
        }

        if (layoutMorePanel.getVisibility() != View.VISIBLE) {
            layoutMorePanel.setVisibility(View.VISIBLE);
            setFontSizeButtonImage(Utilities.m_iFontSize);

            //Auto close
            if (mDelayedClosePanelHandler != null) {
                mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
                mDelayedClosePanelHandler = null;
            }
            //Set time to close
            mDelayedClosePanelHandler = new Handler();
            // Re-arming the timer restarts the 4-second countdown, so each click on the panel
            // gives the user another full 4 seconds before delayedClosePanel runs.
            mDelayedClosePanelHandler.postDelayed(delayedClosePanel, 4000);
        } else
            layoutMorePanel.setVisibility(View.GONE);
    }

    private void doClickAudioPanelSwitch() {
        // Cancel a pending auto-close first so an older 4-second timer cannot fire while the audio
        // panel is being switched.
        if (mDelayedClosePanelHandler != null) {
            mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
            mDelayedClosePanelHandler = null;
        }

        if (layoutAudioPanel.getVisibility() == View.VISIBLE) { //It is visible, change it to invisible
            // Shadowing mode has its own audio actions, so those are stopped and the panel is put
            // back into normal mode before it is hidden; the next open then starts in normal mode.
            if (shadowingModeView.getVisibility() == View.VISIBLE) {
                stopAllShadowAudioActions();
                normalModeView.setVisibility(View.VISIBLE);
                shadowingModeView.setVisibility(View.INVISIBLE);
            } else
                stopAllAudioActions(true);
            layoutAudioPanel.setVisibility(View.GONE);
            m_bAudioPanelOpenned = false;
        } else {
            layoutAudioPanel.setVisibility(View.VISIBLE);
            m_bAudioPanelOpenned = true;
        }
        setAudioPanelSwitchButtonImage(m_bAudioPanelOpenned);

        //Save the open/close value
        SharedPreferences sp = getActivity().getSharedPreferences("AppPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor settings = sp.edit();
        settings.putBoolean("AudioPanelOpenStatus", m_bAudioPanelOpenned);
        settings.apply();

        //Auto close
        if (mDelayedClosePanelHandler != null) {
            mDelayedClosePanelHandler.removeCallbacks(delayedClosePanel);
            mDelayedClosePanelHandler = null;
        }
        //Set time to close
        mDelayedClosePanelHandler = new Handler();
        mDelayedClosePanelHandler.postDelayed(delayedClosePanel, 4000);
    }

    private void setDisplayModeButtonImage(int iDisplayMode) {
        int iResId;
        // Only display mode 2 uses the source-only image; every other value shows the
        // source-plus-translation image.
        if (iDisplayMode == 2)
            iResId = R.drawable.more_source_display_mode;
        else
            iResId = R.drawable.more_source_trans_display_mode;
        btnDisplayMode.setBackground(ResourcesCompat.getDrawable(getResources(), iResId, null));
    }

    @SuppressWarnings("deprecation")
    private void setFontSizeButtonImage(int iFontSize) {
        int iResId;
        // Font sizes 1 and 2 get the bigger images; 0 and any other value fall back to the normal
        // image.
        switch (iFontSize) {
            case 1:
                iResId = R.drawable.more_font_bigger;
                break;
            case 2:
                iResId = R.drawable.more_font_biggest;
                break;
            default:
                iResId = R.drawable.more_font_normal;
                break;
        }

        btnFontSize.setBackground(saveActivity.getResources().getDrawable(iResId));
    }

    @SuppressWarnings("deprecation")
    private void setAudioPanelSwitchButtonImage(boolean bIsOpen) {
        int iResId;
        if (bIsOpen)
            iResId = R.drawable.toolbar_audio_panel_open_status;
        else
            iResId = R.drawable.toolbar_audio_panel_close_status;

        btnAudioPanelSwitch.setBackground(saveActivity.getResources().getDrawable(iResId));
    }

    @SuppressWarnings("deprecation")
    private void setPlaySpeedButtonImage(int iPlaySpeed) {
        // Speed 1 and any value outside 0 to 4 keep this default 1x image.
        int iResId = R.drawable.more_speed_1x;

        switch (iPlaySpeed) {
            case 0:
                iResId = R.drawable.more_speed_120x;
                break;
            case 2:
                iResId = R.drawable.more_speed_085x;
                break;
            case 3:
                iResId = R.drawable.more_speed_070x;
                break;
            case 4:
                iResId = R.drawable.more_speed_050x;
                break;
        }

        btnPlaySpeed.setBackground(saveActivity.getResources().getDrawable(iResId));
    }

    private void doClickExplainView() {
        // Re-clicking the tab already shown does nothing, so audio keeps playing and the page is
        // not reloaded.
        if (m_iCurLessonType != 0) {
            stopNormalAndShadowAudioFunction();
            layoutWebContent.setVisibility(View.VISIBLE);

            // Exactly one tab button is selected at a time; each doClick*View method sets all five
            // buttons to keep this.
            btnExplainView.setSelected(true);
            btnWordView.setSelected(false);
            btnSpecialSpellingView.setSelected(false);
            btnSentenceView.setSelected(false);
            btnRhymeView.setSelected(false);
            // m_iCurLessonType must be set before showWebContent so the switch builds the body for
            // the new tab.
            m_iCurLessonType = 0;

            showWebContent(m_iCurLessonType);
        }
    }

    private void doClickWordView() {
        if (m_iCurLessonType != 1) {
            stopNormalAndShadowAudioFunction();
            layoutWebContent.setVisibility(View.VISIBLE);

            btnExplainView.setSelected(false);
            btnWordView.setSelected(true);
            btnSpecialSpellingView.setSelected(false);
            btnSentenceView.setSelected(false);
            btnRhymeView.setSelected(false);
            m_iCurLessonType = 1;

            showWebContent(m_iCurLessonType);
        }
    }

    private void doClickSpecialSpellingView() {
        if (m_iCurLessonType != 2) {
            stopNormalAndShadowAudioFunction();
            layoutWebContent.setVisibility(View.VISIBLE);

            btnExplainView.setSelected(false);
            btnWordView.setSelected(false);
            btnSpecialSpellingView.setSelected(true);
            btnSentenceView.setSelected(false);
            btnRhymeView.setSelected(false);
            m_iCurLessonType = 2;

            showWebContent(m_iCurLessonType);
        }
    }

    private void doClickSentenceView() {
        if (m_iCurLessonType != 3) {
            stopNormalAndShadowAudioFunction();
            layoutWebContent.setVisibility(View.VISIBLE);

            btnExplainView.setSelected(false);
            btnWordView.setSelected(false);
            btnSpecialSpellingView.setSelected(false);
            btnSentenceView.setSelected(true);
            btnRhymeView.setSelected(false);
            m_iCurLessonType = 3;

            showWebContent(m_iCurLessonType);
        }
    }

    private void doClickRhymeView() {
        if (m_iCurLessonType != 4) {
            stopNormalAndShadowAudioFunction();
            layoutWebContent.setVisibility(View.VISIBLE);

            btnExplainView.setSelected(false);
            btnWordView.setSelected(false);
            btnSpecialSpellingView.setSelected(false);
            btnSentenceView.setSelected(false);
            btnRhymeView.setSelected(true);
            m_iCurLessonType = 4;

            showWebContent(m_iCurLessonType);
        }
    }

    private void showContent() {
        OtekLib myLib = new OtekLib(saveActivity);
        // The left margin is passed twice, so the page uses equal left and right margins.
        String sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
        // Reuses the body cached by showWebContent, so only the head (for example a new font size
        // or width) is rebuilt, without querying lesson data again.
        String sBody = m_sWebContentBody;

        // The cache is cleared so the WebView does not keep an earlier page or style after the
        // head changes.
        webView.clearCache(true);
        webView.loadDataWithBaseURL("file:///android_asset/", sHtmlHead + "<div id=\"WARPPER\">" + sBody + "</div></body></html>", "text/html", "utf-8", null);
    }

    //Show web content
    private void showWebContent(int iLessonType) {
        // The loading panel is shown before the page is built; it is expected to be hidden once
        // the WebView finishes loading.
        layoutLoadingPanel.setVisibility(View.VISIBLE);
        OtekLib myLib = new OtekLib(saveActivity);
        StringBuilder sWebContent = new StringBuilder("");
        String sHtmlHead;

        switch (iLessonType) {
            case 0:
                sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
                sWebContent.append(sHtmlHead);
                sWebContent.append("<div id=\"WARPPER\">");
                // The body is kept in m_sWebContentBody so showContent can later redraw the same
                // tab without rebuilding it.
                m_sWebContentBody = prepareExplainViewContent();
                sWebContent.append(m_sWebContentBody);
                sWebContent.append("</div>");
                sWebContent.append("</body></html>");
                break;
            case 1:
                sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
                sWebContent.append(sHtmlHead);
                sWebContent.append("<div id=\"WARPPER\">");
                m_sWebContentBody = prepareWordViewContent();
                sWebContent.append(m_sWebContentBody);
                sWebContent.append("</div>");
                sWebContent.append("</body></html>");
                break;
            case 2:
                sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
                sWebContent.append(sHtmlHead);
                sWebContent.append("<div id=\"WARPPER\">");
                m_sWebContentBody = prepareSpecialSpellingViewContent();
                sWebContent.append(m_sWebContentBody);
                sWebContent.append("</div>");
                sWebContent.append("</body></html>");
                break;
            case 3:
                sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
                sWebContent.append(sHtmlHead);
                sWebContent.append("<div id=\"WARPPER\">");
                m_sWebContentBody = preparePhraseSentenceViewContent();
                sWebContent.append(m_sWebContentBody);
                sWebContent.append("</div>");
                sWebContent.append("</body></html>");
                break;
            // Type 4 and any value outside 0 to 3 fall through to the rhyme view.
            default:
                sHtmlHead = myLib.CreateHtmlHead(saveActivity, m_iMainLayoutWidth, -1, Utilities.m_iFontSize, kWebContentLeftMargin, kWebContentLeftMargin, kWebContentTopMargin, kWebContentBottomMargin, "templates/header-template.htm", "lessonstyle", "", "lessonstyle");
                sWebContent.append(sHtmlHead);
                sWebContent.append("<div id=\"WARPPER\">");
                m_sWebContentBody = prepareRhymeViewContent();
                sWebContent.append(m_sWebContentBody);
                sWebContent.append("</div>");
                sWebContent.append("</body></html>");
                break;
        }
        webView.clearCache(true);
        webView.loadDataWithBaseURL("file:///android_asset/", sWebContent.toString(), "text/html", "utf-8", null);
    }

    //Read the lesson bottom template and fill in the button class and image width
    private String getBottomTemplateHtml() {
        String sHtmlBottom = OtekLib.getTextFromFileInResource("templates/lesson-bottom-template.htm", saveActivity);
        // The template placeholders are replaced with fixed values, so every lesson bottom uses
        // the "table_btn_iphone" class and 46-wide images.
        sHtmlBottom = sHtmlBottom.replace("%table_btn_class", "table_btn_iphone");
        sHtmlBottom = sHtmlBottom.replace("%image_width", "46");
        return sHtmlBottom;
    }
}
