/*
 * Starts the handshake stream of a blood-pressure measurement. It creates and registers a
 * BloodPressureHandshakeListener, sends the first heartbeat with a 4000 ms timeout, and then emits
 * a 147 event with an empty result. All later events, retries and completion come from the
 * listener.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 握手包订阅
 */
class BloodPressureHandshakeSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
    final HandshakeStage stage;

    BloodPressureHandshakeSubscriber(HandshakeStage stage) {
        this.stage = stage;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // Stored on the controller so the next stage's apply can remove this listener before it
        // registers its own.
        stage.controller.lowPowerListener = new BloodPressureHandshakeListener(this, emitter);
        DraraLorManager.getInstance().addListener(stage.controller.lowPowerListener);
        try {
            // A CSNoInitException is only printed here, so the 147 event below is still emitted
            // even though no heartbeat went out.
            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, stage.controller.getSequence()), 4000);
        } catch (CSNoInitException e) {
            e.printStackTrace();
        }
        // 147 is emitted right after the heartbeat is sent, without waiting for a reply. Later
        // timeouts reach the stream only through BloodPressureHandshakeListener.
        emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
    }
}
