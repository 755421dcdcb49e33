/*
 * Exposes a native translation and dictionary library to Java. Every method here is declared
 * native and is implemented by the library that the static initializer loads when the class is
 * first initialized. The methods come in two parallel groups with matching parameter lists, one
 * prefixed JpnChi and one ChiJpn. Most take an int engine value of the kind the OpenEngine methods
 * return. Text results come back by filling caller-supplied StringBuffer or int[] arguments, while
 * the method itself returns an int.
 */
package com.selvilia.otekjclibrary;

/**
 * Unless the native library registers its functions itself, the JVM binds each native method by a
 * symbol built from the package, class and method names. Renaming or moving any of them makes the
 * first call fail with UnsatisfiedLinkError.
 */
public class JpnChiTransEngine {

	// load JNI library
	static {
		// Runs once per class loader, before any method can be used. If the library cannot be
		// found, the UnsatisfiedLinkError escapes class initialization and later uses of the class
		// fail with NoClassDefFoundError.
		System.loadLibrary("jpntch");
	}

	// method declaration
	public native int JpnChiExtractSentenceWM(int iEngine, String sText,  int iStart, 
			int[] iSentenceStartPos,  int[] iSentenceEndPos, int iExtractMode);
	/**
	 * StringBuffer parameters act as output slots. String is immutable, so any text result beyond
	 * the int return value has to come back through a mutable buffer that the caller creates and
	 * reads after the call.
	 */
	public native int JpnChiTranslateParagraphs(int iEngine, String sSrcText,
			StringBuffer sTargetText, int iNumTrans, int iTransType);
	public native int JpnChiTranslateParagraphsAndTagSource(int iEngine, String sSrcText,
			StringBuffer sTargetText, int iNumTrans, int iTransType, StringBuffer sTaggedText,
			int iMaxTaggedTextLength, int iTagOption);

	public native int JpnChiTranslateSentence(int iEngine, String sText,
			StringBuffer sTranslation, int iTransOption);

	public native int JpnChiGetDictLeadCharIndex(String sMonoSrcText);
	public native int JpnChiLookupExactWord(int iEngine, String sMonoSrcText,
			String sLangCode, int iCharCode, int iMaxMatch, int iOption,
			int iReversedLookup, int iCallbackID,
			StringBuffer sRecordResult);
	public native int JpnChiLookupPrefix(int iEngine, String sMonoSrcText,
			int iCharCode, int iSearchCharNum, int iMaxMatch, int iOption,
			StringBuffer sRecordResult);
	public native int JpnChiIsKanzi(String sChar);

	public native int JpnChiOpenEngine(int iOutputType);
	public native void JpnChiCloseEngine(int iEngine);
	public native void JpnChiEndSession();
	public native int JpnChiSetProfDictPathW(int iEngine, String sProfDictFileName,
			int iDictIndex);
	public native int JpnChiRemoveProfDictPathM(int iEngine, int iDictIndex);
	public native int JpnChiSetBasicDictPathW(int iEngine, String sBasicDictFolderName);
	/**
	 * Unlike most methods here, the session calls take no engine argument, and neither do the
	 * lead-character, kanji and reverse-language checks.
	 */
	public native int JpnChiStartSession2(String sBasicDictPathW,
			String sPathProgWhere, String sPrivateInfo1W, String sPrivateInfo2W,
			int iSourceLang, int iTargetLang);

	public native int JpnChiSearchWordWithNeighborWords(int iEngine, String szMonoSrcTextW,
			String szMonoSrcTextUtf8W, int iWordLength, int iCharCode,
			int iCaller, StringBuffer sRecordResultBuf, StringBuffer sRecordResultCurrentWord,
			int sSrcWordIndex, int iSrcWordLength, int iMaxSearchRange);

	public native int JpnChiLookupDictionary(int iEngine, String szMonoSrcTextW,
			String szMonoSrcTextUtf8, int iSrcReadingMatchStartPos,
			int iCommonDictCode, int iFirstFuzzyFound, int iMinMatch,
			int iCallbackPointer, int iCallter, StringBuffer sRecordResult);
	public native int JpnChiSetTranslationOptions(int iEngine, int iUseManualDictBase, int iOcrResolutionFactor,
			int iUseFauxClues, int iAutoGenerateIdioms,  int iWordfreq1, int iWordfreq2);
	public native int JpnChiCheckIfReverseTransLang(String sDstLangCode);

	/**
	 * The ChiJpn group repeats the JpnChi signatures, but it has no exact-word lookup or kanji
	 * check and adds a pinyin conversion.
	 */
	public native int ChiJpnExtractSentenceWM(int iEngine, String sText,  int iStart, 
			int[] iSentenceStartPos,  int[] iSentenceEndPos, int iExtractMode);
	public native int ChiJpnTranslateParagraphs(int iEngine, String sSrcText,
			StringBuffer sTargetText, int iNumTrans, int iTransType);
	public native int ChiJpnTranslateParagraphsAndTagSource(int iEngine, String sSrcText,
			StringBuffer sTargetText, int iNumTrans, int iTransType, StringBuffer sTaggedText,
			int iMaxTaggedTextLength, int iTagOption);
	public native int ChiJpnTranslateSentence(int iEngine, String sText,
			StringBuffer sTranslation, int iTransOption);

	/**
	 * This is the only method that returns its text directly as a String instead of through a
	 * buffer.
	 */
	public native String ChineseStrToPinyin(int iEngine, String sChr, int iType,
			int iColour);
	public native int ChiJpnGetDictLeadCharIndex(String sMonoSrcText);
	public native int ChiJpnLookupPrefix(int iEngine, String sMonoSrcText,
			int iCharCode, int iSearchCharNum, int iMaxMatch, int iOption,
			StringBuffer sRecordResult);

	public native int ChiJpnOpenEngine(int iOutputType);
	public native void ChiJpnCloseEngine(int iEngine);
	public native void ChiJpnEndSession();
	public native int ChiJpnSetProfDictPathW(int iEngine, String sProfDictFileName,
			int iDictIndex);
	public native int ChiJpnRemoveProfDictPathM(int iEngine, int iDictIndex);
	public native int ChiJpnSetBasicDictPathW(int iEngine, String sBasicDictFolderName);
	public native int ChiJpnStartSession2(String sBasicDictPathW,
			String sPathProgWhere, String sPrivateInfo1W, String sPrivateInfo2W,
			int iSourceLang, int iTargetLang);

	public native int ChiJpnSearchWordWithNeighborWords(int iEngine, String szMonoSrcTextW,
			String szMonoSrcTextUtf8W, int iWordLength, int iCharCode,
			int iCaller, StringBuffer sRecordResultBuf, StringBuffer sRecordResultCurrentWord,
			int sSrcWordIndex, int iSrcWordLength, int iMaxSearchRange);

	public native int ChiJpnLookupDictionary(int iEngine, String szMonoSrcTextW,
			String szMonoSrcTextUtf8, int iSrcReadingMatchStartPos,
			int iCommonDictCode, int iFirstFuzzyFound, int iMinMatch,
			int iCallbackPointer, int iCallter, StringBuffer sRecordResult);
	public native int ChiJpnSetTranslationOptions(int iEngine, int iUseManualDictBase, int iOcrResolutionFactor,
			int iUseFauxClues, int iAutoGenerateIdioms,  int iWordfreq1, int iWordfreq2);
	public native int ChiJpnCheckIfReverseTransLang(String sDstLangCode);

}
