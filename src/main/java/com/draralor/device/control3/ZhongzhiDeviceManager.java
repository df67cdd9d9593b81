/*
 * Subclass of DeviceControlManager whose only change is overriding getDataSource. Callers reach it
 * through getInstance469, which returns a single instance created up front.
 */
package com.draralor.device.control3;

import com.draralor.bean.device.CSDeviceInfo;

/**
 * The operator of data source 469 (CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI, the VMED X3 family): DeviceControlManager
 * with 469 as its data source, so a device it binds keeps 469 (BLE, connect type 11001) and downloadFirmware takes the
 * device id as the device number. The base class stamps 455, which no connection type serves.
 */
public class ZhongzhiDeviceManager extends DeviceControlManager {

    /**
     * Created when the class loads, so every getInstance469 call returns this same object.
     */
    private static final ZhongzhiDeviceManager INSTANCE = new ZhongzhiDeviceManager();

    /** Named apart from the base getInstance(), which returns the base class's singleton. */
    public static ZhongzhiDeviceManager getInstance469() {
        return INSTANCE;
    }

    @Override
    protected int getDataSource() {
        return CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI;
    }
}
