/*
 * Builds command type 90, whose payload is a single byte holding alarmType; the accountId
 * constructor also passes that id to the base class.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetAlarmCmd extends CSBaseCmd {
    int alarmType = 0;//告警类型

    public ZFGetAlarmCmd() {
        super(90);
    }

    public int getAlarmType() {
        return alarmType;
    }

    @Override
    public byte[] getCmdBytes() {
        // Asks the base class for a frame sized for one payload byte; the payload sits two bytes
        // past cmdOffset, and the checksum byte follows it.
        byte[] tmpArray = getBaseCmdBytesHeaderAndDataLength(1);
        int cmdOffset = getDataLengthLength() + 1;
        tmpArray[cmdOffset + 2] = (byte) alarmType;


        tmpArray[cmdOffset + 3] = (byte) CSBaseCmd.checkSum(tmpArray, tmpArray.length);
        return tmpArray;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public ZFGetAlarmCmd(int alarmType) {
        super(90);
        this.alarmType = alarmType;
    }

    public ZFGetAlarmCmd(int alarmType, int accountId) {
        super(90, accountId);
        this.alarmType = alarmType;
    }
}
