/*
 * Supplies a single DeviceProfileA through getInstance16, created on first call by the holder
 * class's static initializer, with getDataSourceType and getDeviceNum fixed at 0x1EA and 0x19.
 */
package com.draralor.device.control4;

import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSConnectListener;

public class DeviceProfileA extends DeviceCommandController implements DeviceOperator, CSConnectListener {


    private static class InstanceHolder {
        private static DeviceProfileA INSTANCE = new DeviceProfileA();
    }

    protected DeviceProfileA() {

    }

    public static DeviceProfileA getInstance16() {
        return DeviceProfileA.InstanceHolder.INSTANCE;
    }

    @Override
    protected int getDataSourceType() {
        return 0x1EA;
    }

    @Override
    protected int getDeviceNum() {
        return 0x19;
    }


}
