/*
 * Command with type code 48 whose bytes come entirely from the base class builder getBaseCmdBytes,
 * given the inherited type; a snNumber can optionally be supplied.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.nibp;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： nibp开启命令
 * <p>
 */
public class ZFNibpStartCmd extends CSBaseCmd {

    public ZFNibpStartCmd(int packageType) {
        super(48);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFNibpStartCmd(int packageType, int snNumber) {
        super(48, snNumber);
    }
}
