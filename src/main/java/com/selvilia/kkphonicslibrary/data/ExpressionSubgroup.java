/*
 * A titled subgroup of expressions holding its SentenceData entries in a list that starts empty.
 */
package com.selvilia.kkphonicslibrary.data;

import java.util.ArrayList;
import java.util.List;

public class ExpressionSubgroup {
    public String m_sTitle;

    public List<SentenceData> arraySentence;

    public ExpressionSubgroup () {
        m_sTitle = "";

        arraySentence = new ArrayList<SentenceData>();
    }
}
