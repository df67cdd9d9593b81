/*
 * Sends an activation code under type 12. The hex string is decoded to bytes, and the inherited
 * header, length and checksum helpers frame those bytes.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.utils.CSHex;

public class ZF1ActiveDeviceCmd extends CSBaseCmd {


    String activeCode;

    public ZF1ActiveDeviceCmd(String activeCode) {
        super(12);
        this.activeCode = activeCode;
    }

    public ZF1ActiveDeviceCmd(String activeCode, int number) {
        super(12, number);
        this.activeCode = activeCode;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] dataBytes = null;
        int length = 0;
        // A null or empty code gives a zero-length payload, so the frame carries only the header
        // and the checksum.
        if (!TextUtils.isEmpty(activeCode)) {
            dataBytes = CSHex.hexStringToBytes(activeCode);
            length = dataBytes.length;
        }

        byte[] commandBytes = getBaseCmdBytesHeaderAndDataLength(length);
        getDataLengthLength();

        if (length > 0) {
            System.arraycopy(dataBytes, 0, commandBytes, 4, length);
        }

        // checksum byte follows the 4 header bytes and the data
        int num = checkSum(commandBytes, length + 5);
        // Example: if decoding yields 3 bytes, they are copied to indexes 4 through 6 and the
        // checksum goes to index 7. checkSum is given a length of 8, so that slot falls inside its
        // range.
        commandBytes[length + 4] = (byte) num;

        return commandBytes;
    }

}
