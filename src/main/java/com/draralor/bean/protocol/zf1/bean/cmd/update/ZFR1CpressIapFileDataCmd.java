/*
 * Holds a raw file chunk and an index under type code 301. Unlike the framed commands, its bytes
 * are the chunk itself, with no header or checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： R1cypressIAP指令
 * <p>
 */
public class ZFR1CpressIapFileDataCmd extends CSBaseCmd {
    byte[] fileData;
    int index;

    public ZFR1CpressIapFileDataCmd(byte[] fileData) {
        super(301);
        this.fileData = fileData;
    }

    @Override
    public byte[] getCmdBytes() {

        // Returns the stored array itself rather than a copy, so later changes to that array alter
        // what is sent; index is not part of the output.
        return fileData;
    }


    public byte[] getFileData() {
        return fileData;
    }

    public int getIndex() {
        return index;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ZFR1CpressIapFileDataCmd(byte[] fileData, int index) {
        super(301);
        this.fileData = fileData;
        this.index = index;
    }

}
