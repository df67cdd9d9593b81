/*
 * Decrypts input made of RSA/ECB/PKCS1Padding ciphertext blocks separated by the bytes of #PART#,
 * using a PKCS#8 private key. decryptWithDelimiter scans for the delimiter, hands each segment to
 * decryptBlock and joins the plaintexts in order.
 */
package com.draralor.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class RsaChunkDecryptor {

    public final String keyAlgorithm = "RSA";
    public final String transformation = "RSA/ECB/PKCS1Padding";
    public final byte[] delimiter = "#PART#".getBytes();

    /**
     * Parses the key and builds a new Cipher on every call, so each segment repeats that work. Bad
     * key bytes or bad padding throw to the caller.
     */
    public byte[] decryptBlock(byte[] srcData, byte[] privateKey) throws Exception {
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKey);
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        PrivateKey privateKey1 = keyFactory.generatePrivate(privateKeySpec);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, privateKey1);
        return cipher.doFinal(srcData);
    }

    public byte[] decryptWithDelimiter(byte[] srcData, byte[] keyData) throws Exception {
        int flagLen = delimiter.length;
        if (flagLen <= 0) {
            return decryptBlock(srcData, keyData);
        }
        int destLen = srcData.length;
        byte[] delim = delimiter;
        int subAppTagIndex = 0;
        List<Byte> byteList = new ArrayList<Byte>(1024);


        // A segment ends at the last byte or where the whole delimiter starts, and a match needs
        // at least one byte after the delimiter. With a 128-byte block, #PART# and another
        // 128-byte block (262 bytes), the match at 128 yields bytes 0..127, then the last byte
        // yields bytes 134..261. Empty input returns an empty array, and input with no delimiter
        // is decrypted as one block.
        for (int i = 0; i < destLen; i++) {
            byte sourceIndex = srcData[i];
            boolean flagResult = false;
            if (i == (destLen - 1)) {
                flagResult = true;
            } else {
                if (sourceIndex == delim[0]) {
                    if (delim.length <= 1) {
                        flagResult = true;
                    } else {
                        if ((i + flagLen) < destLen) {
                            for (int flagIndex = 1, j = i + 1; j < destLen; flagIndex++, j++) {
                                if (flagIndex < flagLen && delim[flagIndex] == srcData[j]) {
                                    if (flagIndex == flagLen - 1) {
                                        flagResult = true;
                                        break;
                                    }
                                } else {
                                    flagResult = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (flagResult) {
                /*参与解密的内容, 最后一段包含最后一个字节*/
                int tmpLen = (i == (destLen - 1) ? destLen : i) - subAppTagIndex;
                byte[] tmp = new byte[tmpLen];
                System.arraycopy(srcData, subAppTagIndex, tmp, 0, tmpLen);
                byte[] re = decryptBlock(tmp, keyData);
                for (int j = 0; j < re.length; j++) {
                    byteList.add(re[j]);
                }

                // Setting i to the delimiter's last byte lets the loop's i++ land on the next
                // segment's first byte. At the last byte this pushes i past the end and stops the
                // loop.
                int temp = i + flagLen;
                subAppTagIndex = temp;
                if(temp != i+1) i = temp-1;
            }
        }

        byte[] result = new byte[byteList.size()];
        int count = 0;
        for (byte b : byteList) {
            result[count] = b;
            count++;
        }
        return result;
    }
}
