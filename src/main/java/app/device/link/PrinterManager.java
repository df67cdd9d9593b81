/*
 * Collects printer commands in one in-memory byte buffer and sends them as a single write. Callers
 * get the shared instance and queue commands through the chained add methods, each of which asks
 * PacketParser for the encoded bytes and appends them. They then call sendBuffer, which hands the
 * whole buffer to DeviceConnector and empties it. Bitmaps are redrawn to a width that is a
 * multiple of 8, packed one bit per pixel and optionally deflated in strips of 80 rows. Connect,
 * disconnect, init and isConnected pass straight through to the DeviceConnector singleton.
 */
package app.device.link;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

import common.ByteUtil;
import common.Logger;
import app.device.link.rotation.Rotation;

public final class PrinterManager {

    /**
     * Shared by every add method and by sendBuffer; commands sit here in call order until
     * sendBuffer sends them.
     */
    private volatile ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private PrinterManager() {

    }

    /**
     * Deflate 压缩
     */

    private byte[] deflate(byte[] bs) {
        // The true argument selects raw deflate output with no zlib header or checksum.
        Deflater compresser = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        byte[] result = bs;
        ByteArrayOutputStream bops = null;
        compresser.reset();
        compresser.setInput(bs);
        compresser.finish();
        bops = new ByteArrayOutputStream(bs.length);
        try {
            byte[] buf = new byte[1024];
            // Drains the compressor 1024 bytes at a time; if anything in the loop throws, result
            // keeps its initial value, the uncompressed input.
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bops.write(buf, 0, i);
            }
            result = bops.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bops.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        compresser.end();
        return result;
    }

    /**
     * bitmap灰度值转换
     */


    private byte[] binarize(Bitmap gray, int threshold, boolean compress) {
        // Any threshold outside 1..254 falls back to 128.
        if (threshold <= 0 || threshold >= 255) {
            threshold = 128; // default
        }
        int w = gray.getWidth();
        int h = gray.getHeight();
        // Each output byte holds 8 horizontal pixels, so a 384-pixel row becomes 48 bytes; when
        // the width is not a multiple of 8, the integer division drops the leftover pixels on the
        // right.
        byte[] res = new byte[w / 8 * h];
        final int[] bs = new int[8];
        int rgb, red, green, blue, color;
        for (int i = 0, k = 0; i < h; i++) {
            for (int m = 0; m < w / 8; m++) {
                for (int n = 0; n < 8; n++) {
                    rgb = gray.getPixel(m * 8 + n, i);
                    red = (rgb & 0x00FF0000) >> 16;
                    green = (rgb & 0x0000FF00) >> 8;
                    blue = rgb & 0x000000FF;
                    // Luma with the 0.299/0.587/0.114 weights; for example, pure red gives 76,
                    // which counts as dark against the default threshold of 128.
                    color = (int) ((double) red * 0.299
                            + (double) green * 0.587 + (double) blue * 0.114);
                    // In compress mode a dark pixel becomes a 1 bit; otherwise a dark pixel
                    // becomes a 0 bit, so the two modes produce inverted images.
                    if (compress) {
                        bs[n] = color <= threshold ? 1 : 0; // compress
                    } else {
                        bs[n] = color <= threshold ? 0 : 1;
                    }
                }
                // Packs the eight bits most significant first, so the leftmost pixel of each group
                // lands in bit 7.
                res[w / 8 * i + m] = (byte) (bs[0] * 128 + bs[1] * 64 + bs[2]
                        * 32 + bs[3] * 16 + bs[4] * 8 + bs[5] * 4 + bs[6] * 2
                        + bs[7]);
            }
        }
        return res;
    }

    /**
     * The holder class is initialized by the JVM the first time getInstance reads it, so exactly
     * one instance is created.
     */
    private static class InstanceHolder {
        private static final PrinterManager instance = new PrinterManager();
    }

    public static PrinterManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 清空缓存
     */
    public void clearBuffer() {
        buffer.reset();
    }

    /**
     * 连接打印机
     */
    public void connect(PrinterConnection connection) {
        DeviceConnector.getInstance().connect(connection);
    }

    /**
     * 断开打印机
     */
    public void disconnect() {
        DeviceConnector.getInstance().disconnect();
    }

    /**
     * 添加图片数据到缓冲区
     */
    public PrinterManager addBitmap(Rect rect, Bitmap bitmap, boolean deflate, Integer gray) {
        return addBitmapWithOptions(rect, bitmap, deflate, false, gray);
    }

    public PrinterManager addBitmapWithOptions(Rect rect, Bitmap bitmap, boolean deflate, boolean quality, Integer gray) {
        if (gray == null) gray = 150;
        // Redraws the bitmap when its size differs from rect or rect's width is not a multiple of
        // 8, so the bitmap binarize receives always has a width it can pack without dropping
        // pixels.
        bitmap = (rect.width() != bitmap.getWidth() || rect.height() != bitmap.getHeight() || rect.width() % 8 != 0) ? zoomBitmap(rect.width(), rect.height(), bitmap) : bitmap;
        byte[] bits = binarize(bitmap, gray, deflate);
        if (deflate) {
            int size = 80;
            // 按每段 80 行（10 个 8 行单元）拆分压缩
            int count = Math.max(((bitmap.getHeight() + 7) / 8 + 10 - 1) / 10, 1);
            Bitmap piece = null;
            if (count != 1) {
                for (int i = 0, offset = 0; i < count; i++) {
                    // Releases the previous strip's pixels before creating the next one.
                    if (piece != null && !piece.isRecycled()) piece.recycle();
                    int n = Math.min(size, bitmap.getHeight() - offset);
                    piece = Bitmap.createBitmap(bitmap, 0, offset, bitmap.getWidth(), n,
                            null, false);
                    bits = binarize(piece, gray, true);
                    bits = deflate(bits);
                    // Each strip gets its own header carrying its y position, row count and
                    // compressed length, followed directly by its compressed bits.
                    byte[] bytes = PacketParser.buildBitmapCommand(rect.left, rect.top + offset, rect.width(), n, bits.length, quality);
                    offset += n;
                    try {
                        buffer.write(ByteUtil.concat(bytes, bits));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                bits = binarize(bitmap, gray, deflate);
                bits = deflate(bits);
                byte[] bytes = PacketParser.buildBitmapCommand(rect.left, rect.top, rect.width(), rect.height(), bits.length, quality);
                try {
                    buffer.write(ByteUtil.concat(bytes, bits));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            byte[] bytes_ = PacketParser.buildBitmapWithData(rect.left, rect.top, rect.width(), rect.height(), bits);
            try {
                buffer.write(bytes_);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public PrinterManager addText(Point point, int w, int h, String text) {
        // Text is always queued at 0 degrees with the fixed font name shown, and the caller's w
        // and h are passed through.
        int align = Rotation.Degree0.getDegrees();
        try {
            buffer.write(PacketParser.buildTextCommand(point.x, point.y, "TSS24.BF2", align, w, h, 0, text));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 发送数据
     */
    public void sendBuffer() {
        // When the printer is not connected, nothing is sent and the buffer is left intact, so the
        // queued commands go out on a later call.
        if (!DeviceConnector.getInstance().isConnected()) return;
        if (buffer == null) return;
        try {
            buffer.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (buffer.size() <= 0) return;
        byte[] bytes = buffer.toByteArray();
        Logger.log("CTPL", bytes);
        DeviceConnector.getInstance().write(bytes);
        // Cleared only after write returns; if write throws, the data stays buffered.
        clearBuffer();
    }

    /**
     * 连接方式
     */
    public enum ConnectionType {UNKNOW, SPP, BLE, WIFI, USB, COM}

    public void init(Application application, PrinterCallback callback) {
        DeviceConnector.getInstance().init(application, callback);
    }

    public boolean isConnected() {
        return DeviceConnector.getInstance().isConnected();
    }

    public PrinterManager addDensity(int density) {
        try {
            buffer.write(PacketParser.buildPrintCommand(1, density));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public PrinterManager addPosition(int offsetY, int zSpace) {
        try {
            buffer.write(PacketParser.buildClsCommand());
            buffer.write(PacketParser.buildSizeCommand(offsetY, zSpace));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 宽度补齐为 8 的倍数, 白底绘制缩放后的图片
     */
    private Bitmap zoomBitmap(int width, int height, Bitmap src) {
        // Rounds the width up to a multiple of 8 and keeps the height; for example, a width of 100
        // becomes 104.
        int w = (width + 7) / 8 * 8;
        int h = height;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // The destination is the whole padded bitmap, so the source is stretched to fill it; the
        // white fill shows only where the source has transparent pixels.
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }
}
