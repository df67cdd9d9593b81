/*
 * Runs firmware upgrades on scanned Bluetooth devices: a tapped device in manual mode, or each
 * eligible device found, one at a time, in auto mode. Start needs a chosen file and posts handler
 * message 10001, which requests the scan permission; its grant starts a scan that fills the device
 * list. Connecting moves status to 2, a state-2 connect event moves it to 3 and reads the old
 * version, then UpdateStartListener starts the upgrade and UpdateProgressListener writes the
 * outcome back here. Failures, disconnects and re-logins feed back through status, retryCounts,
 * failedDevices and delayed 10001 messages, so auto mode rescans until stopped.
 */
package com.draralor.test;

import android.content.Intent;
import android.os.Looper;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.adapter.DeviceTextAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.device.setting.DeviceSettingController;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.DeviceOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.settings.PreferenceStore;
import com.draralor.test.adapter.ProductListAdapter;
import com.draralor.test.log.ProductActiveLogTable;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.view.SpaceItemDecoration;

import app.util.permission.PermissionRequester;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductUpdateActivity extends BaseTitleActivity implements ClickableListAdapter.OnItemClickListener, PermissionRequester.PermissionCallback, CSConnectListener {
    private final static String TAG = ProductUpdateActivity.class.getSimpleName();
    @BindView(R.id.tv_num)
    TextView mNumTv;

    @BindView(R.id.rl_progress)
    RelativeLayout mProgressBarRl;

    @BindView(R.id.tv_result)
    TextView mResultTv;

    @BindView(R.id.tv_update_start_time)
    TextView mStartTimeTv;

    @BindView(R.id.tv_progress)
    TextView mProgressTv;

    @BindView(R.id.rv)
    RecyclerView mRv;

    @BindView(R.id.tv_start_or_stop)
    TextView mStartOrStopTv;

    @BindView(R.id.tv_update_version_before)
    TextView mUpdateVersionBeforeTv;

    @BindView(R.id.tv_update_version_after)
    TextView mUpdateVersionAfterTv;

    @BindView(R.id.iv_progressbar)
    ImageView mProgressbarIv;

    @BindView(R.id.tv_fail_num)
    TextView mFailNumTv;

    @BindView(R.id.et_header)
    EditText mBluetoothHeaderEt;

    @BindView(R.id.tv_file_path)
    TextView mFilePathTv;

    /**
     * Devices found in the current scan, shared with deviceAdapter; startScan empties it, and
     * onScanDevice adds an entry only when no listed device has the same ID ignoring case.
     */
    ArrayList<CSDeviceInfo> devices = new ArrayList<>();

    /**
     * Obtained in init with this activity as its listener, so scan results, scan stop and
     * disconnects arrive in this class; startScan reconfigures it before every scan.
     */
    DeviceConnection connectHelper;
    DeviceTextAdapter deviceAdapter;
    ProductListAdapter failedAdapter;
    /**
     * Chosen by dataSource; it reads the firmware version in loadVersion and runs the upgrade
     * itself once UpdateStartListener receives a successful version read.
     */
    DeviceOperator deviceHelper;

    /**
     * Raised only by UpdateProgressListener.onSuccess and shown in mNumTv; no code in this class
     * resets it while the screen is open.
     */
    int updateSuccessCount = 0;
    /**
     * Set once in initView and shown as yyyy-MM-dd HH:mm:ss; later starts do not change it.
     */
    long startTime = 0;
    /**
     * Moves 0 to 1 on start, from 1 or below to 2 in connectDevice, to 3 on a state-2 connect
     * event, and after an upgrade back to 1 in auto mode or 0 in manual mode; stopping sets 0,
     * which the auto-mode rescan scheduling checks first.
     */
    int status = 0;// 0 停止状态 1表示 在扫描  2表示在连接  3表示在升级
    /**
     * Absolute path of the picked upgrade file, set by the picker callback in init; while it is
     * empty or null the start button shows an error and startUpdate fails with code 11111.
     */
    String filePath;
    /**
     * Read from the isAuto extra; it decides the titles and button texts and whether scanned
     * devices are connected automatically or only on a tap.
     */
    boolean autoMode = false;

    /**
     * Per raw device ID, how many more scan sightings auto mode skips before connecting again.
     * Example: after a failure the value is 2; the next scan turns it into 1, the one after into
     * 0, and the third scan connects. Success removes the entry.
     */
    HashMap<String,Integer> retryCounts = new HashMap<>();

    /**
     * Opting into EventBus is what lets onConnectEvent receive CSConnectEventBean posts on the
     * main thread.
     */
    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Starts as BLE for the helper obtained in init; startScan overwrites it with the type for
     * dataSource before building each scan configuration.
     */
    int connectType = DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE;
    /**
     * -1 means not yet chosen; init fills it from deviceSource.
     */
    int dataSource = -1;
    int deviceSource = -1;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        deviceSource = getIntent().getIntExtra("deviceSource",-1);
        autoMode = getIntent().getBooleanExtra("isAuto",false);
        // On first init dataSource is still -1, so it copies deviceSource, which falls back to
        // DEVICE_SOURCE_UTE_UPDATE_CS when the intent has no deviceSource extra and getIntExtra
        // returns the -1 default.
        if (-1 == dataSource) {
            if (-1 == deviceSource) {
                deviceSource = CSDeviceInfo.DEVICE_SOURCE_UTE_UPDATE_CS;
            }
            dataSource = deviceSource;
        }
        // Registering this activity here is needed for scan results to arrive; startScan registers
        // it again before each scan.
        connectHelper = DraraLorConnectFactory.getConnectHelper(connectType);
        connectHelper.startReceiving();
        connectHelper.setConnectListener(this);
        deviceHelper = DraraLorDeviceFactory.getDeviceHelper(dataSource);

        // Registered during init because the Activity Result API needs launchers registered before
        // the activity starts; chooseFile launches it after the storage permission is granted.
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            // When the picker returns no Intent, filePath keeps its previous
                            // value.
                            if (result.getData() != null) {
                                // From API 29 the content URI is turned into a File through
                                // uriToFileApiQ; older versions resolve a path string from the URI
                                // directly.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    File file = CSFileUtils.uriToFileApiQ(ProductUpdateActivity.this, result.getData().getData());
                                    filePath = file.getAbsolutePath();
                                } else {
                                    filePath = CSFileUtils.getPath(ProductUpdateActivity.this, result.getData().getData());
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFilePathTv.setText(filePath);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // A failure while resolving the file, including a null File from
                            // uriToFileApiQ, is only printed, leaving filePath and its label
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_calibration);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Auto mode shows the spinner area and hides the device list, since devices are picked
        // without taps; manual mode hides the spinner and shows the list.
        if(autoMode){
            setTitle("自动升级");
            mStartOrStopTv.setText("开始升级");
            mProgressBarRl.setVisibility(View.VISIBLE);
            mProgressbarIv.clearAnimation();
            mRv.setVisibility(View.GONE);
        }else{
            setTitle("手动升级");
            mStartOrStopTv.setText("开始扫描");
            mProgressBarRl.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
        }
        // The adapter holds the same devices list, so changes made to devices appear after
        // notifyDataSetChanged.
        deviceAdapter = new DeviceTextAdapter(this,devices);
        deviceAdapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(deviceAdapter);
        mNumTv.setText("升级成功数量：" + updateSuccessCount);
        mFailNumTv.setText("升级失败数量：" + 0);
        startTime = System.currentTimeMillis();
        mStartTimeTv.setText("开始时间：" + CSDateFormatUtil.format(startTime,"yyyy-MM-dd HH:mm:ss"));
        mResultTv.setText("未开始自动升级");
        // The editable header defaults to the data source's name header, or G5 when that is empty;
        // startScan reads it back as the scan's device key.
        String name = CSDeviceInfo.getDeviceNameHeaderByDataSource(deviceSource);
        if(TextUtils.isEmpty(name)){
            mBluetoothHeaderEt.setText("G5");
        }else{
            mBluetoothHeaderEt.setText(name);
        }
    }

    @OnClick({R.id.tv_clear,R.id.tv_start_or_stop,R.id.tv_cancel,R.id.ll_file_path})
    void doClick(View view){
        switch (view.getId()){
            case R.id.tv_cancel:
               onBackOrCancelPressed();
                break;
            case R.id.tv_clear:
                showFailedDialog();
                break;
            case R.id.tv_start_or_stop:
                // Both starting and stopping are refused until a file has been picked.
                if(TextUtils.isEmpty(filePath)){
                    showError("请先选择文件[11112]");
                    return;
                }
                mUpdateVersionBeforeTv.setText("");
                mUpdateVersionAfterTv.setText("");
                // From stopped, status becomes 1 and message 10001 is posted after 500 ms;
                // handlerMessage turns it into the scan permission request, and the grant starts
                // the scan.
                if(status==0){
                    status = 1;
                    // Dropping a queued 10001 first keeps repeated taps from lining up a second
                    // scan request.
                    mHandler.removeMessages(10001);
                    mHandler.sendEmptyMessageDelayed(10001,500);
                    if(autoMode){
                        mStartOrStopTv.setText("停止升级");
                    }else{
                        mStartOrStopTv.setText("停止扫描");
                    }
                    startProgressAnimation();
                }else{
                    // Any non-zero status counts as running: the spinner stops, the queued scan
                    // request is dropped and status goes to 0, which the auto-mode callbacks check
                    // before scheduling another scan.
                    mProgressbarIv.clearAnimation();
                    mHandler.removeMessages(10001);
                    connectHelper.startReceiving();
                    if(autoMode) {
                        mStartOrStopTv.setText("开始升级");
                    }else {
                        mStartOrStopTv.setText("开始扫描");
                    }
                    status= 0;
                }
                break;
            case R.id.ll_file_path:
                // Request code 222 marks the storage permission; onGranted opens the file picker
                // for it instead of scanning.
                PermissionRequester.request(this, 222, getString(R.string.str_scan_pad_read_storage), this);
                break;
        }
    }

    /**
     * 显示失败列表弹框
     */
    private void showFailedDialog() {
        // The dialog's ok, cancel and send views are hidden, leaving the close icon as the visible
        // way to dismiss it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_active_failed, null);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme).setView(view).create();
        TextView m_title = view.findViewById(R.id.tv_title);
        m_title.setText("失败升级(" + failedDevices.size() + "台)");
        Button okBtn = view.findViewById(R.id.btn_ok);
        okBtn.setVisibility(View.GONE);
        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        cancelBtn.setVisibility(View.GONE);
        view.findViewById(R.id.tv_send).setVisibility(View.GONE);
        failedAdapter = new ProductListAdapter(this,failedDevices);
        // In manual mode a tapped failure is reconnected: log IDs have no colons, so each scanned
        // ID is stripped before a case-insensitive compare, e.g. AA:BB:CC matches aabbcc; devices
        // missing from the current scan list are not found.
        failedAdapter.setOnItemClickListener(position -> {
            if (failedDevices.size() > position && !autoMode) {
                String failedId = failedDevices.get(position).getDeviceId();
                for (CSDeviceInfo d : devices) {
                    if (d.getDeviceId().replaceAll(":", "").equalsIgnoreCase(failedId)) {
                        connectDevice(d);
                        break;
                    }
                }
            }
        });
        // 处理listView
        RecyclerView list = view.findViewById(R.id.listview);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new SpaceItemDecoration(10));
        list.setAdapter(failedAdapter);
        view.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 8, 9);
    }

    /**
     * Failure entries for devices that dropped without an activation record; duplicates are judged
     * by ProductActiveLogTable.equals through contains.
     */
    ArrayList<ProductActiveLogTable> failedDevices = new ArrayList<>();
    /**
     * Subscription of the latest reLogin request; onDestroy disposes it so its callbacks no longer
     * run.
     */
    Disposable loginDisposable;

    /**
     * 扫描设备
     */
    private void startScan() {
        // In auto mode a scan request that arrives after the user stopped is dropped; manual mode
        // scans even from status 0.
        if(autoMode&&status== 0){
            return;
        }
        // Setting 1 here also reopens connectDevice, which accepts devices only at status 1 or
        // below.
        status = 1;
        // Emptying the list makes every device new again for this scan, which is how retryCounts
        // counts one sighting per scan.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                devices.clear();
                mResultTv.setText("开始扫描设备");
                deviceAdapter.notifyDataSetChanged();
            }
        });
        connectHelper.setConnectListener(this);
        connectType = CSDeviceInfo.getDeviceConnectTypeByDataSource(dataSource);
        // The typed header is the scan key; an empty box falls back to the data source's header,
        // then to G5, and the choice is written back to the box.
        String name = mBluetoothHeaderEt.getText().toString();
        if(TextUtils.isEmpty(name)){
            name = CSDeviceInfo.getDeviceNameHeaderByDataSource(deviceSource);
            if(TextUtils.isEmpty(name)){
                name = "G5";
                mBluetoothHeaderEt.setText("G5");
            }else {
                mBluetoothHeaderEt.setText(name);
            }
        }
        connectHelper.configure(new CSBaseConnectConfig(connectType, new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder()
                .setDeviceKey(name).setInitScanType(false).setBluetoothType(2).build()));
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Two delayed messages drive the retries: 10001 asks for the scan permission again and so
        // rescans on grant, and 10000 retries the login.
        switch (msg.what){
            case 10001:
                requestScanPermission();
                break;
            case 10000:
                reLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Rotates the spinner image; stopping from the start button clears the animation.
     */
    public void startProgressAnimation(){
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);
        if (mProgressbarIv != null) {
            mProgressbarIv.startAnimation(rotateAnimation);
        }
    }

    /**
     * Request code 212 is used for the scan; onGranted treats every code other than 222 as a scan
     * grant.
     */
    private void requestScanPermission() { //申请权限
        PermissionRequester.request(this, 212, getString(R.string.bluetooth_need_location_permission), this);
    }

    ActivityResultLauncher<Intent> filePickerLauncher;

    /**
     * 选择升级文件
     */
    private void chooseFile(){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/*");
        filePickerLauncher.launch(intent);
    }

    @Override
    public void onItemClick(int position) {
        // Taps connect only in manual mode; positions past the current list size are ignored.
        if(devices.size()>position&&!autoMode){
            connectDevice(devices.get(position));
        }
    }

    @Override
    public void onGranted(int requestCode) {
        if (requestCode == 222) {
            chooseFile();
        } else {
            // A scan grant that arrives while the screen is finishing starts nothing.
            if(!isFinishing())
                startScan();
        }

    }

    @Override
    public void onDenied(int requestCode) {

    }

    @Override
    protected boolean onBackOrCancelPressed() {
        // Auto mode asks for confirmation before finishing, because leaving ends the running
        // batch; manual mode finishes at once.
        if(autoMode) {
            AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                    .setRightBtnStr(getString(R.string.str_exit))
                    .setTitle(getString(R.string.str_alert))
                    .setContent("是否要退出，请慎重选择！")
                    .setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }));
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        }else {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued rescans and login retries are removed and the login request disposed, so none of
        // them runs after destruction; the connection helper is then released.
        if(null != mHandler){
            mHandler.removeMessages(10000);
            mHandler.removeMessages(10001);
        }
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        if(connectHelper != null){
            connectHelper.startReceiving();
        }
        if (connectHelper != null) {
            connectHelper.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean event) {
        // A connect event in state 2 starts the upgrade only while status is 2 or below, so a
        // repeated event during an upgrade (status 3) does not start a second one.
        if (event.getConnectState() == 2) {
            if( status<=2){
                showLoading("准备升级："+event.getDeviceId());
                mResultTv.setText("准备升级："+event.getDeviceId());
                status = 3;
                startUpdate();
            }
        } else if (event.getConnectState() == 0) {  // 断开连接的时候回调
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mResultTv.setText("设备断开连接："+event.getDeviceId());
                }
            });
            // A disconnect cancels any queued rescan before deciding below whether to schedule a
            // new one.
            mHandler.removeMessages(10001);
            // Activation logs are keyed by the ID without colons, e.g. AA:BB:CC is looked up as
            // AABBCC.
            List<ProductActiveLogTable> logs = ProductActiveLogTable.findActiveByDevice(event.getDeviceId().replaceAll(":", ""));
            // 未被激活
            // 设备不在激活记录中
            if (logs == null || logs.size() == 0) {
                // A device with no activation record is logged as a failure with active status 0,
                // the current time and a connect-failed note, and the failure count is refreshed
                // on the UI thread.
                ProductActiveLogTable activeLog = new ProductActiveLogTable();
                activeLog.setActiveAccount(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
                activeLog.setDeviceId(event.getDeviceId().replaceAll(":", ""));
                activeLog.setLicense(DeviceSettingController.buildLicense(event.getDeviceId()));
                activeLog.setActiveStatus(0);
                activeLog.setActiveTime(System.currentTimeMillis());
               if (!failedDevices.contains(activeLog)) {
                    activeLog.setNote("连接失败");
                    failedDevices.add(activeLog);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFailNumTv.setText("升级失败数量：" + failedDevices.size());
                            if (!autoMode) {
                                mStartOrStopTv.setText("开始扫描");
                            }
                        }
                    });
                }
            }
            // Auto mode rescans one second later unless stopped; manual mode goes back to stopped
            // so the next tap can connect.
            if (autoMode){
                if (status != 0) {
                    mHandler.sendEmptyMessageDelayed(10001, 1000);
                }
            }else{
                status =0;
            }
        }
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
        // After the hop to the UI thread, results for a closing screen are ignored.
        if(isFinishing()){
            return;
        }
       // 这里对deviceInfo进行过滤
       if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceName()) && !TextUtils.isEmpty(deviceInfo.getDeviceId())) {
            // The whole list is searched for an ID equal ignoring case; any match keeps the device
            // out.
            boolean unique = true;
            for (CSDeviceInfo device : devices) {
                if (device.getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())) {
                    unique = false;
                }
            }
            if (unique) {
                // This code already runs on the main thread, so runOnUiThread executes the block
                // at once rather than posting it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        devices.add(deviceInfo);
                        deviceAdapter.notifyDataSetChanged();
                        // Manual mode only lists devices; auto mode picks one only while scanning
                        // (status 1 or below), so nothing new connects during a connect or
                        // upgrade.
                        if (!autoMode || status > 1) {
                            return;
                        }
                        // 首先判断设备激活情况
                        List<ProductActiveLogTable> logs = ProductActiveLogTable.findActiveByDevice(deviceInfo.getDeviceId().replaceAll(":", ""));
                        // A device qualifies when it has no activation log or its first log still
                        // has active status 0.
                        if (logs == null || logs.size()<=0 ||(logs.size()>0&&logs.get(0).getActiveStatus() == 0)) {
                           // A missing entry counts as 0, so a device that never failed connects
                           // on its first sighting.
                           int retryTimes = 0;
                            if (retryCounts.get(deviceInfo.getDeviceId())!=null){
                                retryTimes = retryCounts.get(deviceInfo.getDeviceId());
                            }
                            if(retryTimes<=0) {
                                connectHelper.startReceiving();
                                // 设备未被激活
                                connectDevice(deviceInfo);
                            }else{
                                retryCounts.put(deviceInfo.getDeviceId(),retryTimes-1);
                            }
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onStopScan(int state) {
        if(mResultTv!=null){
            mResultTv.setText("停止扫描");
            if(autoMode){
                mStartOrStopTv.setText("开始升级");
            }else {
                mStartOrStopTv.setText("开始扫描");
            }
        }
        // A scan that ends while still scanning (status 1) is rescheduled after one second in auto
        // mode and ends the run in manual mode; a scan ending after a connect began (status 2 or
        // 3) changes nothing.
        if (autoMode&&status == 1) {
            mHandler.removeMessages(10001);
            mHandler.sendEmptyMessageDelayed(10001, 1000);
        } else if (!autoMode&&status == 1){
            status = 0;
        }
    }

    /**
     * 连接选择设备，将开始升级
     */
    private void connectDevice(CSDeviceInfo deviceInfo){
        CSLOG.d(TAG, "connectDevice  mStatus=" + status + "   ");
        // Accepts a device only at status 1 or below with a non-empty ID; moving to 2 makes later
        // calls do nothing until the attempt is resolved.
        if (status <= 1 && deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceId())) {
            showLoading("开始连接设备："+deviceInfo.getDeviceId());
            mResultTv.setText("开始连接设备："+deviceInfo.getDeviceId());
            status = 2;
            CSLOG.d(TAG, "connectDevice1  mStatus=" + status + "   ");
            // The device is tagged with this screen's data source and fixed service, write and
            // read UUIDs before connecting; a later connect event in state 2 moves the flow on to
            // startUpdate.
            deviceInfo.setDataSource(dataSource);
            deviceInfo.setUuidService("000056ff-0000-1000-8000-00805f9b34fb");
            deviceInfo.setUuidWrite("000034f1-0000-1000-8000-00805f9b34fb");
            deviceInfo.setUuidRead("000034f2-0000-1000-8000-00805f9b34fb");
            CSConnectDeviceManager.getInstance().startScanAndConnect(deviceInfo, true, false);
        }
    }

    private void startUpdate() {
        // The upgrade targets the device the connect manager reports as connected, which
        // UpdateStartListener keeps for success and failure reports.
        CSDeviceInfo info = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
        // Without a file the upgrade fails at once with code 11111 through the normal failure
        // path.
        if(TextUtils.isEmpty(filePath)){
            onUpdateFailed(11111,"请先选择文件",info);
            return;
        }
        // 先读取升级前版本号后再升级
        loadVersion(true,new UpdateStartListener(this,info));
    }

    /**
     * Logs in again with the stored username and password. Success in auto mode schedules a rescan
     * after one second unless stopped; any failure shows a message and posts 10000, which
     * handlerMessage turns into another reLogin ten seconds later, so it repeats until success or
     * destruction.
     */
    void reLogin(){
        showLoading("重新登录中");
        Map<String, String> params = new HashMap<>();
        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        params.put("loginName", PreferenceStore.getUsername());
        params.put("loginType", "1");
        params.put("password", PreferenceStore.getPassword());
        params.put("brand", CSDeviceUtils.getModelAndBrand());
        params.put("system_versions", CSDeviceUtils.getOSVersion());
        params.put("app_versions", CSDeviceUtils.getVersionName(VitaPhoneApplication.getInstance()));
        params.put("dtype", "1");
        // The request runs on the io scheduler and is observed on the main thread, so the
        // callbacks may update views and post to mHandler directly.
        DraraLorBase.getInstance()
                .mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_POST)
                        .setUrlId(R.string.url_login)
                        .setIsTimeout(true).setParam(params))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can dispose the request.
                        loginDisposable = d;
                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        hideLoading();
                        // Success needs code 0 and non-null data; any other response is passed to
                        // onError so every failure shares the ten-second retry.
                        if (response != null && response.getCode() == 0 && response.getData() != null) {
                            showMsg("登录成功");
                            if(autoMode){
                                mHandler.removeMessages(10001);
                                if (status != 0) {
                                    mHandler.sendEmptyMessageDelayed(10001, 1000);
                                }
                            }
                        } else {
                            if (response != null) {
                                onError(new CSOkHttpError(response.getCode(), response.getMsg()));
                            } else {
                                // A null response is reported as code 1007.
                                onError(new CSOkHttpError(1007, "请求不知道啥错误"));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a CSOkHttpError carries a type, which is shown in brackets in the
                        // message.
                        if (e != null && e instanceof CSOkHttpError) {
                            showLoading("登录失败[" + ((CSOkHttpError) e).getType() + "]，等待10s后重新尝试登陆");
                        } else {
                            showLoading("登录失败，等待10s后重新尝试登陆");
                        }
                        // 登录失败
                        mHandler.sendEmptyMessageDelayed(10000, 10 * 1000);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 更新升级失败的状态
     * @param connectState 返回的状态
     * @param errorMsg 错误信息
     * @param deviceInfo 更新升级的设备信息
     */
    void onUpdateFailed(int connectState, String errorMsg, CSDeviceInfo deviceInfo){
        // Status returns to 0, or to 1 in auto mode unless stopped. connectState 2 triggers a
        // re-login. Every other state gives the device a skip count of 2 in retryCounts.
        hideLoading();
        showError(getString(R.string.str_update_failed)+"["+connectState+"]");
        // Example: auto mode at status 3 gives 1, so a later scan may connect again; if the user
        // had stopped (status 0) it stays 0; manual mode always gives 0.
        status = (autoMode && status != 0) ? 1 : 0;
        // The count shown is the size of failedDevices; this method adds no entry to that list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mResultTv.setText("设备断开连接："+deviceInfo.getDeviceId());
                mFailNumTv.setText("升级失败数量：" + failedDevices.size());
            }
        });
        // Manual mode resets the start button and shows the device ID, code and message in a
        // dialog that an outside tap does not close.
        if(!autoMode) {
            mStartOrStopTv.setText("开始扫描");
            AlertDialog dialog = AlertUtils.createSingleChoiceDialog(this, new AlertUtils.AlertDialogConfigBuilder()
                    .setTitle(getString(R.string.str_alert))
                    .setContent(deviceInfo.getDeviceId()+getString(R.string.str_update_failed)+
                            "["+connectState+"]"+errorMsg)
                    .setCanCancelOutSide(false)
                    .setRightClickDismiss(true).setRightBtnStr(getString(R.string.str_cancel))
                    .setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v){
                        }
                    }));
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        }

        // The connection helper is released on every failure before the retry decision below.
        connectHelper.release();

        if(connectState==2){
            // 重新登录
            reLogin();
        }else{
            // Keyed by the raw device ID, as in onScanDevice, so auto mode skips this device's
            // next two scan sightings.
            retryCounts.put(deviceInfo.getDeviceId(),2);
            if (autoMode){
                mHandler.removeMessages(10001);
                if (status != 0) {
                    mHandler.sendEmptyMessageDelayed(10001, 1000);
                }
            }
        }
    }

    /**
     * 读取固件版本号
     * @param isBefore 标记读取的固件版本号是升级前或者后
     * @param listener 读取固件版本结果的回调接口
     */
    void loadVersion(boolean isBefore,CSBaseListener listener){
        // Reads the version through deviceHelper; a ZFVersionResponse fills the before or after
        // label and reports success with type 1 to the listener, while data of any other type
        // calls neither listener method. Errors are passed on unchanged.
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_UTE_CS_VERSION_INFO,0), new CSBaseListener() {
            @Override
            public void onSuccess(int type, Object data) {
                CSLOG.d("tag","version =  " + data.toString());
                if (data instanceof ZFVersionResponse) {
                    ZFVersionResponse versionResponse = (ZFVersionResponse) data;
                    if(isBefore) {
                        mUpdateVersionBeforeTv.setText("升级前：" + versionResponse.getVersion());
                    }else{
                        mUpdateVersionAfterTv.setText("升级后：" + versionResponse.getVersion());
                    }
                    if(listener!=null)
                        listener.onSuccess(1,"");
                }
            }
            @Override
            public void onError(int what, int errorCode, String errorMsg) {
                if(listener!=null)
                    listener.onError(what,errorCode,errorMsg);
            }
        });
    }


    /**
     * Connect success is handled by onConnectEvent's state 2 instead of here.
     */
    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {
        
    }

    @Override
    public void onEnableBluetooth(boolean enable) {

    }

    @Override
    public void onDisconnected(String deviceId,int errorCode, String errorMsg) {
        CSLOG.d(TAG, "onDisconnected  deviceId=" + deviceId);
        // onDestroy's release() disconnects while this screen is still a connect listener.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                mResultTv.setText("设备断开连接："+deviceId);
            }
        });
        // Only auto mode records a failure and schedules a rescan; manual mode just goes back to
        // stopped.
        if(autoMode) {
            mHandler.removeMessages(10001);
            List<ProductActiveLogTable> logs = ProductActiveLogTable.findActiveByDevice(deviceId.replaceAll(":", ""));
            // 未被激活
            // 设备不在激活记录中
            if (logs == null || logs.size() == 0) {
                // An unactivated device gets a failure entry with active status 0 and a disconnect
                // note, and the failure count is refreshed.
                ProductActiveLogTable activeLog = new ProductActiveLogTable();
                activeLog.setActiveAccount(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
                activeLog.setLicense(DeviceSettingController.buildLicense(deviceId));
                activeLog.setActiveStatus(0);
                activeLog.setActiveTime(System.currentTimeMillis());
                if (!failedDevices.contains(activeLog)) {
                    failedDevices.add(activeLog);
                    activeLog.setNote("断开连接");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFailNumTv.setText("升级失败数量：" + failedDevices.size());
                        }
                    });
                }
            }
            // The rescan after one second is skipped once the user has stopped.
            if (status != 0) {
                mHandler.sendEmptyMessageDelayed(10001, 1000);
            }
        }else{
            status =0;
        }
    }
}
