/*
 * Type 1102 command whose bytes are the single XMODEM end-of-transmission byte 0x04, with no
 * header, payload or checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ：结束传输文件
 * <p>
 */
public class ZFR1XmodemEndCmd extends CSBaseCmd {

    public ZFR1XmodemEndCmd() {
        super(1102);
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBuf = new byte[]{0x04};

        return cmdBuf;
    }
}
