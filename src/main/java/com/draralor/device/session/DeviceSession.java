/*
 * Provides one shared DeviceController whose only change is reporting device number 8 from
 * getDeviceNumber.
 */
package com.draralor.device.session;

import com.draralor.device.update.DeviceController;

public class DeviceSession extends DeviceController {

    protected DeviceSession() {
    }

    public static DeviceSession getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    protected int getDeviceNumber() {
        return 8;
    }


    private static class SingletonHolder {
        private static DeviceSession instance = new DeviceSession();
    }

}
