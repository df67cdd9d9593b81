/*
 * Shows and edits a connected device's sedentary (sit-long) reminder: an on/off switch, a start
 * and stop hour, an interval, and a do-not-disturb window. On opening, default values are shown
 * first, then the current settings are read from the device and the screen is redrawn. Every
 * switch flip or picker confirmation writes to the shared SitLongTipsTable, sends the whole table
 * to the device, and saves it locally once the device reports success. The start/stop/interval
 * fields mirror the table so pickers can open at the current value and the stop hour can be
 * checked against the start hour.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.SitLongTipsTable;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSitTipsCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSitLongTipsResponse;
import com.draralor.measure.DeviceOperator;
import com.draralor.dialog.MiddleDialog;
import com.draralor.dialog.WheelDialog;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.view.CustomSwitchButton;
import com.draralor.view.datetime.ScreenInfo;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;
import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;

/**
 * Implements Handler.Callback so the Handler made in init can use this activity as its callback.
 */
public class SitLongTipsActivity extends BaseTitleActivity implements View.OnClickListener,  Handler.Callback {
    private static final String TAG = SitLongTipsActivity.class.getSimpleName();
    private CustomSwitchButton tipsSwitch;
    private CustomSwitchButton troubleSwitch;
    private TextView tipStartText;
    private TextView tipStopText;
    private TextView intervalText;
    private LinearLayout tipsLayout;
    private WheelDialog wheelDialog;
    private CSUserInfo userInfo;
    private VitaPhoneApplication app;
    private Handler handler;
    /**
     * Created lazily from the connected device's data source; sendTipsCmd and loadConfigFromDevice
     * share it.
     */
    DeviceOperator deviceHelper;
    /**
     * Single source of truth sent to the device and saved locally; replaced whole by
     * loadConfigFromDevice, so listeners must read it at call time rather than cache it.
     */
    private SitLongTipsTable tipsTable;
    /**
     * Mirrors of the table's times, kept in step by updateViews and the pickers; they set each
     * hour wheel's start position and bound the stop hour.
     */
    private int tipStartHour = 9, tipStartMinute = 0;
    private int tipStopHour = 18, tipStopMinute = 0;
    /**
     * One-based interval matching the interval wheel: wheel index = tipInterval - 1.
     */
    private int tipInterval = 1;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        handler = new Handler(this);
        app = (VitaPhoneApplication) getApplication();
        // The login name from this user is written into every table built here.
        userInfo = app.getUserInfo();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.title_sitting_tips);
        wheelDialog = new WheelDialog(this);
        wheelDialog.setContentView(R.layout.dialog_wheel_picker);
        tipStartText = findViewById(R.id.tv_sit_tips_start);
        tipStopText = findViewById(R.id.tv_sit_tips_stop);
        intervalText = findViewById(R.id.tv_sit_tips_interval);
        tipsLayout = findViewById(R.id.layout_tips_content);
        findViewById(R.id.layout_tip_start).setOnClickListener(this);
        findViewById(R.id.layout_tip_stop).setOnClickListener(this);
        findViewById(R.id.layout_tip_interval).setOnClickListener(this);
        tipsSwitch = findViewById(R.id.csb_tips);
        troubleSwitch = findViewById(R.id.csb_trouble);
        // Writes 1/0 into the table, dims the time rows to 30% alpha and disables them when off,
        // then pushes the full table to the device.
        tipsSwitch.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean switchOn) {
                if (switchOn) {
                    tipsTable.setTipsOnOff(1);
                    tipsLayout.setEnabled(true);
                    tipsLayout.setAlpha(1);
                } else {
                    tipsTable.setTipsOnOff(0);
                    tipsLayout.setEnabled(false);
                    tipsLayout.setAlpha(0.3f);
                }
                saveConfig();
            }
        });
        troubleSwitch.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean switchOn) {
                // Turning the do-not-disturb window on always resets it to 12:00–14:00; turning it
                // off zeroes all four times. No picker edits these values.
                if (switchOn) {
                    tipsTable.setTroubleOnOff(1);
                    tipsTable.setTroubleStartHour(12);
                    tipsTable.setTroubleStartMinute(0);
                    tipsTable.setTroubleStopHour(14);
                    tipsTable.setTroubleStopMinute(0);
                } else {
                    tipsTable.setTroubleOnOff(0);
                    tipsTable.setTroubleStartHour(0);
                    tipsTable.setTroubleStartMinute(0);
                    tipsTable.setTroubleStopHour(0);
                    tipsTable.setTroubleStopMinute(0);
                }
                saveConfig();
            }
        });
        // Runs before the device read, while tipsTable is still null, so updateViews builds and
        // shows the defaults; the device result then replaces them.
        updateViews();
        loadConfigFromDevice();
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_zf1_sit_tips);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_tip_interval:
                showIntervalPicker();
                break;
            case R.id.layout_tip_start:
                showHourPicker(1, tipStartHour, tipStartMinute);
                break;
            case R.id.layout_tip_stop:
                showHourPicker(2, tipStopHour, tipStopMinute);
                break;
            default:
                break;
        }
    }

    /**
     * The loading indicator shown here is hidden by whichever callback sendTipsCmd receives,
     * success or error.
     */
    private void saveConfig() {
        showLoading(getString(R.string.toast_sync_data));
        sendTipsCmd();
    }

    private void sendTipsCmd() {
        if (deviceHelper == null) {
            deviceHelper =
                    DraraLorDeviceFactory.getDeviceHelper(
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        // Tips count as on for any nonzero flag, but trouble only when the flag is exactly 1.
        ZFSitTipsCmd zfSitTipsCmd = new ZFSitTipsCmd(
                tipsTable.getTipsOnOff() != 0,
                tipsTable.getTipInterval(),
                tipsTable.getTipStartHour(),
                tipsTable.getTipStartMinute(),
                tipsTable.getTipStopHour(),
                tipsTable.getTipStopMinute(),
                tipsTable.getTroubleOnOff()==1,
                tipsTable.getTroubleStartHour(),
                tipsTable.getTroubleStartMinute(),
                tipsTable.getTroubleStopHour(),
                tipsTable.getTroubleStopMinute());
        CSDeviceSettingConfig config = new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY, zfSitTipsCmd);
        deviceHelper.setDeviceSetting(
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
                        showMsg(R.string.device_set_success);
                        // A sitId of zero or less is taken to mean the row has never been stored,
                        // so it is inserted; otherwise the stored row is overwritten. Nothing is
                        // saved locally when the device rejects the setting.
                        if (tipsTable.getSitId() <= 0) {
                            SitLongTipsTable.insert(tipsTable);
                        } else {
                            SitLongTipsTable.updateAllInfo(tipsTable);
                        }
                    }
                });
    }

    /**
     * Opens a cyclic 24-hour wheel whose index equals the hour, so choosing index 8 gives hour 8.
     * Minutes are always reset to 0. Confirming saves the value and resends the table. tipType 1
     * sets the start hour; any other value sets the stop hour.
     */
    private void showHourPicker(final int tipType, int hour, int minute) {
        final String[] hourArray = new String[24];
        for (int i = 0; i < 24; i++) {
            // Zero-pads one-digit hours, so 5 becomes "05:00" and 14 becomes "14:00".
            if (i <= 9) {
                hourArray[i] = "0" + i + ":00";
            } else {
                hourArray[i] = i + ":00";
            }
        }
        final MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.sys_dialog_wheel);
        WheelView wheelView = (WheelView) dialog.getContainer().findViewById(R.id.wheelview);
        WheelAdapter adapter = new ArrayWheelAdapter<String>(this, hourArray);
        adapter.setTextColor(ContextCompat.getColor(this, R.color.black_text_color));
        adapter.setTextGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(hour);
        wheelView.setTransparencyTextColor(true);
        WheelView.setCurrentTextSize(20);
        wheelView.setCyclic(true);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(getString(tipType == 1 ? R.string.sit_tip_start_title : R.string.sit_tip_stop_title));
        dialog.show();
        dialog.findViewById(R.id.dialog_left_btn)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
        dialog.findViewById(R.id.dialog_right_btn)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The start hour is not checked against the stop hour; only the
                                // stop branch below validates.
                                if (tipType == 1) {
                                    dialog.cancel();
                                    tipStartHour = wheelView.getCurrentItem();
                                    tipStartMinute = 0;
                                    tipsTable.setTipStartHour(tipStartHour);
                                    tipsTable.setTipStartMinute(tipStartMinute);
                                    String minuteTxt = tipStartMinute > 10 ? tipStartMinute + "" : ("0" + tipStartMinute);
                                    tipStartText.setText(tipStartHour + ":" + minuteTxt);
                                } else {
                                    int selectHour = wheelView.getCurrentItem();
                                    // The stop hour must be strictly later than the start hour.
                                    // With start 9, choosing 9 or 8 shows an error and returns
                                    // before cancel, so the dialog stays open and nothing is sent.
                                    if (selectHour <= tipStartHour) {
                                        showError(R.string.sit_time_error);
                                        return;
                                    }
                                    dialog.cancel();
                                    tipStopHour = wheelView.getCurrentItem();
                                    tipStopMinute = 0;
                                    tipsTable.setTipStopHour(tipStopHour);
                                    tipsTable.setTipStopMinute(tipStopMinute);
                                    String minuteTxt = tipStopMinute >= 10 ? tipStopMinute + "" : ("0" + tipStopMinute);
                                    tipStopText.setText(tipStopHour + ":" + minuteTxt);
                                }
                                saveConfig();
                            }
                        });
    }

    /**
     * Offers three intervals, 1, 2 and 3, each formatted through the minute_format resource.
     * Confirming index i stores i + 1 in the field and the table and resends the table.
     */
    private void showIntervalPicker() {
        // A zero interval is raised to 1 so the wheel is never positioned at index -1.
        if (tipInterval == 0) tipInterval = 1;
        final String[] intervals = new String[3];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = String.format(getString(R.string.minute_format), (i + 1) + "");
        }
        final MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.sys_dialog_wheel);
        final WheelView wheelView = (WheelView) dialog.getContainer().findViewById(R.id.wheelview);
        WheelAdapter adapter = new ArrayWheelAdapter<String>(this, intervals);
        adapter.setTextColor(ContextCompat.getColor(this, R.color.black_text_color));
        adapter.setTextGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(tipInterval - 1);
        wheelView.setVisibleItems(3);
        wheelView.setTransparencyTextColor(true);
        WheelView.setCurrentTextSize(20);
        wheelView.setCyclic(true);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(R.string.sit_tip_interval_title);
        new ScreenInfo(this);
        dialog.show();
        dialog.findViewById(R.id.dialog_left_btn)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
        dialog.findViewById(R.id.dialog_right_btn)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipInterval = wheelView.getCurrentItem() + 1;
                                intervalText.setText(
                                        String.format(getString(R.string.minute_format), tipInterval + ""));
                                dialog.cancel();
                                tipsTable.setTipInterval(tipInterval);
                                saveConfig();
                            }
                        });
    }

    /**
     * Builds a default table when none exists yet, with tips and trouble off, 9:00–18:00, interval
     * 1 and trouble 12:00–14:00. It then copies the table into the switches, labels and mirror
     * fields. Hours are shown unpadded and minutes padded to two digits, so 9 and 5 show as
     * "9:05".
     */
    private void updateViews() {
        if (tipsTable == null) {
            tipsTable = new SitLongTipsTable();
            tipsTable.setAccount(userInfo.getLoginname());
            tipsTable.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
            tipsTable.setTipsOnOff(0);
            tipsTable.setTroubleOnOff(0);
            tipsTable.setTipInterval(1);
            tipsTable.setTipStartHour(9);
            tipsTable.setTipStartMinute(0);
            tipsTable.setTipStopHour(18);
            tipsTable.setTipStopMinute(0);
            tipsTable.setTroubleStartHour(12);
            tipsTable.setTroubleStartMinute(0);
            tipsTable.setTroubleStopHour(14);
            tipsTable.setTroubleStopMinute(0);
        }
        // Only a flag of exactly 0 counts as off here; any other value checks the switch and
        // enables the time rows.
        if (tipsTable.getTipsOnOff() == 0) {
            tipsSwitch.setChecked(false);
            tipsLayout.setEnabled(false);
            tipsLayout.setAlpha(0.3f);
        } else {
            tipsSwitch.setChecked(true);
            tipsLayout.setEnabled(true);
            tipsLayout.setAlpha(1);
        }

        tipStartHour = tipsTable.getTipStartHour();
        tipStartMinute = tipsTable.getTipStartMinute();
        String minuteTxt = tipStartMinute >= 10 ? tipStartMinute + "" : ("0" + tipStartMinute);
        tipStartText.setText(tipStartHour + ":" + minuteTxt);

        tipStopHour = tipsTable.getTipStopHour();
        tipStopMinute = tipsTable.getTipStopMinute();
        minuteTxt = tipStopMinute >= 10 ? tipStopMinute + "" : ("0" + tipStopMinute);
        tipStopText.setText(tipStopHour + ":" + minuteTxt);

        if (tipsTable.getTroubleOnOff() == 0) {
            troubleSwitch.setChecked(false);
        } else {
            troubleSwitch.setChecked(true);
        }

        tipInterval = tipsTable.getTipInterval();
        intervalText.setText(String.format(getString(R.string.minute_format), tipInterval + ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** 从设备同步久坐提醒设置并刷新界面 */
    public void loadConfigFromDevice() {
        if (deviceHelper == null) {
            deviceHelper =
                    DraraLorDeviceFactory.getDeviceHelper(
                            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.toast_sync_data));
        CSDeviceSyncDataConfig config =
                new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SEDENTARY, null);
        deviceHelper.syncData(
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
                        if (result != null && result instanceof ZFSitLongTipsResponse) {
                            ZFSitLongTipsResponse response = (ZFSitLongTipsResponse) result;
                            // A fresh table is built from the response instead of updating the old
                            // one, so the table starts without a stored sitId.
                            tipsTable = new SitLongTipsTable();
                            tipsTable.setAccount(userInfo.getLoginname());
                            tipsTable.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                            tipsTable.setTipsOnOff(response.getTipsOnOff());
                            tipsTable.setTroubleOnOff(response.getTroubleOnOff());
                            tipsTable.setTipInterval(response.getTipInterval());
                            tipsTable.setTipStartHour(response.getTipStartHour());
                            tipsTable.setTipStartMinute(response.getTipStartMinute());
                            tipsTable.setTipStopHour(response.getTipStopHour());
                            tipsTable.setTipStopMinute(response.getTipStopMinute());
                            tipsTable.setTroubleStartHour(response.getTroubleStartHour());
                            tipsTable.setTroubleStartMinute(response.getTroubleStartMinute());
                            tipsTable.setTroubleStopHour(response.getTroubleStopHour());
                            tipsTable.setTroubleStopMinute(response.getTroubleStopMinute());
                        } else {
                            tipsTable = new SitLongTipsTable();
                            tipsTable.setAccount(userInfo.getLoginname());
                            tipsTable.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
                            tipsTable.setTipsOnOff(0);
                            tipsTable.setTroubleOnOff(0);
                            tipsTable.setTipInterval(1);
                            tipsTable.setTipStartHour(9);
                            tipsTable.setTipStartMinute(0);
                            tipsTable.setTipStopHour(18);
                            tipsTable.setTipStopMinute(0);
                            tipsTable.setTroubleStartHour(12);
                            tipsTable.setTroubleStartMinute(0);
                            tipsTable.setTroubleStopHour(14);
                            tipsTable.setTroubleStopMinute(0);
                        }
                        updateViews();
                    }
                });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
