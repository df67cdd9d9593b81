/*
 * Runs a production ECG test on the connected device and shows whether it passes. On start it
 * shows the device version and serial number, starts a product-ECG measurement and a progress bar,
 * and then plots wave samples and shows heart rate from SDK callbacks. The measurement ends in one
 * of four ways: the progress bar finishes, the user taps the start/stop view, back is pressed, or
 * the SDK reports one of a chosen set of errors. endMeasure then asks the device to stop and
 * judges pass or fail from the last heart rate. The static measuring flag gates the wave and error
 * callbacks, and disconnected suppresses further dialogs once the disconnect dialog is shown.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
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

/**
 * Of the progress-bar and connection callbacks it implements, only onFinish and onDisconnected do
 * any work; the scan, connect and Bluetooth callbacks are empty.
 */
public class EcgTestMeasureActivity extends BaseTitleActivity implements MeasureProgressBar.OnFinishListener, CSConnectListener {

    private static final String TAG = EcgTestMeasureActivity.class.getSimpleName();

    @BindView(R.id.ecg_test_measure_activity_view)
    public TextView tvHrValue;
    @BindView(R.id.ecg_test_measure_activity_view_2)
    public ImageView ivHrIcon;
    @BindView(R.id.ecg_test_measure_activity_view_3)
    public WaveByEraseView bpWave;
    @BindView(R.id.ecg_test_measure_activity_view_4)
    TextView mStartOrStopTv;
    @BindView(R.id.measure_progress_bar)
    MeasureProgressBar progressBar;
    @BindView(R.id.tv_measure_result)
    TextView mResultTv;
    @BindView(R.id.device_version_tv)
    TextView mVersionTv;

    /**
     * Chosen in init from the connected device's data source; startMeasure refuses to run while it
     * is null.
     */
    MeasureOperator measureHelper;
    /**
     * Serial-port connection helper; it can be null, so every use is guarded.
     */
    DeviceConnection connectHelper;
    /**
     * Flipped on each heart-rate value; true means the icon is hidden, so the icon blinks as
     * values arrive.
     */
    private boolean hrIconOn = false;
    /**
     * Set when the disconnect dialog is shown; from then on showErrorDialog returns at once for
     * any error.
     */
    boolean disconnected = false;
    boolean hrNormal = false;
    boolean accurate = false;
    /**
     * Last heart rate from an NIBP result, or -2 when the device reports none; endMeasure judges
     * pass or fail from it.
     */
    int heartRate;

    /**
     * Static, so every instance of this activity shares it; startMeasure sets it and endMeasure
     * clears it.
     */
    private static boolean measuring = false;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.ecg_test_measure_activity);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.device_info_product_test_ecg);
    }

    private void bindViews() {
        progressBar.setOnFinishListener(this);
        // Sets the wave view's data ceiling and gain, and a translucent color with alpha 100 of
        // 255.
        bpWave.setMaxData(4096);
        bpWave.setExpandGain(2);
        bpWave.setWaveColor(Color.argb(100, 255, 0, 102));
    }

    private void startMeasure() {
        // measureHelper comes from init; without it nothing starts and measuring stays false.
        if (null == measureHelper) {
            showError(R.string.public_data_exception);
            return;
        }
        // Set before the device measurement starts so that the first wave samples and errors are
        // not dropped by the measuring checks.
        measuring = true;

        mResultTv.setText("等待测试结束");

        try {
            String oldVer = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion();
            if (oldVer.toString().contains("@")) {
                String[] versionArry = oldVer.split("@");
                String[] masterVerArry = versionArry[0].split("\\.");
                int versionMaster = Integer.parseInt(masterVerArry[2]);
                if (masterVerArry.length > 3) {
                    versionMaster = Integer.parseInt(masterVerArry[2]) * 16 + Integer.parseInt(masterVerArry[3]);
                }
                String showMaster = masterVerArry[0] + "." + masterVerArry[1] + "." + versionMaster;
                // With more than ten '@' fields the label becomes master@field2@field10. For
                // devices that match either data-source check it becomes master@slave instead,
                // where slave is field 10, or field 1 if field 10 is empty, reformatted the same
                // way.
                if (versionArry.length > 10) {
                    oldVer = showMaster + "@" + versionArry[2] + "@" + versionArry[10];

                    if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) ||
                            CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                        String newVer = versionArry[10];
                        if (TextUtils.isEmpty(newVer)) {
                            newVer = versionArry[1];
                        }
                        String[] slaveAryNew = newVer.split("\\.");
                        int versionNew = Integer.parseInt(slaveAryNew[2]);
                        // Whether the slave's fourth part is folded in depends on the master's
                        // part count, not the slave's.
                        if (masterVerArry.length > 3) {
                            versionNew = Integer.parseInt(slaveAryNew[2]) * 16 + Integer.parseInt(slaveAryNew[3]);
                        }
                        String showNew = slaveAryNew[0] + "." + slaveAryNew[1] + "." + versionNew;

                        oldVer = showMaster + "@" + showNew;

                    }
                } else {
                    // With ten or fewer fields only field 2 is appended, so at least three fields
                    // are needed.
                    oldVer = showMaster + "@" + versionArry[2];
                }
            }
            mVersionTv.setText("版本号：" + oldVer + "\nSN:" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        CSBaseMeasureConfig config = new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_ECG, null);
        measureHelper.startMeasure(config, new MeasureCallback(this));

        // The bar's maximum is 15 * 1000 = 15000. When the bar reaches it, onFinish ends the
        // measurement with type 1.
        progressBar.setmMaxValue(15 * 1000);
        progressBar.startProgress();
        CSLOG.i(TAG, "Start measure");
    }

    /**
     * Holds the activity only through a WeakReference, so the SDK listener does not keep a closed
     * activity alive. Each callback returns early if the activity is gone or finishing.
     */
    private static class MeasureCallback implements CSMeasureListener {
        private WeakReference<EcgTestMeasureActivity> activityRef;

        private MeasureCallback(EcgTestMeasureActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onError(int type, int errorCode, String errorMsg) {

            CSLOG.d(TAG, "Ptt0Actvity onError errorCode : " + errorCode + " errorMsg : " + errorMsg);

            // Only messages containing "[16", "[23" or "[24", or codes 3405, 3496, 3423 and 103,
            // end the measurement; every other error is only logged.
            if (errorMsg.contains("[16") || errorMsg.contains("[23") || errorMsg.contains("[24") || errorCode == 3405 || errorCode == 3496 || errorCode == 3423 || errorCode == 103) {
                EcgTestMeasureActivity activity = activityRef.get();
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                if (measuring) {
                    CSLOG.i(TAG, "measureOver2");
                    // The error code is offset by 10000 so endMeasure can tell it from types 0 and
                    // 1. For example, 3405 becomes 13405.
                    activity.endMeasure(10000 + errorCode);
                }
            }
        }

        @Override
        public void onMeasuringValue(int type, Object value) {
            EcgTestMeasureActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            ZFMeasureResultResponse response = (ZFMeasureResultResponse) value;

            if (ZFMeasureResultResponse.RESULT_TYPE_NIBP == response.getResultType()) {
                // A value of 0 or more is shown and stored, and -2 shows a dash. Any other
                // negative value leaves both the display and heartRate unchanged.
                if (response.getHr() > -1) {
                    activity.heartRate = response.getHr();
                    int hr = response.getHr();
                    activity.tvHrValue.setText(RangeFormat.formatValueOrDash(hr));
                    // blink the heart icon on every value
                    activity.hrIconOn = !activity.hrIconOn;
                    if (activity.hrIconOn) {
                        activity.ivHrIcon.setVisibility(View.INVISIBLE);
                    } else {
                        activity.ivHrIcon.setVisibility(View.VISIBLE);
                    }
                } else if (-2 == response.getHr()) {
                    activity.heartRate = response.getHr();
                    activity.tvHrValue.setText("--");
                }

            } else if (ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS == response.getResultType()) {
                response.getLeadStatus();
            }


        }

        @Override
        public void onMeasuringWave(int type, int dataType, Object data) {
            EcgTestMeasureActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            // Only data type 160 is plotted, and only while measuring; the sample must be an
            // Integer or the cast throws.
            if (160 == dataType) {
                if (measuring) {
                    activity.bpWave.addData((Integer) data);
                }
            }
        }

        @Override
        public void onSuccess(int type, Object data) {
            Activity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            CSLOG.i(TAG, "测量开始");
        }
    }

    /**
     * type is 0 for the button or back key, 1 for progress completion, and 10000 + code for a
     * device error.
     */
    private void endMeasure(int type) {
        CSLOG.i(TAG, "type = " + type);

        if (isFinishing()) {
            return;
        }

        // Cleared first so that the wave and error callbacks stop acting while the stop request is
        // in flight.
        measuring = false;
        if (null != progressBar) {
            progressBar.stopProgress();
        }

        mStartOrStopTv.setText(R.string.measure_nibp_measure_start);

        bpWave.resetSurface();

        bpWave.reset();

        // Stops with the generic product type and 0, not the product-ECG type used to start.
        CSBaseMeasureConfig config = new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT, 0);

        measureHelper.stopMeasure(config, new CSBaseListener() {
            @Override
            public void onSuccess(int i, Object o) {
                if (isFinishing()) {
                    return;
                }

                // The pass text is written first and replaced only when the rate is out of range.
                // For example, 75 passes, while 80 or -2 fails.
                mResultTv.setText("工厂测试成功\r\n" + getString(R.string.hr) + ":" + heartRate + " " + getString(R.string.hr_unit));
                mResultTv.setTextColor(ContextCompat.getColor(EcgTestMeasureActivity.this, R.color.color_result_good));

                // the factory test passes only within this heart rate range
                if (heartRate >= 73 && heartRate <= 77) {
                    hrNormal = true;
                } else {
                    mResultTv.setText("工厂测试失败\r\n" + getString(R.string.hr) + ":" + heartRate + " " + getString(R.string.hr_unit));
                    mResultTv.setTextColor(ContextCompat.getColor(EcgTestMeasureActivity.this, R.color.color_result_bad));
                }
            }

            @Override
            public void onError(int i, int i1, String s) {
                // A failed stop shows the error dialog for its code and marks the test as failed.
                int errorCode = i1;

                showErrorDialog(errorCode);
                mResultTv.setText("工厂测试失败");
                mResultTv.setTextColor(ContextCompat.getColor(EcgTestMeasureActivity.this, R.color.color_result_bad));
            }
        });

        // types above 10000 carry a device error code
        if (type > 10000) {
            if (isFinishing()) {
                return;
            }
            // This runs right after the stop request is sent, without waiting for its callback.
            // For example, 13405 % 10000 = 3405 gives the disconnect dialog; types 0 and 1 never
            // reach here.
            showErrorDialog(type % 10000);
        }
    }

    /**
     * Returns while finishing or once disconnected is set. Otherwise it replaces any open dialog,
     * so at most one error dialog is shown at a time.
     */
    private void showErrorDialog(int errorCode) {
        if (isFinishing()) {
            return;
        }
        if (disconnected) {
            return;
        }
        AppCompatDialog cancelDialog = dialog;
        if (cancelDialog != null) {
            cancelDialog.dismiss();
            dialog = null;
        }

        // Code 3405 sets disconnected before building the dialog, so later errors show nothing
        // more. The dialog is built through runOnUiThread so it runs on the UI thread whichever
        // thread called.
        if (errorCode == 3405) {
            disconnected = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertUtils.AlertDialogConfigBuilder configBuilder = new AlertUtils.AlertDialogConfigBuilder()
                            .setTitle(getString(R.string.public_warm_suggest))
                            .setContent(getString(R.string.device_bind_device_is_disconnect))
                            .setCanCancelOutSide(false)
                            .setRightClickDismiss(true)
                            .setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The only button closes the activity.
                                    EcgTestMeasureActivity.this.finish();
                                }
                            });
                    dialog = AlertUtils.createSingleChoiceDialog(EcgTestMeasureActivity.this, configBuilder);
                    dialog.show();
                    AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
                }
            });
        } else {
            // Other codes get a generic failure text; 3707 and 103 get their own texts. The code
            // is appended to the content in brackets.
            String errorHint = getString(R.string.measure_nibp_measure_fail) + "[" + errorCode + "]";
            String info = errorHint;
            if (errorCode == 3707) {
                info = getString(R.string.measure_nibp_calibrate_tip_error);
            } else if (errorCode == 103) {
                info = getString(R.string.device_device_busy);
            }

            AlertUtils.AlertDialogConfigBuilder configBuilder = new AlertUtils.AlertDialogConfigBuilder();
            configBuilder.setTitle(getString(R.string.public_warm_suggest))
                    .setContent(info + "[" + errorCode + "]")
                    .setCanCancelOutSide(false)
                    .setRightClickDismiss(true)
                    .setLeftBtnStr(getString(R.string.public_cancel))
                    .setRightBtnStr(getString(R.string.public_retry))
                    .setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry restarts drawing and measuring and sets the button text to
                            // stop, like the start branch of doClick, but without resetSurface.
                            bpWave.startDrawing();
                            startMeasure();
                            mStartOrStopTv.setText(R.string.measure_nibp_measure_stop);
                        }
                    }).setLeftClickDismiss(true)
                    .setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel closes the activity instead of retrying.
                            EcgTestMeasureActivity.this.finish();
                        }
                    });
            dialog = AlertUtils.createChoiceDialogNoIcon(EcgTestMeasureActivity.this, configBuilder);
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        bindViews();

        Intent newIntent = getIntent();
        accurate = newIntent.getBooleanExtra("accurate", false);
        startMeasure();
    }

    /**
     * Kept so that showErrorDialog can dismiss the previous dialog before showing a new one.
     */
    AlertDialog dialog;

    @OnClick(R.id.ecg_test_measure_activity_view_4)
    void doClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.ecg_test_measure_activity_view_4) {
            if (measuring) {
                mStartOrStopTv.setText(R.string.measure_nibp_measure_start);
                CSLOG.i(TAG, "measureOver5");
                endMeasure(0);
            } else {
                bpWave.resetSurface();

                bpWave.startDrawing();

                startMeasure();

                mStartOrStopTv.setText(R.string.measure_nibp_measure_stop);
            }

        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        int dataSource = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource();
        measureHelper = DraraLorMeasureManager.getMeasureHelper(dataSource);
        connectHelper = DraraLorConnectFactory.getConnectHelper(DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT);
        if (null != connectHelper) {
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
    }

    @Override
    protected void onDestroy() {
        if (null != progressBar) {
            progressBar.stopProgress();
        }
        if (null != connectHelper) {
            connectHelper.connect(false, this);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onBackOrCancelPressed() {
        if (measuring) {
            CSLOG.i(TAG, "measureOver3");
            endMeasure(0);
        }
        return super.onBackOrCancelPressed();
    }

    @Override
    public void onStopScan(int type) {

    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onDisconnected(String deviceId, int reason, String msg) {
        if (isFinishing()) {
            return;
        }
        if (deviceId.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showErrorDialog(3405);
            disconnected = true;
        }
    }

    @Override
    public void onEnableBluetooth(boolean isEnable) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onFinish() {
        if (measuring) {
            CSLOG.i(TAG, "measureOver4");
            endMeasure(1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent newIntent = getIntent();
        accurate = newIntent.getBooleanExtra("accurate", false);
        try {
            String oldVer = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getVersion();
            if (oldVer.toString().contains("@")) {
                String[] versionArry = oldVer.split("@");
                String[] masterVerArry = versionArry[0].split("\\.");
                int versionMaster = Integer.parseInt(masterVerArry[2]);
                if (masterVerArry.length > 3) {
                    versionMaster = Integer.parseInt(masterVerArry[2]) * 16 + Integer.parseInt(masterVerArry[3]);
                }
                String showMaster = masterVerArry[0] + "." + masterVerArry[1] + "." + versionMaster;
                if (versionArry.length > 10) {
                    oldVer = showMaster + "@" + versionArry[2] + "@" + versionArry[10];

                    if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) ||
                            CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                        String newVer = versionArry[10];
                        if (TextUtils.isEmpty(newVer)) {
                            newVer = versionArry[1];
                        }
                        String[] slaveAryNew = newVer.split("\\.");
                        int versionNew = Integer.parseInt(slaveAryNew[2]);
                        if (masterVerArry.length > 3) {
                            versionNew = Integer.parseInt(slaveAryNew[2]) * 16 + Integer.parseInt(slaveAryNew[3]);
                        }
                        String showNew = slaveAryNew[0] + "." + slaveAryNew[1] + "." + versionNew;

                        oldVer = showMaster + "@" + showNew;

                    }
                } else {
                    oldVer = showMaster + "@" + versionArry[2];
                }
            }
            mVersionTv.setText("版本号：" + oldVer + "\nSN:" + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        startMeasure();
    }
}
