/*
 * Mapping step that sends weather data to the device. It removes the listener left in
 * controller.connectListener and returns a deferred WeatherSubscriber for the upstream device
 * info. That device info is passed on once the device answers.
 */
package com.draralor.device.update;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class WeatherSend implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
    final DeviceController controller;

    WeatherSend(DeviceController controller) {
        this.controller = controller;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo response) throws Exception {
        if (controller.connectListener != null) {
            DraraLorManager.getInstance().removeListener(controller.connectListener);
        }
        return Observable.create(new WeatherSubscriber(this, response));
    }
}
