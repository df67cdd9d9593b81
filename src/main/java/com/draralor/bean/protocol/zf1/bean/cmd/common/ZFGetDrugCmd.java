/*
 * Defines command type 92 with no fields of its own, leaving the whole frame to the base class's
 * getBaseCmdBytes with the inherited type.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetDrugCmd extends CSBaseCmd {

    public ZFGetDrugCmd() {
        super(92);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }
    public ZFGetDrugCmd(int accountId) {
        super(92, accountId);
    }
}
