/*
 * Keeps an in-memory list of word entries as a most-recent-first history. The list is capped at
 * iMaxItemCount, with duplicates moved to the front, and it can be re-sorted and written to an
 * XML-style file. AddHistoryItem and SaveToFile both sort by saving time first, so list positions
 * and iRecordIndex follow that order. The set* methods edit only the last entry.
 */
package com.selvilia.oteklibrary2;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Bookmark {
	public static final int kOrderByWord = 2;	
	/**
	 * Last mode passed to SetOrderMode; any value other than kOrderBySavingTime sorts by word.
	 */
	public int m_nOrderMode = 0;	
	public static final int kOrderBySavingTime = 1;

	/**
	 * Cap used by AddHistoryItem; when a new word arrives and the list is full, the last entry
	 * (the oldest after sorting) is dropped.
	 */
	public int iMaxItemCount = 1000;
	public ArrayList<BookmarkItem> arrayItem = new ArrayList<BookmarkItem>();
	
	/**
	 * Precondition: the list is not empty, otherwise get(-1) throws IndexOutOfBoundsException; the
	 * same holds for the setters below.
	 */
	public void setWord(String sWord) {
		BookmarkItem item = arrayItem.get(arrayItem.size() - 1);
		item.sWord = sWord;
	}
	
	public void setKanzi(String sKanzi) {
		BookmarkItem item = arrayItem.get(arrayItem.size() - 1);
		item.sKanzi = sKanzi;
	}
	
	public void setTranslation(String sTranslation) {
		BookmarkItem item = arrayItem.get(arrayItem.size() - 1);
		item.sTranslation = sTranslation;
	}
	
	public void setProDictIndex(int iProDictIndex) {
		BookmarkItem item = arrayItem.get(arrayItem.size() - 1);
		item.iProDictIndex = iProDictIndex;
	}
	
	public void setItemNumber(int iItemNumber) {
		BookmarkItem item = arrayItem.get(arrayItem.size() - 1);
		item.iItemNumber = iItemNumber;
	}	
	
	public void setRecordIndex(int iRecordIndex) {
		BookmarkItem item = arrayItem.get(arrayItem.size() - 1);
		item.iRecordIndex = iRecordIndex;
	}	
	
	public void AddHistoryItem(String sWord, String sKanziWord, String sTranslation, int DictIndex, int iItemNumber) { 
		boolean bAlreadyExist = false;
		try {
			SetOrderMode(kOrderBySavingTime);		
			int i, iHisoryCount = arrayItem.size();
			for (i = 0; i < iHisoryCount; i++) {
				BookmarkItem dict = (BookmarkItem) arrayItem.get(i); 
				// An entry counts as a duplicate when word, kanzi and dictionary index all match;
				// the translation is not compared.
				if (dict.sWord.compareTo(sWord) == 0 && dict.sKanzi.compareTo(sKanziWord) == 0 
					&& dict.iProDictIndex.intValue() == DictIndex) {
					bAlreadyExist = true;
					break;
				}
			}
    		
			if (bAlreadyExist) {				
				// The old copy is removed, and the new entry is inserted at the front, which moves
				// the word to the top.
				arrayItem.remove(i);
			} else {				
				if (iHisoryCount >= this.iMaxItemCount)
					arrayItem.remove(iHisoryCount - 1);
			}
    			
			BookmarkItem newDict = new BookmarkItem();
			newDict.sWord = sWord;
			newDict.sKanzi = sKanziWord;
			newDict.sTranslation = sTranslation;	
			newDict.iProDictIndex = DictIndex;
			newDict.iItemNumber = iItemNumber;
			newDict.iRecordIndex = 1; //first record, then all of the records down
			arrayItem.add(0, newDict); //add at first position

    		//update all of the records index
			iHisoryCount = arrayItem.size();
    		// Renumbers in list order; for example, with three existing entries plus the new one,
    		// the indexes become 1, 2, 3, 4.
    		for(i = 1; i < iHisoryCount; i++) { 
    			BookmarkItem dict = (BookmarkItem) arrayItem.get(i);
    			dict.iRecordIndex = i+1;
    		}
		} catch(Exception ex) {
    	}
	}

	public void SetOrderMode(int iOrderMode) {
		// On an empty list no sort happens, but the mode is still recorded.
		if (arrayItem.size() > 0) {		
			if (iOrderMode == kOrderBySavingTime) {
				Comparator<BookmarkItem> comperator = new Comparator<BookmarkItem>() {

                	@Override
                	public int compare(BookmarkItem object1, BookmarkItem object2) {
                		int iRetCode;
                		// Newest first: a lexically greater sCreateTime sorts earlier.
                		if (object1.sCreateTime.compareTo(object2.sCreateTime) > 0)
                			iRetCode = -1;
                		else if (object1.sCreateTime.compareTo(object2.sCreateTime) == 0) 
                			iRetCode = 0;
                		else
                			iRetCode = 1;
                		return iRetCode;
                	}        			
        		};
			
        		Collections.sort(arrayItem, comperator);
        	} else {
        		Comparator<BookmarkItem> comperator = new Comparator<BookmarkItem>() {

        			@Override
        			public int compare(BookmarkItem object1, BookmarkItem object2) {
        				// Any other mode sorts alphabetically, ignoring case.
        				return object1.sWord.compareToIgnoreCase(object2.sWord);
        			}	
        		};  

        		Collections.sort(arrayItem, comperator);
        	}	
		}
		
		m_nOrderMode = iOrderMode;
	}
		
	public void SaveToFile(Context context, String sBookmarkFile) {
		// Sorting before writing makes the file order newest first, matching the iRecordIndex
		// numbering.
		SetOrderMode(kOrderBySavingTime);		
		File saveFile = new File(sBookmarkFile);
        try {
            if (saveFile.exists()) {
                saveFile.delete();
            }
            
            saveFile.createNewFile();
	        FileWriter outputWriter = new FileWriter(saveFile);   
	        BufferedWriter outer = new BufferedWriter(outputWriter);
			
	        // Each item is written with CRLF line ends; sCreateTime, iSelect and iMemorizeStatus
	        // are not written.
	        outer.append("<BOOKMARK>\r\n");
	        int i, iTotalItems = arrayItem.size();
	        for (i = 0; i < iTotalItems; i++) {
	        	BookmarkItem item = (BookmarkItem) arrayItem.get(i);
	        	outer.append("<ITEM>\r\n");
	        	outer.append("<WORD><![CDATA[" + item.sWord + "]]></WORD>\r\n");
	        	outer.append("<KANZI><![CDATA[" + item.sKanzi + "]]></KANZI>\r\n");
	        	outer.append("<TRANSLATION><![CDATA[" + item.sTranslation + "]]></TRANSLATION>\r\n");
	        	outer.append("<PRODICTINDEX>" + item.iProDictIndex.toString() + "</PRODICTINDEX>\r\n");
	        	outer.append("<ITEMNUMBER>" + item.iItemNumber.toString() + "</ITEMNUMBER>\r\n");
	        	outer.append("<RECORDINDEX>" + item.iRecordIndex.toString() + "</RECORDINDEX>\r\n");
	        	outer.append("</ITEM>\r\n");
	        }
	        outer.append("</BOOKMARK>\r\n");
	        outer.close();
	        outputWriter.close();
        } catch (IOException e) {
        	// An IOException is printed and not rethrown, so callers cannot tell that the save
        	// failed.
        	System.out.println("Error:" + e.getMessage());
        }		
	}
	
	public void Close() {
		arrayItem.clear();
	}
	
	public void DeleteAllHistory(Context context, String sBookmarkFile) throws IOException {		
		arrayItem.clear();
		File saveFile = new File(sBookmarkFile);
		if (saveFile.exists())
			saveFile.delete();	
		
	}
	
}
