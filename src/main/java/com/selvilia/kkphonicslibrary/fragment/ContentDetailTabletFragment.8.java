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

public class ContentDetailTabletFragment extends Fragment implements DataPassListener {

    Activity saveActivity;
    int m_iDisplayMode;

    PhonetLesson m_phonetLesson;

    // 阅读 index
    // 格式为音频id^^indicatorid^^tableid
    List<String> arrayReadIndex;
    int m_iCurSentIndex;

    /**
     * Builds the special-spelling page: a title, the lesson's words laid out three per table, any
     * group remarks, then the bottom template. It also refills arrayReadIndex with one entry per
     * word, in display order.
     */
    private String prepareSpecialSpellingViewContent() {
        arrayReadIndex.clear();
        // -1 means no entry of arrayReadIndex is current, because the list has just been rebuilt.
        m_iCurSentIndex = -1;
        StringBuilder sWebContent = new StringBuilder("");

        ArrayList<WordGroup> arrayWordGroup = new ArrayList<WordGroup>();
        DataAccess myDataAccess = new DataAccess(saveActivity);
        myDataAccess.readWordGroupByID(m_phonetLesson.sPhonetID,
                arrayWordGroup,
                2);

        // 把特殊发音的单词都存入这个结构，方便下一步操作
        ArrayList<WordData> arrayWordInLesson = new ArrayList<WordData>();
        String sRemarks = "";

        int iTotalWordGroups = arrayWordGroup.size();
        for (int i = 0; i < iTotalWordGroups; i++) {
            WordGroup wordGroup = arrayWordGroup.get(i);

            // 循环准备单词，音频id，图片id，解析等
            String[] arrayWordData =
                    OtekLib.OtekStringSplit(wordGroup.sWords, "||");
            String[] arrayWordAudio =
                    OtekLib.OtekStringSplit(wordGroup.sWordAudios, "||");
            String[] arrayWordPicture =
                    OtekLib.OtekStringSplit(wordGroup.sWordPictures, "||");
            // 对于每个词，把它们的主要数据准备好
            for (int wordIndex = 0; wordIndex < arrayWordData.length; wordIndex ++) {
                String ss = arrayWordData[wordIndex];
                // Each word entry must hold at least four "##" fields: the word, the part of
                // speech, the translation and the phonetic. Fewer fields throw an index exception
                // below.
                String[] listItem = OtekLib.OtekStringSplit(ss, "##");

                // 单词
                String sWord = listItem[0];

                // 词性
                ss = listItem[1];
                String[] listSubItem;
                listSubItem = OtekLib.OtekStringSplit(ss, "^^");

                String sPOS = "";

                // Language 3 takes the second "^^" segment, language 4 the third, and any other
                // value the first. Language 4 therefore needs all three segments present.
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

                // 解析
                ss = listItem[2];
                listSubItem = OtekLib.OtekStringSplit(ss, "^^");

                String sTranslation;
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


                // 音标
                String sPhonet = listItem[3];

                // 音频id
                String sAudioID;
                // The audio and picture lists are matched to the words by position and may be
                // shorter. A word past their end gets an empty id instead of failing.
                if (wordIndex < arrayWordAudio.length) {
                    sAudioID = arrayWordAudio[wordIndex];
                } else {
                    sAudioID = "";
                }

                // 图片id
                String sPictureID;
                if (wordIndex < arrayWordPicture.length) {
                    sPictureID = arrayWordPicture[wordIndex];
                } else {
                    sPictureID = "";
                }

                // 把所有数据收集在这个结构，以便下一步循环时可以直接使用
                WordData wordData = new WordData();
                wordData.sWord = sWord;
                wordData.sPOS = sPOS;
                wordData.sTranslation = sTranslation;
                wordData.sPhonet = sPhonet;
                wordData.sAudioID = sAudioID;
                wordData.sPictureID = sPictureID;
                wordData.sLetter = wordGroup.sLetter;

                arrayWordInLesson.add(wordData);
            }

            // Remarks from all groups are joined with "<br/>" in group order, so an empty remark
            // adds no blank line.
            if (wordGroup.sRemark.length() > 0) {
                if (sRemarks.length() > 0) {
                    sRemarks += "<br/>";
                }

                String[] listSubItem = OtekLib.OtekStringSplit(wordGroup.sRemark, "^^");
                String ss;

                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        ss = listSubItem[1];
                        break;
                    case 4:
                        ss = listSubItem[2];
                        break;
                    default:
                        ss = listSubItem[0];
                        break;
                }

                sRemarks += ss;
            }
        }

        String sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm", saveActivity);
        String ss = String.format(getString(R.string.SpecialSpellingWithKey), m_phonetLesson.sPhonet);
        ss = sTemplate.replace("%lessontitle", ss);
        sWebContent.append(ss);

        // 把所有单词按照三个一组隔开
        int iRunLoop = arrayWordInLesson.size() / 3;
        if (arrayWordInLesson.size() % 3 != 0) {
            iRunLoop ++;
        }

        int iWordIndex = 0;
        int iTableIndex = 0;

        for (int i = 0; i < iRunLoop; i ++) {
            // The template is picked by how many words remain, so only the last table can use the
            // 1- or 2-word layout. Three or more remaining always uses the 3-word layout.
            if (arrayWordInLesson.size() - iWordIndex == 1) {
                sTemplate = OtekLib.getTextFromFileInResource("templates/special-word-template-1-ipad.htm", saveActivity);
            } else if (arrayWordInLesson.size() - iWordIndex == 2) {
                sTemplate = OtekLib.getTextFromFileInResource("templates/special-word-template-2-ipad.htm", saveActivity);
            } else {
                sTemplate = OtekLib.getTextFromFileInResource("templates/special-word-template-3-ipad.htm", saveActivity);
            }

            // 处理单词的样式
            if (m_iDisplayMode == 2) {
                sTemplate = sTemplate.replace("%posclass", "");
            } else {
                sTemplate = sTemplate.replace("%posclass", "WORD_POS");
            }

            // %indicator_width is filled before the word slots so every table gets the same
            // indicator width.
            String sSubHtml = sTemplate.replace("%indicator_width", "12");

            // Table ids count tables, but indicator ids below count words across the whole lesson.
            // This keeps both unique on the page. For example, the 4th word is indicator-3 in
            // table-1.
            String sTableID = String.format("table-%d", iTableIndex);
            sSubHtml = sSubHtml.replace("%tableid", sTableID);

            WordData wordData;

            // 第一个单词
            wordData = arrayWordInLesson.get(iWordIndex);

            String sIndicatorID = String.format("indicator-%d", iWordIndex);
            sSubHtml = sSubHtml.replace("%indicator1", sIndicatorID);
            // The last field is arrayReadIndex.size() read before the add further down. It
            // therefore equals the position this word's entry will take in arrayReadIndex.
            ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
            sSubHtml = sSubHtml.replace("%vid1", ss);
            sSubHtml = sSubHtml.replace("%letter1", wordData.sLetter);

            String sWord;
            String sPhonet;

            sWord = wordData.sWord;
            // Text wrapped in "((" and "))" is shown in brown. The same markup is applied to
            // words, phonetics, remarks and sentences.
            sWord = sWord.replace("((", "<font color=\"brown\">");
            sWord = sWord.replace("))", "</font>");
            sSubHtml = sSubHtml.replace("%word1", sWord);

            sPhonet = wordData.sPhonet;
            sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
            sPhonet = sPhonet.replace("))", "</font>");
            sSubHtml = sSubHtml.replace("%phonet1", sPhonet);

            if (m_iDisplayMode == 2) {
                sSubHtml = sSubHtml.replace("%pos1", "");
            } else {
                sSubHtml = sSubHtml.replace("%pos1", wordData.sPOS);
            }

            if (m_iDisplayMode == 2) {
                // A full-width space is inserted instead of the translation, so the slot is not
                // left empty.
                sSubHtml = sSubHtml.replace("%trans1", "　");
            } else {
                sSubHtml = sSubHtml.replace("%trans1", wordData.sTranslation);
            }

            // The read entry uses the "audio^^indicator^^table" format described above the field.
            ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
            arrayReadIndex.add(ss);

            iWordIndex ++;
            // The second and third slots are filled only while words remain. Their placeholders
            // are left untouched otherwise, but that only happens with the 1- and 2-word templates
            // chosen above.
            if (iWordIndex < arrayWordInLesson.size()) {
                // 第二个单词

                wordData = arrayWordInLesson.get(iWordIndex);

                sIndicatorID = String.format("indicator-%d", iWordIndex);
                sSubHtml = sSubHtml.replace("%indicator2", sIndicatorID);
                ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
                sSubHtml = sSubHtml.replace("%vid2", ss);

                sSubHtml = sSubHtml.replace("%letter2", wordData.sLetter);

                sWord = wordData.sWord;
                sWord = sWord.replace("((", "<font color=\"brown\">");
                sWord = sWord.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%word2", sWord);

                sPhonet = wordData.sPhonet;
                sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
                sPhonet = sPhonet.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%phonet2", sPhonet);

                if (m_iDisplayMode == 2) {
                    sSubHtml = sSubHtml.replace("%pos2", "");
                } else {
                    sSubHtml = sSubHtml.replace("%pos2", wordData.sPOS);
                }

                if (m_iDisplayMode == 2) {
                    sSubHtml = sSubHtml.replace("%trans2", "　");
                } else {
                    sSubHtml = sSubHtml.replace("%trans2", wordData.sTranslation);
                }

                ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
                arrayReadIndex.add(ss);

                iWordIndex ++;
                if (iWordIndex < arrayWordInLesson.size()) {
                    // 第三个单词

                    wordData = arrayWordInLesson.get(iWordIndex);

                    sIndicatorID = String.format("indicator-%d", iWordIndex);
                    sSubHtml = sSubHtml.replace("%indicator3", sIndicatorID);
                    ss = String.format("%s^^%s^^%d", wordData.sAudioID, sIndicatorID, arrayReadIndex.size());
                    sSubHtml = sSubHtml.replace("%vid3", ss);

                    sSubHtml = sSubHtml.replace("%letter3", wordData.sLetter);

                    sWord = wordData.sWord;
                    sWord = sWord.replace("((", "<font color=\"brown\">");
                    sWord = sWord.replace("))", "</font>");
                    sSubHtml = sSubHtml.replace("%word3", sWord);

                    sPhonet = wordData.sPhonet;
                    sPhonet = sPhonet.replace("((", "<font color=\"brown\">");
                    sPhonet = sPhonet.replace("))", "</font>");
                    sSubHtml = sSubHtml.replace("%phonet3", sPhonet);

                    if (m_iDisplayMode == 2) {
                        sSubHtml = sSubHtml.replace("%pos3", "");
                    } else {
                        sSubHtml = sSubHtml.replace("%pos3", wordData.sPOS);
                    }

                    if (m_iDisplayMode == 2) {
                        sSubHtml = sSubHtml.replace("%trans3", "　");
                    } else {
                        sSubHtml = sSubHtml.replace("%trans3", wordData.sTranslation);
                    }

                    ss = String.format("%s^^%s^^%s", wordData.sAudioID, sIndicatorID, sTableID);
                    arrayReadIndex.add(ss);

                    iWordIndex ++;
                }
            }

            // The table is appended only after all its slots are filled, and the table counter
            // advances once per table.
            sWebContent.append(sSubHtml);
            iTableIndex ++;
        }

        // The remark block is added only when at least one group had a remark.
        if (sRemarks.length() > 0) {
            sTemplate = OtekLib.getTextFromFileInResource("templates/spelling-remark-template.htm", saveActivity);
            sRemarks = sRemarks.replace("((", "<font color=\"brown\">");
            sRemarks = sRemarks.replace("))", "</font>");
            String sSubHtml = sTemplate.replace("%title", sRemarks);
            sWebContent.append(sSubHtml);
        }

        String sSubHtml = getBottomTemplateHtml();
        sWebContent.append(sSubHtml);

        return sWebContent.toString();
    }

    /**
     * Builds the phrase and sentence page: a title, a "Phrases" section and a "Sentences" section,
     * each shown only when non-empty. One arrayReadIndex entry is added per line, phrases first.
     */
    private String preparePhraseSentenceViewContent() {
        arrayReadIndex.clear();
        m_iCurSentIndex = -1;
        StringBuilder sWebContent = new StringBuilder("");

        ArrayList<String> arrayPhrase = new ArrayList<String>();
        ArrayList<String> arraySentence = new ArrayList<String>();
        DataAccess myDataAccess = new DataAccess(saveActivity);
        myDataAccess.readPhrasesAndSentences(m_phonetLesson.sPhonetID,
                arrayPhrase,
                arraySentence);

        String sTemplate = OtekLib.getTextFromFileInResource("templates/lesson-top-template.htm",
                saveActivity);
        String ss = String.format(getString(R.string.SentenceWithKey), m_phonetLesson.sPhonet);
        ss = sTemplate.replace("%lessontitle", ss);
        sWebContent.append(ss);

        // This counter runs on from the phrases into the sentences. Table and indicator ids stay
        // unique across both sections and line up with the positions in arrayReadIndex. For
        // example, 2 phrases and 3 sentences give table-0 to table-4.
        int iTotalSentCount = 0;
        String sSubHtml;

        if (arrayPhrase.size() > 0) {
            // 词组
            sTemplate = OtekLib.getTextFromFileInResource("templates/section-header-template.htm", saveActivity);
            sSubHtml = sTemplate.replace("%indicator_width", "12");
            sSubHtml = sSubHtml.replace("%title",
                    getString(R.string.PhrasesKey));

            sWebContent.append(sSubHtml);

            // The template is chosen and its widths filled once per section. Only the per-line
            // placeholders are replaced inside the loop.
            if (m_iDisplayMode == 2) {
                sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-no-trans-template.htm", saveActivity);
            } else {
                sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-template.htm", saveActivity);
            }

            sTemplate = sTemplate.replace("%indicator_width", "12");
            sTemplate = sTemplate.replace("%indicator_image_width", "12");

            for (int i = 0; i < arrayPhrase.size(); i++) {
                ss = arrayPhrase.get(i);
                String[] listItem;
                // A line is "text@@audio". The audio part is optional and defaults to an empty id.
                listItem = OtekLib.OtekStringSplit(ss, "@@");

                String sAudioID = "";
                if (listItem.length > 1) {
                    sAudioID = listItem[1];
                }
                ss = listItem[0];

                // The text must have at least four "^^" segments. Segments 0 to 2 are translations
                // chosen by language, and segment 3 is the English shown as the source.
                listItem = OtekLib.OtekStringSplit(ss, "^^");

                String sEnglish = listItem[3];
                String sTableID = String.format("table-%d", iTotalSentCount);
                String sIndicatorID = String.format("indicator-%d", iTotalSentCount);

                sSubHtml = sTemplate.replace("%tableid", sTableID);
                sSubHtml = sSubHtml.replace("%indicatorid", sIndicatorID);

                sEnglish = sEnglish.replace("((", "<font color=\"brown\">");
                sEnglish = sEnglish.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%source", sEnglish);
                // Here the middle field of %vid is the table id, while the read entry below stores
                // the indicator id. The last field is the arrayReadIndex position this line's
                // entry will take.
                ss = String.format("%s^^%s^^%d", sAudioID, sTableID, arrayReadIndex.size());
                sSubHtml = sSubHtml.replace("%vid", ss);

                String sTranslation;
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sTranslation = listItem[1];
                        break;
                    case 4:
                        sTranslation = listItem[2];
                        break;
                    default:
                        sTranslation = listItem[0];
                        break;
                }

                sSubHtml = sSubHtml.replace("%translation", sTranslation);

                sWebContent.append(sSubHtml);

                ss = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
                arrayReadIndex.add(ss);

                iTotalSentCount ++;
            }
        }

        // The sentence section mirrors the phrase section and continues numbering from
        // iTotalSentCount.
        if (arraySentence.size() > 0) {
            // 句子
            sTemplate = OtekLib.getTextFromFileInResource("templates/section-header-template.htm", saveActivity);
            sSubHtml = sTemplate.replace("%indicator_width", "12");
            sSubHtml = sSubHtml.replace("%title",
                    getString(R.string.SentencesKey));

            sWebContent.append(sSubHtml);

            if (m_iDisplayMode == 2) {
                sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-no-trans-template.htm", saveActivity);
            } else {
                sTemplate = OtekLib.getTextFromFileInResource("templates/talklesson-sentence-template.htm", saveActivity);
            }

            sTemplate = sTemplate.replace("%indicator_width", "12");
            sTemplate = sTemplate.replace("%indicator_image_width", "12");

            for (int i = 0; i < arraySentence.size(); i++) {
                ss = arraySentence.get(i);
                String[] listItem;
                listItem = OtekLib.OtekStringSplit(ss, "@@");

                String sAudioID = "";
                if (listItem.length > 1) {
                    sAudioID = listItem[1];
                }
                ss = listItem[0];

                listItem = OtekLib.OtekStringSplit(ss, "^^");

                String sEnglish = listItem[3];
                String sTableID = String.format("table-%d", iTotalSentCount);
                String sIndicatorID = String.format("indicator-%d", iTotalSentCount);

                sSubHtml = sTemplate.replace("%tableid", sTableID);
                sSubHtml = sSubHtml.replace("%indicatorid", sIndicatorID);

                sEnglish = sEnglish.replace("((", "<font color=\"brown\">");
                sEnglish = sEnglish.replace("))", "</font>");
                sSubHtml = sSubHtml.replace("%source", sEnglish);
                // As for phrases, the last field equals the position of the entry added below.
                ss = String.format("%s^^%s^^%d", sAudioID, sTableID, arrayReadIndex.size());
                sSubHtml = sSubHtml.replace("%vid", ss);

                String sTranslation;
                switch (Utilities.m_iTransLanguage) {
                    case 3:
                        sTranslation = listItem[1];
                        break;
                    case 4:
                        sTranslation = listItem[2];
                        break;
                    default:
                        sTranslation = listItem[0];
                        break;
                }
                sSubHtml = sSubHtml.replace("%translation", sTranslation);

                sWebContent.append(sSubHtml);

                ss = String.format("%s^^%s^^%s", sAudioID, sIndicatorID, sTableID);
                arrayReadIndex.add(ss);

                iTotalSentCount ++;
            }
        }

        sSubHtml = getBottomTemplateHtml();
        sWebContent.append(sSubHtml);

        return sWebContent.toString();
    }
}
