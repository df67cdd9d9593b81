/*
 * Runs one server-computed session on a connected device: a blood-pressure calibration, a
 * blood-pressure measurement or a drink-index measurement, chosen by the "measureType" intent
 * extra. initView reads that type and starts a run at once. Wave samples from the measure listener
 * are drawn on the wave view while the progress bar runs. When the bar finishes, the user stops,
 * back is pressed or the device reports an error, finishMeasure builds a CSServerComputeBean from
 * the user profile and calls stopMeasure, whose callbacks carry the server outcome. Measurement
 * runs then fetch a result and open a result screen, while calibration runs ask for reference
 * systolic and diastolic values and send them in a second stop call.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.draralor.bean.measure.CSMeasureData;
import com.draralor.bean.protocol.server.CSServerComputeBean;
import com.draralor.bean.protocol.server.CSServerWaveDatas;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSThreadPools;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

import app.util.BusUtils;

/**
 * 服务器算法 标定，血压测量
 */
public class ServerNibpCalibrateOrMeasureActivity extends BaseTitleActivity implements MeasureProgressBar.OnFinishListener, CSConnectListener,
        MeasureProgressBar.OnProgressListener {

    private static final String logTag = ServerNibpCalibrateOrMeasureActivity.class.getSimpleName();

    /**
     * Static, so the value is shared by every instance of this activity in the process.
     * startMeasure sets it true on the pool thread and finishMeasure clears it first. onFinish,
     * back handling, the click handler, both wave paths and the listener's onError all read it
     * before they act.
     */
    private static boolean measuring = false;
    /**
     * Input dialog for the reference systolic/diastolic values during calibration; both outcomes
     * of startCalibrate cancel it.
     */
    AlertDialog inputDialog;
    EditText sysEdit;
    EditText diaEdit;
    MeasureOperator measureHelper;
    DeviceConnection connectHelper;
    @BindView(R.id.actServerNibpMeasure_tv_errorMes)
    TextView mErrorTipTv;
    @BindView(R.id.actServerNibpMeasure_tv_startOrStop)
    TextView mStartOrStopTv;
    @BindView(R.id.ddActServerNibpMeasure_wave_bp)
    public WaveByEraseView bpWave;
    @BindView(R.id.actServerNibpMeasure_progressBar)
    MeasureProgressBar progressBar;
    /**
     * Holds whichever retry, error or success dialog is current. Each show method dismisses a
     * showing one before replacing it, so this field tracks at most one visible dialog.
     */
    AlertDialog dialog;
    private long finishTime;
    /**
     * Set once the device disconnects (error type 3405). After that showErrorDialog returns early,
     * so no retry dialog appears for a device that is gone.
     */
    boolean disconnected = false;
    /**
     * Read from the intent in initTitle, where -1 means the extra was missing and the activity
     * finishes. It selects the title, the button labels and which branch finishMeasure takes.
     */
    int measureType = -1;

    /**
     * Taken from the sts of the CSServerComputeBean returned when a run starts. measureSts holds
     * the same value and goes into the blood-pressure result.
     */
    long measureId = 0;
    private long measureSts;
    /**
     * Counts upward jumps of at least 2 between consecutive wave samples; startMeasure resets it
     * and finishMeasure logs it.
     */
    int errorCount = 0;
    /**
     * Previous wave sample, or -1 before the first sample of a run, so the first sample is stored
     * without a comparison.
     */
    int lastWaveValue = 0;

    int waveCounter = 0;


    /**
     * Sends the bean, now holding the user's reference sys/dia, through stopMeasure with the
     * server-calibrate type, and the server outcome arrives in the listener. Both outcomes hide
     * the loading view and cancel the input dialog. Failure then calls showRetryDialog with
     * isServerError false, so its retry button recalibrates only for error type 1009 and otherwise
     * starts a new measurement.
     */
    private void startCalibrate(CSServerComputeBean computeBean) {
        measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_CALIBRATE, computeBean), new CSBaseListener() {
            @Override
            public void onSuccess(int cmd, Object data) {
                hideLoading();
                inputDialog.cancel();
                showSuccessDialog();
            }

            @Override
            public void onError(int cmd, int errorType, String errorMessage) {
                hideLoading();
                inputDialog.cancel();
                if (isFinishing()) {
                    return;
                }
                showRetryDialog(computeBean, errorType, false);
            }
        });
    }

    /**
     * Runs after each edit of a pressure field. A lone "0" is deleted, so a value can't start with
     * zero. Once the number reaches 30, focus moves to nextEdit with the cursor at its end; for
     * the last field (nextEdit null) a limit tip is shown instead. Example: typing 1, 2, 0 into
     * systolic gives 1 and 12, which stay, then 120, which moves focus to diastolic.
     */
    private void checkInputLimit(Editable s, EditText nextEdit) {
        String inputStr = s.toString();
        if (TextUtils.isEmpty(inputStr)) {
            return;
        }
        if (TextUtils.equals(inputStr, "0")) {
            s.delete(0, 1);
        } else {
            int n = Integer.parseInt(inputStr);
            if (n >= 30) {
                if (null != nextEdit) {
                    nextEdit.requestFocus();
                    //将光标移到最后
                    nextEdit.setSelection(nextEdit.length());
                } else {
                    BusUtils.showLimitTip(this);
                }
            }
        }
    }

    /**
     * 验证     输入有效性返回-1有效返回提示内容
     *
     * @param sys
     * @param dia
     * @return -1 正确 ，其它错误  （是一个资源id）
     */

    private int validateSysDia(String sys, String dia) {
        // Empty fields get their own message rather than the parse-failure one.
        if (TextUtils.isEmpty(sys) || TextUtils.isEmpty(dia)) {
            return R.string.please_input_sys_and_dia_first;
        }
        int sysInt;            //收缩压测试
        int diaInt;            //舒张压数值
        try {
            String edtSys = sys.toString();
            String edtDia = dia.toString();

            sysInt = Integer.parseInt(edtSys);

            diaInt = Integer.parseInt(edtDia);

        } catch (NumberFormatException e) {
            return R.string.sysOrDiaIsNull1;
        }

        // Both values must lie in 0..255 inclusive; for example, 300/80 returns
        // input_sbp_or_dbp_error.
        if (sysInt < 0 || sysInt > 255 || diaInt < 0 || diaInt > 255) {
            return R.string.input_sbp_or_dbp_error;
        }

        // Equal values pass; only systolic below diastolic is rejected, for example 70/90.
        if (sysInt < diaInt) {
            return R.string.sysNotLessThanDia1;
        }

        // -1 is the success sentinel; every other return is a string resource id that the confirm
        // handler shows.
        return -1;
    }

    /**
     * finishType encodes why the run ended: 0 from back, 1 from the progress bar finishing, 3 from
     * the stop click, and the device error type plus 10000 from the measure listener. For example,
     * error 3416 arrives as 13416, and 13416 % 10000 gives 3416 back for the dialog. The method
     * resets the UI, builds the compute bean from the profile and calls stopMeasure. Its callbacks
     * decide whether to close, show an error, fetch a server result or ask for calibration input.
     */
    private void finishMeasure(int finishType, String msg) {
        CSLOG.i(logTag, "finishType = " + finishType + "  errorNum=" + errorCount);
        // A finishing activity skips everything, including the stop call to the device.
        if (isFinishing()) {
            return;
        }
        // Cleared before stopping so that late wave data and errors from the start listener are
        // ignored.
        measuring = false;
        finishTime = System.currentTimeMillis();
        if (null != progressBar) {
            progressBar.stopProgress();
        }
        // The button goes back to its start label, matching the stop label that the dialogs and
        // doClick set when a run starts.
        if (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE) {
            if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                mStartOrStopTv.setText(R.string.start_measure_server_bp);
            } else {
                mStartOrStopTv.setText(R.string.start_measure_server_bp_error);
            }
        } else {
            mStartOrStopTv.setText(R.string.start_drink_index);
        }
        bpWave.resetSurface();
        bpWave.reset();
        // The loading view stays up until one of the stop callbacks below hides it.
        showLoading(getString(R.string.server_compute_ing), false);

        CSUserInfo userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        CSServerComputeBean computeBean = new CSServerComputeBean();
        // Profile defaults are used when there is no user info or a field is zero: sex 107, height
        // 175, weight 60, age 35.
        int sex = 107;
        int height = 175;
        int weight = 60;
        int age = 35;
        if (null != userInfo) {
            int infoSex = userInfo.getSex();
            // Only 107 or 108 replace the default sex value; any other value keeps 107.
            if (infoSex == 107 || infoSex == 108) {
                sex = infoSex;
            }
            if (0 != userInfo.getHeight()) {
                height = userInfo.getHeight();
            }

            if (0.0f != userInfo.getWeight()) {
                // The profile weight is a float and is truncated here, so 72.8 becomes 72.
                weight = (int) userInfo.getWeight();
            }

            if (0.0f != userInfo.getBirthdate()) {
                try {
                    // A non-positive computed age falls back to 25 rather than the default 35; an
                    // exception from getAge leaves 35 in place.
                    age = CSDateFormatUtil.getAge(userInfo.getBirthdate()) > 0 ? CSDateFormatUtil.getAge(userInfo.getBirthdate()) : 25;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        computeBean.setAge(age);
        // The sex value is stored in the bean's agent field.
        computeBean.setAgent(sex);
        computeBean.setHeight(height);
        computeBean.setWeight(weight);
        if (null != userInfo) {
            computeBean.setDrug(userInfo.getDrug());
        }
        computeBean.setPosture(0);  //默认坐姿（0：坐姿，1：立姿，2：立姿前倾（原立姿），3：卧姿）
        // A missing profile or a null isHeight is sent as 0.
        if (null == userInfo || null == userInfo.getIsHeight()) {
            computeBean.setIsHeight(0);
        } else {
            computeBean.setIsHeight(userInfo.getIsHeight());
        }

        // The data source and device id come from the connected device, which ties the server call
        // to that device.
        computeBean.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        computeBean.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        // The first stop uses the current measureType, the same send-command type the run started
        // with.
        measureHelper.stopMeasure(new CSBaseMeasureConfig(measureType, computeBean), new CSBaseListener() {
            @Override
            public void onSuccess(int cmd, Object data) {
                if (isFinishing()) {
                    return;
                }
                // Back press: close as soon as the device has stopped.
                if (finishType == 0) {
                    hideLoading();
                    finish();
                } else if (3 == finishType) {
                    hideLoading();

                } else if (finishType > 10000) {
                    hideLoading();
                    showErrorDialog(finishType % 10000, msg);
                } else {
                    // Measurement run finished by the progress bar: a second stopMeasure with the
                    // plain server-measure type returns the computed result.
                    if ((measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE) || (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE_DRINK)) {
                        measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_SERVER_MEASURE, computeBean), new CSBaseListener() {
                            @Override
                            public void onSuccess(int i, Object o) {
                                hideLoading();
                                if ((measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE) || (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE_DRINK)) {
                                    if (null != o && o instanceof ZFMeasureResultResponse) {
                                        ZFMeasureResultResponse measureResultResponse = (ZFMeasureResultResponse) o;
                                        if (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE_DRINK) {
                                            // The drink index is accepted only in 0..100
                                            // inclusive. A value such as 101 or -1 shows error
                                            // 3416 with the server-failure text.
                                            if (measureResultResponse.getDrinking_index() >= 0 && measureResultResponse.getDrinking_index() <= 100) { //饮酒指数
                                                // The result screen gets the index as the
                                                // "drinkIndex" extra, and this activity closes.
                                                Intent intent = new Intent(ServerNibpCalibrateOrMeasureActivity.this, DrinkIndexResultActivity.class);
                                                intent.putExtra("drinkIndex", measureResultResponse.getDrinking_index());
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                showErrorDialog(3416, "服务器计算饮酒指数失败");
                                                return;
                                            }
                                        } else {
                                            // Both sys and dia must be positive for the
                                            // blood-pressure result to be shown.
                                            if (measureResultResponse.getSys() > 0 && measureResultResponse.getDia() > 0) { //血压
                                                //跳转结果页面
                                                Intent intent = new Intent(ServerNibpCalibrateOrMeasureActivity.this, NibpResultActivity.class);
                                                CSMeasureData nibpMeasureBean = new CSMeasureData();
                                                // The sts from the start response links the result
                                                // to this run.
                                                nibpMeasureBean.setSts(measureSts);
                                                nibpMeasureBean.setSys(measureResultResponse.getSys());
                                                nibpMeasureBean.setDia(measureResultResponse.getDia());
                                                nibpMeasureBean.setHr(measureResultResponse.getHr());
                                                nibpMeasureBean.setSpo2(measureResultResponse.getOxygen());
                                                intent.putExtra("MeasureResultBean", nibpMeasureBean);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                showErrorDialog(3416, "服务器计算血压失败");
                                                return;
                                            }
                                        }
                                    }

                                } else {
                                    showErrorDialog(3416, "");
                                }
                            }

                            @Override
                            public void onError(int i, int i1, String s) {
                                hideLoading();
                                showErrorDialog(i1, s);
                                return;
                            }
                        });

                    } else {
                        // Calibration run finished by the progress bar: ask for the reference
                        // values; showInputDialog later passes the same bean to startCalibrate.
                        hideLoading();
                        showInputDialog(computeBean);
                    }

                }
            }

            // Stop failure. A back press still closes the screen and a manual stop stays silent.
            // An error-driven stop shows its original type, and a progress-bar stop shows the stop
            // call's own error type.
            @Override
            public void onError(int cmd, int errorType, String errorMessage) {
                if (isFinishing()) {
                    return;
                }
                hideLoading();
                if (finishType == 0) {
                    finish();
                } else if (3 == finishType) {

                } else if (finishType > 10000) {
                    // The dialog shows the stop call's errorMessage here rather than the msg
                    // passed into finishMeasure.
                    showErrorDialog(finishType % 10000, errorMessage);
                } else {
                    showErrorDialog(errorType, errorMessage);
                }
            }
        });
        // Runs right after stopMeasure is issued, without waiting for its callback.
        // showErrorDialog dismisses any showing dialog first, so a dialog from the later callback
        // replaces this one.
        if (finishType > 10000) {
            if (isFinishing()) {
                return;
            }
            showErrorDialog(finishType % 10000, msg);
        }
    }

    /**
     * Builds a fresh dialog on each call and rebinds sysEdit and diaEdit to its fields, so those
     * fields always refer to the current dialog. The systolic watcher passes diaEdit as the next
     * field, so reaching 30 moves focus to diastolic. The diastolic watcher passes null and shows
     * the limit tip instead.
     */
    private void showInputDialog(CSServerComputeBean computeBean) {
        View diaView = LayoutInflater.from(this).inflate(R.layout.dialog_server_calibrate_input, null);
        inputDialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).setView(diaView).create();
        sysEdit = diaView.findViewById(R.id.dialog_server_calibrate_sys_edt);
        diaEdit = diaView.findViewById(R.id.dialog_server_calibrate_dia_edt);
        sysEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputLimit(s, diaEdit);
            }
        });
        diaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputLimit(s, null);
            }
        });
        diaView.findViewById(R.id.dialog_server_calibrate_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before validation and parsing, so surrounding spaces
                // don't fail the check.
                int messageResId = validateSysDia(sysEdit.getText().toString().trim(), diaEdit.getText().toString().trim());
                if (-1 != messageResId) {
                    showError(getString(messageResId));
                    return;
                }
                // parseInt can't throw here because validateSysDia has already parsed the same
                // trimmed strings.
                int sys = Integer.parseInt(sysEdit.getText().toString().trim());
                int dia = Integer.parseInt(diaEdit.getText().toString().trim());
                computeBean.setSys(sys);
                computeBean.setDia(dia);
                // A repeat tap inside the utility's double-click window is ignored, so
                // startCalibrate isn't sent twice; by then the bean already holds the entered
                // values.
                if(ButtonUtils.isFastDoubleClick(R.id.dialog_server_calibrate_confirm_tv)){
                    return;
                }
                showLoading(getString(R.string.tip_calibrate_ing));
                startCalibrate(computeBean);
            }
        });
        inputDialog.show();
        // Outside taps don't close the input dialog; startCalibrate's callbacks cancel it.
        inputDialog.setCanceledOnTouchOutside(false);
        AlertUtils.updateDialogWidthHeight(inputDialog, 5, 9);
    }

    /**
     * Shown after a calibration call fails. The content is the calibrate-first text, with a
     * different text for one device data source, followed by the error type in brackets, for
     * example "...[1009]"; isServerError swaps in a plain retry text instead. The left button
     * closes the activity, and the right one either resends the calibration or starts a new
     * measurement.
     */
    private void showRetryDialog(CSServerComputeBean computeBean, int errorType, boolean isServerError) {
        if(null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        String startServer = getString(R.string.start_server_caliration_first);
        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH  == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
            startServer = getString(R.string.start_server_caliration_first_error);
        }
        dialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                .setTitle(getString(R.string.common_hint))
                .setContent(isServerError ? getString(R.string.calibrate_failed_retry) : startServer + "[" + errorType + "]")
                .setCanCancelOutSide(false)
                .setRightClickDismiss(true)
                .setLeftBtnStr(getString(R.string.ui_measurement_complete_finishBtn))
                .setRightBtnStr(getString(R.string.ui_result_retest))
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A server error or error type 1009 resends the same bean and values; any
                        // other error starts a new run first.
                        if (isServerError || 1009 == errorType) {
                            showLoading(getString(R.string.tip_calibrate_ing));
                            startCalibrate(computeBean);
                        } else {
                            // Drawing restarts before startMeasure so the new run's samples
                            // appear, and the button switches to its stop label.
                            bpWave.startDrawing();
                            startMeasure();

                            if (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE) {
                                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                                    mStartOrStopTv.setText(R.string.stop_measure_server_bp);
                                } else {
                                    mStartOrStopTv.setText(R.string.stop_measure_server_bp_error);
                                }
                            } else {
                                mStartOrStopTv.setText(R.string.stop_drink_index);
                            }
                        }

                    }
                }).setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog,5,9);
    }

    /**
     * 退出对话框
     *
     * @param errorType 错误类型
     */
    private void showErrorDialog(int errorType, String msg) {
        // Called from the stop callbacks, from finishMeasure and from onDisconnected, and stays
        // silent while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // After a disconnect every later error is suppressed, so the disconnect dialog stays the
        // only one.
        if (disconnected) {
            return;
        }

        // 3405 is the type that onDisconnected passes. The dialog is built through runOnUiThread
        // so that callers on other threads still touch views on the UI thread. Its single button
        // closes the activity.
        if (errorType == 3405) {
            disconnected = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = AlertUtils.createSingleChoiceDialog(ServerNibpCalibrateOrMeasureActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                            .setTitle(getString(R.string.common_hint))
                            .setContent(getString(R.string.microcontroller_connect_failed))
                            .setCanCancelOutSide(false)
                            .setRightClickDismiss(true)
                            .setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }));
                    dialog.show();
                    AlertUtils.updateDialogWidthHeight(dialog,5,9);

                }
            });
            return;
        }
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The message prefix depends on the run type: calibration runs ask to calibrate first, and
        // other runs ask to retry. For example, a measurement run with error 3416 and msg "x"
        // reads "<retry text>[3416],x".
        String errorCodeMesg = getString(measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE ?
                R.string.start_server_caliration_first : R.string.please_retry_again);
        errorCodeMesg = errorCodeMesg + "[" + errorType + "]" + "," + msg;
        String errorSupMesg = getString(measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE ?
                R.string.start_server_caliration_first_error : R.string.please_retry_again);
        errorSupMesg = errorSupMesg + "[" + errorType + "]" + "," + msg;
        String buttonMsg = errorSupMesg;
        // errorSupMesg is used only for the one data source constant; every other source gets
        // errorCodeMesg.
        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
            buttonMsg = errorCodeMesg;
        }
        //noinspection Convert2Lambda
        dialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                .setTitle(getString(R.string.common_hint))
                .setContent(buttonMsg)
                .setCanCancelOutSide(false)
                .setRightClickDismiss(true)
                .setLeftBtnStr(getString(R.string.ui_measurement_complete_finishBtn))
                .setRightBtnStr(getString(R.string.ui_result_retest))
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retest restarts drawing and a run of the same measureType, then switches
                        // the button to its stop label.
                        bpWave.startDrawing();
                        startMeasure();
                        if (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE) {
                            if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                                mStartOrStopTv.setText(R.string.stop_measure_server_bp);
                            } else {
                                mStartOrStopTv.setText(R.string.stop_measure_server_bp_error);
                            }
                        } else {
                            mStartOrStopTv.setText(R.string.stop_drink_index);
                        }

                    }
                })
                .setLeftClickDismiss(true)
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }));

        dialog.setCanceledOnTouchOutside(false);
        // The back key in this dialog closes the activity. Returning false leaves the key
        // unconsumed, so the dialog's own handling still runs.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog,5,9);

    }



    @Override
    public void onDisconnected(String deviceMac, int status, String msg) {
        // Reacts only to the device this screen uses, matching the MAC case-insensitively against
        // the connected device id. The flag assignment after the call keeps disconnected set even
        // if showErrorDialog returned early.
        if (!isFinishing() && deviceMac.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showErrorDialog(3405, msg);
            disconnected = true;
        }
    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onStopScan(int status) {

    }

    @Override
    public void onEnableBluetooth(boolean enabled) {

    }

    @Override
    public void onFinish() {
        // Called when the progress bar runs out. This is the normal end of a run and uses finish
        // type 1, which leads to result fetching or calibration input.
        if (measuring) {
            CSLOG.i(logTag, "measureOver4");
            finishMeasure(1, "");
        }

    }

    private void bindViews() {
        // Registers for the bar's finish event and sets the stop label, because initView starts a
        // run right after this.
        progressBar.setOnFinishListener(this);
        if (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE) {
            if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                mStartOrStopTv.setText(R.string.stop_measure_server_bp);
            } else {
                mStartOrStopTv.setText(R.string.stop_measure_server_bp_error);
            }
        } else {
            mStartOrStopTv.setText(R.string.stop_drink_index);
        }

    }

    /**
     * Shown after calibration succeeds. The content text differs for one data source, and the
     * confirm button closes the activity.
     */
    private void showSuccessDialog() {
        if (isFinishing()) {
            return;
        }
        if(null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        String content = getString(R.string.tip_calibrate_success_retest);
        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
            content = getString(R.string.tip_calibrate_success);
        }
        //noinspection Convert2Lambda
        dialog = AlertUtils.createSingleChoiceDialog(this, new AlertUtils.AlertDialogConfigBuilder()
                .setTitle(getString(R.string.common_hint))
                .setContent(content)
                .setCanCancelOutSide(false)
                .setRightClickDismiss(true)
                .setRightBtnStr(getString(R.string.common_confirm))
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog,5,9);

    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        // Reads measureType before bindViews and startMeasure use it; a missing extra shows an
        // error and closes the screen. The calibration type picks one of two titles by data
        // source, the drink type uses its own title, and every other type gets the server
        // calibrate title.
        measureType = getIntent().getIntExtra("measureType", -1);
        if (-1 == measureType) {
            showError(getString(R.string.deviceunkonwn));
            finish();
            return;
        }
        if (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE) {
            if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() || CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                setTitle(R.string.start_measure_bp_error);
            } else {
                setTitle(R.string.start_measure_bp);
            }
        } else if (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_MEASURE_DRINK) {
            setTitle(R.string.drink_index);
        } else {
            setTitle(R.string.server_nibp_calibrate);
        }
    }

    private void startMeasure() {
        // Starts the device run on a pool thread. The listener's onSuccess carries either the
        // start response with the run's sts or a block of wave bytes, and onMeasuringWave carries
        // single samples of wave type 168. Both wave paths draw each sample and count upward
        // jumps: with a last sample of 100, a next value of 102 increments errorCount while 101
        // doesn't.
        CSThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is set after the helper check, so it stays false if that check
                // fails.
                if (null == measureHelper) {
                    showError(R.string.deviceunkonwn);
                    return;

                }
                measuring = true;
                errorCount = 0;
                lastWaveValue = -1;
                measureHelper.startMeasure(new CSBaseMeasureConfig(measureType, null), new CSMeasureListener() {
                    @Override
                    public void onSuccess(int cmd, Object data) {
                        if (data instanceof CSServerComputeBean) {
                            measureId = ((CSServerComputeBean) data).getSts();
                            measureSts = measureId;
                            CSLOG.i(logTag, "Start 标定或者测量成功  mMeasureId=" + measureId);
                        } else if (data instanceof CSServerWaveDatas) {
                            if (measuring) {
                                byte[] waveDatas = ((CSServerWaveDatas) data).getWaveDatas();
                                for (int i = 0; i < waveDatas.length; i++) {
                                    if (lastWaveValue == -1) {
                                        // Bytes are masked with 0xff so they read as 0..255; for
                                        // example, byte -56 becomes 200.
                                        lastWaveValue = waveDatas[i] & 0xff;
                                    } else {
                                        if (((waveDatas[i] & 0xff) - lastWaveValue >= 2)) {
                                            errorCount++;
                                        }
                                        lastWaveValue = waveDatas[i] & 0xff;
                                    }
                                    bpWave.addData(waveDatas[i] & 0xff);
                                }
                            }
                        }

                    }

                    @Override
                    public void onMeasuringValue(int cmd, Object data) {

                    }

                    @Override
                    public void onMeasuringWave(int cmd, int waveType, Object data) {
                        if (isFinishing()) {
                            return;
                        }
                        if (waveType == 168 && measuring) {
                            if (lastWaveValue == -1) {
                                lastWaveValue = (Integer) data;
                            } else {
                                if (((Integer) data - lastWaveValue) >= 2) {
                                    errorCount++;
                                }
                                lastWaveValue = (Integer) data;
                            }
                            bpWave.addData((Integer) data);
                        }
                    }

                    @Override
                    public void onError(int cmd, int errorType, String errorMessage) {
                        // Errors after a run has ended are ignored. The rest are handled on the UI
                        // thread because they change views.
                        if (measuring) {
                            ServerNibpCalibrateOrMeasureActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 3705: show the tip briefly instead of ending the measurement
                                    if (errorType == 3705) {
                                        mErrorTipTv.setVisibility(View.VISIBLE);
                                        if (null != mHandler) {
                                            // Removing the pending message first restarts the 2000
                                            // ms timer, so the tip stays until 2 s after the
                                            // latest 3705 error.
                                            mHandler.removeMessages(100001);
                                            mHandler.sendEmptyMessageDelayed(100001, 2000);
                                        }
                                    } else {
                                        // Other errors end the run, with 10000 added so that
                                        // finishMeasure can tell them apart from types 0, 1 and 3.
                                        finishMeasure(errorType + 10000, errorMessage);
                                    }

                                }
                            });
                        }

                    }
                });
                CSLOG.i(logTag, "Start Calibrate or measure 1");
                // The bar starts after the start request is issued, and its finish later calls
                // onFinish.
                progressBar.startProgress();
            }
        });
    }

    /**
     * 点击事件集合（根据click设置的id区分）
     *
     * @param view view id
     */

    @OnClick({R.id.actServerNibpMeasure_tv_startOrStop})
    void doClick(View view) {
        // For the view whose id matches this check, the handler toggles the run. A running session
        // is stopped with finish type 3, which stops the device and keeps the screen open.
        // Otherwise the wave is cleared and a new run starts.
        if (view.getId() == R.id.ecg_test_measure_activity_view_4) {
            if (measuring) {
                if (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE) {
                    if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                        mStartOrStopTv.setText(R.string.start_measure_server_bp);
                    } else {
                        mStartOrStopTv.setText(R.string.start_measure_server_bp_error);
                    }
                } else {
                    mStartOrStopTv.setText(R.string.start_drink_index);
                }
                CSLOG.i(logTag, "measureOver5");
                finishMeasure(3, "");
            } else {
                // resetSurface clears the previous run's trace before drawing restarts.
                bpWave.resetSurface();
                bpWave.startDrawing();

                startMeasure();
                if (measureType == CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_CMD_PCO_SERVER_CALIBRATE) {
                    if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
                        mStartOrStopTv.setText(R.string.stop_measure_server_bp);
                    } else {
                        mStartOrStopTv.setText(R.string.stop_measure_server_bp_error);
                    }
                } else {
                    mStartOrStopTv.setText(R.string.stop_drink_index);
                }
            }

        }
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.act_measure_server_nibp);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Helpers are chosen by the connected device's data source and connection type. The null
        // checks here and in startMeasure cover a source or type that has no helper.
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());

        if (null != connectHelper) {
            connectHelper.connect(false, this);
            // Setting this activity as the listener lets onDisconnected reach this screen.
            connectHelper.setConnectListener(this);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Order matters: initTitle sets measureType, which bindViews and startMeasure both read.
        initTitle();
        bindViews();

        startMeasure();

    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            // 100001 is posted by the 3705 branch of startMeasure's onError, and handling it hides
            // the error tip again.
            case 100001:
                if (isFinishing()) {
                    return;
                }
                mErrorTipTv.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected boolean onBackOrCancelPressed() {
        // Back during a run goes through finishMeasure(0), which stops the device and closes the
        // screen once the stop callback arrives. Returning true reports the event as handled.
        if (measuring) {
            CSLOG.i(logTag, "measureOver3");
            finishMeasure(0, "");
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the progress bar and removes any pending tip-hide message before the base class
        // runs its destroy, so the handler doesn't change mErrorTipTv afterwards.
        if (null != progressBar) {
            progressBar.stopProgress();
        }
        if (connectHelper != null) {
            connectHelper.connect(false, this);
        }
        if (mHandler != null) {
            mHandler.removeMessages(100001);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
