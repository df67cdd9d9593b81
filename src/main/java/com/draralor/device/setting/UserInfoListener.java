/*
 * Reacts to replies for command 23 after the user info is sent. A success with response 7 emits
 * the info and completes. Any other success value sends the medication and high-blood-pressure
 * flags over BLE and leaves the stream open. A failure is logged and forwarded as a CSOkHttpError.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;
import com.yc.utesdk.ble.open.UteBleClient;

import io.reactivex.ObservableEmitter;

class UserInfoListener implements CSCmdListener {

    private final UserInfoEmitter owner;

    private final ObservableEmitter<CSDeviceInfo> emitter;

    private int retryCount;

    UserInfoListener(UserInfoEmitter owner, ObservableEmitter<CSDeviceInfo> emitter) {
        this.owner = owner;
        this.emitter = emitter;
        retryCount = 0;
    }

    @Override
    public void onError(int cmd, int errorCode, String errormsg) {
        if (23 == cmd) {
            CSLOG.d(DeviceSettingController.TAG, "发送用户信息失败:" + errormsg + "[" + errorCode + "]");
            emitter.onError(new CSOkHttpError(errorCode, errormsg));
        }
    }

    @Override
    public void onSuccess(int cmd, Object response) {
        if (23 == cmd) {
            CSLOG.d(DeviceSettingController.TAG, "发送用户信息成功");
            // response must be an Integer here, because the cast unboxes it.
            if (((int) response) == 7) {
                emitter.onNext(owner.info);
                emitter.onComplete();
            } else {
                // Each flag is true only when its stored code equals 1. A null isHeight counts as
                // false, and both flags are false when user info is absent.
                if (owner.step.info.getUserInfo() != null) {
                    Integer isHeight = owner.step.info.getUserInfo().getIsHeight();
                    if (isHeight != null) {
                        UteBleClient.getUteBleClient().getUteBleConnection()
                                .csbpSetMedicationHightBp(owner.step.info.getUserInfo().getDrug() == 1
                                        , owner.step.info.getUserInfo().getIsHeight() == 1);
                    } else {
                        UteBleClient.getUteBleClient().getUteBleConnection()
                                .csbpSetMedicationHightBp(owner.step.info.getUserInfo().getDrug() == 1
                                        , false);
                    }
                } else {
                    UteBleClient.getUteBleClient().getUteBleConnection()
                            .csbpSetMedicationHightBp(false, false);
                }
            }
        }
    }
}
