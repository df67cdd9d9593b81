/*
 * Handles the device's reply to the version request made during an upgrade. A valid
 * ZFVersionResponse is stored on the connected device info and in preferences, then the stream
 * emits 5 and completes. A failed request still lets the upgrade go on if a version was stored
 * earlier, and fails with error 3115 only when none was.
 */
package com.draralor.device.control4;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;

/**
 * 获取设备版本号 返回指令监听
 */

class VersionCheckListener implements CSCmdListener {

    final VersionCheckSubscriber subscriber;
    final ObservableEmitter emitter;

    VersionCheckListener(VersionCheckSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int protocol_type, int error_code, String error_msg) {
        // Errors with protocol type 3 or 133 are handled here; TextUtils.isEmpty also treats a
        // null stored version as empty.
        if ((3 == protocol_type
                || 133 == protocol_type)) {
            if (TextUtils.isEmpty(CSPreferenceSettingUtils.getHardwareSoftVersion())) {
                emitter.onError(new CSOkHttpError(3115, error_msg + "(" + error_code + ")"));
            } else {
                emitter.onNext(5);
                emitter.onComplete();
            }
        }
    }

    @Override
    public void onSuccess(int protocol_type, Object obj) {
        if(133 == protocol_type){


            // instanceof is also false for null, so any reply object other than a
            // ZFVersionResponse fails with error 3115.
            if(obj == null || !(obj instanceof ZFVersionResponse)){
                emitter.onError(new CSOkHttpError(3115, "获取不到设备版本号"));
                CSLOG.d(DeviceOperatorImpl.TAG, "获取版本号失败");
            } else {
                ZFVersionResponse response = (ZFVersionResponse) obj;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                CSLOG.d(DeviceOperatorImpl.TAG, "获取版本号成功:" + response.toString());
                CSPreferenceSettingUtils.putHardwareSoftVersion(response.getFormatVersion());
                emitter.onNext(5);
                emitter.onComplete();
            }

        }
    }
}
