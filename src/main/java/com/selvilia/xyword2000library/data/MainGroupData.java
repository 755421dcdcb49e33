/*
 * Represents a top-level group with an ID and a title, and owns a public, directly mutable list of
 * its sub groups that starts empty rather than null.
 */
package com.selvilia.xyword2000library.data;

import java.util.ArrayList;
import java.util.List;

public class MainGroupData {
	private int m_iID;
	private String m_sTitle;

	//sub groups belong to it
	public List<SubGroupData> arraySubGroup = new ArrayList<SubGroupData>();
	
	public String get_sTitle() {
		return m_sTitle;
	}

	public void set_sTitle(String sTitle) {
		this.m_sTitle = sTitle;
	}

	public int get_iID() {
		return m_iID;
	}

	public void set_iID(int iID) {
		this.m_iID = iID;
	}
}
