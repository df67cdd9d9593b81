/*
 * On subscription it replaces the controller's stopListener with a DynamicHrSettingListener bound
 * to this emitter, registers it with the manager, and then sends the dynamic data request with a
 * 3000 timeout; replies reach the emitter only through that listener.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFGetDynamicHrAndStepDataCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class GetDynamicDataSource implements ObservableOnSubscribe<CSMeasureResponse> {
    final GetDynamicDataFunction function;

    GetDynamicDataSource(GetDynamicDataFunction function) {
        this.function = function;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // Registering before sending ensures a reply that arrives right after the send already has
        // a listener to reach.
        function.controller.stopListener = new DynamicHrSettingListener(this, emitter);
        DraraLorManager.getInstance().addListener(function.controller.stopListener);
        DraraLorManager.getInstance().sendCmd(new ZFGetDynamicHrAndStepDataCmd(function.type,
                function.controller.getSequence()), 3000);
    }
}
