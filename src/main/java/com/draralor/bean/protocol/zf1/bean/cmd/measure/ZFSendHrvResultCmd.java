/*
 * Builds a frame with a 4-byte payload, passing 115 to the CSBaseCmd constructor. Each field is
 * truncated to one byte, and a checksum goes in the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendHrvResultCmd extends CSBaseCmd {


    int tired = 0;
    int pressureIndex = 0;
    int pressureEnable = 0;
    int spiritPress = 0;

    public ZFSendHrvResultCmd(int tired, int pressureIndex, int pressureEnable, int spiritPress) {
        super(115);
        this.tired = tired;
        this.pressureIndex = pressureIndex;
        this.pressureEnable = pressureEnable;
        this.spiritPress = spiritPress;
    }


    public ZFSendHrvResultCmd(int tired, int pressureIndex, int pressureEnable, int spiritPress, int originalType) {
        super(115, originalType);
        this.tired = tired;
        this.pressureIndex = pressureIndex;
        this.pressureEnable = pressureEnable;
        this.spiritPress = spiritPress;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] datas = getBaseCmdBytesHeaderAndDataLength(4);

        // offset + 2 is the first payload byte.
        int offset = getDataLengthLength() + 1;


        datas[offset + 2] = (byte) tired;
        datas[offset + 3] = (byte) pressureIndex;
        // The wire order is tired, pressureIndex, spiritPress and then pressureEnable. The last
        // two are swapped relative to the constructor's parameter order.
        datas[offset + 4] = (byte) spiritPress;
        datas[offset + 5] = (byte) pressureEnable;

        // The checksum is computed after all four payload bytes are set.
        datas[datas.length - 1] = (byte) checkSum(datas, datas.length);
        return datas;
    }
}
