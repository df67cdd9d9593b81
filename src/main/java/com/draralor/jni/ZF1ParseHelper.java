/*
 * Loads the zfprotocol native library and exposes one native string-to-string call.
 */
package com.draralor.jni;

public class ZF1ParseHelper {
    private static final String TAG = "ZF1ParseHelper";

    static {
        System.loadLibrary("zfprotocol");
    }

    public static native String getDivisor(String paramsKit);
}
