/*
 * Builds the fixed three-byte request 3e 06 aa under id 1200, and unlike the 0x05 frames it has no
 * length byte.
 */
package com.draralor.bean.protocol.UTE.cmd;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * @功能描述： 向设备获取CS版本信息的命令
 *
 */
public class CSUTEGetCSVersionCmd extends CSBaseCmd {

    public CSUTEGetCSVersionCmd(){
        super(1200);
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] temp = new byte[3];
        temp[0] = 0x3e;
        temp[1] = 0x06;
        temp[2] = (byte)0xaa;

        return temp;
    }
}
