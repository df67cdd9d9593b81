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
 *   StandInDevice.classic(name, address)  as ble(), dual-mode, and it serves the RFCOMM socket Robolectric gives
 *       createRfcommSocketToServiceRecord (classic Bluetooth, BluetoothConnector).
 *   FileDescriptor fd = d.serial();   a bidirectional descriptor (Unix socket) for
 *       CSSerialPortConnectConfig.mFd; the device reads and answers at the other end.
 *   Path p = d.serialPath();           a Unix socket path in place of a UART node: whoever opens it (the csio
 *       stand-in connects to a socket path) talks to the device as through serial().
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
 *   1 self-check -> 0x83 selfCheckFaults;  83 license -> 0xD0 state, license text;  81 write license (14 bytes) -> kept, 0x84 ack;  82 reset license -> 0x84 ack;
 *   114 low power -> 0xE2;  10 activate -> 0x87 [1] (agreed; [0] when consent is false);  16 start measure -> 0x84 ack, three 0xB0 real-time systolic/diastolic (profile +1, -1, 0), 0x93 result;
 *   firmware (IAP): 118 file state -> 0xE1 [0,0]; 117 file info (type, size, MD5, part, name) -> 0xE1 [0,0];
 *       113 block (index + up to 243 bytes) -> 0xE1 [0,0,next index], after the last one [0,3] when the MD5 matches
 *       ([0,4] when not); 118 state 1 (all files sent) installs: a file starting "FW a.b.c.d" becomes version 1;
 *       225 (the app waits for the end) -> no answer of its own.
 *   an install restarts the band: the link drops 2 s later (the app connects again and reads the new version).
 *   the ring's transfer (control4): 117 with the file's CRC16-XMODEM in place of the MD5 (then zeros); 113 blocks of
 *       index + 240 bytes (0xFF past the file's end) + their CRC16 -> 0xE1 [0,0 next / 1 bad CRC / 2 wrong index,
 *       index], the last one [0,4] when the whole file's CRC16 matches ([0,1] when not); 118 state 2 (file end)
 *       installs it only when it arrived whole.
 *   16 with type 4 or 0x20 (cuff) -> also five 0x91 calibration samples (one pulse beat each) before 0x93
 *       (floatBeats: each beat as 16 floats, the form the multi-calibrate measure 13008 reads);
 *   16 with a PCO measure type (0x21-0x23, 0x40-0x43 (0x42 ECG factory test: also 0xA2 heart rate), 0x90, factory tests 0x50/0x51, pulse wave/HRV 15, ECG 0x0A (with 0xA2 and 0xA0 ECG wave, as 0x42)) -> 0x84 ack, then every 250 ms until stop (17) or 60
 *   ticks (for the server-algorithm measure 0x61 only 0xAD, a quarter second of the raw optical wave): 0xA8 pulse wave (10 samples of a wave at the profile's pulse rate), and every second tick 0xB0 real-time
 *   systolic/diastolic (settling from +3 onto the profile), 0xA7 pulse rate, 0xA9 SpO2, every fourth tick 0x91 a
 *   beat sample (the PCO the app caches on stop), and for the drink measure (0x40) 0x9A the profile's drinkIndex at tick 8;  19 heartbeat while
 *   in the ECG measurements (0x21 PPG+ECG, 0x42, 0x0A) also 0xA2 heart rate, 0xA0 ECG wave, every second tick 0xA1 lead state (ecgLeadsOff)
 *   and 0xA3 rhythm (ecgRhythm); in the all-in-one (0x42) every second 0x9D respiration, 0xBD body temperature and ambient, every
 *   fourth second 0x98 HRV scores (hrv); in every stream every second tick 0xAB its SpO2 sensor state (sensorOff);
 *   streaming -> 0x92 one second later;  17 stop -> streaming ends, 0x84 ack;
 *   29 calibration id -> 0x90 [0 held / 1 wanted];  24 calibration coefficients -> kept with that id, 0x84 ack (the
 *       coefficients k, m of the server's calibration then map its later pressures, see pressure());
 *   16 with type 0x70 (body temperature) -> 0x84 ack, 0xBD the profile's temperature (0.01 °C) 0.8 s later
 *       (with a sensor fault set, 0x84 [16, fault] in place of the reading);
 *   41 temperature calibration point (0.1 °C) -> kept, 0x84 ack;  42 -> 0x89 [1 when 370 and 420 are both taken, else 0];
 *   16 with type 0x72 (blackbody reading) -> 0xBD blackbody (0.1 °C) as the sensor reads it: + sensorError until a
 *       calibration point is taken (the point corrects the sensor's offset);
 *   0x0E set (production) time -> 0x84 ack (time kept);  15 -> 0x8A the time kept (year 2 bytes, month .. second);
 *   11 activation state -> 0x88 state (1 when an SN/license is held), 0 0, the license as SN (14 bytes), activationUuid(), 0;
 *   any other -> 0x84 [type, 0] and its payload kept as a setting;
 *   a frame with a wrong checksum -> 0x84 [type, 1].
 * UTE-style frames (3E TYPE CMD ...; one frame a write; profile UTE_PROFILE, which also offers the 61FF update service;
 * received() lists TYPE<<8|CMD, e.g. 0x501):
 *   activation 3E 05: 01 UUID -> 3E 05 01 08 activationUuid();  02 LEN code -> 3E 05 02 [1] when the code is the one
 *   for that UUID (activated), else [0];  AA state -> 3E 05 AA [1 activated / 0];
 *   version 3E 06 AA -> 3E 06 AA mcu, data source (4), uteVersion a.b.c;
 *   update 3E 08: 01 start -> 3E 08 01;  02 size (4) -> 3E 08 02 [0,0,0,0,0];  03 index (2) CRC16-XMODEM (2) block ->
 *   3E 08 03 index [0 more / 4 complete / 1 bad CRC or index]; a complete image installs: its first 3 bytes are
 *   the new uteVersion, and "ute:SIZE" is added to installed.
 *   reads of a kept setting answer from what was stored (READS below: read type -> set type, reply type):
 *   90 alarms -> 0xD5, 92 medicines -> 0xD6, 93 step goal -> 0xD7, 95 sit-long -> 0xD9, 72 air mouse -> 0xDB,
 *   74 sleep -> 0xDC, 21 timed HR/step measuring (set 20: on/off, type, interval) -> 0xD8, 21 with a measure type byte -> 0xD8 of that type's last set 20, 94 its setting (dynamic heart rate) -> 0xD8, 100 notify switches -> 0xEC (the pairs asked for, each type as last set by 98, 0 = off when never set).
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
    /** The GATT profile of the ring/H1 family (459, 466, 474, 476, 481, 485, 488): service, write, notify. */
    public static final UUID[] E0FF_PROFILE = {UUID.fromString("0000e0ff-3c17-d293-8e48-14fe2e4da212"),
            UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")};

    // the small fixed profile
    public final String name;
    public final String address;
    public int rssi = -52;
    public UUID[] profile = {SERVICE, WRITE, NOTIFY};   // the GATT service, write and notify characteristics offered
    public volatile int restarts;              // system resets taken (command 8) and installs: the band reboots and the link drops
    public volatile boolean poweredOff;        // shipping mode (command 101): the band is off and takes no link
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
    public int drinkIndex = 18;    // what the band reports (0x9A) during a drink measure (0x40)
    public int temperature = 3652; // body temperature in 0.01 °C, reported (0xBD) after a temperature start (0x70)
    public int ecgRhythm = 1;      // the rhythm code its ECG reports (0xA3: 1 normal, 2 tachycardia ... 6)
    public int ecgLeadsOff;        // ECG leads off (0xA1 bits: LL 1, LA 2, RA 4, V 8), 0 all on
    public int respiration = 16;   // breaths a minute (0x9D) in the all-in-one measurement (0x42)
    public int ambient = 2480;     // ambient temperature in 0.01 °C, beside the body's in the all-in-one 0xBD
    public int[] hrv = {42, 35, 68, 30};   // HRV scores (0x98): tiredness, mental stress, pressure resistance, stress index
    public volatile boolean sensorOff;   // its optical sensor is off the skin (0xAB finger-off, every second tick of a stream)
    public int blackbody = 370, sensorError = -14;   // 0.1 °C: the blackbody under the sensor, its error until calibrated
    public final java.util.Set<Integer> temperaturePoints = Collections.synchronizedSet(new java.util.HashSet<Integer>());
    public int selfCheckFaults = 0; // self-check (command 1) -> 0x83 fault bits: cpu 1, g-sensor 2, temp1-3 4/8/0x10, aw3201 0x20, cs1262 0x40
    private volatile int streamType;
    private volatile int streamRun;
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
    public volatile boolean floatBeats;   // multi-calibrate firmware: its beat samples (0x91) are floats, not bytes
    public volatile int fault;   // a sensor fault (0 none): the body temperature measure reports it in place of its reading
    public volatile byte[] deviceTime;
    public volatile boolean consent = true;   // the wearer's answer to an activation request (command 10)
    public volatile boolean activated;        // UTE-style activation (3E 05 02) took a valid code
    public int[] uteVersion = {1, 0, 7};       // UTE-style firmware version (3E 06 AA)
    private final ByteArrayOutputStream uteImage = new ByteArrayOutputStream();
    private long uteSize;
    public static final UUID[] UTE_PROFILE = {UUID.fromString("000056ff-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("000034f1-0000-1000-8000-00805f9b34fb"), UUID.fromString("000034f2-0000-1000-8000-00805f9b34fb")};
    static final UUID[] UTE_UPDATE = {UUID.fromString("000061ff-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00006101-0000-1000-8000-00805f9b34fb"), UUID.fromString("00006102-0000-1000-8000-00805f9b34fb")};
    public final List<String> installed = Collections.synchronizedList(new ArrayList<String>());   // firmware files taken
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();   // the file being received (IAP)
    // records kept on the band until the app has synced them: {reply type 0xCA (BP) or 0xCE (steps), time ms, sys or
    // steps, dia}; command 65 counts them, 67 starts the sync, 71 (the app's ack of one index) drops it and asks the next
    public final List<long[]> stored = Collections.synchronizedList(new ArrayList<long[]>());
    private int storedIndex;
    private long imageLength;
    private byte[] imageMd5;
    private boolean crcTransfer;   // the ring's transfer: 117 named the file's CRC16, the blocks carry their own
    private int imageCrc;
    private boolean imageWhole;

    private final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
    private final Map<Integer, byte[]> settings = Collections.synchronizedMap(new HashMap<Integer, byte[]>());
    /** timed measuring (set 20) kept per measure type, for reads (21) that name the type */
    private final Map<Integer, byte[]> typedTimed = Collections.synchronizedMap(new HashMap<Integer, byte[]>());
    /** notify switches (set 98: type, on/off pairs) kept per type, for reads (100) */
    private final Map<Byte, Byte> notifySwitches = Collections.synchronizedMap(new HashMap<Byte, Byte>());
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

    /**
     * Classic Bluetooth (RFCOMM): advertises as ble() does, as a dual-mode device, and serves the socket Robolectric
     * hands out for createRfcommSocketToServiceRecord (one socket for all devices): what the app writes to it reaches
     * the device, the answers are fed to the socket's input stream.
     */
    public static StandInDevice classic(String name, String address) throws IOException {
        StandInDevice device = ble(name, address);
        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(bt)).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        org.robolectric.shadows.ShadowBluetoothSocket socket = Shadow.extract(
                bt.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")));
        java.io.PipedInputStream fromApp = socket.getOutputStreamSink();
        device.serialOut = socket.getInputStreamFeeder();
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (true) {
                try {
                    int n = fromApp.read(buf);
                    if (n < 0) {
                        break;   // the app closed the socket
                    }
                    byte[] chunk = java.util.Arrays.copyOf(buf, n);
                    device.radio.submit(() -> device.receive(chunk));
                } catch (IOException writerGone) {
                    if ("Pipe closed".equals(writerGone.getMessage())) {
                        break;
                    }
                    pause(10);   // the app's writing thread ended; a later write comes from another one
                }
            }
            device.serialOut = null;
        }, "standin-device-rfcomm");
        reader.setDaemon(true);
        reader.start();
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
        if (poweredOff) {
            return;
        }
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(profile[0], BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(profile[1],
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(profile[2],
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        if (profile == UTE_PROFILE) {   // the UTE-style update service (3E 08 frames)
            BluetoothGattService update = new BluetoothGattService(UTE_UPDATE[0], BluetoothGattService.SERVICE_TYPE_PRIMARY);
            update.addCharacteristic(new BluetoothGattCharacteristic(UTE_UPDATE[1],
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            BluetoothGattCharacteristic updateNotify = new BluetoothGattCharacteristic(UTE_UPDATE[2],
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            update.addCharacteristic(updateNotify);
            shadowGatt.addDiscoverableService(update);
            shadowGatt.allowCharacteristicNotification(updateNotify);
        }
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
            if (profile[1].equals(c.getUuid()) || (profile == UTE_PROFILE && UTE_UPDATE[1].equals(c.getUuid()))) {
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
        serve(deviceEnd);
        return descriptorOf(appEnd);
    }

    /**
     * A path in place of a UART device node (e.g. /dev/ttyMT1): the device listens there (Unix socket) and
     * serves the first one that opens it, as serial() does.
     */
    public Path serialPath() throws IOException {
        Path path = Files.createTempFile("standin-uart", ".sock");
        Files.delete(path);
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        Thread listener = new Thread(() -> {
            try {
                serve(server.accept());
                server.close();
            } catch (IOException ignored) {
            }
        }, "standin-device-uart");
        listener.setDaemon(true);
        listener.start();
        return path;
    }

    /** Serves the device's end of a serial link on its own thread. */
    private void serve(SocketChannel deviceEnd) {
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
        if (profile == UTE_PROFILE && buf.length >= 3 && (buf[0] & 0xFF) == 0x3E) {   // UTE-style frame: 3E TYPE CMD ..., one a write
            inbox.reset();
            received.add(((buf[1] & 0xFF) << 8) | (buf[2] & 0xFF));
            if (!silent) {
                answerUte(buf[1] & 0xFF, buf[2] & 0xFF, buf);
            }
            return;
        }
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

    /** The UUID the device reports for activation: its address and name length, 8 bytes in hex. */
    public String activationUuid() {
        return address.replace(":", "").toLowerCase() + "a5" + String.format("%02x", name.length() & 0xFF);
    }

    private void answerUte(int type, int cmd, byte[] frame) {
        if (type == 0x06 && cmd == 0xAA) {
            send(new byte[]{0x3E, 0x06, (byte) 0xAA, 1, 0, 0, 0x27, 0x11, (byte) uteVersion[0], (byte) uteVersion[1], (byte) uteVersion[2]});
            return;
        }
        if (type == 0x08) {
            answerUteUpdate(cmd, frame);
            return;
        }
        byte[] payload = frame.length > 4 ? java.util.Arrays.copyOfRange(frame, 4, Math.min(frame.length, 4 + (frame[3] & 0xFF))) : new byte[0];
        String uuid = activationUuid();
        byte[] reply;
        if (type != 0x05) {
            return;
        } else if (cmd == 0x01) {
            reply = new byte[4 + uuid.length() / 2];
            reply[3] = (byte) (uuid.length() / 2);
            for (int i = 0; i < uuid.length() / 2; i++) {
                reply[4 + i] = (byte) Integer.parseInt(uuid.substring(i * 2, i * 2 + 2), 16);
            }
        } else if (cmd == 0x02 || cmd == 0xAA) {
            if (cmd == 0x02) {
                // the code the backend issues for this UUID (the secret the device and the backend share)
                try {
                    byte[] d = java.security.MessageDigest.getInstance("SHA-256")
                            .digest(("vita-activation:" + uuid).getBytes(StandardCharsets.UTF_8));
                    activated = payload.length == 8 && java.util.Arrays.equals(payload, java.util.Arrays.copyOf(d, 8));
                } catch (java.security.NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
            reply = new byte[]{0, 0, 0, (byte) (activated ? 1 : 0)};
        } else {
            return;
        }
        reply[0] = 0x3E;
        reply[1] = 0x05;
        reply[2] = (byte) cmd;
        send(reply);
    }

    /** UTE-style update: start, image size, then 128-byte blocks numbered from 1, each with its CRC16-XMODEM. */
    private void answerUteUpdate(int cmd, byte[] frame) {
        if (cmd == 0x01) {
            uteImage.reset();
            send(new byte[]{0x3E, 0x08, 0x01});
        } else if (cmd == 0x02 && frame.length >= 8) {
            uteSize = ((frame[4] & 0xFFL) << 24) | ((frame[5] & 0xFF) << 16) | ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
            uteImage.reset();
            send(new byte[]{0x3E, 0x08, 0x02, 0, 0, 0, 0, 0});
        } else if (cmd == 0x03 && frame.length >= 7) {
            int index = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
            byte[] block = java.util.Arrays.copyOfRange(frame, 7, frame.length);
            int crc = 0;
            for (byte b : block) {
                crc ^= (b & 0xFF) << 8;
                for (int bit = 0; bit < 8; bit++) {
                    crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
                }
            }
            int result;
            if (crc != (((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF)) || index != uteImage.size() / 128 + 1) {
                result = 1;
            } else {
                uteImage.write(block, 0, block.length);
                result = uteImage.size() < uteSize ? 0 : 4;
                if (result == 4) {
                    byte[] image = uteImage.toByteArray();
                    uteVersion = new int[]{image[0] & 0xFF, image[1] & 0xFF, image[2] & 0xFF};
                    installed.add("ute:" + image.length);
                }
            }
            send(new byte[]{0x3E, 0x08, 0x03, (byte) (index >> 8), (byte) index, (byte) result});
        }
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
            case 1:
                push(0x83, (byte) selfCheckFaults);
                break;
            case 83: {
                // license: state, 14 bytes text, 8 bytes key (PacketParser 0xD0)
                byte[] p = new byte[1 + 14 + 8];
                p[0] = (byte) (license.isEmpty() ? 1 : 0);   // 0 read, 1 none written (as the drivers read it)
                byte[] l = license.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(l, 0, p, 1, Math.min(14, l.length));
                push(0xD0, p);
                break;
            }
            case 81:
                // write license/SN: 14 bytes of text, zero padded; kept, 83 reads it back
                license = new String(payload, StandardCharsets.US_ASCII).replace("\0", "");
                push(0x84, (byte) 81, (byte) 0);
                break;
            case 11: {
                // activation state, SN and UUID (PacketParser 0x88, the layout with a 16-bit state)
                byte[] p = new byte[3 + 14 + 8 + 1];
                p[0] = (byte) (license.isEmpty() ? 0 : 1);
                byte[] l = license.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(l, 0, p, 3, Math.min(14, l.length));
                String uuid = activationUuid();
                for (int i = 0; i < 8; i++) {
                    p[17 + i] = (byte) Integer.parseInt(uuid.substring(i * 2, i * 2 + 2), 16);
                }
                push(0x88, p);
                break;
            }
            case 15:
                // production time read back: as ZFSetProductTimeCmd wrote it (0x0E)
                push(0x8A, deviceTime != null ? deviceTime : new byte[7]);
                break;
            case 82:
                // reset license
                license = "";
                push(0x84, (byte) 82, (byte) 0);
                break;
            case 114:
                workMode = payload.length > 0 ? payload[0] : 0;
                push(0xE2);
                break;
            case 16: {
                push(0x84, (byte) 16, (byte) 0);
                int measureType = payload.length > 0 ? payload[0] & 0xFF : 0;
                if ((measureType > 0x20 && measureType <= 0x23) || (measureType & 0xFC) == 0x40 || measureType == 0x90
                        || measureType == 0x50 || measureType == 0x51 || measureType == 15 || measureType == 0x0A || measureType == 0x61) {   // 15: pulse wave (HRV), 0x0A: ECG
                    streamType = measureType;
                    stream();
                    break;
                }
                if (measureType == 0x72) {
                    int read = blackbody + (temperaturePoints.isEmpty() ? sensorError : 0);
                    clock.schedule(() -> push(0xBD, (byte) 1, (byte) (read >> 8), (byte) read,
                            (byte) (3900 >> 8), (byte) (3900 & 0xFF)), 800, java.util.concurrent.TimeUnit.MILLISECONDS);
                    break;
                }
                if (measureType == 0x70) {
                    // body temperature (infrared): one reading (0xBD: flags (bit 0 on), temperature, battery mV)
                    clock.schedule(() -> {
                        if (fault != 0) {
                            push(0x84, (byte) 16, (byte) fault);
                            return;
                        }
                        push(0xBD, (byte) 1, (byte) (temperature >> 8), (byte) temperature, (byte) (3900 >> 8), (byte) (3900 & 0xFF));
                    }, 800, java.util.concurrent.TimeUnit.MILLISECONDS);
                    break;
                }
                measuring = true;
                int[] bp = pressure();
                for (int settle : new int[]{1, -1, 0}) {   // real-time systolic/diastolic settling onto the profile
                    int sys = bp[0] + settle, dia = bp[1] + settle;
                    push(0xB0, (byte) (sys >> 8), (byte) sys, (byte) (dia >> 8), (byte) dia);
                }
                for (int k = 0; k < 5; k++) {
                    push(0x91, floatBeats ? pulseFloats(k) : pulseFeatures(k));
                }
                push(0x93, (byte) bp[0], (byte) (bp[1] >> 8), (byte) bp[1], (byte) (pulse >> 8), (byte) pulse,
                        (byte) 0, (byte) 0);
                break;
            }
            case 10:
                // activation request: the wearer agrees on the device
                settings.put(type, payload);
                push(0x87, (byte) (consent ? 1 : 0));
                break;
            case 118:
                if (payload.length > 0 && payload[0] == 2 && crcTransfer && imageWhole) {
                    install();
                }
                if (payload.length > 0 && payload[0] == 1) {
                    install();
                }
                push(0xE1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                break;
            case 117: {
                image.reset();
                imageLength = ((payload[1] & 0xFFL) << 24) | ((payload[2] & 0xFF) << 16) | ((payload[3] & 0xFF) << 8) | (payload[4] & 0xFF);
                imageMd5 = java.util.Arrays.copyOfRange(payload, 5, 21);
                imageCrc = ((payload[5] & 0xFF) << 8) | (payload[6] & 0xFF);
                crcTransfer = true;
                for (int i = 7; i < 21; i++) {
                    crcTransfer &= payload[i] == 0;
                }
                imageWhole = false;
                push(0xE1, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                break;
            }
            case 225:
                break;
            case 113: {
                if (crcTransfer) {
                    takeCrcBlock(payload);
                    break;
                }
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
            case 8:
            case 101:
                // restart / shipping mode: answered, then the band reboots (or powers off) and the link drops
                push(0x84, (byte) type, (byte) 0);
                if (type == 8) {
                    restarts++;
                } else {
                    poweredOff = true;
                }
                clock.schedule(this::drop, 300, java.util.concurrent.TimeUnit.MILLISECONDS);
                break;
            case 119:
                // factory reset: settings, calibration and stored records are wiped
                settings.clear();
                notifySwitches.clear();
                stored.clear();
                calibrationTag = null;
                push(0x84, (byte) type, (byte) 0);
                break;
            case 65:
                push(0x84, (byte) type, (byte) 0);
                push(0xC0, (byte) (stored.isEmpty() ? 0 : 1), (byte) (stored.size() >> 8), (byte) stored.size());
                break;
            case 67:
                push(0x84, (byte) type, (byte) 0);
                sendStored();
                break;
            case 71:
                synchronized (stored) {
                    if (!stored.isEmpty() && (((int) stored.get(0)[4]) & 0xFF) == (payload[0] & 0xFF)) {
                        stored.remove(0);
                    }
                }
                sendStored();
                break;
            case 41:
                temperaturePoints.add(((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF));
                push(0x84, (byte) type, (byte) 0);
                break;
            case 42:
                push(0x89, (byte) (temperatureCalibrated() ? 1 : 0));
                break;
            case 0x0E:
                deviceTime = payload;
                push(0x84, (byte) type, (byte) 0);
                break;
            default:
                if (type == 20 && payload.length > 1) {
                    typedTimed.put(payload[1] & 0xFF, payload);
                }
                for (int j = 0; type == 98 && j + 1 < payload.length; j += 2) {
                    notifySwitches.put(payload[j], payload[j + 1]);
                }
                settings.put(type, payload);
                push(0x84, (byte) type, (byte) 0);
                break;
        }
    }

    private boolean temperatureCalibrated() {
        return temperaturePoints.contains(370) && temperaturePoints.contains(420);
    }

    /** Stores a record to sync (kind 0xCA: a = sys, b = dia; kind 0xCE: a = steps) and numbers it as the band does. */
    public void store(int kind, long time, int a, int b) {
        stored.add(new long[]{kind, time, a, b, ++storedIndex & 0xFF});
    }

    /** The first record not yet acknowledged, as its sync reply; 0xC2 (no payload) when all are synced. */
    private void sendStored() {
        long[] r = stored.isEmpty() ? null : stored.get(0);
        if (r == null) {
            push(0xC2);
            return;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(r[1]);
        byte[] when = {(byte) (c.get(java.util.Calendar.YEAR) >> 8), (byte) c.get(java.util.Calendar.YEAR),
                (byte) (c.get(java.util.Calendar.MONTH) + 1), (byte) c.get(java.util.Calendar.DATE),
                (byte) c.get(java.util.Calendar.HOUR_OF_DAY), (byte) c.get(java.util.Calendar.MINUTE), (byte) c.get(java.util.Calendar.SECOND)};
        int a = (int) r[2], b = (int) r[3];
        if (r[0] == 0xCA) {
            // index, 32-byte tag, time, sys, dia, base dia, base sys (PacketParser 0xCA)
            byte[] p = new byte[48];
            p[0] = (byte) r[4];
            System.arraycopy(when, 0, p, 33, 7);
            p[40] = (byte) (a >> 8); p[41] = (byte) a; p[42] = (byte) (b >> 8); p[43] = (byte) b;
            push(0xCA, p);
        } else {
            // index, time, type, period, steps, distance (m, 0.7 m a step), calories (PacketParser 0xCE)
            byte[] p = new byte[16];
            p[0] = (byte) r[4];
            System.arraycopy(when, 0, p, 1, 7);
            int metres = a * 7 / 10, kcal = a / 25;
            p[10] = (byte) (a >> 8); p[11] = (byte) a; p[12] = (byte) (metres >> 8); p[13] = (byte) metres;
            p[14] = (byte) (kcal >> 8); p[15] = (byte) kcal;
            push(0xCE, p);
        }
    }

    /** read command type -> {the set command whose payload it reads back, the reply type, default payload...}. */
    private static final int[][] READS = {
            {90, 85, 0xD5}, {92, 88, 0xD6}, {93, 0x59, 0xD7, 0, 0, 0x1F, 0x40}, {95, 0x56, 0xD9},
            {72, 73, 0xDB, 0}, {74, 0x4b, 0xDC, 0}, {21, 20, 0xD8, 0, 1, 0}, {94, 20, 0xD8, 0, 0, 5}};

    /** Answers a read of a setting from what the device stored; false when type is no read. */
    private boolean answerRead(int type, byte[] payload) {
        if (type == 21 && payload.length > 0) {
            // a typed read (4 BP, 5 HRV, 6 SpO2): the last set 20 of that measure type, off when never set
            byte[] kept = typedTimed.get(payload[0] & 0xFF);
            push(0xD8, kept != null ? kept : new byte[]{0, payload[0], 0});
            return true;
        }
        if (type == 100) {
            byte[] reply = new byte[payload.length * 2];
            for (int i = 0; i < payload.length; i++) {
                reply[i * 2] = payload[i];
                reply[i * 2 + 1] = notifySwitches.getOrDefault(payload[i], (byte) 0);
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
            clock.schedule(() -> {   // the band restarts on it
                drop();
                restarts++;
            }, 2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** One block of the ring's transfer: its CRC and index checked, its bytes up to the file's end kept. */
    private void takeCrcBlock(byte[] payload) {
        int index = ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
        int result;
        if (payload.length != 2 + 240 + 2 || crc16(payload, 2, 240) != (((payload[242] & 0xFF) << 8) | (payload[243] & 0xFF))) {
            result = 1;
        } else if (index != image.size() / 240 + 1) {
            result = 2;
        } else {
            image.write(payload, 2, (int) Math.min(240, imageLength - image.size()));
            imageWhole = image.size() >= imageLength && crc16(image.toByteArray(), 0, image.size()) == imageCrc;
            result = image.size() < imageLength ? 0 : imageWhole ? 4 : 1;
        }
        push(0xE1, (byte) 0, (byte) result, (byte) (index >> 8), (byte) index);
    }

    /** CRC16-XMODEM (polynomial 0x1021, start 0). */
    private static int crc16(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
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

    /**
     * The blood pressure the band reports: its profile's, or, once it holds calibration coefficients (24: k, m, height,
     * floor as big-endian floats, after the package byte when sent in packages), mapped from its own beats as the
     * server's calibration reads them: dia = m * floor, sys = dia + k * height (floor and height of its five beats).
     */
    int[] pressure() {
        byte[] co = settings.get(24);
        if (co == null || co.length - co.length % 4 != 16) {
            return new int[]{systolic, diastolic};
        }
        ByteBuffer held = ByteBuffer.wrap(co, co.length % 4, 8);
        float k = held.getFloat(), m = held.getFloat();
        double height = 0, floor = 0;
        for (int i = 0; i < 5; i++) {
            int min = 255, max = 0;
            for (byte b : pulseFeatures(i)) {
                min = Math.min(min, b & 0xFF);
                max = Math.max(max, b & 0xFF);
            }
            height += (max - min) / 5.0;
            floor += min / 5.0;
        }
        int dia = (int) Math.round(m * floor);
        return new int[]{(int) Math.round(dia + k * height), dia};
    }

    /** The beat of pulseFeatures(k) as multi-calibrate firmware keeps it: every fourth point from the second, 16 big-endian floats. */
    byte[] pulseFloats(int k) {
        java.nio.ByteBuffer beat = java.nio.ByteBuffer.allocate(64);
        for (int j = 0; j < 16; j++) {
            double x = (4 * j + 1) / 64.0;
            double shape = Math.exp(-Math.pow((x - 0.2) / 0.08, 2)) + 0.4 * Math.exp(-Math.pow((x - 0.55) / 0.1, 2));
            beat.putFloat((float) Math.min(255, diastolic / 2 + (systolic - diastolic + k) * shape));
        }
        return beat.array();
    }

    /**
     * A quarter second (tick t) of the raw optical wave (0xAD), 256 samples a second, one byte each: a pulse beat at the
     * profile's pulse rate whose floor and peak follow the diastolic and systolic (sample = pressure - 40).
     */
    byte[] rawWave(int t) {
        byte[] raw = new byte[64];
        for (int i = 0; i < raw.length; i++) {
            double x = (pulse / 60.0 * (t * 64 + i) / 256.0) % 1.0;
            double shape = Math.exp(-Math.pow((x - 0.2) / 0.08, 2)) + 0.4 * Math.exp(-Math.pow((x - 0.55) / 0.1, 2));
            raw[i] = (byte) Math.round(diastolic - 40 + (systolic - diastolic) * Math.min(1.0, shape));
        }
        return raw;
    }

    /** The PCO measure: real-time values computed on the band from its profile, until stopped. */
    private void stream() {
        streaming = true;
        final int run = ++streamRun;   // a stream stopped and started again within a tick ends the old one
        final int[] tick = {0};
        clock.schedule(new Runnable() {
            @Override
            public void run() {
                if (run != streamRun) {
                    return;
                }
                if (!streaming || tick[0] >= 60) {
                    streaming = false;
                    return;
                }
                int t = tick[0]++;
                if (streamType == 0x61) {
                    push(0xAD, rawWave(t));   // the server-algorithm measure: the raw optical wave only
                    clock.schedule(this, 250, java.util.concurrent.TimeUnit.MILLISECONDS);
                    return;
                }
                boolean withEcg = streamType == 0x42 || streamType == 0x0A || streamType == 0x21;   // PPG+ECG, all-in-one, ECG
                byte[] wave = new byte[10];
                for (int i = 0; i < wave.length; i++) {
                    double phase = 2 * Math.PI * pulse / 60.0 * (t * 0.25 + i * 0.025);
                    wave[i] = (byte) (128 + 100 * Math.sin(phase));
                }
                push(0xA8, wave);
                if (t % 2 == 1 && withEcg) {
                    push(0xA1, (byte) ecgLeadsOff, (byte) 0);   // ECG lead state
                    push(0xA3, (byte) 0, (byte) (ecgRhythm >> 8), (byte) ecgRhythm);   // ECG rhythm
                }
                if (t % 4 == 3 && streamType == 0x42) {   // all-in-one: respiration, body and ambient temperature, HRV
                    push(0x9D, (byte) (respiration >> 8), (byte) respiration);
                    push(0xBD, (byte) 1, (byte) (temperature >> 8), (byte) temperature, (byte) (ambient >> 8), (byte) ambient);
                    if (t % 16 == 15) {
                        push(0x98, (byte) hrv[0], (byte) hrv[1], (byte) hrv[2], (byte) hrv[3], (byte) 0, (byte) 1);
                    }
                }
                if (t % 2 == 1) {
                    int settle = Math.max(0, 3 - t / 2);
                    int[] bp = pressure();
                    int sys = bp[0] + settle, dia = bp[1] + settle;
                    push(0xB0, (byte) (sys >> 8), (byte) sys, (byte) (dia >> 8), (byte) dia);
                    push(0xA7, (byte) (pulse >> 8), (byte) pulse);
                    if (withEcg) {
                        push(0xA2, (byte) (pulse >> 8), (byte) pulse);   // the ECG measurements also report heart rate
                    }
                    push(0xA9, (byte) 0, (byte) spo2);
                    push(0xAB, (byte) (sensorOff ? 1 : 0));   // SpO2 sensor state
                }
                if (t % 4 == 3) {
                    push(0x91, pulseFeatures(t / 4));   // once a second the beat sample the band keeps (its PCO)
                }
                if (withEcg) {
                    // ECG, single lead, 12 bit around 2048: an R peak at the start of each beat
                    byte[] ecg = new byte[20];
                    for (int i = 0; i < 10; i++) {
                        double beat = (pulse / 60.0 * (t * 0.25 + i * 0.025)) % 1.0;
                        int v = (int) (2048 + 1500 * Math.exp(-Math.pow((beat - 0.1) / 0.03, 2)));
                        ecg[2 * i] = (byte) ((v >> 8) & 0x0F);
                        ecg[2 * i + 1] = (byte) v;
                    }
                    push(0xA0, ecg);
                }
                if (t == 8 && streamType == 0x40) {
                    push(0x9A, (byte) drinkIndex);   // the drink measure: the band's drink index after two seconds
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
