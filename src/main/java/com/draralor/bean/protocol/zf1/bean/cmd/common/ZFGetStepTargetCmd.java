/*
 * Defines command type 93 with no fields of its own; the frame is built by the base class's
 * getBaseCmdBytes from the inherited type.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetStepTargetCmd extends CSBaseCmd {

    public ZFGetStepTargetCmd() {
        super(93);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFGetStepTargetCmd(int accountId) {
        super(93, accountId);
    }
}
