/*
 * Holds one real-time reading as four integer fields: decline, timeout flag, strength and value. A
 * caller fills them through the four-argument constructor or through setters after the no-arg one.
 */
package com.draralor.bean.protocol.zf1.bean.response.bloodoxygen;

public class ZFBloodOxygenRealTimeResponse{
    private int decline;
    private int timeOutFlag;
    private int strength;
    private int value;

    public ZFBloodOxygenRealTimeResponse() {
    }

    public int getDecline() {
        return decline;
    }

    public int getStrength() {
        return strength;
    }

    public int getTimeOutFlag() {
        return timeOutFlag;
    }

    public int getValue() {
        return value;
    }

    public void setDecline(int decline) {
        this.decline = decline;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setTimeOutFlag(int timeOutFlag) {
        this.timeOutFlag = timeOutFlag;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ZFBloodOxygenRealTimeResponse{" +
                "decline=" + decline +
                ", value=" + value +
                ", timeOutFlag=" + timeOutFlag +
                ", strength=" + strength +
                '}';
    }

    /**
     * Arguments run decline, timeOutFlag, strength, value, which is not the order toString prints
     * (decline, value, timeOutFlag, strength). All four are ints, so swapped arguments still
     * compile.
     */
    public ZFBloodOxygenRealTimeResponse(int decline, int timeOutFlag, int strength, int value) {
        this.decline = decline;
        this.timeOutFlag = timeOutFlag;
        this.strength = strength;
        this.value = value;
    }
}
