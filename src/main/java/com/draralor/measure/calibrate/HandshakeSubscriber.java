/*
 * Starts the heartbeat stream for a restarted measurement. On subscribe it installs a
 * HandshakeListener as the controller's lowPowerListener, registers it, sends the first heartbeat
 * with a 4000 ms timeout, and at once emits a 147 response with an empty result.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class HandshakeSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
    final MeasureRestartMapper mapper;

    HandshakeSubscriber(MeasureRestartMapper measureRestartMapper) {
        this.mapper = measureRestartMapper;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // The listener is registered before the heartbeat is sent, so the device's answer can't
        // arrive unobserved.
        this.mapper.controller.lowPowerListener = new HandshakeListener(this, emitter);
        DraraLorManager.getInstance().addListener(this.mapper.controller.lowPowerListener);
        try {
            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, this.mapper.controller.getSequence()), 4000L);
        } catch (CSNoInitException e) {
            e.printStackTrace();
        }
        // Emitted without waiting for the heartbeat answer. The stream stays open for
        // HandshakeListener to complete or fail.
        emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
    }
}
