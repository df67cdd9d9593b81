/*
 * Builds a type 112 frame with a three-byte payload, the on/off flag followed by a package count,
 * and closes it with the base class checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： ZF1的IAP开启关闭指令
 * <p>
 */
public class ZFIAPOnOffCmd extends CSBaseCmd {
    public ZFIAPOnOffCmd(int on_off, int packageNum) {
        super(112);
        this.onOff = on_off;
        this.packageNum = packageNum;
    }

    int onOff;
    int packageNum;

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBuf = getBaseCmdBytesHeaderAndDataLength(3);

        int currentIndex = 1 + getDataLengthLength();
        cmdBuf[currentIndex + 2] = (byte) onOff;
        // The package count is split big-endian into two bytes and keeps only 16 bits, so 300
        // becomes 0x01, 0x2C. onOff keeps only its low byte.
        cmdBuf[currentIndex + 3] = (byte) ((packageNum & 0xff00) >> 8);
        cmdBuf[currentIndex + 4] = (byte) (packageNum & 0x00ff);

        cmdBuf[cmdBuf.length - 1] = (byte) (CSBaseCmd.checkSum(cmdBuf, cmdBuf.length));
        return cmdBuf;
    }

    public ZFIAPOnOffCmd(int on_off, int packageNum, int snNumber) {
        super(112, snNumber);
        this.onOff = on_off;
        this.packageNum = packageNum;
    }
}
