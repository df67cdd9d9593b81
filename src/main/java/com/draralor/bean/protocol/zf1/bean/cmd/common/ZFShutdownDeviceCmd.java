/*
 * A shutdown request of type 0x07 with no payload; getBaseCmdBytes(type) builds all of its bytes.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 关闭设备
 */
public class ZFShutdownDeviceCmd extends CSBaseCmd {
    public ZFShutdownDeviceCmd() {
        super(0x07);
    }

    public ZFShutdownDeviceCmd(int writeSequence) {
        super(0x07, writeSequence);
    }

    @Override
    public byte[] getCmdBytes() {
        return super.getBaseCmdBytes(type);
    }
}
