/*
 * Stand-in for libhrv.so, the band's heart-rate-variability algorithm (com.draralor.jni.HRVJni).
 * The real library can't be had; this one does what its callers tell:
 *   hrvInitArthm(isFat)     starts a new record (the callers pass 1 before each measurement);
 *   hrvProcForPulse(sample) takes the pulse wave one sample at a time (0xA8 frames, 40 samples a second as
 *                           the band sends them: 10 per frame, 4 frames a second) and returns the beat-to-beat
 *                           interval in ms when a beat is found on this sample, else 0 (the callers report a
 *                           positive value as wave type 1000);
 *   hrvProcForPulse(-1)     ends the record and computes the result from the intervals;
 *   getHRVResult(i)         0: result valid (1) or not yet / too few beats (0), then four scores 0..100 as the
 *                           callers read them: 1: vitality (they show 100 - it as fatigue), 2: stress index,
 *                           3: resistance to stress, 4: mental stress.
 * Beats: upward crossings of the middle of the wave's recent range, at least 0.3 s apart. Scores: from the
 * intervals' mean (heart rate), SDNN, RMSSD and Baevsky's stress index (50 ms histogram bins).
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define FS 40              /* samples per second of the pulse wave */
#define WINDOW (2 * FS)    /* the range the beat threshold follows */
#define MAX_RR 2048
#define MIN_BEATS 5        /* intervals needed for a result */

static int window[WINDOW];
static int filled, pos;
static long sampleNo, lastBeat;
static int above;
static int rr[MAX_RR];
static int rrCount;
static int result[5];

static int clampScore(double v) {
    int s = (int) lround(v);
    return s < 1 ? 1 : (s > 100 ? 100 : s);
}

JNIEXPORT void JNICALL Java_com_draralor_jni_HRVJni_hrvInitArthm(JNIEnv *env, jclass cls, jint isFat) {
    (void) env; (void) cls; (void) isFat;
    filled = pos = 0;
    sampleNo = 0;
    lastBeat = -1;
    above = 0;
    rrCount = 0;
    memset(result, 0, sizeof(result));
}

static void finish(void) {
    memset(result, 0, sizeof(result));
    if (rrCount < MIN_BEATS) {
        return;
    }
    double mean = 0, var = 0, ssd = 0;
    int mn = rr[0], mx = rr[0];
    for (int i = 0; i < rrCount; i++) {
        mean += rr[i];
        if (rr[i] < mn) mn = rr[i];
        if (rr[i] > mx) mx = rr[i];
    }
    mean /= rrCount;
    for (int i = 0; i < rrCount; i++) {
        var += (rr[i] - mean) * (rr[i] - mean);
        if (i > 0) ssd += (double) (rr[i] - rr[i - 1]) * (rr[i] - rr[i - 1]);
    }
    double sdnn = sqrt(var / rrCount);
    double rmssd = sqrt(ssd / (rrCount - 1));
    double hr = 60000.0 / mean;
    /* Baevsky: SI = AMo / (2 * Mo * MxDMn); AMo in %, Mo and MxDMn in s (MxDMn no finer than one sample) */
    int bins[64] = {0};
    int modeBin = 0;
    for (int i = 0; i < rrCount; i++) {
        int b = rr[i] / 50;
        if (b > 63) b = 63;
        if (++bins[b] > bins[modeBin]) modeBin = b;
    }
    double amo = 100.0 * bins[modeBin] / rrCount;
    double mo = (modeBin * 50 + 25) / 1000.0;
    double mxdmn = (mx - mn) / 1000.0;
    if (mxdmn < 1.0 / FS) mxdmn = 1.0 / FS;
    double si = amo / (2 * mo * mxdmn);
    int stressIndex = clampScore(100 * si / (si + 150));
    int resistance = clampScore(100 * sdnn / (sdnn + 50));
    int mental = clampScore(100 * 40 / (rmssd + 40));
    double hrLoad = hr < 50 ? 0 : (hr > 150 ? 100 : hr - 50);
    int tired = clampScore(0.5 * mental + 0.5 * hrLoad);
    result[1] = 100 - tired;
    result[2] = stressIndex;
    result[3] = resistance;
    result[4] = mental;
    result[0] = 1;
}

JNIEXPORT jint JNICALL Java_com_draralor_jni_HRVJni_hrvProcForPulse(JNIEnv *env, jclass cls, jint pulse) {
    (void) env; (void) cls;
    if (pulse < 0) {
        finish();
        return 0;
    }
    window[pos] = pulse;
    pos = (pos + 1) % WINDOW;
    if (filled < WINDOW) filled++;
    long now = sampleNo++;
    if (filled < FS / 2) {
        return 0;
    }
    int lo = window[0], hi = window[0];
    for (int i = 1; i < filled; i++) {
        if (window[i] < lo) lo = window[i];
        if (window[i] > hi) hi = window[i];
    }
    if (hi - lo < 4) {          /* no pulse in the wave */
        above = 0;
        return 0;
    }
    int mid = (hi + lo) / 2;
    int rising = !above && pulse > mid;
    above = pulse > mid;
    if (!rising || (lastBeat >= 0 && now - lastBeat < FS * 3 / 10)) {
        return 0;
    }
    int interval = 0;
    if (lastBeat >= 0) {
        interval = (int) ((now - lastBeat) * 1000 / FS);
        if (interval <= 2000 && rrCount < MAX_RR) {
            rr[rrCount++] = interval;
        } else if (interval > 2000) {
            interval = 0;       /* a gap in the wave, not a beat interval */
        }
    }
    lastBeat = now;
    return interval;
}

JNIEXPORT jint JNICALL Java_com_draralor_jni_HRVJni_getHRVResult(JNIEnv *env, jclass cls, jint index) {
    (void) env; (void) cls;
    return index >= 0 && index < 5 ? result[index] : 0;
}
