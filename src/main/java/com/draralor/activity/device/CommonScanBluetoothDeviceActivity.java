/*
 * Scans for Bluetooth LE devices, lists them and passes the one the user taps to
 * BindDeviceActivity with its id, name and derived data source, then closes. init gets the connect
 * helper and registers this activity as its listener, and initData runs the Bluetooth check 800 ms
 * later. If Bluetooth is on, permission is requested; if it is off, a dialog sends the user to
 * Bluetooth settings and the check repeats on return. Granted permission leads to a
 * location-service check and then startScan. Results arrive through the CSConnectListener
 * callbacks into deviceList, which the adapter shares, while handler message 1000 animates the
 * scanning tip and 1001 refreshes the rows, each once a second until removed.
 */
package com.draralor.activity.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.activity.device.adapter.DeviceTextAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.location.base.LocationVitaManager;
import com.draralor.measure.DeviceConnection;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSStringIsValidCodeUtil;
import com.draralor.view.SpaceItemDecoration;

import app.util.NetworkUtils;
import app.util.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描蓝牙设备的页面
 */
public class CommonScanBluetoothDeviceActivity extends BaseTitleActivity implements CSConnectListener, ClickableListAdapter.OnItemClickListener, PermissionRequester.PermissionCallback {
    private static final String LOG_TAG = CommonScanBluetoothDeviceActivity.class.getSimpleName();
    @BindView(R.id.img_stop_scan)
    TextView mScanTv;
    @BindView(R.id.tv_device_scan)
    TextView mScanTipTv;
    @BindView(R.id.tv_discovery_device_tip)
    TextView mDeviceVisibleTipTv;
    @BindView(R.id.rv_device_list)
    RecyclerView mRv;

    /**
     * Same instance the adapter renders; it is only changed on the UI thread, and rows catch up on
     * the next refresh.
     */
    private List<CSDeviceInfo> deviceList = new ArrayList<>();
    /**
     * Stays true until a device is picked; onDestroy uses it to decide whether the helper still
     * needs the stop call.
     */
    private boolean keepScanning = true;
    private DeviceTextAdapter deviceAdapter;
    DeviceConnection connectHelper;
    int deviceSource = -1;
    /**
     * BLE by default; init and startScan use this value, and onItemClick overwrites it after the
     * helper already exists.
     */
    int connectType = DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE;

    /**
     * Reports false when the device has no Bluetooth adapter.
     */
    private boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE)).getAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    AlertDialog dialog;

    /**
     * With Bluetooth on, asks for permission under code 212, using the Android 12+ hint on S and
     * later, and lets onGranted or onDenied continue. With it off, Cancel closes the page, while
     * Open drops the dialog and opens Bluetooth settings under code 10001 so onActivityResult can
     * check again.
     */
    private void showBluetoothDialog() {
        if (isBluetoothEnabled(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PermissionRequester.request(this, 212, getString(R.string.bluetooth_permission_hint_android12), this);
            } else {
                PermissionRequester.request(this, 212, getString(R.string.bluetooth_permission_hint), this);
            }
            return;
        }
        dialog = AlertUtils.createChoiceDialogNoIcon(CommonScanBluetoothDeviceActivity.this, new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.prompt))
                .setContent(getString(R.string.bluetooth_close)).setCanCancelOutSide(false).setRightClickDismiss(true)
                .setLeftBtnStr(getString(R.string.cancel)).setLeftClickDismiss(true).setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightBtnStr(getString(R.string.open_text)).setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        dialog = null;
                        Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivityForResult(intent, 10001);
                    }
                }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    private void exitPage() {
        finish();
    }

    /**
     * Same layout as the Bluetooth dialog; after the user returns from settings, onActivityResult
     * rechecks location under LocationVitaManager.GPS_REQUEST_CODE.
     */
    private void showGpsDialog() {
        dialog = AlertUtils.createChoiceDialogNoIcon(CommonScanBluetoothDeviceActivity.this, new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.prompt))
                .setContent(getString(R.string.city_gps_hint_android6)).setCanCancelOutSide(false).setRightClickDismiss(true)
                .setLeftBtnStr(getString(R.string.cancel)).setLeftClickDismiss(true).setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightBtnStr(getString(R.string.open_text)).setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        dialog = null;
                        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).openGPSSettings(CommonScanBluetoothDeviceActivity.this);
                    }
                }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * Posted to the UI thread because listener callbacks may call it from elsewhere; the dialog is
     * local, so it does not replace the dialog field.
     */
    private void showNoDeviceDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog dialog = AlertUtils.createSingleChoiceDialog(CommonScanBluetoothDeviceActivity.this, new AlertUtils.AlertDialogConfigBuilder().setContentGravity(Gravity.LEFT)
                        .setTitle(getString(R.string.measure_bluetooth_device)).setContent(getString(R.string.prompt_unbinded_device)).setRightClickDismiss(true));
                dialog.show();
                AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
            }
        });

    }

    /**
     * Empties the list and starts the 1001 refresh loop 200 ms later. Scanning is set not to stop
     * on its own, so it ends through the listener or the stop calls in onItemClick and onDestroy;
     * the empty device key and bluetooth type 2 are passed as they are.
     */
    private void startScan() {
        deviceList.clear();
        setScanUi(true);
        deviceAdapter.notifyDataSetChanged();
        mHandler.removeMessages(1001);
        mHandler.sendEmptyMessageDelayed(1001, 200);
        connectHelper.configure(new CSBaseConnectConfig(connectType,
                new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder()
                        .setDeviceKey("")
                        .setInitScanType(true)
                        .setBluetoothType(2)
                        .setDontAutoStopScan(true).build()));
    }

    private void setScanUi(final boolean isStart) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing any pending 1000 first keeps a single tip loop running even if this is
                // called twice.
                mHandler.removeMessages(1000);
                if (isStart) {
                    mScanTipTv.setVisibility(View.VISIBLE);
                    mScanTipTv.setText(R.string.searching_device);
                    mScanTv.setEnabled(false);
                    mScanTv.setVisibility(View.INVISIBLE);
                    // Alpha 30 out of 255 dims the hidden button while scanning; the stop branch
                    // restores full opacity.
                    mScanTv.getBackground().setAlpha(30);
                    mHandler.sendEmptyMessageDelayed(1000, 1000);
                } else {
                    mScanTipTv.setVisibility(View.INVISIBLE);
                    mScanTv.setEnabled(true);
                    mScanTv.setVisibility(View.VISIBLE);
                    mScanTv.getBackground().setAlpha(255);
                }
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // The data source comes from the name prefix; -1 means no supported source matches and the
        // tap is refused.
        CSDeviceInfo deviceInfo = deviceList.get(position);
        deviceSource = CSDeviceInfo.getDeviceSourceByDeviceNameHeader(deviceInfo.getDeviceName());
        if (deviceSource == -1) {
            showError(getString(R.string.not_support_device));
            return;
        }
        // Only the watch source needs a network connection before binding.
        if (!NetworkUtils.isNetworkConnected()&&deviceSource==CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH) {
            showError(getString(R.string.check_network_error));
            return;
        }
        if (null != connectHelper) {
            CSLOG.i("onItemClick", "stopScan");
            // The same call pair that onDestroy makes; clearing keepScanning here keeps onDestroy
            // from repeating it.
            connectHelper.startReceiving();
            connectHelper.connect(false, this);
            keepScanning = false;
        }
        connectType = CSDeviceInfo.getDeviceConnectTypeByDataSource(deviceSource);
        Intent intent = new Intent(this, BindDeviceActivity.class);
        intent.putExtra("deviceId", deviceInfo.getDeviceId());
        intent.putExtra("deviceName", deviceInfo.getDeviceName());
        intent.putExtra("deviceSource", deviceSource);
        startActivity(intent);
        exitPage();
    }

    @OnClick({R.id.img_no_device, R.id.img_stop_scan})
    void doClick(View view) {
        int id = view.getId();
        if (id == R.id.img_no_device) {
            showNoDeviceDialog();
        } else if (id == R.id.img_stop_scan) {
            showBluetoothDialog();
        }
    }

    /**
     * Toggles the tip between plain and trailing "...": at count 0 the plain text shows and the
     * count becomes 1, the next tick shows "..." and resets it to 0.
     */
    int scanTipCount = 0;

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 1000:
                if (scanTipCount >= 1) {
                    mScanTipTv.setText(getString(R.string.searching_device) + "...");
                    scanTipCount = 0;
                } else {
                    ++scanTipCount;
                    mScanTipTv.setText(R.string.searching_device);
                }
                mHandler.removeMessages(1000);
                mHandler.sendEmptyMessageDelayed(1000, 1000);
                break;
            case 1001:
                deviceAdapter.notifyDataSetChanged();
                mHandler.removeMessages(1001);
                mHandler.sendEmptyMessageDelayed(1001, 1000);
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        connectHelper = DraraLorConnectFactory.getConnectHelper(connectType);
        connectHelper.startReceiving();
        connectHelper.setConnectListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBluetoothDialog();
            }
        }, 800);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.bulk_input);
        // Starts the count text at "(0)"; onScanDevice updates it as devices arrive.
        mDeviceVisibleTipTv.setText(String.format(getString(R.string.discoved_device_text), "(" + deviceList.size() + ")"));
        deviceAdapter = new DeviceTextAdapter(CommonScanBluetoothDeviceActivity.this, deviceList);
        deviceAdapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(CommonScanBluetoothDeviceActivity.this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(deviceAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from Bluetooth settings repeats the check, which either asks for permission or
        // shows the dialog again.
        if (10001 == requestCode) {
            showBluetoothDialog();
        }
        // Starts a scan only for request 1333 with result 120.
        if (1333 == requestCode && resultCode == 120) {
            startScan();
        }
        if (LocationVitaManager.GPS_REQUEST_CODE == requestCode) {
            if (!LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).isLocServiceEnable(CommonScanBluetoothDeviceActivity.this)) {
                showGpsDialog();
            } else {
                startScan();
            }
        }
        // 102 is also the request code onDenied passes to requestPermissions; it leads back to the
        // Bluetooth check.
        if (102 == requestCode) {
            showBluetoothDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    @Override
    public void onDenied(int requestCode) {
        CSLOG.i("FENG", "NO");
        // On Android 12+ it asks again directly for the three Bluetooth runtime permissions; on
        // older versions a denial does nothing further.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(
                    CommonScanBluetoothDeviceActivity.this,
                    new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT"},
                    102
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only when no device was picked; otherwise onItemClick already made these calls.
        if (keepScanning) {
            CSLOG.i("ScanBluetoothDeviceActivity", "onDestroy stopScan");
            connectHelper.startReceiving();
            connectHelper.connect(false, this);
        }
        // Both loops are removed so neither fires after the page is gone.
        if (null != mHandler) {
            mHandler.removeMessages(1000);
            mHandler.removeMessages(1001);
        }
    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onDisconnected(String msg, int connectCode, String detail) {

    }

    @Override
    public void onEnableBluetooth(final boolean enabled) {
        // Callbacks can arrive while the page closes; acting then would touch views of a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a disabled state is handled: the list refreshes, an empty result shows the
                // no-device dialog, and the scan button comes back.
                if (!enabled) {
                    if (null != deviceAdapter) {
                        deviceAdapter.notifyDataSetChanged();
                    }
                    if (deviceList.size() == 0) {
                        showNoDeviceDialog();
                    } else if (deviceList.size() > 0) {
                    }
                    setScanUi(false);
                }
            }
        });
    }

    @Override
    public void onGranted(int requestCode) {
        CSLOG.i("FENG", "YES");
        if (!LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).isLocServiceEnable(CommonScanBluetoothDeviceActivity.this)) {
            showGpsDialog();
        } else {
            startScan();
        }
    }

    @Override
    public void onScanDevice(final CSDeviceInfo deviceInfo) {
        if (isFinishing()) {
            return;
        }
        // Drops null results, entries without a name or id, and names that still look garbled
        // after removing hyphens.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDeviceName()) || TextUtils.isEmpty(deviceInfo.getDeviceId()) || CSStringIsValidCodeUtil.isMessyCode(deviceInfo.getDeviceName().replaceAll("-", ""))) {
            return;
        }

        // Deduplicates by device id, ignoring case. A repeat only updates the stored RSSI.
        // The list is checked and added to on the UI thread; the count text updates at once, and
        // the rows on the next 1001 refresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isNew = true;
                for (CSDeviceInfo info : deviceList) {
                    if (info.getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())) {
                        isNew = false;
                        info.setRssi(deviceInfo.getRssi());
                        break;
                    }
                }
                if (isNew) {
                    deviceList.add(deviceInfo);
                }
                if (null != mDeviceVisibleTipTv) {
                    mDeviceVisibleTipTv.setText(String.format(getString(R.string.discoved_device_text), "(" + deviceList.size() + ")"));
                }
            }
        });

    }

    @Override
    public void onStopScan(int connectCode) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the refresh loop and refreshes once more, so the final list is shown
                // before the button returns.
                mHandler.removeMessages(1001);
                if (null != deviceAdapter) {
                    deviceAdapter.notifyDataSetChanged();
                }
                if (deviceList.size() == 0) {
                    showNoDeviceDialog();
                } else if (deviceList.size() > 0) {
                }
                setScanUi(false);
            }
        });
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.scan_bluetooth_device_activity);
    }
}
