/*
 * Plain holder for one article's text, instruction, translation, word list and number, using
 * getters and setters with no checks.
 */
package com.selvilia.xyword2000library.data;

public class ArticleData {
	private String m_sArticle;
	private String m_sInstruction;
    private String m_sTranslation;
	private String m_sArticleWords;
	/**
	 * Defaults to 0 until it is set, and the string fields start null.
	 */
	private int m_iArticleNumber;
	
	public String get_sArticle() {
		return m_sArticle;
	}
	public void set_sArticle(String sArticle) {
		m_sArticle = sArticle;
	}
	public String get_sInstruction() {
		return m_sInstruction;
	}
	public void set_sInstruction(String sInstruction) {
		this.m_sInstruction = sInstruction;
	}
	public String get_sTranslation() {
		return m_sTranslation;
	}
	public void set_sTranslation(String sTranslation) {
		this.m_sTranslation = sTranslation;
	}
	public String get_sArticleWords() {
		return m_sArticleWords;
	}
	public void set_sArticleWords(String sArticleWords) {
		this.m_sArticleWords = sArticleWords;
	}
	public int get_iArticleNumber() {
		return m_iArticleNumber;
	}
	public void set_iArticleNumber(int iArticleNumber) {
		this.m_iArticleNumber = iArticleNumber;
	}
}
