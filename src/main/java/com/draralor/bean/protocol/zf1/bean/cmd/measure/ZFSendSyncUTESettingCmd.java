/*
 * Builds a payload-less command by passing 1200 to CSBaseCmd and returning getBaseCmdBytes(1200)
 * directly, without writing a checksum here.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendSyncUTESettingCmd extends CSBaseCmd {

    public ZFSendSyncUTESettingCmd() {
        super(1200);
    }

    public ZFSendSyncUTESettingCmd(int originalType) {
        super(1200, originalType);
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] datas = getBaseCmdBytes(1200);
        return datas;
    }
}
