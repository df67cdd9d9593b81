/*
 * Requests the temperature calibration state with no payload; getCmdBytes passes the literal 42,
 * not the inherited type, to getBaseCmdBytes.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFGetTemperatureCalibrateStateCmd extends CSBaseCmd {

    public ZFGetTemperatureCalibrateStateCmd() {
        super(42);
    }

    public ZFGetTemperatureCalibrateStateCmd(int sequenceNum) {
        super(42,sequenceNum);
    }

    @Override
    public byte[] getCmdBytes() {
        return  getBaseCmdBytes(42);
    }
}
