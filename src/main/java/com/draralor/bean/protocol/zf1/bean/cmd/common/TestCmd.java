/*
 * Builds a fixed five-byte frame under type 999: four constant bytes followed by a checksum from
 * the inherited checkSum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

import java.io.Serializable;

public class TestCmd extends CSBaseCmd implements Serializable {

    public TestCmd() {
        super(999);
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] bytes = new byte[5];
        bytes[0] = (byte) 0xAA;
        bytes[1] = (byte) 0x55;
        bytes[2] = 0x00;
        bytes[3] = (byte) 0x55;
        // The full length is passed, so the checksum slot, still 0 at this point, lies inside the
        // range checkSum receives.
        int checkSum = checkSum(bytes, bytes.length);
        bytes[4] = (byte) checkSum;
        return bytes;
    }
}
