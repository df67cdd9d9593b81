/*
 * Reads and writes a connected device's dynamic heart-rate switch, and keeps the chosen state in a
 * local StepSettingTable row. init fills that row with the logged-in account, the device id and
 * on/off 1. initView wires the switch and, about 100 ms later, asks the device for its current
 * state through a MeasureOperator picked by the device's data source. Each switch change sends the
 * new state back through the same helper, and only a successful reply saves the row locally. The
 * helper and the row are shared by both paths.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.device.StepSettingTable;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepResponse;
import com.draralor.base.BaseTitleActivity;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.view.CustomSwitchButton;

/**
 * @desc 计步设置
 */
public class StepSettingActivity extends BaseTitleActivity {
    private final static String TAG = StepSettingActivity.class.getSimpleName();
    private CSUserInfo userInfo;
    private VitaPhoneApplication app;
    @BindView(R.id.csb_tips)
    CustomSwitchButton csbTips;
    @BindView(R.id.tv_dynamic_title)
    TextView tvDynamicTitle;
    /**
     * Local copy of the setting; its on/off value drives the switch, and this row is inserted or
     * updated after a successful write.
     */
    StepSettingTable stepSetting;
    /**
     * Only the switch listener changes this; a state read from the device updates stepSetting but
     * not this flag.
     */
    boolean hrEnabled = true;
    MeasureOperator measureHelper;

    /**
     * Sends the current hrEnabled value to the device by restarting a measurement of the
     * set-step-setting type; switching off, for example, sends a config of (1, 1, 0, 0).
     */
    private void toggleDynamicHeart() {
        // Created lazily here or in loadDynamicHrState, whichever runs first, from the connected
        // device's data source.
        if (measureHelper == null) {
            measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        measureHelper.restartMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_SET_STEP_SETTING, new CSDynamicHeartMeasureConfig(1, 1, hrEnabled ? 1 : 0, 0)),
                new CSMeasureListener() {
                    @Override
                    public void onMeasuringValue(int sensorType, Object obj) {

                    }

                    @Override
                    public void onMeasuringWave(int sensorType, int type, Object obj) {
                    }

                    @Override
                    public void onError(int sensorType, int errorCode, String errorMsg) {
                        hideLoading();
                        showError(getString(R.string.load_device_data_failed) + "[" + errorCode + "]");
                    }

                    @Override
                    public void onSuccess(int sensorType, Object obj) {
                        hideLoading();
                        showMsg(R.string.save_success);
                        // A row id of zero or below is taken to mean the row was never stored, so
                        // it is inserted; otherwise the stored row is overwritten.
                        if(stepSetting.getStepSettingId()<=0) {
                            StepSettingTable.insert(stepSetting);
                        }else{
                            StepSettingTable.updateAllInfo(stepSetting);
                        }
                    }
                });
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_step_setting);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        app = (VitaPhoneApplication) getApplication();
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
        stepSetting = new StepSettingTable();
        stepSetting.setAccount(userInfo.getLoginname());
        stepSetting.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        // Defaults to on, so the switch is drawn checked if the device read returns a null
        // response.
        stepSetting.setOnOff(1);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitle(R.string.dynamic_heart_setting);

        tvDynamicTitle.setText(R.string.dynamic_heart_setting);
        csbTips.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean on) {
                // Both the flag and the row are updated before sending, because toggleDynamicHeart
                // reads the flag and its success callback saves the row.
                hrEnabled = on;
                stepSetting.setOnOff(on?1:0);
                toggleDynamicHeart();
            }
        });

        // Posting the read to the switch's message queue runs it after initView has returned, not
        // during it.
        csbTips.postDelayed(new Runnable() {
            public void run() {
                loadDynamicHrState();
            }
        }, 100);

    }

    /**
     * @desc 读取设备动态心率开关状态
     */
    public void loadDynamicHrState() {
        if (measureHelper == null) {
            measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.is_loading));
        // Asks the device for its stored state with a get-step-setting request through
        // pauseMeasure; the reply object is cast to ZFDynamicHrAndStepResponse.
        measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_GET_STEP_SETTING, null),
                new CSBaseListener() {
                    @Override
                    public void onError(int type, int errorCode, String errorMsg) {
                        hideLoading();
                        showError(getString(R.string.load_device_data_failed) + "[" + errorCode + "]");
                    }

                    @Override
                    public void onSuccess(int type, Object obj) {
                        hideLoading();
                        ZFDynamicHrAndStepResponse response = ((ZFDynamicHrAndStepResponse) obj);
                        // With a response, the device's heart-rate flag replaces the local on/off;
                        // without one, the switch is redrawn from the current value.
                        if (response != null) {
                            stepSetting.setOnOff(response.getHrOnOff());
                            updateViews();
                        } else {
                            updateViews();
                        }
                    }
                });
    }

    private void updateViews() {
        // Only 0 means off; any other value, such as 1, checks the switch.
        if (stepSetting.getOnOff() == 0) {
            csbTips.setChecked(false);
        } else {
            csbTips.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
