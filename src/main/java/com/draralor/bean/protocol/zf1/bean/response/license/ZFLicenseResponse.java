/*
 * Holds a license reply as a state code, a license string, and a device id kept both as raw bytes
 * and as a hex string. Only setDeviceId and the three-argument constructor derive the hex form
 * through CSHex.bytesToHexString. The other constructors leave both device id fields null.
 */
package com.draralor.bean.protocol.zf1.bean.response.license;

import com.draralor.utils.CSHex;

import java.util.Arrays;

public class ZFLicenseResponse {
    private int state;
    private String license;
    private byte[] deviceId;
    private String deviceIdHex;

    public byte[] getDeviceId() {
        return deviceId;
    }

    public String getDeviceIdHex() {
        return deviceIdHex;
    }

    public String getLicense() {
        return license;
    }

    public int getState() {
        return state;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
        // Keeps deviceIdHex in step with the bytes. The array is stored as passed, so later
        // changes to it reach deviceId but not deviceIdHex.
        deviceIdHex = CSHex.bytesToHexString(deviceId);
    }

    /**
     * Sets the hex form alone, so it may no longer match deviceId.
     */
    public void setDeviceIdHex(String deviceIdHex) {
        this.deviceIdHex = deviceIdHex;
    }


    public void setLicense(String license) {
        this.license = license;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "ZFLicenseResponse{" +
                "state=" + state +
                ", license='" + license + '\'' +
                ", deviceId=" + Arrays.toString(deviceId) +
                ", deviceIdHex='" + deviceIdHex + '\'' +
                '}';
    }

    /**
     * An empty response: state 0 and license "".
     */
    public ZFLicenseResponse() {
        this.license = "";
    }

    public ZFLicenseResponse(int state) {
        this.state = state;
        this.license = "";
    }

    /**
     * The license is stored as given here, unlike the state-only constructor, which sets it to an
     * empty string.
     */
    public ZFLicenseResponse(String license) {
        this.state = 0;
        this.license = license;
    }

    public ZFLicenseResponse(int state, String license) {
        this.state = state;
        this.license = license;
    }

    public ZFLicenseResponse(int state, String license, byte[] deviceId) {
        this.state = state;
        this.license = license;
        this.deviceId = deviceId;
        this.deviceIdHex = CSHex.bytesToHexString(deviceId);
    }
}
