/*
 * Shows an H5 health-data page inside a WebFragment and bridges it to native calendar and
 * measurement features. initView reads the "urlType", "url" and "time" extras, sets the title and
 * icons for that type, builds the page URL through getUrl when no URL is given, and attaches the
 * fragment. JSON messages from the page arrive in the bridge callback: event type 1 stores the
 * page's day and shows or hides the calendar button, and event type 1000 starts the measurement
 * flow. A date picked in the CalendarDialog comes back through onEvent and is sent to the page as
 * the same type-1 message. The measurement flow first checks the connection, then sends the user
 * to a measuring screen or the SDK depending on the connected device's data source.
 */
package com.draralor.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.NibpMeasureActivity;
import com.draralor.activity.measure.ServerNibpCalibrateOrMeasureActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.h5.BaseH5Json;
import com.draralor.bean.h5.H5JsonCalendar;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.common.calendar.CalendarDialog;
import com.draralor.common.calendar.DateSelectedEvent;
import com.draralor.network.TokenStore;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.phone.CodeConstants;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.StringUtil;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebActivity extends BaseTitleActivity {
    private static final String TAG = WebActivity.class.getSimpleName();

    /**
     * Created in initView; onBackOrCancelPressed checks it for null, but onEvent uses it directly,
     * so a DateSelectedEvent must not arrive before initView has run.
     */
    WebFragment webFragment;

    /**
     * Created on the first calendar button click and reused after that, so the dialog keeps its
     * state between openings.
     */
    CalendarDialog mCalendarDialog;


    /**
     * Base that getUrl puts in front of every route; it ends in '#', so each route is a fragment
     * path of the H5 app rather than a separate server path.
     */
    String header = CSVitaHttpHelper.getHost() + "/vita_app/#";

    /**
     * Selects both the title set in initView and the route built in getUrl; it is -1 when the
     * extra is missing, which gives the default title and an empty URL from getUrl.
     */
    int urlType;

    /**
     * Epoch milliseconds that getUrl sends as newTime; it defaults to the moment the activity was
     * created and is replaced whenever the page reports a day-view time.
     */
    long mCurrentTime = 0;

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // An explicit "url" extra takes priority; getUrl is only consulted when it is null or
        // empty.
        String url = getIntent().getStringExtra("url");
        urlType = getIntent().getIntExtra("urlType", -1);

        mCurrentTime = getIntent().getLongExtra("time", System.currentTimeMillis());

        // The calendar button is wired for every type, but only the types that call
        // setTitleBtnRightVisible show it at first; later the page controls it through
        // updateCalendarVisible.
        btnTitleRight.setImageResource(R.drawable.ic_calendar);
        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarUpdate();
            }
        });

        // Types 2, 4 and 10 skip setTitleBtnRightVisible, so they start without the calendar
        // button; type 10 also removes the left icon; types 5 and 7 and any unknown value fall to
        // the default title.
        switch (urlType) {
            case 0:
                setTitle(R.string.blood_pressure_history_data);
                ivTitleLeftMore.setImageResource(R.drawable.ic_cuff);
                setTitleBtnRightVisible();
                break;
            case 1:
                setTitle(R.string.heart_rate_title_main);
                ivTitleLeftMore.setImageResource(R.drawable.ic_heart_rate_report);
                setTitleBtnRightVisible();
                break;
            case 2:
                setTitle(R.string.step_data);
                ivTitleLeftMore.setImageResource(R.drawable.ic_step);
                break;
            case 3:
                setTitle(R.string.blood_oxygen_history_data);
                ivTitleLeftMore.setImageResource(R.drawable.ic_blood_oxygen);
                setTitleBtnRightVisible();
                break;
            case 4:
                setTitle(R.string.test_record);
                ivTitleLeftMore.setImageResource(R.drawable.ic_sport_data);
                break;
            case 6:
                setTitle(R.string.sleep_record_type_all);
                ivTitleLeftMore.setImageResource(R.drawable.ic_sleep_report);
                setTitleBtnRightVisible();
                break;
            case 8:
                setTitle(R.string.home_press_room);
                ivTitleLeftMore.setImageResource(R.drawable.ic_stress);
                setTitleBtnRightVisible();
                break;
            case 9:
                setTitle(R.string.home_temperature_room);
                ivTitleLeftMore.setImageResource(R.drawable.ic_temperature);
                setTitleBtnRightVisible();
                break;
            case 10:
                setTitle(R.string.cuff_hisotroy_title);
                ivTitleLeftMore.setVisibility(View.GONE);
                break;
            default:
                setTitle(R.string.blood_pressure_data);
                break;
        }

        webFragment = new WebFragment();
        // Worked case: urlType 2 with time 1700000000000 gives header +
        // "/stepNumber3?pid=<pid>&vtoken=<token>&type=...&newTime=1700000000000" followed by the
        // language parameter.
        if (TextUtils.isEmpty(url)) {
            url = getUrl(mCurrentTime);
        }
        // 不输出带令牌的查询参数
        CSLOG.i(TAG, "url:" + (url.contains("?") ? url.substring(0, url.indexOf('?')) : url));
        // The URL is handed to the fragment before the transaction below attaches it.
        webFragment.updateUrl(url);

        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, webFragment).commit();
        getFragmentManager().executePendingTransactions();


        // Each message from the page is a JSON envelope whose eventType decides the action; any
        // other event type is ignored.
        webFragment.setmCallBackFunction(new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

                try {
                    if (!TextUtils.isEmpty(data)) {
                        // A null parse result means the message is dropped without any action.
                        BaseH5Json baseH5Json = CSJSONParseUtil.fromJson(data, BaseH5Json.class);
                        if (baseH5Json != null) { //有消息类型
                            if (baseH5Json.getEventType() == 1) { //时间日历回调
                                // The envelope's data field is turned back into a string and
                                // parsed a second time as the calendar payload.
                                H5JsonCalendar h5JsonCalendar = CSJSONParseUtil.fromJson(baseH5Json.getData().toString(), H5JsonCalendar.class);
                                if (h5JsonCalendar != null) {

                                    // Only the literal type that onEvent also sends marks the view
                                    // where a picked date applies, so only then is the time stored
                                    // and the button shown. Any other type hides the button;
                                    // INVISIBLE keeps its space in the title bar.
                                    String type = h5JsonCalendar.getType();
                                    if (type.equalsIgnoreCase("日")) {
                                        mCurrentTime = h5JsonCalendar.getNewTime();
                                        updateCalendarVisible(true);
                                    } else {
                                        updateCalendarVisible(false);
                                    }

                                }

                            } else if (baseH5Json.getEventType() == 999) {
                                //此事件不处理

                            } else if (baseH5Json.getEventType() == 1000) { //点击血压链接H5回传事件
                                startMeasureOrGoToCalibrate();

                            }
                        }

                    }

                } catch (Exception e) {
                    // Every failure in the callback ends here, including a null type or data
                    // field, so a bad message from the page never reaches the activity.
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Each case joins a route with the user pid, the token, the view type, the time and the
     * language parameter. Type 4 leaves out the view type and time, type 10 also leaves out the
     * token, and unknown types return an empty string.
     */
    private String getUrl(long time) {

        if (CodeConstants.USE_DEBUG_SERVER.intValue() == 1) {
            header = "http://192.168.31.4:8080/#";
        }

        if (CodeConstants.USE_LOCAL_H5.intValue() == 1) {
            if (DraraLorBase.getInstance().isReleaseServer()) {
                header = "file:///android_asset/H5/index.html#";
            } else {
                header = "file:///android_asset/H5_Test/index.html#";
            }
        }


        if (DraraLorBase.getInstance().isReleaseServer() && header.startsWith("https://app.old-server.example")) {
            header = "https://app.h5-server.example/vita_app/#";
        }

        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            //小米特殊处理
            header = "http://app.h5-server.example/vita_app/#";
        } else {
            header = "https://app.h5-server.example/vita_app/#";
        }

        header = "https://app.h5-server.example/vita_app/#";



        // Cases 1 and 3 choose the "Total" route only when a device is connected and its data
        // source equals DEVICE_SOURCE_JIAHE_WATCH; with no connected device info the plain route
        // is used.
        switch (urlType) {
            case 0:
                // 血压数据

                return header + "/bloodPressure3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + "&vtoken=" + TokenStore.getToken() + "&type=%E6%97%A5&newTime=" + time + VitaPhoneApplication.getInstance().getLanguageParam();


            case 1:
                //心率数据
                if (null != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH) {
                    return header + "/heartRateTotal3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + "&vtoken=" + TokenStore.getToken() + "&type=%E6%97%A5&newTime=" + time + VitaPhoneApplication.getInstance().getLanguageParam();
                } else {
                    return header + "/heartRate3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + "&vtoken=" + TokenStore.getToken() + "&type=%E6%97%A5&newTime=" + time + VitaPhoneApplication.getInstance().getLanguageParam();
                }


            case 2:
                //步数数据
                return header + "/stepNumber3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + "&vtoken=" + TokenStore.getToken() + "&type=%E6%97%A5&newTime=" + time + VitaPhoneApplication.getInstance().getLanguageParam();


            case 3:
                //血氧数据
                if (null != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH) {
                    return header + "/bloodOxygenTotal3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + "&vtoken=" + TokenStore.getToken() + "&type=%E6%97%A5&newTime=" + time + VitaPhoneApplication.getInstance().getLanguageParam();
                } else {
                    return header + "/bloodOxygen3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + "&vtoken=" + TokenStore.getToken() + "&type=%E6%97%A5&newTime=" + time + VitaPhoneApplication.getInstance().getLanguageParam();
                }

            // No newTime is sent for this type, so the time argument has no effect here.
            case 4:
                //运动数据
                return header + "/sportDataList3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + "&vtoken=" + TokenStore.getToken() + VitaPhoneApplication.getInstance().getLanguageParam();

            case 6:
                //睡眠数据
                return header + "/sleepReport3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + "&vtoken=" + TokenStore.getToken() + "&type=%E6%97%A5&newTime=" + time + VitaPhoneApplication.getInstance().getLanguageParam();

            case 8:
                //压力趋势
                return header + "/press3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + "&vtoken=" + TokenStore.getToken() + "&type=%E6%97%A5&newTime=" + time + VitaPhoneApplication.getInstance().getLanguageParam();

            case 9:
                //温度趋势

                return header + "/temperature3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + "&vtoken=" + TokenStore.getToken() + "&type=%E6%97%A5&newTime=" + time + VitaPhoneApplication.getInstance().getLanguageParam();

            // This route carries neither the token nor the time, only the pid and the language.
            case 10:
                //袖套血压历史

                return header + "/bloodPressureReportHisotryList3?pid=" + VitaPhoneApplication.getInstance().getUserInfo().getPid() + VitaPhoneApplication.getInstance().getLanguageParam();

            default:
                break;

        }
        // Unknown types end here; initView then passes this empty string to the fragment
        // unchanged.
        return "";
    }


    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(getString(R.string.public_setting));


    }




    /**
     * The dialog only displays the calendar; a picked date is handled by onEvent, which listens
     * for DateSelectedEvent.
     */
    private void calendarUpdate() {
        if (mCalendarDialog == null) {
            mCalendarDialog = new CalendarDialog(this);
        }
        mCalendarDialog.setCanceledOnTouchOutside(true);
        mCalendarDialog.setCancelable(true);
        mCalendarDialog.show();



    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    protected boolean onBackOrCancelPressed() {
        if (webFragment != null) {
            return webFragment.onBackPressedDeal(true);
        }
        return super.onBackOrCancelPressed();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DateSelectedEvent event) {
        BaseH5Json baseH5Json = new BaseH5Json(1, new H5JsonCalendar("日", event.getTimeMillis()));
        webFragment.sendH5Json(CSJSONParseUtil.toJson(baseH5Json));
    }


    /**
     * 去采集
     */
    private void startMeasureOrGoToCalibrate() {


        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                    .setRightBtnStr(getString(R.string.device_to_connect_device))
                    .setTitle(getString(R.string.tips))
                    .setContent(getString(R.string.device_has_not_been_paired))
                    .setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A plain String event is posted for whichever subscriber opens the
                            // device screen; this page then closes itself.
                            EventBus.getDefault().post("EVENT_GOTO_DEVICE_FRAGMENT");
                            finish();

                        }
                    }));

            dialog.show();

            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
            return;
        }

        // The loading indicator turns on here, so every exit path of startMeasure has to call
        // hideLoading, including both SDK callbacks.
        showLoading(getString(R.string.start_measuring));
        startMeasure();
    }

    /**
     * 真正执行开始测量的方法
     */
    private void startMeasure() {
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {//远程血压计直接跳转页面，不需要走流程
            hideLoading();
            Intent intent = new Intent(this, ServerNibpCalibrateOrMeasureActivity.class);
            intent.putExtra("measureType", CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE);
            startActivity(intent);
            return;
        }

        if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {//袖套类和戒指类不判断设备版本等直接进界面测量
            hideLoading();
            Intent nibpMeasureIntent = new Intent(this, NibpMeasureActivity.class);
            startActivity(nibpMeasureIntent);
            return;
        } else if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() >= 450) {
            //血压计设备：当前链接设备不支持血压校准，请前往设备进行血压校准。
            showStartResultDialog(getString(R.string.device_not_supported_blood_calibration));
            hideLoading();
            return;
        }


        // An empty version skips this check; a non-empty version for which
        // checkParameterVersionIsNew returns true against the fixed string gets the upgrade prompt
        // instead of a measurement.
        if (!TextUtils.isEmpty(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion()) && StringUtil.checkParameterVersionIsNew(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion(), "21.41.5.43")) {
            showStartResultDialog(getString(R.string.firmware_upgrade_before_blood_calibration));
            hideLoading();
            return;
        }

        // The measure helper is picked by the device's data source and runs a single measurement
        // with no extra parameters.
        DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()).startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE, null), new CSMeasureListener() {
            @Override
            public void onSuccess(int i, Object o) {

                hideLoading();
                showStartResultDialog(getString(R.string.blood_pressure_calibration_start_success));
            }

            @Override
            public void onError(int i, int i1, String s) {
                hideLoading();
                // A message that contains "[16]" together with code 102 is shown as the
                // firmware-upgrade prompt; any other error shows its message with the code
                // appended, for example "fail" with 7 becomes "fail[7]".
                if (s.contains("[16]") && i1 == 102) {
                    showStartResultDialog(getString(R.string.firmware_upgrade_before_blood_calibration));
                } else {
                    showStartResultDialog(s + "[" + i1 + "]");
                }


            }

            @Override
            public void onMeasuringValue(int i, Object o) {

            }

            @Override
            public void onMeasuringWave(int i, int i1, Object o) {

            }
        });

    }


    private void showStartResultDialog(String result) {

        // Skips the dialog when the activity is closing, since the measurement callbacks may run
        // after the user has left the page.
        if (isFinishing()) {
            return;
        }


        // The dialog cannot be dismissed by touching outside it; the right button closes it
        // through setRightClickDismiss, and its listener does nothing more.
        AlertDialog dialog = AlertUtils.createSingleChoiceDialog(WebActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                .setTitle(getString(R.string.tips))
                .setContent(result)
                .setCanCancelOutSide(false)
                .setRightClickDismiss(true)
                .setRightBtnStr(getString(R.string.ok))
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
        );
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }


    /**
     * The null check lets the page's callback call this safely even when the title bar has no
     * right button.
     */
    public void updateCalendarVisible(boolean visible) {
        if (btnTitleRight != null) {
            btnTitleRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
