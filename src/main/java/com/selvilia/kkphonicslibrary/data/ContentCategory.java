/*
 * Holds a content category's name in four languages, a numeric ID and a subcategory list that
 * starts empty, so callers can append to it directly.
 */
package com.selvilia.kkphonicslibrary.data;

import java.util.ArrayList;

public class ContentCategory {
    public String m_sTChName;
    public String m_sSChName;
    public String m_sJpnName;
    public String m_sEngName;
    public int m_iCategoryID;   // 編號

    public ArrayList<SubCategory> arraySubCategory;

    public ContentCategory () {
        m_sTChName = "";
        m_sSChName = "";
        m_sJpnName = "";
        m_sEngName = "";

        arraySubCategory = new ArrayList<SubCategory>();
    }

    /**
     * Sets only the four names; m_iCategoryID (zero by default) and arraySubCategory keep their
     * current values.
     */
    public void setContent (String sTChName, String sSChName, String sJpnName, String sEngName) {
        m_sTChName = sTChName;
        m_sSChName = sSChName;
        m_sJpnName = sJpnName;
        m_sEngName = sEngName;
    }

}
