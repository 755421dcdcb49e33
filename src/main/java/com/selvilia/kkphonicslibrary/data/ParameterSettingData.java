/*
 * Holds playback and display settings: private flags and numbers reached through get_/set_ pairs,
 * plus three public values read and written directly. No constructor sets anything, so every field
 * starts at Java's default of false or zero until a caller fills it.
 */
package com.selvilia.kkphonicslibrary.data;

public class ParameterSettingData {
    private boolean m_bBackgroundPlay;  // 背景播放
    private boolean m_bAutoRecyclePlay; // 是否自動循環重播
    private boolean m_bAutoPlayNext;    // 是否自動播下一個
    private int     m_iPlaySpeed;       // 播放速度
    private int     m_iTransLanguage;   // 翻譯語言
    private int     m_iFontSize;        // 字體大小

    /**
     * Stored as a long, unlike the int settings; nothing here fixes its unit or range.
     */
    public long m_readAllTimeDelay;
    public int m_iUnitReadingTimes;
    public int m_iWordSentReadingTimes;

    public boolean get_bBackgroundPlay() {
        return m_bBackgroundPlay;
    }

    public void set_bBackgroundPlay(boolean _bBackgroundPlay) {
        m_bBackgroundPlay = _bBackgroundPlay;
    }

    public boolean get_bAutoRecyclePlay() {
        return m_bAutoRecyclePlay;
    }

    public void set_bAutoRecyclePlay(boolean _bAutoRecyclePlay) {
        m_bAutoRecyclePlay = _bAutoRecyclePlay;
    }

    public boolean get_bAutoPlayNext() {
        return m_bAutoPlayNext;
    }

    public void set_bAutoPlayNext(boolean _bAutoPlayNext) {
        m_bAutoPlayNext = _bAutoPlayNext;
    }

    public int get_iPlaySpeed() {
        return m_iPlaySpeed;
    }

    /**
     * This and the other setters store any value unchecked, so out-of-range speed, language or
     * font size codes pass straight through.
     */
    public void set_iPlaySpeed(int _iPlaySpeed) {
        m_iPlaySpeed = _iPlaySpeed;
    }

    public int get_iTransLanguage() {
        return m_iTransLanguage;
    }

    public void set_iTransLanguage(int _iTransLanguage) {
        m_iTransLanguage = _iTransLanguage;
    }

    public int get_iFontSize() {
        return m_iFontSize;
    }

    public void set_iFontSize(int _iFontSize) {
        m_iFontSize = _iFontSize;
    }
}
