/*
 * Builds the ECG filter frame (code 35), whose single payload byte is filterType; the default of 1
 * is replaced by both constructors.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.ecg;

import com.draralor.bean.protocol.CSBaseCmd;

/** 心电滤波 */
public class ZFEcgFilterCmd extends CSBaseCmd {

    int filterType = 1;

    public ZFEcgFilterCmd(int filterType) {
        super(35);
        this.filterType = filterType;
    }

    public ZFEcgFilterCmd(int filterType, int sequenceNum) {
        super(35, sequenceNum);
        this.filterType = filterType;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(1);
        // The payload starts after two bytes, the length field and one more byte; the checksum
        // then fills the last slot.
        int headerLength = 2 + getDataLengthLength() + 1;
        cmdBytes[headerLength] = (byte) (filterType);
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
