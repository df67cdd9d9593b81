/*
 * On subscription, stores a new PcoResponseListener bound to this emitter on the controller and
 * sends the device a request for its local PCO at the stage's index. The listener then drives the
 * emitter.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetDeviceLocalPcoCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 标定系数
 */
class PcoSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
    final PcoStage stage;

    PcoSubscriber(PcoStage stage) {
        this.stage = stage;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        stage.controller.calibrateListener2 = new PcoResponseListener(this, emitter);
        // Registering before sendCmd means even an immediate reply finds a listener.
        DraraLorManager.getInstance().addListener(stage.controller.calibrateListener2);
        DraraLorManager.getInstance().sendCmd(new ZFGetDeviceLocalPcoCmd(stage.index, stage.controller.getSequence()), 10000);
    }
}
