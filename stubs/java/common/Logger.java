// Stand-in for common.Logger, the logger of the printer vendor's own SDK (no public artifact):
// logs the bytes sent to the printer as hex through android.util.Log.
package common;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, byte[] data) {
        Log.i(tag, util.ByteUtil.toHexString(data));
    }
}
