/*
 * Holds a name, a table string and a system-provided flag.
 */
package com.selvilia.oteklibrary2;

public class BookmarkData {
	public String sName = "";
	public String sTable = "";
	public Integer iSystemProvided = 0;	
}
