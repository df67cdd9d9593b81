/*
 * Builds the 0x47 frame that carries a single sync-index byte, with the checksum directly after it
 * at index + 3.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendSyncIndexCmd extends CSBaseCmd {
    private int syncIndex;

    public ZFSendSyncIndexCmd(int index) {
        super(0x47);
        syncIndex = index;
    }

    public ZFSendSyncIndexCmd(int index, int writeSequence) {
        super(0x47, writeSequence);
        syncIndex = index;
    }

    @Override
    public byte[] getCmdBytes() {

        byte[] result = getBaseCmdBytesHeaderAndDataLength(1);

        int index = 1 + getDataLengthLength();

        // The cast keeps only the low 8 bits, so an index of 256 is sent as 0.
        result[index + 2] = (byte) (syncIndex);

        result[index + 3] = (byte) checkSum(result, result.length);
        return result;
    }


}
