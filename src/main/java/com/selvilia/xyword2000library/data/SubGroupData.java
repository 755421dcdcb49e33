/*
 * Describes one subgroup with an ID, title and detail text, know and don't-know counts, and two
 * more integer fields, all behind get/set pairs. There is no explicit constructor, so the default
 * one leaves the strings null and the integers at 0.
 */
package com.selvilia.xyword2000library.data;

public class SubGroupData {
    private int m_iID;
    /**
     * The two counts are separate fields, and no total is derived or kept here. A caller that
     * needs the total adds them, so 12 known and 8 not known gives 20.
     */
    private int m_iKnowCount;
    private int m_iDontKnowCount;
    private String m_sTitle;
    private String m_sDetail;
    private int m_iProVersion;
    private int m_iNumberingIndex;

    public String get_sTitle() {
        return m_sTitle;
    }

    public void set_sTitle(String m_sTitle) {
        this.m_sTitle = m_sTitle;
    }

    public String get_sDetail() {
        return m_sDetail;
    }

    public void set_sDetail(String m_sDetail) {
        this.m_sDetail = m_sDetail;
    }

    public int get_iID() {
        return m_iID;
    }

    public void set_iID(int m_iID) {
        this.m_iID = m_iID;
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

    public int get_iProVersion() {
        return m_iProVersion;
    }

    public void set_iProVersion(int m_iProVersion) {
        this.m_iProVersion = m_iProVersion;
    }

    public int get_iNumberingIndex() {
        return m_iNumberingIndex;
    }

    public void set_iNumberingIndex(int m_iNumberingIndex) {
        this.m_iNumberingIndex = m_iNumberingIndex;
    }
}
