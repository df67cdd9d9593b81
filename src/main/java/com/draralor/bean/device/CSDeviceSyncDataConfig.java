/*
 * Mutable pair of a sync type and its payload, both replaceable through setters.
 */
package com.draralor.bean.device;

/**
 * 设备数据同步配置: pairs a sync type code (the CSDeviceSettingConfig codes, e.g. 12007 battery,
 * 12008 alarm info, 12009 WIFI battery and online state) with a payload whose class depends on
 * that code (an Integer, a CSDeviceInfo, a CSWifiDeviceInfoSyncDataConfig, or null).
 */
public class CSDeviceSyncDataConfig {
    private int    type;
    private Object data;

    public CSDeviceSyncDataConfig(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returned as Object, so a reader checks type first and casts to the class that type implies.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
