/*
 * Wraps the state of the device's sleep monitoring switch as one mutable int with a logging
 * toString.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

/**
 * 睡眠监测开关 (DC)
 */
public class ZFSleepOnOffResponse {
    private int onOff;

    public ZFSleepOnOffResponse() {
    }

    public ZFSleepOnOffResponse(int onOff) {
        this.onOff = onOff;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    @Override
    public String toString() {
        return "ZFSleepOnOffResponse{" + "onOff=" + onOff + '}';
    }
}
