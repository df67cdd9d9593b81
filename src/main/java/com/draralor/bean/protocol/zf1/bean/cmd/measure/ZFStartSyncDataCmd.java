/*
 * Builds the data sync command, type 68, whose payload is a single flag byte followed by the
 * checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 同步数据
 */
public class ZFStartSyncDataCmd extends CSBaseCmd {
    private int flag;


    public ZFStartSyncDataCmd(int flag, int sequence) {
        super(68, sequence);
        this.flag = flag;
    }


    public ZFStartSyncDataCmd(int flag) {
        super(68);
        this.flag = flag;
    }

    @Override
    public byte[] getCmdBytes() {
        // The payload length is 1, and the flag is cast to a byte, so only its low 8 bits are
        // sent.
        byte[] data = getBaseCmdBytesHeaderAndDataLength(1);
        //setCmdData
        int beginIndex = 1 + getDataLengthLength();
        data[beginIndex + 2] = (byte) flag;
        //setCmdData end
        // sum check 求和校验
        data[data.length - 1] = (byte) checkSum(data, data.length);
        return data;
    }
}
