/*
 * Holds one word entry; all six public text fields start as empty strings rather than null.
 */
package com.selvilia.oteklibrary2;

public class PhraseTypeWordData {
    public String sWord;
    public String sKanziWord;
    public String sTranslation;
    public String sPhraseData;
    public String sPinyin;
    public String sMyNote;

    public PhraseTypeWordData() {
        super();
        sWord = "";
        sKanziWord = "";
        sTranslation = "";
        sPhraseData = "";
        sPinyin = "";
        sMyNote = "";
    }
}
