/*
 * Builds the pacing on/off frame (code 38) in the same shape as the other one-byte ECG commands:
 * header, onOff byte, checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.ecg;

import com.draralor.bean.protocol.CSBaseCmd;

/** 起博 */
public class ZFPaceCmd extends CSBaseCmd {

    int onOff = 0;

    public ZFPaceCmd(int onOff) {
        super(38);
        this.onOff = onOff;
    }

    public ZFPaceCmd(int onOff, int sequenceNum) {
        super(38, sequenceNum);
        this.onOff = onOff;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(1);
        // The header size depends on getDataLengthLength(), so the payload index moves if the
        // length field grows.
        int headerLength = 2 + getDataLengthLength() + 1;
        cmdBytes[headerLength] = (byte) (onOff);
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
