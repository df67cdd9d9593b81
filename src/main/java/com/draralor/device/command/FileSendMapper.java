/*
 * Maps each upstream progress bean to a new observable that sends the current update file; the
 * incoming bean itself is not read. Before building it, the previous step's command listener is
 * removed so its replies stop reaching the earlier emitter.
 */
package com.draralor.device.command;

import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class FileSendMapper implements Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>> {
    final DeviceCommander commander;
    final CSUpdateDevice device;
    final CSUpdateListener listener;

    FileSendMapper(DeviceCommander commander, CSUpdateDevice device, CSUpdateListener listener) {
        this.commander = commander;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean p) throws Exception {
        if (commander.updateListener != null) {
            DraraLorManager.getInstance().removeListener(commander.updateListener);
        }
        CSLOG.d(DeviceCommander.TAG, "开始读取并发送算法文件");

        // Each call builds a fresh subscriber, and each subscription creates its own
        // FileDataCmdListener.
        return Observable.create(new FileSendSubscriber(this));
    }
}
