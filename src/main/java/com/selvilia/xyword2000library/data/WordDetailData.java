/*
 * Holds every field of one word entry: text, sound references, translations, grouping numbers and
 * study status. Each field has a plain getter and setter with no checks, so values are filled in
 * one by one after the no-argument constructor. Entries are ordered by word number alone through
 * compareTo, and toString prints that number, so sorted or printed lists of entries show up as
 * word numbers.
 */
package com.selvilia.xyword2000library.data;

/**
 * Implements the raw Comparable, so compareTo takes Object and casts; Collections.sort on a list
 * of these gives ascending word-number order without a Comparator.
 */
public class WordDetailData implements Comparable {

	/**
	 * This is the sole sort key and the value toString prints; entries with the same number
	 * compare as 0, so a TreeSet or TreeMap keyed on these keeps only one of them.
	 */
	private int m_iWordNumber;
	private int m_iWordIndex;
	/**
	 * String fields start as empty strings rather than null, so getters return non-null until a
	 * setter is handed null; setters store their argument as given.
	 */
	private String m_sWord="";
	private String m_sPronunciation="";
	private String m_sWordSound="";
	private String m_sTranslation="";
	private String m_sTense="";
	private String m_sPlural="";
	private String m_sPhrase="";
	private String m_sIdiom="";
	private String m_sProverb="";
	private String m_sDerivative="";
	private String m_sSynonym="";
	private String m_sAntonym="";
	private String m_sComparison="";
	private String m_sOthers="";
	private String m_sBriefTranslation="";
	private String m_sPictureID="";
	private String m_sPOSList="";
	private String m_sSubgroupTitle="";
	private String m_sTableData="";
	private String m_sGrammar="";
	private String m_sSyllable="";
	private String m_sEnglishTranslation="";
	private String m_sTranslationSound="";
	/**
	 * Read and written only through get_sCombinedWordSound and set_sCombinedWordSound, whose names
	 * differ from the field's.
	 */
	private String m_sCombinedWordSount="";
	private String m_sMyNote="";	
	/**
	 * Int fields without an initializer start at 0 by Java's defaults, the same value
	 * m_iCourseLevel is given explicitly.
	 */
	private int m_iKnowStatus;
	private int m_rowid;
	private int m_iSubGroup;
	private int m_iGrade;
	private int m_iEncodeType;
	private int m_iProVersion;
	private int m_iLevel;
	private int m_iCourseLevel=0;

	/**
	 * Leaves every field at its default; callers set what they need afterwards.
	 */
	public WordDetailData()
	{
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
	public void set_sWord(String word) {
		this.m_sWord = word;
	}
	public String get_sPronunciation() {
		return m_sPronunciation;
	}
	public void set_sPronunciation(String pro) {
		this.m_sPronunciation = pro;
	}
	public String get_sWordSound() {
		return m_sWordSound;
	}
	public void set_sWordSound(String m_sWordSound) {
		this.m_sWordSound = m_sWordSound;
	}
	public String get_sTranslation() {
		return m_sTranslation;
	}
	public void set_sTranslation(String translation) {
		this.m_sTranslation = translation;
	}
	public String get_sTense() {
		return m_sTense;
	}
	public void set_sTense(String m_sTense) {
		this.m_sTense = m_sTense;
	}
	public String get_sPlural() {
		return m_sPlural;
	}
	public void set_sPlural(String m_sPlural) {
		this.m_sPlural = m_sPlural;
	}
	public String get_sPhrase() {
		return m_sPhrase;
	}
	public void set_sPhrase(String phrase) {
		this.m_sPhrase = phrase;
	}
	public String get_sIdiom() {
		return m_sIdiom;
	}
	public void set_sIdiom(String m_sIdiom) {
		this.m_sIdiom = m_sIdiom;
	}
	public String get_sProverb() {
		return m_sProverb;
	}
	public void set_sProverb(String m_sProverb) {
		this.m_sProverb = m_sProverb;
	}
	public String get_sDerivative() {
		return m_sDerivative;
	}
	public void set_sDerivative(String m_sDerivative) {
		this.m_sDerivative = m_sDerivative;
	}
	public String get_sSynonym() {
		return m_sSynonym;
	}
	/**
	 * Stores into m_sSynonym whatever the differently named parameter holds.
	 */
	public void set_sSynonym(String m_sSDSome) {
		this.m_sSynonym = m_sSDSome;
	}
	public String get_sAntonym() {
		return m_sAntonym;
	}
	public void set_sAntonym(String m_sAntonym) {
		this.m_sAntonym = m_sAntonym;
	}
	public String get_sComparison() {
		return m_sComparison;
	}
	public void set_sComparison(String m_sComparison) {
		this.m_sComparison = m_sComparison;
	}
	public String get_sOthers() {
		return m_sOthers;
	}
	public void set_sOthers(String m_sOthers) {
		this.m_sOthers = m_sOthers;
	}
	public String get_sBriefTranslation() {
		return m_sBriefTranslation;
	}
	public void set_sBriefTranslation(String m_sBriefTranslation) {
		this.m_sBriefTranslation = m_sBriefTranslation;
	}
	public String get_sPictureID() {
		return m_sPictureID;
	}
	public void set_sPictureID(String m_sPictureID) {
		this.m_sPictureID = m_sPictureID;
	}
	public String get_sPOSList() {
		return m_sPOSList;
	}
	public void set_sPOSList(String m_sPOSList) {
		this.m_sPOSList = m_sPOSList;
	}
	public String get_sSubgroupTitle() {
		return m_sSubgroupTitle;
	}
	public void set_sSubgroupTitle(String m_sSubgroupTitle) {
		this.m_sSubgroupTitle = m_sSubgroupTitle;
	}


	public String get_sTableData() {
		return m_sTableData;
	}
	public void set_sTableData(String m_sTableData) {
		this.m_sTableData = m_sTableData;
	}
	public String get_sGrammar() {
		return m_sGrammar;
	}
	public void set_sGrammar(String m_sGrammar) {
		this.m_sGrammar = m_sGrammar;
	}
	public String get_sSyllable() {
		return m_sSyllable;
	}
	public void set_sSyllable(String m_sSyllable) {
		this.m_sSyllable = m_sSyllable;
	}
	public String get_sEnglishTranslation() {
		return m_sEnglishTranslation;
	}
	public void set_sEnglishTranslation(String m_sEnglishTranslation) {
		this.m_sEnglishTranslation = m_sEnglishTranslation;
	}
	public String get_sTranslationSound() {
		return m_sTranslationSound;
	}
	public void set_sTranslationSound(String m_sTranslationSound) {
		this.m_sTranslationSound = m_sTranslationSound;
	}
	public String get_sCombinedWordSound() {
		return m_sCombinedWordSount;
	}
	public void set_sCombinedWordSound(String m_sCombinedWordSound) {
		this.m_sCombinedWordSount = m_sCombinedWordSound;
	}

	public String get_sMyNote() {
		return m_sMyNote;
	}
	public void set_sMyNote(String m_sMyNote) {
		this.m_sMyNote = m_sMyNote;
	}

	public int get_iKnowStatus() {
		return m_iKnowStatus;
	}
	public void set_iKnowStatus(int knowStatus) {
		this.m_iKnowStatus = knowStatus;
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
	public void set_iSubGroup(int subGroup) {
		this.m_iSubGroup = subGroup;
	}

	public int get_iGrade() {
		return m_iGrade;
	}
	public void set_iGrade(int grade) {
		this.m_iGrade = grade;
	}
	public int get_iEncodeType() {
		return m_iEncodeType;
	}
	public void set_iEncodeType(int encodeType) {
		this.m_iEncodeType = encodeType;
	}
	public int get_iProVersion() {
		return m_iProVersion;
	}
	public void set_iProVersion(int proVersion) {
		this.m_iProVersion = proVersion;
	}


	public int get_iLevel() {
		return m_iLevel;
	}
	public void set_iLevel(int level) {
		this.m_iLevel = level;
	}
	public int get_iCourseLevel() {
		return m_iCourseLevel;
	}
	/**
	 * The parameter shadows the field, so the this. prefix is what makes the assignment reach the
	 * field.
	 */
	public void set_iCourseLevel(int m_iCourseLevel) {
		this.m_iCourseLevel = m_iCourseLevel;
	}

	@Override
	public int compareTo(Object another) {
		// Throws ClassCastException when given any other type and NullPointerException when given
		// null, before any comparison runs.
		WordDetailData f = (WordDetailData) another;
        // Compares with explicit tests instead of subtracting, so no int overflow can flip the
        // sign; for 3 against 7 the second branch returns -1, and for 7 against 3 the first
        // returns 1.
        if(this.m_iWordNumber > f.m_iWordNumber)
            return 1;
        else if(this.m_iWordNumber < f.m_iWordNumber)
            return -1;
        else
            return 0;
	}

    @Override
    public String toString() {
        // Word number 42 gives the string "42"; no other field appears.
        return String.valueOf(get_iWordNumber());
    }
}
