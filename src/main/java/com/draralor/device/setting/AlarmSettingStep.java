/*
 * Builds the alarm step of a flatMap chain. Each apply drops the alarm listener left by an earlier
 * run and returns a new Observable backed by an AlarmSettingEmitter. The Integer input is not
 * read.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class AlarmSettingStep implements Function<Integer, ObservableSource<CSMeasureResponse>> {

    final DeviceSettingController controller;

    final CSDeviceSettingConfig settingConfig;

    AlarmSettingStep(DeviceSettingController controller,CSDeviceSettingConfig config) {
        this.controller = controller;
        this.settingConfig = config;
    }


    @Override
    public ObservableSource<CSMeasureResponse> apply(Integer aBoolean) throws Exception {
        // Removing the old listener first keeps an earlier emitter from receiving command 85
        // replies that belong to this run.
        if (controller.alarmListener != null) {
            DraraLorManager.getInstance().removeListener(controller.alarmListener);
        }
        CSLOG.d(DeviceSettingController.TAG, "设置闹钟");
        return Observable.create(new AlarmSettingEmitter(this));
    }

}
