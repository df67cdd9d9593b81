/*
 * Builds the user-info step of a flatMap chain. apply unregisters the weatherListener left by an
 * earlier run, then returns an Observable built from the incoming CSDeviceInfo.
 */
package com.draralor.device.setting;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

class UserInfoStep implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {

    final DeviceSettingController controller;

    final CSDeviceInfo info;

    UserInfoStep(DeviceSettingController controller, CSDeviceInfo info) {
        this.controller = controller;
        this.info = info;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo info) throws Exception {
        if (controller.weatherListener != null) {
            DraraLorManager.getInstance().removeListener(controller.weatherListener);
        }

        // Subscription and delivery both run on the Android main thread, so the listener
        // registration and BLE calls in UserInfoEmitter happen there.
        return Observable.create(new UserInfoEmitter(this, info))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
