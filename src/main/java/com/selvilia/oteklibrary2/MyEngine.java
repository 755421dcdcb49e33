/*
 * Keeps one shared translation engine and the current language and dictionary names and indices,
 * all in static fields. getInstance creates the MyEngine and the OtekTransEngine together under
 * the class lock, and only on the first call, so engine stays null until then. The two setters
 * write static fields, so values set through any instance are seen by every caller.
 */
package com.selvilia.oteklibrary2;

import com.selvilia.otektranslib.OtekTransEngine;

public class MyEngine {
    private static MyEngine mInstance = null;
    public static OtekTransEngine engine = null;
    public static String m_sTransLangName = "";           //eg. Simplified Chinese
    public static String m_sShortLangName = "";           //eg. S.Chinese
    public static String m_sDictLangName  = "";           // eg. English-Chinese Dictionary
    public static String m_sTransDictName = "";           // eg. English-Chinese Translation Dictionary
    public static String m_sLookupDictName = "";           // eg. English-Chinese Dictionary by norm
    public static Integer m_iTransLang = 0;           // eg. Simplified Chinese
    public static Integer m_iDictIndex = 0;            //current dictionary index
    public static Integer m_iLookupDictIndex = 0;  //lookup dictionary index
    public static Integer m_iCurDictIndex = 0;  //the dictionary index
    public static String m_sWordDBPath = "";

    /**
     * Constructing an instance directly does not create the engine; only getInstance does.
     */
    public MyEngine() {
        super();
    }

    public static synchronized MyEngine getInstance() {
        if (mInstance == null) {
            mInstance = new MyEngine();
            engine = new OtekTransEngine();
        }
        return mInstance;
    }

    public void setTransLangName(String sTransLangName, String sShortLangName, String sDictLangName, int iTransLang) {
        m_sTransLangName = sTransLangName;
        m_sShortLangName = sShortLangName;
        m_sDictLangName = sDictLangName;
        m_iTransLang = iTransLang;
    }

    /**
     * Neither setter changes m_iCurDictIndex or m_sWordDBPath, which keep whatever values they
     * already hold.
     */
    public void setDictName(String sTransDictName, String sLookupDictName, int iDictIndex, int iLookupDictIndex) {
        m_sTransDictName = sTransDictName;
        m_sLookupDictName = sLookupDictName;
        m_iDictIndex = iDictIndex;
        m_iLookupDictIndex = iLookupDictIndex;
    }
}
