/*
 * Pairs a calendar ID string with a remind time string through plain accessors. Both stay null
 * until set, and the time is kept as text with no parsing.
 */
package com.selvilia.xyword2000library.data;

public class ReminderData {

    private String m_sCalendarID;
    private String m_sRemindTime;
    public ReminderData() {

    }

    public String get_sCalendarID() {
        return m_sCalendarID;
    }

    public void set_sCalendarID(String m_sCalendarID) {
        this.m_sCalendarID = m_sCalendarID;
    }

    public String get_sRemindTime() {
        return m_sRemindTime;
    }

    public void set_sRemindTime(String m_sRemindTime) {
        this.m_sRemindTime = m_sRemindTime;
    }
}
