/*
 * Routes translation, dictionary and text-utility calls to one of two shared engines according to
 * a language-pair code from 1 to 8. Codes 1 to 4 go to EngChiTransEngine and codes 5 to 8 go to
 * JpnChiTransEngine. StartSession must run first: it creates the needed engine on demand, records
 * the pair in the static m_iTransLanguage and keeps the basic dictionary path, which OpenEngine
 * later applies to each thread. Most other methods switch on m_iTransLanguage, forward their
 * arguments to the matching engine method and return its code, so with no session they do nothing
 * and return 0, false or their input. The engines and session fields are static and shared by all
 * instances, while the kana tables belong to each instance and are used only by
 * normalizeToJapaneseKeyword.
 */
package com.selvilia.otektranslib;

import com.selvilia.otekeclibrary.EngChiTransEngine;
import com.selvilia.otekjclibrary.JpnChiTransEngine;

public class OtekTransEngine {
	/**
	 * Shared by every instance and created lazily by StartSession for pairs 1 to 4. Methods that
	 * take the pair code as a parameter instead of reading m_iTransLanguage need a matching
	 * session to have been started first, or this is still null.
	 */
	private static EngChiTransEngine engchiengine = null;
	/**
	 * Same lifecycle as engchiengine, but created for pairs 5 to 8.
	 */
	private static JpnChiTransEngine jpnchiengine = null;

	/**
	 * Holds the pair code given to StartSession, or 0 after EndSession. Every dispatching method
	 * reads it, so changing it redirects all instances at once.
	 */
	public static int m_iTransLanguage = 0;
	public static int m_iCounterPartTransLanguage = 0;
	/**
	 * Set only by StartSession. It is 1 for pairs 1 and 2 and 4 for pairs 5 and 6. For
	 * Chinese-source pairs it is 2 when the code is odd (3, 7) and 3 when it is even (4, 8).
	 * EndSession leaves it, and m_iTargetLanguage, unchanged.
	 */
	public static int m_iSourceLanguage = 0;
	/**
	 * Follows the same pattern as m_iSourceLanguage: 1 for pairs 3 and 4, 4 for pairs 7 and 8, 2
	 * for odd codes 1 and 5, and 3 for even codes 2 and 6. For example, pair 6 gives source 4 and
	 * target 3.
	 */
	public static int m_iTargetLanguage = 0;
	public static int m_iCurDictIndex = 0;

	/**
	 * Saved by StartSession so that OpenEngine can hand it to each thread's engine right after
	 * opening it.
	 */
	private static String m_sBasicDictPath = "";

	public static String m_sEnginePath = "";
	public static String m_sCounterPartEnginePath = "";
	
	
	   // small kana, voiced kana and dot marks, mapped entry by entry to normalized_char_table
	   char char_table[] = {  '\u3041',
							  '\u3043',
							  '\u3045',
							  '\u3047',
							  '\u3049',
							  '\u304c',
							  '\u304e',
							  '\u3050',
							  '\u3052',
							  '\u3054',
							  '\u3056',
							  '\u3058',
							  '\u305a',
							  '\u305c',
							  '\u305e',
							  '\u3060',
							  '\u3062',
							  '\u3063',
							  '\u3065',
							  '\u3067',
							  '\u3069',
							  '\u3070',
							  '\u3071',
							  '\u3073',
							  '\u3074',
							  '\u3076',
							  '\u3077',
							  '\u3079',
							  '\u307a',
							  '\u307c',
							  '\u307d',
							  '\u3083',
							  '\u3085',
							  '\u3087',
							  '\u308e',
							  '\uff0e',
							  '\u2027',
							  '0'      //stop character
						   };

	   /**
	    * Must stay index-aligned with char_table, have the same length and end with the same '0'
	    * sentinel. Entry jj replaces char_table[jj]. Several source characters share one target;
	    * for example, entries 17 and 18 hold the same character.
	    */
	   char normalized_char_table[] = {  '\u3042',
										 '\u3044',
										 '\u3046',
										 '\u3048',
										 '\u304a',
										 '\u304b',
										 '\u304d',
										 '\u304f',
										 '\u3051',
										 '\u3053',
										 '\u3055',
										 '\u3057',
										 '\u3059',
										 '\u305b',
										 '\u305d',
										 '\u305f',
										 '\u3061',
										 '\u3064',
										 '\u3064',
										 '\u3066',
										 '\u3068',
										 '\u306f',
										 '\u306f',
										 '\u3072',
										 '\u3072',
										 '\u3075',
										 '\u3075',
										 '\u3078',
										 '\u3078',
										 '\u307b',
										 '\u307b',
										 '\u3084',
										 '\u3086',
										 '\u3088',
										 '\u308f',
										 '\u30FB',
										 '\u30FB',
										 '0' //stop character
		
									  };
	
	/**
	 * Creates the engine if no earlier session needed it, sets the source and target codes, and
	 * calls that engine's start method for the chosen direction. An empty string is passed as the
	 * third path. The return code comes from the engine. A code outside 1 to 8 skips every branch
	 * and returns 0.
	 */
	public int StartSession(String sBasicDictPath, String sAllProfDictPath, String sCounterPartBasicDictPath, String sCooperateEngineBasicDictPath, int LoadDictionaryToMemory, int TransLanguage) {
		int iRetCode = 0;
		
		switch (TransLanguage) {
			case 1:		// English to Chinese
			case 2:		// English to Chinese
				m_iSourceLanguage = 1;
				if (TransLanguage == 1)
					m_iTargetLanguage = 2;
				else
					m_iTargetLanguage = 3;

				// An existing engine is reused, so a Chinese-to-English session shares the object
				// created for English to Chinese.
				if (engchiengine == null)
					engchiengine = new EngChiTransEngine();
				iRetCode = engchiengine.EngChiStartSession2(		// Start this session
					sBasicDictPath,
					sAllProfDictPath,
					"",
					sCounterPartBasicDictPath,
					LoadDictionaryToMemory,
					TransLanguage
				);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				if (TransLanguage == 3)
					m_iSourceLanguage = 2;
				else
					m_iSourceLanguage = 3;
				m_iTargetLanguage = 1;
				if (engchiengine == null)
					engchiengine = new EngChiTransEngine();
				iRetCode = engchiengine.ChiEngStartSession2(		// Start this session
					sBasicDictPath,
					sAllProfDictPath,
					"",
					sCounterPartBasicDictPath,
					LoadDictionaryToMemory,
					TransLanguage
					);
				break;
			case 5:		// Japanese to Chinese
			case 6:		// Japanese to Chinese
				m_iSourceLanguage = 4;
				if (TransLanguage == 5)
					m_iTargetLanguage = 2;
				else
					m_iTargetLanguage = 3;
				if (jpnchiengine == null)
					jpnchiengine = new JpnChiTransEngine();
				iRetCode = jpnchiengine.JpnChiStartSession2(		// Start this session
					sBasicDictPath,
					sAllProfDictPath,
					"",
					sCounterPartBasicDictPath,
					LoadDictionaryToMemory,
					TransLanguage
				);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				if (TransLanguage == 7)
					m_iSourceLanguage = 2;
				else
					m_iSourceLanguage = 3;
				m_iTargetLanguage = 4;
				if (jpnchiengine == null)
					jpnchiengine = new JpnChiTransEngine();
				iRetCode = jpnchiengine.ChiJpnStartSession2(		// Start this session
					sBasicDictPath,
					sAllProfDictPath,
					"",
					sCounterPartBasicDictPath,
					LoadDictionaryToMemory,
					TransLanguage
				);
				break;
			default:
				break;

		}

		// Stored after the switch even when the engine start returned non-zero, so later calls
		// still dispatch to that engine.
		m_iTransLanguage = TransLanguage;

		m_sBasicDictPath = sBasicDictPath;
		return iRetCode;
	}
	
	
	/**
	 * Ends the current pair's session and resets m_iTransLanguage to 0. Until the next
	 * StartSession, the dispatching methods fall to their default branches. The engine object
	 * stays referenced for reuse.
	 */
	public void EndSession() { 
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				engchiengine.EngChiEndSession();
				break;
			case 3:		// Chinese to English
			case 4:
				engchiengine.ChiEngEndSession();
				break;
				
			case 5:		// Japanese to Chinese
			case 6:
				jpnchiengine.JpnChiEndSession();
				break;
			case 7:	    // Chinese to Japanese
			case 8:
				jpnchiengine.ChiJpnEndSession();
				break;
			default:
				break;
		}
		m_iTransLanguage = 0;
	}
	
	
	/**
	 * Opens the per-thread engine for the current pair and then gives it the saved basic
	 * dictionary path. The path is set only if opening returned 0, so the result is the open code
	 * on failure and the path-setting code otherwise. With no session it returns 0 and opens
	 * nothing.
	 */
	public int OpenEngine (int ThreadID) {
		int iRetCode = 0;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiOpenEngine(ThreadID);
				if (iRetCode == 0) {
					iRetCode = engchiengine.EngChiSetBasicDictPathW(ThreadID,
							m_sBasicDictPath
							);
				}
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngOpenEngine(ThreadID);
				if (iRetCode == 0) {
					iRetCode = engchiengine.ChiEngSetBasicDictPathW(ThreadID,
							m_sBasicDictPath
							);
				}
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiOpenEngine(ThreadID);
				if (iRetCode == 0) {
					iRetCode = jpnchiengine.JpnChiSetBasicDictPathW(ThreadID,
							m_sBasicDictPath
							);
				}
				break; 
			case 7:	    // Chinese to Japanese
		    case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnOpenEngine(ThreadID);
				if (iRetCode == 0) {
					iRetCode = jpnchiengine.ChiJpnSetBasicDictPathW(ThreadID,
							m_sBasicDictPath
							);
				}
				break; 
			default:
				break;			
		}
		return iRetCode;
	}
	
	
	/**
	 * Counterpart of OpenEngine for one thread. Because the method is void, the removal and close
	 * codes are not passed back.
	 */
	public void CloseEngine (int ThreadID) {
		int iRetCode = 0;
		
		// remove professional dictionaries until the engine reports an error, then close
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				// Passes index 0 on every pass. The loop ends only when the engine returns a
				// non-zero code, and the close call then runs whatever that code was.
				while(iRetCode == 0)
					iRetCode = engchiengine.EngChiRemoveProfDictPathM(ThreadID, 0);
				engchiengine.EngChiCloseEngine(ThreadID);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				while(iRetCode == 0)
					iRetCode = engchiengine.ChiEngRemoveProfDictPathM(ThreadID, 0);
				engchiengine.ChiEngCloseEngine(ThreadID);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				while(iRetCode == 0)
					iRetCode = jpnchiengine.JpnChiRemoveProfDictPathM(ThreadID, 0);
				jpnchiengine.JpnChiCloseEngine(ThreadID);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				while(iRetCode == 0)
					iRetCode = jpnchiengine.ChiJpnRemoveProfDictPathM(ThreadID, 0);
				jpnchiengine.ChiJpnCloseEngine(ThreadID);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Forwards the text, output buffer, buffer size and alternate count to the current pair's
	 * paragraph translator and returns its code. With no session the buffer is untouched and 0 is
	 * returned.
	 */
	public int TranslateParagraphs(int ThreadID, String sText, StringBuffer sTranslation, int TranslationBufSize, int MaxAlternateAllowed) {
		int iRetCode = 0;
	
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiTranslateParagraphs(ThreadID, sText, sTranslation, TranslationBufSize, MaxAlternateAllowed);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngTranslateParagraphs(ThreadID, sText, sTranslation, TranslationBufSize, MaxAlternateAllowed);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiTranslateParagraphs(ThreadID, sText, sTranslation, TranslationBufSize, MaxAlternateAllowed);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnTranslateParagraphs(ThreadID, sText, sTranslation, TranslationBufSize, MaxAlternateAllowed);
				break;
			default:
				break;
		}
		return iRetCode;
	}
	
	
	/**
	 * English pairs use the plain paragraph translator and never write sTaggedSourceText. Japanese
	 * pairs call the tagging variant, which also receives the tagged buffer, its size and
	 * GrammarTreeDataSize. The alternate count is fixed at 0 on every branch.
	 */
	public int TranslateParagraphsAndTagSource(int ThreadID, String sText, StringBuffer sTranslation, int TranslationBufSize,
			StringBuffer sTaggedSourceText, int TaggedSourceBufSize, int GrammarTreeDataSize) {
		int iRetCode = 0;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiTranslateParagraphs(ThreadID, sText, sTranslation, TranslationBufSize, 0);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngTranslateParagraphs(ThreadID, sText, sTranslation, TranslationBufSize, 0);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiTranslateParagraphsAndTagSource(ThreadID, sText, sTranslation, TranslationBufSize, 0,
						sTaggedSourceText, TaggedSourceBufSize, GrammarTreeDataSize);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnTranslateParagraphsAndTagSource(ThreadID, sText, sTranslation, TranslationBufSize, 0,
						sTaggedSourceText, TaggedSourceBufSize, GrammarTreeDataSize);
				break;
			default:
				break;
		}
	
		if (iRetCode != 0) {                                      // on failure, return the untagged source text
			// Clearing before appending leaves exactly the source text. For example, with a return
			// code of 3 and old contents "abc", the buffer ends up equal to sText. With code 0,
			// the buffer keeps whatever was already there or whatever the engine wrote.
			if (sTaggedSourceText.length() > 0)
				sTaggedSourceText.delete(0, sTaggedSourceText.length());
			sTaggedSourceText.append(sText);
		}

		return iRetCode;
	}
	
	/**
	 * Uses the same dispatch as TranslateParagraphs for a single sentence, with no alternate
	 * argument. MaxTranslationSize is passed through unchanged.
	 */
	public int TranslateSentence(int ThreadID, String sSentence, StringBuffer sTranslation, int MaxTranslationSize) {
		int iRetCode = 0;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiTranslateSentence(ThreadID, sSentence, sTranslation, MaxTranslationSize);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngTranslateSentence(ThreadID, sSentence, sTranslation, MaxTranslationSize);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiTranslateSentence(ThreadID, sSentence, sTranslation, MaxTranslationSize);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnTranslateSentence(ThreadID, sSentence, sTranslation, MaxTranslationSize);
				break;
			default:
				break;
		}

		return iRetCode;
	}
	
	
	/**
	 * Sends the same seven option values to whichever direction is active, including
	 * DisplayKatakanaSource for the English pairs. The engine's code is returned, or 0 with no
	 * session.
	 */
	public int SetTranslationOptions(int ThreadID, int MaxTotalAlternate, int FullSizeMark, int TransMode, 
			int TransFormality, int ReplacePhrase, int DisplayKatakanaSource) {
		int iRetCode = 0;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiSetTranslationOptions(ThreadID, MaxTotalAlternate, FullSizeMark,
						TransMode, TransFormality, ReplacePhrase, DisplayKatakanaSource);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngSetTranslationOptions(ThreadID, MaxTotalAlternate, FullSizeMark,
						TransMode, TransFormality, ReplacePhrase, DisplayKatakanaSource);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiSetTranslationOptions(ThreadID, MaxTotalAlternate, FullSizeMark, 
						TransMode, TransFormality, ReplacePhrase, DisplayKatakanaSource);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnSetTranslationOptions(ThreadID, MaxTotalAlternate, FullSizeMark, 
						TransMode, TransFormality, ReplacePhrase, DisplayKatakanaSource);
				break;
			default:
				break;
		}
		return iRetCode;
	}

	
	/**
	 * Converts the engine's integer answer for sSourceText to a boolean. With no session iRetCode
	 * stays 0, so the result is false.
	 */
	public boolean CheckIfReverseTransLang(String sSourceText) {
		int	iRetCode = 0; 
		boolean bRetCode = false;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiCheckIfReverseTransLang(sSourceText);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngCheckIfReverseTransLang(sSourceText);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiCheckIfReverseTransLang(sSourceText);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnCheckIfReverseTransLang(sSourceText);
				break;
			default:
				break;
		}
		if (iRetCode != 0) // non-zero means the reverse translation pair applies
			bRetCode = true;
			
		return bRetCode;
	}
	
	
	/**
	 * A pure mapping with no engine call. It reverses the direction while keeping the odd or even
	 * variant: 1↔3, 2↔4, 5↔7 and 6↔8. For example, a session started with 6 returns 8, and 0 is
	 * returned with no session.
	 */
	public int GetReverseTransLang() {
		int iReverseTransLang = 0;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
				iReverseTransLang = 3;
				break;
			case 2:
				iReverseTransLang = 4;
				break;
			case 3:	    // Chinese to English
				iReverseTransLang = 1;
				break;
			case 4:	    // Chinese to English
				iReverseTransLang = 2;
				break;
			case 5:		// Japanese to Chinese
				iReverseTransLang = 7;
				break;
			case 6:
				iReverseTransLang = 8;
				break;
			case 7:	    // Chinese to Japanese
				iReverseTransLang = 5;
				break;
			case 8:	    // Chinese to Japanese
				iReverseTransLang = 6;
				break;
			default:
				break;
		}

		return iReverseTransLang;
	}

	
	/**
	 * Forwards the text, its length, both int arrays and the CheckSentTypeOnly flag to the active
	 * engine and returns its code. The arrays are passed by reference, so anything the engine
	 * writes into them is visible to the caller.
	 */
	public int ExtractSentenceWM(int ThreadID, String sText, int TextLen, int[] SentLen, int[] SentType, int CheckSentTypeOnly) {
		int iRetCode = 0;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiExtractSentenceWM(ThreadID, sText, TextLen, SentLen, SentType, CheckSentTypeOnly);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngExtractSentenceWM(ThreadID, sText, TextLen, SentLen, SentType, CheckSentTypeOnly);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiExtractSentenceWM(ThreadID, sText, TextLen, SentLen, SentType, CheckSentTypeOnly);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnExtractSentenceWM(ThreadID, sText, TextLen, SentLen, SentType, CheckSentTypeOnly);
				break;
			default:
				break;
		}
		return iRetCode;
	}
	
	
	/**
	 * Pairs with Chinese as the target (1, 2, 5, 6) call the converter with thread 0 whatever
	 * ThreadID is. Chinese-source pairs pass ThreadID. With no session the input string is
	 * returned unchanged.
	 */
	public String ChineseStrToPinyin(int ThreadID, String sChineseStr, int ToneNotation, int RemoveCommonMultiplePinyin) {
		String	sPinyin;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				sPinyin = engchiengine.ChineseStrToPinyin(0, sChineseStr, ToneNotation, RemoveCommonMultiplePinyin);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				sPinyin = engchiengine.ChineseStrToPinyin(ThreadID, sChineseStr, ToneNotation, RemoveCommonMultiplePinyin);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				sPinyin = jpnchiengine.ChineseStrToPinyin(0, sChineseStr, ToneNotation, RemoveCommonMultiplePinyin);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				sPinyin = jpnchiengine.ChineseStrToPinyin(ThreadID, sChineseStr, ToneNotation, RemoveCommonMultiplePinyin);
				break;
			default:
				sPinyin = sChineseStr;  // return original string
				break;
		}
		return sPinyin;
	}

	
	/**
	 * Passes the path and slot Index to the active direction for ThreadID. RemoveProfDictPath and
	 * the loop in CloseEngine call the matching removal methods.
	 */
	public int SetProfDictPath(int ThreadID, String sProfDictPath, int Index) {
		int iRetCode = 0;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiSetProfDictPathW(ThreadID, sProfDictPath, Index);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngSetProfDictPathW(ThreadID, sProfDictPath, Index);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiSetProfDictPathW(ThreadID, sProfDictPath, Index);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnSetProfDictPathW(ThreadID, sProfDictPath, Index);
				break;
			default:
				break;
		}
		return iRetCode;
	}
	
	
	/**
	 * Removes the given slot. CloseEngine calls the same engine methods with index 0 in a loop.
	 */
	public int RemoveProfDictPath(int ThreadID, int Index) {
		int iRetCode = 0;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiRemoveProfDictPathM(ThreadID, Index);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngRemoveProfDictPathM(ThreadID, Index);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiRemoveProfDictPathM(ThreadID, Index);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnRemoveProfDictPathM(ThreadID, Index);
				break;
			default:
				break;
		}
		return iRetCode;
	}
	
	
	
	/**
	 * Unlike LookupDictionary, this does not clear sWordList first, so any earlier contents reach
	 * the engine unchanged.
	 */
	public int LookupPrefix(int ThreadID, String sPrefix, int DictType, int SubDictIndex, int MaxWordCount, 
										int ListBufSize, StringBuffer sWordList) { 
		int iRetCode = 0;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiLookupPrefix(ThreadID, sPrefix, DictType, SubDictIndex, MaxWordCount, ListBufSize, sWordList);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngLookupPrefix(ThreadID, sPrefix, DictType, SubDictIndex, MaxWordCount, ListBufSize, sWordList);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiLookupPrefix(ThreadID, sPrefix, DictType, SubDictIndex, MaxWordCount, ListBufSize, sWordList);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnLookupPrefix(ThreadID, sPrefix, DictType, SubDictIndex, MaxWordCount, ListBufSize, sWordList);
				break;
			default:
				break;
		}
		return iRetCode;
	}
	
	
	/**
	 * Clearing sLookupData first means a default pair code returns 0 with an empty buffer. Because
	 * the pair comes from iTransLang, the engine for that group (1–4 or 5–8) must already have
	 * been created by a StartSession.
	 */
	public int LookupDictionary(int ThreadID, String sWord, String sWord2, int DictType, int SubDictIndex, int ExactMatch,
										int AppendInfoToTranslation, int DisplayLanguage, int GetDetailData, StringBuffer sLookupData, int iTransLang) {
		int	iRetCode = 0;
		
		if (sLookupData.length() > 0)
			sLookupData.delete(0, sLookupData.length());

		// use trans language from caller instead of m_iTransLanguage
		switch (iTransLang) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiLookupDictionary(ThreadID, sWord, sWord2, DictType, SubDictIndex, ExactMatch,
						AppendInfoToTranslation, DisplayLanguage, GetDetailData, sLookupData);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngLookupDictionary(ThreadID, sWord, sWord2, DictType, SubDictIndex, ExactMatch,
						AppendInfoToTranslation, DisplayLanguage, GetDetailData, sLookupData);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiLookupDictionary(ThreadID, sWord, sWord2, DictType, SubDictIndex, ExactMatch,
						AppendInfoToTranslation, DisplayLanguage, GetDetailData, sLookupData);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnLookupDictionary(ThreadID, sWord, sWord2, DictType, SubDictIndex, ExactMatch,
						AppendInfoToTranslation, DisplayLanguage, GetDetailData, sLookupData);
				break;
			default:
				break;
		}
		return iRetCode;
	}

	
	/**
	 * Only codes 5 and 6 reach an engine. Every other code, including 0, returns 517 without
	 * touching sLookupData, and the buffer is not cleared before the Japanese call either.
	 */
	public int LookupExactWord(int ThreadID, String sWord, String sWord2, int DictType, int SubDictIndex, 
								int AppendInfoToTranslation, int DisplayLanguage, int GetDetailData, 
								StringBuffer sLookupData, int iTransLang) {
  		int	iRetCode = 517;	// returned when the language pair has no exact word lookup
		
		  // use trans language from caller instead of m_iTransLanguage
		   switch (iTransLang) {
			case 1:		// English to Chinese
			case 2:
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiLookupExactWord(ThreadID, sWord, sWord2, DictType, SubDictIndex, 
							AppendInfoToTranslation, DisplayLanguage, GetDetailData, sLookupData);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				break;
			default:
				break;
		}
		return iRetCode;  
	}

	
	/**
	 * Passes the word, both neighbour-list buffers, their size limits and the iSortByKanzi flag to
	 * the active engine unchanged. Neither buffer is cleared here.
	 */
	public int SearchWordWithNeighborWords(int ThreadID, String sWord, String sWord2, int TotalWord, int DictType, int SubDictIndex, 
			StringBuffer PrevWordList, StringBuffer NextWordList, int ListBufSize, int MaxWordCount, int iSortByKanzi) {
		int iRetCode = 0;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				iRetCode = engchiengine.EngChiSearchWordWithNeighborWords(ThreadID, sWord, sWord2, TotalWord, 
										DictType, SubDictIndex, PrevWordList, NextWordList, ListBufSize, MaxWordCount, iSortByKanzi);
				break;
			case 3:	    // Chinese to English
			case 4:	    // Chinese to English
				iRetCode = engchiengine.ChiEngSearchWordWithNeighborWords(ThreadID, sWord, sWord2, TotalWord, 
						DictType, SubDictIndex, PrevWordList, NextWordList, ListBufSize, MaxWordCount, iSortByKanzi);
				break;
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiSearchWordWithNeighborWords(ThreadID, sWord, sWord2, TotalWord, 
						DictType, SubDictIndex, PrevWordList, NextWordList, ListBufSize, MaxWordCount, iSortByKanzi);
				break;
			case 7:	    // Chinese to Japanese
			case 8:	    // Chinese to Japanese
				iRetCode = jpnchiengine.ChiJpnSearchWordWithNeighborWords(ThreadID, sWord, sWord2, TotalWord, 
						DictType, SubDictIndex, PrevWordList, NextWordList, ListBufSize, MaxWordCount, iSortByKanzi);
				break;
			default:
				break;
		}
		return iRetCode;
	}

	/**
	 * Only the English-to-Chinese pairs normalize. Every other pair, including Chinese to English,
	 * and the no-session case return sWord itself.
	 */
	public String NormalizeEnglishWord(String sWord) {
		String sNormalizedWord;
		
		switch (m_iTransLanguage) {
			case 1:		// English to Chinese
			case 2:
				sNormalizedWord = engchiengine.EngChiNormalizeEnglishWord(sWord);
				break;
			default:
				sNormalizedWord = sWord;
				break;
		}
		return sNormalizedWord;
	}
	
	
	/**
	 * Only codes 5 and 6 call the Japanese engine; any other code returns 0 without a call. The
	 * pair comes from the parameter, so m_iTransLanguage is ignored here.
	 */
	public int IsKanzi (String sWord, int iTransLanguage) {
		int iRetCode = 0;
		
		switch (iTransLanguage) {
			case 5:		// Japanese to Chinese
			case 6:
				iRetCode = jpnchiengine.JpnChiIsKanzi(sWord);
				break;
			default:
				break;
		}
		return iRetCode;
	}
	
	/**
	 * Codes 3 to 8 each reach an engine, while codes 1, 2 and any other value return 0. As with
	 * LookupDictionary, the caller's code selects the engine, which must already exist.
	 */
	public int GetDictLeadCharIndex (String sWord, int iTransLanguage) {
		int iRetCode = 0;
		
		switch (iTransLanguage) {
			case 1:	
			case 2:
				break;
			case 3:
			case 4:
				iRetCode = engchiengine.ChiEngGetDictLeadCharIndex(sWord);
				break;
			case 5:		// Japanese to Chinese
			case 6:   
				iRetCode = jpnchiengine.JpnChiGetDictLeadCharIndex(sWord);
				break;
			case 7:
			case 8:
				iRetCode = jpnchiengine.ChiJpnGetDictLeadCharIndex(sWord);
				break;
			default:
				break;
		}
		return iRetCode;
	}
	
	/**
	 * Builds a new string where each character found in char_table is replaced by the entry at the
	 * same index of normalized_char_table; every other character is copied. For example, the
	 * character at char_table index 17 followed by 'a' becomes normalized_char_table[17] then 'a'.
	 * Empty input gives an empty string, and a null sWord throws NullPointerException at length().
	 */
	public String normalizeToJapaneseKeyword(String sWord)
	   {
	      int  StrLen = sWord.length();
	      StringBuffer unichar_str = new StringBuffer("");
	      char charcode, charcode2;
	      int  jj;

	      for(int i = 0; i < StrLen; i++) 
	      {
	         charcode = sWord.charAt(i);
	         // This is a linear scan, so each input character costs up to 37 comparisons. The loop
	         // stops on a match or at the '0' sentinel, and leaves jj at the sentinel index when
	         // nothing matched.
	         for(jj=0; char_table[jj] != '0'; jj++)
	         {
	            charcode2 = char_table[jj];
	           	if (charcode == charcode2) 
	           		break;
	         }
	         // Testing the entry at jj tells the two loop exits apart. An input '0' reaches the
	         // sentinel without a comparison and is copied as itself.
	         if (char_table[jj] != '0')
	         	unichar_str.append(normalized_char_table[jj]);
	         else
	        	 unichar_str.append(charcode);

	      }
	      
	      String sNewWord = unichar_str.toString();
	      return sNewWord;
	   }
	
}
