/*
 * Wraps the device's heart rate alert as a single state code that can be built empty and set
 * later.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

/**
 * 心率异常提醒 (CB)
 */
public class ZFHeartRateAbnormalResponse {
    private int state;

    public ZFHeartRateAbnormalResponse() {
    }

    public ZFHeartRateAbnormalResponse(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "ZFHeartRateAbnormalResponse{" + "state=" + state + '}';
    }
}
