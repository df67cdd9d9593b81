/*
 * Turns replies to a device version query into the outcome of an RxJava emitter. A successful
 * reply of command type 133 stores the formatted version on the connected device's info and in
 * preferences, then emits 5 and completes. A failed query instead falls back to a version already
 * stored in preferences before giving up with error 3115.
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

class DeviceVersionListener implements CSCmdListener {
    final DeviceVersionSubscriber subscriber;
    final ObservableEmitter emitter;
    DeviceVersionListener(DeviceVersionSubscriber subscriber,ObservableEmitter emitter){
        this.subscriber =subscriber;
        this.emitter =emitter;
    }
    @Override
    public void onError(int type, int errorCode, String msg) {
        // Only errors of type 3 or 133 end the stream; other types are ignored and leave the
        // emitter open.
        if (3 == type || 133 == type) {
            // A version saved by an earlier success lets this step finish as if the query had
            // worked.
            if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getHardwareSoftVersion())) {
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                emitter.onError(new CSOkHttpError(3115, msg + "(" + errorCode + ")"));
            }
        }
    }

    @Override
    public void onSuccess(int cmdType, Object object) {

        if (133 == cmdType) {
            if (null == object || !(object instanceof ZFVersionResponse)) {
                emitter.onError(new CSOkHttpError(3115, "获取不到设备版本号"));
                CSLOG.d(DeviceCommandController.TAG, "获取版本号失败");
            } else {
                ZFVersionResponse response = (ZFVersionResponse) object;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(response.getFormatVersion());
                CSLOG.d(DeviceCommandController.TAG, "获取版本号成功:" + response.toString());
                CSPreferenceSettingUtils.putHardwareSoftVersion(response.getFormatVersion());
                emitter.onNext(5);
                emitter.onComplete();
            }
        }
    }

}
