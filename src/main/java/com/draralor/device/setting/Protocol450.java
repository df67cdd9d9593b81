/*
 * Singleton DeviceSettingController subclass, reached via getInstance12, whose only override
 * returns its fixed CSDeviceInfo source constant from getDataSourceId; a holder class builds the
 * instance lazily.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceInfo;

/**
 * 450 协议设置处理器
 */
public class Protocol450 extends DeviceSettingController {

    private Protocol450() {
    }

    public static Protocol450 getInstance12() {
        return InstanceHolder.instance;
    }

    @Override
    protected int getDataSourceId() {
        return CSDeviceInfo.DEVICE_SOURCE_G28W;
    }

    private static class InstanceHolder {
        private static Protocol450 instance = new Protocol450();
    }

}
