/*
 * Encrypts UTF-8 strings with DesCipher under a key taken from the device ID and returns them as
 * hex; decryption reverses those steps. The key is loaded on first use into a shared static field,
 * so text decrypts only under the same device ID. Any failure is logged and gives a null result.
 */
package app.util.crypto;

import android.text.TextUtils;
import android.util.Log;

import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSLOG;

import app.BaseApplication;

import java.io.UnsupportedEncodingException;

public abstract class StringCrypto {
	
	final static String TAST = "b";
	
	static String deviceKey;
	static {
		// the result is not kept; initKey() loads the key when it is needed
		CSDeviceUtils.getDeviceId(BaseApplication.getInstance());
	}

	public static String encryptString(String s) {
		initKey();
		String ret = null;
		if (TextUtils.isEmpty(s))
			return null;
		try {
			byte[] encryptByte = DesCipher.encrypt(s.getBytes("utf-8"),
					deviceKey.getBytes());
			ret = HexUtils.bytesToHex(encryptByte);
		} catch (UnsupportedEncodingException e) {
			CSLOG.e(TAST, e.getMessage());
		} catch (Exception e) {
			CSLOG.e(TAST, e.getMessage());
		}
		return ret;
	}

	private static void initKey() {
		if (TextUtils.isEmpty(deviceKey)) {
			deviceKey = CSDeviceUtils.getDeviceId(BaseApplication.getInstance());
		}
	}

	public static String decryptString(String s) {

		if (TextUtils.isEmpty(s))
			return null;
		
		String ret = null;
		
		initKey();
		
		try {
			byte[] decodeHexByte = HexUtils.hexToBytes(s);
			byte[] descryptByte = DesCipher.decrypt(decodeHexByte,
					deviceKey.getBytes());
			ret = new String(descryptByte, "utf-8");
		} catch (Exception e) {
			Log.e(TAST, e.getMessage());
		}
		return ret;
	}
	 
}
