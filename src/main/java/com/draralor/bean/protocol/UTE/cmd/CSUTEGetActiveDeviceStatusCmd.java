/*
 * Builds the fixed, data-free frame 3e 05 aa 00 under id 1001, and it differs from the id 11 query
 * only in its third byte.
 */
package com.draralor.bean.protocol.UTE.cmd;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * @功能描述： 查询是否激活设备状态命令
 */
public class CSUTEGetActiveDeviceStatusCmd extends CSBaseCmd {

    public CSUTEGetActiveDeviceStatusCmd() {
        super(1001);
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] temp = new byte[4];
        temp[0] = 0x3e;
        temp[1] = 0x05;
        temp[2] = (byte) 0xaa;
        temp[3] = 0x00;

        return temp;
    }
}
