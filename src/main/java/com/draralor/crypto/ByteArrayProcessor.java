/*
 * All four public entry points go through checksum, which hands the whole array to
 * CrcUtil.calcCrc. A null array is passed with length 0 and so yields {0, 0}.
 */
package com.draralor.crypto;

import com.draralor.crc.CrcUtil;

/**
 * 字节数组校验：CRC-16/XMODEM，2 字节，高字节在前（Xmodem 数据块和升级文件都用它）。
 * 各调用处的名字不同（checksum / process / computeCrc / calcCrc），算的是同一个值。
 */
public class ByteArrayProcessor {

    public static byte[] checksum(byte[] data) {
        return CrcUtil.calcCrc(data, data == null ? 0 : data.length);
    }

    public static byte[] process(byte[] data) {
        return checksum(data);
    }

    public static byte[] computeCrc(byte[] data) {
        return checksum(data);
    }

    public static byte[] calcCrc(byte[] data) {
        return checksum(data);
    }
}
