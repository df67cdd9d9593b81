/*
 * Builds a request with no payload under type 11. getCmdBytes passes the literal 11 rather than
 * the type field, so changing the constructor's type would not change the frame.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZF1GetActiveDeviceCmd extends CSBaseCmd{

    public ZF1GetActiveDeviceCmd() {
        super(11);
    }

    public ZF1GetActiveDeviceCmd(int number) {
        super(11, number);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(11);
    }
}
