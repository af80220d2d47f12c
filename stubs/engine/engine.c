/*
 * Stand-in for the game's native Lua engine (liblua.so and liblanveria20.so).
 * The real engine runs the game's Lua code and renders it; this one only keeps the
 * engine's dictionaries so that Java and a test (or the launcher) acting as Lua can
 * talk through them:
 *  - dict*: a dictionary of (section, key) to an int, double or string value;
 *  - sys*:  a second dictionary by key;
 *  - callLua, nativeCloseIme and AppAccelerometer.onSensorChanged print one line each
 *    to standard output; callLua lists the dict entries written since the previous call.
 *    What nativeCloseIme and onSensorChanged hand the engine is also kept in the dict, where
 *    Lua would find it: section "nativeCloseIme" (text, keyCode), "onSensorChanged" (x, y, z);
 *    the name of the last Lua function called is kept under "callLua" / "name".
 * It computes nothing else. Built twice by pom.xml: liblua.so holds nothing (ENGINE_EMPTY),
 * liblanveria20.so the methods below.
 */
#ifndef ENGINE_EMPTY
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

enum { T_INT, T_DOUBLE, T_STRING };

typedef struct entry {
    char *section, *key;
    int type, changed;
    int ival;
    double dval;
    char *sval;
    int slen;
    struct entry *next;
} entry;

static entry *dict, *sys;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static entry *find(entry *list, const char *section, const char *key) {
    for (; list; list = list->next)
        if (!strcmp(list->section, section) && !strcmp(list->key, key)) return list;
    return NULL;
}

/* Finds or adds the entry; frees the names when it already exists. */
static entry *put(entry **list, char *section, char *key, int type) {
    entry *e = find(*list, section, key);
    if (e) {
        free(section);
        free(key);
        free(e->sval);
        e->sval = NULL;
    } else {
        e = calloc(1, sizeof(entry));
        e->section = section;
        e->key = key;
        e->next = *list;
        *list = e;
    }
    e->type = type;
    e->changed = 1;
    return e;
}

static int set_int(entry **list, JNIEnv *env, jstring s, jstring k, jint v) {
    pthread_mutex_lock(&lock);
    put(list, jstr(env, s), jstr(env, k), T_INT)->ival = v;
    pthread_mutex_unlock(&lock);
    return 0;
}

static int set_double(entry **list, JNIEnv *env, jstring s, jstring k, jdouble v) {
    pthread_mutex_lock(&lock);
    put(list, jstr(env, s), jstr(env, k), T_DOUBLE)->dval = v;
    pthread_mutex_unlock(&lock);
    return 0;
}

static entry *set_bytes(entry **list, char *section, char *key, const char *bytes, int len) {
    entry *e = put(list, section, key, T_STRING);
    e->sval = malloc(len + 1);
    if (len) memcpy(e->sval, bytes, len);
    e->sval[len] = 0;
    e->slen = len;
    return e;
}

static jint get_int(entry *list, JNIEnv *env, jstring s, jstring k, jint def) {
    char *sec = jstr(env, s), *key = jstr(env, k);
    pthread_mutex_lock(&lock);
    entry *e = find(list, sec, key);
    jint r = !e ? def : e->type == T_INT ? e->ival : e->type == T_DOUBLE ? (jint) e->dval
           : (jint) strtol(e->sval, NULL, 10);
    pthread_mutex_unlock(&lock);
    free(sec);
    free(key);
    return r;
}

static jdouble get_double(entry *list, JNIEnv *env, jstring s, jstring k, jdouble def) {
    char *sec = jstr(env, s), *key = jstr(env, k);
    pthread_mutex_lock(&lock);
    entry *e = find(list, sec, key);
    jdouble r = !e ? def : e->type == T_INT ? e->ival : e->type == T_DOUBLE ? e->dval
              : strtod(e->sval, NULL);
    pthread_mutex_unlock(&lock);
    free(sec);
    free(key);
    return r;
}

/* The value as text: a string as it is, a number printed. Caller frees. */
static char *text_of(entry *e, int *len) {
    char buf[64];
    if (e->type == T_STRING) {
        char *r = malloc(e->slen + 1);
        memcpy(r, e->sval, e->slen + 1);
        *len = e->slen;
        return r;
    }
    if (e->type == T_INT) snprintf(buf, sizeof buf, "%d", e->ival);
    else snprintf(buf, sizeof buf, "%.17g", e->dval);
    *len = strlen(buf);
    return strdup(buf);
}

static void print_value(entry *e) {
    if (e->type == T_INT) printf("%d", e->ival);
    else if (e->type == T_DOUBLE) printf("%g", e->dval);
    else {
        putchar('"');
        fwrite(e->sval, 1, e->slen, stdout);
        putchar('"');
    }
}

#define APP(name) Java_com_lanveria_made_AppActivity_##name

JNIEXPORT jint JNICALL APP(callLua)(JNIEnv *env, jclass c, jstring name) {
    char *n = jstr(env, name);
    pthread_mutex_lock(&lock);
    printf("call_lua %s", n);
    /* the list holds the newest key first: print in the order they were first written */
    int count = 0;
    for (entry *e = dict; e; e = e->next) count += e->changed;
    entry **changed = malloc((count + 1) * sizeof(entry *));
    int i = count;
    for (entry *e = dict; e; e = e->next)
        if (e->changed) changed[--i] = e;
    for (i = 0; i < count; i++) {
        printf("%s%s/%s=", i ? ", " : " {", changed[i]->section, changed[i]->key);
        print_value(changed[i]);
        changed[i]->changed = 0;
    }
    free(changed);
    set_bytes(&dict, strdup("callLua"), strdup("name"), n, strlen(n))->changed = 0;
    printf("%s\n", count ? "}" : "");
    fflush(stdout);
    pthread_mutex_unlock(&lock);
    free(n);
    return 0;
}

JNIEXPORT jint JNICALL APP(dictSetInt)(JNIEnv *env, jclass c, jstring s, jstring k, jint v) {
    return set_int(&dict, env, s, k, v);
}

JNIEXPORT jint JNICALL APP(dictSetDouble)(JNIEnv *env, jclass c, jstring s, jstring k, jdouble v) {
    return set_double(&dict, env, s, k, v);
}

JNIEXPORT jint JNICALL APP(dictSetString)(JNIEnv *env, jclass c, jstring s, jstring k, jbyteArray v) {
    char *sec = jstr(env, s), *key = jstr(env, k);
    int len = v ? (*env)->GetArrayLength(env, v) : 0;
    jbyte *b = v ? (*env)->GetByteArrayElements(env, v, NULL) : NULL;
    pthread_mutex_lock(&lock);
    set_bytes(&dict, sec, key, (const char *) b, len);
    pthread_mutex_unlock(&lock);
    if (b) (*env)->ReleaseByteArrayElements(env, v, b, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL APP(dictGetInt)(JNIEnv *env, jclass c, jstring s, jstring k, jint def) {
    return get_int(dict, env, s, k, def);
}

JNIEXPORT jdouble JNICALL APP(dictGetDouble)(JNIEnv *env, jclass c, jstring s, jstring k, jdouble def) {
    return get_double(dict, env, s, k, def);
}

JNIEXPORT jbyteArray JNICALL APP(dictGetString)(JNIEnv *env, jclass c, jstring s, jstring k) {
    char *sec = jstr(env, s), *key = jstr(env, k);
    jbyteArray r = NULL;
    pthread_mutex_lock(&lock);
    entry *e = find(dict, sec, key);
    if (e) {
        int len;
        char *t = text_of(e, &len);
        r = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, r, 0, len, (const jbyte *) t);
        free(t);
    }
    pthread_mutex_unlock(&lock);
    free(sec);
    free(key);
    return r;
}

/* Removes every entry of the section. */
JNIEXPORT jint JNICALL APP(dictDelete)(JNIEnv *env, jclass c, jstring s) {
    char *sec = jstr(env, s);
    int n = 0;
    pthread_mutex_lock(&lock);
    for (entry **p = &dict; *p;) {
        entry *e = *p;
        if (strcmp(e->section, sec)) {
            p = &e->next;
            continue;
        }
        *p = e->next;
        free(e->section);
        free(e->key);
        free(e->sval);
        free(e);
        n++;
    }
    pthread_mutex_unlock(&lock);
    free(sec);
    return n;
}

JNIEXPORT jint JNICALL APP(sysSetInt)(JNIEnv *env, jclass c, jstring k, jint v) {
    return set_int(&sys, env, NULL, k, v);
}

JNIEXPORT jint JNICALL APP(sysSetDouble)(JNIEnv *env, jclass c, jstring k, jdouble v) {
    return set_double(&sys, env, NULL, k, v);
}

JNIEXPORT jint JNICALL APP(sysSetString)(JNIEnv *env, jclass c, jstring k, jstring v) {
    char *key = jstr(env, k), *val = jstr(env, v);
    pthread_mutex_lock(&lock);
    set_bytes(&sys, strdup(""), key, val, strlen(val));
    pthread_mutex_unlock(&lock);
    free(val);
    return 0;
}

JNIEXPORT jint JNICALL APP(sysGetInt)(JNIEnv *env, jclass c, jstring k, jint def) {
    return get_int(sys, env, NULL, k, def);
}

JNIEXPORT jdouble JNICALL APP(sysGetDouble)(JNIEnv *env, jclass c, jstring k, jdouble def) {
    return get_double(sys, env, NULL, k, def);
}

JNIEXPORT jstring JNICALL APP(sysGetString)(JNIEnv *env, jclass c, jstring k) {
    char *key = jstr(env, k);
    jstring r = NULL;
    pthread_mutex_lock(&lock);
    entry *e = find(sys, "", key);
    if (e) {
        int len;
        char *t = text_of(e, &len);
        r = (*env)->NewStringUTF(env, t);
        free(t);
    }
    pthread_mutex_unlock(&lock);
    free(key);
    return r;
}

JNIEXPORT void JNICALL APP(nativeCloseIme)(JNIEnv *env, jclass c, jbyteArray desc, jint keyCode) {
    int len = desc ? (*env)->GetArrayLength(env, desc) : 0;
    jbyte *b = desc ? (*env)->GetByteArrayElements(env, desc, NULL) : NULL;
    pthread_mutex_lock(&lock);
    printf("nativeCloseIme \"");
    if (len) fwrite(b, 1, len, stdout);
    printf("\" %d\n", keyCode);
    fflush(stdout);
    set_bytes(&dict, strdup("nativeCloseIme"), strdup("text"), (const char *) b, len);
    put(&dict, strdup("nativeCloseIme"), strdup("keyCode"), T_INT)->ival = keyCode;
    pthread_mutex_unlock(&lock);
    if (b) (*env)->ReleaseByteArrayElements(env, desc, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppAccelerometer_onSensorChanged(
        JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jlong timestamp) {
    pthread_mutex_lock(&lock);
    printf("onSensorChanged %g %g %g %lld\n", x, y, z, (long long) timestamp);
    fflush(stdout);
    put(&dict, strdup("onSensorChanged"), strdup("x"), T_DOUBLE)->dval = x;
    put(&dict, strdup("onSensorChanged"), strdup("y"), T_DOUBLE)->dval = y;
    put(&dict, strdup("onSensorChanged"), strdup("z"), T_DOUBLE)->dval = z;
    pthread_mutex_unlock(&lock);
}
#endif
