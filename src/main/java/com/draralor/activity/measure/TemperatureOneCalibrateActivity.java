/*
 * Walks the user through a one-point infrared temperature calibration at 37.0 for the connected
 * device and reports each step in the views. initView asks for the current calibration state; it
 * uses measureHelper, so init must have run first. Each tap on the start view calls
 * advanceCalibration, which either sends the calibration or takes a check reading that must fall
 * within 36.7 to 37.3. calibrationState carries the step from one tap to the next, and the result
 * callbacks set its next value. If the device disconnects, the screen closes.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.ButtonUtils;

public class TemperatureOneCalibrateActivity extends BaseTitleActivity implements CSConnectListener, Handler.Callback {

    private static final String TAG = TemperatureOneCalibrateActivity.class.getSimpleName();
    @BindView(R.id.tv_startOrStop)
    TextView mStartOrStopTv;

    @BindView(R.id.tv_temp)
    TextView tvTemp;

    @BindView(R.id.tv_temp_step)
    TextView tvTempStep;

    @BindView(R.id.tv_temperatureTitle)
    TextView tvTemperatureTitle;

    /**
     * Set in init from the connected device's data source; this class calls it without a null
     * check.
     */
    MeasureOperator measureHelper;
    DeviceConnection connectHelper;
    private Handler handler;

    private static boolean measuring = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        // pauseMeasure with the calibrate-state config works as a query: the state arrives in
        // onSuccess as an Integer.
        measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_GET_TEMPERATURE_IRED_CALIBRATE_STATE, null), new CSBaseListener() {
            @Override
            public void onSuccess(int dataSource, Object data) {
                // Null or non-Integer data takes the error branch. Otherwise the Integer value 1
                // means already calibrated.
                if (data == null || !(data instanceof Integer)) {
                    // Bad data goes to the same error display, with code 4100 and a data-exception
                    // message.
                    onError(1, 4100, getString(R.string.public_data_exception));
                } else {
                    if ((Integer) data == 1) {
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureOneCalibrateActivity.this, R.color.color_result_good));
                        tvTempStep.setText("已经标定过");
                    } else {
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureOneCalibrateActivity.this, R.color.color_not_calibrated));
                        tvTempStep.setText("未标定");
                    }
                }
            }

            @Override
            public void onError(int dataSource, int errorCode, String errorMsg) {
                showError("获取体温标定状态失败[" + errorCode + "]," + errorMsg);
            }
        });
        // Shows the target temperature before any step has run.
        tvTemp.setText("37.0");
    }

    boolean calibrationBusy = false;

    /**
     * Next step for advanceCalibration: 0 or 3 sends the calibration, and 2 takes a check reading.
     * It starts at 0, and the callbacks set it to 0, 2 or 3.
     */
    private int calibrationState = 0;

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.temperature_measure);
    }

    @OnClick({ R.id.tv_startOrStop })
    void doClick(View view) {
        // A second tap that ButtonUtils counts as too fast for this id is ignored.
        if (ButtonUtils.isFastDoubleClick(R.id.tv_startOrStop)) {
            return;
        }

        switch (view.getId()) {
            case R.id.temperature_calibrate_activity_view:   // the view the binding gives mStartOrStopTv and this listener
                advanceCalibration();
                break;
        }
    }

    /**
     * Steps 0 and 3 send the calibration through restartMeasure; success moves to 2 and failure
     * goes back to 0. Step 2 starts a check reading and sets 3 on a pass or 2 on a fail, so after
     * a fail the next tap reads again.
     */
    private void advanceCalibration() {
        tvTemperatureTitle.setText("当前标定温度");
        switch (calibrationState) {
            case 0:
            case 3:
                showLoading("体温标定中");
                mStartOrStopTv.setText("体温标定");
                measureHelper.restartMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED_CALIBRATE, 370), new CSMeasureListener() {
                    @Override
                    public void onSuccess(int dataSource, Object data) {
                        hideLoading();
                        // Calibration accepted: the next tap takes the check reading.
                        calibrationState = 2;
                        tvTemperatureTitle.setText("当前读取温度");
                        mStartOrStopTv.setText("37.0读取");
                        tvTemp.setText("");
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureOneCalibrateActivity.this, R.color.color_result_good));
                        tvTempStep.setText("37.0℃标定成功，请放置37.0℃黑体上读取温度");
                    }

                    @Override
                    public void onMeasuringValue(int dataSource, Object data) {

                    }

                    @Override
                    public void onMeasuringWave(int dataSource, int what, Object data) {

                    }

                    @Override
                    public void onError(int dataSource, int errorCode, String errorMsg) {
                        hideLoading();
                        // Back to 0 so that the next tap sends the calibration again.
                        calibrationState = 0;
                        mStartOrStopTv.setText("体温标定");
                        tvTemp.setText("37.0");
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureOneCalibrateActivity.this, R.color.color_result_bad));
                        tvTempStep.setText("37.0℃标定失败");
                    }
                });
                break;
            case 2:
                showLoading("体温标定读取37.0℃中");
                tvTemperatureTitle.setText("当前读取温度");
                measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED_HEITI, null), new CSMeasureListener() {
                    @Override
                    public void onSuccess(int dataSource, Object data) {
                        hideLoading();
                        // A failed cast or null data throws inside the try, and after the catch
                        // the code falls through to the failure display below.
                        try {
                            ZFTemperatureResponse temperatureResponse = (ZFTemperatureResponse) data;
                            // Tenths of a degree, e.g. 368 shows as 36.8; the remainder is a
                            // single digit, so it needs no padding.
                            tvTemp.setText(temperatureResponse.getTempValue1() / 10 + "." + temperatureResponse.getTempValue1() % 10);
                            // Passes only from 367 to 373 inclusive: e.g. 370 passes and sets 3,
                            // while 374 fails and keeps 2.
                            if (temperatureResponse.getTempValue1() > 373 || temperatureResponse.getTempValue1() < 367) {
                                calibrationState = 2;
                                mStartOrStopTv.setText("37.0℃读取");
                                tvTempStep.setTextColor(ContextCompat.getColor(TemperatureOneCalibrateActivity.this, R.color.color_result_bad));
                                tvTempStep.setText("体温标定失败");
                            } else {
                                calibrationState = 3;
                                mStartOrStopTv.setText("体温标定");
                                tvTempStep.setTextColor(ContextCompat.getColor(TemperatureOneCalibrateActivity.this, R.color.color_result_good));
                                tvTempStep.setText("体温标定成功");
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        calibrationState = 2;
                        mStartOrStopTv.setText("37.0℃读取");
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureOneCalibrateActivity.this, R.color.color_result_bad));
                        tvTempStep.setText("体温标定失败");
                    }

                    @Override
                    public void onMeasuringValue(int dataSource, Object data) {
                        // A live temperature result can also end the step, using the same pass
                        // range as onSuccess; on a pass it also hides the start view.
                        ZFMeasureResultResponse resp = (ZFMeasureResultResponse) data;
                        switch (resp.getResultType()) {
                            case ZFMeasureResultResponse.RESULT_TYPE_TEMPERATURE:
                                ZFTemperatureResponse temperatureResponse = (ZFTemperatureResponse) resp.getData();
                                tvTemp.setText(temperatureResponse.getTempValue1() / 10 + "." + temperatureResponse.getTempValue1() % 10);

                                // readings are in tenths of a degree; 36.7 to 37.3 passes
                                if (temperatureResponse.getTempValue1() > 373 || temperatureResponse.getTempValue1() < 367) {
                                    hideLoading();
                                    calibrationState = 2;
                                    tvTemperatureTitle.setText("当前读取温度");
                                    mStartOrStopTv.setText("37.0℃读取");
                                    // On a fail the reading shown just above is cleared again.
                                    tvTemp.setText("");
                                    tvTempStep.setTextColor(ContextCompat.getColor(TemperatureOneCalibrateActivity.this, R.color.color_result_bad));
                                    tvTempStep.setText("体温标定失败");
                                } else {
                                    hideLoading();
                                    calibrationState = 3;
                                    tvTemperatureTitle.setText("当前读取温度");
                                    mStartOrStopTv.setVisibility(View.GONE);
                                    mStartOrStopTv.setText("体温标定");
                                    tvTempStep.setTextColor(ContextCompat.getColor(TemperatureOneCalibrateActivity.this, R.color.color_result_good));
                                    tvTempStep.setText("体温标定成功");
                                }
                                break;
                        }
                    }

                    @Override
                    public void onMeasuringWave(int dataSource, int what, Object data) {

                    }

                    @Override
                    public void onError(int dataSource, int errorCode, String errorMsg) {
                        // Errors only hide the loading view; calibrationState stays 2, so the next
                        // tap reads again.
                        hideLoading();
                    }
                });
                break;
        }
    }

    /**
     * Shows a value message in tenths of a degree, e.g. 371 as 37.1, and returns false for every
     * message.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case Msg_TemperatureValue:
                Object obj1 = msg.obj;
                if (obj1 != null && obj1 instanceof ZFTemperatureResponse) {
                    ZFTemperatureResponse temperatureResponse = (ZFTemperatureResponse) obj1;
                    tvTemp.setText(temperatureResponse.getTempValue1() / 10 + "." + temperatureResponse.getTempValue1() % 10);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and calls connect(false, this) on the connect helper, as init
        // does.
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
        setContentView(R.layout.temperature_calibrate_activity);
    }

    @Override
    protected void init(Bundle savedInstanceStateBundle) {
        super.init(savedInstanceStateBundle);
        // The activity is the handler's callback, so its messages go to handleMessage.
        handler = new Handler(this);
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        // Both helpers come from the currently connected device's info.
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        if (connectHelper != null) {
            connectHelper.connect(false, this);
            // Registering lets onDisconnected close the screen when the device drops.
            connectHelper.setConnectListener(this);
        }
    }

    @Override
    protected boolean onBackOrCancelPressed() {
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
        // Only the currently connected device counts; the screen shows a disconnect message and
        // closes.
        if (!isFinishing() && mac.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showError(R.string.device_disconnect);
            finish();
        }
    }

    @Override
    public void onEnableBluetooth(boolean enable) {
    }

    /**
     * Message codes read by handleMessage and cleared in onDestroy.
     */
    private static final int Msg_TimeRun = 10001;
    private static final int Msg_TemperatureValue = 10000;//体温值
}
