/*
 * Bundles playback and display preferences. Most are private and accessed through getters and
 * setters, while the repeat counts and the read-all delay are public fields used directly. The
 * constructor sets defaults only for the combined-data flag, both repeat counts and the delay, so
 * the other booleans start false and the other ints at 0.
 */
package com.selvilia.xyword2000library.data;

public class ParameterSettingData {

	private boolean m_bBackgroundPlay;
	private boolean m_bAutoRecyclePlay;
	private boolean m_bAutoPlayNext;
	private int m_iPlaySpeed;     
    private int m_iAnswerFlashTime;
    private int m_iFontSize;
    private boolean m_bShowCombinedWordData;

    public int m_iWordSentReadingTimes;
    public int m_iUnitReaadingTimes;
    /**
     * A long that defaults to 500.
     */
    public long m_ReadAllDelayTime;

    public ParameterSettingData()
    {
        m_bShowCombinedWordData = false;
        // Both reading-times counts start at 1, so each item is read once unless this is changed.
        m_iWordSentReadingTimes = 1;
        m_iUnitReaadingTimes = 1;
        m_ReadAllDelayTime = 500;
    }
	
	public boolean get_bBackgroundPlay() {
		return m_bBackgroundPlay;
	}
	public void set_bBackgroundPlay(boolean bBackgroundPlay) {
		this.m_bBackgroundPlay = bBackgroundPlay;
	}
	public boolean get_bAutoRecyclePlay() {
		return m_bAutoRecyclePlay;
	}
	public void set_bAutoRecyclePlay(boolean bAutoRecyclePlay) {
		this.m_bAutoRecyclePlay = bAutoRecyclePlay;
	}
	public boolean get_bAutoPlayNext() {
		return m_bAutoPlayNext;
	}
	public void set_bAutoPlayNext(boolean bAutoPlayNext) {
		this.m_bAutoPlayNext = bAutoPlayNext;
	}
	public int get_iPlaySpeed() {
		return m_iPlaySpeed;
	}
	public void set_iPlaySpeed(int iPlaySpeed) {
		this.m_iPlaySpeed = iPlaySpeed;
	}
	public int get_iAnswerFlashTime() {
		return m_iAnswerFlashTime;
	}
	public void set_iAnswerFlashTime(int iAnswerFlashTime) {
		this.m_iAnswerFlashTime = iAnswerFlashTime;
	}
	public int get_iFontSize() {
		return m_iFontSize;
	}
	public void set_iFontSize(int iFontSize) {
		this.m_iFontSize = iFontSize;
	}

    public boolean get_bShowCombinedWordData() {
        return m_bShowCombinedWordData;
    }
    public void set_bShowCombinedWordData(boolean ShowCombinedWordData) {
        m_bShowCombinedWordData = ShowCombinedWordData;
    }

}
