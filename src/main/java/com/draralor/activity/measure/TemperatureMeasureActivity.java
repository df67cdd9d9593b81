/*
 * Runs one infrared temperature measurement against the currently connected device and shows the
 * result. init gets the measure and connect helpers from the connected device info. A tap on the
 * start view calls startMeasure and starts a five-second countdown, driven by Msg_TimeRun messages
 * on the activity's own Handler. Live readings reach MeasureListener.onMeasuringValue and are
 * posted to that handler, while a final reading in onSuccess cancels the countdown. Errors, the
 * back key and disconnects go through finishMeasure and showErrorDialog, and the static measuring
 * flag marks whether a run is in progress.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSLOG;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class TemperatureMeasureActivity extends BaseTitleActivity implements CSConnectListener, Handler.Callback {

    private static final String TAG = TemperatureMeasureActivity.class.getSimpleName();
    @BindView(R.id.tv_startOrStop)
    TextView mStartOrStopTv;
    @BindView(R.id.tv_waitTime)
    TextView mWaitTimeTv;

    @BindView(R.id.tv_temp)
    TextView tvTemp;

    /**
     * Set in init from the connected device's data source; startMeasure shows an error instead of
     * measuring when it is null.
     */
    MeasureOperator measureHelper;
    /**
     * Set in init from the device's connect type; init and onDestroy both call connect(false,
     * this) on it when it exists.
     */
    DeviceConnection connectHelper;
    private Handler handler;
    private long startTime;
    private CSUserInfo userInfo;

    /**
     * Static, so the value outlives this instance and any other instance sees it; startMeasure
     * sets it, finishMeasure clears it, and onError and onBackOrCancelPressed read it.
     */
    private static boolean measuring = false;
    /**
     * Seconds left on the wait display: reset to 5 before each start, lowered once per
     * Msg_TimeRun, and at 0 the run ends with MsgToastTypeMeasureOverCountTimeZero.
     */
    private int countdown = 5;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
    }

    /**
     * Receives the callbacks for one run, and startMeasure creates a fresh one each time. Before
     * touching views it reads the activity through a weak reference and returns early once the
     * activity is gone or finishing.
     */
    private class MeasureListener implements CSMeasureListener {
        private WeakReference<TemperatureMeasureActivity> activityRef;

        private MeasureListener(TemperatureMeasureActivity innerSegmentMeasureActivity) {
            this.activityRef = new WeakReference<>(innerSegmentMeasureActivity);
        }

        @Override
        public void onSuccess(int dataSource, Object data) {
            CSLOG.i(TAG, "onSuccess  " + data.toString());
            TemperatureMeasureActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.mStartOrStopTv.setVisibility(View.VISIBLE);
            // Only a ZFTemperatureResponse stops the countdown and hides the wait counter; any
            // other data only shows the start view again.
            if (data instanceof ZFTemperatureResponse) {
                if (handler != null) {
                    // Dropping queued value messages keeps a late live reading from overwriting
                    // the final value set below.
                    handler.removeMessages(Msg_TemperatureValue);
                    handler.removeMessages(Msg_TimeRun);
                }
                activity.mWaitTimeTv.setVisibility(View.GONE);

                ZFTemperatureResponse temperatureResponse = (ZFTemperatureResponse) data;
                // The value is in hundredths of a degree, e.g. 3652 shows as "36.52", 3607 as "36.07".
                activity.tvTemp.setText(temperatureResponse.getTempValue1() / 100 + "." + String.format(Locale.ROOT, "%02d", temperatureResponse.getTempValue1() % 100));
            }
        }

        @Override
        public void onMeasuringWave(int dataSource, int what, Object data) {
        }

        @Override
        public void onMeasuringValue(int dataSource, Object data) {
            // Assumes every live value is a ZFMeasureResultResponse; only temperature results are
            // forwarded, and other result types are ignored.
            ZFMeasureResultResponse resp = (ZFMeasureResultResponse) data;
            switch (resp.getResultType()) {
                case ZFMeasureResultResponse.RESULT_TYPE_TEMPERATURE:
                    if (handler != null) {
                        // Posting moves the display update into handleMessage on the handler
                        // created in init.
                        handler.obtainMessage(Msg_TemperatureValue, 0, 0, resp.getData()).sendToTarget();
                    }
                    break;
            }
        }

        @Override
        public void onError(int dataSource, int errorCode, String msg) {
            // The start view comes back for every error, before the filter below decides whether
            // the run ends.
            mStartOrStopTv.setVisibility(View.VISIBLE);
            CSLOG.d("dbg", "Ptt0Actvity onError errorCode : " + errorCode + " errorMsg : " + msg);
            // Only these message prefixes and codes end the run; any other error leaves the
            // countdown running.
            if (msg.contains("[16") ||
                    msg.contains("[23") ||
                    msg.contains("[24") ||
                    errorCode == 3405 ||
                    errorCode == 3496 ||
                    errorCode == 3423 ||
                    errorCode == 103
            ) {
                TemperatureMeasureActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.hideLoading();
                activity.mWaitTimeTv.setVisibility(View.GONE);
                // The code is offset by BLE_MAX so that finishMeasure shows a dialog, e.g. 3405 is
                // passed as 13405.
                if (measuring) {
                    CSLOG.i(TAG, "measureOver2");
                    activity.finishMeasure(errorCode + BLE_MAX);
                }
            }
        }
    }

    /**
     * Ends the run, resets the button text and picks the outcome from the code. Values above
     * BLE_MAX carry a device error and show a dialog for errorCode % BLE_MAX, e.g. 13405 shows
     * 3405. MsgToastTypeMeasureOverCountTimeZero (countdown expired) keeps the screen open, and
     * any other code, such as 0 from the back key, finishes the activity.
     */
    private void finishMeasure(int errorCode) {
        CSLOG.i(TAG, "type = " + errorCode);
        measuring = false;
        mStartOrStopTv.setText(R.string.measure_temperature_measure_start);
        int code = errorCode % BLE_MAX;
        if (errorCode > BLE_MAX) {
            if (isFinishing()) {
                return;
            }
            showErrorDialog(code);
        } else if (MsgToastTypeMeasureOverCountTimeZero != errorCode) {
            finish();
        }
    }

    /**
     * Set only on the disconnect path (3405); once set, every later showErrorDialog call returns
     * at once, whatever the code.
     */
    boolean dialogShown = false;

    /**
     * Takes a code without the BLE_MAX offset. 3405, which onDisconnected also passes, gives a
     * one-button notice that closes the activity. Any other code gives a retry/cancel dialog whose
     * text names the code, with fixed texts for 3707 and 103.
     */
    private void showErrorDialog(int error) {

        if (dialogShown) {
            return;
        }

        if (error == 3405) {
            dialogShown = true;
            // runOnUiThread builds the dialog on the UI thread whichever thread calls this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog singleChoiceDialog = null;
                    AlertUtils.AlertDialogConfigBuilder alertDialogConfigBuilder = new AlertUtils.AlertDialogConfigBuilder();
                    alertDialogConfigBuilder.setTitle((getString(R.string.public_warm_suggest)))
                            .setContent(getString(R.string.device_bind_device_is_disconnect)).setCanCancelOutSide(false).setRightClickDismiss(true)
                            .setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TemperatureMeasureActivity.this.finish();
                                }
                            });
                    singleChoiceDialog = AlertUtils.createSingleChoiceDialog(TemperatureMeasureActivity.this, alertDialogConfigBuilder);
                    singleChoiceDialog.show();
                    AlertUtils.updateDialogWidthHeight(singleChoiceDialog, 5, 9);
                }
            });

            return;
        }

        String content = getString(R.string.measure_nibp_measure_fail) + "[" + error + "]";
        if (error == 3707) {
            content = getString(R.string.measure_nibp_calibrate_tip_error);
        } else if (error == 103) {
            content = getString(R.string.device_device_busy);
        }
        AlertDialog dialog = null;
        AlertUtils.AlertDialogConfigBuilder alertConfig = new AlertUtils.AlertDialogConfigBuilder();
        alertConfig.setTitle((getString(R.string.public_warm_suggest))).setContent(content)
                .setCanCancelOutSide(false).setRightClickDismiss(true)
                .setLeftBtnStr(getString(R.string.public_cancel))
                .setRightBtnStr(getString(R.string.public_retry)).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the start tap: reset the countdown, start a new run, and restart
                // the tick. Removing the tick first leaves only one tick chain pending.
                countdown = 5;
                startMeasure();
                handler.removeMessages(Msg_TimeRun);
                handler.sendEmptyMessage(Msg_TimeRun);
            }
        }).setLeftClickDismiss(true)
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        dialog = AlertUtils.createChoiceDialogNoIcon(this, alertConfig);
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.temperature_measure);
    }

    /**
     * measuring is set before the null check, so it is also true on the error path. Otherwise this
     * clears the display to "--", starts an infrared temperature measurement with a new listener,
     * and hides the start view until a callback shows it again.
     */
    private void startMeasure() {

        startTime = System.currentTimeMillis();

        measuring = true;
        if (measureHelper == null) {
            mWaitTimeTv.setVisibility(View.GONE);
            showError(R.string.public_data_exception);
            return;
        }

        tvTemp.setText("--");
        CSBaseMeasureConfig config = new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED, null);
        MeasureListener listener = new MeasureListener(this);
        measureHelper.startMeasure(config, listener);
        mStartOrStopTv.setVisibility(View.GONE);
        CSLOG.i(TAG, "Start measure");
    }

    /**
     * The case id is the view the binding wires to this method. The first tick is sent at once, so
     * the counter shows 4, then 3, 2 and 1 a second apart, and the fifth tick ends the run.
     */
    @OnClick({ R.id.tv_startOrStop })
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.temperature_calibrate_activity_view:
                countdown = 5;
                startMeasure();
                handler.removeMessages(Msg_TimeRun);
                handler.sendEmptyMessage(Msg_TimeRun);
                break;
        }
    }

    /**
     * Handler message codes: a live temperature value and a one-second countdown tick.
     */
    private static final int Msg_TemperatureValue = 10000;
    private static final int Msg_TimeRun = 10001;
    // added to a device error code so finishMeasure can tell it from a plain finish reason
    private static final int BLE_MAX = 10000;
    /**
     * finishMeasure reason for an expired countdown; it keeps the activity open instead of
     * finishing it.
     */
    private static final int MsgToastTypeMeasureOverCountTimeZero = 1;

    /**
     * A value message shows the reading in hundredths of a degree and stops the countdown. A tick
     * lowers countdown and either ends the run at zero or shows the seconds left and schedules the
     * next tick. Returns false for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case Msg_TemperatureValue:
                Object obj1 = msg.obj;
                if (obj1 != null && obj1 instanceof ZFTemperatureResponse) {
                    ZFTemperatureResponse temperatureResponse = (ZFTemperatureResponse) obj1;
                    handler.removeMessages(Msg_TimeRun);
                    tvTemp.setText(temperatureResponse.getTempValue1() / 100 + "." + String.format(Locale.ROOT, "%02d", temperatureResponse.getTempValue1() % 100));
                }
                break;
            case Msg_TimeRun:
                countdown--;
                if (countdown <= 0) {
                    // E.g. from 5, ticks show 4, 3, 2 and 1, and the fifth tick reaches 0 and
                    // lands here.
                    finishMeasure(MsgToastTypeMeasureOverCountTimeZero);
                } else {
                    mWaitTimeTv.setVisibility(View.VISIBLE);
                    mWaitTimeTv.setText(countdown + "");
                    // Removing before sending keeps at most one tick pending, even if a retry has
                    // already queued one.
                    handler.removeMessages(Msg_TimeRun);
                    handler.sendEmptyMessageDelayed(Msg_TimeRun, 1000);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped so that no tick or value runs against a destroyed activity.
        if (null != handler) {
            handler.removeMessages(Msg_TemperatureValue);
            handler.removeMessages(Msg_TimeRun);
        }
        if (null != connectHelper) {
            connectHelper.connect(false, this);
        }
        super.onDestroy();
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.temperature_measure_activity);
    }

    @Override
    protected void init(Bundle savedInstanceStateBundle) {
        super.init(savedInstanceStateBundle);
        // The activity is the handler's callback, so every message it gets goes to handleMessage.
        handler = new Handler(this);
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        if (connectHelper != null) {
            connectHelper.connect(false, this);
            // Registering lets onDisconnected react when the measured device drops.
            connectHelper.setConnectListener(this);
        }
    }

    @Override
    protected boolean onBackOrCancelPressed() {
        // Back during a run ends it with code 0, which makes finishMeasure call finish() before
        // the default back handling runs.
        if (measuring) {
            CSLOG.i(TAG, "measureOver3");
            finishMeasure(0);
        }
        return super.onBackOrCancelPressed();
    }

    @Override
    public void onScanDevice(CSDeviceInfo device) {
    }

    @Override
    public void onStopScan(int reason) {
    }

    @Override
    public void onConnected(CSDeviceInfo device) {
    }

    @Override
    public void onDisconnected(String mac, int reason, String data) {
        // Only a disconnect of the device this screen measures counts, and it goes to the
        // disconnect dialog through code 3405.
        if (!isFinishing() && mac.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showErrorDialog(3405);
        }
    }

    @Override
    public void onEnableBluetooth(boolean enable) {
    }
}
