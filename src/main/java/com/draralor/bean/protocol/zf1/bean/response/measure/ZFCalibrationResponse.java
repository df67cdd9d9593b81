/*
 * Carries a count, a current value and raw calibration bytes, set together through the constructor
 * or one at a time through the setters. The byte array is stored and returned as the same
 * reference, so a caller's changes to it show through getCalibrateBytes. toString prints the array
 * element by element, or null when it is unset.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

import java.util.Arrays;

public class ZFCalibrationResponse {
    private int count;
    private int current;
    private byte[] calibrateBytes;

    public byte[] getCalibrateBytes() {
        return calibrateBytes;
    }

    public int getCount() {
        return count;
    }

    public int getCurrent() {
        return current;
    }

    public void setCalibrateBytes(byte[] calibrateBytes) {
        this.calibrateBytes = calibrateBytes;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    @Override
    public String toString() {
        return "ZFCalibrationReponse{" +
                "count=" + count +
                ", current=" + current +
                ", calibrateBytes=" + Arrays.toString(calibrateBytes) +
                '}';
    }

    public ZFCalibrationResponse() {
    }

    public ZFCalibrationResponse(int count, int current, byte[] calibrateBytes) {
        this.count = count;
        this.current = current;
        this.calibrateBytes = calibrateBytes;
    }
}
