/*
 * Shows one switch for the device's raise-wrist screen wake setting, reads its state from the
 * device and sends changes back. initView wires the switch and starts a sync at once; the sync
 * reply sets switchOn and updateViews copies it to the switch. Each toggle sets switchOn and sends
 * it as 1 or 0. Both device calls share one lazily created DeviceOperator and use the same setting
 * type.
 */
package com.draralor.activity.device;

import android.os.Bundle;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.view.CustomSwitchButton;

public class RaiseWristBrightenScreenDeviceSettingActivity extends BaseTitleActivity {
    private static final String TAG = RaiseWristBrightenScreenDeviceSettingActivity.class.getSimpleName();

    private VitaPhoneApplication app;
    private CSUserInfo userInfo;
    @BindView(R.id.csb_tips)
    CustomSwitchButton csbTips;
    /**
     * Defaults to true, so if the sync reply carries no value the switch is shown checked.
     */
    boolean switchOn = true;
    DeviceOperator deviceHelper;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.layout_raisewristbrightenscreen_setting_activity);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        app = (VitaPhoneApplication) getApplication();

        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.raise_wrist_horizontal_wake);

        // A toggle records the new state and sends it at once; nothing is stored locally, so the
        // next sync reads the value back from the device.
        csbTips.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isOn) {
                switchOn = isOn;
                sendSwitchSetting();
            }
        });

        syncFromDevice();
    }

    private void sendSwitchSetting() {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }

        // The same type constant serves both reading and writing this setting; 1 means on and 0
        // off.
        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_RAISE_WRIST_BRIGHTEN_SCREEN, switchOn ? 1 : 0),
                new CSBaseListener() {
                    @Override
                    public void onSuccess(int deviceType, Object arg) {
                        hideLoading();
                        showMsg(R.string.tips_settings_success);

                    }

                    @Override
                    public void onError(int deviceType, int errorCode, String errorMsg) {
                        hideLoading();
                        showError(getString(R.string.tips_settings_fail) + "[" + errorCode + "]");
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void updateViews() {
        if (switchOn) {
            csbTips.setChecked(true);
        } else {
            csbTips.setChecked(false);
        }
    }

    /**
     * The loading indicator shown here is hidden by either callback before the view is updated or
     * the error code is shown.
     */
    public void syncFromDevice() {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.tips_loading_sync));
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_RAISE_WRIST_BRIGHTEN_SCREEN, null), new CSBaseListener() {
            @Override
            public void onSuccess(int deviceType, Object arg) {

                // The reply is expected to be a Boolean; a null reply leaves switchOn as it was,
                // e.g. the default true.
                if (arg != null) {
                    switchOn = (Boolean) arg;
                }

                hideLoading();

                updateViews();
            }

            @Override
            public void onError(int deviceType, int errorCode, String errorMsg) {
                hideLoading();
                showError(getString(R.string.tips_settings_fail) + "[" + errorCode + "]");
            }
        });


    }
}
