package com.draralor.g.buffer;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.device.setting.DeviceSettingController;

public class BufferConfig extends DeviceSettingController{

    protected BufferConfig() {
    }

    public static BufferConfig getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Not loaded until getInstance runs, so the instance is created lazily and exactly once.
     */
    private static class InstanceHolder {
        private static BufferConfig instance = new BufferConfig();
    }

    @Override
    protected int getDataSourceId() {
        return CSDeviceInfo.DEVICE_SOURCE_FD182_WATCH;
    }
}
