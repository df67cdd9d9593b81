/*
 * Builds the fixed, data-free four-byte query frame 3e 05 01 00, passing id 11 to the base class.
 */
package com.draralor.bean.protocol.UTE.cmd;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * @功能描述： 查询是否激活设备命令
 */
public class CSUTEGetActiveDeviceCmd extends CSBaseCmd {

    public CSUTEGetActiveDeviceCmd() {
        super(11);
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] temp = new byte[4];
        temp[0] = 0x3e;
        temp[1] = 0x05;
        temp[2] = 0x01;
        temp[3] = 0x00;

        return temp;
    }
}
