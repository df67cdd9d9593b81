/*
 * Type 1100 command whose bytes are three bytes of value 27, sent bare without any frame or
 * checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ：开始传输命令
 * <p>
 */
public class ZFR1XmodemStartCmd extends CSBaseCmd {
    public ZFR1XmodemStartCmd() {
        super(1100);
    }

    @Override
    public byte[] getCmdBytes() {

        byte[] cmdBuf = new byte[]{27, 27, 27};

        return cmdBuf;
    }
}
