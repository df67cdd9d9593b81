/*
 * Runs a batch activation screen for Bluetooth devices, in automatic or manual mode. Pressing
 * start posts MESSAGE_ACTIVIT, which requests location permission; on grant, startScan configures
 * the connect helper with a device-name key, found devices arrive in onScanDevice, and
 * connectDevice starts scan-and-connect. A connect event with state 2 calls startActivation, which
 * logs the attempt in ProductActiveLogTable and sends the activation setting through the device
 * helper. The status field and isAuto gate most steps. In auto mode, disconnects, stopped scans
 * and failures re-post MESSAGE_ACTIVIT after a second, so scanning repeats until the user stops it
 * or error code 2 forces reLogin.
 */
package com.draralor.test;

import android.os.Looper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.draralor.bean.device.CSDeviceActiveConfig;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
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
import com.draralor.view.SpaceItemDecoration;

import app.util.permission.PermissionRequester;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 产测激活
 */
public class ProductActiveActivity extends BaseTitleActivity implements ClickableListAdapter.OnItemClickListener,
        PermissionRequester.PermissionCallback, CSConnectListener {
    private static final String TAG = ProductActiveActivity.class.getSimpleName();
    @BindView(R.id.mProgressbar_iv)
    ImageView mProgressbarIv;
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.num_tv)
    TextView mNumTv;
    @BindView(R.id.fail_num_tv)
    TextView mFailNumTv;
    @BindView(R.id.start_time_tv)
    TextView mStartTimeTv;
    @BindView(R.id.result_tv)
    TextView mResultTv;
    @BindView(R.id.progress_bar)
    RelativeLayout mProgressBarRl;
    /**
     * Scan and connect helper, created in init and given a fresh config by each startScan call.
     */
    DeviceConnection connectHelper;
    /**
     * Sends the activation command; init picks it by dataSource.
     */
    DeviceOperator deviceHelper;
    DeviceTextAdapter deviceAdapter;
    /**
     * Backs the device list adapter and the id lookups in onItemClick and the failed-device
     * dialog; it is cleared whenever a scan starts.
     */
    ArrayList<CSDeviceInfo> scannedDevices = new ArrayList<>();
    /**
     * Only ever incremented, so it counts successful activations for the life of this screen.
     */
    int activeSuccessCount = 0;

    /**
     * Set once in initView and shown as the start time.
     */
    long startTimeMillis=0;

    @BindView(R.id.start_or_stop_tv)
    TextView mStartOrStopTv;

    int status = 0;//0,未开始，1，扫描设备，2，连接设备，3，连接成功
    /**
     * Read from the intent in init. Auto mode connects to each new, not-yet-activated device by
     * itself, while manual mode waits for a tap on the list.
     */
    boolean isAuto = true;
    @BindView(R.id.et_bluetooth_header)
    EditText mBluetoothHeaderEt;
    ProductListAdapter failAdapter;
    /**
     * Maps a scanned device id (with colons) to how many new sightings to skip before
     * reconnecting; a failed activation stores 2 here.
     */
    HashMap<String, Integer> retryCounts = new HashMap<>();

    /**
     * The initial value chooses the helper in init; startScan overwrites it from dataSource before
     * building the scan config.
     */
    int connectType = 11001;

    /**
     * Stays -1 until init derives it from deviceSource.
     */
    int dataSource = -1;
    int deviceSource = -1;
    /**
     * Log rows for failed attempts, shown in the failed-device dialog; entries are checked with
     * contains before adding, so repeated failures are not listed twice.
     */
    ArrayList<ProductActiveLogTable> failedList = new ArrayList<>();
    /**
     * Kept so onDestroy can dispose a login request that is still pending.
     */
    Disposable loginDisposable;


    /**
     * Expects a device to be connected, because it reads the connected device from the manager; it
     * is called from onConnectEvent once state 2 arrives.
     */
    private void startActivation() {

        CSDeviceInfo deviceInfo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
        // The attempt is saved with status 0 before the command is sent, so a row exists even if
        // no callback ever comes.
        final ProductActiveLogTable log = new ProductActiveLogTable();
        log.setActiveAccount(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
        // Colons are stripped, so "AA:BB:CC" is stored as "AABBCC"; that is the same form
        // findActiveByDevice is queried with.
        log.setDeviceId(deviceInfo.getDeviceId().replaceAll(":", ""));
        log.setLicense(DeviceSettingController.buildLicense(deviceInfo.getDeviceId()));
        log.setActiveStatus(0);
        log.setActiveTime(System.currentTimeMillis());
        ProductActiveLogTable.save(log);

        // The activation config carries 0 in auto mode and 1 in manual mode, plus the deviceSource
        // from the intent.
        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(12904,
                new CSDeviceActiveConfig(isAuto ? 0 : 1, deviceSource, "")), new CSBaseListener() {
            @Override
            public void onSuccess(int cmd, Object o) {
                hideLoading();
                mResultTv.setText("激活成功：" + deviceInfo.getDeviceId());
                Toasty.normal(ProductActiveActivity.this, "激活成功：" + deviceInfo.getDeviceId()).show();
                activeSuccessCount++;
                mNumTv.setText("激活成功数量：" + activeSuccessCount);
                // Marks the device as activated in the table; onScanDevice reads this table before
                // connecting again.
                ProductActiveLogTable.activate(deviceInfo.getDeviceId().replaceAll(":", ""));
                // Manual mode goes back to idle. Auto mode drops to status 1, so connectDevice
                // (which needs status 1 or less) accepts the next device.
                if (!isAuto) {
                    mStartOrStopTv.setText("开始扫描");
                    status = 0;
                } else {
                    status = 1;
                }
                // A device that failed before and now succeeds leaves the failed list, and its
                // retry skip count is cleared.
                failedList.remove(log);
                log.setActiveStatus(1);
                retryCounts.remove(deviceInfo.getDeviceId());

                if (!isAuto) {
                    AlertDialog dlg = AlertUtils.createSingleChoiceDialog(ProductActiveActivity.this,
                            new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.str_hint))
                                    .setContent(deviceInfo.getDeviceId() + "已经激活成功")
                                    .setCanCancelOutSide(false)
                                    .setRightClickDismiss(true)
                                    .setRightBtnStr(getString(R.string.cs_common_i_know_it))
                                    .setRightListener(v -> {
                                    }));
                    dlg.show();
                    AlertUtils.updateDialogWidthHeight(dlg, 5, 9);
                }

            }

            @Override
            public void onError(int cmd, int errorCode, final String errorStr) {
                // Skips all UI updates and any rescheduling while the screen is closing.
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                showError(getString(R.string.change_dev_active_fail) + "[" + errorCode + "]");
                // Auto mode returns to scanning unless the user has stopped: status 3 becomes 1,
                // and 0 stays 0. Manual mode always becomes 0.
                status = (isAuto && status != 0) ? 1 : 0;
                // The same log object is added only once, however many errors it gets.
                if (!failedList.contains(log)) {
                    log.setNote(errorStr);
                    failedList.add(log);
                }

                runOnUiThread(() -> {
                    mResultTv.setText("设备断开连接：" + deviceInfo.getDeviceId());
                    mFailNumTv.setText("激活失败数量：" + failedList.size());
                });
                if (!isAuto) {
                    mStartOrStopTv.setText("开始扫描");
                    AlertDialog dlg = AlertUtils.createSingleChoiceDialog(ProductActiveActivity.this,
                            new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.str_hint))
                                    .setContent(deviceInfo.getDeviceId() + getString(R.string.change_dev_active_fail) +
                                            "[" + errorCode + "]" + errorStr)
                                    .setCanCancelOutSide(false)
                                    .setRightClickDismiss(true)
                                    .setRightBtnStr(getString(R.string.cs_common_i_know_it))
                                    .setRightListener(v -> {
                                    }));
                    dlg.show();
                    AlertUtils.updateDialogWidthHeight(dlg, 5, 9);
                }
                // Drops the connection so the next device can be connected.
                connectHelper.release();
                // 错误码2时重新登录
                if (errorCode == 2) {
                    reLogin();
                } else {
                    // Other errors make onScanDevice skip this device for its next two new
                    // sightings, and in auto mode the next permission-then-scan round starts after
                    // one second unless the user has stopped.
                    retryCounts.put(deviceInfo.getDeviceId(), 2);
                    if (isAuto) {
                        // Removing before sending keeps at most one MESSAGE_ACTIVIT pending.
                        mHandler.removeMessages(MESSAGE_ACTIVIT);
                        if (status != 0) {
                            mHandler.sendEmptyMessageDelayed(MESSAGE_ACTIVIT, 1000);
                        }
                    }
                }


            }
        });
    }

    /**
     * Uses request code 212. onGranted starts the scan; onDenied does nothing, so the activation
     * loop stops there.
     */
    private void requestPermission() {
        PermissionRequester.request(this, 212,
                getString(R.string.str_hint_for_user_grant_permission_location), this);

    }

    /**
     * 连接设备
     */
    private void connectDevice(CSDeviceInfo device) {
        // Ignores calls while a connection or activation is in progress (status 2 or 3) and
        // devices with no id.
        CSLOG.d(TAG, "connectDevice  mStatus=" + status + "   ");
        if (status > 1) {
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
            return;
        }
        showLoading("开始连接设备：" + device.getDeviceId());
        mResultTv.setText("开始连接设备：" + device.getDeviceId());
        // Status moves to 2 before connecting, so repeated taps or scan hits are dropped until the
        // attempt ends.
        status = 2;
        CSLOG.d(TAG, "connectDevice1  mStatus=" + status + "   ");
        device.setDataSource(dataSource);
        // Fixed service, write and read UUIDs are set on every device before it is connected.
        device.setUuidService("000056ff-0000-1000-8000-00805f9b34fb");
        device.setUuidWrite("000034f1-0000-1000-8000-00805f9b34fb");
        device.setUuidRead("000034f2-0000-1000-8000-00805f9b34fb");
        // The result comes back through onConnectEvent (state 2 starts activation, state 0 handles
        // a failed connection) and through onDisconnected.
        CSConnectDeviceManager.getInstance().startScanAndConnect(device, true, false);

    }

    /**
     * 显示失败的设备
     */
    private void showFailedDialog() {
        // Reuses a generic list dialog layout, hides its three buttons and uses only the close
        // icon to dismiss.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.alert_dialog).setView(dialogView).create();
        TextView dialogtitle = dialogView.findViewById(R.id.tv_dialog_title);
        dialogtitle.setText("失败激活(" + failedList.size() + "台)");
        dialogView.findViewById(R.id.bt_dialog_left).setVisibility(View.GONE);
        dialogView.findViewById(R.id.bt_dialog_midden).setVisibility(View.GONE);
        dialogView.findViewById(R.id.bt_dialog_right).setVisibility(View.GONE);

        // The adapter is given failedList itself, so the list shows whatever has failed at the
        // moment the dialog opens.
        failAdapter = new ProductListAdapter(this, failedList);
        // In manual mode, tapping a failed entry retries it by finding the scanned device whose
        // colon-stripped id matches without regard to case. Entries whose device is not in the
        // current scan list do nothing.
        failAdapter.setOnItemClickListener(position -> {
            if (failedList.size() > position && !isAuto) {
                String failedId = failedList.get(position).getDeviceId();
                for (CSDeviceInfo d : scannedDevices) {
                    if (d.getDeviceId().replaceAll(":", "").equalsIgnoreCase(failedId)) {
                        connectDevice(d);
                        break;
                    }
                }
            }
        });
        RecyclerView listView = dialogView.findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new SpaceItemDecoration(10));
        listView.setAdapter(failAdapter);
        dialogView.findViewById(R.id.iv_cancel).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.iv_cancel).setOnClickListener(v -> dialog.cancel());
        dialogView.findViewById(R.id.bt_dialog_midden).setOnClickListener(v -> dialog.cancel());
        dialogView.findViewById(R.id.bt_dialog_left).setOnClickListener(v -> {
            dialog.cancel();

        });
        dialog.show();

        AlertUtils.updateDialogWidthHeight(dialog, 8, 9);
    }

    private void startScan() {
        // In auto mode, status 0 means the user stopped while the permission request was pending,
        // so no scan is started.
        if (isAuto && status == 0) {
            return;
        }
        status = 1;
        // The list is cleared on the UI thread because the adapter reads it there.
        runOnUiThread(() -> {
            scannedDevices.clear();
            mResultTv.setText("开始扫描设备");
            deviceAdapter.notifyDataSetChanged();
        });
        connectHelper.setConnectListener(this);
        connectType = CSDeviceInfo.getDeviceConnectTypeByDataSource(dataSource);
        // The name-header key comes from the text field, then from the deviceSource default, then
        // "G28". A default is written back into the field so the user can see the filter in use.
        String key = mBluetoothHeaderEt.getText().toString();
        if (TextUtils.isEmpty(key)) {
            key = CSDeviceInfo.getDeviceNameHeaderByDataSource(deviceSource);
            if (TextUtils.isEmpty(key)) {
                key = "G28";
                mBluetoothHeaderEt.setText(key);
            } else {
                mBluetoothHeaderEt.setText(key);
            }
        }
        CSBaseConnectConfig connectConfig = new CSBaseConnectConfig(connectType,
                new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder()
                        .setDeviceKey(key)
                        .setInitScanType(false)
                        .setBluetoothType(2).build()
        );
        // Results are reported through this screen's listener callbacks onScanDevice and
        // onStopScan, which is why the listener is set again just above.
        connectHelper.configure(connectConfig);

    }

    /**
     * Logs in again with the stored user name and password; it is triggered by activation error
     * code 2 and by its own 10-second retry.
     */
    void reLogin() {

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
        // The request runs on the io scheduler and its callbacks run on the main thread, so they
        // can touch views.
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(2)
                        .setUrlId(R.string.url_account_phone_login)
                        .setIsTimeout(true)
                        .setParam(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loginDisposable = d;
                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        hideLoading();
                        // Success needs code 0 and non-null data. In auto mode the scan loop then
                        // resumes after one second unless the user has stopped.
                        if (response != null && response.getCode() == 0 && response.getData() != null) {
                            showMsg("登录成功");
                            if (isAuto) {
                                mHandler.removeMessages(MESSAGE_ACTIVIT);
                                if (status != 0) {
                                    mHandler.sendEmptyMessageDelayed(MESSAGE_ACTIVIT, 1000);
                                }
                            }
                        } else if (response != null) {
                            // A non-zero code is passed to onError with that code, and a null
                            // response is reported as code 1007.
                            onError(new CSOkHttpError(response.getCode(), response.getMsg()));
                        } else {
                            onError(new CSOkHttpError(1007, "请求不知道啥错误"));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (t != null && t instanceof CSOkHttpError) {
                            // The loading message stays up, and MESSAGE_LOGIN calls reLogin again
                            // in 10 seconds. This repeats until a login succeeds or onDestroy
                            // removes the message.
                            showLoading("登录失败[" + ((CSOkHttpError) t).getType() + "]，等待10s后重新尝试登陆");
                        } else {

                            showLoading("登录失败，等待10s后重新尝试登陆");
                        }
                        mHandler.sendEmptyMessageDelayed(MESSAGE_LOGIN, 10 * 1000);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Plays the left_exit animation on the progress image; the null check covers the bound view
     * being absent.
     */
    public void startRotateAnimation() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.left_exit);
        if (mProgressbarIv != null) {
            mProgressbarIv.startAnimation(loadAnimation);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Only manual mode connects on a tap, and the size check ignores positions the cleared
        // list no longer has.
        if (scannedDevices.size() > position && !isAuto) {

            connectDevice(scannedDevices.get(position));
        }

    }

    @OnClick({R.id.tv_reset, R.id.tv_start_or_stop, R.id.tv_device_fail})
    void doClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_reset) {
            onBackOrCancelPressed();
        } else if (i == R.id.tv_start_or_stop) {
            // Start sets status 1 and posts MESSAGE_ACTIVIT after 500 ms, which leads to the
            // permission request and then startScan.
            if (status == 0) {
                status = 1;
                mHandler.removeMessages(MESSAGE_ACTIVIT);
                mHandler.sendEmptyMessageDelayed(MESSAGE_ACTIVIT, 500);
                if (isAuto) {
                    mStartOrStopTv.setText("停止激活");
                } else {
                    mStartOrStopTv.setText("停止扫描");
                }
                startRotateAnimation();
            } else {
                // Stop cancels the pending round and sets status 0; startScan and the auto-mode
                // rescheduling paths check that value and back off.
                mProgressbarIv.clearAnimation();

                mHandler.removeMessages(MESSAGE_ACTIVIT);
                connectHelper.startReceiving();
                if (isAuto) {
                    mStartOrStopTv.setText("开始激活");
                } else {
                    mStartOrStopTv.setText("开始扫描");
                }
                status = 0;

            }
        } else if (i == R.id.tv_device_fail) {
            showFailedDialog();
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Both messages are posted through the base class's mHandler: MESSAGE_LOGIN retries the
        // login, and MESSAGE_ACTIVIT begins a new round with the permission request.
        if (msg.what == MESSAGE_LOGIN) {
            reLogin();
        } else if (msg.what == MESSAGE_ACTIVIT) {
            requestPermission();
        }
    }

    static final int MESSAGE_LOGIN = 10000;
    static final int MESSAGE_ACTIVIT = 10001;

    /**
     * Turns on the EventBus registration that delivers onConnectEvent.
     */
    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        deviceSource = getIntent().getIntExtra("deviceSource", -1);
        isAuto = getIntent().getBooleanExtra("isAuto", true);
        // dataSource is still -1 here. Four deviceSource values map to 10000 and any other value
        // is used as is; for example 450 becomes 10000 and 300 stays 300.
        if (-1 == dataSource) {
            dataSource = deviceSource;
            if (deviceSource == 454
                    || deviceSource == 450
                    || deviceSource == 465
                    || deviceSource == 453) {
                dataSource = 10000;
            }
        }
        // The helper is chosen with connectType's initial value, before startScan recomputes it.
        connectHelper = DraraLorConnectFactory.getConnectHelper(connectType);
        connectHelper.startReceiving();
        connectHelper.setConnectListener(this);
        deviceHelper = DraraLorDeviceFactory.getDeviceHelper(dataSource);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Auto mode shows the progress area and hides the device list; manual mode does the
        // opposite.
        if (isAuto) {
            setTitle("自动激活");
            mStartOrStopTv.setText("开始激活");
            mProgressBarRl.setVisibility(View.VISIBLE);
            mProgressbarIv.clearAnimation();
            mRv.setVisibility(View.GONE);
        } else {
            setTitle("手动激活");
            mStartOrStopTv.setText("开始扫描");
            mProgressBarRl.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
        }
        deviceAdapter = new DeviceTextAdapter(this, scannedDevices);
        deviceAdapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(deviceAdapter);

        mNumTv.setText("激活成功数量：" + activeSuccessCount);
        mFailNumTv.setText("激活失败数量："+0);
        startTimeMillis=System.currentTimeMillis();
        mStartTimeTv.setText("开始时间：" + CSDateFormatUtil.format(startTimeMillis,"yyyy-MM-dd HH:mm:ss"));
        mResultTv.setText("未开始自动激活");
        // The header field falls back to "G28" when deviceSource has no default name header.
        String key = CSDeviceInfo.getDeviceNameHeaderByDataSource(deviceSource);
        if (TextUtils.isEmpty(key)) {
            mBluetoothHeaderEt.setText("G28");
        } else {
            mBluetoothHeaderEt.setText(key);
        }


    }

    @Override
    protected boolean onBackOrCancelPressed() {
        // Auto mode asks for confirmation before leaving, and manual mode finishes at once.
        // Returning true marks the back press as handled.
        if (isAuto) {
            AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(this,
                    new AlertUtils.AlertDialogConfigBuilder()
                            .setRightBtnStr(getString(R.string.common_dialog_right_out))
                            .setTitle(getString(R.string.str_hint))
                            .setContent("是否要退出，请慎重选择！")
                            .setRightClickDismiss(true)
                            .setRightListener(v -> {
                                finish();
                            }));
            alertDialog.show();
            AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
        } else {
            finish();
        }

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean bean) {
        // State 2 starts activation only from status 0 to 2. Moving to 3 first means a repeated
        // event cannot start a second activation.
        if (bean.getConnectState() == 2) {
            if (status <= 2) {
                showLoading("准备激活：" + bean.getDeviceId());
                mResultTv.setText("准备激活：" + bean.getDeviceId());

                status=3;
                startActivation();
            }


        } else if (bean.getConnectState() == 0) {
            runOnUiThread(() -> {
                hideLoading();
                mResultTv.setText("设备断开连接：" + bean.getDeviceId());

            });
            // For a dropped connection, the pending round is cancelled. A device with no active
            // record in the table is added to the failed list once, with the note "连接失败".
            mHandler.removeMessages(MESSAGE_ACTIVIT);
            List<ProductActiveLogTable> logTable = ProductActiveLogTable.findActiveByDevice(bean.getDeviceId().replaceAll(":", ""));
            if (logTable == null || logTable.size() == 0) {
                final ProductActiveLogTable log = new ProductActiveLogTable();
                log.setActiveAccount(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
                log.setDeviceId(bean.getDeviceId().replaceAll(":", ""));
                log.setLicense(DeviceSettingController.buildLicense(bean.getDeviceId()));
                log.setActiveStatus(0);
                log.setActiveTime(System.currentTimeMillis());
                if (!failedList.contains(log)) {
                    log.setNote("连接失败");
                    failedList.add(log);
                    runOnUiThread(() -> {
                        mFailNumTv.setText("激活失败数量：" + failedList.size());
                        if (!isAuto) {
                            mStartOrStopTv.setText("开始扫描");
                        }
                    });
                }
            }

            // Auto mode starts the next round after one second unless stopped; manual mode returns
            // to idle.
            if (isAuto) {
                if (status != 0) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_ACTIVIT, 1000);
                }
            } else {
                status = 0;
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both pending messages are cancelled and the login request is disposed, so no callback
        // reaches this destroyed screen.
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_LOGIN);
            mHandler.removeMessages(MESSAGE_ACTIVIT);

        }
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        if(connectHelper!=null){
            connectHelper.startReceiving();
        }
        if (connectHelper != null) {
            connectHelper.release();
        }
    }

    @Override
    public void onGranted(int arg0) {
        // A grant that arrives while the screen is closing does not start a scan.
        if (!isFinishing()) {
            startScan();
        }
    }

    /**
     * A denial starts nothing, so the activation loop stops until the user presses start again.
     */
    @Override
    public void onDenied(int arg0) {

    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // The layout is set here; the bound views are used only after this runs.
        setContentView(R.layout.activity_product_active);
    }

    @Override
    public void onEnableBluetooth(boolean isOpen) {

    }

    @Override
    public void onStopScan(int responeMessage) {
        // The views are checked for null before they are updated.
        if (mResultTv != null) {
            mResultTv.setText("停止扫描");
            if (isAuto) {
                mStartOrStopTv.setText("开始激活");
            } else {
                mStartOrStopTv.setText("开始扫描");
            }
        }
        // If no device is being connected (status 1), auto mode schedules another round after one
        // second, so scanning repeats. In manual mode the screen goes idle. At status 2 or 3 the
        // connection flow carries on.
        if (isAuto && status == 1) {
            mHandler.removeMessages(MESSAGE_ACTIVIT);
            mHandler.sendEmptyMessageDelayed(MESSAGE_ACTIVIT, 1000);
        } else if (!isAuto && status == 1) {
            status = 0;
        }
    }

    @Override
    public void onScanDevice(CSDeviceInfo device) {
        // Scan callbacks may come off the UI thread; the list is searched and changed on it alone.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> onScanDevice(device));
            return;
        }
        if (isFinishing()) {
            return;
        }
        // Devices with no name or no id are ignored.
        if (device == null || TextUtils.isEmpty(device.getDeviceName()) ||
                TextUtils.isEmpty(device.getDeviceId())) {
            return;
        }
        boolean isNew = true;
        // Ids are compared without regard to case, so a device is handled once per scan, because
        // the list is cleared at each scan start.
        for (CSDeviceInfo device1 : scannedDevices) {
            if (device1.getDeviceId().equalsIgnoreCase(device.getDeviceId())) {
                isNew = false;
            }
        }
        if (isNew) {
            runOnUiThread(() -> {
                scannedDevices.add(device);
                deviceAdapter.notifyDataSetChanged();

                // In auto mode, a device is connected only while no connection is in progress.
                if (isAuto && status <= 1) {
                    boolean enable = true;
                    // The first row returned for the colon-stripped id decides: a non-zero
                    // activeStatus means the device was already activated, so it is skipped.
                    List<ProductActiveLogTable> logTable = ProductActiveLogTable.findActiveByDevice(device.getDeviceId().replaceAll(":", ""));
                    if (logTable != null && logTable.size() > 0) {
                        if (logTable.size() > 0) {
                            if (logTable.get(0).getActiveStatus() != 0) {
                                enable = false;
                            }
                        }
                    }
                    if (enable) {
                        int count = 0;
                        // The skip count drops by one each round. Stored as 2 after a failure, it
                        // becomes 1 and then 0, and the device is connected in the third round.
                        if (retryCounts.get(device.getDeviceId()) != null) {
                            count = retryCounts.get(device.getDeviceId());
                        }
                        if (count <= 0) {
                            connectHelper.startReceiving();
                            connectDevice(device);
                        } else {
                            retryCounts.put(device.getDeviceId(), count - 1);
                        }

                    }

                }

            });

        }
    }

    /**
     * Left empty; activation is started by the state 2 connect event instead.
     */
    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {


    }

    @Override
    public void onDisconnected(final String deviceId, int reason, String errorStr) {
        CSLOG.d(TAG, "onDisconnected  deviceId=" + deviceId);
        // onDestroy's release() disconnects while this screen is still a connect listener.
        if (isFinishing()) {
            return;
        }
        // The UI update is posted to the UI thread because this callback may run on another
        // thread.
        runOnUiThread(() -> {
            hideLoading();
            mResultTv.setText("设备断开连接：" + deviceId);

        });
        // In auto mode, this does the same failure logging as onConnectEvent but with the note
        // "断开连接", and starts the next round after one second unless stopped.
        if (isAuto) {
            mHandler.removeMessages(MESSAGE_ACTIVIT);
            List<ProductActiveLogTable> logTable = ProductActiveLogTable.findActiveByDevice(deviceId.replaceAll(":", ""));
            if (logTable == null || logTable.size() == 0) {
                final ProductActiveLogTable log = new ProductActiveLogTable();
                log.setActiveAccount(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
                log.setDeviceId(deviceId.replaceAll(":", ""));
                log.setLicense(DeviceSettingController.buildLicense(deviceId));
                log.setActiveStatus(0);
                log.setActiveTime(System.currentTimeMillis());
                if (!failedList.contains(log)) {
                    failedList.add(log);
                    log.setNote("断开连接");
                    runOnUiThread(() -> {
                        mFailNumTv.setText("激活失败数量：" + failedList.size());
                    });
                }
            }

            if (status != 0) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_ACTIVIT, 1000);
            }
        } else {
            // Manual mode goes back to idle so a new tap or scan can connect.
            status = 0;
        }
    }

}
