/*
 * Runs one blood-pressure calibration against the connected device. init picks the measure and
 * connect helpers from the device's data source and connect type, and initView starts measuring at
 * once. Device results come through a weak listener and end in stopMeasure on the UI thread; the
 * progress timeout and the user's stop take the same path. stopMeasure then opens either the
 * reference-value dialog or an error dialog. The static isMeasuring flag is the shared switch, and
 * listener callbacks are dropped once it is false. isDisconnected blocks any further error dialog
 * after the link is reported lost.
 */
package com.draralor.activity.measure;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

import app.util.BusUtils;
import app.util.NetworkUtils;

import java.lang.ref.WeakReference;

/**
 * 血压标定界面: starts a calibration measurement on open (13000 with calibrate type 5). When the
 * device has sent its calibration data it asks for the reference systolic and diastolic values,
 * checks them and sends them with the user profile through measureHelper.calibrate. With
 * drinkFlag 1 (calibration before a drink-index measurement) success goes on to
 * DrinkMeasureActivity.
 */
public class CalibrateMeasureActivity extends BaseTitleActivity
        implements MeasureProgressBar.OnFinishListener, CSConnectListener {
    private static final String TAG = CalibrateMeasureActivity.class.getSimpleName();

    /** Shared by every instance, and read by the measure listener. */
    private static boolean isMeasuring = false;

    @BindView(R.id.wave)
    public WaveByEraseView bpWave;
    @BindView(R.id.tv_start_stop)
    TextView mStartOrStopTv;
    @BindView(R.id.progress_bar)
    MeasureProgressBar progressBar;

    /**
     * Null when no helper exists for the device's data source; startMeasure then only shows the
     * "please connect device" message.
     */
    MeasureOperator measureHelper;
    DeviceConnection connectHelper;
    /**
     * Read from the launching intent's "drinkFlag" extra, 0 when the extra is absent.
     */
    int drinkFlag = 0;
    /**
     * Set once the device link is lost; from then on showMeasureErrorDialog does nothing, so only
     * the disconnect dialog is shown.
     */
    boolean isDisconnected = false;
    AlertDialog choiceDialog;
    AlertDialog inputDialog;
    EditText sysEdit;
    EditText diaEdit;

    /**
     * 停止测量: 0 user stop, 2 calibration data received, above 10000 error 10000 + code.
     */
    private void stopMeasure(final int type) {
        CSLOG.i(TAG, "type = " + type);
        // Nothing is stopped once the activity is finishing; onDestroy stops a running measurement
        // itself for that case.
        if (isFinishing()) {
            return;
        }
        isMeasuring = false;
        if (progressBar != null) {
            progressBar.stopProgress();
        }
        mStartOrStopTv.setText(R.string.start_measure);
        bpWave.resetSurface();
        bpWave.reset();
        if (measureHelper != null) {
            // Type 2 passes 0 to the stop config, and every other type passes 1.
            measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE, type == 2 ? 0 : 1), new WeakBaseListener(this));
        }
        // For example the progress timeout passes 13416, and 13416 % 10000 gives 3416 for the
        // dialog; type 0 (user stop) opens neither dialog.
        if (type > 10000) {
            showMeasureErrorDialog(type % 10000);
        } else if (type == 2) {
            initInputDialog();
        }
    }

    /**
     * A new dialog and new fields are built on every call, so sysEdit and diaEdit always point at
     * the latest ones.
     */
    private void initInputDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_calibrator, null);
        inputDialog = new AlertDialog.Builder(this, R.style.dialog_style).setView(contentView).create();
        sysEdit = contentView.findViewById(R.id.ed_sys);
        diaEdit = contentView.findViewById(R.id.ed_dia);
        // A systolic value that reaches the limit moves focus to the diastolic field, and a
        // diastolic value that reaches it hides the keyboard.
        sysEdit.addTextChangedListener(new LimitWatcher(diaEdit));
        diaEdit.addTextChangedListener(new LimitWatcher(null));
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            int error = validateInput(sysEdit.getText().toString().trim(), diaEdit.getText().toString().trim());
            if (-1 != error) {
                showError(getString(error));
                return;
            }
            // Parsing again cannot fail here, because validateInput returns -1 only after both
            // strings parsed.
            int sys = Integer.parseInt(sysEdit.getText().toString().trim());
            int dia = Integer.parseInt(diaEdit.getText().toString().trim());
            // The input dialog stays open during the send; sendCalibrate cancels it only on
            // success.
            sendCalibrate(buildCalibrateInfo(sys, dia));
        });
        inputDialog.show();
        // Set after show; a tap outside doesn't close the dialog, so typed values aren't lost by
        // accident.
        inputDialog.setCanceledOnTouchOutside(false);
        AlertUtils.updateDialogWidthHeight(inputDialog, 5, 9);
    }

    /**
     * The reference values with the user profile; defaults stand in for missing or zero values.
     */
    private CSCalibrateInfo buildCalibrateInfo(int sys, int dia) {
        CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
        calibrateInfo.setSys(sys);
        calibrateInfo.setDia(dia);
        // Defaults used when there is no user profile or a value is 0: height 175, weight 60, age
        // 35; sex keeps 107 only when there is no profile.
        int sex = 107;
        int height = 175;
        int weight = 60;
        int age = 35;
        CSUserInfo userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        if (null != userInfo) {
            // Sex is copied as stored, even when 0, while height, weight and birthdate fall back
            // to the defaults when they are 0.
            sex = userInfo.getSex();
            if (0 != userInfo.getHeight()) {
                height = userInfo.getHeight();
            }
            if (0 != userInfo.getWeight()) {
                // The cast to int drops any fractional part of the stored weight.
                weight = (int) userInfo.getWeight();
            }
            if (0 != userInfo.getBirthdate()) {
                try {
                    // An age of 0 or below falls back to 25, not the default 35; if getAge throws,
                    // age stays 35.
                    age = CSDateFormatUtil.getAge(userInfo.getBirthdate()) > 0
                            ? CSDateFormatUtil.getAge(userInfo.getBirthdate()) : 25;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            calibrateInfo.setDrug(userInfo.getDrug());
            // A missing flag is sent as 255.
            calibrateInfo.setIsHypertension(null == userInfo.getIsHeight() ? 255 : userInfo.getIsHeight());
            calibrateInfo.setPid(userInfo.getPid());
        }
        calibrateInfo.setAge(age);
        calibrateInfo.setAgent(sex);
        calibrateInfo.setHeight(height);
        calibrateInfo.setWeight(weight);
        calibrateInfo.setSendDevice(true);
        // The connected device's data source fills data_source and also decides the sn and
        // calibrate type below.
        int dataSource = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource();
        calibrateInfo.setData_source(dataSource);
        // 421, 422 and 444 keep the fixed sn and calibrate type 2; the others calibrate by PCO (7)
        // with the device's license.
        if (dataSource == CSDeviceInfo.DEVICE_SOURCE_R1MC || dataSource == CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG || dataSource == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
            calibrateInfo.setSn("R1W20201000002");
            calibrateInfo.setCalibrateType(2);
        } else {
            calibrateInfo.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
            calibrateInfo.setCalibrateType(7);
        }
        calibrateInfo.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        return calibrateInfo;
    }

    /**
     * -1 when valid, else the message of the first rule broken: both filled, both integers, each
     * within 0-255, sys not below dia.
     */
    private int validateInput(String sysStr, String diaStr) {
        // The empty check comes first, so an empty field gets the "input both" message rather than
        // a parse error.
        if (TextUtils.isEmpty(sysStr) || TextUtils.isEmpty(diaStr)) {
            return R.string.please_input_sys_and_dia;
        }
        int sys;
        int dia;
        try {
            sys = Integer.parseInt(sysStr);
            dia = Integer.parseInt(diaStr);
        } catch (NumberFormatException e) {
            // Reached for text that isn't an integer, such as "12a", or a number beyond int range.
            return R.string.sys_dia_limit;
        }
        // For example sys "300" fails here; sys "80" with dia "120" passes this range but fails
        // the next check; "120" and "80" return -1.
        if (sys < 0 || sys > 255 || dia < 0 || dia > 255) {
            return R.string.error_sys_dia_scope;
        }
        if (sys < dia) {
            return R.string.measure_sys_should_bigger_than_dia;
        }
        return -1;
    }

    /**
     * Drops a leading 0 and moves to the next field (or hides the keyboard) once the value
     * reaches 30.
     */
    private class LimitWatcher implements TextWatcher {
        private final EditText next;

        LimitWatcher(EditText next) {
            this.next = next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            if (TextUtils.isEmpty(value)) {
                return;
            }
            // A lone "0" is removed, so a value never starts with 0; the delete calls this method
            // again with empty text, which returns at once.
            if (TextUtils.equals(value, "0")) {
                s.delete(0, 1);
            } else if (Integer.parseInt(value) >= 30) {
                if (null != next) {
                    next.requestFocus();
                    next.setSelection(next.length());
                } else {
                    BusUtils.hideKeyboard(CalibrateMeasureActivity.this);
                }
            }
        }
    }

    private void sendCalibrate(CSCalibrateInfo info) {
        if (isFinishing()) {
            return;
        }
        // Without a network the engine isn't called; the fail dialog shows the network error, and
        // its redo runs this check again.
        if (!NetworkUtils.isNetworkConnected()) {
            hideLoading();
            showCalibrateFailDialog(info, 0, null, true);
            return;
        }
        showLoading(getString(R.string.sending_calibrate_data));
        measureHelper.calibrate(info, new CSBaseListener() {
            @Override
            public void onError(int type, int errorCode, String errorMsg) {
                // The loading view is hidden before the finishing check, so it never stays up
                // while the activity closes.
                hideLoading();
                if (isFinishing()) {
                    return;
                }
                showCalibrateFailDialog(info, errorCode, errorMsg, false);
            }

            @Override
            public void onSuccess(int type, Object value) {
                hideLoading();
                if (inputDialog != null) {
                    // The reference-value dialog closes only after the engine accepted the values.
                    inputDialog.cancel();
                }
                showCalibrateSuccessDialog();
            }
        });
    }

    /**
     * The input dialog stays open, so a value the engine rejects (its message is shown) can be
     * corrected; redo resends the same values.
     */
    private void showCalibrateFailDialog(CSCalibrateInfo info, int errorCode, String errorMsg, boolean isNet) {
        // Only one fail dialog is kept, so a redo that fails again replaces the previous one.
        if (null != choiceDialog && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        }
        String msg;
        if (isNet) {
            msg = getString(R.string.network_error);
        } else {
            // For example code 500 with message "bad" shows the calibrate_fail text followed by
            // "[500] bad".
            msg = getString(R.string.calibrate_fail) + "[" + errorCode + "]";
            if (!TextUtils.isEmpty(errorMsg)) {
                msg += " " + errorMsg;
            }
        }
        choiceDialog = AlertUtils.createChoiceDialogNoIcon(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setTitle(getString(R.string.calibrate))
                        .setContent(msg)
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setLeftClickDismiss(true)
                        .setLeftBtnStr(getString(R.string.cancel))
                        .setRightBtnStr(getString(R.string.redo))
                        .setRightListener(v -> sendCalibrate(info)));
        choiceDialog.show();
        AlertUtils.updateDialogWidthHeight(choiceDialog, 5, 9);
    }

    private void showMeasureErrorDialog(int errorCode) {
        // After a disconnect, and while the activity is closing, no further error dialog is shown.
        if (isFinishing() || isDisconnected) {
            return;
        }
        if (errorCode == 3405) {
            isDisconnected = true;
            // Posted to the UI thread so it works whichever thread reports the disconnect; its
            // only button closes the screen.
            runOnUiThread(() -> {
                AlertDialog dialog = AlertUtils.createSingleChoiceDialog(CalibrateMeasureActivity.this,
                        new AlertUtils.AlertDialogConfigBuilder()
                                .setTitle(getString(R.string.calibrate))
                                .setContent(getString(R.string.device_connected_fail))
                                .setCanCancelOutSide(false)
                                .setRightClickDismiss(true)
                                .setRightListener(v -> finish()));
                dialog.show();
                AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
            });
            return;
        }
        AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setTitle(getString(R.string.calibrate))
                        .setContent(getString(R.string.measure_error) + "[" + errorCode + "]")
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setLeftBtnStr(getString(R.string.cancel))
                        .setRightBtnStr(getString(R.string.redo))
                        .setRightListener(v -> {
                            // Redo restarts the wave drawing and a new measurement on the same
                            // screen; cancel closes the screen.
                            bpWave.startDrawing();
                            startMeasure();
                        })
                        .setLeftClickDismiss(true)
                        .setLeftListener(v -> finish()));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    private void showCalibrateSuccessDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = AlertUtils.createSingleChoiceDialog(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setTitle(getString(R.string.calibrate))
                        .setContent(getString(R.string.calibrate_success))
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setRightBtnStr(getString(R.string.fin))
                        .setRightListener(v -> {
                            // Only a calibration launched with drinkFlag 1 continues to
                            // DrinkMeasureActivity; in both cases this screen closes.
                            if (drinkFlag == 1) {
                                startActivity(new Intent(CalibrateMeasureActivity.this, DrinkMeasureActivity.class));
                            }
                            finish();
                        }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    private void startMeasure() {
        // Set before the null check and reset when there is no helper, so the flag stays true only
        // when a measurement was actually requested.
        isMeasuring = true;
        if (measureHelper == null) {
            isMeasuring = false;
            showError(R.string.please_connect_device);
            return;
        }
        mStartOrStopTv.setText(R.string.measuring_calibrate);
        measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE,
                        new CSCalibrateMeasureConfig(5, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())),
                new WeakMeasureListener(this));
        // The bar starts after the request; when it runs out, onFinish ends the attempt as a
        // timeout.
        progressBar.startProgress();
        CSLOG.i(TAG, "Start Calibrate");
    }

    @OnClick
    void doClick(View v) {
        // The same view both starts and stops, and isMeasuring decides which.
        if (v.getId() == R.id.tv_start_stop) {
            if (isMeasuring) {
                CSLOG.i(TAG, "measureOver5");
                stopMeasure(0);
            } else {
                // The wave surface is cleared before drawing restarts so the previous trace
                // doesn't stay on screen.
                bpWave.resetSurface();
                bpWave.startDrawing();
                startMeasure();
            }
        }
    }

    /**
     * The progress ran out before the device sent its calibration data.
     */
    @Override
    public void onFinish() {
        if (isMeasuring) {
            CSLOG.i(TAG, "measureOver4");
            // The timeout is reported as error 3416 through the same 10000 + code path as device
            // errors.
            stopMeasure(10000 + 3416);
        }
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_calibrate_measure);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        drinkFlag = getIntent().getIntExtra("drinkFlag", 0);
        // Both helpers are chosen from the currently connected device, the measure helper by data
        // source and the connect helper by connect type; either may be null.
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        if (connectHelper != null) {
            connectHelper.connect(false, this);
            // With this listener set, onDisconnected can end the calibration when this device
            // drops.
            connectHelper.setConnectListener(this);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.calibrate);
        // Registered before startMeasure so that a timeout of the first attempt reaches onFinish.
        progressBar.setOnFinishListener(this);
        startMeasure();
    }

    /**
     * While measuring, back only stops the measurement and the screen stays open.
     */
    @Override
    protected boolean onBackOrCancelPressed() {
        if (isMeasuring) {
            CSLOG.i(TAG, "measureOver3");
            stopMeasure(0);
            return true;
        }
        return super.onBackOrCancelPressed();
    }

    @Override
    protected void onDestroy() {
        // stopMeasure returns early once the activity is finishing, so a measurement still running
        // is stopped here directly, with stop config 1.
        if (isMeasuring) {
            isMeasuring = false;
            if (measureHelper != null) {
                measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE, 1), new WeakBaseListener(this));
            }
        }
        if (progressBar != null) {
            progressBar.stopProgress();
        }
        if (connectHelper != null) {
            connectHelper.connect(false, this);
        }
        super.onDestroy();
    }

    @Override
    public void onDisconnected(String device, int type, String state) {
        if (isFinishing()) {
            return;
        }
        // Only a disconnect of the currently connected device counts, and its id is compared
        // ignoring case.
        if (device != null && device.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showMeasureErrorDialog(3405);
            isDisconnected = true;
        }
    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {
    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {
    }

    @Override
    public void onEnableBluetooth(boolean enabled) {
    }

    @Override
    public void onStopScan(int i) {
    }

    /**
     * Success means the calibration data is complete (type 2 stop, then the input dialog).
     */
    private static class WeakMeasureListener implements CSMeasureListener {
        /**
         * A weak reference lets the SDK hold this listener without keeping a closed activity in
         * memory; each callback checks the activity is still present, not finishing and measuring.
         */
        private final WeakReference<CalibrateMeasureActivity> activityRef;

        private WeakMeasureListener(CalibrateMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int measureType, Object value) {
            CalibrateMeasureActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && isMeasuring) {
                CSLOG.i(TAG, "measureOver1");
                // The stop runs on the UI thread because it updates views; stopMeasure(2) then
                // opens the reference-value dialog.
                activity.runOnUiThread(() -> activity.stopMeasure(2));
            }
        }

        @Override
        public void onMeasuringValue(int measureType, Object value) {
        }

        @Override
        public void onError(int measureType, int errorCode, String errorMsg) {
            CSLOG.d(TAG, "onError errorCode : " + errorCode + " errorMsg : " + errorMsg);
            CalibrateMeasureActivity activity = activityRef.get();
            // Only these errors end the measurement: 102 with "[16]" in its message, 3405 and
            // 3423; any other error is only logged and measuring goes on. For example 3423 becomes
            // stopMeasure(13423) and the dialog shows [3423].
            if ((errorCode == 102 && errorMsg != null && errorMsg.contains("[16]"))
                    || errorCode == 3405 || errorCode == 3423) {
                if (activity != null && !activity.isFinishing() && isMeasuring) {
                    CSLOG.i(TAG, "measureOver2");
                    activity.runOnUiThread(() -> activity.stopMeasure(10000 + errorCode));
                }
            }
        }

        @Override
        public void onMeasuringWave(int measureType, int waveType, Object value) {
            CalibrateMeasureActivity activity = activityRef.get();
            // Only wave type 168 is drawn, and only while measuring; its value must be an Integer
            // for the cast.
            if (activity != null && !activity.isFinishing() && waveType == 168 && isMeasuring) {
                activity.bpWave.addData((Integer) value);
            }
        }
    }

    /**
     * Results of the stop command are only logged.
     */
    private static class WeakBaseListener implements CSBaseListener {
        private final WeakReference<CalibrateMeasureActivity> activityRef;

        private WeakBaseListener(CalibrateMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int type, Object value) {
            CSLOG.i(TAG, "onSuccess");
        }

        @Override
        public void onError(int type, int errorCode, String errorMsg) {
            CSLOG.i(TAG, "errorCode" + errorCode + "    onError:" + errorMsg);
        }
    }
}
