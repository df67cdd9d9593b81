/*
 * Builds one checksummed frame of type 113 that carries a chunk of file data tagged with a 16-bit
 * index. A caller supplies the chunk and index through a constructor or the setters, then calls
 * getCmdBytes. That method asks the base class for a frame sized to the payload, fills in the
 * payload and finishes with the checksum byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * description ： TW1表盘资源数据发送指令
 * <p>
 */
public class TW1CpressIapFileDataCmd extends CSBaseCmd {
    byte[] fileData;
    int index;


    /* 文件数据最大值 */
    public static final int MAX_FILE_DATA_LENGTH = 243;
    public static final int MAX_FILE_DATA_LENGTH_RK = 240;
    public static final int MAX_FILE_DATA_LENGTH_MIN = 128;
    int maxFileDataLength;

    public TW1CpressIapFileDataCmd(byte[] fileData) {
        super(113);
        this.fileData = fileData;
        maxFileDataLength = MAX_FILE_DATA_LENGTH;
    }

    @Override
    public byte[] getCmdBytes() {
        // The payload is 2 index bytes plus the data, capped at MAX_FILE_DATA_LENGTH. For example,
        // 100 data bytes give a length of 102, while 300 give 245 and only the first 243 are sent.
        int bytesLength = 2;
        if (fileData.length < MAX_FILE_DATA_LENGTH) {
            bytesLength += fileData.length;
        } else {
            bytesLength += MAX_FILE_DATA_LENGTH;
        }
        byte[] cmdBuf = getBaseCmdBytesHeaderAndDataLength(bytesLength);

        // Payload writes start two bytes past this offset, after the leading byte and the length
        // field whose size the base class reports.
        int currentIndex = 1 + getDataLengthLength();
        // The index goes out big-endian in two bytes, so only its low 16 bits survive: 0x0102
        // becomes 0x01, 0x02.
        cmdBuf[currentIndex + 2] = (byte) ((index & 0xff00) >> 8);
        cmdBuf[currentIndex + 3] = (byte) (index & 0x00ff);

        if (fileData.length < MAX_FILE_DATA_LENGTH) {
            for (int i = 0; i < fileData.length; i++) {
                cmdBuf[i + currentIndex + 4] = fileData[i];
            }
        } else {
            for (int i = 0; i < MAX_FILE_DATA_LENGTH; i++) {
                cmdBuf[i + currentIndex + 4] = fileData[i];
            }
        }

        // The checksum is computed over the filled buffer and stored in the last byte, so it must
        // come after every payload write.
        cmdBuf[cmdBuf.length - 1] = (byte) (CSBaseCmd.checkSum(cmdBuf, cmdBuf.length));
        return cmdBuf;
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

    public TW1CpressIapFileDataCmd(byte[] fileData, int index) {
        super(113);
        this.maxFileDataLength = MAX_FILE_DATA_LENGTH;
        this.fileData = fileData;
        this.index = index;
    }

    public TW1CpressIapFileDataCmd(byte[] fileData, int index, int fileDataLength) {
        super(113);
        this.maxFileDataLength = fileDataLength;
        this.fileData = fileData;
        this.index = index;
    }

    public TW1CpressIapFileDataCmd(byte[] fileData, int index, int fileDataLength, int snNumber) {
        super(113, snNumber);
        this.maxFileDataLength = fileDataLength;
        this.fileData = fileData;
        this.index = index;
    }
}
