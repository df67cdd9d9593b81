/*
 * Builds a frame with no payload under type 0xFF, taken from the inherited type field.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFCloseDeviceCmd extends CSBaseCmd {
    public ZFCloseDeviceCmd() {
        super(0xFF);
    }

    public ZFCloseDeviceCmd(int number) {
        super(0xFF, number);
    }

    @Override
    public byte[] getCmdBytes() {

        return getBaseCmdBytes(type);
    }
}
