/*
 * Tallies for one subgroup: how many items are marked known and unknown, kept in private ints
 * behind get_/set_ pairs that start at zero.
 */
package com.selvilia.kkphonicslibrary.data;

public class SubGroupMemorizeStatusData {
    private int m_iSubGroup;
    private int m_iKnowCount;
    private int m_iDontKnowCount;

    public int get_iSubGroup() {
        return m_iSubGroup;
    }

    public void set_iSubGroup(int iSubGroup) {
        m_iSubGroup = iSubGroup;
    }

    public int get_iKnowCount() {
        return m_iKnowCount;
    }

    /**
     * Setters replace the counts outright, so callers do any incrementing themselves.
     */
    public void set_iKnowCount(int iKnowCount) {
        m_iKnowCount = iKnowCount;
    }

    public int get_iDontKnowCount() {
        return m_iDontKnowCount;
    }

    public void set_iDontKnowCount(int iDontKnowCount) {
        m_iDontKnowCount = iDontKnowCount;
    }
}
