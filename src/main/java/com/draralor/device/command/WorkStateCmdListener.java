/*
 * Turns the command callbacks for one work-state request into a single result on the RxJava
 * emitter. On success it copies the work state, battery and user id onto the starter's info, then
 * emits the subscriber's info and completes. On error it resends the command once, finishes with
 * the info unchanged, or fails the stream. WorkStateSubscriber creates and registers one of these
 * for each subscription.
 */
package com.draralor.device.command;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class WorkStateCmdListener implements CSCmdListener {
    final WorkStateSubscriber subscriber;
    final ObservableEmitter emitter;
    /**
     * Counts resends; once it is 1, a second 102 error falls through to the failing branch.
     */
    int retryCount;
    WorkStateCmdListener(WorkStateSubscriber subscriber, ObservableEmitter emitter){
        this.subscriber = subscriber;
        this.emitter = emitter;
        this.retryCount = 0;
    }
    @Override
    public void onError(int sequence, int errorCode, String params) {
        // Callbacks with any other sequence are ignored and leave the emitter open.
        if(2 == sequence){
            if(errorCode == 102 && retryCount <= 0){
                retryCount = 1;
                try {
                    //重试一次获取工作状态命令
                    DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            }else if(errorCode == 110){
                if(!emitter.isDisposed()){
                    emitter.onNext(subscriber.info);
                    emitter.onComplete();
                }
            }else{
                emitter.onError(new CSOkHttpError(errorCode, params));
            }
        }
    }

    @Override
    public void onSuccess(int sequence, Object result) {
        if(134 == sequence){//获取工作状态成功
            ZFWorkStateResponse response = (ZFWorkStateResponse) result;
            subscriber.starter.info.setWorkState(response.getWorkState());
            subscriber.starter.info.setBattery(response.getPowerValue());
            subscriber.starter.info.setUserId(response.getUserId()+"");
            CSLOG.d(DeviceCommander.TAG, "获取工作状态成功  "+response.toString());
            if(!emitter.isDisposed()){
                CSLOG.d(DeviceCommander.TAG, "获取工作状态成功1");
                emitter.onNext(subscriber.info);
                emitter.onComplete();
            }
        }
    }
}
