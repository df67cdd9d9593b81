// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;


public interface DeviceBatteryListener {
    void queryDeviceBatterySuccess(int battery);

    void queryDeviceBatteryFail();
}
