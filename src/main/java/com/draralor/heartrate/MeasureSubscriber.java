/*
 * On each subscription, creates a CalibrationListener, stores it as the manager's bpListener so
 * the next MeasureStarter.apply can remove it, and registers it with DraraLorManager.
 */
package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class MeasureSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
    final MeasureStarter starter;
    final String params;

    MeasureSubscriber(MeasureStarter starter, String params) {
        this.starter = starter;
        this.params = params;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        starter.manager.bpListener = new CalibrationListener(this, emitter);
        DraraLorManager.getInstance().addListener(starter.manager.bpListener);
        // The listener is registered before this check, so it stays added even when measuring is
        // off and the stream completes at once. While measuring, a heartbeat with a 4000 ms
        // timeout is sent and an empty type 147 result is emitted straight away.
        if (starter.manager.measuring) {
            CSLOG.d(MeasureManager.logTag, "开始监听测量");
            try {
                // CSNoInitException is only printed, so the type 147 emission still happens.
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 4000L);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
            emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
        } else {
            emitter.onComplete();
        }
    }
}
