/*
 * Builds a type 118 frame whose two-byte payload is a state byte followed by a file number byte,
 * closed with the base class checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： 发送文件的结果数据指令
 * <p>
 */
public class ZFSendFileStateCmd extends CSBaseCmd {
    public ZFSendFileStateCmd(int state, long fileNum) {
        super(118);
        this.state = state;
        this.fileNum = fileNum;
    }

    int state;
    long fileNum;

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBuf = getBaseCmdBytesHeaderAndDataLength(2);

        int currentIndex = 1 + getDataLengthLength();
        cmdBuf[currentIndex + 2] = (byte) state;
        // Only the low 8 bits of state and of the long fileNum are sent, so a fileNum of 257 goes
        // out as 1.
        cmdBuf[currentIndex + 3] = (byte) fileNum;

        cmdBuf[cmdBuf.length - 1] = (byte) (CSBaseCmd.checkSum(cmdBuf, cmdBuf.length));
        return cmdBuf;
    }

    public ZFSendFileStateCmd(int state, long fileNum, int snNumber) {
        super(118, snNumber);
        this.state = state;
        this.fileNum = fileNum;
    }
}
