/*
 * Builds command type 22 carrying a 4-byte PIN payload. The no-argument constructor defaults the
 * PIN to 1234, while the string constructors take any value, which getCmdBytes adjusts before
 * writing.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendConnectPinCodeCmd extends CSBaseCmd {

    private String pinCode;

    public ZFSendConnectPinCodeCmd() {
        super(22);

        pinCode = "1234";  // 默认1234
    }

    @Override
    public byte[] getCmdBytes() {
        // A null or empty PIN is replaced with 1234 and stored back in the field, so later calls
        // also see 1234.
        if (TextUtils.isEmpty(pinCode)) {
            pinCode = "1234";
        }
        // At most four characters are copied; a PIN of 12 writes two bytes and leaves the other
        // two payload bytes as the base frame set them.
        int pinCodeLength = 4;
        if (pinCode.length() < 4) {
            pinCodeLength = pinCode.length();
        }

        byte[] tmpArray = getBaseCmdBytesHeaderAndDataLength(4);
        int dataOffset = getDataLengthLength() + 1;
        byte[] pinBytes = pinCode.getBytes();
        for (int i = 0; i < pinCodeLength; i++) {
            tmpArray[dataOffset + 2 + i] = pinBytes[i];
        }
        tmpArray[tmpArray.length - 1] = (byte) CSBaseCmd.checkSum(tmpArray, tmpArray.length);
        return tmpArray;
    }

    public ZFSendConnectPinCodeCmd(String pinCode) {
        super(22);
        this.pinCode = pinCode;
    }

    public ZFSendConnectPinCodeCmd(String pinCode, int accountId) {
        super(22, accountId);
        this.pinCode = pinCode;
    }
}
