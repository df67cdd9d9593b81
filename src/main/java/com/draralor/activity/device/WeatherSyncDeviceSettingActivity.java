/*
 * Lets the user pick the weather temperature unit and push current weather to the connected
 * device. The two unit rows store the choice through WeatherUnit and swap the radio icons, and
 * updateViews restores the stored choice when the view is built. The sync button checks that
 * location service is on and usable and shows a loading dialog. It then locates the phone,
 * requests weather for its city, saves a successful result with its time, and asks the connected
 * device's helper to apply the weather setting. The loading dialog closes only in that device
 * callback, which shows success or the error code.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.WeatherBean;
import com.draralor.location.base.LocationBean;
import com.draralor.location.base.LocationMessageListener;
import com.draralor.location.base.LocationVitaManager;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.weather.api.WeatherCallback;
import com.draralor.weather.api.WeatherManager;
import com.draralor.weather.api.WeatherUnit;

import java.util.ArrayList;

public class WeatherSyncDeviceSettingActivity extends BaseTitleActivity {
    private static final String logTag = WeatherSyncDeviceSettingActivity.class.getSimpleName();
    /**
     * Created on the first sync from the connected device's data source and reused on later syncs.
     */
    DeviceOperator deviceHelper;
    AlertDialog gpsDialog;
    @BindView(R.id.ivC)
    ImageView ivC;
    @BindView(R.id.ivF)
    ImageView ivF;

    public WeatherSyncDeviceSettingActivity() {
    }

    private void fetchLocationWeather() {
        if (!LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_ANDROID).isLocServiceEnable(this)) {
            showGpsDialog();
            return;
        }
        // -1 means location is usable. Any other value is a string resource whose text is shown
        // instead of fetching.
        int result = LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_ANDROID).validLocService(this);
        if (-1 != result) {
            Object obj = getString(result);
            showError((String) obj);
            return;
        }
        showLoading(getString(R.string.fetching_weather));
        LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_ANDROID).startLocation(new LocationMessageListener() {
            // Fixed default city, kept when locating fails so the weather request still runs.
            private String city = "深圳市";

            @Override
            public void onSendMessageStatus(boolean isCallBackSuccess, int errorCode, LocationBean locationBean) {
                LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).stopLocation();
                if (isCallBackSuccess) {
                    city = locationBean.getCity();
                    CSLOG.i(logTag, "定位成功：" + city);
                } else {
                    CSLOG.i(logTag, "定位失败：" + errorCode);
                }
                // The weather request runs on both location outcomes, using either the found city
                // or the default.
                WeatherManager.getInstance().requestWeather(city, new WeatherCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode, ArrayList<WeatherBean> list) {
                        // Only a successful request overwrites the stored list and its time. The
                        // device setting is sent in both cases, so a failed request still ends in
                        // the device callback that hides the loading dialog.
                        if (success) {
                            CSPreferenceSettingUtils.setWeather(list);
                            CSPreferenceSettingUtils.setWeatherTime(System.currentTimeMillis());
                            sendWeatherToDevice();
                        } else {
                            sendWeatherToDevice();
                        }
                    }
                });
            }
        });
    }

    private void sendWeatherToDevice() {
        if (this.deviceHelper == null) {
            // Needs a connected device, since the helper is picked by that device's data source.
            this.deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        // The config carries only the weather setting type with null data; no weather list is
        // passed here.
        this.deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WEATHER, null), new CSBaseListener() {
            @Override
            public void onError(int category, int errCode, String errMsg) {
                WeatherSyncDeviceSettingActivity.this.hideLoading();
                WeatherSyncDeviceSettingActivity.this.showError(WeatherSyncDeviceSettingActivity.this.getString(R.string.sync_weather_error) + "[" + errCode + "]");
            }

            @Override
            public void onSuccess(int state, Object data) {
                WeatherSyncDeviceSettingActivity.this.hideLoading();
                WeatherSyncDeviceSettingActivity.this.showMsg(R.string.sync_weather_success);
            }
        });
    }

    private void showGpsDialog() {
        // This dialog has only the settings button and cannot be dismissed by touching outside it,
        // so the user leaves it through the settings screen or the back key.
        gpsDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.location_service_disabled_title)).setContent(getString(R.string.location_service_disabled_desc)).setCanCancelOutSide(false).setRightClickDismiss(true).setRightBtnStr(getString(R.string.set)).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherSyncDeviceSettingActivity.this.gpsDialog.cancel();
                WeatherSyncDeviceSettingActivity.this.gpsDialog = null;
                LocationVitaManager.getInstance(LocationVitaManager.LOCATION_TYPE_GD).openGPSSettings(WeatherSyncDeviceSettingActivity.this);
            }
        }));
        gpsDialog.show();
        AlertUtils.updateDialogWidthHeight(gpsDialog, 5, 9);
    }

    @OnClick({R.id.llC, R.id.llF, R.id.mSyncTv})
    void doClick(View view) {
        // Each unit row saves its unit at once and keeps exactly one radio icon checked. The sync
        // button starts the location, weather and device chain.
        switch (view.getId()) {
            case R.id.llC:
                WeatherUnit.set(WeatherUnit.CELSIUS);
                this.ivC.setImageResource(R.drawable.icon_button_radio_checked);
                this.ivF.setImageResource(R.drawable.icon_button_radio_unchecked);
                return;
            case R.id.llF:
                WeatherUnit.set(WeatherUnit.FAHRENHEIT);
                this.ivF.setImageResource(R.drawable.icon_button_radio_checked);
                this.ivC.setImageResource(R.drawable.icon_button_radio_unchecked);
                return;
            case R.id.mSyncTv:
                fetchLocationWeather();
                return;
            default:
                return;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        this.setTitle(R.string.weathre_push);
        updateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.act_sync_weather);
    }

    private void updateViews() {
        // Shows the unit picked before (Celsius until one is picked).
        boolean fahrenheit = WeatherUnit.get() == WeatherUnit.FAHRENHEIT;
        // Any stored value other than Fahrenheit checks the Celsius icon.
        this.ivC.setImageResource(fahrenheit ? R.drawable.icon_button_radio_unchecked : R.drawable.icon_button_radio_checked);
        this.ivF.setImageResource(fahrenheit ? R.drawable.icon_button_radio_checked : R.drawable.icon_button_radio_unchecked);
    }
}
