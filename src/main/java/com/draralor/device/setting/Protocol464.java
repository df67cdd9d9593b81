/*
 * Singleton DeviceSettingController subclass, reached via getInstance14, whose only override
 * returns its fixed CSDeviceInfo source constant from getDataSourceId; a holder class builds the
 * instance lazily.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceInfo;

/**
 * 464协议设置处理器
 */
public class Protocol464 extends DeviceSettingController {

    private Protocol464() {
    }

    public static Protocol464 getInstance14() {
        return InstanceHolder.instance;
    }

    @Override
    protected int getDataSourceId() {
        return CSDeviceInfo.DEVICE_SOURCE_YUNHUI_WATCH;
    }

    private static class InstanceHolder {
        private static Protocol464 instance = new Protocol464();
    }

}
