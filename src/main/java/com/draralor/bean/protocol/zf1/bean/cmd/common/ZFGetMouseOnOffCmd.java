/*
 * Defines command type 72 with no fields of its own; getCmdBytes delegates framing to the base
 * class's getBaseCmdBytes with the inherited type.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetMouseOnOffCmd extends CSBaseCmd {

    public ZFGetMouseOnOffCmd() {
        super(72);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }
    public ZFGetMouseOnOffCmd(int accountId) {
        super(72, accountId);
    }
}
