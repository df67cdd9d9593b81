/*
 * Shows one device passed in as the serializable extra "deviceInfo": its connection state,
 * battery, today's steps, firmware version, SN or MAC, and a menu of entries shaped by the
 * device's data source. updateContentView resolves the per-source deviceHelper and measureHelper
 * and finishes on any gap. initView then draws the header, applies the connection state, loads
 * steps, shapes the menu and calls syncDeviceStatus, which chains battery, version, license and a
 * silent update check. Taps go through doClick, which blocks most entries for a disconnected
 * Bluetooth device. EventBus brings connection changes, step counts and tag-suffixed sync actions,
 * and the callbacks edit deviceInfo in place.
 */
package com.draralor.activity.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.dial.OnlineDialActivity;
import com.draralor.activity.measure.AllMeasureActivity;
import com.draralor.activity.measure.CalibrateTipActivity;
import com.draralor.activity.measure.EcgMeasureActivity;
import com.draralor.activity.measure.NibpMeasureActivity;
import com.draralor.activity.measure.NibpTestMeasureActivity;
import com.draralor.activity.measure.NoCalibrateMeasureActivity;
import com.draralor.activity.measure.ServerNibpCalibrateOrMeasureActivity;
import com.draralor.activity.measure.TemperatureCalibrateActivity;
import com.draralor.activity.measure.TemperatureMeasureActivity;
import com.draralor.activity.measure.cardiovascular.CardiovascularLocalListActivity;
import com.draralor.activity.measure.cardiovascular.CardiovascularReportActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.BatteryAndStepUploadTable;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.device.CSWifiDeviceInfoSyncDataConfig;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CardiovascularReportDataBean;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.dialog.BaseNoTitleDialog;
import com.draralor.device.DeviceBindManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.upload.DrinkReportCache;
import com.draralor.measure.DeviceOperator;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSWakeUpUtils;
import com.draralor.utils.ClickUtils;
import com.draralor.utils.StepArithmetic;

import app.util.NetworkUtils;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备信息页面
 */
public class DeviceInfoActivity extends BaseTitleActivity {
    /**
     * Appended to every sync-flow EventBus string this class posts or matches, e.g.
     * "EVENT_DEVICE_GET_SYNC_NUM" + TAG. onEvent strips the prefix-plus-TAG length to read a
     * payload, so changing the class name changes every such action string.
     */
    private static final String TAG = DeviceInfoActivity.class.getSimpleName();
    /**
     * Set once in updateContentView from the intent, then edited in place by the connection,
     * battery, version and license callbacks. Most methods dereference it without a null check and
     * rely on updateContentView having already finished the activity when the extra is missing.
     */
    CSDeviceInfo deviceInfo;
    /**
     * Chosen by data source through DraraLorDeviceFactory. It is created lazily by
     * updateContentView, startSyncMode and syncDeviceStatus when null, and rebuilt unconditionally
     * by the retry-connect tap. If the factory returns null, each of those paths shows a
     * data-exception error and finishes.
     */
    DeviceOperator deviceHelper;
    /**
     * Measure helper for the same data source, used by the calibration send and clear actions in
     * doClick through restartMeasure. updateContentView finishes the activity if none exists, so
     * doClick uses it without a check.
     */
    MeasureOperator measureHelper;
    boolean pending = false;
    @BindView(R.id.fragment_device_info_center)
    LinearLayout mDeviceInfoCenter;
    @BindView(R.id.fragment_device_info_battery_iv)
    ImageView mDeviceBatteryIv;
    @BindView(R.id.fragment_device_info_battery_tv)
    TextView mDeviceBatteryTv;
    @BindView(R.id.fragment_device_info_connect_state_iv)
    ImageView mDeviceConnectStateIv;
    @BindView(R.id.fragment_device_info_connect_tv)
    TextView mDeviceConnectStateTv;
    @BindView(R.id.fragment_device_info_retry_connect_tv)
    TextView mDeviceRetryConnectTv;
    @BindView(R.id.fragment_device_info_name_tv)
    TextView mDeviceName;
    @BindView(R.id.fragment_device_info_new_version_tv)
    TextView mDeviceNewVersionTv;
    /**
     * SN row, kept apart from the MAC/SN text. The iv_device_info case in doClick flips this row
     * and its divider mDeviceSnLineV together after a run of quick taps.
     */
    @BindView(R.id.fragment_device_info_sn_rl)
    RelativeLayout mDeviceSnRl;
    @BindView(R.id.fragment_device_info_sn_line_v)
    View mDeviceSnLineV;
    @BindView(R.id.fragment_device_info_sn_tv)
    TextView mDeviceSn;
    @BindView(R.id.dfragment_device_info_drink_rl)
    RelativeLayout mDeviceDrinkCalibrate;
    @BindView(R.id.view_device_drink_line_v)
    View mDeviceDrinkCalibrateLineView;
    /**
     * For Bluetooth devices this is the sync button; initView relabels it as unbind for WiFi
     * devices. For Bluetooth, updateConnectState dims and disables it in every state except 2.
     */
    @BindView(R.id.activity_battery_sync_or_free_btn)
    Button mSyncOrFreeBtn;
    @BindView(R.id.activity_device_info_deal_free_btn)
    Button mFreeBindDeviceBtn;
    /**
     * Starts find mode through startSyncMode. For Bluetooth devices, updateConnectState keeps it
     * dimmed and disabled in every state except 2.
     */
    @BindView(R.id.find_my_device_bt)
    Button mFindDeviceBt;
    @BindView(R.id.fragment_device_info_retmake_tv)
    TextView mDeviceTypeTv;
    @BindView(R.id.fragment_device_info_tv)
    ImageView mDeviceInfoIv;
    @BindView(R.id.fragment_device_info_version_tv)
    TextView mDeviceVersionTv;
    @BindView(R.id.layout_dashboard_sleep_step_tv)
    TextView mStepTv;
    @BindView(R.id.layout_dashboard_sleep_target_cal_tv)
    TextView mCaloriesTv;
    @BindView(R.id.layout_dashboard_sleep_target_dis_tv)
    TextView mDistanceTv;
    /**
     * Kept in a field so its own OK handler can cancel it and reset the reference to null. A
     * second call to showErrorDialog overwrites the reference to an earlier dialog.
     */
    AlertDialog errorDialog;
    /**
     * Holds only the find-mode dialog from showSyncModeDialog, whose click listener reaches it
     * through this field. showTipDialog, showUpgradeSuccessDialog and showSuccessDialog declare
     * locals of the same name that shadow it.
     */
    AlertDialog successDialog;
    /**
     * Single slot shared by the sync-flow dialogs in onEvent. Each handler dismisses the dialog
     * still showing before building the next, so only one sync dialog is tracked at a time.
     */
    AlertDialog syncDialog = null;
    /**
     * Upgrade prompt. showUpgradeDialog dismisses a showing one before creating its replacement,
     * so a repeated update check does not leave two prompts open.
     */
    private BaseNoTitleDialog noTitleDialog;
    /**
     * True from startUpgrade until its success or error callback. onConnectEvent reads it to keep
     * the loading overlay up when one of the three tag sources reports a disconnect mid-upgrade.
     */
    boolean upgrading = false;

    /**
     * Asks deviceHelper whether newer firmware exists for the device's data source, license and
     * version; UpdateConfigListener handles the result. requestNewVersion is true only for the
     * firmware-update tap: a missing network then shows net_error, and the listener shows errors
     * or the upgrade prompt. The background checks from syncDeviceStatus pass false, so they only
     * toggle the new-version marker and return silently when there is no network.
     */
    private void sendUpdateConfig(CSDeviceInfo deviceInfo, boolean requestNewVersion) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (requestNewVersion)
                showError(R.string.net_error);
            return;
        }
        // The license is written to preferences before the request, so the stored license matches
        // the device being checked even when the request later fails.
        CSPreferenceSettingUtils.putLicense(deviceInfo.getLicense());
        // The loading stays up until UpdateConfigListener hides it in either callback, including
        // for the silent background checks.
        showLoading(getString(R.string.public_wait));

        CSDeviceUpdateConfig updateConfig = new CSDeviceUpdateConfig.CSDeviceUpdateConfigBuilder()
                .setHandler(mHandler)
                .setDataSource(deviceInfo.getDataSource())
                .setLicense(deviceInfo.getLicense())
                .setVersion(deviceInfo.getVersion())
                .build();
        deviceHelper.startUpdate(updateConfig, new UpdateConfigListener(this, requestNewVersion));
    }

    /**
     * Puts the watch into find mode by sending the FOUND_WATCH setting with value 1. On success,
     * showSyncModeDialog shows the blocking dialog whose dismissal sends value 0, so the two sends
     * form a pair. On error no find-mode dialog opens; a request-fail dialog with the code is
     * shown instead.
     */
    private void startSyncMode() {
        // The helper may still be null if it was never resolved. A second null after the factory
        // call means this data source has no helper, and the activity closes.
        if (null == deviceHelper) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceInfo.getDataSource());
        }
        if (null == deviceHelper) {
            showError(R.string.public_data_exception);
            finish();
            return;
        }
        showLoading(getString(R.string.public_wait));
        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH, 1), new CSBaseListener() {
            @Override
            public void onSuccess(int action, Object obj) {
                hideLoading();
                showSyncModeDialog();
            }

            @Override
            public void onError(int action, int errorCode, String errorMsg) {
                hideLoading();
                showErrorDialog(errorCode, errorMsg);
            }
        });
    }

    /**
     * Shows today's step total from the local BatteryAndStepUploadTable for the logged-in user,
     * over the window from local midnight to the next midnight. Any exception, such as missing
     * user info, is swallowed and leaves the step views as they were.
     */
    private void loadTodaySteps() {
        try {
            // Example: at 14:30 on some day, the four set calls move the calendar to 00:00:00.000
            // of that day, which becomes beginTime. Adding one day then gives 00:00:00.000 of the
            // next day as endTime.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long beginTime = calendar.getTimeInMillis();

            // Calendar.add rolls the month and year over, so on the last day of December the end
            // bound is the first of January.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            long endTime = calendar.getTimeInMillis();

            BatteryAndStepUploadTable batteryAndStepUploadTable = BatteryAndStepUploadTable.getStepsByLoginNameAndTimeLastTime(VitaPhoneApplication.getInstance().getUserInfo().getLoginname(), beginTime, endTime);
            // No record for today is drawn as zero steps rather than leaving the previous text in
            // place.
            if (null == batteryAndStepUploadTable) {
                updateStepView(new ZFStepNumberBean(0));
            } else {
                updateStepView(new ZFStepNumberBean(batteryAndStepUploadTable.getSteps()));
            }
        } catch (Exception e) {

        }

    }

    /**
     * Acts only while deviceInfo reports a connection; otherwise the tap does nothing. After the
     * user confirms, the shared connection manager disconnects, the local state is set to
     * disconnected, the UI is redrawn with state 0, and a CSConnectEventBean with state 0 is
     * posted, which this activity's onConnectEvent also receives.
     */
    private void confirmDisconnect() {
        if (deviceInfo.isConnectState()) {
            AlertDialog updateDialog = AlertUtils.createChoiceDialogNoIcon(this,
                    new AlertUtils.AlertDialogConfigBuilder()
                            .setRightBtnStr(getString(R.string.device_disconnect))
                            .setTitle(getString(R.string.public_warm_suggest))
                            .setContent(getString(R.string.device_disconnect_tip))
                            .setRightClickDismiss(true)
                            .setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CSConnectDeviceManager.getInstance().disConnect();
                                    deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                                    updateConnectState(0);
                                    // Posted after the local update. onConnectEvent then runs
                                    // updateConnectState(0) again for the matching id, repeating
                                    // the same drawing.
                                    EventBus.getDefault().post(new CSConnectEventBean(deviceInfo.getDeviceId(), 0));
                                }
                            })
            );
            updateDialog.show();
            AlertUtils.updateDialogWidthHeight(updateDialog, 5, 9);
        }
    }

    /**
     * Single-button notice for the calibration results, with resId as its content. It ignores
     * outside taps, and OK only dismisses. Nothing is shown once the activity is finishing.
     */
    private void showTipDialog(int resId) {
        if (isFinishing()) {
            return;
        }
        AlertDialog successDialog = AlertUtils.createSingleChoiceDialog(this,
                new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.public_warm_suggest))
                        .setContent(getString(resId))
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setRightBtnStr(getString(R.string.public_ok))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
        );
        successDialog.show();
        AlertUtils.updateDialogWidthHeight(successDialog, 5, 9);
    }

    /**
     * Builds the find-mode dialog from an inflated layout; tapping the marked view cancels it.
     * setCancelable(false) blocks back-button dismissal, so that view is the user's way out. Every
     * dismissal sends FOUND_WATCH 0 through deviceHelper to leave find mode, and the result of
     * that send is ignored.
     */
    private void showSyncModeDialog() {
        if (isFinishing()) {
            return;
        }
        View layout = LayoutInflater.from(this).inflate(R.layout.device_info_activity, null);
        successDialog = new AlertDialog.Builder(this, R.style.device_info_activity_style).setView(layout).create();
        layout.findViewById(R.id.device_info_activity_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.cancel();
            }
        });
        successDialog.show();
        // Cancelable is switched off only after show(). The dismiss listener is attached on the
        // same UI pass, before any tap can cancel the dialog.
        successDialog.setCancelable(false);
        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //退出同步模式
                deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH, 0), new CSBaseListener() {
                    @Override
                    public void onSuccess(int action, Object obj) {
                    }

                    @Override
                    public void onError(int action, int errorCode, String errorMsg) {
                    }
                });
            }
        });

        AlertUtils.updateDialogWidthHeight(successDialog, 5, 9);
    }

    /**
     * 发送断连指令，延时2秒后断开连接
     */
    private void disconnectWithDelay() {
        // Requires a connected device and a confirmation. DEVICE_RESET is sent with value 1 and a
        // null listener, so its outcome is not observed. Two seconds later the link is dropped and
        // state 0 is drawn and posted, whether or not the reset reached the device.
        if (deviceInfo.isConnectState()) {
            AlertDialog updateDialog = AlertUtils.createChoiceDialogNoIcon(this,
                    new AlertUtils.AlertDialogConfigBuilder()
                            .setRightBtnStr(getString(R.string.device_info_rest_device))
                            .setTitle(getString(R.string.public_warm_suggest))
                            .setContent(getString(R.string.device_info_rest_device_tip))
                            .setRightClickDismiss(true)
                            .setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_RESET, 1), null);
                                    // delay runs on RxJava's computation scheduler and there is no
                                    // observeOn, so onComplete runs off the main thread.
                                    // updateConnectState posts its own work to the UI thread,
                                    // while the EventBus post comes from that background thread.
                                    // The Disposable is not kept, so nothing here cancels the
                                    // delayed disconnect when the screen closes.
                                    io.reactivex.Observable.just(1).delay(2L, TimeUnit.SECONDS).subscribe(new Observer<Integer>() {
                                        @Override
                                        public void onNext(Integer integer) {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }

                                        @Override
                                        public void onComplete() {
                                            CSConnectDeviceManager.getInstance().disConnect();
                                            deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                                            updateConnectState(0);
                                            EventBus.getDefault().post(new CSConnectEventBean(deviceInfo.getDeviceId(), 0));
                                        }

                                        @Override
                                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                        }
                                    });
                                }
                            })
            );
            updateDialog.show();
            AlertUtils.updateDialogWidthHeight(updateDialog, 5, 9);
        }
    }

    /**
     * Confirms a finished upgrade with a fixed message saying the device will restart on its own.
     * It is called from startUpgrade's success path.
     */
    private void showUpgradeSuccessDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog successDialog = AlertUtils.createSingleChoiceDialog(this,
                new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.public_warm_suggest))
                        .setContent("升级成功，稍后等待设备升级会自动重启")
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setRightBtnStr(getString(R.string.public_ok))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
        );
        successDialog.show();
        AlertUtils.updateDialogWidthHeight(successDialog, 5, 9);
    }

    /**
     * 提示是否升级
     */
    final void showUpgradeDialog(String version) {
        // Called from UpdateConfigListener with the formatted version string. A prompt that is
        // still showing is dismissed and dropped first, so a repeated check replaces it instead of
        // stacking a second one.
        if (null != noTitleDialog && noTitleDialog.isShowing()) {
            noTitleDialog.dismiss();
            noTitleDialog = null;
        }
        // The buttons are cross-wired by label: the positive button reads "update later" and only
        // cancels, while the negative button reads "update now" and starts the upgrade.
        noTitleDialog = new BaseNoTitleDialog(this);
        noTitleDialog.setContentView(R.layout.dialog_upgrade);
        noTitleDialog.setPositiveText(R.string.app_update_update_later);
        noTitleDialog.setNegativeText(R.string.app_update_update_now);
        noTitleDialog.setNegativeListener(new BaseNoTitleDialog.NegativeListener() {
            @Override
            public void onNegative() {
                // Keeps the screen on for the whole upgrade. Both startUpgrade callbacks clear
                // this flag and release the wake lock.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // This local shadows the deviceInfo field. It only carries the connected device's
                // license, taken from CSConnectDeviceManager, into preferences before the upgrade
                // starts.
                CSDeviceInfo deviceInfo = new CSDeviceInfo();
                deviceInfo.setLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
                CSPreferenceSettingUtils.putLicense(deviceInfo.getLicense());
                startUpgrade();
            }
        });

        // UTE watches get a generic "new version found" text. Other sources embed the version
        // string formatted by UpdateConfigListener, e.g. "1.2.52".
        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
            TextView tv = noTitleDialog.findViewById(R.id.tv);
            tv.setText(getString(R.string.app_update_find_new_version));
        } else {
            TextView tv = noTitleDialog.findViewById(R.id.tv);
            tv.setText(getString(R.string.apk_update_new_version_info, version));
        }
        noTitleDialog.setPositiveListener(new BaseNoTitleDialog.PositiveListener() {
            @Override
            public void onPositive() {
                noTitleDialog.cancel();
            }
        });
        // The second text line of the shared upgrade layout is hidden for device firmware prompts.
        TextView tv = noTitleDialog.findViewById(R.id.tv_2);
        tv.setVisibility(View.GONE);
        noTitleDialog.show();
    }

    /**
     * 重置设备并解绑
     */
    private void resetDeviceThenUnbind() {
        // Used for WiFi devices, which reach this method from btn_sync_or_free. The device is
        // first unbound through deviceHelper, and only a success continues to the server unbind in
        // unbindDevice. A failure shows the request-fail string with the code in brackets and
        // keeps the binding.
        showLoading(getString(R.string.public_wait));
        if (null == deviceHelper) {
            showError(R.string.public_data_exception);
            finish();
            return;
        }
        deviceHelper.unbindDevice(deviceInfo, new CSBaseListener() {
            @Override
            public void onSuccess(int action, Object obj) {
                hideLoading();
                unbindDevice();
            }

            @Override
            public void onError(int action, int errorCode, String errorMsg) {
                hideLoading();
                showError(getString(R.string.public_request_fail) + "[" + errorCode + "]");
            }
        });

    }

    /**
     * 解绑设备
     */
    private void unbindDevice() {
        // Server-side unbind for the current user's pid through DeviceBindManager.freeDevice. The
        // callback runs the same steps for either isSuccess value: it removes the matching entry
        // from the locally stored bind list, disconnects, saves the list, posts a
        // CSConnectEventBean with an empty id and state 5, and finishes. If no stored list exists,
        // it returns right after hiding the loading and the screen stays open.
        if (isFinishing()) {
            return;
        }
        DeviceBindManager deviceBindManager = new DeviceBindManager();
        showLoading(getString(R.string.public_wait), true);
        deviceBindManager.freeDevice(
                VitaPhoneApplication.getInstance().getUserInfo().getPid(),
                deviceInfo, new DeviceBindManager.FreeCallback() {
                    @Override
                    public void onResult(boolean isSuccess, CSDeviceInfo device, int errorCode) {
                        hideLoading();

                        ArrayList<CSDeviceInfo> deviceList = PreferenceStore.getLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                        if (deviceList == null) {
                            return;
                        }

                        // Only the first entry whose id matches case-insensitively is removed.
                        // Example: for list [A, B, C] with this device stored as "b", the index is
                        // 1 and the saved list is [A, C]. With no match the index stays -1 and the
                        // list is saved unchanged.
                        int weightDeviceIndex = -1;
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (deviceList.get(i).getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())) {
                                weightDeviceIndex = i;
                                break;
                            }
                        }
                        if (-1 != weightDeviceIndex) {
                            deviceList.remove(weightDeviceIndex);
                        }
                        if (deviceInfo.getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())) {
                            CSConnectDeviceManager.getInstance().disConnect();
                        }
                        PreferenceStore.setLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid(), deviceList);
                        // onConnectEvent in this class ignores state 5; the activity finishes on
                        // the next line.
                        EventBus.getDefault().post(new CSConnectEventBean("", 5));
                        finish();

                    }
                });
    }


    /**
     * 开始升级
     */
    private void startUpgrade() {
        // Runs the firmware upgrade after the prompt's "update now" button. upgrading is set
        // before the call and cleared in both callbacks, which also clear the keep-screen-on flag
        // and release the wake lock. Progress arrives through onUpdating and replaces the loading
        // text. On success the new-version marker is hidden and a success dialog appears.
        if (!NetworkUtils.isNetworkConnected()) {
            showError(R.string.public_network_disconnect_retry);
            return;
        }
        showLoading("检测升级中", false);
        upgrading = true;
        deviceHelper.updateDevice(new CSDeviceUpdateConfig.CSDeviceUpdateConfigBuilder().setHandler(mHandler).build(), new CSUpdateListener() {
            @Override
            public void onSuccess(int action, Object obj) {
                // Both result callbacks post their UI work through runOnUiThread, so they work
                // from whatever thread delivers them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        upgrading = false;
                        // This code already runs on the UI thread, so runOnUiThread runs the
                        // nested runnable at once. The success dialog therefore appears before the
                        // flags below are cleared.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpgradeSuccessDialog();
                                mDeviceNewVersionTv.setVisibility(View.INVISIBLE);
                            }
                        });

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        CSWakeUpUtils.getInstance().releaseWakeLock();
                    }
                });
            }

            @Override
            public void onError(int action, int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        upgrading = false;
                        // Error code 3131 is shown through showMsg; every other code shows
                        // errorMsg through showError. UpdateConfigListener treats the same code
                        // specially.
                        if (3131 == errorCode) {
                            showMsg(errorMsg);
                        } else {
                            showError(errorMsg);
                        }
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        CSWakeUpUtils.getInstance().releaseWakeLock();
                    }
                });
            }

            @Override
            public void onUpdating(int action, int state, Object obj) {
                // State 2 shows the file-sending text and state 1 the downloading text; other
                // states leave the current text. With a CSUpdateProcessMultiFileBean, the text
                // adds the file number, the needed count and the percent. For example, file 2 of 3
                // at 45 percent reads 升级中，发送文件2/3[45%].
                if (state == 2) {
                    if (obj instanceof CSUpdateProcessMultiFileBean) {
                        CSUpdateProcessMultiFileBean bean = (CSUpdateProcessMultiFileBean) obj;
                        showLoading("升级中，发送文件" + bean.getFileNum() + "/" + bean.getFileNeedNum() + "[" + bean.getFileSendProgress() + "%]", false);
                    } else {
                        showLoading("升级中，发送文件", false);
                    }
                } else if (state == 1) {
                    showLoading("正在下载升级文件中", false);
                }
            }
        });
    }

    /**
     * Calories and distance come from the same count as the step text: StepArithmetic turns the
     * count into the calorie and distance strings. Exceptions are swallowed, so a null bean or an
     * unbound view leaves the old text.
     */
    private void updateStepView(ZFStepNumberBean zfStepNumberBean) {
        try {
            mStepTv.setText(zfStepNumberBean.getCountStep() + "");
            mCaloriesTv.setText(new StepArithmetic().getCalorieString(zfStepNumberBean.getCountStep()));
            mDistanceTv.setText(new StepArithmetic().getDistanceString(zfStepNumberBean.getCountStep()));
        } catch (Exception e) {
        }
    }

    /**
     * Sets the name and SN lines, then shapes the menu in two families. Tag, ZhongZhi and ring
     * sources get a measurement-style menu: most watch settings hidden, the SN line replaced by
     * the MAC, and per-source overrides after. Every other source keeps the layout's visibility
     * but has the notification entries dimmed and disabled, with more dimming for four sources and
     * re-enabling for UTE watches and LIANDAI. Later blocks overwrite earlier ones, so the order
     * of the blocks is part of the result.
     */
    private void refreshDeviceInfoViews() {
        // The name and SN lines are written only when the value is present; an empty value leaves
        // the layout's default text.
        if (null != deviceInfo && !TextUtils.isEmpty(deviceInfo.getDeviceName())) {
            mDeviceName.setText("NAME:" + deviceInfo.getDeviceName());
        }
        if (null != deviceInfo && !TextUtils.isEmpty(deviceInfo.getLicense())) {
            mDeviceSn.setText("SN:" + deviceInfo.getLicense());
        }
        if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource())
                || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI
                || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
            // For these sources, the SN text set above is overwritten with "MAC:" plus the device
            // id.
            mDeviceSn.setText("MAC:" + deviceInfo.getDeviceId());
            // Fixed visibility list for this family. Drink measure, measure, sleep alarm, firmware
            // update, find and sync are shown. Watch settings, notification entries, calibration
            // rows and clear-calibration are hidden. The source checks below then adjust the list.
            findViewById(R.id.tv_drink_measure).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_3).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_measure).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_5).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_6).setVisibility(View.GONE);
            findViewById(R.id.tv_measure_alarm).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_8).setVisibility(View.GONE);
            findViewById(R.id.tv_weather_sync).setVisibility(View.GONE);
            findViewById(R.id.tv_ecg_measure).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_11).setVisibility(View.GONE);
            findViewById(R.id.tv_do_not_disturb).setVisibility(View.GONE);
            findViewById(R.id.tv_raise_wrist_bright).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_14).setVisibility(View.GONE);
            findViewById(R.id.tv_dynamic_spo2_setting).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_16).setVisibility(View.GONE);
            findViewById(R.id.tv_online_dial).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_18).setVisibility(View.GONE);
            findViewById(R.id.btn_find_device).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_sync_or_free).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_21).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_22).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_23).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_24).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_25).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_26).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_27).setVisibility(View.GONE);
            findViewById(R.id.tv_device_calories).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_29).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_30).setVisibility(View.GONE);
            findViewById(R.id.tv_device_distance).setVisibility(View.GONE);
            findViewById(R.id.tv_dynamic_heart_setting).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_33).setVisibility(View.GONE);
            findViewById(R.id.tv_medicine_alarm).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_35).setVisibility(View.GONE);
            findViewById(R.id.tv_sit_long_tips).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_37).setVisibility(View.GONE);
            findViewById(R.id.tv_step_target).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_39).setVisibility(View.GONE);
            findViewById(R.id.tv_call_notify).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_41).setVisibility(View.GONE);
            findViewById(R.id.tv_sms_notify).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_43).setVisibility(View.GONE);
            findViewById(R.id.tv_app_notify_setting).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_45).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_46).setVisibility(View.GONE);
            findViewById(R.id.tv_send_calibrate).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_48).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_49).setVisibility(View.GONE);
            findViewById(R.id.tv_sleep_alarm).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_51).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_firmware_update).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_53).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_54).setVisibility(View.GONE);
            findViewById(R.id.tv_clear_calibrate).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_56).setVisibility(View.GONE);

            // Phone stickers hide factory reset and stay without the calibration and NIBP test
            // rows. Every other source in this family, ZhongZhi included, gets send-calibrate,
            // NIBP test, sync and find turned back on here.
            if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                findViewById(R.id.tv_factory_reset).setVisibility(View.GONE);
            } else {
                findViewById(R.id.device_info_activity_view_46).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_send_calibrate).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_activity_view_58).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_nibp_test).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_sync_or_free).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_find_device).setVisibility(View.VISIBLE);
            }

            // ZhongZhi passes through the branch above first. This block then hides the sync,
            // find, NIBP test, sleep alarm and drink entries that branch showed, and shows the
            // temperature measure and calibrate rows instead. Send-calibrate and firmware update
            // stay visible.
            if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
                findViewById(R.id.tv_factory_reset).setVisibility(View.GONE);
                findViewById(R.id.btn_sync_or_free).setVisibility(View.GONE);
                findViewById(R.id.btn_find_device).setVisibility(View.GONE);
                findViewById(R.id.device_info_activity_view_58).setVisibility(View.GONE);
                findViewById(R.id.tv_nibp_test).setVisibility(View.GONE);
                findViewById(R.id.tv_sleep_alarm).setVisibility(View.GONE);
                findViewById(R.id.device_info_activity_view_51).setVisibility(View.GONE);
                findViewById(R.id.device_info_activity_view_53).setVisibility(View.GONE);
                findViewById(R.id.tv_drink_measure).setVisibility(View.GONE);
                findViewById(R.id.device_info_activity_view_3).setVisibility(View.GONE);
                findViewById(R.id.device_info_activity_view_60).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_temperature_measure).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_temperature_calibrate).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_activity_view_63).setVisibility(View.VISIBLE);
            }
        } else {
            // Alpha 0.4 marks the entry as off, and setEnabled(false) keeps its click from
            // reaching doClick. Both calls are needed for the entry to look off and act off.
            findViewById(R.id.tv_app_notify_setting).setAlpha(0.4f);
            findViewById(R.id.tv_app_notify_setting).setEnabled(false);
            findViewById(R.id.tv_sms_notify).setAlpha(0.4f);
            findViewById(R.id.tv_sms_notify).setEnabled(false);
            findViewById(R.id.tv_call_notify).setAlpha(0.4f);
            findViewById(R.id.tv_call_notify).setEnabled(false);
            // Sources 426, 668, 437 and 436 dim more entries. R.id.tv_factory_reset and R.id.device_info_activity_view_48 are only
            // dimmed here, not disabled.
            if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_TW1 || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_BLUEX
                    || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_HAIER1 || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_MANNIU1) {
                findViewById(R.id.tv_dynamic_heart_setting).setAlpha(0.4f);
                findViewById(R.id.tv_medicine_alarm).setAlpha(0.4f);
                findViewById(R.id.tv_weather_sync).setAlpha(0.4f);
                findViewById(R.id.tv_sit_long_tips).setAlpha(0.4f);
                findViewById(R.id.tv_measure_alarm).setAlpha(0.4f);
                findViewById(R.id.tv_step_target).setAlpha(0.4f);
                findViewById(R.id.tv_dynamic_heart_setting).setEnabled(false);
                findViewById(R.id.tv_medicine_alarm).setEnabled(false);
                findViewById(R.id.tv_weather_sync).setEnabled(false);
                findViewById(R.id.tv_sit_long_tips).setEnabled(false);
                findViewById(R.id.tv_measure_alarm).setEnabled(false);
                findViewById(R.id.tv_step_target).setEnabled(false);
                findViewById(R.id.tv_factory_reset).setAlpha(0.4f);
                findViewById(R.id.device_info_activity_view_48).setAlpha(0.4f);
                findViewById(R.id.tv_ecg_measure).setAlpha(0.4f);
                findViewById(R.id.tv_ecg_measure).setEnabled(false);
            }
            // Must follow the default dimming above. UTE watches and LIANDAI set the three
            // notification entries back to full alpha and enabled, and lose the measure-alarm row.
            if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())
                    || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                findViewById(R.id.tv_app_notify_setting).setAlpha(1.0f);
                findViewById(R.id.tv_app_notify_setting).setEnabled(true);
                findViewById(R.id.tv_sms_notify).setAlpha(1.0f);
                findViewById(R.id.tv_sms_notify).setEnabled(true);
                findViewById(R.id.tv_call_notify).setAlpha(1.0f);
                findViewById(R.id.tv_call_notify).setEnabled(true);
                findViewById(R.id.device_info_activity_view_6).setVisibility(View.GONE);
                findViewById(R.id.tv_measure_alarm).setVisibility(View.GONE);
                // UTE watches also show the do-not-disturb, raise-wrist, dynamic SpO2 and online
                // dial entries with their dividers, and hide weather sync and ECG.
                if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
                    findViewById(R.id.device_info_activity_view_45).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_8).setVisibility(View.GONE);
                    findViewById(R.id.tv_weather_sync).setVisibility(View.GONE);
                    findViewById(R.id.tv_ecg_measure).setVisibility(View.GONE);
                    findViewById(R.id.device_info_activity_view_11).setVisibility(View.GONE);
                    findViewById(R.id.tv_do_not_disturb).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_49).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_raise_wrist_bright).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_14).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_dynamic_spo2_setting).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_16).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_online_dial).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_18).setVisibility(View.VISIBLE);
                }
                // Only LIANDAI shows the drink calibration row and its divider; both are bound
                // fields rather than views looked up by id.
                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                    mDeviceDrinkCalibrate.setVisibility(View.VISIBLE);
                    mDeviceDrinkCalibrateLineView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * 同步设备
     */
    private void syncDeviceStatus() {
        // Refreshes battery, version and license from the device. A connected non-WiFi device gets
        // a chain: a battery query, then on success a version query, then a license query when
        // none is known, with a silent update check once a license exists. A WiFi device gets one
        // combined battery-and-online query. A disconnected Bluetooth device is left alone, with
        // no loading shown.
        if (null == deviceInfo) {
            return;
        }
        if (null == deviceHelper) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceInfo.getDataSource());
        }
        if (null == deviceHelper) {
            showError(R.string.public_data_exception);
            finish();
            return;
        }
        // Errors anywhere in the Bluetooth chain only hide the loading or do nothing, so the views
        // keep their earlier values.
        if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI != deviceInfo.getDeviceConnectType() && deviceInfo.isConnectState()) {
            showLoading(getString(R.string.public_wait));
            deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO, deviceInfo), new CSBaseListener() {
                @Override
                public void onSuccess(int action, Object object) {
                    hideLoading();
                    if (isFinishing()) {
                        return;
                    }
                    ZFWorkStateResponse zfWorkStateResponse = (ZFWorkStateResponse) object;
                    // The power value is copied to the connection manager's shared device info as
                    // well as to the local deviceInfo, so both copies hold the same level.
                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setBattery((zfWorkStateResponse.getPowerValue()));
                    deviceInfo.setBattery(zfWorkStateResponse.getPowerValue());
                    if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource())
                            || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                        try {
                            // Tag and ring sources show a level icon from getBatteryIcon with no
                            // text. Other sources show a generic icon with the number, e.g. 57%.
                            mDeviceBatteryIv.setImageResource(getBatteryIcon(deviceInfo.getBattery()));
                            mDeviceBatteryTv.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mDeviceBatteryIv.setImageResource(R.drawable.ic_device_battery);
                        mDeviceBatteryTv.setText(deviceInfo.getBattery() + "%");
                    }

                    // The plain string "DeviceUpdateBattery" is posted after the views change, for
                    // any EventBus subscriber matching that action.
                    EventBus.getDefault().post("DeviceUpdateBattery");

                    // The version is queried only after a successful battery read; a battery error
                    // ends the chain and nothing else is fetched.
                    deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO, null), new CSBaseListener() {
                        @Override
                        public void onSuccess(int action, Object o) {
                            // A null or empty version ends the chain here, so neither the update
                            // check nor the license query runs.
                            if (o == null || TextUtils.isEmpty(o.toString())) {
                                return;
                            }

                            // Parse failures, such as fewer than three dot parts or a non-numeric
                            // part, jump to the empty catch below. They silently skip storing the
                            // version and everything after it, including the license query.
                            try {
                                // 版本号以@分隔，第四段存在时合并到第三段显示
                                if (o.toString().contains("@")) {
                                    String[] versionTemp = o.toString().split("@");
                                    String[] version = versionTemp[0].split("\\.");
                                    int b = Integer.parseInt(version[2]);
                                    if (version.length > 3) {
                                        b = Integer.parseInt(version[2]) * 16 + Integer.parseInt(version[3]);
                                    }
                                    String hardVersionUi = version[0] + "." + version[1] + "." + b;
                                    if (versionTemp.length > 10) {
                                        mDeviceVersionTv.setText(hardVersionUi + "@" + versionTemp[2] + "@" + versionTemp[10]);

                                        if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL
                                                || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG
                                                || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG) {
                                            String newVersion = versionTemp[10];
                                            if (TextUtils.isEmpty(newVersion)) {
                                                newVersion = versionTemp[1];
                                            }
                                            String[] newVersionArray = newVersion.split("\\.");
                                            int newB = Integer.parseInt(newVersionArray[2]);
                                            if (version.length > 3) {
                                                newB = Integer.parseInt(newVersionArray[2]) * 16 + Integer.parseInt(newVersionArray[3]);
                                            }
                                            String newHardVersionUi = newVersionArray[0] + "." + newVersionArray[1] + "." + newB;
                                            mDeviceVersionTv.setText(newHardVersionUi + "@" + hardVersionUi);
                                        }
                                    } else {
                                        mDeviceVersionTv.setText(hardVersionUi + "@" + versionTemp[2]);
                                    }
                                } else {
                                    // Without "@" the string is shown exactly as received.
                                    mDeviceVersionTv.setText(o.toString());
                                }

                                // The raw string, not the formatted one, is stored on the shared
                                // connected-device info, the local deviceInfo and preferences. The
                                // fresh CSDeviceInfo carries only the version and license into the
                                // silent update check.
                                CSDeviceInfo currentVersionDeviceInfo = new CSDeviceInfo();
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(o.toString());
                                deviceInfo.setVersion(o.toString());
                                currentVersionDeviceInfo.setVersion(o.toString());
                                currentVersionDeviceInfo.setVersion(o.toString());
                                CSPreferenceSettingUtils.putHardwareSoftVersion(o.toString());
                                currentVersionDeviceInfo.setLicense(deviceInfo.getLicense());
                                // The silent check (requestNewVersion false) runs now when a
                                // license is already known. Otherwise the license query below runs
                                // it once a license arrives.
                                if (!TextUtils.isEmpty(currentVersionDeviceInfo.getLicense())) {
                                    sendUpdateConfig(currentVersionDeviceInfo, false);
                                }

                                // 获取license
                                if (null != deviceInfo && TextUtils.isEmpty(deviceInfo.getLicense())) {
                                    // Queries the license with sync type 12901. State 1 in the
                                    // response shows the invalid-SN text and stops. Otherwise the
                                    // license is stored, the SN line shows the MAC for tag and
                                    // ring sources or the SN for the rest, and the silent update
                                    // check runs. Cast and other exceptions are swallowed, and
                                    // query errors are ignored.
                                    deviceHelper.syncData(new CSDeviceSyncDataConfig(12901, null), new CSBaseListener() {

                                        @Override
                                        public void onSuccess(int action, Object object) {
                                            if (null != object) {
                                                try {
                                                    ZFLicenseResponse zfLicenseResponse = (ZFLicenseResponse) object;
                                                    if (zfLicenseResponse.getState() == 1) {
                                                        mDeviceSn.setText(R.string.device_info_problem_sn_invalid);
                                                    } else {
                                                        deviceInfo.setLicense(zfLicenseResponse.getLicense());
                                                        if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource())
                                                                || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                                                            mDeviceSn.setText("MAC:" + deviceInfo.getDeviceId());
                                                        } else {
                                                            mDeviceSn.setText("SN:" + zfLicenseResponse.getLicense());
                                                        }
                                                        currentVersionDeviceInfo.setLicense(deviceInfo.getLicense());
                                                        sendUpdateConfig(currentVersionDeviceInfo, false);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int i, int i1, String s) {

                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(int i, int i1, String s) {

                        }
                    });
                }

                @Override
                public void onError(int action, int errorCode, String errorMsg) {
                    hideLoading();
                }
            });
        } else if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
            // WiFi devices are queried whether or not they are connected. The config carries the
            // multi app key, did, IMEI, the license as SN, the user's login name and pid, ext
            // "battery", level 1 and type 101.
            showLoading(getString(R.string.public_wait));
            CSWifiDeviceInfoSyncDataConfig csWifiDeviceInfoSyncDataConfig = new CSWifiDeviceInfoSyncDataConfig();
            csWifiDeviceInfoSyncDataConfig.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
            csWifiDeviceInfoSyncDataConfig.setDid(deviceInfo.getDid());
            csWifiDeviceInfoSyncDataConfig.setExt("battery");
            csWifiDeviceInfoSyncDataConfig.setImei(deviceInfo.getImei());
            csWifiDeviceInfoSyncDataConfig.setSn(deviceInfo.getLicense());
            csWifiDeviceInfoSyncDataConfig.setLevel(1);
            csWifiDeviceInfoSyncDataConfig.setType(101);
            csWifiDeviceInfoSyncDataConfig.setThridloginname(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
            csWifiDeviceInfoSyncDataConfig.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
            deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WIFI_BATTERY_AND_ONLINE, csWifiDeviceInfoSyncDataConfig), new CSBaseListener() {
                @Override
                public void onError(int i, int i1, String s) {
                    hideLoading();
                }

                @Override
                public void onSuccess(int type, Object object) {
                    hideLoading();
                    if (isFinishing()) {
                        return;
                    }
                    // A null result still refreshes the battery text, showing the previous level.
                    // A non-null result copies battery and connection state and redraws the
                    // connection UI.
                    CSDeviceInfo csDeviceInfo = (CSDeviceInfo) object;
                    if (null != csDeviceInfo) {
                        deviceInfo.setBattery(csDeviceInfo.getBattery());
                        deviceInfo.setDeviceConnectState(csDeviceInfo.getDeviceConnectState());
                        updateConnectState(deviceInfo.getDeviceConnectState());
                    }
                    // This line shows the number with a percent sign, whatever the source.
                    mDeviceBatteryTv.setText(deviceInfo.getBattery() + "%");
                    EventBus.getDefault().post("DeviceUpdateBattery");
                }
            });
        }


    }

    /**
     * Maps a percentage to one of five icons using bands that exclude their lower bound. Above 80
     * gives the full icon; 61-80, 41-60 and 21-40 get the next three icons; 20 or less, including
     * 0 and negative values, gets the lowest. Example: 65 falls in 61-80 and returns
     * ic_device_battery_80, and exactly 80 also returns the 80 icon.
     */
    private int getBatteryIcon(int battery) {
        int img = R.drawable.ic_device_battery_100;
        if (battery > 80) {
            img = R.drawable.ic_device_battery_100;
        } else if (battery > 60) {
            img = R.drawable.ic_device_battery_80;
        } else if (battery > 40) {
            img = R.drawable.ic_device_battery_60;
        } else if (battery > 20) {
            img = R.drawable.ic_device_battery_40;
        } else {
            img = R.drawable.ic_device_battery_20;
        }
        return img;
    }


    /**
     * Request-fail dialog whose text is the public_request_fail string followed by the code in
     * brackets; for example, code 17 ends in "[17]". Outside taps are ignored, and nothing is
     * shown once the activity is finishing.
     */
    private void showErrorDialog(int errorCode, String errorMsg) {
        if (isFinishing()) {
            return;
        }
        errorDialog = AlertUtils.createSingleChoiceDialog(this,
                new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.public_warm_suggest))
                        .setContent(getString(R.string.public_request_fail) + "[" + errorCode + "]")
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setRightBtnStr(getString(R.string.public_ok))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing the field means the next call to showErrorDialog starts
                                // from a null reference.
                                errorDialog.cancel();
                                errorDialog = null;
                            }
                        })
        );
        errorDialog.show();
        AlertUtils.updateDialogWidthHeight(errorDialog, 5, 9);
    }

    /**
     * Success notice with caller-supplied text, used by the calibration actions in doClick. OK
     * only dismisses it.
     */
    private void showSuccessDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        AlertDialog successDialog = AlertUtils.createSingleChoiceDialog(this,
                new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.public_warm_suggest))
                        .setContent(msg)
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setRightBtnStr(getString(R.string.public_ok))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
        );
        successDialog.show();
        AlertUtils.updateDialogWidthHeight(successDialog, 5, 9);
    }


    /**
     * Reads the device before the layout is set: first the extra, then the device helper and the
     * measure helper for its data source. Each missing piece shows a data-exception error and
     * finishes without calling setContentView, so only a fully resolved device gets the layout.
     */
    @Override
    protected void updateContentView() {
        super.updateContentView();
        // Casts the Serializable extra. A missing extra yields null and takes the finish path
        // below.
        Object object = getIntent().getSerializableExtra("deviceInfo");
        deviceInfo = (CSDeviceInfo) object;
        if (null == deviceInfo) {
            showError(getString(R.string.public_data_exception));
            finish();
            return;
        }
        if (null == deviceHelper) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceInfo.getDataSource());
        }
        if (null == deviceHelper) {
            showError(R.string.public_data_exception);
            finish();
            return;
        }
        if (null == measureHelper) {
            measureHelper = DraraLorMeasureManager.getMeasureHelper(deviceInfo.getDataSource());
        }
        if (null == measureHelper) {
            showError(R.string.public_data_exception);
            finish();
            return;
        }
        setContentView(R.layout.activity_device_info);
    }

    /**
     * Single click entry for the bound views. Taps flagged by ButtonUtils.isFastDoubleClick are
     * dropped, except on iv_device_info, whose rapid taps feed the hidden SN toggle. The
     * connection gate comes next; each id then opens a screen, runs a device or calibration
     * action, or starts the sync flow.
     */
    @OnClick
    public void doClick(View view) {
        if (ButtonUtils.isFastDoubleClick(view.getId()) && view.getId() != R.id.iv_device_info) {
            return;
        }
        // 未连接的蓝牙设备只响应部分按钮
        if (deviceInfo.getDeviceConnectType() != DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI
                && !deviceInfo.isConnectState()
                && view.getId() != R.id.tv_device_connect_state && view.getId() != R.id.tv_device_retry_connect &&
                view.getId() != R.id.btn_unbind_device) {
            // For a disconnected device of any type but 11005, only the unbind button, R.id.tv_device_retry_connect
            // and R.id.tv_device_connect_state get past this check.
            return;
        }
        switch (view.getId()) {

            // Find mode: startSyncMode repeats the helper lookup and sends the setting.
            case R.id.btn_find_device:
                startSyncMode();
                break;
            // Reachable even while disconnected, so the server unbind does not need a live link.
            case R.id.btn_unbind_device: // 解绑
                unbindDevice();
                break;
            case R.id.btn_sync_or_free:
                // For WiFi devices this button is labelled unbind and runs the helper unbind
                // followed by the server unbind. Bluetooth devices start the sync flow instead:
                // loading is shown and the tag-suffixed GET_SYNC_NUM action is posted, and onEvent
                // handles the replies.
                if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
                    resetDeviceThenUnbind();
                    return;
                }
                showLoading(getString(R.string.public_wait), true);
                EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM" + TAG);
                break;
            case R.id.iv_device_info: // 连续点击切换SN显示
                // The message is chosen from the row's visibility before the toggle; the row and
                // its divider then flip together.
                if (1 == ClickUtils.continuousClick(8, 3000L)) {
                    showMsg(View.GONE == mDeviceSnRl.getVisibility() ? "已经开启了SN" : "已经关闭了SN");
                    mDeviceSnRl.setVisibility(View.GONE == mDeviceSnRl.getVisibility() ? View.VISIBLE : View.GONE);
                    int visibility = View.GONE;
                    if (View.GONE == mDeviceSnLineV.getVisibility()) {
                        visibility = View.VISIBLE;
                    }
                    mDeviceSnLineV.setVisibility(visibility);
                }
                break;
            // AlarmListActivity serves three entries, told apart by the alarmType extra: 1 here, 2
            // for measure alarms and 3 for sleep alarms.
            case R.id.tv_medicine_alarm: {
                Intent intent = new Intent(this, AlarmListActivity.class);
                intent.putExtra("alarmType", 1);
                startActivity(intent);
                break;
            }
            case R.id.tv_app_notify_setting:
                startActivity(new Intent(this, AppMsgNotifySettingActivity.class));
                break;
            // Phone stickers calibrate through the server activity with the calibrate measure
            // type. All other sources open CalibrateTipActivity without extras.
            case R.id.tv_start_calibrate:
                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                    Intent intent = new Intent(this, ServerNibpCalibrateOrMeasureActivity.class);
                    intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE);
                    startActivity(intent);
                    break;
                }
                startActivity(new Intent(this, CalibrateTipActivity.class));
                break;
            // Opens the same tip screen as calibration, with drinkFlag 1 in the intent.
            case R.id.rl_device_drink_calibrate: {
                Intent intent = new Intent(this, CalibrateTipActivity.class);
                intent.putExtra("drinkFlag", 1);
                startActivity(intent);
                break;
            }
            // SMSCallPhoneNotifySettingActivity serves call notifications with type 0 and SMS
            // notifications with type 1.
            case R.id.tv_call_notify: {
                Intent intent = new Intent(this, SMSCallPhoneNotifySettingActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            }
            // Clears calibration on the device. The success message comes from onMeasuringValue,
            // not onSuccess. Both outcomes use the _new strings when the connected device, read
            // from CSConnectDeviceManager rather than deviceInfo, is a JIAHE_WATCH.
            case R.id.tv_clear_calibrate:
                showLoading(getString(R.string.public_wait));
                measureHelper.restartMeasure(
                        new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CLEAR_DEVICE_PCO, 1), new CSMeasureListener() {
                            @Override
                            public void onSuccess(int action, Object obj) {
                            }

                            @Override
                            public void onError(int action, int errorCode, String errorMsg) {
                                hideLoading();
                                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                                    showErrorDialog(errorCode, getString(R.string.measure_nibp_clear_calibrate_fail) + "[" + errorCode + "]");
                                } else {
                                    showErrorDialog(errorCode, getString(R.string.measure_nibp_clear_calibrate_fail_new) + "[" + errorCode + "]");
                                }
                            }

                            @Override
                            public void onMeasuringValue(int action, Object obj) {
                                hideLoading();
                                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                                    showSuccessDialog(getString(R.string.measure_nibp_clear_calibrate_success));
                                } else {
                                    showSuccessDialog(getString(R.string.measure_nibp_clear_calibrate_success_new));
                                }
                            }

                            @Override
                            public void onMeasuringWave(int action, int state, Object obj) {

                            }
                        });
                break;
            case R.id.tv_clear_server_calibrate: {
                // Source and SN are captured at tap time from the connected device rather than
                // deviceInfo, so the request later uses those values even if the connection
                // changes while the dialog is open.
                final int dataSource = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource();
                final String sn = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense();
                String tips = getString(R.string.measure_nibp_clear_server_info_tip_new);
                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                    tips = getString(R.string.measure_nibp_clear_server_info_tip);
                }
                // Nothing is sent until the user confirms. The request then carries pid, SN and
                // data source with the clear-server type, and reports through onSuccess and
                // onError.
                AlertDialog updateDialog = AlertUtils.createChoiceDialogNoIcon(this,
                        new AlertUtils.AlertDialogConfigBuilder()
                                .setRightBtnStr(getString(R.string.public_ok))
                                .setTitle(getString(R.string.public_warm_suggest))
                                .setContent(tips)
                                .setRightClickDismiss(true)
                                .setRightListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showLoading(getString(R.string.public_wait));
                                        CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
                                        calibrateInfo.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                                        calibrateInfo.setSn(sn);
                                        calibrateInfo.setData_source(dataSource);
                                        measureHelper.restartMeasure(
                                                new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CLEAR_SERVER_PCO, calibrateInfo),
                                                new CSMeasureListener() {
                                                    @Override
                                                    public void onSuccess(int action, Object obj) {
                                                        hideLoading();
                                                        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                                                            showSuccessDialog(getString(R.string.measure_nibp_clear_calibrate_success));
                                                        } else {
                                                            showSuccessDialog(getString(R.string.measure_nibp_clear_calibrate_success_new));
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int action, int errorCode, String errorMsg) {
                                                        hideLoading();
                                                        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                                                            showErrorDialog(errorCode, getString(R.string.measure_nibp_clear_calibrate_fail) + "[" + errorCode + "]");
                                                        } else {
                                                            showErrorDialog(errorCode, getString(R.string.measure_nibp_clear_calibrate_fail_new) + "[" + errorCode + "]");
                                                        }
                                                    }

                                                    @Override
                                                    public void onMeasuringValue(int action, Object obj) {
                                                    }

                                                    @Override
                                                    public void onMeasuringWave(int action, int state, Object obj) {

                                                    }
                                                });
                                    }
                                })
                );
                updateDialog.show();
                AlertUtils.updateDialogWidthHeight(updateDialog, 5, 9);
                break;
            }
            case R.id.tv_online_dial:
                startActivity(new Intent(this, OnlineDialActivity.class));
                break;
            case R.id.tv_do_not_disturb:
                startActivity(new Intent(this, DontDisturbModeActivity.class));
                break;
            case R.id.tv_measure_alarm: {
                Intent intent = new Intent(this, AlarmListActivity.class);
                intent.putExtra("alarmType", 2);
                startActivity(intent);
                break;
            }
            case R.id.tv_dynamic_heart_setting:
                startActivity(new Intent(this, DynamicHeartDeviceSettingActivity.class));
                break;
            case R.id.tv_dynamic_spo2_setting:
                startActivity(new Intent(this, DynamicSpo2DeviceSettingActivity.class));
                break;
            case R.id.tv_ecg_measure:
                startActivity(new Intent(this, EcgMeasureActivity.class));
                break;
            // Passes requestNewVersion true, so the user sees a network error, the failure text or
            // the upgrade prompt.
            case R.id.tv_firmware_update: // 检测升级
                sendUpdateConfig(deviceInfo, true);
                break;
            case R.id.tv_sleep_alarm: {
                Intent intent = new Intent(this, AlarmListActivity.class);
                intent.putExtra("alarmType", 3);
                startActivity(intent);
                break;
            }
            // Measure routing: phone stickers use the server measure type, ZhongZhi opens
            // AllMeasureActivity, and every other source opens NibpMeasureActivity.
            case R.id.tv_measure:
                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                    Intent intent = new Intent(this, ServerNibpCalibrateOrMeasureActivity.class);
                    intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE);
                    startActivity(intent);
                    break;
                }
                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
                    startActivity(new Intent(this, AllMeasureActivity.class));
                    break;
                }
                startActivity(new Intent(this, NibpMeasureActivity.class));
                break;
            case R.id.tv_drink_measure:
                showMsg(R.string.funtion_no_support);
                break;
            case R.id.tv_nibp_test:
                startActivity(new Intent(this, NibpTestMeasureActivity.class));
                break;
            case R.id.tv_raise_wrist_bright:
                startActivity(new Intent(this, RaiseWristBrightenScreenDeviceSettingActivity.class));
                break;
            // Only UTE watches can be reset, through the confirm, reset and delayed-disconnect
            // path; other sources get a not-supported message.
            case R.id.tv_factory_reset:
                if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
                    disconnectWithDelay();
                    break;
                }
                showMsg(R.string.start_measure_no_support_by_watch);
                break;
            // Sends server calibration to the device with calibrate type 2 and encrypt type 2 for
            // R1MC, R1MC_ECG and LIANDAI, or 1 otherwise. The data source, the license as SN, the
            // pid and the multi app key go with it.
            case R.id.tv_send_calibrate:
                CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
                calibrateInfo.setSendDevice(true);
                CSUserInfo csUserInfo = VitaPhoneApplication.getInstance().getUserInfo();
                calibrateInfo.setCalibrateType(2);
                {
                    if (CSDeviceInfo.DEVICE_SOURCE_R1MC == deviceInfo.getDataSource()
                            || CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG == deviceInfo.getDataSource()
                            || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                        calibrateInfo.setEncryptType(2);
                    } else {
                        calibrateInfo.setEncryptType(1);
                    }
                }
                calibrateInfo.setData_source(deviceInfo.getDataSource());
                calibrateInfo.setSn(deviceInfo.getLicense());
                calibrateInfo.setPid(csUserInfo.getPid());
                calibrateInfo.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
                showLoading(getString(R.string.public_wait));
                measureHelper.restartMeasure(
                        new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_SERVER_PCO, calibrateInfo), new CSMeasureListener() {
                            @Override
                            public void onSuccess(int action, Object obj) {
                                hideLoading();
                                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                                    showSuccessDialog(getString(R.string.measure_nibp_compute_calibrate_success));
                                } else {
                                    showSuccessDialog(getString(R.string.measure_nibp_compute_calibrate_success_new));
                                }
                            }

                            @Override
                            public void onError(int action, int errorCode, String errorMsg) {
                                hideLoading();
                                // Error 3410 shows the no-calibration-info tip, and any other code
                                // shows the compute-failed tip. Each uses the _new wording when
                                // the connected device is a JIAHE_WATCH.
                                if (3410 == errorCode) {
                                    if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                                        showTipDialog(R.string.measure_nibp_no_calibrate_info);
                                    } else {
                                        showTipDialog(R.string.measure_nibp_no_calibrate_info_new);
                                    }
                                } else {
                                    if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                                        showTipDialog(R.string.measure_nibp_compute_calibrate_fail);
                                    } else {
                                        showTipDialog(R.string.measure_nibp_compute_calibrate_fail_new);
                                    }
                                }
                            }

                            @Override
                            public void onMeasuringValue(int action, Object obj) {
                            }

                            @Override
                            public void onMeasuringWave(int action, int state, Object obj) {

                            }
                        });
                break;
            case R.id.tv_sit_long_tips:
                startActivity(new Intent(this, SitLongTipsActivity.class));
                break;
            case R.id.tv_sms_notify: {
                Intent emailIntent = new Intent(this, SMSCallPhoneNotifySettingActivity.class);
                emailIntent.putExtra("type", 1);
                startActivity(emailIntent);
                break;
            }
            case R.id.rl_device_sn:
                startActivity(new Intent(this, WriteSnActivity.class));
                break;
            case R.id.tv_step_target:
                startActivity(new Intent(this, StepTargetSettingActivity.class));
                break;
            case R.id.tv_temperature_calibrate:
                startActivity(new Intent(this, TemperatureCalibrateActivity.class));
                break;
            case R.id.tv_temperature_measure:
                startActivity(new Intent(this, TemperatureMeasureActivity.class));
                break;
            case R.id.tv_weather_sync:
                startActivity(new Intent(this, WeatherSyncDeviceSettingActivity.class));
                break;
            case R.id.tv_no_calibrate_measure:
                startActivity(new Intent(this, NoCalibrateMeasureActivity.class));
                break;
            // Passes the disconnected gate. The helper is rebuilt from the factory on each tap. A
            // connected device goes to the disconnect confirmation. A disconnected one is drawn as
            // connecting and posts "DeviceRetryConnect", which onEvent here also receives and
            // draws as connecting again.
            case R.id.tv_device_retry_connect:
                deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceInfo.getDataSource());
                if (null == deviceHelper) {
                    showError(R.string.public_data_exception);
                    finish();
                    return;
                }
                if (deviceInfo.isConnectState()) {
                    confirmDisconnect();
                } else {
                    updateConnectState(1);
                    EventBus.getDefault().post("DeviceRetryConnect");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the state into deviceInfo and redraws the header on the UI thread, so it can be
     * called from any thread. The states handled are 2 for connected, 1 for connecting, and any
     * other value for disconnected. Nothing happens once the activity is finishing.
     */
    public void updateConnectState(final int connect_state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                deviceInfo.setDeviceConnectState(connect_state);
                // Same battery rendering as the battery query: a level icon for tag and ring
                // sources, the number with a percent sign otherwise.
                if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource())
                        || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                    try {
                        mDeviceBatteryIv.setImageResource(getBatteryIcon(deviceInfo.getBattery()));
                        mDeviceBatteryTv.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mDeviceBatteryIv.setImageResource(R.drawable.ic_device_battery);
                    mDeviceBatteryTv.setText(deviceInfo.getBattery() + "%");
                }
                // For Bluetooth devices the sync and find buttons start dimmed and disabled, and
                // only state 2 restores them. Buttons of WiFi devices are left as they are.
                if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI != deviceInfo.getDeviceConnectType()) {
                    mSyncOrFreeBtn.setAlpha(0.4f);
                    mSyncOrFreeBtn.setEnabled(false);
                    mFindDeviceBt.setAlpha(0.4f);
                    mFindDeviceBt.setEnabled(false);
                }
                // Connected: the retry link becomes a disconnect action, which the retry case in
                // doClick routes to confirmDisconnect. The header parts dimmed by the disconnected
                // branch return to full alpha.
                if (connect_state == 2) {
                    mDeviceConnectStateTv.setText(R.string.device_connect_state_connected);
                    mDeviceRetryConnectTv.setVisibility(View.VISIBLE);
                    mDeviceRetryConnectTv.setText(R.string.device_disconnect);
                    mDeviceRetryConnectTv.setTextColor(androidx.core.content.ContextCompat.getColor(DeviceInfoActivity.this, R.color.color_disconnect_text));

                    mSyncOrFreeBtn.setAlpha(1.0f);

                    mFindDeviceBt.setAlpha(1.0f);
                    mDeviceInfoCenter.setAlpha(1.0f);
                    mDeviceBatteryTv.setAlpha(1.0f);
                    mDeviceBatteryIv.setAlpha(1.0f);
                    mSyncOrFreeBtn.setEnabled(true);
                    mFindDeviceBt.setEnabled(true);
                    mStepTv.setAlpha(1.0f);
                    mCaloriesTv.setAlpha(1.0f);
                    mDistanceTv.setAlpha(1.0f);
                } else {
                    // Connecting hides the retry link without changing alpha. Any other value dims
                    // battery, steps and the center block and offers a retry.
                    if (connect_state == 1) {
                        mDeviceConnectStateTv.setText(R.string.device_connect_state_connecting);
                        mDeviceRetryConnectTv.setVisibility(View.INVISIBLE);
                    } else {
                        mDeviceBatteryIv.setAlpha(0.4f);
                        mDeviceBatteryTv.setAlpha(0.4f);
                        mDeviceInfoCenter.setAlpha(0.4f);
                        mStepTv.setAlpha(0.4f);
                        mCaloriesTv.setAlpha(0.4f);
                        mDistanceTv.setAlpha(0.4f);
                        mDeviceConnectStateTv.setText(R.string.device_connect_state_disconnect);
                        mDeviceRetryConnectTv.setVisibility(View.VISIBLE);
                        mDeviceRetryConnectTv.setText(R.string.device_bind_add_device_fail_retry);
                        mDeviceRetryConnectTv.setTextColor(androidx.core.content.ContextCompat.getColor(DeviceInfoActivity.this, R.color.device_info_activity_color_2));
                    }
                }
                // The icon follows the connection type and whether the state is 2. WiFi devices
                // hide the retry link in every state.
                if (connect_state == 2) {
                    if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
                        mDeviceRetryConnectTv.setVisibility(View.INVISIBLE);
                        mDeviceConnectStateIv.setImageResource(R.drawable.ic_wifi_device_connected);
                    } else {
                        mDeviceConnectStateIv.setImageResource(R.drawable.ic_ble_device_connected);
                    }
                } else {
                    if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
                        mDeviceRetryConnectTv.setVisibility(View.INVISIBLE);
                        mDeviceConnectStateIv.setImageResource(R.drawable.ic_wifi_device_disconnected);
                    } else {
                        mDeviceConnectStateIv.setImageResource(R.drawable.ic_ble_device_disconnected);
                    }
                }
            }
        });
    }


    /**
     * Runs after the layout is bound. WiFi devices get WiFi imagery, a hidden center block, the
     * sync button relabelled as unbind and the free-bind button hidden. Bluetooth devices pick an
     * image by source and show the type name. The shared tail then applies the stored state, sets
     * the title, loads steps, shapes the menu and finally starts syncDeviceStatus.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
            mDeviceConnectStateIv.setImageResource(R.drawable.ic_wifi_device_disconnected);
            mDeviceInfoIv.setImageResource(R.drawable.img_wifi_device);
            mDeviceInfoCenter.setVisibility(View.GONE);
            findViewById(R.id.tv_factory_reset);
            findViewById(R.id.tv_firmware_update);
            findViewById(R.id.tv_nibp_test);
            findViewById(R.id.device_info_activity_view_48);
            mSyncOrFreeBtn.setText(R.string.device_info_unbind_device);
            mFreeBindDeviceBtn.setVisibility(View.GONE);
        } else {
            // Image choice: the phone sticker and its local variant use the BP tag image; LianRen
            // and SuanHua tags use the tag image; R1MC, R1MC_ECG and LIANDAI use the r1mc image;
            // ZhongZhi keeps the layout's image; every other source uses the default.
            if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER != deviceInfo.getDataSource()
                    && CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL != deviceInfo.getDataSource()) {
                if (CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG == deviceInfo.getDataSource()
                        || CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG == deviceInfo.getDataSource()) {
                    mDeviceInfoIv.setImageResource(R.drawable.img_device_tag);
                } else if (CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI != deviceInfo.getDataSource()) {
                    if (CSDeviceInfo.DEVICE_SOURCE_R1MC == deviceInfo.getDataSource() || CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG == deviceInfo.getDataSource()
                            || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                        mDeviceInfoIv.setImageResource(R.drawable.img_device_r1mc);
                    } else {
                        mDeviceInfoIv.setImageResource(R.drawable.img_device_default);
                    }
                }
            } else {
                mDeviceInfoIv.setImageResource(R.drawable.img_device_bp_tag);
            }
            mDeviceTypeTv.setText(CSDeviceInfo.getDeviceTypeName(deviceInfo.getDataSource()));
        }
        // Drawing the stored state first shows a connected or disconnected header before the
        // queries in syncDeviceStatus return.
        updateConnectState(deviceInfo.getDeviceConnectState());
        setTitle(CSDeviceInfo.getDeviceTypeName(deviceInfo.getDataSource()));
        loadTodaySteps();
        refreshDeviceInfoViews();
        syncDeviceStatus();

    }


    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        int what = msg.what;
    }

    /**
     * Connection changes from EventBus, delivered on the main thread. State 2 redraws as connected
     * only for a matching id (case-insensitive), but runs syncDeviceStatus for any device. State 0
     * redraws as disconnected for a matching id. Any other state, such as 5 from unbindDevice, is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean event) {

        if (event.getConnectState() == 2) {
            hideLoading();
            CSLOG.d("test", "DEviceInfoActivity DEVICE_CONNECT_STATE_CONNECTED  event:" + event + "   mDeviceInfo=" + deviceInfo.toString());
            if (deviceInfo.getDeviceId().equalsIgnoreCase(event.getDeviceId())) {
                updateConnectState(2);
            }
            syncDeviceStatus();
        } else if (event.getConnectState() == 0) {
            // On disconnect the loading is hidden, except when an upgrade is running on a
            // JIAHE_PHONE_STICKER_LOCAL, LIANREN_TAG or SUANHUA_TAG device; then the upgrade
            // overlay stays on screen.
            if (!upgrading
                    || (deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL
                    && deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG
                    && deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG)) {
                hideLoading();
            }
            CSLOG.d("test", "DEviceInfoActivity EVENT_DEVICE_CONNECT_FAIL  event:" + event + "   mDeviceInfo=" + deviceInfo.toString());
            if (deviceInfo.getDeviceId().equalsIgnoreCase(event.getDeviceId())) {
                updateConnectState(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * String actions delivered through the base class's event hook. Besides the retry echo and two
     * delayed launches, it runs the sync flow: the count reply, the error replies, the success
     * replies and the drink-report reply. Each of these dismisses the current syncDialog before
     * showing the next.
     */
    @Override
    public void onEvent(String action) {
        super.onEvent(action);
        // Echo of the post from the retry case in doClick; it only redraws the header as
        // connecting.
        if ("DeviceRetryConnect".equalsIgnoreCase(action)) {
            CSLOG.d(TAG, "接收到 EVENT_DEVICE_RETRY_CONNECT  开始重连");
            try {
                updateConnectState(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.startsWith("againMeasure")) { // 再次测量
            CSLOG.i(TAG, "event.startsWith(EVENT_DEVICE_AGAIN_MEASURE)");
            // After a 500 ms delay, subscribed on the io scheduler and observed on the main
            // thread, the measure screen opens: the server measure activity for phone stickers,
            // NibpMeasureActivity for others. The Disposable is not kept, so nothing here cancels
            // the launch.
            io.reactivex.Observable.just(1).delay(500L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
                @Override
                public void onNext(Integer integer) {
                    if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER
                    ) {
                        Intent alarmIntent = new Intent(DeviceInfoActivity.this, ServerNibpCalibrateOrMeasureActivity.class);
                        alarmIntent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE);
                        startActivity(alarmIntent);
                    } else {
                        Intent intent = new Intent(DeviceInfoActivity.this, NibpMeasureActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                }
            });
        } else if (action.startsWith("startCalirbate")) { // 标定
            // Same delayed pattern for calibration: the server calibrate activity for phone
            // stickers, CalibrateTipActivity otherwise.
            io.reactivex.Observable.just(1).delay(500L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
                @Override
                public void onNext(Integer integer) {
                    if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                        Intent intent = new Intent(DeviceInfoActivity.this, ServerNibpCalibrateOrMeasureActivity.class);
                        intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(DeviceInfoActivity.this, CalibrateTipActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                }
            });
        } else if (action.startsWith("EVENT_DEVICE_SHOW_NEED_NUM" + DeviceInfoActivity.TAG)) {
            // Default duration text of one minute, kept unless the count is above 30.
            String damage = "1" + getString(R.string.public_minute);
            hideLoading();
            try {
                if (null != syncDialog && syncDialog.isShowing()) {
                    syncDialog.dismiss();
                }
                // The count is the text after the prefix; for example, the prefix plus "45" gives
                // 45. A non-number throws and lands in the catch, which shows a data-exception
                // error.
                int num = Integer.valueOf(action.substring(("EVENT_DEVICE_SHOW_NEED_NUM" + TAG).length()));

                // A count of 0 shows a no-data notice. Any count below 20, negatives included,
                // posts the tag-suffixed SYNC_DATA action at once with no dialog. A count of 20 or
                // more asks the user first.
                if (num == 0) {
                    syncDialog = AlertUtils.createSingleChoiceDialog(this, new AlertUtils.AlertDialogConfigBuilder()
                            .setRightBtnStr(getString(R.string.public_ok))
                            .setTitle(getString(R.string.device_info_sync_device))
                            .setContent(getString(R.string.sync_measure_data_no_data_need_sync))
                            .setRightClickDismiss(true));
                } else {
                    if (num < 20) {
                        EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA" + TAG);
                        return;
                    } else {
                        if (num < 5) {
                            damage = "15" + getString(R.string.public_sceond);
                        } else if (num > 30) {
                            // For counts above 30 the duration is count/30 minutes, rounded down:
                            // 95 gives 3 minutes and 45 gives 1. Counts from 20 to 30 keep the
                            // one-minute default.
                            damage = (num / 30 == 0 ? 1 : num / 30) + getString(R.string.public_minute);
                        }
                        // The format string receives the count and the duration text, in that
                        // order.
                        String tnum = String.format(getString(R.string.sync_measure_data_num_tip), num + "", damage);
                        syncDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                                .setRightBtnStr(getString(R.string.sync_measure_data_start_sync))
                                .setTitle(getString(R.string.device_info_sync_device))
                                .setContent(tnum)
                                .setRightClickDismiss(true)
                                .setRightListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Loading is shown again while the sync runs. The outcome
                                        // comes back as the success, error or drink-report actions
                                        // handled below.
                                        showLoading(getString(R.string.public_wait), true);
                                        EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA" + TAG);
                                    }
                                }));
                    }
                }
                if (null != syncDialog) {
                    syncDialog.show();
                    AlertUtils.updateDialogWidthHeight(syncDialog, 5, 9);
                }
            } catch (Exception e) {
                showError(R.string.public_data_exception);
            }
        } else if (action.startsWith("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + TAG)
                || action.startsWith("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" + TAG)) { // 同步出错 弹出框
            hideLoading();
            if (null != syncDialog && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            CSOkHttpError ovhHttpError = null;
            // 1007 is used when the payload does not parse as CSOkHttpError; a parsed error
            // supplies its type as the code.
            int errorCode = 1007;
            try {
                String dataString = action.substring(("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + TAG).length());
                if (action.startsWith("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + TAG)) {
                    dataString = action.substring(("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + TAG).length());
                }
                ovhHttpError = CSJSONParseUtil.fromJson(dataString, CSOkHttpError.class);
                errorCode = ovhHttpError.getType();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String t = "[" + errorCode + "]" + getString(R.string.sync_measure_data_sync_fail);
            // Code 3405 replaces the generic sync-failed text with the device-disconnected text,
            // prefixed by "[3405]".
            if (3405 == errorCode) {
                t = "[" + errorCode + "]" + getString(R.string.device_bind_device_is_disconnect);
            }

            syncDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                    .setRightBtnStr(getString(R.string.sync_measure_data_start_sync))
                    .setTitle(getString(R.string.device_info_sync_device))
                    .setContent(t)
                    .setRightClickDismiss(true)
                    .setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry restarts the whole flow from the count request.
                            EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM" + TAG);
                        }
                    }));
            if (null != syncDialog) {
                syncDialog.show();
                AlertUtils.updateDialogWidthHeight(syncDialog, 5, 9);
            }
        } else if (action.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS" + TAG)
                || action.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS_LIST_EMPTY" + TAG)) {
            hideLoading();
            if (null != syncDialog && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }

            // Both success actions show one notice. The LIST_EMPTY variant does not match the
            // first prefix, because TAG follows SUCCESS directly there; it shows the no-data text
            // instead.
            String t = getString(R.string.sync_measure_data_sync_success);
            if (action.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS_LIST_EMPTY" + TAG)) {
                t = getString(R.string.sync_measure_data_no_data_need_sync);
            }

            syncDialog = AlertUtils.createSingleChoiceDialog(this,
                    new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.public_ok))
                            .setTitle(getString(R.string.device_info_sync_device))
                            .setContent(t)
                            .setRightClickDismiss(true));
            if (null != syncDialog) {
                syncDialog.show();
                AlertUtils.updateDialogWidthHeight(syncDialog, 5, 9);
            }
        } else if (action.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SHOW_DRINK_REPORT" + TAG)) {
            hideLoading();
            if (null != syncDialog && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            syncDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                    .setRightBtnStr(getString(R.string.public_look))
                    .setLeftClickDismiss(true)
                    .setLeftBtnStr(getString(R.string.public_cancel))
                    .setTitle(getString(R.string.device_info_sync_device))
                    .setContent(getString(R.string.sync_measure_data_sync_success_has_report))
                    .setRightClickDismiss(true)
                    .setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Exactly one cached report opens its report screen with a bean built
                            // from it, and the cache is cleared before the launch. More than one
                            // report is converted, cleared and shown as a list. An empty cache
                            // opens nothing.
                            if (DrinkReportCache.getInstance().getDrinkReports().size() == 1) {
                                Intent intent = new Intent(DeviceInfoActivity.this, CardiovascularReportActivity.class);
                                intent.putExtra("CardiovascularReportDataBean",
                                        CardiovascularReportDataBean.fromDrinkReport(DrinkReportCache.getInstance().getDrinkReports().get(0)));
                                DrinkReportCache.getInstance().getDrinkReports().clear();
                                startActivity(intent);
                            } else if (DrinkReportCache.getInstance().getDrinkReports().size() > 1) {
                                DrinkReportCache.getInstance().convertDrinkReports(DrinkReportCache.getInstance().getDrinkReports());
                                DrinkReportCache.getInstance().getDrinkReports().clear();
                                Intent intent = new Intent(DeviceInfoActivity.this, CardiovascularLocalListActivity.class);
                                startActivity(intent);
                            }
                        }
                    }));
            if (null != syncDialog) {
                syncDialog.show();
                AlertUtils.updateDialogWidthHeight(syncDialog, 5, 9);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        {
            if (null == this.deviceInfo) {
                return;
            }
            if (null != deviceInfo && !TextUtils.isEmpty(deviceInfo.getDeviceId())) {
                if (null != deviceInfo && !TextUtils.isEmpty(deviceInfo.getDeviceId())) {
                    if (deviceInfo.getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())) {
                        if (deviceInfo.getDeviceConnectState() != deviceInfo.getDeviceConnectState()) {
                            deviceInfo.setDeviceConnectState(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectState());
                            updateConnectState(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectState());
                        }
                    }
                }
            }
        }
    }

    /**
     * Any ZFStepNumberBean posted on EventBus, from any device, updates the step, calorie and
     * distance views on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStepEvent(ZFStepNumberBean stepNumberBean) {
        updateStepView(stepNumberBean);
    }
}
