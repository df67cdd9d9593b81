/*
 * Defines command type 95 with no fields of its own, so the frame comes entirely from
 * getBaseCmdBytes with the inherited type.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetLongSitCmd extends CSBaseCmd {

    public ZFGetLongSitCmd() {
        super(95);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFGetLongSitCmd(int accountId) {
        super(95, accountId);
    }

}
