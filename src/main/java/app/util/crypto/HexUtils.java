/*
 * Converts between byte arrays and lowercase hex strings, two characters per byte; null, empty or
 * blank input gives null.
 */
package app.util.crypto;

public abstract class HexUtils {
	
    public static String bytesToHex(byte[] by) {
        if (by == null || by.length == 0)
            return null;

        int byteCount = by.length * 2;
        char[] ch = new char[byteCount];

        int index = 0;
        for (int i = 0; i < by.length; i++) {
            // Masking with 0xf0 before the shift keeps a negative byte's sign out: byte 0xA3 (-93)
            // splits into 10 and 3, written as "a3".
            ch[index++] = (char) ((by[i] & 0xf0) >> 4);
            ch[index++] = (char) (by[i] & 0xf);
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ch.length; i++) {
        	// place HexDigest to sb
            sb.append(Integer.toHexString(ch[i]));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hexStr) {
    	
        if (hexStr == null || hexStr.trim().length() == 0)
            return null;

        byte[] by = new byte[hexStr.length() >> 1];
        int index = 0;
		for (int i = 0; i < hexStr.length();) {
			byte high = (byte) Character.digit(hexStr.charAt(i++), 16);
			byte low = (byte) Character.digit(hexStr.charAt(i++), 16);
			by[index++] = (byte) (high << 4 | low);
		}
        return by;
    }
}
