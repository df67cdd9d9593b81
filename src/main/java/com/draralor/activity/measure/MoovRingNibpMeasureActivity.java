/*
 * Runs one blood-pressure measurement session against the connected device and shows its live
 * wave, readings, countdown and recent history. startMeasure resets the reading lists, starts a 30
 * s countdown and hands a measure config plus a MeasureListener to the MeasureOperator. Listener
 * callbacks turn device values into Handler messages, and handleMessage appends them to the lists
 * and updates the text views on the handler's thread. finishMeasure ends a session: it stops the
 * timer and the device, then either stores and uploads the last valid reading and reloads history,
 * or shows an error dialog chosen from the type code it was given. The static measuring flag
 * decides which callbacks still record data, and isClinic, read from the launch intent, switches
 * the measure mode, start config and storage call.
 */
package com.draralor.activity.measure;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.adapter.BloodPressureAdapter;
import com.draralor.base.ClickableListAdapter.OnItemChildClickListener;
import com.draralor.base.ClickableListAdapter.OnItemClickListener;
import com.draralor.bean.BaseBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.CSMeasureData;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.bean.measure.NibpDatabean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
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
import com.draralor.utils.NibpArithmetic;
import com.draralor.view.SpaceItemDecoration;
import com.draralor.view.measure.WaveByEraseView;
import com.bravitec.frame.ui.BasePresenterActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 测量控制者页面
 */
public class MoovRingNibpMeasureActivity extends BasePresenterActivity implements CSConnectListener, Handler.Callback {

    private static final String TAG = MoovRingNibpMeasureActivity.class.getSimpleName();
    /**
     * Message codes handled by handleMessage. MSG_UPDATE_RESULT carries systolic in arg1 and
     * diastolic in arg2, the HR and SpO2 codes carry their value in arg1, and MSG_UPDATE_PROGRESS
     * carries elapsed seconds times 100 in arg1.
     */
    private static final int MSG_UPDATE_RESULT = 10001;
    private static final int MSG_UPDATE_HR = 10002;
    private static final int MSG_UPDATE_SPO2 = 10003;
    private static final int MSG_UPDATE_PROGRESS = 10000;

    @BindView(R.id.tv_timecountdown)
    TextView tvTimeCountdown;
    @BindView(R.id.tv_sys)
    TextView tvSys;
    @BindView(R.id.tv_dia)
    TextView tvDia;
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.tv_nibp_status)
    TextView tvNibpStatus;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.iv_nibp_status)
    ImageView ivNibpStatus;

    @BindView(R.id.tv_start_or_stop)
    TextView mStartOrStopTv;
    @BindView(R.id.bp_wave)
    public WaveByEraseView bpWave;
    /**
     * Chosen in init from the connected device's data source; startMeasure shows
     * please_connect_device and returns when this is null.
     */
    MeasureOperator measureHelper;
    DeviceConnection connectHelper;
    CountDownTimer countDownTimer;
    /**
     * Backing list of the history adapter. bindViews replaces it with a fresh list before creating
     * the adapter, and loadHistory refills it in place so the adapter keeps seeing the same list.
     */
    ArrayList<BaseBean> resultList = new ArrayList<>();
    BloodPressureAdapter adapter;
    /**
     * Set only when the disconnect dialog (code 3405) is shown; once set, showErrorDialog returns
     * early for every later code for the life of this activity.
     */
    boolean errorShown = false;
    /**
     * True from startMeasure until the first drawable wave sample arrives, or in clinic mode until
     * the 6 s delay, so the loading indicator is hidden once.
     */
    boolean waitingForWave = false;
    /**
     * When false, five valid blood-pressure pairs end the session early; read from PreferenceStore
     * in init.
     */
    boolean autoStop = false;
    /**
     * From the launch intent's "isClinic" extra; selects the single-measure mode, the
     * device-supplied start time and insertDontExists storage.
     */
    boolean isClinic = false;

    /**
     * Per-session samples; created in init and cleared at each startMeasure, and getMeasureResult
     * reads only their last entries.
     */
    private List<Integer> heartRateList;
    private List<NibpDatabean> nibpList;
    private List<Integer> spo2List;
    private CSUserInfo userInfo;
    private Handler handler;
    /**
     * Epoch milliseconds. startTime is set by startMeasure (or by the device time in clinic mode)
     * and endTime by finishMeasure; both go into the stored row.
     */
    private long startTime, endTime;
    private String measureId;
    /**
     * The first start skips resetting the wave surface; every later start resets it and restarts
     * drawing first.
     */
    boolean firstStart = true;
    /**
     * Static, so shared by every instance of this activity and kept after one is destroyed. True
     * between startMeasure and finishMeasure; the add methods and wave drawing drop data while it
     * is false.
     */
    private static boolean measuring = false;

    /**
     * Zero and negative values, including the 0 sent for a -2 reset, are dropped, as is anything
     * arriving outside a session.
     */
    private void addHeartRate(int heartRate) {
        if (heartRate > 0 && measuring && null != heartRateList) {
            heartRateList.add(heartRate);
        }
    }

    private void addNibpData(int sbp, int dbp) {
        // Both values must be positive, so 0/0 reset messages never count toward the five-pair
        // limit.
        if (measuring && null != nibpList && sbp > 0 && dbp > 0) {

            NibpDatabean nibpItem = new NibpDatabean(sbp, dbp);
            nibpList.add(nibpItem);
            if (!autoStop) {
                // With autoStop off, the fifth recorded pair ends the session with type 1; for
                // example five messages of 120/80 finish on the fifth.
                if (nibpList.size() >= 5) {
                    finishMeasure(1);
                }
            }
        }
    }

    private void addSpo2(int spo2) {
        if (spo2 > 0 && measuring && null != spo2List) {
            spo2List.add(spo2);
        }
    }

    /**
     * Takes the most recent entry of each list, not an average; an empty list leaves that field at
     * 0. Pairs [118/79, 121/80] with no SpO2 give 121/80 with spo2 0.
     */
    private NibpDatabean getMeasureResult() {
        CSLOG.d(TAG, "MeasureView getMeasureResult listNibp.size : " + nibpList.size() + " listHr.size : " + heartRateList.size() + "  listSpo2.size : " + spo2List.size());
        int sys = 0;
        int dia = 0;
        int heartRate = 0;
        int spo2 = 0;

        if (nibpList.size() > 0) {
            sys = nibpList.get(nibpList.size() - 1).getSys();
            dia = nibpList.get(nibpList.size() - 1).getDia();
        }

        if (heartRateList.size() > 0) {
            heartRate = heartRateList.get(heartRateList.size() - 1);
        }
        if (spo2List.size() > 0) {
            spo2 = spo2List.get(spo2List.size() - 1);
        }
        return new NibpDatabean(sys, dia, heartRate, spo2);
    }

    /**
     * Cancels any previous timer first so only one runs; ticks every second and on completion ends
     * the session with type 1, the same as a completed measurement.
     */
    private void startCountdown(long duration) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long l) {

                CSLOG.d(TAG, " initCountDownTimer tick=  " + l / 1000 + "   millisecond=" + duration / 1000 + "   progress=" + (int) ((duration / 1000 - l / 1000) * 100 / (duration / 1000)));

                handler.removeMessages(MSG_UPDATE_PROGRESS);
                // arg1 is elapsed whole seconds times 100: with duration 30000 and l 27000, (30 -
                // 27) * 100 = 300, which handleMessage shows as "00:03". removeMessages above
                // keeps only the newest progress update queued.
                handler.obtainMessage(MSG_UPDATE_PROGRESS, (int) ((duration / 1000 - l / 1000) * 100), 0).sendToTarget();
            }

            @Override
            public void onFinish() {
                // finishMeasure(1) stores the last valid pair, or shows the 3416 message when none
                // was recorded.
                finishMeasure(1);
            }
        };
        countDownTimer.start();
    }


    /**
     * type 0 is a user stop, 1 a normal end (timer, five pairs or device result), and 10000 plus a
     * device error code a failure. Any exception in these steps is printed and swallowed.
     */
    private void finishMeasure(int type) {
        CSLOG.i(TAG, "type = " + type);

        // Cleared before anything else so the delayed result runnable and listener callbacks that
        // check measuring do not call finishMeasure a second time.
        measuring = false;
        try {
            endTime = System.currentTimeMillis();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            tvTimeCountdown.setText("00:00");
            mStartOrStopTv.setText("Start Measure");
            bpWave.resetSurface();
            bpWave.reset();
            int mode = CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE;
            if (isClinic) {
                mode = CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE;
            }

            // Mode mirrors startMeasure: single-measure for clinic, PCO otherwise; BaseListener
            // only logs the outcome.
            measureHelper.stopMeasure(new CSBaseMeasureConfig(mode, 0), new BaseListener(this));
            // type 0 means the user stopped the measurement
            if (type != 0) {
                // A valid result wins over the error code: even a 10000-based error stores and
                // uploads the last pair if both sys and dia are positive.
                NibpDatabean nibpDatabean = getMeasureResult();
                if (null != nibpDatabean && nibpDatabean.getSys() > 0 && nibpDatabean.getDia() > 0) {
                    CSMeasureData measureData = new CSMeasureData();
                    measureData.setSts(startTime);
                    measureData.setSys(nibpDatabean.getSys());
                    measureData.setDia(nibpDatabean.getDia());
                    measureData.setHr(nibpDatabean.getHr());
                    measureData.setSpo2(nibpDatabean.getSpo2());
                    uploadMeasureData(nibpDatabean.getSys(), nibpDatabean.getDia(), nibpDatabean.getHr(), nibpDatabean.getSpo2());
                    loadHistory();
                } else {
                    // Dialogs need a live window, so a finishing activity skips them.
                    if (isFinishing()) {
                        return;
                    }
                    // Worked cases: 13707 gives 3707 and the data_is_null text; type 1 with no
                    // valid pair gives 3416; any other type at or below 10000, such as 10000
                    // itself from error code 0, gives 10000 % 10000 = 0 and the generic message
                    // with [0].
                    if (type > 10000) {
                        showErrorDialog(type % 10000);
                    } else {
                        if (1 == type) {
                            showErrorDialog(3416);
                        } else {
                            showErrorDialog(type % 10000);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Builds one MeasureUploadTable row from the result and the connected device, stores it
     * locally, then sends it through PcoApi; only a response with code 0 marks the row uploaded.
     */
    private void uploadMeasureData(int sys, int dia, int hr, int spo2) {
        MeasureUploadTable table = new MeasureUploadTable();
        table.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        table.setCalib_type(4);
        table.setSys(sys);
        table.setDia(dia);
        table.setHr(hr);
        table.setSpo2(spo2);
        table.setSts(startTime);
        table.setEts(endTime);
        table.setMposture(0);

        table.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        table.setStatus(1);
        try {
            // Any exception while resolving the stored id falls back to 0.
            table.setCo_id(CSPreferenceSettingUtils.getPCOInfoId(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));
        } catch (Exception ex) {
            table.setCo_id(0L);
        }

        table.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        table.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        table.setMeasureMode(1);
        table.setMeasureWay(1);
        // Clinic sessions go through insertDontExists, the rest through insert.
        if (isClinic) {
            MeasureUploadTable.insertDontExists(table);
        } else {
            MeasureUploadTable.insert(table);
        }

        // Fields are read back from the table so the upload matches the stored row; getSts and
        // getPid later locate that row in updateUploadSuccess. Errors and completion are ignored.
        PcoApi.uploadSinglePcoMeasureInfo(table.getSys(),
                table.getDia(),
                table.getSpo2(),
                table.getHr(),
                table.getSn(),
                table.getSts(),
                table.getEts(),
                table.getCo_id(),
                table.getPid(),
                table.getData_source(),
                table.getLocate_id(),
                table.getDrinkIndex(), 0, 0, 0,
                0, 0, 0, 0, 0, 0).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onNext(CSBaseNetResponse baseNetResponse) {
                // A null response or a non-zero code leaves the stored row unmarked.
                if (null != baseNetResponse && baseNetResponse.getCode() == 0) {
                    MeasureUploadTable.updateUploadSuccess(table.getSts(), table.getPid());
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }
        });
    }

    /**
     * 3405 gets a one-button dialog and latches errorShown; other codes get a cancel/retry dialog
     * whose text is mapped from the code, falling back to measure_error plus the code in brackets,
     * such as "[3496]".
     */
    private void showErrorDialog(int errorCode) {
        if (errorShown) {
            return;
        }
        if (errorCode == 3405) {
            errorShown = true;
            // Built inside runOnUiThread so callers on other threads can raise it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = AlertUtils.createSingleChoiceDialog(MoovRingNibpMeasureActivity.this, new AlertUtils.
                            AlertDialogConfigBuilder().setTitle(getString(R.string.mesaure_fial)).
                            setContent(getString(R.string.bluetooth_disconnect)).setCanCancelOutSide(false).
                            setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }));
                    dialog.show();
                    AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
                }
            });

            return;
        }
        String errorReason = getString(R.string.measure_error) + "[" + errorCode + "]";
        if (3707 == errorCode) {
            errorReason = getString(R.string.data_is_null);
        } else if (errorCode == 103) {
            errorReason = getString(R.string.arm_moving_too_slow);
        } else if (errorCode == 3416) {
            errorReason = getString(R.string.measure_finish_no_value);
        } else if (errorCode == 3410) {
            errorReason = getString(R.string.heart_rate_not_normal);
        }
        AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.
                AlertDialogConfigBuilder().setTitle(getString(R.string.mesaure_fial)).
                setContent(errorReason).setCanCancelOutSide(false).
                setRightClickDismiss(true).setLeftBtnStr(getString(R.string.cancel)).
                setRightBtnStr(getString(R.string.retry)).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry restarts wave drawing, then startMeasure resets the lists, timer and
                // device measurement.
                bpWave.startDrawing();
                startMeasure();
            }
        }).setLeftClickDismiss(true).setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * Reads up to five latest stored blood-pressure rows for the current user; with none, the list
     * is hidden and the no-data text shown. Exceptions are printed and leave the views as they
     * were.
     */
    private void loadHistory() {
        try {
            ArrayList<MeasureUploadTable> tables = (ArrayList<MeasureUploadTable>) MeasureUploadTable.findLastTimeNibp(VitaPhoneApplication.getInstance().getUserInfo().getPid(), 5);
            if (tables != null && tables.size() > 0) {
                // Cleared only when rows exist, so an empty query keeps the old items in the
                // hidden list.
                resultList.clear();
                mRv.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                for (MeasureUploadTable table : tables) {
                    resultList.add(new BaseBean(0, table));
                }
                adapter.notifyDataSetChanged();
            } else {
                mRv.setVisibility(View.INVISIBLE);
                tvNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the rank from NibpArithmetic.NibpMoovRank to a label and colour; any rank other than
     * the four named ones shows Hypertension Crisis. A pair with a zero or negative value, such as
     * the 0/0 reset, leaves the previous label.
     */
    private void updateNibpStatus(int sys, int dia) {
        if (sys > 0 && dia > 0) {
            int status = NibpArithmetic.NibpMoovRank(sys, dia);
            if (status == NibpArithmetic.NIBP_NORMAL) {
                tvNibpStatus.setText("Normal");
                tvNibpStatus.setTextColor(ContextCompat.getColor(this, R.color.color_main_green));
            } else if (status == NibpArithmetic.NIBP_NORMAL_HIGH) {
                tvNibpStatus.setText("Elevated");
                tvNibpStatus.setTextColor(ContextCompat.getColor(this, R.color.color_title));
            } else if (status == NibpArithmetic.NIBP_HIGH_LEVEL_ONE) {
                tvNibpStatus.setText("Hypertension Stage1");
                tvNibpStatus.setTextColor(ContextCompat.getColor(this, R.color.color_title_red));
            } else if (status == NibpArithmetic.NIBP_HIGH_LEVEL_TWO) {
                tvNibpStatus.setText("Hypertension Stage2");
                tvNibpStatus.setTextColor(ContextCompat.getColor(this, R.color.color_nibp_stage2));
            } else {
                tvNibpStatus.setText("Hypertension Crisis");
                tvNibpStatus.setTextColor(ContextCompat.getColor(this, R.color.color_nibp_crisis));
            }
        }
    }

    /**
     * Both a row click and a header click open the result list activity with onlyResultList set;
     * loadHistory at the end fills the list at once.
     */
    private void bindViews() {
        bpWave.setWaveColor(ContextCompat.getColor(this, R.color.color_wave_bp));
        resultList = new ArrayList<>();
        adapter = new BloodPressureAdapter(this, resultList);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(MoovRingNibpMeasureActivity.this, MoovRingNibpMeasureResultListActivity.class);

                intent.putExtra("onlyResultList", true);
                startActivity(intent);
            }
        });
        adapter.setHeaderListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(int id, int type, Object obj) {
                Intent intent = new Intent(MoovRingNibpMeasureActivity.this, MoovRingNibpMeasureResultListActivity.class);

                intent.putExtra("onlyResultList", true);
                startActivity(intent);
            }
        });
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(adapter);
        loadHistory();
    }


    /**
     * Turns device callbacks into handler messages so list and view changes happen in
     * handleMessage. It reaches the activity through a WeakReference for finishMeasure and loading
     * calls, and reads handler, isClinic and startTime from the enclosing instance.
     */
    private class MeasureListener implements CSMeasureListener {
        private WeakReference<MoovRingNibpMeasureActivity> activityRef;

        private MeasureListener(MoovRingNibpMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * While measuring, every branch ends the session with 10000 plus the code so finishMeasure
         * can map it; the first group also hides loading. 3709 counts only within 24 s of
         * startTime, so one arriving at 25 s is ignored. errorMsg must be non-null because
         * contains is called on it.
         */
        @Override
        public void onError(int mode, int errorCode, String errorMsg) {
            CSLOG.d("dbglog", "nibpMeasureActivity onError errorCode : " + errorCode + " errorMsg : " + errorMsg);
            MoovRingNibpMeasureActivity activity = activityRef.get();
            // Matches bracketed prefixes in the message text as well as specific codes.
            if (errorMsg.contains("[16") || errorMsg.contains("[23") || errorMsg.contains("[24") || errorCode == 3405 || errorCode == 3496 || errorCode == 3423 || errorCode == 103) {
                if (null != activity && !activity.isFinishing()) {
                    activity.hideLoading();

                    if (measuring) {
                        CSLOG.i(TAG, "measureOver2");
                        activity.finishMeasure(10000 + errorCode);
                    }
                }
            } else if (errorCode == 3706) {
                if (null != activity && !activity.isFinishing()) {
                    if (measuring) {
                        CSLOG.i(TAG, "measureOver3  主动停止");
                        activity.finishMeasure(10000 + errorCode);
                    }
                }
            } else if (errorCode == 3709) {
                if (null != activity && !activity.isFinishing()) {
                    if (measuring && System.currentTimeMillis() - startTime <= 24 * 1000) {
                        CSLOG.i(TAG, "measureOver3 设备端停止了");
                        activity.finishMeasure(10000 + errorCode);
                    }
                }
            } else {
                if (null != activity && !activity.isFinishing()) {
                    if (measuring) {
                        CSLOG.i(TAG, "measureOver3  异常停止");
                        activity.finishMeasure(10000 + errorCode);
                    }
                }
            }

        }


        @Override
        public void onMeasuringValue(int mode, Object valueObject) {
            if (isFinishing()) {
                return;
            }

            ZFMeasureResultResponse measureResult;
            measureResult = (ZFMeasureResultResponse) valueObject;
            if (measureResult.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_NIBP) {
                if (measureResult.getSys() > -1 && measureResult.getDia() > -1) {
                    int sbp = measureResult.getSys();
                    int dbp = measureResult.getDia();
                    if (handler != null) {
                        handler.obtainMessage(MSG_UPDATE_RESULT, sbp, dbp).sendToTarget();
                    }
                } else if (-2 == measureResult.getSys()) {
                    if (handler != null) {
                        handler.obtainMessage(MSG_UPDATE_RESULT, 0, 0).sendToTarget();
                    }
                }
                // Clinic sessions take only sys/dia from live packets; HR, pulse and SpO2 are read
                // here only for other sessions.
                if (!isClinic) {
                    int hr = 0;
                    if (measureResult.getHr() > -1) {
                        hr = measureResult.getHr();
                        if (handler != null) {
                            handler.obtainMessage(MSG_UPDATE_HR, hr, 0).sendToTarget();
                        }
                    } else if (-2 == measureResult.getHr()) {
                        if (handler != null) {
                            handler.obtainMessage(MSG_UPDATE_HR, 0, 0).sendToTarget();

                            handler.obtainMessage(MSG_UPDATE_RESULT, 0, 0).sendToTarget();
                        }
                    }
                    // Pulse uses the same MSG_UPDATE_HR code, so HR and pulse both land in
                    // heartRateList and the later one becomes the result. On -2, hr is whatever
                    // the HR branch set, 0 unless a reading came.
                    if (measureResult.getPulse() > -1) {
                        int pr = measureResult.getPulse();
                        if (handler != null) {
                            handler.obtainMessage(MSG_UPDATE_HR, pr, 0).sendToTarget();
                        }
                    } else if (-2 == measureResult.getPulse()) {
                        if (handler != null) {
                            handler.obtainMessage(MSG_UPDATE_HR, hr, 0).sendToTarget();

                            handler.obtainMessage(MSG_UPDATE_RESULT, 0, 0).sendToTarget();
                        }
                    }
                    if (measureResult.getOxygen() > -1) {
                        int spo2 = measureResult.getOxygen();
                        if (handler != null) {
                            handler.obtainMessage(MSG_UPDATE_SPO2, spo2, 0).sendToTarget();
                        }
                    } else if (-2 == measureResult.getOxygen()) {
                        if (handler != null) {
                            handler.obtainMessage(MSG_UPDATE_SPO2, 0, 0).sendToTarget();

                            handler.obtainMessage(MSG_UPDATE_RESULT, 0, 0).sendToTarget();
                        }
                    }
                }
            } else if (ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS == measureResult.getResultType()) {
                // Lead status 1 ends the session with 13707 only for the device sources matched
                // below; finishMeasure then shows the data_is_null text if no valid pair was
                // recorded.
                if (measureResult.getLeadStatus() == 1) {
                    MoovRingNibpMeasureActivity activity = activityRef.get();
                    if (null != activity && !activity.isFinishing()) {
                        if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())
                                || CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                            activity.finishMeasure(13707);
                            return;
                        }

                    }
                }
            } else if (ZFMeasureResultResponse.RESULT_TYPE_NIBP_RESULT == measureResult.getResultType()) {
                try {
                    CSLOG.d(TAG, "收到测量结果");
                    if (activityRef.get() != null && null != activityRef.get().handler && activityRef.get() != null) {
                        // In clinic mode a non-zero device time replaces startTime, so the stored
                        // sts follows the device.
                        if (0 != measureResult.getTime() && isClinic) {
                            startTime = measureResult.getTime();
                        }
                        handler.obtainMessage(MSG_UPDATE_RESULT, measureResult.getSys(), measureResult.getDia()).sendToTarget();
                        if (measureResult.getHr() > -1) {
                            int hr = measureResult.getHr();
                            if (handler != null) {
                                handler.obtainMessage(MSG_UPDATE_HR, hr, 0).sendToTarget();
                            }
                        } else if (-2 == measureResult.getHr()) {
                            if (handler != null) {
                                handler.obtainMessage(MSG_UPDATE_HR, 0, 0).sendToTarget();

                                handler.obtainMessage(MSG_UPDATE_RESULT, 0, 0).sendToTarget();
                            }
                        }

                        if (measureResult.getOxygen() > -1) {
                            int spo2 = measureResult.getOxygen();
                            if (handler != null) {
                                handler.obtainMessage(MSG_UPDATE_SPO2, spo2, 0).sendToTarget();
                            }
                        } else if (-2 == measureResult.getOxygen()) {
                            if (handler != null) {
                                handler.obtainMessage(MSG_UPDATE_SPO2, 0, 0).sendToTarget();

                                handler.obtainMessage(MSG_UPDATE_RESULT, 0, 0).sendToTarget();
                            }
                        }
                        // The messages queued above are handled before this runnable, so
                        // getMeasureResult sees the final pair; the measuring check skips it if
                        // the session already ended, for example by a user stop within the 1.5 s.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (measuring) {
                                    activityRef.get().finishMeasure(1);
                                }
                            }
                        }, 1500);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        @Override
        public void onMeasuringWave(int mode, int protogol, Object waveObject) {
            if (isFinishing()) {
                return;
            }

            MoovRingNibpMeasureActivity activity = activityRef.get();

            if (null != activity && !activity.isFinishing()) {
                if (protogol == 168) {
                    if (activity.waitingForWave) {
                        activity.hideLoading();
                        activity.waitingForWave = false;
                    }
                    if (measuring) {
                        activity.bpWave.addData((Integer) waveObject);
                    }
                }

            }
        }

        @Override
        public void onSuccess(int mode, Object valueObject) {
            CSLOG.i(TAG, "onSuccess  " + valueObject.toString());
        }

    }


    @OnClick
    void doClick(View v) {
        if (v.getId() == R.id.tv_xt_start_or_stop) {
            if (measuring) {
                CSLOG.i(TAG, "measureOver5");
                finishMeasure(0);
            } else {
                if (!firstStart) {
                    bpWave.resetSurface();
                    bpWave.startDrawing();
                } else {
                    firstStart = false;
                }
                startMeasure();
            }
        } else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_check || R.id.tv_open_band == v.getId()) {
            Intent intent = new Intent(this, MoovRingNibpMeasureResultListActivity.class);

            startActivity(intent);
        } else if (v.getId() == R.id.tv_more || v.getId() == R.id.tv_analysis) {
            Intent intent = new Intent(this, MoovRingNibpMeasureResultListActivity.class);
            intent.putExtra("onlyResultList", true);

            startActivity(intent);
        }
    }


    /**
     * Lists and startTime are reset and measuring set before the device starts, so readings from a
     * previous session cannot count. Missing profile fields fall back to defaults.
     */
    private void startMeasure() {

        startTime = System.currentTimeMillis();
        measureId = startTime + CSStringUtils.getRandomString(7);
        heartRateList.clear();
        nibpList.clear();
        spo2List.clear();
        CSUserInfo info = VitaPhoneApplication.getInstance().getUserInfo();
        measuring = true;
        if (null == measureHelper) {
            showError(R.string.please_connect_device);
            return;
        }
        // 30 s countdown; its onFinish ends the session with type 1.
        startCountdown(30000);

        CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
        calibrateInfo.setSendDevice(false);
        // Defaults used when there is no user info or a field is 0: height 175, weight 60, age 35.
        // A birth date giving an age of 0 or less uses 25 instead.
        int sex = 107;
        int height = 175;
        int weight = 60;
        int age = 35;
        if (null != info) {
            sex = info.getSex();
            if (info.getHeight() != 0) {
                height = info.getHeight();
            }
            if (0 != info.getWeight()) {
                weight = (int) info.getWeight();
            }
            if (0 != info.getBirthdate()) {
                age = CSDateFormatUtil.getAgeByBirthday(info.getBirthdate()) > 0 ? CSDateFormatUtil.getAgeByBirthday(info.getBirthdate()) : 25;
            }


            if (info.getIsHeight() != null) {
                calibrateInfo.setIsHypertension(info.getIsHeight());
            }
            calibrateInfo.setDrug(info.getDrug());
        }
        calibrateInfo.setAge(age);
        calibrateInfo.setAgent(sex);
        calibrateInfo.setHeight(height);
        calibrateInfo.setWeight(weight);
        showLoading(getString(R.string.loading_wave), false);
        waitingForWave = true;
        calibrateInfo.setHighWave(PreferenceStore.isMeasureHighWave());
        // Clinic mode sends a single-measure config and does not pass calibrateInfo; loading is
        // hidden after 6 s whether or not a wave arrived. Non-clinic mode waits for the first wave
        // in onMeasuringWave.
        if (isClinic) {
            measureHelper.startMeasure(new CSBaseMeasureConfig(
                            CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE,
                            new CSCalibrateMeasureConfig(
                                    5,
                                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()
                            )
                    ),
                    new MeasureListener(this));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();

                    if (measuring) {
                        CSLOG.i(TAG, "Start measure  start wave");
                        waitingForWave = false;
                    }
                }
            }, 6000);
        } else {
            measureHelper.startMeasure(new CSBaseMeasureConfig(
                            CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE,
                            calibrateInfo
                    ),
                    new MeasureListener(this));
        }
        mStartOrStopTv.setText("Stop Measure");
        CSLOG.i(TAG, "Start measure");
    }

    @Override
    public void onBackPressed() {
        // The session is stopped as a user stop after the activity begins to close, so no result
        // is stored.
        super.onBackPressed();
        if (measuring) {
            CSLOG.i(TAG, "measureOver3");
            finishMeasure(0);
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (isFinishing()) {
            return false;
        }
        String timeM = "00";
        switch (msg.what) {
            // The pair is recorded first, which may itself end the session; the fields update only
            // if it is still running, so the fifth pair that triggers finishMeasure is not
            // displayed.
            case MSG_UPDATE_RESULT://血压
                addNibpData(msg.arg1, msg.arg2);
                if (measuring) {
                    tvSys.setText(RangeFormat.formatSystolic(msg.arg1, msg.arg2));
                    tvDia.setText(RangeFormat.formatDiastolic(msg.arg1, msg.arg2));
                    updateNibpStatus(msg.arg1, msg.arg2);
                }
                break;
            case MSG_UPDATE_PROGRESS:
                // Converts back to whole seconds: 300 becomes 3 and shows "00:03", while 1200
                // shows "00:12".
                int progress = msg.arg1 / 100;
                if (progress >= 10) {
                    timeM = progress + "";
                } else {
                    timeM = "0" + progress;
                }
                tvTimeCountdown.setText("00:" + timeM);
                break;
            case MSG_UPDATE_HR://心率
                addHeartRate(msg.arg1);
                break;
            case MSG_UPDATE_SPO2://血氧
                addSpo2(msg.arg1);
                break;
        }
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The handler uses this activity as its Callback, so every message above lands in
        // handleMessage.
        handler = new Handler(this);
        heartRateList = new ArrayList<>();
        nibpList = new ArrayList<>();
        spo2List = new ArrayList<>();
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        // May be null; startMeasure checks it before use.
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        if (null != connectHelper) {
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }

        autoStop = PreferenceStore.isMeasureTestNurse();

        isClinic = getIntent().getBooleanExtra("isClinic", false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        bindViews();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_band_nibp_layout;
    }


    /**
     * Only logs; used for stopMeasure, whose outcome does not change the screen.
     */
    private static class BaseListener implements CSBaseListener {
        private WeakReference<MoovRingNibpMeasureActivity> activityRef;

        private BaseListener(MoovRingNibpMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onError(int mode, int errorCode, String errorMsg) {
            CSLOG.i("dbglog", "errorCode" + errorCode + "    onError:" + errorMsg);
        }

        @Override
        public void onSuccess(int mode, Object valueObject) {
            CSLOG.i("dbglog", "onSuccess");
        }

    }


    @Override
    protected void onDestroy() {
        // Drops pending result, HR and SpO2 messages so handleMessage does not apply them after
        // destruction; the connection helper then gets connect(false, this) again, as in init.
        if (null != handler) {
            handler.removeMessages(MSG_UPDATE_RESULT);
            handler.removeMessages(MSG_UPDATE_HR);
            handler.removeMessages(MSG_UPDATE_SPO2);
        }
        if (null != connectHelper) {
            connectHelper.connect(false, MoovRingNibpMeasureActivity.this);
        }
        super.onDestroy();

    }

    @Override
    public void onStopScan(int i) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onConnected(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onDisconnected(String deviceId, int stateCode, String desc) {
        if (!isFinishing()) {
            if (deviceId.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
                showErrorDialog(3405);
            }
        }
    }

    @Override
    public void onEnableBluetooth(boolean enable) {

    }
}
