/*
 * Stand-in for libMultiCaliNibp.so, the band's calibrated blood-pressure estimate
 * (com.draralor.jni.MultiCalibtateNibpJni.calcNibp). The real library can't be had; this one computes what its
 * callers (heartrate/CalibrationListener, measure/calibrate(2)/NibpCalibrationListener) tell:
 *   calcNibp(pm, time, co, coLen, result)
 *     pm      8 leading zeros, then the floats of one pulse beat the band recorded (its 0x91 / 145 sample);
 *     time    the callers pass the current time here (in the slot named for pm's length): not used, the
 *             array's own length counts;
 *     co      the user's calibration coefficients as the server computed them from the reference values:
 *             "k,m,height,floor" with k = pulse pressure per unit of beat height, m = diastolic per unit of
 *             beat floor (stubs/server CalibrationStore);
 *     result  filled with systolic, diastolic and mean arterial pressure (mmHg); the callers use the first two.
 *   The beat's floor (minimum) and height (maximum - minimum) give dia = m * floor and sys = dia + k * height.
 *   With fewer than two coefficients, or a beat with no pulse, the result stays 0 (no estimate).
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_draralor_jni_MultiCalibtateNibpJni_calcNibp(JNIEnv *env, jclass cls,
        jdoubleArray pmArray, jdouble time, jdoubleArray coArray, jdouble coLen, jdoubleArray resultArray) {
    (void) cls; (void) time;
    if (pmArray == NULL || coArray == NULL || resultArray == NULL) {
        return;
    }
    jsize pmLen = (*env)->GetArrayLength(env, pmArray);
    jsize nCo = (*env)->GetArrayLength(env, coArray);
    if (coLen < nCo) {
        nCo = (jsize) coLen;
    }
    jsize nResult = (*env)->GetArrayLength(env, resultArray);
    double out[3] = {0, 0, 0};
    jdouble *pm = (*env)->GetDoubleArrayElements(env, pmArray, NULL);
    jdouble *co = (*env)->GetDoubleArrayElements(env, coArray, NULL);
    if (pmLen > 8 && nCo >= 2) {
        double lo = pm[8], hi = pm[8];
        for (jsize i = 9; i < pmLen; i++) {
            if (pm[i] < lo) lo = pm[i];
            if (pm[i] > hi) hi = pm[i];
        }
        if (hi > lo && lo > 0) {
            double dia = co[1] * lo;
            double sys = dia + co[0] * (hi - lo);
            out[0] = sys;
            out[1] = dia;
            out[2] = dia + (sys - dia) / 3;
        }
    }
    (*env)->ReleaseDoubleArrayElements(env, pmArray, pm, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, coArray, co, JNI_ABORT);
    (*env)->SetDoubleArrayRegion(env, resultArray, 0, nResult < 3 ? nResult : 3, out);
}
