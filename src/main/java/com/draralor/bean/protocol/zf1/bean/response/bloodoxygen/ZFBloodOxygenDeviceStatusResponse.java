/*
 * Carries one blood-oxygen device status report: finger contact, connection state, a reference
 * signal value and an exception type. A caller sets the values through a constructor or one at a
 * time through the setters.
 */
package com.draralor.bean.protocol.zf1.bean.response.bloodoxygen;

/**
 * The fields have package access, so other classes in this package can read and write them
 * directly without using the setters.
 */
public class ZFBloodOxygenDeviceStatusResponse {
    /**
     * 手指是否接触检测：0：无效  1:有效
     */
    int fingerState;
    /**
     * 连接认证状态：0：已连接  非0 ：未连接
     */
    int state;

    /**
     * 血氧参考信号值
     */
    int chart;
    /**
     * 异常类型
     */
    int exceptionType;
    /**
     * Every value starts at 0; by the field comment on state, 0 means connected, so an instance
     * that was never filled in reads as connected.
     */
    public ZFBloodOxygenDeviceStatusResponse() {
    }

    public int getChart() {
        return chart;
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public int getFingerState() {
        return fingerState;
    }

    public int getState() {
        return state;
    }

    public void setChart(int chart) {
        this.chart = chart;
    }

    public void setExceptionType(int exceptionType) {
        this.exceptionType = exceptionType;
    }

    public void setFingerState(int fingerState) {
        this.fingerState = fingerState;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "ZFBloodOxygenDeviceStatusResponse{" +
                "fingerState=" + fingerState +
                ", state=" + state +
                ", chart=" + chart +
                ", exceptionType=" + exceptionType +
                '}';
    }

    /**
     * Three-argument form that leaves exceptionType at 0, and toString prints that 0.
     */
    public ZFBloodOxygenDeviceStatusResponse(int fingerState, int state, int chart) {
        this.fingerState = fingerState;
        this.state = state;
        this.chart = chart;
    }

    public ZFBloodOxygenDeviceStatusResponse(int fingerState, int state, int chart, int exceptionType) {
        this.fingerState = fingerState;
        this.state = state;
        this.chart = chart;
        this.exceptionType = exceptionType;
    }
}
