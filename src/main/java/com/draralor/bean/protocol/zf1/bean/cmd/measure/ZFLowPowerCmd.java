/*
 * Builds the low-power setting frame (code 114): one payload byte from measureType, then a
 * checksum in the last slot.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/** 设置低功耗 */
public class ZFLowPowerCmd extends CSBaseCmd {

    int measureType = 0 ;

    public ZFLowPowerCmd( int measureType) {
        super(114);
        this.measureType = measureType;
    }

    public ZFLowPowerCmd( int measureType,int sequenceNum) {
        super(114,sequenceNum);
        this.measureType = measureType;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(1);
        int headerLength = 2 + getDataLengthLength() + 1;
        // Only the low 8 bits of measureType are kept; for example, 300 is sent as 44.
        cmdBytes[headerLength] = (byte)measureType;
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
