/*
 * Command with type code 225 whose bytes come entirely from the base class builder
 * getBaseCmdBytes, given the inherited type; a snNumber can optionally be supplied.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： 完成R1cypress升级的指令
 * <p>
 */
public class ZFR1CpressIapOverCmd extends CSBaseCmd {
    public ZFR1CpressIapOverCmd() {
        super(225);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFR1CpressIapOverCmd(int snNumber) {
        super(225, snNumber);
    }

}
