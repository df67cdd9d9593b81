/*
 * Handles the reply to the upgrade flow's version query. A ZFVersionResponse on link type 0x85
 * sets the version on the connected device info, saves it to preferences and emits 5; any other
 * payload on that link type fails with 3115. Errors on link types 3 or 0x85 fall back to a saved
 * version: if one exists the stage still emits 5, otherwise it fails with 3115, carrying the
 * device message and code.
 */
package com.draralor.device.control3;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;

class VersionListener
        implements CSCmdListener {
    final VersionFetcher            fetcher;
    final ObservableEmitter<Integer> emitter;

    VersionListener(VersionFetcher fetcher, ObservableEmitter<Integer> emitter) {
        this.fetcher = fetcher;
        this.emitter = emitter;
    }

    @Override
    public void onError(int linkType, int deviceCode, String deviceMessage) {
        if (3 == linkType || 0x85 == linkType) {
            // This reads the same preference that a successful reply writes, so a device queried
            // once before can pass this stage even when this query fails.
            if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getHardwareSoftVersion())) {
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                emitter.onError(new CSOkHttpError(3115,
                        deviceMessage + "(" + deviceCode + ")"));
            }
        }
    }

    @Override
    public void onSuccess(int linkType, Object response) {
        if (0x85 == linkType) {
            //查询版本
            if (null != response && response instanceof ZFVersionResponse) {
                ZFVersionResponse result = (ZFVersionResponse) response;
                /**
                 *  保存版本号
                 */
                CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                        .setVersion(result.getVH66FormatVersion());
                CSLOG.d(DeviceControlManager.LOG_TAG, "获取版本号成功:" + result.toString());
                CSPreferenceSettingUtils.putHardwareSoftVersion(result.getVH66FormatVersion());
                emitter.onNext(5);
                emitter.onComplete();
            } else {
                // 获取不到设备版本号
                emitter.onError(new CSOkHttpError(3115,
                        "获取不到设备版本号"));
                CSLOG.d(DeviceControlManager.LOG_TAG, "获取版本号失败");
            }
        }
    }
}
