/*
 * Runs a calibration measurement on the connected device, then sends user-entered sys and dia
 * values for calibration. init picks measure and connect helpers from the connected device's info,
 * and initView starts measuring with a 60-second countdown ring. WeakMeasureListener calls
 * stopMeasure with 2 on success or 10000 plus the code on handled errors; success opens the input
 * dialog, whose confirm button builds a CSCalibrateInfo from the values and the user profile and
 * passes it to sendCalibrate. The static isMeasuring flag, shared with the listener, decides
 * whether clicks, back presses and errors stop a run or start one.
 */
package com.draralor.activity.measure;

import android.graphics.Color;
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
import com.draralor.base.LoadingActivity;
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
import com.draralor.view.progress.CircleProgressCountDownTimer;

import app.util.BusUtils;
import app.util.NetworkUtils;

import java.lang.ref.WeakReference;

public class UTECalibrateMeasureActivity extends LoadingActivity implements CSConnectListener {

    private static final String TAG = UTECalibrateMeasureActivity.class.getSimpleName();
    /**
     * 是否正在测量
     */
    private static boolean isMeasuring = false;

    @BindView(R.id.circle_time)
    CircleProgressCountDownTimer mProgressCountDownTimer;
    @BindView(R.id.tv_start_or_stop)
    TextView mStartOrStopTv;

    /**
     * Chosen in init from the connected device's data source; startMeasure shows
     * R.string.match_device and returns when it is null.
     */
    MeasureOperator measureHelper;
    /**
     * Chosen in init from the device's connect type; this activity registers itself as its connect
     * listener, which is how onDisconnected is reached.
     */
    DeviceConnection connectHelper;

    /**
     * Holds the current calibrate-failure dialog so that a repeated failure dismisses the previous
     * one before showing a new one.
     */
    AlertDialog choiceDialog;
    /**
     * 开始测量记录的起始时间
     */
    private long measureStartTime;
    /**
     * 测量结束记录的结束时间
     */
    private long lastStopTime;
    /**
     * 是否断开
     */
    boolean isDisconnected = false;

    /**
     * 停止测量
     * <p>
     * 主动停止：0 正常上报：2 错误停止：>10000
     *
     * @param type 停止类型
     */
    private void stopMeasure(final int type) {
        CSLOG.i(TAG, "type = " + type);
        if (isFinishing()) {
            return;
        }

        // Cleared first, so the error branch of WeakMeasureListener, which checks this flag,
        // ignores further errors for the run that is ending.
        isMeasuring = false;
        lastStopTime = System.currentTimeMillis();
        if (null != mProgressCountDownTimer) {
            mProgressCountDownTimer.stop();
        }
        mStartOrStopTv.setText(R.string.start_measure);
        WeakBaseListener listener = new WeakBaseListener(this);
        // Only the normal report (type 2) sends stop config value 0; every other type, including
        // the user stop 0 and errors above 10000, sends 1.
        if (type == 2) {
            measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE,
                    0), listener);
        } else {
            measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE,
                    1), listener);
        }


        // Error types carry 10000 plus the SDK code, so type % 10000 recovers it: for example
        // 13405 becomes 3405, which showMeasureErrorDialog handles as a disconnect.
        if (type > 10000) {
            if (isFinishing()) {
                return;
            }

            showMeasureErrorDialog(type % 10000);
        } else if (type == 2) {
            mStartOrStopTv.setText(R.string.start_measure);
            initInputDialog();
        }
    }

    /**
     * Created anew on each initInputDialog call; the success and error callbacks in sendCalibrate
     * cancel it.
     */
    AlertDialog inputDialog;
    EditText sysEdit;
    EditText diaEdit;


    private void initInputDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_calibrator, null);
        inputDialog = new AlertDialog.Builder(this, R.style.dialog_style).setView(contentView).create();
        sysEdit = contentView.findViewById(R.id.ed_sys);
        diaEdit = contentView.findViewById(R.id.ed_dia);

        // The sys field hands focus to diaEdit once its value is large enough, while the dia field
        // passes null and so hides the keyboard instead.
        sysEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                UTECalibrateMeasureActivity.this.limitInput(s, diaEdit);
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
                UTECalibrateMeasureActivity.this.limitInput(s, null);

            }
        });

        // validateInput returns a string resource id or -1, so the parseInt calls below run only
        // after both fields parsed as integers within 0 to 255.
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            int error = UTECalibrateMeasureActivity.this.validateInput(
                    sysEdit.getText().toString().trim(),
                    diaEdit.getText().toString().trim());
            if (-1 != error) {
                UTECalibrateMeasureActivity.this.showError(getString(error));
                return;
            }

            int sys = Integer.parseInt(sysEdit.getText().toString().trim());
            int dia = Integer.parseInt(diaEdit.getText().toString().trim());

            CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
            calibrateInfo.setSys(sys);
            calibrateInfo.setDia(dia);
            calibrateInfo.setSendDevice(true);

            // Defaults used when there is no profile; with a profile, sex is copied as is, while
            // height, weight and birthdate replace the defaults only when non-zero.
            CSUserInfo csUserInfo = VitaPhoneApplication.getInstance().getUserInfo();
            int sex = 107;
            int height = 175;
            int weight = 60;
            int age = 35;
            if (null != csUserInfo) {
                sex = csUserInfo.getSex();

                if (0 != csUserInfo.getHeight()) {
                    height = csUserInfo.getHeight();
                }

                if (0 != csUserInfo.getWeight()) {
                    // The cast drops any fraction, for example a weight of 72.9 is sent as 72.
                    weight = (int) csUserInfo.getWeight();
                }

                if (0 != csUserInfo.getBirthdate()) {
                    try {
                        // A computed age of zero or below becomes 25 rather than the default 35;
                        // if getAge throws, age keeps its previous value.
                        age = CSDateFormatUtil.getAge(csUserInfo.getBirthdate()) > 0
                                ? CSDateFormatUtil.getAge(csUserInfo.getBirthdate()) : 25;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            calibrateInfo.setAge(age);
            calibrateInfo.setAgent(sex);
            calibrateInfo.setHeight(height);
            calibrateInfo.setWeight(weight);
            calibrateInfo.setSendDevice(true);
            // Type 2 stays only for the R1MC, R1MC_ECG and LIANDAI sources; the branches below
            // switch every other source to 7.
            calibrateInfo.setCalibrateType(2);
            if (null != csUserInfo) {
                calibrateInfo.setDrug(csUserInfo.getDrug());
            }
            // 255 is sent when there is no profile or its getIsHeight value is null; otherwise
            // that value is passed through.
            if (null == csUserInfo || null == csUserInfo.getIsHeight()) {
                calibrateInfo.setIsHypertension(255);
            } else {
                calibrateInfo.setIsHypertension(csUserInfo.getIsHeight());
            }

            // The connected device's data source picks the serial: R1MC, R1MC_ECG and LIANDAI
            // share one fixed serial, BLUEX uses another fixed one, and any other source uses the
            // device's own license.
            calibrateInfo.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
            if (calibrateInfo.getData_source() == CSDeviceInfo.DEVICE_SOURCE_R1MC
                    || calibrateInfo.getData_source() == CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG
                    || calibrateInfo.getData_source() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
                calibrateInfo.setSn("R1W20201000002");
            } else if (calibrateInfo.getData_source() == CSDeviceInfo.DEVICE_SOURCE_BLUEX) {
                calibrateInfo.setSn("R1W20201000004");
                calibrateInfo.setCalibrateType(7);
            } else {
                calibrateInfo.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
                calibrateInfo.setCalibrateType(7);

            }
            if (null != csUserInfo) {
                calibrateInfo.setPid(csUserInfo.getPid());
            }
            calibrateInfo.setAppkey(DraraLorBase.getInstance().getAppMultiKey());


            sendCalibrate(calibrateInfo);
        });
        inputDialog.show();
        // Tapping outside does not close the dialog, so it stays open until a calibrate callback
        // cancels it or the user dismisses it another way.
        inputDialog.setCanceledOnTouchOutside(false);
        AlertUtils.updateDialogWidthHeight(inputDialog, 5, 9);
    }

    /**
     * Returns -1 when both values are acceptable, otherwise the string resource of the first rule
     * broken: a field empty, not an integer, outside 0 to 255, or sys below dia. For example sys
     * 80 and dia 120 return measure_sys_should_bigger_than_dia, while sys 120 and dia 120 return
     * -1.
     */
    private int validateInput(String sysStr, String diaStr) {
        if (TextUtils.isEmpty(sysStr) || TextUtils.isEmpty(diaStr)) {
            return R.string.please_input_sys_and_dia;
        } else {
            int sys = 0;
            int dia = 0;
            try {
                sys = Integer.parseInt(sysStr.toString());
                dia = Integer.parseInt(diaStr.toString());
            } catch (NumberFormatException e) {
                return R.string.sys_dia_limit;
            }

            if (sys < 0 || sys > 255 || dia < 0 || dia > 255) {
                return R.string.error_sys_dia_scope;
            }

            if (sys < dia) {
                return R.string.measure_sys_should_bigger_than_dia;
            }

            return -1;
        }
    }

    /**
     * 去掉开头的 0，输入够大时跳到下一个输入框，没有下一个则收起键盘
     */
    private void limitInput(Editable s, EditText next) {
        // A lone "0" is deleted, so a field can never start with zero; focus moves once the value
        // reaches 30, so typing 1, 2, 0 moves only at 120, while 5, 0 moves at 50.
        String value = s.toString();
        if (!TextUtils.isEmpty(value)) {
            if (TextUtils.equals(value, "0")) {
                s.delete(0, 1);
            } else {
                int intValue = Integer.parseInt(value);
                if (intValue >= 30) {
                    if (null != next) {
                        next.requestFocus();
                        next.setSelection(next.length());
                    } else {
                        BusUtils.hideKeyboard(this);
                    }
                }
            }
        }
    }

    /**
     * Offline, this shows the fail dialog in network mode, whose redo button calls this method
     * again; online, it shows loading and sends info through measureHelper.calibrate, whose
     * callbacks hide loading, cancel inputDialog and show the success or fail dialog.
     */
    private void sendCalibrate(CSCalibrateInfo info) {

        if (isFinishing()) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            hideLoading();
            showCalibrateFailDialog(info, 0, true);
            return;
        }

        showLoading(getString(R.string.sending_calibrate_data));
        measureHelper.calibrate(info, new CSBaseListener() {
            @Override
            public void onError(int errorType, int errorCode, String errorMsg) {
                UTECalibrateMeasureActivity.this.hideLoading();
                // The input dialog is cancelled before the finishing check, so it closes even when
                // the failure dialog is not shown.
                inputDialog.cancel();

                if (UTECalibrateMeasureActivity.this.isFinishing()) {
                    return;
                }
                showCalibrateFailDialog(info, errorCode, false);
            }


            @Override
            public void onSuccess(int type, Object value) {
                UTECalibrateMeasureActivity.this.hideLoading();
                inputDialog.cancel();
                UTECalibrateMeasureActivity.this.showCalibrateSuccessDialog();
            }
        });
    }

    /**
     * The message is network_error when isNet is set, otherwise calibrate_fail with the code
     * appended in brackets, for example code 12 gives calibrate_fail[12].
     */
    private void showCalibrateFailDialog(CSCalibrateInfo info, int errorCode, boolean isNet) {
        if (null != choiceDialog && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        }


        String msg = getString(R.string.calibrate_fail);
        if (isNet) {
            msg = getString(R.string.network_error);
        } else {
            msg += ("[" + errorCode + "]");
        }
        choiceDialog = AlertUtils.createChoiceDialogNoIcon(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setTitle(getString(R.string.calibrate))
                        .setContent(msg)
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setLeftBtnStr(getString(R.string.cancel))
                        .setRightBtnStr(getString(R.string.redo))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Loading is shown here and again in sendCalibrate, which hides it
                                // straight away when still offline.
                                showLoading(getString(R.string.sending_calibrate_data));
                                sendCalibrate(info);
                            }
                        }));
        choiceDialog.show();
        AlertUtils.updateDialogWidthHeight(choiceDialog, 5, 9);
    }

    /**
     * Once isDisconnected is set, every later call returns early, so at most one disconnect dialog
     * appears. Code 3405 sets it and shows a single-button dialog that finishes the activity; any
     * other code shows a cancel or redo dialog, where redo starts a new measurement and cancel
     * finishes.
     */
    private void showMeasureErrorDialog(int errorCode) {
        if (isFinishing()) {
            return;
        }

        if (isDisconnected) {
            return;
        }

        if (errorCode == 3405) {
            isDisconnected = true;
            runOnUiThread(() -> {
                AlertDialog singleChoiceDialog = AlertUtils.createSingleChoiceDialog(UTECalibrateMeasureActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                        .setTitle(getString(R.string.calibrate))
                        .setContent(getString(R.string.device_connected_fail))
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })

                );
                singleChoiceDialog.show();
                AlertUtils.updateDialogWidthHeight(singleChoiceDialog, 5, 9);
            });
            return;
        }

        AlertDialog errorDialog = AlertUtils.createChoiceDialogNoIcon(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setTitle(getString(R.string.calibrate))
                        .setContent(getString(R.string.measure_error) + "[" + errorCode + "]")
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setLeftBtnStr(getString(R.string.cancel))
                        .setRightBtnStr(getString(R.string.redo))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startMeasure();
                                mStartOrStopTv.setText(R.string.start_measure_loading);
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
        errorDialog.show();
        AlertUtils.updateDialogWidthHeight(errorDialog, 5, 9);
    }

    /**
     * Shown after a successful calibrate; its only button finishes the activity.
     */
    private void showCalibrateSuccessDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog singleChoiceDialog = AlertUtils.createSingleChoiceDialog(UTECalibrateMeasureActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                .setTitle(getString(R.string.calibrate))
                .setContent(getString(R.string.calibrate_success))
                .setCanCancelOutSide(false)
                .setRightClickDismiss(true)
                .setRightBtnStr(getString(R.string.fin))
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
        );
        singleChoiceDialog.show();
        AlertUtils.updateDialogWidthHeight(singleChoiceDialog, 5, 9);
    }

    /**
     * Resets the ring to zero with a 60000 ms countdown, and posts its start through mHandler 3
     * seconds later; the post comes before the helper check, so the ring starts either way.
     */
    private void startMeasure() {
        mProgressCountDownTimer.setProgress(0);
        //设置 进度条宽度
        mProgressCountDownTimer.setProgressLineWidth(10);
        mProgressCountDownTimer.setOutLineWidth(10);
        //倒计时时间 ms
        mProgressCountDownTimer.setTimeMillis(60000);
        //圆的颜色
        mProgressCountDownTimer.setOutLineColor(Color.argb(50, 255, 255, 255));
        //进度条背景色
        mProgressCountDownTimer.setInCircleColor(Color.TRANSPARENT);
        //进度条颜色
        mProgressCountDownTimer.setProgressColor(Color.WHITE);
        mProgressCountDownTimer.setProgressListener(0, new CircleProgressCountDownTimer.ProgressListener() {
            @Override
            public void onProgress(int all, int progress) {
                CSLOG.d("tag", "progresss  " + progress);
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressCountDownTimer.start();
            }
        }, 3000L);
        // The start time is set before the helper check; isMeasuring is set only once a helper
        // is found.
        measureStartTime = System.currentTimeMillis();
        if (measureHelper == null) {
            showError(R.string.match_device);
            return;
        }
        isMeasuring = true;
        mStartOrStopTv.setText(getString(R.string.measuring_calibrate));

        //开始测量
        measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE,
                        new CSCalibrateMeasureConfig(5, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())),
                new WeakMeasureListener(this));

        CSLOG.i(TAG, "Start Calibrate");

    }

    @OnClick({R.id.tv_start_or_stop})
    void doClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_start_or_stop) {
            if (isMeasuring) {
                mStartOrStopTv.setText(R.string.start_measure);
                CSLOG.i(TAG, "measureOver5");
                stopMeasure(0);
            } else {
                startMeasure();
                mStartOrStopTv.setText(R.string.start_measure_loading);
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        if (connectHelper != null) {
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // A measurement starts as soon as the views are ready, without waiting for a click.
        super.initView(savedInstanceState);
        bindViews();
        startMeasure();
    }

    private void bindViews() {

    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_ute_calibrate_measure_new;
    }

    @Override
    public void onBackPressed() {
        if (isMeasuring) {
            CSLOG.i(TAG, "measureOver3");
            stopMeasure(0);
        } else {
            super.onBackPressed();
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep running after the views are gone, then calls
        // connect on the helper again with the same arguments as init.
        if (null != mProgressCountDownTimer) {
            mProgressCountDownTimer.stop();
        }
        if (connectHelper != null) {
            connectHelper.connect(false, this);
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onDisconnected(String device, int type, String state) {
        // Only a disconnect of the currently connected device's id counts; it shows the 3405
        // dialog, which sets isDisconnected itself.
        if (isFinishing()) {
            return;
        }
        if (device.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showMeasureErrorDialog(3405);
            isDisconnected = true;
        }
    }

    @Override
    public void onScanDevice(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onEnableBluetooth(boolean enabled) {

    }

    @Override
    public void onStopScan(int i) {

    }

    /**
     * Static and weakly referencing the activity, so SDK callbacks arriving after the activity is
     * gone are dropped.
     */
    private static class WeakMeasureListener implements CSMeasureListener {

        private WeakReference<UTECalibrateMeasureActivity> activityRef;

        private WeakMeasureListener(UTECalibrateMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int measureType, Object value) {
            // A successful measurement ends the run as a normal report, which opens the input
            // dialog.
            UTECalibrateMeasureActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                CSLOG.i(UTECalibrateMeasureActivity.TAG, "measureOver1");
                activity.stopMeasure(2);
            }
        }

        @Override
        public void onMeasuringValue(int measureType, Object value) {
        }

        @Override
        public void onError(int measureType, int errorCode, String errorMsg) {

            CSLOG.d(TAG, "Ptt0Actvity onError errorCode : " + errorCode + " errorMsg : " + errorMsg);
            UTECalibrateMeasureActivity activity = activityRef.get();

            // Only code 102 with "[16]" in its message, 3405 and 3423 end the run, and only while
            // isMeasuring is true; any other error is just logged.
            if ((errorCode == 102 && errorMsg.contains("[16]"))
                    || errorCode == 3405 || errorCode == 3423) {
                if (activity != null && !activity.isFinishing() && isMeasuring) {
                    CSLOG.i(TAG, "measureOver2");
                    activity.stopMeasure(10000 + errorCode);
                }
            }else if(3423 == errorCode){
                if (activity != null && !activity.isFinishing() && isMeasuring) {
                    CSLOG.i(TAG, "measureOver2   " +errorMsg);
                    activity.stopMeasure(10000 + errorCode);
                }
            }

        }

        @Override
        public void onMeasuringWave(int measureType, int valueType, Object value) {
            UTECalibrateMeasureActivity activity = activityRef.get();
        }
    }

    /**
     * Receives the result of the stop request from stopMeasure and only logs it.
     */
    private static class WeakBaseListener implements CSBaseListener {

        private WeakReference<UTECalibrateMeasureActivity> activityRef;

        private WeakBaseListener(UTECalibrateMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int type, Object value) {
            CSLOG.i(UTECalibrateMeasureActivity.TAG, "onSuccess");
        }

        @Override
        public void onError(int type, int errorCode, String errorMsg) {
            CSLOG.i(UTECalibrateMeasureActivity.TAG, "errorCode" + errorCode + "    onError:" + errorMsg);
        }
    }
}
