/*
 * Builds command type 19 with a single payload byte taken from data; there is no no-argument
 * constructor, so a caller must always supply data.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFHeartBeatCmd extends CSBaseCmd {
    int data;

    public ZFHeartBeatCmd(int data) {
        super(19);
        this.data = data;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] tmpArray = getBaseCmdBytesHeaderAndDataLength(1);
        int cmdOffset = getDataLengthLength() + 1;
        // Only the low 8 bits of data are sent.
        tmpArray[cmdOffset + 2] = (byte) data;
        tmpArray[cmdOffset + 3] = (byte) CSBaseCmd.checkSum(tmpArray, tmpArray.length);
        return tmpArray;
    }

    public ZFHeartBeatCmd(int data, int accountId) {
        super(19, accountId);
        this.data = data;
    }
}
