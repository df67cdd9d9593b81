/*
 * Computes MD5 digests of strings, returning either the raw 16 bytes, 32 lowercase hex characters,
 * or a 16-character slice of that hex. Each method encodes the input with String.getBytes(), which
 * uses the platform default charset, so digests of non-ASCII text depend on that charset. A null
 * input returns null.
 */
package com.draralor.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CSMd5Utils {


    /**
     * MD5加密byte[]
     *
     * @param data
     * @return byte[]
     */
    public static byte[] MD5Encode(String data) {
        if (data == null) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes());
        } catch (NoSuchAlgorithmException nsae) {
        }
        // digest() returns 16 bytes and resets the MessageDigest.
        return md5.digest();
    }

    /**
     * MD5转换成String
     *
     * @param data
     * @return String
     */
    public static String MD5EncodeToHexString(String data) {


        if (data == null) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes());
        } catch (NoSuchAlgorithmException nsae) {
        }
        byte[] bytes = md5.digest();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns a signed byte into 0–255. For example, byte -1 becomes 255 and gives
            // "ff"; without the mask, toHexString would give "ffffffff".
            int val = bytes[i] & 0x000000ff;
            // Pads values below 16 (for example, 10 becomes "0a"), so each byte yields two
            // characters and the full string is 32 long.
            if (val < 16) {
                result.append("0");
            }
            result.append(Integer.toHexString(val));
        }
        return result.toString();
    }

    /**
     * MD5转换成String
     *
     * @param data
     * @return String
     */
    public static String MD516EncodeToHexString(String data) {


        // The same 32 hex characters as MD5EncodeToHexString, of which the middle 16 (from the
        // ninth on) are returned.
        if (data == null) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes());
        } catch (NoSuchAlgorithmException nsae) {
        }
        byte[] bytes = md5.digest();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int val = bytes[i] & 0x000000ff;
            if (val < 16) {
                result.append("0");
            }
            result.append(Integer.toHexString(val));
        }
        // Hex positions 8 through 23 correspond to digest bytes 4 through 11.
        return result.substring(8, 24);
    }
}
