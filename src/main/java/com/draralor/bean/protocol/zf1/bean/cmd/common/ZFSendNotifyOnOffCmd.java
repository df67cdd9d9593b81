/*
 * Builds command type 98 whose payload is two bytes per NotifyOnOffCmdData entry: its notify type,
 * then its on/off value. A null list leaves the empty default in place, while a non-null list is
 * held by reference, so changes to it before getCmdBytes change the bytes sent.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.NotifyOnOffCmdData;

import java.util.ArrayList;

public class ZFSendNotifyOnOffCmd extends CSBaseCmd {
    ArrayList<NotifyOnOffCmdData> notifyOnOffs = new ArrayList<>();

    public ZFSendNotifyOnOffCmd(ArrayList<NotifyOnOffCmdData> _notifyOnOffs) {
        super(98);

        if (_notifyOnOffs != null) {
            notifyOnOffs = _notifyOnOffs;
        }
    }

    @Override
    public byte[] getCmdBytes() {
        int totalCmdLength = 5;
        if (notifyOnOffs != null && notifyOnOffs.size() > 0) {
            // Three entries give a 6-byte payload, while an empty list gives none and the fill
            // loop does not run.
            int dataLength = notifyOnOffs.size() * 2;
            totalCmdLength += dataLength;
        }

        byte[] tmpArray = getBaseCmdBytesHeaderAndDataLength(totalCmdLength - 5);
        int cmdOffset = getDataLengthLength() + 1;

        for (int i = 0; i < (totalCmdLength - 5) / 2; i++) {
            // Each value is cast to its low 8 bits, with the type byte first and the on/off byte
            // right after it.
            tmpArray[cmdOffset + 2 + i * 2] = (byte) notifyOnOffs.get(i).getNotifyType();
            tmpArray[cmdOffset + 3 + i * 2] = (byte) notifyOnOffs.get(i).getOnOff();
        }

        tmpArray[tmpArray.length - 1] = (byte) CSBaseCmd.checkSum(tmpArray, tmpArray.length);
        return tmpArray;
    }

    public ZFSendNotifyOnOffCmd(ArrayList<NotifyOnOffCmdData> _notifyOnOffs, int accountId) {
        super(98, accountId);

        if (_notifyOnOffs != null) {
            notifyOnOffs = _notifyOnOffs;
        }

    }
}
