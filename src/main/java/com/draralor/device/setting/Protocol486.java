/*
 * Singleton DeviceSettingController subclass, reached via getInstance11, whose only override
 * returns its fixed CSDeviceInfo source constant from getDataSourceId; a holder class builds the
 * instance lazily.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceInfo;

/**
 * 486协议设置处理器
 */
public class Protocol486 extends DeviceSettingController {

    private Protocol486() {
    }

    public static Protocol486 getInstance11() {
        return InstanceHolder.instance;
    }

    @Override
    protected int getDataSourceId() {
        return CSDeviceInfo.DEVICE_SOURCE_LAIKANG_WATCH;
    }

    private static class InstanceHolder {
        private static Protocol486 instance = new Protocol486();
    }

}
