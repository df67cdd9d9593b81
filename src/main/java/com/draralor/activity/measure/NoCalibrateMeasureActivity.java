/*
 * Runs a blood pressure calibration measurement on the connected device as soon as the screen
 * opens, showing live pressure, heart rate and blood oxygen values and a pressure waveform.
 * startMeasure opens a data file and starts the measurement with a MeasureCallback, whose value
 * callbacks post readings through a Handler to handleMessage, which collects them in lists and
 * updates the views, while readings and waveform samples are also written to the file. The first
 * success callback triggers prepareCalibrateInfo and calibrate, which send calibration data built
 * from the user profile once the network is available. A run ends through finishMeasure when the
 * progress bar runs out, the user stops or goes back, or the device reports one of a few errors.
 * finishMeasure saves and compresses recordings longer than 20 seconds, averages the collected
 * readings and closes the screen, except after an error, where a dialog offers a new run.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.draralor.bean.file.UploadFileBean;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.NibpDatabean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.measure.format.RangeFormat;
import com.draralor.file.cache.GzipUtils;
import com.draralor.file.cache.RealtimeDataWriter;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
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
import com.draralor.utils.CSStringUtils;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

import app.util.NetworkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 血压测量界面
 */
public class NoCalibrateMeasureActivity extends BaseTitleActivity
        implements MeasureProgressBar.OnFinishListener, CSConnectListener, Handler.Callback {
    private static final String TAG = NoCalibrateMeasureActivity.class.getSimpleName();

    /**
     * Waveform view; onMeasuringWave feeds it samples only while isMeasuring is set, and
     * finishMeasure clears it.
     */
    @BindView(R.id.bp_wave)
    public WaveByEraseView bpWave;

    //视图
    @BindView(R.id.tv_hr)
    TextView tvHr;              //心率
    @BindView(R.id.tv_spo2)
    TextView tvSpo2;            //血氧
    @BindView(R.id.tv_sys)
    TextView tvSys;             //SBP血压
    @BindView(R.id.tv_dia)
    TextView tvDia;             //DBP血压
    @BindView(R.id.btn_start_OR_stop)
    TextView mStartOrStopTv;
    @BindView(R.id.pb_bp)
    MeasureProgressBar progressBar;

    MeasureOperator measureHelper;
    DeviceConnection connectHelper;

    CountDownTimer countDownTimer;

    private int measureType = 1;

    /**
     * Static, so the flag is shared by every instance of this activity class rather than held per
     * screen. startMeasure sets it only after the measure helper is found, and finishMeasure
     * clears it first; onFinish, the back handler, the stop button and the error callback all
     * check it, so each run is finished once.
     */
    private static boolean isMeasuring = false;     //设置正在测量状态
    private long startTime;                                 //测量开始的时间
    /**
     * Start time in milliseconds followed by the result of CSStringUtils.getRandomString(7); it is
     * stored with the upload record for the data file.
     */
    private String measureId;                               //测量ID，根据开始时间
    private Handler handler;                                //通知UI更新的消息通道
    private String saveDir;                                 //保存文件路径
    private String fileName;                                //保存文件名称
    private String zipFilePath;                             //压缩文件路径
    /**
     * Replaced with a new writer on every startMeasure, so callbacks always write to the current
     * run's file.
     */
    private RealtimeDataWriter dataRecorder;                //保存文件写入对象
    /**
     * These lists are created once in init and startMeasure does not clear them, so readings from
     * every run on this screen feed calculateAverageResult.
     */
    private List<NibpDatabean> bloodPressureList;         //血压列表
    private List<Integer> heartRates;                       //心率列表
    private List<Integer> spo2List;                         //血氧列表
    private long endTime;
    /**
     * Gates both the list additions and the text updates in handleMessage, and the heart rate and
     * oxygen file writes.
     */
    private boolean isRecording = true;                     //是否在记录中


    /**
     * Once showErrorDialog(3405) sets this, showErrorDialog returns at once for every later error
     * code as well.
     */
    boolean hasShownDisconnect = false; // 防止重复弹窗

    /**
     * Zero and negative values are dropped, so the 0 posted for a -2 reading clears the display
     * without pulling the average down.
     */
    private void addHeartRate(int hr) {
        if (hr > 0 && isRecording && heartRates != null) {
            heartRates.add(hr);
        }
    }

    /**
     * Both values must be positive; the 0,0 message posted when the device reports -2 therefore
     * never enters bloodPressureList.
     */
    private void addBloodPressure(int sys, int dia) {
        if (isRecording && sys > 0 && dia > 0 && bloodPressureList != null) {
            NibpDatabean nibpDatabean = new NibpDatabean(sys, dia);
            bloodPressureList.add(nibpDatabean);
        }
    }

    private void addSpo2(int spo2) {
        if (spo2 > 0 && isRecording && spo2List != null) {
            spo2List.add(spo2);
        }
    }

    /**
     * Builds calibration data from the fixed reference pressure 120/80 and the user profile,
     * falling back to defaults. Example: a profile with height 0, weight 72.6 and a birthdate that
     * yields age 0 gives height 175, weight 72 after the int cast, and age 25.
     */
    private void prepareCalibrateInfo() {
        CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
        calibrateInfo.setDia(80);
        calibrateInfo.setSys(120);
        calibrateInfo.setSendDevice(true);
        int age = 35;
        int genger = 107;
        int height = 175;
        int weight = 60;
        // With no profile every default stays: age 35, height 175, weight 60 and genger 107.
        CSUserInfo userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            // Sex is copied even when it is 0, unlike height and weight, which keep their defaults
            // when the profile holds 0.
            genger = userInfo.getSex();
            if (0 != userInfo.getHeight()) {
                height = userInfo.getHeight();
            }
            if (0 != userInfo.getWeight()) {
                weight = (int) userInfo.getWeight();
            }

            // A zero birthdate keeps age 35; a computed age of 0 or less becomes 25, and an
            // exception from getAge leaves 35.
            if (0 != userInfo.getBirthdate()) {
                try {
                    int myAge = CSDateFormatUtil.getAge(userInfo.getBirthdate());
                    age = myAge > 0 ? myAge : 25;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        calibrateInfo.setAge(age);
        calibrateInfo.setAgent(genger);
        calibrateInfo.setHeight(height);
        calibrateInfo.setWeight(weight);
        calibrateInfo.setSendDevice(true);
        calibrateInfo.setCalibrateType(2);
        calibrateInfo.setData_source(
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        // The three listed data sources get one fixed serial number and every other source gets
        // the other.
        if (calibrateInfo.getData_source() == CSDeviceInfo.DEVICE_SOURCE_R1MC
                || calibrateInfo.getData_source() == CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG
                || calibrateInfo.getData_source() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
            calibrateInfo.setSn("R1W20201000002");
        } else {
            calibrateInfo.setSn("R1W20201000003");
        }
        calibrate(calibrateInfo);
    }

    /**
     * 标定
     *
     * @param calibrateInfo 标定信息
     */
    final void calibrate(CSCalibrateInfo calibrateInfo) {

        // Without network nothing is sent; the dialog cannot be dismissed by tapping outside, and
        // its retry shows the loading indicator and calls calibrate again, so the network check
        // repeats on each retry until it passes or the user cancels.
        boolean sNetWorkConnected = NetworkUtils.isNetworkConnected();
        if (!sNetWorkConnected) {
            hideLoading();
            AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(this,
                    new AlertUtils.AlertDialogConfigBuilder()
                            .setTitle(getString(R.string.public_warm_suggest))
                            .setContent(getString(R.string.public_request_enable_network_disenable))
                            .setCanCancelOutSide(false)
                            .setRightClickDismiss(true)
                            .setLeftBtnStr(getString(R.string.public_cancel))
                            .setRightBtnStr(getString(R.string.public_retry))
                            .setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showLoading(getString(R.string.public_wait));
                                    calibrate(calibrateInfo);
                                }
                            }));
            alertDialog.show();
            AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
            return;
        }

        // The error listener keeps this same calibrateInfo, so its retry resends identical data.
        measureHelper.calibrate(
                calibrateInfo, new CalibrateErrorListener(this, calibrateInfo));
    }

    /**
     * 计算平均测量结果
     */
    private NibpDatabean calculateAverageResult() {
        // Each average is the integer quotient of a long sum by the count, so fractions are
        // dropped: systolic readings 118, 121 and 122 sum to 361 and average 120. An empty list
        // leaves its average at 0, which finishMeasure treats as no pressure result.
        int averageSBP = 0;
        int averageDBP = 0;
        int averageHeartRate = 0;
        int averageSpo2 = 0;

        if (bloodPressureList.size() > 0) {
            long totalSBP = 0;
            long totalDBP = 0;
            for (int i = 0; i < bloodPressureList.size(); i++) {
                totalSBP += bloodPressureList.get(i).getSys();
                totalDBP += bloodPressureList.get(i).getDia();
            }
            averageSBP = (int) (totalSBP / bloodPressureList.size());
            averageDBP = (int) (totalDBP / bloodPressureList.size());
        }

        if (heartRates.size() > 0) {
            long totalHeartRate = 0;
            for (int i = 0; i < heartRates.size(); i++) {
                totalHeartRate += heartRates.get(i);
            }
            averageHeartRate = (int) (totalHeartRate / heartRates.size());
        }

        // 计算血氧平均值
        if (spo2List.size() > 0) {
            long totalSpo2 = 0;
            for (int i = 0; i < spo2List.size(); i++) {
                totalSpo2 += spo2List.get(i);
            }
            averageSpo2 = (int) (totalSpo2 / spo2List.size());
        }
        NibpDatabean nibpDatabean = new NibpDatabean(averageSBP, averageDBP, averageHeartRate,
                averageSpo2);

        return nibpDatabean;
    }

    /**
     * 结束测量
     *
     * @param isFinish 0 为手动停止，1 为测量结束，大于 10000 为出错（10000 + 错误码）
     */
    private void finishMeasure(int isFinish) {
        // isMeasuring is cleared first so wave callbacks arriving during teardown stop drawing and
        // writing samples, and the other finishing paths skip a second call.
        CSLOG.i(TAG, "type = " + isFinish);
        isMeasuring = false;

        endTime = System.currentTimeMillis();
        // Cancels the countdown timer when one is set and drops the reference.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (progressBar != null) {
            progressBar.stopProgress();
        }
        // The DEVICE_SOURCE_JIAHE_WATCH source uses the "_new" label resources; every other source
        // uses the standard ones.
        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH
                != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
            mStartOrStopTv.setText(R.string.measure_nibp_calibrate_start);
        } else {
            mStartOrStopTv.setText(R.string.measure_nibp_calibrate_start_new);
        }

        bpWave.resetSurface();
        bpWave.reset();

        // 保存测量数据文件
        if (dataRecorder != null) {
            // 超过20秒的数据才保存
            if ((endTime - startTime) > 20 * 1000) {
                dataRecorder.writeNibpRecord(CSDeviceInfo.getDeviceTypeFileName(
                        CSConnectDeviceManager
                                .getInstance()
                                .getConnectCSDeviceInfo()
                                .getDataSource()), endTime);
                // zipFilePath gets the ".gz" path, or the uncompressed path if compression or
                // registration throws.
                zipFilePath = uploadMeasureFile(saveDir + fileName);
            } else {
                dataRecorder.finish();
            }
        }

        // A manual stop sends the stop config with 1 and a normal or error end sends it with 0.
        // A manual stop or a normal end then closes the screen; an error end leaves it open for
        // the error dialog and its retry.
        if (isFinish == 0) {
            measureHelper.stopMeasure(
                    new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE, 1),
                    new ConfigCallback(this));
            // 停止就不跳转
            finish();
        } else {
            measureHelper.stopMeasure(
                    new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE, 0),
                    new ConfigCallback(this));
            // Error ends arrive as 10000 plus the code, for example 13423, and return here without
            // averaging, leaving the screen open for the dialog the caller shows next.
            if (isFinish > 10000) {
                return;
            }
            NibpDatabean sysAndDia = calculateAverageResult();


            // The toast shows only the averaged systolic value; with or without a result the
            // screen closes.
            if (sysAndDia != null && sysAndDia.getSys() > 0 && sysAndDia.getDia() > 0) {
                es.dmoral.toasty.Toasty.normal(this, "sys = " + sysAndDia.getSys()).show();
                finish();
            } else {
                //未测出结果
                finish();
            }
        }
    }

    /**
     * 测量回调
     */
    private class MeasureCallback implements CSMeasureListener {

        /**
         * This inner class is not static, so it reads the activity's handler, dataRecorder,
         * isMeasuring and calibrateSent directly; the weak reference is used for calls on the
         * activity and is checked for null first.
         */
        private WeakReference<NoCalibrateMeasureActivity> activityRef;

        @Override
        public void onError(int errorType, int errorCode, String msg) {
            CSLOG.d("cjc",
                    "Ptt0Actvity onError errorCode : " + errorCode + " errorMsg : " + msg);

            // Only three errors end the run: code 102 with "[16]" in its message, 3405 and 3423;
            // every other error is only logged. 3405 then shows the disconnect dialog, the others
            // the retry dialog.
            if ((errorCode == 102 && msg.contains("[16]"))
                    || errorCode == 3405
                    || errorCode == 3423
            ) {
                if (activityRef.get() != null) {
                    if (isMeasuring) {
                        CSLOG.i(TAG, "measureOver2");
                        activityRef.get().finishMeasure(10000 + errorCode);
                        activityRef.get().showErrorDialog(errorCode);
                    }
                }
            }
        }

        /**
         * 测量的结果
         *
         * @param paramObject 参数，需要转型
         */
        @Override
        public void onMeasuringValue(int deviceType, Object paramObject) {

            // The payload is cast without a type check, so every value callback must carry a
            // ZFMeasureResultResponse.
            ZFMeasureResultResponse zfMeasureResultResponse =
                    (ZFMeasureResultResponse) paramObject;

            // 血压部分 发消息，界面更新显示，存储数据
            if (zfMeasureResultResponse.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_NIBP) {
                // Per field: a value above -1 is shown and written, -2 posts zeros to clear the
                // display, and any other negative value is ignored. Example: systolic 118 and
                // diastolic 76 become message 10001 with arg1 118 and arg2 76.
                if (zfMeasureResultResponse.getSys() > -1 && zfMeasureResultResponse.getDia() > -1) {
                    int sysValue = zfMeasureResultResponse.getSys();
                    int diaValue = zfMeasureResultResponse.getDia();
                    // 界面显示血压数据
                    if (handler != null) {
                        handler.obtainMessage(10001, sysValue, diaValue)
                                .sendToTarget();
                    }
                    // 数据存储
                    try {
                        if (dataRecorder != null) {
                            // Each extra record fills only its own slots and passes -1 in the
                            // others; write failures are swallowed so the callback still reaches
                            // the heart rate and oxygen fields.
                            dataRecorder.writeExtraRecord(-1, sysValue, diaValue, -1);
                        }
                    } catch (Exception e) {
                    }
                } else if (-2 == zfMeasureResultResponse.getSys()) {
                    if (handler != null) {
                        handler.obtainMessage(
                                10001,
                                0, 0).sendToTarget();
                    }
                }

                // 心率数据
                if (zfMeasureResultResponse.getHr() > -1) {
                    int hrValue = zfMeasureResultResponse.getHr();

                    // 界面显示心率数据
                    if (handler != null) {
                        handler.obtainMessage(10002, hrValue, 0)
                                .sendToTarget();
                    }
                    // 数据存储
                    try {
                        // Unlike the pressure write, heart rate and oxygen writes also require
                        // isRecording.
                        if (dataRecorder != null && isRecording) {
                            dataRecorder.writeExtraRecord(hrValue, -1, -1, -1);
                        }
                    } catch (Exception e) {
                    }
                } else if (-2 == zfMeasureResultResponse.getHr()) {
                    // A -2 heart rate clears both the heart rate and the pressure displays.
                    if (handler != null) {
                        handler.obtainMessage(10002, 0, 0).sendToTarget();
                        handler.obtainMessage(10001, 0, 0)
                                .sendToTarget();
                    }
                }


                if (zfMeasureResultResponse.getOxygen() > -1) {
                    int spO2Value = zfMeasureResultResponse.getOxygen();
                    if (handler != null) {
                        handler.obtainMessage(10003, spO2Value, 0)
                                .sendToTarget();
                    }
                    // 数据存储
                    try {
                        if (dataRecorder != null && isRecording) {
                            dataRecorder.writeExtraRecord(-1, -1, -1, spO2Value);
                        }
                    } catch (Exception e) {
                    }
                } else if (-2 == zfMeasureResultResponse.getOxygen()) {
                    // A -2 oxygen value clears both the oxygen and the pressure displays.
                    if (handler != null) {
                        handler.obtainMessage(10003, 0, 0).sendToTarget();
                        handler.obtainMessage(10001, 0, 0)
                                .sendToTarget();
                    }
                }
            }
        }

        /**
         * 波形回调
         *
         * @param waveType    cuff 传递血压波形
         */
        @Override
        public void onMeasuringWave(int deviceType, int waveType, Object paramObject) {
            //是否为血压波形数据
            if (waveType == 168) {
                // 没有在测量中，则不绘图
                if (isMeasuring
                        && activityRef.get() != null
                    // 使用带删除功能的波形
                ) {
                    // Samples are drawn only while measuring and while the activity is still
                    // reachable through the weak reference.
                    activityRef.get().bpWave.addData(
                            (Integer) paramObject);
                }

                try {
                    // 存储数据
                    if (activityRef.get() != null
                            && activityRef.get().dataRecorder != null && isMeasuring) {
                        // Only the last argument carries the sample; the other slots are written
                        // as zeros, and write failures are swallowed.
                        activityRef.get().dataRecorder.writeWaveRecord(0L, 0L, 0L, 0L, 0,
                                (Integer) paramObject);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onSuccess(int type, Object result) {
            CSLOG.i(TAG, "onSuccess  " + result.toString());
            // calibrateSent makes only the first success trigger calibration; it is not reset when
            // a run restarts, so later runs on the same screen send no calibration.
            if (!calibrateSent) {
                calibrateSent = true;
                prepareCalibrateInfo();
            }
        }

        private MeasureCallback(NoCalibrateMeasureActivity activity) {
            this.activityRef = new WeakReference<NoCalibrateMeasureActivity>(activity);
        }
    }

    // 压缩文件并登记待上传记录
    private String uploadMeasureFile(String sourceFile) {
        // Appends ".gz" to the source path, so "name" becomes "name.gz", and compresses only when
        // that file is not already present. It then registers the file as a pending measure upload
        // with app, device, user and measure identifiers and returns the compressed path; any
        // exception makes it return the uncompressed path instead.
        String destinationFile = sourceFile;
        try {
            destinationFile = sourceFile + ".gz";
            File androidZip = new File(destinationFile);
            if (!androidZip.exists()) {
                GzipUtils.gzipFile(new File(sourceFile), true);
            }
            //压缩数据入库
            UploadFileBean.insert(new UploadFileBean(DraraLorBase
                    .getInstance()
                    .getAppMultiKey(),
                    CSConnectDeviceManager
                            .getInstance()
                            .getConnectCSDeviceInfo()
                            .getLicense(),
                    CSConnectDeviceManager
                            .getInstance()
                            .getConnectCSDeviceInfo()
                            .getDataSource(),
                    0,
                    UploadFileBean.FILE_TYPE_MEASURE,
                    "" + VitaPhoneApplication.getInstance().getUserInfo()
                            .getPid(),
                    destinationFile,
                    fileName,
                    measureId,
                    false,
                    startTime,
                    DraraLorAccountManager
                            .getInstance()
                            .getLoginUserInfo()
                            .getPid()));
            // 查询
            List<UploadFileBean> uploadFileBeans =
                    UploadFileBean.getNotUploadAllTableToList(UploadFileBean.FILE_TYPE_MEASURE);
            // Pending measure uploads are only written to the log here.
            if (uploadFileBeans != null) {
                for (UploadFileBean uploadFileBean : uploadFileBeans) {
                    CSLOG.i(TAG, "id = " + uploadFileBean.toString());
                }
            }
            return destinationFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceFile;
    }

    /**
     * 初始化标题栏
     */
    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle("\u8840\u538b\u6d4b\u91cf");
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

    /**
     * The result of stopMeasure is only logged; being static, the class holds no implicit
     * reference to the activity.
     */
    private static class ConfigCallback implements CSBaseListener {

        private WeakReference<NoCalibrateMeasureActivity> activityRef;

        @Override
        public void onError(int type, int errorCode, String msg) {
            CSLOG.i("cjc", "errorCode" + errorCode + "    onError:" + msg);
        }

        @Override
        public void onSuccess(int type, Object result) {
            CSLOG.i("cjc", "onSuccess");
        }

        private ConfigCallback(NoCalibrateMeasureActivity activity) {
            this.activityRef = new WeakReference<NoCalibrateMeasureActivity>(activity);
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        // Readings are handled in handleMessage through the Handler created in init; these cases
        // do nothing.
        switch (msg.what) {
            case 10001:
                break;
            case 10002:
                break;
        }
    }

    /**
     * 初始化变量
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Handler(this) delivers posted messages to handleMessage on the looper of the thread that
        // runs init.
        handler = new Handler(this);
        heartRates = new ArrayList<>();
        bloodPressureList = new ArrayList<>();
        spo2List = new ArrayList<>();
        // The measure helper is chosen by the connected device's data source and may be null,
        // which startMeasure reports as a data error.
        measureHelper = DraraLorMeasureManager.getMeasureHelper(
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                        .getDeviceConnectType());
        // Registering this activity as connect listener is what lets onDisconnected raise the
        // disconnect dialog.
        if (connectHelper != null) {
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }
    }

    /**
     * 加载数据项,进度条展示界面
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        // bindViews must run before startMeasure so the finish listener is in place when the
        // progress bar starts.
        bindViews();
        measureType = 1;
        // The measurement starts as soon as the screen is built, with no user action.
        startMeasure();

    }

    /**
     * 开始测量
     */
    private void startMeasure() {
        // The data file is set up before the measure helper is checked, so a header is written
        // even when the run cannot start.
        startTime = System.currentTimeMillis();
        measureId = startTime + CSStringUtils.getRandomString(7);
        dataRecorder = new RealtimeDataWriter();
        CSUserInfo currentUser = VitaPhoneApplication.getInstance().getUserInfo();
        // The directory is the internal measure data path, then the user's pid, each followed by
        // "/"; the file name combines the device type file name, "nibp" and the start time.
        saveDir = CSFileUtils.getInternalFileDirPath(this, getString(R.string.save_measure_data_path)) + "/"
                + currentUser.getPid() + "/";
        if (null != dataRecorder) {
            fileName = dataRecorder.buildFileName(
                    CSDeviceInfo.getDeviceTypeFileName(
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                                    .getDataSource()), "nibp", startTime);
            dataRecorder.writeHeader(true, startTime, saveDir, fileName);
        }

        // Returning here leaves isMeasuring false, so the stop button then starts another attempt
        // instead of stopping.
        if (measureHelper == null) {
            showError(R.string.public_data_exception);
            return;
        }
        isMeasuring = true;
        // Each run gets a new MeasureCallback; the progress bar starts after the request so its
        // finish ends this run.
        measureHelper.startMeasure(
                new CSBaseMeasureConfig(
                        CSBaseMeasureConfig.CS_MEASURE_TYPE_CALIBRATE,
                        new CSCalibrateMeasureConfig(
                                4,
                                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                                        .getDataSource())),
                new MeasureCallback(this));
        progressBar.startProgress();
        CSLOG.i(TAG, "Start Calibrate");

    }

    @OnClick()
    void doClick(View view) {
        // While measuring, a tap ends the run as a manual stop, which also closes the screen;
        // otherwise it clears the wave, resumes drawing, starts a new run and switches the label
        // to stop.
        if (view.getId() == R.id.btn_start_OR_stop) {
            if (isMeasuring) {
                //停止标定
                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH
                        != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                        .getDataSource()) {
                    mStartOrStopTv.setText(R.string.measure_nibp_calibrate_start);
                } else {
                    mStartOrStopTv.setText(R.string.measure_nibp_calibrate_start_new);
                }
                CSLOG.i(TAG, "measureOver5");
                finishMeasure(0);
            } else {
                bpWave.resetSurface();
                bpWave.startDrawing();
                startMeasure();
                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH
                        != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                        .getDataSource()) {
                    mStartOrStopTv.setText(R.string.measure_nibp_calibrate_stop);
                } else {
                    mStartOrStopTv.setText(R.string.measure_nibp_calibrate_stop_new);
                }
            }
        }
    }

    @Override
    protected boolean onBackOrCancelPressed() {
        // A running measurement is ended as a manual stop, which sends the stop config with 1 and
        // closes the screen before the base class handles the back press.
        if (isMeasuring) {
            CSLOG.i(TAG, "measureOver3");
            finishMeasure(0);
        }
        return super.onBackOrCancelPressed();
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

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.no_calibrate_measure_activity);
    }

    /**
     * 设置进度条结束监听
     */
    private void bindViews() {
        progressBar.setOnFinishListener(this);
    }

    /**
     * 测量进度条读秒结束回调
     */
    @Override
    public void onFinish() {
        // The progress bar running out is the normal end, so finishMeasure(1) averages and closes
        // the screen; the guard skips it when a stop or an error has already ended the run.
        if (isMeasuring) {
            CSLOG.i(TAG, "measureOver4");
            finishMeasure(1);
        }
    }

    /**
     * Set by the first success callback of MeasureCallback and never cleared, so calibration runs
     * at most once per activity instance.
     */
    private boolean calibrateSent = false;

    @Override
    public boolean handleMessage(Message msg) {
        // 10001 carries systolic and diastolic in arg1 and arg2, 10002 heart rate and 10003
        // oxygen, each in arg1. Each case adds the value to its list, positive values only, and
        // updates the text while recording; both pressures are shown together in tvSys.
        switch (msg.what) {
            case 10002:
                addHeartRate(msg.arg1);
                if (isRecording) {
                    tvHr.setText(RangeFormat.formatValueOrDash(msg.arg1));
                }
                break;
            case 10001:
                addBloodPressure(msg.arg1, msg.arg2);
                if (isRecording) {
                    tvSys.setText(RangeFormat.formatPressurePair(msg.arg1, msg.arg2));
                }
                break;
            case 10003:
                addSpo2(msg.arg1);
                if (isRecording) {
                    tvSpo2.setText(RangeFormat.formatNonZeroValue(msg.arg1));
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onDisconnected(String deviceId, int errorCode, String errorMsg) {

        // Disconnects are ignored while the screen is finishing or when the id differs, ignoring
        // case, from the connected device's id.
        if (isFinishing()
                || !deviceId.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            return;
        }
        // Uses the same path as error 3405 from the measure callback, so at most one disconnect
        // dialog appears.
        showErrorDialog(3405);
    }

    /**
     * 显示错误提示框
     */
    private void showErrorDialog(int error) {
        // After a disconnect dialog every later call returns here, whatever the code.
        if (hasShownDisconnect) return;

        // 设置只弹一次
        if (error == 3405) {
            // The flag is set before the dialog is posted, and the dialog is built inside
            // runOnUiThread; its only button closes the screen.
            hasShownDisconnect = true;
            runOnUiThread(() -> {
                AlertDialog alertDialog = AlertUtils.createSingleChoiceDialog(NoCalibrateMeasureActivity.this,
                        new AlertUtils.AlertDialogConfigBuilder()
                                .setTitle(getString(R.string.public_warm_suggest))
                                .setContent(getString(R.string.device_bind_device_is_disconnect))
                                .setCanCancelOutSide(false)
                                .setRightClickDismiss(true)
                                .setRightListener(view -> finish()));
                alertDialog.show();
                AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
            });
            return;
        }

        // The "_new" failure text stays only for the DEVICE_SOURCE_JIAHE_WATCH source; every other
        // source gets the standard text.
        String showMsg = getString(R.string.measure_nibp_calibrate_fail_new);
        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH
                != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                .getDataSource()) {
            showMsg = getString(R.string.measure_nibp_calibrate_fail);
        }

        AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(NoCalibrateMeasureActivity.this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setTitle(getString(R.string.public_warm_suggest))
                        .setContent(showMsg)
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setLeftBtnStr(getString(R.string.public_cancel))
                        .setRightBtnStr(getString(R.string.public_retry))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry starts a new run on this screen without closing it, and
                                // cancel closes the screen.
                                bpWave.startDrawing();
                                startMeasure();
                                if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH
                                        != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                                        .getDataSource()) {
                                    mStartOrStopTv.setText(R.string.measure_nibp_calibrate_stop);
                                } else {
                                    mStartOrStopTv.setText(R.string.measure_nibp_calibrate_stop_new);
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

        alertDialog.show();
        AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
    }

    /**
     * 标定失败监听
     */
    static class CalibrateErrorListener implements CSBaseListener {

        /**
         * Static nested class holding a strong reference to the activity and the calibrateInfo it
         * was created with.
         */
        final NoCalibrateMeasureActivity activity;

        final CSCalibrateInfo calibrateInfo;

        CalibrateErrorListener(NoCalibrateMeasureActivity activity, CSCalibrateInfo calibrateInfo){
            this.activity = activity;
            this.calibrateInfo = calibrateInfo;
        }

        @Override
        public void onSuccess(int type, Object result) {

        }

        @Override
        public void onError(int type, int errorCode, String msg) {
            //标定失败
            String showMsg = activity.getString(R.string.measure_nibp_compute_calibrate_fail_new);
            if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH
                    != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                    .getDataSource()) {
                showMsg
                        = activity.getString(R.string.measure_nibp_compute_calibrate_fail);
            }
            AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(activity,
                    new AlertUtils.AlertDialogConfigBuilder()
                            .setTitle(activity.getString(R.string.public_warm_suggest))
                            .setContent(showMsg)
                            .setCanCancelOutSide(false)
                            .setRightClickDismiss(true)
                            .setLeftBtnStr(activity.getString(R.string.public_cancel))
                            .setRightBtnStr(activity.getString(R.string.public_retry))
                            .setRightListener(new RetryClickListener(this)));
            alertDialog.show();
            AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
        }

        /**
         * 点击重试
         */
        static class RetryClickListener implements View.OnClickListener {

            /**
             * Reaches the activity and calibrateInfo through the error listener it was created
             * with.
             */
            final CalibrateErrorListener calibrateErrorListener;

            RetryClickListener(CalibrateErrorListener calibrateErrorListener){
                this.calibrateErrorListener = calibrateErrorListener;
            }

            @Override
            public void onClick(View v) {
                // Shows the loading indicator, then calls calibrate again, which checks the
                // network before resending the same data.
                calibrateErrorListener.activity.showLoading(calibrateErrorListener.activity.getString(R.string.public_wait));
                calibrateErrorListener.activity.calibrate(calibrateErrorListener.calibrateInfo);
            }
        }
    }
}
