/*
 * Runs one Bluetooth connection at a time as a process-wide singleton: it scans for devices,
 * connects to one over GATT, turns on notifications and hands incoming characteristic data to a
 * parse listener. A scan starts in configure, which waits for the adapter and then posts messages
 * to a main-looper Handler. handleScanMessage switches between an LE scan (phase 1) and classic
 * discovery (phase 2), with timeouts that either end the scan or move to the other phase. Matches
 * come from onLeScan, mScanCallback and the ACTION_FOUND branch of StateReceiver. A match on
 * targetAddress calls applyConfig, which opens the GATT link on a pool thread. GattCallback then
 * reports success or failure through the listener fan-out methods, which share the listeners list
 * under listenerLock.
 */
package com.draralor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.measure.DeviceConnection;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSConnectParseDataListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.utils.CSClsUtils;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSThreadPools;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The class is its own legacy LE scan callback: onLeScan gets results when startLeScan(this) is
 * used on SDK 23 and below. On newer SDKs, mScanCallback receives them instead. State such as
 * config, connecting, scanning and targetAddress is shared by the Handler's main thread, the
 * Binder callback threads, the RxJava delay thread and the CSThreadPools worker, with no locking
 * except around listeners.
 */
public class BluetoothConnectManager implements DeviceConnection, BluetoothAdapter.LeScanCallback {
    private static final String TAG = BluetoothConnectManager.class.getSimpleName();

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialisation makes that thread-safe without synchronisation.
     */
    private static class SingletonHolder {
        private static BluetoothConnectManager INSTANCE = new BluetoothConnectManager();
    }

    public static BluetoothConnectManager getInstance() {
        return BluetoothConnectManager.SingletonHolder.INSTANCE;
    }

    private static final int MESSAGE_START_SCAN1 = 10002;
    private static final int MESSAGE_START_SCAN2 = 10003;
    private static final int MESSAGE_SCAN_TIMEOUT1 = 10004;
    private static final int MESSAGE_SCAN_TIMEOUT2 = 10005;
    private static final int MESSAGE_THE_EXTERNAL_CONNECT_TIMEOUT = 10006;
    private static final int MESSAGE_CHECK_BLUETOOTH_ENABLE = 10008;
    private static final int MESSAGE_CONNECT_DEVICE_ERROR = 10009;


    /**
     * Set by init from DraraLorBase's appContext and cleared by destroy. Receivers and connectGatt
     * use it, so init must run before either.
     */
    Context context;
    BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    CSBluetoothConnectConfig config;

    int connectState = -1;
    /**
     * Set to true while a connection attempt is in progress, from a scan match or from
     * applyConfig. configure refuses to start a scan while it is true, and each scan callback
     * checks it so that one match triggers applyConfig only once. GATT failure, timeouts,
     * startReceiving, disconnect and a successful service discovery set it back to false.
     */
    boolean connecting = false;
    private CSConnectParseDataListener parseDataListener;
    /**
     * Created by init on the main looper, so every scan step and timeout in handleScanMessage runs
     * on the main thread. destroy sets it to null, which is why most uses check it first.
     */
    Handler handler;

    /**
     * Every read and write goes through listenerLock. The notify methods call listeners while
     * holding the lock, so callbacks run one listener after another on the notifying thread.
     */
    private LinkedList<CSConnectListener> listeners = new LinkedList<>();
    private Lock listenerLock = new ReentrantLock();

    /**
     * Stops configure from being entered again while a scan is pending or running. It is cleared
     * when a scan ends, when Bluetooth turns off and by startReceiving.
     */
    boolean scanning = false;
    /**
     * Holds the devices accepted by addScannedDevice in this scan, with no duplicates as judged by
     * CSDeviceInfo.equals. configure empties it. START_SCAN2 skips discovery when it is not empty,
     * and applyConfig reads it to copy the name and RSSI of the target.
     */
    public ArrayList<CSDeviceInfo> scannedDevices = new ArrayList<>();
    /**
     * Built by applyConfig for the MAC being connected, and passed with every later connect or
     * disconnect notice.
     */
    CSDeviceInfo connectedDevice;
    /**
     * The MAC that configure is looking for. Each scan callback compares it ignoring case, and a
     * match starts applyConfig. When it is empty, a scan only collects devices. startReceiving,
     * destroy and the bonded-device shortcut set it to "".
     */
    String targetAddress;
    /**
     * Copied from config in onServicesDiscovered, and it is the value getState returns.
     */
    private int maxSendLength;

    private BluetoothConnectManager() {
    }

    // Broadcast receivers
    private class StateReceiver extends BroadcastReceiver {
        /**
         * Handles the system broadcasts registered in registerStateReceiver. ACTION_FOUND carries
         * classic-discovery results for scan phase 2. Adapter state changes turn into disconnect
         * or enabled notices, and the custom disconnect action turns into a disconnect notice with
         * code 3470. Branches with an empty body receive the action and take no step.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String testName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                String testUUID = intent.getStringExtra(BluetoothDevice.EXTRA_UUID);

                short rssi = 0;
                try {
                    // When the RSSI extra is missing, the default Short.MIN_VALUE is what gets
                    // stored and reported.
                    rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CSLOG.i(TAG, "扫描方式2 到的蓝牙名称为：" + device.getName() + ",扫描到的蓝牙地址为：" + device.getAddress() + "   testName=" + testName + "   testUUID=" + testUUID + "  rssi=" + rssi);
                CSLOG.i(TAG, "绑定的蓝牙地址为：" + targetAddress);
                String scannedName = device.getName();
                // A null name becomes "" only for the key match below. addScannedDevice still gets
                // device.getName(), which may be null.
                if (scannedName == null) {
                    scannedName = "";
                }
                boolean isOk = false;
                // With no deviceKey configured, every found device is added. With a key, the name
                // must contain it (ignoring case) and the device type must fit the configured
                // type.
                if (null != config && !TextUtils.isEmpty(config.getDeviceKey())) {
                    // The type check accepts three cases: an unknown configured type; an exact
                    // match; or LE and DUAL standing in for each other. For example, a DUAL device
                    // passes when LE is configured, but fails when CLASSIC is configured.
                    if (config.getBluetoothType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN
                            || device.getType() == config.getBluetoothType()
                            || (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL && config.getBluetoothType() == BluetoothDevice.DEVICE_TYPE_LE)
                            || (device.getType() == BluetoothDevice.DEVICE_TYPE_LE && config.getBluetoothType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
                        isOk = true;
                    }
                    CSLOG.i(TAG, "扫描2：isOk = " + isOk + ",mConfig.getBluetoothType() ==" + config.getBluetoothType() + ",device.getType() == " + device.getType());
                    if (scannedName.toLowerCase().contains(config.getDeviceKey().toLowerCase()) && isOk) {
                        addScannedDevice(device.getName(),device,rssi);
                    }
                } else {
                    addScannedDevice(device.getName(),device,rssi);
                }
                // Target matching does not depend on the name filter above, so a device that was
                // not listed can still be connected by its address.
                if (!TextUtils.isEmpty(targetAddress)) {
                    if (device.getAddress().equalsIgnoreCase(targetAddress)) {
                        // The connecting flag makes sure repeated ACTION_FOUND broadcasts for the
                        // same device start only one applyConfig. Removing MESSAGE_SCAN_TIMEOUT2
                        // stops the discovery timeout from reporting 3403 while the connection is
                        // being made.
                        if (!connecting) {
                            connecting = true;
                            String deviceAddress = targetAddress;
                            if (null != handler) {
                                handler.removeMessages(MESSAGE_SCAN_TIMEOUT2);
                            }
                            if (null == config) {
                                // With no config, a fresh BLE config with only the MAC is built.
                                // Otherwise the shared config object is updated in place and
                                // passed back, so applyConfig merges it into itself. The
                                // connect-type constant chosen here is not read by applyConfig.
                                applyConfig(new CSBaseConnectConfig(
                                        DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,
                                        new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceMac(deviceAddress).build()
                                ));
                            } else {
                                config.setDeviceMac(deviceAddress);
                                applyConfig(new CSBaseConnectConfig(
                                        DraraLorConnectFactory.CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE,
                                        config));
                            }
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Turning off and already off are handled the same way: the global device info
                    // is marked disconnected, both flags are cleared, and listeners get code 3400
                    // for the current device.
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        CSLOG.i(TAG, "---连接失败 蓝牙关闭");
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                        connecting = false;
                        scanning = false;
                        notifyDisconnected(false, connectedDevice, 3400, "蓝牙被关闭了");
                        break;

                    // Removing MESSAGE_CHECK_BLUETOOTH_ENABLE cancels any pending enabled check,
                    // because the broadcast already confirms the state.
                    case BluetoothAdapter.STATE_ON:
                        if (null != handler) {
                            handler.removeMessages(MESSAGE_CHECK_BLUETOOTH_ENABLE);
                        }
                        notifyBluetoothEnabled(true);
                        break;
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
            } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                // Integer.MIN_VALUE is the default when the extra is missing, so that case matches
                // none of the switch cases and is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (state) {
                    // Disconnected and disconnecting are both reported as code 3400. Unlike the
                    // adapter-off branch, scanning is left as it is.
                    case BluetoothAdapter.STATE_DISCONNECTED:
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        if (null != device) {
                            CSLOG.i(TAG, "STATE_DISCONNECTED到的蓝牙名称为：" + device.getName() + ",扫描到的蓝牙地址为：" + device.getAddress());
                        } else {
                            CSLOG.i(TAG, "STATE_DISCONNECTED   ：");
                        }
                        CSLOG.i(TAG, "---设备断开连接");
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                        connecting = false;
                        notifyDisconnected(false, connectedDevice, 3400, "蓝牙被关闭了");
                        break;

                    case BluetoothAdapter.STATE_CONNECTING://正在连接
                        break;
                    case BluetoothAdapter.STATE_CONNECTED://已经连接

                        if (null != device) {
                            CSLOG.i(TAG, "STATE_CONNECTED到的蓝牙名称为：" + device.getName() + ",扫描到的蓝牙地址为：" + device.getAddress());
                        } else {
                            CSLOG.i(TAG, "STATE_CONNECTED   ：");
                        }
                        break;
                }
            } else if (action.equals("com.action.ACTION_BT_DISCONNECT_TO")) {
                // The external disconnect broadcast can carry its own message. When it is absent
                // or empty, a built-in text is used.
                String errorMessage = intent.getStringExtra("errorMessage");
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "外部告知蓝牙设备连接断开";
                }
                notifyDisconnected(false, connectedDevice, 3470, errorMessage);
            }
        }
    }

    StateReceiver bluetoothStateReceiver;


    /**
     * Replaces any earlier receiver instead of adding a second one, so calling init again does not
     * register twice. Unregistering goes through context while registering goes through its
     * application context. Any exception from either step is swallowed, and the receiver may then
     * be left unregistered.
     */
    private void registerStateReceiver() {
        //注册监听
        try {
            if (bluetoothStateReceiver != null) {
                context.unregisterReceiver(bluetoothStateReceiver);
                bluetoothStateReceiver = null;
            }
            if (bluetoothStateReceiver == null) {
                CSLOG.i(TAG, "registerBluetoothReceiver");
                bluetoothStateReceiver = new StateReceiver();

                // The filter starts with six com.action actions. Of these, onReceive acts only on
                // com.action.ACTION_BT_DISCONNECT_TO, which is added further down.
                IntentFilter filter = new IntentFilter("com.action.ACTION_BLUETOOTH_CONNECT");
                filter.addAction("com.action.ACTION_BLUETOOTH_CONNECT2");
                filter.addAction("com.action.ACTION_BLUETOOTH_DATA_READ");
                filter.addAction("com.action.ACTION_BLUETOOTH_RUNNING");
                filter.addAction("com.action.ACTION_BLUETOOTH_POWER");
                filter.addAction("com.action.ACTION_ERROR_MEASURE");

                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                filter.addAction("com.action.ACTION_BT_DISCONNECT_TO");

                // Registered on the application context, so the receiver stays registered until
                // destroy.
                context.getApplicationContext().registerReceiver(bluetoothStateReceiver, filter);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Gets the adapter, registers the receiver, stores the config and builds the scan Handler.
     * configure and applyConfig call it by themselves when bluetoothAdapter is null, for example
     * after destroy.
     */
    public void init(CSBaseConnectConfig csBaseConnectConfig) {
        context = DraraLorBase.getInstance().appContext;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        registerStateReceiver();
        // A config whose data is not a CSBluetoothConnectConfig leaves the earlier config in
        // place. The check below makes sure config is never null after init.
        if (csBaseConnectConfig != null && csBaseConnectConfig.getData() != null && csBaseConnectConfig.getData() instanceof CSBluetoothConnectConfig) {
            config = (CSBluetoothConnectConfig) csBaseConnectConfig.getData();
        }
        if (config == null) {
            config = new CSBluetoothConnectConfig();
        }
        // The stored scan type sets scanMode. Values 0 and 1 begin with the LE scan, and any other
        // value begins with classic discovery.
        int type = CSPreferenceSettingUtils.getBluetoohScanType();
        scanMode = type;
        scanPhase = type;
        // The anonymous subclass sends every message to handleScanMessage. Because it uses the
        // main looper, scan steps and timeouts are serialised on the UI thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleScanMessage(msg);
            }
        };

    }

    /**
     * Serves both outcomes: with isConnnected true and a device, it stamps the BLE connect type
     * and the service and write UUIDs from config, then calls onConnected. Otherwise it calls
     * onDisconnected. When the adapter is off, the code is replaced by 3400 and the original code
     * is put in front of the message: codeIndex 3404 with "x" becomes onDisconnected(id, 3400,
     * "[3404]x").
     */
    public void notifyDisconnected(boolean isConnnected, CSDeviceInfo deviceInfo, int codeIndex, String msg) {
        if (null != listeners) {
            listenerLock.lock();
            try {
                for (CSConnectListener listener : listeners) {
                    if (null != listener) {
                        if (deviceInfo != null) {
                            // A success notice needs config to be non-null here. A null deviceInfo
                            // always takes the disconnect path with an empty device id, even when
                            // isConnnected is true.
                            if (isConnnected) {
                                deviceInfo.setConnectType(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE);
                                deviceInfo.setUuidService(config.getUuidService());
                                deviceInfo.setUuidWrite(config.getUuidWrite());
                                listener.onConnected(deviceInfo);
                            } else {
                                if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                                    listener.onDisconnected(deviceInfo.getDeviceId(), 3400, "[" + codeIndex + "]" + msg);
                                } else {
                                    listener.onDisconnected(deviceInfo.getDeviceId(), codeIndex, msg);
                                }
                            }
                        } else {
                            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                                listener.onDisconnected("", 3400, "[" + codeIndex + "]" + msg);
                            } else {
                                listener.onDisconnected("", codeIndex, msg);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                listenerLock.unlock();
            }
        }
    }

    /**
     * Tells every listener whether the adapter is enabled. The STATE_ON broadcast and
     * MESSAGE_CHECK_BLUETOOTH_ENABLE both use it.
     */
    public void notifyBluetoothEnabled(boolean isEnabled) {
        if (null != listeners) {
            listenerLock.lock();
            try {
                for (CSConnectListener listener : listeners) {
                    if (null != listener) {
                        listener.onEnableBluetooth(isEnabled);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                listenerLock.unlock();
            }
        }
    }

    /**
     * Called for every accepted scan result, including repeated results for a device already in
     * scannedDevices.
     */
    public void notifyScanDevice(CSDeviceInfo scannedDeviceInfo) {
        if (null != listeners) {
            listenerLock.lock();
            try {
                for (CSConnectListener listener : listeners) {
                    if (null != listener) {
                        listener.onScanDevice(scannedDeviceInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                listenerLock.unlock();
            }
        }
    }

    /**
     * closeState is 0 when a scan ends normally or is stopped, and 3400 when the adapter is still
     * off after configure's wait.
     */
    public void notifyStopScan(int closeState) {
        if (null != listeners) {
            listenerLock.lock();
            try {
                for (CSConnectListener listener : listeners) {
                    if (null != listener) {
                        listener.onStopScan(closeState);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                listenerLock.unlock();
            }
        }
    }

    /**
     * Returns false when there is no GATT, or when the reflective lookup or call fails. getMethod
     * throws rather than returning null, so the catch handles a missing method.
     */
    public synchronized boolean refreshDeviceCache() {
        try {
            CSLOG.i(TAG, "refreshDeviceCache ");
            /*
             * There is a refresh() method in BluetoothGatt class but it's
             * hidden. We call it using reflection.
             */
            final Method refresh = BluetoothGatt.class.getMethod("refresh");
            if (refresh != null && bluetoothGatt != null) {
                final boolean success = (Boolean) refresh.invoke(bluetoothGatt);
                CSLOG.i(TAG, "Refreshing result: " + success);
                return success;
            }
        } catch (Exception e) {
            CSLOG.e(TAG, "An exception occured while refreshing device" + e);
        }
        return false;
    }

    /**
     * Replaces the GATT handle that release, getDevice and refreshDeviceCache use. An argument
     * that is not a BluetoothGatt throws ClassCastException.
     */
    public Object setBluetoothGatt(Object mBluetoothGatt) {
        bluetoothGatt = (BluetoothGatt) mBluetoothGatt;
        return bluetoothGatt;
    }

    /**
     * Disconnects and closes the current GATT and marks the global device info disconnected. It
     * does not clear connecting, cancel the connect timeout or notify listeners.
     */
    @Override
    public void release() {


        try {
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
            if (bluetoothGatt != null) {
                CSLOG.i(TAG, "主动断开蓝牙");
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
                CSLOG.e(TAG, "disConnect");
            }
        } catch (Exception e) {
            CSLOG.i(TAG, "disConnect e=" + e.getMessage());
        }
    }


    /**
     * Returns maxSendLength, which is 0 until a service discovery succeeds and then holds config's
     * maxSendLength.
     */
    @Override
    public int getState() {
        return maxSendLength;
    }

    /**
     * Manages the listener list: mode true removes every listener, and destroy uses this with a
     * null listener. Mode false removes only the first entry equal to listener. A null listener
     * with mode false throws inside the try, and the catch leaves the list as it was.
     */
    @Override
    public void connect(boolean mode, CSConnectListener listener) {
        listenerLock.lock();
        try {
            if (mode) {
                listeners.clear();
            } else {
                int index = -1;
                for (int i = 0; i < listeners.size(); i++) {
                    if (listener.equals(listeners.get(i))) {
                        index = i;
                        break;
                    }
                }
                if (-1 != index) {
                    CSLOG.d(TAG, "removeListener index=" + index);
                    listeners.remove(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            listenerLock.unlock();
        }
    }

    /**
     * Only clears the connecting flag, so a later configure can scan again. It leaves any GATT
     * link and pending timeouts in place.
     */
    @Override
    public void disconnect() {
        connecting = false;
    }

    /**
     * Adding the same listener twice has no effect, since contains compares with equals.
     */
    @Override
    public void setConnectListener(CSConnectListener listener) {
        listenerLock.lock();
        try {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            listenerLock.unlock();
        }
    }

    /**
     * Starts a scan only when none is running and nothing is connecting. Otherwise the call is
     * silently ignored. If the adapter is off, it requests enable on a pool thread and waits 2000
     * ms instead of 300 ms before going on.
     */
    @Override
    public void configure(final CSBaseConnectConfig config) {
        CSLOG.d(TAG, "startScanBluetoothDeivce isScaning=" + scanning + "   isConnecting=" + connecting);
        if (!scanning && !connecting) {
            scanning = true;
            // On the first call, or after destroy, init uses this same argument as its config.
            if (bluetoothAdapter == null) {
                init(config);
            }
            long enableDelay = 300L;
            if (!bluetoothAdapter.isEnabled()) {
                enableDelay = 2000L;
                CSThreadPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothAdapter.enable();
                    }
                });
            }
            // wait for the adapter to be enabled before scanning
            Observable.just(1).delay(enableDelay, TimeUnit.MILLISECONDS).subscribe(new Observer<Integer>() {
                // Runs on RxJava's computation thread, because delay without a scheduler uses it.
                // Inside, config means the method argument and BluetoothConnectManager.this.config
                // means the shared field.
                @Override
                public void onNext(Integer it) {
                    // If the adapter is still off after the wait, the scan is abandoned with stop
                    // code 3400. The target device, if a MAC was given, also gets a 3400
                    // disconnect notice.
                    if (!bluetoothAdapter.isEnabled()) {
                        notifyStopScan(3400);
                        scanning = false;
                        if (config != null && config.getData() != null
                                && config.getData() instanceof CSBluetoothConnectConfig
                                && !TextUtils.isEmpty(((CSBluetoothConnectConfig) config.getData()).getDeviceMac())) {
                            CSDeviceInfo closedDevice = new CSDeviceInfo();
                            closedDevice.setDeviceId(((CSBluetoothConnectConfig) config.getData()).getDeviceMac());
                            notifyDisconnected(false, closedDevice, 3400, "蓝牙被关闭了");
                        }
                        return;
                    }
                    scannedDevices.clear();
                    // Only a CSBluetoothConnectConfig argument is merged. Any other argument scans
                    // with the existing field config and an unchanged targetAddress.
                    if (config != null && config.getData() != null && config.getData() instanceof CSBluetoothConnectConfig) {
                        CSBluetoothConnectConfig data = (CSBluetoothConnectConfig) config.getData();
                        if (data != null && !TextUtils.isEmpty(data.getDeviceMac())) {
                            targetAddress = data.getDeviceMac();
                            try {
                                // the target is already bonded: connect directly instead of scanning
                                Iterator<BluetoothDevice> iterator = bluetoothAdapter.getBondedDevices().iterator();
                                // When the target MAC is already bonded, the scan is skipped. Bond
                                // checking is turned off in the config and applyConfig is called
                                // straight away. targetAddress is cleared and onNext returns, so
                                // no scan message is posted.
                                while (iterator.hasNext()) {
                                    if (targetAddress.equalsIgnoreCase(iterator.next().getAddress())) {
                                        if (BluetoothConnectManager.this.config == null) {
                                            applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,
                                                    new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder()
                                                            .setNeedCheckBondDevice(false).setDeviceMac(targetAddress).build()));
                                        } else {
                                            BluetoothConnectManager.this.config.setDeviceMac(targetAddress);
                                            BluetoothConnectManager.this.config.setNeedCheckBondDevice(false);
                                            applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE, BluetoothConnectManager.this.config));
                                        }
                                        targetAddress = "";
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // This block and the merge below run for every CSBluetoothConnectConfig
                        // argument, even one without a MAC. That allows a key-only scan with no
                        // target.
                        if (BluetoothConnectManager.this.config == null) {
                            BluetoothConnectManager.this.config = new CSBluetoothConnectConfig();
                        }
                        // isInitScanType resets the scan order before this scan's message is
                        // chosen below.
                        if (data.isInitScanType()) {
                            resetScanType();
                        }
                        // deviceKey is always copied, even when empty, which turns off name
                        // filtering. Every other field is copied only when the new value is
                        // non-empty or non-zero, so earlier values stay.
                        BluetoothConnectManager.this.config.setDeviceKey(data.getDeviceKey());
                        if (!TextUtils.isEmpty(data.getUuidCccd())) {
                            BluetoothConnectManager.this.config.setUuidCccd(data.getUuidCccd());
                        }
                        if (!TextUtils.isEmpty(data.getUuidRead())) {
                            BluetoothConnectManager.this.config.setUuidRead(data.getUuidRead());
                        }
                        if (!TextUtils.isEmpty(data.getUuidService())) {
                            BluetoothConnectManager.this.config.setUuidService(data.getUuidService());
                        }
                        if (!TextUtils.isEmpty(data.getUuidWrite())) {
                            BluetoothConnectManager.this.config.setUuidWrite(data.getUuidWrite());
                        }
                        if (!TextUtils.isEmpty(data.getUuidClassic())) {
                            BluetoothConnectManager.this.config.setUuidClassic(data.getUuidClassic());
                        }
                        if (data.getMaxSendLength() != 0) {
                            BluetoothConnectManager.this.config.setMaxSendLength(data.getMaxSendLength());
                        }
                        if (!TextUtils.isEmpty(data.getDeviceMac())) {
                            BluetoothConnectManager.this.config.setDeviceMac(data.getDeviceMac());
                        }
                        if (0L != data.getScanDelayStartTime()) {
                            BluetoothConnectManager.this.config.setScanDelayStartTime(data.getScanDelayStartTime());
                        }
                        if (0L != data.getScanTime()) {
                            BluetoothConnectManager.this.config.setScanTime(data.getScanTime());
                        }
                        if (0L != data.getConnectTimeOut()) {
                            BluetoothConnectManager.this.config.setConnectTimeOut(data.getConnectTimeOut());
                        }
                        // dontAutoStopScan is also copied every time, so each configure call sets
                        // it again.
                        BluetoothConnectManager.this.config.setDontAutoStopScan(data.isDontAutoStopScan());
                    }
                    // Scanning for a target first closes any existing GATT through release.
                    if (!TextUtils.isEmpty(targetAddress)) {
                        release();
                    }
                    try {
                        // Each bonded device whose name contains the configured key
                        // (case-sensitive here) is handed to CSClsUtils.removeBond. A bonded
                        // device with a null name throws inside the outer try, which ends the loop
                        // with no notice.
                        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                            CSBluetoothConnectConfig currentConfig = BluetoothConnectManager.this.config;
                            if (currentConfig != null && !TextUtils.isEmpty(currentConfig.getDeviceKey()) && device != null
                                    && device.getName().contains(currentConfig.getDeviceKey())) {
                                try {
                                    CSClsUtils.removeBond(BluetoothDevice.class, device);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    scannedDevices.clear();
                    // Checks the adapter again before the first scan step. It waits 500 ms
                    // normally, or 2000 ms if it had to request enable again.
                    long scanDelay = 500L;
                    if (!bluetoothAdapter.isEnabled()) {
                        scanDelay = 2000L;
                        CSThreadPools.execute(new Runnable() {
                            @Override
                            public void run() {
                                bluetoothAdapter.enable();
                            }
                        });
                    }
                    // scanMode 0 or 1 starts with the LE scan (phase 1). Any other stored value
                    // starts with classic discovery (phase 2).
                    if (scanMode != SCANE_MODE1 && scanMode != SCANE_MODE2) {
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(MESSAGE_START_SCAN2, scanDelay);
                        }
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(MESSAGE_START_SCAN1, scanDelay);
                        }
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                }
            });
        }
    }

    /**
     * The stored type becomes 0, but this session runs with scanMode 1. So SCAN_TIMEOUT1 ends the
     * current scan after the LE phase, while the next init reads 0 and follows LE with discovery.
     */
    private void resetScanType() {
        CSPreferenceSettingUtils.setBluetoohScanType(0);
        scanPhase = 0;
        scanMode = 1;
    }

    /**
     * scanMode picks the first phase in configure, and decides whether SCAN_TIMEOUT1 moves on to
     * discovery. Only SCANE_MODE1 (0) does. scanPhase records the phase most recently started.
     */
    private int scanMode = 0;
    private int scanPhase = 0;
    private static final int SCANE_MODE1 = 0;
    private static final int SCANE_MODE2 = 1;

    /**
     * The scan state machine, on the main thread. START_SCAN1 runs the LE scan until
     * SCAN_TIMEOUT1. That timeout ends the scan or moves to START_SCAN2 (discovery until
     * SCAN_TIMEOUT2). SCAN_TIMEOUT2 ends the scan, or, with dontAutoStopScan, goes back to
     * START_SCAN1, looping until startReceiving or a match. The return value is not used by the
     * Handler subclass.
     */
    private boolean handleScanMessage(Message msg) {
        switch (msg.what) {

            case MESSAGE_START_SCAN1:
                if (handler != null) {
                    scanPhase = 1;
                    handler.removeMessages(MESSAGE_SCAN_TIMEOUT1);
                    // The timeout is reset before scanning starts, so a restarted phase always
                    // gets a full getScanTime window.
                    handler.sendEmptyMessageDelayed(MESSAGE_SCAN_TIMEOUT1, config.getScanTime());
                    // SDK 23 and below use the legacy startLeScan with this as the callback.
                    // Stopping first keeps a repeated START_SCAN1 from registering the callback
                    // twice.
                    if (android.os.Build.VERSION.SDK_INT <= 23) {
                        CSLOG.d("系统版本：", "<7.0");
                        bluetoothAdapter.stopLeScan(this);
                        bluetoothAdapter.startLeScan(this);
                    } else {
                        CSLOG.d("系统版本：", ">=7.0");
                        // A null LeScanner means LE scanning cannot run. The scan is ended at
                        // once: the target gets 3403 and listeners get stop code 0.
                        if (bluetoothAdapter.getBluetoothLeScanner() == null) {
                            if (!TextUtils.isEmpty(targetAddress)) {
                                notifyDisconnected(false, new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,"",targetAddress), 3403, "没有符合的设备");
                            }
                            handler.removeMessages(MESSAGE_SCAN_TIMEOUT1);
                            scanning = false;
                            notifyStopScan(0);
                            return true;
                        }
                        // Stopping before starting keeps mScanCallback registered only once. When
                        // a target address is set, the scan filter returns only that device, so no
                        // other devices are listed in this phase.
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                        List<ScanFilter> filters = new ArrayList<>();
                        ScanSettings settings = new ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                .build();
                        if (!TextUtils.isEmpty(targetAddress)) {
                            filters.add(new ScanFilter.Builder().setDeviceAddress(targetAddress).build());
                            bluetoothAdapter.getBluetoothLeScanner().startScan(filters, settings, mScanCallback);
                        } else {
                            bluetoothAdapter.getBluetoothLeScanner().startScan(null, settings, mScanCallback);
                        }
                    }
                    CSLOG.d(TAG, "MESSAGE_START_SCAN1 开始扫描方式1");
                }
                break;
            // Discovery results arrive through StateReceiver's ACTION_FOUND. When the LE phase has
            // already found devices, discovery is skipped and SCAN_TIMEOUT2 is posted at once to
            // finish or loop.
            case MESSAGE_START_SCAN2:
                if (handler != null) {
                    scanPhase = 2;
                    handler.removeMessages(MESSAGE_SCAN_TIMEOUT2);
                    handler.removeMessages(MESSAGE_SCAN_TIMEOUT1);
                    if (scannedDevices.size() > 0) {
                        CSLOG.d(TAG, "MESSAGE_START_SCAN2 不启用扫描方式2 直接停止");
                        handler.sendEmptyMessage(MESSAGE_SCAN_TIMEOUT2);
                    } else {
                        handler.sendEmptyMessageDelayed(MESSAGE_SCAN_TIMEOUT2, config.getScanTime());
                        bluetoothAdapter.startDiscovery();
                        CSLOG.d(TAG, "MESSAGE_START_SCAN2 开始扫描方式2");
                    }
                }
                break;
            // Example: scanMode 1 with dontAutoStopScan false stops here and reports 3403 for the
            // target. scanMode 0, or dontAutoStopScan true, stops the LE scan and goes on to
            // discovery.
            case MESSAGE_SCAN_TIMEOUT1:
                if (scanMode != SCANE_MODE1 && (null == config || !config.isDontAutoStopScan())) {
                    CSLOG.d(TAG, "MESSAGE_SCAN_TIMEOUT1 扫描方式1  超时");
                    scanning = false;
                    if (android.os.Build.VERSION.SDK_INT <= 23) {
                        bluetoothAdapter.stopLeScan(this);
                    } else {
                        if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                        }
                    }
                    if (!TextUtils.isEmpty(targetAddress)) {
                        notifyDisconnected(false, new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,"",targetAddress), 3403, "没有符合的设备");
                    }
                    notifyStopScan(0);
                    return true;
                }
                CSLOG.d(TAG, "MESSAGE_SCAN_TIMEOUT1 扫描方式1  超时   尝试开始使用第二种方式扫描");
                if (android.os.Build.VERSION.SDK_INT <= 23) {
                    bluetoothAdapter.stopLeScan(this);
                } else {
                    if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                    }
                }
                if (handler != null) {
                    handler.removeMessages(MESSAGE_SCAN_TIMEOUT1);
                    handler.sendEmptyMessage(MESSAGE_START_SCAN2);
                }
                break;
            // Cancels discovery and stops the LE scanner, whichever phase was running.
            case MESSAGE_SCAN_TIMEOUT2:

                if (null != bluetoothAdapter) {
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    if (android.os.Build.VERSION.SDK_INT <= 23) {
                        bluetoothAdapter.stopLeScan(this);
                    } else {
                        if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                        }
                    }
                }
                // With dontAutoStopScan, phase 2 goes back to phase 1, so scanning alternates
                // until a match, startReceiving or destroy.
                if (null != config && config.isDontAutoStopScan()) {
                    CSLOG.d(TAG, "MESSAGE_SCAN_TIMEOUT2 扫描方式2  超时   尝试开始使用第一种方式扫描");
                    if (null != handler) {
                        handler.removeMessages(MESSAGE_SCAN_TIMEOUT2);
                        handler.sendEmptyMessage(MESSAGE_START_SCAN1);
                    }
                } else {
                    // A normal end clears scanning, marks the global device disconnected, reports
                    // 3403 for an unmatched target and sends stop code 0.
                    scanning = false;
                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                    CSLOG.d(TAG, "MESSAGE_SCAN_TIMEOUT2 扫描方式2  超时");
                    if (!TextUtils.isEmpty(targetAddress)) {
                        notifyDisconnected(false, new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,"",targetAddress), 3403, "没有符合的设备");
                    }
                    notifyStopScan(0);
                    return true;
                }

                break;

            // Posted by applyConfig with the connect timeout, 30000 ms by default. Success, GATT
            // disconnect, a bad MAC or an adapter-off check remove it before it fires.
            case MESSAGE_THE_EXTERNAL_CONNECT_TIMEOUT:
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                connecting = false;
                CSLOG.d(TAG, "连接设备超时");
                notifyDisconnected(false, connectedDevice, 3402, "连接设备超时了");
                break;
            // isAvailable always returns true, so this message always reports the adapter as
            // enabled.
            case MESSAGE_CHECK_BLUETOOTH_ENABLE:
                notifyBluetoothEnabled(isAvailable());
                break;
            // Error code comes from msg.arg1 and the message from msg.obj, with a built-in text
            // when obj is null.
            case MESSAGE_CONNECT_DEVICE_ERROR:
            {
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                connecting = false;
                CSLOG.d(TAG, "连接设备出错");
                notifyDisconnected(false, connectedDevice, msg.arg1, msg.obj != null ? msg.obj.toString() : "连接设备出错了");
            }
            break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns true whatever the adapter state.
     */
    public boolean isAvailable() {

        return true;
    }

    /**
     * Returns the current BluetoothGatt as an Object, or null when no link is open.
     */
    @Override
    public Object getDevice() {
        return bluetoothGatt;
    }

    @Override
    public void setParseDataListener(CSConnectParseDataListener parseDataListener) {
        this.parseDataListener = parseDataListener;
    }


    /**
     * Data is dropped when no parse listener has been set.
     */
    private void dispatchData(final byte[] data, final int length, final String serviceUUID) {
        if (null != parseDataListener) {
            parseDataListener.parseData(data, length, serviceUUID);
        }
    }



    /**
     * Builds a BLE CSDeviceInfo and keeps it only when CSDeviceInfo.isSupportDeviceName accepts
     * the name. For a device already in the list, only the stored entry's RSSI is updated.
     * Listeners still get the new object, so a repeat result for a known address (say RSSI -60,
     * then -55) is announced again with -55.
     */
    private void addScannedDevice(String deviceName,BluetoothDevice device,int rssi) {
        CSLOG.i(TAG,"发送通知：类型："+device.getType()+","+device.getName());
        CSDeviceInfo deviceInfo = new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,deviceName, device.getAddress(), rssi);
        if (CSDeviceInfo.isSupportDeviceName(deviceInfo.getDeviceName())) {
            if (!scannedDevices.contains(deviceInfo)) {
                scannedDevices.add(deviceInfo);
            } else {
                int index = scannedDevices.indexOf(deviceInfo);
                CSDeviceInfo oldDevInfo = scannedDevices.get(index);
                oldDevInfo.setRssi(rssi);
            }
            notifyScanDevice(deviceInfo);
        }
    }

    /**
     * Legacy LE results on SDK 23 and below. A named device is filtered like ACTION_FOUND. An
     * unnamed device uses the raw scan record bytes, decoded with the default charset, as a name
     * for the key check. The log line reads config before any null check, so init must have run.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        CSLOG.i(TAG, "扫描方式1 到的蓝牙名称为：" + device.getName() + ",扫描到的蓝牙地址为：" + device.getAddress() + "  byte=" + new String(scanRecord) + ",蓝牙配置类型：" + config.getBluetoothType());
        String scannedName = device.getName();
        if (!TextUtils.isEmpty(scannedName)) {
            if (null != config && !TextUtils.isEmpty(config.getDeviceKey())
                    && (config.getBluetoothType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN
                    || device.getType() == config.getBluetoothType()
                    || (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL && config.getBluetoothType() == BluetoothDevice.DEVICE_TYPE_LE)
                    || (device.getType() == BluetoothDevice.DEVICE_TYPE_LE && config.getBluetoothType() == BluetoothDevice.DEVICE_TYPE_DUAL))) {
                if (scannedName.toLowerCase().contains(config.getDeviceKey().toLowerCase())) {
                    addScannedDevice(device.getName(),device,rssi);
                }
            } else {
                addScannedDevice(device.getName(),device,rssi);
            }

        } else if (TextUtils.isEmpty(scannedName)) {
            // The decoded scan record is used as the name only when it is not empty. Key matching
            // on it is case-insensitive, and the type check runs after the key check.
            String name = new String(scanRecord);
            if (!TextUtils.isEmpty(name)) {
                if (null != config && !TextUtils.isEmpty(config.getDeviceKey())) {
                    if (name.toLowerCase().contains(config.getDeviceKey().toLowerCase())) {
                        // The literals 0, 2 and 3 equal the platform's DEVICE_TYPE_UNKNOWN,
                        // DEVICE_TYPE_LE and DEVICE_TYPE_DUAL, so this is the same type rule as
                        // the named branch.
                        if (config.getBluetoothType() == 0 || device.getType() == config.getBluetoothType() || (device.getType() == 3 && config.getBluetoothType() == 2) || (device.getType() == 2 && config.getBluetoothType() == 3)) {
                            addScannedDevice(name,device,rssi);
                        }
                    }
                } else {
                    addScannedDevice(name,device,rssi);
                }
            }
        }
        // Matching the target does not depend on the filters above. Removing SCAN_TIMEOUT1 stops
        // the LE phase timeout from ending the scan or moving to discovery while applyConfig
        // connects. applyConfig then stops the scan itself.
        if (!TextUtils.isEmpty(targetAddress)) {
            if (device.getAddress().equalsIgnoreCase(targetAddress)) {
                if (!connecting) {
                    connecting = true;
                    String deviceAddress = targetAddress;
                    if (null != handler) {
                        handler.removeMessages(MESSAGE_SCAN_TIMEOUT1);
                    }

                    if (null == config) {
                        applyConfig(new CSBaseConnectConfig(
                                DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,
                                new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceMac(deviceAddress).build()
                        ));
                    } else {
                        config.setDeviceMac(targetAddress);
                        applyConfig(new CSBaseConnectConfig(
                                DraraLorConnectFactory.CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE,
                                config));
                    }
                }
            }
        }
    }

    /**
     * LE scanner results on SDK 24 and above. Unnamed devices are never listed here but can still
     * match targetAddress. Like onLeScan, the log lines read config without a null check.
     */
    @SuppressLint("NewApi")

    private ScanCallback mScanCallback = new ScanCallback() {
        @SuppressLint("HandlerLeak")
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice bluetoothDevice = result.getDevice();
            if (bluetoothDevice == null) return;
            String address = bluetoothDevice.getAddress();
            String name = bluetoothDevice.getName();
            // delayTime starts at 250 and takes config's maxSendLength when that is non-zero. It
            // reaches the config only through setBluetoothSendLength in the branch where config is
            // null.
            int delayTime = 250;
            if (!TextUtils.isEmpty(name)) {
                CSLOG.i(TAG, "mScanCallback  name：" + name + "," + "扫描到的蓝牙地址为：" + address + ",蓝牙配置类型：" + config.getBluetoothType() + "   rssi=" + result.getRssi());
                if (null != config && !TextUtils.isEmpty(config.getDeviceKey())) {
                    if (name.toLowerCase().contains(config.getDeviceKey().toLowerCase())) {
                        if (config.getBluetoothType() == 0 || bluetoothDevice.getType() == config.getBluetoothType() || (bluetoothDevice.getType() == 3 && config.getBluetoothType() == 2) || (bluetoothDevice.getType() == 2 && config.getBluetoothType() == 3)) {
                            addScannedDevice(bluetoothDevice.getName(),bluetoothDevice,result.getRssi());
                        }
                    }
                    if (config.getMaxSendLength() != 0) {
                        delayTime = config.getMaxSendLength();
                    }
                } else {
                    addScannedDevice(bluetoothDevice.getName(),bluetoothDevice,result.getRssi());
                }
            }
            CSLOG.i(TAG, "需要连接蓝牙地址为：" + targetAddress + ",扫描到的蓝牙地址为：" + bluetoothDevice.getAddress() + ",蓝牙配置类型：" + config.getBluetoothType() + "   rssi=" + result.getRssi() + "  isConnecting=" + connecting);
            // Same one-shot target match as onLeScan. The connecting flag makes repeated results
            // for the target start only one applyConfig.
            if (!TextUtils.isEmpty(targetAddress)) {
                if (bluetoothDevice.getAddress().equalsIgnoreCase(targetAddress)) {
                    if (!connecting) {
                        connecting = true;
                        String deviceAddress = targetAddress;
                        if (null != handler) {
                            handler.removeMessages(MESSAGE_SCAN_TIMEOUT1);
                        }
                        if (null == config) {
                            applyConfig(new CSBaseConnectConfig(
                                    DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,
                                    new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceMac(deviceAddress).setBluetoothSendLength(delayTime).build()
                            ));
                        } else {
                            config.setDeviceMac(deviceAddress);
                            applyConfig(new CSBaseConnectConfig(
                                    DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,
                                    config));
                        }

                    }
                }
            }
            CSLOG.i(TAG, address);
        }
    };

    /**
     * One callback instance is reused for every connectGatt, so its servicesDiscovered and
     * discoverDisposable fields carry over between connections.
     */
    private GattCallback gattCallback = new GattCallback();

    /**
     * 停止扫描
     */
    @Override
    public void startReceiving() {
        // Besides stopping discovery and the LE scan, this clears connecting and targetAddress and
        // cancels the pending start and timeout messages. The connect timeout is left in place. It
        // notifies stop code 0 on every call, including the one inside applyConfig.
        scanning = false;
        connecting = false;
        if (null != bluetoothAdapter) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            if (android.os.Build.VERSION.SDK_INT <= 23) {
                bluetoothAdapter.stopLeScan(this);
            } else {
                if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                    CSLOG.i(TAG, "null!=mBluetoothAdapter.getBluetoothLeScanner()");
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                } else {
                    CSLOG.i(TAG, "null==mBluetoothAdapter.getBluetoothLeScanner()");
                }
            }
        }
        // Clearing the queued messages keeps a delayed START_SCAN from restarting a scan that was
        // just stopped.
        if (null != handler) {
            handler.removeMessages(MESSAGE_SCAN_TIMEOUT1);
            handler.removeMessages(MESSAGE_SCAN_TIMEOUT2);
            handler.removeMessages(MESSAGE_START_SCAN1);
            handler.removeMessages(MESSAGE_START_SCAN2);
        }

        targetAddress = "";
        notifyStopScan(0);
    }

    /**
     * Connects to the MAC in config's data. It arms the connect timeout, stops scanning, merges
     * the connection fields into this.config, builds connectedDevice, then calls connectGatt on a
     * pool thread. Failures found here are reported at once: 3400 when the adapter is off, 3401
     * when no MAC is given, 3404 when the connection info is invalid.
     */
    @Override
    public void applyConfig(CSBaseConnectConfig config) {
        if (this.config == null) {
            this.config = new CSBluetoothConnectConfig();
        }
        long delayTime;
        // A non-zero connect timeout in the argument is used and saved. Otherwise the delay is
        // 30000 ms and the saved value stays as it was.
        if (config != null && config.getData() != null && config.getData() instanceof CSBluetoothConnectConfig
                && 0 != ((CSBluetoothConnectConfig) config.getData()).getConnectTimeOut()) {
            delayTime = ((CSBluetoothConnectConfig) config.getData()).getConnectTimeOut();
            this.config.setConnectTimeOut(((CSBluetoothConnectConfig) config.getData()).getConnectTimeOut());
        } else {
            delayTime = 30000;
        }
        // This runs before init below, so on a first call with no handler yet, no connect timeout
        // is scheduled.
        if (null != handler) {
            handler.removeMessages(MESSAGE_THE_EXTERNAL_CONNECT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MESSAGE_THE_EXTERNAL_CONNECT_TIMEOUT, delayTime);
        }
        if (null == bluetoothAdapter) {
            init(config);
        }
        CSLOG.i(TAG, "开始连接蓝牙地址  config=" + config);
        if (this.config == null) {
            CSLOG.i(TAG, "connectBluetooth 没有初始化");
            notifyDisconnected(false, connectedDevice, 105, "未初始化就连接");
            return;
        }
        // Any earlier GATT is closed without disconnect before a new one is opened, so it cannot
        // deliver callbacks into the shared gattCallback.
        if (bluetoothGatt != null) {
            CSLOG.i(TAG, "Closeing bluetooth gatt on disconnect");
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // startReceiving clears connecting and targetAddress, so connecting is set again below.
        startReceiving();
        if (config != null && (config.getData() != null && config.getData() instanceof CSBluetoothConnectConfig && !TextUtils.isEmpty(((CSBluetoothConnectConfig) config.getData()).getDeviceMac()))) {
            if (!bluetoothAdapter.isEnabled()) {
                if (null != handler) {
                    handler.removeMessages(MESSAGE_THE_EXTERNAL_CONNECT_TIMEOUT);
                }
                notifyDisconnected(false, connectedDevice, 3400, "未开启蓝牙");
                return;
            }
            // Only non-zero and non-empty values overwrite this.config. The CCCD UUID is not
            // merged here, so it comes from configure or from earlier state.
            if (0 != ((CSBluetoothConnectConfig) config.getData()).getMaxSendLength()) {
                this.config.setMaxSendLength(((CSBluetoothConnectConfig) config.getData()).getMaxSendLength());
            }
            if (!TextUtils.isEmpty(((CSBluetoothConnectConfig) config.getData()).getUuidService())) {
                this.config.setUuidService(((CSBluetoothConnectConfig) config.getData()).getUuidService());
            }
            if (!TextUtils.isEmpty(((CSBluetoothConnectConfig) config.getData()).getUuidWrite())) {
                this.config.setUuidWrite(((CSBluetoothConnectConfig) config.getData()).getUuidWrite());
            }
            if (!TextUtils.isEmpty(((CSBluetoothConnectConfig) config.getData()).getUuidRead())) {
                this.config.setUuidRead(((CSBluetoothConnectConfig) config.getData()).getUuidRead());
            }
            // connectedDevice is replaced before the connect starts, so any earlier device's late
            // disconnect is told apart in onConnectionStateChange by its address.
            final String deviceMac = ((CSBluetoothConnectConfig) config.getData()).getDeviceMac();
            connectedDevice = new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,"",deviceMac);
            // Takes the name and RSSI from the scan list when the MAC was seen in this scan.
            // Otherwise the worker fills the name from the BluetoothDevice.
            for (CSDeviceInfo deviceInfo : scannedDevices) {
                if (deviceInfo.getDeviceId().equalsIgnoreCase(deviceMac)) {
                    connectedDevice.setDeviceName(deviceInfo.getDeviceName());
                    connectedDevice.setRssi(deviceInfo.getRssi());
                    break;
                }
            }
            connecting = true;

            if (bluetoothAdapter != null && !TextUtils.isEmpty(deviceMac)) {
                CSThreadPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a CSThreadPools thread, so the 300 ms sleep and connectGatt do
                        // not block the caller or the main thread.
                        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceMac);
                        if (TextUtils.isEmpty(connectedDevice.getDeviceName())) {
                            connectedDevice.setDeviceName(device.getName());
                        }
                        if (device == null) {
                            CSLOG.e(TAG, "Device not found.  Unable to connect.");
                            return;
                        }

                        // drop an existing bond before connecting
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            try {
                                CSClsUtils.removeBond(device.getClass(), device);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Waits 300 ms after the optional removeBond before connectGatt.
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        CSLOG.i(TAG, "mDevice.connectGatt   开始连接");
                        // SDK 24 and above pass TRANSPORT_LE so the link is opened over LE even
                        // for dual-mode devices. autoConnect is false in both branches, so the
                        // system makes one direct attempt instead of waiting for the device.
                        if (Build.VERSION.SDK_INT <= 23) {
                            CSLOG.d("系统版本：", "<7.0" + "  mBluetoothGatt" + String.valueOf(bluetoothGatt));
                            bluetoothGatt = device.connectGatt(context, false, gattCallback);
                        } else {
                            CSLOG.d("系统版本：", ">7.0" + "  mBluetoothGatt" + String.valueOf(bluetoothGatt));
                            bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                        }
                    }
                });
            } else {
                CSLOG.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
                connecting = false;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                if (null != handler) {
                    handler.removeMessages(MESSAGE_THE_EXTERNAL_CONNECT_TIMEOUT);
                }
                notifyDisconnected(false, connectedDevice, 3404, "设备连接信息非法");
            }
        } else {
            if (null != handler) {
                handler.removeMessages(MESSAGE_THE_EXTERNAL_CONNECT_TIMEOUT);
            }
            notifyDisconnected(false, connectedDevice, 3401, "连接设备的MAC地址异常");
        }
    }

    /**
     * GATT events for the connection applyConfig opens. Connect starts a delayed service
     * discovery, discovery turns on notifications and reports success, characteristic changes feed
     * the parse listener, and disconnect reports failure.
     */
    class GattCallback extends BluetoothGattCallback {

        /**
         * Set to true by onServicesDiscovered and set back to false on each new connection.
         */
        boolean servicesDiscovered = false;
        Disposable discoverDisposable;
        int retryCount = 0;

        /**
         * These callbacks arrive on a Binder thread. On STATE_CONNECTED, service discovery is put
         * off by 1000 ms and run on the main thread.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            CSLOG.i(TAG, "  onConnectionStateChange   status=" + status + "   newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                servicesDiscovered = false;
                try {
                    if (discoverDisposable != null) {
                        discoverDisposable.dispose();
                        discoverDisposable = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Observable.just(1).delay(1000, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Integer it) {
                        // Uses the shared bluetoothGatt field, not the gatt argument. If the link
                        // was closed during the delay, the field is null and only a failure is
                        // logged.
                        if (bluetoothGatt != null && bluetoothGatt.discoverServices()) {
                            CSLOG.i(TAG, "discoverServices已经开始了");
                        } else {
                            CSLOG.i(TAG, "discoverServices已经失败了");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                try {
                    if (discoverDisposable != null) {
                        discoverDisposable.dispose();
                        discoverDisposable = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A disconnect closes and nulls the shared GATT first, whichever device it came
                // from.
                BluetoothDevice device = gatt.getDevice();

                CSLOG.i(TAG, "mBluetoothGatt蓝牙连接断开 BluetoothProfile.STATE_DISCONNECTED：");
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }
                // When a previous device's disconnect arrives after a new attempt began, only that
                // old address gets 3404. The connect timeout and connecting flag of the current
                // attempt are left as they are.
                if (connectedDevice != null && device != null && !device.getAddress().equalsIgnoreCase(connectedDevice.getDeviceId())) {
                    notifyDisconnected(false, new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,"", device.getAddress()), 3404, "(" + status + ")" + "设备断开连接");
                    CSLOG.i(TAG, "BluetoothGattCallback蓝牙连接断开 旧设备：" + device.getAddress());
                    return;
                }
                // For the current device, the connect timeout is removed so the attempt is
                // reported only once, here.
                if (null != handler) {
                    handler.removeMessages(MESSAGE_THE_EXTERNAL_CONNECT_TIMEOUT);
                }
                CSLOG.i(TAG, "移除连接超时1");
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);

                CSLOG.e(TAG, "BluetoothGattCallback newState == BluetoothProfile.STATE_DISCONNECTED " + (connectedDevice != null ? connectedDevice.toString() : "null==mConnectedDevice"));
                connecting = false;
                refreshDeviceCache();
                // Status 133 is reported with code 3419, and any other status with 3404. The raw
                // status is put in front of the message in parentheses.
                if (133 == status) {
                    notifyDisconnected(false, connectedDevice, 3419, "(" + status + ")" + "设备连接失败，请重新关闭蓝牙，再重新打开下");
                } else {
                    notifyDisconnected(false, connectedDevice, 3404, "(" + status + ")" + "设备断开连接");
                }
                CSLOG.i(TAG, "BluetoothGattCallback蓝牙连接失败");
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            CSLOG.d(TAG, "onReadRemoteRssi  rssi---" + rssi + "   status=" + status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            CSLOG.e(TAG, "   运行：onCharacteristicRead()->BluetoothGattCallback回调");
        }

        /**
         * Forwards every notification's value, its length and the characteristic UUID to the parse
         * listener. Nothing is passed on when config is null.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (config == null) {
                CSLOG.e(TAG, "---没有初始化过");
                return;
            }
            final byte[] allData = characteristic.getValue();
            CSLOG.i(TAG, "" + characteristic.getUuid().toString() + "   连接池所有数据" + bytesToHex(allData));
            dispatchData(allData, allData.length, characteristic.getUuid().toString());
        }

        /**
         * Finishes the connection once discovery succeeds. It finds the configured service and
         * read characteristic, marks the device connected, enables notifications, optionally asks
         * for a larger MTU, removes all timeouts, and sends onConnected through
         * notifyDisconnected(true). A failed status is only logged, so the connect timeout later
         * reports 3402.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!servicesDiscovered) {
                servicesDiscovered = true;
            }
            if (config == null) {
                CSLOG.e(TAG, "---没有初始化过");
                return;
            }
            CSLOG.i(TAG, "---连接成功 status，" + status + "   gatt=" + gatt.toString());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connecting = false;
                // If the global device info already says connected, a second discovery result is
                // ignored and onConnected is not sent again.
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    CSLOG.i(TAG, "---设备已经连接上了");
                    return;
                }

                // The configured service, read and CCCD UUID strings must be set and well formed,
                // since UUID.fromString throws on null or malformed text inside this callback.
                BluetoothGattService service = gatt.getService(UUID.fromString(config.getUuidService()));
                if (service == null) {
                    CSLOG.i(TAG, "---连接失败 找不到对应服务特征值");
                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                    notifyDisconnected(false, connectedDevice, 3404, "找不到对应服务特征值");
                    return;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(config.getUuidRead()));
                if (characteristic == null) {
                    CSLOG.i(TAG, "---连接失败 找不到对应读取特征值");
                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                    notifyDisconnected(false, connectedDevice, 3404, "找不到对应读特征值");
                    return;
                }
                CSLOG.i(TAG, "---连接成功");
                // The device is marked connected before notifications are turned on. A missing
                // CCCD descriptor skips the descriptor write, but success is still reported.
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
                        .fromString(config.getUuidCccd()));


                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
                // The 500 ms sleep blocks this GATT callback thread after the descriptor write and
                // before requestMtu.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    maxSendLength = config.getMaxSendLength();
                    CSLOG.i(TAG, "maxSendLength  ==" + maxSendLength);
                    // An MTU is requested only for a send length above 20, asking for the length
                    // plus 7. For example, maxSendLength 100 requests 107. The result is only
                    // logged in onMtuChanged.
                    if (20 < maxSendLength) {
                        requestMtu(bluetoothGatt, config.getMaxSendLength() + 7);
                    }
                }
                CSLOG.i(TAG, "移除连接超时2");
                // Clearing all three timeouts makes sure no late 3402 or 3403 notice follows the
                // success report. This needs handler to be non-null.
                handler.removeMessages(MESSAGE_THE_EXTERNAL_CONNECT_TIMEOUT);
                handler.removeMessages(MESSAGE_SCAN_TIMEOUT2);
                handler.removeMessages(MESSAGE_SCAN_TIMEOUT1);
                CSLOG.i(TAG, "---连接成功，停止蓝牙连接服务");
                notifyDisconnected(true, connectedDevice, 0, "");
            } else {
                CSLOG.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            CSLOG.e(TAG, "实际上最大的mtu值是多少：" + mtu + "   status=" + status);
        }
    }

    /**
     * 字节数组转换为16进制表示的字符串
     *
     * @param src 要转换的字节数组
     * @return String 16进制表示的字符串
     */
    public static String bytesToHex(byte[] src) {
        // Example: {0x0A, (byte) 0xFF} gives "0aff". Masking with 0xFF turns -1 into 255, and
        // single digits get a leading zero.
        if (src == null || src.length == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1) {
                hv = '0' + hv;
            }
            stringBuffer.append(hv);
        }
        return stringBuffer.toString();
    }


    /**
     * Calls requestMtu on the given GATT up to five times, stopping at the first true. It returns
     * nothing, and the granted size arrives later through onMtuChanged.
     */
    public static void requestMtu(BluetoothGatt mBluetoothGatt, int sendLength) {
        if (Build.VERSION.SDK_INT >= 21) {
            int i = 5;
            boolean isRequest = false;
            while (!isRequest && i > 0) {
                isRequest = mBluetoothGatt.requestMtu(sendLength);
                i--;
            }
        }
    }

    /**
     * Unregisters the receiver, stops scanning, clears all state and pending messages, and finally
     * removes all listeners. A later configure or applyConfig runs init again because
     * bluetoothAdapter is null.
     */
    public void destroy() {
        if (context != null && bluetoothStateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(bluetoothStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bluetoothStateReceiver = null;
        }
        // startReceiving runs while the adapter and handler still exist, so scans can be stopped
        // and stop code 0 still reaches listeners.
        startReceiving();
        connecting = false;
        // After this, config is null until init, so the GATT callbacks log and return early.
        config = null;
        context = null;
        targetAddress = "";
        bluetoothAdapter = null;
        if (null != handler) {
            handler.removeMessages(MESSAGE_START_SCAN1);
            handler.removeMessages(MESSAGE_START_SCAN2);
            handler.removeMessages(MESSAGE_SCAN_TIMEOUT1);
            handler.removeMessages(MESSAGE_SCAN_TIMEOUT2);
            CSLOG.i(TAG, "移除连接超时3");
            handler.removeMessages(MESSAGE_THE_EXTERNAL_CONNECT_TIMEOUT);
            handler.removeMessages(MESSAGE_CHECK_BLUETOOTH_ENABLE);
            handler = null;
        }
        // Listeners are cleared last, so the stop notice sent above is still delivered.
        connect(true, null);
    }
}
