package com.draralor.device.command;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class WorkStateStarter implements e_2<CSDeviceInfo, g_2<CSDeviceInfo>> {
    final CSDeviceInfo info;
    final DeviceCommander commander;
    WorkStateStarter(DeviceCommander commander, CSDeviceInfo info){
        this.commander = commander;
        this.info =info;
    }
    @Override
    public g_2<CSDeviceInfo> apply(CSDeviceInfo info) throws Exception {
        //移除上次的命令监听
        if(commander.syncTimeListener != null)
            DraraLorManager.getInstance().removeListener(commander.syncTimeListener);

        CSLOG.d(DeviceCommander.TAG,"开始获取工作状态");

        //开始获取工作状态
        return d_2.d(new WorkStateSubscriber(this, info));
    }
}
