/*
 * Builds the stop-sync frame (code 69), whose one payload byte is flag, followed by the checksum
 * in the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 停止同步
 * */
public class ZFEndSyncDataCmd extends CSBaseCmd {


    private int flag = 0;

    public ZFEndSyncDataCmd( int flag) {
        super(69);
        this.flag = flag;
    }

    public ZFEndSyncDataCmd( int flag,int sequenceNum) {
        super(69,sequenceNum);
        this.flag = flag;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(1);
        int headerLength = 2 + getDataLengthLength() + 1;
        // Only the low 8 bits of flag are sent; for example, 257 goes out as 1.
        cmdBytes[headerLength] = (byte) flag;
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
