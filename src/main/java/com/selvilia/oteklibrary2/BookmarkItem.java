/*
 * One word entry in Bookmark.arrayItem; sCreateTime determines its saving-time sort position.
 */
package com.selvilia.oteklibrary2;

public class BookmarkItem {
	public String sWord = "";
	public String sKanzi = "";
	public String sTranslation = "";
	public Integer iProDictIndex;
	public Integer iItemNumber;
	public Integer iRecordIndex = -1;
	public Integer iSelect = 0;
	public String sCreateTime = "";
	public Integer iMemorizeStatus = 0;
}
