/*
 * Describes one test with an ID, title, type code, has-history flag, and correct, wrong and
 * no-answer counts, each behind an unchecked get/set pair.
 */
package com.selvilia.xyword2000library.data;

public class TestInfoData {
    private int m_iID;
    private String m_sTitle;
    private int m_iType;
    /**
     * The flag is an int that can hold any value. It is not derived from the counts, so the counts
     * may be nonzero even while the flag is 0.
     */
    private int m_iHasTestHistory;
    /**
     * The three counts are not summed here; for example, 7 correct, 2 wrong and 1 no answer gives
     * a caller 10 questions.
     */
    private int m_iCorrectCount;
    private int m_iWrongCount;
    private int m_iNoAnswerCount;

    public TestInfoData() {
    }

    public String get_sTitle() {
        return m_sTitle;
    }

    public void set_sTitle(String m_sTitle) {
        this.m_sTitle = m_sTitle;
    }

    public int get_iID() {
        return m_iID;
    }

    public void set_iID(int m_iID) {
        this.m_iID = m_iID;
    }

    public int get_iType() {
        return m_iType;
    }

    public void set_iType(int m_iType) {
        this.m_iType = m_iType;
    }

    public int get_iCorrectCount() {
        return m_iCorrectCount;
    }

    public void set_iCorrectCount(int m_iCorrectCount) {
        this.m_iCorrectCount = m_iCorrectCount;
    }

    public int get_iWrongCount() {
        return m_iWrongCount;
    }

    public void set_iWrongCount(int m_iWrongCount) {
        this.m_iWrongCount = m_iWrongCount;
    }

    public int get_iNoAnswerCount() {
        return m_iNoAnswerCount;
    }

    public void set_iNoAnswerCount(int m_iNoAnswerCount) {
        this.m_iNoAnswerCount = m_iNoAnswerCount;
    }

    public int get_iHasTestHistory() {
        return m_iHasTestHistory;
    }

    public void set_iHasTestHistory(int m_iHasTestHistory) {
        this.m_iHasTestHistory = m_iHasTestHistory;
    }
}
