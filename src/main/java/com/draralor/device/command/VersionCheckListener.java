/*
 * Handles the reply to the version query sent by VersionCheckSubscriber during an update. A
 * version reply stores the formatted version on the connected device info and in preferences, then
 * emits 5 and completes; failures are tolerated when a version was stored earlier.
 */
package com.draralor.device.command;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;

class VersionCheckListener implements CSCmdListener {
    final VersionCheckSubscriber subscriber;
    final ObservableEmitter emitter;

    VersionCheckListener(VersionCheckSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }


    @Override
    public void onError(int mode, int code, String s) {
        // Only modes 3 and 133 are handled; a failure still lets the update go on if preferences
        // already hold a version, otherwise the stream fails with 3115 and the code in the
        // message.
        if (3 == mode || 133 == mode) {

            if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getHardwareSoftVersion())) {
                //继续往下
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                emitter.onError(new CSOkHttpError(3115, s + "(" + code + ")"));
            }
        }
    }

    @Override
    public void onSuccess(int cmdId, Object o) {
        if (133 == cmdId) {
            // A null or other reply type fails with 3115 instead of emitting.
            if (o != null && o instanceof ZFVersionResponse) {
                ZFVersionResponse response = (ZFVersionResponse) o;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                CSLOG.d(DeviceCommander.TAG, "获取版本号成功:" + response.toString());
                CSPreferenceSettingUtils.putHardwareSoftVersion(response.getFormatVersion());
                //继续往下
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                emitter.onError(new CSOkHttpError(3115, "获取不到设备版本号"));
                CSLOG.d(DeviceCommander.TAG, "获取版本号失败");
            }
        }

    }
}
