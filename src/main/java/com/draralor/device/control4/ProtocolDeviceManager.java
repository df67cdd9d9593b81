/*
 * Holds a single, lazily created DeviceSettingController whose data source is the watch source id;
 * the nested holder class is initialised on the first getInstance19 call, and the JVM runs that
 * initialisation exactly once.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.device.setting.DeviceSettingController;

/**
 * 单例的设备设置控制器
 */

public class ProtocolDeviceManager extends DeviceSettingController {
    protected ProtocolDeviceManager() {

    }

    private static class InstanceHolder {
        private static ProtocolDeviceManager INSTANCE = new ProtocolDeviceManager();
    }

    public static ProtocolDeviceManager getInstance19() {
        return ProtocolDeviceManager.InstanceHolder.INSTANCE;
    }

    @Override
    protected int getDataSourceId() {
        return CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH;
    }


}
