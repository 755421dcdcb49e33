/*
 * Reads practice data from a SQLite file in the expansion-download save directory, at
 * Helpers.getSaveFilePath plus MyEngine.m_sWordDBPath. Each method opens the database read-only,
 * runs its query or queries, adds results to a list supplied by the caller, and closes the
 * database in a finally block. The db field is shared by all three methods and is reassigned on
 * every call. One method lists practice numbers by subgroup, one loads full rows for a delimited
 * list of numbers, and one pages numbers out of one of three tables.
 */
package com.selvilia.xyword2000library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.vending.expansion.downloader.Helpers;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.xyword2000library.data.PracticeData;

import java.util.List;

public class IdiomDataAccess {
	Context mycontext;
	SQLiteDatabase db;	
	String db_path;

	public IdiomDataAccess(Context context) {
		mycontext = context;

		db_path = Helpers.getSaveFilePath(context)
				+ "/" + MyEngine.m_sWordDBPath;
	}

	
	@SuppressLint("DefaultLocale")
	public int readPracticesBySubGroup(int iSubGroup, List<PracticeData> ArrayPractice) {
		
		// The list is cleared first, so afterwards it holds only this query's rows, and the return
		// value equals the number of rows added.
		ArrayPractice.clear();
		
		String scommand;
		int ii = 0;
		
		// A subgroup of 0 or less selects every practice. A subgroup of 3, for example, adds
		// "where SUBGROUP=3".
		if (iSubGroup > 0)
			scommand = String.format("SELECT PRACTICE_NUMBER FROM PRACTICES where SUBGROUP=%d", iSubGroup);
		else
			scommand = String.format("SELECT PRACTICE_NUMBER FROM PRACTICES");
		
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);
			// On an empty result getCount is 0, so the loop body never runs.
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
	
				ii++;
				
				PracticeData practiceData = new PracticeData();
				int iPracticeNumber = c.getInt(0);
				practiceData.iPracticeNumber = iPracticeNumber;
				
				ArrayPractice.add(practiceData);
				c.moveToNext();
			}
	
			c.close();
		
		} finally {
			if(db != null){
	            db.close();
			}
		}
		
		return ii;
	}


	/**
	 * Entries are separated by ";" and each may be written as "number^^extra". For example,
	 * "12^^1;7" looks up 12 and then 7. Empty entries are skipped, numbers with no matching row
	 * add nothing, and a non-numeric number throws NumberFormatException after the database is
	 * closed.
	 */
	public int readPracticesByPracticeNumbers(String sPracticeNumbers, List<PracticeData> ArrayPractice) {
		
		ArrayPractice.clear();
		
		String scommand;
		int ii = 0;
		
		scommand = "SELECT QUESTION, OPTIONS, ANSWER, SUBGROUP, ANSWER_WORD_NUMBER FROM Practices where PRACTICE_NUMBER = ?";
		
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			
			String[] listItem = OtekLib.OtekStringSplit(sPracticeNumbers, ";");
			
			for (int i = 0; i < listItem.length; i++) {
				
				String ss = listItem[i];
				if (ss.length() <= 0)
					continue;

				String[] listSubItem = OtekLib.OtekStringSplit(ss, "^^");

				// The optional second field is parsed but not used
				if (listSubItem.length > 1) {
					Integer.parseInt(listSubItem[1]);
				}

				String sWordNumber = listSubItem[0];
				int iWordNumber = Integer.parseInt(sWordNumber);
				
				// The number is bound as a query parameter in its original string form, while the
				// parsed value is what is stored as iPracticeNumber.
				Cursor c = db.rawQuery(scommand, new String[]{sWordNumber});
				if (c.getCount() > 0) {
					c.moveToFirst();
					
					String sQuestion = c.getString(0);
					String sOptions = c.getString(1);
					int iCorrectAnswer = c.getInt(2);
					int iSubGroup = c.getInt(3);
					int iAnswerWordNumber = c.getInt(4);
				
					PracticeData practiceData = new PracticeData();
					practiceData.iPracticeNumber = iWordNumber;
					practiceData.sQuestion = sQuestion;
					practiceData.sOptions = sOptions;
					practiceData.iCorrectAnswer = iCorrectAnswer;
					practiceData.iSubgroup = iSubGroup;
					practiceData.iAnswerWordNumber = iAnswerWordNumber;
					
					ArrayPractice.add(practiceData);
				}
				
				c.close();
			}
				
		} finally {
			if(db != null){
	            db.close();
			}
		}
		
		return ii;
	}


	@SuppressLint("DefaultLocale")
	public int readPracticesAtOffset(int iSelectedWordType, int iWordCount, int iOffset, List<Integer> ArrayWord) {
		
		int iWordNumber = -1;

	    String sTableName;
	    
	    if (iSelectedWordType == 1)
	    	sTableName = "Practices";
	    else if (iSelectedWordType == 2)
	    	sTableName = "KnowPractice";
	    else
	    	sTableName = "DontKnowPractice";
		
		String scommand;
		
		if (iWordCount == 0)
			return iWordNumber;
		
		// A count of 20 with offset 40 gives "limit 20 offset 40". An offset of 0 or less leaves
		// the offset clause out.
		if (iOffset > 0)
			scommand = String.format("SELECT PRACTICE_NUMBER FROM %s limit %d offset %d", sTableName, iWordCount, iOffset);
		else
			scommand = String.format("SELECT PRACTICE_NUMBER FROM %s limit %d", sTableName, iWordCount);
		
		try {
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(scommand, null);
			c.moveToFirst();
			for (int j = 0; j < c.getCount(); j++) {
				iWordNumber = c.getInt(0);
				ArrayWord.add(iWordNumber);
				
				c.moveToNext();
			}
			
			c.close();
		
		} finally {
			if(db != null){
	            db.close();
			}
		}
		
		return iWordNumber;
	}

}
