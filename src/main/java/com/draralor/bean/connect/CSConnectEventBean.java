/*
 * Immutable event for one device's connection change: fields are private with getters only, and
 * each constructor fills just the fields of one situation, leaving the rest at their defaults.
 */
package com.draralor.bean.connect;

import com.draralor.bean.device.CSDeviceInfo;

/**
 * 连接状态事件（EventBus）：设备 id、连接状态（0 断开，1 连接中，2 已连接，3/5/6 由界面定义），
 * 断开时的错误码和错误信息，已连接时的设备信息。
 */
public class CSConnectEventBean {
    private String deviceId;
    private int connectState;
    private int errorCode;
    private String errorMsg;
    private CSDeviceInfo info;

    /**
     * For a plain state change: errorCode stays 0, errorMsg and info stay null.
     */
    public CSConnectEventBean(String deviceId, int connectState) {
        this.deviceId = deviceId;
        this.connectState = connectState;
    }

    /**
     * For a disconnect with its cause; info stays null.
     */
    public CSConnectEventBean(String deviceId, int connectState, int errorCode, String errorMsg) {
        this.deviceId = deviceId;
        this.connectState = connectState;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * For a completed connection; errorCode stays 0 and errorMsg null.
     */
    public CSConnectEventBean(String deviceId, int connectState, CSDeviceInfo info) {
        this.deviceId = deviceId;
        this.connectState = connectState;
        this.info = info;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getConnectState() {
        return connectState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public CSDeviceInfo getInfo() {
        return info;
    }

    @Override
    public String toString() {
        // info is left out of the text.
        return "CSConnectEventBean{deviceId='" + deviceId + '\'' + ", connectState=" + connectState + ", errorCode=" + errorCode
                + ", errorMsg='" + errorMsg + '\'' + '}';
    }
}
