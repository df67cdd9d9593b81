/*
 * Supplies a single DeviceProfileB through getInstance17, created on first call by the holder
 * class's static initializer, with getDataSourceType and getDeviceNum fixed at 0x1E9 and 0x18.
 */
package com.draralor.device.control4;

import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSConnectListener;

public class DeviceProfileB extends DeviceCommandController implements DeviceOperator, CSConnectListener {


    private static class InstanceHolder {
        private static DeviceProfileB INSTANCE = new DeviceProfileB();
    }

    protected DeviceProfileB() {
    }

    public static DeviceProfileB getInstance17() {
        return DeviceProfileB.InstanceHolder.INSTANCE;
    }

    @Override
    protected int getDataSourceType() {
        return 0x1E9;
    }

    @Override
    protected int getDeviceNum() {
        return 0x18;
    }


}
