/*
 * Carries the data uploaded when a user first activates a device: the activation type, 1 for first
 * binding and 2 for replacing a device, together with a CSDeviceInfo. Both values are set through
 * the constructor or setters and read back unchanged.
 */
package com.draralor.bean.device;

import java.io.Serializable;

/**
 * 首次用户上传数据
 */
public class CSDeviceSettingActiveData implements Serializable {

    /**
     * 激活类型，1：首次绑定，2：更换设备
     */
     private int activeType;

    /**
     * Returns the stored reference itself; the no-argument constructor leaves it null until a
     * setter or the two-argument constructor fills it.
     */
    public CSDeviceInfo getCsDeviceInfo() {
        return csDeviceInfo;
    }

    public void setCsDeviceInfo(CSDeviceInfo csDeviceInfo) {
        this.csDeviceInfo = csDeviceInfo;
    }

    /**
     * 设备信息,进入系统的时候，该字段单独传递
     */
    private CSDeviceInfo csDeviceInfo;

    public CSDeviceSettingActiveData() {
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    @Override
    public String toString() {
        return "CSDeviceSettingActiveData{" +
                "activeType=" + activeType +
                ", csDeviceInfo=" + csDeviceInfo +
                '}';
    }

    /**
     * Fills both fields; activeType is expected to be 1 or 2 but is not checked.
     */
    public CSDeviceSettingActiveData(int activeType, CSDeviceInfo csDeviceInfo) {
        this.activeType = activeType;
        this.csDeviceInfo = csDeviceInfo;
    }
}
