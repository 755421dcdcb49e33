/*
 * Holds one phrase and its translation, both starting as empty strings.
 */
package com.selvilia.xyword2000library.data;

public class PhraseData {

	public String sPhrase;
    public String sTranslation;
	
    public PhraseData()
    {
    	sPhrase = "";sTranslation = "";
    }
}
