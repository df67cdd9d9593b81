/*
 * Computes the CRC bit by bit over the first length bytes of data, shifting each byte into the
 * high end of a 16-bit register. A null array, or a length of 0 or less, yields {0, 0}. A length
 * beyond the array is cut to the array's size.
 */
package com.draralor.crc;

/**
 * CS 文件分包的校验：CRC-16/XMODEM（多项式 0x1021，初值 0），结果 2 字节，高字节在前。
 */
public class CrcUtil {

    public static byte[] calcCrc(byte[] data, int length) {
        int crc = 0;
        if (data != null) {
            int end = Math.min(length, data.length);
            for (int i = 0; i < end; i++) {
                crc ^= (data[i] & 0xFF) << 8;
                for (int bit = 0; bit < 8; bit++) {
                    if ((crc & 0x8000) != 0) {
                        // The 0xFFFF mask keeps the int register at 16 bits after each shift.
                        crc = ((crc << 1) ^ 0x1021) & 0xFFFF;
                    } else {
                        crc = (crc << 1) & 0xFFFF;
                    }
                }
            }
        }
        return new byte[]{(byte) ((crc >> 8) & 0xFF), (byte) (crc & 0xFF)};
    }
}
