/*
 * Handles replies to the version query of VersionQuerySubscriber, outside the update flow. A reply
 * to 133 always ends the stream with the subscriber's info, version set or not; an error with code
 * 102 is retried once, and other errors fail the stream.
 */
package com.draralor.device.command;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class VersionQueryListener implements CSCmdListener {
    final VersionQuerySubscriber subscriber;
    final ObservableEmitter emitter;
    /**
     * Set to 1 after the single retry, so a second 102 fails the stream.
     */
    int retried;

    VersionQueryListener(VersionQuerySubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        retried = 0;
    }

    @Override
    public void onError(int mode, int code, String s) {
        if (3 == mode || 133 == mode) {
            // 错误码为102且尚未重试时重试一次
            if (102 == code && retried  <= 0) {
                retried = 1;
                //尝试拉取版本号
                try {
                    // The listener stays registered, so the retry's reply comes back here; a
                    // CSNoInitException is only printed.
                    DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            } else {
                emitter.onError(new CSOkHttpError(code, s));
            }
        }
    }

    @Override
    public void onSuccess(int cmdId, Object o) {
        if (133 == cmdId) {
            if (o != null && o instanceof ZFVersionResponse) {
                ZFVersionResponse response = (ZFVersionResponse) o;
                // The formatted version is written to the info held by the mapper.
                subscriber.mapper.info.setVersion(response.getFormatVersion());
                CSLOG.d(DeviceCommander.TAG, "获取版本号成功:" + response.toString());
            } else {
                CSLOG.d(DeviceCommander.TAG, "获取版本号失败");
            }

            // 此处发射完成
            emitter.onNext(subscriber.info);
            emitter.onComplete();
        }
    }
}
