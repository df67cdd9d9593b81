/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding; both
 * directions build their key through createKey, so decrypting needs the same key bytes that were
 * used to encrypt.
 */
package app.util.crypto;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public abstract class DesCipher {
	
    /**
     * Throws when src is not a multiple of 8 bytes long or its padding does not check out after
     * decryption.
     */
    public static byte[] decrypt(byte[] src, byte[] key) throws Exception {
        Key deskey = createKey(key);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, deskey);
        return cipher.doFinal(src);
    }

    /**
     * Output is the input rounded up to a multiple of 8, with a whole extra block when already
     * aligned: 5 bytes give 8, 16 give 24.
     */
    public static byte[] encrypt(byte[] src, byte[] key) throws Exception {

        Key deskey = createKey(key);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, deskey);
        return cipher.doFinal(src);
    }

    /**
     * A key of 24 or more bytes is copied at full length; a null key throws at key.length.
     */
    private static Key createKey(byte[] key) throws Exception {
        // DESede takes the key's first 24 bytes; a shorter one (an ANDROID_ID has 16) is padded with zeros
        DESedeKeySpec dks = new DESedeKeySpec(Arrays.copyOf(key, Math.max(key.length, DESedeKeySpec.DES_EDE_KEY_LEN)));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        Key deskey = keyFactory.generateSecret(dks);
        return deskey;
    }
}
