/*
 * Configures a factory test station: it finds and pairs a Bluetooth label printer, stores
 * production settings, and uploads locally saved test records. Once location permission is
 * granted, init() starts classic discovery (or an LE scan), and DiscoveryReceiver fills
 * scannedDevices with named devices whose name has the fixed prefix. Tapping a device connects
 * PrinterManager over BLE, and the resulting ConnectionEvent arrives in onEvent, which can open a
 * dialog offering a test print. Radio groups and the version field write their choices to
 * PreferenceStore; the server date option is saved only after syncProductionTime gets a positive
 * time. uploadTestData walks the unsent ProductX3TestLog records on a worker thread, sending one
 * request at a time and polling flags that the main-thread request callbacks clear.
 */
package com.draralor.test;

import com.draralor.R;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.draralor.activity.device.adapter.DeviceTextAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.settings.PreferenceStore;
import com.draralor.test.log.ConnectionEvent;
import com.draralor.test.log.ProductTimeBean;
import com.draralor.test.log.ProductX3TestLog;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSClsUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSThreadPools;
import com.draralor.view.NestRecyclerview;
import com.draralor.view.SpaceItemDecoration;
import com.draralor.zxing.encode.QrEncoder;
import com.draralor.zxing.view.DisplayUtils;

import app.device.link.PrinterConnection;
import app.device.link.PrinterManager;
import app.util.NetworkUtils;
import app.util.permission.PermissionRequester;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own device-list click listener and permission callback; printer connection results
 * reach it through the EventBus subscriber onEvent.
 */
public class ProductTabScanActivity extends BaseTitleActivity implements ClickableListAdapter.OnItemClickListener, PermissionRequester.PermissionCallback {
    @BindView(R.id.rv)
    NestRecyclerview mRv;
    @BindView(R.id.cl_print)
    ConstraintLayout mPrintCl;
    @BindView(R.id.tv_result)
    TextView mResultTv;
    @BindView(R.id.iv_qr_code)
    ImageView mQrCodeIv;
    @BindView(R.id.tv_mac)
    TextView mMacTv;
    @BindView(R.id.tv_sn_and_result)
    TextView mSnAndResutTv;
    @BindView(R.id.et_version)
    EditText mVersionEt;
    private static final String logTag = ProductTabScanActivity.class.getSimpleName();
    /**
     * Chooses both the scan started in init() and the stop call in onDestroy. It is true here, so
     * classic discovery through DiscoveryReceiver is the path taken, and the LE callback is built
     * only if this is set to false.
     */
    boolean useClassicBluetooth = true;
    DeviceTextAdapter deviceAdapter;
    /**
     * Backs the device list. It is cleared when a discovery starts, when devices are deleted and
     * when the printer option is turned off, so it holds only the current scan's matches.
     */
    ArrayList<CSDeviceInfo> scannedDevices = new ArrayList<>();
    /**
     * Only set in LE mode; it is kept so onDestroy can stop the same scan it started.
     */
    ScanCallback scanCallback;

    /**
     * Both dialogs are kept in fields so a new one can dismiss the previous one instead of
     * stacking on top of it.
     */
    AlertDialog retryDialog;
    AlertDialog choiceDialog;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_product_scan);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // the printer link reports its connection states to these screens as ConnectionEvents
        PrinterManager.getInstance().init(getApplication(), new com.draralor.test.log.PrinterEventBridge());
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle("标签打印机配置");

        deviceAdapter = new DeviceTextAdapter(this, scannedDevices);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(deviceAdapter);
        mResultTv.setText("");

        // Only asks for permission; scanning starts later from onGranted, and only if permission
        // is given.
        requestPermission();
        deviceAdapter.setOnItemClickListener(this);


        // Maps the stored type to a radio button: 1 is the server date, 2 is manual entry, and any
        // other value, including the default, is the MAC-derived date. The same mapping is applied
        // again in syncProductionTime's error path.
        int productDateType = PreferenceStore.getProductDateType();
        if (productDateType == 1) {
            ((RadioGroup) findViewById(R.id.rg_date_source)).check(R.id.rb_date_http);
        } else if (productDateType == 2) {
            ((RadioGroup) findViewById(R.id.rg_date_source)).check(R.id.rb_date_manual);
        } else {
            ((RadioGroup) findViewById(R.id.rg_date_source)).check(R.id.rb_date_mac);
        }

        ((RadioGroup) findViewById(R.id.rg_date_source)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the server date does not save type 1 here; syncProductionTime stores it
                // only after the server returns a usable time.
                if (checkedId == R.id.rb_date_http) {
                    syncProductionTime();
                } else if (checkedId == R.id.rb_date_manual) {
                    PreferenceStore.setProductDateType(2);
                    showMsg("设置成功，生产日期适用于测量前自定义");
                } else {
                    PreferenceStore.setProductDateType(0);
                    showMsg("设置成功，生产日期来源于设备MAC地址");
                }
            }
        });

        int ringType = PreferenceStore.getProductDefaultRingType();
        // A stored value that matches none of the three ring constants leaves the group with no
        // button checked.
        if (ringType == CSDeviceInfo.DEVICE_SOURCE_TONY_RING) {
            ((RadioGroup) findViewById(R.id.rg_version_source)).check(R.id.rb_moovring);
        } else if (ringType == CSDeviceInfo.DEVICE_SOURCE_LAIKANG_RING) {
            ((RadioGroup) findViewById(R.id.rg_version_source)).check(R.id.rb_rgx);
        } else if (ringType == CSDeviceInfo.DEVICE_SOURCE_LIANDAI_RING) {
            ((RadioGroup) findViewById(R.id.rg_version_source)).check(R.id.rb_auraring);
        }
        ((RadioGroup) findViewById(R.id.rg_version_source)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_moovring) {
                    PreferenceStore.setProductDefaultRingType(CSDeviceInfo.DEVICE_SOURCE_TONY_RING);
                    showMsg("设置成功，默认MOOVRing");
                } else if (checkedId == R.id.rb_rgx) {
                    PreferenceStore.setProductDefaultRingType(CSDeviceInfo.DEVICE_SOURCE_LAIKANG_RING);
                    showMsg("设置成功，默认RingX");
                } else if (checkedId == R.id.rb_auraring) {
                    PreferenceStore.setProductDefaultRingType(CSDeviceInfo.DEVICE_SOURCE_LIANDAI_RING);
                    showMsg("设置成功，默认AuraRing");
                }
            }
        });

        String defaultVersion = PreferenceStore.getProductDefaultVersion();
        if (!TextUtils.isEmpty(defaultVersion)) {
            mVersionEt.setText(defaultVersion);
        }
        findViewById(R.id.tv_version_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input falls through to the failure message below without saving anything.
                if (!TextUtils.isEmpty(mVersionEt.getText()) && !TextUtils.isEmpty(mVersionEt.getText().toString())) {
                    String defaultVersion = mVersionEt.getText().toString().trim();
                    if (defaultVersion.contains(".") && defaultVersion.split("\\.").length >= 3) {
                        PreferenceStore.setProductDefaultVersion(defaultVersion);
                        showMsg("设置版本号成功" + defaultVersion);
                        return;
                    }
                }
                showMsg("设置版本号失败");
            }
        });


        // When this option is on, onItemClick is allowed to connect a printer; when it is off,
        // taps on the list are refused.
        boolean productTabPrintScanTest = PreferenceStore.getProductTabPrintScanTest();
        if (productTabPrintScanTest) {
            ((RadioGroup) findViewById(R.id.rg_print_scan_test)).check(R.id.rb_yes);
        } else {
            ((RadioGroup) findViewById(R.id.rg_print_scan_test)).check(R.id.rb_no);
        }
        ((RadioGroup) findViewById(R.id.rg_print_scan_test)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_yes) {
                    PreferenceStore.setProductTabPrintScanTest(true);
                    showMsg("设置成功，测试前必须先配置好标签打印机才可以开始测试");
                } else {
                    PreferenceStore.setProductTabPrintScanTest(false);
                    showMsg("设置成功，已经取消强制测试配置打印标签");

                    // The outer try keeps a Bluetooth failure from crashing the screen, for
                    // example when getDefaultAdapter returns null on hardware without Bluetooth.
                    try {
                        PreferenceStore.setProductTabPrintMacLast("");
                        // Unpairs every bonded device whose name has the printer prefix, so the
                        // printer must be discovered and paired again before it can be used.
                        for (BluetoothDevice bondToClean : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                            if (bondToClean.getName().toLowerCase().startsWith("ct321d")) {
                                try {
                                    // A failure on one device is logged, and the loop goes on to
                                    // the rest.
                                    CSClsUtils.removeBond(BluetoothDevice.class, bondToClean);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                        PrinterManager.getInstance().disconnect();
                        scannedDevices.clear();
                        deviceAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        findViewById(R.id.tv_build_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints the fixed sample values so the label layout can be checked without a
                // tested device.
                printLabel("AA:BB:CC:DD:EE:FF", "VMS30124000001", 1);
            }
        });
        findViewById(R.id.tv_retry_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new grant runs init() again, which restarts discovery; the DiscoveryReceiver's
                // start handler then empties the list.
                requestPermission();
            }
        });
        findViewById(R.id.tv_delete_devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does the same cleanup as turning the printer option off, but without the outer
                // try around it.
                PreferenceStore.setProductTabPrintMacLast("");
                for (BluetoothDevice bondToClean : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    if (bondToClean.getName().toLowerCase().startsWith("ct321d")) {
                        try {
                            CSClsUtils.removeBond(BluetoothDevice.class, bondToClean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                PrinterManager.getInstance().disconnect();
                scannedDevices.clear();
                deviceAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadTestData();
            }
        });


    }

    private void requestPermission() {
        // Request code 212 is passed back to onGranted and onDenied, which do not check it.
        PermissionRequester.request(ProductTabScanActivity.this,
                212, getString(R.string.access_fine_location), ProductTabScanActivity.this);
    }

    private void syncProductionTime() {
        showLoading("正在获取同步生产时间中", false);
        Map param = new HashMap();
        // The same fixed data_source value is also sent with each record upload.
        param.put("data_source", "469");
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.api_get_product_time)
                .setIsTimeout(true)
                .setParam(param)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onNext(CSBaseNetResponse response) {
                hideLoading();
                // Success needs both a zero response code and a non-empty data payload.
                if (response != null && response.getCode() == 0) {
                    try {
                        if (response.getData() != null && !TextUtils.isEmpty(response.getData().toString())) {
                            ProductTimeBean userBean = CSJSONParseUtil.fromJson(response.getData().toString(), ProductTimeBean.class);
                            // Only a positive time is accepted. A zero time, a parse failure or a
                            // missing payload falls through to the error path below.
                            if (userBean.getProductTime() > 0) {
                                PreferenceStore.setProductTimeLastNet(userBean.getProductTime());
                                PreferenceStore.setProductDateType(1);
                                showMsg("设置成功，生产日期来源于服务器最新的设置（" + CSDateFormatUtil.format(userBean.getProductTime(), "yyyy-MM-dd") + "）");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each failure is sent into onError. A non-zero code carries the server's code and
                // message, and a null response becomes code 1007 with "httpError".
                if (response != null) {
                    onError(new CSOkHttpError(response.getCode(), response.getMsg()));
                } else {
                    onError(new CSOkHttpError(1007, "httpError"));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // Puts the radio selection back to the stored type. After a failed fetch, the
                // group then shows the setting that is actually saved, not the server option the
                // user just picked.
                int productDateType = PreferenceStore.getProductDateType();
                if (productDateType == 1) {
                    ((RadioGroup) findViewById(R.id.rg_date_source)).check(R.id.rb_date_http);
                } else if (productDateType == 2) {
                    ((RadioGroup) findViewById(R.id.rg_date_source)).check(R.id.rb_date_manual);
                } else {
                    ((RadioGroup) findViewById(R.id.rg_date_source)).check(R.id.rb_date_mac);
                }
                // Shows the error message followed by its type in brackets, for example
                // "timeout[1007]"; any other throwable gets a fixed message.
                if (e != null && e instanceof CSOkHttpError) {
                    showMsg(((CSOkHttpError) e).getMessage() + "[" + ((CSOkHttpError) e).getType() + "]");
                } else {
                    showMsg("未知错误[111111]");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {

            default:
                break;
        }
    }

    @SuppressLint("MissingPermission")
    private void init() {
        try {
            // With Bluetooth off, only a message is shown and no scan starts; the retry button can
            // be used after Bluetooth is turned on.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                if (PrinterManager.getInstance().isConnected()) {
                    mResultTv.setText("打印机已经连接\n开始扫描");
                } else {
                    mResultTv.setText("开始扫描");
                }
                if (useClassicBluetooth) {
                    // The receiver must be registered before startDiscovery, or the started and
                    // found broadcasts of this scan would be missed.
                    registerDiscoveryReceiver();
                    BluetoothAdapter.getDefaultAdapter().startDiscovery();
                } else {
                    BluetoothLeScanner bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                    // getBluetoothLeScanner returns null when Bluetooth is off, so the scan is
                    // dropped with a status text.
                    if (bluetoothLeScanner == null) {
                        mResultTv.setText("扫描空");
                        return;
                    }
                    scanCallback = new ScanCallback() {

                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            super.onScanResult(callbackType, result);
                            BluetoothDevice device = result.getDevice();
                            if (TextUtils.isEmpty(device.getName())) {
                                return;
                            }
                            // The LE path keeps LE and dual-mode devices, while DiscoveryReceiver
                            // keeps classic and dual-mode ones.
                            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                                CSDeviceInfo csDeviceInfo = new CSDeviceInfo();
                                csDeviceInfo.setDeviceId(device.getAddress());
                                csDeviceInfo.setDeviceName(device.getName());

                                // contains() compares with equals, so whether repeated scan
                                // results are filtered out depends on how CSDeviceInfo defines
                                // equality.
                                if (device.getName().toLowerCase().startsWith("ct321d")
                                        && !deviceAdapter.getData().contains(csDeviceInfo)) {
                                    scannedDevices.add(csDeviceInfo);
                                    deviceAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    };
                    bluetoothLeScanner.startScan(scanCallback);
                }
            } else {
                showMsg("系统蓝牙未开启");
            }
        } catch (Exception e) {

        }

    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if classic discovery was started, hence the null check before
        // unregistering.
        if (null != discoveryReceiver) {
            unregisterReceiver(discoveryReceiver);
        }

        // The try covers a null adapter or a null LE scanner when Bluetooth has been turned off.
        try {
            if (useClassicBluetooth) {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            } else {
                BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(scanCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registered by registerDiscoveryReceiver for three discovery actions. Broadcasts arrive on
     * the main thread, so it can update the adapter directly.
     */
    class DiscoveryReceiver extends BroadcastReceiver {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Each new discovery starts from an empty list, so a retry shows only the devices
                // found by that scan.
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    scannedDevices.clear();
                    deviceAdapter.notifyDataSetChanged();
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Unnamed devices are skipped because the name is needed for the prefix check
                    // below.
                    if (TextUtils.isEmpty(device.getName())) {
                        return;
                    }
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                        CSDeviceInfo csDeviceInfo = new CSDeviceInfo();
                        csDeviceInfo.setDeviceId(device.getAddress());
                        csDeviceInfo.setDeviceName(device.getName());

                        // Only names with the printer prefix, compared in lower case, are listed.
                        // The same equality caveat as in the LE callback applies to the duplicate
                        // check.
                        if (device.getName().toLowerCase().startsWith("ct321d") && !scannedDevices.contains(csDeviceInfo)) {
                            scannedDevices.add(csDeviceInfo);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // The end of discovery is only reported; the list keeps what was found until
                    // the next start.
                    showMsg("搜索结束!");
                    mResultTv.setText("搜索结束");
                    break;
            }
        }
    }

    DiscoveryReceiver discoveryReceiver;

    private void registerDiscoveryReceiver() {
        // Keeps at most one receiver registered, so repeated scans reuse it and onDestroy
        // unregisters it exactly once.
        if (discoveryReceiver != null) {
            return;
        }
        discoveryReceiver = new DiscoveryReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);
    }


    private void showQrCode(String code) {
        // The QR bitmap is square, sized from the value returned for 270, and is shown in the
        // label layout that printLabel captures.
        int width = DisplayUtils.dpToPx(this, 270);
        Bitmap codeBitmap = QrEncoder.encode(code, width, width);
        mQrCodeIv.setImageBitmap(codeBitmap);
    }

    /**
     * Counts successful uploads in one run; the worker resets it and the main-thread callbacks
     * increment it.
     */
    int uploadCount = 0;

    /**
     * isUploading marks that the current record's request has been sent. isUploadLooping keeps the
     * worker polling until a callback or the timeout clears it.
     */
    boolean isUploading = false;
    boolean isUploadLooping = true;

    private void uploadTestData() {
        // Shows the loading indicator first; every exit path of the worker hides it on the UI
        // thread.
        showLoading("正在上传中，请等待");
        CSThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // The network is checked before the database is queried; without a network, the
                // retry dialog explains why nothing was sent.
                if (!NetworkUtils.isNetworkConnected()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUploadErrorDialog("手机未连接网络，请配置网络后重试");
                            hideLoading();
                        }
                    });
                    return;
                }


                List<ProductX3TestLog> list = ProductX3TestLog.queryNotUploaded();
                if (list != null && list.size() > 0) {
                    // lastLoopTime records when the current record's request was sent and is the
                    // base for the 15 s timeout below.
                    long lastLoopTime = 0;
                    uploadCount = 0;

                    int whileCount = 0;
                    for (ProductX3TestLog productX3TestLog : list) {
                        // The flags are reset for each record, so each record gets one request and
                        // its own wait.
                        whileCount = 0;
                        isUploading = false;
                        isUploadLooping = true;
                        CSLOG.d(logTag, "test 1 isUploading=" + isUploading + "   isUploadWhile=" + isUploadLooping);
                        // send one request per record, then poll until its callback ends the loop or 15 s pass
                        while (isUploadLooping && NetworkUtils.isNetworkConnected()) {
                            // The first pass for a record builds and sends the request; later
                            // passes only sleep and check the timeout.
                            if (!isUploading) {
                                CSLOG.d(logTag, "test 2 isUploading=" + isUploading + "   isUploadWhile=" + isUploadLooping);
                                isUploading = true;
                                lastLoopTime = System.currentTimeMillis();
                                // stored without separators; insert colons for the server
                                String oldMacAddress = productX3TestLog.getDeviceId();
                                // Inserts colons every two characters: "AABBCCDDEEFF" becomes
                                // "AA:BB:CC:DD:EE:FF". IDs shorter than 12 characters are sent
                                // unchanged.
                                if (oldMacAddress.length() >= 12) {
                                    oldMacAddress = productX3TestLog.getDeviceId().substring(0, 2) + ":" + productX3TestLog.getDeviceId().substring(2, 4) + ":" + productX3TestLog.getDeviceId().substring(4, 6) + ":" + productX3TestLog.getDeviceId().substring(6, 8) + ":" + productX3TestLog.getDeviceId().substring(8, 10) + ":" + productX3TestLog.getDeviceId().substring(10, 12);
                                }

                                Map param = new HashMap();
                                param.put("account", productX3TestLog.getActiveAccount());
                                param.put("data_source", "469");
                                param.put("productTestTime", productX3TestLog.getUpdateTime() + "");
                                param.put("macAddress", oldMacAddress);
                                param.put("sn", productX3TestLog.getLicense());
                                param.put("productTime", productX3TestLog.getProductTime() + "");
                                String deviceVersion = productX3TestLog.getDeviceVersion();
                                // Keeps only the text before the first "@": "1.0.3@b12" becomes
                                // "1.0.3", and a version without "@" is sent unchanged.
                                if (!TextUtils.isEmpty(productX3TestLog.getDeviceVersion()) && deviceVersion.contains("@")) {
                                    deviceVersion = productX3TestLog.getDeviceVersion().split("@")[0];
                                }
                                param.put("deviceVersion", deviceVersion);
                                param.put("status", productX3TestLog.computeStatus() + "");
                                // Fifteen comma-separated labels. testValue below lists fifteen
                                // values in the same order, so adding or moving an item means
                                // changing both strings together.
                                String testItem = "对比版本号,蓝牙信号质量,开机键,强制关机键,电池充满指示灯,充电灯指示灯,开机指示灯,蓝牙指示灯,心率血氧指示灯,体温（℃）,体温2（℃）,心率（bmp）,脉率（bmp),血氧（%）,测试手机";
                                param.put("testItem", testItem);
                                // Each check flag equal to 1 maps to the first word and any other
                                // value to the second. Temperatures are stored in hundredths: 3652
                                // becomes "36.52", and %02d pads 3605 to "36.05".
                                String testValue = productX3TestLog.getVersion() + ","
                                        + productX3TestLog.getRssi() + "dBm,"
                                        + (productX3TestLog.getOnKey() == 1 ? "正常" : "异常") + ","
                                        + (productX3TestLog.getOffKey() == 1 ? "正常" : "异常") + ","
                                        + (productX3TestLog.getChargeFullLed() == 1 ? "绿色" : "无法点亮") + ","
                                        + (productX3TestLog.getChargeLed() == 1 ? "红色" : "无法点亮") + ","
                                        + (productX3TestLog.getOnLed() == 1 ? "红色" : "无法点亮") + ","
                                        + (productX3TestLog.getBleLed() == 1 ? "蓝色" : "无法点亮") + ","
                                        + (productX3TestLog.getSpo2Led() == 1 ? "红色" : "无法点亮") + ","
                                        + productX3TestLog.getTemp() / 100 + "." + String.format(Locale.US, "%02d", productX3TestLog.getTemp() % 100) + ","
                                        + productX3TestLog.getTemp2() / 100 + "." + String.format(Locale.US, "%02d", productX3TestLog.getTemp2() % 100) + ","
                                        + productX3TestLog.getHr() + ","
                                        + productX3TestLog.getPr() + ","
                                        + productX3TestLog.getSpo2() + ","
                                        + CSDeviceUtils.getModelAndBrand();
                                param.put("testValue", testValue);


                                // The callbacks run on the main thread while this worker thread
                                // sleeps and polls the shared flags.
                                DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                                        .setRequestType(CSRequest.REQ_POST)
                                        .setUrlId(R.string.api_production_upload_new)
                                        .setIsTimeout(true)
                                        .setParam(param)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
                                    @Override
                                    public void onNext(CSBaseNetResponse response) {
                                        // Success increments the counter and marks the record
                                        // through markUploaded, keyed by account and device id.
                                        // Polling then stops when onComplete runs.
                                        if (response != null && response.getCode() == 0) {
                                            CSLOG.d(logTag, "test success isUploading=" + isUploading + "   isUploadWhile=" + isUploadLooping);
                                            uploadCount++;
                                            ProductX3TestLog.markUploaded(productX3TestLog.getActiveAccount(), productX3TestLog.getDeviceId());
                                        } else {
                                            if (response != null) {
                                                onError(new CSOkHttpError(response.getCode(), response.getMsg()));
                                            } else {
                                                onError(new CSOkHttpError(1007, "httpError"));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        CSLOG.d(logTag, "test error isUploading=" + isUploading + "   isUploadWhile=" + isUploadLooping);
                                        // Ending the loop here moves the worker to the next
                                        // record. Each failing record opens a retry dialog that
                                        // replaces the previous one.
                                        isUploadLooping = false;
                                        if (e != null && e instanceof CSOkHttpError) {
                                            showUploadErrorDialog(((CSOkHttpError) e).getMessage() + "[" + ((CSOkHttpError) e).getType() + "]");
                                        } else {
                                            showUploadErrorDialog("未知错误[111111]");
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Clearing the flag here ends the wait for this record
                                        // after the success path.
                                        isUploadLooping = false;
                                    }
                                });
                                try {
                                    // One second passes after sending before the first poll.
                                    Thread.sleep(1000);
                                } catch (InterruptedException exception) {
                                    exception.printStackTrace();
                                }
                                whileCount++;
                                if (whileCount > 20) {
                                    isUploadLooping = false;
                                }
                            } else {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException exception) {
                                    exception.printStackTrace();
                                }
                                CSLOG.d(logTag, "test 3 isUploading=" + isUploading + "   isUploadWhile=" + isUploadLooping);
                                // The 15 s deadline runs from the send time. After it, the worker
                                // moves on, and the record is not marked as uploaded.
                                if (isUploading && System.currentTimeMillis() - lastLoopTime > 15 * 1000) {
                                    CSLOG.d(logTag, "test 4 isUploading=" + isUploading + "   isUploadWhile=" + isUploadLooping);
                                    isUploadLooping = false;
                                }
                            }
                        }
                    }


                    // Runs once after all records are done. For example, 5 records with 3
                    // successes report 5 in total and 3 uploaded, while 0 successes shows the
                    // failure message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            CSLOG.d(logTag, "test 5 isUploading=" + isUploading + "   isUploadWhile=" + isUploadLooping + "   uploadNum=" + uploadCount);
                            if (uploadCount == 0) {
                                showError("上传失败");
                            } else {
                                showMsg("总共" + list.size() + "条数据，上传成功" + uploadCount + "条");
                            }
                        }
                    });


                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showMsg("没有数据，请先测试再点击");
                        }
                    });
                }
            }
        });
    }

    void showPrintDialog() {
        // An open dialog is dismissed first, so repeated connection events show one dialog, not
        // several.
        if (choiceDialog != null) {
            if (choiceDialog.isShowing()) {
                choiceDialog.dismiss();
            }
        }


        choiceDialog = AlertUtils.createChoiceDialogNoIcon(ProductTabScanActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                .setRightBtnStr("完成配置").setTitle(getString(R.string.tips)).setContent("设备连接成功，是否要打印测试标签？")
                .setRightClickDismiss(true).setRightListener(v -> {
                    // The right button closes the screen, because the printer is configured by
                    // then.
                    finish();

                })
                .setLeftBtnStr("测试打印")
                .setLeftListener(v -> {

                    // The left button prints the same fixed sample as the test button, and the
                    // dialog stays open so the user can try again.
                    printLabel("AA:BB:CC:DD:EE:FF", "VMS30124000001", 1);

                }));
        choiceDialog.show();
        AlertUtils.updateDialogWidthHeight(choiceDialog, 5, 9);


    }

    void showUploadErrorDialog(String msg) {
        if (retryDialog != null) {
            if (retryDialog.isShowing()) {
                retryDialog.dismiss();
            }
        }


        retryDialog = AlertUtils.createChoiceDialogNoIcon(ProductTabScanActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                .setRightBtnStr("重试").setTitle(getString(R.string.tips)).setContent("上传数据出错," + msg)
                .setRightClickDismiss(true).setRightListener(v -> {

                    // Retry runs the whole upload again, which queries the unsent records anew.
                    uploadTestData();

                }));
        retryDialog.show();
        AlertUtils.updateDialogWidthHeight(retryDialog, 5, 9);


    }

    void printLabel(String mac, String sn, int dateSource) {

        // The QR image and text are filled in before capture, so the captured layout carries them.
        showQrCode(sn);
        mMacTv.setText(sn);
        mSnAndResutTv.setVisibility(View.GONE);
        // getViewBitmap needs the layout to be measured; a zero width or height makes
        // Bitmap.createBitmap throw.
        Bitmap bitmap = getViewBitmap(mPrintCl);

        int offsetX = 0;
        int offsetY = 0;
        // The printer buffer is cleared first, so commands from an earlier label are not sent
        // again with this one.
        PrinterManager.getInstance().clearBuffer();
        // The captured image is placed at its own size from the origin, followed by four text
        // lines at y 40, 60, 80 and 100, and sendBuffer sends the whole command list.
        PrinterManager.getInstance()
                .addPosition(20, 20)
                .addBitmap(new Rect(offsetX, offsetY, offsetX + bitmap.getWidth(), offsetY + bitmap.getHeight()),
                        bitmap, false, null)
                .addText(new Point(0, 40), 1, 1, "测试测试测试")
                .addText(new Point(0, 60), 1, 1, "测试测试测试")
                .addText(new Point(0, 80), 1, 1, "测试测试测试")
                .addText(new Point(0, 100), 1, 1, "测试测试测试")

                .addDensity(1)
                .sendBuffer();
    }

    public Bitmap getViewBitmap(View v) {
        // Draws the view at its current size into a new ARGB_8888 bitmap; the view's own state is
        // not changed.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        v.draw(c);
        return bmp;
    }

    @Override
    public void onItemClick(int position) {
        CSDeviceInfo csDeviceInfo = deviceAdapter.getData().get(position);
        // Entries without an address cannot be connected, so the tap is ignored.
        if (csDeviceInfo == null || TextUtils.isEmpty(csDeviceInfo.getDeviceId())) {
            return;
        }
        boolean productTabPrintScanTest = PreferenceStore.getProductTabPrintScanTest();
        // Refuses to connect while the printer option is off.
        if (!productTabPrintScanTest) {
            showMsg("不使用打印机，请不要连接占用打印机");
            return;
        }
        // The chosen address is stored before connecting, so it is kept as the last printer even
        // if the connection later fails.
        PreferenceStore.setProductTabPrintMacLast(csDeviceInfo.getDeviceId());
        PrinterConnection connection = new PrinterConnection();
        PrinterManager.ConnectionType connectionType = PrinterManager.ConnectionType.BLE;
        connection.setConnectionType(connectionType);
        connection.setAddress(csDeviceInfo.getDeviceId());
        if (connectionType == PrinterManager.ConnectionType.BLE) {
            // BLE connections carry a fixed UUID string in the connection's password field.
            connection.setPassword("49535343-fe7d-4ae5-8fa9-9fafd205e455");
        }
        // The result comes back later as a ConnectionEvent handled by onEvent.
        PrinterManager.getInstance().connect(connection);
    }

    @Subscribe
    public void onEvent(ConnectionEvent event) {
        // Codes 256, 257 and 258 open the print choice dialog; every other code is reported as a
        // printer error.
        if (event.getErrorCode() == 256 || event.getErrorCode() == 257
                || event.getErrorCode() == 258) {

            showPrintDialog();

        } else if (event.getErrorCode() == 4) {
            // The new error line is put in front of the existing text, so the newest message is on
            // top and earlier ones stay below it.
            mResultTv.setText("标签打印机异常：" + event.getErrorCode() + "\n" + mResultTv.getText().toString());
            showMsg(R.string.printer_interrupt);
        } else {
            mResultTv.setText("标签打印机异常：" + event.getErrorCode() + "\n" + mResultTv.getText().toString());
            showMsg(ConnectionEvent.describeConnectionCode(event.getErrorCode()));
        }
    }

    @Override
    public void onGranted(int requestCode) {
        // Skips starting a scan when the permission answer arrives after the screen has begun
        // finishing.
        if (!isFinishing()) {
            init();
        }
    }

    @Override
    public void onDenied(int requestCode) {

    }
}
