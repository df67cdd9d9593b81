/*
 * Turns the version reply into the update step value, 5. Failures on command 3 or 133 fall back to
 * a version already stored in preferences and otherwise end with error 3115. A success on 133 must
 * carry a ZFVersionResponse.
 */
package com.draralor.device.update;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;

class VersionResponseListener implements CSCmdListener {

    private final VersionEmitter owner;

    private final ObservableEmitter<Integer> emitter;

    VersionResponseListener(VersionEmitter owner, ObservableEmitter<Integer> emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onError(int cmd, int errorCode, String errormsg) {
        if (3 == cmd
                || 133 == cmd
        ) {
            if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getHardwareSoftVersion())) {
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                // Example: with no stored version, message "msg" and code 7 become "msg(7)" under
                // code 3115.
                emitter.onError(new CSOkHttpError(3115, errormsg + "(" + errorCode + ")"));
            }
        }
    }

    @Override
    public void onSuccess(int cmd, Object response) {
        if (133 == cmd) {
            if (response != null && response instanceof ZFVersionResponse) {
                ZFVersionResponse versionResponse = (ZFVersionResponse) response;
                // Two formats are kept. The new-format version goes to the connected device info,
                // and the plain formatted version goes to preferences, where onError reads it back
                // as the fallback.
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(versionResponse.getFormatNewVersion());
                CSLOG.d(DeviceController.TAG, "获取版本号成功:" + versionResponse.toString());
                CSPreferenceSettingUtils.putHardwareSoftVersion(versionResponse.getFormatVersion());
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                // A null reply or one of another type fails with 3115 and does not fall back to a
                // stored version.
                emitter.onError(new CSOkHttpError(3115, "获取不到设备版本号"));
                CSLOG.d(DeviceController.TAG, "获取版本号失败");
            }
        }
    }

}
