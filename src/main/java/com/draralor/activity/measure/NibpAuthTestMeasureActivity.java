/*
 * Runs a blood-pressure product-authentication measurement screen. It starts a run on the
 * connected device's measure helper, shows live systolic and diastolic values and a pressure wave,
 * and displays the device version and license. Device callbacks arrive through a listener that
 * holds the screen weakly and writes to its fields and views. Selected errors, the progress bar's
 * completion, the back action and the start/stop button all end a run through endMeasure, which
 * stops the helper and may open an error dialog. The static measuring flag is the shared state
 * that decides whether callbacks still act and whether the button starts or stops. A disconnect of
 * the current device opens a dialog whose button closes the screen.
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

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.settings.PreferenceStore;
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

/**
 * Serves as the progress bar's finish listener and as the connection listener; of the connection
 * callbacks only onDisconnected does any work.
 */
public class NibpAuthTestMeasureActivity extends BaseTitleActivity implements MeasureProgressBar.OnFinishListener, CSConnectListener {
    private static final String TAG = NibpAuthTestMeasureActivity.class.getSimpleName();
    MeasureOperator measureHelper;
    DeviceConnection connectHelper;
    /**
     * Set once the disconnect dialog is on its way; afterwards showErrorDialog returns at once, so
     * no later error dialog replaces it.
     */
    boolean finished = false;
    boolean pending = false;
    boolean accurate = false;
    int sysValue;
    int diaValue;
    /**
     * Read from preferences in init; a positive presetSys makes the live display show these
     * presets instead of the measured numbers.
     */
    int presetSys = 0;
    int presetDia = 0;
    @BindView(R.id.tv_spo2_value)
    public TextView tvSpo2Value;
    @BindView(R.id.tv_nibp_dia_value)
    public TextView tvNibpDiaValue;
    @BindView(R.id.iv_hr_icon)
    public ImageView ivHrIcon;
    @BindView(R.id.tv_nibp_sys_value)
    public TextView tvNibpSysValue;
    @BindView(R.id.tv_hr_value)
    public TextView tvHrValue;
    @BindView(R.id.wv_bp)
    public WaveByEraseView bpWave;
    private long measureStartTime;
    AlertDialog dialog;

    @BindView(R.id.tv_measure_start_or_stop)
    TextView mStartOrStopTv;
    @BindView(R.id.progress_bar)
    MeasureProgressBar progressBar;
    @BindView(R.id.tv_auth_result)
    TextView mResultTv;

    @BindView(R.id.tv_auth_measure_version)
    TextView mVersionTv;

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them.
     * startMeasure sets it and endMeasure clears it; it gates wave drawing, error handling, the
     * back action and the button's choice.
     */
    private static boolean measuring = false;


    /**
     * Holds the activity through a weak reference, so a pending device callback does not keep a
     * closed screen reachable. Each callback first returns if the activity is gone or finishing.
     */
    private static class WeakMeasureListener implements CSMeasureListener {

        private WeakReference<NibpAuthTestMeasureActivity> activityRef;

        private WeakMeasureListener(NibpAuthTestMeasureActivity activity) {
            activityRef = new WeakReference<NibpAuthTestMeasureActivity>(activity);
        }


        @Override
        public void onError(int category, int errorCode, String errorMsg) {
            CSLOG.d(TAG, "Ptt0Actvity onError errorCode : " + errorCode + " errorMsg : " + errorMsg);
            // Only errors whose message contains one of these markers, or whose code is in this
            // list, end the run; any other error is only logged.
            if (errorMsg.contains("[16") || errorMsg.contains("[23") || errorMsg.contains("[24")
                    || errorCode == 3405 || errorCode == 3496
                    || errorCode == 3423
                    || errorCode == 103
            ) {
                NibpAuthTestMeasureActivity acitivity = activityRef.get();
                if (acitivity == null || acitivity.isFinishing()) {
                    return;
                }
                if (measuring) {
                    CSLOG.i(TAG, "measureOver2");
                    // The code is raised by 10000 so endMeasure can tell a device error from its
                    // own codes 0 and 1. For example, 3405 becomes 13405, and endMeasure then
                    // shows the dialog for 13405 % 10000 = 3405.
                    acitivity.endMeasure(errorCode + 10000);
                }
            }
        }


        @Override
        public void onMeasuringValue(int category, Object data) {
            NibpAuthTestMeasureActivity acitivity = activityRef.get();
            if (acitivity == null || acitivity.isFinishing()) {
                return;
            }

            ZFMeasureResultResponse measureResult = (ZFMeasureResultResponse) data;
            // Only blood-pressure results change the pressure fields.
            if (measureResult.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_NIBP) {
                // a stored preset replaces the measured pressure values
                if (acitivity.presetSys > 0) {
                    // With a preset, the heart-rate field decides what is shown: a positive rate
                    // shows the presets and -2 shows dashes. The measured sys and dia are not
                    // read, and sysValue and diaValue keep their last values.
                    if (measureResult.getHr() > 0) {
                        acitivity.tvNibpSysValue.setText(acitivity.presetSys + "");
                        acitivity.tvNibpDiaValue.setText(acitivity.presetDia + "");
                    } else if (-2 == measureResult.getHr()) {
                        acitivity.tvNibpSysValue.setText("--");
                        acitivity.tvNibpDiaValue.setText("--");
                    }
                } else {
                    // Sys and dia are handled separately. A positive value is stored and shown,
                    // and -2 is stored and shown as "--". A value of 0 or any other negative
                    // leaves both the field and the text unchanged.
                    if (measureResult.getSys() > 0) {
                        acitivity.sysValue = measureResult.getSys();
                        acitivity.tvNibpSysValue.setText(measureResult.getSys() + "");
                    } else if (-2 == measureResult.getSys()) {
                        acitivity.sysValue = measureResult.getSys();
                        acitivity.tvNibpSysValue.setText("--");
                    }
                    if (measureResult.getDia() > 0) {
                        acitivity.diaValue = measureResult.getDia();
                        acitivity.tvNibpDiaValue.setText(measureResult.getDia() + "");
                    } else if (-2 == measureResult.getDia()) {
                        acitivity.diaValue = measureResult.getDia();
                        acitivity.tvNibpDiaValue.setText("--");
                    }
                }
            } else if (ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS == measureResult.getResultType()) {
                measureResult.getLeadStatus();
            }
        }

        @Override
        public void onMeasuringWave(int category, int type, Object waveData) {
            NibpAuthTestMeasureActivity acitivity = activityRef.get();
            if (acitivity == null || acitivity.isFinishing()) {
                return;
            }
            // Wave samples of this type are drawn only while a run is active. The cast unboxes the
            // sample, so data that is not an Integer throws ClassCastException.
            if (type == 168 && measuring) {
                acitivity.bpWave.addData((int) waveData);
            }
        }

        @Override
        public void onSuccess(int category, Object data) {
            NibpAuthTestMeasureActivity acitivity = activityRef.get();
            if (acitivity == null || acitivity.isFinishing()) {
                return;
            }
            // Success only logs; startMeasure has already marked the run as active.
            CSLOG.i(TAG, "测量开始");
        }
    }


    /**
     * Ends a run by clearing measuring, stopping the progress bar, resetting the button label and
     * wave view, and asking the helper to stop. Code 0 comes from the button or back action and 1
     * from the progress bar; neither opens a dialog, only onError's codes above 10000 do.
     */
    private void endMeasure(int errorCode) {
        CSLOG.i(TAG, "type = " + errorCode);
        if (isFinishing()) {
            return;
        }
        measuring = false;
        measureStartTime = System.currentTimeMillis();
        if (progressBar != null) {
            progressBar.stopProgress();
        }
        mStartOrStopTv.setText(R.string.measure_start);
        bpWave.reset();
        bpWave.stopDrawing();
        // A failure to stop is reported through the same dialog, using the helper's result code.
        measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_AUTH, 0), new CSBaseListener() {
            @Override
            public void onError(int category, int resultCode, String resultMsg) {
                showErrorDialog(resultCode);
            }

            @Override
            public void onSuccess(int category, Object data) {
                if (isFinishing()) {
                    return;
                }
            }
        });
        // values above 10000 carry a device error code that is shown to the user
        if (errorCode > 10000) {
            if (isFinishing()) {
                return;
            }
            showErrorDialog(errorCode % 10000);
        }
    }


    /**
     * Shows at most one error dialog at a time: any tracked dialog is dismissed first. Nothing is
     * shown once finished is set or while the activity is finishing.
     */
    private void showErrorDialog(int errorCode) {
        if (isFinishing()) {
            return;
        }
        if (finished) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        String errorMsg;

        // Code 3405 gets a single-button dialog whose button closes the screen. finished is set
        // before the dialog is posted to the UI thread, so later calls return early even before it
        // appears.
        if (errorCode == 3405) {
            finished = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = AlertUtils.createSingleChoiceDialog(NibpAuthTestMeasureActivity.this,
                            new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.label_pair_failed))
                                    .setContent(getString(R.string.bp_disconnect))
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


        // Every other code gets a generic message with the code appended; 3707 and 103 get a
        // specific text instead.
        errorMsg = getString(R.string.error_info) + "[" + errorCode + "]";
        if (errorCode == 3707) {
            errorMsg = getString(R.string.medicin_disturb);
        } else if (errorCode == 103) {
            errorMsg = getString(R.string.ecg_check);
        }


        dialog = AlertUtils.createChoiceDialogNoIcon(NibpAuthTestMeasureActivity.this,
                new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.label_pair_failed))
                        .setContent(errorMsg + "[" + errorCode + "]")
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setLeftBtnStr(getString(R.string.label_cancel))
                        .setRightBtnStr(getString(R.string.reconnect_device))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bpWave.startDrawing();
                                startMeasure();
                                mStartOrStopTv.setText(R.string.measure_stop);
                            }
                        }).setLeftClickDismiss(true)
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

    @Override
    protected void onDestroy() {
        if (progressBar != null) {
            progressBar.stopProgress();
        }
        if (connectHelper != null) {
            connectHelper.connect(false, this);
        }
        super.onDestroy();
    }


    /**
     * Registers this activity, so the progress bar's completion calls onFinish.
     */
    private void bindViews() {
        progressBar.setOnFinishListener(this);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.nibp_auth_test);
    }

    /**
     * Starts a run and shows the connected device's version and license. measuring is set after
     * the null check, and a missing measure helper only shows the offline message.
     */
    private void startMeasure() {
        if (measureHelper == null) {
            showError(R.string.device_offline);
            return;
        }
        measuring = true;

        mResultTv.setText("等待测试结束");
        // A failed parse, a version with too few parts, or missing device info is caught here. The
        // version text then keeps its previous content, and the run still starts below.
        try {
            String version = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion();
            String softSn = "";
            // firmware versions with four parts fold the last two into one number
            if (version.toString().contains("@")) {
                String[] splitVersions = version.split("@");
                int processVersion = 0;
                String[] versions = splitVersions[0].split("\\.");
                int firstV = Integer.parseInt(versions[2]);
                if (versions.length > 3) {
                    processVersion = Integer.parseInt(versions[2]) * 16 + Integer.parseInt(versions[3]);
                } else {
                    processVersion = firstV;
                }
                String v = versions[0] + "." + versions[1] + "." + processVersion;

                // With more than ten '@' parts, the eleventh part is appended after the third. For
                // the device sources tested below, the second part, or the eleventh when it is not
                // empty, is split at '.' and rebuilt into three numbers, and it replaces that
                // pair.
                if (splitVersions.length > 10) {
                    softSn = splitVersions[2];
                    version = v + "@" + softSn + "@" + splitVersions[10];

                    if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) ||
                            CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                        softSn = splitVersions[1];
                        if (!TextUtils.isEmpty(splitVersions[10])) {
                            softSn = splitVersions[10];
                        }
                        String[] bleVersions = softSn.split("\\.");
                        firstV = Integer.parseInt(bleVersions[2]);
                        if (versions.length > 3) {
                            processVersion = Integer.parseInt(bleVersions[2]) * 16 + Integer.parseInt(bleVersions[3]);
                        } else {
                            processVersion = firstV;
                        }
                        softSn = bleVersions[0] + "." + bleVersions[1] + "." + processVersion;
                        version = v + "@" + softSn;
                    }
                } else {
                    version = v + "@" + splitVersions[2];
                }
            }
            mVersionTv.setText("版本号：" + version + "\n" + "SN:" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new listener is created for each start. The progress bar is then started toward its
        // maximum, and reaching it calls onFinish, which ends the run with code 1.
        measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_AUTH, null), new WeakMeasureListener(this));
        progressBar.setmMaxValue(99999000);
        progressBar.startProgress();
        CSLOG.i(TAG, "Start measure");
    }

    @OnClick({R.id.tv_measure_start_or_stop})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.tv_measure_start_or_stop:
                // The static measuring flag, not the label, decides the action. During a run the
                // button ends it with code 0; otherwise it clears the wave and starts a new run.
                if (measuring) {
                    mStartOrStopTv.setText(R.string.measure_start);
                    CSLOG.i(TAG, "measureOver5");
                    endMeasure(0);
                } else {
                    bpWave.reset();
                    bpWave.startDrawing();
                    startMeasure();
                    mStartOrStopTv.setText(R.string.measure_stop);
                }
                break;
        }
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_measure_ppg_nibp);
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        bindViews();
        accurate = getIntent().getBooleanExtra("accurate", false);
        // The run starts right after the views are bound, using the helper obtained in init; if
        // that helper is null, only the offline message appears.
        startMeasure();
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The measure helper is chosen by the current device's data source. The presets are read
        // only here, so later preference changes are not seen by this instance.
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT);
        if (connectHelper != null){
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }
        presetSys = PreferenceStore.getAuthNibpValueSys();
        presetDia = PreferenceStore.getAuthNibpValueDia();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the version text with the same formatting as startMeasure and then starts a
        // new run, which formats and sets that text again.
        accurate = getIntent().getBooleanExtra("accurate", false);
        try {
            String version = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion();
            String softSn = "";
            if (version.toString().contains("@")) {
                String[] splitVersions = version.split("@");
                int processVersion = 0;
                String[] versions = splitVersions[0].split("\\.");
                int firstV = Integer.parseInt(versions[2]);
                if (versions.length > 3) {
                    processVersion = Integer.parseInt(versions[2]) * 16 + Integer.parseInt(versions[3]);
                } else {
                    processVersion = firstV;
                }
                String v = versions[0] + "." + versions[1] + "." + processVersion;

                if (splitVersions.length > 10) {
                    softSn = splitVersions[2];
                    version = v + "@" + softSn + "@" + splitVersions[10];

                    if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) ||
                            CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                        softSn = splitVersions[1];
                        if (!TextUtils.isEmpty(splitVersions[10])) {
                            softSn = splitVersions[10];
                        }
                        String[] bleVersions = softSn.split("\\.");
                        firstV = Integer.parseInt(bleVersions[2]);
                        if (versions.length > 3) {
                            processVersion = Integer.parseInt(bleVersions[2]) * 16 + Integer.parseInt(bleVersions[3]);
                        } else {
                            processVersion = firstV;
                        }
                        softSn = bleVersions[0] + "." + bleVersions[1] + "." + processVersion;
                        version = v + "@" + softSn;
                    }
                } else {
                    version = v + "@" + splitVersions[2];
                }
            }
            mVersionTv.setText("版本号：" + version + "\n" + "SN:" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        } catch (Exception e) {
            e.printStackTrace();
        }
        startMeasure();
    }

    @Override
    protected boolean onBackOrCancelPressed() {
        // An active run is stopped before the base class handles the back action.
        if (measuring) {
            CSLOG.i(TAG, "measureOver3");
            endMeasure(0);
        }
        return super.onBackOrCancelPressed();
    }

    @Override
    public void onFinish() {
        // Called when the progress bar completes; code 1 ends the run without a dialog.
        if (measuring) {
            CSLOG.i(TAG, "measureOver4");
            endMeasure(1);
        }
    }

    @Override
    public void onConnected(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onDisconnected(String deviceId, int code, String reason) {
        if (isFinishing()) {
            return;
        }
        // Only a disconnect of the device this screen is measuring counts, and the id match
        // ignores case. finished is also set here, so no later error dialog is shown.
        if (deviceId.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showErrorDialog(3405);
            finished = true;
        }
    }

    @Override
    public void onScanDevice(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onStopScan(int i) {

    }

    @Override
    public void onEnableBluetooth(boolean isSuccess) {

    }

}
