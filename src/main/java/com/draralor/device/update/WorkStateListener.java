/*
 * Handles the answer to ZFGetWorkStateCmd. A success on direction 134 copies work state, battery
 * and user id onto the device info and completes. Errors are taken only from direction 2. There,
 * the first code 102 resends the query once, code 110 completes with the device info as it stands,
 * and any other code fails the stream.
 */
package com.draralor.device.update;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class WorkStateListener implements CSCmdListener {
    final WorkStateSubscriber subscriber;
    final ObservableEmitter emitter;

    /**
     * 0 before the one allowed resend, 1 after it.
     */
    int retryCount;

    WorkStateListener(WorkStateSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        retryCount = 0;
    }

    @Override
    public void onError(int direction, int errorId, String errorMsg) {
        if (2 == direction) {
            if (errorId == 102 && retryCount <= 0) {
                retryCount = 1;
                try {
                    // If the manager is not initialised, the trace is printed and nothing is
                    // emitted.
                    DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();

                }
            } else if (errorId == 110) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(subscriber.deviceInfo);
                    emitter.onComplete();
                }

            } else {
                emitter.onError(new CSOkHttpError(errorId, errorMsg));
            }
        }

    }

    @Override
    public void onSuccess(int direction, Object result) {
        if (134 == direction) {
            ZFWorkStateResponse response = (ZFWorkStateResponse) result;
            // Fields are written onto the object WorkStateFetch was built with; the value emitted
            // is the one this subscriber received from upstream.
            subscriber.workStateFetch.deviceInfo.setWorkState(response.getWorkState());
            subscriber.workStateFetch.deviceInfo.setBattery(response.getPowerValue());
            // The user id is stored as text, built by string concatenation.
            subscriber.workStateFetch.deviceInfo.setUserId("" + response.getUserId());
            CSLOG.d(DeviceController.TAG, "获取工作状态成功  " + response.toString());


            if (!emitter.isDisposed()) {
                CSLOG.d(DeviceController.TAG, "获取工作状态成功1");
                emitter.onNext(subscriber.deviceInfo);
                emitter.onComplete();
            }

        }
    }
}
