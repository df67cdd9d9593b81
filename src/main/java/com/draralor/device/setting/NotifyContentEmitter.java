/*
 * Sends notification content to the device. subscribe installs a NotifyContentListener as the
 * controller's calibrationListener and registers it. It then arms a 4000 ms timeout for the
 * command before pushing the content through the controller.
 */
package com.draralor.device.setting;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class NotifyContentEmitter implements ObservableOnSubscribe<CSMeasureResponse> {

    private final NotifyContentStep step;

    NotifyContentEmitter(NotifyContentStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        step.controller.calibrationListener = new NotifyContentListener(this, emitter);
        try {
            DraraLorManager.getInstance().addListener(step.controller.calibrationListener);
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(step.cmd, 4000L);
            step.controller.sendNotifyToDevice(step.cmd);
        } catch (Exception e) {
            emitter.onError(new CSOkHttpError(101,"请确认设置的参数是否合法"));
        }
    }

}
