/*
 * A command built on CSBaseCmd with 1000 passed to the superclass, whose getCmdBytes returns an
 * empty byte array.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFClearDeviceCalbrateInfoCmd extends CSBaseCmd {
    private int mode;

    public ZFClearDeviceCalbrateInfoCmd() {
        super(1000);
    }

    @Override
    public byte[] getCmdBytes() {
        return new byte[0];
    }
}
