/*
 * Adapts the UTE BLE SDK to the app's DeviceConnection interface as a lazily created singleton
 * that scans for devices, connects by MAC address and receives the SDK's device callbacks. Scan
 * start, scan timeout, connect timeout and Bluetooth-state work run as integer-coded messages on a
 * Handler bound to the main looper; initBleClient creates it, and both configure and applyConfig
 * call initBleClient on demand before scheduling anything. Scan, connect and Bluetooth results go
 * to the registered CSConnectListener list under a ReentrantLock. SDK status and sync callbacks
 * are instead wrapped in Message objects carrying a CSBaseResponse and posted on the protocol work
 * manager's EventBus. The isScanning and isConnecting flags, targetMac, the merged connectConfig
 * and currentDevice are shared by the scan, connect and callback paths, and the public lists keep
 * the latest synced data for other classes to read.
 */
package com.draralor.connect.three.ute;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draralor.R;
import com.draralor.bean.CSConstant;
import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.http.CSBaseResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFDontDisturbModeResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFMusicResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.measure.DeviceConnection;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSConnectParseDataListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSThreadPools;
import com.yc.utesdk.bean.BloodPressureInfo;
import com.yc.utesdk.bean.CSBPDevicePmInfo;
import com.yc.utesdk.bean.CSBPHeartRateAndOxygenInfo;
import com.yc.utesdk.bean.HeartRateBestValueInfo;
import com.yc.utesdk.bean.HeartRateHourBestValueInfo;
import com.yc.utesdk.bean.HeartRateInfo;
import com.yc.utesdk.bean.HeartRateRestInfo;
import com.yc.utesdk.bean.MusicPushInfo;
import com.yc.utesdk.bean.OxygenInfo;
import com.yc.utesdk.bean.SleepInfo;
import com.yc.utesdk.bean.SportsDataInfo;
import com.yc.utesdk.bean.SportsModeInfo;
import com.yc.utesdk.bean.SportsRealDataInfo;
import com.yc.utesdk.bean.StepOneDayAllInfo;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;
import com.yc.utesdk.command.WriteCommandToBLE;
import com.yc.utesdk.listener.BleConnectStateListener;
import com.yc.utesdk.listener.BloodPressureChangeListener;
import com.yc.utesdk.listener.CallSmsAppRemindListener;
import com.yc.utesdk.listener.CsbpChangeListener;
import com.yc.utesdk.listener.DeviceAlarmListener;
import com.yc.utesdk.listener.DeviceMusicListener;
import com.yc.utesdk.listener.DeviceShortcutSwitchListener;
import com.yc.utesdk.listener.HeartRateChangeListener;
import com.yc.utesdk.listener.MultiSportsListener;
import com.yc.utesdk.listener.OxygenChangeListener;
import com.yc.utesdk.listener.SimpleCallbackListener;
import com.yc.utesdk.listener.SleepChangeListener;
import com.yc.utesdk.listener.StepChangeListener;
import com.yc.utesdk.log.LogUtils;
import com.yc.utesdk.scan.UteScanCallback;
import com.yc.utesdk.scan.UteScanDevice;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * UTE设备的扫描、连接及连接后各类回调的统一处理
 */
public class UteConnectManager implements DeviceConnection, UteScanCallback, BleConnectStateListener,
        SimpleCallbackListener, CsbpChangeListener, BloodPressureChangeListener, DeviceAlarmListener,
        CallSmsAppRemindListener, DeviceMusicListener, HeartRateChangeListener, StepChangeListener,
        OxygenChangeListener, SleepChangeListener, MultiSportsListener, DeviceShortcutSwitchListener {
    /**
     * Tag passed to the CSLOG and LogUtils calls in this class.
     */
    private static final String logTag = "a";

    /**
     * Returns the single instance held by the nested holder class, so the private constructor runs
     * once, on the first call.
     */
    public static UteConnectManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds the instance, only when
     * getInstance first reads the field.
     */
    private static class Instance {
        private static UteConnectManager instance = new UteConnectManager();
    }

    /**
     * Cleared at the start of each scan in configure; applyConfig searches it by MAC, ignoring
     * case, to copy a known device name into currentDevice.
     */
    public ArrayList<CSDeviceInfo> scannedDevices;
    int pendingType = -1;
    Context context;

    /**
     * Latest daily step snapshot from onStepChange; each callback overwrites it, and it stays null
     * until the first step callback.
     */
    public StepOneDayAllInfo lastStepInfo;
    /**
     * Latest real-time heart rate; onBloodPressureRealTime reads it to fill the heart-rate field
     * of a pressure result, using 0 while it is still null.
     */
    private HeartRateInfo lastHeartRateInfo;
    /**
     * Latest real-time oxygen reading; onBloodPressureRealTime uses its value as the SpO2 field,
     * or 0 while it is still null.
     */
    private OxygenInfo lastOxygenInfo;

    /**
     * Playback flag flipped on each device play/pause request in onDeviceMusicStatus;
     * notifyConnectResult resets it to false on a successful connection.
     */
    boolean musicActive;
    /**
     * Fetched from the app context the first time the device sends a play/pause request, then
     * reused.
     */
    AudioManager audioManager = null;

    /**
     * Main-looper handler built once by initBleClient; code that posts to it checks for null
     * because it does not exist before the first initBleClient call.
     */
    Handler handler;
    /**
     * Shared UTE client from the SDK; stays null until initBleClient, and getDevice returns it as
     * is.
     */
    UteBleClient bleClient;
    /**
     * Connection object taken from bleClient; initBleClient installs this manager on it as the
     * listener for every SDK callback type it implements.
     */
    UteBleConnection bleConnection;
    private CSConnectParseDataListener parseDataListener;

    /**
     * Private so getInstance is the only way in; it builds the listener list and the lock, so
     * neither is null once construction is done.
     */
    private UteConnectManager() {
        isConnecting = false;
        connectFlag = false;
        connectListeners = new LinkedList<CSConnectListener>();
        lock = new ReentrantLock();
        isScanning = false;
        scannedDevices = new ArrayList<>();
    }

    private int state;

    /**
     * 监听列表
     */
    private LinkedList<CSConnectListener> connectListeners;

    /**
     * Guards connectListeners: adding and removing listeners and each notify loop take this lock.
     * Because it is reentrant, a listener notified on the same thread can take it again without
     * blocking itself.
     */
    private Lock lock;

    @Override
    public int getState() {
        return state;
    }

    /**
     * Manages listener registration only: with listenChanged false it removes the first registered
     * listener equal to the argument, and with true it clears the whole list. No Bluetooth
     * connection is opened here; applyConfig does that.
     */
    @Override
    public void connect(boolean listenChanged, CSConnectListener listener) {
        lock.lock();
        try {
            if (!listenChanged) {
                int connectListenerIndex = -1;
                int listenerSize = connectListeners.size();
                // Searches by index and then removes by position. equals is called on the
                // argument, so a null listener with a non-empty list throws NullPointerException,
                // which the catch below prints.
                for (int i = 0; i < listenerSize; i++) {
                    if (listener.equals(connectListeners.get(i))) {
                        connectListenerIndex = i;
                        break;
                    }
                }
                if (-1 != connectListenerIndex) {
                    CSLOG.d(logTag, "removeListener index=" + connectListenerIndex);
                    connectListeners.remove(connectListenerIndex);
                }
            } else {
                connectListeners.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clears the connecting flag and nothing else; the SDK link is closed by release(), which
     * calls bleClient.disconnect().
     */
    @Override
    public void disconnect() {
        isConnecting = false;
    }

    /**
     * Adds the listener only when no equal listener is already registered, so registering the same
     * object twice still gives one callback per event.
     */
    @Override
    public void setConnectListener(CSConnectListener connectListener) {
        lock.lock();
        try {
            if (!connectListeners.contains(connectListener)) {
                connectListeners.add(connectListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Starts a scan. It makes sure the SDK client and handler exist, refuses while a scan or
     * connection is running, checks location permission, merges the incoming Bluetooth config into
     * the stored one, releases any current connection when a target MAC is given, then asks the
     * handler to start scanning, or reports the Bluetooth state when the adapter is off.
     */
    @Override
    public void configure(CSBaseConnectConfig connectConfig) {
        CSLOG.d(logTag, "startScanBluetoothDeivce isScaning=" + isScanning + "   isConnecting=" + isConnecting);
        // initBleClient also creates the handler that the start-scan message needs further down.
        if (null == bleClient) {
            initBleClient(connectConfig);
        }
        // A second call during a scan or connection returns without any listener callback, so
        // callers see no onStopScan for it.
        if (isScanning || isConnecting) {
            return;
        }

        // Without location permission listeners get onStopScan(3500); isScanning has not been set
        // yet, so a later call can try again.
        if (!hasLocationPermission()) {
            notifyStopScan(3500);
            return;
        }

        scannedDevices.clear();
        // Set before the start message is sent; it is cleared by the scan-timeout message, by
        // startReceiving, or by the Bluetooth-off branch below.
        isScanning = true;

        // Merge rule: only non-empty strings and non-zero numbers overwrite the stored config, so
        // a field left empty or 0 keeps its earlier value. For example, an incoming scan time of 0
        // leaves the previously stored scan time in use.
        if (null != connectConfig && null != connectConfig.getData() && connectConfig.getData() instanceof CSBluetoothConnectConfig) {
            CSBluetoothConnectConfig bluetoothConnectConfig = (CSBluetoothConnectConfig) connectConfig.getData();
            if (null != bluetoothConnectConfig) {
                // targetMac changes only when a MAC is supplied; a config without one leaves any
                // earlier target in place until startReceiving clears it.
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getDeviceMac())) {
                    targetMac = bluetoothConnectConfig.getDeviceMac();
                }
                // The first config creates the stored object; later calls merge into that same
                // object.
                if (null == this.connectConfig) {
                    this.connectConfig = new CSBluetoothConnectConfig();
                }
                // When the incoming config asks for it, the stored scan type preference and the
                // scanType and scanMode fields go back to 0 before the other fields are copied.
                if (bluetoothConnectConfig.isInitScanType()) {
                    resetScanType();
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getDeviceKey())) {
                    this.connectConfig.setDeviceKey(bluetoothConnectConfig.getDeviceKey());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getUuidCccd())) {
                    this.connectConfig.setUuidCccd(bluetoothConnectConfig.getUuidCccd());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getUuidRead())) {
                    this.connectConfig.setUuidRead(bluetoothConnectConfig.getUuidRead());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getUuidService())) {
                    this.connectConfig.setUuidService(bluetoothConnectConfig.getUuidService());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getUuidWrite())) {
                    this.connectConfig.setUuidWrite(bluetoothConnectConfig.getUuidWrite());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getUuidClassic())) {
                    this.connectConfig.setUuidClassic(bluetoothConnectConfig.getUuidClassic());
                }
                if (bluetoothConnectConfig.getMaxSendLength() != 0) {
                    this.connectConfig.setMaxSendLength(bluetoothConnectConfig.getMaxSendLength());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getDeviceMac())) {
                    this.connectConfig.setDeviceMac(bluetoothConnectConfig.getDeviceMac());
                }
                if (0 != bluetoothConnectConfig.getScanDelayStartTime()) {
                    this.connectConfig.setScanDelayStartTime(bluetoothConnectConfig.getScanDelayStartTime());
                }
                if (0 != bluetoothConnectConfig.getScanTime()) {
                    this.connectConfig.setScanTime(bluetoothConnectConfig.getScanTime());
                }
                if (0 != bluetoothConnectConfig.getConnectTimeOut()) {
                    this.connectConfig.setConnectTimeOut(bluetoothConnectConfig.getConnectTimeOut());
                }
            }
        }
        // mergeConnectConfig applies the same copy-if-set rules, so running it after the block
        // above leaves the stored values as they already are.
        mergeConnectConfig(connectConfig);

        // When scanning for one MAC while another device is connected, that connection is released
        // first so the target can be connected once it is found.
        if (!TextUtils.isEmpty(targetMac)) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null
                    && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                // 按MAC地址进行连接的时候，若已经存在连接的设备，则进行释放
                release();
            }
        }

        scannedDevices.clear();
        // bleClient cannot be null here because initBleClient ran at the top when it was missing.
        boolean bluetoothEnable = bleClient.isBluetoothEnable();
        if (bluetoothEnable) {
            if (null != handler) {
                // Handled on the main thread: it schedules the scan timeout and starts the SDK
                // scan with the stored scan time.
                handler.sendEmptyMessage(10002);
            }
        } else {
            // Both flags are reset so the early return above does not block a retry once Bluetooth
            // is switched on.
            isScanning = false;
            isConnecting = false;
            if (null != handler) {
                // Leads to notifyBluetoothEnable with the current adapter state, which is off on
                // this path.
                handler.sendEmptyMessage(10008);
            }
        }
    }

    /**
     * Asks PackageManager whether this app's package holds ACCESS_COARSE_LOCATION; anything other
     * than PERMISSION_GRANTED counts as missing.
     */
    private boolean hasLocationPermission() {
        PackageManager pkManager = DraraLorBase.getInstance().appContext.getPackageManager();
        int fineLocationPermission =
                pkManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                        DraraLorBase.getInstance().appContext.getPackageName());
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public Object getDevice() {
        return bleClient;
    }

    @Override
    public void setParseDataListener(CSConnectParseDataListener parseDataListener) {
        this.parseDataListener = parseDataListener;
    }

    /**
     * Stops scanning: cancels the SDK scan, drops the pending scan start and timeout messages,
     * clears targetMac and sends onStopScan(0) to listeners. The connect-timeout message is not
     * removed, so a connection attempt in progress keeps its timeout.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void startReceiving() {
        CSLOG.i(logTag, "stopScan()");
        isScanning = false;
        isConnecting = false;
        if (null != bleClient) {
            bleClient.cancelScan();
        }

        if (null != handler) {
            // Removing the timeout here keeps a stopped scan from later reporting a "no matching
            // device" failure.
            handler.removeMessages(10004);
            handler.removeMessages(10005);
            handler.removeMessages(10002);
            handler.removeMessages(10003);
        }
        // With targetMac empty, onScanning no longer starts a connection automatically when the
        // target shows up.
        targetMac = "";

        notifyStopScan(0);
    }


    /**
     * Stored, merged connection settings; null until configure or applyConfig merges a Bluetooth
     * config into it. Scan time, device key, Bluetooth type and UUIDs are read from here.
     */
    CSBluetoothConnectConfig connectConfig;
    /**
     * True from the moment applyConfig starts connecting; cleared by a state-0 callback, the
     * connect timeout or error messages, release, disconnect or startReceiving.
     */
    boolean isConnecting = false;
    boolean connectFlag = false;
    /**
     * Device being connected, rebuilt by applyConfig on each attempt and passed to the
     * connect-result notifications; it can still hold the previous device when an attempt fails
     * early.
     */
    CSDeviceInfo currentDevice;

    /**
     * When non-empty, onScanning connects as soon as an advertisement from this address arrives,
     * and a scan timeout reports failure 3403 for it.
     */
    String targetMac;

    /**
     * Connects to the MAC in the given config: it stops any scan, checks the MAC, copies timeout
     * and packet length, builds currentDevice, arms a connect timeout and hands the SDK connect
     * call to a worker thread. The outcome arrives later through onConnecteStateChange or the
     * handler's timeout message.
     */
    @Override
    public void applyConfig(CSBaseConnectConfig connectConfig) {
        // initBleClient also creates the handler that holds the connect timeout armed below.
        if (null == bleClient || null == bleConnection) {
            initBleClient(connectConfig);
        }

        CSLOG.i(logTag,"开始连接蓝牙地址  config=" +connectConfig );
        // The full config is merged only when nothing is stored yet; otherwise just the timeout
        // and send length are copied further down and the other stored fields stay as they were.
        if (null == this.connectConfig) {
            CSLOG.i(logTag,"connectBluetooth 没有初始化配置  直接连接的");
            mergeConnectConfig(connectConfig);
        }

        if (null == bleClient || null == bleConnection) {
            initBleClient(connectConfig);
        }

        // Cancels any running scan, clears targetMac and sends onStopScan(0) before connecting, so
        // the scan timeout cannot fire during the attempt.
        startReceiving();
        boolean resultFlag = false;
        // resultFlag becomes true only for CSBluetoothConnectConfig data with a non-empty MAC; a
        // null config, another data type or an empty MAC ends in failure 3401.
        if (null != connectConfig && null != connectConfig.getData() && connectConfig.getData() instanceof CSBluetoothConnectConfig) {
            CSBluetoothConnectConfig bluetoothConnectConfig = (CSBluetoothConnectConfig) connectConfig.getData();
            if (TextUtils.isEmpty(bluetoothConnectConfig.getDeviceMac())) {
                resultFlag = false;
            } else {
                resultFlag = true;
            }
        }
        if (!resultFlag) {
            notifyConnectResult(false, currentDevice, 3401, "连接设备的MAC地址异常");
            return;
        }
        // Reached only after resultFlag confirmed the data type, so these casts match it.
        if (0 != ((CSBluetoothConnectConfig) connectConfig.getData()).getConnectTimeOut()) {
            this.connectConfig.setConnectTimeOut(((CSBluetoothConnectConfig) connectConfig.getData()).getConnectTimeOut());
        }
        if (((CSBluetoothConnectConfig) connectConfig.getData()).getMaxSendLength() != 0) {
            this.connectConfig.setMaxSendLength(((CSBluetoothConnectConfig) connectConfig.getData()).getMaxSendLength());
        }
        String deviceMac = ((CSBluetoothConnectConfig) connectConfig.getData()).getDeviceMac();
        // A fresh device record per attempt; its name stays empty unless the scan list holds the
        // same address.
        currentDevice = new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE, "", deviceMac);
        // The loop does not stop at the first hit, so the last matching entry sets the name;
        // "aa:bb" and "AA:BB" count as the same address.
        for (CSDeviceInfo deviceInfo : scannedDevices) {
            if (deviceInfo.getDeviceId().equalsIgnoreCase(deviceMac)) {
                currentDevice.setDeviceName(deviceInfo.getDeviceName());
            }
        }
        // Set before the worker starts, so repeated advertisements of the target in onScanning do
        // not start a second connection.
        isConnecting = true;
        if (null != bleClient && !TextUtils.isEmpty(deviceMac)) {
            if (null != handler) {
                // Removing first keeps a single pending timeout; the delay is the literal 70000
                // ms, and a state 0 or 2 callback removes it before it fires.
                handler.removeMessages(10006);
                handler.sendEmptyMessageDelayed(10006, 70000L);
            }
            // The SDK connect call runs on a CSThreadPools worker instead of the calling thread;
            // success or loss comes back through onConnecteStateChange.
            CSThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    bleClient.connect(deviceMac);
                }
            });
        } else {
            // Reached when bleClient is null, since the MAC was already checked; the connected
            // device record is marked disconnected and listeners get failure 3404.
            CSLOG.w(logTag, "BluetoothAdapter not initialized or unspecified address.");
            isConnecting = false;
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
            notifyConnectResult(false, currentDevice, 3404, "设备连接信息非法");
        }
    }

    /**
     * Gets or creates the SDK client, installs this manager as every SDK listener it implements,
     * turns on SDK logging, registers notification channels on Android 8.0 and later, and builds
     * the main-looper handler once. Calling it again re-installs the listeners but keeps the
     * existing handler.
     */
    public void initBleClient(CSBaseConnectConfig connectConfig) {
        context = DraraLorBase.getInstance().appContext;

        // Reuses an SDK client that already exists instead of initializing it a second time.
        if (UteBleClient.getUteBleClient() == null) {
            bleClient = UteBleClient.initialize(DraraLorBase.getInstance().appContext);
        } else {
            bleClient = UteBleClient.getUteBleClient();
        }

        // Each setter replaces whatever listener was installed before with this manager.
        bleConnection = bleClient.getUteBleConnection();
        bleConnection.setConnectStateListener(this);
        bleConnection.setSimpleCallbackListener(this);
        bleConnection.setCsbpChangeListener(this);
        bleConnection.setBloodPressureChangeListener(this);
        bleConnection.setDeviceAlarmListener(this);
        bleConnection.setCallSmsAppRemindListener(this);
        bleConnection.setDeviceMusicListener(this);
        bleConnection.setHeartRateChangeListener(this);
        bleConnection.setSleepChangeListener(this);
        bleConnection.setMultiSportsListener(this);
        bleConnection.setOxygenChangeListener(this);
        bleConnection.setStepChangeListener(this);
        bleConnection.setDeviceShortcutSwitchListener(this);

        // Turns on the SDK's own log output.
        LogUtils.setLogEnable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0 通知设置
            DfuServiceInitiator.createDfuNotificationChannel(context);

            // Three low-importance channels without badges; the file channel uses private
            // lockscreen visibility, the other two public.
            final NotificationChannel deviceChannel =
                    new NotificationChannel("connected_device_channel",
                            context.getString(R.string.ute_channel_connected_devices_title),
                            NotificationManager.IMPORTANCE_LOW);
            deviceChannel.setDescription(context.getString(R.string.ute_channel_connected_devices_description));
            deviceChannel.setShowBadge(false);
            deviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            final NotificationChannel saveFileChannel =
                    new NotificationChannel("file_saved_channel",
                            context.getString(R.string.ute_channel_files_title),
                            NotificationManager.IMPORTANCE_LOW);
            saveFileChannel.setDescription(context.getString(R.string.ute_channel_files_description));
            saveFileChannel.setShowBadge(false);
            saveFileChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            final NotificationChannel warningChannel =
                    new NotificationChannel("proximity_warnings_channel",
                            context.getString(R.string.ute_channel_proximity_warnings_title),
                            NotificationManager.IMPORTANCE_LOW);
            warningChannel.setDescription(context.getString(R.string.ute_channel_proximity_warnings_description));
            warningChannel.setShowBadge(false);
            warningChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // The DFU library's channel is created above; these three are registered here with the
            // system NotificationManager.
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(deviceChannel);
            notificationManager.createNotificationChannel(saveFileChannel);
            notificationManager.createNotificationChannel(warningChannel);
        }

        // The handler is built once on the main looper, so every handleScanMessage case runs on the
        // main thread.
        if (null == handler) {
            handler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handleScanMessage(msg);
                }
            };
        }
    }


    /**
     * Runs on the main looper and dispatches the scan and connect codes; the returned value is
     * ignored by the caller in handleMessage.
     */
    private boolean handleScanMessage(Message message) {
        switch (message.what) {
            // 蓝牙开关状态
            case 10008: {
                // configure sends this only when Bluetooth is off, so listeners receive
                // onEnableBluetooth with the adapter's current state.
                notifyBluetoothEnable(isBluetoothEnabled());
                break;
            }
            // 开始扫描
            case 10002: {
                // Both the timeout and the SDK scan use the stored scan time; a value of 10000
                // gives a scan that the timeout message ends after 10 s.
                CSLOG.d(logTag, "MESSAGE_START_SCAN1 扫描方式1  开始  " + connectConfig.getScanTime());
                // Removing first keeps one pending timeout even if the start message arrives
                // twice.
                handler.removeMessages(10004);
                handler.sendEmptyMessageDelayed(10004, connectConfig.getScanTime());
                if (null != bleClient) {
                    bleClient.scanDevice(this, connectConfig.getScanTime());
                }
                break;
            }
            // 扫描超时
            case 10004: {
                CSLOG.d(logTag, "MESSAGE_SCAN_TIMEOUT 扫描方式  超时");
                // Ends the scan: clears the flag, cancels the SDK scan and, when a target MAC was
                // being searched for, reports failure 3403 for a device built from that MAC before
                // sending onStopScan(0).
                isScanning = false;

                if (null != bleClient) {
                    bleClient.cancelScan();
                }

                if (!TextUtils.isEmpty(targetMac)) {
                    notifyConnectResult(false, new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE, "", targetMac), 3403, "没有符合的设备");
                }

                notifyStopScan(0);
                break;
            }
            // 连接超时
            case 10006: {
                CSLOG.d(logTag, "连接设备超时");
                // Connect timeout: clears both flags, marks the connected device record
                // disconnected, reports 3402 for currentDevice, then release() closes the SDK
                // link.
                isConnecting = false;
                isScanning = false;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                notifyConnectResult(false, currentDevice, 3402, "连接设备超时了");
                release();
                break;
            }
            // 连接出错
            case 10009: {
                // Connect error: the failure code comes from arg1 and the text from obj, or a
                // default text when obj is null; the link is then released.
                isConnecting = false;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                CSLOG.d(logTag, "连接设备出错");
                notifyConnectResult(false, currentDevice, message.arg1, null == message.obj ? "连接设备出错了" : message.obj.toString());
                release();
                break;
            }

            default:
                break;
        }
        return true;
    }

    /**
     * Wraps the found device into a CSDeviceInfo with its address and RSSI and passes it to
     * listeners; the name argument may come from the scan record rather than the device.
     */
    @SuppressLint("MissingPermission")
    private void notifyDeviceFound(String deviceName, BluetoothDevice device, int rssi) {
        CSLOG.i(logTag, "发送通知：类型：" + device.getType() + "," + device.getName());
        notifyScanDevice(new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE, deviceName, device.getAddress(), rssi));
    }

    @Override
    public void onScanComplete(List<UteScanDevice> scanDevices) {

    }

    /**
     * Filters each advertisement and reports matches, then connects automatically when the address
     * equals targetMac. With a device key set, a name matches when it contains the key ignoring
     * case and the configured Bluetooth type is 0 or equals the device's type; without a key every
     * named device is reported.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onScanning(UteScanDevice scanDevice) {
        if (null == scanDevice || null == scanDevice.getDevice()) {
            return;
        }
        BluetoothDevice device = scanDevice.getDevice();
        byte[] record = scanDevice.getScanRecord();
        CSLOG.i(logTag, "扫描方式1 到的蓝牙名称为：" + device.getName() + ",扫描到的蓝牙地址为：" + device.getAddress() + "  byte="
                + (null == record || record.length <= 0 ? "null" : new String(record)) + ",蓝牙配置类型：" + connectConfig.getBluetoothType());

        String deviceName = device.getName();
        // do/while(false) gives a block that break can leave, so a device with a name skips the
        // scan-record fallback.
        do {
            if (!TextUtils.isEmpty(deviceName)) {
                if (null != connectConfig && !TextUtils.isEmpty(connectConfig.getDeviceKey())) {
                    // Example: key "ab" and name "XAB-2" match because both are lower-cased before
                    // the contains check.
                    if (deviceName.toLowerCase().contains(connectConfig.getDeviceKey().toLowerCase()) && (connectConfig.getBluetoothType() == 0 || device.getType() == connectConfig.getBluetoothType())) {
                        notifyDeviceFound(device.getName(), device, scanDevice.getRssi());
                    }
                } else {
                    notifyDeviceFound(device.getName(), device, scanDevice.getRssi());
                }
                break;
            }
            // Reached only when the device name is empty, since a non-empty name breaks out above.
            if (TextUtils.isEmpty(deviceName)) {
                if (null != record && record.length > 0) {
                    // The whole raw scan record is turned into a String with the platform default
                    // charset and used both for matching and as the reported name.
                    String byteName = new String(record);
                    if (!TextUtils.isEmpty(byteName)) {
                        if (null != connectConfig && !TextUtils.isEmpty(connectConfig.getDeviceKey())) {
                            if (byteName.toLowerCase().contains(connectConfig.getDeviceKey().toLowerCase()) && (connectConfig.getBluetoothType() == 0 || device.getType() == connectConfig.getBluetoothType())) {
                                notifyDeviceFound(byteName, device, scanDevice.getRssi());
                            }
                        } else {
                            notifyDeviceFound(byteName, device, scanDevice.getRssi());
                        }
                    }
                }
            }
        } while (false);

        // Runs apart from the name filter, so the target address connects even when its name does
        // not contain the device key.
        if (!TextUtils.isEmpty(targetMac) && device.getAddress().equalsIgnoreCase(targetMac)) {
            if (!isConnecting) {
                // Copied to a local because applyConfig calls startReceiving, which clears
                // targetMac.
                String connectMac = targetMac;
                if (null != handler) {
                    // Drops the scan timeout so it cannot report 3403 while the connection starts.
                    handler.removeMessages(10004);
                }
                if (null != connectConfig) {
                    // The stored config is passed back in with the MAC set; applyConfig then sees
                    // a stored config and copies only timeout and send length from it.
                    connectConfig.setDeviceMac(targetMac);
                    applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE, connectConfig));
                } else {
                    applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE, new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceMac(connectMac).build()));
                }
            }
        }
    }

    /**
     * Turns the SDK's general result code i into protocol messages on the work manager's EventBus,
     * using code 100 for success and 109 for failure with the code as payload. Codes that match no
     * branch, or that only log, still post a message with arg1 0 and a null obj, so receivers must
     * accept empty messages.
     */
    @Override
    public void onSimpleCallback(boolean b, int i) {
        CSLOG.d(logTag, "onSimpleCallback boolean=" + b + "  i=" + i);
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        if (i == 3) {

            LogUtils.d(logTag, "手环点击 确认 按钮");
        } else if (i == 4) {
            LogUtils.d(logTag, "手环已经存在有效ID");
        } else if (i == 5) {
            LogUtils.d(logTag, "手环不存在有效ID");
        } else if (i == 6) {
            LogUtils.d(logTag, "手环点击 取消 按钮");
        } else if (i == 1) {

            // Sends the account id 12345 to the device, drops pending scan messages and restarts
            // the 70000 ms connect timeout, which the state-2 callback removes once the link is
            // bound.
            WriteCommandToBLE.getInstance().sendAccountId(12345);
            if (handler != null) {
                handler.removeMessages(10006);
                handler.removeMessages(10005);
                handler.removeMessages(10004);
                handler.sendEmptyMessageDelayed(10006, 70000);
            }
        } else if (i == 12) {
            CSLOG.i(logTag, "---同步时间成功");
        } else if (i == 24) {
            CSLOG.i(logTag, "UTE设置天气" + (!b ? "失败" : "成功"));
            message.arg1 = 87;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 87, i);
            } else {
                message.obj = new CSBaseResponse(109, "UTE设置天气失败", 87, i);
            }
        } else if (i == 13) {
            // One result gives three messages: arg1 89 on the main message, plus messages with
            // arg1 23 and 304 posted at once. Because message.arg1 is set to 89 first, both extra
            // responses carry 89 as their third constructor argument.
            message.arg1 = 89;
            message.obj = new CSBaseResponse(100, "", 89, i);
            Message sencondEntity = new Message();
            sencondEntity.what = CSConstant.HANDLER_RECIVER_DATA;
            sencondEntity.arg1 = 23;
            sencondEntity.obj = new CSBaseResponse(100, "", message.arg1, i);
            CSProtocolWorkManager.getInstance().getmEventBus().post(sencondEntity);

            Message dontDisturbEntity = new Message();
            dontDisturbEntity.what = CSConstant.HANDLER_RECIVER_DATA;
            dontDisturbEntity.arg1 = 304;
            dontDisturbEntity.obj = new CSBaseResponse(100, "", message.arg1, i);
            CSProtocolWorkManager.getInstance().getmEventBus().post(dontDisturbEntity);

        } else if (i == 14) {
            CSLOG.i(logTag, "UTE设置天气" + (!b ? "失败" : "成功"));
            // Posted with arg1 91: code 100 when b is true, 109 with the failure text otherwise.
            message.arg1 = 91;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 91, i);
            } else {
                message.obj = new CSBaseResponse(109, "UTE发送找设备失败", 91, i);
            }
        } else if (i == 18) {
            CSLOG.d(logTag, "ute设置久坐 " + (!b ? "失败" : "成功"));
            message.arg1 = 86;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 86, i);
            } else {
                message.obj = new CSBaseResponse(109, "UTE设置久坐失败", 86, i);
            }
        } else if (i == 15) {
            CSLOG.d(logTag, "ute找手机设置开关" + (!b ? "失败" : "成功"));
        } else if (i == 16) {
            CSLOG.d(logTag, "ute找手机 " + (!b ? "失败" : "成功"));
        } else if (i == 17) {
            CSLOG.d(logTag, "ute 设备端" + (b ? "震动" : "停止"));

        } else if (i == 8) {

            CSLOG.d(logTag, "ute找手机  设备端发起 ");

            message.arg1 = 218;
            message.obj = new CSBaseResponse(100, "", 218, i);

            // When the device starts a find-phone request, the ring status is sent back to it as
            // on and arg1 218 is posted.
            bleConnection.setAppRingStatusToDevice(true);
        } else if (i == 21) {
            CSLOG.d(logTag, "ute设置勿扰 " + (!b ? "失败" : "成功"));
            message.arg1 = 302;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 302, i);
            } else {
                message.obj = new CSBaseResponse(109, "UTE设置勿扰模式失败", 302, i);
            }
        }
        // Posted for every code, including those that set no arg1 or obj.
        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    @Override
    public void onDeviceShortcutSwitch(boolean b, byte[] bytes) {
        // Only logs the switch bytes; the bits are decoded in onDeviceShortcutSwitchStatus.
        CSLOG.d(logTag, "onDeviceShortcutSwitch boolean=" + b + "  b=" + CSHex.bytesToHexString(bytes));
    }

    @Override
    public void onHeartRateBestValue(HeartRateBestValueInfo heartRateBestValueInfo) {
        CSLOG.d(logTag, "HeartRateBestValueInfo   heartRateBestValueInfo=" + heartRateBestValueInfo.toString());
    }

    @Override
    public void onHeartRateHourRestBestValue(HeartRateHourBestValueInfo heartRateHourBestValueInfo) {
        CSLOG.d(logTag, "onHeartRateHourRestBestValue   heartRateHourBestValueInfo=" + heartRateHourBestValueInfo.toString());
    }

    /**
     * Keeps the latest reading for the blood-pressure result and, when its time is a multiple of
     * 10, posts a string event on the default EventBus rather than the protocol bus. For example,
     * time 1230 posts and 1235 does not.
     */
    @Override
    public void onHeartRateRealTime(HeartRateInfo heartRateInfo) {
        CSLOG.d(logTag, "onHeartRateRealTime   heartRateInfo=" + heartRateInfo);
        lastHeartRateInfo = heartRateInfo;

        if (heartRateInfo.getTime() % 10 == 0) {
            // 时间为10的整数倍时通知首页刷新
            CSLOG.d(logTag, "onHeartRateRealTime   try sync data heartRateInfo.getTime()=" + heartRateInfo.getTime());
            EventBus.getDefault().post("EVENT_UPDATE_MAIN_HEALTH_FRAGMENT");
        }
    }

    @Override
    public void onHeartRateRest(HeartRateRestInfo heartRateRestInfo) {
        CSLOG.d(logTag, "onHeartRateRest   heartRateRestInfo=" + heartRateRestInfo.toString());
    }

    @Override
    public void onHeartRateRestSyncFail() {

    }

    @Override
    public void onHeartRateRestSyncSuccess(List<HeartRateRestInfo> rateRestList) {

    }

    @Override
    public void onHeartRateRestSyncing() {

    }

    /**
     * Codes 1 and 2 post arg1 20 with 100 or 109; any other code posts a message with arg1 0 and
     * no response.
     */
    @Override
    public void onHeartRateStatus(boolean b, int i) {
        CSLOG.d(logTag, "onHeartRateStatus   boolean=" + b + "  i=" + i);
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        if (i == 1 || i == 2) {
            message.arg1 = 20;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 20, i);
            } else {
                message.obj = new CSBaseResponse(109, "UTE设置24小时心率失败", 20, i);
            }
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    /**
     * Heart-rate sync failure goes out as arg1 150 with code 109; errors while posting are printed
     * and swallowed.
     */
    @Override
    public void onHeartRateSyncFail() {
        try {
            CSLOG.i(logTag, "onHeartRateSyncFail  ");
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 150;
            message.obj = new CSBaseResponse(109, "UTE同步心率失败", 150, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces heartRateList with the synced data and posts arg1 150 with code 100. A null list
     * makes addAll throw; the catch prints it and no message is posted.
     */
    @Override
    public void onHeartRateSyncSuccess(List<HeartRateInfo> heartRateList) {
        try {
            this.heartRateList.clear();
            this.heartRateList.addAll(heartRateList);
            CSLOG.i(logTag, "onHeartRateSyncSuccess  list=" + heartRateList.toString());
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 150;
            message.obj = new CSBaseResponse(100, "", 150, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHeartRateSyncing() {

    }

    @Override
    public void onMultiSportsRealData(SportsRealDataInfo sportsRealDataInfo) {
        CSLOG.i(logTag, "onMultiSportsRealData sportsRealDataInfo=" + sportsRealDataInfo.toString());
    }

    @Override
    public void onMultiSportsStatus(boolean b, int i, int i1) {
        CSLOG.i(logTag, "onMultiSportsStatus b=" + b + " status=" + i + "    sportMode=" + i1);
    }

    /**
     * Sports sync failure is posted as arg1 235 with code 109.
     */
    @Override
    public void onMultiSportsSyncFail() {
        try {
            CSLOG.i(logTag, "onMultiSportsSyncFail  ");
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 235;
            message.obj = new CSBaseResponse(109, "UTE同步运动失败", 235, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list is treated as empty, so a success message with arg1 235 is posted even when
     * nothing was synced.
     */
    @Override
    public void onMultiSportsSyncSuccess(List<SportsDataInfo> sportsList) {
        try {
            this.sportsList.clear();
            if (null == sportsList) {
                sportsList = new ArrayList<>();
            }
            this.sportsList.addAll(sportsList);
            CSLOG.i(logTag, "onMultiSportsSyncSuccess  list=" + sportsList.toString());
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 235;
            message.obj = new CSBaseResponse(100, "", 235, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMultiSportsSyncing() {

    }

    /**
     * Same pattern as the heart-rate callback: keeps the latest oxygen value and posts the refresh
     * event when the time is a multiple of 10.
     */
    @Override
    public void onOxygenRealTime(OxygenInfo oxygenInfo) {
        CSLOG.d(logTag, "onOxygenRealTime   oxygenInfo=" + oxygenInfo);
        lastOxygenInfo = oxygenInfo;

        if (oxygenInfo.getTime() % 10 == 0) {
            // 时间为10的整数倍时通知首页刷新
            CSLOG.d(logTag, "onOxygenRealTime   try sync data  oxygenInfo.getTime()=" + oxygenInfo.getTime());
            EventBus.getDefault().post("EVENT_UPDATE_MAIN_HEALTH_FRAGMENT");
        }
    }

    /**
     * Last status code from onOxygenStatus, overwritten on each callback.
     */
    int oxygenStatus = 0;

    /**
     * Posts arg1 303 for every status, with the status code as payload and 100 or 109 depending on
     * result.
     */
    @Override
    public void onOxygenStatus(boolean result, int status) {
        CSLOG.d(logTag, "onOxygenStatus   result=" + result + "  status=" + status);
        oxygenStatus = status;
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        message.arg1 = 303;
        if (result) {
            message.obj = new CSBaseResponse(100, "", 303, status);
        } else {
            message.obj = new CSBaseResponse(109, "UTE设置24小时心率失败", 303, status);
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    @Override
    public void onOxygenSyncFail() {
        try {
            CSLOG.i(logTag, "onOxygenSyncFail ");
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 151;
            message.obj = new CSBaseResponse(109, "UTE同步血氧失败", 151, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces oxygenList and posts arg1 151 with code 100; a null list throws inside the try, so
     * nothing is posted.
     */
    @Override
    public void onOxygenSyncSuccess(List<OxygenInfo> oxygenList) {
        try {
            this.oxygenList.clear();
            this.oxygenList.addAll(oxygenList);
            CSLOG.i(logTag, "onOxygenSyncSuccess  list=" + oxygenList.toString());
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 151;
            message.obj = new CSBaseResponse(100, "", 151, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOxygenSyncing() {

    }

    @Override
    public void onQueryDeviceChipSuccess(int i, int i1, String s) {

    }

    @Override
    public void onQueryDeviceModuleIdSuccess(int i, String s) {

    }

    int sportStatus = 0;

    @Override
    public void onSportStatusChange(int status, int sportMode) {
        CSLOG.i(logTag, "onSportStatusChange  i=" + status + "    i1=" + sportMode);

    }

    @Override
    public void onSportsLocation(boolean b, int i) {
        CSLOG.i(logTag, "onSportsLocation  b=" + b + "    i=" + i);
    }

    int syncStatus = 0;

    /**
     * Builds a ZFSyncMeasureNibpResultResponse from the reading: the time string is parsed with
     * pattern yyyyMMddHHmm into a long to which 1000 is added, systolic and diastolic come from
     * the reading, and heart rate and SpO2 come from the last real-time values or 0. It is posted
     * as arg1 1001; a parse or null error is printed and nothing is posted.
     */
    @Override
    public void onBloodPressureRealTime(BloodPressureInfo bloodPressureInfo) {
        try {
            CSLOG.i(logTag, "onBloodPressureRealTime  bloodPressureInfo=" + bloodPressureInfo.toString());

            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 1001;

            int spo2 = 0;
            int heartRate = 0;
            if (null != lastOxygenInfo) {
                spo2 = lastOxygenInfo.getOxygen();

            }
            if (null != lastHeartRateInfo) {
                heartRate = lastHeartRateInfo.getHeartRate();
            }

            ZFSyncMeasureNibpResultResponse obj = new ZFSyncMeasureNibpResultResponse(0, "", CSDateFormatUtil.getLong(bloodPressureInfo.getCalendarTime(), "yyyyMMddHHmm") + 1000L, bloodPressureInfo.getSystolicPressure(), bloodPressureInfo.getDiastolicPressure(), heartRate, spo2, 0);
            message.obj = new CSBaseResponse(100, "", message.arg1, obj);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 posts arg1 144 with 100 or 109. Codes 2, 3 and 4 post arg1 16 with 3709 for 2 and 109
     * for 3 and 4; any other code leaves obj null and returns without posting.
     */
    @Override
    public void onBloodPressureStatus(boolean b, int i) {
        CSLOG.i(logTag, "onBloodPressureStatus  b=" + b + "    i=" + i);
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        if (i == 1) {
            CSLOG.i(logTag, "UTE开启测量" + (b ? "成功" : "失败"));
            message.arg1 = 144;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 144, i);
            } else {
                message.obj = new CSBaseResponse(109, "开启测量失败", 144, i);
            }
        } else {
            message.arg1 = 16;
            if (i == 3) {
                message.obj = new CSBaseResponse(109, " 测量过程中设备端异常(超时)", 16, i);
            } else if (i == 2) {
                message.obj = new CSBaseResponse(3709, "设备端停止了测量", 16, i);
            } else if (i == 4) {
                message.obj = new CSBaseResponse(109, "测量过程中设备端异常(设备异常2)", 16, i);
            }
            if (null == message.obj) {
                return;
            }
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    /**
     * Blood-pressure sync failure is posted as arg1 202 with code 109.
     */
    @Override
    public void onBloodPressureSyncFail() {
        CSLOG.i(logTag, "onBloodPressureSyncFail  ");
        try {
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 202;
            message.obj = new CSBaseResponse(109, "UTE血压同步失败", 202, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces bloodPressureList and posts arg1 202 with code 100; a null list throws inside the
     * try and nothing is posted.
     */
    @Override
    public void onBloodPressureSyncSuccess(List<BloodPressureInfo> list) {
        try {
            bloodPressureList.clear();
            bloodPressureList.addAll(list);
            CSLOG.i(logTag, "onBloodPressureSyncSuccess  list=" + list.toString());
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 202;
            message.obj = new CSBaseResponse(100, "", 202, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBloodPressureSyncing() {
        CSLOG.i(logTag, "onBloodPressureSyncing  ");
    }

    /**
     * Maps calibration results to protocol messages: 4 posts arg1 144; 6, 10, 11, 12 and 13 post
     * arg1 16 with a code-specific failure text; 9 posts 24; 8 posts 13; 7 posts 23. Code 5 and
     * any unlisted code only log, and the message goes out with arg1 0 and no response.
     */
    @Override
    public void onCsbpStatus(boolean b, int i) {
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        CSLOG.i(logTag, "onCsbpStatus  i=" + i + "   b=" + b);
        if (i == 4) {
            CSLOG.i(logTag, "UTE开启标定" + (!b ? "失败" : "成功"));
            message.arg1 = 144;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 144, i);
            } else {
                message.obj = new CSBaseResponse(109, "开启标定失败", 144, i);
            }
        } else if (i == 10 || i == 6 || i == 11 || i == 12 || i == 13) {
            CSLOG.i(logTag, "UTE开启标定失败了 i=" + i);
            message.arg1 = 16;
            if (i == 10) {
                message.obj = new CSBaseResponse(109, "收到的PM系数不够5个或者检验失败", 16, i);
            } else if (i == 6) {
                message.obj = new CSBaseResponse(109, "设备端在标定过程中退出标定", 16, i);
            } else if (i == 11) {
                message.obj = new CSBaseResponse(109, " 标定过程中设备端异常(超时)", 16, i);
            } else if (i == 12) {
                message.obj = new CSBaseResponse(109, "标定过程中设备端异常(设备脱手)", 16, i);
            } else if (i == 13) {
                message.obj = new CSBaseResponse(109, "标定过程中设备端异常(设备异常)", 16, i);
            } else {
                message.obj = new CSBaseResponse(109, "开启标定失败", 16, i);
            }
        } else if (i == 5) {
            CSLOG.i(logTag, "UTE标定停止" + (!b ? "失败" : "成功"));
        } else if (i == 9) {
            CSLOG.i(logTag, "UTE标定系数下发" + (!b ? "失败" : "成功"));
            message.arg1 = 24;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 24, i);
            } else {
                message.obj = new CSBaseResponse(109, "PCO下发失败", 24, i);
            }
        } else if (i == 8) {
            CSLOG.i(logTag, "UTE清除标定" + (!b ? "失败" : "成功"));
            message.arg1 = 13;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 13, i);
            } else {
                message.obj = new CSBaseResponse(109, "清除标定失败", 13, i);
            }
        } else if (i == 7) {
            CSLOG.i(logTag, "UTE设置是否高血压" + (!b ? "失败" : "成功"));
            message.arg1 = 23;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 23, i);
            } else {
                message.obj = new CSBaseResponse(109, "设置高血压和服药失败", 23, i);
            }
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    /**
     * Code 0 posts arg1 99 with 100 or 109. Code 1003 leaves the message without arg1 or obj, code
     * 1004 gets arg1 228 with code 100, and any other code posts an empty message.
     */
    @Override
    public void onCallRemindStatus(boolean b, int i) {
        CSLOG.d(logTag, "onCallRemindStatus  boolean=" + b + "  i=" + i);
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        if (i == 0) {
            message.arg1 = 99;
            if (b) {
                message.obj = new CSBaseResponse(100, "", 99, i);
            } else {
                message.obj = new CSBaseResponse(109, "UTE设置来电通知失败", 99, i);
            }
        } else if (i == 1003) {

        } else if (i == 1004 || i == 1003) {
            message.arg1 = 228;
            message.obj = new CSBaseResponse(100, "", 228, 0);
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    /**
     * Uses the same arg1 99 as call reminders, so receivers tell the two apart only by the code
     * passed as payload.
     */
    @Override
    public void onSmsAppRemindStatus(boolean b, int i) {
        CSLOG.d(logTag, "onSmsAppRemindStatus boolean=" + b + "  i=" + i);
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        message.arg1 = 99;
        if (b) {
            message.obj = new CSBaseResponse(100, "", 99, i);
        } else {
            message.obj = new CSBaseResponse(109, "UTE设置短信APP通知失败", 99, i);
        }

        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    /**
     * Alarm results are posted as arg1 85 with 100 or 109 and the SDK code as payload.
     */
    @Override
    public void onDeviceAlarmStatus(boolean b, int i) {
        CSLOG.d(logTag, "onDeviceAlarmStatus 闹钟设置 boolean=" + b + "  i=" + i);
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        message.arg1 = 85;
        if (b) {
            message.obj = new CSBaseResponse(100, "", 85, i);
        } else {
            message.obj = new CSBaseResponse(109, "UTE设置闹钟失败", 85, i);
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }


    /**
     * True from configure's scan start until the scan timeout, startReceiving or the Bluetooth-off
     * branch clears it; configure refuses to start while it is set.
     */
    boolean isScanning = false;

    /**
     * Code 2 is a play/pause toggle: it reads whether music is playing, posts a ZFMusicResponse
     * with 1 if playing or 2 if not, flips musicActive and pushes the opposite status to the
     * device. Trace: music playing gives response 1, musicActive false, device status 2. Codes 6
     * and 7 post responses with second field 2 and 1; any other code posts an empty message.
     */
    @Override
    public void onDeviceMusicStatus(boolean b, int i) {
        CSLOG.d(logTag, "onDeviceMusicStatus boolean=" + b + "  i=" + i);
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        if (i == 2) {
            if (audioManager == null) {
                audioManager = ((AudioManager) DraraLorBase.getInstance().appContext.getSystemService(Context.AUDIO_SERVICE));
            }
            musicActive = audioManager.isMusicActive();
            message.arg1 = 229;
            ZFMusicResponse musicResponse = new ZFMusicResponse(!musicActive ? 2 : 1, 0, 0);
            message.obj = new CSBaseResponse(100, "", 229, musicResponse);
            musicActive = !musicActive;
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);

            MusicPushInfo musicPushInfo = new MusicPushInfo();
            musicPushInfo.setPlayStatus(!musicActive ? 2 : 1);
            bleConnection.setSongInformationToDevice(musicPushInfo);
            // Returns here because the toggle branch has already posted its message and must not
            // post it a second time.
            return;

        } else if (i == 6) {
            message.arg1 = 229;
            ZFMusicResponse musicResponse = new ZFMusicResponse(0, 2, 0);
            message.obj = new CSBaseResponse(100, "", 229, musicResponse);
        } else if (i == 7) {
            message.arg1 = 229;
            ZFMusicResponse musicResponse = new ZFMusicResponse(0, 1, 0);
            message.obj = new CSBaseResponse(100, "", 229, musicResponse);
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    /**
     * With a non-empty list, the last entry's PM data is posted as arg1 145; a null or empty list
     * still posts a message without arg1 or obj.
     */
    @Override
    public void onDevicePmSuccess(List<CSBPDevicePmInfo> pmInfoList) {
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        CSLOG.i(logTag, "onDevicePmSuccess UTE标定数据成功");
        if (null != pmInfoList && pmInfoList.size() > 0) {
            message.arg1 = 145;
            message.obj = new CSBaseResponse(100, "开启标定失败", 145, pmInfoList.get(pmInfoList.size() - 1).getCsbpPmData());
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    /**
     * Reads only the first byte: bit 0x08 is do-not-disturb, 0x02 raise-to-wake, 0x40 the 24-hour
     * heart rate switch, each saved as 1 or 0. Example: byte 0x4A has all three bits set, so all
     * three are stored as on; 0x00 stores all three as off. Do-not-disturb also posts an on or off
     * string event.
     */
    @Override
    public void onDeviceShortcutSwitchStatus(boolean b, byte[] bytes) {
        CSLOG.d(logTag, "onDeviceShortcutSwitchStatus boolean=" + b + "  b=" + CSHex.bytesToHexString(bytes));
        if (null == bytes || bytes.length < 1) {
            return;
        }
        if ((bytes[0] & 0x08) == 8) {
            CSLOG.d(logTag, "onDeviceShortcutSwitchStatus  勿扰开");
            saveDontDisturbTips(1);
            EventBus.getDefault().post("EVENT_DEVICE_DONT_DISTURB_ONOFF1");
        } else {
            CSLOG.d(logTag, "onDeviceShortcutSwitchStatus  勿扰关");
            saveDontDisturbTips(0);
            EventBus.getDefault().post("EVENT_DEVICE_DONT_DISTURB_ONOFF0");
        }
        if ((bytes[0] & 0x02) == 2) {
            CSLOG.d(logTag, "onDeviceShortcutSwitchStatus  抬手亮屏开");
            saveRaiseWristScreen(1);
        } else {
            CSLOG.d(logTag, "onDeviceShortcutSwitchStatus  抬手亮屏关");
            saveRaiseWristScreen(0);
        }
        if ((bytes[0] & 0x40) == 64) {
            CSLOG.d(logTag, "onDeviceShortcutSwitchStatus  24小时心率开");
            saveDynamicHeartSwitch(1);
        } else {
            CSLOG.d(logTag, "onDeviceShortcutSwitchStatus  24小时心率关");
            saveDynamicHeartSwitch(0);
        }
    }

    /**
     * 保存勿扰模式的开关设置
     *
     * @param open
     */
    private void saveDontDisturbTips(int open) {
        // Loads the stored mode for the connected device, or for an empty id when no device info
        // exists, creating a default object when nothing is stored. Only the tips switch is
        // changed and the other stored fields are written back as they were.
        ZFDontDisturbModeResponse uteDontDisturbMode = null;
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
            uteDontDisturbMode = CSPreferenceSettingUtils.getUTEDontDisturbMode(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        } else {
            uteDontDisturbMode = CSPreferenceSettingUtils.getUTEDontDisturbMode("");
        }
        if (uteDontDisturbMode == null)
            uteDontDisturbMode = new ZFDontDisturbModeResponse(0, 21, 0, 8, 0, 0, 0);
        if (uteDontDisturbMode != null) {
            uteDontDisturbMode.setTipsOnOff(open);
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                CSPreferenceSettingUtils.putUTEDontDisturbMode(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), uteDontDisturbMode);
            } else {
                CSPreferenceSettingUtils.putUTEDontDisturbMode("", uteDontDisturbMode);
            }
        }
    }

    /**
     * Stores open == 1 as a boolean, keyed by the connected device id or by an empty id when no
     * device info exists.
     */
    private void saveDynamicHeartSwitch(int open) {
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
            CSPreferenceSettingUtils.putUTEDynamicHeartOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), open == 1);
        } else {
            CSPreferenceSettingUtils.putUTEDynamicHeartOnOff("", open == 1);
        }
    }

    /**
     * Same keying as the heart-rate switch; 1 stores true, any other value false.
     */
    private void saveRaiseWristScreen(int open) {
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
            CSPreferenceSettingUtils.putUTERaiseWristBrightenScreen(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), open == 1);
        } else {
            CSPreferenceSettingUtils.putUTERaiseWristBrightenScreen("", open == 1);
        }
    }

    @Override
    public void onDeviceSnSuccess(String s) {

    }

    @Override
    public void onQuerySportsMode(boolean b, int i, int i1) {
        CSLOG.i(logTag, "onQuerySportsMode b=" + b + " i=" + i + "    i1=" + i1);

    }

    @Override
    public void onQuerySportsModeList(boolean b, int i, int i1, List<SportsModeInfo> list) {
        CSLOG.i(logTag, "onQuerySportsModeList  b=" + b + "   i=" + i + "    i1=" + i1 + "  list=" + (null == list ? 0 : list.size()));

    }

    @Override
    public void onQueryRemindDisplay(boolean b) {
        CSLOG.d(logTag, "onQueryRemindDisplay boolean=" + b);
    }

    @Override
    public void onSetSportsModeList(boolean b) {
        CSLOG.i(logTag, "onSetSportsModeList  b=" + b);
    }

    /**
     * Sleep sync failure is posted as arg1 232 with code 109.
     */
    @Override
    public void onSleepSyncFail() {
        try {
            CSLOG.i(logTag, "onHeartRateSyncFail  ");
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 232;
            message.obj = new CSBaseResponse(109, "UTE同步睡眠失败", 232, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list is treated as empty so a success message with arg1 232 is still posted.
     */
    @Override
    public void onSleepSyncSuccess(List<SleepInfo> sleepInfoList) {
        try {
            this.sleepList.clear();
            if (null == sleepInfoList) {
                sleepInfoList = new ArrayList<>();
            }
            this.sleepList.addAll(sleepInfoList);
            CSLOG.i(logTag, "onSleepSyncSuccess  list=" + sleepInfoList.toString());
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 232;
            message.obj = new CSBaseResponse(100, "", 232, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSleepSyncing() {

    }

    /**
     * Keeps the latest snapshot only; nothing is posted to the bus.
     */
    @Override
    public void onStepChange(StepOneDayAllInfo stepOneDayAllInfo) {
        CSLOG.i(logTag, "onStepChange  stepOneDayAllInfo step=" + stepOneDayAllInfo.getStep() + "  ");
        lastStepInfo = stepOneDayAllInfo;
    }

    /**
     * Step sync failure is posted as arg1 206 with code 109.
     */
    @Override
    public void onStepSyncFail() {
        try {
            CSLOG.i(logTag, "onStepSyncFail  ");
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 206;
            message.obj = new CSBaseResponse(109, "UTE同步计步失败", 206, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces stepList and posts arg1 206 with code 100; a null list throws inside the try and
     * nothing is posted.
     */
    @Override
    public void onStepSyncSuccess(List<StepOneDayAllInfo> stepList) {
        try {
            this.stepList.clear();
            this.stepList.addAll(stepList);
            CSLOG.i(logTag, "onStepSyncSuccess  list=" + stepList.toString());
            Message message = new Message();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 206;
            message.obj = new CSBaseResponse(100, "", 206, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStepSyncing() {

    }

    /**
     * On success the list is copied, arg1 1300 is posted with code 100 and the method returns. If
     * anything in the try throws, for example addAll on a null list, the same message is posted
     * with code 4100 and the exception text, which can be null.
     */
    @Override
    public void onSyncHeartRateAndOxygenSuccess(boolean b, List<CSBPHeartRateAndOxygenInfo> bpHeartRateAndOxygenInfoList) {
        Message message = new Message();
        try {
            this.heartRateOxygenList.clear();
            this.heartRateOxygenList.addAll(bpHeartRateAndOxygenInfoList);
            CSLOG.i(logTag, "onSyncHeartRateAndOxygenSuccess  list=" + bpHeartRateAndOxygenInfoList.toString());
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 1300;
            message.obj = new CSBaseResponse(100, "", 1300, 0);
            CSProtocolWorkManager.getInstance().getmEventBus().post(message);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            message.what = CSConstant.HANDLER_RECIVER_DATA;
            message.arg1 = 1300;
            message.obj = new CSBaseResponse(4100, e.getMessage(), message.arg1, 0);
        }
        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    /**
     * Returns false when the SDK client has not been created yet.
     */
    public boolean isBluetoothEnabled() {
        return bleClient != null ? bleClient.isBluetoothEnable() : false;
    }

    /**
     * Clears isConnecting, marks the connected device record disconnected and closes the SDK link.
     * Errors are caught and logged; if the record lookup throws, the SDK disconnect after it is
     * skipped.
     */
    @Override
    public void release() {
        try {
            isConnecting = false;
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
            if (null != bleClient) {
                CSLOG.i(logTag, "主动断开蓝牙");
                bleClient.disconnect();
                CSLOG.e(logTag, "disConnect");
            }
        } catch (Exception e) {
            CSLOG.i(logTag, "disConnect e=" + e.getMessage());
        }

    }

    /**
     * State 0 cancels the connect timeout and reports failure 104. State 2 marks the device
     * connected, cancels the connect and scan messages, reports success and posts arg1 4. Other
     * states post an empty message. isConnecting stays true after state 2, so configure returns
     * early until something clears it.
     */
    @Override
    public void onConnecteStateChange(int state) {
        CSLOG.d(logTag, "onConnecteStateChange i=" + state);
        Message message = new Message();
        message.what = CSConstant.HANDLER_RECIVER_DATA;
        if (state == 0) {
            isConnecting = false;
            if (handler != null) {
                handler.removeMessages(10006);
            }
            notifyConnectResult(false, currentDevice, 104, "UTESDK提示断开");
        } else if (state == 1) {


        } else if (state == 2) {
            LogUtils.d(logTag, "绑定成功");
            CSLOG.i(logTag, "---连接成功");
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);

            CSLOG.i(logTag, "移除连接超时");
            if (handler != null) {
                handler.removeMessages(10006);
                handler.removeMessages(10005);
                handler.removeMessages(10004);
            }

            CSLOG.i(logTag, "---连接成功，停止蓝牙连接服务");
            notifyConnectResult(true, currentDevice, 0, "");
            message.arg1 = 4;
            message.obj = new CSBaseResponse(100, "", 4, state);

        }

        CSProtocolWorkManager.getInstance().getmEventBus().post(message);
    }

    /**
     * Notifies every registered listener under the lock. On success it resets musicActive, stamps
     * the connection type and the stored service and write UUIDs onto the device and calls
     * onConnected; on failure it calls onDisconnected with the device id, or an empty id when the
     * device is null. An exception from one listener ends the loop, so listeners after it are not
     * told.
     */
    public void notifyConnectResult(boolean result, CSDeviceInfo csDeviceInfo, int errorCode, String erroInfo) {
        if (null != connectListeners) {
            lock.lock();
            try {
                for (final CSConnectListener serviceListener : connectListeners) {
                    if (null != serviceListener) {
                        if (null != csDeviceInfo) {
                            if (result) {
                                musicActive = false;
                                csDeviceInfo.setConnectType(DraraLorConnectFactory.CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE);
                                // Reads the stored config, so a successful connection relies on it
                                // having been merged before.
                                csDeviceInfo.setUuidService(connectConfig.getUuidService());
                                csDeviceInfo.setUuidWrite(connectConfig.getUuidWrite());
                                serviceListener.onConnected(csDeviceInfo);
                            } else {
                                serviceListener.onDisconnected(csDeviceInfo.getDeviceId(), errorCode, erroInfo);
                            }
                        } else {
                            serviceListener.onDisconnected("", errorCode, erroInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Passes the Bluetooth enabled state to each listener under the lock; an exception ends the
     * loop early.
     */
    public void notifyBluetoothEnable(boolean enable) {
        if (null != connectListeners) {
            lock.lock();
            try {
                for (final CSConnectListener serviceListener : connectListeners) {
                    if (null != serviceListener) {
                        serviceListener.onEnableBluetooth(enable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Passes one found device to each listener under the lock; nothing is added to scannedDevices
     * here.
     */
    public void notifyScanDevice(CSDeviceInfo deviceInfo) {
        if (null != connectListeners) {
            lock.lock();
            try {
                for (final CSConnectListener serviceListener : connectListeners) {
                    if (null != serviceListener) {
                        serviceListener.onScanDevice(deviceInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Passes the stop code to each listener: 0 after a normal stop or timeout, 3500 when location
     * permission is missing.
     */
    public void notifyStopScan(int errorCode) {
        if (null != connectListeners) {
            lock.lock();
            try {
                for (final CSConnectListener serviceListener : connectListeners) {
                    if (null != serviceListener) {
                        serviceListener.onStopScan(errorCode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Copies each set field of an incoming Bluetooth config into the stored one, creating it on
     * first use. Empty strings and zero numbers are skipped, so a partial config only changes the
     * fields it fills; the MAC also becomes targetMac.
     */
    private void mergeConnectConfig(CSBaseConnectConfig connectConfig) {
        if (null != connectConfig && null != connectConfig.getData() && connectConfig.getData() instanceof CSBluetoothConnectConfig) {
            CSBluetoothConnectConfig bluetoothConnectConfig = (CSBluetoothConnectConfig) connectConfig.getData();
            if (null != bluetoothConnectConfig) {
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getDeviceMac())) {
                    targetMac = bluetoothConnectConfig.getDeviceMac();
                }
                if (null == this.connectConfig) {
                    this.connectConfig = new CSBluetoothConnectConfig();
                }
                if (bluetoothConnectConfig.isInitScanType()) {
                    resetScanType();
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getDeviceKey())) {
                    this.connectConfig.setDeviceKey(bluetoothConnectConfig.getDeviceKey());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getUuidCccd())) {
                    this.connectConfig.setUuidCccd(bluetoothConnectConfig.getUuidCccd());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getUuidRead())) {
                    this.connectConfig.setUuidRead(bluetoothConnectConfig.getUuidRead());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getUuidService())) {
                    this.connectConfig.setUuidService(bluetoothConnectConfig.getUuidService());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getUuidWrite())) {
                    this.connectConfig.setUuidWrite(bluetoothConnectConfig.getUuidWrite());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getUuidClassic())) {
                    this.connectConfig.setUuidClassic(bluetoothConnectConfig.getUuidClassic());
                }
                if (bluetoothConnectConfig.getMaxSendLength() != 0) {
                    this.connectConfig.setMaxSendLength(bluetoothConnectConfig.getMaxSendLength());
                }
                if (!TextUtils.isEmpty(bluetoothConnectConfig.getDeviceMac())) {
                    this.connectConfig.setDeviceMac(bluetoothConnectConfig.getDeviceMac());
                }
                if (0 != bluetoothConnectConfig.getScanDelayStartTime()) {
                    this.connectConfig.setScanDelayStartTime(bluetoothConnectConfig.getScanDelayStartTime());
                }
                if (0 != bluetoothConnectConfig.getScanTime()) {
                    this.connectConfig.setScanTime(bluetoothConnectConfig.getScanTime());
                }
                if (0 != bluetoothConnectConfig.getScanTime()) {
                    this.connectConfig.setScanTime(bluetoothConnectConfig.getScanTime());
                }
                if (0 != bluetoothConnectConfig.getConnectTimeOut()) {
                    this.connectConfig.setConnectTimeOut(bluetoothConnectConfig.getConnectTimeOut());
                }
            }
        }
    }

    /**
     * Writes 0 to the stored scan-type preference and resets both in-memory scan fields to match.
     */
    private void resetScanType() {
        CSPreferenceSettingUtils.setBluetoohScanType(0);
        scanType = 0;
        scanMode = 0;
    }

    private int scanMode = 0;
    private int scanType = 0;
    /**
     * Holds the latest successful blood-pressure sync; the success callback clears it and refills
     * it.
     */
    public ArrayList<BloodPressureInfo> bloodPressureList = new ArrayList<>();
    /**
     * Replaced on each successful step sync.
     */
    public ArrayList<StepOneDayAllInfo> stepList = new ArrayList<>();
    /**
     * Replaced on each successful heart-rate sync.
     */
    public ArrayList<HeartRateInfo> heartRateList = new ArrayList<>();
    /**
     * Replaced on each successful oxygen sync.
     */
    public ArrayList<OxygenInfo> oxygenList = new ArrayList<>();
    /**
     * Replaced on each successful sports sync; a null result leaves it empty.
     */
    public ArrayList<SportsDataInfo> sportsList = new ArrayList<>();
    /**
     * Replaced on each successful sleep sync; a null result leaves it empty.
     */
    public ArrayList<SleepInfo> sleepList = new ArrayList<>();
    /**
     * Replaced on each successful heart-rate and oxygen sync; a failure inside that callback can
     * leave it cleared.
     */
    public ArrayList<CSBPHeartRateAndOxygenInfo> heartRateOxygenList = new ArrayList<>();
}
