/*
 * Builds the frame that deletes calibration data kept on the device (code 13), with a single
 * payload byte naming the data type and a trailing checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 删除固化在设备中的定标数据
 */
public class ZFClearDeviceCalibrateInfoCmd extends CSBaseCmd {

    /**
     * Defaults to 1, and the no-argument constructor also sets it to 1 explicitly; only the other
     * two constructors let a caller pick another type.
     */
    private int dataType = 1;


    /**
     * 使用默认类型 1
     */
    public ZFClearDeviceCalibrateInfoCmd() {
        super(13);
        this.dataType = 1;
    }

    /**
     * 设置清除定标数据的类型
     */
    public ZFClearDeviceCalibrateInfoCmd(int dataType) {
        super(13);
        this.dataType = dataType;
    }

    /**
     * 设置清除定标数据的类型
     */
    public ZFClearDeviceCalibrateInfoCmd(int dataType, int sequenceNum) {
        super(13, sequenceNum);
        this.dataType = dataType;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(1);
        int headerLength = 2 + getDataLengthLength() + 1;
        cmdBytes[headerLength] = (byte) dataType;
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }

}
