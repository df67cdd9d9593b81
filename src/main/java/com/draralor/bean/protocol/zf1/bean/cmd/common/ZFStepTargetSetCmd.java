/*
 * Builds the 0x59 frame that carries the step target as a four-byte big-endian integer, with the
 * checksum after it in the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 设置目标步数
 */
public class ZFStepTargetSetCmd extends CSBaseCmd {


    int stepTarget = 10000;

    public ZFStepTargetSetCmd(int stepTarget) {
        super(0x59);
        this.stepTarget = stepTarget;
    }

    public ZFStepTargetSetCmd(int stepTarget, int writeSequence) {
        super(0x59, writeSequence);
        this.stepTarget = stepTarget;
    }


    @Override
    public byte[] getCmdBytes() {

        byte[] result = getBaseCmdBytesHeaderAndDataLength(4);

        int index = 1 + getDataLengthLength();

        // The bytes go from high to low, so 10000 is 0x00002710 and is sent as 00 27 10 preceded
        // by 00. A negative target is sent in two's complement.
        result[index + 2] = (byte) ((stepTarget & 0xff000000) >> 24);//高字节
        result[index + 3] = (byte) ((stepTarget & 0x00ff0000) >> 16);
        result[index + 4] = (byte) ((stepTarget & 0x0000ff00) >> 8);
        result[index + 5] = (byte) (stepTarget);//低字节

        result[result.length - 1] = (byte) checkSum(result, result.length);

        return result;
    }


}
