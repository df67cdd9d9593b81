/*
 * Runs a connected device through infrared temperature calibration at 37.0 °C, then 42.0 °C, then
 * a verification read at 37.0 °C. init picks a MeasureOperator by the connected device's data
 * source and a DeviceConnection by its connect type. initView then asks the device whether it is
 * already calibrated. Each click of the single button calls runCalibrationStep, which sends the
 * command for the current calibrationState. The listener callbacks advance that state on success
 * or leave it for a retry on failure. A disconnect of the connected device closes the screen.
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

public class TemperatureCalibrateActivity extends BaseTitleActivity implements CSConnectListener, Handler.Callback {

    @BindView(R.id.temperature_calibrate_activity_view)
    TextView mStartOrStopTv;
    @BindView(R.id.tv_temperature)
    TextView tvTemp;
    @BindView(R.id.temperature_calibrate_activity_view_3)
    TextView tvTempStep;
    @BindView(R.id.temperature_calibrate_activity_view_4)
    TextView tvTemperatureTitle;


    private static final String TAG = TemperatureCalibrateActivity.class.getSimpleName();
    MeasureOperator measureHelper;
    DeviceConnection connectHelper;
    boolean reading = false;
    /**
     * Created in init with this activity as its Callback; onDestroy removes pending messages 10000
     * and 10001.
     */
    private Handler handler;
    /**
     * 当前标定状态
     * 0-待标定37.0
     * 1-待标定42.0
     * 2-待读取37.0
     * 3-读取结束
     */
    private int calibrationState = 0;

    private static boolean calibrating = false;

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.temperature_measure);
    }


    @OnClick(value = {R.id.temperature_calibrate_activity_view})
    void doClick(View view) {
        // Returns early when ButtonUtils reports a fast repeat click on this id, so one tap cannot
        // start two commands.
        if (ButtonUtils.isFastDoubleClick(R.id.temperature_calibrate_activity_view)) {
            return;
        }
        if (view.getId() == R.id.temperature_calibrate_activity_view) {
            runCalibrationStep();
            return;
        }

    }

    /**
     * 启动一个步骤
     */
    private void runCalibrationStep() {
        // Reset at every step; the read step and the 42.0 success callback switch it to the
        // reading title.
        tvTemperatureTitle.setText("当前标定温度");
        // States 0 and 3 both start the 37.0 calibration, so a finished calibration can be run
        // again from the start.
        switch (calibrationState) {
            case 0:
            case 3:
                //开始标定37.0
                showLoading("体温标定中");
                mStartOrStopTv.setText("体温标定");
                // 37 * 10 = 370 uses the same tenth-of-a-degree scale that the readings below use.
                measureHelper.restartMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED_CALIBRATE, 37 * 10), new CSMeasureListener() {
                    @Override
                    public void onSuccess(int type, Object o) {
                        hideLoading();
                        // Success moves to state 1 so the next click calibrates at 42.0.
                        calibrationState = 1;
                        mStartOrStopTv.setText("体温标定");
                        tvTemp.setText("42.0");
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureCalibrateActivity.this, R.color.color_result_good));
                        tvTempStep.setText("37.0℃标定成功，请放置42.0℃黑体上");
                    }

                    @Override
                    public void onError(int type, int code, String msg) {
                        hideLoading();
                        // Failure keeps state 0, so the next click retries 37.0.
                        calibrationState = 0;
                        mStartOrStopTv.setText("体温标定");
                        tvTemp.setText("37.0");
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureCalibrateActivity.this, R.color.color_result_bad));
                        tvTempStep.setText("37.0℃标定失败");
                    }

                    @Override
                    public void onMeasuringValue(int type, Object o) {
                    }

                    @Override
                    public void onMeasuringWave(int type, int sampleRate, Object o) {
                    }
                });
                break;
            case 1:
                //开始标定42.0
                showLoading("体温标定中");
                // 42 * 10 = 420 is the second calibration point.
                measureHelper.restartMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED_CALIBRATE, 42 * 10), new CSMeasureListener() {
                    @Override
                    public void onSuccess(int type, Object o) {
                        hideLoading();
                        // Success moves to state 2; the next click sends the read command instead
                        // of a calibration.
                        calibrationState = 2;
                        tvTemperatureTitle.setText("当前读取温度");
                        mStartOrStopTv.setText("37.0读取");
                        tvTemp.setText("");
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureCalibrateActivity.this, R.color.color_result_good));
                        tvTempStep.setText("42.0℃标定成功，请放置37.0℃黑体上读取温度");
                    }

                    @Override
                    public void onError(int type, int code, String msg) {
                        hideLoading();
                        // Failure stays at state 1, so only 42.0 is retried and the earlier 37.0
                        // result is not redone.
                        calibrationState = 1;
                        tvTemperatureTitle.setText("当前标定温度");
                        mStartOrStopTv.setText("体温标定");
                        tvTemp.setText("42.0");
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureCalibrateActivity.this, R.color.color_result_bad));
                        tvTempStep.setText("42.0℃标定失败");
                    }

                    @Override
                    public void onMeasuringValue(int type, Object o) {
                    }

                    @Override
                    public void onMeasuringWave(int type, int sampleRate, Object o) {
                    }
                });
                break;
            case 2:
                //开启温度读取命令
                showLoading("体温标定读取37.0℃中");
                tvTemperatureTitle.setText("当前读取温度");
                // This command carries no parameter; its result arrives through onSuccess or
                // through onMeasuringValue.
                measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED_HEITI, null), new CSMeasureListener() {
                    @Override
                    public void onSuccess(int type, Object o) {
                        hideLoading();
                        // A result that is not a ZFTemperatureResponse, or is null, throws here;
                        // it is caught and ends in the failure branch below.
                        try {
                            ZFTemperatureResponse temperatureResponse = (ZFTemperatureResponse) o;
                            // The reading is in 0.1 °C, as the window below: value / 10, a dot,
                            // then value % 10. For example, 371 gives "37.1".
                            tvTemp.setText(temperatureResponse.getTempValue1() / 10 + "." + temperatureResponse.getTempValue1() % 10);
                            // The accepted window is 367 to 373 inclusive, i.e. 36.7 to 37.3 °C;
                            // 371 passes and 374 fails.
                            if (temperatureResponse.getTempValue1() <= 373 && temperatureResponse.getTempValue1() >= 367) {
                                calibrationState = 3;
                                mStartOrStopTv.setText("体温标定");
                                tvTempStep.setTextColor(ContextCompat.getColor(TemperatureCalibrateActivity.this, R.color.color_result_good));
                                tvTempStep.setText("体温标定成功");
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reached on an out-of-range reading or an exception; state stays 2 so the
                        // next click reads again.
                        calibrationState = 2;
                        mStartOrStopTv.setText("37.0℃读取");
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureCalibrateActivity.this, R.color.color_result_bad));
                        tvTempStep.setText("体温标定失败");
                    }

                    @Override
                    public void onError(int type, int code, String msg) {
                        // Only the loading indicator is cleared; state and texts stay, so the next
                        // click repeats the read.
                        hideLoading();
                    }

                    @Override
                    public void onMeasuringValue(int type, Object o) {
                        // Only temperature results are handled; other result types leave the
                        // screen unchanged.
                        ZFMeasureResultResponse resultType = (ZFMeasureResultResponse) o;
                        if (ZFMeasureResultResponse.RESULT_TYPE_TEMPERATURE == resultType.getResultType()) {
                            ZFTemperatureResponse temperatureResponse = (ZFTemperatureResponse) resultType.getData();
                            tvTemp.setText(temperatureResponse.getTempValue1() / 10 + "." + temperatureResponse.getTempValue1() % 10);
                            // This is the same 367 to 373 window as onSuccess, with the test
                            // inverted so out-of-range values fail first.
                            if (temperatureResponse.getTempValue1() > 373 || temperatureResponse.getTempValue1() < 367) {
                                hideLoading();
                                calibrationState = 2;
                                tvTemperatureTitle.setText("当前读取温度");
                                mStartOrStopTv.setText("37.0℃读取");
                                // Clears the value just shown, so a failed reading does not stay
                                // on screen.
                                tvTemp.setText("");
                                tvTempStep.setTextColor(ContextCompat.getColor(TemperatureCalibrateActivity.this, R.color.color_result_bad));
                                tvTempStep.setText("体温标定失败");
                                return;
                            }
                            hideLoading();
                            calibrationState = 3;
                            tvTemperatureTitle.setText("当前读取温度");
                            // Unlike the onSuccess path, this hides the button, so no further step
                            // can be started from this screen.
                            mStartOrStopTv.setVisibility(View.GONE);
                            mStartOrStopTv.setText("体温标定");
                            tvTempStep.setTextColor(ContextCompat.getColor(TemperatureCalibrateActivity.this, R.color.color_result_good));
                            tvTempStep.setText("体温标定成功");
                        }

                    }

                    @Override
                    public void onMeasuringWave(int type, int sampleRate, Object o) {
                    }
                });
                break;
        }
    }

    @Override
    protected boolean onBackOrCancelPressed() {
        return super.onBackOrCancelPressed();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 10000 carrying a ZFTemperatureResponse updates the display; anything else
        // is ignored.
        if (msg.what == 10000) {
            if (msg.obj != null && msg.obj instanceof ZFTemperatureResponse) {
                ZFTemperatureResponse temperatureResponse = (ZFTemperatureResponse) msg.obj;
                // Splits the value by 100, so 3712 shows as "37.12".
                tvTemp.setText(temperatureResponse.getTempValue1() / 100 + "." + temperatureResponse.getTempValue1() % 100);
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.temperature_calibrate_activity);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        handler = new Handler(this);
        // Needs a device already recorded in CSConnectDeviceManager; a null device info would
        // throw on these chained calls.
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        // With no helper for this connect type, the screen is not registered for connection
        // events.
        if (connectHelper != null) {
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        // Queries the device's calibration state; an Integer 1 means calibrated and any other
        // Integer shows "not calibrated".
        measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_GET_TEMPERATURE_IRED_CALIBRATE_STATE, null), new CSBaseListener() {
            @Override
            public void onSuccess(int type, Object obj) {
                if (obj != null && obj instanceof Integer) {
                    if ((int) obj == 1) {
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureCalibrateActivity.this, R.color.color_result_good));
                        tvTempStep.setText("已经标定过");
                    } else {
                        tvTempStep.setTextColor(ContextCompat.getColor(TemperatureCalibrateActivity.this, R.color.color_not_calibrated));
                        tvTempStep.setText("未标定");
                    }
                } else {
                    // A null or non-Integer result is reported through this listener's own onError
                    // with code 4100.
                    this.onError(1, 4100, getString(R.string.public_data_exception));
                }

            }

            @Override
            public void onError(int type, int code, String msg) {
                showError("获取体温标定状态失败[" + code + "]," + msg);
            }
        });
        // Starts by showing 37.0, the first calibration target.
        tvTemp.setText("37.0");

    }

    @Override
    protected void onDestroy() {
        // Drops queued messages so handleMessage cannot touch views after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeMessages(10000);
            handler.removeMessages(10001);
        }

        if (connectHelper != null) {
            connectHelper.connect(false, this);
        }

        super.onDestroy();
    }

    @Override
    public void onEnableBluetooth(boolean isEnable) {

    }

    @Override
    public void onScanDevice(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onStopScan(int reason) {

    }

    @Override
    public void onConnected(CSDeviceInfo csDeviceInfo) {

    }

    @Override
    public void onDisconnected(String deviceId, int code, String message) {
        // Disconnects that arrive while the screen is already closing are ignored.
        if (isFinishing()) {
            return;
        }
        // Only the currently connected device closes the screen; events for other device ids are
        // ignored, and a null deviceId would throw.
        if (deviceId.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showError(R.string.device_disconnect);
            finish();
        }
    }
}
