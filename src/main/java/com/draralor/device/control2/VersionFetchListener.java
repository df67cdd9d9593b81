/*
 * Completes the version query for VersionFetchSubscriber: response 133 emits the subscriber's
 * device info and completes, while an error for response 3 or 133 fails the stream.
 */
package com.draralor.device.control2;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class VersionFetchListener implements CSCmdListener
{
    final VersionFetchSubscriber subscriber;
    final ObservableEmitter emitter;
    int retryCount;

    VersionFetchListener(VersionFetchSubscriber subscriber, ObservableEmitter this_emitter)
    {
        this.subscriber = subscriber;
        this.emitter = this_emitter;
        this.retryCount = 0;
    }

    @Override
    public void onError(int response, int err, String msg)
    {
        if (3 == response || 133 == response) {
            this.emitter.onError(new CSOkHttpError(err, msg));
        }
    }

    @Override
    public void onSuccess(int response, Object data)
    {
        if (133 == response) {
            // A payload that is not a ZFVersionResponse, null included, leaves the version unset
            // but still lets the chain go on with the same info.
            if (data != null && data instanceof ZFVersionResponse) {
                ZFVersionResponse dataobj = (ZFVersionResponse) data;
                this.subscriber.info.setVersion(dataobj.getFormatVersion());
                CSLOG.d(DeviceController.TAG, "获取版本号成功:" + dataobj.toString());
            }else {
                CSLOG.d(DeviceController.TAG, "获取版本号失败");
            }
            // The emitted object is the one passed into the stage, now carrying the version when
            // one arrived.
            this.emitter.onNext(this.subscriber.info);
            this.emitter.onComplete();
        }
    }
}
