package com.selvilia.kkphonicslibrary.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import com.selvilia.kkphonicslibrary.DataAccess;
import com.selvilia.kkphonicslibrary.R;
import com.selvilia.kkphonicslibrary.Utilities;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.kkphonicslibrary.data.WordData;
import com.selvilia.kkphonicslibrary.data.WordGroup;
import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.OtekLib;
import java.util.ArrayList;
import java.util.List;

/**
 * Tablet lesson page: the whole word list for one phonics lesson is built as a single HTML string
 * from resource templates, three words per table.
 */
public class ContentDetailTabletFragment extends Fragment implements DataPassListener {

    int m_iCurSentIndex;
    Activity saveActivity;
    List<String> arrayReadIndex;
    PhonetLesson m_phonetLesson;
    int m_iDisplayMode;

    /**
     * Rebuilds the page and arrayReadIndex together, so the read-order list always matches the
     * indicators in the returned HTML. Each entry is "audioID^^indicatorID^^tableID", added in
     * display order.
     */
    private String prepareWordViewContent()
    {
        arrayReadIndex.clear();
        // -1 means no sentence is being read yet, since the read list was just cleared.
        m_iCurSentIndex = -1;
        // Temporary picture files are numbered from 1 and the counter goes up only when a word has
        // a picture, so file numbers stay unique within one build.
        int	iTempPictureCount = 1;
        StringBuilder sWebContent = new StringBuilder( "" );
        String sTemplate;
        String sSubHtml;
        String sTableID;
        String sIndicatorID;

        // read all words for this lesson
        ArrayList<WordGroup> arrayWordGroup = new ArrayList<WordGroup>();
        DataAccess myDataAccess = new DataAccess(saveActivity);
        myDataAccess.readWordGroupByID(m_phonetLesson.sPhonetID, arrayWordGroup, 1);

        // put words into one big list
        ArrayList<WordData> arrayWordInLesson = new ArrayList<WordData>();

        // read the word data out
        int iTotalWordGroups = arrayWordGroup.size();

        for(int i=0;i<iTotalWordGroups;i++)
        {
            WordGroup wordGroup = arrayWordGroup.get(i);

            // Words, audio IDs and picture IDs are parallel "||" lists, matched by position within
            // the group.
            String [] arrayWordData = OtekLib.OtekStringSplit(wordGroup.sWords, "||");
            String [] arrayWordAudio = OtekLib.OtekStringSplit(wordGroup.sWordAudios, "||");
            String [] arrayWordPicture = OtekLib.OtekStringSplit(wordGroup.sWordPictures, "||");

            for(int wordIndex=0;wordIndex<arrayWordData.length;wordIndex++)
            {
                String ss = arrayWordData[wordIndex];
                // Each word entry needs at least four "##" fields: word, POS list, translation
                // list and phonet. Fewer fields throw an index exception.
                String [] listItem = OtekLib.OtekStringSplit(ss, "##");
                String sWord = listItem[0];				// word
                ss = listItem[1];						// POS list, one entry per language separated by ^^
                String[] listSubItem = OtekLib.OtekStringSplit(ss, "^^");
                String sPOS = "";
                // Language 3 takes the second "^^" entry, 4 the third, and any other value the
                // first. A list with too few entries for the selected language throws.
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sPOS = listSubItem[1];
                        break;
                    case 4:
                        sPOS = listSubItem[2];
                        break;
                    default:
                        sPOS = listSubItem[0];
                        break;
                }
                ss = listItem[2];						// translation list, one entry per language separated by ^^
                listSubItem = OtekLib.OtekStringSplit(ss, "^^");
                String sTranslation = "";
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sTranslation = listSubItem[1];
                        break;
                    case 4:
                        sTranslation = listSubItem[2];
                        break;
                    default:
                        sTranslation = listSubItem[0];
                        break;
                }
                String sPhonet = listItem[3];			// Phonet

                String sAudioID = "";
                // Audio and picture lists may be shorter than the word list, and missing positions
                // become empty strings.
                if(wordIndex < arrayWordAudio.length) {
                    sAudioID = arrayWordAudio[wordIndex];
                }
                String sPictureID = "";
                if(wordIndex < arrayWordPicture.length) {
                    sPictureID = arrayWordPicture[wordIndex];
                }

                WordData wordData = new WordData();
                wordData.sWord = sWord;
                wordData.sPOS = sPOS;
                wordData.sTranslation = sTranslation;
                wordData.sPhonet = sPhonet;
                wordData.sAudioID = sAudioID;
                wordData.sPictureID = sPictureID;
                // Each word carries its group's letter, and the page layout below regroups words
                // by this letter.
                wordData.sLetter = wordGroup.sLetter;
                arrayWordInLesson.add(wordData);
            }
        }

        // header for whole page
        sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
        String ss2 = String.format(getString(R.string.LearnWordWithKey), m_phonetLesson.sPhonet);
        String ss = sTemplate.replace("%lessontitle", ss2);
        sWebContent.append(ss);

        int iTableIndex = 0;
        int iWordIndex = 0;
        int iRunLoop;
        int iWordCountInThisLetter = 0;
        int iWordIndexInThisLetter;
        int iWordGroupIndex =0;
        String sPrevLetter = "";
        WordData wordData;
        // Each pass handles one run of consecutive words with the same letter, gives it one
        // header, and advances iWordGroupIndex by one. This assumes each group's letters differ
        // from the next group's. Otherwise two groups merge into one run and later header lookups
        // go past the group list.
        while(iWordIndex < arrayWordInLesson.size())
        {
            // count the consecutive words sharing the same letter
            for(int i=iWordIndex;i<arrayWordInLesson.size();i++)
            {
                wordData = arrayWordInLesson.get(i);
                if(!wordData.sLetter.equals(sPrevLetter))
                {
                    // The first word of a run sets the letter. A later change ends the count.
                    // iWordCountInThisLetter must be 0 on entry, which is why it is reset at the
                    // bottom of the loop.
                    if(iWordCountInThisLetter == 0)
                    {
                        sPrevLetter = wordData.sLetter;
                    }
                    else
                        break;
                }
                iWordCountInThisLetter ++;
            }

            // three words per table row
            iRunLoop = iWordCountInThisLetter/3;
            // Rounds up. For example, 7 words give 7/3 = 2 plus 1 = 3 table rows, holding 3, 3 and
            // 1 words.
            if(iWordCountInThisLetter % 3 != 0)
                iRunLoop ++;

            // add header
            sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-header-template.htm", saveActivity);
            sSubHtml = sTemplate.replace("%number", String.valueOf(iWordGroupIndex+1));
            // The header uses the group at the run's position rather than a word's letter, so run
            // order and group order must agree.
            WordGroup wordGroup = arrayWordGroup.get(iWordGroupIndex);
            // "((" and "))" mark the highlighted part of a text and are turned into brown font
            // tags. The same rule applies to words, phonets and remarks.
            ss = wordGroup.sLetter.replace("((", "<font color=\"brown\">");
            ss = ss.replace("))", "</font>");
            sSubHtml = sSubHtml.replace("%letter", ss);
            sWebContent.append(sSubHtml);

            iWordIndexInThisLetter =0;
            for(int iOneRound = 0;iOneRound<iRunLoop;iOneRound++)
            {
                // The template is chosen by the words left in this run: 1, 2, or 3 or more. This
                // lets the last row of a run hold fewer cells.
                if(iWordCountInThisLetter - iWordIndexInThisLetter == 1)
                    sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-template-1-ipad.htm", saveActivity);
                else
                if(iWordCountInThisLetter - iWordIndexInThisLetter == 2)
                    sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-template-2-ipad.htm", saveActivity);
                else
                    sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-word-template-3-ipad.htm", saveActivity);

                // Display mode 2 hides POS and translation. It drops the POS style class, empties
                // POS, and puts a full-width space in translation, which keeps the cell from being
                // empty.
                if(m_iDisplayMode == 2)
                {
                    sTemplate = sTemplate.replace("%posclass", "");
                }
                else
                    sTemplate = sTemplate.replace("%posclass", "WORD_POS");

                // set the indicator width and table id
                sSubHtml = sTemplate.replace("%indicator_width", "12");
                // Table IDs count across the whole page, not per run, so every row's ID is unique.
                sTableID = String.format("table-%d", iTableIndex);
                sSubHtml = sSubHtml.replace("%tableid", sTableID);

                wordData = arrayWordInLesson.get(iWordIndex);
                // The indicator ID uses the word's global index, so it stays unique across tables.
                sIndicatorID = String.format("indicator-%d", iWordIndex);

                sSubHtml = sSubHtml.replace("%indicator1", sIndicatorID);
                // The third field is arrayReadIndex.size() taken before this word's entry is
                // added. That equals the index the entry will get, which ties the clickable cell
                // to its read-list slot.
                ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());

                sSubHtml = sSubHtml.replace("%vid1", ss);
                ss ="";
                if(wordData.sPictureID.length() > 0)
                {
                    ss = myDataAccess.readImageToLocalTemporaryFile(wordData.sPictureID, iTempPictureCount);
                    iTempPictureCount ++;
                }

                sSubHtml = sSubHtml.replace("%pic1", ss);

                ss = wordData.sWord;
                ss = ss.replace("((", "<font color=\"brown\">");
                ss = ss.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%word1", ss);

                ss = wordData.sPhonet;
                ss = ss.replace("((", "<font color=\"brown\">");
                ss = ss.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%phonet1", ss);
                if(m_iDisplayMode == 2)
                    sSubHtml = sSubHtml.replace("%pos1", "");
                else
                    sSubHtml = sSubHtml.replace("%pos1", wordData.sPOS);
                if(m_iDisplayMode == 2)
                    sSubHtml = sSubHtml.replace("%trans1", "　");
                else
                    sSubHtml = sSubHtml.replace("%trans1", wordData.sTranslation);

                // This entry uses the table ID in place of the read index. The page can then find
                // the row when reading moves to this word.
                ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
                arrayReadIndex.add(ss);

                iWordIndexInThisLetter ++;
                iWordIndex ++;

                // The second and third cells are filled only while the run has words left.
                // Otherwise their placeholders stay as they are in the smaller template.
                if(iWordIndexInThisLetter < iWordCountInThisLetter) {

                    wordData = arrayWordInLesson.get(iWordIndex);
                    sIndicatorID = String.format("indicator-%d", iWordIndex);

                    sSubHtml = sSubHtml.replace("%indicator2", sIndicatorID);
                    ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
                    sSubHtml = sSubHtml.replace("%vid2", ss);
                    ss = "";
                    if(wordData.sPictureID.length() > 0)
                    {
                        ss = myDataAccess.readImageToLocalTemporaryFile(wordData.sPictureID, iTempPictureCount);
                        iTempPictureCount ++;
                    }
                    sSubHtml = sSubHtml.replace("%pic2", ss);

                    ss = wordData.sWord;
                    ss = ss.replace("((", "<font color=\"brown\">");
                    ss = ss.replace("))", "</font>");
                    sSubHtml = sSubHtml.replace("%word2", ss);
                    ss = wordData.sPhonet;
                    ss = ss.replace("((", "<font color=\"brown\">");
                    ss = ss.replace("))", "</font>");
                    sSubHtml = sSubHtml.replace("%phonet2", ss);
                    if(m_iDisplayMode == 2)
                        sSubHtml = sSubHtml.replace("%pos2", "");
                    else
                        sSubHtml = sSubHtml.replace("%pos2", wordData.sPOS);
                    if(m_iDisplayMode == 2)
                        sSubHtml = sSubHtml.replace("%trans2", "　");
                    else
                        sSubHtml = sSubHtml.replace("%trans2", wordData.sTranslation);

                    ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);

                    arrayReadIndex.add(ss);

                    iWordIndexInThisLetter ++;
                    iWordIndex ++;

                    if(iWordIndexInThisLetter < iWordCountInThisLetter) {

                        wordData = arrayWordInLesson.get(iWordIndex);
                        sIndicatorID = String.format("indicator-%d", iWordIndex);

                        sSubHtml = sSubHtml.replace("%indicator3", sIndicatorID);
                        ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
                        sSubHtml = sSubHtml.replace("%vid3", ss);
                        ss = "";
                        if(wordData.sPictureID.length() > 0)
                        {
                            ss = myDataAccess.readImageToLocalTemporaryFile(wordData.sPictureID, iTempPictureCount);
                            iTempPictureCount ++;
                        }
                        sSubHtml = sSubHtml.replace("%pic3", ss);
                        ss = wordData.sWord;
                        ss = ss.replace("((", "<font color=\"brown\">");
                        ss = ss.replace("))", "</font>");
                        sSubHtml = sSubHtml.replace("%word3", ss);
                        ss = wordData.sPhonet;
                        ss = ss.replace("((", "<font color=\"brown\">");
                        ss = ss.replace("))", "</font>");
                        sSubHtml = sSubHtml.replace("%phonet3", ss);
                        if(m_iDisplayMode == 2)
                            sSubHtml = sSubHtml.replace("%pos3", "");
                        else
                            sSubHtml = sSubHtml.replace("%pos3", wordData.sPOS);

                        if(m_iDisplayMode == 2)
                            sSubHtml = sSubHtml.replace("%trans3", "　");
                        else
                            sSubHtml = sSubHtml.replace("%trans3", wordData.sTranslation);

                        ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);

                        arrayReadIndex.add(ss);

                        iWordIndexInThisLetter ++;
                        iWordIndex ++;
                    }
                }

                sWebContent.append(sSubHtml);
                iTableIndex ++;
            }

            // now need to add any remark inside the word list
            if(wordGroup.sRemark.length() > 0) {
                sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-remark-template.htm", saveActivity);
                String[] listSubItem = OtekLib.OtekStringSplit(wordGroup.sRemark, "^^");
                String sRemarks = "";
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sRemarks = listSubItem[1];
                        break;
                    case 4:
                        sRemarks = listSubItem[2];
                        break;
                    default:
                        sRemarks = listSubItem[0];
                        break;
                }
                String sColoredString = sRemarks.replace("((", "<font color=\"brown\">");
                sColoredString = sColoredString.replace("))", "</font>");
                sSubHtml = sTemplate.replace("%title", sColoredString);
                sWebContent.append(sSubHtml);
            }

            // Reset so the next run's counting loop starts a new letter.
            iWordGroupIndex ++;
            iWordCountInThisLetter =0;
        }

        sSubHtml = getBottomTemplateHtml();
        sWebContent.append(sSubHtml);

        return sWebContent.toString();

    }

}
