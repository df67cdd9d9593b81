/*
 * Shows one switch for a device sleep setting and keeps it in sync with the connected device. On
 * opening, the switch state is read from the device through a measure operator's pause call with a
 * "get sleep setting" config. Each flip of the switch sends 1 or 0 through restartMeasure with a
 * "set sleep setting" config. Both calls share one MeasureOperator, created lazily from the
 * connected device's data source.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepOnOffResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.view.CustomSwitchButton;

public class SleepDeviceSettingActivity extends BaseTitleActivity {
    private static final String TAG = SleepDeviceSettingActivity.class.getSimpleName();
    private VitaPhoneApplication app;
    private CSUserInfo userInfo;
    /**
     * Views are filled by the binding class for this activity; they are null until binding runs
     * and again after unbind.
     */
    @BindView(R.id.csb_tips)
    CustomSwitchButton csbTips;
    @BindView(R.id.tv_dynamic_title)
    TextView tvDynamicTitle;
    MeasureOperator measureHelper;
    /**
     * Holds the last state chosen on the switch; it starts as true before the device is read.
     */
    boolean tipsOn = true;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        app = (VitaPhoneApplication) getApplication();
        userInfo = app.getUserInfo();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitle(R.string.title_sleep_setting);

        tvDynamicTitle.setText(R.string.title_sleep_setting);
        csbTips.setOnSwitchOnOff(
                new CustomSwitchButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(boolean switchOn) {
                        tipsOn = switchOn;
                        sendTipsSwitch(switchOn);
                    }
                });
        queryTipsSwitch();
    }

    /**
     * Sends the new state as 1 for on or 0 for off. Success and error are reported as messages; no
     * local copy is stored.
     */
    private void sendTipsSwitch(boolean tipsOn) {
        if (measureHelper == null) {
            measureHelper =
                    DraraLorMeasureManager.getMeasureHelper(
                            CSConnectDeviceManager.getInstance()
                                    .getConnectCSDeviceInfo()
                                    .getDataSource());
        }
        CSBaseMeasureConfig config =
                new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SET_SLEEP_SETTING, tipsOn ? 1 : 0);
        measureHelper.restartMeasure(
                config,
                new CSMeasureListener() {
                    @Override
                    public void onError(int measureType, int errCode, String errMsg) {
                        hideLoading();
                        showError(getString(R.string.device_set_failed) + "[" + errCode + "]");
                    }

                    @Override
                    public void onSuccess(int measureType, Object result) {
                        hideLoading();
                        showMsg(R.string.device_set_success);
                    }

                    // Only the final success or error matters for a settings call, so interim
                    // value and wave callbacks are left empty.
                    @Override
                    public void onMeasuringValue(int measureType, Object result) {}

                    @Override
                    public void onMeasuringWave(int measureType, int act, Object result) {}
                });
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_device_setting_sleep);
    }

    private void setSwitchChecked(boolean checked) {
        csbTips.setChecked(checked);
    }

    /** 从设备查询睡眠开关状态并更新开关 */
    public void queryTipsSwitch() {
        // Same lazy lookup as sendTipsSwitch, so whichever runs first creates the operator for
        // both.
        if (measureHelper == null) {
            measureHelper =
                    DraraLorMeasureManager.getMeasureHelper(
                            CSConnectDeviceManager.getInstance()
                                    .getConnectCSDeviceInfo()
                                    .getDataSource());
        }
        showLoading(getString(R.string.toast_sync_data));
        CSBaseMeasureConfig config =
                new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_GET_SLEEP_SETTING, null);
        measureHelper.pauseMeasure(
                config,
                new CSBaseListener() {
                    @Override
                    public void onError(int id, int errCode, String errMsg) {
                        hideLoading();
                        showError(getString(R.string.device_set_failed) + "[" + errCode + "]");
                    }

                    @Override
                    public void onSuccess(int id, Object result) {
                        hideLoading();
                        // An onOff value of exactly 1 checks the switch; any other value leaves it
                        // off. A null result unchecks the switch and shows the no_value message.
                        ZFSleepOnOffResponse sleepOnOffResponse = (ZFSleepOnOffResponse) result;
                        if (sleepOnOffResponse != null) {
                            int tipsOnOff = sleepOnOffResponse.getOnOff();
                            setSwitchChecked(tipsOnOff == 1);
                        } else {
                            setSwitchChecked(false);
                            showMsg(getString(R.string.no_value));
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
