/*
 * Builds the frame that sends an activation code, given as a hex string, to the device under id
 * 12.
 */
package com.draralor.bean.protocol.UTE.cmd;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.utils.CSHex;

/**
 * @功能描述： 激活设备命令
 */
public class CSUTEActiveDeviceCmd extends CSBaseCmd {

    String activeCode;

    public CSUTEActiveDeviceCmd(String code) {
        super(12);

        activeCode = code;
    }

    @Override
    public byte[] getCmdBytes() {
        int dataLen = 0;
        byte[] activeCodeBuffer = null;
        if (!TextUtils.isEmpty(activeCode)) {
            activeCodeBuffer = CSHex.hexStringToBytes(activeCode);
            dataLen = activeCodeBuffer.length;
        }
        // Four header bytes come first, then the decoded code, so a null or empty code gives only
        // 3e 05 02 00. The length byte keeps only the low eight bits, so 256 decoded bytes would
        // read as 0.
        byte[] temp = new byte[4 + dataLen];
        temp[0] = 0x3e;
        temp[1] = 0x05;
        temp[2] = 0x02;
        temp[3] = (byte) dataLen;
        if (dataLen > 0) {
            System.arraycopy(activeCodeBuffer, 0, temp, 4, dataLen);
        }

        return temp;
    }
}
