/*
 * Builds the request for live step and heart-rate data (code 21) in two shapes. With onOffType at
 * 0 or above it sends one payload byte plus a checksum. With the default of -1 it sends a bare
 * frame from getBaseCmdBytes.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/** 请求实时步数心率 */
public class ZFGetDynamicHrAndStepDataCmd extends CSBaseCmd {

    /**
     * -1 marks "not set". The no-argument and sequence-only constructors leave it as -1, and
     * setOnOffType can change it before getCmdBytes is called.
     */
    int onOffType  = -1;

    public int getOnOffType() {
        return onOffType;
    }

    public void setOnOffType(int onOffType) {
        this.onOffType = onOffType;
    }

    public ZFGetDynamicHrAndStepDataCmd() {
        super(21);
    }

    public ZFGetDynamicHrAndStepDataCmd(int onOffType, int sequenceNum) {
        super(21,sequenceNum);
        this.onOffType = onOffType;
    }

    public ZFGetDynamicHrAndStepDataCmd(int sequenceNum) {
        super(21,sequenceNum);
    }

    @Override
    public byte[] getCmdBytes() {
        if (onOffType  >=0){
            byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(1);
            int headerLength = 2 + getDataLengthLength() + 1;

            cmdBytes[headerLength] = (byte) onOffType;
            cmdBytes[headerLength+1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
            return cmdBytes;
        }else {
            return  getBaseCmdBytes(type);
        }
    }
}
