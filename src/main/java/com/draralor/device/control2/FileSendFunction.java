/*
 * Begins the file-transfer stage of an update chain: when the previous stage emits, apply
 * unregisters the controller's old updateFileListener and returns an Observable whose
 * FileSendSubscriber reads the device's file and sends the first block, with FileSendListener
 * driving the rest.
 */
package com.draralor.device.control2;

import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class FileSendFunction implements Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>> {
    final DeviceController controller;
    final CSUpdateDevice device;
    final CSUpdateListener listener;

    FileSendFunction(DeviceController controller, CSUpdateDevice device, CSUpdateListener listener) {
        this.controller = controller;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSUpdateProcessBean> apply(final CSUpdateProcessBean info) throws Exception {
        // Without this removal the earlier listener would stay registered with DraraLorManager and
        // keep receiving replies alongside the new one.
        if (null != controller.updateFileListener) {
            DraraLorManager.getInstance().removeListener(controller.updateFileListener);
        }
        CSLOG.d(DeviceController.TAG, "开始读取并发送文件");
        return Observable.create(new FileSendSubscriber(this));
    }
}
