/*
 * Builds the ECG calibration frame (code 36): base-class header, one payload byte holding onOff,
 * then a checksum byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.ecg;

import com.draralor.bean.protocol.CSBaseCmd;

/** 心电 定标 */
public class ZFEcgCalibrationCmd extends CSBaseCmd {

    int onOff = 0;

    public ZFEcgCalibrationCmd(int onOff) {
        super(36);
        this.onOff = onOff;
    }

    public ZFEcgCalibrationCmd(int onOff, int sequenceNum) {
        super(36, sequenceNum);
        this.onOff = onOff;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(1);
        int headerLength = 2 + getDataLengthLength() + 1;
        // The cast keeps only the low 8 bits, so 256 would go out as 0.
        cmdBytes[headerLength] = (byte) (onOff);
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
