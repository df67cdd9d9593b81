/*
 * On subscription, installs a MeasureCompleteListener as the calibrator's shared measureListener,
 * registers it with DraraLorManager, sends a heartbeat with a 4000 ms timeout, then emits a
 * placeholder response at once. Later events reach the same emitter through the listener.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class MeasureCompletePublisher implements ObservableOnSubscribe<CSMeasureResponse> {


    final MeasureCompleteMapper m_Mapper;

    MeasureCompletePublisher(MeasureCompleteMapper mapper) {
        m_Mapper = mapper;
    }


    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {

        // The field is set before registration because the next mapper in the chain reads it to
        // remove this listener.
        m_Mapper.m_Calibrator.measureListener = new MeasureCompleteListener(MeasureCompletePublisher.this, emitter);

        DraraLorManager.getInstance().addListener(m_Mapper.m_Calibrator.measureListener);

        // A CSNoInitException is only printed, so the placeholder response is still emitted when
        // the heartbeat could not be sent.
        try {
            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 4000);
        } catch (CSNoInitException e) {
            e.printStackTrace();
        }

        emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
    }
}
