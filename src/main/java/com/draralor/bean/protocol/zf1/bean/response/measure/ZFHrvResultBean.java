/*
 * Carries one session result as a Serializable value: the scores described in the field Javadoc
 * below, heart-rate and spo2 minimum and maximum readings, start and end timestamps, and the
 * advices and result codes. Five overloaded argument constructors each fill a different subset and
 * leave the rest at Java defaults (0, 0L, false). Which getters hold real data therefore depends
 * on which constructor or setters the producer used. There is no validation; values are stored and
 * returned unchanged.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

import java.io.Serializable;

/**
 * 体验心跳结果返回
 */

public class ZFHrvResultBean implements Serializable {

    /**
     * index : 代表第几次测量
     * tired : 代表疲劳度
     * mentalStress : 代表精神压力
     * pressureResistance : 代表抗压力
     * stressIndex : 压力指数
     * hr : 心率
     * isSuccess : 是否成功
     * minHr : 最小心率
     * maxHr : 最大心率
     * sts: 开始时间
     * ets: 结束时间
     */
    private int index;
    private int tired;
    private int mentalStress;
    private int pressureResistance;
    private int stressIndex;
    private int hr;
    private boolean isSuccess;
    private int maxHr;
    private int minHr;
    private long sts;
    private long ets;

    /**
     * The three spo2 fields are set only by the eleven-argument constructor or by their setters;
     * every other constructor leaves them 0.
     */
    private int spo2;
    private int minSpo2;
    private int maxSpo2;

    /**
     * advices and result are set only by the six-argument constructor that starts with tired, or
     * by setters, and toString does not print them, so log lines show neither.
     */
    private int advices;
    private int result;

    public ZFHrvResultBean() {
    }

    /**
     * Fills the four scores plus advices and result; hr, the minimum and maximum readings, the
     * timestamps and isSuccess keep their defaults, so isSuccess() returns false for an object
     * built this way.
     */
    public ZFHrvResultBean(int tired, int mentalStress, int pressureResistance, int stressIndex, int advices,
                           int result) {
        this.tired = tired;
        this.mentalStress = mentalStress;
        this.pressureResistance = pressureResistance;
        this.stressIndex = stressIndex;
        this.advices = advices;
        this.result = result;
    }

    public int getAdvices() {
        return advices;
    }

    public long getEts() {
        return ets;
    }

    public int getHr() {
        return hr;
    }

    public int getIndex() {
        return index;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public int getMaxSpo2() {
        return maxSpo2;
    }

    public int getMentalStress() {
        return mentalStress;
    }

    public int getMinHr() {
        return minHr;
    }

    public int getMinSpo2() {
        return minSpo2;
    }

    public int getPressureResistance() {
        return pressureResistance;
    }


    public int getResult() {
        return result;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getStressIndex() {
        return stressIndex;
    }


    public long getSts() {
        return sts;
    }

    public int getTired() {
        return tired;
    }

    /**
     * The boolean accessor pair is isSuccess()/setSuccess(boolean), which follows the JavaBeans
     * boolean pattern for a property named success rather than isSuccess.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setAdvices(int advices) {
        this.advices = advices;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public void setMaxSpo2(int maxSpo2) {
        this.maxSpo2 = maxSpo2;
    }

    public void setMentalStress(int mentalStress) {
        this.mentalStress = mentalStress;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public void setMinSpo2(int minSpo2) {
        this.minSpo2 = minSpo2;
    }

    public void setPressureResistance(int pressureResistance) {
        this.pressureResistance = pressureResistance;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setStressIndex(int stressIndex) {
        this.stressIndex = stressIndex;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    @Override
    public String toString() {
        return "ZFHrvResultBean{" +
                "index=" + index +
                ", tired=" + tired +
                ", mentalStress=" + mentalStress +
                ", pressureResistance=" + pressureResistance +
                ", stressIndex=" + stressIndex +
                ", hr=" + hr +
                ", isSuccess=" + isSuccess +
                ", maxHr=" + maxHr +
                ", minHr=" + minHr +
                ", spo2=" + spo2 +
                ", minSpo2=" + minSpo2 +
                ", maxSpo2=" + maxSpo2 +
                ", sts=" + sts +
                ", ets=" + ets +
                '}';
    }

    /**
     * Starts and ends on the same timestamp: with sts = 1000, both getSts() and getEts() return
     * 1000 until setEts is called, so a duration computed as ets - sts is 0 for a fresh object;
     * isSuccess stays false here.
     */
    public ZFHrvResultBean(int index, long sts, int tired, int mentalStress, int pressureResistance, int stressIndex) {
        this.index = index;
        this.sts = sts;
        this.ets = sts;
        this.tired = tired;
        this.mentalStress = mentalStress;
        this.pressureResistance = pressureResistance;
        this.stressIndex = stressIndex;
    }

    /**
     * Like the next two constructors, this one leaves index, sts and ets at 0; only this form and
     * the two larger ones set isSuccess.
     */
    public ZFHrvResultBean(int tired, int mentalStress, int pressureResistance, int stressIndex, boolean isSuccess) {
        this.tired = tired;
        this.mentalStress = mentalStress;
        this.pressureResistance = pressureResistance;
        this.stressIndex = stressIndex;
        this.isSuccess = isSuccess;
    }

    public ZFHrvResultBean(int tired, int mentalStress, int pressureResistance, int stressIndex, int hr, boolean isSuccess, int maxHr, int minHr) {
        this.tired = tired;
        this.mentalStress = mentalStress;
        this.pressureResistance = pressureResistance;
        this.stressIndex = stressIndex;
        this.hr = hr;
        this.isSuccess = isSuccess;
        this.maxHr = maxHr;
        this.minHr = minHr;
    }

    /**
     * Superset of the eight-argument form that also records spo2 with its minimum and maximum; the
     * argument order puts minSpo2 before maxSpo2 while minHr comes after maxHr, so positional
     * calls must match each pair separately.
     */
    public ZFHrvResultBean(int tired, int mentalStress, int pressureResistance, int stressIndex, int hr, boolean isSuccess, int maxHr, int minHr,int spo2,int minSpo2,int maxSpo2) {
        this.tired = tired;
        this.mentalStress = mentalStress;
        this.pressureResistance = pressureResistance;
        this.stressIndex = stressIndex;
        this.hr = hr;
        this.isSuccess = isSuccess;
        this.maxHr = maxHr;
        this.minHr = minHr;
        this.spo2=spo2;
        this.minSpo2=minSpo2;
        this.maxSpo2=maxSpo2;
    }
}
