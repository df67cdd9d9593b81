/*
 * Handles device replies for command 85 during the alarm write. It sends batches 1 to 3 in turn
 * and ends the stream after the third success. Replies for any other command are ignored, so other
 * listeners on the same manager do not affect this one.
 */
package com.draralor.device.setting;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.utils.CSLOG;

import java.util.ArrayList;

import io.reactivex.ObservableEmitter;

class AlarmSettingListener implements CSCmdListener {

    private final AlarmSettingEmitter owner;

    private final ObservableEmitter<CSMeasureResponse> emitter;

    AlarmSettingListener(AlarmSettingEmitter owner, ObservableEmitter<CSMeasureResponse> emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onError(int cmd, final int errorCode, final String errormsg) {
        if (85 == cmd) {
            emitter.onError(new CSOkHttpError(errorCode, errormsg));
        }
    }

    @Override
    public void onSuccess(int cmd, Object response) {
        if (85 == cmd) {
            CSLOG.d(DeviceSettingController.TAG, "设置闹钟成功 alarmComplete=" + owner.attemptCount);
            // Trace: subscribe sends batch 1. The first success raises attemptCount to 2 and sends
            // it, and the next raises it to 3 and sends it. The third success fails this test and
            // completes the stream.
            if (owner.attemptCount < 3) {
                owner.attemptCount = owner.attemptCount + 1;
                try {
                    if (owner.step.settingConfig.getSettingData() == null) {
                        owner.step.controller.setAlarmClocks(owner.attemptCount, null);
                    } else {
                        owner.step.controller.setAlarmClocks(owner.attemptCount, (ArrayList) owner.step.settingConfig.getSettingData());
                    }
                } catch (Exception e) {
                    onError(85, 105, "未初始化");
                }
            } else {
                // A single response with code 0 is emitted, and only after all three batches have
                // succeeded.
                emitter.onNext(new CSMeasureResponse(0, null));
                emitter.onComplete();
            }

        }
    }
}
