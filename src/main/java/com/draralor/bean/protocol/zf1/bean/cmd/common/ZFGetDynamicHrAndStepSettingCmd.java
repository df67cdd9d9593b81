/*
 * Defines command type 94 with no fields of its own; getCmdBytes hands the inherited type to the
 * base class's getBaseCmdBytes to build the frame.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetDynamicHrAndStepSettingCmd extends CSBaseCmd {

    public ZFGetDynamicHrAndStepSettingCmd() {
        super(94);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }
    public ZFGetDynamicHrAndStepSettingCmd(int accountId) {
        super(94, accountId);
    }
}
