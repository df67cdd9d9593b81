/*
 * Builds the stop-measurement command, type 17, with a two-byte payload holding a stop reason and
 * a measurement type.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * Description：测量  停止测量
 */
public class ZFStopMeasureCmd extends CSBaseCmd {

    public ZFStopMeasureCmd(int measureType, int stopType, int sequence) {
        super(17, sequence);
        this.measureType = measureType;
        this.stopType = stopType;
    }

    int stopType;//停止原因
    int measureType; //测量类型

    public ZFStopMeasureCmd(int measureType, int stopType) {
        super(17);
        this.measureType = measureType;
        this.stopType = stopType;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] data = getBaseCmdBytesHeaderAndDataLength(2);
        //setCmdData
        int beginIndex = 1 + getDataLengthLength();
        // The stop reason is written before the measurement type, the reverse of the constructor's
        // parameter order, so passing the arguments swapped puts each value in the other's slot.
        data[beginIndex + 2] = (byte) stopType;
        data[beginIndex + 3] = (byte) measureType;

        //setCmdData end
        // sum check 求和校验
        data[data.length - 1] = (byte) checkSum(data, data.length);
        return data;
    }
}
