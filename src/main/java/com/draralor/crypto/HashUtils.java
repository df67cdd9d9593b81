/*
 * Computes MD5, SHA-1 or any MessageDigest hash of strings, byte arrays and files. md5 and sha1
 * hash a string's UTF-8 bytes through digest and return hex from CSHex. They return null for null
 * or empty input, or after logging a failure with CSLOG. digestFile streams a file through a
 * DigestInputStream and can report percentage progress to a DigestProgressListener.
 */
package com.draralor.crypto;

import android.text.TextUtils;

import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class HashUtils {
    private static final String TAG = "b";

    public static String md5(String str) {
        String hashString = null;
        if (str != null && str.length() != 0) {
            try {
                byte[] a = digest(str.getBytes("UTF-8"), "MD5");
                hashString = CSHex.bytesToHexString(a);
            } catch (Exception e) {
                CSLOG.e(TAG, e.toString());
            }


        }
        return hashString;
    }

    public static String sha1(String str) {
        String hashString = null;
        if (str != null && str.length() != 0) {
            try {
                byte[] a = digest(str.getBytes("UTF-8"), "SHA-1");
                hashString = CSHex.bytesToHexString(a);
            } catch (Exception e) {
                CSLOG.e(TAG, e.toString());
            }

        }
        return hashString;
    }

    public static byte[] digestFile(File file, String algorithm) throws Exception {
        return digestFile(file, algorithm, (DigestProgressListener) null);
    }

    public static byte[] digestFile(File file, String algorithm, DigestProgressListener listener) throws Exception {
        InputStream inputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            inputStream = new FileInputStream(file);
            DigestInputStream digestInputStream = new DigestInputStream(inputStream, messageDigest);
            long size = file.length();
            long readByte = 0;
            int lastProgress = 0;
            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            // Progress is reported only when the integer percent changes, so 0 is never sent; a
            // 2048-byte file gives 50, then 100. An empty file returns -1 on the first read, so
            // the division by size never runs.
            while ((bytesRead = digestInputStream.read(buffer)) != -1) {
                readByte += bytesRead;
                int progress = (int) (readByte * 100 / size);
                if (progress != lastProgress) {
                    if (listener != null) {
                        listener.onProgress(file, progress);
                    }

                    lastProgress = progress;
                }
            }

            messageDigest = digestInputStream.getMessageDigest();
            byte[] result = messageDigest.digest();
            return result;
        } finally {
            // If getInstance or the FileInputStream constructor throws, inputStream is still null.
            // The NullPointerException from close is then swallowed, so the original exception
            // propagates.
            try {
                inputStream.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Bumps the first decimal digit by one, with 9 wrapping to 0 and no carry, and skips letters;
     * it then returns md5 of the result. For example a3f becomes a4f and ab9c becomes ab0c, and a
     * string with no digit is hashed unchanged. Null or empty input is returned as is.
     */
    public static String md5OfIncremented(String apkMd5) {

        if (TextUtils.isEmpty(apkMd5)) {
            return apkMd5;
        }
        char[] chars = apkMd5.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0') {
                if ('9' == chars[i]) {
                    chars[i] = '0';
                    break;
                } else if (chars[i] < '9') {
                    chars[i]++;
                    break;
                }
            }
        }

        return md5((new String(chars)));
    }



    public static byte[] digest(byte[] data, String algorithm) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        messageDigest.update(data);
        return messageDigest.digest();
    }

    public interface DigestProgressListener {
        void onProgress(File file, int progress);
    }
}
