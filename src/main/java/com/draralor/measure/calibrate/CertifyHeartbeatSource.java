/*
 * Starts the certify heartbeat stream for the controller reached through a ReceiveMeasureMapper.
 * It always registers a new CertifyHeartbeatListener as the controller's lowPowerListener. When
 * measuring, it sends the first heartbeat with a 4000 ms timeout and emits event 147; otherwise it
 * completes at once.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class CertifyHeartbeatSource implements ObservableOnSubscribe<CSMeasureResponse> {
    /**
     * Gives access to the controller, whose measuring flag, sequence numbers and lowPowerListener
     * field this source and its listener share.
     */
    final ReceiveMeasureMapper mapper;

    CertifyHeartbeatSource(ReceiveMeasureMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> e) throws Exception {
        // The listener is registered even when not measuring. The stream then completes at once,
        // but the listener stays registered until a mapper removes it.
        mapper.controller.lowPowerListener = new CertifyHeartbeatListener(this, e);
        DraraLorManager.getInstance().addListener(mapper.controller.lowPowerListener);


        if (mapper.controller.measuring) {
            CSLOG.d(MeasureController.TAG, "开始监听测量");
            try {
                // A CSNoInitException is only printed, and event 147 is still emitted.
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0x00, mapper.controller.getSequence()), 4000);
            } catch (CSNoInitException excption) {
                excption.printStackTrace();
            }
            // An empty result under event 147 is emitted right after the first heartbeat is sent,
            // without waiting for a reply.
            e.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
        } else {
            e.onComplete();
        }
    }
}
