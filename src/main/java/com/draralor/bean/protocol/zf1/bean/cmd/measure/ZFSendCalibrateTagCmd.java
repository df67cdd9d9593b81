/*
 * Builds a frame that carries a tag string, passing 29 to the CSBaseCmd constructor and asking the
 * base for a 0x20-byte payload. getCmdBytes copies the tag's characters into the payload one byte
 * each and writes a checksum into the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendCalibrateTagCmd extends CSBaseCmd {
    String bpTag;

    public ZFSendCalibrateTagCmd(String bpTag) {
        super(29);
        this.bpTag = bpTag;
    }

    public ZFSendCalibrateTagCmd(String bpTag, int originalType) {
        super(29, originalType);
        this.bpTag = bpTag;
    }

    @Override
    public byte[] getCmdBytes() {
        // Payload bytes start at headIndex + 2, and this loop stops before headIndex + 0x20, so at
        // most 30 tag characters are copied. With "AB", the payload gets 'A', 'B' and then 28
        // zeros.
        byte[] datas = getBaseCmdBytesHeaderAndDataLength(0X20);

        int headIndex = 1 + getDataLengthLength();
        int tailStartIndex = 2;
        int tailIndex = 0X20;
        boolean isOverwriteEndTag = false;
        for (int i = headIndex + tailStartIndex; i < tailIndex + headIndex; i++) {
            // If bpTag is null or empty, no byte is written here. The payload keeps whatever the
            // base header call put there.
            if (!TextUtils.isEmpty(bpTag)) {
                if (bpTag.length() <= (i - headIndex - tailStartIndex)) {
                    // The flag never clears. Once the string ends or a NUL char appears, every
                    // remaining byte is zero, and later characters are dropped.
                    isOverwriteEndTag = true;
                } else if (bpTag.toCharArray()[i - headIndex - tailStartIndex] == 0) {
                    isOverwriteEndTag = true;
                }
                if (isOverwriteEndTag) {
                    datas[i] = 0;
                } else {
                    // The cast keeps only the low 8 bits of each char, so non-ASCII characters are
                    // truncated.
                    datas[i] = (byte) bpTag.toCharArray()[i - headIndex - tailStartIndex];
                }
            }
        }

        // The checksum is computed after the tag bytes are written, so it sees the final payload.
        datas[datas.length - 1] = (byte) checkSum(datas, datas.length);
        return datas;
    }
}
