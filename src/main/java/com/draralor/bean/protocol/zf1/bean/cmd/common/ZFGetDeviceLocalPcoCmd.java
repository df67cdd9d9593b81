/*
 * Builds command type 76 with tmp as its one payload byte; the accountId constructor also passes
 * that id to the base class.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetDeviceLocalPcoCmd extends CSBaseCmd {

    int tmp;

    public ZFGetDeviceLocalPcoCmd() {
        super(76);
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] tmpArray = getBaseCmdBytesHeaderAndDataLength(1);
        int cmdOffset = getDataLengthLength() + 1;
        // Only the low 8 bits of tmp are sent, so 300 goes out as 44.
        tmpArray[cmdOffset + 2] = (byte) tmp;
        // The checksum is written after the payload, so it reflects the final byte values.
        tmpArray[tmpArray.length - 1] = (byte) CSBaseCmd.checkSum(tmpArray, tmpArray.length);
        return tmpArray;
    }

    public int getTmp() {
        return tmp;
    }

    public void setTmp(int tmp) {
        this.tmp = tmp;
    }

    public ZFGetDeviceLocalPcoCmd(int tmp) {
        super(76);
        this.tmp = tmp;
    }

    public ZFGetDeviceLocalPcoCmd(int tmp, int accountId) {
        super(76, accountId);
        this.tmp = tmp;
    }
}
