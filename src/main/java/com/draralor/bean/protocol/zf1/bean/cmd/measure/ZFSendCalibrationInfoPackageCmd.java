/*
 * Builds one calibration package frame, passing 24 to the CSBaseCmd constructor. The payload is
 * one byte packing the total package count and the package index, followed by the raw calibration
 * bytes and a trailing checksum byte. The float constructors encode each value as 4 big-endian
 * bytes of Float.floatToIntBits. The byte[] constructors store the given array without conversion,
 * so it must already be encoded that way.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendCalibrationInfoPackageCmd extends CSBaseCmd {

    int packCount = 0;
    int packIndex = 0;
    /**
     * Encoded calibration bytes, 4 per float. A null value is treated as no data.
     */
    byte[] calibration;

    public ZFSendCalibrationInfoPackageCmd(int packCount, int packIndex, float[] calibration) {
        super(24);
        // Example: 2.0f has bits 0x40000000, which become the bytes 40 00 00 00.
        byte[] cals = new byte[calibration.length * 4];
        for (int j = 0; j < cals.length / 4; j++) {
            int v = Float.floatToIntBits(calibration[j]);
            cals[j * 4 + 0] = (byte) (v >> 24);
            cals[j * 4 + 1] = (byte) (v >> 16);
            cals[j * 4 + 2] = (byte) (v >> 8);
            cals[j * 4 + 3] = (byte) (v);
        }

        this.packCount = packCount;
        this.packIndex = packIndex;
        this.calibration = cals;
    }

    public ZFSendCalibrationInfoPackageCmd(int packCount, int packIndex, float[] calibration, int originalType) {
        super(24, originalType);
        byte[] cals = new byte[calibration.length * 4];
        for (int j = 0; j < cals.length / 4; j++) {
            int v = Float.floatToIntBits(calibration[j]);
            cals[j * 4 + 0] = (byte) (v >> 24);
            cals[j * 4 + 1] = (byte) (v >> 16);
            cals[j * 4 + 2] = (byte) (v >> 8);
            cals[j * 4 + 3] = (byte) (v);
        }

        this.packCount = packCount;
        this.packIndex = packIndex;
        this.calibration = cals;
    }

    public ZFSendCalibrationInfoPackageCmd(int packCount, int packIndex, byte[] calibration) {
        super(24);
        this.packCount = packCount;
        this.packIndex = packIndex;
        this.calibration = calibration;
    }

    /**
     * The originalType overloads also forward that value to the base constructor.
     */
    public ZFSendCalibrationInfoPackageCmd(int packCount, int packIndex, byte[] calibration, int originalType) {
        super(24, originalType);
        this.packCount = packCount;
        this.packIndex = packIndex;
        this.calibration = calibration;
    }

    @Override
    public byte[] getCmdBytes() {
        int length = 0;
        // A null array gives a payload of only the count/index byte.
        if (null != calibration) {
            length = calibration.length;
        }

        //1为包总数和包序号
        byte[] datas = getBaseCmdBytesHeaderAndDataLength(length + 1);
        int lengthIndex = getDataLengthLength() + 1;
        // The count goes in the high nibble and the index in the low nibble, so count 2 with index
        // 2 gives 0x22. Each part fits its nibble only for values 0 to 15.
        datas[lengthIndex + 2] = (byte) ((packCount << 4) + packIndex); //总数为高位，序号为低位
        for (int i = 0; i < length; i++) {
            datas[lengthIndex + 3 + i] = calibration[i];
        }

        datas[datas.length - 1] = (byte) checkSum(datas, datas.length);
        return datas;
    }

}
