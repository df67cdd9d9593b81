/*
 * Builds a frame with a one-byte ppt payload, passing 28 to the CSBaseCmd constructor and
 * finishing with a checksum. Only the low 8 bits of ppt are sent, so 300 goes out as 44.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSetComputePptCmd extends CSBaseCmd {

    private int ppt;

    public ZFSetComputePptCmd(int p) {
        super(28);
        ppt = p;
    }

    public ZFSetComputePptCmd(int p, int originalType) {
        super(28, originalType);
        ppt = p;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] datas = getBaseCmdBytesHeaderAndDataLength(1);
        // Data-length size plus 1 gives the header end, and the next 2 bytes precede the payload.
        // This is the same offset the other commands use for their first payload byte.
        datas[getDataLengthLength() + 1 + 2] = (byte) ppt;
        datas[datas.length - 1] = (byte) checkSum(datas, datas.length);
        return datas;
    }
}
