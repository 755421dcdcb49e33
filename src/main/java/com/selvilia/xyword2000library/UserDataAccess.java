/*
 * Stores and reads a learner's progress, bookmarks, reminders, personal dictionary and notes in
 * one SQLite file on Android. Each public method opens the file at db_path, runs its statements
 * and closes the handle in a finally block, so no connection stays open between calls. Results go
 * back through caller-supplied lists or data objects, and most list-filling methods clear the list
 * first. The int return is usually 0 or -1 for found or not found, or a row count. SQLite failures
 * are not caught; they leave the method as unchecked exceptions after the handle is closed.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.BookmarkData;
import com.selvilia.xyword2000library.data.BookmarkItem;
import com.selvilia.xyword2000library.data.CourseStatisticsData;
import com.selvilia.xyword2000library.data.LookupHistoryData;
import com.selvilia.xyword2000library.data.MemorizeWordData;
import com.selvilia.xyword2000library.data.MyNoteData;
import com.selvilia.xyword2000library.data.ReminderData;
import com.selvilia.xyword2000library.data.ReminderSettingData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.SubGroupMemorizeStatusData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDataPositionInSubgroup;
import com.selvilia.xyword2000library.data.WordUpdateData;

import java.util.ArrayList;
import java.util.List;

public class UserDataAccess {
	Context mycontext;
	/**
	 * Shared handle that every method reassigns on entry and closes before returning. It therefore
	 * only refers to a closed database between calls.
	 */
	SQLiteDatabase	 db;
	/**
	 * Full file path built by a constructor from XYWordUtilities.m_sUserDBPath. Every openDatabase
	 * call in this class uses it.
	 */
	String db_path;

	/**
	 * Only builds the path to the default file "userdata.db" in the user database directory; the
	 * file is not opened until a method runs.
	 */
	public UserDataAccess(Context context) {
		mycontext = context;
		db_path = XYWordUtilities.m_sUserDBPath + "/userdata.db";
	}
	/**
	 * Uses a caller-chosen file name in the same directory. For example, "x.db" gives the user
	 * database directory followed by "/x.db".
	 */
	public UserDataAccess(Context context, String sDBInDataDir) {
		db_path = XYWordUtilities.m_sUserDBPath + "/" + sDBInDataDir;
	}
	
    /**
     * Fills the list with one entry per SubGroupMemorizeStatus row, in ascending subgroup order.
     * These are the stored counts, not counts recomputed from KnowWord and DontKnowWord.
     */
    public void readSubGroupMemorizeStatus(List<SubGroupMemorizeStatusData> arrayMemorizeStatus) {
    	arrayMemorizeStatus.clear();

    	String scommand = "select SUBGROUP, KNOW, DONTKNOW from SubGroupMemorizeStatus order by SUBGROUP";
    	try {
    		
    		db =  SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
    		
			Cursor c = db.rawQuery(scommand, null);
		
			// Cursor loops in this class call moveToFirst and then run getCount times with
			// moveToNext. With zero rows the body never runs, so the cursor's invalid position is
			// never read.
			c.moveToFirst();
			for(int i=0; i < c.getCount(); i++) {			
				SubGroupMemorizeStatusData memorizeStatusData = new SubGroupMemorizeStatusData();
				
				memorizeStatusData.set_iSubGroup(c.getInt(0));
				memorizeStatusData.set_iKnowCount(c.getInt(1));
				memorizeStatusData.set_iDontKnowCount(c.getInt(2));
				
				arrayMemorizeStatus.add(memorizeStatusData);
			
				c.moveToNext();
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
    	
    }
    
    /**
     * Looks a bookmark up by name and falls back to the row with rowid 1. It returns 0 and sets
     * bookmarkData on a match, or -1 and leaves bookmarkData untouched. For example, an unknown
     * name with a first row present yields that first row.
     */
    @SuppressLint("DefaultLocale")
	public int getBookmarkTableName(String sBookmarkName, BookmarkData bookmarkData) {
    	int ii = -1;
    	
    	String sName = "";
    	String sTable = "";  
    	
    	String scommand = "SELECT NAME, TABLENAME FROM Bookmarks where NAME = ?";
    	
    	try {
    		
    		db =  SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		
			Cursor c = db.rawQuery(scommand, new String[] {sBookmarkName});
		
			c.moveToFirst();
			if(c.getCount() > 0) {
				ii = 0;
				sName = c.getString(0);
				sTable = c.getString(1);
			}
			c.close();
		
			// The fallback matches only rowid 1, so it finds nothing once that row has been
			// removed from Bookmarks, even if other rows remain.
			if(ii == -1) {
				scommand = "SELECT NAME, TABLENAME FROM Bookmarks where rowid = 1";
				
				c = db.rawQuery(scommand, null);
				
				c.moveToFirst();
				if(c.getCount() > 0) {
					ii = 0;
					sName = c.getString(0);
					sTable = c.getString(1);
				}
				c.close();
			}  		
    		
    		
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	// bookmarkData is changed only after the handle is closed and only on success, so a failed
    	// lookup keeps the caller's previous values.
    	if(ii  == 0) {
    		bookmarkData.set_sName(sName);
    		bookmarkData.set_sTable(sTable);
    	}
    	
    	return ii;
    }

    /**
     * iKnowStatus nonzero reads KnowWord and zero reads DontKnowWord. The method returns the
     * number of word numbers added, in ascending order. The subgroup is an int formatted with %d,
     * so it cannot alter the query text.
     */
    @SuppressLint("DefaultLocale")
	public int readWordsFromMemorizeTable(int iSubGroup, int iKnowStatus, List<Integer> ArrayWord) {
    	ArrayWord.clear();

    	int ii = 0;
    	String scommand;
    	if(iKnowStatus != 0) {
    		scommand = String.format("SELECT WORD_NUMBER FROM KnowWord where SUBGROUP = %d order by WORD_NUMBER", iSubGroup);
    	} else {
    		scommand = String.format("SELECT WORD_NUMBER FROM DontKnowWord where SUBGROUP = %d order by WORD_NUMBER", iSubGroup);
    	}

    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			Cursor c=db.rawQuery(scommand,null);
			c.moveToFirst();
			
			for(int i=0; i < c.getCount(); i++) {
				ii++;
				
				int iWordNumber =c.getInt(0);
				ArrayWord.add(iWordNumber);
		
				c.moveToNext();
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }
    
    /*
     * Filter a list of word numbers based on know/don't know status. Results are stored in a list of record containing subgroup and word number info.
     */
    @SuppressLint("DefaultLocale")
	public int filterWordsWithMemorizeStatus(List<Integer> arrayWordNumber, int iKnowStatus, List<MemorizeWordData> ArrayFilteredWord) {
    	// Checks each input word number with its own query against KnowWord or DontKnowWord. Found
    	// words are appended with the subgroup taken from the first matching row, keeping input
    	// order. Words absent from the table are dropped. For example, inputs 5, 8 and 9 with only
    	// 8 in KnowWord yield one record.
    	ArrayFilteredWord.clear();

    	int ii = 0;
    	String scommand;
    	int iSubGroup;
    	if(iKnowStatus != 0) {
    		scommand = "SELECT SUBGROUP, WORD_NUMBER FROM KnowWord where WORD_NUMBER = ?";
    	} else {
    		scommand = "SELECT SUBGROUP, WORD_NUMBER FROM DontKnowWord where WORD_NUMBER = ?";
    	}

    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

    		int iWordNumber;
    		for(int i=0; i < arrayWordNumber.size(); i++) {
    			iWordNumber = arrayWordNumber.get(i);

    			// rawQuery only accepts string arguments, so the number is formatted to text
    			// before binding.
    			Cursor c=db.rawQuery(scommand, new String[] {String.format("%d", iWordNumber)});

    			if(c.getCount() > 0) {
    				c.moveToFirst();

    				MemorizeWordData memorizeData = new MemorizeWordData();
    				iSubGroup = c.getInt(0);
    				memorizeData.set_iSubGroup(iSubGroup);
    				memorizeData.set_iWordNumber(iWordNumber);

    				ArrayFilteredWord.add(memorizeData);
    			}
    			c.close();
    		}
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }

    /**
     * Inserts every WordData into MemorizeWord with KNOW 0 inside one transaction and returns how
     * many insert statements ran. Each row takes its subgroup from the WordData itself.
     */
    @SuppressLint("DefaultLocale")
	public int addWordsToMemorizeTable(int iSubGroup, List<WordData> ArrayWord) {
    	int ii = 0;
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
    		db.beginTransaction();

    		WordData wordData;
    		String scommand;
    		for(int i=0; i < ArrayWord.size(); i++) {
    			wordData = ArrayWord.get(i);

				// Subgroup and word number are ints formatted into the SQL. The word text is bound
				// as a parameter, so quotes inside a word do not break the statement.
				scommand = String.format("INSERT INTO MemorizeWord (SUBGROUP, WORD_NUMBER, WORD, KNOW) VALUES (%d,%d,?,0)", wordData.get_iSubGroup(), wordData.get_iWordNumber());
				db.execSQL(scommand, new Object[] {wordData.get_sWord()});
				ii++;
			}
			db.setTransactionSuccessful();
    		db.endTransaction();    	
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }

    /*
     * Move all known words to the don't know table and reset the know counts of the subgroups.
     */
    @SuppressLint("DefaultLocale")
	public void resetAllMemorizedWords() {
    	// Runs as five separate connections: read KnowWord, empty it, insert the saved rows into
    	// DontKnowWord, read the status rows with KNOW > 0, then rewrite them. The delete is
    	// committed before the inserts start.
    	ArrayList<String> arrayRecord = new ArrayList<>();

    	String scommand = "SELECT SUBGROUP, WORD_NUMBER from KnowWord";
    	int i;
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			Cursor c = db.rawQuery(scommand, null);
			c.moveToFirst();
			for(i=0; i < c.getCount(); i++) {
				int iSubGroup = c.getInt(0);
				int iWordNumber = c.getInt(1);
				// Each record is kept as "subgroup,word" text so it can be dropped straight into
				// VALUES (%s) below. For example, subgroup 3 and word 120 become "3,120".
				arrayRecord.add(String.valueOf(iSubGroup) + "," + String.valueOf(iWordNumber));

				c.moveToNext();
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}

    	// When KnowWord is empty, nothing is written, including the SubGroupMemorizeStatus counts.
    	if(arrayRecord.size() > 0) {
    		try {
    			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

    			// Rows whose WORD_NUMBER is -1 or NULL fail this condition and stay in KnowWord.
    			// Their values were still copied into the record list above.
    			scommand = "delete from KnowWord WHERE WORD_NUMBER <> -1";
    			db.execSQL(scommand);
    		} finally {
    			if(db != null) db.close();
    		}

    		try {
    			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
    			db.beginTransaction();

    			for(i=0; i < arrayRecord.size(); i++) {
    				// Each saved record supplies both values. "3,120" becomes VALUES (3,120).
    				scommand = String.format("INSERT INTO DontKnowWord (SUBGROUP, WORD_NUMBER) VALUES (%s)", arrayRecord.get(i));
    				db.execSQL(scommand);
    			}
    			db.setTransactionSuccessful();
    			db.endTransaction();
    		} finally {
    			if(db != null) db.close();
    		}

    		arrayRecord.clear();

    		// record is "subgroup;know count;don't know count"
    		scommand = "SELECT SUBGROUP, KNOW, DONTKNOW from SubGroupMemorizeStatus where KNOW > 0";
    		int i1;
    		try {
    			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

    			Cursor c = db.rawQuery(scommand, null);
    			c.moveToFirst();
    			for(i1=0; i1 < c.getCount(); i1++) {
    				int iSubGroup = c.getInt(0);
    				int iKnowCount = c.getInt(1);
    				int iDontKnowCount = c.getInt(2);
    				// Counts are packed as "subgroup;know;dontknow" text and parsed back after
    				// this connection closes.
    				arrayRecord.add(String.valueOf(iSubGroup) + ";" + String.valueOf(iKnowCount) + ";" + String.valueOf(iDontKnowCount));

    				c.moveToNext();
    			}
    			c.close();
    		} finally {
    			if(db != null) db.close();
    		}

    		if(arrayRecord.size() > 0) {
    			try {
    				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
    				db.beginTransaction();

    				for(i1=0; i1 < arrayRecord.size(); i1++) {
    					String[] listItem = arrayRecord.get(i1).split(";");
    					int iSubGroup = Integer.parseInt(listItem[0]);
    					int iKnowCount = Integer.parseInt(listItem[1]);
    					int iDontKnowCount = Integer.parseInt(listItem[2]);

    					// All known words of a subgroup become unknown. For example, KNOW 5 and
    					// DONTKNOW 7 become KNOW 0 and DONTKNOW 12. Rows with KNOW 0 were not
    					// selected, so they are left as they are.
    					scommand = String.format("UPDATE SubGroupMemorizeStatus SET KNOW= 0, DONTKNOW = %d WHERE SUBGROUP = %d", iKnowCount + iDontKnowCount, iSubGroup);
    					db.execSQL(scommand);
    				}
    				db.setTransactionSuccessful();
    				db.endTransaction();
    			} finally {
    				if(db != null) db.close();
    			}
    		}
    	}
    }

    /*
     * Move words between know and don't know tables. sWordNumbers is a ';' separated list of
     * "word number" or "word number^subgroup" items.
     */
    @SuppressLint("DefaultLocale")
	public int updateKnowStatusOfMemorizeWord(int iSubGroup, String sWordNumbers, int iKnowStatus) {
    	// An empty sWordNumbers returns 0 without opening the database. Each ';' item is a word
    	// number, optionally followed by '^' and its own subgroup that overrides iSubGroup. For
    	// example, "12;15^4" with iSubGroup 2 moves word 12 under subgroup 2 and word 15 under
    	// subgroup 4. A non-numeric item throws NumberFormatException before
    	// setTransactionSuccessful runs.
    	int ii = -1;

    	if(sWordNumbers.length() <= 0) {
    		ii = 0;
    	} else {
    		String[] listItem = sWordNumbers.split(";");
    		if(listItem.length > 0) {
    			try {
    				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
    				db.beginTransaction();

    				for(int i = 0; i < listItem.length; i++) {
    					String[] listSubItem = OtekLib.OtekStringSplit(listItem[i], "^");
    					int iWordNumber = Integer.parseInt(listSubItem[0]);
    					int iRealSubGroup;
    					if(listSubItem.length > 1) {
    						iRealSubGroup = Integer.parseInt(listSubItem[1]);
    					} else {
    						iRealSubGroup = iSubGroup;
    					}

    					String scommand;
    					// Only 1 moves words into KnowWord; any other value moves them into
    					// DontKnowWord. The delete matches the word number in every subgroup of
    					// the opposite table.
    					if(iKnowStatus == 1) {
    						// Deleting from the opposite table before inserting keeps the word
    						// from sitting in both tables at once.
    						scommand = String.format("delete from DontKnowWord WHERE WORD_NUMBER=%d", iWordNumber);
    						db.execSQL(scommand);

    						scommand = String.format("INSERT INTO KnowWord (SUBGROUP, WORD_NUMBER) VALUES (%d,%d)", iRealSubGroup, iWordNumber);
    						db.execSQL(scommand);
    					} else {
    						scommand = String.format("delete from KnowWord WHERE WORD_NUMBER=%d", iWordNumber);
    						db.execSQL(scommand);

    						scommand = String.format("INSERT INTO DontKnowWord (SUBGROUP, WORD_NUMBER) VALUES (%d,%d)", iRealSubGroup, iWordNumber);
    						db.execSQL(scommand);
    					}
    					ii++;
    				}
    				db.setTransactionSuccessful();
    				db.endTransaction();
    			} finally {
    				if(db != null) db.close();
    			}
    		}
    	}

    	return ii;
    }
	
	/*
	 * Add a bookmark to bookmark list. Information is saved in two database tables: Bookmarks table and the newly created table whose '
	 * name is 'Table + current local time'(format: yyyy_MM_dd_HH_mm_ss)
	 * Bookmarks table stores the name and table name of each bookmark
	 */
	public int addBookmark(String sBookmarkName) {
    	// The table name comes from the current local time to the second. Two calls within the
    	// same second therefore build the same name, and IF NOT EXISTS then reuses that table for
    	// both Bookmarks rows. The method returns 0 unless an exception is thrown.
    	int ii = 0;

        String sCreateTime = (String) DateFormat.format("yyyy_MM_dd_HH_mm_ss", new java.util.Date());
        
        String sTable = "Table" + sCreateTime;

        String create_Query = "CREATE TABLE IF NOT EXISTS " + sTable + "(\"WORD\" NVARCHAR2(50),\"TRANSLATION\" NVARCHAR2(100),\"CREATE_TIME\" NVARCHAR2(50) DEFAULT (('')) ,\"SOURCE\" INTEGER DEFAULT (0), \"WORD_NUMBER\" INTEGER DEFAULT (0) )";
    
		String sql = "INSERT INTO Bookmarks (NAME, TABLENAME) VALUES (?,?)";
		
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

    		// The table is created before the Bookmarks row is inserted. If creation throws, no
    		// row is added that points at a missing table.
    		db.execSQL(create_Query);
    		
			db.execSQL(sql, new Object[] {sBookmarkName, sTable});

    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }

    /**
     * Removes every Bookmarks row with that name, then drops the item table. IF EXISTS lets the
     * drop pass when the table is already gone. The name is bound, but the table name is
     * concatenated into the SQL.
     */
    public int deleteBookmark(String sBookmarkName, String sTable) {
    	int ii = 0;

        String create_Query = "DROP TABLE IF EXISTS " + sTable;		
		String sql = "delete from Bookmarks where NAME=?";
		
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
    		
			db.execSQL(sql, new Object[] {sBookmarkName});

    		db.execSQL(create_Query);

    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }  

	/*
	 * Loads available bookmarks from the bookmark list in the database. Bookmarks are stored in a table called "Bookmarks". 
	 */
    public int readBookmarks(List<BookmarkData> arrayBookmark) {
    	// Returns 0 when at least one bookmark was read and -1 when the table is empty. There is
    	// no ORDER BY, so the list follows SQLite's scan order.
    	int ii = -1;
    	arrayBookmark.clear();

    	String scommand = "SELECT NAME, TABLENAME FROM Bookmarks";
    	
    	try {
    		
    		db =  SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		
    		Cursor c=db.rawQuery(scommand,null);
    		c.moveToFirst();
    		for(int i=0; i < c.getCount(); i++) {
    			ii = 0;
    			
    			String sName = c.getString(0);
    			String sTable = c.getString(1);
    			
    			BookmarkData bookmarkData = new BookmarkData();
    			bookmarkData.set_sName(sName);
    			bookmarkData.set_sTable(sTable);
    			arrayBookmark.add(bookmarkData);
    			
    			c.moveToNext();
    		}
    		c.close();
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;

    }
    
    /*
     * If no bookmark named sBookmarkName is found, load the first bookmark. If no bookmark is found, return -1 
     */
    public int readBookmarks(String sBookmarkName, BookmarkData bookmarkData) {
    	// Produces the same result as getBookmarkTableName. Here the fallback query to rowid 1
    	// runs in a second connection, opened only when the name is not found.
    	int ii = -1;
    	
    	String sName = "";
    	String sTable = "";  
    	
    	String scommand = "SELECT NAME, TABLENAME FROM Bookmarks where NAME = ?";
    	
    	try {
    		
    		db =  SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		
			Cursor c = db.rawQuery(scommand, new String[] {sBookmarkName});
		
			c.moveToFirst();
			if(c.getCount() > 0) {
				ii = 0;
				sName = c.getString(0);
				sTable = c.getString(1);
			}
			c.close();
	
    	} finally {
    		if(db != null) db.close();
    	}
    	
		if(ii == -1) {
			scommand = "SELECT NAME, TABLENAME FROM Bookmarks where rowid = 1";
			try {
				db =  SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

				Cursor c = db.rawQuery(scommand, null);

				c.moveToFirst();
				if(c.getCount() > 0) {
					ii = 0;
					sName = c.getString(0);
					sTable = c.getString(1);
				}
				c.close();
			} finally {
				if(db != null) db.close();
			}
		}
    	    	
    	if(ii  == 0) {
    		bookmarkData.set_sName(sName);
    		bookmarkData.set_sTable(sTable);
    	}
    	
    	return ii;
    }

	/*
	 * Add a word to the table of a bookmark.
	 */
	public int addItemToBookmark(String sTable, String sWord, String sTranslation, int iWordNumber) {
    	// CREATE_TIME uses zero-padded fields from year down to second, so text order matches time
    	// order. readBookmarkItems relies on this for its newest-first sort. The word number is
    	// written as a literal, and SOURCE is always 0 here.
    	int ii = 0;

    	String sCreateTime = (String) DateFormat.format("yyyy/MM/dd HH:mm:ss", new java.util.Date());

		String sql = "INSERT INTO " + sTable + " (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER, SOURCE) VALUES (?,?,?," + String.valueOf(iWordNumber) + ",0)";

    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

			db.execSQL(sql, new Object[] {sWord, sTranslation, sCreateTime});

    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }
	
    /*
     * Remove a word with specific word number from the table of a bookmark
     */
    public int removeItemFromBookmark(String sTable, String sWord, int iWordNumber) {
    	// A row is removed only when both the word text and the word number match. A missing row
    	// is not an error.
    	int ii = 0;
		String sql = "delete from " + sTable + " WHERE WORD = ? and WORD_NUMBER =" + String.valueOf(iWordNumber);
    	
		try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

    		db.execSQL(sql, new Object[] {sWord});
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }  

    /*
     * Remove all words from the table of a bookmark
     */
    public int removeAllItemsFromBookmark(String sTable) {
    	// Empties the item table but keeps both the table and its Bookmarks row, so the bookmark
    	// stays listed.
    	int ii = 0;
		String sql = "delete from " + sTable;
    	
		try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

    		db.execSQL(sql);
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }
    
	/*
	 * Check if a word with specific word number is already in a bookmark. Returns the number of matching records.
	 */
    public int ifItemInBookmark(String sTable, String sWord, int iWordNumber) {
    	// COUNT always yields one row, so the result is the number of matching rows, normally 0 or
    	// more. It stays -1 only if the cursor is empty. Duplicates add up; two identical rows
    	// return 2.
    	int ii = -1;
		String scommand = "select count(WORD) from " + sTable + " WHERE WORD =  ? and WORD_NUMBER =" + String.valueOf(iWordNumber);
    	
    	try {
    		
    		db =  SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		Cursor c = db.rawQuery(scommand, new String[] {sWord});
    		c.moveToFirst();
    		if(c.getCount() > 0) {
    			ii = c.getInt(0);
    		}
    		c.close();
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }  
    
	/*
	 * Update the item in the bookmark table or insert a new item if no record is found
	 */
    public int updateBookmarkItem(String sTable, String sWord, String sTranslation, int iWordNumber) {
    	// Matches an existing row by word number alone. When one exists, only CREATE_TIME is
    	// refreshed, which moves it to the top of readBookmarkItems without changing word or
    	// translation. Otherwise a new row is inserted with SOURCE left at its default.
    	int ii;
    	boolean bAlreadyExist = false;

    	String scommand = "select WORD from " + sTable + " WHERE WORD_NUMBER =" + String.valueOf(iWordNumber);
    	try {
    		db =  SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		Cursor c = db.rawQuery(scommand, null);

    		c.moveToFirst();
    		if(c.getCount() > 0) {
    			bAlreadyExist = true;
    		}
    		c.close();
    	} finally {
    		if(db != null) db.close();
    	}

    	String sCreateTime = (String) DateFormat.format("yyyy/MM/dd HH:mm:ss", new java.util.Date());

    	if(bAlreadyExist) {
    		// The time text contains no quote characters, so it can be embedded between single
    		// quotes directly.
    		scommand = "update " + sTable + " set CREATE_TIME = '" + sCreateTime + "' WHERE WORD_NUMBER =" + String.valueOf(iWordNumber);
    		try {
    			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

    			db.execSQL(scommand);

    			ii = 0;
    		} finally {
    			if(db != null) db.close();
    		}
    	} else {	
    		scommand = "INSERT INTO " + sTable + " (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER) VALUES (?,?,?," + String.valueOf(iWordNumber) + ")";
    		try {
    			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

    			db.execSQL(scommand, new Object[] {sWord, sTranslation, sCreateTime});

    			ii = 0;
    		} finally {
    			if(db != null) db.close();
    		}
    	}

    	return ii;
    }

    /*
     * Read items in a bookmark to a list.
     */
    @SuppressLint("DefaultLocale")
	public int readBookmarkItems(String sTable, List<BookmarkItem> ArrayWord) {
    	// Returns the row count. WORD_NUMBER is qualified with the table name because KnowWord has
    	// a column of the same name. A NULL KnowWord.SUBGROUP from the left join means the word is
    	// not known, which gives status 0. A word number with several KnowWord rows appears once
    	// per row.
    	ArrayWord.clear();

    	int ii = 0;
    	String sCreateTime;
    	int iMemorizedStatus;
    	
		String scommand =String.format("SELECT WORD,TRANSLATION,CREATE_TIME,KnowWord.SUBGROUP, %s.WORD_NUMBER FROM %s left join KnowWord on %s.WORD_NUMBER=KnowWord.WORD_NUMBER order by CREATE_TIME desc", sTable, sTable, sTable);

    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			Cursor c=db.rawQuery(scommand,null);
			c.moveToFirst();
			
			for(int i=0; i < c.getCount(); i++) {
				ii++;
				
				String sWord=c.getString(0);
				String sTranslation = c.getString(1);
				sCreateTime = c.getString(2);
				
				iMemorizedStatus = 0;
				if(!c.isNull(3)) {
					iMemorizedStatus = 1;
				}
				int iWordNumber = c.getInt(4);

				BookmarkItem bookmarkItem = new BookmarkItem();
				bookmarkItem.sWord = sWord;
				bookmarkItem.sTranslation = sTranslation;
				bookmarkItem.sCreateTime = sCreateTime;
				
				bookmarkItem.iMemorizeStatus = iMemorizedStatus;
				bookmarkItem.iWordNumber = iWordNumber;

				ArrayWord.add(bookmarkItem);
		
				c.moveToNext();
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
		
    	return ii;
    }
    
    /*
     * Read items in a bookmark to a list.
     */
    @SuppressLint("DefaultLocale")
	public int readBookmarkItems2(String sTable, List<LookupHistoryData> ArrayWord, int iDataType) {
    	// Reads the same table as readBookmarkItems but without the KnowWord join, newest first.
    	// It returns the row count.
    	ArrayWord.clear();
    	
    	int ii = 0;
		String scommand =String.format("SELECT WORD, TRANSLATION, WORD_NUMBER FROM %s order by CREATE_TIME desc", sTable);
		
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		
			Cursor c=db.rawQuery(scommand,null);
			c.moveToFirst();
			
			for(int i=0; i < c.getCount(); i++) {
				ii++;
				
				String sWord=c.getString(0);
				String sTranslation = c.getString(1);
				int iWordNumber = c.getInt(2);

				LookupHistoryData lookupData = new LookupHistoryData();
				
				lookupData.set_sWord(sWord);
				lookupData.set_sTranslation(sTranslation);
				lookupData.set_iWordNumber(iWordNumber);
				
				ArrayWord.add(lookupData);
		
				c.moveToNext();
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
		
    	return ii;
    }
    
    /**
     * Fills three parallel lists, where index i in each describes the same row. Words missing from
     * KnowWord get status 0 and subgroup 0. For example, word 40 known in subgroup 6 adds 40, 1
     * and 6.
     */
    @SuppressLint("DefaultLocale")
	public int readBookmarkWords(String sTable, List<Integer> ArrayWord, List<Integer> ArrayMemorizedStatus, List<Integer> ArraySubGroup) {
    	ArrayWord.clear();
    	ArrayMemorizedStatus.clear();
    	ArraySubGroup.clear();

    	int ii = 0;
    	int iSubGroup;
    	int iMemorizedStatus;
    	
		String scommand =String.format("SELECT %s.WORD_NUMBER, KnowWord.SUBGROUP FROM %s left join KnowWord on %s.WORD_NUMBER=KnowWord.WORD_NUMBER", sTable, sTable, sTable);

    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			Cursor c=db.rawQuery(scommand,null);
			c.moveToFirst();
			
			for(int i=0; i < c.getCount(); i++) {
				ii++;
				
				int iWordNumber = c.getInt(0);
				iMemorizedStatus = 0;
				iSubGroup = 0;
				if(!c.isNull(1)) {
					iSubGroup = c.getInt(1);
					iMemorizedStatus = 1;
				}

				ArrayWord.add(iWordNumber);
				ArrayMemorizedStatus.add(iMemorizedStatus);
				ArraySubGroup.add(iSubGroup);
			
				c.moveToNext();
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
		
    	return ii;
    }
    

	/*
	 * Return a list of recorded reminders matching a specific ID.
	 */
    public int getRemindersByID(String sID, List<ReminderData> ArrayReminder) {
    	// Rows come back in REMINDTIME order, compared as stored values. Calendar ID and time are
    	// copied as strings.
    	int ii = -1;
    	ArrayReminder.clear();
    	
		String scommand = "SELECT CALENDAR_ID, REMINDTIME FROM Reminders where ID=? order by REMINDTIME";
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			Cursor c = db.rawQuery(scommand, new String[] {sID});
			c.moveToFirst();
			for(int i=0; i < c.getCount(); i++) {
				ii++;

				ReminderData reminderData = new ReminderData();
				reminderData.set_sCalendarID(c.getString(0));
				reminderData.set_sRemindTime(c.getString(1));
				
				ArrayReminder.add(reminderData);
				c.moveToNext();
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
		
    	return ii;
    }

	/*
	 * Remove recorded reminders matching a specific ID.
	 */
    @SuppressLint("DefaultLocale")
	public int removeReminders(String sID, String sCalendarID) {
    	// sCalendarID must not be null because length() is called on it. An empty value deletes
    	// every reminder with that ID; otherwise only the matching ID and calendar pair is
    	// deleted.
    	int ii;

		String scommand;
		Object[] bindArgs;
		
		if(sCalendarID.length() > 0 ) {
			scommand = "DELETE FROM Reminders WHERE ID=? AND Calendar_ID =?";
			bindArgs = new Object[] {sID, sCalendarID};
		} else {
			scommand = "DELETE FROM Reminders WHERE ID=?";
			bindArgs = new Object[] {sID};
		}
		
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(scommand, bindArgs);
			ii = 0;
    	} finally {
    		if(db != null) db.close();
    	}
    	
		return ii;
    }
    
	/*
	 * Remove a recorded reminder settings from ReminderSetting table
	 */
    public int removeReminderSetting(String sID) {
    	// Deletes every ReminderSetting row with the bound ID and returns 0 unless an exception is
    	// thrown.
    	int ii;
		String scommand = "DELETE FROM ReminderSetting WHERE ID=?";

    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(scommand, new Object[] {sID});
			ii = 0;
    	} finally {
    		if(db != null) db.close();
    	}
    	
		return ii;
    }

    /*
     * Load reminder settings to a list
     */
    public int getReminderSettings(List<ReminderSettingData> arraySetting) {
    	// Settings are listed by ID in descending order. Interval type, hour and minute are read
    	// as ints.
    	int ii = -1;
    	arraySetting.clear();
    	
		String scommand = "SELECT ID, INTERVALTYPE, HOUR, MINUTE FROM ReminderSetting order by ID desc";
    	
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			Cursor c=db.rawQuery(scommand,null);
			c.moveToFirst();
			
			for(int i=0; i < c.getCount(); i++) {
				ii++;

				ReminderSettingData reminderSetting= new ReminderSettingData();
				reminderSetting.set_sID(c.getString(0));
				reminderSetting.set_iIntervalType(c.getInt(1));
				reminderSetting.set_iHour(c.getInt(2));
				reminderSetting.set_iMinute(c.getInt(3));
		
				arraySetting.add(reminderSetting);
				c.moveToNext();
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
    	
		return ii;
	}

    /*
     * Insert a new reminder setting
     */
    @SuppressLint("DefaultLocale")
	public int InsertReminderSetting(String sID, int iIntervalType, int iHour, int iMinute) {
    	// The three int values are formatted into the SQL and only the ID is bound. The method
    	// returns 0 unless an exception is thrown.
    	int ii;

		String scommand = String.format("INSERT INTO ReminderSetting (ID, INTERVALTYPE, HOUR, MINUTE) VALUES (?,%d,%d,%d)", iIntervalType, iHour, iMinute);
    	
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(scommand, new Object[] {sID});

			ii = 0;
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }
    
	/*
	 * Add a new reminder to Reminders table
	 */
    @SuppressLint("DefaultLocale")
	public int InsertReminder(String sID, String sRemindTime, String sCalendarID) {
    	// The bind array follows the column order ID, CALENDAR_ID, REMINDTIME, which differs from
    	// the parameter order. Swapping it would store the time in the calendar column.
    	int ii;

		String scommand = "INSERT INTO Reminders (ID, CALENDAR_ID, REMINDTIME) VALUES (?,?,?)";
    	
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(scommand, new Object[] {sID, sCalendarID, sRemindTime});

			ii = 0;
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }

    /**
     * Both counts are read in one connection. A subgroup counts as finished when its stored
     * DONTKNOW is 0, even if its KNOW is also 0. The result becomes 0 once either count is read;
     * each COUNT yields a row, so -1 would need an empty cursor.
     */
    public int getCountOfUnmemorizedWordAndFinishedSubGroup(CourseStatisticsData statisticsData) {
   	
    	int iResult = -1;

    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		
    		String scommand = "SELECT COUNT(WORD_NUMBER) FROM DontKnowWord";
   	   		Cursor c = db.rawQuery(scommand,null);
   	
   	   		c.moveToFirst();
   		   	
    	  	if(c.getCount() > 0) {
    	  		statisticsData.set_iUnMemorizedWordCount(c.getInt(0));
   		    		
    	  		iResult = 0;
    	  	}
    	  	 
   	    	c.close();
    	  	
   		    scommand = "SELECT COUNT(SUBGROUP) FROM SubGroupMemorizeStatus where DONTKNOW = 0";
   	   		Cursor c2 = db.rawQuery(scommand,null);
   	   		c2.moveToFirst();
   		   	
    	  	if(c2.getCount() > 0) {
    	  		statisticsData.set_iFinishedSubGroupCount(c2.getInt(0));
   		    		
    	  		iResult = 0;
    	  	}
    	  	 
   	    	c2.close();
   	    	
    	} finally {
    		if(db != null) db.close();
    	}    

    	return  iResult;
    }

    /*
     * get last word index in subgroup.
     */
	public int getLastWordIndexInSubgroup(int iSubGroup, WordDataPositionInSubgroup wordDataPositionInSubgroup) {
    	int iWordIndex = -1;
       	int iContentType = 0;

       	try {
    		boolean bContentTypeColumnExist = false;

    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

    		String scommand = "PRAGMA table_info(LastWordIndexInSubgroup)";
    		Cursor c = db.rawQuery(scommand, null);
    		c.moveToFirst();
    		for(int i=0; i < c.getCount(); i++) {	
    			String sColumnName = c.getString(1);
    			// The name is compared in lower case because SQLite column names are
    			// case-insensitive.
    			if(sColumnName.toLowerCase().equals("content_type")) {
    				bContentTypeColumnExist = true;
    				break;
    			}
    			c.moveToNext();
    		}
    		c.close();

    		if(bContentTypeColumnExist) {
    			scommand = "select WORD_INDEX, CONTENT_TYPE from LastWordIndexInSubgroup where SUBGROUP =" + String.valueOf(iSubGroup);
    		} else {
        		scommand = "select WORD_INDEX from LastWordIndexInSubgroup where SUBGROUP =" + String.valueOf(iSubGroup);
    		}

    		c = db.rawQuery(scommand, null);
    		c.moveToFirst();
    		if(c.getCount() > 0) {

    			iWordIndex = c.getInt(0);
    			if(bContentTypeColumnExist) {
    				iContentType = c.getInt(1);
    			}

    			wordDataPositionInSubgroup.set_iWordIndex(iWordIndex);
    			wordDataPositionInSubgroup.set_iContentType(iContentType);
    		}
    		c.close();
       	} finally {
	    	if(db != null) db.close();
	    }     
	    	
    	return iWordIndex;
    }

    /*
     * set last word index for subgroup. returns:
     *        0 - normal
     */
    @SuppressLint("DefaultLocale")
	public int setLastWordIndexInSubgroup(int iSubGroup, int iWordIndex, int iContentType) {
    	// Uses the same column check as getLastWordIndexInSubgroup, then inserts or updates the
    	// subgroup's row depending on whether one exists. When CONTENT_TYPE is absent,
    	// iContentType is dropped. The method returns 0 unless an exception is thrown.
    	int iResult = 0;

    	try {
    		boolean bContentTypeColumnExist = false;
    		boolean bNewRecord = true;

    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
    		
    		String scommand = "PRAGMA table_info(LastWordIndexInSubgroup)";
    		Cursor c = db.rawQuery(scommand, null);
    		c.moveToFirst();
    		for(int i=0; i < c.getCount(); i++) {	
    			String sColumnName = c.getString(1);
    			if(sColumnName.toLowerCase().equals("content_type")) {
    				bContentTypeColumnExist = true;
    				break;
    			}
    			c.moveToNext();
    		}
    		c.close();

    		scommand = String.format("select WORD_INDEX from LastWordIndexInSubgroup where SUBGROUP = %d", iSubGroup);

    		c = db.rawQuery(scommand, null);
    		c.moveToFirst();
    		if(c.getCount() > 0) {
    			bNewRecord = false;
    		}
    		c.close();

    		if(bNewRecord) {
    			if(bContentTypeColumnExist) {
    				scommand = String.format("INSERT INTO LastWordIndexInSubgroup (SUBGROUP, WORD_INDEX, CONTENT_TYPE) VALUES (%d, %d, %d)", iSubGroup, iWordIndex, iContentType);	    				
    			} else {
    				scommand = String.format("INSERT INTO LastWordIndexInSubgroup (SUBGROUP, WORD_INDEX) VALUES (%d, %d)", iSubGroup, iWordIndex);
    			}
    		} else {
    			if(bContentTypeColumnExist) {
    				scommand = String.format("UPDATE LastWordIndexInSubgroup SET WORD_INDEX= %d, CONTENT_TYPE=%d WHERE SUBGROUP = %d", iWordIndex, iContentType, iSubGroup);
    			} else {
    				scommand = String.format("UPDATE LastWordIndexInSubgroup SET WORD_INDEX= %d WHERE SUBGROUP = %d", iWordIndex, iSubGroup);
    			}
    		}	    	
    		db.execSQL(scommand);

    	} finally {
    		if(db != null) db.close();
    	}
    
    	return  iResult;
    }    

    /*
   	 * Read word update data. 
   	 */
   public int readWordUpdateData(List<WordUpdateData> arrayWordUpdateData) {
    	int ii = -1;
    	arrayWordUpdateData.clear();

    	String scommand = "SELECT ID, INTERVALTYPE, HOUR, MINUTE FROM ReminderSetting order by ID desc";
    	try {
    		db =  SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		
			Cursor c = db.rawQuery(scommand, null);
			c.moveToFirst();
			
			for(int i=0; i < c.getCount(); i++) {
				ii++;
				WordUpdateData updateData = new WordUpdateData();

				updateData.set_iSubGroup(c.getInt(0));
				updateData.set_iWordNumber(c.getInt(1));
				updateData.set_iUpdateMode(c.getInt(2));

				arrayWordUpdateData.add(updateData);
				c.moveToNext();
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
    	
		return ii;
    }

   /*
	 * Remove information of specific word in know and don't know tables
	 */
    public int removeWordFromMemorizeStatusTable(int iWordNumber) {
    	// Removes the word number from both tables in every subgroup, without a transaction. The
    	// stored counts in SubGroupMemorizeStatus are left unchanged.
    	int ii;
    	try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

			String scommand = "delete from DontKnowWord WHERE WORD_NUMBER=" + String.valueOf(iWordNumber);
			db.execSQL(scommand);

			scommand = "delete from KnowWord WHERE WORD_NUMBER=" + String.valueOf(iWordNumber);
			db.execSQL(scommand);

			ii = 0;
		} finally {
			if(db != null) db.close();
		}
    	
    	return ii;
    }

	 /*
	 * Update know status of user words. Know status is saved in the UserWordData table. 
	 */
    public int updateKnowStatusOfUserWord(String sWordNumbers, int iKnowStatus) {
    	// Each ';' item is a UserWordData rowid, matching the numbers that readUserDictWords
    	// returns. Every update commits on its own, since no transaction is opened. For example,
    	// "4;9" with status 1 sets Memorized to 1 on rows 4 and 9. The method returns 0 unless an
    	// exception is thrown.
    	int ii = 0;

    	String sKnowStatus = String.valueOf(iKnowStatus);
    	String scommand;
    	String sWordNumber;

    	if(sWordNumbers.length() > 0) {

    		String[] listItem = sWordNumbers.split(";");
    		if(listItem.length > 0) {
    			try {
    				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

    				for(int i = 0; i < listItem.length; i++ ) {
    					sWordNumber = listItem[i];

    					scommand = "update UserWordData set Memorized=" + sKnowStatus + " where rowid=?";

    					db.execSQL(scommand, new Object[] {sWordNumber});
    				}
    			} finally {
    				if(db != null) db.close();
    			}
    		}
    	}
    	
    	return ii;
    }
    
    /*
     * Get total number of words in KnowWord or DontKnowWord table. Word type: iSelectedWordType = 2 -- memorized words
		           any other iSelectedWordType -- unmemorized words 
     * If iSubGroup > 0, only words of that subgroup are counted.
     */
    @SuppressLint("DefaultLocale")
	public int getTotalWordNumber(int iSelectedWordType, int iSubGroup) {
    	
    	// For example, (2, 5) counts the rows of subgroup 5 in KnowWord, while (3, 0) counts all
    	// of DontKnowWord. A subgroup of 0 or less drops the filter.
    	int iWordNumber = -1;
    	String sTableName;
    	
		switch(iSelectedWordType) {
			case 2:
				sTableName = "KnowWord";
				break;
				
			case 3:
			default:
				sTableName = "DontKnowWord";
				break;
		}
		
		String scommand;
		if(iSubGroup > 0) {
			scommand = String.format("SELECT COUNT(WORD_NUMBER) FROM %s where SUBGROUP = %d", sTableName, iSubGroup);
		} else {
			scommand = String.format("SELECT COUNT(WORD_NUMBER) FROM %s", sTableName);
		}
		
   	 	try {
   	 		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
   	 	
   	 		Cursor c = db.rawQuery(scommand, null);
   		
   	 		c.moveToFirst();
   	  		if(c.getCount() > 0) {
   	  			iWordNumber = c.getInt(0);
   	  		}	
   	  		
   	  		c.close();
   	 	} finally {
   	 		if(db != null) db.close();
   	 	}
   	 	
    	return  iWordNumber;
    }
    
    /*
     * starting at iOffset + 1, get iWordCount number of words. Returns the last word number read.
     * Word type: iSelectedWordType == 1 -- All words
 		           iSelectedWordType == 2 -- memorized words
 		           any other iSelectedWordType -- unmemorized words
     */
    @SuppressLint("DefaultLocale")
	public int readWordsAtOffset(int iSelectedWordType, int iWordCount, int iOffset, List<Integer> ArrayWord) {
    	
    	// The list is not cleared, so results are appended to what the caller passed in. A count
    	// of 0 returns -1 without touching the database. The method returns the last number
    	// appended, or -1 when none were read. There is no ORDER BY, so the rows follow SQLite's
    	// scan order. In SQLite a negative LIMIT means no upper bound.
    	int iWordNumber = -1;
    	String sTableName;
   	
		if(iWordCount != 0) {
			if(iSelectedWordType == 1) {
				sTableName = "WordData";
			}
			else if(iSelectedWordType == 2) {
				sTableName = "KnowWord";
			} else {
				sTableName = "DontKnowWord";
			}
   	
			String	scommand;
			// An offset of 0 or less leaves out the OFFSET clause, so reading starts at the first
			// row. Offset 20 with count 10 returns the 21st to 30th rows.
			if(iOffset > 0) {
				scommand = String.format("SELECT WORD_NUMBER FROM %s limit %d offset %d", sTableName, iWordCount, iOffset);
			} else {
				scommand = String.format("SELECT WORD_NUMBER FROM %s limit %d", sTableName, iWordCount);
			}
			
			try {
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

				Cursor c=db.rawQuery(scommand,null);

				c.moveToFirst();
		 		for(int i=0;i<c.getCount();i++)
		 		{
		 			iWordNumber =c.getInt(0);
		 			ArrayWord.add(iWordNumber);
	
		 			c.moveToNext();
		 		}

		 		c.close();
			} finally {
				if(db != null) db.close();
			}
		}
    	
    	return  iWordNumber;
    }

    /*
     * Read number of known and unknown words of a subgroup into subGroupData
     */
	public void getSubGroupMemorizeStatus(int iSubGroup, SubGroupData subGroupData) {
    	 // Counts the rows of KnowWord and DontKnowWord for the subgroup, unlike
    	 // readSubGroupMemorizeStatus, which reads stored totals. The counts are not written back.
    	 // Each setter runs only if its cursor has a row.
    	 try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		
    		String scommand = "select COUNT(WORD_NUMBER) from KnowWord where SUBGROUP =" + String.valueOf(iSubGroup);
   	
    		Cursor c=db.rawQuery(scommand,null);
    		c.moveToFirst();
    	
    		if(c.getCount() > 0) {
    			subGroupData.set_iKnowCount(c.getInt(0));
    		}
    		c.close();
    	
    		scommand = "select COUNT(WORD_NUMBER) from DontKnowWord where SUBGROUP =" + String.valueOf(iSubGroup);

    		c=db.rawQuery(scommand,null);
    		
    		c.moveToFirst();
        
        	if(c.getCount() > 0) {
        		subGroupData.set_iDontKnowCount(c.getInt(0));
        	}
        	
        	c.close();
    	} finally {
    		if(db != null) db.close();
    	}
    }
    
   	 /*
   	  * Update know and don't know count 
   	  */
   	 @SuppressLint("DefaultLocale")
	public int setSubGroupMemorizeStatus(int iSubGroup, int iKnowCount, int iDontKnowCount) {
   		 //update know and don't know count
   		 int iResult;
   		 // Checks whether the subgroup has a status row, then inserts or overwrites both counts.
   		 // Other subgroups are not touched. The method returns 0 unless an exception is thrown.
   		 boolean bNewRecord = true;

   		 String scommand = String.format("select SUBGROUP from SubGroupMemorizeStatus where SUBGROUP = %d", iSubGroup);
   		 try {
   			 db =  SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
   			 
   			 Cursor c = db.rawQuery(scommand, null);
   			 c.moveToFirst();
   			 if(c.getCount() > 0) {
   				 bNewRecord = false;
   			 }
   			 c.close();
   			 
   			 if(bNewRecord) {
   				 scommand = String.format("INSERT INTO SubGroupMemorizeStatus (SUBGROUP, KNOW, DONTKNOW) VALUES (%d, %d, %d)", iSubGroup, iKnowCount, iDontKnowCount);
   			 } else {
   				 scommand = String.format("UPDATE SubGroupMemorizeStatus SET KNOW= %d, DONTKNOW = %d WHERE SUBGROUP = %d", iKnowCount, iDontKnowCount, iSubGroup);
   			 }
   			
   			 db.execSQL(scommand);
   			 
   			 iResult = 0;
   		 } finally {
   			 if(db != null) db.close();
   		 }
   		 
   		 return iResult;
   	 }
   	 
   	 /*
   	  * Search user dictionary and return all records that match specific prefix
   	  */
   	 @SuppressLint("DefaultLocale")
	public int SearchUserDictPrefix(String sPrefix, int iMaxSearchCOunt, List<WordData> WordList) {
		 // The prefix is bound with a trailing '%'. Any '%' or '_' inside it also acts as a
		 // wildcard, and SQLite's LIKE ignores ASCII case by default. An empty prefix lists the
		 // first iMaxSearchCOunt words in alphabetical order.
		 WordList.clear();
		 
		 int iLookupWordResult = 0;
		 
		 String scommand;
		 String[] selectionArgs = null;
		 if(sPrefix.length() > 0) {
			 scommand = String.format("select word, translation, memorized from UserWordData where word like ? order by word limit %d", iMaxSearchCOunt);
			 selectionArgs = new String[] {sPrefix + "%"};
		 } else {
			 scommand = String.format("select word, translation, memorized from UserWordData order by word limit %d", iMaxSearchCOunt);
		 }

		 try  {
			 db =  SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			 Cursor c=db.rawQuery(scommand, selectionArgs);
		
			 c.moveToFirst();
			 for(int i=0;i<c.getCount();i++) {
				 WordData wordData = new WordData();
				 
				 wordData.set_sWord(c.getString(0));
				 wordData.set_sTranslation(c.getString(1));
				 wordData.set_iKnowStatus(c.getInt(2));
				 
				 WordList.add(wordData);
				 
				 iLookupWordResult = 0;
				 c.moveToNext();
			 }
			 c.close();
		 } finally {
			 if(db != null) db.close();			 
		 }
		 
		 return iLookupWordResult;
	 }  
   	 
   	 /*
   	  * Add user word to user dictionary.
   	  */
   	 public int addUserWordData(String sWord, String sTranslation, String sExample, String sExampleTrans, String sPOSList) {
    	// Inserts a row with all five values bound and leaves MEMORIZED to the table's default.
    	int ii = 0;

		String sql = "INSERT INTO UserWordData (WORD, TRANSLATION, EXAMPLE, EXAMPLE_TRANSLATION, POSList) VALUES (?,?,?,?,?)";

    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

			db.execSQL(sql, new Object[] {sWord, sTranslation, sExample, sExampleTrans, sPOSList});

    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }
    
   	/*
   	 * Update user word.
   	 */
   	public int updateUserWordData(String sWord, String sTranslation, String sExample, String sExampleTrans, String sPOSList) {
    	// The update is keyed by WORD, so every row with that text changes. A missing word changes
    	// nothing and raises no error.
    	int ii = 0;

		String sql = "UPDATE UserWordData SET TRANSLATION=?,EXAMPLE=?,EXAMPLE_TRANSLATION=?,POSList=? WHERE WORD=?";

    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

			db.execSQL(sql, new Object[] {sTranslation, sExample, sExampleTrans, sPOSList, sWord});
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }  
   	
   	/*
   	 * Read user word
   	 */
   	public int readUserWordData(String sWord, WordData wordData) {
    	// Copies only the first matching row into wordData and returns 0. With no match it returns
    	// -1 and leaves wordData untouched.
    	int ii = -1;

    	String scommand = "SELECT WORD, TRANSLATION, EXAMPLE, EXAMPLE_TRANSLATION, POSList, MEMORIZED FROM UserWordData where WORD=?";
    	
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		
			Cursor c=db.rawQuery(scommand,new String[] {sWord});
			c.moveToFirst();
			if(c.getCount() > 0) {
				
				wordData.set_sWord(c.getString(0));
				wordData.set_sTranslation(c.getString(1));
				wordData.set_sExample(c.getString(2));
				wordData.set_sExampleTranslation(c.getString(3));
				wordData.set_sPOSList(c.getString(4));
				wordData.set_iKnowStatus(c.getInt(5));
				
				ii = 0;
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }    
   	
   	/*
   	 * Read all user word numbers to a list
   	 */
   	public int readUserDictWords(List<Integer> ArrayWord, List<Integer> ArrayMemorizedStatus) {
    	// The rowid serves as the word number, the same key that updateKnowStatusOfUserWord and
    	// readUserWordsByWordNumbers use. The two lists are parallel, and the method returns the
    	// row count.
    	ArrayWord.clear();
    	ArrayMemorizedStatus.clear();

    	int ii = 0;
    	int iMemorizedStatus;
    	
		String scommand = "SELECT rowid, MEMORIZED FROM UserWordData";
		
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			Cursor c=db.rawQuery(scommand,null);
			c.moveToFirst();
			
			for(int i=0; i < c.getCount(); i++) {
				ii++;
				
				int iWordNumber = c.getInt(0);
				iMemorizedStatus = c.getInt(1);
				ArrayWord.add(iWordNumber);
				ArrayMemorizedStatus.add(iMemorizedStatus);
			
				c.moveToNext();
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    }
    
   	/*
   	 * Get user words by record numbers
   	 */
   	public int readUserWordsByWordNumbers(String sWordNumbers, List<WordData> ArrayWord) {
   		// Items are separated by ';' and may carry "^^" followed by an index. For example,
   		// "7^^2;9" reads rowid 7 with index 2 and rowid 9 with index -1. Empty items and rowids
   		// with no row are skipped, so the list can be shorter than the input.
   		int ii = 0;
    	ArrayWord.clear();

		String scommand = "SELECT WORD, TRANSLATION, POSList FROM UserWordData where rowid = ?";
		
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

    		String[] listItem = OtekLib.OtekStringSplit(sWordNumbers, ";");    		
    		for(int i=0; i < listItem.length; i++) {
    			String ss = listItem[i];
    			if(ss.length() > 0) {
    				int iWordIndex = -1;
    				String[] listSubItem = OtekLib.OtekStringSplit(ss, "^^");
    				if(listSubItem.length > 1) {
    					iWordIndex = Integer.parseInt(listSubItem[1]);
    				}
    				
    				String sWordNumber = listSubItem[0];
    				int iWordNumber = Integer.parseInt(sWordNumber);
    				
    				Cursor c = db.rawQuery(scommand, new String[] {sWordNumber});
			
    				if(c.getCount() > 0) {
    					c.moveToFirst();
			
    					String sWord = c.getString(0);
    					String sTranslation = c.getString(1);
    					String sPOSList = c.getString(2);
				
    					WordData wordData = new WordData();
    					wordData.set_iWordIndex(iWordIndex);
    					wordData.set_iWordNumber(iWordNumber);
    					wordData.set_sWord(sWord);
    					wordData.set_sTranslation(sTranslation);
    					wordData.set_sPOSList(sPOSList);

    					ArrayWord.add(wordData);
    				}
			
    				c.close();
    			}
    		}
    	} finally {
    		if(db != null) db.close();
    	}
		
    	return ii;
    }    
    
   	/*
   	 * Get statistic info(total word number, unmemorized words) in user dictionary
   	 */
   	public int getCountOfUnmemorizedWordInUserDict(CourseStatisticsData statisticsData) {
   	   	// COUNT(WORD) skips rows whose WORD is NULL, so both totals count only rows that have a
   	   	// word.
   	   	int iResult = -1;
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		
    		String scommand = "SELECT COUNT(WORD) FROM UserWordData";
   	  		Cursor c = db.rawQuery(scommand,null);
   	  	
   	  		c.moveToFirst();
   	  		if(c.getCount() > 0) {
   	  			statisticsData.set_iTotalWord(c.getInt(0));
   		    		  	
   	  			iResult = 0;
   	  		}
   	  	 	
   	  		c.close();
    		
   	  		scommand = "SELECT COUNT(WORD) FROM UserWordData where MEMORIZED = 0";
   	  	 	Cursor c2 = db.rawQuery(scommand,null);
   	  		c2.moveToFirst();
   	  		if(c2.getCount() > 0) {
   	  			statisticsData.set_iUnMemorizedWordCount(c2.getInt(0));
   		    		  	
   	  			iResult = 0;
   	  		}
   	  	 	
   	  		c2.close();
   	  	
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return  iResult;
    }
   	
   	/*
   	 * Delete user word
   	 */
   	public int deleteUserWordData(String sWord) {
        // db.delete returns the number of rows removed. Zero, meaning the word was not present,
        // leaves the result at -1.
        int ii = -1;

        try {
       	   db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
        
           int iResult = db.delete("UserWordData", "WORD = ?", new String[] {sWord});

           if(iResult > 0) {
        	   ii = 0;
           }
        } finally {
		   if(db != null) db.close();
        }
        
        return ii;
   	}
   	
   	/**
   	 * updateMyNoteData and readMyNoteData query MyNotes and would throw if the table did not
   	 * exist, so this is run first. IF NOT EXISTS makes repeated calls harmless.
   	 */
   	public void createMyNotesTableIfNotExist() {
        String sTable = "MyNotes";
        String create_Query = "CREATE TABLE IF NOT EXISTS " + sTable + "(\"WORD\" NVARCHAR2(100),\"NOTE\" NVARCHAR2(1000), \"WORD_NUMBER\" INTEGER DEFAULT (0) )";

	    try {
	    	db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
	
	    	db.execSQL(create_Query);
			
	    } finally {
	    	if(db != null) db.close();
	    }
   	}
   	
   	/*
   	 * Update my note
   	 */
   	@SuppressLint("DefaultLocale")
	public int updateMyNoteData(int iWordNumber, String sWord, String sNote) {
    	// A blank note, after trimming, deletes an existing row or does nothing when there is
    	// none; nothing done leaves -1. A non-blank note is stored untrimmed, inserted with the
    	// word or replacing only NOTE. For example, "  " for a word with a note removes that note.
    	int iRetCode = -1;

    	boolean bNewRecord = true;
    	
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

			String scommand = String.format("select WORD_NUMBER from MyNotes where WORD_NUMBER = %d", iWordNumber);
			Cursor c = db.rawQuery(scommand, null);
			c.moveToFirst();
			if(c.getCount() > 0) {
				bNewRecord = false;
			}
			c.close();
    		
			if(bNewRecord) {
				if(sNote.trim().length() > 0) {
					ContentValues insertValues = new ContentValues();
					insertValues.put("WORD_NUMBER", iWordNumber);
					insertValues.put("WORD", sWord);
					insertValues.put("NOTE", sNote);

					long lInsert = db.insert("MyNotes", null,insertValues);
					if(lInsert != -1)
						iRetCode = 0;
				}
			} else {
				if(sNote.trim().length() > 0) {
					ContentValues updateValues = new ContentValues();
					updateValues.put("NOTE", sNote);
					int iUpdate = db.update("MyNotes", updateValues, "WORD_NUMBER = ?", new String[] {String.valueOf(iWordNumber)});
					if(iUpdate != -1)
						iRetCode = 0;
				} else {
					int iDelete = db.delete("MyNotes", "WORD_NUMBER = ?", new String[] {String.valueOf(iWordNumber)});
					if(iDelete != -1)
						iRetCode = 0;
				}
			}
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return iRetCode;
    }
   	
   	/*
   	 * Read my note for specific word number
   	 */
   	public int readMyNoteData(int iWordNumber, MyNoteData noteData) {
    	// sNote is reset to an empty string first, so a word with no note reads as empty and the
    	// method returns -1.
    	int ii = -1;
    	noteData.sNote = "";

    	String scommand = "SELECT NOTE FROM MyNotes where WORD_NUMBER=?";
    	
    	try {
    		db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
    		
			Cursor c=db.rawQuery(scommand,new String[] {String.valueOf(iWordNumber)});
			c.moveToFirst();
			if(c.getCount() > 0) {
				
				noteData.sNote = c.getString(0);
				
				ii = 0;
			}
			c.close();
    	} finally {
    		if(db != null) db.close();
    	}
    	
    	return ii;
    } 
   	
}
