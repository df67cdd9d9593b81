package com.draralor.stub.device;

/*
 * Stand-in for the blood-pressure wristband (the "AA55" / ZF1 family) that the app talks to. The real
 * device can't be had; this one sits where Android's Bluetooth API meets the radio (Robolectric's
 * Bluetooth shadows), or at the far end of a serial descriptor, and answers in the app's own frames.
 *
 * API (all a test or the start command needs):
 *   StandInDevice d = StandInDevice.ble("vitaarm A1", "C0:4D:00:00:00:01");
 *       turns the Bluetooth adapter on and advertises: an LE scan reports the device (name, address,
 *       RSSI, advertisement record); connectGatt reaches it, it accepts the link, offers the Nordic
 *       UART service (6e400001/2/3 + CCCD 2902), reads what the app writes to 6e400002 and answers
 *       with notifications on 6e400003.
 *   FileDescriptor fd = d.serial();   a bidirectional descriptor (Unix socket) for
 *       CSSerialPortConnectConfig.mFd; the device reads and answers at the other end.
 *   d.push(type, payload)             a message the device starts itself (find phone 0xDA, music 0xE5 ...).
 *   d.received()                      command types the device has received, in order.
 *   d.lastPayload(type)               the last payload received for a command type (settings kept).
 *   d.drop()                          the link drops (status 8); the app may connect again.
 *   d.silent = true                   the device stays connected but answers nothing (timeouts).
 *   d.battery, d.workState, d.sn, ...  its small profile; change before a test as needed.
 *   StandInDevice.frame(type, payload)  one AA55 frame: AA 55 LEN_hi LEN_lo TYPE payload SUM,
 *       SUM = (LEN_hi + LEN_lo + TYPE + payload) & 0xFF, as CSBaseCmd.checkSum.
 *
 * Answers (command type -> reply frame, computed from the profile and what was sent):
 *   3 version -> 0x85 three versions a.b.c.d;  2 work state -> 0x86 work state, battery, records, SN;
 *   83 license -> 0xD0 state, license text;
 *   114 low power -> 0xE2;  10 activate -> 0x87 [1] (agreed; [0] when consent is false);  16 start measure -> 0x84 ack, 0xB0 real-time cuff pressure, 0x93 result;
 *   firmware (IAP): 118 file state -> 0xE1 [0,0]; 117 file info (type, size, MD5, part, name) -> 0xE1 [0,0];
 *       113 block (index + up to 243 bytes) -> 0xE1 [0,0,next index], after the last one [0,3] when the MD5 matches
 *       ([0,4] when not); 118 state 1 (all files sent) installs: a file starting "FW a.b.c.d" becomes version 1;
 *       225 (the app waits for the end) -> no answer of its own.
 *   16 with type 4 or 0x20 (cuff) -> also five 0x91 calibration samples (one pulse beat each) before 0x93;
 *   16 with a PCO measure type (0x21-0x23, 0x40-0x43, 0x90) -> 0x84 ack, then every 250 ms until stop (17) or 60
 *   ticks: 0xA8 pulse wave (10 samples of a wave at the profile's pulse rate), and every second tick 0xB0 real-time
 *   systolic/diastolic (settling from +3 onto the profile), 0xA7 pulse rate, 0xA9 SpO2;  19 heartbeat while
 *   streaming -> 0x92 one second later;  17 stop -> streaming ends, 0x84 ack;
 *   29 calibration id -> 0x90 [0 held / 1 wanted];  24 calibration coefficients -> kept with that id, 0x84 ack;
 *   0x0E set time -> 0x84 ack (time kept);  any other -> 0x84 [type, 0] and its payload kept as a setting;
 *   a frame with a wrong checksum -> 0x84 [type, 1].
 *   reads of a kept setting answer from what was stored (READS below: read type -> set type, reply type):
 *   90 alarms -> 0xD5, 92 medicines -> 0xD6, 93 step goal -> 0xD7, 95 sit-long -> 0xD9, 72 air mouse -> 0xDB,
 *   74 sleep -> 0xDC, 100 notify switches -> 0xEC (the pairs asked for, 0 = off when never set).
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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInDevice {

    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // the small fixed profile
    public final String name;
    public final String address;
    public int rssi = -52;
    public int[][] versions = {{1, 2, 3, 4}, {2, 0, 1, 0}, {1, 0, 0, 7}};
    public String sn = "20240001";
    public int battery = 86;
    public int workState = 0;      // 0 standby, 4 not activated, others busy (ZFWorkStateResponse)
    public int records = 3;        // stored measurements the device reports in its work state
    public String license = "LIC20240001AB";
    public int workMode = 0;       // low-power mode set by command 114
    public int steps = 4321;
    public int systolic = 118, diastolic = 76, pulse = 72;
    public int spo2 = 98;
    private volatile boolean streaming;
    /** A measurement is running (streamed, or cuff until stop): heartbeats are answered with 0x92. */
    private volatile boolean measuring;
    /** The id of the calibration the band holds (sent with command 29, kept when its coefficients (24) arrive). */
    public volatile String calibrationTag;
    private volatile String offeredTag;
    private final java.util.concurrent.ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-device-clock");
        t.setDaemon(true);
        return t;
    });
    public volatile boolean silent;
    public volatile byte[] deviceTime;
    public volatile boolean consent = true;   // the wearer's answer to an activation request (command 10)
    public final List<String> installed = Collections.synchronizedList(new ArrayList<String>());   // firmware files taken
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();   // the file being received (IAP)
    private long imageLength;
    private byte[] imageMd5;

    private final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
    private final Map<Integer, byte[]> settings = Collections.synchronizedMap(new HashMap<Integer, byte[]>());
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();

    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback appCallback;
    private volatile BluetoothGattCharacteristic notifyChar;
    private volatile OutputStream serialOut;
    private volatile SocketChannel serialApp;

    private StandInDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Advertises under name/address on the app's Bluetooth adapter and accepts its GATT connection. */
    public static StandInDevice ble(String name, String address) {
        StandInDevice device = new StandInDevice(name, address);
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        shadowAdapter.setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice bt = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(bt);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(device::accept);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(bt, ScanRecord.parseFromBytes(device.advertisement()), device.rssi,
                System.nanoTime()));
        return device;
    }

    /** Flags + complete local name, as the device advertises. */
    byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 2 + n.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (n.length + 1);
        record[4] = 0x09;
        System.arraycopy(n, 0, record, 5, n.length);
        return record;
    }

    /** One AA55 frame with a 2-byte length. */
    public static byte[] frame(int type, byte... payload) {
        byte[] f = new byte[6 + payload.length];
        f[0] = (byte) 0xAA;
        f[1] = 0x55;
        f[2] = (byte) (payload.length >> 8);
        f[3] = (byte) payload.length;
        f[4] = (byte) type;
        System.arraycopy(payload, 0, f, 5, payload.length);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    public List<Integer> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public byte[] lastPayload(int type) {
        return settings.get(type);
    }

    /** Sends a message the device starts itself. */
    public void push(int type, byte... payload) {
        send(frame(type, payload));
    }

    public boolean isConnected() {
        return gatt != null || serialOut != null;
    }

    /** The link drops (device out of range): the app hears a disconnect with status 8; the device still advertises. */
    public void drop() {
        streaming = false;   // a running measurement ends with the link
        measuring = false;
        BluetoothGatt g = gatt;
        BluetoothGattCallback app = appCallback;
        if (g != null && app != null) {
            gatt = null;
            app.onConnectionStateChange(g, 8, BluetoothGatt.STATE_DISCONNECTED);
        }
    }

    // ---------------------------------------------------------------- GATT side

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.allowCharacteristicNotification(write);
        appCallback = shadowGatt.getGattCallback();
        notifyChar = notify;
        gatt = newGatt;
        shadowGatt.setGattCallback(new Link(appCallback));
        // the device accepts the link a moment later, as a radio would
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
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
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

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            app.onReadRemoteRssi(g, value, status);
        }
    }

    // ---------------------------------------------------------------- serial side

    /**
     * A bidirectional descriptor for the app's serial transport (CSSerialPortConnectConfig.mFd). The
     * device serves the other end of a Unix socket pair on its own thread.
     */
    public FileDescriptor serial() throws IOException {
        Path path = Files.createTempFile("standin-device", ".sock");
        Files.delete(path);
        UnixDomainSocketAddress socketAddress = UnixDomainSocketAddress.of(path);
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(socketAddress);
        SocketChannel appEnd = SocketChannel.open(socketAddress);
        SocketChannel deviceEnd = server.accept();
        server.close();
        Files.deleteIfExists(path);
        serialApp = appEnd;   // keeps the app's end (and so its descriptor) from being collected and closed
        // straight channel reads and writes: the Channels streams share one lock, so a blocked read
        // would hold up every answer
        serialOut = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) {
                    deviceEnd.write(buffer);
                }
            }
        };
        Thread reader = new Thread(() -> {
            ByteBuffer buf = ByteBuffer.allocate(1024);
            try {
                int n;
                while ((n = deviceEnd.read(buf)) > 0) {
                    byte[] chunk = java.util.Arrays.copyOf(buf.array(), n);
                    buf.clear();
                    radio.submit(() -> receive(chunk));
                }
            } catch (IOException ignored) {
            }
            serialOut = null;
        }, "standin-device-serial");
        reader.setDaemon(true);
        reader.start();
        return descriptorOf(appEnd);
    }

    /** The FileDescriptor inside a socket channel (sun.nio.ch keeps it private; read it with Unsafe). */
    private static FileDescriptor descriptorOf(SocketChannel channel) throws IOException {
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            Class<?> cls = channel.getClass();
            while (cls != null) {
                for (Field f : cls.getDeclaredFields()) {
                    if (f.getType() == FileDescriptor.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        return (FileDescriptor) unsafe.getObject(channel, unsafe.objectFieldOffset(f));
                    }
                }
                cls = cls.getSuperclass();
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        throw new IOException("no descriptor in " + channel.getClass());
    }

    // ---------------------------------------------------------------- the device itself

    private void send(byte[] frame) {
        radio.submit(() -> deliver(frame));
    }

    /** Runs on the radio thread: one notification (or serial write) per frame. */
    private void deliver(byte[] frame) {
        pause(5);
        OutputStream out = serialOut;
        if (out != null) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException ignored) {
            }
        }
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = appCallback;
        if (g != null && cb != null) {
            notifyChar.setValue(frame);
            cb.onCharacteristicChanged(g, notifyChar);
        }
    }

    /** Bytes from the app, in whatever chunks the transport cut them; frames are reassembled here. */
    private void receive(byte[] chunk) {
        inbox.write(chunk, 0, chunk.length);
        byte[] buf = inbox.toByteArray();
        int start = 0;
        while (true) {
            while (start + 1 < buf.length && !((buf[start] & 0xFF) == 0xAA && (buf[start + 1] & 0xFF) == 0x55)) {
                start++;
            }
            if (buf.length - start < 6) {
                break;
            }
            int len = ((buf[start + 2] & 0xFF) << 8) | (buf[start + 3] & 0xFF);
            if (buf.length - start < 6 + len) {
                break;
            }
            int type = buf[start + 4] & 0xFF;
            byte[] payload = java.util.Arrays.copyOfRange(buf, start + 5, start + 5 + len);
            int sum = 0;
            for (int i = start + 2; i < start + 5 + len; i++) {
                sum += buf[i] & 0xFF;
            }
            boolean ok = (sum & 0xFF) == (buf[start + 5 + len] & 0xFF);
            start += 6 + len;
            received.add(type);
            if (!silent) {
                answer(type, payload, ok);
            }
        }
        inbox.reset();
        inbox.write(buf, Math.min(start, buf.length), buf.length - Math.min(start, buf.length));
    }

    private void answer(int type, byte[] payload, boolean checksumOk) {
        if (!checksumOk) {
            push(0x84, (byte) type, (byte) 1);
            return;
        }
        if (answerRead(type, payload)) {
            return;
        }
        switch (type) {
            case 3: {
                byte[] p = new byte[9];
                for (int i = 0; i < 3; i++) {
                    p[i * 3] = (byte) versions[i][0];
                    p[i * 3 + 1] = (byte) versions[i][1];
                    p[i * 3 + 2] = (byte) ((versions[i][2] << 4) | (versions[i][3] & 0x0F));
                }
                push(0x85, p);
                break;
            }
            case 2: {
                // as PacketParser reads 0x86: work state (low nibble), battery %, stored records (16 bit), SN text
                byte[] p = new byte[4 + 20];
                p[0] = (byte) (workState & 0x0F);
                p[1] = (byte) battery;
                p[2] = (byte) (records >> 8);
                p[3] = (byte) records;
                byte[] s = sn.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(s, 0, p, 4, Math.min(20, s.length));
                push(0x86, p);
                break;
            }
            case 83: {
                // license: state, 14 bytes text, 8 bytes key (PacketParser 0xD0)
                byte[] p = new byte[1 + 14 + 8];
                p[0] = 1;
                byte[] l = license.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(l, 0, p, 1, Math.min(14, l.length));
                push(0xD0, p);
                break;
            }
            case 114:
                workMode = payload.length > 0 ? payload[0] : 0;
                push(0xE2);
                break;
            case 16: {
                push(0x84, (byte) 16, (byte) 0);
                int measureType = payload.length > 0 ? payload[0] & 0xFF : 0;
                if ((measureType > 0x20 && measureType <= 0x23) || (measureType & 0xFC) == 0x40 || measureType == 0x90) {
                    stream();
                    break;
                }
                measuring = true;
                for (int cuff = 40; cuff <= systolic + 20; cuff += 60) {
                    push(0xB0, (byte) (cuff >> 8), (byte) cuff, (byte) 0, (byte) 0);
                }
                for (int k = 0; k < 5; k++) {
                    push(0x91, pulseFeatures(k));
                }
                push(0x93, (byte) systolic, (byte) (diastolic >> 8), (byte) diastolic, (byte) (pulse >> 8), (byte) pulse,
                        (byte) 0, (byte) 0);
                break;
            }
            case 10:
                // activation request: the wearer agrees on the device
                settings.put(type, payload);
                push(0x87, (byte) (consent ? 1 : 0));
                break;
            case 118:
                if (payload.length > 0 && payload[0] == 1) {
                    install();
                }
                push(0xE1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                break;
            case 117: {
                image.reset();
                imageLength = ((payload[1] & 0xFFL) << 24) | ((payload[2] & 0xFF) << 16) | ((payload[3] & 0xFF) << 8) | (payload[4] & 0xFF);
                imageMd5 = java.util.Arrays.copyOfRange(payload, 5, 21);
                push(0xE1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                break;
            }
            case 225:
                break;
            case 113: {
                int index = ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
                image.write(payload, 2, (int) Math.min(payload.length - 2, imageLength - image.size()));
                if (image.size() < imageLength) {
                    push(0xE1, (byte) 0, (byte) 0, (byte) ((index + 1) >> 8), (byte) (index + 1));
                } else {
                    boolean whole = java.util.Arrays.equals(md5(image.toByteArray()), imageMd5);
                    push(0xE1, (byte) 0, (byte) (whole ? 3 : 4), (byte) (index >> 8), (byte) index);
                }
                break;
            }
            case 19:
                if (streaming || measuring) {
                    clock.schedule(() -> push(0x92, (byte) 0), 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
                } else {
                    push(0x84, (byte) type, (byte) 0);
                }
                break;
            case 29:
                // calibration id: 0x90 state 0 when the band already holds it, 1 when it wants the coefficients
                offeredTag = new String(payload, StandardCharsets.US_ASCII).replace("\u0000", "").trim();
                push(0x90, (byte) (offeredTag.equals(calibrationTag) ? 0 : 1));
                break;
            case 24:
                calibrationTag = offeredTag;
                settings.put(type, payload);
                push(0x84, (byte) type, (byte) 0);
                break;
            case 17:
                streaming = false;
                measuring = false;
                settings.put(type, payload);
                push(0x84, (byte) type, (byte) 0);
                break;
            case 0x0E:
                deviceTime = payload;
                push(0x84, (byte) type, (byte) 0);
                break;
            default:
                settings.put(type, payload);
                push(0x84, (byte) type, (byte) 0);
                break;
        }
    }

    /** read command type -> {the set command whose payload it reads back, the reply type, default payload...}. */
    private static final int[][] READS = {
            {90, 85, 0xD5}, {92, 88, 0xD6}, {93, 0x59, 0xD7, 0, 0, 0x1F, 0x40}, {95, 0x56, 0xD9},
            {72, 73, 0xDB, 0}, {74, 0x4b, 0xDC, 0}};

    /** Answers a read of a setting from what the device stored; false when type is no read. */
    private boolean answerRead(int type, byte[] payload) {
        if (type == 100) {
            byte[] stored = settings.get(98);
            byte[] reply = new byte[payload.length * 2];
            for (int i = 0; i < payload.length; i++) {
                reply[i * 2] = payload[i];
                for (int j = 0; stored != null && j + 1 < stored.length; j += 2) {
                    if (stored[j] == payload[i]) {
                        reply[i * 2 + 1] = stored[j + 1];
                    }
                }
            }
            push(0xEC, reply);
            return true;
        }
        for (int[] read : READS) {
            if (read[0] == type) {
                byte[] stored = settings.get(read[1]);
                if (stored == null) {
                    stored = new byte[read.length - 3];
                    for (int i = 3; i < read.length; i++) {
                        stored[i - 3] = (byte) read[i];
                    }
                }
                push(read[2], stored);
                return true;
            }
        }
        return false;
    }

    /** All files sent: the device takes the last one; "FW a.b.c.d" at its start is the new version 1. */
    private void install() {
        String text = new String(image.toByteArray(), StandardCharsets.US_ASCII);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^FW (\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)").matcher(text);
        if (m.find()) {
            for (int i = 0; i < 4; i++) {
                versions[0][i] = Integer.parseInt(m.group(i + 1));
            }
            installed.add(m.group().substring(3));
        }
    }

    private static byte[] md5(byte[] data) {
        try {
            return java.security.MessageDigest.getInstance("MD5").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One calibration sample (0x91): 64 points of one pulse beat as the band's sensor records it while the cuff
     * measures, its height following the pulse pressure and its floor the diastolic, varying a little per beat k.
     */
    byte[] pulseFeatures(int k) {
        byte[] beat = new byte[64];
        for (int i = 0; i < beat.length; i++) {
            double x = i / 64.0;
            double shape = Math.exp(-Math.pow((x - 0.2) / 0.08, 2)) + 0.4 * Math.exp(-Math.pow((x - 0.55) / 0.1, 2));
            beat[i] = (byte) Math.min(255, diastolic / 2 + (systolic - diastolic + k) * shape);
        }
        return beat;
    }

    /** The PCO measure: real-time values computed on the band from its profile, until stopped. */
    private void stream() {
        streaming = true;
        final int[] tick = {0};
        clock.schedule(new Runnable() {
            @Override
            public void run() {
                if (!streaming || tick[0] >= 60) {
                    streaming = false;
                    return;
                }
                int t = tick[0]++;
                byte[] wave = new byte[10];
                for (int i = 0; i < wave.length; i++) {
                    double phase = 2 * Math.PI * pulse / 60.0 * (t * 0.25 + i * 0.025);
                    wave[i] = (byte) (128 + 100 * Math.sin(phase));
                }
                push(0xA8, wave);
                if (t % 2 == 1) {
                    int settle = Math.max(0, 3 - t / 2);
                    int sys = systolic + settle, dia = diastolic + settle;
                    push(0xB0, (byte) (sys >> 8), (byte) sys, (byte) (dia >> 8), (byte) dia);
                    push(0xA7, (byte) (pulse >> 8), (byte) pulse);
                    push(0xA9, (byte) 0, (byte) spo2);
                }
                clock.schedule(this, 250, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        }, 250, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
