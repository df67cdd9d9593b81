/*
 * Turns the license reply into the next update step value, 6, and keeps the license in
 * preferences. Failures on command 83 or 208 fall back to a license already stored and otherwise
 * end with error 3114. A successful reply for 208 is checked against two fixed patterns. Pattern
 * matches and non-zero states are accepted only off the release server, where a fixed license is
 * stored instead.
 */
package com.draralor.device.update;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;

class LicenseResponseListener implements CSCmdListener {

    private final LicenseEmitter owner;

    private final ObservableEmitter<Integer> emitter;

    LicenseResponseListener(LicenseEmitter owner, ObservableEmitter<Integer> emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onError(int cmd, int errorCode, String errormsg) {
        if (83 == cmd
                || 208 == cmd
        ) {
            // Example: if an earlier run stored a license, a failed read still moves the update on
            // with 6. With nothing stored, message "msg" and code 7 become "msg(7)".
            if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getLicense())) {
                emitter.onNext(6);
                emitter.onComplete();
            } else {
                emitter.onError(new CSOkHttpError(3114, errormsg + "(" + errorCode + ")"));
            }
        }
    }

    @Override
    public void onSuccess(int cmd, Object response) {
        if (208 == cmd) {
            if (response != null && response instanceof ZFLicenseResponse) {
                ZFLicenseResponse licenseResponse = (ZFLicenseResponse) response;
                if (licenseResponse.getState() == 0) {//获取成功
                    CSLOG.d(DeviceController.TAG, "获取到SN号：" + licenseResponse.getLicense());
                    // Both patterns are 14 characters, one for each i from 3 to 16. The first is
                    // all char 0. The second has char 1 at i 3 and i 8, which are indexes 0 and 5.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 3; i < 17; i++) {
                        stringBuffer.append((char) 0);
                    }
                    StringBuffer stringBuffer1 = new StringBuffer();
                    for (int i = 3; i < 17; i++) {
                        if (i == 3 || i == 8) {
                            stringBuffer1.append((char) 1);
                        } else {
                            stringBuffer1.append((char) 0);
                        }
                    }
                    // A license equal to either pattern, ignoring case, is not stored as it is and
                    // takes the release-server branch below.
                    if (stringBuffer.toString().equalsIgnoreCase(licenseResponse.getLicense())
                            || stringBuffer1.toString().equalsIgnoreCase(licenseResponse.getLicense())) {
                        // Off the release server, a fixed license is stored and the update
                        // continues; on it, the update fails with 3114.
                        if (!DraraLorBase.getInstance().isReleaseServer()) {
                            CSPreferenceSettingUtils.putLicense("R1W20201000003");
                            emitter.onNext(6);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new CSOkHttpError(3114, "获取序列号失败"));
                        }
                    } else {
                        // Any other license is stored, and the chain moves on with 6.
                        CSPreferenceSettingUtils.putLicense(licenseResponse.getLicense());
                        emitter.onNext(6);
                        emitter.onComplete();
                    }

                } else {
                    // A non-zero state takes the same release-server branch as a pattern match.
                    if (!DraraLorBase.getInstance().isReleaseServer()) {
                        CSPreferenceSettingUtils.putLicense("R1W20201000003");
                        emitter.onNext(6);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new CSOkHttpError(3114, "获取序列号失败"));
                    }

                }
            } else {
                // A null reply or one of another type fails with 3114 and does not fall back to a
                // stored license, unlike onError.
                emitter.onError(new CSOkHttpError(3114, "获取序列号失败"));
            }
        }
    }

}
