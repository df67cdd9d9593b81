/*
 * Turns each device info item into a version query. It first unregisters any connect listener
 * still stored on the shared manager. It then returns an observable run by DeviceVersionFetcher,
 * which stores and registers the next listener.
 */
package com.draralor.device.control3;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class DeviceInfoStep
        implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
    final DeviceControlManager manager;
    final CSDeviceInfo         deviceInfo;

    DeviceInfoStep(DeviceControlManager manager, CSDeviceInfo deviceInfo) {
        this.manager = manager;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo info) throws Exception {
        // The removal runs only when a listener was actually stored by an earlier step.
        if (null != manager.connectListener) {
            DraraLorManager.getInstance().removeListener(manager.connectListener);
        }
        CSLOG.d(DeviceControlManager.LOG_TAG, "开始获取版本号");
        return Observable.create(new DeviceVersionFetcher(this, info));

    }
}
