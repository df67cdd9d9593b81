/*
 * Builds the license-write frame (code 81), which carries a fixed 14-byte license field followed
 * by a checksum byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.license;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 写入证书
 * */
public class ZFWriteLicenseCmd extends CSBaseCmd {

    String license = "";

    public ZFWriteLicenseCmd(String license) {
        super(81);
        this.license = license;
    }

    public ZFWriteLicenseCmd(String license, int sequenceNum) {
        super(81, sequenceNum);
        this.license = license;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(14);
        int headerLength = 2 + getDataLengthLength() + 1;
        boolean isNull = false;
        for (int i = headerLength;i<headerLength+14;i++){
            // Once the string ends or a '\0' is met, isNull stays true and every later byte is 0.
            // For example, "AB" gives 'A', 'B' plus twelve zeros, and chars past the 14th are
            // dropped.
            if (license.length()<=(i-headerLength)||(license.toCharArray())[i-headerLength]=='\0'){
                isNull = true;
            }
            if (true == isNull ){
                cmdBytes[i] = 0x00;
            }else {
                // The cast keeps only the low 8 bits of each char.
                cmdBytes[i] = (byte)(license.toCharArray())[i-headerLength] ;
            }

        }
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
