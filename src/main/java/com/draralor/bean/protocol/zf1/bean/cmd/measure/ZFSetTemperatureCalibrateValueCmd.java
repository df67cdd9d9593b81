/*
 * Builds the command frame, type 41, that carries a body temperature calibration value as a
 * two-byte payload, followed by the checksum byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 设置体温校准值
 */
public class ZFSetTemperatureCalibrateValueCmd extends CSBaseCmd {
    private int tempValue;


    public ZFSetTemperatureCalibrateValueCmd(int tempValue, int sequence) {
        super(41, sequence);
        this.tempValue = tempValue;
    }


    public ZFSetTemperatureCalibrateValueCmd(int tempValue) {
        super(41);
        this.tempValue = tempValue;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] data = getBaseCmdBytesHeaderAndDataLength(2);
        //setCmdData
        int beginIndex = 1 + getDataLengthLength();
        // Writes the high byte, then the low byte, of the value's low 16 bits: 365 gives 0x01,
        // 0x6D, and -5 gives 0xFF, 0xFB.
        data[beginIndex + 2] = (byte) (tempValue >> 8);
        data[beginIndex + 3] = (byte) (tempValue & 0X00FF);
        //setCmdData end
        // sum check 求和校验
        data[data.length - 1] = (byte) checkSum(data, data.length);
        return data;
    }
}
