/*
 * Holds the settings for bringing a device onto the network: whether it joins automatically (0,
 * the default, means manual), where the device came from, and a new SN. Values are set through the
 * constructor or setters and read back unchanged.
 */
package com.draralor.bean.device;

/**
 * 描述入网配置
 */
public class CSDeviceActiveConfig {

    /**
     * 是否自动入网，默认0，手动
     */
     int isAuto;

    /**
     * 设备来源
     */
     int deviceSource;

    /**
     * 新的SN
     */
    String newSn;

    public CSDeviceActiveConfig() {
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public int getIsAuto() {
        return isAuto;
    }

    public String getNewSn() {
        return newSn;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setIsAuto(int isAuto) {
        this.isAuto = isAuto;
    }

    public void setNewSn(String newSn) {
        this.newSn = newSn;
    }

    @Override
    public String toString() {
        return "CSDeviceActiveConfig{" +
                "isAuto=" + isAuto +
                ", deviceSource=" + deviceSource +
                ", newSn='" + newSn + '\'' +
                '}';
    }

    /**
     * Sets all three fields at once; the no-argument constructor leaves isAuto and deviceSource at
     * 0 and newSn null.
     */
    public CSDeviceActiveConfig(int isAuto, int deviceSource, String newSn) {
        this.isAuto = isAuto;
        this.deviceSource = deviceSource;
        this.newSn = newSn;
    }
}
