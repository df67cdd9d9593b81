/*
 * Listener for the work-state check in a firmware upgrade. On a task-134 success it emits 5 and
 * completes when the upgrade may go on. It fails with 3115 when the response is absent or of the
 * wrong type, and with 103 when the device is busy. Errors of types 2 and 134 also fail with 3115.
 * The upgrade config is read through subscriber.step, and the emitter is raw, so onNext takes any
 * object.
 */
package com.draralor.device.control4;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class UpgradeWorkStateListener implements CSCmdListener {
    final UpgradeWorkStateSubscriber subscriber;
    final ObservableEmitter emitter;
    UpgradeWorkStateListener(UpgradeWorkStateSubscriber subscriber,ObservableEmitter emitter){
        this.subscriber = subscriber;
        this.emitter = emitter;
    }
    @Override
    public void onError(int type, int errorCode, String msg) {
        // Errors of types 2 and 134 fail the stream with 3115.
        if (2 == type || 134 == type) {
            // The device's error code is kept inside the message: msg "x" with code 5 gives
            // "x(5)".
            emitter.onError(new CSOkHttpError(3115, msg + "(" + errorCode + ")"));
        }
    }

    @Override
    public void onSuccess(int cmdType, Object object) {
        if (134 == cmdType) {
            if (null == object || !(object instanceof ZFWorkStateResponse)) {
                emitter.onError(new CSOkHttpError(3115, "获取不到设备版本号"));
                CSLOG.d(DeviceCommandController.TAG, "获取状态失败");
            } else {
                ZFWorkStateResponse response = (ZFWorkStateResponse) object;

                CSLOG.d(DeviceCommandController.TAG, "获取状态成功:" + response.toString());
                // The idle check applies only when neither a local directory nor a local file path
                // is configured. If either is set, any work state passes.
                if (TextUtils.isEmpty(subscriber.step.config.getLocalDirPath()) && TextUtils.isEmpty(subscriber.step.config.getLocalFilePath())) {
                    // Work state 0 means idle. Any other value, charging included, fails with 103.
                    if (response.getWorkState() != ZFWorkStateResponse.NIBP_WORK_STATE_STANDBY) {
                        //非空闲
                        emitter.onError(new CSOkHttpError(103, "非空闲(包括充电中)无法升级"));
                        CSLOG.d(DeviceCommandController.TAG, "非空闲无法升级");
                        return;
                    }
                }
                // 5 is the single value handed to the next step, and the stream ends right after
                // it.
                emitter.onNext(5);
                emitter.onComplete();
            }
        }
    }
}
