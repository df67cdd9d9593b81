/*
 * Holds one real-time pulse rate reading as a single mutable int, kept apart from heart rate
 * because the device reports it in its own message.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

/**
 * 实时脉率 (A7)
 */
public class ZFPulseRateRealTimeResponse {
    private int pulseRate;

    public ZFPulseRateRealTimeResponse() {
    }

    public ZFPulseRateRealTimeResponse(int pulseRate) {
        this.pulseRate = pulseRate;
    }

    public int getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(int pulseRate) {
        this.pulseRate = pulseRate;
    }

    @Override
    public String toString() {
        return "ZFPulseRateRealTimeResponse{" + "pulseRate=" + pulseRate + '}';
    }
}
