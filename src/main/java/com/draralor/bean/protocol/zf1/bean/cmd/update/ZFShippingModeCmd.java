/*
 * Command with type code 101 whose bytes come entirely from the base class builder
 * getBaseCmdBytes, given the inherited type; a snNumber can optionally be supplied.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： 手表进入运输模式指令
 * <p>
 */
public class ZFShippingModeCmd extends CSBaseCmd {
    public ZFShippingModeCmd() {
        super(101);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFShippingModeCmd(int snNumber) {
        super(101, snNumber);
    }
}
