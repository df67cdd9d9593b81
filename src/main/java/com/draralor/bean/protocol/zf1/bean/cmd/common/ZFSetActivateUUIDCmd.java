/*
 * Builds the 0x0c frame whose payload is the bytes of a hex UUID string, closed by a checksum. A
 * null, empty or odd-length string yields a one-byte array instead of a frame.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.utils.CSHex;

/**
 * 激活UUID设置
 */
public class ZFSetActivateUUIDCmd extends CSBaseCmd {
    String hexUUID;

    public ZFSetActivateUUIDCmd(String hexUUID) {
        super(0x0c);
        this.hexUUID = hexUUID;
    }

    public ZFSetActivateUUIDCmd(String hexUUID, int writeSequence) {
        super(0x0c, writeSequence);
        this.hexUUID = hexUUID;
    }

    @Override
    public byte[] getCmdBytes() {

        if (!TextUtils.isEmpty(hexUUID) && hexUUID.length() % 2 == 0) {
            //UUID字节数 + 5
            int cmdLength = 5 + hexUUID.length() / 2;

            byte[] result = getBaseCmdBytesHeaderAndDataLength(cmdLength - 5);

            int index = 1 + getDataLengthLength();

            byte[] hexBytes = CSHex.hexStringToBytes(hexUUID);
            for (int i = index + 2; i < index + 2 + hexBytes.length; i++) {
                // The offset i - 4 maps to byte 0 of hexBytes only when index + 2 is 4.
                result[i] = hexBytes[i - 4];
            }
            result[cmdLength - 1] = (byte) checkSum(result, cmdLength);

            return result;
        }
        return new byte[1];//incorrect return
    }
}
