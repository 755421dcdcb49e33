/*
 * Holds one practice item as public mutable fields. The four integers start at 0, and the question
 * and option strings start as empty strings, not null.
 */
package com.selvilia.xyword2000library.data;

public class PracticeData {
	public int iSubgroup;
	public int iPracticeNumber;
	public int iCorrectAnswer;
	public int iAnswerWordNumber;
	public String sQuestion;
	public String sOptions;
	
	public PracticeData() {
		sQuestion = "";
		sOptions = "";
	}

	/**
	 * Copies every field from the argument; a null argument throws NullPointerException.
	 */
	public void duplicateFromPracticeData(PracticeData practeiceData2) {
		iSubgroup = practeiceData2.iSubgroup;
		iPracticeNumber = practeiceData2.iPracticeNumber;
		iCorrectAnswer = practeiceData2.iCorrectAnswer;
		iAnswerWordNumber = practeiceData2.iAnswerWordNumber;
		sQuestion = practeiceData2.sQuestion;
		sOptions = practeiceData2.sOptions;
	}
	
	
}
