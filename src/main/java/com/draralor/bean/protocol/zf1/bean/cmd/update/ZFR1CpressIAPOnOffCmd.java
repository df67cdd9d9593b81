/*
 * Builds the type 117 frame that announces a file transfer: the file type, size, MD5 digest, the
 * isSpite flag and a fixed 32-byte name field. The constructor overloads differ only in which of
 * isSpite, fileName and snNumber they set. Any that are omitted stay 0 or null, and getCmdBytes
 * encodes these as a zero flag and an all-zero name. The UPDATE_FILE_TYPE constants are the
 * fileType values defined here.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： R1Cypress有的IAP开启关闭指令
 * <p>
 */
public class ZFR1CpressIAPOnOffCmd extends CSBaseCmd {

    /* 升级文件类型 */

    public static final int UPDATE_FILE_TYPE_WATCH_SOFT = 2;
    public static final int UPDATE_FILE_TYPE_WATCH_RES = 4;
    public static final int UPDATE_FILE_TYPE_WATCH_DIAL = 5;
    public static final int UPDATE_FILE_TYPE_CYPRESS = 6;


    public ZFR1CpressIAPOnOffCmd(int fileType, long fileSize, byte[] md5Arrays) {
        super(117);
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.md5Arrays = md5Arrays;
    }

    public ZFR1CpressIAPOnOffCmd(int fileType, long fileSize, byte[] md5Arrays, int isSpite, String fileName) {
        super(117);
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.md5Arrays = md5Arrays;
        this.isSpite = isSpite;
        this.fileName = fileName;
    }

    public ZFR1CpressIAPOnOffCmd(int fileType, long fileSize, byte[] md5Arrays, int isSpite, String fileName, int snNumber) {
        super(117, snNumber);
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.md5Arrays = md5Arrays;
        this.isSpite = isSpite;
        this.fileName = fileName;
    }

    public ZFR1CpressIAPOnOffCmd(int fileType, long fileSize, byte[] md5Arrays, int isSpite) {
        super(117);
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.md5Arrays = md5Arrays;
        this.isSpite = isSpite;
    }

    public ZFR1CpressIAPOnOffCmd(int fileType, long fileSize, byte[] md5Arrays, int isSpite, int snNumber) {
        super(117, snNumber);
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.md5Arrays = md5Arrays;
        this.isSpite = isSpite;
    }

    public ZFR1CpressIAPOnOffCmd(int fileType, long fileSize, byte[] md5Arrays, String fileName) {
        super(117);
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.md5Arrays = md5Arrays;
        this.fileName = fileName;
    }

    public ZFR1CpressIAPOnOffCmd(int fileType, long fileSize, byte[] md5Arrays, String fileName, int snNumber) {
        super(117, snNumber);
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.md5Arrays = md5Arrays;
        this.fileName = fileName;
    }

    // 升级文件类型
    int fileType;
    //文件大小
    long fileSize;
    //MD5 文件校验码
    byte[] md5Arrays;
    int isSpite;
    // 文件名,最多32字节
    String fileName;

    @Override
    public byte[] getCmdBytes() {
        // The payload is a fixed 54 bytes whatever the name length: 1 type byte, 4 size bytes, 16
        // MD5 bytes, 1 isSpite byte and 32 name bytes.
        int bytesLength = 22 + 32;
        byte[] cmdBuf = getBaseCmdBytesHeaderAndDataLength(bytesLength);

        int currentIndex = 1 + getDataLengthLength();
        cmdBuf[currentIndex + 2] = (byte) fileType;

        // The file size is written big-endian from its low 32 bits and the upper half of the long
        // is dropped, so 0x12345678 yields 0x12, 0x34, 0x56, 0x78.
        cmdBuf[currentIndex + 3] = (byte) (fileSize >> 24);
        cmdBuf[currentIndex + 4] = (byte) (fileSize >> 16);
        cmdBuf[currentIndex + 5] = (byte) (fileSize >> 8);
        cmdBuf[currentIndex + 6] = (byte) fileSize;

        // md5Arrays must be non-null, and its bytes are copied from offset 7. Because isSpite is
        // written at the fixed offset 23, the digest is expected to be 16 bytes.
        for (int i = 0; i < md5Arrays.length; i++) {
            cmdBuf[i + currentIndex + 7] = md5Arrays[i];
        }

        cmdBuf[currentIndex + 7 + 16] = (byte) isSpite;

        // The name occupies offsets 24 to 55, and each char is cast to its low byte. Copying stops
        // at the first '\0', and every byte after it, or past the end of the name, is zero. For
        // example, "abc" gives the bytes of a, b and c followed by 29 zeros, and a name longer
        // than 32 chars is cut to 32.
        int tempLength = currentIndex + 24;
        boolean isDataOver = false;
        for (int i = tempLength; i < tempLength + 32; i++) {
            if (!TextUtils.isEmpty(fileName) && fileName.length() > i - tempLength) {
                if (fileName.toCharArray()[i - tempLength] == '\0') {
                    isDataOver = true;
                }
                if (isDataOver) {
                    cmdBuf[i] = 0;
                } else {
                    cmdBuf[i] = (byte) fileName.toCharArray()[i - tempLength];
                }
            } else {
                cmdBuf[i] = 0;
            }

        }

        cmdBuf[cmdBuf.length - 1] = (byte) (CSBaseCmd.checkSum(cmdBuf, cmdBuf.length));
        return cmdBuf;
    }
}
