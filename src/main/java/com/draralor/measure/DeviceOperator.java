/*
 * Declares the device-level operations: binding, unbinding, firmware update, data sync and
 * settings, each reporting its outcome through a listener. parseData takes raw bytes together with
 * a length and the device address they came from.
 */
package com.draralor.measure;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSUpdateListener;

public interface DeviceOperator {

    void bindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener);

    void unbindDevice(CSDeviceInfo deviceInfo, CSBaseListener listener);

    void updateDevice(CSDeviceUpdateConfig config, CSUpdateListener listener);

    void startUpdate(CSDeviceUpdateConfig config, CSBaseListener listener);

    void syncData(CSDeviceSyncDataConfig config, CSBaseListener listener);

    void setDeviceSetting(CSDeviceSettingConfig config, CSBaseListener listener);

    void parseData(byte[] data, int length, String device_address);

}
