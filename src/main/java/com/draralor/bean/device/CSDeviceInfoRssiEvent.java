/*
 * Pairs a device SN with its signal strength reading so the two travel together as one
 * serializable object, built in one call by the two-argument constructor or field by field.
 */
package com.draralor.bean.device;

import java.io.Serializable;

/**
 * 描述设备信号强度
 */
public class CSDeviceInfoRssiEvent implements Serializable ,Cloneable{

    private String deviceId; // 设备SN

    /**
     * Stored exactly as given; no range check or unit conversion happens here.
     */
    private int rssi; // 设备信号强度

    public CSDeviceInfoRssiEvent() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getRssi() {
        return rssi;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "CSDeviceInfoRssiEvent{" +
                "deviceId='" + deviceId + '\'' +
                ", rssi=" + rssi +
                '}';
    }

    public CSDeviceInfoRssiEvent(String deviceId, int rssi) {
        this.deviceId = deviceId;
        this.rssi = rssi;
    }
}
