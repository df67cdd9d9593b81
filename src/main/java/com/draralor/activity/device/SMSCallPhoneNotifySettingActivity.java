/*
 * Lets the user turn the connected device's incoming-call or SMS notification on or off, chosen by
 * the "type" intent extra. init reads the type and fetches the notification flags from the device
 * into PreferenceStore; the switch shows the PreferenceStore value for the current type and device
 * id. Turning on first requests a permission and sends only once it is granted; turning off sends
 * at once. A successful send stores the value, posts a matching EventBus string event and sets the
 * switch; a failure or denial reverts the switch to the stored value.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.widget.TextView;

import app.util.permission.PermissionRequester;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.NotifyOnOffCmdData;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.view.CustomSwitchButton;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class SMSCallPhoneNotifySettingActivity extends BaseTitleActivity implements PermissionRequester.PermissionCallback {
    private static final String TAG = SMSCallPhoneNotifySettingActivity.class.getSimpleName();
    DeviceOperator deviceHelper;
    private TextView tipsText;
    private CustomSwitchButton switchButton;
    /**
     * -1 means no pending choice; the switch listener sets 1 or 0, onGranted reads it to decide
     * what to send, and onDenied resets it to -1.
     */
    int switchState = -1;
    int notifyType = -1;  //0：来电提醒  1：短信提醒

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.layout_sms_callphone_notify_activity);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // A missing extra yields -1, which ends the screen with an error before any device call is
        // made.
        notifyType = getIntent().getIntExtra("type", -1);
        if (-1 == notifyType) {
            showError(R.string.tips_device_instance_fail);
            finish();
            return;
        }
        // Runs before initView. A successful reply writes PreferenceStore and, once the switch
        // exists, shows those values on it.
        syncNotifyOnOff();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tipsText = (TextView) this.findViewById(R.id.tv_notify_info);

        // Any type other than the call value, including the SMS value, gets the SMS title and
        // text.
        if (notifyType == NotifyOnOffCmdData.CALL_PHONE_NOTIFY_LISTENER_ONOFF) {
            setTitle(R.string.device_setting_item_call_phone_notify);
            tipsText.setText(R.string.device_setting_item_call_phone_notify);
        } else {
            setTitle(R.string.device_setting_item_sms_notify);
            tipsText.setText(R.string.device_setting_item_sms_notify);
        }

        switchButton = (CustomSwitchButton) this.findViewById(R.id.csb_tips);
        switchButton.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isOn) {
                // The call and SMS types pass different request codes; onGranted and onDenied
                // ignore the code and act on switchState.
                switchState = isOn ? 1 : 0;
                if (isOn) {
                    if (notifyType == NotifyOnOffCmdData.CALL_PHONE_NOTIFY_LISTENER_ONOFF) {
                        PermissionRequester.request(SMSCallPhoneNotifySettingActivity.this, 218, "", SMSCallPhoneNotifySettingActivity.this);
                    } else {
                        PermissionRequester.request(SMSCallPhoneNotifySettingActivity.this, 220, "", SMSCallPhoneNotifySettingActivity.this);
                    }
                } else {
                    // Turning off needs no permission and sends without a loading indicator; the
                    // callbacks call hideLoading either way.
                    sendNotifyOnOff(false);
                }
            }
        });

        updateSwitchState();
    }


    /**
     * Reached from onGranted: shows the loading indicator, then sends.
     */
    private void setNotifyOnOffWithLoading(boolean onOff) {
        showLoading(getString(R.string.tips_loading_sync));
        sendNotifyOnOff(onOff);
    }

    /**
     * Sends a one-item list holding this screen's type and 1 or 0 under the message-notify setting
     * type.
     */
    private void sendNotifyOnOff(final boolean enable) {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }

        ArrayList<NotifyOnOffCmdData> sendData = new ArrayList<>();
        sendData.add(new NotifyOnOffCmdData(notifyType, enable ? 1 : 0));
        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING, sendData),
                new CSBaseListener() {
                    @Override
                    public void onSuccess(int deviceType, Object arg) {
                        hideLoading();
                        showMsg(R.string.tips_settings_success);

                        // The stored flag and the event depend on the type: e.g. enabling the call
                        // notify stores true for this device id and posts
                        // "EVENT_DEVICE_LISTENER_INCALLING" to any EventBus subscribers.
                        if (notifyType == NotifyOnOffCmdData.CALL_PHONE_NOTIFY_LISTENER_ONOFF) {
                            PreferenceStore.setDeviceCallPhoneNotify(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), enable);

                            if (enable) {
                                EventBus.getDefault().post("EVENT_DEVICE_LISTENER_INCALLING");
                            } else {
                                EventBus.getDefault().post("EVENT_DEVICE_DONT_LISTENER_INCALLING");
                            }
                        } else {
                            PreferenceStore.setSmsNotifyOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), enable);
                            if (enable) {
                                EventBus.getDefault().post("EVENT_DEVICE_LISTENER_SMS");
                            } else {
                                EventBus.getDefault().post("EVENT_DEVICE_DONT_LISTENER_SMS");
                            }
                        }
                        switchButton.setChecked(enable);
                    }

                    @Override
                    public void onError(int deviceType, int errorCode, String errorMsg) {
                        hideLoading();
                        showError(getString(R.string.tips_settings_fail) + "[" + errorCode + "]");
                        // Puts the switch back to the last stored value, undoing the user's toggle
                        // on screen.
                        updateSwitchState();
                    }
                });
    }

    /**
     * Reads the flag for the current device id from PreferenceStore, so the switch shows what was
     * last synced or successfully set, not switchState.
     */
    private void updateSwitchState() {
        if (notifyType == NotifyOnOffCmdData.CALL_PHONE_NOTIFY_LISTENER_ONOFF) {
            switchButton.setChecked(PreferenceStore.isDeviceCallPhoneNotify(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
        } else {
            switchButton.setChecked(PreferenceStore.isSmsNotifyEnabled(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId()));
        }
    }

    public void syncNotifyOnOff() {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.tips_loading_sync));
        // The reply is expected to be an ArrayList of NotifyOnOffCmdData, where an onOff of 1
        // means enabled.
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING, -1), new CSBaseListener() {
            @Override
            public void onSuccess(int deviceType, Object arg) {
                hideLoading();

                if (arg != null) {
                    ArrayList<NotifyOnOffCmdData> list = (ArrayList<NotifyOnOffCmdData>) arg;
                    // Each entry updates its own PreferenceStore flag whatever this screen's type,
                    // so call, SMS and app-message flags all follow the device; entries of other
                    // types are skipped.
                    for (NotifyOnOffCmdData item : list) {
                        if (item.getNotifyType() == NotifyOnOffCmdData.CALL_PHONE_NOTIFY_LISTENER_ONOFF) {
                            PreferenceStore.setDeviceCallPhoneNotify(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), item.getOnOff() == 1);
                        } else if (item.getNotifyType() == NotifyOnOffCmdData.SMS_NOTIFY_LISTENER_ONOFF) {
                            PreferenceStore.setSmsNotifyOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), item.getOnOff() == 1);
                        } else if (item.getNotifyType() == NotifyOnOffCmdData.APP_NOTIFY_LISTENER_ONOFF) {
                            PreferenceStore.setDeviceAppMsgOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), "", item.getOnOff() == 1);
                        }
                    }
                    // The reply can arrive before initView has created switchButton, so the view
                    // is refreshed only when it exists.
                    if (switchButton != null) {
                        updateSwitchState();
                    }
                } else {
                    // A null reply is reported with the fixed code 1006 and leaves the stored
                    // values unchanged.
                    showError(getString(R.string.tips_settings_fail) + "[" + 1006 + "]");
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

    @Override
    public void onGranted(int requestCode) {
        setNotifyOnOffWithLoading(switchState == 1);
    }

    @Override
    public void onDenied(int requestCode) {
        // Clears the pending choice and returns the switch to the stored value, since nothing was
        // sent.
        switchState = -1;
        updateSwitchState();
    }
}
