/*
 * Screen for the connected device's dynamic SpO2 reminder. On open it reads the current switch
 * state and interval from the device and shows them, then pushes changes back when the user flips
 * the switch or picks an interval. The settingTable record is the shared state: init fills
 * account, device id and defaults, the device read overwrites on/off and interval, and every
 * successful write stores it locally by insert or update. Device calls go through a measure helper
 * created lazily from the connected device's data source. For sources where
 * getIsUTEWatchByDeviceSource is true, the interval row opens no picker and intervals of an hour
 * or more are shown in hours.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.DynamicSpo2SettingTable;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2Response;
import com.draralor.dialog.MiddleDialog;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.view.CustomSwitchButton;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;
import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;

public class DynamicSpo2DeviceSettingActivity extends BaseTitleActivity {
    private static final String simpleClassName = DynamicSpo2DeviceSettingActivity.class.getSimpleName();

    private CSUserInfo userInfo;
    private VitaPhoneApplication app;
    DynamicSpo2SettingTable settingTable;
    MeasureOperator measureHelper;
    @BindView(R.id.csb_tips)
    CustomSwitchButton csbTips;
    @BindView(R.id.tv_time_interval)
    TextView tvTimeInterval;
    @BindView(R.id.rl_time_interval)
    RelativeLayout rlTimeInterval;
    @BindView(R.id.iv_time_interval)
    ImageView ivTimeInterval;
    @BindView(R.id.tv_dynamic_title)
    TextView tvDynamicTitle;
    /**
     * Interval choices in minutes for the UTE branch of the picker; showIntervalPicker replaces
     * this array for other devices, and the OK button indexes whichever array is current.
     */
    int[] intervalOptions = new int[]{5, 10, 15, 20, 30, 60, 120, 240};

    /**
     * Decides whether sendIntervalConfig starts or stops the reminder on the device; it starts
     * true and is assigned only in the switch callback.
     */
    boolean switchOn = true;

    private void applyTimeInterval(int val) {
        showLoading(getString(R.string.wait_moment));
        sendIntervalConfig(val);
    }

    /**
     * With the switch on it starts the dynamic SpO2 setting type with val as the interval; with it
     * off it stops it, passing the stored interval instead of val. Both successes confirm and save
     * settingTable; both failures show the sync-fail text with the code appended, so a code of 3
     * appears as the text followed by [3].
     */
    private void sendIntervalConfig(final int val) {
        if (measureHelper == null) {
            measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        if (switchOn) {
            measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_SPO2_SETTING, new CSDynamicHeartMeasureConfig(val)), new CSMeasureListener() {
                @Override
                public void onError(int function, int code, String msg) {
                    hideLoading();
                    showError(getString(R.string.z31_device_setting_sync_fail) + "[" + code + "]");
                }

                @Override
                public void onSuccess(int function, Object value) {
                    hideLoading();
                    showMsg(R.string.set_success);
                    // Only the start path records val in settingTable, so after a failed write the
                    // table keeps the previous interval and the picker reopens on it.
                    settingTable.setTipInterval(val);
                    // An id of zero or less is taken to mean no local row exists yet, so the
                    // record is inserted; otherwise the existing row is updated with all its
                    // fields.
                    if (settingTable.getDynamicSpo2SettingId() <= 0) {
                        DynamicSpo2SettingTable.insert(settingTable);
                    } else {
                        DynamicSpo2SettingTable.updateAllInfo(settingTable);
                    }
                }

                @Override
                public void onMeasuringWave(int function, int type, Object value) {

                }

                @Override
                public void onMeasuringValue(int function, Object value) {

                }

            });
        } else {
            // The on/off field was already set to 0 by the switch callback before this call, and
            // that is the value saved on success.
            measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_SPO2_SETTING, new CSDynamicHeartMeasureConfig(settingTable.getTipInterval())), new CSMeasureListener() {
                @Override
                public void onError(int function, int code, String msg) {
                    hideLoading();
                    showError(getString(R.string.z31_device_setting_sync_fail) + "[" + code + "]");
                }

                @Override
                public void onSuccess(int function, Object value) {
                    hideLoading();
                    showMsg(R.string.set_success);
                    if (settingTable.getDynamicSpo2SettingId() <= 0) {
                        DynamicSpo2SettingTable.insert(settingTable);
                    } else {
                        DynamicSpo2SettingTable.updateAllInfo(settingTable);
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
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        app = (VitaPhoneApplication) getApplication();
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
        settingTable = new DynamicSpo2SettingTable();
        settingTable.setAccount(userInfo.getLoginname());
        settingTable.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        settingTable.setOnOff(1);
        // UTE-source devices start from a 10-minute interval; others keep the table's initial
        // interval until the device reports one.
        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
            settingTable.setTipInterval(10);
        }
    }

    @Override
    protected void initView(Bundle view) {
        super.initView(view);
        setTitle(R.string.dynamic_spo2);
        tvDynamicTitle.setText(R.string.dynamic_spo2);
        // Turning the switch off disables and dims the interval row to alpha 0.4, and each flip
        // immediately writes the new state to the device with the current interval.
        csbTips.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitchOn) {
                switchOn = isSwitchOn;
                settingTable.setOnOff(switchOn ? 1 : 0);
                if (switchOn) {
                    rlTimeInterval.setEnabled(true);
                    rlTimeInterval.setAlpha(1f);
                } else {
                    rlTimeInterval.setEnabled(false);
                    rlTimeInterval.setAlpha(0.4f);
                }
                sendIntervalConfig(settingTable.getTipInterval());
            }
        });
        // The device read is posted to run 100 ms later on the row's message queue instead of
        // directly inside initView.
        rlTimeInterval.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncDeviceSettings();
            }
        }, 100);
        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
            ivTimeInterval.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For UTE sources an interval of 60 or more is shown in whole hours by integer division, so
     * 120 reads as 2 and 90 as 1; other sources always show minutes.
     */
    private void updateViews() {
        if (settingTable.getOnOff() == 0) {
            csbTips.setChecked(false);
            rlTimeInterval.setEnabled(false);
            rlTimeInterval.setAlpha(0.4f);
        } else {
            csbTips.setChecked(true);
            rlTimeInterval.setEnabled(true);
            rlTimeInterval.setAlpha(1f);
        }
        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
            if (settingTable.getTipInterval() >= 60) {
                tvTimeInterval.setText(String.format(getString(R.string.interval_hour), (settingTable.getTipInterval() / 60) + ""));
            } else {
                tvTimeInterval.setText(String.format(getString(R.string.interval_min), settingTable.getTipInterval() + ""));
            }
        } else {
            tvTimeInterval.setText(String.format(getString(R.string.interval_min), settingTable.getTipInterval() + ""));
        }
    }

    /**
     * Reads the current reminder setting through pauseMeasure with a null config; on success the
     * response's on/off and interval replace settingTable's before redrawing, and a null response
     * redraws from the defaults set in init.
     */
    public void syncDeviceSettings() {
        if (measureHelper == null) {
            measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.wait_moment));
        measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_SPO2_SETTING, null), new CSBaseListener() {
            @Override
            public void onError(int function, int code, String msg) {
                hideLoading();
                showError(getString(R.string.z31_device_setting_sync_fail) + "[" + code + "]");
            }

            @Override
            public void onSuccess(int function, Object value) {
                hideLoading();
                ZFDynamicSpo2Response response = (ZFDynamicSpo2Response) value;
                if (response != null) {
                    settingTable.setOnOff(response.getOnOff());
                    settingTable.setTipInterval(response.getInterval());
                    updateViews();
                } else {
                    updateViews();
                }
            }

        });
    }

    /**
     * Labels and options are built from the same array in the same order, so the wheel's index
     * maps straight back to a minute value when OK is pressed.
     */
    private void showIntervalPicker() {
        String[] items = null;
        int currentSelect;
        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
            // An interval of 0 is replaced in settingTable itself by the first option, before the
            // user confirms anything.
            if (settingTable.getTipInterval() == 0) {
                settingTable.setTipInterval(intervalOptions[0]);
            }
            currentSelect = 0;
            items = new String[intervalOptions.length];
            for (int i = 0; i < intervalOptions.length; i++) {
                if (settingTable.getTipInterval() == intervalOptions[i]) {
                    currentSelect = i;
                }
                items[i] = String.format(getString(R.string.interval_min), intervalOptions[i] + "");
            }
        } else {
            // Non-UTE devices get ten choices from 10 to 1440 minutes; the field is replaced so
            // the OK handler below reads this list.
            intervalOptions = new int[]{10, 30, 60, 120, 180, 240, 360, 480, 720, 1440};
            if (settingTable.getTipInterval() == 0) {
                settingTable.setTipInterval(intervalOptions[0]);
            }
            currentSelect = 0;
            items = new String[intervalOptions.length];
            for (int i = 0; i < intervalOptions.length; i++) {
                if (settingTable.getTipInterval() == intervalOptions[i]) {
                    currentSelect = i;
                }
                // Options of 60 or more are labelled in whole hours, so 180 reads as 3 and 1440 as
                // 24; only 10 and 30 are labelled in minutes.
                if (intervalOptions[i] >= 60) {
                    items[i] = String.format(getString(R.string.interval_hour), (intervalOptions[i] / 60) + "");
                } else {
                    items[i] = String.format(getString(R.string.interval_min), intervalOptions[i] + "");
                }
            }
        }
        final MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.view_single_wheel);
        WheelView wheelView = (WheelView) dialog.getContainer().findViewById(R.id.single_single_wv);
        WheelAdapter arrayWheelAdapter = new ArrayWheelAdapter<String>(this, items);
        arrayWheelAdapter.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));
        arrayWheelAdapter.setTextSize(17);
        wheelView.setViewAdapter(arrayWheelAdapter);
        wheelView.setCurrentItem(currentSelect);
        wheelView.setVisibleItems(5);
        wheelView.setTransparencyTextColor(true);
        WheelView.setCurrentTextSize(20);
        wheelView.setCyclic(true);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_sigle_title);
        tvTitle.setText(R.string.dynamic_notification);
        dialog.show();

        dialog.findViewById(R.id.btn_add_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // OK closes the dialog, then writes the wheel's current choice, which shows the wait
        // dialog until the device answers.
        dialog.findViewById(R.id.btn_add_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                applyTimeInterval(intervalOptions[wheelView.getCurrentItem()]);
            }
        });
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_dynamic_spo2_setting);
    }

    /**
     * Only the interval row is handled, and on UTE-source devices a tap does nothing, so their
     * interval is not changed through the picker.
     */
    @OnClick
    void doClick(View view) {
        if (view.getId() == R.id.rl_time_interval) {
            if (!CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                showIntervalPicker();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
