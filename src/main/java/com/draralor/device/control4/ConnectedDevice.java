/*
 * Provides one shared controller that supplies the ring data source type and a fixed device number
 * to the inherited DeviceCommandController command logic, and also serves as its DeviceOperator
 * and connect listener.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSConnectListener;

public class ConnectedDevice extends DeviceCommandController implements DeviceOperator, CSConnectListener {

    protected ConnectedDevice() {

    }

    /**
     * The JVM loads this holder only on the first getInstance20 call, so the instance is created
     * lazily, and class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static ConnectedDevice INSTANCE = new ConnectedDevice();
    }

    public static ConnectedDevice getInstance20() {
        return ConnectedDevice.SingletonHolder.INSTANCE;
    }

    @Override
    protected int getDataSourceType() {
        return CSDeviceInfo.DEVICE_SOURCE_XWD_RING;
    }

    @Override
    protected int getDeviceNum() {
        return 22;
    }
}
