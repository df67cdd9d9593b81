/*
 * Runs a factory test measurement on the connected device and grades the result. Starting a run
 * shows the device version and serial number, registers a listener that streams blood-pressure,
 * heart-rate and SpO2 readings and a waveform into the views, and starts a progress bar. A run
 * ends when the user taps stop or presses back, when the progress bar finishes, or when the
 * listener reports one of a set of errors. Each of these paths calls finishMeasure, which stops
 * the device and checks the last heart rate and SpO2 against fixed ranges. The static measuring
 * flag is the shared state that the button, progress bar and listener check before they act.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.measure.format.RangeFormat;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSLOG;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

import java.lang.ref.WeakReference;

public class NibpTestMeasureActivity extends BaseTitleActivity implements MeasureProgressBar.OnFinishListener, CSConnectListener {

    private static final String TAG = NibpTestMeasureActivity.class.getSimpleName();
    /**
     * Static, so the static nested listener can read it without an activity reference, and its
     * value is shared by every instance of this screen. It is true from startMeasure until
     * finishMeasure.
     */
    private static boolean measuring = false;
    @BindView(R.id.bp_wave_bg)
    public WaveByEraseView bpWave;
    @BindView(R.id.tv_measure_hr)
    public TextView tvHrValue;
    @BindView(R.id.tv_measure_nibp_sys)
    public TextView tvNibpSysValue;
    @BindView(R.id.tv_measure_nibp_dia)
    public TextView tvNibpDiaValue;
    @BindView(R.id.tv_measure_spo2)
    public TextView tvSpo2Value;
    @BindView(R.id.iv_hr_icon)
    public ImageView ivHrIcon;
    /**
     * The error dialog currently shown, if any. showErrorDialog dismisses it before building a new
     * one, so only one dialog is visible at a time.
     */
    AlertDialog dialog;
    DeviceConnection connectHelper;
    /**
     * Set once a disconnect is reported. After that showErrorDialog returns at once, so the
     * disconnect dialog is never replaced by another one.
     */
    boolean isDisconnected = false;
    /**
     * 测量开始结束按钮
     */
    @BindView(R.id.meager_startstop_but)
    TextView mStartOrStopTv;
    @BindView(R.id.pb_measure)
    MeasureProgressBar progressBar;
    @BindView(R.id.meager_tv_result)
    TextView mResultTv;
    @BindView(R.id.tv_version)
    TextView mVersionTv;
    MeasureOperator measureHelper;
    /**
     * Last readings written by the listener. A value of -2 means the device reported no value; -1
     * readings leave the previous value in place. hrValue and spo2Value decide pass or fail in
     * finishMeasure.
     */
    int diaValue;
    int sysValue;
    int hrValue;
    int spo2Value;
    /**
     * Set to true when a run passes the range check; nothing here sets it back to false.
     */
    boolean isResultQualified = false;
    boolean accurateMode = false;

    private long measureStartTime;
    /**
     * Flipped on every heart-rate reading so the heart icon blinks.
     */
    private boolean hrIconToggle;

    /**
     * Ends a run for any reason. type 0 is a user stop and 1 is the progress bar finishing. Values
     * above 10000 carry a device error code as 10000 + code, which is shown after the stop
     * request. Example: error 3496 arrives as 13496, and 13496 % 10000 passes 3496 to
     * showErrorDialog.
     */
    private void finishMeasure(final int type) {
        CSLOG.i(TAG, "type = " + type);
        if (isFinishing()) {
            return;
        }
        // Cleared before the stop call so that waveform samples and further listener errors
        // arriving in the meantime are ignored.
        measuring = false;
        measureStartTime = System.currentTimeMillis();

        if (null != progressBar) {
            progressBar.stopProgress();
        }
        mStartOrStopTv.setText(R.string.measure_start);
        bpWave.resetSurface();
        bpWave.reset();

        measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT, 0), new CSBaseListener() {
            @Override
            public void onError(int action, int code, String error) {
                showErrorDialog(code);
                mResultTv.setText("工厂测试失败");
                mResultTv.setTextColor(ContextCompat.getColor(NibpTestMeasureActivity.this, R.color.yellow));
            }

            @Override
            public void onSuccess(int action, Object result) {
                if (isFinishing()) {
                    return;
                }
                // The text starts as a success message and is overwritten with the failure text
                // below when the readings are out of range.
                mResultTv.setText("工厂测试成功\r\n" + getString(R.string.measure_heart_string) + ":" + hrValue + " " + getString(R.string.measure_hr_unit) + "\r\n" + getString(R.string.measure_oxygen_string) + ":" + spo2Value + " " + getString(R.string.measure_oxygen_unit));
                mResultTv.setTextColor(ContextCompat.getColor(NibpTestMeasureActivity.this, R.color.connect_connected_color));
                // A pass needs heart rate 73 to 77 and SpO2 95 to 99, both inclusive. For example,
                // 75 and 96 passes, while 78 and 96 fails. A stored -2 always fails.
                if (hrValue >= 73 && hrValue <= 77 && spo2Value >= 95 && spo2Value <= 99) {
                    isResultQualified = true;
                } else {
                    mResultTv.setText("工厂测试失败\r\n" + getString(R.string.measure_heart_string) + ":" + hrValue + " " + getString(R.string.measure_hr_unit) + "\r\n" + getString(R.string.measure_oxygen_string) + ":" + spo2Value + " " + getString(R.string.measure_oxygen_unit));
                    mResultTv.setTextColor(ContextCompat.getColor(NibpTestMeasureActivity.this, R.color.yellow));
                }
            }
        });

        // Only error-driven endings show a dialog; user stops and progress-bar finishes pass 0 or
        // 1.
        if (type > 10000) {
            if (isFinishing()) {
                return;
            }
            showErrorDialog(type % 10000);
        }
    }

    /**
     * Maps a device error code to a dialog. Code 3405, which onDisconnected passes, shows a
     * one-button dialog that closes the screen and blocks all later dialogs. Other codes show a
     * generic message, or a specific one for 3707 and 103, with buttons to go back or repeat the
     * measurement.
     */
    private void showErrorDialog(int errorCode) {
        if (isFinishing()) {
            return;
        }
        if (isDisconnected) {
            return;
        }

        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        if (errorCode == 3405) {
            isDisconnected = true;
            // runOnUiThread runs the block at once when already on the UI thread and queues it
            // otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = AlertUtils.createSingleChoiceDialog(NibpTestMeasureActivity.this,
                            new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.measure_result_error_alert))
                                    .setContent(getString(R.string.measure_result_error_device_disconnect))
                                    .setCanCancelOutSide(false)
                                    .setRightClickDismiss(true)
                                    .setRightListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    })
                    );
                    dialog.show();
                    AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
                }
            });

            return;
        }
        String errorShowStr = getString(R.string.measure_result_error_turning) + "[" + errorCode + "]";
        if (errorCode == 3707) {
            errorShowStr = getString(R.string.measure_mode_weak);
        } else if (errorCode == 103) {
            errorShowStr = getString(R.string.measure_mode_nibp_connect_time_out);
        }
        // The error code is always appended in brackets after the chosen message.
        dialog = AlertUtils.createChoiceDialogNoIcon(NibpTestMeasureActivity.this,
                new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.measure_result_error_alert))
                        .setContent(errorShowStr + "[" + errorCode + "]")
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setLeftBtnStr(getString(R.string.Button_Back))
                        .setRightBtnStr(getString(R.string.measure_repeat))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The repeat button restarts drawing and the run directly, like
                                // the start branch of doClick, but without clearing the wave
                                // surface first.
                                bpWave.startDrawing();
                                startMeasure();
                                mStartOrStopTv.setText(R.string.measure_stop);
                            }
                        })
                        .setLeftClickDismiss(true)
                        .setLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
        );
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    private void bindViews() {
        progressBar.setOnFinishListener(this);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.measure_ecg_ha);
    }

    /**
     * Starts a run. Without a measure helper it shows a tip and stays idle. Otherwise it sets
     * measuring, shows the device version, starts the device measurement with a new listener, and
     * starts the progress bar, whose end calls onFinish.
     */
    private void startMeasure() {
        if (measureHelper == null) {
            showError(R.string.connect_not_contact_device_tip);
            return;
        }
        measuring = true;
        mResultTv.setText("等待测试结束");
        // Version formatting is for display only. Any parse failure, such as a main part with
        // fewer than three dot-separated parts, is caught and logged, and the measurement still
        // starts.
        try {
            String version = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion();
            if (version.toString().contains("@")) {
                String[] versionSplit = version.split("@");
                String[] versionViceSplit = versionSplit[0].split("\\.");
                // a fourth version part is folded into the third as third * 16 + fourth
                int thirdNum = Integer.parseInt(versionViceSplit[2]);
                if (versionViceSplit.length > 3) {
                    thirdNum = Integer.parseInt(versionViceSplit[2]) * 16 + Integer.parseInt(versionViceSplit[3]);
                }
                String mainVersion = versionViceSplit[0] + "." + versionViceSplit[1] + "." + thirdNum;
                // With more than ten @ parts, the shown version uses parts 2 and 10. For the two
                // device sources checked below, it shows instead the boot version from part 10, or
                // part 1 when part 10 is empty, reformatted the same way as the main part.
                if (versionSplit.length > 10) {
                    version = mainVersion + "@" + versionSplit[2] + "@" + versionSplit[10];
                    if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                        String oriBootVersion = versionSplit[10];
                        if (TextUtils.isEmpty(oriBootVersion)) {
                            oriBootVersion = versionSplit[1];
                        }
                        String[] versionBootViceSplit = oriBootVersion.split("\\.");
                        int thirdBootNum = Integer.parseInt(versionBootViceSplit[2]);
                        if (versionBootViceSplit.length > 3) {
                            thirdBootNum = Integer.parseInt(versionBootViceSplit[2]) * 16 + Integer.parseInt(versionBootViceSplit[3]);
                        }
                        oriBootVersion = versionBootViceSplit[0] + "." + versionBootViceSplit[1] + "." + thirdBootNum;
                        version = mainVersion + "@" + oriBootVersion;
                    }
                } else {
                    version = mainVersion + "@" + versionSplit[2];
                }
            }
            mVersionTv.setText("版本号：" + version + "\nSN:" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each run gets a new listener that holds only a weak reference, so a pending device
        // callback does not keep a closed screen alive.
        measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT, null), new ActivityMeasureListener(this));
        // Length of the progress bar; when the bar reaches this value it calls onFinish, which
        // ends the run.
        progressBar.setmMaxValue(15000);
        progressBar.startProgress();
        CSLOG.i(TAG, "Start measure");
    }

    /**
     * One button toggles between stop and start, depending on measuring.
     */
    @OnClick({R.id.meager_startstop_but})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.meager_startstop_but:
                if (measuring) {
                    mStartOrStopTv.setText(R.string.measure_start);
                    CSLOG.i(TAG, "measureOver5");
                    finishMeasure(0);
                } else {
                    // The surface is cleared before a new run so the previous waveform is not
                    // kept.
                    bpWave.resetSurface();
                    bpWave.startDrawing();
                    startMeasure();
                    mStartOrStopTv.setText(R.string.measure_stop);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
    }

    @Override
    protected boolean onBackOrCancelPressed() {
        // Stops the device before leaving if a run is in progress.
        if (measuring) {
            CSLOG.i(TAG, "measureOver3");
            finishMeasure(0);
        }
        return super.onBackOrCancelPressed();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT);
        if (connectHelper != null) {
            connectHelper.connect(false, NibpTestMeasureActivity.this);
            connectHelper.setConnectListener(NibpTestMeasureActivity.this);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the bar so its finish callback does not fire after the screen is gone.
        if (progressBar != null) {
            progressBar.stopProgress();
        }
        if (connectHelper != null) {
            connectHelper.connect(false, NibpTestMeasureActivity.this);
        }
        super.onDestroy();
    }

    @Override
    public void onDisconnected(String macAddress, int errorCode, String errorMsg) {
        if (!isFinishing()) {
            if (macAddress.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
                showErrorDialog(3405);
                isDisconnected = true;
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        accurateMode = getIntent().getBooleanExtra("accurate", false);
        try {
            String version = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion();
            if (version.toString().contains("@")) {
                String[] versionSplit = version.split("@");
                String[] versionViceSplit = versionSplit[0].split("\\.");
                int thirdNum = Integer.parseInt(versionViceSplit[2]);
                if (versionViceSplit.length > 3) {
                    thirdNum = Integer.parseInt(versionViceSplit[2]) * 16 + Integer.parseInt(versionViceSplit[3]);
                }
                String mainVersion = versionViceSplit[0] + "." + versionViceSplit[1] + "." + thirdNum;
                if (versionSplit.length > 10) {
                    version = mainVersion + "@" + versionSplit[2] + "@" + versionSplit[10];
                    if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) || CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                        String oriBootVersion = versionSplit[10];
                        if (TextUtils.isEmpty(oriBootVersion)) {
                            oriBootVersion = versionSplit[1];
                        }
                        String[] versionBootViceSplit = oriBootVersion.split("\\.");
                        int thirdBootNum = Integer.parseInt(versionBootViceSplit[2]);
                        if (versionBootViceSplit.length > 3) {
                            thirdBootNum = Integer.parseInt(versionBootViceSplit[2]) * 16 + Integer.parseInt(versionBootViceSplit[3]);
                        }
                        oriBootVersion = versionBootViceSplit[0] + "." + versionBootViceSplit[1] + "." + thirdBootNum;
                        version = mainVersion + "@" + oriBootVersion;
                    }
                } else {
                    version = mainVersion + "@" + versionSplit[2];
                }
            }
            mVersionTv.setText("版本号：" + version + "\nSN:" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        startMeasure();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        bindViews();
        accurateMode = getIntent().getBooleanExtra("accurate", false);
        startMeasure();
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // This layout must contain every view that the binding class looks up.
        setContentView(R.layout.nibp_test_layout);
    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onEnableBluetooth(boolean isEnabled) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onStopScan(int filterDeviceType) {

    }

    /**
     * Forwards device callbacks to the screen through a weak reference. The value callbacks return
     * early once the screen is gone or finishing.
     */
    private static class ActivityMeasureListener implements CSMeasureListener {

        private WeakReference<NibpTestMeasureActivity> activityRef;

        @Override
        public void onError(int action, int errorCode, String error) {
            CSLOG.d(TAG, "Ptt0Actvity onError errorCode : " + errorCode + " errorMsg : " + error);
            // Only these errors end the run: messages containing "[16", "[23" or "[24", or codes
            // 3405, 3496, 3423 and 103. All other errors are only logged.
            if (error.contains("[16") || error.contains("[23") || error.contains("[24") || errorCode == 3405 || errorCode == 3496 || errorCode == 3423 || errorCode == 103) {
                NibpTestMeasureActivity activity = activityRef.get();

                if (activity != null && !activity.isFinishing() && measuring) {
                    CSLOG.i(TAG, "measureOver2");
                    // Encoded as 10000 + code so that finishMeasure shows a dialog for it.
                    activity.finishMeasure(10000 + errorCode);
                }
            }

        }

        @Override
        public void onMeasuringValue(int action, Object result) {
            NibpTestMeasureActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ZFMeasureResultResponse bean = (ZFMeasureResultResponse) result;
            // Only combined vital-sign results update the views. For each value, a reading of 0 or
            // more is stored and shown, -2 is stored and shown as "--", and other negatives are
            // ignored.
            if (bean.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_NIBP) {
                if (bean.getSys() > -1) {
                    activity.sysValue = bean.getSys();
                    activity.tvNibpSysValue.setText(bean.getSys() + "");
                } else if (-2 == bean.getSys()) {
                    activity.sysValue = bean.getSys();
                    activity.tvNibpSysValue.setText("--");
                }
                if (bean.getDia() > -1) {
                    activity.diaValue = bean.getDia();
                    activity.tvNibpDiaValue.setText(bean.getDia() + "");
                } else if (-2 == bean.getDia()) {
                    activity.diaValue = bean.getDia();
                    activity.tvNibpDiaValue.setText("--");
                }
                // Heart rate falls back to pulse when heart rate is 0 or less. For example, hr 0
                // with pulse 75 shows and stores 75. When both are negative, only the -2 branch
                // below can apply.
                if (bean.getHr() > -1 || bean.getPulse() > -1) {
                    activity.hrValue = bean.getHr();
                    int hrVal = bean.getHr();
                    if (hrVal <= 0) {
                        if (bean.getPulse() > -1) {
                            hrVal = bean.getPulse();
                            activity.hrValue = hrVal;
                        }
                    }
                    activity.tvHrValue.setText(RangeFormat.formatValueOrDash(hrVal));
                    activity.hrIconToggle = !activity.hrIconToggle;
                    if (activity.hrIconToggle) {
                        activity.ivHrIcon.setVisibility(View.INVISIBLE);
                    } else {
                        activity.ivHrIcon.setVisibility(View.VISIBLE);
                    }
                } else if (-2 == bean.getHr()) {
                    activity.hrValue = bean.getHr();
                    activity.tvHrValue.setText("--");
                }
                if (bean.getOxygen() > -1) {
                    activity.spo2Value = bean.getOxygen();
                    activity.tvSpo2Value.setText(RangeFormat.formatValue20To100(bean.getOxygen()));
                } else if (-2 == bean.getOxygen()) {
                    activity.spo2Value = bean.getOxygen();
                    activity.tvSpo2Value.setText("--");
                }
            } else if (ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS == bean.getResultType()) {
                bean.getLeadStatus();
            }
        }

        @Override
        public void onMeasuringWave(int action, int waveType, Object value) {
            NibpTestMeasureActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Only wave type 168 is drawn, and only while a run is in progress.
            if (waveType == 168 && measuring) {
                activity.bpWave.addData((int) value);
            }
        }

        @Override
        public void onSuccess(int action, Object result) {
            NibpTestMeasureActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Success only logs; the readings arrive through onMeasuringValue.
            CSLOG.i(TAG, "测量开始");
        }

        private ActivityMeasureListener(NibpTestMeasureActivity activity) {
            this.activityRef = new WeakReference(activity);
        }
    }
}
