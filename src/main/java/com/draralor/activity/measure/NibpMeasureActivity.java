package com.draralor.activity.measure;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.CSMeasureData;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.bean.measure.NibpDatabean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.calibrate.PcoApi;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.measure.format.RangeFormat;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 血压测量界面: measures with the connected device's calibration (PCO measure 13121, or the
 * clinic measure 13001 when the intent carries isClinic), shows the live values and the wave,
 * saves and uploads the result and opens the result screen.
 */
public class NibpMeasureActivity extends BaseTitleActivity
        implements MeasureProgressBar.OnFinishListener, CSConnectListener, Handler.Callback {
    private static final String TAG = NibpMeasureActivity.class.getSimpleName();
    private static final int MSG_UPDATE_RESULT = 10001;
    private static final int MSG_UPDATE_HR = 10002;
    private static final int MSG_UPDATE_SPO2 = 10003;

    @BindView(R.id.bp_wave)
    public WaveByEraseView bpWave;
    @BindView(R.id.start_or_stop)
    TextView mStartOrStopTv;
    @BindView(R.id.progress_bar)
    MeasureProgressBar progressBar;
    @BindView(R.id.tv_sys)
    TextView tvSys;
    @BindView(R.id.tv_dia)
    TextView tvDia;
    @BindView(R.id.tv_spo2)
    TextView tvSpo2;
    @BindView(R.id.ecg_test_measure_activity_view)
    TextView tvHr;

    MeasureOperator measureHelper;
    DeviceConnection connectHelper;
    boolean isClinic = false;
    /** From the measure-test-nurse preference: when set, five readings do not end the run. */
    boolean autoStop = false;
    boolean errorShown = false;
    boolean firstStart = true;

    /** Shared by every instance, and read by the measure listener. */
    private static boolean measuring = false;
    private Handler handler;
    private long startTime, endTime;
    private List<NibpDatabean> nibpList;
    private List<Integer> heartRateList;
    private List<Integer> spo2List;

    private void addNibpData(int sys, int dia) {
        if (measuring && nibpList != null && sys > 0 && dia > 0) {
            nibpList.add(new NibpDatabean(sys, dia));
            if (!autoStop && nibpList.size() >= 5) {
                finishMeasure(1);
            }
        }
    }

    private void addHeartRate(int hr) {
        if (hr > 0 && measuring && heartRateList != null) {
            heartRateList.add(hr);
        }
    }

    private void addSpo2(int spo2) {
        if (spo2 > 0 && measuring && spo2List != null) {
            spo2List.add(spo2);
        }
    }

    /**
     * The last value of each list; 0 where nothing was received.
     */
    private NibpDatabean getMeasureResult() {
        int sys = 0;
        int dia = 0;
        int hr = 0;
        int spo2 = 0;
        if (nibpList.size() > 0) {
            sys = nibpList.get(nibpList.size() - 1).getSys();
            dia = nibpList.get(nibpList.size() - 1).getDia();
        }
        if (heartRateList.size() > 0) {
            hr = heartRateList.get(heartRateList.size() - 1);
        }
        if (spo2List.size() > 0) {
            spo2 = spo2List.get(spo2List.size() - 1);
        }
        return new NibpDatabean(sys, dia, hr, spo2);
    }

    private int measureMode() {
        return isClinic ? CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE : CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE;
    }

    /**
     * type 0 = user stop (nothing saved), 1 = normal end, above 10000 = device error 10000 + code
     * (its dialog, nothing saved).
     */
    private void finishMeasure(int type) {
        CSLOG.i(TAG, "type = " + type);
        measuring = false;
        endTime = System.currentTimeMillis();
        if (progressBar != null) {
            progressBar.stopProgress();
        }
        mStartOrStopTv.setText(R.string.start_measure);
        bpWave.resetSurface();
        bpWave.reset();
        firstStart = false;
        if (measureHelper != null) {
            measureHelper.stopMeasure(new CSBaseMeasureConfig(measureMode(), 0), new BaseListener(this));
        }
        if (type == 0) {
            return;
        }
        NibpDatabean result = getMeasureResult();
        if (type < 10000 && result.getSys() > 0 && result.getDia() > 0) {
            uploadMeasureData(result.getSys(), result.getDia(), result.getHr(), result.getSpo2());
            CSMeasureData measureData = new CSMeasureData();
            measureData.setSts(startTime);
            measureData.setSys(result.getSys());
            measureData.setDia(result.getDia());
            measureData.setHr(result.getHr());
            measureData.setSpo2(result.getSpo2());
            Intent intent = new Intent(this, isClinic ? NibpClinicResultActivity.class : NibpResultActivity.class);
            intent.putExtra("MeasureResultBean", measureData);
            startActivity(intent);
            finish();
        } else if (!isFinishing()) {
            showErrorDialog(type > 10000 ? type % 10000 : 3416);
        }
    }

    /**
     * Stores the row locally, then uploads it; a successful upload marks the row.
     */
    private void uploadMeasureData(int sys, int dia, int hr, int spo2) {
        MeasureUploadTable table = new MeasureUploadTable();
        table.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        table.setCalib_type(4);
        table.setSys(sys);
        table.setDia(dia);
        table.setHr(hr);
        table.setSpo2(spo2);
        table.setSts(startTime);
        table.setEts(endTime);
        table.setMposture(0);
        table.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        table.setStatus(1);
        try {
            table.setCo_id(CSPreferenceSettingUtils.getPCOInfoId(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));
        } catch (Exception ex) {
            table.setCo_id(0L);
        }
        table.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        table.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        table.setMeasureMode(1);
        table.setMeasureWay(1);
        if (isClinic) {
            MeasureUploadTable.insertDontExists(table);
        } else {
            MeasureUploadTable.insert(table);
        }
        PcoApi.uploadSinglePcoMeasureInfo(table.getSys(), table.getDia(), table.getSpo2(), table.getHr(),
                table.getSn(), table.getSts(), table.getEts(), table.getCo_id(), table.getPid(),
                table.getData_source(), table.getLocate_id(), table.getDrinkIndex(), 0, 0, 0,
                0, 0, 0, 0, 0, 0).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CSBaseNetResponse response) {
                if (null != response && response.getCode() == 0) {
                    MeasureUploadTable.updateUploadSuccess(table.getSts(), table.getPid());
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void showErrorDialog(int errorCode) {
        if (errorShown || isFinishing()) {
            return;
        }
        if (errorCode == 3405) {
            errorShown = true;
            runOnUiThread(() -> {
                AlertDialog dialog = AlertUtils.createSingleChoiceDialog(NibpMeasureActivity.this,
                        new AlertUtils.AlertDialogConfigBuilder()
                                .setTitle(getString(R.string.mesaure_fial))
                                .setContent(getString(R.string.bluetooth_disconnect))
                                .setCanCancelOutSide(false)
                                .setRightClickDismiss(true)
                                .setRightListener(v -> finish()));
                dialog.show();
                AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
            });
            return;
        }
        String errorReason = getString(R.string.measure_error) + "[" + errorCode + "]";
        if (3707 == errorCode) {
            errorReason = getString(R.string.data_is_null);
        } else if (errorCode == 103) {
            errorReason = getString(R.string.arm_moving_too_slow);
        } else if (errorCode == 3416) {
            errorReason = getString(R.string.measure_finish_no_value);
        } else if (errorCode == 3410) {
            errorReason = getString(R.string.heart_rate_not_normal);
        }
        AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setTitle(getString(R.string.mesaure_fial))
                        .setContent(errorReason)
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setLeftBtnStr(getString(R.string.cancel))
                        .setRightBtnStr(getString(R.string.retry))
                        .setRightListener(v -> {
                            bpWave.resetSurface();
                            bpWave.startDrawing();
                            startMeasure();
                        })
                        .setLeftClickDismiss(true)
                        .setLeftListener(v -> finish()));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    private void startMeasure() {
        startTime = System.currentTimeMillis();
        nibpList.clear();
        heartRateList.clear();
        spo2List.clear();
        measuring = true;
        if (measureHelper == null) {
            showError(R.string.please_connect_device);
            measuring = false;
            return;
        }
        if (isClinic) {
            measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE,
                            new CSCalibrateMeasureConfig(5, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())),
                    new MeasureListener(this));
        } else {
            measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE, buildCalibrateInfo()), new MeasureListener(this));
        }
        progressBar.startProgress();
        mStartOrStopTv.setText(R.string.stop_measure);
        CSLOG.i(TAG, "Start measure");
    }

    /**
     * The user profile sent with the PCO measure; defaults stand in for missing or zero values.
     */
    private CSCalibrateInfo buildCalibrateInfo() {
        CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
        calibrateInfo.setSendDevice(false);
        int sex = 107;
        int height = 175;
        int weight = 60;
        int age = 35;
        CSUserInfo info = VitaPhoneApplication.getInstance().getUserInfo();
        if (null != info) {
            sex = info.getSex();
            if (info.getHeight() != 0) {
                height = info.getHeight();
            }
            if (0 != info.getWeight()) {
                weight = (int) info.getWeight();
            }
            if (0 != info.getBirthdate()) {
                age = CSDateFormatUtil.getAgeByBirthday(info.getBirthdate()) > 0 ? CSDateFormatUtil.getAgeByBirthday(info.getBirthdate()) : 25;
            }
            if (info.getIsHeight() != null) {
                calibrateInfo.setIsHypertension(info.getIsHeight());
            }
            calibrateInfo.setDrug(info.getDrug());
        }
        calibrateInfo.setAge(age);
        calibrateInfo.setAgent(sex);
        calibrateInfo.setHeight(height);
        calibrateInfo.setWeight(weight);
        calibrateInfo.setHighWave(PreferenceStore.isMeasureHighWave());
        return calibrateInfo;
    }

    @OnClick
    void doClick(View v) {
        if (v.getId() == R.id.start_or_stop) {
            if (measuring) {
                CSLOG.i(TAG, "measureOver5");
                finishMeasure(0);
            } else {
                if (!firstStart) {
                    bpWave.resetSurface();
                    bpWave.startDrawing();
                }
                firstStart = false;
                startMeasure();
            }
        }
    }

    @Override
    public void onFinish() {
        if (measuring) {
            CSLOG.i(TAG, "measureOver4");
            finishMeasure(1);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (isFinishing()) {
            return false;
        }
        switch (msg.what) {
            case MSG_UPDATE_RESULT:
                addNibpData(msg.arg1, msg.arg2);
                if (measuring) {
                    tvSys.setText(RangeFormat.formatSystolic(msg.arg1, msg.arg2));
                    tvDia.setText(RangeFormat.formatDiastolic(msg.arg1, msg.arg2));
                }
                break;
            case MSG_UPDATE_HR:
                addHeartRate(msg.arg1);
                if (measuring) {
                    tvHr.setText(RangeFormat.formatValueOrDash(msg.arg1));
                }
                break;
            case MSG_UPDATE_SPO2:
                addSpo2(msg.arg1);
                if (measuring) {
                    tvSpo2.setText(RangeFormat.formatNonZeroValue(msg.arg1));
                }
                break;
        }
        return false;
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_nibp_measure);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        handler = new Handler(this);
        nibpList = new ArrayList<>();
        heartRateList = new ArrayList<>();
        spo2List = new ArrayList<>();
        isClinic = getIntent().getBooleanExtra("isClinic", false);
        autoStop = PreferenceStore.isMeasureTestNurse();
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        if (connectHelper != null) {
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.start_measure_bp);
        progressBar.setOnFinishListener(this);
        startMeasure();
    }

    /**
     * Back while measuring stops the device as a user stop, so nothing is saved.
     */
    @Override
    protected boolean onBackOrCancelPressed() {
        if (measuring) {
            CSLOG.i(TAG, "measureOver3");
            finishMeasure(0);
        }
        return super.onBackOrCancelPressed();
    }

    @Override
    protected void onDestroy() {
        if (measuring) {
            finishMeasure(0);
        }
        if (progressBar != null) {
            progressBar.stopProgress();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (connectHelper != null) {
            connectHelper.connect(false, this);
        }
        super.onDestroy();
    }

    @Override
    public void onDisconnected(String deviceId, int errorCode, String errorMsg) {
        if (!isFinishing() && deviceId != null
                && deviceId.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            if (measuring) {
                finishMeasure(0);
            }
            showErrorDialog(3405);
        }
    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {
    }

    @Override
    public void onStopScan(int type) {
    }

    @Override
    public void onEnableBluetooth(boolean enable) {
    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {
    }

    private static class BaseListener implements CSBaseListener {
        private final WeakReference<NibpMeasureActivity> activityRef;

        private BaseListener(NibpMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onError(int type, int errorCode, String msg) {
            CSLOG.i(TAG, "errorCode" + errorCode + "    onError:" + msg);
        }

        @Override
        public void onSuccess(int type, Object result) {
            CSLOG.i(TAG, "onSuccess");
        }
    }

    /**
     * Posts the device's values to the handler, draws the 168 wave and ends the run on a final
     * result (type 3) or on an error.
     */
    private static class MeasureListener implements CSMeasureListener {
        private final WeakReference<NibpMeasureActivity> activityRef;

        private MeasureListener(NibpMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onError(int mode, int errorCode, String errorMsg) {
            CSLOG.d(TAG, "onError errorCode : " + errorCode + " errorMsg : " + errorMsg);
            NibpMeasureActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing() || !measuring) {
                return;
            }
            // 3709 (stopped on the device) ends the run only in its first 24 s.
            if (errorCode == 3709 && System.currentTimeMillis() - activity.startTime > 24 * 1000) {
                return;
            }
            activity.runOnUiThread(() -> activity.finishMeasure(10000 + errorCode));
        }

        private void postValues(Handler handler, ZFMeasureResultResponse r, boolean withHr) {
            if (r.getSys() > -1 && r.getDia() > -1) {
                handler.obtainMessage(MSG_UPDATE_RESULT, r.getSys(), r.getDia()).sendToTarget();
            } else if (-2 == r.getSys()) {
                handler.obtainMessage(MSG_UPDATE_RESULT, 0, 0).sendToTarget();
            }
            if (!withHr) {
                return;
            }
            if (r.getHr() > -1) {
                handler.obtainMessage(MSG_UPDATE_HR, r.getHr(), 0).sendToTarget();
            } else if (-2 == r.getHr()) {
                handler.obtainMessage(MSG_UPDATE_HR, 0, 0).sendToTarget();
            }
            if (r.getPulse() > -1) {
                handler.obtainMessage(MSG_UPDATE_HR, r.getPulse(), 0).sendToTarget();
            }
            if (r.getOxygen() > -1) {
                handler.obtainMessage(MSG_UPDATE_SPO2, r.getOxygen(), 0).sendToTarget();
            } else if (-2 == r.getOxygen()) {
                handler.obtainMessage(MSG_UPDATE_SPO2, 0, 0).sendToTarget();
            }
        }

        @Override
        public void onMeasuringValue(int mode, Object valueObject) {
            NibpMeasureActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing() || activity.handler == null
                    || !(valueObject instanceof ZFMeasureResultResponse)) {
                return;
            }
            ZFMeasureResultResponse r = (ZFMeasureResultResponse) valueObject;
            if (r.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_NIBP) {
                // The clinic measure reports HR and SpO2 only with its final result.
                postValues(activity.handler, r, !activity.isClinic);
            } else if (r.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS) {
                if (r.getLeadStatus() == 1 && measuring) {
                    activity.runOnUiThread(() -> activity.finishMeasure(13707));
                }
            } else if (r.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_NIBP_RESULT) {
                if (0 != r.getTime() && activity.isClinic) {
                    activity.startTime = r.getTime();
                }
                postValues(activity.handler, r, true);
                // The queued values are handled first, then the run ends as a normal finish.
                activity.handler.postDelayed(() -> {
                    if (measuring) {
                        activity.finishMeasure(1);
                    }
                }, 1500);
            }
        }

        @Override
        public void onMeasuringWave(int mode, int waveType, Object waveObject) {
            NibpMeasureActivity activity = activityRef.get();
            if (null != activity && !activity.isFinishing() && waveType == 168 && measuring) {
                activity.bpWave.addData((Integer) waveObject);
            }
        }

        @Override
        public void onSuccess(int mode, Object result) {
            CSLOG.i(TAG, "onSuccess  " + result);
        }
    }
}
