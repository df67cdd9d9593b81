/*
 * Sends a single-byte on/off value under type 91. The base helper allocates a frame for one data
 * byte, the value is placed after the header, and the checksum goes into the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFFoundWatchSetCmd extends CSBaseCmd {

    int isOnOff;

    public ZFFoundWatchSetCmd() {
        super(91);
    }

    public int getIsOnOff() {
        return isOnOff;
    }

    public void setIsOnOff(int isOnOff) {
        this.isOnOff = isOnOff;
    }

    public ZFFoundWatchSetCmd(int isOnOff) {
        super(91);
        this.isOnOff = isOnOff;
    }

    public ZFFoundWatchSetCmd(int isOnOff, int number) {
        super(91, number);
        this.isOnOff = isOnOff;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] commandBytes = getBaseCmdBytesHeaderAndDataLength(1);
        int i = 1 + getDataLengthLength();
        // If getDataLengthLength returns 1, then i is 2 and the value lands at index 4. Only the
        // low 8 bits of isOnOff are kept.
        commandBytes[i + 2] = (byte) isOnOff;
        int num = checkSum(commandBytes, commandBytes.length );
        commandBytes[commandBytes.length-1] = (byte) num;

        return commandBytes;
    }
}
