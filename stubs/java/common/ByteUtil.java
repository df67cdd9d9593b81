// Stand-in for common.ByteUtil, a byte helper of the printer vendor's own SDK (no public
// artifact), used by app/device/link/PrinterManager.
package common;

public final class ByteUtil {

    private ByteUtil() {
    }

    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) a = new byte[0];
        if (b == null) b = new byte[0];
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
