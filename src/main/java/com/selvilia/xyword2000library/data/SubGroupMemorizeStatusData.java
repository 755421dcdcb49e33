/*
 * Holds the know and don't-know counts for one subgroup number, with plain accessors and no
 * arithmetic.
 */
package com.selvilia.xyword2000library.data;

public class SubGroupMemorizeStatusData {
    /**
     * The subgroup number is a plain int. Nothing here ties it to a SubGroupData record or checks
     * that one exists.
     */
    private int m_iSubGroup;
    private int m_iKnowCount;
    private int m_iDontKnowCount;

    public SubGroupMemorizeStatusData() {
    }

    public int get_iSubGroup() {
        return m_iSubGroup;
    }

    public void set_iSubGroup(int m_iSubGroup) {
        this.m_iSubGroup = m_iSubGroup;
    }

    public int get_iKnowCount() {
        return m_iKnowCount;
    }

    public void set_iKnowCount(int m_iKnowCount) {
        this.m_iKnowCount = m_iKnowCount;
    }

    public int get_iDontKnowCount() {
        return m_iDontKnowCount;
    }

    public void set_iDontKnowCount(int m_iDontKnowCount) {
        this.m_iDontKnowCount = m_iDontKnowCount;
    }
}
