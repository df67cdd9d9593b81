/*
 * Wraps the device's reply to writing a license as a single state code that can be built empty and
 * set later.
 */
package com.draralor.bean.protocol.zf1.bean.response.license;

/**
 * 写 license 结果 (D1)
 */
public class ZFWriteLicenseResponse {
    private int state;

    public ZFWriteLicenseResponse() {
    }

    public ZFWriteLicenseResponse(int state) {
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
        return "ZFWriteLicenseResponse{" + "state=" + state + '}';
    }
}
