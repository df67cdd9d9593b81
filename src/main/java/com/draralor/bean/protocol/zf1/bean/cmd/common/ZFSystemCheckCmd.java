/*
 * A self-check request of type 0x01 with no payload fields; getBaseCmdBytes(type) produces the
 * whole frame.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 系统自检指令
 */
public class ZFSystemCheckCmd extends CSBaseCmd {
    public ZFSystemCheckCmd() {
        super(0x01);
    }

    public ZFSystemCheckCmd(int writeSequence) {
        super(0x01, writeSequence);
    }

    @Override
    public byte[] getCmdBytes() {
        return super.getBaseCmdBytes(type);
    }
}
