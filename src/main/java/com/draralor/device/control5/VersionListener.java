/*
 * Handles the replies to the version query that VersionSubscriber sends during an update. It emits
 * 5 to move the chain on, or fails it with code 3115. A received version is stored both on the
 * connected device info and in preferences. A later run whose query fails can therefore go on
 * using that stored value.
 */
package com.draralor.device.control5;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;

class VersionListener implements CSCmdListener {

    final VersionSubscriber subscriber;
    final ObservableEmitter emitter;

    VersionListener(VersionSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onError(int cmd, int errCode, String msg) {
        // Only commands 3 and 133 are handled here, and any error code is treated as a failed
        // query.
        if (3 == cmd || 133 == cmd) {
            //如果上一次获取了版本号，不中断本次升级
            if (!TextUtils.isEmpty(
                    CSPreferenceSettingUtils.getHardwareSoftVersion())) {
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                // Without a stored version the stream fails, and errCode is appended in brackets:
                // msg "x" with errCode 102 becomes "x(102)".
                emitter.onError(new CSOkHttpError(
                        3115,
                        msg + "(" + errCode + ")"));
            }
        }
    }

    @Override
    public void onSuccess(int cmd, Object obj) {
        if (133 == cmd) {
            // A 133 reply whose payload is null or not a ZFVersionResponse fails the stream with
            // 3115, even when a version is already stored.
            if (null != obj && obj instanceof ZFVersionResponse) {
                ZFVersionResponse response = (ZFVersionResponse) obj;
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                        .setVersion(response.getVH66FormatVersion());
                CSLOG.d(DeviceCommandController.TAG, "获取版本号成功:" + response.toString());
                // Persisting the version here is what lets onError continue on a later run.
                CSPreferenceSettingUtils.putHardwareSoftVersion(
                        response.getVH66FormatVersion());
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                emitter.onError(new CSOkHttpError(
                        3115,
                        "获取不到设备版本号"));
                CSLOG.d(DeviceCommandController.TAG, "获取版本号失败");
            }
        }
    }
}
