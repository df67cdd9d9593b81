/*
 * Shows and edits the connected device's dynamic heart-rate setting, which is an on/off switch
 * plus a monitoring interval. At start it builds a default setting: on, interval 5, keyed by the
 * user's login name and the connected device id. Shortly after the view is laid out, it asks the
 * device for its current values and repaints the switch and interval row from the reply. Flipping
 * the switch or confirming a new interval sends the setting to the device through a measure helper
 * chosen by the device's data source. On success the setting is stored in the local table.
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
import com.draralor.bean.device.DynamicHeartSettingTable;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepResponse;
import com.draralor.dialog.MiddleDialog;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.view.CustomSwitchButton;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;

/**
 * heartSetting and tipEnabled are the shared state. Both the switch callback and the interval
 * picker change them, and sendMeasureConfig reads them.
 */
public class DynamicHeartDeviceSettingActivity extends BaseTitleActivity {

    private static final String TAG = DynamicHeartDeviceSettingActivity.class.getSimpleName();

    private VitaPhoneApplication app;

    /**
     * Read once in init. Only its login name is used, as the account of the setting row.
     */
    private CSUserInfo userInfo;
    @BindView(R.id.csb_tips)
    CustomSwitchButton csbTips;

    @BindView(R.id.tv_time_interval)
    TextView tvTimeInterval;
    @BindView(R.id.rl_time_interval)
    RelativeLayout rlTimeInterval;

    /* 时间间隔 */

    @BindView(R.id.iv_time_interval)
    ImageView ivTimeInterval;

    /* 时间间隔选项 */
    int[] intervalOptions = new int[]{5, 10, 15, 20, 30, 60, 120, 240};

    /* 动态心率设置数据 */
    DynamicHeartSettingTable heartSetting;
    /* 状态 */
    boolean tipEnabled = true;//开关状态

    /**
     * Created lazily, by whichever of fetchDeviceSetting or sendMeasureConfig runs first, from the
     * data source of the device connected at that moment. It is then reused for every later call
     * on this screen.
     */
    MeasureOperator measureHelper;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_dynamic_heart_setting);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        app = (VitaPhoneApplication) getApplication();
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();

        /* 初始数据 */
        heartSetting = new DynamicHeartSettingTable();
        // These defaults stay in place until the device reply arrives. They also remain if the
        // fetch fails, since its onError leaves heartSetting untouched.
        heartSetting.setAccount(userInfo.getLoginname());
        heartSetting.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        heartSetting.setOnOff(1);
        heartSetting.setTipInterval(5);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.set_20);
        // Each toggle writes 1 or 0 into the model. When off, the interval row is disabled and
        // dimmed to alpha 0.4. The new state is then sent at once, without first calling
        // showLoading as the picker path does.
        csbTips.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean on) {
                tipEnabled = on;
                heartSetting.setOnOff(on?1:0);
                if(on){
                    rlTimeInterval.setEnabled(true);
                    rlTimeInterval.setAlpha(1.0f);
                }else{
                    rlTimeInterval.setEnabled(false);
                    rlTimeInterval.setAlpha(0.4f);
                }
                sendMeasureConfig();
            }
        });
        // Posting with a 100 ms delay lets initView return before the fetch starts and its loading
        // indicator appears.
        rlTimeInterval.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchDeviceSetting();
            }
        },100);
    }

    @OnClick({R.id.rl_time_interval})
    void doClick(final View v) {
        switch (v.getId()) {
            case R.id.rl_time_interval:
                // Devices for which getIsUTEWatchByDeviceSource is true open no picker on tap.
                // updateViews also hides their arrow icon.
                if (!CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()))
                    showIntervalPicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 更新View
     */
    private void updateViews() {
        // An onOff of 0 is shown as off. Any other value, including whatever the device reports,
        // is shown as on.
        if(heartSetting.getOnOff()==0){
            csbTips.setChecked(false);
            rlTimeInterval.setEnabled(false);
            rlTimeInterval.setAlpha(0.4f);
        }else{
            csbTips.setChecked(true);
            rlTimeInterval.setEnabled(true);
            rlTimeInterval.setAlpha(1.0f);
        }
        // hrv_4 is a format string that takes the interval as text. For example, interval 15
        // passes "15".
        tvTimeInterval.setText(String.format(getString(R.string.hrv_4), heartSetting.getTipInterval() + ""));
        //手表的时候隐藏⬇按钮
        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()))
            ivTimeInterval.setVisibility(View.INVISIBLE);
    }

    /**
     * 从设备读取配置
     */
    public void fetchDeviceSetting(){
        if (measureHelper == null) {
            measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.setting_57));
        // Reading the device's setting goes through pauseMeasure with the
        // SYNC_DYNAMIC_HEART_SETTING type and no payload. The reply arrives in onSuccess below.
        measureHelper.pauseMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SYNC_DYNAMIC_HEART_SETTING, null), new CSBaseListener() {
            @Override
            public void onError(int i, int i1, String s) {
                hideLoading();
                // The second error code is appended in brackets. For example, code 3 gives the
                // setting_58 text followed by "[3]".
                showError(getString(R.string.setting_58) + "[" + i1 + "]");
            }

            @Override
            public void onSuccess(int i, Object o) {
                hideLoading();
                // Casting null does not throw in Java, so the cast before the null check is
                // harmless. A null reply keeps the current values but still repaints the views.
                ZFDynamicHrAndStepResponse response = (ZFDynamicHrAndStepResponse) o;
                if (o != null) {
                    heartSetting.setOnOff(response.getHrOnOff());
                    heartSetting.setTipInterval(response.getInterval());
                }
                updateViews();
            }
        });
    }

    /**
     * 发送测量动态心率的配置
     */
    private void sendMeasureConfig() {
        if (measureHelper == null) {
            measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        // Monitoring on is sent with startMeasure and off with stopMeasure. Both use the
        // DYNAMIC_HEART type and a CSDynamicHeartMeasureConfig of (1, current interval), so the
        // interval is sent even when turning off.
        if (tipEnabled) {//配置监测时间间隔
            measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART, new CSDynamicHeartMeasureConfig(1, heartSetting.getTipInterval())), new CSMeasureListener() {
                @Override
                public void onSuccess(int i, Object o) {
                    hideLoading();
                    showMsg(R.string.result_2);
                    // An id of zero or less marks a setting never stored, so it is inserted.
                    // Otherwise the existing row is overwritten with every field.
                    if(heartSetting.getDynamicHeartSettingId()<=0){
                        DynamicHeartSettingTable.insert(heartSetting);
                    }else{
                        DynamicHeartSettingTable.updateAllInfo(heartSetting);
                    }

                }

                // On failure the table is not written. heartSetting and the switch keep the new
                // value, so the screen can differ from the device until the next fetch.
                @Override
                public void onError(int i, int i1, String s) {
                    hideLoading();
                    showError(getString(R.string.setting_58) + "[" + i1 + "]");
                }

                @Override
                public void onMeasuringValue(int i, Object o) {

                }

                @Override
                public void onMeasuringWave(int i, int i1, Object o) {

                }
            });
        } else {//配置监测
            // Same success and error handling as the start branch, including the insert-or-update
            // on the table.
            measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC_HEART, new CSDynamicHeartMeasureConfig(1, heartSetting.getTipInterval())), new CSMeasureListener() {
                @Override
                public void onSuccess(int i, Object o) {
                    hideLoading();
                    showMsg(R.string.result_2);
                    if(heartSetting.getDynamicHeartSettingId()<=0){
                        DynamicHeartSettingTable.insert(heartSetting);
                    }else{
                        DynamicHeartSettingTable.updateAllInfo(heartSetting);
                    }
                }

                @Override
                public void onError(int i, int i1, String s) {
                    hideLoading();
                    showError(getString(R.string.setting_58) + "[" + i1 + "]");
                }

                @Override
                public void onMeasuringValue(int i, Object o) {

                }

                @Override
                public void onMeasuringWave(int i, int i1, Object o) {

                }
            });
        }
    }

    private void showIntervalPicker() {
        // An interval of 0, for example from a device reply, is replaced by the first option, 5,
        // so the wheel has a matching entry.
        if (heartSetting.getTipInterval() == 0) {
            heartSetting.setTipInterval(intervalOptions[0]);
        }
        String[] items = new String[intervalOptions.length];
        int currentIndex = 0;
        // The same loop finds the wheel position of the current interval and builds the labels. A
        // value not in the list, such as 7, leaves position 0, which is 5.
        for (int i = 0; i < intervalOptions.length; i++) {
            if (heartSetting.getTipInterval() == intervalOptions[i]) {
                currentIndex = i;
            }
            items[i] = String.format(getString(R.string.hrv_4), intervalOptions[i] + "");
        }
        //UTE手表只提供10这一个选项
        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
            items = new String[]{String.format(getString(R.string.hrv_4), 10 + "")};
        }
        MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.layout_normal_dialog);
        View containerView = dialog.getContainer();
        final WheelView wheelView = (WheelView) containerView.findViewById(R.id.wheel_view);
        WheelAdapter arrayWheelAdapter = new ArrayWheelAdapter<String>(this, items);
        arrayWheelAdapter.setTextColor(ContextCompat.getColor(this, R.color.text_color_black));
        arrayWheelAdapter.setTextSize(17);
        wheelView.setViewAdapter(arrayWheelAdapter);
        wheelView.setCurrentItem(currentIndex);
        wheelView.setVisibleItems(5);
        wheelView.setTransparencyTextColor(true);
        // setCurrentTextSize is called on the WheelView class rather than on this wheel instance.
        WheelView.setCurrentTextSize(20);
        wheelView.setCyclic(true);
        final TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(R.string.setting_4);
        dialog.show();
        View cancelBtn = dialog.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        View okBtn = dialog.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel position indexes intervalOptions directly, so position 3 stores 20.
                // The label is updated before the device has replied.
                heartSetting.setTipInterval(intervalOptions[wheelView.getCurrentItem()]);
                tvTimeInterval.setText(String.format(getString(R.string.hrv_4), heartSetting.getTipInterval() + ""));
                dialog.cancel();
                // The dialog is closed first; startSaving then shows the loading indicator and
                // sends the current switch state together with the new interval.
                startSaving();
            }
        });
    }

    /**
     * The loading indicator shown here is closed by hideLoading in either the success or the error
     * callback of sendMeasureConfig.
     */
    private void startSaving() {
        showLoading(getString(R.string.setting_57));
        sendMeasureConfig();
    }

}
