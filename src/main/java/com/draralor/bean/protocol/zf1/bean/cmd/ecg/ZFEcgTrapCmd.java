/*
 * Builds the ECG notch frame (code 37): one payload byte with onOff, then a checksum written to
 * the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.ecg;

import com.draralor.bean.protocol.CSBaseCmd;

/** 心电陷波 */
public class ZFEcgTrapCmd extends CSBaseCmd {

    int onOff = 0;

    public ZFEcgTrapCmd(int onOff) {
        super(37);
        this.onOff = onOff;
    }

    public ZFEcgTrapCmd(int onOff, int sequenceNum) {
        super(37, sequenceNum);
        this.onOff = onOff;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(1);
        int headerLength = 2 + getDataLengthLength() + 1;
        cmdBytes[headerLength] = (byte) (onOff);
        // Order matters here: checkSum is handed the array only after the onOff byte is set.
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
