/*
 * Builds the blood-pressure network calibration frame (code 24). Its payload is a byte array,
 * given directly or made from floats, and is followed by a checksum; the frame grows with the
 * array.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 血压网络定标包
 * */
public class ZFSendAllCalibrationInfoPackageCmd extends CSBaseCmd {


    byte[] calibration;

    public ZFSendAllCalibrationInfoPackageCmd(float[] calibration, int sequenceNum) {
        super(24,sequenceNum);
        // Each float becomes four big-endian bytes of its IEEE 754 bits; for example, 1.0f gives
        // 3F 80 00 00. A null array throws here.
        int len = calibration.length*4;
        byte[] calibrationByte = new byte[len];
        for (int i = 0; i < len/4; i++) {
            int v = Float.floatToIntBits(calibration[i]);
            calibrationByte[i*4  + 0] = (byte) (v >> 24);
            calibrationByte[i*4  + 1] = (byte) (v >> 16);
            calibrationByte[i*4  + 2] = (byte) (v >> 8);
            calibrationByte[i*4  + 3] = (byte) (v);
        }
        this.calibration = calibrationByte;
    }

    public ZFSendAllCalibrationInfoPackageCmd( byte[] calibration,int sequenceNum) {
        super(24,sequenceNum);
        // The array itself is kept, not copied, so later changes to it show up in getCmdBytes.
        this.calibration = calibration;
    }

    @Override
    public byte[] getCmdBytes() {
        int dataLength = 0;
        // A null array yields a zero-length payload, and the copy loop is skipped.
        if (null != calibration){
            dataLength = calibration.length;
        }

        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(dataLength);
        int headerLength = 2 + getDataLengthLength() + 1;
        for (int i = headerLength;i<headerLength + dataLength;i++){
            cmdBytes[i] = this.calibration[i - headerLength] ;
        }

        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
