/*
 * Handles the device's replies to a version query made while gathering device info. It writes the
 * version onto the step's device info, sets the license to that device's id, then emits the info
 * and completes. DeviceVersionSubscriber creates it with the stream's emitter and registers it on
 * DraraLorManager. DeviceVersionStep unregisters it on its next run through
 * controller.connectListener.
 */
package com.draralor.device.control5;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class DeviceVersionListener implements CSCmdListener {

    final DeviceVersionSubscriber subscriber;
    final ObservableEmitter emitter;
    /**
     * Counts resends of the version command; starting at 0 allows exactly one resend.
     */
    int retried;

    DeviceVersionListener(DeviceVersionSubscriber subscriber,
            ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        retried = 0;
    }

    @Override
    public void onError(int requestCmdId, int errCode, String msg) {
        // Callbacks for commands other than 3 and 133 are ignored, so this stream reacts only to
        // its own query.
        if (3 == requestCmdId || 133 == requestCmdId) {
            // On error code 102 the version command is sent once more with a 4000 ms timeout. A
            // second 102, or any other code, fails the stream with a CSOkHttpError carrying
            // errCode and msg.
            if (102 == errCode && retried <= 0) {
                retried = 1;
                try {
                    DraraLorManager.getInstance().sendCmd(
                            new ZFGetVersionCmd(), 4000L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            } else {
                emitter.onError(new CSOkHttpError(errCode, msg));
            }
        }
    }

    @Override
    public void onSuccess(int cmd, Object obj) {
        if (133 == cmd) {
            if (null != obj && obj instanceof ZFVersionResponse) {
                ZFVersionResponse response = (ZFVersionResponse) obj;
                // The version goes onto the step's deviceInfo, and the license on that same object
                // is then set to its device id.
                subscriber.step.deviceInfo
                        .setVersion(response.getVH66FormatVersion());
                CSDeviceInfo info = subscriber.step.deviceInfo;
                info.setLicense(info.getDeviceId());
                CSLOG.d(DeviceCommandController.TAG, "获取版本号成功:" + response.toString());
            } else {
                CSLOG.d(DeviceCommandController.TAG, "获取版本号失败");
            }
            // Emits subscriber.deviceInfo, the value passed into apply, whether or not the reply
            // parsed, so a 133 reply without a ZFVersionResponse still completes the stream
            // instead of failing it.
            emitter.onNext(subscriber.deviceInfo);
            emitter.onComplete();
        }
    }
}
