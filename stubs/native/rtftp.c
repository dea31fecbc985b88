/*
 * STAND-IN for the native rtftp library (Secure Data Transfer) that
 * com.elrirex.rtftp.util.RTFTP loads with System.loadLibrary("rtftp").
 * No network: the "remote host" is a folder on this machine, named by the
 * environment variable RTFTP_REMOTE; remote names are paths inside it.
 *   uploadFile    local file (or folder, with "recursive") -> remote
 *   downloadFile  remote -> local
 * A target that is a folder (or ends in '/') gets the source's base name.
 * Sets bCommsResult and strCommsResult (the failure reason) as the real library does.
 */
#include <jni.h>
#include "com_elrirex_rtftp_util_RTFTP.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <dirent.h>
#include <sys/stat.h>

typedef struct {
    char user[256], host[256], port[32], local[4096], remote[4096];
    int recursive, verbose, trace;
    char msg[8400];
} Req;

static void get_str(JNIEnv *env, jobject o, const char *name, char *out, size_t n)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
    jstring s = (jstring)(*env)->GetObjectField(env, o, f);
    const char *u;
    out[0] = 0;
    if (!s) return;
    u = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, n, "%s", u);
    (*env)->ReleaseStringUTFChars(env, s, u);
}

static int get_bool(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->GetBooleanField(env, o, (*env)->GetFieldID(env, c, name, "Z"));
}

static void trace(Req *r, const char *what)
{
    FILE *f;
    if (r->verbose) printf("rtftp: %s\n", what);
    if (r->trace && (f = fopen("sdt-trace.out", "a"))) { fprintf(f, "%s\n", what); fclose(f); }
}

static int fail(Req *r, const char *fmt, const char *a, const char *b)
{
    snprintf(r->msg, sizeof r->msg, fmt, a, b);
    trace(r, r->msg);
    return 0;
}

static int is_dir(const char *p)
{
    struct stat st;
    return stat(p, &st) == 0 && S_ISDIR(st.st_mode);
}

static const char *base_name(const char *p)
{
    const char *s = strrchr(p, '/'), *b = strrchr(p, '\\');
    if (b > s) s = b;
    return s ? s + 1 : p;
}

/* a target that is a folder (or ends with a separator) takes the source's base name */
static void target_of(const char *src, const char *dst, char *out, size_t n)
{
    size_t l = strlen(dst);
    if (l && (dst[l - 1] == '/' || is_dir(dst)))
        snprintf(out, n, "%s%s%s", dst, dst[l - 1] == '/' ? "" : "/", base_name(src));
    else
        snprintf(out, n, "%s", dst);
}

static int copy_tree(Req *r, const char *src, const char *dst)
{
    struct stat st;
    if (stat(src, &st) != 0) return fail(r, "%s: %s", src, strerror(errno));
    if (S_ISDIR(st.st_mode)) {
        DIR *d;
        struct dirent *e;
        if (!r->recursive) return fail(r, "%s: %s", src, "is a directory (use recursive)");
        if (mkdir(dst, 0755) != 0 && errno != EEXIST) return fail(r, "%s: %s", dst, strerror(errno));
        if (!(d = opendir(src))) return fail(r, "%s: %s", src, strerror(errno));
        while ((e = readdir(d))) {
            char s2[4096], d2[4096];
            if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
            snprintf(s2, sizeof s2, "%s/%s", src, e->d_name);
            snprintf(d2, sizeof d2, "%s/%s", dst, e->d_name);
            if (!copy_tree(r, s2, d2)) { closedir(d); return 0; }
        }
        closedir(d);
        return 1;
    } else {
        char buf[65536];
        size_t n;
        FILE *in = fopen(src, "rb"), *out;
        if (!in) return fail(r, "%s: %s", src, strerror(errno));
        if (!(out = fopen(dst, "wb"))) { fclose(in); return fail(r, "%s: %s", dst, strerror(errno)); }
        while ((n = fread(buf, 1, sizeof buf, in)) > 0)
            if (fwrite(buf, 1, n, out) != n) { fclose(in); fclose(out); return fail(r, "%s: %s", dst, strerror(errno)); }
        fclose(in);
        if (fclose(out) != 0) return fail(r, "%s: %s", dst, strerror(errno));
        trace(r, dst);
        return 1;
    }
}

/* "logs in" and maps the remote name into the RTFTP_REMOTE folder */
static int connect_host(Req *r, char *remotePath, size_t n)
{
    const char *root = getenv("RTFTP_REMOTE");
    const char *rem = r->remote;
    char *endp;
    if (!r->host[0]) return fail(r, "No host name given%s%s", "", "");
    if (!r->port[0] || strtol(r->port, &endp, 10) <= 0 || *endp) return fail(r, "Invalid port number: %s%s", r->port, "");
    if (!root || !is_dir(root))
        return fail(r, "Could not connect to %s: no remote folder (set RTFTP_REMOTE)%s", r->host, "");
    if (!r->user[0]) return fail(r, "Login incorrect for user '%s' on %s", r->user, r->host);
    while (*rem == '/') rem++;
    snprintf(remotePath, n, "%s/%s", root, rem);
    trace(r, "connected");
    return 1;
}

static void transfer(JNIEnv *env, jobject self, int upload)
{
    Req r;
    char remotePath[8300], dst[8400];
    int ok;
    jclass c = (*env)->GetObjectClass(env, self);
    memset(&r, 0, sizeof r);
    get_str(env, self, "strUserName", r.user, sizeof r.user);
    get_str(env, self, "strHostName", r.host, sizeof r.host);
    get_str(env, self, "strPortNo", r.port, sizeof r.port);
    get_str(env, self, "strLocalFileDirName", r.local, sizeof r.local);
    get_str(env, self, "strRemoteFileDirName", r.remote, sizeof r.remote);
    r.recursive = get_bool(env, self, "bCopyDirRecursive");
    r.verbose = get_bool(env, self, "bShowVerboseMsg");
    r.trace = get_bool(env, self, "bShowTrace");

    ok = connect_host(&r, remotePath, sizeof remotePath);
    if (ok && upload) {
        target_of(r.local, remotePath, dst, sizeof dst);
        ok = copy_tree(&r, r.local, dst);
    } else if (ok) {
        target_of(remotePath, r.local, dst, sizeof dst);
        ok = copy_tree(&r, remotePath, dst);
    }
    (*env)->SetBooleanField(env, self, (*env)->GetFieldID(env, c, "bCommsResult", "Z"), ok ? JNI_TRUE : JNI_FALSE);
    (*env)->SetObjectField(env, self, (*env)->GetFieldID(env, c, "strCommsResult", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, ok ? "" : r.msg));
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_elrirex_rtftp_util_RTFTP_uploadFile(JNIEnv *env, jobject self)
{
    transfer(env, self, 1);
}

JNIEXPORT void JNICALL Java_com_elrirex_rtftp_util_RTFTP_downloadFile(JNIEnv *env, jobject self)
{
    transfer(env, self, 0);
}
