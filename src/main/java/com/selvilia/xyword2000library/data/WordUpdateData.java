/*
 * Carries one word update as three ints: subgroup, word number and an update mode, each 0 until
 * set; the setters accept any value without checks.
 */
package com.selvilia.xyword2000library.data;

public class WordUpdateData {
	
	private int m_iSubGroup;
	private int m_iWordNumber;
	private int m_iUpdateMode;
	
	public int get_iSubGroup() {
		return m_iSubGroup;
	}
	public void set_iSubGroup(int subGroup) {
		this.m_iSubGroup = subGroup;
	}
	public int get_iWordNumber() {
		return m_iWordNumber;
	}
	public void set_iWordNumber(int wordNumber) {
		this.m_iWordNumber = wordNumber;
	}
	public int get_iUpdateMode() {
		return m_iUpdateMode;
	}
	public void set_iUpdateMode(int updateMode) {
		this.m_iUpdateMode = updateMode;
	}

}
