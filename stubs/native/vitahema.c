/*
 * Stand-in for libvitahema.so, the parser of the band's raw optical wave for the server-algorithm measurement
 * (com.draralor.jni.Vitahema; caller measure/server/MeasureManager.storeWaveData). The real library can't be had;
 * this one computes what the caller tells:
 *   getVersion(ver)                       writes its version text, NUL-terminated, into ver;
 *   getDispDat(raw, len, disp, count, status)
 *       raw     every raw wave byte of the session so far (0xAD frames), read as unsigned samples;
 *       disp    filled with display points, 5 for each whole 256 bytes (each the mean of its fifth of the
 *               block), scaled to 0..255 over the record's range (a flat record sits at 127);
 *       count   count[0] = the number of display points written;
 *       status  status[0] = 0 when the newest block is a usable wave, 1 when it is noise (the mean jump
 *               between neighbouring samples above a sixth of the byte range).
 *   The caller re-parses the whole record each time and sends on only the points past those it had.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define BLOCK 256
#define POINTS 5

JNIEXPORT void JNICALL Java_com_draralor_jni_Vitahema_getVersion(JNIEnv *env, jclass cls, jbyteArray ver) {
    (void) cls;
    static const char text[] = "VH-1.0-standin";
    if (ver == NULL) {
        return;
    }
    jsize n = (*env)->GetArrayLength(env, ver);
    if (n <= 0) {
        return;
    }
    jsize k = (jsize) sizeof(text) <= n ? (jsize) sizeof(text) : n - 1;
    (*env)->SetByteArrayRegion(env, ver, 0, k, (const jbyte *) text);
    if (k == n - 1) {
        jbyte nul = 0;
        (*env)->SetByteArrayRegion(env, ver, k, 1, &nul);
    }
}

JNIEXPORT void JNICALL Java_com_draralor_jni_Vitahema_getDispDat(JNIEnv *env, jclass cls, jbyteArray rawArray,
        jint len, jbyteArray dispArray, jintArray countArray, jbyteArray statusArray) {
    (void) cls;
    if (rawArray == NULL || dispArray == NULL || countArray == NULL || statusArray == NULL) {
        return;
    }
    jsize rawLen = (*env)->GetArrayLength(env, rawArray);
    if (len > rawLen) len = rawLen;
    if (len < 0) len = 0;
    jsize room = (*env)->GetArrayLength(env, dispArray);
    int blocks = len / BLOCK;
    int n = blocks * POINTS;
    if (n > room) n = room;
    jbyte *raw = (*env)->GetByteArrayElements(env, rawArray, NULL);
    double *mean = calloc(n > 0 ? n : 1, sizeof(double));
    double lo = 1e9, hi = -1e9;
    int seg = BLOCK / POINTS;
    for (int p = 0; p < n; p++) {
        int start = (p / POINTS) * BLOCK + (p % POINTS) * seg;
        int end = (p % POINTS == POINTS - 1) ? (p / POINTS + 1) * BLOCK : start + seg;
        double s = 0;
        for (int i = start; i < end; i++) s += (unsigned char) raw[i];
        mean[p] = s / (end - start);
        if (mean[p] < lo) lo = mean[p];
        if (mean[p] > hi) hi = mean[p];
    }
    jbyte *disp = malloc(n > 0 ? n : 1);
    for (int p = 0; p < n; p++) {
        int v = hi - lo < 1 ? 127 : (int) ((mean[p] - lo) * 255 / (hi - lo));
        disp[p] = (jbyte) v;
    }
    jbyte noise = 0;
    if (blocks > 0) {
        long jump = 0;
        int start = (blocks - 1) * BLOCK;
        for (int i = start + 1; i < start + BLOCK; i++) {
            jump += abs((unsigned char) raw[i] - (unsigned char) raw[i - 1]);
        }
        noise = jump / (BLOCK - 1) > 255 / 6 ? 1 : 0;
    }
    (*env)->ReleaseByteArrayElements(env, rawArray, raw, JNI_ABORT);
    if (n > 0) (*env)->SetByteArrayRegion(env, dispArray, 0, n, disp);
    jint count = n;
    (*env)->SetIntArrayRegion(env, countArray, 0, 1, &count);
    if ((*env)->GetArrayLength(env, statusArray) > 0) (*env)->SetByteArrayRegion(env, statusArray, 0, 1, &noise);
    free(mean);
    free(disp);
}
