// Stand-in for Realtek's com.realsil.sdk.dfu.utils.DfuAdapter (Realsil DFU SDK, vendor AAR not
// served by Maven Central): the states and callbacks of a DFU session.
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

public abstract class DfuAdapter {

    /** Adapter ready: a device can be connected. */
    public static final int STATE_INIT_OK = 0x0102;
    /** Device connected and its DFU service found: an upload can start. */
    public static final int STATE_PREPARED = 0x020F;
    public static final int STATE_DISCONNECTED = 0x1001;
    public static final int STATE_CONNECT_FAILED = 0x1002;

    public static final int PROGRESS_IMAGE_ACTIVE_SUCCESS = 0x0102;
    public static final int PROGRESS_STARTED = 0x0202;
    public static final int PROGRESS_START_DFU_PROCESS = 0x0209;

    public static final int ERROR_TYPE_OTA = 1;
    /** The image file can't be read. */
    public static final int ERROR_CODE_FILE_NOT_FOUND = 0x0107;
    public static final int ERROR_CODE_INVALID_PARAM = 0x0108;

    public abstract static class DfuHelperCallback {
        public void onStateChanged(int state) {
        }

        public void onError(int type, int code) {
        }

        public void onProcessStateChanged(int state, Throughput throughput) {
        }

        public void onProgressChanged(DfuProgressInfo dfuProgressInfo) {
        }
    }
}
