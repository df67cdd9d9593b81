/*
 * Builds command type 73 whose one payload byte is isOnOff. The no-argument constructor leaves
 * that byte at 0 until setIsOnOff is called, and the bytes are rebuilt from the field on each
 * getCmdBytes call.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFMouseSetCmd extends CSBaseCmd {
    int isOnOff;

    public ZFMouseSetCmd() {
        super(73);
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] tmpArray = getBaseCmdBytesHeaderAndDataLength(1);
        int dataOffset = getDataLengthLength() + 1;
        // Only the low 8 bits of isOnOff are sent.
        tmpArray[dataOffset + 2] = (byte) isOnOff;
        tmpArray[tmpArray.length - 1] = (byte) CSBaseCmd.checkSum(tmpArray, tmpArray.length);
        return tmpArray;
    }

    public int getIsOnOff() {
        return isOnOff;
    }

    public void setIsOnOff(int isOnOff) {
        this.isOnOff = isOnOff;
    }

    public ZFMouseSetCmd(int isOnOff) {
        super(73);
        this.isOnOff = isOnOff;
    }

    public ZFMouseSetCmd(int isOnOff, int accountId) {
        super(73, accountId);
        this.isOnOff = isOnOff;
    }
}
