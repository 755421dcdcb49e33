/*
 * Carries per-course progress counts for sub groups in total and finished, and for words in total
 * and not yet memorized. Each is an int with a getter and setter that defaults to 0, and nothing
 * here checks that a part stays within its total.
 */
package com.selvilia.xyword2000library.data;

public class CourseStatisticsData {

    private int m_iTotalSubGroup;
    private int m_iTotalWord;
    private int m_iUnMemorizedWordCount;
    private int m_iFinishedSubGroupCount;

    public int get_iTotalSubGroup() {
        return m_iTotalSubGroup;
    }
    public void set_iTotalSubGroup(int iTotalSubGroup) {
        this.m_iTotalSubGroup = iTotalSubGroup;
    }

    public int get_iTotalWord() {
        return m_iTotalWord;
    }
    public void set_iTotalWord(int iTotalWord) {
        this.m_iTotalWord = iTotalWord;
    }

    public int get_iUnMemorizedWordCount() {
        return m_iUnMemorizedWordCount;
    }
    public void set_iUnMemorizedWordCount(int iUnMemorizedWordCount) {
        this.m_iUnMemorizedWordCount = iUnMemorizedWordCount;
    }

    public int get_iFinishedSubGroupCount() {
        return m_iFinishedSubGroupCount;
    }
    public void set_iFinishedSubGroupCount(int iFinishedSubGroupCount) {
        this.m_iFinishedSubGroupCount = iFinishedSubGroupCount;
    }

}
