/*
 * Holds one course's descriptive and store details behind plain getters and setters with no
 * validation, so unset text reads as null and unset numbers as 0.
 */
package com.selvilia.xyword2000library.data;

public class CourseData {
    private String m_sTitle;  //title of the course
    private String m_sCourseID;  //course ID
    private String m_sSummary;  //summary explain the course scope
    /**
     * The price is kept as display text, separate from the numeric tier in m_iPriceTier.
     */
    private String m_sLocalizedPrice;
    /**
     * The file size is stored as text rather than as a number of bytes.
     */
    private String m_sFileSize;

    private int m_iPriceTier;
    private int m_iCourseVersion;
    /**
     * Kept as an int rather than a boolean, so whatever value is set passes through unchanged.
     */
    private int m_iSeperateTitleSentAudio;  //flag to indicate if title audio is seperate

    public String get_sTitle() {
        return m_sTitle;
    }
    public void set_sTitle(String sTitle) {
        m_sTitle = sTitle;
    }

    public String get_sCourseID() {
        return m_sCourseID;
    }
    public void set_sCourseID(String sCourseID) {
        m_sCourseID = sCourseID;
    }

    public String get_sSummary() {
        return m_sSummary;
    }
    public void set_sSummary(String sSummary) {
        m_sSummary = sSummary;
    }

    public String get_sLocalizedPrice() {
        return m_sLocalizedPrice;
    }
    public void set_sLocalizedPrice(String sLocalizedPrice) {
        this.m_sLocalizedPrice = sLocalizedPrice;
    }

    public String get_sFileSize() {
        return m_sFileSize;
    }
    public void set_sFileSize(String sFileSize) {
        this.m_sFileSize = sFileSize;
    }

    public int get_iPriceTier() {
        return m_iPriceTier;
    }
    public void set_iPriceTier(int iPriceTier) {
        this.m_iPriceTier = iPriceTier;
    }

    public int get_iCourseVersion() {
        return m_iCourseVersion;
    }
    public void set_iCourseVersion(int iCourseVersion) {
        this.m_iCourseVersion = iCourseVersion;
    }

    public int get_iSeperateTitleSentAudio() {
        return m_iSeperateTitleSentAudio;
    }
    public void set_iSeperateTitleSentAudio(int iSeperateTitleSentAudio) {
        this.m_iSeperateTitleSentAudio = iSeperateTitleSentAudio;
    }
}
