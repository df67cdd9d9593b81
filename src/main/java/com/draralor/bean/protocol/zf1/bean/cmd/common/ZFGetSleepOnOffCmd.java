/*
 * Defines command type 74 with no fields of its own; getCmdBytes delegates the whole frame to
 * getBaseCmdBytes with the inherited type.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetSleepOnOffCmd extends CSBaseCmd {

    public ZFGetSleepOnOffCmd() {
        super(74);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFGetSleepOnOffCmd(int accountId) {
        super(74, accountId);
    }
}
