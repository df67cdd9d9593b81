// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;


public interface DeviceShortcutSwitchListener {
    void onDeviceShortcutSwitch(boolean result, byte[] switches);

    void onDeviceShortcutSwitchStatus(boolean result, byte[] switches);
}
