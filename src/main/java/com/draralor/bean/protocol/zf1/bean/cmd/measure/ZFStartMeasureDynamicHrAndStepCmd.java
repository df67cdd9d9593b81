/*
 * Builds a command, type 20, that switches dynamic heart rate, step counting and related periodic
 * measurements. Its payload is three one-byte fields: an on/off or action value, a measurement
 * type and an interval. The class also publishes int constants for callers to pass, but
 * getCmdBytes writes whatever ints it is given.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * Description：动态心率和计步测量
 */
public class ZFStartMeasureDynamicHrAndStepCmd extends CSBaseCmd {

    /**
     * These codes, numbered 0 to 6, and the group after them, also 0 to 6, are plain ints; nothing
     * here checks that an argument comes from either group.
     */
    public static final int STOP_DYNAMIC_HEART = 0;
    public static final int START_DYNAMIC_HEART = 1;
    public static final int START_DYNAMIC_HEART_TEST = 2;
    public static final int CLEAR_STEP_COUNT = 3;
    public static final int READ_STEP_COUNT = 4;
    public static final int START_STEP_MEASURE = 5;
    public static final int STOP_STEP_MEASURE = 6;

    public static final int DYNAMIC_HEART = 0;
    public static final int DYNAMIC_STEP = 1;
    public static final int DYNAMIC_HEART_AND_STEP = 2;
    public static final int DYNAMIC_TEMP = 3;
    public static final int AUTO_MEASURE_NIBP = 4;
    public static final int AUTO_MEASURE_HRV = 5;
    public static final int AUTO_MEASURE_SPO2 = 6;

    int onOff;//开关
    int measureType;
    int interval;//间隔

    public ZFStartMeasureDynamicHrAndStepCmd(int onOff, int measureType, int interval) {
        super(20);
        this.onOff = onOff;
        this.measureType = measureType;
        this.interval = interval;
    }

    public ZFStartMeasureDynamicHrAndStepCmd(int onOff, int measureType, int interval, int sequence) {
        super(20, sequence);
        this.onOff = onOff;
        this.measureType = measureType;
        this.interval = interval;
    }


    @Override
    public byte[] getCmdBytes() {
        byte[] data = getBaseCmdBytesHeaderAndDataLength(3);
        //setCmdData
        int beginIndex = 1 + getDataLengthLength();
        // Each value is cast to one byte, so anything above 255 keeps only its low 8 bits; for
        // example, an interval of 300 is sent as 44.
        data[beginIndex + 2] = (byte) onOff;
        data[beginIndex + 3] = (byte) measureType;
        data[beginIndex + 4] = (byte) interval;
        //setCmdData end
        // sum check 求和校验
        data[data.length - 1] = (byte) checkSum(data, data.length);
        return data;
    }
}
