/*
 * Shows one on/off switch for the connected device's mouse setting, reads its current state from
 * the device and writes changes back. init builds a MouseOnOffSettingTable for the logged-in
 * account and the connected device id. initView wires the switch and, after 100 ms, asks the
 * device for the current value. A sync reply updates the table's onOff and then the switch and the
 * dimmed panel, while a toggle sends 1 or 0 and, on success, stores the table locally. The
 * DeviceOperator is created by whichever of the two device calls runs first and reused afterwards.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.widget.LinearLayout;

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

public class MouseSettingActivity extends BaseTitleActivity {
    private static final String TAG = MouseSettingActivity.class.getSimpleName();

    private VitaPhoneApplication app;
    private CSUserInfo userInfo;
    @BindView(R.id.csb_tips)
    CustomSwitchButton csbTips;
    @BindView(R.id.mouse_setting_ll)
    LinearLayout mMouseSettingLl;
    boolean switchOn = true;
    DeviceOperator deviceHelper;
    MouseOnOffSettingTable mouseOnOffSetting;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.layout_mouse_setting_activity);
        setTitle(R.string.device_setting_mouse_setting);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        app = (VitaPhoneApplication) getApplication();

        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
        // onOff starts at 0, so a sync reply without data leaves updateViews showing the switch
        // off and the panel dimmed.
        mouseOnOffSetting = new MouseOnOffSettingTable();
        mouseOnOffSetting.setAccount(userInfo.getLoginname());
        mouseOnOffSetting.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        mouseOnOffSetting.setOnOff(0);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Each toggle updates the stored value and the panel first, then sends; the panel is
        // enabled at full opacity when on and disabled at 0.4 alpha when off, matching
        // updateViews.
        csbTips.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isOn) {
                switchOn = isOn;
                mouseOnOffSetting.setOnOff(switchOn ? 1 : 0);
                if(isOn){
                    mMouseSettingLl.setEnabled(true);
                    mMouseSettingLl.setAlpha(1f);
                }else {
                    mMouseSettingLl.setEnabled(false);
                    mMouseSettingLl.setAlpha(0.4f);
                }

                sendSwitchSetting();
            }
        });
        // Posted on the switch view, so the first sync runs on the UI thread 100 ms after this
        // setup returns.
        csbTips.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncMouseOnOff();
            }
        }, 100);
    }

    /**
     * Sends switchOn as 1 or 0 under the set-mouse-setting type; only the success and error
     * callbacks act, the wave and value callbacks are empty.
     */
    private void sendSwitchSetting() {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }

        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SET_MOUSE_SETTING, switchOn ? 1 : 0),
                new CSMeasureListener() {
                    @Override
                    public void onMeasuringWave(int deviceType, int cmd, Object arg) {

                    }

                    @Override
                    public void onMeasuringValue(int deviceType, Object arg) {

                    }

                    @Override
                    public void onSuccess(int deviceType, Object arg) {
                        hideLoading();
                        showMsg(R.string.tips_settings_success);

                        // An id of 0 or less is treated as a new row and inserted; otherwise the
                        // existing row is updated with the whole object.
                        if (mouseOnOffSetting.getAutoMouseSettingId() <= 0) {
                            MouseOnOffSettingTable.insert(mouseOnOffSetting);
                        } else {
                            MouseOnOffSettingTable.updateAllInfo(mouseOnOffSetting);
                        }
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

    /**
     * Mirrors mouseOnOffSetting.getOnOff(): 0 unchecks the switch and dims the panel, any other
     * value, e.g. 1, checks it and restores full opacity.
     */
    private void updateViews() {
        if (mouseOnOffSetting.getOnOff() == 0) {
            //开关关闭

            csbTips.setChecked(false);
            mMouseSettingLl.setEnabled(false);
            mMouseSettingLl.setAlpha(0.4f);
        } else {
            //开关开启
            csbTips.setChecked(true);

            mMouseSettingLl.setEnabled(true);
            mMouseSettingLl.setAlpha(1f);
        }


    }

    /**
     * Fetches the mouse setting behind a loading indicator; the success callback expects a
     * ZFMouseOnOffResponse and copies its onOff into the table before refreshing.
     */
    public void syncMouseOnOff() {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.tips_loading_sync));
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_GET_MOUSE_SETTING, null), new CSBaseListener() {
            @Override
            public void onSuccess(int deviceType, Object arg) {
                hideLoading();
                ZFMouseOnOffResponse data = (ZFMouseOnOffResponse) arg;

                // A null reply keeps the current onOff, e.g. the initial 0, and still refreshes
                // the views so the switch matches the table.
                if (data != null){
                    mouseOnOffSetting.setOnOff(data.getOnOff());

                    updateViews();
                } else{
                    updateViews();
                }
            }

            @Override
            public void onError(int deviceType, int errorCode, String errorMsg) {
                hideLoading();
                showError(getString(R.string.tips_settings_fail) + "[" + errorCode + "]");
            }
        });

    }
}
