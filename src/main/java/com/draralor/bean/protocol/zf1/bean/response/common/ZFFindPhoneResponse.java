/*
 * Carries the device's find-phone request as switch, alert mode and duration, mutable through
 * setters.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

/**
 * 设备找手机 (DA)：开关 1 开始 0 停止，提醒方式，提醒时长（秒，0 用默认）
 */
public class ZFFindPhoneResponse {
    private int onOff;
    /**
     * Stored as the device sent it; nothing here maps it to an alert mode, so the reader decides.
     */
    private int type;
    /**
     * A value of 0 must be swapped for the default duration by the code that raises the alert.
     */
    private int time;

    public ZFFindPhoneResponse() {
    }

    public ZFFindPhoneResponse(int onOff, int type, int time) {
        this.onOff = onOff;
        this.type = type;
        this.time = time;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ZFFindPhoneResponse{" + "onOff=" + onOff + ", " + "type=" + type + ", " + "time=" + time + '}';
    }
}
