/*
 * Stores an on/off value and an interval for a dynamic blood oxygen measurement; getCmdBytes
 * returns a new one-byte array that contains neither value.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * Description：开启动态血氧测量
 */
public class ZFStartMeasureDynamicSpo2Cmd extends CSBaseCmd {
    int onOff;//开关
    int interval;//间隔

    public ZFStartMeasureDynamicSpo2Cmd(int onOff, int interval) {
        this.onOff = onOff;
        this.interval = interval;
    }


    @Override
    public byte[] getCmdBytes() {
        byte[] data = new byte[1];
        return data;
    }
}
