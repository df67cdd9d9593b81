/*
 * Completes a work-state query for WorkStateSubscriber. A success for response 134 copies work
 * state, battery and user id onto starter.deviceInfo and emits the subscriber's info; an error for
 * response 2 is resent once on err 102, treated as success on err 110, and otherwise fails the
 * stream.
 */
package com.draralor.device.control2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class WorkStateListener implements CSCmdListener
{
    final WorkStateSubscriber subscriber;
    final ObservableEmitter emitter;
    /**
     * 0 until the single resend has been made, then 1, so a second err 102 falls through to
     * failure.
     */
    int retryFlag;

    WorkStateListener(WorkStateSubscriber subscriber, ObservableEmitter this_emitter)
    {
        this.subscriber = subscriber;
        this.emitter = this_emitter;
        this.retryFlag = 0;
    }

    @Override
    public void onError(int response, int err, String msg)
    {
        if (2 == response) {
            if (err == 102 && this.retryFlag <= 0) {
                this.retryFlag = 1;
                try {
                    DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3 * 1000);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }

            }else if (err == 110) {
                // The isDisposed checks skip emitting into a stream that has already been
                // disposed.
                if (!emitter.isDisposed()) {
                    this.emitter.onNext(this.subscriber.info);
                    this.emitter.onComplete();
                }
            }else {
                this.emitter.onError(new CSOkHttpError(err, msg));
            }
        }
    }

    @Override
    public void onSuccess(int response, Object data)
    {
        if (134 == response) {
            // The payload is cast without a type check, so response 134 must carry a
            // ZFWorkStateResponse.
            ZFWorkStateResponse dataobj = (ZFWorkStateResponse) data;
            // These fields are set on starter.deviceInfo. The value emitted below is subscriber.info.
            this.subscriber.starter.deviceInfo.setWorkState(dataobj.getWorkState());
            this.subscriber.starter.deviceInfo.setBattery(dataobj.getPowerValue());
            // The numeric user id is turned into text by appending an empty string.
            this.subscriber.starter.deviceInfo.setUserId(dataobj.getUserId() + "");
            CSLOG.d(DeviceController.TAG, "获取工作状态成功  " + dataobj.toString());
            if (!emitter.isDisposed()) {
                CSLOG.d(DeviceController.TAG, "获取工作状态成功1");
                this.emitter.onNext(this.subscriber.info);
                this.emitter.onComplete();
            }

        }
    }
}
