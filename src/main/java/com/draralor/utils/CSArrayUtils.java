/*
 * Static helpers that join byte arrays and convert between float arrays and big-endian 4-byte IEEE
 * 754 encodings. The two conversions are inverses for non-empty arrays.
 */
package com.draralor.utils;

public abstract class CSArrayUtils {

    /**
     * Copies a, then b, into a new array of sumCount bytes. If sumCount exceeds a.length +
     * b.length the tail stays zero; if it is smaller, the copy throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] add(byte[] a, byte[] b, int sumCount) {
        byte[] result = new byte[sumCount];

        for (int i = 0; i < a.length; i++) {
            result[i] = a[i];
        }
        for (int j = 0; j < b.length; j++) {
            result[a.length + j] = b[j];
        }
        return result;

    }

    public static float[] byteArraysToFloatArrays(byte[] bytes) {
        // A null array or a length that is not a multiple of 4 gives null; an empty array gives an
        // empty float array.
        if (bytes == null || bytes.length % 4 != 0)
            return null;


        float[] floats = new float[bytes.length / 4];
        for (int i = 0; i < bytes.length / 4; i++) {
            // The first byte of each group is the most significant: bytes 3F 80 00 00 give 1.0f.
            floats[i] = Float.intBitsToFloat(
                    (bytes[i * 4 + 0] & 0xff) << 24 | (bytes[i * 4 + 1] & 0xff) << 16 | (bytes[i * 4 + 2] & 0xff) << 8 | (bytes[i * 4 + 3] & 0xff));
        }
        return floats;
    }

    /**
     * 在某些语言的数据传输过程中，浮点数被分为32bit,1bit符号位，8bit指数位，23bit尾数位。
     */
    public static byte[] floatArraysToByteArrays(float[] floats) {


        // Null or empty input gives null, unlike the reverse direction, which returns an empty
        // array for empty input.
        if (floats == null || floats.length <= 0) {
            return null;
        }
        byte[] result = new byte[floats.length * 4];
        for (int i = 0; i < floats.length; i++) {
            // floatToIntBits maps every NaN to one canonical bit pattern, so NaN payloads are not
            // preserved.
            int bits = Float.floatToIntBits(floats[i]);
            result[i * 4 + 0] = (byte) (bits >> 24);
            result[i * 4 + 1] = (byte) (bits >> 16);
            result[i * 4 + 2] = (byte) (bits >> 8);
            result[i * 4 + 3] = (byte) (bits);
        }
        return result;

    }

}
