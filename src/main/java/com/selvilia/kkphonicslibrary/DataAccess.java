/*
 * Reads lesson content from a read-only SQLite database stored in the expansion-file save
 * directory and turns its delimited text columns into the package's data objects. Every public
 * method opens the database, runs one or more queries, copies rows into caller-supplied lists or
 * objects, and closes the connection in a finally block, so no connection stays open between
 * calls. Text columns pack several languages into one value with "^^", "##", "@@" and "||"
 * separators, which the methods split with OtekLib.OtekStringSplit. Encoded audio and picture IDs
 * are turned into usable IDs through Utilities.decodeVoiceID using the row's ET value. Blob
 * columns are written out as image or audio files.
 */
package com.selvilia.kkphonicslibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.kkphonicslibrary.data.DialogData;
import com.selvilia.kkphonicslibrary.data.ExpressionGroup;
import com.selvilia.kkphonicslibrary.data.ExpressionSubgroup;
import com.selvilia.kkphonicslibrary.data.LessonData;
import com.selvilia.kkphonicslibrary.data.PhonetExplainData;
import com.selvilia.kkphonicslibrary.data.PhonetLesson;
import com.selvilia.kkphonicslibrary.data.PracticeData;
import com.selvilia.kkphonicslibrary.data.SentenceData;
import com.selvilia.kkphonicslibrary.data.WordData;
import com.selvilia.kkphonicslibrary.data.WordGroup;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataAccess {
    /**
     * Full path of the database file, fixed in the constructor and reused by every method.
     */
    String db_path;
    /**
     * Reassigned by each method when it opens the database, so it only ever refers to the
     * connection of the latest call; the finally blocks close it before the method returns.
     */
    SQLiteDatabase db;
    /**
     * Kept so image methods can ask FileLib for the external data directory.
     */
    Context mycontext;

    public DataAccess(Context context) {
        mycontext = context;

        // The database sits in the directory reported by Helpers for the given context, under the
        // relative name held in Utilities.m_sWordDBPath; nothing is opened here, so a missing file
        // only fails later when a read method opens it.
        db_path =  Helpers.getSaveFilePath(context) + "/" + Utilities.m_sWordDBPath;
    }

    /**
     * Fills two parallel lists, IDs and names, one entry per MAINCATEGORY row in CID order, and
     * returns the number of rows; both lists are cleared first, so index i of each refers to the
     * same row.
     */
    public int getAllCategories(List<String> arrayID, List<String> arrayName) {
        int ii = 0;
        arrayID.clear();
        arrayName.clear();

        String scommand = "SELECT CID, CNAME FROM MAINCATEGORY order by CID";
        Cursor c;
        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
            c = db.rawQuery(scommand, null);
            // On an empty result getCount is 0, so the loop below never reads the cursor and both
            // lists stay empty.
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                ii++;
                String sID = c.getString(0);
                String sName = c.getString(1);
                arrayID.add(sID);
                arrayName.add(sName);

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
     * Fills three parallel lists with the ID, name and type of every subcategory whose CID matches
     * the argument, and returns how many rows were copied.
     */
    public int getSubCategories(String sMainCategoryID, List<String> arrayID, List<String> arrayName, List<String> arrayType) {
        int ii = 0;

        arrayID.clear();
        arrayName.clear();
        arrayType.clear();

        Cursor c;
        String scommand = "SELECT SCID, SCNAME, SCTYPE FROM SUBCATEGORY where CID = ?";
        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);

            // The category ID is bound as a query argument, not pasted into the SQL text.
            c = db.rawQuery(scommand, new String[]{sMainCategoryID});
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                ii++;
                String sID = c.getString(0);
                String sName = c.getString(1);
                String sType = c.getString(2);
                arrayID.add(sID);
                arrayName.add(sName);
                arrayType.add(sType);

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
     * Loads every word of one subcategory from the table named by sTable, in INDEX_IN_TABLE order,
     * and returns the row count; the table name and subcategory number are formatted straight into
     * the SQL text.
     */
    public int readVocabulary(int iSubCategory, String sTable, List<WordData> arrayWordData) {
        int ii = 0;
        arrayWordData.clear();

        String scommand = String.format("SELECT PICTURE, WORD, ET, ET2, LEAD_PICTURE, NUMBERING FROM %s WHERE SUBCATEGORY = %d order by INDEX_IN_TABLE", sTable, iSubCategory);
        Cursor c;
        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
            c = db.rawQuery(scommand, null);

            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                ii++;
                String sPictureID = c.getString(0);
                String ss = c.getString(1);
                int iEncodeType = c.getInt(2);
                int iEncodeType2 = c.getInt(3);
                String sLeadPictureID = c.getString(4);
                int iNumbering = c.getInt(5);

                // WORD holds four "^^"-separated parts, traditional Chinese, simplified Chinese,
                // Japanese, then English plus audio ID joined by "@@"; for example
                // "t^^s^^j^^apple@@A1" gives "t", "s", "j", "apple" and "A1".
                String[] listItem = OtekLib.OtekStringSplit(ss, "^^");
                String sTChName = listItem[0];
                String sSChName = listItem[1];
                String sJpnName = listItem[2];
                listItem = OtekLib.OtekStringSplit(listItem[3], "@@");
                String sEngName = listItem[0];
                String sEngAudioID = listItem[1];

                // The audio ID is decoded with the ET column and the picture ID with ET2, so each
                // of the two IDs can use its own encoding.
                sEngAudioID = Utilities.decodeVoiceID(sEngAudioID, iEncodeType);
                sPictureID = Utilities.decodeVoiceID(sPictureID, iEncodeType2);

                WordData wordData = new WordData();

                wordData.setContent(sTChName, sSChName, sJpnName, sEngName, sEngAudioID, sPictureID);
                // The lead picture ID is stored as read, without decoding.
                wordData.m_sLeadPictureID = sLeadPictureID;
                wordData.m_iNumbering = iNumbering;
                arrayWordData.add(wordData);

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
     * Builds one DialogData per distinct GROUP_INDEX in the given category, each holding its
     * sentences in SENT_INDEX order; the list is cleared first.
     */
    public int readConversationDialogs(int iCategory, List<DialogData> arrayDialog) {
        int ii = 0;
        arrayDialog.clear();

        Cursor c;
        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);

            String[] listItem;
            List<String> arrayTitle = new ArrayList<String>();
            // Titles are read first, ordered by GROUP_INDEX, so the list position of a title
            // matches the order in which groups appear in the sentence query below.
            String scommand = String.format("SELECT TITLE FROM CONVERSATION_TITLE WHERE CATEGORY = %d order by GROUP_INDEX", iCategory);
            c = db.rawQuery(scommand, null);
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String sTitle = c.getString(0);
                arrayTitle.add(sTitle);
                c.moveToNext();
            }
            c.close();


            // read DIALOG content from database
            int iGroupIndex, iPrevGroupIndex, iEncodeType;
            String sSentence;
            int iTitleIndex = 0;

            DialogData dialogData = null;
            iPrevGroupIndex = -1;
            // Sentences are ordered by group and then by sentence index, which keeps each group's
            // rows together so a change of GROUP_INDEX marks the start of a new dialog.
            scommand = "SELECT GROUP_INDEX, SENTENCE, ET FROM CONVERSATION WHERE CATEGORY = ? order by GROUP_INDEX, SENT_INDEX";
            c = db.rawQuery(scommand, new String[]{String.valueOf(iCategory)});
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                iGroupIndex = c.getInt(0);
                sSentence = c.getString(1);
                iEncodeType = c.getInt(2);

                // get the title of dialogs
                if (iGroupIndex != iPrevGroupIndex) {
                    dialogData = new DialogData();

                    String sPictureID, sTitle;
                    // A title may carry a picture ID after "##": "Greeting##P7" gives title
                    // "Greeting" and picture "P7", while plain "Greeting" gives an empty picture
                    // ID.
                    listItem = OtekLib.OtekStringSplit(arrayTitle.get(iTitleIndex), "##");

                    if (listItem.length > 1) {
                        sPictureID = listItem[1];
                    } else {
                        sPictureID = "";
                    }
                    sTitle = listItem[0];

                    dialogData.m_sTitle = sTitle;
                    dialogData.m_sPictureID = sPictureID;

                    iTitleIndex++;
                    iPrevGroupIndex = iGroupIndex;
                    arrayDialog.add(dialogData);
                }

                String ss;
                // A sentence is "speaker##t^^s^^j^^eng@@audio"; the speaker comes before "##" and
                // the rest is split like a vocabulary entry.
                listItem = OtekLib.OtekStringSplit(sSentence, "##");
                String sSpeaker = listItem[0];
                listItem = OtekLib.OtekStringSplit(listItem[1], "^^");
                String sTChName = listItem[0];
                String sSChName = listItem[1];
                String sJpnName = listItem[2];
                listItem = OtekLib.OtekStringSplit(listItem[3], "@@");
                String sEngName = listItem[0];
                // The audio part is optional here; without "@@" an empty string is passed to
                // decodeVoiceID.
                if (listItem.length > 1) {
                    ss = listItem[1];
                } else {
                    ss = "";
                }

                String sEngAudioID = Utilities.decodeVoiceID(ss, iEncodeType);

                SentenceData sentData = new SentenceData();
                sentData.setContent(sTChName, sSChName, sJpnName, sEngName, sEngAudioID, sSpeaker);

                // Every sentence goes to the dialog made for the latest group change, which is the
                // current group because rows arrive sorted by GROUP_INDEX.
                dialogData.arraySentence.add(sentData);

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
     * Builds a two-level structure for one subcategory: groups in GROUP_INDEX order, each holding
     * subgroups, each holding sentences; the list is cleared first.
     */
    public int readUsefulExpression(int iSubCategory, List<ExpressionGroup> arrayExpressionGroup) {
        int ii = 0;

        Cursor c;

        arrayExpressionGroup.clear();

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);

            String[] listItem;
            List<String> arrayTitle = new ArrayList<String>();
            // Group titles are read first in GROUP_INDEX order and consumed one by one as new
            // groups show up in the sentence rows.
            String scommand = String.format("SELECT TITLE FROM USEFULEXPRESSION_TITLE WHERE SUBCATEGORY = %d order by GROUP_INDEX", iSubCategory);
            c = db.rawQuery(scommand, null);
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String sTitle = c.getString(0);
                arrayTitle.add(sTitle);
                c.moveToNext();
            }
            c.close();


            // read USEFUL EXPRESSION content from database
            int iGroupIndex, iPrevGroupIndex, iSubgroupIndex, iPrevSubgroupIndex, iEncodeType;
            String sSentence;
            ExpressionGroup expressionGroup = null;
            ExpressionSubgroup expressionSubgroup = null;
            String[] listSubgroupTitle = null;
            int iTitleIndex = 0;

            iPrevGroupIndex = -1;
            iPrevSubgroupIndex = -1;
            // Sorting by group, subgroup and sentence index keeps rows of one subgroup together,
            // which the change checks below depend on.
            scommand = "SELECT GROUP_INDEX, SUBGROUP_INDEX, SENTENCE, ET FROM USEFULEXPRESSION WHERE SUBCATEGORY = ? order by GROUP_INDEX, SUBGROUP_INDEX, SENT_INDEX";
            c = db.rawQuery(scommand, new String[]{String.valueOf(iSubCategory)});
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                iGroupIndex = c.getInt(0);
                iSubgroupIndex = c.getInt(1);
                sSentence = c.getString(2);
                iEncodeType = c.getInt(3);

                // get the group title and its subgroup titles
                if (iGroupIndex != iPrevGroupIndex) {
                    expressionGroup = new ExpressionGroup();

                    String sTitle, ss;

                    // A group title is "title##sub0||sub1||...": the part before "##" names the
                    // group and the "||" list after it names its subgroups by position.
                    listItem = OtekLib.OtekStringSplit(arrayTitle.get(iTitleIndex), "##");
                    sTitle = listItem[0];
                    ss = listItem[1];

                    listSubgroupTitle = OtekLib.OtekStringSplit(ss, "||");
                    expressionGroup.m_sTitle = sTitle;

                    iTitleIndex++;
                    iPrevGroupIndex = iGroupIndex;
                    // Resetting the subgroup marker makes the first subgroup of a new group start
                    // a fresh ExpressionSubgroup even when its index equals the last subgroup
                    // index of the previous group.
                    iPrevSubgroupIndex = -1;
                    arrayExpressionGroup.add(expressionGroup);
                }

                if (iSubgroupIndex != iPrevSubgroupIndex) {
                    expressionSubgroup = new ExpressionSubgroup();
                    // SUBGROUP_INDEX is used as a zero-based position in the title list, so index
                    // 0 takes "sub0" from the example above.
                    expressionSubgroup.m_sTitle = listSubgroupTitle[iSubgroupIndex];

                    iPrevSubgroupIndex = iSubgroupIndex;

                    expressionGroup.arraySubgroup.add(expressionSubgroup);
                }

                String ss;
                // Expression sentences have no speaker part: "t^^s^^j^^eng@@audio", and the audio
                // ID after "@@" is required.
                listItem = OtekLib.OtekStringSplit(sSentence, "^^");
                String sTChName = listItem[0];
                String sSChName = listItem[1];
                String sJpnName = listItem[2];
                ss = listItem[3];
                listItem = OtekLib.OtekStringSplit(ss, "@@");
                String sEngName = listItem[0];
                String sEngAudioID = listItem[1];

                sEngAudioID = Utilities.decodeVoiceID(sEngAudioID, iEncodeType);

                SentenceData sentData = new SentenceData();
                // The speaker is set to an empty string because these sentences have none.
                sentData.setContent(sTChName, sSChName, sJpnName, sEngName, sEngAudioID, "");

                expressionSubgroup.arraySentence.add(sentData);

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
     * Writes each listed image to "<external data dir>/images/<ID>.jpg" unless that file already
     * exists, and returns how many files were newly written.
     */
    public int getImagesDataByList(List<String> ArrayImageID) {
        int ii = 0;
        Cursor c;
        String scommand = "SELECT VDATA FROM LESSON_IMAGE WHERE VID = ?";

        String sExternalDataDir = FileLib.getExternalDataFileDir(mycontext);
        sExternalDataDir = sExternalDataDir + "/images/";

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);

            for(int imageIndex = 0; imageIndex < ArrayImageID.size(); imageIndex++){
                String sImageID = ArrayImageID.get(imageIndex);
                String img_path = sExternalDataDir + sImageID + ".jpg";
                File file = new File(img_path);
                // An existing file counts as already cached, so no query is run and the counter is
                // not increased for it.
                if (file.exists()) {
                } else {
                    c = db.rawQuery(scommand, new String[]{sImageID});
                    c.moveToFirst();
                    // An ID with no LESSON_IMAGE row produces no file and is not counted.
                    if (c.getCount() > 0) { // if got data
                        ii++;
                        byte[] dataForAudio = c.getBlob(0);
                        // FileOutputStream throws FileNotFoundException if the images directory is
                        // absent; the catch below ends the loop and the count reached so far is
                        // returned.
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
        return ii;

    }
    /**
     * Writes one image blob to a numbered temporary file and returns its path, or an empty string
     * when the image ID has no row or writing fails.
     */
    public String readImageToLocalTemporaryFile(String sImageID, int iTemporaryFileIndex) {
        String sLocalTemporaryFile = "";
        Cursor c;
        String scommand = "SELECT VDATA FROM LESSON_IMAGE WHERE VID = ?";

        String sExternalDataDir = FileLib.getExternalDataFileDir(mycontext);
        sExternalDataDir = sExternalDataDir + "/images/";

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);

            // The file name depends only on the index, so index 2 always gives
            // "<dir>/images/TempImage2.jpg" and a later call with the same index replaces it.
            String img_path = String.format("%sTempImage%d.%s", sExternalDataDir, iTemporaryFileIndex, "jpg");

            File file = new File(img_path);
            // The old file is removed before the lookup, so a missing image leaves no stale
            // picture behind under that name.
            if (file.exists()) {
                file.delete();
            }

            c = db.rawQuery(scommand, new String[]{sImageID});
            if (c.getCount() > 0) { // if got data
                c.moveToFirst();
                byte[] dataForAudio = c.getBlob(0);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(img_path));
                bos.write(dataForAudio);
                bos.flush();
                bos.close();
                // The path is only returned after the write and close succeed; an IOException
                // skips this and leaves the empty string.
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
     * Writes one voice blob to a file under Utilities.FILE_PATH and returns the row's FILE_TYPE,
     * or -1 when no row is found.
     */
    public int getVoiceData(String sVoiceID, String sSaveFileName, String sSecondSaveFileName) {
        int iFileType = -1;
        String sTableName;
        Cursor c;

        int len = sVoiceID.length();
        int ii;
        // ii stops at the first non-digit; for "12345" it reaches 5 and the Audios table is used,
        // for "1234" the length is too short and for "12a45" it stops at 2, so both use
        // OTHER_VOICEDATA, as does an empty ID.
        for(ii = 0; ii < len; ii++){
            char charcode = (char)sVoiceID.charAt(ii);
            if(charcode >= '0' && charcode <= '9'){

            }else{
                break;
            }
        }
        // all-digit IDs of at least 5 characters are stored in the Audios table
        if(ii >= len && len >= 5){
            sTableName = "Audios";
        }else{
            sTableName = "OTHER_VOICEDATA";
        }
        String scommand = String.format("SELECT VDATA, FILE_TYPE FROM %s WHERE VID = ?", sTableName);

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
            c = db.rawQuery(scommand, new String[]{sVoiceID});
            c.moveToFirst();
            if (c.getCount() > 0) { // if got data
                iFileType = c.getInt(1);
                byte[] dataForAudio = c.getBlob(0);
                String filename;
                // FILE_TYPE 0 selects the first file name and any other value the second, so the
                // caller can give each format its own file name.
                if (iFileType == 0) {
                    filename = Utilities.FILE_PATH + sSaveFileName;
                } else {
                    filename = Utilities.FILE_PATH + sSecondSaveFileName;
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filename));
                bos.write(dataForAudio);
                bos.flush();
                bos.close();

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
        return iFileType;

    }

    /**
     * Counts rows of the named table whose SUBCATEGORY equals the given number; both values are
     * formatted into the SQL text, and 0 is returned when the query yields no row.
     */
    public int getDataCountByCategory(String sTableName, int iSubCategory) {
        Cursor c;
        int iDataCount = 0;

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);

            String scommand = String.format("select count(SUBCATEGORY) from %s WHERE SUBCATEGORY =%d", sTableName, iSubCategory);

            c = db.rawQuery(scommand, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                iDataCount = c.getInt(0);
            }
            c.close();

        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iDataCount;
    }

    /**
     * Runs a substring search over SEARCH_INDEX and fills three parallel lists with the key, one
     * Chinese column and the Japanese column of up to iMaxSearchCount matches; the return value is
     * the number of matches copied.
     */
    public int getDataContainKeyword(int iSearchField, String sKeyword, int iMaxSearchCount, List<String> arrayKey,
                                     List<String> arrayLang1,
                                     List<String> arrayLang2,
                                     int iTransLanguage) {
        int ii = 0;

        arrayKey.clear();
        arrayLang1.clear();
        arrayLang2.clear();

        Cursor c;
        String scommand = "select KEY,";
        // iTransLanguage 3 returns the simplified Chinese column; any other value returns the
        // traditional one.
        switch (iTransLanguage) {
            case 3:
                scommand += "SCH";
                break;
            default:
                scommand += "TCH";
                break;
        }
        scommand += ", JPN from SEARCH_INDEX WHERE ";
        // iSearchField 1 searches ENG, 3 SCH, 4 JPN and any other value TCH; for example field 1,
        // limit 20 and language 3 give "select KEY,SCH, JPN from SEARCH_INDEX WHERE ENG like ?
        // limit 20".
        switch (iSearchField) {
            case 1:
                scommand += String.format("ENG like ? limit %d", iMaxSearchCount);
                break;
            case 3:
                scommand += String.format("SCH like ? limit %d", iMaxSearchCount);
                break;
            case 4:
                scommand += String.format("JPN like ? limit %d", iMaxSearchCount);
                break;
            default:
                scommand += String.format("TCH like ? limit %d", iMaxSearchCount);
                break;
        }
        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
            // The keyword is wrapped in "%" so it matches anywhere in the column; under SQL LIKE
            // rules a "%" or "_" inside the keyword also acts as a wildcard.
            c = db.rawQuery(scommand, new String[]{"%" + sKeyword + "%"});
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                ii++;
                String sKey = c.getString(0);
                String sLang1 = c.getString(1);
                String sLang2 = c.getString(2);

                // Only the text before the first "||" of the Japanese column is kept, so "a||b" is
                // shown as "a".
                String[] listItem = OtekLib.OtekStringSplit(sLang2, "||");
                sLang2 = listItem[0];

                arrayKey.add(sKey);
                arrayLang1.add(sLang1);
                arrayLang2.add(sLang2);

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
     * Lists the lessons of the vowel course when iSoundType is 1 and of the consonant course for
     * any other value, in ORDER_INDEX order, and returns the count.
     */
    public int readLessonTable(int iSoundType, List<LessonData> arrayLesson) {
        int ii = 0;

        arrayLesson.clear();

        Cursor c;
        String scommand;
        if (iSoundType == 1) {
            scommand = "select ID, TITLE, TYPE, SUBSOUNDTYPE from VowelCourse order by ORDER_INDEX";
        } else {
            scommand = "select ID, TITLE, TYPE, SUBSOUNDTYPE from ConsonantCourse order by ORDER_INDEX";
        }

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
            c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                ii++;
                String sID = c.getString(0);
                String sTitle = c.getString(1);
                int iType = c.getInt(2);
                int iSubSoundType = c.getInt(3);

                LessonData lessonData = new LessonData();

                // The requested sound type is stored on each lesson rather than read from the
                // table, so callers can tell which course it came from.
                lessonData.iSoundType = iSoundType;
                lessonData.sID = sID;
                lessonData.sTitle = sTitle;
                lessonData.iType = iType;
                lessonData.iSubSoundType = iSubSoundType;
                arrayLesson.add(lessonData);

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
     * Fills kanaLesson from the Phonets row with the given ID and returns 1, or returns 0 and
     * leaves the object unchanged when no row exists.
     */
    public int readKanaLesson(String sKanaID, PhonetLesson kanaLesson) {
        int ii = 0;

        Cursor c;
        String scommand = "SELECT PHONET, SOUND_TYPE, SUB_SOUND_TYPE FROM Phonets where ID = ?";

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
            c = db.rawQuery(scommand, new String[]{sKanaID});
            c.moveToFirst();

            if (c.getCount() > 0) {
                ii++;

                kanaLesson.sPhonetID = sKanaID;
                kanaLesson.sPhonet = c.getString(0);
                int iSoundType = c.getInt(1);
                kanaLesson.iSoundType = iSoundType;
                kanaLesson.iSubSoundType = c.getInt(2);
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
     * Fills explainData from the PhonetExplain row with the given ID and returns 1, or 0 with the
     * object untouched when there is no row.
     */
    public int readPhonetExplainData(String sPhonetID, PhonetExplainData explainData) {
        int ii = 0;

        Cursor c;
        String scommand = "SELECT PRONOUNCE_METHOD, TONGUE, MOUTH, LIPS, CORD, PORTION, WAY, MEMORIZE_METHOD, PREFIX, MIDDLE, SUFFIX, LOCATION_EXPLAIN, SUBTYPE, MOUTH_PICTURE, LIP_PICTURE, WORD_AUDIOS, WORD_PICTURES, ET  FROM PhonetExplain where ID = ?";

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
            c = db.rawQuery(scommand, new String[]{sPhonetID});
            c.moveToFirst();

            if (c.getCount() > 0) {
                ii++;

                explainData.sPronounceMethod = c.getString(0); // sPronounceMethod
                explainData.sTongue = c.getString(1); // sTongue
                explainData.sMouth = c.getString(2); // sMouth
                explainData.sLips = c.getString(3); // sLips;
                explainData.sCord = c.getString(4); // sCord;
                explainData.sPortion = c.getString(5); // sPortion
                explainData.sWay = c.getString(6); // sWay
                explainData.sMemorizeMethod = c.getString(7); // sMemorizeMethod
                explainData.sPrefix = c.getString(8); // sPrefix;
                explainData.sMiddle = c.getString(9); // sMiddle;
                explainData.sSuffix = c.getString(10); // sSuffix;
                explainData.sLocationExplain = c.getString(11); // sLocationExplain;
                explainData.iSubType = c.getInt(12); // iSubType
                explainData.sMouthPicture = c.getString(13); // sMouthPicture;
                String sLipPicture = c.getString(14); // sLipPicture;
                String sWordAudios = c.getString(15); // sWordAudios;
                String sWordPictures = c.getString(16); // sWordPictures;

                int iEncodeType = c.getInt(17); // encode_type;
                // The lip picture and the word audio and picture lists are all decoded with the
                // single ET value of the row, while the mouth picture is kept as read.
                explainData.sLipPicture = Utilities.decodeVoiceID(sLipPicture, iEncodeType);

                // audio IDs
                explainData.sWordAudios = "";
                // Each "||" piece is decoded and the pieces are joined again with "||"; a
                // separator is added only once the result is non-empty, so decoded pieces "", "x",
                // "y" become "x||y".
                if(sWordAudios.length() > 0){
                    String[] listItem = OtekLib.OtekStringSplit(sWordAudios, "||");
                    for(int i = 0; i < listItem.length; i++){
                        String ss = Utilities.decodeVoiceID(listItem[i], iEncodeType);
                        if(explainData.sWordAudios.length() > 0){
                            explainData.sWordAudios += "||";
                        }
                        explainData.sWordAudios += ss;
                    }

                }

                // picture IDs
                explainData.sWordPictures = "";
                // Pictures are rebuilt the same way as the audio list above, so an empty source
                // string leaves an empty result.
                if(sWordPictures.length() > 0){
                    String[] listItem = OtekLib.OtekStringSplit(sWordPictures, "||");
                    for(int i = 0; i < listItem.length; i++){
                        String ss = Utilities.decodeVoiceID(listItem[i], iEncodeType);
                        if(explainData.sWordPictures.length() > 0){
                            explainData.sWordPictures += "||";
                        }
                        explainData.sWordPictures += ss;
                    }

                }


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
     * Loads the word groups for one ID in ORDER_INDEX order, from Special_Words when iWordType is
     * 2 and from Spelling_Words otherwise, and returns the row count.
     */
    public int readWordGroupByID(String sID, List<WordGroup> arrayWordGroup, int iWordType) {
        int ii = 0;
        Cursor c;

        arrayWordGroup.clear();

        String scommand;

        if(iWordType == 2){
            // Special words
            scommand = "SELECT LETTER, WORDS, ET, REMARK, WORD_AUDIOS, WORD_PICTURES FROM Special_Words WHERE ID = ? order by ORDER_INDEX";
        }else{
            // Common spelling words
            scommand = "SELECT LETTER, WORDS, ET, REMARK, WORD_AUDIOS, WORD_PICTURES FROM Spelling_Words WHERE ID = ? order by ORDER_INDEX";
        }

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
            c = db.rawQuery(scommand, new String[]{sID});
            c.moveToFirst();
            String ss;

            for (int i = 0; i < c.getCount(); i++) {
                ii++;
                String sLetter = c.getString(0); // sLetter
                String sWords = c.getString(1); // sWords
                int iEncodeType = c.getInt(2); // iEncodeType
                String sRemark = c.getString(3); // sRemark
                String sWordAudios = c.getString(4); // sWordAudios;
                String sWordPictures = c.getString(5); // sWordPictures;

                WordGroup wordGroup = new WordGroup();

                wordGroup.sLetter = sLetter;
                // WORDS is copied as read, and the row's ET value is kept on the group so callers
                // can decode later; only the audio and picture lists are decoded here.
                wordGroup.sWords = sWords;
                wordGroup.iEncodeType = iEncodeType;
                wordGroup.sRemark = sRemark;

                // audio IDs
                wordGroup.sWordAudios = "";
                // Same decode-and-rejoin as in readPhonetExplainData, but each row uses its own ET
                // value.
                if(sWordAudios.length() > 0){
                    String[] listItem = OtekLib.OtekStringSplit(sWordAudios, "||");
                    for(int index = 0; index < listItem.length; index++){
                        ss = Utilities.decodeVoiceID(listItem[index], iEncodeType);
                        if(wordGroup.sWordAudios.length() > 0){
                            wordGroup.sWordAudios += "||";
                        }
                        wordGroup.sWordAudios += ss;
                    }

                }

                // picture IDs
                wordGroup.sWordPictures = "";
                if(sWordPictures.length() > 0){
                    String[] listItem = OtekLib.OtekStringSplit(sWordPictures, "||");
                    for(int index = 0; index < listItem.length; index++){
                        ss = Utilities.decodeVoiceID(listItem[index], iEncodeType);
                        if(wordGroup.sWordPictures.length() > 0){
                            wordGroup.sWordPictures += "||";
                        }
                        wordGroup.sWordPictures += ss;
                    }

                }

                arrayWordGroup.add(wordGroup);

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
     * Loads the phrases and then the sentences for one ID, each in SENT_INDEX order, and returns
     * the two counts added together, so 3 phrases and 4 sentences give 7.
     */
    public int readPhrasesAndSentences(String sID, List<String> arrayPhrase, List<String> arraySentence) {
        int ii = 0;

        arrayPhrase.clear();
        arraySentence.clear();

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
            Cursor c;
            String scommand = "SELECT SENTENCE FROM Phrases WHERE ID = ? order by SENT_INDEX";
            c = db.rawQuery(scommand, new String[]{sID});
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                ii++;
                String sSentence = c.getString(0);

                arrayPhrase.add(sSentence);
                c.moveToNext();
            }
            c.close();


            // The same connection serves both queries; it is closed only once, in the finally
            // block.
            scommand = "SELECT SENTENCE FROM Sentences WHERE ID = ? order by SENT_INDEX";
            c = db.rawQuery(scommand, new String[]{sID});
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                ii++;
                String sSentence = c.getString(0);

                arraySentence.add(sSentence);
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
     * Copies the Rhymes sentences for one ID, in SENT_INDEX order, and returns how many there
     * were.
     */
    public int readRhymes(String sID, List<String> arrayRhyme) {
        int ii = 0;

        arrayRhyme.clear();

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
            Cursor c;
            String scommand = "SELECT SENTENCE FROM Rhymes WHERE ID = ? order by SENT_INDEX";
            c = db.rawQuery(scommand, new String[]{sID});
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                ii++;
                String sSentence = c.getString(0);

                arrayRhyme.add(sSentence);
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
     * Counts rows with the given ID in the named table; the ID is bound as an argument while the
     * table name is formatted into the SQL text.
     */
    public int getDataCountByID(String sTableName, String sID) {
        Cursor c;
        int iDataCount = 0;

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);

            String scommand = String.format("select count(ID) from %s WHERE ID = ?", sTableName);

            c = db.rawQuery(scommand, new String[]{sID});
            c.moveToFirst();
            if (c.getCount() > 0) {
                iDataCount = c.getInt(0);
            }
            c.close();

        } finally {
            if (db != null) {
                db.close();
            }
        }

        return iDataCount;
    }

    /**
     * Returns the practice numbers of one subgroup, or of every practice when iSubgroup is 0 or
     * less; only iPracticeNumber is set on each PracticeData.
     */
    @SuppressLint("DefaultLocale")
    public int readPracticesBySubgroup(int iSubgroup, List<PracticeData> ArrayPractice) {
        int ii = 0;

        ArrayPractice.clear();

        String scommand;
        if(iSubgroup > 0){
            scommand = String.format("SELECT PRACTICE_NUMBER FROM PRACTICES where SUBGROUP=%d", iSubgroup);
        }else{
            scommand = "SELECT PRACTICE_NUMBER FROM PRACTICES";
        }
        Cursor c;

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);

            c = db.rawQuery(scommand, null);
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                ii++;
                int iPracticeNumber = c.getInt(0);

                PracticeData practiceData = new PracticeData();

                practiceData.iPracticeNumber = iPracticeNumber;
                ArrayPractice.add(practiceData);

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
     * Looks up each practice number in a ";"-separated list and adds one filled PracticeData per
     * number found, in the list's order; numbers without a row are skipped.
     */
    public int readPracticesByPracticeNumbers(String sPracticeNumbers, List<PracticeData> ArrayPractice) {
        int ii = 0;

        ArrayPractice.clear();

        String scommand = "SELECT QUESTION, OPTIONS, ANSWER, ID, SUBGROUP, AUDIO, PICTURE FROM Practices where PRACTICE_NUMBER = ?";
        Cursor c;

        try {
            db = SQLiteDatabase.openDatabase(
                    db_path, null,
                    SQLiteDatabase.OPEN_READONLY);

            // For "12;15^^3;" the items are "12", "15^^3" and ""; the empty item is skipped and
            // only the part before "^^" is used as the number.
            String[] listItem = OtekLib.OtekStringSplit(sPracticeNumbers, ";");
            for(int i = 0; i < listItem.length; i++){
                String ss = listItem[i];
                if(ss.length() <= 0) continue;
                String[] listSubItem = OtekLib.OtekStringSplit(ss, "^^");
                if(listSubItem.length > 1){
                    // A non-numeric part after "^^" throws NumberFormatException here, before any
                    // query runs for that item.
                    Integer.parseInt(listSubItem[1]);
                }

                String sWordNumber = listSubItem[0];
                // The number is parsed before the query, so a non-numeric item throws
                // NumberFormatException; the finally block still closes the database.
                int iWordNumber = Integer.parseInt(sWordNumber);
                c = db.rawQuery(scommand, new String[]{sWordNumber});
                if(c.getCount() > 0){
                    c.moveToFirst();
                    String sDialog = c.getString(0); // sDialog
                    String sOptions = c.getString(1); // sOptions
                    int iCorrectAnswer = c.getInt(2); // correctAnswer
                    // ID fills the main category and SUBGROUP fills the subcategory field of the
                    // practice.
                    int iMainCategory = c.getInt(3); // mainCategory
                    int iSubCategory = c.getInt(4); // subCategory
                    String sAudioID = c.getString(5); // sAudioID
                    String sPictureID = c.getString(6); // sPictureID

                    PracticeData practiceData = new PracticeData();

                    practiceData.iPracticeNumber = iWordNumber;
                    practiceData.sDialog = sDialog;
                    practiceData.sOptions = sOptions;
                    practiceData.iCorrectAnswer = iCorrectAnswer;
                    practiceData.iMainCategory = iMainCategory;
                    practiceData.iSubCategory = iSubCategory;
                    practiceData.sAudioID = sAudioID;
                    practiceData.sPictureID = sPictureID;

                    ArrayPractice.add(practiceData);

                }

                c.close();
            }

        } finally {
            if (db != null) {
                db.close();
            }
        }

        return ii;

    }


}
