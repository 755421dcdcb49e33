/*
 * Plain holder for one test-index row: a title, a percentage caption and an integer progress
 * value.
 */
package com.selvilia.kkphonicslibrary.list;

public class TestIndexItem {
	public String sTitle = "";
	public String sPercentageTitle = "";
	public int iProgress = 0;
	
    public TestIndexItem( String sTitle, String sPercentageTitle, int iProgress) {
		this.sTitle = sTitle;
		this.sPercentageTitle = sPercentageTitle;
		this.iProgress = iProgress;
	}
}
