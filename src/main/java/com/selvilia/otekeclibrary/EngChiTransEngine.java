/*
 * Declares JNI entry points into the native library "engtch" for English-to-Chinese (EngChi) and
 * Chinese-to-English (ChiEng) work, with the two directions largely mirroring each other. Their
 * calls cover sessions, engine open and close, dictionary paths, options, translation, dictionary
 * and prefix lookup, sentence extraction and neighbour-word search. Most calls take an int cookie
 * first. Text results come back through caller-supplied StringBuffer or int array arguments, each
 * paired with a capacity argument, except the few methods that return a String.
 */
package com.selvilia.otekeclibrary;

public class EngChiTransEngine {
    /**
     * The translation is written into pOutt, and iOutCapacity is handed to native code alongside
     * it as the output limit.
     */
    public native int		EngChiTranslateSentence(int cookie,  String lpInStr, StringBuffer pOutt, int iOutCapacity);
    /**
     * Same contract as the sentence call, with iMaxSubParagraphCount also passed through as a
     * limit.
     */
    public native int		EngChiTranslateParagraphs(int cookie, String lpInStr, StringBuffer plResult, int iResultCapacity, int iMaxSubParagraphCount);

    /**
     * Chinese-to-English counterpart of the sentence call, writing into plResult with iMaxCap.
     */
    public native int     ChiEngTranslateSentence( int cookie, String lpsSouceWords,StringBuffer plResult, int iMaxCap);
    public native int     ChiEngTranslateParagraphs( int cookie, String lpText, StringBuffer plResult, int iResultCapacity, int iMaxSubParagraphCount);



    /**
     * Takes four working directories plus integer flags, and needs no cookie.
     */
    public native int		EngChiStartSession2(String basicEngineWorkingDir, String profileWorkingDir, String userDataWorkingDir, String workingDirForLog, int abSaveOperation, int version);
    /**
     * No cookie argument, so it acts on the whole English-to-Chinese session.
     */
    public native void	EngChiEndSession();
    public native int		EngChiSetTranslationOptions(int cookie, int useCache, int matchCase, int cursor_lmdelay, int tran_timeout, int phrase_search_level, int explain_level);
    /**
     * Returns an int, while the close call takes an int cookie.
     */
    public native int		EngChiOpenEngine(int checkHistoryAfter);
    public native void	EngChiCloseEngine(int cookie);
    public native int     	EngChiSetBasicDictPathW(int cookie, String szPath);
    public native int		EngChiSetProfDictPathW(int cookie, String szPath, int iPathTypeFlag);
    public native int		EngChiRemoveProfDictPathM(int cookie, int iIndex);

    /**
     * Returns the result as a String instead of filling a buffer.
     */
    public native String	EngChiNormalizeEnglishWord(String word);
    public native int		EngChiCheckIfReverseTransLang(String word);

    /**
     * Mirrors the English-to-Chinese session start with the same parameters.
     */
    public native int     ChiEngStartSession2(String basicEngineWorkingDir, String profileWorkingDir, String userDataWorkingDir,String workingDirForLog, int abSaveOperation, int version);
    public native void	ChiEngEndSession();
    public native int		ChiEngSetTranslationOptions(int cookie, int useCache, int matchCase, int cursor_lmdelay,int tran_timeout, int phrase_search_level, int explain_level);
    public native int     	ChiEngOpenEngine(int checkHistoryAfter);
    public native void	ChiEngCloseEngine(int cookie);
    public native int     	ChiEngSetBasicDictPathW(int cookie, String wDictName);
    public native int		ChiEngSetProfDictPathW(int cookie, String aPathName, int iPathTypeFlag);
    public native int		ChiEngRemoveProfDictPathM(int cookie, int iIndex);

    public native int     ChiEngCheckIfReverseTransLang(String word);

    /**
     * Lookup results go into obuffer, limited by iMaxCount and iMinimumWordLength.
     */
    public native int EngChiLookupDictionary(int cookie, String lpSearchFor,  String lpPinyin, int iOption, int iWhichDict, int iMaxCount,  int iMinimumWordLength, int iBiLingualDictionaryLeadingTextLine, int iBiLingualDictionaryIndentationAfterFirstLine, StringBuffer obuffer);
    public native int     ChiEngLookupDictionary(int cookie, String lpSearchFor,  String lpPinyin, int iOption, int iWhichDict, int iMaxCount,  int iMinimumWordLength, int iBiLingualDictionaryLeadingTextLine,  int iBiLingualDictionaryIndentationAfterFirstLine, StringBuffer obuffer);


    /**
     * Java arrays are passed by reference, so native code can fill the position and length arrays
     * that the caller sizes, with iMaxCap passed alongside.
     */
    public native int     ChiEngExtractSentenceWM(int cookie, String lpSouceWords, int iOption, int[] plFirstCharacterPosition, int[] plCharactersOfSentence,  int iMaxCap);
    public native int     EngChiExtractSentenceWM(int cookie, String lpSouceWords, int iOption, int[] plFirstCharacterPosition, int[] plCharactersOfSentence,  int iMaxCap);

    public native int		EngChiLookupPrefix(int cookie, String lpSearchFor, int iPrefixLookupOption, int lMaxWordLength, int lMaxResult,  int iMinimumWordLength, StringBuffer obuffer);
    public native int     ChiEngLookupPrefix(int cookie, String lpSearchFor, int iPrefixLookupOption, int lMaxWordLength, int lMaxResult,  int iMinimumWordLength, StringBuffer obuffer);

    /**
     * Fills two buffers, one with neighbouring words and one with the matched word.
     */
    public native int		ChiEngSearchWordWithNeighborWords(int cookie, String lpSearchWord, String lpParagraph, int lFirstCharacter, int lCharactersOfSentence, int iMaxPreWordsCap, StringBuffer lppPreWords, StringBuffer lppMatchedWord, int iMaxWordsCap, int iMaxWordCharCap,  int iMinResultWordLength);
    public native int		EngChiSearchWordWithNeighborWords(int cookie, String lpSearchWord, String lpParagraph, int lFirstCharacter, int lCharactersOfSentence, int iMaxPostWordsCap,StringBuffer lppPostWords, StringBuffer lppMatchedWord, int iMaxWordsCap, int iMaxWordCharCap, int iMinResultWordLength);

    public native int     ChiEngGetDictLeadCharIndex(String lpLeadChar);
    /**
     * Returns the converted text directly, with iPinyinCap passed as a size limit.
     */
    public native String ChineseStrToPinyin(int cookie, String psChineseString,int iPinyinformatIndex, int iPinyinCap);
    static {
        // Runs once when the class is initialized, and on Android it resolves "engtch" to
        // libengtch.so, so every native method depends on this load succeeding.
        System.loadLibrary("engtch");
    }
}
