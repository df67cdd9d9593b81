/*
 * Manages one classic Bluetooth RFCOMM link as a process-wide singleton. configure scans for
 * devices by one of two paths, and once the target MAC turns up, or is already bonded, applyConfig
 * opens a socket on a pool thread and starts a reader over its input stream. Scan and connect
 * progress runs through a main-looper Handler whose delayed messages start scans, time them out
 * and report connect timeouts and errors, so initBluetooth must run before any of that fires. The
 * scan callbacks, the broadcast receiver, the handler and the connect thread all share isScanning,
 * isConnecting and targetAddress. Results go out to a lock-guarded listener list, and received
 * bytes reach the parse listener through dispatchData.
 */
package com.draralor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Also implements the legacy LE scan callback, so onLeScan receives the results of
 * startLeScan(this), which is used on API 23 and below.
 */
public class BluetoothConnector implements DeviceConnection, BluetoothAdapter.LeScanCallback {
    private static final String TAG = BluetoothConnector.class.getSimpleName();

    /**
     * These are the what-codes that handleScanMessage switches on. START_SCAN_1 runs an LE scan
     * and START_SCAN_2 runs classic discovery, and each scan has its own timeout code, so removing
     * one timer leaves the other armed.
     */
    private static final int MESSAGE_START_SCAN_1 = 10002;
    private static final int MESSAGE_START_SCAN_2 = 10003;
    private static final int MESSAGE_SCAN_TIMEOUT_1 = 10004;
    private static final int MESSAGE_SCAN_TIMEOUT_2 = 10005;
    private static final int MESSAGE_CONNECT_TIMEOUT = 10006;
    private static final int MSG_NOTIFY_BLUETOOTH_STATE = 10008;
    private static final int MESSAGE_CONNECT_ERROR = 10009;

    /**
     * Set to the app context in initBluetooth and used to register the receiver and to pick the
     * handler's looper.
     */
    Context context;

    /**
     * Null until initBluetooth runs; configure calls initBluetooth whenever this is still null.
     */
    BluetoothAdapter bluetoothAdapter;

    /**
     * The RFCOMM socket of the current link. The connect worker thread writes it, and release and
     * applyConfig close it from other threads.
     */
    BluetoothSocket socket;
    BluetoothStateReceiver stateReceiver;

    /**
     * A new reader is created for each successful connect over the socket's input stream; release
     * stops it.
     */
    BluetoothReadThread dataReader;

    /**
     * Receives every chunk passed to dispatchData; while this is null, the data is dropped.
     */
    private CSConnectParseDataListener parseDataListener;
    private InputStream inputStream;

    /**
     * getDevice hands this out as the write handle. It is null until a connect opens the streams,
     * and again after release.
     */
    private OutputStream outputStream;
    /**
     * Bound to the main looper in initBluetooth, so every scan, timeout and error message is
     * handled on the UI thread. It is null before then, which is why most senders check it.
     */
    Handler handler;

    int state = -1;

    /**
     * 是否正在连接设备
     */
    boolean isConnecting = false;
    /**
     * 当前正在连接的设备地址
     */
    String targetAddress;
    /**
     * 配置文件
     */
    CSBluetoothConnectConfig config;
    /**
     * The device of the most recent connect attempt, built in applyConfig. Timeout, error and
     * disconnect reports use it, and it is null if no attempt has been made yet.
     */
    CSDeviceInfo deviceInfo;
    /**
     * Every add, remove and notification holds lock, and the notify methods keep holding it while
     * they call into each listener.
     */
    private LinkedList<CSConnectListener> listeners = new LinkedList<>();
    /**
     * The lock is reentrant, so a listener callback that re-enters setConnectListener or connect
     * on the same thread does not block itself.
     */
    private Lock lock = new ReentrantLock();

    /**
     * 是否正在扫描设备
     */
    boolean isScanning = false;
    /**
     * Holds the devices reported during the current scan, with duplicates filtered by
     * CSDeviceInfo.equals in addDevice. configure clears it, and applyConfig reads it to copy the
     * name of the device being connected.
     */
    public ArrayList<CSDeviceInfo> scannedDevices = new ArrayList<>();

    /**
     * 0：扫描方式一，超时后改用扫描方式二
     * 1：扫描方式一
     * 其他：扫描方式二
     */
    private int scanType = 0;
    /**
     * 活动的扫描方式    1   方式1   2  方式2
     */
    private int activeScanMode = 0;

    /**
     * Only InstanceHolder calls this, so getInstance returns the one shared connector.
     */
    private BluetoothConnector(){};

    /**
     * Holder-class idiom: the instance is built the first time getInstance touches this class. The
     * JVM initializes a class once, so only one instance is ever created.
     */
    private static class InstanceHolder{
        private static BluetoothConnector instance = new BluetoothConnector();
    }

    public static BluetoothConnector getInstance(){
    	return InstanceHolder.instance;
    }
	/**
	 * Returns the constant 0. The scan and connect flags are not consulted.
	 */
	@Override
	public int getState() {
		return 0;
	}

    /**
     * Tears down the current link: marks the shared device info disconnected, closes the socket,
     * stops the reader, then closes each stream. Each stage has its own try, so a failure in one
     * still lets the later ones run. A reference is set to null only after its close succeeds.
     */
    @Override
    public void release() {
        try {
            if (socket != null) {
                // The state is set before close, so it already reads disconnected even if the
                // close throws.
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                CSLOG.i(TAG,"主动断开蓝牙");
                socket.close();
                socket=null;
                CSLOG.e(TAG, "disConnect");
            }
            dataReader.stopReading();
        } catch (Exception e) {
            CSLOG.i(TAG, "disConnect e=" + e.getMessage());
        }

        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception e) {
            CSLOG.i(TAG, "disConnect e=" + e.getMessage());
        }

        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            CSLOG.i(TAG, "disConnect e=" + e.getMessage());
        }
    }

    /**
     * The body is empty; the teardown lives in release.
     */
    @Override
	public void disconnect() {

	}

	/**
	 * Only edits the listener list; it starts no connection, which is the job of configure and
	 * applyConfig. With clearListeners true every listener is dropped; otherwise only the first
	 * entry equal to listener is removed.
	 */
	@Override
	public void connect(boolean clearListeners, CSConnectListener listener) {
        lock.lock();
        try {
            if (!clearListeners) {
                int count = listeners.size();
                int find = -1;
                // The index search stops at the first equal entry. setConnectListener refuses
                // duplicates, so there is at most one match.
                for (int i = 0; i < count; i++) {
                    if (listener.equals(listeners.get(i))) {
                        find = i;
                        break;
                    }
                }
                if (-1 != find) {
                    CSLOG.d(TAG, "removeListener index=" + find);
                    listeners.remove(find);
                }
            } else {
                listeners.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
	}

	@Override
    public void setConnectListener(CSConnectListener listener) {
        lock.lock();
        try {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

	@Override
    public void configure(CSBaseConnectConfig connectConfig) {
        CSLOG.d(TAG, "startScanBluetoothDeivce isScaning=" + isScanning + "   isConnecting=" + isConnecting);
        // 未初始化则先初始化
        if (bluetoothAdapter == null) {
            // The incoming config becomes the stored config only through initBluetooth. Later
            // calls change it only through the scan-time and timeout setters below.
            initBluetooth(connectConfig);
        }
        // 正在扫描或者正在连接就不再进行扫描操作
        if (isScanning || isConnecting) {
            return;
        }
        scannedDevices.clear();
        // isScanning is set before the bonded shortcut below. That shortcut reaches startReceiving
        // through applyConfig, which clears the flag again.
        isScanning = true;
        long delay = 0;
        // The instanceof check guards the cast. A null or differently typed config skips straight
        // to scanning with whatever targetAddress is left from before.
        if (null != connectConfig && null != connectConfig.getData() && connectConfig.getData() instanceof CSBluetoothConnectConfig) {
            CSBluetoothConnectConfig csBluetoothConnectConfig = (CSBluetoothConnectConfig) connectConfig.getData();
            if (csBluetoothConnectConfig != null && !TextUtils.isEmpty(csBluetoothConnectConfig.getDeviceMac())) {
                targetAddress = csBluetoothConnectConfig.getDeviceMac();
                try {
                    // 检查是否配对过，如果已经配对过并且是连接的绑定设置的蓝牙则不在进行扫描操作
                    for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                        if (targetAddress.equalsIgnoreCase(device.getAddress())) {
                            applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC, new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setNeedCheckBondDevice(false).setDeviceMac(targetAddress).build()));
                            targetAddress = "";
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 是否初始化扫描方式
            if (csBluetoothConnectConfig.isInitScanType()) {
                resetScanType();
            }
            // 根据外部传递过来的值，处理缺省值
            if (0 != csBluetoothConnectConfig.getScanTime()) {
                config.setScanTime(csBluetoothConnectConfig.getScanTime());
            }
            if (0 != csBluetoothConnectConfig.getConnectTimeOut()) {
                config.setConnectTimeOut(csBluetoothConnectConfig.getConnectTimeOut());
            }

        }

        // With a target set, any open link is released first, so the later connect starts from
        // closed streams.
        if (!TextUtils.isEmpty(targetAddress)) {
            release();
        }

        try {
            // Every bonded device whose name contains the configured key is unbonded through
            // CSClsUtils.removeBond. An exception while walking the list ends the whole loop
            // through the outer catch.
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                // 绑定设备的名字包含配置的设备关键字时解除绑定
                if (config != null && !TextUtils.isEmpty(config.getDeviceKey()) && device != null && device.getName().contains(config.getDeviceKey())) {
                    try {
                        CSClsUtils.removeBond(BluetoothDevice.class, device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }

        //清除上次扫描到的设备
        scannedDevices.clear();

        // 蓝牙未打开时在后台线程打开，并延迟2秒开始扫描
        if (!bluetoothAdapter.isEnabled()) {
            // Enabling the adapter runs on a pool thread and does not complete at once, so the
            // first scan message is held for 2000 ms to give the adapter time to come up. An
            // already-enabled adapter starts with zero delay.
            delay = 2000;
            CSThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.enable();
                }
            });
        }
        // 开始扫描操作
        if (scanType == 0 || scanType == 1) {
            // scanType 0 or 1 starts with the LE scan (mode 1), and any other value goes straight
            // to classic discovery (mode 2). With 0, a mode-1 timeout also falls back to mode 2 in
            // handleScanMessage.
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MESSAGE_START_SCAN_1, delay);
            }
        } else if (handler != null) {
            handler.sendEmptyMessageDelayed(MESSAGE_START_SCAN_2, delay);
        }
    }

    /**
     * Hands out the output stream as the device handle; callers get null until a connect has
     * opened the streams.
     */
    @Override
	public Object getDevice() {
		return outputStream;
	}

	@Override
	public void setParseDataListener(CSConnectParseDataListener parseDataListener) {
		this.parseDataListener = parseDataListener;
	}

	/**
	 * Stops every scan path and clears the scan state: cancels discovery, stops the LE scan
	 * through the API that fits the SDK level, and removes pending scan-start and scan-timeout
	 * messages. It then empties targetAddress and reports a stop with code 0. It also resets
	 * isConnecting but leaves MESSAGE_CONNECT_TIMEOUT pending.
	 */
	@Override
	public void startReceiving() {
		isScanning = false;
		isConnecting = false;
		if(bluetoothAdapter != null) {
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			// Up to API 23 the legacy stopLeScan(this) pairs with the startLeScan(this) in
			// START_SCAN_1. Above that, getBluetoothLeScanner can return null while the adapter is
			// off, hence the check.
			if (Build.VERSION.SDK_INT <= 23) {
				bluetoothAdapter.stopLeScan(this);
			} else {
				if (null != bluetoothAdapter.getBluetoothLeScanner()){
					CSLOG.i(TAG, "null!=mBluetoothAdapter.getBluetoothLeScanner()");
					bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
				} else
					CSLOG.i(TAG,"null==mBluetoothAdapter.getBluetoothLeScanner()");
			}
		}

		if (handler != null) {
			handler.removeMessages(MESSAGE_SCAN_TIMEOUT_1);
			handler.removeMessages(MESSAGE_SCAN_TIMEOUT_2);
			handler.removeMessages(MESSAGE_START_SCAN_1);
			handler.removeMessages(MESSAGE_START_SCAN_2);
		}

		// Emptying the target stops later scan results from starting a second connect to the same
		// address.
		targetAddress = "";
		notifyStopScan(0);
	}

	@Override
    public void applyConfig(CSBaseConnectConfig connectConfig) {
        if(handler != null) {
            handler.removeMessages(MESSAGE_CONNECT_TIMEOUT);
            // The timer restarts on each call at 20 * 1000 = 20000 ms from now. It is removed on
            // an IOException, on a missing adapter, on MESSAGE_CONNECT_ERROR and when the socket
            // comes up. If none of those happens, handleScanMessage reports code 3402 when it
            // fires.
            handler.sendEmptyMessageDelayed(MESSAGE_CONNECT_TIMEOUT, 20 * 1000);
        }
        CSLOG.i(TAG, "开始连接蓝牙地址  config=" + connectConfig);
        // config is assigned only inside initBluetooth, so null here means initialization never
        // ran. Code 105 then goes through the handler if one exists, otherwise straight to the
        // listeners.
        if (this.config == null) {
            CSLOG.i(TAG, "connectBluetooth 没有初始化");
            Message message = new Message();
            message.what = MESSAGE_CONNECT_ERROR;
            message.arg1 = 105;
            message.obj = "未初始化就连接";
            // Before initBluetooth there is no handler either, so the error goes to the listeners here.
            if (handler != null) {
                handler.sendMessage(message);
            } else {
                notifyConnectResult(false, deviceInfo, message.arg1, message.obj.toString());
            }
            return;
        }

        // Each close has its own try, so one failure does not keep the others open. A reference
        // stays non-null if its close throws.
        if (null != socket)
        {
            try{
                socket.close();
                socket = null;
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        if(null != inputStream)
        {
            try{
                inputStream.close();
                inputStream = null;
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        if(null != outputStream)
        {
            try{
                outputStream.close();
                outputStream = null;
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        // startReceiving also clears isConnecting, so the flag is set again further down before
        // the worker starts.
        startReceiving();

        // A non-zero connect timeout supplied by the caller replaces the stored one. A zero keeps
        // the stored value.
        if (null != connectConfig && null != connectConfig.getData() && connectConfig.getData() instanceof CSBluetoothConnectConfig && !TextUtils.isEmpty(((CSBluetoothConnectConfig) connectConfig.getData()).getDeviceMac())) {
            if (0 != (((CSBluetoothConnectConfig) connectConfig.getData()).getConnectTimeOut())) {
                config.setConnectTimeOut(((CSBluetoothConnectConfig) connectConfig.getData()).getConnectTimeOut());
            }
            String deviceMac = ((CSBluetoothConnectConfig) connectConfig.getData()).getDeviceMac();
            // deviceInfo starts with an empty name. The loop copies the name from any scanned
            // entry whose id matches the MAC, ignoring case, and the last match wins.
            deviceInfo = new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC, "", deviceMac);
            // 添加蓝牙名称
            for (CSDeviceInfo csDeviceInfo : scannedDevices) {
                if (csDeviceInfo.getDeviceId().equalsIgnoreCase(deviceMac)) {
                    deviceInfo.setDeviceName(csDeviceInfo.getDeviceName());
                }
            }
            isConnecting = true;
            // deviceMac is already non-empty by the outer condition, so only a missing adapter
            // reaches this branch. It clears the flag and the connect timer and reports 3404 at
            // once.
            if (bluetoothAdapter == null || TextUtils.isEmpty(deviceMac)) {
                CSLOG.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
                isConnecting = false;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                handler.removeMessages(MESSAGE_CONNECT_TIMEOUT);
                notifyConnectResult(false, deviceInfo, 3404, "设备连接信息非法");
                return;
            }
            // The socket connect blocks, so it runs on a pool thread. From there it writes socket,
            // the streams, dataReader and deviceInfo, which other threads read without the lock.
            CSThreadPools.execute(new Runnable() {
                public void run() {
                    final BluetoothDevice connectDevice = bluetoothAdapter.getRemoteDevice(deviceMac);
                    // A null device returns quietly, leaving isConnecting true; the 20 s timer
                    // armed above then reports the failure.
                    if (connectDevice == null) {
                        CSLOG.e(TAG, "Device not found.  Unable to connect.");
                        return;
                    }
                    // 已绑定的设备先解除绑定
                    if (connectDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        try {
                            CSClsUtils.removeBond(connectDevice.getClass(), connectDevice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    CSLOG.i(TAG, "mDevice.connectGatt   开始连接");
                    //连接蓝牙设备
                    try {
                        Log.d(TAG, "开始连接socket,uuid:" + config.getUuidClassic());
                        // The socket targets the service record for config's classic UUID string,
                        // which UUID.fromString must be able to parse.
                        socket = connectDevice.createRfcommSocketToServiceRecord(UUID.fromString(config.getUuidClassic()));
                        if(null != socket && !socket.isConnected())
                        {
                            // connect blocks until the link is up or throws an IOException, which
                            // the catch below handles.
                            socket.connect();
                        }
                        inputStream = socket.getInputStream();
                        outputStream = socket.getOutputStream();
                        // The device is marked connected and the reader started only when both
                        // streams are present. The reader gets its own getInputStream call, and
                        // outputStream is fetched again afterwards.
                        if(null != inputStream && null != outputStream)
                        {
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                            deviceInfo.setConnectType(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC);
                            deviceInfo.setUuidClassic(config.getUuidClassic());
                            deviceInfo.setUuidService(config.getUuidService());
                            deviceInfo.setUuidWrite(config.getUuidWrite());
                            dataReader = new BluetoothReadThread(socket.getInputStream(), deviceInfo);
                            CSLOG.d(TAG, "连接准备接收经典蓝牙数据");
                            dataReader.start();

                            outputStream = socket.getOutputStream();
                        }
                        CSLOG.i(TAG, "移除连接超时2");
                        // Clearing both scan timeouts, not just the connect timer, keeps a late
                        // scan timeout from reporting 3403 against a link that is now up.
                        handler.removeMessages(MESSAGE_CONNECT_TIMEOUT);
                        handler.removeMessages(MESSAGE_SCAN_TIMEOUT_2);
                        handler.removeMessages(MESSAGE_SCAN_TIMEOUT_1);
                        CSLOG.i(TAG, "---连接成功，停止蓝牙连接服务");
                    } catch (IOException e) {
                        // The connect timer is removed here, so listeners get a single 3404 for
                        // this failure rather than a later 3402 as well.
                        CSLOG.e(TAG, "socket连接失败");
                        isConnecting = false;
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                        handler.removeMessages(MESSAGE_CONNECT_TIMEOUT);
                        notifyConnectResult(false, deviceInfo, 3404, "socket连接失败");

                        try {
                            // socket is still null when creating it was what failed.
                            if (null != socket) {
                                socket.close();
                            }
                            socket = null;
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            CSLOG.e(TAG, "socket关闭失败");
                        }
                    }
                }
            });
        } else {
            // A missing MAC or a config of another type is reported through the handler as 3401.
            // Handling that message also removes the connect timer armed above.
            Message message = new Message();
            message.what = MESSAGE_CONNECT_ERROR;
            message.arg1 = 3401;
            message.obj = "连接设备的MAC地址异常";
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] bytes) {
        CSLOG.i(TAG, "扫描方式1 到的蓝牙名称为：" + device.getName() + ",扫描到的蓝牙地址为：" + device.getAddress() +"  byte="+new String(bytes)+",蓝牙配置类型："+ config.getBluetoothType()+"  rssi="+rssi);
        String deviceName = device.getName();

        if (TextUtils.isEmpty(deviceName)) {
            String boradCastName = new String(bytes);
            if (!TextUtils.isEmpty(boradCastName)) {
                if (config != null && !TextUtils.isEmpty(config.getDeviceKey())) {
                    if (boradCastName.toLowerCase().contains(config.getDeviceKey().toLowerCase()) && (config.getBluetoothType() == 0 || device.getType() == config.getBluetoothType())) {
                        addDevice(boradCastName, device);
                    }
                } else {
                    addDevice(boradCastName, device);
                }
            }
        } else {
            if (config != null && !TextUtils.isEmpty(config.getDeviceKey()) && (config.getBluetoothType() == 0 || device.getType() == config.getBluetoothType())) {
                if (deviceName.toLowerCase().contains(config.getDeviceKey().toLowerCase())) {
                    addDevice(device.getName(), device);
                }
            } else {
                addDevice(device.getName(), device);
            }
        }

        // isConnecting is set before applyConfig, so repeated results for the same address do not
        // start a second connect; applyConfig clears the flag in startReceiving and then sets it
        // again. Only the mode-1 timeout is removed, since mode 1 is what produces these results.
        if (!TextUtils.isEmpty(targetAddress) && device.getAddress().equalsIgnoreCase(targetAddress) && !isConnecting) {
            isConnecting = true;
            String deviceMac = targetAddress;
            if (handler != null) {
                handler.removeMessages(MESSAGE_SCAN_TIMEOUT_1);
            }
            applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC, new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceMac(deviceMac).build()));
        }
    }

    /**
     * Binds the connector to the app context: gets the adapter, re-registers the broadcast
     * receiver, keeps the given Bluetooth config or creates a default one, restores the saved scan
     * mode and creates the main-looper handler. A later call replaces the handler, and messages
     * already queued on the old handler are still delivered through it.
     */
    public void initBluetooth(CSBaseConnectConfig connectConfig) {
        context = DraraLorBase.getInstance().appContext;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 注册广播
        registerStateReceiver();
        // Only a CSBluetoothConnectConfig payload is stored. Otherwise an existing config is kept,
        // and a default is created only when none exists yet.
        if (connectConfig != null && connectConfig.getData() != null && connectConfig.getData() instanceof CSBluetoothConnectConfig) {
            config = (CSBluetoothConnectConfig) connectConfig.getData();
        }
        if (config == null) {
            config = new CSBluetoothConnectConfig();
        }
        // Both scan fields start from the saved preference, and resetScanType writes 0 back to it.
        scanType =activeScanMode = CSPreferenceSettingUtils.getBluetoohScanType();
        handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                handleScanMessage(msg);
            }
        };
    }

    /**
     * Unregisters any earlier receiver before registering a new one, so repeated init does not
     * stack receivers. The receiver is registered on the application context, and any exception is
     * swallowed.
     */
    private void registerStateReceiver() {
        try {
            if (stateReceiver != null) {
                context.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
            if (stateReceiver == null) {
                CSLOG.i(TAG, "registerBluetoothReceiver");
                stateReceiver = new BluetoothStateReceiver();
                // The filter mixes custom action strings with platform Bluetooth actions.
                // BluetoothStateReceiver acts on four of them: ACTION_FOUND, ACTION_STATE_CHANGED,
                // ACTION_CONNECTION_STATE_CHANGED and the custom ACTION_BT_DISCONNECT_TO.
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
                filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
                context.getApplicationContext().registerReceiver(stateReceiver, filter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Goes back to scanType 0, LE scan with fallback to discovery, both in memory and in
     * preferences; configure calls it when the config asks for it.
     */
    private void resetScanType() {
        CSPreferenceSettingUtils.setBluetoohScanType(0);
        activeScanMode = 0;
        scanType = 0;
    }

    // 扫描回调
    @SuppressLint("NewApi")
    private ScanCallback scanCallback = new ScanCallback() {
        // LE scan result on API 24 and above. Devices without a name are skipped here. With a
        // device key set, the lower-cased name must contain the lower-cased key and the device
        // type must be DEVICE_TYPE_DUAL. A match on targetAddress starts a connect the same way
        // onLeScan does.
        @Override
        @SuppressLint("HandlerLeak")
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            final BluetoothDevice device = result.getDevice();
            if (device == null) {
                return ;
            }
            String deviceName = device.getName();
            String MacAddr = device.getAddress();

            if (!TextUtils.isEmpty(deviceName)) {
                if (config != null && !TextUtils.isEmpty(config.getDeviceKey())) {
                    if (deviceName.toLowerCase().contains(config.getDeviceKey().toLowerCase()) && device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                        addDevice(device.getName(), device);
                    }
                } else {
                    addDevice(device.getName(), device);
                }
            }

            CSLOG.i(TAG, "需要连接蓝牙地址为：" + targetAddress + ",扫描到的蓝牙地址为：" + device.getAddress() + ",蓝牙配置类型：" + config.getBluetoothType());
            if (!TextUtils.isEmpty(targetAddress) && device.getAddress().equalsIgnoreCase(targetAddress) && !isConnecting) {
                isConnecting = true;
                String deviceMac = targetAddress;
                if (handler != null) {
                    handler.removeMessages(MESSAGE_SCAN_TIMEOUT_1);
                }
                applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC, new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceMac(deviceMac).build()));
            }
            Log.i(TAG, MacAddr);
        }
    };

    /**
     * Wraps the device as a classic-type CSDeviceInfo under the given name, and reports it only
     * when scannedDevices holds no equal entry, so a device seen again later in the scan is not
     * announced twice.
     */
    private void addDevice(String blueToothName, BluetoothDevice device) {
        CSLOG.i(TAG, "发送通知：类型：" + device.getType() + "," + device.getName());
        CSDeviceInfo csDevice = new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC, blueToothName, device.getAddress());
        if (!scannedDevices.contains(csDevice)) {
            scannedDevices.add(csDevice);
            notifyDeviceFound(csDevice);
        }
    }

    /**
     * Runs on the main looper for every message the handler receives and returns true for each.
     * Starting a scan arms its timeout. A mode-1 timeout with scanType 0 hands over to mode 2;
     * other scan timeouts stop scanning and report 3403 when a target was set. Connect timeout and
     * error messages reset isConnecting and report failure.
     */
    private boolean handleScanMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_SCAN_TIMEOUT_1://1 扫描模式方式   超时
                // Worked case for scanType 0: START_SCAN_1 arms TIMEOUT_1 for getScanTime ms. When
                // it fires, the LE scan stops and START_SCAN_2 runs discovery with its own
                // getScanTime timer, so a full miss takes about twice the scan time before 3403 is
                // reported. isScanning stays true across the handover.
                if (scanType == 0) {
                    CSLOG.d(TAG, "MESSAGE_SCAN_TIMEOUT1 扫描方式1  超时   尝试开始使用第二种方式扫描");
                    if (Build.VERSION.SDK_INT <= 23) {
                        bluetoothAdapter.stopLeScan(this);
                    } else {
                        if (null != bluetoothAdapter.getBluetoothLeScanner())
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                    }
                    if (null != handler) {
                        handler.removeMessages(MESSAGE_SCAN_TIMEOUT_1);
                        handler.sendEmptyMessage(MESSAGE_START_SCAN_2);
                    }
                    break;
                }
                CSLOG.d(TAG, "MESSAGE_SCAN_TIMEOUT1 扫描方式1  超时");
                isScanning = false;
                if (Build.VERSION.SDK_INT <= 23) {
                    bluetoothAdapter.stopLeScan(this);
                } else {
                    if (null != bluetoothAdapter.getBluetoothLeScanner())
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                }
                // With no target the scan just ends; only a targeted scan is reported as a failed
                // connection.
                if (!TextUtils.isEmpty(targetAddress))
                    notifyConnectResult(false,new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC,"",targetAddress),3403, "没有符合的设备");
                notifyStopScan(0);
                break;
            case MESSAGE_SCAN_TIMEOUT_2://2 扫描模式方式   超时
                // Unlike the mode-1 timeout, this path also marks the shared device info
                // disconnected.
                isScanning = false;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                CSLOG.d(TAG, "MESSAGE_SCAN_TIMEOUT2 扫描方式2  超时");
                if (null != this.bluetoothAdapter) {
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    if (Build.VERSION.SDK_INT <= 23) {
                        bluetoothAdapter.stopLeScan(this);
                    } else {
                        if (null != bluetoothAdapter.getBluetoothLeScanner())
                            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                    }
                }
                if (!TextUtils.isEmpty(targetAddress))
                    notifyConnectResult(false,new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC,"",targetAddress),3403, "没有符合的设备");
                notifyStopScan(0);
                break;
            case MESSAGE_CONNECT_TIMEOUT: //连接超时
                // Clearing both flags lets the next configure start again. A null deviceInfo
                // reaches listeners as an empty device id.
                isScanning = false;
                isConnecting = false;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                CSLOG.d(TAG, "连接设备超时");
                notifyConnectResult(false, deviceInfo, 3402, "连接设备超时了");
                break;
            case MESSAGE_CONNECT_ERROR: //连接设备错误
                // handler is non-null here, because this code only runs from that handler.
                handler.removeMessages(MESSAGE_CONNECT_TIMEOUT);
                isConnecting = false;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                CSLOG.d(TAG, "连接设备出错");
                notifyConnectResult(false, deviceInfo, msg.arg1, msg.obj != null ? msg.obj.toString() : "连接设备出错了");
                break;
            case MESSAGE_START_SCAN_1://开始扫描方式1
                if (null != handler) {
                    // activeScanMode records which scan path is running, 1 here and 2 in
                    // START_SCAN_2.
                    activeScanMode = 1;
                    handler.removeMessages(MESSAGE_SCAN_TIMEOUT_1);
                    // The old TIMEOUT_1 is removed before re-arming, so a repeated START_SCAN_1
                    // restarts the timer instead of leaving two timers pending.
                    handler.sendEmptyMessageDelayed(MESSAGE_SCAN_TIMEOUT_1, config.getScanTime());
                    if (Build.VERSION.SDK_INT <= 23) {
                        CSLOG.d("系统版本：","<7.0");
                        // Stopping first lets the same callback object be registered again for a
                        // fresh scan.
                        bluetoothAdapter.stopLeScan(this);
                        bluetoothAdapter.startLeScan(this);
                    } else {
                        CSLOG.d("系统版本：",">=7.0");
                        // A null scanner ends the round at once instead of waiting for the
                        // timeout; returning here skips the start log.
                        if (null == bluetoothAdapter.getBluetoothLeScanner()){
                            if (!TextUtils.isEmpty(targetAddress))
                                notifyConnectResult(false,new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC,"",targetAddress),3403, "没有符合的设备");
                            handler.removeMessages(MESSAGE_SCAN_TIMEOUT_1);
                            isScanning = false;
                            notifyStopScan(0);
                            return true;
                        }
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                        bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
                    }
                    CSLOG.d(TAG, "MESSAGE_START_SCAN1 开始扫描方式1");
                }

                break;
            case MESSAGE_START_SCAN_2://开始扫描方式2
                if (null != handler) {
                    activeScanMode = 2;
                    handler.removeMessages(MESSAGE_SCAN_TIMEOUT_2);
                    handler.removeMessages(MESSAGE_SCAN_TIMEOUT_1);
                    // Discovery results arrive as ACTION_FOUND broadcasts in
                    // BluetoothStateReceiver. Both timeouts are cleared because mode 2 can be
                    // entered from mode 1's timeout.
                    handler.sendEmptyMessageDelayed(MESSAGE_SCAN_TIMEOUT_2, config.getScanTime());
                    bluetoothAdapter.startDiscovery();
                    CSLOG.d(TAG, "MESSAGE_START_SCAN2 开始扫描方式2");
                }
                break;
            case MSG_NOTIFY_BLUETOOTH_STATE:
                // isAvailable returns true unconditionally, so this branch reports true.
                if (isAvailable()) {
                    notifyBluetoothEnabled(true);
                } else {
                    notifyBluetoothEnabled(false);
                }
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * Returns true without looking at the adapter.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Handles both discovery results (scan mode 2) and adapter and link state changes. It is
     * registered without a handler, so onReceive runs on the main thread, the same thread as
     * handleScanMessage.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String testName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                String testUUID = intent.getStringExtra(BluetoothDevice.EXTRA_UUID);
                // The name, UUID and RSSI extras are only logged; a missing RSSI reads as 0.
                short testRssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);

                CSLOG.i(TAG, "扫描方式2 到的蓝牙名称为：" + device.getName() + ",扫描到的蓝牙地址为：" + device.getAddress() +
                        "   testName=" + testName + "   testUUID=" + testUUID + "   testRssi=" + testRssi);

                CSLOG.i(TAG, "绑定的蓝牙地址为：" + targetAddress);

                boolean isOk = false;
                String deviceName = device.getName();
                if (deviceName == null) {
                    deviceName = "";
                }

                // With a device key set, a discovered device must be DEVICE_TYPE_DUAL and its name
                // must contain the key, compared case-sensitively, unlike the LE paths, which
                // lower-case both sides. A null name becomes "", which cannot contain the
                // non-empty key.
                if (config != null && !TextUtils.isEmpty(config.getDeviceKey())) {
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                        isOk = true;
                    }
                    CSLOG.i(TAG, "扫描2：isOk = " + isOk + ",mConfig.getBluetoothType() ==" + config.getBluetoothType() + ",device.getType() == " + device.getType());
                    if (deviceName.contains(config.getDeviceKey()) && isOk) {
                        addDevice(device.getName(), device);
                    }
                } else {
                    addDevice(device.getName(), device);
                }
                // Hands off to applyConfig just as the LE paths do, but cancels the mode-2 timeout
                // instead.
                if (!TextUtils.isEmpty(targetAddress) && device.getAddress().equalsIgnoreCase(targetAddress) && !isConnecting) {
                    isConnecting = true;
                    String deviceMac = targetAddress;
                    if (handler != null) {
                        handler.removeMessages(MESSAGE_SCAN_TIMEOUT_2);
                    }
                    applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC, new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceMac(deviceMac).build()));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // STATE_OFF and STATE_TURNING_OFF both report 3400 with the last deviceInfo.
                // STATE_ON clears any pending state message and reports enabled directly.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        CSLOG.i(TAG, "---连接失败 蓝牙关闭");
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                        isConnecting = false;
                        notifyConnectResult(false,deviceInfo,3400,"蓝牙被关闭了");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (handler != null) {
                            handler.removeMessages(MSG_NOTIFY_BLUETOOTH_STATE);
                        }
                        notifyBluetoothEnabled(true);
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {

            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {

            } else if (action.equals("com.action.ACTION_BT_DISCONNECT_TO")) {
                // Another component can force a disconnect report by broadcasting this action,
                // with an optional "errorMessage" extra. A missing or empty extra falls back to
                // the default text, and code 3470 goes to listeners. Neither isConnecting nor the
                // connect state changes here.
                String errorMessage = intent.getStringExtra("errorMessage");
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "外部告知蓝牙设备连接断开";
                }
                notifyConnectResult(false, deviceInfo, 3470, errorMessage);
            } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                // For adapter-level connection changes, connected is only logged. Disconnecting
                // and disconnected mark the device disconnected, clear isConnecting and report
                // 3400 with the same text used when the adapter turns off.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (state){
                    case BluetoothAdapter.STATE_CONNECTED://当蓝牙连接时调用
                        if (device != null) {
                            CSLOG.i(TAG, "STATE_CONNECTED到的蓝牙名称为：" + device.getName() + ",扫描到的蓝牙地址为：" + device.getAddress());
                        } else {
                            CSLOG.i(TAG, "STATE_CONNECTED   ：");
                        }
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED://当断开蓝牙时调用
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        if (device != null) {
                            CSLOG.i(TAG, "STATE_DISCONNECTED到的蓝牙名称为：" + device.getName() + ",扫描到的蓝牙地址为：" + device.getAddress());
                        } else {
                            CSLOG.i(TAG, "STATE_DISCONNECTED   ：");
                        }
                        CSLOG.i(TAG, "---设备断开连接");
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                        isConnecting = false;
                        notifyConnectResult(false,deviceInfo,3400,"蓝牙被关闭了");
                        break;
                }
            }
        }
    }

    /**
     * 给侦听器返回连接结果事件
     *
     * @param success
     * @param error
     */
    public void notifyConnectResult(boolean success, CSDeviceInfo device, int error, String errorMessage) {
        if (listeners != null) {
            lock.lock();
            try {
                for (CSConnectListener listener : listeners) {
                    if (listener != null) {
                        if (device != null) {
                            if (success) {
                                device.setConnectType(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC);
                                device.setUuidClassic(config.getUuidClassic());
                                device.setUuidService(config.getUuidService());
                                device.setUuidWrite(config.getUuidWrite());
                                listener.onConnected(device);
                            } else {
                                listener.onDisconnected(device.getDeviceId(), error, errorMessage);
                            }
                        } else {
                            listener.onDisconnected("", error, errorMessage);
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
     * Passes the adapter on/off flag to each non-null listener while holding the lock.
     */
    public void notifyBluetoothEnabled(boolean isEnable) {
        if (listeners != null) {
            lock.lock();
            try {
                for (CSConnectListener listener : listeners) {
                    if (listener != null) {
                        listener.onEnableBluetooth(isEnable);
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
     * addDevice calls this only for devices not yet in scannedDevices, so each listener hears
     * about a device once per scan.
     */
    public void notifyDeviceFound(CSDeviceInfo device) {
        if (listeners != null) {
            lock.lock();
            try {
                for (CSConnectListener listener : listeners) {
                    if (listener != null) {
                        listener.onScanDevice(device);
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
     * Every caller in this class passes 0, whether the scan timed out or startReceiving stopped
     * it.
     */
    public void notifyStopScan(int error) {
        if (listeners != null) {
            lock.lock();
            try {
                for (CSConnectListener listener : listeners) {
                    if (listener != null) {
                        listener.onStopScan(error);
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
     * 分发蓝牙收集到的数据
     *
     * @param data
     * @param len
     */
    public void dispatchData(byte[] data, int len, String deviceId) {
        if (parseDataListener != null) {
            parseDataListener.parseData(data, len, deviceId);
        }
    }

}
