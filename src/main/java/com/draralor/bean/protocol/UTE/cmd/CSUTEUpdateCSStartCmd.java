/*
 * Builds the fixed, data-free three-byte frame 3e 08 01 under id 1201, and it shares the 0x08
 * group with the file info and chunk frames.
 */
package com.draralor.bean.protocol.UTE.cmd;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * @功能描述： 向设备发送开始更新CS文件的命令
 *
 */
public class CSUTEUpdateCSStartCmd extends CSBaseCmd {

    public CSUTEUpdateCSStartCmd(){
        super(1201);
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] temp = new byte[3];
        temp[0] = 0x3e;
        temp[1] = 0x08;
        temp[2] = 0x01;

        return temp;
    }
}
