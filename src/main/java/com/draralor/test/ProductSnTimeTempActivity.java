/*
 * Runs a production-line screen that finds BLE devices by name prefix, connects to one, and writes
 * an SN and a production time into it, logging each result. A scan starts only from the permission
 * callback: startScan configures connectHelper, onScanDevice fills deviceList for the adapter, and
 * a row click goes to connectDevice, which hands the device to CSConnectDeviceManager. EventBus
 * connection events and the listener callbacks move connectStatus between 0 and 3, and every write
 * button first asks the manager for a connected device. Writes go through deviceHelper, picked by
 * dataSource in init, and saveRecord stores a ProductSnTimeTempLog row after each production-time
 * write and after a failed SN write.
 */
package com.draralor.test;

import com.draralor.R;
import android.content.Intent;
import android.os.Looper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.adapter.DeviceTextAdapter;
import com.draralor.activity.measure.TemperatureOneCalibrateActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSettingWriteSnData;
import com.draralor.device.setting.DeviceSettingController;
import com.draralor.dialog.WheelDialog;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.settings.PreferenceStore;
import com.draralor.test.databases.CSCommonProductManager;
import com.draralor.test.log.ProductSnTimeTempLog;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.view.SpaceItemDecoration;
import com.draralor.view.datetime.DateTimePicker;
import com.draralor.view.datetime.ScreenInfo;

import app.util.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductSnTimeTempActivity extends BaseTitleActivity implements
        ClickableListAdapter.OnItemClickListener, PermissionRequester.PermissionCallback, CSConnectListener {

    private static final String TAG = ProductSnTimeTempActivity.class.getSimpleName();

    @BindView(R.id.result_tv)
    TextView mResultTv;
    @BindView(R.id.rv)
    RecyclerView mRv;

    @BindView(R.id.ble_header_et)
    EditText mBluetoothHeaderEt;
    @BindView(R.id.sn_et)
    EditText mSnEt;
    @BindView(R.id.product_time)
    TextView mProductTimeTv;
    @BindView(R.id.product_scan_tv)
    TextView mProductScanTv;

    /**
     * Picked in init from connectType; scan results and scan stops reach this activity as its
     * CSConnectListener, and it is released in onDestroy.
     */
    DeviceConnection connectHelper;

    private WheelDialog wheelDialog;


    /**
     * Rows of the device list, one per device id compared ignoring case; changed only on the UI
     * thread, filled by onScanDevice and cleared when a scan starts, and a row position indexes
     * into it.
     */
    ArrayList<CSDeviceInfo> deviceList = new ArrayList<>();

    /**
     * Used to pick connectHelper in init; startScan overwrites it from dataSource before
     * configuring a scan.
     */
    int connectType = DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE;

    /**
     * -1 means unset, so init copies deviceSource into it; it then picks deviceHelper, is set on
     * the device before connecting, and is saved with each log row.
     */
    int dataSource = -1;
    int deviceSource = CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI;
    ArrayList<ProductActiveActivity> productActivities = new ArrayList<>();
    /**
     * Production time in epoch milliseconds; restored from preferences in init (the current time
     * if none is stored) and saved again whenever the picker is confirmed.
     */
    private long productTime;
    /**
     * 0 idle, 1 scanning, 2 connecting, 3 connected
     */
    int connectStatus;

    /**
     * Sends the SN and production-time settings; picked by dataSource in init.
     */
    DeviceOperator deviceHelper;

    DeviceTextAdapter deviceAdapter;

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Message 10001 asks for the scan permission again, and 10000 does nothing here; a pending
        // 10001 is removed by a disconnect event and in onDestroy.
        switch (msg.what) {
            case 10000:

                break;
            case 10001:
                requestPermission();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(int position) {
        // A position past the end, such as a tap on a row that a new scan has just cleared, is
        // ignored.
        if (deviceList.size() > position) {
            connectDevice(deviceList.get(position));
        }

    }

    @Override
    protected boolean onBackOrCancelPressed() {
        // Back opens a confirmation dialog instead of leaving; the activity finishes only from its
        // right button.
        AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                .setRightBtnStr(getString(R.string.cs_alert_sure_exit)).setTitle(getString(R.string.cs_alert_tips))
                .setContent("\u662f\u5426\u8981\u9000\u51fa\uff0c\u8bf7\u614e\u91cd\u9009\u62e9\uff01").setRightClickDismiss(true).setRightListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        return true;
    }

    @OnClick(
            {R.id.write_sn_time,
                    R.id.view_log,
                    R.id.write_sn,
                    R.id.write_time,
                    R.id.calibrate_tv,
                    R.id.product_time,
                    R.id.product_scan_tv})
    void doClick(View v) {
        // A tap that follows another too quickly is dropped here, on top of the binding's own
        // debouncing.
        if (ButtonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.calibrate_tv:
                // Each device action needs the manager to report a connected device; otherwise a
                // prompt is shown and nothing is sent.
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() == null || !CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    showMsg("\u8bf7\u5148\u53bb\u626b\u63cf\u8fde\u63a5\u8bbe\u5907\u518d\u64cd\u4f5c");
                    return;
                }
                startActivity(new Intent(this, TemperatureOneCalibrateActivity.class));
                break;
            case R.id.product_scan_tv:
                // Works as a toggle: while connected, a tap disconnects; otherwise the permission
                // request runs, and its grant starts the scan.
                if(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
                    CSConnectDeviceManager.getInstance().disConnect();
                    return;
                }
                requestPermission();
                break;
            case R.id.product_time:
                showTimePicker();
                break;
            case R.id.write_sn_time:
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() == null || !CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    showMsg("\u8bf7\u5148\u53bb\u626b\u63cf\u8fde\u63a5\u8bbe\u5907\u518d\u64cd\u4f5c");
                    return;
                }
                // true also writes the production time once the SN write succeeds; write_sn passes
                // false.
                writeSn(true);
                break;
            case R.id.write_sn:
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() == null || !CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    showMsg("\u8bf7\u5148\u53bb\u626b\u63cf\u8fde\u63a5\u8bbe\u5907\u518d\u64cd\u4f5c");
                    return;
                }
                writeSn(false);
                break;
            case R.id.write_time:
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() == null || !CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    showMsg("\u8bf7\u5148\u53bb\u626b\u63cf\u8fde\u63a5\u8bbe\u5907\u518d\u64cd\u4f5c");
                    return;
                }
                writeProductTime();

                break;
            case R.id.view_log:
                startActivity(new Intent(this, ProductSnTimeTempLogActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_product_sn_time_temp);
    }

    @Override
    protected void init(Bundle saveInstance) {
        super.init(saveInstance);
        // A missing extra gives -1, which falls back to DEVICE_SOURCE_ZHONGZHI before it is copied
        // into dataSource.
        deviceSource = getIntent().getIntExtra("deviceSource", -1);
        if (-1 == dataSource) {
            if (-1 == deviceSource) {
                deviceSource = CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI;
            }
            dataSource = deviceSource;
        }
        connectHelper = DraraLorConnectFactory.getConnectHelper(connectType);
        connectHelper.startReceiving();
        connectHelper.setConnectListener(this);
        deviceHelper = DraraLorDeviceFactory.getDeviceHelper(dataSource);
        productTime = PreferenceStore.getProductTimeLast();
        // A stored 0 means no time was saved.
        if (0 == productTime) {
            productTime = System.currentTimeMillis();
        }
    }
    @Override
    protected void initView(Bundle saveInstance) {
        super.initView(saveInstance);
        setTitle("SN\u751f\u4ea7\u65f6\u95f4\u4f53\u6e29\u6807\u5b9a");
        deviceAdapter = new DeviceTextAdapter(this, deviceList);
        deviceAdapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(deviceAdapter);
        mResultTv.setText("");
        // The name prefix defaults to the data source's header, or "vmed" when that is empty;
        // startScan uses the same fallback if the user clears the field.
        String deviceName = CSDeviceInfo.getDeviceNameHeaderByDataSource(deviceSource);
        if (TextUtils.isEmpty(deviceName)) {
            mBluetoothHeaderEt.setText("vmed");
        } else {
            mBluetoothHeaderEt.setText(deviceName);
        }
        mProductTimeTv.setText(CSDateFormatUtil.format(productTime, "yyyy-MM-dd HH:mm"));
        // The views are bound only after init, so the last SN is filled in here.
        String sn = PreferenceStore.getProductSnLast();
        if (!TextUtils.isEmpty(sn)) {
            mSnEt.setText(sn);
        }
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }


    @Override
    public void onEnableBluetooth(boolean bluetoothEnabled) {
    }

    private void requestPermission() {
        // Request code 212 comes back to onGranted, which starts a scan for any code except 222.
        PermissionRequester.request(this, 212, getString(R.string.cs_permission_simple_location_and_storage), this);
    }

    private void connectDevice(CSDeviceInfo selectCSDeviceInfo) {
        CSLOG.d(TAG, "connectDevice  mStatus=" + connectStatus+"   ");
        // Status 2 (connecting) or 3 (connected) blocks a second connect, while idle (0) or
        // scanning (1) may connect; a device with no id is skipped.
        if (connectStatus > 1 || selectCSDeviceInfo == null || TextUtils.isEmpty(selectCSDeviceInfo.getDeviceId())) {
            return;
        }
        showLoading("\u5f00\u59cb\u8fde\u63a5\u8bbe\u5907\uff1a" + selectCSDeviceInfo.getDeviceId());
        mResultTv.setText("\u5f00\u59cb\u8fde\u63a5\u8bbe\u5907\uff1a" + selectCSDeviceInfo.getDeviceId() + "\n" + mResultTv.getText());
        // Set before the manager is called, so a repeated tap during the attempt fails the check
        // above.
        connectStatus = 2;
        CSLOG.d(TAG, "connectDevice1  mStatus=" + connectStatus+"   ");
        // GATT service and characteristics of the device
        selectCSDeviceInfo.setDataSource(dataSource);
        selectCSDeviceInfo.setUuidService("000056ff-0000-1000-8000-00805f9b34fb");
        selectCSDeviceInfo.setUuidWrite("000034f1-0000-1000-8000-00805f9b34fb");
        selectCSDeviceInfo.setUuidRead("000034f2-0000-1000-8000-00805f9b34fb");
        // From here the manager owns the connection; success and loss come back as
        // CSConnectEventBean events.
        CSConnectDeviceManager.getInstance().startScanAndConnect(selectCSDeviceInfo, true, false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean event) {
        // State 2 counts as connected and relabels the scan button, so its next tap disconnects;
        // the status moves to 3 only from 0, 1 or 2, so a repeated event adds no second log line.
        if (event.getConnectState() == 2) {
            mProductScanTv.setText("\u65ad\u5f00\u8fde\u63a5");
            if (connectStatus <= 2) {
                hideLoading();
                mResultTv.setText("\u5df2\u7ecf\u8fde\u63a5\u6210\u529f\uff1a" + event.getDeviceId() + "\n" + mResultTv.getText());
                connectStatus = 3;
            }
        } else if (event.getConnectState() == 0) {
            // Any state 0 resets the status to idle, relabels the button for scanning and cancels
            // a pending permission retry.
            mProductScanTv.setText("\u626b\u63cf\u8bbe\u5907");
            connectStatus = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mResultTv.setText("\u8bbe\u5907\u65ad\u5f00\u8fde\u63a5\uff1a" + event.getDeviceId() + "\n" + mResultTv.getText());
                }
            });
            mHandler.removeMessages(10001);
            connectStatus = 0;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler messages are removed so that none runs after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeMessages(10000);
            mHandler.removeMessages(10001);
        }
        if (connectHelper != null) {
            connectHelper.startReceiving();
        }
        if (connectHelper != null) {
            connectHelper.release();
        }
    }

    @Override
    public void onGranted(int requestCode) {
        // Code 222 is ignored, and a grant that arrives while the activity is finishing starts no
        // scan.
        if (requestCode == 222) {

        } else if (!isFinishing()) {
            startScan();
        }
    }

    @Override
    public void onDenied(int requestCode) {

    }

    private void startScan() {
        // A running scan is not restarted; status 1 is set before the UI work is queued, so a
        // second call returns here.
        if (connectStatus == 1) {
            return;
        }
        connectStatus = 1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The old rows are cleared so that the list holds only devices found by this scan.
                deviceList.clear();
                mResultTv.setText("\u5f00\u59cb\u626b\u63cf\u8bbe\u5907" + "\n" + mResultTv.getText());
                deviceAdapter.notifyDataSetChanged();

            }
        });
        connectHelper.setConnectListener(this);
        // connectType is taken again from dataSource for each scan.
        connectType = CSDeviceInfo.getDeviceConnectTypeByDataSource(dataSource);
        String deviceName = mBluetoothHeaderEt.getText().toString();
        // An empty name field falls back to the data source's header and then to "vmed", and the
        // value used is written back so the user sees the filter.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = CSDeviceInfo.getDeviceNameHeaderByDataSource(deviceSource);
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = "vmed";
                mBluetoothHeaderEt.setText(deviceName);
            } else {
                mBluetoothHeaderEt.setText(deviceName);
            }
        }
        // The name prefix becomes the device key of the Bluetooth config; bluetooth type 2 and
        // setInitScanType(false) are passed as they stand.
        connectHelper.configure(new CSBaseConnectConfig(connectType, new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceKey(deviceName).setInitScanType(false)
                .setBluetoothType(2).build()));
    }

    @Override
    public void onStopScan(int stopCause) {
        // The view is checked for null before it is used.
        if (mResultTv != null) {
            mResultTv.setText("\u505c\u6b62\u626b\u63cf" + "\n" + mResultTv.getText());
        }
        // Only a scan in progress goes back to idle; a stop while connecting (2) or connected (3)
        // leaves the status alone.
        if (connectStatus == 1) {
            connectStatus = 0;
        }
    }


    @Override
    public void onScanDevice(final CSDeviceInfo scanCSDeviceInfo) {
        // Scan callbacks may come off the UI thread; the list is searched and changed on it alone.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScanDevice(scanCSDeviceInfo);
                }
            });
            return;
        }
        if (isFinishing()) {
            return;
        }
        // Results with no name or no id are dropped; ids are compared ignoring case, so "aa:bb"
        // and "AA:BB" count as one device.
        if (scanCSDeviceInfo == null || TextUtils.isEmpty(scanCSDeviceInfo.getDeviceName()) || TextUtils.isEmpty(scanCSDeviceInfo.getDeviceId())) {
            return;
        }
        boolean isExitDevice = true;
        for (CSDeviceInfo temp : deviceList) {
            if (temp.getDeviceId().equalsIgnoreCase(scanCSDeviceInfo.getDeviceId())) {
                isExitDevice = false;
                break;
            }
        }
        // The add is queued on the UI thread, where the adapter is told about it.
        if (isExitDevice) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceList.add(scanCSDeviceInfo);
                    deviceAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public void onConnected(CSDeviceInfo csDeviceInfo) {
    }

    private void showTimePicker() {
        // The dialog is built once and reused, but each opening makes a new picker over its
        // container, and the OK listener reads that picker.
        if (null == wheelDialog) {
            wheelDialog = new WheelDialog(this);
            wheelDialog.setContentView(R.layout.wheel_dialog_datetime);
        }
        final ScreenInfo screenInfo = new ScreenInfo(this);
        DateTimePicker picker = new DateTimePicker(wheelDialog.getContainer(), true);
        picker.selection = screenInfo.getScreenHeight();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(productTime);
        // Calendar months start at 0, so 1 is added; seconds are passed as 0.
        picker.initWheels(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0);
        wheelDialog.show();
        ((TextView) wheelDialog.getContainer().findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wheelDialog.cancel();
            }
        });
        ((TextView) wheelDialog.getContainer().findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long time = picker.getTimeInMillis();
                // A result of 0 is stored as 1 because init reads a stored 0 as no saved time; a
                // future time is refused and the dialog stays open.
                if (time == 0) {
                    time = 1;
                } else if (time > System.currentTimeMillis()) {
                    showError(R.string.cs_input_not_future);
                    return;
                }
                productTime = time;
                wheelDialog.cancel();
                PreferenceStore.setProductTimeLast(productTime);
                mProductTimeTv.setText(CSDateFormatUtil.format(productTime, "yyyy-MM-dd HH:mm"));
            }
        });

    }

    private void writeSn(boolean writeTime) {
        // Empty or whitespace-only input is refused before anything is sent.
        if (TextUtils.isEmpty(mSnEt.getText().toString()) || TextUtils.isEmpty(mSnEt.getText().toString().trim())) {
            showMsg("\u8bf7\u8f93\u5165SN\u53f7");
            return;
        }
        String sn = mSnEt.getText().toString().trim();
        // Exactly 14 characters are needed, because the increment below walks indexes 13 down to 0
        // and rebuilds the string with substring(i+1, 14).
        if (sn.length() != 14) {
            showMsg("\u8bf7\u8f93\u516514\u4f4dSN\u53f7");
            return;
        }
        showLoading("\u5199\u5165SN\u4e2d");
        // Setting type 12901 carries the trimmed SN; the result arrives in the listener below.
        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(12901, new CSDeviceSettingWriteSnData(true, sn)), new CSBaseListener() {
            @Override
            public void onError(int dataSource, final int error, final String message) {
                hideLoading();
                mResultTv.setText("\u5199\u5165SN\u5931\u8d25" + message + "[" + error + "]" + "\n" + mResultTv.getText());
                // A failed SN write is logged with the field's current text and the production
                // time; a successful SN-only write stores no row.
                saveRecord(mSnEt.getText().toString(), productTime, error, message);
            }

            @Override
            public void onSuccess(int dataSource, Object data) {
                hideLoading();
                try {
                    mResultTv.setText("\u5199\u5165SN\u6210\u529f" + sn + "\n" + mResultTv.getText());
                } catch (Exception e) {
                }
                // writeProductTime runs before the field is incremented below, so it reads the SN
                // just written.
                if(writeTime){
                    writeProductTime();
                }
                // Increment the SN by one for the next device
                try{
                    String temp = sn;
                    // Adds one to the SN from the right, with carry: "AB000000000199" becomes
                    // "AB000000000200" (9 and 9 roll to 0, then 1 becomes 2). A non-digit makes
                    // parseInt throw; the exception is caught and the carry moves past that
                    // character unchanged. The field and the preference change only when some
                    // digit absorbs the carry, so an SN whose digits are all 9 leaves both as they
                    // were.
                    for( int i = 13;i>=0;i--){
                        try{
                            int tempInt = Integer.parseInt(temp.substring(i,i+1));
                            tempInt++;
                            if(tempInt < 10){
                                temp = temp.substring(0,i) + tempInt + temp.substring(i+1,14);
                                mSnEt.setText(temp);
                                PreferenceStore.setProductSnLast(temp);
                                break;
                            }else {
                                temp = temp.substring(0,i) + "0" + temp.substring(i+1,14);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requires a connected device, because the id is read from the connection manager. The row
     * goes to ProductSnTimeTempLog (one per device), the table the log screen lists: the SN
     * written, the production time, status 1 for error 0, else 0 with the device's error.
     */
    private void saveRecord(String sn, long productTime, int error, String message) {
        CSDeviceInfo deviceInfo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
        ProductSnTimeTempLog table = new ProductSnTimeTempLog();
        table.setActiveAccount(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" is stored as "AABBCCDDEEFF".
        table.setDeviceId(deviceInfo.getDeviceId().replaceAll(":", ""));
        table.setLicense(sn);
        table.setDataSource(dataSource + "");
        table.setProductTime(productTime);
        table.setStatus(error == 0 ? 1 : 0);
        table.setErrorCode(error);
        table.setErrorMsg(message);
        table.setUpdateTime(System.currentTimeMillis());
        CSCommonProductManager.getInstance().insertOrUpdate(table);
    }

    private void writeProductTime() {
        showLoading("\u5199\u5165\u751f\u4ea7\u65f6\u95f4\u4e2d");
        // The SN is taken now: after an SN write the field already holds the next device's SN when
        // the callbacks below run.
        final String sn = mSnEt.getText().toString().trim();
            // Both outcomes store a log row with the SN read above; success passes error 0 and an
            // empty message.
            deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SET_PRODUCT_TIME, productTime), new CSBaseListener() {
                @Override
                public void onError(int dataSource, final int error, final String message) {
                    hideLoading();
                    mResultTv.setText("\u5199\u5165\u751f\u4ea7\u65f6\u95f4\u5931\u8d25" + message + "[" + error + "]" + "\n" + mResultTv.getText());
                    saveRecord(sn, productTime, error, message);
                }
                @Override
                public void onSuccess(int dataSource, Object data) {
                    hideLoading();
                    saveRecord(sn, productTime, 0, "");
                    try {
                        mResultTv.setText("\u5199\u5165\u751f\u4ea7\u65f6\u95f4\u6210\u529f" + CSDateFormatUtil.format(productTime, "yyyy-MM-dd HH:mm") + "\n" + mResultTv.getText());
                    }catch (Exception e){}

                }
            });
    }


    @Override
    public void onDisconnected(String deviceId, int dataSource, final String content) {
        // Resets the status to idle but leaves the scan button's label, which only connection
        // events change.
        CSLOG.d(TAG, "onDisconnected  deviceId=" + deviceId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                mResultTv.setText("\u8bbe\u5907\u65ad\u5f00\u8fde\u63a5\uff1a" + deviceId + "\n" + mResultTv.getText());
            }
        });

        connectStatus = 0;

    }

}
