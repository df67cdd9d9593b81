/*
 * Singleton DeviceSettingController subclass, reached via getInstance15, whose only override
 * returns its fixed CSDeviceInfo source constant from getDataSourceId; a holder class builds the
 * instance lazily.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceInfo;

/**
 * 463协议设置处理器
 */
public class Protocol463 extends DeviceSettingController {

    private Protocol463() {
    }

    public static Protocol463 getInstance15() {
        return InstanceHolder.instance;
    }

    @Override
    protected int getDataSourceId() {
        return CSDeviceInfo.DEVICE_SOURCE_ZHS;
    }

    private static class InstanceHolder {
        private static Protocol463 instance = new Protocol463();
    }

}
