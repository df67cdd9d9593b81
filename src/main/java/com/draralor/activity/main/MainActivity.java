/*
 * Hosts the main screen: a pager with health, device and mine tabs whose swiping is turned off
 * through setScanScroll(false), plus the link between the connected wearable and the phone. Device
 * pushes arrive through the command listener registered in initData (find phone, music control,
 * answer or reject a call, work state) and are acted on locally, while phone-side app
 * notifications, SMS and calls are forwarded to the device unless the stored do-not-disturb window
 * is active. String events in onEvent start a data sync: checkSyncNum may first ask the device how
 * many files are pending, then syncData streams each result through handleMeasureResponse into
 * per-sync buffers that clearSyncCache flushes and resets. A minute tick drives location, weather
 * fetch and weather push, and UpdateAppManager callbacks drive the update prompt and the download
 * progress dialog.
 */
package com.draralor.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.NewMineFragment;
import com.draralor.activity.device.fragment.DeviceInfoFragment;
import com.draralor.activity.measure.NibpMeasureActivity;
import com.draralor.activity.measure.ServerNibpCalibrateOrMeasureActivity;
import com.draralor.activity.measure.fragment.MainHealthFragment;
import com.draralor.base.LoadingActivity;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.event.CSAppMsgNotifyEvent;
import com.draralor.bean.event.CSCallPhoneNotifyEvent;
import com.draralor.bean.event.CSSMSPhoneNotifyEvent;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyContentCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFDontDisturbModeResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFFindPhoneResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFMusicResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2BeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureSyncDataStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.DynamicTemperatureBean;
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
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.service.NotificationMonitorService;
import com.draralor.settings.PreferenceStore;
import com.draralor.sync.UploadManager;
import com.draralor.upload.DataUploader;
import com.draralor.upload.DrinkReportCache;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.update.UpdateAppManager;
import com.draralor.update.bean.UpdateInfo;
import com.draralor.update.bean.UpdateProgressValue;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSAudioManagerHelper;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.audio.BeepManager;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.utils.notify.CSInCallingListenUtils;
import com.draralor.utils.notify.CSNotificationUtil;
import com.draralor.utils.notify.CSSMSContentObserver;
import com.draralor.view.CanScrollViewPager;
import com.draralor.view.naviagtion.CustomBottomNavigationView;
import com.draralor.weather.api.WeatherCallback;
import com.draralor.weather.api.WeatherManager;

import app.util.BusUtils;
import app.util.permission.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the permission callback for request codes 205 (location, leading to the weather
 * push) and 208 (the update download), as the update check callback, and as the pager's page
 * listener, so these objects all call back into this one instance.
 */
public class MainActivity extends LoadingActivity implements PermissionRequester.PermissionCallback, UpdateAppManager.UpdateCallback, ViewPager.OnPageChangeListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in init and used by chooseFile; its result callback turns the picked document into a
     * file path and hands it to deviceInfoFragment.confirmUpgrade.
     */
    ActivityResultLauncher<Intent> filePickerLauncher;


    /**
     * Update UI state: updateDialog prompts for a new version or reports a failed download, and
     * progressDialog, with its icon, text and bar, shows download progress fed by onUpdateEvent.
     */
    private UpdateAppManager updateAppManager;
    private BaseNoTitleDialog updateDialog;
    private BaseEmptyDialog progressDialog;
    private Animation rotateAnimation;
    private ImageView progressIcon;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView updateLogView;
    private TextView updateVersionView;

    /**
     * Both fragments are created in initFragments and sit at pager positions 1 and 2; they stay
     * null until initView has run, which is why the callers check for null.
     */
    DeviceInfoFragment deviceInfoFragment;
    NewMineFragment mineFragment;
    @BindView(R.id.main_bottom_navigation_view)
    CustomBottomNavigationView mMainBottomNavigationView;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * Cached in init and used for the timer service and the user info restore.
     */
    private VitaPhoneApplication app;

    MainHealthFragment healthFragment;
    /**
     * Replaced on every sync, chosen from the connected device's data source, so it always matches
     * the device present when the sync began.
     */
    MeasureOperator measureHelper;

    /**
     * Created lazily in onResume or on the SMS-listen event and registered on the SMS content URI;
     * onDestroy and the don't-listen event unregister it.
     */
    private CSSMSContentObserver smsObserver;
    private CSUserInfo userInfo;
    CSCmdListener cmdListener;


    /**
     * Filled by initFragments in the order health, device, mine; MainPagerAdapter serves this
     * list, and the tab indices 0, 1 and 2 in selectPage depend on that order.
     */
    protected List<Fragment> fragments = new ArrayList<>();
    /**
     * Marked volatile because the sync callbacks clear it and may not run on the thread that set
     * it; paired with lastSyncTime to reject overlapping syncs.
     */
    public volatile boolean isSyncing = false;
    /**
     * Start time of the current or last sync, in milliseconds; syncData refuses a new sync while
     * isSyncing is set and fewer than 120 000 ms have passed since this value.
     */
    long lastSyncTime = 0l;
    /**
     * Written when a location fix succeeds; nothing in this class reads it.
     */
    private long lastLocationTime = 0l;
    /**
     * -1 until the first page selection; onPageSelected and onResume compare it with 1 to decide
     * whether the device page should refresh battery and steps.
     */
    private int currentPage = -1;

    /**
     * Newest step record seen during the current sync, by time; clearSyncCache posts it on the
     * EventBus and then resets it to null.
     */
    ZFStepNumberBean lastStepBean = null;
    /**
     * Last combined NIBP result seen in handleMeasureResponse; clearSyncCache resets it.
     */
    ZFSyncMeasureNibpResultResponse lastNibpResult = null;
    //体动实时心率
    ArrayList<ZFDynamicHrAndStepBeanResponse> dynamicHrList = new ArrayList<>();
    //实时心率+间歇步数
    ArrayList<ZFDynamicHrAndStepBeanResponse> hrStepList = new ArrayList<>();
    /**
     * Dynamic SpO2 batches gathered during a sync; clearSyncCache saves them together with
     * hrStepList, then empties both.
     */
    ArrayList<ZFDynamicSpo2BeanResponse> spo2List = new ArrayList<>();
    /**
     * Drink reports gathered during a sync; syncData's success path hands them to DrinkReportCache
     * for display instead of uploading them.
     */
    ArrayList<DrinkReport> drinkReports = new ArrayList<>();
    /**
     * Captured in initView so the update dialogs can set and clear FLAG_KEEP_SCREEN_ON during a
     * download.
     */
    private Window window;


    /**
     * Decides whether forwarding of app messages, SMS and calls is held back; each of the three
     * notify handlers below checks it last, after the connection and per-type switch checks.
     */
    private boolean isInDoNotDisturbPeriod() {
        ZFDontDisturbModeResponse response = null;
        // The stored setting is keyed by the connected device id; with no device connected the
        // lookup is made with an empty id instead.
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
            response = CSPreferenceSettingUtils.getUTEDontDisturbMode(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        } else {
            response = CSPreferenceSettingUtils.getUTEDontDisturbMode("");
        }
        // No stored setting means no quiet period, so notifications are forwarded.
        if (response == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // Hours are compared whole, both ends inclusive. When start is below stop the window lies
        // within one day; otherwise the OR treats the window as wrapping past
        // midnight: with start 22 and stop 7, 23:40 and 03:10 are quiet, 07:59 is still quiet, and
        // 12:00 is not.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The quiet window applies only when getTipsOnOff() is exactly 1. When start equals stop
        // the OR branch is taken, so with start 9 and stop 9 every hour matches (hour >= 9 or hour
        // <= 9) and the whole day is quiet.
        return response.getTipsOnOff() == 1 && (response.getTipStartHour() < response.getTipStopHour()
                ? (hour >= response.getTipStartHour() && hour <= response.getTipStopHour())
                : (hour >= response.getTipStartHour() || hour <= response.getTipStopHour()));
    }

    /**
     * Reused by showConfirmDialog, which dismisses a still-showing instance before building a new
     * one, so at most one such dialog is visible.
     */
    AlertDialog choiceDialog;

    /**
     * userid :用户名
     */
    private void checkSyncNum(final String userid, final int isUser) {
        // Asks the device how many result files are waiting before a full sync, so a large backlog
        // can be reported to the listener instead of synced directly. Progress and outcome go out
        // as string events built by appending the user id, and sometimes a count or a JSON error,
        // to a fixed prefix.
        CSLOG.d("sync", "开始获取同步数目");
        //同步设备
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            // Devices of source DEVICE_SOURCE_ZHONGZHI skip syncing entirely and report an empty
            // result at once, the same event syncData posts for them.
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
                //此类手机贴不需要同步
                CSLOG.d("sync", "Northwind/Contoso手机贴不需要同步");
                EventBus.getDefault().post("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS_LIST_EMPTY" + userid);
                return;
            }
            // Tag and ring sources do not take the count query; they go straight to syncData.
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())
                    ||CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                syncData(userid, isUser);
                return;
            }
            // For other sources the pending file count is fetched with
            // CS_MEASURE_TYPE_SYNC_ALL_RESULT_NUM through pauseMeasure.
            measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
            measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_ALL_RESULT_NUM, null), new CSBaseListener() {
                @Override
                public void onSuccess(int type, Object object) {
                    hideLoading();
                    if (object != null && object instanceof ZFMeasureSyncDataStateResponse) {
                        ZFMeasureSyncDataStateResponse zfMeasureSyncDataStateResponse = (ZFMeasureSyncDataStateResponse) object;
                        // A sync state of 1 means the count is usable; any other state is treated
                        // as nothing to sync, reported as a count of "0", and the buffers are
                        // flushed.
                        if (1 == zfMeasureSyncDataStateResponse.getSyncState()) {
                            int fileNum = zfMeasureSyncDataStateResponse.getFileNum();
                            // Fewer than 20 files syncs immediately; 20 or more is reported
                            // instead. For example user id "42" with 25 files posts
                            // "EVENT_DEVICE_SHOW_NEED_NUM4225", and the receiver must split user
                            // id and count itself because no separator is added.
                            if (fileNum < 20) {
                                syncData(userid, isUser);
                            } else {
                                EventBus.getDefault().post("EVENT_DEVICE_SHOW_NEED_NUM" + userid + fileNum);
                            }

                        } else {
                            EventBus.getDefault().post("EVENT_DEVICE_SHOW_NEED_NUM" + userid + "0");
                            CSLOG.d("SYNC", "syncMeasureData  0 == response.getSyncState()  uploadSyncData");
                            clearSyncCache();
                        }
                    } else {
                        // A success callback whose payload is not a ZFMeasureSyncDataStateResponse
                        // is treated as an error and reported with code 1007.
                        showError(R.string.error_measure_sync_state);
                        EventBus.getDefault().post("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + userid + CSJSONParseUtil.toJson(new CSOkHttpError(1007, getString(R.string.error_measure_sync_state))));
                    }
                }

                @Override
                public void onError(int type, int errorCode, String errorMessage) {
                    // Failures carry the device's code and message as JSON after the user id, and
                    // the same code is shown in brackets in the error toast.
                    EventBus.getDefault().post("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + userid + CSJSONParseUtil.toJson(new CSOkHttpError(errorCode, errorMessage)));
                    showError(getString(R.string.public_request_fail) + "[" + errorCode + "]");
                }
            });
        } else {
            CSLOG.d("sync", "设备没有连接上");
            showError(R.string.device_disconnected);
        }
    }

    /**
     * 定位后获取天气并同步到设备
     */
    private void startLocationWeather() {
        // Runs after location permission code 205 is granted. Takes one location fix, stops
        // location at once in the callback, fetches weather for the resolved city and, when it
        // succeeds, stores the weather and its time and pushes it to a connected device.
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_ANDROID).init(VitaPhoneApplication.getInstance().getApplicationContext());
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_ANDROID).startLocation(new LocationMessageListener() {
            // Default city kept in the listener; it stays in effect when the fix fails, so weather
            // is still requested after a location error.
            private String city = "深圳市";

            @Override
            public void onSendMessageStatus(boolean status, int errorCode, LocationBean locationBean) {
                // Location is stopped on the first callback, success or failure, so each call
                // produces at most one weather request.
                LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_ANDROID).stopLocation();
                if (status) {
                    city = locationBean.getCity();
                    lastLocationTime = System.currentTimeMillis();
                    CSLOG.i(TAG, "定位成功：" + city);
                } else {
                    CSLOG.i(TAG, "定位失败：" + errorCode);
                }

                // The weather time stored on success is what timeReceiver compares with the
                // current hour to decide whether to run this again.
                WeatherManager.getInstance().requestWeather(city, new WeatherCallback() {
                    @Override
                    public void onResult(boolean isSuccess, int errorCode, ArrayList<WeatherBean> list) {
                        if (isSuccess) {
                            CSPreferenceSettingUtils.setWeather(list);
                            CSPreferenceSettingUtils.setWeatherTime(System.currentTimeMillis());
                            //发送天气

                            DeviceOperator deviceOperator = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                            // The push happens only if the device is still connected when weather
                            // arrives and getIsUTEWatchByDeviceSource is true for its source; the
                            // result callbacks are empty, so a failed push is not retried.
                            if (deviceOperator != null && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() && CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                                deviceOperator.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER, null), new CSBaseListener() {
                                    @Override
                                    public void onSuccess(int i, Object o) {

                                    }

                                    @Override
                                    public void onError(int deviceId, int errorCode, String error) {

                                    }
                                });
                            }
                        } else {
                            CSLOG.d("weather", "获取天气失败【" + errorCode + "]");
                        }
                    }
                });
            }
        });
    }

    /**
     * 处理手表设备传来的数据
     */
    private void handleMeasureResponse(CSMeasureResponse csMeasureResponse) {
        // Dispatches one synced result by its type: some types are saved at once through a new
        // DataUploader, while step, dynamic heart rate, SpO2 and drink data also fill the per-sync
        // buffers that syncData's callbacks and clearSyncCache read. Any exception, such as a
        // payload of the wrong class, is caught below, so one bad result is dropped without ending
        // the sync.
        if (csMeasureResponse == null) {
            return;
        }
        // Each type is matched together with an instanceof check where the payload is a single
        // bean, so a mismatched payload falls through every branch and is ignored.
        try {
            if (csMeasureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_NIBP_RESULT &&
                    csMeasureResponse.getData() instanceof ZFSyncMeasureNibpResultResponse) {
                //综合测量结果
                lastNibpResult = (ZFSyncMeasureNibpResultResponse) csMeasureResponse.getData();
                //只有心率大于0时按动态心率保存，其余（包括全是0的）按测量结果保存
                if (lastNibpResult.getBodyheat() <= 0 &&
                        lastNibpResult.getSys() <= 0 &&
                        lastNibpResult.getSpo2() <= 0 &&
                        lastNibpResult.getHr() > 0 && lastNibpResult.getBodyheat() <= 0) {
                    //这是蓝牙推送过来的动态心率
                    dynamicHrList.clear();
                    // Example: hr 72 with sys, spo2 and bodyheat all 0 goes here as a single
                    // dynamic heart rate point; the list is cleared first so each save carries
                    // only that one reading.
                    dynamicHrList.add(new ZFDynamicHrAndStepBeanResponse(lastNibpResult.getHr(), lastNibpResult.getTime()));
                    new DataUploader().saveDynamicHr(dynamicHrList, 1);
                } else {
                    // Any result carrying a blood pressure, SpO2 or temperature value, or with hr
                    // not above 0, is stored as a full measurement row.
                    new DataUploader().buildMeasureTable((ZFSyncMeasureNibpResultResponse) csMeasureResponse.getData());
                }
            } else if (csMeasureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_HRV_RESULT &&
                    csMeasureResponse.getData() instanceof ZFHrvResultBean) {
                new DataUploader().saveHrvResult((ZFHrvResultBean) csMeasureResponse.getData());

            } else if (csMeasureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_STEP_RESULT &&
                    csMeasureResponse.getData() instanceof ZFStepNumberBean) {
                new DataUploader().saveStepCount(csMeasureResponse);
                ZFStepNumberBean zfStepNumberBean = (ZFStepNumberBean) csMeasureResponse.getData();
                // Keeps the record with the largest time. Records at 900 then 1000 leave 1000; a
                // later record at 950 leaves 1000 in place.
                if (lastStepBean == null) {
                    lastStepBean = zfStepNumberBean;
                } else {
                    if (lastStepBean.getTime() < zfStepNumberBean.getTime()) {
                        lastStepBean = zfStepNumberBean;
                    }
                }
            } else if (csMeasureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_HEART_DATA) {
                // Heart rate and step batches are only collected here; they are saved in one call
                // from clearSyncCache when the sync ends.
                hrStepList.addAll((ArrayList<ZFDynamicHrAndStepBeanResponse>) csMeasureResponse.getData());
            } else if (csMeasureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_SPO2) {
                spo2List.addAll((ArrayList<ZFDynamicSpo2BeanResponse>) csMeasureResponse.getData());
            } else if (csMeasureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_DRINK_INDEX_RESULT) {
                new DataUploader().saveDrinkReport(csMeasureResponse);
                try {
                    // The report has already been saved above; a failed cast only keeps it out of
                    // drinkReports, so it is not shown after the sync.
                    drinkReports.add((DrinkReport) csMeasureResponse.getData());
                } catch (Exception e) {
                }
            } else if (csMeasureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_DYNAMIC_TEMPERATURE_DATA) {
                //体温列表数据
                new DataUploader().saveBodyTempList((ArrayList) csMeasureResponse.getData());

            } else if (csMeasureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SYNC_KANGHENG_TEMPERATURE_DATA) {
                //保存体温
                new DataUploader().saveBodyTemp((DynamicTemperatureBean) csMeasureResponse.getData());

            } else if (csMeasureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SLEEP_DATA) {
                //睡眠中/后上报数据
                new DataUploader().saveSleep((ArrayList) csMeasureResponse.getData(),
                        VitaPhoneApplication.getInstance().getUserInfo().getPid(),
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense(),
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getImei());

            } else if (csMeasureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_SPORT_DATA) {
                //运动中上报的数据
                new DataUploader().saveSport((ArrayList) csMeasureResponse.getData(),
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense(),
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getImei());
            }
        } catch (Exception e) {
            // Swallowing the exception keeps the syncData measuring callback going, and
            // measuredCount is still incremented for this result.
            e.printStackTrace();
        }

    }

    /**
     * Used when the launching intent flags an account conflict; the back key shows the same dialog
     * through onKeyDown.
     */
    private void showExitDialog() {
        AlertUtils.showExitConfirmDialog(this);
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // Startup order: the notification listener toggle, update check, timer service, user
        // restore, time-tick receiver and file picker are all set up here, before initData
        // registers the device command listener and initView builds the pages.
        super.init(savedInstanceState);
        logTest();
        //去开启通知监听权限
        CSNotificationUtil.toggleNotificationListenerEnable(this, NotificationMonitorService.class);
        CSLOG.i(TAG, "重新加载用户信息：1");

        app = VitaPhoneApplication.getInstance();
        CSLOG.i(TAG, "重新加载用户信息：2");

        // The callback is set before checkUpdate so a quick result reaches onUpdateResult;
        // onDestroy sets it back to null.
        updateAppManager = UpdateAppManager.getInstance(this);
        updateAppManager.setCallback(this);
        updateAppManager.checkUpdate();

        app.startTimerService();

        userInfo = app.getUserInfo();
        // After process recreation the user saved in onSaveInstanceState replaces the
        // application's copy, but only when it is non-null.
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

        // The account-conflict dialog is skipped if the activity is already finishing.
        if (this.getIntent().getBooleanExtra("account_conflict", false)) {
            if (!isFinishing()) {
                showExitDialog();
            }
        }

        // The account manager is refilled from the cached user when it has no login user or the
        // user's pid is 0.
        if (DraraLorAccountManager.getInstance().getLoginUserInfo() == null || 0 == DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) {
            DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(userInfo);
        }
        //每分钟检测是否需要更新天气
        IntentFilter timeUpdateFilter = new IntentFilter();
        // ACTION_TIME_TICK fires once a minute; timeReceiver uses it to decide whether weather
        // needs refreshing.
        timeUpdateFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeReceiver, timeUpdateFilter);

        //初始化选择文件
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                try {
                    // A cancelled picker returns no data and is ignored. From API 29 the URI is
                    // turned into a File through uriToFileApiQ; older versions resolve a path with
                    // getPath.
                    if (result.getData() != null) {
                        String path = "";
                        if(Build.VERSION.SDK_INT >= 29){
                            File file = CSFileUtils.uriToFileApiQ(MainActivity.this, result.getData().getData());
                            path = file.getAbsolutePath();
                            deviceInfoFragment.bindTag = path;
                        }else{
                            path = CSFileUtils.getPath(MainActivity.this, result.getData().getData());
                            deviceInfoFragment.bindTag = path;
                        }
                        // An empty path shows a message instead of starting the firmware upgrade;
                        // any exception, such as a null file, is only printed.
                        if (!TextUtils.isEmpty(deviceInfoFragment.bindTag)) {
                            deviceInfoFragment.confirmUpgrade(deviceInfoFragment.bindTag);
                        } else {
                            showMsg("文件找不到，请重新试试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/*");
        filePickerLauncher.launch(intent);
    }


    /**
     * Serves the shared fragments list by position, so its count and order follow whatever
     * initFragments last filled in.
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

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Handles commands pushed by the device by id: 218 find phone, 229 music control, 228 call
        // answer or reject, and 134 work state. Errors are ignored, and the listener stays
        // registered with DraraLorManager until onDestroy removes it.
        cmdListener = new CSCmdListener() {
            @Override
            public void onSuccess(int cmdId, Object data) {
                if (218 == cmdId) {
                    if (data != null && data instanceof ZFFindPhoneResponse) {
                        ZFFindPhoneResponse zfFindPhoneResponse = (ZFFindPhoneResponse) data;
                        // The BeepManager is created on first use and kept in beepManager, so a
                        // later off command can stop the same instance.
                        if (beepManager == null) {
                            beepManager = new BeepManager();
                        }
                        if (beepManager != null) {
                            if (zfFindPhoneResponse.getOnOff() == 1) {
                                // Tone and vibration use the same test, so both are on for types 0
                                // and 1 and both off for any other type.
                                boolean tone = (zfFindPhoneResponse.getType() == 1 || zfFindPhoneResponse.getType() == 0);
                                boolean vibrate = (zfFindPhoneResponse.getType() == 1 || zfFindPhoneResponse.getType() == 0);
                                // A time of 0 means the default of 10, so {onOff 1, type 0, time
                                // 0} rings and vibrates for 10.
                                int time = zfFindPhoneResponse.getTime() == 0 ? 10 : zfFindPhoneResponse.getTime();
                                beepManager.findPhoneVibrateAndPlayTone(MainActivity.this, vibrate, tone, time);
                            } else {
                                beepManager.stop();
                            }


                        }
                    } else {
                        // A 218 command without a ZFFindPhoneResponse payload still rings and
                        // vibrates with the defaults: both on and time 10.
                        if (beepManager == null) {
                            beepManager = new BeepManager();
                        }
                        if (beepManager != null) {
                            beepManager.findPhoneVibrateAndPlayTone(MainActivity.this, true, true, 10);
                        }
                    }
                } else if (229 == cmdId) {
                    if (data != null && data instanceof ZFMusicResponse) {
                        CSAudioManagerHelper audioPlayerHelper = new CSAudioManagerHelper(VitaPhoneApplication.getInstance());
                        ZFMusicResponse zfMusicResponse = (ZFMusicResponse) data;
                        try {

                            // 0 leaves playback alone, 1 pauses and any other value plays; each
                            // action goes both to the audio helper and as a simulated media key.
                            if (zfMusicResponse.getPlayOrPause() != 0) {
                                if (zfMusicResponse.getPlayOrPause() == 1) {//PAUSE
                                    audioPlayerHelper.pauseMusic();
                                    CSAudioManagerHelper.simulateKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                                } else {//PLAYING
                                    audioPlayerHelper.playMusic();
                                    CSAudioManagerHelper.simulateKey(KeyEvent.KEYCODE_MEDIA_PLAY);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Likewise 0 means no skip, 1 previous and any other value next. Each
                            // block has its own try, so a failure here does not stop the volume
                            // step below.
                            if (zfMusicResponse.getNextOrPrevious() != 0) {
                                if (zfMusicResponse.getNextOrPrevious() == 1) {
                                    //previous
                                    CSAudioManagerHelper.simulateKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                                    audioPlayerHelper.previousMusic();
                                } else {
                                    audioPlayerHelper.nextMusic();
                                    CSAudioManagerHelper.simulateKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Volume 0 means unchanged and 0xff means mute; any other value is
                            // scaled by 10, so 5 sets 50 through setVoice100 on the music stream
                            // with the system volume UI shown.
                            if (zfMusicResponse.getVoice() != 0) {
                                audioPlayerHelper.setFlag(AudioManager.FLAG_SHOW_UI);
                                audioPlayerHelper.setAudioType(AudioManager.STREAM_MUSIC);
                                if (0xff == zfMusicResponse.getVoice()) {
                                    audioPlayerHelper.setVoice100(0);
                                } else {
                                    audioPlayerHelper.setVoice100(zfMusicResponse.getVoice() * 10);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (228 == cmdId) {
                    // 0 rejects the ringing call, 1 accepts it, and any other value is ignored.
                    if (data != null && data instanceof Integer) {
                        int call = (Integer) data;
                        if (call == 0) {
                            CSInCallingListenUtils.getInstance().rejectCall(MainActivity.this);
                        } else if (1 == call) {
                            CSInCallingListenUtils.getInstance().acceptCall(MainActivity.this);
                        }
                    }
                } else if (134 == cmdId) {
                    CSLOG.d(TAG, "收到主动发的电量信息 需要更新界面");
                    // The battery and work state is re-posted on the EventBus unchanged, for the
                    // pages to refresh.
                    if (data != null && data instanceof ZFWorkStateResponse) {
                        EventBus.getDefault().post(data);
                    }
                }
            }

            @Override
            public void onError(int cmdId, int errorCode, String message) {
            }


        };
        DraraLorManager.getInstance().addListener(cmdListener);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Kept before the dialogs are built, because their show and dismiss paths use it to toggle
        // keep-screen-on.
        this.window = getWindow();
        initFragments();
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // Using the page count as the offscreen limit keeps all three fragments alive while
        // switching tabs.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setOnPageChangeListener(this);

        // A null tint list leaves the menu icons in their own colors.
        mMainBottomNavigationView.setItemIconTintList(null);
        mMainBottomNavigationView
                .setOnNavigationItemSelectedListener(new CustomBottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Menu items map to pages 0, 1 and 2; choosing the mine tab also refreshes
                        // that fragment's device info.
                        switch (item.getItemId()) {
                            case R.id.menu_main_health:
                                selectPage(0);
                                return true;
                            case R.id.menu_main_device:
                                selectPage(1);
                                return true;
                            case R.id.menu_main_mine:
                                selectPage(2);
                                if (mineFragment != null) {
                                    mineFragment.updateDeviceInfoUI();
                                }
                                return true;
                        }
                        return false;
                    }
                });
        //不允许滑动
        ((CanScrollViewPager) mViewPager).setScanScroll(false);
        //更新提示对话框
        updateDialog = new BaseNoTitleDialog(this);
        // The confirm and cancel texts set here are swapped for update_later and update_ok when
        // onUpdateEvent reuses this dialog after a failed download.
        updateDialog.setContentView(R.layout.mine_new_message_dialog);
        updateDialog.setPositiveText(R.string.update_ok);
        updateDialog.setNegativeText(R.string.update_no);
        // startUpdateFlow is wired to the negative callback, so that button starts the download.
        updateDialog.setNegativeListener(new BaseNoTitleDialog.NegativeListener() {
            @Override
            public void onNegative() {
                startUpdateFlow();
            }
        });

        // Looked up once here; onUpdateResult and onUpdateEvent only set their text.
        updateLogView = updateDialog.findViewById(R.id.updateLog);
        updateVersionView = updateDialog.findViewById(R.id.updateVersion);

        //downloading
        progressDialog = new BaseEmptyDialog(this);
        // The progress view starts at 0 of a maximum of 100; onUpdateEvent sets the bar directly
        // from progress values.
        View view = getLayoutInflater().inflate(R.layout.update_progress, null);
        progressIcon = view.findViewById(R.id.updateLogo);
        progressText = view.findViewById(R.id.updateProgressText);
        progressText.setText(getText(R.string.downloading) + "  0%");
        progressBar = view.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and -1 in addRule is RelativeLayout.TRUE,
        // so the content is full width and centered.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        progressDialog.setContentView(view, layoutParams);
        // Every dismissal, on failure or on completion, clears the keep-screen-on flag set when
        // the dialog was shown.
        progressDialog.setDismissListener(new BaseEmptyDialog.DismissListener() {
            @Override
            public void onDismiss() {
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
        try {
            // When opened from a push, the DeviceGoToMeasure event is posted after 1000 ms and
            // comes back through onEvent, which switches to the device tab and starts a
            // measurement if a device is connected.
            boolean goto_device_measure = getIntent().getBooleanExtra("fromPush", false);
            if (goto_device_measure) {
                //去手表连接界面
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post("DeviceGoToMeasure");

                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears first so a repeated call does not append a second set; it also recreates all three
     * fragment fields.
     */
    protected void initFragments() {
        fragments.clear();
        healthFragment = new MainHealthFragment();
        fragments.add(healthFragment);
        deviceInfoFragment = new DeviceInfoFragment();
        fragments.add(deviceInfoFragment);
        mineFragment = new NewMineFragment();
        fragments.add(mineFragment);
    }

    public void startUpdateFlow() {
        CSLOG.i(TAG, "apk start");
        // A download already in progress is not restarted, but the progress dialog is still shown
        // and rotates again.
        if (updateAppManager.getUpdateInfo() == null || UpdateInfo.UPDATE_STATE_DOWNLOAD_ING != updateAppManager.getUpdateInfo().getUpdateState()) {
            updateAppManager.startDownload();
        }
        if (progressDialog != null) {
            progressDialog.show();
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            progressIcon.startAnimation(rotateAnimation);
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }


    /**
     * Only the pager is moved here; the bottom navigation selection is not changed by this call.
     */
    public void selectPage(int index) {
        mViewPager.setCurrentItem(index);
        BusUtils.onPageChanged(this);
    }

    public void logTest() {
        CSLOG.i(TAG, "test：1");
    }

    public void refreshMineUI() {
        if (mineFragment != null) {
            mineFragment.updateDeviceInfoUI();
        }
    }

    public void refreshHealthFragment() {
        if (healthFragment != null) {
            healthFragment.syncOrLoad();
        }
    }

    public void resumeHealthFragment() {
        if (healthFragment != null) {
            healthFragment.buildCardList();
        }
    }

    @Override
    protected boolean needTranslucent() {
        return true;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Battery and step refresh is requested only when page 1 is selected while the device is
        // connected; onPause posts the matching cancel event.
        BusUtils.onPageChanged(this);
        currentPage = position;
        //只有保持链接才去更新设备电量和步数
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null &&
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() && currentPage == 1 && deviceInfoFragment != null) {
            EventBus.getDefault().post("UpdateDeviceBatteryAndStep");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void saveMeasureResult(ZFMeasureResultResponse result) {
        ZFSyncMeasureNibpResultResponse zfSyncMeasureNibpResultResponse = new ZFSyncMeasureNibpResultResponse();
        // A time of 0 from the device is replaced by the current time, so the uploaded record
        // always has a time.
        if (0 == result.getTime()) {
            zfSyncMeasureNibpResultResponse.setTime(System.currentTimeMillis());
        } else {
            zfSyncMeasureNibpResultResponse.setTime(result.getTime());
        }
        zfSyncMeasureNibpResultResponse.setSys(result.getSys());
        zfSyncMeasureNibpResultResponse.setDia(result.getDia());
        zfSyncMeasureNibpResultResponse.setHr(result.getHr());
        zfSyncMeasureNibpResultResponse.setSpo2(result.getSpo2());
        // Only time, sys, dia, hr and spo2 are copied, so other fields of the upload bean keep
        // their defaults. Upload errors are ignored.
        new DataUploader().uploadNibpMeasure(zfSyncMeasureNibpResultResponse, new CSBaseListener() {
            @Override
            public void onSuccess(int i, Object o) {

                // The refresh is posted to the UI thread, so healthFragment.loadNetData runs there
                // whatever thread the uploader calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (healthFragment != null) {
                            healthFragment.loadNetData();
                        }
                    }
                });
            }

            @Override
            public void onError(int i, int i1, String s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the bind-device guide flag is set, each resume forces the device tab.
        if (PreferenceStore.isBindDeviceGuide()) {
            mMainBottomNavigationView.setSelectedItemId(mMainBottomNavigationView.getMenu().getItem(1).getItemId()); //当前选中'设备'页卡
        }

        try {
            // Call listening is renewed on every resume; an exception is only printed so the rest
            // of onResume runs.
            CSInCallingListenUtils.getInstance().addInCallingListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 注册短信监听
            if (null == smsObserver) {
                smsObserver = new CSSMSContentObserver(MainActivity.this);
            }
            if (smsObserver != null) {
                // Unregistering before registering keeps a repeated resume from adding the same
                // observer twice; every failure in this block is swallowed.
                getContentResolver().unregisterContentObserver(smsObserver);
                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
            }
        } catch (Exception e) {
        }
        // The extra isVisible check means battery and step refresh is requested only if the device
        // page is actually showing.
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() && currentPage == 1 && deviceInfoFragment != null && deviceInfoFragment.isVisible()) {
            EventBus.getDefault().post("UpdateDeviceBatteryAndStep");
        }
    }

    /**
     * Handles string events from the app's bus. Call listening is switched by the first pair of
     * prefixes; SMS listening, sync, tab switching and health refresh by the second chain. Sync
     * events carry the user id after a fixed prefix, which substring strips by its length.
     */
    @Override
    public void onEvent(String event) {
        /**
         * 处理来电、短信监听，同步数据及页面切换等事件
         */
        if (event.startsWith("EVENT_DEVICE_LISTENER_INCALLING")) {
            CSInCallingListenUtils.getInstance().addInCallingListener();
        } else if (event.startsWith("EVENT_DEVICE_DONT_LISTENER_INCALLING")) {
            CSInCallingListenUtils.getInstance().cancelIncallingListener();
        }
        // A new if rather than else if, so this second chain is tested for every event, including
        // the call-listening ones.
        if (event.startsWith("EVENT_DEVICE_LISTENER_SMS")) {
            if (null == smsObserver) {
                smsObserver = new CSSMSContentObserver(MainActivity.this);
            }
            if (smsObserver != null) {
                getContentResolver().unregisterContentObserver(smsObserver);
                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
            }
        } else if (event.startsWith("EVENT_DEVICE_DONT_LISTENER_SMS")) {
            if (smsObserver != null) {
                getContentResolver().unregisterContentObserver(smsObserver);
            }
        } else if (event.startsWith("EVENT_DEVICE_GET_SYNC_NUM_USER")) {
            //同步设备

            if (CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                // 30 is the length of "EVENT_DEVICE_GET_SYNC_NUM_USER", so
                // "EVENT_DEVICE_GET_SYNC_NUM_USER42" gives user id "42" with isUser 1. The _USER
                // form must be tested before the shorter prefix, which it also starts with.
                syncData(event.substring(30), 1);
            } else {
                checkSyncNum(event.substring(30), 1);
            }

        } else if (event.startsWith("EVENT_DEVICE_GET_SYNC_NUM")) {
            //同步设备
            if (CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                // 25 strips "EVENT_DEVICE_GET_SYNC_NUM" (isUser 0). Sources for which
                // getIsUTEWatchByDeviceSource is true skip the count query and sync directly.
                syncData(event.substring(25), 0);
            } else {
                checkSyncNum(event.substring(25), 0);
            }
        } else if (event.startsWith("EVENT_DEVICE_SYNC_DATA_USER")) {
            // 27 and 22 below are the lengths of "EVENT_DEVICE_SYNC_DATA_USER" and
            // "EVENT_DEVICE_SYNC_DATA"; again the longer prefix is tested first.
            syncData(event.substring(27), 1);
        } else if (event.startsWith("EVENT_DEVICE_SYNC_DATA")) {
            syncData(event.substring(22), 0);
        } else if (event.startsWith("EVENT_GOTO_DEVICE_FRAGMENT")) {
            mMainBottomNavigationView.setSelectedItemId(mMainBottomNavigationView.getMenu().getItem(1).getItemId()); //当前选中'设备'页卡
        } else if ("DeviceGoToMeasure".equalsIgnoreCase(event)) {
            // Compared without regard to case, and any exception is caught so a missing device or
            // menu item does not crash the event dispatch.
            try {
                mMainBottomNavigationView.setSelectedItemId(mMainBottomNavigationView.getMenu().getItem(1).getItemId()); //当前选中'设备'页卡
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null
                        && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    startMeasure();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (event.startsWith("EVENT_UPDATE_MAIN_HEALTH_FRAGMENT")) {
            refreshHealthFragment();
        }
    }

    /**
     * 启动测量
     */
    private void startMeasure() {
        // DEVICE_SOURCE_JIAHE_PHONE_STICKER opens the server measurement screen directly; tag and
        // ring sources get a dialog offering NibpMeasureActivity, and other sources do nothing.
        // Callers must ensure a device is connected, since its info is read without a null check.
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
            hideLoading();
            Intent intent = new Intent(MainActivity.this, ServerNibpCalibrateOrMeasureActivity.class);
            intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE);
            startActivity(intent);
        } else if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())
                || CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
            hideLoading();
            AlertUtils.AlertDialogConfigBuilder config = new AlertUtils.AlertDialogConfigBuilder();
            AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(MainActivity.this, config.setTitle(getString(R.string.dialog_tipic_title)).setContent(getString(R.string.error_wrong_device)).setCanCancelOutSide(false).setRightClickDismiss(true).setRightBtnStr(getString(R.string.jiahe_blood_calibration_go)).setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, NibpMeasureActivity.class);
                    startActivity(intent);
                }
            }));
            // The dialog is resized after show, with 5 and 9 passed to updateDialogWidthHeight.
            alertDialog.show();
            AlertUtils.updateDialogWidthHeight(alertDialog,5,9);
        }
        return;
    }

    public void showConfirmDialog(String physicalId) {
        // The guide shows only while the stored flag for this physicalId is set; accepting clears
        // it, so each id is asked once until the flag is set again.
        if (PreferenceStore.isNeedMedicalLicenseGuide(physicalId)) {
            if (choiceDialog != null && choiceDialog.isShowing()) {
                choiceDialog.dismiss();
            }
            AlertUtils.AlertDialogConfigBuilder config = new AlertUtils.AlertDialogConfigBuilder();
            choiceDialog = AlertUtils.createSingleChoiceDialog(MainActivity.this, config.setTitle(getString(R.string.dialog_tipic_title)).setContent(getString(R.string.medical_tag_ques)).setCanCancelOutSide(false).setRightClickDismiss(true).setRightBtnStr(getString(R.string.have_reed)).setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared only by the right button; the dialog cannot be cancelled
                    // by touching outside it.
                    PreferenceStore.setNeedMedicalLicenseGuide(false, physicalId);
                }
            }));
            choiceDialog.show();

            AlertUtils.updateDialogWidthHeight(choiceDialog,5,9);
        }


    }

    /**
     * userid :用户名
     */
    private synchronized void syncData(final String userid, int isUser) {
        // Runs the full sync. synchronized serialises concurrent calls, while isSyncing and
        // lastSyncTime reject a new sync while one is running. Each value streamed by the device
        // passes through handleMeasureResponse and is counted, and the final callbacks post result
        // events with the user id appended and flush the buffers.
        CSLOG.d("sync", "准备开始同步数据     mLastSyncTime=" + lastSyncTime);

        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
            //此类设备不需要同步
            CSLOG.d("sync", "Northwind/Fabrikam不需要同步");
            EventBus.getDefault().post("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS_LIST_EMPTY" + userid);
            return;
        }

        //上次同步还未结束且间隔不足120秒时，不允许重复同步

        if (isSyncing && System.currentTimeMillis() - lastSyncTime < 120 * 1000) {
            // Example: a sync started at t=0 and not finished rejects a request at t=60 s with
            // code 3426; a request at t=150 s is let through as stale.
            CSLOG.d("sync", "不可以重复同步，上次还未结束isSyncing=" + isSyncing + "    mLastSyncTime=" + lastSyncTime);
            EventBus.getDefault().post("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" + userid + CSJSONParseUtil.toJson(new CSOkHttpError(3426, getString(R.string.device_sync_ing))));
            return;
        }

        // A stale sync still marked running has its buffers flushed first, so its data is not
        // mixed into the new one.
        if (isSyncing) {
            clearSyncCache();
        }

        // The start time is set before the device call, so the 120 s window is measured from this
        // attempt.
        lastSyncTime = System.currentTimeMillis();
        isSyncing = true;

        CSLOG.d("sync", "开始同步  isSyncing=" + isSyncing + "    mLastSyncTime=" + lastSyncTime);
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        // isUser is passed as the config data of CS_MEASURE_TYPE_SYNC_ALL_RESULT and goes to the
        // device helper unchanged.
        measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_ALL_RESULT, isUser), new CSMeasureListener() {

            // Number of non-null values streamed in this sync; kept per listener, so each sync
            // starts at 0.
            int measuredCount = 0;

            @Override
            public void onSuccess(int i, Object o) {
                // The flag is cleared before anything else, so a follow-up sync is allowed even if
                // posting the events below throws.
                isSyncing = false;
                CSLOG.d("sync", "同步成功  isSyncing=" + isSyncing);
                hideLoading();
                // With nothing streamed the empty result is posted and clearSyncCache is not
                // called, since the buffers received nothing.
                if (measuredCount < 1) {
                    EventBus.getDefault().post("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS_LIST_EMPTY" + userid);
                } else {
                    // Drink reports take priority: for tag and ring sources only the plain success
                    // event is posted, otherwise the reports are cached and a drink-report event
                    // lets the listener display them.
                    if (drinkReports.size() > 0) {
                        //饮水报告不上传直接显示
                        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                            EventBus.getDefault().post("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS" + userid);
                        } else {
                            // clearSyncCache below empties drinkReports after this, so what the
                            // cache keeps depends on whether setDrinkReports copies the list.
                            DrinkReportCache.getInstance().setDrinkReports(drinkReports);
                            EventBus.getDefault().post("EVENT_RESULT_DEVICE_SYNC_DATA_SHOW_DRINK_REPORT" + userid);
                        }
                    } else if (measuredCount > 0) {
                        EventBus.getDefault().post("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS" + userid);
                    } else {
                        EventBus.getDefault().post("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS_LIST_EMPTY" + userid);
                    }
                    CSLOG.d("SYNC", "onSuccess  uploadSyncData");
                    clearSyncCache();
                }

            }

            @Override
            public void onError(int deviceId, int errorCode, String error) {
                // Every failure also flushes what was gathered so far, so partial results are
                // still saved and uploaded.
                isSyncing = false;
                CSLOG.d("sync", "同步失败  isSyncing=" + isSyncing);
                hideLoading();
                String error_connect = getString(R.string.user_sync_error);
                clearSyncCache();
                // 3405 is reported as a cancelled sync and also posts a connect event with state 0
                // for the current device id.
                if (3405 == errorCode) {
                    showError(R.string.cancel_sync);
                    EventBus.getDefault().post(new CSConnectEventBean(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), 0));
                } else {
                    if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                        //手机测量的错误
                        error_connect = "[" + errorCode + "]" + error_connect;
                        if (errorCode == 109) {
                            if (error.contains("67-E6") || error.contains("67-E8")) {
                                error_connect = "[" + errorCode + "]" + getString(R.string.device_sync_error_reject);
                            }
                        }
                        // The failure event with the device's raw code and message is posted from
                        // this branch; other sources get no failure event here.
                        EventBus.getDefault().post("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" + userid + CSJSONParseUtil.toJson(new CSOkHttpError(errorCode, error)));
                    }
                }
            }

            @Override
            public void onMeasuringValue(int i, Object o) {
                if (o != null) {
                    CSLOG.d("SYNC", "onMeasuringValue  uploadSyncData");
                    // Each non-null value is assumed to be a CSMeasureResponse; a different type
                    // throws here in the callback, outside handleMeasureResponse's try.
                    handleMeasureResponse((CSMeasureResponse) o);
                    measuredCount++;
                }
            }


            @Override
            public void onMeasuringWave(int i, int i1, Object o) {

            }


        });
    }

    /**
     * Flushes the per-sync buffers: posts the newest step record, saves all heart rate and SpO2
     * batches in one call, starts the upload queue, then resets every buffer. It runs on sync
     * success with data, on sync failure, when a stale sync is replaced, and when the count query
     * reports nothing pending.
     */
    private void clearSyncCache() {
        if (lastStepBean != null) {
            EventBus.getDefault().post(lastStepBean);
        }
        // Called even with both lists empty; what an empty save does is left to DataUploader.
        new DataUploader().saveDynamicHrAndSpo2(hrStepList, spo2List);

        // The upload starts before the lists are cleared below.
        UploadManager.getInstance().startUpload(1);
        // The buffers are reset after the save and upload calls, so the next sync starts from
        // nothing.
        lastStepBean = null;
        lastNibpResult = null;
        dynamicHrList.clear();
        hrStepList.clear();
        spo2List.clear();
        drinkReports.clear();
    }

    @Override
    protected void onPause() {
        // Stops the battery and step refresh requested in onPageSelected and onResume while the
        // screen is away.
        super.onPause();
        //禁止手表的实时电量
        EventBus.getDefault().post("CancelUpdateDeviceBatteryAndStep");
    }


    /**
     * Forwards a phone app notification to the device as message type 2, but only when a device is
     * connected, app messages are switched on for it and the quiet window is not active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppMsgUpdateState(CSAppMsgNotifyEvent event) {
        CSLOG.i(TAG, event.toString());
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null
                && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            CSLOG.i(TAG, "onAppMsgUpdateState1");
            // The second argument of the switch lookup is an empty string here, not a package
            // name.
            if (PreferenceStore.isDeviceAppMsgOn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), "")) {
                CSLOG.i(TAG, "onAppMsgUpdateState2");
                if (!isInDoNotDisturbPeriod()) {
                    CSLOG.i(TAG, "onAppMsgUpdateState3");
                    DeviceOperator deviceOperator = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                    long time = event.getMsgTime();
                    String title = event.getTitle();
                    // The app name, when present, replaces the notification title as the title
                    // shown on the device.
                    if (!TextUtils.isEmpty(event.getAppName())) {
                        title = event.getAppName();
                    }
                    String content = event.getTickText();
                    // A null listener means the device's reply to the notify command is not
                    // checked.
                    ZFSendNotifyContentCmd zfSendNotifyContentCmd = new ZFSendNotifyContentCmd(2, 0, time, title, content);
                    deviceOperator.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT, zfSendNotifyContentCmd), null);
                }
            }
        }
    }

    /**
     * Forwards an incoming SMS as message type 1 under the same connection, per-device switch and
     * quiet window checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSMSPhoneUpdateState(CSSMSPhoneNotifyEvent event) {
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null &&
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            if (event != null && PreferenceStore.isSmsNotifyEnabled(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
                if (!isInDoNotDisturbPeriod()) {
                    DeviceOperator deviceOperator = DraraLorDeviceFactory
                            .getDeviceHelper(CSConnectDeviceManager
                                    .getInstance()
                                    .getConnectCSDeviceInfo()
                                    .getDataSource());

                    // 			time,title,    content;
                    String phoneNumber = CSInCallingListenUtils.getInstance().getContactNameByPhoneNumberCanNull(MainActivity.this
                            , event.getAddress()
                    );

                    long time = event.getMsgTime();
                    // The contact name is used when the number matches a contact; otherwise the
                    // raw sender address is the title.
                    String title = TextUtils.isEmpty(phoneNumber) ? event.getAddress() : phoneNumber;
                    String content = event.getContent();
                    ZFSendNotifyContentCmd zfSendNotifyContentCmd = new ZFSendNotifyContentCmd(1, 0, time, title, content);
                    deviceOperator.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT, zfSendNotifyContentCmd), null);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallPhoneUpdateState(CSCallPhoneNotifyEvent event) {
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null &&
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            // Calls with an empty number are not forwarded at all.
            if (event != null && !TextUtils.isEmpty(event.getPhoneNum())) {
                if (PreferenceStore.isDeviceCallPhoneNotify(
                        CSConnectDeviceManager
                                .getInstance()
                                .getConnectCSDeviceInfo()
                                .getDeviceId())
                ) {
                    if (!isInDoNotDisturbPeriod()) {
                        DeviceOperator deviceOperator = DraraLorDeviceFactory
                                .getDeviceHelper(CSConnectDeviceManager
                                        .getInstance()
                                        .getConnectCSDeviceInfo()
                                        .getDataSource());

                        // Sent as type 0 with the call state from the event and the current time;
                        // the number goes in as the title and the contact name as the content.
                        String phoneNumber = CSInCallingListenUtils.getInstance().getContactNameByPhoneNumber(MainActivity.this
                                , event.getPhoneNum()
                        );
                        deviceOperator.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_CONTENT,
                                new ZFSendNotifyContentCmd(0, event.getState(), System.currentTimeMillis(), event.getPhoneNum(), phoneNumber))
                                , null);
                    }
                }
            }
        }
    }

    /**
     * Undoes the registrations made in init, initData and onResume: update callback, command
     * listener, SMS observer and time receiver.
     */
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
        // unregisterReceiver throws IllegalArgumentException for a receiver not registered, so the
        // call is wrapped to keep teardown going.
        try {
            if (timeReceiver != null) {
                unregisterReceiver(timeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily by the find-phone handling in cmdListener and reused so that a stop command
     * reaches the playing instance.
     */
    BeepManager beepManager;

    /**
     * Code 205 comes from timeReceiver's location request and leads to the weather push; 208
     * starts the update download the same way startUpdateFlow does, keeping the screen on while
     * the dialog shows.
     */
    @Override
    public void onGranted(int requestCode) {
        if (205 == requestCode) {
            startLocationWeather();
        } else if (requestCode == 208) {
            if (updateAppManager.getUpdateInfo() == null || UpdateInfo.UPDATE_STATE_DOWNLOAD_ING != updateAppManager.getUpdateInfo().getUpdateState()) {
                updateAppManager.startDownload();
            }
            if (progressDialog != null) {
                progressDialog.show();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
                progressIcon.startAnimation(rotateAnimation);
            }
        }


    }

    /**
     * A denied location request records the time of denial; a denied download permission is
     * ignored.
     */
    @Override
    public void onDenied(int requestCode) {
        if (requestCode == 205) {
            PreferenceStore.setLocationPermissionDenied(System.currentTimeMillis());
        }
    }

    /**
     * Back is consumed and shows the exit confirmation instead of finishing this activity; other
     * keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertUtils.showExitConfirmDialog(MainActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Download progress matters only while the progress dialog is showing. State 0 is a failure
     * and reopens the update dialog with a failure message, 1 is completion and closes the dialog,
     * and any other state carries a progress value, for example 37 giving a bar at 37 of 100.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateProgressValue progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progress != null) {
                if (progress.getState() == 0) {
                    progressDialog.dismiss();
                    updateDialog.setNegativeText(R.string.update_later);
                    updateDialog.setPositiveText(R.string.update_ok);
                    updateLogView.setText(R.string.update_fail_message);
                    updateDialog.show();
                } else if (1 == progress.getState()) {
                    CSLOG.i(TAG, "apk stop");
                    progressDialog.dismiss();
                } else {
                    progressBar.setProgress(progress.getProgress());
                    progressText.setText("" + getText(R.string.downloading) + progress.getProgress() + "%");
                }
            }
        }
    }

    /**
     * Fills and shows the update prompt only when an update is needed and also marks the mine tab;
     * with no update nothing changes.
     */
    @Override
    public void onUpdateResult(boolean needUpdate, UpdateInfo updateInfo) {
        if (needUpdate) {
            updateVersionView.setText(getString(R.string.mine_new_version_detected, updateInfo.getVername()));
            String logStr = updateInfo.getLog();
            if (!TextUtils.isEmpty(logStr)) {
                // Replaces the two-character sequence backslash-n with a real newline, so a log
                // "fix\nspeed" read as text shows on two lines.
                logStr = logStr.replace("\\n", "\n");
            }
            updateLogView.setText(logStr);
            updateDialog.show();
            if (mineFragment != null) {
                mineFragment.updateVersionUI(needUpdate);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (userInfo != null) {
            CSLOG.i(TAG, "保存用户信息：" + userInfo.toString());
        }
        // Stored even when null; init ignores a restored null and keeps the application's user.
        outState.putSerializable("userinfo_save", userInfo);
    }

    /**
     * Runs on every minute tick while a device is connected; when the stored weather time is not
     * in the same day and hour as now, it asks for location permission with code 205, and
     * onGranted then starts the location-to-weather push.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                CSLOG.d(TAG, " 天气 mTimeBroadcastReceiver " + CSDateFormatUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                long weatherTime = CSPreferenceSettingUtils.getWeatherTime();
                // Example: weather stored at 09:58 and a tick at 10:01 fall in different hours, so
                // a refresh is requested; ticks up to 09:59 do nothing.
                if (!CSDateFormatUtil.isCheckSameDayHour(System.currentTimeMillis(), weatherTime)) {
                    PermissionRequester.request(MainActivity.this, 205, getString(R.string.mine_update_location_plain), MainActivity.this);
                }
            }
        }
    };


}
