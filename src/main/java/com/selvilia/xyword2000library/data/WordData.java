/*
 * Holds one vocabulary word with its text, pronunciation, sound, translation, example pair,
 * picture ID and a POS list string. It also holds integer number, index, subgroup, status, rowid,
 * encode type, pro version and level fields. Instances order themselves by word number through
 * compareTo, so sorting a list arranges it by that number, and toString prints only that number.
 * duplicateFromWordData copies a chosen subset of fields from another instance and leaves the rest
 * unchanged.
 */
package com.selvilia.xyword2000library.data;

/**
 * Implements raw Comparable, so compareTo takes Object and casts it. Comparing with any other type
 * therefore compiles, but throws ClassCastException at runtime.
 */
public class WordData implements Comparable {
    private int m_iWordNumber;
    private int m_iWordIndex;
    private String m_sWord;
    private String m_sPronunciation;
    private String m_sWordSound;
    private String m_sTranslation;
    private String m_sExample;
    private String m_sExampleTranslation;
    private String m_sPictureID;
    private String m_sPOSList;
    private int m_iKnowStatus;
    private int m_rowid;
    private int m_iSubGroup;
    private int m_iEncodeType;
    private int m_iProVersion;
    private int m_iCourseLevel;

    /**
     * Every string field starts as an empty string, not null, and every int starts at 0, with the
     * course level set to 0 explicitly.
     */
    public WordData() {
        m_sWord = "";
        m_sPronunciation = "";
        m_sWordSound = "";
        m_sTranslation = "";
        m_sExample = "";
        m_sExampleTranslation = "";
        m_sPictureID = "";
        m_sPOSList = "";
        m_iCourseLevel = 0;
    }

    public int get_iWordNumber() {
        return m_iWordNumber;
    }

    public void set_iWordNumber(int iWordNumber) {
        this.m_iWordNumber = iWordNumber;
    }

    public int get_iWordIndex() {
        return m_iWordIndex;
    }

    public void set_iWordIndex(int iWordIndex) {
        this.m_iWordIndex = iWordIndex;
    }

    public String get_sWord() {
        return m_sWord;
    }

    public void set_sWord(String sWord) {
        this.m_sWord = sWord;
    }

    public String get_sPronunciation() {
        return m_sPronunciation;
    }

    public void set_sPronunciation(String sPronunciation) {
        this.m_sPronunciation = sPronunciation;
    }

    public String get_sWordSound() {
        return m_sWordSound;
    }

    public void set_sWordSound(String sWordSound) {
        this.m_sWordSound = sWordSound;
    }

    public String get_sTranslation() {
        return m_sTranslation;
    }

    public void set_sTranslation(String sTranslation) {
        this.m_sTranslation = sTranslation;
    }

    public String get_sExample() {
        return m_sExample;
    }

    public void set_sExample(String sExample) {
        this.m_sExample = sExample;
    }

    public String get_sExampleTranslation() {
        return m_sExampleTranslation;
    }

    public void set_sExampleTranslation(String sExampleTranslation) {
        this.m_sExampleTranslation = sExampleTranslation;
    }

    public String get_sPictureID() {
        return m_sPictureID;
    }

    public void set_sPictureID(String sPictureID) {
        this.m_sPictureID = sPictureID;
    }

    public String get_sPOSList() {
        return m_sPOSList;
    }

    public void set_sPOSList(String sPOSList) {
        this.m_sPOSList = sPOSList;
    }

    public int get_iKnowStatus() {
        return m_iKnowStatus;
    }

    public void set_iKnowStatus(int iKnowStatus) {
        this.m_iKnowStatus = iKnowStatus;
    }

    public int get_rowid() {
        return m_rowid;
    }

    public void set_rowid(int rowid) {
        this.m_rowid = rowid;
    }

    public int get_iSubGroup() {
        return m_iSubGroup;
    }

    public void set_iSubGroup(int iSubGroup) {
        this.m_iSubGroup = iSubGroup;
    }

    public int get_iEncodeType() {
        return m_iEncodeType;
    }

    public void set_iEncodeType(int iEncodeType) {
        this.m_iEncodeType = iEncodeType;
    }

    public int get_iProVersion() {
        return m_iProVersion;
    }

    public void set_iProVersion(int m_iProVersion) {
        this.m_iProVersion = m_iProVersion;
    }

    public int get_iCourseLevel() {
        return m_iCourseLevel;
    }

    public void set_iCourseLevel(int m_iCourseLevel) {
        this.m_iCourseLevel = m_iCourseLevel;
    }

    /**
     * Copies only the word number, subgroup, word, sound, translation, POS list and encode type.
     * The index, pronunciation, examples, picture ID, know status, rowid, pro version and course
     * level keep this object's own values, so a freshly built target keeps empty strings and zeros
     * for them.
     */
    public void duplicateFromWordData(WordData wordData2) {
        this.m_iWordNumber = wordData2.get_iWordNumber();
        this.m_iSubGroup = wordData2.get_iSubGroup();
        this.m_sWord = wordData2.get_sWord();
        this.m_sWordSound = wordData2.get_sWordSound();
        this.m_sTranslation = wordData2.get_sTranslation();
        this.m_sPOSList = wordData2.get_sPOSList();
        this.m_iEncodeType = wordData2.get_iEncodeType();
    }

    @Override
    public int compareTo(Object o) {
        WordData other = (WordData)o;

        // Uses explicit comparisons rather than subtraction, so large numbers of opposite sign
        // cannot overflow: Integer.MAX_VALUE against -1 still returns 1.
        if (m_iWordNumber > other.m_iWordNumber) {
            return 1;
        }
        else {
            if (m_iWordNumber < other.m_iWordNumber) {
                return -1;
            }
            else {
                // Equal word numbers return 0, so two words with the same number sort as ties
                // whatever their other fields hold.
                return 0;
            }
        }

    }


    @Override
    public String toString() {
        // Returns only the word number, for example "42", so printing a list of words shows their
        // numbers rather than their text.
        return String.valueOf(get_iWordNumber());
    }
}
