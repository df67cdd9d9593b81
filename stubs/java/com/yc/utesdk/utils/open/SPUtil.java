// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): the SDK's stored
// flags this app reads, kept in SharedPreferences of the context given to UteBleClient.initialize
// (in memory before that).
package com.yc.utesdk.utils.open;

import android.content.Context;
import android.content.SharedPreferences;

import com.yc.utesdk.ble.open.UteBleClient;

public class SPUtil {

    private static final String PREFS = "ute_sdk_standin";
    private static final String KEY_WATCH_FACE_CONFIGURATION = "watch_face_configuration_success";

    private static final SPUtil INSTANCE = new SPUtil();

    private boolean watchFaceConfigurationSuccess;

    public static SPUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        UteBleClient client = UteBleClient.getUteBleClient();
        return client == null ? null : client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True once the device's watch face configuration has been read. */
    public boolean getWatchFaceConfigurationSuccess() {
        SharedPreferences prefs = prefs();
        return prefs != null ? prefs.getBoolean(KEY_WATCH_FACE_CONFIGURATION, watchFaceConfigurationSuccess)
                : watchFaceConfigurationSuccess;
    }

    public void setWatchFaceConfigurationSuccess(boolean success) {
        watchFaceConfigurationSuccess = success;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_WATCH_FACE_CONFIGURATION, success).apply();
        }
    }
}
