/*
 * Maps a device-info value to an Observable that fetches the device's work state. It first
 * unregisters the listener left by the previous fetch, so the earlier request's callbacks stop
 * reaching the commander.
 */
package com.draralor.device.command;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class WorkStateStarter implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {
    final CSDeviceInfo info;
    final DeviceCommander commander;
    WorkStateStarter(DeviceCommander commander, CSDeviceInfo info){
        this.commander = commander;
        this.info =info;
    }
    @Override
    public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo info) throws Exception {
        //移除上次的命令监听
        if(commander.syncTimeListener != null)
            DraraLorManager.getInstance().removeListener(commander.syncTimeListener);

        CSLOG.d(DeviceCommander.TAG,"开始获取工作状态");

        //开始获取工作状态
        return Observable.create(new WorkStateSubscriber(this, info));
    }
}
