/*
 * Stand-in for the native library jpntch (the Japanese-Chinese and Chinese-Japanese translation
 * engine behind com.selvilia.otekjclibrary.JpnChiTransEngine), which cannot be had: every native
 * method the Java class declares, over the small word list of wordlist.h. It translates nothing:
 * a translation is its input marked "[JpnChi]" or "[ChiJpn]", and the tagged source is the source.
 */
#include "wordlist.h"

#define F(name) JNICALL Java_com_selvilia_otekjclibrary_JpnChiTransEngine_##name
typedef jobject SB;

JNIEXPORT jint F(JpnChiTranslateSentence)(JNIEnv *env, jobject o, jint e, jstring in, SB out, jint option) { return translate(env, in, out, "[JpnChi] "); }
JNIEXPORT jint F(ChiJpnTranslateSentence)(JNIEnv *env, jobject o, jint e, jstring in, SB out, jint option) { return translate(env, in, out, "[ChiJpn] "); }
JNIEXPORT jint F(JpnChiTranslateParagraphs)(JNIEnv *env, jobject o, jint e, jstring in, SB out, jint n, jint type) { return translate(env, in, out, "[JpnChi] "); }
JNIEXPORT jint F(ChiJpnTranslateParagraphs)(JNIEnv *env, jobject o, jint e, jstring in, SB out, jint n, jint type) { return translate(env, in, out, "[ChiJpn] "); }

JNIEXPORT jint F(JpnChiTranslateParagraphsAndTagSource)(JNIEnv *env, jobject o, jint e, jstring in, SB out, jint n, jint type, SB tagged, jint max, jint option)
{
    translate(env, in, tagged, "");
    return translate(env, in, out, "[JpnChi] ");
}

JNIEXPORT jint F(ChiJpnTranslateParagraphsAndTagSource)(JNIEnv *env, jobject o, jint e, jstring in, SB out, jint n, jint type, SB tagged, jint max, jint option)
{
    translate(env, in, tagged, "");
    return translate(env, in, out, "[ChiJpn] ");
}

JNIEXPORT jint F(JpnChiExtractSentenceWM)(JNIEnv *env, jobject o, jint e, jstring text, jint len, jintArray start, jintArray end, jint mode) { return sentences(env, text, len, start, end, 1); }
JNIEXPORT jint F(ChiJpnExtractSentenceWM)(JNIEnv *env, jobject o, jint e, jstring text, jint len, jintArray start, jintArray end, jint mode) { return sentences(env, text, len, start, end, 1); }

JNIEXPORT jint F(JpnChiGetDictLeadCharIndex)(JNIEnv *env, jobject o, jstring text) { return lead_index(env, text); }
JNIEXPORT jint F(ChiJpnGetDictLeadCharIndex)(JNIEnv *env, jobject o, jstring text) { return lead_index(env, text); }

JNIEXPORT jint F(JpnChiLookupExactWord)(JNIEnv *env, jobject o, jint e, jstring word, jstring lang, jint code, jint max, jint option, jint reversed, jint callback, SB out) { return lookup(env, word, out, BY_HEAD); }
JNIEXPORT jint F(JpnChiLookupDictionary)(JNIEnv *env, jobject o, jint e, jstring word, jstring word2, jint a, jint b, jint c, jint d, jint f, jint g, SB out) { return lookup(env, word, out, BY_HEAD | BY_READING); }
JNIEXPORT jint F(ChiJpnLookupDictionary)(JNIEnv *env, jobject o, jint e, jstring word, jstring word2, jint a, jint b, jint c, jint d, jint f, jint g, SB out) { return lookup(env, word, out, BY_MEANING); }

JNIEXPORT jint F(JpnChiLookupPrefix)(JNIEnv *env, jobject o, jint e, jstring text, jint code, jint num, jint max, jint option, SB out) { return prefix(env, text, max, out, 0); }
JNIEXPORT jint F(ChiJpnLookupPrefix)(JNIEnv *env, jobject o, jint e, jstring text, jint code, jint num, jint max, jint option, SB out) { return prefix(env, text, max, out, 1); }

/* 1 when the first character is a kanji */
JNIEXPORT jint F(JpnChiIsKanzi)(JNIEnv *env, jobject o, jstring text)
{
    char *t = jstr(env, text);
    int len;
    unsigned c = next_char((const unsigned char *) t, &len);
    free(t);
    return c >= 0x4E00 && c <= 0x9FFF ? 1 : 0;
}

JNIEXPORT jint F(JpnChiOpenEngine)(JNIEnv *env, jobject o, jint type) { nopen++; return 0; }
JNIEXPORT jint F(ChiJpnOpenEngine)(JNIEnv *env, jobject o, jint type) { nopen++; return 0; }
JNIEXPORT void F(JpnChiCloseEngine)(JNIEnv *env, jobject o, jint e) { if (nopen > 0) nopen--; }
JNIEXPORT void F(ChiJpnCloseEngine)(JNIEnv *env, jobject o, jint e) { if (nopen > 0) nopen--; }
JNIEXPORT void F(JpnChiEndSession)(JNIEnv *env, jobject o) { free_words(); }
JNIEXPORT void F(ChiJpnEndSession)(JNIEnv *env, jobject o) { free_words(); }

JNIEXPORT jint F(JpnChiSetProfDictPathW)(JNIEnv *env, jobject o, jint e, jstring path, jint index) { return set_prof_dict(env, path); }
JNIEXPORT jint F(ChiJpnSetProfDictPathW)(JNIEnv *env, jobject o, jint e, jstring path, jint index) { return set_prof_dict(env, path); }
JNIEXPORT jint F(JpnChiRemoveProfDictPathM)(JNIEnv *env, jobject o, jint e, jint index) { return remove_prof_dict(index); }
JNIEXPORT jint F(ChiJpnRemoveProfDictPathM)(JNIEnv *env, jobject o, jint e, jint index) { return remove_prof_dict(index); }
JNIEXPORT jint F(JpnChiSetBasicDictPathW)(JNIEnv *env, jobject o, jint e, jstring path) { return set_basic_dict(env, path); }
JNIEXPORT jint F(ChiJpnSetBasicDictPathW)(JNIEnv *env, jobject o, jint e, jstring path) { return set_basic_dict(env, path); }
JNIEXPORT jint F(JpnChiStartSession2)(JNIEnv *env, jobject o, jstring basic, jstring prog, jstring p1, jstring p2, jint src, jint dst) { return start_session(env, basic); }
JNIEXPORT jint F(ChiJpnStartSession2)(JNIEnv *env, jobject o, jstring basic, jstring prog, jstring p1, jstring p2, jint src, jint dst) { return start_session(env, basic); }

JNIEXPORT jint F(JpnChiSearchWordWithNeighborWords)(JNIEnv *env, jobject o, jint e, jstring word, jstring word2, jint len, jint code, jint caller, SB before, SB after, jint index, jint max, jint range) { return neighbours(env, word, max, before, after); }
JNIEXPORT jint F(ChiJpnSearchWordWithNeighborWords)(JNIEnv *env, jobject o, jint e, jstring word, jstring word2, jint len, jint code, jint caller, SB before, SB after, jint index, jint max, jint range) { return neighbours(env, word, max, before, after); }

JNIEXPORT jint F(JpnChiSetTranslationOptions)(JNIEnv *env, jobject o, jint e, jint a, jint b, jint c, jint d, jint f, jint g) { return 0; }
JNIEXPORT jint F(ChiJpnSetTranslationOptions)(JNIEnv *env, jobject o, jint e, jint a, jint b, jint c, jint d, jint f, jint g) { return 0; }

/* 1 when the text is for the other direction: Chinese (kanji, no kana) given to Japanese-Chinese,
   Japanese (with kana) given to Chinese-Japanese */
JNIEXPORT jint F(JpnChiCheckIfReverseTransLang)(JNIEnv *env, jobject o, jstring text)
{
    char *t = jstr(env, text);
    int s = scripts(t);
    free(t);
    return (s & HANZI) && !(s & KANA) ? 1 : 0;
}

JNIEXPORT jint F(ChiJpnCheckIfReverseTransLang)(JNIEnv *env, jobject o, jstring text)
{
    char *t = jstr(env, text);
    int s = scripts(t);
    free(t);
    return (s & KANA) ? 1 : 0;
}

JNIEXPORT jstring F(ChineseStrToPinyin)(JNIEnv *env, jobject o, jint e, jstring text, jint type, jint colour) { return pinyin(env, text); }
