// Stand-in for util.Logger, the logger of the printer vendor's own SDK (no public artifact):
// handed on to android.util.Log.
package util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
