/*
 * Describes one phonetic symbol lesson: IDs for the symbol and its practice audio, a
 * representative word with its audio ID, pinyin and encode type, links to the neighbouring kana
 * along its row and column, and a row index. Public fields are set directly, and the private ones
 * only through get_/set_ pairs.
 */
package com.selvilia.kkphonicslibrary.data;

public class PhonetLesson {
    public String sPhonetID;
    public String sPhonet;
    public String sPracticeAudioID; // 練習與發音主音檔ID
    private String m_sWordID;       // 代表字
    private String m_sAudioID;      // 代表字發音ID
    private String m_sPinyin;       // 代表字拼音
    private int    m_iAudioEncodeType; // 代表字發音編碼方式

    public int iSoundType;    // 日、英、韓...
    public int iSubSoundType; // 清母音、撥音、半母音..

    /**
     * Each of the four neighbour fields is written only by its own setter and stays null until
     * then.
     */
    private String m_sPrevKanaAtRow, m_sNextKanaAtRow;
    private String m_sPrevKanaAtColumn, m_sNextKanaAtColumn;
    private int m_iRowIndex;

    /**
     * Only the public strings and type ints are initialised here; the private strings start null
     * and m_iRowIndex and m_iAudioEncodeType start at zero, so their getters return those defaults
     * before the setters run.
     */
    public PhonetLesson () {
        sPhonetID = "";
        sPhonet = "";
        sPracticeAudioID = "";
        iSoundType = 0;
        iSubSoundType = 0;
    }

    /**
     * Returns 0 until set, because the constructor leaves m_iAudioEncodeType at its default.
     */
    public int get_iAudioEncodeType () {
        return m_iAudioEncodeType;
    }

    public void set_iAudioEncodeType (int iAudioEncodeType) {
        m_iAudioEncodeType = iAudioEncodeType;
    }

    public String get_sPinyin () {
        return m_sPinyin;
    }

    public void set_sPinyin (String sPinyinName) {
        m_sPinyin = sPinyinName;
    }

    public String get_sWordID () {
        return m_sWordID;
    }

    public void set_sWordID (String sWordID) {
        m_sWordID = sWordID;
    }

    public String get_sAudioID () {
        return m_sAudioID;
    }

    public void set_sAudioID (String sAudioID) {
        m_sAudioID = sAudioID;
    }

    public String get_sPrevKanaAtRow () {
        return m_sPrevKanaAtRow;
    }

    public void set_sPrevKanaAtRow (String sPrevKanaID) {
        m_sPrevKanaAtRow = sPrevKanaID;
    }

    public String get_sNextKanaAtRow () {
        return m_sNextKanaAtRow;
    }

    public void set_sNextKanaAtRow (String sNextKanaID) {
        m_sNextKanaAtRow = sNextKanaID;
    }

    public String get_sPrevKanaAtColumn () {
        return m_sPrevKanaAtColumn;
    }

    public void set_sPrevKanaAtColumn (String sPrevKanaID) {
        m_sPrevKanaAtColumn = sPrevKanaID;
    }

    public String get_sNextKanaAtColumn () {
        return m_sNextKanaAtColumn;
    }

    public void set_sNextKanaAtColumn (String sNextKanaID) {
        m_sNextKanaAtColumn = sNextKanaID;
    }

    public int get_iRowIndex () {
        return m_iRowIndex;
    }

    public void set_iRowIndex (int iRowIndex) {
        m_iRowIndex = iRowIndex;
    }
}
