/*
 * A subcategory with four language names, an ID, a type code, a search index and a Japanese audio
 * ID.
 */
package com.selvilia.kkphonicslibrary.data;

public class SubCategory {
    public String m_sTChName;
    public String m_sSChName;
    public String m_sJpnName;
    public String m_sEngName;
    public int m_iSubCatID; // 用來記錄該單字群組內各單字之學習狀態
    public int m_iType;
    public int iNumberingIndex; // 代表是第幾個群組 Starting from "0", is used for searching
    public String m_sJpnAudioID;

    /**
     * m_sJpnAudioID is not set here and stays null; m_iType and iNumberingIndex start at zero.
     */
    public SubCategory () {
        m_iSubCatID = 0;
        m_sTChName = "";
        m_sSChName = "";
        m_sJpnName = "";
        m_sEngName = "";
    }

    /**
     * Leaves iNumberingIndex and m_sJpnAudioID unchanged.
     */
    public void setContent (int iSubID, String sTChName, String sSChName, String sJpnName, String sEngName, int iType) {
        m_iSubCatID = iSubID;
        m_sTChName = sTChName;
        m_sSChName = sSChName;
        m_sJpnName = sJpnName;
        m_sEngName = sEngName;
        m_iType = iType;
    }

}
