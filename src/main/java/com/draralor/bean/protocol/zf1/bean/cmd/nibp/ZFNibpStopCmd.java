/*
 * Command with type code 49 whose bytes come entirely from the base class builder getBaseCmdBytes,
 * given the inherited type; a snNumber can optionally be supplied.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.nibp;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： nibp停止命令
 * <p>
 */
public class ZFNibpStopCmd extends CSBaseCmd {

    public ZFNibpStopCmd(int packageType) {
        super(49);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFNibpStopCmd(int packageType, int snNumber) {
        super(49, snNumber);
    }
}
