/*
 * Builds the blood pressure data sync request, type 202, which has no payload; getCmdBytes passes
 * the inherited type field to getBaseCmdBytes.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * Description：同步血压数据
 */
public class ZFSyncNibpDataCmd extends CSBaseCmd {

    public ZFSyncNibpDataCmd(int sequence) {
        super(202, sequence);
    }


    public ZFSyncNibpDataCmd() {
        super(202);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

}
