/*
 * Builds the fixed two-byte frame ad 01 under id 8, and unlike the other UTE command frames it
 * does not begin with 0x3e.
 */
package com.draralor.bean.protocol.UTE.cmd;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * @功能描述： 重启设备命令
 */
public class CSUTEResetDeviceCmd extends CSBaseCmd {

    public CSUTEResetDeviceCmd(){
        super(8);
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] temp = new byte[2];
        temp[0] = (byte)0xad;
        temp[1] = 0x01;

        return temp;
    }
}
