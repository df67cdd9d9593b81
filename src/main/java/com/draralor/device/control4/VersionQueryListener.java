/*
 * Handles replies to a version query for a device info object and retries once on error code 102.
 * Any reply of type 133 completes the stream with the info, whether or not the version could be
 * read.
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

class VersionQueryListener implements CSCmdListener {
    final VersionQuerySubscriber subscriber;
    final  ObservableEmitter emitter;
    /**
     * This is 0 until the single retry has been used, then 1.
     */
    int retryAttempted;
    VersionQueryListener(VersionQuerySubscriber subscriber,ObservableEmitter emitter){
        this.subscriber = subscriber;
        this.emitter = emitter;
        retryAttempted = 0;
    }
    @Override
    public void onError(int type, int errorCode, String msg) {
        if (3 == type || 133 == type) {
            // Only the first 102 error triggers a resend; a second failure, or any other code,
            // fails with the device's code.
            if(errorCode ==102 && retryAttempted <=0){
              //重试一次
                retryAttempted = 1;
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 4000L);
                } catch (CSNoInitException e1) {
                    e1.printStackTrace();
                }
            }else {
                emitter.onError(new CSOkHttpError(errorCode, msg));
            }

        }
    }

    @Override
    public void onSuccess(int cmdType, Object object) {

        if (133 == cmdType) {
            if (null == object || !(object instanceof ZFVersionResponse)) {
                CSLOG.d(DeviceCommandController.TAG, "获取版本号失败");
            } else {
                ZFVersionResponse response = (ZFVersionResponse) object;
                // The version is set on the info held by the step, while the value emitted below
                // is the one passed to apply.
                subscriber.step.info.setVersion(response.getFormatVersion());
                CSLOG.d(DeviceCommandController.TAG, "获取版本号成功:" + response.toString());
            }
            emitter.onNext(subscriber.info);
            emitter.onComplete();
        }

    }
}
