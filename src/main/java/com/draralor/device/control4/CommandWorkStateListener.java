/*
 * Command listener that settles one RxJava stream for a work-state query.
 * CommandWorkStateSubscriber creates it with the emitter and registers it before sending the
 * query. A task-134 success copies work state, battery and user id into the device info and emits
 * it. Errors on cmdId 2 either resend the query once, emit the stored device info, or fail the
 * stream. The retried counter lives on this instance, so each subscription gets its own single
 * retry.
 */
package com.draralor.device.control4;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import io.reactivex.ObservableEmitter;

class CommandWorkStateListener implements CSCmdListener {
    /**
     * 0 until the one resend, when onError sets it to 1.
     */
    int retried;
    final CommandWorkStateSubscriber subscriber;
    final ObservableEmitter<CSDeviceInfo> emitter;

    CommandWorkStateListener(CommandWorkStateSubscriber subscriber, ObservableEmitter<CSDeviceInfo> emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        retried = 0;
    }

    @Override
    public void onError(int cmdId, int code, String msg) {
        // Errors from other commands are ignored; only cmdId 2 settles this stream.
        if (2 == cmdId) {
            // Code 102 is retried once
            if (code == 102 && retried <= 0) {
                // Uses up the single retry, so a second 102 falls through to onError.
                retried = 1;
                try {
                    // Nothing is removed here, so the reply to the resend reaches this same
                    // listener.
                    DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000L);
                } catch (CSNoInitException e) {
                    // If the SDK is not initialised, the exception is only printed and the stream
                    // stays open.
                    e.printStackTrace();
                }
            } else if (code == 110) {
                // Code 110 ends the stream normally, emitting the device info without fresh state.
                if (!emitter.isDisposed()) {
                    emitter.onNext(subscriber.deviceInfo);
                    emitter.onComplete();
                }

            } else {
                emitter.onError(new CSOkHttpError(code, msg));
            }
        }
    }

    @Override
    public void onSuccess(int taskId, Object response) {
        if (134 == taskId) {
            // A task 134 response must be a ZFWorkStateResponse, or this cast throws.
            ZFWorkStateResponse stateResponse = (ZFWorkStateResponse) response;
            // The state is written into flatMapper.deviceInfo, while the object emitted is
            // subscriber.deviceInfo. The emitted value carries the new state only if both fields
            // refer to the same object.
            subscriber.flatMapper.deviceInfo.setWorkState(stateResponse.getWorkState());
            subscriber.flatMapper.deviceInfo.setBattery(stateResponse.getPowerValue());
            // The user id is stored as a string.
            subscriber.flatMapper.deviceInfo.setUserId(stateResponse.getUserId() + "");
            CSLOG.d(DeviceCommandController.TAG,"获取工作状态成功  "+stateResponse.toString());
            // Skipped once the downstream has disposed, so nothing is emitted to a subscriber that
            // has stopped listening.
            if (!emitter.isDisposed()) {
                CSLOG.d(DeviceCommandController.TAG,"获取工作状态成功1");
                emitter.onNext(subscriber.deviceInfo);
                emitter.onComplete();
            }
        }
    }
}
