/*
 * Keeps one printer link at a time over Bluetooth SPP, BLE GATT or USB, as a process-wide
 * singleton. connect checks the current state and works on a copy of the request held in
 * connectingLink. It then either starts a scheduler task for the transport or waits for Bluetooth
 * bonding or USB permission. A successful attempt moves connectingLink into activeLink and posts a
 * message to the main-thread handler built in init, which starts 200 ms polling and reports
 * progress to the listener. Received bytes (polled for SPP and USB, pushed by GATT callbacks for
 * BLE) are parsed and posted as message 4096; that handler branch also drives a firmware update
 * through the static OTA fields. init must run before connect, since connect refuses to start
 * without a context and a handler.
 */
package app.device.link;

import util.Logger;
import util.ByteUtil;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 设备连接器 - 统一管理蓝牙/USB连接资源
 * <p>
 * 支持多种连接方式：
 * - 蓝牙BR/EDR (SPP)
 * - 蓝牙低功耗 (BLE GATT)
 * - USB直连
 */
final class DeviceConnector {

    /**
     * Firmware update state shared across the class; -1 means no update is running. The 4096
     * handler branch sets the sequence to 0 and the block size from the device's 0x82 reply, and
     * sendOtaVerify sets both back to -1.
     */
    protected static volatile int otaSequence = -1;
    protected static volatile int otaBlockSize = -1;
    /**
     * Firmware image that sendOtaChunk reads and sendOtaVerify checksums; it must be non-null
     * before the device's 0x83 replies arrive, because the progress branch reads its length.
     */
    protected static volatile byte[] otaFirmware;

    /**
     * 共享调度器：统一管理连接、监听、读取等异步任务
     */
    protected volatile ScheduledExecutorService scheduler;

    /**
     * Android上下文引用
     */
    protected Context context;

    /**
     * 连接结果监听器，用于通知连接状态和接收数据
     */
    private PrinterCallback listener;

    /**
     * BLE GATT回调，处理连接、特征发现、数据收发
     */
    private volatile GattCallback gattCallback;

    /**
     * 蓝牙配对(Bond)状态变化广播接收器
     */
    private volatile android.content.BroadcastReceiver bondReceiver;

    /**
     * USB权限请求广播接收器
     */
    private volatile ConnectionEventReceiver usbPermissionReceiver;

    /**
     * 当前活跃的连接信息
     * - closed=false：连接建立成功，可以发送/接收数据
     * - closed=true：连接过程中或已断开，正在重连或建立中
     */
    private volatile PrinterConnection activeLink;

    /**
     * 等待蓝牙配对或USB授权完成的连接信息
     */
    private volatile PrinterConnection pendingLink;

    /**
     * 正在建立的连接信息
     * 连接成功后会赋值给activeLink
     */
    private volatile PrinterConnection connectingLink;

    /**
     * 重试连接的链接信息
     * 用于连接失败或断开后的重连逻辑
     */
    private volatile PrinterConnection retryLink;

    /**
     * 主线程Handler，用于切换到主线程回调UI更新
     */
    protected volatile Handler handler;

    /**
     * 写完成回调，发送队列为空时执行
     */
    private Runnable writeDoneCallback;

    /**
     * Private, so the only instance is the one SingletonHolder creates on the first getInstance
     * call.
     */
    private DeviceConnector() {}

    /**
     * 注销配对状态广播接收器
     */
    private void unregisterBondReceiver() {
        // Acts only when both are set, so a second call is a no-op once the field is null; errors
        // from unregisterReceiver are swallowed so an already removed receiver does not stop the
        // field being cleared.
        if (context != null && bondReceiver != null) {
            try {
                context.unregisterReceiver(bondReceiver);
            } catch (Exception e) {
            }
            bondReceiver = null;
        }
    }

    /**
     * 确保调度器可用，如果不可用则重新创建
     */
    private void ensureScheduler() {
        // disconnect and resetConnection call shutdownNow, which leaves the old pool unusable, so
        // every connect path calls this first to get a fresh pool of three threads.
        if (scheduler == null || scheduler.isShutdown() || scheduler.isTerminated()) {
            scheduler = Executors.newScheduledThreadPool(3);
        }
    }

    /**
     * 连接蓝牙经典 (SPP协议 - Serial Port Profile)
     *
     * @param device 目标蓝牙设备
     */
    private void connectSpp(BluetoothDevice device) {
        // socket.connect blocks until the link is up or fails, which is why connect runs this on a
        // scheduler thread rather than the caller's thread.
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            socket.connect();

            // Requires connect to have set connectingLink; the attempt object becomes the live
            // link and connectingLink is cleared so later connect calls no longer see an attempt
            // in progress.
            activeLink = connectingLink;
            activeLink.closed = false;
            activeLink.socket = socket;
            activeLink.lastActiveTime = System.currentTimeMillis();
            connectingLink = null;

            // The handler treats 256, 257 and 258 alike: it starts polling and passes the code to
            // onProgress with the link's type.
            postResult(PrinterManager.ConnectionType.SPP, 257, null, listener);
        } catch (IOException e) {
            e.printStackTrace();
            // Code 517 reaches the handler's generic error branch, which clears connectingLink,
            // retryLink and pendingLink and reports 517 to the listener.
            postError(PrinterManager.ConnectionType.SPP, 517, listener);
        }
    }

    /**
     * 通知连接状态变化
     */
    private void notifyStatus(PrinterManager.ConnectionType type, int status, PrinterCallback listener) {
        // Reports on the caller's thread right away, unlike postResult and postError, which
        // deliver through the main-thread handler.
        if (listener != null) {
            listener.onProgress(type.ordinal(), status);
        }
    }

    /**
     * 连接USB设备
     *
     * @param device       USB设备
     * @param usbManager   USB管理器
     * @param detectionLib 设备检测配置
     */
    private void connectUsb(UsbDevice device, UsbManager usbManager, UsbSetup detectionLib) {
        // Only interface 0 of the device is used.
        UsbInterface usbInterface = device.getInterface(0);
        UsbDeviceConnection connection = usbManager.openDevice(device);
        PrinterManager.ConnectionType connectionType = connectingLink.connectionType;
        // Each failed step clears connectingLink before posting 520, so a new connect call is not
        // blocked by the closed-link check.
        if (connection == null) {
            connectingLink = null;
            postError(connectionType, 520, listener);
            return;
        }

        // The second argument forces the claim, detaching any kernel driver bound to the
        // interface.
        boolean b = connection.claimInterface(usbInterface, true);
        if (!b) {
            connectingLink = null;
            postError(connectionType, 520, listener);
            return;
        }

        // The result decides whether the link is promoted; readIncoming and write later use the
        // link's inEndpoint and outEndpoint.
        boolean j = detectionLib.findEndpoints(usbInterface, connectingLink);
        if (!j) {
            connectingLink = null;
            postError(connectionType, 520, listener);
            return;
        }

        activeLink = connectingLink;
        // The vendor and product ids are kept in connectTimeout and writeTimeout; disconnect and
        // resetConnection set both back to -1.
        activeLink.connectTimeout = device.getVendorId();
        activeLink.writeTimeout = device.getProductId();
        activeLink.closed = false;
        activeLink.lastActiveTime = System.currentTimeMillis();
        activeLink.usbConnection = connection;
        connectingLink = null;

        postResult(PrinterManager.ConnectionType.USB, 258, null, listener);
    }

    /**
     * 向主线程发送连接结果
     */
    private void postResult(PrinterManager.ConnectionType connectionType, int what, Object data, PrinterCallback listener) {
        // Without both a handler and a listener the message is dropped, so a connect made with no
        // listener never reaches startPolling.
        if (handler != null && listener != null) {
            // what holds the code, arg1 the transport ordinal and obj the payload, which is a
            // DeviceResponse list for 4096 and null otherwise.
            Message msg = handler.obtainMessage(what);
            msg.arg1 = connectionType.ordinal();
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    /**
     * 确保GATT回调已初始化
     */
    @SuppressLint("MissingPermission")
    private void ensureGattCallback() {
        // One callback object serves every BLE connection; connectBle points it at the current
        // attempt through setSession.
        if (this.gattCallback != null) {
            return;
        }
        gattCallback = new GattCallback() {

            // Bytes written in the current run of back-to-back writes; both counters reset
            // whenever the send chain goes idle.
            long previousWriteFlag = 0;

            // Bytes written after the first 16 KiB that have not yet been paid for with a pause.
            long nextReleaseFlag = 0;

            /**
             * 发送队列中的下一包数据
             * @param gatt 当前GATT连接
             */
            @Override
            protected void onGattReady(BluetoothGatt gatt) {
                // Uses activeLink rather than the callback's session, so packets go out only after
                // onServicesDiscovered has promoted the link.
                PrinterConnection session = activeLink;
                if (session != null && session.writeCharacteristic != null) {
                    byte[] payload = null;
                    // Null entries are skipped; if the queue holds only nulls, payload ends null
                    // and the chain stops below.
                    while (!session.pendingPackets.isEmpty()) {
                        payload = session.pendingPackets.remove(0);
                        if (payload != null) {
                            break;
                        }
                    }

                    boolean writing = false;
                    if (payload != null) {
                        previousWriteFlag += payload.length;
                        // Throttle: once a run passes 16384 bytes, every further 2048 bytes costs
                        // a pause. With 244-byte packets, packet 68 brings the total to 16592, so
                        // nextReleaseFlag becomes 244; at packet 76 it reaches 2196, the thread
                        // sleeps and 148 carries over.
                        if (previousWriteFlag > 16 * 1024) {
                            nextReleaseFlag += payload.length;
                            if (nextReleaseFlag > 2 * 1024) {
                                nextReleaseFlag = nextReleaseFlag - 2 * 1024;
                                try {
                                    // 500 / 4 * 3 is 375 ms in integer arithmetic; it blocks
                                    // whichever thread called onGattReady, either a write caller
                                    // or the GATT callback thread.
                                    Thread.sleep(500 / 4 * 3);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        session.writeCharacteristic.setValue(payload);
                        // A false return, meaning the stack refused the write, leaves writing
                        // false, which clears busy and ends the chain until the next write call.
                        writing = gatt.writeCharacteristic(session.writeCharacteristic);
                    }

                    // busy stays true while a write is outstanding. write starts a send only when
                    // busy is false, and after that each onCharacteristicWrite sends the next
                    // packet.
                    session.busy = writing;
                    if (!session.busy) {
                        // Both counters reset once no write is outstanding, so the next write
                        // starts a new 16 KiB allowance.
                        previousWriteFlag = 0;
                        nextReleaseFlag = 0;
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] upBytes = characteristic.getValue();
                // Empty notifications are ignored.
                if (upBytes == null || upBytes.length == 0) return;
                Logger.debug("CTPL", "RESP BLE changed = " + ByteUtil.toHexString(upBytes));
                // Appending takes the class lock, but parseBuffer runs after the lock is released
                // and works on the same shared buffer.
                synchronized (DeviceConnector.class) {
                    GattCallback.sharedBuffer.put(upBytes);
                }
                ArrayList<DeviceResponse> packets = PacketParser.parseBuffer(GattCallback.sharedBuffer);
                if (packets != null && packets.size() > 0) {
                    // Tagged BLE and code 4096, so the handler's response branch decodes it on the
                    // main thread.
                    postResult(PrinterManager.ConnectionType.BLE, 4096, packets, listener);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Data from a read is handled like a notification, but only when the read
                // succeeded.
                super.onCharacteristicRead(gatt, characteristic, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] upBytes = characteristic.getValue();
                    if (upBytes == null || upBytes.length == 0) return;

                    synchronized (DeviceConnector.class) {
                        GattCallback.sharedBuffer.put(upBytes);
                    }
                    ArrayList<DeviceResponse> packets = PacketParser.parseBuffer(GattCallback.sharedBuffer);
                    if (packets != null && packets.size() > 0) {
                        postResult(PrinterManager.ConnectionType.BLE, 4096, packets, listener);
                    }
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                PrinterConnection session = activeLink;
                // A failed write stops the chain. Queued packets stay in place until the next
                // write or a disconnect clears them.
                if (session == null) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    session.busy = false;
                    return;
                }

                // The done callback runs when the packet just acknowledged was the last one
                // queued.
                if (session.pendingPackets.isEmpty() && writeDoneCallback != null) {
                    // Runs before onGattReady; with the queue empty, that next onGattReady finds
                    // no payload and clears busy and both counters.
                    writeDoneCallback.run();
                }
                onGattReady(gatt); // 继续发后续包（队列中的）
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // The session is the attempt object that connectBle registered, not activeLink;
                // onServicesDiscovered clears it after promotion.
                PrinterConnection session = this.getSession();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Starts the setup chain: onMtuChanged, then discoverServices, then
                        // onServicesDiscovered, which promotes the link.
                        gatt.requestMtu(256);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // The handle is closed on every clean disconnect, including one that
                        // disconnect started.
                        gatt.close();
                        boolean shouldNotifyDisconnect = false;
                        PrinterManager.ConnectionType connectionType = null;
                        if (session != null) {
                            session.pendingPackets.clear();
                            session.mtu = 20;
                            // A disconnect is reported only while the session is set and closed,
                            // which means during setup; after promotion the session is null and
                            // nothing is posted here.
                            shouldNotifyDisconnect = session.closed;
                            connectionType = session.connectionType;
                            this.setSession(null);
                        }
                        if (shouldNotifyDisconnect) {
                            postError(connectionType, 519, listener);
                        }
                    }
                } else {
                    // When retries remain, retryLink is the same object as connectingLink. The
                    // handler's code 2 branch clears closed on it, which also lets connect's
                    // connectingLink check pass, and then calls connect with it.
                    if (session != null && session.retryCount > 0) {
                        gatt.disconnect();
                        gatt.close();
                        retryLink = session;
                        retryLink.closed = true;
                        retryLink.retryCount--;
                        this.setSession(null);
                        postError(PrinterManager.ConnectionType.BLE, 2, listener);
                    } else {
                        gatt.disconnect();
                        gatt.close();
                        // With no retries left, code 517 leads the handler to clear every link
                        // field and report the failure.
                        postError(PrinterManager.ConnectionType.BLE, 517, listener);
                    }
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                PrinterConnection session = this.getSession();
                // A session cleared before the MTU answer arrives drops the connection and reports
                // 519.
                if (session == null) {
                    gatt.disconnect();
                    postError(PrinterManager.ConnectionType.BLE, 519, listener);
                    return;
                }
                // Three bytes of the ATT MTU are header, so a granted MTU of 256 gives 253-byte
                // chunks in write; a failed exchange falls back to 20.
                session.mtu = status == BluetoothGatt.GATT_SUCCESS ? mtu - 3 : 20;
                gatt.discoverServices();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                PrinterConnection session = this.getSession();
                if (session == null) {
                    postError(PrinterManager.ConnectionType.BLE, 519, listener);
                    return;
                }

                List<BluetoothGattService> serviceList = gatt.getServices();
                int serviceCount = serviceList == null ? 0 : serviceList.size();
                for (int i = 0; i < serviceCount; i++) {
                    BluetoothGattService service = serviceList.get(i);
                    // A null password accepts every service; otherwise it must equal the service
                    // UUID's toString form, which is lowercase.
                    if (session.password == null || session.password.equals(service.getUuid().toString())) {
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        int characteristicCount = characteristics == null ? 0 : characteristics.size();
                        if (characteristicCount < 1) {
                            continue;
                        }

                        for (int j = 0; j < characteristicCount; j++) {
                            BluetoothGattCharacteristic characteristic = characteristics.get(j);
                            if (characteristic == null) continue;

                            final int properties = characteristic.getProperties();

                            // Each role keeps the first characteristic that matches any clause, so
                            // a characteristic named by deviceSerial wins only if no readable,
                            // notifying or indicating characteristic comes before it; one
                            // characteristic may fill both roles.
                            if ((session.notifyCharacteristic == null && session.deviceSerial != null && session.deviceSerial.equals(characteristic.getUuid().toString()))
                                    || (session.notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
                                    || (session.notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                                    || (session.notifyCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)) {
                                session.notifyCharacteristic = characteristic;
                            }

                            // The same first-match rule applies to writes: deviceModel is honoured
                            // only if no writable characteristic is seen earlier.
                            if ((session.writeCharacteristic == null && session.deviceModel != null && session.deviceModel.equals(characteristic.getUuid().toString()))
                                    || (session.writeCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
                                    || (session.writeCharacteristic == null && (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)) {
                                session.writeCharacteristic = characteristic;
                            }
                        }
                    }
                }

                // Both roles are required; otherwise 519 is posted and the link is dropped, and
                // the later disconnect callback finds the session still set.
                if (session.notifyCharacteristic == null || session.writeCharacteristic == null) {
                    postError(PrinterManager.ConnectionType.BLE, 519, listener);
                    gatt.disconnect();
                    return;
                }

                // Every descriptor on the chosen notify characteristic is written with the
                // enable-notification value, but only if local notification was enabled.
                boolean ok = gatt.setCharacteristicNotification(session.notifyCharacteristic, true);
                if (ok) {
                    List<BluetoothGattDescriptor> descriptors = session.notifyCharacteristic.getDescriptors();
                    if (descriptors != null && descriptors.size() > 0) {
                        for (BluetoothGattDescriptor descriptor : descriptors) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }
                }

                // These fields land on the attempt object, which becomes activeLink just below, so
                // write and disconnect later find the gatt handle there.
                session.gatt = gatt;
                session.address = gatt.getDevice().getAddress();
                session.busy = false;

                // connect marks every attempt closed, so this promotes it; the session is then
                // cleared so a later disconnect is not reported as a setup failure.
                if (session.closed) {
                    activeLink = connectingLink;
                    activeLink.closed = false;
                    activeLink.lastActiveTime = System.currentTimeMillis();
                    connectingLink = null;
                    this.setSession(null);
                    postResult(PrinterManager.ConnectionType.BLE, 256, null, listener);
                }
            }
        };
    }

    /**
     * 发送连接错误
     */
    private void postError(PrinterManager.ConnectionType connectionType, int errorCode, PrinterCallback listener) {
        // The handler branches on arg2: 1 means bonding failed and is reported as 518, 2 means
        // retry, and any other code clears the links and is passed to onProgress as is.
        if (handler != null && listener != null) {
            Message msg = handler.obtainMessage(3);
            msg.arg1 = connectionType.ordinal();
            msg.arg2 = errorCode;
            handler.sendMessage(msg);
        }
    }

    /**
     * 连接BLE设备
     *
     * @param connectionInfo 连接信息
     */
    private void connectBle(PrinterConnection connectionInfo) {
        // Runs on a scheduler thread and needs a prior ensureGattCallback; the address was checked
        // by hasValidAddress in connect.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(connectionInfo.address);
        // connectingLink is the same object connect passed as connectionInfo, so the callbacks and
        // this method share one attempt.
        gattCallback.setSession(connectingLink);
        // autoConnect is false, so a failed attempt ends in onConnectionStateChange instead of
        // waiting for the device; the LE transport is forced.
        device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public static DeviceConnector getInstance() {
        // The holder class is initialised on the first call, which the JVM makes thread-safe
        // without locking.
        return SingletonHolder.instance;
    }

    /**
     * 配对超时时通知失败
     */
    private void failPendingBond() {
        // Posted 30 s after createBond; the bond receiver removes all handler callbacks when
        // bonding ends, so this runs only if no outcome arrived. Code 1 makes the handler clear
        // the links and report 518.
        if (pendingLink != null) {
            postError(PrinterManager.ConnectionType.SPP, 1, listener);
        }
    }

    /**
     * 轮询读取设备返回数据
     */
    private void readIncoming() {
        // Called every 200 ms on a scheduler thread; BLE data arrives through GATT callbacks
        // instead.
        if (activeLink == null) return;

        if (activeLink.connectionType == PrinterManager.ConnectionType.SPP) {
            // 蓝牙SPP协议数据读取
            InputStream inputStream = null;
            try {
                inputStream = activeLink.socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Checking available first keeps read from blocking the polling thread when
                // nothing has arrived.
                if (inputStream != null && inputStream.available() > 0) {
                    byte[] buffer = new byte[1024];
                    // Each poll reads at most 1024 bytes and parses that chunk alone, so a longer
                    // response is split across polls; a -1 from read makes copyOfRange throw, and
                    // the catch below absorbs it.
                    byte[] data = Arrays.copyOfRange(buffer, 0, inputStream.read(buffer));
                    ArrayList<DeviceResponse> packets = PacketParser.parseBytes(data);
                    if (packets != null && packets.size() > 0) {
                        Logger.debug("CTPL", "RESP SPP = " + ByteUtil.toHexString(data));
                        postResult(PrinterManager.ConnectionType.SPP, 4096, packets, listener);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (activeLink.connectionType == PrinterManager.ConnectionType.BLE) {
            // 蓝牙LE协议数据读取（BLE通过特征变化回调接收，无需轮询）
        } else if (activeLink.connectionType == PrinterManager.ConnectionType.USB) {
            // USB批量传输数据读取
            if (activeLink.usbConnection == null || activeLink.inEndpoint == null)
                return;

            byte[] buffer = new byte[1024];
            // Waits up to 500 ms for up to 1024 bytes; zero or a negative count, from a timeout or
            // an error, ends this poll.
            int read = activeLink.usbConnection.bulkTransfer(activeLink.inEndpoint, buffer, 1024, 500);
            if (read <= 0) {
                return;
            }

            byte[] frame = Arrays.copyOfRange(buffer, 0, read);
            ArrayList<DeviceResponse> packets = PacketParser.parseBytes(frame);
            if (packets != null && packets.size() > 0) {
                Logger.debug("CTPL", "RESP USB = " + ByteUtil.toHexString(frame));
                postResult(PrinterManager.ConnectionType.USB, 4096, packets, listener);
            }
        }
    }

    /**
     * 启动周期轮询读取数据
     */
    private void startPolling() {
        // Fixed delay, so a slow read pushes back the next run instead of overlapping it; the
        // tasks stop when disconnect or resetConnection shuts the scheduler down.
        scheduler.scheduleWithFixedDelay(this::readIncoming, 0, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * 断开当前连接，释放所有资源
     */
    @SuppressLint("MissingPermission")
    public void disconnect() {
        // For BLE and SPP, only activeLink is cleared by this call. USB clears every link object,
        // as resetConnection does for every transport.
        if (!isConnected()) return;
        // A link with no type is left in place untouched.
        if (activeLink.connectionType == null) return;

        PrinterManager.ConnectionType connectionType = activeLink.connectionType;
        switch (connectionType) {
            case BLE:
                // Only asks for the disconnect; the handle is closed in onConnectionStateChange.
                if (activeLink.gatt != null) {
                    try {
                        activeLink.gatt.disconnect();
                    } catch (Exception e) {
                    }
                }
                break;
            case SPP:
                if (activeLink.socket != null) {
                    try {
                        activeLink.socket.close();
                    } catch (IOException e) {
                        // A close failure is rethrown, which leaves activeLink set and the
                        // scheduler running.
                        throw new RuntimeException(e);
                    }
                }
                break;
            case USB:
                if (activeLink.usbConnection != null) {
                    activeLink.usbConnection.close();
                    activeLink.usbConnection = null;
                    activeLink.outEndpoint = null;
                    activeLink.inEndpoint = null;
                    activeLink.connectTimeout = -1;
                    activeLink.writeTimeout = -1;
                    connectingLink = null;
                    activeLink = null;
                    pendingLink = null;
                    retryLink = null;
                    if (this.listener != null) {
                        // Reported on the caller's thread with code 4 and the USB ordinal.
                        this.listener.onProgress(PrinterManager.ConnectionType.USB.ordinal(), 4);
                    }
                }
                break;
            default:
                break;
        }
        // Also stops polling; ensureScheduler builds a new pool on the next connect.
        activeLink = null;
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    /**
     * 连接到指定设备
     *
     * @param connectionSpec 连接参数
     */
    @SuppressLint("MissingPermission")
    public void connect(PrinterConnection connectionSpec) {
        // Checks run in order: setup from init, a usable request, WIFI and COM refused with 512,
        // any attempt in flight with 513, an open link with 514. Each is reported on the caller's
        // thread.
        if (context == null || handler == null) {
            notifyStatus(PrinterManager.ConnectionType.UNKNOW, 1, listener);
            return;
        }
        if (connectionSpec == null || connectionSpec.connectionType == null) {
            notifyStatus(PrinterManager.ConnectionType.UNKNOW, 1, listener);
            return;
        }

        if (connectionSpec.connectionType == PrinterManager.ConnectionType.WIFI || connectionSpec.connectionType == PrinterManager.ConnectionType.COM) {
            notifyStatus(PrinterManager.ConnectionType.UNKNOW, 512, listener);
            return;
        }

        // closed set to true on these objects means an attempt is in flight; the handler clears it
        // before re-entering connect for a retry or after bonding, so these checks pass.
        if (connectingLink != null && connectingLink.closed) {
            notifyStatus(connectingLink.connectionType, 513, listener);
            return;
        }

        if (retryLink != null && retryLink.closed) {
            notifyStatus(retryLink.connectionType, 513, listener);
            return;
        }

        if (pendingLink != null && pendingLink.closed) {
            notifyStatus(pendingLink.connectionType, 513, listener);
            return;
        }

        if (this.isConnected()) {
            notifyStatus(activeLink.connectionType, 514, listener);
            return;
        }

        // From here on only the object returned by copy(true) is used, and state such as the
        // socket, gatt handle or mtu is set on it.
        final PrinterConnection connectionInfo = connectionSpec.copy(true);
        final UsbSetup detectionLib = new UsbSetup();
        PrinterManager.ConnectionType connectionType = connectionInfo.connectionType;

        // Set before the transport checks; a failure posted through postError later clears it in
        // the handler.
        connectingLink = connectionInfo;
        retryLink = null;
        pendingLink = null;
        switch (connectionType) {
            case SPP:
                if (!detectionLib.isBluetoothReady(context)) {
                    postError(connectionType, 516, listener);
                    return;
                }
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    postError(connectionType, 517, listener);
                    return;
                }
                if (!detectionLib.hasValidAddress(connectionInfo)) {
                    postError(connectionType, 515, listener);
                    return;
                }

                // Marks the attempt as in flight, so a second connect call gets 513.
                connectingLink.closed = true;
                BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(connectionInfo.getAddress());
                // An unbonded device first goes through pairing; a bonded one connects at once.
                if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    // pendingLink and connectingLink are the same object here, so the bond
                    // receiver's changes to one show on the other.
                    pendingLink = connectionInfo;
                    pendingLink.closed = true;
                    IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    Runnable failBond = this::failPendingBond;
                    Runnable removeBond = this::unregisterBondReceiver;
                    if (usbPermissionReceiver != null) {
                        if (listener != null && (listener.isSupported())) {
                            // Resets pendingPins and bondRetry on the existing receiver, only when
                            // the listener reports isSupported.
                            usbPermissionReceiver.pendingPins = PrinterTables.defaultPins;
                            usbPermissionReceiver.bondRetry = 0;
                        }
                    }
                    bondReceiver = new android.content.BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (device == null) {
                                postError(PrinterManager.ConnectionType.SPP, 518, listener);
                                return;
                            }
                            // Only broadcasts for the pending device's address count; changes for
                            // other devices are ignored.
                            boolean bool = pendingLink != null && device.getAddress().equals(pendingLink.address);
                            // On success the in-flight flag is cleared and connectingLink dropped,
                            // the 30 s timer is cancelled, the receiver is unregistered on the
                            // main thread, and code 0 makes the handler call connect again, which
                            // now finds the device bonded.
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED && bool) {
                                if (connectingLink != null) {
                                    connectingLink.closed = false;
                                    connectingLink = null;
                                }
                                // Removes every pending callback and message on the handler, not
                                // only the timeout.
                                handler.removeCallbacksAndMessages(null);
                                handler.post(removeBond);
                                postResult(PrinterManager.ConnectionType.SPP, 0, null, listener);
                            } else if (device.getBondState() == BluetoothDevice.BOND_NONE && bool) {
                                handler.removeCallbacksAndMessages(null);
                                handler.post(removeBond);
                                postError(PrinterManager.ConnectionType.SPP, 1, listener);
                            }
                        }
                    };
                    // Registered before createBond so the first bond-state change is not missed.
                    context.registerReceiver(bondReceiver, bondFilter);
                    handler.postDelayed(failBond, 30000);
                    remoteDevice.createBond();
                } else {
                    ensureScheduler();
                    Runnable connectTask = () -> connectSpp(remoteDevice);
                    // Marks the attempt in flight before the task starts, so connect calls racing
                    // with connectSpp get 513.
                    connectingLink.closed = true;
                    this.scheduler.execute(connectTask);
                }
                return;
            case BLE:
                // Same order as SPP: permissions, adapter on, valid address; each failure goes
                // through postError, so the handler clears the links.
                if (!detectionLib.hasPermissionsForSdk(context)) {
                    postError(connectionType, 516, listener);
                    return;
                }

                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    postError(connectionType, 517, listener);
                    return;
                }
                if (!detectionLib.hasValidAddress(connectionInfo)) {
                    postError(connectionType, 515, listener);
                    return;
                }
                // The callback must exist before connectBle registers the session on it.
                this.ensureGattCallback();
                this.ensureScheduler();
                Runnable connectTask = () -> connectBle(connectionInfo);
                connectingLink.closed = true;
                this.scheduler.execute(connectTask);
                return;
            case USB:
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                // With no USB service or no attached device, 520 is reported at once on the
                // caller's thread.
                HashMap<String, UsbDevice> deviceList = usbManager == null ? new HashMap<>() : usbManager.getDeviceList();
                if (usbManager == null || deviceList.values().isEmpty()) {
                    notifyStatus(connectionInfo.connectionType, 520, listener);
                    return;
                }

                // Android 12 and above get FLAG_MUTABLE with FLAG_UPDATE_CURRENT, Android 11 gets
                // FLAG_ONE_SHOT with FLAG_UPDATE_CURRENT, and older versions get no flags.
                int flags = 0;
                int version = Build.VERSION.SDK_INT;
                if (version >= Build.VERSION_CODES.S) {
                    flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                } else if (version >= Build.VERSION_CODES.R) {
                    flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
                }
                connectingLink = connectionInfo;
                // Every branch of the body returns, so only the first device the map yields is
                // used.
                for (UsbDevice candidate : deviceList.values()) {
                    UsbDevice device = candidate;
                    if (!usbManager.hasPermission(device)) {
                        // The permission answer arrives as a broadcast with the package name plus
                        // ".usb_permission_resp", the action init registers usbPermissionReceiver
                        // for.
                        pendingLink = connectingLink;
                        pendingLink.closed = true;
                        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, new Intent(context.getPackageName() + ".usb_permission_resp").setPackage(context.getPackageName()), flags));
                        return;
                    }
                    // 异步调度USB连接任务
                    this.ensureScheduler();
                    Runnable waitTask = () -> this.connectUsb(device, usbManager, detectionLib);
                    // Marked in flight before the task starts, as for the other transports.
                    connectingLink.closed = true;
                    this.scheduler.execute(waitTask);
                    return;
                }
            default:
        }
    }

    /**
     * 初始化
     *
     * @return 是否在应用主进程中完成初始化
     */
    public boolean init(Application application, PrinterCallback connectionListener) {
        Context context = application.getApplicationContext();
        // Runs only in the process whose command line equals the package name; in a process named
        // "pkg:remote" it returns false and builds no handler, so connect later reports status 1.
        boolean samePackage = UsbSetup.readProcessCmdline(android.os.Process.myPid()).equals(application.getPackageName());
        if (!samePackage) {
            return false;
        }
        this.context = context;
        this.listener = connectionListener;

        // The receiver and the handler are built only once; calling init again replaces context
        // and listener but keeps both.
        if (this.usbPermissionReceiver == null) {
            this.usbPermissionReceiver = new ConnectionEventReceiver(this.context.getPackageName() + ".usb_permission_resp");
            this.context.registerReceiver(this.usbPermissionReceiver, usbPermissionReceiver.buildFilter(this.listener != null && this.listener.isSupported()));
        }

        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Codes 6 and 7 tear the link down and report 4 with its transport.
                    if (msg.what == 6 || msg.what == 7) {
                        PrinterManager.ConnectionType issueType;
                        PrinterManager.ConnectionType connectionType;
                        if (activeLink == null) return;
                        connectionType = activeLink.connectionType;
                        resetConnection();
                        if (listener == null) return;
                        issueType = connectionType == null ? PrinterManager.ConnectionType.UNKNOW : connectionType;
                        listener.onProgress(issueType.ordinal(), 4);
                    } else if (msg.what == 256 || msg.what == 257 || msg.what == 258) {
                        startPolling();
                        if (listener == null) return;
                        listener.onProgress(activeLink.connectionType.ordinal(), msg.what);
                    } else if (msg.what == 4096) {
                        if (msg.obj == null) return;
                        ArrayList<DeviceResponse> messages = (ArrayList<DeviceResponse>) msg.obj;
                        LinkedHashMap<String, String> data = new LinkedHashMap<>();
                        int packageSize = -1;
                        boolean otaStarted = false;
                        int otaSuccess = -1;
                        // A funcScope 2 reply whose content length differs from contentSize is
                        // dropped; replies with the OTA operations 0x82, 0x83 with byte 0, or 0x84
                        // are taken up for the update and not decoded.
                        for (int j = 0; j < messages.size(); j++) {
                            DeviceResponse message = messages.get(j);
                            if (message == null) continue;
                            byte[] content;
                            byte val;
                            if (message.funcScope == 2) {
                                if ((content = message.content) == null || (content.length != message.contentSize)) {
                                    continue;
                                }
                                if ((val = message.funcOperate) == -126 && message.contentSize == 2) { // 0x82
                                    // Big-endian block size: bytes 0x01 0x00 give 256.
                                    packageSize = ((content[0] & 0xff) << 8) + (content[1] & 0xff);
                                    continue;
                                }
                                // A 0x83 reply with a nonzero byte is not counted as an
                                // acknowledgement and falls through to decodeProperties.
                                if (val == -125 && message.contentSize == 1) { // 0x83
                                    if (content[0] == 0) {
                                        otaStarted = true;
                                        continue;
                                    }
                                } else if (val == -124 && message.contentSize == 1) { // 0x84
                                    otaSuccess = content[0];
                                    continue;
                                }
                            }

                            LinkedHashMap<String, String> formatted = PacketParser.decodeProperties(message);

                            String otaPackage = formatted.get("PrintSerial");
                            // Only decoded maps whose PrintSerial is missing, empty or "0" are
                            // merged into data.
                            if (TextUtils.isEmpty(otaPackage) || "0".equals(otaPackage)) {
                                if (formatted.isEmpty()) continue;
                                data.putAll(formatted);
                                continue;
                            }

                            Integer.parseInt(otaPackage);
                        }
                        // Precedence: a block-size reply starts the transfer first, otherwise an
                        // acknowledgement sends the next step, otherwise a final result is
                        // reported.
                        if (packageSize > 0) {
                            otaSequence = 0;
                            otaBlockSize = packageSize;
                            DeviceConnector.getInstance().sendOtaChunk();
                            data.put("OTAPackage", packageSize + "");
                        } else if (otaStarted && otaBlockSize > 0) {
                            // Chunk count rounded up: a 1000-byte image with 256-byte blocks gives
                            // three full blocks plus 232 bytes, so total is 4. The first
                            // acknowledgement reports "0/4", and after chunk 3 is acknowledged the
                            // verify frame is sent.
                            int total = otaFirmware.length % otaBlockSize == 0
                                    ? otaFirmware.length / otaBlockSize
                                    : otaFirmware.length / otaBlockSize + 1;
                            data.put("OTAProgress", otaSequence + "/" + total);
                            if (otaSequence >= total - 1) { // 最后一包
                                DeviceConnector.getInstance().sendOtaVerify();
                            } else {
                                otaSequence++;
                                DeviceConnector.getInstance().sendOtaChunk();
                            }
                        } else if (otaSuccess != -1) {
                            data.put("OTA", otaSuccess == 0 ? "true" : "false");
                        }
                        // The listener hears from this branch only when something was decoded or
                        // an OTA key was added.
                        if (!data.isEmpty() && listener != null) {
                            listener.onInfoReceived(data);
                        }
                    } else if (msg.what == 3) {
                        int expected = msg.arg1;
                        int errorCode = msg.arg2;
                        // Reported as 518 with the pending link's transport when one is known,
                        // else with the arg1 transport.
                        if (errorCode == 1) {
                            if (pendingLink != null && pendingLink.connectionType != null) {
                                expected = pendingLink.connectionType.ordinal();
                            }
                            pendingLink = null;
                            retryLink = null;
                            connectingLink = null;
                            if (listener != null) {
                                listener.onProgress(expected, 518);
                            }
                        } else if (errorCode == 2) {
                            PrinterConnection currentPending;
                            // Clears the in-flight flag so connect's retryLink and connectingLink
                            // checks pass, since both fields refer to the same object.
                            if (retryLink != null) retryLink.closed = false;
                            currentPending = retryLink;
                            connect(currentPending);
                        } else if (listener != null) {
                            // Clears all attempt state so the next connect is not refused with
                            // 513.
                            connectingLink = null;
                            retryLink = null;
                            pendingLink = null;
                            listener.onProgress(expected, errorCode);
                        }
                    } else if (msg.what == 0) {
                        // 配对完成后重新发起连接
                        if (pendingLink == null) return;
                        // Clears the in-flight flag so connect's pendingLink check passes; the new
                        // attempt finds the device bonded and connects directly.
                        pendingLink.closed = false;
                        connect(pendingLink);
                    } else if (msg.what == 5) {
                        if (activeLink == null) return;
                        resetConnection();
                    }
                }
            };
        }
        return true;
    }

    /**
     * 重置连接状态
     */
    protected void resetConnection() {
        // Unlike disconnect, this does not require the link to be open, and it clears all four
        // link fields for every transport.
        if (this.activeLink == null || this.activeLink.connectionType == null) return;
        PrinterManager.ConnectionType issueType = this.activeLink.connectionType;
        switch (issueType) {
            case BLE:
                if (this.activeLink.gatt != null) {
                    try {
                        this.activeLink.gatt.disconnect();
                    } catch (Exception e) {
                    }
                }
                break;
            case SPP:
                if (this.activeLink.socket != null) {
                    try {
                        this.activeLink.socket.close();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                break;
            case USB:
                if (this.activeLink.usbConnection != null) {
                    this.activeLink.usbConnection.close();
                    this.activeLink.usbConnection = null;
                    this.activeLink.outEndpoint = null;
                    this.activeLink.inEndpoint = null;
                    this.activeLink.connectTimeout = -1;
                    this.activeLink.writeTimeout = -1;
                    if (this.listener != null) {
                        this.listener.onProgress(PrinterManager.ConnectionType.USB.ordinal(), 4);
                    }
                }
                break;
            default:
                break;
        }
        if (this.scheduler != null) {
            this.scheduler.shutdownNow();
        }
        this.connectingLink = null;
        this.activeLink = null;
        this.pendingLink = null;
        this.retryLink = null;
    }

    /**
     * 发送数据到已连接的设备
     *
     * @param payload 要发送的数据
     * @return 0表示成功，-1表示失败
     */
    public int write(byte[] payload) {
        // Returns -1 when there is no link or the payload is null or empty; for BLE, 0 means the
        // data was queued, not delivered.
        if (activeLink == null || payload == null || payload.length == 0) return -1;
        if (this.activeLink.connectionType == PrinterManager.ConnectionType.COM || this.activeLink.connectionType == PrinterManager.ConnectionType.WIFI) {
            return -1;
        }

        if (this.activeLink.connectionType == PrinterManager.ConnectionType.BLE) {
            final int count = payload.length % activeLink.mtu; /* 剩余位置 */
            byte[] block;
            LinkedList<byte[]> chunks = new LinkedList<>();
            /* 按MTU切分每一块 */
            for (int index = 0; ; index++) {
                // Example with mtu 253 and 600 bytes: starts 0, 253 and 506 give chunks of 253,
                // 253 and 94; start 759 is past the last index, so the loop ends.
                int start = index * this.activeLink.mtu;
                int end = Math.min(payload.length, start + this.activeLink.mtu);
                if (start > (payload.length - 1) || start >= end) {
                    break;
                }
                block = Arrays.copyOfRange(payload, start, end);
                chunks.add(block);
            }
            if (!chunks.isEmpty()) {
                this.activeLink.pendingPackets.addAll(chunks);
            }
            // Starts a send only when no write is outstanding; otherwise the acknowledgement chain
            // picks up the newly queued chunks.
            if (!this.activeLink.busy && !activeLink.pendingPackets.isEmpty()) {
                gattCallback.onGattReady(activeLink.gatt);
            }
        } else if (this.activeLink.connectionType == PrinterManager.ConnectionType.SPP) {
            try {
                // A blocking write on the caller's thread, followed by a flush.
                this.activeLink.socket.getOutputStream().write(payload);
                this.activeLink.socket.getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        } else if (this.activeLink.connectionType == PrinterManager.ConnectionType.USB) {
            // USB大数据分块传输（每块16KB）
            try {
                // Payloads of up to 16384 bytes go in one transfer; a timeout of 0 waits with no
                // limit.
                if (payload.length <= 0x4000) {
                    this.activeLink.usbConnection.bulkTransfer(this.activeLink.outEndpoint, payload, payload.length, 0);
                } else {
                    // For 40000 bytes, count is 2: two 16384-byte transfers and then a final one
                    // of 7232 bytes.
                    int count = payload.length / 0x4000;
                    int flag = 0;
                    byte[] buffer = new byte[0x4000];
                    while (true) {
                        if (flag <= count - 1) {
                            System.arraycopy(payload, flag * 0x4000, buffer, 0, 0x4000);
                            this.activeLink.usbConnection.bulkTransfer(this.activeLink.outEndpoint, buffer, 0x4000, 0);
                            flag++;
                        } else {
                            break;
                        }
                    }

                    int remaining = payload.length - flag * 0x4000;
                    buffer = new byte[remaining];
                    System.arraycopy(payload, flag * 0x4000, buffer, 0, payload.length - flag * 0x4000);
                    this.activeLink.usbConnection.bulkTransfer(this.activeLink.outEndpoint, buffer, remaining, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    protected void sendOtaVerify() {
        // Requires firmware; with none this does nothing.
        if (otaFirmware == null || otaFirmware.length == 0) return;
        // The checksum covers the whole image, and the OTA state is cleared before the frame goes
        // out, so a later 0x83 reply fails the otaBlockSize check and sends no more chunks.
        byte check = ByteUtil.checksum(otaFirmware);
        otaFirmware = null;
        otaBlockSize = -1;
        otaSequence = -1;
        // The verify frame uses command 2 of initCommands with the single checksum byte as
        // content.
        byte[] v = PacketParser.nextFrame(PrinterTables.initCommands[2], new byte[]{check}, false);
        getInstance().write(v);
    }

    /**
     * 检查当前是否已连接
     *
     * @return true表示已连接
     */
    public boolean isConnected() {
        // Attempts in progress live in connectingLink with closed set to true and only become
        // activeLink on success, so this is true only after a connection has been promoted.
        return this.activeLink != null && !this.activeLink.closed;
    }

    protected void sendOtaChunk() {
        if (otaFirmware == null || otaFirmware.length == 0) return;
        // The chunk comes from ByteUtil.slice using the current sequence and block size; a null
        // result sends nothing, and the frame uses command 1 of initCommands.
        byte[] c = ByteUtil.slice(otaFirmware, otaSequence, otaBlockSize);
        if (c != null) getInstance().write(PacketParser.nextFrame(PrinterTables.initCommands[1], c, false));
    }

    /**
     * 单例持有者
     */
    private static class SingletonHolder {
        /**
         * Built when the holder class is first loaded, from getInstance.
         */
        private static final DeviceConnector instance = new DeviceConnector();
    }
}
