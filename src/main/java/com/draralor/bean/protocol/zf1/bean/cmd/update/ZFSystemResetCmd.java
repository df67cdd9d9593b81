/*
 * Command with type code 8 whose bytes come entirely from the base class builder getBaseCmdBytes,
 * given the inherited type; a snNumber is optional.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ：手表--重启 指令集
 */
public class ZFSystemResetCmd extends CSBaseCmd {
    public ZFSystemResetCmd() {
        super(8);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFSystemResetCmd(int snNumber) {
        super(8, snNumber);
    }
}
