// Stand-in for Realtek's com.realsil.sdk.core.RtkCore (Realsil Bluetooth SDK, vendor AAR not served
// by Maven Central): SDK start-up; it keeps the log settings the DFU stand-in logs with.
package com.realsil.sdk.core;

import android.content.Context;
import android.util.Log;

public final class RtkCore {

    private static RtkConfigure configure = new RtkConfigure.Builder().build();

    private RtkCore() {
    }

    public static void initialize(Context context, RtkConfigure config) {
        if (config != null) {
            configure = config;
        }
    }

    /** Logs through android.util.Log when the settings ask for it. */
    public static void log(String msg) {
        if (configure.printLog || configure.debugEnabled) {
            Log.d(configure.logTag, msg);
        }
    }
}
