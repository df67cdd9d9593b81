/*
 * Supplies a single DeviceProfileC through getInstance18, created on first call by the holder
 * class's static initializer, with getDataSourceType and getDeviceNum fixed at 0x1EC and 0x1B.
 */
package com.draralor.device.control4;

import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSConnectListener;

public class DeviceProfileC extends DeviceCommandController implements DeviceOperator, CSConnectListener {


    private static class InstanceHolder {
        private static DeviceProfileC INSTANCE = new DeviceProfileC();
    }

    protected DeviceProfileC() {

    }

    public static DeviceProfileC getInstance18() {
        return DeviceProfileC.InstanceHolder.INSTANCE;
    }

    @Override
    protected int getDataSourceType() {
        return 0x1EC;
    }

    @Override
    protected int getDeviceNum() {
        return 0x1B;
    }


}
