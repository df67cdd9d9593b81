/*
 * Handles the reply to the get-license command and ends the license-fetch stream. A valid license
 * is stored in preferences, where the download URL and the serial-write check later read it.
 */
package com.draralor.device.control;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;

class LicenseFetchListener implements CSCmdListener {
    final LicenseFetchSingle parent;
    final ObservableEmitter emitter;
    LicenseFetchListener(LicenseFetchSingle single, ObservableEmitter emitter) {
        this.parent=single;
        this.emitter=emitter;
    }
    @Override
    public void onError(int cmdType, int errCode, String errMsg) {
        // On an error for type 83 or 208, a license saved earlier lets the step succeed anyway
        // with 6. Only when no license is saved does it fail with 3114, formatted as
        // errMsg(errCode): a message x with code 5 gives x(5).
        if (83 == cmdType
                || 208 == cmdType) {
            if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getLicense())) {
                emitter.onNext(6);
                emitter.onComplete();
            }
            else {

                emitter.onError(new CSOkHttpError(3114, errMsg + "(" + errCode + ")"));
            }
        }
    }

    @Override
    public void onSuccess(int cmdType, Object object) {
        // 获取sn码
        if (208 == cmdType) {
            // Only a ZFLicenseResponse with state 0 is accepted; null, any other object or any
            // other state falls through to the 3114 error at the end.
            if (null != object && object instanceof ZFLicenseResponse) {
                ZFLicenseResponse licenseResponse = (ZFLicenseResponse) object;
                // 返回成功
                if (licenseResponse.getState() == 0) {
                    CSLOG.d(DeviceOperatorImpl.TAG, "获取到SN号：" + licenseResponse.getLicense());
                    // 判断是不是全为0 的变量
                    StringBuffer buffer = new StringBuffer();
                    // Builds 14 NUL characters, since i runs from 3 to 16; a license equal to that
                    // string is treated as unset and fails instead of being stored.
                    for (int i = 3; i < 17; i++) {
                        buffer.append((char) 0);
                    }
                    if (buffer.toString().equalsIgnoreCase(licenseResponse.getLicense())) {
                        emitter.onError(new CSOkHttpError(3114, "获取序列号失败"));
                        return;
                    }
                    else {

                        // The download URL and the serial-write check later read this saved value
                        // through getLicense.
                        CSPreferenceSettingUtils.putLicense(licenseResponse.getLicense());
                        emitter.onNext(6);
                        emitter.onComplete();
                        return;
                    }

                }
            }

            emitter.onError(new CSOkHttpError(3114, "获取序列号失败"));
        }
    }
}
