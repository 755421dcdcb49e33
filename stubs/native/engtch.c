/*
 * Stand-in for the native library engtch (the English-Chinese and Chinese-English translation
 * engine behind com.selvilia.otekeclibrary.EngChiTransEngine), which cannot be had: every native
 * method the Java class declares, over the small word list of wordlist.h. It translates nothing:
 * a translation is its input marked "[EngChi]" or "[ChiEng]".
 */
#include <ctype.h>
#include "wordlist.h"

#define F(name) JNICALL Java_com_selvilia_otekeclibrary_EngChiTransEngine_##name
typedef jobject SB;

JNIEXPORT jint F(EngChiTranslateSentence)(JNIEnv *env, jobject o, jint cookie, jstring in, SB out, jint cap) { return translate(env, in, out, "[EngChi] "); }
JNIEXPORT jint F(EngChiTranslateParagraphs)(JNIEnv *env, jobject o, jint cookie, jstring in, SB out, jint cap, jint max) { return translate(env, in, out, "[EngChi] "); }
JNIEXPORT jint F(ChiEngTranslateSentence)(JNIEnv *env, jobject o, jint cookie, jstring in, SB out, jint cap) { return translate(env, in, out, "[ChiEng] "); }
JNIEXPORT jint F(ChiEngTranslateParagraphs)(JNIEnv *env, jobject o, jint cookie, jstring in, SB out, jint cap, jint max) { return translate(env, in, out, "[ChiEng] "); }

JNIEXPORT jint F(EngChiStartSession2)(JNIEnv *env, jobject o, jstring basic, jstring prof, jstring user, jstring log, jint save, jint version) { return start_session(env, basic); }
JNIEXPORT jint F(ChiEngStartSession2)(JNIEnv *env, jobject o, jstring basic, jstring prof, jstring user, jstring log, jint save, jint version) { return start_session(env, basic); }
JNIEXPORT void F(EngChiEndSession)(JNIEnv *env, jobject o) { free_words(); }
JNIEXPORT void F(ChiEngEndSession)(JNIEnv *env, jobject o) { free_words(); }

JNIEXPORT jint F(EngChiSetTranslationOptions)(JNIEnv *env, jobject o, jint cookie, jint a, jint b, jint c, jint d, jint e, jint f) { return 0; }
JNIEXPORT jint F(ChiEngSetTranslationOptions)(JNIEnv *env, jobject o, jint cookie, jint a, jint b, jint c, jint d, jint e, jint f) { return 0; }

JNIEXPORT jint F(EngChiOpenEngine)(JNIEnv *env, jobject o, jint id) { nopen++; return 0; }
JNIEXPORT jint F(ChiEngOpenEngine)(JNIEnv *env, jobject o, jint id) { nopen++; return 0; }
JNIEXPORT void F(EngChiCloseEngine)(JNIEnv *env, jobject o, jint id) { if (nopen > 0) nopen--; }
JNIEXPORT void F(ChiEngCloseEngine)(JNIEnv *env, jobject o, jint id) { if (nopen > 0) nopen--; }

JNIEXPORT jint F(EngChiSetBasicDictPathW)(JNIEnv *env, jobject o, jint id, jstring path) { return set_basic_dict(env, path); }
JNIEXPORT jint F(ChiEngSetBasicDictPathW)(JNIEnv *env, jobject o, jint id, jstring path) { return set_basic_dict(env, path); }
JNIEXPORT jint F(EngChiSetProfDictPathW)(JNIEnv *env, jobject o, jint id, jstring path, jint flag) { return set_prof_dict(env, path); }
JNIEXPORT jint F(ChiEngSetProfDictPathW)(JNIEnv *env, jobject o, jint id, jstring path, jint flag) { return set_prof_dict(env, path); }
JNIEXPORT jint F(EngChiRemoveProfDictPathM)(JNIEnv *env, jobject o, jint id, jint index) { return remove_prof_dict(index); }
JNIEXPORT jint F(ChiEngRemoveProfDictPathM)(JNIEnv *env, jobject o, jint id, jint index) { return remove_prof_dict(index); }

static int listed(const char *head)
{
    for (int i = 0; i < nwords; i++) if (strcmp(words[i].head, head) == 0) return 1;
    return 0;
}

/* lower case; an inflected form gives its listed base form (apples, studies, reading, read) */
JNIEXPORT jstring F(EngChiNormalizeEnglishWord)(JNIEnv *env, jobject o, jstring word)
{
    static const char *endings[][2] = { {"ies", "y"}, {"es", ""}, {"s", ""}, {"ed", ""}, {"ing", ""} };
    char *w = jstr(env, word), base[512];
    for (char *p = w; *p; p++) *p = tolower((unsigned char) *p);
    int known = listed(w);
    for (int i = 0; i < 5 && !known; i++) {
        size_t n = strlen(w), k = strlen(endings[i][0]);
        if (n <= k || n >= sizeof base || strcmp(w + n - k, endings[i][0]) != 0) continue;
        snprintf(base, sizeof base, "%.*s%s", (int) (n - k), w, endings[i][1]);
        if ((known = listed(base))) strcpy(w, base);
    }
    jstring r = (*env)->NewStringUTF(env, w);
    free(w);
    return r;
}

/* 1 when the text is for the other direction: Chinese given to English-Chinese, and the reverse */
JNIEXPORT jint F(EngChiCheckIfReverseTransLang)(JNIEnv *env, jobject o, jstring text)
{
    char *t = jstr(env, text);
    int s = scripts(t);
    free(t);
    return (s & HANZI) ? 1 : 0;
}

JNIEXPORT jint F(ChiEngCheckIfReverseTransLang)(JNIEnv *env, jobject o, jstring text)
{
    char *t = jstr(env, text);
    int s = scripts(t);
    free(t);
    return (s & LATIN) && !(s & HANZI) ? 1 : 0;
}

JNIEXPORT jint F(EngChiLookupDictionary)(JNIEnv *env, jobject o, jint cookie, jstring word, jstring pinyin, jint option, jint dict, jint max, jint minlen, jint lead, jint indent, SB out) { return lookup(env, word, out, BY_HEAD); }
JNIEXPORT jint F(ChiEngLookupDictionary)(JNIEnv *env, jobject o, jint cookie, jstring word, jstring pinyin, jint option, jint dict, jint max, jint minlen, jint lead, jint indent, SB out) { return lookup(env, word, out, BY_MEANING); }

JNIEXPORT jint F(EngChiExtractSentenceWM)(JNIEnv *env, jobject o, jint cookie, jstring text, jint len, jintArray first, jintArray chars, jint cap) { return sentences(env, text, len, first, chars, 0); }
JNIEXPORT jint F(ChiEngExtractSentenceWM)(JNIEnv *env, jobject o, jint cookie, jstring text, jint len, jintArray first, jintArray chars, jint cap) { return sentences(env, text, len, first, chars, 0); }

JNIEXPORT jint F(EngChiLookupPrefix)(JNIEnv *env, jobject o, jint cookie, jstring text, jint option, jint maxlen, jint max, jint minlen, SB out) { return prefix(env, text, max, out, 0); }
JNIEXPORT jint F(ChiEngLookupPrefix)(JNIEnv *env, jobject o, jint cookie, jstring text, jint option, jint maxlen, jint max, jint minlen, SB out) { return prefix(env, text, max, out, 1); }

JNIEXPORT jint F(EngChiSearchWordWithNeighborWords)(JNIEnv *env, jobject o, jint cookie, jstring word, jstring word2, jint total, jint dict, jint sub, SB before, SB after, jint bufsize, jint max, jint sort) { return neighbours(env, word, max, before, after); }
JNIEXPORT jint F(ChiEngSearchWordWithNeighborWords)(JNIEnv *env, jobject o, jint cookie, jstring word, jstring word2, jint total, jint dict, jint sub, SB before, SB after, jint bufsize, jint max, jint sort) { return neighbours(env, word, max, before, after); }

JNIEXPORT jint F(ChiEngGetDictLeadCharIndex)(JNIEnv *env, jobject o, jstring lead) { return lead_index(env, lead); }
JNIEXPORT jstring F(ChineseStrToPinyin)(JNIEnv *env, jobject o, jint cookie, jstring text, jint format, jint cap) { return pinyin(env, text); }
