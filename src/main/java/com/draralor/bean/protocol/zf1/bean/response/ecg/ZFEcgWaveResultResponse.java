package com.draralor.bean.protocol.zf1.bean.response.ecg;

import java.io.Serializable;

/**
 * @description 描述: 波形判断结果
 */
public class ZFEcgWaveResultResponse implements Serializable {
    /**
     * 描述: qRS
     */
    private int qRS;
    /**
     * 描述: qT
     */
    private int qT;
    /**
     * 描述: qTc
     */
    private float qTc;
    /**
     * 描述: ST
     */
    private float sT;
    /**
     * The class is Serializable without a serialVersionUID, so adding, removing or retyping fields
     * like these changes the computed identifier and older serialized instances stop
     * deserializing.
     */
    private int PR;

    private float pWaveRange ;
    private float qWaveRange ;
    private float tWaveRange ;
    private float uWaveRange ;

    private int hrAbnormal;
    /**
     * 描述:  波形类型
     */
    private int resultType;

    /**
     * 描述: hrAbnormal
     */
    public int getHrAbnormal() {
        return hrAbnormal;
    }

    /**
     * 描述: resultType
     */
    public int getResultType() {
        return resultType;
    }

    /**
     * 描述: qRS
     */
    public int getqRS() {
        return qRS;
    }

    /**
     * 描述: qT
     */
    public int getqT() {
        return qT;
    }

    /**
     * 描述: qTc
     */
    public float getqTc() {
        // qTc and sT are float, while qRS and qT are int.
        return qTc;
    }

    /**
     * 描述: sT
     */
    public float getsT() {
        return sT;
    }


    /**
     * 描述: hrAbnormal
     *
     * @param hrAbnormal hrAbnormal
     */
    public void setHrAbnormal(int hrAbnormal) {
        this.hrAbnormal = hrAbnormal;
    }

    /**
     * 描述: resultType
     *
     * @param resultType resultType
     */
    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    /**
     * 描述: qRS
     *
     * @param qRS qRS
     */
    public void setqRS(int qRS) {
        this.qRS = qRS;
    }

    /**
     * 描述: qT
     *
     * @param qT qT
     */
    public void setqT(int qT) {
        this.qT = qT;
    }

    /**
     * 描述: qTc
     *
     * @param qTc qTc
     */
    public void setqTc(float qTc) {
        this.qTc = qTc;
    }

    /**
     * 描述: sT
     *
     * @param sT sT
     */
    public void setsT(float sT) {
        this.sT = sT;
    }

    /**
     * resultType and hrAbnormal come first here, unlike the field order. PR and the four wave
     * ranges are not set and keep 0.
     */
    public ZFEcgWaveResultResponse(int resultType, int hrAbnormal, int qRS, int qT, float qTc, float sT) {
        this.hrAbnormal = hrAbnormal;
        this.resultType = resultType;
        this.qRS = qRS;
        this.qT = qT;
        this.qTc = qTc;
        this.sT = sT;
    }

    /**
     * Every field stays 0 or 0.0f.
     */
    public ZFEcgWaveResultResponse() {
    }
}
