/*
 * Handles the answer to ZFGetVersionCmd for VersionSubscriber. A success on direction 133 stores
 * the formatted version when the result is a ZFVersionResponse. In both cases it emits the device
 * info and completes, so an unreadable answer does not fail the stream. Errors on direction 3 or
 * 133 fail it, except that the first error with code 102 resends the command once.
 */
package com.draralor.device.update;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class VersionListener implements CSCmdListener {
    final VersionSubscriber subscriber;
    final ObservableEmitter emitter;

    /**
     * 0 until the single resend has been made, then 1, so a second 102 fails the stream.
     */
    int retryCount;

    VersionListener(VersionSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        retryCount = 0;
    }

    @Override
    public void onError(int direction, int errorId, String errorMsg) {
        if (3 == direction || 133 == direction) {
            if (errorId == 102 && retryCount <= 0) {
                retryCount = 1;
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000);
                } catch (CSNoInitException e) {
                    // When the manager is not initialised, the trace is printed and no error is
                    // emitted.
                    e.printStackTrace();
                }
            } else {
                emitter.onError(new CSOkHttpError(errorId, errorMsg));
            }
        }
    }

    @Override
    public void onSuccess(int direction, Object result) {
        if (133 == direction) {
            if (null != result && result instanceof ZFVersionResponse) {
                ZFVersionResponse response = (ZFVersionResponse) result;
                // The version is written onto the object VersionFetch was built with, while the
                // value emitted below is the one VersionSubscriber received from upstream.
                subscriber.versionFetch.deviceInfo.setVersion(response.getFormatNewVersion());
                CSLOG.d(DeviceController.TAG, "获取版本号成功:" + response.toString());


            } else {
                CSLOG.d(DeviceController.TAG, "获取版本号失败");

            }
            emitter.onNext(subscriber.deviceInfo);
            emitter.onComplete();
        }

    }
}
