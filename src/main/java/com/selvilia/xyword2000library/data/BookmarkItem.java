/*
 * Mutable record for one bookmarked word. The constructor sets empty strings, zero counters and
 * iRecordIndex to -1, and leaves iItemNumber null.
 */
package com.selvilia.xyword2000library.data;

public class BookmarkItem {
	
	public String sWord;
    public String sTranslation;
    public Integer iItemNumber;
    public Integer iRecordIndex;
    public Integer iSelect;
    public String sCreateTime;
    public Integer iMemorizeStatus;
    public Integer iWordNumber;
    public Integer iSubGroup;

    public BookmarkItem()
    {
        sWord = "";sTranslation = "";sCreateTime = "";
        iRecordIndex = -1;
        iSelect = 0;
        iMemorizeStatus = 0;
        iWordNumber = 0;
        iSubGroup = 0;
    }
}
