/*
 * Builds a frame with no payload under type 11, taken from the inherited type field, the same type
 * that ZF1GetActiveDeviceCmd uses.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetActivateUUIDCmd extends CSBaseCmd {

    public ZFGetActivateUUIDCmd() {
        super(11);
    }

    public ZFGetActivateUUIDCmd(int number) {
        super(11, number);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }
}
