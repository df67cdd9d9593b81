package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Source for the measure stream. Each subscription builds a new listener bound to its own emitter.
 */
class MeasureStartObservable implements ObservableOnSubscribe<CSMeasureResponse> {
    final MeasureStartMapper mapper;

    MeasureStartObservable(MeasureStartMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // Stored on the manager so the next mapper step can remove it before a new one replaces
        // it.
        mapper.manager.bpListener = new MeasureStartListener(this, emitter);
        DraraLorManager.getInstance().addListener(mapper.manager.bpListener);
        if (mapper.manager.measuring) {
            CSLOG.d(MeasureManager.logTag, "开始监听测量");
            try {
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 4000L);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
            // Emits a type-147 response with an empty result right away, before any device reply.
            emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
        } else {
            // The listener was already added above and stays registered when the stream completes
            // here.
            emitter.onComplete();
        }
    }
}
