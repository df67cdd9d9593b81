/*
 * Handles the reply to a version request. For errors with protocol type 3 or 133, code 102 is
 * retried once with a new ZFGetVersionCmd; any other code, or a second 102, fails the stream. A
 * success with protocol type 133 always lets the stream continue: the version is written only when
 * the reply is a ZFVersionResponse, and the subscriber's deviceInfo is emitted either way.
 */
package com.draralor.device.control4;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

/**
 * 获取版本号 返回指令监听
 */

class VersionCmdListener implements CSCmdListener {
    final VersionSubscriber subscriber;
    final ObservableEmitter emitter;
    /**
     * This counter belongs to one listener, and each subscription creates a fresh listener, so
     * each subscription gets its own single retry.
     */
    int retried = 0;

    VersionCmdListener(VersionSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }


    @Override
    public void onError(int protocol_type, int error_code, String error_msg) {
        if ((3 == protocol_type
                || 133 == protocol_type)) {

            if (error_code == 102) {
                //只重发一次
                if (retried > 0) {
                    emitter.onError(new CSOkHttpError(error_code, error_msg));
                } else {
                    retried = 1;
                    try {
                        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000L);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                emitter.onError(new CSOkHttpError(error_code, error_msg));
            }
        }
    }

    @Override
    public void onSuccess(int protocol_type, Object obj) {
        if (133 == protocol_type) {
            if (obj == null || !(obj instanceof ZFVersionResponse)) {

                CSLOG.d(DeviceOperatorImpl.TAG, "获取版本号失败");
            } else {
                ZFVersionResponse response = (ZFVersionResponse) obj;
                // The version goes to the mapper's deviceInfo, while the item emitted below is the
                // subscriber's deviceInfo, the upstream item, which need not be the same object.
                subscriber.mapper.deviceInfo.setVersion(response.getFormatVersion());
                CSLOG.d(DeviceOperatorImpl.TAG, "获取版本号成功:" + response.toString());
            }
            emitter.onNext(subscriber.deviceInfo);
            emitter.onComplete();
        }
    }


}
