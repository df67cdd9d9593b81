/*
 * Shows and changes whether the connected device forwards app message notifications, and reports
 * whether this app's notification listener access and accessibility service are enabled on the
 * phone. init asks the device for its notify switches through syncData and stores the call, SMS
 * and app values in PreferenceStore under the connected device id. refreshStatus then draws the
 * switch from the stored app value rather than asking the device. Turning the switch on without
 * listener access opens the system listener settings instead of sending anything; other switch
 * changes go through toggleNotify to setDeviceSetting. onResume refreshes the status, so returning
 * from system settings shows the new state.
 */
package com.draralor.activity.device;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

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
import com.draralor.utils.notify.CSNotificationAccessibilityService;
import com.draralor.view.CustomSwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AppMsgNotifySettingActivity extends BaseTitleActivity {

    private static final String TAG = AppMsgNotifySettingActivity.class.getSimpleName();

    private TextView notificationStatusText, appNameText, accessibilityStatusText, descriptionText;
    private CustomSwitchButton notifySwitch;

    /**
     * Created lazily from the connected device's data source in syncNotifySetting and
     * loadNotifySettings, then reused.
     */
    DeviceOperator deviceHelper;

    int notifyState = -1;

    /**
     * Parses the secure setting enabled_notification_listeners, a colon-separated list of
     * flattened component names such as pkg/.Service. Returns true when any entry belongs to this
     * app's package. An empty setting gives false, and entries that cannot be parsed are skipped.
     */
    private boolean isNotificationListenerEnabled() {
        boolean pkgNameListened = false;
        String pkgName = getPackageName();
        String listenerSet = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(listenerSet)) {
            String[] listeners = listenerSet.split(":");
            for (int i = 0; i < listeners.length; i++) {
                final ComponentName listener = ComponentName.unflattenFromString(listeners[i]);
                if (listener != null) {
                    if (TextUtils.equals(pkgName, listener.getPackageName())) {
                        pkgNameListened = true;
                        break;
                    }
                }
            }
        }

        return pkgNameListened;
    }

    /**
     * Shows loading here; either callback in syncNotifySetting hides it.
     */
    private void toggleNotify(boolean isOn) {
        showLoading(getString(R.string.loading));
        syncNotifySetting(isOn);
    }

    /**
     * Sends one app-notify switch, with 1 for on and 0 for off. Only on success is the value
     * stored and the switch set. On error, refreshStatus puts the switch back to the last stored
     * value, undoing the tap on screen.
     */
    private void syncNotifySetting(final boolean isOn) {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }

        List<NotifyOnOffCmdData> notifyOnOffList = new ArrayList<>();
        NotifyOnOffCmdData notifyOnOffCmdData = new NotifyOnOffCmdData(NotifyOnOffCmdData.APP_NOTIFY_LISTENER_ONOFF, isOn ? 1 : 0);
        notifyOnOffList.add(notifyOnOffCmdData);
        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING, notifyOnOffList), new CSBaseListener() {
            @Override
            public void onSuccess(int i, Object o) {
                hideLoading();
                showMsg(R.string.setting_sync_data_msg);
                PreferenceStore.setDeviceAppMsgOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), "", isOn);
                AppMsgNotifySettingActivity.this.notifySwitch.setChecked(isOn);
            }

            @Override
            public void onError(int i, int errorCode, String s) {
                hideLoading();
                showError(getString(R.string.setting_sync_data_error) + "[" + errorCode + "]");
                AppMsgNotifySettingActivity.this.refreshStatus();
            }
        });
    }

    /**
     * Redraws only from stored preferences and system state, without contacting the device, so it
     * can run on every resume and after a failed send.
     */
    private void refreshStatus() {
        notifySwitch.setChecked(PreferenceStore.isDeviceAppMsgOn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), ""));
        notificationStatusText.setText(String.format(getString(R.string.hint_notification_listener_status), isNotificationListenerEnabled() ? getString(R.string.already_open) : getString(R.string.unopened)));
        accessibilityStatusText.setText(String.format(getString(R.string.hint_accessibility_status), CSNotificationAccessibilityService.isRunning() ? getString(R.string.already_open) : getString(R.string.unopened)));
    }


    /**
     * The -1 in the sync config is passed as given. Each returned entry is matched by notify type
     * to the call, SMS or app preference of the connected device, unknown types are skipped, and
     * the screen is then refreshed. A null result shows the error with the fixed code 1006.
     */
    public void loadNotifySettings() {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.loading));
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MSG_NOTIFY_SETTING, -1), new CSBaseListener() {
            @Override
            public void onSuccess(int i, Object o) {
                hideLoading();
                ArrayList<NotifyOnOffCmdData> list = (ArrayList<NotifyOnOffCmdData>) o;
                if (o != null) {
                    for (NotifyOnOffCmdData notifyOnOffCmdData : list) {
                        if (notifyOnOffCmdData.getNotifyType() == NotifyOnOffCmdData.CALL_PHONE_NOTIFY_LISTENER_ONOFF) {
                            PreferenceStore.setDeviceCallPhoneNotify(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), notifyOnOffCmdData.getOnOff() == 1);
                        } else if (notifyOnOffCmdData.getNotifyType() == NotifyOnOffCmdData.SMS_NOTIFY_LISTENER_ONOFF) {
                            PreferenceStore.setSmsNotifyOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), notifyOnOffCmdData.getOnOff() == 1);
                        } else if (notifyOnOffCmdData.getNotifyType() == NotifyOnOffCmdData.APP_NOTIFY_LISTENER_ONOFF) {
                            PreferenceStore.setDeviceAppMsgOnOff(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), "", notifyOnOffCmdData.getOnOff() == 1);
                        }
                    }
                    refreshStatus();
                } else {
                    showError(getString(R.string.setting_sync_data_error) + "[1006]");
                }
            }

            @Override
            public void onError(int i, int errorCode, String s) {
                hideLoading();
                showError(getString(R.string.setting_sync_data_error) + "[" + errorCode + "]");
            }
        });

    }

    /**
     * Sets the layout through the base class hook; initView looks up its views in this layout.
     */
    @Override
    protected void updateContentView() {
        super.updateContentView();

        setContentView(R.layout.activity_app_msg_notify_setting);
    }

    /**
     * Bound to both settings buttons, each opening the matching system settings screen; onResume
     * refreshes the statuses on return.
     */
    @OnClick
    void doClick(View v) {
        switch (v.getId()) {
            case R.id.btn_notification_settings:
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                break;
            case R.id.btn_accessibility_settings:
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                break;
        }
    }

    /**
     * Starts the read from the device as part of the base class setup.
     */
    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        loadNotifySettings();
    }

    /**
     * Fills the four texts from formatted string resources. The two status texts are recomputed
     * later by refreshStatus, while the app name and description stay as set here.
     */
    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);

        notificationStatusText = (TextView) findViewById(R.id.notification_access_status_text);
        appNameText = (TextView) findViewById(R.id.app_name_text);
        accessibilityStatusText = (TextView) findViewById(R.id.accessibility_access_status_text);
        descriptionText = (TextView) findViewById(R.id.settings_description_text);

        notificationStatusText.setText(String.format(getString(R.string.hint_notification_listener_status), isNotificationListenerEnabled() ? getString(R.string.already_open) : getString(R.string.unopened)));
        appNameText.setText(String.format(getString(R.string.hint_app_names), getString(com.draralor.R.string.app_name)));
        accessibilityStatusText.setText(String.format(getString(R.string.hint_accessibility_status), CSNotificationAccessibilityService.isRunning() ? getString(R.string.already_open) : getString(R.string.unopened)));
        descriptionText.setText(String.format(getString(R.string.hint_app_msg_setting_description), getString(R.string.app_message)));

        setTitle(R.string.app_msg_notify);
        notifySwitch = (CustomSwitchButton) findViewById(R.id.switch_notify_setting);
        notifySwitch.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isOn) {
                // Turning on without listener access only opens system settings; the new value is
                // not sent, and onResume later redraws the switch from the stored value.
                if (isOn == true && isNotificationListenerEnabled() == false) {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                } else {
                    toggleNotify(isOn);
                }
            }
        });

        refreshStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
    }
}
