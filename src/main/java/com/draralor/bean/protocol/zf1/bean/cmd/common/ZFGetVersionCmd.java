/*
 * Defines command type 3 with no fields of its own, leaving the whole frame to getBaseCmdBytes
 * with the inherited type.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetVersionCmd extends CSBaseCmd {

    public ZFGetVersionCmd() {
        super(3);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFGetVersionCmd(int accountId) {
        super(3, accountId);
    }
}
