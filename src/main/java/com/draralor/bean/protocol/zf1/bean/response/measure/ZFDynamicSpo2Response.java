/*
 * Carries the dynamic SpO2 setting as a switch and an interval, mutable through setters.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

/**
 * 动态血氧设置：开关和间隔（分钟）
 */
public class ZFDynamicSpo2Response {
    private int onOff;
    /**
     * In minutes, so multiply by 60 000 for a millisecond timer; an interval of 5 gives 300 000
     * ms.
     */
    private int interval;

    public ZFDynamicSpo2Response() {
    }

    public ZFDynamicSpo2Response(int onOff, int interval) {
        this.onOff = onOff;
        this.interval = interval;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public String toString() {
        return "ZFDynamicSpo2Response{" + "onOff=" + onOff + ", " + "interval=" + interval + '}';
    }
}
