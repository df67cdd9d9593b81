/*
 * Holds one real-time blood pressure reading as systolic and diastolic values that can be set
 * together in the constructor or one by one.
 */
package com.draralor.bean.protocol.zf1.bean.response.nibp;

/**
 * 实时血压 (B0)
 */
public class ZFBpRealTimeResponse {
    private int sys;
    private int dia;

    public ZFBpRealTimeResponse() {
    }

    public ZFBpRealTimeResponse(int sys, int dia) {
        this.sys = sys;
        this.dia = dia;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    @Override
    public String toString() {
        return "ZFBpRealTimeResponse{" + "sys=" + sys + ", " + "dia=" + dia + '}';
    }
}
