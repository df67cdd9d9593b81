// Stand-in for util.ByteUtil, a byte helper of the printer vendor's own SDK (no public artifact),
// used by the label-printer link in app/device/link.
package util;

public final class ByteUtil {

    private ByteUtil() {
    }

    /** 8-bit sum of all bytes (the printer frame's check byte). */
    public static byte checksum(byte[] data) {
        int sum = 0;
        if (data != null) {
            for (byte b : data) {
                sum += b & 0xFF;
            }
        }
        return (byte) sum;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) a = new byte[0];
        if (b == null) b = new byte[0];
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * Block number {@code index} of {@code size} bytes (the last block may be shorter).
     *
     * @return null when the block lies past the end, or the arguments are not usable
     */
    public static byte[] slice(byte[] data, int index, int size) {
        if (data == null || index < 0 || size <= 0) return null;
        long from = (long) index * size;
        if (from >= data.length) return null;
        int to = (int) Math.min(data.length, from + size);
        byte[] out = new byte[to - (int) from];
        System.arraycopy(data, (int) from, out, 0, out.length);
        return out;
    }

    /** Hex digits without separators, e.g. "DD0501". */
    public static String toHex(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Hex bytes separated by spaces, e.g. "DD 05 01". */
    public static String toHexString(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
