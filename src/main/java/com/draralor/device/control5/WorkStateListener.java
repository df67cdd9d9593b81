/*
 * Checks the device's work state before an update and decides whether the update may go on. It
 * reacts to 134 replies and to errors on commands 2 or 134. When the update is allowed it emits 5
 * and completes; otherwise it fails with a CSOkHttpError. The checks read the CSDeviceUpdateConfig
 * held by WorkStateStep.
 */
package com.draralor.device.control5;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class WorkStateListener implements CSCmdListener {

    final WorkStateSubscriber subscriber;
    final ObservableEmitter emitter;

    WorkStateListener(WorkStateSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int cmd, int errCode, String msg) {
        // Any error on these commands fails the stream, with msg and errCode joined as
        // msg(errCode).
        if (2 == cmd || 134 == cmd) {
            emitter.onError(new CSOkHttpError(
                    3115,
                    msg + "(" + errCode + ")"));
        }
    }

    @Override
    public void onSuccess(int cmd, Object obj) {
        if (134 == cmd) {
            if (null != obj && obj instanceof ZFWorkStateResponse) {
                ZFWorkStateResponse response = (ZFWorkStateResponse) obj;
                CSLOG.d(DeviceCommandController.TAG, "获取状态成功:" + response.toString());
                // The state and power checks run only when both the local directory path and the
                // local file path in the config are empty. If either is set, any parsed 134 reply
                // lets the update continue.
                if (TextUtils.isEmpty(
                        subscriber.step.config.getLocalDirPath()) && TextUtils
                        .isEmpty(subscriber.step.config.getLocalFilePath())) {
                    // Any work state other than 0 fails with code 103. The return keeps onNext
                    // from running after onError.
                    if (response.getWorkState() != 0) {
                        emitter.onError(new CSOkHttpError(
                                103,
                                "非空闲(包括充电中)无法升级"));
                        CSLOG.d(DeviceCommandController.TAG, "非空闲无法升级");
                        return;
                    } else {
                        // With work state 0, a power value of 39 fails with 3490 while 40 passes.
                        if (response.getPowerValue() < 40) {
                            emitter.onError(new CSOkHttpError(
                                    3490,
                                    "电量不足40%不能升级"));
                            CSLOG.d(DeviceCommandController.TAG, "电量不足40%不能升级");
                            return;
                        }
                    }

                }
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                // A 134 reply without a ZFWorkStateResponse payload fails with 3115.
                emitter.onError(new CSOkHttpError(
                        3115,
                        "获取不到设备版本号"));
                CSLOG.d(DeviceCommandController.TAG, "获取状态失败");
            }
        }
    }
}
