/*
 * Carries the correct, wrong and no-answer counts of a test. All three start at 0, and the class
 * computes no total or ratio.
 */
package com.selvilia.xyword2000library.data;

public class TestStatisticsData {
    /**
     * These counts match those in TestInfoData, but nothing here copies values between the two
     * classes.
     */
    private int m_iCorrectCount;
    private int m_iWrongCount;
    private int m_iNoAnswerCount;

    public TestStatisticsData() {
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
}
