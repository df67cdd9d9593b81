/*
 * Lets the user scan for Bluetooth devices of the kind given by the "deviceSource" extra and pick
 * one to bind. Startup reads that extra, gets a connection helper for its connect type and
 * registers this activity as the helper's listener. After a short delay a permission request runs;
 * a grant leads through a location-service check to startScan, which configures the helper. Scan
 * callbacks fill deviceList, which is shown in a dialog opened on the first new device. A stop
 * callback restores the scan button or, with nothing found, shows a help dialog, and choosing a
 * row hands its id, name and source to BindDeviceActivity.
 */
package com.draralor.activity.device;

import android.content.Intent;
import android.os.Looper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.draralor.dialog.MiddleDialog;
import com.draralor.location.base.LocationVitaManager;
import com.draralor.measure.DeviceConnection;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSLOG;
import com.draralor.view.SpaceItemDecoration;

import app.util.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

public class ScanBluetoothDeviceActivity extends BaseTitleActivity implements CSConnectListener, ClickableListAdapter.OnItemClickListener, app.util.permission.PermissionRequester.PermissionCallback {

    @BindView(R.id.scan_tv)
    TextView mScanTv;
    @BindView(R.id.scan_tip_tv)
    TextView mScanTipTv;

    MiddleDialog scanDialog;
    RecyclerView deviceListView;
    private TextView deviceCountTv;

    /**
     * Backs the dialog's adapter, which wraps this same list, so adds and clears appear after
     * notifyDataSetChanged; entries are kept unique by device id, compared ignoring case.
     */
    private List<CSDeviceInfo> deviceList = new ArrayList<>();
    private DeviceTextAdapter deviceAdapter;
    /**
     * Starts true and is cleared only in onItemClick, so onDestroy repeats the helper's
     * startReceiving and connect(false) calls only when a row click has not already made them.
     */
    private boolean scanning = true;

    /**
     * -1 marks a missing extra; init then finishes the activity.
     */
    int deviceSource = -1;
    /**
     * Replaced in init by the type derived from deviceSource.
     */
    int connectType = DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE;

    DeviceConnection connectHelper;

    /**
     * Kept so the right button's listener can cancel this dialog.
     */
    AlertDialog gpsDialog;

    /**
     * Toggles between 0 and 1 in handlerMessage to alternate the tip text.
     */
    int tipDotCount = 0;

    private void requestPermission() {
        // Results come back to onGranted or onDenied, since this activity is the callback; neither
        // one checks the request code.
        PermissionRequester.request(this, 212, getString(R.string.request_str_content), this);
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_scan_bluetooth_device);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        deviceSource = getIntent().getIntExtra("deviceSource", -1);
        // finish() does not stop this method, so the return keeps the helper from being built for
        // an invalid source.
        if (deviceSource == -1) {
            showError(getString(R.string.param_error));
            finish();
            return;
        }
        connectType = CSDeviceInfo.getDeviceConnectTypeByDataSource(deviceSource);
        // The listener is registered after startReceiving; every scan callback below depends on
        // it.
        connectHelper = DraraLorConnectFactory.getConnectHelper(connectType);
        connectHelper.startReceiving();
        connectHelper.setConnectListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Starts the permission-then-scan flow 800 ms after setup, with no button tap needed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermission();
            }
        }, 800);

    }

    private void closePage() {
        finish();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.str_scan_title);

    }

    private void showScanDialog() {

        scanDialog = new MiddleDialog(this, 7);
        scanDialog.setContentView(R.layout.layout_device_scan_dialog);

        // Cancel closes the dialog and calls startReceiving; deviceList keeps its entries, and the
        // next new device opens a fresh dialog.
        View btnContainer = scanDialog.getContainer().findViewById(R.id.cancel_scan_btn);
        btnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDialog.cancel();
                connectHelper.startReceiving();
            }
        });
        deviceListView = (RecyclerView) scanDialog.getContainer().findViewById(R.id.device_list_view);
        deviceCountTv = (TextView) scanDialog.getContainer().findViewById(R.id.device_count_tv);
        // The count goes in parentheses, e.g. three devices put "(3)" into the
        // search_device_result format.
        deviceCountTv.setText(String.format(getString(R.string.search_device_result), "(" + deviceList.size() + ")"));
        // Each call builds a new adapter over the shared list, so the rows already found show at
        // once.
        deviceAdapter = new DeviceTextAdapter(this, deviceList);
        deviceAdapter.setOnItemClickListener(this);
        deviceListView.setLayoutManager(new LinearLayoutManager(this));
        deviceListView.addItemDecoration(new SpaceItemDecoration(10));
        deviceListView.setAdapter(deviceAdapter);

        // Outside taps leave the dialog open; the cancel button is the way to close it.
        scanDialog.setCanceledOnTouchOutside(false);
        scanDialog.show();
    }

    private void showGpsDisabledDialog() {
        AlertUtils.AlertDialogConfigBuilder builder = new AlertUtils.AlertDialogConfigBuilder();
        builder.setTitle(getString(R.string.warning))
                .setContent(getString(R.string.gps_still_close))
                .setCanCancelOutSide(false)
                .setRightClickDismiss(true)
                .setLeftBtnStr(getString(R.string.no))
                .setLeftClickDismiss(true)
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining to turn on location services closes the scan screen.
                        finish();
                    }
                })
                .setRightBtnStr(getString(R.string.str_open_gps_now)).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled and cleared before the settings screen opens, so no stale dialog is
                // kept.
                gpsDialog.cancel();
                gpsDialog = null;
                LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).openGPSSettings(ScanBluetoothDeviceActivity.this);
            }
        });

        gpsDialog = AlertUtils.createChoiceDialogNoIcon(ScanBluetoothDeviceActivity.this, builder);
        gpsDialog.show();
        AlertUtils.updateDialogWidthHeight(gpsDialog, 5, 9);
    }

    private void showNoDeviceDialog() {
        // Posted to the UI thread because scan and Bluetooth callbacks may call this from other
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = AlertUtils.createSingleChoiceDialog(ScanBluetoothDeviceActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                        .setContentGravity(Gravity.LEFT)
                        .setTitle(getString(R.string.warm_tip))
                        .setContent(getString(R.string.need_help))
                        .setRightClickDismiss(true));
                dialog.show();
                AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
            }
        });

    }

    private void startScan() {
        // Cleared first; if the dialog is open, the refresh below drops the old rows at once
        // instead of on the next callback.
        deviceList.clear();

        updateScanButton(true);

        if (scanDialog != null && scanDialog.isShowing()) {
            deviceAdapter.notifyDataSetChanged();
        }

        // The header name for the source becomes the device key in the scan config; configure
        // hands the whole config to the helper.
        String prefixName = CSDeviceInfo.getDeviceNameHeaderByDataSource(deviceSource);
        CSBaseConnectConfig baseConnectConfig = new CSBaseConnectConfig(connectType,
                new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceKey(prefixName).setInitScanType(true)
                        .setBluetoothType(2).build());
        connectHelper.configure(baseConnectConfig);

    }

    private void updateScanButton(boolean scan) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing any pending tick first keeps a single one-second chain running.
                mHandler.removeMessages(1000);
                if (scan) {
                    mScanTipTv.setVisibility(View.VISIBLE);
                    mScanTipTv.setText(R.string.str_searching);
                    mScanTv.setEnabled(false);
                    // INVISIBLE rather than GONE, so the layout keeps its place while searching.
                    mScanTv.setVisibility(View.INVISIBLE);
                    // Dims the background to 30 of 255 while the button is disabled; the else
                    // branch restores full opacity.
                    mScanTv.getBackground().setAlpha(30);
                    // Starts the tick that handlerMessage keeps re-posting; the false branch only
                    // removes it, which ends the chain.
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

    // Alternates the searching tip with and without trailing dots once per second
    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Trace: the first tick sees 0, shows the plain text and sets 1; the next sees 1, adds
        // "..." and resets to 0.
        if (tipDotCount >= 1) {
            mScanTipTv.setText(this.getString(R.string.str_searching) + "...");
            tipDotCount = 0;
        } else {
            tipDotCount += 1;
            mScanTipTv.setText(R.string.str_searching);
        }
        // Every message re-arms itself, so only removeMessages(1000) in updateScanButton or
        // onDestroy stops it.
        mHandler.removeMessages(1000);
        mHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    @OnClick({R.id.help_btn, R.id.scan_tv})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.help_btn:
                showNoDeviceDialog();
                break;
            case R.id.scan_tv:
                requestPermission();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request and result code pair starts a scan directly, with no location check.
        if (1333 == requestCode && resultCode==120){
            startScan();
        }
        // Rechecks location services when the settings result returns; still off shows the warning
        // again, on starts the scan.
        if (LocationVitaManager.GPS_REQUEST_CODE == requestCode) {
            boolean gpsEnable = LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).isLocServiceEnable(this);
            if (!gpsEnable) {
                showGpsDisabledDialog();
            } else {
                startScan();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded by scanning, so these calls are skipped once onItemClick has made them.
        if (scanning && connectHelper != null) {
            CSLOG.i("ScanBluetoothDeviceActivity", "onDestroy stopScan");
            connectHelper.startReceiving();
            connectHelper.connect(false, this);
        }
        // Dismissed so the dialog does not outlive its activity.
        if (scanDialog != null && scanDialog.isShowing()) {
            scanDialog.dismiss();
            scanDialog = null;
        }
        if (mHandler != null) {
            // Ends the self-re-posting tick, which would otherwise keep writing to mScanTipTv.
            mHandler.removeMessages(1000);
        }
    }

    @Override
    public void onItemClick(int position) {

        // The helper calls come before the list is read; scanning is cleared so onDestroy does not
        // repeat them.
        if (connectHelper != null) {
            CSLOG.i("onItemClick", "stopScan");
            connectHelper.startReceiving();
            connectHelper.connect(false, this);
            scanning = false;
        }

        // The position indexes deviceList directly, because the adapter wraps the same list.
        CSDeviceInfo deviceInfo = deviceList.get(position);
        Intent intent = new Intent(ScanBluetoothDeviceActivity.this, BindDeviceActivity.class);
        intent.putExtra("deviceId", deviceInfo.getDeviceId());
        intent.putExtra("deviceName", deviceInfo.getDeviceName());
        intent.putExtra("deviceSource",deviceSource);
        startActivity(intent);
        closePage();
    }


    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {
        // Scan callbacks may come off the UI thread; the list is searched and changed on it alone.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScanDevice(deviceInfo);
                }
            });
            return;
        }
        if (isFinishing()) {
            return;
        }
        // Entries with no name or id are dropped, and so never count toward the no-device case.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDeviceName()) || TextUtils.isEmpty(deviceInfo.getDeviceId())) {
            return;
        }
        // Example: "AA:BB" already listed and "aa:bb" arriving matches, so only its rssi is
        // updated and no row is added.
        boolean hasGot = false;
        for (final CSDeviceInfo device : deviceList) {
            if (device.getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())) {
                hasGot = true;
                device.setRssi(deviceInfo.getRssi());
                break;
            }
        }

        if (hasGot) {
            // Already on the UI thread here, so runOnUiThread runs this at once and the return
            // follows the refresh.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.notifyDataSetChanged();
                }
            });
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tagged with the screen's source before it joins the list handed later to
                // BindDeviceActivity.
                deviceInfo.setDataSource(deviceSource);
                deviceList.add(deviceInfo);

                // The first new device, or the first one after the dialog was closed, opens a new
                // dialog; later ones just update the count and rows.
                if (deviceCountTv != null && scanDialog != null && scanDialog.isShowing()) {
                    deviceCountTv.setText(String.format(getString(R.string.search_device_result), "(" + deviceList.size() + ")"));
                    deviceAdapter.notifyDataSetChanged();
                } else {
                    showScanDialog();
                }
            }
        });

    }

    @Override
    public void onEnableBluetooth(boolean enable) {
        // Only a false value is handled, the same way onStopScan handles a finished scan.
        if (isFinishing()) {
            return;
        }
        if (!enable) {
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
            if (deviceList.size() == 0) {
                if (scanDialog != null && scanDialog.isShowing()) {
                    scanDialog.dismiss();
                }
                showNoDeviceDialog();
            }
            updateScanButton(false);
        }
    }

    /**
     * Left empty; this activity reacts only to the scan, stop and Bluetooth-state callbacks.
     */
    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onDisconnected(String deviceId, int errorCode, String errorString) {

    }

    @Override
    public void onStopScan(int deviceCount) {
        // The stop may come off the UI thread too; the list and its adapter are touched on it alone.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onStopScan(deviceCount);
                }
            });
            return;
        }
        if (isFinishing()) {
            return;
        }
        // The empty test uses deviceList, not deviceCount, so merged duplicates and dropped
        // nameless entries are not counted.
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
        if (deviceList.size() == 0) {
            if (scanDialog != null && scanDialog.isShowing()) {
                scanDialog.dismiss();
            }
            // With nothing found, the scan dialog closes and the help text is shown in its place.
            showNoDeviceDialog();
        }
        updateScanButton(false);
    }

    @Override
    public void onGranted(int requestCode) {
        CSLOG.i("PERM", "YES");
        // Permission alone does not start a scan; location services must also be on, or the
        // warning dialog is shown.
        boolean gpsEnable = LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).isLocServiceEnable(this);
        if (!gpsEnable) {
            showGpsDisabledDialog();
        } else {
            startScan();
        }
    }

    @Override
    public void onDenied(int requestCode) {
        // Nothing else changes; tapping scan_tv asks for permission again.
        CSLOG.i("PERM", "NO");
    }
}
