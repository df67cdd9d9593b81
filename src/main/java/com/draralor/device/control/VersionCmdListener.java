/*
 * Turns replies to a device version command into the outcome of one RxJava emitter. A version
 * reply is saved to the connected device's info and to preferences, then 5 is emitted and the
 * stream completes. A failed or unusable reply completes the same way only if a version is already
 * saved, and otherwise errors with code 3115.
 */
package com.draralor.device.control;

import android.text.TextUtils;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;

/**
 * Callbacks for command ids other than those checked below do nothing, so unrelated commands never
 * touch the emitter.
 */
class VersionCmdListener implements CSCmdListener {

    final VersionFetchSource fetchSource;
    final ObservableEmitter<Integer> emitter;

    VersionCmdListener(VersionFetchSource source, ObservableEmitter<Integer> emitter) {
        this.fetchSource = source;
        this.emitter =emitter;

    }
    @Override
    public void onError(int cmdId, int errorId, String erroMessage) {
        if (3 == cmdId || 133 == cmdId) {  //获取版本失败
            if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getHardwareSoftVersion())) { //如果本地有版本，则继续执行，否则停止
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                // The device error id is appended to the message, so message "timeout" with
                // errorId 7 becomes "timeout(7)".
                emitter.onError(new CSOkHttpError(3115,erroMessage+"("+errorId+")"));
            }
        }
    }

    @Override
    public void onSuccess(int cmdId, Object obj) {
        if (133 == cmdId) {  //获取版本成功
            if (obj!=null && obj instanceof ZFVersionResponse) {
                ZFVersionResponse response = (ZFVersionResponse) obj;
                // The same formatted version goes to the device info here and to preferences
                // below, so a later failed fetch can fall back on it in onError.
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                CSLOG.d(DeviceOperatorImpl.TAG, "获取版本号成功:" + response.toString());
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDataSource(CSDeviceInfo.DEVICE_SOURCE_R1);
                CSPreferenceSettingUtils.putHardwareSoftVersion(response.getFormatVersion());
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                emitter.onError(new CSOkHttpError(3115,"获取不到设备版本号"));
                CSLOG.d(DeviceOperatorImpl.TAG, "获取版本号失败");
            }
        }
    }
}
