/*
 * Lets the user scan for nearby Bluetooth devices of one data source and connect to one of them.
 * init reads the data source from the intent, picks the connect type and helper for it, and
 * registers the activity as the helper's listener. initData asks for location permission after 800
 * ms; once permission is granted and location service is on, startScan configures the helper. Scan
 * results come back through onScanDevice into deviceList, which the adapter shows, and onStopScan
 * switches the screen to its finished state. Tapping a row ends scanning and hands the device to
 * CSConnectDeviceManager, and the EventBus handler onConnectEvent closes the screen on success or
 * shows the error code on failure.
 */
package com.draralor.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.adapter.DeviceRssiAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.location.base.LocationVitaManager;
import com.draralor.measure.DeviceConnection;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSLOG;
import com.draralor.view.SpaceItemDecoration;

import app.util.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述: 扫描页
 */
public class UTEScanBluetoothDeviceActivity extends BaseTitleActivity implements CSConnectListener, ClickableListAdapter.OnItemClickListener, PermissionRequester.PermissionCallback {
    private static final String logTag = UTEScanBluetoothDeviceActivity.class.getSimpleName();
    /**
     * Chosen by connectType in init and given the scan config in startScan. The same
     * startReceiving then connect(false, this) pair ends scanning in both onItemClick and
     * onDestroy.
     */
    DeviceConnection connectHelper;
    AlertDialog gpsDialog;
    /**
     * ID of the row the user tapped. onConnectEvent ignores events for any other device, comparing
     * IDs without regard to case.
     */
    String connectDeviceId;
    @BindView(R.id.mNoDeviceIv)
    ImageView mNoDeviceIv;
    @BindView(R.id.mRv)
    RecyclerView mRv;
    @BindView(R.id.mScanTv)
    TextView mScanTv;
    @BindView(R.id.mScanTitleTv)
    TextView mScanTitleTv;
    @BindView(R.id.mScanTipTv)
    TextView mScanTipTv;
    private DeviceRssiAdapter adapter;
    /**
     * Backing list passed to the adapter in initView, so each change here is followed by
     * notifyDataSetChanged. onScanDevice keeps it to one entry per device ID, compared without
     * regard to case.
     */
    private List<CSDeviceInfo> deviceList = new ArrayList<>();
    /**
     * Starts true and only onItemClick clears it, so onDestroy ends the scan only when the user
     * leaves without choosing a device.
     */
    private boolean isScanning = true;
    /**
     * -1 means no data source. init shows a data error and finishes the screen when the intent
     * carries none.
     */
    int deviceSource = -1;
    /**
     * init replaces this with the type for the data source, so the BLE value only holds before
     * init runs.
     */
    int connectType = DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE;
    int scanRetryCount = 0;

    public UTEScanBluetoothDeviceActivity() {
    }

    /**
     * Request code 212 is passed through, but onGranted and onDenied do not check it. Both the
     * delayed first start and the scan button go through here, so every scan begins with a
     * permission check.
     */
    private void requestPermission() {
        PermissionRequester.request(this, 212, getString(R.string.summary_permissions_location), this);
    }

    private void exitActivity() {
        finish();
    }

    /**
     * Shows a dialog that cannot be dismissed by touching outside it. Cancel closes the whole
     * screen. The settings button drops the dialog and opens the system location settings;
     * onActivityResult rechecks the service when a result arrives with GPS_REQUEST_CODE.
     */
    private void showGpsDialog() {
        gpsDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.location_service_disabled_title)).setContent(getString(R.string.location_service_disabled_desc)).setCanCancelOutSide(false).setRightClickDismiss(true).setLeftBtnStr(getString(R.string.cancel)).setLeftClickDismiss(true).setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UTEScanBluetoothDeviceActivity.this.finish();
            }
        }).setRightBtnStr(getString(R.string.set)).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UTEScanBluetoothDeviceActivity.this.gpsDialog.cancel();
                UTEScanBluetoothDeviceActivity.this.gpsDialog = null;
                LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).openGPSSettings(UTEScanBluetoothDeviceActivity.this);
            }
        }));
        this.gpsDialog.show();
        AlertUtils.updateDialogWidthHeight(this.gpsDialog, 5, 9);
    }

    private void startScan() {
        // Old results are cleared first so rows from an earlier scan never mix with this one, and
        // the scanning view is shown before the helper starts reporting.
        deviceList.clear();
        updateScanView(true);
        adapter.notifyDataSetChanged();
        String deviceNameHeader = CSDeviceInfo.getDeviceNameHeaderByDataSource(deviceSource);
        // Builds the config from connectType, with the data source's device-name header as the
        // device key. It is handed to the helper created in init, and results return through
        // onScanDevice and onStopScan.
        CSBaseConnectConfig connectConfig = new CSBaseConnectConfig(connectType, new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceKey(deviceNameHeader).setInitScanType(true).setBluetoothType(2).build());
        connectHelper.configure(connectConfig);
    }

    /**
     * Switches between the scanning state (startScan true) and the finished state. It is posted
     * through runOnUiThread so callers on any thread can use it.
     */
    private void updateScanView(final boolean startScan) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops pending messages with what 1000, and clears the centre title and the
                // empty-state image before either state is drawn.
                UTEScanBluetoothDeviceActivity.this.mHandler.removeMessages(1000);
                UTEScanBluetoothDeviceActivity.this.tvTitleCenter.setText("");
                UTEScanBluetoothDeviceActivity.this.mNoDeviceIv.setVisibility(8);
                if (startScan) {
                    UTEScanBluetoothDeviceActivity.this.mScanTitleTv.setText(R.string.scanning_new_device);
                    UTEScanBluetoothDeviceActivity.this.mScanTipTv.setText(R.string.please_hold_the_device);
                    // INVISIBLE rather than GONE keeps the button's space in the layout while it
                    // is disabled during the scan.
                    UTEScanBluetoothDeviceActivity.this.mScanTv.setVisibility(4);
                    UTEScanBluetoothDeviceActivity.this.mScanTv.setEnabled(false);
                } else {
                    UTEScanBluetoothDeviceActivity.this.mScanTv.setVisibility(View.VISIBLE);
                    UTEScanBluetoothDeviceActivity.this.mScanTv.setEnabled(true);
                    UTEScanBluetoothDeviceActivity.this.tvRight.setText(R.string.scan);
                    // When the scan finishes with no rows, the empty-state image and hint are
                    // shown and the method returns, so the choose-device title appears only when
                    // there is something to choose.
                    if (UTEScanBluetoothDeviceActivity.this.deviceList.size() <= 0) {
                        UTEScanBluetoothDeviceActivity.this.mNoDeviceIv.setVisibility(View.VISIBLE);
                        UTEScanBluetoothDeviceActivity.this.mScanTitleTv.setText(R.string.no_device_nearby);
                        UTEScanBluetoothDeviceActivity.this.mScanTipTv.setText(R.string.make_sure_the_device_is_started);
                        return;
                    }
                    UTEScanBluetoothDeviceActivity.this.tvTitleCenter.setText(R.string.scan_device);
                    UTEScanBluetoothDeviceActivity.this.mScanTitleTv.setText(R.string.choose_the_device_to_connect);
                }
            }
        });
    }

    /**
     * Sets the loading dialog's icons and tip when the dialog exists. A null or empty subMsg sets
     * an empty tip, so text from an earlier call does not linger. showLoading then shows msg.
     */
    public void showScanLoading(String msg, String subMsg) {
        if (loadingDialog != null) {
            this.loadingDialog.setIcons(R.drawable.progress_loading_blue, R.drawable.loading_animation);
            if (!TextUtils.isEmpty(subMsg)) {
                this.loadingDialog.setTip(subMsg);
            } else {
                this.loadingDialog.setTip("");
            }
        }
        this.showLoading(msg);
    }

    @Override
    public void onItemClick(int pos) {
        if (connectHelper != null) {
            CSLOG.i("onItemClick", "stopScan");
            // This pair is what the log labels stopScan.
            connectHelper.startReceiving();
            connectHelper.connect(false, this);
            isScanning = false;
        }
        CSDeviceInfo deviceInfo = deviceList.get(pos);
        connectDeviceId = deviceInfo.getDeviceId();
        deviceInfo.setUserInfo(VitaPhoneApplication.getInstance().getUserInfo());
        deviceInfo.setDataSource(deviceSource);
        CSConnectDeviceManager.getInstance().startScanAndConnect(deviceInfo, true, false);
        showScanLoading(getString(R.string.connecting_device), getString(R.string.please_hold_the_device));
    }

    @OnClick({R.id.mScanTv})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.mScanTv:
                // A rescan also passes through the permission check, and the permission callback
                // then calls startScan.
                requestPermission();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // A missing extra gives -1, which shows an error and finishes before any helper is
        // created, so connectHelper stays null.
        deviceSource = getIntent().getIntExtra("deviceSource", -1);
        if (deviceSource == -1) {
            showError(getString(R.string.data_error));
            finish();
            return;
        }
        // The data source decides the connect type, which picks the helper. The listener is
        // registered here so scan callbacks reach this activity.
        connectType = CSDeviceInfo.getDeviceConnectTypeByDataSource(deviceSource);
        connectHelper = DraraLorConnectFactory.getConnectHelper(connectType);
        connectHelper.startReceiving();
        connectHelper.setConnectListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Posted on mHandler with an 800 ms delay. The first scan starts from the permission
        // callback, not here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UTEScanBluetoothDeviceActivity.this.requestPermission();
            }
        }, 800);
    }

    @Override
    public void initLoadingDialog(boolean makeWeakReference) {
        super.initLoadingDialog(makeWeakReference);
        if (this.loadingDialog != null) {
            this.loadingDialog.setIcons(R.drawable.progress_loading_blue, R.drawable.loading_animation);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The adapter is built over deviceList, and row taps come back to onItemClick with the row
        // position.
        adapter = new DeviceRssiAdapter(this, deviceList);
        adapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1333 == requestCode && resultCode == 120) {
            startScan();
        }
        // On return from the GPS settings screen, the dialog is shown again if location service is
        // still off; otherwise the scan starts. The user is asked repeatedly until they enable
        // location or cancel.
        if (LocationVitaManager.GPS_REQUEST_CODE == requestCode) {
            if (!LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).isLocServiceEnable(this)) {
                showGpsDialog();
                return;
            }
            startScan();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean connectEventBean) {
        if (connectEventBean != null) {
            if (this.connectDeviceId.equalsIgnoreCase(connectEventBean.getDeviceId())) {
                if (connectEventBean.getConnectState() == 0) {
                    hideLoading();
                    showError(getString(R.string.failed_to_connect) + ",[" + connectEventBean.getErrorCode() + "]");
                } else if (connectEventBean.getConnectState() == 2) {
                    CSDeviceInfo deviceInfo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
                    CSLOG.d(logTag, "DeviceManagerFragment " + "DEVICE_CONNECT_STATE_CONNECTED" + "   " + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().toString());
                    showMsg(R.string.connect_success);
                    finish();
                }
            }
        }
    }

    @Override
    public void onDenied(int requestCode) {
        // Denial only logs. The screen stays open, and the scan button can ask again.
        CSLOG.i("FENG", "NO");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // connectHelper stays null when init() bailed out on a missing device source
        if (isScanning && connectHelper != null) {
            CSLOG.i("ScanBluetoothDeviceActivity", "onDestroy stopScan");
            connectHelper.startReceiving();
            connectHelper.connect(false, this);
        }
        // Clears pending messages with what 1000 so none is handled after the screen is destroyed.
        if (mHandler != null) {
            mHandler.removeMessages(1000);
        }
    }

    @Override
    public void onEnableBluetooth(boolean enabled) {
        if (!isFinishing()) {
            if (!enabled) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (deviceList.size() == 0) {
                    mNoDeviceIv.setVisibility(View.VISIBLE);
                    mScanTitleTv.setText(R.string.no_device_nearby);
                    mScanTipTv.setText(R.string.make_sure_the_device_is_started);
                    this.tvRight.setText(R.string.scan);
                } else if (deviceList.size() > 0) {
                }
                updateScanView(false);
            }
        }
    }

    @Override
    public void onGranted(int requestCode) {
        CSLOG.i("FENG", "YES");
        // Permission alone is not enough: location service must also be on, or the GPS dialog asks
        // the user to enable it.
        if (!LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).isLocServiceEnable(this)) {
            showGpsDialog();
        } else {
            startScan();
        }
    }

    @Override
    public void onScanDevice(final CSDeviceInfo deviceInfo) {
        if (!isFinishing()) {
            // Reports with no name or ID, or those arriving after the screen started finishing,
            // are dropped.
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceName()) && !TextUtils.isEmpty(deviceInfo.getDeviceId())) {
                // The search and any new row both run on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A known ID, compared without regard to case, only updates that row's
                        // RSSI. For example, two reports for one device with RSSI -70 and then -55
                        // leave one row holding -55.
                        boolean add = true;
                        for (CSDeviceInfo device : UTEScanBluetoothDeviceActivity.this.deviceList) {
                            if (device.getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())) {
                                device.setRssi(deviceInfo.getRssi());
                                add = false;
                                break;
                            }
                        }
                        if (add) {
                            UTEScanBluetoothDeviceActivity.this.deviceList.add(deviceInfo);
                        }
                        UTEScanBluetoothDeviceActivity.this.adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onStopScan(int state) {
        // Runs when the helper ends the scan. The refreshed list is shown, and
        // updateScanView(false) picks either the device list title or the empty hint.
        if (!isFinishing()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (deviceList.size() == 0) {
            } else if (deviceList.size() > 0) {
            }
            updateScanView(false);
        }
    }

    @Override
    public void showLoading(String msg) {
        if (loadingDialog != null) {
            this.loadingDialog.setIcons(R.drawable.progress_loading_blue, R.drawable.loading_animation);
        }
        super.showLoading(msg);
    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onDisconnected(String reason, int code, String deviceId) {

    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        this.setContentView(R.layout.act_ute_scan_bluetooth_device);
    }
}
