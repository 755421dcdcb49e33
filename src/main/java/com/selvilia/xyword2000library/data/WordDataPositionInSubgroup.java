/*
 * Holds a word index and an integer content type code. Both are set to 0 by the constructor and
 * can be changed only through setters that do no range checks.
 */
package com.selvilia.xyword2000library.data;

public class WordDataPositionInSubgroup {

    private int m_iWordIndex;
    private int m_iContentType;

    public WordDataPositionInSubgroup() {
        m_iWordIndex = 0;
        m_iContentType = 0;
    }

    public int get_iWordIndex() {
        return m_iWordIndex;
    }

    public void set_iWordIndex(int m_iWordIndex) {
        this.m_iWordIndex = m_iWordIndex;
    }

    public int get_iContentType() {
        return m_iContentType;
    }

    public void set_iContentType(int m_iContentType) {
        this.m_iContentType = m_iContentType;
    }

}
