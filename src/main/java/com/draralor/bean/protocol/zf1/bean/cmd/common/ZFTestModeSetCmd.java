/*
 * Builds a command frame carrying a measure type and an on/off flag as one byte each. The setters
 * can change both values before getCmdBytes serialises them, and the checksum is written last so
 * that it is computed after both values are in the frame.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFTestModeSetCmd extends CSBaseCmd {


    int measureType;

    /**
     * 0 表示关闭  1表示打开
     */
    int isOnOff;


    public ZFTestModeSetCmd(int measureType, int isOnOff) {
        super(77);
        this.measureType = measureType;
        this.isOnOff = isOnOff;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] data = getBaseCmdBytesHeaderAndDataLength(2);

        int datapayloadIndex = 1 + getDataLengthLength();


        // The cast keeps only the low 8 bits, so a value above 255 wraps; for example, 257 is sent
        // as 1.
        data[datapayloadIndex + 2] = (byte) measureType;
        data[datapayloadIndex + 3] = (byte) isOnOff;

        data[data.length - 1] = (byte) checkSum(data, data.length);

        return data;
    }


    public int getIsOnOff ()
    {
        return isOnOff;
    }

    public int getMeasureType ()
    {
        return measureType;
    }


    public void setIsOnOff ( int isOnOff )
    {
        this.isOnOff = isOnOff;
    }

    public void setMeasureType ( int measureType )
    {
        this.measureType = measureType;
    }
    
}
