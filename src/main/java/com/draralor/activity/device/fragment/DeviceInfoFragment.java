/*
 * Shows the user's bound health device and lets them connect, sync, measure, calibrate, upgrade
 * and unbind it, and opens the device setting screens. initView restores the last device from
 * PreferenceStore, picks a DeviceOperator and a MeasureOperator for its data source, and starts a
 * connection by clicking the retry view. That click goes through the permission request to
 * onGranted. Connection results arrive as CSConnectEventBean in onConnectEvent, which redraws
 * through refreshDeviceUi and refreshViewVisibility and then syncs battery, version and license.
 * Battery and steps refresh through mHandler message 100001 every five minutes, and string events
 * in onEvent drive the sync-data dialogs.
 */
package com.draralor.activity.device.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.NibpCorrectMeasureGuidanceActivity;
import com.draralor.activity.device.AlarmListActivity;
import com.draralor.activity.device.AppMsgNotifySettingActivity;
import com.draralor.activity.device.AutoNibpHeartTempDeviceSettingActivity;
import com.draralor.activity.device.CommonScanBluetoothDeviceActivity;
import com.draralor.activity.device.DontDisturbModeActivity;
import com.draralor.activity.device.DynamicHeartDeviceSettingActivity;
import com.draralor.activity.device.DynamicNibpSettingActivity;
import com.draralor.activity.device.DynamicSpo2DeviceSettingActivity;
import com.draralor.activity.device.MouseDeviceOnOffSettingActivity;
import com.draralor.activity.device.MouseSettingActivity;
import com.draralor.activity.device.RaiseWristBrightenScreenDeviceSettingActivity;
import com.draralor.activity.device.SMSCallPhoneNotifySettingActivity;
import com.draralor.activity.device.SitLongTipsActivity;
import com.draralor.activity.device.SleepDeviceSettingActivity;
import com.draralor.activity.device.StepSettingActivity;
import com.draralor.activity.device.StepTargetSettingActivity;
import com.draralor.activity.device.WeatherSyncDeviceSettingActivity;
import com.draralor.activity.device.WriteSnActivity;
import com.draralor.activity.dial.OnlineDialActivity;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.measure.AllMeasureActivity;
import com.draralor.activity.measure.CalibrateTipActivity;
import com.draralor.activity.measure.DrinkMeasureActivity;
import com.draralor.activity.measure.EcgMeasureActivity;
import com.draralor.activity.measure.EcgTestMeasureActivity;
import com.draralor.activity.measure.NibpAuthTestMeasureActivity;
import com.draralor.activity.measure.NibpMeasureActivity;
import com.draralor.activity.measure.NibpTestMeasureActivity;
import com.draralor.activity.measure.NoCalibrateMeasureActivity;
import com.draralor.activity.measure.PpgAndEcgMeasureActivity;
import com.draralor.activity.measure.ServerNibpCalibrateOrMeasureActivity;
import com.draralor.activity.measure.TemperatureCalibrateActivity;
import com.draralor.activity.measure.TemperatureMeasureActivity;
import com.draralor.activity.measure.cardiovascular.CardiovascularLocalListActivity;
import com.draralor.activity.measure.cardiovascular.CardiovascularReportActivity;
import com.draralor.activity.user.info.UserInfoChangedEvent;
import com.draralor.activity.user.register.RegisterUserInfoActivity;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.BatteryAndStepUploadTable;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.bean.device.CSWifiDeviceInfoSyncDataConfig;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CardiovascularReportDataBean;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSystemCheckResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.measure.DeviceOperator;
import com.draralor.measure.MeasureOperator;
import com.draralor.device.DeviceBindManager;
import com.draralor.dialog.BaseNoTitleDialog;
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
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.upload.DataUploader;
import com.draralor.upload.DrinkReportCache;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSWakeUpUtils;
import com.draralor.utils.ClickUtils;
import com.draralor.utils.StepArithmetic;
import com.draralor.validation.InputValidator;

import app.util.NetworkUtils;
import app.util.permission.PermissionRequester;

import com.app.hubert.guide.model.RelativeGuide;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的 -- 设备.
 *
 */
public class DeviceInfoFragment extends LoadingFragment implements PermissionRequester.PermissionCallback {

    /** Path of the local firmware file that MainActivity's file picker chose. */
    public String bindTag;
    /**
     * 调试标签.
     */
    private static final String TAG = DeviceInfoFragment.class.getSimpleName();

    /**
     * The device this screen shows. Null means no bound device, and the empty layout is visible.
     * initView fills it from PreferenceStore, onConnectEvent replaces it with the connection
     * manager's info, and resetDeviceState clears it. Most click and refresh paths read it without
     * a null check and expect a device to be set.
     */
    CSDeviceInfo deviceInfo;
    /**
     * A second read of the same saved device, kept apart from deviceInfo. onConnectEvent copies
     * its did onto the newly connected device info when the device ids match, ignoring case, so
     * the saved did carries over to the manager's object.
     */
    CSDeviceInfo initialDeviceInfo;
    /**
     * Operator for the current data source, created lazily by DraraLorDeviceFactory. Every path
     * that creates it treats a null result as unusable data: it shows the data-exception error and
     * calls resetDeviceState. onConnectEvent and onGranted always fetch a new one for the current
     * source.
     */
    DeviceOperator deviceHelper;
    /**
     * Measurement operator from DraraLorMeasureManager for the current data source. It is set in
     * initView and replaced in onConnectEvent. The calibrate, clear-calibrate, step and realtime
     * paths call it directly, so one of those two must have run first.
     */
    MeasureOperator measureHelper;

    /**
     * Firmware update prompt. showUpdateDialog dismisses a showing one before building the next,
     * so this field never leaves two prompts on screen.
     */
    private BaseNoTitleDialog noTitleDialog;

    /**
     * Controller of the newbie guide that is currently showing, stored by the guide listeners'
     * onShowed. The guide click handlers call remove on it inside try blocks, because it is still
     * null if no guide has been shown.
     */
    com.app.hubert.guide.core.Controller guideController;

    /**
     * Kept in a field so the dialog's own OK listener can cancel it and drop the reference.
     */
    AlertDialog errorDialog;
    /**
     * Kept in a field so the tap handler inside its content view can cancel it. Its dismiss
     * listener then sends the found-watch setting with value 0.
     */
    AlertDialog wearDialog;

    @BindView(R.id.calories_tv)
    TextView mCaloriesTv;
    @BindView(R.id.device_add_ll)
    LinearLayout mDeviceAddLl;
    /**
     * Guide target after connecting for tag, ring and DEVICE_SOURCE_ZHONGZHI devices.
     * updateConnectState highlights it, and a tap on the highlight calls its click.
     */
    @BindView(R.id.device_calibrate_all_rl)
    RelativeLayout mDeviceAllMeasureRl;
    /**
     * Its visibility doubles as the charging flag. updateBattery shows it only in the charging
     * work state, and doClick reads it to refuse measuring or calibrating tag and ring devices
     * while they charge.
     */
    @BindView(R.id.img_device_battery_charge)
    ImageView mDeviceBatteryChargeIv;
    @BindView(R.id.img_device_battery_value)
    ImageView mDeviceBatteryIv;
    @BindView(R.id.tv_device_battery_value)
    TextView mDeviceBatteryTv;
    @BindView(R.id.device_calibrate_1_rl)
    RelativeLayout mDeviceCalibrate1Rl;
    /**
     * Guide target after connecting for watches reported by getIsUTEWatchByDeviceSource.
     */
    @BindView(R.id.device_calibrate_rl)
    RelativeLayout mDeviceCalibrateRl;
    @BindView(R.id.device_clear_calibrate_tv)
    TextView mDeviceClearCalibrateTv;
    @BindView(R.id.device_connect_state_iv)
    ImageView mDeviceConnectStateIv;
    @BindView(R.id.device_connect_state_tv)
    TextView mDeviceConnectStateTv;
    /**
     * Drink calibrate row. refreshViewVisibility shows it and its divider for
     * DEVICE_SOURCE_LIANDAI.
     */
    @BindView(R.id.device_drink_calibrate_rl)
    RelativeLayout mDeviceDrinkCalibrate;
    @BindView(R.id.device_drink_calibrate_line_view)
    View mDeviceDrinkCalibrateLineView;
    @BindView(R.id.device_info_center_ll)
    LinearLayout mDeviceInfoCenter;
    @BindView(R.id.image)
    ImageView mDeviceInfoIv;
    @BindView(R.id.device_info_sv)
    ScrollView mDeviceInfoSv;
    @BindView(R.id.device_measure_rl)
    RelativeLayout mDeviceMeasureRl;
    @BindView(R.id.device_name_tv)
    TextView mDeviceName;
    @BindView(R.id.device_new_version_tv)
    TextView mDeviceNewVersionTv;
    @BindView(R.id.device_product_time_tv)
    TextView mDeviceProductTimeTv;
    /**
     * Connect toggle. updateConnectState sets its text to disconnect when connected and to retry
     * otherwise. A click always goes through the permission request to onGranted, which
     * disconnects or connects by the current state. initView clicks it from code to start the
     * first connection.
     */
    @BindView(R.id.tv_device_retry_connect)
    TextView mDeviceRetryConnectTv;
    @BindView(R.id.device_send_new_calibrate_tv)
    TextView mDeviceSendNewCalibrateTv;
    @BindView(R.id.device_sn_tv)
    TextView mDeviceSn;
    @BindView(R.id.device_sn_line_v)
    View mDeviceSnLineV;
    /**
     * Only its visibility is read here. doClick picks the toast text for the hidden test entries
     * by whether that visibility equals 8, View.GONE.
     */
    @BindView(R.id.device_sn_rl)
    RelativeLayout mDeviceSnRl;
    @BindView(R.id.device_start_calibrate_1_tv)
    TextView mDeviceStartCalibrate1Tv;
    @BindView(R.id.device_start_calibrate_tv)
    TextView mDeviceStartCalibrateTv;
    @BindView(R.id.device_type_tv)
    TextView mDeviceTypeTv;
    @BindView(R.id.device_version_tv)
    TextView mDeviceVersionTv;
    @BindView(R.id.distance_tv)
    TextView mDistanceTv;
    /**
     * Empty layout with the add-device entry, shown instead of mDeviceInfoSv whenever deviceInfo
     * is null.
     */
    @BindView(R.id.device_empty_cl)
    ConstraintLayout mEmptyDeviceCl;
    /**
     * updateConnectState dims and disables it for Bluetooth devices until state 2 arrives, and
     * refreshDeviceUi disables it for DEVICE_SOURCE_KANGHENG_TW.
     */
    @BindView(R.id.find_device_bt)
    Button mFindDeviceBt;
    @BindView(R.id.free_bind_device_btn)
    Button mFreeBindDeviceBtn;
    @BindView(R.id.nibp_help_iv)
    ImageView mNibpHelpIv;
    @BindView(R.id.nibp_help_tv)
    TextView mNibpHelpTv;
    @BindView(R.id.step_tv)
    TextView mStepTv;
    /**
     * For WiFi devices refreshDeviceUi relabels it as unbind, and doClick sends the unbind command
     * through it. For Bluetooth devices it starts the user sync-data flow.
     */
    @BindView(R.id.sync_or_free_btn)
    Button mSyncOrFreeBtn;

    public String note;
    /**
     * Error code of the last disconnect event. Codes 3419 and 3403 turn quick connect off on the
     * next retry for rings and for DEVICE_SOURCE_VITA_H2 and DEVICE_SOURCE_VITA_H1.
     */
    private int lastErrorCode = 0;
    /**
     * One slot shared by every sync-data dialog in onEvent. Each branch dismisses the one showing
     * before building its replacement, so only the newest stays open.
     */
    AlertDialog syncDialog = null;
    /**
     * True from startOnlineUpgrade until its error or success callback runs. While it is set,
     * onConnectEvent keeps the loading view up on disconnect for
     * DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL, DEVICE_SOURCE_LIANREN_TAG and
     * DEVICE_SOURCE_SUANHUA_TAG. startLocalUpgrade does not set it.
     */
    boolean upgrading = false;
    /**
     * Set by initView just before the automatic first connect. onGranted clears it and, for that
     * one attempt, starts scan-and-connect with quick connect off without applying the
     * quick-connect rule.
     */
    boolean pendingInitialConnect = false;

    /**
     * Asks the device operator whether newer firmware exists, using the data source, license and
     * version of the passed info. Results go to a DeviceInfoListener built with this fragment and
     * the flag. isShowDialog true is the firmware-update tap, which reports a missing network and
     * shows loading. False is the silent check from syncDeviceData, which returns quietly when
     * there is no network.
     */
    private void checkDeviceUpdate(CSDeviceInfo csDeviceInfo, boolean isShowDialog) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (isShowDialog) {
                showError(R.string.net_error);
            }
            return;
        }
        // The license is saved to CSPreferenceSettingUtils before the request, on the silent path
        // too.
        CSPreferenceSettingUtils.putLicense(csDeviceInfo.getLicense());
        if (isShowDialog) {
            showLoading(getString(R.string.public_wait));
        }
        deviceHelper.startUpdate(new CSDeviceUpdateConfig.CSDeviceUpdateConfigBuilder().setHandler(mHandler).setDataSource(csDeviceInfo.getDataSource()).setLicense(csDeviceInfo.getLicense()).setVersion(csDeviceInfo.getVersion()).build(), new DeviceInfoListener(this, isShowDialog));
    }

    /**
     * 绑定，解绑或删除后删除本地缓存数据
     */
    private void resetDeviceState() {
        // Returns the screen to the no-device state: empty layout shown, deviceInfo null,
        // connection closed, and the saved last device cleared for the current user's pid. The
        // operator-null paths return right after calling it. unbindDevice continues to the
        // MainActivity refreshes.
        mDeviceInfoSv.setVisibility(View.GONE);
        mEmptyDeviceCl.setVisibility(View.VISIBLE);
        deviceInfo = null;
        CSConnectDeviceManager.getInstance().disConnect();
        PreferenceStore.setLastConnectDeviceInfo(null, VitaPhoneApplication.getInstance().getUserInfo().getPid());
    }

    private void sendWearSetting() {
        // Created here when missing. A null from the factory resets the screen before any loading
        // is shown.
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceInfo.getDataSource());
        }
        if (deviceHelper == null) {
            showError(R.string.public_data_exception);
            resetDeviceState();
            return;
        }
        showLoading(getString(R.string.public_wait));

        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH, 1), new CSBaseListener() {
            @Override
            public void onError(int versionType, int errorCode, String errorMsg) {
                hideLoading();
                showSyncErrorDialog(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(int versionType, Object data) {
                hideLoading();
                // Watches from getIsUTEWatchByDeviceSource only get a tip toast after value 1 is
                // accepted. Other devices get the wear dialog, and closing it sends value 0. A
                // failure shows the request-fail dialog with the code.
                if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
                    showMsg(R.string.find_watch_ute_tip);
                } else {
                    showWearConfirmDialog();
                }
            }
        });
    }

    /**
     * The interface displays
     */
    private void refreshDeviceUi() {
        // Sets the device picture, the calibrate row texts and which calibrate row is visible, all
        // from the data source. It then hands per-row visibility to refreshViewVisibility. WiFi
        // devices take a short path: WiFi images, the info centre and free-bind button hidden, and
        // the sync button relabelled as unbind. Called from initView and onConnectEvent after both
        // operators exist.
        if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
            mDeviceConnectStateIv.setImageResource(R.drawable.ic_wifi_device_disconnected);
            mDeviceInfoIv.setImageResource(R.drawable.img_wifi_device);
            mDeviceInfoCenter.setVisibility(View.GONE);
            mSyncOrFreeBtn.setText(R.string.device_info_unbind_device);
            mFreeBindDeviceBtn.setVisibility(View.GONE);
        } else {
            // Data source 20000 hides the info area and disables the find button and row
            // R.id.btn_find_device.
            if (CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW == deviceInfo.getDataSource()) {
                mDeviceInfoCenter.setVisibility(View.GONE);
                mDeviceInfoIv.setImageResource(R.drawable.img_device_kangheng_tw);
                mFindDeviceBt.setEnabled(false);
                findViewById(R.id.btn_find_device).setAlpha(0.4f);
            } else {
                mFindDeviceBt.setEnabled(true);
                findViewById(R.id.btn_find_device).setAlpha(1f);
                mDeviceInfoCenter.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.tv_start_calibrate).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_fragment_view).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_start_calibrate_1).setVisibility(View.GONE);
            findViewById(R.id.device_info_fragment_view_3).setVisibility(View.GONE);
            // Data source 454 shows the R.id.tv_start_calibrate row. Every other source shows R.id.tv_start_calibrate_1. Data
            // source 476 shares 454's calibrate texts.
            if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != deviceInfo.getDataSource()) {
                findViewById(R.id.tv_start_calibrate).setVisibility(View.GONE);
                findViewById(R.id.device_info_fragment_view).setVisibility(View.GONE);
                findViewById(R.id.tv_start_calibrate_1).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_fragment_view_3).setVisibility(View.VISIBLE);
                // Both calibrate labels get the text, so whichever row is visible reads the same.
                // DEVICE_SOURCE_SUANHUA_TAG gets the _new set; every other source in this branch
                // gets the plain set.
                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG) {
                    mDeviceStartCalibrate1Tv.setText(R.string.device_info_calibrate_new);
                    mDeviceStartCalibrateTv.setText(R.string.device_info_calibrate_new);
                    mDeviceSendNewCalibrateTv.setText(R.string.device_info_calibrate_send_new);
                    mDeviceClearCalibrateTv.setText(R.string.measure_nibp_clear_calibrate_info_new);
                } else {
                    mDeviceStartCalibrate1Tv.setText(R.string.device_info_calibrate);
                    mDeviceStartCalibrateTv.setText(R.string.device_info_calibrate);
                    mDeviceSendNewCalibrateTv.setText(R.string.device_info_calibrate_send);
                    mDeviceClearCalibrateTv.setText(R.string.measure_nibp_clear_calibrate_info);
                }
            } else {
                // For DEVICE_SOURCE_JIAHE_WATCH only the first calibrate label is set, since the
                // second row stays hidden for it.
                mDeviceStartCalibrateTv.setText(R.string.device_info_calibrate_new);
                mDeviceSendNewCalibrateTv.setText(R.string.device_info_calibrate_send_new);
                mDeviceClearCalibrateTv.setText(R.string.measure_nibp_clear_calibrate_info_new);
            }

            // The picture is chosen in this order, so a source matched by an earlier branch never
            // reaches the ring test or the default. For example, DEVICE_SOURCE_LIANDAI shares the
            // R1MC picture.
            if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER == deviceInfo.getDataSource() || CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL == deviceInfo.getDataSource()) {
                mDeviceInfoIv.setImageResource(R.drawable.img_device_bp_tag);
            } else if (CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG == deviceInfo.getDataSource() || CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG == deviceInfo.getDataSource()) {
                mDeviceInfoIv.setImageResource(R.drawable.img_device_tag);
            } else if (CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI == deviceInfo.getDataSource()) {
                mDeviceInfoIv.setImageResource(R.drawable.img_device_zhongzhi);
            } else if (CSDeviceInfo.DEVICE_SOURCE_R1MC == deviceInfo.getDataSource() || CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG == deviceInfo.getDataSource()
                    || CSDeviceInfo.DEVICE_SOURCE_LIANDAI == deviceInfo.getDataSource()) {
                mDeviceInfoIv.setImageResource(R.drawable.img_device_r1mc);
            } else if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH == deviceInfo.getDataSource()) {
                // Phone language "zh", ignoring case, picks the Chinese picture. Every other
                // language value gets the English one.
                if (VitaPhoneApplication.getInstance().getPhoneLanguage().equalsIgnoreCase("zh")) {
                    mDeviceInfoIv.setImageResource(R.drawable.img_device_watch_zh);
                } else {
                    mDeviceInfoIv.setImageResource(R.drawable.img_device_watch_en);
                }
            } else if (CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH == deviceInfo.getDataSource()) {
                if (VitaPhoneApplication.getInstance().getPhoneLanguage().equalsIgnoreCase("zh")) {
                    mDeviceInfoIv.setImageResource(R.drawable.img_device_vita_watch_zh);
                } else {
                    mDeviceInfoIv.setImageResource(R.drawable.img_device_vita_watch_en);
                }
            } else if (CSDeviceInfo.DEVICE_SOURCE_LAIKANG_WATCH == deviceInfo.getDataSource()) {
                if (VitaPhoneApplication.getInstance().getPhoneLanguage().equalsIgnoreCase("zh")) {
                    mDeviceInfoIv.setImageResource(R.drawable.img_device_watch_zh);
                } else {
                    mDeviceInfoIv.setImageResource(R.drawable.img_device_watch_en);
                }
            } else if (CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW == deviceInfo.getDataSource()) {
                mDeviceInfoIv.setImageResource(R.drawable.img_device_kangheng_tw);
            } else if (CSDeviceInfo.DEVICE_SOURCE_KANGHENG_CLAMP == deviceInfo.getDataSource()) {
                mDeviceInfoIv.setImageResource(R.drawable.img_device_kangheng_clamp);
            } else if (CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                mDeviceInfoIv.setImageResource(R.drawable.img_device_ring);
            } else if (CSDeviceInfo.DEVICE_SOURCE_VITA_H2 == deviceInfo.getDataSource()
                    || CSDeviceInfo.DEVICE_SOURCE_VITA_H1 == deviceInfo.getDataSource()
                    || CSDeviceInfo.DEVICE_SOURCE_H1 == deviceInfo.getDataSource()
                    || CSDeviceInfo.DEVICE_SOURCE_D1 == deviceInfo.getDataSource()) {
                mDeviceInfoIv.setImageResource(R.drawable.img_device_default);
            } else {
                mDeviceInfoIv.setImageResource(R.drawable.img_device_default);
            }
            // The type label is set only on the Bluetooth path. The WiFi path leaves the label as
            // it was.
            mDeviceTypeTv.setText(deviceInfo.getDeviceName());
        }
        // Runs for WiFi and Bluetooth devices alike, after the picture is set.
        refreshViewVisibility();
    }

    /**
     * Stepping updates the UI
     */
    private void loadTodaySteps() {
        // Shows today's steps from the local upload table without talking to the device. The
        // window runs from local midnight to the next midnight. At 15:30 on any day, start is
        // 00:00:00.000 that day and end is 00:00:00.000 the next. The row that
        // getStepsByLoginNameAndTimeLastTime returns for the login name is drawn, and no row draws
        // 0 steps. Any exception leaves the step views as they were.
        try {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            long startTimeStamp = today.getTimeInMillis();
            // Calendar rolls the month and year over, so 31 December moves to 1 January.
            today.add(Calendar.DAY_OF_YEAR, 1);

            long endTimeStamp = today.getTimeInMillis();

            String userLoginName = VitaPhoneApplication.getInstance().getUserInfo().getLoginname();

            BatteryAndStepUploadTable batteryAndStepUploadTable = BatteryAndStepUploadTable.getStepsByLoginNameAndTimeLastTime(userLoginName, startTimeStamp, endTimeStamp);
            if (batteryAndStepUploadTable == null) {
                refreshStepInfo(new ZFStepNumberBean(0));
            } else {
                refreshStepInfo(new ZFStepNumberBean(batteryAndStepUploadTable.getSteps()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 把校准信息发送到设备
     */
    private void sendCalibrateInfoToDevice() {
        // Sends the user's calibration to the device through the measure operator with
        // CS_MEASURE_TYPE_SEND_SERVER_PCO. It carries sn from the device license, plus pid, app
        // key, data source, calibrate type 2 and the send-device flag. R.id.tv_send_calibrate uses
        // it, and so does R.id.btn_find_device for rings, which refreshViewVisibility relabels as
        // calibrate sync. Only the success and error callbacks act; the measuring callbacks are
        // empty.
        CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
        calibrateInfo.setSendDevice(true);
        CSUserInfo userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        calibrateInfo.setCalibrateType(2);
        // Encrypt type 2 for DEVICE_SOURCE_R1MC, DEVICE_SOURCE_R1MC_ECG and DEVICE_SOURCE_LIANDAI,
        // and type 1 for every other source.
        if (CSDeviceInfo.DEVICE_SOURCE_R1MC != deviceInfo.getDataSource() && CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG != deviceInfo.getDataSource() && deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
            calibrateInfo.setEncryptType(1);
        } else {
            calibrateInfo.setEncryptType(2);
        }
        calibrateInfo.setData_source(deviceInfo.getDataSource());
        calibrateInfo.setSn(deviceInfo.getLicense());
        calibrateInfo.setPid(userInfo.getPid());
        calibrateInfo.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        showLoading(getString(R.string.public_wait));
        measureHelper.restartMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_SERVER_PCO, calibrateInfo), new CSMeasureListener() {
            @Override
            public void onError(int versionType, int errorCode, String errorMsg) {
                hideLoading();
                // Error 3410 gets the no-calibrate-info text; any other code gets the
                // compute-failed text. In both cases DEVICE_SOURCE_JIAHE_WATCH reads the _new
                // string, and showMeasureErrorDialog appends the code in brackets, giving "[3410]"
                // for example.
                if (3410 == errorCode) {
                    if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != deviceInfo.getDataSource()) {
                        showMeasureErrorDialog(R.string.measure_nibp_no_calibrate_info, errorCode);
                    } else {
                        showMeasureErrorDialog(R.string.measure_nibp_no_calibrate_info_new, errorCode);
                    }
                    return;
                }
                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != deviceInfo.getDataSource()) {
                    showMeasureErrorDialog(R.string.measure_nibp_compute_calibrate_fail, errorCode);
                } else {
                    showMeasureErrorDialog(R.string.measure_nibp_compute_calibrate_fail_new, errorCode);
                }
            }

            @Override
            public void onSuccess(int versionType, Object data) {
                hideLoading();
                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != deviceInfo.getDataSource()) {
                    showMessageDialog(getString(R.string.measure_nibp_compute_calibrate_success));
                } else {
                    showMessageDialog(getString(R.string.measure_nibp_compute_calibrate_success_new));
                }
            }

            @Override
            public void onMeasuringValue(int versionType, Object data) {
            }

            @Override
            public void onMeasuringWave(int versionType, int tag, Object data) {
            }
        });
    }

    /**
     * 对话框提示.
     *
     * @param type 0 测量，-1 校准
     */
    private void showMeasureGuideDialog(final int type) {
        // Asks the user to complete body info before measuring (type 0) or calibrating (type -1).
        // The text starts as the _new tip, DEVICE_SOURCE_JIAHE_WATCH swaps to the plain tip, and a
        // clinic device overrides both. The confirm side opens RegisterUserInfoActivity with flag
        // "calibrate" for -1 and "measure" otherwise. The skip side goes straight to the matching
        // measure or calibrate screen.
        String dialogTip = getString(R.string.user_info_need_input_tip_nibp_before_new);
        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH == deviceInfo.getDataSource()) {
            dialogTip = getString(R.string.user_info_need_input_tip_nibp_before);
        }
        if (deviceInfo.isClinic()) {
            dialogTip = getString(R.string.user_info_need_input_tip_nibp_before_clinic);
        }
        AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.public_ok)).setTitle(getString(R.string.public_warm_suggest)).setContent(dialogTip).setRightBtnStr(getString(R.string.user_info_need_input_tip_nibp_before_confirm)).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegisterUserInfoActivity.class);
                intent.putExtra("flag", -1 == type ? "calibrate" : "measure");
                startActivity(intent);
            }
        }).setLeftBtnStr(getString(R.string.skip_next)).setLeftClickDismiss(true).setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip for a measurement. DEVICE_SOURCE_JIAHE_PHONE_STICKER measures through the
                // server screen, DEVICE_SOURCE_ZHONGZHI and rings open AllMeasureActivity, and all
                // others open NibpMeasureActivity. Type -1 opens CalibrateTipActivity, and any
                // other type does nothing.
                if (type == 0) {
                    if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                        Intent intent = new Intent(getActivity(), ServerNibpCalibrateOrMeasureActivity.class);
                        intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE);
                        startActivity(intent);
                    } else if (deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI
                            && !CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                        startActivity(new Intent(getActivity(), NibpMeasureActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), AllMeasureActivity.class));
                    }
                } else if (-1 == type) {
                    startActivity(new Intent(getContext(), CalibrateTipActivity.class));
                }
            }
        }));
        dialog.show();
        // Any dismissal, by either button, clears the first-guide flag for the user's pid.
        // doClick's isCompleteUserInfoFirstGuide check then fails, so the dialog is not offered
        // again for that pid. If reading the pid throws, the flag is cleared under pid 0.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                long pid = 0;
                try {
                    pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PreferenceStore.setCompleteUserInfoFirstGuide(false, pid);
            }
        });

        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * Confirm-and-disconnect, reached from onGranted when the connect toggle is tapped while
     * connected. It does nothing when the device is not connected. On confirm it closes the link,
     * marks deviceInfo disconnected and redraws as state 0. It then posts a state-0
     * CSConnectEventBean, which this fragment's onConnectEvent also receives.
     */
    private void disconnectIfConnected() {
        if (deviceInfo.isConnectState()) {
            AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.device_disconnect)).setTitle(getString(R.string.public_warm_suggest)).setContent(getString(R.string.device_disconnect_tip)).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CSConnectDeviceManager.getInstance().disConnect();
                    deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                    updateConnectState(0);
                    EventBus.getDefault().post(new CSConnectEventBean(deviceInfo.getDeviceId(), 0));
                }
            }));
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        }
    }

    /**
     * Single-button notice with the message and the code in brackets. It is skipped when the
     * fragment has no activity or the activity is finishing, so late callbacks do not build
     * dialogs on a closing window.
     */
    private void showMeasureErrorDialog(int msgId, int errorCode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        AlertDialog dialog = AlertUtils.createSingleChoiceDialog(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.public_warm_suggest)).setContent(getString(msgId) + "[" + errorCode + "]").setCanCancelOutSide(false).setRightClickDismiss(true).setRightBtnStr(getString(R.string.public_ok)).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * Shows the request-fail text with the code in brackets, in a dialog that a tap outside cannot
     * close. It is stored in errorDialog so the OK handler can cancel it and clear the field.
     */
    private void showSyncErrorDialog(int errorCode, String errorMsg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        errorDialog = AlertUtils.createSingleChoiceDialog(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.public_warm_suggest)).setContent(getString(R.string.public_request_fail) + "[" + errorCode + "]").setCanCancelOutSide(false).setRightClickDismiss(true).setRightBtnStr(getString(R.string.public_ok)).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.cancel();
                errorDialog = null;
            }
        }));
        errorDialog.show();
        AlertUtils.updateDialogWidthHeight(errorDialog, 5, 9);
    }

    /**
     * Wear dialog for the find-device flow, shown after value 1 was accepted. It inflates
     * R.layout.device_info_activity, and a tap on R.id.device_info_activity_view cancels it. Back
     * presses and outside taps cannot close it once setCancelable(false) runs. Dismissal sends
     * DEVICE_SETTING_TYPE_FOUND_WATCH with value 0, and the reply is ignored.
     */
    private void showWearConfirmDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        View sureDialogContentView = LayoutInflater.from(getActivity()).inflate(R.layout.device_info_activity, null);
        wearDialog = new AlertDialog.Builder(getActivity(), R.style.device_info_activity_style).setView(sureDialogContentView).create();
        sureDialogContentView.findViewById(R.id.device_info_activity_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wearDialog.cancel();
            }
        });
        wearDialog.show();
        wearDialog.setCancelable(false);
        wearDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Uses deviceHelper as it stands when the dialog closes. sendWearSetting made sure
                // it was non-null before the dialog could appear.
                deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_FOUND_WATCH, 0), new CSBaseListener() {
                    @Override
                    public void onError(int versionType, int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onSuccess(int versionType, Object data) {

                    }
                });
            }
        });

        AlertUtils.updateDialogWidthHeight(wearDialog, 5, 9);
    }

    /**
     * Reboot behind a confirm dialog, shown only while connected; doClick allows it for rings
     * only. The command goes out with no listener. Two seconds later the app closes the
     * connection, marks the device disconnected, redraws as state 0 and posts a state-0
     * CSConnectEventBean.
     */
    private void confirmReboot() {
        if (deviceInfo.isConnectState()) {
            AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.device_info_reboot)).setTitle(getString(R.string.public_warm_suggest)).setContent(getString(R.string.device_info_reboot_tip)).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_REBOOT_DEVICE, 1), null);
                    // RxJava's delay emits on its computation scheduler by default, so onComplete
                    // runs off the main thread. updateConnectState moves its own work to the UI
                    // thread.
                    Observable.just(1).delay(2L, TimeUnit.SECONDS).subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(Integer integer) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            // Same teardown as the disconnect dialog: manager disconnect, local
                            // state, redraw, then a state-0 event for subscribers.
                            CSConnectDeviceManager.getInstance().disConnect();
                            deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                            updateConnectState(0);
                            EventBus.getDefault().post(new CSConnectEventBean(deviceInfo.getDeviceId(), 0));
                        }
                    });
                }
            }));
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        }
    }

    /**
     * Same flow as the reboot, with command 12014.
     */
    private void confirmFactoryReset() {
        if (deviceInfo.isConnectState()) {
            AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.device_info_rest_device)).setTitle(getString(R.string.public_warm_suggest)).setContent(getString(R.string.device_info_rest_device_tip)).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No listener is passed, so only the 2-second timer drives the teardown below,
                    // not a reply from the device.
                    deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DEVICE_RESET, 1), null);
                    Observable.just(1).delay(2L, TimeUnit.SECONDS).subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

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
                    });
                }
            }));
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        }
    }

    /**
     * Same flow as the reboot, with command 12017.
     */
    private void confirmShutdown() {
        if (deviceInfo.isConnectState()) {
            AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.device_info_shipping_mode)).setTitle(getString(R.string.public_warm_suggest)).setContent(getString(R.string.device_info_shipping_mode_tip)).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shipping mode, which doClick allows for rings only. As with reboot, the
                    // teardown waits on the timer rather than on a reply.
                    deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SHIPPING_MODE, 1), null);
                    Observable.just(1).delay(2L, TimeUnit.SECONDS).subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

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
                    });
                }
            }));
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        }
    }

    /**
     * Plain single-button notice used for calibration and self-test results. It is skipped when no
     * live activity is attached.
     */
    private void showMessageDialog(String content) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        AlertDialog dialog = AlertUtils.createSingleChoiceDialog(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.public_warm_suggest)).setContent(content).setCanCancelOutSide(false).setRightClickDismiss(true).setRightBtnStr(getString(R.string.public_ok)).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * Firmware-upgrade success notice. DEVICE_SOURCE_ZHONGZHI gets its own text, and a null
     * deviceInfo falls back to the general one.
     */
    private void showSuccessDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        String content = getString(R.string.update_success);
        if (deviceInfo != null && deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
            content = getString(R.string.update_success_zhongzhi);
        }
        AlertDialog dialog = AlertUtils.createSingleChoiceDialog(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.public_warm_suggest)).setContent(content).setCanCancelOutSide(false).setRightClickDismiss(true).setRightBtnStr(getString(R.string.public_ok)).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * Offers the firmware upgrade for versionno and replaces any update prompt already showing.
     * setPositiveText holds the later label and setNegativeText the now label, so the negative
     * listener starts the upgrade. Watches from getIsUTEWatchByDeviceSource get a generic
     * new-version text and their own positive action; other devices see versionno in the text. The
     * second text view is always hidden.
     */
    final void showUpdateDialog(String versionno) {
        if (noTitleDialog != null && noTitleDialog.isShowing()) {
            noTitleDialog.dismiss();
        }
        noTitleDialog = new BaseNoTitleDialog(getActivity());
        noTitleDialog.setContentView(R.layout.dialog_upgrade);
        noTitleDialog.setPositiveText(R.string.app_update_update_later);
        noTitleDialog.setNegativeText(R.string.app_update_update_now);
        noTitleDialog.setNegativeListener(new BaseNoTitleDialog.NegativeListener() {
            @Override
            public void onNegative() {
                // FLAG_KEEP_SCREEN_ON stays until startOnlineUpgrade's success or error callback
                // clears it.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // A throwaway CSDeviceInfo only carries the connected device's license into
                // putLicense.
                CSDeviceInfo csDeviceInfo = new CSDeviceInfo();
                csDeviceInfo.setLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
                CSPreferenceSettingUtils.putLicense(csDeviceInfo.getLicense());
                startOnlineUpgrade();
            }
        });
        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
            ((TextView) noTitleDialog.findViewById(R.id.tv)).setText(getString(R.string.app_update_find_new_version));
            noTitleDialog.setPositiveListener(new BaseNoTitleDialog.PositiveListener() {
                @Override
                public void onPositive() {
                    deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_CLEAR_DEVICE_CALIBRATE_INFO, null), null);
                }
            });
        } else {
            ((TextView) noTitleDialog.findViewById(R.id.tv)).setText(getString(R.string.apk_update_new_version_info, versionno));
        }
        ((TextView) noTitleDialog.findViewById(R.id.tv_2)).setVisibility(View.GONE);
        noTitleDialog.show();
    }

    /**
     * 发送解绑命令
     */
    private void sendUnbindCommand() {
        // WiFi unbind from R.id.btn_sync_or_free. The device operator unbinds first, and only its
        // success goes on to unbindDevice for the server-side release. Loading is shown before the
        // operator check. A failure shows the request-fail text with the code.
        showLoading(getString(R.string.public_wait));

        if (deviceHelper == null) {
            showError(R.string.public_data_exception);
            resetDeviceState();
            return;
        }
        deviceHelper.unbindDevice(deviceInfo, new CSBaseListener() {
            @Override
            public void onError(int versionType, int errorCode, String errorMsg) {
                hideLoading();
                showError(getString(R.string.public_request_fail) + "[" + errorCode + "]");
            }

            @Override
            public void onSuccess(int versionType, Object data) {
                hideLoading();
                unbindDevice();
            }
        });
    }

    /**
     * 解绑设备.
     */
    private void unbindDevice() {
        // Releases the binding through DeviceBindManager.freeDevice for the user's pid and this
        // device, then clears local state. The callback stops when deviceInfo or the returned info
        // is null. When the returned id matches this device, ignoring case, the manager unbinds
        // and disconnects. After that the saved device is cleared, the empty layout shown, and
        // MainActivity asked to refresh its mine UI and resume the health fragment. Cast failures
        // are only logged.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        DeviceBindManager deviceBindManager = new DeviceBindManager();
        showLoading(getString(R.string.public_wait), true);
        deviceBindManager.freeDevice(VitaPhoneApplication.getInstance().getUserInfo().getPid(), deviceInfo, new DeviceBindManager.FreeCallback() {
            @Override
            public void onResult(boolean isSuccess, CSDeviceInfo csDeviceInfo, int errorCode) {
                hideLoading();
                if (deviceInfo == null || csDeviceInfo == null) {
                    return;
                }
                if (deviceInfo.getDeviceId().equalsIgnoreCase(csDeviceInfo.getDeviceId())) {
                    CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
                }
                PreferenceStore.setLastConnectDeviceInfo(null, VitaPhoneApplication.getInstance().getUserInfo().getPid());
                resetDeviceState();
                try {
                    ((MainActivity) getActivity()).refreshMineUI();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ((MainActivity) getActivity()).resumeHealthFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 在线升级设备固件
     */
    private void startOnlineUpgrade() {
        // Runs the online firmware upgrade through deviceHelper.updateDevice with only mHandler in
        // the config. It needs a network, sets upgrading, and updates the loading text from
        // onUpdating. Error and success run on the UI thread while the activity is alive. Both
        // clear upgrading, FLAG_KEEP_SCREEN_ON and the CSWakeUpUtils wake lock. Error 3131 shows
        // as a plain message and other errors as an error; success shows the success dialog and
        // hides the new-version label.
        if (!NetworkUtils.isNetworkConnected()) {
            showError(R.string.public_network_disconnect_retry);
            return;
        }

        showLoading("检测升级中", false);
        upgrading = true;
        deviceHelper.updateDevice(new CSDeviceUpdateConfig.CSDeviceUpdateConfigBuilder().setHandler(mHandler).build(), new CSUpdateListener() {

            @Override
            public void onError(final int versionType, final int errorCode, final String errorMsg) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            upgrading = false;
                            if (3131 == errorCode) {
                                showMsg(errorMsg);
                            } else {
                                showError(errorMsg);
                            }
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            CSWakeUpUtils.getInstance().releaseWakeLock();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(int i, Object o) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            upgrading = false;
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            showSuccessDialog();
                            mDeviceNewVersionTv.setVisibility(View.INVISIBLE);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            CSWakeUpUtils.getInstance().releaseWakeLock();
                        }
                    });
                }
            }

            @Override
            public void onUpdating(int type, int tag, Object data) {
                // Progress mapping. Tag 2 with a CSUpdateProcessMultiFileBean shows file number,
                // files needed and percent: file 2 of 3 at 45 gives "…2/3[45%]". Tag 2 without
                // that bean shows the bare sending text, tag 1 shows a second fixed text, and
                // other tags leave the loading text unchanged.
                if (tag == 2) {
                    if (data instanceof CSUpdateProcessMultiFileBean) {
                        CSUpdateProcessMultiFileBean cSUpdateProcessMultiFileBean = (CSUpdateProcessMultiFileBean) data;
                        showLoading("升级中，发送文件" + cSUpdateProcessMultiFileBean.getFileNum() + "/" + cSUpdateProcessMultiFileBean.getFileNeedNum() + "[" + cSUpdateProcessMultiFileBean.getFileSendProgress() + "%]", false);
                    } else {
                        showLoading("升级中，发送文件", false);
                    }
                } else if (tag == 1) {
                    showLoading("正在下载升级文件中", false);
                }
            }
        });
    }

    /**
     * 开始升级.
     *
     * @param sourcePath
     * @param path
     */
    private void startLocalUpgrade(String sourcePath, String path) {
        // Upgrades the connected device from a local file path. It uses a new operator for the
        // connection manager's device rather than deviceHelper. Without a network it refuses to
        // start unless the logged-in name is "sampleuser", ignoring case. setReleaseServer(false)
        // is set before the update and set back to true in both the success and error callbacks.
        if (!NetworkUtils.isNetworkConnected() && (VitaPhoneApplication.getInstance().getUserInfo() == null
                || !"sampleuser".equalsIgnoreCase(VitaPhoneApplication.getInstance().getUserInfo().getLoginname()))) {
            showError(R.string.public_network_disconnect_retry);
            return;
        }
        showLoading("检测升级中", false);
        DeviceOperator deviceHelperOperator = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());

        DraraLorBase.getInstance().setReleaseServer(false);
        deviceHelperOperator.updateDevice(new CSDeviceUpdateConfig.CSDeviceUpdateConfigBuilder().setLocalDirPath(sourcePath).setLocalFilePath(path).setHandler(mHandler).build(), new CSUpdateListener() {
            @Override
            public void onError(int versionType, final int errorCode, final String errorMsg) {
                DraraLorBase.getInstance().setReleaseServer(true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (3131 == errorCode) {
                            showMsg(errorMsg);
                        } else {
                            showError(errorMsg);
                        }
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        CSWakeUpUtils.getInstance().releaseWakeLock();
                    }
                });
            }

            @Override
            public void onSuccess(int type, Object data) {
                DraraLorBase.getInstance().setReleaseServer(true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showMsg("测试固件升级成功");
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        CSWakeUpUtils.getInstance().releaseWakeLock();
                    }
                });
            }

            @Override
            public void onUpdating(int type, int tag, Object data) {
                // Same progress mapping as the online upgrade: tag 2 with file details, tag 2
                // without, tag 1, and other tags ignored.
                if (tag == 2) {
                    if (data instanceof CSUpdateProcessMultiFileBean) {
                        CSUpdateProcessMultiFileBean cSUpdateProcessMultiFileBean = (CSUpdateProcessMultiFileBean) data;
                        showLoading("升级中，发送文件" + cSUpdateProcessMultiFileBean.getFileNum() + "/" + cSUpdateProcessMultiFileBean.getFileNeedNum() + "[" + cSUpdateProcessMultiFileBean.getFileSendProgress() + "%]", false);
                    } else {
                        showLoading("升级中，发送文件", false);
                    }
                } else if (tag == 1) {
                    showLoading("正在下载升级文件中", false);
                }
            }
        });
    }

    /**
     * Copies the reported power value into both the connection manager's device info and
     * deviceInfo, then draws it. Tags and rings get a level icon, empty text, and the charge icon
     * only in NIBP_WORK_STATE_CHARGING. Other devices get the plain battery icon and the number,
     * so 57 gives "57%". Any exception, including a null argument or manager info, stops the
     * drawing and is only logged.
     */
    private void updateBattery(ZFWorkStateResponse data) {
        try {
            CSDeviceInfo connectDeviceInfo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
            connectDeviceInfo.setBattery(data.getPowerValue());
            deviceInfo.setBattery(data.getPowerValue());

            if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                try {
                    mDeviceBatteryChargeIv.setVisibility(View.GONE);
                    // The charge icon is hidden first and shown again only in the charging state,
                    // so each report clears an earlier charging mark. doClick's charging check
                    // reads this visibility.
                    if (data.getWorkState() == ZFWorkStateResponse.NIBP_WORK_STATE_CHARGING) {
                        mDeviceBatteryChargeIv.setVisibility(View.VISIBLE);
                    }
                    mDeviceBatteryIv.setImageResource(getBatteryIcon(deviceInfo.getBattery()));
                    mDeviceBatteryTv.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mDeviceBatteryIv.setImageResource(R.drawable.ic_device_battery);
                mDeviceBatteryTv.setText(deviceInfo.getBattery() + "%");
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Draws steps, calories and distance from a step bean. Steps always come from the count.
     * Calories and distance use the bean's strings when present; otherwise StepArithmetic computes
     * them from the count, and it is also the fallback when string handling throws.
     */
    private void refreshStepInfo(ZFStepNumberBean data) {
        try {
            ZFStepNumberBean bean = data;
            mStepTv.setText("" + bean.getCountStep());
            try {
                if (!TextUtils.isEmpty(bean.getCalorieStr())) {
                    // Calories keep the part before the first '.', so "123.45" gives "123". A
                    // string with no '.' makes substring(0, -1) throw, which falls back to
                    // StepArithmetic.
                    mCaloriesTv.setText(bean.getCalorieStr().substring(0, (bean.getCalorieStr().indexOf("."))));
                } else {
                    mCaloriesTv.setText(new StepArithmetic().getCalorieString(bean.getCountStep()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                mCaloriesTv.setText(new StepArithmetic().getCalorieString(bean.getCountStep()));
            }

            try {
                if (!TextUtils.isEmpty(bean.getDistanceStr())) {
                    // 保留小数点后两位
                    int lenth = bean.getDistanceStr().length();
                    // Distance keeps at most two decimals. "1.23456" has its '.' at index 1, so
                    // num is 4 and "1.23" is shown. For "1.2", num 4 is more than the length 3, so
                    // it is clamped and "1.2" is shown.
                    int num = bean.getDistanceStr().indexOf(".") + 3;
                    if (lenth <= num) {
                        num = lenth;
                    }
                    mDistanceTv.setText(bean.getDistanceStr().substring(0, num));
                } else {
                    mDistanceTv.setText(new StepArithmetic().getDistanceString(bean.getCountStep()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                mDistanceTv.setText(new StepArithmetic().getDistanceString(bean.getCountStep()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides which setting and measure rows exist for the current data source. It first hides a
     * fixed set of optional rows and resets the find button text. Devices that are not tags
     * (getIsJiaHeAndLianRenTagByDeviceSource), rings or DEVICE_SOURCE_ZHONGZHI get their
     * notification rows adjusted and return early. The rest get a base layout followed by
     * ZHONGZHI, ring and VITA H1/H2 changes. Rows not touched keep the state the layout or an
     * earlier call left.
     */
    private void refreshViewVisibility() {
        // NAME and SN labels are written only for non-empty values. The tag path below overwrites
        // the SN label with the MAC.
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceName())) {
            mDeviceName.setText("NAME:" + deviceInfo.getDeviceName());
        }
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getLicense())) {
            mDeviceSn.setText("SN:" + deviceInfo.getLicense());
        }
        findViewById(R.id.tv_bp_measure).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_5).setVisibility(View.GONE);
        findViewById(R.id.tv_drink_measure).setVisibility(View.GONE);
        findViewById(R.id.device_info_activity_view_3).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_6).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_7).setVisibility(View.GONE);
        findViewById(R.id.tv_measure).setVisibility(View.GONE);
        findViewById(R.id.device_info_activity_view_5).setVisibility(View.GONE);
        findViewById(R.id.tv_nibp_auth_test).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_9).setVisibility(View.GONE);
        findViewById(R.id.tv_dynamic_nibp_setting).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_11).setVisibility(View.GONE);
        findViewById(R.id.device_info_activity_view_60).setVisibility(View.GONE);
        findViewById(R.id.tv_temperature_measure).setVisibility(View.GONE);
        findViewById(R.id.tv_temperature_calibrate).setVisibility(View.GONE);
        findViewById(R.id.device_info_activity_view_63).setVisibility(View.GONE);
        findViewById(R.id.tv_shipping_mode).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_13).setVisibility(View.GONE);
        findViewById(R.id.device_new_version_tv).setVisibility(View.GONE);
        findViewById(R.id.tv_reboot_device).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_15).setVisibility(View.GONE);
        findViewById(R.id.tv_mouse_on_off).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_17).setVisibility(View.GONE);
        findViewById(R.id.tv_sleep_setting).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_19).setVisibility(View.GONE);
        findViewById(R.id.tv_auto_measure_setting).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_21).setVisibility(View.GONE);
        findViewById(R.id.tv_mouse_setting).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_23).setVisibility(View.GONE);
        findViewById(R.id.tv_step_setting).setVisibility(View.GONE);
        findViewById(R.id.device_info_fragment_view_25).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.btn_find_device)).setText(R.string.device_info_find_device_new);
        // Applies to everything that is not a tag, ring or DEVICE_SOURCE_ZHONGZHI. The app, SMS
        // and call notification rows are dimmed to 0.4 alpha and disabled, and are re-enabled
        // below for UTE watches and DEVICE_SOURCE_LIANDAI.
        if (!CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource()) && deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI
                && !CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
            findViewById(R.id.tv_app_notify_setting).setAlpha(0.4f);
            findViewById(R.id.tv_app_notify_setting).setEnabled(false);
            findViewById(R.id.tv_sms_notify).setAlpha(0.4f);
            findViewById(R.id.tv_sms_notify).setEnabled(false);
            findViewById(R.id.tv_call_notify).setAlpha(0.4f);
            findViewById(R.id.tv_call_notify).setEnabled(false);
            // DEVICE_SOURCE_TW1, DEVICE_SOURCE_BLUEX, DEVICE_SOURCE_HAIER1 and
            // DEVICE_SOURCE_MANNIU1 also get these rows dimmed. The rows stay visible, and those
            // given setEnabled(false) ignore taps.
            if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_TW1 || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_BLUEX || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_HAIER1
                    || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_MANNIU1) {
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
            // UTE watches and DEVICE_SOURCE_LIANDAI get the notification rows back at full alpha
            // and lose the measure-alarm row.
            if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource()) || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                findViewById(R.id.tv_app_notify_setting).setAlpha(1f);
                findViewById(R.id.tv_app_notify_setting).setEnabled(true);
                findViewById(R.id.tv_sms_notify).setAlpha(1f);
                findViewById(R.id.tv_sms_notify).setEnabled(true);
                findViewById(R.id.tv_call_notify).setAlpha(1f);
                findViewById(R.id.tv_call_notify).setEnabled(true);
                findViewById(R.id.device_info_activity_view_6).setVisibility(View.GONE);
                findViewById(R.id.tv_measure_alarm).setVisibility(View.GONE);
                // Watch layout: the step summary, notification, weather, do-not-disturb,
                // raise-wrist, dynamic heart, online dial and measure rows are shown, and ECG is
                // hidden.
                if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
                    findViewById(R.id.device_info_activity_view_21).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_22).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_23).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_24).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_25).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_26).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_27).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_device_calories).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_29).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_30).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_device_distance).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_sms_notify).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_43).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_call_notify).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_41).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_app_notify_setting).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_45).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_8).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_weather_sync).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_ecg_measure).setVisibility(View.GONE);
                    findViewById(R.id.device_info_activity_view_11).setVisibility(View.GONE);
                    findViewById(R.id.tv_do_not_disturb).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_49).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_raise_wrist_bright).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_14).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_dynamic_heart_setting).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_33).setVisibility(View.VISIBLE);
                    // Data source 465 is the only UTE watch that does not get the R.id.tv_dynamic_spo2_setting row.
                    if (deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH) {
                        findViewById(R.id.tv_dynamic_spo2_setting).setVisibility(View.VISIBLE);
                        findViewById(R.id.device_info_activity_view_16).setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.tv_online_dial).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_18).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_measure).setVisibility(View.VISIBLE);
                    findViewById(R.id.device_info_activity_view_5).setVisibility(View.VISIBLE);
                }
                // DEVICE_SOURCE_LIANDAI adds the drink calibrate row and its divider through the
                // bound views.
                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                    mDeviceDrinkCalibrate.setVisibility(View.VISIBLE);
                    mDeviceDrinkCalibrateLineView.setVisibility(View.VISIBLE);
                }
            }
            // After this return, every row set below applies only to tags, rings and
            // DEVICE_SOURCE_ZHONGZHI.
            return;
        }
        // For this group the SN label shows the MAC from the device id instead of the license.
        mDeviceSn.setText("MAC:" + deviceInfo.getDeviceId());
        // The R.id.tv_drink_measure and R.id.rl_device_drink_calibrate rows appear only with the app debug flag.
        if (VitaPhoneApplication.getInstance().debugEnabled) {
            findViewById(R.id.tv_drink_measure).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_3).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_device_drink_calibrate).setVisibility(View.VISIBLE);
            findViewById(R.id.device_drink_calibrate_line_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_drink_measure).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_3).setVisibility(View.GONE);
            findViewById(R.id.rl_device_drink_calibrate).setVisibility(View.GONE);
            findViewById(R.id.device_drink_calibrate_line_view).setVisibility(View.GONE);
        }
        // Base layout for tags, rings and DEVICE_SOURCE_ZHONGZHI. The BP measure, sleep alarm,
        // firmware update and factory reset rows are visible and the watch-only rows hidden; the
        // branches below adjust it.
        findViewById(R.id.tv_bp_measure).setVisibility(View.VISIBLE);
        findViewById(R.id.device_info_fragment_view_5).setVisibility(View.VISIBLE);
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
        findViewById(R.id.tv_factory_reset).setVisibility(View.VISIBLE);
        // Data source 459 hides the R.id.tv_factory_reset row. Every other device shows the R.id.device_info_activity_view_46,
        // R.id.tv_send_calibrate, R.id.btn_sync_or_free and R.id.btn_find_device rows.
        if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
            findViewById(R.id.tv_factory_reset).setVisibility(View.GONE);
        } else {
            findViewById(R.id.device_info_activity_view_46).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_send_calibrate).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_sync_or_free).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_find_device).setVisibility(View.VISIBLE);
        }
        // DEVICE_SOURCE_ZHONGZHI shows both extra info views. The name label holds the MAC, the SN
        // label the license, and the production time is formatted as yyyy-MM-dd. The temperature
        // and ECG rows are shown, and the sync, find, test and drink rows hidden.
        if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
            findViewById(R.id.device_info_fragment_view_6).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_fragment_view_7).setVisibility(View.VISIBLE);
            mDeviceName.setText("MAC:" + deviceInfo.getDeviceId());
            try {
                mDeviceSn.setText("SN:" + deviceInfo.getLicense());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDeviceProductTimeTv.setText(CSDateFormatUtil.format(deviceInfo.getProductTime(), "yyyy-MM-dd"));
            findViewById(R.id.tv_measure).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_5).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_factory_reset).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_sync_or_free).setVisibility(View.GONE);
            findViewById(R.id.btn_find_device).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_58).setVisibility(View.GONE);
            findViewById(R.id.tv_nibp_test).setVisibility(View.GONE);
            findViewById(R.id.device_info_fragment_view_26).setVisibility(View.GONE);
            findViewById(R.id.tv_ecg_test).setVisibility(View.GONE);
            findViewById(R.id.tv_sleep_alarm).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_51).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_53).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_drink_measure).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_3).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_60).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_temperature_measure).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_temperature_calibrate).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_63).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_ecg_measure).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_11).setVisibility(View.VISIBLE);
        } else if (CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
            ((TextView) findViewById(R.id.btn_find_device)).setText(R.string.device_info_calibrate_sync);
            // Rings reuse the find button as calibrate sync, and doClick sends the calibration for
            // rings on it, so the separate send-calibrate row is hidden.
            findViewById(R.id.tv_send_calibrate).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_46).setVisibility(View.GONE);
            // Data source 487 is the only ring without the R.id.device_info_activity_view_21 to R.id.tv_device_distance rows and the
            // step setting rows.
            if (CSDeviceInfo.DEVICE_SOURCE_XWD_RING != deviceInfo.getDataSource()) {
                findViewById(R.id.device_info_activity_view_21).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_activity_view_22).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_activity_view_23).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_activity_view_24).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_activity_view_25).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_activity_view_26).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_activity_view_27).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_device_calories).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_activity_view_29).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_activity_view_30).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_device_distance).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_step_setting).setVisibility(View.VISIBLE);
                findViewById(R.id.device_info_fragment_view_25).setVisibility(View.VISIBLE);
            } else {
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
                findViewById(R.id.tv_step_setting).setVisibility(View.GONE);
                findViewById(R.id.device_info_fragment_view_25).setVisibility(View.GONE);
            }
            // Rings also get the auto measure, sleep setting, measure, shipping mode and reboot
            // rows, and lose the sleep alarm and mouse rows. The mouse on-off row comes back only
            // through the eight-tap entry in doClick.
            findViewById(R.id.tv_sleep_alarm).setVisibility(View.GONE);
            findViewById(R.id.device_info_activity_view_51).setVisibility(View.GONE);
            findViewById(R.id.tv_auto_measure_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_fragment_view_21).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_mouse_on_off).setVisibility(View.GONE);
            findViewById(R.id.device_info_fragment_view_17).setVisibility(View.GONE);
            findViewById(R.id.tv_mouse_setting).setVisibility(View.GONE);
            findViewById(R.id.device_info_fragment_view_23).setVisibility(View.GONE);
            findViewById(R.id.tv_sleep_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_fragment_view_19).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_measure).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_activity_view_5).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_shipping_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_fragment_view_13).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_reboot_device).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_fragment_view_15).setVisibility(View.VISIBLE);
        } else if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_H2 || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_H1) {
            // DEVICE_SOURCE_VITA_H2 and DEVICE_SOURCE_VITA_H1 add the dynamic NIBP setting row.
            findViewById(R.id.tv_dynamic_nibp_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.device_info_fragment_view_11).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取设备信息
     */
    private void syncDeviceData() {
        // Refreshes battery, firmware version and license after a connection. WiFi devices ask the
        // server for battery and online state. Bluetooth devices, only while connected, chain
        // three requests: battery, then version, then the license if it is unknown, each started
        // from the previous one's success. It returns early without a device, without an operator
        // (after resetting), or while MainActivity syncs a UTE watch.
        if (deviceInfo == null) {
            return;
        }
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceInfo.getDataSource());
        }
        if (deviceHelper == null) {
            showError(R.string.public_data_exception);
            resetDeviceState();
            return;
        }
        // Only watches from getIsUTEWatchByDeviceSource are skipped during MainActivity's sync;
        // other devices go on.
        if (deviceInfo != null && ((MainActivity) getActivity()).isSyncing && CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
            CSLOG.d(TAG, "正在同步中，先跳过");
            return;
        }
        if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
            showLoading(getString(R.string.public_wait));
            // WiFi query with ext "battery", level 1 and type 101, identified by did, IMEI,
            // license, login name and pid. Success copies battery and connect state into
            // deviceInfo and redraws.
            CSWifiDeviceInfoSyncDataConfig cswifiDeviceInfoSyncDataConfig = new CSWifiDeviceInfoSyncDataConfig();
            cswifiDeviceInfoSyncDataConfig.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
            cswifiDeviceInfoSyncDataConfig.setDid(deviceInfo.getDid());
            cswifiDeviceInfoSyncDataConfig.setExt("battery");
            cswifiDeviceInfoSyncDataConfig.setImei(deviceInfo.getImei());
            cswifiDeviceInfoSyncDataConfig.setSn(deviceInfo.getLicense());
            cswifiDeviceInfoSyncDataConfig.setLevel(1);
            cswifiDeviceInfoSyncDataConfig.setType(101);
            cswifiDeviceInfoSyncDataConfig.setThridloginname(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
            cswifiDeviceInfoSyncDataConfig.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());

            deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WIFI_BATTERY_AND_ONLINE, cswifiDeviceInfoSyncDataConfig), new CSBaseListener() {
                @Override
                public void onError(int versionType, int errorCode, String errorMsg) {
                    hideLoading();
                }

                @Override
                public void onSuccess(int versionType, Object data) {
                    hideLoading();
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    CSDeviceInfo csDeviceInfo = (CSDeviceInfo) data;
                    if (csDeviceInfo != null) {
                        deviceInfo.setBattery(csDeviceInfo.getBattery());
                        deviceInfo.setDeviceConnectState(csDeviceInfo.getDeviceConnectState());
                        updateConnectState(deviceInfo.getDeviceConnectState());
                    }
                    mDeviceBatteryTv.setText(deviceInfo.getBattery() + "%");
                }
            });
        } else {
            // The Bluetooth chain runs only while connected. Otherwise nothing is requested and no
            // loading is shown.
            if (deviceInfo.isConnectState()) {
                deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO, deviceInfo), new CSBaseListener() {
                    @Override
                    public void onError(int versionType, int errorCode, String errorMsg) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(int versionType, Object data) {
                        hideLoading();
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        final ZFWorkStateResponse response = (ZFWorkStateResponse) data;
                        updateBattery(response);
                        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_VERSION_INFO, null), new CSBaseListener() {
                            @Override
                            public void onSuccess(int versionType, Object data) {
                                // An empty version reply stops the chain here, so neither the
                                // update check nor the license request runs.
                                if (data == null || TextUtils.isEmpty(data.toString())) {
                                    return;
                                }
                                // Inside this try, a segment that is not a number, or fewer than
                                // three dot parts, throws and skips everything after it. That
                                // includes version storage and both update checks.
                                try {
                                    if (data.toString().contains("@")) {
                                        // 版本号第四段合并进第三段：第三段 * 16 + 第四段
                                        String[] array = data.toString().split("@");
                                        String[] version = array[0].split("\\.");
                                        int lastVersionNum;
                                        String newVersion1 = "";
                                        if (version.length > 3) {
                                            lastVersionNum = Integer.parseInt(version[2]) * 16 + Integer.parseInt(version[3]);
                                            newVersion1 = version[0] + "." + version[1] + "." + lastVersionNum;
                                        } else {
                                            lastVersionNum = Integer.parseInt(version[2]);
                                            newVersion1 = version[0] + "." + version[1] + "." + lastVersionNum;
                                        }
                                        // Eleven or more fields show "version@field2@field10".
                                        // DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL,
                                        // DEVICE_SOURCE_LIANREN_TAG and DEVICE_SOURCE_SUANHUA_TAG
                                        // replace that with "old@new". Here old is field 10, or
                                        // field 1 when field 10 is empty, reformatted the same
                                        // way. Fewer fields show "version@field2".
                                        if (array.length > 10) {
                                            mDeviceVersionTv.setText(newVersion1 + "@" + array[2] + "@" + array[10]);
                                            if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL ||
                                                    deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG ||
                                                    deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG
                                            ) {
                                                String oldVersion = array[10];
                                                if (TextUtils.isEmpty(oldVersion)) {
                                                    oldVersion = array[1];
                                                }
                                                version = oldVersion.split("\\.");
                                                if (version.length > 3) {
                                                    lastVersionNum = Integer.parseInt(version[2]) * 16 + Integer.parseInt(version[3]);
                                                    oldVersion = version[0] + "." + version[1] + "." + lastVersionNum;
                                                } else {
                                                    lastVersionNum = Integer.parseInt(version[2]);
                                                    oldVersion = version[0] + "." + version[1] + "." + lastVersionNum;
                                                }
                                                mDeviceVersionTv.setText(oldVersion + "@" + newVersion1);
                                            }
                                        } else {
                                            mDeviceVersionTv.setText(newVersion1 + "@" + array[2]);
                                        }
                                    } else {
                                        mDeviceVersionTv.setText(data.toString());
                                    }
                                    // The raw reply, not the formatted text, is stored on the
                                    // manager's device, on deviceInfo and through
                                    // CSPreferenceSettingUtils. csDeviceInfo carries only version
                                    // and license into checkDeviceUpdate.
                                    final CSDeviceInfo csDeviceInfo = new CSDeviceInfo();
                                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(data.toString());
                                    deviceInfo.setVersion(data.toString());
                                    csDeviceInfo.setVersion(data.toString());
                                    csDeviceInfo.setVersion(data.toString());
                                    CSPreferenceSettingUtils.putHardwareSoftVersion(data.toString());
                                    csDeviceInfo.setLicense(deviceInfo.getLicense());
                                    // The silent update check runs right away when the license is
                                    // already known; otherwise it waits for the license request
                                    // below.
                                    if (!TextUtils.isEmpty(csDeviceInfo.getLicense()))
                                        checkDeviceUpdate(csDeviceInfo, false);
                                    if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
                                        mDeviceSn.setText("SN:" + deviceInfo.getLicense());
                                    } else {
                                        if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.getLicense())) {
                                            // License request 12901 runs only for devices other
                                            // than DEVICE_SOURCE_ZHONGZHI that have an empty
                                            // license. State 1 shows the invalid-SN text. Any
                                            // other state stores the license, shows the MAC for
                                            // tags and rings and the SN otherwise, and runs the
                                            // silent update check.
                                            deviceHelper.syncData(new CSDeviceSyncDataConfig(12901, null), new CSBaseListener() {
                                                @Override
                                                public void onSuccess(int versionType, Object data) {
                                                    if (data != null) {
                                                        try {
                                                            ZFLicenseResponse res = (ZFLicenseResponse) data;
                                                            if (res.getState() == 1) {
                                                                mDeviceSn.setText(R.string.device_info_problem_sn_invalid);
                                                            } else {
                                                                deviceInfo.setLicense(res.getLicense());
                                                                if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                                                                    mDeviceSn.setText("MAC:" + deviceInfo.getDeviceId());
                                                                } else {
                                                                    mDeviceSn.setText("SN:" + res.getLicense());
                                                                }
                                                                csDeviceInfo.setLicense(deviceInfo.getLicense());
                                                                checkDeviceUpdate(csDeviceInfo, false);
                                                            }
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(int versionType, int errorCode, String errorMsg) {

                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onError(int versionType, int errorCode, String errorMsg) {
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 修改版本.
     *
     * @param filePath
     */
    public void confirmUpgrade(final String filePath) {
        // Asks for confirmation before a local-file upgrade of filePath, then runs
        // startLocalUpgrade with an empty directory. The dialog shows the part after the last '/',
        // so "/sdcard/fw/a.bin" shows "a.bin". A path without '/' gives lastIndexOf -1, so the
        // whole path shows, and a null path throws and falls back to null.
        String fileName;
        try {
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            fileName = filePath;
        }
        AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.public_ok)).setTitle(getString(R.string.public_warm_suggest)).setContent("请确认是否要升级文件名：\n" + fileName).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocalUpgrade("", filePath);
            }
        }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * One ButterKnife handler for every listed id. Before the switch it applies four gates in
     * order: the fast-double-click filter; a disconnected-Bluetooth filter that allows only the
     * connect-state, retry, unbind, NIBP guide and add-device ids; a MainActivity sync check; and
     * a charging check for tags and rings. The switch then opens a screen or starts a command for
     * each id.
     */
    @OnClick({
            R.id.btn_find_device, R.id.btn_unbind_device, R.id.btn_sync_or_free, R.id.iv_device_info, R.id.ll_add_device,
            R.id.tv_medicine_alarm, R.id.tv_bp_measure, R.id.tv_app_notify_setting, R.id.tv_auto_measure_setting, R.id.tv_start_calibrate,
            R.id.tv_start_calibrate_1, R.id.rl_device_drink_calibrate, R.id.tv_call_notify, R.id.tv_clear_calibrate, R.id.tv_clear_server_calibrate,
            R.id.tv_online_dial, R.id.tv_do_not_disturb, R.id.tv_measure_alarm, R.id.tv_dynamic_heart_setting, R.id.tv_dynamic_nibp_setting,
            R.id.tv_dynamic_spo2_setting, R.id.tv_ecg_measure, R.id.tv_firmware_update, R.id.tv_sleep_alarm, R.id.tv_mouse_on_off,
            R.id.tv_measure, R.id.tv_drink_measure, R.id.tv_nibp_test, R.id.tv_nibp_auth_test, R.id.tv_ecg_test,
            R.id.tv_raise_wrist_bright, R.id.tv_reboot_device, R.id.tv_factory_reset, R.id.tv_send_calibrate, R.id.tv_shipping_mode,
            R.id.tv_sit_long_tips, R.id.tv_sleep_setting, R.id.tv_sms_notify, R.id.rl_device_sn, R.id.tv_step_target,
            R.id.tv_step_setting, R.id.tv_temperature_calibrate, R.id.tv_temperature_measure, R.id.tv_weather_sync, R.id.tv_mouse_setting,
            R.id.tv_no_calibrate_measure, R.id.tv_system_check, R.id.tv_choose_file, R.id.tv_nibp_correct_guide, R.id.tv_device_connect_state,
            R.id.tv_device_retry_connect
    })
    public void doClick(View view) {
        // The fast-double-click filter does not apply to id R.id.iv_device_info. That id needs eight taps
        // within 3000 ms to open the test entries.
        if (ButtonUtils.isFastDoubleClick(view.getId()) && view.getId() != R.id.iv_device_info) {
            return;
        }
        // 未连接时只允许部分入口
        if (deviceInfo != null && deviceInfo.getDeviceConnectType() != DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI && !deviceInfo.isConnectState()
                && view.getId() != R.id.tv_device_connect_state && view.getId() != R.id.tv_device_retry_connect && view.getId() != R.id.btn_unbind_device
                && view.getId() != R.id.btn_unbind_device && view.getId() != R.id.tv_nibp_correct_guide && view.getId() != R.id.ll_add_device) {
            // WiFi devices and a null deviceInfo pass this gate. A disconnected Bluetooth device
            // gets no feedback for a blocked id.
            return;
        }
        // While MainActivity is syncing and the device is connected, every id except unbind only
        // shows the syncing toast.
        if (((MainActivity) getActivity()).isSyncing && deviceInfo.isConnectState() && view.getId() != R.id.btn_unbind_device) {
            showMsg(getString(R.string.syncing));
            return;
        }
        if (deviceInfo != null && (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource())
                || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource()))
                && mDeviceBatteryChargeIv.getVisibility() == View.VISIBLE
                && (view.getId() == R.id.tv_temperature_measure
                || view.getId() == R.id.tv_bp_measure
                || view.getId() == R.id.tv_measure
                || view.getId() == R.id.tv_start_calibrate_1
                || view.getId() == R.id.tv_start_calibrate)) {
            // Charging is read from mDeviceBatteryChargeIv, which updateBattery shows only in the
            // charging work state. For tags and rings it blocks the temperature, BP, measure and
            // both calibrate rows behind a notice.
            AlertDialog dialog = AlertUtils.createSingleChoiceDialog(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.public_warm_suggest))
                    .setContent(getString(R.string.device_info_is_chargeing_tip)).setCanCancelOutSide(false).setRightClickDismiss(true)
                    .setRightBtnStr(getString(R.string.public_know))
                    .setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }));
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
            return;
        }

        switch (view.getId()) {
            case R.id.btn_find_device:
                // Rings use this button for calibrate sync, matching the label
                // refreshViewVisibility gives it. Other devices run the find-device flow.
                if (CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                    sendCalibrateInfoToDevice();
                    break;
                }
                sendWearSetting();
                break;
            case R.id.btn_unbind_device:
                // Unbind goes straight to the server release without a device command.
                // sendUnbindCommand is the WiFi path that asks the device first.
                unbindDevice();
                break;
            case R.id.btn_sync_or_free:
                if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
                    sendUnbindCommand();
                    return;
                }
                // Bluetooth sync shows loading and posts the string
                // "EVENT_DEVICE_GET_SYNC_NUM_USER" plus TAG. Answers come back to onEvent as
                // strings carrying TAG, for example
                // "EVENT_DEVICE_SHOW_NEED_NUMDeviceInfoFragment25".
                showLoading(getString(R.string.public_wait), true);
                EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM_USER" + TAG);
                break;
            case R.id.iv_device_info:
                // 连续点击 8 次打开测试入口
                if (1 == ClickUtils.continuousClick(8, 3000L)) {
                    // Devices that are neither tags nor DEVICE_SOURCE_ZHONGZHI react only if they
                    // are rings, which get the mouse on-off row. Tags and DEVICE_SOURCE_ZHONGZHI
                    // get the NIBP, ECG, auth and system-check test rows, and the toast text
                    // depends on whether mDeviceSnRl is GONE.
                    if (deviceInfo != null) {
                        if (!CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource())
                                && CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI != deviceInfo.getDataSource()) {
                            if (CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                                showMsg("已经开启了空鼠模式设置入口");
                                findViewById(R.id.tv_mouse_on_off).setVisibility(View.VISIBLE);
                                findViewById(R.id.device_info_fragment_view_17).setVisibility(View.VISIBLE);
                            }
                        } else {
                            findViewById(R.id.device_info_activity_view_58).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_nibp_test).setVisibility(View.VISIBLE);
                            findViewById(R.id.device_info_fragment_view_26).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_ecg_test).setVisibility(View.VISIBLE);
                            findViewById(R.id.device_info_fragment_view_9).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_nibp_auth_test).setVisibility(View.VISIBLE);
                            findViewById(R.id.device_info_fragment_view_32).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_system_check).setVisibility(View.VISIBLE);
                            showMsg(8 == mDeviceSnRl.getVisibility() ? "已经开启了工厂测试" : "已经关闭了工厂测试");
                        }
                    }
                }
                break;
            case R.id.ll_add_device:
                // The current connection is closed before the scan screen opens.
                CSConnectDeviceManager.getInstance().disConnect();
                startActivity(new Intent(getActivity(), CommonScanBluetoothDeviceActivity.class));
                break;
            case R.id.tv_system_check:
                // The self test uses a new operator for the manager's connected device. Each
                // status field of 0 gets one label and any other value the other; Cs1262 is
                // written as 0 != status but maps the same way. Failures show a toast with the
                // code and message.
                DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())
                        .syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_GET_SELF_TEST_RESULT, null), new CSBaseListener() {
                            @Override
                            public void onError(int versionType, int errorCode, String errorMsg) {
                                showMsg("获取失败[" + errorCode + "]," + errorMsg);
                            }

                            @Override
                            public void onSuccess(int versionType, Object data) {
                                if (null != data && data instanceof ZFSystemCheckResultResponse) {
                                    ZFSystemCheckResultResponse response = (ZFSystemCheckResultResponse) data;
                                    String result = "cpu=" + (0 == response.getCpuStatus() ? "正常" : "异常") +
                                            "\r\n gSensorStatus=" + (0 == response.getgSensorStatus() ? "正常" : "异常") +
                                            " \r\ntemp1Status=" + (0 == response.getTemp1Status() ? "正常" : "异常") +
                                            " \r\ntemp2Status=" + (0 == response.getTemp2Status() ? "正常" : "异常") +
                                            "\r\ntemp3Status=" + (0 == response.getTemp3Status() ? "正常" : "异常") +
                                            " \r\nAw3201Status=" + (0 == response.getAw3201Status() ? "正常" : "异常") +
                                            "\r\nCs1262Status=" + (0 != response.getCs1262Status() ? "异常" : "正常");
                                    showMessageDialog(result);
                                }
                            }
                        });
                break;
            case R.id.tv_choose_file:
                // Choosing a file needs a connected device in the connection manager.
                // MainActivity's chooseFile does the picking.
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    ((MainActivity) getActivity()).chooseFile();
                } else {
                    showError("请先去连接设备再点击此功能");
                }
                break;
            case R.id.tv_nibp_correct_guide:
                startActivity(new Intent(getContext(), NibpCorrectMeasureGuidanceActivity.class));
                break;
            case R.id.tv_device_retry_connect:
                // Request code 212 with the location rationale. onGranted ignores the code and
                // toggles the connection. onDenied does nothing, so a denial leaves the screen as
                // it was.
                PermissionRequester.request(getActivity(), 212, getString(R.string.bluetooth_need_location_permission), this);
                break;
            case R.id.tv_medicine_alarm: {
                Intent intent = new Intent(getActivity(), AlarmListActivity.class);
                // alarmType 1 is for the medicine row, 2 for the measure alarm row and 3 for the
                // sleep alarm row, all in AlarmListActivity.
                intent.putExtra("alarmType", 1);
                startActivity(intent);
                break;
            }
            case R.id.tv_bp_measure: {
                // DEVICE_SOURCE_JIAHE_PHONE_STICKER measures through the server screen and skips
                // the guide and the other routes.
                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                    Intent intent = new Intent(getActivity(), ServerNibpCalibrateOrMeasureActivity.class);
                    intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE);
                    startActivity(intent);
                    break;
                }
                // If reading the pid throws, pid stays 0 and the first-guide flag is read for pid
                // 0.
                long pid = 0;
                try {
                    pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // && binds tighter than ||, so the source test is (not a tag and not a ring) or
                // DEVICE_SOURCE_SUANHUA_TAG. A ring with invalid body info skips the guide. A
                // SUANHUA tag with invalid body info and the flag set sees it.
                if (-1 == InputValidator.validateBodyInfo(VitaPhoneApplication.getInstance().getUserInfo())
                        && (!CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource())
                        && !CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())
                        || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG)
                        && PreferenceStore.isCompleteUserInfoFirstGuide(pid)) {
                    showMeasureGuideDialog(0);
                    break;
                }
                // Routing: DEVICE_SOURCE_ZHONGZHI and rings open AllMeasureActivity;
                // DEVICE_SOURCE_VITA_H2 and DEVICE_SOURCE_VITA_H1 open PpgAndEcgMeasureActivity;
                // every other source opens NibpMeasureActivity.
                if (deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI && !CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                    if (deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_VITA_H2 && deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_VITA_H1) {
                        startActivity(new Intent(getActivity(), NibpMeasureActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), PpgAndEcgMeasureActivity.class));
                    }
                } else {
                    startActivity(new Intent(getActivity(), AllMeasureActivity.class));
                }
                break;
            }
            case R.id.tv_app_notify_setting:
                startActivity(new Intent(getActivity(), AppMsgNotifySettingActivity.class));
                break;
            case R.id.tv_auto_measure_setting:
                startActivity(new Intent(getActivity(), AutoNibpHeartTempDeviceSettingActivity.class));
                break;
            case R.id.tv_start_calibrate:
            case R.id.tv_start_calibrate_1: {
                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                    Intent intent = new Intent(getActivity(), ServerNibpCalibrateOrMeasureActivity.class);
                    intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE);
                    startActivity(intent);
                    break;
                }
                long pid = 0;
                try {
                    pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With invalid body info, sources that pass the same test as BP measure see the
                // guide dialog while the flag holds, and afterwards go straight to
                // CalibrateTipActivity. Other tags and rings must fill in user info first. Valid
                // body info always opens CalibrateTipActivity.
                if (-1 == InputValidator.validateBodyInfo(VitaPhoneApplication.getInstance().getUserInfo())) {
                    if (!CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource())
                            && !CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())
                            || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG) {
                        if (PreferenceStore.isCompleteUserInfoFirstGuide(pid)) {
                            showMeasureGuideDialog(-1);
                        } else {
                            startActivity(new Intent(getActivity(), CalibrateTipActivity.class));
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), RegisterUserInfoActivity.class);
                        intent.putExtra("flag", "calibrate");
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getActivity(), CalibrateTipActivity.class));
                }
                break;
            }
            case R.id.rl_device_drink_calibrate: {
                Intent intent = new Intent(getActivity(), CalibrateTipActivity.class);
                intent.putExtra("drinkFlag", 1);
                startActivity(intent);
                break;
            }
            case R.id.tv_call_notify: {
                Intent intent = new Intent(getActivity(), SMSCallPhoneNotifySettingActivity.class);
                // The call row passes type 0 and the SMS row type 1 to the same
                // SMSCallPhoneNotifySettingActivity.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            }
            case R.id.tv_clear_calibrate:
                showLoading(getString(R.string.public_wait));
                // Clearing the device calibration reports success through onMeasuringValue;
                // onSuccess is empty here. DEVICE_SOURCE_JIAHE_WATCH reads the _new texts.
                measureHelper.restartMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CLEAR_DEVICE_PCO, 1), new CSMeasureListener() {
                    @Override
                    public void onError(int versionType, int errorCode, String errorMsg) {
                        hideLoading();
                        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != deviceInfo.getDataSource()) {
                            showSyncErrorDialog(errorCode, getString(R.string.measure_nibp_clear_calibrate_fail) + "[" + errorCode + "]");
                        } else {
                            showSyncErrorDialog(errorCode, getString(R.string.measure_nibp_clear_calibrate_fail_new) + "[" + errorCode + "]");
                        }
                    }

                    @Override
                    public void onMeasuringValue(int versionType, Object data) {
                        hideLoading();
                        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != deviceInfo.getDataSource()) {
                            showMessageDialog(getString(R.string.measure_nibp_clear_calibrate_success));
                        } else {
                            showMessageDialog(getString(R.string.measure_nibp_clear_calibrate_success_new));
                        }
                    }

                    @Override
                    public void onMeasuringWave(int versionType, int tag, Object data) {

                    }

                    @Override
                    public void onSuccess(int versionType, Object data) {

                    }
                });
                break;
            case R.id.tv_clear_server_calibrate: {
                // Data source and SN are read from the connection manager when the row is tapped,
                // before the confirm dialog, and captured for the request.
                final int dataSource = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource();
                final String sn = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense();
                String content = getString(R.string.measure_nibp_clear_server_info_tip_new);
                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != deviceInfo.getDataSource()) {
                    content = getString(R.string.measure_nibp_clear_server_info_tip);
                }
                AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.public_ok)).setTitle(getString(R.string.public_warm_suggest)).setContent(content).setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading(getString(R.string.public_wait));
                                CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
                                calibrateInfo.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                                calibrateInfo.setSn(sn);
                                calibrateInfo.setData_source(dataSource);
                                // Unlike the device clear above, the server clear reports success
                                // through onSuccess.
                                measureHelper.restartMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CLEAR_SERVER_PCO, calibrateInfo), new CSMeasureListener() {
                                    @Override
                                    public void onError(int versionType, int errorCode, String errorMsg) {
                                        hideLoading();
                                        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != deviceInfo.getDataSource()) {
                                            showSyncErrorDialog(errorCode, getString(R.string.measure_nibp_clear_calibrate_fail) + "[" + errorCode + "]");
                                        } else {
                                            showSyncErrorDialog(errorCode, getString(R.string.measure_nibp_clear_calibrate_fail_new) + "[" + errorCode + "]");
                                        }
                                    }

                                    @Override
                                    public void onSuccess(int versionType, Object data) {
                                        hideLoading();
                                        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != deviceInfo.getDataSource()) {
                                            showMessageDialog(getString(R.string.measure_nibp_clear_calibrate_success));
                                        } else {
                                            showMessageDialog(getString(R.string.measure_nibp_clear_calibrate_success_new));
                                        }
                                    }

                                    @Override
                                    public void onMeasuringValue(int versionType, Object data) {
                                    }

                                    @Override
                                    public void onMeasuringWave(int versionType, int tag, Object data) {

                                    }
                                });
                            }
                        }));
                dialog.show();
                AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
                break;
            }
            case R.id.tv_online_dial:
                startActivity(new Intent(getActivity(), OnlineDialActivity.class));
                break;
            case R.id.tv_do_not_disturb:
                startActivity(new Intent(getActivity(), DontDisturbModeActivity.class));
                break;
            case R.id.tv_measure_alarm: {
                Intent intent = new Intent(getActivity(), AlarmListActivity.class);
                intent.putExtra("alarmType", 2);
                startActivity(intent);
                break;
            }
            case R.id.tv_dynamic_heart_setting:
                startActivity(new Intent(getActivity(), DynamicHeartDeviceSettingActivity.class));
                break;
            case R.id.tv_dynamic_nibp_setting:
                startActivity(new Intent(getContext(), DynamicNibpSettingActivity.class));
                break;
            case R.id.tv_dynamic_spo2_setting:
                startActivity(new Intent(getActivity(), DynamicSpo2DeviceSettingActivity.class));
                break;
            case R.id.tv_ecg_measure:
                startActivity(new Intent(getActivity(), EcgMeasureActivity.class));
                break;
            case R.id.tv_firmware_update:
                // User-triggered check. Unlike the silent check after a connection, it shows the
                // network error and loading.
                checkDeviceUpdate(deviceInfo, true);
                break;
            case R.id.tv_sleep_alarm: {
                Intent intent = new Intent(getActivity(), AlarmListActivity.class);
                intent.putExtra("alarmType", 3);
                startActivity(intent);
                break;
            }
            case R.id.tv_mouse_on_off:
                startActivity(new Intent(getActivity(), MouseDeviceOnOffSettingActivity.class));
                break;
            case R.id.tv_measure: {
                // Only DEVICE_SOURCE_ZHONGZHI, rings and UTE watches open NibpMeasureActivity from
                // this row; other sources do nothing. Watches add the isClinic extra set to true.
                if (deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI
                        && !CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())
                        && !CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
                    break;
                }
                Intent intent = new Intent(getActivity(), NibpMeasureActivity.class);
                if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
                    intent.putExtra("isClinic", true);
                }
                startActivity(intent);
                break;
            }
            case R.id.tv_drink_measure: {
                // Drink measurement needs the test-nurse preference or the debug flag.
                // DEVICE_SOURCE_JIAHE_PHONE_STICKER then uses the server screen and others use
                // DrinkMeasureActivity, both with the drink measure type.
                if (!PreferenceStore.isMeasureTestNurse() && !VitaPhoneApplication.getInstance().debugEnabled) {
                    showMsg(R.string.funtion_no_support);
                    break;
                }
                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                    Intent intent = new Intent(getActivity(), ServerNibpCalibrateOrMeasureActivity.class);
                    intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE_DRINK);
                    startActivity(intent);
                    break;
                }
                Intent intent = new Intent(getActivity(), DrinkMeasureActivity.class);
                intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE_DRINK);
                startActivity(intent);
                break;
            }
            case R.id.tv_nibp_test:
                startActivity(new Intent(getActivity(), NibpTestMeasureActivity.class));
                break;
            case R.id.tv_nibp_auth_test:
                startActivity(new Intent(getActivity(), NibpAuthTestMeasureActivity.class));
                break;
            case R.id.tv_ecg_test:
                startActivity(new Intent(getActivity(), EcgTestMeasureActivity.class));
                break;
            case R.id.tv_raise_wrist_bright:
                startActivity(new Intent(getActivity(), RaiseWristBrightenScreenDeviceSettingActivity.class));
                break;
            case R.id.tv_reboot_device:
                // Reboot and shipping mode are allowed for rings only. Factory reset is also
                // allowed for UTE watches and DEVICE_SOURCE_ZHONGZHI. Other sources get the
                // not-supported toast.
                if (CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                    confirmReboot();
                    break;
                }
                showMsg(R.string.start_measure_no_support_by_watch);
                break;
            case R.id.tv_factory_reset:
                if (!CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())
                        && deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI
                        && !CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                    showMsg(R.string.start_measure_no_support_by_watch);
                    break;
                }
                confirmFactoryReset();
                break;
            case R.id.tv_send_calibrate:
                sendCalibrateInfoToDevice();
                break;
            case R.id.tv_shipping_mode:
                if (CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                    confirmShutdown();
                    break;
                }
                showMsg(R.string.start_measure_no_support_by_watch);
                break;
            case R.id.tv_sit_long_tips:
                startActivity(new Intent(getActivity(), SitLongTipsActivity.class));
                break;
            case R.id.tv_sleep_setting:
                startActivity(new Intent(getActivity(), SleepDeviceSettingActivity.class));
                break;
            case R.id.tv_sms_notify: {
                Intent intent = new Intent(getActivity(), SMSCallPhoneNotifySettingActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            }
            case R.id.rl_device_sn:
                startActivity(new Intent(getActivity(), WriteSnActivity.class));
                break;
            case R.id.tv_step_target:
                startActivity(new Intent(getActivity(), StepTargetSettingActivity.class));
                break;
            case R.id.tv_step_setting:
                startActivity(new Intent(getContext(), StepSettingActivity.class));
                break;
            case R.id.tv_temperature_calibrate:
                startActivity(new Intent(getActivity(), TemperatureCalibrateActivity.class));
                break;
            case R.id.tv_temperature_measure:
                startActivity(new Intent(getActivity(), TemperatureMeasureActivity.class));
                break;
            case R.id.tv_weather_sync:
                startActivity(new Intent(getActivity(), WeatherSyncDeviceSettingActivity.class));
                break;
            case R.id.tv_mouse_setting:
                startActivity(new Intent(getActivity(), MouseSettingActivity.class));
                break;
            case R.id.tv_no_calibrate_measure:
                startActivity(new Intent(getActivity(), NoCalibrateMeasureActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Handles the two messages this fragment posts to mHandler. 100001 refreshes battery and steps
     * and re-arms itself 300000 ms (5 minutes) later, first removing any queued copy so only one
     * loop runs; onEvent starts and stops it. 100003 carries a ZFWorkStateResponse from
     * onWorkStateEvent and draws the battery; a wrong object type is caught and logged.
     */
    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        int what = msg.what;
        if (what == 100001) {
            updateBatteryAndStep();
            mHandler.removeMessages(100001);
            mHandler.sendEmptyMessageDelayed(100001, 300000L);
        } else if (what == 100003) {
            try {
                updateBattery((ZFWorkStateResponse) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        CSLOG.i(TAG, "initData()");
    }

    /**
     * Restores the last device for the current user's pid. Without one it shows the empty layout
     * and a one-time highlight guide on the add-device entry. With one it starts from
     * disconnected, creates both operators (resetting on a null one) and draws the device. It then
     * starts the first connection by clicking the retry view, which leads through the permission
     * request to onGranted with pendingInitialConnect set.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // deviceInfo and initialDeviceInfo come from two reads of the same saved device for the
        // current pid.
        deviceInfo = PreferenceStore.getLastConnectDeviceInfo(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        initialDeviceInfo = PreferenceStore.getLastConnectDeviceInfo(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        if (deviceInfo == null) {
            mDeviceInfoSv.setVisibility(View.GONE);
            mEmptyDeviceCl.setVisibility(View.VISIBLE);
            com.app.hubert.guide.model.HighlightOptions targetOptions = new com.app.hubert.guide.model.HighlightOptions.Builder().setRelativeGuide(new RelativeGuide(R.layout.device_info_fragment, Gravity.BOTTOM, 10) {
                @Override
                protected void onLayoutInflated(View tooltipView) {
                    super.onLayoutInflated(tooltipView);
                    tooltipView.findViewById(R.id.tv_guide_i_know).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                guideController.remove();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        guideController.remove();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mDeviceAddLl.callOnClick();
                }
            }).build();

            // NewbieGuide label "guideAddBindDevice" with setShowCounts(1) shows this guide once.
            // A tap on the highlight removes it and clicks the add-device entry, and removal
            // clears the bind-device guide preference.
            com.app.hubert.guide.NewbieGuide.with(getActivity())
                    .setLabel("guideAddBindDevice")
                    .setShowCounts(1)
                    .addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance().setEverywhereCancelable(false).addHighLightWithOptions(mDeviceAddLl, targetOptions))
                    .setOnGuideChangedListener(new com.app.hubert.guide.listener.OnGuideChangedListener() {
                        @Override
                        public void onRemoved(com.app.hubert.guide.core.Controller controller) {
                            PreferenceStore.setBindDeviceGuide(false);
                        }

                        @Override
                        public void onShowed(com.app.hubert.guide.core.Controller controller) {
                            guideController = controller;
                        }
                    })
                    .show();
        } else {
            // Whatever connect state was saved, the screen starts disconnected until a
            // CSConnectEventBean says otherwise.
            deviceInfo.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
            mDeviceInfoSv.setVisibility(View.VISIBLE);
            mEmptyDeviceCl.setVisibility(View.GONE);
            if (deviceHelper == null) {
                deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceInfo.getDataSource());
            }
            if (deviceHelper == null) {
                showError(R.string.public_data_exception);
                resetDeviceState();
                return;
            }
            if (measureHelper == null) {
                measureHelper = DraraLorMeasureManager.getMeasureHelper(deviceInfo.getDataSource());
            }
            if (measureHelper == null) {
                showError(R.string.public_data_exception);
                resetDeviceState();
                return;
            }
            refreshDeviceUi();
            pendingInitialConnect = true;
            mDeviceRetryConnectTv.callOnClick();
        }
    }

    /**
     * 更新电量与步数的信息.
     */
    public void updateBatteryAndStep() {
        // Runs from the 100001 loop. WiFi devices repeat syncDeviceData's server battery query.
        // Connected Bluetooth devices, except DEVICE_SOURCE_KANGHENG_TW and UTE watches during
        // MainActivity's sync, read the battery. Non-rings then read the step count, which is
        // saved through DataUploader.updateStepLocal and drawn.
        if (deviceInfo == null) {
            return;
        }
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceInfo.getDataSource());
        }
        if (deviceHelper == null) {
            showError(R.string.public_data_exception);
            resetDeviceState();
            return;
        }
        if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
            showLoading(getString(R.string.public_wait));
            CSWifiDeviceInfoSyncDataConfig cswifiDeviceInfoSyncDataConfig = new CSWifiDeviceInfoSyncDataConfig();
            cswifiDeviceInfoSyncDataConfig.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
            cswifiDeviceInfoSyncDataConfig.setDid(deviceInfo.getDid());
            cswifiDeviceInfoSyncDataConfig.setExt("battery");
            cswifiDeviceInfoSyncDataConfig.setImei(deviceInfo.getImei());
            cswifiDeviceInfoSyncDataConfig.setSn(deviceInfo.getLicense());
            cswifiDeviceInfoSyncDataConfig.setLevel(1);
            cswifiDeviceInfoSyncDataConfig.setType(101);
            cswifiDeviceInfoSyncDataConfig.setThridloginname(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
            cswifiDeviceInfoSyncDataConfig.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
            deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WIFI_BATTERY_AND_ONLINE, cswifiDeviceInfoSyncDataConfig), new CSBaseListener() {
                @Override
                public void onError(int versionType, int errorCode, String errorMsg) {
                    hideLoading();
                }

                @Override
                public void onSuccess(int versionType, Object data) {
                    hideLoading();
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    CSDeviceInfo csDeviceInfo = (CSDeviceInfo) data;
                    if (csDeviceInfo != null) {
                        deviceInfo.setBattery(csDeviceInfo.getBattery());
                        deviceInfo.setDeviceConnectState(csDeviceInfo.getDeviceConnectState());
                        updateConnectState(deviceInfo.getDeviceConnectState());
                    }
                    mDeviceBatteryTv.setText(deviceInfo.getBattery() + "%");
                }
            });
        } else {
            if (deviceInfo.isConnectState()) {
                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW) {
                    return;
                }
                if (deviceInfo != null && ((MainActivity) getActivity()).isSyncing && CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
                    CSLOG.d(TAG, "正在同步中，先跳过updateBatteryAndStepInfo");
                    return;
                }
                deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO, deviceInfo), new CSBaseListener() {
                    @Override
                    public void onError(int versionType, int errorCode, String errorMsg) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(int versionType, Object data) {
                        hideLoading();
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        final ZFWorkStateResponse response = (ZFWorkStateResponse) data;
                        updateBattery(response);
                        CSLOG.d(TAG, "battery=" + deviceInfo.getBattery());
                        if (!CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                            // Steps are read with pauseMeasure of CS_MEASURE_TYPE_STEP, only after
                            // a successful battery read. Replies that are not a ZFStepNumberBean
                            // are ignored.
                            measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_STEP, null), new CSBaseListener() {
                                @Override
                                public void onSuccess(int versionType, Object data) {
                                    if (data != null && (data instanceof ZFStepNumberBean)) {
                                        DataUploader dataUploader = new DataUploader();
                                        ZFStepNumberBean bean = (ZFStepNumberBean) data;
                                        dataUploader.updateStepLocal(bean);
                                        refreshStepInfo(bean);
                                    }
                                }

                                @Override
                                public void onError(int versionType, int errorCode, String errorMsg) {

                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * 设备刷新，连接状态设置.
     */
    public void updateConnectState(final int connectState) {
        // Applies a connect state to the screen: 2 is connected, 1 connecting, and any other value
        // disconnected. It stores the state on deviceInfo, scrolls to the top and redraws the
        // battery. For Bluetooth devices it disables sync and find until state 2 re-enables them.
        // It does nothing without a live activity or without a device.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // runOnUiThread runs the block at once when already on the UI thread, as from
            // onConnectEvent, and posts it otherwise, as from the delayed teardowns. That is why
            // the activity is checked again inside.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (deviceInfo == null) {
                            return;
                        }
                        mDeviceInfoSv.scrollTo(0, 0);
                        deviceInfo.setDeviceConnectState(connectState);

                        if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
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

                        if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI != deviceInfo.getDeviceConnectType()) {
                            mSyncOrFreeBtn.setAlpha(0.4f);
                            mSyncOrFreeBtn.setEnabled(false);
                            mFindDeviceBt.setAlpha(0.4f);
                            mFindDeviceBt.setEnabled(false);
                        }
                        if (2 == connectState) {
                            mDeviceConnectStateTv.setText(R.string.device_connect_state_connected);
                            mDeviceRetryConnectTv.setVisibility(View.VISIBLE);
                            mDeviceRetryConnectTv.setText(R.string.device_disconnect);
                            mDeviceRetryConnectTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_disconnect_text));
                            mSyncOrFreeBtn.setAlpha(1f);
                            mFindDeviceBt.setAlpha(1f);
                            mDeviceInfoCenter.setAlpha(1f);
                            mDeviceBatteryIv.setAlpha(1f);
                            mDeviceBatteryTv.setAlpha(1f);
                            mSyncOrFreeBtn.setEnabled(true);
                            mFindDeviceBt.setEnabled(true);
                            mStepTv.setAlpha(1f);
                            mCaloriesTv.setAlpha(1f);
                            mDistanceTv.setAlpha(1f);
                            RelativeLayout viewById = null;
                            int drawableId = -1;
                            // Guide target on connect. Tags, rings and DEVICE_SOURCE_ZHONGZHI
                            // highlight the all-measure row with R.layout.guide_all_measure. UTE
                            // watches highlight the calibrate row with R.layout.guide_calibrate,
                            // or its JIAHE variant for DEVICE_SOURCE_JIAHE_WATCH. drawableId holds
                            // that layout id, and other sources show no guide.
                            if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource()) || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
                                viewById = mDeviceAllMeasureRl;
                                drawableId = R.layout.guide_all_measure;
                            } else if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
                                viewById = mDeviceCalibrateRl;
                                drawableId = R.layout.guide_calibrate;
                                if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH) {
                                    drawableId = R.layout.guide_calibrate_jiahe_watch;
                                }
                            }
                            if (viewById != null && -1 != drawableId) {
                                final RelativeLayout finalViewById = viewById;
                                com.app.hubert.guide.model.HighlightOptions targetOptions = new com.app.hubert.guide.model.HighlightOptions.Builder().setRelativeGuide(new RelativeGuide(drawableId, Gravity.TOP, 20) {
                                    @Override
                                    protected void onLayoutInflated(View tooltipView) {
                                        super.onLayoutInflated(tooltipView);
                                        tooltipView.findViewById(R.id.tv_guide_i_know).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    guideController.remove();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            guideController.remove();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource()) || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
                                            mDeviceAllMeasureRl.callOnClick();
                                        } else if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
                                            mDeviceCalibrateRl.callOnClick();
                                        }
                                    }
                                }).build();
                                // DEVICE_SOURCE_KANGHENG_TW never shows this guide. Label
                                // "guideMeasure" with setShowCounts(1) limits it to one showing.
                                if (deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW) {
                                    com.app.hubert.guide.NewbieGuide.with(DeviceInfoFragment.this.getActivity())
                                            .setLabel("guideMeasure")
                                            .setShowCounts(1)
                                            .addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance().setEverywhereCancelable(false).addHighLightWithOptions(finalViewById, targetOptions))
                                            .setOnGuideChangedListener(new com.app.hubert.guide.listener.OnGuideChangedListener() {
                                                @Override
                                                public void onShowed(com.app.hubert.guide.core.Controller controller) {
                                                    guideController = controller;
                                                }

                                                @Override
                                                public void onRemoved(com.app.hubert.guide.core.Controller controller) {

                                                }
                                            })
                                            .show();
                                }
                            }
                            // Clinic devices ask MainActivity to show its confirm dialog on every
                            // move to state 2.
                            if (deviceInfo != null && deviceInfo.isClinic()) {
                                ((MainActivity) getActivity()).showConfirmDialog(deviceInfo.getDeviceId());
                            }

                        } else if (1 == connectState) {
                            mDeviceConnectStateTv.setText(R.string.device_connect_state_connecting);
                            mDeviceRetryConnectTv.setVisibility(View.INVISIBLE);
                            mDeviceBatteryIv.setAlpha(0.4f);
                            mDeviceBatteryTv.setAlpha(0.4f);
                            mDeviceInfoCenter.setAlpha(0.4f);
                            mStepTv.setAlpha(0.4f);
                            mCaloriesTv.setAlpha(0.4f);
                            mDistanceTv.setAlpha(0.4f);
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
                            mDeviceRetryConnectTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.device_info_activity_color_2));
                        }
                        // Icon pass: WiFi devices always hide the retry text and use WiFi icons.
                        // Bluetooth devices keep the retry text set above and use Bluetooth icons.
                        if (connectState == 2) {
                            if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
                                mDeviceRetryConnectTv.setVisibility(View.INVISIBLE);
                                mDeviceConnectStateIv.setImageResource(R.drawable.ic_wifi_device_connected);
                            } else {
                                mDeviceConnectStateIv.setImageResource(R.drawable.ic_ble_device_connected);
                            }
                        } else if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == deviceInfo.getDeviceConnectType()) {
                            mDeviceRetryConnectTv.setVisibility(View.INVISIBLE);
                            mDeviceConnectStateIv.setImageResource(R.drawable.ic_wifi_device_disconnected);
                        } else {
                            mDeviceConnectStateIv.setImageResource(R.drawable.ic_ble_device_disconnected);
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles connection state events on the main thread. States 2 and 3 take the connected path,
     * 0 the disconnected path, and 6 disconnects and unbinds; other states are ignored. The
     * connected path adopts the manager's device info. Only when the event's device id matches
     * does it redraw, recreate both operators, load steps and sync. The MainActivity refreshes and
     * the realtime NIBP listener run for every connected event that is not dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean event) {
        int connectState = event.getConnectState();
        if (connectState == 2 || event.getConnectState() == 3) {
            hideLoading();
            CSLOG.d(TAG, "onConnectEvent DEVICE_CONNECT_STATE_CONNECTED  event:" + event + "   mCSDeviceInfo=" + (deviceInfo != null ? deviceInfo.toString() : "null"));
            // A state-2 event before any device is bound is dropped. State 3 goes on even with no
            // device and takes the manager's info.
            if (deviceInfo == null && event.getConnectState() == 2) {
                CSLOG.d(TAG, "onConnectEvent 第一次未绑定 抛弃 ");
                return;
            }
            deviceInfo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
            if (initialDeviceInfo != null && deviceInfo != null
                    && deviceInfo.getDeviceId().equalsIgnoreCase(initialDeviceInfo.getDeviceId())) {
                deviceInfo.setDid(initialDeviceInfo.getDid());
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDid(initialDeviceInfo.getDid());
            }
            try {
                if (deviceInfo != null && deviceInfo.getDeviceId().equalsIgnoreCase(event.getDeviceId())) {
                    mDeviceInfoSv.setVisibility(View.VISIBLE);
                    mEmptyDeviceCl.setVisibility(View.GONE);
                    updateConnectState(2);
                    // Operators are fetched again for the connected source on every matching
                    // connect; a null one resets the screen.
                    deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceInfo.getDataSource());
                    if (deviceHelper == null) {
                        showError(R.string.public_data_exception);
                        resetDeviceState();
                        return;
                    }
                    measureHelper = DraraLorMeasureManager.getMeasureHelper(deviceInfo.getDataSource());
                    if (measureHelper == null) {
                        showError(R.string.public_data_exception);
                        resetDeviceState();
                        return;
                    }
                    refreshDeviceUi();
                    // Steps from the local table are drawn first, then syncDeviceData starts the
                    // battery, version and license chain.
                    loadTodaySteps();
                    syncDeviceData();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ((MainActivity) getActivity()).refreshMineUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The health fragment refresh runs 1000 ms later through mHandler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getActivity()).refreshHealthFragment();
                    }
                }, 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Registers the realtime NIBP listener with the current measureHelper. Tags and
                // rings hand each result to MainActivity.saveMeasureResult, and other devices
                // refresh the health fragment. A null measureHelper here throws and is caught.
                measureHelper.restartMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_LISTENER_REALTIME_NIBP_DATA, null), new CSMeasureListener() {
                    @Override
                    public void onSuccess(int versionType, Object data) {
                        try {
                            if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(deviceInfo.getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(deviceInfo.getDataSource())) {
                                ((MainActivity) getActivity()).saveMeasureResult((ZFMeasureResultResponse) data);
                            } else {
                                ((MainActivity) getActivity()).refreshHealthFragment();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int versionType, int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onMeasuringValue(int versionType, Object data) {

                    }

                    @Override
                    public void onMeasuringWave(int versionType, int tag, Object data) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getConnectState() == 0) {
            // During an online upgrade the loading view stays up for the three tag sources listed;
            // in every other case it is hidden.
            if (upgrading) {
                // 升级过程中这些设备会断开重连，不关闭加载框
                if (deviceInfo != null && deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL
                        && deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG
                        && deviceInfo.getDataSource() != CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG) {
                    hideLoading();
                }
            } else {
                hideLoading();
            }
            CSLOG.d("test", "DeviceInfoFragment EVENT_DEVICE_CONNECT_FAIL  event:" + event + "   mCSDeviceInfo=" + (deviceInfo != null ? deviceInfo.toString() : "null"));
            // The error code is kept for the next retry's quick-connect choice, even when the
            // event is for another device.
            lastErrorCode = event.getErrorCode();
            if (deviceInfo != null && deviceInfo.getDeviceId().equalsIgnoreCase(event.getDeviceId())) {
                ((MainActivity) getActivity()).isSyncing = false;
                // For this device, MainActivity's sync flag is cleared and the screen is redrawn
                // as disconnected.
                updateConnectState(0);
            }
        } else if (event.getConnectState() == 6) {
            try {
                // State 6 for this device disconnects and runs the same server release as the
                // unbind button. Exceptions are ignored.
                if (deviceInfo != null && deviceInfo.getDeviceId().equalsIgnoreCase(event.getDeviceId())) {
                    CSConnectDeviceManager.getInstance().disConnect();
                    unbindDevice();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes queued 100001 and 100002 messages so the refresh loop does not fire after the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeMessages(100001);
            mHandler.removeMessages(100002);
        }
    }

    /**
     * 处理连接信息.
     */
    @Override
    public void onEvent(String event) {
        // Handles string events by exact name, ignoring case, or by prefix; most carry TAG
        // ("DeviceInfoFragment"). The refresh pair starts and stops the 100001 loop, and
        // DeviceRetryConnect reconnects. The againMeasure and startCalirbate prefixes open screens
        // after 500 ms, and the sync prefixes run the sync-data dialogs. Every event except
        // DeviceRetryConnect also goes to super.onEvent at the end.
        if (getActivity() != null && getActivity().isFinishing()) {
            CSLOG.d(TAG, " DeviceInfoFragment  界面被finish了");
            return;
        }
        if ("UpdateDeviceBatteryAndStep".equalsIgnoreCase(event)) {
            CSLOG.d(TAG, " EVENT_DEVICE_UPDATE_BATTERY_AND_STEP  界面刷新");
            if (mHandler != null) {
                // Starts or restarts the refresh loop 1000 ms from now. Any pending 100001 is
                // dropped first, so only one loop runs.
                mHandler.removeMessages(100001);
                mHandler.sendEmptyMessageDelayed(100001, 1000L);
            }
        } else if ("CancelUpdateDeviceBatteryAndStep".equalsIgnoreCase(event)) {
            CSLOG.d(TAG, " EVENT_DEVICE_CANCEL_BATTERY_AND_STEP  取消界面刷新");
            if (mHandler != null) {
                mHandler.removeMessages(100001);
            }
        } else if ("DeviceRetryConnect".equalsIgnoreCase(event)) {
            CSLOG.d(TAG, " EVENT_DEVICE_RETRY_CONNECT  开始重连");
            try {
                if (deviceInfo != null) {
                    updateConnectState(1);
                    CSDeviceInfo csDeviceInfo = deviceInfo;
                    if (csDeviceInfo != null) {
                        csDeviceInfo.setUserInfo(VitaPhoneApplication.getInstance().getUserInfo());
                    }
                    if (csDeviceInfo != null) {
                        // Quick connect is only for rings, DEVICE_SOURCE_VITA_H2 and
                        // DEVICE_SOURCE_VITA_H1, and never after error 3419 or 3403. A ring whose
                        // last disconnect had code 3403 connects with quick connect off. The third
                        // argument is true here and false from onGranted.
                        boolean isQuickConnect = false;
                        if (lastErrorCode != 3419 && lastErrorCode != 3403
                                && (CSDeviceInfo.getIsRingByDeviceSource(csDeviceInfo.getDataSource())
                                || csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_H2 || csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_H1)) {
                            isQuickConnect = true;
                        }
                        CSConnectDeviceManager.getInstance().startScanAndConnect(csDeviceInfo, isQuickConnect, true);
                    } else {
                        CSLOG.e(TAG, " EVENT_DEVICE_RETRY_CONNECT  开始重连 没有数据 ");
                    }
                } else {
                    CSLOG.d(TAG, " EVENT_DEVICE_RETRY_CONNECT  抛弃重连 ");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (event.startsWith("againMeasure")) {
            CSLOG.i(TAG, "event.startsWith(EVENT_DEVICE_AGAIN_MEASURE)");
            Observer<Integer> rxObserver = new Observer<Integer>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                }

                @Override
                public void onNext(Integer it) {
                    // DEVICE_SOURCE_JIAHE_PHONE_STICKER measures through the server screen. Other
                    // devices open NibpMeasureActivity, with isClinic true for UTE watches.
                    if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                        Intent intent = new Intent(getActivity(), ServerNibpCalibrateOrMeasureActivity.class);
                        intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), NibpMeasureActivity.class);
                        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(deviceInfo.getDataSource())) {
                            intent.putExtra("isClinic", true);
                        }
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };

            // The 500 ms delay runs on the io scheduler, and the screen opens on the main thread
            // through AndroidSchedulers.mainThread().
            Observable.just(1)
                    .delay(500L, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(rxObserver);
        } else if (event.startsWith("startCalirbate")) {
            // Same delayed pattern for the startCalirbate prefix.
            // DEVICE_SOURCE_JIAHE_PHONE_STICKER opens the server calibrate screen, and others open
            // CalibrateTipActivity.
            Observer<Integer> rxObserver = new Observer<Integer>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                }

                @Override
                public void onNext(Integer it) {
                    if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                        Intent intent = new Intent(getActivity(), ServerNibpCalibrateOrMeasureActivity.class);
                        intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CalibrateTipActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };

            Observable.just(1)
                    .delay(500L, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(rxObserver);
        } else if (event.startsWith("EVENT_DEVICE_SHOW_NEED_NUM" + TAG)) {

            String needTime = 1 + getString(R.string.public_minute);
            hideLoading();
            try {
                if (syncDialog != null && syncDialog.isShowing()) {
                    syncDialog.dismiss();
                }
                // The count is the text after the prefix, so
                // "EVENT_DEVICE_SHOW_NEED_NUMDeviceInfoFragment45" gives 45. A value that is not a
                // number throws and shows the data-exception error.
                int needNum = Integer.valueOf(event.substring(("EVENT_DEVICE_SHOW_NEED_NUM" + TAG).length()));
                // A count of 0 shows the nothing-to-sync notice, and 20 or more asks first with an
                // estimated time. Counts of 1 to 19, and negatives, start the sync at once by
                // posting "EVENT_DEVICE_SYNC_DATA_USER" plus TAG and return without a dialog.
                if (needNum == 0) {
                    syncDialog = AlertUtils.createSingleChoiceDialog(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.public_ok)).setTitle(getString(R.string.device_info_sync_device)).setContent(getString(R.string.sync_measure_data_no_data_need_sync)).setRightClickDismiss(true));
                } else if (needNum >= 20) {
                    if (needNum < 5) {
                        needTime = 15 + getString(R.string.public_sceond);
                    } else if (needNum > 30) {
                        // Estimate: more than 30 records give needNum / 30 minutes, so 95 gives 3
                        // and 45 gives 1. Counts from 20 to 30 keep the one-minute default.
                        needTime = (needNum / 30 == 0 ? 1 : needNum / 30) + getString(R.string.public_minute);
                    }
                    String msg = String.format(getString(R.string.sync_measure_data_num_tip), needNum + "", needTime);
                    syncDialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.sync_measure_data_start_sync)).setTitle(getString(R.string.device_info_sync_device)).setContent(msg).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading(getString(R.string.public_wait), true);
                            EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA_USER" + TAG);
                        }
                    }));
                } else {
                    EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA_USER" + TAG);
                    return;
                }
                if (syncDialog != null) {
                    syncDialog.show();
                    AlertUtils.updateDialogWidthHeight(syncDialog, 5, 9);
                }
            } catch (Exception e) {
                showError(R.string.public_data_exception);
            }
        } else if (event.startsWith("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + TAG) || event.startsWith("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" + TAG)) {
            hideLoading();
            if (syncDialog != null && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            // The code defaults to 1007 when the JSON after the prefix cannot be read. Otherwise
            // it is the type field of a CSOkHttpError parsed from that tail.
            int errorCode = 1007;
            try {
                String errorJson = event.substring(("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + TAG).length());
                if (event.startsWith("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + TAG)) {
                    errorJson = event.substring(("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + TAG).length());
                } else if (event.startsWith("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" + TAG)) {
                    errorJson = event.substring(("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" + TAG).length());
                }
                CSOkHttpError okHttpError = CSJSONParseUtil.fromJson(errorJson, CSOkHttpError.class);
                errorCode = okHttpError.getType();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String msgInfo = "[" + errorCode + "]" + getString(R.string.sync_measure_data_sync_fail);
            // 3405 gets the device-disconnected text, 3426 and 103 get the busy text, and every
            // other code gets the generic failure text. The retry button posts
            // "EVENT_DEVICE_GET_SYNC_NUM" plus TAG, without the _USER part that the sync button
            // uses.
            if (3405 == errorCode) {
                msgInfo = "[" + errorCode + "]" + getString(R.string.device_bind_device_is_disconnect);
            } else if (3426 == errorCode || 103 == errorCode) {
                msgInfo = "[" + errorCode + "]" + getString(R.string.sync_measure_data_sync_busy_ing);
            }
            syncDialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.sync_measure_data_start_sync)).setTitle(getString(R.string.device_info_sync_device)).setContent(msgInfo).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM" + TAG);
                }
            }));
            if (syncDialog != null) {
                syncDialog.show();
                AlertUtils.updateDialogWidthHeight(syncDialog, 5, 9);
            }
        } else if (event.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS" + TAG) || event.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS_LIST_EMPTY" + TAG)) {
            hideLoading();
            if (syncDialog != null && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            String msgInfo = getString(R.string.sync_measure_data_sync_success);
            // Once TAG is appended, the plain success event is not a prefix of the list-empty one
            // ("…SUCCESSDeviceInfoFragment" against "…SUCCESS_LIST_EMPTYDeviceInfoFragment"), so
            // this check alone picks the text.
            if (event.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS_LIST_EMPTY" + TAG)) {
                msgInfo = getString(R.string.sync_measure_data_no_data_need_sync);
            }
            syncDialog = AlertUtils.createSingleChoiceDialog(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.public_ok)).setTitle(getString(R.string.device_info_sync_device)).setContent(msgInfo).setRightClickDismiss(true));
            if (syncDialog != null) {
                syncDialog.show();
                AlertUtils.updateDialogWidthHeight(syncDialog, 5, 9);
            }
        } else if (event.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SHOW_DRINK_REPORT" + TAG)) {
            hideLoading();
            if (syncDialog != null && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.public_look)).setLeftClickDismiss(true).setLeftBtnStr(getString(R.string.public_cancel)).setTitle(getString(R.string.device_info_sync_device)).setContent(getString(R.string.sync_measure_data_sync_success_has_report)).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One cached drink report opens its report screen directly. More than one is
                    // converted for the local list screen. The cache is cleared in both cases, and
                    // an empty cache does nothing.
                    if (DrinkReportCache.getInstance().getDrinkReports().size() == 1) {
                        Intent intent = new Intent(getActivity(), CardiovascularReportActivity.class);
                        intent.putExtra("CardiovascularReportDataBean", CardiovascularReportDataBean.fromDrinkReport(DrinkReportCache.getInstance().getDrinkReports().get(0)));
                        DrinkReportCache.getInstance().getDrinkReports().clear();
                        startActivity(intent);
                    } else if (DrinkReportCache.getInstance().getDrinkReports().size() > 1) {
                        DrinkReportCache.getInstance().convertDrinkReports(DrinkReportCache.getInstance().getDrinkReports());
                        DrinkReportCache.getInstance().getDrinkReports().clear();
                        Intent intent = new Intent(getActivity(), CardiovascularLocalListActivity.class);
                        startActivity(intent);
                    }
                }
            }));
            syncDialog = alertDialog;

            if (alertDialog != null) {
                alertDialog.show();
                AlertUtils.updateDialogWidthHeight(syncDialog, 5, 9);
            }
        }
        super.onEvent(event);
    }

    /**
     * Connect toggle after the permission is granted, for any request code. It fetches a new
     * operator for the current source, then disconnects behind a confirm dialog when connected or
     * starts scan-and-connect when not. The first call after initView uses quick connect off;
     * later calls use the same quick-connect rule as the DeviceRetryConnect event. A null
     * deviceInfo throws and is only logged.
     */
    @Override
    public void onGranted(int requestCode) {
        try {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceInfo.getDataSource());
            if (deviceHelper == null) {
                showError(R.string.public_data_exception);
                resetDeviceState();
                return;
            }
            if (deviceInfo.isConnectState()) {
                disconnectIfConnected();
            } else {
                try {
                    updateConnectState(1);
                    CSDeviceInfo csDeviceInfo = deviceInfo;
                    csDeviceInfo.setUserInfo(VitaPhoneApplication.getInstance().getUserInfo());
                    if (pendingInitialConnect) {
                        pendingInitialConnect = false;
                        CSConnectDeviceManager.getInstance().startScanAndConnect(csDeviceInfo, false, false);
                    } else {
                        boolean isQuickConnect = false;
                        if (lastErrorCode != 3419 && lastErrorCode != 3403
                                && (CSDeviceInfo.getIsRingByDeviceSource(csDeviceInfo.getDataSource())
                                || csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_H2 || csDeviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_VITA_H1)) {
                            isQuickConnect = true;
                        }
                        CSConnectDeviceManager.getInstance().startScanAndConnect(csDeviceInfo, isQuickConnect, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts "CancelUpdateDeviceBatteryAndStep", the string onEvent matches to stop the 100001
     * refresh loop, each time this fragment becomes invisible.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        CSLOG.i(TAG, "onInvisible()");
        EventBus.getDefault().post("CancelUpdateDeviceBatteryAndStep");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When the user profile changes and the device is connected, sends the current user info to
     * the device through pauseMeasure with CS_MEASURE_TYPE_SEND_USERINFO. The result is only
     * logged. No threadMode is given, so EventBus calls it on the posting thread.
     */
    @Subscribe
    public void onUpdateInfoEvent(UserInfoChangedEvent eventBean) {
        //同步用户信息
        if (null != deviceInfo && deviceInfo.isConnectState()) {
            if (measureHelper != null) {
                measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_USERINFO, VitaPhoneApplication.getInstance().getUserInfo()), new CSBaseListener() {
                    @Override
                    public void onError(int versionType, int errorCode, String errorMsg) {
                        CSLOG.d(TAG, "用户信息同步失败" + errorCode + "  " + errorMsg);
                    }

                    @Override
                    public void onSuccess(int versionType, Object data) {
                        CSLOG.d(TAG, "用户信息同步成功");
                    }
                });
            }
        }
    }

    /**
     * Step pushes from other parts of the app are drawn directly on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateStepEvent(ZFStepNumberBean eventBean) {
        refreshStepInfo(eventBean);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        CSLOG.i(TAG, "onVisible()");
    }

    /**
     * Battery pushed by the device is drawn 500 ms later through message 100003. Removing the
     * queued message first means a burst keeps only the last push. Pushes at 0, 100 and 200 ms
     * draw once: the 200 ms one, at 700 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkStateEvent(ZFWorkStateResponse obj) {
        CSLOG.d(TAG, " 设备主动发电量  界面刷新");
        if (mHandler != null) {
            mHandler.removeMessages(100003);
            Message message = new Message();
            message.what = 100003;
            message.obj = obj;
            mHandler.sendMessageDelayed(message, 500L);
        }
    }

    /**
     * Picks one of five icons by percent, with strict greater-than bounds. 81 to 100 gives the
     * full icon, 61 to 80, 41 to 60 and 21 to 40 each get their own, and 20 or less, including 0
     * and negatives, gets the lowest. So 80 gives ic_device_battery_80 and 81 gives
     * ic_device_battery_100.
     */
    private int getBatteryIcon(final int battery) {
        if (battery > 80) {
            return R.drawable.ic_device_battery_100;
        } else if (battery > 60) {
            return R.drawable.ic_device_battery_80;
        } else if (battery > 40) {
            return R.drawable.ic_device_battery_60;
        } else if (battery > 20) {
            return R.drawable.ic_device_battery_40;
        } else {
            return R.drawable.ic_device_battery_20;
        }
    }

    /**
     * Denial does nothing, so the connect state and retry text stay as they were.
     */
    @Override
    public void onDenied(int requestCode) {

    }

    /**
     * Layout id this fragment gives to LoadingFragment for its view.
     */
    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_device_info;
    }
}
