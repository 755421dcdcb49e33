/*
 * Keeps bookmark items in a list and sorts them in place by the chosen mode. m_nOrderMode records
 * the requested mode even when the list is empty and no sort runs.
 */
package com.selvilia.xyword2000library.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Bookmark {

	public static final int kOrderBySavingTime = 1;
	public static final int kOrderByWord = 2;
	/**
	 * Starts at 0, meaning no order has been set yet.
	 */
	public int m_nOrderMode = 0;  //1: by time, 2: by word
	
	public int iMaxItemCount = 1000;  //max bookmark item count is 1000
    public ArrayList<BookmarkItem> arrayItem = new ArrayList<BookmarkItem>();
	
	public void SetOrderMode(int iOrderMode)
	{
		if(arrayItem.size() > 0)
		{
			// Mode 1 puts the newest items first by create time. Any other value, including 2,
			// sorts by word without regard to case.
			if(iOrderMode == 1)
			{
				Comparator<BookmarkItem> comperator = new Comparator<BookmarkItem>() {  
			        @Override  
			        public int compare(BookmarkItem object1, BookmarkItem object2) {  
			        	int iRetCode;
			        	
			        	// The comparison is reversed so the greater sCreateTime string comes
			        	// first; times are compared as text, and Collections.sort keeps equal
			        	// entries in their current order.
			        	if(object1.sCreateTime.compareTo(object2.sCreateTime) > 0)
			        		iRetCode = -1;
			        	else if(object1.sCreateTime.compareTo(object2.sCreateTime) == 0)
			        		iRetCode = 0;
			        	else
			        		iRetCode = 1;
						return iRetCode; 
			        }  
			    }; 
			    
			    Collections.sort(arrayItem, comperator);
			}
			else
			{	
				Comparator<BookmarkItem> comperator = new Comparator<BookmarkItem>() {  
			        @Override  
			        public int compare(BookmarkItem object1, BookmarkItem object2) {  
						return object1.sWord.compareToIgnoreCase(object2.sWord); 
			        }  
			    }; 
			    
			    Collections.sort(arrayItem, comperator);
			}
		}
			
		m_nOrderMode = iOrderMode;
	}
	
	
	
}
