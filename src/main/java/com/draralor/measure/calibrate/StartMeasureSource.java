/*
 * On subscription, creates a StartMeasureListener for the emitter, stores it on the controller for
 * later removal, registers it and then sends the start-measure command without a timeout. A type
 * of 0 selects command mode 3 and any other type selects mode 2; the stream can only end through
 * the listener.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class StartMeasureSource implements ObservableOnSubscribe<CSMeasureResponse> {
    final StartMeasureMapper mapper;

    StartMeasureSource(StartMeasureMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> e) throws Exception {
        this.mapper.controller.lowPowerListener = new StartMeasureListener(this, e);
        CSLOG.d(MeasureController.TAG, "开启动态测量");
        DraraLorManager.getInstance().addListener(this.mapper.controller.lowPowerListener);
        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStartMeasureCmd(0 == this.mapper.type ? 3 : 2, this.mapper.controller.getSequence()));
    }

}
