/*
 * Maps a device info item to an observable that queries the device version. It removes any current
 * syncTimeListener and passes the incoming info to VersionQuerySubscriber, whose stream emits it
 * once the reply arrives.
 */
package com.draralor.device.command;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class VersionQueryMapper implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
    final DeviceCommander commander;
    final CSDeviceInfo info;

    VersionQueryMapper(DeviceCommander commander, CSDeviceInfo info) {
        this.commander = commander;
        this.info = info;
    }

    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo p) throws Exception {
        if (commander.syncTimeListener != null) {
            DraraLorManager.getInstance().removeListener(commander.syncTimeListener);
        }
        CSLOG.d(DeviceCommander.TAG, "开始获取版本号");
        return Observable.create(new VersionQuerySubscriber(this,p));
    }
}
