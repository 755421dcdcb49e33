/*
 * Carries one question record in private fields, each with a get_/set_ pair that does no checking,
 * conversion or derived computation. The record holds the question text and four option strings,
 * each with a matching Trans string. It also holds the answer strings, analysis and words text,
 * and a block of integer numbering fields. Because the empty constructor sets nothing, every
 * string starts as null and every int starts at 0.
 */
package com.selvilia.xyword2000library.data;

public class QuestionData {
    /**
     * The integer fields from here to m_iSectionIndex are independent of each other. No accessor
     * checks one against another or bounds any value, so negative or clashing numbers are stored
     * as given.
     */
    private int m_iPartNumber;
    private int m_iQuestionID;
    private int m_iQuestionType;
    private int m_iPageNumber;
    private int m_iSubPartNumber;
    private int m_iGroupNumber;
    private int m_iIndexInGroup;
    /**
     * This is an int, not a boolean, so any value can be stored; nothing in this class reads or
     * interprets it.
     */
    private int m_iAllowRandom;
    private int m_iArticleNumber;
    private int m_iQuestionNumberInThePart;
    private int m_iSectionIndex;

    /**
     * Each option string has its own Trans partner with its own setter, so setting an option does
     * not clear or update its Trans string.
     */
    private String m_sQuestion;
    private String m_sQuestionTrans;
    private String m_sOption1;
    private String m_sOption1Trans;
    private String m_sOption2;
    private String m_sOption2Trans;
    private String m_sOption3;
    private String m_sOption3Trans;
    private String m_sOption4;
    private String m_sOption4Trans;
    /**
     * My answer and correct answer are only stored here; this class never compares them.
     */
    private String m_sMyAnswer;
    private String m_sCorrectAnswer;
    private String m_sAnalysis;
    private String m_sWords;

    private int m_iAnswerReferenceTextID;

    /**
     * Leaves every field at its Java default, so a string getter returns null until its setter has
     * run. A caller that calls methods on the result must set the field first or handle null.
     */
    public QuestionData() {
    }


    /**
     * Returns the stored reference as it is; since String is immutable, the caller cannot change
     * this object through it.
     */
    public String get_sQuestion() {
        return m_sQuestion;
    }

    /**
     * Each setter accepts null or any value without checks. The parameter shadows the field, so
     * the this. prefix is what makes the assignment reach the field.
     */
    public void set_sQuestion(String m_sQuestion) {
        this.m_sQuestion = m_sQuestion;
    }

    public String get_sQuestionTrans() {
        return m_sQuestionTrans;
    }

    public void set_sQuestionTrans(String m_sQuestionTrans) {
        this.m_sQuestionTrans = m_sQuestionTrans;
    }

    public String get_sOption1() {
        return m_sOption1;
    }

    public void set_sOption1(String m_sOption1) {
        this.m_sOption1 = m_sOption1;
    }

    public String get_sOption2() {
        return m_sOption2;
    }

    public void set_sOption2(String m_sOption2) {
        this.m_sOption2 = m_sOption2;
    }

    public String get_sOption3() {
        return m_sOption3;
    }

    public void set_sOption3(String m_sOption3) {
        this.m_sOption3 = m_sOption3;
    }

    public String get_sOption4() {
        return m_sOption4;
    }

    public void set_sOption4(String m_sOption4) {
        this.m_sOption4 = m_sOption4;
    }

    public String get_sMyAnswer() {
        return m_sMyAnswer;
    }

    public void set_sMyAnswer(String m_sMyAnswer) {
        this.m_sMyAnswer = m_sMyAnswer;
    }

    public String get_sCorrectAnswer() {
        return m_sCorrectAnswer;
    }

    public void set_sCorrectAnswer(String m_sCorrectAnswer) {
        this.m_sCorrectAnswer = m_sCorrectAnswer;
    }

    public String get_sAnalysis() {
        return m_sAnalysis;
    }

    public void set_sAnalysis(String m_sAnalysis) {
        this.m_sAnalysis = m_sAnalysis;
    }

    public String get_sWords() {
        return m_sWords;
    }

    public void set_sWords(String m_sWords) {
        this.m_sWords = m_sWords;
    }

    public String get_sOption1Trans() {
        return m_sOption1Trans;
    }

    public void set_sOption1Trans(String m_sOption1Trans) {
        this.m_sOption1Trans = m_sOption1Trans;
    }

    public String get_sOption2Trans() {
        return m_sOption2Trans;
    }

    public void set_sOption2Trans(String m_sOption2Trans) {
        this.m_sOption2Trans = m_sOption2Trans;
    }

    public String get_sOption3Trans() {
        return m_sOption3Trans;
    }

    public void set_sOption3Trans(String m_sOption3Trans) {
        this.m_sOption3Trans = m_sOption3Trans;
    }

    public String get_sOption4Trans() {
        return m_sOption4Trans;
    }

    public void set_sOption4Trans(String m_sOption4Trans) {
        this.m_sOption4Trans = m_sOption4Trans;
    }


    /**
     * An int getter returns 0 for a field that was never set, and that cannot be told apart from a
     * stored 0.
     */
    public int get_iPartNumber() {
        return m_iPartNumber;
    }

    public void set_iPartNumber(int m_iPartNumber) {
        this.m_iPartNumber = m_iPartNumber;
    }

    public int get_iQuestionID() {
        return m_iQuestionID;
    }

    public void set_iQuestionID(int m_iQuestionID) {
        this.m_iQuestionID = m_iQuestionID;
    }

    public int get_iQuestionType() {
        return m_iQuestionType;
    }

    public void set_iQuestionType(int m_iQuestionType) {
        this.m_iQuestionType = m_iQuestionType;
    }

    public int get_iPageNumber() {
        return m_iPageNumber;
    }

    public void set_iPageNumber(int m_iPageNumber) {
        this.m_iPageNumber = m_iPageNumber;
    }

    public int get_iSubPartNumber() {
        return m_iSubPartNumber;
    }

    public void set_iSubPartNumber(int m_iSubPartNumber) {
        this.m_iSubPartNumber = m_iSubPartNumber;
    }

    public int get_iGroupNumber() {
        return m_iGroupNumber;
    }

    public void set_iGroupNumber(int m_iGroupNumber) {
        this.m_iGroupNumber = m_iGroupNumber;
    }

    public int get_iIndexInGroup() {
        return m_iIndexInGroup;
    }

    public void set_iIndexInGroup(int m_iIndexInGroup) {
        this.m_iIndexInGroup = m_iIndexInGroup;
    }

    public int get_iAllowRandom() {
        return m_iAllowRandom;
    }

    public void set_iAllowRandom(int m_iAllowRandom) {
        this.m_iAllowRandom = m_iAllowRandom;
    }

    public int get_iArticleNumber() {
        return m_iArticleNumber;
    }

    public void set_iArticleNumber(int m_iArticleNumber) {
        this.m_iArticleNumber = m_iArticleNumber;
    }

    public int get_iQuestionNumberInThePart() {
        return m_iQuestionNumberInThePart;
    }

    /**
     * This parameter drops the m_ prefix, so it does not shadow the field; the this. prefix is
     * harmless here.
     */
    public void set_iQuestionNumberInThePart(int iQuestionNumberInThePart) {
        this.m_iQuestionNumberInThePart = iQuestionNumberInThePart;
    }

    public int get_iSectionIndex() {
        return m_iSectionIndex;
    }

    public void set_iSectionIndex(int iSectionIndex) {
        this.m_iSectionIndex = iSectionIndex;
    }

    public int get_iAnswerReferenceTextID() {
        return m_iAnswerReferenceTextID;
    }

    public void set_iAnswerReferenceTextID(int iAnswerReferenceTextID) {
        this.m_iAnswerReferenceTextID = iAnswerReferenceTextID;
    }
}
