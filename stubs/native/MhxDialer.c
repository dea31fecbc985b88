/*
 * STAND-IN for MhxDialer.dll, the Windows dial-up (RAS / WinINet) library that
 * com.sydatro.mhx.util.RasConnect loads.  It dials nothing: it keeps the state
 * of one "connection" in files and reads its phone book from a file.
 *
 * Folder of its files: $MHXDIALER_HOME, else the folder the library was loaded
 * from (<Mhx_home> when installed there as MhxDialer.dll).
 *   rasphone.pbk     phone book, Windows style: one "[Entry name]" line an entry
 *   MhxDialer.state  present while "connected": "RAS <userid> <telno>" or "ISP <entry>"
 *   MhxDialer.log    one line a call: connect / disconnect and the result
 * Rules: RAS dials any number with a digit in it (else 678, no answer) for a
 * non-empty userid (else 691); ISP needs the entry in the phone book (623; no
 * phone book: 621); a second connect gets 602; a hang-up with no connection 668.
 */
#define _GNU_SOURCE
#include <jni.h>
#include "com_sydatro_mhx_util_RasConnect.h"
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <time.h>

static int errCode = 0;
static char errStr[512] = "";

static void dir_of_lib(char *out, size_t n)
{
    const char *env = getenv("MHXDIALER_HOME");
    Dl_info info;
    if (env && *env) { snprintf(out, n, "%s", env); return; }
    if (dladdr((void *)dir_of_lib, &info) && info.dli_fname) {
        const char *slash = strrchr(info.dli_fname, '/');
        if (slash) { snprintf(out, n, "%.*s", (int)(slash - info.dli_fname), info.dli_fname); return; }
    }
    snprintf(out, n, ".");
}

static void path_of(char *out, size_t n, const char *name)
{
    char dir[4096];
    dir_of_lib(dir, sizeof dir);
    snprintf(out, n, "%s/%s", dir, name);
}

static void logline(const char *fmt, const char *a, const char *b)
{
    char p[4200], ts[32];
    time_t t = time(NULL);
    FILE *f;
    path_of(p, sizeof p, "MhxDialer.log");
    if (!(f = fopen(p, "a"))) return;
    strftime(ts, sizeof ts, "%Y-%m-%d %H:%M:%S", localtime(&t));
    fprintf(f, "%s ", ts);
    fprintf(f, fmt, a ? a : "", b ? b : "");
    fprintf(f, "\n");
    fclose(f);
}

static int set_err(int code, const char *msg)
{
    errCode = code;
    snprintf(errStr, sizeof errStr, "%s", msg);
    return code == 0;
}

/* reads the state file into type ("RAS"/"ISP"); 0 when not connected */
static int read_state(char *type, size_t n)
{
    char p[4200], line[600];
    FILE *f;
    path_of(p, sizeof p, "MhxDialer.state");
    if (!(f = fopen(p, "r"))) return 0;
    line[0] = 0;
    if (!fgets(line, sizeof line, f)) line[0] = 0;
    fclose(f);
    sscanf(line, "%3s", type);
    type[n - 1] = 0;
    return line[0] != 0;
}

static int write_state(const char *line)
{
    char p[4200];
    FILE *f;
    path_of(p, sizeof p, "MhxDialer.state");
    if (!(f = fopen(p, "w"))) return 0;
    fprintf(f, "%s\n", line);
    fclose(f);
    return 1;
}

/* the phone-book entries, comma separated; returns -1 when there is no phone book */
static int pbk_entries(char *out, size_t n)
{
    char p[4200], line[1024];
    FILE *f;
    out[0] = 0;
    path_of(p, sizeof p, "rasphone.pbk");
    if (!(f = fopen(p, "r"))) return -1;
    while (fgets(line, sizeof line, f)) {
        char *s = line, *e;
        while (isspace((unsigned char)*s)) s++;
        if (*s != '[' || !(e = strchr(s, ']'))) continue;
        *e = 0;
        if (out[0] && strlen(out) + 1 < n) strcat(out, ",");
        strncat(out, s + 1, n - strlen(out) - 1);
    }
    fclose(f);
    return 0;
}

static jboolean connect_common(const char *state)
{
    char cur[8] = "";
    if (read_state(cur, sizeof cur)) {
        set_err(602, "The port is already open.");
        logline("connect %s%s: failed 602 already connected", state, NULL);
        return JNI_FALSE;
    }
    if (!write_state(state)) {
        set_err(633, "The modem (or other connecting device) is already in use or is not configured properly.");
        logline("connect %s%s: failed 633 cannot write state", state, NULL);
        return JNI_FALSE;
    }
    set_err(0, "");
    logline("connect %s%s: connected", state, NULL);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_sydatro_mhx_util_RasConnect_connectRas
  (JNIEnv *env, jobject self, jbyteArray userid, jbyteArray pwd, jstring telno)
{
    char user[256] = "", tel[256] = "", state[600];
    jsize len = userid ? (*env)->GetArrayLength(env, userid) : 0;
    const char *t = telno ? (*env)->GetStringUTFChars(env, telno, NULL) : NULL;
    const char *c;
    int digit = 0;
    if (len > 255) len = 255;
    if (len) (*env)->GetByteArrayRegion(env, userid, 0, len, (jbyte *)user);
    user[len] = 0;
    if (t) { snprintf(tel, sizeof tel, "%s", t); (*env)->ReleaseStringUTFChars(env, telno, t); }
    for (c = tel; *c; c++) digit |= isdigit((unsigned char)*c) != 0;
    if (!digit) {
        set_err(678, "The remote computer did not respond.");
        logline("connect RAS %s %s: failed 678 no answer", user, tel);
        return JNI_FALSE;
    }
    if (!user[0]) {
        set_err(691, "Access was denied because the username and/or password was invalid on the domain.");
        logline("connect RAS %s %s: failed 691 access denied", user, tel);
        return JNI_FALSE;
    }
    snprintf(state, sizeof state, "RAS %s %s", user, tel);
    return connect_common(state);
}

JNIEXPORT jboolean JNICALL Java_com_sydatro_mhx_util_RasConnect_connectIsp
  (JNIEnv *env, jobject self, jstring conName)
{
    char name[256] = "", list[8192], state[300];
    const char *s = conName ? (*env)->GetStringUTFChars(env, conName, NULL) : NULL;
    char *tok, *save;
    int found = 0;
    if (s) { snprintf(name, sizeof name, "%s", s); (*env)->ReleaseStringUTFChars(env, conName, s); }
    if (pbk_entries(list, sizeof list) < 0) {
        set_err(621, "The system could not open the phone book file.");
        logline("connect ISP %s%s: failed 621 no phone book", name, NULL);
        return JNI_FALSE;
    }
    for (tok = strtok_r(list, ",", &save); tok; tok = strtok_r(NULL, ",", &save))
        found |= strcmp(tok, name) == 0;
    if (!found || !name[0]) {
        set_err(623, "The system could not find the phone book entry for this connection.");
        logline("connect ISP %s%s: failed 623 no such entry", name, NULL);
        return JNI_FALSE;
    }
    snprintf(state, sizeof state, "ISP %s", name);
    return connect_common(state);
}

static jboolean disconnect_common(const char *type)
{
    char cur[8] = "", p[4200];
    if (!read_state(cur, sizeof cur) || strcmp(cur, type) != 0) {
        set_err(668, "The connection was terminated.");
        logline("disconnect %s%s: failed 668 not connected", type, NULL);
        return JNI_FALSE;
    }
    path_of(p, sizeof p, "MhxDialer.state");
    remove(p);
    set_err(0, "");
    logline("disconnect %s%s: disconnected", type, NULL);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_sydatro_mhx_util_RasConnect_disconnectRas
  (JNIEnv *env, jobject self)
{
    return disconnect_common("RAS");
}

JNIEXPORT jboolean JNICALL Java_com_sydatro_mhx_util_RasConnect_disconnectIsp
  (JNIEnv *env, jobject self)
{
    return disconnect_common("ISP");
}

JNIEXPORT jstring JNICALL Java_com_sydatro_mhx_util_RasConnect_getPbkEntriesC
  (JNIEnv *env, jobject self)
{
    char list[8192];
    pbk_entries(list, sizeof list);
    return (*env)->NewStringUTF(env, list);
}

JNIEXPORT jstring JNICALL Java_com_sydatro_mhx_util_RasConnect_getRasErrorString
  (JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, errStr);
}

JNIEXPORT jstring JNICALL Java_com_sydatro_mhx_util_RasConnect_getInetErrorString
  (JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, errStr);
}

JNIEXPORT jint JNICALL Java_com_sydatro_mhx_util_RasConnect_getRasErrorCode
  (JNIEnv *env, jobject self)
{
    return errCode;
}

JNIEXPORT jint JNICALL Java_com_sydatro_mhx_util_RasConnect_getInetErrorCode
  (JNIEnv *env, jobject self)
{
    return errCode;
}
