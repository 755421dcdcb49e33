/*
 * Stores bookmarks and memorization progress in a SQLite file named userdata.db. Every public
 * method opens that file itself, runs its statements and closes the handle in a finally block, so
 * no connection stays open between calls. Bookmarks live in a single table. Practice progress is
 * split between KnowPractice and DontKnowPractice. updateMemorizeStatusOfPractice and
 * resetMemorizedWords move practice numbers between those two tables. Per-subgroup totals are kept
 * in SubGroupMemorizeStatus.
 */
package com.selvilia.kkphonicslibrary;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvilia.kkphonicslibrary.data.BookmarkItem;
import com.selvilia.kkphonicslibrary.data.SubGroupMemorizeStatusData;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.OtekLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDataAccess {
	/**
	 * Full database file path, fixed by the constructor and read by every method.
	 */
	String db_path;
    Context mycontext;
    /**
     * Handle that each method reassigns on entry and closes before returning.
     */
    SQLiteDatabase db;
    
	public UserDataAccess(Context context) {
		super();
        mycontext = context;
        String sExternalDataDir = FileLib.getExternalDataFileDir(context);
        // A non-empty external directory gets a slash appended. Otherwise Utilities.FILE_PATH is
        // concatenated as it is, with no separator added.
        if (sExternalDataDir.length()>0) {
        	sExternalDataDir = sExternalDataDir + "/";
        } else {
        	sExternalDataDir = Utilities.FILE_PATH;
        }
        db_path = sExternalDataDir + "userdata.db";
	}
	/**
	 * Appends one flag per key to arrayBookmark, in the same order as arrayPrimaryKey: 1 if a row
	 * with that PRIMARYKEY exists, else 0. For example, keys ["a","b"] where only "a" is stored
	 * give [1,0]. This method matches the PRIMARYKEY column, while the remove and lookup methods
	 * match ID.
	 */
	public void loadBookmarkInfo(List<String> arrayPrimaryKey, List<Integer> arrayBookmark) {
		int i,iCount;
		String sPrimaryKey;
		String scommand;
		Cursor cursor;
		// Clearing first keeps the output aligned index for index with the input keys.
		arrayBookmark.clear();
		scommand = "select count(PRIMARYKEY) from Table9999_99_99_99_99_99 WHERE PRIMARYKEY = ?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			for (i=0;i<arrayPrimaryKey.size();i++) {
				sPrimaryKey = arrayPrimaryKey.get(i);
				cursor = db.rawQuery(scommand, new String[]{sPrimaryKey});
				cursor.moveToFirst();
				iCount = 0;
				// A count query yields one row. The guard leaves iCount at 0 if none comes back.
				if (cursor.getCount()>0) {
					iCount = cursor.getInt(0);
				}
				cursor.close();
				if (iCount>0) {
					arrayBookmark.add(Integer.valueOf(1));
				} else {
					arrayBookmark.add(Integer.valueOf(0));
				}
			}		
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	/**
	 * Inserts one bookmark row stamped with the current local time as yyyy/MM/dd HH:mm:ss. The two
	 * integer types are stored as strings.
	 */
	public int addItemToBookmark(String sKana,String sKanaID, int iKanaType, int iSubSoundType) {
		String sTable = "Table9999_99_99_99_99_99";
		long lrc;
		int iRetCode;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String sCreateTime = sdf.format(new Date(System.currentTimeMillis()));
			ContentValues insertValues = new ContentValues();
			insertValues.put("KANA", sKana);
			insertValues.put("ID", sKanaID);
			insertValues.put("CREATE_TIME", sCreateTime);
			insertValues.put("KANA_TYPE", String.valueOf(iKanaType));
			insertValues.put("SUB_SOUND_TYPE", String.valueOf(iSubSoundType));
			lrc = db.insert(sTable, null, insertValues);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// SQLiteDatabase.insert returns the new row id, or -1 on failure. That result maps to 0 or
		// -1 here.
		if (lrc != -1) {
			iRetCode = 0;
		} else {
			iRetCode = -1;
		}
		return iRetCode;
	}
	/**
	 * Deletes every row whose ID matches. It always returns 0; failures leave as exceptions from
	 * execSQL.
	 */
	public int removeItemFromBookmark(String sKanaID) {
		int iRetCode = 0;
		String sTable = "Table9999_99_99_99_99_99";
		String sql;
		sql = "delete from " + sTable + " WHERE ID = ?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[]{sKanaID});
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iRetCode;
	}
	@SuppressLint("DefaultLocale")
	public int readBookmarkItems(int iSoundType, List<BookmarkItem> ArrayKana) {
		int i;
		int iCount = 0;
		String scommand;
		Cursor cursor;
		BookmarkItem BookmarkItemData;
		ArrayKana.clear();
		if (iSoundType>0) {
			scommand = "SELECT KANA, ID, KANA_TYPE, SUB_SOUND_TYPE FROM Table9999_99_99_99_99_99 where KANA_TYPE = ? order by ID";
		} else {
			scommand = "SELECT KANA, ID, KANA_TYPE, SUB_SOUND_TYPE FROM Table9999_99_99_99_99_99 order by ID";
		}
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			if (iSoundType>0) {
				cursor = db.rawQuery(scommand, new String[]{String.valueOf(iSoundType)});
			} else {
				cursor = db.rawQuery(scommand, null);
			}
			cursor.moveToFirst();
			// The loop is bounded by getCount, so an empty result never reads the cursor even
			// though moveToFirst found no row.
			for(i=0;i<cursor.getCount();i++){
				iCount++;
				BookmarkItemData = new BookmarkItem();
				BookmarkItemData.sKana = cursor.getString(0);
				BookmarkItemData.sKanaID = cursor.getString(1);
				BookmarkItemData.iKanaType = cursor.getInt(2);
				BookmarkItemData.iSubSoundType = cursor.getInt(3);
				ArrayKana.add(BookmarkItemData);
				cursor.moveToNext();
			}
			cursor.close();			
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iCount;
	}
	/**
	 * Returns how many rows carry this ID, so 0 means not bookmarked. The initial -1 remains only
	 * if the count query returns no row.
	 */
	public int ifItemInBookmark(String sKanaID) {
		int iCount = -1;
		String sTable = "Table9999_99_99_99_99_99";
		String scommand;
		scommand = "select count(KANA) from " + sTable + " WHERE ID = ?";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery(scommand, new String[]{sKanaID});
			cursor.moveToFirst();
			if (cursor.getCount()>0) {
				iCount = cursor.getInt(0);
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iCount;
	}
	
	/**
	 * Fills the list with one entry per subgroup row belonging to lesson sLessonID, in ascending
	 * subgroup order.
	 */
	public void readSubGroupMemorizeStatus(String sLessonID,List<SubGroupMemorizeStatusData> arrayMemorizeStatus) {
		int i;
		String scommand;
		Cursor cursor;
		SubGroupMemorizeStatusData MemorizeStatus;
		arrayMemorizeStatus.clear();
		scommand = "select SUBGROUP, KNOW, DONTKNOW from SubGroupMemorizeStatus where ID = ? order by SUBGROUP";
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			cursor = db.rawQuery(scommand, new String[]{sLessonID});
			cursor.moveToFirst();
			for(i=0;i<cursor.getCount();i++){
				MemorizeStatus =  new SubGroupMemorizeStatusData();
				MemorizeStatus.set_iSubGroup(cursor.getInt(0));
				MemorizeStatus.set_iKnowCount(cursor.getInt(1));
				MemorizeStatus.set_iDontKnowCount(cursor.getInt(2));
				arrayMemorizeStatus.add(MemorizeStatus);
				cursor.moveToNext();
			}
			cursor.close();			
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	@SuppressLint("DefaultLocale")
	public int readPracticesFromMemorizeTable(int iSubgroup, int iKnowStatus, List<String> ArrayPracticeNumber) {
		int i;
		int iRealSubgroup,iPracticeNumber;
		int iCount = 0;
		String practiceKey;
		String scommand;
		Cursor cursor;
		ArrayPracticeNumber.clear();
		if (iKnowStatus!=0) {
			if (iSubgroup>0) {
				scommand = String.format("SELECT PRACTICE_NUMBER, SUBGROUP FROM KnowPractice where SUBGROUP = %d order by PRACTICE_NUMBER",iSubgroup);
			} else {
				scommand = "SELECT PRACTICE_NUMBER, SUBGROUP FROM KnowPractice order by PRACTICE_NUMBER";
			}
		} else {
			if (iSubgroup>0) {
				scommand = String.format("SELECT PRACTICE_NUMBER, SUBGROUP FROM DontKnowPractice where SUBGROUP = %d order by PRACTICE_NUMBER",iSubgroup);
			} else {
				scommand = "SELECT PRACTICE_NUMBER, SUBGROUP FROM DontKnowPractice order by PRACTICE_NUMBER";
			}
		}		
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery(scommand, null);
			cursor.moveToFirst();
			for(i=0;i<cursor.getCount();i++){
				iCount++;
				iPracticeNumber = cursor.getInt(0);
				iRealSubgroup = cursor.getInt(1);
				// Each key has the form practice^subgroup, for example "12^3" for practice 12 in
				// subgroup 3. updateMemorizeStatusOfPractice parses this same shape.
				practiceKey = String.format("%d^%d",iPracticeNumber,iRealSubgroup);
				ArrayPracticeNumber.add(practiceKey);
				cursor.moveToNext();
			}
			cursor.close();			
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iCount;
	}
	@SuppressLint("DefaultLocale")
	public int updateMemorizeStatusOfPractice(String sID,int iSubgroup,String sWordNumbers, int iMemorizeStatus) {
		int iRetCode;
		int i;
		int iWordNumber, iRealSubgroup;
		String scommand;
		String[] listItem;
		String[] listSubItem;
		// An empty string returns 0 without opening the database.
		if (sWordNumbers.length()<=0) {
			return 0;
		}
		listItem = sWordNumbers.split(";");
		iRetCode = -1;
		// String.split drops trailing empty strings, so input made only of separators such as ";;"
		// yields an empty array and the method returns -1.
		if (listItem.length>0) {
			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.beginTransaction();
				for (i=0;i<listItem.length;i++) {
					// item is "wordNumber^subgroup"; without a subgroup part iSubgroup is used
					listSubItem = OtekLib.OtekStringSplit(listItem[i],"^");
					// A non-numeric part makes Integer.parseInt throw NumberFormatException, which
					// propagates out of the method.
					iWordNumber = Integer.parseInt(listSubItem[0]);
					if (listSubItem.length>1) {
						iRealSubgroup = Integer.parseInt(listSubItem[1]);
					} else {
						iRealSubgroup = iSubgroup;
					}
					// The word is first deleted from the opposite table by practice number alone,
					// whatever its ID or subgroup. The same table is not cleared before the
					// insert.
					if (iMemorizeStatus==1) {
						scommand = String.format("delete from DontKnowPractice WHERE PRACTICE_NUMBER=%d",iWordNumber);
						db.execSQL(scommand);
						scommand = String.format("INSERT INTO KnowPractice (ID,SUBGROUP, PRACTICE_NUMBER) VALUES (%s,%d,%d)",sID,iRealSubgroup,iWordNumber);
						db.execSQL(scommand);
					} else {
						scommand = String.format("delete from KnowPractice WHERE PRACTICE_NUMBER=%d",iWordNumber);
						db.execSQL(scommand);
						scommand = String.format("INSERT INTO DontKnowPractice (ID,SUBGROUP, PRACTICE_NUMBER) VALUES (%s,%d,%d)",sID,iRealSubgroup,iWordNumber);
						db.execSQL(scommand);
					}
					iRetCode++;
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return iRetCode;
	}
	/**
	 * Writes the KnowPractice and DontKnowPractice row counts into the given object, for one
	 * subgroup or for all subgroups when iSubgroup is zero or negative. Other fields of the object
	 * are left untouched.
	 */
	public void getSubgroupMemorizeStatus(int iSubgroup ,SubGroupMemorizeStatusData subgroupMemorizeStatusData) {
		String scommand;
		Cursor cursor;
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			if (iSubgroup>0) {
				scommand = "select COUNT(PRACTICE_NUMBER) from KnowPractice where SUBGROUP ="+String.valueOf(iSubgroup);
			} else {
				scommand = "select COUNT(PRACTICE_NUMBER) from KnowPractice";
			}
			cursor = db.rawQuery(scommand, null);
			cursor.moveToFirst();
			if (cursor.getCount()>0) {
				subgroupMemorizeStatusData.set_iKnowCount(cursor.getInt(0));
			}
			cursor.close();
			if (iSubgroup>0) {
				scommand = "select COUNT(PRACTICE_NUMBER) from DontKnowPractice where SUBGROUP ="+String.valueOf(iSubgroup);
			} else {
				scommand = "select COUNT(PRACTICE_NUMBER) from DontKnowPractice";
			}
			cursor = db.rawQuery(scommand, null);
			cursor.moveToFirst();
			if (cursor.getCount()>0) {
				subgroupMemorizeStatusData.set_iDontKnowCount(cursor.getInt(0));
			}
			cursor.close();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	@SuppressLint("DefaultLocale")
	public int setSubgroupMemorizeStatus(String sID,int iSubgroup, int iKnowCount, int iDontKnowCount) {
		int iRetCode;
		boolean bNewRecord;
		String scommand;
		Cursor cursor;
		scommand = String.format("select SUBGROUP from SubGroupMemorizeStatus where SUBGROUP = %d",iSubgroup);
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			cursor = db.rawQuery(scommand, null);
			cursor.moveToFirst();
			if (cursor.getCount()>0) {
				bNewRecord = false;
			} else {
				bNewRecord = true;
			}
			cursor.close();
			if (bNewRecord) {
				scommand = String.format("INSERT INTO SubGroupMemorizeStatus (ID,SUBGROUP, KNOW, DONTKNOW) VALUES (%s, %d, %d, %d)", sID,iSubgroup, iKnowCount, iDontKnowCount);
			} else {
				scommand = String.format("UPDATE SubGroupMemorizeStatus SET KNOW= %d, DONTKNOW = %d WHERE SUBGROUP = %d", iKnowCount, iDontKnowCount, iSubgroup);
			}
			db.execSQL(scommand);
			iRetCode = 0;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return iRetCode;
	}
	@SuppressLint("DefaultLocale")
	public void resetMemorizedWords(String sID) {
		int i,iCount,iRealSubgroup,iPracticeNumber;
		int iSubgroup,iKnowCount,iDontKnowCount;
		String scommand,sql;
		String sSubgroup,sPracticeNumber;
		Cursor cursor;	
		String[] listSubItem;
		List<String> arrayRecord = new ArrayList<String>();
		// Rows are buffered as "id;subgroup;practice" strings because the read-only handle is
		// closed before any writing begins.
		scommand = String.format("SELECT SUBGROUP, PRACTICE_NUMBER FROM KnowPractice where ID = %s",sID);	
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery(scommand, null);
			cursor.moveToFirst();
			iCount = 0;
			for(i=0;i<cursor.getCount();i++){
				iCount++;
				iRealSubgroup = cursor.getInt(0);
				iPracticeNumber = cursor.getInt(1);
				String record = String.format("%s;%d;%d",sID,iRealSubgroup,iPracticeNumber);
				arrayRecord.add(record);
				cursor.moveToNext();
			}
			cursor.close();			
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// With no known rows, the delete and re-insert are skipped, but the subgroup totals below
		// are still rewritten.
		if (arrayRecord.size()>0) {
			sql = String.format("delete from KnowPractice where ID = %s ",sID);
			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(sql);
			} finally {
				if (db != null) {
					db.close();
				}
			}
			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.beginTransaction();
				for (i=0;i<arrayRecord.size();i++) {
					listSubItem = OtekLib.OtekStringSplit(arrayRecord.get(i),";");
					// The ID field at index 0 is not used; sID is written directly into the insert
					// instead.
					sSubgroup = listSubItem[1];
					sPracticeNumber = listSubItem[2];
					scommand = String.format("INSERT INTO DontKnowPractice (ID,SUBGROUP, PRACTICE_NUMBER) VALUES (%s,%s,%s)",sID,sSubgroup,sPracticeNumber);
					db.execSQL(scommand);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		// Reads this lesson's current totals into memory before reopening the database to change
		// them.
		scommand = "select SUBGROUP, KNOW, DONTKNOW from SubGroupMemorizeStatus where ID = ? order by SUBGROUP";
		arrayRecord.clear();
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			cursor = db.rawQuery(scommand, new String[]{sID});
			cursor.moveToFirst();
			for(i=0;i<cursor.getCount();i++){
				iSubgroup = cursor.getInt(0);
				iKnowCount = cursor.getInt(1);
				iDontKnowCount = cursor.getInt(2);
				String record = String.format("%d;%d;%d",iSubgroup,iKnowCount,iDontKnowCount);
				arrayRecord.add(record);
				cursor.moveToNext();
			}
			cursor.close();			
		} finally {
			if (db != null) {
				db.close();
			}
		}
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// Each UPDATE runs on its own without a transaction and matches by SUBGROUP only.
			for (i=0;i<arrayRecord.size();i++) {
				listSubItem = OtekLib.OtekStringSplit(arrayRecord.get(i),";");
				iSubgroup = Integer.parseInt(listSubItem[0]);
				iKnowCount = Integer.parseInt(listSubItem[1]);
				iDontKnowCount = Integer.parseInt(listSubItem[2]);
				// All words become unknown, so KNOW drops to 0 and DONTKNOW takes the old sum. For
				// example, 4 and 6 become 0 and 10.
				scommand = String.format("UPDATE SubGroupMemorizeStatus SET KNOW= 0, DONTKNOW = %d WHERE SUBGROUP = %d", iKnowCount + iDontKnowCount, iSubgroup);
				db.execSQL(scommand);
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
