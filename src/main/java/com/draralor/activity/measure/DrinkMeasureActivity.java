/*
 * Runs one drink (alcohol) measurement session on the connected device. init picks the measure and
 * connect helpers from the connected device info, and initView starts measuring at once. Device
 * results arrive in MeasureCallback. Values are posted through the Handler to handleMessage, which
 * shows them and collects them. Wave samples are drawn and written by RealtimeDataWriter, with
 * high-wave batches written on a single-thread executor. The stop button, back press, the progress
 * bar completing or selected device errors all end the session in finishMeasure, which opens the
 * result screen when a drink index arrived and otherwise stops, closes or shows an error dialog.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.draralor.bean.measure.NibpDatabean;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFHighWaveResponse;
import com.draralor.file.cache.GzipUtils;
import com.draralor.file.cache.RealtimeDataWriter;
import com.draralor.measure.format.RangeFormat;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.upload.DataUploader;
import com.draralor.settings.PreferenceStore;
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 饮酒检测
 */
public class DrinkMeasureActivity extends BaseTitleActivity implements MeasureProgressBar.OnFinishListener, CSConnectListener, Handler.Callback {
    private static final String TAG = DrinkMeasureActivity.class.getSimpleName();

    /**
     * Offset that turns a device error code into a finishMeasure type: a type above it marks an
     * error finish, and type % MEASURE_TYPE_ERR recovers the code, e.g. error 3707 becomes type
     * 13707 and back to 3707.
     */
    private static final int MEASURE_TYPE_ERR = 10000;

    /**
     * Chosen in init from the device's data source; when it is null, startMeasure shows an error
     * and returns before measuring begins.
     */
    MeasureOperator measureHelper;
    @BindView(R.id.wave)
    public WaveByEraseView bpWave;
    /**
     * Chosen from the device's connect type and may be null, so every use is guarded.
     */
    DeviceConnection connectHelper;
    @BindView(R.id.tv_startOrStop)
    TextView mStartOrStopTv;
    @BindView(R.id.pd_time)
    MeasureProgressBar progressBar;
    @BindView(R.id.tv_sys)
    TextView tvSys;
    @BindView(R.id.tv_dia)
    TextView tvDia;
    @BindView(R.id.tv_spo2)
    TextView tvSpo2;
    @BindView(R.id.tv_hr)
    TextView tvHr;
    /**
     * Static, so it is shared by every instance of this activity. It is set true in startMeasure
     * only after the helper check, and set false first thing in finishMeasure. It gates wave
     * drawing, wave recording and the onError/onFinish paths into finishMeasure.
     */
    private static boolean measuring = false;
    /**
     * Positive drink indexes from RESULT_TYPE_DRINK results in arrival order; finishMeasure
     * reports only the last one.
     */
    private List<Integer> drinkIndexes;
    //数据上传记录类
    private RealtimeDataWriter recorder;
    /**
     * Built with this activity as its Handler.Callback, so values posted from device callbacks are
     * applied in handleMessage on the looper of the thread that ran init.
     */
    private Handler handler;
    private CSUserInfo userInfo;
    /**
     * Set on every start and reused for the 10 s duration check, measureId, the record file name,
     * the drink report and the upload bean.
     */
    private long startTime;
    /**
     * startTime in milliseconds followed by 7 random characters.
     */
    private String measureId;
    /**
     * Built as the internal vita directory plus "/<pid>/"; compressAndUpload reads dataDir +
     * nibpFileName, so both must come from the same startMeasure call.
     */
    private String dataDir;
    private String nibpFileName;
    /**
     * Together with isFinishing, this gates both storing values in the lists and updating the text
     * views.
     */
    private boolean active = true;
    /**
     * These three lists receive only positive values, through handleMessage.
     */
    private List<Integer> heartRates;
    private List<NibpDatabean> nibpResults;
    private List<Integer> spo2Values;
    private long endTime;
    /**
     * Holds the ".gz" path on success, or the uncompressed path when compressAndUpload fails.
     */
    private String gzipPath;
    /**
     * Once set by the 3405 dialog, showMeasureError returns early, so any later error dialog is
     * skipped as well.
     */
    boolean alertShown = false;
    /**
     * True from showLoading in startMeasure until the first 168 wave sample hides the loading view
     * and starts the progress bar.
     */
    boolean loading = false;
    /**
     * A single worker keeps high-wave batches in arrival order and keeps their file writes off the
     * callback thread.
     */
    ExecutorService waveExecutor = Executors.newSingleThreadExecutor();


    /**
     * Dereferences getConnectCSDeviceInfo() directly, so a connected device's info is expected
     * before this screen opens.
     */
    @Override
    protected void init(Bundle icicle) {
        super.init(icicle);
        handler = new Handler(this);
        heartRates = new ArrayList<>();
        nibpResults = new ArrayList<>();
        spo2Values = new ArrayList<>();
        drinkIndexes = new ArrayList<>();
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        if (connectHelper != null) {
            // Registers this activity as the connect listener, so onDisconnected is called for the
            // device shown here.
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }

    }

    /**
     * startMeasure runs right after the views are bound, so measuring begins on entry without a
     * button tap.
     */
    @Override
    protected void initView(Bundle icicle) {
        super.initView(icicle);
        initTitle();
        bindViews();
        startMeasure();
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_drink_measure);
    }

    /**
     * Only positive readings are kept, so the zeros posted to clear the display on -2 readings
     * never enter the list.
     */
    private void addHeartRate(int rate) {
        if (rate > 0 && active && heartRates != null) {
            heartRates.add(rate);
        }
    }
    /**
     * Both pressures must be positive; the (0, 0) clear message is not stored.
     */
    private void addNibpValue(int systolic, int diastolic) {
        if (active && systolic > 0 && nibpResults !=null && diastolic > 0) {
            NibpDatabean databean = new NibpDatabean(systolic, diastolic);
            nibpResults.add(databean);
        }
    }
    private void addSpo2Value(int value) {
        if (value > 0 && active && spo2Values != null) {
            spo2Values.add(value);
        }
    }
    /**
     * type 0 (stop button or back) stops with config argument 0 and closes. Any other type first
     * checks for a drink index; if one exists, it stops, saves the report and opens the result
     * screen. Without an index, type 1 (the progress bar completing) gives errCode 1, stops with
     * argument 1 and closes. Error types show a dialog instead. For example, 10103 gives errCode
     * 103, which skips stopMeasure and shows the save-failed message.
     */
    private void finishMeasure(int type) {
        CSLOG.i(TAG, "type = " + type);
        // Cleared before anything else, so wave callbacks that arrive during teardown stop drawing
        // and recording, and a late onError or onFinish cannot enter here again.
        measuring = false;
        endTime = System.currentTimeMillis();
        if (progressBar != null) {
            progressBar.stop();
        }
        mStartOrStopTv.setText(R.string.home_measure_start);
        bpWave.resetSurface();
        bpWave.reset();
        if (recorder != null) {
            // Only sessions longer than 10,000 ms are written as a record and uploaded; shorter
            // ones just finish the writer.
            if ((endTime - startTime) > 10000) {
                recorder.writeNibpRecord(CSDeviceInfo.getDeviceTypeFileName(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()), endTime);
                gzipPath = compressAndUpload(dataDir + nibpFileName);
            } else {
                recorder.finish();
            }
        }
        if (type == 0) {
            measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_DRINK, 0), new DrinkMeasureActivity.BaseCallback(DrinkMeasureActivity.this));
            finish();
        } else {
            if (drinkIndexes != null && drinkIndexes.size() > 0) {
                measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_DRINK, 0), new DrinkMeasureActivity.BaseCallback(DrinkMeasureActivity.this));
                // The last collected index becomes the saved and displayed result.
                saveDrinkReport(drinkIndexes.get(drinkIndexes.size() - 1));
                Intent intent = new Intent(this, DrinkIndexResultActivity.class);
                intent.putExtra("drinkIndex", drinkIndexes.get(drinkIndexes.size() - 1));
                startActivity(intent);
                finish();
            } else {
                int errCode = type % MEASURE_TYPE_ERR;
                // Code 103 skips the stop call; every other code stops with config argument 1.
                if (103 != errCode) {
                    measureHelper.stopMeasure(
                            new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_DRINK, 1),
                            new DrinkMeasureActivity.BaseCallback(DrinkMeasureActivity.this));
                }
                // 异常情况下的错误提示
                if (type > MEASURE_TYPE_ERR) {
                    // Returns before building a dialog on an activity that is already closing.
                    if (isFinishing()) {
                        return;
                    }
                    showMeasureError(errCode);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * The index goes in the fourth constructor argument and startTime in the sixteenth. The report
     * is inserted locally under the current user's pid before DataUploader sends it.
     */
    private void saveDrinkReport(int index) {
        DrinkReport drinkReport = new DrinkReport(0,"",0,index,0,0,0,0,0,0,0,0,0,0,0,startTime,0,0,0,0,2,0);
        drinkReport.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        DrinkReport.insert(drinkReport);
        DataUploader dataUploader = new DataUploader();
        dataUploader.uploadDrinkReport(drinkReport);
    }
    /**
     * Code 3405 gets a single-button dialog whose button closes the screen. Every other code gets
     * a Close/Retry dialog, where Retry starts a fresh session with a new recorder, startTime and
     * measureId.
     */
    private void showMeasureError(int errCode) {
        if (alertShown) {
            return;
        }
        if (errCode == 3405) {
            alertShown = true;
            final Context mContext = this;
            // Posted with runOnUiThread, so the dialog is built on the UI thread whichever thread
            // reports the disconnect.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = AlertUtils.createSingleChoiceDialog(mContext, new AlertUtils.AlertDialogConfigBuilder()
                            .setTitle(getString(R.string.common_prompt))
                            .setContent(getString(R.string.measure_error_bind_k1_failed_prompt))
                            .setCanCancelOutSide(false)
                            .setRightClickDismiss(true)
                            .setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DrinkMeasureActivity.this.finish();
                                }
                            })
                    );
                    dialog.show();
                    AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
                }
            });
        } else {
            // Generic text with the code in brackets, e.g. 3496 shows the common error string
            // followed by "[3496]"; only 3707 and 103 have their own messages.
            String contentMsg = getString(R.string.common_error) + "[" + errCode + "]";
            if (errCode == 3707) {
                contentMsg = this.getString(R.string.measure_error_limit_error);
            } else if (errCode == 103) {
                contentMsg = this.getString(R.string.measure_error_save_value_failed);
            }
            AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
                    .setTitle(getString(R.string.common_prompt))
                    .setContent(contentMsg)
                    .setCanCancelOutSide(false)
                    .setRightClickDismiss(true)
                    .setLeftBtnStr(getString(R.string.common_close))
                    .setRightBtnStr(getString(R.string.common_retry))
                    .setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bpWave.startDrawing();
                            startMeasure();
                            mStartOrStopTv.setText(R.string.home_measure_stop);
                        }
                    })
                    .setLeftClickDismiss(true)
                    .setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DrinkMeasureActivity.this.finish();
                        }
                    })
            );
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        }
    }

    /**
     * Receives the measurement events started by startMeasure. It checks the activity through
     * activityRef and reads the outer handler, recorder and drinkIndexes directly as an inner
     * class.
     */
    private class MeasureCallback implements CSMeasureListener {
        private WeakReference<DrinkMeasureActivity> activityRef;

        @Override
        public void onError(int type,int errorcode, String errorMsg) {
            CSLOG.d("cjc","Ptt0Actvity onError errorCode : "+errorcode +" errorMsg : "+errorMsg);
            // A session is ended only when the message contains "[16", "[23" or "[24", or the code
            // is 3405, 3496, 3423 or 103; any other error is only logged.
            if(errorMsg.contains("[16")||errorMsg.contains("[23")||errorMsg.contains("[24") || errorcode == 3405||errorcode==3496
            ||errorcode ==3423 || errorcode == 103) {
                DrinkMeasureActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.hideLoading();

                // Checked so that an error arriving after a stop does not finish twice; e.g. code
                // 3423 becomes finishMeasure(13423), which stops the device and shows "[3423]".
                if (measuring) {
                    CSLOG.i(TAG, "measureOver2");
                    activity.finishMeasure(MEASURE_TYPE_ERR + errorcode );
                }

            }
        }

        @Override
        public void onMeasuringValue(int valueType, Object value) {
            // Cast without a check, so every value delivered here must be a
            // ZFMeasureResultResponse.
            ZFMeasureResultResponse  response =(ZFMeasureResultResponse) value;
            if(response.getResultType()==ZFMeasureResultResponse.RESULT_TYPE_NIBP) {
                // Both pressures must be at least 0 to be shown; a systolic of -2 posts (0, 0) to
                // clear the display, and other negatives are ignored.
                if (response.getSys() > -1 && response.getDia() > -1) {
                    int sys =  response.getSys();
                    int dia = response.getDia();
                    if (handler != null) {
                        handler.obtainMessage(MSG_NIBP, sys, dia).sendToTarget();
                    }
                    try {
                        if (recorder != null ) {
                            // Each writeExtraRecord call fills only its own slot (heart rate,
                            // systolic, diastolic, oxygen) and passes -1 for the rest. Write
                            // exceptions are swallowed so that display updates continue.
                            recorder.writeExtraRecord(-1, sys, dia, -1);
                        }
                    } catch (Exception e) {
                    }
                } else if (-2 == response.getSys()) {
                    if (handler != null) {
                        handler.obtainMessage(MSG_NIBP, 0, 0).sendToTarget();
                    }
                }
                if (response.getHr() > -1) {
                    int hr = response.getHr();
                    if (handler != null) {
                        handler.obtainMessage(MSG_HEART_RATE, hr, 0).sendToTarget();
                    }
                    try {
                        if (recorder != null && active) {
                            recorder.writeExtraRecord(hr, -1, -1, -1);
                        }
                    } catch (Exception e) {
                    }
                } else if (-2 == response.getHr()) {
                    // A -2 heart rate clears the blood pressure display as well.
                    if (handler != null) {
                        handler.obtainMessage(MSG_HEART_RATE, 0, 0).sendToTarget();
                        handler.obtainMessage(MSG_NIBP, 0, 0).sendToTarget();

                    }
                }
                if (response.getOxygen() > -1) {
                    int oxygen = response.getOxygen();
                    if (handler != null) {
                        handler.obtainMessage(MSG_SPO2, oxygen, 0).sendToTarget();
                    }
                    try {
                        if (recorder != null && active) {
                            recorder.writeExtraRecord(-1, -1, -1, oxygen);
                        }
                    } catch (Exception e) {
                    }
                } else if (-2 == response.getOxygen()) {
                    if (handler != null) {
                        handler.obtainMessage(MSG_SPO2, 0, 0).sendToTarget();
                        handler.obtainMessage(MSG_NIBP, 0, 0).sendToTarget();

                    }
                }
            }
            else if(ZFMeasureResultResponse.RESULT_TYPE_DRINK == response.getResultType()) {
                // Only positive indexes are kept, so an empty list at finish means no usable
                // result.
                if(response.getDrinking_index() > 0) {
                    drinkIndexes.add(response.getDrinking_index());
                }
            }
            else if (ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS == response.getResultType()) {
                if(response.getLeadStatus() == 1) {
                    DrinkMeasureActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                }
            }
        }


        @Override
        public void onMeasuringWave(int valueType, int wave, Object value) {
            DrinkMeasureActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (wave == 168) {
                // The first sample ends the loading state and starts the progress bar, so the
                // timed run counts from the first data rather than from the start request.
                if (activity.loading) {
                    activity.hideLoading();
                    activity.loading = false;
                    activity.progressBar.start();
                }
                if (measuring) {
                    activity.bpWave.addData((int) value);
                }
                try {
                    if (activityRef.get() != null && activityRef.get().recorder != null && measuring) {
                        // A single sample goes in the sixth slot, with zeros in the first five.
                        activityRef.get().recorder.writeWaveRecord(0, 0, 0, 0, 0, (int) value);
                    }
                } catch (Exception e) {

                }
            }else if(wave == 172){
                if(measuring){
                    // Cast without a check; the batch is queued so that file writing does not
                    // block the callback.
                    activity.waveExecutor.submit(new HighWaveRunnable((ArrayList<ZFHighWaveResponse>)value));
                }

            }
        }

        @Override
        public void onSuccess(int valueType,Object value) {
            CSLOG.i(TAG,"onSuccess  "+value.toString());
            mStartOrStopTv.setText(R.string.home_measure_stop);
        }


        private MeasureCallback(DrinkMeasureActivity activity) {
            this.activityRef = new WeakReference(activity);
        }
    }
    /**
     * Only logs the result of stopMeasure calls; activityRef is stored but never read.
     */
    private static class BaseCallback implements CSBaseListener {

        private WeakReference<DrinkMeasureActivity> activityRef;

        private BaseCallback(DrinkMeasureActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void onSuccess(int valueType,Object value) {
            CSLOG.i("cjc","onSuccess");
        }

        @Override
        public void onError(int type,int errorcode, String errorMsg) {
            CSLOG.i("cjc","errorCode"+errorcode+"    onError:"+errorMsg);
        }
    }

    /**
     * Gzips the file only if no ".gz" exists yet, e.g. "<dataDir>name" becomes "<dataDir>name.gz".
     * It then inserts an UploadFileBean locally and starts an upload of it. A null or empty
     * third-party login name is sent as "".
     */
    private String compressAndUpload(String filePath) {
        String gzipFilePath = filePath;
        try {
            gzipFilePath = filePath + ".gz";
            if (!new File(gzipFilePath).exists()) {
                File file = new File(filePath);
                GzipUtils.gzipFile(file, true);
            }
            String thirdLoginName = VitaPhoneApplication.getInstance().getUserInfo().getThirdPartLoginname();
            if (TextUtils.isEmpty(thirdLoginName)) {
                thirdLoginName = "";
            }
            UploadFileBean uploadFileBean = new UploadFileBean(DraraLorBase.getInstance().getAppMultiKey(), CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense(), CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), 0, UploadFileBean.FILE_TYPE_MEASURE, thirdLoginName, gzipFilePath, nibpFileName, measureId, false, startTime, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
            UploadFileBean.insert(uploadFileBean);
            DataUploader dataUploader = new DataUploader();
            dataUploader.uploadFileWithLogin(uploadFileBean, null);
        } catch (Exception e) {
            e.printStackTrace();
            // on failure the uncompressed path is returned
            return filePath;
        }
        return gzipFilePath;
    }
    /**
     * The bar's maximum is 30 * 1000 = 30000; when it completes, onFinish ends the session with
     * type 1.
     */
    private void bindViews() {
        progressBar.setOnFinishListener(this);
        progressBar.setmMaxValue(30 * 1000);
        findViewById(R.id.rl_temp_result).setVisibility(View.GONE);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.measure_normal_drink_alcohol);
    }

    /**
     * Sets the times and ID and opens the record file before checking the helper. It then builds
     * calibration from the user profile, with defaults of height 175, weight 60 and age 35. A
     * birthdate that yields an age of 0 or less uses 25 instead.
     */
    private void startMeasure() {

        startTime = System.currentTimeMillis();
        measureId = startTime + CSStringUtils.getRandomString(7);
        recorder = new RealtimeDataWriter();
        CSUserInfo userInfoBean = VitaPhoneApplication.getInstance().getUserInfo();
        dataDir = CSFileUtils.getInternalFileDirPath(DrinkMeasureActivity.this, getString(R.string.dir_vita)) + "/" + userInfoBean.getPid() + "/";
        if (recorder != null) {
            nibpFileName = recorder.buildFileName(CSDeviceInfo.getDeviceTypeFileName(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()), "nibp", startTime);
            recorder.writeHeader(false, startTime, dataDir, nibpFileName);
        }

        if (measureHelper == null){
            // 未连接或未识别
            int messageResId = R.string.undefined_device_type;
            showError(messageResId);
            return;
        }
        // Set only after the helper check, so an unrecognized device leaves the session stopped.
        measuring = true;
        CSCalibrateInfo SMCalibrationSetting = new CSCalibrateInfo();
        SMCalibrationSetting.setSendDevice(false);
        int agen;
        int height = 175, weight = 60, age = 35;
       agen = userInfoBean.getSex();

        if (userInfoBean.getHeight() != 0) {
            height = userInfoBean.getHeight();
        }
        if (0 != userInfoBean.getWeight()) {
            weight = (int) userInfoBean.getWeight();
        }
        if (0 != userInfoBean.getBirthdate()) {
            int realAge = CSDateFormatUtil.getAgeByBirthday(userInfoBean.getBirthdate());
            age = realAge > 0 ? realAge : 25;
        }
        if(null != userInfoBean.getIsHeight()){
            SMCalibrationSetting.setIsHypertension(userInfoBean.getIsHeight());
        }
        SMCalibrationSetting.setDrug(userInfoBean.getDrug());
        SMCalibrationSetting.setAge(age);
        SMCalibrationSetting.setAgent(agen);
        SMCalibrationSetting.setHeight(height);
        SMCalibrationSetting.setWeight(weight);
            // Stays visible until the first 168 wave sample arrives in onMeasuringWave.
            showLoading(getString(R.string.common_new_measuring), false);
           loading = true;
        SMCalibrationSetting.setHighWave(PreferenceStore.isMeasureHighWave());
        measureHelper.startMeasure(
                new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_DRINK,
                SMCalibrationSetting),
                new DrinkMeasureActivity.MeasureCallback(DrinkMeasureActivity.this));
        mStartOrStopTv.setText(R.string.home_measure_stop);
        CSLOG.i(TAG, "Start measure");
    }


    /**
     * Toggles on the static measuring flag: stop finishes with type 0, which also closes the
     * screen; start clears the wave surface and begins a new session.
     */
    @OnClick({R.id.tv_startOrStop})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.tv_startOrStop:
                if (measuring) {
                    mStartOrStopTv.setText(R.string.home_measure_start);
                    CSLOG.i(TAG, "measureOver5");
                    finishMeasure(0);
                } else {
                    bpWave.resetSurface();
                    bpWave.startDrawing();
                    startMeasure();
                    mStartOrStopTv.setText(R.string.home_measure_stop);
                }
                break;
        }
    }

    /**
     * Message codes for posting device values to handleMessage, with the values in arg1 and arg2.
     */
    private static final int MSG_NIBP = 10001;
    private static final int MSG_HEART_RATE = 10002;
    private static final int MSG_SPO2 = 10003;

    /**
     * Stores each value first, then refreshes the text through RangeFormat. It returns false, so
     * Handler's own handleMessage still runs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NIBP:
                addNibpValue(msg.arg1, msg.arg2);
                if (active && !isFinishing()) {
                    tvSys.setText(RangeFormat.formatSystolic(msg.arg1, msg.arg2));
                    tvDia.setText(RangeFormat.formatDiastolic(msg.arg1, msg.arg2));
                }
                break;
            case MSG_HEART_RATE:
                addHeartRate(msg.arg1);
                if (active && !isFinishing()) {
                    tvHr.setText(RangeFormat.formatValueOrDash(msg.arg1));
                }
                break;
            case MSG_SPO2:
                addSpo2Value(msg.arg1);
                if (active && !isFinishing()) {
                    tvSpo2.setText(RangeFormat.formatNonZeroValue(msg.arg1));
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Reacts only when the serial matches the current device ID; it shows the 3405 dialog without
     * calling finishMeasure.
     */
    @Override
    public void onDisconnected(String sn, int code, String msg) {
        if (isFinishing())
            return;
        if (sn.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            this.showMeasureError(3405);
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
    protected boolean onBackOrCancelPressed() {
        if (measuring) {
            CSLOG.i(TAG, "measureOver3");
            finishMeasure(0);
        }
        return super.onBackOrCancelPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the bar and drops pending value messages, so no view updates run after destroy.
        if (progressBar != null) {
            progressBar.stop();
        }
        if (handler != null) {
            handler.removeMessages(MSG_NIBP);
            handler.removeMessages(MSG_HEART_RATE);
            handler.removeMessages(MSG_SPO2);
        }
        if (connectHelper != null) {
            connectHelper.connect(false, this);
        }
        super.onDestroy();
    }

    /**
     * These connect callbacks are left empty; this screen reacts only to disconnects.
     */
    @Override
    public void onConnected(CSDeviceInfo info) {
    }

    @Override
    public void onEnableBluetooth(boolean enabled) {
    }

    @Override
    public void onScanDevice(CSDeviceInfo info) {
    }

    @Override
    public void onStopScan(int code) {
    }

    /**
     * Writes each high-wave sample's ecg, ir, red and amb values into the first four slots, with
     * zeros in the last two. An exception on one sample is swallowed, so the rest of the batch is
     * still written.
     */
    public class HighWaveRunnable implements Runnable {

       ArrayList<ZFHighWaveResponse> waves;
        public HighWaveRunnable(ArrayList<ZFHighWaveResponse> waves) {
          this.waves = waves;
        }

        @Override
        public void run() {
            for(ZFHighWaveResponse highWaveResponse :waves) {
                try {
                    if (DrinkMeasureActivity.this.recorder != null) {
                        recorder.writeWaveRecord(highWaveResponse.getEcg(), highWaveResponse.getIr(), highWaveResponse.getRed(), highWaveResponse.getAmb(), 0, 0);
                    }
                } catch (Exception e) {

                }
            }


        }
    }

}
