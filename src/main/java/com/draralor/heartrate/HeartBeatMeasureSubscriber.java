package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.three.sdk.DraraLorManager;

import f.a.e_2;
import f.a.f_2;

/**
 * 注册握手包监听并发送握手包
 */
class HeartBeatMeasureSubscriber implements f_2<CSMeasureResponse> {

    final HeartBeatMeasureStep step;

    HeartBeatMeasureSubscriber(HeartBeatMeasureStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(e_2<CSMeasureResponse> emitter) throws Exception {
        step.manager.bpListener = new HeartBeatMeasureListener(this, emitter);
        DraraLorManager.getInstance().addListener(step.manager.bpListener);
        try {
            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0x00), 4000L);
        } catch (CSNoInitException e) {
            e.printStackTrace();
        }
        emitter.onNext(new CSMeasureResponse(147, new ZFMeasureResultResponse()));
    }
}
