/*
 * Holds a bookmark's name and its paired table string, read and set through plain accessors.
 */
package com.selvilia.xyword2000library.data;

public class BookmarkData {

	private String m_sName;
	private String m_sTable;
	
	public String get_sName() {
		return m_sName;
	}
	public void set_sName(String sName) {
		this.m_sName = sName;
	}
	public String get_sTable() {
		return m_sTable;
	}
	public void set_sTable(String sTable) {
		this.m_sTable = sTable;
	}
	
}
