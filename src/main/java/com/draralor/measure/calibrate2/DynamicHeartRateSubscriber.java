/*
 * Observable source that starts dynamic heart-rate measurement when the calibrator's
 * dynamicHeartRateStarting flag is set, and otherwise completes at once. It stores a new
 * DynamicHeartRateListener on the calibrator, where DynamicHeartRateFunction can remove it on the
 * next run, and registers it. It then sends the start command with a 4000 ms timeout and switches
 * on UTE automatic heart-rate testing; the listener ends the stream.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStartMeasureDynamicHrAndStepCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.yc.utesdk.ble.open.UteBleClient;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 动态心率命令
 */
class DynamicHeartRateSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
    final DynamicHeartRateFunction function;

    DynamicHeartRateSubscriber(DynamicHeartRateFunction function) {
        this.function = function;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // Assigned before the flag check, so even when the stream completes immediately the field
        // refers to this listener, which is not registered.
        function.calibrator.dynamicHeartRateListener = new DynamicHeartRateListener(this, emitter);
        if (function.calibrator.dynamicHeartRateStarting) {
            DraraLorManager.getInstance().addListener(function.calibrator.dynamicHeartRateListener);
            try {
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStartMeasureDynamicHrAndStepCmd(function.hrMode,
                        function.hrInterval, function.hrDuration), 4000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
            UteBleClient.getUteBleClient().getUteBleConnection().autoTestHeartRate(true);
            CSLOG.d(MeasureCalibrator.TAG, "autoTestHeartRate(true)");

        } else {
            emitter.onComplete();
        }
    }
}
