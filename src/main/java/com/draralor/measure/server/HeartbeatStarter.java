/*
 * Last stage of the device start flow: on subscribe it makes a new WaveCmdListener the manager's
 * current command listener, sends the device one heartbeat and hands the session bean to the
 * caller. It never emits or completes, so it stays open until the start flow is disposed.
 */
package com.draralor.measure.server;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class HeartbeatStarter implements ObservableOnSubscribe<CSMeasureResponse> {
    final MeasureStarter starter;

    HeartbeatStarter(MeasureStarter starter) {
        this.starter = starter;
    }

    @Override
    public void subscribe(final ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

        // 接收心跳响应
        starter.manager.measureCmdListener = new WaveCmdListener(this);
        DraraLorManager.getInstance().addListener(starter.manager.measureCmdListener);
        // 心跳先回应一个
        try {
            // The timeout is 4000 ms. A CSNoInitException is only printed, so the caller still
            // receives the session bean.
            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 4 * 1000L);
        } catch (CSNoInitException e) {
            e.printStackTrace();
        }
        if (starter.listener != null) {
            starter.listener.onSuccess(10008, starter.manager.computeBean);
        }

    }
}
