/*
 * Reads and writes a device serial number (SN) through a DeviceOperator chosen from the data
 * source of the currently connected device. When the view is set up, and again on the read button,
 * readSn asks the device for data with code 12901 and puts the returned license into the edit
 * field. The two write buttons send the trimmed field text with a save flag of true or false.
 * Every result, success or failure, is put in front of the existing status text, so the newest
 * line is on top and older lines stay below. readSn and writeSn both depend on deviceHelper having
 * been set in init.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSettingWriteSnData;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFActivateStateSNUUIDStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.base.BaseTitleActivity;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;

public class WriteSnActivity extends BaseTitleActivity {

    private final static String TAG = WriteSnActivity.class.getSimpleName();

    @BindView(R.id.et)
    EditText mEt;
    @BindView(R.id.tv_sn_state)
    TextView mStateTv;

    /**
     * Set in init from the connected device's data source; readSn and writeSn both dereference it
     * without a null check.
     */
    DeviceOperator deviceHelper;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_write_sn);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The null check keeps an existing helper if init runs again for the same instance.
        if (deviceHelper == null) {
            // getConnectCSDeviceInfo() is used without a null check, so a device must already be
            // connected when this screen starts.
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle("写入SN");
        readSn();
    }

    /**
     * Requests a sync with code 12901 and no payload; the code is the same one writeSn uses. On
     * success, the data object may be either of two response types, and both expose getLicense.
     */
    private void readSn() {
        deviceHelper.syncData(new CSDeviceSyncDataConfig(12901, null), new CSBaseListener() {
            @Override
            public void onError(int errorType, int errorCode, String particulars) {
                // The error is put before the old text, so history builds downward; for
                // particulars "timeout" and code 3 the new first line ends with "timeout[3]".
                mStateTv.setText("解析获取到SN失败" + particulars + "[" + errorCode + "]\n" + mStateTv.getText());
            }

            @Override
            public void onSuccess(int msgType, Object data) {
                try {
                    if (data instanceof ZFLicenseResponse) {
                        mEt.setText(((ZFLicenseResponse) data).getLicense());
                        mStateTv.setText("获取到SN成功" + ((ZFLicenseResponse) data).getLicense() + "\n" + mStateTv.getText());
                    } else {
                        mEt.setText(((ZFActivateStateSNUUIDStateResponse) data).getLicense());
                        mStateTv.setText("获取到SN成功" + ((ZFActivateStateSNUUIDStateResponse) data).getLicense() + "\n" + mStateTv.getText());
                    }
                } catch (Exception e) {
                    mStateTv.setText("解析获取到SN失败\n" + mStateTv.getText());
                }
            }
        });
    }

    /**
     * isSave is passed unchanged into CSDeviceSettingWriteSnData with the SN; bt_true sends true
     * and bt_false sends false.
     */
    private void writeSn(boolean isSave) {
        // The second test catches input made only of whitespace: "   " is not empty, but it trims
        // to "".
        if (TextUtils.isEmpty(mEt.getText().toString()) || TextUtils.isEmpty(mEt.getText().toString().trim())) {
            showMsg("请输入SN号");
        } else {
            // Captured as final so the success callback can report exactly the value that was
            // sent.
            final String sn = mEt.getText().toString().trim();
            // Length is checked after trimming, so 14 characters pass and 15 are rejected before
            // anything reaches the device.
            if (sn.length() > 14) {
                showMsg("请输入14位以内SN号");
                return;
            }
            deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(12901, new CSDeviceSettingWriteSnData(isSave, sn)), new CSBaseListener() {
                @Override
                public void onError(int errorType, int errorCode, String particulars) {
                    mStateTv.setText("写入SN失败" + particulars + "[" + errorCode + "]\n" + mStateTv.getText());
                }

                @Override
                public void onSuccess(int msgType, Object data) {
                    try {
                        // The message uses the local sn, not the response data, which is ignored.
                        mStateTv.setText("写入SN成功" + sn + "\n" + mStateTv.getText());
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * One handler serves all three buttons, told apart by view id; the read button repeats the
     * readSn that ran at start.
     */
    @OnClick({R.id.bt_true, R.id.bt_false, R.id.bt_read_sn})
    void doClick(View v) {
        switch (v.getId()) {
            case R.id.bt_false:
                writeSn(false);
                break;
            case R.id.bt_true:
                writeSn(true);
                break;
            case R.id.bt_read_sn:
                readSn();
                break;
            default:
                break;
        }
    }
}
