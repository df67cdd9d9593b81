/*
 * Builds the ECG gain frame (code 32) with a two-byte payload, channel first and then gain, and a
 * checksum in the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.ecg;

import com.draralor.bean.protocol.CSBaseCmd;

/** 心电增益 */
public class ZFEcgGainCmd extends CSBaseCmd {

    int channel;
    int gain;

    public ZFEcgGainCmd(int channel, int gain) {
        super(32);
        this.channel = channel;
        this.gain = gain;
    }

    public ZFEcgGainCmd(int channel, int gain, int sequenceNum) {
        super(32, sequenceNum);
        this.channel = channel;
        this.gain = gain;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(2);
        int headerLength = 2 + getDataLengthLength() + 1;
        cmdBytes[headerLength] = (byte) (channel);
        // gain sits right after channel; for example, channel 2 and gain 4 give payload bytes 02
        // 04 before the checksum.
        cmdBytes[headerLength + 1] = (byte) (gain);
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
