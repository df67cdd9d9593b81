/*
 * Holds one set of heart-wave measurement values as a plain Serializable object: a result type, an
 * abnormal-rate status, the interval values qRS, qT, qTc, sT and PR, and four wave-range floats.
 * Callers fill it through one of three argument constructors, or through the no-argument
 * constructor plus setters, and then read it back through getters. Nothing is computed or checked
 * here, so any range rules belong to whoever builds the object. toString prints all eleven fields
 * in declaration order for logging.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

import java.io.Serializable;

/**
 * 测量波形过程中心率及 状态返回
 */

public class ZFEcgWaveResultResponse implements Serializable {

    private int resultType;  //测量类型
    private int hrAbnormal;  //心率异常状态

    /**
     * The integer intervals qRS, qT and PR and the float values qTc and sT are stored exactly as
     * passed; this class does no unit conversion or rounding.
     */
    private int qRS;
    private int qT;
    private float qTc;
    private float sT;
    private int PR;

    /**
     * The four wave-range floats are set only by the eleven- and nine-argument constructors or by
     * their setters; otherwise they stay 0.0f.
     */
    private float pWaveRange;
    private float qWaveRange;
    private float tWaveRange;
    private float uWaveRange;

    public ZFEcgWaveResultResponse() {
    }

    public int getHrAbnormal() {
        return hrAbnormal;
    }

    public int getPR() {
        return PR;
    }

    public int getResultType() {
        return resultType;
    }

    public float getpWaveRange() {
        return pWaveRange;
    }

    public int getqRS() {
        return qRS;
    }

    public int getqT() {
        return qT;
    }

    public float getqTc() {
        return qTc;
    }

    public float getqWaveRange() {
        return qWaveRange;
    }

    public float getsT() {
        return sT;
    }

    public float gettWaveRange() {
        return tWaveRange;
    }

    public float getuWaveRange() {
        return uWaveRange;
    }

    public void setHrAbnormal(int hrAbnormal) {
        this.hrAbnormal = hrAbnormal;
    }

    public void setPR(int PR) {
        this.PR = PR;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setpWaveRange(float pWaveRange) {
        this.pWaveRange = pWaveRange;
    }

    public void setqRS(int qRS) {
        this.qRS = qRS;
    }

    public void setqT(int qT) {
        this.qT = qT;
    }

    public void setqTc(float qTc) {
        this.qTc = qTc;
    }

    public void setqWaveRange(float qWaveRange) {
        this.qWaveRange = qWaveRange;
    }

    public void setsT(float sT) {
        this.sT = sT;
    }

    public void settWaveRange(float tWaveRange) {
        this.tWaveRange = tWaveRange;
    }

    public void setuWaveRange(float uWaveRange) {
        this.uWaveRange = uWaveRange;
    }

    @Override
    public String toString() {
        return "ZFEcgWaveResultResponse{" +
                "resultType=" + resultType +
                ", hrAbnormal=" + hrAbnormal +
                ", qRS=" + qRS +
                ", qT=" + qT +
                ", qTc=" + qTc +
                ", sT=" + sT +
                ", PR=" + PR +
                ", pWaveRange=" + pWaveRange +
                ", qWaveRange=" + qWaveRange +
                ", tWaveRange=" + tWaveRange +
                ", uWaveRange=" + uWaveRange +
                '}';
    }

    /**
     * Short form: fills type, status and the first four interval values, but leaves PR and all
     * wave ranges at their default 0, so a reader cannot tell an unset PR from a zero one.
     */
    public ZFEcgWaveResultResponse(int resultType, int hrAbnormal, int qRS, int qT, float qTc, float sT) {
        this.hrAbnormal = hrAbnormal;
        this.resultType = resultType;
        this.qRS = qRS;
        this.qT = qT;
        this.qTc = qTc;
        this.sT = sT;
    }

    public ZFEcgWaveResultResponse(int resultType, int hrAbnormal, int qRS, int qT, float qTc, float sT, int PR, float pWaveRange, float qWaveRange, float tWaveRange, float uWaveRange) {
        this.resultType = resultType;
        this.hrAbnormal = hrAbnormal;
        this.qRS = qRS;
        this.qT = qT;
        this.qTc = qTc;
        this.sT = sT;
        this.PR = PR;
        this.pWaveRange = pWaveRange;
        this.qWaveRange = qWaveRange;
        this.tWaveRange = tWaveRange;
        this.uWaveRange = uWaveRange;
    }

    /**
     * Omits resultType and hrAbnormal, so both stay 0; a caller that needs a type code must call
     * setResultType afterwards.
     */
    public ZFEcgWaveResultResponse(int qRS, int qT, float qTc, float sT, int PR, float pWaveRange, float qWaveRange, float tWaveRange, float uWaveRange) {
        this.qRS = qRS;
        this.qT = qT;
        this.qTc = qTc;
        this.sT = sT;
        this.PR = PR;
        this.pWaveRange = pWaveRange;
        this.qWaveRange = qWaveRange;
        this.tWaveRange = tWaveRange;
        this.uWaveRange = uWaveRange;
    }
}
