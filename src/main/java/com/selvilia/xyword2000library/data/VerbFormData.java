/*
 * Holds a verb's root, past and PP forms with a translation as public fields, none null after
 * construction.
 */
package com.selvilia.xyword2000library.data;

public class VerbFormData {
    public int m_iVerbFormType;
    public String m_sRootForm;
    public String m_sPastForm;
    public String m_sPPForm;
    public String m_sTranslation;

    public VerbFormData() {
        m_iVerbFormType = 0;
        m_sRootForm = "";
        m_sPastForm = "";
        m_sPPForm = "";
        m_sTranslation = "";
    }
}
