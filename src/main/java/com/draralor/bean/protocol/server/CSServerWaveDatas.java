/*
 * Holds wave samples for one measurement id, tagged with a wave type, in two independent forms:
 * raw bytes and an int array. Setting one form does not fill or clear the other. Neither
 * constructor sets the int array, so it stays null until setWaveIntDatas is called.
 */
package com.draralor.bean.protocol.server;

import java.util.Arrays;

public class CSServerWaveDatas {


    /**
     * 0  心电波形
     * 1  呼吸波形
     */
    int waveType;

    long measureId;
    byte[] waveDatas;

    public CSServerWaveDatas() {
    }

    public long getMeasureId() {
        return measureId;
    }

    /**
     * Returns the stored array itself, so writes made by the caller change this object's data.
     */
    public byte[] getWaveDatas() {
        return waveDatas;
    }

    public int[] getWaveIntDatas() {
        return waveIntDatas;
    }

    public int getWaveType() {
        return waveType;
    }

    public void setMeasureId(long measureId) {
        this.measureId = measureId;
    }

    public void setWaveDatas(byte[] waveDatas) {
        this.waveDatas = waveDatas;
    }

    public void setWaveIntDatas(int[] waveIntDatas) {
        this.waveIntDatas = waveIntDatas;
    }

    public void setWaveType(int waveType) {
        this.waveType = waveType;
    }

    int[] waveIntDatas;

    @Override
    public String toString() {
        return "CSServerWaveDatas{" +
                "measureId=" + measureId +
                ", waveType=" + waveType +
                ", waveDatas=" + Arrays.toString(waveDatas) +
                ", waveIntDatas=" + Arrays.toString(waveIntDatas) +
                '}';
    }

    /**
     * Leaves waveType at 0, which the field comment lists as the ECG wave.
     */
    public CSServerWaveDatas(long measureId, byte[] waveDatas) {
        this.measureId = measureId;
        this.waveDatas = waveDatas;
    }

    public CSServerWaveDatas(long measureId, int waveType, byte[] waveDatas) {
        this.measureId = measureId;
        this.waveType = waveType;
        this.waveDatas = waveDatas;
    }
}
