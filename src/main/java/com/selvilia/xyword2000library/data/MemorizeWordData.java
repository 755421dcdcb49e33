/*
 * Records the memorization state of one word: its number, a know-status value and its sub group,
 * all ints with plain accessors and defaults of 0.
 */
package com.selvilia.xyword2000library.data;

public class MemorizeWordData {
	private int m_iWordNumber;
	private int m_iKnowStatus;
	private int m_iSubGroup;
	
	public int get_iWordNumber() {
		return m_iWordNumber;
	}
	public void set_iWordNumber(int iWordNumber) {
		this.m_iWordNumber = iWordNumber;
	}
	public int get_iKnowStatus() {
		return m_iKnowStatus;
	}
	public void set_iKnowStatus(int iKnowStatus) {
		this.m_iKnowStatus = iKnowStatus;
	}
	
	public int get_iSubGroup() {
		return m_iSubGroup;
	}
	public void set_iSubGroup(int iSubGroup) {
		this.m_iSubGroup = iSubGroup;
	}
	
	
	
}
