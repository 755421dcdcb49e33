/*
 * Reads and writes one SQLite database file that holds vocabulary groups, word details, voice and
 * picture blobs, course listings, and exam records. Every public method opens the database itself
 * and runs its queries or statements. It copies columns into data objects or caller-supplied
 * lists, then closes the database in a finally block, so no connection lives between calls. Each
 * method reassigns the shared db field, so calls on one instance must not overlap; readGroupList
 * relies on this by closing its handle before readGroupList2 reopens it. Blob readers write voice
 * and picture data out to files, and the exam methods store question lists as JSON text.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.ArticleData;
import com.selvilia.xyword2000library.data.CourseData;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.DictionaryData;
import com.selvilia.xyword2000library.data.MainGroupData;
import com.selvilia.xyword2000library.data.PhraseData;
import com.selvilia.xyword2000library.data.PhraseLeadCharData;
import com.selvilia.xyword2000library.data.QuestionData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.TestInfoData;
import com.selvilia.xyword2000library.data.VerbFormData;
import com.selvilia.xyword2000library.data.WordCountWithPOSData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDetailData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYWordDataAccess {
    /**
     * Context kept for the free-course price resource string and for locating the external data
     * directory where pictures are written.
     */
    Context mycontext;
    /**
     * Absolute path of the database file, fixed at construction; every method opens this path, so
     * the file must already exist there when a method runs.
     */
    String db_path;
    /**
     * Handle reused by every method: each one assigns a freshly opened database here and closes it
     * in its finally block, so between calls the field refers to a closed database.
     */
    SQLiteDatabase db;

    /**
     * Builds the path from the expansion-file save directory given by the downloader helper plus
     * the database's relative path; nothing is opened here.
     */
    public XYWordDataAccess(Context context) {
        mycontext = context;
        db_path = Helpers.getSaveFilePath(context) + "/"+ MyEngine.m_sWordDBPath;
    }

    /**
     * Fills ArrayMainGroup with every MainGroup row in ID order, each with an emptied subgroup
     * list, then attaches subgroups through readGroupList2. The list is cleared first, so earlier
     * contents never survive. The return value counts main groups only, not subgroups, and
     * bSubgroupHasDetail is passed through to decide whether subgroup DETAIL text is loaded.
     */
    public int readGroupList(List<MainGroupData> ArrayMainGroup, boolean bSubgroupHasDetail)
    {
        ArrayMainGroup.clear();

        int iRecordCount = 0;

        String scommand="SELECT ID, TITLE FROM MainGroup order by ID";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            // On an empty result, moveToFirst fails but the loop below runs getCount() times,
            // which is zero, so no column is read.
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iRecordCount++;

                MainGroupData mainGroup = new MainGroupData();

                int iID = c.getInt(0);
                String sTitle = c.getString(1);

                mainGroup.set_iID(iID);
                mainGroup.set_sTitle(sTitle);
                mainGroup.arraySubGroup.clear();

                ArrayMainGroup.add(mainGroup);

                c.moveToNext(); // point to next record
            }
            c.close();
        } finally {
            // Closing here, before readGroupList2 runs, matters because that method assigns a new
            // handle to the same db field.
            if (db != null) {
                db.close();
            }
        }

        // readGroupList2 reads element 0 unconditionally, so it is only called when at least one
        // main group was loaded.
        if (ArrayMainGroup.size()>0)
            readGroupList2(ArrayMainGroup, bSubgroupHasDetail);

        return iRecordCount;
    }

    /**
     * Distributes SubGroup rows into the main groups already in ArrayMainGroup, walking both in
     * step. Rows come sorted by MAINGROUP then ID, and iCurrMainIndex moves forward one main group
     * each time a row's MAINGROUP differs from the current group's ID. The caller must pass a
     * non-empty list whose order matches the MAINGROUP values. Returns the number of subgroup rows
     * read.
     */
    public int readGroupList2(List<MainGroupData> ArrayMainGroup, boolean bSubgroupHasDetail)
    {
        int iCurrMainIndex = 0;
        // Running counter across all main groups, giving every subgroup a distinct sequential
        // number starting at 0.
        int iNumberingIndex = 0;

        int iRecordCount = 0;

        String scommand;

        // The DETAIL column is selected only when requested, and column 4 is read under the same
        // flag further down, so the two checks must stay in agreement.
        if (bSubgroupHasDetail)
            scommand = "SELECT ID, TITLE, MAINGROUP, PRO_VERSION, DETAIL FROM SubGroup order by MAINGROUP, ID";
        else
            scommand="SELECT ID, TITLE, MAINGROUP, PRO_VERSION FROM SubGroup order by MAINGROUP,ID";

        MainGroupData mainGroup = null;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            // Fetched before the query so mainGroup is set even if the cursor is empty; an empty
            // list throws here.
            mainGroup=ArrayMainGroup.get(iCurrMainIndex);

            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iRecordCount++;

                // On the first row the current group's subgroup list is reset, so only subgroups
                // from this call end up in it.
                if (i==0)
                {
                    mainGroup=ArrayMainGroup.get(iCurrMainIndex);
                    mainGroup.arraySubGroup.clear();
                }

                int iID = c.getInt(0);
                String sTitle = c.getString(1);
                int iPID = c.getInt(2);
                int iProVersion = c.getInt(3);

                SubGroupData subGroup = new SubGroupData();

                subGroup.set_iID(iID);
                subGroup.set_sTitle(sTitle);
                subGroup.set_iProVersion(iProVersion);
                subGroup.set_iNumberingIndex(iNumberingIndex); // numbering index is to assign an unique number for each subgroup.

                if (bSubgroupHasDetail)
                {
                    String sSubgroupDetail = c.getString(4);
                    subGroup.set_sDetail(sSubgroupDetail);
                }

                // Example: main groups with IDs 1 and 2, and subgroup rows (MAINGROUP 1, a), (1,
                // b), (2, c). Rows a and b match group 1 and stay there; row c differs, so the
                // index moves to group 2, its list is cleared, and c is added, with numbering
                // indexes 0, 1 and 2. The index advances by one step per mismatch and never past
                // the last group; once at the last group, any row is added to it.
                if (ArrayMainGroup.get(iCurrMainIndex).get_iID() != iPID) {
                    if (iCurrMainIndex < ArrayMainGroup.size() - 1)
                    {
                        iCurrMainIndex++;

                        mainGroup=ArrayMainGroup.get(iCurrMainIndex);
                        mainGroup.arraySubGroup.clear();
                    }
                }

                mainGroup.arraySubGroup.add(subGroup);

                // Incremented after the subgroup is created, so the first subgroup gets 0.
                iNumberingIndex++;

                c.moveToNext(); // point to next record
            }
            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Lists all words of one subgroup into ArrayWord, which is cleared first. Each word gets its
     * number, headword, brief translation, sound ID, part-of-speech list and encode type ET, and
     * the subgroup ID is copied from the argument. There is no ORDER BY, so rows arrive in the
     * order SQLite returns them. Returns the number of words read.
     */
    @SuppressLint("DefaultLocale")
    public int readWordsBySubGroup(int iSubGroup, List<WordData> ArrayWord, int iPhonetType) {
        ArrayWord.clear();

        int iRecordCount = 0;

        // The subgroup number is formatted into the SQL text as an integer, so only digits and a
        // sign can appear there.
        String scommand = String.format("SELECT WORD_NUMBER, WORD, BRIEF_TRANSLATION, WORD_SOUND, POSList, ET FROM WordData where SUBGROUP=%d", iSubGroup);
        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iRecordCount++;

                WordData wordData = new WordData();

                int iWordNumber = c.getInt(0);
                String sWord = c.getString(1);
                String sTranslation = c.getString(2);
                String sWordSound = c.getString(3);
                String sPOSList = c.getString(4);
                int iEncodeType = c.getInt(5);

                wordData.set_iSubGroup(iSubGroup);
                wordData.set_iWordNumber(iWordNumber);
                wordData.set_sWord(sWord);
                wordData.set_sTranslation(sTranslation);
                wordData.set_sWordSound(sWordSound);
                wordData.set_sPOSList(sPOSList);
                wordData.set_iEncodeType(iEncodeType);

                ArrayWord.add(wordData);

                c.moveToNext(); // point to next record
            }
            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Loads the full detail record of one word, chosen by WORD_NUMBER, into wordData. Returns 1
     * when the word exists or 0 when not, leaving every field except the course level untouched in
     * that case. iPhonetType selects the pronunciation column, and iOrderType 2 makes column 18
     * come from WordDataOrder.NUMBER instead of WordData.rowid. Optional columns switched on by
     * flags in XYWordUtilities are appended after column 26 and read back with a running index.
     */
    @SuppressLint("DefaultLocale")
    public int readWordData(int iWordNumber, WordDetailData wordData, int iPhonetType, int iOrderType) {
        int iRecordCount = 0;
        String sPhonetName;
        String scommand;

        String sGrammar="";
        String sSyllable="";
        String sEnglishTranslation="";
        String sOptionalFields="", sTranslationSound="", sCombinedWordSound="";

        // The course level is reset before the query, so it reads 0 even when the word is missing.
        wordData.set_iCourseLevel(0);

        int iNextFiledNumber;

        // Pronunciation column: 0 picks KK_PHONET and any other value picks DJ_PHONET; either one
        // lands at column 3 of the result.
        if (iPhonetType==0)
            sPhonetName = "KK_PHONET";
        else
            sPhonetName = "DJ_PHONET";

        // Each enabled flag appends one column, in this fixed order, and the reading code below
        // walks the same flags in the same order. Example: with only grammar and translation sound
        // enabled, the suffix is ", GRAMMAR, TRANSLATION_SOUND", so GRAMMAR is column 27 and
        // TRANSLATION_SOUND is column 28.
        if (XYWordUtilities.m_bWordDetailHasGrammar)
            sOptionalFields = ", GRAMMAR";

        if (XYWordUtilities.m_bPhonetIncludeSyllable)
            sOptionalFields = sOptionalFields + ", SYLLABLE";

        if (XYWordUtilities.m_bWordDetailHasEnglishTranslation)
            sOptionalFields = sOptionalFields + ", ENGLISH_TRANSLATION";

        if (XYWordUtilities.m_bSupportTranslationSound)
            sOptionalFields = sOptionalFields + ", TRANSLATION_SOUND";

        if (XYWordUtilities.m_bSupportCombinedWordSound)
            sOptionalFields = sOptionalFields + ", COMBINED_WORD_SOUND";

        // Both forms left join SUBGROUP, so a word still comes back when its subgroup row is
        // missing. The order-type-2 form also left joins WordDataOrder and qualifies WORD_NUMBER
        // and WORD with the table name, because both tables carry those columns.
        if (iOrderType == 2)
            scommand = String.format("SELECT WordData.WORD_NUMBER, WordData.WORD, TRANSLATION, %s, PICTURE, WORD_SOUND, TENSE, PLURAL, PHRASE, IDIOM, PROVERB, DERIVATIVE, SYNONYM, ANTONYM, COMPARISON, GRADE, OTHERS, POSList, WordDataOrder.NUMBER, BRIEF_TRANSLATION, ET, SUBGROUP.TITLE, WordData.PRO_VERSION, ET2, TABLE_DATA, LEVEL, WordData.SUBGROUP %s FROM WordData left join WordDataOrder on WordData.WORD_NUMBER=WordDataOrder.WORD_NUMBER left join SUBGROUP on WordData.SUBGROUP=SUBGROUP.ID where WordData.WORD_NUMBER=%d", sPhonetName, sOptionalFields, iWordNumber);
        else
            scommand = String.format("SELECT WORD_NUMBER, WORD, TRANSLATION, %s, PICTURE, WORD_SOUND, TENSE, PLURAL, PHRASE, IDIOM, PROVERB, DERIVATIVE, SYNONYM, ANTONYM, COMPARISON, GRADE, OTHERS, POSList, WordData.rowid, BRIEF_TRANSLATION, ET, SUBGROUP.TITLE, WordData.PRO_VERSION, ET2, TABLE_DATA, LEVEL, WordData.SUBGROUP %s FROM WordData left join SUBGROUP on WordData.SUBGROUP=SUBGROUP.ID where WORD_NUMBER=%d", sPhonetName, sOptionalFields, iWordNumber);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            // Only the first row is read, even if several rows share the word number.
            if (c.getCount()>0) {
                iRecordCount++;

                String sWord = c.getString(1);
                String sTranslation = c.getString(2);
                String sPronunciation = c.getString(3);
                String sPictureID = c.getString(4);
                String sWordSound = c.getString(5);
                String sTense = c.getString(6);
                String sPlural = c.getString(7);
                String sPhrase = c.getString(8);
                String sIdiom = c.getString(9);
                String sProverb = c.getString(10);
                String sDerivative = c.getString(11);
                String sSynonym = c.getString(12);
                String sAntonym = c.getString(13);
                String sComparison = c.getString(14);
                int iGrade = c.getInt(15);
                String sOthers = c.getString(16);
                String sPOSList = c.getString(17);
                int rowid = c.getInt(18);
                String sBriefTranslation = c.getString(19);
                int iEncodeType = c.getInt(20);
                String sSubgroupTitle = c.getString(21);
                int iProVersion = c.getInt(22);
                int iImageEncodeType = c.getInt(23);
                String sTableData = c.getString(24);
                int iLevel = c.getInt(25);
                int iSubGroup = c.getInt(26);

                // The picture ID is decoded with ET2 (column 23), while the combined word sound
                // further down is decoded with ET (column 20); the two encode types are kept
                // apart.
                sPictureID = XYWordUtilities.decodeVoiceID(sPictureID, iImageEncodeType);

                // 27 is the number of fixed columns, indexes 0 to 26; optional columns start right
                // after them.
                iNextFiledNumber = 27;

                if (XYWordUtilities.m_bWordDetailHasGrammar) {
                    sGrammar = c.getString(iNextFiledNumber);
                    iNextFiledNumber++;
                }

                if (XYWordUtilities.m_bPhonetIncludeSyllable) {
                    sSyllable = c.getString(iNextFiledNumber);
                    iNextFiledNumber++;
                }

                if (XYWordUtilities.m_bWordDetailHasEnglishTranslation) {
                    sEnglishTranslation = c.getString(iNextFiledNumber);
                    iNextFiledNumber++;
                }

                if (XYWordUtilities.m_bSupportTranslationSound) {
                    sTranslationSound = c.getString(iNextFiledNumber);
                    iNextFiledNumber++;
                }

                if (XYWordUtilities.m_bSupportCombinedWordSound) {
                    sCombinedWordSound = c.getString(iNextFiledNumber);
                    sCombinedWordSound = XYWordUtilities.decodeVoiceID(sCombinedWordSound, iEncodeType);
                    iNextFiledNumber++;
                }

                // The stored word number comes from the argument, not from column 0.
                wordData.set_iWordNumber(iWordNumber);
                wordData.set_sWord(sWord);
                wordData.set_sTranslation(sTranslation);
                wordData.set_sPronunciation(sPronunciation);
                wordData.set_sPictureID(sPictureID);
                wordData.set_sWordSound(sWordSound);
                wordData.set_sTense(sTense);
                wordData.set_sPlural(sPlural);
                wordData.set_sPhrase(sPhrase);
                wordData.set_sIdiom(sIdiom);
                wordData.set_sProverb(sProverb);
                wordData.set_sDerivative(sDerivative);
                wordData.set_sSynonym(sSynonym);
                wordData.set_sAntonym(sAntonym);
                wordData.set_sComparison(sComparison);
                wordData.set_iGrade(iGrade);
                wordData.set_sOthers(sOthers);
                wordData.set_sPOSList(sPOSList);
                wordData.set_rowid(rowid);
                wordData.set_sBriefTranslation(sBriefTranslation);
                wordData.set_iEncodeType(iEncodeType);
                wordData.set_sSubgroupTitle(sSubgroupTitle);
                wordData.set_iProVersion(iProVersion);
                wordData.set_sTableData(sTableData);
                wordData.set_iLevel(iLevel);
                wordData.set_iSubGroup(iSubGroup);

                wordData.set_sPictureID(sPictureID);

                // Optional fields are written only when their flag is on, so with a flag off the
                // object keeps whatever value it held before the call.
                if (XYWordUtilities.m_bWordDetailHasGrammar)
                    wordData.set_sGrammar(sGrammar);

                if (XYWordUtilities.m_bPhonetIncludeSyllable)
                    wordData.set_sSyllable(sSyllable);

                if (XYWordUtilities.m_bWordDetailHasEnglishTranslation)
                    wordData.set_sEnglishTranslation(sEnglishTranslation);

                if (XYWordUtilities.m_bSupportTranslationSound)
                    wordData.set_sTranslationSound(sTranslationSound);

                if (XYWordUtilities.m_bSupportCombinedWordSound)
                    wordData.set_sCombinedWordSound(sCombinedWordSound);
            }
            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Performs the same detail load as readWordData, but keyed on the headword text, which is
     * passed as a bound argument rather than formatted into the SQL. The word number comes from
     * column 0 of the matched row, and the stored headword is the argument itself; column 1 is not
     * read. When several rows share the word, only the first one returned is used. Returns 1 if
     * found, otherwise 0.
     */
    public int readWordDataByWord(String sWord, WordDetailData wordData, int iPhonetType, int iOrderType) {
        int iRecordCount = 0;
        String sPhonetName;
        String scommand;

        String sOptionalFields="";

        String sGrammar="", sSyllable="", sEnglishTranslation="", sTranslationSound="", sCombinedWordSound="";

        if (iPhonetType==0)
            sPhonetName = "KK_PHONET";
        else
            sPhonetName = "DJ_PHONET";

        if (XYWordUtilities.m_bWordDetailHasGrammar)
            sOptionalFields = ", GRAMMAR";

        if (XYWordUtilities.m_bPhonetIncludeSyllable)
            sOptionalFields = sOptionalFields + ", SYLLABLE";

        if (XYWordUtilities.m_bWordDetailHasEnglishTranslation)
            sOptionalFields = sOptionalFields + ", ENGLISH_TRANSLATION";

        if (XYWordUtilities.m_bSupportTranslationSound)
            sOptionalFields = sOptionalFields + ", TRANSLATION_SOUND";

        if (XYWordUtilities.m_bSupportCombinedWordSound)
            sOptionalFields = sOptionalFields + ", COMBINED_WORD_SOUND";

        if (iOrderType == 2)
            scommand = String.format("SELECT WordData.WORD_NUMBER, WordData.WORD, TRANSLATION, %s, PICTURE, WORD_SOUND, TENSE, PLURAL, PHRASE, IDIOM, PROVERB, DERIVATIVE, SYNONYM, ANTONYM, COMPARISON, GRADE, OTHERS, POSList, WordDataOrder.NUMBER, BRIEF_TRANSLATION, ET, SUBGROUP.TITLE, WordData.PRO_VERSION, ET2, TABLE_DATA, LEVEL, WordData.SUBGROUP %s FROM WordData left join WordDataOrder on WordData.WORD_NUMBER=WordDataOrder.WORD_NUMBER left join SUBGROUP on WordData.SUBGROUP=SUBGROUP.ID where WordData.WORD=?", sPhonetName, sOptionalFields);
        else
            scommand = String.format("SELECT WORD_NUMBER, WORD, TRANSLATION, %s, PICTURE, WORD_SOUND, TENSE, PLURAL, PHRASE, IDIOM, PROVERB, DERIVATIVE, SYNONYM, ANTONYM, COMPARISON, GRADE, OTHERS, POSList, WordData.rowid, BRIEF_TRANSLATION, ET, SUBGROUP.TITLE, WordData.PRO_VERSION, ET2, TABLE_DATA, LEVEL, WordData.SUBGROUP %s FROM WordData left join SUBGROUP on WordData.SUBGROUP=SUBGROUP.ID where WORD=?", sPhonetName, sOptionalFields);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            // String.valueOf turns a null argument into the text "null", so a null word searches
            // for that literal string.
            Cursor c = db.rawQuery(scommand, new String[]{String.valueOf(sWord)});
            c.moveToFirst();

            if (c.getCount()>0) {
                iRecordCount++;

                int iWordNumber = c.getInt(0);
                String sTranslation = c.getString(2);
                String sPronunciation = c.getString(3);
                String sPictureID = c.getString(4);
                String sWordSound = c.getString(5);
                String sTense = c.getString(6);
                String sPlural = c.getString(7);
                String sPhrase = c.getString(8);
                String sIdiom = c.getString(9);
                String sProverb = c.getString(10);
                String sDerivative = c.getString(11);
                String sSynonym = c.getString(12);
                String sAntonym = c.getString(13);
                String sComparison = c.getString(14);
                int iGrade = c.getInt(15);
                String sOthers = c.getString(16);
                String sPOSList = c.getString(17);
                int rowid = c.getInt(18);
                String sBriefTranslation = c.getString(19);
                int iEncodeType = c.getInt(20);
                String sSubgroupTitle = c.getString(21);
                int iProVersion = c.getInt(22);
                int iImageEncodeType = c.getInt(23);
                String sTableData = c.getString(24);
                int iLevel = c.getInt(25);
                int iSubGroup = c.getInt(26);

                // Starts after the 27 fixed columns and must advance in the same flag order used
                // to build sOptionalFields.
                int iNextFieldNumber = 27;

                if (XYWordUtilities.m_bWordDetailHasGrammar)
                {
                    sGrammar = c.getString(iNextFieldNumber);
                    iNextFieldNumber++;
                }

                if (XYWordUtilities.m_bPhonetIncludeSyllable) {
                    sSyllable = c.getString(iNextFieldNumber);
                    iNextFieldNumber++;
                }

                if (XYWordUtilities.m_bWordDetailHasEnglishTranslation) {
                    sEnglishTranslation = c.getString(iNextFieldNumber);
                    iNextFieldNumber++;
                }

                if (XYWordUtilities.m_bSupportTranslationSound) {
                    sTranslationSound = c.getString(iNextFieldNumber);
                    iNextFieldNumber++;
                }

                if (XYWordUtilities.m_bSupportCombinedWordSound) {
                    sCombinedWordSound = c.getString(iNextFieldNumber);
                    sCombinedWordSound = XYWordUtilities.decodeVoiceID(sCombinedWordSound, iEncodeType);
                    iNextFieldNumber++;
                }

                wordData.set_iWordNumber(iWordNumber);
                wordData.set_sWord(sWord);
                wordData.set_sTranslation(sTranslation);
                wordData.set_sPronunciation(sPronunciation);
                wordData.set_sPictureID(sPictureID);
                wordData.set_sWordSound(sWordSound);
                wordData.set_sTense(sTense);
                wordData.set_sPlural(sPlural);
                wordData.set_sPhrase(sPhrase);
                wordData.set_sIdiom(sIdiom);
                wordData.set_sProverb(sProverb);
                wordData.set_sDerivative(sDerivative);
                wordData.set_sSynonym(sSynonym);
                wordData.set_sAntonym(sAntonym);
                wordData.set_sComparison(sComparison);
                wordData.set_iGrade(iGrade);
                wordData.set_sOthers(sOthers);
                wordData.set_sPOSList(sPOSList);
                wordData.set_rowid(rowid);
                wordData.set_sBriefTranslation(sBriefTranslation);
                wordData.set_iEncodeType(iEncodeType);
                wordData.set_sSubgroupTitle(sSubgroupTitle);
                wordData.set_iProVersion(iProVersion);
                wordData.set_sTableData(sTableData);
                wordData.set_iLevel(iLevel);
                wordData.set_iSubGroup(iSubGroup);

                // Here the raw picture ID is stored first and then overwritten with the decoded
                // one, so the decoded value is what the object ends up holding.
                sPictureID = XYWordUtilities.decodeVoiceID(sPictureID, iImageEncodeType);

                wordData.set_sPictureID(sPictureID);

                if (XYWordUtilities.m_bWordDetailHasGrammar)
                    wordData.set_sGrammar(sGrammar);

                if (XYWordUtilities.m_bPhonetIncludeSyllable)
                    wordData.set_sSyllable(sSyllable);

                if (XYWordUtilities.m_bWordDetailHasEnglishTranslation)
                    wordData.set_sEnglishTranslation(sEnglishTranslation);

                if (XYWordUtilities.m_bSupportTranslationSound)
                    wordData.set_sTranslationSound(sTranslationSound);

                if (XYWordUtilities.m_bSupportCombinedWordSound)
                    wordData.set_sCombinedWordSound(sCombinedWordSound);
            }
            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Loads detail records for a list of specific words in one query, appending new WordDetailData
     * objects to ArrayWord after clearing it. It then post-processes each result while the
     * database is still open. Comparison keys are replaced by their Comparison table texts, and
     * short table-data keys by their TableData texts. Returns the number of rows the main query
     * returned.
     */
    public int readWordDetailDataList(String sWordList, List<WordDetailData> ArrayWord, int iPhonetType) {
        ArrayWord.clear();

        int iRecordCount = 0;
        String sPhonetName;
        String scommand;

        String sOptionalFields="";

        String sGrammar="", sSyllable="", sEnglishTranslation="", sTranslationSound="", sCombinedWordSound="";

        if (iPhonetType==0)
            sPhonetName = "KK_PHONET";
        else
            sPhonetName = "DJ_PHONET";

        if (XYWordUtilities.m_bWordDetailHasGrammar)
            sOptionalFields = ", GRAMMAR";

        if (XYWordUtilities.m_bPhonetIncludeSyllable)
            sOptionalFields = sOptionalFields + ", SYLLABLE";

        if (XYWordUtilities.m_bWordDetailHasEnglishTranslation)
            sOptionalFields = sOptionalFields + ", ENGLISH_TRANSLATION";

        if (XYWordUtilities.m_bSupportTranslationSound)
            sOptionalFields = sOptionalFields + ", TRANSLATION_SOUND";

        if (XYWordUtilities.m_bSupportCombinedWordSound)
            sOptionalFields = sOptionalFields + ", COMBINED_WORD_SOUND";

        String word_condition="";
        List<String> conditionArgs = new ArrayList<>();

        // The input format is "word##number" items separated by ";;". Example:
        // "apple##12;;pear##40" builds " WHERE (WORD=? AND WordData.WORD_NUMBER=?) OR (WORD=? AND
        // WordData.WORD_NUMBER=?)" with the arguments apple, 12, pear, 40. When split yields no
        // items, the WHERE clause is left out and every word is read. An item without "##" makes
        // listSubItem[1] throw ArrayIndexOutOfBoundsException.
        String[] listItem = sWordList.split(";;");

        if (listItem.length>0) {
            word_condition = word_condition + " WHERE ";

            for (int i = 0; i < listItem.length; i++) {
                if (i > 0)
                    word_condition = word_condition + " OR ";

                String[] listSubItem = listItem[i].split("##");

                // Values go in as bound arguments, so the SQL text holds only placeholders, and
                // the argument list grows by two per item in the same order.
                word_condition = word_condition + "(WORD=? AND WordData.WORD_NUMBER=?)";
                conditionArgs.add(listSubItem[0]);
                conditionArgs.add(listSubItem[1]);
            }
        }

        // There is no WordDataOrder join here, so column 18 is always WordData.rowid.
        scommand = String.format("SELECT WORD_NUMBER, WORD, TRANSLATION, %s, PICTURE, WORD_SOUND, TENSE, PLURAL, PHRASE, IDIOM, PROVERB, DERIVATIVE, SYNONYM, ANTONYM, COMPARISON, GRADE, OTHERS, POSList, WordData.rowid, BRIEF_TRANSLATION, ET, SUBGROUP.TITLE, WordData.PRO_VERSION, ET2, TABLE_DATA, LEVEL, WordData.SUBGROUP %s FROM WordData left join SUBGROUP on WordData.SUBGROUP=SUBGROUP.ID %s", sPhonetName, sOptionalFields, word_condition);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, conditionArgs.toArray(new String[0]));
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++) {
                iRecordCount++;

                WordDetailData wordData = new WordDetailData();

                int iWordNumber = c.getInt(0);
                String sWord = c.getString(1);
                String sTranslation = c.getString(2);
                String sPronunciation = c.getString(3);
                String sPictureID = c.getString(4);
                String sWordSound = c.getString(5);
                String sTense = c.getString(6);
                String sPlural = c.getString(7);
                String sPhrase = c.getString(8);
                String sIdiom = c.getString(9);
                String sProverb = c.getString(10);
                String sDerivative = c.getString(11);
                String sSynonym = c.getString(12);
                String sAntonym = c.getString(13);
                String sComparison = c.getString(14);
                int iGrade = c.getInt(15);
                String sOthers = c.getString(16);
                String sPOSList = c.getString(17);
                int rowid = c.getInt(18);
                String sBriefTranslation = c.getString(19);
                int iEncodeType = c.getInt(20);
                String sSubgroupTitle = c.getString(21);
                int iProVersion = c.getInt(22);
                int iImageEncodeType = c.getInt(23);
                String sTableData = c.getString(24);
                int iLevel = c.getInt(25);
                int iSubGroup = c.getInt(26);

                int iNextFieldNumber = 27;

                if (XYWordUtilities.m_bWordDetailHasGrammar) {
                    sGrammar = c.getString(iNextFieldNumber);
                    iNextFieldNumber++;
                }

                if (XYWordUtilities.m_bPhonetIncludeSyllable) {
                    sSyllable = c.getString(iNextFieldNumber);
                    iNextFieldNumber++;
                }

                if (XYWordUtilities.m_bWordDetailHasEnglishTranslation) {
                    sEnglishTranslation = c.getString(iNextFieldNumber);
                    iNextFieldNumber++;
                }

                if (XYWordUtilities.m_bSupportTranslationSound) {
                    sTranslationSound = c.getString(iNextFieldNumber);
                    iNextFieldNumber++;
                }

                if (XYWordUtilities.m_bSupportCombinedWordSound) {
                    sCombinedWordSound = c.getString(iNextFieldNumber);
                    sCombinedWordSound = XYWordUtilities.decodeVoiceID(sCombinedWordSound, iEncodeType);
                    iNextFieldNumber++;
                }

                wordData.set_iWordNumber(iWordNumber);
                wordData.set_sWord(sWord);
                wordData.set_sTranslation(sTranslation);
                wordData.set_sPronunciation(sPronunciation);
                wordData.set_sPictureID(sPictureID);
                wordData.set_sWordSound(sWordSound);
                wordData.set_sTense(sTense);
                wordData.set_sPlural(sPlural);
                wordData.set_sPhrase(sPhrase);
                wordData.set_sIdiom(sIdiom);
                wordData.set_sProverb(sProverb);
                wordData.set_sDerivative(sDerivative);
                wordData.set_sSynonym(sSynonym);
                wordData.set_sAntonym(sAntonym);
                wordData.set_sComparison(sComparison);
                wordData.set_iGrade(iGrade);
                wordData.set_sOthers(sOthers);
                wordData.set_sPOSList(sPOSList);
                wordData.set_rowid(rowid);
                wordData.set_sBriefTranslation(sBriefTranslation);
                wordData.set_iEncodeType(iEncodeType);
                wordData.set_sSubgroupTitle(sSubgroupTitle);
                wordData.set_iProVersion(iProVersion);
                wordData.set_sTableData(sTableData);
                wordData.set_iLevel(iLevel);
                wordData.set_iSubGroup(iSubGroup);

                sPictureID = XYWordUtilities.decodeVoiceID(sPictureID, iImageEncodeType);

                wordData.set_sPictureID(sPictureID);

                if (XYWordUtilities.m_bWordDetailHasGrammar)
                    wordData.set_sGrammar(sGrammar);

                if (XYWordUtilities.m_bPhonetIncludeSyllable)
                    wordData.set_sSyllable(sSyllable);

                if (XYWordUtilities.m_bWordDetailHasEnglishTranslation)
                    wordData.set_sEnglishTranslation(sEnglishTranslation);

                if (XYWordUtilities.m_bSupportTranslationSound)
                    wordData.set_sTranslationSound(sTranslationSound);

                if (XYWordUtilities.m_bSupportCombinedWordSound)
                    wordData.set_sCombinedWordSound(sCombinedWordSound);

                ArrayWord.add(wordData);

                c.moveToNext();
            }
            c.close();

            // Second pass, run on the still-open db. A non-empty COMPARISON value is a
            // ";"-separated list of keys, each looked up in the Comparison table. Found texts are
            // joined with "@@", and keys without a row are dropped. Example: for "good;well" with
            // only "good" present, the field becomes the text stored for "good" alone; if neither
            // key is found, the field becomes "".
            for (int i=0;i<ArrayWord.size();i++)
            {
                WordDetailData wordData = ArrayWord.get(i);

                String sComparison = wordData.get_sComparison();

                if (sComparison.length()>0) {
                    String[] listSubItem = sComparison.split(";");

                    sComparison = "";

                    for (int j = 0; j < listSubItem.length; j++) {
                        scommand = "SELECT COMPARISON FROM Comparison where WORD = ?";

                        Cursor c2 = db.rawQuery(scommand, new String[]{listSubItem[j]});
                        c2.moveToFirst();

                        if (c2.getCount() > 0) {
                            if (sComparison.length() > 0)
                                sComparison = sComparison + "@@";

                            sComparison = sComparison + c2.getString(0);
                        }
                    }

                    wordData.set_sComparison(sComparison);
                }
            }

            // Third pass: a TABLE_DATA value longer than 50 characters is kept as the data itself.
            // A shorter value whose key has no TableData row is left unchanged.
            for (int i=0;i<ArrayWord.size();i++)
            {
                WordDetailData wordData = ArrayWord.get(i);

                String sTableData = wordData.get_sTableData();

                if (sTableData.length()>0) {
                    if (sTableData.length() <= 50) // short values are lookup keys into the TableData table
                    {
                        scommand = "SELECT TABLE_DATA FROM TableData where WORD = ?";

                        Cursor c2 = db.rawQuery(scommand, new String[]{sTableData});
                        c2.moveToFirst();

                        if (c2.getCount() > 0) {
                            sTableData = c2.getString(0);

                            wordData.set_sTableData(sTableData);
                        }
                    }
                }
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Resolves a list of word numbers to summary WordData objects, appended to ArrayWord after
     * clearing it and kept in the caller's order. Items are ";"-separated, each "number" or
     * "number^^index". The optional index is stored as the word index, with -1 used when it is
     * absent. Numbers without a WordData row are skipped, so the list can be shorter than the
     * input.
     */
    public int readWordsByWordNumbers(String sWordNumbers, List<WordData> ArrayWord) {
        ArrayWord.clear();

        int iRecordCount = 0;

        String scommand ="SELECT WORD, BRIEF_TRANSLATION, POSList, WORD_SOUND, SUBGROUP, ET, PRO_VERSION FROM WordData where WORD_NUMBER = ?";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            int iWordIndex;
            int iWordNumber;

            String[] listItem = OtekLib.OtekStringSplit(sWordNumbers, ";");

            for (int i=0; i< listItem.length; i++)
            {
                String ss = listItem[i];

                // Empty items are skipped without running a query.
                if (ss.length()>0) {

                    iWordIndex = -1;

                    String[] listSubItem = OtekLib.OtekStringSplit(ss, "^^");

                    if (listSubItem.length > 1)
                        iWordIndex = Integer.parseInt(listSubItem[1]);

                    String sWordNumber = listSubItem[0];
                    // parseInt runs before the query, so a non-numeric item throws
                    // NumberFormatException and ends the whole call.
                    iWordNumber = Integer.parseInt(sWordNumber);

                    // One query per item, all on the same open handle; the number is bound as
                    // text.
                    Cursor c = db.rawQuery(scommand, new String[]{sWordNumber});

                    if (c.getCount() > 0) {
                        c.moveToFirst();

                        String sWord = c.getString(0);
                        String sTranslation = c.getString(1);
                        String sPOSList = c.getString(2);
                        String sWordSound = c.getString(3);
                        int iSubGroup = c.getInt(4);
                        int iEncodeType = c.getInt(5);
                        int iProVersion = c.getInt(6);

                        WordData wordData = new WordData();

                        wordData.set_iWordIndex(iWordIndex);
                        wordData.set_iWordNumber(iWordNumber);
                        wordData.set_sWord(sWord);
                        wordData.set_sTranslation(sTranslation);
                        wordData.set_sPOSList(sPOSList);
                        wordData.set_sWordSound(sWordSound);
                        wordData.set_iSubGroup(iSubGroup);
                        wordData.set_iEncodeType(iEncodeType);
                        wordData.set_iProVersion(iProVersion);

                        ArrayWord.add(wordData);
                    }
                    c.close();
                }
            }

        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Loads the dictionary entries whose NUMBER lies in the inclusive range
     * iStartIndex..iEndIndex, ordered by NUMBER, into ArrayWord after clearing it. With
     * bShowCombinedWordDataOrder, the combined order table is used and its course level is read;
     * otherwise WordDataOrder is used and the level is 0. Example: 1 and 20 return up to 20
     * entries, NUMBER 1 to 20, each with NUMBER stored as rowid. Returns the number of entries.
     */
    @SuppressLint("DefaultLocale")
    public int getWordsByRecordIndex(int iStartIndex, int iEndIndex, List<DictionaryData> ArrayWord, boolean bShowCombinedWordDataOrder)
    {
        int iRecordCount=0;

        ArrayWord.clear();

        String scommand="";

        if (bShowCombinedWordDataOrder == true)
            scommand=String.format("select NUMBER, WORD, WORD_NUMBER, COURSE_LEVEL from CombinedWordDataOrder where NUMBER >= %d and NUMBER <= %d order by NUMBER", iStartIndex, iEndIndex);
        else
            scommand=String.format("select NUMBER, WORD, WORD_NUMBER from WordDataOrder where NUMBER >= %d and NUMBER <= %d order by NUMBER", iStartIndex, iEndIndex);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iRecordCount++;

                int iNumber = c.getInt(0);
                String sWord = c.getString(1);
                int iWordNumber = c.getInt(2);
                int iCourseLevel;

                // COURSE_LEVEL is selected only in the combined query, so column 3 may be read
                // only under the same flag.
                if (bShowCombinedWordDataOrder == true)
                    iCourseLevel = c.getInt(3);
                else
                    iCourseLevel=0;

                DictionaryData dictData = new DictionaryData();

                dictData.set_rowid(iNumber);
                dictData.set_sWord(sWord);
                dictData.set_iWordNumber(iWordNumber);
                dictData.set_iCourseLevel(iCourseLevel);

                ArrayWord.add(dictData);

                c.moveToNext(); // point to next record
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Reads the same inclusive NUMBER range as getWordsByRecordIndex, but always from
     * CombinedWordDataOrder and into WordData objects, with the brief translation set as the
     * translation. NUMBER serves as both rowid and word index, so callers can use either to locate
     * the position. Returns the entry count; the list is cleared first.
     */
    @SuppressLint("DefaultLocale")
    public int readWordsFromCombinedWordDataOrder(int iStartIndex, int iEndIndex, List<WordData> ArrayWord)
    {
        ArrayWord.clear();

        int iRecordCount = 0;

        String scommand = String.format("select NUMBER, WORD, BRIEF_TRANSLATION, WORD_NUMBER, COURSE_LEVEL  from CombinedWordDataOrder where NUMBER >= %d and NUMBER <= %d order by NUMBER", iStartIndex, iEndIndex);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iRecordCount++;

                int iNumber = c.getInt(0);
                String sWord = c.getString(1);
                String sBriefTranslation = c.getString(2);
                int iWordNumber = c.getInt(3);
                int iCourseLevel = c.getInt(4);

                WordData dictData = new WordData();

                dictData.set_rowid(iNumber);
                dictData.set_sWord(sWord);
                dictData.set_sTranslation(sBriefTranslation);
                dictData.set_iWordNumber(iWordNumber);
                dictData.set_iWordIndex(iNumber);
                dictData.set_iCourseLevel(iCourseLevel);

                ArrayWord.add(dictData);

                c.moveToNext(); // point to next record
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Writes one voice blob to XYWordUtilities.FILE_PATH plus sSaveFileName, and returns 1 when a
     * row was found or 0 otherwise. The table is chosen from the ID's form and the data type, as
     * traced below. File errors are caught and printed rather than thrown, while database errors
     * propagate after the handle is closed.
     */
    public int getVoiceData(String sVoiceID, int iDataType, String sSaveFileName)
    {
        int iRecordCount = 0;

        String scommand;

        String sTableName;

        String sRealVoiceID = sVoiceID;

        // For data type 1: "123-c" reads ID "123" from CounterpartWordVoice, with the
        // two-character suffix stripped; "123-4" reads the full ID from OTHER_VOICEDATA; "123"
        // reads WordVoice. A dash only at position 0 does not count, so "-5" also reads WordVoice.
        // Any other data type reads ExampleVoice with the ID unchanged.
        if (iDataType == 1) {
            if (sVoiceID.endsWith("-c")) {
                sTableName = "CounterpartWordVoice";
                sRealVoiceID = sVoiceID.substring(0, sVoiceID.length() - 2);
            }
            else if (sVoiceID.lastIndexOf("-") > 0) {
                sTableName = "OTHER_VOICEDATA";
            }
            else {
                sTableName = "WordVoice";
            }
        }
        else {
            sTableName = "ExampleVoice";
        }

        // The table name is concatenated because SQL identifiers cannot be bound; it only ever
        // takes one of the four literals above, while the ID is bound.
        scommand="SELECT VDATA FROM "+ sTableName +" WHERE VID = ?";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, new String[]{sRealVoiceID});
            c.moveToFirst();

            if (c.getCount()>0)
            {
                iRecordCount++;

                byte[] dataForAudio = c.getBlob(0);

                String filename = XYWordUtilities.FILE_PATH+ sSaveFileName;

                // FileOutputStream creates the file or truncates an existing one at that path, and
                // the whole blob is written in one call.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filename));
                bos.write(dataForAudio);
                bos.flush();
                bos.close();

                c.moveToNext(); // point to next record
            }

            c.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Counts the words for each part of speech in sPOSList, a ";"-separated list of numbers, by
     * querying a table named WordWithPOS followed by that number. Example: "1;3" counts the rows
     * of WordWithPOS1 and WordWithPOS3 and appends two WordCountWithPOSData entries, with POS 1
     * and 3. ArrayWordCount is not cleared, so results follow any existing entries. Returns the
     * number of entries added.
     */
    public int readWordCountWithPOSData(String sPOSList, List<WordCountWithPOSData> ArrayWordCount) {
        int iRecordCount = 0;

        String scommand;

        String[] listItem = sPOSList.split(";");

        // When split yields no items, the database is not opened and 0 is returned.
        if (listItem.length>0)
        {
            try {
                db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

                for (int i=0;i<listItem.length;i++)
                {
                    String sPOS = listItem[i];

                    // The POS text becomes part of the table name, so each item must name an
                    // existing table, or rawQuery throws and the remaining items are not counted.
                    scommand = "SELECT count(WORD_NUMBER) FROM WordWithPOS" + sPOS;

                    Cursor c = db.rawQuery(scommand, null);
                    c.moveToFirst();

                    // A COUNT query without GROUP BY returns exactly one row, so this inner loop
                    // runs once per POS.
                    for (int j=0;j<c.getCount();j++) {
                        iRecordCount++;

                        WordCountWithPOSData wordCountData = new WordCountWithPOSData();

                        int iWordCount = c.getInt(0);

                        // Each POS item must also parse as an integer, or NumberFormatException
                        // ends the call.
                        wordCountData.set_iPOS(Integer.parseInt(sPOS));
                        wordCountData.set_iWordCount(iWordCount);

                        ArrayWordCount.add(wordCountData);

                        c.moveToNext(); // point to next record
                    }
                    c.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return iRecordCount;
    }

    /**
     * Looks up the word number at a given NUMBER in a caller-named table, returning -1 when no row
     * has that NUMBER. The table name is formatted into the SQL, so it must be a real table with
     * NUMBER and WORD_NUMBER columns.
     */
    @SuppressLint("DefaultLocale")
    public int getWordNumberFromWordCountWithPOSTable(String sTableName, int iRecordNumber)
    {
        int iWordNumber = -1;

        String scommand = String.format("SELECT WORD_NUMBER FROM %s where NUMBER = %d", sTableName, iRecordNumber);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0)
                iWordNumber = c.getInt(0);

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iWordNumber;
    }

    /**
     * Appends up to iWordCount word numbers from one of three tables, after skipping iOffset rows,
     * to ArrayWord without clearing it. Type 1 reads WordData, 2 reads KnowWord, and any other
     * value reads DontKnowWord. Without an ORDER BY, rows come in whatever order SQLite yields.
     * Returns the last word number appended, or -1 when iWordCount is 0 or no row came back.
     * Example: count 10 with offset 20 asks for the 21st to 30th rows.
     */
    @SuppressLint("DefaultLocale")
    public int readWordsAtOffset(int iSelectedWordType, int iWordCount, int iOffset, List<Integer> ArrayWord)
    {
        int iWordNumber = -1;

        String sTableName;

        if (iWordCount != 0)
        {
            if (iSelectedWordType == 1)
                sTableName = "WordData";
            else if (iSelectedWordType == 2)
                sTableName = "KnowWord";
            else
                sTableName = "DontKnowWord";

            String scommand;

            // OFFSET is added only for positive values, so 0 or a negative offset reads from the
            // first row.
            if (iOffset > 0)
                scommand = String.format("SELECT WORD_NUMBER FROM %s limit %d offset %d", sTableName, iWordCount, iOffset);
            else
                scommand = String.format("SELECT WORD_NUMBER FROM %s limit %d", sTableName, iWordCount);

            try {
                db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery(scommand, null);
                c.moveToFirst();

                for (int j=0;j<c.getCount();j++)
                {
                    iWordNumber = c.getInt(0);

                    ArrayWord.add(iWordNumber);

                    c.moveToNext(); // point to next record
                }

                c.close();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return iWordNumber;
    }

    /**
     * Finds words starting with sPrefix using LIKE with a trailing "%", up to iMaxSearchCOunt
     * rows. It fills WordList with DictionaryData, and when TranslationArray is non-null, also
     * fills it with brief translations at the same positions; both lists are cleared first.
     * Returns 0 if at least one match was added, otherwise -1. A "%" or "_" inside sPrefix also
     * acts as a LIKE wildcard.
     */
    @SuppressLint("DefaultLocale")
    public int SearchPrefix(String sPrefix, int iMaxSearchCOunt,
                             List<DictionaryData> WordList, List<String> TranslationArray,
                             boolean bShowCombinedWordDataOrder) {
        String scommand;

        int iLookupWordResult=-1;

        WordList.clear();

        if (TranslationArray != null)
            TranslationArray.clear();

        int iCourseLevel = 0;

        // Example: "ab" becomes "ab%", matching "ab", "about" and "abandon"; SQLite's LIKE ignores
        // case for ASCII letters by default, so "About" matches too.
        String sKeyWord = sPrefix+"%";

        // There are four query shapes: combined or plain order table, each with or without the
        // translation column. When present, the translation is column 4, which pushes the combined
        // course level from column 4 to column 5; the index choices below follow this layout.
        if (bShowCombinedWordDataOrder)
        {
            // Both forms left join WordData only to get PRO_VERSION, so an order entry without a
            // WordData row still appears in the results.
            if (TranslationArray != null)
                scommand=String.format("select CombinedWordDataOrder.word, CombinedWordDataOrder.word_number, CombinedWordDataOrder.NUMBER, WordData.PRO_VERSION, CombinedWordDataOrder.BRIEF_TRANSLATION, CombinedWordDataOrder.COURSE_LEVEL from CombinedWordDataOrder left join WordData on CombinedWordDataOrder.WORD_NUMBER=WordData.WORD_NUMBER where CombinedWordDataOrder.word like ? limit %d", iMaxSearchCOunt);
            else
                scommand=String.format("select CombinedWordDataOrder.word, CombinedWordDataOrder.word_number, CombinedWordDataOrder.NUMBER, WordData.PRO_VERSION, CombinedWordDataOrder.COURSE_LEVEL from CombinedWordDataOrder left join WordData on CombinedWordDataOrder.WORD_NUMBER=WordData.WORD_NUMBER where CombinedWordDataOrder.word like ? limit %d", iMaxSearchCOunt);
        }
        else
        {
            if (TranslationArray != null)
                scommand=String.format("select WordDataOrder.word, WordDataOrder.word_number, WordDataOrder.NUMBER, WordData.PRO_VERSION, WordData.BRIEF_TRANSLATION from WordDataOrder left join WordData on WordDataOrder.WORD_NUMBER=WordData.WORD_NUMBER where WordDataOrder.word like ? limit %d", iMaxSearchCOunt);
            else
                scommand=String.format("select WordDataOrder.word, WordDataOrder.word_number, WordDataOrder.NUMBER, WordData.PRO_VERSION from WordDataOrder left join WordData on WordDataOrder.WORD_NUMBER=WordData.WORD_NUMBER where WordDataOrder.word like ? limit %d", iMaxSearchCOunt);
        }

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, new String[]{sKeyWord});
            c.moveToFirst();

            String sWord, sTranslation;
            int iWordNumber, rowid, iProVersion;

            for (int j=0;j<c.getCount();j++)
            {
                sWord = c.getString(0);
                iWordNumber = c.getInt(1);
                rowid = c.getInt(2);
                iProVersion = c.getInt(3);

                // The plain order table has no course level, so iCourseLevel stays at its initial
                // 0 for every row.
                if (bShowCombinedWordDataOrder)
                {
                    if (TranslationArray != null)
                        iCourseLevel = c.getInt(5);
                    else
                        iCourseLevel = c.getInt(4);
                }

                DictionaryData dictData = new DictionaryData();

                dictData.set_sWord(sWord);
                dictData.set_iWordNumber(iWordNumber);
                dictData.set_rowid(rowid);
                dictData.set_iProVersion(iProVersion);
                dictData.set_iCourseLevel(iCourseLevel);

                WordList.add(dictData);

                iLookupWordResult=0;

                // Added in the same iteration as the word, so both lists stay index-aligned.
                if (TranslationArray != null) {
                    sTranslation = c.getString(4);
                    TranslationArray.add(sTranslation);
                }

                c.moveToNext();
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iLookupWordResult;
    }

    /**
     * Returns how many entries in the chosen order table start with sPrefix, using the same LIKE
     * pattern as SearchPrefix. The COUNT query returns one row even with no matches, so the result
     * is 0 in that case; -1 appears only if no row comes back.
     */
    public int getWordCountWithPrefix(String sPrefix, boolean bShowCombinedWordDataOrder)
    {
        int iLookupWordResult=-1;

        String scommand;

        if (bShowCombinedWordDataOrder)
            scommand = "select count(word_number) from CombinedWordDataOrder where word like ?";
        else
            scommand="select count(word_number) from WordDataOrder where word like ?";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, new String[]{sPrefix+"%"});
            c.moveToFirst();

            if (c.getCount()>0)
                iLookupWordResult = c.getInt(0);

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iLookupWordResult;
    }

    /**
     * Looks up each ";"-separated key of sWord in the Comparison table and returns the found texts
     * joined with "@@", skipping keys without a row. Example: "big;tall" with both present gives
     * the text for "big", then "@@", then the text for "tall"; with none found, the result is "".
     * readWordDetailDataList applies the same join to its COMPARISON field.
     */
    public String getWordsComparisonData(String sWord)
    {
        String sCombinedComparisonData ="";

        String scommand;

        String[] listItem = sWord.split(";");

        // When split yields no items, the database is not opened and "" is returned.
        if (listItem.length>0)
        {
            try {
                db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

                for (int i=0;i<listItem.length;i++)
                {
                    scommand = "select COMPARISON from Comparison where WORD =?";

                    Cursor c = db.rawQuery(scommand, new String[]{listItem[i]});
                    c.moveToFirst();

                    if (c.getCount()>0)
                    {
                        String sComparison = c.getString(0);

                        if (sCombinedComparisonData.length()>0)
                            sCombinedComparisonData = sCombinedComparisonData +
                                    "@@";

                        sCombinedComparisonData = sCombinedComparisonData + sComparison;
                    }

                    c.close();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return sCombinedComparisonData;
    }

    /**
     * Returns the TableData text stored under sWord, or "" when no row exists; when several rows
     * match, the first one returned is used.
     */
    public String getWordTableData(String sWord)
    {
        String sTableData ="";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            String scommand = "select TABLE_DATA from TableData where WORD =?";

            Cursor c = db.rawQuery(scommand, new String[]{String.valueOf(sWord)});
            c.moveToFirst();

            if (c.getCount()>0)
            {
                sTableData = c.getString(0);
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return sTableData;
    }

    /**
     * Works like readWordsByWordNumbers, but for the user's own dictionary. Each ";"-separated
     * item is "rowid" or "rowid^^index" and is looked up by rowid in UserWordData, copying the
     * word, translation and POS list. Missing rowids are skipped, and ArrayWord is cleared first.
     */
    public int reaUserWordsByWordNumbers(String sWordNumbers, List<WordData> ArrayWord) {
        int iRecordCount = 0;

        ArrayWord.clear();

        String scommand ="";

        String[] listItem = sWordNumbers.split(";");

        if (listItem.length>0)
        {
            try {
                db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

                int iWordIndex;
                String sWordNumber;
                int iWordNumber;

                for (int i=0; i< listItem.length; i++)
                {
                    // String.split takes a regular expression, so "^^" is escaped; unescaped, "^"
                    // would be read as an anchor.
                    String[] listSubItem = listItem[i].split("\\^\\^");

                    iWordIndex = -1;
                    sWordNumber = listSubItem[0];
                    // Parsing first means the rowid appended to the SQL below is text that
                    // Integer.parseInt accepted; an empty or non-numeric item throws
                    // NumberFormatException before any query runs.
                    iWordNumber = Integer.parseInt(sWordNumber);

                    if (listSubItem.length > 1)
                        iWordIndex = Integer.parseInt(listSubItem[1]);

                    scommand = "SELECT WORD, TRANSLATION, POSList FROM UserWordData where rowid=" + sWordNumber;

                    Cursor c = db.rawQuery(scommand, null);
                    c.moveToFirst();

                    if (c.getCount()>0) {

                        WordData wordData = new WordData();

                        wordData.set_iWordIndex(iWordIndex);
                        wordData.set_iWordNumber(iWordNumber);
                        wordData.set_sWord(c.getString(0));
                        wordData.set_sTranslation(c.getString(1));
                        wordData.set_sPOSList(c.getString(2));

                        ArrayWord.add(wordData);
                    }

                    c.close();
                }
            }
            finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return iRecordCount;
    }

    public boolean checkForField(String sColumn) {
        boolean bColumnExist = false;

        String scommand;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            scommand = "PRAGMA table_info(" + sColumn + ")";

            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0)
                if (c.getString(0).equalsIgnoreCase(sColumn))
                    bColumnExist = true;

            c.close();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return bColumnExist;
    }

    /**
     * Loads one downloaded course by ID into Course and returns 0. Returns -1 and leaves Course
     * unchanged when no row has that ID with DOWNLOADED=1.
     */
    public int readCourseData(String sCourseID, CourseData Course) {
        int iResult=-1;

        String scommand = "SELECT COURSE_VERSION, TITLE, SEPERATE_TITLE_SENT_AUDIO FROM PurchasedCourses where DOWNLOADED=1 and COURSEID=?";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, new String[]{sCourseID});
            c.moveToFirst();

            if (c.getCount()>0)
            {
                Course.set_sCourseID(sCourseID);
                Course.set_iCourseVersion(c.getInt(0));
                Course.set_sTitle(c.getString(1));
                Course.set_iSeperateTitleSentAudio(c.getInt(2));

                iResult=0;
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Lists purchased courses, highest course ID first, into ArrayCourse after clearing it.
     * iDownloaded -1 lists all rows, and any other value filters on DOWNLOADED equal to it. The
     * result starts at -1 and rises once per row, so it is the index of the last entry: 3 courses
     * give 2, and none gives -1.
     */
    public int readPurchasedCourses(int iDownloaded, List<CourseData> ArrayCourse) {
        int iResult=-1;

        ArrayCourse.clear();

        String scommand;

        if (iDownloaded != -1)
            scommand = "SELECT COURSEID, COURSE_VERSION, TITLE, SEPERATE_TITLE_SENT_AUDIO FROM PurchasedCourses where DOWNLOADED=" + String.valueOf(iDownloaded)+" order by COURSEID desc";
        else
            scommand = "SELECT COURSEID, COURSE_VERSION, TITLE, SEPERATE_TITLE_SENT_AUDIO FROM PurchasedCourses order by COURSEID desc";


        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iResult++;

                CourseData courseData = new CourseData();
                courseData.set_sCourseID(c.getString(0));
                courseData.set_iCourseVersion(c.getInt(1));
                courseData.set_sTitle(c.getString(2));
                courseData.set_iSeperateTitleSentAudio(c.getInt(3));

                ArrayCourse.add(courseData);

                c.moveToNext();
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Lists every AvailableCourses row into ArrayCourse after clearing it, ordered by course ID
     * descending and, within one ID, by version ascending. As in readPurchasedCourses, the return
     * value is the last index, so 4 rows give 3.
     */
    public int readPurchaseableCourses(List<CourseData> ArrayCourse)
    {
        int ii=-1;

        ArrayCourse.clear();

        String scommand = "SELECT COURSEID, COURSE_VERSION, TITLE, PRICE_TIER, SUMMARY, FILE_SIZE, LOCALIZED_PRICE, SEPERATE_TITLE_SENT_AUDIO FROM AvailableCourses order by COURSEID desc, COURSE_VERSION asc";
        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                ii++;

                CourseData courseData = new CourseData();
                courseData.set_sCourseID(c.getString(0));
                courseData.set_iCourseVersion(c.getInt(1));
                courseData.set_sTitle(c.getString(2));
                courseData.set_iPriceTier(c.getInt(3));
                courseData.set_sSummary(c.getString(4));
                courseData.set_sFileSize(c.getString(5));
                courseData.set_sLocalizedPrice(c.getString(6));
                courseData.set_iSeperateTitleSentAudio(c.getInt(7));

                ArrayCourse.add(courseData);

                c.moveToNext();
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Collects the ID and version of courses whose LOCALIZED_PRICE equals the empty string. A NULL
     * price does not compare equal to '' in SQL, so such rows are not listed. Returns the last
     * index, or -1 when none match.
     */
    public int readPurchaseableCoursesWithBlankPrice(List<CourseData> ArrayCourse)
    {
        int ii=-1;

        ArrayCourse.clear();

        String scommand = "SELECT COURSEID, COURSE_VERSION FROM AvailableCourses where LOCALIZED_PRICE='' order by COURSEID desc";
        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                ii++;

                CourseData courseData = new CourseData();
                courseData.set_sCourseID(c.getString(0));
                courseData.set_iCourseVersion(c.getInt(1));

                ArrayCourse.add(courseData);

                c.moveToNext();
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Deletes every row of AvailableCourses through a read-write handle and returns 0. Failures
     * propagate as exceptions, so 0 is the only value ever returned.
     */
    public int RemoveAvailableCourseData()
    {
        int ii;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READWRITE);

            String scommand = "DELETE FROM AvailableCourses";
            db.execSQL(scommand);
            ii=0;
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Inserts one available course. A course with version 0 also gets LOCALIZED_PRICE set from the
     * FreeKey string resource. Other versions omit that column, which then takes the table's
     * default until setCourseLocalizedPrice writes a price. Returns 0, and exceptions propagate.
     */
    @SuppressLint("DefaultLocale")
    public int InsertAvailableCourseData(CourseData aData)
    {
        String scommand;
        Object[] bindArgs;

        if (aData.get_iCourseVersion()==0) {
            scommand="INSERT INTO AvailableCourses (COURSEID, COURSE_VERSION, TITLE, PRICE_TIER, SUMMARY, FILE_SIZE, SEPERATE_TITLE_SENT_AUDIO, LOCALIZED_PRICE) VALUES (?,?,?,?,?,?,?,?)";
            // The bound array must list values in the same order as the column list: eight here
            // and seven in the other branch.
            bindArgs = new Object[]{aData.get_sCourseID(), aData.get_iCourseVersion(), aData.get_sTitle(), aData.get_iPriceTier(),
                    aData.get_sSummary(), aData.get_sFileSize(), aData.get_iSeperateTitleSentAudio(), mycontext.getString(R.string.FreeKey)};
        }
        else {
            scommand="INSERT INTO AvailableCourses (COURSEID, COURSE_VERSION, TITLE, PRICE_TIER, SUMMARY, FILE_SIZE, SEPERATE_TITLE_SENT_AUDIO) VALUES (?,?,?,?,?,?,?)";
            bindArgs = new Object[]{aData.get_sCourseID(), aData.get_iCourseVersion(), aData.get_sTitle(), aData.get_iPriceTier(),
                    aData.get_sSummary(), aData.get_sFileSize(), aData.get_iSeperateTitleSentAudio()};
        }

        int ii;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READWRITE);
            db.execSQL(scommand, bindArgs);
            ii=0;

        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Reads the 'CourseVersion' parameter as an integer, returning -1 when that parameter row is
     * absent.
     */
    public int ReadLocalCourseVersion()
    {
        int iCurrentVersion=-1;

        String scommand = "SELECT ParamValue FROM SystemReferences WHERE ParamName='CourseVersion'";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0)
                iCurrentVersion = c.getInt(0);

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iCurrentVersion;
    }

    /**
     * String overload: returns the value of any named parameter from SystemReferences, or "" when
     * it is absent; the name is bound.
     */
    public String ReadLocalCourseVersion(String sParamName)
    {
        String sValue ="";

        String scommand = "SELECT ParamValue FROM SystemReferences WHERE ParamName=?";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, new String[]{sParamName});
            c.moveToFirst();

            if (c.getCount()>0)
                sValue = c.getString(0);

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return sValue;
    }

    /**
     * Writes courseVersion into the existing 'CourseVersion' row. When that row does not exist,
     * the UPDATE changes nothing and no row is created. Returns 0, and exceptions propagate.
     */
    @SuppressLint("DefaultLocale")
    public int UpdateLocalCourseVersion(String  courseVersion)
    {
        String scommand = "UPDATE SystemReferences SET ParamValue= ? WHERE ParamName='CourseVersion'";

        int ii;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READWRITE);
            db.execSQL(scommand, new Object[]{courseVersion});

            ii=0;
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Writes store prices into AvailableCourses. Identifiers and prices are ";;"-separated lists
     * matched by position. Each identifier has three dot-separated parts: the first two, joined by
     * "-", form the course ID, and the third is the version. Example: identifier "en.toeic.3" with
     * price "$1.99" updates the row with COURSEID "en-toeic" and COURSE_VERSION 3. An identifier
     * with fewer than three parts, a non-numeric version, or fewer prices than identifiers throws
     * and ends the call.
     */
    @SuppressLint("DefaultLocale")
    public int setCourseLocalizedPrice(String sIdentifierList, String sPriceList)
    {
        String scommand="";
        Object[] bindArgs = new Object[0];
        String[] listItem;
        String sCourseID;
        int iCourseVersion;
        String sPrice;

        String[] listIdentifier = sIdentifierList.split(";;");
        String[] listPrice = sPriceList.split(";;");

        int ii;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READWRITE);

            for (int i=0; i<listIdentifier.length; i++)
            {
                // The dot is escaped because split takes a regular expression, in which "."
                // matches any character.
                listItem = listIdentifier[i].split("\\.");
                sCourseID = String.format("%s-%s", listItem[0], listItem[1]);
                iCourseVersion = Integer.parseInt(listItem[2]);
                sPrice = listPrice[i];

                scommand="UPDATE AvailableCourses SET LOCALIZED_PRICE = ? WHERE COURSEID = ? and COURSE_VERSION = ?";
                bindArgs = new Object[]{sPrice, sCourseID, iCourseVersion};

                db.execSQL(scommand, bindArgs);
            }

            db.execSQL(scommand, bindArgs);
            ii=0;
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Fills the total subgroup and total word counts, returning 0 once either count row is read.
     * COUNT(Word) counts only rows whose Word is not NULL.
     */
    public int getSubGroupAndWordCount(CourseStatisticsData statisticsData)
    {
        int iResult=-1;

        String scommand;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            scommand = "SELECT COUNT(ID) FROM SubGroup";

            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0)
            {
                statisticsData.set_iTotalSubGroup(c.getInt(0));

                iResult=0;
            }

            c.close();

            scommand = "SELECT COUNT(Word) FROM WordData";

            Cursor c2 = db.rawQuery(scommand, null);
            c2.moveToFirst();

            if (c2.getCount()>0)
            {
                statisticsData.set_iTotalWord(c2.getInt(0));

                iResult=0;
            }

            c2.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Fills the user dictionary's total word count and the count of rows with MEMORIZED = 0,
     * returning 0 once either count is read.
     */
    public int getCountOfUnmemorizedWordInUserDict(CourseStatisticsData statisticsData)
    {
        int iResult=-1;

        String scommand;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            scommand = "SELECT COUNT(WORD) FROM UserWordData";

            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0)
            {
                statisticsData.set_iTotalWord(c.getInt(0));

                iResult=0;
            }

            c.close();

            scommand = "SELECT COUNT(WORD) FROM UserWordData where MEMORIZED = 0";

            Cursor c2 = db.rawQuery(scommand, null);
            c2.moveToFirst();

            if (c2.getCount()>0)
            {
                statisticsData.set_iUnMemorizedWordCount(c2.getInt(0));

                iResult=0;
            }

            c2.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    public boolean checkForTable(String sTable) {
        boolean bColumnExist = false;

        String scommand;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            scommand = "PRAGMA table_info(" + sTable + ")";

            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0)
                bColumnExist = true;

            c.close();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return bColumnExist;
    }

    /**
     * Executes whatever single SQL statement is given, through a read-write handle, and returns 0;
     * errors propagate.
     */
    public int addTabe(String sCreateQuery) {
        int ii;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READWRITE);
            db.execSQL(sCreateQuery);
            ii=0;
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Reports, for each ";"-separated word number, whether sBookmarkTable holds a row with it. It
     * appends 1 or 0 to ArrayBookmarkStatus in input order, after clearing it. The return value
     * starts at -1 and rises once per bookmarked word. Example: "5;9;12" with only 9 bookmarked
     * gives [0, 1, 0] and returns 0, while no bookmarked words returns -1.
     */
    @SuppressLint("DefaultLocale")
    public int reaWordBookmarkStatus(String sWordNumbers, String sBookmarkTable, List<Integer> ArrayBookmarkStatus) {
        int iRecordCount = -1;

        ArrayBookmarkStatus.clear();

        String scommand ="";

        String[] listItem = sWordNumbers.split(";");

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            int iWordNumber;

            for (int i=0; i< listItem.length; i++)
            {
                // Each item must be numeric text; an empty item, such as one produced by a leading
                // ";", throws NumberFormatException.
                iWordNumber = Integer.parseInt(listItem[i]);

                int ii=-1;

                scommand = String.format("select count(WORD) from %s WHERE WORD_NUMBER = %d", sBookmarkTable, iWordNumber);

                Cursor c = db.rawQuery(scommand, null);
                c.moveToFirst();

                if (c.getCount()>0)
                    ii = c.getInt(0);

                c.close();

                if (ii>0) {
                    ArrayBookmarkStatus.add(1);
                    iRecordCount++;
                }
                else {
                    ArrayBookmarkStatus.add(0);
                }
            }
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Lists all tests from TestIndex in TEST_ID order, returning the last index (count minus one),
     * or -1 when there are none.
     */
    @SuppressLint("DefaultLocale")
    public int readTestInfoList(List<TestInfoData> ArrayTestInfo) {
        int iResult=-1;

        ArrayTestInfo.clear();

        TestInfoData testInfo;

        String scommand = "SELECT TEST_ID, TITLE, TYPE FROM TestIndex order by TEST_ID";


        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iResult++;

                testInfo = new TestInfoData();
                testInfo.set_iID(c.getInt(0));
                testInfo.set_sTitle(c.getString(1));
                testInfo.set_iType(c.getInt(2)); // TestType

                ArrayTestInfo.add(testInfo);

                c.moveToNext();
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Loads every question of one test in QUESTION_ID order, mapping the 24 selected columns by
     * position. As in readTestInfoList, the return value is the last index.
     */
    public int readQuestionList(int iTestID, List<QuestionData> ArrayQuestion) {
        int iResult=-1;

        ArrayQuestion.clear();

        String scommand="SELECT PART_NUMBER, SUBPART_NUMBER, PAGE_NUMBER, QUESTION_ID, QUESTION_TYPE, GROUP_NUMBER, INDEX_IN_GROUP, ARTICLE_NUMBER, QUESTION, OPTION1, OPTION2, OPTION3, OPTION4, ANSWER, ANALYSIS, OPTION1_TRANS, OPTION2_TRANS, OPTION3_TRANS, OPTION4_TRANS, ALLOW_RANDOM, QUESTION_TRANS, NEW_WORDS, SECTION_INDEX, ANSWER_REFERENCE_TEXT FROM Questions where TEST_ID = " + String.valueOf(iTestID)+" order by QUESTION_ID";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iResult++;
                QuestionData questionData = new QuestionData();

                questionData.set_iPartNumber(c.getInt(0));
                questionData.set_iSubPartNumber(c.getInt(1));
                questionData.set_iPageNumber(c.getInt(2));
                questionData.set_iQuestionID(c.getInt(3));
                questionData.set_iQuestionType(c.getInt(4));
                questionData.set_iGroupNumber(c.getInt(5));
                questionData.set_iIndexInGroup(c.getInt(6));
                questionData.set_iArticleNumber(c.getInt(7));
                questionData.set_sQuestion(c.getString(8));
                questionData.set_sOption1(c.getString(9));
                questionData.set_sOption2(c.getString(10));
                questionData.set_sOption3(c.getString(11));
                questionData.set_sOption4(c.getString(12));
                questionData.set_sCorrectAnswer(c.getString(13));
                questionData.set_sAnalysis(c.getString(14));
                questionData.set_sOption1Trans(c.getString(15));
                questionData.set_sOption2Trans(c.getString(16));
                questionData.set_sOption3Trans(c.getString(17));
                questionData.set_sOption4Trans(c.getString(18));
                questionData.set_iAllowRandom(c.getInt(19));
                questionData.set_sQuestionTrans(c.getString(20));
                questionData.set_sWords(c.getString(21));
                questionData.set_iSectionIndex(c.getInt(22));
                questionData.set_iAnswerReferenceTextID(c.getInt(23));

                ArrayQuestion.add(questionData);

                c.moveToNext();
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Lists the articles of one test in ARTICLE_NUMBER order, with text and instruction only;
     * translation and word list are loaded by readArticleData.
     */
    public int readArticleList(int iTestID, List<ArticleData> ArrayArticle) {
        int iResult=-1;

        ArrayArticle.clear();

        String scommand = "SELECT ARTICLE_NUMBER, ARTICLE, ARTICLE_INSTRUCTION FROM Articles where TEST_ID =" + String.valueOf(iTestID)+" order by ARTICLE_NUMBER";


        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iResult++;

                ArticleData articleData = new ArticleData();
                articleData.set_iArticleNumber(c.getInt(0));
                articleData.set_sArticle(c.getString(1));
                articleData.set_sInstruction(c.getString(2));

                ArrayArticle.add(articleData);

                c.moveToNext();
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Loads one article's text, instruction, translation and word list; returns 0 when found and
     * -1 otherwise.
     */
    @SuppressLint("DefaultLocale")
    public int readArticleData(int iTestID, int iArticleNumber, ArticleData articleData) {
        int iResult=-1;

        String scommand = String.format("SELECT ARTICLE, ARTICLE_INSTRUCTION, TRANSLATION, WORDS FROM Articles where TEST_ID = %d and ARTICLE_NUMBER = %d", iTestID, iArticleNumber);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0)
            {
                iResult++;

                articleData.set_iArticleNumber(iArticleNumber);
                articleData.set_sArticle(c.getString(0));
                articleData.set_sInstruction(c.getString(1));
                articleData.set_sTranslation(c.getString(2));
                articleData.set_sArticleWords(c.getString(3));
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Stores one finished exam attempt. Each question is flattened into a map of string values,
     * and the list is serialized as JSON array text. A row with the test ID, start time, JSON,
     * lesson name and part statistics is then inserted. Before inserting, the oldest stored
     * attempt of the same test is removed when three or more exist.
     */
    @SuppressLint("DefaultLocale")
    public int InsertExam(int iTestID, List<QuestionData> qList, String sStartTestTime, String sLessonName, String sPartStatisticsList)
    {
        int ii=-1;

        String jsonConvertedObj;
        List<Map<String, String>> qqList = new ArrayList<>();
        QuestionData aData;
        Map<String, String> dd;

        for (int i = 0; i < qList.size(); i++)
        {
            aData = qList.get(i);

            dd = new HashMap<>();
            dd.put("QTEXT", aData.get_sQuestion());
            dd.put("TQTEXT", aData.get_sQuestionTrans());
            dd.put("ANS", aData.get_sCorrectAnswer());
            dd.put("MYANS", aData.get_sMyAnswer());
            dd.put("OPT1", aData.get_sOption1());
            dd.put("OPT2", aData.get_sOption2());
            dd.put("OPT3", aData.get_sOption3());
            dd.put("OPT4", aData.get_sOption4());
            dd.put("TOPT1", aData.get_sOption1Trans());
            dd.put("TOPT2", aData.get_sOption2Trans());
            dd.put("TOPT3", aData.get_sOption3Trans());
            dd.put("TOPT4", aData.get_sOption4Trans());
            dd.put("WORDS", aData.get_sWords());
            dd.put("ANALYSIS", aData.get_sAnalysis());
            // Numbers are stored as strings; ReadExamData reads them back with getInt, which
            // org.json accepts for numeric strings.
            dd.put("RTYPE", String.valueOf(aData.get_iAllowRandom()));
            dd.put("SUBINDEX", String.valueOf(aData.get_iQuestionNumberInThePart()));
            dd.put("ARTICLEQUESTIONNUM", String.valueOf(aData.get_iArticleNumber()));
            dd.put("QUESTIONTYPE", String.valueOf(aData.get_iQuestionType()));
            dd.put("PARTNUMBER", String.valueOf(aData.get_iPartNumber()));
            dd.put("PAGENUMBER", String.valueOf(aData.get_iPageNumber()));
            dd.put("SECTIONINDEX", String.valueOf(aData.get_iSectionIndex()));
            dd.put("ANSWERREFERENCETEXT", String.valueOf(aData.get_iAnswerReferenceTextID()));

            qqList.add(dd);
        }

        // Building a JSONArray from a collection wraps each map as a JSON object, so each question
        // becomes one object in the array.
        JSONArray mJSONArray = new JSONArray(qqList);

        jsonConvertedObj = mJSONArray.toString();

        List<String> arrayTestDate = new ArrayList<>();
        String scommand;
        Cursor c;
        int i;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READWRITE);

            //get all exam dates
            scommand=String.format("select EXAMDATE from EXAM where TEST_ID =%d order by EXAMDATE", iTestID);

            c = db.rawQuery(scommand, null);
            c.moveToFirst();

            // Dates arrive in ascending text order, so index 0 holds the smallest EXAMDATE.
            for (i=0;i<c.getCount();i++)
            {
                arrayTestDate.add(c.getString(0));
                c.moveToNext();
            }

            c.close();

            // Dates are compared as text, so index 0 is the oldest only when EXAMDATE strings sort
            // chronologically. With 3 stored attempts, deleting the oldest and then inserting
            // leaves 3.
            if (arrayTestDate.size() >= 3) // keep only the latest 3 attempts
            {
                String sTestDateToRemove = arrayTestDate.get(0);

                scommand=String.format("DELETE FROM EXAM WHERE TEST_ID=%d AND EXAMDATE=?", iTestID);

                // Every row of that test with the oldest date is deleted, so duplicates of that
                // date are removed together.
                db.execSQL(scommand, new Object[]{sTestDateToRemove});
            }

            scommand="INSERT INTO EXAM (TEST_ID,EXAMDATE,EXAMDATA, TITLE, PART_STATISTICS) VALUES (?,?,?,?,?)";
            db.execSQL(scommand, new Object[]{iTestID, sStartTestTime, jsonConvertedObj, sLessonName, sPartStatisticsList});
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Rebuilds the question list of one stored attempt from its JSON text, clearing qList first.
     * Returns the last index reached, or -1 when the attempt is missing. Each element must be a
     * JSON object containing every key that is read. A missing key raises JSONException, which is
     * caught and printed, leaving in qList the questions parsed before it.
     */
    @SuppressLint("DefaultLocale")
    public int ReadExamData(int iTestID, String examDate, List<QuestionData> qList)
    {
        int iResult=-1;

        qList.clear();

        String scommand=String.format("SELECT EXAMDATA, PART_STATISTICS FROM EXAM WHERE TEST_ID=%d AND EXAMDATE=?", iTestID);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, new String[]{examDate});
            c.moveToFirst();

            String dbJsonString;
            String sPartStatistics;

            if (c.getCount()>0)
            {
                dbJsonString = c.getString(0);

                sPartStatistics = c.getString(1);

                try {
                    JSONArray jsonObjects = new JSONArray(dbJsonString);

                    for (int i = 0; i < jsonObjects.length(); i++) {
                        JSONObject dict = (JSONObject) jsonObjects.get(i);

                        iResult++;

                        QuestionData aData = new QuestionData();

                        aData.set_iQuestionID(dict.getInt("QID"));
                        aData.set_sQuestion(dict.getString("QTEXT"));
                        aData.set_sQuestionTrans(dict.getString("TQTEXT"));
                        aData.set_sCorrectAnswer(dict.getString("ANS"));
                        aData.set_sMyAnswer(dict.getString("MYANS"));
                        aData.set_sOption1(dict.getString("OPT1"));
                        aData.set_sOption2(dict.getString("OPT2"));
                        aData.set_sOption3(dict.getString("OPT3"));
                        aData.set_sOption4(dict.getString("OPT4"));
                        aData.set_sOption1Trans(dict.getString("TOPT1"));
                        aData.set_sOption2Trans(dict.getString("TOPT2"));
                        aData.set_sOption3Trans(dict.getString("TOPT3"));
                        aData.set_sOption4Trans(dict.getString("TOPT4"));
                        aData.set_iAllowRandom(dict.getInt("RTYPE"));
                        aData.set_iQuestionNumberInThePart(dict.getInt("SUBINDEX"));
                        aData.set_iArticleNumber(dict.getInt("ARTICLEQUESTIONNUM"));
                        aData.set_sWords(dict.getString("WORDS"));
                        aData.set_sAnalysis(dict.getString("ANALYSIS"));
                        aData.set_iQuestionType(dict.getInt("QUESTIONTYPE"));
                        aData.set_iPartNumber(dict.getInt("PARTNUMBER"));
                        aData.set_iPageNumber(dict.getInt("PAGENUMBER"));
                        aData.set_iSectionIndex(dict.getInt("SECTIONINDEX"));
                        aData.set_iAnswerReferenceTextID(dict.getInt("ANSWERREFERENCETEXT"));

                        qList.add(aData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Deletes all stored attempts of one test and returns 0; exceptions propagate.
     */
    public int DeleteExam(int iTestID)
    {
        int ii;

        String scommand;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READWRITE);

            scommand="DELETE FROM EXAM WHERE TEST_ID =" + String.valueOf(iTestID);
            db.execSQL(scommand);
            ii=0;
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Deletes the attempts of every test with a positive ID; rows with ID 0 or below remain.
     */
    public int DeleteAllExam()
    {
        int ii;

        String scommand;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READWRITE);

            scommand="DELETE FROM EXAM WHERE TEST_ID > 0";
            db.execSQL(scommand);
            ii=0;
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Lists the stored attempt dates of one test, newest first by text order. Returns the last
     * index, or -1 when there are none.
     */
    public int readTestHistory(int iTestID, List<String> ArrayTestDate)
    {
        int iResult=-1;

        ArrayTestDate.clear();

        String scommand = "SELECT EXAMDATE FROM EXAM where TEST_ID=" + String.valueOf(iTestID)+" order by EXAMDATE desc";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iResult++;

                ArrayTestDate.add(c.getString(0));

                c.moveToNext();
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Overwrites the four statistics of an existing Statistics row. A test without a row stays
     * without one, since UPDATE inserts nothing.
     */
    @SuppressLint("DefaultLocale")
    public int updateTestStatisticsData(int iTestID, int iCorrectCount, int iWrongCount, int iNoAnswerCount, int iHasTestHistory)
    {
        String scommand= String.format("UPDATE Statistics SET CORRECT_COUNT=%d, WRONG_COUNT=%d, NOANSWER_COUNT=%d, HAS_TEST_HISTORY=%d where TEST_ID = %d",
                iCorrectCount, iWrongCount, iNoAnswerCount, iHasTestHistory, iTestID);

        int ii;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READWRITE);

            db.execSQL(scommand);
            ii=0;
        }
        finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;
    }

    /**
     * Reads every Statistics row in TEST_ID order into ArrayTestInfo after clearing it. The result
     * is the last index, or -1 when the table is empty.
     */
    public int readTestStatisticsList(int iTestID, List<TestInfoData> ArrayTestInfo)
    {
        int iResult=-1;

        ArrayTestInfo.clear();

        TestInfoData testInfo;

        String scommand = "SELECT TEST_ID, CORRECT_COUNT, WRONG_COUNT, NOANSWER_COUNT, HAS_TEST_HISTORY FROM Statistics order by TEST_ID";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i=0;i<c.getCount();i++)
            {
                iResult++;

                testInfo = new TestInfoData();
                testInfo.set_iID(c.getInt(0));
                testInfo.set_iCorrectCount(c.getInt(1));
                testInfo.set_iWrongCount(c.getInt(2));
                testInfo.set_iNoAnswerCount(c.getInt(3));
                testInfo.set_iHasTestHistory(c.getInt(4));

                ArrayTestInfo.add(testInfo);

                c.moveToNext();
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Returns the reference answer text for one test and text ID, or "" when no row matches.
     */
    @SuppressLint("DefaultLocale")
    public String readAnswerReferenceText(int iTestID, int iTextID)
    {
        String sRerferenceText ="";

        String scommand=String.format("SELECT ANSWER_TEXT FROM AnswerReferenceText where TEST_ID =%d and TEXT_ID =%d", iTestID, iTextID);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0)
            {
                sRerferenceText = c.getString(0);
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return sRerferenceText;
    }

    /**
     * Loads the title, pro flag and detail of one subgroup; returns 0 when found and -1 otherwise.
     * SQLite table names ignore case, so "Subgroup" reaches the same table as "SubGroup"
     * elsewhere.
     */
    @SuppressLint("DefaultLocale")
    public int readSubgroupData(int iSubgroupID, SubGroupData SubgroupData)
    {
        int iResult=-1;

        String scommand = String.format("SELECT TITLE, PRO_VERSION, DETAIL FROM Subgroup where ID=%d", iSubgroupID);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0)
            {
                iResult++;

                SubgroupData.set_iID(iSubgroupID);
                SubgroupData.set_sTitle(c.getString(0));
                SubgroupData.set_iProVersion(c.getInt(1));
                SubgroupData.set_sDetail(c.getString(2));
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iResult;
    }

    /**
     * Returns MAX(NUMBER) from WordDataOrder. An aggregate without GROUP BY always yields one row,
     * so the initial -1 is replaced by whatever that row holds.
     */
    public int getMaxNumberInWordDataOrder()
    {
        int iMaxNumber=-1;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            String scommand = "select MAX(NUMBER) from WordDataOrder";

            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0)
            {
                iMaxNumber=c.getInt(0);
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iMaxNumber;
    }

    /**
     * Extracts pictures to files named id.extension in the images folder of the external data
     * directory. IDs whose file already exists are skipped, so repeated calls write only what is
     * missing. Returns the number of files written in this call. The IO catch sits outside the
     * loop, so one failed write stops the remaining IDs.
     */
    public int getImagesDataByList(List<String> ArrayImageID, String sImageFileNameExtension)
    {
        int iRecordCount = 0;

        String scommand="SELECT VDATA FROM PICTURES WHERE VID = ?";

        // FileOutputStream throws FileNotFoundException when the images folder is missing; that is
        // caught below and ends the batch.
        String sExternalDataDir = FileLib.getExternalDataFileDir(this.mycontext);

        sExternalDataDir += "/images/";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            for (int imageIndex=0; imageIndex<ArrayImageID.size(); imageIndex++)
            {
                String sImageID=ArrayImageID.get(imageIndex);

                String img_path = sExternalDataDir + sImageID + "." + sImageFileNameExtension;

                File file = new File(img_path);

                if (!file.exists())
                {
                    Cursor c = db.rawQuery(scommand, new String[]{sImageID});
                    c.moveToFirst();

                    if (c.getCount()>0)
                    {
                        iRecordCount++;

                        byte[] dataForAudio = c.getBlob(0);

                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(img_path));
                        bos.write(dataForAudio);
                        bos.flush();
                        bos.close();
                    }

                    c.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Writes one picture to TempImage followed by the index and extension in the images folder,
     * and returns that path. Returns "" when the picture ID has no row or the write fails.
     * Distinct indexes let several temporary images exist at once. Example: index 2 with "jpg"
     * gives the images folder path plus "TempImage2.jpg".
     */
    public String readImageToLocalTemporaryFile(String sImageID, int iTemporaryFileIndex, String sImageFileNameExtension)
    {
        String sLocalTemporaryFile="";

        String scommand="SELECT VDATA FROM PICTURES WHERE VID = ?";

        String sExternalDataDir = FileLib.getExternalDataFileDir(this.mycontext);

        sExternalDataDir += "/images/";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            String img_path = String.format("%sTempImage%d.%s", sExternalDataDir, iTemporaryFileIndex, sImageFileNameExtension);

            File file = new File(img_path);

            // The old file is removed first, so a missing picture leaves no earlier image at that
            // name.
            if (file.exists())
                file.delete();

            Cursor c = db.rawQuery(scommand, new String[]{sImageID});

            if (c.getCount()>0)
            {
                c.moveToFirst();

                byte[] dataForAudio = c.getBlob(0);

                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(img_path));
                bos.write(dataForAudio);
                bos.flush();
                bos.close();

                // Set only after a complete write, so an exception during writing leaves the
                // result "".
                sLocalTemporaryFile = img_path;
            }

            c.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return sLocalTemporaryFile;
    }

    /**
     * Returns the NUMBER of the combined-order entry with this course level and word number, or -1
     * when there is none.
     */
    public int getWordIndexFromCombinedWordDataOrder(int iCourseLevel, int iWordNumber)
    {
        int iWordIndex=-1;

        String scommand = String.format("select NUMBER from CombinedWordDataOrder where COURSE_LEVEL = %d and WORD_NUMBER = %d", iCourseLevel, iWordNumber);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            if (c.getCount()>0) {
                iWordIndex = c.getInt(0);
            }

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iWordIndex;
    }

    /**
     * Returns how many WordDataOrder rows match both the word text and the number, so 0 means not
     * present. The word is bound, and the number is formatted into the SQL.
     */
    public int checkIfWordExist(String sWord, int iWordNumber)
    {
        String scommand;

        int iLookupWordResult=-1;

        scommand = String.format("select count(word_number) from WordDataOrder where word = ? and word_number = %d", iWordNumber);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery(scommand, new String[]{sWord});
            c.moveToFirst();

            if (c.getCount()>0)
                iLookupWordResult = c.getInt(0);

            c.close();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iLookupWordResult;
    }

    /**
     * Loads all verb forms from Tense, ordered by TYPE, into the cleared list. Root, past, past
     * participle and translation are copied straight into public fields. Returns the row count.
     */
    @SuppressLint("DefaultLocale")
    public int readVerbFormData(List<VerbFormData> ArrayVerbFormData) {
        ArrayVerbFormData.clear();

        int iRecordCount = 0;

        String scommand = "SELECT TYPE, ROOT, PAST, PP, TRANSLATION from Tense order by TYPE";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            VerbFormData item;

            for (int i=0;i<c.getCount();i++)
            {
                iRecordCount++;

                int iType = c.getInt(0);
                String sRoot = c.getString(1);
                String sPast = c.getString(2);
                String sPP = c.getString(3);
                String sTranslation = c.getString(4);

                item = new VerbFormData();
                item.m_iVerbFormType = iType;
                item.m_sRootForm = sRoot;
                item.m_sPastForm = sPast;
                item.m_sPPForm = sPP;
                item.m_sTranslation = sTranslation;

                ArrayVerbFormData.add(item);

                c.moveToNext(); // point to next
            }

            c.close();

        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Groups phrases by leading character. Rows sorted by LEAD_CHAR are scanned once, and a new
     * PhraseLeadCharData starts whenever the value differs from the previous row's; each phrase
     * then goes into the newest group. Because of the ORDER BY, each distinct value forms one run
     * and therefore one group. Example: (a, about), (a, above), (b, by) yield group "a" with two
     * phrases and group "b" with one. Returns the number of phrases.
     */
    @SuppressLint("DefaultLocale")
    public int readPhraseLeadCharData(List<PhraseLeadCharData> ArrayPhraseLeadCharData) {
        ArrayPhraseLeadCharData.clear();

        int iRecordCount = 0;

        String sPrevLeadChar = "";

        String scommand = "SELECT LEAD_CHAR, PHRASE, TRANSLATION from Phrase order by LEAD_CHAR";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            Cursor c = db.rawQuery(scommand, null);
            c.moveToFirst();

            PhraseLeadCharData leadCharData;

            PhraseData item;

            for (int i=0;i<c.getCount();i++)
            {
                iRecordCount++;

                String sLeadChar = c.getString(0);

                if (!sLeadChar.equals(sPrevLeadChar))
                {
                    leadCharData = new PhraseLeadCharData();
                    leadCharData.sLeadChar = sLeadChar;
                    ArrayPhraseLeadCharData.add(leadCharData);
                }

                String sPhrase = c.getString(1);
                String sTranslation = c.getString(2);

                // The last group is always the current one, either just created or carried over
                // from the previous row.
                leadCharData = ArrayPhraseLeadCharData.get(ArrayPhraseLeadCharData.size()-1);

                item = new PhraseData();
                item.sPhrase = sPhrase;
                item.sTranslation = sTranslation;

                leadCharData.arrayPhrase.add(item);

                sPrevLeadChar = sLeadChar;

                c.moveToNext(); // point to next
            }

            c.close();

        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iRecordCount;
    }

    /**
     * Returns a word's picture ID, decoded with its ET2 encode type as in readWordData, or "" when
     * the word number has no row.
     */
    @SuppressLint("DefaultLocale")
    public String getWordPictureID(int iWordNumber) {
        String sPictureID = "";

        String scommand=String.format("SELECT PICTURE, ET2 FROM WordData where WORD_NUMBER = '%d'", iWordNumber);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null,SQLiteDatabase.OPEN_READONLY);

            Cursor c = db.rawQuery(scommand, null);

            if (c.getCount()>0)
            {
                c.moveToFirst();

                sPictureID = c.getString(0);

                int iImageEncodeType = c.getInt(1);

                sPictureID = XYWordUtilities.decodeVoiceID(sPictureID, iImageEncodeType);
            }

            c.close();

        } finally {
            if (db != null) {
                db.close();
            }
        }

        return sPictureID;
    }
}
