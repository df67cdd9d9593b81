/*
 * Handles the reply to a work-state request. A success with protocol type 134 copies work state,
 * battery and user id onto the mapper's deviceInfo and emits the subscriber's deviceInfo. Errors
 * are handled only for protocol type 2: code 102 is retried once, code 110 lets the stream
 * continue without new data, and any other code fails the stream with a CSOkHttpError.
 */
package com.draralor.device.control4;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

/**
 * 获取工作状态 返回指令监听
 */

class WorkStateListener implements CSCmdListener {
    final WorkStateSubscriber subscriber;
    final ObservableEmitter emitter;
    /**
     * Set to 1 on the first retry after a 102; a second 102 on this listener fails the stream.
     */
    int retried = 0;

    WorkStateListener(WorkStateSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }


    @Override
    public void onError(int protocol_type, int error_code, String error_msg) {
        if (2 == protocol_type) {

            if (error_code == 102) {
                //只重发一次
                if (retried > 0) {
                    emitter.onError(new CSOkHttpError(error_code, error_msg));
                } else {
                    retried = 1;
                    try {
                        DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000L);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                }
            } else if (error_code == 110) {
                // isDisposed is checked so that nothing is pushed to a downstream that has already
                // cancelled.
                if (!emitter.isDisposed()) {
                    emitter.onNext(subscriber.deviceInfo);
                    emitter.onComplete();
                }
            } else {
                emitter.onError(new CSOkHttpError(error_code, error_msg));
            }
        }
    }

    @Override
    public void onSuccess(int protocol_type, Object obj) {
        if (134 == protocol_type) {
            // Cast without a type check: a success with protocol type 134 is taken to carry a
            // ZFWorkStateResponse.
            ZFWorkStateResponse response = (ZFWorkStateResponse) obj;
            subscriber.mapper.deviceInfo.setWorkState(response.getWorkState());
            subscriber.mapper.deviceInfo.setBattery(response.getPowerValue());
            subscriber.mapper.deviceInfo.setUserId(response.getUserId() + "");
            CSLOG.d(DeviceOperatorImpl.TAG, "获取工作状态成功  " + response.toString());
            if (!emitter.isDisposed()) {
                CSLOG.d(DeviceOperatorImpl.TAG, "获取工作状态成功1");
                emitter.onNext(subscriber.deviceInfo);
                emitter.onComplete();
            }

        }
    }


}
