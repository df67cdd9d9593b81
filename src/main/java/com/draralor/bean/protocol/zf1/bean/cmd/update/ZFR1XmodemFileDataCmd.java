/*
 * Builds one XMODEM data block under type code 1101. The block is a start byte, the block number
 * and its complement, a fixed-size data area padded with 0x1A, and two check bytes from
 * ByteArrayProcessor.checksum. isMin selects 128-byte blocks in place of 1024-byte ones.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.update;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.crypto.ByteArrayProcessor;

import java.util.Arrays;

/**
 * description ： zfR1数据发送指令
 * <p>
 */
public class ZFR1XmodemFileDataCmd extends CSBaseCmd {
    byte[] fileData;
    int index;

    /* 文件数据最大值 */
    public static final int MAX_FILE_DATA_LENGTH = 1024;
    public static final int MAX_FILE_DATA_LENGTH_MIN = 128;
    boolean isMin = false;

    int length;

    public ZFR1XmodemFileDataCmd(byte[] fileData, int index) {
        super(1101);
        this.fileData = fileData;
        this.length = fileData.length;
        this.index = index;
    }

    @Override
    public byte[] getCmdBytes() {
        // The length is the block size plus 1 start byte and 4 more for the two block-number bytes
        // and the two check bytes: 1029, or 133 when isMin is set.
        int dataLength = 1024 + 1 + 4;
        if (isMin) {
            dataLength = 128 + 1 + 4;
        }
        byte[] cmdBuf = new byte[dataLength];
        if (isMin) {
            cmdBuf[0] = 0x01;
        } else {
            cmdBuf[0] = 0x02;
        }

        // Block numbers start at 1 and wrap within one byte: index 0 sends 1, 254 sends 255, 255
        // sends 0 and 256 sends 1.
        cmdBuf[1] = (byte) (index < 0xff ? (index + 1) : ((index - 0xff) % 0x100));
        cmdBuf[2] = (byte) (~cmdBuf[1]);
        byte[] crc;
        if (isMin) {
            // Chunk bytes fill the data area from offset 3, and positions past the chunk length
            // get 0x1A, so a 100-byte chunk leaves 28 padding bytes in a 128-byte block.
            for (int i = 2 + 1; i < 128 + 1 + 2; i++) {
                if (i - 2 - 1 < length) {
                    cmdBuf[i] = fileData[i - 2 - 1];
                } else {
                    cmdBuf[i] = 0x1A;
                }
            }
            // The check bytes cover only the data area, offsets 3 through 130, and go into the
            // last two positions.
            crc = ByteArrayProcessor.checksum(Arrays.copyOfRange(cmdBuf, 3, 128 + 3));
            cmdBuf[128 + 1 + 2] = crc[0];
            cmdBuf[128 + 1 + 2 + 1] = crc[1];
        } else {
            for (int i = 2 + 1; i < 1024 + 1 + 2; i++) {
                if (i - 2 - 1 < length) {
                    cmdBuf[i] = fileData[i - 2 - 1];
                } else {
                    cmdBuf[i] = 0x1A;
                }
            }

            crc = ByteArrayProcessor.checksum(Arrays.copyOfRange(cmdBuf, 3, 1024 + 3));
            cmdBuf[1024 + 1 + 2] = crc[0];
            cmdBuf[1024 + 1 + 2 + 1] = crc[1];
        }

        return cmdBuf;

    }

    public ZFR1XmodemFileDataCmd(byte[] fileData, int index, boolean isMin) {
        super(1101);
        this.fileData = fileData;
        this.length = fileData.length;
        this.index = index;
        this.isMin = isMin;
    }
}
