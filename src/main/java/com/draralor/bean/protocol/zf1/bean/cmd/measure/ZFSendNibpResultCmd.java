/*
 * Builds a result frame with an 11-byte payload, passing 147 to the CSBaseCmd constructor. The
 * payload is a one-byte code followed by sys, dia, hr, spo2 and pr, each as a big-endian 16-bit
 * value, with a checksum in the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendNibpResultCmd extends CSBaseCmd {

    int code;
    int sys;
    int dia;
    int hr;
    int spo2;
    int pr;

    public ZFSendNibpResultCmd(int code, int sys, int dia, int hr, int spo2, int pr) {
        super(147);
        this.code = code;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.spo2 = spo2;
        this.pr = pr;
    }

    public ZFSendNibpResultCmd(int code, int sys, int dia, int hr, int spo2, int pr, int originalType) {
        super(147, originalType);
        this.code = code;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.spo2 = spo2;
        this.pr = pr;
    }

    @Override
    public byte[] getCmdBytes() {
        // 11 is 1 code byte plus five 2-byte values.
        byte[] datas = getBaseCmdBytesHeaderAndDataLength(11);

        int offset = getDataLengthLength() + 1;


        datas[offset + 2] = (byte) code;
        // High byte first, so sys 130 becomes 00 82. Anything above 0xFFFF is lost.
        datas[offset + 3] = (byte) (sys >> 8);
        datas[offset + 4] = (byte) sys;

        datas[offset + 5] = (byte) (dia >> 8);
        datas[offset + 6] = (byte) dia;

        datas[offset + 7] = (byte) (hr >> 8);
        datas[offset + 8] = (byte) hr;

        datas[offset + 9] = (byte) (spo2 >> 8);
        datas[offset + 10] = (byte) spo2;

        datas[offset + 11] = (byte) (pr >> 8);
        datas[offset + 12] = (byte) pr;

        // The checksum is computed after all payload bytes are in place.
        datas[datas.length - 1] = (byte) checkSum(datas, datas.length);
        return datas;
    }
}
