package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.UserDataAccess;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.BookmarkItem;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GestureWebView;
import com.selvilia.oteklibrary2.OtekLib;
import java.util.ArrayList;
import java.util.List;

public class ContentDetailTabletFragment extends Fragment implements DataPassListener {

    class SetListSelectionRunnable implements Runnable {
        private int iSelectedRow;

        public SetListSelectionRunnable(int iSelectedRow) {
            this.iSelectedRow = iSelectedRow;
        }

        @Override
        public void run() {
            setListSelection(this.iSelectedRow);
        }
    }

    private void setListeners() {
        btnRead.setOnClickListener(clickReadCurSentence);
        btnReadPrev.setOnClickListener(clickReadPrev);
        btnReadNext.setOnClickListener(clickReadNext);
        btnReadAll.setOnClickListener(clickReadAll);
        btnPlayLoop.setOnClickListener(clickPlayLoop);
        btnChangeMode.setOnClickListener(clickChangeMode);

        btnPlayOriginal.setOnClickListener(clickPlayOriginal);
        btnPlayRecord.setOnClickListener(clickPlayRecorded);
        btnRecord.setOnClickListener(clickRecord);
        btnRecordPrev.setOnClickListener(clickRecordPrev);
        btnRecordNext.setOnClickListener(clickRecordNext);
        btnChangeMode2.setOnClickListener(clickChangeMode2);

        btnExplainView.setOnClickListener(clickExplainView);
        btnWordView.setOnClickListener(clickWordView);
        btnSpecialSpellingView.setOnClickListener(clickSpecialSpellingView);
        btnSentenceView.setOnClickListener(clickSentenceView);
        btnRhymeView.setOnClickListener(clickRhymeView);

        btnLessonList.setOnClickListener(clickLessonList);
        btnReset.setOnClickListener(clickReset);
        btnDelete.setOnClickListener(clickDelete);
        btnSetting.setOnClickListener(clickSetting);

        btnMorePanelSwitch.setOnClickListener(clickMorePanelSwitch );
        btnBookmark.setOnClickListener( clickBookmark );
        btnAudioPanelSwitch.setOnClickListener( clickAudioPanelSwitch );
        btnPlaySpeed.setOnClickListener( clickPlaySpeed);
        btnFontSize.setOnClickListener( clickFontSize );
        btnDisplayMode.setOnClickListener( clickDisplayMode );

        lessonListView.setOnItemClickListener(didSelectRowAtIndexPath);
    }
;

    @Override
    public void onPause() {
        // Audio in shadowing mode is always stopped. Otherwise it keeps playing only when
        // background play is on and the music service is actually playing.
        if (shadowingModeView.getVisibility() == View.VISIBLE) {
            stopNormalAndShadowAudioFunction();
        } else {
            // keep audio running while background playback is active
            boolean bStopAudioAction = true;
            if (Utilities.m_bBackgroundPlay) {
                if (Utilities.playMusicService != null) {
                    if (Utilities.playMusicService.isPlaying()) {
                        bStopAudioAction = false;
                    }
                }
            }

            if (bStopAudioAction) {
                stopAllAudioActions(false);
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Activity activity = this.getActivity();
        // When the activity or its window is gone, nothing is saved and super.onDestroy is not
        // called.
        if ( activity == null || activity.getWindow() == null )
            return;

        if (null != btnDelete) {
           // Delete mode is left before the state is saved, so it never carries over to the next
           // start.
           if (m_bDeleteMode)
               doClickDelete();
        }

        stopNormalAndShadowAudioFunction();
        float density = saveActivity.getResources().getDisplayMetrics().density;

        String sLessonIDKey, sLessonTypeKey;
        // Sound type 0 is the bookmark list and 2 is consonants; any other value is saved under
        // the vowel keys.
        switch (m_iSoundType) {
            case 0:
                sLessonIDKey = "LessonBookmarkLessonID";
                sLessonTypeKey = "LessonBookmarkLessonType";
                break;
            case 2:
                sLessonIDKey = "LessonConsonantLessonID";
                sLessonTypeKey = "LessonConsonantLessonType";
                break;
            default:
                sLessonIDKey = "LessonVowelLessonID";
                sLessonTypeKey = "LessonVowelLessonType";
                break;
        }

        SharedPreferences settings = saveActivity.getSharedPreferences("AppPrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(sLessonIDKey, m_phonetLesson.sPhonetID);
        editor.putInt(sLessonTypeKey, m_iCurLessonType);

        if (null != webView) {
            // The scroll offset is kept in dp so it can be restored at a different pixel density.
            // For example, 300 px at density 2.0 is stored as 150.
            int yPos = (int) (webView.getScrollY() / density);
            editor.putInt("LastLessonContentScrollPosition", yPos);
            // The editor is committed only inside this branch, so the lesson ID and type put above
            // are not saved when webView is null.
            editor.commit();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if ( activity != null )
            loadInterstitialAd();

    }

    private void doRotate(int newOrientation) {
        OtekLib.getScreenSizeInDp(saveActivity);

        float density = saveActivity.getResources().getDisplayMetrics().density;
        // In landscape the lesson list panel is shown beside the content, so the lesson list
        // button and its dialog are not needed. In portrait the button comes back to open the
        // list.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (panelMainCourseList != null) {
                panelMainCourseList.setVisibility(View.VISIBLE);
                // The list row is set 100 ms later, when the panel that was just made visible has
                // been laid out.
                SetListSelectionRunnable delayedSetListSelection = new SetListSelectionRunnable(m_iCurSelectedRow);
                Handler h = new Handler();
                h.postDelayed(delayedSetListSelection, 100);
            }

            if ( null != newFragment )
                newFragment.dismiss();

            if (null != btnLessonList)
                btnLessonList.setVisibility(View.GONE);
        } else {
            if (panelMainCourseList != null) {
                panelMainCourseList.setVisibility(View.GONE);
            }
            if (null != btnLessonList)
                btnLessonList.setVisibility(View.VISIBLE);
        }
    }


    private Runnable delayedUpdateWebContent;

    private void updateWebContent(int orientation) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doRotate(newConfig.orientation);

        Handler delayedReadHandler = new Handler();
        delayedReadHandler.postDelayed(delayedUpdateWebContent, 100);
    }

    private void loadBookmarkContent() {
        List<BookmarkItem> arrayBookmarkItem = new ArrayList<BookmarkItem>();
        UserDataAccess d = new UserDataAccess(saveActivity);
        d.readBookmarkItems(0, arrayBookmarkItem);

        // The bookmark list replaces the lesson list entirely. Every bookmark becomes a lesson row
        // of type 1, numbered from 1 in the order read.
        m_arrayLesson.clear();
        int iNumbering = 1;
        for (int i = 0; i < arrayBookmarkItem.size(); i++) {
            BookmarkItem bookmarkItem = arrayBookmarkItem.get(i);
            String sPhonet = bookmarkItem.sKana;
            String sKanaID = bookmarkItem.sKanaID;
            int iSoundType = bookmarkItem.iKanaType;
            int iSubSoundType = bookmarkItem.iSubSoundType;

            LessonData lessonData = new LessonData();
            lessonData.sID = sKanaID;
            lessonData.sTitle = sPhonet;
            lessonData.iType = 1;
            lessonData.iSoundType = iSoundType;
            lessonData.iSubSoundType = iSubSoundType;
            lessonData.iNumbering = iNumbering;
            iNumbering++;

            m_arrayLesson.add(lessonData);
        }
    }

    private void updateChangeToBookmark(String sKey, int iStatus) {

    }

    /**
     * Returns 0 when the selection moved, -1 when there is no earlier row to move to, and -2 when
     * the target is locked in the free version. The lock check is not made for the bookmark list
     * (sound type 0).
     */
    private int doGoPrevLesson() {
        int iRetCode = -1;
        if (m_iCurSelectedRow > 0) {
            int iNewSelectedRow = m_iCurSelectedRow - 1;

            LessonData lessonData = m_arrayLesson.get(iNewSelectedRow);
            // Rows of type 2 are skipped as navigation targets, but only one step: two such rows
            // in a row would still land on the second one. If the skipped row is the first, there
            // is no previous lesson and -1 is returned.
            if (lessonData.iType == 2) {
                if (iNewSelectedRow > 0)
                    iNewSelectedRow--;
                else
                    iNewSelectedRow = -1;
            }

            if (iNewSelectedRow != -1) {
                iRetCode = 0;
                boolean bAccessible = true;
                if (m_iSoundType != 0) {
                    if (!Utilities.m_bIsFullVersion) {
                        LessonData lessonData1 = m_arrayLesson.get(iNewSelectedRow);
                        Utilities myUtilities = new Utilities();
                        bAccessible = myUtilities.ifAvailableForFreeVersion(m_iSoundType, 1, lessonData1.sID);
                    }

                    if (!bAccessible)
                        iRetCode = -2;
                }

                if (iRetCode != -2) {
                    Animation anim1 = AnimationUtils.loadAnimation(saveActivity, R.anim.slide_in_left);
                    webView.startAnimation(anim1);

                    m_iCurSelectedRow = iNewSelectedRow;
                    LessonData lessonData1 = m_arrayLesson.get(m_iCurSelectedRow);
                    loadKanaContent(lessonData1.sID, 0);
                    // The list selection is set 100 ms later, after the content load has run, and
                    // not inline.
                    SetListSelectionRunnable delayedSetListSelection = new SetListSelectionRunnable(m_iCurSelectedRow);
                    Handler h = new Handler();
                    h.postDelayed(delayedSetListSelection, 100);
                }
            }
        }

        return iRetCode;
    }

    /**
     * Only the -1 result is reported here; a -2 result from a locked lesson is ignored without a
     * message, unlike goNextLesson.
     */
    private  void goPrevLesson() {
        if (doGoPrevLesson() == -1) {
            Toast t = Toast.makeText(saveActivity, R.string.AlreadyFirstLessonKey, Toast.LENGTH_SHORT);
            t.show();
        }
    };

    /**
     * Same return codes as doGoPrevLesson: 0 moved, -1 at the end of the list, -2 locked in the
     * free version.
     */
    private int doGoNextLesson() {
        int iRetCode = -1;
        if (m_iCurSelectedRow < m_arrayLesson.size() - 1) {
            int iNewSelectedRow = m_iCurSelectedRow + 1;

            LessonData lessonData = m_arrayLesson.get(iNewSelectedRow);
            // Same one-step skip as going back. If the type 2 row is last, -1 is returned and the
            // selection is left as it was.
            if (lessonData.iType == 2) {
                if (iNewSelectedRow < m_arrayLesson.size()-1)
                    iNewSelectedRow++;
                else
                    iNewSelectedRow = -1;
            }

            if (iNewSelectedRow != -1) {
                iRetCode = 0;

                boolean bAccessible = true;
                if (m_iSoundType != 0) {
                    if (!Utilities.m_bIsFullVersion) {
                        LessonData lessonData1 = m_arrayLesson.get(iNewSelectedRow);
                        Utilities myUtilities = new Utilities();
                        bAccessible = myUtilities.ifAvailableForFreeVersion(m_iSoundType, 1, lessonData1.sID);
                    }

                    if (!bAccessible)
                        iRetCode = -2;
                }

                if (iRetCode != -2) {
                    Animation anim1 = AnimationUtils.loadAnimation(saveActivity, R.anim.slide_in_right);
                    webView.startAnimation(anim1);

                    m_iCurSelectedRow = iNewSelectedRow;
                    LessonData lessonData1 = m_arrayLesson.get(m_iCurSelectedRow);
                    loadKanaContent(lessonData1.sID, 0);

                    SetListSelectionRunnable delayedSetListSelection = new SetListSelectionRunnable(m_iCurSelectedRow);
                    Handler h = new Handler();
                    h.postDelayed(delayedSetListSelection, 100);
                }
            }
        }

        return iRetCode;
    }

    private void goNextLesson() {
        int iRetCode = doGoNextLesson();
        if (iRetCode == -2) {
            showBuyProVersionMessage();
        } else if (iRetCode == -1) {
            Toast t = Toast.makeText(saveActivity, R.string.AlreadyLastLessonKey, Toast.LENGTH_SHORT);
            t.show();
        }
    }

    /**
     * Falls back to row 0 when no row has the ID, and throws if the list is empty. The first match
     * wins when IDs repeat.
     */
    private LessonData getLessonData(String sLessonID) {
        int iLessonIndex = 0;
        for (int iRowIndex = 0; iRowIndex < m_arrayLesson.size(); iRowIndex++) {
            LessonData lessonData = m_arrayLesson.get(iRowIndex);
            if (lessonData.sID.equals(sLessonID)) {
                iLessonIndex = iRowIndex;
                break;
            }
        }

        return m_arrayLesson.get(iLessonIndex);
    }

    private void loadKanaContent(String sKanaID, int iLessonType) {
        if (m_bDeleteMode)
            doClickDelete();

        String ss2 = "";

        if (layoutLessonContent.getVisibility() == View.VISIBLE) {
            stopNormalAndShadowAudioFunction();
        }

        LessonData lessonData = getLessonData(sKanaID);
        // Type 1 rows show lesson content; every other type shows the exercise index instead.
        if (lessonData.iType == 1) {
            layoutExerciseIndex.setVisibility(View.INVISIBLE);
            layoutLessonContent.setVisibility(View.VISIBLE);
            DataAccess d = new DataAccess(saveActivity);
            d.readKanaLesson(sKanaID, m_phonetLesson);

            int iSoundType = m_phonetLesson.iSoundType;
            switch (iSoundType) {
                case 1: //vowel
                    if (m_phonetLesson.iSubSoundType == 2)
                        ss2 = getString(R.string.DiphthongKey);
                    else
                        ss2 = getString(R.string.MonophthongKey);
                    break;
                case 2: //consonant
                    if (m_phonetLesson.iSubSoundType == 2)
                        ss2 = getString(R.string.Type2ConsonantKey);
                    else
                        ss2 = getString(R.string.Type1ConsonantKey);
                    break;
            }

            String ss = String.format("%s - %s", ss2, m_phonetLesson.sPhonet);
            if (m_iSoundType == 0)
                ss = String.format("%s,  %s", ss, getString(R.string.BookmarkKey));
            else if (m_iSoundType == 1) {
                ss = String.format("%s: %d,  %s", getString(R.string.VowelCourseKey), lessonData.iNumbering, ss);
            }
            else {
                ss = String.format("%s: %d,  %s", getString(R.string.ConsonantCourseKey), lessonData.iNumbering, ss);
            }

            labelTitle.setText(ss, TextView.BufferType.SPANNABLE);
            // The span enlarges only the phonetic symbol: it starts two characters after the first
            // "- " and ends at the next comma, or at the end when no comma follows. For
            // "Monophthong - i, Bookmark" it covers "i" alone. In the course titles the course
            // prefix has no "- ", so the first match is the one added in the inner format.
            int offset = ss.indexOf("- ");
            if (offset >= 0) {
                int offset2 = ss.indexOf(",", offset);
                if (offset2 < 0)
                    offset2 = ss.length();
                // The cast holds because the text was set with BufferType.SPANNABLE just above;
                // setting it as a plain string would make this cast fail.
                Spannable span = (Spannable) labelTitle.getText();
                span.setSpan(
                        new RelativeSizeSpan(1.3f),
                        offset + 2,
                        offset2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // Reset to -1 before choosing a view so the doClick methods see no view as current and
            // always switch, even when the lesson type has not changed.
            m_iCurLessonType = -1;
            switch (iLessonType) {
                case 1:
                    doClickWordView();
                    break;
                case 2:
                    doClickSpecialSpellingView();
                    break;
                case 3:
                    doClickSentenceView();
                    break;
                case 4:
                    doClickRhymeView();
                    break;
                default:
                    doClickExplainView();
                    break;
            }

            adjustButtonsOnScrollBar();

            m_nNextReadIndex = -1;

            UserDataAccess userDataAccess = new UserDataAccess(saveActivity);
            int iRetCode = userDataAccess.ifItemInBookmark(m_phonetLesson.sPhonetID);
            // Any positive result from ifItemInBookmark counts as bookmarked, and the toolbar icon
            // is set to match.
            if ( iRetCode > 0 ) {
                m_bKanaInBookmark = true;
                btnBookmark.setBackgroundResource(R.drawable.toolbar_in_bookmark);
            } else {
                m_bKanaInBookmark = false;
                btnBookmark.setBackgroundResource(R.drawable.toolbar_not_in_bookmark);
            }

        } else {
            layoutExerciseIndex.setVisibility(View.VISIBLE);
            layoutLessonContent.setVisibility(View.INVISIBLE);
            labelTitle.setText( lessonData.sTitle );

            m_phonetLesson.sPhonetID = sKanaID;
            SetListContent_ExerciseIndex();
        }
    }

    int m_iSoundType;
    int m_iCurLessonType;
    Button btnRead, btnReadPrev, btnReadNext, btnReadAll, btnPlayLoop, btnChangeMode, btnChangeMode2;
    Button btnPlayOriginal, btnPlayRecord, btnRecord, btnRecordPrev, btnRecordNext;
    Button btnExplainView, btnWordView, btnSpecialSpellingView, btnSentenceView, btnRhymeView;
    Button btnLessonList, btnReset, btnDelete, btnSetting;
    Button btnMorePanelSwitch, btnBookmark, btnAudioPanelSwitch, btnPlaySpeed, btnFontSize, btnDisplayMode;
    GestureWebView webView;

    RelativeLayout shadowingModeView;
    TextView labelTitle;
    LinearLayout panelMainCourseList;
    LinearLayout layoutLessonContent, layoutExerciseIndex;

    ListView lessonListView;
    DialogFragment newFragment;

    int m_iCurSelectedRow;
    int m_nNextReadIndex;
    boolean m_bKanaInBookmark;
    boolean m_bDeleteMode;
    List<LessonData> m_arrayLesson;
    PhonetLesson m_phonetLesson;
    Activity saveActivity;

    private View.OnClickListener clickPlaySpeed;

    private View.OnClickListener clickAudioPanelSwitch;

    private View.OnClickListener clickDisplayMode;

    private View.OnClickListener clickFontSize;

    private View.OnClickListener clickSetting;

    private View.OnClickListener clickExplainView;

    private View.OnClickListener clickWordView;

    private View.OnClickListener clickSpecialSpellingView;

    private View.OnClickListener clickSentenceView;

    private View.OnClickListener clickRhymeView;

    AdapterView.OnItemClickListener didSelectRowAtIndexPath;

    private View.OnClickListener clickDelete;

    private View.OnClickListener clickLessonList;

    private View.OnClickListener clickReset;

    private View.OnClickListener clickMorePanelSwitch;

    private View.OnClickListener clickBookmark;

    private View.OnClickListener clickReadAll;

    private View.OnClickListener clickReadCurSentence;

    private View.OnClickListener clickPlayLoop;

    private View.OnClickListener clickReadPrev;

    private View.OnClickListener clickReadNext;

    private View.OnClickListener clickChangeMode;

    private View.OnClickListener clickChangeMode2;

    private View.OnClickListener clickPlayOriginal;

    private View.OnClickListener clickPlayRecorded;

    private View.OnClickListener clickRecordPrev;

    private View.OnClickListener clickRecordNext;

    private View.OnClickListener clickRecord;
}
