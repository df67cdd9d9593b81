/*
 * Screen with a single switch for the connected device's mouse setting. On open it reads the
 * device's on/off state and shows it on the switch, then writes each switch change straight back
 * to the device. The settingTable record is shared by all steps: init fills the account, device id
 * and an off default, the device read overwrites on/off, and each successful write saves the
 * record locally by insert or update. Device calls go through a helper created lazily from the
 * connected device's data source.
 */
package com.draralor.activity.device;

import android.os.Bundle;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.MouseOnOffSettingTable;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFMouseOnOffResponse;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.view.CustomSwitchButton;

public class MouseDeviceOnOffSettingActivity extends BaseTitleActivity {
    private static final String simpleClassName = MouseDeviceOnOffSettingActivity.class.getSimpleName();

    private CSUserInfo userInfo;
    private VitaPhoneApplication app;
    MouseOnOffSettingTable settingTable;
    DeviceOperator deviceHelper;
    @BindView(R.id.csb_tips)
    CustomSwitchButton csbTips;

    /**
     * Sent to the device as 1 or 0; it is assigned only in the switch callback.
     */
    boolean switchOn = true;

    /**
     * Sends the current switch state as the mouse setting; success confirms and saves
     * settingTable, and failure shows the sync-fail text with the code in brackets.
     */
    private void sendOnOffConfig() {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SET_MOUSE_SETTING, switchOn ? 1 : 0), new CSMeasureListener() {
            @Override
            public void onError(int function, int code, String msg) {
                hideLoading();
                showError(getString(R.string.z31_device_setting_sync_fail) + "[" + code + "]");
            }

            @Override
            public void onSuccess(int function, Object value) {
                hideLoading();
                showMsg(R.string.set_success);
                // An id of zero or less means no local row exists yet, so the record is inserted;
                // otherwise all of its fields are updated.
                if (settingTable.getAutoMouseSettingId() <= 0) {
                    MouseOnOffSettingTable.insert(settingTable);
                } else {
                    MouseOnOffSettingTable.updateAllInfo(settingTable);
                }
            }

            @Override
            public void onMeasuringWave(int function, int type, Object value) {

            }

            @Override
            public void onMeasuringValue(int function, Object value) {

            }

        });
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        app = (VitaPhoneApplication) getApplication();
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
        settingTable = new MouseOnOffSettingTable();
        settingTable.setAccount(userInfo.getLoginname());
        settingTable.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        // Off is the state shown if the device read returns no response.
        settingTable.setOnOff(0);
    }

    @Override
    protected void initView(Bundle view) {
        super.initView(view);
        setTitle(R.string.mouse);
        csbTips.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitchOn) {
                switchOn = isSwitchOn;
                settingTable.setOnOff(switchOn ? 1 : 0);
                sendOnOffConfig();
            }
        });
        // The device read is posted to run 100 ms later on the switch's message queue rather than
        // directly in initView.
        csbTips.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncDeviceSettings();
            }
        }, 100);
    }

    private void updateViews() {
        if (settingTable.getOnOff() == 0) {
            csbTips.setChecked(false);
        } else {
            csbTips.setChecked(true);
        }
    }

    /**
     * Reads the mouse setting with syncData and the get type; on success a non-null response's
     * on/off replaces settingTable's before the switch is redrawn, and a null response redraws
     * from the init default.
     */
    public void syncDeviceSettings() {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.wait_moment));
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_GET_MOUSE_SETTING, null), new CSBaseListener() {
            @Override
            public void onError(int function, int code, String msg) {
                hideLoading();
                showError(getString(R.string.z31_device_setting_sync_fail) + "[" + code + "]");
            }

            @Override
            public void onSuccess(int function, Object value) {
                hideLoading();
                ZFMouseOnOffResponse response = (ZFMouseOnOffResponse) value;
                if (response != null) {
                    settingTable.setOnOff(response.getOnOff());
                    updateViews();
                } else {
                    updateViews();
                }
            }

        });
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_mouse_setting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
