/*
 * Builds the temperature-mode frame (code 84): one payload byte with mode, then a checksum in the
 * last slot.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFChangeTemperatureModeCmd extends CSBaseCmd {

    /**
     * Defaults to 0, but both constructors overwrite it; only its low 8 bits reach the frame.
     */
    private int mode = 0;

    public ZFChangeTemperatureModeCmd(int mode) {
        super(84);
        this.mode = mode;
    }

    public ZFChangeTemperatureModeCmd(int mode, int sequenceNum) {
        super(84, sequenceNum);
        this.mode = mode;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(1);
        int headerLength = 2 + getDataLengthLength() + 1;
        cmdBytes[headerLength] = (byte) mode;
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
