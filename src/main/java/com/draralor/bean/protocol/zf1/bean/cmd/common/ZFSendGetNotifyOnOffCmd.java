/*
 * Builds command type 100 whose payload is one byte per entry in notifyTypes, so the frame length
 * grows with the array.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendGetNotifyOnOffCmd extends CSBaseCmd {

    int[] notifyTypes;

    public ZFSendGetNotifyOnOffCmd(int[] notifyTypes) {
        super(100);

        this.notifyTypes = notifyTypes;
    }

    @Override
    public byte[] getCmdBytes() {
        // totalCmdLength is five plus the entry count; a null or empty array gives zero payload
        // bytes and skips the copy loop, while [1, 3] gives two bytes.
        int totalCmdLength = 5;
        if (notifyTypes != null && notifyTypes.length > 0) {
            totalCmdLength += notifyTypes.length;
        }

        byte[] tmpArray = getBaseCmdBytesHeaderAndDataLength(totalCmdLength - 5);
        int cmdOffset = getDataLengthLength() + 1;
        int dataLength = totalCmdLength - 5;
        for (int i = 0; i < dataLength; i++) {
            // Each int is cast to its low 8 bits.
            tmpArray[cmdOffset + 2 + i] = (byte) notifyTypes[i];
        }

        // The checksum sits in the last byte and covers the bytes before it.
        tmpArray[tmpArray.length - 1] = (byte) CSBaseCmd.checkSum(tmpArray, tmpArray.length);
        return tmpArray;
    }

    public ZFSendGetNotifyOnOffCmd(int[] notifyTypes, int accountId) {
        super(100, accountId);
        this.notifyTypes = notifyTypes;
    }
}
