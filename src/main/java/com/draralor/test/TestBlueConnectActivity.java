/*
 * Runs a repeated connection test against one scanned device and shows the running tally. The user
 * scans with startScan and picks a device from a dialog that fills as scan callbacks arrive
 * (onScanDevice, showDeviceDialog, onItemClick), then enters a round count and presses start. Each
 * round connects through connectSelectedDevice, binds the device through the device helper in
 * onConnected, and ends in onSuccess, onError or onDisconnected. Those callbacks count the
 * finished round and, while rounds remain, post handler message 10000 with a 10 s delay; handling
 * that message starts the next round, and the last round restores the buttons. testTotal,
 * testDone, testSuccess and testing are the state these paths share.
 */
package com.draralor.test;

import com.draralor.R;
import android.os.Looper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.activity.device.adapter.DeviceTextAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.dialog.MiddleDialog;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.utils.CSLOG;
import com.draralor.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is passed as the listener both to the connect helper and to
 * deviceHelper.bindDevice, and it also receives item clicks from the dialog's device list.
 */
public class TestBlueConnectActivity extends BaseTitleActivity implements CSConnectListener, ClickableListAdapter.OnItemClickListener,
        CSBaseListener {
    private static final String TAG = TestBlueConnectActivity.class.getSimpleName();

    DeviceOperator deviceHelper;
    DeviceConnection connectHelper;
    @BindView(R.id.et_num)
    EditText mEt;
    @BindView(R.id.tv_state)
    TextView mStateTv;
    @BindView(R.id.tv_device_mac)
    TextView mDeviceMacTv;
    @BindView(R.id.tv_start)
    TextView mStartTv;
    @BindView(R.id.tv_stop)
    TextView mStopTv;
    @BindView(R.id.tv_scan)
    TextView mScanTv;

    MiddleDialog deviceDialog;
    RecyclerView deviceRecyclerView;
    private DeviceTextAdapter deviceAdapter;
    /**
     * deviceAdapter is built on this same list, so adds and clears here appear in the dialog after
     * notifyDataSetChanged. The list is only changed on the UI thread.
     */
    private List<CSDeviceInfo> deviceList = new ArrayList<>();
    /**
     * Stays true from the start until a device is picked in onItemClick, and onDestroy runs its
     * scan cleanup only while it is still true.
     */
    private boolean scanning = true;
    private TextView dialogCountTv;
    /**
     * testTotal is the entered count, testDone counts rounds finished by success, error, or a
     * disconnect with a code other than 133, and testSuccess counts rounds that reached onSuccess.
     * Pressing start resets the last two.
     */
    int testTotal = 0;
    int testDone = 0;
    int testSuccess = 0;
    /**
     * Set while a run is in progress. Scan results are dropped during a run, and the flag is
     * cleared when the last round ends or when stop is pressed.
     */
    boolean testing = false;


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Start and Stop begin disabled. Throughout this class a disabled button is dimmed to
        // alpha 0.4 and an enabled one is set to alpha 1.
        super.initView(savedInstanceState);
        setTitle("测试连接");
        mStartTv.setEnabled(false);
        mStartTv.setAlpha(0.4f);

        mStopTv.setEnabled(false);
        mStopTv.setAlpha(0.4f);
    }

    /**
     * Starts one round, or only shows an error when no device has been chosen. Otherwise it
     * re-registers this activity as the connect listener and configures the BLE helper with the
     * chosen device's MAC, the device-name header for its data source as the key, and bluetooth
     * type 2. Because onItemClick forces the data source to TW1, the header is always the TW1 one.
     */
    private void connectSelectedDevice() {
        if (selectedDevice != null) {
            connectHelper.connect(true, null);
            connectHelper.setConnectListener(this);
            connectHelper.configure(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,
                    new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder()
                            .setDeviceKey(CSDeviceInfo.getDeviceNameHeaderByDataSource(selectedDevice.getDataSource()))
                            .setInitScanType(true).setDeviceMac(selectedDevice.getDeviceId())
                            .setBluetoothType(2).build()));

        } else {
            showError("请先扫描到设备后再开始");
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // deviceHelper is chosen by the data source of the device the connect manager currently
        // holds, and onConnected builds one only if it is still null.
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                    .getDataSource());
        }
        connectHelper = DraraLorConnectFactory.getConnectHelper(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE);

       connectHelper.startReceiving();
       connectHelper.connect(true, null);
       connectHelper.setConnectListener(this);

        DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(new CSUserInfo(11111L, "测试连接"));


    }

    @Override
    public void onScanDevice(final CSDeviceInfo deviceInfo) {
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
        if (isFinishing()) return;
        // While a run is in progress, new results are dropped, which leaves deviceList and the
        // chosen device unchanged.
        if (testing) {
            return;
        }
        // Only results with both a name and an id are listed. Ids are compared ignoring case, so
        // "aa:bb" and "AA:BB" count as one device and the first one seen stays. The loop does not
        // stop at a match, but the outcome is the same.
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceName()) && !TextUtils.isEmpty(deviceInfo.getDeviceId())) {
            boolean isNew = true;
            for (CSDeviceInfo deviceInfo1 : deviceList) {
                if (deviceInfo1.getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())) {
                    isNew = false;
                }
            }
            // Execution is already on the UI thread here, so runOnUiThread runs the block at once.
            // The first new device opens the dialog, and later ones only update the count and
            // refresh the list while it is showing. If the dialog has been closed, the next new
            // device builds a fresh one.
            if (isNew)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            deviceList.add(deviceInfo);
                            if (dialogCountTv != null && deviceDialog != null && deviceDialog.isShowing()) {
                                dialogCountTv.setText(String.format(getString(R.string.scan_count), "(" + deviceList.size() + ")"));
                                deviceAdapter.notifyDataSetChanged();
                            } else {
                                showDeviceDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        }
    }

    @Override
    public void onConnected(CSDeviceInfo csDeviceInfo) {
        // Relies on selectedDevice being set, which onItemClick does before Start can be enabled.
        // The connected info takes the chosen device's data source, and the lines below pick the
        // helper by that same source.
        csDeviceInfo.setDataSource(selectedDevice.getDataSource());
        // this screen connects past the connect manager, so the commands' sender is told which device is connected
        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().refreshDeviceInfo(csDeviceInfo);
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(selectedDevice.getDataSource());
        }
        deviceHelper.bindDevice(csDeviceInfo, this);

    }

    @Override
    public void onDisconnected(String deviceMac, int type, String message) {

        CSLOG.d("test", "onDisconnected  deviceId=" + deviceMac + "  errorCode=" + type + "   msg=" + message + "   testCurrentNum="
                + testDone + "  testNum=" + testTotal);

       // error code 133 does not count as a finished round
       if(type != 133){
           testDone++;
       }

        // Works like onError and onSuccess. While rounds remain, any pending 10000 message is
        // removed before a new one is posted, so these paths queue at most one next-round start.
        // Otherwise the run ends and the buttons return to idle, with Start enabled only if a
        // device is still chosen. Example: with testTotal 3, a retry is scheduled at testDone 1
        // and 2, and the run ends at 3.
        if (testDone < testTotal) {
            mHandler.removeMessages(10000);
            mHandler.sendEmptyMessageDelayed(10000, 10000);
            CSLOG.d("test", "准备重新开始测量");
        } else {
            testing = false;
            mStopTv.setEnabled(false);
            mStopTv.setAlpha(0.4f);
            if (selectedDevice == null) {
                mStartTv.setEnabled(false);
                mStartTv.setAlpha(0.4f);
            } else {
                mStartTv.setEnabled(true);
                mStartTv.setAlpha(1f);
            }
            mScanTv.setEnabled(true);
            mScanTv.setAlpha(1f);
        }
    }


    @Override
    public void onEnableBluetooth(boolean isEnable) {
    }

    private void showDeviceDialog() {
        // Builds a new dialog on each call and wires the rescan button, list and count to it. The
        // adapter uses deviceList itself, so later adds only need notifyDataSetChanged.
        deviceDialog = new MiddleDialog(this, 7);
        deviceDialog.setContentView(R.layout.dialog_device_list);
        View view = deviceDialog.getContainer().findViewById(R.id.btn_rescan);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceDialog.cancel();
                // Rescan only closes the dialog and calls startReceiving; deviceList is not
                // cleared, so earlier devices stay listed.
                connectHelper.startReceiving();

            }
        });
        deviceRecyclerView = deviceDialog.getContainer().findViewById(R.id.rv_device);
        dialogCountTv = deviceDialog.getContainer().findViewById(R.id.tv_count);
        dialogCountTv.setText(String.format(getString(R.string.scan_count), "(" + deviceList.size() + ")"));
        deviceAdapter = new DeviceTextAdapter(this, deviceList);
        deviceAdapter.setOnItemClickListener(this);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        deviceRecyclerView.setAdapter(deviceAdapter);
        // Touches outside the dialog do not close it; it closes through rescan, a device pick, an
        // empty scan result or onDestroy.
        deviceDialog.setCanceledOnTouchOutside(false);
        deviceDialog.show();
    }

    @Override
    public void onStopScan(int scanResult) {
        if (isFinishing()) return;
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
        // When nothing was found, any open dialog is closed and the state line reports it.
        if (deviceList.size() == 0) {
            if (deviceDialog != null && deviceDialog.isShowing()) {
                deviceDialog.dismiss();
            }
            mStateTv.setText("停止扫描，没有扫描到数据");
        } else {
            if (deviceList.size() == 1) {
            } else {
            }
        }
    }

    @Override
    public void onError(int type, int code, String msg) {
        CSLOG.d("test", "onError  type=" + type + "  errorCode=" + code + "   errormsg=" + msg);
        // A failed round counts as finished. The same connect/release pair that stopConnectTest
        // uses runs before the tally.
        connectHelper.connect(true, null);
        connectHelper.release();

        testDone++;


        // The new tally line is placed above the existing text, so mStateTv keeps a line for every
        // round, newest first.
        mStateTv.setText("总次数：" + testTotal + "已测完：" + testDone + " 成功：" + testSuccess + "\n" + mStateTv.getText());
        if (testDone < testTotal) {
            mHandler.removeMessages(10000);
            mHandler.sendEmptyMessageDelayed(10000, 10000);
            CSLOG.d("test", "准备重新开始测量");
        } else {
            testing = false;
            mStopTv.setEnabled(false);
            mStopTv.setAlpha(0.4f);
            if (selectedDevice == null) {
                mStartTv.setEnabled(false);
                mStartTv.setAlpha(0.4f);
            } else {
                mStartTv.setEnabled(true);
                mStartTv.setAlpha(1f);
            }
            mScanTv.setEnabled(true);
            mScanTv.setAlpha(1f);
        }
    }


    @Override
    public void onSuccess(int type, Object object) {
        // Both counters move together here, and no other path raises testSuccess, so testSuccess
        // never exceeds testDone within a run.
        testSuccess++;
        testDone++;

        connectHelper.connect(true, null);
        connectHelper.release();
        mStateTv.setText("总次数：" + testTotal + "已测完：" + testDone + " 成功：" + testSuccess + "\n" + mStateTv.getText());
        CSLOG.d("test", "onSuccess  " + "准备重新开始测量");
        if (testDone < testTotal) {
            CSLOG.d("test", "准备重新开始测量");
            mHandler.removeMessages(10000);
            mHandler.sendEmptyMessageDelayed(10000, 10000);
        } else {
            testing = false;
            mStopTv.setEnabled(false);
            mStopTv.setAlpha(0.4f);
            if (selectedDevice == null) {
                mStartTv.setEnabled(false);
                mStartTv.setAlpha(0.4f);
            } else {
                mStartTv.setEnabled(true);
                mStartTv.setAlpha(1f);
            }
            mScanTv.setEnabled(true);
            mScanTv.setAlpha(1f);
        }
    }

    CSDeviceInfo selectedDevice;

    @Override
    public void onItemClick(int position) {
        // startReceiving is called under a stopScan log, and scanning becomes false so that
        // onDestroy skips its own scan cleanup.
        if (connectHelper != null) {
            CSLOG.i("onItemClick", "stopScan");
            connectHelper.startReceiving();
            scanning = false;
        }
        selectedDevice = deviceList.get(position);
        // The data source is forced to TW1, which decides the device key in connectSelectedDevice
        // and the helper chosen in onConnected.
        selectedDevice.setDataSource(CSDeviceInfo.DEVICE_SOURCE_TW1);
        mDeviceMacTv.setText("准备连接MAC:" + selectedDevice.getDeviceId());
        mStartTv.setEnabled(true);
        mStartTv.setAlpha(1f);
        if (deviceDialog != null && deviceDialog.isShowing()) {
            deviceDialog.dismiss();
        }
    }

    // delayed message: start the next connect round
    @Override
    protected void handlerMessage(Message msg) {
        // Any message that reaches here starts a round. Only 10000 is sent in this class, and
        // stopConnectTest removes it so that a stopped run does not restart.
        super.handlerMessage(msg);
        connectSelectedDevice();
    }

    @OnClick({R.id.tv_scan, R.id.tv_start, R.id.tv_stop})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.tv_scan:

                startScan();
                break;
            case R.id.tv_start:
                // Start needs a count. Integer.valueOf throws NumberFormatException for text that
                // is not an integer. A count of 0 or less still starts one round, and that round's
                // first callback ends the run because testDone is already at or past testTotal.
                // Example: entering "5" sets testTotal to 5, resets the counters and starts round
                // 1 at once.
                if (TextUtils.isEmpty(mEt.getText().toString().trim())) {
                    showError("请先设置测试次数");
                    break;
                }
                testTotal = Integer.valueOf(mEt.getText().toString().trim());
                testDone = 0;
                testSuccess = 0;
                CSLOG.d("test", "开始连接测试" + "    testCurrentNum=" + testDone + "  testNum=" + testTotal);

                // Scan is disabled during the run, so a new scan cannot clear the chosen device
                // mid-run.
                connectSelectedDevice();
                testing = true;
                mStopTv.setEnabled(true);
                mStopTv.setAlpha(1f);

                mStartTv.setEnabled(false);
                mStartTv.setAlpha(0.4f);

                mScanTv.setEnabled(false);
                mScanTv.setAlpha(0.4f);
                break;
            case R.id.tv_stop:
                // Stopping removes the pending next-round message so that no further round starts.
                // The counters keep their values until the next start.
                stopConnectTest();
                mStopTv.setEnabled(false);
                mStopTv.setAlpha(0.4f);
                if (selectedDevice == null) {
                    mStartTv.setEnabled(false);
                    mStartTv.setAlpha(0.4f);
                } else {
                    mStartTv.setEnabled(true);
                    mStartTv.setAlpha(1f);
                }
                mScanTv.setEnabled(true);
                mScanTv.setAlpha(1f);
                break;
        }
    }

    private void startScan() {
        // A new scan forgets the chosen device. Any open dialog is refreshed at once so it shows
        // the emptied list.
        deviceList.clear();
        selectedDevice = null;
        mStateTv.setText("开始扫描");

        if (deviceDialog != null && deviceDialog.isShowing()) {
            deviceAdapter.notifyDataSetChanged();
        }

        String deviceNameHeader = CSDeviceInfo.getDeviceNameHeaderByDataSource(CSDeviceInfo.DEVICE_SOURCE_TW1);

        // Unlike connectSelectedDevice, no MAC is set here; only the TW1 name header is given as
        // the key.
        connectHelper.configure(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE,
                new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder()
                        .setDeviceKey(deviceNameHeader)
                        .setInitScanType(true)
                        .setBluetoothType(2).build()));
    }

    /**
     * Clears testing first, then runs the connect/release pair and drops the pending retry
     * message.
     */
    void stopConnectTest() {
        testing = false;
        connectHelper.connect(true, null);
        connectHelper.release();
        mHandler.removeMessages(10000);
    }


    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_test_connect);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This scan cleanup runs only if no device was ever picked.
        if (scanning) {
            CSLOG.i("ScanBluetoothDeviceActivity", "onDestroy stopScan");
            connectHelper.startReceiving();
            connectHelper.connect(false, this);
        }

        // The dialog is closed here so it does not outlive the activity's window.
        if (deviceDialog != null && deviceDialog.isShowing()) {
            deviceDialog.dismiss();
            deviceDialog = null;
        }

    }


}
