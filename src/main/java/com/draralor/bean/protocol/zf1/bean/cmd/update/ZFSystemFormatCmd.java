/*
 * Command with type code 119 whose bytes come entirely from the base class builder
 * getBaseCmdBytes, given the inherited type; a snNumber can optionally be supplied.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： 系统资源区格式化指令
 * <p>
 */
public class ZFSystemFormatCmd extends CSBaseCmd {


    public ZFSystemFormatCmd() {
        super(119);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type);
    }

    public ZFSystemFormatCmd(int snNumber) {
        super(119, snNumber);
    }
}
