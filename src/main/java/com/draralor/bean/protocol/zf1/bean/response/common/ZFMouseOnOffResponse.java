/*
 * Wraps the on/off state of the device's mouse function as one mutable int with a logging
 * toString.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

/**
 * 鼠标功能开关 (DB)
 */
public class ZFMouseOnOffResponse {
    private int onOff;

    public ZFMouseOnOffResponse() {
    }

    public ZFMouseOnOffResponse(int onOff) {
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
        return "ZFMouseOnOffResponse{" + "onOff=" + onOff + '}';
    }
}
