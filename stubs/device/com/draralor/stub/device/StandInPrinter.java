package com.draralor.stub.device;

/*
 * Stand-in for the factory's BLE label printer (a "CT321D" TSPL printer behind the vendor's printer SDK in
 * app/device/link). The real printer can't be had; this one sits where Android's Bluetooth API meets the radio
 * (Robolectric's Bluetooth shadows), as StandInDevice does for the band.
 *
 *   StandInPrinter p = StandInPrinter.ble("CT321D-0001", "DC:0D:30:00:00:01");
 *       a dual-mode device: advertises (LE scan) and answers classic discovery (ACTION_FOUND while the adapter
 *       discovers); connectGatt reaches it; it offers the transparent-UART service 49535343-fe7d-... with a notify
 *       characteristic (49535343-1e4d-...) and a write characteristic (49535343-8841-...).
 *   What the app writes (in MTU-sized pieces) is put together again and read as
 *     - text commands, one per CRLF line (CLS, SIZE, TEXT, PRINT ...), kept in commands();
 *       "BITMAP x,y,widthBytes,height,mode," is followed by binary rows: widthBytes*height bytes for mode 1,
 *       for modes 3/4 ("BITMAP x,y,wb,h,3|4,length,") that many compressed bytes; kept as the header text;
 *     - DD frames: DD seq scope op len_hi len_lo payload sum DD, sum = 8-bit sum of seq..payload (the SDK's
 *       ByteUtil.checksum); a frame with a wrong sum is counted in rejected() and not answered.
 *   PRINT ends a label: the label's commands go to labels(), and the printer answers with a status frame
 *   (DD seq 01 81 00 01 status sum DD; status 0 = cover closed, paper ready, idle), as it does for every good
 *   DD frame.
 */

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInPrinter {

    public static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    public static final UUID WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Charset GB2312 = Charset.forName("GB2312");

    public final String name;
    public final String address;
    /** The status byte it reports (bit 0 cover open, bit 2 no paper, bit 5 busy, bit 7 overheated). */
    public volatile int status = 0;

    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final List<List<String>> labels = Collections.synchronizedList(new ArrayList<List<String>>());
    private final List<String> page = new ArrayList<>();
    private volatile int rejected;
    private int sequence;
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "standin-printer");
        t.setDaemon(true);
        return t;
    });

    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback appCallback;
    private volatile BluetoothGattCharacteristic notifyChar;

    private StandInPrinter(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Advertises under name/address and accepts the app's GATT connection. */
    public static StandInPrinter ble(String name, String address) {
        StandInPrinter printer = new StandInPrinter(name, address);
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        shadowAdapter.setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice bt = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(bt);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        shadowDevice.setGattConnectionInterceptor(printer::accept);
        // classic discovery: while the adapter is discovering, the printer answers the inquiry once (ACTION_FOUND)
        Thread inquiry = new Thread(() -> {
            while (true) {
                while (!adapter.isDiscovering()) {
                    pause(50);
                }
                Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                found.putExtra(BluetoothDevice.EXTRA_DEVICE, bt);
                found.putExtra(BluetoothDevice.EXTRA_NAME, name);
                context.sendBroadcast(found);
                while (adapter.isDiscovering()) {
                    pause(50);
                }
            }
        }, "standin-printer-inquiry");
        inquiry.setDaemon(true);
        inquiry.start();
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + n.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (n.length + 1);
        record[4] = 0x09;
        System.arraycopy(n, 0, record, 5, n.length);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(bt, ScanRecord.parseFromBytes(record), -48, System.nanoTime()));
        return printer;
    }

    /** Text commands (and BITMAP headers) in the order they arrived. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** The labels printed: each one's commands up to and including its PRINT. */
    public List<List<String>> labels() {
        synchronized (labels) {
            return new ArrayList<>(labels);
        }
    }

    /** DD frames refused for a wrong checksum. */
    public int rejected() {
        return rejected;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    // ---------------------------------------------------------------- GATT side

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        appCallback = shadowGatt.getGattCallback();
        notifyChar = notify;
        gatt = newGatt;
        shadowGatt.setGattCallback(new Link(appCallback));
        radio.submit(() -> {
            pause(20);
            newGatt.connect();
        });
    }

    /** Sits between the shadow and the app's callback: sees what the app writes, forwards the rest. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                gatt = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (WRITE.equals(c.getUuid())) {
                byte[] value = c.getValue().clone();
                radio.submit(() -> receive(value));
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }

    // ---------------------------------------------------------------- the printer itself

    /** Bytes from the app in whatever pieces the link cut them; commands and frames are taken whole. */
    private void receive(byte[] chunk) {
        inbox.write(chunk, 0, chunk.length);
        byte[] buf = inbox.toByteArray();
        int start = 0;
        while (start < buf.length) {
            int used = (buf[start] & 0xFF) == 0xDD ? frame(buf, start) : command(buf, start);
            if (used <= 0) {
                break;
            }
            start += used;
        }
        inbox.reset();
        inbox.write(buf, start, buf.length - start);
    }

    /** One DD frame at start: the bytes it takes, 0 while incomplete. */
    private int frame(byte[] buf, int start) {
        if (buf.length - start < 8) {
            return 0;
        }
        int len = ((buf[start + 4] & 0xFF) << 8) | (buf[start + 5] & 0xFF);
        int end = start + 7 + len;
        if (end >= buf.length) {
            return 0;
        }
        int sum = 0;
        for (int i = start + 1; i < start + 6 + len; i++) {
            sum += buf[i] & 0xFF;
        }
        if ((buf[end] & 0xFF) != 0xDD || (sum & 0xFF) != (buf[end - 1] & 0xFF)) {
            rejected++;
            return end + 1 - start;
        }
        commands.add(String.format("FRAME %02X %02X", buf[start + 2] & 0xFF, buf[start + 3] & 0xFF));
        reportStatus();
        return end + 1 - start;
    }

    /** One text command at start: the bytes it takes, 0 while incomplete. */
    private int command(byte[] buf, int start) {
        if (startsWith(buf, start, "BITMAP ")) {
            // the header's fields end with a comma; mode 1 carries raw rows, modes 3/4 name their byte count
            int commas = 0;
            int i = start;
            int[] field = new int[6];
            int f = 0;
            StringBuilder digits = new StringBuilder();
            for (i = start + 7; i < buf.length; i++) {
                if (buf[i] == ',') {
                    field[f++] = Integer.parseInt(digits.toString().trim());
                    digits.setLength(0);
                    commas++;
                    if (commas == 5 && field[4] == 1 || commas == 6) {
                        break;
                    }
                } else {
                    digits.append((char) buf[i]);
                }
            }
            if (i >= buf.length) {
                return 0;
            }
            int data = field[4] == 1 ? field[2] * field[3] : field[5];
            int end = i + 1 + data;
            if (end > buf.length) {
                return 0;
            }
            String header = new String(buf, start, i + 1 - start, GB2312);
            commands.add(header);
            page.add(header);
            return end - start;
        }
        for (int i = start; i + 1 < buf.length; i++) {
            if (buf[i] == '\r' && buf[i + 1] == '\n') {
                String line = new String(buf, start, i - start, GB2312);
                commands.add(line);
                page.add(line);
                if (line.startsWith("PRINT ")) {
                    labels.add(new ArrayList<>(page));
                    page.clear();
                    reportStatus();
                } else if (line.equals("CLS")) {
                    page.clear();
                    page.add(line);
                }
                return i + 2 - start;
            }
        }
        return 0;
    }

    private static boolean startsWith(byte[] buf, int start, String text) {
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        return buf.length - start >= t.length && Arrays.equals(Arrays.copyOfRange(buf, start, start + t.length), t);
    }

    /** The status frame DD seq 01 81 00 01 status sum DD, as a notification. */
    private void reportStatus() {
        byte[] f = {(byte) 0xDD, (byte) (++sequence & 0x7F), 0x01, (byte) 0x81, 0x00, 0x01, (byte) status, 0, (byte) 0xDD};
        int sum = 0;
        for (int i = 1; i <= 6; i++) {
            sum += f[i] & 0xFF;
        }
        f[7] = (byte) sum;
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = appCallback;
        if (g != null && cb != null) {
            notifyChar.setValue(f);
            cb.onCharacteristicChanged(g, notifyChar);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
