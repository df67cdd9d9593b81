/*
 * Holds one real-time heart rate reading as a single mutable int, with a toString for logging.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

/**
 * 实时心率 (A2)
 */
public class ZFHrRealTimeResponse {
    private int hr;

    public ZFHrRealTimeResponse() {
    }

    public ZFHrRealTimeResponse(int hr) {
        this.hr = hr;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    @Override
    public String toString() {
        return "ZFHrRealTimeResponse{" + "hr=" + hr + '}';
    }
}
