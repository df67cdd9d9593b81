/*
 * Builds the frame (code 116) that turns the home-screen waveform off or on, carrying onOff as its
 * single payload byte before the checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/** 首页不显示波形 */
public class ZFNoWaveCmd extends CSBaseCmd {


    int onOff  = 0;

    public ZFNoWaveCmd(int onOff) {
        super(116);
        this.onOff = onOff;
    }

    public ZFNoWaveCmd(int onOff, int sequenceNum) {
        super(116,sequenceNum);
        this.onOff = onOff;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(1);
        int headerLength = 2 + getDataLengthLength() + 1;

        // The payload byte sits right after the header, at 2 + getDataLengthLength() + 1.
        cmdBytes[headerLength] = (byte) onOff;
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
