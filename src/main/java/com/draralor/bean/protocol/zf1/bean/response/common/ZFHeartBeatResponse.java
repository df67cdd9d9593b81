/*
 * Wraps the device's heartbeat reply as a single state code that can be built empty and set later.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

/**
 * 心跳应答 (92)
 */
public class ZFHeartBeatResponse {
    private int state;

    public ZFHeartBeatResponse() {
    }

    public ZFHeartBeatResponse(int state) {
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
        return "ZFHeartBeatResponse{" + "state=" + state + '}';
    }
}
