/*
 * Maps each upstream progress bean to a new transfer stream for the controller's current device
 * file; the incoming bean itself is ignored.
 */
package com.draralor.device.control5;

import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class StartTransferFunction implements Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>> {

    final DeviceCommandController controller;
    final CSUpdateDevice device;
    final CSUpdateListener listener;


    StartTransferFunction(DeviceCommandController controller, CSUpdateDevice device, CSUpdateListener listener) {
        this.controller = controller;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean updateProcessBean) throws Exception {
        // Detaches the listener left from the previous file so it stops feeding that file's
        // emitter; FileTransferSubscriber installs a new one on subscription.
        if (controller.transferListener != null) {
            DraraLorManager.getInstance().removeListener(controller.transferListener);
        }
        CSLOG.d(DeviceCommandController.TAG, "开始读取并发送算法文件");
        // Observable.create defers all file reading and sending until something subscribes.
        return Observable.create(new FileTransferSubscriber(this));
    }

}
