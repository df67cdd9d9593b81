/*
 * Shows and edits three automatic measurement settings on the connected device: HRV (type 5),
 * blood pressure (type 4) and SpO2 (type 6), each with an on/off switch and a repeat interval.
 * Shortly after view setup, loadSettings reads all three from the device one after another through
 * an RxJava chain. It copies the replies into three in-memory setting records and then redraws the
 * screen with updateViews. Switch flips and wheel-dialog picks go through startMeasure, which
 * sends the new value and, only on success, writes it into the matching record and the local table
 * before redrawing. The records, the switch-state booleans and the lazily created measure helper
 * are shared by all of these paths.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.DynamicAutoNibpHeartTempSettingTable;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepResponse;
import com.draralor.dialog.MiddleDialog;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.CSLOG;
import com.draralor.view.CustomSwitchButton;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;
import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Overrides the BaseTitleActivity hooks init, initView and updateContentView to build the setting
 * records, wire the switches and set the layout.
 */
public class AutoNibpHeartTempDeviceSettingActivity extends BaseTitleActivity {

    /**
     * Tag passed to every CSLOG call in this activity.
     */
    private static final String logTag = AutoNibpHeartTempDeviceSettingActivity.class.getSimpleName();
    /**
     * Interval choices for the blood pressure and SpO2 rows, formatted as seconds below 60 and as
     * whole minutes from 60 up. showIntervalDialog replaces this array with a seven-entry one
     * before it is read, so these initial values do not reach the wheel.
     */
    int[] defaultIntervals = new int[]
            {5, 10, 15, 20, 30, 60, 120, 240};

    /**
     * HRV interval choices; showIntervalDialog replaces this array with four entries each time the
     * HRV dialog opens.
     */
    int[] hrvIntervals = new int[]
            {60, 120, 240};
    @BindView(R.id.tv_dynamic_title_hrv)
    TextView tvDynamicTitleHrv;
    @BindView(R.id.tv_time_interval_hrv)
    TextView tvTimeIntervalHrv;
    @BindView(R.id.iv_time_interval_hrv)
    ImageView ivTimeIntervalHrv;
    @BindView(R.id.rl_time_interval_hrv)
    RelativeLayout rlTimeIntervalHrv;
    @BindView(R.id.csb_tips_hrv)
    CustomSwitchButton csbTipsHrv;
    @BindView(R.id.tv_dynamic_title_nibp)
    TextView tvDynamicTitleNibp;
    @BindView(R.id.tv_time_interval_nibp)
    TextView tvTimeIntervalNibp;
    @BindView(R.id.iv_time_interval_nibp)
    ImageView ivTimeIntervalNibp;
    @BindView(R.id.rl_time_interval_nibp)
    RelativeLayout rlTimeIntervalNibp;
    @BindView(R.id.csb_tips_nibp)
    CustomSwitchButton csbTipsNibp;
    @BindView(R.id.tv_dynamic_title_spo2)
    TextView tvDynamicTitleSpo2;
    @BindView(R.id.tv_time_interval_spo2)
    TextView tvTimeIntervalSpo2;
    @BindView(R.id.iv_time_interval_spo2)
    ImageView ivTimeIntervalSpo2;
    @BindView(R.id.rl_time_interval_spo2)
    RelativeLayout rlTimeIntervalSpo2;
    @BindView(R.id.csb_tips_spo2)
    CustomSwitchButton csbTipsSpo2;

    /**
     * One record per measurement kind. init creates them with defaults, loadSettings overwrites
     * them from device replies, saveSetting updates them after a successful send, and updateViews
     * always draws from them.
     */
    DynamicAutoNibpHeartTempSettingTable hrvSetting;
    DynamicAutoNibpHeartTempSettingTable nibpSetting;
    DynamicAutoNibpHeartTempSettingTable spo2Setting;


    /**
     * Mirror the switch positions as reported by each onSwitch listener. The dialog's confirm
     * button sends these, so changing an interval resends the current on/off state unchanged.
     */
    boolean hrvOn = true;
    boolean nibpOn = true;
    boolean spo2On = true;

    private CSUserInfo userInfo;
    private VitaPhoneApplication app;

    /**
     * Created on first use from the connected device's data source; both startMeasure and
     * loadSettings check for null before creating it.
     */
    MeasureOperator measureHelper;

    /**
     * When one of these is true, the next onSwitch for that row only updates the row and clears
     * the flag instead of sending to the device.
     */
    boolean skipSpo2Send = false;
    boolean skipHrvSend = false;
    boolean skipNibpSend = false;


    /**
     * 开始/停止 测量
     */
    private void startMeasure(int measureType, final int interval, final boolean isOpen) {
        // The loading indicator shown here is hidden in both the success and the error callback
        // below.
        showLoading(getString(R.string.setting_loading));

        if (measureHelper == null) {

            // Dereferences the connected device info without a null check, so a connected device
            // is a precondition.
            measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }

        // The measure type is passed twice and the switch state as 1 or 0; turning HRV on with
        // interval 240 builds (5, 5, 1, 240).
        CSBaseMeasureConfig dynamicHeartMeasureConfig = new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_SET_AUTO_NIBP_HEART_TEMP_SETTING,
                new CSDynamicHeartMeasureConfig(measureType, measureType, isOpen == true ? 1 : 0, interval));
        measureHelper.restartMeasure(dynamicHeartMeasureConfig, new CSMeasureListener() {
            @Override
            public void onSuccess(int deviceType, Object response) {

                hideLoading();
                showMsg(R.string.setting_success);

                //保存当前参数
                if (measureType == 5) {
                    // Records change only on success, so a failed send leaves the previous values
                    // in place for updateViews to restore.
                    saveSetting(measureType, interval, isOpen, hrvSetting);
                } else if (measureType == 6) {
                    saveSetting(measureType, interval, isOpen, spo2Setting);
                } else {
                    saveSetting(measureType, interval, isOpen, nibpSetting);
                }
                //更新界面
                updateViews(false);
            }

            @Override
            public void onError(int deviceType, int errorCode, String errorMsg) {

                hideLoading();
                showError(getString(R.string.setting_fail) + "[" + errorCode + "]");

                // Redraws from the unchanged records. If the user switched HRV on but the send
                // failed, hrvSetting still has onOff 0 while the switch is checked, so updateViews
                // unchecks it again.
                updateViews(false);
            }

            // Streaming callbacks carry nothing for a settings command and are left empty.
            @Override
            public void onMeasuringValue(int deviceType, Object measurementResult) {

            }

            @Override
            public void onMeasuringWave(int deviceType, int waveType, Object measurementResult) {

            }
        });
    }

    /**
     * 显示间隔选择对话框
     */
    private void showIntervalDialog(final int measureType) {


        // The arrays are rebuilt on every open. HRV gets 4 choices and the other types get 7,
        // matching the label array sizes chosen below.
        if (measureType == 5) {
            hrvIntervals = new int[]{60, 120, 180, 240};
        } else {
            defaultIntervals = new int[]{5, 10, 30, 60, 120, 180, 240};
        }

        // Starts from the blood pressure record with 7 labels. Type 5 switches to the HRV record
        // and list, while type 6 switches only the record and keeps the default list.
        DynamicAutoNibpHeartTempSettingTable _setting = nibpSetting;
        String[] intervalLengths = new String[7];
        int[] intervals = defaultIntervals;
        if (measureType == 5) {
            _setting = hrvSetting;
            intervalLengths = new String[4];
            intervals = hrvIntervals;
        } else if (measureType == 6) {
            _setting = spo2Setting;
        }


        // Preselects the wheel at the record's current interval, and the last match wins. An HRV
        // interval of 120 gives position 1, and an interval not in the list leaves position 0.
        int position = 0;
        for (int cc = 0; cc < intervals.length; cc++) {
            if (_setting.getTipInterval() == intervals[cc]) {
                position = cc;
            }

            // Labels are built as 120 → minutes format with "2" and 30 → seconds format with "30".
            if (intervals[cc] >= 60) {
                intervalLengths[cc] = String.format(getString(R.string.setting_interval_minutes), intervals[cc] / 60 + "");
            } else {
                intervalLengths[cc] = String.format(getString(R.string.setting_interval_seconds), intervals[cc] + "");
            }

        }

        final MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.wheel_view_1_2_ll_dialog);
        // The wheel is looked up inside the dialog's container view, and the title and buttons
        // through the dialog itself.
        WheelView wlv = (WheelView) dialog.getContainer().findViewById(R.id.single);
        WheelAdapter wheelViewAdapter = new ArrayWheelAdapter<String>(this, intervalLengths);
        wheelViewAdapter.setItemTextColor(ContextCompat.getColor(this, R.color.tran_gray));
        wheelViewAdapter.setItemGravity(Gravity.CENTER);

        wlv.setViewAdapter(wheelViewAdapter);
        wlv.setCurrentItem(position);
        wlv.setVisibleItems(5);

        wlv.setTransparencyTextColor(true);
        // This is a static call, so the text size is set on the WheelView class rather than on
        // this one wheel.
        WheelView.setCurrentTextSize(20);
        // The wheel is cyclic, so scrolling past the last choice wraps to the first.
        wlv.setCyclic(true);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_middle_dialog_title);
        tvTitle.setText(R.string.setting_title_interval);

        dialog.show();
        // Cancel only closes the dialog; nothing is sent and no record changes.
        dialog.findViewById(R.id.iv_middle_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.tv_middle_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                // Picks the same array whose labels filled the wheel, so the wheel index maps back
                // to the interval the user saw.
                int[] intervals = defaultIntervals;
                // Sends the current switch state for this row, so only the interval changes on the
                // device.
                boolean isOpensNow = nibpOn;

                if (measureType == 5) {
                    intervals = hrvIntervals;
                    isOpensNow = hrvOn;
                } else if (measureType == 6) {
                    isOpensNow = spo2On;
                }

                // The record for this type is updated only if the device accepts the new value.
                startMeasure(measureType, intervals[wlv.getCurrentItem()], isOpensNow);

            }
        });
    }

    /**
     * 保存设置信息
     */
    private void saveSetting(int type, int interval, boolean isOpen, DynamicAutoNibpHeartTempSettingTable _setting) {
        // Writes type, interval and on/off as 1 or 0 into the passed record in memory, then
        // persists it.
        _setting.setType(type);
        _setting.setTipInterval(interval);
        _setting.setOnOff(isOpen ? 1 : 0);
        // A record id of zero or below is treated as not yet stored and is inserted; otherwise the
        // whole row is updated.
        if (_setting.getAutoNibpHeartTempSettingId() <= 0) {
            DynamicAutoNibpHeartTempSettingTable.insert(_setting);
        } else {
            DynamicAutoNibpHeartTempSettingTable.updateAllInfo(_setting);
        }
    }


    /**
     * 更新页面
     */
    private void updateViews(boolean isSendSkip) {

        // The HRV interval row follows the stored HRV switch state here.
        rlTimeIntervalHrv.setEnabled(hrvSetting.getOnOff() == 1);
        rlTimeIntervalHrv.setAlpha(hrvSetting.getOnOff() == 1 ? 1 : 0.4f);
        // setChecked is called only when the switch disagrees with the record, or on every call
        // when isSendSkip is true. An onOff value other than 0 or 1 matches neither branch and
        // leaves the switch as it is.
        if (hrvSetting.getOnOff() == 0) {
            if (isSendSkip || csbTipsHrv.isChecked()) {
                csbTipsHrv.setChecked(false);
            }
        } else if (hrvSetting.getOnOff() == 1) {
            if (isSendSkip || !csbTipsHrv.isChecked()) {
                csbTipsHrv.setChecked(true);
            }
        }

        // 间隔
        if (hrvSetting.getTipInterval() >= 60)
            tvTimeIntervalHrv.setText(String.format(getString(R.string.setting_interval_minutes), hrvSetting.getTipInterval() / 60 + ""));
        else {
            // Intervals below 60 are shown in seconds, such as 30 → "30", while the minutes branch
            // above turns 240 into 240 / 60 = 4.
            tvTimeIntervalHrv.setText(String.format(getString(R.string.setting_interval_seconds), hrvSetting.getTipInterval() + ""));
        }


        // Unlike the HRV row, this row's enabled state and alpha change only inside the guarded
        // branch. When the switch already matches, the row keeps whatever the listener or
        // loadSettings last set.
        if (nibpSetting.getOnOff() == 0) {
            if (isSendSkip || csbTipsNibp.isChecked()) {
                csbTipsNibp.setChecked(false);
                rlTimeIntervalNibp.setEnabled(false);
                rlTimeIntervalNibp.setAlpha(0.4f);
            }
        } else if (nibpSetting.getOnOff() == 1) {
            if (isSendSkip || !csbTipsNibp.isChecked()) {
                csbTipsNibp.setChecked(true);
                rlTimeIntervalNibp.setEnabled(true);
                rlTimeIntervalNibp.setAlpha(1);
            }
        }

        // 间隔
        if (nibpSetting.getTipInterval() >= 60)
            tvTimeIntervalNibp.setText(String.format(getString(R.string.setting_interval_minutes), nibpSetting.getTipInterval() / 60 + ""));
        else {
            // Same seconds/minutes split as the HRV label, driven by the blood pressure record.
            tvTimeIntervalNibp.setText(String.format(getString(R.string.setting_interval_seconds), nibpSetting.getTipInterval() + ""));
        }

        // Same guarded pattern as blood pressure: the SpO2 row is enabled or dimmed only when its
        // switch is changed here.
        if (spo2Setting.getOnOff() == 0) {
            if (isSendSkip || csbTipsSpo2.isChecked()) {
                csbTipsSpo2.setChecked(false);
                rlTimeIntervalSpo2.setEnabled(false);
                rlTimeIntervalSpo2.setAlpha(0.4f);
            }
        } else if (spo2Setting.getOnOff() == 1) {
            if (isSendSkip || !csbTipsSpo2.isChecked()) {
                csbTipsSpo2.setChecked(true);
                rlTimeIntervalSpo2.setEnabled(true);
                rlTimeIntervalSpo2.setAlpha(1);
            }
        }

        // 间隔
        if (spo2Setting.getTipInterval() >= 60)
            tvTimeIntervalSpo2.setText(String.format(getString(R.string.setting_interval_minutes), spo2Setting.getTipInterval() / 60 + ""));
        else {
            // Same seconds/minutes split, driven by the SpO2 record.
            tvTimeIntervalSpo2.setText(String.format(getString(R.string.setting_interval_seconds), spo2Setting.getTipInterval() + ""));
        }
    }

    /**
     * 加载设置信息
     */

    public void loadSettings() {

        // Same lazy creation as startMeasure; it needs a connected device.
        if (measureHelper == null) {
            measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }

        // Hidden again by the outer observer's onComplete or onError.
        showLoading(getString(R.string.setting_loading));

        /* rx实现多指令异步发送*/
        Observable.just(1)//初始数据
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Integer, ObservableSource<ZFDynamicHrAndStepResponse>>() {

                    // observeOn comes before flatMap, so each request is issued on the main
                    // thread. Each stage wraps a callback request in Observable.create, and the
                    // next stage starts only when the previous one emits, giving the order 5, then
                    // 6, then 4.
                    @Override
                    public ObservableSource<ZFDynamicHrAndStepResponse> apply(Integer integer) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<ZFDynamicHrAndStepResponse>() {
                            @Override
                            public void subscribe(final ObservableEmitter<ZFDynamicHrAndStepResponse> emitter) throws Exception {

                                // Reads the HRV setting. The reply's getHrOnOff and getInterval
                                // are used as on/off and interval for all three types.
                                measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_GET_AUTO_NIBP_HEART_TEMP_SETTING, 5), new CSBaseListener() {
                                    @Override
                                    public void onSuccess(int deviceType, Object response) {
                                        if (null != response && response instanceof ZFDynamicHrAndStepResponse) {
                                            ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse = (ZFDynamicHrAndStepResponse) response;

                                            hrvSetting.setType(5);
                                            hrvSetting.setOnOff(zfDynamicHrAndStepResponse.getHrOnOff());
                                            hrvSetting.setTipInterval(zfDynamicHrAndStepResponse.getInterval());


                                            emitter.onNext(zfDynamicHrAndStepResponse);
                                            emitter.onComplete();

                                        } else {
                                            // An unexpected reply type still emits an empty
                                            // response so the next request runs; hrvSetting keeps
                                            // its init defaults.
                                            ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse = new ZFDynamicHrAndStepResponse();
                                            emitter.onNext(zfDynamicHrAndStepResponse);
                                            emitter.onComplete();

                                        }
                                    }

                                    @Override
                                    public void onError(int deviceType, int errorCode, String errorMsg) {
                                        CSLOG.d(logTag, "  hrv 获取失败");
                                        //异常也可以继续请求
                                        ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse = new ZFDynamicHrAndStepResponse();
                                        emitter.onNext(zfDynamicHrAndStepResponse);
                                        emitter.onComplete();

                                    }
                                });

                            }
                        });
                    }
                }).flatMap(new Function<ZFDynamicHrAndStepResponse, ObservableSource<ZFDynamicHrAndStepResponse>>() {
            @Override
            public ObservableSource<ZFDynamicHrAndStepResponse> apply(final ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse) throws Exception {


                // The previous stage's emission is only a trigger; its value is not read here.
                return Observable.create(new ObservableOnSubscribe<ZFDynamicHrAndStepResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<ZFDynamicHrAndStepResponse> emitter) throws Exception {

                        // Second request, reading the SpO2 setting (type 6).
                        measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_GET_AUTO_NIBP_HEART_TEMP_SETTING, 6), new CSBaseListener() {
                            @Override
                            public void onSuccess(int deviceType, Object response) {
                                if (null != response && response instanceof ZFDynamicHrAndStepResponse) {
                                    ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse = (ZFDynamicHrAndStepResponse) response;


                                    spo2Setting.setType(6);
                                    spo2Setting.setOnOff(zfDynamicHrAndStepResponse.getHrOnOff());
                                    spo2Setting.setTipInterval(zfDynamicHrAndStepResponse.getInterval());

                                    // When the device reports SpO2 off, the row is dimmed right
                                    // away; updateViews(true) at the end also sets it from the
                                    // record.
                                    if (zfDynamicHrAndStepResponse.getHrOnOff() == 0) {
                                        rlTimeIntervalSpo2.setEnabled(false);
                                        rlTimeIntervalSpo2.setAlpha(0.4f);
                                    }

                                    emitter.onNext(zfDynamicHrAndStepResponse);
                                    emitter.onComplete();

                                } else {
                                    // As in the HRV stage, the chain continues with an empty
                                    // response and spo2Setting keeps its defaults.
                                    ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse1 = new ZFDynamicHrAndStepResponse();
                                    emitter.onNext(zfDynamicHrAndStepResponse1);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int deviceType, int errorCode, String errorMsg) {
                                CSLOG.d(logTag, "  spo2 获取失败");
                                //异常也可以继续请求

                                ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse1 = new ZFDynamicHrAndStepResponse();
                                emitter.onNext(zfDynamicHrAndStepResponse1);
                                emitter.onComplete();

                            }
                        });
                    }
                });
            }
        }).flatMap(new Function<ZFDynamicHrAndStepResponse, ObservableSource<ZFDynamicHrAndStepResponse>>() {
            @Override
            public ObservableSource<ZFDynamicHrAndStepResponse> apply(final ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse) throws Exception {


                return Observable.create(new ObservableOnSubscribe<ZFDynamicHrAndStepResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<ZFDynamicHrAndStepResponse> emitter) throws Exception {
                        // Last request, reading the blood pressure setting (type 4).
                        measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_GET_AUTO_NIBP_HEART_TEMP_SETTING, 4), new CSBaseListener() {
                            @Override
                            public void onSuccess(int deviceType, Object response) {
                                if (null != response && response instanceof ZFDynamicHrAndStepResponse) {
                                    ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse = (ZFDynamicHrAndStepResponse) response;

                                    nibpSetting.setType(4);
                                    nibpSetting.setOnOff(zfDynamicHrAndStepResponse.getHrOnOff());
                                    nibpSetting.setTipInterval(zfDynamicHrAndStepResponse.getInterval());

                                    // The row is dimmed right away when the device reports off, as
                                    // in the SpO2 stage.
                                    if (zfDynamicHrAndStepResponse.getHrOnOff() == 0) {
                                        rlTimeIntervalNibp.setEnabled(false);
                                        rlTimeIntervalNibp.setAlpha(0.4f);
                                    }

                                    // Completes without emitting a value. The outer observer's
                                    // onNext is empty, so only completion matters for the redraw.
                                    emitter.onComplete();

                                } else {
                                    ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse1 = new ZFDynamicHrAndStepResponse();
                                    emitter.onNext(zfDynamicHrAndStepResponse1);
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onError(int deviceType, int errorCode, String errorMsg) {
                                CSLOG.d(logTag, "  nibp 获取失败");
                                //异常也可以继续请求


                                ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse1 = new ZFDynamicHrAndStepResponse();
                                emitter.onNext(zfDynamicHrAndStepResponse1);
                                emitter.onComplete();

                            }
                        });
                    }
                });
            }
        }).subscribe(new Observer<ZFDynamicHrAndStepResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // Values are ignored because each stage already copied its reply into the matching
            // record.
            @Override
            public void onNext(ZFDynamicHrAndStepResponse zfDynamicHrAndStepResponse) {
            }

            // Device error callbacks emit empty responses instead of errors, so they do not reach
            // this path. Only the loading indicator is cleared here, without a redraw.
            @Override
            public void onError(Throwable e) {

                //异常
                hideLoading();

            }

            @Override
            public void onComplete() {
                //完成

                hideLoading();
                // Passing true makes updateViews call setChecked on every switch, even when it
                // already matches. For example, a device reporting SpO2 off still produces
                // setChecked(false) and a dimmed row.
                updateViews(true);

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The user info and the connected device info are dereferenced below without checks, so a
        // logged-in user and a connected device are preconditions.
        app = ((VitaPhoneApplication) getApplication());
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();

        // Defaults before any device reply are all off, HRV at 240 and the others at 10. These
        // remain when a read fails or returns an unexpected reply.
        hrvSetting = new DynamicAutoNibpHeartTempSettingTable();
        hrvSetting.setAccount(userInfo.getLoginname());
        hrvSetting.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        hrvSetting.setOnOff(0);
        hrvSetting.setType(5);
        hrvSetting.setTipInterval(240);

        nibpSetting = new DynamicAutoNibpHeartTempSettingTable();
        nibpSetting.setAccount(userInfo.getLoginname());
        nibpSetting.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        nibpSetting.setOnOff(0);
        nibpSetting.setType(4);
        nibpSetting.setTipInterval(10);

        spo2Setting = new DynamicAutoNibpHeartTempSettingTable();
        spo2Setting.setAccount(userInfo.getLoginname());
        spo2Setting.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        spo2Setting.setOnOff(0);
        spo2Setting.setType(6);
        spo2Setting.setTipInterval(10);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.setting_dynamic_title);

        // For the ring data source, the HRV and SpO2 titles and interval rows are hidden; the
        // blood pressure row stays visible.
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null
                && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_XWD_RING) {

            findViewById(R.id.tv_dynamic_title_hrv).setVisibility(View.GONE);
            findViewById(R.id.tv_time_interval_hrv).setVisibility(View.GONE);
            findViewById(R.id.rl_time_interval_hrv).setVisibility(View.GONE);
            findViewById(R.id.tv_dynamic_title_spo2).setVisibility(View.GONE);
            findViewById(R.id.tv_time_interval_spo2).setVisibility(View.GONE);
            findViewById(R.id.iv_time_interval_spo2).setVisibility(View.GONE);
            findViewById(R.id.rl_time_interval_spo2).setVisibility(View.GONE);
        }

        // A flip updates hrvOn and the row's enabled state, then sends type 5 with the stored
        // interval unless the skip flag is set.
        csbTipsHrv.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean is) {

                hrvOn = is;

                if (is) {
                    rlTimeIntervalHrv.setEnabled(true);
                    rlTimeIntervalHrv.setAlpha(1);
                } else {
                    rlTimeIntervalHrv.setEnabled(false);
                    rlTimeIntervalHrv.setAlpha(0.4f);
                }


                CSLOG.i(logTag, "csbTips  isSendSkipHrv=" + skipHrvSend);

                //获取skip 布尔
                if (!skipHrvSend) {
                    //发送
                    startMeasure(5, hrvSetting.getTipInterval(), hrvOn);
                } else {
                    //跳过发送
                    skipHrvSend = false;
                }
            }
        });


        // Posted through the row's handler so that loadSettings runs on the main thread 100 ms
        // later. By then initView has returned and the blood pressure and SpO2 listeners below are
        // installed.
        rlTimeIntervalHrv.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSettings();
            }
        }, 100);


        // Same flow as the HRV switch, using type 4 and the blood pressure record's interval.
        csbTipsNibp.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean is) {
                nibpOn = is;
                if (is) {
                    rlTimeIntervalNibp.setEnabled(true);
                    rlTimeIntervalNibp.setAlpha(1);
                } else {
                    rlTimeIntervalNibp.setEnabled(false);
                    rlTimeIntervalNibp.setAlpha(0.4f);
                }


                CSLOG.i(logTag, "csbTips  isSendSkipNibp=" + skipNibpSend);

                //获取skip 布尔
                if (!skipNibpSend) {
                    //发送
                    startMeasure(4, nibpSetting.getTipInterval(), nibpOn);
                } else {
                    //跳过发送
                    skipNibpSend = false;
                }

            }
        });

        // Same flow as the HRV switch, using type 6 and the SpO2 record's interval.
        csbTipsSpo2.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean is) {
                spo2On = is;
                if (is) {
                    rlTimeIntervalSpo2.setEnabled(true);
                    rlTimeIntervalSpo2.setAlpha(1);
                } else {
                    rlTimeIntervalSpo2.setEnabled(false);
                    rlTimeIntervalSpo2.setAlpha(0.4f);
                }

                CSLOG.i(logTag, "csbTips  isSendSkipSpo2=" + skipSpo2Send);

                //获取skip 布尔
                if (!skipSpo2Send) {
                    //发送
                    startMeasure(6, spo2Setting.getTipInterval(), spo2On);

                } else {
                    //跳过发送
                    skipSpo2Send = false;

                }

            }

        });
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // Sets the layout whose views the @BindView fields refer to.
        setContentView(R.layout.activity_auto_nibp_heart_temp_device_setting);
    }


    /**
     * Each interval row opens the wheel dialog with its type: HRV 5, blood pressure 4, SpO2 6.
     */
    @OnClick({R.id.rl_time_interval_nibp, R.id.rl_time_interval_hrv, R.id.rl_time_interval_spo2})
    void doClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.rl_time_interval_hrv:
                showIntervalDialog(5);
                break;

            case R.id.rl_time_interval_nibp:
                showIntervalDialog(4);
                break;

            case R.id.rl_time_interval_spo2:
                showIntervalDialog(6);

                break;

            default:
                break;
        }
    }


}
