/*
 * Starts the alarm-clock write in a device-setting chain. subscribe installs an
 * AlarmSettingListener as the controller's alarmListener, registers it with DraraLorManager and
 * sends the first alarm batch; the listener sends the rest. attemptCount is shared with that
 * listener and holds the index of the batch in flight.
 */
package com.draralor.device.setting;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.three.sdk.DraraLorManager;

import java.util.ArrayList;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class AlarmSettingEmitter implements ObservableOnSubscribe<CSMeasureResponse> {

    final AlarmSettingStep step;

    /**
     * Starts at 1 for the first batch; AlarmSettingListener raises it to at most 3.
     */
    int attemptCount;

    AlarmSettingEmitter(AlarmSettingStep step) {
        this.step = step;
        attemptCount = 1;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        step.controller.alarmListener = new AlarmSettingListener(this, emitter);
        // With no settingConfig, nothing is registered or sent from here.
        if (step.settingConfig != null) {
            DraraLorManager.getInstance().addListener(step.controller.alarmListener);
            // A null setting list is passed on as null rather than skipped.
            if (step.settingConfig.getSettingData() == null) {
                step.controller.setAlarmClocks(1, null);
            } else {
                step.controller.setAlarmClocks(1, (ArrayList) step.settingConfig.getSettingData());
            }
        }
    }

}
