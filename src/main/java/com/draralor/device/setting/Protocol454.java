/*
 * Singleton DeviceSettingController subclass, reached via getInstance10, whose only override
 * returns its fixed CSDeviceInfo source constant from getDataSourceId; a holder class builds the
 * instance lazily.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceInfo;

/**
 * 454协议设置处理器
 */
public class Protocol454 extends DeviceSettingController {

    private Protocol454() {
    }

    public static Protocol454 getInstance10() {
        return InstanceHolder.instance;
    }

    @Override
    protected int getDataSourceId() {
        return CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH;
    }

    private static class InstanceHolder {
        private static Protocol454 instance = new Protocol454();
    }

}
