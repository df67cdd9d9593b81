/*
 * Builds the 0x84 frame that answers the device with a one-byte code and a one-byte status. Both
 * bytes sit right after the header and data-length field, and the checksum goes in the final byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 发送响应指令
 */
public class ZFSendResponseCmd extends CSBaseCmd {

    int code;
    int status;

    public ZFSendResponseCmd(int code, int status) {
        super(0x84);
        this.code = code;
        this.status = status;
    }

    public ZFSendResponseCmd(int code, int status, int writeSequence) {
        super(0x84, writeSequence);
        this.code = code;
        this.status = status;
    }

    @Override
    public byte[] getCmdBytes() {

        byte[] result = getBaseCmdBytesHeaderAndDataLength(2);
        int index = 1 + getDataLengthLength();

        // Only the low 8 bits of code and status survive the casts, so a code of 0x1FF is sent as
        // 0xFF.
        result[index + 2] = (byte) (code);
        result[index + 3] = (byte) (status);

        result[result.length - 1] = (byte) checkSum(result, result.length);

        return result;
    }
}
