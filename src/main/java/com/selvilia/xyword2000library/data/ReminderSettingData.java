/*
 * Holds a reminder setting: a string ID, an integer interval type code, and an hour and minute,
 * all read and written through plain accessors.
 */
package com.selvilia.xyword2000library.data;

public class ReminderSettingData {
    private String m_sID;
    private int m_iIntervalType;
    private int m_iHour;
    private int m_iMinute;
    public ReminderSettingData() {

    }

    public String get_sID() {
        return m_sID;
    }

    public void set_sID(String m_sID) {
        this.m_sID = m_sID;
    }

    public int get_iIntervalType() {
        return m_iIntervalType;
    }

    public void set_iIntervalType(int m_iIntervalType) {
        this.m_iIntervalType = m_iIntervalType;
    }

    public int get_iHour() {
        return m_iHour;
    }

    /**
     * The hour and minute are stored unchecked, so values such as 25 or -1 pass through as given.
     * Both start at 0, like the interval type.
     */
    public void set_iHour(int m_iHour) {
        this.m_iHour = m_iHour;
    }

    public int get_iMinute() {
        return m_iMinute;
    }

    public void set_iMinute(int m_iMinute) {
        this.m_iMinute = m_iMinute;
    }
}
