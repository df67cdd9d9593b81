// Stand-in for com.yc.utesdk.log.LogUtils of the UTE watch SDK (not on Maven Central): the SDK's
// log switch and log calls that this app uses, written to android.util.Log.
package com.yc.utesdk.log;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "UTESDK";
    private static boolean logEnable = false;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void i(String msg) {
        if (logEnable) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (logEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logEnable) {
            Log.d(tag, msg);
        }
    }
}
