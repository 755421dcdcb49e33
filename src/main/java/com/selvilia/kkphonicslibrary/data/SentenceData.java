/*
 * One sentence in four languages, with an English audio ID and a source label; every field starts
 * as an empty string.
 */
package com.selvilia.kkphonicslibrary.data;

public class SentenceData {
    public String m_sTChName;//繁體中文
    public String m_sSChName;//簡體中文
    public String m_sJpnName;//日文
    public String m_sEngName;//英文
    public String m_sEngAudioID; // 對話語句發音ID
    public String m_sSpeaker;    // 語句出處 (美式發音、英式發音、CNN、Newsweek、Time、BBC、Washington Post...)

    public SentenceData () {
        m_sTChName = "";
        m_sSChName = "";
        m_sJpnName = "";
        m_sEngName = "";

        m_sEngAudioID = "";
        m_sSpeaker = "";
    }

    /**
     * Overwrites all six fields at once; arguments are stored as passed, so a null argument
     * replaces the empty default.
     */
    public void setContent (String sTChName, String sSChName, String sJpnName, String sEngName, String sEngAudioID, String sSpeaker) {
        m_sTChName = sTChName;
        m_sSChName = sSChName;
        m_sJpnName = sJpnName;
        m_sEngName = sEngName;

        m_sEngAudioID = sEngAudioID;
        m_sSpeaker = sSpeaker;
    }

}
