/*
 * Binds a Wi-Fi device to the current user from a serial number, IMEI and pairing code entered in
 * a dialog, which can be pre-filled from a query-style infoStr extra. updateContentView reads the
 * deviceSource and infoStr extras and picks the DeviceOperator for that source, closing the page
 * if the source is missing. initView opens the dialog by itself when infoStr holds all three keys.
 * Submitting validates the fields and sends the bind through deviceHelper with this activity as
 * listener, and onSuccess follows up with a battery and online-state sync. Whether that sync
 * succeeds or fails, the device is saved to the per-user local list, a bus event is posted and a
 * success dialog closes the page.
 */
package com.draralor.activity.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSWifiDeviceInfoSyncDataConfig;
import com.draralor.measure.DeviceOperator;
import com.draralor.settings.PreferenceStore;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.utils.AlertUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class BindWifiDeviceActivity extends BaseTitleActivity implements CSBaseListener {
    /**
     * Data source chosen by the caller; -1 means the extra was missing, which makes
     * updateContentView finish the page.
     */
    private int deviceSource = -1;
    /**
     * 外部传入的设备信息
     */
    private String infoStr;
    @BindView(R.id.img_conntecting_bg)
    ImageView mConnectingBgIv;

    /**
     * Dialog fields, rebound each time showBindDialog inflates a new layout; the submit handler
     * reads them at click time.
     */
    AppCompatEditText codeEdit, imeiEdit, snEdit;
    /**
     * Latest bind dialog, kept so onSuccess can close it; null until the dialog is first shown.
     */
    AlertDialog bindDialog;
    /**
     * Set in updateContentView by the factory for deviceSource; both the bind and the follow-up
     * sync go through it.
     */
    DeviceOperator deviceHelper;

    /**
     * Shows a loading state that onError or onSuccess hides, then hands the filled CSDeviceInfo to
     * deviceHelper with this activity as the result listener.
     */
    private void bindDevice(String imei, String sn, String code) {
        showLoading(getString(R.string.bind_devicing));
        CSDeviceInfo deviceInfo = new CSDeviceInfo();
        deviceInfo.setImei(imei);
        deviceInfo.setLicense(sn);
        deviceInfo.setPaireCode(code);
        deviceInfo.setConnectType(DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI);
        deviceInfo.setDataSource(deviceSource);// the operator picks the Wi-Fi bind by the source's connect type
        deviceHelper.bindDevice(deviceInfo, BindWifiDeviceActivity.this);
    }

    /**
     * Inflates a fresh dialog on every call and points the three field references at its views.
     */
    private void showBindDialog() {
        View bindView = LayoutInflater.from(BindWifiDeviceActivity.this).inflate(R.layout.layout_bind_device, null);
        bindDialog = new AlertDialog.Builder(BindWifiDeviceActivity.this, R.style.AlertDialogStyleWifi).setView(bindView).create();
        bindView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDialog.cancel();
            }
        });
        TextView title = (TextView) bindView.findViewById(R.id.txt_input_manually);
        title.setText(R.string.manual_input);
        snEdit = (AppCompatEditText) bindView.findViewById(R.id.et_device_name);
        imeiEdit = (AppCompatEditText) bindView.findViewById(R.id.et_device_num);
        codeEdit = (AppCompatEditText) bindView.findViewById(R.id.et_device_pwd);
        try {
            if (!TextUtils.isEmpty(infoStr)) {
                // Cuts infoStr key by key, each search starting after the previous key. For
                // "sn=A1&imei=862&code=77", afterSn is "A1&imei=862&code=77", giving sn "A1";
                // afterImei is "862&code=77", giving imei "862"; code takes the rest, "77". A
                // missing "&" makes substring throw, so fields set before that point stay filled
                // and the rest stay blank.
                String afterSn = infoStr.substring(infoStr.indexOf("sn=") + 3);
                snEdit.setText(afterSn.substring(0, afterSn.indexOf("&")));
                String afterImei = afterSn.substring(afterSn.indexOf("imei=") + 5);
                imeiEdit.setText(afterImei.substring(0, afterImei.indexOf("&")));
                String code = afterImei.substring(afterImei.indexOf("code=") + 5);
                codeEdit.setText(code);
            }
        } catch (Exception e) {
            //如果截取规则没有遵守规则：比如缺少code,比如code排在imei前面等等
        }
        bindView.findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Arguments go in code, IMEI, serial order to match the validator's parameters; on
                // a warning the dialog stays open for correction.
                int errorTipId = validateBindInput(codeEdit.getText().toString().trim(), imeiEdit.getText().toString().trim(), snEdit.getText().toString().trim());
                if (-1 != errorTipId) {
                    showError(getString(errorTipId));
                    return;
                }
                // The dialog stays up while binding runs; onSuccess cancels it, and on failure it
                // remains for another try.
                bindDevice(imeiEdit.getText().toString().trim(), snEdit.getText().toString().trim(), codeEdit.getText().toString().trim());
            }
        });
        bindDialog.show();
        AlertUtils.updateDialogWidthHeight(bindDialog, 5, 9);
    }

    /**
     * Cannot be dismissed by tapping outside, and its only button closes the page, so a successful
     * bind always ends here.
     */
    private void showBindSuccessDialog() {
        AlertDialog dialog = AlertUtils.createSingleChoiceDialog(BindWifiDeviceActivity.this, new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.prompt))
                .setContent(getString(R.string.bind_success_tip)).setCanCancelOutSide(false).setRightClickDismiss(true)
                .setRightBtnStr(getString(R.string.ok)).setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }));
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * Returns the string id for the first empty field, checked in the order code, IMEI, serial, or
     * -1 when all three have text. With code "77", IMEI "" and serial "", only the IMEI warning is
     * returned.
     */
    private int validateBindInput(String devicePwd, String deviceNum, String deviceName) {
        int warningId = -1;
        if (TextUtils.isEmpty(devicePwd)) {
            warningId = R.string.warn_device_pwd;
        } else if (TextUtils.isEmpty(deviceNum)) {
            warningId = R.string.warn_device_num;
        } else if (TextUtils.isEmpty(deviceName)) {
            warningId = R.string.warn_device_name;
        }
        return warningId;
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(getString(R.string.add_wireless_device));
    }

    @OnClick({R.id.tv_connected})
    void doClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_connected) {
            showBindDialog();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
        //如果有传入的设备信息，自动显示弹窗
        if (!TextUtils.isEmpty(infoStr) && infoStr.contains("sn=") && infoStr.contains("imei=") && infoStr.contains("code=")) {
            showBindDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onError(int type, int errorType, String errorMsg) {
        hideLoading();
        showError(getString(R.string.bind_fail_tip) + "[" + errorType + "]");
    }

    @Override
    public void onSuccess(int type, final Object data) {
        hideLoading();
        // Closes the input dialog first so the success dialog appears alone.
        if(bindDialog!=null) {
            bindDialog.cancel();
        }
        // Any other result ends here with loading hidden and nothing saved.
        if (null != data && data instanceof CSDeviceInfo) {
            final CSDeviceInfo deviceInfo = (CSDeviceInfo) data;
            //绑定成功后同步设备电量等信息
            CSWifiDeviceInfoSyncDataConfig wifiDeviceInfoSyncDataConfig = new CSWifiDeviceInfoSyncDataConfig();
            // Sync request for the bound device, keyed by did, IMEI and serial plus the logged-in
            // user's login name and pid; ext "battery", level 1 and type 101 are sent as they are.
            wifiDeviceInfoSyncDataConfig.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
            wifiDeviceInfoSyncDataConfig.setDid(deviceInfo.getDid());
            wifiDeviceInfoSyncDataConfig.setExt("battery");
            wifiDeviceInfoSyncDataConfig.setImei(deviceInfo.getImei());
            wifiDeviceInfoSyncDataConfig.setSn(deviceInfo.getLicense());
            wifiDeviceInfoSyncDataConfig.setLevel(1);
            wifiDeviceInfoSyncDataConfig.setType(101);
            wifiDeviceInfoSyncDataConfig.setThridloginname(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
            wifiDeviceInfoSyncDataConfig.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
            deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WIFI_BATTERY_AND_ONLINE, wifiDeviceInfoSyncDataConfig), new CSBaseListener() {
                @Override
                public void onError(int type, int errorType, String errorMsg) {
                    // A failed sync still counts as a bound device: it is saved with only the
                    // values from the bind result.
                    saveDeviceInfo(deviceInfo);
                    EventBus.getDefault().post("BindWifiDeviceSuccess");
                    showBindSuccessDialog();
                }

                @Override
                public void onSuccess(int type, final Object data) {
                    // Battery and connect state are copied only when the sync returns data; the
                    // cast expects a CSDeviceInfo or null.
                    CSDeviceInfo wifiDeviceInfo = (CSDeviceInfo) data;
                    if (null != wifiDeviceInfo) {
                        deviceInfo.setBattery(wifiDeviceInfo.getBattery());
                        deviceInfo.setDeviceConnectState(wifiDeviceInfo.getDeviceConnectState());
                    }
                    saveDeviceInfo(deviceInfo);
                    EventBus.getDefault().post("BindWifiDeviceSuccess");
                    showBindSuccessDialog();
                }
            });
        }
    }

    /**
     * Keeps the current user's list newest first. Nothing is written when contains() finds an
     * equal entry, so rebinding a known device leaves its stored copy unchanged. A null list from
     * the store starts a new one.
     */
    private void saveDeviceInfo(CSDeviceInfo deviceInfo) {
        ArrayList<CSDeviceInfo> deviceList = PreferenceStore.getLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        if (null != deviceList) {
            if (!deviceList.contains(deviceInfo)) {
                deviceList.add(0, deviceInfo);
                PreferenceStore.setLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid(), deviceList);
            }
        } else {
            deviceList = new ArrayList<>();
            deviceList.add(0, deviceInfo);
            PreferenceStore.setLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid(), deviceList);
        }
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // Both extras are read before the layout is set; a missing source ends the page before
        // setContentView, leaving deviceHelper null.
        deviceSource = getIntent().getIntExtra("deviceSource", -1);
        infoStr = getIntent().getStringExtra("infoStr");
        if(deviceSource==-1){
            showError(getString(R.string.data_error));
            finish();
            return;
        } else {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(deviceSource);
        }
        setContentView(R.layout.bind_wifi_device_activity);
    }
}
