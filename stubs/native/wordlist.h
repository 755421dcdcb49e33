/*
 * Stand-in, shared by engtch.c and jpntch.c: the part of the translation engines' native
 * libraries that their Java bindings reach, over a small word list instead of the engines'
 * dictionaries. The list is <basic dictionary folder>/words.txt, UTF-8, one entry a line:
 *   headword TAB reading TAB part of speech TAB meanings (;) TAB pinyin of the first meaning
 * A translation gives back its input marked as such; lookups, prefixes, neighbour words,
 * pinyin, sentences and the script checks are computed from the input and the list.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define MAXWORDS 1024
#define MAXPROF 8

typedef struct { char *head, *reading, *pos, *mean, *pinyin; } Entry;

static Entry words[MAXWORDS];
static int nwords = 0;
static char *profdicts[MAXPROF];
static int nprof = 0;
static int nopen = 0;

static char *jstr(JNIEnv *env, jstring s)
{
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void put(JNIEnv *env, jobject sb, const char *text)
{
    if (sb == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, sb);
    jmethodID append = (*env)->GetMethodID(env, cls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    jstring s = (*env)->NewStringUTF(env, text);
    jobject r = (*env)->CallObjectMethod(env, sb, append, s);
    (*env)->DeleteLocalRef(env, r);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

static void putn(JNIEnv *env, jobject sb, const char *tag, int n)
{
    char buf[64];
    snprintf(buf, sizeof buf, "<%s>%d</%s>", tag, n, tag);
    put(env, sb, buf);
}

static void puttag(JNIEnv *env, jobject sb, const char *tag, const char *text, size_t len)
{
    char *buf = malloc(len + 2 * strlen(tag) + 6);
    sprintf(buf, "<%s>%.*s</%s>", tag, (int) len, text, tag);
    put(env, sb, buf);
    free(buf);
}

static void free_words(void)
{
    for (int i = 0; i < nwords; i++) free(words[i].head);
    nwords = 0;
    for (int i = 0; i < nprof; i++) free(profdicts[i]);
    nprof = 0;
}

static int by_head(const void *a, const void *b)
{
    return strcmp(((const Entry *) a)->head, ((const Entry *) b)->head);
}

static char *field(char **p)
{
    char *start = *p, *tab = strchr(start, '\t');
    if (tab) { *tab = 0; *p = tab + 1; } else *p = start + strlen(start);
    return start;
}

/* 0 when the folder's word list was read, 1 when there is none */
static int load_words(const char *dir)
{
    char path[4096], line[2048];
    snprintf(path, sizeof path, "%s/words.txt", dir);
    FILE *f = fopen(path, "r");
    if (f == NULL) return 1;
    for (int i = 0; i < nwords; i++) free(words[i].head);
    nwords = 0;
    while (nwords < MAXWORDS && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == 0 || line[0] == '#') continue;
        char *p = strdup(line);
        Entry *e = &words[nwords++];
        e->head = field(&p); e->reading = field(&p); e->pos = field(&p);
        e->mean = field(&p); e->pinyin = field(&p);
    }
    fclose(f);
    qsort(words, nwords, sizeof(Entry), by_head);
    return 0;
}

/* the code point at s, and its length in bytes */
static unsigned next_char(const unsigned char *s, int *len)
{
    if (s[0] < 0x80) { *len = 1; return s[0]; }
    if ((s[0] & 0xE0) == 0xC0 && s[1]) { *len = 2; return ((s[0] & 0x1F) << 6) | (s[1] & 0x3F); }
    if ((s[0] & 0xF0) == 0xE0 && s[1] && s[2]) { *len = 3; return ((s[0] & 0x0F) << 12) | ((s[1] & 0x3F) << 6) | (s[2] & 0x3F); }
    *len = 1;
    return s[0];
}

enum { LATIN = 1, KANA = 2, HANZI = 4 };

static int scripts(const char *text)
{
    int found = 0, len;
    for (const unsigned char *s = (const unsigned char *) text; *s; s += len) {
        unsigned c = next_char(s, &len);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) found |= LATIN;
        else if (c >= 0x3040 && c <= 0x30FF) found |= KANA;
        else if (c >= 0x4E00 && c <= 0x9FFF) found |= HANZI;
    }
    return found;
}

/* is w one of the ';'-separated parts of list (ASCII letters compared without case)? */
static int has_part(const char *list, const char *w)
{
    size_t n = strlen(w);
    for (const char *p = list; *p; ) {
        size_t k = strcspn(p, ";");
        if (k == n && strncasecmp(p, w, n) == 0) return 1;
        p += k + (p[k] ? 1 : 0);
    }
    return 0;
}

/* how an entry matches: by headword (and reading), or, for the reverse pair, by meaning */
enum { BY_HEAD = 1, BY_READING = 2, BY_MEANING = 4 };

static int matches(const Entry *e, const char *w, int how)
{
    return ((how & BY_HEAD) && strcasecmp(e->head, w) == 0)
        || ((how & BY_READING) && e->reading[0] && strcmp(e->reading, w) == 0)
        || ((how & BY_MEANING) && has_part(e->mean, w));
}

static void put_entry(JNIEnv *env, jobject sb, const Entry *e, const char *w, int reverse)
{
    int total = 1;
    const char *means = reverse ? e->head : e->mean;
    for (const char *p = means; *p; p++) if (*p == ';') total++;
    put(env, sb, "<WORDDATA>");
    puttag(env, sb, "WORD1", reverse ? w : e->head, strlen(reverse ? w : e->head));
    puttag(env, sb, "WORD2", e->reading, strlen(e->reading));
    puttag(env, sb, "PINYIN", e->pinyin, strlen(e->pinyin));
    putn(env, sb, "TOTALPOS", 1);
    put(env, sb, "<POSDATA>");
    puttag(env, sb, "POSSTR", e->pos, strlen(e->pos));
    putn(env, sb, "TOTALMEAN", total);
    for (const char *p = means; *p; ) {
        size_t k = strcspn(p, ";");
        puttag(env, sb, "MEAN", p, k);
        p += k + (p[k] ? 1 : 0);
    }
    put(env, sb, "</POSDATA></WORDDATA>");
}

/* the entries for a word as a LOOKUPDATA document; 0 when found, 1 when not */
static int lookup(JNIEnv *env, jstring word, jobject out, int how)
{
    char *w = jstr(env, word);
    int found = 0;
    for (int i = 0; i < nwords; i++) if (matches(&words[i], w, how)) found++;
    if (found > 0) {
        put(env, out, "<LOOKUPDATA>");
        putn(env, out, "TOTALWORD", found);
        for (int i = 0; i < nwords; i++)
            if (matches(&words[i], w, how)) put_entry(env, out, &words[i], w, how == BY_MEANING);
        put(env, out, "</LOOKUPDATA>");
    }
    free(w);
    return found > 0 ? 0 : 1;
}

/* headwords (or meanings) that start with the prefix, one a line; gives their count */
static int prefix(JNIEnv *env, jstring text, int max, jobject out, int reverse)
{
    char *p = jstr(env, text);
    size_t n = strlen(p);
    int count = 0;
    for (int i = 0; i < nwords && (max <= 0 || count < max); i++) {
        const char *w = reverse ? words[i].mean : words[i].head;
        if (n > 0 && strncasecmp(w, p, n) != 0) continue;
        size_t k = reverse ? strcspn(w, ";") : strlen(w);
        char *line = malloc(k + 2);
        sprintf(line, "%.*s\n", (int) k, w);
        put(env, out, line);
        free(line);
        count++;
    }
    free(p);
    return count;
}

/* up to count headwords before the word, and from it on, in list order; 0 when it is listed */
static int neighbours(JNIEnv *env, jstring word, int count, jobject before, jobject after)
{
    char *w = jstr(env, word);
    int at = 0;
    while (at < nwords && strcmp(words[at].head, w) < 0) at++;
    for (int i = at - count < 0 ? 0 : at - count; i < at; i++) { put(env, before, words[i].head); put(env, before, "\n"); }
    for (int i = at; i < nwords && i < at + count; i++) { put(env, after, words[i].head); put(env, after, "\n"); }
    int listed = at < nwords && strcmp(words[at].head, w) == 0;
    free(w);
    return listed ? 0 : 1;
}

/* index in the list of the first headword that starts with the word's first character, or -1 */
static int lead_index(JNIEnv *env, jstring word)
{
    char *w = jstr(env, word);
    int len, at = -1;
    next_char((const unsigned char *) w, &len);
    for (int i = 0; i < nwords && w[0]; i++)
        if (strncmp(words[i].head, w, len) == 0) { at = i; break; }
    free(w);
    return at;
}

/* pinyin of each listed meaning in the text (longest first), other characters kept */
static jstring pinyin(JNIEnv *env, jstring text)
{
    char *t = jstr(env, text);
    size_t cap = strlen(t) * 8 + 1, n = 0;
    char *out = calloc(cap, 1);
    for (const char *s = t; *s; ) {
        int best = -1;
        size_t bestlen = 0;
        for (int i = 0; i < nwords; i++) {
            size_t k = strcspn(words[i].mean, ";");
            if (k > bestlen && words[i].pinyin[0] && strncmp(s, words[i].mean, k) == 0) { best = i; bestlen = k; }
        }
        if (best >= 0) {
            n += snprintf(out + n, cap - n, "%s%s", n > 0 && out[n - 1] != ' ' ? " " : "", words[best].pinyin);
            s += bestlen;
        } else {
            int len;
            next_char((const unsigned char *) s, &len);
            memcpy(out + n, s, len);
            n += len;
            s += len;
        }
    }
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    free(t);
    return r;
}

/* splits at . ! ? and their full-width forms and at line ends, leading blanks left out; positions count UTF-16 units.
   second[] gets each sentence's length, or its end position when ends is set */
static int sentences(JNIEnv *env, jstring text, int textlen, jintArray first, jintArray second, int ends)
{
    char *t = jstr(env, text);
    int cap = first ? (*env)->GetArrayLength(env, first) : 0, count = 0, pos = 0, start = 0, len;
    if (second && (*env)->GetArrayLength(env, second) < cap) cap = (*env)->GetArrayLength(env, second);
    for (const unsigned char *s = (const unsigned char *) t; *s && pos < textlen && count < cap; s += len) {
        unsigned c = next_char(s, &len);
        pos++;
        if (pos - 1 == start && (c == ' ' || c == '\t' || c == 0x3000)) { start = pos; continue; }
        int stop = c == '.' || c == '!' || c == '?' || c == '\n' || c == 0x3002 || c == 0xFF01 || c == 0xFF1F;
        if (stop || !s[len] || pos == textlen) {
            jint a = start, b = ends ? pos : pos - start;
            (*env)->SetIntArrayRegion(env, first, count, 1, &a);
            (*env)->SetIntArrayRegion(env, second, count, 1, &b);
            count++;
            start = pos;
        }
    }
    free(t);
    return count;
}

/* the input, marked as not translated by a real engine */
static int translate(JNIEnv *env, jstring text, jobject out, const char *mark)
{
    char *t = jstr(env, text);
    put(env, out, mark);
    put(env, out, t);
    free(t);
    return 0;
}

static int set_prof_dict(JNIEnv *env, jstring path)
{
    if (nprof >= MAXPROF) return 1;
    profdicts[nprof++] = jstr(env, path);
    return 0;
}

/* 0 when a professional dictionary was at that index, 1 when none is left there */
static int remove_prof_dict(int index)
{
    if (index < 0 || index >= nprof) return 1;
    free(profdicts[index]);
    memmove(&profdicts[index], &profdicts[index + 1], (nprof - index - 1) * sizeof(char *));
    nprof--;
    return 0;
}

static int start_session(JNIEnv *env, jstring dir)
{
    char *d = jstr(env, dir);
    int r = load_words(d);
    free(d);
    return r;
}

static int set_basic_dict(JNIEnv *env, jstring dir)
{
    return start_session(env, dir);
}
