/*
 * Converts between integers, floats, byte arrays and lowercase hex text, and joins byte arrays.
 * Every byte-to-text path splits each byte into a high and a low nibble and prints each nibble as
 * one digit, so a byte always gives two characters. intArrayToHexString and floatArrayToHexString
 * pack their input into bytes and pass it to bytesToHexString. hexStringToLong repeats the parsing
 * loop of hexStringToBytes and then folds the bytes into a number.
 */
package com.draralor.utils;

import java.util.Arrays;

public abstract class CSHex {

	/**
	 * Pads the hex form to four digits or keeps only its first four. For example, 26 gives "1a",
	 * which is padded to "001a"; 0x12345 keeps "1234"; -1 gives "ffffffff", which is cut to
	 * "ffff".
	 */
	public static String intToDoubleByteHexString(int i) {
		String lenstr = Integer.toHexString(i);
		int size = lenstr.length();
		if (size < 2) {
			lenstr = "000" + lenstr;
		} else if (size < 3) {
			lenstr = "00" + lenstr;
		} else if (size < 4) {
			lenstr = "0" + lenstr;
		} else if (size > 4) {
			lenstr = lenstr.substring(0, 4);
		}
		return lenstr;
	}

	/**
	 * Follows the same rule with two digits: 10 gives "0a" and 0x1ff keeps "1f".
	 */
	public static String intToByteHexString(int i) {
		String lenstr = Integer.toHexString(i);
		int size = lenstr.length();
		if (size < 2) {
			lenstr = "0" + lenstr;
		} else if (size > 2) {
			lenstr = lenstr.substring(0, 2);
		}
		return lenstr;
	}

	public static String bytesToHexString(byte[] bArray) {
		if (bArray == null || (bArray.length == 0)) {
			return null;
		}
		// The buffer holds nibble values from 0 to 15, not digits, and the second loop prints each
		// one. Masking with 0xF0 before the shift keeps a negative byte's sign bits out, so 0xAB
		// gives 10 and 11, then "ab".
		char[] cb = new char[bArray.length << 1];
		int _char = 0;
		for (int i = 0; i < bArray.length; i++) {
			cb[_char++] = (char) ((bArray[i] & 0xF0) >> 4);
			cb[_char++] = (char) (bArray[i] & 0xF);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cb.length; i++) {
			sb.append(Integer.toHexString(cb[i]));
		}
		return sb.toString();
	}

	public static String bytesToHexString(byte[] bArray, int length) {
		if (bArray == null || (bArray.length == 0)) {
			return null;
		}
		char[] cb = new char[bArray.length << 1];
		int _char = 0;
		// Reads only the first length bytes, so length must not exceed bArray.length. The
		// emptiness check looks at the array, so a length of 0 on a non-empty array returns "".
		for (int i = 0; i < length; i++) {
			cb[_char++] = (char) ((bArray[i] & 0xF0) >> 4);
			cb[_char++] = (char) (bArray[i] & 0xF);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length << 1; i++) {
			sb.append(Integer.toHexString(cb[i]));
		}
		return sb.toString();
	}

	public static byte[] mergeBytes(byte[] aByteArray, byte[] bByteArray) {
		byte[] cByteArray = new byte[aByteArray.length + bByteArray.length];
		System.arraycopy(aByteArray, 0, cByteArray, 0, aByteArray.length);
		System.arraycopy(bByteArray, 0, cByteArray, aByteArray.length,
				bByteArray.length);
		return cByteArray;
	}

	public static String byteToHexString(byte byt) {
		char[] cb = new char[2];
		int _char = 0;
		cb[_char++] = (char) ((byt & 0xF0) >> 4);
		cb[_char++] = (char) (byt & 0xF);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cb.length; i++) {
			sb.append(Integer.toHexString(cb[i]));
		}
		return sb.toString();
	}

	public static int[] byteToInts(byte[] otps) {
		int[] ad = new int[otps.length];
		for (int i = 0; i < otps.length; i++) {
			// Masking gives the unsigned value, so the byte -1 becomes 255.
			ad[i] = otps[i] & 0xFF;
		}
		return ad;
	}

	public static String intArrayToHexString(int[] intArray) {
		if ((intArray == null) || (intArray.length == 0)) {
			return "";
		}
		byte[] bAry = new byte[intArray.length];
		for (int i = 0; i < intArray.length; i++) {
			// The cast keeps only the low eight bits, so 255 gives "ff" and 256 gives "00".
			bAry[i] = (byte) intArray[i];
		}
		return bytesToHexString(bAry);
	}

	public static String floatArrayToHexString(float[] fx) {
		if ((fx == null) || (fx.length == 0)) {
			return "";
		}
		byte bArray[] = new byte[fx.length * 4];
		for (int i = 0; i < fx.length; i++) {
			// Writes each float's IEEE 754 bits big-endian, eight digits per value; 1.0f is
			// 0x3F800000 and gives "3f800000".
			int v = Float.floatToIntBits(fx[i]);
			bArray[i * 4 + 0] = (byte) (v >> 24);
			bArray[i * 4 + 1] = (byte) (v >> 16);
			bArray[i * 4 + 2] = (byte) (v >> 8);
			bArray[i * 4 + 3] = (byte) v;
		}
		return bytesToHexString(bArray);
	}

	public static String floatStrToHexString(String svalue) {
		String[] svals = svalue.split(",");
		float[] fv = new float[svals.length];
		for (int i = 0; i < fv.length; i++) {
			fv[i] = Float.valueOf(svals[i]);
		}
		System.out.println(Arrays.toString(fv) + "=floatArrayToHexString");
		return floatArrayToHexString(fv);
	}

	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.trim().length() == 0) {
			return null;
		}
		byte[] bytes = new byte[hexString.length() / 2];
		// Takes two characters per byte, high nibble first, so the text needs an even length. The
		// blank check trims, but this loop reads the untrimmed text.
		for (int i = 0, seat = 0; i < hexString.length(); seat++) {
			bytes[seat] = (byte) (((byte) Character.digit(
					hexString.charAt(i++), 16) << 4) | ((byte) Character.digit(
					hexString.charAt(i++), 16)));
		}
		return bytes;
	}

	public static long hexStringToLong(String hexString) {
		if (hexString == null || hexString.trim().length() == 0) {
			return -1;
		}
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0, seat = 0; i < hexString.length(); seat++) {
			bytes[seat] = (byte) (((byte) Character.digit(
					hexString.charAt(i++), 16) << 4) | ((byte) Character.digit(
					hexString.charAt(i++), 16)));
		}
		long result = 0;
		int length = bytes.length;
		for (int i = 0; i < length; i++) {
			int si = i * 8;
			// The last byte is the least significant, so "0102" gives 2 + (1 << 8) = 258. Parsing
			// "ffffffffffffffff" also yields -1, the value returned for blank input.
			result += ((0xffL & bytes[length - 1 - i]) << si);
		}
		return result;
	}
}
