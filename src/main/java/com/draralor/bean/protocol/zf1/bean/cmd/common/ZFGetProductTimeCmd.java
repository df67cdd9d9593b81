/*
 * Defines command type 15 with no fields; getCmdBytes passes the literal 15, so a type change must
 * edit both constructors and that call.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetProductTimeCmd extends CSBaseCmd {

    public ZFGetProductTimeCmd() {
        super(15);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(15);
    }

    public ZFGetProductTimeCmd(int accountId) {
        super(15, accountId);
    }
}
