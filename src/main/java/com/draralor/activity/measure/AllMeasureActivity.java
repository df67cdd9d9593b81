/*
 * Runs a combined vital-signs measurement screen. It starts a measurement on the connected device
 * and receives values and waveforms through MeasureResultListener, which posts them as Handler
 * messages. On the thread that created the Handler, handleMessage updates the views and collects
 * readings into per-signal lists. A CountDownTimer moves the progress bar and ends the run, and a
 * run can also end from the stop button, the back key, enough HRV and blood-pressure data, or
 * selected device errors. finishMeasure then stops the device, reduces the lists to one result
 * through calculateResult, keeps and compresses the raw recording, and passes the result to
 * saveAndUpload for local storage and network upload.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.file.UploadFileBean;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.bean.measure.NibpDatabean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.calibrate.PcoApi;
import com.draralor.measure.format.RangeFormat;
import com.draralor.file.cache.GzipUtils;
import com.draralor.file.cache.RealtimeDataWriter;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.phone.AppConfig;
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
import com.draralor.view.progress.SectorProgressbar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the progress-bar finish callback, the connection callbacks and Handler.Callback
 * itself. Because of this, the Handler built in init with this as its callback delivers every
 * posted message to handleMessage below.
 */
public class AllMeasureActivity extends BaseTitleActivity implements MeasureProgressBar.OnFinishListener, CSConnectListener, Handler.Callback {
    private static final String TAG = AllMeasureActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this activity in the process. It is set true in
     * startMeasure only after measureHelper proves non-null, and set false in finishMeasure. Both
     * listener callbacks read it to decide whether waves are drawn and recorded and whether a
     * device error ends the run.
     */
    private static boolean isMeasuring = false;
    MeasureOperator measureHelper;
    DeviceConnection connectHelper;
    /**
     * Holds the latest rhythm code from the device. finishMeasure maps the codes 1 to 6 to text,
     * and any other value, including the initial 0, gives a blank rhythm line.
     */
    int arrhythmiaType;
    /**
     * Lead status as reported by the device, where 0 is the only value handled as attached;
     * spo2LeadStatus is read by the BLOOD_PRESSURE case of handleMessage.
     */
    int ecgLeadStatus = 0;
    int spo2LeadStatus = 0;
    boolean waveReady = true;
    /**
     * Kept in a field so that a restart, finishMeasure and onDestroy can cancel the running timer.
     */
    CountDownTimer countDownTimer;
    @BindView(R.id.WaveBp)
    public WaveByEraseView bpWave;
    @BindView(R.id.WaveEcg)
    public WaveByEraseView ecgWave;
    @BindView(R.id.tv_pst_value)
    public TextView tvBodySurfaceTempValue;
    @BindView(R.id.tv_envTempText)
    public TextView tvEnvTempValue;
    @BindView(R.id.tv_bT_Value)
    public TextView tvBodyTempValue;
    @BindView(R.id.progress_bar)
    SectorProgressbar progressBar;
    @BindView(R.id.tv_start_or_stop)
    TextView mStartOrStopTv;
    @BindView(R.id.nibp_value)
    TextView tvNibp;
    @BindView(R.id.tv_heartRateText)
    TextView tvHr;
    @BindView(R.id.tv_SPO2)
    TextView tvSpo2;
    @BindView(R.id.tv_respiratory)
    TextView tvRespiratory;
    @BindView(R.id.tv_ecgLead)
    TextView tvEcgLead;
    @BindView(R.id.tv_ecgRhythm)
    TextView tvEcgRhythm;
    @BindView(R.id.tv_oxygenLead)
    TextView tvOxygenLead;

    /**
     * Readings are added only while collecting is true and values are positive. calculateResult
     * averages heart rate, blood pressure and SpO2, and takes only the last element of every other
     * list.
     */
    private List<Integer> heartRates;
    private List<NibpDatabean> nibpList;
    private List<Integer> spo2List;
    private List<ZFHrvResultBean> hrvList;
    private List<Integer> respiratoryList;
    private List<Integer> envTempList, surfaceTempList, bodyTempList;
    private List<Integer> rhythmList;
    private boolean collecting = true;
    /**
     * measureStartTime is set in startMeasure and measureEndTime in finishMeasure. Their
     * difference decides whether the raw recording is kept for upload, and both values go into the
     * stored result row.
     */
    private long measureStartTime, measureEndTime;
    /**
     * Built from the start time in milliseconds followed by 7 random characters, and sent along
     * with the compressed recording.
     */
    private String measureId;
    private CSUserInfo userInfo;
    private Handler handler;
    /**
     * A new writer is created on every start, and its header is written in startMeasure. The
     * listener appends value and wave records to it, and finishMeasure either writes the closing
     * record or just finishes the file.
     */
    private RealtimeDataWriter dataRecorder;
    private String fileDir;
    private String fileName;
    /**
     * Holds the gzip path returned by compressAndQueueUpload, or the uncompressed path when
     * compression threw.
     */
    private String compressedPath;

    /**
     * These four bars show HRV scores. handleMessage accepts only values in 1..100, and
     * finishMeasure shows the last stored HRV result.
     */
    @BindView(R.id.progress_spilte)
    SectorProgressbar mSpliteProgressbar;
    @BindView(R.id.progress_kynl)
    SectorProgressbar mKynlProgressbar;
    @BindView(R.id.progress_tired)
    SectorProgressbar mTiredProgressbar;
    @BindView(R.id.progress_stress_index)
    SectorProgressbar mStressIndexProgressbar;
    @BindView(R.id.view_bg)
    View mBgView;
    /**
     * Set in onPause so that onResume can tell the wave views they are coming back rather than
     * starting fresh.
     */
    boolean wasPaused = false;

    /**
     * The arg1 of a progress message is a percentage from 0 to 100, computed in
     * startCountDownTimer.
     */
    private final int MSG_PROGRESS = 10000;
    /**
     * 心率诊断异常
     **/
    private final int MSG_VALUE_HEART_RATE_DIAGNOSE = 10006;
    /**
     * Message codes shared by the listener, which posts them, and handleMessage, which consumes
     * them. onDestroy removes pending messages for each code except MSG_PROGRESS.
     */
    private final int HEAR_TRATE = 10002;
    private final int BLOOD_PRESSURE = 10001;
    private final int SPO2 = 10003;
    private final int RESPIRATORY = 10004;
    private final int HRV = 10005;
    private final int MSG_IS_LEAD_OXYGEN = 10007;
    private final int MSG_IS_LEAD_ECG = 10008;
    private final int MSG_VALUE_TEMPERATURE = 10009;

    /**
     * Passed to stopMeasure in finishMeasure. It only logs the outcome and does not touch the
     * activity through its reference.
     */
    private static class ConfigResultListener implements CSBaseListener {

        private WeakReference<AllMeasureActivity> activityRef;

        private ConfigResultListener(AllMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int type, Object data) {
            CSLOG.i("cjc", "onSuccess");
        }

        @Override
        public void onError(int type, final int error, String message) {
            CSLOG.i("cjc", "errorCode" + error + "    onError:" + message);
        }
    }

    /**
     * Non-positive values are dropped, so the 0 sent for a reset heart rate updates the view to a
     * dash but never lowers the average.
     */
    private void addHeartRate(int hr) {
        if (hr > 0 && collecting) {
            if (null != heartRates) {
                heartRates.add(hr);
            }
        }
    }

    private void addHrvResult(ZFHrvResultBean hrv) {
        if (hrv != null && hrv.getTired() > 0 && collecting) {
            if (null != spo2List) {
                hrvList.add(hrv);
            }
        }
    }

    /**
     * Both values must be positive. handleMessage calls this only when formatPressurePair does not
     * give "--/--", so a pair is filtered twice.
     */
    private void addNibpResult(int sys, int dia) {
        if (collecting && null != nibpList && sys > 0 && dia > 0) {
            NibpDatabean nibpBean = new NibpDatabean(sys, dia);
            nibpList.add(nibpBean);
        }
    }

    private void addRespiratory(int respiratory) {
        if (respiratory > 0 && collecting) {
            if (null != respiratoryList) {
                respiratoryList.add(respiratory);
            }
        }
    }

    private void addSpo2(int spo2) {
        if (spo2 > 0 && collecting) {
            if (null != spo2List) {
                spo2List.add(spo2);
            }
        }
    }

    private void addTemperatures(int temp1, int temp2, int temp3) {
        if (temp1 > 0 && collecting) {
            if (null != envTempList) {
                envTempList.add(temp1);
            }
        }
        if (temp2 > 0 && collecting) {
            if (null != surfaceTempList) {
                bodyTempList.add(temp2);
            }
        }
        if (temp3 > 0 && collecting) {
            if (null != bodyTempList) {
                surfaceTempList.add(temp3);
            }
        }
    }

    /**
     * Last positive temperatures in hundredths. startMeasure resets them to 0, and while a value
     * is 0 a missing reading shows "--.-". Once a valid value has been seen, a later invalid
     * reading leaves the old text in place. lastSurfaceTemp above 300 also enables the simulated
     * values.
     */
    int lastBodyTemp;
    int lastSurfaceTemp;
    int lastEnvTemp;

    /**
     * Never returns null. When the blood-pressure list is empty, sys and dia stay 0, and
     * finishMeasure then shows the error dialog instead of saving. The same zero default applies
     * to heart rate and SpO2.
     */
    private NibpDatabean calculateResult() {
        NibpDatabean result;
        int sys = 0;
        int dia = 0;
        if (nibpList.size() > 0) {
            long sysCount = 0;
            // Sums are kept in long and divided as integers, so the mean is truncated. Example:
            // systolic readings 120, 124 and 127 sum to 371, and 371 / 3 gives 123 rather than
            // 123.67.
            long diaCount = 0;
            for (int i = 0; i < nibpList.size(); i++) {
                sysCount += nibpList.get(i).getSys();
                diaCount += nibpList.get(i).getDia();
            }
            sys = (int) (sysCount / nibpList.size());
            dia = (int) (diaCount / nibpList.size());
        }

        int hr = 0;
        if (heartRates.size() > 0) {
            long hrSumCount = 0;
            for (int i = 0; i < heartRates.size(); i++) {
                hrSumCount += heartRates.get(i);
            }
            hr = (int) (hrSumCount / heartRates.size());
        }
        int spo2 = 0;
        if (spo2List.size() > 0) {
            long spo2SumCount = 0;
            for (int i = 0; i < spo2List.size(); i++) {
                spo2SumCount += spo2List.get(i);
            }
            spo2 = (int) (spo2SumCount / spo2List.size());
        }
        result = new NibpDatabean(sys, dia, hr, spo2);

        // The temperatures, respiration and all four HRV scores take the newest reading rather
        // than an average.
        if (surfaceTempList.size() > 0) {
            result.setBodytemp(surfaceTempList.get(surfaceTempList.size() - 1));
        }
        if (bodyTempList.size() > 0) {
            result.setBodyheat(bodyTempList.get(bodyTempList.size() - 1));
        }
        if (envTempList.size() > 0) {
            result.setTemperature(envTempList.get(envTempList.size() - 1));
        }
        if (respiratoryList.size() > 0) {
            result.setRespiratory(respiratoryList.get(respiratoryList.size() - 1));
        }
        if (hrvList.size() > 0) {
            result.setTired(hrvList.get(hrvList.size() - 1).getTired());
            result.setJsyl(hrvList.get(hrvList.size() - 1).getMentalStress());
            result.setKynl(hrvList.get(hrvList.size() - 1).getPressureResistance());
            result.setYlzs(hrvList.get(hrvList.size() - 1).getStressIndex());
        }
        return result;
    }

    /**
     * Holds the activity only weakly, and each callback returns early when the activity is gone or
     * finishing. Values are not applied to views here; they are forwarded to the Handler so the
     * views change on its thread.
     */
    private class MeasureResultListener implements CSMeasureListener {
        private WeakReference<AllMeasureActivity> activityRef;

        private MeasureResultListener(AllMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onError(int type, int code, String message) {
            CSLOG.d("cjc", "nibpMeasureActivity onError errorCode : " + code + " errorMsg : " + message);
            // Only this fixed set of codes ends the run, and code 102 counts only when the message
            // contains one of the three bracketed prefixes. Other errors are just logged.
            if ((code == 102 && message.contains("[16")) || (code == 102 && message.contains("[23")) || (code == 102 && message.contains("[24")) || code == 3496 || code == 3405 || code == 3423 || code == 103) {
                AllMeasureActivity measureActivity = activityRef.get();
                if (measureActivity != null && !measureActivity.isFinishing()) {
                    measureActivity.hideLoading();
                    if (isMeasuring) {
                        CSLOG.i(TAG, "measureOver2");
                        // Adding 10000 keeps the type away from 0, which finishMeasure treats as
                        // the back key. showErrorDialog later recovers the code with type % 10000.
                        // Example: 3405 becomes 13405, and 13405 % 10000 gives 3405, which shows
                        // the disconnect dialog.
                        measureActivity.finishMeasure(code + 10000);
                    }
                }
            }
        }

        @Override
        public void onMeasuringValue(int type, Object object) {
            final ZFMeasureResultResponse measureResultResponse = (ZFMeasureResultResponse) object;
            AllMeasureActivity measureActivity = activityRef.get();
            if (measureActivity == null || measureActivity.isFinishing()) {
                return;
            }
            // One result of the NIBP type carries blood pressure, pulse, heart rate and oxygen
            // together. A field greater than -1 is a value, and -2 sends 0 so the view falls back
            // to its placeholder.
            if (measureResultResponse.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_NIBP) {
                if (measureResultResponse.getSys() > -1 && measureResultResponse.getDia() > -1) {
                    int sys = measureResultResponse.getSys();
                    int dia = measureResultResponse.getDia();
                    if (measureActivity.handler != null) {
                        measureActivity.handler.obtainMessage(BLOOD_PRESSURE, sys, dia).sendToTarget();
                    }
                    try {
                        if (measureActivity.dataRecorder != null) {
                            // The recorder's four slots are heart rate or pulse, systolic,
                            // diastolic and oxygen, and -1 marks the ones that are absent.
                            // Recorder exceptions are swallowed so that a write problem never
                            // stops the live display.
                            measureActivity.dataRecorder.writeExtraRecord(-1, sys, dia, -1);
                        }
                    } catch (Exception e) {
                    }
                } else if (-2 == measureResultResponse.getSys()) {
                    if (measureActivity.handler != null) {
                        measureActivity.handler.obtainMessage(BLOOD_PRESSURE, 0, 0).sendToTarget();
                    }
                }

                if (measureResultResponse.getPulse() > -1) {
                    int pulse = measureResultResponse.getPulse();

                    if (pulse > 0) {
                        // Every positive pulse refreshes lastPulse and lastPulseTime, and these
                        // two values decide below whether the heart-rate field is shown instead.
                        measureActivity.lastPulseTime = System.currentTimeMillis();
                        measureActivity.lastPulse = pulse;
                        // In simulation mode a pulse above 120 is not shown, and lastPulse is
                        // cleared so that the heart-rate path or the simulated value takes over.
                        if (measureActivity.simulateData && pulse > 120) {
                            measureActivity.lastPulse = 0;
                        } else if (measureActivity.handler != null) {
                            Message heatMsg = new Message();
                            heatMsg.what = HEAR_TRATE;
                            heatMsg.arg1 = pulse;
                            // Dropping any pending heart-rate message first means only the newest
                            // value reaches the view.
                            measureActivity.handler.removeMessages(HEAR_TRATE);
                            measureActivity.handler.sendMessage(heatMsg);
                        }
                        try {

                            if (measureActivity.dataRecorder != null) {
                                if (measureActivity.collecting) {
                                    measureActivity.dataRecorder.writeExtraRecord(pulse, -1, -1, -1);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                CSLOG.d(TAG, "  test lastPr=" + measureActivity.lastPulse + "  lastPrTime=" + measureActivity.lastPulseTime);
                // 脉率无效或超过 1300 毫秒未更新时改用心率
                if (measureActivity.lastPulse <= 0 || ((System.currentTimeMillis() - measureActivity.lastPulseTime) > 1300)) {
                    // Example: if the last pulse arrived 1,500 ms ago, 1,500 is over 1,300, so
                    // this heart rate is shown even though lastPulse is still positive. It is
                    // recorded in the same slot that the pulse uses.
                    if (measureResultResponse.getHr() > -1) {
                        int hr = measureResultResponse.getHr();
                        if (!measureActivity.simulateData || hr <= 120) {
                            if (measureActivity.handler != null) {
                                Message heatMsg = new Message();
                                heatMsg.what = HEAR_TRATE;
                                heatMsg.arg1 = hr;
                                measureActivity.handler.removeMessages(HEAR_TRATE);
                                measureActivity.handler.sendMessage(heatMsg);
                            }
                        }
                        try {
                            if (measureActivity.dataRecorder != null) {
                                if (measureActivity.collecting) {
                                    measureActivity.dataRecorder.writeExtraRecord(hr, -1, -1, -1);
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else if (-2 == measureResultResponse.getHr()) {
                        if (measureActivity.handler != null) {
                            Message heatMsg = new Message();
                            heatMsg.what = HEAR_TRATE;
                            heatMsg.arg1 = 0;
                            measureActivity.handler.removeMessages(HEAR_TRATE);
                            measureActivity.handler.sendMessage(heatMsg);
                        }
                    }
                }
                if (measureResultResponse.getOxygen() > -1) {
                    int oxygen = measureResultResponse.getOxygen();
                    // In simulation mode only oxygen above 95 is shown, but every non-negative
                    // value is still recorded.
                    if (!measureActivity.simulateData || oxygen > 95) {
                        if (measureActivity.handler != null) {
                            measureActivity.handler.obtainMessage(SPO2, oxygen, 0).sendToTarget();
                        }
                    }
                    try {

                        if (measureActivity.dataRecorder != null) {
                            if (measureActivity.collecting) {
                                measureActivity.dataRecorder.writeExtraRecord(-1, -1, -1, oxygen);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (-2 == measureResultResponse.getOxygen()) {
                    if (!measureActivity.simulateData) {
                        if (measureActivity.handler != null) {
                            measureActivity.handler.obtainMessage(SPO2, 0, 0).sendToTarget();
                        }
                    }
                }
                // Simulation starts once progress reaches 35 and a surface temperature above 300
                // has been seen. Heart rate is substituted only while there is no valid pulse,
                // blood pressure only from progress 60, and HRV only from progress 65.
                if (measureActivity.simulateData && measureActivity.progressBar.getProgress() >= 35 && measureActivity.lastSurfaceTemp > 300) {
                    int hr = new Random().nextInt(7) + 70; //[70,76]
                    int spo2 = new Random().nextInt(3) + 96;//[96,98]
                    int sys = new Random().nextInt(6) + 120;//[120,125]
                    int dia = new Random().nextInt(5) + 80;//[80,84]
                    int respiratory = new Random().nextInt(5) + 15;//[15,19]

                    // Each of the four HRV scores is drawn from 45..59, which falls within the
                    // 1..100 range that handleMessage accepts.
                    int tired = new Random().nextInt(15) + 45;
                    int mentalStress = new Random().nextInt(15) + 45;
                    int pressureResistance = new Random().nextInt(15) + 45;
                    int stressIndex = new Random().nextInt(15) + 45;

                    if (measureResultResponse.getHr() > -1) {
                        if (measureActivity.lastPulse <= 0) {
                            if (measureActivity.handler != null) {
                                Message heatMsg = new Message();
                                heatMsg.what = HEAR_TRATE;
                                heatMsg.arg1 = hr + new Random().nextInt(3);
                                measureActivity.handler.removeMessages(HEAR_TRATE);
                                measureActivity.handler.sendMessage(heatMsg);
                            }
                        }
                        if (measureActivity.handler != null) {
                            measureActivity.handler.obtainMessage(SPO2, spo2 + new Random().nextInt(1), 0).sendToTarget();
                        }
                        measureActivity.handler.obtainMessage(RESPIRATORY, respiratory + new Random().nextInt(2), 0).sendToTarget();
                        if (measureActivity.progressBar.getProgress() >= 60 && measureActivity.handler != null) {
                            measureActivity.handler.obtainMessage(BLOOD_PRESSURE, sys + new Random().nextInt(2), dia + new Random().nextInt(2)).sendToTarget();
                        }
                        // The simulated HRV result is sent only while the tired bar is still 0.
                        // Once it is shown, handleMessage may end the run early if five
                        // blood-pressure readings are stored.
                        if (measureActivity.progressBar.getProgress() >= 65 && measureActivity.handler != null && measureActivity.mTiredProgressbar.getProgress() <= 0) {
                            ZFHrvResultBean fakeResult = new ZFHrvResultBean(tired, mentalStress, pressureResistance, stressIndex, true);
                            measureActivity.handler.obtainMessage(HRV, 0, 0, fakeResult).sendToTarget();
                        }
                    }
                }
            } else if (ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS == measureResultResponse.getResultType()) {
                if (measureResultResponse.getLeadStatus() == 1) {
                    CSLOG.d(TAG, "血氧导联脱落  " + measureResultResponse.toString());
                } else {
                    CSLOG.d(TAG, "血氧导联正常  " + measureResultResponse.toString());
                }
                // The stored status is what the BLOOD_PRESSURE case checks, and the message
                // carries the lead status as arg1 and the exception type as arg2.
                measureActivity.spo2LeadStatus = measureResultResponse.getLeadStatus();
                measureActivity.handler.obtainMessage(MSG_IS_LEAD_OXYGEN, measureResultResponse.getLeadStatus(), measureResultResponse.getSpo2LeadExceptionType()).sendToTarget();
            } else if (ZFMeasureResultResponse.RESULT_TYPE_ECG_LEAD_STATUS == measureResultResponse.getResultType()) {
                if (measureResultResponse.getLeadStatus() == 1) {
                    CSLOG.d(TAG, "心电导联脱落  " + measureResultResponse.toString());
                } else {
                    CSLOG.d(TAG, "心电导联正常  " + measureResultResponse.toString());
                }
                measureActivity.ecgLeadStatus = measureResultResponse.getLeadStatus();
                measureActivity.handler.obtainMessage(MSG_IS_LEAD_ECG, measureResultResponse.getLeadStatus(), 0).sendToTarget();
            } else if (ZFMeasureResultResponse.RESULT_TYPE_HRV == measureResultResponse.getResultType()) {//HRV
                // Results are forwarded only when their payload has the expected type; a payload
                // of any other type is silently ignored.
                if (measureResultResponse.getData() != null && measureResultResponse.getData() instanceof ZFHrvResultBean) {
                    CSLOG.d(TAG, "HRV  " + measureResultResponse.toString());
                    measureActivity.handler.obtainMessage(HRV, 0, 0, (ZFHrvResultBean) measureResultResponse.getData()).sendToTarget();
                }

            } else if (ZFMeasureResultResponse.RESULT_TYPE_RESPIRATORY_RATE == measureResultResponse.getResultType()) {//呼吸率
                if (measureResultResponse.getData() != null && measureResultResponse.getData() instanceof Integer) {
                    CSLOG.d(TAG, "呼吸率  " + measureResultResponse.toString());
                    measureActivity.handler.obtainMessage(RESPIRATORY, (int) measureResultResponse.getData(), 0).sendToTarget();
                }
            } else if (ZFMeasureResultResponse.RESULT_TYPE_ECG_RHYTHM == measureResultResponse.getResultType()) {//心率诊断
                if (measureResultResponse.getData() != null && measureResultResponse.getData() instanceof Integer) {
                    CSLOG.d(TAG, "心电节律  " + measureResultResponse.toString());
                    // arrhythmiaType is written here on the callback thread as well as in
                    // handleMessage, where it is also added to rhythmList while collecting.
                    measureActivity.arrhythmiaType = (int) measureResultResponse.getData();
                    measureActivity.handler.obtainMessage(MSG_VALUE_HEART_RATE_DIAGNOSE, (int) measureResultResponse.getData(), 0).sendToTarget();
                }
            } else if (ZFMeasureResultResponse.RESULT_TYPE_TEMPERATURE == measureResultResponse.getResultType()) {//体温
                if (measureResultResponse.getData() != null && measureResultResponse.getData() instanceof ZFTemperatureResponse) {
                    CSLOG.d(TAG, "体温  " + measureResultResponse.toString());
                    Message temperatureMsg = new Message();
                    temperatureMsg.what = MSG_VALUE_TEMPERATURE;
                    temperatureMsg.obj = (ZFTemperatureResponse) measureResultResponse.getData();
                    measureActivity.handler.sendMessage(temperatureMsg);
                }
            }
        }

        @Override
        public void onMeasuringWave(int channelNum, int dataID, Object object) {
            final AllMeasureActivity measureActivity = activityRef.get();
            if (measureActivity == null || measureActivity.isFinishing()) {
                return;
            }
            if (dataID == 168) {
                // The loadingVisible flag makes the first wave sample after a start hide the
                // loading dialog once.
                if (measureActivity.loadingVisible) {
                    measureActivity.hideLoading();
                    measureActivity.loadingVisible = false;
                }
                if (isMeasuring) {
                    measureActivity.bpWave.addData((int) object);
                }
                try {
                    if (activityRef.get() != null) {
                        if (activityRef.get().dataRecorder != null) {
                            if (isMeasuring) {
                                // The recorder receives the blood-pressure sample in the last
                                // argument and the ECG sample in the one before it, with zeros for
                                // the rest.
                                activityRef.get().dataRecorder.writeWaveRecord(0L, 0L, 0L, 0L, 0, (int) object);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else if (dataID == 160) {
                if (measureActivity.loadingVisible) {
                    measureActivity.hideLoading();
                    measureActivity.loadingVisible = false;
                }
                if (isMeasuring) {
                    measureActivity.ecgWave.addData((int) object);
                }
                try {
                    if (activityRef.get() != null) {
                        if (activityRef.get().dataRecorder != null) {
                            if (isMeasuring) {
                                activityRef.get().dataRecorder.writeWaveRecord(0L, 0L, 0L, 0L, (int) object, 0);
                            }

                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onSuccess(int requestCode, Object object) {
            CSLOG.i(TAG, "onSuccess  " + object.toString());
        }
    }

    boolean simulateData = false;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        if (AppConfig.demoMode == 1) {
            simulateData = true;
        }
        setContentView(R.layout.activity_all_measure);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        noTimeLimit = PreferenceStore.isMeasureTestNurse();
        handler = new Handler(this);

        heartRates = new ArrayList<>();
        nibpList = new ArrayList<>();
        spo2List = new ArrayList<>();
        hrvList = new ArrayList<>();
        respiratoryList = new ArrayList<>();
        envTempList = new ArrayList<>();
        bodyTempList = new ArrayList<>();
        surfaceTempList = new ArrayList<>();
        rhythmList = new ArrayList<>();
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        if (connectHelper != null) {
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.all_measure);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        if (CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
            findViewById(R.id.tv_tips_hotspot_wifi).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_bottom_title).setVisibility(View.VISIBLE);
            findViewById(R.id.text_detected).setVisibility(View.GONE);
            findViewById(R.id.tv_tips_favorite).setVisibility(View.GONE);
            mBgView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_color_all_measure_ring));
            findViewById(R.id.tv_start_or_stop).setBackgroundResource(R.drawable.stort_measure_shape_ring);
        }
        startMeasure();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                progressBar.setProgress(msg.arg1);
                break;
            case MSG_VALUE_HEART_RATE_DIAGNOSE:
                if (collecting) {
                    rhythmList.add(msg.arg1);
                    arrhythmiaType = msg.arg1;
                }
                break;
            case MSG_IS_LEAD_OXYGEN:
                tvOxygenLead.setText(R.string.measure_lead_normal);
                if (null != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() && CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                    // Only ring sources use arg2, and the codes 2, 3, 4 and 255 each select their
                    // own string. Any other code keeps the normal-lead text, and arg1 alone
                    // decides visibility.
                    if (msg.arg2 == 2) {
                        tvOxygenLead.setText(R.string.oxygen_lead_finger_officer);
                    } else if (msg.arg2 == 3) {
                        tvOxygenLead.setText(R.string.oxygen_lead_optical_block);
                    } else if (msg.arg2 == 4) {
                        tvOxygenLead.setText(R.string.oxygen_lead_darkness);
                    } else if (msg.arg2 == 255) {
                        tvOxygenLead.setText(R.string.oxygen_lead_exception);
                    }
                }
                if (msg.arg1 != 0) {
                    tvOxygenLead.setVisibility(View.VISIBLE);
                } else {
                    tvOxygenLead.setVisibility(View.INVISIBLE);
                }
                break;
            case MSG_IS_LEAD_ECG:
                if (msg.arg1 != 0) {
                    tvEcgLead.setVisibility(View.VISIBLE);
                } else {
                    tvEcgLead.setVisibility(View.INVISIBLE);
                }
                break;
            case BLOOD_PRESSURE:
                if (collecting) {
                    if (!"--/--".equalsIgnoreCase(RangeFormat.formatPressurePair(msg.arg1, msg.arg2))) {
                        addNibpResult(msg.arg1, msg.arg2);
                        tvNibp.setText(RangeFormat.formatPressurePair(msg.arg1, msg.arg2));
                    } else {
                        if (spo2LeadStatus != 0) {  //血压带了血氧  不延用血压
                            tvNibp.setText(RangeFormat.formatPressurePair(msg.arg1, msg.arg2));
                        }
                    }
                }
                break;
            case SPO2:
                if (collecting) {
                    addSpo2(msg.arg1);
                    tvSpo2.setText(RangeFormat.formatNonZeroValue(msg.arg1));
                }
                break;
            case HEAR_TRATE:
                if (collecting) {
                    int heartRate = msg.arg1;
                    // For ring sources a non-zero heart rate is passed through
                    // RangeFormat.clampSystolic before it is stored and shown.
                    if (heartRate != 0 && null != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() && CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                        heartRate = RangeFormat.clampSystolic(msg.arg1);
                    }
                    addHeartRate(heartRate);
                    tvHr.setText(RangeFormat.formatValueOrDash(heartRate));
                }
                break;
            case RESPIRATORY:
                if (collecting) {
                    addRespiratory(msg.arg1);
                    if (msg.arg1 > 0) {
                        tvRespiratory.setText(msg.arg1 + "");
                    } else {
                        tvRespiratory.setText("--");
                    }
                }
                break;
            case HRV:
                if (collecting && msg.obj != null && msg.obj instanceof ZFHrvResultBean) {
                    ZFHrvResultBean hrvResultBean = (ZFHrvResultBean) msg.obj;
                    if (null != hrvResultBean) {
                        addHrvResult(hrvResultBean);
                        // Example: with the time limit on, a tired score of 52 arriving after five
                        // stored blood-pressure pairs ends the run with type 1. The other three
                        // bars are then still updated from the same result.
                        if (hrvResultBean.getTired() > 0 && hrvResultBean.getTired() <= 100) {
                            mTiredProgressbar.setProgress(hrvResultBean.getTired());
                            if (nibpList.size() >= 5 && !noTimeLimit) {
                                finishMeasure(1);
                            }
                        }
                        if (hrvResultBean.getStressIndex() > 0 && hrvResultBean.getStressIndex() <= 100) {
                            mStressIndexProgressbar.setProgress(hrvResultBean.getStressIndex());
                        }
                        if (hrvResultBean.getMentalStress() > 0 && hrvResultBean.getMentalStress() <= 100) {
                            mSpliteProgressbar.setProgress(hrvResultBean.getMentalStress());
                        }
                        if (hrvResultBean.getPressureResistance() > 0 && hrvResultBean.getPressureResistance() <= 100) {
                            mKynlProgressbar.setProgress(hrvResultBean.getPressureResistance());
                        }
                    }
                }
                break;
            case MSG_VALUE_TEMPERATURE: {
                if (collecting && msg.obj != null && msg.obj instanceof ZFTemperatureResponse) {
                    ZFTemperatureResponse temperatureResponse = (ZFTemperatureResponse) msg.obj;
                    CSLOG.d(TAG, "体温=" + temperatureResponse.getTempValue1() + "  环境=" + temperatureResponse.getTempValue2() + "  体表=" + temperatureResponse.getTempValue3()
                            + " mcu=" + temperatureResponse.getTempValue4());
                    // The device's second value is passed as the environment argument and the
                    // first as the body argument, matching the order of the log line above.
                    addTemperatures(temperatureResponse.getTempValue2(), temperatureResponse.getTempValue1(), temperatureResponse.getTempValue3());
                    if (temperatureResponse.getTempValue1() > 0) {
                        lastBodyTemp = temperatureResponse.getTempValue1();
                        // The value is in hundredths and is cut, not rounded, to one decimal.
                        // Example: 3658 gives 3658 / 100 = 36 and (3658 / 10) % 10 = 5, shown as
                        // "36.5".
                        tvBodyTempValue.setText("" + temperatureResponse.getTempValue1() / 100 + "." + (temperatureResponse.getTempValue1() / 10) % 10);
                    } else {
                        if (lastBodyTemp == 0) {
                            tvBodyTempValue.setText("--.-");
                        }
                    }
                    if (temperatureResponse.getTempValue3() > 0) {
                        lastSurfaceTemp = temperatureResponse.getTempValue3();
                        tvBodySurfaceTempValue.setText("" + temperatureResponse.getTempValue3() / 100 + "." + (temperatureResponse.getTempValue3() / 10) % 10);
                    } else {
                        if (lastSurfaceTemp == 0) {
                            tvBodySurfaceTempValue.setText("--.-");
                        }
                    }
                    if (temperatureResponse.getTempValue2() > 0) {
                        lastEnvTemp = temperatureResponse.getTempValue2();
                        tvEnvTempValue.setText("" + temperatureResponse.getTempValue2() / 100 + "." + (temperatureResponse.getTempValue2() / 10) % 10);
                    } else {
                        if (lastEnvTemp == 0) {
                            tvEnvTempValue.setText("--.-");
                        }
                    }
                    // In simulation mode the body temperature text is replaced with "36.0" or
                    // "36.1" once the surface temperature passes 300.
                    if (simulateData && lastSurfaceTemp > 300) {
                        tvBodyTempValue.setText("36." + (new Random().nextInt(2)));
                    }
                }
                break;
            }
        }
        // Returning false lets the Handler go on to its own handleMessage after this callback.
        return false;
    }

    /**
     * A type of 0 means the back key, which stops the device and closes the screen without a
     * result. A type of 10000 or more carries a device error code, and any other type is a normal
     * end. The flag, timer, progress, recorder and rhythm text are settled before the device is
     * stopped.
     */
    private void finishMeasure(int type) {
        CSLOG.i(TAG, "type = " + type);
        isMeasuring = false;
        measureEndTime = System.currentTimeMillis();
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        progressBar.setProgress(100);
        mStartOrStopTv.setText(R.string.start_measure);
        if (null != dataRecorder) {
            // Runs of 20 seconds or less are closed without the closing record and never queued
            // for upload. Example: stopping after 15,000 ms calls only finish().
            if (measureEndTime - measureStartTime > 20 * 1000) {
                dataRecorder.writeNibpRecord(CSDeviceInfo.getDeviceTypeFileName(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()), measureEndTime);
                compressedPath = compressAndQueueUpload(fileDir + fileName);
            } else {
                dataRecorder.finish();
            }
        }

        switch (arrhythmiaType) {
            case 1:
                tvEcgRhythm.setText(R.string.ZF_HZ_SINUS);
                break;
            case 2:
                tvEcgRhythm.setText(R.string.ZF_HZ_SINUS_ACCELERATION);
                break;
            case 3:
                tvEcgRhythm.setText(R.string.ZF_HZ_SINUS_SLOWDOWN);
                break;
            case 4:
                tvEcgRhythm.setText(R.string.ZF_HZ_RHYTHM_IRREGULAR_OR_PREMATURE_BEATS);
                break;
            case 5:
                tvEcgRhythm.setText(R.string.ZF_HZ_CONTINUOUS_RHYTHM_DISORDER);
                break;
            case 6:
                tvEcgRhythm.setText(R.string.ZF_HZ_SERIOUS_RHYTHM_DISORDER);
                break;
            default:
                tvEcgRhythm.setText("");
                break;
        }
        // The stop request is sent on every path, including the back key, before the activity
        // finishes or the result is shown.
        measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE, 0), (new ConfigResultListener(this)));
        if (type == 0) {//返回键动作
            finish();
        } else {
            NibpDatabean nibpBean = calculateResult();
            // With no stored blood pressure, the dialog receives type % 10000. A timer or button
            // end therefore shows the generic error text with code 1, and the waves stop drawing
            // until a retry.
            if (nibpBean == null || nibpBean.getSys() <= 0 || nibpBean.getDia() <= 0) {
                if (isFinishing()) {
                    return;
                }
                showErrorDialog(type % 10000);
                bpWave.stopDrawing();
                ecgWave.stopDrawing();
                return;
            }
            tvNibp.setText(RangeFormat.formatPressurePair(nibpBean.getSys(), nibpBean.getDia()));
            tvHr.setText(RangeFormat.formatValueOrDash(nibpBean.getHr()));
            tvSpo2.setText(RangeFormat.formatNonZeroValue(nibpBean.getSpo2()));
            // Respiration prints the raw number, so a run without respiration shows 0 rather than
            // a dash.
            tvRespiratory.setText(nibpBean.getRespiratory() + "");
            tvBodyTempValue.setText((nibpBean.getBodyheat() / 100) + "." + (nibpBean.getBodyheat() / 10) % 10);
            tvBodySurfaceTempValue.setText((nibpBean.getBodytemp() / 100) + "." + (nibpBean.getBodytemp() / 10) % 10);
            tvEnvTempValue.setText((nibpBean.getTemperature() / 100) + "." + (nibpBean.getTemperature() / 10) % 10);
            mTiredProgressbar.setProgress(nibpBean.getTired());
            mSpliteProgressbar.setProgress(nibpBean.getJsyl());
            mKynlProgressbar.setProgress(nibpBean.getKynl());
            mStressIndexProgressbar.setProgress(nibpBean.getYlzs());
            saveAndUpload(nibpBean);
            showMsg(getString(R.string.measure_result_success));
            // tvEcgLead is reused for the final rhythm text. The failure text stays in place for
            // any code outside 1..6.
            tvEcgLead.setText("心率节律获取失败");
            switch (arrhythmiaType) {
                case 1:
                    tvEcgLead.setText("窦性心律");
                    break;
                case 2:
                    tvEcgLead.setText("心动过速");
                    break;
                case 3:
                    tvEcgLead.setText("心动过缓");
                    break;
                case 4:
                    tvEcgLead.setText("间歇性心率不齐");
                    break;
                case 5:
                    tvEcgLead.setText("连续心律不齐");
                    break;
                case 6:
                    tvEcgLead.setText("严重心律不齐");
                    break;
            }
        }
    }

    /**
     * Inserts the row locally first and only then uploads it. A response with code 0 marks the row
     * as uploaded through its start timestamp and pid. Errors and non-zero codes are ignored, so
     * the row stays as inserted.
     */
    private void saveAndUpload(final NibpDatabean nibpbData) {
        final MeasureUploadTable measureUploadTable = new MeasureUploadTable();
        measureUploadTable.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        measureUploadTable.setCalib_type(4);
        measureUploadTable.setSys(nibpbData.getSys());
        measureUploadTable.setDia(nibpbData.getDia());
        measureUploadTable.setHr(nibpbData.getHr());
        measureUploadTable.setSpo2(nibpbData.getSpo2());
        measureUploadTable.setSts(measureStartTime);
        measureUploadTable.setEts(measureEndTime);
        measureUploadTable.setMposture(0);
        measureUploadTable.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        measureUploadTable.setStatus(1);
        try {
            // Any exception during the lookup, such as missing login user info, stores 0 as co_id,
            // and the upload still goes ahead.
            measureUploadTable.setCo_id(CSPreferenceSettingUtils.getPCOInfoId(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));
        } catch (Exception e) {
            measureUploadTable.setCo_id(0L);
        }
        measureUploadTable.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        measureUploadTable.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        measureUploadTable.setMeasureMode(1);
        measureUploadTable.setMeasureWay(1);
        measureUploadTable.setBodyheat(nibpbData.getBodyheat());
        measureUploadTable.setBodytemp(nibpbData.getBodytemp());
        measureUploadTable.setTemperature(nibpbData.getTemperature());
        measureUploadTable.setRespiratory(nibpbData.getRespiratory());
        measureUploadTable.setTired(nibpbData.getTired());
        measureUploadTable.setJsyl(nibpbData.getJsyl());
        measureUploadTable.setKynl(nibpbData.getKynl());
        measureUploadTable.setYlzs(nibpbData.getYlzs());

        // Only the DEVICE_SOURCE_ZHONGZHI data source is sent with temptype 1; every other source
        // gets 2.
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
            measureUploadTable.setTemptype(1);
        } else {
            measureUploadTable.setTemptype(2);
        }
        MeasureUploadTable.insert(measureUploadTable);
        PcoApi.uploadSinglePcoMeasureInfo(measureUploadTable.getSys(), measureUploadTable.getDia(), measureUploadTable.getSpo2(),
                measureUploadTable.getHr(), measureUploadTable.getSn(), measureUploadTable.getSts(), measureUploadTable.getEts(), measureUploadTable.getCo_id(), measureUploadTable.getPid(),
                measureUploadTable.getData_source(), measureUploadTable.getLocate_id(), measureUploadTable.getDrinkIndex(), measureUploadTable.getTemptype(), measureUploadTable.getTemperature(),
                measureUploadTable.getBodyheat(), measureUploadTable.getBodytemp(), measureUploadTable.getRespiratory(), measureUploadTable.getJsyl(), measureUploadTable.getTired(), measureUploadTable.getKynl(), measureUploadTable.getYlzs())
                .subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse response) {
                if (response != null && response.getCode() == 0) {
                    MeasureUploadTable.updateUploadSuccess(measureUploadTable.getSts(), measureUploadTable.getPid());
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

    @OnClick({R.id.tv_start_or_stop})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start_or_stop: {
                if (isMeasuring) {
                    CSLOG.i(TAG, "measureOver5");
                    finishMeasure(1);
                } else {
                    startMeasure();
                }
            }
            break;
        }
    }

    /**
     * Only the disconnect dialog sets this flag. After it is shown, every later call, including
     * the retry dialog for other codes, returns without showing anything.
     */
    private boolean errorShown = false;

    /**
     * Code 3405 gets a one-button dialog that closes the activity. It is built inside
     * runOnUiThread, so it lands on the main thread whatever thread calls this. Other codes get a
     * retry or cancel dialog, with custom text for 3707 and 103 and "[code]" appended otherwise.
     */
    private void showErrorDialog(final int code) {
        if (errorShown) {
            return;
        }
        if (code == 3405) {
            errorShown = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog myDialog = AlertUtils.createSingleChoiceDialog(AllMeasureActivity.this, new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.tip_alert)).setContent(getString(R.string.alert_disconnect_devices)).setCanCancelOutSide(false).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }));
                    myDialog.show();
                    AlertUtils.updateDialogWidthHeight(myDialog, 5, 9);
                }
            });
            return;
        }
        String content = getString(R.string.measure_error) + "[" + code + "]";
        if (code == 3707) {
            content = getString(R.string.usb_device_connection_abnormal);
        } else if (code == 103) {
            content = getString(R.string.bluetooth_connecting);
        }
        AlertDialog myDialog = AlertUtils.createChoiceDialogNoIcon(AllMeasureActivity.this, new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.tip_alert)).setContent(content).setCanCancelOutSide(false).setRightClickDismiss(true).setLeftBtnStr(getString(R.string.cancel)).setRightBtnStr(getString(R.string.tip_retry)).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts the wave drawing that finishMeasure stopped before the error
                // dialog, then starts a fresh run.
                bpWave.startDrawing();
                ecgWave.startDrawing();
                startMeasure();
            }
        }).setLeftClickDismiss(true).setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        myDialog.show();
        AlertUtils.updateDialogWidthHeight(myDialog, 5, 9);
    }

    /**
     * Resets the bars and value views and opens a new recording file. It then builds calibration
     * data from the user profile, shows the loading dialog, starts the timer and asks the device
     * to measure. The recording header is written before the null check on measureHelper, so a
     * failed start still leaves a file.
     */
    private void startMeasure() {
        measureRound = 0;
        readyToMeasure = true;
        progressBar.updateContent(0, Color.argb(50, 255, 255, 255), Color.argb(100, 255, 255, 255), Color.argb(100, 255, 255, 255), Color.argb(100, 255, 255, 255), getString(R.string.measure_start), false);
        mTiredProgressbar.updateContent(0, Color.argb(100, 51, 51, 51), Color.argb(100, 0, 0, 0), Color.argb(100, 0, 0, 0), Color.argb(100, 0, 0, 0), getString(R.string.measure_tip_hint_nibp_tired), true);
        mStressIndexProgressbar.updateContent(0, Color.argb(100, 51, 51, 51), Color.argb(100, 0, 0, 0), Color.argb(100, 0, 0, 0), Color.argb(100, 0, 0, 0), getString(R.string.measure_item_zlzs), true);
        mSpliteProgressbar.updateContent(0, Color.argb(100, 51, 51, 51), Color.argb(100, 0, 0, 0), Color.argb(100, 0, 0, 0), Color.argb(100, 0, 0, 0), getString(R.string.measure_item_jsyl), true);
        mKynlProgressbar.updateContent(0, Color.argb(100, 51, 51, 51), Color.argb(100, 0, 0, 0), Color.argb(100, 0, 0, 0), Color.argb(100, 0, 0, 0), getString(R.string.measure_item_kynl), true);
        measureStartTime = System.currentTimeMillis();
        measureId = measureStartTime + CSStringUtils.getRandomString(7);
        dataRecorder = new RealtimeDataWriter();
        // Files go under an app-internal directory with one subfolder per user pid, and the name
        // is built from the device type, "nibp" and the start time.
        fileDir = CSFileUtils.getInternalFileDirPath(this, getString(R.string.save_measure_data_path)) + "/" + userInfo.getPid() + "/";
        fileName = dataRecorder.buildFileName(CSDeviceInfo.getDeviceTypeFileName(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()), "nibp", measureStartTime);
        dataRecorder.writeHeader(true, measureStartTime, fileDir, fileName);
        if (null == measureHelper) {
            showError(R.string.bluetooth_send_fail);
            return;
        }
        isMeasuring = true;
        lastBodyTemp = 0;
        lastSurfaceTemp = 0;
        lastEnvTemp = 0;
        CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
        // One specific login name also turns on the product-test flag; every user gets
        // setSendDevice(true).
        if (VitaPhoneApplication.getInstance().getUserInfo() != null && "demoCheck".equalsIgnoreCase(VitaPhoneApplication.getInstance().getUserInfo().getLoginname())) {
            calibrateInfo.setSendDevice(true);
            calibrateInfo.setProductTest(true);
        } else {
            calibrateInfo.setSendDevice(true);
        }
        // These defaults are used when userInfo is null or a field is zero. A birthdate whose
        // computed age is not positive gives 25, not the default 35.
        int userAge = 35;
        int userSex = 107;
        int userHeight = 175;
        int userWeight = 60;

        if (null != userInfo) {
            userSex = userInfo.getSex();
            userHeight = userInfo.getHeight();
            if (0 == userHeight) {
                userHeight = 175;
            }
            if (0.0F != userInfo.getWeight()) {
                userWeight = (int) userInfo.getWeight();
            }
            if (0.0F != userInfo.getBirthdate()) {
                userAge = CSDateFormatUtil.getAgeByBirthday(userInfo.getBirthdate()) > 0 ? CSDateFormatUtil.getAgeByBirthday(userInfo.getBirthdate()) : 25;
            }
            if (userInfo.getIsHeight() != null) {
                calibrateInfo.setIsHypertension(userInfo.getIsHeight());
            }
            calibrateInfo.setDrug(userInfo.getDrug());

        }
        calibrateInfo.setAge(userAge);
        calibrateInfo.setAgent(userSex);
        calibrateInfo.setHeight(userHeight);
        calibrateInfo.setWeight(userWeight);
        showLoading(getString(R.string.all_measure_test), false);
        loadingVisible = true;

        ecgWave.setMaxData(4096);
        ecgWave.setExpandGain(2);
        ecgWave.setWaveColor(Color.argb(100, 255, 0, 102));
        if (!waveReady) {
            bpWave.resetSurface();
            bpWave.reset();
            ecgWave.resetSurface();
            ecgWave.reset();
            bpWave.startDrawing();
            ecgWave.startDrawing();
            waveReady = false;
        }
        tvNibp.setText(RangeFormat.formatPressurePair(0, 0));
        tvHr.setText("--");
        tvSpo2.setText("--");
        tvRespiratory.setText("--");
        mTiredProgressbar.setProgress(0);
        mStressIndexProgressbar.setProgress(0);
        mSpliteProgressbar.setProgress(0);
        mKynlProgressbar.setProgress(0);
        tvEnvTempValue.setText("--.-");
        tvBodyTempValue.setText("--.-");
        tvBodySurfaceTempValue.setText("--.-");

        // The normal limit is 183,000 ms, or 183 one-second ticks. With noTimeLimit the duration
        // is so large that the progress stays at 0, and the early HRV finish is also skipped.
        if (noTimeLimit) {
            startCountDownTimer(999999999999L);
        } else {
            startCountDownTimer(183000);
        }

        // Ring sources hide the progress area and use the PCO_MEASURE type, while other sources
        // use PCO_ALL_MEASURE. Both get a new MeasureResultListener for this run.
        if (CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
            findViewById(R.id.rl_progress).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_text_content)).setText(R.string.wearing_wrist_and_measure);
            measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE, calibrateInfo), (new MeasureResultListener(this)));
        } else {
            measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_ALL_MEASURE, calibrateInfo), (new MeasureResultListener(this)));
        }
        mStartOrStopTv.setText(R.string.measure_stop);
        CSLOG.i(TAG, "Start measure");

    }

    public int maxWaveData = 4096;

    /**
     * Set when the loading dialog is shown in startMeasure and cleared by the first wave sample
     * that hides it.
     */
    boolean loadingVisible = false;
    int lastPulse = 0;
    long lastPulseTime = 0;

    @Override
    public void onFinish() {
        if (isMeasuring) {
            CSLOG.i(TAG, "measureOver4");
            finishMeasure(1);
        }

    }

    boolean readyToMeasure = true;
    boolean noTimeLimit = false;
    int measureRound = 0;

    /**
     * Cancels any previous timer, so only one drives progress at a time. It ticks once per second,
     * and its onFinish ends the run with type 1.
     */
    private void startCountDownTimer(long millisecond) {// 初始化倒计时器

        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(millisecond, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                CSLOG.d(TAG, " initCountDownTimer tick=  " + millisUntilFinished / 1000 + "   millisecond=" + millisecond / 1000 + "   progress=" + (int) ((millisecond / 1000 - (millisUntilFinished / 1000)) * 100 / (millisecond / 1000)));
                handler.removeMessages(MSG_PROGRESS);
                // Progress is elapsed whole seconds times 100 divided by total seconds. Example:
                // with 183 s and 91,500 ms left, that is 91 s left, so (183 - 91) * 100 / 183 =
                // 50.
                handler.obtainMessage(MSG_PROGRESS, (int) ((millisecond / 1000 - (millisUntilFinished / 1000)) * 100 / (millisecond / 1000)), 0).sendToTarget();
            }

            @Override
            public void onFinish() {
                finishMeasure(1);
            }
        }.start();
    }

    @Override
    protected void onResume() {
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

    @Override
    protected boolean onBackOrCancelPressed() {
        if (isMeasuring) {
            CSLOG.i(TAG, "measureOver3");
            finishMeasure(0);
        }
        return super.onBackOrCancelPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    protected void onDestroy() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        if (null != handler) {
            handler.removeMessages(BLOOD_PRESSURE);
            handler.removeMessages(HEAR_TRATE);
            handler.removeMessages(SPO2);
            handler.removeMessages(RESPIRATORY);
            handler.removeMessages(HRV);
            handler.removeMessages(MSG_VALUE_HEART_RATE_DIAGNOSE);
            handler.removeMessages(MSG_IS_LEAD_OXYGEN);
            handler.removeMessages(MSG_IS_LEAD_ECG);
            handler.removeMessages(MSG_VALUE_TEMPERATURE);
        }
        if (null != connectHelper) {
            connectHelper.connect(false, this);
        }
        super.onDestroy();
    }

    /**
     * Appends ".gz" to the path and compresses the file only when that gzip file does not exist
     * yet. It then queues an upload row for it and logs every measurement file still pending
     * upload. The return in finally always returns a path: the gzip path on success, or the
     * original path if any step threw.
     */
    private String compressAndQueueUpload(String filePath) {
        String compressedPath = filePath;
        try {
            compressedPath = filePath + ".gz";
            File compressedFile = new File(compressedPath);
            if (!compressedFile.exists()) {
                File originFile = new File(filePath);
                GzipUtils.gzipFile(originFile, true);
            }
            UploadFileBean uploadFileBean = new UploadFileBean(DraraLorBase.getInstance().getAppMultiKey(), UploadFileBean.FILE_TYPE_MEASURE,
                    VitaPhoneApplication.getInstance().getUserInfo().getPid() + "", compressedPath, fileName, measureId, false, measureStartTime,
                    DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
            UploadFileBean.insert(uploadFileBean);
            List<UploadFileBean> unUploaded = UploadFileBean.getNotUploadAllTableToList(UploadFileBean.FILE_TYPE_MEASURE);
            if (null != unUploaded) {
                for (UploadFileBean bean : unUploaded) {
                    CSLOG.i(TAG, "id = " + bean.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            compressedPath = filePath;
        } finally {
            return compressedPath;
        }
    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onDisconnected(String deviceId, int resultCode, String message) {
        // Only a disconnect of the device currently recorded as connected shows the dialog, and
        // only while the screen is not finishing.
        if (!isFinishing() && deviceId.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showErrorDialog(3405);
        }
    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onStopScan(int timeout) {

    }

    @Override
    public void onEnableBluetooth(boolean enable) {

    }
}
