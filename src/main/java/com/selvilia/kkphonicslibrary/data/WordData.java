/*
 * Holds one word in two sets of fields: multilingual names with audio and picture IDs, filled by
 * setContent, and a separate detail block of word, part of speech, phonetic, audio, picture,
 * translation and letter strings. Every string starts empty and m_iNumbering starts at zero.
 */
package com.selvilia.kkphonicslibrary.data;

public class WordData {
    public String m_sTChName;//繁體中文
    public String m_sSChName;//簡體中文
    public String m_sJpnName;//日文
    public String m_sEngName;//英文
    public String m_sEngAudioID;
    public String m_sPictureID;
    public String m_sLeadPictureID; // 類似課本前頭小圖

    public int m_iNumbering; // 代表是第幾個群組 Starting from "0", is used for searching

    //單字詳細資料
    public String sWord;
    public String sPOS;
    public String sPhonet;
    public String sAudioID;
    public String sPictureID;
    public String sTranslation;
    public String sLetter;

    public WordData () {
        m_sTChName = "";
        m_sSChName = "";
        m_sJpnName = "";
        m_sEngName = "";

        m_sEngAudioID = "";
        m_sPictureID = "";
        m_sLeadPictureID = "";

        m_iNumbering = 0;

        sWord = "";
        sPOS = "";
        sPhonet = "";
        sAudioID = "";
        sPictureID = "";
        sTranslation = "";
        sLetter = "";
    }

    /**
     * Fills only the multilingual fields: the sAudioID argument goes to m_sEngAudioID and
     * sPictureID to m_sPictureID, not to the detail fields with the same names, which stay
     * unchanged.
     */
    public void setContent (String sTChName, String sSChName, String sJpnName, String sEngName, String sAudioID, String sPictureID) {
        m_sTChName = sTChName;
        m_sSChName = sSChName;
        m_sJpnName = sJpnName;
        m_sEngName = sEngName;

        m_sEngAudioID = sAudioID;
        m_sPictureID = sPictureID;
    }

}
