/*
 * Main screen with four fragment pages in a ViewPager that a bottom navigation bar drives. Device
 * command callbacks are handled here: find phone, music control, and accepting or rejecting calls.
 * Prefixed string events start data syncs, toggle call and SMS listening, and switch to the device
 * tab. App, call and SMS notifications are forwarded to the connected device. App updates are
 * checked, with a prompt dialog and a download progress dialog. On resume, if the last successful
 * location is more than an hour old, location and weather are refreshed and the weather is pushed
 * to the device. The syncing and lastSyncTime fields are shared with SyncMeasureListener, which
 * clears syncing when a sync ends.
 */
package com.draralor.activity.ute;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.ute.fragment.UteDeviceFragment;
import com.draralor.activity.ute.fragment.UteMainFragment;
import com.draralor.activity.ute.fragment.UteMineFragment;
import com.draralor.activity.ute.fragment.UteSimpleFragment;
import com.draralor.base.LoadingActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.event.CSAppMsgNotifyEvent;
import com.draralor.bean.event.CSCallPhoneNotifyEvent;
import com.draralor.bean.event.CSSMSPhoneNotifyEvent;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyContentCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFFindPhoneResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFMusicResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2BeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.dialog.BaseEmptyDialog;
import com.draralor.dialog.BaseNoTitleDialog;
import com.draralor.location.base.LocationBean;
import com.draralor.location.base.LocationMessageListener;
import com.draralor.location.base.LocationVitaManager;
import com.draralor.measure.DeviceOperator;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.service.NotificationMonitorService;
import com.draralor.settings.PreferenceStore;
import com.draralor.sync.UploadManager;
import com.draralor.upload.DataUploader;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.update.UpdateAppManager;
import com.draralor.update.bean.UpdateInfo;
import com.draralor.update.bean.UpdateProgressValue;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSAudioManagerHelper;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.audio.BeepManager;
import com.draralor.utils.notify.CSInCallingListenUtils;
import com.draralor.utils.notify.CSNotificationUtil;
import com.draralor.utils.notify.CSSMSContentObserver;
import com.draralor.view.CanScrollViewPager;
import com.draralor.weather.api.WeatherCallback;
import com.draralor.weather.api.WeatherManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.util.BusUtils;
import app.util.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 */
public class UteMainActivity extends LoadingActivity implements PermissionRequester.PermissionCallback, UpdateAppManager.UpdateCallback, ViewPager.OnPageChangeListener {
    public static final String TAG = UteMainActivity.class.getSimpleName();
    @BindView(R.id.bnv_main_bottom_menu)
    BottomNavigationView mMainBottomNavigationView;
    @BindView(R.id.vp_main_viewpager)
    ViewPager mViewPager;
    UteSimpleFragment extraFragment;
    UteDeviceFragment deviceFragment;
    UteMineFragment mineFragment;
    MeasureOperator measureHelper;
    CSCmdListener cmdListener;
    /**
     * Created on the first find-phone command and reused afterwards, so a later off command stops
     * the same instance that started the tone.
     */
    BeepManager beepManager;
    /**
     * List order sets the page index: 0 main, 1 simple, 2 device, 3 mine. selectPage and the
     * bottom navigation rely on these indices.
     */
    protected List<Fragment> fragments = new ArrayList<>();
    private UpdateAppManager updateAppManager;
    /**
     * Update prompt. It shows the version and update log, or the download-failure text, and its
     * negative button starts the download.
     */
    private BaseNoTitleDialog noTitleDialog;
    /**
     * Download progress dialog, whose bar and percent text onUpdateEvent updates.
     */
    private BaseEmptyDialog emptyDialog;
    private TextView progressText;
    private TextView updateLogText;
    private TextView versionText;
    private ProgressBar progressBar;

    /**
     * 加载过渡动画
     */
    private Animation loadingAnimation;
    private ImageView loadingImageView;

    private VitaPhoneApplication app;
    private CSSMSContentObserver smsObserver;
    /**
     * Set by an accepted syncData call and cleared by SyncMeasureListener on success or error. It
     * is public so that listener can write it.
     */
    public boolean syncing = false;
    private CSUserInfo userInfo;
    /**
     * Updated only on a successful location. After a failure the next onResume requests again, and
     * the initial 0 makes the first onResume always request.
     */
    private long lastLocationTime = 0;


    /**
     * Starts a location request. Its callback stops location, then requests weather for the
     * located city, or for the default city if location failed. A successful forecast is stored in
     * preferences. If a device helper exists for the connected device's data source and the device
     * is connected, the device is sent the weather setting.
     */
    private void requestWeather() {
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).startLocation(new LocationMessageListener() {
            // Default city, kept when location fails so a weather request is still made.
            private String city = "深圳市";

            @Override
            public void onSendMessageStatus(boolean status, int errorCode, LocationBean message) {
                // Location is stopped in the callback, whether it succeeded or not.
                LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).stopLocation();
                if (status) {
                    city = message.getCity();
                    lastLocationTime = System.currentTimeMillis();
                    CSLOG.i(TAG, "定位成功：" + city);

                } else {
                    CSLOG.i(TAG, "定位失败：" + errorCode);
                }
                // Weather is requested after both success and failure, using whichever city value
                // is current.
                WeatherManager.getInstance().requestWeather(city, new WeatherCallback() {
                    @Override
                    public void onResult(boolean status, int errCode, ArrayList<WeatherBean> weatherBeans) {
                        if (status) {
                            CSPreferenceSettingUtils.setWeather(weatherBeans);
                            DeviceOperator deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                            if (deviceHelper != null && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                                // 将天气同步到设备
                                deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER, null), new CSBaseListener() {
                                    @Override
                                    public void onSuccess(int type, Object data) {

                                    }

                                    @Override
                                    public void onError(int type, int errorCode, String message) {

                                    }
                                });
                            }
                        }

                    }
                });
            }
        });
    }

    private void showExitConfirm() {
        AlertUtils.showExitConfirmDialog(this);
    }

    /**
     * Starts a full sync of stored device results through the measure helper for the connected
     * device's data source. Results arrive on a new SyncMeasureListener that carries eventSuffix.
     */
    final void syncData(String eventSuffix) {
        CSLOG.d("sync", "准备开始同步数据");
        // 上次同步未结束且不足1分钟时不重复同步
        if (!syncing || System.currentTimeMillis() - lastSyncTime >= 60 * 1000) {
            lastSyncTime = System.currentTimeMillis();
            syncing = true;
            // Reassigned on every accepted call, so the helper always matches the currently
            // connected device's data source.
            measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
            measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_ALL_RESULT, null), new SyncMeasureListener(this, eventSuffix));
        } else {
            CSLOG.d("sync", "不可以重复同步，上次还未结束isSyncing=" + syncing + "    mLastSyncTime=" + lastSyncTime);
            // Uses the same event form as SyncMeasureListener's error path, the prefix plus suffix
            // plus a JSON CSOkHttpError, so one subscriber handles both.
            EventBus.getDefault().post("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" + eventSuffix + CSJSONParseUtil.toJson(new CSOkHttpError(3426, "设备忙碌中，稍等1分钟再试")));
        }
    }

    /**
     * Start time of the last accepted sync. It is written before syncing is set.
     */
    long lastSyncTime = 0;

    /**
     * 将同步过来的数据进行上传
     */
    final void uploadSyncData(ArrayList<CSMeasureResponse> measureResponses) {
        // Declared outside the try so the finally block can post it.
        ZFStepNumberBean maxStepBean = null;
        try {
            if (measureResponses == null) {
                // Returning here still runs the finally block, so startUpload(1) is called even
                // for null input.
                return;
            }
            CSLOG.d("sync", "uploadSyncData=" + measureResponses.toString());
            final ArrayList<ZFDynamicHrAndStepBeanResponse> needUploadDynamicHrs = new ArrayList<>();
            for (CSMeasureResponse measureResponse : measureResponses) {
                if (measureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_NIBP_RESULT) {
                    if (measureResponse.getData() instanceof ZFSyncMeasureNibpResultResponse) {
                        ZFSyncMeasureNibpResultResponse zfSyncMeasureNibpResultResponse = (ZFSyncMeasureNibpResultResponse) measureResponse.getData();
                        // 只有心率的结果按动态心率保存
                        if (zfSyncMeasureNibpResultResponse.getSys() <= 0 && zfSyncMeasureNibpResultResponse.getSpo2() <= 0) {
                            // Example: sys 0, spo2 0, hr 72 and bodyheat 0 saves one dynamic HR
                            // entry. With hr 0, or bodyheat above 0, the record is saved by
                            // neither branch.
                            if (zfSyncMeasureNibpResultResponse.getHr() > 0 && zfSyncMeasureNibpResultResponse.getBodyheat() <= 0) {
                                // Cleared first so each save gets only the current reading, not
                                // earlier ones from this loop.
                                needUploadDynamicHrs.clear();
                                needUploadDynamicHrs.add(new ZFDynamicHrAndStepBeanResponse(zfSyncMeasureNibpResultResponse.getHr(), zfSyncMeasureNibpResultResponse.getTime()));
                                new DataUploader().saveDynamicHr(needUploadDynamicHrs, 1);
                            }
                        } else {
                            // 其余按测量结果保存
                            new DataUploader().buildMeasureTable(zfSyncMeasureNibpResultResponse);
                        }
                    }
                } else if (measureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_HRV_RESULT) {
                    if (measureResponse.getData() instanceof ZFHrvResultBean) {
                        new DataUploader().saveHrvResult((ZFHrvResultBean) measureResponse.getData());
                    }
                } else if (measureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_STEP_RESULT) {
                    if (measureResponse.getData() instanceof ZFStepNumberBean) {
                        new DataUploader().saveAndUploadStep(measureResponse);
                        ZFStepNumberBean maxStep = (ZFStepNumberBean) measureResponse.getData();
                        // Keeps the greatest time, and on a tie the first one seen. Example: step
                        // times 100, 300, 200 keep the bean with 300.
                        if (maxStepBean == null || maxStepBean.getTime() < maxStep.getTime()) {
                            maxStepBean = maxStep;
                        }

                    }

                } else if (measureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_HEART_DATA) {
                    // Unchecked cast: data that is not a list throws here, and the catch below
                    // ends the loop.
                    new DataUploader().saveDynamicHr((ArrayList<ZFDynamicHrAndStepBeanResponse>) measureResponse.getData(), 2);
                } else if (measureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_DRINK_INDEX_RESULT) {

                    new DataUploader().saveDrinkReport(measureResponse);
                } else if (measureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_TEMPERATURE_DATA) {
                    new DataUploader().saveBodyTempList((ArrayList) measureResponse.getData());
                } else if (measureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_SPO2) {
                    new DataUploader().saveDynamicSpo2((ArrayList<ZFDynamicSpo2BeanResponse>) measureResponse.getData(), 2);
                } else if (measureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SLEEP_DATA) {
                    // Sleep records are tagged with the current user's pid and the connected
                    // device's data source, license and IMEI.
                    new DataUploader().saveSleep((ArrayList) measureResponse.getData(), VitaPhoneApplication.getInstance().getUserInfo().getPid(), CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense(), CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getImei());
                } else if (measureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SPORT_DATA) {
                    new DataUploader().saveSport((ArrayList) measureResponse.getData(), CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense(), CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getImei());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The newest step bean is posted even after an exception, but only if a step result
            // was seen.
            if (maxStepBean != null) {
                EventBus.getDefault().post(maxStepBean);
            }

            // Always runs, whether the input was null, the loop finished or it failed.
            UploadManager.getInstance().startUpload(1);
        }
    }


    /**
     * Clears the list first so a repeated call does not add duplicate pages. The main fragment
     * lives only in the list and has no field of its own.
     */
    protected void initFragments() {

        fragments.clear();

        UteMainFragment mainFragment = new UteMainFragment();
        fragments.add(mainFragment);

        extraFragment = new UteSimpleFragment();
        fragments.add(extraFragment);

        deviceFragment = new UteDeviceFragment();
        fragments.add(deviceFragment);

        mineFragment = new UteMineFragment();
        fragments.add(mineFragment);
    }

    /**
     * Starts the download unless one is already running. No update info counts as not running. If
     * the progress dialog exists, it is then shown with the loading animation. The update prompt's
     * negative button calls this.
     */
    public void startUpdate() {
        if (updateAppManager.getUpdateInfo() == null || UpdateInfo.UPDATE_STATE_DOWNLOAD_ING != updateAppManager.getUpdateInfo().getUpdateState()) {
            updateAppManager.startDownload();
        }
        if (emptyDialog != null) {
            emptyDialog.show();
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_speed);
            loadingImageView.startAnimation(loadingAnimation);
        }
    }

    @Override
    public void onGranted(int requestCode) {
        switch (requestCode) {
            // Does the same work as startUpdate. Other request codes are ignored.
            case 208:
                if (updateAppManager.getUpdateInfo() == null || UpdateInfo.UPDATE_STATE_DOWNLOAD_ING != updateAppManager.getUpdateInfo().getUpdateState()) {
                    updateAppManager.startDownload();
                }
                if (emptyDialog != null) {
                    emptyDialog.show();
                    loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_speed);
                    loadingImageView.startAnimation(loadingAnimation);
                }
                break;
        }
    }


    @Override
    public void onDenied(int requestCode) {

    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_ute_main;
    }

    @Override
    protected boolean needTranslucent() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Enables the notification listener service, sets this activity as update callback and
        // checks for updates, starts the timer service, then loads the user.
        super.init(savedInstanceState);

        CSNotificationUtil.toggleNotificationListenerEnable(this, NotificationMonitorService.class);
        CSLOG.i(TAG, "重新加载用户信息：1");
        app = VitaPhoneApplication.getInstance();
        CSLOG.i(TAG, "重新加载用户信息：2");

        updateAppManager = UpdateAppManager.getInstance(this);
        // Paired with setCallback(null) in onDestroy.
        updateAppManager.setCallback(this);
        updateAppManager.checkUpdate();

        app.startTimerService();
        userInfo = app.getUserInfo();
        // A restored state replaces the user with the one saved by onSaveInstanceState. A non-null
        // restored user is also pushed back to the application. If the restored value is null, the
        // field stays null and the application's user is left unchanged.
        if (savedInstanceState != null) {
            userInfo = (CSUserInfo) savedInstanceState.getSerializable("userinfo_save");
            CSLOG.i(TAG, "重新加载用户信息：3");
            if (userInfo != null) {
                app.setUserInfo(userInfo);
                CSLOG.i(TAG, "重新加载用户信息：" + userInfo.toString());
            }
        } else {
            CSLOG.i(TAG, "第一次启动onCreate");
        }
        Intent intent = getIntent();
        // When launched with account_conflict true, the exit confirmation is shown unless the
        // activity is already finishing.
        if (intent.getBooleanExtra("account_conflict", false)) {
            if (!isFinishing()) {
                showExitConfirm();
            }
        }
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Registered with DraraLorManager at the end of initData and removed again in onDestroy.
        cmdListener = new CSCmdListener() {

            @Override
            public void onSuccess(int type, Object data) {
                // 查找手机
                if (218 == type) {
                    if (data != null && data instanceof ZFFindPhoneResponse) {
                        ZFFindPhoneResponse findPhoneResponse = (ZFFindPhoneResponse) data;
                        if (beepManager == null) {
                            beepManager = new BeepManager();
                        }
                        if (beepManager != null) {
                            // onOff 1 starts the alert; any other value stops the tone.
                            if (findPhoneResponse.getOnOff() == 1) {
                                // Both flags use the same test: type 0 or 1 turns on both
                                // vibration and tone, and any other type turns both off.
                                boolean isVibrator = findPhoneResponse.getType() == 1 || findPhoneResponse.getType() == 0;
                                boolean isBeep = findPhoneResponse.getType() == 1 || findPhoneResponse.getType() == 0;
                                int time = findPhoneResponse.getTime();
                                // A time of 0 falls back to 10.
                                if (time == 0) {
                                    time = 10;
                                }
                                beepManager.findPhoneVibrateAndPlayTone(UteMainActivity.this, isBeep, isVibrator, time);
                            } else {
                                beepManager.stop();
                            }
                        }

                    } else {
                        // Data that is null or of another type still starts the alert with tone
                        // and vibration on and time 10.
                        if (beepManager == null) {
                            beepManager = new BeepManager();
                        }
                        if (beepManager != null) {
                            beepManager.findPhoneVibrateAndPlayTone(UteMainActivity.this, true, true, 10);
                        }
                    }

                // 音乐控制
                } else if (229 == type) {
                    if (data != null && data instanceof ZFMusicResponse) {
                        CSAudioManagerHelper csAudioManagerHelper = new CSAudioManagerHelper(VitaPhoneApplication.getInstance());
                        ZFMusicResponse zfMusicResponse = (ZFMusicResponse) data;
                        // Play/pause, track change and volume each have their own try, so a
                        // failure in one step does not skip the others.
                        try {
                            // 0 leaves playback unchanged, 1 pauses, and any other value plays.
                            // Each action calls the helper and also simulates the matching media
                            // key.
                            if (zfMusicResponse.getPlayOrPause() != 0) {
                                if (zfMusicResponse.getPlayOrPause() == 1) {
                                    csAudioManagerHelper.pauseMusic();
                                    CSAudioManagerHelper.simulateKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                                } else {
                                    csAudioManagerHelper.playMusic();
                                    CSAudioManagerHelper.simulateKey(KeyEvent.KEYCODE_MEDIA_PLAY);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (zfMusicResponse.getNextOrPrevious() != 0) {
                                // 1 goes to the previous track and any other nonzero value to the
                                // next one. The key is simulated before the helper call for
                                // previous, and after it for next.
                                if (zfMusicResponse.getNextOrPrevious() == 1) {
                                    CSAudioManagerHelper.simulateKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                                    csAudioManagerHelper.previousMusic();
                                } else {
                                    csAudioManagerHelper.nextMusic();
                                    CSAudioManagerHelper.simulateKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // 0 leaves the volume alone. 255 sets it to 0. Otherwise the value is
                            // multiplied by 10, so 5 is passed as 50. The change targets the music
                            // stream and shows the system volume UI.
                            if (zfMusicResponse.getVoice() != 0) {
                                csAudioManagerHelper.setFlag(AudioManager.FLAG_SHOW_UI);
                                csAudioManagerHelper.setAudioType(AudioManager.STREAM_MUSIC);
                                if (255 == zfMusicResponse.getVoice()) {
                                    csAudioManagerHelper.setVoice100(0);
                                } else {
                                    csAudioManagerHelper.setVoice100(zfMusicResponse.getVoice() * 10);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                // 来电接听或拒接
                } else if (228 == type) {
                    // 0 rejects the call, 1 accepts it, and other values or non-Integer data do
                    // nothing.
                    if (data != null && data instanceof Integer) {
                        int modle = (Integer) data;
                        if (modle == 0) {
                            CSInCallingListenUtils.getInstance().rejectCall(UteMainActivity.this);
                        } else if (1 == modle) {
                            CSInCallingListenUtils.getInstance().acceptCall(UteMainActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onError(int type, int errorCode, String errorMessage) {

            }
        };
        DraraLorManager.getInstance().addListener(cmdListener);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initFragments();
        // The adapter reads fragments, so initFragments must run before it is set.
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // The limit equals the page count, so every page stays alive while off screen.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setOnPageChangeListener(this);

        // A null tint list makes the icons keep their own colors.
        mMainBottomNavigationView.setItemIconTintList(null);
        mMainBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each menu id maps to a fixed page index. Returning false for an unknown id
                // leaves the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.navigation_home:

                        selectPage(0);
                        return true;
                    case R.id.navigation_info:
                        selectPage(1);
                        return true;
                    case R.id.navigation_chat:
                        selectPage(2);
                        return true;
                    case R.id.navigation_notify:

                        selectPage(3);
                        return true;
                }
                return false;
            }
        });
        ((CanScrollViewPager) mViewPager).setScanScroll(false);
        noTitleDialog = new BaseNoTitleDialog(this);
        noTitleDialog.setContentView(R.layout.interface_public_dialog);
        noTitleDialog.setPositiveText(R.string.to_update);
        noTitleDialog.setNegativeText(R.string.cancel_update);
        noTitleDialog.setNegativeListener(new BaseNoTitleDialog.NegativeListener() {

            @Override
            public void onNegative() {
                startUpdate();
            }
        });
        // These views live inside the prompt dialog. onUpdateResult and onUpdateEvent write to
        // them.
        progressText = (TextView) noTitleDialog.findViewById(R.id.tv_noticecontent);
        updateLogText = (TextView) noTitleDialog.findViewById(R.id.tv_updatecontent);

        emptyDialog = new BaseEmptyDialog(this);
        // The view is inflated with no parent, so layout params are supplied to setContentView
        // below, which centers it at full width.
        View view = getLayoutInflater().inflate(R.layout.interface_baseemptyactivity,
                null);
        loadingImageView = (ImageView) view.findViewById(R.id.iv_loading);
        versionText = (TextView) view.findViewById(R.id.tv_update_ratio);
        versionText.setText(getText(R.string.downloadding) + "  0%");
        progressBar = (ProgressBar) view.findViewById(R.id.pb_update_progress);
        // Range 0 to 100 matches the percent values shown by onUpdateEvent.
        progressBar.setMax(100);
        progressBar.setProgress(0);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        emptyDialog.setContentView(view, params);
    }


    /**
     * Ui切换
     */
    public void selectPage(int index) {
        mViewPager.setCurrentItem(index);
        BusUtils.onPageChanged(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 转发给设备页处理
        if (11001 == requestCode) {
            if (deviceFragment != null) {
                deviceFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens the exit confirmation and consumes the key, so it never closes the
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertUtils.showExitConfirmDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateAppManager.setCallback(null);
        if (cmdListener != null) {
            DraraLorManager.getInstance().removeListener(cmdListener);
        }
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateProgressValue value) {
        if (emptyDialog != null && emptyDialog.isShowing()) {
            if (value != null) {
                if (value.getState() == 0) {
                    emptyDialog.dismiss();
                    noTitleDialog.setNegativeText(R.string.open_update);
                    noTitleDialog.setPositiveText(R.string.to_update);
                    progressText.setText(R.string.network_request_fail);
                    noTitleDialog.show();
                } else if (1 == value.getState()) {
                    emptyDialog.dismiss();
                } else {
                    progressBar.setProgress(value.getProgress());
                    versionText.setText("" + getText(R.string.downloadding) + value.getProgress() + "%");


                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 超过1小时重新定位并更新天气
        if (System.currentTimeMillis() - lastLocationTime > 60 * 60 * 1000) {
            requestWeather();
        }
    }

    @Override
    public void onUpdateResult(boolean needUpdate, final UpdateInfo info) {
        if (needUpdate) {
            updateLogText.setText(getString(R.string.discover_newer_version_is, info.getVername()));
            String updateLog = info.getLog();
            if (!TextUtils.isEmpty(updateLog)) {
                // Turns literal backslash-n pairs in the log into real line breaks, so "a\nb" as
                // typed text shows on two lines.
                updateLog = updateLog.replace("\\n", "\n");
            }
            progressText.setText(updateLog);
            noTitleDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (userInfo != null) {
            CSLOG.i(TAG, "保存用户信息：" + userInfo.toString());
        }
        // Stored even when null; init reads this key back on recreation.
        outState.putSerializable("userinfo_save", userInfo);
    }


    @Override
    public void onEvent(String event) {
        if (event.startsWith("EVENT_DEVICE_LISTENER_INCALLING")) {
            CSInCallingListenUtils.getInstance().addInCallingListener();
        } else if (event.startsWith("EVENT_DEVICE_DONT_LISTENER_INCALLING")) {
            CSInCallingListenUtils.getInstance().cancelIncallingListener();
        }

        if (event.startsWith("EVENT_DEVICE_LISTENER_SMS")) {
            if (smsObserver == null) {
                smsObserver = new CSSMSContentObserver(this);
            }
            if (smsObserver != null) {
                // The observer is created once. Each listen event replaces any earlier registration.
                getContentResolver().unregisterContentObserver(smsObserver);
                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
            }
        } else if (event.startsWith("EVENT_DEVICE_DONT_LISTENER_SMS")) {
            if (smsObserver != null) {
                getContentResolver().unregisterContentObserver(smsObserver);
            }
        } else if (event.startsWith("EVENT_DEVICE_GET_SYNC_NUM")) {
            // Strips the 25-character prefix, and the rest becomes the sync's event suffix.
            // Example: "EVENT_DEVICE_GET_SYNC_NUM_home" syncs with suffix "_home".
            syncData(event.substring(25));
        } else if (event.startsWith("EVENT_DEVICE_SYNC_DATA")) {
            // Strips the 22-character prefix. Example: "EVENT_DEVICE_SYNC_DATA_home" gives suffix
            // "_home".
            syncData(event.substring(22));
        } else if (event.startsWith("EVENT_GOTO_DEVICE_FRAGMENT")) {

            // 数据源459的设备页在第二个标签
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
                // setSelectedItemId also fires the navigation listener, which calls selectPage for
                // that tab.
                mMainBottomNavigationView.setSelectedItemId(mMainBottomNavigationView.getMenu().getItem(1).getItemId());
            } else {
                mMainBottomNavigationView.setSelectedItemId(mMainBottomNavigationView.getMenu().getItem(2).getItemId());
            }

        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Also fires when the page changes through setCurrentItem, so selectPage calls reach BusUtils
     * here as well.
     */
    @Override
    public void onPageSelected(int i) {
        BusUtils.onPageChanged(this);

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Serves the shared fragments list by position, so page count and order follow initFragments.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {


        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppMsgUpdateState(CSAppMsgNotifyEvent appMsgNotifyEvent) {
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            if (appMsgNotifyEvent != null) {
                if (PreferenceStore.isDeviceAppMsgOn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), "")) {
                    DeviceOperator deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                    ZFSendNotifyContentCmd notifyContentBean = new ZFSendNotifyContentCmd(2, 0, appMsgNotifyEvent.getMsgTime(),
                            !TextUtils.isEmpty(appMsgNotifyEvent.getAppName()) ? appMsgNotifyEvent.getAppName() : appMsgNotifyEvent.getTitle(), appMsgNotifyEvent.getTickText()
                    );

                    if (deviceHelper != null) {
                        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT, notifyContentBean), null);
                    }
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallPhoneUpdateState(CSCallPhoneNotifyEvent callPhoneNotifyEvent) {
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            if (callPhoneNotifyEvent != null) {
                if (!TextUtils.isEmpty(callPhoneNotifyEvent.getPhoneNum())) {
                    DeviceOperator deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                    String name = CSInCallingListenUtils.getInstance().getContactNameByPhoneNumber(this, callPhoneNotifyEvent.getPhoneNum());
                    ZFSendNotifyContentCmd notifyContentBean = new ZFSendNotifyContentCmd(0, callPhoneNotifyEvent.getState(), System.currentTimeMillis(),
                            callPhoneNotifyEvent.getPhoneNum(), name
                    );
                    if (deviceHelper != null) {
                        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT, notifyContentBean), null);
                    }
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSMSPhoneUpdateState(CSSMSPhoneNotifyEvent callPhoneNotifyEvent) {
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            if (callPhoneNotifyEvent != null) {
                DeviceOperator deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                String name = CSInCallingListenUtils.getInstance().getContactNameByPhoneNumberCanNull(this, callPhoneNotifyEvent.getAddress());


                ZFSendNotifyContentCmd notifyContentBean = new ZFSendNotifyContentCmd(1, 0, callPhoneNotifyEvent.getMsgTime(),
                        TextUtils.isEmpty(name) ? callPhoneNotifyEvent.getAddress() : name, callPhoneNotifyEvent.getContent()
                );
                if (deviceHelper != null) {
                    deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT, notifyContentBean), null);
                }
            }
        }

    }


}
