/*
 * Starts a temperature measurement on subscribe. It registers a TempMeasureListener in the
 * controller's calibrateListenerU slot, picks the start command from the starter's measure type,
 * and sends it. Results and errors reach the emitter only through that listener.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class TempMeasureObservable implements ObservableOnSubscribe<CSMeasureResponse> {
    final TempMeasureStarter starter;

    TempMeasureObservable(TempMeasureStarter starter) {
        this.starter = starter;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // The listener is stored and added before the start command goes out, so a quick reply
        // already finds it; storing it also lets TempMeasureStarter remove it later.
        starter.controller.calibrateListenerU = new TempMeasureListener(this, emitter);
        CSLOG.d(MeasureController.TAG, "开启体温测量");
        /*添加listener*/
        DraraLorManager.getInstance().addListener(starter.controller.calibrateListenerU);
        int cmdType = 0;
        // Measure type 0 selects command 0x70 and any other value selects 0x72. The send below is
        // not wrapped in a try, so an exception from it leaves subscribe, and Observable.create
        // passes it to the subscriber as onError.
        if (starter.measureType == 0) {
            cmdType = 0x70;
        } else {
            cmdType = 0x72;
        }

        /*需要发不带超时机制的开启测量*/
        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStartMeasureCmd(cmdType, starter.controller.getSequence()));

    }
}
