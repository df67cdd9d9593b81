/*
 * Runs one combined ECG and blood-oxygen measurement session on the connected device. startMeasure
 * opens a realtime record file and starts the device with a calibration profile built from the
 * user. The measure listener feeds wave samples to two wave views and the record, and hands
 * numeric values to handleMessage through the Handler (10001 pressure pair, 10002 heart rate,
 * 10003 SpO2, 10006 rhythm, 10007 and 10008 lead status), which stores samples and updates the
 * views. stopMeasure is reached from the button, the progress bar, the fifth pressure sample, back
 * press or a device error; it averages the samples, then either saves and uploads the result or
 * shows an error dialog. startMeasure, called from initView, clears lists that init creates, so
 * init has to run first.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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
import com.draralor.bean.measure.CSMeasureData;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.bean.measure.NibpDatabean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.file.cache.GzipUtils;
import com.draralor.file.cache.RealtimeDataWriter;
import com.draralor.calibrate.PcoApi;
import com.draralor.measure.format.RangeFormat;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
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
import com.draralor.utils.CSStringUtils;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Title:PpgAndEcgMeasureActivity
 * <p>
 * Description: 心电血氧测量
 */

public class PpgAndEcgMeasureActivity extends BaseTitleActivity
        implements MeasureProgressBar.OnFinishListener, CSConnectListener, Handler.Callback {

    private static final String logTag = PpgAndEcgMeasureActivity.class.getSimpleName();

    /**
     * Static, so the flag is shared by every instance of this activity and read by the listener
     * callbacks; startMeasure sets it, stopMeasure clears it, and while it is false wave samples
     * are neither drawn nor written and pressure samples are not kept.
     */
    private static boolean isMeasuring = false;
    /**
     * Connection helper for the device's connect type; init registers this activity as its
     * listener, which is how onDisconnected reaches showErrorDialog.
     */
    DeviceConnection connectHelper;
    /**
     * Start/stop button: doClick matches its id, startMeasure labels it "stop" and stopMeasure
     * labels it "start" again.
     */
    @BindView(R.id.ppg_and_ecg_measure_activity_view)
    TextView mStartOrStopTv;
    // 心电状态 0 正常  1导联脱落
    int ecgLeadStatus = 0;
    // 血氧状态 0 正常  1导联脱落
    int spo2LeadStatus = 0;
    /**
     * Fed by onMeasuringWave with type 168 samples while isMeasuring is true.
     */
    @BindView(R.id.ppg_bp_wave)
    public WaveByEraseView bpWave;
    /**
     * Fed by onMeasuringWave with type 160 samples; startMeasure sets its range to 4096 and its
     * gain to 2.
     */
    @BindView(R.id.ppg_ecg_wave)
    public WaveByEraseView ecgWave;
    /**
     * startMeasure sets its maximum to 60,000 and the first wave sample starts it; when it
     * completes, onFinish ends the session with stopMeasure(1).
     */
    @BindView(R.id.measure_progress_bar)
    MeasureProgressBar progressBar;
    /**
     * 当前测量结果结束以来，是否第一次点击开始按钮，测量界面相关绘制，状态初始化等。
     */
    boolean firstStart = true;

    /**
     * Profile read in init; its pid names the record folder, and its sex, height, weight, birth
     * date and related flags fill the calibration info.
     */
    private CSUserInfo userInfo;
    /**
     * 测量操作者
     */
    MeasureOperator measureHelper;

    /**
     * Created in init with this activity as callback, so every message posted by the listener is
     * handled in handleMessage.
     */
    private Handler handler;


    @BindView(R.id.tv_ecg_rhythm)
    TextView tvEcgRhythm;
    /**
     * Shown while the ECG lead status is nonzero; after a valid result stopMeasure also writes the
     * rhythm description into it.
     */
    @BindView(R.id.tv_ecg_lead)
    TextView tvEcgLead;
    /**
     * Made visible by message 10007 while the blood-oxygen lead status is nonzero.
     */
    @BindView(R.id.ppg_and_ecg_measure_activity_view_6)
    TextView tvOxygenLead;
    @BindView(R.id.ecg_test_measure_activity_view)
    TextView tvHr;
    @BindView(R.id.tv_sys)
    TextView tvSys;
    @BindView(R.id.tv_dia)
    TextView tvDia;
    @BindView(R.id.tv_spo2)
    TextView tvSpo2;

    /**
     * 记录数据，用于保存成记录文件
     */
    private RealtimeDataWriter measureRecorder;
    /**
     * 记录文件路径
     */
    private String basePath;
    /**
     * 记录文件名
     */
    private String recordName;
    /**
     * 压缩文件路径
     */
    private String compressedPath;

    /**
     * 是否正在采集数据
     */
    private boolean isRecording = true;
    /**
     * Cancelled and cleared by stopMeasure, cancelled by the first ECG wave sample after loading,
     * and cancelled again in onDestroy.
     */
    CountDownTimer countDownTimer;
    /**
     * Set at each start; used as the record start time, as the prefix of measureId, as sts in the
     * upload and against endTime for the 20-second check.
     */
    private long startTime;
    /**
     * Set by stopMeasure; with startTime it gives the session length and the ets sent with the
     * upload.
     */
    private long endTime;
    /**
     * startTime in milliseconds followed by a 7-character random string; stored with the
     * compressed record's upload entry.
     */
    private String measureId;
    /**
     * 是否被暂停过
     */
    boolean wasPaused = false;
    /**
     * Once showErrorDialog has raised the disconnect dialog, this flag makes every later
     * showErrorDialog call return at once, so no other error dialog is shown on top.
     */
    boolean disconnectDialogShown = false;
    /**
     * Samples for the current session only: startMeasure clears all four lists and
     * buildAverageResult averages the first three.
     */
    private List<Integer> hrValues;
    private List<NibpDatabean> bpSamples;
    private List<Integer> spo2Values;
    private List<Integer> rhythmValues;
    /**
     * Last rhythm code reported by the device, set both in the listener and in handleMessage;
     * stopMeasure maps codes 1 to 6 to text, and any other value clears the rhythm view.
     */
    int ecgRhythmType;
    /**
     * Only positive rates are kept, so the 0 that the listener posts to blank the view never
     * lowers the average.
     */
    private void recordHeartRate(int hr) {
        if (hr > 0&&isRecording&&hrValues!=null) {
            hrValues.add(Integer.valueOf(hr));
        }
    }
    /**
     * A pair is kept only while isMeasuring is true and both values are positive.
     */
    private void recordBloodPressure(int sys, int dia) {
        if (isMeasuring && bpSamples != null && sys > 0 && dia > 0) {
            NibpDatabean bpData = new NibpDatabean(sys, dia);
            bpSamples.add(bpData);
            // With autoStopEnabled false, the fifth stored pair ends the session through
            // stopMeasure(1), unless the connected device's data source is a ring source; if
            // reading the device info throws, the session is ended anyway. stopMeasure clears
            // isMeasuring, so later pairs are not added.
            if (!autoStopEnabled && bpSamples.size() >= 5) {
                try {
                    if (!CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                        stopMeasure(1);
                    }
                } catch (Exception e) {
                    stopMeasure(1);
                }
            }
        }
    }

    /**
     * Same rule as heart rate: only positive readings while isRecording is true, so posted zeros
     * are not counted.
     */
    private void recordSpo2(int spo2Value) {
        if (spo2Value > 0&&isRecording&&spo2Values!=null) {
            spo2Values.add(Integer.valueOf(spo2Value));
        }
    }
    /**
     * Averages each list on its own with long sums and integer division, which truncates; an empty
     * list yields 0 for that value, and a bean is always returned. The lists must already exist,
     * so init has to have run.
     */
    private NibpDatabean buildAverageResult() {
        int systolic = 0;
        int diastolic = 0;
        if (bpSamples.size() > 0) {
            long sysSum = 0;
            long diaSum = 0;
            for (int i = 0; i < bpSamples.size(); i++) {
                sysSum += bpSamples.get(i).getSys();
                diaSum += bpSamples.get(i).getDia();
            }
            // Example: systolic samples 120, 121 and 123 sum to 364, and 364 / 3 gives 121.
            systolic = (int) (sysSum / bpSamples.size());
            diastolic = (int) (diaSum / bpSamples.size());
        }

        int heartRate = 0;
        if (hrValues.size() > 0) {
            long heartRateSum = 0;
            for (int i = 0; i < hrValues.size(); i++) {
                heartRateSum += hrValues.get(i);
            }
            heartRate = (int) (heartRateSum / hrValues.size());
        }

        int bloodOxygen = 0;
        if (spo2Values.size() > 0) {
            long bloodOxygenSum = 0;
            for (int i = 0; i < spo2Values.size(); i++) {
                bloodOxygenSum += spo2Values.get(i);
            }
            bloodOxygen = (int) (bloodOxygenSum / spo2Values.size());
        }

        NibpDatabean nibpDatabean = new NibpDatabean(systolic, diastolic, heartRate, bloodOxygen);
        return nibpDatabean;
    }
    /**
     * The Bluetooth and scan callbacks of the connect listener need no action on this screen.
     */
    @Override
    public void onEnableBluetooth(boolean enable) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onStopScan(int result) {

    }
    /**
     * Read in init from PreferenceStore.isMeasureTestNurse; only when it is false do five valid
     * pressure pairs end the session early.
     */
    boolean autoStopEnabled = false;
    /**
     * type selects the ending: 0 from back press, 1 for a normal end (button, progress bar, fifth
     * pressure pair), 2 to stop the device without judging a result, and values above 10000 for a
     * device error with 10000 added to its code.
     */
    private void stopMeasure(int type) {
        CSLOG.i(logTag, "type = " + type);
        // Cleared first, so listener callbacks that arrive while stopping no longer draw, write
        // waves or keep pressure pairs.
        isMeasuring = false;
        endTime = System.currentTimeMillis();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (progressBar != null) {
            progressBar.stopProgress();
        }
        mStartOrStopTv.setText(R.string.start_measure);
        if (null != measureRecorder) {
            // Only sessions longer than 20 s get a finished record that is compressed and queued
            // for upload; a 15,000 ms session just closes the writer and queues nothing.
            if ((endTime - startTime) > 20 * 1000) {
                measureRecorder.writeNibpRecord(
                        CSDeviceInfo.getDeviceTypeFileName(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()),
                        endTime);
                compressedPath = compressRecord(basePath + recordName);
            } else {
                measureRecorder.finish();
            }
        }

        // Rhythm text is set on every stop, valid or not, from the last code seen.
        switch (ecgRhythmType){
            case 1:// 1正常
                tvEcgRhythm.setText(R.string.normal);
                break;

            case 2:// 2窦性心动过速
                tvEcgRhythm.setText(R.string.sinus_tachycardia);
                break;

            case 3:// 3窦性心动过缓
                tvEcgRhythm.setText(R.string.sinus_bradycardia);
                break;
            case 4:// 4间歇性心率不齐
                tvEcgRhythm.setText(R.string.intermittent_overbeat);
                break;

            case 5:// 5连续性心率不齐
                tvEcgRhythm.setText(R.string.rhythm_is_irregular);
                break;
            case 6:// 6严重心律不齐
                tvEcgRhythm.setText(R.string.serious_rhythm_is_irregular);
                break;
            default:
                tvEcgRhythm.setText("");
                break;
        }

        // finish() only schedules closing the activity, so this method carries on with averaging
        // and the result handling below.
        if (type == 0) {   //0 主动退出
            measureHelper.stopMeasure(new CSBaseMeasureConfig(
                    CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE, Integer.valueOf(0)), new BaseListener(this));
            finish();
        }

        // Stops the device and returns before averaging, so no result is saved and no dialog
        // appears.
        if (type == 2) {
            measureHelper.stopMeasure(new CSBaseMeasureConfig(
                    CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE, Integer.valueOf(0)), new BaseListener(this));
            return;
        }
        NibpDatabean averageData = buildAverageResult();

        // The session counts as successful only when both averaged pressures are positive; heart
        // rate and SpO2 may still be 0.
        if (averageData != null && averageData.getSys() > 0 && averageData.getDia() > 0) {    //本次测量是否有效标识
            measureHelper.stopMeasure(new CSBaseMeasureConfig(
                    CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE, Integer.valueOf(0)), new BaseListener(this));
            // The views are refreshed with the session averages rather than the last live reading.
            tvSys.setText(RangeFormat.formatSystolic(averageData.getSys(), averageData.getDia()));
            tvDia.setText(RangeFormat.formatDiastolic(averageData.getSys(), averageData.getDia()));

            tvHr.setText(RangeFormat.formatValueOrDash(averageData.getHr()));
            tvSpo2.setText(RangeFormat.formatNonZeroValue(averageData.getSpo2()));
            Intent intent = new Intent(PpgAndEcgMeasureActivity.this, NibpResultActivity.class);
            CSMeasureData measureData = new CSMeasureData();
            measureData.setSts(startTime);
            measureData.setSys(averageData.getSys());
            measureData.setDia(averageData.getDia());
            measureData.setHr(averageData.getHr());
            measureData.setSpo2(averageData.getSpo2());
            // Writes the local row and starts the upload; the SpO2 and heart rate sent here may be
            // 0 when no samples were kept.
            uploadMeasureData( averageData.getSys(), averageData.getDia(), averageData.getHr(),averageData.getSpo2());
            showMsg(getString(R.string.measure_success));

            // This text is left in place when the rhythm code is outside 1 to 6.
            tvEcgLead.setText("心率节律获取失败");
            switch (ecgRhythmType){
                case 1:// 1正常
                    tvEcgLead.setText("窦性心律");
                    break;

                case 2:// 2窦性心动过速
                    tvEcgLead.setText("心动过速");
                    break;

                case 3:// 3窦性心动过缓
                    tvEcgLead.setText("心动过缓");
                    break;
                case 4:// 4间歇性心率不齐
                    tvEcgLead.setText("间歇性心率不齐");
                    break;

                case 5:// 5连续性心率不齐
                    tvEcgLead.setText("连续心律不齐");
                    break;
                case 6:// 6严重心律不齐
                    tvEcgLead.setText("严重心律不齐");
                    break;
            }

        } else {
            if (isFinishing()) {
                return;
            }
            // Strips the 10000 offset that the listener adds: type 13405 gives 3405, while type 1
            // with no valid pressure gives 1 and the dialog shows that code.
            int errorCode = type % 10000;
            // Every other failure sends the stop with argument 1, where the normal paths send 0.
            if (103 != errorCode) {
                // 低电量停止测量不需要再次发送停止
                measureHelper.stopMeasure(new CSBaseMeasureConfig(
                        CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE, Integer.valueOf(1)), new BaseListener(this));


            }

            if (type > 10000) {
                showErrorDialog(errorCode);
            } else {
                showErrorDialog(errorCode);
            }
        }
    }
    /**
     * uploadMeasureData 保存并上传测量数据
     *
     * @param systolic
     * @param diastolic
     * @param heartRate
     * @param bloodOxygen
     */
    private void uploadMeasureData(final int systolic, final int diastolic, final int heartRate,final int bloodOxygen) {
        // Builds a row from the averages and the connected device, inserts it locally before the
        // network call, then sends it; only a response with code 0 marks that row uploaded, so on
        // any error or other code the local row stays marked as not uploaded.
        final MeasureUploadTable data = new MeasureUploadTable();
        data.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        data.setCalib_type(4);
        data.setSys(systolic);
        data.setDia(diastolic);
        data.setHr(heartRate);
        data.setSpo2(bloodOxygen);
        data.setSts(startTime);
        data.setEts(endTime);
        data.setMposture(0);
        data.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        data.setStatus(1);
        try {
            // Any exception while looking up the stored id, such as a missing login user, falls
            // back to 0.
            data.setCo_id(CSPreferenceSettingUtils.getPCOInfoId(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));
        } catch (Exception e) {
            data.setCo_id(0L);
        }
        data.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        data.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        data.setMeasureMode(1);
        data.setMeasureWay(1);
        MeasureUploadTable.insert(data);
        PcoApi.uploadSinglePcoMeasureInfo(data.getSys(), data.getDia(), data.getSpo2(), data.getHr(), data.getSn(), data.getSts(), data.getEts(), data.getCo_id(), data.getPid(), data.getData_source(),
                data.getLocate_id(), data.getDrinkIndex(), 0, 0, 0, 0, 0, 0, 0, 0, 0).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onSubscribe(Disposable s) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(CSBaseNetResponse result) {
                if (result != null && result.getCode() == 0) {
                    // The row is found again by its start time and pid, the same pair used when it
                    // was inserted.
                    MeasureUploadTable.updateUploadSuccess(data.getSts(), data.getPid());
                }
            }
        });

    }
    /**
     * 弹出错误对话框
     *
     * @param errorCode
     */
    private void showErrorDialog(int errorCode) {
        // Once the disconnect dialog is up, any later error, including another disconnect, shows
        // nothing more.
        if (disconnectDialogShown) {
            return;
        }
        // The flag is set before the dialog is posted, so repeated disconnect reports cannot queue
        // a second one; runOnUiThread puts the dialog on the UI thread whichever thread reports
        // the disconnect, and its only button closes the screen.
        if (errorCode == 3405) {
            disconnectDialogShown = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog disConnectReminder = AlertUtils.createSingleChoiceDialog(
                            PpgAndEcgMeasureActivity.this,
                            new AlertUtils.AlertDialogConfigBuilder()
                                    .setTitle(getString(R.string.dialog_info))
                                    .setContent(getString(R.string.nibp_disconnect_try_again))
                                    .setCanCancelOutSide(false)
                                    .setRightClickDismiss(true)
                                    .setRightListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }));
                    disConnectReminder.show();
                    AlertUtils.updateDialogWidthHeight(disConnectReminder, 5, 9);
                }
            });
            return;
        }
        // The default text appends the code in brackets, for example a device error 3423 reads as
        // the retry message followed by "[3423]"; codes 3707 and 103 get their own messages
        // without a code.
        String errorStr = getString(R.string.measure_fail_please_try_again) + "[" + errorCode + "]";
        if (errorCode == 3707) {
            errorStr = getString(R.string.nibp_detect_motion_error);
        } else if (errorCode == 103) {
            errorStr = getString(R.string.change_device_battery);
        }
        AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(PpgAndEcgMeasureActivity.this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setTitle(getString(R.string.dialog_info))
                        .setContent(errorStr)
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setLeftBtnStr(getString(R.string.cancel))
                        .setRightBtnStr(getString(R.string.fingerwinch_retry))
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry restarts drawing and calls startMeasure, which opens a new
                                // record file, a new measureId and empty sample lists.
                                bpWave.startDrawing();
                                ecgWave.startDrawing();
                                startMeasure();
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
        alertDialog.show();
        AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
    }

    /**
     * Compresses the finished record to path + ".gz" unless that file already exists, then queues
     * an upload entry for the compressed file under the current user and measureId.
     */
    private String compressRecord(String path) {
        String compressedPath = path + ".gz";
        try {
            if (!(new File(compressedPath)).exists()) {
                GzipUtils.gzipFile(new File(path), true);
            }
            UploadFileBean saveFileBean = new UploadFileBean(DraraLorBase.getInstance().getAppMultiKey(), UploadFileBean.FILE_TYPE_MEASURE, String.valueOf(VitaPhoneApplication.getInstance().getUserInfo().getPid()), compressedPath, recordName, measureId, false, startTime, DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
            UploadFileBean.insert(saveFileBean);

            // Only logs every pending measure-type upload entry; it has no effect on the returned
            // path.
            List<UploadFileBean> list = UploadFileBean.getNotUploadAllTableToList(UploadFileBean.FILE_TYPE_MEASURE);
            if (null != list) {
                for (UploadFileBean bean : list) {
                    CSLOG.i(logTag, "id = " + bean.toString());
                }
            }
            // An Exception in any step returns the uncompressed path, while any other Throwable
            // still returns the ".gz" path.
            return compressedPath;
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        } catch (Throwable t) {
            return compressedPath;
        }
    }

    /**
     * Initialize title.
     */
    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        // Sets the screen title from the ECG and SpO2 measure string.
        setTitle(R.string.title_ecg_spo2_measure);
    }


    private void startMeasure() {
        startTime = System.currentTimeMillis();
        // Example: a start time in milliseconds followed by 7 random characters, so two starts in
        // the same millisecond still get different ids.
        measureId = startTime + CSStringUtils.getRandomString(7);
        // startTime and the recorder are set before the helper check, so they change
        // even when the start is refused.
        measureRecorder = new RealtimeDataWriter();
        // Records go under the internal realtime-measure directory in a folder named by the user's
        // pid; this reads userInfo without a null check, so init must have loaded it.
        basePath = CSFileUtils.getInternalFileDirPath(this, getString(R.string.realtime_measure_dir)) + "/" + userInfo.getPid() + "/";
        recordName = measureRecorder.buildFileName(CSDeviceInfo.getDeviceTypeFileName(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()), "ecg", startTime);
        measureRecorder.writeHeader(true, startTime, basePath, recordName);
        // Clearing here makes the averages in stopMeasure cover only this session.
        hrValues.clear();
        bpSamples.clear();
        spo2Values.clear();
        rhythmValues.clear();
        if (null == measureHelper) {
            showError(R.string.device_disconnected);
            return;
        }
        // Set only after a helper is found, so a refused start leaves isMeasuring false and the
        // button still says "start".
        isMeasuring = true;
        CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
        calibrateInfo.setSendDevice(true);

        // Defaults apply when there is no profile or a field is 0; with a birth date, an age of 0
        // or below becomes 25, without one it stays 35.
        int ageValue = 35;
        int heightValue = 175;
        int weightValue = 60;
        int genderValue = 107;
        if (null != userInfo) {
            genderValue = userInfo.getSex();
            if (0 != userInfo.getHeight()) {
                heightValue = userInfo.getHeight();
            }

            if (0 != userInfo.getWeight()) {
                weightValue = (int) userInfo.getWeight();
            }
            if (0 != userInfo.getBirthdate()) {
                // Example: a birth date giving age 42 sends 42; one giving 0 sends 25.
                ageValue = (CSDateFormatUtil.getAgeByBirthday(userInfo.getBirthdate())) > 0 ?
                        (CSDateFormatUtil.getAgeByBirthday(userInfo.getBirthdate())) : 25;
            }
            if (null != userInfo.getIsHeight()) {
                calibrateInfo.setIsHypertension(userInfo.getIsHeight());
            }
            calibrateInfo.setDrug(userInfo.getDrug());
        }
        calibrateInfo.setAge(ageValue);
        calibrateInfo.setAgent(genderValue);
        calibrateInfo.setHeight(heightValue);
        calibrateInfo.setWeight(weightValue);
        // The loading dialog stays up until the first wave sample of either type arrives.
        showLoading(getString(R.string.measuring), false);
        loadingShown = true;
        ecgWave.setMaxData(4096);
        ecgWave.setExpandGain(2);
        // ECG trace drawn in a semi-transparent pink (alpha 100, red 255, blue 102).
        ecgWave.setWaveColor(Color.argb(100, 255, 0, 102));
        // Values from a previous session are replaced with the formatter's empty form before new
        // results arrive.
        tvSys.setText(RangeFormat.formatSystolic(0, 0));
        tvDia.setText(RangeFormat.formatDiastolic(0, 0));
        tvHr.setText(RangeFormat.formatValueOrDash(0));
        tvSpo2.setText(RangeFormat.formatNonZeroValue(0));
        // When firstStart is false the wave views are cleared and restarted before the new
        // session.
        if (!firstStart) {
            bpWave.resetSurface();
            bpWave.reset();
            ecgWave.resetSurface();
            ecgWave.reset();
            bpWave.startDrawing();
            ecgWave.startDrawing();
            firstStart = false;
        }

        // Results come back through MeasureListener: numbers to onMeasuringValue, samples to
        // onMeasuringWave and failures to onError.
        measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE, calibrateInfo), new MeasureListener(this));
        mStartOrStopTv.setText(R.string.stop_measure);
        // 60 * 1000 gives a bar of 60,000 units; its completion ends the session through onFinish.
        progressBar.setmMaxValue(60 * 1000);
        CSLOG.i(logTag, "Start measure");
    }

    /**
     * The one button toggles: while measuring it ends the session as a normal stop (type 1),
     * otherwise it starts a new one.
     */
    @OnClick
    void doClick(View v) {
        int i = v.getId();
        if (i == R.id.ppg_and_ecg_measure_activity_view) {
            if (isMeasuring) {
                CSLOG.i(logTag, "measureOver5");
                stopMeasure(1);
            } else {
                startMeasure();
            }
        }
    }

    /**
     * The type Base listener.
     */
    private static class BaseListener implements CSBaseListener {
        /**
         * A weak reference, so a stop request still pending does not keep a closed activity
         * reachable.
         */
        private WeakReference<PpgAndEcgMeasureActivity> activityRef;

        private BaseListener(PpgAndEcgMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Stop request outcomes are only logged; a failed stop leaves the screen as stopMeasure
         * left it.
         */
        @Override
        public void onError(int type, int errorCode, String error) {
            CSLOG.i("cjc", "errorCode" + errorCode + "    onError:" + error);

        }

        @Override
        public void onSuccess(int type, Object obj) {
            CSLOG.i("cjc", "onSuccess");
        }
    }


    /**
     * The type Measure listener.
     */
    private class MeasureListener implements CSMeasureListener {
        /**
         * An inner class, so besides the weak reference it also reads the activity's handler,
         * recorder and pulse fields directly.
         */
        private WeakReference<PpgAndEcgMeasureActivity> activityRef;

        private MeasureListener(PpgAndEcgMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int i, Object o) {
            CSLOG.i(logTag, "onSuccess  " + o.toString());
        }

        /**
         * Values at -1 or below are treated as absent, and -2 posts 0 so the view shows its empty
         * form; each branch also writes the value into the record in its own slot.
         */
        @Override
        public void onMeasuringValue(int type, Object data) {    // 数字值
            ZFMeasureResultResponse result = (ZFMeasureResultResponse) data;
            PpgAndEcgMeasureActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }

            if (result.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_NIBP) {      //测量结果数值
                if (result.getSys() > -1 && result.getDia() > -1) {
                    int add_sys = result.getSys();
                    int add_dia = result.getDia();
                    if (handler != null) {
                        // Systolic travels in arg1 and diastolic in arg2 of message 10001.
                        handler.obtainMessage(10001, add_sys, add_dia).sendToTarget();
                    }
                    try {
                        if (null != measureRecorder) {
                            measureRecorder.writeExtraRecord(-1, add_sys, add_dia, -1);
                        }
                    } catch (Exception e) {
                    }
                } else if (-2 == result.getSys()) {
                    if (handler != null) {// 血压显示--/--
                        handler.obtainMessage(10001, 0, 0).sendToTarget();
                    }
                }
                // A positive pulse is remembered with its time, and removeMessages drops any
                // heart-rate update not yet handled so only the newest one is shown.
                if (result.getPulse() > -1) {
                    int pulse = result.getPulse();
                    if (pulse > 0) {
                        // 记录最后一次脉搏的值和时间
                        lastPulse = pulse;
                        lastPulseTime = System.currentTimeMillis();
                        if (handler != null) {
                            Message message = new Message();
                            message.what = 10002;
                            message.arg1 = pulse;
                            handler.removeMessages(10002);
                            handler.sendMessage(message);
                        }
                        try {
                            if (null != measureRecorder && isRecording) {
                                measureRecorder.writeExtraRecord(pulse, -1, -1, -1);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                CSLOG.d(logTag, "  test lastPr=" + lastPulse + "  lastPrTime=" + lastPulseTime);

                // The heart-rate field is used only when no pulse has been seen or the last one is
                // older than 1300 ms. Example: pulse at time t, heart rate at t + 500 is ignored,
                // at t + 1400 it is shown and recorded.
                if (lastPulse <= 0 || System.currentTimeMillis() - lastPulseTime > 1300) {
                    if (result.getHr() > -1) {
                        int hr = result.getHr();
                        if (handler != null) {
                            Message m = new Message();
                            m.what = 10002;
                            m.arg1 = hr;
                            handler.removeMessages(10002);
                            handler.sendMessage(m);
                        }
                        try {
                            if ((null != measureRecorder) && (isRecording)) {
                                measureRecorder.writeExtraRecord(hr, -1, -1, -1);
                            }
                        } catch (Exception e) {
                        }
                    } else if (-2 == result.getHr() && null != handler) {
                        Message m = new Message();
                        m.what = 10002;
                        m.arg1 = 0;
                        handler.removeMessages(10002);
                        handler.sendMessage(m);
                    }
                }

                // SpO2 goes to message 10003 in arg1.
                if (result.getOxygen() > -1) {
                    int oxygen = result.getOxygen();
                    if (handler != null) {
                        handler.obtainMessage(10003, oxygen, 0).sendToTarget();
                    }
                    try {
                        if (null != measureRecorder && isRecording) {
                            measureRecorder.writeExtraRecord(-1, -1, -1, oxygen);
                        }
                    } catch (Exception e) {
                    }
                } else if (-2 == result.getOxygen() && null != handler) {
                    handler.obtainMessage(10003, 0, 0).sendToTarget();
                }
            } else if (ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS == result.getResultType()) {
                // 血氧导联状态  0 正常   1 脱落
                if (result.getLeadStatus() == 1) {
                    CSLOG.d(logTag, "血氧导联脱落  " + result.toString());
                } else {
                    CSLOG.d(logTag, "血氧导联正常  " + result.toString());
                }
                // The status is kept on the activity for handleMessage's pressure display and
                // forwarded as message 10007; this branch uses handler without a null check.
                spo2LeadStatus = result.getLeadStatus();
                handler.obtainMessage(10007, result.getLeadStatus(), 0).sendToTarget();
            } else if (ZFMeasureResultResponse.RESULT_TYPE_ECG_LEAD_STATUS == result.getResultType()) {

                if (result.getLeadStatus() == 1) {
                    CSLOG.d(logTag, "心电导联脱落  " + result.toString());
                } else {
                    CSLOG.d(logTag, "心电导联正常  " + result.toString());
                }
                ecgLeadStatus = result.getLeadStatus();
                handler.obtainMessage(10008, result.getLeadStatus(), 0).sendToTarget();
            } else if (ZFMeasureResultResponse.RESULT_TYPE_ECG_RHYTHM == result.getResultType()) {
                // Only an Integer payload is accepted; it becomes the current rhythm and is also
                // posted as 10006.
                if (result.getData() != null && result.getData() instanceof Integer) {
                    CSLOG.d(logTag, "心电节律  " + result.toString());
                    ecgRhythmType = (int) result.getData();
                    handler.obtainMessage(10006, (int) result.getData(), 0).sendToTarget();
                }
            }
        }

        /**
         * Only code 102 with a message containing "[16", "[23" or "[24", or codes 3496, 3405, 3423
         * and 103, end the session; every other error is only logged.
         */
        @Override
        public void onError(int i, int i1, String s) {

            CSLOG.d("cjc", "nibpMeasureActivity onError errorCode : " + i1 + " errorMsg : " + s);
            if ((((i1 == 102 && s.contains("[16")) || (i1 == 102 && s.contains("[23")) || (i1 == 102 && s.contains("[24"))) || i1 == 3496 || i1 == 3405 || i1 == 3423 || i1 == 103)) {
                PpgAndEcgMeasureActivity activity = activityRef.get();
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                activity.hideLoading();
                if (isMeasuring) {
                    CSLOG.i(logTag, "measureOver2");
                    // Adding 10000 routes the code to stopMeasure's failure path: 3405 becomes
                    // 13405, which stopMeasure turns back into 3405 and shows the disconnect
                    // dialog.
                    activity.stopMeasure(10000 + i1);
                }
            }
        }

        @Override
        public void onMeasuringWave(int i, int type, Object data) {
            PpgAndEcgMeasureActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }
            // Type 160 is the ECG wave and 168 the pressure wave. Whichever arrives first after
            // loading clears loadingShown and starts the progress bar.
            if (type == 160) {
                // 心电的波形
                if (activity.loadingShown) {
                    activity.hideLoading();
                    activity.loadingShown = false;
                    activity.progressBar.startProgress();
                    if (activity.countDownTimer != null) {
                        activity.countDownTimer.cancel();
                    }
                }
                if (isMeasuring) {
                    // Samples from this one data source are inverted against 4095 before drawing,
                    // so 1000 is drawn as 3095; the record keeps the raw value.
                    if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
                        activity.ecgWave.addData(4095 - (int) data);
                    } else {
                        activity.ecgWave.addData((int) data);
                    }
                }

                try {
                    if ((activityRef.get() != null) && (activityRef.get().measureRecorder != null) && isMeasuring) {
                        // ECG samples go into the fifth slot of the wave record and pressure
                        // samples into the sixth.
                        activityRef.get().measureRecorder.writeWaveRecord(0, 0, 0, 0, (int) data, 0);
                    }
                } catch (Exception e) {

                }
            } else if (type == 168) {
                // 血压的波形
                if (activity.loadingShown) {
                    activity.hideLoading();
                    activity.loadingShown = false;
                    activity.progressBar.startProgress();
                }
                if (isMeasuring) {
                    activity.bpWave.addData((int) data);
                }
                try {
                    if ((activityRef.get() != null) && (activityRef.get().measureRecorder != null) && isMeasuring) {
                        activityRef.get().measureRecorder.writeWaveRecord(0, 0, 0, 0, 0, (int) data);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Handles messages.
     *
     * @param msg A {@link Message Message} object
     * @return True if no further handling is desired
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Runs through the Handler created in init; returns false for every message.
        switch (msg.what) {
            case 10003:
                // The sample is offered to the list even when the view is not updated.
                recordSpo2(msg.arg1);
                if (isRecording) {
                    tvSpo2.setText(RangeFormat.formatNonZeroValue(msg.arg1));
                }
                break;
            case 10001:     //血压数据显示
                if (isRecording) {
                    // A "--/--" result keeps the pair out of the averages; the views then change
                    // only while the SpO2 lead status is nonzero, otherwise the last values stay
                    // on screen.
                    String strBP = RangeFormat.formatPressurePair(msg.arg1, msg.arg2);
                    if ("--/--".equalsIgnoreCase(strBP)) {
                        if (spo2LeadStatus != 0) {
                            tvSys.setText(RangeFormat.formatSystolic(msg.arg1, msg.arg2));
                            tvDia.setText(RangeFormat.formatDiastolic(msg.arg1, msg.arg2));
                        }
                    } else {
                        recordBloodPressure(msg.arg1, msg.arg2);
                        tvSys.setText(RangeFormat.formatSystolic(msg.arg1, msg.arg2));
                        tvDia.setText(RangeFormat.formatDiastolic(msg.arg1, msg.arg2));
                    }
                }
                break;
            case 10002:
                // Zero, sent to blank the view, reaches recordHeartRate but is not stored.
                recordHeartRate(msg.arg1);
                if (isRecording) {
                    tvHr.setText(RangeFormat.formatValueOrDash(msg.arg1));
                }
                break;
            case 10007:
                // 血氧导联状态  0 正常   1 脱落

                if (msg.arg1 != 0) {
                    tvOxygenLead.setVisibility(View.VISIBLE);
                } else {
                    tvOxygenLead.setVisibility(View.INVISIBLE);
                }
                break;


            case 10008:
                // 心电导联状态  0 正常   1 脱落
                if (msg.arg1 != 0) {
                    tvEcgLead.setVisibility(View.VISIBLE);
                } else {
                    tvEcgLead.setVisibility(View.INVISIBLE);
                }
                break;

            case 10006:  //心电节律
                // The rhythm code is both appended to rhythmValues and made current for
                // stopMeasure's text.
                if ( isRecording) {
                    rhythmValues.add(msg.arg1);
                    ecgRhythmType = msg.arg1;
                }

                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Initialize view.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        // The session starts as soon as the view is ready, without a button press.
        super.initView(savedInstanceState);
        initTitle();
        progressBar.setOnFinishListener(this);
        startMeasure();
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Created before the lists and the helper, because initView's startMeasure needs all of
        // them.
        handler = new Handler(this);
        hrValues = new ArrayList<>();
        bpSamples = new ArrayList<>();
        spo2Values = new ArrayList<>();
        rhythmValues = new ArrayList<>();
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        // May be null for an unmatched data source, in which case startMeasure shows the
        // disconnected message and does not start.
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        if (connectHelper != null) {
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }
        // Read once here; a change to the preference takes effect on the next opening of the
        // screen.
        autoStopEnabled = PreferenceStore.isMeasureTestNurse();
    }

    /**
     * Called when back pressed.
     *
     * @return the boolean
     */
    @Override
    protected boolean onBackOrCancelPressed() {
        // A back press while measuring stops the device with type 0 and closes the screen before
        // the base class handles the press.
        if (isMeasuring) {
            CSLOG.i(logTag, "measureOver3");
            stopMeasure(0);
        }
        return super.onBackOrCancelPressed();
    }

    /**
     * Updates content view.
     */
    @Override
    protected void updateContentView() {
        super.updateContentView();
        // The layout is set here, and the bound views depend on it.
        setContentView(R.layout.activity_ppg_ecg_measure);
    }

    /**
     * Called when destroy.
     */
    @Override
    protected void onDestroy() {
        // Removes every message code the listener posts, so pending updates are not handled after
        // the views are gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (handler != null) {
            handler.removeMessages(10001);
            handler.removeMessages(10002);
            handler.removeMessages(10003);

            handler.removeMessages(10006);
            handler.removeMessages(10007);
            handler.removeMessages(10008);
        }
        if (connectHelper!=null)
            connectHelper.connect(false, this);
        super.onDestroy();
    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    /**
     * Only a disconnect of the device this screen measures with raises the dialog; the id
     * comparison ignores case.
     */
    @Override
    public void onDisconnected(String lastScanDeviceId, int cutOff, String manufacturer) {
        if (isFinishing()) {
            return;
        }
        if (lastScanDeviceId.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showErrorDialog(3405);
        }
    }

    /**
     * Finishes.
     */
    @Override
    public void onFinish() {
        // Progress bar completion after the full bar is a normal end, the same as pressing stop.
        if (isMeasuring) {
            CSLOG.i(logTag, "measureOver4");
            stopMeasure(1);
        }
    }

    /**
     * Called when pause.
     */
    @Override
    protected void onPause() {
        // Remembered so onResume can tell the wave views they are coming back.
        super.onPause();
        wasPaused = true;
    }

    /**
     * Called when resume.
     */
    @Override
    protected void onResume() {
        // After any pause the wave views are flagged with setBackFromRetry(true); exceptions there
        // are only printed.
        super.onResume();
        if (wasPaused) {
            try {
                bpWave.setBackFromRetry(true);
                ecgWave.setBackFromRetry(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Last pulse.
     */
    int lastPulse = 0;
    /**
     * The Last pulse time.
     */
    long lastPulseTime = 0L;
    /**
     * Set by startMeasure together with the loading dialog; while it is true the progress bar has
     * not started.
     */
    boolean loadingShown=false;
}
