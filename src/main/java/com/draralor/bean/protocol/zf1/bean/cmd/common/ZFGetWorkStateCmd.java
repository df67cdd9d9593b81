/*
 * Defines command type 2 with no fields of its own; getCmdBytes delegates framing to the base
 * class's getBaseCmdBytes with the inherited type.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetWorkStateCmd extends CSBaseCmd {

    public ZFGetWorkStateCmd() {
        super(2);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFGetWorkStateCmd(int accountId) {
        super(2, accountId);
    }
}
