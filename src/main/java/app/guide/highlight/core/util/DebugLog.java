/*
 * Gates Android debug and info logging behind one static switch that starts on; setEnabled turns
 * it on or off for every caller at once.
 */
package app.guide.highlight.core.util;

import android.util.Log;

/**
 * 引导层的调试日志（tag "HighlightGuide"），可整体关掉
 */
public class DebugLog {

    private static final String TAG = "HighlightGuide";
    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }
}
