/*
 * Reads and writes the user database userdata.db, which sits in the directory named by
 * XYWordUtilities.m_sUserDBPath. It holds named bookmark lists, reminders and their settings,
 * per-subgroup progress, a user word list, and know/don't-know tables for words and practices.
 * Every method opens its own connection into the shared db field, runs its SQL and closes it in a
 * finally block, so no connection outlives a call. There is no catch anywhere, so an SQLite or
 * parse error reaches the caller as an exception rather than as the -1 most methods start from.
 * Results come back through caller-supplied lists or data objects, and the int return carries a
 * status or a count.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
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
import com.selvilia.xyword2000library.data.ReminderData;
import com.selvilia.xyword2000library.data.ReminderSettingData;
import com.selvilia.xyword2000library.data.SubGroupData;
import com.selvilia.xyword2000library.data.WordData;
import com.selvilia.xyword2000library.data.WordDataPositionInSubgroup;
import com.selvilia.xyword2000library.data.WordUpdateData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// ==== Methods to read/write the user data database, userdata.db
public class IdiomUserDataAccess {

	/**
	 * Holds the connection of the call in progress. Each method reassigns it when it opens the
	 * database and closes it before returning, so it is never kept open between calls.
	 */
	SQLiteDatabase db;
	Context mycontext;
	
	/**
	 * Full path of the database file, fixed at construction. openDatabase is always called without
	 * a create flag, so the file and its tables must already exist or the open throws.
	 */
	String db_path;
	
	public IdiomUserDataAccess(Context context) {
		mycontext = context;
		
		// The static path is read once here, so a later change to m_sUserDBPath does not affect an
		// existing instance.
		db_path = XYWordUtilities.m_sUserDBPath + "/userdata.db";
	}
	
	// ==== bookmark table
	
	// Add bookmark
	public int addBookmark(String sBookmarkName)
	{
		// Stays -1 only if an SQL call is skipped; a failing statement throws instead of leaving
		// -1 to be returned.
		int iResult = -1;
		
		// The second-resolution timestamp becomes part of the table name, giving "Table" followed
		// by underscore-separated year, month, day, hour, minute and second digits. Two bookmarks
		// made in the same second get the same table, and IF NOT EXISTS then reuses it instead of
		// failing.
		String sCreateTime = (String) DateFormat.format("yyyy_MM_dd_HH_mm_ss", new Date());
		String sTable = "Table" + sCreateTime;
		// Each bookmark table has WORD, TRANSLATION, a CREATE_TIME string, SOURCE and WORD_NUMBER.
		// The other bookmark-item methods query these exact column names.
		String create_Query = "CREATE TABLE IF NOT EXISTS " + sTable + "(\"WORD\" NVARCHAR2(50),\"TRANSLATION\" NVARCHAR2(100),\"CREATE_TIME\" NVARCHAR2(50) DEFAULT (('')) ,\"SOURCE\" INTEGER DEFAULT (0), \"WORD_NUMBER\" INTEGER DEFAULT (0) )";
		// The user-supplied name is bound as a parameter, while the generated table name is
		// written into the SQL; that name contains only "Table", digits and underscores.
		String sql = "INSERT INTO Bookmarks (NAME, TABLENAME) VALUES (?,'" + sTable + "')";
		
		try {
			
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// The table is created before the Bookmarks row is inserted, so the row never refers
			// to a table that has not been created yet.
			db.execSQL(create_Query);
			db.execSQL(sql, new Object[] { sBookmarkName });
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}

	// delete bookmark
	public int deleteBookmark(String sBookmarkName, String sTable)
	{
		int iResult = -1;
		
		// sTable is concatenated into the SQL, so callers pass the TABLENAME stored in Bookmarks,
		// as returned by readBookmarks.
		String create_Query = "DROP TABLE IF EXISTS " + sTable;
		String sql = "delete from Bookmarks where NAME=?";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// Removes every Bookmarks row with this name first, then drops the item table. IF
			// EXISTS lets the drop succeed when the table is already gone.
			db.execSQL(sql, new Object[] { sBookmarkName });
			db.execSQL(create_Query);
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}		

		return iResult;
	}

	
	// Get bookmarks
	public int readBookmarks(List<BookmarkData> ArrayBookmarkData)
	{
		int iResult = -1;
		
		// The list is cleared before the query, so it ends up empty even if the query throws.
		ArrayBookmarkData.clear();

		String scommand = "SELECT NAME, TABLENAME FROM Bookmarks";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iBookmarkCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iBookmarkCount; index++) {
					// Set inside the loop, so 0 comes back only when at least one bookmark was
					// read, and -1 for an empty Bookmarks table.
					iResult = 0;
					String sName = c.getString(0);
					String sTable = c.getString(1);

					BookmarkData bookmarkData = new BookmarkData();
					bookmarkData.set_sName(sName);
					bookmarkData.set_sTable(sTable);

					ArrayBookmarkData.add(bookmarkData);

					c.moveToNext();
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}

	// Get bookmarkData
	public int readBookmarks(String sBookmarkName, BookmarkData bookmarkData)
	{
		int iResult = -1;
		
		String sName = "";
		String sTable = "";
		
		String scommand = "SELECT NAME, TABLENAME FROM Bookmarks where NAME = ?";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			// First lookup is by exact name.
			Cursor c = db.rawQuery(scommand, new String[] { String.valueOf(sBookmarkName) });

			if (c != null) {

				int iBookmarkCount = c.getCount();
				c.moveToFirst();

				if (iBookmarkCount > 0) {
					iResult = 0;
					sName = c.getString(0);
					sTable = c.getString(1);
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}

		// If no bookmark has that name, the method falls back to the row with rowid 1. A missing
		// or stale name therefore still yields a bookmark while that row exists; -1 results only
		// when both lookups find nothing.
		if (iResult == -1) {
			scommand = "SELECT NAME, TABLENAME FROM Bookmarks where rowid = 1";
			
			try {
				// ---open the database---
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery(scommand, null);

				if (c != null) {

					int iBookmarkCount = c.getCount();
					c.moveToFirst();

					if (iBookmarkCount > 0) {
						iResult = 0;
						sName = c.getString(0);
						sTable = c.getString(1);
					}
					
					c.close();
				}
			}
			finally
			{
				if (db != null) {
					// ---close the database---
					db.close();
				}
			}
		}
		
		// bookmarkData keeps its previous values when neither query matched.
		if (iResult == 0) {
			bookmarkData.set_sName(sName);
			bookmarkData.set_sTable(sTable);
		}
		
		return iResult;
	}
	
	// Add item to bookmark
	public int addItemToBookmark(String sTable, String sWord, String sTranslation, int iWordNumber)
	{
		int iResult = -1;
		
		// The zero-padded year/month/day hour:minute:second pattern makes string order match time
		// order. The readers depend on this when they use ORDER BY CREATE_TIME.
		String sCreateTime = (String) DateFormat.format("yyyy/MM/dd HH:mm:ss", new Date());
		// SOURCE is always written as 0. The time and word number are written into the SQL as
		// literals, while word and translation are bound.
		String sql = "INSERT INTO " + sTable + " (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER, SOURCE) VALUES (?,?,'" + sCreateTime + "'," + String.valueOf(iWordNumber) + ",0)";
		
		try {
			
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sWord, sTranslation });
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}

	// Remove item from bookmark
	public int removeItemFromBookmark(String sTable, String sWord, int iWordNumber)
	{
		int iResult = -1;
		
		// A row is removed only if both the word text and its number match; a row with the same
		// number but a different spelling stays.
		String sql = "delete from " + sTable + " WHERE WORD = ? and WORD_NUMBER =" + String.valueOf(iWordNumber);
		
		try {
			
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, new Object[] { sWord });
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// Remove all item from bookmark
	public int removeAllItemsFromBookmark(String sTable)
	{
		int iResult = -1;
		
		// Empties the table but keeps it and its Bookmarks entry, so the bookmark can still be
		// filled again.
		String sql = "delete from " + sTable;
		
		try {
			
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql);
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// Check if an item is in the bookmark
	public int ifItemInBookmark(String sTable, String sWord, int iWordNumber)
	{
		int iResult = -1;
		
		// COUNT always returns exactly one row, so the result is the number of matching rows (0
		// when absent). -1 appears only if the cursor itself came back null.
		String scommand = "select count(WORD) from " + sTable + " WHERE WORD = ? and WORD_NUMBER =" + String.valueOf(iWordNumber);
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, new String[] { String.valueOf(sWord) });

			if (c != null) {

				int iNumber = c.getCount();
				c.moveToFirst();

				if (iNumber > 0) {
					iResult = c.getInt(0);
				}
			
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// update an item in the bookmark
	public int updateBookmarkItem(String sTable, String sWord, String sTranslation, int iWordNumber)
	{
		int iResult = -1;
		
		boolean bAlreadyExist = false;
		
		// Existence is checked by WORD_NUMBER alone, unlike ifItemInBookmark, which also matches
		// the word text.
		String scommand = "select WORD from " + sTable + " WHERE WORD_NUMBER =" + String.valueOf(iWordNumber);
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iNumber = c.getCount();
				c.moveToFirst();

				if (iNumber > 0) {
					bAlreadyExist = true;
				}
			
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		String sCreateTime = (String) DateFormat.format("yyyy/MM/dd HH:mm:ss", new Date());

		// if already exist, update only the create time
		if (bAlreadyExist) {
			// Refreshing CREATE_TIME moves the item to the top of readBookmarkItems' newest-first
			// list without changing its stored translation.
			scommand = "update " + sTable + " set CREATE_TIME = '" + sCreateTime + "' WHERE WORD_NUMBER =" + String.valueOf(iWordNumber);
			
			try {
				
				// ---open the database---
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(scommand);
				iResult = 0;
			}
			finally
			{
				if (db != null) {
					// ---close the database---
					db.close();
				}
			}
			
		} else { // add this new item
			// The new row omits SOURCE, so it takes the default of 0 from the table definition
			// created in addBookmark.
			scommand = "INSERT INTO " + sTable + " (WORD, TRANSLATION, CREATE_TIME, WORD_NUMBER) VALUES (?,?,'" + sCreateTime + "'," + String.valueOf(iWordNumber) + ")";
			
			try {
				
				// ---open the database---
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				db.execSQL(scommand, new Object[] { sWord, sTranslation });
				iResult = 0;
			}
			finally
			{
				if (db != null) {
					// ---close the database---
					db.close();
				}
			}
		}
		
		return iResult;
	}
	
	// Get bookmark's items
	@SuppressLint("DefaultLocale")
	public int readBookmarkItems(String sTable, List<BookmarkItem> ArrayWord)
	{
		// Starts at 0 and counts rows, so the return equals the number of items added to
		// ArrayWord.
		int iResult = 0;
		
		ArrayWord.clear();
		
		// The left join keeps bookmark rows whose word number has no KnowWord row, and for those
		// SUBGROUP comes back NULL. WORD_NUMBER is qualified because both tables have it. Rows
		// come newest first by the CREATE_TIME string.
		String scommand = String.format("SELECT WORD,TRANSLATION,CREATE_TIME,KnowWord.SUBGROUP, %s.WORD_NUMBER FROM %s left join KnowWord on %s.WORD_NUMBER=KnowWord.WORD_NUMBER order by CREATE_TIME desc", sTable, sTable, sTable);
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					iResult++;
					
					String sWord = c.getString(0);
					String sTranslation = c.getString(1);
					String sCreateTime = c.getString(2);
					
					int iMemorizedStatus = 0;
					// A non-null SUBGROUP means the word has a KnowWord row and is reported as
					// memorized status 1; otherwise the status is 0.
					if (!c.isNull(3)) {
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
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// Get bookmark's words
	@SuppressLint("DefaultLocale")
	public int readBookmarkItems2(String sTable, List<LookupHistoryData> ArrayWord, int iDataType)
	{
		// Returns the number of rows copied into ArrayWord.
		int iResult = 0;
		
		ArrayWord.clear();
		
		// Uses the same newest-first order as readBookmarkItems but no KnowWord join, so no
		// memorize status is read.
		String scommand = String.format("SELECT WORD, TRANSLATION, WORD_NUMBER FROM %s order by CREATE_TIME desc", sTable);
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					iResult++;
					
					String sWord = c.getString(0);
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
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// Get bookmark words
	@SuppressLint("DefaultLocale")
	public int readBookmarkWords(String sTable, List<Integer> ArrayWord, List<Integer> ArrayMemorizedStatus, List<Integer> ArraySubGroup)
	{
		int iResult = 0;
		
		ArrayWord.clear();
		ArrayMemorizedStatus.clear();
		ArraySubGroup.clear();
		
		// No ORDER BY here. The three output lists are filled in step, so index i in each refers
		// to the same bookmark row.
		String scommand = String.format("SELECT %s.WORD_NUMBER, KnowWord.SUBGROUP FROM %s left join KnowWord on %s.WORD_NUMBER=KnowWord.WORD_NUMBER", sTable, sTable, sTable);
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					iResult++;
					
					int iWordNumber = c.getInt(0);
					
					int iMemorizedStatus = 0;
					int iSubGroup = 0;
					// Words without a KnowWord row get subgroup 0 and status 0. For example, a row
					// joined to SUBGROUP 3 adds status 1 and subgroup 3.
					if (!c.isNull(1)) {
						iSubGroup = c.getInt(1);
						iMemorizedStatus = 1;
					}
					
					ArrayWord.add(iWordNumber);
					ArrayMemorizedStatus.add(iMemorizedStatus);
					ArraySubGroup.add(iSubGroup);
					
					c.moveToNext();
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// Reminders
	public int getRemindersByID(String sID, List<ReminderData> ArrayReminder)
	{
		// Starts at -1 and goes up once per row, so the return is the row count minus one: -1 for
		// none, 0 for one reminder, 2 for three.
		int iResult = -1;
		
		ArrayReminder.clear();
		
		// Rows come back sorted by REMINDTIME as stored.
		String scommand = "SELECT CALENDAR_ID, REMINDTIME FROM Reminders where ID=? order by REMINDTIME";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, new String[] { String.valueOf(sID) });

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					iResult++;
					
					ReminderData reminderData = new ReminderData();
					
					String sCalendarID = c.getString(0);
					
					String sRemindTime = c.getString(1);
					
					reminderData.set_sCalendarID(sCalendarID);

					reminderData.set_sRemindTime(sRemindTime);

					ArrayReminder.add(reminderData);
					
					c.moveToNext();
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}

	// remove reminders
	@SuppressLint("DefaultLocale")
	public int removeReminders(String sID, String sCalendarID)
	{
		int iResult = -1;
		
		String scommand = "";
		Object[] bindArgs;
		// An empty sCalendarID widens the delete to every reminder with this ID. A null
		// sCalendarID throws on length() before the database is opened.
		if (sCalendarID.length() > 0) {
			scommand = "DELETE FROM Reminders WHERE ID=? AND Calendar_ID =?";
			bindArgs = new Object[] { sID, sCalendarID };
		} else {
			scommand = "DELETE FROM Reminders WHERE ID=?";
			bindArgs = new Object[] { sID };
		}
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(scommand, bindArgs);
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// remove reminder setting
	public int removeReminderSetting(String sID)
	{
		int iResult = -1;
		
		// Deletes only the setting row; reminders with the same ID stay until removeReminders is
		// called for it.
		String scommand = "DELETE FROM ReminderSetting WHERE ID=?";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(scommand, new Object[] { sID });
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// Get reminder settings
	public int getReminderSettings(List<ReminderSettingData> ArrayReminderSetting)
	{
		int iResult = -1;
		
		ArrayReminderSetting.clear();
		
		// Settings are listed with the highest ID first.
		String scommand = "SELECT ID, INTERVALTYPE, HOUR, MINUTE FROM ReminderSetting order by ID desc";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					// Same count-minus-one return as getRemindersByID: -1 when the table is empty.
					iResult++;
					
					ReminderSettingData reminderSetting = new ReminderSettingData();
					
					String sID = c.getString(0);
					int iIntervalType = c.getInt(1);
					int iHour = c.getInt(2);
					int iMinute = c.getInt(3);

					reminderSetting.set_sID(sID);
					reminderSetting.set_iIntervalType(iIntervalType);
					reminderSetting.set_iHour(iHour);
					reminderSetting.set_iMinute(iMinute);

					ArrayReminderSetting.add(reminderSetting);
					c.moveToNext();
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// insert reminder settings
	@SuppressLint("DefaultLocale")
	public int InsertReminderSetting(String sID, int iIntervalType, int iHour, int iMinute)
	{
		int iResult = -1;
		
		// The three integers go into the SQL as literals through %d, and only the ID is bound.
		String scommand = String.format("INSERT INTO ReminderSetting (ID, INTERVALTYPE, HOUR, MINUTE) VALUES (?,%d,%d,%d)", iIntervalType, iHour, iMinute);
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(scommand, new Object[] { sID });
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// insert reminders
	@SuppressLint("DefaultLocale")
	public int InsertReminder(String sID, String sRemindTime, String sCalendarID)
	{
		int iResult = -1;
		
		String scommand = "INSERT INTO Reminders (ID, CALENDAR_ID, REMINDTIME) VALUES (?,?,?)";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			// Bind order follows the column list ID, CALENDAR_ID, REMINDTIME, which is not the
			// order of the method's parameters.
			db.execSQL(scommand, new Object[] { sID, sCalendarID, sRemindTime });
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// read statistic data
	public int getCountOfUnmemorizedWordAndFinishedSubGroup(CourseStatisticsData statisticsData){
		// Stays -1 only if both cursors are null, because each COUNT query always yields one row
		// and sets it to 0.
		int iResult = -1;
		
		String scommand = "";
		
		Cursor c;
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			// Each DontKnowWord row counts as one unmemorized word.
			scommand = "SELECT COUNT(WORD_NUMBER) FROM DontKnowWord";
			c = db.rawQuery(scommand, null);
			if (c != null) {
				c.moveToFirst();
				int iCount = c.getCount();
				if (iCount > 0) {
					iResult = 0;
					int iValue = c.getInt(0);
					
					statisticsData.set_iUnMemorizedWordCount(iValue);
				}
				c.close();
			}
			
			// A subgroup counts as finished when its SubGroupMemorizeStatus row has DONTKNOW 0,
			// the value setSubGroupMemorizeStatus and resetAllMemorizedWords write there.
			scommand = "SELECT COUNT(SUBGROUP) FROM SubGroupMemorizeStatus where DONTKNOW = 0";
			c = db.rawQuery(scommand, null);
			if (c != null) {
				c.moveToFirst();
				int iCount = c.getCount();
				if (iCount > 0) {
					iResult = 0;
					int iValue = c.getInt(0);
					
					statisticsData.set_iFinishedSubGroupCount(iValue);
				}
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// Get word index of last word in a subgroup
	public int getLastWordIndexInSubgroup(int iSubGroup, WordDataPositionInSubgroup wordDataPositionInSubgroup)
	{
		int iWordIndex = -1;
		int iContentType = 0;
		
		String scommand = "";
		
		boolean bContentTypeColumnExist = false;
		
		try {
			
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			scommand = "PRAGMA table_info(LastWordIndexInSubgroup)";
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {
				int iColumnCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iColumnCount; index++) {
					String sColumnName = c.getString(1);
					
					// Compared in lower case because SQLite column names are case-insensitive.
					if (sColumnName.toLowerCase().equals("content_type")) {
						bContentTypeColumnExist = true;
						break;
					}
					
					c.moveToNext();
				}
				
				c.close();
			}

			// The column list is chosen from the probe, because naming a column the table lacks
			// would make the query throw.
			if (bContentTypeColumnExist) {
				scommand = "select WORD_INDEX, CONTENT_TYPE from LastWordIndexInSubgroup where SUBGROUP =" + String.valueOf(iSubGroup);
			} else {
				scommand = "select WORD_INDEX from LastWordIndexInSubgroup where SUBGROUP =" + String.valueOf(iSubGroup);
			}

			c = db.rawQuery(scommand, null);
			if (c != null) {
				int iNumber = c.getCount();
				c.moveToFirst();

				// When the subgroup has no row, -1 is returned and wordDataPositionInSubgroup
				// keeps its previous values. Without a CONTENT_TYPE column, the content type is
				// stored as 0.
				if (iNumber > 0) {
					iWordIndex = c.getInt(0);
					
					if (bContentTypeColumnExist) {
						iContentType = c.getInt(1);
					}
					
					wordDataPositionInSubgroup.set_iWordIndex(iWordIndex);
					wordDataPositionInSubgroup.set_iContentType(iContentType);
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		// The return is the stored word index itself, not a status code.
		return iWordIndex;
	}

	@SuppressLint("DefaultLocale")
	// set word index of last word in a subgroup
	public int setLastWordIndexInSubgroup(int iSubGroup, int iWordIndex, int iContentType)
	{
		// Returns 0 once the insert or update has run; any SQL error throws.
		int iResult = -1;
		
		boolean bNewRecord = true;
		
		String scommand = "";
		
		boolean bContentTypeColumnExist = false;
		
		try {
			
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

			// Same column probe as getLastWordIndexInSubgroup. If the table has no CONTENT_TYPE
			// column, iContentType is not stored.
			scommand = "PRAGMA table_info(LastWordIndexInSubgroup)";
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {
				int iColumnCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iColumnCount; index++) {
					String sColumnName = c.getString(1);
					
					if (sColumnName.toLowerCase().equals("content_type")) {
						bContentTypeColumnExist = true;
						break;
					}
					
					c.moveToNext();
				}
				
				c.close();
			}

			// Looking for an existing row keeps one row per subgroup: the row is updated if
			// present and inserted otherwise.
			scommand = String.format("select WORD_INDEX from LastWordIndexInSubgroup where SUBGROUP = %d", iSubGroup);

			c = db.rawQuery(scommand, null);
			if (c != null) {
				int iNumber = c.getCount();
				c.moveToFirst();

				if (iNumber > 0) {
					bNewRecord = false;
				}
				
				c.close();
			}

			if (bNewRecord) {
				if (bContentTypeColumnExist) {
					scommand = String.format("INSERT INTO LastWordIndexInSubgroup (SUBGROUP, WORD_INDEX, CONTENT_TYPE) VALUES (%d, %d, %d)", iSubGroup, iWordIndex, iContentType);
				} else {
					scommand = String.format("INSERT INTO LastWordIndexInSubgroup (SUBGROUP, WORD_INDEX) VALUES (%d, %d)", iSubGroup, iWordIndex);
				}
			} else {
				if (bContentTypeColumnExist) {
					scommand = String.format("UPDATE LastWordIndexInSubgroup SET WORD_INDEX= %d, CONTENT_TYPE=%d WHERE SUBGROUP = %d", iWordIndex, iContentType, iSubGroup);
				} else {
					scommand = String.format("UPDATE LastWordIndexInSubgroup SET WORD_INDEX= %d WHERE SUBGROUP = %d", iWordIndex, iSubGroup);
				}
			}
			
			// The probe, the existence check and the write share one read-write connection, unlike
			// methods that reopen the database between steps.
			db.execSQL(scommand);
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}

	
	// Read word update records (queried from the ReminderSetting table)
	public int readWordUpdateData(List<WordUpdateData> ArrayWordUpdateData)
	{
		int iResult = -1;
		
		ArrayWordUpdateData.clear();
		
		// Runs the same query as getReminderSettings.
		String scommand = "SELECT ID, INTERVALTYPE, HOUR, MINUTE FROM ReminderSetting order by ID desc";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					// Same count-minus-one return as getReminderSettings.
					iResult++;
					
					WordUpdateData updateData = new WordUpdateData();
					
					// Columns are taken by position: ID becomes the subgroup, INTERVALTYPE the
					// word number and HOUR the update mode.
					int iSubGroup = c.getInt(0);
					int iWordNumber = c.getInt(1);
					int iUpdateMode = c.getInt(2);

					updateData.set_iSubGroup(iSubGroup);
					updateData.set_iWordNumber(iWordNumber);
					updateData.set_iUpdateMode(iUpdateMode);

					ArrayWordUpdateData.add(updateData);
					c.moveToNext();
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// remove a word from the memorize status table
	public int removeWordFromMemorizeStatusTable(int iWordNumber) 
	{
		int iResult = -1;
		
		String scommand = "";
		
		try {
			
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			
			// Remove from DontKnowWord table
			scommand = "delete from DontKnowWord WHERE WORD_NUMBER=" + String.valueOf(iWordNumber);
			// Deleting from both tables leaves the word with no memorize status. The two deletes
			// are not in a transaction, so each commits on its own, and SubGroupMemorizeStatus
			// counts are left as they were.
			db.execSQL(scommand);
			
			// Remove from KnowWord table
			scommand = "delete from KnowWord WHERE WORD_NUMBER=" + String.valueOf(iWordNumber);
			db.execSQL(scommand);
			
			iResult = 0;
		} finally {
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// update memorize status of user dictionary words
	public int updateKnowStatusOfUserWord(String sWordNumbers, int iKnowStatus)
	{
		// Always returns 0; failures show up only as exceptions.
		int iResult = 0;
		
		String sKnowStatus = String.valueOf(iKnowStatus);
		
		// sWordNumbers is a semicolon-separated list of UserWordData rowids. For example, "4;9"
		// runs two updates, for rowids 4 and 9. Each piece is written into the SQL as it is.
		String[] listItem = sWordNumbers.split(";");
		if (listItem.length > 0) {

			try {
				
				// ---open the database---
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

				for (int index = 0; index < listItem.length; index++) {
					String sWordNumber = listItem[index];

					String scommand = "update UserWordData set Memorized=" + sKnowStatus + " where rowid=" + sWordNumber;
					db.execSQL(scommand);
				}
			} finally {
				if (db != null) {
					// ---close the database---
					db.close();
				}
			}
		}
		
		return iResult;
	}
	
	// read the memorize status of a subgroup
	public void getSubGroupMemorizeStatus(int iSubGroup, SubGroupData subGroupData){
		String scommand = "";
		
		Cursor c;
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			// Counts come straight from KnowWord and DontKnowWord rather than from the stored
			// SubGroupMemorizeStatus row. Each COUNT query always returns a row, so both setters
			// run whenever the cursors are non-null.
			scommand = "select COUNT(WORD_NUMBER) from KnowWord where SUBGROUP =" + String.valueOf(iSubGroup);
			c = db.rawQuery(scommand, null);
			if (c != null) {
				c.moveToFirst();
				int iCount = c.getCount();
				if (iCount > 0) {
					int iValue = c.getInt(0);

					subGroupData.set_iKnowCount(iValue);
				}
				c.close();
			}
			
			scommand = "select COUNT(WORD_NUMBER) from DontKnowWord where SUBGROUP =" + String.valueOf(iSubGroup);
			c = db.rawQuery(scommand, null);
			if (c != null) {
				c.moveToFirst();
				int iCount = c.getCount();
				if (iCount > 0) {
					int iValue = c.getInt(0);

					subGroupData.set_iDontKnowCount(iValue);
				}
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
	}
	
	// Set the memorize status to a subgroup
	@SuppressLint("DefaultLocale")
	public int setSubGroupMemorizeStatus(int iSubGroup, int iKnowCount, int iDontKnowCount){
		int iResult = -1;
		
		boolean bNewRecord = true;
		
		// Checks for an existing row so that each subgroup has one row: it is inserted the first
		// time and updated after that.
		String scommand = String.format("select SUBGROUP from SubGroupMemorizeStatus where SUBGROUP = %d", iSubGroup);
		
		try {
			
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			
			Cursor c = db.rawQuery(scommand, null);
			if (c != null) {
				int iNumber = c.getCount();
				c.moveToFirst();

				if (iNumber > 0) {
					bNewRecord = false;
				}
				
				c.close();
			}
			
			if (bNewRecord) {
				scommand = String.format("INSERT INTO SubGroupMemorizeStatus (SUBGROUP, KNOW, DONTKNOW) VALUES (%d, %d, %d)", iSubGroup, iKnowCount, iDontKnowCount);
			} else {
				scommand = String.format("UPDATE SubGroupMemorizeStatus SET KNOW= %d, DONTKNOW = %d WHERE SUBGROUP = %d", iKnowCount, iDontKnowCount, iSubGroup);
			}
			
			db.execSQL(scommand);
			
			iResult = 0;
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}

	// Search user dictionary
	@SuppressLint("DefaultLocale")
	public int SearchUserDictPrefix(String sPrefix, int iMaxSearchCOunt, List<WordData> WordList)
	{
		// Returns 0 whether or not anything matched; the number of matches is WordList's size.
		int iLookupWordResult = 0;
		
		WordList.clear();

		String scommand = "";
		String[] selectionArgs = null;
		// An empty prefix lists the first iMaxSearchCOunt words alphabetically. Otherwise LIKE
		// with a trailing % matches words starting with the prefix, case-insensitively for ASCII
		// letters under SQLite's default LIKE, and any % or _ inside the prefix also acts as a
		// wildcard.
		if (sPrefix.length() > 0) {
			scommand = String.format("select word, translation, memorized from UserWordData where word like ? order by word limit %d", iMaxSearchCOunt);
			selectionArgs = new String[] { sPrefix + "%" };
		} else {
			scommand = String.format("select word, translation, memorized from UserWordData order by word limit %d", iMaxSearchCOunt);
		}
		
		Cursor c;
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

			c = db.rawQuery(scommand, selectionArgs);
			if (c != null) {
				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					WordData WordData = new WordData();
			
					String sWord = c.getString(0);
					String sTranslation = c.getString(1);
					int iKnowStatus = c.getInt(2);

					WordData.set_sWord(sWord);
					WordData.set_sTranslation(sTranslation);
					WordData.set_iKnowStatus(iKnowStatus);
			
					WordList.add(WordData);
					
					iLookupWordResult = 0;
					
					c.moveToNext();
				}
			
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iLookupWordResult;
	}
	
	// add word to user dictionary
	public int addUserWordData(String sWord, String sTranslation, String sExample, String sExampleTrans, String sPOSList)
	{
		// Always 0 when no exception is thrown.
		int iResult = 0;
		
		String scommand = "INSERT INTO UserWordData (WORD, TRANSLATION, EXAMPLE, EXAMPLE_TRANSLATION, POSList) VALUES (?,?,?,?,?)";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			
			// Inserts without checking for an existing WORD, while updateUserWordData,
			// readUserWordData and deleteUserWordData all find rows by WORD.
			db.execSQL(scommand, new Object[] { sWord, sTranslation, sExample, sExampleTrans, sPOSList });
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// update user dictionary
	public int updateUserWordData(String sWord, String sTranslation, String sExample, String sExampleTrans, String sPOSList)
	{
		int iResult = 0;
		
		// Matches by WORD and leaves MEMORIZED untouched. A word that is not present updates
		// nothing and still returns 0.
		String scommand = "UPDATE UserWordData SET TRANSLATION=?,EXAMPLE=?,EXAMPLE_TRANSLATION=?,POSList=? WHERE WORD=?"; 
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			
			db.execSQL(scommand, new Object[] { sTranslation, sExample, sExampleTrans, sPOSList, sWord });
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// read a word's data from user dictionary
	public int readUserWordData(String sWord, WordData wordData)
	{
		int iResult = -1;
		
		String scommand = "SELECT WORD, TRANSLATION, EXAMPLE, EXAMPLE_TRANSLATION, POSList, MEMORIZED FROM UserWordData where WORD=?";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			// If several rows share the WORD, only the first one returned is read.
			Cursor c = db.rawQuery(scommand, new String[] { sWord });

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				if (iCount > 0) {
					iResult = 0;

					String sWord2 = c.getString(0);
					String sTranslation = c.getString(1);
					String sExamplelist = c.getString(2);
					String sExampleTranslationlist = c.getString(3);
					String sPOSList = c.getString(4);
					int iMemorized = c.getInt(5);

					wordData.set_sWord(sWord2);
					wordData.set_sTranslation(sTranslation);
					wordData.set_sExample(sExamplelist);
					wordData.set_sExampleTranslation(sExampleTranslationlist);
					wordData.set_sPOSList(sPOSList);
					wordData.set_iKnowStatus(iMemorized);
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// Get words in user dictionary
	public int readUserDictWords(List<Integer> ArrayWord, List<Integer> ArrayMemorizedStatus)
	{
		int iResult = 0;
		
		ArrayWord.clear();
		ArrayMemorizedStatus.clear();
		
		// rowid serves as the user word's number, the same value that updateKnowStatusOfUserWord
		// and readUserWordsByWordNumbers take.
		String scommand = "SELECT rowid, MEMORIZED FROM UserWordData";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					// Returns the number of rows copied; the two lists stay aligned by index.
					iResult++;
					
					int iWordNumber = c.getInt(0);
					int iMemorizedStatus = c.getInt(1);
					
					ArrayWord.add(iWordNumber);
					ArrayMemorizedStatus.add(iMemorizedStatus);
					
					c.moveToNext();
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// Get user words's data by word numbers
	public int readUserWordsByWordNumbers(String sWordNumbers, List<WordData> ArrayWord)
	{
		// Always returns 0; the result is what ends up in ArrayWord.
		int iResult = 0;

		ArrayWord.clear();
		
		String scommand = "SELECT WORD, TRANSLATION, POSList FROM UserWordData where rowid = ?";
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			// The input is split with OtekStringSplit on ";" into entries, and each entry on "^^"
			// into a rowid and an optional word index. For example, "12^^3;15" asks for rowid 12
			// with index 3 and rowid 15 with index -1. Empty entries are skipped, and rowids with
			// no row add nothing.
			String[] listItem = OtekLib.OtekStringSplit(sWordNumbers, ";");
			for (int index = 0; index < listItem.length; index++) {
				String ss = listItem[index];
				
				if (ss.length() > 0) {
					int iWordIndex = -1;
					String[] listSubItem = OtekLib.OtekStringSplit(ss, "^^");
					if (listSubItem.length > 1) {
						iWordIndex = Integer.parseInt(listSubItem[1]);
					}
					
					String sWordNumber = listSubItem[0];
					// Integer.parseInt throws NumberFormatException for a non-numeric entry, which
					// leaves through the finally like an SQL error.
					int iWordNumber = Integer.parseInt(sWordNumber);

					Cursor c = db.rawQuery(scommand, new String[] { sWordNumber });

					if (c != null) {
						int iCount = c.getCount();
						if (iCount > 0) {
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
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// get statistic data in user dictionary
	public int getCountOfUnmemorizedWordInUserDict(CourseStatisticsData statisticsData){
		// Stays -1 only if both cursors are null, since each COUNT query returns one row.
		int iResult = -1;
		
		String scommand = "";
		
		Cursor c;
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			// COUNT(WORD) skips rows whose WORD is NULL.
			scommand = "SELECT COUNT(WORD) FROM UserWordData";
			c = db.rawQuery(scommand, null);
			if (c != null) {
				c.moveToFirst();
				int iCount = c.getCount();
				if (iCount > 0) {
					iResult = 0;
					int iValue = c.getInt(0);
					
					statisticsData.set_iTotalWord(iValue);
				}
				c.close();
			}
			
			// MEMORIZED 0 marks a word as not yet memorized; updateKnowStatusOfUserWord writes
			// this column by rowid.
			scommand = "SELECT COUNT(WORD) FROM UserWordData where MEMORIZED = 0";
			c = db.rawQuery(scommand, null);
			if (c != null) {
				c.moveToFirst();
				int iCount = c.getCount();
				if (iCount > 0) {
					iResult = 0;
					int iValue = c.getInt(0);
					
					statisticsData.set_iUnMemorizedWordCount(iValue);
				}
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	// Delete a word from user dictionary
	public int deleteUserWordData(String sWord)
	{
		int iResult = -1;
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);

			// SQLiteDatabase.delete returns the number of rows removed, so -1 here means no row
			// had that WORD.
			int iDeleteCount = db.delete("UserWordData", "WORD = ?", new String[] { sWord });
			if (iDeleteCount > 0) {
				iResult = 0;
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}

	// ==== practice and word memorize tables
	
	@SuppressLint("DefaultLocale")
	public int readPracticesFromMemorizeTable(int iSubGroup, int iKnowStatus, List<String> ArrayPracticeNumber)
	{
		int iResult = 0;
		
		ArrayPracticeNumber.clear();
		
		String scommand = "";
		// Any nonzero iKnowStatus reads KnowPractice and zero reads DontKnowPractice. An iSubGroup
		// of 0 or below reads all subgroups.
		if (iKnowStatus != 0) {
			if (iSubGroup > 0) {
				scommand = String.format("SELECT PRACTICE_NUMBER, SUBGROUP FROM KnowPractice where SUBGROUP = %d order by PRACTICE_NUMBER", iSubGroup);
			} else {
				scommand = "SELECT PRACTICE_NUMBER, SUBGROUP FROM KnowPractice order by PRACTICE_NUMBER";
			}
		} else {
			if (iSubGroup > 0) {
				scommand = String.format("SELECT PRACTICE_NUMBER, SUBGROUP FROM DontKnowPractice where SUBGROUP = %d order by PRACTICE_NUMBER", iSubGroup);
			} else {
				scommand = "SELECT PRACTICE_NUMBER, SUBGROUP FROM DontKnowPractice order by PRACTICE_NUMBER";
			}
		}
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					iResult++;
					
					int iPracticeNumber = c.getInt(0);
					int iRealMainCategory = c.getInt(1);
					
					// Each entry has the form "practice^subgroup", for example "57^3", which
					// updateMemorizeStatusOfPractice splits back on "^".
					String ss = String.format("%d^%d", iPracticeNumber, iRealMainCategory);
					ArrayPracticeNumber.add(ss);
					
					c.moveToNext();
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	@SuppressLint("DefaultLocale")
	public int updateMemorizeStatusOfPractice(int iSubGroup, String sWordNumbers, int iMemorizeStatus)
	{
		int iResult = -1;
	
		// Empty input returns 0 without opening the database. Otherwise the result starts at -1
		// and goes up once per entry, so two entries return 1.
		if (sWordNumbers.length() <= 0) {
			iResult = 0;
		} else {
			String[] listItem = sWordNumbers.split(";");
			if (listItem.length > 0) {
				try {
					// ---open the database---
					db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
					
					// All deletes and inserts run in one transaction, so the change for the whole
					// list commits together.
					db.beginTransaction();
					
					for (int index = 0; index < listItem.length; index ++) {
						String sWordNumber = listItem[index];
						
						String[] listSubItem = OtekLib.OtekStringSplit(sWordNumber, "^");
						
						int iWordNumber = Integer.parseInt(listSubItem[0]);
						int iRealSubGroup = 0;
						// An entry without "^" falls back to the iSubGroup argument; for example,
						// "57" with iSubGroup 3 stores subgroup 3.
						if (listSubItem.length > 1) {
							iRealSubGroup = Integer.parseInt(listSubItem[1]);
						} else {
							iRealSubGroup = iSubGroup;
						}
						
						String scommand = "";
						
						// Status 1 moves the practice into KnowPractice and any other value into
						// DontKnowPractice. Deleting it from the opposite table first removes it
						// from the status it had before.
						if (iMemorizeStatus == 1) {
							
							scommand = String.format("delete from DontKnowPractice WHERE PRACTICE_NUMBER=%d", iWordNumber);
							db.execSQL(scommand);
							
							scommand = String.format("INSERT INTO KnowPractice (SUBGROUP, PRACTICE_NUMBER) VALUES (%d,%d)", iRealSubGroup, iWordNumber);
							db.execSQL(scommand);
						}
						else {
							scommand = String.format("delete from KnowPractice WHERE PRACTICE_NUMBER=%d", iWordNumber);
							db.execSQL(scommand);
							
							scommand = String.format("INSERT INTO DontKnowPractice (SUBGROUP, PRACTICE_NUMBER) VALUES (%d,%d)", iRealSubGroup, iWordNumber);
							db.execSQL(scommand);
						}
						
						iResult++;
					}
					
					db.setTransactionSuccessful();
					db.endTransaction();
				} finally {
					if (db != null) {
						// ---close the database---
						db.close();
					}
				}
			}
		}
		
		return iResult;
	}
	
	@SuppressLint("DefaultLocale")
	public int getTotalPracticeNumber(int iSelectedWordType, int iSubGroup)
	{
		int iResult = -1;
		
		String sTableName = "";
		// Word type 2 counts KnowPractice and every other value counts DontKnowPractice. The
		// return is the count itself, or -1 if the cursor was null.
		if (iSelectedWordType == 2) {
			sTableName = "KnowPractice";
		} else {
			sTableName = "DontKnowPractice";
		}
		
		String scommand = "";
		if (iSubGroup > 0) {
			scommand = String.format("SELECT COUNT(PRACTICE_NUMBER) FROM %s where SUBGROUP = %d", sTableName, iSubGroup);
		} else {
			scommand = String.format("SELECT COUNT(PRACTICE_NUMBER) FROM %s", sTableName);
		}
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				c.moveToFirst();
				
				if (c.getCount() > 0) {
					iResult = c.getInt(0);
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	@SuppressLint("DefaultLocale")
	public int readPracticesAtOffset(int iSelectedWordType, int iWordCount, int iOffset, List<Integer> ArrayWord)
	{
		int iResult = -1;
		
		// A zero count returns -1 at once, without opening the database or touching ArrayWord.
		if (iWordCount == 0) {
			return iResult;
		}
		
		String sTableName = "";
		// Type 1 reads the Practices table, type 2 KnowPractice, and any other value
		// DontKnowPractice.
		if (iSelectedWordType == 1) {
			sTableName = "Practices";
		} else if (iSelectedWordType == 2) {
			sTableName = "KnowPractice";
		} else {
			sTableName = "DontKnowPractice";
		}
		
		String scommand = "";
		// There is no ORDER BY, so pages follow the order in which SQLite returns the rows.
		if (iOffset > 0) {
			scommand = String.format("SELECT PRACTICE_NUMBER FROM %s limit %d offset %d", sTableName, iWordCount, iOffset);
		} else {
			scommand = String.format("SELECT PRACTICE_NUMBER FROM %s limit %d", sTableName, iWordCount);
		}
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					
					int iWordNumber = c.getInt(0);
					ArrayWord.add(iWordNumber);
					
					c.moveToNext();
					
					// The return is the last practice number read, or -1 for an empty page.
					// ArrayWord is appended to and not cleared, so successive pages accumulate.
					iResult = iWordNumber;
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	@SuppressLint("DefaultLocale")
	public int filterPracticesWithMemorizeStatus(List<Integer> arrayWordNumber, int iKnowStatus, List<MemorizeWordData> ArrayFilteredWord)
	{
		// Always returns 0; the filtered words are what ends up in ArrayFilteredWord.
		int iResult = 0;
		
		ArrayFilteredWord.clear();
		
		String scommand = null;
		Cursor c;
		if (iKnowStatus != 0) {  // get know words
			scommand = "SELECT SUBGROUP, PRACTICE_NUMBER FROM KnowPractice where PRACTICE_NUMBER = ?";
		} else { // get don't know words
			scommand = "SELECT SUBGROUP, PRACTICE_NUMBER FROM DontKnowPractice where PRACTICE_NUMBER = ?";
		}
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			// One query per input number keeps the input order in ArrayFilteredWord and drops
			// numbers that are not in the chosen table.
			for (int index = 0; index < arrayWordNumber.size(); index ++) {
				int iWordNumber = arrayWordNumber.get(index);
				
				c = db.rawQuery(scommand, new String[] { String.format("%d", iWordNumber) });
				if (c != null) {
					int iCount = c.getCount();
					if (iCount > 0) {
						c.moveToFirst();
						
						MemorizeWordData memorizeData = new MemorizeWordData();
						
						int iSubGroup = c.getInt(0);
						
						memorizeData.set_iSubGroup(iSubGroup);
						memorizeData.set_iWordNumber(iWordNumber);
						
						ArrayFilteredWord.add(memorizeData);
					}
					
					c.close();
				}
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	@SuppressLint("DefaultLocale")
	public int addWordsToMemorizeTable(int iSubGroup, List<WordData> ArrayWord)
	{
		int iResult = 0;
		
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
			
			// All inserts run in one transaction, so they commit together.
			db.beginTransaction();
			
			for (int index = 0; index < ArrayWord.size(); index ++) {
				WordData _wordData = ArrayWord.get(index);

				// Each row starts with KNOW 0. Subgroup and number are written into the SQL as
				// literals, and the word is bound.
				String scommand = String.format("INSERT INTO MemorizeWord (SUBGROUP, WORD_NUMBER, WORD, KNOW) VALUES (%d,%d,?,0)", _wordData.get_iSubGroup(), _wordData.get_iWordNumber());
				db.execSQL(scommand, new Object[] { _wordData.get_sWord() });
				
				// On success the return equals ArrayWord.size().
				iResult ++;
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		return iResult;
	}
	
	@SuppressLint("DefaultLocale")
	public void resetAllMemorizedWords()
	{
		// Moves every known word back to not-known in four steps, each with its own connection. It
		// reads KnowWord, deletes it, inserts the saved pairs into DontKnowWord, then adds each
		// subgroup's KNOW count to DONTKNOW.
		List<String> arrayRecord = new ArrayList<String>();
		
		String scommand = "SELECT SUBGROUP, WORD_NUMBER from KnowWord";
		try {
			// ---open the database---
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);

			if (c != null) {

				int iCount = c.getCount();
				c.moveToFirst();

				for (int index = 0; index < iCount; index++) {
					
					int iSubGroup = c.getInt(0);
					int iWordNumber = c.getInt(1);
					
					// Stored as "subgroup,number" so the string can be placed directly into the
					// VALUES list later.
					arrayRecord.add(String.valueOf(iSubGroup) + "," + String.valueOf(iWordNumber));
					
					c.moveToNext();
				}
				
				c.close();
			}
		}
		finally
		{
			if (db != null) {
				// ---close the database---
				db.close();
			}
		}
		
		// With no known words nothing else runs, so SubGroupMemorizeStatus is left unchanged as
		// well.
		if (arrayRecord.size() > 0) {
			
			// Remove all know words
			try {
				
				// ---open the database---
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				// The WORD_NUMBER <> -1 condition keeps any row numbered -1 and deletes all
				// others.
				String scommand1 = "delete from KnowWord WHERE WORD_NUMBER <> -1";
				db.execSQL(scommand1);
			}
			finally
			{
				if (db != null) {
					// ---close the database---
					db.close();
				}
			}
			
			// update memorized status
			try {
				
				// ---open the database---
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
				
				db.beginTransaction();
				
				for (int index = 0; index < arrayRecord.size(); index ++) {
					
					// For example, the saved string "3,57" becomes VALUES (3,57).
					String scommand2 = String.format("INSERT INTO DontKnowWord (SUBGROUP, WORD_NUMBER) VALUES (%s)", arrayRecord.get(index));
					db.execSQL(scommand2);
				}
				
				db.setTransactionSuccessful();
				db.endTransaction();
			} finally {
				if (db != null) {
					// ---close the database---
					db.close();
				}
			}
			
			arrayRecord.clear();
			
			// Only subgroups with KNOW above 0 need their counts changed.
			scommand = "SELECT SUBGROUP, KNOW, DONTKNOW from SubGroupMemorizeStatus where KNOW > 0";
			try {
				// ---open the database---
				db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery(scommand, null);

				if (c != null) {

					int iCount = c.getCount();
					c.moveToFirst();

					for (int index = 0; index < iCount; index++) {
						
						int iSubGroup = c.getInt(0);
						int iKnowCount = c.getInt(1);
						int iDontKnowCount = c.getInt(2);
						
						arrayRecord.add(String.valueOf(iSubGroup) + ";" + String.valueOf(iKnowCount) + ";" + String.valueOf(iDontKnowCount));
						
						c.moveToNext();
					}
					
					c.close();
				}
			}
			finally
			{
				if (db != null) {
					// ---close the database---
					db.close();
				}
			}

			if (arrayRecord.size() > 0) {
				
				// update SubGroupMemorizeStatus data
				try {
					
					// ---open the database---
					db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
					
					db.beginTransaction();
					
					for (int index = 0; index < arrayRecord.size(); index ++) {
						
						String[] listItem = arrayRecord.get(index).split(";");
						
						int iSubGroup = Integer.parseInt(listItem[0]);
						int iKnowCount = Integer.parseInt(listItem[1]);
						int iDontKnowCount = Integer.parseInt(listItem[2]);
						
						// For example, KNOW 5 and DONTKNOW 2 become KNOW 0 and DONTKNOW 7,
						// matching the five words just moved.
						scommand = String.format("UPDATE SubGroupMemorizeStatus SET KNOW= 0, DONTKNOW = %d WHERE SUBGROUP = %d", iKnowCount+iDontKnowCount, iSubGroup);
						db.execSQL(scommand);
					}
					
					db.setTransactionSuccessful();
					db.endTransaction();
				} finally {
					if (db != null) {
						// ---close the database---
						db.close();
					}
				}
			}
		}
	}
}
