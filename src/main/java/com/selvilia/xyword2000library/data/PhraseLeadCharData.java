/*
 * Groups phrases under a leading character; the character starts empty and the phrase list starts
 * empty, never null.
 */
package com.selvilia.xyword2000library.data;

import java.util.ArrayList;
import java.util.List;

public class PhraseLeadCharData {
	
	public String sLeadChar;
	public List<PhraseData> arrayPhrase = new ArrayList<PhraseData>();

    public PhraseLeadCharData()
    {
        sLeadChar = "";
    }
}
