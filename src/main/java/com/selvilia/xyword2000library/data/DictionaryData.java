/*
 * Describes one dictionary entry, with its word, word number, row id, pro-version value and course
 * level, through plain accessors.
 */
package com.selvilia.xyword2000library.data;

public class DictionaryData {
	private String m_sWord;
	private int m_iWordNumber;
	private int m_rowid;
	private int m_iProVersion;
    private int m_iCourseLevel;

    /**
     * Sets the course level to 0 explicitly; the other ints also start at 0, and m_sWord starts
     * null.
     */
    public DictionaryData()
    {
        m_iCourseLevel = 0;
    }

	public String get_sWord() {
		return m_sWord;
	}
	public void set_sWord(String sWord) {
		this.m_sWord = sWord;
	}
	public int get_iWordNumber() {
		return m_iWordNumber;
	}
	public void set_iWordNumber(int iWordNumber) {
		this.m_iWordNumber = iWordNumber;
	}
	public int get_rowid() {
		return m_rowid;
	}
	public void set_rowid(int rowid) {
		this.m_rowid = rowid;
	}
	public int get_iProVersion() {
		return m_iProVersion;
	}
	public void set_iProVersion(int iProVersion) {
		this.m_iProVersion = iProVersion;
	}
    public int get_iCourseLevel() {
        return m_iCourseLevel;
    }
    public void set_iCourseLevel(int iCourseLevel) {
        this.m_iCourseLevel = iCourseLevel;
    }
}
