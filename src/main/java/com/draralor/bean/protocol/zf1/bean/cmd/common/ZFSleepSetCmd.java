/*
 * Builds the 0x4b frame with one on/off byte taken from isOnOff, and the checksum in the final
 * byte. The no-argument constructor sends 0 unless setIsOnOff changes it first.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 设置睡眠
 */
public class ZFSleepSetCmd extends CSBaseCmd {

    int isOnOff = 0; //启动停止

    public int getIsOnOff() {
        return isOnOff;
    }

    public void setIsOnOff(int isOnOff) {
        this.isOnOff = isOnOff;
    }

    public ZFSleepSetCmd() {
        super(0x4b);
    }

    public ZFSleepSetCmd(int isOnOff) {
        super(0x4b);
        this.isOnOff = isOnOff;
    }

    public ZFSleepSetCmd(int isOnOff,int writeSequence) {
        super(0x4b,writeSequence);
        this.isOnOff = isOnOff;
    }

    @Override
    public byte[] getCmdBytes() {

        byte[] result = getBaseCmdBytesHeaderAndDataLength(1);

        int index = 1 + getDataLengthLength();

        // Only the low 8 bits of isOnOff are sent.
        result[index + 2] = (byte) (isOnOff);

        result[result.length - 1] = (byte) checkSum(result, result.length);

        return result;
    }


}
