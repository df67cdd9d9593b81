/*
 * Builds a type 113 frame whose payload is a one-byte packet index followed by the packet bytes.
 * The frame is sized through the base class and ends with its checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： ZF1的数据包发送指令
 * <p>
 */
public class ZFIAPPackageCmd extends CSBaseCmd {
    byte[] packageData;
    int packIndex;

    public ZFIAPPackageCmd(int packIndex, byte[] data) {
        super(113);
        this.packageData = data;
        this.packIndex = packIndex;
    }

    @Override
    public byte[] getCmdBytes() {
        // A null or empty data array yields a one-byte payload that holds only the index; three
        // data bytes give a length of 4.
        int bytesLength = 1;
        if (packageData != null && packageData.length > 0) {
            bytesLength += packageData.length;
        }
        byte[] cmdBuf = getBaseCmdBytesHeaderAndDataLength(bytesLength);

        int currentIndex = 1 + getDataLengthLength();
        // Only the low 8 bits of packIndex are sent, so 256 wraps to 0.
        cmdBuf[currentIndex + 2] = (byte) packIndex;

        if (bytesLength > 1) {
            for (int i = 0; i < bytesLength - 1; i++) {
                cmdBuf[i + currentIndex + 3] = packageData[i];
            }
        }
        cmdBuf[cmdBuf.length - 1] = (byte) (CSBaseCmd.checkSum(cmdBuf, cmdBuf.length));
        return cmdBuf;
    }

    public ZFIAPPackageCmd(int packIndex, byte[] data, int snNumber) {
        super(113, snNumber);
        this.packageData = data;
        this.packIndex = packIndex;
    }

}
