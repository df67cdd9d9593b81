/*
 * Encrypts and decrypts strings with AES under a key made by CSMd5Utils.MD5Encode from a password,
 * and signs a parameter map with an MD5 digest. encryptAes and decryptAes both get their Cipher
 * from createCipher and carry the ciphertext as a hex string through CSHex. Failures are printed
 * and turned into a null return rather than thrown.
 */
package com.draralor.crypto;

import android.text.TextUtils;

import com.draralor.utils.CSHex;
import com.draralor.utils.CSMd5Utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtils {

    public static String decryptAes(String value, String passwd) {
        byte[] bRet;
        try {
            // If createCipher returned null, doFinal throws NullPointerException, which the catch
            // below turns into a null result.
            Cipher cipher = createCipher(passwd, Cipher.DECRYPT_MODE);
            bRet = cipher.doFinal(CSHex.hexStringToBytes(value));
            return new String(bRet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptAes(String value, String passwd) {
        try {
            Cipher cipher = createCipher(passwd, Cipher.ENCRYPT_MODE);
            return CSHex.bytesToHexString(cipher.doFinal(value.getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any mode other than Cipher.ENCRYPT_MODE sets the cipher up for decryption. The three checked
     * exceptions give null, while unchecked ones reach the caller.
     */
    public static Cipher createCipher(String passwd, int mode) {
        Cipher crypt = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(CSMd5Utils.MD5Encode(passwd), "AES");
            crypt = Cipher.getInstance("AES");
            if (mode == Cipher.ENCRYPT_MODE) {
                crypt.init(Cipher.ENCRYPT_MODE, skeySpec);
            } else {
                crypt.init(Cipher.DECRYPT_MODE, skeySpec);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }

        return crypt;
    }

    /**
     * Builds key=value pairs joined by & in the map's iteration order, then appends &urlkey= and
     * hashes the whole string. A null value appears as the text null, and an empty map yields only
     * &urlkey= followed by the key before hashing.
     */
    public static String signParams(Map<String, String> params, String urlkey) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {

            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("&");
            }
            sb.append("" + key);
            sb.append("=");
            String value = params.get(key);
            sb.append("" + value);
        }
        sb.append("&urlkey=" + urlkey);
        String sign = CSMd5Utils.MD5EncodeToHexString(sb.toString());
        return sign;
    }
}
