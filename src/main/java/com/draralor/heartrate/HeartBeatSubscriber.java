/*
 * On subscription it creates a HeartBeatListener bound to the emitter and stores it in the
 * manager's bpListener. It registers that listener, sends a heartbeat with a 4000 ms timeout and
 * emits a type-147 response with an empty ZFMeasureResultResponse. Completion or failure comes
 * later from the listener.
 */
package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 注册握手包监听并发送握手包
 */
class HeartBeatSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {

    final HeartBeatStep step;

    HeartBeatSubscriber(HeartBeatStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        step.manager.bpListener = new HeartBeatListener(this, emitter);
        // Registering before the send keeps the reply from arriving with no listener.
        DraraLorManager.getInstance().addListener(step.manager.bpListener);
        try {
            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0x00), 4000L);
        } catch (CSNoInitException e) {
            // The exception is only printed; the emit below still happens.
            e.printStackTrace();
        }
        // Sent without waiting for the device's reply, and the stream is left open.
        emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
    }
}
