/*
 * Mapping step that starts the transfer of one firmware file. It drops the listener left in
 * controller.updateListener by the previous step. It then returns an Observable whose subscription
 * runs FirmwareSubscriber, which takes the file from device.
 */
package com.draralor.device.update;

import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class FirmwareSend implements Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>> {
    final DeviceController controller;
    final CSUpdateDevice device;
    final CSUpdateListener listener;

    FirmwareSend(DeviceController controller, CSUpdateDevice device, CSUpdateListener listener) {
        this.controller = controller;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean response) throws Exception {
        if (controller.updateListener != null) {
            DraraLorManager.getInstance().removeListener(controller.updateListener);
        }
        CSLOG.d(DeviceController.TAG, "开始读取并发送文件");
        // Observable.create defers the work, so the file is read and sent only once something
        // subscribes.
        return Observable.create(new FirmwareSubscriber(this));
    }
}
