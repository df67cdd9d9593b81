/*
 * Holds one reading of a dynamic series: the interval from the previous reading, an sts value, and
 * sys, dia, hr and spo2 as ints. It is a plain mutable holder with no checks. Lists of it are held
 * by ZFSyncDynamicNibpDetailListResponse and ZFSyncDynamicNibpInfoResponse.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

public class ZFSyncDynamicNibpDetailResponse {

    private int  lastIntervalMin;  // 两个时刻时间差 分
    /**
     * The five-argument constructor does not set this, so it stays 0 there until setSts is called.
     */
    private long  sts;

    private int sys;
    private int dia;
    private int hr;
    private int spo2;

    public ZFSyncDynamicNibpDetailResponse() {
    }

    public int getDia() {
        return dia;
    }

    public int getHr() {
        return hr;
    }

    public int getLastIntervalMin() {
        return lastIntervalMin;
    }

    public int getSpo2() {
        return spo2;
    }

    public long getSts() {
        return sts;
    }

    public int getSys() {
        return sys;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setLastIntervalMin(int lastIntervalMin) {
        this.lastIntervalMin = lastIntervalMin;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    @Override
    public String toString() {
        return "ZFSyncDynamicNibpDetailResponse{" +
                "lastIntervalMin=" + lastIntervalMin +
                ", sts=" + sts +
                ", sys=" + sys +
                ", dia=" + dia +
                ", hr=" + hr +
                ", spo2=" + spo2 +
                '}';
    }

    /**
     * Takes lastIntervalMin first, then sys, dia, hr and spo2 in that order. Swapping two int
     * arguments compiles silently; for example, passing dia before sys stores each value in the
     * other's field.
     */
    public ZFSyncDynamicNibpDetailResponse(int lastIntervalMin, int sys, int dia, int hr, int spo2) {
        this.lastIntervalMin = lastIntervalMin;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.spo2 = spo2;
    }
}
