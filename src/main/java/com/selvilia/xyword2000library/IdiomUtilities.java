/*
 * Helpers for an idiom practice session that keep no shared state and work only through lists the
 * caller passes in. loadSentenceArrayForLessonContentFromSubgroup reads a subgroup's practices
 * through IdiomDataAccess and moves those that IdiomUserDataAccess marks memorized into a second
 * list. prepareSentencesForPractice then draws question indexes from those two lists and reloads
 * full data for picked entries whose question text is empty. prepareAnswerOptions shuffles one
 * entry's options and reports where the correct one landed, and two static string helpers build a
 * zero-padded ID and shorten long parenthesized text.
 */
package com.selvilia.xyword2000library;

import android.content.Context;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.PracticeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IdiomUtilities {

    /**
     * Joins the three numbers with hyphens, putting a zero before any whose decimal form is one
     * character, so (3, 12, 7) gives "03-12-07"; 100 is kept whole, and -5 is already two
     * characters, so it gets no padding.
     */
    public static String createFormattedIDForIndexes(int iIndex, int iSubIndex, int iSubSubIndex) {
        String sIndex, sSubIndex, sSubSubIndex;

        String ss = String.format("%d", iIndex);
        sIndex = "";
        if (ss.length() == 1) {
            sIndex = "0";
        }
        sIndex += ss;

        ss = String.format("%d", iSubIndex);
        sSubIndex = "";
        if (ss.length() == 1) {
            sSubIndex = "0";
        }
        sSubIndex += ss;

        ss = String.format("%d", iSubSubIndex);
        sSubSubIndex = "";
        if (ss.length() == 1) {
            sSubSubIndex = "0";
        }
        sSubSubIndex += ss;

        String sID = sIndex + "-" + sSubIndex + "-" + sSubSubIndex;
        return sID;
    }

    /**
     * Clears both output lists, fills arrayUnMemorizedWord with the subgroup's practices, then
     * moves each practice listed as memorized into arrayMemorizedWord.
     */
    public void loadSentenceArrayForLessonContentFromSubgroup(Context myContext, int iSubgroupID,
                                                              List<PracticeData> arrayMemorizedWord, List<PracticeData> arrayUnMemorizedWord) {
        int iPracticeNumber;

        arrayMemorizedWord.clear();
        arrayUnMemorizedWord.clear();

        IdiomDataAccess dataAccess = new IdiomDataAccess(myContext);
        dataAccess.readPracticesBySubGroup(iSubgroupID, arrayUnMemorizedWord);

        List<String> arrayMemorizedWordNumber = new ArrayList<String>();

        IdiomUserDataAccess userDataAccess = new IdiomUserDataAccess(myContext);
        // Each returned string carries the practice number as its first "^"-separated field; a
        // field that is not an integer makes Integer.parseInt throw NumberFormatException.
        userDataAccess.readPracticesFromMemorizeTable(iSubgroupID, 1, arrayMemorizedWordNumber);

        //Convert memorized array into arrayMemorizedWord, reduce the memorized words from arrayUnMemorizedWord
        int iArraySize = arrayMemorizedWordNumber.size();
        for (int i = 0; i < iArraySize; i++) {
            String sSub = arrayMemorizedWordNumber.get(i);
            String[] split = OtekLib.OtekStringSplit(sSub, "^");
            iPracticeNumber = Integer.parseInt(split[0]);
            // Linear search for the matching practice; a number with no match, or a duplicate
            // whose practice was already moved on an earlier pass, finds nothing and is skipped.
            for (int j = 0; j < arrayUnMemorizedWord.size(); j++) {
                PracticeData practiceDataData = arrayUnMemorizedWord.get(j);
                if (practiceDataData.iPracticeNumber == iPracticeNumber) {
                    // The memorized copy keeps only subgroup and practice number; question,
                    // options and answer are not copied, and prepareSentencesForPractice reloads
                    // them for entries whose sQuestion is empty.
                    PracticeData practiceDataData2 = new PracticeData();
                    practiceDataData2.iSubgroup = practiceDataData.iSubgroup;
                    practiceDataData2.iPracticeNumber = practiceDataData.iPracticeNumber;
                    arrayMemorizedWord.add(practiceDataData2);
                    // Breaking right after the removal keeps the inner loop from reading past the
                    // shrunken list.
                    arrayUnMemorizedWord.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * Numbers the options from 1, then on each pass draws one remaining option at random and
     * appends it to ArrayOption, which is not cleared first. Returns the position, counted from
     * the first option this call appends, where option number iCorrectAnswer landed: "A||B||C"
     * with iCorrectAnswer 2, drawn as C, B, A, returns 1. If no option number equals
     * iCorrectAnswer the result stays 0.
     */
    public int prepareAnswerOptions(Context myContext, PracticeData practiceData, List<String> ArrayOption) {
        int iCorrectOptionIndex = 0;
        String[] listOption = OtekLib.OtekStringSplit(practiceData.sOptions, "||");
        int iTotalOptions = listOption.length;
        List<Integer> arrayOptionNumber = new ArrayList<Integer>();
        List<String> arrayOptionText = new ArrayList<String>();
        //Prepare sOption array into ArrayOption
        for (int i = 0; i < iTotalOptions; i++) {
            arrayOptionNumber.add(i + 1);
            arrayOptionText.add(listOption[i]);
        }
        for (int i = 0; i < iTotalOptions; i++) {
            Random r = new Random();
            int index = r.nextInt(arrayOptionText.size());
            if (practiceData.iCorrectAnswer == arrayOptionNumber.get(index)) {
                iCorrectOptionIndex = i;
            }
            ArrayOption.add(arrayOptionText.get(index));
            // Removing the drawn entry from both parallel lists keeps numbers and texts aligned
            // and appends each option exactly once.
            arrayOptionNumber.remove(index);
            arrayOptionText.remove(index);
        }
        return iCorrectOptionIndex;
    }

    /**
     * Fills arrayRandomWordIndex and arrayMemorizeStatus as parallel lists, one pair per question,
     * with the index pointing into arrayMemorizedWord for status 1 or arrayUnMemorizedWord for
     * status 0. Type 2 uses only memorized entries, type 3 only unmemorized ones, and any other
     * type leaves both lists empty yet still returns iQuestionCount. Indexes are drawn without
     * repeats, so iQuestionCount must not exceed the words available, or nextInt(0) throws
     * IllegalArgumentException.
     */
    public int prepareSentencesForPractice(Context myContext, int iSelectedWordType,
                                           List<PracticeData> arrayMemorizedWord, List<PracticeData> arrayUnMemorizedWord,
                                           List<Integer> arrayRandomWordIndex, List<Integer> arrayMemorizeStatus,
                                           int iQuestionCount) {

        int iTotalQuestion = iQuestionCount;

        arrayRandomWordIndex.clear();
        arrayMemorizeStatus.clear();

        Random r = new Random();
        // Holds question positions j, not word indexes, whose chosen entry has an empty sQuestion.
        List<Integer> arrayWordIndexNeedTranslation = new ArrayList<Integer>();

        switch (iSelectedWordType) {
            case 1: {      //Mixed
                List<Integer> memorizedIndexes = new ArrayList<Integer>();
                List<Integer> unmemorizedIndexes = new ArrayList<Integer>();

                int iTotalWords = arrayMemorizedWord.size();
                for (int j = 0; j < iTotalWords; j++) {
                    memorizedIndexes.add(j);
                }

                iTotalWords = arrayUnMemorizedWord.size();
                for (int j = 0; j < iTotalWords; j++) {
                    unmemorizedIndexes.add(j);
                }

                // Even questions prefer memorized words and odd ones unmemorized, falling back to
                // the other pool when one runs out. With 2 memorized, 5 unmemorized and 5
                // questions, statuses are 1, 0, 1, 0, 0, since the memorized pool is empty by the
                // fifth question.
                for (int j = 0; j < iTotalQuestion; j++) {
                    if (j % 2 == 0) {
                        if (memorizedIndexes.size() > 0) {
                            int index = r.nextInt(memorizedIndexes.size());
                            int wordIndex = memorizedIndexes.get(index);
                            arrayRandomWordIndex.add(wordIndex);
                            arrayMemorizeStatus.add(1);
                            memorizedIndexes.remove(index);

                            PracticeData wordData = arrayMemorizedWord.get(wordIndex);
                            if (wordData.sQuestion.length() <= 0) {
                                arrayWordIndexNeedTranslation.add(j);
                            }
                        } else {
                            int index = r.nextInt(unmemorizedIndexes.size());
                            int wordIndex = unmemorizedIndexes.get(index);
                            arrayRandomWordIndex.add(wordIndex);
                            arrayMemorizeStatus.add(0);
                            unmemorizedIndexes.remove(index);

                            PracticeData wordData = arrayUnMemorizedWord.get(wordIndex);
                            if (wordData.sQuestion.length() <= 0) {
                                arrayWordIndexNeedTranslation.add(j);
                            }
                        }
                    } else {
                        if (unmemorizedIndexes.size() > 0) {
                            int index = r.nextInt(unmemorizedIndexes.size());
                            int wordIndex = unmemorizedIndexes.get(index);
                            arrayRandomWordIndex.add(wordIndex);
                            arrayMemorizeStatus.add(0);
                            unmemorizedIndexes.remove(index);

                            PracticeData wordData = arrayUnMemorizedWord.get(wordIndex);
                            if (wordData.sQuestion.length() <= 0) {
                                arrayWordIndexNeedTranslation.add(j);
                            }
                        } else {
                            int index = r.nextInt(memorizedIndexes.size());
                            int wordIndex = memorizedIndexes.get(index);
                            arrayRandomWordIndex.add(wordIndex);
                            arrayMemorizeStatus.add(1);
                            memorizedIndexes.remove(index);

                            PracticeData wordData = arrayMemorizedWord.get(wordIndex);
                            if (wordData.sQuestion.length() <= 0) {
                                arrayWordIndexNeedTranslation.add(j);
                            }
                        }
                    }
                }
                break;
            }
            case 2: {     //Memorized
                List<Integer> memorizedIndexes = new ArrayList<Integer>();

                int iTotalWords = arrayMemorizedWord.size();
                for (int j = 0; j < iTotalWords; j++) {
                    memorizedIndexes.add(j);
                }

                for (int j = 0; j < iTotalQuestion; j++) {
                    int index = r.nextInt(memorizedIndexes.size());
                    int wordIndex = memorizedIndexes.get(index);
                    arrayRandomWordIndex.add(wordIndex);
                    arrayMemorizeStatus.add(1);
                    memorizedIndexes.remove(index);

                    PracticeData wordData = arrayMemorizedWord.get(wordIndex);
                    if (wordData.sQuestion.length() <= 0) {
                        arrayWordIndexNeedTranslation.add(j);
                    }
                }
                break;
            }
            case 3: {      //Unmemorized
                List<Integer> unmemorizedIndexes = new ArrayList<Integer>();

                int iTotalWords = arrayUnMemorizedWord.size();
                for (int j = 0; j < iTotalWords; j++) {
                    unmemorizedIndexes.add(j);
                }

                for (int j = 0; j < iTotalQuestion; j++) {
                    int index = r.nextInt(unmemorizedIndexes.size());
                    int wordIndex = unmemorizedIndexes.get(index);
                    arrayRandomWordIndex.add(wordIndex);
                    arrayMemorizeStatus.add(0);
                    unmemorizedIndexes.remove(index);

                    PracticeData wordData = arrayUnMemorizedWord.get(wordIndex);
                    if (wordData.sQuestion.length() <= 0) {
                        arrayWordIndexNeedTranslation.add(j);
                    }
                }
                break;
            }
            default: {
            }
            break;
        }

        // Builds practice numbers in question order, such as "12;40;7", and fetches those records
        // in one read.
        if (arrayWordIndexNeedTranslation.size() > 0) {
            String sWordNumbers = "";
            for (int j = 0; j < arrayWordIndexNeedTranslation.size(); j++) {
                if (j > 0) {
                    sWordNumbers += ";";
                }
                int index = arrayWordIndexNeedTranslation.get(j);
                int wordIndex = arrayRandomWordIndex.get(index);
                int iMemorizeStatus = arrayMemorizeStatus.get(index);
                PracticeData wordData;
                if (iMemorizeStatus != 0) {
                    wordData = arrayMemorizedWord.get(wordIndex);
                } else {
                    wordData = arrayUnMemorizedWord.get(wordIndex);
                }
                sWordNumbers += String.format("%d", wordData.iPracticeNumber);
            }
            List<PracticeData> arrayWord = new ArrayList<PracticeData>();
            IdiomDataAccess dataAccess = new IdiomDataAccess(myContext);
            dataAccess.readPracticesByPracticeNumbers(sWordNumbers, arrayWord);

            // Pairs results by position, so the i-th returned record fills the i-th question
            // listed in arrayWordIndexNeedTranslation, relying on records coming back in the
            // requested order. Fields are written into the objects held in the caller's lists, so
            // the caller sees the update.
            for (int i = 0; i < arrayWord.size(); i++) {
                PracticeData wordData = arrayWord.get(i);
                int index = arrayWordIndexNeedTranslation.get(i);
                int wordIndex = arrayRandomWordIndex.get(index);
                int iMemorizeStatus = arrayMemorizeStatus.get(index);
                PracticeData wordData2;
                if (iMemorizeStatus != 0) {
                    wordData2 = arrayMemorizedWord.get(wordIndex);
                } else {
                    wordData2 = arrayUnMemorizedWord.get(wordIndex);
                }
                wordData2.sQuestion = wordData.sQuestion;
                wordData2.sOptions = wordData.sOptions;
                wordData2.iSubgroup = wordData.iSubgroup;
                wordData2.iCorrectAnswer = wordData.iCorrectAnswer;
                wordData2.iAnswerWordNumber = wordData.iAnswerWordNumber;
            }
        }
        return iTotalQuestion;
    }

    /**
     * Shortens the text inside the first parenthesis pair to iLengthToKeepInParenthesis characters
     * followed by "...". With 3, "abc (defghij) x" has "(" at 4 and ")" at 12, seven characters
     * inside, giving "abc (def...) x". Text comes back unchanged with no closing parenthesis, when
     * the inside already fits, or when "(" is at index 0.
     */
    public static String processParenthesisInIdiom(String sText, int iLengthToKeepInParenthesis) {
        String sNewText = sText;

        int foundRangeIndex = sText.indexOf("(");
        if (foundRangeIndex > 0) {
            int foundRangeIndex2 = sText.indexOf(")", foundRangeIndex + 1);
            if (foundRangeIndex2 > 0) {
                int iCurTextLenInParenthesis = foundRangeIndex2 - foundRangeIndex - 1;
                if (iCurTextLenInParenthesis > iLengthToKeepInParenthesis) {
                    String ss = sText.substring(0, foundRangeIndex + iLengthToKeepInParenthesis + 1);
                    String ss2 = sText.substring(foundRangeIndex2);
                    sNewText = String.format("%s...%s", ss, ss2);
                }
            }
        }
        return sNewText;
    }
}
