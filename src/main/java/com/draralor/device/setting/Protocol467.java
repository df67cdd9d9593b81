/*
 * Singleton DeviceSettingController subclass, reached via getInstance13, whose only override
 * returns its fixed CSDeviceInfo source constant from getDataSourceId; a holder class builds the
 * instance lazily.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceInfo;

/**
 * 467协议设置处理器
 */
public class Protocol467 extends DeviceSettingController {

    private Protocol467() {
    }

    public static Protocol467 getInstance13() {
        return InstanceHolder.instance;
    }

    @Override
    protected int getDataSourceId() {
        return CSDeviceInfo.DEVICE_SOURCE_XIANGMINGDA;
    }

    private static class InstanceHolder {
        private static Protocol467 instance = new Protocol467();
    }

}
