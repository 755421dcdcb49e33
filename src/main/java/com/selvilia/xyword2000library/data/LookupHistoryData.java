/*
 * Holds one lookup-history entry, a word number with its word and translation, through plain
 * getters and setters; the strings start null and the number at 0.
 */
package com.selvilia.xyword2000library.data;

public class LookupHistoryData {

	private int m_iWordNumber;
	private String m_sWord;
	private String m_sTranslation;
	
	public int get_iWordNumber() {
		return m_iWordNumber;
	}
	public void set_iWordNumber(int iWordNumber) {
		this.m_iWordNumber = iWordNumber;
	}
	public String get_sWord() {
		return m_sWord;
	}
	public void set_sWord(String sWord) {
		this.m_sWord = sWord;
	}
	public String get_sTranslation() {
		return m_sTranslation;
	}
	public void set_sTranslation(String sTranslation) {
		this.m_sTranslation = sTranslation;
	}
}
